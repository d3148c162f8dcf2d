/*
 * Dialog that takes a licence key, asks the publication server at host and port to validate it and
 * keeps the result in status, which the caller can read after the modal dialog closes. The mute
 * checkbox starts from the value passed in, and close() hands its state to the Commands parent, if
 * the parent is one, when the dialog closes through Cancel or a successful registration. An empty
 * key, a connection failure or a rejected key keeps the dialog open with an error message.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Sends a licence key to the publication server, which checks it. isStatus() tells whether the
 * server accepted the key.
 */
public class RegistrationDialog extends JDialog {
    /**
     * Address of the publication server; a proxy is looked up on each Register click.
     */
    private String host;
    private int port;
    /**
     * Set only by a completed validateLicenseKey call; a connection or server error leaves the
     * earlier value.
     */
    private boolean status = false;
    /**
     * Set only when the parent window is a Commands; otherwise the mute choice is not saved
     * anywhere.
     */
    Commands main = null;

    public RegistrationDialog(Frame parent, boolean modal, String host, int port, boolean muteRegistration) {
        super(parent, modal);
        this.host = host;
        this.port = port;
        if (parent instanceof Commands) main = (Commands) parent;
        initComponents();
        // Set after initComponents, which creates the checkbox.
        cbMute.setSelected(muteRegistration);
        setTitle(Messages.getString("registration_title"));
        setLocationRelativeTo(parent);
    }

    public boolean isStatus() {
        return status;
    }

    private void initComponents() {
        lblKey = new JLabel(Messages.getString("registration_label_key"));
        tfKey = new JTextField();
        cbMute = new JCheckBox(Messages.getString("registration_label_mute"));
        butRegister = new JButton(Messages.getString("reg_mgmt_button_register"));
        butCancel = new JButton(Messages.getString("reg_mgmt_button_cancel"));

        // The window's own close button disposes directly, without close(), so closing that way
        // does not save the mute setting.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        butRegister.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butRegisterActionPerformed(evt);
            }
        });
        butCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                close();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(lblKey)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(tfKey, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(cbMute)
                        .addPreferredGap(LayoutStyle.RELATED, 40, Short.MAX_VALUE)
                        .add(butRegister)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(butCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblKey)
                    .add(tfKey, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .add(12, 12, 12)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cbMute)
                    .add(butCancel)
                    .add(butRegister))
                .addContainerGap())
        );
        pack();
    }

    /**
     * Saves the mute choice first, then disposes; used by Cancel and by a successful registration.
     */
    private void close() {
        if (main != null) main.saveRegistrationMuteSetting(cbMute.isSelected());
        dispose();
    }

    private void butRegisterActionPerformed(ActionEvent evt) {
        // Surrounding whitespace is trimmed, so a key of only spaces counts as empty.
        String key = tfKey.getText().trim();
        if (key.equals("")) {
            JOptionPane.showMessageDialog(this, Messages.getString("registration_key_required"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            // The server's answer replaces status; the true argument is passed through to the
            // check as given.
            status = ServicesProxyFactory.getPublicationServiceProxy(host, port).validateLicenseKey(key, true);
        } catch (RemoteException ex) {
            JOptionPane.showMessageDialog(this, Messages.getMessage("general.remote_server_conn_fail_reason", new Object[] { ex.getMessage() }), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        } catch (RepException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // A rejected key leaves the dialog open with status false.
        if (!status) {
            JOptionPane.showMessageDialog(this, Messages.getString("registration_key_invalid"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Only an accepted key closes the dialog from here, saving the mute setting as Cancel
        // does.
        close();
    }

    private JButton butCancel;
    private JButton butRegister;
    private JCheckBox cbMute;
    private JLabel lblKey;
    private JTextField tfKey;
}
