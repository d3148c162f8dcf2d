/*
 * Runs a blocking WAL stream read for one slot on its own thread through LPQProxy.logstream,
 * sharing a WALLsnPtr with the code that controls the stream. If the read returns without an abort
 * request but with the wrapper's error flag set, and a monitor is registered, it starts a separate
 * thread. That thread asks the monitor to close the connection, clears the flag and zeroes the
 * written and consumed LSNs. isWalStreamInProgress reports whether the read is running. On exit,
 * under this object's lock, the flag is cleared, and any threads waiting on this object are woken
 * when an abort was requested.
 */
package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.lpq.IWALStreamData;
import com.drararix.replication.backend.lpq.LPQProxy;
import com.drararix.replication.backend.lpq.TYPE_p_pg_conn;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WALStreamLogger implements Runnable {

    private static final Logger logger = Logger.getLogger(WALStreamLogger.class.getName());
    private final TYPE_p_pg_conn conn;
    private final IWALStreamData replicationData;
    private final String slotName;
    private final WALLsnPtr walLsnPtr;
    /**
     * True only while logstream is running on this thread.
     */
    private boolean walStreamInProgress = false;
    private ILPQConnectionMonitor lpqConnectionMonitor;

    public WALStreamLogger(String slotName,
            TYPE_p_pg_conn conn,
            IWALStreamData replicationData,
            WALLsnPtr walLsnPtr) {
        this.slotName = slotName;
        this.conn = conn;
        this.replicationData = replicationData;
        this.walLsnPtr = walLsnPtr;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("WAL Stream Logger");

        try {
            walStreamInProgress = true;
            LPQProxy lpqProxy = LPQProxy.getInstance();
            lpqProxy.logstream(conn, slotName, replicationData, walLsnPtr);
            walStreamInProgress = false;

            // Recovery runs only for an unrequested stop reported as an error, and only when a
            // monitor was registered before the stream ended.
            if (!walLsnPtr.isCallToAbortStreaming() && walLsnPtr.isErrorReportedByLPQWrapper() && lpqConnectionMonitor != null) {
                Thread lpqConnectionMonitorThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        logger.log(Level.WARNING, "LibPQ WAL stream reading for slot {0} encountered an error causing termination!", slotName);
                        lpqConnectionMonitor.connectionCloseCall();
                        walLsnPtr.setErrorReportedByLPQWrapper(false);
                        walLsnPtr.setLastWrittenLSN(0);
                        walLsnPtr.setLastConsumedLSN(0);
                    }
                });

                // Failures while closing the connection are only logged; nothing waits for the
                // monitor thread.
                lpqConnectionMonitorThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        logger.log(Level.WARNING, "The lpqConnectionMonitorThread encountered an error while closing streaming connection for slot {0}. Reason: {1}",
                                new Object[]{slotName, e == null ? "Error is null." : e.getMessage()});
                    }
                });

                lpqConnectionMonitorThread.start();
            }

            logger.log(Level.INFO, "WAL stream reading thread is stopped for slot {0}.", slotName);
        } catch (Exception ex) {
            // Exceptions are logged and not rethrown, and the finally block still clears the flag
            // and wakes any waiters.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            // The lock is required for notifyAll, which throws IllegalMonitorStateException when
            // the caller does not hold it.
            synchronized (this) {
                walStreamInProgress = false;

                if (walLsnPtr.isCallToAbortStreaming()) {
                    notifyAll();
                }
            }
        }
    }

    public boolean isWalStreamInProgress() {
        return walStreamInProgress;
    }

    /**
     * A null monitor disables the error recovery in run().
     */
    public void setLPQConnectionMonitor(ILPQConnectionMonitor connectionMonitor) {
        this.lpqConnectionMonitor = connectionMonitor;
    }

}
