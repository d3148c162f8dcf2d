/*
 * Callback that logstream is given, receiving bytes plus a length.
 */
package com.drararix.replication.backend.lpq;

public interface IWALStreamData {
	public void dataReceived(byte[] data, long dataLen);
}
