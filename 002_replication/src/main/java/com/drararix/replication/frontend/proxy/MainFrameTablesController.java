/*
 * Builds the Swing table models shown in a replication console's property, history and content
 * panes, together with the cell renderer and editor for button cells. Each static factory either
 * reads fields from a tree node (server, database, publication, table or column node) or calls the
 * publication or subscription service through a proxy from ServicesProxyFactory, then wraps the
 * rows in an anonymous DefaultTableModel subclass. Most of these models block cell editing. Many
 * remote failures are caught and turned into a "not available" default model or an empty model,
 * but several methods still declare RemoteException or RepException. No state is kept between
 * calls except the one static emptyRootNodeTableModel instance. Models whose last column holds
 * CustomizedTableViewButton objects rely on getButtonCellRenderer and getButtonCellEditor to draw
 * and click that button inside the table.
 */
package com.drararix.replication.frontend.proxy;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.nodes.ColumnNode;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionServerNode;
import com.drararix.replication.nodes.TableNode;
import com.drararix.replication.utility.CustomizedTableViewButton;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Stateless factory class: every public method is static, and each call builds a new model except
 * getEmptyRootNodeTableModel.
 */
public class MainFrameTablesController {

    /**
     * Built once when the class loads, so its headers come from Messages at that moment. Every
     * caller gets this same instance, so a row added through one reference appears wherever the
     * model is shown.
     */
    private static final DefaultTableModel emptyRootNodeTableModel = new DefaultTableModel(
            null, new String[]{Messages.getString("tab_general_db_srv"), Messages.getString("tab_general_db_host"), Messages.getString("tab_general_db_port"), Messages.getString("tab_general_db_status")}) {

        // Returning false from this anonymous override makes JTable refuse in-place edits; most
        // models below repeat the pattern.
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    };

    /*
     Default Table Models
     --------------------
     */
    public static DefaultTableModel getEmptyRootNodeTableModel() {
        // Returns the shared instance, not a copy.
        return emptyRootNodeTableModel;
    }

    /**
     * A new single-column model with no rows on each call.
     */
    public static DefaultTableModel getRootNodeTableModel() {
        Object[][] rows = null;
        DefaultTableModel model = new DefaultTableModel(
                rows, new String[]{"Replication Server"}) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        return model;
    }

    /**
     * Asks the publication service at host:port for the table filters of one publication database
     * and builds one row per filter, with an editable Apply checkbox in column 0 and read-only
     * name, filter name, clause and ID columns.
     */
    public static DefaultTableModel getAllTablesFilterModel(String host, int port, long pubID, long dbID, int dbMode, REPLICATION_GROUP repGroup) throws RemoteException, RepException {
        DefaultTableModel model;
        PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(host, port);
        TableFilter[] tablesFilterList = proxy.getAllTablesFilter(dbMode, pubID, dbID);
        model = new DefaultTableModel();
        // One five-cell row per TableFilter; for example, three filters give a 3 x 5 array, and an
        // empty filter list gives a model with headers and no rows.
        Object[][] rows = new Object[tablesFilterList.length][5];
        for (int i = 0; i < tablesFilterList.length; i++) {
            // A Boolean in column 0, combined with getColumnClass returning Boolean.class for that
            // column, makes JTable draw and edit it as a checkbox.
            rows[i][0] = tablesFilterList[i].isApplied();
            rows[i][1] = tablesFilterList[i].getTableName();
            rows[i][2] = tablesFilterList[i].getFilterName();
            rows[i][3] = tablesFilterList[i].getFilterClause();
            // The numeric filter ID is stored as a String so that it matches the String.class
            // reported for column 4.
            rows[i][4] = String.valueOf(tablesFilterList[i].getFilterID());
        }
        model = new DefaultTableModel(rows, new String[]{"Apply", "Table Name", "FilterName", "Filter Clause", "ID"}) {
            // JTable asks for the column class to pick its renderer and editor: Boolean for column
            // 0, String for columns 1 to 4, Object for any other index.
            public Class getColumnClass(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return Boolean.class;
                    case 1:
                        return String.class;
                    case 2:
                        return String.class;
                    case 3:
                        return String.class;
                    case 4:
                        return String.class;
                    default:
                        return Object.class;

                }
            }

            // Only the Apply column can be edited, so the user can toggle a filter but cannot
            // change its name, clause or ID in the grid.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return true;
                    case 1:
                        return false;
                    case 2:
                        return false;
                    case 3:
                        return false;
                    case 4:
                        return false;
                    default:
                        return false;
                }
            }
        };
        return model;
    }

    /*
     Publication Service
     --------------------
     */
    public static DefaultTableModel[] getPublicationServiceTableModels(PublicationServerNode pubServerNode) throws RemoteException {
        String pubHost = pubServerNode.getHost();
        String pubPortStr = pubServerNode.getPort();
        // The node keeps the port as text; a non-numeric value throws NumberFormatException here,
        // which is not caught.
        Integer iPort = new Integer(pubPortStr);
        int pubPort = iPort;

        int hostsListCount = 0;
        // The database count adds the children of the first two child nodes, so when the node has
        // any children it must have at least two.
        if (pubServerNode.getChildCount() > 0)
            hostsListCount = pubServerNode.getChildAt(0).getChildCount() + pubServerNode.getChildAt(1).getChildCount();

        // Running state comes from the node's cached flag; no remote liveness check is made here.
        boolean alive = pubServerNode.isRunning();
        boolean authenticated = false;
        try {
            // Authenticates with the credentials stored on the node and writes the result back to
            // the node. A RepException is logged at FINE and leaves authenticated false, while a
            // RemoteException propagates to the caller.
            authenticated = ServicesProxyFactory.getPublicationServiceProxy(pubHost, pubPort).authenticate(pubServerNode.getUser(), pubServerNode.getPassword());
            pubServerNode.setAuthenticationPassed(authenticated);
        } catch (RepException ex) {
            Logger.getLogger(MainFrameTablesController.class.getName()).log(Level.FINE, ex.getMessage(), ex);
        }

        DefaultTableModel[] models = new DefaultTableModel[2]; // model[0] = General Model, model[1] = Database Model
        Object[][] rows = null;

        //Service General Model
        String[][] hostsList = null;
        // Three property/value rows: service status, authentication result and database count.
        rows = new Object[3][2];
        rows[0][0] = Messages.getString("tab_general_srv_status");
        rows[0][1] = alive ? Messages.getString("srv_status_running") : Messages.getString("srv_status_stopped");
        rows[1][0] = Messages.getString("tab_general_srv_authenticate");
        rows[1][1] = authenticated ? Messages.getString("status_passed") : Messages.getString("status_failed");
        rows[2][0] = Messages.getString("tab_general_pub_db_count");
        // Stored as a boxed Integer instead of a String, so the value cell renders the number
        // itself.
        rows[2][1] = new Integer(hostsListCount);

        models[0] = new DefaultTableModel(rows, new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };

        //Database Model -- Column Headers (host, port, SID, user)
        //Show the connection parameters
        rows = null;
        // The database list is fetched only from a running, authenticated service. Otherwise rows
        // stays null and the database model keeps its headers but has no rows.
        if (alive && authenticated) {
            try {
                hostsList = ServicesProxyFactory.getPublicationServiceProxy(pubHost,
                        pubPort).getPublicationDBMSSources(true);

                if (hostsList != null) {
                    // Each returned source row is copied from indices 1 to 5 into a five-cell row;
                    // index 0 of each source row is not used.
                    rows = new Object[hostsList.length][5];
                    for (int i = 0; i < hostsList.length; i++) {
                        rows[i][0] = hostsList[i][1];
                        rows[i][1] = hostsList[i][2];
                        rows[i][2] = hostsList[i][3];
                        rows[i][3] = hostsList[i][4];
                        rows[i][4] = hostsList[i][5];
                    }
                }

            } catch (RemoteException ex) {
                // Failures are logged at FINE. Rows then stays null, or keeps whatever was built
                // before the failure, and the database model is still created below.
                Logger.getLogger(MainFrameTablesController.class.getName()).log(Level.FINE, ex.getMessage(), ex);
            } catch (RepException ex) {
                Logger.getLogger(MainFrameTablesController.class.getName()).log(Level.FINE, ex.getMessage(), ex);
            }
        }

        models[1] = new DefaultTableModel(rows, new String[]{
                    Messages.getString("tab_general_db_host"), Messages.getString("tab_general_db_port"), "SID", Messages.getString("tab_general_db_user")
                }) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        return models;
    }

    /**
     * Offline counterpart of getPublicationServiceTableModels: it makes no remote call and fills
     * the general model with a stopped status and a "not available" database count.
     */
    public static DefaultTableModel[] getDefaultPublicationServiceTableModels(PublicationServerNode pubServerNode) {
        DefaultTableModel[] models = new DefaultTableModel[2]; // model[0] = General Model, model[1] = Database Model
        if (models != null) {
            Object[][] rows = null;
            //Database Model

            //Show the connection parameters
            String[][] hostsList = null;
            models[1] = new DefaultTableModel(rows, new String[]{
                        Messages.getString("tab_general_db_host"), Messages.getString("tab_general_db_port"), "SID", Messages.getString("tab_general_db_user")
                    }) {

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return false;
                }
            };

            //Service General Model
            rows = new Object[2][2];
            // Only two general rows here, against three in the live version, because there is no
            // authentication result to show.
            rows[0][0] = Messages.getString("tab_general_srv_status");
            rows[0][1] = Messages.getString("srv_status_stopped");
            rows[1][0] = Messages.getString("tab_general_pub_db_count");
            rows[1][1] = Messages.getString("lb_not_available");

            models[0] = new DefaultTableModel(rows,
                    new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return false;
                }
            };
        }

        return models;
    }

    /**
     * Builds the property/value model for one publication database node. For the MMR group it also
     * queries the server for the database's publication count and for the synchronize-job schedule
     * of its first publication, then appends the schedule rows after the fixed ones. Any exception
     * yields an empty model without columns.
     */
    public static DefaultTableModel getPublicationDatabaseModel(PublicationDatabaseNode dbNode) {

        Object[][] rows = null;
        //Show the connection parameters
        int publicationCount = 0;

        String[][] scheduledJobProps = null;
        boolean isMMR = dbNode.getRepGroup().equals(REPLICATION_GROUP.MMR);
        try {
            if (isMMR) {
                // Climbs two levels to reach the server node that supplies host and port. If the
                // grandparent is not a PublicationServerNode, the ClassCastException is caught
                // below and an empty model is returned.
                PublicationServerNode pubServerNode = (PublicationServerNode) dbNode.getParent().getParent();
                String pubHost = pubServerNode.getHost();
                Integer iPort = new Integer(pubServerNode.getPort());
                int pubPort = iPort;

                PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(pubHost, pubPort);
                String[][] publicationList = proxy.getPublicationList(dbNode.getPubDBId(), false);
                // A null publication list throws NullPointerException here, which the catch below
                // also turns into an empty model.
                publicationCount = publicationList.length;

                if (dbNode.getChildCount() > 0) // Has publications.
                {
                    // The first child's display text is passed as the publication name when
                    // reading the synchronize job's schedule.
                    scheduledJobProps = proxy.getScheduledJobProperties(dbNode.getChildAt(0).toString(), RepConstants.PubSchedulerJobType.synchronize, REPLICATION_GROUP.MMR);
                }
            }

            // EDB and SQL Server databases are labelled with the localized "database" text; every
            // other mode uses "SID".
            String databaseTextType = (dbNode.isDbmsModeEDB() || dbNode.isDbmsModeSQLServer()) ? Messages.getString("sub_db_add_label_database") : "SID";

            if (isMMR) {
                // MMR gets eight fixed rows plus one per schedule property; for example, three
                // schedule properties give 11 rows, the extra ones at indices 8 to 10. SLR gets
                // six fixed rows.
                rows = new Object[8 + (scheduledJobProps == null ? 0 : scheduledJobProps.length)][2];
            } else { //SLR
                rows = new Object[6][2];
            }

            rows[0][0] = Messages.getString("tab_general_db_host");
            rows[0][1] = dbNode.getHost();
            rows[1][0] = Messages.getString("tab_general_db_port");
            rows[1][1] = dbNode.getPort();
            rows[2][0] = databaseTextType;
            rows[2][1] = dbNode.getDb();
            rows[3][0] = Messages.getString("tab_general_db_user");
            rows[3][1] = dbNode.getUser();
            if (dbNode.getRepGroup().equals(REPLICATION_GROUP.MMR)) {
                rows[4][0] = Messages.getString("tsb_general_rep_option");
                rows[4][1] = dbNode.getChangesetLogMode().toString();
				rows[5][0] = Messages.getString("tab_general_is_control_database");
				rows[5][1] = dbNode.isControlDB()? "Yes": "No";
                rows[6][0] = Messages.getString("tab_general_is_mdn");
                rows[6][1] = dbNode.isMDN() ? "Yes" : "No";
                rows[7][0] = Messages.getString("tab_prop_pub_count");
                // An MDN reports the count returned by the server. Other MMR nodes report their
                // own child count, meaning the publications loaded in the tree.
                rows[7][1] = isMMR && dbNode.isMDN() ? publicationCount : dbNode.getChildCount();
                if (scheduledJobProps != null && scheduledJobProps.length > 0) {
                    for (int i = 0; i < scheduledJobProps.length; i++) {
                        // Schedule properties are expected as name/value pairs and follow the
                        // eight fixed rows.
                        rows[i + 8][0] = scheduledJobProps[i][0];
                        rows[i + 8][1] = scheduledJobProps[i][1];
                    }
                }
            } else {
                // The SLR branch fills the same first six rows as MMR but adds no MDN, count or
                // schedule rows.
                rows[4][0] = Messages.getString("tsb_general_rep_option");
                rows[4][1] = dbNode.getChangesetLogMode().toString();
				rows[5][0] = Messages.getString("tab_general_is_control_database");
				rows[5][1] = dbNode.isControlDB()? "Yes": "No";
            }
            DefaultTableModel model = new DefaultTableModel(rows, new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return false;
                }
            };
            return model;
        } catch (Exception e) {
            // Catches every exception, including remote failures and the cast or null errors
            // above, and returns a model with no columns or rows.
            return new DefaultTableModel();
        }
    }

    /*
     Subscription Service
     --------------------
     */
    public static DefaultTableModel[] getSubscriptionServiceTableModels(SubscriptionServerNode subServerNode) throws RemoteException {
        // Same flow as the publication version: parse the port, authenticate, then list databases
        // only when alive and authenticated. Here the database count comes from the returned list
        // and failures are printed to standard error.
        String subHost = subServerNode.getHost();
        Integer iPort = new Integer(subServerNode.getPort());
        int subPort = iPort;

        boolean alive = subServerNode.isRunning();
        boolean authenticated = false;
        try {
            // Authentication result is stored on the node. A RepException leaves it false, and a
            // RemoteException propagates.
            authenticated = ServicesProxyFactory.getSubscriptionServiceProxy(subHost, subPort).authenticate(subServerNode.getUser(), subServerNode.getPassword());
            subServerNode.setAuthenticationPassed(authenticated);
        } catch (RepException ex) {
            Logger.getLogger(MainFrameTablesController.class.getName()).log(Level.FINE, ex.getMessage(), ex);
        }

        DefaultTableModel[] models = new DefaultTableModel[2]; // model[0] = General Model, model[1] = Database Model
        Object[][] rows = null;
        //Show the connection parameters
        String[][] hostsList = null;
        int hostsListCount = 0;
        if (alive && authenticated) {
            try {
                hostsList = ServicesProxyFactory.getSubscriptionServiceProxy(subHost, subPort).getSubscriptionDBMSSources(true);
                // Zero when nothing was fetched, so the general model below shows 0 rather than a
                // placeholder.
                hostsListCount = (hostsList != null) ? hostsList.length : 0;
                if (hostsList != null) {
                    // Four cells per row taken from indices 1 to 4 of each source row, matching
                    // the four headers of the database model.
                    rows = new Object[hostsList.length][4];
                    for (int i = 0; i < hostsList.length; i++) {
                        rows[i][0] = hostsList[i][1];
                        rows[i][1] = hostsList[i][2];
                        rows[i][2] = hostsList[i][3];
                        rows[i][3] = hostsList[i][4];
                    }
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            } catch (RepException ex) {
                ex.printStackTrace();
            }
        }

        // Built before the general model because hostsListCount, needed in the general rows, is
        // only known after the fetch above.
        models[1] = new DefaultTableModel(rows, new String[]{
                    Messages.getString("tab_general_db_host"), Messages.getString("tab_general_db_port"), Messages.getString("pub_update_label_database"), Messages.getString("tab_general_db_user")
                }) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };

        //Service General Model
        rows = new Object[3][2];
        // Rows are reused for the general model after the database model has been built from the
        // earlier array.
        rows[0][0] = Messages.getString("tab_general_srv_status");
        rows[0][1] = alive ? Messages.getString("srv_status_running") : Messages.getString("srv_status_stopped");
        rows[1][0] = Messages.getString("tab_general_srv_authenticate");
        rows[1][1] = authenticated ? Messages.getString("status_passed") : Messages.getString("status_failed");
        rows[2][0] = Messages.getString("tab_general_sub_db_count");
        rows[2][1] = new Integer(hostsListCount);

        models[0] = new DefaultTableModel(rows,
                new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        return models;
    }

    /**
     * Offline counterpart of getSubscriptionServiceTableModels with no remote calls: an empty
     * database model plus a stopped status and a "not available" count.
     */
    public static DefaultTableModel[] getDefaultSubscriptionServiceTableModels(SubscriptionServerNode subServerNode) {
        DefaultTableModel[] models = new DefaultTableModel[2]; // model[0] = General Model, model[1] = Database Model
        if (models != null) {
            Object[][] rows = null;
            //Show the connection parameters
            String[][] hostsList = null;

            models[1] = new DefaultTableModel(rows, new String[]{
                        Messages.getString("tab_general_db_host"), Messages.getString("tab_general_db_port"), Messages.getString("pub_update_label_database"), Messages.getString("tab_general_db_user")
                    }) {

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return false;
                }
            };

            //Service General Model
            rows = new Object[2][2];
            rows[0][0] = Messages.getString("tab_general_srv_status");
            rows[0][1] = Messages.getString("srv_status_stopped");
            rows[1][0] = Messages.getString("tab_general_sub_db_count");
            rows[1][1] = Messages.getString("lb_not_available");

            models[0] = new DefaultTableModel(rows,
                    new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return false;
                }
            };
        }

        return models;
    }

    /**
     * Builds a four-row property model purely from the subscription database node's fields, with
     * no remote call.
     */
    public static DefaultTableModel getSubscriptionDatabaseModel(SubscriptionDatabaseNode dbNode) {
        Object[][] rows = null;
        //Show the connection parameters
        String databaseTextType = (dbNode.isDbmsModeEDB() || dbNode.isDbmsModePG() || dbNode.isDbmsModeSQLServer()) ? Messages.getString("pub_update_label_database") : "SID";
        rows = new Object[4][2];
        rows[0][0] = Messages.getString("tab_general_db_host");
        rows[0][1] = dbNode.getHost();
        rows[1][0] = Messages.getString("tab_general_db_port");
        rows[1][1] = dbNode.getPort();
        rows[2][0] = databaseTextType;
        rows[2][1] = dbNode.getDb();
        rows[3][0] = Messages.getString("tab_general_db_user");
        rows[3][1] = dbNode.getUser();

        DefaultTableModel model = new DefaultTableModel(rows,
                new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };

        return model;
    }

    /*
     Advanced View Model
     ---------------------
     */
    public static DefaultTableModel getColumnNodeModel(ColumnNode node) {
        // Eight fixed property/value rows describing one column node.
        Object[][] rows = new Object[8][2];
        rows[0][0] = new String(Messages.getString("tab_prop_name"));
        rows[0][1] = node.getUserObject().toString();
        rows[1][0] = new String(Messages.getString("tab_prop_pos"));
        rows[1][1] = Integer.toString(node.getOrdinalPostion());
        rows[2][0] = new String(Messages.getString("tab_prop_data_type"));
        rows[2][1] = node.getTypeName();
        rows[3][0] = new String(Messages.getString("tab_prop_def_val"));
        rows[3][1] = node.getDefaultValue();
        rows[4][0] = new String(Messages.getString("tab_prop_key_seq"));
        // A key sequence of -1 means the column is not part of a key and shows as blank; any other
        // value is printed, for example 2 becomes "2".
        rows[4][1] = node.getKeySequence() != -1 ? Short.toString(node.getKeySequence()) : "";
        rows[5][0] = new String(Messages.getString("tab_prop_not_null"));
        // The row is labelled as not-null, so the answer is inverted: any non-zero nullability
        // value shows "no", and only 0 shows "yes".
        rows[5][1] = node.isNullable() != 0 ? Messages.getString("lb_no") : Messages.getString("lb_yes");
        rows[6][0] = new String(Messages.getString("tab_prop_prim_key"));
        rows[6][1] = node.isPK() ? Messages.getString("lb_yes") : Messages.getString("lb_no");
        rows[7][0] = new String(Messages.getString("tab_prop_for_key"));
        rows[7][1] = node.isFK() ? Messages.getString("lb_yes") : Messages.getString("lb_no");

        DefaultTableModel model = new DefaultTableModel(rows,
                new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        return model;
    }

    /*
     General View Model
     ------------------
     */
    private static Object[][] getDefaultPubServerInformation() {
        // Eight placeholder rows with a stopped status and "not available" values for the
        // publication server and its database.
        final Object[][] rows = {{Messages.getString("tab_general_srv_status"), Messages.getString("srv_status_stopped")},
            {Messages.getString("tab_pub_server"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_pub_server_port"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_pub_db_host"), Messages.getString("lb_not_available")},
            {Messages.getString("lb_db_port"), Messages.getString("lb_not_available")},
            {"SID", Messages.getString("lb_not_available")},
            {Messages.getString("tab_general_db_user"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_prop_pub_count"), Messages.getString("lb_not_available")}};

        return rows;
    }

    /**
     * A status of exactly 1 means the service is queried; any other value, including 0, goes
     * straight to the placeholder rows.
     */
    public static DefaultTableModel getGeneralSubscriberServerTableModel(String host, int port, int status) {
        Object[][] rows = null;
        DefaultTableModel model;
        String[] columnHeader = {Messages.getString("lb_prop"), Messages.getString("lb_val")};

        if (status != 1) {
            // Unlike the live model below, this placeholder model does not override
            // isCellEditable, so DefaultTableModel's own editability applies.
            return new DefaultTableModel(getDefaultSubServerInformation(), columnHeader);
        } else {
            try {
                // The five database facts are read by position from indices 0 to 4; a shorter
                // array throws ArrayIndexOutOfBoundsException, which is not caught here.
                String[] stats = ServicesProxyFactory.getSubscriptionServiceProxy(host, port).getDBInfo();
                rows = new Object[][]{{Messages.getString("tab_general_srv_status"), Messages.getString("srv_status_running")},
                    {Messages.getString("tab_sub_db_host"), stats[0]},
                    {Messages.getString("lb_db_port"), stats[1]},
                    {Messages.getString("pub_update_label_database"), stats[2]},
                    {Messages.getString("tab_general_db_user"), stats[3]},
                    {Messages.getString("tab_prop_sub_count"), stats[4]}
                };
            } catch (RemoteException ex) {
                // A remote failure shows the same placeholder rows as a stopped service.
                return new DefaultTableModel(getDefaultSubServerInformation(), columnHeader);
            }
        }

        model = new DefaultTableModel(rows, columnHeader) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        return model;
    }

    private static Object[][] getDefaultSubServerInformation() {
        // Six placeholder rows that mirror the layout of the live rows built in
        // getGeneralSubscriberServerTableModel.
        final Object[][] rows = {{Messages.getString("tab_general_srv_status"), Messages.getString("srv_status_stopped")},
            {Messages.getString("tab_sub_db_host"), Messages.getString("lb_not_available")},
            {Messages.getString("lb_db_port"), Messages.getString("lb_not_available")},
            {Messages.getString("pub_update_label_database"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_general_db_user"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_prop_sub_count"), Messages.getString("lb_not_available")}};

        return rows;
    }

    /**
     * Builds two rows naming the publication server and port a subscription points at, then
     * appends the subscription's scheduled-job properties as extra rows. A RemoteException gives
     * an empty model with headers, and a RepException propagates.
     */
    public static DefaultTableModel getGeneralSubscriptionTableModel(String host, int port, int subDbMode, String subName) throws RepException {
        String[] displayInfo = {Messages.getString("lb_not_available"), Messages.getString("lb_not_available")};
        String[][] schProps = null;
        try {
            // Entries 1 and 2 of the subscriber info are shown as server and port; a null array or
            // a null entry keeps the "not available" text.
            String[] subInfo = ServicesProxyFactory.getSubscriptionServiceProxy(host, port).getSubscriberInfo(subDbMode, subName);
            if (subInfo != null) {
                displayInfo[0] = (subInfo[1] == null) ? Messages.getString("lb_not_available") : subInfo[1];
                displayInfo[1] = (subInfo[2] == null) ? Messages.getString("lb_not_available") : subInfo[2];
            }

            // A second proxy is fetched for the schedule call. If it fails, the info gathered
            // above is discarded, because the catch returns the empty model.
            schProps = ServicesProxyFactory.getSubscriptionServiceProxy(host, port).getScheduledJobProperties(subName);
        } catch (RemoteException ex) {
            return new DefaultTableModel(null,
                    new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")});
        }

        Object[][] rows = {{Messages.getString("tab_pub_server"), displayInfo[0]},
            {Messages.getString("tab_pub_server_port"), displayInfo[1]}};

        DefaultTableModel model = new DefaultTableModel(rows,
                new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };

        // Each schedule property array becomes one appended row via addRow, after the two server
        // rows.
        for (int i = 0; i < schProps.length; i++) {
            model.addRow(schProps[i]);
        }
        return model;
    }

    /**
     * Shows a publication's schema and table count and, for groups other than MMR, its
     * subscription count. A RemoteException leaves the "not available" placeholders in place, and
     * a RepException propagates.
     */
    public static DefaultTableModel getGeneralPublicationTableModel(String host, int port, Long pubId, int dbMode, REPLICATION_GROUP repGroup) throws RepException {
        Object[][] rows = null;
        // MMR has no subscription-count row, so its array has two rows against three for other
        // groups.
        if (!repGroup.equals(REPLICATION_GROUP.MMR)) {
            rows = new Object[][]{{Messages.getString("tab_prop_pub_schema"), Messages.getString("lb_not_available")},
                        {Messages.getString("tab_prop_table_count"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_prop_sub_count"), Messages.getString("lb_not_available")}};
        } else {
            rows = new Object[][]{{Messages.getString("tab_prop_pub_schema"), Messages.getString("lb_not_available")},
                        {Messages.getString("tab_prop_table_count"), Messages.getString("lb_not_available")}};
        }
        try {
            // Values are read by position: 0 is the schema, 1 the table count and 2 the
            // subscription count, the last used only outside MMR.
            String[] stats = ServicesProxyFactory.getPublicationServiceProxy(host, port).getPubGeneralProps(dbMode, pubId);
            rows[0][1] = stats[0];
            rows[1][1] = stats[1];
            if (!repGroup.equals(REPLICATION_GROUP.MMR)) {
                // Guarded because the MMR array has no third row.
                rows[2][1] = stats[2];
            }
        } catch (RemoteException e) {
        }
        DefaultTableModel model = new DefaultTableModel(rows,
                new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        return model;
    }

    /**
     * Three-row placeholder version of the general publication model, used without contacting the
     * service.
     */
    public static DefaultTableModel getDefaultGeneralPublicationTableModel() {
        Object[][] rows = {{Messages.getString("tab_prop_pub_schema"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_prop_table_count"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_prop_sub_count"), Messages.getString("lb_not_available")}};

        DefaultTableModel model = new DefaultTableModel(rows,
                new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        return model;
    }

    /*
     Realtime View Model
     --------------------
     */
    public static DefaultTableModel getRealtimePublicationTableModel(String host, int port, Long pubId) {
        // Shows six of the eight real-time monitor values; indices 0 and 5 of the returned array
        // are not displayed.
        Object[][] rows = null;
        try {
            String[] stats = ServicesProxyFactory.getPublicationServiceProxy(host, port).getRealTimeMonitorStats(pubId);
            // These asserts run only when the JVM has assertions enabled; otherwise the array is
            // used unchecked.
            assert stats != null;
            assert stats.length == 8;
            rows = new Object[][]{{Messages.getString("tab_prop_last_run"), stats[1]},
                {Messages.getString("tab_prop_completion_status"), stats[2]},
                {Messages.getString("tab_prop_rows_updated"), stats[3]},
                {Messages.getString("tab_prop_duration"), stats[4]},
                {Messages.getString("tab_prop_last_applied_lsn"), stats[6]},
                {Messages.getString("tab_prop_last_applied_time"), stats[7]}};
        } catch (RemoteException ex) {
            //Return the default model 
            return getDefaultRealtimePublicationTableModel();
        }

        DefaultTableModel model = new DefaultTableModel(rows,
                new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        return model;
    }

    /**
     * Placeholder counterpart of getRealtimePublicationTableModel with the same six rows, all "not
     * available".
     */
    public static DefaultTableModel getDefaultRealtimePublicationTableModel() {
        Object[][] rows = {{Messages.getString("tab_prop_last_run"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_prop_completion_status"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_prop_row_count"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_prop_duration"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_prop_last_applied_lsn"), Messages.getString("lb_not_available")},
            {Messages.getString("tab_prop_last_applied_time"), Messages.getString("lb_not_available")}};

        DefaultTableModel model = new DefaultTableModel(rows,
                new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        return model;
    }

    /*
     History View Model
     ------------------
     */
    public static DefaultTableModel getHistoryPublicationTableModel(String host, int port, Long pubId, boolean txOnly, REPLICATION_GROUP repGroup) {
        // The service's history rows are used as-is, so their width must match the header chosen
        // below for the group.
        String[][] rows = null;
        try {
            rows = ServicesProxyFactory.getPublicationServiceProxy(host, port).getReplicationHistoryStats(pubId, txOnly, repGroup);
        } catch (RemoteException ex) {
            return getDefaultHistoryPublicationTableModel();
        }

        String[] header = null;
        // MMR history adds source and target database columns in front, giving seven headers
        // against five for SLR.
        if (repGroup == REPLICATION_GROUP.MMR) {
            header = new String[]{"Source DB", "Target DB", Messages.getString("tab_prop_start_Time"),
                        Messages.getString("tab_prop_status"), Messages.getString("tab_prop_duration"), Messages.getString("tab_prop_tx_count"),
                Messages.getString("tab_prop_type")};
        } else { // SLR
            header = new String[]{Messages.getString("tab_prop_start_Time"),
                        Messages.getString("tab_prop_status"), Messages.getString("tab_prop_duration"), Messages.getString("tab_prop_tx_count"),
                Messages.getString("tab_prop_type")};
        }

        // Cells are read-only; a null rows array yields a model with headers and no rows.
        DefaultTableModel model = new DefaultTableModel(rows, header) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        return model;
    }

    /**
     * Compares one replicated row as captured in the shadow table for the source and for the
     * target database of a conflict, and returns a two-row grid: row 0 for the source, row 1 for
     * the target, with column 0 naming the origin.
     */
    public static DefaultTableModel getConflictHistoryDetailsTableModel(String host, int dbMode, int port, long sourceDbID, long targetDbID, long pubId, long tableId, long sourceRepSyncId, long targetRepSyncId, String tableName, String repType) {
        try {
            PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(host, port);
            String[] titles = proxy.getRepTableColumns(pubId, tableName, repType);
            Object[][] sourceRow = proxy.loadShadowTableBySyncID(dbMode, sourceDbID, pubId, tableId, sourceRepSyncId);
            Object[][] targetRow = proxy.loadShadowTableBySyncID(dbMode, targetDbID, pubId, tableId, targetRepSyncId);
            Object[][] tableRows = null;

            // Neither side has a captured row, so an empty model is returned instead of two
            // message rows.
            if (sourceRow.length == 0 && targetRow.length == 0) {
                return new DefaultTableModel();
            }

            // Title 0 is replaced by the origin label, so the first column name returned by the
            // service is not shown.
            titles[0] = Messages.getString("lbl_database_origin");
            tableRows = new Object[2][titles.length];

            if (sourceRow.length > 0) {
                // Each value j is written to column j + 1 to leave column 0 for the label; for
                // example, a source row {a, b} gives {source label, a, b}.
                for (int j = 0; j < sourceRow[0].length; j++) {
                    if (j == 0) {
                        tableRows[0][j] = Messages.getString("tab_conf_source_db");
                    }
                    tableRows[0][j + 1] = sourceRow[0][j];
                }
            } else {
                // A missing side shows a message in column 0 and leaves its other cells null.
                tableRows[0][0] = Messages.getString("tab_conf_source_db") + " row history not available!";
            }

            if (targetRow.length > 0) {
                for (int j = 0; j < targetRow[0].length; j++) {
                    if (j == 0) {
                        tableRows[1][j] = Messages.getString("tab_conf_target_db");
                    }
                    tableRows[1][j + 1] = targetRow[0][j];
                }
            } else {
                // Same handling as the source side, applied to row 1.
                tableRows[1][0] = Messages.getString("tab_conf_target_db") + " row history not available!";
            }

            DefaultTableModel model = new DefaultTableModel(tableRows, titles) {

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return false;
                }
            };

            return model;
        } catch (RemoteException re) {
            return new DefaultTableModel();
        } catch (RepException re) {
            // A general error whose message starts with either text above is treated as the
            // database being down and returns a one-column model whose header and only cell are
            // DB_DOWN, distinct from the empty model used for other failures.
            if (re.getErrorCode().equalsIgnoreCase("general.error")
                    && (re.getMessage().startsWith("Connection refused")
                    || re.getMessage().startsWith("FATAL: terminating connection due to administrator command"))) {
                Object[][] downRows = null;

                downRows = new Object[1][1];
                downRows[0][0] = "DB_DOWN";

                String[] defaultTitles = new String[1];
                defaultTitles[0] = "DB_DOWN";
                return new DefaultTableModel(downRows, defaultTitles);
            } else {
                return new DefaultTableModel();
            }
        }
    }

    /**
     * Returns the conflict-history row count for the given status, or 0 when the call throws a
     * RemoteException or RepException.
     */
    public static int getPublicationConflictHistoryRowCount(ActionListener listener, String host, int port, Long pubId, int dbMode, String status) {
        int rowCount = 0;
        try {
            rowCount = ServicesProxyFactory.getPublicationServiceProxy(host, port).getPublicationConflictHistoryRowCount(dbMode, pubId, status);
            return rowCount;
        } catch (RemoteException ex) {
            return rowCount;
        } catch (RepException ex) {
            return rowCount;
        }
    }

    /**
     * Fetches one page of conflict history, starting at startingRow and at most rowLimit rows, and
     * builds a 14-column grid. The first 13 columns copy the service values, and the last holds a
     * button wired to the listener for opening the conflict detail.
     */
    public static DefaultTableModel getPublicationConflictHistoryTableModel(ActionListener listener, String host, int port, Long pubId, int dbMode, int startingRow, int rowLimit, String status) {
        String[][] rows = null;
        Object[][] tableRows = null;
        try {
            rows = ServicesProxyFactory.getPublicationServiceProxy(host, port).getPublicationConflictHistoryStats(dbMode, pubId, startingRow, rowLimit, status);
            if (rows == null) {
                // A null result becomes zero rows, giving a model with headers only.
                rows = new String[0][14];
            }

            tableRows = new Object[rows.length][14];
            for (int i = 0; i < rows.length; i++) {
                tableRows[i][0] = rows[i][0];
                tableRows[i][1] = rows[i][1];
                tableRows[i][2] = rows[i][2];
                tableRows[i][3] = rows[i][3];
                tableRows[i][4] = rows[i][4];
                tableRows[i][5] = rows[i][5];
                tableRows[i][6] = rows[i][6];
                tableRows[i][7] = rows[i][7];
                tableRows[i][8] = rows[i][8];
                tableRows[i][9] = rows[i][9];
                tableRows[i][10] = rows[i][10];
                tableRows[i][11] = rows[i][11];
                tableRows[i][12] = rows[i][12];
                // One new button per row; the shared listener receives its action events.
                tableRows[i][13] = new CustomizedTableViewButton(null, listener);
            }
        } catch (RemoteException ex) {
            // Either failure returns the history default model, which has five history headers
            // instead of the 14 conflict columns.
            return getDefaultHistoryPublicationTableModel();
        } catch (RepException ex) {
            return getDefaultHistoryPublicationTableModel();
        }

        DefaultTableModel model = new DefaultTableModel(tableRows,
                new String[]{Messages.getString("tab_conf_table_id"),
                    Messages.getString("tab_conf_source_db"),
                    Messages.getString("tab_conf_target_db"),
                    Messages.getString("tab_conf_conflict_type"),
                    Messages.getString("tab_conf_conflict_time"),
                    Messages.getString("tab_conf_resolution_status"),
                    Messages.getString("tab_conf_resolution_strategy"),
                    Messages.getString("tab_conf_winning_db"),
                    Messages.getString("tab_conf_winning_db"),
                    Messages.getString("tab_conf_winning_db"),
                    Messages.getString("tab_conf_winning_db"),
                    Messages.getString("tab_conf_winning_db"),
                    Messages.getString("tab_conf_winning_db"),
                    Messages.getString("tab_about_detail")}) {
            // Column classes by index; the button column's class lets JTable look up a renderer
            // and editor registered for CustomizedTableViewButton.
            Class[] types = new Class[]{
                String.class, String.class, String.class, String.class,
                String.class, String.class, String.class,
                String.class, String.class, String.class,
                String.class, String.class, String.class,
                CustomizedTableViewButton.class
            };
            // Only the button column is editable, because a JTable cell must be editing for the
            // button editor to receive clicks.
            boolean[] canEdit = new boolean[]{
                false, false, false, false,
                false, false, false,
                false, false, false,
                false, false, false,
                true
            };

            public Class getColumnClass(int columnIndex) {
                return this.types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        };
        return model;
    }

    /**
     * Five history headers and no rows, returned whenever history or conflict-history data cannot
     * be fetched.
     */
    public static DefaultTableModel getDefaultHistoryPublicationTableModel() {
        DefaultTableModel model = new DefaultTableModel(
                null, new String[]{Messages.getString("tab_prop_start_time"),
            Messages.getString("tab_prop_status"), Messages.getString("tab_prop_duration"), Messages.getString("tab_prop_tx_count"),
            Messages.getString("tab_prop_type")}) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        return model;
    }

    /*
     Published Table Models
     ----------------------
     */
    public static DefaultTableModel[] getPublishedTableInformationModel(DefaultMutableTreeNode node, ActionListener listener, String host, int port, Long pubId, String tableName, int dbMode, boolean isMMR) {
        // Index 0 holds the table's general properties plus its filter row, and index 1 holds its
        // replication history with per-row view buttons.
        DefaultTableModel[] models = new DefaultTableModel[2];
        String[][] filterRows = null, historyRows = null;

        try {
            // Slice 0 of the result holds filter rows and slice 1 history rows. Any exception
            // swaps in one "not available" filter row and zero history rows.
            String[][][] informations = ServicesProxyFactory.getPublicationServiceProxy(host, port).getPublishedTableInformation(dbMode, pubId, tableName);
            filterRows = informations[0];
            historyRows = informations[1];
        } catch (Exception ex) {
            filterRows = new String[][]{{Messages.getString("tab_prop_filter_clause"), Messages.getString("lb_not_available")}};
            historyRows = new String[0][5];
        }

        models[0] = getPublishedTableGeneralModel(node, dbMode, pubId, tableName, host, port, isMMR);
        // Only the first filter row is appended to the general model, after its fixed property
        // rows.
        models[0].addRow(filterRows[0]);

        //Find the parent publication database ID
        long pubDBId;
        // When the grandparent is a PublicationDatabaseNode, its id is used; otherwise the parent
        // must be a PublicationNode, which supplies the id. History buttons are offered only for
        // rows of this database.
        if (!(node.getParent().getParent() instanceof PublicationDatabaseNode)) {
            pubDBId = ((PublicationNode) node.getParent()).getPublicationDBId();
        } else {
            pubDBId = ((PublicationDatabaseNode) node.getParent().getParent()).getPubDBId();
        }
        models[1] = getTablesHistoryTableModel(historyRows, listener, String.valueOf(pubDBId));
        return models;
    }

    /**
     * Builds the table's property rows from its child column nodes (name, schema, key columns,
     * column count) and, for MMR, the two conflict-resolution strategies fetched from the service.
     * Any node that is not a TableNode gets an empty model.
     */
    private static DefaultTableModel getPublishedTableGeneralModel(DefaultMutableTreeNode node, int dbMode, long pubId, String tableName, String host, int port, boolean isMMR) {
        if (!(node instanceof TableNode)) {
            return new DefaultTableModel();
        }

        String[] conflictOptions = new String[2];
        Object[][] rows = null;
        // MMR adds two conflict-resolution rows to the four common ones.
        if (isMMR) {
            rows = new Object[6][2];
        } else {
            rows = new Object[4][2];
        }

        ColumnNode column = null;
        String pks = "";
        // The node text is split on dots into schema and name; for example, "public.orders" gives
        // schema "public" and name "orders". Only the first two parts are used.
        String[] tableID = node.getUserObject().toString().split("\\.");
        Enumeration e = node.children();
        int children = 0;
        boolean firstPK = true;

        // Walks every child, counting all columns and joining primary-key names with ", "; for
        // example, children id (PK), code (PK) and note give "id, code" and a count of 3.
        while (e.hasMoreElements()) {
            // Each child is cast to ColumnNode, so a table node is expected to hold only column
            // children.
            column = (ColumnNode) e.nextElement();
            if (column.isPK()) {
                if (firstPK) {
                    pks += column.getUserObject().toString();
                    firstPK = false;
                } else {
                    pks += ", " + column.getUserObject().toString();
                }
            }
            children++;
        }

        if (isMMR) {
            try {
                // If this call fails, conflictOptions keeps its two null entries, so the two
                // conflict-resolution rows below show null values.
                conflictOptions = ServicesProxyFactory.getPublicationServiceProxy(host, port).getPublishedTableConflictResolutionStrategies(dbMode, pubId, tableName);
            } catch (Exception ex) {
                rows[0][0] = new String(Messages.getString("tab_prop_name"));
                Messages.getString("lb_not_available");
                rows[1][0] = new String(Messages.getString("tab_prop_schema"));
                Messages.getString("lb_not_available");
                rows[2][0] = new String(Messages.getString("tab_prop_pk_attributes"));
                Messages.getString("lb_not_available");
                rows[3][0] = new String(Messages.getString("tab_prop_attributes_count"));
                Messages.getString("lb_not_available");

                if (isMMR) {
                    rows[4][0] = new String(Messages.getString("tab_prop_conf_resolution"));
                    Messages.getString("lb_not_available");
                    rows[5][0] = new String(Messages.getString("tab_prop_standby_conf_resolution"));
                    Messages.getString("lb_not_available");
                }
            }
        }

        // These rows are written whether or not the strategy call succeeded, so the labels always
        // end up in the same order.
        rows[0][0] = new String(Messages.getString("tab_prop_name"));
        rows[0][1] = tableID[1];
        rows[1][0] = new String(Messages.getString("tab_prop_schema"));
        rows[1][1] = tableID[0];
        rows[2][0] = new String(Messages.getString("tab_prop_pk_attributes"));
        rows[2][1] = pks;
        rows[3][0] = new String(Messages.getString("tab_prop_attributes_count"));
        rows[3][1] = Integer.toString(children);
        if (isMMR) {
            rows[4][0] = new String(Messages.getString("tab_prop_conf_resolution"));
            rows[4][1] = conflictOptions[0];
            rows[5][0] = new String(Messages.getString("tab_prop_standby_conf_resolution"));
            rows[5][1] = conflictOptions[1];
        }

        DefaultTableModel model = new DefaultTableModel(rows,
                new String[]{Messages.getString("lb_prop"), Messages.getString("lb_val")}) {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        return model;
    }

    /**
     * Maps history rows to a five-column grid whose last column holds a view button only for rows
     * that can be opened. Each input row needs at least six entries, because entry 5 is the
     * database id compared with pubDBId.
     */
    private static DefaultTableModel getTablesHistoryTableModel(String[][] rows, ActionListener listener, String pubDBId) {
        if (rows == null) {
            // A null input gives a model with headers and no rows.
            rows = new String[0][5];
        }

        Object[][] tableRows = new Object[rows.length][5];
        for (int i = 0; i < rows.length; i++) {
            tableRows[i][0] = rows[i][0];
            tableRows[i][1] = rows[i][1];
            tableRows[i][2] = rows[i][2];
            tableRows[i][3] = rows[i][3];

            // A button appears only for a Synchronize row with a transaction count other than "0"
            // that belongs to this database. For example, {t, OK, 12, Synchronize, x, 7} with
            // pubDBId "7" gets a button carrying "x", while the same row with count "0" gets null.
            if (rows[i][3].equalsIgnoreCase("Synchronize") && !rows[i][2].equals("0") && rows[i][5].equals(pubDBId)) {
                tableRows[i][4] = new CustomizedTableViewButton(rows[i][4], listener);
            } else {
                tableRows[i][4] = null;
            }
        }

        DefaultTableModel model = new DefaultTableModel(tableRows,
                new String[]{Messages.getString("tab_prop_start_time"),
            Messages.getString("tab_prop_status"), Messages.getString("tab_prop_tx_count"),
            Messages.getString("tab_prop_type"), Messages.getString("tab_prop_data")}) {
            // The button class in the last column lets JTable pick the button renderer and editor
            // registered for that type.
            Class[] types = new Class[]{
                String.class, String.class, String.class,
                String.class, CustomizedTableViewButton.class
            };
            // Only the button column can be edited, so clicks reach the cell editor; the data
            // columns stay read-only.
            boolean[] canEdit = new boolean[]{
                false, false, false,
                false, true
            };

            public Class getColumnClass(int columnIndex) {
                return this.types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        };

        return model;
    }

    /*
     View Table Contents
     ---------------------
     */
    public static boolean hasTableRepTxCount(String pubServerIp, int pubServerPort, Long pubId, String tableName, int dbType, String selectQuery) throws RepException, RemoteException {
        // Delegates to the publication service, which reports whether the query finds replicated
        // transaction rows for the table; any failure propagates.
        PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(pubServerIp, pubServerPort);
        return proxy.checkTableRepTxCount(dbType, pubId, tableName, selectQuery);
    }

    /**
     * Loads the column titles and one page of replicated transaction rows (rowLimit rows of page
     * pageNumber) for a published table, and shows every cell as read-only text. Missing titles or
     * rows, or any exception, give an empty model.
     */
    public static DefaultTableModel getTableContentsModel(String pubServerIp, int pubServerPort, Long pubId, String tableName, String repType, String selectQuery, int rowLimit, int pageNumber, long pubDBId, int dbMode) {
        try {
            PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(pubServerIp, pubServerPort);
            String[] titles = proxy.getRepTableColumns(pubId, tableName, repType);
            Object[][] rows = proxy.loadTableRepTxRows(pubDBId, dbMode, pubId, selectQuery, rowLimit, pageNumber);

            if (titles == null || rows == null) {
                return new DefaultTableModel();
            }

            DefaultTableModel model = new DefaultTableModel(rows, titles) {

                // Every column reports String.class, so JTable uses its text renderer whatever the
                // value types are.
                public Class getColumnClass(int columnIndex) {
                    return String.class;
                }

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return false;
                }
            };

            return model;
        } catch (Exception e) {
            return new DefaultTableModel();
        }
    }

    /**
     * Returns a renderer that hands back the cell value itself as the drawn component, so a button
     * stored in the model is painted directly. Values in such columns must be Component instances,
     * otherwise the cast throws ClassCastException; the assert is checked only when assertions are
     * enabled.
     */
    public static TableCellRenderer getButtonCellRenderer() {
        TableCellRenderer renderer = new TableCellRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                assert (value instanceof Component);
                return (Component) value;
            }
        };
        return renderer;
    }

    public static TableCellEditor getButtonCellEditor() {

        // Editor that uses the cell's own component as the editing component, so a click reaches
        // the stored button and its listener.
        final class ButtonCellEditor extends AbstractCellEditor implements TableCellEditor {

            /**
             * Remembers the component handed over by the last getTableCellEditorComponent call.
             */
            Component comp = null;

            public Object getCellEditorValue() {
                // Returning the same component means the table writes that unchanged object back
                // into the model when editing stops.
                return comp;
            }

            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                assert (value instanceof Component);
                // Stored before returning so that getCellEditorValue later returns this same
                // object.
                comp = (Component) value;
                return (Component) value;
            }
        }

        return new ButtonCellEditor();
    }
}
