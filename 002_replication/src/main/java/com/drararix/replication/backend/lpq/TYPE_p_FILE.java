/*
 * Holds an opaque native address for passing to JNI calls, with no ownership and no way to free
 * it.
 */
package com.drararix.replication.backend.lpq;

public class TYPE_p_FILE {
  private long swigCPtr;

  protected TYPE_p_FILE(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected TYPE_p_FILE() {
    swigCPtr = 0;
  }

  protected static long getCPtr(TYPE_p_FILE obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
