// Stand-in for the maker's com.drararix.replication.LogSequenceNumber (part of its JDBC driver,
// which can't be had): hands on to org.postgresql.replication.LogSequenceNumber.
package com.drararix.replication;

public final class LogSequenceNumber {
    private final org.postgresql.replication.LogSequenceNumber delegate;

    private LogSequenceNumber(org.postgresql.replication.LogSequenceNumber delegate) {
        this.delegate = delegate;
    }

    public static LogSequenceNumber valueOf(long value) {
        return new LogSequenceNumber(org.postgresql.replication.LogSequenceNumber.valueOf(value));
    }

    /** Parses "X/Y" WAL location text. */
    public static LogSequenceNumber valueOf(String strValue) {
        return new LogSequenceNumber(org.postgresql.replication.LogSequenceNumber.valueOf(strValue));
    }

    public long asLong() {
        return delegate.asLong();
    }

    public String asString() {
        return delegate.asString();
    }
}
