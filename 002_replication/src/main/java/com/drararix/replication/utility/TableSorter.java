package com.drararix.replication.utility;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by the column whose header was
 * last clicked; a second click on the same header reverses the order.
 */
public class TableSorter extends AbstractTableModel {

	private TableModel tableModel = new DefaultTableModel();

	private JTableHeader tableHeader;

	// View row -> model row; null while unsorted.
	private Integer[] viewToModel;

	private int sortColumn = -1;

	private boolean ascending = true;

	private final TableModelListener modelListener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			viewToModel = null;
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
				sortColumn = -1;
				fireTableStructureChanged();
			} else {
				sort();
			}
		}
	};

	private final MouseAdapter headerListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			int viewColumn = tableHeader.columnAtPoint(e.getPoint());
			if (viewColumn < 0) {
				return;
			}
			int column = tableHeader.getTable().convertColumnIndexToModel(viewColumn);
			ascending = column == sortColumn ? !ascending : true;
			sortColumn = column;
			sort();
		}
	};

	public void setTableModel(TableModel model) {
		tableModel.removeTableModelListener(modelListener);
		tableModel = model;
		tableModel.addTableModelListener(modelListener);
		sortColumn = -1;
		viewToModel = null;
		fireTableStructureChanged();
	}

	public void setTableHeader(JTableHeader header) {
		if (tableHeader != null) {
			tableHeader.removeMouseListener(headerListener);
		}
		tableHeader = header;
		if (tableHeader != null) {
			tableHeader.addMouseListener(headerListener);
		}
	}

	private void sort() {
		viewToModel = null;
		if (sortColumn >= 0 && sortColumn < tableModel.getColumnCount()) {
			Integer[] rows = new Integer[tableModel.getRowCount()];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = i;
			}
			Arrays.sort(rows, new Comparator<Integer>() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public int compare(Integer r1, Integer r2) {
					Object v1 = tableModel.getValueAt(r1, sortColumn);
					Object v2 = tableModel.getValueAt(r2, sortColumn);
					int result;
					if (v1 == null || v2 == null) {
						result = v1 == null ? (v2 == null ? 0 : -1) : 1;
					} else if (v1 instanceof Comparable && v1.getClass() == v2.getClass()) {
						result = ((Comparable) v1).compareTo(v2);
					} else {
						result = v1.toString().compareTo(v2.toString());
					}
					return ascending ? result : -result;
				}
			});
			viewToModel = rows;
		}
		fireTableDataChanged();
	}

	private int modelRow(int viewRow) {
		return viewToModel == null ? viewRow : viewToModel[viewRow];
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return tableModel.isCellEditable(modelRow(row), column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelRow(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		tableModel.setValueAt(value, modelRow(row), column);
	}
}
