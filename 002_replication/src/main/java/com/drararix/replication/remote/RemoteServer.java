/*
 * Remote contract to end a server process with an exit code and to probe that it responds.
 */
package com.drararix.replication.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteServer extends Remote
{
	
    public void exit(int code) throws RemoteException;

	public void isValid() throws RemoteException;
    
}
