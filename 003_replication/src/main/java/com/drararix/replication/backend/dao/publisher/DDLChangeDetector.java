/*
 * Keeps a process-wide static record of table names whose DDL has changed, plus a flag that
 * addTableWithModifiedDDL sets and that is cleared only when removeTableWithModifiedDDL empties
 * the record. A caller adds a name when a table's structure changes, checks a publication's tables
 * against the record, and removes the name once the table has been handled.
 */
package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DDLChangeDetector {

    private static boolean ddlChanged = false;
    private static final Set<String> TABLES_WITH_MODFIED_DDL = new HashSet<>();
    
    private static final Logger logger = Logger.getLogger(DDLChangeDetector.class.getName());
    
    public static boolean isTableDDLChangedAfterPublication(){
        return ddlChanged;
    }
    
    private static void setDDLChanged(boolean ddlChanged) {
        DDLChangeDetector.ddlChanged= ddlChanged;
    }

    public static void addTableWithModifiedDDL(String tableName){
        TABLES_WITH_MODFIED_DDL.add(tableName);
        setDDLChanged(true);
    }
    
    /**
     * Compares each table's getFullName() with the stored names by exact string equality, so names
     * must be added in that same form. It returns on the first hit and logs at SEVERE only when
     * logErrorMsg is true.
     */
    public static boolean checkDDLChangedForPublication(Publication publication, boolean logErrorMsg){
        if(TABLES_WITH_MODFIED_DDL.isEmpty())
            return false;
        else{
            for (ITable publicationTable : publication.getTablesList()) {
                if(TABLES_WITH_MODFIED_DDL.contains(publicationTable.getFullName())){
                    if(logErrorMsg)
                        logger.log(Level.SEVERE, "Publication contains table whose DDL has been modified. Please re-publish the table {0}.", publicationTable.getFullName());
                    return true; //one table's DDL is changed for the publication
                }
            }
        }
        return false;
    }
    
    public static void removeTableWithModifiedDDL(String tableName){
        logger.log(Level.CONFIG,"START: DDLChangeDetector.removeTableWithModifiedDDL");
        TABLES_WITH_MODFIED_DDL.remove(tableName);
        // Removing a name that was never added leaves the set as it was, and the flag is reset
        // only once no names remain.
        if(TABLES_WITH_MODFIED_DDL.isEmpty()){
            setDDLChanged(false);
        }
        logger.log(Level.CONFIG,"END: DDLChangeDetector.removeTableWithModifiedDDL");
    }
}
