/*
 * Wraps a native record with six char flags (header, align, standard, html3, expanded, pager),
 * three strings (fieldSep, tableOpt, caption) and a TYPE_p_p_char fieldName, each accessed through
 * the JNI wrapper with the address in swigCPtr. Instances from the public constructor own their
 * record and free it through delete, which finalize also calls. Instances from the protected
 * constructor own it only if cMemoryOwn is true.
 */
package com.drararix.replication.backend.lpq;

public class PQprintOpt {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PQprintOpt(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PQprintOpt obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Works in two steps. An owned record is handed to delete_PQprintOpt after swigCMemOwn is
   * cleared. Then swigCPtr is set to 0 whether or not the record was owned, so every later call,
   * including the one from finalize, fails the first test.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LPQProxy.getInstance().getLPQJNIWrapper().delete_PQprintOpt(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The flag travels as a Java char; how it is stored natively depends on the JNI wrapper.
   */
  public void setHeader(char value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_header_set(swigCPtr, this, value);
  }

  public char getHeader() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_header_get(swigCPtr, this);
  }

  public void setAlign(char value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_align_set(swigCPtr, this, value);
  }

  public char getAlign() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_align_get(swigCPtr, this);
  }

  public void setStandard(char value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_standard_set(swigCPtr, this, value);
  }

  public char getStandard() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_standard_get(swigCPtr, this);
  }

  public void setHtml3(char value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_html3_set(swigCPtr, this, value);
  }

  public char getHtml3() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_html3_get(swigCPtr, this);
  }

  public void setExpanded(char value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_expanded_set(swigCPtr, this, value);
  }

  public char getExpanded() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_expanded_get(swigCPtr, this);
  }

  public void setPager(char value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_pager_set(swigCPtr, this, value);
  }

  public char getPager() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_pager_get(swigCPtr, this);
  }

  public void setFieldSep(String value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_fieldSep_set(swigCPtr, this, value);
  }

  public String getFieldSep() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_fieldSep_get(swigCPtr, this);
  }

  public void setTableOpt(String value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_tableOpt_set(swigCPtr, this, value);
  }

  public String getTableOpt() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_tableOpt_get(swigCPtr, this);
  }

  public void setCaption(String value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_caption_set(swigCPtr, this, value);
  }

  public String getCaption() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_caption_get(swigCPtr, this);
  }

  public void setFieldName(TYPE_p_p_char value) {
    // Passes only the address held by value, or 0 when it is null, and keeps no reference to the
    // Java object.
    LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_fieldName_set(swigCPtr, this, TYPE_p_p_char.getCPtr(value));
  }

  public TYPE_p_p_char getFieldName() {
    long cPtr = LPQProxy.getInstance().getLPQJNIWrapper().PQprintOpt_fieldName_get(swigCPtr, this);
    // A 0 address yields null; any other address gives a new TYPE_p_p_char built with the flag
    // false.
    return (cPtr == 0) ? null : new TYPE_p_p_char(cPtr, false);
  }

  public PQprintOpt() {
    this(LPQProxy.getInstance().getLPQJNIWrapper().new_PQprintOpt(), true);
  }

}
