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
 * Per-table replication metadata and query building. MetaDataFactory picks the implementing class
 * from the database type, and parentDBType reports that type back.
 */
public interface ITable {

	public void addColumn(Column col);

	public void setConflictOption(ConflictOption co);

	public ConflictOption getConflictOption();

	/**
	 * The row to replicate is read from rs at its current position, with rsMetaData describing its
	 * columns. isMaster is passed only to the delete builder.
	 */
	public TxQuery constructDeleteDMLQuery(ResultSet rs, ResultSetMetaData rsMetaData,
			String dbid, RepConstants.DATABASE_TYPE targetDBType, RepConstants.REPLICATION_GROUP targetDBGrp,
			boolean isMaster) throws SQLException, RepException;

	/**
	 * Unlike delete and update, the insert builder also takes a second result set, auxRS.
	 */
	public TxQuery constructInsertDMLQuery(ResultSet rs, ResultSetMetaData rsMetaData,
			ResultSet auxRS, String dbid, RepConstants.DATABASE_TYPE targetDBType, 
			RepConstants.REPLICATION_GROUP targetDBGrp) throws SQLException, RepException;

	public TxQuery constructUpdateDMLQuery(ResultSet rs, ResultSetMetaData rsMetaData,
			String dbid, RepConstants.DATABASE_TYPE targetDBType, RepConstants.REPLICATION_GROUP targetDBGrp) throws SQLException, RepException;

	public String[] getColumnNamesArray(boolean migr);

	public String getColumnSQL();
	
	public ArrayList<Column> getColumns();

	public String getCommaSepColNames(boolean b);

	public String getCommaSepPKColNames();

	public String getCommaSepPKColNames(String s);

	public String getDeleteTriggerName();
	
	public String getFilterClause();
	public String getFullName();
	public String getFullName(boolean b, String s);
	public String getFullName(boolean b, boolean b1);

	public String getInsertTriggerName();

	public int getMaxRowSize();

	public String getName();
	public String getName(boolean b);
	public String getNextShadowTableNameOption() throws RepException;
		
	public String getNonLOBColumnSQL(String s, boolean b);

	public String getCommaSepColNames();
	
	public String getPKColumnSQL(String s, boolean b);

	public String getIdentityKeyColumnNameAsCSV();

	/**
	 * The target's database version is given as a float range, not a single value.
	 */
	public String getOnConflictClause(float minDatabaseVersion,
			float maxDatabaseVersion);
	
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

	public void setFilterClause(String filterClause, boolean isMaster);

	public void setIdentityKeys(Collection<String> colNames);
	
	public void setPartitionKeys(Collection<String> colNames);
	
	public void setShadowTableName(String string);

	public void setTableType(Table.TABLE_TYPE tableType);

	public void setTargetSchemaName(String newName);

	public boolean isEqual(String schemaName, String tableName);
		
	public long getTableID();
	public void setTableID(long tableid);
	public boolean isCaseSensitive();
	public boolean isSchemaNameCaseSensitive();
	/**
	 * Each header getter has a deprecated no-argument form and a form keyed by table ID. New code
	 * should pass the table ID.
	 */
	@Deprecated
	public String getInsertQueryHeader();
	public String getInsertQueryHeader(long tableID);
	public void setInsertQueryHeader(String s);
	@Deprecated
	public String getUpdateQueryHeader();
	public String getUpdateQueryHeader(long tableID);
	public void setUpdateQueryHeader(String s);
	@Deprecated
	public String getDeleteQueryHeader();
	public String getDeleteQueryHeader(long tableID);
	public void setDeleteQueryHeader(String s);
	/**
	 * Truncate has no setter here, unlike insert, update and delete. Its header is set only
	 * through initializeTruncateQueryHeader.
	 */
	@Deprecated
	public String getTruncateQueryHeader();
	public String getTruncateQueryHeader(long tableID);

	public String populateInsertQueryColValues(ArrayList<String> colNames, RepConstants.DATABASE_TYPE targetDBType, long tableID, String lobVal);
	public String populateUpdateQueryColValues(TxQuery txQuery, ArrayList<String> colNames, ArrayList<String> oldColNames, RepConstants.DATABASE_TYPE targetDBType, long tableID, String lobVal) throws RepException;
	public String populateDeleteQueryColValues(ArrayList<String> colNames, RepConstants.DATABASE_TYPE targetDBType, long tableID, String lobVal, boolean isMaster);

	public StringBuilder constructUpdateWhereClause(StringBuilder updateQueryColVals, List<String> oldColNames, RepConstants.DATABASE_TYPE targetDBType, long tableID, String lobVal);

	/**
	 * Each statement getter comes in a short form taking only a long key and a full form that also
	 * supplies the connection and the query text.
	 */
	public PreparedStatement getInsertQueryPS(long l) throws RepException;
	public PreparedStatement getInsertQueryPS(long l, Connection con, String query) throws RepException;
	public PreparedStatement getUpdateQueryPS(long l, TxQuery txQuery) throws RepException;
	public PreparedStatement getUpdateQueryPS(long l, Connection con, TxQuery txQuery, boolean setNulls, String query, RepConstants.DATABASE_TYPE targetDbType) throws RepException;
	public PreparedStatement getDeleteQueryPS(long l) throws RepException;
	public PreparedStatement getDeleteQueryPS(long l, Connection con, String query, RepConstants.DATABASE_TYPE targetDbType) throws RepException;
	public PreparedStatement getQueryPS(long l, TxQuery.QUERY_TYPE qType, TxQuery txQuery) throws RepException;
	public PreparedStatement getQueryPS(TxQuery.QUERY_TYPE qType, long l, Connection con, TxQuery txQuery, boolean setNulls, String query, RepConstants.DATABASE_TYPE targetDbType) throws RepException;

	public void populateInsertQueryPS(ArrayList<String> Values, RepConstants.DATABASE_TYPE targetDBType, long la, RepConstants.DATABASE_TYPE dt, IRREPConnection con) throws RepException;
	public void populateUpdateQueryPS(ArrayList<String> Values, ArrayList<String> OldValues, RepConstants.DATABASE_TYPE targetDBType, long la, RepConstants.DATABASE_TYPE dt, TxQuery q, boolean setNulls, IRREPConnection con) throws RepException;
	public void populateDeleteQueryPS(ArrayList<String> Values, RepConstants.DATABASE_TYPE targetDBType, long la, RepConstants.DATABASE_TYPE dt, IRREPConnection con) throws RepException;
	/**
	 * Close and clear each come in an all-tables form and a form for one table ID.
	 */
	public void closeTxQueryPreparedStatements();
	public void closeTxQueryPreparedStatements(long tableID);
	public void clearTxQueryPreparedStatements();
	public void clearTxQueryPreparedStatements(long tableID);
	public void resetAllQueryHeaders();
	/**
	 * Despite the parameter name, EDBTable applies the same check to table names as well as column
	 * names.
	 */
	public boolean isIdentifierCaseSensitive(String columnName);

	public int getIdentityColumnIndex(String name);

	public int [] getIdentityColumnIndexes(boolean source);

	public ArrayList getColumnsFilterList();
	public String  getColumnsFilterListAsString();
	public void setColumnsFilterList(ArrayList list);
	public void addColumnToColumnsFilterList(String columnName);
	public boolean isPartOfColumnsFilterList(String col);
	public String getPKWhereClause(ArrayList<String> colNames,RepConstants.DATABASE_TYPE targetDBType, String lobValues, boolean setNull);	
	public String getPKColumnValueAsCSV(List<String> oldColNames,String lobVals, RepConstants.DATABASE_TYPE targetDBType, boolean setNull);
	public String getPreInsertMasterTriggerName();
	public String getPreUpdateMasterTriggerName();
	
	public String getPreInsertReplicaTriggerName();
	public String getPreUpdateReplicaTriggerName();
	public ArrayList<Column> getColumns(boolean includeNullColumns);

	public RepConstants.DATABASE_TYPE parentDBType();

	public String getTableColumnList(String aliasName);
	public String getShadowTableColumnList(String aliasName);
		
	public boolean hasOldNewColPairs();
	
	public boolean isShadowTableVersionDetected();
	
	/**
	 * Needs a live connection. isShadowTableVersionDetected reports the result, so callers can
	 * avoid repeating the lookup.
	 */
	public void detectShadowTableVersion(Connection con) throws RepException;
	
	public String getOldColFilterClause();
	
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
	 * The child flag, the partition flag and the parent link are set by separate calls, and
	 * nothing here keeps them consistent. Callers must set each one.
	 */
	public ITable getParentPartitionTable();
	
	public boolean isChildPartitionTable();
	
	public void setChildPartitionTable(boolean partitionTbl);
	
	public boolean isPartitionTable();
	
	public void setPartitionTable(boolean partitionTbl);
	
	public ArrayList<TableFilter> getTableFilters();
	
	public void setTableFilters(ArrayList<TableFilter> filters);
	
	public Column getColumnByName(String colName);
	
	public String markFilterClauseColumns(String filterCondition);
	
	/**
	 * Each header initializer has a plain form and a form keyed by a long version. Update, delete
	 * and truncate also need the target database type. Insert does not.
	 */
	public void initializeInsertQueryHeader(String rawInsertQueryHeader);
	public void initializeInsertQueryHeader(long version, String rawInsertQueryHeader);

	public void initializeUpdateQueryHeader(String rawUpdateQueryHeader, RepConstants.DATABASE_TYPE targetDbType);
	public void initializeUpdateQueryHeader(long version, String rawUpdateQueryHeader, RepConstants.DATABASE_TYPE targetDbType);

	public void initializeDeleteQueryHeader(String rawDeleteQueryHeader, RepConstants.DATABASE_TYPE targetDbType);
	public void initializeDeleteQueryHeader(long version, String rawDeleteQueryHeader, RepConstants.DATABASE_TYPE targetDbType);

	public void initializeTruncateQueryHeader(String rawTruncateQueryHeader, RepConstants.DATABASE_TYPE targetDbType);
	public void initializeTruncateQueryHeader(long version, String rawTruncateQueryHeader, RepConstants.DATABASE_TYPE targetDbType);
	
	public boolean filterClauseHasNumColumns();
	
	/***
	 * Returns true if filter clause has columns with number datatype else it returns false.
	 * In case filter clause has other datatype columns along with number columns, the method returns false.
	 */
	public boolean filterClauseHasOnlyWholeNumColumns();
	
	public boolean filterClauseHasOnlyFloatNumColumns();
	
	public boolean filterClauseHasMoneyColumns();
	
	public boolean filterClauseHasBitStringColumns();
	
    public boolean filterClauseHasBinaryTypeColumns();
    
    public void resetColumnsFilterCriteriaMembership();
    
	/**
	 * Column type checks are available both by index and by name.
	 */
	public boolean isColumnFloatNumber(int colIndex);
	
	public boolean isColumnFloatNumber(String colName);
	
	public boolean isColumnTimestamp(int colIndex);
	
	public boolean isColumnTimestamp(String colName);
	
	public void setReplicaIdentity(String replicaIdentity);
	
	public Table.TABLE_REPLICA_IDENTITY getReplicaIdentity();
	
	public void setRelHasOIDs(boolean relHasOIDs);
	
	public boolean getRelHasOIDs();
	
	/**
	 * The exported snapshot is kept as two separate values, a numeric transaction ID and a string
	 * ID, each with its own setter.
	 */
	public long getExportedSnapshotXID();
	
	public void setExportedSnapshotXID(long snapshotXID);
	
	/**
	 * Callers that keep a reference should use the returned table, because the interface does not
	 * say the reload happens in place.
	 */
	public ITable reloadTable(Connection con, IPublisher pubDAO) throws RepException;

	public boolean isNormalTable();
	
	public String getExportedSnapshotId();
	
	public void setExportedSnapshotId(String exportSnapshotId);
	
	public boolean filterClauseHasJsonTypeColumns();
	
	public boolean hasXMLType();
	
	public boolean hasLOBType();
	
	public String getShadowTableLOBCheckStatement();

	public String queryToSelectPKandLOBviaId();
	
	public String queryToSelectPKandLOBviaIdRange();
	
	/**
	 * The LOB update query depends on the target database type and a version number. The LOB
	 * columns are passed as pre-built column pairs.
	 */
	public String queryToUpdateLOBviaPK(RepConstants.DATABASE_TYPE targetDbType, long ver,	String lobAsColumnPairs);
	
	public String queryIfShadowTableHasLOBCtrlColumn();
	
	public String queryToAddLOBCtrlColumnToShadowTable();
	
} // End of interface ITable
