/*
 * Serializable holder for a list of PublicationInformation entries; the getter returns the live
 * list, so changes made through it change this object.
 */
package com.drararix.replication.utility;

import java.io.Serializable;
import java.util.ArrayList;

public class AllPublicationsInformation implements Serializable
{
	private static final long serialVersionUID = 4713381789961454637L;

	private ArrayList publicationsList = new ArrayList();
	
	public ArrayList getPublicaionsInformation()
	{
		return publicationsList;
	}
	
	public boolean addPublicationInformation(PublicationInformation pubInfo)
	{
		return publicationsList.add(pubInfo);
	}
}
