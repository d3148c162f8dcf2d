/*
 * Wraps a native record with string fields keyword, envvar, compiled, val, label and dispchar plus
 * an int dispsize, each read or written by passing swigCPtr to the JNI wrapper from LPQProxy. The
 * public constructor allocates a record owned by this wrapper, while the protected one adopts an
 * existing address with the caller's ownership flag. delete frees an owned record once and zeroes
 * the address, and finalize calls delete when the wrapper is collected.
 */
package com.drararix.replication.backend.lpq;

public class PQconninfoOption {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PQconninfoOption(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets other wrappers in this package pass this record to native calls; null maps to address 0.
   */
  protected static long getCPtr(PQconninfoOption obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that a call from the finalizer and an explicit call cannot both free the
   * record. Ownership is cleared before the native free, so later calls skip it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LPQProxy.getInstance().getLPQJNIWrapper().delete_PQconninfoOption(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setKeyword(String value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_keyword_set(swigCPtr, this, value);
  }

  public String getKeyword() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_keyword_get(swigCPtr, this);
  }

  public void setEnvvar(String value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_envvar_set(swigCPtr, this, value);
  }

  public String getEnvvar() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_envvar_get(swigCPtr, this);
  }

  public void setCompiled(String value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_compiled_set(swigCPtr, this, value);
  }

  public String getCompiled() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_compiled_get(swigCPtr, this);
  }

  public void setVal(String value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_val_set(swigCPtr, this, value);
  }

  public String getVal() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_val_get(swigCPtr, this);
  }

  public void setLabel(String value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_label_set(swigCPtr, this, value);
  }

  public String getLabel() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_label_get(swigCPtr, this);
  }

  public void setDispchar(String value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_dispchar_set(swigCPtr, this, value);
  }

  public String getDispchar() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_dispchar_get(swigCPtr, this);
  }

  public void setDispsize(int value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_dispsize_set(swigCPtr, this, value);
  }

  public int getDispsize() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQconninfoOption_dispsize_get(swigCPtr, this);
  }

  public PQconninfoOption() {
    this(LPQProxy.getInstance().getLPQJNIWrapper().new_PQconninfoOption(), true);
  }

}
