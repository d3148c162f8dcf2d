/*
 * Shows a message dialog whose text sits in a read-only, wrapping text area inside a scroll pane.
 * Long messages wrap at word boundaries within about 3 rows by 40 columns and scroll instead of
 * stretching the dialog.
 */
package com.drararix.replication.utility;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EDBOptionPaneControl 
{
	public static void showMessageDialog(Component parentComponent,
						   String message,
						   String title,
						   int messageType)
	{
		JOptionPane pane = new JOptionPane();
		JScrollPane messagePane = new JScrollPane();
		JTextArea messageArea = new JTextArea(3,40);

		messageArea.setEditable(false);
		// Borrowing the option pane's font and dropping the border and background make the area
		// look like a plain dialog label.
		messageArea.setFont(pane.getFont());
		messageArea.setLineWrap(true);
		messageArea.setText(message);
		messageArea.setWrapStyleWord(true);
		messageArea.setBorder(null);
		messageArea.setOpaque(false);

		messagePane.setBorder(null);
		messagePane.setViewportView(messageArea);
		pane.setMessage(messagePane);
		pane.setMessageType(messageType);

		JDialog dialog = pane.createDialog(parentComponent, title);
		// The dialog from createDialog is modal, so this call blocks until the user closes it.
		dialog.setVisible(true);
	}

}
