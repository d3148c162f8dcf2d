/*
 * A modal dialog that points a subscription at another publication-server host and port. The
 * constructor fills the fields with the subscription's current publication-server address and puts
 * its name in the title. The update button validates the input on a SwingWorkerThread. It then
 * asks the subscription service on the owning subscription server to change the subscription and
 * fetches the changed subscription node. Finally it hands the old and new nodes to the parent
 * Commands window to refresh the tree. Failures show a message and leave the dialog open; success
 * shows a message and closes it.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.nodes.SubscriptionServerNode;
import com.drararix.replication.utility.SwingWorkerThread;
import com.drararix.replication.utility.Utility;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Points a subscription at another host and port of its publication server.
 */
public class UpdateSubscriptionForm extends JDialog {
    private SubscriptionNode subNode;
    /**
     * Set only when the parent is a Commands; otherwise it stays null and the tree refresh is
     * skipped.
     */
    Commands main = null;

    public UpdateSubscriptionForm(Frame parent, SubscriptionNode subNode) {
        // The dialog is modal, so the parent frame takes no input while it is open.
        super(parent, true);
        this.subNode = subNode;
        if (parent instanceof Commands) main = (Commands) parent;
        initComponents();
        // The subscription's toString() is used as its display name here and as its key in the
        // remote calls.
        setTitle(Messages.getMessage("update_sub_title", new Object[] { subNode.toString() }));
        tfHost.setText(subNode.getPubSrvHost());
        // The port is held as a number on the node and shown as text.
        tfPort.setText(String.valueOf(subNode.getPubSrvPort()));
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        lblHost = new JLabel(Messages.getString("sync_sub_label_pub_ip"));
        lblPort = new JLabel(Messages.getString("sync_sub_label_pub_port"));
        tfHost = new JTextField();
        tfPort = new JTextField();
        jProgressBar1 = new JProgressBar();
        butUpdate = new JButton(Messages.getString("reg_mgmt_button_update"));
        butCancel = new JButton(Messages.getString("reg_mgmt_button_cancel"));

        // Unlike the server update window, this dialog does not block closing while the remote
        // call runs.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jProgressBar1.setVisible(false);
        butUpdate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butUpdateActionPerformed(evt);
            }
        });
        // Cancel closes the dialog without contacting any server.
        butCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        // The two labels form a right-aligned column beside fields with a preferred width of 250.
        // The progress bar and buttons share the bottom row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(lblHost)
                            .add(lblPort))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(tfHost, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                            .add(tfPort, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)))
                    .add(layout.createSequentialGroup()
                        .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 74, Short.MAX_VALUE)
                        .add(butUpdate)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(butCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(tfHost, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(lblHost))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(tfPort, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(lblPort))
                .add(12, 12, 12)
                .add(layout.createParallelGroup(GroupLayout.CENTER)
                    .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(butCancel)
                    .add(butUpdate))
                .addContainerGap())
        );
        pack();
    }

    /**
     * One flag both shows and animates the bar, or hides and stops it.
     */
    private void enableProgressBar(boolean enable) {
        jProgressBar1.setVisible(enable);
        jProgressBar1.setIndeterminate(enable);
    }

    /**
     * Starts a worker whose doNonUILogic does the checks and remote calls; its doUIUpdateLogic is
     * empty.
     */
    private void butUpdateActionPerformed(ActionEvent evt) {
        SwingWorkerThread swt = new SwingWorkerThread(this) {
            protected void doNonUILogic() throws RuntimeException {
                String host = tfHost.getText().trim();
                String port = tfPort.getText().trim();
                // Empty input is rejected before the format checks. Each failure shows its own
                // message and stops before any remote call.
                if (host.equals("") || !Utility.isValidNetworkAddress(host)) {
                    Utility.showErrorMessage(UpdateSubscriptionForm.this, "general.machine_address_value_error", getTitle());
                    return;
                }
                if (port.equals("") || !Utility.isValidPort(port)) {
                    Utility.showErrorMessage(UpdateSubscriptionForm.this, "general.port_value_error", getTitle());
                    return;
                }
                // When Utility.useLocalHost returns false, the update stops without a further
                // message here.
                if (!Utility.useLocalHost(UpdateSubscriptionForm.this, host)) return;

                enableProgressBar(true);
                // The subscription lives on the subscription server two levels up: server, database, subscription.
                SubscriptionServerNode ssNode = (SubscriptionServerNode) subNode.getParent().getParent();
                // The name sent to the server to identify the subscription in both remote calls.
                String subName = subNode.toString();
                try {
                    // The call goes to the owning subscription server at its stored address; the
                    // entered host and port are only passed as the new target.
                    SubscriptionServiceProxy proxy = ServicesProxyFactory.getSubscriptionServiceProxy(ssNode.getHost(), Integer.parseInt(ssNode.getPort()));
                    // A false result means the server did not change the subscription, so no tree
                    // refresh happens.
                    if (!proxy.updateSubscription(subName, host, Integer.parseInt(port))) {
                        enableProgressBar(false);
                        JOptionPane.showMessageDialog(UpdateSubscriptionForm.this, Messages.getMessage("update_sub_failed", new Object[] { subName }), getTitle(), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Fetches the subscription as the server now holds it. If this returns null,
                    // the copy below is skipped but the refresh still receives null.
                    SubscriptionNode newNode = proxy.getSubscriptionNode(subName);
                    if (newNode != null) {
                        // The fetched node is given the old node's subscription-server host and
                        // port.
                        newNode.setSubSvrHost(subNode.getSubSvrHost());
                        newNode.setSubSvrPort(subNode.getSubSvrPort());
                    }
                    if (main != null) main.refreshSubscriptionNode(subNode, newNode);
                } catch (RemoteException ex) {
                    // A RemoteException reports the connection failure with the exception's
                    // message.
                    enableProgressBar(false);
                    JOptionPane.showMessageDialog(UpdateSubscriptionForm.this, Messages.getMessage("general.remote_server_conn_fail_reason", new Object[] { ex.getMessage() }), getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
                } catch (RepException ex) {
                    // A RepException's own message is shown as is.
                    enableProgressBar(false);
                    JOptionPane.showMessageDialog(UpdateSubscriptionForm.this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                enableProgressBar(false);
                // Reached only after the update and refresh; the dialog closes once the message is
                // dismissed.
                JOptionPane.showMessageDialog(UpdateSubscriptionForm.this, Messages.getString("update_sub_success"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
                dispose();
            }

            protected void doUIUpdateLogic() throws RuntimeException {
            }
        };
        swt.start();
    }

    private JButton butCancel;
    private JButton butUpdate;
    private JProgressBar jProgressBar1;
    private JLabel lblHost;
    private JLabel lblPort;
    private JTextField tfHost;
    private JTextField tfPort;
}
