package com.drararix.replication.backend.dao.dbhandler;

import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Interface that specifies functionalities that all database types supported by
 * EDB-Repl.
 * 
 */
public interface IDBHandler
{
    /**
     * Returns a database connection that has been assigned for read/write
     * purposes. The connection must be released by calling close method.
     * 
     * @return a connection.
     */
    public abstract Connection getConnection() throws SQLException;

    /**
     * Execute any SQL in the database
     * 
     * @throws SQLException
     */
    public abstract void execute(String sql) throws SQLException;

    /**
     * Returns the product name of the database.
     * @return a String representing the product name.
     */
    public abstract String getProductName();
    
    /**
     * Returns the current version of the database.
     * @return a string representing current database version.
     */
    public abstract String getProductVersion();
    
    /**
     * Returns the minimum supported version of the database.
     * @return a string representing the supported version of the database.
     */
    public abstract String getSupportedVersion();
    
    /**
     * Returns the default port of the database.
     * @return a string containing default port of the database.
     */
    public abstract String getDefaultDBPort();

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
    public abstract boolean dbContainsAnyTable(List<String> tableList)
                throws SQLException, RepException;

    /**
     * Checks if the database contains any of the tables specified by the table names
     * in the passed list.
     * @param tableList - list of fully qualified names of the tables 
     *                    to be checked.
     * @param conn - the database connection
     * @return <code>True</code> - if the database contains any of the tables specified.
     *         <code>False</code> - if the database does not contain any of the tables 
     *                              specified
     * @throws SQLException 
     * @throws RepException 
     */
    public abstract boolean dbContainsAnyTable(List<String> tableList, Connection conn) 
                throws SQLException, RepException;

    /**
     * Parses the passed <code>ALTER TABLE</code> statement to extract its various
     * components.
     * @param alterTableCommandSQL - the <code>ALTER TABLE</code> statement to be parsed.
     * @param tableName - the name of the table (in the source system) to which the 
     * <code>ALTER TABLE</code> is to be applied.
     * @return AlterTableCommand object that contains the information parsed.
     * @throws RepException
     */
    public abstract DBHandler.AlterTableCommand parseAlterTableCommand(String alterTableCommandSQL,
            String tableName) throws RepException;

    /**
     * Constructs the <code>ALTER TABLE</code> statement to be executed in the target 
     * database.
     * @param alterTableCommand - the <code>AlterTableCommand</code> object that contains all
     * the pieces of information required for constructing the <code>ALTER TABLE</code> 
     * statement such as the name of the table, column options, etc.
     * @return - the built <code>ALTER TABLE</code> statement.
     * @throws RepException 
     */
    public abstract String constructAlterTableCommand(
            DBHandler.AlterTableCommand alterTableCommand) throws RepException;

    /**
     * Constructs the <code>ALTER TABLE</code> statement to be executed in the target 
     * database.
     * @param alterAction - the action of the <code>ALTER TABLE</code> statement 
     *                    (one of the <code>ALTER_TABLE_ACTION_TYPE</code> values).
     * @param tableObject - the related object of the specified table to which the
     *                      <code>ALTER TABLE</code> statement applies to.
     *                      (Column, Constraint, Index)
     * @param tableName - the name of the table to which the <code>ALTER TABLE</code>
     *                    statement is to be applied to.
     * @param colName   - the column name on which the <code>ALTER TABLE</code> will act.
     * @param colType   - Type of column used in Alter table query.
     * @param colConstraint - Constraint of column used in Alter table query.
     * @param newColName - New name that column is to be renamed to.
     * @return - the built <code>ALTER TABLE</code> statement.
     * @throws RepException 
     */
    public abstract String constructAlterTableCommand(
            DBHandler.ALTER_TABLE_ACTION_TYPE alterAction, DBHandler.TABLE_OBJECT_TYPE tableObject,
            String tableName, String colName, String colType, 
            String colConstraint, String newColName) throws RepException;

    /**
     * Reads the database OID (Object Identifier) of the database with the specified
     * name from the specified database connection.
     * @param conn - the <b>Connection</b> object to the database which the database
     * OID is to be fetched from.
     * @param databaseName - the name of the database whose database OID is to be fetched.
     * @return the database OID of the specified database fetched through the
     * passed database connection.
     * @throws SQLException 
     * @throws RepException 
     */
    public abstract long readDatabaseOID(Connection conn, String databaseName)
            throws SQLException, RepException;
}
