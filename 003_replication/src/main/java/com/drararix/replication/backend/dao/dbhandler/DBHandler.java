package com.drararix.replication.backend.dao.dbhandler;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Abstract class that specifies functionalities that are common across all
 * database types supported by EDB-Repl.
 *
 */
public abstract class DBHandler implements IDBHandler
{
    /**
     * An enum to represent the alter table sub-commands.
     */
    public static enum ALTER_TABLE_ACTION_TYPE
    {
        /**
         * ALTER_SET_DEFAULT through ALTER_DROP_NOT_NULL are never returned by getActionType. They
         * are only reached through the constructor or setAlterAction.
         */
        ADD, DROP, RENAME, ALTER_TYPE, ALTER_SET_DEFAULT, ALTER_DROP_DEFAULT,
            ALTER_SET_NOT_NULL, ALTER_DROP_NOT_NULL;

        /**
         * Yields the SQL sub-command phrase, so name() and toString() differ for every constant.
         * For example, ALTER_SET_NOT_NULL prints as "ALTER COLUMN SET NOT NULL". The default
         * branch can only fire if a constant is added without a case here.
         */
        @Override
        public String toString()
        {
            switch(this)
            {
                case ADD:
                    return "ADD COLUMN";
                case DROP:
                    return "DROP COLUMN";
                case RENAME:
                    return "RENAME COLUMN";
                case ALTER_TYPE:
                    return "ALTER COLUMN TYPE";
                case ALTER_SET_DEFAULT:
                    return "ALTER COLUMN SET DEFAULT";
                case ALTER_DROP_DEFAULT:
                    return "ALTER COLUMN DROP DEFAULT";
                case ALTER_SET_NOT_NULL:
                    return "ALTER COLUMN SET NOT NULL";
                case ALTER_DROP_NOT_NULL:
                    return "ALTER COLUMN DROP NOT NULL";
                default:
                    throw new AssertionError("Unknown option: " + this);
            }
        }

        /**
         * Maps a sub-command keyword to an action, ignoring case. Only ADD, DROP, RENAME and ALTER
         * are recognised, and ALTER always maps to ALTER_TYPE. A null argument throws
         * NullPointerException.
         */
        public static ALTER_TABLE_ACTION_TYPE getActionType(String actionTypeVal)
        {
            if (actionTypeVal.equalsIgnoreCase("ADD"))
                return ALTER_TABLE_ACTION_TYPE.ADD;
            else if (actionTypeVal.equalsIgnoreCase("DROP"))
                return ALTER_TABLE_ACTION_TYPE.DROP;
            else if (actionTypeVal.equalsIgnoreCase("RENAME"))
                return ALTER_TABLE_ACTION_TYPE.RENAME;
            else if (actionTypeVal.equalsIgnoreCase("ALTER"))
                return ALTER_TABLE_ACTION_TYPE.ALTER_TYPE;

            // Unknown keywords raise AssertionError, which is an Error. Callers that catch only
            // RepException or Exception will not intercept it.
            throw new AssertionError("Unknown Alter Table Command: " + actionTypeVal);
        }
    }

    /**
     * An enum to represent the database object type to which the ALTER action is applied.
     */
    public static enum TABLE_OBJECT_TYPE
    {
        COLUMN, CONSTRAINT, INDEX;

        /**
         * Prints the same text as name() for every current constant. The default branch fires only
         * if a constant is added without a case.
         */
        @Override
        public String toString()
        {
            switch(this)
            {
                case COLUMN :
                    return "COLUMN";
                case CONSTRAINT:
                    return "CONSTRAINT";
                case INDEX:
                    return "INDEX";
                default:
                    throw new AssertionError("Unknown option: " + this);
            }
        }
    }

    /**
     * A class to store all the information to be passed as a parameter to the
     * DDL builder utility methods. This also acts as a return type for the
     * Parse functionality.
     */
    public static class AlterTableCommand
    {
        /**
         * Every field may be null; no constructor or setter checks its argument.
         */
        private ALTER_TABLE_ACTION_TYPE alterAction;
        private TABLE_OBJECT_TYPE       tableObject;
        private String tableName;
        private String colName;
        private String colType;
        private String colConstraint;
        private String newColName;

        /**
         * Only tableObject gets a default (COLUMN). The action and all names stay null until set.
         */
        public AlterTableCommand()
        {
            tableObject = TABLE_OBJECT_TYPE.COLUMN;
        }

        public AlterTableCommand(ALTER_TABLE_ACTION_TYPE alterAction,
                TABLE_OBJECT_TYPE tableObject,
                String tableName, String colName, String colType, 
                String colConstraint, String newColName)
        {
            this.alterAction = alterAction;
            this.tableObject = tableObject;
            this.tableName = tableName;
            this.colName = colName;
            this.colType = colType;
            this.colConstraint = colConstraint;
            this.newColName = newColName;
        }

        /**
         * All fields are enums or Strings, both immutable, so the copy can be changed through its
         * setters without affecting the source. A null argument throws NullPointerException.
         */
        public AlterTableCommand(AlterTableCommand alterTableCommand)
        {
            this(alterTableCommand.alterAction,
                 alterTableCommand.tableObject,
                 alterTableCommand.tableName, 
                 alterTableCommand.colName,
                 alterTableCommand.colType,
                 alterTableCommand.colConstraint,
                 alterTableCommand.newColName);
        }

        /**
         * @return one of the values of the <code>ALTER_TABLE_ACTION_TYPE</code> Enum.
         */
        public ALTER_TABLE_ACTION_TYPE getAlterAction()
        {
            return alterAction;
        }

        /**
         * @return one of the values of the <code>TABLE_OBJECT_TYPE</code> Enum.
         */
        public TABLE_OBJECT_TYPE getTableObject()
        {
            return tableObject;
        }

        /**
         * @return the tableName
         */
        public String getTableName()
        {
            return tableName;
        }

        /**
         * @param tableName the tableName to set
         */
        public void setTableName(String tableName)
        {
            this.tableName = tableName;
        }

        /**
         * @return the colName
         */
        public String getColName()
        {
            return colName;
        }

        /**
         * @param colName the colName to set
         */
        public void setColName(String colName)
        {
            this.colName = colName;
        }

        /**
         * @return the colType
         */
        public String getColType()
        {
            return colType;
        }

        /**
         * @return the colConstraint
         */
        public String getColConstraint()
        {
            return colConstraint;
        }

        /**
         * @param colConstraint the colConstraint to set
         */
        public void setColConstraint(String colConstraint)
        {
            this.colConstraint = colConstraint;
        }

        /**
         * @return the newColName
         */
        public String getNewColName()
        {
            return newColName;
        }

        /**
         * @param newColName the newColName to set
         */
        public void setNewColName(String newColName)
        {
            this.newColName = newColName;
        }

        /**
         * @param alterAction the alterAction to set
         */
        public void setAlterAction(ALTER_TABLE_ACTION_TYPE alterAction)
        {
            this.alterAction = alterAction;
        }

        /**
         * @param colType the colType to set
         */
        public void setColType(String colType)
        {
            this.colType = colType;
        }

        /**
         * @param tableObject the tableObject to set
         */
        public void setTableObject(TABLE_OBJECT_TYPE tableObject)
        {
            this.tableObject = tableObject;
        }
    }

    /**
     * A wrapper for a Database Connection.
     */
    protected RREPConnection rrepConn = null;

    /** Product Name corresponding to the Database */
    protected String productName = null;

    /** The current database version*/
    protected String dbVersion = null;

    /**The minimum supported version of the database.*/
    protected String minimumSupportedDbVersion = null;

    /** The default port of the database. */
    protected String defaultDbPort = null;

    /*
     * (non-Javadoc)
     * @see com.drararix.replication.backend.dao.dbhandler.IDBHandler#getConnection()
     */
    @Override
    public Connection getConnection() throws SQLException
    {
        return rrepConn.getConnection();
    }

    /*
     * (non-Javadoc)
     * @see com.drararix.replication.backend.dao.dbhandler.IDBHandler#execute(java.lang.String)
     */
    @Override
    public void execute(String sql) throws SQLException
    {
    }

    /*
     * (non-Javadoc)
     * @see com.drararix.replication.backend.dao.dbhandler.IDBHandler#getProductName()
     */
    @Override
    public String getProductName()
    {
        return productName;
    }

    /*
     * (non-Javadoc)
     * @see com.drararix.replication.backend.dao.dbhandler.IDBHandler#getProductVersion()
     */
    @Override
    public String getProductVersion()
    {
        return dbVersion;
    }

    /*
     * (non-Javadoc)
     * @see com.drararix.replication.backend.dao.dbhandler.IDBHandler#getSupportedVersion()
     */
    @Override
    public String getSupportedVersion()
    {
        return minimumSupportedDbVersion;
    }
    
    /*
     * (non-Javadoc)
     * @see com.drararix.replication.backend.dao.dbhandler.IDBHandler#getDefaultDBPort()
     */
    @Override
    public String getDefaultDBPort()
    {
        return defaultDbPort;
    }
    
    /**
     * Checks if the database contains any of the tables specified.
     *
     * @param tableList   list of fully qualified names of the
     *                    tables to be checked
     * @return True    - if the database contains any of the tables specified.
     *         False   - if the database does not contain any of the tables specified
     * @throws SQLException
     * @throws RepException
     */
    @Override
    public boolean dbContainsAnyTable(List<String> tableList)
            throws SQLException, RepException
    {
        Connection conn = null;

        // Opens its own connection and closes it in finally, whether the overload returns or
        // throws, so the connection never outlives this call.
        try
        {
            conn = getConnection();
            return dbContainsAnyTable(tableList, conn);
        }
        finally
        {
            RREPConnection.closeConnection(conn);
        }
    }

    @Override
    public String constructAlterTableCommand(AlterTableCommand alterTableCommand) 
            throws RepException
    {
        // Unpacks the command into the seven-argument overload, which concrete handlers must
        // implement. A null command throws NullPointerException.
        return constructAlterTableCommand(alterTableCommand.alterAction,
                                          alterTableCommand.tableObject,
                                          alterTableCommand.tableName, 
                                          alterTableCommand.colName,
                                          alterTableCommand.colType,
                                          alterTableCommand.colConstraint,
                                          alterTableCommand.newColName);

    }

    /**
     * Escapes special characters in a column value that will be inserted
     * into a column of a character type such as VARCHAR, TEXT etc.
     *
     * Single quotes are doubled when <code>logMode</code> is TRIGGER.
     * Backslashes are doubled when <code>standardConformingStrings</code> is
     * <code>OFF</code> and the target database is PostgreSQL or EnterpriseDB.
     *
     * @param colValue
     *            The column value for which special characters need to be
     *            handled.
     * @param targetDBType
     *            the type of target database whose handler will execute the
     *            insert SQL.
     * @param standardConformingStrings
     *            the value of standard_conforming_strings, either
     *            <code>ON</code> or <code>OFF</code>.
     * @param logMode
     *            Database specific log mode.
     * @return escaped string
     */
    public static String escapeSpecialChars(String colValue,
                                            RepConstants.DATABASE_TYPE targetDBType,
                                            String standardConformingStrings,
                                            RepConstants.CHANGESET_LOG_MODE logMode)
    {
        // Checked only when assertions are enabled. Without them, a null logMode simply skips the
        // quote doubling below.
        assert (logMode != null): "The logMode parameter cannot be null!";

        // Quotes are doubled only in TRIGGER mode. The two steps touch different characters, so
        // their order does not change the result: it's a\b becomes it''s a\\b when both apply.
        if (logMode == RepConstants.CHANGESET_LOG_MODE.TRIGGER)
        {
            colValue = replace(colValue, "'", "''");
        }

        // Backslash doubling needs all three conditions, and a null setting skips it. With
        // standard_conforming_strings off, PostgreSQL treats backslash as an escape in ordinary
        // string literals, so a lone backslash would otherwise be consumed.
        if (standardConformingStrings != null
                && standardConformingStrings.equalsIgnoreCase("OFF")
                && (targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                        || targetDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
                        || targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE))
        {
            colValue = replace(colValue, "\\", "\\\\");
        }

        return colValue;
    }

    /**
     * Replace pattern string with replace string.
     *
     * @param inputStr
     *            String on which pattern exists
     * @param pattern
     *            the string which needs to be replaced
     * @param replace
     *            the string that replaces existing pattern string.
     * @return the string with every occurrence of pattern replaced
     */
    private static String replace(String inputStr, String pattern, String replace)
    {
        // Literal, non-regex replacement. Scanning resumes after each match, so inserted text is
        // never rescanned: replacing ' with '' in a'b gives a''b rather than looping.
        int s = 0;
        int e = 0;
        StringBuilder result = new StringBuilder();
        while ((e = inputStr.indexOf(pattern, s)) >= 0)
        {
            result.append(inputStr.substring(s, e));
            result.append(replace);
            s = e + pattern.length();
        }

        // Appends the tail after the last match, or the whole input when there was no match.
        result.append(inputStr.substring(s));
        return result.toString();
    }


    /**
     * Unescapes doubled single quotes to single quotes for any column value
     * when <code>logMode</code> is WAL.
     *
     * @param colValue
     * @param logMode
     * @return unescaped string
     */
    public static String unescapeSpecialChars(String colValue,
                                              RepConstants.CHANGESET_LOG_MODE logMode)
    {
        // As in escapeSpecialChars, a null logMode passes only when assertions are off, and then
        // the value is returned unchanged.
        assert (logMode != null): "The logMode parameter cannot be null!";
        if (logMode == RepConstants.CHANGESET_LOG_MODE.WAL)
        {
            // Reverses the quote doubling, so it''s becomes it's. Other modes return the value
            // untouched.
            return replace(colValue, "''", "'");
        }

        return colValue;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.drararix.replication.backend.dao.dbhandler.IDBHandler#readDatabaseOID(java.sql.Connection,
     * java.lang.String)
     */
    @Override
    public long readDatabaseOID(Connection conn, String databaseName)
            throws SQLException, RepException
    {
        return 0;
    }

    /**
     * Get product version of <code>conn</code> database.
     *
     * @param conn
     *            database connection is required to fetch product version
     *            either subscriber or publisher.
     * @return version of the database
     * @throws SQLException
     */
    public static float getProductVersion(Connection conn) throws SQLException
    {
        // Builds major.minor from the driver metadata; for example, major 9 and minor 6 give the
        // float 9.6.
        DatabaseMetaData dbMetaData = conn.getMetaData();
        return Float.parseFloat(dbMetaData.getDatabaseMajorVersion()
                + "." + dbMetaData.getDatabaseMinorVersion());
    }
    
    /**
     * Checks whether the specified exception <code>ex</code> represents a 
     * Duplicate Key SQL Exception or not.
     * @param ex - the exception to be tested
     * @param targetDBType - the type of the target database in which the exception occurred.
     * @return <code>true</code> if the passed exception is a 'Duplicate Key' SQL Exception
     *          <code>false</code> otherwise.
     */
    public static boolean isDuplicateKeySQLException(
            Exception ex, RepConstants.DATABASE_TYPE targetDBType)
    {
        // Checked only with assertions enabled. Without them, a null type makes the switch below
        // throw NullPointerException for any SQLException.
        assert(targetDBType != null): "Target database type is not specified!";
        
        // Anything that is not an SQLException, including null, is not a duplicate key.
        if (ex != null && ex instanceof SQLException) 
        {
            SQLException sqle = (SQLException) ex;
            
            switch (targetDBType) 
            {
                // For the PostgreSQL family, SQLSTATE 23505 is unique_violation and 23000 is the
                // integrity-constraint-violation class code. A null SQLSTATE yields false.
                case POSTGRESQL:
                case ENTERPRISEDB:
                case ENTERPRISEDB_PGMODE:
                    return sqle.getSQLState() != null && 
							(sqle.getSQLState().equals("23505") || sqle.getSQLState().equals("23000"));
                // Oracle reports a unique-constraint violation as vendor error code 1 (ORA-00001).
                case ORACLE:
                    return sqle.getErrorCode() == 1;
                // SQL Server error 2627 is a PRIMARY KEY or UNIQUE constraint violation.
                case SQLSERVER:
                    return sqle.getErrorCode() == 2627;
                // Other database types never report a duplicate key here.
                default: 
                    return false;
            }
        }
        
        return false;
    }
}
