/*
 * Collects connection details for a control database (type, host, port, user, password and
 * database name) and either tests them against the publication server or accepts them and closes.
 * The constructor stores the publication server address, builds and centers the form, then shows
 * itself. Test and Save each start a SwingWorkerThread that validates the fields in a fixed order
 * and shows an indeterminate progress bar. Test blocks the window-close button while the remote
 * call runs and restores it afterwards. Changing the type combo asks the publication server,
 * through ServicesProxyFactory, whether a JDBC driver is loaded and retitles the connection panel.
 * The combo's item order is shared by dbmsName, dbmsJDBCDriverFileName and the index switch in
 * setDatabaseInformation.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.security.DESEncrypter;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.SwingWorkerThread;
import com.drararix.replication.utility.Utility;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * UI for the Dialog to Add EDB Rep control DB
 * 
 */
@SuppressWarnings("serial")
public class AddControlDBDialog extends JDialog
{
	/** Icon to display on message. */
	ImageIcon icon = new ImageIcon(getClass().getResource("/icons/enterprisedb32.png"));

	/** Publication server host name */
	private String pubServerHost;

	/** Publication server port number */
	private int pubServerPort;

	/** DBMS name, in the order of the DBMS type combo box */
	private String[] dbmsName = { "EnterpriseDB", "PostgreSQL" };

	/** DBMS JDBC Driver file name, in the order of the DBMS type combo box */
	private String[] dbmsJDBCDriverFileName = { "edb-jdbc jar", "postgresql jar" };

	// //////////////////////////////////////////////////////////////////////
	// Private members
	// //////////////////////////////////////////////////////////////////////

	private DATABASE_TYPE dbMode;

	/**
	 * host, port, user, passwd and dbName are filled only by setDatabaseInformation, from trimmed
	 * field text; passwd holds the DESEncrypter output, not the typed characters.
	 */
	private String host;

	private String port;

	private String user;

	private String passwd;

	private String dbName;

	/** Panel containing the progress bar and the buttons. */
	private JPanel btnPanel;

	/** Cancel button. */
	private JButton buttonCancel;

	/** Save button. */
	private JButton buttonSave;

	/** Test Connection button. */
	private JButton buttonTestConn;

	/** ComboBox to select DMBS type. */
	private JComboBox<String> dbmsTypeComboBox;

	/** DBMS type label. */
	private JLabel dbmsTypeLabel;

	/** Panel hosting the EnterpriseDB Connection information */
	private JPanel edbConnPanel;

	/** EnterpriseDB database label. */
	private JLabel edbDbLabel;

	/** EnterpriseDB database TextField. */
	private JTextField edbDbTextField;

	/** EnterpriseDB host label. */
	private JLabel edbHostLabel;

	/** EnterpriseDB host TextField. */
	private JTextField edbHostTextField;

	/** EnterpriseDB message label. */
	private JLabel edbMessage;

	/** EnterpriseDB password label. */
	private JLabel edbPasswdLabel;

	/** EnterpriseDB password TextField. */
	private JPasswordField edbPasswdTextField;

	/** EnterpriseDB port label. */
	private JLabel edbPortLabel;

	/** EnterpriseDB port TextField. */
	private JTextField edbPortTextField;

	/** EnterpriseDB user label. */
	private JLabel edbUserLable;

	/** EnterpriseDB user TextField. */
	private JTextField edbUserTextField;

	/** Progress bar. */
	private JProgressBar progressBar;

	// //////////////////////////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////////////////////////
	/**
	 * Creates new registration.
	 * 
	 * @param parent
	 *            Publication form
	 * @param modal
	 *            Whether the dialog is modal
	 */
	public AddControlDBDialog(Frame parent, boolean modal, String pubServerHost, String pubServerPort)
	{
		super(parent, modal);
		this.pubServerHost = pubServerHost;
		// Parsed before any component exists, so a non-numeric port string such as "" throws
		// NumberFormatException and no dialog is built.
		this.pubServerPort = Integer.parseInt(pubServerPort);
		initComponents();
		// Must follow initComponents, because pack() there sets the size that centerDialog reads;
		// before that the size would be zero.
		centerDialog();

		// The constructor shows the dialog itself; for a modal dialog setVisible blocks, so the
		// constructor returns only after the dialog is closed.
		setVisible(true);

	}

	// ////////////////////////////////////////////////////////////////////////
	// Access Methods
	// ////////////////////////////////////////////////////////////////////////
	/** Utility method to center this dialog box relative to the main form. */
	private void centerDialog()
	{
		Point loc = getParent().getLocation();
		Dimension pSize = getParent().getSize(), dSize = getSize();
		// Lines up the two centers: for a parent at (100, 50) sized 800x600 and a dialog sized
		// 540x300, x = 100 + 400 - 270 = 230 and y = 50 + 300 - 150 = 200. The parent's location
		// is used as given and the result is not clamped to the screen.
		setLocation(loc.x + pSize.width / 2 - dSize.width / 2, loc.y + pSize.height / 2 - dSize.height / 2);
	}

	/** This method is called from within the constructor to initialize the form. */
	private void initComponents()
	{
		edbConnPanel = new JPanel();
		edbUserTextField = new JTextField();
		edbPortLabel = new JLabel();
		edbDbTextField = new JTextField();
		edbHostLabel = new JLabel();
		edbUserLable = new JLabel();
		edbPasswdLabel = new JLabel();
		edbHostTextField = new JTextField();
		edbPasswdTextField = new JPasswordField();
		edbDbLabel = new JLabel();
		edbMessage = new JLabel();
		edbPortTextField = new JTextField();

		btnPanel = new JPanel();
		progressBar = new JProgressBar();
		buttonTestConn = new JButton();
		buttonSave = new JButton();
		buttonCancel = new JButton();
		dbmsTypeLabel = new JLabel();
		dbmsTypeComboBox = new JComboBox<String>();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Register Control Database");

		// This initial title and message are replaced whenever a new combo item is selected.
		edbConnPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("pubDBAdd_label_edbdbinfo1"))); //$NON-NLS-1$

		edbUserTextField.setColumns(12);

		edbPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbPortLabel.setText(Messages.getString("pubDBAdd_label_port")); //$NON-NLS-1$
		edbPortLabel.setHorizontalTextPosition(SwingConstants.LEADING);

		edbDbTextField.setColumns(12);

		edbHostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbHostLabel.setText(Messages.getString("pubDBAdd_label_host")); //$NON-NLS-1$
		edbHostLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

		edbUserLable.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbUserLable.setText(Messages.getString("pubDBAdd_label_user")); //$NON-NLS-1$
		edbUserLable.setHorizontalTextPosition(SwingConstants.LEADING);

		edbPasswdLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbPasswdLabel.setText(Messages.getString("pubDBAdd_label_password")); //$NON-NLS-1$
		edbPasswdLabel.setHorizontalTextPosition(SwingConstants.LEADING);

		edbHostTextField.setColumns(12);

		edbPasswdTextField.setColumns(10);

		edbDbLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbDbLabel.setText(Messages.getString("pubDBAdd_label_database")); //$NON-NLS-1$
		edbDbLabel.setHorizontalTextPosition(SwingConstants.LEADING);

		edbMessage.setIcon(icon);
		edbMessage.setText(Messages.getString("pubDBAdd_label_edbdbinfo2")); //$NON-NLS-1$

		edbPortTextField.setColumns(10);

		GroupLayout edbConnPanelLayout = new GroupLayout(edbConnPanel);
		edbConnPanel.setLayout(edbConnPanelLayout);
		edbConnPanelLayout.setHorizontalGroup(edbConnPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				edbConnPanelLayout.createSequentialGroup().add(
						edbConnPanelLayout
								.createParallelGroup(GroupLayout.LEADING)
								.add(
										edbConnPanelLayout
												.createSequentialGroup()
												.add(
														edbConnPanelLayout
																.createParallelGroup(GroupLayout.TRAILING, false)
																.add(edbDbLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
																		edbHostLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.add(edbUserLable)).add(12, 12, 12).add(
														edbConnPanelLayout.createParallelGroup(GroupLayout.LEADING, false).add(edbDbTextField).add(edbHostTextField).add(
																edbUserTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(LayoutStyle.RELATED).add(
														edbConnPanelLayout.createParallelGroup(GroupLayout.LEADING, false).add(edbPortLabel,
																GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.add(edbPasswdLabel, GroupLayout.PREFERRED_SIZE, 98,
																		GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(
														edbConnPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(edbPortTextField, GroupLayout.PREFERRED_SIZE,
																96, GroupLayout.PREFERRED_SIZE).add(edbPasswdTextField, GroupLayout.PREFERRED_SIZE, 96,
																GroupLayout.PREFERRED_SIZE))).add(edbMessage, GroupLayout.DEFAULT_SIZE, 485, Short.MAX_VALUE))
						.addContainerGap()));
		edbConnPanelLayout.setVerticalGroup(edbConnPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				edbConnPanelLayout.createSequentialGroup().add(edbMessage).addPreferredGap(LayoutStyle.RELATED).add(
						edbConnPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(edbHostLabel).add(edbHostTextField, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(edbPortLabel).add(edbPortTextField, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(
						edbConnPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(edbUserLable).add(edbUserTextField, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(edbPasswdLabel).add(edbPasswdTextField, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(7, 7, 7).add(
						edbConnPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(edbDbLabel).add(edbDbTextField, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(-1, Short.MAX_VALUE)));

		// Stays hidden until a worker calls enableProgressBar(true).
		progressBar.setVisible(false);
		btnPanel.add(progressBar);

		buttonTestConn.setText(Messages.getString("pubDBAdd_button_test")); //$NON-NLS-1$
		buttonTestConn.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonTestConnActionPerformed(evt);
			}
		});
		btnPanel.add(buttonTestConn);

		buttonSave.setText(Messages.getString("pubDBAdd_button_save")); //$NON-NLS-1$
		buttonSave.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonSaveActionPerformed(evt);
			}
		});
		btnPanel.add(buttonSave);

		buttonCancel.setText(Messages.getString("pubDBAdd_button_cancel")); //$NON-NLS-1$
		buttonCancel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonCancelActionPerformed(evt);
			}
		});
		btnPanel.add(buttonCancel);

		dbmsTypeLabel.setText(Messages.getString("pubDBAdd_label_dbtype")); //$NON-NLS-1$

		// Item order must match dbmsName, dbmsJDBCDriverFileName and the case indices 0 and 1 in
		// setDatabaseInformation, since all of them are read by selected index.
		dbmsTypeComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "EnterpriseDB", "PostgreSQL" })); //$NON-NLS-1$ //$NON-NLS-2$
		// Item events also fire for the item being deselected; the handler filters on SELECTED.
		dbmsTypeComboBox.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(java.awt.event.ItemEvent evt)
			{
				dbmsTypeComboBoxItemStateChanged(evt);
			}
		});
		// The action handler is empty; all reaction to a type change goes through the item
		// listener.
		dbmsTypeComboBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				dbmsTypeComboBoxActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				layout.createSequentialGroup().add(dbmsTypeLabel).addPreferredGap(LayoutStyle.RELATED).add(dbmsTypeComboBox, GroupLayout.PREFERRED_SIZE, 115,
						GroupLayout.PREFERRED_SIZE).add(277, 277, 277)).add(
				GroupLayout.TRAILING,
				layout.createSequentialGroup().addContainerGap(22, Short.MAX_VALUE).add(edbConnPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE).addContainerGap()).add(
				layout.createSequentialGroup().add(btnPanel, GroupLayout.DEFAULT_SIZE, 519, Short.MAX_VALUE).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(GroupLayout.BASELINE).add(dbmsTypeLabel).add(dbmsTypeComboBox, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(11, 11, 11).add(edbConnPanel, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnPanel, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		pack();
	}

	// ////////////////////////////////////////////////////////////////////////
	// Event Handlers
	// ////////////////////////////////////////////////////////////////////////
	/** Cancel button event handler. */
    private void buttonCancelActionPerformed(ActionEvent evt)
    {
        // Closes without calling setDatabaseInformation, so no field values are captured.
        dispose();
    }

    
	// ////////////////////////////////////////////////////////////////////////
	// Utility Methods
	// ////////////////////////////////////////////////////////////////////////
	/** Validates the control database information. */
	private boolean validateInformation()
	{
		// Checks run in order host, host format, port, port format, user, database; the first
		// failure shows one error naming the selected type and returns false, so only one problem
		// is reported per attempt. The password is not checked and may be empty.
		if (edbHostTextField.getText().trim().length() == 0)
		{
			JOptionPane.showMessageDialog(this, Messages.getMessage("pubDBAdd_msg_dbhost", new Object[] { dbmsTypeComboBox.getSelectedItem() }), getTitle(),
					JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;
		}
		else if (!Utility.isValidNetworkAddress(edbHostTextField.getText().trim()))
		{
			JOptionPane.showMessageDialog(this, Messages.getString("pubDBAdd_msg_invalid_dbhost"), getTitle(), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;
		}
		else if (edbPortTextField.getText().trim().length() == 0)
		{
			JOptionPane.showMessageDialog(this, Messages.getMessage("pubDBAdd_msg_dbport", new Object[] { dbmsTypeComboBox.getSelectedItem() }), getTitle(),
					JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;
		}
		else if (!Utility.isValidPort(edbPortTextField.getText().trim()))
		{
			JOptionPane.showMessageDialog(this, Messages.getString("pubDBAdd_msg_invalid_port"), getTitle(), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;
		}
		else if (edbUserTextField.getText().trim().length() == 0)
		{
			JOptionPane.showMessageDialog(this, Messages.getMessage("pubDBAdd_msg_user", new Object[] { dbmsTypeComboBox.getSelectedItem() }), getTitle(),
					JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;
		}
		else if (edbDbTextField.getText().trim().length() == 0)
		{
			JOptionPane.showMessageDialog(
					this,
					Messages.getMessage("pubDBAdd_msg_db", new Object[] { dbmsTypeComboBox.getSelectedItem(),
							"database" }), getTitle(), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;
	}

    private void enableProgressBar(boolean enable)
    {
		// Visibility and indeterminate mode are switched together, so a visible bar always
		// animates.
		progressBar.setVisible(enable);
		progressBar.setIndeterminate(enable);
    }

    private void setCloseOpertion(boolean enabled)
    {
        // Passing false makes the window-close button do nothing while a request is in flight;
        // true restores disposal on close.
        setDefaultCloseOperation(enabled ? JDialog.DISPOSE_ON_CLOSE : JDialog.DO_NOTHING_ON_CLOSE);
    }

    /**
	 * TestConnection button event handler.
	 * 
	 * @param evt Action event.
	 */
    private void buttonTestConnActionPerformed(ActionEvent evt)
    {
        // The whole test, including validation and the result dialogs, runs in doNonUILogic of
        // this SwingWorkerThread subclass; doUIUpdateLogic is empty.
        SwingWorkerThread worker = new SwingWorkerThread(this)
        {
            @Override
            protected void doNonUILogic() throws RuntimeException
            {
            	// Returning here happens before the bar is shown or closing is blocked, so there
            	// is nothing to restore.
            	if (!validateInformation()) return;

            	enableProgressBar(true);
            	setCloseOpertion(false);

            	try
                {
            			// Host, port, database and user are trimmed, but the password is taken as
            			// typed, spaces included, and encrypted with DESEncrypter before it is
            			// sent; the type is the int from getDBMode.
            			ServicesProxyFactory.getPublicationServiceProxy(pubServerHost, pubServerPort).testDBMSConnection(getDBMode(), edbHostTextField.getText().trim(), edbPortTextField.getText().trim(), edbDbTextField.getText().trim(), edbUserTextField.getText().trim(), DESEncrypter.getInstance().encrypt(new String(edbPasswdTextField.getPassword())), false, null, null);

                	enableProgressBar(false);
                	// On success the bar is hidden and closing restored before the blocking
                	// message dialog appears.
                	setCloseOpertion(true);
                	JOptionPane.showMessageDialog(AddControlDBDialog.this, Messages.getString("db_conn_test_pass"), getTitle(), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
                }
                catch (RemoteException re)
                {
                	enableProgressBar(false);
                	// A RemoteException gets a fixed message; its own text is not shown.
                	JOptionPane.showMessageDialog(AddControlDBDialog.this, Messages.getString("db_conn_test_param_fail"), getTitle(), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                }
                catch (RepException ex)
                {
                	enableProgressBar(false);
                	String message = Messages.getString("db_conn_test_fail") + "\n\n"; //$NON-NLS-1$
                	String messageTitle = getTitle();
                	// For this error code the message is the test-fail text, a blank line and the
                	// exception text, titled "License Exception"; any other code also inserts the
                	// general connection-failure text before the exception text and keeps the
                	// dialog title.
                	if (ex.getErrorCode().equals("general.invalid_edb_license_error"))
                	{
                		message += ex.getMessage();
                		messageTitle = "License Exception";
                	}
                	else
                	{
                		message += Messages.getString("general.db_conn_test_failure") + "\n" + ex.getMessage(); //$NON-NLS-1$
                	}
                    JOptionPane.showMessageDialog(AddControlDBDialog.this, message, messageTitle, JOptionPane.ERROR_MESSAGE);
                }

            	// Reached after success and after either caught exception, so closing is always
            	// re-enabled on those paths; on success this repeats the call made in the try
            	// block.
            	setCloseOpertion(true);
            }

            @Override
            protected void doUIUpdateLogic() throws RuntimeException { }
        };

        // Start the worker thread
        worker.start();

    }

    /**
	 * Changes the description based upon the dbms type.
	 * 
	 * @param evt Item event.
	 */
	private void dbmsTypeComboBoxItemStateChanged(java.awt.event.ItemEvent evt)
	{
		// Only SELECTED is handled, so one user choice, which also fires a DESELECTED event for
		// the old item, runs the driver check once.
		if (evt.getStateChange() == ItemEvent.SELECTED)
		{
			// Makes a remote call to the publication server on every selection change, before the
			// panel text is updated.
			validateJDBCDriver();

			// Both listed types take the first branch; only -1 from getDBMode reaches the else
			// branch.
			if (getDBMode() == DATABASE_TYPE.ENTERPRISEDB.getInt() || getDBMode() == DATABASE_TYPE.POSTGRESQL.getInt())
			{
				edbMessage.setText(Messages.getString("sub_db_add_label_edbdbinfo1"));
				edbConnPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("sub_db_add_label_edbdbinfo2"))); //$NON-NLS-1$
			}
			else
			{
				edbMessage.setText(Messages.getString("sub_db_add_label_pgdbinfo1"));
				edbConnPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("sub_db_add_label_pgdbinfo2"))); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Retrieves the database mode.
	 * 
	 * @return The database mode.
	 */
	private int getDBMode()
	{
		// The combo holds only Strings, so the cast cannot fail; matching ignores case, and any
		// other text falls through to -1.
		if (((String) dbmsTypeComboBox.getSelectedItem()).equalsIgnoreCase("EnterpriseDB"))
		{
			return DATABASE_TYPE.ENTERPRISEDB.getInt();
		}
		else if (((String) dbmsTypeComboBox.getSelectedItem()).equalsIgnoreCase("PostgreSQL"))
		{
			return DATABASE_TYPE.POSTGRESQL.getInt();
		}

		return -1;
	}

	/** Validates presence of JDBC Driver. */
	private void validateJDBCDriver()
	{
		try
		{
			// The same type int is passed for both arguments; on false, the selected index picks
			// the matching entries of dbmsName and dbmsJDBCDriverFileName for the message, so
			// index 1 names the second entry of each array.
			if (ServicesProxyFactory.getPublicationServiceProxy(pubServerHost, pubServerPort).hasJDBCDriverLoaded(getDBMode(), getDBMode()) == false)
			{
				JOptionPane.showMessageDialog(
						this,
						Messages.getMessage("db_jdbc_driver_not_found", new Object[] { dbmsName[dbmsTypeComboBox.getSelectedIndex()],
								dbmsJDBCDriverFileName[dbmsTypeComboBox.getSelectedIndex()] }), Messages.getString("db_conn_error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			}
		}
		catch (RemoteException re)
		{
			// Connection problems with the publication server are reported with the
			// RemoteException text filled into the message.
			JOptionPane.showMessageDialog(this, Messages.getMessage("general.remote_server_conn_fail_reason",new Object[] {re.getMessage()}), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Assigns the user database information into local members. */
	private void setDatabaseInformation()
	{
		// Index 0 maps to ENTERPRISEDB and 1 to POSTGRESQL; any other index, such as -1 with no
		// selection, leaves dbMode as it was.
		switch (dbmsTypeComboBox.getSelectedIndex())
		{
			case 0:
			{
				dbMode = DATABASE_TYPE.ENTERPRISEDB;
				break;
			}
			case 1:
			{
				dbMode = DATABASE_TYPE.POSTGRESQL;
				break;
			}
		}
		host = edbHostTextField.getText().trim();
		port = edbPortTextField.getText().trim();
		user = edbUserTextField.getText().trim();
		// Only the encrypted form is kept; the untrimmed password is encrypted as typed.
		passwd = DESEncrypter.getInstance().encrypt(new String(edbPasswdTextField.getPassword()));
		dbName = edbDbTextField.getText().trim();
	}

	/**
	 * DBMS type combo box action handler; nothing to do on selection.
	 * 
	 * @param evt Action event.
	 */
	private void dbmsTypeComboBoxActionPerformed(java.awt.event.ActionEvent evt)
	{
	}

	/** Save button event handler. */
	private void buttonSaveActionPerformed(ActionEvent evt)
	{
		SwingWorkerThread worker = new SwingWorkerThread(this)
		{
			@Override
			protected void doNonUILogic() throws RuntimeException
			{
				// Values are captured before validation, so the fields are overwritten even when
				// the input is then rejected.
				setDatabaseInformation();

				if (!(validateInformation())) return;
				// A false result from Utility.useLocalHost for the entered host stops the save
				// before the bar is shown or closing blocked.
				if (!Utility.useLocalHost(AddControlDBDialog.this, host)) return;
				enableProgressBar(true);
				setCloseOpertion(false);

				try
				{
					enableProgressBar(false);
					// On success the dialog is disposed; the captured values remain in the fields
					// of this object.
					dispose();
				}
				catch (Exception ex)
				{
					enableProgressBar(false);
					// Any exception here is shown through EDBOptionPaneControl with a fixed prefix
					// followed by the exception text.
					EDBOptionPaneControl.showMessageDialog(AddControlDBDialog.this,
							"Database connection cannot be added.\n" + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
				}

				enableProgressBar(false);
				// Runs after disposal as well as after a caught exception, so the close operation
				// is never left blocked on those paths.
				setCloseOpertion(true);
			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException
			{
			}
		};

		// Start the worker thread
		worker.start();
	}
}
