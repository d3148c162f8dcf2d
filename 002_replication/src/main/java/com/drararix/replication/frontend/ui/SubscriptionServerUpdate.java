/*
 * Lets the user change the host, port, user and password stored on a subscription server node, and
 * whether that login is saved. The constructor copies the node's host, port, user and save flag
 * into the form; the password field starts empty. Pressing the update button runs input checks and
 * a remote login on a SwingWorkerThread. Only after the subscription service at the entered
 * address accepts the user and the encrypted password does the node receive the new values, and
 * then the parent Commands window saves the connections and reloads that server's databases. A
 * failed check or remote error leaves the node unchanged and the window open.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.SubscriptionServerNode;
import com.drararix.replication.security.DESEncrypter;
import com.drararix.replication.utility.SwingWorkerThread;
import com.drararix.replication.utility.Utility;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Changes the connection details of a registered subscription server, as PublicationServerUpdate
 * does for a publication server.
 */
public class SubscriptionServerUpdate extends JFrame {
    /**
     * Values read from the node when the window opens; the constructor uses them to prefill the
     * form, and the update step reads the text fields instead.
     */
    private String host=null;
    private String port=null;
    private String user=null;
    private String password=null;
    /**
     * The node whose setters are called after a successful login; it is changed in place, not
     * replaced by a new object.
     */
    private SubscriptionServerNode mnode;
    /**
     * Set from the parent frame in the constructor; the cast throws ClassCastException for a
     * parent that is not a Commands, and a null parent leaves this null, which the update step
     * checks before calling it.
     */
    Commands main = null;

    public SubscriptionServerUpdate(Frame parent,SubscriptionServerNode mnode) {
        host=mnode.getHost();
        port=mnode.getPort();
        user=mnode.getUser();
        password=mnode.getPassword();
        
        this.mnode=mnode;
        main = (Commands)parent;
        // Must run before the setText calls below, because it creates the fields they write to.
        initComponents();
        
        // Comes after initComponents, whose pack() fixes the window size that centring over the
        // parent depends on.
        this.setLocationRelativeTo(parent);
        this.tfHost.setText(host);
        this.tfPort.setText(port);
        this.txtUser.setText(user);
        // Shows the node's current save choice so an update without touching the box keeps it.
        this.cbSaveLoginInfo.setSelected(mnode.isInfoSaveAllowed());
        
        // Needs /icons/rep.png on the classpath; getResource returns null when it is not found.
        setIconImage(new ImageIcon(SubscriptionServerUpdate.class.getResource("/icons/rep.png")).getImage());
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jProgressBar1 = new JProgressBar();
        butReg = new JButton();
        butCancel = new JButton();
        cbSaveLoginInfo = new JCheckBox();
        lblIP = new JLabel();
        lblPort = new JLabel();
        tfHost = new JTextField();
        tfPort = new JTextField();
        jLabel1 = new JLabel();
        txtUser = new JTextField();
        jLabel2 = new JLabel();
        txtPassword = new JPasswordField();

        // The default close behaviour; the update step switches it to DO_NOTHING_ON_CLOSE while
        // the remote login runs and puts it back afterwards.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Update Subscription Server");
        
                // Hidden until a login is in progress; enableProgressBar shows and hides it.
                jProgressBar1.setVisible(false);

        // Button and label texts come from Messages keys, so the form follows the loaded message
        // bundle.
        butReg.setText(Messages.getString("reg_mgmt_button_update"));
        butReg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butRegActionPerformed(evt);
            }
        });

        butCancel.setText(Messages.getString("reg_mgmt_button_cancel"));
        butCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butCancelActionPerformed(evt);
            }
        });

        cbSaveLoginInfo.setText(Messages.getString("reg_mgmt_label_save_info"));
        cbSaveLoginInfo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        lblIP.setText(Messages.getString("reg_mgmt_label_host"));

        lblPort.setText(Messages.getString("reg_mgmt_label_port"));

        jLabel1.setText(Messages.getString("lbl_user"));

        jLabel2.setText(Messages.getString("lbl_password"));

        // The four labels form a right-aligned column, and the fields stretch from a preferred
        // width of 316. The checkbox and progress bar sit under them, with the buttons pushed to
        // the right by a gap of at least 74.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(lblIP)
                            .add(jLabel2)
                            .add(jLabel1)
                            .add(lblPort))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(tfHost, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                            .add(tfPort, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                            .add(txtUser, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                            .add(txtPassword, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(cbSaveLoginInfo)
                            .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED, 74, Short.MAX_VALUE)
                        .add(butReg)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(butCancel)))
                .addContainerGap())
        );
        // Each label shares a baseline with its field; fixed gaps of 6 and 12 pixels separate the
        // user row and the bottom row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(tfHost, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(lblIP))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(tfPort, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(lblPort))
                .add(6, 6, 6)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtUser, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtPassword, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2))
                .add(12, 12, 12)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(cbSaveLoginInfo)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(butCancel)
                        .add(butReg)))
                .addContainerGap())
        );
 
        // Sizes the window to the layout's preferred sizes.
        pack();
    }

    /**
     * One flag both shows and animates the bar, or hides and stops it, so calls must come in
     * true/false pairs.
     */
    private void enableProgressBar(boolean enable) {
          jProgressBar1.setVisible(enable);
          jProgressBar1.setIndeterminate(enable);
    }
    /**
     * Builds a worker bound to this window and starts it. The checks and remote calls all run in
     * doNonUILogic, and doUIUpdateLogic is empty.
     */
    private void butRegActionPerformed(ActionEvent evt) {
      SwingWorkerThread swt = new SwingWorkerThread(this) {
	protected void doNonUILogic() throws RuntimeException {
	              // Host, port and user are trimmed, but the password is taken as typed, so spaces
	              // in it count.
	              String host = tfHost.getText().trim();
	              String port = tfPort.getText().trim();
	              String user = txtUser.getText().trim();
	              String password = new String(txtPassword.getPassword());
	 			  
	              // Each check shows its own message and stops before any remote call, in the
	              // order host, port, user.
	              if(host.equals("") || !Utility.isValidNetworkAddress(host))
	              	{
	              	  Utility.showErrorMessage(SubscriptionServerUpdate.this,"general.machine_address_value_error",getTitle());
	                      return;
	              	}
	
	              if(port.equals("") || !Utility.isValidPort(port))
	              	{
	              	  Utility.showErrorMessage(SubscriptionServerUpdate.this,"general.port_value_error",getTitle());
	                      return;
	              	}
	
	              //if user not entered
	              if(user.equals(""))
	              	  {
	              	    Utility.showErrorMessage(SubscriptionServerUpdate.this,"general.user_value_error",getTitle());
	              	    return;
	              	  }
	              	  
	              // When Utility.useLocalHost returns false, the update stops without a further
	              // message from this method.
	              if(!Utility.useLocalHost(SubscriptionServerUpdate.this,host))
	                        {
	                            return;
	                        }
	
	              // Closing the window is blocked during the remote calls. Each exit below
	              // restores oldOp and hides the bar before returning.
	              int oldOp=SubscriptionServerUpdate.this.getDefaultCloseOperation();
	              SubscriptionServerUpdate.this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	              enableProgressBar(true);
	          
	              	  {
	              	  	  try
	              	  	  {
	                            // Connects to the newly entered host and port, not the node's old
	                            // ones, so the login tests the new address.
	                            SubscriptionServiceProxy proxy = ServicesProxyFactory.getSubscriptionServiceProxy(host,Integer.parseInt(port));
	                            // The password is encrypted with the method the server names
	                            // before it is sent. This encrypted form is also what the node
	                            // stores below.
	                            password = DESEncrypter.getInstance(proxy.getPasswordEncryptionMethod()).encrypt(password);
	                            boolean autheticated = proxy.authenticate(user,password);
	                            // On rejection the node keeps its old values and the form stays
	                            // open for another try.
	                            if(autheticated == false)
	                            {
	                              enableProgressBar(false);
	                              SubscriptionServerUpdate.this.setDefaultCloseOperation(oldOp);
	                              JOptionPane.showMessageDialog(SubscriptionServerUpdate.this,
	                                                            Messages.getMessage("general.auth_failed_reason", new Object[]{"Invalid User name/password"}),getTitle(),JOptionPane.ERROR_MESSAGE);
	                              return;
	                            }
	
	              		}catch(RemoteException ex)
	              		{
	   				// A RemoteException reports the connection failure with the exception's
	   				// message.
	   				JOptionPane.showMessageDialog(SubscriptionServerUpdate.this,
	                                                              Messages.getMessage("general.remote_server_conn_fail_reason",   new Object[]{ex.getMessage()}),getTitle(),JOptionPane.ERROR_MESSAGE);
	                                    enableProgressBar(false);
	                                    SubscriptionServerUpdate.this.setDefaultCloseOperation(oldOp);
	              		    	    return;
	              		}
	              		catch(RepException ex)
	              		{
	                                // Any RepException is reported under the config-file-not-found
	                                // message key, with its own text filled in.
	                                JOptionPane.showMessageDialog(SubscriptionServerUpdate.this,
	                                                              Messages.getMessage("general.config_file_not_found_error", new Object[]{ex.getMessage()}),getTitle(),JOptionPane.ERROR_MESSAGE);
	                                    enableProgressBar(false);
	                                    SubscriptionServerUpdate.this.setDefaultCloseOperation(oldOp);
	              		    	    return;
	              		}
	              		  
	              				// Reached only after authentication succeeded, so the node never
	              				// holds details the server refused.
	              				SubscriptionServerUpdate.this.mnode.setHost(host);
	              				SubscriptionServerUpdate.this.mnode.setPort(port);
	              				SubscriptionServerUpdate.this.mnode.setUser(user);
	              				SubscriptionServerUpdate.this.mnode.setPassword(password);

	              			SubscriptionServerUpdate.this.mnode.setInfoSaveAllowed(cbSaveLoginInfo.isSelected());
				// Marks the node as logged in with the details just checked.
				SubscriptionServerUpdate.this.mnode.setAuthenticationPassed(true);
	              				
	                        // The connections are saved first, then the databases are loaded from
	                        // the new host and port; both are skipped when no Commands parent was
	                        // given.
	                        if (main != null) {
	                          main.saveReplicatorServersConnection();
	                          main.loadSubscriptionDbs(host, port);
	                        }
	              	  }
				enableProgressBar(false);
	              	  SubscriptionServerUpdate.this.setDefaultCloseOperation(oldOp);
	              	  // Closes the window only on the success path.
	              	  dispose();
	
		}
	protected void doUIUpdateLogic() throws RuntimeException {
	}
	};
	swt.start();
    }

    /**
     * Discards the form without touching the node.
     */
    private void butCancelActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    private JButton butCancel;
    private JButton butReg;
    private JCheckBox cbSaveLoginInfo;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JProgressBar jProgressBar1;
    private JLabel lblIP;
    private JLabel lblPort;
    private JTextField tfHost;
    private JTextField tfPort;
    private JPasswordField txtPassword;
    private JTextField txtUser;
}
