/*
 * Type-safe set of query result states with int codes and names; swigToEnum converts raw codes
 * into these constants. Loading the class calls into native code through LPQProxy to fetch the
 * code of PGRES_EMPTY_QUERY, so the native library must be reachable first, and any failure there
 * surfaces during class initialization. The two-argument constructor sets swigNext just past that
 * code, so the following constants count upward: a base of 0 gives 1 through 9 for the rest.
 */
package com.drararix.replication.backend.lpq;

public final class ExecStatusType {
  public final static ExecStatusType PGRES_EMPTY_QUERY = new ExecStatusType("PGRES_EMPTY_QUERY", LPQProxy.getInstance().getLPQJNIWrapper().PGRES_EMPTY_QUERY_get());
  public final static ExecStatusType PGRES_COMMAND_OK = new ExecStatusType("PGRES_COMMAND_OK");
  public final static ExecStatusType PGRES_TUPLES_OK = new ExecStatusType("PGRES_TUPLES_OK");
  public final static ExecStatusType PGRES_COPY_OUT = new ExecStatusType("PGRES_COPY_OUT");
  public final static ExecStatusType PGRES_COPY_IN = new ExecStatusType("PGRES_COPY_IN");
  public final static ExecStatusType PGRES_BAD_RESPONSE = new ExecStatusType("PGRES_BAD_RESPONSE");
  public final static ExecStatusType PGRES_NONFATAL_ERROR = new ExecStatusType("PGRES_NONFATAL_ERROR");
  public final static ExecStatusType PGRES_FATAL_ERROR = new ExecStatusType("PGRES_FATAL_ERROR");
  public final static ExecStatusType PGRES_COPY_BOTH = new ExecStatusType("PGRES_COPY_BOTH");
  public final static ExecStatusType PGRES_SINGLE_TUPLE = new ExecStatusType("PGRES_SINGLE_TUPLE");

  public final int swigValue() { return swigValue; }
  public final String toString() { return swigName; }

  /**
   * With a base of 0, each code equals its array index and the first test answers directly. Any
   * other base falls through to the linear scan, and an unknown code throws
   * IllegalArgumentException.
   */
  public static ExecStatusType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + ExecStatusType.class + " with value " + swigValue);
  }

  private ExecStatusType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private ExecStatusType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private ExecStatusType(String swigName, ExecStatusType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  /**
   * Declared after the constants, so it captures them already built.
   */
  private static ExecStatusType[] swigValues = {PGRES_EMPTY_QUERY, PGRES_COMMAND_OK, PGRES_TUPLES_OK, PGRES_COPY_OUT, PGRES_COPY_IN, PGRES_BAD_RESPONSE, PGRES_NONFATAL_ERROR, PGRES_FATAL_ERROR, PGRES_COPY_BOTH, PGRES_SINGLE_TUPLE, };
  private static int swigNext = 0;
}
