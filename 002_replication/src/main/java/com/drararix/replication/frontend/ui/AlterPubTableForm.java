/*
 * A dialog that takes SQL text for one published table and sends it, with dbMode, the publication
 * name and the table name, to the publication service at host and port through
 * replicateDDLChanges. The constructor stores the target fields before building the widgets,
 * because the label and title are built from them. Apply trims the text and refuses an empty one.
 * It then runs the remote call in a SwingWorkerThread while an indeterminate progress bar shows.
 * Success closes the dialog, and a failure leaves it open with the text kept for another try.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.SwingWorkerThread;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Takes an ALTER TABLE statement for a published table and has the publication server apply it
 * to the publication database and replicate it.
 */
public class AlterPubTableForm extends JDialog {
    private String host;
    private int port;
    private String pubName;
    private String tableName;
    private int dbMode;

    public AlterPubTableForm(Frame parent, boolean modal, String host, int port, String pubName, String tableName, int dbMode, String repType) {
        super(parent, modal);
        this.host = host;
        this.port = port;
        this.pubName = pubName;
        this.tableName = tableName;
        this.dbMode = dbMode;
        // The fields must be set before this call, since the label text reads tableName and
        // pubName, which would otherwise still be null.
        initComponents();
        // The title is also used as the caption of every message box raised by Apply.
        setTitle(Messages.getMessage("alter_pub_table_title", new Object[] { tableName }));
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        lblSql = new JLabel(Messages.getMessage("alter_pub_table_label_sql", new Object[] { tableName, pubName }));
        taSql = new JTextArea(8, 50);
        sqlScrollPane = new JScrollPane(taSql);
        jProgressBar1 = new JProgressBar();
        butApply = new JButton(Messages.getString("pub_update_button_apply"));
        butCancel = new JButton(Messages.getString("reg_mgmt_button_cancel"));

        // Closing the window disposes it, the same as Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jProgressBar1.setVisible(false);
        butApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butApplyActionPerformed(evt);
            }
        });
        butCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the scroll pane can stretch from a preferred width of 450 up to
        // Short.MAX_VALUE. The gap of 74 or more before Apply also stretches, which keeps both
        // buttons at the right edge as the dialog widens.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lblSql)
                    .add(sqlScrollPane, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 74, Short.MAX_VALUE)
                        .add(butApply)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(butCancel)))
                .addContainerGap())
        );
        // Vertically, only the scroll pane grows (preferred height 150). The progress bar and
        // buttons sit on one centred row below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lblSql)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(sqlScrollPane, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.CENTER)
                    .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(butCancel)
                    .add(butApply))
                .addContainerGap())
        );
        // pack sizes the dialog from the preferred sizes, so the constructor's
        // setLocationRelativeTo centres a dialog of its final size.
        pack();
    }

    /**
     * Visibility and the indeterminate animation are switched together, so the bar only animates
     * while it is shown.
     */
    private void enableProgressBar(boolean enable) {
        jProgressBar1.setVisible(enable);
        jProgressBar1.setIndeterminate(enable);
    }

    private void butApplyActionPerformed(ActionEvent evt) {
        // Trimming means text of only blanks or newlines, such as "  \n", becomes "" and is
        // rejected below without any remote call.
        final String sql = taSql.getText().trim();
        if (sql.equals("")) {
            JOptionPane.showMessageDialog(this, Messages.getString("alter_pub_table_sql_required"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // sql is final so this anonymous subclass can capture it.
        SwingWorkerThread swt = new SwingWorkerThread(this) {
            protected void doNonUILogic() throws RuntimeException {
                enableProgressBar(true);
                try {
                    ServicesProxyFactory.getPublicationServiceProxy(host, port).replicateDDLChanges(dbMode, pubName, tableName, sql);
                } catch (RemoteException ex) {
                    // Each failure path hides the bar and returns before the success message. This
                    // keeps the dialog and the typed SQL in place.
                    enableProgressBar(false);
                    // The text of the RemoteException fills placeholder {0} of the connection
                    // failure message.
                    JOptionPane.showMessageDialog(AlterPubTableForm.this, Messages.getMessage("general.remote_server_conn_fail_reason", new Object[] { ex.getMessage() }), getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
                } catch (RepException ex) {
                    enableProgressBar(false);
                    EDBOptionPaneControl.showMessageDialog(AlterPubTableForm.this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Reached only when replicateDDLChanges returned without an exception. The dialog
                // closes only after the user dismisses the success message.
                enableProgressBar(false);
                JOptionPane.showMessageDialog(AlterPubTableForm.this, Messages.getString("alter_pub_table_success"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
                dispose();
            }

            // Left empty because all the work, including the message boxes, is done in
            // doNonUILogic.
            protected void doUIUpdateLogic() throws RuntimeException {
            }
        };
        swt.start();
    }

    private JButton butApply;
    private JButton butCancel;
    private JProgressBar jProgressBar1;
    private JLabel lblSql;
    private JScrollPane sqlScrollPane;
    private JTextArea taSql;
}
