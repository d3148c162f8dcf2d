/*
 * Static helpers that read server settings over a connection the caller supplies and that they do
 * not close.
 */
package com.drararix.replication.backend.dao.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PGConnectionUtil {
    
    /**
     * Returns true only when db_dialect is redwood in any letter case or does not exist (SQLState
     * 42704); a missing row gives null and so false, and other errors are rethrown.
     */
    public static boolean isRedwoodMode(Connection conn)throws SQLException{
        boolean redwoodMode=true;
        String dbDialect=null;
        try {
            dbDialect = PGConnectionUtil.readGUC(conn, "db_dialect");
        } catch (SQLException sqle) {
            if(sqle.getSQLState().equals("42704"))  {
                //db_dialect is absent 
                dbDialect="redwood";
            }else
                throw sqle;
        }
        redwoodMode=(dbDialect != null && dbDialect.equalsIgnoreCase("redwood"));
        return redwoodMode;
    }

    public static String readGUC(Connection connection,String gucName) throws java.sql.SQLException{
        String query=null;
        // timezone, in any letter case, is read with current_setting; other names are matched
        // against pg_settings.name exactly as passed, and no row gives null.
        boolean timezoneGUC = gucName.equalsIgnoreCase("timezone");

        if (timezoneGUC)
            query="SELECT current_setting('TIMEZONE');";
        else
            query="SELECT setting FROM pg_settings WHERE name = ?;";

        try (PreparedStatement stmt = connection.prepareStatement(query)){
            
            if (!timezoneGUC)
                stmt.setString(1, gucName);
            
            try(ResultSet rs = stmt.executeQuery())
            {
                if (rs.next()) {
                    return rs.getString(1);
                }
            }            
        } 
        return null;        
    }
}
