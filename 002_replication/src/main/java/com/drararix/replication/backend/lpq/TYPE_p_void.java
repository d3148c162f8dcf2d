/*
 * Wraps a native address in a long; getCPtr returns it, or 0 for a null wrapper.
 */
package com.drararix.replication.backend.lpq;

public class TYPE_p_void {
	private long swigCPtr;

	protected TYPE_p_void(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected TYPE_p_void() {
		swigCPtr = 0;
	}

	protected static long getCPtr(TYPE_p_void obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
