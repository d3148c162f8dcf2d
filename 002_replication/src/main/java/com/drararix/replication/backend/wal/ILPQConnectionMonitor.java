/*
 * Single-method callback contract with no arguments or result.
 */
package com.drararix.replication.backend.wal;

public interface ILPQConnectionMonitor
{
	void connectionCloseCall();
}
