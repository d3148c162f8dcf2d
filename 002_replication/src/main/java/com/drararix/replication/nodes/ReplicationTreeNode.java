package com.drararix.replication.nodes;

import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Wrapper class to store info about treeNode.
 */
public abstract class ReplicationTreeNode extends DefaultMutableTreeNode
{
	/**
	 * This is a cache for subclasses that build their icon once. Classes that create a new icon on
	 * each call leave it null.
	 */
	protected ImageIcon	nodeIcon	= null;

	/**
	 * Constructor
	 */
	public ReplicationTreeNode()
	{
		super();
	}

	public ReplicationTreeNode(Object userObject)
	{
		super(userObject);
	}

	/**
	 * Handler for right click of mouse.
	 *
	 * @param main main window
	 * @param evt Mouse event.
	 */

	public abstract void rightClick(Commands main, MouseEvent evt);

	/**
	 * Handler for left click of mouse, so that we can show related information
	 * on right pane.
	 *
	 * @param main mainwindow
	 */

	public abstract void leftClick(Commands main);

	/**
	 * Returns the icon the tree shows for this node.
	 */
	public abstract Icon getIcon();
}
