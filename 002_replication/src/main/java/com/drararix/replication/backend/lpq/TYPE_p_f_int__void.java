/*
 * Carries an opaque native address for JNI calls; getCPtr returns 0 for null, and nothing here
 * frees it.
 */
package com.drararix.replication.backend.lpq;

public class TYPE_p_f_int__void {
  private long swigCPtr;

  protected TYPE_p_f_int__void(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected TYPE_p_f_int__void() {
    swigCPtr = 0;
  }

  protected static long getCPtr(TYPE_p_f_int__void obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
