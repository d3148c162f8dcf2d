/*
 * Tracks state for one WAL stream: the written, acknowledged and consumed LSN positions, the slot
 * name, and flags that request an abort or an acknowledgement. It also holds a flag that marks an
 * error reported by the LPQ wrapper. WALStreamLogger reads that flag on the stream thread and
 * clears it on a separate monitor thread, which is why it is volatile. The logMessage methods turn
 * a numeric level and UTF-8 bytes into java.util.logging records under a fixed prefix.
 */
package com.drararix.replication.backend.wal;

import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the LSN positions and streaming state of a WAL stream for a replication slot.
 */
public class WALLsnPtr {

    private static final Logger logger = Logger.getLogger(WALLsnPtr.class.getName());
    private static final String WAL_RECV_MESSAGE_PREFIX = "[WAL_RECV] ";
    private long walSenderPID = 0;
    private long lastWrittenLSN;
    private long lastAckLSN;
    private long lastConsumedLSN;
    private String slotName;
    /**
     * Starts at -1 until a status is first set.
     */
    private long lastStatus = -1;
    private boolean callToAbortStreaming;
    private boolean sendLSNAck = false;
    /**
     * Volatile because it is read on the stream thread and reset on the monitor thread that
     * WALStreamLogger starts.
     */
    private volatile boolean errorReportedByLPQWrapper = false;
    private boolean includeTimestamp = false;
    private boolean onlyLocal = false;
    private boolean skipEmptyXacts = false;

    public boolean isCallToAbortStreaming() {
        return callToAbortStreaming;
    }

    public void setCallToAbortStreaming(boolean callToAbortStreaming) {
        this.callToAbortStreaming = callToAbortStreaming;
    }

    public void setSendLSNAck(boolean sendLSNAck) {
        this.sendLSNAck = sendLSNAck;
    }

    public boolean isSendLSNAck() {
        return sendLSNAck;
    }

    public long getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(long lastStatus) {
        this.lastStatus = lastStatus;
    }

    public String getSlotName() {
        return slotName;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public long getLastWrittenLSN() {
        return lastWrittenLSN;
    }

    public void setLastWrittenLSN(long lastWrittenLSN) {
        this.lastWrittenLSN = lastWrittenLSN;
    }

    public void setLastAckLSN(long lastAckLSN) {
        this.lastAckLSN = lastAckLSN;
    }

    public long getLastAckLSN() {
        return lastAckLSN;
    }

    public void setLastConsumedLSN(long lastConsumedLSN) {
        this.lastConsumedLSN = lastConsumedLSN;
    }

    public long getLastConsumedLSN() {
        return lastConsumedLSN;
    }

    public boolean isIncludeTimestamp() {
        return includeTimestamp;
    }

    public void setIncludeTimestamp(boolean includeTimestamp) {
        this.includeTimestamp = includeTimestamp;
    }

    public boolean isOnlyLocal() {
        return onlyLocal;
    }

    public void setOnlyLocal(boolean onlyLocal) {
        this.onlyLocal = onlyLocal;
    }

    public boolean isSkipEmptyXacts() {
        return skipEmptyXacts;
    }

    public void setSkipEmptyXacts(boolean skipEmptyXacts) {
        this.skipEmptyXacts = skipEmptyXacts;
    }

    public boolean isErrorReportedByLPQWrapper() {
        return errorReportedByLPQWrapper;
    }

    public void setErrorReportedByLPQWrapper(boolean errorReportedByLPQWrapper) {
        this.errorReportedByLPQWrapper = errorReportedByLPQWrapper;
    }

    /**
     * Entry point for raw message bytes, which are decoded as UTF-8 before being logged.
     */
    public void logMessage(int logLevelVal, byte[] messageBytes) {
        String message = new String(messageBytes, Charset.forName("UTF-8"));
        logMessage(logLevelVal, message);
    }

    private void logMessage(int logLevelVal, String message) {

        Level logLevel;
        try {
            // Level.parse accepts a numeric string. A standard value maps to its level, for
            // example 900 gives WARNING and 1000 gives SEVERE. If parsing throws, INFO is used
            // instead.
            logLevel = Level.parse(String.valueOf(logLevelVal));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Failed to parse log level {0}. Reason: {1}", new Object[]{logLevelVal, ex.getMessage()});
            logLevel = Level.INFO;
        }

        // The message is passed as the {0} argument instead of being joined to the pattern, so
        // braces or quotes in the received text are not read as format syntax.
        logger.log(logLevel, WAL_RECV_MESSAGE_PREFIX + "{0}", message);
    }

    public void setWALSenderPID(long walSenderPID) {

        // Logged at CONFIG, so it only appears when the logger is set to CONFIG or finer.
        logger.log(Level.CONFIG, WAL_RECV_MESSAGE_PREFIX + "setWALSenderPID: " + Long.toString(walSenderPID));
        this.walSenderPID = walSenderPID;
    }

    public long getWALSenderPID() {

        return walSenderPID;
    }
}
