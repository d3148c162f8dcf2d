/*
 * Maps five named polling-status constants to int codes and back. PGRES_POLLING_FAILED takes its
 * code from the native side through LPQProxy when the class is initialized. Each later constant
 * takes the next value from swigNext, so if the native getter returned 0 the codes would be FAILED
 * 0, READING 1, WRITING 2, OK 3, ACTIVE 4. Loading this class therefore calls into LPQProxy.
 */
package com.drararix.replication.backend.lpq;

public final class PostgresPollingStatusType {
  public final static PostgresPollingStatusType PGRES_POLLING_FAILED = new PostgresPollingStatusType("PGRES_POLLING_FAILED", LPQProxy.getInstance().getLPQJNIWrapper().PGRES_POLLING_FAILED_get());
  public final static PostgresPollingStatusType PGRES_POLLING_READING = new PostgresPollingStatusType("PGRES_POLLING_READING");
  public final static PostgresPollingStatusType PGRES_POLLING_WRITING = new PostgresPollingStatusType("PGRES_POLLING_WRITING");
  public final static PostgresPollingStatusType PGRES_POLLING_OK = new PostgresPollingStatusType("PGRES_POLLING_OK");
  public final static PostgresPollingStatusType PGRES_POLLING_ACTIVE = new PostgresPollingStatusType("PGRES_POLLING_ACTIVE");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Uses the code as an index when that slot holds the same code; otherwise it scans every
   * constant. A code that no constant holds raises IllegalArgumentException.
   */
  public static PostgresPollingStatusType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + PostgresPollingStatusType.class + " with value " + swigValue);
  }

  private PostgresPollingStatusType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Sets swigNext one past the given code, so constants declared after this one continue from
   * there.
   */
  private PostgresPollingStatusType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private PostgresPollingStatusType(String swigName, PostgresPollingStatusType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static PostgresPollingStatusType[] swigValues = { PGRES_POLLING_FAILED, PGRES_POLLING_READING, PGRES_POLLING_WRITING, PGRES_POLLING_OK, PGRES_POLLING_ACTIVE };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
