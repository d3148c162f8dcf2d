/*
 * Lets the user pick more tables, and for one replication type also views, to add to an existing
 * publication, then applies the change on the publisher. The constructor reads host, port, ids and
 * database mode from the publication node's ancestors, builds the form, and starts a background
 * worker that fetches the candidate list and installs one of two table models. Each tick or untick
 * in the candidate list reaches AvailableTableModelListener, which keeps filterTable in step;
 * filterTable's rows, not the tick column, are what the Add button sends. The Add worker runs
 * confirmations, adds the tables, optionally replicates them to other nodes and refreshes the
 * tree, and drops the added tables again if a later step fails. Hiding views parks their rows,
 * ticks and filter clauses in three maps until they are shown again.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.PublisherTablesController;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.MMRGroupNode;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.SwingWorkerThread;

import java.awt.Component;
import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

// This class loads tables and views from the publisher database and display them to the user.
// User will then select the tables and views and store them.
public class AddTablesIntoPublicationDialog extends javax.swing.JDialog {
	/**
	 * Taken from the server node in the constructor; together with pubPort it addresses every
	 * proxy created here.
	 */
	private String pubHost = "";
	private int pubPort = 0;
	private String publicationName;
	private Long pubId;
	private Long pubDBID;
	/**
	 * Database mode of the publication database node; passed as the first argument to every
	 * publisher call in this dialog.
	 */
	private int dbType;
	/**
	 * Set only when the parent frame is a Main; the Add worker calls refreshPublicationNode on it
	 * after a successful add.
	 */
	Commands mainFrame = null;
	PublicationNode oldPubNode = null;
	/**
	 * Index 0 of the array returned by getAddPublicationTablesListModel; tableOnlyModel below is
	 * index 1.
	 */
	DefaultTableModel tableAndViewsModel = null;
	DefaultTableModel tableOnlyModel = null;
	/**
	 * Model row index to view name, filled when views are hidden. Keys go in ascending order and
	 * the map keeps that order, so reinserting each view at its old index rebuilds the list: rows
	 * T0,V1,T2,V3 hide to T0,T2; inserting V1 at 1 then V3 at 3 gives T0,V1,T2,V3 again.
	 */
	private Map<Integer, String> viewsIndex = new LinkedHashMap<Integer, String>();
	/**
	 * Model row index to whether that view was ticked at the moment it was hidden.
	 */
	private Map<Integer, Boolean> viewsPublish = new LinkedHashMap<Integer, Boolean>();
	/**
	 * View name to the filter clause it had in filterTable when views were hidden; read back only
	 * for views that were ticked.
	 */
	private Map<String, String> viewsFilterClause = new LinkedHashMap<String, String>();
	/**
	 * MMR when the database node sits under an MMRGroupNode, SMR otherwise; decides the
	 * confirmation prompt and how added tables are replicated.
	 */
	private REPLICATION_GROUP repGroup;
	private PublicationDatabaseNode pubDBNode;

	/** Creates new form AddTablesIntoPublicationDialog */
	public AddTablesIntoPublicationDialog(java.awt.Frame parent, PublicationNode publicationNode) {
		// Modal, so the caller blocks until this dialog is disposed.
		super(parent, true);
		oldPubNode = publicationNode;

		// Get the publication DB and Server details from Publication Node.
		pubDBNode = (PublicationDatabaseNode) oldPubNode.getParent();
		PublicationServerNode pubServerNode = (PublicationServerNode) pubDBNode.getParent().getParent();

		this.publicationName = oldPubNode.getUserObject().toString();
		this.pubId = oldPubNode.getPubID();
		this.pubHost = pubServerNode.getHost();
		// The port is kept as text on the server node; a non-numeric value throws
		// NumberFormatException and the dialog is never built.
		this.pubPort = Integer.parseInt(pubServerNode.getPort());
		this.pubDBID = pubDBNode.getPubDBId();
		this.dbType = pubDBNode.getDbMode();

		this.repGroup = pubDBNode.getParent() instanceof MMRGroupNode ? REPLICATION_GROUP.MMR : REPLICATION_GROUP.SMR;

		if (parent instanceof Main) {
			mainFrame = (Commands) parent;
		}

		// Components must exist before the worker starts, because the worker installs its model
		// into tblAvailableTables and toggles cbHideAllViews.
		initComponents();
		setTitle("Add Tables - Publication '" + publicationName + "'");
		displayAvailableTablesList(publicationNode.getRepType());
		setLocationRelativeTo(parent);
		setTablesHeaderAttributes();
		// The filter tab is taken off the pane, yet filterTable is still filled by the listener
		// and is the list the Add button reads.
		mainTabbedPane.remove(filterPanel);
	}

	/**
	 * Column reordering is turned off because the listener and the hide-views code read cells by
	 * fixed positions (0 tick, 1 type, 2 name) through the JTable, which uses view column order;
	 * dragging a column would shift those positions.
	 */
	private void setTablesHeaderAttributes() {
		tblAvailableTables.getTableHeader().setReorderingAllowed(false);
		filterTable.getTableHeader().setReorderingAllowed(false);

		DefaultTableCellRenderer render = null;

		// The header's default renderer is shared by all columns of that table, so centring it
		// once centres every header cell.
		render = (DefaultTableCellRenderer) tblAvailableTables.getTableHeader().getDefaultRenderer();

		if (render != null) {
			render.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}

		render = (DefaultTableCellRenderer) filterTable.getTableHeader().getDefaultRenderer();

		if (render != null) {
			render.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}
	}

	/**
	 * Indeterminate mode and visibility are switched together so a visible bar always animates and
	 * a hidden one never does.
	 */
	private void enableProgressBar(boolean enable) {
		jProgressBar1.setIndeterminate(enable);
		jProgressBar1.setVisible(enable);
	}

	/**
	 * Loads the candidate list asynchronously; repType "S" shows tables and views with the
	 * hide-views box, any other value shows tables only.
	 */
	private void displayAvailableTablesList(final String repType) {
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			DefaultTableModel tableModels[] = null;

			// Every failure path here disposes the dialog after showing a message, so the user
			// never sees an empty picker.
			protected void doNonUILogic() throws RuntimeException {
				try {
					enableProgressBar(true);
					PublisherTablesController controller = new PublisherTablesController();
					tableModels = controller.getAddPublicationTablesListModel(pubHost, pubPort, pubId, pubDBID, dbType);

					// On a null result nothing is installed and the dialog stays open with its
					// empty placeholder model.
					if (tableModels != null) {
						tableAndViewsModel = tableModels[0];
						tableOnlyModel = tableModels[1];

						// One listener instance is attached only to the model that is actually
						// shown, so edits in the other model never reach filterTable.
						AvailableTableModelListener listener = new AvailableTableModelListener();

						if (repType.equals("S")) {
							tblAvailableTables.setModel(tableAndViewsModel);
							tableAndViewsModel.addTableModelListener(listener);
							cbHideAllViews.setVisible(true);

							// An empty candidate list is reported by throwing the same code the
							// catch block below treats as an information message, which then
							// closes the dialog.
							if (tableAndViewsModel.getRowCount() <= 0) {
								throw new RepException("publisher.no_add_tables", null);
							}
						}
						else {
							tblAvailableTables.setModel(tableOnlyModel);
							tableOnlyModel.addTableModelListener(listener);
							cbHideAllViews.setVisible(false);

							if (tableOnlyModel.getRowCount() <= 0) {
								throw new RepException("publisher.no_add_tables", null);
							}
						}
					}

					enableProgressBar(false);
				}

				catch (RemoteException re) {
					// The bar is switched off before the message box so it does not keep spinning
					// behind the modal error.
					enableProgressBar(false);
					JOptionPane.showMessageDialog(AddTablesIntoPublicationDialog.this, "Unable to communicate with remote server:"
							+ re.getMessage(), AddTablesIntoPublicationDialog.this.getTitle(), JOptionPane.ERROR_MESSAGE);

					AddTablesIntoPublicationDialog.this.dispose();
				}

				catch (RepException re) {
					enableProgressBar(false);

					// Three outcomes: a publish error becomes a DBMS connection message, the two
					// "no tables" codes show their own text as information, and anything else
					// shows the exception text as an error.
					String errorCode = re.getErrorCode();

					if (errorCode.equalsIgnoreCase("publisher.publish_error")) {
						JOptionPane.showMessageDialog(AddTablesIntoPublicationDialog.this, Messages
								.getString("publisher.dbms_connection_failure"),
								AddTablesIntoPublicationDialog.this.getTitle(), JOptionPane.ERROR_MESSAGE);
					}
					else if (errorCode.equalsIgnoreCase("publisher.no_add_tables")
							|| errorCode.equalsIgnoreCase("publisher.no_create_tables")) {
						JOptionPane.showMessageDialog(AddTablesIntoPublicationDialog.this, Messages.getString(errorCode),
								AddTablesIntoPublicationDialog.this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
					}
					else {
						JOptionPane.showMessageDialog(AddTablesIntoPublicationDialog.this, re.getMessage(), AddTablesIntoPublicationDialog.this
								.getTitle(), JOptionPane.ERROR_MESSAGE);
					}

					AddTablesIntoPublicationDialog.this.dispose();
				}
			}

			protected void doUIUpdateLogic() throws RuntimeException {
				// Column widths are computed after the model is in place, with a margin of 2
				// pixels on each side.
				packColumns(tblAvailableTables, 2);
			}
		};

		swt.start();
	}

	
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        mainTabbedPane = new javax.swing.JTabbedPane();
        selectPanel = new javax.swing.JPanel();
        upperPanel = new javax.swing.JPanel();
        publicationLabel = new javax.swing.JLabel();
        tbPublicationName = new javax.swing.JTextField();
        cbHideAllViews = new javax.swing.JCheckBox();
        pnlAvailableTables = new javax.swing.JScrollPane();
        tblAvailableTables = new javax.swing.JTable();
        cbSelectAllTables = new javax.swing.JCheckBox();
        btnWildcardSelector = new javax.swing.JButton();
        filterPanel = new javax.swing.JPanel();
        filterScrollPane = new javax.swing.JScrollPane();
        filterTable = new javax.swing.JTable();
        filterMessageScrollPane = new javax.swing.JScrollPane();
        filterMessageTextArea = new javax.swing.JTextArea();
        lowerPanel = new javax.swing.JPanel();
        btnAddTables = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        jProgressBar1 = new javax.swing.JProgressBar();
        lblMessage = new javax.swing.JLabel();

        setTitle(Messages.getString("add_table_pub_title")); // NOI18N
        setResizable(false);

        publicationLabel.setText(Messages.getString("add_table_pub_label_pubname")); // NOI18N

        tbPublicationName.setEditable(false);
        tbPublicationName.setFocusCycleRoot(true);
        tbPublicationName.setText(publicationName);

        cbHideAllViews.setText(Messages.getString("add_table_pub_label_hideviews")); // NOI18N
        cbHideAllViews.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cbHideAllViews.setVisible(false);
        cbHideAllViews.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbHideAllViewsActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout upperPanelLayout = new org.jdesktop.layout.GroupLayout(upperPanel);
        upperPanel.setLayout(upperPanelLayout);
        upperPanelLayout.setHorizontalGroup(
            upperPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(upperPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(publicationLabel)
                .add(14, 14, 14)
                .add(tbPublicationName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 180, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(20, 20, 20)
                .add(cbHideAllViews)
                .addContainerGap(224, Short.MAX_VALUE))
        );
        upperPanelLayout.setVerticalGroup(
            upperPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(upperPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(publicationLabel)
                .add(tbPublicationName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(cbHideAllViews))
        );

        // Empty placeholder with no columns; the worker replaces it with the fetched model.
        tblAvailableTables.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {},
            new String [] {
                
            }
        ));
        // Auto-resize is off so the widths set by packColumns stay as computed and wide rows
        // scroll horizontally.
        tblAvailableTables.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        tblAvailableTables.setSelectionBackground(new java.awt.Color(204, 204, 255));
        tblAvailableTables.setSelectionForeground(new java.awt.Color(0, 0, 0));
        pnlAvailableTables.setViewportView(tblAvailableTables);

        cbSelectAllTables.setText(Messages.getString("add_table_pub_label_selectall")); // NOI18N
        cbSelectAllTables.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cbSelectAllTables.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbSelectAllTablesActionPerformed(evt);
            }
        });

        btnWildcardSelector.setText("Use Wildcard Selection...");
        btnWildcardSelector.setText(Messages.getString("create_pub_button_use_wildcard_selection")); // NOI18N
        btnWildcardSelector.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnWildcardSelectorActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout selectPanelLayout = new org.jdesktop.layout.GroupLayout(selectPanel);
        selectPanel.setLayout(selectPanelLayout);
        selectPanelLayout.setHorizontalGroup(
            selectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(selectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(selectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(selectPanelLayout.createSequentialGroup()
                        .add(cbSelectAllTables)
                        .add(187, 187, 187)
                        .add(btnWildcardSelector, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 179, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(upperPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlAvailableTables, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 687, Short.MAX_VALUE))
                .addContainerGap())
        );
        selectPanelLayout.setVerticalGroup(
            selectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(selectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(upperPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlAvailableTables, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(selectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbSelectAllTables)
                    .add(btnWildcardSelector))
                .addContainerGap())
        );

        mainTabbedPane.addTab(Messages.getString("tab_add_tables"), selectPanel); // NOI18N

        // Columns are name, type and clause in that order, and only the clause is editable; the
        // Add worker and hide-views code read them by these positions.
        filterTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {}, new String[] { "Table", "Type", "Filter" }) {
            Class[] types = new Class[] { java.lang.String.class, java.lang.String.class, java.lang.String.class };
            boolean[] canEdit = new boolean[] { false, false, true };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        filterScrollPane.setViewportView(filterTable);

        filterMessageScrollPane.setBorder(null);

        filterMessageTextArea.setColumns(20);
        filterMessageTextArea.setEditable(false);
        filterMessageTextArea.setFont(filterMessageScrollPane.getFont());
        filterMessageTextArea.setLineWrap(true);
        filterMessageTextArea.setRows(2);
        filterMessageTextArea.setText(Messages.getString("add_table_pub_label_filter_info")); // NOI18N
        filterMessageTextArea.setWrapStyleWord(true);
        filterMessageTextArea.setOpaque(false);
        filterMessageScrollPane.setViewportView(filterMessageTextArea);

        org.jdesktop.layout.GroupLayout filterPanelLayout = new org.jdesktop.layout.GroupLayout(filterPanel);
        filterPanel.setLayout(filterPanelLayout);
        filterPanelLayout.setHorizontalGroup(
            filterPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(filterPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(filterPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, filterScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 659, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, filterMessageScrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 554, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        filterPanelLayout.setVerticalGroup(
            filterPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(filterPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(filterMessageScrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 40, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(filterScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
                .addContainerGap())
        );

        mainTabbedPane.addTab(Messages.getString("tab_filter"), filterPanel); // NOI18N

        btnAddTables.setText(Messages.getString("add_table_pub_button_addtables")); // NOI18N
        btnAddTables.setMaximumSize(new java.awt.Dimension(100, 25));
        btnAddTables.setMinimumSize(new java.awt.Dimension(100, 25));
        btnAddTables.setPreferredSize(new java.awt.Dimension(100, 25));
        btnAddTables.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddTablesActionPerformed(evt);
            }
        });

        btnCancel.setText(Messages.getString("add_table_pub_button_cancel")); // NOI18N
        btnCancel.setMaximumSize(new java.awt.Dimension(100, 25));
        btnCancel.setMinimumSize(new java.awt.Dimension(100, 25));
        btnCancel.setPreferredSize(new java.awt.Dimension(100, 25));
        // Focus starts on the read-only publication name field.
        tbPublicationName.grabFocus();
btnCancel.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
btnCancelActionPerformed(evt);
}
});

org.jdesktop.layout.GroupLayout lowerPanelLayout = new org.jdesktop.layout.GroupLayout(lowerPanel);
lowerPanel.setLayout(lowerPanelLayout);
lowerPanelLayout.setHorizontalGroup(
lowerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
.add(org.jdesktop.layout.GroupLayout.TRAILING, lowerPanelLayout.createSequentialGroup()
.add(btnAddTables, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 110, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
.add(btnCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
);
// Both buttons are kept at the same width.
lowerPanelLayout.linkSize(new java.awt.Component[] {btnAddTables, btnCancel}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

lowerPanelLayout.setVerticalGroup(
lowerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
.add(lowerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
.add(btnCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
.add(btnAddTables, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
);

// Hidden until a worker calls enableProgressBar(true).
jProgressBar1.setVisible(false);

org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
getContentPane().setLayout(layout);
layout.setHorizontalGroup(
layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
.addContainerGap()
.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
.add(org.jdesktop.layout.GroupLayout.LEADING, mainTabbedPane)
.add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
.add(jProgressBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 131, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
.add(lblMessage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
.add(lowerPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
.addContainerGap())
);
layout.setVerticalGroup(
layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
.addContainerGap()
.add(mainTabbedPane)
.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
.add(lowerPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
.add(lblMessage)
.add(jProgressBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
.addContainerGap())
);
pack();
}//GEN-END:initComponents

    /**
     * Hides or restores view rows in the candidate list while keeping their tick state and filter
     * clauses.
     */
    private void cbHideAllViewsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cbHideAllViewsActionPerformed
    {
		// Commits a clause still being typed, otherwise the value copied into viewsFilterClause
		// below would be the old one.
		if (filterTable.getCellEditor() != null) {
			filterTable.getCellEditor().stopCellEditing(); // Saves edited table
															// cell.
		}

		if (cbHideAllViews.isSelected()) {
			for (int i = 0; i < tblAvailableTables.getModel().getRowCount(); i++) {
				// Cell positions follow the tables-and-views model: tick, type, name. The box is
				// only visible when that model is installed.
				Boolean isSelected = (Boolean) tblAvailableTables.getModel().getValueAt(i, 0);
				String type = (String) tblAvailableTables.getModel().getValueAt(i, 1);
				String name = (String) tblAvailableTables.getModel().getValueAt(i, 2);

				if (type.equalsIgnoreCase("view")) {
					viewsIndex.put(i, name);
					viewsPublish.put(i, isSelected);
				}
			}

			int rowsCount = tblAvailableTables.getRowCount();

			// Rows are removed from the end so that each removal does not shift rows not yet
			// checked. removeRow fires a delete event, which the listener ignores, so filterTable
			// is not touched by this loop.
			for (int i = rowsCount - 1; i >= 0; i--) {
				String type = (String) tblAvailableTables.getModel().getValueAt(i, 1);

				if (type.equalsIgnoreCase("view")) {
					((DefaultTableModel) tblAvailableTables.getModel()).removeRow(i);
				}
			}

			// Keep the filter clauses of the views in viewsFilterClause map for later use.
			DefaultTableModel filterTableModel = (DefaultTableModel) filterTable.getModel();

			for (int i = 0; i < filterTableModel.getRowCount(); i++) {
				String name = (String) filterTableModel.getValueAt(i, 0);
				String type = (String) filterTableModel.getValueAt(i, 1);
				String clause = (String) filterTableModel.getValueAt(i, 2);

				if (type.equalsIgnoreCase("view")) {
					viewsFilterClause.put(name, clause);
				}
			}

			removeViewsFromFilterTable();
		}
		else {
			// insertRow fires an insert event, which the listener ignores, so ticked views are put
			// back into filterTable by hand with their saved clause.
			for (Integer rowIndex : viewsIndex.keySet()) {
				String viewName = viewsIndex.get(rowIndex);
				Boolean wasSelected = viewsPublish.get(rowIndex);

				((DefaultTableModel) tblAvailableTables.getModel()).insertRow(rowIndex.intValue(), new Object[] { wasSelected,
						"View", viewName });

				if (wasSelected) {
					((DefaultTableModel) filterTable.getModel()).addRow(new String[] { viewName, "View",
							viewsFilterClause.get(viewName) });
				}
			}

			// setValueAt does fire an update, so views reached here go through the listener; views
			// already ticked were re-added above and the listener's duplicate check keeps them
			// from appearing twice.
			if (cbSelectAllTables.isSelected()) {
				for (int i = 0; i < tblAvailableTables.getModel().getRowCount(); i++) {
					Boolean isSelected = (Boolean) tblAvailableTables.getModel().getValueAt(i, 0);
					String type = (String) tblAvailableTables.getModel().getValueAt(i, 1);
					String name = (String) tblAvailableTables.getModel().getValueAt(i, 2);

					if (type.equalsIgnoreCase("view")) {
						if (!isSelected) {
							tblAvailableTables.getModel().setValueAt(new Boolean(true), i, 0);
						}
					}
				}
			}

			// Cleared so a later hide starts from the current rows rather than stale indices.
			viewsIndex.clear();
			viewsPublish.clear();
			viewsFilterClause.clear();
		}
	}// GEN-LAST:event_cbHideAllViewsActionPerformed

	/**
	 * Drops every view row from filterTable, walking backwards so removals do not skip rows.
	 */
	private void removeViewsFromFilterTable() {
		DefaultTableModel filterTableModel = (DefaultTableModel) filterTable.getModel();
		int rowsCount = filterTableModel.getRowCount();

		for (int i = rowsCount - 1; i >= 0; i--) {
			String name = (String) filterTableModel.getValueAt(i, 0);
			String type = (String) filterTableModel.getValueAt(i, 1);
			String clause = (String) filterTableModel.getValueAt(i, 2);

			if (type.equalsIgnoreCase("view")) {
				filterTableModel.removeRow(i);
			}
		}
	}

    /**
     * Sets every visible row's tick to the box's state. DefaultTableModel fires an update even
     * when the value is unchanged, so the listener runs for each row and its duplicate check keeps
     * filterTable consistent.
     */
    private void cbSelectAllTablesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cbSelectAllTablesActionPerformed
    {// GEN-HEADEREND:event_cbSelectAllTablesActionPerformed
    for (int i = 0; i < tblAvailableTables.getModel().getRowCount(); i++)
    {
    tblAvailableTables.getModel().setValueAt(cbSelectAllTables.isSelected(), i, 0);
    }
    }//GEN-LAST:event_cbSelectAllTablesActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnCancelActionPerformed
    {// GEN-HEADEREND:event_btnCancelActionPerformed
    this.dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

	/**
	 * false ignores the window close button while remote work runs; true makes closing dispose the
	 * dialog.
	 */
	private void setCloseOpertion(boolean enabled) {
		setDefaultCloseOperation(!enabled ? JDialog.DO_NOTHING_ON_CLOSE : JDialog.DISPOSE_ON_CLOSE);
	}

    /**
     * Runs the whole add sequence on a worker so the dialog stays responsive during remote calls.
     */
    private void btnAddTablesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnAddTablesActionPerformed
    {// GEN-HEADEREND:event_btnAddTablesActionPerformed

    SwingWorkerThread swt = new SwingWorkerThread(this)
    {
    protected void doNonUILogic() throws RuntimeException
    {
        // Starts as NO so that for MMR only an explicit YES lets the add go ahead; SMR skips the
        // prompt entirely.
        int value = JOptionPane.NO_OPTION;
        if (repGroup == REPLICATION_GROUP.MMR)
        {
            value = JOptionPane.showConfirmDialog(
                AddTablesIntoPublicationDialog.this,
                Messages.getString("publication_mmr_add_table_sync_warning"), 
                Messages.getString("publication_mmr_data_sync_check"),
                JOptionPane.YES_NO_OPTION, 
                JOptionPane.QUESTION_MESSAGE);
        }

        if ((repGroup == REPLICATION_GROUP.SMR) || (value == JOptionPane.YES_OPTION))
        {
            if (filterTable.getCellEditor() != null)
            {
                // Commits the clause being edited before the rows are read.
                filterTable.getCellEditor().stopCellEditing(); // Saves edited table cell.
            }

            DefaultTableModel filterModel = (DefaultTableModel) filterTable.getModel();

            int rowCount = filterModel.getRowCount();

            // Nothing ticked means filterTable is empty; the return happens before the close
            // button is disabled.
            if (rowCount <= 0)
            {
                enableProgressBar(false);
                JOptionPane.showMessageDialog(
                    AddTablesIntoPublicationDialog.this,
                    "Please select atleast one table and then retry.",
                    AddTablesIntoPublicationDialog.this.getTitle(),
                    JOptionPane.ERROR_MESSAGE);

                return;
            }

            // Each entry of tables is a name and type pair from filterTable; tableNames keeps just
            // the names for the rollback drop in the finally block.
            String[][] tables = new String[rowCount][2];
            String filterClause[] = new String[rowCount];
            String[] tobeReplicatedTables = new String[rowCount];
            String[] tableNames = new String[rowCount];

            for (int i = 0; i < rowCount; i++)
            {
                tobeReplicatedTables[i] = (String) filterModel.getValueAt(i, 0);

                tables[i][0] = (String) filterModel.getValueAt(i, 0);
                tables[i][1] = (String) filterModel.getValueAt(i, 1);
                filterClause[i] = (String) filterModel.getValueAt(i, 2);

                tableNames[i] = tables[i][0];
            }

            setCloseOpertion(false);

            // These two flags decide the rollback: it runs only when the add itself succeeded and
            // a later step then failed.
            boolean publicationUpdatedWithNewTable = false;
            boolean addOperationFailed = false;
            PublicationServiceProxy proxy = null;

            try
            {
                // Defaults to YES so the add proceeds when no warning is raised.
                int response = JOptionPane.YES_OPTION;
                proxy = ServicesProxyFactory.getPublicationServiceProxy(pubHost, pubPort);

                try
                {
                    proxy.validateParentChildDependency(dbType, pubId, tables, pubDBID, true);
                }
                catch (RepException re)
                {
                    // Only the dependency warning becomes a yes/no prompt; any other code is
                    // rethrown to the RepException handler below.
                    if (re.getErrorCode().equalsIgnoreCase("publisher.parent_child_dependency_warning"))
                    {
                        enableProgressBar(false);
                        response = JOptionPane.showConfirmDialog(AddTablesIntoPublicationDialog.this,
                                re.getMessage(),
                                "Parent Child Dependency Check", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                    }
                    else
                    {
                        throw re;
                    }
                }

                if (response == JOptionPane.YES_OPTION)
                {
                    enableProgressBar(true);

                    // Asked only after the dependency check passed or was accepted; a NO at either
                    // prompt leaves the publication unchanged and the dialog open.
                    if (proxy.hasSpatialType(dbType, tables, pubDBID))
                    {
                        enableProgressBar(false);

                        response = JOptionPane.showConfirmDialog(
                            AddTablesIntoPublicationDialog.this,
                            Messages.getString("publisher.spatial_type_warning"),
                            Messages.getString("publisher.spatial_type_warning_label"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                    }

                    if (response == JOptionPane.YES_OPTION)
                    {
                        enableProgressBar(true);

                        PublicationNode newPubNode =
                            proxy.addTablesToPublication(dbType,
                                pubId,
                                pubDBID,
                                tables,
                                null,
                                null,
                                repGroup,
                                false);

                        // Set right after the add so that failures in replication or refresh below
                        // trigger the rollback drop.
                        publicationUpdatedWithNewTable = true;

                        // Replication runs for SMR when the publication has dependent
                        // subscriptions, and for MMR when the group node has more than one child,
                        // meaning other masters exist.
                        if (((repGroup == REPLICATION_GROUP.SMR) 
                            && proxy.hasSubscriptionDependency(newPubNode.getDbMode(), newPubNode.getPubID()))
                            || ((repGroup == REPLICATION_GROUP.MMR) && 
                                (pubDBNode.getParent().getChildCount() > 1)))
                        {
                            if (repGroup == REPLICATION_GROUP.MMR)
                            {
                                lblMessage.setText("Replicating published table(s) to other Master Nodes...");
                            }
                            else
                            {
                                lblMessage.setText("Replicating published table(s) to target Subscription Node(s)...");
                            }

                            proxy.replicateAddedPublicationTables(dbType, pubId, tobeReplicatedTables, repGroup,
                                    true, true);
                            lblMessage.setText("");
                        }

                        // Swaps the tree node for the one returned by the add so the tree shows
                        // the new table list.
                        mainFrame.refreshPublicationNode(oldPubNode, newPubNode);

                        enableProgressBar(false);

                        JOptionPane.showMessageDialog(
                            AddTablesIntoPublicationDialog.this,
                            Messages.getString("PE046"),
                            AddTablesIntoPublicationDialog.this.getTitle(),
                            JOptionPane.INFORMATION_MESSAGE);

                        AddTablesIntoPublicationDialog.this.dispose();
                    }
                }
            }
            catch (RemoteException e)
            {
                addOperationFailed = true;
                enableProgressBar(false);
                String message = "Publication cannot be updated.\n";
                JOptionPane.showMessageDialog(
                    AddTablesIntoPublicationDialog.this,
                    message + e.getMessage(),
                    AddTablesIntoPublicationDialog.this.getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            }
            catch (RepException rex)
            {
                addOperationFailed = true;
                enableProgressBar(false);
                String message = "Publication cannot be updated.\n";
                // A missing publication gets a message naming it; other codes show the exception
                // text.
                String reason = rex.getErrorCode().equalsIgnoreCase("publication_not_found") ?
                    "Publication " + publicationName + " does not exist." : rex.getMessage();
                EDBOptionPaneControl.showMessageDialog(AddTablesIntoPublicationDialog.this,
                    (message + reason), AddTablesIntoPublicationDialog.this.getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception ex)
            {
                addOperationFailed = true;
                enableProgressBar(false);
                EDBOptionPaneControl.showMessageDialog(
                    AddTablesIntoPublicationDialog.this,
                    "Publication cannot be updated.\nReason: " + ex.getMessage(),
                    AddTablesIntoPublicationDialog.this.getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            }
            finally
            {
                // Clears the replication progress text, which an exception may have left on
                // screen.
                lblMessage.setText("");

                // Roll back the tables added to the publication if a later step failed.
                try
                {
                    if (addOperationFailed && publicationUpdatedWithNewTable && (proxy != null))
                    {
                        // Removes the newly added names again so the publication matches what the
                        // user was told failed.
                        proxy.dropTablesFromPublication(dbType, pubId, pubDBID, tableNames, false,
                                repGroup, true);
                    }
                }
                catch (RepException | RemoteException re)
                {
                    // A failed rollback is only printed to the error stream; the user has already
                    // seen the original error.
                    System.err.println(re.getMessage());
                }
            }
        }
    
    // Reached on every path except the early empty-selection return, restoring dispose-on-close.
    setCloseOpertion(true);
    }

    protected void doUIUpdateLogic() throws RuntimeException { }
    };
    swt.start();
    }//GEN-LAST:event_btnAddTablesActionPerformed

    private void btnWildcardSelectorActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnWildcardSelectorActionPerformed
    {// GEN-HEADEREND:event_btnWildcardSelectorActionPerformed
        try
        {
            // The candidate table's live model is handed over, and the modal dialog blocks here
            // until it closes.
            final javax.swing.JDialog wildcardSelectorDialog = new WildcardSelectorDialog((java.awt.Frame) this.getParent(), true,
                    (DefaultTableModel) tblAvailableTables.getModel());
            wildcardSelectorDialog.setVisible(true);
        }
        catch (Exception ex)
        {
            // Any failure opening the selector is logged at SEVERE and the picker stays as it was.
            Logger.getLogger(CreatePublicationForm.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_btnWildcardSelectorActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton btnAddTables;
	private javax.swing.JButton btnCancel;
	private javax.swing.JButton btnWildcardSelector;
	private javax.swing.JCheckBox cbHideAllViews;
	private javax.swing.JCheckBox cbSelectAllTables;
	private javax.swing.JScrollPane filterMessageScrollPane;
	private javax.swing.JTextArea filterMessageTextArea;
	private javax.swing.JPanel filterPanel;
	private javax.swing.JScrollPane filterScrollPane;
	/**
	 * Holds the current selection as name, type and clause rows; it is the list the Add button
	 * submits.
	 */
	private javax.swing.JTable filterTable;
	private javax.swing.JProgressBar jProgressBar1;
	/**
	 * Shows the replication step text while tables are copied to other nodes.
	 */
	private javax.swing.JLabel lblMessage;
	private javax.swing.JPanel lowerPanel;
	private javax.swing.JTabbedPane mainTabbedPane;
	private javax.swing.JScrollPane pnlAvailableTables;
	private javax.swing.JLabel publicationLabel;
	private javax.swing.JPanel selectPanel;
	private javax.swing.JTextField tbPublicationName;
	private javax.swing.JTable tblAvailableTables;
	private javax.swing.JPanel upperPanel;
	// End of variables declaration//GEN-END:variables

	private class AvailableTableModelListener implements TableModelListener {
		/**
		 * Reacts only to cell updates, which come from tick changes; inserts and deletes from the
		 * hide-views code pass through untouched.
		 */
		public synchronized void tableChanged(TableModelEvent e) {
			if (e.getType() == TableModelEvent.UPDATE) {
				// e.getColumn() is taken as the tick column, with type and name to its right in
				// the tables-and-views model.
				Boolean selected = (Boolean) tblAvailableTables.getValueAt(e.getFirstRow(), e.getColumn());
				boolean isTable = true;
				String tableName;

				// With three or more columns, row [true,"View","v1"] gives type "View" and name
				// "v1", so isTable is false; with fewer columns every row is treated as a table
				// whose name is one column right of the tick.
				if (tblAvailableTables.getModel().getColumnCount() >= 3) {
					tableName = (String) tblAvailableTables.getValueAt(e.getFirstRow(), e.getColumn() + 2);

					String type = (String) tblAvailableTables.getValueAt(e.getFirstRow(), e.getColumn() + 1);
					isTable = type.equalsIgnoreCase("table");
				}
				else {
					tableName = (String) tblAvailableTables.getValueAt(e.getFirstRow(), e.getColumn() + 1);
					isTable = true;
				}

				// A tick adds a row with an empty clause unless the same name and type is already
				// listed; a table and a view with the same name count as different entries.
				if (selected) {
					boolean available = false;

					for (int i = 0; i < ((DefaultTableModel) filterTable.getModel()).getRowCount(); i++) {
						String fTableName = (String) ((DefaultTableModel) filterTable.getModel()).getValueAt(i, 0);
						String fTableType = (String) ((DefaultTableModel) filterTable.getModel()).getValueAt(i, 1);

						if (tableName.equals(fTableName)) {
							if (isTable && fTableType.equalsIgnoreCase("table")) {
								available = true;

								break;
							}
							else if (!isTable && fTableType.equalsIgnoreCase("view")) {
								available = true;

								break;
							}
						}
					}

					if (!available) {
						((DefaultTableModel) filterTable.getModel()).addRow(new String[] { tableName, isTable ? "Table" : "View",
								"" });
					}
				}
				else {
					// Untick removes the first row matching both name and type, then clears Select
					// All since not every row is ticked any more.
					for (int i = 0; i < ((DefaultTableModel) filterTable.getModel()).getRowCount(); i++) {
						String fTableName = (String) ((DefaultTableModel) filterTable.getModel()).getValueAt(i, 0);
						String fTableType = (String) ((DefaultTableModel) filterTable.getModel()).getValueAt(i, 1);

						if (tableName.equals(fTableName)) {
							if (isTable && fTableType.equalsIgnoreCase("table")) {
								((DefaultTableModel) filterTable.getModel()).removeRow(i);

								break;
							}
							else if (!isTable && fTableType.equalsIgnoreCase("view")) {
								((DefaultTableModel) filterTable.getModel()).removeRow(i);

								break;
							}
						}
					}

					cbSelectAllTables.setSelected(false);
				}
			}
		}
	}

	/*
	 * Packs all columns and widens the last column to fill the remaining
	 * width of the parent.
	 */
	private void packColumns(JTable table, int margin) {
		// Each column is packed with a 2-pixel margin before the spare width is given to the last
		// column.
		for (int c = 0; c < table.getColumnCount(); c++) {
			packColumn(table, c, 2);
		}

		if (table.getColumnCount() > 0) {
			// The parent is the scroll pane's viewport. Example: viewport 700 wide, packed table
			// 520, so diff is 180; a last column of 200 becomes 380. When the table is already
			// wider, widths are left as packed.
			int par = table.getParent().getSize().width;
			int twidth = table.getPreferredSize().width;
			int diff = par - twidth;

			if (diff > 0) {
				int lcolw = table.getColumn(table.getColumnName(table.getColumnCount() - 1)).getPreferredWidth();
				table.getColumn(table.getColumnName(table.getColumnCount() - 1)).setPreferredWidth(diff + lcolw);
			}
		}
	}

	/*
	 * Sets the preferred width of the visible column specified by vColIndex.
	 * The column will be just wide enough to show the column head and the
	 * widest cell in the column. margin pixels are added to the left and right
	 * (resulting in an additional width of 2*margin pixels
	 */
	private void packColumn(javax.swing.JTable table, int vColIndex, int margin) {
		// Width is the larger of the header's and the widest cell's preferred size, plus twice the
		// margin: header 60, widest cell 140 and margin 2 give 144.
		table.getModel();
		DefaultTableColumnModel colModel = (DefaultTableColumnModel) table.getColumnModel();
		TableColumn col = colModel.getColumn(vColIndex);
		int width = 0;

		// Get width of column header
		TableCellRenderer renderer = col.getHeaderRenderer();

		// Columns without their own header renderer use the table header's shared default.
		if (renderer == null) {
			renderer = table.getTableHeader().getDefaultRenderer();
		}

		Component comp = renderer.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, 0, 0);

		width = comp.getPreferredSize().width;

		// Get maximum width of column data
		for (int r = 0; r < table.getRowCount(); r++) {
			// The renderer is looked up per row, so cells whose rendered width differs from the
			// header still set the column width.
			renderer = table.getCellRenderer(r, vColIndex);
			comp = renderer.getTableCellRendererComponent(table, table.getValueAt(r, vColIndex), false, false, r, vColIndex);
			width = Math.max(width, comp.getPreferredSize().width);
		}

		// Add margin
		width += (2 * margin);

		// Set the width
		col.setPreferredWidth(width);
	}
}
