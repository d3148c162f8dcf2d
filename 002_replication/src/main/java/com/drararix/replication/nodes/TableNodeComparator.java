/*
 * Orders table tree nodes by the case-sensitive String order of their labels, so "B.x" sorts
 * before "a.x"; comparing any other node type throws a RuntimeException.
 */
package com.drararix.replication.nodes;

import java.util.Comparator;

import javax.swing.tree.TreeNode;

public class TableNodeComparator implements Comparator<TreeNode> {

	@Override
	public int compare(TreeNode t1, TreeNode t2) {

		if (t1 instanceof TableNode && t2 instanceof TableNode) {

			TableNode tableNode1 = (TableNode) t1;
			TableNode tableNode2 = (TableNode) t2;

			return tableNode1.getUserObject().toString().compareTo(tableNode2.getUserObject().toString());
		} else {
			throw new RuntimeException("One or both compared objects is not a TableNode");
		}
	}
}
