/*
 * Wraps a native block holding a length, an int named isint and an embedded member u, all reached
 * through the JNI wrapper by the address in swigCPtr. The public constructor allocates an owned
 * block; delete frees it once, and finalize calls delete.
 */
package com.drararix.replication.backend.lpq;

public class PQArgBlock {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PQArgBlock(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PQArgBlock obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LPQProxy.getInstance().getLPQJNIWrapper().delete_PQArgBlock(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setLen(int value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQArgBlock_len_set(swigCPtr, this, value);
  }

  public int getLen() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQArgBlock_len_get(swigCPtr, this);
  }

  public void setIsint(int value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQArgBlock_isint_set(swigCPtr, this, value);
  }

  public int getIsint() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQArgBlock_isint_get(swigCPtr, this);
  }

  public PQArgBlock_u getU() {
    long cPtr = LPQProxy.getInstance().getLPQJNIWrapper().PQArgBlock_u_get(swigCPtr, this);
    // Returns null when the native getter gives 0. Otherwise it returns a PQArgBlock_u built with
    // cMemoryOwn false, so deleting that view never frees the memory it points at.
    return (cPtr == 0) ? null : new PQArgBlock_u(cPtr, false);
  }

  public PQArgBlock() {
    this(LPQProxy.getInstance().getLPQJNIWrapper().new_PQArgBlock(), true);
  }

}
