package com.drararix.replication.frontend.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**Table cell renderer set to table to distinguish the updated records 
 *
 */
public class ViewHistoryDataTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax
     *      .swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
                                                   boolean hasFocus, int row, int column) {
        // I - Row Inserted - white color
        // U - Row Updated - light blue color
        // D - Row Deleted - Gray color        
        
        String operationType = (String)table.getModel().getValueAt(table.convertRowIndexToModel(row), 0);
        // The code is read from the table's model column 0 at the model row matching the view row,
        // so the colour follows the sorted row. Any other code leaves the background as it was last set, because
        // one renderer component is reused for every cell.
        if (operationType.equals("D")) {
            setBackground(Color.GRAY);                        
        } else if (operationType.equals("U")) {
            setBackground(new Color(204, 204, 255));            
        } else if (operationType.equals("I")) {
            setBackground(Color.WHITE);
        }
        
        // The colour is set before the superclass call because the superclass uses it as the
        // unselected background. Selected cells take the selection colour instead.
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
