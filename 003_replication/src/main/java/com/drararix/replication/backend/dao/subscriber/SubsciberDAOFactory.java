/*
 * Static methods that each build a new subscriber DAO for the given host and port, one per
 * database type, and return it through the ISubscriber interface.
 */
package com.drararix.replication.backend.dao.subscriber;

public class SubsciberDAOFactory {

    public static ISubscriber getOraSubscriberDAO(final String host, final Integer port) {
        return new OraSubscriberDAO(host, port);
    }

    public static ISubscriber getEDBSubscriberDAO(final String host, final Integer port) {
        return new EDBSubscriberDAO(host, port);
    }

    public static ISubscriber getSQLServerSubscriberDAO(final String host, final Integer port) {
        return new SQLServerSubscriberDAO(host, port);
    }

    public static ISubscriber getPGSubscriberDAO(final String host, final Integer port) {
        return new PGSubscriberDAO(host, port);
    }
}
