/*
 * Shows a modal dialog in which a published table's row filter clause can be viewed, checked
 * against the publication server, or replaced there. The constructor copies table, schema,
 * publication id, server host and port, database mode and publication database id out of the
 * TableNode and its two ancestor nodes, then builds the form around that state. Validate and
 * Update each start a SwingWorkerThread that sends the stored ids and the trimmed text to the
 * publication service proxy and reports the outcome in message dialogs. Closing the window from
 * its title bar is switched off while a remote call runs and switched back on afterwards. Key
 * events keep both action buttons enabled only while the text is non-blank.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.TableNode;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.SwingWorkerThread;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal (super(parent, true) and setModal(true)), so the owner frame takes no input while the
 * dialog is showing.
 */
public class UpdateTableFilterClauseDialog extends JDialog
{
    // The command instance. We use this to refresh the filter clause info of the published table
    // once the update succeeds.
    Commands command = null;

    // The publication name ( parent node )
    private String pubName = "";

    // The pub_id.
    private Long pubId = null;

    // The host and port of the remote node.
    private String pubHost = "";
    /**
     * Stays -1 only until the constructor copies the publication node's server port.
     */
    private int pubPort = -1;

    // The pub_db_id that we would be working with.
    private Long pubDBId = -1L;

    // The schema that we are working with.
    private String schemaName = "";

    // The table that we are working with.
    private String tableName = "";

    // The old filter clause. If this is "" or null, then we may have to enter the same.
    // If not null, we can update it.
    private String oldFilterCluase = "";

    /**
     * Copied from the publication node and passed unchanged as the first argument of both remote
     * calls.
     */
    private int dbMode;

    /** Creates new form UpdateTableFilterClause */
    public UpdateTableFilterClauseDialog(Frame parent, TableNode tableNode, Object filter, boolean onlyViewing)
    {
        // The second argument makes the dialog modal to its parent frame.
        super(parent, true);

        // Extract information from the TableNode. We would require the following information to execute this
        // command : publisher-host, publisher-port, schema-name, table-name.

        // Set the table and schema name.
        tableName = tableNode.getTableName();
        schemaName = tableNode.getSchemaName();

        // Set the publication name and host/port.
        PublicationNode pubNode = (PublicationNode)tableNode.getParent();
        pubName = pubNode.getUserObject().toString();
        // The publication id is sent only by the update call; the verify call identifies the table
        // by database id, schema and name alone.
        pubId = pubNode.getPubID();
        pubHost = pubNode.getPubSvrHost();
        pubPort = pubNode.getPubSvrPort();
        dbMode = pubNode.getDbMode();

        // The cast requires the publication node's parent to be a PublicationDatabaseNode; any
        // other parent throws ClassCastException here.
        PublicationDatabaseNode dbNode = (PublicationDatabaseNode)pubNode.getParent();
        pubDBId = dbNode.getPubDBId();

		// A null filter is kept as null rather than turned into "", so the text area starts empty
		// and the emptiness check below disables both action buttons.
		if(filter != null)
        	oldFilterCluase = filter.toString();
		else
			oldFilterCluase = null;

        // Only an opener that is a Commands frame can have its display refreshed after an update;
        // otherwise command stays null and the refresh is skipped.
        if(parent instanceof Commands)
            command = (Commands)parent;

        // Must run after the fields above are set, because the form uses tableName in its border
        // title and oldFilterCluase as the initial text.
        initComponents();

        // Runs after pack() inside initComponents, so the final size is known when the dialog is
        // centred on the parent.
        setLocationRelativeTo(parent);

        // If user has chose "View" option then hide the editing controls and make the text-area non-editable.
        if(onlyViewing)
        {
            // In view mode the info text and both action buttons are hidden and only Close is
            // left.
            filterMessageScrollPane.setVisible(false);
            buttonUpdate.setVisible(false);
            buttonTestClause.setVisible(false);
            filterClauseTextArea.setEditable(false);
        }

        // If the filter-clause is empty ( or null ), then disable the update and validate buttons.
        if((oldFilterCluase == null) || (oldFilterCluase.equals("")))
        {
            // These stay disabled until a key event in the text area finds non-blank text.
            buttonUpdate.setEnabled(false);
            buttonTestClause.setEnabled(false);
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel2 = new JPanel();
        filterClausePane = new JScrollPane();
        filterClauseTextArea = new JTextArea();
        jLabel3 = new JLabel();
        filterMessageScrollPane = new JScrollPane();
        filterMessageTextArea = new JTextArea();
        buttonUpdate = new JButton();
        buttonClose = new JButton();
        buttonTestClause = new JButton();

        // setCloseOpertion toggles between this and DO_NOTHING_ON_CLOSE around each remote call.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(Messages.getString("update_filter_title"));
        setModal(true);
        setResizable(false);
        // The titled border names the table being edited, e.g. " Table orders ".
        jPanel2.setBorder(BorderFactory.createTitledBorder(" Table " + tableName + " "));

        filterClauseTextArea.setColumns(20);
        // Gives the editor the scroll pane's font.
        filterClauseTextArea.setFont(filterClausePane.getFont());
        filterClauseTextArea.setLineWrap(true);
        filterClauseTextArea.setRows(5);
        filterClauseTextArea.setText(oldFilterCluase);
        filterClauseTextArea.setWrapStyleWord(true);
        // All three key events call the same check. Listeners run before the component applies the
        // key, so the pressed and typed events see the old text and keyReleased is the one that
        // sees the edited text.
        filterClauseTextArea.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                filterClauseTextAreaKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt)
            {
                filterClauseTextAreaKeyReleased(evt);
            }

            public void keyTyped(KeyEvent evt)
            {
                filterClauseTextAreaKeyTyped(evt);
            }
        });

        filterClausePane.setViewportView(filterClauseTextArea);

        jLabel3.setText(Messages.getString("update_filter_label_clause"));

        // With no border and no opaque background, the info text reads like a label rather than an
        // input.
        filterMessageScrollPane.setBorder(null);
        filterMessageTextArea.setColumns(20);
        filterMessageTextArea.setEditable(false);
        filterMessageTextArea.setLineWrap(true);
        filterMessageTextArea.setRows(2);
        filterMessageTextArea.setText(Messages.getString("update_filter_label_info"));
        filterMessageTextArea.setWrapStyleWord(true);
        filterMessageTextArea.setOpaque(false);
        filterMessageScrollPane.setViewportView(filterMessageTextArea);

        // Uses the org.jdesktop.layout GroupLayout; the clause and info panes prefer 482 pixels of
        // width and may grow to Short.MAX_VALUE.
        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, filterClausePane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 482, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, filterMessageScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 482, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel3))
                .addContainerGap())
        );
        // Stacks the info text (45 pixels preferred), the label and the clause editor (234 pixels
        // preferred) from top to bottom.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .add(filterMessageScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(filterClausePane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 234, Short.MAX_VALUE)
                .addContainerGap())
        );
        buttonUpdate.setText(Messages.getString("update_filter_button_update"));
        buttonUpdate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                buttonUpdateActionPerformed(evt);
            }
        });

        buttonClose.setText(Messages.getString("update_filter_button_close"));
        buttonClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                buttonCloseActionPerformed(evt);
            }
        });

        buttonTestClause.setText("Validate");
        buttonTestClause.setActionCommand(Messages.getString("update_filter_button_validate"));
        buttonTestClause.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                buttonTestClauseActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(buttonTestClause)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(buttonUpdate)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(buttonClose)))
                .addContainerGap())
        );

        // Gives the three buttons one common width, the widest of their preferred widths.
        layout.linkSize(new java.awt.Component[] {buttonClose, buttonTestClause, buttonUpdate}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(buttonUpdate)
                    .add(buttonClose)
                    .add(buttonTestClause))
                .addContainerGap())
        );
        // Sizes the window to its preferred layout once; resizing was switched off above.
        pack();
    }//GEN-END:initComponents

    private void filterClauseTextAreaKeyReleased(KeyEvent evt)//GEN-FIRST:event_filterClauseTextAreaKeyReleased
    {//GEN-HEADEREND:event_filterClauseTextAreaKeyReleased
        enableUpdatesRelatedButtons();
    }//GEN-LAST:event_filterClauseTextAreaKeyReleased

	private void filterClauseTextAreaKeyPressed(KeyEvent evt)//GEN-FIRST:event_filterClauseTextAreaKeyPressed
    {//GEN-HEADEREND:event_filterClauseTextAreaKeyPressed
        enableUpdatesRelatedButtons();
    }//GEN-LAST:event_filterClauseTextAreaKeyPressed

    private void filterClauseTextAreaKeyTyped(KeyEvent evt)//GEN-FIRST:event_filterClauseTextAreaKeyTyped
    {//GEN-HEADEREND:event_filterClauseTextAreaKeyTyped
        enableUpdatesRelatedButtons();
    }//GEN-LAST:event_filterClauseTextAreaKeyTyped

    /**
     * Trims before testing, so whitespace-only text counts as empty: "   " becomes "" and disables
     * both buttons, while " a = 1 " becomes "a = 1" and enables them.
     */
    private void enableUpdatesRelatedButtons()
    {
        String filterClause = filterClauseTextArea.getText().trim();

        boolean noFilter = ((filterClause == null) || (filterClause.equals("")));

        buttonUpdate.setEnabled(!noFilter);
        buttonTestClause.setEnabled(!noFilter);
    }

    /**
     * Guards only the validate path. Blank text shows an information message and returns false so
     * that no remote call is made.
     */
    private boolean validateInformation()
    {
        String filterString = filterClauseTextArea.getText().trim();

        if(filterString.equals(""))
        {
            JOptionPane.showMessageDialog(this,
                                          "Please provide a filter clause for testing and then retry.",
                                          getTitle(),
                                          JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        else
            return true;
    }

    private void buttonTestClauseActionPerformed(ActionEvent evt)//GEN-FIRST:event_buttonTestClauseActionPerformed
    {//GEN-HEADEREND:event_buttonTestClauseActionPerformed
        // All work, including the result dialogs, runs in doNonUILogic; doUIUpdateLogic has
        // nothing to do.
        SwingWorkerThread swt = new SwingWorkerThread(this) {
            protected void doNonUILogic() throws RuntimeException {
                // Returning here comes before closing is disabled, so blank input leaves the
                // window closable.
                if(!validateInformation())
                    return;

                // Disable the close operation.
                setCloseOpertion(false);

                // The verify call gets dbMode, pubDBId, schema, table and the trimmed text;
                // success is signalled only by its returning without an exception.
                try
                {
                    // Ask the publication server to check the filter clause.
                    ServicesProxyFactory.getPublicationServiceProxy(pubHost, pubPort)
                                        .verifyFilterClause(dbMode, pubDBId,
                                                schemaName,
                                                tableName,
                                                filterClauseTextArea.getText().trim());
                    // Reached only when verifyFilterClause returned normally.
                    JOptionPane.showMessageDialog(UpdateTableFilterClauseDialog.this,
										  "Validation Result: " + "Passed",
                                          getTitle(),
                                          JOptionPane.INFORMATION_MESSAGE);
                }
                catch(java.rmi.RemoteException ex)
                {
                    // Transport failures from the RMI layer are reported with their message after
                    // a fixed prefix.
                    JOptionPane.showMessageDialog(UpdateTableFilterClauseDialog.this,
                                                  "Remote Exception occured:" + ex.getMessage(),
                                                  getTitle(),
                                                  JOptionPane.ERROR_MESSAGE);
                }
                catch(RepException re)
                {
                    // This error code marks a clause the server rejected, which is shown as a
                    // failed validation result rather than as an error.
                    if(re.getErrorCode().equals("publisher.setFilterClause_error"))
                    {
												// The message is cut to start at "Reason:", so
												// "...Reason: detail" is shown as "Validation
												// Result: Failed", a blank line, then "Reason:
												// detail".
												String message = re.getMessage();
 											EDBOptionPaneControl.showMessageDialog(UpdateTableFilterClauseDialog.this,
										"Validation Result: " + "Failed \n\n" + message.substring(message.indexOf("Reason:")),
                                        getTitle(),
                                        JOptionPane.INFORMATION_MESSAGE);
                    }
                    else
                    {
                        // Any other server error is shown as received, with an error icon.
                        EDBOptionPaneControl.showMessageDialog(UpdateTableFilterClauseDialog.this,
                                                  re.getMessage(),
                                                  getTitle(),
                                                  JOptionPane.ERROR_MESSAGE);
                    }
                }

                // Re-enable the close operation.
                setCloseOpertion(true);
            }

            // No UI work follows the background step; the dialogs above already gave the result.
            protected void doUIUpdateLogic() throws RuntimeException
            {

            }
        };

        // Starts the worker, so this handler returns at once while the remote call runs.
        swt.start();
    }//GEN-LAST:event_buttonTestClauseActionPerformed

    private void buttonCloseActionPerformed(ActionEvent evt)//GEN-FIRST:event_buttonCloseActionPerformed
    {//GEN-HEADEREND:event_buttonCloseActionPerformed
        // Disposes at once, whatever the current default close operation is.
        dispose();
    }//GEN-LAST:event_buttonCloseActionPerformed

    /**
     * Affects only the title-bar close box: false makes window-close requests do nothing, true
     * makes them dispose the dialog.
     */
    private void setCloseOpertion(boolean enabled)
    {
        setDefaultCloseOperation(enabled ? DISPOSE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
    }

    private void buttonUpdateActionPerformed(ActionEvent evt)//GEN-FIRST:event_buttonUpdateActionPerformed
    {//GEN-HEADEREND:event_buttonUpdateActionPerformed
        // Unlike validate, this path makes no blank check and relies on the button being disabled
        // while the text is blank.
        SwingWorkerThread swt = new SwingWorkerThread(this) {
            protected void doNonUILogic() throws RuntimeException {
                // Disable the close operation.
                setCloseOpertion(false);

                // The update call takes pubId as well as the ids the verify call uses.
                try
                {
                    // The same trimmed string goes to the server and to the refresh below, so the
                    // displayed info matches what was stored.
                    String newFilterText = filterClauseTextArea.getText().trim();
                    // Ask the publication server to update the filter clause.
                    ServicesProxyFactory.getPublicationServiceProxy(pubHost, pubPort)
                                        .updateFilterClause(dbMode, pubId,
    											pubDBId,
                                                schemaName,
                                                tableName,
                                                newFilterText);

                    // Inform the command window to refresh the table's filter clause info.
                    if(command != null)
                        command.refreshPublishedTableFilterClauseInfo(newFilterText);

                    // Shown only after the server call and the optional refresh have both
                    // completed.
                    JOptionPane.showMessageDialog(UpdateTableFilterClauseDialog.this,
                                                  Messages.getString("publisher.updateFilterClause_success"),
                                                  getTitle(),
                                                  JOptionPane.INFORMATION_MESSAGE);
                }
                catch(java.rmi.RemoteException ex)
                {
                    // An exception from the remote call skips the refresh, so the command window
                    // keeps showing the old clause.
                    JOptionPane.showMessageDialog(UpdateTableFilterClauseDialog.this,
                                                  "Remote Exception occured:" + ex.getMessage(),
                                                  getTitle(),
                                                  JOptionPane.ERROR_MESSAGE);
                }
                catch(RepException re)
                {
                    // Every server error is shown in full here; no "Reason:" trimming is applied.
                    EDBOptionPaneControl.showMessageDialog(UpdateTableFilterClauseDialog.this,
                                re.getMessage(),
                                getTitle(),
                                JOptionPane.ERROR_MESSAGE);
                }
                // Re-enable the close operation.
                setCloseOpertion(true);
            }

            // Nothing remains for the UI step once the background step has shown its dialog.
            protected void doUIUpdateLogic() throws RuntimeException {

            }
        };

        // Starts the update in the background and returns to the event loop.
        swt.start();
    }//GEN-LAST:event_buttonUpdateActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton buttonClose;
    /**
     * Like the other form fields below, this stays null until initComponents creates it.
     */
    private JButton buttonTestClause;
    private JButton buttonUpdate;
    private JScrollPane filterClausePane;
    /**
     * Its trimmed text is what both remote calls send and what the button-state check tests.
     */
    private JTextArea filterClauseTextArea;
    private JScrollPane filterMessageScrollPane;
    /**
     * Holds the fixed explanatory text; it is hidden with its scroll pane in view mode.
     */
    private JTextArea filterMessageTextArea;
    private JLabel jLabel3;
    private JPanel jPanel2;
    // End of variables declaration//GEN-END:variables
    
}
