/*
 * Static factory methods that each build a publisher DAO for one source database kind and return
 * it as IPublisher; nothing is cached, so every call creates a new instance.
 */
package com.drararix.replication.backend.dao.publisher;

/**
 * returns the publisher DAO for each database type
 *
 */
public class PublisherDAOFactory {
	
	public static IPublisher getOraPublisherDAO() {
		return new OraPublisherDAO();
	}
	
	public static IPublisher getEDBPublisherDAO() {
		return new EDBPublisherDAO();
	}

	public static IPublisher getSQLServerPublisherDAO() {
		return new SQLServerPublisherDAO();
	}

	public static IPublisher getPGPublisherDAO() {
		return new PGPublisherDAO();		
	}
	
	public static IPublisher getEDB_PGModePublisherDAO() {
		return new EDB_PGModePublisherDAO();		
	}
}
