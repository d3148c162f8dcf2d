package com.drararix.replication.backend.dao.dbhandler;

import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Oracle database specific functionalities are implemented here.
 *
 *
 */
public class OraDBHandler extends DBHandler
{
    /** Default Product name*/
    private static final String DEFAULT_PRODUCT_NAME = "Oracle";

    /**The minimum supported version of the database.*/
    private static final String MINIMUM_SUPPORTED_DB_VERSION = "9.0";

    /** The default port of the database. */
    private static final String DEFAULT_DB_PORT = "1521";

    public OraDBHandler()
    {
        super();

        productName = DEFAULT_PRODUCT_NAME;
        minimumSupportedDbVersion = MINIMUM_SUPPORTED_DB_VERSION;
        defaultDbPort = DEFAULT_DB_PORT;
    }

    /**
     * Counts the current user's tables whose names are in the list. The caller owns conn; only the
     * statement and result set are closed here.
     */
    @Override
    public boolean dbContainsAnyTable(List<String> tableList, Connection conn)
            throws SQLException, RepException
    {
        // A null or empty list is rejected before any SQL is built, so the query never ends with
        // an empty IN ().
        if (tableList == null || tableList.isEmpty())
        {
            throw new RepException("general.invalid_param_value",
                new Object[] { "SubscriberDAO.dbContainsAnyTable()" });
        }

        ResultSet rs = null;
        PreparedStatement ps = null;

        try
        {
            StringBuilder commaSepTableNames = new StringBuilder();
            StringBuilder query = new StringBuilder();

            query.append(
                "SELECT COUNT(object_name) FROM user_objects " +
                "WHERE object_type = 'TABLE' ").append(
                " AND ((object_name) IN (");

            /*
             * (1,2,3,...,1000) or (1001,1002,...,2000) AND
             */
            int tableNameCount = 0; // counter for 1000 tables
            int counter = 0;

            // Oracle allows at most 1000 expressions in one IN list, so placeholders are split
            // into groups of 1000 joined by OR. For 2500 names this gives IN (1000 ?) OR IN (1000
            // ?) OR IN (500 ?).
            for (String tableName : tableList)
            {
                counter++;
                if (tableNameCount > 0)
                    commaSepTableNames.append(",");

                commaSepTableNames.append("?");
                tableNameCount++;

                // The counter check stops a new group from opening after the last name. Without
                // it, exactly 2000 names would leave a trailing empty IN ().
                if (tableNameCount == 1000 && counter != tableList.size())
                {
                    query.append(commaSepTableNames).append(") OR (object_name) IN (");
                    commaSepTableNames.setLength(0);
                    tableNameCount = 0;
                }
            }

            query.append(commaSepTableNames).append("))");
            ps = conn.prepareStatement(query.toString());
            int paramIndex = 1;
            // One placeholder was emitted per list entry in iteration order, so binding in the
            // same order keeps parameter indexes aligned across the groups.
            for (String tableName : tableList)
            {
                ps.setString(paramIndex++, Utility.removeEnclosingQuotes(tableName));
            }
            rs = ps.executeQuery();
            // COUNT always returns one row, and any count above zero means at least one listed
            // table exists.
            return (rs.next() && rs.getInt(1) > 0) ? true : false;
        }
        catch(SQLException sqle)
        {
            // Only the message survives; the SQLState and error code of the original exception are
            // not carried into the RepException.
            throw new RepException("general.error", new Object[] { sqle.getMessage() });
        }
        finally
        {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
        }
    }

    @Override
    public AlterTableCommand parseAlterTableCommand(String alterTableCommandSQL, String tableName)
            throws RepException
    {
        // Throws an unchecked exception, not RepException, so callers that handle only
        // RepException do not catch it.
        throw new UnsupportedOperationException(
            "The Replicate DDL feature is not supported for Oracle Publication database.");
    }

    /**
     * Constructs an alter table statement based on the provided values.
     * @return - the built alter table statement.
     * @throws RepException - in case the alter action is not supported.
     */
    @Override
    public String constructAlterTableCommand(ALTER_TABLE_ACTION_TYPE alterAction,
            TABLE_OBJECT_TYPE tableObject, String tableName, String colName, String colType,
            String colConstraint, String newColName) throws RepException
    {
        // Every action yields one statement ending in a semicolon. For example, ADD gives ALTER
        // TABLE t ADD (c VARCHAR2(10) NOT NULL);
        StringBuilder alterTableCommand = new StringBuilder("ALTER TABLE ");

        // ADD and ALTER_TYPE pass colType through getDBCompatibleType, which throws
        // IllegalArgumentException when it is null. A null alterAction throws NullPointerException
        // here.
        switch(alterAction)
        {
            case ADD:
                alterTableCommand.append(tableName).
                    append(" ADD (" ).append(colName).append(" ").
                    append(getDBCompatibleType(colType));
                    // colConstraint is optional; when it is null, only the closing parenthesis is
                    // added.
                    if (colConstraint != null)
                    {
                        alterTableCommand.append(" ").append(colConstraint).append(")");
                    }
                    else
                    {
                        alterTableCommand.append(")");
                    }
                    
                break;
            case DROP:
                alterTableCommand.append(
                    tableName).append(" DROP COLUMN " ).append(colName);
                break;
            case RENAME:
                alterTableCommand.append(
                    tableName).append(" RENAME COLUMN ").append(
                    colName).append(" TO ").append(newColName);
                break;
            case ALTER_TYPE:
                alterTableCommand.append(tableName).append(" MODIFY (").
                    append(colName).append(" ").append(getDBCompatibleType(colType)).append(")");
                break;
            case ALTER_SET_DEFAULT:
                // For this action, colConstraint carries the default expression itself.
                alterTableCommand.append(
                    tableName).append(" MODIFY ").append(colName).append(" DEFAULT ").
                    append(colConstraint);
                break;
            case ALTER_DROP_DEFAULT:
                // Oracle has no DROP DEFAULT clause, so the default is reset to NULL instead.
                alterTableCommand.append(
                    tableName).append(" MODIFY ").append(colName).append(" DEFAULT NULL");
                break;
            case ALTER_SET_NOT_NULL:
                alterTableCommand.append(
                    tableName).append(" MODIFY (" ).append(colName).append(" NOT NULL");
                alterTableCommand.append(")");
                break;
            case ALTER_DROP_NOT_NULL:
                alterTableCommand.append(tableName).append(" MODIFY (").append(colName).
                    append(" NULL");
                alterTableCommand.append(")");
                break;
            // Unreachable for the current constants; it fires only if an action is added without a
            // case.
            default:
                throw new RepException("Alter action " + alterAction.toString() + " is not " +
                        "supported for Oracle database.");
        }

        /*
         * Append the ending <tt>;</tt>.
         */
        alterTableCommand.append(";");

        return alterTableCommand.toString();
    }

    /**
     * Gets the equivalent data type in the target database for the specified source
     * database column data type. Only those data types that are not directly supported by
     * the Oracle database will be converted. Otherwise, the original data type will be
     * returned.
     *
     * <i>Handled Type Mapping</i>
     *
     * <pre>
     * * PostgreSql column data type *       * Converted data type *
     * ==============================       ===================
     *  char                      ===>      char
     *  TEXT                      ===>      CLOB
     *  BYTEA                     ===>      BLOB
     *  BIGINT                    ===>      INTEGER
     *  SERIAL                    ===>      NUMBER(10,0)
     *  SMALLSERIAL               ===>      NUMBER(5,0)
     *  BIGSERIAL                 ===>      NUMBER(19,0)
     *  BOOLEAN                   ===>      CHAR(1)
     *  character                 ===>      CHAR
     *  character varying         ===>      VARCHAR/VARCHAR2
     *  bpchar                    ===>      CHAR
     *  time                      ===>      TIMESTAMP
     *  time without time zone    ===>      TIMESTAMP
     *  time with time zone       ===>      TIMESTAMP WITH TIME ZONE
     *  timestamp without time zone    ===>      TIMESTAMP
     *  timestamp with time zone       ===>      TIMESTAMP WITH TIME ZONE
     *  ROWID                     ===>      VARCHAR2
     *  UROWID                    ===>      VARCHAR2
     *  bit                       ===>      CHAR(size)
     *  bit varying               ===>      VARCHAR2(size)
     *  NAME                      ===>      VARCHAR2(64)
     *  double precision          ===>      float  (for type mapping only)
     *  INTERVAL YEAR             ===>      INTERVAL YEAR TO MONTH
     *  INTERVAL DAY              ===>      INTERVAL DAY TO SECOND
     * </pre>
     * Note: VARCHAR or CHARACTER VARYING or VARCHAR2 without size will be converted to CLOB type
     * and for others it will be converted to VARCHAR2.
     * @param columnType - the column type to be possibly converted.
     * @return the database compatible column type for the passed source column type.
     */
    public static String getDBCompatibleType(String columnType)
    {
        if (columnType == null)
        {
            throw new IllegalArgumentException("The param columnType is null.");
        }

        // Trimming first lets the equality checks and full-string regex matches ignore surrounding
        // blanks. Types that no branch matches come back trimmed but otherwise unchanged.
        columnType = columnType.trim();

        Pattern tsPtrn =
            Pattern.compile("time(stamp)?\\s*([(]\\s*\\d+\\s*[)])?\\s*without\\s+time\\s*zone\\s*",
                    Pattern.CASE_INSENSITIVE);
        Matcher tsMatcher = tsPtrn.matcher(columnType);

        Pattern tswzPtrn =
            Pattern.compile("time(stamp)?\\s*([(]\\s*\\d+\\s*[)])?\\s*with\\s+time\\s*zone\\s*",
                    Pattern.CASE_INSENSITIVE);
        Matcher tswzMatcher = tswzPtrn.matcher(columnType);

        Pattern bitPtrn =
            Pattern.compile("bit\\s*(varying)?\\s*([(]\\s*\\d+\\s*[)])*\\s*",
                    Pattern.CASE_INSENSITIVE);
        Matcher bitMatcher = bitPtrn.matcher(columnType);

        String typeSize = null;

        // typeSize runs from the first ( to the first ), so character varying(30) gives (30). A (
        // at index 0 is not treated as a size.
        int sizeStartIndex = columnType.indexOf("(");
        if (sizeStartIndex > 0)
        {
            int sizeEndIndex = columnType.indexOf(")");
            typeSize = columnType.substring(sizeStartIndex, sizeEndIndex + 1);
        }

        // This branch must precede the CHARACTER branch, since CHARACTER VARYING also starts with
        // CHARACTER. Only bare VARCHAR or VARCHAR2 match by equality; having no size, they become
        // CLOB. A sized form such as varchar(20) matches no branch and is returned unchanged.
        if (columnType.equalsIgnoreCase("VARCHAR") ||
            columnType.equalsIgnoreCase("VARCHAR2") ||
            columnType.toUpperCase().startsWith("CHARACTER VARYING"))
        {
            columnType = "VARCHAR2";

            if (typeSize != null)
                columnType += typeSize;
            else
                columnType = "CLOB";
        }

        else if (columnType.toUpperCase().startsWith("BPCHAR") ||
                 columnType.toUpperCase().startsWith("CHARACTER"))
        {
            // bpchar(5) and character(5) become CHAR(5); without a size, the result is plain CHAR.
            columnType = "CHAR";

            if (typeSize != null)
                columnType += typeSize;
        }
        else if (tsMatcher.matches()) // time [ (p) ] without time zone
        {
            // Group 2 is the optional precision, with its parentheses and inner blanks. For
            // example, timestamp(3) without time zone gives TIMESTAMP(3), and no precision gives
            // TIMESTAMP(6).
            String lengthStr = tsMatcher.group(2);

            if (lengthStr == null || lengthStr.trim().length() == 0)
                lengthStr = "(6)";

            columnType = "TIMESTAMP" + lengthStr;
        }
        else if (columnType.equalsIgnoreCase("DOUBLE PRECISION"))
        {
            return "FLOAT";
        }
        else if (columnType.equalsIgnoreCase("TIMESTAMP"))
        {
            // Plain timestamp gets the same default precision, 6, as the without-time-zone form.
            return "TIMESTAMP(6)";
        }
        else if (columnType.equalsIgnoreCase("TEXT"))
        {
            return "CLOB";
        }
        else if (columnType.equalsIgnoreCase("BYTEA") || columnType.equalsIgnoreCase("RAW"))
        {
            return "BLOB";
        }
        else if (columnType.equalsIgnoreCase("BIGINT"))
        {
            return "INTEGER";
        }
        else if (tswzMatcher.matches()) // time [ (p) ] with time zone
        {
            // Unlike the branch above, no default precision is added here, so timestamp with time
            // zone gives TIMESTAMP WITH TIME ZONE.
            String lengthStr = tswzMatcher.group(2);

            if (lengthStr == null || lengthStr.trim().length() == 0)
                lengthStr = "";

            columnType = "TIMESTAMP" + lengthStr + " WITH TIME ZONE";
        }
        else if (columnType.equalsIgnoreCase("NAME"))
        {
            return "VARCHAR2(64)";
        }
        else if (bitMatcher.matches())
        {
            // Group 1 is non-null only for bit varying. Group 2 keeps the last parenthesised size,
            // so bit varying(8) gives VARCHAR2(8) and bit(4) gives CHAR(4).
            String bitvaryingFlag = bitMatcher.group(1);
            String lengthStr = bitMatcher.group(2);

            // varying
            if (bitvaryingFlag != null)
            {
                if (lengthStr == null || lengthStr.trim().length() == 0)
                    columnType = "VARCHAR2 (4000)"; // max fixed number
                else
                    columnType = "VARCHAR2" + lengthStr;
            }
            else
            {
                if (lengthStr != null)
                    columnType = "CHAR" + lengthStr;
                else
                    columnType = "CHAR";
            }
        }
        else if (columnType.toUpperCase().startsWith("INTERVAL YEAR"))
        {
            // Must stay ahead of the general INTERVAL test, which would otherwise turn year
            // intervals into DAY TO SECOND.
            columnType = "INTERVAL YEAR TO MONTH";
        }
        else if (columnType.toUpperCase().startsWith("INTERVAL"))
        {
            columnType = "INTERVAL DAY TO SECOND";
        }
        else if (columnType.equalsIgnoreCase("ROWID") || columnType.equalsIgnoreCase("UROWID"))
        {
            columnType = "VARCHAR2";
            if (typeSize != null)
            {
                columnType += typeSize;
            }

        }
        else if (columnType.equalsIgnoreCase("BIGSERIAL"))
        {
            columnType = "NUMBER(19,0)";
        }
        else if (columnType.equalsIgnoreCase("SERIAL"))
        {
            columnType = "NUMBER(10,0)";
        }
        else if (columnType.equalsIgnoreCase("SMALLSERIAL"))
        {
            columnType = "NUMBER(5,0)";
        }
        else if (columnType.equalsIgnoreCase("BOOLEAN"))
        {
            columnType = "CHAR(1)";
        }
        else if (columnType.equalsIgnoreCase("TIME"))
        {
            // Only bare TIME reaches here; the forms with a time zone clause were handled by the
            // patterns above.
            columnType = "TIMESTAMP";
        }

        return columnType;
    }
}
