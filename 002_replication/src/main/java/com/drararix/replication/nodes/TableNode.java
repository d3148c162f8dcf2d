/*
 * Tree node for a table whose label is expected to be "schema.table"; the two getters split that
 * label on first use and cache both parts. Clicks go to the Commands object, and right-click shows
 * no popup under a subscription.
 */
package com.drararix.replication.nodes;

import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TableNode extends com.drararix.replication.nodes.ReplicationTreeNode {

	String tableName = null;
	String schemaName = null;

	public TableNode(String table) {

		super(table);

	}

	/** Gets the table name */
	public String getTableName() {

		// Once parsed, the cached name is returned without rereading the label, so a later label
		// change is not seen.
		if (tableName != null) {
			return this.tableName;
		} else {
			String fqName = this.getUserObject().toString();
			try {
				// Splits on a literal dot: "hr.emp" gives schema hr and table emp, while "emp" or
				// "a.b.c" leave both null, so the label is parsed again on every call.
				String tablesInfo[] = fqName.split("\\.");
				if (tablesInfo != null && tablesInfo.length == 2) {
					schemaName = tablesInfo[0];
					tableName = tablesInfo[1];
				}
			} catch (Exception ex) {
				/** Return null */
			}

			return this.tableName;
		}
	}

	public String getSchemaName() {

		if (schemaName != null) {
			return this.schemaName;
		} else {
			// Same parse as getTableName, filling both fields at once.
			String fqName = this.getUserObject().toString();
			try {
				String tablesInfo[] = fqName.split("\\.");
				if (tablesInfo != null && tablesInfo.length == 2) {
					schemaName = tablesInfo[0];
					tableName = tablesInfo[1];
				}
			} catch (Exception ex) {
				/** Return null */
			}

			return this.schemaName;
		}
	}

	/** Right clicking a table node */
	@Override
	public void rightClick(Commands main, MouseEvent evt) {

		// A table whose grandparent is a SubscriptionNode gets no popup.
		if (this.getParent().getParent() instanceof SubscriptionNode) {
			return;
		}

		main.showPublisedTablePopMenu(evt.getX(), evt.getY());

	}

	/** Left clicking a table node */
	@Override
	public void leftClick(Commands main) {
		main.setAllPublicationRelatedItemsEnabled(false);
		main.setAllSubscriptionRelatedItemsEnabled(false);
		main.loadTabsForPublishedTableNode();
	}

	/** Get the table icon */
	@Override
	public Icon getIcon() {

		return new ImageIcon(getClass().getResource("/icons/table.gif"));
	}
}
