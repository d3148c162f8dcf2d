/*
 * Serializable record of a publication's name, whether the schema of its published tables changed,
 * and the ModifiedPublishedTable entries describing those changes. The table list is created at
 * construction only when the flag is true, and otherwise on the first add. Until then
 * getModifiedPublishedTables returns null.
 */
package com.drararix.replication.utility;

import java.io.Serializable;
import java.util.ArrayList;

public class PublicationInformation implements Serializable
{
	private static final long serialVersionUID = -8376421551232147869L;
	
	String publicationName;
	boolean hasPublishedTablesSchemaChanged;
	ArrayList modifiedTablesList;
	
	public PublicationInformation(String publicationName)
	{
		this(publicationName, false);
	}
	
	public PublicationInformation(String publicationName, boolean hasPublishedTablesSchemaChanged)
	{
		this.publicationName = publicationName;
		this.hasPublishedTablesSchemaChanged = hasPublishedTablesSchemaChanged;
		
		this.modifiedTablesList = hasPublishedTablesSchemaChanged?new ArrayList():null;
	}
	
	public ModifiedPublishedTable createModifiedPublishedTablesInstance()
	{
		// Returns null while the flag is false; the new table is not added until it is passed to
		// addModifiedPublishedTable.
		return hasPublishedTablesSchemaChanged?new ModifiedPublishedTable():null;
	}
	
	public String getPublicationName()
	{
		return publicationName;
	}
	
	public void setPublishedTablesSchemaChanged(boolean hasPublishedTablesSchemaChanged)
	{
		// Changing the flag neither creates nor clears the table list.
		this.hasPublishedTablesSchemaChanged = hasPublishedTablesSchemaChanged;
	}
	
	public boolean isPublishedTablesSchemaChanged()
	{
		return hasPublishedTablesSchemaChanged;
	}

	
	public boolean addModifiedPublishedTable(ModifiedPublishedTable modifiedPublishedTable)
	{
		if (modifiedTablesList != null)
		{
			return modifiedTablesList.add(modifiedPublishedTable);
		}
		
		modifiedTablesList = new ArrayList();
		
		if (modifiedTablesList != null)
		{
			return modifiedTablesList.add(modifiedPublishedTable);
		}
		return false;
	}
	
	public ArrayList getModifiedPublishedTables()
	{
		return modifiedTablesList;
	}
}
