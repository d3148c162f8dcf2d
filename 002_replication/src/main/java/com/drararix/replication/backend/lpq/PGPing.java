package com.drararix.replication.backend.lpq;

/**
 * Type-safe constant set for the results of PQping/PQpingParams (PGPing of libpq-fe.h), numbered from 0 in declaration order
 * like the C enum, with the int code used across the native boundary.
 */
public final class PGPing {
  public final static PGPing PQPING_OK = new PGPing("PQPING_OK");
  public final static PGPing PQPING_REJECT = new PGPing("PQPING_REJECT");
  public final static PGPing PQPING_NO_RESPONSE = new PGPing("PQPING_NO_RESPONSE");
  public final static PGPing PQPING_NO_ATTEMPT = new PGPing("PQPING_NO_ATTEMPT");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Maps a native code back to its constant. An unknown code throws IllegalArgumentException.
   */
  public static PGPing swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    throw new IllegalArgumentException("No enum " + PGPing.class + " with value " + swigValue);
  }

  private PGPing(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private static PGPing[] swigValues = { PQPING_OK, PQPING_REJECT, PQPING_NO_RESPONSE, PQPING_NO_ATTEMPT };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
