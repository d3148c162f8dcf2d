/*
 * Adapts the PostgreSQL subscriber DAO for EnterpriseDB subscription databases. Both constructors
 * pass the ENTERPRISEDB type to the parent, and getSubDBMSType reports the same type. The mapping
 * override adds one migration option chosen by the source database type. A static entry point runs
 * the inherited package status check on a temporary instance.
 */
package com.drararix.replication.backend.dao.subscriber;

import com.drararix.replication.backend.RepConstants;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class EDBSubscriberDAO extends PGSubscriberDAO {

    protected EDBSubscriberDAO() {
        super(RepConstants.DATABASE_TYPE.ENTERPRISEDB);
    }

    public EDBSubscriberDAO(String host, Integer port) {
        super(host, port, RepConstants.DATABASE_TYPE.ENTERPRISEDB);
    }

    @Override
    protected RepConstants.DATABASE_TYPE getSubDBMSType() {
        return RepConstants.DATABASE_TYPE.ENTERPRISEDB;
    }

    @Override
    protected void applySourceTargetDBMappingOptions(String srcDBType, List<String> commandsList) {

        // Matching ignores case, so "Postgres" and "POSTGRES" both add -allDomains; any other
        // source type adds nothing, and a null srcDBType throws NullPointerException.
        if (srcDBType.equalsIgnoreCase("enterprisedb") ||
                srcDBType.equalsIgnoreCase("postgres")) {
            commandsList.add("-allDomains");
        } else if (srcDBType.equalsIgnoreCase("oracle")) {
            commandsList.add("-objecttypes");
        }
    }

    public static void checkSubscriberPackageStatus(Connection ctrlDBConn, ArrayList<Connection> subDBConnList) throws Exception {
        // The protected constructor gives a host-less instance, which only has to carry the
        // database type for the inherited check.
        new EDBSubscriberDAO().checkSubscriberPackageStatusInternal(ctrlDBConn, subDBConnList);
    }
}
