/*
 * Borderless, transparent table button that shows a view-data icon and a hand cursor while the
 * pointer is over it. It listens to its own clicks alongside the listener passed in. The first
 * click swaps the icon to a red variant, which stays for the life of the button.
 */
package com.drararix.replication.utility;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class CustomizedTableViewButton extends JButton implements ActionListener
{
	/**
	 * Set on the first click, so later clicks don't reload the red icon.
	 */
	boolean red = false;
	
	public CustomizedTableViewButton(String actionCommand, ActionListener listener)
	{
		
		super.setIcon(new ImageIcon(getClass().getResource("/icons/viewdata.GIF")));
		super.setContentAreaFilled(false);
		super.setOpaque(false);
		super.setBorder(null);
		super.setActionCommand(actionCommand);
		super.addActionListener(this);
		// The caller's listener gets the action command set above, which lets it tell buttons
		// apart.
		super.addActionListener(listener);
		super.addMouseListener(new MouseAdapter()
                {
                    public void mouseEntered(MouseEvent evt)
                    {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    }

                    public void mouseExited(MouseEvent evt)
                    {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                });
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		if (!red)
		{
			setIcon(new ImageIcon(getClass().getResource("/icons/viewdata_red.GIF")));
			red = true;
		}
	}
}
