/*
 * Turns column values read through JDBC from a PostgreSQL-family source into text for a target
 * database (Oracle, SQL Server or the PostgreSQL family). It also builds column type definitions
 * and the ALTER statement for shadow tables. getColValueStr branches on the JDBC type code first.
 * Inside each branch it narrows by the driver's type name and the target type, and it hands
 * PostgreSQL geometric text to two private helpers that rewrite it for SQL Server geometry
 * constructors. Every constructor sets the inherited identifier length limit to 30 after its super
 * call, so that limit holds once construction ends.
 */
package com.drararix.replication.backend.metadata;

import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.backend.metadata.Column.DataType;
import com.drararix.replication.common.RepException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/*
 * This class is an implementation of PG specific implementations
 * as defined in class table
 */
public class PGTable extends Table {
    private final static Logger logger = Logger.getLogger(PGTable.class.getName());

    /*
     * Constructor
     */
    public PGTable()
    {
        // The inherited limit is set here because no super call passes it in, so 30 is the value
        // once construction finishes.
        IDENTIFIER_MAX_LENGTH = 30;
    }

    /*
     * Constructor
     */
    public PGTable(String schemaName, String tableName, boolean schemaNameCaseSensitive, 
    		       boolean tableNameCaseSensitive, PublisherDAO pubDAO)
    {
        super(schemaName, tableName, schemaNameCaseSensitive, tableNameCaseSensitive, pubDAO);

        IDENTIFIER_MAX_LENGTH = 30;
    }

    /*
     * Constructor
     */
    public PGTable(String schemaName, String tableName, String shadowTableName)
    {
        super(schemaName, tableName, shadowTableName);

        IDENTIFIER_MAX_LENGTH = 30;
    }

    /*
     * Returns column value as a string in database compatible format
     *
     * @param rs Original result set
     * @param colIndex Column index
     */
    @Override
    protected String getColValueStr(ResultSet rs, ResultSetMetaData rsmd, int colIndex, 
    		                        DATABASE_TYPE targetDBType) throws RepException, SQLException
    {
       StringBuilder colValueStr = new StringBuilder();
       Object objColValue = null;
       
       int colJDBCType = rsmd.getColumnType(colIndex);
       String colDBTypeName = rsmd.getColumnTypeName(colIndex);	

       // Money, bit and numeric values are read as strings. objColValue then holds the driver's
       // text, which serves both the null test below and the NUMERIC NaN output further down.
       if (colDBTypeName.equalsIgnoreCase("money") || colDBTypeName.equalsIgnoreCase("bit") || colDBTypeName.equalsIgnoreCase("numeric") ) 
       {
    	   objColValue = rs.getString(colIndex);	
       }
       else
       {
    		   objColValue = rs.getObject(colIndex);
       }
      
       // A SQL NULL gives null instead of text, which lets callers tell NULL apart from an empty
       // string.
       if (objColValue == null)
       {
         return null;
       }

        // The JDBC type code picks the branch, and the driver type name refines it within a
        // branch. Any code not listed hits the default and returns null.
        switch (colJDBCType)
        { 
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
            case java.sql.Types.LONGVARCHAR:
                colValueStr.append(rs.getString(colIndex));
                break;

            case java.sql.Types.INTEGER:
            case java.sql.Types.TINYINT:
            case java.sql.Types.SMALLINT:
                colValueStr.append(rs.getInt(colIndex));
                break;

            case java.sql.Types.BIGINT:
                colValueStr.append(rs.getLong(colIndex));
                break;
            case java.sql.Types.BIT:
                // For SQL Server, "TRUE" or "T" becomes "1" and "FALSE" or "F" becomes "0",
                // ignoring case. For example "t" gives "1", and any other text passes through
                // unchanged.
                if( targetDBType == DATABASE_TYPE.SQLSERVER ){
                    if( rs.getString(colIndex).equalsIgnoreCase("TRUE") ||  rs.getString(colIndex).equalsIgnoreCase("T")){
                        colValueStr.append("1");
                    } else if(rs.getString(colIndex).equalsIgnoreCase("F") ||  rs.getString(colIndex).equalsIgnoreCase("FALSE")){
                        colValueStr.append("0");
                    }else{
                        colValueStr.append(rs.getString(colIndex));
                    }
                } else{
                    colValueStr.append(rs.getString(colIndex));
                }
                break;

            // The boolean is appended through StringBuilder, so it comes out as "true" or "false".
            case java.sql.Types.BOOLEAN:
                colValueStr.append(rs.getBoolean(colIndex));
                break;

            case java.sql.Types.REAL:
                if(targetDBType == DATABASE_TYPE.ORACLE || targetDBType == DATABASE_TYPE.SQLSERVER)
                {
                	// Float.equals counts NaN as equal to NaN, unlike ==. For Oracle and SQL
                	// Server a NaN real is sent as NULL.
                	if(new Float(rs.getFloat(colIndex)).equals(Float.NaN))
                		return null;
                }
                colValueStr.append(rs.getFloat(colIndex));
                break;
            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:
            	// A money column keeps the driver's text as read, not a parsed double.
            	if(colDBTypeName.equalsIgnoreCase("money"))
            	{
                    colValueStr.append(rs.getString(colIndex));
            	}
            	else
            	{
                	if(targetDBType == DATABASE_TYPE.ORACLE || targetDBType == DATABASE_TYPE.SQLSERVER)
                    {
                    	if(new Double(rs.getDouble(colIndex)).equals(Double.NaN))
                    		return null;
                    }
                   colValueStr.append(rs.getDouble(colIndex));
            	}
              break;
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
                // For Oracle and SQL Server a NaN numeric becomes NULL. Double.equals matches NaN
                // where == would not.
                if(targetDBType == DATABASE_TYPE.ORACLE || targetDBType == DATABASE_TYPE.SQLSERVER)
                {
                	if(new Double(rs.getDouble(colIndex)).equals(Double.NaN))
                		return null;
                }
        
                // BigDecimal has no NaN. For other targets a NaN is written from the string read
                // earlier, and every other value uses getBigDecimal so all its digits are kept.
                if(new Double(rs.getDouble(colIndex)).equals(Double.NaN))
                {
                	colValueStr.append(objColValue);
                }
                else
                {
                    colValueStr.append(rs.getBigDecimal(colIndex).toString());
                }
                break;
            case java.sql.Types.DATE:
                
                if(targetDBType == DATABASE_TYPE.ORACLE)
                {
                    // Oracle receives a typed literal built from java.sql.Date.toString, which
                    // gives yyyy-mm-dd inside date '...'.
                    colValueStr.append("date '").append(rs.getDate(colIndex).toString()).append("'");
                }
                else 
                {
                	java.util.Date dateVal = rs.getDate(colIndex);
                	/* 
                	 * Verify year part. If year part is greater than 9999 then use getString for date.
                	 */
                    Calendar calendarObj = Calendar.getInstance();
                    calendarObj.setTime(dateVal);                        
                    int yearPart = calendarObj.get(Calendar.YEAR);
                	// This test is true only for years above 9999. For example year 10000 gives
                	// 8100, which is over 8099, so the driver's own text is used.
                	if( (yearPart - 1900) > 8099 )
                	{
                		colValueStr.append(rs.getString(colIndex));
                	}
                	else
                	{
                		colValueStr.append(dateVal.toString());
                	}
                }
                break;

            case java.sql.Types.TIME:
            case java.sql.Types.TIMESTAMP:
                if(targetDBType == DATABASE_TYPE.ORACLE)
                {
                	if(colDBTypeName.equalsIgnoreCase("TIMESTAMPTZ")) 
                	{
	                    // An Oracle timestamptz is formatted with milliseconds after a colon and a
	                    // numeric zone offset. Because no zone is set on the formatter, the JVM
	                    // default zone is used.
	                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS Z");
	                    colValueStr.append(df.format(rs.getTimestamp(colIndex).getTime()));
                	}
                	else
                	{
                		// Other time and timestamp values for Oracle are wrapped in a timestamp
                		// '...' literal. The text comes from Utility.getTimestampWithoutDST.
                		colValueStr.append("timestamp '")
                		.append(Utility.getTimestampWithoutDST(rs, colIndex))
                		.append("'");
               		
                	}
                }
                else if(targetDBType == DATABASE_TYPE.SQLSERVER){
                	String dataValue = "";
                	// For SQL Server, timetz and timestamptz are rendered in GMT with no offset in
                	// the output. The single S pattern letter prints milliseconds without padding.
                	if("timetz".equalsIgnoreCase(colDBTypeName)){
                		
                		java.sql.Time  tm = rs.getTime(colIndex);
                        SimpleDateFormat targetFormat = new SimpleDateFormat("HH:mm:ss.S");
                        targetFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        dataValue = targetFormat.format(tm);
                	}
                	else if ("timestamptz".equalsIgnoreCase(colDBTypeName)){
                		Timestamp ts = rs.getTimestamp(colIndex);
                		SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                		targetFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                		dataValue = targetFormat.format(ts);
                	}
                	else{
                		// timezone not there in these data types
                		dataValue =  rs.getTimestamp(colIndex).toString();
                	}
                	
                	colValueStr.append(dataValue);
                }
                else{
                	// Every other target gets time and timestamp values as the driver's text.
                	if(colJDBCType == java.sql.Types.TIME && (targetDBType == DATABASE_TYPE.POSTGRESQL || targetDBType == DATABASE_TYPE.ENTERPRISEDB || targetDBType == DATABASE_TYPE.ENTERPRISEDB_PGMODE))
                	{
                		colValueStr.append(rs.getString(colIndex));
                	}
                	else
                	{
                        colValueStr.append(rs.getString(colIndex));
                	}
                }
                break;

            case java.sql.Types.BINARY:
                if (targetDBType == DATABASE_TYPE.ORACLE) {
                    // For Oracle, binary bytes are sent as a Base64 string.
                    String encodedByteStream = Base64.encodeBase64String(rs.getBytes(colIndex));
                    colValueStr.append(encodedByteStream);
                }
                else if (targetDBType.isPGFamily()) {
                    // The PostgreSQL family gets the bytea hex form. For example bytes 0x01 0xAB
                    // become \x01ab, since encodeHexString writes lowercase.
                    colValueStr.append("\\x").append(Hex.encodeHexString(rs.getBytes(colIndex)));
                } 
                else {
                    colValueStr.append(rs.getString(colIndex));
                }
                break;

            case java.sql.Types.ARRAY:
            	// The array text is whatever the driver's Array.toString returns.
            	colValueStr.append(
                        rs.getArray(colIndex).toString());
                break;
            
            case java.sql.Types.STRUCT:
                colValueStr.append(rs.getString(colIndex));
            	break;
            case java.sql.Types.OTHER:
            	// The checks run in order. SQL Server geometry comes first, then XML and VARBIT
            	// for every target, then quoted geometry for the PostgreSQL family, then Oracle
            	// JSON and UUID. Any other Oracle type goes to the interval conversion. CIRCLE and
            	// LINE sent to SQL Server fall through to plain text.
            	if(targetDBType == DATABASE_TYPE.SQLSERVER && colDBTypeName.equalsIgnoreCase("POINT"))
            	{
            		// A point such as (1,2) becomes geometry::STGeomFromText('POINT(1 2)' ,0),
            		// where the second argument is SRID 0.
            		colValueStr.append("geometry::STGeomFromText(")
            		.append("'").append(convertToSQLServerPointFormat(rs.getString(colIndex))).append("'")
            		.append(" ,0)");
            	}
            	else if(targetDBType == DATABASE_TYPE.SQLSERVER && colDBTypeName.equalsIgnoreCase("BOX") || 
            			targetDBType == DATABASE_TYPE.SQLSERVER && colDBTypeName.equalsIgnoreCase("LSEG") || 
            			targetDBType == DATABASE_TYPE.SQLSERVER && colDBTypeName.equalsIgnoreCase("PATH"))
            	{
            		// Box, line segment and path values all become a LINESTRING inside
            		// STLineFromText.
            		colValueStr.append("geometry::STLineFromText(")
            		.append("'").append(convertToSQLServerLineFormat(rs.getString(colIndex),colDBTypeName)).append("'")
            		.append(" ,0)");
            	}
            	else if(targetDBType == DATABASE_TYPE.SQLSERVER && colDBTypeName.equalsIgnoreCase("POLYGON"))
            	{
            		colValueStr.append("geometry::STPolyFromText(")
            		.append("'").append(convertToSQLServerLineFormat(rs.getString(colIndex),colDBTypeName)).append("'")
            		.append(" ,0)");
            	}
            	else if(colDBTypeName.equalsIgnoreCase("XML") || colDBTypeName.equalsIgnoreCase("VARBIT"))
                {
            		colValueStr.append(rs.getString(colIndex));
                }
            	else if(( (targetDBType == DATABASE_TYPE.POSTGRESQL || targetDBType == DATABASE_TYPE.ENTERPRISEDB || targetDBType == DATABASE_TYPE.ENTERPRISEDB_PGMODE) ) &&
            		(colDBTypeName.equalsIgnoreCase("BOX") || colDBTypeName.equalsIgnoreCase("CIRCLE")|| 
                	 colDBTypeName.equalsIgnoreCase("LSEG") || colDBTypeName.equalsIgnoreCase("PATH") || 
                	 colDBTypeName.equalsIgnoreCase("POINT") || colDBTypeName.equalsIgnoreCase("POLYGON") || 
                     colDBTypeName.equalsIgnoreCase("LINE")))
                {
                    // The PostgreSQL family gets geometric values quoted as the driver object's
                    // text, ready to use as a literal.
                    colValueStr.append("'").append(rs.getObject(colIndex).toString()).append("'");
                }
            	else if(targetDBType == DATABASE_TYPE.ORACLE && (
                        colDBTypeName.equalsIgnoreCase("JSON")
                    || colDBTypeName.equalsIgnoreCase("UUID")))
            	{
            		colValueStr.append(rs.getString(colIndex));
            	}
            	else if(targetDBType == DATABASE_TYPE.ORACLE)
            	{
            		// Every remaining OTHER-typed column sent to Oracle passes through
            		// convertToORAIntervalFormat, along with its type name.
            		colValueStr.append(convertToORAIntervalFormat(colDBTypeName, rs.getString(colIndex)));
            	} 
            	else
            	{
            		colValueStr.append(rs.getString(colIndex));
            	}            
            	break;
            case java.sql.Types.SQLXML:
            	colValueStr.append(rs.getString(colIndex));
            	break;
            default:
                // An unsupported type code gives null, the same result as a SQL NULL.
                return null;
        }

        return colValueStr.toString();
    }

    /**
     * Commas become spaces after the POINT prefix. For example (1.5,2) gives POINT(1.5 2).
     */
    private String convertToSQLServerPointFormat(String pointValue)
    {
    	String replacedValue = "POINT";
    	replacedValue += pointValue.replaceAll(",", " ");
     	return replacedValue;
    }

    /**
     * Rewrites PostgreSQL geometric text as WKT for SQL Server. Traced for lseg [(1,2),(3,4)]: the
     * outer brackets are stripped to give (1,2),(3,4), then ")," and "(" join to (1,2)(3,4),
     * commas become spaces to give (1 2)(3 4), and ")(" becomes "," to give LINESTRING(1 2,3 4).
     */
    private String convertToSQLServerLineFormat(String pointValue,String dataType)
    {
    	String source = "";
    	String geometryPattern = "LINESTRING";
    	if(dataType.equalsIgnoreCase("LSEG") || dataType.equalsIgnoreCase("PATH"))
    	{
    		// Lseg and path text is wrapped in one outer pair of brackets or parentheses, and this
    		// strips it. Box and polygon keep theirs: box (3,4),(1,2) gives LINESTRING(3 4,1 2),
    		// and polygon ((0,0),(1,1)) gives POLYGON((0 0,1 1)).
    		source = pointValue.substring(1,pointValue.length() - 1);
    		geometryPattern = "LINESTRING";
    	}
    	else {
            source = pointValue;
            if (dataType.equalsIgnoreCase("BOX")) {
                geometryPattern = "LINESTRING";
            } else if (dataType.equalsIgnoreCase("POLYGON")) {
                geometryPattern = "POLYGON";
            }

        }

    	
    	// Point pairs are first joined as ")(". The commas left inside each pair can then be
    	// turned into spaces without touching the separators between points.
    	String find = "\\),\\(";
        String replace= ")(";
 
        // create Pattern objects
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(find);
        matcher = pattern.matcher(source);
        String output = matcher.replaceAll(replace);
        
        output = output.replaceAll(",", " ");
            	 
        // Once the coordinates are space-separated, each ")(" join becomes a comma, which
        // separates the points in WKT.
        find = "\\)\\(";
        replace= ",";

        pattern = Pattern.compile(find);
        matcher = pattern.matcher(output);
        return (geometryPattern + matcher.replaceAll(replace));
    }
    
    /*
     * Returns true if identifier is case sensitive otherwise false
     */
    @Override
    public boolean isIdentifierCaseSensitive(String identifierName)
    {
        // The PostgreSQL rule is always used, whatever target the caller has in mind.
        return PublisherUtil.isIdentifierCaseSensitive(identifierName, DATABASE_TYPE.POSTGRESQL );
    }

    /*
     * Returns column type definition
     */
    @Override
    protected String getColumnTypeDef(Column column, boolean transformTypeForShadowTable)
    {
        String typeStr = column.getDataTypeString();
        
        // Only for shadow tables, serial types map to their plain integer types. The shadow column
        // then stores copied values and gets no sequence default of its own.
        if (transformTypeForShadowTable) {
            if (typeStr.equalsIgnoreCase("serial") || typeStr.equalsIgnoreCase("serial4")) {
                typeStr = "integer";
            } else if (typeStr.equalsIgnoreCase("smallserial") || typeStr.equalsIgnoreCase("serial2")) {
                typeStr = "smallint";
            } else if (typeStr.equalsIgnoreCase("bigserial") || typeStr.equalsIgnoreCase("serial8")) {
                typeStr = "bigint";
            }
        }         
        // A positive length is appended, so varchar of length 50 gives varchar(50). A length of 0
        // leaves the type unbounded.
        if (((column.isVarchar() || column.isNVarchar()) ) && column.getLength() > 0)
        {
            typeStr = typeStr + "(" + column.getLength() + ")";
        }
        else if (column.isRaw())
        {
            if (column.getLength() > 0)
            {
                typeStr = typeStr + "(" + column.getLength() + ")";
            }
        }
        else if((column.getDataType() == DataType.INTEGER || column.getDataType() == DataType.BIGINT) && !column.isWholeNumberType() || (column.getDataType() == DataType.NUMERIC))
        {
            // The smallint and bigint names take no precision in PostgreSQL, so nothing is
            // appended to them.
            if (!typeStr.equalsIgnoreCase("smallint") && !typeStr.equalsIgnoreCase("bigint"))
            {
                if (column.getPrecision() > 0) {
                    typeStr = typeStr + "(" + column.getPrecision();
                    if (column.getScale() > 0) {
                        typeStr = typeStr + "," + column.getScale();
                    }
                    typeStr = typeStr + ")";
                }
            }
        }
        
        // The original type string is tested, not typeStr. A non-nullable serial mapped to integer
        // above still gets no NOT NULL. Only these three spellings are excluded, and the check
        // ignores case.
        if (column.isNullable() == false && 
            !column.getDataTypeString().equalsIgnoreCase("SERIAL") && 
            !column.getDataTypeString().equalsIgnoreCase("SMALLSERIAL") &&
            !column.getDataTypeString().equalsIgnoreCase("BIGSERIAL"))
        {
            typeStr = typeStr + " NOT NULL";
        }
        
        
        return typeStr;
    }

    /*
     * Returns parent of this database type
     */
    @Override
    public DATABASE_TYPE parentDBType()
    {
        // This table type reports PostgreSQL as its parent database type.
        return DATABASE_TYPE.POSTGRESQL;
    }

    @Override
    public String queryToAddLOBCtrlColumnToShadowTable()
    {
        StringBuilder selectQuery = new StringBuilder();

        // Builds ALTER TABLE, then the control-schema qualifier joined directly to the shadow
        // table name, then ADD COLUMN rrep_is_lob_changed NUMERIC.
        selectQuery.append(" ALTER TABLE ")
                    .append (pubDAO.getPubDBCtrlSchemaQualifier())
                    .append (getShadowTableName())
                    .append(" ADD COLUMN ")
                    .append ("rrep_is_lob_changed")
                    .append(" NUMERIC ");

        return selectQuery.toString();
    }
}
