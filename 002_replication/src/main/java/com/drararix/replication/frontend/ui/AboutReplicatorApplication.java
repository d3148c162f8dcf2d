/*
 * Shows a fixed-size, non-resizable dialog with a logo image above a read-only text pane and an OK
 * button that disposes the dialog. The constructor builds and packs the components through
 * initComponents, then fills the text pane with
 * ReplicatorUIConstants.REPLICATOR_COPYRIGHT_STATEMENT, then positions the dialog over its parent.
 */
package com.drararix.replication.frontend.ui;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Displays application version and copyright.
 * 
 */
@SuppressWarnings("serial")
public class AboutReplicatorApplication extends JDialog
{
	/** Creates new form AboutReplicatorApplication. */
	public AboutReplicatorApplication(Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
		copyRightPanel.setText(ReplicatorUIConstants.REPLICATOR_COPYRIGHT_STATEMENT);
		// Runs after pack() in initComponents, so the dialog's final size is known when the
		// position is computed.
		setLocationRelativeTo(parent); // Centers dialog in its parent frame.
	}

	// ////////////////////////////////////////////////////////////////////////
	// Access Methods
	// ////////////////////////////////////////////////////////////////////////
	/** This method is called from within the constructor to initialize the form. */
	private void initComponents()
	{
		copyRightLogo = new JLabel();
		btnOK = new JButton();
		jScrollPane1 = new JScrollPane();
		copyRightPanel = new JTextPane();

		// With DISPOSE_ON_CLOSE, closing the window has the same effect as pressing OK.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("EDB Replication Server Console (7.6.0)");
		setResizable(false);
		// getResource returns null if the image is not on the classpath, and the icon is then
		// built from null.
		copyRightLogo.setIcon(new ImageIcon(getClass().getResource("/icons/edb_primary_logo.png")));

		btnOK.setText("OK");
		btnOK.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				btnOKActionPerformed(evt);
			}
		});

		copyRightPanel.setEditable(false);
		copyRightPanel.setBackground(new Color(236, 233, 216));
		copyRightPanel.setBorder(null);
		jScrollPane1.setViewportView(copyRightPanel);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The text pane takes a default width of 466 and may stretch; the OK button is pushed to
		// the right edge by a gap of at least 0 and preferably 380 ahead of its fixed 92-pixel
		// width; the logo is indented by a fixed 76.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(GroupLayout.LEADING).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 466, Short.MAX_VALUE).add(
								GroupLayout.TRAILING,
								layout.createSequentialGroup().add(0, 380, Short.MAX_VALUE).add(btnOK, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()).add(
				layout.createSequentialGroup().add(76, 76, 76).add(copyRightLogo).addContainerGap(-1, Short.MAX_VALUE)));

		// Top to bottom: logo at a fixed 106 high, text pane at a fixed 119 high, then the button,
		// with any extra height left below the button.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(copyRightLogo, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE).addPreferredGap(
						LayoutStyle.RELATED).add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnOK)
						.addContainerGap(-1, Short.MAX_VALUE)));
		pack();
	}

	// ////////////////////////////////////////////////////////////////////////
	// Event Handlers
	// ////////////////////////////////////////////////////////////////////////
	/** OK button event handler */
	private void btnOKActionPerformed(ActionEvent evt)
	{    	
    	dispose();
	}

	// ////////////////////////////////////////////////////////////////////////
	// Variable Declaration
	// ////////////////////////////////////////////////////////////////////////
	private JButton btnOK;
	private JLabel copyRightLogo;
	private JTextPane copyRightPanel;
	private JScrollPane jScrollPane1;
}
