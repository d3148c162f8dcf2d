package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This abstract class offers a generic implementation of {@link IPublisher} methods. To support a specific database server type,
 * derived classes only need to implement the methods that are specific to that particular server type.
 * 
  */
public abstract class PublisherDAO implements IPublisher
{
	private static final Logger logger = Logger.getLogger(PublisherDAO.class.getName());
	protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;
	protected  String pubDBCtrlSchemaQualifier = "";

	/**
	 * Create shadow table for the given table at the publisher database.
	 * 
	 * @param schemaQualifier
	 *            schema qualifier for the schema in which the table exists, to be used in the SQL statements
	 * @param table
	 *            table object
	 * @param connection
	 *            connection to the publisher database.
	 * @param repGroup
	 *            replication system type for this publication
	 * @param txSequenceName
	 *            sequence name for the common transaction identifier
	 * @param listCreatedShadowTables
	 *            list of shadow tables, to which the method will add the shadow table it creates.
	 * @exception RepException if an internal exception occurs
	 */
	protected void createShadowTable(String schemaQualifier, ITable table, Connection connection, RepConstants.REPLICATION_GROUP repGroup,
			    String txSequenceName, List<String> listCreatedShadowTables) throws RepException {
		StringBuffer shadowTableQuery = new StringBuffer();
		String allOldColSequence = "";
		String shadowTableName = table.getShadowTableName();
		boolean isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);

		// 1) Add columns for "INSERT" operation
		String allColSequence = table.getNonLOBColumnSQL(null, true);
		// Only non-LOB columns are copied into the shadow table, so a table whose columns are all
		// LOBs leaves nothing to capture and is rejected before any DDL runs.
		if (allColSequence.length() == 0) {
			// the table must have at least one non-LOB column
			throw new RepException("publisher.lob_only.columns", new Object[] { table.getFullName() });
		}

		// 2) Add columns for "DELETE" operation
		if (!isMMR && publicationDBType != RepConstants.DATABASE_TYPE.POSTGRESQL 
				&& publicationDBType != RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE
				&& publicationDBType != RepConstants.DATABASE_TYPE.ENTERPRISEDB
				&& publicationDBType != RepConstants.DATABASE_TYPE.ORACLE
				&& publicationDBType != RepConstants.DATABASE_TYPE.SQLSERVER) {

			String oldPrimColSequence = table.getPKColumnSQL(RepConstants.PRIMARY_KEY_PREFIX, true);
			if (oldPrimColSequence == null) {
				validateTableIdentityKey(table, false);
			}
			allColSequence = allColSequence + ", " + oldPrimColSequence;
		} else {
			allOldColSequence = table.getNonLOBColumnSQL(RepConstants.PRIMARY_KEY_PREFIX, true);
			allColSequence = allColSequence + "," + allOldColSequence;
		}

		// Make the shadow table's columns nullable
		allColSequence = allColSequence.replaceAll("NOT NULL", "NULL");

		// On SQL Server the shadow table is created without a schema prefix. The emptied qualifier
		// is also what gets passed to setShadowTablePrivilages.
		if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
			schemaQualifier = "";
		}

		// Every column fragment ends with a comma, so the PRIMARY KEY clause appended last closes
		// the list. Reordering these appends means the separators must be moved with them.
		shadowTableQuery.append(" CREATE TABLE ").append(schemaQualifier).append(shadowTableName).append(" ( \n")
				.append("rrep_sync_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
				.append(" NOT NULL, ").append("rrep_common_id").append(" ")
				.append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" , ")
				.append("rrep_is_lob_changed").append(" ")
				.append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" , ")
				.append("rrep_operation_type").append(" CHAR(1), ");
		// MMR always uses this PostgreSQL timestamp syntax, whatever publicationDBType is.
		if (isMMR) {
			shadowTableQuery.append("rrep_tx_timestamp")
					.append(" TIMESTAMP WITHOUT TIME ZONE DEFAULT CURRENT_TIMESTAMP,");
		} else {
			shadowTableQuery.append("rrep_tx_timestamp").append(" ")
					.append(getDBCompatibleType(Column.DataType.TIMESTAMP));
			if  (publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL 
    				|| publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
    				|| publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
				shadowTableQuery.append(" WITHOUT TIME ZONE DEFAULT CURRENT_TIMESTAMP,");
			} else if  (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
				shadowTableQuery.append(" DEFAULT  SYSTIMESTAMP,");
			} else if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
				shadowTableQuery.append(" default  current_timestamp,");
			} else {
				// This throws an unchecked exception rather than RepException, so callers that
				// catch only RepException will not roll back on it.
				throw new UnsupportedOperationException("rrep_tx_timestamp not supported.");
			}
		}

		shadowTableQuery.append(allColSequence).append(", ");
		if (isMMR) {
			shadowTableQuery.append("rrep_tx_conflict_status").append(" char ,");
		}

		shadowTableQuery.append(" PRIMARY KEY (").append("rrep_sync_id").append(") ) ");

		try{
		// This is a hook for subclasses to rewrite the DDL, and the base version returns it
		// unchanged. Any SQLException it throws is reported as a table creation error.
		shadowTableQuery = applyDBMSChangesOnShadowTable(connection, shadowTableQuery);
		} 
		catch ( SQLException ex) {
			logger.severe(ex.getMessage());
			throw new RepException("publisher.create_table_error", new String[] { shadowTableName, ex.getMessage() });
		}

		boolean retryFlag = true;
		String tempShadowTableQuery = shadowTableQuery.toString();
		Savepoint shadowTablesSavePoint = null;
		// The loop ends only on success or on an error that is not "table already exists". Each
		// name collision moves to the next shadow table name option and tries again.
		while (retryFlag) {
			try {
				boolean autoCommit = connection.getAutoCommit();
				// Savepoint so that a failed CREATE can be rolled back before retrying
				if (!autoCommit && publicationDBType.isPGFamily()) {
					shadowTablesSavePoint = connection.setSavepoint();
				}
				PublisherUtil.executeQuery(tempShadowTableQuery, connection, false);

				// The name is recorded before privileges are granted. If granting fails with an
				// error that ends the loop, the caller still finds the table in the list and drops
				// it.
				listCreatedShadowTables.add(shadowTableName);

				setShadowTablePrivilages(schemaQualifier, shadowTableName, table, connection, repGroup, txSequenceName);
				retryFlag = false;
			} catch (SQLException ex) {
				// These error codes and SQL states are the ones treated as "table already exists"
				// here. Any other failure ends creation with a RepException.
				if (ex.getErrorCode() == 955 || ex.getErrorCode() == 2714 ||
						(ex.getSQLState() != null && (ex.getSQLState().equalsIgnoreCase("42P07") || ex.getSQLState().equalsIgnoreCase("42S01"))) ) {
					// the error code indecate the table is already exist

					String prevShadowTableName = shadowTableName;
					shadowTableName = table.getNextShadowTableNameOption();

					// Only the first occurrence is replaced, which is the name right after CREATE
					// TABLE. Column names containing the same text stay as they are.
					tempShadowTableQuery = Utility.replaceFirst(tempShadowTableQuery, prevShadowTableName, shadowTableName);
				} else { // otherwise exception/ throw exception that we have face.
					logger.log(Level.SEVERE, ex.getMessage(), ex);
					throw new RepException("publisher.create_table_error", new String[] { shadowTableName, ex.getMessage() });
				}
				// for retry adding SAVEPOINT
				if (shadowTablesSavePoint != null) {
					try {
						connection.rollback(shadowTablesSavePoint);
					} catch (SQLException sqle) {
						logger.log(Level.SEVERE, sqle.getMessage(), sqle);
					}
				}	
			}
		}
	}

	/**
	 * Returns the column type compatible with the publisher database server.
	 * 
	 * @param columnType
	 *            generic column data type
	 * @return String name of the column type.
	 */
	protected String getDBCompatibleType(Column.DataType columnType) {
		// By default this returns the enum constant's name, for example NUMERIC. Subclasses
		// override it where the server spells the type differently.
		return columnType.toString();
	}

	/**
	 * Applies the custom changes as required by DBMS related to the shadow table.
	 * 
	 * @param connection
	 *            connection to the publisher database.
	 * @param shadowTableQuery
	 *            buffer that has shadow table create query.
	 * @return shadowTableQuery
	 * @throws SQLException 
	 */
	protected StringBuffer applyDBMSChangesOnShadowTable(Connection connection, StringBuffer shadowTableQuery) throws SQLException {
		return shadowTableQuery;
	}
	
	/**
	 * Applies the custom changes as required by DBMS related to the txsetlog table.
	 * 
	 * @param txSetLogTableQuery
	 *            buffer that has txseqlog table create query
	 * @return txSetLogTableQuery after the changes
	 */
	protected StringBuffer applyDBMSChangesOnTxSetLogTable(StringBuffer txSetLogTableQuery) {
		return txSetLogTableQuery;
	}

	/**
	 * Formats the primary key column sequence as required by DBMS while constructing the shadow table triggers.
	 * 
	 * @param colNameSeq
	 *            comma separated list of primary key column sequence.
	 * @return column name sequence.
	 */
	protected String formatPrimaryKeyColSeqForUpdateTrigger(String colNameSeq) {
		// Joins key columns with a quoted comma concatenation for trigger SQL. For example, "a,b"
		// becomes "a||''','''||b". Tokens are not trimmed, and an empty input returns "".
		StringBuilder colSeq = new StringBuilder();

		String[] tokens = colNameSeq.split(",");
		if (tokens != null) {
			for (int i = 0; i < tokens.length; i++) {
				if (i == 0) {
					colSeq.append(tokens[i]);
				} else {
					colSeq.append("||''','''||");
					colSeq.append(tokens[i]);
				}
			}
		}

		return colSeq.toString();
	}

	/**
	 * Creates the table level shadow tables and shadow table triggers on each table that is a part of the given publication.
	 * 
	 * @param pubId
	 *            is the unique identifier of the publication.
	 * @param pubDBId
	 *            is the unique identifier of the publication database.
	 * @exception RepException if an internal exception occurs
	 */
	@Override
	public void createShadowTableTriggers(long pubId, long pubDBId) throws RepException {
		// Everything is created as MMR. If one table fails, every shadow table created so far is
		// dropped, along with the triggers of tables that finished, and then the error is
		// rethrown. The shadow table of the failing table is in the list, but its trigger is not.
		Connection pubDBConn = null;
		List<ITable> listTablesWithCreatedTriggers = new ArrayList<ITable>();
		List<String> listCreatedShadowTables = new ArrayList<String>();

		try {
			Publication pub = getPublication(pubId);
			pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getNonPooledConnection();

			@SuppressWarnings("unchecked")
			ArrayList<ITable> tableList = pub.getTablesList();
			for (ITable table : tableList) {
				try {
					createShadowTable(pubDBCtrlSchemaQualifier, table, pubDBConn,
							RepConstants.REPLICATION_GROUP.MMR, pubDBCtrlSchemaQualifier + "rrep_tx_seq",
							listCreatedShadowTables);
					createShadowTableTriggers(table, pubDBConn, RepConstants.REPLICATION_GROUP.MMR, true,
							 pubDBCtrlSchemaQualifier + "rrep_tx_seq");
					listTablesWithCreatedTriggers.add(table);
				} catch (RepException re) {
					logger.severe(Messages.getMessage("general.error", new Object[] { re.getMessage() }));

					if (listCreatedShadowTables.size() > 0) {
						PublisherUtil.dropSchemaObjects(pubDBConn, listCreatedShadowTables,
								RepConstants.SCHEMA_OBJECT_TYPE.TABLE, pubDBCtrlSchemaQualifier, publicationDBType);
					}

					if (listTablesWithCreatedTriggers.size() > 0) {
						PublisherUtil
								.dropTableTriggers(pubDBConn, listTablesWithCreatedTriggers, true, false, publicationDBType);
					}

					throw re;
				}
			}
		} catch (SQLException ex) {
			throw new RepException(ex);
		} finally {
			// The non-pooled connection is closed on every path, including after a rollback.
			RREPConnection.closeConnection(pubDBConn);
		}
	}

	/**
	 * Drops and recreates the shadow table triggers on each table that is a part of the given publication. The recreated
	 * triggers are enabled unless the existing triggers were disabled.
	 * 
	 * @param pubId
	 *            is the unique identifier of the publication.
	 * @param pubDBId
	 *            is the unique identifier of the publication database.
	 * @exception RepException if an internal exception occurs
	 */
	@Override
	public void upgradeShadowTableTriggers(long pubId, long pubDBId) throws RepException {
		Connection pubDBConn = null;

		try {
			Publication pub = getPublication(pubId);
			pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getNonPooledConnection();

			@SuppressWarnings("unchecked")
			ArrayList<ITable> tableList = pub.getTablesList();
			boolean isTriggerDisabled = false;

			// the first table's insert trigger tells whether the triggers are disabled
			for(ITable table : tableList) {
				isTriggerDisabled = isTriggerDisabled(pubDBConn, table.getInsertTriggerName(), table.getSchemaName());
				break;
			}
			
			// All triggers are dropped before any are recreated. A failure later leaves the tables
			// already processed with new triggers and the rest with none.
			PublisherUtil.dropTableTriggers(pubDBConn, tableList, true, false, publicationDBType);

			for (ITable table : tableList) {
				try {
					createShadowTableTriggers(table, pubDBConn, pub.getRepGroup(), true, pubDBCtrlSchemaQualifier
							+ "rrep_tx_seq");
					if (!isTriggerDisabled && !enableTableTriggers(Utility.removeEnclosingQuotes(table.getSchemaName()), table.getName(true),
							table.isSchemaNameCaseSensitive(), table.isCaseSensitive(), pubDBConn,
							true, RepConstants.REPLICATION_GROUP.SMR, table.getParentPublication().isParentBDRNode())) {
						logger.severe("Triggers not enabled:" +table.getFullName());
					}
				} catch (RepException re) {
					logger.severe(Messages.getMessage("general.error", new Object[] { re.getMessage() }));
					throw re;
				}
			}
		} catch (SQLException ex) {
			throw new RepException(ex);
		} finally {
			RREPConnection.closeConnection(pubDBConn);
		}
	}

	/**
	 * Creates the table level TRUNCATE triggers on each table that is a part of the given publication.
	 * 
	 * @param pubId
	 *            is the unique identifier of the publication.
	 * @param pubDBId
	 *            is the unique identifier of the publication database.
	 * @exception RepException if an internal exception occurs
	 */
	@Override
	public void createWALEventTriggers(long pubId, long pubDBId) throws RepException {
		// On failure only the truncate triggers created so far are dropped, because of the
		// false/true flags. Row triggers are left as they are.
		Connection pubDBConn = null;
		List<ITable> listTablesWithCreatedTriggers = new ArrayList<ITable>();

		try {
			Publication pub = getPublication(pubId);
			pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getNonPooledConnection();

			@SuppressWarnings("unchecked")
			ArrayList<ITable> tableList = pub.getTablesList();
			for (ITable table : tableList) {
				try {
					createTableTruncateEventTrigger(pubDBConn, table, RepConstants.REPLICATION_GROUP.MMR, true);
					listTablesWithCreatedTriggers.add(table);
				} catch (RepException re) {
					logger.severe(Messages.getMessage("general.error", new Object[] { re.getMessage() }));

					if (listTablesWithCreatedTriggers.size() > 0) {
						PublisherUtil
								.dropTableTriggers(pubDBConn, listTablesWithCreatedTriggers, false, true, publicationDBType);
					}
					throw re;
				}
			}
		} catch (SQLException ex) {
			throw new RepException(ex);
		} finally {
			RREPConnection.closeConnection(pubDBConn);
		}
	}

	/**
	 * Creates the table TRUNCATE trigger. Not supported by default.
	 * 
	 * @param conn
	 *            connection to the publication database
	 * @param table
	 *            table object
	 * @param repGroup
	 *            replication system type for this table
	 * @param acquireExclusiveLock
	 *            <code>true</code> if trigger creation should acquire an exclusive lock on the table
	 * @exception RepException if an internal exception occurs
	 */
	protected void createTableTruncateEventTrigger(Connection conn, ITable table, RepConstants.REPLICATION_GROUP repGroup,
			boolean acquireExclusiveLock) throws RepException {

		// Database types that support truncate triggers override this method.
		throw new UnsupportedOperationException();
	}
}
