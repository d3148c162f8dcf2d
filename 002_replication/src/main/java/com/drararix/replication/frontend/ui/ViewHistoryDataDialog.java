/*
 * Shows a modal dialog listing replication history rows for one published table, fetched from the
 * publication server, or a model that is handed in ready-made. The first constructor reads the
 * server, publication and table from the table node's parent and works out the page count from the
 * row total. It then loads the first page through MainFrameTablesController, first asking whether
 * to show everything when the total passes 100; after that, Next and Previous fetch further
 * 5000-row pages on a worker. In history mode the rows go through a static sorter that every
 * instance shares. Column widths live in a properties file under the config location, keyed by
 * table and header: they are loaded before the first model is applied, updated in memory by
 * propertyChange on each width change, and written back when the dialog closes.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.MainFrameTablesController;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.TableNode;
import com.drararix.replication.utility.SwingWorkerThread;
import com.drararix.replication.utility.TableSorter;
import com.drararix.replication.utility.Utility;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jdesktop.layout.GroupLayout;

public class ViewHistoryDataDialog extends JDialog implements
        PropertyChangeListener {
    // *****************************************************************************//
    private String TABLE_VIEW_PROP_FILE =
                                          "table_view_prefs.properties";
    /**
     * Page size for Next and Previous; used both to count pages and to compute the row range in
     * the message label.
     */
    private final int TOTAL_ROWS_PER_PAGE = 5000;
    private final int FIRST_PAGE_INDEX = 1;
    /**
     * Number of 5000-row pages, set by the first constructor from the row total; stays -1 in the
     * second constructor, where the page buttons are hidden.
     */
    private int LAST_PAGE_INDEX = -1;

    /**
     * In-memory copy of the width preferences file; it holds table.header keys for every table
     * loaded from the file, not only this one, so saving it back keeps other tables' widths.
     */
    private Properties columnWidthProperties = new Properties();
    private TableColumnModelListener columnListener = null;

    // **************
    private static TableSorter tableSorter =
                                             new TableSorter();

    // **************
    // publication info: pubsvr host, port, pubid
    private String pubServerIp = null;
    private int pubServerPort = -1;
    private String publicationName = null;
    private Long pubId = null;
    private String repType = null;
    private String tableName = "";
    private String queryString = null;
    private String updateRowsCount = "-1";
    private String transactionStartTime;
    /**
     * Cleared when the first fetch returns no rows, so getFrameStatus reports that there is
     * nothing to show.
     */
    private boolean isFrameOK = true;
    /**
     * 1-based page index; the page workers change it before their fetch.
     */
    private int currentPageNumber;
    private int totalUpdatedRowsCount;
    private int dbType;
    private long pubDBId;

    // *****************************************************************************//
    public ViewHistoryDataDialog(Frame parent, TableNode tableNode,
        String query, String transStartTime, String rowLimit, String repType,
        Long pubDBId, int dbType) {
        super(parent, true);
        // The node's parent must be a PublicationNode, or the cast throws ClassCastException; it
        // supplies the host, port, name and id used by every fetch.
        PublicationNode pubNode =
                            (PublicationNode)tableNode.getParent();

        pubServerIp = pubNode.getPubSvrHost();
        pubServerPort = pubNode.getPubSvrPort();
        publicationName = pubNode.getUserObject().toString();
        pubId = pubNode.getPubID();

        tableName = tableNode.getUserObject().toString();
        queryString = query;
        transactionStartTime = transStartTime;
        updateRowsCount = rowLimit;
        this.repType = repType;
        this.pubDBId = pubDBId;
        // rowLimit must be a decimal integer; a non-numeric value throws NumberFormatException
        // here, before any component exists.
        totalUpdatedRowsCount = Integer.parseInt(rowLimit);
        int remainder = totalUpdatedRowsCount % TOTAL_ROWS_PER_PAGE;
        // Ceiling division of the total by the page size: 12000 rows give remainder 2000, (12000 -
        // 2000) / 5000 = 2 full pages, plus 1 for the remainder, so 3 pages; 10000 gives exactly 2
        // and 0 gives 0.
        LAST_PAGE_INDEX =
                ((totalUpdatedRowsCount - remainder)) / TOTAL_ROWS_PER_PAGE +
                ((remainder == 0) ? 0 : 1);
        this.dbType = dbType;
        // Components must exist before the button, header and model calls that follow.
        initComponents();
        // Next starts enabled only when there is a second page; Previous stays disabled from
        // initComponents because the dialog opens on page 1.
        nextButton.setEnabled(LAST_PAGE_INDEX > 1);
        // Saved widths must be loaded before the first model is set, because setTableContentsModel
        // applies them through setTableColulmnsSettings.
        loadColumnWidthProperty();
        dataDisplayTables.getTableHeader().setReorderingAllowed(false);
        // synch history
        setInitialTableContentModel(Integer.parseInt(rowLimit));
        setTableColulmnsSettings();
        // Listeners go on the columns created by the first model; the page handlers attach them
        // again after each model swap.
        initTableColumnWidthListener();
    }

    // constructor that shows an already prepared table model
    public ViewHistoryDataDialog(Frame parent, DefaultTableModel model,
                                 String tableName) {
        super(parent, true);
        this.tableName = tableName;
        // No server call happens on this path, so the publication fields stay unset; the legend,
        // hint labels and page buttons are hidden below because the supplied model has no paging.
        initComponents();
        loadColumnWidthProperty();
        dataDisplayTables.getTableHeader().setReorderingAllowed(false);
        setTitle(Messages.getString("lbl_conflict_history_details"));
        lblMessage.setVisible(false);
        lblMessage1.setVisible(false);
        jLabel1.setVisible(false);
        jLabel3.setVisible(false);
        jLabel6.setVisible(false);
        previousButton.setVisible(false);
        nextButton.setVisible(false);
        // Replaces the border built in initComponents, which shows a TX count and start time that
        // this constructor never sets.
        dataDisplayPanel.setBorder(BorderFactory.createTitledBorder(null, tableName, 0, 0,
                                         new java.awt.Font("Dialog", 0, 11),
                                         new java.awt.Color(0, 0, 0)));
        dataDisplayPanel.setName(Messages.getString("lbl_conflict_history_details"));
        // The given model replaces the shared sorter as this table's model, so the sorter is not
        // involved here.
        dataDisplayTables.setModel(model);
        // apply saved or evenly spread column widths
        setTableColulmnsSettings();
        initTableColumnWidthListener();       
    }

    /**
     * Returns false only after the first constructor found no history rows; the second constructor
     * never changes it.
     */
    public boolean getFrameStatus() {
        return isFrameOK;
    }

    // *****************************************************************************//
    // view preferences related code
    // *****************************************************************************//
    private void loadColumnWidthProperty() {
        // The file sits directly in the configuration directory and is shared by every table and
        // every dialog instance.
        String prevColWidthSettings =
            RepConstants.CONFIG_LOCATION + File.separatorChar + TABLE_VIEW_PROP_FILE;

        FileInputStream fis = null;
        // Any failure, such as a missing or unreadable file, is swallowed and leaves the
        // properties empty, which makes setTableColulmnsSettings fall back to the even split.
        try {
            if (columnWidthProperties != null) {
                fis =
                        new FileInputStream(prevColWidthSettings);
                columnWidthProperties.load(fis);
            }
        } catch (Exception e) {
        } finally { // a missing preferences file is ignored
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * try-with-resources closes the stream whether or not store succeeds; FileOutputStream
     * truncates the file, and an IOException from opening or writing goes to the caller.
     */
    private void saveProperties(Properties prop, String propComments,
                                String filePath) throws IOException {
        try (FileOutputStream fos =
          new FileOutputStream(filePath)) {
            prop.store(fos, propComments);
        }
    }

    /**
     * Uses saved widths when the preferences hold any entry at all, even one for another table;
     * otherwise it spreads roughly 830 pixels evenly over the columns.
     */
    private void setTableColulmnsSettings() {
        if (columnWidthProperties != null && columnWidthProperties.size() > 0) {

            Enumeration e = dataDisplayTables.getColumnModel().getColumns();
            while (e.hasMoreElements()) {
                TableColumn col = (TableColumn)e.nextElement();

                try {
                    String colWidth =
                        columnWidthProperties.getProperty(tableName + "." +
                                                          col.getHeaderValue());
                    // A column with no saved key gets null, Integer.valueOf throws
                    // NumberFormatException, and the catch leaves that column as it was; a
                    // non-numeric value is handled the same way.
                    col.setPreferredWidth(Integer.valueOf(colWidth));
                } catch (Exception e1) {
                }
            }
        } else {
            int oldColumnWidth = 0;
            int columnCount = 0;
            Enumeration e = dataDisplayTables.getColumnModel().getColumns();

            while (e.hasMoreElements()) {
                columnCount++;
                oldColumnWidth += ((TableColumn)e.nextElement()).getWidth();
            }

            // The target is the panel width plus 30 per column, and the split runs only when the
            // columns' current total is below it.
            int panelWidth =
                dataDisplayPanel.getWidth() + columnCount * 30;
            if (columnCount > 0 && oldColumnWidth < panelWidth) {
                e = dataDisplayTables.getColumnModel().getColumns();
                // The two steps come to about 830 divided by the column count: with a 700-wide
                // panel and 3 columns, panelWidth is 790, 790 / 3 = 263, (830 - 790) / 3 = 13, so
                // each column gets 276 and the total is 828, with the shortfall coming from
                // integer division.
                int newColumnWidth = panelWidth / columnCount;

                // difference between the target width of 830 and the panel width
                int panelDialogDiff = 830 - panelWidth;

                // divide width difference by number of colums
                int widthAdditionalForEachCol = panelDialogDiff / columnCount;

                // add each column's share of the difference
                newColumnWidth += widthAdditionalForEachCol;

                while (e.hasMoreElements()) {
                    ((TableColumn)e.nextElement()).setPreferredWidth(newColumnWidth);
                }
            }
        }
    }

    /**
     * Registers this dialog on each current column so propertyChange sees width changes; columns
     * that a later model creates need another call.
     */
    private void initTableColumnWidthListener() {
        Enumeration e = dataDisplayTables.getColumnModel().getColumns();
        while (e.hasMoreElements()) {
            TableColumn col = (TableColumn)e.nextElement();
            col.addPropertyChangeListener(this);
        }
    }


    // *****************************************************************************//
    private void setInitialTableContentModel(int rowLimit) {
        
        // Keeps the full total for the message label, because rowLimit may be cut to 100 or 0
        // below.
        int initialRowCount = rowLimit;
        setTitle("Synchronize History - " + publicationName);

        // default row limit is 100
        boolean hasRowCount = true;

        // The server check runs only above 100 rows; if it throws, hasRowCount stays true and the
        // user is still asked.
        if (rowLimit > 100) {
            try {
                hasRowCount = hasTableRepTxCount(tableName, queryString);
            } catch (Exception e) {
            }
        }

        if (rowLimit > 100 && hasRowCount) {

            String msg="The transaction count exceeds the default row "
                       + "limit value of 100.\n"
                       + "Do you want to display all the transactions?";

            int result =
                Utility.getConfirmation(this.getParent(), msg,
                                        "Information");
            // A result of 0 sets rowLimit to 0, the same value the page handlers pass, and keeps
            // the page buttons below; any other answer fetches with a limit of 100 and hides them.
            rowLimit =
                    (result == 0) ?
                    0 : 100;
        }

        enableProgressBar(true);
        currentPageNumber = FIRST_PAGE_INDEX;
        // Always starts at page 1; a null model is treated the same as an empty one.
        DefaultTableModel model = getTableContentsModel(rowLimit, currentPageNumber);

        if (model != null && model.getRowCount() > 0) {
            setTableContentsModel(model);

            // re-calculating the column width
            int oldColumnWidth = 0;
            // The even split is computed again on the new columns even though
            // setTableContentsModel already applied saved widths, so saved widths whose total is
            // below panelWidth are replaced here.
            int columnCount = 0;
            Enumeration e = dataDisplayTables.getColumnModel().getColumns();
            while (e.hasMoreElements()) {
                columnCount++;
                oldColumnWidth += ((TableColumn)e.nextElement()).getWidth();
            }
            int panelWidth =
                dataDisplayPanel.getWidth() + columnCount * 30;
            // Same arithmetic as in setTableColulmnsSettings: each column ends up near 830 /
            // columnCount.
            if (oldColumnWidth < panelWidth) {
                e = dataDisplayTables.getColumnModel().getColumns();
                int newColumnWidth = panelWidth / columnCount;

                // difference between the target width of 830 and the panel width
                int panelDialogDiff = 830 - panelWidth;

                // divide width difference by number of colums
                int widthAdditionalForEachCol = panelDialogDiff / columnCount;

                // add each column's share of the difference
                newColumnWidth += widthAdditionalForEachCol;

                while (e.hasMoreElements()) {
                    ((TableColumn)e.nextElement()).setPreferredWidth(newColumnWidth);
                }
            }

        } else {
            // Reached only when the model is null or has no rows; the dialog is still built, but
            // getFrameStatus will return false.
            if (model == null || model.getRowCount() <= 0) {
                // no history data found: mark the frame as not usable
                isFrameOK =
                        false;
                Utility.showInformationMessage(this,
                                                         "publisher.no_transaction_history_data");
            }
        }

        // A non-zero limit means a single fetch: with 12000 rows and the user declining, the label
        // reads Displaying rows 1 - 100 of 12000; with 0, resetUserMessageText shows 1 - 5000 of
        // 12000.
        if (rowLimit != 0) {
            nextButton.setVisible(false);
            previousButton.setVisible(false);
            lblMessage.setText("Displaying rows 1 - " + rowLimit + " of " +
                                    initialRowCount);
        } else {
            resetUserMessageText();
        }
        
        // The fetch above runs on the calling thread, so the bar is shown and hidden within this
        // one call.
        enableProgressBar(false);
    }

    private DefaultTableModel getTableContentsModel(int rowLimit, int pageNumber) {
        // Forwards the connection and publication fields together with the limit and the 1-based
        // page number; the result may be null.
        return MainFrameTablesController.getTableContentsModel(pubServerIp,
                                                               pubServerPort,
                                                               pubId,
                                                               tableName,
                                                               repType,
                                                               queryString,
                                                               rowLimit,
                                                               pageNumber,
                                                               pubDBId,
                                                               dbType);

    }

    private boolean hasTableRepTxCount(String tablename, String selectQuery) throws RepException,
                                                                                          RemoteException {
        // Any RepException or RemoteException goes to the caller, which ignores it.
        return MainFrameTablesController.hasTableRepTxCount(pubServerIp,
                                                            pubServerPort,
                                                            pubId,
                                                            tableName,
                                                            dbType,
                                                            selectQuery);

    }

    private void setTableContentsModel(DefaultTableModel model) {
        // The static sorter wraps the new model, so any dialog whose table uses that sorter sees
        // the change.
        tableSorter.setTableModel(model);
        // Column 0 holds the I, U or D codes that the legend explains; renaming its header also
        // makes its width key table.TX Type.
        dataDisplayTables.getColumnModel().getColumn(0).setHeaderValue("TX Type");
        // Widths are applied after the rename, so the saved key for column 0 matches.
        setTableColulmnsSettings();
    }

    private void initComponents() { 
        
        btnClose = new javax.swing.JButton();
        dataDisplayPanel = new javax.swing.JPanel();
        dataDisplayScrollPane = new JScrollPane();
        dataDisplayTables = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        lblMessage = new javax.swing.JLabel();
        lblMessage1 = new javax.swing.JLabel();
        jProgressBar1 = new javax.swing.JProgressBar();
        nextButton = new javax.swing.JButton();
        previousButton = new javax.swing.JButton();

        // Closing from the window frame also goes through formWindowClosing, so preferences are
        // saved on that path too.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Of the three titles set in this method, the last one stands until the constructors
        // replace it.
        setTitle("");
        setTitle("EDB Replication Server Console (7.6.0)");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent evt) {
                    formWindowClosing(evt);
                }
            });

        btnClose.setText(Messages.getString("view_hist_button_close")); 
        setTitle("Transction History"); 
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }

        });

        dataDisplayPanel.setBorder(BorderFactory.createTitledBorder("Table " + tableName +
                                         ", TX Count = " + updateRowsCount + ", Start Time = " +
                                         transactionStartTime));
        dataDisplayScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // With auto-resize off, the preferred widths set later are kept, and a wide table scrolls
        // horizontally instead of being squeezed.
        dataDisplayTables.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        dataDisplayTables.setFocusable(false);
        dataDisplayTables.setGridColor(new java.awt.Color(153, 153, 153));
        dataDisplayTables.setRowSelectionAllowed(false);
        // The shared sorter is the table's model from the start and is given this table's header.
        dataDisplayTables.setModel(tableSorter);
        tableSorter.setTableHeader(dataDisplayTables.getTableHeader());
        dataDisplayScrollPane.setViewportView(dataDisplayTables);

        jLabel1.setText("I = Row Inserted");
        jLabel1.setOpaque(true);
        jLabel3.setText("U = Row Updated");
        jLabel3.setOpaque(true);
        jLabel6.setText("D = Row Deleted");
        jLabel6.setOpaque(true);
        lblMessage.setText(Messages.getString("view_hist_label_user_message")); 
        lblMessage1.setText("TX Type"); 

        // The numeric arguments are swing-layout GroupLayout constants: 1 leading, 2 trailing, 3
        // baseline, -1 default size, -2 preferred size, and 32767 as an unbounded maximum.
        GroupLayout dataDisplayPanelLayout = new GroupLayout(dataDisplayPanel);
        dataDisplayPanel.setLayout(dataDisplayPanelLayout);
        dataDisplayPanelLayout.setHorizontalGroup(
            dataDisplayPanelLayout.createParallelGroup(1).add(dataDisplayPanelLayout.createSequentialGroup().addContainerGap()
                .add(dataDisplayPanelLayout.createParallelGroup(1)
                    .add(2, dataDisplayPanelLayout.createSequentialGroup().add(lblMessage1).add(157, 157, 157))
                    .add(2, dataDisplayPanelLayout.createSequentialGroup()
                        .add(dataDisplayPanelLayout.createParallelGroup(2).add(dataDisplayScrollPane, -1, 674, 32767)
                            .add(dataDisplayPanelLayout.createSequentialGroup().add(lblMessage, -2, 256, -2).add(81, 81, 81).add(jLabel1, -2, 91, -2).add(15, 15, 15).add(jLabel3).add(28, 28, 28).add(jLabel6, -2, 94, 32767)))
                        .addContainerGap())))
        );
        dataDisplayPanelLayout.setVerticalGroup(
            dataDisplayPanelLayout.createParallelGroup(1).add(dataDisplayPanelLayout.createSequentialGroup().add(lblMessage1).addPreferredGap(0)
                .add(dataDisplayPanelLayout.createParallelGroup(3).add(lblMessage).add(jLabel6).add(jLabel1).add(jLabel3)).addPreferredGap(0).add(dataDisplayScrollPane, -1, 404, 32767).addContainerGap())
        );

        jProgressBar1.setVisible(false);

        nextButton.setText(Messages.getString("view_hist_button_next")); 
        nextButton.setEnabled(false);
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });

        previousButton.setText(Messages.getString("view_hist_button_previous")); 
        previousButton.setEnabled(false);
        previousButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                previousButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap()
                .add(layout.createParallelGroup(1).add(dataDisplayPanel, -1, -1, 32767)
                    .add(layout.createSequentialGroup().add(jProgressBar1, -2, 131, -2).addPreferredGap(0, 292, 32767).add(previousButton).addPreferredGap(0).add(nextButton).addPreferredGap(0).add(btnClose, -2, 92, -2)))
                .addContainerGap())
        );

        // 1 links horizontal size, giving Close, Next and Previous one width.
        layout.linkSize(new java.awt.Component[] {btnClose, nextButton, previousButton}, 1);

        layout.setVerticalGroup(
            layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap()
                .add(dataDisplayPanel, -2, -1, -2)
                .add(layout.createParallelGroup(1)
                    .add(layout.createSequentialGroup().addPreferredGap(0)
                        .add(layout.createParallelGroup(3).add(btnClose).add(nextButton).add(previousButton)))
                    .add(layout.createSequentialGroup().add(11, 11, 11).add(jProgressBar1, -2, -1, -2)))
                .addContainerGap(-1, 32767))
        );

        // 2 links vertical size, giving Next and Previous one height.
        layout.linkSize(new java.awt.Component[] {nextButton, previousButton}, 2);

        // pack sizes the dialog from the layout, which gives dataDisplayPanel the width that the
        // column-width code reads later.
        pack();
    }

    private void resetUserMessageText() {
        // Row range of the current page, capped at the total: page 3 of 12000 rows gives 10001 to
        // 15000, shown as 10001 - 12000.
        int startingRow = (currentPageNumber - 1) * TOTAL_ROWS_PER_PAGE + 1;
        int endingRos = currentPageNumber * TOTAL_ROWS_PER_PAGE;
        lblMessage.setText("Displaying rows " + startingRow + " - " +
                                (endingRos < totalUpdatedRowsCount ?
                                 endingRos :
                                 totalUpdatedRowsCount) +
                                " of " + totalUpdatedRowsCount);
    }

    private void previousButtonActionPerformed(ActionEvent evt) {
        // Page 1 has nothing before it, so no fetch is started.
        if (currentPageNumber == FIRST_PAGE_INDEX) {
            return;
        }

        // create separate thread
        SwingWorkerThread swt =
            new SwingWorkerThread(this) {
            private DefaultTableModel model;

            protected void doNonUILogic() throws RuntimeException {
                // The index changes before the fetch, which passes limit 0 just as the initial
                // load does when the user chooses to see all rows.
                currentPageNumber--;
                // refresh table
                model =
                    getTableContentsModel(0, currentPageNumber);
            }
            
            protected void doUIUpdateLogic() throws RuntimeException {
                setTableContentsModel(model);
                // Listeners are attached to the new model's columns before the widths are applied
                // again.
                initTableColumnWidthListener();
                setTableColulmnsSettings();
                // update the navigation buttons for the new page
                if (currentPageNumber == FIRST_PAGE_INDEX)
                    previousButton.setEnabled(false);
                // Moving back always leaves a later page, so Next is enabled again.
                nextButton.setEnabled(true);
                resetUserMessageText(); // reset user message
                // hide progress bar
                enableProgressBar(false);
               }
        };

        // show progress bar
        enableProgressBar(true);
        // The bar shown just above is hidden again by doUIUpdateLogic.
        swt.start();
    }

    private void nextButtonActionPerformed(ActionEvent evt) {
        // With 3 pages, clicks stop here once page 3 is shown; the UI step disables Next when that
        // page is reached.
        if (currentPageNumber == LAST_PAGE_INDEX) {
            return;
        }
        // create separate thread
        SwingWorkerThread swt =
            new SwingWorkerThread(this) {
            private DefaultTableModel model;

            protected void doNonUILogic() throws RuntimeException {
                currentPageNumber++;
                // refresh table
                model =
                    getTableContentsModel(0, currentPageNumber);
            }

            protected void doUIUpdateLogic() throws RuntimeException {
                setTableContentsModel(model);
                initTableColumnWidthListener();
                setTableColulmnsSettings();
                // update the navigation buttons for the new page
                if (currentPageNumber == LAST_PAGE_INDEX)
                    nextButton.setEnabled(false);
                // Moving forward always leaves an earlier page, so Previous is enabled again.
                previousButton.setEnabled(true);
                resetUserMessageText(); // reset user message
                // hide progress bar
                enableProgressBar(false);
            }
        };

        // show progress bar
        enableProgressBar(true);
        swt.start();
    }

    private void formWindowClosing(WindowEvent evt) {
        // Widths are saved before dispose, just as with the Close button.
        persistViewPreferences();
        dispose();
    }

    private void btnCloseActionPerformed(ActionEvent evt) {
        // Same save-then-dispose order as closing from the window frame.
        persistViewPreferences();
        dispose();
    }

    /**
     * Writes every stored width, including other tables' entries loaded from the file; a write
     * failure is ignored and the dialog still closes.
     */
    private void persistViewPreferences() {
        try {
            saveProperties(columnWidthProperties, "column view preferences",
                           RepConstants.CONFIG_LOCATION + File.separatorChar +
                           TABLE_VIEW_PROP_FILE);
        } catch (Exception e) {
        }
    }

    private void enableProgressBar(boolean enable) {
        jProgressBar1.setVisible(enable);
        // Indeterminate mode, because the fetch reports no progress figures.
        jProgressBar1.setIndeterminate(enable);
    }

    // variable declarations
    private JButton btnClose;
    private JPanel dataDisplayPanel;
    private JScrollPane dataDisplayScrollPane;
    private JTable dataDisplayTables;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JProgressBar jProgressBar1;
    private JLabel lblMessage;
    private JLabel lblMessage1;
    private JButton nextButton;
    private JButton previousButton;
    
    // end of variable declaration

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only width events from TableColumn sources are kept; preferredWidth and other properties
        // are ignored.
        if (evt.getSource() instanceof TableColumn &&
            evt.getPropertyName().equals("width")) {
            if (columnWidthProperties != null) {
                TableColumn col = (TableColumn)evt.getSource();
                // Updates memory only: dragging column TX Type of table emp to 120 stores emp.TX
                // Type=120, which is written to disk when the dialog closes.
                columnWidthProperties.setProperty(tableName + "." + col.getHeaderValue(),
                                                  String.valueOf(evt.getNewValue()));
            }
        }
    }
}
