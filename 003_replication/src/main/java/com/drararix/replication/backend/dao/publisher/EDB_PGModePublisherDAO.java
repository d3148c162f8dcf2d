package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

// PG publisher DAO for EDB publisher
public class EDB_PGModePublisherDAO extends PGPublisherDAO {
    private static final Logger logger = Logger.getLogger(EDB_PGModePublisherDAO.class.getName());
    /**
     * Constructing the class with protected access so that it is only created from this package or by subclasses.
     */
    protected EDB_PGModePublisherDAO() {
        super(RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE);
    }

    /**
     * @see PGPublisherDAO#createPackages(Connection, String...)
     */
    @Override
    protected void createPackages(Connection connection, String... versionPostfix) throws SQLException {
        // The path is absolute, so the resource is looked up from the classpath root rather than
        // from PGPublisherDAO's package.
        String pkgScriptFile = "/scripts/postgres/rrep_postgresql.sql";
        String packageDDLScript = "";
        try {
            packageDDLScript = Utility.readFileContents(PGPublisherDAO.class.getResourceAsStream(pkgScriptFile));
            //Replacing @CONTROL_SCHEMA with the publisher control schema
            packageDDLScript = packageDDLScript.replaceAll("@CONTROL_SCHEMA", "_edb_replicator_pub");
            // Both placeholders are replaced across the whole script before it is split, so every
            // piece reaches the server already filled in.
            packageDDLScript = packageDDLScript.replaceAll("@VERSION_NUMBER", "7.12.1");
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        }

        // Each piece between --@SPLIT markers is executed as its own statement, in script order.
        String[] arrQuery = packageDDLScript.split("--@SPLIT");
        for (String query : arrQuery) {
            PublisherUtil.executeQuery(query, connection, true);
        }
    }
}
