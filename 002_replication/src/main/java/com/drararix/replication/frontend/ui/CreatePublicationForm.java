/*
 * Builds a modal dialog with three tabs that either creates a publication or edits an existing MMR
 * publication's conflict options or table filters. The constructor removes the tabs the mode does
 * not use, then loadData fills the models through the publication service proxy. In create mode
 * the checked rows of the tables tab drive everything else. Each tab switch and the OK button
 * rebuild the conflict rows and the filter table choices from those checks. OK validates the
 * input, builds ConflictOption and TableFilter arrays, and sends them to the proxy. Three lists
 * stay index-aligned with the table rows: customHandlers with the conflict rows, filterObjects
 * with the filter rows.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.common.Conflict.RESOLUTION_STRATEGY;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.PublisherTablesController;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.SwingWorkerThread;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Creates a publication: its name, replication type (SMR), tables and views, the conflict
 * resolution options of its tables (MMR) and its table filters. The second constructor opens the
 * form on an existing MMR publication to change only its conflict resolution options or only its
 * table filters.
 */
public class CreatePublicationForm extends JDialog {
    /**
     * The choices offered by both strategy combo editors. The cells therefore hold
     * RESOLUTION_STRATEGY objects, which getConflictOptions casts back.
     */
    private static final RESOLUTION_STRATEGY[] STRATEGIES = { RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP,
            RESOLUTION_STRATEGY.LATEST_TIMESTAMP, RESOLUTION_STRATEGY.NODE_PRIORITY, RESOLUTION_STRATEGY.MANUAL };

    private String host;
    private int port;
    private Long pubDBId;
    private int dbMode;
    private Long pubId;
    private REPLICATION_GROUP repGroup;
    /**
     * When this and filtersOnly are both false, the form is in create mode. Each is tested again
     * in many methods instead of being stored as a single mode value.
     */
    private boolean conflictResolutionOnly;
    private boolean filtersOnly;
    /**
     * Set only when the parent frame implements Commands. When it stays null, a created
     * publication is not added to the tree.
     */
    Commands main = null;

    // Create mode: [0] tables and views, [1] tables only.
    private DefaultTableModel[] tableModels;
    // Edit modes: table name -> table ID of the published tables.
    private Map<String, Long> publishedTables = new LinkedHashMap<String, Long>();
    // Custom handler procedure of each conflict row (edit mode), kept as loaded.
    private List<String> customHandlers = new ArrayList<String>();
    // The stored filter of each filter row, null for a row added here.
    private List<TableFilter> filterObjects = new ArrayList<TableFilter>();

    /**
     * Create mode: pubId stays null, and both edit flags are false.
     */
    public CreatePublicationForm(Frame parent, String host, int port, Long pubDBId, int dbMode, REPLICATION_GROUP repGroup) {
        this(parent, host, port, pubDBId, dbMode, null, repGroup, false, false);
    }

    public CreatePublicationForm(Frame parent, String host, int port, Long pubDBId, int dbMode, Long pubId,
            REPLICATION_GROUP repGroup, boolean conflictResolutionOnly, boolean filtersOnly) {
        super(parent, true);
        this.host = host;
        this.port = port;
        this.pubDBId = pubDBId;
        this.dbMode = dbMode;
        this.pubId = pubId;
        this.repGroup = repGroup;
        this.conflictResolutionOnly = conflictResolutionOnly;
        this.filtersOnly = filtersOnly;
        // Fields are assigned before initComponents because its listeners and loadData read them.
        if (parent instanceof Commands) main = (Commands) parent;
        initComponents();
        boolean create = !conflictResolutionOnly && !filtersOnly;
        // Tabs are removed after initComponents has added all three. Create mode keeps tables,
        // conflict (MMR only) and filters. Conflict mode keeps only conflict. Filter mode keeps
        // only filters.
        if (!create) mainTabbedPane.remove(tablesPanel);
        if (filtersOnly || repGroup != REPLICATION_GROUP.MMR) mainTabbedPane.remove(conflictPanel);
        if (conflictResolutionOnly) mainTabbedPane.remove(filterPanel);
        // The type choice is shown only for SMR. For MMR, rbTransactional stays selected by
        // default, so the tables-only model is used and "T" is sent.
        rbTransactional.setVisible(repGroup == REPLICATION_GROUP.SMR);
        rbSnapshotOnly.setVisible(repGroup == REPLICATION_GROUP.SMR);
        setTitle(create ? Messages.getString("create_pub_tile") : (conflictResolutionOnly ? Messages.getString("create_pub_title_conflict_resolution") : Messages.getString("create_pub_title_filters")));
        btnOK.setText(create ? Messages.getString("create_sub_label_button_create") : Messages.getString("reg_mgmt_button_update"));
        setLocationRelativeTo(parent);
        // Loading starts last, once every model and combo it fills exists.
        loadData();
    }

    private void initComponents() {
        mainTabbedPane = new JTabbedPane();
        tablesPanel = new JPanel();
        conflictPanel = new JPanel();
        filterPanel = new JPanel();
        lblName = new JLabel(Messages.getString("add_table_pub_label_pubname"));
        tfName = new JTextField();
        rbTransactional = new JRadioButton(Messages.getString("create_pub_label_transactional"), true);
        rbSnapshotOnly = new JRadioButton(Messages.getString("create_pub_label_snapshot_only"));
        ButtonGroup typeGroup = new ButtonGroup();
        typeGroup.add(rbTransactional);
        typeGroup.add(rbSnapshotOnly);
        tablesTable = new JTable();
        tablesScrollPane = new JScrollPane(tablesTable);
        cbSelectAll = new JCheckBox(Messages.getString("add_table_pub_label_selectall"));
        btnWildcard = new JButton(Messages.getString("create_pub_button_use_wildcard_selection"));
        // Column 0 holds the table name and cannot be edited. Only the two strategy columns can
        // be.
        conflictModel = new DefaultTableModel(new Object[] { Messages.getString("tab_conf_table_id"), Messages.getString("tab_prop_conf_resolution"), Messages.getString("tab_prop_standby_conf_resolution") }, 0) {
            public boolean isCellEditable(int row, int column) {
                return column > 0;
            }
        };
        conflictTable = new JTable(conflictModel);
        conflictTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(STRATEGIES)));
        conflictTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(STRATEGIES)));
        conflictScrollPane = new JScrollPane(conflictTable);
        filterModel = new DefaultTableModel(new Object[] { Messages.getString("tab_conf_table_id"), Messages.getString("create_pub_label_filter_name"), Messages.getString("tab_prop_filter_clause") }, 0);
        filterTable = new JTable(filterModel);
        // This combo is the editor of the filter table's first column. Its items come from
        // syncSelectedTables in create mode and from loadData in filter mode.
        filterTableNames = new JComboBox();
        filterTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(filterTableNames));
        filterScrollPane = new JScrollPane(filterTable);
        btnAddFilter = new JButton(Messages.getString("create_pub_button_add_filter"));
        btnRemoveFilter = new JButton(Messages.getString("pop_menu_pub_remove_filter"));
        jProgressBar1 = new JProgressBar();
        btnOK = new JButton();
        btnCancel = new JButton(Messages.getString("reg_mgmt_button_cancel"));

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jProgressBar1.setVisible(false);
        tablesTable.getTableHeader().setReorderingAllowed(false);

        // Switching type swaps the whole tables model, so checks made in the other model are kept
        // there but no longer shown.
        ActionListener typeListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showTablesModel();
            }
        };
        rbTransactional.addActionListener(typeListener);
        rbSnapshotOnly.addActionListener(typeListener);
        cbSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Writes the checkbox state into column 0 of every row of the model currently
                // shown, which is the selection column in both models.
                for (int i = 0; i < tablesTable.getModel().getRowCount(); i++) {
                    tablesTable.getModel().setValueAt(cbSelectAll.isSelected(), i, 0);
                }
            }
        });
        btnWildcard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // The wildcard dialog is given the currently shown model itself, so its
                    // selections land directly in the rows getSelectedTables reads.
                    new WildcardSelectorDialog((Frame) getParent(), true, (DefaultTableModel) tablesTable.getModel()).setVisible(true);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(CreatePublicationForm.this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        mainTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                // Any tab change in create mode rebuilds the conflict rows and filter table names,
                // so both match the checks before the user sees them.
                if (!conflictResolutionOnly && !filtersOnly) syncSelectedTables();
            }
        });
        btnAddFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A new row defaults its table to the first combo item, or to "" when the combo is
                // empty. getTableFilters then rejects the empty table. The null appended to
                // filterObjects marks the row as new and keeps filterObjects aligned with the
                // rows.
                filterModel.addRow(new Object[] { filterTableNames.getItemCount() > 0 ? filterTableNames.getItemAt(0) : "", "", "" });
                filterObjects.add(null);
            }
        });
        btnRemoveFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int row = filterTable.getSelectedRow();
                if (row < 0) return;
                // The open edit is cancelled, not committed, before its row is removed.
                if (filterTable.getCellEditor() != null) filterTable.getCellEditor().cancelCellEditing();
                filterModel.removeRow(row);
                // The same index is removed from filterObjects so later rows still match their
                // stored filters.
                filterObjects.remove(row);
            }
        });
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        GroupLayout tablesLayout = new GroupLayout(tablesPanel);
        tablesPanel.setLayout(tablesLayout);
        tablesLayout.setHorizontalGroup(
            tablesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tablesLayout.createSequentialGroup()
                .addContainerGap()
                .add(tablesLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(tablesLayout.createSequentialGroup()
                        .add(lblName)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(tfName, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
                    .add(tablesLayout.createSequentialGroup()
                        .add(rbTransactional)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(rbSnapshotOnly))
                    .add(tablesScrollPane, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                    .add(tablesLayout.createSequentialGroup()
                        .add(cbSelectAll)
                        .addPreferredGap(LayoutStyle.RELATED, 200, Short.MAX_VALUE)
                        .add(btnWildcard)))
                .addContainerGap())
        );
        tablesLayout.setVerticalGroup(
            tablesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tablesLayout.createSequentialGroup()
                .addContainerGap()
                .add(tablesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblName)
                    .add(tfName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tablesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rbTransactional)
                    .add(rbSnapshotOnly))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tablesScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tablesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cbSelectAll)
                    .add(btnWildcard))
                .addContainerGap())
        );
        mainTabbedPane.addTab(Messages.getString("tab_add_tables"), tablesPanel);

        GroupLayout conflictLayout = new GroupLayout(conflictPanel);
        conflictPanel.setLayout(conflictLayout);
        conflictLayout.setHorizontalGroup(
            conflictLayout.createParallelGroup(GroupLayout.LEADING)
            .add(conflictLayout.createSequentialGroup()
                .addContainerGap()
                .add(conflictScrollPane, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                .addContainerGap())
        );
        conflictLayout.setVerticalGroup(
            conflictLayout.createParallelGroup(GroupLayout.LEADING)
            .add(conflictLayout.createSequentialGroup()
                .addContainerGap()
                .add(conflictScrollPane, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE)
                .addContainerGap())
        );
        mainTabbedPane.addTab(Messages.getString("menu_update_pub_conf_resolution"), conflictPanel);

        GroupLayout filterLayout = new GroupLayout(filterPanel);
        filterPanel.setLayout(filterLayout);
        filterLayout.setHorizontalGroup(
            filterLayout.createParallelGroup(GroupLayout.LEADING)
            .add(filterLayout.createSequentialGroup()
                .addContainerGap()
                .add(filterLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(filterScrollPane, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                    .add(filterLayout.createSequentialGroup()
                        .add(btnAddFilter)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnRemoveFilter)))
                .addContainerGap())
        );
        filterLayout.setVerticalGroup(
            filterLayout.createParallelGroup(GroupLayout.LEADING)
            .add(filterLayout.createSequentialGroup()
                .addContainerGap()
                .add(filterScrollPane, GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(filterLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnAddFilter)
                    .add(btnRemoveFilter))
                .addContainerGap())
        );
        mainTabbedPane.addTab(Messages.getString("create_pub_tab_filters"), filterPanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(mainTabbedPane, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 200, Short.MAX_VALUE)
                        .add(btnOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(mainTabbedPane, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.CENTER)
                    .add(jProgressBar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(btnCancel)
                    .add(btnOK))
                .addContainerGap())
        );
        pack();
    }

    /**
     * The bar is visible only while it animates. Both states are switched together.
     */
    private void enableProgressBar(boolean enable) {
        jProgressBar1.setVisible(enable);
        jProgressBar1.setIndeterminate(enable);
    }

    /**
     * A proxy is asked from the factory on each call, using the host and port given to the
     * constructor.
     */
    private PublicationServiceProxy getProxy() throws RemoteException {
        return ServicesProxyFactory.getPublicationServiceProxy(host, port);
    }

    /**
     * A RemoteException is wrapped in the connection-failure message. Any other exception shows
     * its own message.
     */
    private void showError(Exception ex) {
        String message = ex instanceof RemoteException
                ? Messages.getMessage("general.remote_server_conn_fail_reason", new Object[] { ex.getMessage() })
                : ex.getMessage();
        EDBOptionPaneControl.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Create mode: the candidate tables; edit modes: the published tables with their conflict
     * options or filters.
     */
    private void loadData() {
        // doNonUILogic does all proxy calls and fills the models. doUIUpdateLogic only installs a
        // tables model, and only when create mode produced one.
        SwingWorkerThread swt = new SwingWorkerThread(this) {
            protected void doNonUILogic() throws RuntimeException {
                enableProgressBar(true);
                try {
                    if (!conflictResolutionOnly && !filtersOnly) {
                        // The controller returns two models. Index 0 lists tables and views, index
                        // 1 lists tables only, as showTablesModel expects.
                        tableModels = new PublisherTablesController().getCreatePublicationListModel(host, port, pubDBId, dbMode, repGroup);
                    } else {
                        PublicationServiceProxy proxy = getProxy();
                        for (String[] info : proxy.getPublishedTablesInfo(dbMode, pubId)) {
                            // Each info row is {id, name}. For example, {"12", "emp"} maps "emp"
                            // to 12L. The LinkedHashMap keeps the server's order, which later sets
                            // the row order.
                            publishedTables.put(info[1], Long.valueOf(info[0]));
                        }
                        if (conflictResolutionOnly) {
                            for (String table : publishedTables.keySet()) {
                                String[] strategies = proxy.getPublishedTableConflictResolutionStrategies(dbMode, pubId, table);
                                // A missing strategy defaults to EARLIEST_TIMSTAMP and a missing
                                // standby strategy to MANUAL, the same defaults syncSelectedTables
                                // uses in create mode.
                                conflictModel.addRow(new Object[] { table,
                                        strategies[0] == null ? RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP : RESOLUTION_STRATEGY.getResolutionStrategy(strategies[0]),
                                        strategies[1] == null ? RESOLUTION_STRATEGY.MANUAL : RESOLUTION_STRATEGY.getResolutionStrategy(strategies[1]) });
                                // strategies[2] is kept only so that getConflictOptions can send
                                // the handler back with the row at the same index.
                                customHandlers.add(strategies[2]);
                            }
                        } else {
                            // In filter mode the table choices are the published tables. Each
                            // stored filter becomes a row, and its object is kept at the same
                            // index.
                            for (String table : publishedTables.keySet()) filterTableNames.addItem(table);
                            for (TableFilter filter : proxy.getAllTablesFilter(dbMode, pubId, pubDBId)) {
                                filterModel.addRow(new Object[] { filter.getTableName(), filter.getFilterName(), filter.getFilterClause() });
                                filterObjects.add(filter);
                            }
                        }
                    }
                } catch (RepException ex) {
                    enableProgressBar(false);
                    // An empty candidate list is reported as information, any other failure as an
                    // error. Every failure path hides the bar and disposes the dialog before the
                    // form is used.
                    if ("publisher.no_create_tables".equalsIgnoreCase(ex.getErrorCode())) {
                        JOptionPane.showMessageDialog(CreatePublicationForm.this, Messages.getString(ex.getErrorCode()), getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        showError(ex);
                    }
                    dispose();
                    return;
                } catch (RemoteException ex) {
                    enableProgressBar(false);
                    showError(ex);
                    dispose();
                    return;
                }
                enableProgressBar(false);
            }

            protected void doUIUpdateLogic() throws RuntimeException {
                if (tableModels != null) showTablesModel();
            }
        };
        swt.start();
    }

    /**
     * A snapshot-only publication may also hold views; a transactional one only tables.
     */
    private void showTablesModel() {
        // Before loading finishes there is nothing to show, so the radio buttons do nothing.
        if (tableModels == null) return;
        // Snapshot-only shows tables and views. Transactional shows tables only.
        tablesTable.setModel(rbSnapshotOnly.isSelected() ? tableModels[0] : tableModels[1]);
        // The new model's checks are unrelated to the old checkbox state, so it is cleared.
        cbSelectAll.setSelected(false);
    }

    /**
     * The checked rows of the tables tab as {name, "TABLE" or "VIEW"}, tables first.
     */
    private List<String[]> getSelectedTables() {
        List<String[]> tables = new ArrayList<String[]>();
        List<String[]> views = new ArrayList<String[]>();
        DefaultTableModel model = (DefaultTableModel) tablesTable.getModel();
        // Until loading finishes, the table still has its initial model, so no rows are read.
        if (tableModels == null) return tables;
        for (int i = 0; i < model.getRowCount(); i++) {
            if (!Boolean.TRUE.equals(model.getValueAt(i, 0))) continue;
            // The tables-and-views model reads [selected, type, name], the tables-only model [selected, name].
            boolean withType = model.getColumnCount() >= 3;
            String name = (String) model.getValueAt(i, withType ? 2 : 1);
            // For example, the row [true, "View", "v1"] gives {"v1", "VIEW"}. Any other type text,
            // and every row of the two-column model, counts as "TABLE".
            boolean view = withType && "View".equalsIgnoreCase((String) model.getValueAt(i, 1));
            (view ? views : tables).add(new String[] { name, view ? "VIEW" : "TABLE" });
        }
        // Views are appended after all tables, whatever their order in the model.
        tables.addAll(views);
        return tables;
    }

    /**
     * Create mode: fits the conflict rows and the filter table names to the checked tables.
     */
    private void syncSelectedTables() {
        // Strategies already chosen are saved by table name, so a table that stays checked keeps
        // them across rebuilds. An unchecked table loses its row and its choices.
        Map<String, Object[]> oldRows = new LinkedHashMap<String, Object[]>();
        for (int i = 0; i < conflictModel.getRowCount(); i++) {
            oldRows.put((String) conflictModel.getValueAt(i, 0), new Object[] { conflictModel.getValueAt(i, 1), conflictModel.getValueAt(i, 2) });
        }
        // The editor is stopped only after the old values have been read, so no editor stays open
        // on a row that setRowCount(0) removes.
        if (conflictTable.getCellEditor() != null) conflictTable.getCellEditor().stopCellEditing();
        conflictModel.setRowCount(0);
        // Only the combo's choices are replaced. Existing filter rows keep whatever table name
        // text they already hold.
        filterTableNames.removeAllItems();
        for (String[] table : getSelectedTables()) {
            filterTableNames.addItem(table[0]);
            // Views become filter table choices but get no conflict row. For example, checking emp
            // (table) and v1 (view) gives the combo emp and v1, and a single conflict row for emp.
            if (!"TABLE".equals(table[1])) continue;
            Object[] old = oldRows.get(table[0]);
            conflictModel.addRow(new Object[] { table[0], old != null ? old[0] : RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP,
                    old != null ? old[1] : RESOLUTION_STRATEGY.MANUAL });
        }
    }

    /**
     * The filter rows as filters; null after telling the user what is missing or repeated.
     */
    private TableFilter[] getTableFilters() {
        // Commits the cell being typed in so its text is what gets validated.
        if (filterTable.getCellEditor() != null) filterTable.getCellEditor().stopCellEditing();
        TableFilter[] filters = new TableFilter[filterModel.getRowCount()];
        HashSet<String> names = new HashSet<String>();
        for (int i = 0; i < filters.length; i++) {
            String table = String.valueOf(filterModel.getValueAt(i, 0)).trim();
            String name = String.valueOf(filterModel.getValueAt(i, 1)).trim();
            String clause = String.valueOf(filterModel.getValueAt(i, 2)).trim();
            // Each row needs all three fields after trimming. The first incomplete row stops
            // validation and returns null.
            if (table.equals("") || name.equals("") || clause.equals("")) {
                JOptionPane.showMessageDialog(this, Messages.getString("create_pub_filter_required"), getTitle(), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            // Filter names must be unique across all rows, whatever their table. Two rows named
            // "f1" on different tables are rejected.
            if (!names.add(name)) {
                JOptionPane.showMessageDialog(this, Messages.getMessage("create_pub_filter_name_repeated", new Object[] { name }), getTitle(), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            // A stored filter is updated in place, so whatever else it carries goes back to the
            // server with it. A new row gets a fresh TableFilter.
            filters[i] = filterObjects.get(i) != null ? filterObjects.get(i) : new TableFilter(table, name, clause);
            filters[i].setTableName(table);
            filters[i].setFilterName(name);
            filters[i].setFilterClause(clause);
            // In create mode publishedTables is empty, so only filter-mode filters receive a table
            // ID.
            if (publishedTables.containsKey(table)) filters[i].setTableID(publishedTables.get(table));
        }
        return filters;
    }

    private ConflictOption[] getConflictOptions() {
        // Commits an open combo edit so the strategy just picked is read.
        if (conflictTable.getCellEditor() != null) conflictTable.getCellEditor().stopCellEditing();
        ConflictOption[] options = new ConflictOption[conflictModel.getRowCount()];
        for (int i = 0; i < options.length; i++) {
            options[i] = new ConflictOption();
            options[i].setResolutionStrategy((RESOLUTION_STRATEGY) conflictModel.getValueAt(i, 1));
            options[i].setStandByResolutionStrategy((RESOLUTION_STRATEGY) conflictModel.getValueAt(i, 2));
            // Create mode sends only the two strategies. Conflict mode also identifies the table
            // and publication. customHandlers.get(i) stays aligned because conflict rows are never
            // added or removed in this mode.
            if (conflictResolutionOnly) {
                options[i].setTable_id(publishedTables.get(conflictModel.getValueAt(i, 0)));
                options[i].setPudID(pubId);
                options[i].setCustomHandlerProcName(customHandlers.get(i));
            }
        }
        return options;
    }

    private void btnOKActionPerformed(ActionEvent evt) {
        final boolean create = !conflictResolutionOnly && !filtersOnly;
        final String pubName = tfName.getText().trim();
        final String[][] tables;
        if (create) {
            // Syncing here covers a user who never switched tabs. The conflict rows then match the
            // checked tables before the options are built.
            syncSelectedTables();
            tables = getSelectedTables().toArray(new String[0][]);
            // The name is checked before the table selection, so an empty form reports the missing
            // name first.
            if (pubName.equals("")) {
                JOptionPane.showMessageDialog(this, Messages.getString("create_pub_name_required"), getTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (tables.length == 0) {
                JOptionPane.showMessageDialog(this, Messages.getString("create_pub_select_table"), getTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else {
            tables = null;
        }
        final TableFilter[] filters = conflictResolutionOnly ? null : getTableFilters();
        // In every mode except conflict-only, null means getTableFilters has already told the user
        // what is wrong, so nothing is sent.
        if (!conflictResolutionOnly && filters == null) return;
        // As the command line client does, SMR sends one empty option per table.
        final ConflictOption[] conflictOptions = repGroup == REPLICATION_GROUP.MMR && !filtersOnly ? getConflictOptions()
                : new ConflictOption[conflictModel.getRowCount()];

        SwingWorkerThread swt = new SwingWorkerThread(this) {
            protected void doNonUILogic() throws RuntimeException {
                enableProgressBar(true);
                try {
                    PublicationServiceProxy proxy = getProxy();
                    // Conflict mode sends only the options, and filter mode only the filters.
                    // Creation runs two confirmation checks first.
                    if (conflictResolutionOnly) {
                        proxy.updateConflictResolutions(dbMode, conflictOptions);
                    } else if (filtersOnly) {
                        proxy.updateTableFilter(dbMode, pubId, pubDBId, filters);
                    } else {
                        try {
                            proxy.validateParentChildDependency(dbMode, null, tables, pubDBId, false);
                        } catch (RepException re) {
                            // Only the dependency warning may be overridden by the user. Any other
                            // RepException goes to the outer catch and is shown as an error.
                            if (!"publisher.parent_child_dependency_warning".equalsIgnoreCase(re.getErrorCode())) throw re;
                            if (JOptionPane.showConfirmDialog(CreatePublicationForm.this, re.getMessage(), Messages.getString("create_pub_parent_child_title"),
                                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                                enableProgressBar(false);
                                return;
                            }
                        }
                        // A spatial column in the selected tables needs a second yes before
                        // creation goes ahead.
                        if (proxy.hasSpatialType(dbMode, tables, pubDBId)
                                && JOptionPane.showConfirmDialog(CreatePublicationForm.this, Messages.getString("publisher.spatial_type_warning"),
                                        Messages.getString("publisher.spatial_type_warning_label"), JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                            enableProgressBar(false);
                            return;
                        }
                        // "S" marks snapshot-only and "T" transactional. The String array holds
                        // one null per selected table.
                        PublicationNode pubNode = proxy.createPublication(dbMode, pubName, rbSnapshotOnly.isSelected() ? "S" : "T", tables,
                                new String[tables.length], conflictOptions, filters, null, pubDBId, repGroup, false);
                        if (main != null && pubNode != null) main.addPublicationNode(pubNode);
                    }
                } catch (RemoteException ex) {
                    enableProgressBar(false);
                    showError(ex);
                    return;
                } catch (RepException ex) {
                    enableProgressBar(false);
                    showError(ex);
                    return;
                }
                // The dialog closes only after success. On an error it stays open with its input,
                // so the user can correct it and press OK again.
                enableProgressBar(false);
                JOptionPane.showMessageDialog(CreatePublicationForm.this, create ? Messages.getMessage("create_pub_created", new Object[] { pubName }) : Messages.getString("create_pub_updated"),
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                dispose();
            }

            protected void doUIUpdateLogic() throws RuntimeException {
            }
        };
        swt.start();
    }

    /**
     * Components built in initComponents. mainTabbedPane has some of the three panels removed
     * again by the constructor, depending on the mode.
     */
    private JButton btnAddFilter;
    private JButton btnCancel;
    private JButton btnOK;
    private JButton btnRemoveFilter;
    private JButton btnWildcard;
    private JCheckBox cbSelectAll;
    private DefaultTableModel conflictModel;
    private JPanel conflictPanel;
    private JScrollPane conflictScrollPane;
    private JTable conflictTable;
    private DefaultTableModel filterModel;
    private JPanel filterPanel;
    private JScrollPane filterScrollPane;
    private JTable filterTable;
    private JComboBox filterTableNames;
    private JProgressBar jProgressBar1;
    private JLabel lblName;
    private JTabbedPane mainTabbedPane;
    private JRadioButton rbSnapshotOnly;
    private JRadioButton rbTransactional;
    private JScrollPane tablesScrollPane;
    private JTable tablesTable;
    private JPanel tablesPanel;
    private JTextField tfName;
}
