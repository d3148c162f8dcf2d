/*
 * Type-safe set of named connection states, each carrying an int code and the name that toString
 * returns. The constants get codes 0 through 8 in declaration order: while they are built, next
 * still holds its default 0, and the one-argument constructor post-increments it. The values array
 * is declared after the constants, so it sees them already created; placed earlier, it would hold
 * nulls.
 */
package com.drararix.replication.backend.lpq;

public final class ConnStatusType {
  public final static ConnStatusType CONNECTION_OK = new ConnStatusType("CONNECTION_OK");
  public final static ConnStatusType CONNECTION_BAD = new ConnStatusType("CONNECTION_BAD");
  public final static ConnStatusType CONNECTION_STARTED = new ConnStatusType("CONNECTION_STARTED");
  public final static ConnStatusType CONNECTION_MADE = new ConnStatusType("CONNECTION_MADE");
  public final static ConnStatusType CONNECTION_AWAITING_RESPONSE = new ConnStatusType("CONNECTION_AWAITING_RESPONSE");
  public final static ConnStatusType CONNECTION_AUTH_OK = new ConnStatusType("CONNECTION_AUTH_OK");
  public final static ConnStatusType CONNECTION_SETENV = new ConnStatusType("CONNECTION_SETENV");
  public final static ConnStatusType CONNECTION_SSL_STARTUP = new ConnStatusType("CONNECTION_SSL_STARTUP");
  public final static ConnStatusType CONNECTION_NEEDED = new ConnStatusType("CONNECTION_NEEDED");

  public final int getValue() { return value; }
  public final String toString() { return name; }

  /**
   * Tries the code as an array index first (for example, 3 gives values[3], CONNECTION_MADE).
   * Otherwise it scans every constant, and it throws IllegalArgumentException when none matches.
   */
  public static ConnStatusType toEnum(int value) {
    if (value < values.length && value >= 0 && values[value].value == value)
      return values[value];
    for (int i = 0; i < values.length; i++)
      if (values[i].value == value)
        return values[i];
    throw new IllegalArgumentException("No enum " + ConnStatusType.class + " with value " + value);
  }

  private ConnStatusType(String name) {
    this.name = name;
    this.value = next++;
  }

  /**
   * Pins an explicit code, and later one-argument constants continue counting from it.
   */
  private ConnStatusType(String name, int value) {
    this.name = name;
    this.value = value;
    next = value+1;
  }

  private ConnStatusType(String name, ConnStatusType connEnum) {
    this.name = name;
    this.value = connEnum.value;
    next = value+1;
  }

  private final int value;
  private final String name;
  private static ConnStatusType[] values = {CONNECTION_OK, CONNECTION_BAD, CONNECTION_STARTED, CONNECTION_MADE, CONNECTION_AWAITING_RESPONSE, CONNECTION_AUTH_OK, CONNECTION_SETENV, CONNECTION_SSL_STARTUP, CONNECTION_NEEDED, };
  private static int next = 0;
}
