/*
 * Shows a modal dialog where the user ticks tables to remove from an existing publication on a
 * remote publisher, then drops them through the publication service. The constructor reads host,
 * port, ids, database mode and replication group from the publication node and its ancestors,
 * builds the form, and starts a background worker. That worker loads two table models from
 * PublisherTablesController and installs one of them depending on the replication type. The Remove
 * button starts a second worker that checks the tick column, confirms with the user, calls the
 * proxy to drop the chosen names, and has the main frame swap the old tree node for the returned
 * one. The hide-views checkbox takes view rows out of the table and puts them back, keeping their
 * positions and tick state in two shared maps.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.PublisherTablesController;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.utility.SwingWorkerThread;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog state is filled once in the constructor; the table and checkbox are then changed by the
 * background workers and the checkbox handler.
 */
public class RemoveTablesFromPublicationDialog extends JDialog {
    
    /**
     * Publisher server address, read from the PublicationServerNode two levels above the database
     * node, and used for every remote call.
     */
    private String pubHost = "";
    private int pubPort = 0;
    private String publicationName;
    /**
     * Publication id and publication database id, sent with each fetch and drop request.
     */
    private Long pubId;
    private Long pubDBID;
    /**
     * Set only when the parent frame is a Main, otherwise left null; after a successful drop it is
     * asked to refresh the publication node.
     */
    Commands mainFrame = null;
    /**
     * The node the dialog was opened on; passed to refreshPublicationNode together with the node
     * returned by the drop call so the tree can replace it.
     */
    PublicationNode oldPubNode =null;
    /**
     * First model returned by the fetch; shown when the replication type is "S".
     */
    DefaultTableModel tableAndViewsModel = null;
    /**
     * Second model returned by the fetch; shown for any other replication type, together with the
     * hide-views checkbox.
     */
    DefaultTableModel tableOnlyModel = null;
    /**
     * Maps the model row a hidden view occupied to its name. LinkedHashMap keeps ascending row
     * order, so reinserting in that order puts each view back at its old index: rows [T0,V1,T2,V3]
     * hide to [T0,T2], then insert V1 at 1 and V3 at 3 to get [T0,V1,T2,V3] back.
     */
    private Map<Integer, String> viewsIndex = new LinkedHashMap<>();
    /**
     * Same keys as viewsIndex; holds the tick value each hidden view had, so restoring a view
     * keeps its selection.
     */
    private Map<Integer, Boolean> viewsPublish = new LinkedHashMap<>();
    /**
     * Database mode from the database node, passed unchanged to the fetch and to every service
     * call.
     */
    private int dbType;
    /**
     * Decides the remove flow: MMR asks a sync warning question first, SMR goes straight to
     * validation; other values skip the removal entirely.
     */
    private RepConstants.REPLICATION_GROUP repGroup;
    
    /** Creates new form RemoveTablesFromPublicationDialog */
    public RemoveTablesFromPublicationDialog(java.awt.Frame parent, PublicationNode publicationNode) {
        // The true argument makes the dialog modal, so it blocks its parent while open.
        super(parent, true);
        this.oldPubNode = publicationNode;
        // Expects the publication node to sit under a PublicationDatabaseNode whose grandparent is
        // a PublicationServerNode; any other tree shape fails these casts.
        PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode) publicationNode.getParent();
        PublicationServerNode pubServerNode = (PublicationServerNode) pubDBNode.getParent().getParent();
        this.publicationName = publicationNode.getUserObject().toString();
        this.pubId = publicationNode.getPubID();
        this.pubHost = pubServerNode.getHost();
        // The port is stored as text on the server node; a non-numeric value makes parseInt throw
        // here and the dialog is never built.
        this.pubPort = Integer.parseInt(pubServerNode.getPort());
        this.pubDBID = pubDBNode.getPubDBId();
        this.dbType = pubDBNode.getDbMode();
        this.repGroup = pubDBNode.getRepGroup();
        if (parent instanceof Main) {
            mainFrame = (Commands) parent;
        }
        // The components must exist before the fetch starts, because the worker writes to the
        // table and the checkbox.
        initComponents();
        // Replaces the localized title set inside initComponents with one that names the
        // publication.
        setTitle("Remove Tables"+" - Publication '"+publicationName+"'");
        // Starts the fetch asynchronously; the constructor goes on while the table still holds the
        // empty placeholder model.
        displayPublishedTablesList(publicationNode.getRepType());
        setLocationRelativeTo(parent);
        // Column order is fixed because the handlers read ticks, types and names by column
        // position 0, 1 and 2 through the table's view indexes.
        tblAvailableTables.getTableHeader().setReorderingAllowed(false);
        // Sets alignment of column header to centre position
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)this.tblAvailableTables.getTableHeader().getDefaultRenderer();
        // Header text is centred only when the default header renderer is present.
        if (renderer != null)
            renderer.setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    /**
     * Turns the indeterminate animation and visibility on or off together, so the bar is only seen
     * while it is moving.
     */
    private void enableProgressBar(boolean enable) {
        this.jProgressBar1.setIndeterminate(enable);
        this.jProgressBar1.setVisible(enable);
    }

    /**
     * Loads the published table list into the table in a SwingWorkerThread; the subclass does the
     * remote fetch in doNonUILogic and sizes the columns in doUIUpdateLogic.
     */
    private void displayPublishedTablesList(final String repType) {
             SwingWorkerThread swt = new SwingWorkerThread (this){
                    DefaultTableModel[] tableModels = null;

                    protected void doNonUILogic() throws RuntimeException{
                        try {
                            enableProgressBar(true);
                           // The controller returns an array of two models; a null result leaves
                           // the empty placeholder model in place.
                           tableModels = new PublisherTablesController().getPublishedTablesListModels(pubHost, pubPort, pubId, repType,pubDBID,dbType);
                           if(tableModels!=null) {
                               tableAndViewsModel = tableModels[0];
                               tableOnlyModel = tableModels[1];
                                // With repType "S" the first model is shown and views cannot be
                                // hidden; any other type shows the second model and offers the
                                // hide-views checkbox.
                                if (repType.equals("S")) {
                                    tblAvailableTables.setModel(tableAndViewsModel);
                                    cbHideAllViews.setVisible(false);
                                }else {
                                    tblAvailableTables.setModel(tableOnlyModel);
                                    cbHideAllViews.setVisible(true);
                                }
                                // With zero or one row, nothing can be removed while still leaving
                                // a table in the publication, so the user is sent to remove the
                                // publication and the dialog closes.
                                if (tblAvailableTables.getModel().getRowCount() <= 1) {
                                    enableProgressBar(false);
                                    JOptionPane.showMessageDialog(RemoveTablesFromPublicationDialog.this,
                                                   "Please choose remove publication instead of removing the only published table.",
                                                   getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                    dispose();
                                }
                            }
                            enableProgressBar(false);
                        } catch(RemoteException re) {
                            enableProgressBar(false);
                            JOptionPane.showMessageDialog(RemoveTablesFromPublicationDialog.this,
                                    "Unable to communicate with remote server.\nReason:"+re.getMessage(),
                                    getTitle(), JOptionPane.ERROR_MESSAGE);
                            dispose();
                        } catch (RepException re) {
                            enableProgressBar(false);
                            // The error code "publisher.publish_error" is shown as the localized
                            // DBMS connection failure text; every other code shows the exception's
                            // own message, and the dialog closes either way.
                            String errorCode = re.getErrorCode();
                            if (errorCode.equalsIgnoreCase("publisher.publish_error")) {                                
                            JOptionPane.showMessageDialog(RemoveTablesFromPublicationDialog.this,
                                    Messages.getString("publisher.dbms_connection_failure"),
                                    getTitle(), JOptionPane.ERROR_MESSAGE);
                            } else {
                                JOptionPane.showMessageDialog(RemoveTablesFromPublicationDialog.this, re.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                            }                            
                            dispose();
                        }                        
                    }

                    protected void doUIUpdateLogic() throws RuntimeException{
                         // Sizes each column to its content with a 2-pixel margin, then stretches
                         // the last column over any spare width.
                         packColumns(tblAvailableTables, 2);                    
                    }
                };
                swt.start();
    }
    
     /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        selectPanel = new JPanel();
        upperPanel = new JPanel();
        publicationLabel = new JLabel();
        tbPublicationName = new javax.swing.JTextField();
        cbHideAllViews = new javax.swing.JCheckBox();
        panelAavailableTables = new JScrollPane();
        tblAvailableTables = new JTable();
        btnWildcardSelector = new javax.swing.JButton();
        lowerPanel = new JPanel();
        btnRemove = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        jProgressBar1 = new javax.swing.JProgressBar();

        // This localized title is replaced by the constructor right after this method returns.
        setTitle(Messages.getString("remove_table_pub_title"));
        setResizable(false);
        // Window close requests go to dialogClosing, which disposes only when setCloseOpertion has
        // not blocked closing.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                dialogClosing(evt);
            }
        });

        selectPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("remove_table_pub_border_title")));
        publicationLabel.setText(Messages.getString("remove_table_pub_label_pubname"));

        tbPublicationName.setEditable(false);
        tbPublicationName.setFocusCycleRoot(true);
        tbPublicationName.setText(publicationName);

        cbHideAllViews.setText(Messages.getString("remove_table_pub_label_hideviews"));
        cbHideAllViews.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Hidden until the fetch decides, from the replication type, whether views may be hidden.
        cbHideAllViews.setVisible(false);
        cbHideAllViews.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbHideAllViewsActionPerformed(evt);
            }
        });

        GroupLayout upperPanelLayout = new GroupLayout(upperPanel);
        upperPanel.setLayout(upperPanelLayout);
        upperPanelLayout.setHorizontalGroup(
            upperPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(upperPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(publicationLabel)
                .add(14, 14, 14)
                .add(tbPublicationName, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                .add(19, 19, 19)
                .add(cbHideAllViews)
                .addContainerGap(171, Short.MAX_VALUE))
        );
        upperPanelLayout.setVerticalGroup(
            upperPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(upperPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(publicationLabel)
                .add(tbPublicationName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(cbHideAllViews))
        );

        // Empty placeholder model with no rows or columns, kept until the fetch supplies a real
        // one.
        tblAvailableTables.setModel(new DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                
            }
        ));
        // Auto-resize is off so the widths set by packColumns are kept and wide data scrolls
        // horizontally instead of being squeezed.
        tblAvailableTables.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tblAvailableTables.setSelectionBackground(new Color(204, 204, 255));
        panelAavailableTables.setViewportView(tblAvailableTables);

        btnWildcardSelector.setText("Use Wildcard Selection...");
        // Replaces the plain text set on the line above with the localized button label.
        btnWildcardSelector.setText(Messages.getString("create_pub_button_use_wildcard_selection"));
        btnWildcardSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnWildcardSelectorActionPerformed(evt);
            }
        });

        GroupLayout selectPanelLayout = new GroupLayout(selectPanel);
        selectPanel.setLayout(selectPanelLayout);
        selectPanelLayout.setHorizontalGroup(
            selectPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(selectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(selectPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, panelAavailableTables, GroupLayout.DEFAULT_SIZE, 625, Short.MAX_VALUE)
                    .add(upperPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
            .add(GroupLayout.TRAILING, selectPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(btnWildcardSelector, GroupLayout.PREFERRED_SIZE, 186, GroupLayout.PREFERRED_SIZE)
                .add(219, 219, 219))
        );
        selectPanelLayout.setVerticalGroup(
            selectPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(selectPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(upperPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelAavailableTables, GroupLayout.PREFERRED_SIZE, 299, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnWildcardSelector)
                .addContainerGap())
        );

        btnRemove.setText(Messages.getString("remove_table_pub_button_removetables"));
        btnRemove.setMaximumSize(new Dimension(100, 25));
        btnRemove.setMinimumSize(new Dimension(100, 25));
        btnRemove.setPreferredSize(new Dimension(100, 25));
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRemoveTablesActionPerformed(evt);
            }
        });

        btnCancel.setText(Messages.getString("remove_table_pub_button_cancel"));
        btnCancel.setMaximumSize(new Dimension(100, 25));
        btnCancel.setMinimumSize(new Dimension(100, 25));
        btnCancel.setPreferredSize(new Dimension(100, 25));
        // Gives the read-only publication name field the focus when the form opens.
        tbPublicationName.grabFocus();
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        GroupLayout lowerPanelLayout = new GroupLayout(lowerPanel);
        lowerPanel.setLayout(lowerPanelLayout);
        lowerPanelLayout.setHorizontalGroup(
            lowerPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, lowerPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(btnRemove, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancel, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE))
        );

        // Links both buttons to the same width in the lower panel.
        lowerPanelLayout.linkSize(new java.awt.Component[] {btnCancel, btnRemove}, GroupLayout.HORIZONTAL);

        lowerPanelLayout.setVerticalGroup(
            lowerPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(lowerPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(btnCancel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(btnRemove, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Stays hidden until a worker turns it on through enableProgressBar.
        jProgressBar1.setVisible(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, selectPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 306, Short.MAX_VALUE)
                        .add(lowerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(selectPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(lowerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the dialog to the preferred layout; the dialog is not resizable, so this size is
        // final.
        pack();
    }//GEN-END:initComponents

    /**
     * Expects column 0 to hold the Boolean tick, column 1 the type text and column 2 the name;
     * rows whose type is "view" in any case are the ones hidden or restored.
     */
    private void cbHideAllViewsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox1ActionPerformed
        if (cbHideAllViews.isSelected()) {
            // save view details then remove from table

            for (int i = 0; i < ((DefaultTableModel) this.tblAvailableTables.getModel()).getRowCount(); i++) {
                // Ticks are read from the model before removal, so a view hidden while ticked
                // comes back ticked.
                Boolean isSelected = (Boolean) ((DefaultTableModel) this.tblAvailableTables.getModel()).getValueAt(i, 0);
                String type = (String) ((DefaultTableModel) this.tblAvailableTables.getModel()).getValueAt(i, 1);
                String name = (String) ((DefaultTableModel) this.tblAvailableTables.getModel()).getValueAt(i, 2);

                if (type.equalsIgnoreCase("view")) {
                    viewsIndex.put((Integer) i, name);
                    viewsPublish.put( i, isSelected);
                }
            }
            // Rows are removed from the bottom up, so each removal cannot shift the index of a row
            // not yet checked.
            int rowsCount = this.tblAvailableTables.getRowCount();
            for (int i = rowsCount - 1; i >= 0; i--) {
                String type = (String) ((DefaultTableModel) this.tblAvailableTables.getModel()).getValueAt(i, 1);
                if (type.equalsIgnoreCase("view")) {
                    ((DefaultTableModel) this.tblAvailableTables.getModel()).removeRow(i);
                }
            }
        } else {
            // restore the saved views at their former rows

            for (Integer rowIndex : viewsIndex.keySet()) {
                // Restored rows get the type "View" and the saved tick; this assumes no other rows
                // were added or removed while the views were hidden.
                String viewName = viewsIndex.get(rowIndex);
                ((DefaultTableModel) this.tblAvailableTables.getModel())
                        .insertRow(rowIndex.intValue(), new Object[] { viewsPublish.get(rowIndex), "View", viewName });
            }
            // Cleared so the next hide records a fresh set of rows instead of merging with stale
            // ones.
            viewsIndex.clear();
            viewsPublish.clear();
        }

    }

    /**
     * Closes without any remote call; nothing has been changed at this point.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Returns true only when at least one visible row is ticked and at least one is not. Ticks
     * [T,F,T] pass; [F,F,F] fails the first check; [T,T,T] fails the second, because a publication
     * must keep a table. Views hidden by the checkbox are not counted.
     */
    private boolean validateFieldsValue() {
        boolean selected = false;
        for (int i = 0; i < this.tblAvailableTables.getRowCount(); i++) {
            Boolean isSelected = (Boolean) this.tblAvailableTables.getValueAt(i, 0);
            if (isSelected) {
                selected = true;
                break;
            }
        }
        if (!selected) {
            // The caller turned the progress bar on before validating, so it is turned off before
            // the message is shown.
            enableProgressBar(false);
            JOptionPane.showMessageDialog(this,
                    "Please select atleast a table and then retry.",
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        boolean allSelected = true;
        for (int i = 0; i < this.tblAvailableTables.getRowCount(); i++) {
            Boolean isSelected = (Boolean) this.tblAvailableTables.getValueAt(i, 0);
            if (!isSelected) {
                allSelected = false;
                break;
            }
        }
        if (allSelected) {
            enableProgressBar(false);
            JOptionPane.showMessageDialog(this,
                    "Please choose remove publication instead of removing all published tables, or " +
                    "\nleave atleast one table for the publication and remove the others.",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            
            return false;
        }
        return true;
    }

    /**
     * false sets DO_NOTHING_ON_CLOSE, so the window close button is ignored during a drop; true
     * restores DISPOSE_ON_CLOSE.
     */
    private void setCloseOpertion(boolean enabled) {
        this.setDefaultCloseOperation(!enabled?WindowConstants.DO_NOTHING_ON_CLOSE:WindowConstants.DISPOSE_ON_CLOSE);
    }
    
    /**
     * Runs the whole removal in a SwingWorkerThread: confirm, validate, collect the ticked names,
     * drop them remotely, refresh the tree, and close on success. On any error the dialog stays
     * open so the user can try again.
     */
    private void btnRemoveTablesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnRemoveTablesActionPerformed
       SwingWorkerThread swt = new SwingWorkerThread(this) {
           @Override
           protected void doNonUILogic() throws RuntimeException {
               // Saved once, because the same MMR test also chooses the extra replication call and
               // skips the second confirmation.
               boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
               // Starts as NO_OPTION, so for groups other than MMR only the SMR test below can let
               // the flow go on.
               int value = JOptionPane.NO_OPTION;
                if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
                    value = JOptionPane.showConfirmDialog(RemoveTablesFromPublicationDialog.this, Messages.getString("publication_mmr_remove_table_sync_warning"),
                                    Messages.getString("publication_mmr_data_sync_check"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                }
               // OK_OPTION has the same value as YES_OPTION, so answering Yes to the MMR sync
               // warning lets the removal go on.
               if (repGroup == RepConstants.REPLICATION_GROUP.SMR || value == JOptionPane.OK_OPTION) {
                   enableProgressBar(true);
                    // Early returns here and at the confirmation happen before closing is blocked,
                    // so there is nothing to restore.
                    if (!validateFieldsValue()) {
                        return;
                    }
                    enableProgressBar(false);
                    // MMR users already confirmed through the sync warning, so only other groups
                    // get this second question.
                    if(!isMMR) {
                        // The option type passed is YES_OPTION, which has the same value as
                        // YES_NO_OPTION, so the dialog shows Yes and No buttons.
                        int option = JOptionPane.showConfirmDialog(RemoveTablesFromPublicationDialog.this,
                                                   "Do you really want to remove selected tables?", "Remove Tables",
                                                   JOptionPane.YES_OPTION);
                        if (option != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                    ArrayList<String> tables = new ArrayList<String>();
                    for (int i = 0; i < tblAvailableTables.getRowCount(); i++) {
                        Boolean isSelected = (Boolean) tblAvailableTables.getValueAt(i, 0);
                        if (isSelected) {
                            // With three or more columns the name is in column 2 (tick, type,
                            // name); with fewer it is taken from column 1.
                            if (tblAvailableTables.getColumnCount() >= 3) {
                                tables.add((String) tblAvailableTables.getValueAt(i, 2));
                            } else {
                                tables.add((String) tblAvailableTables.getValueAt(i, 1));
                            }
                        }
                    }
                    // Blocks closing the window until the remote drop and its messages are
                    // finished; reset at the end of the worker.
                    setCloseOpertion(false);
                    PublicationNode newPubNode = null;
                    PublicationServiceProxy proxy = null;
                    // The first call passes true; after a schema error that the user confirms, the
                    // same drop is sent again with false.
                    boolean firstAttempt = true;
                    try {
                        proxy = ServicesProxyFactory.getPublicationServiceProxy(pubHost, pubPort);
                        // The service returns a new publication node that reflects the remaining
                        // tables; it replaces the old node in the tree.
                        newPubNode = proxy.dropTablesFromPublication(dbType, pubId, pubDBID,
                                tables.toArray(new String[tables.size()]), firstAttempt, repGroup, false);
                        // For MMR the removal is also replicated; a failure there is only
                        // reported, since the drop has already succeeded, and the refresh still
                        // runs.
                        if(isMMR) {
                            try {
                                proxy.replicateMMRRemovedPublicationTables(dbType, pubId, tables.toArray(new String[tables.size()]));
                            }catch(Exception ex) {
                                JOptionPane.showMessageDialog(RemoveTablesFromPublicationDialog.this, Messages.getMessage("replicate_mmr_removed_tables_error", new Object[] {ex.getMessage()}), 
                                        getTitle(), JOptionPane.ERROR_MESSAGE);
                            }                            
                        }
                        // Replaces oldPubNode with the returned node in the main frame's tree
                        // before the success message.
                        mainFrame.refreshPublicationNode(oldPubNode, newPubNode);
                        enableProgressBar(false);
                        JOptionPane.showMessageDialog(RemoveTablesFromPublicationDialog.this,
                                        Messages.getString("PE074"), 
                                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                        // The dialog is closed only on success; both catch blocks leave it open.
                        dispose();
                    } catch (RemoteException exc) {
                        enableProgressBar(false);
                        JOptionPane.showMessageDialog(RemoveTablesFromPublicationDialog.this,
                                        "Unable to communicate with remote server.\nReason:"+exc.getMessage(),
                                        getTitle(), JOptionPane.ERROR_MESSAGE);
                    } catch (RepException re) {
                        enableProgressBar(false);
                        String message = "Publication cannot be updated.\nReason: \n";
                        String reason;
                        // A missing publication gets a reason naming it; any other code uses the
                        // exception message.
                        if (re.getErrorCode().equalsIgnoreCase("publication_not_found")) {
                            reason = "Publication " + publicationName + " does not exist.";
                        }
                        else reason = re.getMessage();
                        // An invalid control schema is the only error that offers a retry: if the
                        // user accepts, the same tables are dropped again with firstAttempt set to
                        // false.
                        if((re.getErrorCode().equalsIgnoreCase("publisher.ctrl_schema_invalid"))) {
                            int response = JOptionPane.showConfirmDialog(RemoveTablesFromPublicationDialog.this, message + reason
                                    + "\n\nDo you really want to remove the table from publication list?",
                                    "Remove table", JOptionPane.YES_OPTION);
                            if (response == JOptionPane.YES_OPTION) {
                            // Marks the retry, so the service receives false as its attempt flag.
                            firstAttempt = false;
                            try {
                                newPubNode = proxy.dropTablesFromPublication(dbType, pubId, pubDBID,
                                        tables.toArray(new String[tables.size()]), firstAttempt, repGroup, false);
                                if(isMMR) {
                                    try {
                                        proxy.replicateMMRRemovedPublicationTables(dbType, pubId, tables.toArray(new String[tables.size()]));
                                    }catch(Exception ex) {
                                        JOptionPane.showMessageDialog(RemoveTablesFromPublicationDialog.this, Messages.getMessage("replicate_mmr_removed_tables_error", new Object[] {ex.getMessage()}), 
                                                getTitle(), JOptionPane.ERROR_MESSAGE);
                                    }                                    
                                }
                                // The retry ends the same way as the first attempt: MMR
                                // replication, tree refresh, success message and close.
                                mainFrame.refreshPublicationNode(oldPubNode, newPubNode);
                                enableProgressBar(false);
                                JOptionPane.showMessageDialog(RemoveTablesFromPublicationDialog.this,
                                        Messages.getString("PE074"),
                                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                dispose();
                            } catch (RemoteException rex) {
                                enableProgressBar(false);
                                JOptionPane.showMessageDialog(RemoveTablesFromPublicationDialog.this,
                                        "Unable to communicate with remote server.\nReason:"+rex.getMessage(),
                                        getTitle(), JOptionPane.ERROR_MESSAGE);
                            }  catch (RepException repex) {                                
                                // A failed retry shows the standard prefix and the new exception's
                                // message.
                                JOptionPane.showMessageDialog(RemoveTablesFromPublicationDialog.this, message + repex.getMessage(), getTitle(), 
                                                  JOptionPane.ERROR_MESSAGE);
                            }
                            
                        }                                                                                                                  
                       }else {                            
                                // Every other RepException only shows the prefix and the reason
                                // worked out above.
                                JOptionPane.showMessageDialog(RemoveTablesFromPublicationDialog.this, message + reason, getTitle(), 
                                                  JOptionPane.ERROR_MESSAGE); 
                         }
                    }       
               }
               // Restores dispose-on-close for every path that passed the group check, including
               // failures and the MMR No answer.
               setCloseOpertion(true);
           }

           @Override
           protected void doUIUpdateLogic() throws RuntimeException {                
           }
       };
        swt.start();
    }//GEN-LAST:event_btnRemoveTablesActionPerformed

    /**
     * While a drop is running the close operation is DO_NOTHING_ON_CLOSE and the close request is
     * ignored; otherwise the dialog is disposed.
     */
    private void dialogClosing(WindowEvent evt) {
        if (getDefaultCloseOperation() != WindowConstants.DO_NOTHING_ON_CLOSE) {
            dispose();
        }
    }

    /**
     * Opens a modal WildcardSelectorDialog on the table's current model, so its changes land
     * straight in the rows shown here.
     */
    private void btnWildcardSelectorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnWildcardSelectorActionPerformed
        WildcardSelectorDialog wildcardSelectorDialog;
        try {
            // The parent is cast to Frame; any exception while building or showing the selector is
            // logged under the CreatePublicationForm logger and the dialog stays as it was.
            wildcardSelectorDialog = new WildcardSelectorDialog
                                           ((java.awt.Frame) this.getParent(),
                                               true, (DefaultTableModel)tblAvailableTables.getModel());
            wildcardSelectorDialog.setVisible(true);
        } catch (Exception ex) {
            Logger.getLogger(CreatePublicationForm.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_btnWildcardSelectorActionPerformed

  //sets the tables column to it's preferred size to show the entire table
    // data. The last column will be resized to use up the available space on the
    // form
    private void packColumns(javax.swing.JTable table, int margin) {

        // Each column is packed with a fixed margin of 2, whatever margin was passed in.
        for (int c = 0; c < table.getColumnCount(); c++) {
            packColumn(table, c, 2);
        }

        // The table's parent is the scroll pane viewport. Spare width goes to the last column:
        // viewport 640, table 500 gives diff 140, and a last column of 120 becomes 260. When the
        // table is already wider, nothing changes.
        if (table.getColumnCount() > 0) {
            // get the parent size
            int par = table.getParent().getSize().width;
            // get the table size
            int twidth = table.getPreferredSize().width;

            //check the difference
            int diff = par - twidth;
            if (diff > 0) {
                int lcolw = table.getColumn(table.getColumnName(table.getColumnCount() - 1)).getPreferredWidth();
                table.getColumn(table.getColumnName(table.getColumnCount() - 1)).setPreferredWidth(diff + lcolw);
            }
        }
    }
    /**
     * Width is the larger of the header's preferred width and every cell renderer's preferred
     * width, plus twice the margin. Header 40 and widest cell 85 with margin 2 give 89.
     */
    private void packColumn(JTable table, int vColIndex, int margin) {
        table.getModel();
        DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
        TableColumn col = colModel.getColumn(vColIndex);
        int width = 0;

        // Get width of column header
        TableCellRenderer renderer = col.getHeaderRenderer();
        // Columns without their own header renderer use the table header's default renderer.
        if (renderer == null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        Component comp = renderer.getTableCellRendererComponent(
            table, col.getHeaderValue(), false, false, 0, 0);
        width = comp.getPreferredSize().width;

        // Get maximum width of column data
        for (int r=0; r<table.getRowCount(); r++) {
            // Each cell is measured with the renderer the table would use for that row and column,
            // so checkbox and text columns are sized correctly.
            renderer = table.getCellRenderer(r, vColIndex);
            comp = renderer.getTableCellRendererComponent(
                table, table.getValueAt(r, vColIndex), false, false, r, vColIndex);
            width = Math.max(width, comp.getPreferredSize().width);
        }

        // Add margin
        width += 2*margin;

        // Set the width
        col.setPreferredWidth(width);
    }//GEN-BEGIN:variables
    // Variables declaration - do not modify
    private JButton btnCancel;
    private JButton btnRemove;
    private JButton btnWildcardSelector;
    /**
     * Visible only for the model chosen for replication types other than "S"; toggling it hides or
     * restores view rows.
     */
    private JCheckBox cbHideAllViews;
    private JProgressBar jProgressBar1;
    private JPanel lowerPanel;
    private JScrollPane panelAavailableTables;
    private JLabel publicationLabel;
    private JPanel selectPanel;
    private JTextField tbPublicationName;
    /**
     * Its model is replaced after the fetch, and rows change when views are hidden or restored and
     * through the wildcard selector; the remove handler reads it row by row.
     */
    private JTable tblAvailableTables;
    private JPanel upperPanel;
    // End of variables declaration//GEN-END:variables
    
}
