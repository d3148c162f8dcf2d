package com.drararix.dv;

import com.drararix.dv.database.ConnectionManager;
import com.drararix.dv.database.DatabaseInformation;
import com.drararix.dv.util.DataValidatorException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Contains functionality required to get data from the target database server.
 * 
 */
public class TargetDataProvider extends DataProvider {
    public TargetDataProvider(DatabaseInformation dbInfo, DataBufferMonitor dataBufferMonitor, boolean trimAttrValue) throws DataValidatorException {
        super(dbInfo, dataBufferMonitor, trimAttrValue);
    }

    /**
     * Determine whether a table or partitioned table exists in the database
     * 
     * @param tableName The name of the table
     * @return true if a table with the same name exists, false otherwise.
     */
    public boolean doesTableExistAtDBMS(String tableName) throws DataValidatorException {
    
    	ResultSet tablesList = null;
        try {
            // The table counts as existing if at least one TABLE or PARTITIONED TABLE row matches
            // the case-prepared name in the schema. The result set is closed on every path.
            tablesList = dbMetaData.getTables(null, dbInfo.getSchemaName(), dbms.getMetaDataWithPreparedCase(tableName), new String[] { "TABLE",
                    "PARTITIONED TABLE" });

            return tablesList.next();
        } catch (SQLException e) {
            throw new DataValidatorException(e.getMessage());
        } finally {
            ConnectionManager.closeResultSet(tablesList);
        }
    }
}
