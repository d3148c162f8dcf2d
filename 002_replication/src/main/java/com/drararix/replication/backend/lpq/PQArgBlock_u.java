/*
 * Wraps a native record with a TYPE_p_int member ptr and an int member integer, read and written
 * through the JNI wrapper by the address in swigCPtr. Its public constructor allocates an owned
 * record. Instances from PQArgBlock.getU are not owned, so their delete only zeroes the address.
 */
package com.drararix.replication.backend.lpq;

public class PQArgBlock_u {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PQArgBlock_u(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PQArgBlock_u obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LPQProxy.getInstance().getLPQJNIWrapper().delete_PQArgBlock_u(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setPtr(TYPE_p_int value) {
    // Passes only the address held by the TYPE_p_int wrapper, or 0 when value is null.
    LPQProxy.getInstance().getLPQJNIWrapper().PQArgBlock_u_ptr_set(swigCPtr, this, TYPE_p_int.getCPtr(value));
  }

  public TYPE_p_int getPtr() {
    long cPtr = LPQProxy.getInstance().getLPQJNIWrapper().PQArgBlock_u_ptr_get(swigCPtr, this);
    // Returns null for a 0 address, else a non-owning wrapper.
    return (cPtr == 0) ? null : new TYPE_p_int(cPtr, false);
  }

  public void setInteger(int value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PQArgBlock_u_integer_set(swigCPtr, this, value);
  }

  public int getInteger() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PQArgBlock_u_integer_get(swigCPtr, this);
  }

  public PQArgBlock_u() {
    this(LPQProxy.getInstance().getLPQJNIWrapper().new_PQArgBlock_u(), true);
  }

}
