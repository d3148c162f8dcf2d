package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.KeyHandler;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.MainFrameTablesController;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.MMRGroupNode;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.nodes.SubscriptionServerNode;
import com.drararix.replication.nodes.TableNode;
import com.drararix.replication.utility.SwingWorkerThread;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Main application frame. The conflict history tab pages its rows 50 at a time, using
 * currentPageNumber, which starts at 1, and LAST_PAGE_INDEX.
 */
public class Main extends JFrame implements ActionListener, Commands {

    // Replication tree
    private JTree replicationTree;

    // Main tabbed pane
    private JTabbedPane tabbedPane;

    // Conflict history columns for manual resolution
    private int CONF_COLUMN_BLOCK_START_INDEX = 8;

    // Conflict history columns for manual resolution
    private int CONF_COLUMN_BLOCK_END_INDEX = 13;

    //Combo from conflicting section when status changes
    private javax.swing.JComboBox confDisplayStatusCmb;

    // Conflict history table
    private JTable fourthPanelTable;

    // Buttons showing next page
    private javax.swing.JButton nextButton;

    // Buttons showing previous page
    private javax.swing.JButton previousButton;

    // Last page index
    private int LAST_PAGE_INDEX = -1;

    // Current active page in conflict resolution
    private int currentPageNumber;

    // Total rows updated
    private int totalUpdatedRowsCount;

    // label that show message about displaying records in conflict resolution
    // tab
    private javax.swing.JLabel lblMessage;

    /**
     * Reloads conflict history from the first page for the selected publication or table, using
     * the status chosen in the combo.
     */
    private void conflictRefreshBtnActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultMutableTreeNode node;
        node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        DefaultTableModel conflictResTableModel = null;
        // The status combo must have a selected item, otherwise toString throws
        // NullPointerException.
        String status = this.confDisplayStatusCmb.getSelectedItem().toString();
        RepConstants.CHANGESET_LOG_MODE changeSetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER;
        if (node instanceof PublicationNode || (node instanceof TableNode)) {
            PublicationNode pubNode;
            if (node instanceof PublicationNode) {
                pubNode = (PublicationNode) node;
            } else {
                pubNode = (PublicationNode) node.getParent();
            }
            Long pubId = pubNode.getPubID();
            // The publication node's parent must be a PublicationDatabaseNode; any other parent
            // throws ClassCastException.
            changeSetLogMode = ((PublicationDatabaseNode) pubNode.getParent()).getChangesetLogMode();
            String host;
            int port;
            // A publication listed under a subscription takes the publication server address from
            // that subscription node. Otherwise the server is three levels up: publication,
            // database, group, server.
            if (node.getParent() instanceof SubscriptionNode) {
                final SubscriptionNode sNode = ((SubscriptionNode) node.getParent());
                host = sNode.getPubSrvHost();
                port = sNode.getPubSrvPort();
            } else {
                // Integer.parseInt throws NumberFormatException if the stored port is not numeric;
                // the same holds for every port parsed in this class.
                final PublicationServerNode psNode = (PublicationServerNode) pubNode.getParent().getParent().getParent();
                host = psNode.getHost();
                port = Integer.parseInt(psNode.getPort());
            }
            // A refresh always returns to page 1, so there is no earlier page to go back to.
            if (currentPageNumber > 1) {
                previousButton.setEnabled(false);
            }
            // The total is fetched before the first page so that the last page index and the next
            // button state are known before any rows load.
            totalUpdatedRowsCount = MainFrameTablesController.getPublicationConflictHistoryRowCount(this, host, port,
                    pubId, pubNode.getDbMode(), status);
            int remainder = totalUpdatedRowsCount % 50;
            // Page count is the row count divided by 50, rounded up: 120 rows gives remainder 20,
            // so (120 - 20) / 50 + 1 = 3 pages, 100 rows gives exactly 2, and 0 rows gives 0 while
            // the current page is still set to 1.
            LAST_PAGE_INDEX = (totalUpdatedRowsCount - remainder) / 50 + (remainder == 0 ? 0 : 1);
            currentPageNumber = 1;
            if (totalUpdatedRowsCount > 50) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
            // The refresh always loads the first page: offset 0, up to 50 rows, filtered by the
            // selected status.
            conflictResTableModel = MainFrameTablesController.getPublicationConflictHistoryTableModel(this, host, port,
                    pubId, pubNode.getDbMode(), 0, 50, this.confDisplayStatusCmb.getSelectedItem().toString());
            resetUserMessageText();
        }
        // If no model came back, the table keeps its previous contents and the status handler is
        // not run.
        if (conflictResTableModel != null) {
            fourthPanelTable.setModel(conflictResTableModel);
            // In WAL mode one more column is hidden, so indexes 8 to 13 are collapsed instead of 8
            // to 12.
            int blockEndIndex = changeSetLogMode == RepConstants.CHANGESET_LOG_MODE.WAL ? CONF_COLUMN_BLOCK_END_INDEX + 1
                    : CONF_COLUMN_BLOCK_END_INDEX;
            // Zero widths hide these columns on screen but keep them in the model. A new model
            // rebuilds the columns by default, so this must run again after every setModel.
            for (int i = CONF_COLUMN_BLOCK_START_INDEX; i < blockEndIndex; i++) {
                fourthPanelTable.getColumnModel().getColumn(i).setMaxWidth(0);
                fourthPanelTable.getColumnModel().getColumn(i).setMinWidth(0);
                fourthPanelTable.getColumnModel().getColumn(i).setPreferredWidth(0);
            }
            // Runs the status combo handler against the newly loaded rows.
            this.confDisplayStatusCmbActionPerformed(evt);
        }
    }

    private void jmmmrRemoveScheduleActionPerformed(java.awt.event.ActionEvent evt) {
        removePubSchedule();
    }

    private void updateConflictResolutionActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        if (node instanceof PublicationNode) {
            final PublicationNode pubNode = (PublicationNode) node;
            String host = "";
            int port = -1;
            final PublicationServerNode psNode = (PublicationServerNode) pubNode.getParent().getParent().getParent();
            host = psNode.getHost();
            port = Integer.parseInt(psNode.getPort());
            CreatePublicationForm createPubForm = new CreatePublicationForm(this, host, port,
                    pubNode.getPublicationDBId(), pubNode.getDbMode(), pubNode.getPubID(),
                    RepConstants.REPLICATION_GROUP.MMR, true, false);
            createPubForm.setVisible(true);
        }
    }

    /**
     * Loads the next 50 conflict rows for the selected publication.
     */
    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // At the last page there is nothing more to fetch, so the click is ignored.
        if (currentPageNumber == LAST_PAGE_INDEX) {
            return;
        }
        enableProgressBar(true);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        RepConstants.CHANGESET_LOG_MODE changeSetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER;
        if (node instanceof PublicationNode) {
            PublicationNode pubNode = (PublicationNode) node;
            RepConstants.REPLICATION_GROUP repGroup = RepConstants.REPLICATION_GROUP.SMR;
            // Pages are fetched only for a publication that has child nodes.
            if (pubNode.getChildCount() > 0) {
                tabbedPane.setSelectedIndex(3);
                enableProgressBar(true);
                changeSetLogMode = ((PublicationDatabaseNode) pubNode.getParent()).getChangesetLogMode();
                Long pubId = pubNode.getPubID();
                String host;
                int port;
                PublicationDatabaseNode publicationNode = null;
                if (node.getParent() instanceof SubscriptionNode) {
                    SubscriptionNode sNode = ((SubscriptionNode) node.getParent());
                    host = sNode.getPubSrvHost();
                    port = sNode.getPubSrvPort();
                } else {
                    final PublicationServerNode psNode = (PublicationServerNode) pubNode.getParent().getParent().getParent();
                    host = psNode.getHost();
                    port = Integer.parseInt(psNode.getPort());
                    publicationNode = (PublicationDatabaseNode) node.getParent();
                    repGroup = RepConstants.REPLICATION_GROUP.MMR;
                }
                // The current page is still the old one here, so page N times 50 is the offset of
                // page N + 1: on page 2 the offset is 100, which loads rows 101 to 150.
                int startingRow = (currentPageNumber) * 50;
                // Despite its name this is a row count, not an end index; every page fetch asks
                // for at most 50 rows.
                int endingRow = 50;
                DefaultTableModel conflictResTableModel = MainFrameTablesController.getPublicationConflictHistoryTableModel(this, host, port,
                        pubId, pubNode.getDbMode(), startingRow, endingRow, this.confDisplayStatusCmb.getSelectedItem().toString());

                // The page advances even if no model came back, so the next and previous buttons
                // follow the counter rather than the table contents.
                currentPageNumber++;
                if (conflictResTableModel != null) {
                    fourthPanelTable.setModel(conflictResTableModel);
                    int blockEndIndex = changeSetLogMode == RepConstants.CHANGESET_LOG_MODE.WAL ? CONF_COLUMN_BLOCK_END_INDEX + 1
                            : CONF_COLUMN_BLOCK_END_INDEX;
                    for (int i = CONF_COLUMN_BLOCK_START_INDEX; i < blockEndIndex; i++) {
                        fourthPanelTable.getColumnModel().getColumn(i).setMaxWidth(0);
                        fourthPanelTable.getColumnModel().getColumn(i).setMinWidth(0);
                        fourthPanelTable.getColumnModel().getColumn(i).setPreferredWidth(0);
                    }
                }

                // Reaching the last page disables next, while previous becomes available because
                // page 2 or later is now shown.
                if (currentPageNumber == LAST_PAGE_INDEX) {
                    nextButton.setEnabled(false);
                }
                previousButton.setEnabled(true);
                resetUserMessageText();
                enableProgressBar(false);
            }
        }
    }

    /**
     * Loads the previous 50 conflict rows for the selected publication.
     */
    private void previousButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Page 1 has no earlier page, so the click is ignored.
        if (currentPageNumber == 1) {
            return;
        }
        enableProgressBar(true);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        RepConstants.CHANGESET_LOG_MODE changeSetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER;
        if (node instanceof PublicationNode) {
            PublicationNode pubNode = (PublicationNode) node;
            RepConstants.REPLICATION_GROUP repGroup = RepConstants.REPLICATION_GROUP.SMR;
            if (pubNode.getChildCount() > 0) {
                tabbedPane.setSelectedIndex(3);
                enableProgressBar(true);
                changeSetLogMode = ((PublicationDatabaseNode) pubNode.getParent()).getChangesetLogMode();
                Long pubId = pubNode.getPubID();
                String host;
                int port;
                if (node.getParent() instanceof SubscriptionNode) {
                    SubscriptionNode sNode = ((SubscriptionNode) node.getParent());
                    host = sNode.getPubSrvHost();
                    port = sNode.getPubSrvPort();
                } else {
                    final PublicationServerNode psNode = (PublicationServerNode) pubNode.getParent().getParent().getParent();
                    host = psNode.getHost();
                    port = Integer.parseInt(psNode.getPort());
                    repGroup = RepConstants.REPLICATION_GROUP.MMR;
                }
                currentPageNumber--;
                // The page is decremented first, so the offset is (new page - 1) * 50: going back
                // from page 3 to page 2 gives offset 50, which loads rows 51 to 100.
                int startingRow = (currentPageNumber) * 50 - 50;
                int endingRow = 50;
                DefaultTableModel conflictResTableModel = MainFrameTablesController.getPublicationConflictHistoryTableModel(this, host, port,
                        pubId, pubNode.getDbMode(), startingRow, endingRow, this.confDisplayStatusCmb.getSelectedItem().toString());


                if (conflictResTableModel != null) {
                    fourthPanelTable.setModel(conflictResTableModel);
                    int blockEndIndex = changeSetLogMode == RepConstants.CHANGESET_LOG_MODE.WAL ? CONF_COLUMN_BLOCK_END_INDEX + 1
                            : CONF_COLUMN_BLOCK_END_INDEX;
                    for (int i = CONF_COLUMN_BLOCK_START_INDEX; i < blockEndIndex; i++) {
                        fourthPanelTable.getColumnModel().getColumn(i).setMaxWidth(0);
                        fourthPanelTable.getColumnModel().getColumn(i).setMinWidth(0);
                        fourthPanelTable.getColumnModel().getColumn(i).setPreferredWidth(0);
                    }
                }

                if (currentPageNumber == 1) {
                    previousButton.setEnabled(false);
                }
                // After stepping back there is always a later page, so next is enabled again.
                nextButton.setEnabled(true);
                resetUserMessageText();
                enableProgressBar(false);
            }
        }
    }

    private void confResolutionMenuActionPerformed(java.awt.event.ActionEvent evt) {
        updateConflictResolutionActionPerformed(evt);
    }

    private void jmmrSetAsMDNActionPerformed(java.awt.event.ActionEvent evt) {
        setAsMDN();
    }

    private void jmAlterTableActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        if (node instanceof TableNode) {
            // A table node sits four levels below its publication server: table, publication,
            // database, group, server.
            final PublicationServerNode pubServerNode = (PublicationServerNode) node.getParent().getParent().getParent().getParent();
            final PublicationNode pubNode = (PublicationNode) node.getParent();
            // The publication and table are passed as the toString values of their tree nodes.
            AlterPubTableForm alterPubTableForm = new AlterPubTableForm(this, true, pubServerNode.getHost(), Integer.parseInt(pubServerNode.getPort()), pubNode.toString(), node.toString(), pubNode.getDbMode(), pubNode.getRepType());
            alterPubTableForm.setVisible(true);

        }
    }

    private void updateFiltersPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        if (node instanceof PublicationNode) {
            final PublicationNode pubNode = (PublicationNode) node;
            String host = "";
            int port = -1;
            final PublicationServerNode psNode = (PublicationServerNode) pubNode.getParent().getParent().getParent();
            host = psNode.getHost();
            port = Integer.parseInt(psNode.getPort());
            // The last two flags are false, true, the reverse of the form opened for conflict
            // resolution updates.
            CreatePublicationForm createPubForm = new CreatePublicationForm(this, host, port,
                    pubNode.getPublicationDBId(), pubNode.getDbMode(), pubNode.getPubID(),
                    RepConstants.REPLICATION_GROUP.MMR, false, true);
            createPubForm.setVisible(true);
        }
    }

    /**
     * Opens the subscription form for a subscription node, or the database dialog in update mode
     * for a publication database node. Any other selection does nothing.
     */
    private void menuUpdateFilterRuleActionPerformed(java.awt.event.ActionEvent evt) {

        //Updates the filter rules of the selected subscription or publication database.
        Object o = this.replicationTree.getLastSelectedPathComponent();
        if (o != null) {
            if (o instanceof SubscriptionNode) {
                SubscriptionNode node = (SubscriptionNode) o;
                final SubscriptionDatabaseNode sdNode = (SubscriptionDatabaseNode) node.getParent();
                final SubscriptionServerNode ssNode = (SubscriptionServerNode) sdNode.getParent();
                int subPort = Integer.parseInt(ssNode.getPort());

                new CreateSubscriptionForm(this,
                        ssNode.getHost(),
                        subPort,
                        sdNode.getDbMode(),
                        sdNode.getSubDBId(),
                        node.getPubSrvHost(),
                        node.getPubSrvPort(),
                        node.getPubId(),
                        node.getSubID()).setVisible(true);
            } else if (o instanceof PublicationDatabaseNode) {
                PublicationDatabaseNode node = (PublicationDatabaseNode) o;
                // The database node must have at least one publication child, otherwise getChildAt
                // throws.
                PublicationNode pubNode = (PublicationNode) node.getChildAt(0);
                // Here the server is two levels above the database node, and its port is passed on
                // as a String, unparsed.
                PublicationServerNode serverNode = ((PublicationServerNode) node.getParent().getParent());

                new PubDatabaseAddDialog(this,
                                         serverNode.getHost(), serverNode.getPort(),
                                         RepConstants.REPLICATION_GROUP.MMR, false, pubNode.getPubID(),
                                         1, true, node.getPubDBId(),
                                         node.getDbMode(), node.getChangesetLogMode()).setVisible(true);
            }



        }
    }
    private void menuUpdateRuleFilterActionPerformed(java.awt.event.ActionEvent evt) {
        menuUpdateFilterRuleActionPerformed(evt);
    }

    private void menuUpdateFiltersconfResolutionMenuActionPerformed(java.awt.event.ActionEvent evt) {
        updateFiltersPopMenuItemActionPerformed(evt);
    }

    private void setControllerPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        this.setAsController();
    }

    private void setAsController() {
        // The selected node is read, the confirmation is shown and the remote call is made inside
        // doNonUILogic; doUIUpdateLogic does nothing.
        SwingWorkerThread swt = new SwingWorkerThread(this) {

            @Override
            protected void doNonUILogic() throws RuntimeException {
                Object o = Main.this.replicationTree.getLastSelectedPathComponent();
                if (o != null) {
                    if (o instanceof PublicationDatabaseNode) {
                        PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode) o;
                        PublicationServerNode psNode = (PublicationServerNode) pubDBNode.getParent().getParent();
                        Long pubDBID = pubDBNode.getPubDBId();
                        String pubHost = psNode.getHost();
                        int pubPort = Integer.parseInt(psNode.getPort());
                        // A database under an MMRGroupNode is set as controller for MMR, any other
                        // database for SMR.
                        boolean isMMR = pubDBNode.getParent() instanceof MMRGroupNode;
                        String confirmationMessage = Messages.getString(pubDBNode.isLicenseValid() ? "publisher.set_as_controller_conf_msg"
                                : "publisher.set_as_controller_conf_msg");
                        PublicationServiceProxy proxy = null;
                        try {
                            proxy = ServicesProxyFactory.getPublicationServiceProxy(pubHost, pubPort);
                            int option = JOptionPane.showConfirmDialog(Main.this, confirmationMessage,
                                    Messages.getString("lb_set_as_controller"),
                                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (option == JOptionPane.YES_OPTION) {
                                boolean successFlag = proxy.setAsController(pubDBNode.getDbMode(), pubDBID, pubDBNode.isLicenseValid()
                                        ,
                                        isMMR ? RepConstants.REPLICATION_GROUP.MMR : RepConstants.REPLICATION_GROUP.SMR,
                                        true);
                                if (successFlag) {
                                    JOptionPane.showMessageDialog(Main.this, Messages.getString("repcli.mark_database_controller_success"),
                                            Messages.getString("lb_set_as_controller"),
                                            JOptionPane.INFORMATION_MESSAGE);
                                } else {
                                    JOptionPane.showMessageDialog(Main.this, Messages.getString("err_unable_set_controller_pub_db"),
                                            Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);

                                }
                                // The tree is refreshed after a confirmed call, whether it
                                // succeeded or failed, but not when the user answers No.
                                Main.this.refresh();
                            }
                        } catch (RemoteException re) {
                            // Connection failures and replication errors are only reported in
                            // dialogs and are not rethrown.
                            JOptionPane.showMessageDialog(Main.this,
                                    Messages.getMessage("general.remote_server_conn_fail_reason",
                                    new String[]{re.getMessage()}),
                                    Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
                        } catch (RepException re) {
                            JOptionPane.showMessageDialog(Main.this,
                                    Messages.getMessage("err_set_as_controller_reason",
                                    new String[]{re.getMessage()}),
                                    Messages.getString("lb_rem_pub_db"), JOptionPane.ERROR_MESSAGE);

                        }
                    }
                }
            }

            @Override
            protected void doUIUpdateLogic() throws RuntimeException {
            }
        };
        swt.start();
    }

    /**
     * Shows the registration dialog and, once registration succeeds, reads the
     * license status from the publication server.
     */
    private void registerProduct(String host, int port, boolean showDialog) {
        RegistrationDialog register = new RegistrationDialog(this, true,
                host, port,
                this.loadRegistrationFormSetting());
        // With showDialog false the dialog stays hidden, and isStatus is still read from it.
        register.setVisible(showDialog);

        // The license status is requested only after the dialog reports success.
        if (register.isStatus()) {
            try {
            PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(host, port);
            Object[] status = proxy.getLicenseStatus();
            KeyHandler.LICENSE_TYPE type = (KeyHandler.LICENSE_TYPE)status[0];
            } catch (Exception ex) {
                // Any failure while reading the license status is logged and not shown to the
                // user.
                Logger.getLogger(Main.class.getName()).severe("Error retriving license status:" + ex.getMessage());
            }
        }
    }

    /**
     * Set the selected database as an MDN database.
     */
    private void setAsMDN() {
        try {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.replicationTree.getLastSelectedPathComponent();
            if (node instanceof PublicationDatabaseNode) {
                // The server is contacted only after the user confirms with Yes.
                int value = JOptionPane.showConfirmDialog(this, Messages.getString("set_as_mdn_warning"), "Set As MDN", JOptionPane.YES_NO_OPTION);
                if (value == JOptionPane.YES_OPTION) {
                    PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode) node;
                    PublicationServerNode pubServer = (PublicationServerNode) node.getParent().getParent();
                    PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(pubServer.getHost(),
                            Integer.parseInt(pubServer.getPort()));
                    boolean successFlag = proxy.setAsMDN(pubDBNode.getDbMode(), pubDBNode.getPubDBId());
                    if (successFlag) {
                        JOptionPane.showMessageDialog(this, Messages.getString("repcli.mark_database_mdn_success"), "Set as MDN",
                                JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(this, Messages.getString("mark_database_mdn_failed"),
                                Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);

                    }
                    // The tree is refreshed after either outcome of a confirmed call.
                    this.refresh();
                }
            }
        } catch (RemoteException rex) {
            JOptionPane.showMessageDialog(this, "Setting MDN process failed.\nReason: " + rex.getMessage(),
                    "Set as MDN", JOptionPane.ERROR_MESSAGE);
        } catch (RepException ex) {
            JOptionPane.showMessageDialog(this, "Setting MDN process failed.\nReason: " + ex.getMessage(),
                    "Set as MDN", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shows the 1-based row range of the current page and the total row count.
     */
    private void resetUserMessageText() {
        // Example with 120 rows: page 2 shows "51 - 100 of 120" and page 3 shows "101 - 120 of
        // 120", because the end is capped at the total. With 0 rows the text is "0 - 0 of 0".
        int startingRow = (currentPageNumber - 1) * 50 + 1;
        // The end row is capped at the total, so a partial last page never shows a count past the
        // data.
        int endingRos = currentPageNumber * 50;
        lblMessage.setText("Displaying rows " + (totalUpdatedRowsCount == 0 ? 0 : startingRow) + " - "
                + (endingRos < totalUpdatedRowsCount ? endingRos : totalUpdatedRowsCount) + " of " + totalUpdatedRowsCount);
    }

}
