/*
 * Wraps a native record with a name, two TYPE_p_Oid values (tableid and typid), a column number, a
 * format, a type length and a type modifier, each read or written through the JNI wrapper using
 * the address in swigCPtr. The public constructor allocates an owned record, and delete frees it
 * at most once, with finalize as a fallback.
 */
package com.drararix.replication.backend.lpq;

public class PGresAttDesc {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PGresAttDesc(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so callers can pass null to mean no record.
   */
  protected static long getCPtr(PGresAttDesc obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing swigCMemOwn before the native delete and zeroing swigCPtr afterwards make repeated
   * calls no-ops. A wrapper built with cMemoryOwn false only drops its address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LPQProxy.getInstance().getLPQJNIWrapper().delete_PGresAttDesc(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setName(String value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_name_get(swigCPtr, this);
  }

  public void setTableid(TYPE_p_Oid value) {
    // Only the address held by the given wrapper is passed; a null value passes 0.
    LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_tableid_set(swigCPtr, this, TYPE_p_Oid.getCPtr(value));
  }

  public TYPE_p_Oid getTableid() {
    // Wraps whatever address the native getter returns, including 0, in a new TYPE_p_Oid on each
    // call, so it never returns null.
    return new TYPE_p_Oid(LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_tableid_get(swigCPtr, this), true);
  }

  public void setColumnid(int value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_columnid_set(swigCPtr, this, value);
  }

  public int getColumnid() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_columnid_get(swigCPtr, this);
  }

  public void setFormat(int value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_format_set(swigCPtr, this, value);
  }

  public int getFormat() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_format_get(swigCPtr, this);
  }

  public void setTypid(TYPE_p_Oid value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_typid_set(swigCPtr, this, TYPE_p_Oid.getCPtr(value));
  }

  public TYPE_p_Oid getTypid() {
    return new TYPE_p_Oid(LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_typid_get(swigCPtr, this), true);
  }

  public void setTyplen(int value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_typlen_set(swigCPtr, this, value);
  }

  public int getTyplen() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_typlen_get(swigCPtr, this);
  }

  public void setAtttypmod(int value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_atttypmod_set(swigCPtr, this, value);
  }

  public int getAtttypmod() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PGresAttDesc_atttypmod_get(swigCPtr, this);
  }

  public PGresAttDesc() {
    this(LPQProxy.getInstance().getLPQJNIWrapper().new_PGresAttDesc(), true);
  }

}
