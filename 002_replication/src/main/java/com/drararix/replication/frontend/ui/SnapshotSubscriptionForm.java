/*
 * A modal dialog that names the subscription (or, for the MMR group, the publication) to snapshot,
 * shows where its publisher lives, and runs the snapshot on a background worker. Construction
 * builds the widgets, then setPublisherInfomation fills the publisher address fields on a worker
 * thread and sets the RMI server hostname property to the local address that reaches that
 * publisher. Clicking the snapshot button checks the fields, locks closing, and calls either the
 * publication service (MMR) or the subscription service (other groups) through proxies. With
 * verbose output on, a callback object tied to the output area is passed along and unexported once
 * the call returns. Outcomes and errors appear in message boxes, and closing is allowed again at
 * the end.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.remote.SnapshotCallback;
import com.drararix.replication.remote.XDBRMISocketFactory;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.SwingWorkerThread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;

/**
 * Dialog used to take a snapshot of a subscription.
 */
@SuppressWarnings("serial")
public class SnapshotSubscriptionForm extends JDialog {
    
    /**
     * Database mode of the subscriber, passed unchanged to the lookup and snapshot service calls.
     */
    private Integer subDbMode;
    private String subHost;
    private int subPort;
    /**
     * Shown in the title and name field; on the MMR path it is parsed with Integer.parseInt, so it
     * must be numeric there.
     */
    private String subscriptionID;
    /**
     * Publisher address filled by setPublisherInfomation; getLocalHost connects to it to find the
     * local interface for RMI callbacks.
     */
    private String publisherIP;
    private String publisherPort;
    private boolean update = true;
    /**
     * Progress callback, non-null only while a verbose snapshot call is running; each snapshot
     * path nulls it again in its finally block.
     */
    private SnapshotCallback rs = null;
    /**
     * Chooses the service paths: setPublisherInfomation tests for SMR, while the snapshot button
     * tests for MMR.
     */
    private RepConstants.REPLICATION_GROUP repGroup; 
    /**
     * These four are set only by the multi-master constructor; with the other constructor they
     * keep their defaults (null and zero).
     */
    private String pubName;
    private long pubDBID;
    private long mdnID;
    private int mdnDBMode;
    

    /**
     * Returns the mode given to the multi-master constructor, or 0 when the other constructor was
     * used.
     */
    public int getMdnDBMode()
    {
    	return mdnDBMode;
    }
    
    /** Creates new form SnapshotSubscriptionForm */
    public SnapshotSubscriptionForm(JFrame parent, String subHost, int subPort, String subscriptionID,
            boolean update, int subDbMode, RepConstants.REPLICATION_GROUP repGroup) {
        // Modal, so the parent frame takes no input while this dialog is open.
        super(parent, true);
        
        // Assigned before initComponents because that method reads subscriptionID for the title
        // and the name field.
        this.subDbMode = subDbMode;
        this.subHost = subHost;
        this.subPort = subPort;
        this.subscriptionID = subscriptionID;
        this.update = update;
        this.repGroup = repGroup;
        initComponents();
        
        // The output area stays hidden until verbose output is ticked; pack then sizes the dialog
        // without it.
        jScrollPane1.setVisible(false);
        outputArea.setVisible(false);
       
        pack();
        
        setTitle(Messages.getString("sub_snapshot_button_snapshot") + " - " + subscriptionID);
        setLocationRelativeTo(parent);
        
        // The publisher address is filled in on a worker thread after construction. Until that
        // finishes the fields are blank, and validateFieldsValue refuses a snapshot. For MMR the
        // multi-master constructor starts it once its own fields are set.
        if (repGroup != RepConstants.REPLICATION_GROUP.MMR) {
            setPublisherInfomation();
        }
    }

    /** Creates new form SnapshotSubscriptionForm for a multi-master publication */
    public SnapshotSubscriptionForm(JFrame parent, String subHost, int subPort, String subscriptionID,
            boolean update, int subDbMode, RepConstants.REPLICATION_GROUP repGroup,
            String pubName, long pubDBID, long mdnID, int mdnDBMode) {
    	
    	// The delegated constructor runs first and, for MMR, does not start the worker, so the
    	// fields below are set before the worker reads pubName.
    	this(parent,subHost,subPort,subscriptionID,update,subDbMode,repGroup);
    	
    		this.pubDBID = pubDBID;
    		this.pubName = pubName;
    		this.mdnID = mdnID;
    		this.mdnDBMode = mdnDBMode;
    		if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
    			setPublisherInfomation();
    		}
    }

    /**
     * Indeterminate mode animates without a known amount of progress; passing false both stops it
     * and hides the bar.
     */
    private void showProgressBar(boolean show) {
        progressBar.setIndeterminate(show);
        progressBar.setVisible(show);
    }
    
    /**
     * Fills the publisher fields on a SwingWorkerThread so the remote lookup does not run inline
     * in the constructor; on any handled failure it shows a message and disposes the dialog.
     */
    private void setPublisherInfomation(){
        
        SwingWorkerThread swt = new SwingWorkerThread(this) {
            
            @Override
            protected void doNonUILogic() throws RuntimeException {
            	
                try {
                	
                	// For SMR the subscription service returns an array whose entries 1 and 2 are
                	// taken as the publisher IP and port; a null or shorter array leaves both
                	// fields blank, so validateFieldsValue later refuses the snapshot.
                	if(repGroup == RepConstants.REPLICATION_GROUP.SMR){
                		SubscriptionServiceProxy subscriberServer = ServicesProxyFactory.getSubscriptionServiceProxy(subHost, subPort);
                		
                        String[] publicationAddress = subscriberServer.getSubscriberInfo(subDbMode, subscriptionID);
                        if (publicationAddress != null && publicationAddress.length >= 3) {
                            publisherIP = publicationAddress[1];
                            publisherPort = publicationAddress[2];
                            
                            tbPublisherIP.setText(publisherIP);
                            tbPublisherPort.setText(publisherPort);
                        }
                	}else{
                		// For other groups the publisher is taken to be the same host and port the
                		// dialog was opened with, and the first row, title and name field switch
                		// to the publication name.
                		publisherIP = subHost;
                		publisherPort = String.valueOf(subPort);
                		
                		tbPublisherIP.setText(subHost);
                        tbPublisherPort.setText(String.valueOf(subPort));
                        
                        jLabel1.setText("Publication Name");
                        setTitle(Messages.getString("sub_snapshot_button_snapshot") + " - " + pubName);
                        
                        tbSubscriptioName.setText(pubName);
                	}
                    
                    // Runs after the publisher address is known, because getLocalHost opens a
                    // connection to that address.
                    setRMIServerHostAddress();
                } catch (RemoteException exc) {
                    // A remote failure means the address could not be found, so the dialog is
                    // closed instead of left with blank fields.
                    JOptionPane.showMessageDialog(SnapshotSubscriptionForm.this,
                            Messages.getString("GE036"),
                            getTitle(), JOptionPane.ERROR_MESSAGE);
                    dispose(); 
                } catch (RepException re){
                    // This one error code gets a localized removed-subscription message; every
                    // other code shows the exception text.
                    if(re.getErrorCode().equals("subscription.subscription_does_not_exist")) {
                        JOptionPane.showMessageDialog(SnapshotSubscriptionForm.this, Messages.getString("subscription.has_been_removed"), getTitle(), JOptionPane.ERROR_MESSAGE);
                    }else{
                    	 JOptionPane.showMessageDialog(SnapshotSubscriptionForm.this, re.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                    }
                	
                	SnapshotSubscriptionForm.this.dispose();
                }
            }

            // Left empty: all work, including setting the field texts, happens in doNonUILogic.
            @Override
            protected void doUIUpdateLogic() throws RuntimeException {
            }
        };
        
        swt.start();
    }

    /**
     * Builds the widgets and the two GroupLayouts: a titled panel with three label and field rows,
     * a verbose checkbox, the hidden output area, and a row holding the progress bar and buttons.
     */
    private void initComponents() { // GEN-BEGIN:initComponents
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		tbSubscriptioName = new JTextField();
		tbPublisherIP = new JTextField();
		tbPublisherPort = new JTextField();
		btnCancel = new JButton();
		btnTakeSnapshot = new JButton();
		progressBar = new JProgressBar();
		cbVerboseOutput = new JCheckBox();
		jScrollPane1 = new JScrollPane();
		outputArea = new JTextArea();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Messages.getString("sub_snapshot_button_snapshot") + " - " + subscriptionID);
		setResizable(false);
		jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Snapshot"));
		jLabel1.setText(Messages.getString("sub_snapshot_label_sub_name"));
		jLabel2.setText(Messages.getString("sub_snapshot_label_pub_ip"));
		jLabel3.setText(Messages.getString("sub_snapshot_label_pub_port"));
		// All three fields are read-only; their values come only from the constructor or the
		// publisher lookup.
		tbSubscriptioName.setEditable(false);
		tbSubscriptioName.setText(subscriptionID);
		tbPublisherIP.setEditable(false);
		tbPublisherPort.setEditable(false);
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// Horizontally: a 23-pixel indent, right-aligned labels, a 15-pixel gap, then the fields
		// column stretching to the panel edge.
		jPanel1Layout
				.setHorizontalGroup(jPanel1Layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								jPanel1Layout
										.createSequentialGroup()
										.add(23, 23, 23)
										.add(
												jPanel1Layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.TRAILING)
														.add(jLabel2).add(
																jLabel3).add(
																jLabel1))
										.add(15, 15, 15)
										.add(
												jPanel1Layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.TRAILING)
														.add(tbPublisherPort)
														.add(tbPublisherIP)
														.add(org.jdesktop.layout.GroupLayout.LEADING,
																tbSubscriptioName))
										.addContainerGap()));
		// Vertically: three baseline-aligned label and field rows, pushed to the bottom by a
		// stretching gap above them.
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								jPanel1Layout
										.createSequentialGroup()
										.addContainerGap(
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.add(
												jPanel1Layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(jLabel1)
														.add(
																tbSubscriptioName,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												jPanel1Layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(
																tbPublisherIP,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(jLabel2))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												jPanel1Layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(
																tbPublisherPort,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(jLabel3))
										.addContainerGap()));
		// The Close button disposes the dialog; setCloseOpertion disables it while a snapshot
		// runs.
		btnCancel.setText(Messages.getString("sub_snapshot_button_close"));
		btnCancel.setPreferredSize(new java.awt.Dimension(80, 25));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});
		btnTakeSnapshot.setText(Messages.getString("sub_snapshot_button_snapshot"));
		btnTakeSnapshot.setMaximumSize(new java.awt.Dimension(105, 25));
		btnTakeSnapshot.setMinimumSize(new java.awt.Dimension(105, 25));
		btnTakeSnapshot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnTakeSnapshotActionPerformed(evt);
			}
		});
		// Hidden until showProgressBar(true) is called at the start of a snapshot.
		progressBar.setVisible(false);
		cbVerboseOutput
				.setText("Verbose Output  (Warning: Do not select if remotely connected in a NAT environment)");
		// Each checkbox change shows or hides the output area and repacks the dialog.
		cbVerboseOutput.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				cbVerboseOutputStateChanged(evt);
			}
		});
		outputArea.setEditable(false);
		// Black background with bright green text for the streamed snapshot output.
		outputArea.setBackground(new java.awt.Color(0, 0, 0));
		outputArea.setColumns(20);
		outputArea.setForeground(new java.awt.Color(51, 255, 0));
		outputArea.setRows(5);
		outputArea.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jScrollPane1.setViewportView(outputArea);
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally: the button row (118-pixel progress bar, stretching gap, snapshot button,
		// 110-pixel Close), then the panel, checkbox and output area, all sharing one column.
		layout.setHorizontalGroup(layout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING).add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								layout.createSequentialGroup().add(progressBar,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										118,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
										org.jdesktop.layout.LayoutStyle.RELATED,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE).add(btnTakeSnapshot,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
										org.jdesktop.layout.LayoutStyle.RELATED).add(
										btnCancel,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										110,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								jPanel1,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE).add(
								layout.createSequentialGroup().add(
										cbVerboseOutput).add(0, 0,
										Short.MAX_VALUE)).add(jScrollPane1))
						.addContainerGap()));
		// Links the two buttons so they always get the same width.
		layout.linkSize(new java.awt.Component[] { btnCancel, btnTakeSnapshot },
				org.jdesktop.layout.GroupLayout.HORIZONTAL);
		// Vertically: panel, checkbox, output area at a fixed 161 pixels, an 18-pixel gap, then
		// 24-pixel buttons with the progress bar on the same row.
		layout
				.setVerticalGroup(layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								layout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												jPanel1,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(cbVerboseOutput)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(jScrollPane1,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												161,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(18, 18, 18)
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(
																org.jdesktop.layout.GroupLayout.TRAILING,
																layout
																		.createParallelGroup(
																				org.jdesktop.layout.GroupLayout.BASELINE)
																		.add(
																				btnTakeSnapshot,
																				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																				24,
																				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
																		.add(
																				btnCancel,
																				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																				24,
																				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
														.add(
																org.jdesktop.layout.GroupLayout.TRAILING,
																progressBar,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
										.addContainerGap()));
		// Gives the snapshot button an accessible name independent of its localized text.
		btnTakeSnapshot.getAccessibleContext().setAccessibleName("takeSnapshot");
		pack();
	} // GEN-END:initComponents


    // Check if all fields get entered...
    private boolean validateFieldsValue() {
        // Fails if any of the three fields is empty after trimming, for example when the SMR
        // lookup returned fewer than three entries and the IP and port were never set.
        if (tbSubscriptioName.getText().trim().equals("")
                || tbPublisherIP.getText().trim().equals("")
                || tbPublisherPort.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, Messages.getString("SE063"),
                    getTitle(), JOptionPane.ERROR_MESSAGE);

            return false;
        }

        return true;
    }
    
    /**
     * Passing false makes the window close button do nothing and disables Close, so the dialog
     * cannot be closed mid-snapshot; true restores dispose-on-close.
     */
    private void setCloseOpertion(boolean enabled) {
        this.setDefaultCloseOperation(enabled ? WindowConstants.DISPOSE_ON_CLOSE : WindowConstants.DO_NOTHING_ON_CLOSE);
        btnCancel.setEnabled(enabled);
    }

    /**
     * Runs the snapshot on a worker thread: validate, lock closing, call the chosen service with
     * an optional callback, report the result, then unlock closing.
     */
    private void btnTakeSnapshotActionPerformed(ActionEvent evt) {
    	
    	
        SwingWorkerThread swt = new SwingWorkerThread(this) {
            @Override
            protected void doNonUILogic() throws RuntimeException {
                // Closing is blocked while the fields are checked, and the previous close
                // operation is restored if they fail.
                int oldCloseOption = getDefaultCloseOperation();
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                if (!validateFieldsValue()) {
                    setDefaultCloseOperation(oldCloseOption);
                    return;
                }
                // Closing stays locked for the whole remote call and is enabled again only after
                // the result or a handled exception is shown.
                setCloseOpertion(false);
                try {
                    showProgressBar(true);
                    boolean bResult = false;
                    // MMR snapshots go through the publication service at the host and port the
                    // dialog was opened with.
                    if(repGroup == RepConstants.REPLICATION_GROUP.MMR){
                    	PublicationServiceProxy pubServer = ServicesProxyFactory.getPublicationServiceProxy(subHost, subPort);
                    	
                    	if (cbVerboseOutput.isSelected()) {
                    		try {
                                // The server supplies the callback port, and both socket factories
                                // use it, so the callback listens on a port the server chose.
                                int snapshotCallbackPort = pubServer.getGUISnapshotCallbackPort();
                                rs = new RemoteSnapshotCallbackImpl(outputArea, snapshotCallbackPort,
                                		new XDBRMISocketFactory(snapshotCallbackPort),
                                		new XDBRMISocketFactory(snapshotCallbackPort));  // update the output area
                                
                            } catch (RemoteException ex) {
                                ex.printStackTrace();
                            }
                        }
                    	
                    	try {
                    	// subscriptionID is parsed as an int here, for example "12" becomes 12; a
                    	// non-numeric ID throws NumberFormatException, which none of the catches
                    	// below handle.
                    	bResult = pubServer.takeMMRSnapShot(mdnDBMode, pubName, 
                    			Integer.parseInt(subscriptionID), pubDBID, mdnID, rs, null, false, subDbMode);
                    	} finally {
                    	if (rs != null) {
                            // Passing true unexports the callback even if a call into it is still
                            // in progress. This releases its port once the snapshot call has ended.
                            UnicastRemoteObject.unexportObject(rs, true);
                            // Cleared so the next click does not reuse a callback that was already
                            // unexported.
                            rs = null;
                        }
                    	}

                    }else{
                    	// Every group other than MMR takes the snapshot through the subscription
                    	// service.
                    	SubscriptionServiceProxy subscriberServer = ServicesProxyFactory.getSubscriptionServiceProxy(subHost, subPort);
                    	
                        
                        if (cbVerboseOutput.isSelected()) {
                            try {
                                // The plain constructor is used here, without the server-supplied
                                // callback port of the MMR path.
                                rs = new RemoteSnapshotCallbackImpl(outputArea);  // update the output area
                                
                            } catch (RemoteException ex) {
                                ex.printStackTrace();
                            }
                        }
                    	try {
                    	bResult = subscriberServer.takeSnapshot(subDbMode, 
                                subscriptionID, rs, false);
                    	} finally {
                    	if (rs != null) {
                            // Unexported in finally so the callback's port is released whether the
                            // call returns or throws.
                            UnicastRemoteObject.unexportObject(rs, true);
                            rs = null;
                        }
                    	}
                    }
                	
                    // The boolean result only chooses between the success and failure message; the
                    // progress bar is hidden in both cases.
                    if (bResult) {

                        showProgressBar(false);
                        JOptionPane.showMessageDialog(SnapshotSubscriptionForm.this,
                                Messages.getString("SE061"),
                                getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        showProgressBar(false);
                        JOptionPane.showMessageDialog(SnapshotSubscriptionForm.this,
                                Messages.getString("SE062"),
                                getTitle(), JOptionPane.ERROR_MESSAGE);
                    }
                } catch (RepException rep_exc) {
                    showProgressBar(false);
                    if(rep_exc.getErrorCode().equals("subscription.subscription_does_not_exist")) {
                        JOptionPane.showMessageDialog(SnapshotSubscriptionForm.this, Messages.getString("subscription.has_been_removed"), getTitle(), JOptionPane.ERROR_MESSAGE);
                    }else if(rep_exc.getErrorCode().equals("general.invalid_edb_license_error")){
                    	// License errors go through EDBOptionPaneControl with a fixed title, not
                    	// the dialog title.
                    	EDBOptionPaneControl.showMessageDialog(SnapshotSubscriptionForm.this, rep_exc.getMessage(), "License Exception", JOptionPane.ERROR_MESSAGE);
                    }else{
                    	JOptionPane.showMessageDialog(SnapshotSubscriptionForm.this, rep_exc.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                    }

                } catch (RemoteException ex) {
                  showProgressBar(false);
                  JOptionPane.showMessageDialog(SnapshotSubscriptionForm.this, Messages.getString("GE036"), getTitle(), JOptionPane.ERROR_MESSAGE);
                  ex.printStackTrace();
              } 
                // Reached after success, failure or either handled exception, so the dialog can be
                // closed again.
                setCloseOpertion(true);
            }

            @Override
            protected void doUIUpdateLogic() throws RuntimeException {
            }
        };
        swt.start();
    } // GEN-LAST:event_btnTakeSnapshotActionPerformed

    /**
     * Disposes the dialog; this is also the default close behaviour when closing is not locked.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {// GEN-FIRST:event_btnCancelActionPerformed
        dispose();
    } // GEN-LAST:event_btnCancelActionPerformed

    /**
     * Repacking after the visibility change lets the dialog grow to fit the output area and shrink
     * back.
     */
    private void cbVerboseOutputStateChanged(ChangeEvent evt) {// GEN-FIRST:event_cbVerboseOutputStateChanged
        jScrollPane1.setVisible(cbVerboseOutput.isSelected());
        outputArea.setVisible(cbVerboseOutput.isSelected());
        pack();
    } // GEN-LAST:event_cbVerboseOutputStateChanged
    /**
     * Finds which local address reaches the publisher by connecting to it and reading the socket's
     * local address.
     */
    private InetAddress getLocalHost() throws SocketException,
            UnknownHostException, IOException {

       
        Socket s = null;
        // Port 9000 is used when publisherPort is null or not numeric; for example "abc" gives
        // 9000, while "7800" gives 7800.
        int _port = 9000;
        try {
            if (publisherPort != null) {
                _port = Integer.parseInt(publisherPort);
            }
        } catch (NumberFormatException nfe) {
            // ignore
        }
        try {
            // The connection must succeed; a refused or unreachable publisher throws an
            // IOException, which the caller handles, and the socket is closed in finally either
            // way.
            s = new Socket(publisherIP, _port);
            return s.getLocalAddress();
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }
    
    /**
     * Sets java.rmi.server.hostname, the host RMI writes into stubs of objects exported
     * afterwards, so the server's snapshot callbacks reach this machine on the address that routes
     * to the publisher.
     */
    private void setRMIServerHostAddress() {
        try {
            InetAddress localHost = getLocalHost();
            String localHostName = localHost.getHostAddress();
            System.setProperty("java.rmi.server.hostname", localHostName);
        } catch (UnknownHostException ex) {
            // On failure the property is left unchanged and the reason is written to the output
            // area, which is only visible with verbose output.
            outputArea.setText(getClass().getName() + " - Unable to obtain IP:" + ex.getMessage() + "\n"); // NOI18N
        } catch (SocketException se) {
            outputArea.setText(getClass().getName() + " - Unable to obtain IP:" + se.getMessage() + "\n"); // NOI18N
            
        } catch (IOException se) {
            outputArea.setText(getClass().getName() + " - Unable to obtain IP:" + se.getMessage() + "\n"); // NOI18N
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnTakeSnapshot;
    /**
     * Read only when a snapshot starts; changing it during a snapshot affects the output area's
     * visibility, not the call.
     */
    private javax.swing.JCheckBox cbVerboseOutput;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Target of the snapshot callback's progress text and of setRMIServerHostAddress's error
     * messages.
     */
    private javax.swing.JTextArea outputArea;
    private javax.swing.JProgressBar progressBar;
    /**
     * Filled by the publisher lookup and checked by validateFieldsValue before a snapshot.
     */
    private JTextField tbPublisherIP;
    private JTextField tbPublisherPort;
    private JTextField tbSubscriptioName;
}//GEN-END:variables
