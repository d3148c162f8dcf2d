/*
 * A column tree node that acts like any other column on clicks and has no popup menu, but shows a
 * numeric-type icon.
 */
package com.drararix.replication.nodes;

import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Shows Column with Numeric Icon
 */
public class NumericColumnNode extends ColumnNode
{
    /**
     * Constructor
     * @param column
     */
    public NumericColumnNode(String column)
    {
        super(column);
    }


    @Override
    public void leftClick(Commands main)
    {
        // Delegates so a click disables publication and subscription items and loads the column
        // tabs.
        super.leftClick(main);
    }

    @Override
    public void rightClick(Commands main, MouseEvent evt)
    {
        // no right click menu
    }

    @Override
    public Icon getIcon()
    {
        return new ImageIcon(getClass().getResource("/icons/ColTypeNum.gif"));
    }

}
