package com.drararix.replication.frontend.proxy;

import java.rmi.RemoteException;
import java.util.Hashtable;

/*This class is responsible for obtaining and maintaining references to all service proxies. 
It provides a single point interface for obtaining and arranging for object cleanup and reuse if possible at this time.*/
public class ServicesProxyFactory {
    // Local cache of the publication service proxy instances.
    private static final Hashtable<String, PublicationServiceProxy> pubHashTable = new Hashtable<String, PublicationServiceProxy>();

    // Local cache of the subscription service proxy instances.
    private static final Hashtable<String, SubscriptionServiceProxy> subHashTable = new Hashtable<String, SubscriptionServiceProxy>();

    //Returns a reusable instance of a proxy to a remote publication service.
    public static PublicationServiceProxy getPublicationServiceProxy(String hostAddr, int port) throws RemoteException {
    	PublicationServiceProxy proxy = null;
        // The cache key is the host text plus the port, e.g. "db1:9051". A host name and its IP
        // address therefore get separate entries.
        String hostID = hostAddr + ":" + String.valueOf(port);
        
        // Check to see if we already have a reference to this host.
        if (pubHashTable.containsKey(hostID)) {
            proxy = pubHashTable.get(hostID);

            // Make sure that the reference is still valid.  If not then we need to create another reference.
            try {
                // A remote round trip used as a liveness check. A cached proxy is returned only
                // when it answers.
                proxy.isValid();
                return proxy;
            } catch (RemoteException re) {
                // We have an invalid reference.  Remove it and create a new reference.
                pubHashTable.remove(hostID);
            }
        }

        // We don't have a reference so add one.
        proxy = new PublicationServiceProxy(hostAddr, port);
        // Stored only after the constructor succeeds. If the lookup fails, RemoteException
        // propagates and nothing is cached.
        pubHashTable.put(hostID, proxy);
        return proxy;
    }

    /*Returns a reusable instance of a proxy to a remote subscription service.*/
    public static SubscriptionServiceProxy getSubscriptionServiceProxy(String hostAddr, int port) throws RemoteException {
        SubscriptionServiceProxy proxy = null;
        // Same key and reuse rules as the publication cache. A separate table lets both services
        // use the same host:port key.
        String hostID = hostAddr + ":" + String.valueOf(port);

        // Check to see if we already have a reference to this host.
        if (subHashTable.containsKey(hostID)) {
            proxy = subHashTable.get(hostID);

            // Make sure that the reference is still valid.  If not then we need to create another reference.
            try {
                proxy.isValid();
                return proxy;
            } catch (RemoteException re) {
                // We have an invalid reference.  Remove it and create a new reference.
                subHashTable.remove(hostID);
            }
        }

        // We don't have a reference so add one.
        proxy = new SubscriptionServiceProxy(hostAddr, port);
        subHashTable.put(hostID, proxy);
        return proxy;
    }
}
