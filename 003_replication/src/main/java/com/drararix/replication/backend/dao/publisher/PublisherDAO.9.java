package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.schedule.PubSchedulerManager;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.RepException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shared publisher logic that issues control-table queries. Subclasses supply the
 * database-specific scheduler schema creation.
 */
public abstract class PublisherDAO implements IPublisher {

	private static final Logger logger;
	protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;
	/**
	 * Prepended directly to control table names in queries, so when it is set it must carry its
	 * own trailing separator.
	 */
	protected String pubDBCtrlSchemaQualifier = "";

	protected void initPublicationScheduler(RepConstants.DATABASE_TYPE publicationDBType) throws RepException, SQLException {
        // The scheduler schema is only created when a controller database is
        // available and it is of the same type as the publication database.
        if (ConnectionManager.getInstance().getControlDBConnection() == null
                || !ConnectionManager.getInstance().getCtrlDBType().toString().equals(publicationDBType.toString())) {
            return;
        }

        Connection conn = null;
        try {
            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

            boolean hasWhenTriggerConditionSupport = false;
            if (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                    || ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.POSTGRESQL
                    || ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
                // Conditional WHEN clauses on triggers are enabled only for PostgreSQL-family
                // controllers at server version 9.0 or later. For every other controller type the
                // flag stays false.
                hasWhenTriggerConditionSupport = RREPConnection.getDBServerMajorMinorVersion(conn) >= 9.0f;
            }

            initScheduler(conn, ConnectionManager.getInstance().getControlDBConnection().getUser(),
                    hasWhenTriggerConditionSupport);
        } finally {
            RREPConnection.closeConnection(conn);
        }
    }

    /**
     * Synchronized on this object so that the instance check and its creation below are not
     * interleaved by callers sharing this DAO.
     */
    private synchronized void startScheduler(RepConstants.DATABASE_TYPE publicationDBType, boolean initializeSchedulerSchema)
            throws SQLException, RepException {
        if (initializeSchedulerSchema) {
            initPublicationScheduler(publicationDBType);
        }

        // Create the scheduler manager instance if it does not exist yet
        if (PubSchedulerManager.getInstance() == null) {
            // The scheduler manager is built from the controller's URL and credentials. Without a
            // controller it is not created, and only a warning is logged.
            RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
            if (rrepConn == null) {
                logger.warning("Controller database is not available, scheduler cannot be started.");
            } else {
                PubSchedulerManager.createInstance(rrepConn.getUrl(true), rrepConn.getUser(), rrepConn.getPassword());
            }
        }
    }

    @Override
    public void shutdownScheduler(boolean shutdownAsyncCall, boolean waitForJobsToComplete) {
        // Does nothing when no scheduler was created. A shutdown failure is logged and not passed
        // on to the caller.
        PubSchedulerManager pubSchedulerManager = PubSchedulerManager.getInstance();
        if (pubSchedulerManager != null) {
            try {
                pubSchedulerManager.shutdown(shutdownAsyncCall, waitForJobsToComplete);
            } catch (RepException ex) {
                logger.log(Level.SEVERE, "Failed to shutdown Publisher Scheduler.", ex);
            }
        }
    }

    protected void initScheduler(Connection conn, String user, boolean hasWhenTriggerConditionSupport) {
        try {
            if (!isSchedulerSchemaExist(conn)) {
                createSchedulerSchema(conn, user);

                // create scheduler control tables
                createSchedulerControlTables(conn);

                PublisherUtil.createSchedulerSchemaFunctions(conn, false, hasWhenTriggerConditionSupport);
            } else {
                // An existing schema that fails the locks-table probe gets its tables and
                // functions rebuilt, but the schema itself is not created again.
                if (!validateSchedulerSchema(conn)) {
                    createSchedulerControlTables(conn);

                    PublisherUtil.createSchedulerSchemaFunctions(conn, false, hasWhenTriggerConditionSupport);
                }
            }
        } catch (SQLException sqle) {
        	//42P06 : Schema exists.
        	if(!sqle.getSQLState().equals("42P06")) {
        		logger.log(Level.SEVERE, sqle.getMessage(), sqle);
        	}
        } catch (RepException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    protected boolean isSchedulerSchemaExist(Connection conn) throws RepException {
        Connection ctrlConn = conn;
        try {
            if (ctrlConn == null) {
                IRREPConnection ctrlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
                if (ctrlDBConnHandler == null) {
                    return false;
                }
                ctrlConn = ctrlDBConnHandler.getConnection();
            }

            String query = "SELECT schema_name FROM information_schema.schemata WHERE schema_name='_edb_scheduler'";
            try (Statement stmt = ctrlConn.createStatement();
                 ResultSet rs = stmt.executeQuery(query)) {
                return rs.next();
            }
        } catch (SQLException sqle) {
            throw new RepException(sqle);
        } finally {
            // The connection is closed only when this method opened it. A caller-supplied
            // connection stays open for the caller to use and close.
            if (conn == null) {
                RREPConnection.closeConnection(ctrlConn);
            }
        }
    }

    protected abstract void createSchedulerSchema(Connection conn, String user) throws SQLException, RepException;

    /**
     * Create different tables which are required for scheduler functionality.
     */
    protected void createSchedulerControlTables(Connection conn) {
        String schdTablesScriptFile = "/scripts/pub_scheduler.sql";
        String schdDDLScript = "";
        try {
            // If the script cannot be read, the error is logged and the DDL text stays an empty
            // string.
            schdDDLScript = Utility.readFileContents(getClass().getResourceAsStream(schdTablesScriptFile));
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        }
        try {
            // Statements are separated by a plain split on ';', so no statement in the script may
            // contain a semicolon inside a literal or a function body. The first failing statement
            // stops the rest, and the failure is only logged.
            String[] arrQuery = schdDDLScript.split(";");

            for (int i = 0; i < arrQuery.length; i++) {
                executeSchQuery(arrQuery[i], conn);
            }
        } catch (SQLException ex) {
            logger.severe(ex.getMessage());
        } catch (RepException re) {
            logger.severe(re.getMessage());
        }
    }

    protected void initSubScheduler(Connection conn, String user, boolean hasWhenTriggerConditionSupport) {
        // Tables are created before the functions that are defined over them. A table-creation
        // failure is logged inside that step and does not stop function creation.
        createSubSchedulerTables(conn);
        try {
            PublisherUtil.createSubSchedulerSchemaFunctions(conn, false, hasWhenTriggerConditionSupport);
        } catch (SQLException sqle) {
        	//42P06 : Schema exists.
        	if(!sqle.getSQLState().equals("42P06")) {
        		logger.log(Level.SEVERE, sqle.getMessage(), sqle);
        	}
        } catch (RepException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private void executeSchQuery(String query, Connection conn) throws SQLException, RepException {
        Connection ctrlConn = conn;
        try {
            if (ctrlConn == null) {
                ctrlConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            }
            try (Statement stmt = ctrlConn.createStatement()) {
                stmt.execute(query);
            }
        } finally {
            // The same ownership rule applies here: only a connection opened inside this method is
            // closed.
            if (conn == null) {
                EDBConnection.closeConnection(ctrlConn);
            }
        }
    }

    public boolean validateSchedulerSchema(Connection conn) throws RepException {
        try {
            String schedulerSchema = PublisherUtil.getSchedulerSchemaQualifier(conn);
            // WHERE 1=2 never returns rows. The query only checks that the locks table can be
            // resolved, so success alone means the table exists.
            String query = "SELECT 1 FROM " + (schedulerSchema + "sch_pub_") + "locks WHERE 1=2";
            try (Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery(query)) {
                return true;
            }
        } catch (SQLException sqle) {
            // Both the PostgreSQL "undefined table" state and the Oracle error code are treated as
            // a missing table. Any other error is rethrown.
            if (sqle.getSQLState().equalsIgnoreCase("42P01") || sqle.getErrorCode() == 942) { // table does not exist
                return false;
            }
            throw new RepException(sqle);
        }
    }

    public final String getPubDBCtrlSchemaQualifier() {
		return pubDBCtrlSchemaQualifier;
	}

	public final String getPubDBCtrlSchemaName() {
		// An Oracle publication database has no separate control schema name, so callers must
		// handle null.
		if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
			return null;
		}
		return "_edb_replicator_pub";
	}

    @Override
    public List getPubSchemaList(Long pubId) throws RepException {
        ArrayList pubSchemaList = new ArrayList<>();
        // Ids are concatenated straight into the SQL text. They are Long values, so only digits
        // are inserted.
        StringBuilder query;
        try {
            Publication publication = getPublication(pubId);

            try (Connection pubDBConn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId(), publicationDBType).getConnection();
                 Statement stmt = pubDBConn.createStatement()) {

                query = new StringBuilder();
                query.append("SELECT DISTINCT schema_name").append(" FROM ").append(pubDBCtrlSchemaQualifier)
                        .append("rrep_publication_tables").append(" pt, ")
                        .append(pubDBCtrlSchemaQualifier).append("rrep_tables")
                        .append(" t ").append(" WHERE pt.pub_id = ").append(publication.getId())
                        .append(" AND pt.table_id = t.table_id ");

                try (ResultSet rs = stmt.executeQuery(query.toString())) {
                    // An empty result is reported as an unknown publication rather than as an
                    // empty list. A missing control table still yields an empty list.
                    if (!rs.next()) {
                        throw new RepException("publisher.publication_not_found", new Object[]{String.valueOf(pubId)});
                    }
                    pubSchemaList.add(rs.getString(1));
                    while (rs.next()) {
                        pubSchemaList.add(rs.getString(1));
                    }
                }
                return pubSchemaList;
            }
        } catch (SQLException sqle) {
            int errorCode = sqle.getErrorCode();
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || (errorCode == 942)) {
                // TABLE OR VIEW DOESN'T EXIST
                return pubSchemaList;
            } else if (errorCode == 17002) {
                throw new RepException("publisher.dbms_connection_failure", null);
            }
            throw new RepException(sqle);
        }
    }

    @Override
    public int getPubTableCount(Long pubId) throws RepException {
        StringBuilder query;
        Publication publication = null;
        try {
            publication = getPublication(pubId);

            // The lock label must match the unlock in the finally block. The unlock runs only when
            // the publication was obtained, because a failed lookup never locked anything.
            publication.lockPublication("getPubTableCount");

            try (Connection conn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId(), publicationDBType).getConnection();
                 Statement stmt = conn.createStatement()) {

                query = new StringBuilder();
                query.append("SELECT COUNT(table_id)").append(" FROM ").append(pubDBCtrlSchemaQualifier)
                        .append("rrep_publication_tables")
                        .append(" WHERE pub_id = ").append(publication.getId());

                try (ResultSet rs = stmt.executeQuery(query.toString())) {
                    if (rs.next()) {
                        return rs.getInt(1);
                    } else {
                        return 0;
                    }
                }
            }
        } catch (SQLException sqle) {
            // A missing control table counts as zero tables instead of an error.
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || (sqle.getErrorCode() == 942)) {
                // TABLE OR VIEW DOESN'T EXIST
                return 0;
            }
            throw new RepException(sqle);
        } finally {
            if (publication != null)
                publication.unlockPublication("getPubTableCount");
        }
    }

    /**
     * Get subscription count for given publication
     * 
     * @param pubId publication id
     * @return the number of subscription for given publication
     * @throws RepException if any error occurs
     */
    @Override
    public int getPubSubCount(Long pubId) throws RepException {
        StringBuilder query;
        try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                Statement stmt = conn.createStatement()) {

            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            query = new StringBuilder();

            query.append(" SELECT COUNT(sub_id)")
                    .append(" FROM ").append(pubControlSchema).append("xdb_publication_subscriptions")
                    .append(" WHERE pub_id=").append(pubId);
            try (ResultSet rs = stmt.executeQuery(query.toString())) {
                if (rs.next()) {
                    return rs.getInt(1);
                } else {
                    return 0;
                }
            }
        } catch (SQLException sqle) {
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || sqle.getErrorCode() == 942) {
                // TABLE OR VIEW DOESN'T EXIST
                return 0;
            }
            throw new RepException(sqle);
        }
    }

	@Override
	public List<Long> getPubSubIdList(Long pubId) throws RepException {
		ArrayList<Long> subIdList = new ArrayList<Long>();
		String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
		try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
				Statement stmt = conn.createStatement()) {

			StringBuilder query;

			query = new StringBuilder();

			query.append(" SELECT sub_id").append(" FROM ").append(pubControlSchema)
					.append("xdb_publication_subscriptions").append(" WHERE pub_id=")
					.append(pubId);
			try (ResultSet rs = stmt.executeQuery(query.toString())) {
				while (rs.next()) {
					subIdList.add(rs.getLong(1));
				}
				return subIdList;
			}
		} catch (SQLException sqle) {
			// On a missing table this returns the shared immutable empty list, while the normal
			// path returns a modifiable ArrayList. Callers must not add to the result.
			if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201"))
					|| sqle.getErrorCode() == 942) {
				// TABLE OR VIEW DOESN'T EXIST
				return Collections.EMPTY_LIST;
			}
			throw new RepException(sqle);
		}
	}

    /**
     * Get subscription name list for given publication
     * 
     * @param pubId publication id
     * @return a list of subscription for given publication
     * @throws RepException if any error occurs
     */
    @Override
    public List<String> getPubSubNameList(Long pubId) throws RepException {
        StringBuilder query;
        ArrayList<String> subNameList = new ArrayList<String>();
        try (Connection con = ConnectionManager.getInstance().getControlDBConnection().getConnection()) {

            String pubControlSchema = ConnectionManager.getInstance()
                    .getCtrlDBType().getPubDBCtrlSchemaQualifier();
            String subControlSchema = ConnectionManager.getInstance().
                    getCtrlDBType().getSubDBCtrlSchemaQualifier();

            query = new StringBuilder();
            // Joins the publication-side and subscription-side control tables on sub_id, so a
            // subscription with no row in xdb_subscriptions is left out.
            query.append("SELECT s.sub_name")
                .append(" FROM ").append(pubControlSchema).append("xdb_publication_subscriptions").append(" AS ps, ")
                .append(subControlSchema).append("xdb_subscriptions").append(" AS s ")
                .append(" WHERE ps.sub_id = s.sub_id AND ps.pub_id = ").append(pubId);

            try (Statement stmt = con.createStatement();
                 ResultSet rs = stmt.executeQuery(query.toString())) {
                while (rs.next()) {
                    String subName = rs.getString(1);
                    subNameList.add(subName);
                }
                return subNameList;
            }
        } catch (SQLException sqle) {
            // Like the id list, a missing table yields the immutable empty list.
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || (sqle.getErrorCode() == 942)) {  //TABLE OR VIEW DOESN'T EXIST
                return Collections.EMPTY_LIST;
            }
            throw new RepException(sqle);
        }
    }

    @Override
    public List<Long> getAllNonMDNDbIdsList(Long pubId) throws RepException {
        StringBuilder query;
        ArrayList<Long> nonMdnDbIdsList = new ArrayList<Long>();
        try (Connection con = ConnectionManager.getInstance().getControlDBConnection().getConnection()){
            String pubControlSchema = ConnectionManager.getInstance()
                    .getCtrlDBType().getPubDBCtrlSchemaQualifier();
            query = new StringBuilder();
            // Lists the group's member databases other than the MDN itself.
            query.append("SELECT pub_db_id").append(" FROM ").append(pubControlSchema)
                    .append("xdb_mmr_pub_group")
                    .append(" WHERE pub_id = ").append(pubId)
                    .append(" AND pub_db_id != mdn_db_id");
            try (Statement stmt = con.createStatement();
                 ResultSet rs = stmt.executeQuery(query.toString())) {
                while (rs.next()) {
                    nonMdnDbIdsList.add(rs.getLong(1));
                }
                return nonMdnDbIdsList;
            }
        } catch (SQLException sqle) {
            // A missing table yields the immutable empty list.
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201"))
                    || (sqle.getErrorCode() == 942)) {  // TABLE OR VIEW DOESN'T EXIST
                return Collections.EMPTY_LIST;
            }
            throw new RepException(sqle);
        }
	}

    @Override
    public String[][] getPublicationList(Long pubDbId, boolean skipMMRPublication)
            throws RepException {
        StringBuilder pubQuery;
        String pubControlSchema;
        ArrayList<String> publicationsList = new ArrayList<String>();

        String[][] list;
        try {
            IRREPConnection connHandler = ConnectionManager.getInstance().getControlDBConnection();
            if (connHandler == null) {
                // Returns null when there is no controller connection or the tables are missing,
                // but an empty array when the query simply finds no publications.
                return null;
            }
            try (Connection conn = connHandler.getConnection()) {

                pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
                pubQuery = new StringBuilder();
                // With MMR publications included, the whole UNION is wrapped as a derived table
                // "p" so the final ORDER BY on pub_name sorts rows from both branches together.
                if (!skipMMRPublication) {
                    pubQuery.append("SELECT * from (");
                }
                pubQuery.append("SELECT pd.").append("db_type").append(", pd.").append("pub_db_id")
                        .append(", p.").append("pub_name").append(", p.").append("pub_id");
                // The select list must keep the same six columns in the same order in both
                // branches of the UNION and in the row reader below.
                if (UpgradeController.upgrading5to6) {
                    pubQuery.append(", 'T'"); // changeset log mode defaults to 'T' while upgrading
                } else {
                    pubQuery.append(", pd.").append("changeset_log_mode");
                }
                pubQuery.append(", pd.").append("rep_group");

                // The first branch lists only publications whose database has no replication group
                // or a group other than MMR. MMR publications come from the UNION branch below.
                pubQuery.append(" FROM ").append(pubControlSchema).append(UpgradeController.convertXDBtoEREP("xdb_publications")).append(" p,").append(pubControlSchema)
                        .append(UpgradeController.convertXDBtoEREP("xdb_pub_database"))
                        .append(" pd").append(" WHERE p.").append("pub_db_id").append("=")
                        .append("pd.").append("pub_db_id")
                        .append(" AND (pd.").append("rep_group").append(" IS NULL OR pd.")
                        .append("rep_group").append("<>'").append(RepConstants.REPLICATION_GROUP.MMR.getChar())
                        .append("')");
                if (pubDbId != null) {
                    pubQuery.append(" AND pd.").append("pub_db_id").append("=").append(pubDbId);
                }
                if (!skipMMRPublication) {
                    pubQuery.append(" UNION SELECT pd.").append("db_type").append(", pd.")
                            .append("pub_db_id").append(", p.").append("pub_name").append(", p.")
                            .append("pub_id").append(", pd.").append("changeset_log_mode")
                            .append(", pd.").append("rep_group");
                    pubQuery.append(" FROM ").append(pubControlSchema).append("xdb_publications").append(" p,").append(pubControlSchema)
                            .append("xdb_pub_database").append(" pd,").append(pubControlSchema)
                            .append("xdb_mmr_pub_group").append(" mpg")
                            .append(" WHERE pd.").append("pub_db_id").append("=mpg.")
                            .append("pub_db_id").append(" AND p.").append("pub_db_id")
                            .append("=mpg.").append("mdn_db_id");

                    // Without a database filter, only the MDN member of each MMR group is matched,
                    // so each MMR publication appears once rather than once per member database.
                    if (pubDbId != null) {
                        pubQuery.append(" AND pd.").append("pub_db_id").append("=").append(pubDbId);
                    } else {
                        pubQuery.append(" AND pd.").append("is_mdn").append("='1'");
                    }
                }
                if (!skipMMRPublication) {
                    pubQuery.append(") p");
                }

                pubQuery.append(" ORDER BY p.").append("pub_name");

                try (Statement stmt = conn.createStatement();
                        ResultSet rs = stmt.executeQuery(pubQuery.toString())) {
                        while (rs.next()) {
                            publicationsList.add(String.valueOf(rs.getInt(1)));
                            publicationsList.add(String.valueOf(rs.getLong(2)));
                            publicationsList.add(rs.getString(3));
                            publicationsList.add(String.valueOf(rs.getLong(4)));
                            publicationsList.add(rs.getString(5));
                            publicationsList.add(rs.getString(6));
                        }
                    // Each row was flattened into six consecutive entries, so the row count is the
                    // list size over six. For example, 3 rows give 18 entries and row 1 is rebuilt
                    // from indices 6 through 11.
                    int totalRows = publicationsList.size() / 6;
                        list = new String[totalRows][6];
                        for (int i = 0; i < list.length; i++) {
                            list[i][0] = publicationsList.get((6 * i));
                            list[i][1] = publicationsList.get((6 * i) + 1);
                            list[i][2] = publicationsList.get((6 * i) + 2);
                            list[i][3] = publicationsList.get((6 * i) + 3);
                            list[i][4] = publicationsList.get((6 * i) + 4);
                            list[i][5] = publicationsList.get((6 * i) + 5);
                        }
                    }
            }
        } catch (SQLException sqle) {
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || (sqle.getErrorCode() == 942)) { //TABLE OR VIEW DOESN'T EXIST
                return null;
            }
            throw new RepException(sqle);
        }

        return list;
    }

    /**
     * get count of publications for given pub db id
     * 
     * @param pubDBId publication database ID of which count is to be calculated
     * @return 0 if no publications are associated in given pub db id, otherwise
     * return greater value
     * @throws RepException any error occurs
     */
    @Override
    public int getPublicationCount(long pubDBId) throws RepException {
        StringBuilder query = new StringBuilder();
        String pubControlSchema;
        try {
            pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            query.append("SELECT COUNT(pub_id)")
                    .append(" FROM ").append(pubControlSchema).append("xdb_publications")
                    .append(" WHERE pub_db_id=").append(pubDBId);
            try (Connection con = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                 Statement st = con.createStatement();
                 ResultSet rs = st.executeQuery(query.toString())) {
                if (rs.next()) {
                    return rs.getInt(1);
                }
            }
        } catch (SQLException sqle) {
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || (sqle.getErrorCode() == 942)) {
                //TABLE OR VIEW DOESN'T EXIST
                return 0;
            }
            // Both SQL and repository errors are rewrapped as a publish error that carries only
            // the original message.
            throw new RepException("publisher.publish_error", new Object[] {sqle.getMessage()});
        } catch (RepException e) {
            throw new RepException("publisher.publish_error", new Object[] {e.getMessage()});
        }
        // Reached only when COUNT returns no row. Zero means there are no publications for this
        // database.
        return 0;
    }

    @Override
    public int getMMRDBCount(long mdnPubDBId) throws SQLException, RepException {
        StringBuilder query = new StringBuilder();
        String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
        // Counts each member database of the MDN's group once, even if it appears in several group
        // rows. SQL errors here are not mapped and propagate to the caller.
        query.append("SELECT COUNT(*) FROM (")
                .append("SELECT DISTINCT ").append("pub_db_id")
                .append(" FROM ").append(pubControlSchema).append("xdb_mmr_pub_group")
                .append(" WHERE ").append("mdn_db_id").append(" = ").append(mdnPubDBId)
                .append(") db_count");

        try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
             Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(query.toString())) {
            if (rs.next()) {
                return rs.getInt(1);
            }
        }
        return 0;
    }
    
    
    public static int getMMRClusterSize(long pubId) throws RepException {
        List<PubDBNode> mmrPubGroupListAll = getMMRPublicationGroup(pubId,false, false);
        // The cluster size is the number of entries returned for the group, with both flags passed
        // as false.
        return mmrPubGroupListAll.size();

    }
    
}
