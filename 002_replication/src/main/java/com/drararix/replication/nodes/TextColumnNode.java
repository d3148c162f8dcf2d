package com.drararix.replication.nodes;

import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * TextColumnNode is repsentation of a column's Data in the tree
 */
public class TextColumnNode extends ColumnNode {

	public TextColumnNode(String column) {

		super(column);

	}

	/**
	 * Left clicking on a column Data node
	 */
	@Override
	public void leftClick(Commands main) {
		super.leftClick(main);
	}

	/**
	 * Right click does nothing for text column nodes
	 */
	@Override
	public void rightClick(Commands main, MouseEvent evt) {
	}

	/** Gets the table data icon */
	@Override
	public Icon getIcon() {

		// A new ImageIcon is built on every call, with no caching.
		return new ImageIcon(getClass().getResource("/icons/colTypeText.gif"));
	}

}
