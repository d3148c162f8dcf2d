/*
 * A modal dialog that either creates a subscription to a remote publication or, when built with
 * the second constructor, edits the table filter rules of an existing subscription. In create mode
 * the user enters a publication server address and credentials. Load authenticates and fills the
 * publication combo, picking a publication fills the filter table, and Create sends the checked
 * filter rows with the new subscription to the subscription service. In edit mode the subscription
 * tab is removed and loadFilters fills the table at once, leaving only Update and Cancel. The
 * pubList array fetched by Load is shared by the combo handler and the create path, which find
 * rows in it by publication name. Load, publication selection and Create/Update each run in a
 * SwingWorkerThread, with the progress bar shown and window closing switched off while they work.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.frontend.proxy.MainFrameTablesController;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.security.DESEncrypter;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.SwingWorkerThread;
import com.drararix.replication.utility.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.ArrayUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The mode is fixed by the constructor used: isEdit stays false for the first constructor and
 * becomes true in the second, and the handlers branch on it.
 */
public class CreateSubscriptionForm extends JDialog
{

    /**
     * Database mode and id of the subscriber side; both are passed unchanged to
     * createSubscription, and subDbMode also goes to getSubscriberInfo in edit mode.
     */
    private int subDbMode;
    private long subDBID;
    /**
     * Address of the subscription service, used by getSubscriberInfo, hasJDBCDriverLoaded and
     * createSubscription.
     */
    private String subServerHost;
    private int subServerPort;
    /**
     * Publication server address, publication id and subscription name are set only by the edit
     * constructor and read by loadFilters and the Update path.
     */
    private String pubSvrHost;
    private int pubSvrPort;
    private long pubID;
    private String subName;
    /**
     * Subscription id parsed from the first element of getSubscriberInfo in loadFilters, then
     * stamped into every rule sent on Update.
     */
    private long subID;
    /**
     * Publication database mode taken from the publication node in loadFilters and passed to
     * updateTableFilterRule.
     */
    private int pubDBMode;
    /**
     * Rows from getPublicationList, filled by Load and null before it succeeds. Column 0 is parsed
     * as the db mode, 1 as the db id, 2 is the name shown in the combo, 3 the publication id, and
     * columns 4 and 5 decide which rows are hidden.
     */
    private String[][] pubList;

    /**
     * Holds the parent only when it is a Commands frame, otherwise null; a newly created
     * subscription node is handed to it.
     */
    private Commands main = null;

    /**
     * Driver file names for the missing-driver message, picked by using the publication db mode as
     * the array index.
     */
    private String[] dbmsJDBCDriverFileName = new String[] { "edb-jdbc jar", "ojdbc jar", "jtds jar"};

    /**
     * True only for the filter-rule update form.
     */
    private boolean isEdit;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnCreate;
    private javax.swing.JButton btnLoad;
    private javax.swing.JComboBox cbPubNames;
    private javax.swing.JTable filterTable;
    private javax.swing.JPanel filterTablePanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JProgressBar jProgressBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JPanel subscriptionPanel;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JTextField tbMgmtServerHost;
    private javax.swing.JTextField tbMgmtServerPort;
    private javax.swing.JTextField tbSubscriptioName;
    private javax.swing.JPasswordField txtPassword;
    private javax.swing.JTextField txtUser;

    /** Create new subscription form */
    public CreateSubscriptionForm(Frame parent, String mgmtHost, String mgmtPort, Long subDBID, int subDbMode)
    {
        super(parent,true);
        this.subServerHost = mgmtHost;
        // mgmtPort must be a decimal integer string; new Integer throws NumberFormatException for
        // anything else, before any component is built.
        Integer iPort = new Integer(mgmtPort);
        this.subServerPort = iPort.intValue();
        this.subDbMode = subDbMode;
        this.subDBID = subDBID.longValue();
        // With any other parent, main stays null and a created subscription is not passed on to a
        // frame.
        if (parent instanceof Commands)
        {
            main = (Commands)parent;
        }
        // initComponents ends with pack(), which sets the size that setLocationRelativeTo uses to
        // centre the dialog, so the order matters.
        initComponents();
        setLocationRelativeTo(parent);
    }

    /** Update Filter Rules form */
    public CreateSubscriptionForm(Frame parent, String subHost, int subPort, int subDbMode, long subDBID,
            String pubServerHost, int pubServerPort, long pubID, String subName)
    {
        super(parent,true);
        this.subServerHost = subHost;
        this.subServerPort = subPort;
        this.subDbMode = subDbMode;
        this.subDBID = subDBID;
        this.pubSvrHost = pubServerHost;
        this.pubSvrPort = pubServerPort;
        this.pubID = pubID;
        this.subName = subName;
        // isEdit must be set before the handlers can fire, since Create/Update and validation both
        // check it.
        isEdit = true;
        if (parent instanceof Commands)
        {
            main = (Commands)parent;
        }
        initComponents();
        setTitle(Messages.getString("menu_update_filter_rule"));
        // Only the Filter Rules tab remains; the subscription fields stay empty and are never
        // validated, because the Create handler skips validation when isEdit is true.
        tabbedPane.remove(subscriptionPanel);
        setLocationRelativeTo(parent);
        btnCreate.setText("Update");
        // There is no Load step in edit mode, so Update is enabled at once; loadFilters turns it
        // off again if loading fails.
        btnCreate.setEnabled(true);
        // Runs directly in the constructor, not in a worker, so construction waits for these
        // remote calls.
        loadFilters();
    }

    /**
     * Fills the filter table for the existing subscription: the publication node supplies the db
     * mode kept for Update, getSubscriberInfo supplies the subscription id, and both go into the
     * table model request.
     */
    private void loadFilters()
    {
        try
        {
            PublicationServiceProxy proxy = 
                ServicesProxyFactory.getPublicationServiceProxy(pubSvrHost, pubSvrPort);
            PublicationNode pubNode = proxy.getPublicationNode(pubID);
            this.pubDBMode = pubNode.getDbMode();
            SubscriptionServiceProxy subProxy =
                ServicesProxyFactory.getSubscriptionServiceProxy(subServerHost, subServerPort);
            String[] subInfo = subProxy.getSubscriberInfo(subDbMode, subName);
            // getSubscriberInfo returns strings; element 0 must parse as a long, and a
            // NumberFormatException falls into the catch below like any remote failure.
            this.subID = Long.parseLong(subInfo[0]);
            // Passes the real subscription id, where the create path passes -1 because no
            // subscription exists yet.
            filterTable.setModel(MainFrameTablesController.getAllTablesFilterModel(pubSvrHost, pubSvrPort, pubID, subID, pubNode.getDbMode(),
                    RepConstants.REPLICATION_GROUP.SMR));
            // Column 4 carries the filter id that the Update path parses; zero widths hide it on
            // screen while it stays in the model.
            filterTable.getColumnModel().getColumn(4).setMaxWidth(0);    
            filterTable.getColumnModel().getColumn(4).setMinWidth(0);    
            filterTable.getColumnModel().getColumn(4).setPreferredWidth(0);
        }
        catch (Exception ex)
        {
            // Failures are only printed; disabling Update keeps an empty or partly loaded table
            // from being submitted.
            ex.printStackTrace();
            btnCreate.setEnabled(false);
        }
    }

    /**
     * Builds the widgets, their texts from Messages, the listeners and the GroupLayouts for the
     * subscription tab, the filter tab and the content pane, then packs the dialog.
     */
    private void initComponents()
    {
        btnCancel = new javax.swing.JButton();
        btnCreate = new javax.swing.JButton();
        jProgressBar1 = new javax.swing.JProgressBar();
        tabbedPane = new javax.swing.JTabbedPane();
        subscriptionPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        tbSubscriptioName = new javax.swing.JTextField();
        tbMgmtServerHost = new javax.swing.JTextField();
        tbMgmtServerPort = new javax.swing.JTextField();
        btnLoad = new javax.swing.JButton();
        cbPubNames = new javax.swing.JComboBox();
        jLabel5 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel6 = new javax.swing.JLabel();
        txtUser = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        txtPassword = new javax.swing.JPasswordField();
        filterTablePanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        filterTable = new javax.swing.JTable();

        setTitle(Messages.getString("create_sub_title"));
        setBackground(Color.white);
        setResizable(false);
        
        btnCancel.setText(Messages.getString("create_sub_label_button_cancel"));
        btnCancel.setMaximumSize(new java.awt.Dimension(105, 25));
        btnCancel.setMinimumSize(new java.awt.Dimension(105, 25));
        btnCancel.setPreferredSize(new java.awt.Dimension(105, 25));
        btnCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnCancelActionPerformed(evt);
            }
        });

        btnCreate.setText(Messages.getString("create_sub_label_button_create"));
        // Create starts disabled; Load's UI step enables it once the combo has at least one
        // publication, and the edit constructor enables it directly.
        btnCreate.setEnabled(false);
        btnCreate.setMaximumSize(new java.awt.Dimension(105, 25));
        btnCreate.setMinimumSize(new java.awt.Dimension(105, 25));
        btnCreate.setPreferredSize(new java.awt.Dimension(105, 25));
        btnCreate.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                btnCreateActionPerformed(evt);
            }
        });

        jProgressBar1.setBackground(getBackground());
        // The progress bar stays hidden until showProgressBar(true) is called by a worker.
        jProgressBar1.setVisible(false);

        tabbedPane.setPreferredSize(new java.awt.Dimension(421, 317));



        subscriptionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("create_sub_title")));
        subscriptionPanel.setPreferredSize(new java.awt.Dimension(421, 271));
        jLabel1.setText(Messages.getString("create_sub_label_subname"));

        jLabel2.setText(Messages.getString("create_sub_label_mgmt_host"));

        jLabel3.setText(Messages.getString("create_sub_label_mgmt_port"));

        jLabel4.setText(Messages.getString("create_sub_label_publication_name"));


        btnLoad.setText(Messages.getString("create_sub_label_button_load"));
        btnLoad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLoadActionPerformed(evt);
            }
        });

        cbPubNames.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbPubNamesActionPerformed(evt);
            }
        });

        jLabel5.setFont(new java.awt.Font("DejaVu Sans", 1, 13));
        jLabel5.setText(Messages.getString("create_sub_label_mgmtsrv_info"));
		jLabel6.setText(Messages.getString("lbl_user"));
		jLabel7.setText(Messages.getString("lbl_password"));
		
        // Labels sit in one right-aligned column with the fields beside them; the publication
        // combo and Load button share the last row.
        GroupLayout subscriptionPanelLayout = new GroupLayout(subscriptionPanel);
        subscriptionPanel.setLayout(subscriptionPanelLayout);
        subscriptionPanelLayout.setHorizontalGroup(
            subscriptionPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(subscriptionPanelLayout.createSequentialGroup()
                .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(subscriptionPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(subscriptionPanelLayout.createSequentialGroup()
                                .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(subscriptionPanelLayout.createSequentialGroup()
                                        .add(jLabel1)
                                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(tbSubscriptioName, GroupLayout.PREFERRED_SIZE, 245, GroupLayout.PREFERRED_SIZE))
                                    .add(subscriptionPanelLayout.createSequentialGroup()
                                        .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                                            .add(jLabel2)
                                            .add(jLabel4)
                                            .add(jLabel3)
                                            .add(jLabel6)
                                            .add(jLabel7))
                                        .add(18, 18, 18)
                                        .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                            .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                                .add(tbMgmtServerHost, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                                .add(subscriptionPanelLayout.createSequentialGroup()
                                                    .add(cbPubNames, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE)
                                                    .add(18, 18, 18)
                                                    .add(btnLoad, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .add(tbMgmtServerPort, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                                            .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                                .add(GroupLayout.LEADING, txtPassword)
                                                .add(GroupLayout.LEADING, txtUser, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)))))
                                .add(54, 54, 54))
                            .add(jLabel5)))
                    .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 419, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Host and port fields are kept the same width, and below all four text fields are kept
        // the same height.
        subscriptionPanelLayout.linkSize(new Component[] {tbMgmtServerHost, tbMgmtServerPort}, GroupLayout.HORIZONTAL);	
        subscriptionPanelLayout.setVerticalGroup(
            subscriptionPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(subscriptionPanelLayout.createSequentialGroup()
                .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(tbSubscriptioName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                
                .add(jLabel5)
                .add(14, 14, 14)
                .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(tbMgmtServerHost, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(tbMgmtServerPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3))
                .addPreferredGap(LayoutStyle.RELATED)
                
                .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel6)
                .add(txtUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel7)
                .add(txtPassword, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
               
                
                .add(subscriptionPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cbPubNames, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4)
                    .add(btnLoad))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        
        subscriptionPanelLayout.linkSize(new Component[] {tbMgmtServerHost, tbMgmtServerPort, txtPassword, txtUser}, GroupLayout.VERTICAL);	

        tabbedPane.addTab("Subscription", subscriptionPanel);

        filterTablePanel.setPreferredSize(new java.awt.Dimension(421, 271));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(421, 404));

        // A placeholder model with five columns and no rows; it is replaced by a
        // MainFrameTablesController model whenever a publication is chosen or loadFilters runs.
        filterTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "", "Table", "Type", "Filter Name", "Filter Clause"
            }
        ) {
            Class[] types = new Class [] {
                Object.class,String.class, String.class, String.class, String.class
            };

            // Reports the declared class per column, so column 0 is Object here and the others
            // String.
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });

        jScrollPane1.setViewportView(filterTable);

        GroupLayout filterTablePanelLayout = new GroupLayout(filterTablePanel);
        filterTablePanel.setLayout(filterTablePanelLayout);
        filterTablePanelLayout.setHorizontalGroup(
            filterTablePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        filterTablePanelLayout.setVerticalGroup(
            filterTablePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
        );

        // The filter table sits in its own tab, so in create mode the user switches tabs after
        // picking a publication to tick rules.
        tabbedPane.addTab("Filter Rules", filterTablePanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(tabbedPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(btnCreate, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCancel, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                        .add(10, 10, 10))))
        );

        // Create and Cancel are linked to one width, so the wider label sets both.
        layout.linkSize(new Component[] {btnCancel, btnCreate}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(tabbedPane, GroupLayout.PREFERRED_SIZE, 317, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(btnCreate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(btnCancel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(18, Short.MAX_VALUE))
        );

        // The dialog is not resizable, so the size pack() computes from the preferred sizes is the
        // one it keeps.
        pack();
    }

    /**
     * Load validates only host and port (forCreate is false), so the name and user may still be
     * empty here.
     */
    private void btnLoadActionPerformed(java.awt.event.ActionEvent evt)
    {
    	
        if (!validateFieldsValue(false))
        {
            return;
        }

        SwingWorkerThread swt = new SwingWorkerThread(this)
        {
            @Override
            protected void doNonUILogic()
                    throws RuntimeException
            {
                // Closing the window is switched off while remote work runs; each return path
                // below switches it back on.
                setCloseOpertion(false);
                showProgressBar(true);
                String pubServerHost = tbMgmtServerHost.getText().trim();
                String pubServerPortStr = tbMgmtServerPort.getText().trim();
                Integer pubServerPort = new Integer(pubServerPortStr);
				String user = txtUser.getText().trim();
				// The password is encrypted with DESEncrypter before it is sent, while the user
				// name goes as typed after trimming.
				String password = DESEncrypter.getInstance().encrypt(new String(txtPassword.getPassword()));
				
                try
                {
					// A false result shows an error and returns before the publication list is
					// fetched, so pubList and the combo keep their earlier contents.
					boolean autheticated = ServicesProxyFactory.getPublicationServiceProxy(pubServerHost, pubServerPort.intValue()).authenticate(user,password);
					if (!autheticated)
					{
						showProgressBar(false);
						JOptionPane.showMessageDialog(CreateSubscriptionForm.this,Messages.getMessage("general.auth_failed_reason", new Object[]{"Invalid User name/password"}) ,getTitle(), JOptionPane.ERROR_MESSAGE);
						setCloseOpertion(true);
						return;
					}
                }
                catch (java.rmi.RemoteException ex)
                {
                    JOptionPane.showMessageDialog(CreateSubscriptionForm.this,Messages.getMessage("general.remote_server_conn_fail_reason",new Object[]{ex.getMessage()}) ,getTitle(), JOptionPane.ERROR_MESSAGE);
                    showProgressBar(false);
                    setCloseOpertion(true);
                    return;
                }
                catch(RepException ex)
                {
                    JOptionPane.showMessageDialog(CreateSubscriptionForm.this,Messages.getMessage("general.config_file_not_found_error",new Object[]{ex.getMessage()}) ,getTitle(), JOptionPane.ERROR_MESSAGE);
                    showProgressBar(false);
                    setCloseOpertion(true);
                    return;
                }
                try
                {
                    // The proxy is fetched again for the same host and port; the list holds every
                    // publication the server returns, before filtering.
                    pubList =
                            ServicesProxyFactory.getPublicationServiceProxy(pubServerHost, pubServerPort.intValue()).getPublicationList(null, false);
                    if (pubList != null && pubList.length>0)
                    {
                        // list runs parallel to pubList, and a skipped row leaves a null slot at
                        // its index. For rows A, B, C with B skipped, list is [A, null, C],
                        // removeElements is [1], and after removal the combo gets [A, C].
                        String[] list = new String[pubList.length];
                        List<Integer> removeElements = new ArrayList<Integer>();
                        for (int i = 0; i < list.length; i++)
                        {
                            // A row is dropped only when column 5 equals M and column 4 equals W,
                            // ignoring case; every other row keeps its column 2 name.
                            if (pubList[i][5].equalsIgnoreCase("M") && pubList[i][4].equalsIgnoreCase("W"))
                                removeElements.add(i);
                            else
                                list[i] = pubList[i][2];
                        }

                        // remove from the highest index down so earlier removals don't shift later ones
                        for (int k = removeElements.size() - 1; k >= 0; k--)
                            list = (String[])ArrayUtils.remove(list, removeElements.get(k).intValue());

                        // A fresh model replaces any earlier list. Selecting index 0 fires the
                        // combo's action listener, which loads the first publication's filters; if
                        // every row was dropped the combo is left empty.
                        cbPubNames.setModel(new javax.swing.DefaultComboBoxModel(list));
                        if (list.length > 0)
                            cbPubNames.setSelectedIndex(0);
                    }
                    else
                    {
                        // Reached on a null or empty list; the combo keeps whatever it held
                        // before.
                        showProgressBar(false);
                        setCloseOpertion(true);
                        JOptionPane.showMessageDialog(CreateSubscriptionForm.this, Messages
                                .getString("publisher.no_publication_exist"), getTitle(), JOptionPane.ERROR_MESSAGE);
                    }
                }
                catch (RemoteException re)
                {
                    showProgressBar(false);
                    setCloseOpertion(true);
                    JOptionPane.showMessageDialog(CreateSubscriptionForm.this, Messages
                            .getString("publisher.connection_failure"), getTitle(), JOptionPane.ERROR_MESSAGE);
                }
                catch (RepException re)
                {
                    showProgressBar(false);
                    setCloseOpertion(true);
                    JOptionPane.showMessageDialog(CreateSubscriptionForm.this,
                            Messages.getMessage("general.remote_server_conn_fail_reason",new String[] { re.getMessage() }), getTitle(), JOptionPane.ERROR_MESSAGE);
                }
                // Reached on success and after the two catches above, which have already done the
                // same reset.
                showProgressBar(false);
                setCloseOpertion(true);
            }

            @Override
            protected void doUIUpdateLogic()
                    throws RuntimeException
            {
                // Create is enabled only while the combo holds an entry, so a later Load that
                // yields nothing turns it off again.
                if (cbPubNames.getModel().getSize() <= 0)
                {
                    btnCreate.setEnabled(false);
                }
                else
                {
                    btnCreate.setEnabled(true);
                }
            }
        };
        swt.start();
    }

    private void showProgressBar(boolean show)
    {
        // Indeterminate mode is used because the remote calls give no progress figures; hiding
        // also stops the animation.
        jProgressBar1.setIndeterminate(show);
        jProgressBar1.setVisible(show);
    }

    /**
     * Checks run in a fixed order and only the first failure's message is shown. forCreate false
     * checks just host and port; true adds the subscription name first, then a selected
     * publication and a non-empty user. The password is never checked. With an empty name and a
     * bad host, forCreate true reports only the name.
     */
    private boolean validateFieldsValue(boolean forCreate)
    {
        String mgmtServerHost = tbMgmtServerHost.getText().trim();
        String mgmtServerPort = tbMgmtServerPort.getText().trim();
		String user = txtUser.getText().trim();
		
        if (forCreate && tbSubscriptioName.getText().trim().equals(""))
        {
            JOptionPane.showMessageDialog(this, Messages.getString("create_sub_name_required"), getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (mgmtServerHost.equals("") || !Utility.isValidNetworkAddress(mgmtServerHost))
        {
            Utility.showErrorMessage(this, "general.machine_address_value_error", getTitle());
            return false;
        }
        if (mgmtServerPort.equals("") || !Utility.isValidPort(mgmtServerPort))
        {
            Utility.showErrorMessage(this, "general.port_value_error", getTitle());
            return false;
        }

        if (forCreate && (cbPubNames.getModel().getSelectedItem() == null))
        {
            JOptionPane.showMessageDialog(this, Messages
                    .getString("create_sub_select_pub"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
		if (forCreate && user.equals(""))
		{
			Utility.showErrorMessage(this, "general.user_value_error", getTitle());
			return false;
		}
        return true;
    }

    private void setCloseOpertion(boolean enabled)
    {
        // Switches between DO_NOTHING_ON_CLOSE while work runs and DISPOSE_ON_CLOSE afterwards;
        // until the first call the dialog keeps the JDialog default.
        setDefaultCloseOperation(enabled ? this.DISPOSE_ON_CLOSE : this.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Shared by Create and Update. Create mode validates and checks the host first, then a worker
     * collects the checked filter rows and either creates the subscription or, after a
     * confirmation, updates the rules.
     */
    private void btnCreateActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (!isEdit)
        {
            if (!validateFieldsValue(true))
            {
                return;
            }
            // A false result from Utility.useLocalHost stops the action before any worker starts.
            if (!Utility.useLocalHost(this, tbMgmtServerHost.getText().trim()))
            {
                return;
            }
        }
        SwingWorkerThread swt = new SwingWorkerThread(this)
        {
            @Override
            protected void doNonUILogic()
                    throws RuntimeException
            {
                showProgressBar(true);
                String subName = null;
                String pubName = null;
                long pubId = -1;
                String pubServerHost = null;
                String pubServerPortStr = null;
                int pubServerPort = -1;
                int pubDbMode = -1;
                long pubDbId = -1;
                // Create mode reads its values from the fields and pubList; edit mode uses the
                // fields set by the constructor and loadFilters, so these locals keep their -1 and
                // null defaults.
                if (!isEdit)
                {
                    subName = tbSubscriptioName.getText().trim();
                    pubName = cbPubNames.getSelectedItem().toString();
                    int selectedIndexInPubList = -1;
                    // Finds the pubList row whose column 2 equals the chosen name, ignoring case.
                    // With pubList [A, B, C] and combo [A, C], choosing C gives index 2, so the id
                    // comes from pubList[2][3] and not from the combo index 1.
                    for (String[] pubs : pubList)
                    {
                        selectedIndexInPubList++;
                        if (pubs[2].equalsIgnoreCase(pubName))
                            break;
                    }
                    pubId = Long.parseLong(pubList[selectedIndexInPubList][3]);
                    pubServerHost = tbMgmtServerHost.getText().trim();
                    pubServerPortStr = tbMgmtServerPort.getText().trim();
                    pubServerPort = Integer.parseInt(pubServerPortStr);
                    pubDbMode = Integer.parseInt(pubList[selectedIndexInPubList][0]);
                    pubDbId = Integer.parseInt(pubList[selectedIndexInPubList][1]);
                }

                // Closing is switched off only after the parsing above, just before the remote
                // calls.
                setCloseOpertion(false);
                try
                {
                    if (!isEdit)
                    {
                        SubscriptionServiceProxy proxy =
                                ServicesProxyFactory.getSubscriptionServiceProxy(subServerHost, subServerPort);
                        // The driver check is skipped for EnterpriseDB, PostgreSQL and
                        // EnterpriseDB PG-mode publishers; for other modes a false
                        // hasJDBCDriverLoaded stops before any rule is collected.
                        if (pubDbMode != RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()
								&& pubDbMode != RepConstants.DATABASE_TYPE.POSTGRESQL.getInt()
								&& pubDbMode != RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt()
                                && !proxy.hasJDBCDriverLoaded(pubDbMode, pubDbMode))
                        {
                            showProgressBar(false);
                            JOptionPane.showMessageDialog(CreateSubscriptionForm.this, Messages.getMessage(
                                    "db_jdbc_driver_not_found",
                                    new Object[] {RepConstants.DATABASE_TYPE.getDatabaseType(pubDbMode).toString(), dbmsJDBCDriverFileName[pubDbMode]}),
                                    getTitle(), JOptionPane.ERROR_MESSAGE);

                            setCloseOpertion(true);
                            return;
                        }
                    }
                    // Create table & filter list
                    Hashtable<String, Long> tableFilterMap = new Hashtable<String, Long>();
                    // Only rows whose column 0 is Boolean true become rules; column 1 is the table
                    // name used as the key and column 4 the hidden filter id string.
                    ArrayList<TableFilterRule> filterRuleList = new ArrayList<TableFilterRule>();
                    DefaultTableModel filterTableModel = (DefaultTableModel)filterTable.getModel();
                    for (int i = 0; i < filterTableModel.getRowCount(); i++)
                        if ((Boolean)filterTableModel.getValueAt(i, 0) == true)
                        {
                            // Two checked rows for the same table stop the action with a warning;
                            // nothing is sent, and the form stays open so a row can be unticked.
                            if (tableFilterMap.containsKey((String)filterTableModel.getValueAt(i, 1)))
                            {
                                JOptionPane.showMessageDialog(CreateSubscriptionForm.this,
                                        "Multiple filters of same table are not allowed", getTitle(),
                                        JOptionPane.WARNING_MESSAGE);
                                showProgressBar(false);
                                setCloseOpertion(true);
                                return;
                            }
                            // A rule carries the subscription id in edit mode and -1 when
                            // creating, because the subscription does not exist yet.
                            filterRuleList.add(new TableFilterRule(Long.parseLong((String)filterTableModel.getValueAt(i,
                                    4)), isEdit ? subID : -1));
                            // The map serves only the duplicate check above; its values are not
                            // read afterwards.
                            tableFilterMap.put((String)filterTableModel.getValueAt(i, 1), Long
                                    .parseLong((String)filterTableModel.getValueAt(i, 4)));
                        }
                    // Update asks for confirmation first; cancelling returns with the table
                    // unchanged and the dialog open.
                    if (isEdit)
                    {
                        int option =
                                JOptionPane.showConfirmDialog(CreateSubscriptionForm.this, Messages
                                        .getString("update_filter_rule_warning"), getTitle(),
                                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                        if (option != JOptionPane.OK_OPTION)
                        {
                            showProgressBar(false);
                            setCloseOpertion(true);
                            return;
                        }
                        PublicationServiceProxy proxy =
                                ServicesProxyFactory.getPublicationServiceProxy(pubSvrHost, pubSvrPort);
                        // Sends the whole checked set in one call, and the set may be empty when
                        // no row is ticked.
                        proxy.updateTableFilterRule(pubDBMode, pubID, subID, filterRuleList
                                .toArray(new TableFilterRule[0]));
                        JOptionPane.showMessageDialog(CreateSubscriptionForm.this, Messages
                                .getString("publication_update_table_filter_rules_success"), getTitle(),
                                JOptionPane.INFORMATION_MESSAGE);
                        // The dialog closes only after the success message has been dismissed.
                        dispose();
                    }
                    else
                    {
                        SubscriptionNode sNode = null;
                        // The subscriber side, chosen publication and checked rules go in one
                        // call; the last argument is passed as null.
                        sNode =
                                ServicesProxyFactory.getSubscriptionServiceProxy(subServerHost, subServerPort)
                                        .createSubscription(subDbMode, subDBID, subName, pubDbMode, pubDbId, pubId,
                                                pubServerHost, pubServerPort,
                                                filterRuleList.toArray(new TableFilterRule[0]),null);
                        // A non-null node means the subscription was created: it is handed to the
                        // main frame and the dialog closes, while null keeps the dialog open for
                        // another try.
                        if (sNode != null)
                        {
                            if (main != null)
                            {
                                main.addSubscriptionNode(sNode);
                            }
                            showProgressBar(false);
                            JOptionPane.showMessageDialog(CreateSubscriptionForm.this, Messages
                                    .getString("SE034"), getTitle(), JOptionPane.INFORMATION_MESSAGE);  
                            dispose();
                        }
                        else
                        {
                            showProgressBar(false);
                            JOptionPane.showMessageDialog(CreateSubscriptionForm.this, Messages
                                    .getString("SE035"), getTitle(), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
                catch (RemoteException ex)
                {
                    showProgressBar(false);
                    JOptionPane.showMessageDialog(CreateSubscriptionForm.this, Messages
                            .getString("GE036"), getTitle(), JOptionPane.ERROR_MESSAGE);
                }
				catch (RepException re)
				{
					showProgressBar(false);
					// This error code gets its own message; every other RepException shows its own
					// text through EDBOptionPaneControl.
					if (re.getErrorCode().equals("publisher.failure_determining_rep_type")) {
						JOptionPane.showMessageDialog(CreateSubscriptionForm.this, Messages
								.getString("subscriber.create_sub_failure_due_to_pub_rep_type"), getTitle(), JOptionPane.ERROR_MESSAGE);
					} else {
						EDBOptionPaneControl.showMessageDialog(CreateSubscriptionForm.this, re.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
					}

				}
				
                // Also runs on the success paths that have already disposed the dialog.
                showProgressBar(false);
                setCloseOpertion(true);
            }

            @Override
            protected void doUIUpdateLogic()
                    throws RuntimeException
            {}
        };
        swt.start();
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt)
    {

        // Cancel stays enabled during background work; only the window's close control is switched
        // off.
        dispose();
    }

    private void cbPubNamesActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Fires on each selection, including the one Load makes with setSelectedIndex; a null or
        // blank item does nothing.
        if ((cbPubNames.getSelectedItem() != null)
                && !cbPubNames.getSelectedItem().toString().trim().equals(""))
        {
            SwingWorkerThread swt = new SwingWorkerThread(this)
            {
                @Override
                protected void doNonUILogic()
                        throws RuntimeException
                {
                    setCloseOpertion(false);
                    showProgressBar(true);
                    String pubServerHost = tbMgmtServerHost.getText().trim();
                    String pubServerPortStr = tbMgmtServerPort.getText().trim();
                    Integer iPubPort = new Integer(pubServerPortStr);
                    int pubServerPort = iPubPort;
                    try
                    {
                        String pubName = cbPubNames.getSelectedItem().toString();
                        PublicationServiceProxy proxy =
                                ServicesProxyFactory.getPublicationServiceProxy(pubServerHost, pubServerPort);
                        // The publication id is asked from the server by name, while the db mode
                        // below is read from the matching pubList row.
                        long pubID = proxy.getPublicationId(pubName);
                        // combo entries may be fewer than pubList entries, so look the publication up by name
                        int selectedIndexInPubList = -1;
                        for (String[] pubs : pubList)
                        {
                            selectedIndexInPubList++;
                            if (pubs[2].equalsIgnoreCase(pubName))
                                break;
                        }
                        // Uses the same name lookup as the create path, so index 0 is the db mode
                        // of the chosen publication.
                        int pubDbMode = Integer.parseInt(pubList[selectedIndexInPubList][0]);
                        // Passes -1 as the subscription id because no subscription exists yet in
                        // create mode.
                        filterTable
                                .setModel(MainFrameTablesController.getAllTablesFilterModel(pubServerHost,
                                        pubServerPort, pubID, -1, pubDbMode, RepConstants.REPLICATION_GROUP.SMR));
                        // A new model brings new columns, so the filter id column has to be hidden
                        // again each time.
                        filterTable.getColumnModel().getColumn(4).setMaxWidth(0);    
                        filterTable.getColumnModel().getColumn(4).setMinWidth(0);    
                        filterTable.getColumnModel().getColumn(4).setPreferredWidth(0);
                    }
                    catch (RemoteException re)
                    {
                        showProgressBar(false);
                        setCloseOpertion(true);
                        JOptionPane.showMessageDialog(CreateSubscriptionForm.this, Messages
                                .getString("publisher.connection_failure"), getTitle(), JOptionPane.ERROR_MESSAGE);
                    }
                    catch (RepException re)
                    {
                        showProgressBar(false);
                        setCloseOpertion(true);
                        JOptionPane.showMessageDialog(CreateSubscriptionForm.this,
                                Messages.getMessage("general.remote_server_conn_fail_reason",
                                        new String[] { re.getMessage() }), getTitle(), JOptionPane.ERROR_MESSAGE);
                    }
                    // Reached on success and after either catch, so the progress bar is always
                    // hidden and closing switched back on.
                    showProgressBar(false);
                    setCloseOpertion(true);
                }

                @Override
                protected void doUIUpdateLogic()
                        throws RuntimeException
                {}
            };
            swt.start();
        }
    }

}
