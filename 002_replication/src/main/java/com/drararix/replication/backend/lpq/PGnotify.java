/*
 * Wraps a native record with fields relname, be_pid, extra and next, reading and writing each one
 * by passing the address in swigCPtr to the JNI wrapper from LPQProxy. The public constructor
 * allocates a record that this wrapper owns, while records reached through getNext are borrowed.
 * delete releases an owned record once and leaves the wrapper at address 0, and finalize calls it
 * as a fallback.
 */
package com.drararix.replication.backend.lpq;

public class PGnotify {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PGnotify(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PGnotify obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and repeatable: ownership is cleared before the native free, and the address is
   * zeroed even for borrowed records, so a second call or the finalizer does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LPQProxy.getInstance().getLPQJNIWrapper().delete_PGnotify(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setRelname(String value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PGnotify_relname_set(swigCPtr, this, value);
  }

  public String getRelname() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PGnotify_relname_get(swigCPtr, this);
  }

  public void setBe_pid(int value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PGnotify_be_pid_set(swigCPtr, this, value);
  }

  public int getBe_pid() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PGnotify_be_pid_get(swigCPtr, this);
  }

  public void setExtra(String value) {
    LPQProxy.getInstance().getLPQJNIWrapper().PGnotify_extra_set(swigCPtr, this, value);
  }

  public String getExtra() {
    return LPQProxy.getInstance().getLPQJNIWrapper().PGnotify_extra_get(swigCPtr, this);
  }

  public void setNext(PGnotify value) {
    // Sends both the address of value, or 0 for null, and the Java object itself.
    LPQProxy.getInstance().getLPQJNIWrapper().PGnotify_next_set(swigCPtr, this, PGnotify.getCPtr(value), value);
  }

  public PGnotify getNext() {
    long cPtr = LPQProxy.getInstance().getLPQJNIWrapper().PGnotify_next_get(swigCPtr, this);
    // A 0 address means there is no next record; any other address gets a wrapper built with
    // ownership false, so its delete never frees the memory.
    return (cPtr == 0) ? null : new PGnotify(cPtr, false);
  }

  public PGnotify() {
    this(LPQProxy.getInstance().getLPQJNIWrapper().new_PGnotify(), true);
  }

}
