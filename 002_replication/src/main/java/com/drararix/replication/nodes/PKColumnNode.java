/*
 * A column tree node that marks a primary key column with its own icon; clicks act as for any
 * column and there is no popup menu.
 */
package com.drararix.replication.nodes;

import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Shows column with primary key icon
 */
public class PKColumnNode extends ColumnNode
{
    /**
     * Constructor
     * @param column
     */
    public PKColumnNode(String column)
    {
        super(column);
    }


    @Override
    public void leftClick(Commands main)
    {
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
        // The icon is loaded again on every call, not cached in nodeIcon.
        return new ImageIcon(getClass().getResource("/icons/PK.gif"));
    }

}
