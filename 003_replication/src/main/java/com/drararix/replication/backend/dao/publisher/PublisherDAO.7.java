package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.metadata.Column;
import java.sql.Connection;
import java.sql.SQLException;

public abstract class PublisherDAO implements IPublisher {
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;
    protected String pubDBCtrlSchemaQualifier = "";

    /**
     * Creates the control tables and objects in the publication database.
     * @param connection
     * @param repGroup
     * @throws SQLException
     */
    protected void createCtrlTablesInPubDB(Connection connection, RepConstants.REPLICATION_GROUP repGroup)
            throws SQLException {

        StringBuffer pubsTableQuery = new StringBuffer();

        // Creating the tables table
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_tables")
                .append(" ( ").append("table_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("schema_name").append(" VARCHAR(256), ").append("table_name")
                .append(" VARCHAR(256), ").append("shadow_table_name").append(" VARCHAR(256), ")
                .append("table_type").append(" CHAR(1), ").append("PRIMARY KEY ( ").append("table_id")
                .append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        pubsTableQuery.setLength(0);

        // Creating Publication tables table
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier)
                .append("rrep_publication_tables").append(" ( ").append("pub_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("table_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
                .append(" NOT NULL, ").append("rep_type").append(" CHAR(1), ")
                .append("filter_clause").append(" VARCHAR(256), ").append("cyclic_dependency")
                .append(" CHAR(1), ").append("PRIMARY KEY ( ").append("pub_id").append(", ")
                .append("table_id").append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        pubsTableQuery.setLength(0);

        // Creating the transaction table
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_txset")
                .append(" ( ").append("set_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("pub_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
                .append(" NOT NULL, ").append("sub_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("status").append(" CHAR(1) NOT NULL, ").append("start_rrep_sync_id")
                .append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC)).append(", ")
                .append("end_rrep_sync_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
                .append(", ").append("creation_timestamp").append(" ")
                .append(getDBCompatibleType(Column.DataType.TIMESTAMP));

        if (this.publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
            pubsTableQuery.append(" WITHOUT TIME ZONE DEFAULT CURRENT_TIMESTAMP,");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
            pubsTableQuery.append(" DEFAULT SYSTIMESTAMP,");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            pubsTableQuery.append(" default  current_timestamp,");
        } else {
            throw new UnsupportedOperationException("creation_timestamp not supported.");
        }

        pubsTableQuery.append("last_repl_xid").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(", ")
                .append("last_repl_xid_timestamp").append(" ")
                .append(getDBCompatibleType(Column.DataType.TIMESTAMP));

        if (this.publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
            pubsTableQuery.append(" WITHOUT TIME ZONE");
        }

        pubsTableQuery.append(",").append("PRIMARY KEY ( ").append("set_id").append(",")
                .append("sub_id").append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        pubsTableQuery.setLength(0);

        // Creating the transaction log table
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_txset_log")
                .append(" ( ").append("tx_set_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("table_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
                .append(" NOT NULL, ").append("rrep_sync_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ").append("PRIMARY KEY ( ")
                .append("rrep_sync_id").append(") ) ");

        pubsTableQuery = applyDBMSChangesOnTxSetLogTable(pubsTableQuery);

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);

        // Adding the index on the transaction set id
        if (this.getPublicationDBType() == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || this.getPublicationDBType() == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE
                || this.getPublicationDBType() == RepConstants.DATABASE_TYPE.POSTGRESQL) {

            pubsTableQuery.setLength(0);
            pubsTableQuery.append("CREATE INDEX index_").append("rrep_txset_log").append("_")
                    .append("tx_set_id").append(" ON ").append(this.pubDBCtrlSchemaQualifier)
                    .append("rrep_txset_log").append(" USING BTREE ( ").append("tx_set_id")
                    .append(" )");

            // Execute Query
            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        } else if (this.getPublicationDBType() == RepConstants.DATABASE_TYPE.ORACLE) {
            pubsTableQuery.setLength(0);
            pubsTableQuery.append("CREATE INDEX index_").append("rrep_txset_log").append("_")
                    .append("tx_set_id").append(" ON ").append(this.pubDBCtrlSchemaQualifier)
                    .append("rrep_txset_log").append(" (").append("tx_set_id").append(")");

            // Execute Query
            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        } else if (this.getPublicationDBType() == RepConstants.DATABASE_TYPE.SQLSERVER) {
            pubsTableQuery.setLength(0);
            pubsTableQuery.append("CREATE INDEX index_").append("rrep_txset_log").append("_")
                    .append("tx_set_id").append(" ON ").append(this.pubDBCtrlSchemaQualifier)
                    .append("rrep_txset_log").append(" (").append("tx_set_id").append(")");

            // Execute Query
            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);

        }

        // Creating the lock table
        pubsTableQuery.setLength(0);
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_lock")
                .append(" ( ").append("lock_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ").append("PRIMARY KEY ( ")
                .append("lock_id").append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);

        // Tables added for MMR
        this.createMMRCtrlTablesInPubDB(connection, repGroup);

        // Create the transaction monitor control tables
        this.createV51CtrlTablesInPubDB(connection);

        // Create control objects for a PG family pub DB newer than 9.3
        this.createV60CtrlObjectsInPubDB(connection);
    }

    /**
     * Creates the MMR control tables in the publication database.
     * @param connection
     * @param repGroup
     * @throws SQLException
     */
    protected void createMMRCtrlTablesInPubDB(Connection connection, RepConstants.REPLICATION_GROUP repGroup)
            throws SQLException {

        StringBuilder pubsTableQuery = new StringBuilder();

        // Creating the transaction table
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_mmr_txset")
                .append(" ( ").append("set_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("pub_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
                .append(" NOT NULL, ").append("db_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("status").append(" CHAR(1) NOT NULL, ").append("start_rrep_sync_id")
                .append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC)).append(", ")
                .append("end_rrep_sync_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
                .append(", ").append("creation_timestamp").append(" ")
                .append(getDBCompatibleType(Column.DataType.TIMESTAMP));

        if (this.publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
            pubsTableQuery.append(" WITHOUT TIME ZONE DEFAULT CURRENT_TIMESTAMP,");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
            pubsTableQuery.append(" DEFAULT SYSTIMESTAMP,");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            pubsTableQuery.append(" default  current_timestamp,");
        } else {
            throw new UnsupportedOperationException("creation_timestamp not supported.");
        }

        pubsTableQuery.append("last_repl_xid").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(", ")
                .append("last_repl_xid_timestamp").append(" ")
                .append(getDBCompatibleType(Column.DataType.TIMESTAMP));

        if (this.publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
            pubsTableQuery.append(" WITHOUT TIME ZONE");
        }

        pubsTableQuery.append(",").append("PRIMARY KEY ( ").append("set_id").append(",")
                .append("db_id").append(") ) ");

        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        pubsTableQuery.setLength(0);

        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier)
                .append("rrep_publication_subscriptions").append(" ( ").append("pub_id")
                .append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("sub_server_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("sub_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ").append("PRIMARY KEY (")
                .append("pub_id").append(", ").append("sub_server_id")
                .append(", ").append("sub_id").append(") ) ");

        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        pubsTableQuery.setLength(0);

        // Create the pub group table
        pubsTableQuery.append("CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_mmr_pub_group")
                .append(" ( ").append("pub_id").append(" NUMERIC NOT NULL, ").append("pub_db_id")
                .append(" NUMERIC NOT NULL, ").append("mdn_db_id").append(" NUMERIC NOT NULL, ")
                .append("PRIMARY KEY ( ").append("pub_id").append(", ").append("pub_db_id").append(") ) ");

        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);

        StringBuilder keyColName = new StringBuilder();

        if (this.publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            keyColName.append("\"").append("key").append("\"");
        } else {
            keyColName.append("key");
        }

        // Creation rrep_properties
        pubsTableQuery.setLength(0);
        pubsTableQuery.append("CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_properties")
                .append(" ( ").append(keyColName).append(" VARCHAR(255) NOT NULL, ").append("value")
                .append(" VARCHAR(255) NOT NULL, ").append("PRIMARY KEY ( ").append(keyColName).append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        pubsTableQuery.setLength(0);

        // Creating the txset_health table
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_txset_health")
                .append(" ( ").append("set_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("src_db_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("target_db_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("status").append(" CHAR(1) NOT NULL, ").append("PRIMARY KEY ( ")
                .append("set_id").append(",").append("src_db_id")
                .append(",").append("target_db_id").append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);

        if (isEnablePerformanceStats() && repGroup == RepConstants.REPLICATION_GROUP.MMR) {
            pubsTableQuery.setLength(0);
            pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".")
                    .append("mmr_transaction_history").append(" ( ").append("txn_id").append(" int, ")
                    .append("txn_type").append(" int, ").append("txn_time")
                    .append(" timestamp default null, ").append("master_hn").append(" varchar(40) default null, ")
                    .append("replica_txn_time").append(" interval default null, ")
                    .append("replica_hn").append(" varchar(40) default null) ");

            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        }
    }

    /**
     * Creates the transaction monitor control tables.
     * @param connection
     * @throws SQLException
     */
    protected void createV51CtrlTablesInPubDB(Connection connection) throws SQLException {
        StringBuilder pubsTableQuery = new StringBuilder();

        pubsTableQuery.setLength(0);
        // Create a new tx_monitor table.
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_tx_monitor")
                .append(" ( ").append("id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("tx_set_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("target_node_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("tx_sync_id_list").append(" ")
                .append(getDBCompatibleType(Column.DataType.VARCHAR));
        StringBuilder txSyncIdListVarcharTypeAppender = new StringBuilder();
        if (this.publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
            txSyncIdListVarcharTypeAppender.append(" (4000),");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            txSyncIdListVarcharTypeAppender.append(" (MAX),");
        } else {
            txSyncIdListVarcharTypeAppender.append(",");
        }
        pubsTableQuery.append(txSyncIdListVarcharTypeAppender).append("processed_tx_sync_id_list")
                .append(" ").append(getDBCompatibleType(Column.DataType.VARCHAR)).append(txSyncIdListVarcharTypeAppender)
                .append("status").append(" CHAR(1) NOT NULL, ")
                .append("creation_timestamp").append(" ")
                .append(getDBCompatibleType(Column.DataType.TIMESTAMP));
        if (this.publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
            pubsTableQuery.append(" WITHOUT TIME ZONE DEFAULT CURRENT_TIMESTAMP,");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
            pubsTableQuery.append(" WITH TIME ZONE DEFAULT SYSTIMESTAMP,");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            pubsTableQuery.append(" default  current_timestamp,");
        } else {
            throw new UnsupportedOperationException("creation_timestamp not supported.");
        }
        pubsTableQuery.append("update_timestamp").append(" ")
                .append(getDBCompatibleType(Column.DataType.TIMESTAMP)).append(",").append("PRIMARY KEY (")
                .append("id").append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);

        // Oracle uses a global temporary table.
        if (this.publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
            pubsTableQuery.setLength(0);
            pubsTableQuery.append("CREATE GLOBAL TEMPORARY TABLE ").append("rrep_tx_monitor_temp")
                    .append("(rrep_sync_id NUMBER NOT NULL) ON COMMIT PRESERVE ROWS");

            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        }
    }

    /**
     * Creates the WAL events queue table and the truncate capture function for a PG family
     * publication database newer than 9.3.
     * @param connection
     * @throws SQLException
     */
    protected void createV60CtrlObjectsInPubDB(Connection connection) throws SQLException {
        if (this.publicationDBType.isPGFamily() && DBHandler.getProductVersion(connection) > 9.3f) {
            StringBuilder pubsTableQuery = new StringBuilder();

            pubsTableQuery.append("CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier)
                    .append("rrep_wal_events_queue").append(" ( ").append("event_id")
                    .append(" bigserial NOT NULL, ").append("wal_lsn").append(" pg_lsn NOT NULL, ")
                    .append("wal_txid").append(" bigint NOT NULL, ").append("event_user").append(" text, ")
                    .append("event_object").append(" text NOT NULL, ").append("event_type")
                    .append(" varchar(50) NOT NULL, ").append("event_command").append(" text NOT NULL, ")
                    .append("creation_timestamp").append(" timestamp with time zone NOT NULL, ")
                    .append("PRIMARY KEY (").append("event_id").append("))");

            // Execute Query
            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
            pubsTableQuery.setLength(0);

            pubsTableQuery.append("CREATE FUNCTION ")
                    .append(pubDBCtrlSchemaQualifier).append("capturetruncateevent")
                    .append("()\n").append(" RETURNS TRIGGER\n")
                    .append(" LANGUAGE plpgsql\n").append(" AS $FUNCTION$\n").append("DECLARE\n")
                    .append(" table_name TEXT;\n").append("BEGIN\n")
                    .append(" table_name := quote_ident(TG_TABLE_SCHEMA) || '.' || quote_ident(TG_TABLE_NAME);\n")
                    .append(" INSERT INTO ").append(pubDBCtrlSchemaQualifier).append("rrep_wal_events_queue")
                    .append("\n")
                    .append(" (wal_lsn, wal_txid, event_user, event_object, event_type, event_command, creation_timestamp)\n")
                    .append(" VALUES (");

            if (DBHandler.getProductVersion(connection) < 10) {
                pubsTableQuery.append("pg_current_xlog_location(),");
            } else {
                pubsTableQuery.append("pg_current_wal_lsn(),");
            }

            pubsTableQuery.append("txid_current(), CURRENT_USER, table_name, 'DML', 'TRUNCATE', NOW());\n")
                    .append("\n").append(" RETURN NULL;\n").append("END;\n").append("$FUNCTION$;\n");

            // Execute Query
            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        }
    }
}
