/*
 * Tree node for the multi-master replication group. A right click offers the
 * add-publication-database menu, a left click sets the group's UI state, and its children are
 * searched for the MDN database node.
 */
package com.drararix.replication.nodes;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Node class to hold MMR group
 */
public class MMRGroupNode extends ReplicationTreeNode
{
	@Override
	public void rightClick(final Commands main, MouseEvent evt)
	{
		main.showAddPubDBPopMenu(evt.getX(), evt.getY());
	}

	@Override
	public void leftClick(final Commands main)
	{
		main.setMMRNodeRelatedUIObjects();
	}

	@Override
	public Icon getIcon()
	{
		// The icon is built once and cached, and refresh runs only then, so the group label
		// appears on the first icon request.
		if(this.nodeIcon == null)
		{
			this.nodeIcon = new ImageIcon(getClass().getResource("/icons/mmr.gif"));

			this.refresh();

		}

		return this.nodeIcon;
	}


	public void refresh()
	{
		this.setUserObject(RepConstants.REPLICATION_GROUP.MMR);
	}
        
    public PublicationDatabaseNode getMDNNode()
    {
        PublicationDatabaseNode node = null;
        
        // Returns the first child flagged as MDN, or null when there are no children or none is
        // flagged.
        for (int x=0; x<getChildCount(); x++)
        {
            node = (PublicationDatabaseNode) getChildAt(x);
            if (node.isMDN())
                return node;
        }
        return null;
    }

    public RepConstants.CHANGESET_LOG_MODE getMDNNodeLogMode()
    {
       PublicationDatabaseNode node = getMDNNode();
       if(node != null)
           return node.getChangesetLogMode();
       
        // With no MDN child the mode falls back to TRIGGER, the default a database node starts
        // with.
        return RepConstants.CHANGESET_LOG_MODE.TRIGGER;        
    }
}
