/*
 * Keeps a native address as a long; getCPtr hands it back, or 0 when given null.
 */
package com.drararix.replication.backend.lpq;

public class TYPE_p_pg_int64 {
	private long swigCPtr;

	protected TYPE_p_pg_int64(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected TYPE_p_pg_int64() {
		swigCPtr = 0;
	}

	protected static long getCPtr(TYPE_p_pg_int64 obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
