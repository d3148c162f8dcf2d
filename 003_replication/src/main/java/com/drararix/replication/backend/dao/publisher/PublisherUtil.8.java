package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.Column.DataType;
import com.drararix.replication.common.RepException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class PublisherUtil {
	private static final Logger logger = Logger.getLogger(PublisherUtil.class.getName());

	/**
	 * Create subscription control schema triggers in SQL Server database
	 * @param conn
	 * @param isUpgrade
	 * @throws SQLException
	 * @throws RepException
	 */
	public static void createSubControlSchemaTriggersSQLServer(Connection conn, boolean isUpgrade) throws SQLException, RepException {
		String pkgScriptFile = "/scripts/sqlserver/control_schema_sub_triggers_body.sql";

		try {
			String packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

			// Pick the event id construct by server version, then execute statements separated by --@SPLIT
			if (SQLServerPublisherDAO.isVersion2012OrGreater(conn))
				packageDDLScript = packageDDLScript.replaceAll("@@EVENT_ID_SEQ_CONSTRUCT@@", "SELECT @event_id=NEXT VALUE FOR _edb_replicator_pub.rrep_common_seq;");
			else
				packageDDLScript = packageDDLScript.replaceAll("@@EVENT_ID_SEQ_CONSTRUCT@@", "exec _edb_replicator_pub.nextval @sequenceName, @nextVal = @event_id output;");
			// Each chunk between --@SPLIT markers is run as a separate statement, in file order.
			String[] arrQuery = packageDDLScript.split("--@SPLIT");
			for (String query : arrQuery) {
				executeQuery(query, conn, true);
			}
		} catch (FileNotFoundException ex) {
	  		logger.severe(ex.getMessage());
		} catch (IOException ex) {
	  		logger.severe(ex.getMessage());
		} catch (SQLException ex) {
	  		// A failed statement stops the loop here, so later --@SPLIT chunks are not run. The
	  		// error is logged at info level and the caller is not told.
	  		logger.info(ex.getMessage());
		} 
	}

	
	public static void disableAllTriggersSQLServer(Connection conn){
		String scriptFile = "/scripts/sqlserver/mgmt_schema_disable_triggers.sql";
		try {
			runScript(conn, scriptFile);
		}catch (IOException ex) {
	  		logger.severe(ex.getMessage());
		} catch (SQLException ex) {
	  		logger.info(ex.getMessage());
		} 
	}

	public static void enableAllTriggersSQLServer(Connection conn){
		String scriptFile = "/scripts/sqlserver/mgmt_schema_enable_triggers.sql";
		try {
			runScript(conn, scriptFile);
		}catch (IOException ex) {
	  		logger.severe(ex.getMessage());
		} catch (SQLException ex) {
	  		logger.info(ex.getMessage());
		} 		
	}

	public static void disableAllTriggersOra(Connection conn){
		String scriptFile = "/scripts/oracle/mgmt_schema_disable_triggers.sql";
		try {
			runScript(conn, scriptFile);
		}catch (IOException ex) {
	  		logger.severe(ex.getMessage());
		} catch (SQLException ex) {
	  		logger.info(ex.getMessage());
		} 
	}

	public static void enableAllTriggersOra(Connection conn){
		String scriptFile = "/scripts/oracle/mgmt_schema_enable_triggers.sql";
		try {
			runScript(conn, scriptFile);
		}catch (IOException ex) {
	  		logger.severe(ex.getMessage());
		} catch (SQLException ex) {
	  		logger.info(ex.getMessage());
		}
	}

	private static void runScript(Connection conn, String scriptFile) throws FileNotFoundException, IOException, SQLException {
		String script = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(scriptFile));
		String[] arrQuery = script.split(";");
		for(String query : arrQuery){
			query = query.trim();
			// The script is split on every ';', so a statement with a ';' inside it is cut into
			// pieces. A piece that starts with "--" is skipped whole, even if a statement follows
			// the comment line inside it.
			if(query.isEmpty() || query.startsWith("--"))
				continue;
			executeQuery(query, conn, true);
		}
	}
	
    /**
     * Return true if passed identifier string represents double quote
     * enclosed identifier
     * @param identifierName
     * @return
     */
    public static boolean isDoubleQuoteEnclosed(String identifierName)
    {
        if (identifierName == null)
            return false;
        // A lone '"' both starts and ends with a quote, so it also returns true.
        return identifierName.startsWith("\"") && identifierName.endsWith("\"");
    }
    
    /**
	 * Return true after loading custom columnName:dataType mapping in 
	 * input argument Map customColTypeMapping
	 * @param arrCustomColTypeMapping
	 * @param customColTypeMapping
	 * @return
	 */
	public static boolean loadCustomColTypeMap(String[] arrCustomColTypeMapping, Map<String, String> customColTypeMapping) {
		// An empty array returns false and leaves the map unchanged. Only the failure path inside
		// the loop clears it.
		if (arrCustomColTypeMapping.length == 0)
			return false;
		
		customColTypeMapping.clear();
		for (int i = 0; i < arrCustomColTypeMapping.length; i++) {
			// The value may not contain '='. For example, "a=b=c" gives three parts and "a=" gives
			// one, since the trailing empty string is dropped. Either case clears the whole map
			// and returns false. Names and types are not trimmed.
			String[] colNameTypePair = arrCustomColTypeMapping[i].split("=");
			if (colNameTypePair.length != 2) {
				customColTypeMapping.clear();
				logger.severe("Invalid array of custom column type mapping."); 
				return false;
			}
			customColTypeMapping.put(colNameTypePair[0], colNameTypePair[1]);
		}// end of for loop		
		return true;
	}
    
    /**
	 * Return true after loading custom columnName:dataType mapping in 
	 * input argument Map customColTypeMapping
	 * @param customColTypeMappingFile
	 * @param customColTypeMapping
	 * @return boolean
	 */
	public static boolean loadCustomColTypeMap(String customColTypeMappingFile, Map<String, String> customColTypeMapping) {
		Properties customColTypeMappingProp = new Properties();
		try (FileInputStream fis =  new FileInputStream(customColTypeMappingFile)) {
			customColTypeMappingProp.load(fis);			
		} catch (IOException | RuntimeException e) {
			logger.log(Level.SEVERE, "Error loading entries from custom mapping properties file : {0}", e.getMessage());
			return false;
		}
		customColTypeMapping.clear();
		
		String colName = null, colType = null;
		Enumeration e = customColTypeMappingProp.propertyNames();
		while (e.hasMoreElements()) {
			colName= (String) e.nextElement();
			colType = customColTypeMappingProp.getProperty(colName);		
			/* validate the specified custom colType
			 *  check for non-empty string value
			 */
			 if (colType == null || colType.equals("")) {
				 customColTypeMapping.clear();
				 logger.log(Level.SEVERE, "The custom type mapping file contains an invalid mapping entry for column {0}. \\nPlease make the correction and retry", colName);
				 return false;
			 }
			customColTypeMapping.put(colName, colType);			 
		}
		
		// A file with no entries is treated as an error, just like an invalid one.
		if (customColTypeMapping.isEmpty()) {
			logger.severe("The custom type mapping file contains invalid mappings or no entries. \\nPlease make the correction and retry.");
			return false;
		}
		return true;
	}
	
	/**
     * This return custom type for specific colum having regular expression in 
     * <schemaName>.<tableName>.<colName> format or
     * <tableName>.<colName> format or
     * <colName> format
     * 
     * @param schemaName
     * @param tableName
     * @param colName
     * @param customColTypeMapping
     * @return
     */
    private static String getCustomColType(String schemaName, String tableName, String colName, Map<String, String> customColTypeMapping)
    {
    	if (customColTypeMapping == null)
			return null;
    	
    	String customColType = null;
		Iterator customColTypeMappingIter = customColTypeMapping.keySet().iterator();
		String[] tableColName = null;
		// The first key that matches wins and the loop stops there. A HashMap has no defined key
		// order, so when patterns overlap, the one chosen can differ between runs.
		while(customColTypeMappingIter.hasNext()) {			
			String colNamePattern = (String) customColTypeMappingIter.next();
			
			// The regex here is a backslash followed by a dot, so only an escaped dot in the key
			// separates schema, table and column parts. A plain dot stays a regex wildcard inside
			// a part. For example, "public\.emp\.sal.*" gives ["public", "emp", "sal.*"].
			tableColName = colNamePattern.split("\\\\\\.");
			
			if (tableColName.length == 3) {
				if (Pattern.compile(tableColName[0], Pattern.CASE_INSENSITIVE).matcher(schemaName).matches() 
				&& Pattern.compile(tableColName[1], Pattern.CASE_INSENSITIVE).matcher(tableName).matches()
				&& Pattern.compile(tableColName[2], Pattern.CASE_INSENSITIVE).matcher(colName).matches()) {
					customColType = customColTypeMapping.get(colNamePattern);
					break;
				}
			} else if (tableColName.length == 2) {				
				if (Pattern.compile(tableColName[0], Pattern.CASE_INSENSITIVE).matcher(tableName).matches() 
				&& Pattern.compile(tableColName[1], Pattern.CASE_INSENSITIVE).matcher(colName).matches()) {
					customColType = customColTypeMapping.get(colNamePattern);
					break;
				}
			} else if (Pattern.compile(colNamePattern, Pattern.CASE_INSENSITIVE).matcher(colName).matches()) {
				customColType = customColTypeMapping.get(colNamePattern);
				break;
			}
		}
		return customColType;		
	} // end of getCustomColType() method

    /**
     * Get user specified data type as per regular expression specified in 
     * <schemaName>.<tableName>.<colName> format or
     * <tableName>.<colName> format or
     * <colName> format
     * Also accept escape sequence for .(dot) i.e. \\. used in input regular expression 
     * @param schemaName
     * @param tableName
     * @param colName
     * @param customTargetDBColumnToDataTypeMapping
     * @return
     *            Column.DataType or null
     */
    public static DataType getUserSpecifiedCustomDataType(String schemaName, String tableName, String colName, Map<String, String> customTargetDBColumnToDataTypeMapping)
    {
        /*
         * Get column custom type name ...
         */
    	String columnCustomTypeName = getCustomColType(schemaName, tableName, colName, customTargetDBColumnToDataTypeMapping);
    	
    	if(columnCustomTypeName != null)
        {
            // keep part before ( as it may contain length also
            int index = columnCustomTypeName.indexOf("(");
            // Only the type name before any length or precision is looked up. For example,
            // "numeric(10,2)" becomes "numeric".
            if(index > -1)
                columnCustomTypeName = columnCustomTypeName.substring(0, index);
        	
            // This instance exists only to call getSupportedDataType.
            Column col = new Column(); // dummy variable
            return col.getSupportedDataType(columnCustomTypeName);
        }
        else
            return null;
    }
    
    /**
     * Get subscription Id to target DB specific custom data type map
     * 
     * @param schemaName
     * @param tableName
     * @param columnName
     * @param subIdToCustomColMapExpression
     * @return
     *       Map<Long, DataType> subIdToTargetDbCustomDataType
     *       Key is subId and value is custom DataType
     */
    public static Map<Long, DataType> getSubIdToColumnDataTypeMapping(String schemaName, String tableName, String columnName,
                        Map<Long, String> subIdToCustomColMapExpression) {
        if (subIdToCustomColMapExpression == null)
            return null;
        
        // This stays null when no subscription has a matching pattern, so callers must check for
        // null rather than for an empty map.
        Map<Long, DataType>  subIdToTargetDbCustomDataType = null;  // return variable
        
        Map<Long, Map<String, String>> subIdToCustomTargetDBColumnToDataTypeMapping = convertUserExpressionToCustomTargetDBColumnDataTypeMap(
                subIdToCustomColMapExpression);
        
        for (Map.Entry<Long, Map<String, String>> entry : subIdToCustomTargetDBColumnToDataTypeMapping.entrySet()) {
            Long subId = entry.getKey();
            Map<String, String> customTargetDBColumnToDataTypeMapping = entry.getValue();
            
        		
            DataType targetDbDataType = getUserSpecifiedCustomDataType(schemaName, tableName, columnName,
        			customTargetDBColumnToDataTypeMapping);
            if(targetDbDataType != null) {
                if(subIdToTargetDbCustomDataType == null) {
                    subIdToTargetDbCustomDataType = new HashMap<>();
                }
                
               subIdToTargetDbCustomDataType.put(subId, targetDbDataType);
            }
        }// for loop
        
        return subIdToTargetDbCustomDataType;
    }
        
    /*
     * Convert each user specified expressions to Map of custom targetDBColumnToDataType
     * @param subIdToCustomColMapExpression
     * @return
     *      Map<Long, Map<String, String>>
     *      return Map key is subId and value is custom targetDBColumnToDataType mapping
     */
    public static Map<Long, Map<String, String>> convertUserExpressionToCustomTargetDBColumnDataTypeMap(Map<Long, String> subIdToCustomColMapExpression){
        Map<Long, Map<String, String>> subIdTocustomTargetDBColumnToDataTypeMapping = new HashMap<>();
	for (Map.Entry<Long, String> entry : subIdToCustomColMapExpression.entrySet()) {
            Long subId = entry.getKey();
            String userExpression = entry.getValue();
            
            Map<String, String> customTargetDBColumnToDataTypeMapping
                            = new HashMap<String, String>();
            
            // Load custom columnName:dataType mapping in Map
            if(userExpression.trim().length() > 1) {
                // Entries are separated by ';'. For example, "emp\.sal=numeric(10,2);name=text"
                // gives two entries.
                loadCustomColTypeMap(userExpression.split(";"),
                                customTargetDBColumnToDataTypeMapping);
            }
            subIdTocustomTargetDBColumnToDataTypeMapping.put(subId, customTargetDBColumnToDataTypeMapping);
        }// for loop
        return subIdTocustomTargetDBColumnToDataTypeMapping;
    }
    
    /** return script file location based on DB type
    * @param publicationDBType
    * @return script folder path for the database type
    */
   public static String getScriptFileLoc(DATABASE_TYPE publicationDBType)
   {
       // A type outside these three families gives an empty folder name, so the path is
       // "/scripts//".
       String dbTypeFolderName = "";
       if(publicationDBType.isPGFamily())
           dbTypeFolderName = "postgres";
       else if(publicationDBType == DATABASE_TYPE.ORACLE)
           dbTypeFolderName = "oracle";
       else if(publicationDBType == DATABASE_TYPE.SQLSERVER)
           dbTypeFolderName = "sqlserver";
       
       return "/scripts/" + dbTypeFolderName + "/";
   }
   
   /**
    * Return target database compatible data type, when no compatible data type then null
    * @param targetDB
    * @param targetDBVersion
    * @return
    *     Map<Column.DataType, ImmutablePair<DataType, String>> 
    *       Key is source data type and Value is ImmutablePair with target data type and target data type string
    */
   public static Map<DataType, ImmutablePair<DataType, String>> getTargetDbCompatibleDataType (DATABASE_TYPE targetDB, int targetDBVersion){
       Map<DataType, ImmutablePair<DataType, String>> sourceTypeToTargeTypePair = null;
       // Below version 21, JSON is mapped to VARCHAR with size 4000, the VARCHAR2 limit used as a
       // fallback. For any other target or version, the result is null, not an empty map.
       if(targetDB == DATABASE_TYPE.ORACLE && targetDBVersion < 21) {
             sourceTypeToTargeTypePair = new HashMap<>();
             // Oracle JSON data type is supported at Version >= 21 
             /*
              *  fallback to this data type for JSON data type at older version of oracle 
              *  using maximum limit on VARCHAR2 data type size
              */
             sourceTypeToTargeTypePair.put(DataType.JSON,
                     new ImmutablePair<Column.DataType, String>(DataType.VARCHAR, "varchar(4000)"));
         }
         return sourceTypeToTargeTypePair;
   }
   
    /**
     * Add implicit custom column to data type map defined for a source datatype. 
     * Implicit custom columns data type are filled in only when no user specified custom mapping is defined.
     * @param dataType
     * @param subIdToTargetDbCustomDataType
     * @param subIdToImplicitCustomColMap
     * @return
     *              Map<Long, DataType>
     *              Key is subID and value is implicit custom DataType
     */
    public static Map<Long, DataType> appendImplicitMapToUserSpecificMap(DataType dataType, Map<Long, DataType>  subIdToTargetDbCustomDataType,
            Map<Long, Map<DataType, ImmutablePair<DataType, String>>> subIdToImplicitCustomColMap) {
        // With no implicit mappings, the input is returned as it is, which may be null.
        if(subIdToImplicitCustomColMap == null) 
            return subIdToTargetDbCustomDataType;
        for(Map.Entry<Long, Map<DataType, ImmutablePair<DataType, String>>> entry : subIdToImplicitCustomColMap.entrySet()) {
            Long subId = entry.getKey();
            Map<Column.DataType, ImmutablePair<DataType, String>> implicitCustomColPairMap = entry.getValue();
            
            ImmutablePair<DataType, String> customColDataTypePair = implicitCustomColPairMap.get(dataType);
            if(customColDataTypePair != null) {
                DataType customColDataType = customColDataTypePair.getKey();
                
                if(subIdToTargetDbCustomDataType == null) {
                    subIdToTargetDbCustomDataType = new HashMap<>();
                }
                
                // A type set by the user for a subscription takes precedence. The implicit type
                // only fills subscriptions that have no entry yet. Only the DataType half of the
                // pair is used.
                if(subIdToTargetDbCustomDataType.get(subId) == null)
                    subIdToTargetDbCustomDataType.put(subId, customColDataType);
            }
        }
        return subIdToTargetDbCustomDataType;
    }// end of appendImplicitMapToUserSpecificMap() method

}
