/*
 * Carries an opaque native address as a plain long; the boolean constructor argument is ignored.
 */
package com.drararix.replication.backend.lpq;

public class TYPE_p_Oid {
  private long swigCPtr;

  protected TYPE_p_Oid(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected TYPE_p_Oid() {
    swigCPtr = 0;
  }

  protected static long getCPtr(TYPE_p_Oid obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
