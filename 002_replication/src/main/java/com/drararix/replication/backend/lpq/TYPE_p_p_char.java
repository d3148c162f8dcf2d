/*
 * Keeps a native address as a long that getCPtr hands back, giving 0 for a null wrapper.
 */
package com.drararix.replication.backend.lpq;

public class TYPE_p_p_char {
	private long swigCPtr;

	protected TYPE_p_p_char(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected TYPE_p_p_char() {
		swigCPtr = 0;
	}

	protected static long getCPtr(TYPE_p_p_char obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
