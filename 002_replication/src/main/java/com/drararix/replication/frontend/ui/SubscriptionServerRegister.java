/*
 * Dialog that takes a subscription server's host, port, user and password, checks them,
 * authenticates against the server and, on success, adds the server to the Commands window, saves
 * the connection list and loads its databases. The work runs in a SwingWorkerThread started by the
 * Register button, all of it in doNonUILogic, while doUIUpdateLogic is empty. While the server is
 * contacted the progress bar runs and the window cannot be closed, and every return after that
 * point restores both. Without a Commands parent, the input is still checked but no server is
 * contacted and the dialog just closes.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.security.DESEncrypter;
import com.drararix.replication.utility.SwingWorkerThread;
import com.drararix.replication.utility.Utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Registers a subscription server in the console, as PublicationServerRegister does for a
 * publication server.
 */
public class SubscriptionServerRegister extends javax.swing.JDialog {
	/**
	 * Set only when the parent window is a Commands; all registration work depends on it.
	 */
	Commands main = null;
	private JButton butCancel;
	private JButton butReg;
	private JCheckBox cbSaveLoginInfo;
	private JLabel jLabel1;
	private JLabel jLabel2;
	/**
	 * Hidden until a registration attempt starts.
	 */
	private JProgressBar jProgressBar1;
	private JLabel lblIP;
	private JLabel lblPort;
	private JTextField tfHost;
	private JTextField tfPort;
	private JPasswordField txtPassword;
	private JTextField txtUser;

	public SubscriptionServerRegister(java.awt.Frame parent, boolean modal) {
		super(parent, modal);

		if (parent instanceof Commands) main = (Commands) parent;
		initComponents();
		setLocationRelativeTo(parent);
	}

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

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Register Subscription Server");
		jProgressBar1.setVisible(false);

		butReg.setText(Messages.getString("reg_mgmt_button_register"));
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
		// Host and port the form starts with; the user can overwrite both.
		tfHost.setText("localhost");
		tfPort.setText("9052");

		jLabel1.setText(Messages.getString("lbl_user"));
		jLabel2.setText(Messages.getString("lbl_password"));

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(cbSaveLoginInfo)
							.add(jProgressBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 104, Short.MAX_VALUE)
						.add(butReg)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
						.add(butCancel))
					.add(layout.createSequentialGroup()
						.add(20, 20, 20)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
							.add(lblIP)
							.add(jLabel1)
							.add(lblPort)
							.add(jLabel2))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(txtUser, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE)
							.add(tfPort, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE)
							.add(tfHost, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE)
							.add(txtPassword, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE))))
				.addContainerGap())
		);
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(tfHost, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(lblIP))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(tfPort, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(lblPort))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(txtUser, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(jLabel1))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(txtPassword, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(jLabel2))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.add(cbSaveLoginInfo)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jProgressBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(butCancel)
						.add(butReg)))
				.addContainerGap())
		);
		pack();
	}

	/**
	 * true shows the bar and makes it animate without a known end; false hides it and stops the
	 * animation.
	 */
	private void enableProgressBar(boolean enable) {
		jProgressBar1.setVisible(enable);
		jProgressBar1.setIndeterminate(enable);
	}

	private void butRegActionPerformed(ActionEvent evt) {
		// Everything below runs in doNonUILogic of the SwingWorkerThread started at the end of
		// this method.
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			@Override
			protected void doNonUILogic() throws RuntimeException {
				// The password is read untrimmed, unlike the other fields.
				String host = tfHost.getText().trim();
				String port = tfPort.getText().trim();
				String user = txtUser.getText().trim();
				String password = new String(txtPassword.getPassword());

				// Checks run in order host, port, user; the first failure shows its message and
				// stops before anything is changed.
				if (host.equals("") || !Utility.isValidNetworkAddress(host)) {
					Utility.showErrorMessage(SubscriptionServerRegister.this, "general.machine_address_value_error", getTitle());
					return;
				}

				if (port.equals("") || !Utility.isValidPort(port)) {
					Utility.showErrorMessage(SubscriptionServerRegister.this, "general.port_value_error", getTitle());
					return;
				}

				if (user.equals("")) {
					Utility.showErrorMessage(SubscriptionServerRegister.this, "general.user_value_error", getTitle());
					return;
				}

				// A false result from Utility.useLocalHost ends the attempt before the progress
				// bar or close operation are touched.
				if (!Utility.useLocalHost(SubscriptionServerRegister.this, host)) return;

				// Keeps the current close operation so each later return can put it back after
				// closing is blocked during the server calls.
				int oldOp = getDefaultCloseOperation();
				setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				enableProgressBar(true);

				if (main != null) {
					try {
						SubscriptionServiceProxy proxy = ServicesProxyFactory.getSubscriptionServiceProxy(host, Integer.parseInt(port));
						// The password is encrypted with the method the server reports before
						// authenticate is called, and this encrypted value, not the typed one, is
						// what addSubscriptionServer receives later.
						password = DESEncrypter.getInstance(proxy.getPasswordEncryptionMethod()).encrypt(password);
						// A false answer shows the authentication error with a fixed reason text
						// and leaves the dialog open.
						boolean autheticated = proxy.authenticate(user, password);
						if (!autheticated) {
							enableProgressBar(false);
							setDefaultCloseOperation(oldOp);
							JOptionPane.showMessageDialog(SubscriptionServerRegister.this, Messages.getMessage("general.auth_failed_reason", new Object[] { "Invalid User name/password" }), getTitle(), JOptionPane.ERROR_MESSAGE);
							return;
						}
					} catch (RemoteException ex) {
						JOptionPane.showMessageDialog(SubscriptionServerRegister.this, Messages.getMessage("general.remote_server_conn_fail_reason", new Object[] { ex.getMessage() }), getTitle(), JOptionPane.ERROR_MESSAGE);
						enableProgressBar(false);
						setDefaultCloseOperation(oldOp);
						return;
					} catch (RepException ex) {
						JOptionPane.showMessageDialog(SubscriptionServerRegister.this, Messages.getMessage("general.config_file_not_found_error", new Object[] { ex.getMessage() }), getTitle(), JOptionPane.ERROR_MESSAGE);
						enableProgressBar(false);
						setDefaultCloseOperation(oldOp);
						return;
					}
					// Order: register the server in the console, save the connection list, then
					// load the server's databases.
					main.addSubscriptionServer(host, port, cbSaveLoginInfo.isSelected(), user, password);
					main.saveReplicatorServersConnection();
					main.loadSubscriptionDbs(host, port);
				}
				// Restores the progress bar and close operation before closing, as the error paths
				// do.
				enableProgressBar(false);
				setDefaultCloseOperation(oldOp);
				dispose();
			}

			// Nothing is left for after the worker step; the dialog is already disposed in
			// doNonUILogic.
			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
			}
		};
		swt.start();
	}

	private void butCancelActionPerformed(ActionEvent evt) {
		dispose();
	}
}
