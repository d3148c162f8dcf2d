/*
 * A modal dialog that edits the connection settings of publication databases held by a remote
 * publication service. It is opened either on a server node, gathering every database under its
 * group nodes into a row cache with a free choice of database type, or on one database node, with
 * a single row, the type locked and Apply hidden. setUIContents copies cached rows into the panel
 * for the selected type. setDatabaseInformation copies the panel back into shared fields, which
 * validateInformation checks before Test, Save or Apply call the service through
 * SwingWorkerThread. Closing is blocked while a remote call runs.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.ReplicationTreeNode;
import com.drararix.replication.security.DESDecrypter;
import com.drararix.replication.security.DESEncrypter;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.SwingWorkerThread;
import com.drararix.replication.utility.Utility;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

public class PubDatabaseUpdateDialog extends javax.swing.JDialog {

    /**
     * Address of the remote publication service; every proxy call in the dialog uses pubServerHost
     * with pubServerPort, and both constructors parse the port from text, so a non-numeric port
     * string throws NumberFormatException before the dialog is usable.
     */
    String pubServerHost = null;
    int pubServerPort = -1;
    Integer pubServerHostDBId;
    /**
     * Cache of connection rows, nine columns each: 0 id, 1 host, 2 port, 3 database, 4 user, 5
     * encrypted password, 6 "true" or "false" for the service-name flag, 7 priority as text, 8 URL
     * options. setUIContents builds each DBMS list from these rows in the same order, so a list
     * index is also a row index.
     */
    String pubServerHostDBList[][] = null;
    String edbPubServerHostDBList[][] = null;
    String orclPubServerHostDBList[][] = null;
    /**
     * Owner frame cast to Main; after a successful save it refreshes the edited tree node and
     * reloads the tabs.
     */
    Main mainFrame = null;
    /**
     * Node the dialog was opened on; setDatabaseInformation tests whether it is a server node to
     * decide where dbMode comes from, and the save path hands it back to the main frame.
     */
    ReplicationTreeNode repNode = null;
    private String databaseLabel[] = new String[]{" Database", "Service ID"};
    /**
     * Numeric database type sent to the service; -1 until the database-node constructor copies the
     * node's mode or setDatabaseInformation reads the combo for a server node.
     */
    private int dbMode = -1;
    /**
     * These fields hold the values captured by setDatabaseInformation; validation and every remote
     * call read only them, so each action must capture again before using them.
     */
    private Long pubDBId;
    private String host = null;
    private String port = null;
    private String user = null;
    /**
     * Holds the encrypted form of the password, since setDatabaseInformation encrypts the typed
     * text before storing it here.
     */
    private String passwd = null;
    private String dbName = null;
    private boolean oraServiceNameFlag = false;
    /**
     * Priority parsed from the combo's text, so it lies in 1 to 10 once setDatabaseInformation has
     * run; 0 before that.
     */
    private int nodePriority = 0;
    /**
     * URL options text of the active panel, rewritten for ENTERPRISEDB and POSTGRESQL when it
     * contains "ssl=true".
     */
    private String urlOptions;
    /**
     * Aliases for the widgets of whichever panel matches the selected type. setDatabaseInformation
     * points them, and Apply's UI step reads them back, so they are null until a capture has run.
     */
    private JComboBox<String> dbmsList;
    private JTextField hostTextField;
    private JTextField portTextField;
    private JTextField userTextField;
    private JPasswordField passwdTextField;
    private JTextField dbNameTextField;
    /**
     * Changeset logging mode, sent only with the connection test as a single char; starts as
     * TRIGGER and is replaced by the node's own mode in the database-node constructor.
     */
    private RepConstants.CHANGESET_LOG_MODE changesetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER;

    /**
     * Server-node constructor: widgets are built first because loadAllpubServerHostDBMSList ends
     * by filling them. The type combo stays enabled so the user picks which panel and list to
     * edit.
     */
    public PubDatabaseUpdateDialog(java.awt.Frame parent, String pubHost, String pubPort, PublicationServerNode pubServiceNode) {
        super(parent, true);
        initComponents();
        mainFrame = (Main) parent;
        repNode = pubServiceNode;
        pubServerHost = pubHost;
        pubServerPort = Integer.parseInt(pubPort);
        setLocationRelativeTo(parent);
        loadAllpubServerHostDBMSList(pubServiceNode);
    }

    /**
     * Database-node constructor: the owner, node and service address are stored before the widgets
     * are built. The cache is then loaded with this node's single row.
     */
    public PubDatabaseUpdateDialog(java.awt.Frame parent, String pubHost, String pubPort, PublicationDatabaseNode dbNode) {
        super(parent, true);
        mainFrame = (Main) parent;
        repNode = dbNode;
        pubServerHost = pubHost;
        pubServerPort = Integer.parseInt(pubPort);
        initComponents();
        loadHostDBMSList(dbNode);
        dbMode = dbNode.getDbMode();
        // Maps the stored mode to a combo index. A mode equal to the item count selects index 0;
        // any other mode is used as the index itself. The new selection fires the combo's action
        // listener, which shows the matching panel.
        dbmsTypeComboBox.setSelectedIndex((dbNode.getDbMode() == dbmsTypeComboBox.getItemCount()) ? 0 : dbNode.getDbMode());
        // The type combo and all three DBMS lists are disabled, so only this one database can be
        // edited; Apply is hidden, leaving Save, Test and Cancel.
        dbmsTypeComboBox.setEnabled(false);
        edbDbmsList.setEnabled(false);
        orclDbmsList.setEnabled(false);
        sserverDbmsList.setEnabled(false);
        buttonApply.setVisible(false);
        // The priority label and combo are shown only for a node in the MMR group, yet
        // setDatabaseInformation still reads the combo's value for any group.
        if (dbNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {
            cmbNodePriorityLevel.setVisible(true);
            lblNodePriorityLevel.setVisible(true);
        } else {
            cmbNodePriorityLevel.setVisible(false);
            lblNodePriorityLevel.setVisible(false);
        }
        changesetLogMode = dbNode.getChangesetLogMode();
        setLocationRelativeTo(parent);
    }

    /**
     * Copies the cache into the panel for the selected type. Every row becomes a list entry, and
     * the text fields are filled from row 0 only, with its password decrypted. A null cache leaves
     * the panel untouched; an empty cache gives an empty list and leaves the fields as they were.
     */
    private void setUIContents() {
        if (pubServerHostDBList != null) {
            String list[] = new String[pubServerHostDBList.length];
            for (int i = 0; i < pubServerHostDBList.length; i++) {
                // Entry text is host, port, database and user joined by colons; for example host
                // "db1", port "5444", database "sales" and user "repuser" give
                // "db1:5444:sales:repuser".
                list[i] = pubServerHostDBList[i][1] + ":" + pubServerHostDBList[i][2] + ":" + pubServerHostDBList[i][3] + ":" + pubServerHostDBList[i][4];
            }
            try {
                if (getSelectedDB() == RepConstants.DATABASE_TYPE.ENTERPRISEDB || getSelectedDB() == RepConstants.DATABASE_TYPE.POSTGRESQL) {
                    edbDbmsList.setModel(new DefaultComboBoxModel<>(list));
                    if (pubServerHostDBList.length > 0) {
                        edbHostTextField.setText(pubServerHostDBList[0][1]);
                        edbPortTextField.setText(pubServerHostDBList[0][2]);
                        edbDbTextField.setText(pubServerHostDBList[0][3]);
                        edbUserTextField.setText(pubServerHostDBList[0][4]);
                        // Decryption may throw RepException, which is caught below and shown as an
                        // error dialog; fields after the password in this branch then stay
                        // unfilled.
                        edbPasswdTextField.setText(DESDecrypter.getInstance().decrypt(pubServerHostDBList[0][5]));
                        // The priority text goes to a non-editable combo whose items are "1" to
                        // "10". A stored priority of 0 becomes "0", which is not an item, so the
                        // combo keeps its current choice, "1" at first.
                        cmbNodePriorityLevel.setSelectedItem(pubServerHostDBList[0][7]);
                        // Column 8 can be null for rows built from a server node; setText with
                        // null shows an empty field.
                        edbUrlOptionsTxt.setText(pubServerHostDBList[0][8]);
                    }
                } else if (getSelectedDB() == RepConstants.DATABASE_TYPE.SQLSERVER) {
                    sserverDbmsList.setModel(new DefaultComboBoxModel<>(list));
                    if (pubServerHostDBList.length > 0) {
                        sserverHostTextField.setText(pubServerHostDBList[0][1]);
                        sserverPortTextField.setText(pubServerHostDBList[0][2]);
                        sserverDbTextField.setText(pubServerHostDBList[0][3]);
                        sserverUserTextField.setText(pubServerHostDBList[0][4]);
                        sserverPasswdTextField.setText(DESDecrypter.getInstance().decrypt(pubServerHostDBList[0][5]));
                        sserverUrlOptionsTxt.setText(pubServerHostDBList[0][8]);
                    }
                } else {
                    orclDbmsList.setModel(new DefaultComboBoxModel<>(list));
                    if (pubServerHostDBList.length > 0) {
                        orclHostTextField.setText(pubServerHostDBList[0][1]);
                        orclPortTextField.setText(pubServerHostDBList[0][2]);
                        orclDbTextField.setText(pubServerHostDBList[0][3]);
                        orclUserTextField.setText(pubServerHostDBList[0][4]);
                        orclPasswdTextField.setText(DESDecrypter.getInstance().decrypt(pubServerHostDBList[0][5]));
                        // Column 6 selects exactly one of the two radio buttons: "true" in any
                        // letter case chooses the service name, any other text chooses the SID.
                        sidRB.setSelected(!pubServerHostDBList[0][6].equalsIgnoreCase("true"));
                        serviceRB.setSelected(pubServerHostDBList[0][6].equalsIgnoreCase("true"));
                        oracleUrlOptionsTxt.setText(pubServerHostDBList[0][8]);
                    }
                }
            } catch (RepException re) {
                JOptionPane.showMessageDialog(this, re.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Maps the combo index to a mode number, shifting only the last entry up by one. With four
     * entries, for example, index 2 gives 2 and index 3 gives 4.
     */
    private int getDBMode() {
        if (dbmsTypeComboBox.getSelectedIndex() == (dbmsTypeComboBox.getItemCount() - 1)) {
            return (dbmsTypeComboBox.getSelectedIndex() + 1);
        }
        return dbmsTypeComboBox.getSelectedIndex();
    }

    /**
     * Converts the combo index to a DATABASE_TYPE through RepConstants; every panel switch and
     * type branch in the dialog goes through this method.
     */
    private RepConstants.DATABASE_TYPE getSelectedDB() {
        return RepConstants.DATABASE_TYPE.getDatabaseType(dbmsTypeComboBox.getSelectedIndex());
    }

    /**
     * Display title of the selected type, placed into error messages and panel borders; it relies
     * on the combo always having a selection.
     */
    private String getSelectedItem() {
        return dbmsTypeComboBox.getSelectedItem().toString();
    }

    /**
     * Builds a one-row cache from the given database node in the worker's doNonUILogic step;
     * doUIUpdateLogic then passes it to setUIContents and hides the progress bar.
     */
    private void loadHostDBMSList(final PublicationDatabaseNode dbNode) {

        /**
         * Initialize a swing worker for background work.
         */
        SwingWorkerThread worker = new SwingWorkerThread(this) {

            @Override
            protected void doNonUILogic() throws RuntimeException {
                pubServerHostDBList = new String[1][9];
                if (pubServerHostDBList != null) {
                    pubServerHostDBList[0][0] = String.valueOf(dbNode.getPubDBId());
                    pubServerHostDBList[0][1] = dbNode.getHost();
                    pubServerHostDBList[0][2] = dbNode.getPort();
                    pubServerHostDBList[0][3] = dbNode.getDb();
                    pubServerHostDBList[0][4] = dbNode.getUser();
                    pubServerHostDBList[0][5] = dbNode.getEncryptedPassword();
                    pubServerHostDBList[0][6] = dbNode.isOraServiceName() ? "true" : "false";
                    // Priorities of 0 or below are stored as "0"; positive ones as their decimal
                    // text.
                    pubServerHostDBList[0][7] = String.valueOf((dbNode.getNodePriority() > 0) ? dbNode.getNodePriority() : 0);
                    // A null URL options value is stored as an empty string so the text field
                    // shows nothing.
                    pubServerHostDBList[0][8] = (dbNode.getUrlOptions() == null) ? "" : dbNode.getUrlOptions();
                }
            }

            @Override
            protected void doUIUpdateLogic() throws RuntimeException {
                setUIContents();
                enableProgressBar(false);
            }
        };
        worker.start();
    }

    /**
     * Gathers every database under the server node into the cache, one row per database, and then
     * fills the widgets through setUIContents.
     */
    private void loadAllpubServerHostDBMSList(final PublicationServerNode pubServiceNode) {
        /**
         * Initialize a swing worker for background work.
         */
        SwingWorkerThread worker = new SwingWorkerThread(this) {

            @Override
            protected void doNonUILogic() throws RuntimeException {
                // The progress bar is shown while the tree is walked and is hidden again in
                // doUIUpdateLogic.
                enableProgressBar(true);
                // The server's children are its SMR and MMR group nodes; the databases sit under them.
                List<Object> dbNodes = new ArrayList<Object>();
                for (int g = 0; g < pubServiceNode.getChildCount(); g++) {
                    // Each group node's children are appended in turn, all of the first group's
                    // databases before the second's, and this order becomes the order of both the
                    // cache and the DBMS list.
                    dbNodes.addAll(Collections.list(pubServiceNode.getChildAt(g).children()));
                }
                int dbCount = dbNodes.size();
                // Nine columns are allocated but the loop below fills only columns 0 to 7, so
                // column 8 stays null for these rows.
                pubServerHostDBList = new String[dbCount][9];
                if (pubServerHostDBList != null) {
                    PublicationDatabaseNode tempNode = null;
                    for (int i = 0; i < dbCount; i++) {
                        // Every grandchild of the server node is cast to PublicationDatabaseNode;
                        // a node of any other type there would throw ClassCastException.
                        tempNode = (PublicationDatabaseNode) dbNodes.get(i);
                        pubServerHostDBList[i][0] = String.valueOf(tempNode.getPubDBId());
                        pubServerHostDBList[i][1] = tempNode.getHost();
                        pubServerHostDBList[i][2] = tempNode.getPort();
                        pubServerHostDBList[i][3] = tempNode.getDb();
                        pubServerHostDBList[i][4] = tempNode.getUser();
                        pubServerHostDBList[i][5] = tempNode.getEncryptedPassword();
                        pubServerHostDBList[i][6] = tempNode.isOraServiceName() ? "true" : "false";
                        pubServerHostDBList[i][7] = String.valueOf((tempNode.getNodePriority() > 0) ? tempNode.getNodePriority() : 0);
                    }
                }
            }

            @Override
            protected void doUIUpdateLogic() throws RuntimeException {
                setUIContents();
                enableProgressBar(false);
            }
        };
        worker.start();
    }

    /**
     * Creates every widget, wires the four buttons and the type combo to their handlers, builds
     * one panel per database family, and lays out the content pane; pack() then sizes the dialog
     * from the preferred sizes.
     */
    private void initComponents() {

        sidserviceBtnGrp = new javax.swing.ButtonGroup();
        buttonSave = new javax.swing.JButton();
        buttonCancel = new javax.swing.JButton();
        buttonApply = new javax.swing.JButton();
        buttonTestConn = new javax.swing.JButton();
        dbmsTypeComboBox = new JComboBox<>();
        dbmsTypeLabel = new javax.swing.JLabel();
        mainPanel = new javax.swing.JPanel();
        edbSubPanel = new javax.swing.JPanel();
        edbHostLabel = new javax.swing.JLabel();
        edbHostTextField = new javax.swing.JTextField();
        edbPortLabel = new javax.swing.JLabel();
        edbPortTextField = new javax.swing.JTextField();
        edbUserLabel = new javax.swing.JLabel();
        edbUserTextField = new javax.swing.JTextField();
        edbPasswdLabel = new javax.swing.JLabel();
        edbPasswdTextField = new javax.swing.JPasswordField();
        edbDbLabel = new javax.swing.JLabel();
        edbDbTextField = new javax.swing.JTextField();
        edbDbmsList = new JComboBox<>();
        edbDbmsLabel = new javax.swing.JLabel();
        edbMessage = new javax.swing.JLabel();
        cmbNodePriorityLevel = new javax.swing.JComboBox<>();
        lblNodePriorityLevel = new javax.swing.JLabel();
        edbUrlOptionsLbl = new javax.swing.JLabel();
        edbUrlOptionsTxt = new javax.swing.JTextField();
        orclSubPanel = new javax.swing.JPanel();
        orclHostLabel = new javax.swing.JLabel();
        orclHostTextField = new javax.swing.JTextField();
        orclPortLabel = new javax.swing.JLabel();
        orclPortTextField = new javax.swing.JTextField();
        orclUserLabel = new javax.swing.JLabel();
        orclUserTextField = new javax.swing.JTextField();
        orclPasswdLabel = new javax.swing.JLabel();
        orclPasswdTextField = new javax.swing.JPasswordField();
        orclDbLabel = new javax.swing.JLabel();
        orclDbTextField = new javax.swing.JTextField();
        orclDbmsList = new JComboBox<>();
        orclDbmsLabel = new javax.swing.JLabel();
        orclMessage = new javax.swing.JLabel();
        sidRB = new javax.swing.JRadioButton();
        serviceRB = new javax.swing.JRadioButton();
        oracleUrlOptionsLbl = new javax.swing.JLabel();
        oracleUrlOptionsTxt = new javax.swing.JTextField();
        sqlServerSubPanel = new javax.swing.JPanel();
        sserverHostLabel = new javax.swing.JLabel();
        sserverHostTextField = new javax.swing.JTextField();
        sserverPortLabel = new javax.swing.JLabel();
        sserverPortTextField = new javax.swing.JTextField();
        sserverUserLabel = new javax.swing.JLabel();
        sserverUserTextField = new javax.swing.JTextField();
        sserverPasswdLabel = new javax.swing.JLabel();
        sserverPasswdTextField = new javax.swing.JPasswordField();
        orclDbLabel1 = new javax.swing.JLabel();
        sserverDbTextField = new javax.swing.JTextField();
        sserverDbmsList = new JComboBox<>();
        sserverDbmsLabel = new javax.swing.JLabel();
        sserverMessage = new javax.swing.JLabel();
        serverUrlOptionsLbl = new javax.swing.JLabel();
        sserverUrlOptionsTxt = new javax.swing.JTextField();
        progressBar = new javax.swing.JProgressBar();

        // Closing the window disposes the dialog; setCloseOpertion switches this to do-nothing
        // while a remote call is running and back afterwards.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Messages.getString("pub_update_title"));
        setModal(true);
        setResizable(false);

        buttonSave.setText(Messages.getString("pub_update_button_save"));
        buttonSave.addActionListener((ActionEvent evt) -> {
            buttonSaveActionPerformed(evt);
        });

        buttonCancel.setText(Messages.getString("pub_update_button_cancel"));
        buttonCancel.addActionListener((ActionEvent evt) -> {
            buttonCancelActionPerformed(evt);
        });

        buttonApply.setText(Messages.getString("pub_update_button_apply"));
        buttonApply.addActionListener((ActionEvent evt) -> {
            buttonApplyActionPerformed(evt);
        });

        buttonTestConn.setText(Messages.getString("pub_update_button_test"));
        buttonTestConn.addActionListener((ActionEvent evt) -> {
            buttonTestConnActionPerformed(evt);
        });

        // Combo items come from RepConstants.PUB_DBMS_TITLE; their positions are the indices that
        // getSelectedDB turns into database types.
        dbmsTypeComboBox.setModel(new DefaultComboBoxModel<>(RepConstants.PUB_DBMS_TITLE));
        dbmsTypeComboBox.addActionListener((ActionEvent evt) -> {
            dbmsTypeComboBoxActionPerformed(evt);
        });

        dbmsTypeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        dbmsTypeLabel.setLabelFor(dbmsTypeComboBox);
        dbmsTypeLabel.setText(Messages.getString("pub_update_label_dbtype"));

        // The three panels are all added below under the same card name, so the switch between
        // them is made by setVisible calls in dbmsTypeComboBoxActionPerformed rather than by card
        // lookups.
        mainPanel.setLayout(new java.awt.CardLayout());

        edbSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("pub_update_label_edbdbinfo1")));

        edbHostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        edbHostLabel.setText(Messages.getString("pub_update_label_host"));

        edbPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        edbPortLabel.setText(Messages.getString("pub_update_label_port"));

        edbUserLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        edbUserLabel.setText(Messages.getString("pub_update_label_user"));

        edbPasswdLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        edbPasswdLabel.setText(Messages.getString("pub_update_label_password"));

        edbPasswdTextField.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N

        edbDbLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        edbDbLabel.setText(Messages.getString("pub_update_label_database"));

        edbDbmsList.addActionListener((java.awt.event.ActionEvent evt) -> {
            edbDbmsListActionPerformed(evt);
        });

        edbDbmsLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        edbDbmsLabel.setLabelFor(edbDbmsList);
        edbDbmsLabel.setText(Messages.getString("pub_update_label_pub_db"));

        edbMessage.setIcon(RepConstants.DB_ICON[0]);
        edbMessage.setText(Messages.getString("pub_update_label_edbdbinfo2"));

        // Priority items are the strings "1" to "10"; setDatabaseInformation parses the chosen one
        // back into an int.
        cmbNodePriorityLevel.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}));
        cmbNodePriorityLevel.setToolTipText("<html>The Node Priority Level will determine the sync priority order.<br>Additionally it will be used to resolve data conflicts.</html>");

        lblNodePriorityLevel.setText("Node Priority Level");

        edbUrlOptionsLbl.setText(Messages.getString("pubdbadd_label_jdbc_options"));

        // Horizontal layout: right-aligned labels in one column, the list and main fields beside
        // them, port and password in a second label-and-field pair to the right, with URL options
        // spanning below.
        GroupLayout edbSubPanelLayout = new GroupLayout(edbSubPanel);
        edbSubPanel.setLayout(edbSubPanelLayout);
        edbSubPanelLayout.setHorizontalGroup(
                edbSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(edbSubPanelLayout.createSequentialGroup().addContainerGap().add(edbSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(edbSubPanelLayout.createSequentialGroup().add(edbSubPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(edbUserLabel, GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE).add(edbSubPanelLayout.createSequentialGroup().add(0, 0, Short.MAX_VALUE).add(edbSubPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(lblNodePriorityLevel).add(edbDbmsLabel).add(edbHostLabel).add(edbDbLabel).add(edbUrlOptionsLbl)))).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(edbSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(edbSubPanelLayout.createSequentialGroup().add(edbSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(edbDbmsList, 0, 229, Short.MAX_VALUE).add(edbDbTextField, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE).add(edbUserTextField, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE).add(edbHostTextField, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE).add(cmbNodePriorityLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(edbSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, edbPortLabel).add(GroupLayout.TRAILING, edbPasswdLabel)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(edbSubPanelLayout.createParallelGroup(GroupLayout.TRAILING, false).add(edbPasswdTextField).add(edbPortTextField, GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE))).add(edbUrlOptionsTxt))).add(edbMessage)).addContainerGap())
        );
        // Vertical layout, top to bottom: message, publication database list, host and port, user
        // and password, database, URL options, then priority.
        edbSubPanelLayout.setVerticalGroup(
                edbSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, edbSubPanelLayout.createSequentialGroup().addContainerGap().add(edbMessage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(19, 19, 19).add(edbSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(edbDbmsList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(edbDbmsLabel)).add(24, 24, 24).add(edbSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(edbSubPanelLayout.createSequentialGroup().add(edbPortLabel).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(edbPasswdLabel)).add(edbSubPanelLayout.createSequentialGroup().add(edbSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(edbPortTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(edbHostLabel).add(edbHostTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(edbSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(edbPasswdTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(edbUserTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(edbUserLabel)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(edbSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(edbDbTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(edbDbLabel)))).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(edbSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(edbUrlOptionsLbl).add(edbUrlOptionsTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(edbSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(cmbNodePriorityLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(lblNodePriorityLevel)).addContainerGap())
        );

        mainPanel.add(edbSubPanel, "card2");

        orclSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("pub_update_label_oradbinfo1")));

        orclHostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        orclHostLabel.setText(Messages.getString("pub_update_label_host"));

        orclPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        orclPortLabel.setText(Messages.getString("pub_update_label_port"));

        orclUserLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        orclUserLabel.setText(Messages.getString("pub_update_label_user"));

        orclPasswdLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        orclPasswdLabel.setText(Messages.getString("pub_update_label_password"));

        orclPasswdTextField.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N

        orclDbLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        orclDbLabel.setText(Messages.getString("pub_update_label_serviceid"));

        orclDbmsList.addActionListener((java.awt.event.ActionEvent evt) -> {
            orclDbmsListActionPerformed(evt);
        });

        orclDbmsLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        orclDbmsLabel.setText(Messages.getString("pub_update_label_pub_db"));

        orclMessage.setIcon(RepConstants.DB_ICON[1]);
        orclMessage.setText(Messages.getString("pub_update_label_oradbinfo2"));

        // Both radio buttons share one ButtonGroup, so exactly one is selected at a time; SID
        // starts selected.
        sidserviceBtnGrp.add(sidRB);
        sidRB.setSelected(true);
        sidRB.setText(Messages.getString("lbl.SID"));

        sidserviceBtnGrp.add(serviceRB);
        serviceRB.setText(Messages.getString("lbl.service.name"));

        oracleUrlOptionsLbl.setText(Messages.getString("pubdbadd_label_jdbc_options"));

        GroupLayout orclSubPanelLayout = new GroupLayout(orclSubPanel);
        orclSubPanel.setLayout(orclSubPanelLayout);
        // Oracle layout follows the same column scheme, with the SID and service radio buttons
        // placed beside the service id field.
        orclSubPanelLayout.setHorizontalGroup(
                orclSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(orclSubPanelLayout.createSequentialGroup().addContainerGap().add(orclSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(orclMessage, GroupLayout.DEFAULT_SIZE, 581, Short.MAX_VALUE).add(orclSubPanelLayout.createSequentialGroup().add(orclSubPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(orclUserLabel, GroupLayout.DEFAULT_SIZE, 119, Short.MAX_VALUE).add(orclHostLabel, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE).add(orclSubPanelLayout.createSequentialGroup().add(0, 0, Short.MAX_VALUE).add(orclSubPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(oracleUrlOptionsLbl).add(orclDbLabel).add(orclDbmsLabel)))).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(orclSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(orclSubPanelLayout.createSequentialGroup().add(orclSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(orclDbmsList, 0, 207, Short.MAX_VALUE).add(orclHostTextField, GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE).add(orclUserTextField, GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE).add(orclDbTextField, GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE)).add(orclSubPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(orclSubPanelLayout.createSequentialGroup().addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(orclPortLabel, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)).add(orclPasswdLabel, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE).add(sidRB)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(orclSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(serviceRB).add(orclPortTextField, GroupLayout.DEFAULT_SIZE, 176, Short.MAX_VALUE).add(orclPasswdTextField, GroupLayout.DEFAULT_SIZE, 166, Short.MAX_VALUE))).add(oracleUrlOptionsTxt)))).addContainerGap())
        );
        orclSubPanelLayout.setVerticalGroup(
                orclSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, orclSubPanelLayout.createSequentialGroup().addContainerGap().add(orclMessage).add(19, 19, 19).add(orclSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(orclDbmsList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(orclDbmsLabel)).add(24, 24, 24).add(orclSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(orclPortTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(orclHostTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(orclPortLabel).add(orclHostLabel)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(orclSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(orclPasswdLabel).add(orclPasswdTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(orclUserTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(orclUserLabel)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(orclSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(orclDbTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(serviceRB).add(sidRB).add(orclDbLabel)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(orclSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(oracleUrlOptionsLbl).add(oracleUrlOptionsTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        mainPanel.add(orclSubPanel, "card2");

        // This border and the message text below are replaced with the selected type's title
        // whenever the combo's handler chooses SQLSERVER.
        sqlServerSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("pubDBAdd_label_edbdbinfo1")));

        sserverHostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        sserverHostLabel.setText(Messages.getString("pub_update_label_host"));

        sserverPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        sserverPortLabel.setText(Messages.getString("pub_update_label_port"));

        sserverUserLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        sserverUserLabel.setText(Messages.getString("pub_update_label_user"));

        sserverPasswdLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        sserverPasswdLabel.setText(Messages.getString("pub_update_label_password"));

        sserverPasswdTextField.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N

        orclDbLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        orclDbLabel1.setText(Messages.getString("pub_update_label_database"));

        sserverDbmsList.addActionListener((java.awt.event.ActionEvent evt) -> {
            sserverDbmsListActionPerformed(evt);
        });

        sserverDbmsLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        sserverDbmsLabel.setText(Messages.getString("pub_update_label_pub_db"));

        sserverMessage.setIcon(RepConstants.DB_ICON[2]);
        sserverMessage.setText(Messages.getString("pub_update_label_edbdbinfo2"));

        serverUrlOptionsLbl.setText(Messages.getString("pubdbadd_label_jdbc_options"));

        GroupLayout sqlServerSubPanelLayout = new GroupLayout(sqlServerSubPanel);
        sqlServerSubPanel.setLayout(sqlServerSubPanelLayout);
        sqlServerSubPanelLayout.setHorizontalGroup(
                sqlServerSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(sqlServerSubPanelLayout.createSequentialGroup().addContainerGap().add(sqlServerSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(sserverMessage, GroupLayout.DEFAULT_SIZE, 581, Short.MAX_VALUE).add(sqlServerSubPanelLayout.createSequentialGroup().add(sqlServerSubPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(sserverHostLabel, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE).add(sserverUserLabel, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE).add(sqlServerSubPanelLayout.createSequentialGroup().add(0, 0, Short.MAX_VALUE).add(sqlServerSubPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(serverUrlOptionsLbl).add(orclDbLabel1).add(sserverDbmsLabel)))).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(sqlServerSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(sqlServerSubPanelLayout.createSequentialGroup().add(sqlServerSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(sserverHostTextField, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE).add(sserverUserTextField, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE).add(sserverDbTextField, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE).add(sserverDbmsList, 0, 208, Short.MAX_VALUE)).add(sqlServerSubPanelLayout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, sserverPortLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, sserverPasswdLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(sqlServerSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(sserverPortTextField, GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE).add(sserverPasswdTextField, GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE))).add(sserverUrlOptionsTxt)))).addContainerGap())
        );
        sqlServerSubPanelLayout.setVerticalGroup(
                sqlServerSubPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, sqlServerSubPanelLayout.createSequentialGroup().addContainerGap().add(sserverMessage).add(19, 19, 19).add(sqlServerSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(sserverDbmsList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(sserverDbmsLabel)).add(24, 24, 24).add(sqlServerSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(sserverHostLabel).add(sserverPortLabel).add(sserverPortTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(sserverHostTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(sqlServerSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(sserverUserLabel).add(sserverPasswdLabel).add(sserverPasswdTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(sserverUserTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(sqlServerSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(orclDbLabel1).add(sserverDbTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(sqlServerSubPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(serverUrlOptionsLbl).add(sserverUrlOptionsTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        mainPanel.add(sqlServerSubPanel, "card2");

        // Hidden until enableProgressBar(true) is called around a remote call or a load.
        progressBar.setVisible(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(dbmsTypeLabel).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(dbmsTypeComboBox, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE).add(0, 0, Short.MAX_VALUE)).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(buttonTestConn).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(buttonSave).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(buttonApply).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(buttonCancel)).add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap())
        );

        // The four action buttons are given one common width.
        layout.linkSize(new java.awt.Component[]{buttonApply, buttonCancel, buttonSave, buttonTestConn}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(20, 20, 20).add(layout.createParallelGroup(GroupLayout.BASELINE).add(dbmsTypeLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE).add(dbmsTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(18, 18, 18).add(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createParallelGroup(GroupLayout.BASELINE).add(buttonCancel).add(buttonApply).add(buttonSave).add(buttonTestConn)).add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Empty handler: picking another entry in the orcl list leaves the text fields as they are,
     * though setDatabaseInformation takes the database id from the new selection.
     */
    private void orclDbmsListActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Shows the panel for the selected type and hides the other two. ENTERPRISEDB and POSTGRESQL
     * share the edb panel, so its border, message and icon are rewritten with the chosen type's
     * title; SQLSERVER gets a new border and message; the orcl panel keeps the texts set in
     * initComponents.
     */
    private void dbmsTypeComboBoxActionPerformed(java.awt.event.ActionEvent evt) {

        if (getSelectedDB() == RepConstants.DATABASE_TYPE.ENTERPRISEDB || getSelectedDB() == RepConstants.DATABASE_TYPE.POSTGRESQL) {
            orclSubPanel.setVisible(false);
            edbSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getMessage("pub_update_label_edbdbinfo1", new Object[]{getSelectedItem()})));
            edbMessage.setText(Messages.getMessage("pub_update_label_edbdbinfo2", new Object[]{getSelectedItem()}));
            // The icon index is the type's integer value, so DB_ICON needs an entry at that
            // position.
            edbMessage.setIcon(RepConstants.DB_ICON[getSelectedDB().getInt()]);
            edbSubPanel.setVisible(true);
            sqlServerSubPanel.setVisible(false);
        } else if (getSelectedDB() == RepConstants.DATABASE_TYPE.SQLSERVER) {
            orclSubPanel.setVisible(false);
            sqlServerSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getMessage("pub_update_label_edbdbinfo1", new Object[]{getSelectedItem()})));
            sserverMessage.setText(Messages.getMessage("pub_update_label_edbdbinfo2", new Object[]{getSelectedItem()}));
            edbSubPanel.setVisible(false);
            sqlServerSubPanel.setVisible(true);
        } else {
            edbSubPanel.setVisible(false);
            orclSubPanel.setVisible(true);
            sqlServerSubPanel.setVisible(false);
        }
    }

    /**
     * Copies the active panel's values into the shared fields. Validation and every remote call
     * read only those fields, so this must run first in each action.
     */
    private void setDatabaseInformation() {
        if (repNode instanceof PublicationServerNode) {
            // Only for a server node is dbMode taken from the combo; for a database node it keeps
            // the mode copied from the node.
            dbMode = getSelectedDB().getInt();
        }
        if (getSelectedDB() == RepConstants.DATABASE_TYPE.ENTERPRISEDB || getSelectedDB() == RepConstants.DATABASE_TYPE.POSTGRESQL) {
            dbmsList = edbDbmsList;
            hostTextField = edbHostTextField;
            portTextField = edbPortTextField;
            userTextField = edbUserTextField;
            passwdTextField = edbPasswdTextField;
            dbNameTextField = edbDbTextField;
            urlOptions = edbUrlOptionsTxt.getText();
            // The check is a case-sensitive search for the exact text "ssl=true"; only then does
            // Utility.setPGSSLEnvInSSLConnParameters rewrite the options.
            if (urlOptions.contains("ssl=true")) {
                urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
            }
        } else if (getSelectedDB() == RepConstants.DATABASE_TYPE.SQLSERVER) {
            dbmsList = sserverDbmsList;
            hostTextField = sserverHostTextField;
            portTextField = sserverPortTextField;
            userTextField = sserverUserTextField;
            passwdTextField = sserverPasswdTextField;
            dbNameTextField = sserverDbTextField;
            urlOptions = sserverUrlOptionsTxt.getText();
        } else {
            dbmsList = orclDbmsList;
            hostTextField = orclHostTextField;
            portTextField = orclPortTextField;
            userTextField = orclUserTextField;
            passwdTextField = orclPasswdTextField;
            dbNameTextField = orclDbTextField;
            urlOptions = oracleUrlOptionsTxt.getText();
        }
        // The id comes from the cache row at the selected list index, while host, port, user and
        // database come from the text fields as typed. Because the list and the cache share order,
        // list entry i names row i.
        pubDBId = new Long(pubServerHostDBList[dbmsList.getSelectedIndex()][0]);
        host = hostTextField.getText().trim();
        port = portTextField.getText().trim();
        user = userTextField.getText().trim();
        // The typed password is encrypted at once, so only its encrypted form is kept in a field.
        passwd = DESEncrypter.getInstance().encrypt(new String(passwdTextField.getPassword()));
        dbName = dbNameTextField.getText().trim();
        oraServiceNameFlag = isOraServiceNameSelected();
        // The priority combo is read even when it is hidden; initComponents creates it, so the
        // null check passes once the dialog is built.
        if (cmbNodePriorityLevel != null) {
            nodePriority = Integer.parseInt(cmbNodePriorityLevel.getSelectedItem().toString());
        }
    }

    /**
     * Checks the captured values in a fixed order: host present, host a valid address, port
     * present, port valid, user present, database present. The first failure shows a message and
     * returns false. For example, host "db1" with an empty port shows the missing-port message and
     * never reaches the user or database checks; a null or empty host fails at once.
     */
    private boolean validateInformation() {

        if (host != null && host.length() > 0) {

            // validate host address
            if (!Utility.isValidNetworkAddress(host)) {
                JOptionPane.showMessageDialog(this, Messages.getString("pubDBAdd_msg_invalid_dbhost"), getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                if (port == null || port.length() <= 0) {
                    JOptionPane.showMessageDialog(this, Messages.getMessage("pubDBAdd_msg_dbport", new String[]{getSelectedItem()}), getTitle(), JOptionPane.ERROR_MESSAGE);
                    return false;
                } else if (!Utility.isValidPort(port)) {
                    JOptionPane.showMessageDialog(this, Messages.getString("pubDBAdd_msg_invalid_port"), getTitle(), JOptionPane.ERROR_MESSAGE);
                    return false;
                } else if (user.length() <= 0) {
                    JOptionPane.showMessageDialog(this, Messages.getMessage("pubDBAdd_msg_user", new String[]{getSelectedItem()}), getTitle(), JOptionPane.ERROR_MESSAGE);
                    return false;
                } else if (dbName.length() <= 0) {
                    // The message names the missing field "service id" for ORACLE and "database"
                    // for every other type.
                    JOptionPane.showMessageDialog(this, Messages.getMessage("pubDBAdd_msg_db", new String[]{getSelectedItem(), (getSelectedDB() == RepConstants.DATABASE_TYPE.ORACLE) ? "service id" : "database"}), getTitle(), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, Messages.getMessage("pubDBAdd_msg_dbhost", new String[]{getSelectedItem()}), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Runs the connection test in the worker's doNonUILogic step; doUIUpdateLogic does nothing,
     * since every result is reported through message dialogs.
     */
    private void buttonTestConnActionPerformed(java.awt.event.ActionEvent evt) {

        /**
         * Initialize a swing worker for background work.
         */
        SwingWorkerThread worker = new SwingWorkerThread(this) {

            @Override
            protected void doNonUILogic() throws RuntimeException {
                setDatabaseInformation();
                if (!validateInformation()) {
                    return;
                }

                // Closing is blocked only after validation passes; a validation failure returns
                // before this point, so there is nothing to restore on that path.
                setCloseOpertion(false);
                enableProgressBar(true);
                try {
                    // Sends the captured values together with the changeset log mode's char; a
                    // call that returns without an exception counts as a passed test.
                    ServicesProxyFactory.getPublicationServiceProxy(pubServerHost, pubServerPort)
                            .testDBMSConnection(dbMode, host, port, dbName, user, passwd, oraServiceNameFlag, urlOptions,
                                    changesetLogMode.getChar());
                    enableProgressBar(false);
                    JOptionPane.showMessageDialog(PubDatabaseUpdateDialog.this, Messages.getString("db_conn_test_pass"), Messages.getString("testResult_title"), JOptionPane.INFORMATION_MESSAGE);
                } catch (RemoteException re) {
                    enableProgressBar(false);
                    JOptionPane.showMessageDialog(PubDatabaseUpdateDialog.this, Messages.getString("db_conn_test_param_fail"), Messages.getString("testResult_title"), JOptionPane.INFORMATION_MESSAGE);
                } catch (RepException ex) {
                    enableProgressBar(false);
                    String message = Messages.getString("db_conn_test_fail") + "\n\n";
                    String messageTitle = Messages.getString("testResult_title");
                    if (ex.getErrorCode().equals("general.invalid_edb_license_error")) {
                        message += ex.getMessage();
                        messageTitle = "License Exception";
                    } else if (ex.getErrorCode().equals("db_server_wal_mode_registration_error")) {
                        message += ex.getMessage();
                    } else {
                        message += Messages.getString("general.db_conn_test_failure") + "\n" + ex.getMessage();
                    }
                    EDBOptionPaneControl.showMessageDialog(PubDatabaseUpdateDialog.this, message, messageTitle, JOptionPane.INFORMATION_MESSAGE);
                }
                // Reached after both success and either exception, so the close button always
                // works again once the test ends.
                setCloseOpertion(true);
            }

            @Override
            protected void doUIUpdateLogic() throws RuntimeException {
            }
        };
        worker.start();
    }

    /**
     * Apply saves through savePublicaionHostDBMSInformation and, on success, rewrites the selected
     * list entry and its cache row so the list shows the new values without reloading; the dialog
     * stays open.
     */
    private void buttonApplyActionPerformed(java.awt.event.ActionEvent evt) {

        /**
         * Initialize a swing worker for background work.
         */
        SwingWorkerThread worker = new SwingWorkerThread(this) {

            // Carries the save result from doNonUILogic to doUIUpdateLogic; stays false when the
            // save failed.
            boolean operationSuccessful = false;

            @Override
            protected void doNonUILogic() throws RuntimeException {

                if (savePublicaionHostDBMSInformation()) {
                    operationSuccessful = true;
                    JOptionPane.showMessageDialog(PubDatabaseUpdateDialog.this, Messages.getString("db_info_saved"), PubDatabaseUpdateDialog.this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }

            @Override
            protected void doUIUpdateLogic() throws RuntimeException {
                if (operationSuccessful) {
                    // Values are read again from the text fields through the aliases set during
                    // the save, and the password is encrypted again for the cache.
                    String host = hostTextField.getText().trim();
                    String port = portTextField.getText().trim();
                    String user = userTextField.getText().trim();
                    String plainPassword = new String(passwdTextField.getPassword());
                    String password = DESEncrypter.getInstance().encrypt(plainPassword);
                    String db = dbNameTextField.getText().trim();
                    int selectedIndex = dbmsList.getSelectedIndex();
                    // The entry is replaced by removing and inserting at the same index, then
                    // selected again so the selection stays on the edited database.
                    dbmsList.removeItemAt(selectedIndex);
                    dbmsList.insertItemAt(host + ":" + port + ":" + db + ":" + user, selectedIndex);
                    dbmsList.setSelectedIndex(selectedIndex);
                    // Only columns 1 to 5 of the row are refreshed; the service-name flag,
                    // priority and URL options in the cache keep their earlier values.
                    pubServerHostDBList[selectedIndex][1] = host;
                    pubServerHostDBList[selectedIndex][2] = port;
                    pubServerHostDBList[selectedIndex][3] = db;
                    pubServerHostDBList[selectedIndex][4] = user;
                    pubServerHostDBList[selectedIndex][5] = password;
                }
            }
        };
        worker.start();
    }

    private void edbDbmsListActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Cancel disposes the dialog without saving anything; changes already saved by Apply remain.
     */
    private void buttonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * With false the window's close button does nothing, so the dialog cannot be disposed while a
     * remote call still reads its fields; true restores dispose on close.
     */
    private void setCloseOpertion(boolean enabled) {
        setDefaultCloseOperation(enabled ? javax.swing.WindowConstants.DISPOSE_ON_CLOSE : javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Shared by Save and Apply. It captures and validates the values, confirms the host through
     * Utility.useLocalHost, then checks for duplicates, checks the schema, updates the service and
     * refreshes the main frame. It returns true only when all of these finish.
     */
    private boolean savePublicaionHostDBMSInformation() {
        setDatabaseInformation();
        if (!validateInformation()) {
            return false;
        }

        if (!Utility.useLocalHost(this, host)) {
            return false;
        }

        // Closing is blocked and the progress bar shown just before the remote calls; the finally
        // block below restores closing on every exit from the try, including the early returns.
        setCloseOpertion(false);
        enableProgressBar(true);

        try {
            PublicationDatabaseNode[] pubDBNodes = ServicesProxyFactory.getPublicationServiceProxy(pubServerHost, pubServerPort)
                    .getPublicationDatabaseNodes();
            // Rejects the change when another database with a different id already has the same
            // host, database and port, compared ignoring case; the edited database's own entry is
            // skipped, so saving unchanged values passes. For example, editing id 2 to db1, 5444,
            // sales while id 5 already uses db1, 5444, sales fails with a message naming id 5's
            // group.
            for (PublicationDatabaseNode pubDBNode : pubDBNodes) {
                if (!(pubDBId.equals(pubDBNode.getPubDBId()))) {
                    if (host.equalsIgnoreCase(pubDBNode.getHost()) && dbName.equalsIgnoreCase(pubDBNode.getDb())
                            && port.equalsIgnoreCase(pubDBNode.getPort())) {
                        enableProgressBar(false);
                        EDBOptionPaneControl.showMessageDialog(PubDatabaseUpdateDialog.this,
                                Messages.getMessage("existing_pub_db_error_msg", new String[]{pubDBNode.getRepGroup().toString()}), getTitle(), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
            // The service is then asked whether the publication schema exists for the new
            // connection values; false stops the save with an error message.
            if (!ServicesProxyFactory.getPublicationServiceProxy(pubServerHost, pubServerPort).
                    isPubSchemaExist(pubDBId, host, Integer.parseInt(port), dbName, user, passwd, dbMode, oraServiceNameFlag, urlOptions)) {
                enableProgressBar(false);
                EDBOptionPaneControl.showMessageDialog(PubDatabaseUpdateDialog.this,
                        Messages.getString("ui.pubCtrlSchmaErr"), getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Only after both checks pass is the service updated, and then the tree node is
            // refreshed with the same values and the tabs reloaded.
            ServicesProxyFactory.getPublicationServiceProxy(pubServerHost, pubServerPort)
                    .updatePubDB(pubDBId, host, Integer.parseInt(port), dbName, user, passwd, dbMode, oraServiceNameFlag, nodePriority, urlOptions);
            mainFrame.refreshPubDatabaseNode(repNode, pubDBId, host, port, dbName, user, passwd, oraServiceNameFlag, nodePriority, urlOptions);
            mainFrame.loadTabsForPublicationDatabaseNode();
            enableProgressBar(false);
            return true;
        } catch (RemoteException exc) {
            enableProgressBar(false);
            JOptionPane.showMessageDialog(this, Messages.getString("GE036"), getTitle(), JOptionPane.ERROR_MESSAGE);
        } catch (RepException re) {
            enableProgressBar(false);
            EDBOptionPaneControl.showMessageDialog(PubDatabaseUpdateDialog.this,
                    Messages.getMessage("db_conn_update_fail_reason", new String[]{re.getMessage()}),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
        } finally {
            setCloseOpertion(true);
        }
        // Reached only after one of the exceptions above was caught, so the result is false.
        enableProgressBar(false);
        return false;
    }

    /**
     * Save runs the shared save path in the worker and disposes the dialog only on success; on
     * failure the dialog stays open with the error already shown.
     */
    private void buttonSaveActionPerformed(java.awt.event.ActionEvent evt) {

        /**
         * Initialize a swing worker for background work.
         */
        SwingWorkerThread worker = new SwingWorkerThread(this) {

            @Override
            protected void doNonUILogic() throws RuntimeException {
                if (savePublicaionHostDBMSInformation()) {
                    PubDatabaseUpdateDialog.this.dispose();
                }
            }

            @Override
            protected void doUIUpdateLogic() throws RuntimeException {
            }
        };
        worker.start();
    }

    /**
     * Empty handler: picking another entry in the sserver list leaves the text fields as they are,
     * though setDatabaseInformation takes the id from the new selection.
     */
    private void sserverDbmsListActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Shows and animates the progress bar together, and hides and stops it together, so the bar is
     * never visible yet still.
     */
    private void enableProgressBar(boolean enable) {
        progressBar.setVisible(enable);
        progressBar.setIndeterminate(enable);
    }

    /**
     * The service-name flag is true only when dbMode is the ORACLE value and the service radio
     * button is selected; for any other type it is false whatever the radio state.
     */
    private boolean isOraServiceNameSelected() {
        if (dbMode == RepConstants.DATABASE_TYPE.ORACLE.getInt()) {
            return serviceRB.isSelected();
        } else {
            return false;
        }
    }

    // Variables declaration - do not modify
    private javax.swing.JButton buttonApply;
    private javax.swing.JButton buttonCancel;
    private javax.swing.JButton buttonSave;
    private javax.swing.JButton buttonTestConn;
    /**
     * The priority combo is placed only in the edb panel's layout, yet setDatabaseInformation
     * reads it for every type.
     */
    private javax.swing.JComboBox<String> cmbNodePriorityLevel;
    private javax.swing.JComboBox<String> dbmsTypeComboBox;
    private javax.swing.JLabel dbmsTypeLabel;
    private javax.swing.JLabel edbDbLabel;
    private javax.swing.JTextField edbDbTextField;
    private javax.swing.JLabel edbDbmsLabel;
    /**
     * One DBMS list per panel; setUIContents fills only the one matching the selected type, always
     * from the same cache.
     */
    private javax.swing.JComboBox<String> edbDbmsList;
    private javax.swing.JLabel edbHostLabel;
    private javax.swing.JTextField edbHostTextField;
    private javax.swing.JLabel edbMessage;
    private javax.swing.JLabel edbPasswdLabel;
    private javax.swing.JPasswordField edbPasswdTextField;
    private javax.swing.JLabel edbPortLabel;
    private javax.swing.JTextField edbPortTextField;
    private javax.swing.JPanel edbSubPanel;
    private javax.swing.JLabel edbUrlOptionsLbl;
    private javax.swing.JTextField edbUrlOptionsTxt;
    private javax.swing.JLabel edbUserLabel;
    private javax.swing.JTextField edbUserTextField;
    private javax.swing.JLabel lblNodePriorityLevel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel oracleUrlOptionsLbl;
    private javax.swing.JTextField oracleUrlOptionsTxt;
    private javax.swing.JLabel orclDbLabel;
    private javax.swing.JLabel orclDbLabel1;
    private javax.swing.JTextField orclDbTextField;
    private javax.swing.JLabel orclDbmsLabel;
    private javax.swing.JComboBox<String> orclDbmsList;
    private javax.swing.JLabel orclHostLabel;
    private javax.swing.JTextField orclHostTextField;
    private javax.swing.JLabel orclMessage;
    private javax.swing.JLabel orclPasswdLabel;
    private javax.swing.JPasswordField orclPasswdTextField;
    private javax.swing.JLabel orclPortLabel;
    private javax.swing.JTextField orclPortTextField;
    private javax.swing.JPanel orclSubPanel;
    private javax.swing.JLabel orclUserLabel;
    private javax.swing.JTextField orclUserTextField;
    /**
     * Toggled only through enableProgressBar.
     */
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel serverUrlOptionsLbl;
    private javax.swing.JRadioButton serviceRB;
    private javax.swing.JRadioButton sidRB;
    private javax.swing.ButtonGroup sidserviceBtnGrp;
    private javax.swing.JPanel sqlServerSubPanel;
    private javax.swing.JTextField sserverDbTextField;
    private javax.swing.JLabel sserverDbmsLabel;
    private javax.swing.JComboBox<String> sserverDbmsList;
    private javax.swing.JLabel sserverHostLabel;
    private javax.swing.JTextField sserverHostTextField;
    private javax.swing.JLabel sserverMessage;
    private javax.swing.JLabel sserverPasswdLabel;
    private javax.swing.JPasswordField sserverPasswdTextField;
    private javax.swing.JLabel sserverPortLabel;
    private javax.swing.JTextField sserverPortTextField;
    private javax.swing.JTextField sserverUrlOptionsTxt;
    private javax.swing.JLabel sserverUserLabel;
    private javax.swing.JTextField sserverUserTextField;

    // End of variables declaration
}
