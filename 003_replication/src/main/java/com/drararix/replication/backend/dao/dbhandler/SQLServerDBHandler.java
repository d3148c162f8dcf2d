/*
 * Adapts replication work to a SQL Server database: it checks whether any of a list of
 * schema-qualified tables exists, and turns abstract ALTER TABLE actions into SQL Server statement
 * text. The constructor fills the product name, minimum version and default port fields inherited
 * from DBHandler. constructAlterTableCommand leans on the two static helpers.
 * getDBCompatibleSchemaName adds a suffix to any schema listed in RepConstants.restrictedSchemas,
 * and getDBCompatibleType maps source type names such as BYTEA, SERIAL or INET to SQL Server
 * types. Parsing ALTER TABLE text is not offered and throws.
 */
package com.drararix.replication.backend.dao.dbhandler;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLServerDBHandler extends DBHandler {

    private static final String DEFAULT_PRODUCT_NAME ="SQL Server";
    private static final String MINIMUM_SUPPORTED_DB_VERSION ="2005";
    private static final String DEFAULT_DB_PORT = "1433";
    
    public SQLServerDBHandler() {
        this.productName = DEFAULT_PRODUCT_NAME;
        this.minimumSupportedDbVersion = MINIMUM_SUPPORTED_DB_VERSION;
        this.defaultDbPort = DEFAULT_DB_PORT;
    }
       
    /**
     * Answers for the whole list with one count query over sys.objects, with one bracketed OR term
     * per entry; type 'U' limits it to user tables. Each entry must be "schema.table": an entry
     * without a dot makes arrSchemaTable[1] throw ArrayIndexOutOfBoundsException, and parts after
     * a second dot are ignored. A null or empty list throws RepException instead of returning
     * false.
     */
    @Override
    public boolean dbContainsAnyTable(List<String> tableList, Connection conn) throws SQLException, RepException {
        if (tableList != null && !tableList.isEmpty()){
            ResultSet rs = null;
            PreparedStatement ps = null;
            
            try {
                StringBuilder commaSepTableNames = new StringBuilder();
                List<String> tableNames = new ArrayList<>();
                List<String> schemaNames = new ArrayList<>();
                for (int i = 0; i < tableList.size(); i++) {
                    // The table part is passed through Utility.removeEnclosingQuotes, but the
                    // schema part is bound exactly as given.
                    String[] arrSchemaTable = tableList.get(i).split("\\.");
                    // Each table name is matched against the schema of its own entry.
                    String schemaName = arrSchemaTable[0];
                    String tableName = arrSchemaTable[1];
                    // The " or " goes only between terms, so two entries give "(name = ? and
                    // SCHEMA_NAME(schema_id) = ?) or (name = ? and SCHEMA_NAME(schema_id) = ?)".
                    if (i > 0) 
                        commaSepTableNames.append(" or ");
                    commaSepTableNames.append("(name = ? and SCHEMA_NAME(schema_id) = ?)");
                    tableNames.add(Utility.removeEnclosingQuotes(tableName));
                    schemaNames.add(schemaName);
                }

                // Two placeholders per table: the table name, then its schema.
                String query = "select count(name) from sys.objects where type = 'U' and ("
                        + commaSepTableNames.toString() + ")";

                ps =  conn.prepareStatement(query);
                int paramIndex = 1;
                // Binding must follow the order of the terms, table name then schema for each
                // entry, so entry i uses indexes 2i+1 and 2i+2. For example, three tables fill
                // placeholders 1 to 6.
                for (int i = 0; i < tableNames.size(); i++) {
                    ps.setString(paramIndex++, tableNames.get(i));
                    ps.setString(paramIndex++, schemaNames.get(i));
                }
                rs = ps.executeQuery();

                // A count query returns one row; any value above zero means at least one listed
                // table exists, and zero falls through to false.
                if (rs.next()) {
                    if (rs.getInt(1) > 0) {
                        return true;
                    }
                }
            }catch (SQLException sqle){
                // SQL errors are rethrown as RepException with the driver message, and the finally
                // block still closes the result set and statement.
                throw new RepException("general.error", new Object[]{sqle.getMessage()});
            }finally{
                RREPConnection.closeResultSet(rs);
                RREPConnection.closeStatement(ps);            
            }
            // No matching table found
            return false;
        }else{
            throw new RepException("general.invalid_param_value", new Object[]{"SubscriberDAO.dbContainsAnyTable()"});
        }
    }    
    
    @Override
    public AlterTableCommand parseAlterTableCommand(String alterTableCommandSQL, String tableName)  throws RepException {
        // This throws the unchecked UnsupportedOperationException, not RepException, so callers
        // catching only RepException will not stop it.
        throw new UnsupportedOperationException("The Replicate DDL feature is not supported for SQL Server Publication database.");
    }
    
    /**
     * Returns one statement ending in a semicolon, with the table name first rewritten by
     * getDBCompatibleSchemaName. For example, ADD on table "s.t", column c, type "varchar(10)" and
     * no constraint gives "ALTER TABLE s.t ADD c VARCHAR(10);" when s is not a restricted schema.
     */
    @Override
    public String constructAlterTableCommand(ALTER_TABLE_ACTION_TYPE alterAction, TABLE_OBJECT_TYPE tableObject, String tableName, 
            String colName, String colType, String colConstraint, String newColName) throws RepException {
        
        StringBuilder alterTableCommand = new StringBuilder("ALTER TABLE ");
        tableName = getDBCompatibleSchemaName(tableName);
        
        switch (alterAction) {
            case ADD:
                alterTableCommand.append(tableName)
                        .append(" ADD ")
                        .append(colName)
                        .append(" ").append(getDBCompatibleType(colType));
                if (colConstraint != null && !colConstraint.isEmpty()) {
                    //Regex to find out if there is a REFERENCES clause
                    Pattern p = Pattern.compile("(REFERENCES)\\s+(\\w*\\.)*(\\w+)");
                    Matcher m = p.matcher(colConstraint);
                    if (m.find()) {
                        String schemaQualifiedTableName;
                        if (m.group(2) != null)
                            schemaQualifiedTableName = getDBCompatibleSchemaName(m.group(2) + m.group(3));
                        else
                            schemaQualifiedTableName = appendDefaultSchemaNameToTable(m.group(3));
                        // String.replace swaps every literal occurrence of the matched text,
                        // although only the first match was searched for.
                        colConstraint = colConstraint.replace(m.group(), m.group(1) + " " + schemaQualifiedTableName);
                    }
                    alterTableCommand.append(" ").append(colConstraint);
                }
                break;
            case DROP:
                alterTableCommand.append(tableName)
                        .append(" DROP COLUMN ")
                        .append(colName);
                break;
            case RENAME:
                // SQL Server renames a column with the sp_rename procedure, so the "ALTER TABLE "
                // prefix is thrown away. The quotes are stripped because the names sit inside
                // string literals. For example, table s.t, "Old" and new give sp_rename
                // 's.t.Old','new','COLUMN';.
                alterTableCommand.setLength(0);
                //Remove enclosing quotes
                if (colName.startsWith("\"") && colName.endsWith("\"")) {
                    colName = colName.substring(1, colName.length() - 1);
                }
                if (newColName.startsWith("\"") && newColName.endsWith("\"")) {
                    newColName = newColName.substring(1, newColName.length() - 1);
                }
                alterTableCommand.append("sp_rename '")
                        .append(tableName)
                        .append(".")
                        .append(colName)
                        .append("','")
                        .append(newColName)
                        .append("','COLUMN'");
                break;
            case ALTER_TYPE:
                alterTableCommand.append(tableName)
                        .append(" ALTER COLUMN ")
                        .append(colName)
                        .append(" ").append(getDBCompatibleType(colType));
                break;
            case ALTER_SET_DEFAULT:
                // String.valueOf turns a null constraint into the text "null". One pair of outer
                // single quotes is removed and doubled quotes are undone, and then quotes are
                // doubled again inside N'...'. For example, 'O''Brien' becomes O'Brien and is
                // written as N'O''Brien'. The length check keeps a lone quote from counting as
                // both ends.
                String defaultValue = String.valueOf(colConstraint).trim();
                if (defaultValue.length() > 1 && defaultValue.startsWith("'") && defaultValue.endsWith("'")) {
                    defaultValue = defaultValue.substring(1, defaultValue.length() - 1).replace("''", "'");
                }
                // The constraint is named colName_def_const, and ALTER_DROP_DEFAULT builds the
                // same name to drop it, so the two cases must stay in step.
                alterTableCommand.append(tableName)
                        .append(" ADD CONSTRAINT ")
                        .append(colName).append("_def_const")
                        .append(" DEFAULT N'").append(defaultValue.replace("'", "''")).append("'")
                        .append(" FOR ").append(colName);
                break;
            case ALTER_DROP_DEFAULT:
                alterTableCommand.append(tableName)
                        .append(" DROP CONSTRAINT ")
                        .append(colName).append("_def_const");
                        
                break;
            default:
                throw new RepException("Alter action " + alterAction.toString() +" is not supported for SQL Server.");
        }
        // The semicolon is added for every case, including the sp_rename call.
        alterTableCommand.append(";");
        
        return alterTableCommand.toString();
    }
    
    /**
     * Tries the branches in order and takes the first match; an unmatched name comes back trimmed
     * but otherwise unchanged. A null argument throws IllegalArgumentException.
     */
    public static String getDBCompatibleType(String columnType) {
        if (columnType == null)
            throw new IllegalArgumentException("The param columnType is null.");
        String typeSize = null;
        columnType = columnType.trim();
        
        //Match for the size part of the source data type if present.
        int sizeStartIndex = columnType.indexOf("(");
        // The check is > 0, so text that starts with "(" gets no size. If there is "(" but no ")",
        // indexOf returns -1 and substring throws StringIndexOutOfBoundsException. For example,
        // "varchar(20)" gives typeSize "(20)".
        if (sizeStartIndex > 0) {
            int sizeEndIndex = columnType.indexOf(")");
            typeSize = columnType.substring(sizeStartIndex, sizeEndIndex + 1);
        }
        
        //regex for timestamp(number) column types;
        Pattern timeStampNumber = Pattern.compile("timestamp\\s*" + "\\(\\s*[0-9]\\s*\\)\\s*", Pattern.CASE_INSENSITIVE);
        Matcher timeStampNumberMatcher = timeStampNumber.matcher(columnType);
        
        //regex for time(number) with time zone column types
        Pattern timeWithTZNumber = Pattern.compile("time\\s*" + "\\(\\s*[0-9]\\s*\\)\\s*" + "with\\s*time\\s*zone\\s*", Pattern.CASE_INSENSITIVE);
        Matcher timeWithTZNumberMatcher = timeWithTZNumber.matcher(columnType);
        
        //regex for time(number) without time zone column types
        Pattern timeWithoutTZNumber = Pattern.compile("time\\s*" + "\\(\\s*[0-9]\\s*\\)\\s*" + "without\\s*time\\s*zone\\s*", Pattern.CASE_INSENSITIVE);
        Matcher timeWithoutTZNumberMatcher = timeWithoutTZNumber.matcher(columnType);
        
        //regex for bit(number) column types
        Pattern bitPattern = Pattern.compile("bit\\s*" + "\\(\\s*[1-9][0-9]{0,5}\\s*\\)\\s*", Pattern.CASE_INSENSITIVE);
        Matcher bitPatternMatcher = bitPattern.matcher(columnType);
       
        // Check for the specific datatypes
        if (columnType.toUpperCase().startsWith("VARCHAR") || columnType.toUpperCase().startsWith("CHAR VARYING") || columnType.toUpperCase().startsWith("CHARACTER VARYING")) {
            columnType = "VARCHAR";
            if (typeSize != null) {
                columnType += typeSize;
            } else {
                //Since there can be very long character varying datatypes and this datatype does not have any size, assign a max length type. Best effort
                columnType += "(MAX)";
            }
        } else if (columnType.toUpperCase().startsWith("CHAR")) {
            columnType  = "CHARACTER";
            if (typeSize != null) {
                columnType += typeSize;
            }
        }else if(columnType.equalsIgnoreCase("SMALLINT")){
            columnType  = "SMALLINT";
        }else if (columnType.equalsIgnoreCase("MONEY")) {
            columnType = "MONEY";
        }else if (columnType.equalsIgnoreCase("BYTEA")){
            columnType = "IMAGE";
        }else if (columnType.equalsIgnoreCase("FLOAT(24)")){
            columnType = "REAL";
        }else if (columnType.equalsIgnoreCase("FLOAT")){
            columnType = "DOUBLE PRECISION";
        }else if (columnType.equalsIgnoreCase("INTERVAL") || columnType.toUpperCase().startsWith("INTERVAL")){
            columnType = "NVARCHAR(255)";
        }else if (columnType.equalsIgnoreCase("timestamp with time zone")){
            columnType = "DATETIMEOFFSET";
        }else if (columnType.equalsIgnoreCase("time with time zone")){
            columnType = "DATETIMEOFFSET";
        }else if (columnType.equalsIgnoreCase("time without time zone")){
            columnType = "TIME";
        }else if (columnType.equalsIgnoreCase("timestamp without time zone")){
            columnType = "DATETIME";
        }else if (columnType.equalsIgnoreCase("BOOLEAN")){
            columnType = "BIT";
        }else if (columnType.equalsIgnoreCase("BIGSERIAL")){
            columnType = "BIGINT IDENTITY";
        }else if (columnType.equalsIgnoreCase("SMALLSERIAL")){
            columnType = "SMALLINT IDENTITY";
        }else if (columnType.equalsIgnoreCase("BIT VARYING") || columnType.toUpperCase().startsWith("BIT VARYING")){
            columnType = "VARCHAR";
            if (typeSize != null) {
                columnType += typeSize;
            }
        }else if (columnType.equalsIgnoreCase("BIT")){
            columnType = "CHAR";
        }else if (bitPatternMatcher.matches()){
            columnType = "CHAR " + typeSize;
        }else if (columnType.equalsIgnoreCase("SERIAL")){
            columnType = "INT IDENTITY";
        }else if (columnType.equalsIgnoreCase("TEXT")){
            columnType = "TEXT";
        }else if (columnType.equalsIgnoreCase("BPCHAR")){
            columnType = "CHAR";
        }else if (columnType.equalsIgnoreCase("POINT") || columnType.equalsIgnoreCase("LSEG") 
                || columnType.equalsIgnoreCase("BOX") || columnType.equalsIgnoreCase("POLYGON") 
                || columnType.equalsIgnoreCase("LINE") || columnType.equalsIgnoreCase("PATH")){
            columnType = "GEOMETRY";
        }else if (columnType.equalsIgnoreCase("CIDR") || columnType.equalsIgnoreCase("INET") 
                || columnType.equalsIgnoreCase("MACADDR")){
            columnType = "NVARCHAR(255)"; 
        }else if (timeStampNumberMatcher.matches()) {
            columnType = "DATETIME";
        }else if (timeWithTZNumberMatcher.matches()){
            columnType = "DATETIMEOFFSET";
        }else if (timeWithoutTZNumberMatcher.matches()){
            columnType = "TIME";
        }else if (columnType.equalsIgnoreCase("NUMBER") || columnType.toUpperCase().startsWith("NUMBER")) {
            columnType = "NUMERIC";
            if (typeSize != null) {
                columnType += typeSize;
            }
        }
         
        return columnType;
    }
    
    /**
     * Only a name with exactly two dot-separated parts is rewritten. With s in restrictedSchemas,
     * "s.t" becomes s plus RESTRICTED_SCHEMA_SUFIX plus ".t", while "t" and "a.b.c" are returned
     * as given.
     */
    public static String getDBCompatibleSchemaName(String tableName) {       
        String[] arrSchemaTable = tableName.split("\\.");
        if (arrSchemaTable.length == 2 && RepConstants.restrictedSchemas.contains(arrSchemaTable[0]))
            return arrSchemaTable[0]+RepConstants.RESTRICTED_SCHEMA_SUFIX+"."+arrSchemaTable[1];
        else
            return tableName;    
    }
    
    /**
     * Used for REFERENCES targets that have no schema, which always get the public schema with the
     * restricted suffix.
     */
    private String appendDefaultSchemaNameToTable(String tableName){
        return "public" + RepConstants.RESTRICTED_SCHEMA_SUFIX + "." + tableName;
    } 
}
