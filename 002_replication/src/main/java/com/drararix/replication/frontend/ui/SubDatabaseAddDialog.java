/*
 * Modal Swing dialog that collects connection details for a new subscription database, tests them,
 * and registers them through the subscription service proxy of the server at
 * subServerHost:subServerPort. A DBMS-type combo box drives everything. Its action listener copies
 * shared fields between panels and shows one of three input panels: one serves both EnterpriseDB
 * and PostgreSQL, one serves Oracle, and one serves SQL Server. Its item listener, like the
 * dialog's shown event, asks the server whether the matching JDBC driver is loaded. Test and Save
 * each run setDatabaseInformation, which snapshots the visible panel into the host, port, user,
 * passwd, dbName and urlOptions fields, then validateInformation, and only then call the proxy
 * inside a SwingWorkerThread. A successful save adds a SubscriptionDatabaseNode to the owning
 * Commands frame, when there is one, and disposes the dialog.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.security.DESEncrypter;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.SwingWorkerThread;
import com.drararix.replication.utility.Utility;

import java.awt.event.ItemEvent;
import java.rmi.RemoteException;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class SubDatabaseAddDialog extends javax.swing.JDialog {

    /**
     * Owning frame when it is a Commands instance, otherwise null. After a successful save it
     * receives the new SubscriptionDatabaseNode and reloads its tabs. When it is null, that local
     * update is skipped but the database is still registered on the server.
     */
    Commands command = null;

    /**
     * Host of the server whose subscription service proxy handles every remote call in this
     * dialog: the control database type lookup, the driver check, the connection test and the add.
     */
    private String subServerHost = null;

    /**
     * Port for that proxy, parsed once in the constructor from its string argument.
     */
    private int subServerPort = -1;

    /**
     * Driver jar names for the missing-driver message, indexed by the combo box's selected index,
     * so their order must follow the combo titles. For example, index 2 reports "jtds jar". An
     * index of 4 or more would throw ArrayIndexOutOfBoundsException.
     */
    private String[] dbmsJDBCDriverFileName = new String[] { "edb-jdbc jar", "ojdbc jar", "jtds jar", "postgresql jar" };

    /**
     * DATABASE_TYPE integer code for the current request, set from the combo index by
     * setDatabaseInformation. It is -1 until that runs, and -1 for an index outside 0..3.
     * isOraServiceNameSelected reads it, so it reflects the last Test or Save, not the live combo
     * selection.
     */
    private int dbMode = -1;

    /**
     * First of the request snapshot fields filled by setDatabaseInformation. host, port, user and
     * dbName are trimmed. validateInformation, the test call and the save call all read these
     * fields rather than the text fields.
     */
    private String host = null;

    private String port = null;

    private String user = null;

    /**
     * Holds the password already encrypted with DESEncrypter, never the typed text. This encrypted
     * form is what testDBMSConnection, addSubDB and the new SubscriptionDatabaseNode receive.
     */
    private String passwd = null;

    private String dbName = null;

    /**
     * JDBC URL options exactly as typed, without trimming. For the EnterpriseDB/PostgreSQL panel
     * the value may be rewritten by Utility.setPGSSLEnvInSSLConnParameters when it contains
     * ssl=true.
     */
    private String urlOptions = null;

    /** Creates new form SubDatabaseAddDialog */
    public SubDatabaseAddDialog(java.awt.Frame parent,
    					String mgmtServerHost,String mgmtServerPort) {
        // The dialog is modal to the parent, so showing it blocks the caller until it is disposed
        // by Cancel, a successful Save or the window close box.
        super(parent, true);
        subServerHost = mgmtServerHost;
        // The management port arrives as text. A non-numeric or null value throws
        // NumberFormatException here, before any component is built.
        Integer iPort = new Integer(mgmtServerPort);
        subServerPort = iPort.intValue();
        if (parent instanceof Commands)
        {
        	command = (Commands)parent;
        }
        // Components must exist before setInitialDB runs. That method selects a combo index and so
        // fires the combo listeners that switch panels and check the driver.
        initComponents();
        this.setLocationRelativeTo(parent);
        // Selecting an index always fires the combo's action event.
        // dbmsTypeComboBoxActionPerformed therefore runs once before the dialog is shown and hides
        // the panels that do not match the preselected type.
        setInitialDB();
        //setting icon on dialog.
		this.setIconImage(new ImageIcon(
				SubDatabaseAddDialog.class
						.getResource("/icons/rep.png"))
				.getImage());
    }

    // Preselects the database type of the control database, EnterpriseDB if it can't be fetched
    private void setInitialDB() 
    {
    	try
    	{
			SubscriptionServiceProxy proxy = ServicesProxyFactory.getSubscriptionServiceProxy(subServerHost, subServerPort);
			DATABASE_TYPE type = proxy.getCtrlDBType();
			// The enum's integer code is used directly as the combo index. This relies on the
			// combo titles being listed in the same order that setDatabaseInformation maps back: 0
			// EnterpriseDB, 1 Oracle, 2 SQL Server, 3 PostgreSQL.
			dbmsTypeComboBox.setSelectedIndex(type.getInt());
    	}
    	catch(RemoteException ex)
    	{
    		// The fallback selection also fires the action event, so the shared
    		// EnterpriseDB/PostgreSQL panel ends up visible when the server cannot be reached.
    		dbmsTypeComboBox.setSelectedIndex(DATABASE_TYPE.ENTERPRISEDB.getInt());
    	}
       	
    }



	/**
	 * Builds every widget: the three input panels stacked in mainPanel, the DBMS combo and the
	 * three buttons. It wires their listeners to the handler methods below, lays everything out
	 * with the org.jdesktop.layout GroupLayout, and packs the dialog. Which panel is on screen is
	 * settled afterwards by the first combo action event, fired from setInitialDB.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
                SubDatabaseAddDialog.this.sidserviceBtnGrp = new javax.swing.ButtonGroup();
                mainPanel = new javax.swing.JPanel();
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
				edbUrlOptionsLbl =  new javax.swing.JLabel();
				edbUrlOptionsTxt =  new javax.swing.JTextField();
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
				oracleURLOptionsLbl = new javax.swing.JLabel();
				oracleURLOptionsTxt = new javax.swing.JTextField();
				 
				sqlServerSubPanel = new javax.swing.JPanel();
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
				sserverURLOptionsLbl =  new javax.swing.JLabel();
				sserverURLOptionsTxt =  new javax.swing.JTextField();

                buttonSave = new javax.swing.JButton();
                buttonCancel = new javax.swing.JButton();
                buttonTestConn = new javax.swing.JButton();
                dbmsTypeComboBox = new javax.swing.JComboBox();
                dbmsTypeLabel = new javax.swing.JLabel();
                
                // The default close operation disposes the dialog. setCloseOpertion switches it to
                // DO_NOTHING_ON_CLOSE while a remote test or save call runs, then switches it
                // back.
                this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                setTitle(Messages.getString("sub_db_add_title"));
                setModal(true);
                setResizable(false);
                // The JDBC driver check runs each time the dialog becomes visible, through
                // formComponentShown, in addition to each new combo selection.
                addComponentListener(new java.awt.event.ComponentAdapter() {
                    public void componentShown(java.awt.event.ComponentEvent evt) {
                        formComponentShown(evt);
                    }
                        });
                
                // All three panels are added to this CardLayout under the same name, "card5". The
                // panel on screen is decided by the setVisible calls in
                // dbmsTypeComboBoxActionPerformed, not by CardLayout.show.
                mainPanel.setLayout(new java.awt.CardLayout());
                
                // This panel serves both EnterpriseDB and PostgreSQL. Its border title, message
                // text and icon are replaced for each type when the combo changes.
                edbSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("sub_db_add_label_edbdbinfo2")));

                edbHostLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                        edbHostLabel.setText(Messages.getString("sub_db_add_label_host"));
                        edbHostLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

                edbHostTextField.setColumns(12);

                edbPortLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                        edbPortLabel.setText(Messages.getString("sub_db_add_label_port"));
                        edbPortLabel.setHorizontalTextPosition(SwingConstants.LEADING);

                edbPortTextField.setColumns(10);

                edbUserLable.setHorizontalAlignment(SwingConstants.RIGHT);
                        edbUserLable.setText(Messages.getString("sub_db_add_label_user"));
                        edbUserLable.setHorizontalTextPosition(SwingConstants.LEADING);

                edbUserTextField.setColumns(12);

                edbPasswdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                        edbPasswdLabel.setText(Messages.getString("sub_db_add_label_password"));
                        edbPasswdLabel.setHorizontalTextPosition(SwingConstants.LEADING);

                edbPasswdTextField.setColumns(10);

                edbDbLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                        edbDbLabel.setText(Messages.getString("sub_db_add_label_database"));
                        edbDbLabel.setHorizontalTextPosition(SwingConstants.LEADING);

                edbDbTextField.setColumns(12);

                edbMessage.setIcon(RepConstants.DB_ICON[0]);
                // Initial text only. It is replaced by a localized message whenever EnterpriseDB
                // or PostgreSQL becomes the selected type.
                edbMessage.setText("Please specify EnterpriseDB database information.");
				
				edbUrlOptionsLbl.setText(Messages.getString("pubdbadd_label_jdbc_options"));

				edbUrlOptionsTxt.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        edbUrlOptionsTxtActionPerformed(evt);
                    }
                });
				
                // Horizontal layout: a 20-pixel indent, then a right-aligned label column for
                // database, host and user, then those text fields, then the port and password
                // labels and fields. A JDBC options row sits below, its text field fixed at 365
                // pixels.
                org.jdesktop.layout.GroupLayout edbSubPanelLayout = new org.jdesktop.layout.GroupLayout(edbSubPanel);
                edbSubPanel.setLayout(edbSubPanelLayout);
                edbSubPanelLayout.setHorizontalGroup(
                    edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(edbSubPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(edbMessage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(edbSubPanelLayout.createSequentialGroup()
                                .add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(edbSubPanelLayout.createSequentialGroup()
                                        .add(20, 20, 20)
                                        .add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                            .add(edbDbLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .add(edbHostLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .add(edbUserLable, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .add(12, 12, 12)
                                        .add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                            .add(edbDbTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 122, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                            .add(edbUserTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                            .add(edbHostTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                            .add(edbPortLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .add(edbPasswdLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE))
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                            .add(edbPortTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                            .add(edbPasswdTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 98, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
												.add(edbSubPanelLayout.createSequentialGroup()
														.add(edbUrlOptionsLbl)
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
														.add(edbUrlOptionsTxt, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 365, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                                    .add(0, 143, Short.MAX_VALUE)))
                        .addContainerGap())
                );
				
                // linkSize gives the listed fields one common width. Port and password form one
                // aligned column, and database, host and user form the other.
                edbSubPanelLayout.linkSize(new java.awt.Component[] {edbPasswdTextField, edbPortTextField}, org.jdesktop.layout.GroupLayout.HORIZONTAL);
				
                edbSubPanelLayout.linkSize(new java.awt.Component[] {edbDbTextField, edbHostTextField, edbUserTextField}, org.jdesktop.layout.GroupLayout.HORIZONTAL);
                // Vertical order: message, host/port row, user/password row, database row, JDBC
                // options row. Each row is baseline-aligned, with a stretchable gap at the bottom.
                edbSubPanelLayout.setVerticalGroup(
                    edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(edbSubPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(edbMessage)
                        .add(16, 16, 16)
                        .add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(edbHostLabel)
                            .add(edbPortLabel)
                            .add(edbPortTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(edbHostTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(edbUserLable)
                            .add(edbPasswdLabel)
                            .add(edbPasswdTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(edbUserTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .add(7, 7, 7)
                        .add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(edbDbLabel)
                            .add(edbDbTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED) 
					    .add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
							.add(edbUrlOptionsLbl)
							.add(edbUrlOptionsTxt, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					     .addContainerGap(46, Short.MAX_VALUE))
					   );
                mainPanel.add(edbSubPanel, "card5");

                // The Oracle panel labels its database field as a service ID. It adds SID and
                // service-name radio buttons, which set the service-name flag sent with the test
                // and save requests.
                orclSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("sub_db_add_label_oradbinfo1")));
                orclHostLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                        orclHostLabel.setText(Messages.getString("sub_db_add_label_host"));
                        orclHostLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

                orclHostTextField.setColumns(12);

                orclPortLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                        orclPortLabel.setText(Messages.getString("sub_db_add_label_port"));
                        orclPortLabel.setHorizontalTextPosition(SwingConstants.LEADING);

                orclPortTextField.setColumns(10);

                orclUserLable.setHorizontalAlignment(SwingConstants.RIGHT);
                        orclUserLable.setText(Messages.getString("sub_db_add_label_user"));
                        orclUserLable.setHorizontalTextPosition(SwingConstants.LEADING);

                orclUserTextField.setColumns(12);

                orclPasswdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                        orclPasswdLabel.setText(Messages.getString("sub_db_add_label_password"));
                        orclPasswdLabel.setHorizontalTextPosition(SwingConstants.LEADING);

                orclPasswdTextField.setColumns(10);

                orclDbLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                        orclDbLabel.setText(Messages.getString("sub_db_add_label_serviceid"));
                        orclDbLabel.setHorizontalTextPosition(SwingConstants.LEADING);

                orclDbTextField.setColumns(12);

                // Icon index 1 of RepConstants.DB_ICON is used for Oracle. The other panels use 0
                // for EnterpriseDB, 2 for SQL Server and 3 for PostgreSQL.
                orclMessage.setIcon(RepConstants.DB_ICON[1]);
                orclMessage.setText(Messages.getString("sub_db_add_label_oradbinfo2"));
                // SID starts selected. isOraServiceNameSelected reports true only when serviceRB
                // is chosen and the request mode is Oracle.
                sidserviceBtnGrp.add(sidRB);
                sidRB.setSelected(true);
                sidRB.setText(Messages.getString("lbl.SID"));

                sidserviceBtnGrp.add(serviceRB);

                serviceRB.setText(Messages.getString("lbl.service.name"));

				oracleURLOptionsLbl.setText(Messages.getString("pubdbadd_label_jdbc_options"));
				
                org.jdesktop.layout.GroupLayout orclSubPanelLayout = new org.jdesktop.layout.GroupLayout(orclSubPanel);
                orclSubPanel.setLayout(orclSubPanelLayout);
                // Here the label column also holds the JDBC options label. sidRB sits under the
                // port and password labels with serviceRB beside it, so the radio buttons share
                // the database row, and the options field spans the whole field area.
                orclSubPanelLayout.setHorizontalGroup(
                    orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(orclSubPanelLayout.createSequentialGroup()
                        .addContainerGap()
						.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(orclMessage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
                            .add(orclSubPanelLayout.createSequentialGroup()
								.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
									.add(oracleURLOptionsLbl)
									.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
										.add(orclDbLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(orclHostLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(orclUserLable, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .add(12, 12, 12)
                                .add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                    .add(orclSubPanelLayout.createSequentialGroup()
                                        .add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                            .add(orclDbTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                            .add(orclHostTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                            .add(orclUserTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 122, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                            .add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                                .add(orclPortLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(orclPasswdLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE))
                                            .add(sidRB))
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                            .add(serviceRB)
                                            .add(orclPasswdTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 98, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                            .add(orclPortTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
										.add(oracleURLOptionsTxt))))
                        .addContainerGap())
                    );
				
                orclSubPanelLayout.linkSize(new java.awt.Component[] {orclPasswdTextField, orclPortTextField}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

                orclSubPanelLayout.linkSize(new java.awt.Component[] {orclDbTextField, orclHostTextField, orclUserTextField}, org.jdesktop.layout.GroupLayout.HORIZONTAL);
				
                orclSubPanelLayout.setVerticalGroup(
                    orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(orclSubPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(orclMessage)
                        .add(16, 16, 16)
                        .add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(orclHostLabel)
                            .add(orclHostTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(orclPortLabel)
                            .add(orclPortTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(orclUserLable)
                            .add(orclUserTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(orclPasswdLabel)
                            .add(orclPasswdTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .add(7, 7, 7)
                        .add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(orclDbLabel)
                            .add(orclDbTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(sidRB)
                            .add(serviceRB))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(oracleURLOptionsTxt, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(oracleURLOptionsLbl))
                        .add(0, 18, Short.MAX_VALUE)
				));

                mainPanel.add(orclSubPanel, "card5");

                // The SQL Server panel starts with the publication dialog's pubDBAdd message keys.
                // Its border and message are replaced with sub_db_add keys once SQL Server is
                // selected.
                sqlServerSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("pubDBAdd_label_edbdbinfo2")));
			    // This panel has a fixed preferred size of 568 by 215 pixels; the other two panels
			    // take their size from their layouts.
			    sqlServerSubPanel.setPreferredSize(new java.awt.Dimension(568, 215));
                sserverHostLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				sserverHostLabel.setText(Messages.getString("pubDBAdd_label_host"));
				sserverHostLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

                sserverHostTextField.setColumns(12);

                sserverPortLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                        sserverPortLabel.setText(Messages.getString("pubDBAdd_label_port"));
                        sserverPortLabel.setHorizontalTextPosition(SwingConstants.LEADING);

                sserverPortTextField.setColumns(10);

                sserverUserLable.setHorizontalAlignment(SwingConstants.RIGHT);
                        sserverUserLable.setText(Messages.getString("pubDBAdd_label_user"));
                        sserverUserLable.setHorizontalTextPosition(SwingConstants.LEADING);

                sserverUserTextField.setColumns(12);

                sserverPasswdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                        sserverPasswdLabel.setText(Messages.getString("pubDBAdd_label_password"));
                        sserverPasswdLabel.setHorizontalTextPosition(SwingConstants.LEADING);

                sserverPasswdTextField.setColumns(10);
                sserverPasswdTextField.setFont(new java.awt.Font("Tahoma", 0, 11));

                sserverDbLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                        sserverDbLabel.setText(Messages.getString("pubDBAdd_label_database"));
                        sserverDbLabel.setHorizontalTextPosition(SwingConstants.LEADING);

                sserverDbTextField.setColumns(12);

                sserverMessage.setIcon(RepConstants.DB_ICON[2]);
                sserverMessage.setText(Messages.getString("pubDBAdd_label_edbdbinfo2"));
				
				sserverURLOptionsLbl.setText(Messages.getString("pubdbadd_label_jdbc_options"));
				
                // Unlike the other two panels, these text fields are not linked in width. The port
                // field has a minimum of 0 and a preferred width of 1 and can stretch, and a
                // trailing gap with a preferred width of 138 pixels fills the rest of the row.
                org.jdesktop.layout.GroupLayout sqlServerSubPanelLayout = new org.jdesktop.layout.GroupLayout(sqlServerSubPanel);
                sqlServerSubPanel.setLayout(sqlServerSubPanelLayout);
                sqlServerSubPanelLayout.setHorizontalGroup(
                    sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(sqlServerSubPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(sserverMessage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 586, Short.MAX_VALUE)
                            .add(sqlServerSubPanelLayout.createSequentialGroup()
								.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
								.add(sserverURLOptionsLbl)
                                .add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                    .add(sserverDbLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(sserverHostLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(sserverUserLable, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                    .add(sqlServerSubPanelLayout.createSequentialGroup()
                                        .add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                            .add(sserverDbTextField)
                                            .add(sserverHostTextField)
                                            .add(sserverUserTextField))
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                            .add(sserverPasswdLabel)
                                            .add(sserverPortLabel))
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                            .add(sserverPortTextField, 0, 1, Short.MAX_VALUE)
                                            .add(sserverPasswdTextField)))
									.add(sserverURLOptionsTxt))
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 138, Short.MAX_VALUE)))
                        .addContainerGap())
                );
                sqlServerSubPanelLayout.setVerticalGroup(
                    sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(sqlServerSubPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(sserverMessage)
                        .add(16, 16, 16)
                        .add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(sserverHostLabel)
                            .add(sserverHostTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(sserverPortLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(sserverPortTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(sserverUserLable)
                            .add(sserverUserTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(sserverPasswdLabel)
                            .add(sserverPasswdTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .add(7, 7, 7)
                        .add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(sserverDbLabel)
                            .add(sserverDbTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
 						.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(sserverURLOptionsLbl)
                        .add(sserverURLOptionsTxt, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                 		.addContainerGap())
                );

                mainPanel.add(sqlServerSubPanel, "card5");
				
                buttonSave.setText(Messages.getString("sub_db_add_button_save"));
                // Save and Test each start a SwingWorkerThread, and their remote calls are made
                // from its doNonUILogic rather than directly in these listeners.
                buttonSave.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        buttonSaveActionPerformed(evt);
                    }
                });

                buttonCancel.setText(Messages.getString("sub_db_add_button_cancel"));
                buttonCancel.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        buttonCancelActionPerformed(evt);
                    }
                });

                buttonTestConn.setText(Messages.getString("sub_db_add_button_test"));
                buttonTestConn.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        buttonTestConnActionPerformed(evt);
                    }
                });

                // Combo items come from RepConstants.SUB_DBMS_TITLE. Their positions are the
                // indexes used by every type lookup in this dialog: panel choice, dbMode, driver
                // check and driver jar name.
                dbmsTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(RepConstants.SUB_DBMS_TITLE));
                // The combo has two listeners. The item listener checks the JDBC driver; the
                // action listener syncs fields and switches panels. One selection change fires
                // both.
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

                dbmsTypeLabel.setText(Messages.getString("sub_db_add_label_dbtype"));
				
                // Content pane: the type label and a 220-pixel combo on top, mainPanel in the
                // middle, and the Test, Save and Cancel buttons right-aligned at the bottom with
                // linked widths.
                org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
                getContentPane().setLayout(layout);
                layout.setHorizontalGroup(
                    layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(19, 19, 19)
                                .add(dbmsTypeLabel)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(dbmsTypeComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 220, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(0, 0, Short.MAX_VALUE))
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(buttonTestConn, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 73, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(buttonSave)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(buttonCancel))
                            .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(mainPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addContainerGap())
                );

                layout.linkSize(new java.awt.Component[] {buttonCancel, buttonSave, buttonTestConn}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

                layout.setVerticalGroup(
                    layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(20, 20, 20)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(dbmsTypeLabel)
                            .add(dbmsTypeComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .add(18, 18, 18)
                        .add(mainPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(buttonCancel)
                            .add(buttonSave)
                            .add(buttonTestConn))
                        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

                // pack sizes the dialog from the preferred layout before the constructor centers
                // it on the parent.
                pack();
    }//GEN-END:initComponents

    /**
     * Carries host, port, user, password and database text between the EnterpriseDB/PostgreSQL
     * panel and the Oracle panel, so values typed in one survive a type switch. It runs after the
     * combo already holds the new selection, so the direction depends only on the new index. Index
     * 0 pulls from the Oracle panel; any other index pushes the shared panel into the Oracle
     * panel. For example, switching from Oracle (1) to EnterpriseDB (0) copies Oracle's fields
     * across. Switching from EnterpriseDB to PostgreSQL (3) copies the shared panel onto Oracle
     * and leaves the shared panel unchanged.
     */
    private void synchronizeFieldsValue()
    {
        if (dbmsTypeComboBox.getSelectedIndex() == 0)
        {
            edbHostTextField.setText(orclHostTextField.getText());
            edbPortTextField.setText(orclPortTextField.getText());
            edbUserTextField.setText(orclUserTextField.getText());
            // The password is copied as a String built from the other field's char array.
            edbPasswdTextField.setText(new String(orclPasswdTextField.getPassword()));
            edbDbTextField.setText(orclDbTextField.getText());
        }
        else
        {
            orclHostTextField.setText(edbHostTextField.getText());
            orclPortTextField.setText(edbPortTextField.getText());
            orclUserTextField.setText(edbUserTextField.getText());
            orclPasswdTextField.setText(new String(edbPasswdTextField.getPassword()));
            // The SQL Server panel and the three URL option fields are never copied in either
            // direction.
            orclDbTextField.setText(edbDbTextField.getText());
        }
    }

    /**
     * Runs on every combo action event, including the one fired by setInitialDB. It first syncs
     * the shared fields, then shows exactly one panel for the type returned by getDBMode. Every
     * type other than Oracle and SQL Server, PostgreSQL included, falls to the shared panel.
     * Finally it rewrites the border, message and icon of the shared panel for PostgreSQL or
     * EnterpriseDB, or of the SQL Server panel, inserting the selected combo title into the
     * localized text. Oracle keeps the text set in initComponents.
     */
    private void dbmsTypeComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dbmsTypeComboBoxActionPerformed
    	synchronizeFieldsValue();
    	if (getDBMode() == DATABASE_TYPE.ORACLE)
    	{    		
    		orclSubPanel.setVisible(true);
    		edbSubPanel.setVisible(false);
			sqlServerSubPanel.setVisible(false);
    	}
		else if (getDBMode() == DATABASE_TYPE.SQLSERVER)
		{    		
			orclSubPanel.setVisible(false);
			edbSubPanel.setVisible(false);
			sqlServerSubPanel.setVisible(true);
		}
		else
    	{
  			edbSubPanel.setVisible(true);
    		orclSubPanel.setVisible(false);
			sqlServerSubPanel.setVisible(false);
    	}
    	// This second chain only restyles. PostgreSQL and EnterpriseDB share one panel, so only
    	// its border title, message and icon differ between the two types.
    	if (getDBMode() == DATABASE_TYPE.POSTGRESQL)
        {
			edbSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getMessage("sub_db_add_label_pgdbinfo2", new Object[] { getSelectedItem()})));
            edbMessage.setText(Messages.getMessage("sub_db_add_label_pgdbinfo1", new Object[] { getSelectedItem()}));
            edbMessage.setIcon(RepConstants.DB_ICON[3]);
        }
        else if (getDBMode() == DATABASE_TYPE.ENTERPRISEDB)
        {
            edbSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getMessage("sub_db_add_label_edbdbinfo2", new Object[] { getSelectedItem()})));
            edbMessage.setText(Messages.getMessage("sub_db_add_label_edbdbinfo1", new Object[] { getSelectedItem()}));
            edbMessage.setIcon(RepConstants.DB_ICON[0]);
        }
		else if (getDBMode() == DATABASE_TYPE.SQLSERVER)
		{
			// SQL Server reuses the EnterpriseDB message keys, filled with its own combo title.
			sqlServerSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getMessage("sub_db_add_label_edbdbinfo2", new Object[] { getSelectedItem()})));
			sserverMessage.setText(Messages.getMessage("sub_db_add_label_edbdbinfo1", new Object[] { getSelectedItem()}));
			sserverMessage.setIcon(RepConstants.DB_ICON[2]);
		}
        
    }//GEN-LAST:event_dbmsTypeComboBoxActionPerformed

	
    /**
     * Copies the visible panel's input into the request fields that validateInformation and the
     * proxy calls read. dbMode is derived from the raw combo index through the table below, while
     * the panel is chosen through getDBMode, so both must agree on the index order. It must run
     * before isOraServiceNameSelected, which reads dbMode.
     */
    private void setDatabaseInformation() {
        switch (dbmsTypeComboBox.getSelectedIndex()) {
        case 0:
            dbMode = DATABASE_TYPE.ENTERPRISEDB.getInt();
            break;
        case 1:
            dbMode = DATABASE_TYPE.ORACLE.getInt();
            break;
		case 2:
            dbMode = DATABASE_TYPE.SQLSERVER.getInt();
            break;

        case 3:
            dbMode = DATABASE_TYPE.POSTGRESQL.getInt();
            break;
        // -1 marks an index outside the four known types.
        default:
            dbMode = -1;
            break;
        }

        // EnterpriseDB and PostgreSQL both read the shared panel; dbMode still tells the server
        // which of the two is meant.
        if (getDBMode() == DATABASE_TYPE.ENTERPRISEDB
                || getDBMode() == DATABASE_TYPE.POSTGRESQL) 
        {
            host = edbHostTextField.getText().trim();
            port = edbPortTextField.getText().trim();
            user = edbUserTextField.getText().trim();
            // The password is encrypted before it is stored in passwd, so every later call and the
            // tree node get the encrypted value.
            passwd = DESEncrypter.getInstance().encrypt(
                    new String(edbPasswdTextField.getPassword()));
            dbName = edbDbTextField.getText().trim();
            // URL options are taken untrimmed, unlike the other fields of this panel.
            urlOptions = edbUrlOptionsTxt.getText();
			
			// This is a plain substring test, so options such as "loglevel=2&ssl=true" match. Only
			// this panel applies the SSL rewrite; SQL Server and Oracle options pass through
			// unchanged.
			if (urlOptions.contains("ssl=true"))
			{
				urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
			}
        } 
		else if(getDBMode() == DATABASE_TYPE.SQLSERVER)
		{
			host = sserverHostTextField.getText().trim();
            port = sserverPortTextField.getText().trim();
            user = sserverUserTextField.getText().trim();
            passwd = DESEncrypter.getInstance().encrypt(
                    new String(sserverPasswdTextField.getPassword()));
            dbName = sserverDbTextField.getText().trim();
            urlOptions = sserverURLOptionsTxt.getText();
		}
		else
        {
            // Oracle, and any mode not matched above, reads the Oracle panel.
            host = orclHostTextField.getText().trim();
            port = orclPortTextField.getText().trim();
            user = orclUserTextField.getText().trim();
            passwd = DESEncrypter.getInstance().encrypt(
                    new String(orclPasswdTextField.getPassword()));
            dbName = orclDbTextField.getText().trim();
            urlOptions = oracleURLOptionsTxt.getText();
        }
		
    }
    
    /**
     * Checks the snapshot in a fixed order and stops at the first failure, showing an error dialog
     * under this dialog's title. The order is: host present, host a valid network address, port
     * present, port valid, user present, database or service ID present. It returns true only when
     * all six checks pass. The password is not checked, so an empty password is accepted. Because
     * the fields were trimmed, a host of only spaces fails the first check rather than the address
     * check.
     */
    private boolean validateInformation() {
        if (host == null || host.length() <= 0) {
            JOptionPane.showMessageDialog(this, Messages.getMessage(
                    "pubDBAdd_msg_dbhost",
                    new String[] { getSelectedItem() }), getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

		// Check the host
        if (!com.drararix.replication.utility.Utility.isValidNetworkAddress(host))
        {
            JOptionPane.showMessageDialog(this, Messages
                    .getString("pubDBAdd_msg_invalid_dbhost"),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Check the port
        if (port == null || port.length() <= 0) {
            JOptionPane.showMessageDialog(this, Messages.getMessage(
                    "pubDBAdd_msg_dbport",
                    new String[] { getSelectedItem() }), getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Only runs once the port is known to be non-empty, so an empty port shows the "missing
        // port" message rather than the "invalid port" one.
        if (!com.drararix.replication.utility.Utility.isValidPort(port)) {
            JOptionPane.showMessageDialog(this, Messages
                    .getString("pubDBAdd_msg_invalid_port"),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (user == null || user.length() <= 0) {
            JOptionPane.showMessageDialog(this, Messages.getMessage(
                    "pubDBAdd_msg_user",
                    new String[] { getSelectedItem() }), getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The message names the missing field "service id" for Oracle and "database" for every
        // other type, matching the Oracle panel's label.
        if (dbName == null || dbName.length() <= 0) {
            JOptionPane
                    .showMessageDialog(
                            this,
                            Messages
                                    .getMessage(
                                            "pubDBAdd_msg_db",
                                            new String[] {
                                                    getSelectedItem(),
                                                    getDBMode() == DATABASE_TYPE.ORACLE ? "service id"
                                                            : "database" }),
                            getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
    /**
     * Tests the entered connection through the server without saving. The worker snapshots and
     * validates the input, and returns silently after a failed check because validateInformation
     * already showed its message. It then blocks window closing for the remote call. Success, a
     * RemoteException and a RepException each end in their own message dialog.
     */
    private void buttonTestConnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonTestConnActionPerformed
        	SwingWorkerThread worker = new SwingWorkerThread(this) {
				protected void doNonUILogic() throws RuntimeException {
				    setDatabaseInformation();
					if (validateInformation() == false)
					    return;
		        	// Closing is blocked only after validation passes, so rejected input leaves
		        	// the dialog closable.
		        	setCloseOpertion(false);
		        	
		        	try {
		        			// The port is sent as the raw string here, whereas Save parses it to
		        			// an int. The service-name flag is valid because
		        			// setDatabaseInformation has just set dbMode.
		        			ServicesProxyFactory
		    							.getSubscriptionServiceProxy(subServerHost, subServerPort)
		    							.testDBMSConnection(dbMode, host, port, dbName, user, passwd,isOraServiceNameSelected(),urlOptions);
		        			JOptionPane.showMessageDialog(SubDatabaseAddDialog.this, Messages.
		        				getString("db_conn_test_pass"), Messages.getString("testResult_title"),
		        				JOptionPane.INFORMATION_MESSAGE);
		        			
		        	}
		        	catch(RemoteException re)
		        	{
		        		// A RemoteException reports the localized parameter-failure text, not the
		        		// exception's own message.
		        		JOptionPane.showMessageDialog(SubDatabaseAddDialog.this, Messages.
		    					getString("db_conn_test_param_fail"), Messages.getString("testResult_title"),
		    					JOptionPane.INFORMATION_MESSAGE);
		        	}
		        	catch (RepException ex) {
		        		
		        		String message = Messages.getString("db_conn_test_fail") + "\n\n";
						String messageTitle = Messages.getString("testResult_title");
						
						// License errors are recognized by error code and shown with their own
						// message under a "License Exception" title. Every other RepException gets
						// the generic failure text followed by the exception message.
						if (ex.getErrorCode().equals("general.invalid_edb_license_error"))
						{
							message += ex.getMessage();
							messageTitle = "License Exception";
						}
						else
						{
 	        				message += Messages.getString("general.db_conn_test_failure") + "\n" + ex.getMessage();
						}
		        		
    					// EDBOptionPaneControl rather than JOptionPane shows this message, which
    					// can span several lines built from the strings above.
    					EDBOptionPaneControl.showMessageDialog(SubDatabaseAddDialog.this, message, messageTitle, JOptionPane.INFORMATION_MESSAGE);
		        	}
		        	
		        	// Restores DISPOSE_ON_CLOSE after a success, a RemoteException or a
		        	// RepException.
		        	setCloseOpertion(true);
				}

				// Empty; all feedback comes from the dialogs shown in doNonUILogic.
				protected void doUIUpdateLogic() throws RuntimeException {

				}
			};
			worker.start();
    }//GEN-LAST:event_buttonTestConnActionPerformed

    private void buttonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonCancelActionPerformed
        // Disposes the dialog; nothing from the form is sent to the server.
        this.dispose();
    }//GEN-LAST:event_buttonCancelActionPerformed

    /**
     * Switches the close box between disposing the dialog (true) and ignoring it (false). Test and
     * Save turn it off around their remote calls, so the close box cannot dispose the dialog while
     * a call is pending.
     */
    private void setCloseOpertion(boolean enable) {
        this.setDefaultCloseOperation(enable ? JDialog.DISPOSE_ON_CLOSE
                : JDialog.DO_NOTHING_ON_CLOSE);
    }
    
    /**
     * Registers the database with the server and, on success, adds it to the owning frame's tree
     * and closes. The order is fixed: snapshot, validate, then Utility.useLocalHost, which
     * receives this dialog and the host and can stop the save by returning false. Only after that
     * does the remote addSubDB call run.
     */
    private void buttonSaveActionPerformed(java.awt.event.ActionEvent evt) {
    	SwingWorkerThread worker = new SwingWorkerThread(this) {
    		protected void doNonUILogic() throws RuntimeException {
    		    setDatabaseInformation();
                if (validateInformation() == false)
                {
                    return;
                }
    		    
    		    if (!Utility.useLocalHost(SubDatabaseAddDialog.this, host))
    		    {
    		    	return;
    		    }
                
                // From here to the end of doNonUILogic, the window close box is ignored.
                setCloseOpertion(false);
    		    long subDBID;
            
                try {
                    // Integer.parseInt runs only after isValidPort accepted the string. The server
                    // returns the new database's id, which is boxed into the
                    // SubscriptionDatabaseNode below.
                    subDBID = ServicesProxyFactory.getSubscriptionServiceProxy(
                                    subServerHost, subServerPort).addSubDB(dbMode, host,
                                    	Integer.parseInt(port), dbName, user, passwd, 
                                    	isOraServiceNameSelected(),urlOptions);
                    // Without a Commands owner the database is still saved on the server; only the
                    // local node and tabs are skipped.
                    if (command != null)
                    {
                    	// The node keeps the port as text and the encrypted password, the same
                    	// values sent to addSubDB.
                    	SubscriptionDatabaseNode sdNode = new SubscriptionDatabaseNode(dbMode,
                                Long.valueOf(subDBID), host, port, dbName,user,passwd,
                                isOraServiceNameSelected(),urlOptions);
                    	command.addSubDatabaseNode(sdNode);
                    	command.loadTabsForSubscriptionDatabaseNode();
                    }	
                    // Dispose happens only on success; after either catch below, the dialog stays
                    // open with its input for another try.
                    SubDatabaseAddDialog.this.dispose();
                } catch (RemoteException e) {
                    // The RemoteException text is joined to a fixed, unlocalized prefix.
                    JOptionPane.showMessageDialog(SubDatabaseAddDialog.this,
                            "Remote Exception occured:"+e.getMessage(), SubDatabaseAddDialog.this.getTitle(),
                            JOptionPane.ERROR_MESSAGE);
                } catch (RepException e) {
                     // The RepException message is wrapped in the localized
                     // sub_db_conn_add_failed_reason text.
                     EDBOptionPaneControl.showMessageDialog(SubDatabaseAddDialog.this,
                            Messages.getMessage("sub_db_conn_add_failed_reason",
		                            new String[] { e.getMessage() }), SubDatabaseAddDialog.this.getTitle(),
		                            JOptionPane.ERROR_MESSAGE);
                }
                
                // This is also reached after a successful save, when the dialog has already been
                // disposed.
                setCloseOpertion(true);
    		}

    		// Empty; all feedback comes from the dialogs shown in doNonUILogic.
    		protected void doUIUpdateLogic() throws RuntimeException {
    			
    		}
    	};
    	worker.start();
    }
    
    /**
     * Fires on each transition to visible, so the driver check also runs when the dialog first
     * opens, after setInitialDB has chosen the type.
     */
    private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
        validateJDBCDriver();
    }//GEN-LAST:event_formComponentShown

    /**
     * A selection change fires DESELECTED for the old item and SELECTED for the new one. Returning
     * on DESELECTED keeps the driver check to one per change.
     */
    private void dbmsTypeComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_dbmsTypeComboBoxItemStateChanged
    	if (evt.getStateChange() == ItemEvent.DESELECTED)
    		return;
		
        validateJDBCDriver();
    }//GEN-LAST:event_dbmsTypeComboBoxItemStateChanged

    private void edbUrlOptionsTxtActionPerformed(java.awt.event.ActionEvent evt) {
		
    }
    
    /**
     * Raw position in the combo; -1 when nothing is selected.
     */
    private int getSelectedIndex() {
        return dbmsTypeComboBox.getSelectedIndex();
    }

    /**
     * Display title of the selected type, inserted into the localized messages of this dialog.
     */
    private String getSelectedItem() {
        return dbmsTypeComboBox.getSelectedItem().toString();
    }

    /**
     * Maps the combo position to DATABASE_TYPE through getDatabaseType, so every type branch
     * depends on the combo order matching the enum's codes.
     */
    private DATABASE_TYPE getDBMode() {
        return DATABASE_TYPE.getDatabaseType(getSelectedIndex());
    }

    /**
     * Asks the server whether the driver for the selected type is loaded, passing the combo index
     * as both arguments. If it is not, it shows the expected jar name from dbmsJDBCDriverFileName.
     * This only warns: the dialog stays usable, and Test or Save can still be tried. A
     * RemoteException shows the server connection failure reason instead.
     */
    private void validateJDBCDriver() {
    	try
    	{
    		int dbTypeIndex = dbmsTypeComboBox.getSelectedIndex();
	        if (!ServicesProxyFactory.getSubscriptionServiceProxy(subServerHost, subServerPort).hasJDBCDriverLoaded(dbTypeIndex, dbTypeIndex))
	        {
	            JOptionPane.showMessageDialog(
	                            this,
	                            Messages
	                                    .getMessage(
	                                            "db_jdbc_driver_not_found",
	                                            new Object[] {
	                                                    getSelectedItem(),
	                                                    dbmsJDBCDriverFileName[dbmsTypeComboBox.getSelectedIndex()] }),
	                            Messages.getString("db_conn_error"),
		                        JOptionPane.ERROR_MESSAGE);        	
	        }
		}
        catch(RemoteException re)
        {
        	JOptionPane.showMessageDialog(
                    this,
                    Messages.getMessage(
                        "general.remote_server_conn_fail_reason",
                        new Object[]{re.getMessage()}), getTitle(),
                    JOptionPane.ERROR_MESSAGE);        	
        }
    }
    
    /**
     * True only when dbMode holds Oracle's code and the service-name radio button is selected;
     * every other mode sends false. Because it reads dbMode, it reflects the current action only
     * after setDatabaseInformation has run.
     */
    private boolean isOraServiceNameSelected()
    {
    	if (dbMode==DATABASE_TYPE.ORACLE.getInt())
    	 return serviceRB.isSelected();

    	 return false;     
	}
	
	
	
	private javax.swing.JButton buttonCancel;

	private javax.swing.JButton buttonSave;

	private javax.swing.JButton buttonTestConn;

	/**
	 * Type selector whose index drives every type decision in this dialog.
	 */
	private javax.swing.JComboBox dbmsTypeComboBox;

	private javax.swing.JLabel dbmsTypeLabel;

	private javax.swing.JLabel edbDbLabel;

	private javax.swing.JTextField edbDbTextField;

	private javax.swing.JLabel edbHostLabel;

	private javax.swing.JTextField edbHostTextField;

	private javax.swing.JLabel edbMessage;

	private javax.swing.JLabel edbPasswdLabel;

	/**
	 * Password fields are read through getPassword, and the text is encrypted in
	 * setDatabaseInformation before use.
	 */
	private javax.swing.JPasswordField edbPasswdTextField;

	private javax.swing.JLabel edbPortLabel;

	private javax.swing.JTextField edbPortTextField;

	/**
	 * Shared input panel for EnterpriseDB and PostgreSQL.
	 */
	private javax.swing.JPanel edbSubPanel;

	private javax.swing.JLabel edbUrlOptionsLbl;

	private javax.swing.JTextField edbUrlOptionsTxt;

	private javax.swing.JLabel edbUserLable;

	private javax.swing.JTextField edbUserTextField;

	/**
	 * CardLayout container holding the three input panels.
	 */
	private javax.swing.JPanel mainPanel;

	private javax.swing.JLabel oracleURLOptionsLbl;

	private javax.swing.JTextField oracleURLOptionsTxt;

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
	 * When selected, isOraServiceNameSelected returns true for Oracle requests.
	 */
	private javax.swing.JRadioButton serviceRB;

	private javax.swing.JRadioButton sidRB;

	/**
	 * Keeps sidRB and serviceRB mutually exclusive.
	 */
	private javax.swing.ButtonGroup sidserviceBtnGrp;

	/**
	 * Input panel used only when SQL Server is selected; its values are not synchronized with the
	 * other panels.
	 */
	private javax.swing.JPanel sqlServerSubPanel;

	private javax.swing.JLabel sserverDbLabel;

	private javax.swing.JTextField sserverDbTextField;

	private javax.swing.JLabel sserverHostLabel;

	private javax.swing.JTextField sserverHostTextField;

	private javax.swing.JLabel sserverMessage;

	private javax.swing.JLabel sserverPasswdLabel;

	private javax.swing.JPasswordField sserverPasswdTextField;

	private javax.swing.JLabel sserverPortLabel;

	private javax.swing.JTextField sserverPortTextField;

	private javax.swing.JLabel sserverURLOptionsLbl;

	private javax.swing.JTextField sserverURLOptionsTxt;

	private javax.swing.JLabel sserverUserLable;

	private javax.swing.JTextField sserverUserTextField;
	
	
}
