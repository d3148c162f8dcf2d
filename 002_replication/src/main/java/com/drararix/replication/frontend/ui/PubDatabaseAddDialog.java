/*
 * Modal dialog that registers a database with a publication server, or, when isEdit is true, only
 * updates the table filter rules of an existing one. The constructor stores its context, builds
 * the widgets, selects the ENTERPRISEDB type, then displayRepGroupUI shapes the form by
 * replication group and MDN flag and loads the filter table from the server for non-MDN MMR nodes.
 * Type-combo events switch between three connection sub-panels, and setDatabaseInformation copies
 * the visible panel into shared fields that validation, the connection test and save read. Save
 * runs in a SwingWorkerThread that calls the publication service proxy, updates the tree through
 * Commands and can roll back the new database on failure.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.CHANGESET_LOG_MODE;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.frontend.proxy.MainFrameTablesController;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.MMRGroupNode;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.ReplicationTreeModel;
import com.drararix.replication.security.DESEncrypter;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.SwingWorkerThread;
import com.drararix.replication.utility.Utility;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * An implementation of JDialog class which provides UI for users to add/edit database
 * node in the publication server tree.
 */
public class PubDatabaseAddDialog extends javax.swing.JDialog {

	/**
	 * Set only when the parent frame implements Commands. Save guards its whole post-add block on
	 * this being non-null, so with a plain parent the tree is not updated and the
	 * management-schema, MMR schema, trigger and snapshot steps are all skipped.
	 */
	Commands command = null;
	
	/**
	 * Host and port of the publication server; every proxy lookup in this dialog passes these two
	 * values to ServicesProxyFactory.
	 */
	private String pubServerHost = null;
	private int pubServerPort = -1;
	/**
	 * Indexed by the combo's selected index in validateJDBCDriver, so entry i is the name shown
	 * for combo entry i and the array needs at least as many entries as the combo has items.
	 */
	private String dbmsJDBCDriverFileName[] = {"edb-jdbc jar", "ojdbc jar", "jtds jar", "postgresql jar"};

	/**
	 * Connection values copied from the visible sub-panel by setDatabaseInformation; host, port,
	 * user and dbName are trimmed, and they are read afterwards by validateInformation, the
	 * connection test and addPubDB.
	 */
	private String host = null;
	private String port = null;
	private String user = null;
	/**
	 * Holds the DESEncrypter output, never the typed text, and that encrypted value is what goes
	 * to the server and into the new tree node.
	 */
	private String passwd = null;
	private String dbName =  null;	
	private RepConstants.REPLICATION_GROUP repGroup;
	private boolean isMDN;
	/**
	 * Number of existing children, used only to pick the default node priority in
	 * displayRepGroupUI.
	 */
	private int childCount;
	/**
	 * Last accepted combo index, used to revert a rejected type choice and to spot a real change;
	 * it starts at 1 to match the setSelectedIndex(1) done in initComponents before any listener
	 * exists.
	 */
	private int oldSelectedIndex=1;
	/**
	 * Raised by the item listener when the type really changes and cleared by the action listener
	 * after it has reset the fields, so fields are cleared once per change and not on a
	 * re-selection of the same type.
	 */
	boolean dbTypeSelectionChanged=false;
	private long pubID;
	/**
	 * Mode of the existing database in edit mode; it is sent to getAllTablesFilterModel and
	 * updateTableFilterRule instead of the combo's type, because the type combo is hidden when
	 * editing.
	 */
	private int databaseMode;
	private boolean isEdit;
	/**
	 * Meaningful only in edit mode; in add mode -1 is passed wherever a publication database id is
	 * expected and the real id comes back from addPubDB.
	 */
	private long pubDBID;
	private String urlOptions;
	/**
	 * Sent as a char to testDBMSConnection and addPubDB. The constructor overwrites this default,
	 * setDatabaseInformation recomputes it from the radio buttons for ENTERPRISEDB and POSTGRESQL,
	 * and resetFieldValues forces TRIGGER for every other type.
	 */
	private CHANGESET_LOG_MODE changesetLogMode = CHANGESET_LOG_MODE.WAL;

	/**
	 * Creates new form PubDatabaseAddDialog
	 */
	public PubDatabaseAddDialog(java.awt.Frame parent, String pubServerHost, String pubServerPort,
			RepConstants.REPLICATION_GROUP repGroup, boolean isMDN, long pubID, int childCount, 
			boolean isEdit, long pubDBID, int dbMode, CHANGESET_LOG_MODE changesetLogMode) {
		// The second argument makes the dialog modal, so showing it blocks the caller's event loop
		// until the dialog is disposed.
		super(parent, true);
		this.pubServerHost = pubServerHost;

		// The port arrives as text; a non-numeric string makes the Integer constructor throw
		// NumberFormatException out of this constructor.
		Integer pubServerPortValue = new Integer(pubServerPort);
		this.pubServerPort = pubServerPortValue.intValue();
		
		// repGroup and isMDN must be assigned before initComponents and the type selection below,
		// because the combo's item listener and displayRepGroupUI read them.
		this.repGroup = repGroup;
		this.isMDN = isMDN;
		this.childCount = childCount;

		this.pubID = pubID;
		this.pubDBID = pubDBID;

		this.isEdit = isEdit;
		
		this.databaseMode = dbMode;
		this.changesetLogMode = changesetLogMode;
		
		if (parent instanceof Commands) {
			this.command = (Commands) parent;
		}
		
		// Creates every widget; all later calls, including the combo selection, need the
		// components to exist.
		initComponents();
		
		this.setLocationRelativeTo(parent);

		// Hidden first so that the combo action listener, which runs on the selection below, is
		// what decides which sub-panel shows.
		edbSubPanel.setVisible(false);
		
		// The combo listeners were added in initComponents, so this selection runs
		// dbmsTypeComboBoxActionPerformed to show the matching sub-panel and, if the index differs
		// from 1, the item listener, which checks the MMR type rule and asks the server for the
		// JDBC driver.
		dbmsTypeComboBox.setSelectedIndex(RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt());
		
		// display priority combo box based on replication group.
		displayRepGroupUI();

		// disables DDL replication checkbox if the snapshot type is offline
		offlineSnapshotCheck();

        // Window icon is loaded from the classpath resource next to the other icons.
        this.setIconImage((new ImageIcon(PubDatabaseAddDialog.class.getResource("/icons/rep.png"))).getImage());
	}
	
	/**
	 * Displays add database dialog based on replication group. In case of SMR or
	 * a master definition node the filter rules tab is removed.
	 */
	private void displayRepGroupUI() {
		
		// MMR branch. An MDN node gets its label and has snapshot and schema replication disabled;
		// any other node has schema replication preselected and the changeset radios set from the
		// constructor's mode and then locked, so setDatabaseInformation later reads back exactly
		// that mode.
		if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
			
			if (isMDN) {
				lblMdn.setVisible(true);
				cbInitailSnapshot.setEnabled(false);
				cbReplicateDDL.setEnabled(false);
				
			} else {
				cbReplicateDDL.setSelected(true);
				lblMdn.setVisible(false);
				if (changesetLogMode == CHANGESET_LOG_MODE.TRIGGER) {
					triggerRB.setSelected(true);
				} else {
					logicalRB.setSelected(true);
				}
				
				// changeset log mode can not be changed here
				triggerRB.setEnabled(false);
				logicalRB.setEnabled(false);
				
			}
			
			// Default priority is the child count clamped to the list: with 10 items, childCount 3
			// selects index 3 (shown as "4"), while childCount 12 selects index 9 (shown as "10").
			int maxNodePriorityLevel = cmbNodePriorityLevel.getItemCount();

			if (childCount < maxNodePriorityLevel) {
				cmbNodePriorityLevel.setSelectedIndex(childCount);	
			}
			else {
				cmbNodePriorityLevel.setSelectedIndex(maxNodePriorityLevel - 1);
			}

		} else {
			// SMR has no priority, snapshot or DDL options, so the whole MMR panel is hidden and
			// the SID radio is chosen as the default for the ORACLE panel.
			lblMdn.setVisible(false);
			mmrOptionsPanel.setVisible(false);
			sidRB.setSelected(true);
		}
		
		// Clears the placeholder text from initComponents; the verbose checkbox and log area stay
		// hidden until the snapshot checkbox is ticked.
		lblMessages.setText("");

		cbVerboseOutput.setVisible(false);

		snapShotLogTextArea.setVisible(false);
		initialSnapShotScrollPane.setVisible(false);
		
		// Filter rules apply only to a non-MDN MMR node, which matches the condition under which
		// save collects them.
		if (isMDN || repGroup == RepConstants.REPLICATION_GROUP.SMR){
			jTabbedPane1.remove(jPanel2);
		}
		// Repacks after the tab removal so the dialog shrinks to the remaining content.
		this.pack();

		// The table list is fetched from the server only in the case where the filter tab was
		// kept; the worker shows the progress bar while the remote call runs.
		if (!isMDN && repGroup == RepConstants.REPLICATION_GROUP.MMR) {
			SwingWorkerThread worker = new SwingWorkerThread(this) {

				@Override
				protected void doNonUILogic() throws RuntimeException {
					try {
						
						// showing progress bar while sync with remote server and 
						// retrieving table information
						enableProgressBar(true);
						// The returned model replaces the placeholder from initComponents; edit
						// mode passes the existing database id and mode, while add mode passes -1
						// and the fixed mode value 3.
						filterTable.setModel(MainFrameTablesController.getAllTablesFilterModel(
								pubServerHost, pubServerPort, pubID, isEdit ? pubDBID : -1, 
								isEdit ? databaseMode : 3, repGroup));
						enableProgressBar(false);
						
					} catch (RepException ex) {
						enableProgressBar(false);
						// On either failure the table keeps its empty placeholder model, so save
						// finds no rows and sends no filter rules.
						JOptionPane.showMessageDialog(PubDatabaseAddDialog.this,
								ex.getMessage(), PubDatabaseAddDialog.this.getTitle(),
								javax.swing.JOptionPane.ERROR_MESSAGE);
					} catch (RemoteException ex) {
						enableProgressBar(false);
						JOptionPane.showMessageDialog(PubDatabaseAddDialog.this,
								Messages.getMessage("general.remote_server_conn_fail_reason",
										new Object[]{ ex.getMessage() }),
								PubDatabaseAddDialog.this.getTitle(),
								javax.swing.JOptionPane.ERROR_MESSAGE);
					}
				}

				@Override
				protected void doUIUpdateLogic() throws RuntimeException {
					// Sizes columns to content, then zeroes the min, max and preferred width of
					// column 4; that hidden column holds the text save parses with Long.parseLong
					// as each rule's id.
					packColumns(filterTable, 2);

					// hiding filter clause column
					filterTable.getColumnModel().getColumn(4).setMaxWidth(0);
					filterTable.getColumnModel().getColumn(4).setMinWidth(0);
					filterTable.getColumnModel().getColumn(4).setPreferredWidth(0);
				}

			};
			worker.start();
		}
		
		// Edit mode removes the Database tab, the MMR options, the type combo and the test button,
		// leaving only the filter rules to change, and retitles the dialog accordingly.
		if (isEdit) {
			jTabbedPane1.remove(mainPanel);
			mmrOptionsPanel.setVisible(false);
			dbmsTypeLabel.setVisible(false);
			dbmsTypeComboBox.setVisible(false);
			buttonTestConn.setVisible(false);
			this.setTitle(Messages.getString("pop_menu_pub_apply_filter"));
			
			this.pack();
		}
	}

	/*
	 * if snapshot type is offline then disable DDL replication checkbox
	 */
	private void offlineSnapshotCheck() {
		try {
			// Runs after displayRepGroupUI, so for a non-MDN node it overrides the preselected
			// schema checkbox: with an offline snapshot the box is cleared and locked. A
			// RemoteException is swallowed, leaving the checkbox as displayRepGroupUI set it.
			if (!isMDN && ServicesProxyFactory.getPublicationServiceProxy(
							pubServerHost, pubServerPort).isOfflineSnapshot()) {
				cbReplicateDDL.setSelected(false);
				cbReplicateDDL.setEnabled(false);
			}
		} catch (RemoteException e) {
			// ignoring remote exception - no client side alert.
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// Builds all widgets, wires each listener to its handler method and lays out three
		// connection sub-panels, the filter table, the MMR options panel and the button row;
		// callers then adjust visibility.
		sidserviceBtnGrp = new javax.swing.ButtonGroup();
		jLabel1 = new javax.swing.JLabel();
		changesetLogModeBtnGrp = new javax.swing.ButtonGroup();
		buttonSave = new javax.swing.JButton();
		buttonCancel = new javax.swing.JButton();
		buttonTestConn = new javax.swing.JButton();
		dbmsTypeComboBox = new javax.swing.JComboBox<String>();
		dbmsTypeLabel = new javax.swing.JLabel();
		progressBar = new javax.swing.JProgressBar();
		lblMdn = new javax.swing.JLabel();
		lblMessages = new javax.swing.JLabel();
		mmrOptionsPanel = new javax.swing.JPanel();
		cbInitailSnapshot = new javax.swing.JCheckBox();
		cmbNodePriorityLevel = new javax.swing.JComboBox<String>();
		lblNodePriorityLevel = new javax.swing.JLabel();
		cbReplicateDDL = new javax.swing.JCheckBox();
		cbVerboseOutput = new javax.swing.JCheckBox();
		initialSnapShotScrollPane = new javax.swing.JScrollPane();
		snapShotLogTextArea = new javax.swing.JTextArea();
		jTabbedPane1 = new javax.swing.JTabbedPane();
		mainPanel = new javax.swing.JPanel();
		orclSubPanel = new javax.swing.JPanel();
		orclHostLabel = new javax.swing.JLabel();
		orclHostTextField = new javax.swing.JTextField();
		orclPortLabel = new javax.swing.JLabel();
		orclPortTextField = new javax.swing.JTextField();
		orclUserLable = new javax.swing.JLabel();
		orclUserTextField = new javax.swing.JTextField();
		orclPasswdLabel = new javax.swing.JLabel();
		orclPasswdTextField = new javax.swing.JPasswordField();
		orclDbLabel = new javax.swing.JLabel();
		orclDbTextField = new javax.swing.JTextField();
		orclMessage = new javax.swing.JLabel();
		sidRB = new javax.swing.JRadioButton();
		serviceRB = new javax.swing.JRadioButton();
		oracleURLOptionLbl = new javax.swing.JLabel();
		oracleURLOptiontxt = new javax.swing.JTextField();
		edbSubPanel = new javax.swing.JPanel();
		edbHostLabel = new javax.swing.JLabel();
		edbHostTextField = new javax.swing.JTextField();
		edbPortLabel = new javax.swing.JLabel();
		edbPortTextField = new javax.swing.JTextField();
		edbUserLable = new javax.swing.JLabel();
		edbUserTextField = new javax.swing.JTextField();
		edbPasswdLabel = new javax.swing.JLabel();
		edbPasswdTextField = new javax.swing.JPasswordField();
		edbDbLabel = new javax.swing.JLabel();
		edbDbTextField = new javax.swing.JTextField();
		edbMessage = new javax.swing.JLabel();
		edbURLOptionLbl = new javax.swing.JLabel();
		edbURLOptionTxt = new javax.swing.JTextField();
		edbReplicationLbl = new javax.swing.JLabel();
		triggerRB = new javax.swing.JRadioButton();
		logicalRB = new javax.swing.JRadioButton();
		sserverSubPanel = new javax.swing.JPanel();
		sserverHostLabel = new javax.swing.JLabel();
		sserverHostTextField = new javax.swing.JTextField();
		sserverPortLabel = new javax.swing.JLabel();
		sserverPortTextField = new javax.swing.JTextField();
		sserverUserLable = new javax.swing.JLabel();
		sserverUserTextField = new javax.swing.JTextField();
		sserverPasswdLabel = new javax.swing.JLabel();
		sserverPasswdTextField = new javax.swing.JPasswordField();
		sserverDbLabel = new javax.swing.JLabel();
		sserverDbTextField = new javax.swing.JTextField();
		sserverMessage = new javax.swing.JLabel();
		sserverURLOptionLabel = new javax.swing.JLabel();
		sserverURLOptionTxt = new javax.swing.JTextField();
		jPanel2 = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		filterTable = new javax.swing.JTable();

		jLabel1.setText("jLabel1");

		// Default close disposes the dialog; setCloseOpertion switches this to do nothing while
		// remote calls run and back afterwards.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Messages.getString("pubDBAdd_title"));
		setModal(true);
		setResizable(false);
		// Each time the dialog is shown, the server is asked whether the JDBC driver for the
		// selected type is loaded.
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentShown(java.awt.event.ComponentEvent evt) {
				formComponentShown(evt);
			}
		});

		buttonSave.setText(Messages.getString("pubDBAdd_button_save"));
		buttonSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonSaveActionPerformed(evt);
			}
		});

		buttonCancel.setText(Messages.getString("pubDBAdd_button_cancel"));
		buttonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonCancelActionPerformed(evt);
			}
		});

		buttonTestConn.setText(Messages.getString("pubDBAdd_button_test"));
		buttonTestConn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonTestConnActionPerformed(evt);
			}
		});

		// Combo index i maps to a DATABASE_TYPE through getDatabaseType, so the order of
		// PUB_DBMS_TITLE decides every type check. Selecting index 1 here happens before the
		// listeners are attached, so it fires no handler.
		dbmsTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(RepConstants.PUB_DBMS_TITLE));
		dbmsTypeComboBox.setSelectedIndex(1);
		dbmsTypeComboBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				dbmsTypeComboBoxItemStateChanged(evt);
			}
		});
		dbmsTypeComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				dbmsTypeComboBoxActionPerformed(evt);
			}
		});

		dbmsTypeLabel.setText(Messages.getString("pubDBAdd_label_dbtype"));

		progressBar.setVisible(false);

		lblMdn.setForeground(new java.awt.Color(51, 153, 0));
		lblMdn.setText(Messages.getString("pubDBAdd_label_mdn"));

		lblMessages.setText("message");

		mmrOptionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

		cbInitailSnapshot.setText("Perform Initial Snapshot");
		cbInitailSnapshot.setPreferredSize(new java.awt.Dimension(190, 23));
		// Two listeners on one checkbox: the change listener updates verbose and log visibility on
		// every model change, while the action listener runs only on a user click and may ask to
		// confirm an offline snapshot.
		cbInitailSnapshot.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				cbInitailSnapshotStateChanged(evt);
			}
		});

		cbInitailSnapshot.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				performInitailSanpshot(evt);
			}
		});

		// Values "1" to "10"; save parses the selected text with Integer.parseInt to get the node
		// priority.
		cmbNodePriorityLevel.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] {
				"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"  }));
		cmbNodePriorityLevel.setToolTipText("<html>The Node Priority Level will determine the sync priority order.<br>Additionally it will be used to resolve data conflicts.</html>");

		lblNodePriorityLevel.setText("Node Priority Level");

		cbReplicateDDL.setText("Replicate Publication Schema");
		cbReplicateDDL.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cbReplicateDDLActionPerformed(evt);
			}
		});

		cbVerboseOutput.setText("Verbose Output  (Warning: Do not select if remotely connected in a NAT environment)");
		// Showing the log area depends on this box being ticked while the snapshot box is also
		// ticked.
		cbVerboseOutput.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				cbVerboseOutputStateChanged(evt);
			}
		});
		// Log area that RemoteSnapshotCallbackImpl fills during a verbose snapshot.
		snapShotLogTextArea.setBackground(new java.awt.Color(0, 0, 0));
		snapShotLogTextArea.setColumns(20);
		snapShotLogTextArea.setForeground(new java.awt.Color(51, 255, 0));
		snapShotLogTextArea.setRows(5);
		initialSnapShotScrollPane.setViewportView(snapShotLogTextArea);

		org.jdesktop.layout.GroupLayout mmrOptionsPanelLayout = new org.jdesktop.layout.GroupLayout(mmrOptionsPanel);
		mmrOptionsPanel.setLayout(mmrOptionsPanelLayout);
		mmrOptionsPanelLayout.setHorizontalGroup(
				mmrOptionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(mmrOptionsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(mmrOptionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(initialSnapShotScrollPane)
								.add(mmrOptionsPanelLayout.createSequentialGroup()
										.add(mmrOptionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
												.add(mmrOptionsPanelLayout.createSequentialGroup()
														.add(lblNodePriorityLevel)
														.add(18, 18, 18)
														.add(cmbNodePriorityLevel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(18, 18, 18)
														.add(mmrOptionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																.add(cbInitailSnapshot, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
																.add(cbReplicateDDL)))
												.add(cbVerboseOutput))
										.add(0, 0, Short.MAX_VALUE)))
						.addContainerGap())
				);
		mmrOptionsPanelLayout.setVerticalGroup(
				mmrOptionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(mmrOptionsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(mmrOptionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(lblNodePriorityLevel)
								.add(cmbNodePriorityLevel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(cbReplicateDDL))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(cbInitailSnapshot, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(7, 7, 7)
						.add(cbVerboseOutput)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(initialSnapShotScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 62, Short.MAX_VALUE)
						.addContainerGap())
				);


		// ================
		// Tab = Database
		// ================
		mainPanel.setLayout(new java.awt.CardLayout());

		orclSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("pubDBAdd_label_oradbinfo1")));

		orclHostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		orclHostLabel.setText(Messages.getString("pubDBAdd_label_host"));
		orclHostLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);

		orclHostTextField.setColumns(12);

		orclPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		orclPortLabel.setText(Messages.getString("pubDBAdd_label_port"));
		orclPortLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

		orclPortTextField.setColumns(10);

		orclUserLable.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		orclUserLable.setText(Messages.getString("pubDBAdd_label_user"));
		orclUserLable.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

		orclUserTextField.setColumns(12);

		orclPasswdLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		orclPasswdLabel.setText(Messages.getString("pubDBAdd_label_password"));

		orclPasswdTextField.setColumns(10);

		orclDbLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		orclDbLabel.setText(Messages.getString("pubDBAdd_label_serviceid"));
		orclDbLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

		orclDbTextField.setColumns(12);

		orclMessage.setIcon(RepConstants.DB_ICON[1]);
		orclMessage.setText(Messages.getString("pubDBAdd_label_oradbinfo2"));
		// SID and service-name radios are exclusive; isOraServiceNameSelected reads serviceRB only
		// when the type is ORACLE.
		sidserviceBtnGrp.add(sidRB);
		sidRB.setText(Messages.getString("lbl.SID"));
		sidserviceBtnGrp.add(serviceRB);
		serviceRB.setText(Messages.getString("lbl.service.name"));

		oracleURLOptionLbl.setText(Messages.getString("pubdbadd_label_jdbc_options"));

		org.jdesktop.layout.GroupLayout orclSubPanelLayout = new org.jdesktop.layout.GroupLayout(orclSubPanel);
		orclSubPanel.setLayout(orclSubPanelLayout);
		orclSubPanelLayout.setHorizontalGroup(
				orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(orclSubPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(orclMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 515, Short.MAX_VALUE)
								.add(orclSubPanelLayout.createSequentialGroup()
										.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
												.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
														.add(orclDbLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(orclHostLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(orclUserLable, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.add(oracleURLOptionLbl))
												.add(12, 12, 12)
												.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
														.add(orclSubPanelLayout.createSequentialGroup()
																.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
																		.add(orclDbTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 122, javax.swing.GroupLayout.PREFERRED_SIZE)
																		.add(orclUserTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
																		.add(orclHostTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
																		.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																		.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																				.add(orclSubPanelLayout.createSequentialGroup()
																						.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
																								.add(orclPasswdLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																								.add(orclPortLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE))
																								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																								.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																										.add(orclPasswdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
																										.add(orclPortTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)))
																										.add(org.jdesktop.layout.GroupLayout.TRAILING, orclSubPanelLayout.createSequentialGroup()
																												.add(sidRB)
																												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																												.add(serviceRB))))
																												.add(oracleURLOptiontxt))
																												.add(0, 105, Short.MAX_VALUE)))
																												.addContainerGap())
				);

		// Forces the database, host and user fields to the same width so the rows line up.
		orclSubPanelLayout.linkSize(new java.awt.Component[] {orclDbTextField, orclHostTextField, orclUserTextField}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

		orclSubPanelLayout.setVerticalGroup(
				orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(orclSubPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(orclMessage)
						.add(16, 16, 16)
						.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(orclHostLabel)
								.add(orclPortLabel)
								.add(orclHostTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.add(orclPortTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
										.add(orclUserLable)
										.add(orclPasswdLabel)
										.add(orclUserTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.add(orclPasswdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
										.add(7, 7, 7)
										.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
												.add(orclDbLabel)
												.add(orclDbTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
												.add(serviceRB)
												.add(sidRB))
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
														.add(oracleURLOptionLbl)
														.add(oracleURLOptiontxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
														.addContainerGap(43, Short.MAX_VALUE))
		);

		mainPanel.add(orclSubPanel, "card5");

		// ======================
		// Enterprise DB Sub Panel
		// ======================

		edbSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("pubDBAdd_label_edbdbinfo1")));

		edbHostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbHostLabel.setText(Messages.getString("pubDBAdd_label_host"));
		edbHostLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);

		edbHostTextField.setColumns(12);

		edbPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbPortLabel.setText(Messages.getString("pubDBAdd_label_port"));
		edbPortLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

		edbPortTextField.setColumns(10);

		edbUserLable.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbUserLable.setText(Messages.getString("pubDBAdd_label_user"));
		edbUserLable.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

		edbUserTextField.setColumns(12);

		edbPasswdLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbPasswdLabel.setText(Messages.getString("pubDBAdd_label_password"));
		edbPasswdLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

		edbPasswdTextField.setColumns(10);

		edbDbLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbDbLabel.setText(Messages.getString("pubDBAdd_label_database"));
		edbDbLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

		edbDbTextField.setColumns(12);

		edbMessage.setIcon(RepConstants.DB_ICON[0]);
		edbMessage.setText(Messages.getString("pubDBAdd_label_edbdbinfo2"));

		edbURLOptionLbl.setHorizontalAlignment(JLabel.TRAILING);
		edbURLOptionLbl.setText(Messages.getString("pubdbadd_label_jdbc_options"));

		edbReplicationLbl.setHorizontalAlignment(JLabel.TRAILING);
		edbReplicationLbl.setText(Messages.getString("lbl_changeset_mode"));
		edbReplicationLbl.setIconTextGap(6);

		// Trigger and logical radios are exclusive, with logical selected by default, so
		// setDatabaseInformation yields WAL for ENTERPRISEDB or POSTGRESQL unless the user picks
		// trigger.
		changesetLogModeBtnGrp.add(triggerRB);
		triggerRB.setText(Messages.getString("lbl.trigger"));
		
		triggerRB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				triggerRBActionPerformed(evt);
			}
		});

		changesetLogModeBtnGrp.add(logicalRB);
		logicalRB.setSelected(true);
		logicalRB.setText(Messages.getString("lbl.logical"));

		org.jdesktop.layout.GroupLayout edbSubPanelLayout = new org.jdesktop.layout.GroupLayout(edbSubPanel);
		edbSubPanel.setLayout(edbSubPanelLayout);
		edbSubPanelLayout.setHorizontalGroup(
				edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(edbSubPanelLayout.createSequentialGroup()
						.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(edbSubPanelLayout.createSequentialGroup()
										.addContainerGap()
										.add(edbMessage, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.add(edbSubPanelLayout.createSequentialGroup()
												.add(8, 8, 8)
												.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
														.add(edbDbLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 121, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(edbUserLable, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 121, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(edbHostLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 121, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																.add(org.jdesktop.layout.GroupLayout.TRAILING, edbReplicationLbl, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.add(org.jdesktop.layout.GroupLayout.TRAILING, edbURLOptionLbl, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
																				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																				.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																						.add(edbSubPanelLayout.createSequentialGroup()
																								.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
																										.add(edbDbTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
																										.add(edbHostTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
																										.add(edbUserTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 122, javax.swing.GroupLayout.PREFERRED_SIZE))
																										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																										.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
																												.add(edbPortLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																												.add(edbPasswdLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 98, javax.swing.GroupLayout.PREFERRED_SIZE))
																												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																												.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
																														.add(edbPortTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
																														.add(edbPasswdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)))
																														.add(edbURLOptionTxt, javax.swing.GroupLayout.PREFERRED_SIZE, 416, javax.swing.GroupLayout.PREFERRED_SIZE)
																														.add(edbSubPanelLayout.createSequentialGroup()
																																.add(triggerRB)
																																.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																																.add(logicalRB)))
																																.add(25, 25, 25))).addContainerGap())
				);

		edbSubPanelLayout.linkSize(new java.awt.Component[] {edbDbTextField, edbHostTextField, edbUserTextField}, org.jdesktop.layout.GroupLayout.HORIZONTAL);
		edbSubPanelLayout.setVerticalGroup(
				edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(edbSubPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(edbMessage)
						.add(16, 16, 16)
						.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(edbHostLabel)
								.add(edbHostTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.add(edbPortLabel)
								.add(edbPortTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
										.add(edbUserLable)
										.add(edbUserTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.add(edbPasswdLabel)
										.add(edbPasswdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
										.add(7, 7, 7)
										.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
												.add(edbDbLabel)
												.add(edbDbTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
														.add(edbURLOptionTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
														.add(edbURLOptionLbl))
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
														.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
																.add(triggerRB)
																.add(logicalRB)
																.add(edbReplicationLbl))
																.addContainerGap())
		);

		mainPanel.add(edbSubPanel, "card5");

		// ======================
		// Microsoft DB Sub Panel
		// ======================

		sserverSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("pubDBAdd_label_edbdbinfo2")));

		sserverHostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		sserverHostLabel.setText(Messages.getString("pubDBAdd_label_host"));
		sserverHostLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);

		sserverHostTextField.setColumns(12);

		sserverPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		sserverPortLabel.setText(Messages.getString("pubDBAdd_label_port"));
		sserverPortLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

		sserverPortTextField.setColumns(10);

		sserverUserLable.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		sserverUserLable.setText(Messages.getString("pubDBAdd_label_user"));
		sserverUserLable.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

		sserverUserTextField.setColumns(12);

		sserverPasswdLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		sserverPasswdLabel.setText(Messages.getString("pubDBAdd_label_password"));
		sserverPasswdLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

		sserverPasswdTextField.setColumns(10);
		sserverPasswdTextField.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N

		sserverDbLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		sserverDbLabel.setText(Messages.getString("pubDBAdd_label_database"));
		sserverDbLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

		sserverDbTextField.setColumns(12);

		sserverMessage.setIcon(RepConstants.DB_ICON[2]);
		sserverMessage.setText(Messages.getString("pubDBAdd_label_edbdbinfo2"));

		sserverURLOptionLabel.setText(Messages.getString("pubdbadd_label_jdbc_options"));

		org.jdesktop.layout.GroupLayout sserverSubPanelLayout = new org.jdesktop.layout.GroupLayout(sserverSubPanel);
		sserverSubPanel.setLayout(sserverSubPanelLayout);
		sserverSubPanelLayout.setHorizontalGroup(
				sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(sserverSubPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(sserverMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 523, Short.MAX_VALUE)
								.add(sserverSubPanelLayout.createSequentialGroup()
										.add(sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
												.add(sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
														.add(sserverDbLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(sserverHostLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(sserverUserLable, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.add(sserverURLOptionLabel))
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
												.add(sserverSubPanelLayout.createSequentialGroup()
														.add(sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
																.add(sserverDbTextField)
																.add(sserverHostTextField)
																.add(sserverUserTextField))
																.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																.add(sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																		.add(sserverPasswdLabel)
																		.add(sserverPortLabel))
																		.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																		.add(sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
																				.add(sserverPortTextField, 0, 1, Short.MAX_VALUE)
																				.add(sserverPasswdTextField)))
																				.add(sserverURLOptionTxt))
																				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 104, Short.MAX_VALUE)))
																				.addContainerGap())
				);
		sserverSubPanelLayout.setVerticalGroup(
				sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(sserverSubPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(sserverMessage)
						.add(16, 16, 16)
						.add(sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(sserverHostLabel)
								.add(sserverHostTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.add(sserverPortLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE)
								.add(sserverPortTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
										.add(sserverUserLable)
										.add(sserverUserTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.add(sserverPasswdLabel)
										.add(sserverPasswdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
										.add(7, 7, 7)
										.add(sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
												.add(sserverDbLabel)
												.add(sserverDbTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(sserverSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
														.add(sserverURLOptionLabel)
														.add(sserverURLOptionTxt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
														.addContainerGap())
				);

		mainPanel.add(sserverSubPanel, "card5");

		jTabbedPane1.addTab("Database", mainPanel);


		// ======================
		// Filter Panel
		// ======================
		jPanel2.setLayout(new java.awt.BorderLayout());

		// Placeholder five-column model used until the server model arrives; save later casts the
		// model to DefaultTableModel and reads column 0 as Boolean, column 1 as the table name and
		// column 4 as the rule id.
		filterTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object [][] { },
				new String [] { "",
						"Table", "Type", "Filter Name", "Filter Clause" }
				) {

			Class[] types = new Class [] {
					java.lang.Object.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, 
					java.lang.String.class
			};

			public Class getColumnClass(int columnIndex) {
				return types [columnIndex];
			}
		});
		
		jScrollPane1.setViewportView(filterTable);

		jPanel2.add(jScrollPane1, java.awt.BorderLayout.CENTER);

		jTabbedPane1.addTab("Filter Rules", jPanel2);

		// Top-level layout stacks the MDN label, type selector, tabs, MMR options, status label
		// and the button row with the progress bar.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(layout.createSequentialGroup()
										.addContainerGap()
										.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
												.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
														.add(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(buttonTestConn, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
														.add(buttonSave)
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
														.add(buttonCancel))
														.add(jTabbedPane1)
														.add(mmrOptionsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
														.add(layout.createSequentialGroup()
																.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																		.add(layout.createSequentialGroup()
																				.addContainerGap()
																				.add(lblMdn))
																				.add(layout.createSequentialGroup()
																						.addContainerGap()
																						.add(lblMessages))
																						.add(layout.createSequentialGroup()
																								.add(19, 19, 19)
																								.add(dbmsTypeLabel)
																								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																								.add(dbmsTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 220, javax.swing.GroupLayout.PREFERRED_SIZE)))
																								.add(0, 0, Short.MAX_VALUE)))
																								.addContainerGap())
				);

		// Gives the three buttons one shared width.
		layout.linkSize(new java.awt.Component[] {buttonCancel, buttonSave, buttonTestConn}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(lblMdn)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(dbmsTypeLabel)
								.add(dbmsTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jTabbedPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 258, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(mmrOptionsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
								.add(lblMessages)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
										.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
												.add(buttonCancel)
												.add(buttonSave)
												.add(buttonTestConn))
												.add(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
												.addContainerGap())
				);

		pack();
	}
	
	/**
	 * Clears the connection fields of the selected database type.
	 */
	private void resetFieldValues() {
		// Runs after the combo has already changed, so it clears the newly selected type's panel,
		// not the old one. For SQLSERVER and every type not matched first, the changeset mode is
		// forced to TRIGGER; ENTERPRISEDB and POSTGRESQL keep theirs because
		// setDatabaseInformation derives it from the radios.
		if ((getDBMode() == RepConstants.DATABASE_TYPE.ENTERPRISEDB)||(getDBMode() == RepConstants.DATABASE_TYPE.POSTGRESQL)){
			edbHostTextField.setText("");
			edbPortTextField.setText("");
			edbUserTextField.setText("");
			edbPasswdTextField.setText("");
			edbDbTextField.setText("");			 
		} else if (getDBMode() == RepConstants.DATABASE_TYPE.SQLSERVER) {
			sserverHostTextField.setText("");
			sserverPortTextField.setText("");
			sserverUserTextField.setText("");
			sserverPasswdTextField.setText("");
			sserverDbTextField.setText("");
			this.changesetLogMode = CHANGESET_LOG_MODE.TRIGGER;
		} else {
			orclHostTextField.setText("");
			orclPortTextField.setText("");
			orclUserTextField.setText("");
			orclPasswdTextField.setText("");
			orclDbTextField.setText("");
			this.changesetLogMode = CHANGESET_LOG_MODE.TRIGGER;
		}

	}

	/**
	 * JComboBox fires item events before the action event, so the flag set by the item listener is
	 * already up when this runs and the reset happens once per real change.
	 */
	private void dbmsTypeComboBoxActionPerformed(ActionEvent evt) {
		if(dbTypeSelectionChanged==true){
			dbTypeSelectionChanged=false;	
			resetFieldValues();
		}
		
		// ENTERPRISEDB and POSTGRESQL share the same panel, retitled with the selected name and
		// given the icon indexed by the type's int; SQLSERVER has its own panel, and every other
		// type falls through to the ORACLE panel.
		if ((getDBMode() == RepConstants.DATABASE_TYPE.ENTERPRISEDB)||(getDBMode() == RepConstants.DATABASE_TYPE.POSTGRESQL)) {
			orclSubPanel.setVisible(false);
			edbSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getMessage("pubDBAdd_label_edbdbinfo1", new Object []{getSelectedItem() })));
			edbMessage.setText(Messages.getMessage("pubDBAdd_label_edbdbinfo2", new Object []{dbmsTypeComboBox.getSelectedItem()}) );
			edbMessage.setIcon(RepConstants.DB_ICON[getDBMode().getInt()]);
			edbSubPanel.setVisible(true);
			sserverSubPanel.setVisible(false);
		} else if (getDBMode() == RepConstants.DATABASE_TYPE.SQLSERVER) {
			edbSubPanel.setVisible(false);
			orclSubPanel.setVisible(false);
			sserverSubPanel.setVisible(true);
			sserverSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getMessage("pubDBAdd_label_edbdbinfo1", new Object []{dbmsTypeComboBox.getSelectedItem()})));
			sserverMessage.setText( Messages.getMessage("pubDBAdd_label_edbdbinfo2", new Object []{dbmsTypeComboBox.getSelectedItem()}) );
		} else {
			edbSubPanel.setVisible(false);
			orclSubPanel.setVisible(true);
			sserverSubPanel.setVisible(false);
		}
	}

	/**
	 * Sets database information
	 */
	private void setDatabaseInformation() {		
		// Reads only the visible type's panel. Text fields are trimmed, the password is encrypted
		// before storing, and URL options are kept untrimmed.
		if ((getDBMode() == RepConstants.DATABASE_TYPE.ENTERPRISEDB)||(getDBMode() == RepConstants.DATABASE_TYPE.POSTGRESQL)) {
			this.host = edbHostTextField.getText().trim();
			this.port = edbPortTextField.getText().trim();
			this.user =  edbUserTextField.getText().trim();
			this.passwd = DESEncrypter.getInstance().encrypt(new String( edbPasswdTextField.getPassword()));
			this.dbName = edbDbTextField.getText().trim();
			this.urlOptions = edbURLOptionTxt.getText();
			// Any URL options containing the substring "ssl=true", such as "ssl=true&x=1", are
			// rewritten by Utility.setPGSSLEnvInSSLConnParameters.
			if (this.urlOptions.contains("ssl=true")) {
				this.urlOptions = Utility.setPGSSLEnvInSSLConnParameters(this.urlOptions);
			}

			// For non-MDN MMR nodes the radios are locked to the constructor's mode, so this reads
			// that mode back unchanged.
			this.changesetLogMode = logicalRB.isSelected() ? CHANGESET_LOG_MODE.WAL : CHANGESET_LOG_MODE.TRIGGER;
		} else if (getDBMode() == RepConstants.DATABASE_TYPE.SQLSERVER) {
			this.host = sserverHostTextField.getText().trim();
			this.port = sserverPortTextField.getText().trim();
			this.user =  sserverUserTextField.getText().trim();
			this.passwd = DESEncrypter.getInstance().encrypt(new String( sserverPasswdTextField.getPassword()));
			this.dbName = sserverDbTextField.getText().trim();
			this.urlOptions = sserverURLOptionTxt.getText();
		} else {
			this.host = orclHostTextField.getText().trim();
			this.port = orclPortTextField.getText().trim();
			this.user =  orclUserTextField.getText().trim();
			this.passwd = DESEncrypter.getInstance().encrypt(new String( orclPasswdTextField.getPassword()));
			this.dbName = orclDbTextField.getText().trim();
			this.urlOptions = oracleURLOptiontxt.getText();
		}
	}
	
	/**
	 * Shows/hides progress bar
	 *
	 * @param enable
	 */
	private void enableProgressBar(boolean enable) {
		// The bar is indeterminate while shown because the remote calls report no progress.
		this.progressBar.setVisible(enable);

		if (enable) {
			progressBar.setIndeterminate(true);
		} else {
			progressBar.setIndeterminate(false);
		}
	}

	/**
	 * Checks valid information about the publication database. Users need to
	 * provide host, port, user and database names.
	 */
	private boolean validateInformation() {
		// host name validation
		if ((host == null) || (host.length() <= 0)) {
			// Checks stop at the first failure, in the order host present, host format, port
			// present, port format, user, database; each failure shows one error and returns
			// false. The password is not checked, and because fields are trimmed a host of only
			// spaces counts as empty.
			JOptionPane.showMessageDialog(this, 
					Messages.getMessage("pubDBAdd_msg_dbhost", new Object[]{getSelectedItem()}),
					this.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// host name validation
		if (!Utility.isValidNetworkAddress(host)) {
			JOptionPane.showMessageDialog(this, 
					Messages.getString("pubDBAdd_msg_invalid_dbhost"),
					this.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// port validation
		if ((port == null) || (port.length() <= 0)) {
			JOptionPane.showMessageDialog(this, 
					Messages.getMessage("pubDBAdd_msg_dbport", new Object[]{getSelectedItem()}),
					this.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (!Utility.isValidPort(port)) {
			JOptionPane.showMessageDialog(this, 
					Messages.getString("pubDBAdd_msg_invalid_port"),
					this.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if((user == null) ||(user.length() <= 0)) {
			JOptionPane.showMessageDialog(this, 
					Messages.getMessage("pubDBAdd_msg_user", new Object[]{getSelectedItem()}),
					this.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if((dbName == null) ||(dbName.length() <= 0)) {
			
			// database or service name
			JOptionPane.showMessageDialog(this, 
					Messages.getMessage("pubDBAdd_msg_db", new String[]{getSelectedItem (), getDBMode() == RepConstants.DATABASE_TYPE.ORACLE ? "service id" : "database"}),
					this.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;		
	}

	/**
	 * Runs the connection test in a worker with the success dialog enabled; the worker has no
	 * UI-update step.
	 */
	private void buttonTestConnActionPerformed(ActionEvent evt) {
		SwingWorkerThread worker = new SwingWorkerThread(this) {

			@Override
			protected void doNonUILogic() throws RuntimeException {
				buttonTestNonUILogic(true);
			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
			}
			
		};
		
		worker.start();
	}
	
	private boolean buttonTestNonUILogic(boolean showSuccess) {
		// Returns true when the server accepts the connection. Validation failure returns before
		// the progress bar or close operation change, so there is nothing to restore on that path.
		boolean result = true;
		setDatabaseInformation();			
		if(!validateInformation()){
			return false;
		}

		// input validation success, tried to connect to publication server
		enableProgressBar(true);
		setCloseOpertion(false);
		try {
			
			// The server, not this client, opens the connection, passing the encrypted password,
			// the SID or service choice and the changeset mode char.
			ServicesProxyFactory.getPublicationServiceProxy(pubServerHost, pubServerPort).
			testDBMSConnection(getDBMode().getInt(), host, port, dbName, user, passwd,
					isOraServiceNameSelected(), urlOptions, changesetLogMode.getChar());

			// Called from save with showSuccess false, success leaves the progress bar on and
			// closing blocked, because save continues and restores both itself.
			if (showSuccess) {
				enableProgressBar(false);
				JOptionPane.showMessageDialog(this, Messages.getString("db_conn_test_pass"),
						Messages.getString("testResult_title"), javax.swing.JOptionPane.INFORMATION_MESSAGE);
			}

		} catch(RemoteException re) {
			// A remote failure is reported as a parameter failure, since the server could not be
			// reached to test anything.
			re.printStackTrace();
			result = false;
			enableProgressBar(false);
			JOptionPane.showMessageDialog(this, Messages.getString("db_conn_test_param_fail"),
					Messages.getString("testResult_title"), javax.swing.JOptionPane.ERROR_MESSAGE);
		} catch (RepException ex) {
			result = false;
			enableProgressBar(false);
			String message = Messages.getString("db_conn_test_fail") + "\n\n";
			String messageTitle = Messages.getString("testResult_title");
			
			// The error code picks the text: a license error shows the raw message under a
			// "License Exception" title, a WAL registration error shows the raw message, and
			// anything else adds a general failure line before the message.
			if (ex.getErrorCode().equals("general.invalid_edb_license_error")) {
				message += ex.getMessage();
				
				messageTitle = "License Exception";
			} else if (ex.getErrorCode().equals("db_server_wal_mode_registration_error")) {
				message += ex.getMessage();
			} else {
				message += Messages.getString("general.db_conn_test_failure") + "\n" + ex.getMessage();
			}
			EDBOptionPaneControl.showMessageDialog(this, message, messageTitle,
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}
		
		// Closing is re-enabled after any failure and after a test run from the button; a silent
		// success from save leaves it blocked.
		if (showSuccess || !result) {
			setCloseOpertion(true);
		}
		
		return result;
	}
	
	private void buttonCancelActionPerformed(ActionEvent evt) {
		this.dispose();
	}	
	
	/**
	 * Sets close cancel/close operation of the dialog.
	 * 
	 * @param enabled True closes window, otherwise false.
	 */	
	private void setCloseOpertion(boolean enabled){
		// DO_NOTHING_ON_CLOSE ignores the window's close control while remote work runs, so a
		// half-finished add cannot be abandoned that way.
		this.setDefaultCloseOperation(enabled ? javax.swing.WindowConstants.DISPOSE_ON_CLOSE :
			javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
	}		

	/**
	 * Runs the whole save in a worker. In add mode it validates, may test the connection,
	 * registers the database, builds the tree node and, for non-MDN MMR nodes, prepares schema or
	 * triggers and can snapshot; in edit mode it only sends the filter rules.
	 */
	private void buttonSaveActionPerformed(ActionEvent evt){

		SwingWorkerThread worker = new SwingWorkerThread(this) {

			@Override
			protected void doNonUILogic() throws RuntimeException {
				// Edit mode skips reading and validating the connection fields because the
				// Database tab was removed and only filter rules are sent.
				if(!isEdit){

					setDatabaseInformation();	

					if(! validateInformation()){
						return;
					}

					// Save is abandoned without any message here when Utility.useLocalHost returns
					// false for the entered host.
					if (!Utility.useLocalHost(PubDatabaseAddDialog.this, host)) {
						return;
					}
				} 

				// Each return below re-enables closing itself, and the caught exceptions fall
				// through to the common tail that does it.
				enableProgressBar(true);
				setCloseOpertion(false);
				try{

					DATABASE_TYPE dbMode = getDBMode();
					if(!isEdit) {						
						 // With logical mode for these types the connection is tested first
						 // without the success dialog; on failure the test has already shown the
						 // error and restored closing, so save just returns.
						 if ((dbMode == RepConstants.DATABASE_TYPE.ENTERPRISEDB||
								 dbMode == RepConstants.DATABASE_TYPE.POSTGRESQL||
								 dbMode == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE)
								 && logicalRB.isSelected()) {
							if (!buttonTestNonUILogic(false)) {
								return;
							}
						}
						// an EDB server that is not in Oracle mode is registered in PG mode
						if ((dbMode == RepConstants.DATABASE_TYPE.ENTERPRISEDB) && 
								!(ServicesProxyFactory.getPublicationServiceProxy(pubServerHost, 
										pubServerPort).
										isEDBInOralceMode(
												host, port, dbName, user, passwd, urlOptions))) {
							dbMode = RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE;
						}
						lblMessages.setText("Adding publication database...");

						PubDatabaseAddDialog.this.pack();
					}
					
					// Priority stays 0 for SMR; for MMR it is the parsed combo text, for example
					// "4" gives 4.
					int nodePriority = 0;

					ArrayList<TableFilterRule> filterRuleList = new ArrayList<TableFilterRule>();

					if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
						nodePriority = Integer.parseInt(cmbNodePriorityLevel.getSelectedItem().toString());

						if (!isMDN) {
							// Only ticked rows become rules. The map tracks table names so that a
							// second ticked row for the same table, for example two filters on one
							// table, aborts the save with a warning before anything is sent.
							Hashtable<String, Long> tableFilterMap = new Hashtable<String, Long>();
							DefaultTableModel filterTableModel = (DefaultTableModel)filterTable.getModel(); 
							for (int i = 0; i < filterTableModel.getRowCount(); i++) {
								if ((Boolean)filterTableModel.getValueAt(i, 0)) {
									if (tableFilterMap.containsKey((String)filterTableModel.getValueAt(i, 1))) {
										JOptionPane.showMessageDialog(PubDatabaseAddDialog.this,
												"Multiple filters of same table are not allowed",
												PubDatabaseAddDialog.this.getTitle(), javax.swing.JOptionPane.WARNING_MESSAGE);
										lblMessages.setText("");

										enableProgressBar(false);
										setCloseOpertion(true);
										return;
									}

									// The rule id comes from hidden column 4; edit mode tags each
									// rule with the existing pubDBID, add mode with -1.
									filterRuleList.add(new TableFilterRule(Long.parseLong((String)filterTableModel.getValueAt(i, 4)),
											isEdit ? pubDBID : -1));
									tableFilterMap.put((String)filterTableModel.getValueAt(i, 1), Long.parseLong((String)filterTableModel.getValueAt(i, 4)));
								}
							}
						}
					}

					if (isEdit) {

						// Editing asks for confirmation first; anything but OK restores the bar
						// and closing and sends nothing.
						int option = JOptionPane.showConfirmDialog(PubDatabaseAddDialog.this, 
								Messages.getString("update_filter_rule_warning"),
								PubDatabaseAddDialog.this.getTitle(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

						if (option != JOptionPane.OK_OPTION) {
							enableProgressBar(false);
							setCloseOpertion(true);
							return;
						}

						PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(pubServerHost,
								pubServerPort);

						// An empty list is sent when no row is ticked, so the call then carries
						// zero rules.
						proxy.updateTableFilterRule(databaseMode, pubID, pubDBID, filterRuleList.toArray(new TableFilterRule[0]));

						JOptionPane.showMessageDialog(PubDatabaseAddDialog.this, Messages.getString("publication_update_table_filter_rules_success"),
								PubDatabaseAddDialog.this.getTitle(), javax.swing.JOptionPane.INFORMATION_MESSAGE);

						PubDatabaseAddDialog.this.dispose();						
						
					} else {
						// Local id shadowing the field; it receives the id the server assigns to
						// the new database.
						long pubDBID = -1;
						PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(pubServerHost,
								pubServerPort);

						// Queried before addPubDB so it reflects the state prior to this add; the
						// new node is flagged as the control database when none was configured
						// yet.
						boolean isControlDBAlreadyConfigured = proxy.isControlDBConfigured();
						
						// Integer.parseInt(port) runs on the text that validateInformation
						// accepted through Utility.isValidPort.
						pubDBID = proxy.addPubDB(dbMode.getInt(), host, Integer.parseInt(port), dbName,
								user, passwd, isOraServiceNameSelected(), repGroup.getChar(), isMDN, 
								nodePriority, filterRuleList.toArray(new TableFilterRule[0]), urlOptions, changesetLogMode.getChar());
						

						// send server info to command in order to refresh publication tree node
						if (command != null) {
							// The node mirrors exactly what was sent to the server, including the
							// encrypted password and the possibly adjusted dbMode.
							PublicationDatabaseNode pdNode = new PublicationDatabaseNode(
								dbMode.getInt(), pubDBID, host, port, dbName, user, passwd, 
								isOraServiceNameSelected(), nodePriority);

							pdNode.setRepGroup(repGroup);
							pdNode.setMDN(isMDN);
							pdNode.setControlDB(!isControlDBAlreadyConfigured);
							pdNode.setUrlOptions(urlOptions);
							pdNode.setChangesetLogMode(changesetLogMode);
							
							// Inserts the node into the tree; the MMR branch below depends on
							// this, because it casts the node's parent to MMRGroupNode.
							command.addPubDatabaseNode(pdNode);

							// reload tabs of the publication service node
							command.loadTabsForPublicationServiceNode();								

							// The management tables are replicated to the new database with
							// publication id -1 and the two listed control tables.
							proxy.replicateMgmtTablesSchema(dbMode.getInt(), -1L, repGroup, dbMode, pubDBID, true,
									new String[]{"_edb_replicator_pub.rrep_publication_tables", 
											"_edb_replicator_pub.rrep_tables"}, null);

							// A non-MDN MMR node is prepared against the group's MDN: its first
							// child is the publication whose id drives trigger creation,
							// control-schema replication and the snapshot.
							if(repGroup == RepConstants.REPLICATION_GROUP.MMR && !isMDN) {
								MMRGroupNode groupNode = (MMRGroupNode)pdNode.getParent();
								PublicationDatabaseNode mdnNode = groupNode.getMDNNode();
								PublicationNode mdnPubNode = (PublicationNode)mdnNode.getChildAt(0);
								
								try {
									// With schema replication the tables are copied from the MDN;
									// otherwise the new database gets WAL event triggers for
									// logical mode or shadow tables and triggers for trigger mode,
									// and then the control tables are replicated using the MDN's
									// database type. The status label is set before each step.
									if (cbReplicateDDL.isSelected()) {
										lblMessages.setText("Replicating publication schema...");
										proxy.replicateMMRTableSchema(dbMode.getInt(), dbMode, pubDBID, false);
									} else {
										if (logicalRB.isSelected()) {
											lblMessages.setText("Creating TRUNCATE event trigger(s)...");
											proxy.createWALEventTriggers(dbMode.getInt(), mdnPubNode.getPubID(), pubDBID);
										} else {
											lblMessages.setText("Creating shadow tables and triggers...");
											proxy.createShadowTableTriggers(dbMode.getInt(), mdnPubNode.getPubID(), pubDBID);
										}
										lblMessages.setText("Replicating control schema...");
										proxy.replicatePubTablesSchema(dbMode.getInt(), mdnPubNode.getPubID(), repGroup,
												RepConstants.DATABASE_TYPE.getDatabaseType(mdnPubNode.getDbMode()), 
												dbMode, pubDBID, true,
												new String[]{"_edb_replicator_pub.rrep_publication_tables", 
												"_edb_replicator_pub.rrep_tables"}, null, null);

									}
								} catch (RepException re) {
									//removing/rollback the database from the publication
									enableProgressBar(false);
									lblMessages.setText("");
									
									EDBOptionPaneControl.showMessageDialog(PubDatabaseAddDialog.this, re.getMessage(),
											PubDatabaseAddDialog.this.getTitle(), 
											javax.swing.JOptionPane.ERROR_MESSAGE);
									// Rolls back the add on the server; the tree node is removed
									// only when the server reports success, and the dialog stays
									// open with closing re-enabled.
									boolean removed = proxy.removePubDB(pdNode.getDbMode(), pubDBID,
											pdNode.isLicenseValid(), RepConstants.REPLICATION_GROUP.MMR, true);
					
									if (removed) {
										ReplicationTreeModel.getInstance().removeNodeFromParent(pdNode);
									}
									setCloseOpertion(true);
									return;
								} 
								
								if (cbInitailSnapshot.isSelected()) {
									RemoteSnapshotCallbackImpl rs = null;
									if(cbVerboseOutput.isSelected()){
										// Verbose output creates a callback bound to the log area
										// on the port the server names; without verbose, rs stays
										// null and no output is streamed.
										rs = new RemoteSnapshotCallbackImpl(snapShotLogTextArea, 
												proxy.getGUISnapshotCallbackPort());
									}

									lblMessages.setText("Performing Snapshot...");
									try {
										// Snapshot copies from the MDN database into the new node
										// for the MDN's publication.
										proxy.takeMMRSnapShot(mdnNode.getDbMode(), mdnNode.getUserObject().toString(), mdnPubNode.getPubID(),
												pdNode.getPubDBId(), mdnNode.getPubDBId(), rs, null, false, pdNode.getDbMode());
									} catch (RepException re) {
										// Only a message starting with "could not send replication
										// command" triggers the same rollback as above; any other
										// RepException is rethrown to the outer catch, which just
										// reports it.
										if (re.getMessage() != null && re.getMessage().startsWith("could not send replication command")) {
											enableProgressBar(false);
											lblMessages.setText("");
											
											EDBOptionPaneControl.showMessageDialog(PubDatabaseAddDialog.this, re.getMessage(),
													PubDatabaseAddDialog.this.getTitle(), 
													javax.swing.JOptionPane.ERROR_MESSAGE);
											boolean removed = proxy.removePubDB(pdNode.getDbMode(), pubDBID,
													pdNode.isLicenseValid(), RepConstants.REPLICATION_GROUP.MMR, true);
											
											if (removed) {
												ReplicationTreeModel.getInstance().removeNodeFromParent(pdNode);
											}
											setCloseOpertion(true);
											return;
										} else {
											throw re;
										}
									} finally {
										if (rs != null) {
											// Unexports the callback on every exit from the
											// snapshot, forcing it even if a call is still in
											// progress, so it stops receiving remote calls.
											UnicastRemoteObject.unexportObject(rs, true);
										}
									}
								}

								// The refreshed publication is fetched from the server and
								// attached under the new node.
								PublicationNode pubNode = proxy.getPublicationNode(mdnPubNode.getPubID());						
								command.addPublicationNode(pubNode, pdNode);
							}
						}

						enableProgressBar(false);
						lblMessages.setText("");
						
						// Without a snapshot the dialog closes; with one it stays open so the
						// output remains readable, with Cancel relabelled and save and test
						// disabled so the add cannot run twice.
						if (! cbInitailSnapshot.isSelected()) {
							PubDatabaseAddDialog.this.dispose();	
						} else {
							// keep the dialog open so the snapshot output stays visible
							buttonCancel.setText("Close");
							buttonSave.setEnabled(false);
							buttonTestConn.setEnabled(false);
						}
					}
				} catch(RemoteException ex){
					enableProgressBar(false);
					JOptionPane.showMessageDialog(PubDatabaseAddDialog.this, 
							Messages.getMessage("general.remote_server_conn_fail_reason", new Object[]{ex.getMessage()}), 
							PubDatabaseAddDialog.this.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
				} catch (RepException ex) {
					enableProgressBar(false);
					EDBOptionPaneControl.showMessageDialog(PubDatabaseAddDialog.this, ex.getMessage(),
							PubDatabaseAddDialog.this.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
				}
				// Common tail for success and caught errors: hides the bar and status label,
				// re-enables closing and repacks.
				enableProgressBar(false);
				lblMessages.setVisible(false);
				setCloseOpertion(true);
				PubDatabaseAddDialog.this.pack();
			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
			}
			
		};
		
		worker.start();
	}

	
	private void dbmsTypeComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
		// Handles only SELECTED events, so the matching DESELECTED event for the old entry is
		// ignored.
		if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
			DATABASE_TYPE dbMode = getDBMode();
			int selectedIndex =  dbMode.getInt();
			if(selectedIndex != oldSelectedIndex) {
				dbTypeSelectionChanged=true;
			}
			
			// MMR accepts only ENTERPRISEDB, ENTERPRISEDB_PGMODE and POSTGRESQL. Any other choice
			// clears the change flag so the action listener will not wipe fields, shows a notice
			// and re-selects the last accepted index, which fires a nested selection of that older
			// type.
			if (repGroup == RepConstants.REPLICATION_GROUP.MMR && dbMode != DATABASE_TYPE.ENTERPRISEDB &&
					dbMode != DATABASE_TYPE.ENTERPRISEDB_PGMODE && dbMode != DATABASE_TYPE.POSTGRESQL) {
				dbTypeSelectionChanged=false;
				JOptionPane.showMessageDialog(this, 
						Messages.getMessage("general.mmr_unsupported_database", new Object[]{dbMode.getTitle()}),
						this.getTitle(), 
						JOptionPane.INFORMATION_MESSAGE);
				dbmsTypeComboBox.setSelectedIndex(oldSelectedIndex);
			} else {
				// The choice is accepted: it becomes the revert target, and the server is asked
				// whether its JDBC driver is loaded.
				oldSelectedIndex = getSelectedIndex();
				validateJDBCDriver();
			}
		}
	}

	/**
	 * The driver check runs on each show, covering the initial type even when no selection event
	 * changed it.
	 */
	private void formComponentShown(java.awt.event.ComponentEvent evt) {
		// check publication server for jdbc driver loading
		this.validateJDBCDriver();
	}

	/*
	 * Asks the user to confirm the initial snapshot if the snapshot type is offline.
	 */
	private void performInitailSanpshot(ActionEvent evt) {
		// Action listener, so this runs only on a user click. If the box is now ticked and the
		// server uses offline snapshots, a Yes keeps it and shows the verbose option, a No unticks
		// it, and closing the question changes nothing; a RemoteException skips the check
		// silently.
		try {
			int response = JOptionPane.YES_OPTION;
			if (cbInitailSnapshot.isSelected()
					&& ServicesProxyFactory.getPublicationServiceProxy(
							pubServerHost, pubServerPort).isOfflineSnapshot()) {
				response = JOptionPane.showConfirmDialog(this, Messages
						.getString("offline_snapshot_warning"),
						"Add Database", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
			}
			if (response == JOptionPane.YES_OPTION) {
				cbVerboseOutput.setVisible(cbInitailSnapshot.isSelected());				
			} else if (response == JOptionPane.NO_OPTION) {
				cbInitailSnapshot.setSelected(false);
			}
		} catch (RemoteException e) {
			// ignoring remote exception - no client side alert.
		}
		this.pack();
	}

	/**
	 * Unticking schema replication shows an informational warning whose text depends on the
	 * current changeset mode; ticking it shows nothing.
	 */
	private void cbReplicateDDLActionPerformed(ActionEvent evt) {
		if (!cbReplicateDDL.isSelected()) {
			String message = null;
			
			if (changesetLogMode == CHANGESET_LOG_MODE.WAL) {
				message = Messages.getString("ui.skip_replicate_tables_warning_wal_mode");
			}
			else {
				message = Messages.getString("ui.skip_replicate_tables_warning");
			}
			
			JOptionPane.showMessageDialog(this, message, "Add Database", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * The change listener fires for every model change, including rollover, and recomputes:
	 * verbose is shown whenever the snapshot box is ticked, and the log area only when both boxes
	 * are ticked.
	 */
	private void cbInitailSnapshotStateChanged(ChangeEvent evt) {
		cbVerboseOutput.setVisible(cbInitailSnapshot.isSelected());
		initialSnapShotScrollPane.setVisible(cbInitailSnapshot.isSelected() && cbVerboseOutput.isSelected());
		snapShotLogTextArea.setVisible(cbInitailSnapshot.isSelected() && cbVerboseOutput.isSelected());	
		this.pack();
	}

	
	private void triggerRBActionPerformed(ActionEvent evt) {
	}	
	
	/**
	 * The log area follows the verbose box alone; it can only be toggled while the snapshot box
	 * shows the verbose option.
	 */
	private void cbVerboseOutputStateChanged(ChangeEvent evt) {
		initialSnapShotScrollPane.setVisible(cbVerboseOutput.isSelected());
		snapShotLogTextArea.setVisible(cbVerboseOutput.isSelected());
		this.pack();
	}

	/**
	 * Validates whether jdbc driver is loaded in publication server.
	 */
	private void validateJDBCDriver() {
		// Called on each show and on every accepted type change; a missing driver produces an
		// error naming the type's title and its entry in dbmsJDBCDriverFileName.
		try {
			boolean hasJDBCDriverLoaded = ServicesProxyFactory.getPublicationServiceProxy(
					pubServerHost, pubServerPort).hasJDBCDriverLoaded(getSelectedIndex(), getSelectedIndex());
			
			if (!hasJDBCDriverLoaded) {
				JOptionPane.showMessageDialog(this, 
						Messages.getMessage("db_jdbc_driver_not_found", 
								new Object[] { getSelectedItem(), 
								dbmsJDBCDriverFileName[getSelectedIndex()]}),
								Messages.getString("db_conn_error"), 
								javax.swing.JOptionPane.ERROR_MESSAGE);
			}
		} catch(RemoteException re) {
			JOptionPane.showMessageDialog(this, 
					Messages.getMessage("general.remote_server_conn_fail_reason", 
							new Object[]{re.getMessage() }), 
					this.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}

	// =================================================================
	// private methods
	// =================================================================

	/**
	 * Returns selected database combo box index
	 * @return index value.
	 */
	private int getSelectedIndex() {
		return dbmsTypeComboBox.getSelectedIndex();
	}

	/**
	 * Returns the database type of the selected combo box entry.
	 * @return database type.
	 */
	private RepConstants.DATABASE_TYPE getDBMode() {
		// Every type decision in the dialog goes through this index-to-type mapping, so combo
		// order and getDatabaseType numbering must agree.
		return RepConstants.DATABASE_TYPE.getDatabaseType(getSelectedIndex());
	}

	/**
	 * Returns selected database combobox string value.
	 * @return combobox string value.
	 */
	private String getSelectedItem() {
		return dbmsTypeComboBox.getSelectedItem().toString();
	}
	
	/**
	 * Checks whether is selected is a SID or service name.
	 * It returns true is service name is selected.
	 * @return sid/servicename
	 */
	private boolean isOraServiceNameSelected() {
		// Returns false for every non-ORACLE type whatever the radios show; for ORACLE it follows
		// serviceRB, and under SMR sidRB is preselected so the default is false.
		if (getDBMode() == RepConstants.DATABASE_TYPE.ORACLE) {
			return serviceRB.isSelected();
		}

		return false;
	}

	/**
	 * Sizes the columns to their content and widens the column before the last
	 * one to fill the remaining width.
	 */
	private void packColumns(JTable table, int margin) {
		// Each column gets a fixed margin of 2 per side regardless of the margin argument. If the
		// table is then narrower than its parent viewport, the gap goes to the second-to-last
		// column: parent 600 and table 450 give a diff of 150, so a 120-wide "Filter Name" column
		// becomes 270.
		for (int c=0; c < table.getColumnCount(); c++) {
			packColumn(table, c, 2);
		}

		if (table.getColumnCount() > 0) {
			int par = table.getParent().getSize().width;
			int twidth = table.getPreferredSize().width;
			int diff = par - twidth;

			if (diff > 0) {
				int lcolw = table.getColumn(table.getColumnName(table.getColumnCount()-2)).getPreferredWidth();
				table.getColumn(table.getColumnName(table.getColumnCount()-2)).setPreferredWidth(diff + lcolw);
			}
		}
	}

	private void packColumn(JTable table, int vColIndex, int margin) {
		table.getModel();
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.
		getColumnModel();
		// Width is the larger of the header and every cell's rendered preferred width; with a
		// header of 40, a widest cell of 90 and margin 2, the result is 90 + 4 = 94.
		TableColumn col = colModel.getColumn(vColIndex);
		int width = 0;

		// Get width of column header
		TableCellRenderer renderer = col.getHeaderRenderer();

		// Columns without their own header renderer use the table header's default renderer for
		// measuring.
		if (renderer == null) {
			renderer = table.getTableHeader().getDefaultRenderer();
		}

		Component comp = renderer.getTableCellRendererComponent(
				table, col.getHeaderValue(), false, false, 0, 0);

		width = comp.getPreferredSize().width;

		// Get maximum width of column data
		for (int r=0; r<table.getRowCount(); r++) {
			renderer = table.getCellRenderer(r, vColIndex);
			comp = renderer.getTableCellRendererComponent(
					table,
					table.getValueAt(r, vColIndex),
					false, false,
					r, vColIndex);

			width = Math.max(width, comp.getPreferredSize().width);
		}

		// Add margin
		width += 2*margin;

		// Column 4 always gets a preferred width of 0 so it stays hidden after packing, matching
		// the min and max widths set in displayRepGroupUI.
		if (vColIndex == 4) {
			col.setPreferredWidth(0);
		} else {
			col.setPreferredWidth(width);
		}
	}
	
	// =================================================================
	// Variables declaration 
	// =================================================================
	private javax.swing.JButton buttonCancel;
	private javax.swing.JButton buttonSave;
	private javax.swing.JButton buttonTestConn;
	private javax.swing.JCheckBox cbInitailSnapshot;
	private javax.swing.JCheckBox cbReplicateDDL;
	private javax.swing.JCheckBox cbVerboseOutput;
	private javax.swing.ButtonGroup changesetLogModeBtnGrp;
	private javax.swing.JComboBox<String> cmbNodePriorityLevel;
	private javax.swing.JComboBox<String> dbmsTypeComboBox;
	private javax.swing.JLabel dbmsTypeLabel;
	private javax.swing.JLabel edbDbLabel;
	private javax.swing.JTextField edbDbTextField;
	private javax.swing.JLabel edbHostLabel;
	private javax.swing.JTextField edbHostTextField;
	private javax.swing.JLabel edbMessage;
	private javax.swing.JLabel edbPasswdLabel;
	private javax.swing.JPasswordField edbPasswdTextField;
	private javax.swing.JLabel edbPortLabel;
	private javax.swing.JTextField edbPortTextField;
	private javax.swing.JLabel edbReplicationLbl;
	private javax.swing.JPanel edbSubPanel;
	private javax.swing.JLabel edbURLOptionLbl;
	private javax.swing.JTextField edbURLOptionTxt;
	private javax.swing.JLabel edbUserLable;
	private javax.swing.JTextField edbUserTextField;
	/**
	 * Model is replaced from the server for non-MDN MMR nodes; save reads columns 0, 1 and 4 of
	 * the ticked rows.
	 */
	private javax.swing.JTable filterTable;
	private javax.swing.JScrollPane initialSnapShotScrollPane;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTabbedPane jTabbedPane1;
	private javax.swing.JLabel lblMdn;
	private javax.swing.JLabel lblMessages;
	private javax.swing.JLabel lblNodePriorityLevel;
	/**
	 * Its state becomes the changeset mode for ENTERPRISEDB and POSTGRESQL and selects whether
	 * save creates WAL event triggers or shadow-table triggers.
	 */
	private javax.swing.JRadioButton logicalRB;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel mmrOptionsPanel;
	private javax.swing.JLabel oracleURLOptionLbl;
	private javax.swing.JTextField oracleURLOptiontxt;
	private javax.swing.JLabel orclDbLabel;
	private javax.swing.JTextField orclDbTextField;
	private javax.swing.JLabel orclHostLabel;
	private javax.swing.JTextField orclHostTextField;
	private javax.swing.JLabel orclMessage;
	private javax.swing.JLabel orclPasswdLabel;
	private javax.swing.JPasswordField orclPasswdTextField;
	private javax.swing.JLabel orclPortLabel;
	private javax.swing.JTextField orclPortTextField;
	private javax.swing.JPanel orclSubPanel;
	private javax.swing.JLabel orclUserLable;
	private javax.swing.JTextField orclUserTextField;
	/**
	 * Shown during remote calls; shared by the filter load, the connection test and save.
	 */
	private javax.swing.JProgressBar progressBar;
	private javax.swing.JRadioButton serviceRB;
	private javax.swing.JRadioButton sidRB;
	private javax.swing.ButtonGroup sidserviceBtnGrp;
	/**
	 * Filled by the remote snapshot callback only when verbose output is ticked.
	 */
	private javax.swing.JTextArea snapShotLogTextArea;
	private javax.swing.JLabel sserverDbLabel;
	private javax.swing.JTextField sserverDbTextField;
	private javax.swing.JLabel sserverHostLabel;
	private javax.swing.JTextField sserverHostTextField;
	private javax.swing.JLabel sserverMessage;
	private javax.swing.JLabel sserverPasswdLabel;
	private javax.swing.JPasswordField sserverPasswdTextField;
	private javax.swing.JLabel sserverPortLabel;
	private javax.swing.JTextField sserverPortTextField;
	private javax.swing.JPanel sserverSubPanel;
	private javax.swing.JLabel sserverURLOptionLabel;
	private javax.swing.JTextField sserverURLOptionTxt;
	private javax.swing.JLabel sserverUserLable;
	private javax.swing.JTextField sserverUserTextField;
	private javax.swing.JRadioButton triggerRB;
}

// End of PubDatabaseAddDialog.java file
