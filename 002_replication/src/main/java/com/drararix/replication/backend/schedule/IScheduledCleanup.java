package com.drararix.replication.backend.schedule;

/**
 * The <code>IScheduledCleanup</code> interface defines an interface for
 * scheduled cleanup tasks.
 *
 */
public interface IScheduledCleanup {

    /**
     * Executes <code>IScheduledCleanup</code> implementation for databases
     * of type PostgreSQL
     *
     * @param pubDBId
     */
    public void executePGCleanup(String pubControlSchema, Long pubDBId);

    /**
     * Executes <code>IScheduledCleanup</code> implementation for databases
     * of type Oracle
     *
     * @param pubDBId
     */
    public void executeOracleCleanup(String pubControlSchema, Long pubDBId);

    /**
     * Executes <code>IScheduledCleanup</code> implementation for databases
     * of type SQL Server
     *
     * @param pubDBId
     */
    public void executeSQLServerCleanup(String pubControlSchema, Long pubDBId);

}
