/*
 * Maps five named status constants to int codes and back. Each constant takes its code from the
 * shared counter swigNext during static initialization, so declaration order fixes the codes: IDLE
 * 0, ACTIVE 1, INTRANS 2, INERROR 3, UNKNOWN 4. swigToEnum turns a code returned by native calls
 * back into its constant.
 */
package com.drararix.replication.backend.lpq;

public final class PGTransactionStatusType {
  public final static PGTransactionStatusType PQTRANS_IDLE = new PGTransactionStatusType("PQTRANS_IDLE");
  public final static PGTransactionStatusType PQTRANS_ACTIVE = new PGTransactionStatusType("PQTRANS_ACTIVE");
  public final static PGTransactionStatusType PQTRANS_INTRANS = new PGTransactionStatusType("PQTRANS_INTRANS");
  public final static PGTransactionStatusType PQTRANS_INERROR = new PGTransactionStatusType("PQTRANS_INERROR");
  public final static PGTransactionStatusType PQTRANS_UNKNOWN = new PGTransactionStatusType("PQTRANS_UNKNOWN");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Uses the code as an array index first, which hits at once when codes equal positions: code 3
   * gives swigValues[3], PQTRANS_INERROR. Otherwise it scans every entry. A code no constant
   * holds, such as -1 or 5, raises IllegalArgumentException.
   */
  public static PGTransactionStatusType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + PGTransactionStatusType.class + " with value " + swigValue);
  }

  private PGTransactionStatusType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private PGTransactionStatusType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private PGTransactionStatusType(String swigName, PGTransactionStatusType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Must stay declared after the constants, since it reads them during static initialization and
   * would otherwise hold nulls.
   */
  private static PGTransactionStatusType[] swigValues = { PQTRANS_IDLE, PQTRANS_ACTIVE, PQTRANS_INTRANS, PQTRANS_INERROR, PQTRANS_UNKNOWN };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
