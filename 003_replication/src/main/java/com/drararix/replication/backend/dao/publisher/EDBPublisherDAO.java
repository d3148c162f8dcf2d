package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.schedule.PubSchedulerManager;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.utility.PublicationServerPreference;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EDBPublisherDAO extends PGPublisherDAO {

    private static final Logger logger = Logger.getLogger(EDBPublisherDAO.class.getName());
    
    protected EDBPublisherDAO() {
        super(RepConstants.DATABASE_TYPE.ENTERPRISEDB);
    }
    
    @Override
    protected String getOraCompatibleType(String dataType) {
        if (dataType.equalsIgnoreCase("character varying"))
            return "VARCHAR2";
        if (dataType.equalsIgnoreCase("timestamp without time zone"))
            return "DATE";
        return dataType;
    }
    
    /**
     * Creates the control schema package specification and body from the
     * bundled scripts. Errors reading the scripts are logged; a failure while
     * creating the specification is logged and the body is still created.
     *
     * @throws SQLException
     */
    @Override
    protected void createPackages(Connection connection, String... versionPostfix)
            throws SQLException {
        String pkgScriptFile = "/scripts/edb/control_schema_package.sql";
        String packageDDLScript = "";

        try {
            packageDDLScript = Utility.readFileContents(EDBPublisherDAO.class.getResourceAsStream(pkgScriptFile));
            packageDDLScript = packageDDLScript.replaceAll("@CONTROL_SCHEMA", "_edb_replicator_pub");
            packageDDLScript = packageDDLScript.replaceAll("@VERSION_NUMBER", "7.12.1");
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        }

        try {
            PublisherUtil.executeQuery(packageDDLScript, connection, true);
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
        }

        // creating package body
        pkgScriptFile = "/scripts/edb/control_schema_package_body.sql";

        try {
            packageDDLScript = Utility.readFileContents(EDBPublisherDAO.class.getResourceAsStream(pkgScriptFile));
            packageDDLScript = packageDDLScript.replaceAll("@CONTROL_SCHEMA", "_edb_replicator_pub");
            packageDDLScript = packageDDLScript.replaceAll("@VERSION_NUMBER", "7.12.1");
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        }

        PublisherUtil.executeQuery(packageDDLScript, connection, true);
    }

    @Override
    protected boolean isPakageExist(Connection dbConn, String pkgName)
            throws SQLException, RepException {
        PreparedStatement st = null;
        ResultSet rs = null;
        StringBuilder query = new StringBuilder();
        query.append("SELECT")
                .append(" object_name")
                .append(" FROM")
                .append(" all_objects")
                .append(" WHERE")
                .append(" object_type = 'PACKAGE'")
                .append(" AND object_name = ?")
                .append(" AND status = 'VALID'");

        try {
            st = dbConn.prepareStatement(query.toString());
            st.setString(1, pkgName);
            rs = st.executeQuery();

            if (rs.next()) {    // Package Exists & is Valid
                return true;
            }
        } catch (SQLException sqle) {
            if (sqle.getSQLState().equalsIgnoreCase("00201")) {
                return false;
            } else {
                logger.log(Level.SEVERE, sqle.getMessage(), sqle);
                throw new RepException("publisher.publish_error", new Object[]{sqle.getMessage()});
            }
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(st);
        }

        return false;
    }

    @Override
    protected String getDBCompatibleType(Column.DataType columnType) {
        switch (columnType) {
            case NUMERIC:
                return "NUMBER";
            case VARCHAR:
                return "VARCHAR2";
            default:
                return columnType.toString();
        }

    }
    
    @Override
    public boolean configureCleanupJob(Long pubDBId,
            PublicationServerPreference publisherPreference,
            RepConstants.REPLICATION_GROUP repGroup) throws RepException {
        boolean pgDBSchedule = Boolean.parseBoolean(
                ServerConf.getProperty(ServerConfProperty.PG_DB_SCHEDULE));
        
        if (pgDBSchedule) {
            Connection publicationHostDBconn = null;
            CallableStatement cstJobCleanup = null;
            if (publisherPreference.getCronExpression() != null) {
                throw new RepException(Messages.getString("cron_expression_not_supported"));
            }
            try {
                String queryJobCleanup = "{call " + this.publicationDBType.getPubDBCtrlSchemaQualifier()
                        + this.publicationDBType.getPubDBCtrlPackageQualifier()
                        + "configurecleanupjob(?,?,?)}";

                publicationHostDBconn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, this.publicationDBType).getConnection();
                cstJobCleanup = publicationHostDBconn.prepareCall(queryJobCleanup);
                cstJobCleanup.setInt(1, publisherPreference.getTime());
                cstJobCleanup.setString(2, publisherPreference.getScheduleType().toString());
                cstJobCleanup.setString(3, PublicationServerPreference.getEDBCodeofDays(publisherPreference.getDayOfWeek()));
                cstJobCleanup.executeUpdate();
                saveCleanupConfiguration(pubDBId,
                        publisherPreference.getScheduleType().toString().toLowerCase().toCharArray()[0],
                        publisherPreference.getDayOfWeek(),
                        publisherPreference.getTime(),
                        null
                );
            } catch (Exception e) {
                throw new RepException("general.error", new Object[]{e.getMessage()});
            } finally {
                RREPConnection.closeStatement(cstJobCleanup);
                RREPConnection.closeConnection(publicationHostDBconn);
            }
        } else {
            PubSchedulerManager scheduler = this.getScheduler();
            if (scheduler != null) {
                int recurrenceTime = publisherPreference.getTime();
                publisherPreference.getRecurrenceDay();
                String cronExpression = publisherPreference.getCronExpression();
                char sch_type = '\u0000';
                switch (publisherPreference.getScheduleType()) {
                    case MINUTELY:
                        scheduler.createMinutelySchedule(pubDBId.toString(),
                                recurrenceTime,
                                RepConstants.PubSchedulerJobType.cleanup,
                                repGroup);
                        sch_type = 'm';
                        break;
                    case CRON_EXPRESSION:
                        scheduler.createCronSchedule(pubDBId.toString(),
                                RepConstants.PubSchedulerJobType.cleanup,
                                cronExpression,
                                repGroup);
                        sch_type = 'c';
                        break;
                    case HOURLY:
                        scheduler.createHourlySchedule(pubDBId.toString(),
                                recurrenceTime,
                                RepConstants.PubSchedulerJobType.cleanup,
                                repGroup);
                        sch_type = 'h';
                        break;
                    case DAILY:
                        scheduler.createDailySchedule(pubDBId.toString(),
                                recurrenceTime,
                                RepConstants.PubSchedulerJobType.cleanup,
                                repGroup);
                        sch_type = 'd';
                        break;
                    case WEEKDAY:
                        scheduler.createWeeklySchedule(pubDBId.toString(),
                                publisherPreference.getDayOfWeek(),
                                recurrenceTime,
                                RepConstants.PubSchedulerJobType.cleanup,
                                repGroup);
                        sch_type = 'w';
                        break;
                    default:
                        break;
                }
                this.saveCleanupConfiguration(pubDBId, sch_type, publisherPreference.getDayOfWeek(),
                        recurrenceTime, cronExpression);
                return true;
            } else {
                throw new RepException("scheduler_not_initialized", null);
            }
        }
        return true;
    }
    
    @Override
    protected Map loadParentChildPartitionMapping(
            String[][] pubTables, Connection con) throws SQLException{
        float dbVersion = RREPConnection.getDBServerMajorMinorVersion(con);
        //On EDB server version less than 9.1, there is no support for partition table
        if (dbVersion < 9.1f)
            return null;
            
        boolean postAS93Version = dbVersion > 9.3f;

        String currentSchemaName = null;
        String lastSchemaName = null;
        StringBuffer commaSepSchemaNameString = null;
        List<String> schemaNames = new ArrayList<String>();
        for (int i=0; i< pubTables.length; i++){
            String [] tempArray = pubTables[i][0].split("\\.");
            currentSchemaName = postAS93Version ? tempArray[0].toUpperCase(): tempArray[0];
            if (lastSchemaName == null || !(lastSchemaName.equals(currentSchemaName))) {
                lastSchemaName = currentSchemaName;
                if (commaSepSchemaNameString == null)
                    commaSepSchemaNameString = new StringBuffer();
                else
                    commaSepSchemaNameString.append(",");
                
                commaSepSchemaNameString.append("?");
                schemaNames.add(currentSchemaName);
            }
        }

        PreparedStatement st = null;
        ResultSet rs = null;

        Map<String, String> partitionTableMap = new HashMap<String, String>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT backing_table, schema_name, table_name FROM  all_tab_partitions ").
                append("WHERE schema_name IN (").append(commaSepSchemaNameString).append(")")
                .append(" UNION ")
                .append("SELECT backing_table, schema_name, table_name FROM  all_tab_subpartitions ")
                .append("WHERE schema_name IN (").append(commaSepSchemaNameString).append(")");

        try {
            st = con.prepareStatement(query.toString());
            int paramIndex = 1;
            for (String schemaName : schemaNames) {
                st.setString(paramIndex++, schemaName);
            }
            for (String schemaName : schemaNames) {
                st.setString(paramIndex++, schemaName);
            }
            rs = st.executeQuery();
            while (rs.next()) {
                String backingTable = postAS93Version ? rs.getString(1).toLowerCase() : rs.getString(1);
                String schemaName = postAS93Version ? rs.getString(2).toLowerCase() : rs.getString(2);
                String tableName = postAS93Version ? rs.getString(3).toLowerCase() : rs.getString(3);

                // The backing table name may or may not already be prefixed with the schema name.
                if (backingTable.startsWith(schemaName + ".")) {
                    partitionTableMap.put(backingTable, schemaName + "." + tableName);
                } else {
                    partitionTableMap.put(schemaName + "." + backingTable, schemaName + "." + tableName);
                }
            }
            return partitionTableMap;
        } finally {
            RREPConnection.closeStatement(st);
            RREPConnection.closeResultSet(rs);
        }
    }
}
