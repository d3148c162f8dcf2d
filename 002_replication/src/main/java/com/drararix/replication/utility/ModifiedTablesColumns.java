/*
 * Serializable type with no state of its own, collected in ModifiedPublishedTable.
 */
package com.drararix.replication.utility;

import java.io.Serializable;

public class ModifiedTablesColumns implements Serializable
{
	private static final long serialVersionUID = 43652788924121392L;
	
}
