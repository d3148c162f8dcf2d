/*
 * Holds the in-memory metadata of one replicated table or view: its columns, identity keys,
 * filters, partition links, and shadow-table and trigger names. It turns captured row changes into
 * SQL for a target database. constructInsertDMLQuery, constructUpdateDMLQuery and
 * constructDeleteDMLQuery read shadow-table rows into TxQuery objects. Those values are later
 * either rendered as literal SQL by the populate...ColValues methods or bound into cached
 * PreparedStatements by the populate...QueryPS methods through fillPSColValue. Statement headers
 * are built once under double-checked locking, both in single fields and in maps keyed by target
 * DB/subscription id. PreparedStatements are cached per target id (UPDATE also per sequence of
 * updated columns) and must be created through the connection-taking getters before the cache-only
 * getters or populate methods are called. Filter clauses are walked token by token to flag
 * referenced columns and to derive an old-value form.
 */
package com.drararix.replication.backend.metadata;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.CHANGESET_LOG_MODE;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.TxQuery;
import com.drararix.replication.backend.TxQuery.QUERY_TYPE;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.metadata.Column.DataType;
import com.drararix.replication.common.Conflict.CONFLICT_STATUS;
import com.drararix.replication.common.Conflict.RESOLUTION_STRATEGY;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilter.TABLE_FILTER_UPDATE_MODE;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.sql.rowset.serial.SerialClob;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.postgresql.util.PGInterval;
import org.postgresql.util.PGmoney;

/**
 * equals and hashCode use only tableID, while compareTo uses the full names, so two tables can be
 * equal yet compare as non-zero when their names differ. Most column-related methods iterate
 * columns directly, so they expect addColumn to have run at least once.
 */
public abstract class Table implements ITable, Serializable, Comparable<ITable>
{
	private static final long serialVersionUID = -4742507248395212515L;
	private static final Logger logger = Logger.getLogger(Table.class.getName());
	/**
	 * Kind of relation being published; toString gives the display names "Table" and "View".
	 */
	public enum TABLE_TYPE {
		TABLE,
		VIEW;
		
		@Override
	    public String toString()
	    {
	    	switch(this)
	    	{
		    	case TABLE:
		            return("Table");
		    	case VIEW:
		            return("View");
		    	default:
		            return("");
	    	}
	    }		
	};
	/**
	 * Replica identity setting held as a one-letter code: DEFAULT is "d", FULL "f", INDEX "i", and
	 * NOTHING, the fallback, is "n".
	 */
	public enum TABLE_REPLICA_IDENTITY{DEFAULT, NOTHING, FULL, INDEX;
		public String toChar(){
			switch(this)
	    	{
            case DEFAULT:
                return("d");
            case FULL:
                return("f");                
            case INDEX:
                return("i");                
            default:
                return("n");
	    	}
		}
		/**
		 * Any code other than "d", "f" or "i" maps to NOTHING, so an unknown letter is treated
		 * like "n". A null argument throws NullPointerException from the String switch.
		 */
		public static TABLE_REPLICA_IDENTITY getTableReplicaIdentity(String replicaIdentity){
			switch(replicaIdentity)
			{
		    	case "d":
		            return(TABLE_REPLICA_IDENTITY.DEFAULT);
		    	case "f":
		    		return(TABLE_REPLICA_IDENTITY.FULL);
		    	case "i":
		    		return(TABLE_REPLICA_IDENTITY.INDEX);
		    	default:
		            return(TABLE_REPLICA_IDENTITY.NOTHING);
			}
		}
	}
	/**
	 * Stays DEFAULT until setReplicaIdentity stores a decoded code.
	 */
	TABLE_REPLICA_IDENTITY tableReplicaIdentity = TABLE_REPLICA_IDENTITY.DEFAULT;
	boolean relHasOID = false;

	/**
	 * Counts of control columns in a shadow-table row beyond the user columns: 5 for SMR and 6 for
	 * MMR. constructUpdateDMLQuery and detectShadowTableVersion subtract these when deciding
	 * whether old/new column pairs are present.
	 */
	public static final int SHADOW_TABLE_CONTROL_COLUMNS_COUNT = 5;
	public static final int SMR_SHADOW_TABLE_CONTROL_COLUMNS_COUNT = 5;
	public static final int MMR_SHADOW_TABLE_CONTROL_COLUMNS_COUNT = 6;
	
	private long tableID;
	private String tableName = null;
	/**
	 * Column list in table order; its positions define how value lists, PreparedStatement
	 * parameters and identity-key indexes line up. It is transient, so it is null after
	 * deserialization until addColumn runs again.
	 */
	protected transient ArrayList<Column> columns = null;
	private transient ConflictOption conflictOption;
	private transient ITable parentPartitionTable = null;
	private ArrayList<TableFilter> tableFilterList;
	protected String schemaName = null;

	// defines the maximum possible no. of bytes to fit a row
	private int maxRowSize = 0;
	/**
	 * These flags only ever go from false to true inside addColumn; nothing here resets them when
	 * columns change.
	 */
	private boolean hasLargeObject = false;
	private boolean hasSerialField = false;
	private boolean hasRowIDType = false;
	private boolean hasXMLType = false;
	private boolean hasLOBType = false;
	/**
	 * Filter clause appended to getSelectSQL and used to derive oldColFilterClause, which is a
	 * cache that setFilterClause and resetOldColFilterClause clear.
	 */
	private String whereClause = null;
	private transient String oldColFilterClause = null;
	private boolean childPartitionTable = false;
	private boolean partitionTable = false;
	/**
	 * Rebuilt by each constructOldColFilterClause call as "col IS NULL" terms joined by AND, one
	 * per column reference outside a nested SELECT.
	 */
	private final transient StringBuilder filterClauseNullColExpr = new StringBuilder();
	/**
	 * Identity (primary key) column names; their iteration order fixes the order of the
	 * comma-separated PK lists and the old-PK lookups in the DML builders.
	 */
	private transient Collection<String> identityKeys = null;
	private transient String shadowTableName = null;
	private transient String insertTriggerName = null;
	private transient String updateTriggerName = null;
	private transient String deleteTriggerName = null;
	private boolean tableNameCaseSensitive = false;
	protected boolean schemaNameCaseSensitive = false;
	private TABLE_TYPE tableType = TABLE_TYPE.TABLE;
	private String targetSchemaName = null;
	/**
	 * Number of suffixed shadow-name candidates produced so far by getNextShadowTableNameOption;
	 * capped at 999.
	 */
	private transient int shadowTableNameConflictCounter = 0;
	/**
	 * Each header exists in two forms: a single volatile StringBuilder shared by all targets, and
	 * a ConcurrentHashMap keyed by target DB/subscription id. Both are filled lazily under the
	 * matching lock object below.
	 */
	private transient volatile StringBuilder insertQueryHeader = null;
	private transient volatile Map<Long, String> mapInsertQueryHeader = new ConcurrentHashMap<>();
	private transient volatile StringBuilder updateQueryHeader = null;
	private transient volatile Map<Long, String> mapUpdateQueryHeader = new ConcurrentHashMap<>();
	private transient volatile StringBuilder deleteQueryHeader = null;
	private transient volatile Map<Long, String> mapDeleteQueryHeader = new ConcurrentHashMap<>();	
	private transient volatile StringBuilder truncateQueryHeader = null;
	private transient volatile Map<Long, String> mapTruncateQueryHeader = new ConcurrentHashMap<>();
	// Locks guarding the initialization of the query headers
	private final transient Object insertQueryHeaderLock = new Object();
	private final transient Object updateQueryHeaderLock = new Object();
	private final transient Object deleteQueryHeaderLock = new Object();
	private final transient Object truncateQueryHeaderLock = new Object();
	/**
	 * PreparedStatement caches keyed by target id; UPDATE adds an inner map keyed by
	 * TxQuery.getUpdatedColumnsSequence(). The maps are created lazily and set back to null by
	 * closeTxQueryPreparedStatements().
	 */
	private transient Map<Long, PreparedStatement> mapInsertQueryPS = null;
	private transient Map<Long, Map<String, PreparedStatement>> mapUpdateQueryPS = null;
	private transient Map<Long, PreparedStatement> mapDeleteQueryPS = null;
	
	// To synchronize the operation like create or close of the QueryPS caches
	private final ReentrantLock insertPSCacheLock = new ReentrantLock(true);
	private final ReentrantLock updatePSCacheLock = new ReentrantLock(true);
	private final ReentrantLock deletePSCacheLock = new ReentrantLock(true);
	
	/**
	 * Identifier length limit used when building shadow table names; with the default of 30, names
	 * are cut to 27 characters.
	 */
	protected int IDENTIFIER_MAX_LENGTH = 30;
	
	protected transient PublisherDAO pubDAO = null;
	
	// Stores the index of identity/PK columns.
	protected transient int pkIndexes[] = null;
	
	private ArrayList<String> columnsFilterList = null;
	/**
	 * Holds the WHERE clause from the most recent initUpdateQueryPS call; each new
	 * PreparedStatement overwrites it.
	 */
	private transient StringBuilder updateQueryPSWhereClause = null;
	private transient Collection<String> partitionKeyColumns = null;
	/**
	 * Tells whether each user column has a prefixed old-value twin in the shadow table. It is set
	 * by detectShadowTableVersion, by the first constructUpdateDMLQuery call, or by
	 * setHasOldNewColPairs.
	 */
	@Override
	public boolean hasOldNewColPairs() {
		return hasOldNewColPairs;
	}
	// By default the values is set true, so it defaults to use (old/new value pair) column version if the shadow table column version cannot be detected later.
	private transient boolean hasOldNewColPairs = true;
	/**
	 * Becomes true only after detectShadowTableVersion has read the shadow table metadata without
	 * an SQLException.
	 */
	private transient boolean shadowTableVersionDetected = false;
	
	// Reference of parent publication
	private transient Publication parentPublication = null;
	
	// The placeholder for the last exported snapshot XID and Id
	private long exportedSnapshotXID;
	private String exportedSnapshotId;
	
	/**
	 * Leaves every field at its default; columns stays null until addColumn is called.
	 */
	public Table(){}
	
	/**
	 * Main constructor. The case-sensitivity flags decide whether derived shadow and trigger names
	 * are wrapped in double quotes.
	 */
	public Table(String schemaName, String tableName, boolean schemaNameCaseSensitive, boolean tableNameCaseSensitive, PublisherDAO pubDAO){
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.schemaNameCaseSensitive = schemaNameCaseSensitive;
		this.tableNameCaseSensitive = tableNameCaseSensitive;
		this.pubDAO = pubDAO;
	}
	
	/**
	 * Leaves pubDAO null and both case flags false, and fixes the shadow table name so
	 * getShadowTableName will not derive one.
	 */
	public Table(String schemaName, String tableName, String shadowTableName){
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.shadowTableName = shadowTableName;
	}
	
	public void setConflictOption(ConflictOption option)
	{
		conflictOption = option;
	}
	
	public ConflictOption getConflictOption()
	{
		return(conflictOption);
	}
	
	public ITable getParentPartitionTable(){
		return parentPartitionTable;
	}
	
	public void setParentPartitionTable(ITable parentPartitionTable){
		this.parentPartitionTable = parentPartitionTable;
	}
	
	public String getName(){
		return tableName;
	}
	
	public String getSchemaName(){
		return schemaName;
	}
	
	/**
	 * Derived lazily on first use and then kept; getNextShadowTableNameOption and
	 * setShadowTableName can replace it later.
	 */
	public String getShadowTableName() {
		if(shadowTableName==null){
			shadowTableName = constructShadowTableName();
		}
		return shadowTableName;
	}
	
	public String getTargetSchemaName(){
		return targetSchemaName;
	}
	
	public void setTargetSchemaName(String targetSchemaName){
		this.targetSchemaName = targetSchemaName;
	}
	
	public long getTableID(){
		return tableID;
	}
	
	public void setTableID(long tableID){
		this.tableID = tableID;
	}

	public ArrayList<TableFilter> getTableFilters()
	{
		return this.tableFilterList;
	}
	
	/**
	 * Sets each column's filter membership from the filters. A column counts when any filter whose
	 * update mode is not DELETE has a clause containing the column name, compared
	 * case-insensitively as a plain substring. With a null or empty list, every column is cleared.
	 * columns must already be populated.
	 */
	public void setTableFilters(ArrayList<TableFilter> filterList)
	{
		this.tableFilterList = filterList;
		if(filterList!=null && !filterList.isEmpty())
		{
			for(Column column : columns)
			{
				boolean partOfFilterCriteria = false;
				TABLE_FILTER_UPDATE_MODE updateMode = null;
				
				for(TableFilter tableFilter : filterList)
				{
					updateMode = tableFilter.getUpdateMode();
					//Column should be set as part of filter criteria only if the filter clause refers to it and the update filter mode is not DELETE
					if((updateMode != TABLE_FILTER_UPDATE_MODE.DELETE) && 
						(tableFilter.getFilterClause().toUpperCase().contains(column.getName().toUpperCase())))
					{
						partOfFilterCriteria = true;
						break;
					}
				}
				column.setPartOfFilterCriteria(partOfFilterCriteria);
			}
		}
		else
		{
			for(Column column : columns)
				column.setPartOfFilterCriteria(false);
		}
	}
	
	public ArrayList getColumnsFilterList()
	{
		return this.columnsFilterList;
	}
	
	public boolean isShadowTableVersionDetected()
	{
		return this.shadowTableVersionDetected;
	}
	
	/**
	 * Joins the column filter names with commas, for example [a, b] gives "a,b". Returns null
	 * rather than an empty string when the list is null or empty.
	 */
	public String getColumnsFilterListAsString()
	{
		String columnName=null;
		if(this.columnsFilterList!=null && !this.columnsFilterList.isEmpty())
		{
			StringBuffer columnsFilterString = null;
			for(Iterator itr = this.columnsFilterList.iterator(); itr.hasNext();)
			{
				columnName = (String)itr.next();
				if(columnsFilterString==null)
				{
					columnsFilterString = new StringBuffer(columnName);
				}
				else
				{
					columnsFilterString.append(",").append(columnName);
				}
			}
			return columnsFilterString.toString();
		}
		return null;
	}
	
	public void setColumnsFilterList(ArrayList columnsFilterList)
	{
		this.columnsFilterList = columnsFilterList;
	}
	
	/**
	 * Creates the list on first use; duplicates are not checked, so adding a name twice stores it
	 * twice.
	 */
	public void addColumnToColumnsFilterList(String columnName)
	{
		if(this.columnsFilterList==null)
		{
			this.columnsFilterList = new ArrayList<String>();
		}
		this.columnsFilterList.add(columnName);
	}
	
	/**
	 * Exact, case-sensitive match through List.contains.
	 */
	public boolean isPartOfColumnsFilterList(String columnName)
	{
		if(this.columnsFilterList!=null && !this.columnsFilterList.isEmpty())
		{
			return this.columnsFilterList.contains(columnName);
		}
		return false;
	}

	/**
	 * @return Name of shadow table without the shadow table prefix
	 */
	public static String getNonPrefixedShadowTableName(String shadowTableName){
		assert (shadowTableName!=null) : "Shadow table name is null.";
		boolean caseSensitive = false;
		// A quoted input is unquoted first and re-quoted on return, so the quotes survive prefix
		// removal.
		if(shadowTableName.startsWith("\""))
		{
			shadowTableName = Utility.removeEnclosingQuotes(shadowTableName);
			caseSensitive = true;
		}
		// The prefix test looks for "RRST_" anywhere in the upper-cased name, but the first five
		// characters are what gets cut. For example, "rrst_sales_orders" yields "sales_orders".
		if(shadowTableName.toUpperCase().indexOf(("rrst_").toUpperCase())>=0)
		{
			if(caseSensitive){
				return("\"" + shadowTableName.substring("rrst_".length()) + "\"");
			}
			else
			{
				return(shadowTableName.substring("rrst_".length()));
			}
		}
		return(shadowTableName);
	}
	
	/**
	 * Builds the name of a trigger function by appending "_tgfunc()". For "s.\"rrpi_X\"" the
	 * result is "s.\"rrpi_X_tgfunc\"()" with the schema part kept as given; an unquoted "rrpi_x"
	 * becomes "rrpi_x_tgfunc()". The split on "." assumes at most one schema qualifier.
	 */
	public static String checkForCaseSensitiveTriggerName(String triggerName)
	{
		String trigName = null;
		
		if(triggerName.contains("\"")){
			
			String[] triggerNameSplit = triggerName.split("\\.");
			
			
			if(triggerNameSplit.length > 1){
				
				trigName = triggerNameSplit[0] + ".\"" + Utility.removeEnclosingQuotes(triggerNameSplit[1]) + "_tgfunc" + "\"" + "()";
			}else{
				trigName = "\"" + Utility.removeEnclosingQuotes(triggerNameSplit[0]) + "_tgfunc" + "\"" + "()";
			}
		}
		else{
			trigName = triggerName + "_tgfunc()";
		}
		
		return trigName;
			
	}
	
	public static String getInsertTriggerName(String tableName){
		return getInsertTriggerName(tableName,null);
	}
	
	/**
	 * Accepts a shadow table name and swaps its shadow prefix for "rrpi_". For example,
	 * ("rrst_sales_orders", "pub") gives "pub.rrpi_sales_orders", and a quoted "\"rrst_A\"" gives
	 * "\"rrpi_A\"". A null or empty schema leaves the name unqualified.
	 */
	public static String getInsertTriggerName(String tableName, String schemaName){
		String trigName = null;
		
		if(tableName.startsWith("\""))
		{
			trigName = "\"" + "rrpi_" + getNonPrefixedShadowTableName(Utility.removeEnclosingQuotes(tableName)) + "\"";
		}
		else
		{
			trigName = "rrpi_" + getNonPrefixedShadowTableName(tableName);
		}
		
		if(schemaName != null && !schemaName.equals(""))
		{
			trigName = schemaName + "." + trigName;
		}
		
		return trigName;
	}
	
	public static String getUpdateTriggerName(String tableName){
		return getUpdateTriggerName(tableName,null);
	}
	
	/**
	 * Same derivation as getInsertTriggerName with the "rrpu_" prefix.
	 */
	public static String getUpdateTriggerName(String tableName,String schemaName){
		
		String trigName = null;
		
		if(tableName.startsWith("\""))
		{
			trigName = "\"" + "rrpu_" + getNonPrefixedShadowTableName(Utility.removeEnclosingQuotes(tableName)) + "\"";
		}
		else
		{
			trigName = "rrpu_" + getNonPrefixedShadowTableName(tableName);
		}
		
		if(schemaName != null && !schemaName.equals(""))
		{
			trigName = schemaName + "." + trigName;
		}
		
		return trigName;
		
	}
	
	public static String getDeleteTriggerName(String tableName){
		return getDeleteTriggerName(tableName,null);
	}
	
	/**
	 * Same derivation as getInsertTriggerName with the "rrpd_" prefix.
	 */
	public static String getDeleteTriggerName(String tableName,String schemaName){
		
		String trigName = null;
		
		if(tableName.startsWith("\""))
		{
			trigName = "\"" + "rrpd_" + getNonPrefixedShadowTableName(Utility.removeEnclosingQuotes(tableName)) + "\"";
		}
		else
		{
			trigName = "rrpd_" + getNonPrefixedShadowTableName(tableName);
		}
		
		if(schemaName != null && !schemaName.equals(""))
		{
			trigName = schemaName + "." + trigName;
		}
		
		return trigName;
	}
	
	public static String getTriggerName(String tableName,String triggerPrefix){
		return getTriggerName(tableName, null, triggerPrefix);
	}
	
	/**
	 * General form of the trigger-name builders, with the caller supplying the prefix that
	 * replaces the shadow prefix.
	 */
	public static String getTriggerName(String tableName, String schemaName, String triggerPrefix){
		String trigName = null;
		
		if(tableName.startsWith("\""))
		{
			trigName = "\"" + triggerPrefix + getNonPrefixedShadowTableName(Utility.removeEnclosingQuotes(tableName)) + "\"";
		}
		else
		{
			trigName = triggerPrefix + getNonPrefixedShadowTableName(tableName);
		}
		
		if(schemaName != null && !schemaName.equals("")){
			trigName = schemaName + "." + trigName;
		}
		
		return trigName;
	}
	
	/**
	 * Reads the shadowTableName field directly rather than getShadowTableName(), so the shadow
	 * name must already be built or set. The result is quoted when either the schema or table name
	 * is case sensitive.
	 */
	public String getInsertTriggerName(){
		if(schemaNameCaseSensitive || tableNameCaseSensitive){
			return("\"" + "rrpi_" + getNonPrefixedShadowTableName(Utility.removeEnclosingQuotes(shadowTableName)) + "\"");
		}
		return("rrpi_" + getNonPrefixedShadowTableName(shadowTableName));
	}
	
	public String getUpdateTriggerName(){
		if(schemaNameCaseSensitive || tableNameCaseSensitive){
			return("\"" + "rrpu_" + getNonPrefixedShadowTableName(Utility.removeEnclosingQuotes(shadowTableName)) + "\"");
		}
		return("rrpu_" + getNonPrefixedShadowTableName(shadowTableName));
	}
	
	public String getDeleteTriggerName(){
		if(schemaNameCaseSensitive || tableNameCaseSensitive){
			return("\"" + "rrpd_" + getNonPrefixedShadowTableName(Utility.removeEnclosingQuotes(shadowTableName)) + "\"");
		}
		return("rrpd_" + getNonPrefixedShadowTableName(shadowTableName));
	}
	
	/**
	 * The four MMR trigger names follow the same pattern as getInsertTriggerName with prefixes
	 * "mmr_bi_", "mmr_bu_", "mmr_bir_" and "mmr_bur_", again reading the shadowTableName field
	 * directly.
	 */
	public String getPreInsertMasterTriggerName(){
		if(schemaNameCaseSensitive || tableNameCaseSensitive){
			return("\"" + "mmr_bi_" + getNonPrefixedShadowTableName(Utility.removeEnclosingQuotes(shadowTableName)) + "\"");
		}
		return("mmr_bi_" + getNonPrefixedShadowTableName(shadowTableName));
	}

	public String getPreUpdateMasterTriggerName(){
		if(schemaNameCaseSensitive || tableNameCaseSensitive){
			return("\"" + "mmr_bu_" + getNonPrefixedShadowTableName(Utility.removeEnclosingQuotes(shadowTableName)) + "\"");
		}
		return("mmr_bu_" + getNonPrefixedShadowTableName(shadowTableName));
	}

	public String getPreInsertReplicaTriggerName(){
		if(schemaNameCaseSensitive || tableNameCaseSensitive){
			return("\"" + "mmr_bir_" + getNonPrefixedShadowTableName(Utility.removeEnclosingQuotes(shadowTableName)) + "\"");
		}
		return("mmr_bir_" + getNonPrefixedShadowTableName(shadowTableName));
	}

	public String getPreUpdateReplicaTriggerName(){
		if(schemaNameCaseSensitive || tableNameCaseSensitive){
			return("\"" + "mmr_bur_" + getNonPrefixedShadowTableName(Utility.removeEnclosingQuotes(shadowTableName)) + "\"");
		}
		return("mmr_bur_" + getNonPrefixedShadowTableName(shadowTableName));
	}

	/**
	 * Unlike the other trigger names, this one is built from the unquoted schema and table names
	 * joined by "_". The joined name is shortened by Utility.truncateToDBIdentifierLength for
	 * parentDBType(), given the table id and 10, then prefixed with "rrpt_" and quoted if either
	 * name is case sensitive.
	 */
	public String getTruncateTriggerName(){
		String truncateTriggerName="rrpt_" + Utility.truncateToDBIdentifierLength((Utility.removeEnclosingQuotes(schemaName)+"_"+Utility.removeEnclosingQuotes(tableName)), this.parentDBType(), this.tableID, 10);
		if(schemaNameCaseSensitive || tableNameCaseSensitive){
			truncateTriggerName = "\"" + truncateTriggerName + "\"";
		}
		return(truncateTriggerName);
	}

	public void setShadowTableName(String shadowTableName) {
		this.shadowTableName = shadowTableName;
	}

	public TABLE_TYPE getTableType()
	{
		return(tableType);
	}
	
	public void setTableType(TABLE_TYPE type)
	{
		this.tableType = type;
	}
	
	/**
	 * Builds "rrst_<schema>_<table>", quoted as a whole when either name is case sensitive. For
	 * example, sales and orders give "rrst_sales_orders" (17 characters), which fits the default
	 * limit.
	 */
	private String constructShadowTableName(){
		//calculate the shadow table name length 
		assert schemaName!=null && tableName!=null : "Invalid input arguments passed to Table.constructShadowTableName().";
		String tempShadowTableName = null;
		if(!schemaNameCaseSensitive && !tableNameCaseSensitive){
		tempShadowTableName = "rrst_" + schemaName + "_" + tableName;
		}else{
			tempShadowTableName = "\"" + "rrst_" + Utility.removeEnclosingQuotes(schemaName) + "_" +
					Utility.removeEnclosingQuotes(tableName) + "\"";
		}
		// Names longer than IDENTIFIER_MAX_LENGTH - 3 (27 by default) are cut to that length. For
		// quoted names the cut includes the opening quote, and a closing quote is added
		// afterwards.
		if(tempShadowTableName.length() > this.IDENTIFIER_MAX_LENGTH - 3)
		{
				tempShadowTableName =tempShadowTableName.substring(0, this.IDENTIFIER_MAX_LENGTH - 3);
				if(schemaNameCaseSensitive || tableNameCaseSensitive){
					// Truncate the shadow table name and append with the quote(")
					tempShadowTableName = tempShadowTableName + "\"";		
				}
		}
		
		return tempShadowTableName;
	}
	
	/**
	 * Produces the next candidate name after a shadow name clash by appending the counter to the
	 * current name. For example, "rrst_s_t" becomes "rrst_s_t0", then "rrst_s_t1", and so on. The
	 * new name is stored as shadowTableName. synchronized keeps the counter and name consistent
	 * across threads.
	 */
	public synchronized String getNextShadowTableNameOption() throws RepException
	{
		// If the system fails to resolve the shadow table name conflict then it would not allow more than 999 attempts
		if(shadowTableNameConflictCounter>999)
			throw new RepException("publisher.shadow_table_name_conflict", new Object[]{shadowTableName});

		String tempShadowTableName = shadowTableName;
		if(schemaNameCaseSensitive || tableNameCaseSensitive){
			// Remove the enclosing quotes
			tempShadowTableName = Utility.removeEnclosingQuotes(tempShadowTableName);			
		}

		// Remove the number from the shadow table name
		if(shadowTableNameConflictCounter>0)
		{
			// Strips the previously appended number before appending the next. Counters 1 to 10
			// remove one digit (the last suffix was 0 to 9), 11 to 100 remove two, and higher
			// values remove three. For example, at counter 11 "...10" becomes "..." and then
			// "...11".
			if(shadowTableNameConflictCounter<=10)
				tempShadowTableName = tempShadowTableName.substring(0, tempShadowTableName.length()-1);
			else if(shadowTableNameConflictCounter<=100)
				tempShadowTableName = tempShadowTableName.substring(0, tempShadowTableName.length()-2);
			else
				tempShadowTableName = tempShadowTableName.substring(0, tempShadowTableName.length()-3);
		}
		// Append counter to the next shadow table name suggestion
		tempShadowTableName=tempShadowTableName + (shadowTableNameConflictCounter++);
		if(schemaNameCaseSensitive || tableNameCaseSensitive){
			// add quote before and after the table name
			tempShadowTableName="\""+tempShadowTableName+"\"";
		}
		shadowTableName = tempShadowTableName;
		return tempShadowTableName;
	}
	
	public String getFullName() {
		return schemaName+"."+tableName;
	}
	
	/**
	 * Qualifies with the supplied schema rather than this table's own schema. The parent
	 * partition's name is used only when requested and a parent is set.
	 */
	public String getFullName(boolean useParentPartitionTableName, String schemaName){
		String tmpTableName = useParentPartitionTableName && (parentPartitionTable!=null) ? parentPartitionTable.getName() : tableName;
		return schemaName+"."+tmpTableName;
	}
	
	/**
	 * The non-quoted form strips quotes from both parts; the quoted form defers to the parent's or
	 * this table's getFullName().
	 */
	public String getFullName(boolean useParentPartitionTableName, boolean nonQuoted) 
	{
		if(nonQuoted)
		{
			String tmpTableName = useParentPartitionTableName && (parentPartitionTable!=null) ? parentPartitionTable.getName() : tableName;
			return Utility.removeEnclosingQuotes(schemaName) + "." + Utility.removeEnclosingQuotes(tmpTableName);
		}
		else
		{
			if(useParentPartitionTableName && (parentPartitionTable!=null))
				return parentPartitionTable.getFullName();
			else
				return getFullName();
		}
	}
	
	public String getName(boolean nonQuoted)
	{
		if(nonQuoted){
			return Utility.removeEnclosingQuotes(getName());
		}
		return getName();
	}
	
	public ArrayList<Column> getColumns(){
		return(this.columns);
	}

	/**
	 * Appends a column and updates the summary flags. maxRowSize grows by each column's length.
	 * The serial, row id, XML and LOB flags sit in an else-if chain, so a serial column never sets
	 * the other three.
	 */
	public void addColumn(Column column)
	{
	    // In an SQLServerTable the msrepl_tran_version column is recorded only in the columns
	    // filter list and never added to columns.
	    if (this instanceof SQLServerTable && column.getName().equalsIgnoreCase("msrepl_tran_version"))
	    {
	        addColumnToColumnsFilterList(column.getName());
	        return;
	    }

		if(columns == null){
			columns = new ArrayList<Column>();
		}
		columns.add(column);
		maxRowSize += column.getLength();
		if(column.isLargeObject()){
			hasLargeObject = true;
		}
		if(column.isSerial()){
			hasSerialField = true;
		}
		else if(column.isRowID() && !hasRowIDType){
			hasRowIDType = true;
		}
		else if(column.isXML() && !hasXMLType){
			hasXMLType = true;
		}
		else if(!hasLOBType && column.isLOB()){
			hasLOBType = true;
		}
	}
	
	/**
	 * Builds "SELECT <all column names> FROM schema.table", adding " WHERE <filter>" when a filter
	 * clause is set.
	 */
	public String getSelectSQL(){
		String sql = "SELECT ";
		sql += getCommaSepColNames();
		sql += " FROM " + schemaName + "." + tableName;
		if(whereClause != null){
			sql += " WHERE " + whereClause;
		}
		return(sql);
	}
	
	/**
	 * Each column yields "name typedef ,\n"; the last comma is then cut out. For example, id and
	 * name give "id integer ,\nname varchar(20) \n".
	 */
	public String getColumnSQL()
	{
		String sql = "";
		for(Column col : columns){
			sql += col.getName() + " " + getColumnTypeDef(col, false);
			sql += " ,\n";
		}
		int i = sql.lastIndexOf(',');
		sql = sql.substring(0, i) + sql.subSequence(i+1, sql.length());
		return(sql);
	}
	
	/**
	 * Same layout as getColumnSQL but skips non-compliant columns and can prefix each name through
	 * Column.getPrefixedName. An empty result is returned as "" before the comma trimming.
	 */
	public String getNonLOBColumnSQL(String prefix, boolean transformTypeForShadowTable)
	{
		String sql = "";
		String colName = null;
		
		for(Column col : columns){
			if(!isRREPCompliantType(col)){
				continue;
			}
			
			colName = col.getName();
			if(prefix!=null)
				colName = col.getPrefixedName(prefix, false);
			sql += colName + " " + getColumnTypeDef(col, transformTypeForShadowTable);
			sql += " ,\n";
		}
		
		if(sql.length()==0)
			return(sql);

		int i = sql.lastIndexOf(',');
		
		sql = sql.substring(0, i) + sql.subSequence(i+1, sql.length());
		return(sql);		
	}
	
	/**
	 * Lists only identity-key columns in column order and returns null when there are none.
	 */
	public String getPKColumnSQL(String prefix, boolean transformTypeForShadowTable)
	{
		String sql = "";
		String primColName = null;
		for(Column column : columns)
		{
			if(!column.isIdentityKey())
				continue;
			primColName = column.getName();
			if(prefix!=null)
				primColName = column.getPrefixedName(prefix, false);
			sql += primColName + " " + getColumnTypeDef(column, transformTypeForShadowTable);
			sql += " ,\n";
		}
		if(sql.equals(""))
			return(null);

		int i = sql.lastIndexOf(',');
		if(i<0)
			return(sql);
		sql = sql.substring(0, i) + sql.subSequence(i+1, sql.length());
		return(sql);		
	}
	
	/**
	 * Appends size details to the type name. Varchar gets "(length)", or "(max)" for an
	 * SQLServerTable column of length -1, and raw gets "(length)". Numeric-like types get
	 * "(precision[,scale])" unless the name is smallint, bigint, int or real, so NUMERIC precision
	 * 10 scale 2 gives "numeric(10,2)". " NOT NULL" is added for non-nullable columns.
	 */
	protected String getColumnTypeDef(Column column, boolean transformTypeForShadowTable){
		String str = column.getDataTypeString();
		if(column.isVarchar() || column.isNVarchar()){
			if(this instanceof SQLServerTable && column.getLength()==-1){
				str += "(max)";
			} else if(column.getLength() > 0){
				str += "(" + column.getLength() + ")";
			}
		} else if(column.isRaw()){
			if(column.getLength() > 0){
				str += "(" + column.getLength() + ")";
			}
		} else if(((column.getDataType()==DataType.INTEGER || column.getDataType()==DataType.BIGINT) && !column.isWholeNumberType())
		|| (column.getDataType()==DataType.NUMERIC && !column.isReal())
		|| column.getDataType()==DataType.FLOAT) {
			if(!(str.equalsIgnoreCase("smallint") || str.equalsIgnoreCase("bigint") || str.equalsIgnoreCase("int") || str.equalsIgnoreCase("real"))){
				if(column.getPrecision() > 0){
					str += "(" + column.getPrecision();
					if(column.getScale() > 0){
						str += "," + column.getScale();
					}
					str +=")";
				}
			}
		}
		
		if(!column.isNullable()) {
			str += " NOT NULL";
		}
		return str;
	}
	
	/**
	 * Virtual columns are always left out; skipLOBCols additionally drops columns failing
	 * isRREPCompliantType. This same list forms the INSERT header, so it must match the
	 * placeholder filter in initInsertQueryPS.
	 */
	public String getCommaSepColNames(boolean skipLOBCols) {
	    String commaSepColList = columns.stream()
	                                       .filter(column -> !column.isVirtual() && ((!skipLOBCols) || isRREPCompliantType(column) ))
	                                       .map(Column::getName)
	                                       .collect(Collectors.joining(","));
		return commaSepColList;
	}
	
	/**
	 * Returns comma separated primary key column names
	 */
	public String getCommaSepPKColNames() {
		String commaSepPKColList = "";
		// Uses the iteration order of identityKeys, which must be set beforehand. For example,
		// keys [id, code] give "id,code".
		String[] primCols  = identityKeys.toArray(new String[0]);
		for(int i=0; i<primCols.length; i++){
			if(i>0){
				commaSepPKColList += ",";
			}
			commaSepPKColList += primCols[i];
		}
		return commaSepPKColList;
	}
	
	/**
	 * Returns comma separated primary key column names, each prefixed with the given prefix
	 */
	public String getCommaSepPKColNames(String prefix) {
		String commaSepPKColList = "";
		String[] primCols  = identityKeys.toArray(new String[0]);
		for(int i=0; i<primCols.length; i++){
			if(i>0){
				commaSepPKColList += ",";
			}
			// With a prefix "p_", the keys [id, code] give "p_id,p_code".
			if(prefix!=null)
				commaSepPKColList += prefix + primCols[i];
			else
				commaSepPKColList += primCols[i];
		}
		return commaSepPKColList;
	}
	
	public int getMaxRowSize(){
		return(maxRowSize);
	}
	
	public boolean hasLargeObject(){
		return(hasLargeObject);
	}
	
	public boolean isChildPartitionTable() {
		return childPartitionTable;
	}

	public void setChildPartitionTable(boolean childPartitionTable) {
		this.childPartitionTable = childPartitionTable;
	}
	
	public boolean isPartitionTable() {
		return partitionTable;
	}

	public void setPartitionTable(boolean partitionTable) {
		this.partitionTable = partitionTable;
	}

	public boolean hasSerialField(){
		return(hasSerialField);
	}
	
	public boolean hasRowIDType(){
		return(hasRowIDType);
	}
	
	public boolean hasXMLType(){
		return(hasXMLType);
	}
	
	public boolean hasLOBType(){
		return(hasLOBType);
	}
	
	public String getFilterClause() {
		return whereClause;
	}
	
	/**
	 * Stores the clause and drops the cached old-column form. Filter membership flags are
	 * recomputed only when resetColumnFilterFlag is true, by clearing every column and then
	 * marking those referenced in a non-empty clause.
	 */
	public void setFilterClause(String filterClause, boolean resetColumnFilterFlag) {
		
		this.whereClause = filterClause;
		this.oldColFilterClause = null;
		
		//  No need to mark the column filter flag
		if(!resetColumnFilterFlag)
			return;
		
		// Reset the column filter criteria membership flags.
		for(Column column : columns)
			column.setPartOfFilterCriteria(false);

		if(filterClause!=null && !filterClause.isEmpty())
			markFilterClauseColumns(filterClause);
	}
	
	public void setIdentityKeys(Collection<String> identityKeys){
		this.identityKeys = identityKeys;
	}
	
	public Collection<String> getIdentityKeys(){
		return identityKeys;
	}

	public void setPartitionKeys(Collection<String> partitionKeys){
		partitionKeyColumns = partitionKeys;
	}
	
	public Collection<String> getPartitionKeys(){
		return partitionKeyColumns;
	}
	
	/**
	 * Lists every column, including virtual and non-compliant ones, unlike
	 * getCommaSepColNames(boolean).
	 */
	@Deprecated
	public String getCommaSepColNames(){
		StringBuilder commaSepColNames = new StringBuilder();
		for(int i=0; i<columns.size(); i++){
			if(i>0){
				commaSepColNames.append(",");
			}

			commaSepColNames.append(columns.get(i).getName());

		}
		return(commaSepColNames.toString());
	}
	
	/**
	 * Raw binary and long columns, and for SQLServerTable the NTEXT, TEXT and TIMESTAMP types, are
	 * excluded from the replicated DML column lists. The skipLOBCols/skipLobCols parameters
	 * elsewhere refer to this test.
	 */
	public boolean isRREPCompliantType(Column col)
	{
		if(col.isRawBinary() || col.isLong()
				|| (this instanceof SQLServerTable && (col.getDataTypeString().equalsIgnoreCase("NTEXT")
						|| col.getDataTypeString().equalsIgnoreCase("TEXT")
						|| col.getDataTypeString().equalsIgnoreCase("TIMESTAMP"))))
		{
			return(false);
		}
		return(true);
	}
	
	/**
	 * True when colName equals PRIMARY_KEY_PREFIX followed by one of the identity key names,
	 * compared exactly.
	 */
	private boolean isOldPKColumn(String colName)
	{
		String[] pkColumns = identityKeys.toArray(new String[0]);
		for (int index=0; index < pkColumns.length; index++)
		{
			if (colName.equals(RepConstants.PRIMARY_KEY_PREFIX + pkColumns[index]))
				return true;
		}
		return false;
	}
	
	/**
	 * Double-checked initialization: the volatile field is tested without the lock, then again
	 * inside it, so only one thread builds the header. The parent partition name is used, so rows
	 * of a child partition are inserted through the parent. Example result: "INSERT INTO s.t
	 * (id,name)".
	 */
	public void initializeInsertQueryHeader(String targetSchemaName){
	    
		if(insertQueryHeader == null){
			// Initialize the insertQueryHeader in a synchronized way.
			synchronized (insertQueryHeaderLock) {
				if(insertQueryHeader == null){
					String schemaQualifiedTableName = (targetSchemaName!=null) ? getFullName(true, targetSchemaName) : getFullName(true, false);
					StringBuilder tmpInsertQueryHeader = new StringBuilder();
					tmpInsertQueryHeader.append("INSERT INTO ").append(schemaQualifiedTableName).append(" (").append(getCommaSepColNames(true)).append(")");
					insertQueryHeader = tmpInsertQueryHeader;
				}
			}
		}
	}
	
	/**
	 * Per-target variant of the INSERT header stored in mapInsertQueryHeader. It is built the same
	 * way and logged at CONFIG level when created.
	 */
	public void initializeInsertQueryHeader(long targetDBId, String targetSchemaName){
	    
		if(mapInsertQueryHeader.get(targetDBId) == null){
			// Initialize the mapInsertQueryHeader entry in a synchronized way.
			synchronized (insertQueryHeaderLock) {
				if(mapInsertQueryHeader.get(targetDBId) == null){
					String schemaQualifiedTableName = (targetSchemaName!=null) ? getFullName(true, targetSchemaName) : getFullName(true, false);
					StringBuilder tmpInsertQueryHeader = new StringBuilder();
					tmpInsertQueryHeader.append("INSERT INTO ").append(schemaQualifiedTableName).append(" (").append(getCommaSepColNames(true)).append(")");
					mapInsertQueryHeader.put(targetDBId, tmpInsertQueryHeader.toString());
					logger.log(Level.CONFIG, "[initializeInsertQueryHeader] mapInsertQueryHeader is updated for target DB/Subscription Id {0} and table {1}.",
								new Object[]{targetDBId, getName()});
				}
			}
		}
	}
	
	/**
	 * TRUNCATE headers use the table's own name, not the parent partition's. For Oracle the result
	 * is "TRUNCATE TABLE s.t"; for a PG-family partition table it is "TRUNCATE TABLE s.t CASCADE";
	 * in every other case it is "TRUNCATE TABLE  ONLY s.t CASCADE".
	 */
	public void initializeTruncateQueryHeader(String targetSchemaName, DATABASE_TYPE targetDBType){
	    
		if(truncateQueryHeader == null){
			// Initialize the truncateQueryHeader in a synchronized way.
			synchronized (truncateQueryHeaderLock) {
				if(truncateQueryHeader == null){
					String schemaQualifiedTableName = (targetSchemaName!=null) ? getFullName(false, targetSchemaName) : getFullName(false, false);
					StringBuilder tmpTruncateQueryHeader = new StringBuilder();
					tmpTruncateQueryHeader.append("TRUNCATE TABLE ");
					
					if(targetDBType == DATABASE_TYPE.ORACLE)
						tmpTruncateQueryHeader.append(schemaQualifiedTableName);
					else if(targetDBType.isPGFamily() && partitionTable)
						tmpTruncateQueryHeader.append(schemaQualifiedTableName).append(" CASCADE");
					else
						tmpTruncateQueryHeader.append(" ONLY ").append(schemaQualifiedTableName).append(" CASCADE");
					
					truncateQueryHeader = tmpTruncateQueryHeader;
				}
			}
		}
	}
	
	/**
	 * Per-target variant of initializeTruncateQueryHeader stored in mapTruncateQueryHeader.
	 */
	public void initializeTruncateQueryHeader(long targetDBId, String targetSchemaName, DATABASE_TYPE targetDBType){
	    
		if(mapTruncateQueryHeader.get(targetDBId) == null){
			// Initialize the mapTruncateQueryHeader entry in a synchronized way.
			synchronized (truncateQueryHeaderLock) {
				if(mapTruncateQueryHeader.get(targetDBId) == null){
					String schemaQualifiedTableName = (targetSchemaName!=null) ? getFullName(false, targetSchemaName) : getFullName(false, false);
					StringBuilder tmpTruncateQueryHeader = new StringBuilder();
					tmpTruncateQueryHeader.append("TRUNCATE TABLE ");
					
					if(targetDBType == DATABASE_TYPE.ORACLE)
						tmpTruncateQueryHeader.append(schemaQualifiedTableName);
					else if(targetDBType.isPGFamily() && partitionTable)
						tmpTruncateQueryHeader.append(schemaQualifiedTableName).append(" CASCADE");
					else
						tmpTruncateQueryHeader.append(" ONLY ").append(schemaQualifiedTableName).append(" CASCADE");
					
					mapTruncateQueryHeader.put(targetDBId, tmpTruncateQueryHeader.toString());
					logger.log(Level.CONFIG, "[initializeTruncateQueryHeader] mapTruncateQueryHeader is updated for target DB/Subscription Id {0} and table {1}.",
								new Object[]{targetDBId, getName()});
				}
			}
		}
	}
	
	/**
	 * Reads one change row into an INSERT TxQuery. The sync id comes from rrep_sync_id, and for
	 * non-SMR groups the conflict status comes from the shadow result set. A value is queued for
	 * each non-virtual, compliant column in column order, which is the order the populate methods
	 * consume.
	 */
	public TxQuery constructInsertDMLQuery(ResultSet resultSet, ResultSetMetaData rsmd,
			ResultSet resultSetShadowTable, String targetSchemaName, DATABASE_TYPE targetDBType, REPLICATION_GROUP repGroup) throws SQLException, RepException
	{		
		if(insertQueryHeader==null)
		{
			initializeInsertQueryHeader(targetSchemaName);
		}
		int colIndex = 0;
		TxQuery txQuery = new TxQuery(resultSet.getLong("rrep_sync_id"), this, QUERY_TYPE.INSERT, 
									(repGroup == REPLICATION_GROUP.SMR ? null : CONFLICT_STATUS.getConflictStatus(resultSetShadowTable.getString("rrep_tx_conflict_status"))), 0L);

		// Pick up the column value for each column and prepare the query template from it.
		for (int index = 0; index < this.columns.size(); index++) {
			Column col = this.columns.get(index);
			if(col.isVirtual() || !isRREPCompliantType(col))
				continue;
			// LOB columns still get a queued "" so that later positional reads of the value list
			// stay aligned with the column list.
			if (col.isLOB()) {
				txQuery.setNextQueryColValue("");
				continue;
			}
			// The value is located by the column's unquoted name, and its text is produced by the
			// subclass's getColValueStr for the target database.
			colIndex = resultSet.findColumn(col.getNameWithoutQuotes());
			// Build the column values part of the query
			txQuery.setNextQueryColValue(getColValueStr(resultSet, rsmd, colIndex, targetDBType));
		}
		return txQuery;
	}
	
	/**
	 * Renders " VALUES (v1, v2, ...)" from a positional value list. colIndex moves only over
	 * columns whose values are present in the list.
	 */
	public String populateInsertQueryColValues(ArrayList<String> colValues, DATABASE_TYPE targetDBType, long targetDBId,
			String standardConformingStrings) {
		StringBuilder queryColValues = new StringBuilder(" VALUES (");
		Column column = null;
		int colIndex = 0;
		String separator = "";

		for(int index=0; index<this.columns.size();index++) {
		    
			column = this.columns.get(index);
			// A virtual column is never rendered. Its value is skipped only when it is an identity
			// key and the list has one entry per column; for example, with 4 columns and 4 values
			// the index moves past it, and with 3 values it does not.
			if(column.isVirtual())
			{
				// A virtual identity column is part of the passed colValues list when the
				// list holds a value for every column, so its value has to be skipped.
				if(column.isIdentityKey() && this.columns.size() == colValues.size())
					colIndex++;

				continue;
			}
			if(!isRREPCompliantType(column))
				continue;	
			queryColValues.append(separator);
			String colValue = colValues.get(colIndex++);			
			separator = ", ";
			// Formatting of the value, including quoting, null, and target-specific conversions,
			// is left to handleUpdateAndInsertColValues.
			handleUpdateAndInsertColValues(targetDBType, targetDBId, standardConformingStrings, queryColValues, column, colValue);
		}

		return(queryColValues.append(")").toString());
		
	}
	
	
	/**
	 * Initialize the PreparedStatement for performing the INSERT operation.
	 */
	private void initInsertQueryPS(long targetDBId, Connection connection, String targetSchemaName) throws RepException{
		// Builds and caches the INSERT PreparedStatement for one target while holding
		// insertPSCacheLock, then re-checks the cache so concurrent callers create it only once.
		// It uses the per-target header, building it if absent, and appends one placeholder per
		// non-virtual compliant column, matching the header's column list.
		try{			
			Utility.lock(insertPSCacheLock, "initInsertQueryPS", "insertPSCacheLock");	
			if(mapInsertQueryPS!=null && mapInsertQueryPS.get(targetDBId)!=null)
				return;
			String psInsertQueryHeader = mapInsertQueryHeader.get(targetDBId);
			if(psInsertQueryHeader==null)
			{
				initializeInsertQueryHeader(targetDBId, targetSchemaName);
				psInsertQueryHeader = mapInsertQueryHeader.get(targetDBId);
			}
			StringBuilder insertPSQuery = new StringBuilder(psInsertQueryHeader);
			Column column = null;
			insertPSQuery.append(" VALUES (");
			int nonLOBColCount = 0;
			try {
				// Oracle is detected from the connection's product name, not from a DATABASE_TYPE
				// argument.
				boolean isOra = connection.getMetaData().getDatabaseProductName().contains("Oracle");
				for (int index = 0; index < this.columns.size(); index++) {

					column = this.columns.get(index);
					if (column.isVirtual() || !isRREPCompliantType(column))
						continue;
					// Only the mapped data type is needed here, so an empty value is passed.
					ImmutablePair<Column.DataType, String> colDataTypeToValPair = getDataTypeValuePair(this.columns.get(index), targetDBId, "");
				    DataType columnDataType = colDataTypeToValPair.getKey();
					if (nonLOBColCount > 0)
						insertPSQuery.append(", ");
					// On Oracle, a TIMESTAMP WITH TIME ZONE placeholder is wrapped in
					// TO_TIMESTAMP_TZ and an XML placeholder in XMLTYPE, so string parameters
					// convert server-side. For example: "VALUES (?, TO_TIMESTAMP_TZ(?, '...'),
					// XMLTYPE(?))".
					if (columnDataType == DataType.TIMESTAMP &&
							this.columns.get(index).getDataTypeString(columnDataType).toUpperCase().contains("WITH TIME ZONE") && isOra){
						insertPSQuery.append("TO_TIMESTAMP_TZ(?, 'YYYY-MM-DD HH24:MI:SS:FF TZR')");
					} else if (isOra && columnDataType == DataType.XML) {
						insertPSQuery.append("XMLTYPE(?)");
					}
					else {
						insertPSQuery.append("?");	
					}
					nonLOBColCount++;
				}
				insertPSQuery.append(")");
				// A failure while preparing is rethrown as RepException "general.error"; the lock
				// is still released by the outer finally.
				PreparedStatement insertQueryPS = connection.prepareStatement(insertPSQuery.toString());
				
				if(mapInsertQueryPS==null)
					mapInsertQueryPS = new ConcurrentHashMap<Long, PreparedStatement>();
				mapInsertQueryPS.put(targetDBId, insertQueryPS);
				
			} catch (SQLException sqle) {
				throw new RepException("general.error", new Object[]{sqle.getMessage()});
			}
		}finally{
			Utility.unLock(insertPSCacheLock, "initInsertQueryPS", "insertPSCacheLock");	
		}
	}
	/**
	 * Binds one row's values to the cached INSERT statement, with parameters numbered from 1. The
	 * statement must already exist through getInsertQueryPS(targetDbId, connection, schema), or a
	 * RepException is raised. Virtual and non-compliant columns are skipped exactly as in
	 * initInsertQueryPS, so parameter positions match the placeholders.
	 */
	public void populateInsertQueryPS(ArrayList<String> colValues, DATABASE_TYPE srcDBType, long targetDbId, DATABASE_TYPE targetDBType,
			IRREPConnection targetIRREPDBConn) throws RepException
	{
		Column column = null;
		int colIndex = 0;
		int psIndex = 1;
		PreparedStatement insertQueryPS = getInsertQueryPS(targetDbId);
		for(int index=0; index<this.columns.size(); index++) {
			column = this.columns.get(index);
			if(column.isVirtual()) {
				// A virtual identity column is part of the passed colValues list when the
				// list holds a value for every column, so its value has to be skipped.
				if(column.isIdentityKey() && this.columns.size() == colValues.size())
					colIndex++;

				continue;
			}
			if(!isRREPCompliantType(column))
				continue;
			fillPSColValue(column, colValues.get(colIndex++), insertQueryPS, psIndex, srcDBType, targetDBType, targetDbId, targetIRREPDBConn );
			psIndex++;
		}
	}
		
	/**
	 * Binds one value to parameter psIndex according to the column's data type, after applying any
	 * per-target custom type mapping. Only SQLException and ParseException are wrapped into
	 * RepException; a NumberFormatException from the numeric parsers propagates unchanged.
	 */
	public void fillPSColValue(Column column, String colValue, PreparedStatement ps, int psIndex, DATABASE_TYPE srcDBType, 
			DATABASE_TYPE targetDBType, long targetDbId, IRREPConnection targetIRREPDBConn) throws RepException {
		try {
			// Read on every call, so a configuration change applies to the next bound value.
			Boolean unescapeSingleQuote = ServerConf.getBooleanProperty(ServerConfProperty.UNESCAPE_SINGLE_QUOTE);
			
			// The returned type may be a custom target type, and the value may be rewritten for
			// it. For example, a boolean mapped to a number turns "true" into "1".
			ImmutablePair<Column.DataType, String> colDataTypeToValPair = getDataTypeValuePair(column, targetDbId, colValue);
		    DataType columnDataType = colDataTypeToValPair.getKey();
		    colValue = colDataTypeToValPair.getValue();

			switch(columnDataType) {
				// Any text containing "0" binds "0", otherwise text containing "1" binds "1", both
				// as Types.OTHER. Anything else goes through Boolean.valueOf, so "true" binds true
				// and other words bind false.
				case BIT:
					if(colValue!=null){
						if(colValue.contains("0")){
							ps.setObject(psIndex, "0", Types.OTHER);
						}else if(colValue.contains("1")){
							ps.setObject(psIndex, "1", Types.OTHER);
						}
						else
							ps.setBoolean(psIndex, Boolean.valueOf(colValue));
					}	
					else
						ps.setNull(psIndex, Types.NULL);
					break;
				// "t" and "1" bind true case-insensitively; any other text goes through
				// Boolean.valueOf, so "f", "0" and "false" bind false.
				case BOOLEAN:
					if(colValue==null)
						ps.setNull(psIndex, Types.NULL);
					else if(colValue.equalsIgnoreCase("t") || colValue.equalsIgnoreCase("1")){
						// A boolean value may be represented as t or 1.
						ps.setBoolean(psIndex, Boolean.TRUE);
					}
					else
						ps.setBoolean(psIndex, Boolean.valueOf(colValue));
					break;
				case VARCHAR:
				case NVARCHAR:
				case ROWID:
				case TEXT:
				case NAME:
					// When UNESCAPE_SINGLE_QUOTE is set, character values are unescaped according
					// to the publication's changeset log mode before binding.
					if(unescapeSingleQuote)
					{
						ps.setString(psIndex, DBHandler.unescapeSpecialChars(colValue, parentPublication.getChangesetLogMode()));
					}
					else
					{
						ps.setString(psIndex, colValue);
					}
					break;
				case FLOAT:
					if(colValue!=null)
						ps.setDouble(psIndex, Double.valueOf(colValue));
					else
						ps.setNull(psIndex, Types.FLOAT);
					break;
				case BIGINT:
				case INTEGER:
				case NUMERIC:
				case OID:
					// Numeric-like types are checked in this order: real binds float, double binds
					// double, bigint or bigserial binds long, integer binds int, and anything else
					// binds BigDecimal. Each branch binds a typed null for a null value.
					if(column.isReal(columnDataType.toString()))
					{
						if(colValue!=null)
							ps.setFloat(psIndex, Float.valueOf(colValue));
						else
							ps.setNull(psIndex, Types.FLOAT);
					}
					else if(column.isDouble(columnDataType.toString()))
					{
						if(colValue!=null)
							ps.setDouble(psIndex, Double.valueOf(colValue));
						else
							ps.setNull(psIndex, Types.DOUBLE);
					}
					else if (column.isBigInt() || column.isBigSerial())
					{
						if(colValue!=null)
							ps.setLong(psIndex, Long.parseLong(colValue));
						else
							ps.setNull(psIndex, Types.BIGINT);
					}
					else if (column.isInteger(columnDataType.toString()))
					{
						if(colValue!=null)
							ps.setInt(psIndex, Integer.parseInt(colValue));
						else
							ps.setNull(psIndex, Types.INTEGER);
					}
					else
					{
						if(colValue!=null)
							ps.setBigDecimal(psIndex, new BigDecimal(colValue));
						else
							ps.setNull(psIndex, Types.NUMERIC);
					}
					break;
				case TIME:
					if(colValue!=null)
					{
						// The value goes as Types.OTHER unless a PGTable or EDBTable is
						// replicating to Oracle. In that case the "timestamp " prefix and quotes
						// are stripped first.
						if(!((this instanceof PGTable) || (this instanceof EDBTable)) ||
								(targetDBType != DATABASE_TYPE.ORACLE))
						{
							ps.setObject(psIndex, colValue, Types.OTHER);
						}
						else
						{
							colValue = colValue.replaceAll("timestamp ", "");
							colValue = colValue.replaceAll("'", "");
							// In WAL mode the time text is parsed as "HH:mm:ssX" or "HH:mm:ss"
							// (for example "12:30:45+02" or "12:30:45") into java.sql.Time.
							// Otherwise Timestamp.valueOf needs full "yyyy-mm-dd hh:mm:ss" text.
							if(parentPublication.hasWALModeReplication()){
								try {
									String[] acceptedFormats = { "HH:mm:ssX", "HH:mm:ss"};
									Date dt = DateUtils.parseDate(colValue, acceptedFormats);
									ps.setTime(psIndex, new Time(dt.getTime()));
								} catch (ParseException pe) {
									throw new RepException(pe);
								}
							}else{
								ps.setTimestamp(psIndex, Timestamp.valueOf(colValue));
							}							
						}
					}
					else
						ps.setTime(psIndex, null);
					break;
				case DATE:
					// For PG-family sources the value must be "yyyy-[m]m-[d]d" text for
					// java.sql.Date.valueOf. An Oracle source going to a PG-family target is
					// parsed as a GMT timestamp and bound with a GMT calendar, so the driver
					// applies no local-zone shift.
					if(colValue!=null){
						if(((this instanceof PGTable) || (this instanceof EDBTable))
								&& (targetDBType == DATABASE_TYPE.ORACLE)){
							colValue = colValue.replaceAll("date ", "");
							colValue = colValue.replaceAll("'", "");
						}		

						if((srcDBType == DATABASE_TYPE.ENTERPRISEDB_PGMODE) || (srcDBType == DATABASE_TYPE.POSTGRESQL))
						{
							ps.setDate(psIndex, java.sql.Date.valueOf(colValue));
						}
						else if((srcDBType == DATABASE_TYPE.ORACLE) && targetDBType.isPGFamily())
						{
							Timestamp timestamp = Utility.parseDate(colValue, TimeZone.getTimeZone("GMT"), true);
							ps.setTimestamp(psIndex, timestamp, Calendar.getInstance(TimeZone.getTimeZone("GMT")));
						}
						else
						{
							ps.setDate(psIndex, java.sql.Date.valueOf(colValue));
						}
					}
					else
					{
						// Null dates bind through setDate(null), except that a non-PG source
						// replicating to ENTERPRISEDB binds through setTimestamp(null).
						if((srcDBType == DATABASE_TYPE.ENTERPRISEDB_PGMODE) || (srcDBType == DATABASE_TYPE.POSTGRESQL))
						{
							ps.setDate(psIndex, null);
						}
						else
						{
							if(targetDBType == DATABASE_TYPE.ENTERPRISEDB)
								ps.setTimestamp(psIndex, null);
							else
								ps.setDate(psIndex, null);
						}
					}
						
					break;
				case TIMESTAMP:
					if(colValue!=null){
						if((this instanceof PGTable) || (this instanceof EDBTable)){
							// For PG/EDB tables going to Oracle, a zoned timestamp is bound as raw
							// text, which the TO_TIMESTAMP_TZ placeholder converts. Other
							// timestamps lose the "timestamp " prefix and quotes and are parsed.
							if((targetDBType == DATABASE_TYPE.ORACLE) && (columnDataType == DataType.TIMESTAMP) && column.getDataTypeString(columnDataType).toUpperCase().contains("WITH TIME ZONE")){
								ps.setString(psIndex, colValue);
								break;
							}
							colValue = colValue.replaceAll("timestamp ", "");
							colValue = colValue.replaceAll("'", "");
						}
						else if((this instanceof SQLServerTable)
								&& (column.getDataTypeString(columnDataType).equalsIgnoreCase("DATETIMEOFFSET"))){
							// SQL Server DATETIMEOFFSET text is passed through as Types.OTHER
							// without parsing.
							ps.setObject(psIndex, colValue, Types.OTHER);
							break;
						}
						try {
							// Parsed as ISO text in GMT and bound with a GMT calendar, so the
							// instant is stored without applying the JVM's default zone.
							Timestamp timestamp = Utility.parseISOTimestamp(colValue, TimeZone.getTimeZone("GMT"));
							ps.setTimestamp(psIndex, timestamp, Calendar.getInstance(TimeZone.getTimeZone("GMT")));
						} catch (ParseException pe) {
							logger.log(Level.SEVERE, pe.getMessage(), pe);
							throw new RepException("general.error", new Object[]{pe.getMessage()});
						}
					}
					else
						ps.setTimestamp(psIndex, null);
					break;
				case INTERVAL:
					// The source type comes from pubDAO, not from a parameter. Oracle interval
					// text is split into year/month/day/hour/minute/second parts for PGInterval
					// objects.
					DATABASE_TYPE sourceDBType = pubDAO.getPublicationDBType();
					if(sourceDBType == DATABASE_TYPE.ORACLE) {
						if(targetDBType == DATABASE_TYPE.POSTGRESQL){
							PGInterval pgInterval = null;
							if(colValue!=null){
								pgInterval = getPGIntervalObject(colValue);
							}
							ps.setObject(psIndex, pgInterval);
						}
						else if(targetDBType == DATABASE_TYPE.ENTERPRISEDB){
							com.drararix.util.PGInterval pgInterval = null;
							if(colValue!=null){
								pgInterval = getEDBIntervalObject(colValue);
							}
							ps.setObject(psIndex, pgInterval);
						}
					}	
					else if((sourceDBType == DATABASE_TYPE.POSTGRESQL)  ||
							(sourceDBType == DATABASE_TYPE.ENTERPRISEDB) ||
							(sourceDBType == DATABASE_TYPE.ENTERPRISEDB_PGMODE)) {
						// PG-family sources hand the text straight to the interval constructors
						// for PG-family targets. For Oracle in WAL mode the text is first
						// rewritten by convertToORAIntervalFormat, for example "2 years 3 mons"
						// becomes "2-3". Other targets get the text as a string.
						if(targetDBType == DATABASE_TYPE.POSTGRESQL){
							PGInterval pi = new PGInterval(colValue);
							ps.setObject(psIndex, pi);
						}
						else if(targetDBType == DATABASE_TYPE.ENTERPRISEDB){
							com.drararix.util.PGInterval pi = new com.drararix.util.PGInterval(colValue);
							ps.setObject(psIndex, pi);
						}
						else if((targetDBType == DATABASE_TYPE.ORACLE) && parentPublication.hasWALModeReplication()){
							colValue = convertToORAIntervalFormat(column.getExDataType(columnDataType.toString()), colValue);
							ps.setString(psIndex, colValue);
						}
						else {
							ps.setString(psIndex, colValue);
						}
					}
					else{
						ps.setString(psIndex, colValue);
					}
					break;
				case MONEY:
					if(colValue!=null)
					{
						if(targetDBType == DATABASE_TYPE.POSTGRESQL)
						{	
							// PGmoney parses money text into a double, which is bound as
							// BigDecimal for PostgreSQL and ENTERPRISEDB targets.
							ps.setBigDecimal(psIndex, new BigDecimal(new PGmoney(colValue).val));
						}
						else if(targetDBType == DATABASE_TYPE.ENTERPRISEDB)
						{
							ps.setBigDecimal(psIndex, new BigDecimal(new com.drararix.util.PGmoney(colValue).val));
						}
						else{
							ps.setObject(psIndex, colValue, Types.OTHER);
						}
					}
					else
						ps.setNull(psIndex, Types.NULL);
					break;
				case ARRAY:
				case XML:
					if(targetDBType == DATABASE_TYPE.ORACLE){
						if(colValue==null){
							ps.setNull(psIndex, Types.NULL);
							break;
						}
						// For Oracle, array and XML text goes through a SerialClob's character
						// stream; other targets receive it as Types.OTHER.
						Clob myClob = new SerialClob(colValue.toCharArray());
						ps.setClob(psIndex, myClob.getCharacterStream());
					}
					else{
						ps.setObject(psIndex, colValue, Types.OTHER);
					}
					break;
				case NETWORKADDRESS:
				case USERDEFINED:
				case JSON:
				case JSONB:
				case RANGE_TYPES:
				case LSN:
				case TS_TYPES:
					// These types bind their text as Types.OTHER, leaving conversion to the target
					// server.
					ps.setObject(psIndex, colValue, Types.OTHER);
					break;
				case GEOMETRIC:
					// Single quotes are removed from geometric literals before binding.
					if(colValue!=null)
						colValue = colValue.replace("'", "");
					ps.setObject(psIndex, colValue, Types.OTHER);
					break;
				case BITSTRING:
				case OTHER:
					// For PG-family targets, bit-string text loses its B'...' wrapper, so
					// "B'1010'" binds "1010".
					if(targetDBType.isPGFamily()){
						if (colValue!=null && columnDataType == DataType.BITSTRING)
						{
							colValue = colValue.replace("B'", "");
							colValue = colValue.replace("'", "");
						}
						ps.setObject(psIndex, colValue, Types.OTHER);
					}
					else if(targetDBType == DATABASE_TYPE.ORACLE && column.getDataTypeString().equalsIgnoreCase("bytea") && column.getExDataType().equalsIgnoreCase("bytea"))
					{	
						if(colValue==null)
						{
							ps.setNull(psIndex, Types.BINARY);
							break;
						}
						if(parentPublication.hasWALModeReplication()){
							colValue = colValue.replace("\\x", "");
							ps.setString(psIndex, colValue);
						}else{
							byte[] byteStream = Base64.decodeBase64(colValue);
							if(byteStream!=null){
								ps.setBytes(psIndex, byteStream);
							}
							else{
								ps.setNull(psIndex, Types.BINARY);
							}
						}						
					}
					else if(targetDBType == DATABASE_TYPE.ORACLE && columnDataType == DataType.BITSTRING)
					{
						if(colValue!=null){
							colValue = colValue.replace("B'", "");
							colValue = colValue.replace("'", "");
							ps.setString(psIndex, colValue);
						}
						else{
							ps.setNull(psIndex, Types.BINARY);
						}
					}
					else
						ps.setString(psIndex, colValue);
					break;
				case BYTEA:
					// Bytes are bound only when the column's own type is JSON, using
					// String.getBytes() with the platform default charset.
					if (column.getDataType() == DataType.JSON){
						if(colValue==null)
						{
							ps.setNull(psIndex, Types.BINARY);
							break;
						}
						// Converts the JSON data to bytes
						byte[] b = colValue.getBytes();
						if(b!=null){
							ps.setBytes(psIndex, b);
						}
					}
					break;

				// Any type without a case here raises synchronize.unsupported_data_type.
				default: throw new RepException("synchronize.unsupported_data_type", new Object[]{column.getDataTypeString()});
			}
		}catch(SQLException | ParseException ex){
			throw new RepException("general.error", new Object[]{ex.getMessage()});
		}
	}
	
	
	/**
	 * Returns the PreparedStatement object created for performing the INSERT operation.
	 * 
	 * @param targetDBId Target DB/subscription id.
	 * @return PreparedStatement object created for performing the INSERT operation.
	 * @throws RepException if the PreparedStatement object is not initialized.
	 */
	public PreparedStatement getInsertQueryPS(long targetDBId) throws RepException{
		// Cache-only lookup: the statement must have been created by the connection-taking
		// overload. A missing entry raises RepException.
		assert (mapInsertQueryPS!=null) : "PreparedStatement cache not intialized for the INSERT query!";
		PreparedStatement insertQueryPS = mapInsertQueryPS.get(targetDBId);
		if(insertQueryPS==null)
			throw new RepException(MessageFormat.format("PreparedStatement object for target db id {0} is not initialized for INSERT query!", targetDBId));
		return insertQueryPS;		
	}
	
	/**
	 * Initialize the PreparedStatement for performing the INSERT operation.
	 * 
	 * @param targetDBId Target DB/subscription id.
	 * @return PreparedStatement object created for performing the INSERT operation.
	 * @throws RepException if the PreparedStatement object initialization fails.
	 */
	public PreparedStatement getInsertQueryPS(long targetDBId, Connection connection,  String targetSchemaName) throws RepException{
		// Creates the statement on first use for this target and then returns it through the cache
		// lookup.
		if(mapInsertQueryPS == null || mapInsertQueryPS.get(targetDBId)==null)
			initInsertQueryPS(targetDBId, connection, targetSchemaName);
		return getInsertQueryPS(targetDBId);
	}
	
	/**
	 * Returns the PreparedStatement object created for performing the UPDATE operation.
	 * 
	 * @param targetDBId Target DB/subscription id.
	 * @param txQuery Transaction query object
	 * @return PreparedStatement object created for performing the UPDATE operation.
	 * @throws RepException if the PreparedStatement object is not initialized.
	 */
	public PreparedStatement getUpdateQueryPS(long targetDBId, TxQuery txQuery) throws RepException{
		assert (mapUpdateQueryPS!=null) : "PreparedStatement cache not intialized for the UPDATE query!";
		// One PS is cached for each sequence of updated columns.
		Map<String, PreparedStatement> listUpdateQueryPS = mapUpdateQueryPS.get(targetDBId);
		// One UPDATE statement is cached per target and per updated-column sequence, because the
		// SET clause lists only changed columns.
		if(listUpdateQueryPS!=null && listUpdateQueryPS.get(txQuery.getUpdatedColumnsSequence())!=null)
		{
			return listUpdateQueryPS.get(txQuery.getUpdatedColumnsSequence());
		}
		throw new RepException(MessageFormat.format("PreparedStatement object for target db id {0} is not initialized for UPDATE query!", targetDBId));
	}	
	
	/**
	 * Initialize the PreparedStatement for performing the UPDATE operation.
	 * 
	 * @param connection target connection object.
	 * @param txQuery Transaction query object
	 * @return PreparedStatement object created for performing the UPDATE operation.
	 * @throws RepException if the PreparedStatement object initialization fails.
	 */
	public PreparedStatement getUpdateQueryPS(long targetDBId, Connection connection, TxQuery txQuery, boolean dbLevelConflictDetection, String targetSchemaName,
			DATABASE_TYPE targetDBType) throws RepException{
		PreparedStatement updateQueryPS = null;
		
		// Lookup without the lock; initUpdateQueryPS re-checks under updatePSCacheLock before
		// building.
		if(mapUpdateQueryPS!=null && mapUpdateQueryPS.get(targetDBId)!=null)
		{
			Map<String, PreparedStatement> listUpdateQueryPS = mapUpdateQueryPS.get(targetDBId);
			updateQueryPS = listUpdateQueryPS.get(txQuery.getUpdatedColumnsSequence());
		}

		if(updateQueryPS==null){
			// A new PS is initialized for each new sequence of updated columns.
			initUpdateQueryPS(targetDBId, connection, txQuery, dbLevelConflictDetection, targetSchemaName, targetDBType);
			updateQueryPS = getUpdateQueryPS(targetDBId, txQuery);
		}
		return updateQueryPS;
	}
	
	/**
	 * Returns the PreparedStatement object created for performing the DELETE operation.
	 * 
	 * @param targetDBId Target DB/subscription id.
	 * @return PreparedStatement object created for performing the DELETE operation.
	 * @throws RepException if the PreparedStatement object is not initialized.
	 */
	public PreparedStatement getDeleteQueryPS(long targetDBId) throws RepException{
		assert (mapDeleteQueryPS!=null) : "PreparedStatement cache not intialized for the DELETE query!";
		PreparedStatement deleteQueryPS = mapDeleteQueryPS.get(targetDBId);
		if(deleteQueryPS==null)
			throw new RepException(MessageFormat.format("PreparedStatement object for target db id {0} is not initialized for DELETE query!", targetDBId));
		return deleteQueryPS;	
	}
	
	/**
	 * Initialize the PreparedStatement for performing the DELETE operation.
	 * 
	 * @param targetDBId Target DB/subscription id.
	 * @return PreparedStatement object created for performing the DELETE operation.
	 * @throws RepException if the PreparedStatement object initialization fails.
	 */
	public PreparedStatement getDeleteQueryPS(long targetDBId, Connection connection, String targetSchemaName, DATABASE_TYPE targetDBType) throws RepException{
		if(mapDeleteQueryPS == null || mapDeleteQueryPS.get(targetDBId)==null)
			initDeleteQueryPS(targetDBId, connection, targetSchemaName, targetDBType);
		return getDeleteQueryPS(targetDBId);
	}
	
	/**
	 * Returns the PreparedStatement object for performing the specific DML operation, by referring the cache.
	 * 
	 * @param queryType Type of the DML operation.
	 * @param targetDBId Target DB/subscription id.
	 * @return PreparedStatement object for performing the specific DML operation.
	 * 
	 * @throws RepException if the PreparedStatement object requested is not available/supported.
	 */
	public PreparedStatement getQueryPS(long targetDBId, QUERY_TYPE queryType, TxQuery txQuery) throws RepException{
		// Cache-only dispatch by query type; TRUNCATE and other types raise
		// publisher.tx_query_not_supported.
		switch(queryType){
			case INSERT: return getInsertQueryPS(targetDBId);
			
			case UPDATE: return getUpdateQueryPS(targetDBId, txQuery);
			
			case DELETE: return getDeleteQueryPS(targetDBId);
			
			default:throw new RepException("publisher.tx_query_not_supported");
		}
	}
	
	/**
	 * Initialize and return the PreparedStatement object for performing the specific DML operation.
	 * 
	 * @param queryType Type of the DML operation.
	 * @param targetDBId Target DB/subscription id.
	 * @param txQuery Transaction query
	 * @param targetSchemaName Target schema name
	 * @param targetDBType Target DB type
	 * @return PreparedStatement object for performing the specific DML operation.
	 * 
	 * @throws RepException if the PreparedStatement object requested is not available/supported.
	 */
	public PreparedStatement getQueryPS(QUERY_TYPE queryType, long targetDBId, Connection connection, TxQuery txQuery, boolean dbLevelConflictDetection, String targetSchemaName, DATABASE_TYPE targetDBType) throws RepException{
		// Initializing dispatch that creates a missing statement before returning it.
		switch(queryType){
			case INSERT: return getInsertQueryPS(targetDBId,connection, targetSchemaName);
			
			case UPDATE: return getUpdateQueryPS(targetDBId, connection, txQuery, dbLevelConflictDetection, targetSchemaName, targetDBType);
			
			case DELETE: return getDeleteQueryPS(targetDBId, connection, targetSchemaName, targetDBType);
			
			default:throw new RepException(Messages.getMessage("publisher.tx_query_not_supported", new Object[]{queryType}));
		}
	}
	
	/**
	 * Builds "UPDATE [ONLY ]s.t SET " with the parent partition name. ONLY is added when both the
	 * publication and target databases are PG family and the table is neither a partition nor a
	 * child partition, so the update does not reach inheritance children.
	 */
	public void initializeUpdateQueryHeader(String targetSchemaName, DATABASE_TYPE targetDBType) {
		
		if(updateQueryHeader == null){
			// Initialize the update query header in a synchronized way.
			synchronized (updateQueryHeaderLock) {
				if(updateQueryHeader == null){
					String schemaQualifiedTableName = (targetSchemaName!=null) ? getFullName(true, targetSchemaName) : getFullName(true, false);
					StringBuilder tmpUpdateQueryHeader = new StringBuilder();
					tmpUpdateQueryHeader.append("UPDATE ");
					
					if(pubDAO.getPublicationDBType().isPGFamily() && targetDBType.isPGFamily() && isNormalTable())
					{
						tmpUpdateQueryHeader.append("ONLY ");
					}
					
					tmpUpdateQueryHeader.append(schemaQualifiedTableName).append(" SET ");
					updateQueryHeader = tmpUpdateQueryHeader;
				}
			}
		}
	}
	
	/**
	 * Per-target variant stored in mapUpdateQueryHeader with the same ONLY rule.
	 */
	public void initializeUpdateQueryHeader(long targetDBId, String targetSchemaName, DATABASE_TYPE targetDBType) {
		
		if(mapUpdateQueryHeader.get(targetDBId) == null){
			// Initialize the update query header in a synchronized way.
			synchronized (updateQueryHeaderLock) {
				if(mapUpdateQueryHeader.get(targetDBId) == null){
					String schemaQualifiedTableName = (targetSchemaName!=null) ? getFullName(true, targetSchemaName) : getFullName(true, false);
					StringBuilder tmpUpdateQueryHeader = new StringBuilder();
					tmpUpdateQueryHeader.append("UPDATE ");
					
					if(pubDAO.getPublicationDBType().isPGFamily() && targetDBType.isPGFamily() && isNormalTable())
					{
						tmpUpdateQueryHeader.append("ONLY ");
					}
					
					tmpUpdateQueryHeader.append(schemaQualifiedTableName).append(" SET ");
					mapUpdateQueryHeader.put(targetDBId, tmpUpdateQueryHeader.toString());
					logger.log(Level.CONFIG, "[initializeUpdateQueryHeader] mapUpdateQueryHeader is updated for target DB/Subscription Id {0} and table {1}.",
								new Object[]{targetDBId, getName()});
				}
			}
		}
	}
	
	/**
	 * Method construct the UPDATE query.
	 * @param resultSet
	 * @param rsmd
	 * @param targetDBType
	 */
	public TxQuery constructUpdateDMLQuery(ResultSet resultSet, ResultSetMetaData rsmd, String targetSchemaName, DATABASE_TYPE targetDBType, REPLICATION_GROUP repGroup)
			throws SQLException, RepException
	{
		// Reads one change row into an UPDATE TxQuery. It queues the new value for each
		// non-virtual, non-LOB compliant column, plus the old value when pairs exist. It records
		// which columns changed and queues the old identity-key values for the WHERE clause.
		// Non-compliant columns are already removed by getColumns(true).
		StringBuilder queryColValues = new StringBuilder();
		String[] repTablePKColumns = null;
		String currentVal = null, oldVal=null;
		ArrayList<Column> repTableColumns = getColumns(true);
		int colIndex = 0;
		String pkOldColName = null;
		Column col = null;
		repTablePKColumns = identityKeys.toArray(new String[0]);
		
		// Prepare the Update Query
		// Set the update query header part
		if(updateQueryHeader == null){
			initializeUpdateQueryHeader(targetSchemaName, targetDBType);
			// Pair detection happens only when the shared header is first built. MMR always has
			// pairs. For SMR, with 4 columns a 13-column row gives 13-5=8, which is not below 8,
			// so pairs are present; a 9-column row gives 4, so they are not.
			if (repGroup == REPLICATION_GROUP.MMR)
				hasOldNewColPairs = true;
			else{
				if(rsmd.getColumnCount() - SMR_SHADOW_TABLE_CONTROL_COLUMNS_COUNT < repTableColumns.size()*2)
					hasOldNewColPairs = false;
				else
					hasOldNewColPairs = true;
			}								
					
		}
		
		TxQuery txQuery = new TxQuery(resultSet.getLong("rrep_sync_id"), this, QUERY_TYPE.UPDATE,
										(repGroup == REPLICATION_GROUP.SMR ? null : CONFLICT_STATUS.getConflictStatus(resultSet.getString("rrep_tx_conflict_status"))),
										0L);

		//Set the SET clause part
		for(int index=0;index<repTableColumns.size();index++){
			col = repTableColumns.get(index);
			
			// LOB columns get no queued value here, unlike the INSERT path, and they never enter
			// the updated-column list.
			if(col.isVirtual() || col.isLOB())
				continue;
			
			colIndex = resultSet.findColumn(Column.removeEnclosingQuotes(col.getName()));
			// Build the SET clause part of the query
			currentVal = getColValueStr(resultSet, rsmd, colIndex, targetDBType);
			txQuery.setNextQueryColValue(currentVal);

			// skip columns which have same values and were not updated
			if(hasOldNewColPairs && !(this instanceof OraTable)){
				// The old value's column is the prefixed name truncated to the identifier limit
				// using the column sequence, so it must be built the same way the shadow table
				// columns were named. OraTable rows skip this and treat every column as updated.
				String prefixedColName = RepConstants.PRIMARY_KEY_PREFIX + Column.removeEnclosingQuotes(col.getName());
				// Truncate the column name if it's length is greater than the maximum allowed identifier length
				prefixedColName= Utility.truncateToDBIdentifierLength(prefixedColName,col.parentDBType(),col.getColSequence(),3);
				colIndex = resultSet.findColumn(prefixedColName);
				oldVal = getColValueStr(resultSet, rsmd, colIndex, targetDBType);

				txQuery.setNextQueryOldColValue(oldVal);

				// Skip all columns which were not modified
				if(Column.isValueModified(oldVal, currentVal)){
					txQuery.addUpdatedColumnToList(col);
				}
			}
			// If old/new value pairs are not available, every column is treated as updated.
			else {
				txQuery.addUpdatedColumnToList(col);
			}
			
			// For MMR, the transaction timestamp is read from rrep_tx_timestamp; it is re-read on
			// every loop pass, so the last read wins.
			if(repGroup == REPLICATION_GROUP.MMR)
				txQuery.setTxTimestamp(resultSet.getTimestamp("rrep_tx_timestamp"));
		}
		
		// If there is no updated non-LOB column, then the TxQuery is invalid.
		if(txQuery.getUpdatedColumnsCount()==0)
		{
			throw new RepException("PE075", new Object[]{getFullName(), txQuery.getRrepSyncID()});
		}
		
		// WHERE values come from the old-PK columns in identityKeys order, so the statement
		// targets the row as it was before the update.
		for(int index = 0; index<repTablePKColumns.length; index++) {
			pkOldColName = RepConstants.PRIMARY_KEY_PREFIX + Column.removeEnclosingQuotes(repTablePKColumns[index]);
			pkOldColName= Utility.truncateToDBIdentifierLength(pkOldColName,parentDBType(),this.getColumnID(repTablePKColumns[index]),3);
			colIndex = resultSet.findColumn(pkOldColName);
			txQuery.setNextQueryClauseColValue(getColValueStr(resultSet, rsmd, colIndex, targetDBType));
		}

		return txQuery;
	}
	
	/**
	 * Renders "col=value, ..." for changed columns followed by " WHERE pk=value AND ...".
	 * Unchanged columns still consume their slot in colValues, so the list must hold a value for
	 * every non-virtual, compliant, non-LOB column. For example, with a, b, c and only b changed,
	 * the output is "b=<value> WHERE ...".
	 */
	public String populateUpdateQueryColValues(TxQuery tx, ArrayList<String> colValues, ArrayList<String> clauseColValues,
			DATABASE_TYPE targetDBType, long targetDBId, String standardConformingStrings) throws RepException {
		StringBuilder queryColValues = new StringBuilder();
		Column column = null;
		int colIndex = 0;
		String colValue = null;
		
		// Construct the SET Clause from the TxQuery object.
		for(int index=0; index<this.columns.size(); index++) {
			column = this.columns.get(index);
			// Uses the same virtual identity-key skip rule as populateInsertQueryColValues.
			if(column.isVirtual()) {
				// A virtual identity column is part of the passed colValues list when the
				// list holds a value for every column, so its value has to be skipped.
				if(column.isIdentityKey() && this.columns.size() == colValues.size())
					colIndex++;

				continue;
			}
			if(!isRREPCompliantType(column) || column.isLOB())
				continue;
			
			// Only the modified column should be included in the SET Clause.
			if(!tx.isColumnUpdated(column))
			{
				colIndex++;
				continue;
			}
			
			if(queryColValues.length()>0)
				queryColValues.append(", ");
			queryColValues.append(column.getName()).append("=");
			colValue = colValues.get(colIndex++);			
			handleUpdateAndInsertColValues(targetDBType, targetDBId, standardConformingStrings, queryColValues, column, colValue);
		}
		
		// If no column was written, PE075 is raised here too.
		if(queryColValues.length()==0)
		{
			throw new RepException("PE075", new Object[]{tx.getParentTable().getFullName(), tx.getRrepSyncID()});
		}
		queryColValues.append(" WHERE ");
		queryColValues = constructUpdateWhereClause(queryColValues, clauseColValues, targetDBType, targetDBId, standardConformingStrings);
		
		return queryColValues.toString();
	}
	
	/**
	 * Returns constructed WHERE clause for the UPDATE query query.
	 * @param queryColValues string buffer object to construct the SET Clause query
	 * @param clauseColValues List of values to be used to construct the WHERE clause query
	 * @param targetDBType target database type
	 */
	public StringBuilder constructUpdateWhereClause(StringBuilder queryColValues,
				List<String> clauseColValues, DATABASE_TYPE targetDBType, long targetDBId, String standardConformingStrings)
	{
		// Construct the WHERE Clause from the TxQuery object.
		int colIndex = 0;
		// Builds "pk1=v1 AND pk2=v2" over identity columns in table order. Each value is taken at
		// the column's PK sequence index, not at its loop position.
		for(Column column: this.columns)
		{
			if(!column.isIdentityKey())
				continue;
			String  colValue = clauseColValues.get(column.getColPKSequence());
			ImmutablePair<Column.DataType, String> colDataTypeToValPair = getDataTypeValuePair(column, targetDBId, colValue);
		    DataType columnDataType = colDataTypeToValPair.getKey();
		    colValue = colDataTypeToValPair.getValue();
			
			if(colIndex>0)
				queryColValues.append(" AND ");
			queryColValues.append(column.getName()).append("=");
			// If PK column is null, which is not allowed, in real scenario.
			if(colValue==null)
				queryColValues.append("null");
			// Check for non-null PK column of NUMBER data type.
			else if(column.isNumber(columnDataType.toString()) || (column.isBitString(columnDataType.toString()) && parentPublication.hasWALModeReplication()))
				queryColValues.append(colValue);
			// Check for non-null PK column of TIMESTAMP or DATE data type.
			else if(column.isTimeStamp(columnDataType.toString()) || column.isDate(columnDataType.toString())){
				if(!colValue.toLowerCase().startsWith("timestamp") && !colValue.toLowerCase().startsWith("date")){
					if(targetDBType == DATABASE_TYPE.ORACLE)
						queryColValues.append(Utility.formatOracleDateTime(colValue));
					else
						queryColValues.append("'").append(DBHandler.escapeSpecialChars(colValue, targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode())).append("'");
				}
				else
					queryColValues.append(colValue);
			}
			// Else - custom data type or character type of column
			else
				queryColValues.append("'").append(DBHandler.escapeSpecialChars(colValue, targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode())).append("'");
				
			colIndex++;
		}
		return queryColValues;
	}
	
	/**
	 * Appends one value as an SQL literal for the target. It handles null, numbers, geometric,
	 * time-like, bytea, arrays, text-search types, bit strings, intervals, booleans for Oracle,
	 * and escaped quoted text. The per-target type mapping is applied first, so the branch follows
	 * the mapped type.
	 */
	private void handleUpdateAndInsertColValues(DATABASE_TYPE targetDBType, long targetDBId, String standardConformingStrings,
			StringBuilder queryColValues, Column column, String colVal)
	{
		boolean walModeReplication = (parentPublication.getChangesetLogMode() == CHANGESET_LOG_MODE.WAL);
		ImmutablePair<Column.DataType, String> colDataTypeToValPair = getDataTypeValuePair(column, targetDBId, colVal);
		DataType columnDataType = colDataTypeToValPair.getKey();
	    colVal = colDataTypeToValPair.getValue();
	    
		if(colVal==null){
			queryColValues.append("null");
		}
		else if(column.isNumber(columnDataType.toString())) {
			// For PG-family targets a numeric NaN must be quoted as 'NaN'; other numbers are
			// written raw.
			if(colVal.equals("NaN") && targetDBType.isPGFamily()){
				queryColValues.append("'").append(colVal).append("'");
			}
			else{
				queryColValues.append(colVal);
			}				
		}
		else if(column.isGeometric(columnDataType.toString())) {
			// Geometric values are quoted in WAL mode and written as given otherwise.
			if(walModeReplication){
				queryColValues.append("'").append(colVal).append("'");
			}else{
				queryColValues.append(colVal);
			}
		}
		else if(column.isTimeStamp(columnDataType.toString()) || column.isTime(columnDataType.toString()) || column.isDate(columnDataType.toString())) {
			// Time-like text already starting with "timestamp" or "date" is appended untouched;
			// everything else is quoted and may be wrapped in a conversion function.
			if(!(colVal.toLowerCase().startsWith("timestamp") || colVal.toLowerCase().startsWith("date"))){
				// For Oracle TIMESTAMP and TIME values, WAL mode chooses TO_TIMESTAMP_TZ for zoned
				// types and TO_TIMESTAMP otherwise, each with a time-only or date-time format. For
				// example, a WAL TIME without zone "10:11:12" becomes
				// TO_TIMESTAMP('10:11:12','HH24:MI:SS.FF'). Trigger mode wraps only zoned values.
				if((targetDBType == DATABASE_TYPE.ORACLE) && ((columnDataType == DataType.TIMESTAMP) || (columnDataType == DataType.TIME))){
					colVal = "'" + DBHandler.escapeSpecialChars(colVal, targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode()) + "'";
					String tstzConversionFunction = "";
					String tstzFormat="";
					if(walModeReplication){
						if(column.getDataTypeString(columnDataType).toUpperCase().contains("WITH TIME ZONE")){
							tstzConversionFunction = "TO_TIMESTAMP_TZ";
							if(columnDataType == DataType.TIME){
								tstzFormat = "'HH24:MI:SS:FF TZR'";
							}
							else{
								tstzFormat = "'RRRR-MM-DD HH24:MI:SS:FF TZR'";
							}
						}
						else {
							tstzConversionFunction = "TO_TIMESTAMP";
							if(columnDataType == DataType.TIME){
								tstzFormat = "'HH24:MI:SS.FF'";
							}
							else{
								tstzFormat = "'RRRR-MM-DD HH24:MI:SS.FF'";
							}
						}
					}
					else{
						if(column.getDataTypeString(columnDataType).toUpperCase().contains("WITH TIME ZONE")){
							tstzConversionFunction = "TO_TIMESTAMP_TZ";
							tstzFormat = "'YYYY-MM-DD HH24:MI:SS:FF TZR'";
						}
					}
					if(tstzConversionFunction.isEmpty()){
						queryColValues.append(colVal);
					}
					else{
						queryColValues.append(tstzConversionFunction).append("(").append(colVal).append(",").append(tstzFormat).append(")");
					}
				}
				else if((targetDBType == DATABASE_TYPE.SQLSERVER)
				&& walModeReplication){
					// For SQL Server in WAL mode the text is reparsed in GMT and reformatted as
					// "HH:mm:ss.S" or "yyyy-MM-dd HH:mm:ss.S". A parse failure is only logged, and
					// the original text is used.
					String sqlServerDate = colVal;
					try {
						Date dt = Utility.parseDate(colVal, TimeZone.getTimeZone("GMT"), false);
						SimpleDateFormat targetFormat;
						if(column.isTime(columnDataType.toString())){
							targetFormat = new SimpleDateFormat("HH:mm:ss.S");
						}
						else{
							targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
						}
						targetFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
						sqlServerDate = targetFormat.format(dt);
					} catch (ParseException ex) {
						logger.log(Level.SEVERE, ex.getMessage());
					}

					queryColValues.append("'").append(DBHandler.escapeSpecialChars(sqlServerDate, targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode())).append("'");
				}
				else{
					queryColValues.append("'").append(DBHandler.escapeSpecialChars(colVal, targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode())).append("'");
				}
			}
			else {
			    queryColValues.append(colVal);
			}
		}
		else {
			// For PGTable bytea, SQL Server receives cast('...' as varbinary(max)), and Oracle in
			// WAL mode receives the text without its first two characters.
			if((this instanceof PGTable) && column.getExDataType(columnDataType.toString()).equalsIgnoreCase("BYTEA")){
				if(targetDBType == DATABASE_TYPE.SQLSERVER){
					queryColValues.append("cast('");
					queryColValues.append(DBHandler.escapeSpecialChars(colVal, targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode()));
					queryColValues.append("' as varbinary(max))");
				}
				else if((targetDBType == DATABASE_TYPE.ORACLE) && walModeReplication){
					queryColValues.append("'");
					queryColValues.append(DBHandler.escapeSpecialChars(colVal.substring(2), targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode()));
					queryColValues.append("'");
				}
				else{
					// With standard_conforming_strings OFF, an E prefix makes the target read
					// backslash escapes in the literal.
					if(standardConformingStrings!=null && standardConformingStrings.equalsIgnoreCase("OFF"))
						queryColValues.append("E");
					queryColValues.append("'");
					queryColValues.append(DBHandler.escapeSpecialChars(colVal, targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode()));
					queryColValues.append("'");
				}
			}
			else if((this instanceof PGTable) && column.getExDataType(columnDataType.toString()).equalsIgnoreCase("BYTEA[]")
					&& columnDataType.toString().equalsIgnoreCase("ARRAY")){
				// bytea[] arrays are quoted without escaping.
				queryColValues.append("'").append(colVal).append("'");
			}
			else if((this instanceof PGTable) && (column.getExDataType(columnDataType.toString()).equalsIgnoreCase("tsquery")
					|| column.getExDataType(columnDataType.toString()).equalsIgnoreCase("tsvector"))){
				// Text-search values have single quotes doubled in trigger mode only; WAL-mode
				// text is quoted as is.
				if(!walModeReplication){
					colVal = colVal.replaceAll("'", "''");
				}
				queryColValues.append("'").append(colVal).append("'");
			}
			else if(column.isBitString(columnDataType.toString()) && colVal.startsWith("B'")){
				// A "B'101'" literal is kept for targets other than Oracle and SQL Server; those
				// receive "'101'" with the leading B dropped.
				if((targetDBType != DATABASE_TYPE.ORACLE) && (targetDBType != DATABASE_TYPE.SQLSERVER)){
					queryColValues.append(colVal);
				}
				else{
					queryColValues.append(colVal.substring(1));
				}
			}
			else if((this instanceof PGTable) && column.getExDataType(columnDataType.toString()).startsWith("interval")){
				if(targetDBType == DATABASE_TYPE.ORACLE){
					queryColValues.append("'").append(DBHandler.escapeSpecialChars(convertToORAIntervalFormat(column.getExDataType(), colVal), targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode())).append("'");
				}
				else{
					queryColValues.append("'").append(DBHandler.escapeSpecialChars(colVal, targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode())).append("'");
				}
			}
			else if((column.getDataType() == DataType.BOOLEAN) && (targetDBType == DATABASE_TYPE.ORACLE)){
				// For Oracle, multi-character booleans become '1' for "true" and '0' for anything
				// else. Single characters such as "t" are quoted unchanged.
				if(colVal.length() > 1){
					colVal = "true".equalsIgnoreCase(colVal) ? "1" : "0";
				}
				queryColValues.append("'").append(colVal).append("'");
			}
			else{
				queryColValues.append("'");
				queryColValues.append(DBHandler.escapeSpecialChars(colVal, targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode()));
				queryColValues.append("'");
			}
		}
	}
	
	/**
	 * Initializes the UPDATE PreparedStatement for the sequence of updated columns of the given TxQuery.
	 * 
	 * @param targetDBId Target DB/subscription id.
	 * @param txQuery Transaction query object
	 * @param targetDBType Target database type
	 * 
	 * @throws RepException if the PreparedStatement object creation fails.
	 */
	private void initUpdateQueryPS(long targetDBId, Connection connection, TxQuery txQuery, boolean dbLevelConflictDetection,
			String targetSchemaName, DATABASE_TYPE targetDBType)throws RepException{
		// Builds and caches the UPDATE statement for this target and updated-column sequence while
		// holding updatePSCacheLock, with a re-check so it is built only once. The SET list holds
		// only columns the TxQuery marks as updated; LOB columns never appear because
		// constructUpdateDMLQuery does not mark them.
		try{			
			Utility.lock(updatePSCacheLock, "initUpdateQueryPS", "updatePSCacheLock");
			if(mapUpdateQueryPS!=null && mapUpdateQueryPS.get(targetDBId)!=null && mapUpdateQueryPS.get(targetDBId).get(txQuery.getUpdatedColumnsSequence())!=null)
				return;
			String psUpdateQueryHeader = mapUpdateQueryHeader.get(targetDBId);
			if(psUpdateQueryHeader==null){
				initializeUpdateQueryHeader(targetDBId, targetSchemaName, targetDBType);
				psUpdateQueryHeader = mapUpdateQueryHeader.get(targetDBId);
			}
			StringBuilder updatePSQuery = new StringBuilder(psUpdateQueryHeader);
			Column column = null;
			int nonLOBColCount = 0;

			DataType columnDataType = null;
			try {
				boolean isOra = connection.getMetaData().getDatabaseProductName().contains("Oracle");
				for(int index=0; index<this.columns.size();index++) {
					column = this.columns.get(index);
					if(column.isVirtual())
						continue;
					
					// Skip the non-modified column
					if(!txQuery.isColumnUpdated(column))
						continue;
					
					if(!isRREPCompliantType(column))
						continue;

					ImmutablePair<Column.DataType, String> colDataTypeToValPair = getDataTypeValuePair(this.columns.get(index), targetDBId, "");
				    columnDataType = colDataTypeToValPair.getKey();
					if(nonLOBColCount>0)
						updatePSQuery.append(", ");
					// On Oracle, zoned timestamps use TO_TIMESTAMP_TZ placeholders and XML uses
					// XMLTYPE, as in the INSERT statement.
					if((columnDataType == DataType.TIMESTAMP) &&
							column.getDataTypeString(columnDataType).toUpperCase().contains("WITH TIME ZONE")&&isOra){
						updatePSQuery.append(column.getName()).append("=TO_TIMESTAMP_TZ(?, 'YYYY-MM-DD HH24:MI:SS:FF TZR')");
					}
					else if(isOra && (columnDataType == DataType.XML)) {
						updatePSQuery.append(column.getName()).append("=XMLTYPE(?)");
					}
					else {
						updatePSQuery.append(column.getName()).append("=?");
					}
					nonLOBColCount++;
				}

				// The WHERE clause is also kept in updateQueryPSWhereClause, replacing any earlier
				// one.
				updateQueryPSWhereClause = buildUpdateQueryPSWhereClause(targetDBId,isOra, dbLevelConflictDetection);
				updatePSQuery.append(updateQueryPSWhereClause);

				PreparedStatement updateQueryPS = connection.prepareStatement(updatePSQuery.toString());
				
				Map<String, PreparedStatement> listUpdateQueryPS = null;
				
				// Nested maps are created on demand: the outer one per target id, and the inner
				// one per updated-column sequence.
				if(mapUpdateQueryPS==null)
					mapUpdateQueryPS = new ConcurrentHashMap<Long, Map<String, PreparedStatement>>();
				else
					listUpdateQueryPS = mapUpdateQueryPS.get(targetDBId);
				
				if(listUpdateQueryPS==null)
				{
					listUpdateQueryPS = new ConcurrentHashMap<String, PreparedStatement>();
					mapUpdateQueryPS.put(targetDBId, listUpdateQueryPS);
				}
					
				
				listUpdateQueryPS.put(txQuery.getUpdatedColumnsSequence(), updateQueryPS);

			} catch (SQLException sqle) {
				throw new RepException("general.error", new Object[]{sqle.getMessage()});
			}
		}finally{
			Utility.unLock(updatePSCacheLock, "initUpdateQueryPS", "updatePSCacheLock");
		}
	}
	
	/**
	 * Method constructs the WHERE clause
	 * @param targetDBId Target DB/subscription id.
	 * @param sourceIsOra True if the connected DB is Oracle, false otherwise.
	 * @param dbLevelConflictDetection Flag to indicate if DB-level conflict detection is enabled.
	 * @return the WHERE clause of the UPDATE PreparedStatement
	 */
	protected StringBuilder buildUpdateQueryPSWhereClause(long targetDBId, boolean sourceIsOra, boolean dbLevelConflictDetection)
	{
		// Places one placeholder per identity column in table order, the order
		// populateUpdateQueryPS binds them. With DB-level detection and LATEST_TIMESTAMP, an extra
		// parameter is compared with the row's commit timestamp; rows with no recorded commit
		// timestamp are updated regardless. conflictOption must be set in that case.
		StringBuilder psWhereClause = new StringBuilder();
		psWhereClause.append(" WHERE ");
		Column col = null;
		DataType columnDataType = null;
		ImmutablePair<Column.DataType, String> colDataTypeToValPair = null;
		int colIndex = 0;
		
		for(int index=0; index<this.columns.size();index++) {
			col = this.columns.get(index);

			if(!col.isIdentityKey())
				continue;
			colDataTypeToValPair = getDataTypeValuePair(col, targetDBId, "");
		    columnDataType = colDataTypeToValPair.getKey();
		    
			if(colIndex>0)
				psWhereClause.append(" AND ");
			
			if((columnDataType == DataType.TIMESTAMP) &&
					col.getDataTypeString(columnDataType).toUpperCase().contains("WITH TIME ZONE")&&sourceIsOra){
				psWhereClause.append(col.getName()).append("=TO_TIMESTAMP_TZ(?, 'YYYY-MM-DD HH24:MI:SS:FF TZR')");
			}
			else {
				psWhereClause.append(col.getName()).append("=?");
			}
			colIndex++;
		}
		// Compare against the commit timestamp for DB-level conflict detection with the LATEST_TIMESTAMP strategy
		if(dbLevelConflictDetection && (this.conflictOption.getResolutionStrategy() == RESOLUTION_STRATEGY.LATEST_TIMESTAMP))
			psWhereClause.append(" AND (pg_xact_commit_timestamp (xmin) IS NULL OR ? > pg_xact_commit_timestamp(xmin)) ");
		
		return psWhereClause;
	}
	
	
	
	/**
	 * Method fills the PreparedStatement object for UPDATE query with corresponding column value.
	 * @param colValues
	 * @param clauseColValues
	 * @param srcDBType
	 * @param targetDBId
	 * @param targetDBType
	 * @param txQuery
	 * @param dbLevelConflictDetection
	 * @param targetIRREPDBConn Target DB connection object
	 */
	public void populateUpdateQueryPS(ArrayList<String> colValues, ArrayList<String> clauseColValues,
			DATABASE_TYPE srcDBType, long targetDBId, DATABASE_TYPE targetDBType,
			TxQuery txQuery, boolean dbLevelConflictDetection, IRREPConnection targetIRREPDBConn) throws RepException
	{
		// Binds the SET parameters for changed columns, then the identity values taken by PK
		// sequence, then the optional timestamp parameter. psIndex is pre-incremented from 0, so
		// the first parameter is 1. The statement must already exist for this target and
		// updated-column sequence.
		Column column = null;
		int colIndex = 0;
		int psIndex = 0;
		boolean hasModifiedColumn = false;
		PreparedStatement updateQueryPS = getUpdateQueryPS(targetDBId, txQuery);
		
		// Adjust the PreparedStatement object parameters for SET Clause
		for(int index=0; index<this.columns.size();index++) {
			column = this.columns.get(index);
			if(column.isVirtual()) {
				// A virtual identity column is part of the passed colValues list when the
				// list holds a value for every column, so its value has to be skipped.
				if(column.isIdentityKey() && this.columns.size() == colValues.size())
					colIndex++;

				continue;
			}
			if(!isRREPCompliantType(column) || column.isLOB())
				continue;
			
			// Check for modified column
			if(!txQuery.isColumnUpdated(column))
			{
				colIndex++;
				continue;
			}
			
			// Unchanged columns consumed a slot in colValues above but got no parameter, matching
			// the SET list built by initUpdateQueryPS.
			hasModifiedColumn = true;
			
			// Only modified columns are bound to the SET clause parameters.
			fillPSColValue(column, colValues.get(colIndex++), updateQueryPS, ++psIndex, srcDBType, targetDBType, targetDBId, targetIRREPDBConn );
		}
		
		// The Update Tx Query has no modified column
		if(!hasModifiedColumn)
		{
			throw new RepException("PE075", new Object[]{getFullName(), txQuery.getRrepSyncID()});
		}
		
		// Adjust the PreparedStatement object parameters for WHERE Clause
		colIndex = 0;
		for(Column col : this.columns)
		{
			if(!col.isIdentityKey())
				continue;
	
			fillPSColValue(col, clauseColValues.get(col.getColPKSequence()), updateQueryPS, ++psIndex, srcDBType, targetDBType, targetDBId , targetIRREPDBConn);
		}
			
		if(dbLevelConflictDetection && (this.conflictOption.getResolutionStrategy() == RESOLUTION_STRATEGY.LATEST_TIMESTAMP))
		{
			// The TxQuery's own timestamp is used only when it has no non-conflict update and is
			// set; otherwise the current time is used. Both are bound with a UTC calendar.
			Calendar utcCalender = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			try {
				// Bind the timestamp compared against the commit timestamp of the existing target tuple
				if((!txQuery.hasNonConflictUpdate()) && txQuery.getTxTimestamp()!=null)
					updateQueryPS.setTimestamp(++psIndex, txQuery.getTxTimestamp(), utcCalender);
				else
					updateQueryPS.setTimestamp(++psIndex, Timestamp.from(Instant.now()), utcCalender);
			} catch (SQLException sqle) {
				throw new RepException("general.error", new Object[]{sqle.getMessage()});
			}
		}
	}


	/**
	 * Initializes the DELETE query header.
	 * @param targetSchemaName
	 * @param targetDBType
	 */
	public void initializeDeleteQueryHeader(String targetSchemaName, DATABASE_TYPE targetDBType) {
		
		// Builds "DELETE FROM [ONLY ]s.t" with the parent partition name, using the same ONLY rule
		// as the UPDATE header.
		if(deleteQueryHeader == null){
			// Initialize the delete query header in a synchronized way.
			synchronized (deleteQueryHeaderLock) {
				if(deleteQueryHeader == null){
					String schemaQualifiedTableName = (targetSchemaName!=null) ? getFullName(true, targetSchemaName) : getFullName(true, false);
					StringBuilder tmpDeleteQueryHeader = new StringBuilder();
					tmpDeleteQueryHeader.append("DELETE FROM ");
					
					// Use ONLY for non-partitioned tables between PG family databases
					if(pubDAO.getPublicationDBType().isPGFamily() && targetDBType.isPGFamily() && isNormalTable())
					{
						tmpDeleteQueryHeader.append("ONLY ");
					}
					
					tmpDeleteQueryHeader.append(schemaQualifiedTableName);
					deleteQueryHeader = tmpDeleteQueryHeader;
				}
			}
		}
	}

	public void initializeDeleteQueryHeader(long targetDBId, String targetSchemaName, DATABASE_TYPE targetDBType){
		// Per-target variant stored in mapDeleteQueryHeader.
		if(mapDeleteQueryHeader.get(targetDBId) == null){
			// Initialize the delete query header in a synchronized way.
			synchronized (deleteQueryHeaderLock) {
				if(mapDeleteQueryHeader.get(targetDBId) == null){
					String schemaQualifiedTableName = (targetSchemaName!=null) ? getFullName(true, targetSchemaName) : getFullName(true, false);
					StringBuilder tmpDeleteQueryHeader = new StringBuilder();
					tmpDeleteQueryHeader.append("DELETE FROM ");
					
					// Use ONLY for non-partitioned tables between PG family databases
					if(pubDAO.getPublicationDBType().isPGFamily() && targetDBType.isPGFamily() && isNormalTable())
					{
						tmpDeleteQueryHeader.append("ONLY ");
					}
					
					tmpDeleteQueryHeader.append(schemaQualifiedTableName);
					mapDeleteQueryHeader.put(targetDBId, tmpDeleteQueryHeader.toString());
					logger.log(Level.CONFIG, "[initializeDeleteQueryHeader] mapDeleteQueryHeader is updated for target DB/Subscription Id {0} and table {1}.",
								new Object[]{targetDBId, getName()});
				}
			}
		}
	}
	
	/**
	 * Reads the identity-key values of one change row into a DELETE TxQuery. useOldPKValue chooses
	 * the prefixed old-value columns (truncated like in the UPDATE path) or the plain columns.
	 * Each value is queued both as a WHERE value and as a column value.
	 */
	public TxQuery constructDeleteDMLQuery(ResultSet resultSet, ResultSetMetaData rsmd,
			String targetSchemaName, DATABASE_TYPE targetDBType, REPLICATION_GROUP repGroup, boolean useOldPKValue) throws SQLException, RepException
	{
		String[] repTablePKColumns = null;
		repTablePKColumns = identityKeys.toArray(new String[0]);

		if(deleteQueryHeader==null)
		{
			initializeDeleteQueryHeader(targetSchemaName, targetDBType);
		}
		int colIndex = 0;
		TxQuery txQuery = new TxQuery(resultSet.getLong("rrep_sync_id"), this, QUERY_TYPE.DELETE,
										(repGroup == REPLICATION_GROUP.SMR ? null : CONFLICT_STATUS.getConflictStatus(resultSet.getString("rrep_tx_conflict_status"))),
										0L);
		for(int index = 0; index<repTablePKColumns.length; index++) {
			if(useOldPKValue){
				String pkOldColName = RepConstants.PRIMARY_KEY_PREFIX + Column.removeEnclosingQuotes(repTablePKColumns[index]);
				pkOldColName= Utility.truncateToDBIdentifierLength(pkOldColName,parentDBType(),this.getColumnID(repTablePKColumns[index]),3);
				colIndex = resultSet.findColumn(pkOldColName);
			}else{
				colIndex = resultSet.findColumn(Column.removeEnclosingQuotes(repTablePKColumns[index]));
			}
			
			txQuery.setNextQueryClauseColValue(getColValueStr(resultSet, rsmd, colIndex, targetDBType));
			txQuery.setNextQueryColValue(getColValueStr(resultSet, rsmd, colIndex, targetDBType));
		}
		return txQuery;
	}
	
	/**
	 * Builds the DELETE WHERE clause with the same per-type rules as constructUpdateWhereClause,
	 * taking each value at the column's PK sequence. prependWhereKeyword decides whether " WHERE "
	 * comes first.
	 */
	public String populateDeleteQueryColValues(ArrayList<String> clauseColValues, DATABASE_TYPE targetDBType, long targetDBId,
			String standardConformingStrings, boolean prependWhereKeyword){
		
		StringBuilder queryColValues = new StringBuilder();
		String colValue = null;
		
		if(prependWhereKeyword)
			queryColValues.append(" WHERE ");
		int colIndex = 0;
		ImmutablePair<Column.DataType, String> colDataTypeToValPair = null;
		DataType columnDataType = null;
		
		for(Column column : this.columns)
		{
			if(!column.isIdentityKey())
				continue;
			colValue = clauseColValues.get(column.getColPKSequence());
			colDataTypeToValPair = getDataTypeValuePair(column, targetDBId, colValue);
		    columnDataType = colDataTypeToValPair.getKey();
		    colValue = colDataTypeToValPair.getValue();
			if(colIndex>0)
				queryColValues.append(" AND ");
			queryColValues.append(column.getName()).append("=");
			/* If PK column is null, which is not allowed, in real scenario. */
			if(colValue==null)
				queryColValues.append("null");
			/* Check for non-null PK column of NUMBER data type, or a bit string in WAL mode. */
			else if(column.isNumber(columnDataType.toString()) || 
				(column.isBitString(columnDataType.toString()) && parentPublication.hasWALModeReplication()))
				queryColValues.append(colValue);
			/* Check for non-null PK column of TIMESTAMP or DATE data type. */
			else if(column.isTimeStamp(columnDataType.toString()) || column.isDate(columnDataType.toString())){
				if(!colValue.toLowerCase().startsWith("timestamp") && !colValue.toLowerCase().startsWith("date")){
					if(targetDBType == DATABASE_TYPE.ORACLE)
						queryColValues.append(Utility.formatOracleDateTime(colValue));
					else
						queryColValues.append("'").append(DBHandler.escapeSpecialChars(colValue, targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode())).append("'");
				}
				else
					queryColValues.append(colValue);
			}
			/* Else - custom data type or character type of column */
			else
				queryColValues.append("'").append(DBHandler.escapeSpecialChars(colValue, targetDBType, standardConformingStrings, parentPublication.getChangesetLogMode())).append("'");

			colIndex++;
		}
		
		return queryColValues.toString();
	}
	
	/**
	 * Method initializes the DELETE PreparedStatement object for the table.
	 * 
	 * @param targetDBId Target DB/subscription id.
	 * @throws RepException if the PreparedStatement object creation fails.
	 */
	private void initDeleteQueryPS(long targetDBId, Connection connection, String targetSchemaName, DATABASE_TYPE targetDBType) throws RepException{
		// Builds and caches the DELETE statement per target under deletePSCacheLock, with the same
		// re-check, header fallback and Oracle TO_TIMESTAMP_TZ placeholder rule as the UPDATE
		// WHERE clause.
		try{
			deletePSCacheLock.lock();
			if(mapDeleteQueryPS!=null && mapDeleteQueryPS.get(targetDBId)!=null)
				return;
			//Check if the DELETE query header is initialized for the specified target DB/target schema
			String psDeleteQueryHeader = mapDeleteQueryHeader.get(targetDBId);
			if(psDeleteQueryHeader==null){
				initializeDeleteQueryHeader(targetDBId, targetSchemaName, targetDBType);
				psDeleteQueryHeader = mapDeleteQueryHeader.get(targetDBId);
			}
			StringBuilder deletePSQuery = new StringBuilder(psDeleteQueryHeader);
			deletePSQuery.append(" WHERE ");
			Column col = null;
			int colIndex = 0;
			DataType columnDataType = null;
			ImmutablePair<Column.DataType, String> colDataTypeToValPair = null;
			try {
				boolean isOra = connection.getMetaData().getDatabaseProductName().contains("Oracle");
				//Construct the WHERE clause of DELETE DML query
				for(int index=0; index<this.columns.size();index++) {
					col = this.columns.get(index);

					if(!col.isIdentityKey())
						continue;
					colDataTypeToValPair = getDataTypeValuePair(col, targetDBId, "");
				    columnDataType = colDataTypeToValPair.getKey();

					if(colIndex>0)
						deletePSQuery.append(" AND ");
					if((columnDataType == DataType.TIMESTAMP) &&
							col.getDataTypeString(columnDataType).toUpperCase().contains("WITH TIME ZONE")&&isOra){
						deletePSQuery.append(col.getName()).append("=TO_TIMESTAMP_TZ(?, 'YYYY-MM-DD HH24:MI:SS:FF TZR')");
					}
					else
						deletePSQuery.append(col.getName()).append("=?");
					colIndex++;
				}
				
				PreparedStatement deleteQueryPS = connection.prepareStatement(deletePSQuery.toString());
				if(mapDeleteQueryPS==null)
					mapDeleteQueryPS = new ConcurrentHashMap<Long, PreparedStatement>();
				mapDeleteQueryPS.put(targetDBId, deleteQueryPS);
				
			} catch (SQLException sqle) {
				throw new RepException("general.error", new Object[]{sqle.getMessage()});
			}
		}finally{
			deletePSCacheLock.unlock();
		}
	}

	/**
	 * Method fills the PreparedStatement object for DELETE query with corresponding column value.
	 * @param clauseColValues
	 * @param srcDBType
	 * @param targetDBId
	 * @param targetDBType
	 * @param targetIRREPDBConn Target DB connection object
	 */
	public void populateDeleteQueryPS(ArrayList<String> clauseColValues, DATABASE_TYPE srcDBType,
			long targetDBId, DATABASE_TYPE targetDBType, IRREPConnection targetIRREPDBConn) throws RepException{
		
		// Binds identity values, taken by PK sequence, to the placeholders in table order starting
		// at 1. getDeleteQueryPS(targetDBId, connection, ...) must have been called earlier.
		int colIndex = 0;
		//Extract the DELETE PreparedStatement object for executing DELETE statement
		PreparedStatement deleteQueryPS = getDeleteQueryPS(targetDBId);
		for(Column col : this.columns)
		{
			if(!col.isIdentityKey())
				continue;
			// Extract the details from the query column value
			fillPSColValue(col, clauseColValues.get(col.getColPKSequence()), deleteQueryPS, ++colIndex, srcDBType, targetDBType, targetDBId, targetIRREPDBConn);

		}
	}
	
	/**
	 * Subclasses turn a result-set column into the value text used by the DML builders for the
	 * given target type.
	 */
	abstract String getColValueStr(ResultSet resultSet, ResultSetMetaData rsmd, int colIndex, DATABASE_TYPE targetDBType)
			throws RepException, SQLException;

	/**
	 * Returns a new list on each call; skipLobCols removes the columns failing
	 * isRREPCompliantType.
	 */
	public ArrayList<Column> getColumns(boolean skipLobCols) {
		ArrayList<Column> listColumn = new ArrayList<Column>();
		for(Column col : this.columns)
		{
			if(skipLobCols && !isRREPCompliantType(col))
				continue;
			listColumn.add(col);
		}
		return listColumn;
	}
	
	public String[] getColumnNamesArray(boolean skipLobCols) {
		ArrayList<String> listColumnName = new ArrayList<String>();
		for(Column col : this.columns)
		{
			if(skipLobCols && !isRREPCompliantType(col))
				continue;
			listColumnName.add(col.getName());
		}
		
		return listColumnName.toArray(new String[0]); 
	}
	
	/**
	 * Returns positions of identity columns within the full column list. For example, [id(pk),
	 * img, code(pk)] gives [0, 2]. Skipped non-compliant columns still advance the position, and a
	 * skipped identity column is left out. The first result is cached in pkIndexes, so later
	 * skipLobCols values have no effect.
	 */
	public int[] getIdentityColumnIndexes(boolean skipLobCols)
	{
		if(pkIndexes!=null)
			return pkIndexes;
		
		pkIndexes = new int[identityKeys.size()];
		int pkIndex = 0;
		int colIndex = 0;
		for(Column col : this.columns)
		{
			if(skipLobCols && !isRREPCompliantType(col))
			{
				colIndex++;
				continue;
			}
			if(col.isIdentityKey()){
				pkIndexes[pkIndex] = colIndex; 
				pkIndex++;
				if(pkIndex>=identityKeys.size())
					break;
			}
			colIndex++;
		}
		
		return pkIndexes;
	}
	
	
	/**
	 * Method to convert a year-month interval value to EPAS interval value.
	 * @param intervalValue
	 */
	public static String convertToEDBIntervalFormat(String intervalValue)
	{
		// Turns year-month text such as "1-2" into "1 years 2 months". Text without '-' is
		// returned unchanged. Text that splits into other than two parts, for example "-1-2" with
		// its leading minus, yields null.
		if((intervalValue.indexOf('-')>=0))
		{
			String yearMonthParts[] = intervalValue.split("-");
			String edbIntervalValue = null;
			if(yearMonthParts.length == 2)
			{
				edbIntervalValue = yearMonthParts[0] + " years " + yearMonthParts[1] + " months";
			}
			return edbIntervalValue;
		}
		return intervalValue;
	}

	/**
	 * Splits interval text into [years, months, days, hours, minutes, seconds], with each part
	 * defaulting to "0". "1-2" without a colon fills years 1 and months 2. "3 13:58:57.25" gives
	 * days 3, hours 13, minutes 58 and seconds 57.25.
	 */
	protected String[] convertToPGIntervalFormat(String intervalValue)
	{
		String[] arrInterval = {"0","0","0","0","0","0"};
		if((intervalValue.indexOf('-')>=0) && !(intervalValue.contains(":")))
		{
			// Interval values like '-1-2' or '1-2'. This '-' signifies years to months.
			String[] yearMonthParts = intervalValue.split("-");
			arrInterval[0] = yearMonthParts[0]; // year part
			arrInterval[1] = yearMonthParts[1]; // month parts
		}
		else if((intervalValue.contains(":")))
		{
			// Interval values like '19:58:57'
			// or '-1 day +13:58:57'
			String[] daySecondParts = intervalValue.split(":");
		
			String[] dayHourParts = daySecondParts[0].split(" ");
			arrInterval[2] = dayHourParts.length > 1 ? dayHourParts[0] : "0"; // no. of days
			arrInterval[3] = dayHourParts.length > 1 ? dayHourParts[1] : dayHourParts[0]; // 13
			// When the day/hour part holds a '-', the minus is copied onto the minutes. For
			// example, "-3 13:58:57.25" gives days -3 and minutes -58.
			if(daySecondParts[0].indexOf("-")>=0){
				daySecondParts[0] = daySecondParts[0].replaceAll("-","");
				daySecondParts[1] = "-" + daySecondParts[1]; // -58
			}
				
			arrInterval[4] = daySecondParts[1]; // 58

			// The seconds field is cut at '.', so a fractional part is expected. When the fraction
			// starts with '-' it is read as a negative fraction divided by 1000: "57.-5" gives 57
			// - 0.0005 = 56.9995.
			String sec = daySecondParts[2].substring(0, daySecondParts[2].indexOf("."));
			String miliSec = daySecondParts[2].substring(daySecondParts[2].indexOf(".")+1); 
			double roundedSeconds = 0;
			if(miliSec.startsWith("-"))
			{
				roundedSeconds = Double.parseDouble("-." + miliSec.substring(1))/1000;
				roundedSeconds = Double.parseDouble(sec) + roundedSeconds;
			}
			else 
				roundedSeconds = Double.parseDouble(daySecondParts[2]);
			arrInterval[5] = String.valueOf(roundedSeconds); // 57
		}
		return arrInterval;
	}
	
	/**
	 * Parses the six parts into a PostgreSQL driver PGInterval, so non-numeric parts throw
	 * NumberFormatException.
	 */
	protected PGInterval getPGIntervalObject(String intervalValue)
	{
		String[] arrInterval = convertToPGIntervalFormat(intervalValue);
		return new PGInterval(Integer.parseInt(arrInterval[0]),Integer.parseInt(arrInterval[1]),
				Integer.parseInt(arrInterval[2]),Integer.parseInt(arrInterval[3]),
				Integer.parseInt(arrInterval[4]),Double.parseDouble(arrInterval[5]));
	}
	
	protected com.drararix.util.PGInterval getEDBIntervalObject(String intervalValue)
	{
		String[] arrInterval = convertToPGIntervalFormat(intervalValue);
		return new com.drararix.util.PGInterval(Integer.parseInt(arrInterval[0]),Integer.parseInt(arrInterval[1]),
				Integer.parseInt(arrInterval[2]),Integer.parseInt(arrInterval[3]),
				Integer.parseInt(arrInterval[4]),Double.parseDouble(arrInterval[5]));
	}

	
	/**
	 * Renders the six parts as text. For example, "3 13:58:57.25" becomes "0 years 0 month 3 day
	 * 13 hour 58 mins 57.25 secs".
	 */
	protected String getPGIntervalString(String intervalValue)
	{
		String[] arrInterval = convertToPGIntervalFormat(intervalValue);
		return (arrInterval[0]+" years " + arrInterval[1]+" month " + arrInterval[2] + " day "+ 
				arrInterval[3] + " hour " + arrInterval[4] + " mins " +
				arrInterval[5] + " secs");
	}
	
	/**
	 * Compares both schema and table names ignoring case, whatever the case-sensitivity flags say.
	 */
	public boolean isEqual(String sname, String tname) {
		return schemaName.equalsIgnoreCase(sname) && tableName.equalsIgnoreCase(tname);
	}

	public boolean isCaseSensitive(){
		return(tableNameCaseSensitive);
	}

	/**
	 * The header getters return null until the matching initializer or setter has run.
	 */
	public String getInsertQueryHeader()
	{
		return(insertQueryHeader!=null ? insertQueryHeader.toString() : null);
	}
	
	public String getInsertQueryHeader(long subId)
	{
		return(mapInsertQueryHeader.get(subId));		
	}

	/**
	 * These setters replace only the single shared headers, not the per-target maps.
	 */
	public void setInsertQueryHeader(String header){
		this.insertQueryHeader = new StringBuilder(header);
	}
	
	public void setUpdateQueryHeader(String header){
		this.updateQueryHeader = new StringBuilder(header);
	}

	public void setDeleteQueryHeader(String header){
		this.deleteQueryHeader = new StringBuilder(header);
	}
	public String getUpdateQueryHeader()
	{
		return(updateQueryHeader!=null ? updateQueryHeader.toString() : null);
	}
	
	public String getUpdateQueryHeader(long subId)
	{
		return(mapUpdateQueryHeader.get(subId));		
	}
	
	/**
	 * @return the deleteQueryHeader
	 */
	public String getDeleteQueryHeader() {
		return(deleteQueryHeader!=null ? deleteQueryHeader.toString() : null);
	}

	/**
	 * Returns the DELETE query header for target DB/target schema combination.
	 * @return the deleteQueryHeader
	 */
	public String getDeleteQueryHeader(long subId) {
		return mapDeleteQueryHeader.get(subId);
	}
	
	/**
	 * @return the truncateQueryHeader
	 */
	public String getTruncateQueryHeader() {
		return(truncateQueryHeader!=null ? truncateQueryHeader.toString() : null);
	}

	/**
	 * Returns the TRUNCATE query header for target DB/target schema combination.
	 * @return the truncateQueryHeader
	 */
	public String getTruncateQueryHeader(long subId) {
		return mapTruncateQueryHeader.get(subId);
	}
	
	/**
	 * Closes every cached statement for all targets, taking each cache's lock in turn. Statements
	 * are closed without removal during iteration; each map is then cleared and set to null, so
	 * the next connection-taking getter rebuilds it.
	 */
	@Override
	public void closeTxQueryPreparedStatements(){
		try{
			Utility.lock(insertPSCacheLock, "closeTxQueryPreparedStatements", "insertPSCacheLock");			
			if(this.mapInsertQueryPS!=null){
				for(Long targetDBId : mapInsertQueryPS.keySet())
				{
					closeInsertTxQueryPreparedStatement(targetDBId, false);
				}
				mapInsertQueryPS.clear();
				mapInsertQueryPS = null;
			}
		}finally{
			Utility.unLock(insertPSCacheLock, "closeTxQueryPreparedStatements", "insertPSCacheLock");			
		}
		
		try{
			Utility.lock(updatePSCacheLock, "closeTxQueryPreparedStatements", "updatePSCacheLock");			
			if(this.mapUpdateQueryPS!=null){
				for(Long targetDBId : mapUpdateQueryPS.keySet())
				{
					closeUpdateTxQueryPreparedStatements(targetDBId, false);
				}
				mapUpdateQueryPS.clear();
				mapUpdateQueryPS = null;
			}
		}finally{
			Utility.unLock(updatePSCacheLock, "closeTxQueryPreparedStatements", "updatePSCacheLock");			
		}

		try{
			Utility.lock(deletePSCacheLock, "closeTxQueryPreparedStatements", "deletePSCacheLock");			
			if(this.mapDeleteQueryPS!=null){
				for(Long targetDBId : mapDeleteQueryPS.keySet())
				{
					closeDeleteTxQueryPreparedStatement(targetDBId, false);
				}
				mapDeleteQueryPS.clear();
				mapDeleteQueryPS = null;
			}
		}finally{
			Utility.unLock(deletePSCacheLock, "closeTxQueryPreparedStatements", "deletePSCacheLock");
		}
	}

	/**
	 * Closes and removes this target's INSERT, UPDATE and DELETE statements, each under its own
	 * lock, leaving other targets cached.
	 */
	@Override
	public void closeTxQueryPreparedStatements(long targetDBId) {
		try{
			Utility.lock(insertPSCacheLock, "closeTxQueryPreparedStatements", "insertPSCacheLock");
			this.closeInsertTxQueryPreparedStatement(targetDBId, true);
		}finally{
			Utility.unLock(insertPSCacheLock, "closeTxQueryPreparedStatements", "insertPSCacheLock");
		}
		
		try{
			updatePSCacheLock.lock();
			this.closeUpdateTxQueryPreparedStatements(targetDBId, true);
		}finally{
			updatePSCacheLock.unlock();
		}
		
		try{
			deletePSCacheLock.lock();
			this.closeDeleteTxQueryPreparedStatement(targetDBId, true);
		}finally{
			deletePSCacheLock.unlock();
		}
	}

	/**
	 * Does nothing when the cache map is null. removeFromCollection is false when the caller
	 * clears the whole map itself.
	 */
	private void closeInsertTxQueryPreparedStatement(long targetDBId, boolean removeFromCollection) {
		if(this.mapInsertQueryPS==null)
			return;
		logger.log(Level.FINE,"closeInsertTxQueryPreparedStatement called for targetDBId {0} and table {1}...", new Object[]{targetDBId, getName()});
		PreparedStatement insertQueryPS = mapInsertQueryPS.get(targetDBId);
		if(insertQueryPS!=null){
			RREPConnection.closeStatement(insertQueryPS);
			logger.log(Level.FINE,"The insertQueryPS for targetDBId {0} and table {1} is closed.", new Object[]{targetDBId, getName()});
			if(removeFromCollection){
				mapInsertQueryPS.remove(targetDBId);
				logger.log(Level.FINE,"The insertQueryPS is removed from mapInsertQueryPS for targetDBId {0} and table {1}.", new Object[]{targetDBId, getName()});
			}
		}
		logger.log(Level.FINE,"closeInsertTxQueryPreparedStatement completed for targetDBId {0} and table {1}.", new Object[]{targetDBId, getName()});
	}
	
	/**
	 * Inner entries for every updated-column sequence are closed and removed through the iterator.
	 * The outer entry is dropped only when removeFromCollection is true.
	 */
	private void closeUpdateTxQueryPreparedStatements(long targetDBId, boolean removeFromCollection) {
		if(this.mapUpdateQueryPS==null)
			return;
		logger.log(Level.FINE,"closeUpdateTxQueryPreparedStatements called for targetDBId {0} and table {1}...", new Object[]{targetDBId, getName()});
		Map<String, PreparedStatement> listUpdateQueryPS = mapUpdateQueryPS.get(targetDBId);
		if(listUpdateQueryPS!=null)
		{
			Set<Entry<String, PreparedStatement>> entrySet = listUpdateQueryPS.entrySet();
			Iterator<Entry<String, PreparedStatement>> entrySetIter = entrySet.iterator();
			while(entrySetIter.hasNext())
			{
				Entry<String, PreparedStatement> entry = entrySetIter.next();
				PreparedStatement updateQueryPS = entry.getValue();
				RREPConnection.closeStatement(updateQueryPS);
				logger.log(Level.FINE,"The updateQueryPS for targetDBId {0} and table {1} is closed.", new Object[]{targetDBId, getName()});
				entrySetIter.remove();
			}
			
			if(removeFromCollection){
				mapUpdateQueryPS.remove(targetDBId);
				logger.log(Level.FINE,"The updateQueryPS is removed from mapUpdateQueryPS for targetDBId {0} and table {1}.", new Object[]{targetDBId, getName()});
			}
		}
		logger.log(Level.FINE,"closeUpdateTxQueryPreparedStatements completed for targetDBId {0} and table {1}.", new Object[]{targetDBId, getName()});
	}

	private void closeDeleteTxQueryPreparedStatement(long targetDBId, boolean removeFromCollection) {
		if(this.mapDeleteQueryPS==null)
			return;
		logger.log(Level.FINE,"closeDeleteTxQueryPreparedStatement called for targetDBId {0} and table {1}...", new Object[]{targetDBId, getName()});
		PreparedStatement deleteQueryPS = mapDeleteQueryPS.get(targetDBId);
		if(deleteQueryPS!=null)
		{
			RREPConnection.closeStatement(deleteQueryPS);
			logger.log(Level.FINE,"The deleteQueryPS for targetDBId {0} and table {1} is closed.", new Object[]{targetDBId, getName()});
			
			if(removeFromCollection){
				mapDeleteQueryPS.remove(targetDBId);
				logger.log(Level.FINE,"The deleteQueryPS is removed from mapDeleteQueryPS for targetDBId {0} and table {1}.", new Object[]{targetDBId, getName()});
			}
		}
		logger.log(Level.FINE,"closeDeleteTxQueryPreparedStatement completed for targetDBId {0} and table {1}.", new Object[]{targetDBId, getName()});
	}

	/**
	 * Clears batches and parameters but keeps the statements open for reuse. An SQLException from
	 * any statement ends the whole pass, so later caches are not cleared, and only a warning is
	 * logged.
	 */
	@Override
	public void clearTxQueryPreparedStatements() {
		try {
			try{
				Utility.lock(insertPSCacheLock, "clearTxQueryPreparedStatements", "insertPSCacheLock");			
					if(this.mapInsertQueryPS!=null){
						for(Long targetDBId : mapInsertQueryPS.keySet())
						{
							clearInsertTxQueryPreparedStatement(targetDBId);
						}
					}
			}finally{
				Utility.unLock(insertPSCacheLock, "clearTxQueryPreparedStatements", "insertPSCacheLock");			
			}
	
			try{
				updatePSCacheLock.lock();
					if(this.mapUpdateQueryPS!=null){
						for(Long targetDBId : mapUpdateQueryPS.keySet())
						{
							clearUpdateTxQueryPreparedStatements(targetDBId);
						}
					}
			}finally{
				updatePSCacheLock.unlock();
			}
	
			try{
				deletePSCacheLock.lock();
				
					if(this.mapDeleteQueryPS!=null){
						for(Long targetDBId : mapDeleteQueryPS.keySet())
						{
							clearDeleteTxQueryPreparedStatement(targetDBId);
						}
					}
			}finally{
				deletePSCacheLock.unlock();
			}
		} catch (SQLException sqle) {
			logger.log(Level.WARNING, "Failed to clear PreparedStatement cache! Reason: {0}", sqle.getMessage());
		}
	}

	/**
	 * Per-target form of clearTxQueryPreparedStatements, with the same stop-on-first-SQLException
	 * behavior.
	 */
	@Override
	public void clearTxQueryPreparedStatements(long targetDBId) {
		try {
			try{
				Utility.lock(insertPSCacheLock, "clearTxQueryPreparedStatements", "insertPSCacheLock");			
				clearInsertTxQueryPreparedStatement(targetDBId);
			}finally{
				Utility.unLock(insertPSCacheLock, "clearTxQueryPreparedStatements", "insertPSCacheLock");
			}
			try{
				updatePSCacheLock.lock();
				clearUpdateTxQueryPreparedStatements(targetDBId);
			}finally{
				updatePSCacheLock.unlock();
			}
			try{
				deletePSCacheLock.lock();
				clearDeleteTxQueryPreparedStatement(targetDBId);
			}finally{
				deletePSCacheLock.unlock();
			}
		} catch (SQLException sqle) {
			logger.log(Level.WARNING, "Failed to clear PreparedStatement cache! Reason: {0}", sqle.getMessage());
		}
	}

	private void clearInsertTxQueryPreparedStatement(long targetDBId) throws SQLException {
		if(this.mapInsertQueryPS==null)
			return;
		PreparedStatement insertQueryPS = mapInsertQueryPS.get(targetDBId);
		if(insertQueryPS!=null){
			insertQueryPS.clearBatch();
			insertQueryPS.clearParameters();
		}
	}

	private void clearUpdateTxQueryPreparedStatements(long targetDBId) throws SQLException {
		if(this.mapUpdateQueryPS==null)
			return;
		Map<String, PreparedStatement> listUpdateQueryPS = mapUpdateQueryPS.get(targetDBId);
		if(listUpdateQueryPS!=null)
		{
			Set<Entry<String, PreparedStatement>> entrySet = listUpdateQueryPS.entrySet();
			Iterator<Entry<String, PreparedStatement>> entrySetIter = entrySet.iterator();
			while(entrySetIter.hasNext())
			{
				Entry<String, PreparedStatement> entry = entrySetIter.next();
				PreparedStatement updateQueryPS = entry.getValue();
				updateQueryPS.clearBatch();
				updateQueryPS.clearParameters();
			}
		}
	}

	private void clearDeleteTxQueryPreparedStatement(long targetDBId) throws SQLException {
		if(this.mapDeleteQueryPS==null)
			return;
		PreparedStatement deleteQueryPS = mapDeleteQueryPS.get(targetDBId);
		if(deleteQueryPS!=null){
			deleteQueryPS.clearBatch();
			deleteQueryPS.clearParameters();
		}
	}

	/**
	 * The single headers are nulled without locks. Each map is cleared inside its header lock, so
	 * a clear cannot interleave with an initializer's locked check-and-put.
	 */
	@Override
	public void resetAllQueryHeaders(){
		this.insertQueryHeader = null;
		this.updateQueryHeader = null;
		this.deleteQueryHeader = null;
		this.truncateQueryHeader = null;
		synchronized (insertQueryHeaderLock) {
			mapInsertQueryHeader.clear();
		}
		synchronized (updateQueryHeaderLock) {			
			mapUpdateQueryHeader.clear();
		}
		synchronized (deleteQueryHeaderLock) {			
			mapDeleteQueryHeader.clear();
		}
		synchronized (truncateQueryHeaderLock) {			
			mapTruncateQueryHeader.clear();
		}
	}

	public boolean isSchemaNameCaseSensitive() {
		return schemaNameCaseSensitive;
	}
	
	/**
	 * Rewrites interval text into Oracle's forms. "3 days 04:05:06" loses "days". "2 years 3 mons"
	 * becomes "2-3", "1 year" becomes "1-0", and "5 mons" becomes "0-5". Other text becomes "0-0"
	 * for INTERVAL YEAR types, or is prefixed with "0 ", so "04:05:06" becomes "0 04:05:06".
	 */
	public static String convertToORAIntervalFormat(String dataType, String intervalValue){
		if(intervalValue.contains("days"))
		{	
			intervalValue = intervalValue.replace("days","");
			intervalValue = intervalValue.endsWith(" ")?intervalValue.replace(" ", " 00:00:00"):intervalValue;
		}
		else if((intervalValue.contains("years") || intervalValue.contains("year")) &&
				(intervalValue.contains("mons") || intervalValue.contains("mon")))
		{
			// "years" is replaced before "year", and "mons" before "mon", because the shorter word
			// is part of the longer one; the reverse order would leave a stray "s".
			intervalValue = intervalValue.replace("years", "-");
			intervalValue = intervalValue.replace("year", "-");
			intervalValue = intervalValue.replace("mons", "");
			intervalValue = intervalValue.replace("mon", "");
			intervalValue = intervalValue.replace(" ", "");
		}
		else if(intervalValue.contains("years") || intervalValue.contains("year"))
		{	intervalValue = intervalValue.replace("years", "-0");
			intervalValue = intervalValue.replace("year", "-0"); 
			intervalValue = intervalValue.replace(" ", "");
		}
		else if(intervalValue.contains("mons") || intervalValue.contains("mon"))
		{
			intervalValue = "0-" + intervalValue;
			intervalValue = intervalValue.replace("mons", "");
			intervalValue = intervalValue.replace("mon", "");
			intervalValue = intervalValue.replace(" ", "");
		}
		else if((dataType!=null) && dataType.toUpperCase().startsWith("INTERVAL YEAR"))
		{
			intervalValue = "0-0";
		}
		else
		{
			intervalValue = "0 " + intervalValue;
		}
		
		return intervalValue;
	}
	
	/**
	 * Matches the unquoted column name exactly and returns null when no column matches.
	 */
	protected String getColumnTypeStr(String colName){
		for(Column column : columns){
			if(column.getNameWithoutQuotes().equals(colName)){
				return column.getDataTypeString();
			}
		}
		return null;
	}
	
	/**
	 * Position of the name in identityKeys order, or -1 when absent; the match is exact and case
	 * sensitive.
	 */
	public int getIdentityColumnIndex(String pkColName){
		String[] repTablePKColumns = identityKeys.toArray(new String[0]);
		for(int index = 0; index<repTablePKColumns.length; index++) {
			if(repTablePKColumns[index].equals(pkColName)){
				return index;
			}
		}
		return -1;
	}

	/**
	 * Builds a PK WHERE clause from a full-row value list indexed by column sequence. When the
	 * list is shorter than the column list, it is taken to exclude non-compliant columns, and the
	 * index is shifted back by those skipped so far.
	 */
	public String getPKWhereClause(ArrayList<String> colValues, DATABASE_TYPE dbType, String standardConformingStrings, boolean prependWhereKeyword) {
		StringBuilder queryColValues = new StringBuilder();
		if(prependWhereKeyword)
			queryColValues.append(" WHERE ");
		int colIndex = 0;
		String colValue = null;
		int colSequenceIndex = 0;
		int skippedLobCols = 0;
		Column column = null;
		boolean skipLobCols = this.columns.size() != colValues.size();
		for(int index=0;index<this.columns.size();index++)
		{
			column = this.columns.get(index);
			if(skipLobCols && !isRREPCompliantType(column)){
				skippedLobCols++;
			}

			if(!column.isIdentityKey())
				continue;
			if(colIndex>0)
				queryColValues.append(" AND ");
			queryColValues.append(column.getName()).append("=");
			// Example: columns id(1), img(2, non-compliant), code(3, pk) with two values. At code,
			// skippedLobCols is 1, so the value index is 3-1-1 = 1.
			colSequenceIndex = column.getColSequence()-1-skippedLobCols;
			assert colSequenceIndex >= 0;
			if((colValue=colValues.get(colSequenceIndex))==null){
				queryColValues.append("null");
			}
			else if(column.isNumber())
			{
				queryColValues.append(colValue);
			}
			else if(column.isTimeStamp() || column.isDate())
			{
				if(colValue.toLowerCase().startsWith("timestamp") || colValue.toLowerCase().startsWith("date"))
				{
					queryColValues.append(colValue);
				}
				else
				{
					if(dbType == DATABASE_TYPE.ORACLE)
					{
						queryColValues.append(Utility.formatOracleDateTime(colValue));
					}
					else
					{
						queryColValues.append("'").append(DBHandler.escapeSpecialChars(colValue, dbType, standardConformingStrings, parentPublication.getChangesetLogMode())).append("'");
					}
				}
			}
			else
			{
				queryColValues.append("'").append(DBHandler.escapeSpecialChars(colValue, dbType, standardConformingStrings, parentPublication.getChangesetLogMode())).append("'");
			}
			colIndex++;
		}
		return queryColValues.toString();
	}

	/**
	 * @param pubDBConn
	 */
	@Override
	public void detectShadowTableVersion(Connection pubDBConn) throws RepException {
		// Runs an empty "SELECT * ... WHERE 1 = 2" only to read the shadow table's column count.
		// With 3 user columns under MMR, 12 columns means 12-6 = 6 >= 6, so pairs are present. On
		// SQLException it only logs a warning; the previous pair setting and the undetected state
		// remain.
		String pubDBCtrlSchemaQualifier = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			pubDBCtrlSchemaQualifier = pubDAO.getPubDBCtrlSchemaQualifier();
			// SQL Server shadow tables are queried without the control schema qualifier.
			if (pubDBConn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")){
				pubDBCtrlSchemaQualifier = "";
			}
			stmt = pubDBConn.createStatement();
			rs = stmt.executeQuery("SELECT * FROM "+pubDBCtrlSchemaQualifier+shadowTableName+" WHERE 1 = 2");
			int controlColsCount = (parentPublication.getRepGroup() == REPLICATION_GROUP.SMR) ? SMR_SHADOW_TABLE_CONTROL_COLUMNS_COUNT : MMR_SHADOW_TABLE_CONTROL_COLUMNS_COUNT;
			if(rs.getMetaData().getColumnCount()-controlColsCount >= this.columns.size()*2)
				this.hasOldNewColPairs = true;
			else
				this.hasOldNewColPairs = false;

			this.shadowTableVersionDetected = true;
		} catch (SQLException sqle) {
			// Only a warning is logged, the shadow table version stays undetected.
			logger.warning(Messages.getMessage("general.error", new String[]{sqle.getMessage()}));
			return;
		} 
		finally{
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
	}

	/**
	 * Builds a zero-row query that references rrep_is_lob_changed, so running it shows whether the
	 * shadow table has that column. SQL Server again gets no schema qualifier.
	 */
	public String queryIfShadowTableHasLOBCtrlColumn()
	{
		StringBuilder selectQuery = new StringBuilder();
		String pubDBCtrlSchemaQualifier;
		if(pubDAO.getPublicationDBType() == DATABASE_TYPE.SQLSERVER)
			pubDBCtrlSchemaQualifier = "";
		else
			pubDBCtrlSchemaQualifier =  pubDAO.getPubDBCtrlSchemaQualifier();
		
		selectQuery.append(" SELECT ").append("rrep_is_lob_changed")
		.append(" FROM ").append(pubDBCtrlSchemaQualifier).append(getShadowTableName())
		.append(" WHERE 1=2");
		return selectQuery.toString();
	}
	
	public void resetOldColFilterClause(){
		oldColFilterClause = null;
	}
	
	/* (non-Javadoc)
	 * @see com.drararix.replication.backend.metadata.ITable#getOldColFilterClause()
	 * 	Gets the filter clause with prefix "rrep_old_" added to all columns
	 */
	public String getOldColFilterClause()
	{
		// Returns null without a filter. The derived clause is cached until setFilterClause or
		// resetOldColFilterClause clears it.
		if(whereClause==null || whereClause.isEmpty())
			return null;
		if(oldColFilterClause!=null)
			return oldColFilterClause;
		
		oldColFilterClause = constructOldColFilterClause(whereClause);
		return oldColFilterClause;
	}
	
	/**
	 * Used to construct old column filter clause - prefixing columns with "rrep_old_" 
	 * @param filterClause
	 * @return Constructed old column filter with prefixed "rrep_old_" to the column name.
	 */
	private String constructOldColFilterClause(String filterClause)
	{
		// The pattern matches bare identifiers, single-quoted strings and double-quoted names as
		// whole tokens, so a quoted literal such as 'amount' never looks up as a column. Each
		// matched column outside a nested SELECT becomes rrep_old_<name>. For example, "amount >
		// 10" turns into "rrep_old_amount > 10".
		String columnNamePattern = "(([_a-zA-Z][_0-9a-zA-Z]*)|(['][^']*['])+|([\"][^\"]*[\"])+)";
		Pattern patternColumnName = Pattern.compile(columnNamePattern, Pattern.CASE_INSENSITIVE);
		
		// find all column names used in the filter clause - words with "_" and digits "0-9"
		Matcher matcher = patternColumnName.matcher(filterClause);
		String identifierFound = null, oldColumnName = null;
		int identifierIndex = 0, identifierLength = 0;
		StringBuilder modifiedExpression = new StringBuilder();
		String matchedSubstring = null;
		String expressionToParse = filterClause;
		Column column = null;
		boolean innerSelect = false;
		int openBracketCount = 0, closeBracketCount = 0;
		filterClauseNullColExpr.setLength(0); // resets the string buffer used for tracking appended columns

		while (matcher.find()) 
		{
			identifierFound = matcher.group();
			// The text is consumed piece by piece: each piece runs from the current position to
			// the end of the next token, and only that token inside the piece is rewritten.
			identifierIndex = expressionToParse.indexOf(identifierFound);
			identifierLength = identifierFound.length();
			matchedSubstring = expressionToParse.substring(0, identifierIndex+identifierLength);
			column = getColumnByName(identifierFound);
			
			if(!innerSelect && column!=null)
			{
				if(column.isCaseSensitive())
				{
					oldColumnName = "\"" + "rrep_old_" + column.getNameWithoutQuotes() + "\"";
				}	
				else
					oldColumnName = "rrep_old_" + identifierFound;
				modifiedExpression.append(Utility.replaceFirst(matchedSubstring, identifierFound, oldColumnName));
				
				if(filterClauseNullColExpr.length()>0)
					filterClauseNullColExpr.append(" AND ");
				// Each rewritten column also adds "<col> IS NULL" to filterClauseNullColExpr,
				// joined by AND.
				filterClauseNullColExpr.append(column.getName()).append(" IS NULL ");
			}
			else
			{
				// Not a column outside a nested select, copy the substring as it is.
				modifiedExpression.append(matchedSubstring);
			}
			
			// Once a piece contains SELECT, tokens are left alone until the open and close bracket
			// counts balance, so columns of a subquery keep their names.
			if(matchedSubstring.toUpperCase().contains("SELECT"))
				innerSelect = true;
			
			if(innerSelect)
			{
				openBracketCount += StringUtils.countMatches(matchedSubstring, "(");
				closeBracketCount += StringUtils.countMatches(matchedSubstring, ")");
				innerSelect = (openBracketCount-closeBracketCount)>0;
			}
			
			expressionToParse = expressionToParse.substring(identifierIndex+identifierLength);
		}
		
		// Text after the last token, such as a closing bracket or a number, is copied unchanged.
		if(!expressionToParse.isEmpty()) // copy any pending expression
		{
			modifiedExpression.append(expressionToParse);
		}
		
		return modifiedExpression.toString();
	}


	/**
	 * Marks the filter clause columns as part of the filter criteria and returns the filter clause
	 * with the column references replaced by the actual column names.
	 * @param filterClause
	 */
	public String markFilterClauseColumns(String filterClause)
	{
		// Uses the same token walk as constructOldColFilterClause to flag columns outside nested
		// SELECTs as filter criteria. It returns the clause with every matching token replaced by
		// the column's unquoted name, so "AMOUNT > 5" becomes "amount > 5" for a case-insensitive
		// column. Columns compared with negative numbers are flagged as well.
		if(filterClause==null)
			return null;
		String columnNamePattern = "(([_a-zA-Z][_0-9a-zA-Z]*)|(['][^']*['])+|([\"][^\"]*[\"])+)";
		Pattern patternColumnName = Pattern.compile(columnNamePattern, Pattern.CASE_INSENSITIVE);
		
		// find all column names used in the filter clause
		Matcher matcher = patternColumnName.matcher(filterClause);
		String matchedSubstring = null;
		String identifierFound = null;
		int identifierIndex = 0, identifierLength = 0;
		String expressionToParse = filterClause;
		Column column = null;
		boolean innerSelect = false;
		int openBracketCount = 0, closeBracketCount = 0;
		StringBuilder modifiedFilterClause = new StringBuilder();
			
		while (matcher.find()) 
		{
			identifierFound = matcher.group();
			identifierIndex = expressionToParse.indexOf(identifierFound);
			identifierLength = identifierFound.length();
			matchedSubstring = expressionToParse.substring(0, identifierIndex+identifierLength);
			column = getColumnByName(identifierFound);
			
			if(!innerSelect && column!=null)
			{
				column.setPartOfFilterCriteria(true);
			}
			
			if(matchedSubstring.toUpperCase().contains("SELECT"))
				innerSelect = true;
			
			if(innerSelect)
			{
				openBracketCount += StringUtils.countMatches(matchedSubstring, "(");
				closeBracketCount += StringUtils.countMatches(matchedSubstring, ")");
				innerSelect = (openBracketCount-closeBracketCount)>0;
			}
			
			// ensuring that filter clause refers only to original column names, so updating the FC
			if(column!=null)
			{
				// Tokens matching a column are rewritten even inside a nested SELECT, although
				// only those outside were flagged above.
				modifiedFilterClause.append(Utility.replaceFirst(matchedSubstring, identifierFound,
						column.getNameWithoutQuotes()));
			}
			else
			{
				// copy undesired substring to FC as it is
				modifiedFilterClause.append(matchedSubstring);
			}
				
			expressionToParse = expressionToParse.substring(identifierIndex+identifierLength);
		}
		if(!expressionToParse.isEmpty()) // copy any pending expression in FC as it is
		{
			modifiedFilterClause.append(expressionToParse);
		}
		//Mark the presence of negative numbers in the columns
		modifiedFilterClause  = markColumnWithNegativeValues(modifiedFilterClause);
		return modifiedFilterClause.toString();		
	}
	
	public void setHasOldNewColPairs(boolean hasOldNewColPairs)
	{
		this.hasOldNewColPairs = hasOldNewColPairs;
	}
	
	public Publication getParentPublication() {
		return parentPublication;
	}

	public void setParentPublication(Publication parentPublication) {
		this.parentPublication = parentPublication;
	}

	public String getFilterClauseNullColExpr() {
		return filterClauseNullColExpr.toString();
	}
	
	/**
	 * Args:       colName        - Name of the column for which the columnID to be returned.
	 * Returns:    int            - columnID of the column passed as an argument
	 */
	public int getColumnID(String colName)
	{
		// Exact name match; returns 0 when no column has that name.
		for(Column column : columns )
		{
			if(column.getName().equals(colName))
				return column.getColSequence();
		}
		return 0;
	}
	
	/**
	 * Description: Return the Column object for the column name argument
	 * Args:       colName - Name of the column
	 * Returns:     Column object for colName if exists, otherwise null
	 */
	public Column getColumnByName(String colName)
	{
		// Case sensitive columns are matched exactly, others ignoring case
		for(Column column : columns )
		{
			// Case-sensitive columns must match exactly, others match ignoring case; the first
			// match in column order wins.
			if(column.isCaseSensitive())
			{
				if(column.getName().equals(colName))
					return column;
			}
			else
			{
				if(column.getName().equalsIgnoreCase(colName))
					return column;
			}
		}
		return null;
	}

	/**
	 * Args:       colValues - Argument passed which contain column values.
	 * Returns:     pkColCSV - The comma separated CSV of PK column values
	 *                         ex: 1,'abc'
	 */
	public String getPKColumnValueAsCSV(List<String> colValues, String standardConformingStrings, DATABASE_TYPE dbType, boolean typeCastValue) {
		// Produces PK values as CSV such as "1,'abc'", reading each from a full-row list at
		// colSequence - 1. Numbers are raw, typed date literals are kept, and other values are
		// escaped and quoted, with "::DATE" added to quoted dates when typeCastValue is true.
		StringBuilder pkColCSV = new StringBuilder();

		int colIndex = 0;
		int colSequenceIndex = 0;
		String colValue = null;

		for(Column column : columns)
		{
			if(!column.isIdentityKey())
				continue;
			if(colIndex>0)
				pkColCSV.append(",");

			colSequenceIndex = column.getColSequence()-1;
			assert colSequenceIndex >= 0;
			if((colValue=colValues.get(colSequenceIndex))==null){
				pkColCSV.append("null");
			}
			else if(column.isNumber())
			{
				pkColCSV.append(colValue);
			}

			else if(column.isTimeStamp() || column.isDate())
			{
				if(colValue.toLowerCase().startsWith("timestamp") || colValue.toLowerCase().startsWith("date"))
				{
					pkColCSV.append(colValue);
				}
				else
				{
					pkColCSV.append("'").append(DBHandler.escapeSpecialChars(colValue, dbType, standardConformingStrings, parentPublication.getChangesetLogMode())).append("'");
					if(typeCastValue)
						pkColCSV.append("::DATE"); // Incase of PG, it would need the TYPECAST in certain conditions (particularly, operators with dates)
				}
			}
			else
			{
				pkColCSV.append("'").append(DBHandler.escapeSpecialChars(colValue, dbType, standardConformingStrings, parentPublication.getChangesetLogMode())).append("'");
			}
			colIndex++;
		}

		return pkColCSV.toString();
	}
	
	
	/**
	 * Joins partition keys in collection order and returns "" when none are set.
	 */
	public String getPartitionKeyColumnNameAsCSV() {
		if(partitionKeyColumns == null)
			return "";
		
		StringBuilder commaSepPartitionKeyColName = new StringBuilder();
		int colIndex = 0;
		
		for(String column : partitionKeyColumns)
		{
			if(colIndex>0)
				commaSepPartitionKeyColName.append(",");
			commaSepPartitionKeyColName.append(column);
			colIndex++;
		}
		return commaSepPartitionKeyColName.toString();
	}
	
	/**
	 * Compares the two CSV strings, so order matters: identity keys follow column order and
	 * partition keys follow collection order, and "id,region" does not equal "region,id".
	 */
	public boolean isPartitionKeySameAsIdentityKey() {
		String csvIdentityKeys = getIdentityKeyColumnNameAsCSV();
		String partitionKeys = getPartitionKeyColumnNameAsCSV();
		
		return csvIdentityKeys.equals(partitionKeys);
		
	}
		
	/**
	 * Returns an INSERT suffix starting with a space; " " alone means no clause. A normal table
	 * always gets " ON CONFLICT (pk cols) DO NOTHING". A child partition gets a clause on its
	 * parent's identity keys only when the target version is at least 11 and the parent's
	 * partition key equals its identity key. A parent partition table gets none. srcDBVersion is
	 * only logged.
	 */
	public String getOnConflictClause(float srcDBVersion, float targetDBVersion)
	{	
		StringBuilder conflictClause = new StringBuilder();
		conflictClause.append(" ");
		
		if(partitionTable || childPartitionTable)
		{
			if(targetDBVersion >= 11.0f)
			{
				String conflictClauseColumns = null;
				
				if(childPartitionTable && parentPartitionTable!= null && parentPartitionTable.isPartitionKeySameAsIdentityKey())
					conflictClauseColumns = parentPartitionTable.getIdentityKeyColumnNameAsCSV();

				if(conflictClauseColumns!=null)
				{
					conflictClause.append(" ON CONFLICT (");
					conflictClause.append(conflictClauseColumns);
					conflictClause.append(") DO NOTHING");
				}
			}
		}
		else
		{
			conflictClause.append(" ON CONFLICT (");
			conflictClause.append(getIdentityKeyColumnNameAsCSV());
			conflictClause.append(") DO NOTHING");
		}
		
		logger.log(Level.CONFIG, "Source DB Ver: {0}, Target DB Ver: {1}, Conflict Clause: {2}", new Object[]{Float.toString(srcDBVersion), Float.toString(targetDBVersion), conflictClause.toString()});
		return conflictClause.toString();
	}
	
	
	/**
	 * Identity columns in table order, for example "id,code".
	 */
	public String getIdentityKeyColumnNameAsCSV() 
	{
		StringBuilder commaSepIdentityKeyColName = new StringBuilder();
		int colIndex = 0;
		for(Column column : columns)
		{
			if(!column.isIdentityKey())
				continue;
			if(colIndex>0)
				commaSepIdentityKeyColName.append(",");
			commaSepIdentityKeyColName.append(column.getName());
			colIndex++;
		}
		return(commaSepIdentityKeyColName.toString());
	}
		
	
	public final List<String> getIdentityKeyColumnNameAsList()
	{
		List<String> identityKeyColumnName = new ArrayList<String>();
		
		for(Column column : this.columns)
		{
			if(column.isIdentityKey())
				identityKeyColumnName.add(column.getName());
		}
		
		return identityKeyColumnName;
	}
	
	public final int getPKColCount()
	{
		int pkColCount = 0;
		
		for(Column column : this.columns)
		{
			if(column.isIdentityKey())
				pkColCount++;
		}
		
		return pkColCount;
	}
	
	public String getTableColumnList(String tableAlias)
	{
		if((tableAlias!=null) && !tableAlias.isEmpty())
			return tableAlias + ".* ";
		return "*";
	}
	
	public String getShadowTableColumnList(String tableAlias)
	{
		if((tableAlias!=null) && !tableAlias.isEmpty())
			return tableAlias + ".* ";
		return "*";
	}
	
	/**
	 * Equality is by tableID only, against any ITable.
	 */
	@Override
	public boolean equals(Object o)
	{
		if( !(o instanceof ITable))
			return false;
		return ((ITable)o).getTableID() == this.getTableID();
	}
	
	/**
	 * Compares the other table's full name with this one's, giving descending name order.
	 */
	@Override
	public int compareTo(ITable o) {
		return o.getFullName().compareTo(this.getFullName());
	}
	
	@Override
	public int hashCode()
	{
		return Long.valueOf(tableID).hashCode();
	}
	
	
	
	/**
	 * The filter helpers read the filter-criteria flags set by setFilterClause, setTableFilters or
	 * markFilterClauseColumns.
	 */
	public boolean filterClauseHasNumColumns()
	{
		for(Column column: columns)
		{
			if(column.isPartOfFilterCriteria() && column.isNumber())
				return true;
		}
		return false;
	}

	/**
	 * Returns true when no flagged column is a float or numeric; a table with no flagged columns
	 * also returns true.
	 */
	public boolean filterClauseHasOnlyWholeNumColumns()
	{
		for(Column column: columns)
		{
			if(column.isPartOfFilterCriteria() && (column.isFloatNumber() || column.isNumeric()))
				return false;
		}
		return true;
	}
	
	/**
	 * Returns true unless a flagged column is a whole number, so it is also true when nothing is
	 * flagged.
	 */
	@Override
	public boolean filterClauseHasOnlyFloatNumColumns()
	{
		for(Column column: columns)
		{
			if(column.isPartOfFilterCriteria() && column.isWholeNumber())
				return false;
		}
		return true;
	}
	
	public boolean filterClauseHasMoneyColumns()
	{
		for(Column column: columns)
		{
			if(column.isPartOfFilterCriteria() && column.isMoney())
				return true;
		}
		return false;
	}
	
	
	public boolean filterClauseHasBitStringColumns()
	{
		for(Column column: columns)
		{
			if(column.isPartOfFilterCriteria() && column.isBitString())
				return true;
		}
		return false;
	}
	
	@Override
	public boolean filterClauseHasBinaryTypeColumns()
	{
		for(Column column: columns)
		{
			if(column.isPartOfFilterCriteria() && (column.isBytea() || column.isLargeObject()))
				return true;
		}
		return false;
	}

	public void resetColumnsFilterCriteriaMembership()
	{
		assert (columns!=null && !columns.isEmpty()) : "Publication table in-memory structure is not initialized!";
		
		for(Column column : columns)
			column.setPartOfFilterCriteria(false);
	}
	
	/**
	 * columnIndex is a position in the full column list; an out-of-range index returns false.
	 */
	public boolean isColumnFloatNumber(int columnIndex)
	{
		assert (columns!=null && !columns.isEmpty()) : "Publication table in-memory structure is not initialized!";
		int index=0;
		for(Column column : columns)
		{
			if(index==columnIndex && column.isFloatNumber())
				return true;
			index++;
		}
		return false;
	}
	
	/**
	 * The name must resolve through getColumnByName, since the result is dereferenced without a
	 * null test.
	 */
	@Override
	public boolean isColumnFloatNumber(String columnName)
	{
		assert (columnName!=null && !columnName.isEmpty()) : "Invalid column name!";
		Column column = getColumnByName(columnName);
		return column.isFloatNumber();
	}
	
	@Override
	public boolean isColumnTimestamp(int columnIndex)
	{
		assert (columns!=null && !columns.isEmpty()) : "Publication table in-memory structure is not initialized!";
		int index=0;
		for(Column column : columns)
		{
			if(index==columnIndex && column.isTimeStamp())
				return true;
			index++;
		}
		return false;
	}
	
	@Override
	public boolean isColumnTimestamp(String columnName)
	{
		assert (columnName!=null && !columnName.isEmpty()) : "Invalid column name!";
		Column column = getColumnByName(columnName);
		return column.isTimeStamp();
	}
	
	@Override
	public void setReplicaIdentity(String replicaIdentity)
	{
		this.tableReplicaIdentity = TABLE_REPLICA_IDENTITY.getTableReplicaIdentity(replicaIdentity);
	}
	
	@Override
	public TABLE_REPLICA_IDENTITY getReplicaIdentity()
	{
		return this.tableReplicaIdentity;
	}
	
	@Override
	public void setRelHasOIDs(boolean relHasOIDs)
	{
		this.relHasOID = relHasOIDs;
	}
	
	@Override
	public boolean getRelHasOIDs()
	{
		return this.relHasOID;
	}
	
	@Override
	public long getExportedSnapshotXID()
	{
		return exportedSnapshotXID;
	}
	
	@Override
	public void setExportedSnapshotXID(long exportedSnapshotXID)
	{
		this.exportedSnapshotXID = exportedSnapshotXID;
	}
	
	/**
	 * Splits on the first dot only, so "a.b.c" gives "b.c" and a name without a dot is returned
	 * unchanged.
	 */
	public static String removeSchemaQualifier(String tableName)
	{
		String[] arrTableName = tableName.split("\\.", 2);
		if(arrTableName.length > 1)
			tableName = arrTableName[1];
		return tableName;
	}
	
	/** 
	 *	Reloads the table meta-data from the pub DB to the in-memory structure (and the publication queue).
	 *
	 * @throws RepException
	 * @return The reloaded table object.
	 */
	@Override
	public ITable reloadTable(Connection pubDBConn, IPublisher publisher) throws RepException
	{
		// Reloads this table's metadata through the publisher while holding the publication lock,
		// which is released in finally. The new object takes this table's id, filters, conflict
		// option, pair flag, publication and shadow name, then replaces this table in the
		// publication's list and map. SQL and replication errors are rethrown as a RepException
		// carrying only the message.
		if(parentPublication==null)
			throw new RepException("The table is not associated with a Publication, reload cannot be performed!");

		try{
			parentPublication.lock("reloadTable");
			logger.log(Level.INFO, "Reloading table {0} meta data in cache...", getFullName());
			ITable table = publisher.getTable(true, getFullName(), pubDBConn, parentPublication.getChangesetLogMode());
			// Settings are copied before the swap. setTableFilters needs the reloaded table's
			// columns already present.
			table.setConflictOption(getConflictOption());
			table.setTableID(getTableID());
			table.setTableFilters(getTableFilters());
			table.setHasOldNewColPairs(hasOldNewColPairs());
			table.setParentPublication(getParentPublication());
			table.setShadowTableName(getShadowTableName());

			// Replace this table with the reloaded one in the publication table list and map
			ArrayList<ITable> pubTableList =	parentPublication.getTablesList();
			// List removal uses equals, which compares tableID, so the id copied above must match
			// this table's.
			pubTableList.remove(this);
			pubTableList.add(table);
			// The map key is the unquoted full name.
			parentPublication.removeTableFromHashMap(getFullName(false, true));
			parentPublication.addTableToHashMap(table);
			return table;
		}
		catch(SQLException|RepException ex)
		{
			throw new RepException(ex.getMessage());
		}
		finally
		{
			parentPublication.unlock("reloadTable");
		}
	}

	/**
	 * True only when the table is neither a partitioned parent nor a child partition; this
	 * controls the ONLY keyword in UPDATE and DELETE headers.
	 */
	public boolean isNormalTable()
	{
		return (!partitionTable && !childPartitionTable);
	}
	
	public String getExportedSnapshotId()
	{
		return exportedSnapshotId;
	}
	
	public void setExportedSnapshotId(String exportedSnapshotId)
	{
		this.exportedSnapshotId = exportedSnapshotId;
	}
	
	public boolean filterClauseHasJsonTypeColumns()
	{
		for(Column column: columns)
			if(column.isPartOfFilterCriteria() && column.getDataType().equals(DataType.JSON))
				return true;
		
		return false;
	}
	//LOB handling methods
	public String queryToSelectPKandLOBviaId() {
		// The LOB helper queries return an empty string in this class.
		return "";
	}
	
	public String queryToSelectPKandLOBviaIdRange() {
		return "";
	}
	
	public String queryToUpdateLOBviaPK(DATABASE_TYPE dbType, long targetDBId, String standardConformingStrings) {
		return "";
	}

	public String getShadowTableLOBCheckStatement()
	{
		return "";
	}
	
	public String queryToAddLOBCtrlColumnToShadowTable()
	{
		return "";
	}
	
	/**
	 * Flags columns that are compared with a negative number, such as balance in "balance > -100".
	 * For each negative literal, the last identifier or quoted token before it is looked up as a
	 * column.
	 */
	private StringBuilder markColumnWithNegativeValues(StringBuilder filterClause)
	{
		// The lookahead accepts a match only when an even number of single quotes follows it,
		// meaning the number is outside any string literal.
		String negativeNumberRegex = "(-\\d+(\\.\\d+)?)(?=([^\\']*\\'[^\\']*\\')*[^\\']*$)";
		Pattern patternNegativeNumber = Pattern.compile(negativeNumberRegex,Pattern.CASE_INSENSITIVE);
		Matcher matcher = patternNegativeNumber.matcher(filterClause);

		// The negative lookahead makes the pattern match only the last identifier or quoted token
		// in the text before the number.
		String lastColumnNamePatternString = "(([_a-zA-Z][_0-9a-zA-Z]*)|(['][^']*['])+|([\\\"][^\\\"]*[\\\"])+)"
				+ "(?!.*(([_a-zA-Z][_0-9a-zA-Z]*)|(['][^']*['])+|([\\\"][^\\\"]*[\\\"])+))";
		Pattern lastColumnNamePattern = Pattern.compile(lastColumnNamePatternString,Pattern.CASE_INSENSITIVE);
		while (matcher.find()) {
			Matcher columnNamePatternMatcher = lastColumnNamePattern.matcher(filterClause.substring(0, matcher.start()));
			if (columnNamePatternMatcher.find()) {
				String lastColumnName=columnNamePatternMatcher.group();
				Column column=getColumnByName(lastColumnName);
				if(column!=null) {
					column.setNegativeFilterFlag(true);
				}
			}
		}
		return filterClause;
	}
	
	/**
	 * Applies any custom target type recorded for this subscription id and returns the effective
	 * type with a possibly rewritten value. Without a custom type, both pass through unchanged.
	 * Callers that need only the type pass "".
	 */
	private ImmutablePair<Column.DataType, String> getDataTypeValuePair(Column column, long targetDbId, String colValue) {
		DataType colDataType = column.getDataType();
		DataType targetDbDataType = column.getSubIdToTargetDbCustomDataType(targetDbId);

		if(targetDbDataType != null) {
			// A boolean going to a number or varchar first replaces "true"/"false" with "1"/"0",
			// then each remaining "t"/"f" character. Money going to a number keeps only digits,
			// spaces, '.' and '-', so "$1,234.50" becomes "1234.50".
			if(column.isBoolean()
					&& (column.isNumber(targetDbDataType.toString())
						|| column.isVarchar(targetDbDataType.toString())
						|| column.isNVarchar(targetDbDataType.toString()))) {
				
				if(colValue!=null){
					colValue = colValue.replace("true", "1")
							.replace("false", "0");
					colValue = colValue.replace("t", "1")
							.replace("f", "0");
				}
				
			}else if(column.isMoney() && column.isNumber(targetDbDataType.toString()) && colValue!=null)
			{
				// Strip currency symbols and other non-numeric characters
				colValue = colValue.replaceAll("[^ 0-9 . \\-]", "");
			}
			else if(column.isBoolean(targetDbDataType.toString()) && colValue!=null) {
				// When the target type is boolean, "f", "0" or "false" (trimmed, any case) become
				// "false" and every other non-null value becomes "true".
				if (colValue.trim().equalsIgnoreCase("f") || 
						colValue.trim().equalsIgnoreCase("0") || 
						colValue.trim().equalsIgnoreCase("false")) {					
					colValue = "false";
				} else {
					colValue = "true";
				}
			}
			colDataType = targetDbDataType;
		}
		return new ImmutablePair(colDataType, colValue);
	}
}
