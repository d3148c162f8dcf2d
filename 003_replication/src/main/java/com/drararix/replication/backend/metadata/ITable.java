/*
 * Declares the contract for a replicated table's metadata: its columns, identity and partition
 * keys, filter clauses, shadow table and trigger names, and the statements used to apply captured
 * changes on a target database. A captured row arrives as a ResultSet and becomes a TxQuery
 * through the construct methods, or its values are bound through the populate methods. Query
 * headers and prepared statements are keyed by a long target DB ID, so the initialize, get,
 * populate, close and clear methods for one target must all use the same ID.
 */
package com.drararix.replication.backend.metadata;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.TxQuery;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * MetaDataFactory.createTable returns implementations of this interface (PGTable, OraTable,
 * SQLServerTable or EDBTable) chosen by database type. Callers should therefore depend only on
 * these methods and not on a concrete class.
 */
public interface ITable {

	public void addColumn(Column col);

	public void setConflictOption(ConflictOption co);

	public ConflictOption getConflictOption();

	/**
	 * The row to replicate is read from rs at its current position, with rsMetaData describing its
	 * columns. useOldPKValue is passed only to the delete builder.
	 */
	public TxQuery constructDeleteDMLQuery(ResultSet rs, ResultSetMetaData rsMetaData,
			String targetSchemaName, RepConstants.DATABASE_TYPE targetDBType, RepConstants.REPLICATION_GROUP targetDBGrp,
			boolean useOldPKValue) throws SQLException, RepException;

	/**
	 * Unlike the delete builder, insert takes a second ResultSet, auxRS, read alongside rs. It has
	 * no useOldPKValue flag.
	 */
	public TxQuery constructInsertDMLQuery(ResultSet rs, ResultSetMetaData rsMetaData,
			ResultSet auxRS, String targetSchemaName, RepConstants.DATABASE_TYPE targetDBType, 
			RepConstants.REPLICATION_GROUP targetDBGrp) throws SQLException, RepException;

	/**
	 * Update takes only the row's ResultSet and its metadata, with no auxiliary result set and no
	 * old-key flag.
	 */
	public TxQuery constructUpdateDMLQuery(ResultSet rs, ResultSetMetaData rsMetaData,
			String targetSchemaName, RepConstants.DATABASE_TYPE targetDBType, RepConstants.REPLICATION_GROUP targetDBGrp) throws SQLException, RepException;

	public String[] getColumnNamesArray(boolean skipLobCols);

	public String getColumnSQL();
	
	public ArrayList<Column> getColumns();

	public String getCommaSepColNames(boolean skipLOBCols);

	public String getCommaSepPKColNames();

	/**
	 * Overload of the no-argument form that also takes a prefix string, so key column lists can be
	 * built for a qualified or aliased use.
	 */
	public String getCommaSepPKColNames(String prefix);

	public String getDeleteTriggerName();
	
	public String getFilterClause();
	public String getFullName();
	/**
	 * These overloads take a useParentPartitionTableName flag, which ties naming to the partition
	 * links set through setParentPartitionTable.
	 */
	public String getFullName(boolean useParentPartitionTableName, String schemaName);
	public String getFullName(boolean useParentPartitionTableName, boolean nonQuoted);

	public String getInsertTriggerName();

	public int getMaxRowSize();

	public String getName();
	public String getName(boolean nonQuoted);
	/**
	 * Unlike the other name getters this one declares RepException, so callers must handle failure
	 * when asking for the next shadow table name.
	 */
	public String getNextShadowTableNameOption() throws RepException;
		
	public String getNonLOBColumnSQL(String prefix, boolean transformTypeForShadowTable);

	public String getCommaSepColNames();
	
	public String getPKColumnSQL(String prefix, boolean transformTypeForShadowTable);

	public String getIdentityKeyColumnNameAsCSV();

	/**
	 * The source and target database versions are passed as floats.
	 */
	public String getOnConflictClause(float srcDBVersion,
			float targetDBVersion);
	
	public boolean isPartitionKeySameAsIdentityKey();
	public String getPartitionKeyColumnNameAsCSV();
		
	public List<String> getIdentityKeyColumnNameAsList();
	
	public Collection<String> getIdentityKeys();
	public Collection<String> getPartitionKeys();
	public int getPKColCount();

	public String getSchemaName();
	
	public String getSelectSQL();

	public String getShadowTableName();
	
	public Table.TABLE_TYPE getTableType();
	
	public String getTargetSchemaName();

	public String getUpdateTriggerName();

	public String getTruncateTriggerName();

	public boolean hasLargeObject();

	public boolean hasSerialField();

	public void setFilterClause(String filterClause, boolean resetColumnFilterFlag);

	public void setIdentityKeys(Collection<String> colNames);
	
	public void setPartitionKeys(Collection<String> colNames);
	
	public void setShadowTableName(String shadowTableName);

	public void setTableType(Table.TABLE_TYPE tableType);

	public void setTargetSchemaName(String newName);

	public boolean isEqual(String schemaName, String tableName);
		
	public long getTableID();
	public void setTableID(long tableid);
	public boolean isCaseSensitive();
	public boolean isSchemaNameCaseSensitive();
	/**
	 * Each header getter has a deprecated no-argument form and a form keyed by target DB ID. New
	 * code should pass the target DB ID.
	 */
	@Deprecated
	public String getInsertQueryHeader();
	/**
	 * Header setters take no target DB ID, while the keyed getters do. Callers that mix the two
	 * forms must not assume a set header is visible through every keyed getter.
	 */
	public String getInsertQueryHeader(long targetDBId);
	public void setInsertQueryHeader(String header);
	@Deprecated
	public String getUpdateQueryHeader();
	public String getUpdateQueryHeader(long targetDBId);
	public void setUpdateQueryHeader(String header);
	@Deprecated
	public String getDeleteQueryHeader();
	public String getDeleteQueryHeader(long targetDBId);
	public void setDeleteQueryHeader(String header);
	@Deprecated
	public String getTruncateQueryHeader();
	/**
	 * Truncate has a getter and initializers but, unlike insert, update and delete, no setter in
	 * this interface.
	 */
	public String getTruncateQueryHeader(long targetDBId);

	/**
	 * All three return a String built from column values for the given target type and target DB
	 * ID. Update also takes the TxQuery and may throw RepException, and delete takes
	 * prependWhereKeyword to choose whether WHERE is added.
	 */
	public String populateInsertQueryColValues(ArrayList<String> colValues, RepConstants.DATABASE_TYPE targetDBType, long targetDBId, String standardConformingStrings);
	public String populateUpdateQueryColValues(TxQuery txQuery, ArrayList<String> colValues, ArrayList<String> clauseColValues, RepConstants.DATABASE_TYPE targetDBType, long targetDBId, String standardConformingStrings) throws RepException;
	public String populateDeleteQueryColValues(ArrayList<String> clauseColValues, RepConstants.DATABASE_TYPE targetDBType, long targetDBId, String standardConformingStrings, boolean prependWhereKeyword);

	/**
	 * Takes a StringBuilder with the update's column values and returns a StringBuilder, so the
	 * WHERE clause can be appended to text already built.
	 */
	public StringBuilder constructUpdateWhereClause(StringBuilder updateQueryColVals, List<String> clauseColValues, RepConstants.DATABASE_TYPE targetDBType, long targetDBId, String standardConformingStrings);

	/**
	 * Each statement getter comes in a short form taking only the target DB ID and a full form that
	 * also supplies the connection and the target schema name.
	 */
	public PreparedStatement getInsertQueryPS(long targetDBId) throws RepException;
	/**
	 * The short forms take only the target DB ID, while the long forms also take the Connection
	 * and target schema that a new statement would need.
	 */
	public PreparedStatement getInsertQueryPS(long targetDBId, Connection con, String targetSchemaName) throws RepException;
	public PreparedStatement getUpdateQueryPS(long targetDBId, TxQuery txQuery) throws RepException;
	/**
	 * Only update and the generic getQueryPS take a TxQuery and the dbLevelConflictDetection flag.
	 * Insert takes no target database type.
	 */
	public PreparedStatement getUpdateQueryPS(long targetDBId, Connection con, TxQuery txQuery, boolean dbLevelConflictDetection, String targetSchemaName, RepConstants.DATABASE_TYPE targetDbType) throws RepException;
	public PreparedStatement getDeleteQueryPS(long targetDBId) throws RepException;
	public PreparedStatement getDeleteQueryPS(long targetDBId, Connection con, String targetSchemaName, RepConstants.DATABASE_TYPE targetDbType) throws RepException;
	/**
	 * Generic entry that takes a TxQuery.QUERY_TYPE in place of a separate method per statement
	 * kind. Its long form puts qType before the target DB ID.
	 */
	public PreparedStatement getQueryPS(long targetDBId, TxQuery.QUERY_TYPE qType, TxQuery txQuery) throws RepException;
	public PreparedStatement getQueryPS(TxQuery.QUERY_TYPE qType, long targetDBId, Connection con, TxQuery txQuery, boolean dbLevelConflictDetection, String targetSchemaName, RepConstants.DATABASE_TYPE targetDbType) throws RepException;

	/**
	 * Binders return nothing and take an IRREPConnection instead of java.sql.Connection, plus both
	 * source and target database types. Only update takes the TxQuery and conflict-detection flag.
	 */
	public void populateInsertQueryPS(ArrayList<String> colValues, RepConstants.DATABASE_TYPE srcDBType, long targetDBId, RepConstants.DATABASE_TYPE targetDBType, IRREPConnection con) throws RepException;
	public void populateUpdateQueryPS(ArrayList<String> colValues, ArrayList<String> clauseColValues, RepConstants.DATABASE_TYPE srcDBType, long targetDBId, RepConstants.DATABASE_TYPE targetDBType, TxQuery txQuery, boolean dbLevelConflictDetection, IRREPConnection con) throws RepException;
	public void populateDeleteQueryPS(ArrayList<String> clauseColValues, RepConstants.DATABASE_TYPE srcDBType, long targetDBId, RepConstants.DATABASE_TYPE targetDBType, IRREPConnection con) throws RepException;
	/**
	 * Close and clear each come in an all-targets form and a form for one target DB ID.
	 */
	public void closeTxQueryPreparedStatements();
	public void closeTxQueryPreparedStatements(long targetDBId);
	public void clearTxQueryPreparedStatements();
	public void clearTxQueryPreparedStatements(long targetDBId);
	/**
	 * Takes no target DB ID, so it applies to the headers of all targets, unlike the keyed header
	 * methods.
	 */
	public void resetAllQueryHeaders();
	/**
	 * EDBTable implements this by passing the identifier to
	 * PublisherUtil.isIdentifierCaseSensitive with the ENTERPRISEDB type, so the rule depends on
	 * the vendor.
	 */
	public boolean isIdentifierCaseSensitive(String identifierName);

	public int getIdentityColumnIndex(String name);

	/**
	 * Returns an array of indexes, and the skipLobCols flag matches getColumnNamesArray, so the
	 * two results can be read together.
	 */
	public int [] getIdentityColumnIndexes(boolean skipLobCols);

	/**
	 * The columns filter list uses the raw ArrayList type, so element types are not checked by the
	 * compiler here.
	 */
	public ArrayList getColumnsFilterList();
	public String  getColumnsFilterListAsString();
	public void setColumnsFilterList(ArrayList list);
	public void addColumnToColumnsFilterList(String columnName);
	public boolean isPartOfColumnsFilterList(String col);
	/**
	 * Both take a database type and the standardConformingStrings setting, so quoting of key
	 * values can differ by target. The CSV form can also type-cast values.
	 */
	public String getPKWhereClause(ArrayList<String> colValues,RepConstants.DATABASE_TYPE dbType, String standardConformingStrings, boolean prependWhereKeyword);	
	public String getPKColumnValueAsCSV(List<String> colValues,String standardConformingStrings, RepConstants.DATABASE_TYPE dbType, boolean typeCastValue);
	public String getPreInsertMasterTriggerName();
	public String getPreUpdateMasterTriggerName();
	
	public String getPreInsertReplicaTriggerName();
	public String getPreUpdateReplicaTriggerName();
	/**
	 * Overload of getColumns whose flag decides whether null columns are included.
	 */
	public ArrayList<Column> getColumns(boolean includeNullColumns);

	/**
	 * Each implementation names its own vendor. EDBTable returns ENTERPRISEDB.
	 */
	public RepConstants.DATABASE_TYPE parentDBType();

	public String getTableColumnList(String aliasName);
	public String getShadowTableColumnList(String aliasName);
		
	public boolean hasOldNewColPairs();
	
	public boolean isShadowTableVersionDetected();
	
	/**
	 * Needs a live Connection and may throw RepException. isShadowTableVersionDetected reports
	 * whether this has already succeeded.
	 */
	public void detectShadowTableVersion(Connection con) throws RepException;
	
	public String getOldColFilterClause();
	
	/**
	 * Pairs with getOldColFilterClause, clearing that clause so it can be built again.
	 */
	public void resetOldColFilterClause();
	
	public void setHasOldNewColPairs(boolean hasOldNewCol);

	public Publication getParentPublication();
	public void setParentPublication(Publication parentPub);
	public String getFilterClauseNullColExpr();
	public int getColumnID(String colName);
	
	/***
	 * The following methods exist for supporting partitioning
	 *
	 */
	
	public void setParentPartitionTable(ITable parentPartTable);
	
	/**
	 * Returns the table set through setParentPartitionTable. isChildPartitionTable and
	 * isPartitionTable are separate flags with their own setters.
	 */
	public ITable getParentPartitionTable();
	
	public boolean isChildPartitionTable();
	
	public void setChildPartitionTable(boolean childPartitionTable);
	
	public boolean isPartitionTable();
	
	public void setPartitionTable(boolean partitionTbl);
	
	public ArrayList<TableFilter> getTableFilters();
	
	public void setTableFilters(ArrayList<TableFilter> filters);
	
	public Column getColumnByName(String colName);
	
	public String markFilterClauseColumns(String filterCondition);
	
	/**
	 * Each header initializer has a plain form and a form keyed by the target DB ID. Update, delete
	 * and truncate also need the target database type. Insert does not.
	 */
	public void initializeInsertQueryHeader(String targetSchemaName);
	/**
	 * The keyed form writes the header for one target DB ID. Run the initializer before the
	 * matching keyed getter for that ID.
	 */
	public void initializeInsertQueryHeader(long targetDBId, String targetSchemaName);

	public void initializeUpdateQueryHeader(String targetSchemaName, RepConstants.DATABASE_TYPE targetDbType);
	public void initializeUpdateQueryHeader(long targetDBId, String targetSchemaName, RepConstants.DATABASE_TYPE targetDbType);

	public void initializeDeleteQueryHeader(String targetSchemaName, RepConstants.DATABASE_TYPE targetDbType);
	public void initializeDeleteQueryHeader(long targetDBId, String targetSchemaName, RepConstants.DATABASE_TYPE targetDbType);

	public void initializeTruncateQueryHeader(String targetSchemaName, RepConstants.DATABASE_TYPE targetDbType);
	public void initializeTruncateQueryHeader(long targetDBId, String targetSchemaName, RepConstants.DATABASE_TYPE targetDbType);
	
	public boolean filterClauseHasNumColumns();
	
	/***
	 * Returns true if filter clause has columns with number datatype else it returns false.
	 * In case filter clause has other datatype columns along with number columns, the method returns false.
	 */
	public boolean filterClauseHasOnlyWholeNumColumns();
	
	/**
	 * Companion to filterClauseHasOnlyWholeNumColumns for float columns. The other filterClauseHas
	 * checks each test for one column type.
	 */
	public boolean filterClauseHasOnlyFloatNumColumns();
	
	public boolean filterClauseHasMoneyColumns();
	
	public boolean filterClauseHasBitStringColumns();
	
    public boolean filterClauseHasBinaryTypeColumns();
    
    public void resetColumnsFilterCriteriaMembership();
    
	/**
	 * Each type test has an index form and a name form, so callers can use whichever they hold.
	 */
	public boolean isColumnFloatNumber(int colIndex);
	
	public boolean isColumnFloatNumber(String colName);
	
	public boolean isColumnTimestamp(int colIndex);
	
	public boolean isColumnTimestamp(String colName);
	
	public void setReplicaIdentity(String replicaIdentity);
	
	/**
	 * The setter takes a String, while the getter returns the Table.TABLE_REPLICA_IDENTITY enum.
	 */
	public Table.TABLE_REPLICA_IDENTITY getReplicaIdentity();
	
	public void setRelHasOIDs(boolean relHasOIDs);
	
	public boolean getRelHasOIDs();
	
	/**
	 * The exported snapshot is kept two ways: a numeric transaction ID here and a string ID in
	 * getExportedSnapshotId.
	 */
	public long getExportedSnapshotXID();
	
	public void setExportedSnapshotXID(long snapshotXID);
	
	/**
	 * Returns an ITable instead of updating this one in place, so callers should use the returned
	 * object.
	 */
	public ITable reloadTable(Connection con, IPublisher pubDAO) throws RepException;

	public boolean isNormalTable();
	
	public String getExportedSnapshotId();
	
	public void setExportedSnapshotId(String exportSnapshotId);
	
	public boolean filterClauseHasJsonTypeColumns();
	
	public boolean hasXMLType();
	
	public boolean hasLOBType();
	
	public String getShadowTableLOBCheckStatement();

	/**
	 * One query selects key and LOB values by a single id and the other by an id range. Both
	 * return query text.
	 */
	public String queryToSelectPKandLOBviaId();
	
	public String queryToSelectPKandLOBviaIdRange();
	
	/**
	 * The LOB update query depends on the target database type and the target DB ID.
	 */
	public String queryToUpdateLOBviaPK(RepConstants.DATABASE_TYPE targetDbType, long targetDBId,	String standardConformingStrings);
	
	/**
	 * The check and the add query return statement text for the shadow table's LOB control column,
	 * so callers can run the check before adding it.
	 */
	public String queryIfShadowTableHasLOBCtrlColumn();
	
	public String queryToAddLOBCtrlColumnToShadowTable();
	
} // End of interface ITable
