/*
 * Tree node for the single-master replication group. A right click offers the
 * add-publication-database menu and a left click sets the group's UI state.
 */
package com.drararix.replication.nodes;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Node class to hold SMR group
 */
public class SMRGroupNode extends ReplicationTreeNode
{
	@Override
	public void rightClick(final Commands main, MouseEvent evt)
	{
		main.showAddPubDBPopMenu(evt.getX(), evt.getY());
	}

	@Override
	public void leftClick(final Commands main)
	{
	    main.setSMRNodeRelatedUIObjects();
	}

	@Override
	public Icon getIcon()
	{
		// The icon is built once and cached, and refresh runs only then, so the label is set on
		// the first icon request.
		if(this.nodeIcon == null)
		{
			this.nodeIcon = new ImageIcon(getClass().getResource("/icons/smr.png"));

			this.refresh();

		}

		return this.nodeIcon;
	}


	public void refresh()
	{
		this.setUserObject(RepConstants.REPLICATION_GROUP.SMR);
	}
}
