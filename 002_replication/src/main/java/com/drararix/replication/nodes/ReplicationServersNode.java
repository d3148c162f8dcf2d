package com.drararix.replication.nodes;

import com.drararix.replication.common.Messages;
import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Node class, also root node, to display Replication Servers.
 */
public class ReplicationServersNode extends ReplicationTreeNode
{
    /**
     * Show the description for this node.
     */
    private String  description     = null;

    /**
     * Constructor
     *
     */
    public ReplicationServersNode()
    {
        super();
        // The label comes from the message bundle and becomes the root label of the shared tree
        // model.
        description = Messages.getMessage("tree.replicationservernode", null);
        this.setUserObject(description);
    }

    @Override
    public void leftClick(Commands main)
    {
        // enable and disable all those objects that are relevant for this node
        main.setReplicationServerNodeRelatedUIObjectsEnabled();
        // Server items are enabled first, and then publication and subscription items are switched
        // off, since none of them apply at this node.
        main.setAllPublicationRelatedItemsEnabled(false);
        main.setAllSubscriptionRelatedItemsEnabled(false);

        // Show info related to this node on the tabs that are visible on the
        // right panel
        main.loadTabsForReplicationServerNode();
    }

    @Override
    public void rightClick(Commands main, MouseEvent evt)
    {
        // show the replication server popup menu
        main.showRepSvrPopMenu(evt.getX(), evt.getY());

    }

    @Override
    public Icon getIcon()
    {
        // A new icon is built on every call.
        return new ImageIcon(getClass().getResource("/icons/server.png"));
    }

}
