/*
 * Bundles per-database state around one SQL string: the database id and identity, its type and
 * handler, a connection and statement, a stored auto-commit flag and a completion flag. The type
 * and handler are fixed when the object is built. The SQL, connection, statement and both flags
 * are set afterwards through setters by whoever holds the object.
 */
package com.drararix.replication.common;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.dao.dbhandler.DBHandlerFactory;
import com.drararix.replication.backend.dao.dbhandler.IDBHandler;

import java.sql.Connection;
import java.sql.Statement;

public class AlteredDDLDBInfo {
	private long dbId;

	private String alterTableSQL; 

	private Connection connection;

	private Statement statement;

	/**
	 * False until setCompleted(true) is called.
	 */
	private boolean isCompleted;

	private boolean oldAutoCommitStatus;

	private String dbIdentity;
	
	private RepConstants.DATABASE_TYPE dbType;

	private IDBHandler dbHandler;
	
	public RepConstants.DATABASE_TYPE getDbType() {
		return dbType;
	}

	public IDBHandler getDbHandler() {
		return dbHandler;
	}

	public String getAlterTableSQL() {
		return alterTableSQL;
	}

	public void setAlterTableSQL(String alterTableSQL) {
		this.alterTableSQL = alterTableSQL;
	}

	public String getDbIdentity() {
		return dbIdentity;
	}

	public void setDbIdentity(String dbIdentity) {
		this.dbIdentity = dbIdentity;
	}

	public AlteredDDLDBInfo(long dbId, Connection conn, String dbIdentity, RepConstants.DATABASE_TYPE dbType) {
		this.dbId = dbId;
		this.connection = conn;
		this.dbIdentity = dbIdentity;
		this.dbType = dbType;
		// The handler is chosen once from dbType, and neither has a setter, so replacing the
		// connection through setConnection keeps the same handler.
		this.dbHandler = DBHandlerFactory.createDBHandler(dbType);
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection conn) {
		this.connection = conn;
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public void setCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}

	public boolean getOldAutoCommitStatus() {
		return oldAutoCommitStatus;
	}

	public void setOldAutoCommitStatus(boolean oldAutoCommitStatus) {
		this.oldAutoCommitStatus = oldAutoCommitStatus;
	}

	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public Statement getStatement() {
		return statement;
	}

	public void setStatement(Statement stmt) {
		this.statement = stmt;
	}
}
