/*
 * Presents a modal dialog that starts synchronization of one subscription, or of one publication
 * in multi-master mode, and reports the outcome for each table. The constructor builds the
 * widgets. In multi-master mode it fills the publisher address fields from the given host and
 * port; otherwise it looks them up through the subscription service on a SwingWorkerThread.
 * Pressing Synchronize runs a second SwingWorkerThread that calls the matching service proxy and
 * sorts the returned REPLICATION_STATUS array. It then shows a success, partial-failure or
 * total-failure message. While a sync runs, Cancel and the window close button are disabled, and
 * they are turned back on unless the dialog has already been disposed.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.RepConstants.REPLICATION_STATUS;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.SwingWorkerThread;

import java.rmi.RemoteException;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 *
 * The subscription synchronization form which provide UI for
 * subscribing to synchronize the subscriber with the source 
 * database
 */
public class SynchronizeSubscriptionForm extends javax.swing.JDialog {

    /**
     * Replication mode value passed unchanged to getSubscriberInfo and to both synchronize calls;
     * the form never inspects it itself.
     */
    private int dbMode;
    /**
     * Address of the service the dialog talks to: the subscription service in single-master mode,
     * the publication service in multi-master mode.
     */
    private String host;
    private int port;
    /**
     * Name of the subscription (or publication in multi-master mode) being synchronized; it is
     * shown in the title and the read-only name field.
     */
    private String id;
    /**
     * Filled only by the background lookup in setPublisherInfomation, from elements 1 and 2 of the
     * array returned by getSubscriberInfo.
     */
    private String publisherIP, publisherPort;
    /**
     * Chooses between the two paths in the constructor and in btnSynchronizeActionPerformed:
     * publication service when true, subscription service when false.
     */
    private boolean isMMR;
    /** Creates new form SynchronizeSubscriptionForm */
    public SynchronizeSubscriptionForm(JFrame parent, String host, int port, String id, int mode, REPLICATION_GROUP repGroup) {
        // Passing true makes the dialog modal, so the parent frame is blocked until it is
        // disposed.
        super(parent, true);
        dbMode = mode;
        this.host = host;
        this.port = port;
        // id must be assigned before initComponents runs, because initComponents copies it into
        // the subscription name field.
        this.id = id;        
        isMMR = repGroup == REPLICATION_GROUP.MMR ? true : false;
        // Every widget field is null until initComponents creates it, so the title, field and
        // border updates below must come after this call.
        initComponents();
        setTitle(Messages.getString("sync_sub_button_sync") + " - " + id);
        setLocationRelativeTo(parent);
        if (!isMMR) {
            // Single-master mode does not know the publisher address here, so it is fetched
            // asynchronously; until that finishes, the IP and port fields stay empty.
            setPublisherInfomation();
        }
        else {
            // In multi-master mode the dialog already talks to the publication service, so its own
            // host and port are shown as the publisher address. The name label and panel border
            // are relabelled for a publication.
            tbPublisherIP.setText(host);
            tbPublisherPort.setText(String.valueOf(port));
            lblSubscriptioName.setText(Messages.getString("sync_sub_label_pub_name"));
            jPanel1.setBorder(new javax.swing.border.TitledBorder(Messages.getString("sync_sub_label_sync_pub")));
        }
    }

    /**
     * to show operation is busy
     */
    private void showProgressBar(boolean is) {
        // Indeterminate mode gives a moving bar with no percentage, since the remote calls report
        // no progress. Hiding the bar when it is off frees its slot beside the buttons.
        progressBar.setIndeterminate(is);
        progressBar.setVisible(is);
    }
    
    /**
     * to get the publisher Ip and port
     */    
    private void setPublisherInfomation() {
        // The remote lookup and all field updates happen inside doNonUILogic; doUIUpdateLogic is
        // left empty, so nothing is deferred to a second step.
        SwingWorkerThread swt = new SwingWorkerThread(SynchronizeSubscriptionForm.this){
            protected void doNonUILogic() throws RuntimeException {
                showProgressBar(true);
                SubscriptionServiceProxy subscriberServer;
                try {
                    subscriberServer = ServicesProxyFactory.getSubscriptionServiceProxy(host, port);
                    // The returned array is read by position: index 1 is the publisher IP and
                    // index 2 the publisher port. Index 0 is not used by this form.
                    String[] publicationAddress = subscriberServer.getSubscriberInfo(dbMode, id);
                    // At least three elements are needed to reach index 2. For a null or shorter
                    // array the fields stay blank, and validateFieldsValue will then refuse to
                    // synchronize.
                    if (publicationAddress != null && publicationAddress.length > 2) {
                        publisherIP = publicationAddress[1];
                        publisherPort = publicationAddress[2];
                        tbPublisherIP.setText(publisherIP);
                        tbPublisherPort.setText(publisherPort);
                    }
                    showProgressBar(false);
                } catch (RemoteException exc) {
                    showProgressBar(false);
                    // Without a reachable subscription service the dialog has no publisher address
                    // to show, so the error is reported and the dialog closed.
                    JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("GE036"), getTitle(), JOptionPane.ERROR_MESSAGE);
                    dispose();
                }catch(RepException re) {
                    showProgressBar(false);
                    // A removed subscription gets its own localized message; any other
                    // RepException shows its raw message text. Either way the dialog is disposed.
                    if (re.getErrorCode().equals("subscription.subscription_does_not_exist")) {
                        JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("subscription.has_been_removed"), getTitle(), JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, re.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                    }
                    dispose();
                }
                // Runs on the normal path as well as after a caught exception, so the bar is
                // hidden however the lookup ends.
                showProgressBar(false);
            }           
            protected void doUIUpdateLogic() throws RuntimeException {
            }
        };
        swt.start();
    }
    
    /**
     * Builds and lays out the widgets with GroupLayout. Field texts are set only for the read-only
     * name field; the publisher fields are filled later by the constructor or the background
     * lookup.
     */
    private void initComponents() {//GEN-BEGIN:initComponents        
        jPanel1 = new javax.swing.JPanel();
        lblSubscriptioName = new javax.swing.JLabel();
        lblPublisherIP = new javax.swing.JLabel();
        lblPublisherPort = new javax.swing.JLabel();
        tbSubscriptioName = new javax.swing.JTextField();
        tbPublisherIP = new javax.swing.JTextField();
        tbPublisherPort = new javax.swing.JTextField();
        btnCancel = new javax.swing.JButton();
        btnSynchronize = new javax.swing.JButton();
        progressBar = new javax.swing.JProgressBar();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("");
        setResizable(false);
        // Default border title for the single-master case; the constructor replaces it when the
        // group is multi-master.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("sync_sub_label_sync_sub")));
        lblSubscriptioName.setText(Messages.getString("sync_sub_label_sub_name"));
        lblPublisherIP.setText(Messages.getString("sync_sub_label_pub_ip"));
        lblPublisherPort.setText(Messages.getString("sync_sub_label_pub_port"));
        // All three text fields are read-only, so their contents come only from code: the id and
        // the looked-up or given publisher address.
        tbSubscriptioName.setEditable(false);
        tbSubscriptioName.setText(id);
        tbPublisherIP.setEditable(false);
        tbPublisherPort.setEditable(false);
        
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontal layout: a right-aligned label column, a fixed 15-pixel gap, then a column of
        // fields that start at 265 pixels and stretch with the dialog.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(lblPublisherIP)
                .add(lblSubscriptioName)
                .add(lblPublisherPort))
                .add(15, 15, 15)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(tbPublisherPort, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)
                .add(tbSubscriptioName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)
                .add(tbPublisherIP, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE))
                .addContainerGap())
                );
        
        // Vertical layout: three baseline-aligned label and field rows stacked with related
        // spacing. The port field has a fixed preferred height of 21.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(tbSubscriptioName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lblSubscriptioName))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(tbPublisherIP, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lblPublisherIP))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(tbPublisherPort, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lblPublisherPort))
                .addContainerGap())
                );
        btnCancel.setText(Messages.getString("sync_sub_button_cancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        
        btnSynchronize.setText(Messages.getString("sync_sub_button_sync"));
        btnSynchronize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSynchronizeActionPerformed(evt);
            }
        });
        
        // Hidden until showProgressBar(true) is called by one of the worker threads.
        progressBar.setVisible(false);
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The progress bar shares the bottom row with the two buttons and takes the width left
        // over; the buttons sit at the right edge with a 53-pixel gap before them.
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
                .add(53, 53, 53)
                .add(btnSynchronize, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 110, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 110, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
                );
        
        // Forces Cancel and Synchronize to the same width, whichever label is longer.
        layout.linkSize(new java.awt.Component[] {btnCancel, btnSynchronize}, org.jdesktop.layout.GroupLayout.HORIZONTAL);
        
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                .add(layout.createSequentialGroup()
                .add(9, 9, 9)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(btnCancel)
                .add(btnSynchronize)))
                .add(layout.createSequentialGroup()
                .add(14, 14, 14)
                .add(progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
                );
        
        btnSynchronize.getAccessibleContext().setAccessibleName("synchronize");
        pack();
    }//GEN-END:initComponents

    /**
     * validating input fields value
     */    
    private boolean validateFieldsValue()
    {
        // Blank or whitespace-only values count as missing. In single-master mode this is how a
        // failed or short publisher lookup stops a sync attempt.
        if(tbSubscriptioName.getText().trim().equals("") || 
                tbPublisherIP.getText().trim().equals("") ||
                tbPublisherPort.getText().trim().equals(""))
        {
            JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("SE007"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else
            return true;
    }
        
    /**
     * Passing false disables both Cancel and the window close button, so the dialog cannot be
     * disposed while a sync is running. Passing true restores both and makes closing dispose the
     * dialog.
     */
    private void setCloseOpertion(boolean isCancel) {
        this.setDefaultCloseOperation(isCancel ? javax.swing.WindowConstants.DISPOSE_ON_CLOSE : javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        btnCancel.setEnabled(isCancel);
    }

    /**
     * call to verify whether all tables sync have been failed or not
     */ 
    private boolean isAllSyncFailed(REPLICATION_STATUS[] repStatus) {
        boolean allFailed = true;
        for (int i=0; i<repStatus.length; i++) {
            if (repStatus[i] == REPLICATION_STATUS.SUCCESS) {
                allFailed = false;
                break;
            }
        }
        return allFailed;
    }
    
    /**
     * the action which will be taken when the synchronize button is pressed
     */    
    private void btnSynchronizeActionPerformed(java.awt.event.ActionEvent evt) {

        // Both replication paths run inside doNonUILogic. Each one that ends in success disposes
        // the dialog and returns; every other outcome shows a message and re-enables closing so
        // the user can retry or cancel.
        SwingWorkerThread swt = new SwingWorkerThread(SynchronizeSubscriptionForm.this){
            protected void doNonUILogic() throws RuntimeException {
                if (!isMMR) {
                    // Validation runs before the progress bar is shown or closing is disabled, so
                    // this early return leaves the dialog fully usable.
                    if(!validateFieldsValue())
                        return;
                    showProgressBar(true);
                    setCloseOpertion(false);
                    SubscriptionServiceProxy subscriberServer;
                    try {
                        subscriberServer = ServicesProxyFactory.getSubscriptionServiceProxy(host, port);
                        // Synchronizing needs an initial snapshot to exist first. Without one the
                        // user is told so and the dialog is closed without calling synchronize.
                        if (!subscriberServer.hasInitialSnapshot(id)) {
                            showProgressBar(false);
                            JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("subscription.no_initial_snapshot"), getTitle(), JOptionPane.ERROR_MESSAGE);
                            dispose();
                            return;
                        }
                        REPLICATION_STATUS[] repStatus = subscriberServer.synchronize(dbMode, id);
                        // More than one status means the result covers several tables. A single or
                        // missing result is handled in the else branch.
                        if (repStatus != null && repStatus.length > 1) {
                            
                            // This test reads positions 0 and 1 in the order the service returned
                            // them, so it must run before the sort below reorders the array. For
                            // example, [FAILED, NOT_APPLICABLE] selects the changed-structure
                            // message and closes the dialog.
                            if (repStatus != null && repStatus[0] == REPLICATION_STATUS.FAILED && 
                                    repStatus[1] == REPLICATION_STATUS.NOT_APPLICABLE)
                            {
                                JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this,
                                        Messages.getString("smr.sync.failed.dllchanged"), getTitle(),JOptionPane.ERROR_MESSAGE);
                                dispose();
                                return;
                            }
                            
                            // binarySearch below requires a sorted array
                            Arrays.sort(repStatus);
                            // Example: [FAILED, FAILED, NOT_APPLICABLE] has no SUCCESS, so the
                            // total-failure message is shown and the dialog stays open.
                            if (isAllSyncFailed(repStatus)) {
                                showProgressBar(false);
                                JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("smr.sync.failed.all"), getTitle(), JOptionPane.ERROR_MESSAGE);                                
                            }
                            else {
                                // if there is no FALED in the status, which means all tables have been synchronized successfully.
                                if (Arrays.binarySearch(repStatus, REPLICATION_STATUS.FAILED) < 0) {
                                    showProgressBar(false);
                                    JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("SE041"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                    dispose();
                                    return;
                                }
                                else {
                                    showProgressBar(false);
                                    JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("smr.sync.failed.partial"), getTitle(), JOptionPane.WARNING_MESSAGE);
                                }
                            }
                        } else {
                            // With zero or one status, a null result or a first element of FAILED
                            // is treated as failure. Any other single value is reported as
                            // success.
                            if (repStatus == null || repStatus[0] == REPLICATION_STATUS.FAILED) {
                                showProgressBar(false);
                                JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("SE042"), getTitle(), JOptionPane.ERROR_MESSAGE);
                            }
                            else {
                                showProgressBar(false);
                                JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("SE041"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                dispose();
                                return;
                            }
                        }                        
                    } catch (RepException rep_exc) {
                        showProgressBar(false);
                        // Known error codes map to localized messages; any other code falls back
                        // to the exception's own message text.
                        String exCode = rep_exc.getErrorCode().trim();
                        if (exCode.equals("subscription.subscription_does_not_exist")) {
                            JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("subscription.has_been_removed"), getTitle(), JOptionPane.ERROR_MESSAGE);
                        } else if (exCode.equals("subscription.not_transactional_rep_type_error")) {
                            JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("synchronize.not_transaction_rep_type_error"), getTitle(), JOptionPane.ERROR_MESSAGE);
                        } else if (rep_exc.getErrorCode().equals("general.invalid_edb_license_error")) {
                            EDBOptionPaneControl.showMessageDialog(SynchronizeSubscriptionForm.this,
                                rep_exc.getMessage(), "License Exception", JOptionPane.ERROR_MESSAGE);
                        } else if (rep_exc.getMessage().contains("Index") && rep_exc.getMessage().contains("Size")) {
                            JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("smr.sync.failed.partial"),getTitle(),JOptionPane.ERROR_MESSAGE);
                        } else {
                            EDBOptionPaneControl.showMessageDialog(SynchronizeSubscriptionForm.this, rep_exc.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                        }
                    } catch(RemoteException ex) {
                        showProgressBar(false);
                        JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("GE036"), getTitle(), JOptionPane.ERROR_MESSAGE);
                    }
                    // Reached on every path that did not dispose the dialog, including both catch
                    // blocks, so Cancel and window closing always come back after a failed or
                    // partial sync.
                    setCloseOpertion(true);
                }
                else {
                    showProgressBar(true);
                    // Multi-master path: no field validation or snapshot check is done; the
                    // publication service is called directly with the MMR group.
                    setCloseOpertion(false);
                    try {
                        PublicationServiceProxy pubServer = ServicesProxyFactory.getPublicationServiceProxy(host, port);
                        REPLICATION_STATUS[] repStatus = pubServer.synchronize(dbMode, id, REPLICATION_GROUP.MMR);
                        // Sorting orders the statuses by their enum declaration order, which
                        // Arrays.binarySearch needs in order to give a correct answer below.
                        Arrays.sort(repStatus);
                        if (isAllSyncFailed(repStatus)) {
                            showProgressBar(false);
                            // A lone FAILED status selects the changed-structure message; any
                            // other all-failed array, such as [FAILED, FAILED], gets the general
                            // total-failure message.
                            if (repStatus.length==1 && repStatus[0] == REPLICATION_STATUS.FAILED) {
                                JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, 
                                    Messages.getString("mmr.sync.failed.dllchanged"), getTitle(),JOptionPane.ERROR_MESSAGE);                               
                            }
                            else {
                                JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("mmr.sync.failed.all"), getTitle(), JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        else {
                            // As in the single-master path, a negative result means no table
                            // failed, so the multi-master success message is shown and the dialog
                            // closed.
                            if (Arrays.binarySearch(repStatus, REPLICATION_STATUS.FAILED) < 0) {
                                showProgressBar(false);
                                JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("SE110"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                dispose();
                                return;
                            }
                            else {
                                showProgressBar(false);
                                JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("mmr.sync.failed.partial"), getTitle(), JOptionPane.WARNING_MESSAGE);
                            }
                        }
                    } catch (RepException rep_exc) {
                        showProgressBar(false);
                        // Unlike the single-master path, every RepException here shows its raw
                        // message without checking the error code.
                        EDBOptionPaneControl.showMessageDialog(SynchronizeSubscriptionForm.this, rep_exc.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                    } catch(RemoteException rx) {
                        showProgressBar(false);
                        JOptionPane.showMessageDialog(SynchronizeSubscriptionForm.this, Messages.getString("GE036"), getTitle(), JOptionPane.ERROR_MESSAGE);
                    }
                    setCloseOpertion(true);
                }
            }            
            protected void doUIUpdateLogic() throws RuntimeException {
            }
        };
        swt.start();
    }
    
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Closes the dialog directly. The button is disabled while a sync runs, so this cannot
        // happen in the middle of one.
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnSynchronize;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblPublisherIP;
    private javax.swing.JLabel lblPublisherPort;
    private javax.swing.JLabel lblSubscriptioName;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JTextField tbPublisherIP;
    private javax.swing.JTextField tbPublisherPort;
    private javax.swing.JTextField tbSubscriptioName;
    // End of variables declaration//GEN-END:variables
}
