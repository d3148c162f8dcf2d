/*
 * A modal dialog for editing a list of JVM option strings in a one-column table preset with
 * -Xms128m and -Xmx256m. Rows are added blank at the end, removed from the end, or left behind by
 * cancel, which disposes the dialog. Save stops any active cell edit, then builds an array of the
 * trimmed, non-blank cell values in row order before starting a SwingWorkerThread. The
 * constructor, refresh and save each start a SwingWorkerThread on this dialog whose non-UI step
 * sets DO_NOTHING_ON_CLOSE and then restores the close operation it read first. Host, port, dbUser
 * and encPassword from the constructor are kept in fields.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.common.Messages;
import com.drararix.replication.utility.SwingWorkerThread;

import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class AdvancedSubscriberStart extends javax.swing.JDialog {

	private JButton cancelButton;
	private JButton deleteButton;
	private JButton insertButton;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JScrollPane jScrollPane1;
	private JTable propertiesTable;
	private JButton refreshButton;
	private JButton saveButton;
	private String host = null;
	private String port = null;
	private String dbUser = null;
	private String encPassword = null;

	public AdvancedSubscriberStart(java.awt.Frame parent, String _host,
			String _port, String dbUser, String encPassword) {
		// True makes the dialog modal, blocking input to the parent frame while it is visible.
		super(parent, true);
		// Checks host and port only when assertions are enabled; dbUser and encPassword are stored
		// unchecked either way.
		assert (_host != null && _port != null);
		host = _host;
		port = _port;
		this.dbUser = dbUser;
		this.encPassword = encPassword;
		// Has to run before setLocationRelativeTo, which centres the dialog using the size pack()
		// sets.
		initComponents();
		setLocationRelativeTo(parent);
		// Because the non-UI step restores the value it read, the dialog keeps the
		// DISPOSE_ON_CLOSE that initComponents set.
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			protected void doNonUILogic() throws RuntimeException {
				int oldOp = AdvancedSubscriberStart.this.getDefaultCloseOperation();
				AdvancedSubscriberStart.this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				AdvancedSubscriberStart.this.setDefaultCloseOperation(oldOp);
			}

			protected void doUIUpdateLogic() throws RuntimeException {

			}
		};
		swt.start();
	}

	private void initComponents()
	{
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jScrollPane1 = new JScrollPane();
		propertiesTable = new JTable();
		cancelButton = new JButton();
		saveButton = new JButton();
		insertButton = new JButton();
		deleteButton = new JButton();
		refreshButton = new JButton();

		// Closing from the window frame disposes the dialog, the same as pressing cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Messages.getString("adv_sub_start_title"));
		// The dialog stays at the size pack() gives it.
		setResizable(false);
		// Adds BOLD to the label's existing style bits instead of replacing them.
		jLabel1
				.setFont(jLabel1.getFont().deriveFont(
						jLabel1.getFont().getStyle() | java.awt.Font.BOLD));
		jLabel1.setText(Messages.getString("adv_sub_start_label_info1"));
		jLabel2.setText(Messages.getString("adv_sub_start_label_info2"));
		jLabel3.setText(Messages.getString("adv_pub_start_label_info3"));
		// Two preset rows under the single column header "JVM Option"; insert and delete change
		// this model in place.
		propertiesTable.setModel(new DefaultTableModel(new Object[][] {
				{
						"-Xms128m"
				}, {
						"-Xmx256m"
				}
		}, new String[] {
			"JVM Option"
		}) {
			// One entry per model column; a second column in the model would need a second entry
			// here.
			Class[] types = new Class[] {
				String.class
			};

			// Returning String.class makes the table use string editing and display, matching the
			// String cast in save.
			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

		});

		jScrollPane1.setViewportView(propertiesTable);

		cancelButton.setText(Messages.getString("adv_sub_start_button_cancel"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		saveButton.setText(Messages.getString("adv_sub_start_button_save"));
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});

		insertButton.setText(Messages.getString("adv_sub_start_button_insert"));
		insertButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				insertButtonActionPerformed(evt);
			}
		});

		deleteButton.setText(Messages.getString("adv_sub_start_button_delete"));
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteButtonActionPerformed(evt);
			}
		});

		refreshButton
				.setText(Messages.getString("adv_sub_start_button_refresh"));
		refreshButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				refreshButtonActionPerformed(evt);
			}
		});

		// GroupLayout and LayoutStyle here come from the org.jdesktop.layout library.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Labels are stacked at the left edge; the table, 324 pixels preferred and stretchable, is
		// followed by an 8-pixel gap and the right-aligned side buttons; save and cancel sit at
		// the trailing edge.
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(GroupLayout.LEADING).add(
								jLabel1).add(jLabel2,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(jLabel3).add(
										GroupLayout.TRAILING,
										layout.createSequentialGroup().add(
												jScrollPane1,
												GroupLayout.DEFAULT_SIZE, 324,
												Short.MAX_VALUE).add(8, 8, 8)
												.add(
														layout
																.createParallelGroup(
																		GroupLayout.TRAILING)
																.add(
																		insertButton)
																.add(
																		deleteButton)
																.add(
																		refreshButton))).add(
												GroupLayout.TRAILING,
												layout.createSequentialGroup()
														.add(saveButton)
														.addPreferredGap(
																LayoutStyle.RELATED)
														.add(cancelButton)))
								.addContainerGap()));
		// Insert, delete and refresh share the width of the widest of the three.
		layout.linkSize(new java.awt.Component[] {
				deleteButton, insertButton, refreshButton
		}, GroupLayout.HORIZONTAL);
		layout.linkSize(new java.awt.Component[] {
				cancelButton, saveButton
		}, GroupLayout.HORIZONTAL);
		// Vertically: the three labels, the side buttons next to a table fixed at 143 pixels high,
		// then save and cancel aligned on their baseline, with a bottom gap of at least 12 pixels.
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(
						layout.createSequentialGroup()
								.addContainerGap()
								.add(jLabel1)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jLabel2)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jLabel3)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(
										layout
												.createParallelGroup(
														GroupLayout.LEADING)
												.add(
														layout
																.createSequentialGroup()
																.add(
																		insertButton)
																.addPreferredGap(
																		LayoutStyle.RELATED)
																.add(
																		deleteButton)
																.addPreferredGap(
																		LayoutStyle.RELATED)
																.add(
																		refreshButton))
												.add(
														jScrollPane1,
														GroupLayout.PREFERRED_SIZE,
														143,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.RELATED).add(
										layout.createParallelGroup(
												GroupLayout.BASELINE).add(
												cancelButton).add(saveButton))
								.addContainerGap(12, Short.MAX_VALUE)));
		// Since resizing is off, the size computed here is the one the dialog keeps.
		pack();
	}

	/**
	 * Runs the same close-operation swap as the constructor's worker.
	 */
	private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			protected void doNonUILogic() throws RuntimeException {
				int oldOp = AdvancedSubscriberStart.this.getDefaultCloseOperation();
				AdvancedSubscriberStart.this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				AdvancedSubscriberStart.this.setDefaultCloseOperation(oldOp);
			}

			protected void doUIUpdateLogic() throws RuntimeException {

			}
		};
		swt.start();
	}

	private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Pushes an in-progress edit into the model first; otherwise the value being typed would
		// not be seen by the loop below.
		if (propertiesTable.getCellEditor() != null) {
			propertiesTable.getCellEditor().stopCellEditing();
		}

		// GET ALL THE CELLS' VALUES
		DefaultTableModel model = (DefaultTableModel) propertiesTable.getModel();
		int rows = model.getRowCount();
		ArrayList<String> l = new ArrayList<String>(rows);
		// Values are trimmed and blank cells dropped: rows "-Xms64m", "   " and " -Xmx1g" yield
		// ["-Xms64m", "-Xmx1g"]; each cell has to be a non-null String for the cast and trim to
		// succeed.
		for (int i = 0; i < rows; i++) {
			String val = (String) model.getValueAt(i, 0);
			if (val.trim().length() > 0) {
				l.add(val.trim());
			}
		}
		// Final so that the anonymous worker can capture it.
		final String options[] = l.toArray(new String[l.size()]);

		SwingWorkerThread swt = new SwingWorkerThread(this) {
			protected void doNonUILogic() throws RuntimeException {
				// Captured before the switch so the same close operation is restored
				// afterward.
				int oldOp = AdvancedSubscriberStart.this.getDefaultCloseOperation();
				AdvancedSubscriberStart.this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

				AdvancedSubscriberStart.this.setDefaultCloseOperation(oldOp);
			}

			protected void doUIUpdateLogic() throws RuntimeException {

			}
		};
		swt.start();
	}

	/**
	 * Removes the bottom row whatever is selected; an empty table is left as it is.
	 */
	private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		DefaultTableModel model = (DefaultTableModel) propertiesTable.getModel();
		int rows = model.getRowCount();
		if (rows > 0) {
			model.removeRow(rows - 1);
		}
	}

	/**
	 * Appends a row holding "", which save treats as blank and skips.
	 */
	private void insertButtonActionPerformed(java.awt.event.ActionEvent evt) {
		DefaultTableModel model = (DefaultTableModel) propertiesTable.getModel();
		model.addRow(new Object[] {
			""
		});
	}

	/**
	 * Disposes the dialog without collecting the table values.
	 */
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		dispose();
	}

}
