/*
 * One shared tree model, built when the class loads, whose root is a new ReplicationServersNode;
 * the private constructor prevents other instances.
 */
package com.drararix.replication.nodes;

import javax.swing.tree.DefaultTreeModel;

public class ReplicationTreeModel extends DefaultTreeModel
{
	private static final ReplicationTreeModel	INSTANCE	= new ReplicationTreeModel();

	private ReplicationTreeModel()
	{
		super(null);
		setRoot(new ReplicationServersNode());
	}

	public static ReplicationTreeModel getInstance()
	{
		return INSTANCE;
	}
}
