/*
 * Wraps a native address in a long; getCPtr returns it, or 0 for null, and the boolean constructor
 * argument is not used.
 */
package com.drararix.replication.backend.lpq;

public class TYPE_p_size_t
{
    private long swigCPtr;
    
    protected TYPE_p_size_t(long cPtr, boolean futureUse)
    {
        this.swigCPtr = cPtr;
    }
    
    protected TYPE_p_size_t()
    {
        this.swigCPtr = 0L;
    }
    
    protected static long getCPtr(TYPE_p_size_t obj)
    {
        return obj == null ? 0L : obj.swigCPtr;
    }
}
