package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.subscriber.SubscriberDAO;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.Subscription;
import com.drararix.replication.common.RepException;
import com.drararix.replication.remote.SubServers;
import com.drararix.replication.utility.ModifiedPublishedTable;
import com.drararix.replication.utility.PublicationInformation;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the publisher DAO layer.
 */
public abstract class PublisherDAO implements IPublisher {
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;
    protected String pubDBCtrlSchemaQualifier = "";


    /**
	 *
	 * Loads pub_id & sub_id given sub name
	 * @param subName
	 * @return
	 * @throws RepException
	 */
	public static long[] getPubSubIds(String subName) throws RepException {
		try {
			Subscription subscription = SubscriberDAO.getSubscription(subName,false);
			if(subscription == null) {
				throw new RepException("subscription.no_subscription", new Object[]{subName});
			}
			// The returned array is always { pubId, subId, pubDbMode }, and callers index it by
			// position. A subscription that is not found throws instead of returning null.
			long[] subInfo = new long[3];
			subInfo[0] = subscription.getPubId();
			subInfo[1] = subscription.getSubId();
			subInfo[2] = subscription.getPubDbMode();
			return subInfo;
		} catch (SQLException sqle) {
			// SQLState 00201 is reported as a missing subscription rather than a load failure.
			// Every other SQL error keeps its message.
			if("00201".equals(sqle.getSQLState())) {
				throw new RepException("subscription.subscription_does_not_exist", null);
			} else {
				throw new RepException("subscription.load_error", new Object[]{sqle.getMessage()});
			}
		}
	}

	/**
	 * returns the count of subscriptions on a publication db
	 * @param connection
	 * @param pubDBId
	 * @return
	 * @throws RepException
	 */
	private static int getPubServerSubCount(Connection connection, Long pubDBId) throws RepException {
		String schemaQualifier = null;
		int subCount = 0;
		StringBuilder query = null;
		try {
			schemaQualifier = PublisherUtil.getPubDBSchemaQualifier(connection);
			query = new StringBuilder();
			// The count covers every publication whose pub_db_id is pubDBId. pubDBId is
			// concatenated into the SQL text rather than bound as a parameter.
			query.
				append(" SELECT COUNT("	).append("sub_id").append(") FROM ").append(schemaQualifier).
				append("xdb_publication_subscriptions").append(" ps, ").
				append(schemaQualifier).append("xdb_publications").append(" p ").
				append(" WHERE ps."	).append("pub_id"	).append(" = p." ).append("pub_id"	).
				append(" AND p."	).append("pub_db_id"	).append(" = "   ).append(pubDBId)
			;

			try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(query.toString())) {
				if(rs.next()) subCount = rs.getInt(1);
			}

		} catch (SQLException sqle) {
			
			// A missing table or view (SQLState 00201, or Oracle error 942) is treated as having
			// no subscriptions, so the method returns 0 instead of throwing.
			if((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) ||
                (sqle.getErrorCode() == 942)) { // Oracle Error Code for missing table or view
				return 0;
			} else {
				throw new RepException(sqle);
			}
		}

		return subCount;
	}

	/**
	 * returns no. of subscriptions a subscription db has.
	 * @param connection
	 * @param subDBId
	 * @return
	 * @throws RepException
	 */
	private static int getSubDBSubscriptionCount(Connection connection, Long subDBId) throws RepException {
		String schemaQualifier = null;
		int subCount = 0;
		StringBuilder query = null;
		try {
			schemaQualifier = PublisherUtil.getSubDBSchemaQualifier(connection);
			query = new StringBuilder();
			query.
				append(" SELECT COUNT("	).append("sub_id").append(") FROM ").append(schemaQualifier).
				append("xdb_subscriptions" ).
				append(" WHERE " ).append("sub_db_id").append(" = " ).append(subDBId)
			;

			try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(query.toString())) {
				if(rs.next()) subCount = rs.getInt(1);
			}

		} catch (SQLException sqle) {
			
			// As on the publication side, a missing subscription table makes the count 0 rather
			// than an error.
			if((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) ||
                (sqle.getErrorCode() == 942)) { // Oracle Error Code for missing table or view
				return 0;
			} else {
				throw new RepException(sqle);
			}
		}

		return subCount;
	}


	/**
	 * Returns an array of subscription hosts
	 * @return
	 * @throws RepException
	 */
	public static SubServers[] getSubscriptionHosts() throws RepException {
		ArrayList<SubServers> servers = new ArrayList<SubServers>();
		String pubControlSchema = null;
		try (Connection connection = ConnectionManager.getInstance().getControlDBConnection().getConnection()) {
			// Attention: use controlDB Schema
			pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
			String query = "SELECT * FROM " +  pubControlSchema + "xdb_sub_servers";

			// Outside Oracle the control schema is read only if it exists in the MgmtServer database
            if(ConnectionManager.getInstance().getCtrlDBType() == DATABASE_TYPE.ORACLE ||
                PublisherUtil.isPubControlSchemaExistInMgmtSvr(connection)) {
				try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
					while(rs.next()) {
						SubServers subserver = new SubServers();
						// Columns are read by position as id, host and port, so the column order
						// of xdb_sub_servers must match.
						subserver.id = rs.getLong(1);
						subserver.host = rs.getString(2);
						subserver.port = rs.getInt(3);
						servers.add(subserver);
					}
				}
			}
		} catch (SQLException sqle) {
			
			// 00201 - Invalid Table (Table does not exist)
            if( (sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) ||
                (sqle.getErrorCode() == 942)) { // Oracle Error Code for missing table or view
				// Hosts already collected are returned when the table turns out to be missing.
				// This is usually an empty array.
				return servers.toArray(new SubServers[servers.size()]);
			} else {
				throw new RepException(sqle);
			}
		}

		return servers.toArray(new SubServers[servers.size()]);
	}

	/**
	 * Updates subscriber hosts
	 * @param servers
	 * @throws RepException
	 */
	public static void updateSubscriptionHosts(SubServers[] servers) throws RepException {
		Connection conn = null;
		
		boolean oldAutoCommit=false;

		try {
			conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			oldAutoCommit = conn.getAutoCommit();
			// Auto-commit is turned off so that all hosts are updated in one transaction. If any
			// update fails, the whole batch is rolled back. An empty array commits nothing.
			conn.setAutoCommit(false);
			

			for(SubServers server: servers)
				PublisherDAO.updateSubServer(conn, server.id, server.host, server.port);

			conn.commit();
		} catch(SQLException sqle) {
			if(conn != null) {
				try{
					conn.rollback();
				}catch(SQLException ex){
					Logger.getLogger(PublisherDAO.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
			throw new RepException(sqle);
		} finally {
			if(conn != null) {
				try {
					// The original auto-commit mode is restored before the connection is closed,
					// even after a rollback. A failure while restoring it is only logged.
					conn.setAutoCommit(oldAutoCommit);
				} catch (SQLException ex) {
					Logger.getLogger(PublisherDAO.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
			RREPConnection.closeConnection(conn);
		}
	}

	/**
	 * Gets the table id, given schemaName and tableName combination; returns NULL if no entry is found
	 */
	private Integer loadPubTableIDByTableName(Connection dbConn,
	    String schemaName, String tableName)
	    throws SQLException, RepException {
	    // Local vars
	    Integer tableIDValue = null;
	    StringBuilder query
	        = new StringBuilder();

	    // Build the complete query
	    query.append("SELECT pt.table_id ");
	    query.append("FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_tables").append(" t");
	    query.append(", ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_tables").append(" pt");
	    // Schema and table names are matched exactly here, unlike loadShadowTableName, which
	    // matches them case insensitively. Only tables that belong to some publication are found,
	    // and the first row wins.
	    query.append(" WHERE t.").append("schema_name").append(" = ? AND t.").append("table_name").append(" = ? ");
	    query.append("AND t.").append("table_id").append(" = pt.").append("table_id").append(" ");

	    try (PreparedStatement pst = dbConn.prepareStatement(query.toString())) {
	      pst.setString(1, schemaName);
	      pst.setString(2, tableName);
	      try (ResultSet rs = pst.executeQuery()) {
	        if (rs.next()) {
	          tableIDValue = new Integer(rs.getInt(1));
	        }
	      }
	    } catch (Exception e) {
	      // Any failure, including a bad connection, is rethrown as a general.error RepException
	      // that carries only the message.
	      throw new RepException("general.error", new Object[]{e.getMessage()});
	    }

	    return tableIDValue;
	}

    public abstract boolean configureCreateTxSetJob(Long pubId) throws SQLException, RepException;
	/**
	 *
	 * retuns the publication name for a given subscription name
	 * @param dbConn
	 * @param subName subscription name
	 * @return
	 * @throws SQLException
	 * @throws RepException
	 */
	private static String loadSubPublicationName(Connection dbConn, String subName) throws SQLException, RepException {
		StringBuilder query = new StringBuilder();
		try{
		    String schemaQualifier = PublisherUtil.getPubDBSchemaQualifier(dbConn);
		    // Build the complete query
            query.append("SELECT p.pub_name");
            query.append(" FROM ").append(schemaQualifier).append("xdb_publication_subscriptions").append(" b");
            query.append(", ").append(schemaQualifier).append("xdb_publications");
            query.append(" p WHERE UPPER(b.sub_name) = ? AND b.pub_id = p.pub_id ");

            try(PreparedStatement st = dbConn.prepareStatement(query.toString()))
            {
                // The subscription name is matched case insensitively, since both sides are
                // uppercased. Only the first matching publication is returned, and null is
                // returned when none matches. A null subName ends up as a general.error
                // RepException through the generic catch.
                st.setString(1, subName.toUpperCase());
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        return rs.getString(1);
                    }
                }
            }
			}
		catch (SQLException sqle) {
		    throw new RepException("general.error", new Object[]{sqle.getMessage()});
		} catch (Exception e) {
		    throw new RepException("general.error", new Object[]{e.getMessage()});
		}
		    return null;
	}


    public abstract boolean removeCreateTxSetJob(Long pubId) throws SQLException, RepException;
	/*!
	 * Returns the shadow table name of the given schema qualified table name
	 */
	private String loadShadowTableName(Connection dbConn, String schemaQualTableName) throws SQLException {
		assert ((schemaQualTableName != null) && (schemaQualTableName.length() > 0)): "An invalid value is passed as a method argument to PublicationManager.loadShadowTableName()";
		// The name must contain exactly one dot. For example, "hr.emp" becomes schema "hr" and
		// table "emp". This is checked only when assertions are enabled.
		String[] temp = schemaQualTableName.split("\\.");
		assert temp.length == 2 : "A non-schema qualified table name is passed when method expects a schema qualified table name.";
		return loadShadowTableName(dbConn, temp[0], temp[1]);
	}

	/*!
	 * Returns the shadow table name of the given table, or null if none is found.
	 * Schema and table names are matched case insensitively.
	 */
	private String loadShadowTableName(Connection dbConn, String schemaName, String tableName) throws SQLException {
	    // Local vars
	    String tableNameValue = null;
	    StringBuilder query = new StringBuilder();

	    // Build the complete query
	    query.append("SELECT ").append("shadow_table_name").append(" FROM ");
	    query.append(pubDBCtrlSchemaQualifier).append("rrep_tables");
	    query.append(" WHERE UPPER(").append("schema_name").append(") = ? AND ").append("UPPER(").append("table_name").append(") = ? ");

	    try (PreparedStatement pst = dbConn.prepareStatement(query.toString())) {
	    	// Both arguments are uppercased to match the UPPER() columns. A null schemaName or
	    	// tableName throws before the query runs.
	    	pst.setString(1,schemaName. toUpperCase());
	        pst.setString(2, tableName.toUpperCase());
	        try (ResultSet rs = pst.executeQuery()) {
	          if (rs.next()) {
	        	  tableNameValue= rs.getString(1);
	          }
	        }
	      }
	    return tableNameValue;
	  }

	/*!
	 * Returns the schema qualified shadow table names of the tables in the given publication
	 */
	private ArrayList loadShadowTableNames(Connection dbConn, Integer pubId) throws SQLException {
		 // Local vars
	    ArrayList<String> shadowTableNames = new ArrayList<String>();

	    // Build the complete query
	    StringBuilder query = new StringBuilder();
	    query.append("SELECT ").append("shadow_table_name").append(" FROM ");
	    query.append(pubDBCtrlSchemaQualifier).append("rrep_tables").append(" t");
	    query.append(", ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_tables").append(" pt");
	    query.append(" WHERE t.").append("table_id").append(" = pt.").append("table_id").append(" AND ");
	    query.append("pt.").append("pub_id").append(" = ?");

		try (PreparedStatement pst = dbConn.prepareStatement(query.toString())) {
			pst.setInt(1,pubId);
			try (ResultSet rs = pst.executeQuery()) {
            	while(rs.next()) shadowTableNames.add(pubDBCtrlSchemaQualifier+rs.getString(1));
            }
        }
	    return shadowTableNames;
	}

	/**
	 * Checks whether the published table schema is changed or not
     * @param publicationInfo
     * @param publishedTableSchemaName
     * @param publishedTableName
     * @param shadowTableSchemaName
     * @param shadowTableName
     * @param connection
     * @param repGroup
     * @throws SQLException
     */
    private void isPublishedTableSchemaChanged(PublicationInformation publicationInfo,
            String publishedTableSchemaName, String publishedTableName,
            String shadowTableSchemaName, String shadowTableName,
            Connection connection, REPLICATION_GROUP repGroup) throws SQLException
    {
        ModifiedPublishedTable table = null;
        boolean changed = false;
        ResultSet rsShadowTableColumns = null, rsRealTableColumns = null, rsRealTablePKsColumns = null;
        Hashtable<String, Boolean> htShadowTableColumns = null;

        int actualTablesColumnsCount = 0;
        int shadowTablesColumnsCount = 0;
        int actualTablesPKsCount = 0;
        boolean columnFound = true;
        try
        {
            htShadowTableColumns = new Hashtable<String, Boolean>();
            if ((PublisherUtil.isIdentifierCaseSensitive(shadowTableName, 
                    publicationDBType)) && 
                (publicationDBType == DATABASE_TYPE.ENTERPRISEDB || 
                    publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL || 
                    publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE)) {
                // For the PostgreSQL-family types, an unquoted shadow name is lowercased before
                // the metadata lookup, while a quoted name keeps its case.
                if (!(shadowTableName.startsWith("\"")))
                    shadowTableName = shadowTableName.toLowerCase();                
            }

            // Oracle keeps unquoted identifiers in upper case, so the shadow name is uppercased
            // there after its quotes are removed. Other databases get the name with quotes removed
            // and its case unchanged.
            if(publicationDBType == DATABASE_TYPE.ORACLE)
                rsShadowTableColumns = connection.getMetaData().getColumns(null, shadowTableSchemaName, Utility.removeEnclosingQuotes(shadowTableName).toUpperCase(), "%");
            else
                rsShadowTableColumns = connection.getMetaData().getColumns(null, shadowTableSchemaName, Utility.removeEnclosingQuotes(shadowTableName), "%");
            // Each shadow column is keyed as name:type[:precision][:scale], with scale left off
            // when it is "0". For example, a NUMBER column "amt" of size 10 and scale 2 becomes
            // "amt:NUMBER:10:2". The key is built the same way for the real table, so both sides
            // must stay in step.
            while(rsShadowTableColumns.next())
            {
                // Create column ID
                String columnID = rsShadowTableColumns.getString(4) + ":" + rsShadowTableColumns.getString("TYPE_NAME");
                String shadowTableColPrecision = rsShadowTableColumns.getString("COLUMN_SIZE");
                String shadowTableColScale = rsShadowTableColumns.getString("DECIMAL_DIGITS");
                String shadowTableColType = rsShadowTableColumns.getString("TYPE_NAME");
                // On Oracle, a shadow NUMBER column reported with size "0" gets no precision or
                // scale. It is keyed as just "name:NUMBER" so that it matches a real NUMBER(38,0)
                // column, which the loop below also reduces to "name:NUMBER".
                if (!((publicationDBType == DATABASE_TYPE.ORACLE) && (shadowTableColType.equalsIgnoreCase("NUMBER"))
                        && (shadowTableColPrecision != null) && shadowTableColPrecision.equals("0")))
                {
                    if (shadowTableColPrecision != null)
                        columnID += ":"+shadowTableColPrecision ;
                    if (shadowTableColScale != null && !(shadowTableColScale.equalsIgnoreCase("0")))
                        columnID += ":"+shadowTableColScale;
                }

                htShadowTableColumns.put(columnID, (columnFound));
                ++shadowTablesColumnsCount;
            }

            rsRealTableColumns = connection.getMetaData().getColumns(null, Utility.removeEnclosingQuotes(publishedTableSchemaName),
                    Utility.removeEnclosingQuotes(publishedTableName), "%");
            while(rsRealTableColumns.next())
            {
                String colType = rsRealTableColumns.getString("TYPE_NAME");
                String columnID = rsRealTableColumns.getString(4) + ":" + colType;
                String colPrecision = rsRealTableColumns.getString("COLUMN_SIZE");
                String colScale = rsRealTableColumns.getString("DECIMAL_DIGITS");
                // This is the counterpart of the shadow-side rule above. A real Oracle NUMBER of
                // size 38 and scale 0 gets no suffix, so it can match the bare shadow key.
                if (!((publicationDBType == DATABASE_TYPE.ORACLE) && (colType.equalsIgnoreCase("NUMBER"))
                        && (colPrecision != null) && colPrecision.equals("38") && colScale.equals("0")))                            
                {
                    if (colPrecision != null) {
                        columnID += ":"+colPrecision;
                    }
                    if (colScale != null && !(colScale.equalsIgnoreCase("0"))) {
                        columnID += ":"+colScale;
                    }
                }

                // Large objects that are not LOBs are neither matched nor counted, so they also
                // stay out of the column count used in the size check below.
                if (Column.isLargeObject(colType) && (!Column.isLOB(colType)))
                {
                    // Large objects that are not LOBs are skipped.
                }
                else
                {
                    // A column of the real table that is missing from the shadow table means the table was changed.
                    if(htShadowTableColumns.containsKey(columnID))
                        ++actualTablesColumnsCount;
                    else
                    {
                        // A bigserial, serial or smallserial column of the real table has
                        // an int8, int4 or int2 column in the shadow table.

                        if ((colType.equalsIgnoreCase("bigserial")) || (colType.equalsIgnoreCase("serial"))
                                || (colType.equalsIgnoreCase("smallserial")))
                        {
                            // The key is remapped only when it is exactly name:type:precision,
                            // with no scale. For example, "id:serial:10" becomes "id:int4:10" and
                            // is then looked up in the shadow keys. Any other shape counts as a
                            // change.
                            String[] tokens = columnID.split(":");                            
                            if(tokens != null && tokens.length == 3)
                            {
                                String id = tokens[0] + ":";
                                if (colType.equalsIgnoreCase("bigserial")) {
                                    id += "int8";
                                } else if(colType.equalsIgnoreCase("serial")) {
                                   id += "int4";
                                } else {
                                    id += "int2";
                                }
                                id += ":"+tokens[2];
                                
                                // Now id consists of columnName:intN:precision
                                if(htShadowTableColumns.containsKey(id)) {
                                    ++actualTablesColumnsCount;
                                } else {
                                    // Table schema is changed. So add it to modified publication list.
                                    changed = true;
                                    break;
                                }
                            } else {
                                // Table schema is changed. So add it to modified publication list.
                                changed = true;
                                break;
                            }
                        }
                        else
                        {
                            // Table schema is changed. So add it to modified publication list.
                            changed = true;
                            // The first real column without a shadow match ends the scan. That
                            // column alone is enough to mark the table as changed.
                            break;
                        }
                    }
                }
            }

            // If table scheme is not changed from above check being then only continue the search.
            if(!changed)
            {
                rsRealTablePKsColumns = connection.getMetaData().getPrimaryKeys(null,
                        Utility.removeEnclosingQuotes(publishedTableSchemaName),
                        Utility.removeEnclosingQuotes(publishedTableName));
                while(rsRealTablePKsColumns.next())
                    ++actualTablesPKsCount;

                if(repGroup == REPLICATION_GROUP.SMR)
                {
                    /* shadow table columns = (2*published tables columns) + 5 management columns
                     */
                    if (shadowTablesColumnsCount != ((2*actualTablesColumnsCount) + 5))                   
                    // Table schema must be changed because, the number of columns are modified. So add it to modified publication list.
                        changed = true;
                }
                else if(repGroup == REPLICATION_GROUP.MMR)
                {
                    /* shadow table columns = (2*published tables columns) + 6 management columns
                     */
                    if (shadowTablesColumnsCount != ((2*actualTablesColumnsCount) + 6))
                    // Table schema must be changed because, the number of columns are modified. So add it to modified publication list.
                        changed = true;

                }
            }

            if(changed)
            {
                /* The published table schema is changed, so record the table with its schema
                 * as modified in the PublicationInformation object.
                 */

                publicationInfo.setPublishedTablesSchemaChanged(changed);
                table = publicationInfo.createModifiedPublishedTablesInstance();
                table.setTableID(publishedTableSchemaName, publishedTableName);
                publicationInfo.addModifiedPublishedTable(table);
            }
        }
        finally
        {
            // The finally block runs on both normal exit and SQLException, so the metadata result
            // sets are always released.
            htShadowTableColumns.clear();

            RREPConnection.closeResultSet(rsShadowTableColumns);

            RREPConnection.closeResultSet(rsRealTableColumns);

            RREPConnection.closeResultSet(rsRealTablePKsColumns);

        }
    }

}
