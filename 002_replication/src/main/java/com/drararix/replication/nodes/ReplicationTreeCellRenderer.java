package com.drararix.replication.nodes;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws each replication tree node with the icon the node gives.
 */
@SuppressWarnings("serial")
public class ReplicationTreeCellRenderer extends DefaultTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// Some nodes set their label in getIcon(), so it is asked for before the text is taken.
		Icon icon = value instanceof ReplicationTreeNode ? ((ReplicationTreeNode) value).getIcon() : null;
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (icon != null) {
			setIcon(icon);
		}
		return this;
	}
}
