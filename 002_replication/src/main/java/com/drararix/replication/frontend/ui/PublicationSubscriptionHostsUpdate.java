/*
 * Dialog that fetches the subscription servers a publication server knows, shows one table row per
 * server and sends the edited hosts and ports back. The constructor opens a proxy from the node's
 * host and port and fills the table from getSubscriptionHosts. Model row i matches servers[i], and
 * the update handler relies on that when it copies cells back into the same array objects. If the
 * fetch fails, an error is shown, the table stays empty and Update is disabled.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.remote.SubServers;
import com.drararix.replication.utility.Utility;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Shows the subscription server hosts a publication server knows and lets their host and port
 * be changed.
 */
public class PublicationSubscriptionHostsUpdate extends JDialog {
    /**
     * proxy stays null and servers ends up empty when the constructor's fetch fails; the update
     * handler uses both.
     */
    private PublicationServiceProxy proxy;
    private SubServers[] servers;

    public PublicationSubscriptionHostsUpdate(Frame parent, PublicationServerNode node) {
        super(parent, true);
        initComponents();
        setTitle(Messages.getString("update_sub_servers_title"));
        setLocationRelativeTo(parent);
        try {
            proxy = ServicesProxyFactory.getPublicationServiceProxy(node.getHost(), Integer.parseInt(node.getPort()));
            servers = proxy.getSubscriptionHosts();
        } catch (RemoteException ex) {
            // The parent owns these error boxes because this dialog is not shown yet.
            JOptionPane.showMessageDialog(parent, Messages.getMessage("general.remote_server_conn_fail_reason", new Object[] { ex.getMessage() }), getTitle(), JOptionPane.ERROR_MESSAGE);
        } catch (RepException ex) {
            JOptionPane.showMessageDialog(parent, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        // A failed fetch or a null reply becomes an empty array, so the loop and the length check
        // below work without a null test.
        if (servers == null) servers = new SubServers[0];
        for (SubServers server : servers) {
            // The port goes in as text, the same type the editor writes back, so the update
            // handler can trim and check every cell as a string.
            model.addRow(new Object[] { server.id, server.host, String.valueOf(server.port) });
        }
        // Update can be pressed only with a proxy and at least one row, so its handler never runs
        // with a null proxy.
        butUpdate.setEnabled(proxy != null && servers.length > 0);
    }

    private void initComponents() {
        // Column 0 (ID) is read-only; host and port cells can be edited.
        model = new DefaultTableModel(new Object[] { "ID", "Host", "Port" }, 0) {
            public boolean isCellEditable(int row, int column) {
                return column > 0;
            }
        };
        hostsTable = new JTable(model);
        hostsScrollPane = new JScrollPane(hostsTable);
        butUpdate = new JButton(Messages.getString("reg_mgmt_button_update"));
        butCancel = new JButton(Messages.getString("reg_mgmt_button_cancel"));

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        butUpdate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butUpdateActionPerformed(evt);
            }
        });
        butCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(hostsScrollPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(butUpdate)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(butCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(hostsScrollPane, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(butCancel)
                    .add(butUpdate))
                .addContainerGap())
        );
        pack();
    }

    private void butUpdateActionPerformed(ActionEvent evt) {
        // Commits a cell that is still being edited; without this its typed value would not be in
        // the model yet.
        if (hostsTable.getCellEditor() != null) hostsTable.getCellEditor().stopCellEditing();
        // Checks row by row and writes each valid row into servers[i] at once. Example: rows 0 and
        // 1 valid and row 2 with a port Utility.isValidPort rejects: servers[0] and servers[1] are
        // already changed in the array, the port error appears and no server call is made.
        for (int i = 0; i < servers.length; i++) {
            String host = model.getValueAt(i, 1).toString().trim();
            String port = model.getValueAt(i, 2).toString().trim();
            if (host.equals("") || !Utility.isValidNetworkAddress(host)) {
                Utility.showErrorMessage(this, "general.machine_address_value_error", getTitle());
                return;
            }
            if (!Utility.isValidPort(port)) {
                Utility.showErrorMessage(this, "general.port_value_error", getTitle());
                return;
            }
            servers[i].host = host;
            servers[i].port = Integer.parseInt(port);
        }
        try {
            // The whole array, unchanged rows included, is sent in one call.
            proxy.updateSubscriptionHosts(servers);
        } catch (RemoteException ex) {
            JOptionPane.showMessageDialog(this, Messages.getMessage("general.remote_server_conn_fail_reason", new Object[] { ex.getMessage() }), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        } catch (RepException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Closes only after the server accepted the update; on failure the edits stay in the
        // table.
        dispose();
    }

    private JButton butCancel;
    private JButton butUpdate;
    private JScrollPane hostsScrollPane;
    private JTable hostsTable;
    private DefaultTableModel model;
}
