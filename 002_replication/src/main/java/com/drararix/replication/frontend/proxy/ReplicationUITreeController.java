package com.drararix.replication.frontend.proxy;

import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.ReplicationTreeModel;
import com.drararix.replication.nodes.SubscriptionNode;

import javax.swing.tree.MutableTreeNode;

//UI component controller to store and retrieve the standard RCE tree model that can be utilized as the main RCE replication tree
//all requests like inserting, deleting and updating nodes and refreshing the tree should be handle through this utility class
public class ReplicationUITreeController {
    
	/**
	 * One shared model for the whole console. Every change below goes through it, so all views see
	 * the same tree.
	 */
	private static final ReplicationTreeModel model = ReplicationTreeModel.getInstance();
     
    //getReplicationUITreeModel returns the master tree model object that initializes the entire RCE 
    public static ReplicationTreeModel getReplicationUITreeModel() {
        return model;
    }
    
    //reloads the provided root and then adds the input node as its last child
    public static void updateNode(MutableTreeNode newNode, MutableTreeNode rootNode) {
    	// The reload happens before the insert. Inserting at getChildCount() appends the node as
    	// the last child.
    	model.reload(rootNode);
    	model.insertNodeInto(newNode, rootNode, rootNode.getChildCount());
	}
    
    //removes the publication node from the tree model
	public static void removePublicationNode(PublicationNode pubNode) {
		// Both removal methods act on the same shared model; only the parameter type differs.
		model.removeNodeFromParent(pubNode);
	}
	
	//removes the subscription node from the tree model
	public static void removeSubscriptionNode(SubscriptionNode subNode) {
		model.removeNodeFromParent(subNode);
	}
	
}
