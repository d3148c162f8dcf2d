/*
 * Remote callback through which snapshot output is sent back, one String per call.
 */
package com.drararix.replication.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SnapshotCallback extends Remote {
	
    void snapShotOutput(String line) throws RemoteException;

}
