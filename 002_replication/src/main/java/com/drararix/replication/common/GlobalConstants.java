/*
 * Integer codes for supported DBMS modes, with -1 meaning unsupported.
 */
package com.drararix.replication.common;

public class GlobalConstants
{
	public static final int NOT_SUPPORTED_DBMS_MODE = -1;
	public static final int EDB_DBMS_MODE = 1;
	public static final int ORCL_DBMS_MODE = 2;
}
