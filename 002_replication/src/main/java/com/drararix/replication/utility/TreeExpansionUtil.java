package com.drararix.replication.utility;

import java.util.StringTokenizer;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Saves which rows below a tree row are expanded, as a comma separated list of row offsets,
 * and expands them again after the tree has been rebuilt.
 */
public class TreeExpansionUtil {

	public static String getExpansionState(JTree tree, int row) {
		TreePath rowPath = tree.getPathForRow(row);
		StringBuilder state = new StringBuilder();
		for (int i = row; i < tree.getRowCount(); i++) {
			TreePath path = tree.getPathForRow(i);
			if (i != row && !rowPath.isDescendant(path)) {
				break;
			}
			if (tree.isExpanded(path)) {
				state.append(',').append(i - row);
			}
		}
		return state.toString();
	}

	public static void restoreExpanstionState(JTree tree, int row, String expansionState) {
		// Rows are expanded in increasing order, so each offset counts the rows opened before it.
		StringTokenizer tokens = new StringTokenizer(expansionState, ",");
		while (tokens.hasMoreTokens()) {
			tree.expandRow(row + Integer.parseInt(tokens.nextToken()));
		}
	}
}
