/*
 * Wraps a native address held in a long; getCPtr returns it, or 0 for a null wrapper, and the
 * boolean constructor argument is not used.
 */
package com.drararix.replication.backend.lpq;

public class TYPE_p_f_p_void_p_q_const__struct_pg_result__void {
	private long swigCPtr;

	protected TYPE_p_f_p_void_p_q_const__struct_pg_result__void(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	protected TYPE_p_f_p_void_p_q_const__struct_pg_result__void() {
		swigCPtr = 0;
	}

	protected static long getCPtr(TYPE_p_f_p_void_p_q_const__struct_pg_result__void obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
