/*
 * Builds pairs of Swing table models for the publisher UI, listing database objects to choose when
 * creating a publication, adding tables to one, or removing tables from one. Each public method
 * gets a publication-service proxy for the host and port from ServicesProxyFactory. It fetches a
 * String[][] whose rows hold name, kind and a flag, and throws RepException when that result is
 * null or empty. The rows are sorted by ObjectNameComparator and turned into two models: one with
 * every object and one with only the tables whose flag is "false". The add and remove paths share
 * one private builder, and they differ from the create path only in the checkbox column header.
 */
package com.drararix.replication.frontend.proxy;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.RepException;
import com.drararix.replication.utility.ObjectNameComparator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.DefaultTableModel;

//PublisherTablesController handles Table related activities for Publisher      
public class PublisherTablesController {
    
    //@return an array of TableModels required for UI rendering when creating a new publication; throws RepException if there are no tables
    public DefaultTableModel[] getCreatePublicationListModel(String host, int port, Long pubHostDBId, int dbMode, RepConstants.REPLICATION_GROUP repGroup) throws RemoteException,RepException {
    
        // The factory hands back its cached proxy for "host:port" if that proxy still answers
        // isValid, otherwise a new one; a lookup failure surfaces as RemoteException.
        PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(host, port);
        String[][] tablesList = proxy.getTablesForCreate(dbMode, pubHostDBId);
        // A null or zero-length result is reported as an error rather than shown as empty tables.
        if (tablesList == null || tablesList.length <= 0) {
        	throw new RepException("publisher.no_create_tables", null);
        }
        
        // This sorts the array returned by the proxy in place, before both models are built, so
        // the two lists appear in the same order.
        Arrays.sort(tablesList, new ObjectNameComparator());
        DefaultTableModel[] models = new DefaultTableModel[2];
        
        ArrayList<String> onlyTablesList = new ArrayList<String>();
        //Transform the returned list into a tableModel for rendering in the UI
        Object[][] rows = new Object[tablesList.length][3];
    	for (int i = 0; i < tablesList.length; i++) {
            // Every checkbox starts unchecked, so nothing is selected until the user ticks it.
            rows[i][0] = new Boolean(false);
            // The kind is compared ignoring case, and any value other than "table" is labelled
            // View: for example, "TABLE" becomes Table and "VIEW" becomes View.
            if (tablesList[i][1].toString().equalsIgnoreCase("table")) {
                rows[i][1] = "Table";
                // Only tables whose flag is "false" go to the second list:
                // {"orders","table","false"} appears in both models, while
                // {"audit","table","true"} and every view appear only in the first.
                if (tablesList[i][2].toString().equalsIgnoreCase("false")) {
                    onlyTablesList.add(tablesList[i][0]);
                }
            } else {
                rows[i][1] = "View";
            }
            // Column 2 carries the object name, the value a caller reads back to know what was
            // ticked.
            rows[i][2] = tablesList[i][0];
        }
  
    	//model[0] is for ALL publication objects
        models[0] = new DefaultTableModel(rows, new String[] {"Publish ", "Type", "Available Tables"}) {
            @Override
            public Class getColumnClass(int columnIndex) {
                // Returning Boolean for column 0 makes a JTable render and edit that column as a
                // checkbox.
                switch (columnIndex) {
                    case 0:
                        return Boolean.class;//used for assigning checkbox in 1st coloumn
                    case 1:
                        return String.class;
                    case 2:
                        return String.class;
                    default:
                        return Object.class;
                }
            }
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Only the checkbox column accepts edits; type and name are read-only.
                switch (columnIndex) {
                    case 0:
                        return true;
                    case 1:
                        return false;
                    case 2:
                    	return false;
                 default:
                        return false;
                }
            }
        };
        // Sized from the filtered list, so it can be empty even though the full list was not.
        Object[][] tableOnlyRows = new Object[onlyTablesList.size()][2];
        for (int i = 0; i < onlyTablesList.size(); i++) {
            tableOnlyRows[i][0] = new Boolean(false);
            tableOnlyRows[i][1] = onlyTablesList.get(i);
        }
        
    	//model[1] holds only the tables whose third attribute is "false"
        models[1] = new DefaultTableModel(tableOnlyRows, new String[] {"Publish ", "Available Tables"}) {
            @Override
            public Class getColumnClass(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return Boolean.class;
                    case 1:
                        return String.class;
                    default:
                        return Object.class;
                }
            }
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return true;
                    case 1:
                        return false;
                    default:
                        return false;
                }
            }
        };
            
        // Index 0 holds every object and index 1 holds only the filtered tables.
        return models;
    }
    
    /**
     * Shared by the add and remove paths. add picks the checkbox header ("Add" or "Remove"), and
     * the caller's array is sorted in place. The row-building rules are the same as in
     * getCreatePublicationListModel.
     */
    private DefaultTableModel[] getPublicationTablesListModels(String[][] tablesList, boolean add) {
    	
        Arrays.sort(tablesList, new ObjectNameComparator());
        DefaultTableModel[] models = new DefaultTableModel[2];
        
        ArrayList<String> onlyTablesList = new ArrayList<String>();
        //Transform the returned list into a tableModel for rendering in the UI
        Object[][] rows = new Object[tablesList.length][3];
    	for (int i = 0; i < tablesList.length; i++) {
            rows[i][0] = new Boolean(false);
            if (tablesList[i][1].toString().equalsIgnoreCase("table")) {
                rows[i][1] = "Table";
                if (tablesList[i][2].toString().equalsIgnoreCase("false")) {
                    onlyTablesList.add(tablesList[i][0]);
                }
            } else {
                rows[i][1] = "View";
            }
            rows[i][2] = tablesList[i][0];
        }
    	//model[0] is for ALL publication objects
        models[0] = new DefaultTableModel(rows, new String[] {(add ? "Add" : "Remove"), "Type", "Available Tables"}) {
            @Override
            public Class getColumnClass(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return Boolean.class;//used for assigning checkbox in 1st coloumn
                    case 1:
                        return String.class;
                    case 2:
                        return String.class;
                    default:
                        return Object.class;
                }
            }
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return true;
                    case 1:
                        return false;
                    case 2:
                    	return false;
                 default:
                        return false;
                }
            }
        };
        Object[][] tableOnlyRows = new Object[onlyTablesList.size()][2];
        // Each entry pairs an unchecked box with a table name from the filtered list, keeping the
        // sorted order.
        for (int i = 0; i < onlyTablesList.size(); i++) {
            tableOnlyRows[i][0] = new Boolean(false);
            tableOnlyRows[i][1] = onlyTablesList.get(i);
        }
        
    	//model[1] holds only the tables whose third attribute is "false"
        models[1] = new DefaultTableModel(tableOnlyRows, new String[] {(add ? "Add" : "Remove"), "Available Tables"}) {
            @Override
            public Class getColumnClass(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return Boolean.class;
                    case 1:
                        return String.class;
                    default:
                        return Object.class;
                }
            }
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return true;
                    case 1:
                        return false;
                    default:
                        return false;
                }
            }
        };
            
        return models;
    }

    /**
     * Asks the remote service for the objects that can be added to publication pubId, then builds
     * the models with an "Add" header.
     */
    public DefaultTableModel[] getAddPublicationTablesListModel(String host, int port, Long pubId, Long pubDBID, int dbMode) throws RemoteException,RepException {
        PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(host, port);
        String[][] tablesList = proxy.getTablesForAdd(dbMode, pubId, pubDBID);
        // An empty or null result is turned into RepException, as in the create path.
        if (tablesList == null || tablesList.length <= 0) {
        	throw new RepException("publisher.no_add_tables", null);
        }
 	   	return  getPublicationTablesListModels(tablesList, true);
    }
    
    public DefaultTableModel[] getPublishedTablesListModels(String host, int port, Long pubId, String repType, Long pubDBID, int dbMode) throws RemoteException,RepException {
        PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(host, port);
        // Asks the remote service for the objects that can be dropped from publication pubId. The
        // models are then built with a "Remove" header.
        String[][] tablesList = proxy.getTablesForDrop(dbMode, pubId, pubDBID);
        if (tablesList == null || tablesList.length <= 0) {
        	throw new RepException("publisher.no_add_tables", null);
        }
 	   	return  getPublicationTablesListModels(tablesList, false);
    }
    
}
