package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.Column.DataType;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.SubInfo;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Base for publishers; shared column-mapping reports are built from publication and subscription
 * metadata.
 */
public abstract class PublisherDAO implements IPublisher {

    private static final Logger logger;

    /**
     * Keyed by subscription id; holds the per-subscription map of incompatible type to (compatible
     * type, text) pairs.
     */
    protected Map<Long, Map<DataType, ImmutablePair<DataType, String>>> subIdToImplicitCustomColMap = null;

    @Override
    public Map<Integer, List<String>> getUserColumnMapping(String pubName,
                                                            String subName,
                                                            boolean details) throws RepException {

        // Key 0 holds user expressions, key 1 implicit type mappings and key 2 in-memory column
        // mappings; keys 1 and 2 appear only when details is true.
        Map<Integer, List<String>> userColMapping = new HashMap<>();

        Map<Long, String> subIdToUserExpression = null;
        List<String> userColumnMappingExpressions = null;
        List<String> implicitColumnMapping = null;
        List<String> inMemoryAppliedMapping = null;

        long pubId = PublisherDAO.getPublicationId(pubName);

        try {
            subIdToUserExpression = getCustomMappingWithPubId(pubId);
            userColumnMappingExpressions = getUserColumnExpressions(pubId, pubName, subName, subIdToUserExpression);
            userColMapping.put(0, userColumnMappingExpressions);
            if (details) {
                implicitColumnMapping = getImplicitColumnMapping(pubId, pubName, subName);
                userColMapping.put(1, implicitColumnMapping);
                inMemoryAppliedMapping = getInMemoryColumnMapping(pubId, pubName, subName);
                userColMapping.put(2, inMemoryAppliedMapping);
            }
            return userColMapping;
        } catch (SQLException sqe) {
            logger.log(Level.SEVERE, String.format("Error in getUserColumnMapping while retrieving user expressions "
                    + "from user column mapping table. %s", sqe));
            throw new RepException(sqe.getMessage());
        }
    }

    public List<String> getUserColumnExpressions(Long pubId,
                                                        String pubName,
                                                        String subName,
                                                        Map<Long, String> subIdToUserExpression) throws SQLException,
            RepException {

        List<String> userColumnMappingExpressions = new ArrayList<>();

        // With no expressions loaded the report is an empty list with no header line.
        if (subIdToUserExpression == null) {
            return userColumnMappingExpressions;
        }

        StringBuilder printExpression = new StringBuilder();
        List<SubInfo> multiSubInfo = loadSubInfo(pubId);

        for (SubInfo subInfo : multiSubInfo) {
            String subscriptionName = subInfo.getSubName();
            // Subscriptions with no user expression are left out of the report.
            String userExpression = subIdToUserExpression.get(subInfo.getSubId());

            // A null subName reports every subscription; otherwise the name is matched ignoring
            // case.
            if (userExpression != null && (subName == null || subName.equalsIgnoreCase(subscriptionName))) {
                // The builder is reused per row, so it must be cleared first or rows would run
                // together.
                printExpression.setLength(0);
                String pubNameToSubExpression = printExpression.append(pubName).append(":")
                                                               .append(subscriptionName)
                                                               .append(":")
                                                               .append(userExpression)
                                                               .toString();
                userColumnMappingExpressions.add(pubNameToSubExpression);
            }
        }

        // Sorting happens before the header is added so the header always stays at index 0.
        Collections.sort(userColumnMappingExpressions);

        // The header is added only when at least one row exists, so callers can test for
        // emptiness.
        if (!userColumnMappingExpressions.isEmpty()) {
            userColumnMappingExpressions.add(0, "Publication name:Subscription name:User expressions");
        }

        return userColumnMappingExpressions;
    }

    /**
     * Rows read pub:sub:incompatible-->compatible, both types lowercased, for example
     * "p1:s1:clob-->text" for a CLOB key mapped to TEXT.
     */
    public List<String> getImplicitColumnMapping(Long pubId,
                                                        String pubName,
                                                        String subName) throws SQLException, RepException {

        Map<Long, Map<DataType, ImmutablePair<DataType, String>>> subIdToImpliciDataTypeMap =
                getSubIdToImpicitCustomMap(pubId);
        List<String> implicitColumnMapping = new ArrayList<>();
        if (subIdToImpliciDataTypeMap == null) {
            return implicitColumnMapping;
        }
        StringBuilder printExpression = new StringBuilder();

        List<SubInfo> subInfoList = loadSubInfo(pubId);

        for (SubInfo subInfo : subInfoList) {
            String subscriptionName = subInfo.getSubName();
            Map<DataType, ImmutablePair<DataType, String>> implicitCustomColPairMap =
                    subIdToImpliciDataTypeMap.get(subInfo.getSubId());

            // A subscription with no entry in the map contributes no rows.
            if (implicitCustomColPairMap != null) {
                for(Map.Entry<DataType, ImmutablePair<DataType, String>> entry : implicitCustomColPairMap.entrySet()) {
                    DataType incompatibleDataType = entry.getKey();
                    ImmutablePair<DataType, String> customColTypePair = entry.getValue();

                    if (subName == null || subName.equalsIgnoreCase(subscriptionName)) {
                        printExpression.setLength(0);
                        String pubNameToImplicitMapping = printExpression.append(pubName)
                                                                         .append(":")
                                                                         .append(subscriptionName)
                                                                         .append(":")
                                                                         .append(incompatibleDataType.toString().toLowerCase())
                                                                         .append("-->")
                                                                         .append(customColTypePair.getKey().toString().toLowerCase())
                                                                         .toString();
                        implicitColumnMapping.add(pubNameToImplicitMapping);
                    }
                }
            }
        }

        Collections.sort(implicitColumnMapping);

        if (!implicitColumnMapping.isEmpty()) {
            implicitColumnMapping.add(0,
                    "Publication name:Subscription name:Database incompatible datatype-->Database compatible datatype");
        }

        return implicitColumnMapping;
    }

    /**
     * Lists every column whose data type is overridden for a subscription, one row per table,
     * column and subscription.
     */
    public List<String> getInMemoryColumnMapping(Long pubId,
                                                        String pubName,
                                                        String subName) throws SQLException, RepException {

        List<String> inMemoryColumnMappingExpressions = new ArrayList<>();
        StringBuilder printExpression = new StringBuilder();

        List<SubInfo> multiSubInfo = loadSubInfo(pubId);
        Publication pub = getPublication(pubId);
        ArrayList<ITable> pubTableList = pub.getTablesList();

        for (ITable table : pubTableList) {
            ArrayList<Column> columnList = table.getColumns();
            for (Column column : columnList) {
                for (SubInfo subInfo : multiSubInfo) {
                    DataType targetDbDataType = column.getSubIdToTargetDbCustomDataType(subInfo.getSubId());
                    // Only columns that carry a custom target type for this subscription are
                    // reported, filtered by subName as in the other reports.
                    if (targetDbDataType != null && (subName == null || subName.equalsIgnoreCase(subInfo.getSubName()))) {
                        printExpression.setLength(0);
                        printExpression.append(pubName).append(":")
                                       .append(subInfo.getSubName()).append(":")
                                       .append(table.getFullName()).append(":")
                                       .append(column.getName()).append(":")
                                       .append(column.getDataTypeString().toLowerCase())
                                       .append("-->")
                                       .append(targetDbDataType.toString().toLowerCase());
                        inMemoryColumnMappingExpressions.add(printExpression.toString());
                    }
                }
            }
        }

        // Sort first, then insert the header at the front, matching the other two reports.
        Collections.sort(inMemoryColumnMappingExpressions);

        if (!inMemoryColumnMappingExpressions.isEmpty()) {
            inMemoryColumnMappingExpressions.add(0,
                    "Publication name:Subscription name:Table name:Column name:Source datatype-->Target datatype");
        }

        return inMemoryColumnMappingExpressions;
    }

    /**
     * Opens a publisher database connection just for this lookup.
     */
    public Map<Long, String> getCustomMappingWithPubId(Long pubId) throws SQLException, RepException {

        Connection pubDBConn;
        Map<Long, String> subIdToUserExpression;
        Publication pub;
        pubDBConn = null;

        try {
            pub = getPublication(pubId);
            pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pub.getPubDBId()).getConnection();
            subIdToUserExpression = getCustomColMapExpression(pubDBConn, pubId, pub.getDatabaseMode());
        } finally {
            RREPConnection.closeConnection(pubDBConn);
        }

        return subIdToUserExpression;
    }

    /**
     * Errors are logged and swallowed, so callers get whatever entries were collected before the
     * failure, possibly an empty map.
     */
    public Map<Long, Map<DataType, ImmutablePair<DataType, String>>> getSubIdToImpicitCustomMap(Long pubId) {
        Map<Long, Map<DataType, ImmutablePair<DataType, String>>> subIdToImpliciDataTypeMap = new HashMap<>();

        try {
            List<SubInfo> subInfoList = loadSubInfo(pubId);
            List<DBConnInfo> dbConnInfoList = loadSubDBConnInfo(pubId.longValue(), false);

            for (DBConnInfo dbConnInfo : dbConnInfoList) {
                // Only Oracle subscriber databases get implicit type mappings; all other database
                // types are skipped.
                if (DATABASE_TYPE.getDatabaseType(dbConnInfo.getDbType()) != DATABASE_TYPE.ORACLE) {
                    continue;
                }

                for (SubInfo subInfo : subInfoList) {
                    // A subscription is paired with the subscriber database whose id matches its
                    // subscription database id.
                    if (subInfo.getSubDBId() == dbConnInfo.getDBId()) {
                        setSubIdToImplicitDataTypeInMap(dbConnInfo, subInfo, subIdToImpliciDataTypeMap);
                    }
                }
            }
        } catch (RepException | SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        return subIdToImpliciDataTypeMap;
    }

    /**
     * The compatible types depend on both the target database type and its major version, so a
     * live connection is needed to read the version.
     */
    public void setSubIdToImplicitDataTypeInMap(DBConnInfo dbConnInfo,
                                                       SubInfo subInfo,
                                                       Map<Long, Map<DataType, ImmutablePair<DataType, String>>>
                                                               subIdToImpliciDataTypeMap) throws RepException {

        Connection conn = null;

        try {
            conn = ConnectionManager.getInstance().getSubscriberConnection(dbConnInfo.getDBId()).getConnection();
                Map<DataType, ImmutablePair<DataType, String>> sourceTypeToTargeTypePair = PublisherUtil
                        .getTargetDbCompatibleDataType(DATABASE_TYPE.getDatabaseType(dbConnInfo.getDbType()),
                                conn.getMetaData()
                                    .getDatabaseMajorVersion());

                // A null result leaves the subscription out of the map instead of storing null.
                if (sourceTypeToTargeTypePair != null) {
                    subIdToImpliciDataTypeMap.put(subInfo.getSubId(), sourceTypeToTargeTypePair);
                }
        } catch (SQLException sqle) {
            // A failure to reach the subscriber is reported as a node-down error.
            String[] replicateStrings = {"SMR", sqle.getMessage()};
            throw new RepException("replicate_ddl_node_down", replicateStrings);
        } finally {
            RREPConnection.closeConnection(conn);
        }
    }

    /**
     * Stores the caller's map reference as given.
     */
    @Override
    public void setSubIdToImpicitCustomMap(Map<Long,
                                                   Map<DataType, ImmutablePair<DataType, String>>> subIdToImplicitCustomColMap) {
        this.subIdToImplicitCustomColMap = subIdToImplicitCustomColMap;
    }

    public static Long getPubDBId(Long pubId) throws RepException {

          try {
                RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
                // Without a control database connection there is nowhere to look up the
                // publication.
                if (null == rrepConn) {
                    String[] replicateStrings = {"Reason: Controller database connectivity information is not defined."};
                    throw new RepException("ctrl_db_not_found_error", replicateStrings);
                }

                String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

                // The schema qualifier is placed directly before xdb_publications, so any
                // separator has to be part of the qualifier itself.
                String query =  " SELECT pub_db_id FROM @CONTROL_SCHEMAxdb_publications WHERE pub_id=?".replace("@CONTROL_SCHEMA", pubControlSchema);

                // Connection and statement are closed by try-with-resources on every path,
                // including the not-found throw.
                try (Connection conn = rrepConn.getConnection();
                     PreparedStatement st = conn.prepareStatement(query))
                {
                    st.setLong(1, pubId);
                    try (ResultSet rs = st.executeQuery()) {
                        if (rs.next()) {
                            return rs.getLong(1);
                        }else {
                            // An unknown pub_id throws instead of returning null; this
                            // RepException is not caught by the SQLException handler below.
                            throw new RepException("publisher.publication_not_found", new Object[]{pubId});
                        }
                    }
                }
            }catch (SQLException sqle) {
                throw new RepException("general.database_id_not_found", new Object[]{sqle.getMessage()});
        }

    }

}
