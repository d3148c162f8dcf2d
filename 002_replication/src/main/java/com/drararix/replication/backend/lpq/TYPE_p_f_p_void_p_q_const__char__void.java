/*
 * Holds an opaque native address for passing to JNI calls. The no-argument constructor gives
 * address 0, and the second constructor argument is unused.
 */
package com.drararix.replication.backend.lpq;

public class TYPE_p_f_p_void_p_q_const__char__void {
  private long swigCPtr;

  protected TYPE_p_f_p_void_p_q_const__char__void(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected TYPE_p_f_p_void_p_q_const__char__void() {
    swigCPtr = 0;
  }

  protected static long getCPtr(TYPE_p_f_p_void_p_q_const__char__void obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
