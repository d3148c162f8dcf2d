package com.drararix.replication.backend.lpq;

/**
 * Type-safe constant set for the libpq error verbosity (PGVerbosity of libpq-fe.h), numbered from 0 in declaration order
 * like the C enum, with the int code used across the native boundary.
 */
public final class PGVerbosity {
  public final static PGVerbosity PQERRORS_TERSE = new PGVerbosity("PQERRORS_TERSE");
  public final static PGVerbosity PQERRORS_DEFAULT = new PGVerbosity("PQERRORS_DEFAULT");
  public final static PGVerbosity PQERRORS_VERBOSE = new PGVerbosity("PQERRORS_VERBOSE");
  public final static PGVerbosity PQERRORS_SQLSTATE = new PGVerbosity("PQERRORS_SQLSTATE");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Maps a native code back to its constant. An unknown code throws IllegalArgumentException.
   */
  public static PGVerbosity swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    throw new IllegalArgumentException("No enum " + PGVerbosity.class + " with value " + swigValue);
  }

  private PGVerbosity(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private static PGVerbosity[] swigValues = { PQERRORS_TERSE, PQERRORS_DEFAULT, PQERRORS_VERBOSE, PQERRORS_SQLSTATE };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
