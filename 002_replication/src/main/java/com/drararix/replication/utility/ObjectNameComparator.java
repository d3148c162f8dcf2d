/*
 * Orders String arrays by their first element, case-sensitive; other types throw
 * ClassCastException.
 */
package com.drararix.replication.utility;

import java.util.Comparator;

public class ObjectNameComparator implements Comparator
{
	String[] str1;
	String[] str2;
	public int compare(Object o1, Object o2)
	{
		str1 = (String[])o1;
		str2 = (String[])o2;
		return str1[0].compareTo(str2[0]);
	}
}
