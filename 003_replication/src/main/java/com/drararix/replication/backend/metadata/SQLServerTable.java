/*
 * Specializes Table for SQL Server sources. getColValueStr turns one column of the current
 * result-set row into text, choosing the format from the column's JDBC type. The class also
 * reports SQLSERVER as its database type, judges identifier case sensitivity with SQL Server rules
 * through PublisherUtil, and builds the statement that adds the LOB change column to the shadow
 * table. The constructors only pass their arguments to Table.
 */
package com.drararix.replication.backend.metadata;

import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.common.RepException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A representation of an SQL Server Table to be replicated.
 */
public class SQLServerTable extends Table {

    public SQLServerTable(){
        super();
    }

    public SQLServerTable(String schemaName, String tableName, boolean schemaNameCaseSensitive,
                          boolean tableNameCaseSensitive, PublisherDAO publisherDAO) {
        super(schemaName, tableName, schemaNameCaseSensitive, tableNameCaseSensitive, publisherDAO);
    }

    public SQLServerTable(String schemaName, String tableName,String shadowTableName){
        super(schemaName,tableName, shadowTableName);
    }

    /* (non-Javadoc)
     * @see com.drararix.replication.backend.metadata.Table#getColValueStr(java.sql.ResultSet, java.sql.ResultSetMetaData, int, com.drararix.replication.backend.RepConstants.DATABASE_TYPE)
     */
    @Override
    String getColValueStr(ResultSet rs, ResultSetMetaData rsmd, int colIndex, DATABASE_TYPE targetDbType)
            throws RepException, SQLException {

        StringBuilder colValueStr = new StringBuilder();
        Object objColValue;
        int colJDBCType;

        // The declared JDBC type, not the Java class of the value, picks the formatting branch
        // below.
        colJDBCType = rsmd.getColumnType(colIndex);

        /*
         * Get the column value; a null value yields null.
         */
        objColValue = rs.getObject(colIndex);

        // The early return for SQL NULL matters because getInt, getLong and the other primitive
        // getters would turn NULL into 0.
        if (objColValue == null) {
            return null;
        }

        switch (colJDBCType) {

            case Types.NUMERIC:
            case Types.DECIMAL:
                // getBigDecimal() keeps all the digits instead of an exponential form.
                colValueStr.append(rs.getBigDecimal(colIndex).toString());
                break;

            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                //Types.INTEGER is 4 Bytes, Types.SMALLINT is 2 Bytes and Types.TINYINT is 1 Byte
                colValueStr.append(rs.getInt(colIndex));
                break;

            case Types.BIGINT:
                colValueStr.append(rs.getLong(colIndex));
                break;

            case Types.DOUBLE:
            case Types.FLOAT:
                colValueStr.append(rs.getDouble(colIndex));
                break;

            case Types.REAL:
                // Only REAL is quoted, and only for an ENTERPRISEDB target: a value of 1.5 becomes
                // '1.5' there and 1.5 for any other target.
                if (targetDbType == DATABASE_TYPE.ENTERPRISEDB) {
                    colValueStr.append("'").append(rs.getFloat(colIndex)).append("'");
                } else {
                    colValueStr.append(rs.getFloat(colIndex));
                }
                break;

            /*
             * DATE and TIMESTAMP are both read as java.sql.Timestamp.
             */
            case Types.DATE:
            // Because DATE is read through getTimestamp, its text carries a time part in
            // Timestamp's yyyy-mm-dd hh:mm:ss.f format.
            case Types.TIMESTAMP:
                colValueStr.append(rs.getTimestamp(colIndex).toString());
                break;

            case Types.TIME:
                colValueStr.append(rs.getTime(colIndex).toString());
                break;

            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            // SQL_VARIANT is the Microsoft JDBC driver's own type code and is read as a plain
            // string.
            case microsoft.sql.Types.SQL_VARIANT:
                colValueStr.append(rs.getString(colIndex));
                break;

            case Types.BIT:
                // Written as a bit-string literal: 0 gives B'0' and any nonzero value gives B'1'.
                if (rs.getInt(colIndex) == 0) {
                    colValueStr.append("B'0'");
                } else {
                    colValueStr.append("B'1'");
                }
                break;

            case Types.NVARCHAR:
            case Types.NCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.SQLXML:
                colValueStr.append(rs.getString(colIndex));
                break;

            // Types not listed here, such as binary ones, return null, which is the same result a
            // NULL value gives.
            default:
                return null;
        }

        return colValueStr.toString();
    }

    /* (non-Javadoc)
     * @see com.drararix.replication.backend.metadata.Table#isIdentifierCaseSensitive(java.lang.String)
     */
    @Override
    public boolean isIdentifierCaseSensitive(String identifierName) {
        return PublisherUtil.isIdentifierCaseSensitive(identifierName, DATABASE_TYPE.SQLSERVER);
    }

    /* (non-Javadoc)
     * @see com.drararix.replication.backend.metadata.Table#parentDBType()
     */
    @Override
    public DATABASE_TYPE parentDBType() {
        return DATABASE_TYPE.SQLSERVER;
    }

    @Override
    public String queryToAddLOBCtrlColumnToShadowTable() {
        StringBuilder selectQuery = new StringBuilder();
        // Produces text with a leading space, of the form " ALTER TABLE <shadow table name> ADD
        // rrep_is_lob_changed INT", using whatever getShadowTableName returns.
        selectQuery.append(" ALTER TABLE ").append(getShadowTableName()).append(" ADD ").append("rrep_is_lob_changed").append(" INT");
        return selectQuery.toString();
    }
}
