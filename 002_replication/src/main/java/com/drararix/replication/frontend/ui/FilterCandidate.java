package com.drararix.replication.frontend.ui;

/**
 * One row of a FilterableTableModel as the wildcard expression sees it: the row's index, its
 * name (the property the expression matches) and whether the row is selected.
 */
public class FilterCandidate {

	private final int rowId;

	private final String name;

	private final Boolean selected;

	public FilterCandidate(int rowId, String name, Boolean selected) {
		this.rowId = rowId;
		this.name = name;
		this.selected = selected;
	}

	public int getRowId() {
		return rowId;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return Boolean.TRUE.equals(selected);
	}
}
