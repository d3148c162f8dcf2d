package com.drararix.replication.nodes;

import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Node class to hold column info
 */
public class ColumnNode extends ReplicationTreeNode
{
    // Column Name is the super class name field

    int     ordinalPosition;
    String  typeName; //int, char, varchar etc
    String  defaultValue;
    int     isNullable; //DatabaseMetaData.columnNullable or columnNoNulls
    boolean isPK; // true if primary key
    boolean isFK; // true if foriegn key
    String  remarks;

    // set to a valid sequence when column is part of a primary key
    short   keySequence = -1;

    /**
     * Constructor
     *
     * @param nodeLabel
     *            to display
     */
    public ColumnNode(String nodeLabel)
    {
        // The label becomes the node's user object and serves as the column name. No other field
        // is set here, so ordinalPosition stays 0 and keySequence stays -1 until their setters
        // run.
        super(nodeLabel);
    }

    /**
     * Set the ordinal position of the column in the Table
     *
     * @param pos
     */
    public void setOrdinalPostion(int pos)
    {
        ordinalPosition = pos;
    }

    /**
     * Get the ordinal position of the column in the Table
     *
     */
    public int getOrdinalPostion()
    {
        return ordinalPosition;
    }

    /**
     * Set the data type name of the column
     *
     * @param dt
     */
    public void setTypeName(String dt)
    {
        typeName = dt;
    }

    /**
     * Get the data type name of the column
     *
     */
    public String getTypeName()
    {
        return typeName;
    }


    /**
     * Set the default value of the column
     *
     * @param dv
     */
    public void setDefaultValue(String dv)
    {
        defaultValue = dv;
    }

    /**
     * Get the default value of the column
     *
     */
    public String getDefaultValue()
    {
        return defaultValue;
    }


    /**
     * Set the nullable property of the column
     *
     * @param nb
     *            one of columnNullable or columnNoNulls from DatabaseMetaData
     *            interface
     */
    public void setNullable(int nb)
    {
        // Stores the DatabaseMetaData constant exactly as given rather than a boolean, and
        // isNullable() hands it back unchanged.
        isNullable = nb;
    }

    /**
     * Check if column can contain NULL values
     *
     */
    public int isNullable()
    {
        return isNullable;
    }


    /**
     * Set this to true if this column is part of primary key
     *
     * @param pk
     */
    public void setPK(boolean pk)
    {
        isPK = pk;
    }

    /**
     * Check if this columns is part of primary key
     *
     */
    public boolean isPK()
    {
        return isPK;
    }


    /**
     * Set this to true if this column is a foriegn key column
     *
     * @param fk
     */
    public void setFK(boolean fk)
    {
        isFK = fk;
    }

    /**
     *
     * @return whether column is a foreign key
     */
    public boolean isFK()
    {
        return isFK;
    }


    /**
     * Set remarks, in case of PKs it would have key name
     *
     * @param rem
     */
    public void setRemarks(String rem)
    {
        remarks = rem;
    }

    /**
     * Remarks to further explain something.
     *
     * @return remarks
     */
    public String getRemarks()
    {
        return remarks;
    }

    /**
     * Callers can tell key columns from other columns by this value, which stays -1 until a
     * sequence is set.
     */
    public void setKeySequence(short ks)
    {
        keySequence = ks;
    }

    public short getKeySequence()
    {
        return keySequence;
    }

    @Override
    public void rightClick(Commands main, MouseEvent evt)
    {
        // no right click menu
    }

    /**
     * A column has no publication or subscription actions, so both item groups are switched off
     * before the column tabs load. The typed column subclasses reuse this through super.leftClick.
     */
    @Override
    public void leftClick(Commands main)
    {
        main.setAllPublicationRelatedItemsEnabled(false);
        main.setAllSubscriptionRelatedItemsEnabled(false);

        main.loadTabsForTableColumnNode();

    }


    @Override
    public Icon getIcon()
    {
        // A new icon is built on every call, and nodeIcon is not used here.
        return new ImageIcon(getClass().getResource("/icons/column.gif"));
    }

}
