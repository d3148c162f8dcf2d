/*
 * Stores a native address in a long; getCPtr returns that value, or 0 when passed null.
 */
package com.drararix.replication.backend.lpq;

public class TYPE_p_pg_cancel {
	private long swigCPtr;

	protected TYPE_p_pg_cancel(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected TYPE_p_pg_cancel() {
		swigCPtr = 0;
	}

	protected static long getCPtr(TYPE_p_pg_cancel obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
