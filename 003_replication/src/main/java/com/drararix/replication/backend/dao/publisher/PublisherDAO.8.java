package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants.CHANGESET_LOG_MODE;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.RepException;
import com.drararix.replication.nodes.ColumnNode;
import com.drararix.replication.nodes.DatetimeColumnNode;
import com.drararix.replication.nodes.NumericColumnNode;
import com.drararix.replication.nodes.PKColumnNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.TableNode;
import com.drararix.replication.nodes.TextColumnNode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract base for publication-side data access. The publication-node cache is static, so every
 * subclass instance shares it.
 */
public abstract class PublisherDAO implements IPublisher {

	private static final Logger logger;

	/**
	 * Cache keyed first by publication id, then by pubDBIdForCaching. The same publication can
	 * hold a separately built tree per publication database.
	 */
	protected static Map<Long, Map<Long, PublicationNode>> publicationNodeMap = new ConcurrentHashMap<Long, Map<Long, PublicationNode>>();
	private Boolean useCache = true;

	protected DATABASE_TYPE publicationDBType = DATABASE_TYPE.ORACLE;
	/**
	 * Prefixes control table names in populatePubSubCtrlTable. Only setPublicationDBType replaces
	 * it, and only for the PostgreSQL family and SQL Server.
	 */
	protected String pubDBCtrlSchemaQualifier="";

	protected void populatePubSubCtrlTable(Connection ctrlDBConn, Connection pubDBConn) throws SQLException {

		Statement ctrlDBStmt = null;
		ResultSet ctrlDBRS = null;
		
		PreparedStatement pubDBPubSubPS = null;
		PreparedStatement pubDBTxSetPS = null;
		
		// The SELECT is qualified for the control database, while the INSERT and UPDATE below use
		// this instance's publication-database qualifier.
		String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(ctrlDBConn);
		StringBuilder ctrlDBQuery = new StringBuilder();
		ctrlDBQuery.append("SELECT pub_id, sub_server_id, sub_id")
				   .append(" FROM ").append(pubControlSchema).append("xdb_publication_subscriptions");
		
		// Copy each pub/sub row into the publication database and link its transaction sets to the subscription
		StringBuilder pubDBPubSubQuery = new StringBuilder();
		pubDBPubSubQuery.append("INSERT INTO ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_subscriptions").append(" (pub_id, sub_server_id, sub_id) VALUES (?,?,?)");
		
		StringBuilder pubDBTxSetQuery = new StringBuilder();
		// Sets sub_id on every transaction set of the publication. When a publication has several
		// subscriptions, each later row overwrites it, so the last row read decides.
		pubDBTxSetQuery.append("UPDATE ").append(pubDBCtrlSchemaQualifier).append("rrep_txset").append(" SET sub_id = ? WHERE pub_id = ?");
		
		try {
			ctrlDBStmt = ctrlDBConn.createStatement();
			ctrlDBRS = ctrlDBStmt.executeQuery(ctrlDBQuery.toString());
			
			pubDBPubSubPS = pubDBConn.prepareStatement(pubDBPubSubQuery.toString());
			pubDBTxSetPS = pubDBConn.prepareStatement(pubDBTxSetQuery.toString());
			
			// Each source row is written to the publication database immediately. Nothing here
			// commits, so persistence depends on pubDBConn's commit mode.
			while (ctrlDBRS.next()) {
				pubDBPubSubPS.setLong(1, ctrlDBRS.getLong(1));
				pubDBPubSubPS.setLong(2, ctrlDBRS.getLong(2));
				pubDBPubSubPS.setLong(3, ctrlDBRS.getLong(3));
				pubDBPubSubPS.executeUpdate();
				pubDBPubSubPS.clearParameters();
				
				pubDBTxSetPS.setLong(1, ctrlDBRS.getLong(3));
				pubDBTxSetPS.setLong(2, ctrlDBRS.getLong(1));
				pubDBTxSetPS.executeUpdate();
				pubDBTxSetPS.clearParameters();
			}
		} finally {
			RREPConnection.closeResultSet(ctrlDBRS);
			RREPConnection.closeStatement(ctrlDBStmt);
			RREPConnection.closeStatement(pubDBPubSubPS);
			RREPConnection.closeStatement(pubDBTxSetPS);
		}
	}

	/**
	 * @param dbConn 
	 * @return number of publication databases, 0 if none
	 * @throws RepException 
	 */
	protected static int loadPubDBConnCount(Connection dbConn)  throws RepException {		
		try {
			String pubDBControlSchema = PublisherUtil.getPubDBSchemaQualifier(dbConn);
			StringBuilder query = new StringBuilder();
			query.append("SELECT COUNT(pub_db_id) FROM ").append(pubDBControlSchema).append("xdb_pub_database");
			try (Statement st = dbConn.createStatement()) {
				try (ResultSet rs = st.executeQuery(query.toString())) {
					if (rs.next()) return rs.getInt(1);
					return 0;
				}
			}
		}// catch: SQL state 00201 yields a count of 0
		catch (SQLException sqle) {
			// This one SQL state is treated as "no publication databases" rather than an error.
			// Every other SQL failure becomes a RepException.
			if (sqle.getSQLState().equals("00201")) 
				return 0;
			throw new RepException("general.error", new Object[]{sqle.getMessage()});
		}
		catch (Exception e) {
			throw new RepException("general.error", new Object[]{e.getMessage()});
		}
	}

	/**
	 * Builds the publication tree with its tables and columns, caching it per
	 * publication and pubDBIdForCaching when the cache is enabled.
	 * 
	 * @param pubId
	 * @param connection
	 * @param pubDBIdForCaching
	 * @return
	 * @throws RepException
	 * @throws SQLException
	 */

	protected PublicationNode getPublicationNode(Long pubId, 
												 Connection connection,
												 Long pubDBIdForCaching) throws RepException, SQLException {
		Map<Long, PublicationNode> pubDBNodeMap = null;

		// On a cache miss, an empty inner map is registered before the tree is built. pubDBNodeMap
		// is therefore non-null whenever useCache is true.
		if (useCache) {
			pubDBNodeMap = publicationNodeMap.get(pubId);
			if (pubDBNodeMap != null) {
				PublicationNode pubNode = pubDBNodeMap.get(pubDBIdForCaching);
				if (pubNode != null)
					return pubNode;
			}
			else {
				pubDBNodeMap = new ConcurrentHashMap<Long, PublicationNode>();
				publicationNodeMap.put(pubId, pubDBNodeMap);
			}
		}
		
		Publication publication = this.getPublication(pubId);
		PublicationNode pubNode = new PublicationNode(publication.getPubName(), publication.getId());
		int pubDbMode = publication.getDatabaseMode().getInt();
		pubNode.setRepType(publication.getPubRepType());
		pubNode.setDbMode(pubDbMode);
		pubNode.setPublicationDBId(publication.getPubDBId());
		pubNode.setChangesetLogMode(publication.getChangesetLogMode());

		PreparedStatement pstRepTable = null;
		// Taken from the publication's database mode, not from pubDBCtrlSchemaQualifier, so it
		// fits the connection passed in.
		String currentConnSchemaQualifier = DATABASE_TYPE.getDatabaseType(pubDbMode).getPubDBCtrlSchemaQualifier();
		ResultSet rsTable = null;
		ResultSet pkColumns = null;
		ResultSet rsColumns = null;
		boolean walModeReplication = (publication.getChangesetLogMode() == CHANGESET_LOG_MODE.WAL);

		try {
			// get table details
			String queryPubNodeData = new StringBuilder()
					.append(" SELECT a.table_name, a.schema_name, b.rep_type FROM ").append(currentConnSchemaQualifier)
					.append("rrep_tables").append(" a, ")
					.append(currentConnSchemaQualifier).append("rrep_publication_tables")
					.append(" b  WHERE b.pub_id = ? AND b.table_id = a.table_id ORDER BY a.").append("table_id")
					.toString();
			pstRepTable = connection.prepareStatement(queryPubNodeData);
			pstRepTable.setLong(1, publication.getId());
			rsTable = pstRepTable.executeQuery();
			// Reused for every table and cleared after each one, so primary keys of one table
			// never mark columns of the next.
			Hashtable pkColumnsList = new Hashtable();
			// Read once per call. Partition handling applies only from version 10 upward.
			float pubDBVersion = DBHandler.getProductVersion(connection);
			while (rsTable.next()) {
				String tableName = rsTable.getString(1);
				tableName = Utility.removeEnclosingQuotes(tableName);

				String schemaName = Utility.removeEnclosingQuotes(rsTable.getString(2));
				String pubRepType = rsTable.getString(3);
				// A null schema leaves the bare table name, for example "emp" instead of "hr.emp".
				String schemaQualTableName = (schemaName != null) ? schemaName + "." + tableName : tableName;
				//If wal replication and source database is postgres (vanilla/enterprisedb) then  
				//take partitioning into account
				
				if (publication.getDatabaseMode().isPGFamily() && walModeReplication && pubDBVersion >= 10.0f) {
					//If this is a partitioned parent, get the primary keys of the partitioned table.
					//If this is a child partition, skip the table.
					//Otherwise find primary keys like for a normal table.
					boolean isPartitioned = isParentPartitionTable(connection, schemaName, tableName);
					if (isPartitioned) {
						pkColumns = getPartitionTablePrimaryKeys(connection, schemaName, tableName);
					} 
					else if (isChildPartitionTable(connection, schemaName, tableName)) {
						// A child partition gets no table node and adds nothing to the primary key
						// list.
						continue;
					}
					else {
						pkColumns = connection.getMetaData().getPrimaryKeys(null, schemaName, tableName);
					}
				} else {
					pkColumns = connection.getMetaData().getPrimaryKeys(null, schemaName, tableName);
				}

				TableNode tableNode = new TableNode(schemaQualTableName);
				// Each table's rep_type replaces the node's value, so the last table read
				// overrides the publication value set above.
				pubNode.setRepType(pubRepType);
				pubNode.add(tableNode);
				while (pkColumns.next()) // Create hashtable containing table's PK name and sequence
					pkColumnsList.put(pkColumns.getString("COLUMN_NAME"), new Short(pkColumns.getShort("KEY_SEQ")));
				pkColumns.close();
				// Find foreign keys of the table
				Set<String> fkSet = getForeignKeys(pubDbMode, connection, schemaName, tableName);
				// Find columns
				String _tableName = "";
				DATABASE_TYPE dbType = DATABASE_TYPE.getDatabaseType(pubDbMode);
				/*
				 * Following code handles escape characters for "%" and "_" in table name 
				 * in case of ORACLE & PostgreSQL.
				 */
				if (dbType == DATABASE_TYPE.ORACLE) {
					// getColumns takes a LIKE pattern, so "%" and "_" in a name would match other
					// tables. Oracle escapes them with "/", so EMP_A becomes EMP/_A.
					_tableName = replaceString(tableName, "%", "/%");
					_tableName = replaceString(_tableName, "_", "/_");
				} else if (dbType == DATABASE_TYPE.ENTERPRISEDB || dbType == DATABASE_TYPE.POSTGRESQL || dbType == DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
					// The PostgreSQL family escapes with a backslash, so "emp_a" becomes "emp\_a".
					_tableName = replaceString(tableName, "%", "\\%");
					_tableName = replaceString(_tableName, "_", "\\_");
				} else if (dbType == DATABASE_TYPE.SQLSERVER) {
					_tableName = tableName;
				}
				rsColumns = connection.getMetaData().getColumns(null, schemaName, _tableName, "%");

				while (rsColumns.next()) {
					String columnName = rsColumns.getString("COLUMN_NAME");
					ColumnNode columnNode = null;
					// Case-sensitive match against the names returned by getPrimaryKeys.
					if (pkColumnsList.containsKey(columnName)) {
						PKColumnNode pkNode = new PKColumnNode(columnName);
						switch (rsColumns.getInt("DATA_TYPE")) {
							case Types.DECIMAL:  // 3
							case Types.DOUBLE:   // 8
							case Types.FLOAT:    // 6
							case Types.INTEGER:  // 4
							case Types.REAL:     // 7
							case Types.SMALLINT: // 5
							case Types.TINYINT:  // -6
							case Types.BIGINT:   // -5
							case Types.BINARY:   // -2
							case Types.ARRAY:    // 2003
							case Types.NUMERIC:  // 2
							{
								int precision = rsColumns.getInt("COLUMN_SIZE");
								int scale = rsColumns.getInt("DECIMAL_DIGITS");
								String typeName = rsColumns.getString("TYPE_NAME");
								
								// These types are shown without precision and scale
								if(typeName.equalsIgnoreCase("int2") || 
								   typeName.equalsIgnoreCase("int4") || 
								   typeName.equalsIgnoreCase("int8") || 
								   typeName.equalsIgnoreCase("float4") || 
								   typeName.equalsIgnoreCase("float8") || 
								   typeName.equalsIgnoreCase("bytea") || 
								   typeName.equalsIgnoreCase("raw")) {
									// Precision 0 with scale -1 fails both size branches below, so
									// only the bare type name is kept.
									precision = 0; scale = -1;
								}
							    
								// Precision 10 and scale 2 give "numeric(10, 2)". With no usable
								// precision, scale 3 gives "numeric(1, 3)". A precision above 1000
								// is dropped.
								if (precision >= 1 && precision <= 1000)
									pkNode.setTypeName(typeName + "(" + precision + ", "	+ scale + ")");
							    else if (scale >= 1)
							        pkNode.setTypeName(typeName + "(1, " + scale + ")");
							    else
							        pkNode.setTypeName(typeName);
								break;
							}
							case Types.CHAR: 
							case Types.LONGVARCHAR:
							case Types.VARCHAR: {
								String columnTypeName = rsColumns.getString("TYPE_NAME");
								int columnSize = rsColumns.getInt("COLUMN_SIZE");
								
								// bpchar with a size is shown as character
								if(columnTypeName.equalsIgnoreCase("bpchar") && (columnSize > 0)) {
									columnTypeName = "character";
								}
								// text is shown without a size
								if(columnTypeName.equalsIgnoreCase("text"))
									columnSize = -1;
								
								// Sizes from 0 to 10485760 are shown, so varchar of size 50 gives
								// "varchar (50)". Text, set to -1 above, shows no size.
								if (columnSize >= 0 && columnSize <= 10*1024*1024)
									pkNode.setTypeName(columnTypeName + " (" + String.valueOf(columnSize)+")");
								else
									pkNode.setTypeName(columnTypeName);
								break;
							}
							default: {
								int colSize = rsColumns.getInt("COLUMN_SIZE");
								String colType = rsColumns.getString("TYPE_NAME");
								// NVARCHAR2 and NCHAR SIZE return size in bytes
								if (colType.equalsIgnoreCase("nvarchar2") || colType.equalsIgnoreCase("nchar")) {
									// The reported size is halved, so 40 gives "nvarchar2 (20)". A
									// size of 1 or less is left off.
									pkNode.setTypeName(colType + (colSize > 1 ? " (" + (colSize / 2) + ")" : ""));
								} else if (colType.equalsIgnoreCase("timestamp(0)")) {
									pkNode.setTypeName(colType);
								} else if (colType.equalsIgnoreCase("raw")) {
									// raw on EnterpriseDB is shown without a size
									if(publication.getDatabaseMode() == DATABASE_TYPE.ENTERPRISEDB) {
										colSize = 0;
									}
									pkNode.setTypeName(colType + (colSize > 1 ? " (" + colSize + ")" : ""));
								} else if (colType.equalsIgnoreCase("urowid")) {
									pkNode.setTypeName(colType + (colSize > 1 ? " (" + colSize + ")" : ""));
								} else {
									pkNode.setTypeName(colType);
								}
								break;
							}
						}
						pkNode.setPK(true);
						pkNode.setFK(fkSet.contains(columnName));
						// Relies on every key in pkColumnsList holding a Short.
						short keySeq = ((Short) pkColumnsList.get(columnName)).shortValue();
						pkNode.setKeySequence(keySeq);
						tableNode.add(pkNode);
						columnNode = pkNode;
					}
					else {
						int columnType = rsColumns.getInt("DATA_TYPE");
						switch (columnType) {
							case Types.DECIMAL:  // 3
							case Types.DOUBLE:   // 8
							case Types.FLOAT:    // 6
							case Types.INTEGER:  // 4
							case Types.REAL:     // 7
							case Types.SMALLINT: // 5
							case Types.TINYINT:  // -6
							case Types.BIGINT:   // -5
							case Types.BINARY:   // -2
							case Types.ARRAY:    // 2003
							case Types.NUMERIC:  // 2
							{
								NumericColumnNode numericColumnNode = new NumericColumnNode(columnName);
								int precision = rsColumns.getInt("COLUMN_SIZE");
								int scale = rsColumns.getInt("DECIMAL_DIGITS");
								String typeName = rsColumns.getString("TYPE_NAME");
								// These types are shown without precision and scale
								if(typeName.equalsIgnoreCase("int2") || 
								   typeName.equalsIgnoreCase("int4") || 
								   typeName.equalsIgnoreCase("int8") || 
								   typeName.equalsIgnoreCase("float4") || 
								   typeName.equalsIgnoreCase("float8") || 
								   typeName.equalsIgnoreCase("bytea") || 
								   typeName.equalsIgnoreCase("raw")) {
									precision = 0; scale = -1;
								}
								if (precision >= 1 && precision <= 1000)
									numericColumnNode.setTypeName(typeName + "(" + precision + ", " + scale + ")");
								else if (scale >= 1)
									numericColumnNode.setTypeName(typeName + "(1, " + scale + ")");
							    else
							    	numericColumnNode.setTypeName(typeName);
								tableNode.add(numericColumnNode);
								columnNode = numericColumnNode;
								break;
							}
							case Types.CHAR:
							case Types.LONGVARCHAR:
							case Types.VARCHAR: {
								TextColumnNode textColumnNode = new TextColumnNode(columnName);
								String columnTypeName = rsColumns.getString("TYPE_NAME");
								int columnSize = rsColumns.getInt("COLUMN_SIZE");
								// bpchar with a size is shown as character
								if(columnTypeName.equalsIgnoreCase("bpchar") && (columnSize > 0)) {
									columnTypeName = "character";
								}
								// text is shown without a size
								if(columnTypeName.equalsIgnoreCase("text"))
									columnSize = -1;
								if (columnSize >= 0 && columnSize <= 10*1024*1024)
									textColumnNode.setTypeName(columnTypeName + " (" + String.valueOf(columnSize)+")");
								else
									textColumnNode.setTypeName(columnTypeName);
								tableNode.add(textColumnNode);
								columnNode = textColumnNode;
								break;
							}
							case Types.DATE:
							case Types.TIMESTAMP:
							case Types.TIME: {
								DatetimeColumnNode datetimeColumnNode = new DatetimeColumnNode(columnName);
								datetimeColumnNode.setTypeName(rsColumns.getString("TYPE_NAME"));
								tableNode.add(datetimeColumnNode);
								columnNode = datetimeColumnNode;
								break;
							}
							default: {
								// Other types get a plain column node with the type name and, if any, its size
								columnNode =new ColumnNode(columnName);
								int colSize = rsColumns.getInt("COLUMN_SIZE");
								String colType = rsColumns.getString("TYPE_NAME");
								// NVARCHAR2 and NCHAR SIZE return size in bytes
								if (colType.equalsIgnoreCase("nvarchar2") || colType.equalsIgnoreCase("nchar")) {
									// Halved before the "> 1" check below, so a reported size of 2
									// or 3 shows no size.
									colSize = colSize / 2;
								}
								// timestamp types are shown without a size
								else if(colType.toLowerCase().startsWith("timestamp")) {
									colSize = 0;
								}
								// interval types are shown without a size
								else if(colType.toLowerCase().startsWith("interval")) {
									colSize = 0;
								}

								// Sizes of 0 or 1 are omitted, so "nchar" with size 20 becomes
								// "nchar (10)", and timestamp or interval types show no size.
								columnNode.setTypeName(colType + (colSize > 1 ? " (" + colSize + ")"	: ""));
								tableNode.add(columnNode);
								break;
							}
						}//End: switch: columnType value
						columnNode.setPK(false);
						columnNode.setFK(fkSet.contains(columnName));
					}
					if (columnNode != null) {
						columnNode.setDefaultValue(rsColumns.getString("COLUMN_DEF"));
						columnNode.setNullable(rsColumns.getInt("NULLABLE"));
						columnNode.setOrdinalPostion(rsColumns.getInt("ORDINAL_POSITION"));
						columnNode.setRemarks(rsColumns.getString("REMARKS"));
					}
				}// while columns
				// Closed per table so the next iteration can open a new column result set.
				RREPConnection.closeResultSet(rsColumns);
				pkColumnsList.clear();
			}// while table loop ends
			RREPConnection.closeResultSet(rsTable);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			RREPConnection.closeResultSet(pkColumns);
			RREPConnection.closeResultSet(rsColumns);
			RREPConnection.closeResultSet(rsTable);
			RREPConnection.closeStatement(pstRepTable);
		}

		// Stored after the build, so two concurrent misses may each build a tree, and the later
		// put replaces the earlier one.
		if (useCache) {
			pubDBNodeMap.put(pubDBIdForCaching, pubNode);
		}
		return pubNode;
	}

	/**
	 * Returns the identifiers used for foreign key flags on the table's columns. An unknown
	 * database mode raises an AssertionError.
	 */
	private Set<String> getForeignKeys(int pubDBMode, Connection con, String schemaName, String tableName) throws SQLException {
		DATABASE_TYPE dbType = DATABASE_TYPE.getDatabaseType(pubDBMode);
		if (dbType == DATABASE_TYPE.ORACLE) {
			StringBuilder sb = new StringBuilder();
			// Table and owner are bound as given, so they must match the stored case of the Oracle
			// dictionary names.
			sb.append("select UCC.COLUMN_NAME ")
			  .append("from ALL_CONS_COLUMNS UCC, ALL_CONSTRAINTS UC ")
			  .append("where UCC.CONSTRAINT_NAME = UC.CONSTRAINT_NAME ")
			  .append("and UCC.TABLE_NAME = ? and UCC.OWNER=? and UC.CONSTRAINT_TYPE='R' ")
			  .append("order by UCC.CONSTRAINT_NAME");
			Set<String> s = new HashSet<String>();
			try (PreparedStatement ps = con.prepareStatement(sb.toString())) {
				ps.setString(1, tableName);
				ps.setString(2, schemaName);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						s.add(rs.getString(1));
				}
			}
			return s;
		}
		else if (dbType == DATABASE_TYPE.ENTERPRISEDB || dbType == DATABASE_TYPE.POSTGRESQL || dbType == DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
			Set<String> s = new HashSet<String>();
			try (ResultSet fkColumns = con.getMetaData().getImportedKeys(null, schemaName, tableName)) {
				while (fkColumns.next()) {
					s.add(fkColumns.getString("FKCOLUMN_NAME"));
				}
			}
			return s;
		}
		else if (dbType == DATABASE_TYPE.SQLSERVER) {
			
			StringBuilder sb = new StringBuilder();
			// Returns the names of foreign key objects whose parent is the given table.
			sb.append("SELECT name from sysobjects ")
			  .append(" WHERE parent_obj=")
			  .append("OBJECT_ID(?) ")
			  .append(" AND UPPER(xtype)= 'F'");
			  
			Set<String> s = new HashSet<String>();
			try (PreparedStatement ps = con.prepareStatement(sb.toString())) {
				// For MS SQLSERVER, the object is looked up as schemaName.tableName (e.g. "dbo.table1")
				ps.setString(1, schemaName + "." + tableName);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						s.add(rs.getString(1));
				}
			}
			return s;
		}
		else {
			// AssertionError is an Error, so the catch of Exception in getPublicationNode does not
			// absorb it. The finally block still closes the result sets.
			throw new AssertionError("Invalid DB Mode:" + pubDBMode);
		}
	}
	
	@Override
	public final DATABASE_TYPE getPublicationDBType() {
		return this.publicationDBType;
	}

	protected void setPublicationDBType(DATABASE_TYPE publicationDBType) {
		this.publicationDBType = publicationDBType;
		// Other types, including ORACLE, keep the previous qualifier.
		if(publicationDBType == DATABASE_TYPE.ENTERPRISEDB  || 
		   publicationDBType == DATABASE_TYPE.POSTGRESQL    || 
		   publicationDBType == DATABASE_TYPE.ENTERPRISEDB_PGMODE ||
		   publicationDBType == DATABASE_TYPE.SQLSERVER) {
			this.pubDBCtrlSchemaQualifier = publicationDBType.getPubDBCtrlSchemaQualifier();
		}
	}
}
