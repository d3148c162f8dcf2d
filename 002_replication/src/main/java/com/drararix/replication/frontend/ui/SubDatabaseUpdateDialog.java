/*
 * Edits and tests the connection settings of subscription databases in a modal dialog. It works on
 * one database node, with the type combo, the lists and Apply locked, or on every database under a
 * subscription server node. Both constructors copy node data into the string table
 * subServerHostDBList on a SwingWorkerThread. setUIContents then fills whichever of three panels
 * (EnterpriseDB/PostgreSQL, SQL Server, Oracle) matches the selected type. Test, Apply and Save
 * first call setDatabaseInformation to bind the shared control fields to the shown panel and read
 * its values, then validateInformation, then a SubscriptionServiceProxy call, during which closing
 * the window is ignored.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.nodes.ReplicationTreeNode;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionServerNode;
import com.drararix.replication.security.DESDecrypter;
import com.drararix.replication.security.DESEncrypter;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.SwingWorkerThread;
import com.drararix.replication.utility.Utility;

import java.awt.Frame;
import java.rmi.RemoteException;

import javax.swing.JOptionPane;

/** Class <code>SubDatabaseUpdateDialog</code> allows updating and testing the connection settings
 * of the subscription databases of a subscription server.
 */
public class SubDatabaseUpdateDialog extends javax.swing.JDialog
{
    // Subscription server host and its port number
    String  subServerHost = null;
    /**
     * Management port as an int, converted from the constructor's string by
     * SubscriptionServiceProxy.getSubscriptionServicePortAsInt. It stays -1 until a constructor
     * sets it. Together with subServerHost it picks the remote service that each
     * ServicesProxyFactory call in Test and Save reaches.
     */
    int     subServerPort = -1;
    
    // Subscription database ID
    Integer subServerHostDBId;
    
    // SubServerHostDBList contains list of subscription host for subscription server
    String[][] subServerHostDBList = null;
    String[][] edbSubServerHostDBList = null;
    String[][] orclSubServerHostDBList = null;
    
    /** Reference to the parent frame */
    Main       mainFrame = null;
    
    /**
     * Node the dialog was opened on. Its runtime type decides whether a type change refills the
     * panel's list. After a successful update it is passed back to Main.refreshSubDatabaseNode, so
     * the tree shows the saved settings.
     */
    ReplicationTreeNode repNode = null;
    
    //title of a panel
    private String panelTitle = "";
    private String[] databaseLabel = {" Database","Service ID"};
    /** Mode of database */
    private int dbMode = -1;
    
    /** Subscription database ID */
    private Long	subDBId;

    /** To store subscription host */
    private String	host = null;
    
    /** To store subscription port */
    private String	port = null;
    
    /** To store user name of subscription Host*/
    private String	user = null;
    
    /** To store password of subscription Host */
    private String	passwd = null;
    
    /** To store database name of subscription Host */
    private String	dbName = null;
    
    /** To store Oracle service name value of subscription Host*/
    private boolean oraServiceNameFlag = false;

    // Controls of the panel of the currently selected database type
    private javax.swing.JComboBox dbmsList;
    /**
     * These references are null until setDatabaseInformation first runs, which points them at the
     * list and fields of the panel for the selected type. Code that reads them must therefore run
     * after a Test, Apply or Save has gathered the values; Apply's UI step relies on this.
     */
    private javax.swing.JTextField hostTextField;
    
    private javax.swing.JTextField portTextField;
	
    private javax.swing.JTextField userTextField;
	
    /**
     * The plain password is read from the bound field only in setDatabaseInformation and in
     * Apply's UI step, and both pass it straight to DESEncrypter.
     */
    private javax.swing.JPasswordField passwdTextField;
	
    private javax.swing.JTextField dbNameTextField;
    
    /**
     * URL options text of the bound panel. For EnterpriseDB and PostgreSQL, options containing
     * ssl=true are rewritten by Utility.setPGSSLEnvInSSLConnParameters before they reach the test
     * or update call.
     */
    private String urlOptions;

   	/** <code>buttonApply</code> object of <code>JButton</code> */
    private javax.swing.JButton buttonApply;
	
   	/** <code>buttonCancel</code> object of <code>JButton</code> */
    private javax.swing.JButton buttonCancel;

   	/** <code>buttonSave</code> object of <code>JButton</code> */
    private javax.swing.JButton buttonSave;
	
   	/** <code>buttonTestConn</code> object of <code>JButton</code> */
    private javax.swing.JButton buttonTestConn;
    
   	/** <code>dbmsTypeComboBox</code> object of <code>JComboBox</code> */
    private javax.swing.JComboBox dbmsTypeComboBox;
    
	/** <code>dbmsTypeLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel dbmsTypeLabel;
    
   	/** <code>edbDbLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel edbDbLabel;
	
    /** <code>edbDbTextField</code> object of <code>JTextField</code> */
    private javax.swing.JTextField edbDbTextField;
	
    /** <code>edbDbmsLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel edbDbmsLabel;
	
    /** <code>edbDbmsList</code> object of <code>JComboBox</code> */
    private javax.swing.JComboBox edbDbmsList;
	
    /** <code>edbHostLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel edbHostLabel;
	
    /** <code>edbHostTextField</code> object of <code>JTextField</code> */
    private javax.swing.JTextField edbHostTextField;
   
	
    /** <code>edbMessage</code> object of <code>JLabel</code> */
    private javax.swing.JLabel edbMessage;
	
    /** <code>edbPasswdLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel edbPasswdLabel;
	
    /** <code>edbPasswdTextField</code> object of <code>JPasswordField</code> */
    private javax.swing.JPasswordField edbPasswdTextField;
    
    /** <code>edbPortLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel edbPortLabel;
	
    /** <code>edbPortTextField</code> object of <code>JTextField</code> */
    private javax.swing.JTextField edbPortTextField;
    
    /** <code>edbSubPanel</code> object of <code>JPanel</code> */
    private javax.swing.JPanel edbSubPanel;
    
    /** <code>edbURLOptionsLbl</code> object of <code>JLabel</code> */
    private javax.swing.JLabel edbURLOptionsLbl;
    
    /** <code>edbURLOptionsTxt</code> object of <code>JTextField</code> */
    private javax.swing.JTextField edbURLOptionsTxt;
	
    /** <code>edbUserLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel edbUserLabel;
	
    /** <code>edbUserTextField</code> object of <code>JTextField</code> */
    private javax.swing.JTextField edbUserTextField;
	
    /** <code>mainPanel</code> object of <code>JPanel</code> */
    private javax.swing.JPanel mainPanel;
    
    /** <code>oracleURLOptionsLbl</code> object of <code>JLabel</code> */
    private javax.swing.JLabel oracleURLOptionsLbl;
    
    /** <code>oracleURLOptionsTxt</code> object of <code>JTextField</code> */
    private javax.swing.JTextField oracleURLOptionsTxt;
	
   	/** <code>orclDbLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel orclDbLabel;
    
	/** <code>orclDbLabel1</code> object of <code>JLabel</code> */
    private javax.swing.JLabel orclDbLabel1;
	
    /** <code>orclDbTextField</code> object of <code>JTextField</code> */
    private javax.swing.JTextField orclDbTextField;
	
    /** <code>orclDbmsLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel orclDbmsLabel;
	
    /** <code>orclDbmsList</code> object of <code>JComboBox</code> */
    private javax.swing.JComboBox orclDbmsList;
	
    /** <code>orclHostLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel orclHostLabel;
	
    /** <code>orclHostTextField</code> object of <code>JTextField</code> */
    private javax.swing.JTextField orclHostTextField;
	
    /** <code>orclMessage</code> object of <code>JLabel</code> */
    private javax.swing.JLabel orclMessage;
	
    /** <code>orclPasswdLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel orclPasswdLabel;
	
    /** <code>orclPasswdTextField</code> object of <code>JPasswordField</code> */
    private javax.swing.JPasswordField orclPasswdTextField;
	
    /** <code>orclPortLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel orclPortLabel;
	
    /** <code>orclPortTextField</code> object of <code>JTextField</code> */
    private javax.swing.JTextField orclPortTextField;
	
    /** <code>orclSubPanel</code> object of <code>JPanel</code> */
    private javax.swing.JPanel orclSubPanel;
    
	/** <code>orclUserLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel orclUserLabel;
	
    /** <code>orclUserTextField</code> object of <code>JTextField</code> */
    private javax.swing.JTextField orclUserTextField;
	
    /**<code>progressBar</code> object of <code>JProgressBar</code> */
    private javax.swing.JProgressBar progressBar;

    /**<code>serviceRB</code> object of <code>JRadioButton</code> */
    private javax.swing.JRadioButton serviceRB;

    /**<code>sidRB</code> object of <code>JRadioButton</code> */ 
    private javax.swing.JRadioButton sidRB;

    /**<code>sidserviceBtnGrp</code> object of <code>ButtonGroup</code> */
    private javax.swing.ButtonGroup sidserviceBtnGrp;

	/** <code>sqlServerSubPanel</code> object of <code>JPanel</code> */
	private javax.swing.JPanel sqlServerSubPanel;

	/**  <code>sserverDbTextField</code> object of <code>JTextField</code> */
    private javax.swing.JTextField sserverDbTextField;
    
	/**  <code>sserverDbmsLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel sserverDbmsLabel;
	
   	/**  <code>sserverDbmsList</code> object of <code>JComboBox</code> */
    private javax.swing.JComboBox sserverDbmsList;
	
   	/**  <code>sserverHostLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel sserverHostLabel;
	
   	/**  <code>sserverHostTextField</code> object of <code>JTextField</code> */
    private javax.swing.JTextField sserverHostTextField;
   
	
   	/**  <code>sserverMessage</code> object of <code>JLabel</code> */
    private javax.swing.JLabel sserverMessage;
	
   	/**  <code>sserverPasswdLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel sserverPasswdLabel;
	
   	/**  <code>sserverPasswdTextField</code> object of <code>JPasswordField</code> */
    private javax.swing.JPasswordField sserverPasswdTextField;
	
   	/**  <code>sserverPortLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel sserverPortLabel;
	
   	/**  <code>sserverPortTextField</code> object of <code>JTextField</code> */
    private javax.swing.JTextField sserverPortTextField;
    
   	/**  <code>sserverURLOptionsLbl</code> object of <code>JLabel</code> */
    private javax.swing.JLabel sserverURLOptionsLbl;
    
   	/**  <code>sserverURLOptionsTxt</code> object of <code>JTextField</code> */
    private javax.swing.JTextField sserverURLOptionsTxt;
	
   	/**  <code>sserverUserLabel</code> object of <code>JLabel</code> */
    private javax.swing.JLabel sserverUserLabel;
	
   	/**  <code>sserverUserTextField</code> object of <code>JTextField</code> */
    private javax.swing.JTextField sserverUserTextField;
    
	/** Creates a new instance of SubDatabaseUpdateDialog for single
	 *  subscription host for Subscription node
	 * 
	 * 
	 * @param parent
	 * @param mgmtHost
	 * @param mgmtPort
	 * @param dbNode
	 */
	public SubDatabaseUpdateDialog(Frame parent,String mgmtHost, String mgmtPort,  SubscriptionDatabaseNode dbNode) 
	{
		// Modal dialog: while it is open, input to the other windows it blocks is held. The parent
		// is cast to Main below, so a frame of any other class makes this constructor throw
		// ClassCastException.
		super(parent,true);
        mainFrame = (Main)parent;
        repNode		  = dbNode;
                        
        subServerHost	= mgmtHost;
        subServerPort	= SubscriptionServiceProxy.getSubscriptionServicePortAsInt(mgmtPort);
        
        // The controls must exist before loadHostDBMSList starts, because its worker's UI step
        // writes into them through setUIContents.
        initComponents();
        loadHostDBMSList(dbNode);
         
        // Maps the node's database mode to a combo index: a mode equal to the item count selects
        // the last index, and any other mode is used as the index directly. With four titles, mode
        // 4 selects index 3 and mode 2 selects index 2; getDBMode applies the reverse shift.
        // JComboBox fires its action event on selection, so dbmsTypeComboBoxActionPerformed swaps
        // in the matching panel here, with repNode already a database node.
        dbmsTypeComboBox.setSelectedIndex(dbNode.getDbMode()==dbmsTypeComboBox.getItemCount()?dbNode.getDbMode()-1:dbNode.getDbMode());
        dbmsTypeComboBox.setEnabled(false);
        
        // Each list holds only the single row built from dbNode, so choosing another entry is
        // disabled along with the type.
        sserverDbmsList.setEnabled(false);
        
        edbDbmsList.setEnabled(false);
                
        orclDbmsList.setEnabled(false);
        
        // Apply keeps the dialog open for editing further databases. With only one database this
        // form keeps Test, and Save, which closes the dialog after a successful update.
        buttonApply.setVisible(false);
        
        setLocationRelativeTo(parent);
        
	}
	
    /**
     * Creates a new instance of SubDatabaseUpdateDialog
     *
     *@param parent
     *@param mgmtHost
     *@param mgmtPort
     *@param pubServiceNode    
     */
   public SubDatabaseUpdateDialog(Frame parent,String mgmtHost, String mgmtPort, SubscriptionServerNode pubServiceNode )
   {
    	
        super (parent,true);
        // Here initComponents runs before the fields are set. The combo keeps the first item its
        // model selects by default and stays enabled, so the user can switch types, and each
        // switch refills that panel's list from the loaded rows.
        initComponents();
        mainFrame = (Main)parent;
        repNode = pubServiceNode;
            
        
    	subServerHost	= mgmtHost;
        subServerPort	= SubscriptionServiceProxy.getSubscriptionServicePortAsInt(mgmtPort);
        
        //Loading list of the host
        this.setLocationRelativeTo( parent );
        // Reads every child of the server node into subServerHostDBList through a
        // SwingWorkerThread; the worker's UI step fills the panel of whatever type is selected
        // when it runs.
        loadAllpubServerHostDBMSList(pubServiceNode);
      
    }
      
    /**
     * Copies subServerHostDBList into the list and fields of the panel chosen by getSelectedDB.
     * EnterpriseDB and PostgreSQL share the EDB panel, SQL Server has its own, and every other
     * type goes to the Oracle panel. The list gets one entry per row in row order, which lets
     * setDatabaseInformation use the list's selected index as the row index. The text fields are
     * filled from row 0. A null table leaves every control as it was.
     */
    private void setUIContents()
    {
        if(subServerHostDBList != null )
        {
        	String[] list = new String[subServerHostDBList.length];
            for(int i=0; i< subServerHostDBList.length; i++)
            {
            	// The entry text is host:port:database:user, taken from columns 1 to 4 of the row.
            	// For example, a row holding dbhost, 5432, sales and admin reads
            	// dbhost:5432:sales:admin. Apply's UI step rebuilds an edited entry in the same
            	// format.
            	list[i] = subServerHostDBList[i][1]+":"+subServerHostDBList[i][2]+":"+subServerHostDBList[i][3]+":"+subServerHostDBList[i][4];
            }
            
            try
            {
                // The branch follows the combo's selection at the moment this runs, not the
                // selection at load time.
                if(getSelectedDB()==RepConstants.DATABASE_TYPE.ENTERPRISEDB ||
                   getSelectedDB()==RepConstants.DATABASE_TYPE.POSTGRESQL)
                {
                    edbDbmsList.setModel(new javax.swing.DefaultComboBoxModel(list));
                    // One panel serves two types, so its icon is swapped to the one indexed by the
                    // selected type's int value.
                    edbMessage.setIcon(RepConstants.DB_ICON[getSelectedDB().getInt()]);
                    // An empty table, as a server node with no children produces, sets an empty
                    // list model and leaves the fields untouched.
                    if(subServerHostDBList.length>0)
                    {
                        edbHostTextField.setText(subServerHostDBList[0][1]);
                        edbPortTextField.setText(subServerHostDBList[0][2]);
                        edbDbTextField.setText(subServerHostDBList[0][3]);
                        edbUserTextField.setText(subServerHostDBList[0][4]);
                        // Column 5 holds the password in encrypted form, as the node returns it.
                        // It is decrypted only to fill the password field, and is encrypted again
                        // when the values are read back.
                        edbPasswdTextField.setText(DESDecrypter.getInstance().decrypt(subServerHostDBList[0][5]));
                        edbURLOptionsTxt.setText(subServerHostDBList[0][7]);
                    }
                }
                else if(getSelectedDB()==RepConstants.DATABASE_TYPE.SQLSERVER)
                {
                	sserverDbmsList.setModel(new javax.swing.DefaultComboBoxModel(list));
                    if(subServerHostDBList.length>0 )
                    {
                    	sserverHostTextField.setText(subServerHostDBList[0][1]);
                    	sserverPortTextField.setText(subServerHostDBList[0][2]);
                    	sserverDbTextField.setText(subServerHostDBList[0][3]);
                    	sserverUserTextField.setText(subServerHostDBList[0][4]);
                    	sserverPasswdTextField.setText(DESDecrypter.getInstance().decrypt(subServerHostDBList[0][5]));
                        sserverURLOptionsTxt.setText(subServerHostDBList[0][7]);
                    }
                }
                else
                {
                	orclDbmsList.setModel(new javax.swing.DefaultComboBoxModel(list));
                    if(subServerHostDBList.length>0 )
                    {
                        orclHostTextField.setText(subServerHostDBList[0][1]);
                        orclPortTextField.setText(subServerHostDBList[0][2]);
                        orclDbTextField.setText(subServerHostDBList[0][3]);
                        orclUserTextField.setText(subServerHostDBList[0][4]);
                        orclPasswdTextField.setText(DESDecrypter.getInstance().decrypt(subServerHostDBList[0][5]));
                        // Column 6 is the text true or false. True, in any letter case, selects
                        // the service-name button; any other text selects SID.
                        sidRB.setSelected(!subServerHostDBList[0][6].equalsIgnoreCase("true"));
                        serviceRB.setSelected(subServerHostDBList[0][6].equalsIgnoreCase("true"));
                        oracleURLOptionsTxt.setText(subServerHostDBList[0][7]);
                    }
                }
            }
            catch(RepException re)
            {
                JOptionPane.showMessageDialog(this,re.getMessage(),this.getTitle(),JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Builds a one-row table from dbNode in the layout setUIContents reads: 0 id, 1 host, 2 port,
     * 3 database, 4 user, 5 encrypted password, 6 true or false for an Oracle service name, 7 URL
     * options. The row is built in the worker's non-UI step and shown in its UI step, which also
     * hides the progress bar.
     */
    private void loadHostDBMSList(final SubscriptionDatabaseNode dbNode)
	{
    	
		SwingWorkerThread worker = new SwingWorkerThread(this)
		{
			protected void doNonUILogic() throws RuntimeException
			{
				subServerHostDBList = new String[1][8];
                if(subServerHostDBList != null )
                {
                    // The id is kept as text and turned back into a Long by setDatabaseInformation
                    // when an update is sent.
                    subServerHostDBList[0][0]=dbNode.getSubDBId().toString();
                    subServerHostDBList[0][1]=dbNode.getHost();
                    subServerHostDBList[0][2]=dbNode.getPort();
                    subServerHostDBList[0][3]=dbNode.getDb();
                    subServerHostDBList[0][4]=dbNode.getUser();
                    subServerHostDBList[0][5]=dbNode.getEncryptedPassword();
                    // The flag is stored as text so that the whole row can be a String array;
                    // setUIContents compares it case-insensitively.
                    subServerHostDBList[0][6]=dbNode.isOraServiceName()?"true":"false";
                    subServerHostDBList[0][7]=dbNode.getUrlOptions();
                }
			}
			protected void doUIUpdateLogic() throws RuntimeException
			{
				// Filling happens in the UI step because it writes Swing controls.
				setUIContents();
				enableProgressBar(false);
			}

		};
		worker.start();
		
    }
    
     /**
      * Uses the same table layout as loadHostDBMSList, with one row per child of the server node
      * in child order, so row i and list entry i describe the same database. Each child is cast to
      * SubscriptionDatabaseNode, so a child of any other type throws ClassCastException.
      */
     private void loadAllpubServerHostDBMSList(final SubscriptionServerNode pubServiceNode)
    {
    	
    	SwingWorkerThread worker = new SwingWorkerThread(this)
		{
			protected void doNonUILogic() throws RuntimeException
			{
                // The progress bar is shown from the non-UI step and hidden again in the UI step
                // after the table is displayed.
                enableProgressBar(true);
                int dbCount=pubServiceNode.getChildCount();
                // Zero children gives an empty table, which setUIContents turns into an empty
                // list.
                subServerHostDBList = new String[dbCount][8];
                if(subServerHostDBList != null )
                {
                    SubscriptionDatabaseNode tempNode=null;
                    for(int i=0;i<dbCount;i++)
                    {
                        tempNode=(SubscriptionDatabaseNode)pubServiceNode.getChildAt(i);
                        subServerHostDBList[i][0]=tempNode.getSubDBId().toString();
                        subServerHostDBList[i][1]=tempNode.getHost();
                        subServerHostDBList[i][2]=tempNode.getPort();
                        subServerHostDBList[i][3]=tempNode.getDb();
                        subServerHostDBList[i][4]=tempNode.getUser();
                        subServerHostDBList[i][5]=tempNode.getEncryptedPassword();
                        subServerHostDBList[i][6]=tempNode.isOraServiceName()?"true":"false";
                        subServerHostDBList[i][7]=tempNode.getUrlOptions();
                    }
                }
			}
			protected void doUIUpdateLogic() throws RuntimeException
			{
				setUIContents();
                enableProgressBar(false);
			}

        };

		worker.start();
		
    }
    
    
    /**
     * Inverse of the constructor's mode-to-index mapping: the last index maps to index plus one,
     * and any other index maps to itself. With four titles, index 3 gives mode 4 and index 1 gives
     * mode 1.
     */
    private int getDBMode()
    {
        if(dbmsTypeComboBox.getSelectedIndex() == (dbmsTypeComboBox.getItemCount()-1))
            return dbmsTypeComboBox.getSelectedIndex()+1;
        else
            return  dbmsTypeComboBox.getSelectedIndex();
    }
    
    
    /**
     * Converts the combo index straight to a DATABASE_TYPE through getDatabaseType, without the
     * last-index shift that getDBMode applies. Every panel choice and the mode sent to the server
     * come from this value.
     */
    private RepConstants.DATABASE_TYPE getSelectedDB()
    {
        return RepConstants.DATABASE_TYPE.getDatabaseType( dbmsTypeComboBox.getSelectedIndex() );
    }
    
    /**
     * Display title of the selected type, inserted into panel borders and validation messages; it
     * expects an item to be selected.
     */
    private String getSelectedItem()
    {
        return dbmsTypeComboBox.getSelectedItem().toString(); 
    }

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() 
	{
		// Builds every control and layout of the dialog; both constructors call it before any data
		// is loaded. The three database panels share mainPanel, each button is bound to its
		// handler, and pack sizes the dialog last, once all layouts exist.
		sidserviceBtnGrp = new javax.swing.ButtonGroup();
		buttonSave = new javax.swing.JButton();
		buttonCancel = new javax.swing.JButton();
		buttonApply = new javax.swing.JButton();
		buttonTestConn = new javax.swing.JButton();
		dbmsTypeComboBox = new javax.swing.JComboBox();
		dbmsTypeLabel = new javax.swing.JLabel();
		mainPanel = new javax.swing.JPanel();
		edbSubPanel = new javax.swing.JPanel();
		edbHostLabel = new javax.swing.JLabel();
		edbHostTextField = new javax.swing.JTextField();
		edbPortLabel = new javax.swing.JLabel();
		edbPortTextField = new javax.swing.JTextField();
		edbUserLabel = new javax.swing.JLabel();
		edbUserTextField = new javax.swing.JTextField();
		edbPasswdLabel = new javax.swing.JLabel();
		edbPasswdTextField = new javax.swing.JPasswordField();
		edbDbLabel = new javax.swing.JLabel();
		edbDbTextField = new javax.swing.JTextField();
		edbDbmsList = new javax.swing.JComboBox();
		edbDbmsLabel = new javax.swing.JLabel();
		edbMessage = new javax.swing.JLabel();
		edbURLOptionsLbl = new javax.swing.JLabel();
		edbURLOptionsTxt = new javax.swing.JTextField();
		orclSubPanel = new javax.swing.JPanel();
		orclHostLabel = new javax.swing.JLabel();
		orclHostTextField = new javax.swing.JTextField();
		orclPortLabel = new javax.swing.JLabel();
		orclPortTextField = new javax.swing.JTextField();
		orclUserLabel = new javax.swing.JLabel();
		orclUserTextField = new javax.swing.JTextField();
		orclPasswdLabel = new javax.swing.JLabel();
		orclPasswdTextField = new javax.swing.JPasswordField();
		orclDbLabel = new javax.swing.JLabel();
		orclDbTextField = new javax.swing.JTextField();
		orclDbmsList = new javax.swing.JComboBox();
		orclDbmsLabel = new javax.swing.JLabel();
		orclMessage = new javax.swing.JLabel();
		sidRB = new javax.swing.JRadioButton();
		serviceRB = new javax.swing.JRadioButton();
		oracleURLOptionsLbl = new javax.swing.JLabel();
		oracleURLOptionsTxt = new javax.swing.JTextField();
		sqlServerSubPanel = new javax.swing.JPanel();
		sserverHostLabel = new javax.swing.JLabel();
		sserverHostTextField = new javax.swing.JTextField();
		sserverPortLabel = new javax.swing.JLabel();
		sserverPortTextField = new javax.swing.JTextField();
		sserverUserLabel = new javax.swing.JLabel();
		sserverUserTextField = new javax.swing.JTextField();
		sserverPasswdLabel = new javax.swing.JLabel();
		sserverPasswdTextField = new javax.swing.JPasswordField();
		orclDbLabel1 = new javax.swing.JLabel();
		sserverDbTextField = new javax.swing.JTextField();
		sserverDbmsList = new javax.swing.JComboBox();
		sserverDbmsLabel = new javax.swing.JLabel();
		sserverMessage = new javax.swing.JLabel();
		sserverURLOptionsLbl = new javax.swing.JLabel();
		sserverURLOptionsTxt = new javax.swing.JTextField();
		progressBar = new javax.swing.JProgressBar();

		// Closing disposes the dialog by default. setCloseOpertion switches to ignoring close
		// requests while a remote call runs, and back again afterwards.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Messages.getString("sub_update_title"));

		setModal(true);
		setResizable(false);

		buttonSave.setText(Messages.getString("sub_update_button_save")); 
		buttonSave.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				buttonSaveActionPerformed(evt);
			}
		});

		buttonCancel.setText(Messages.getString("sub_update_button_cancel")); 
		buttonCancel.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				buttonCancelActionPerformed(evt);
			}
		});

		buttonApply.setText(Messages.getString("sub_update_button_apply")); 
		buttonApply.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				buttonApplyActionPerformed(evt);
			}
		});

		buttonTestConn.setText(Messages.getString("sub_update_button_test")); 
		buttonTestConn.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				buttonTestConnActionPerformed(evt);
			}
		});

		// The combo lists SUB_DBMS_TITLE in array order, and getSelectedDB reads each index as a
		// DATABASE_TYPE value, so the index-to-type mapping depends on that order.
		dbmsTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(RepConstants.SUB_DBMS_TITLE));
		dbmsTypeComboBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				dbmsTypeComboBoxActionPerformed(evt);
			}
		});

		dbmsTypeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		dbmsTypeLabel.setText(Messages.getString("sub_update_label_dbtype")); 

		// CardLayout holds the three panels. Which one is seen is set by the setVisible calls in
		// dbmsTypeComboBoxActionPerformed.
		mainPanel.setLayout(new java.awt.CardLayout());

		edbSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("sub_update_label_edbdbinfo1")));
		edbHostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbHostLabel.setText(Messages.getString("sub_update_label_host")); 

		edbPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbPortLabel.setText(Messages.getString("sub_update_label_port")); 

		edbUserLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbUserLabel.setText(Messages.getString("sub_update_label_user")); 

		edbPasswdLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbPasswdLabel.setText(Messages.getString("sub_update_label_password")); 

		edbPasswdTextField.setFont(new java.awt.Font("Tahoma", 0, 11));

		edbDbLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbDbLabel.setText(Messages.getString("sub_update_label_database")); 

		edbDbmsList.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				edbDbmsListActionPerformed(evt);
			}
		});

		edbDbmsLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		edbDbmsLabel.setText(Messages.getString("sub_update_label_sub_db")); 

		// Initial icon; setUIContents replaces it with the icon of the selected type.
		edbMessage.setIcon(RepConstants.DB_ICON[0]);
		edbMessage.setText(Messages.getString("sub_update_label_edbdbinfo2")); 

		edbURLOptionsLbl.setText(Messages.getString("pubdbadd_label_jdbc_options")); 

		org.jdesktop.layout.GroupLayout edbSubPanelLayout = new org.jdesktop.layout.GroupLayout(edbSubPanel);
		edbSubPanel.setLayout(edbSubPanelLayout);
		// Horizontal layout: labels sit in a right-aligned column. Beside them is a column holding
		// the list and the host, user and database fields, at preferred width 240. A second label
		// column for port and password follows, with their fields at width 207, and the options
		// field spans beneath.
		edbSubPanelLayout.setHorizontalGroup(
				edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(edbSubPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(edbMessage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 609, Short.MAX_VALUE)
								.add(edbSubPanelLayout.createSequentialGroup()
										.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
												.add(edbDbLabel)
												.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
														.add(org.jdesktop.layout.GroupLayout.LEADING, edbUserLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(org.jdesktop.layout.GroupLayout.LEADING, edbHostLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE))
												.add(edbDbmsLabel)
												.add(edbURLOptionsLbl))
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
												.add(edbSubPanelLayout.createSequentialGroup()
														.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																.add(edbSubPanelLayout.createSequentialGroup()
																		.add(edbDbmsList, 0, 236, Short.MAX_VALUE)
																		.add(4, 4, 4))
																.add(edbHostTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
																.add(edbUserTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
																.add(edbDbTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE))
														.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
																.add(org.jdesktop.layout.GroupLayout.LEADING, edbPortLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.add(org.jdesktop.layout.GroupLayout.LEADING, edbPasswdLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE))
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
														.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																.add(edbPortTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
																.add(edbPasswdTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)))
												.add(edbURLOptionsTxt))))
						.addContainerGap())
				);
		// Vertical order from the top: info message, list row, host and port row, user and
		// password row, database row, URL options row. Each row aligns its members on the text
		// baseline.
		edbSubPanelLayout.setVerticalGroup(
				edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, edbSubPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(edbMessage)
						.add(19, 19, 19)
						.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(edbDbmsList, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(edbDbmsLabel))
						.add(24, 24, 24)
						.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(edbHostLabel)
								.add(edbPortLabel)
								.add(edbPortTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(edbHostTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(edbUserLabel)
								.add(edbPasswdLabel)
								.add(edbPasswdTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(edbUserTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(edbDbLabel)
								.add(edbDbTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(edbSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(edbURLOptionsLbl)
								.add(edbURLOptionsTxt, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						)
				);
		// Added under the constraint name card2, as are the other two panels; visibility decides
		// which one appears.
		mainPanel.add(edbSubPanel, "card2");

		orclSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("sub_update_label_oradbinfo1"))); 
		orclHostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		orclHostLabel.setText(Messages.getString("sub_update_label_host")); 

		orclPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		orclPortLabel.setText(Messages.getString("sub_update_label_port")); 

		orclUserLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		orclUserLabel.setText(Messages.getString("sub_update_label_user")); 

		orclPasswdLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		orclPasswdLabel.setText(Messages.getString("sub_update_label_password")); 

		orclPasswdTextField.setFont(new java.awt.Font("Tahoma", 0, 11));

		orclDbLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		orclDbLabel.setText(Messages.getString("sub_update_label_serviceid")); 

		orclDbmsList.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				orclDbmsListActionPerformed(evt);
			}
		});

		orclDbmsLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		orclDbmsLabel.setText(Messages.getString("sub_update_label_sub_db")); 

		orclMessage.setIcon(RepConstants.DB_ICON[1]);
		orclMessage.setText(Messages.getString("sub_update_label_oradbinfo2")); 

		// sidRB and serviceRB share one ButtonGroup, so selecting one clears the other. SID stays
		// selected until setUIContents reads column 6 or the user switches.
		sidserviceBtnGrp.add(sidRB);
		sidRB.setSelected(true);
		sidRB.setText(Messages.getString("lbl.SID"));
		sidserviceBtnGrp.add(serviceRB);
		serviceRB.setText(Messages.getString("lbl.service.name"));

		oracleURLOptionsLbl.setText(Messages.getString("pubdbadd_label_jdbc_options")); 

		org.jdesktop.layout.GroupLayout orclSubPanelLayout = new org.jdesktop.layout.GroupLayout(orclSubPanel);
		orclSubPanel.setLayout(orclSubPanelLayout);
		// The Oracle layout mirrors the EDB one and adds the SID and service-name buttons to the
		// right of the service id row.
		orclSubPanelLayout.setHorizontalGroup(
				orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(orclSubPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(orclMessage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 581, Short.MAX_VALUE)
								.add(orclSubPanelLayout.createSequentialGroup()
										.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
												.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
														.add(orclDbLabel)
														.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
																.add(org.jdesktop.layout.GroupLayout.LEADING, orclUserLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.add(org.jdesktop.layout.GroupLayout.LEADING, orclHostLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE))
														.add(oracleURLOptionsLbl))
												.add(orclDbmsLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 56, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
												.add(orclSubPanelLayout.createSequentialGroup()
														.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																.add(orclHostTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
																.add(orclUserTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
																.add(orclDbTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
																.add(orclDbmsList, 0, 240, Short.MAX_VALUE))
														.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																.add(orclSubPanelLayout.createSequentialGroup()
																		.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
																				.add(org.jdesktop.layout.GroupLayout.LEADING, orclPortLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																				.add(org.jdesktop.layout.GroupLayout.LEADING, orclPasswdLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE))
																		.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																		.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																				.add(orclPortTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
																				.add(orclPasswdTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)))
																.add(org.jdesktop.layout.GroupLayout.TRAILING, orclSubPanelLayout.createSequentialGroup()
																		.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 83, Short.MAX_VALUE)
																		.add(sidRB)
																		.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																		.add(serviceRB)
																		.add(27, 27, 27))))
												.add(oracleURLOptionsTxt))))
						.addContainerGap())
				);
		// The radio buttons sit on the same baseline row as the service id field they qualify.
		orclSubPanelLayout.setVerticalGroup(
				orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, orclSubPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(orclMessage)
						.add(19, 19, 19)
						.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(orclDbmsLabel)
								.add(orclDbmsList, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.add(24, 24, 24)
						.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(orclHostLabel)
								.add(orclPortLabel)
								.add(orclPortTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(orclHostTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(orclUserLabel)
								.add(orclPasswdLabel)
								.add(orclPasswdTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(orclUserTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(orclDbLabel)
								.add(orclDbTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(sidRB)
								.add(serviceRB))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(orclSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(oracleURLOptionsLbl)
								.add(oracleURLOptionsTxt, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						)
				);
		mainPanel.add(orclSubPanel, "card2");

		// The border and message text set here are replaced with ones formatted from the selected
		// title each time SQL Server is chosen.
		sqlServerSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Messages.getString("pubDBAdd_label_edbdbinfo1")));
		sserverHostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		sserverHostLabel.setText(Messages.getString("pub_update_label_host")); 

		sserverPortLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		sserverPortLabel.setText(Messages.getString("pub_update_label_port")); 

		sserverUserLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		sserverUserLabel.setText(Messages.getString("pub_update_label_user")); 

		sserverPasswdLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		sserverPasswdLabel.setText(Messages.getString("pub_update_label_password")); 

		sserverPasswdTextField.setFont(new java.awt.Font("Tahoma", 0, 11));

		// orclDbLabel1 labels the database field of the SQL Server panel and is laid out beside
		// sserverDbTextField.
		orclDbLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		orclDbLabel1.setText(Messages.getString("pub_update_label_database")); 

		sserverDbmsList.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				sserverDbmsListActionPerformed(evt);
			}
		});

		sserverDbmsLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		sserverDbmsLabel.setText(Messages.getString("pub_update_label_pub_db")); 

		sserverMessage.setIcon(RepConstants.DB_ICON[2]);
		sserverMessage.setText(Messages.getString("pub_update_label_edbdbinfo2")); 

		sserverURLOptionsLbl.setText(Messages.getString("pubdbadd_label_jdbc_options")); 

		org.jdesktop.layout.GroupLayout sqlServerSubPanelLayout = new org.jdesktop.layout.GroupLayout(sqlServerSubPanel);
		sqlServerSubPanel.setLayout(sqlServerSubPanelLayout);
		// SQL Server layout: a trailing-aligned label column, then the host, user and database
		// fields and the list, with the port and password fields to their right and the options
		// field below.
		sqlServerSubPanelLayout.setHorizontalGroup(
				sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(sqlServerSubPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(sserverMessage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 581, Short.MAX_VALUE)
								.add(sqlServerSubPanelLayout.createSequentialGroup()
										.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
												.add(sserverHostLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
												.add(sserverUserLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE)
												.add(sqlServerSubPanelLayout.createSequentialGroup()
														.add(0, 0, Short.MAX_VALUE)
														.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
																.add(sserverURLOptionsLbl)
																.add(orclDbLabel1)
																.add(sserverDbmsLabel))))
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
												.add(sqlServerSubPanelLayout.createSequentialGroup()
														.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																.add(sserverHostTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
																.add(sserverUserTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
																.add(sserverDbTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
																.add(sserverDbmsList, 0, 208, Short.MAX_VALUE))
														.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
																.add(org.jdesktop.layout.GroupLayout.LEADING, sserverPortLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.add(org.jdesktop.layout.GroupLayout.LEADING, sserverPasswdLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
														.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
																.add(sserverPortTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
																.add(sserverPasswdTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE)))
												.add(sserverURLOptionsTxt))))
						.addContainerGap())
				);
		sqlServerSubPanelLayout.setVerticalGroup(
				sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, sqlServerSubPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(sserverMessage)
						.add(19, 19, 19)
						.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(sserverDbmsList, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(sserverDbmsLabel))
						.add(24, 24, 24)
						.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(sserverHostLabel)
								.add(sserverPortLabel)
								.add(sserverPortTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(sserverHostTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(sserverUserLabel)
								.add(sserverPasswdLabel)
								.add(sserverPasswdTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(sserverUserTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(orclDbLabel1)
								.add(sserverDbTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(sqlServerSubPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(sserverURLOptionsLbl)
								.add(sserverURLOptionsTxt, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						)
				);
		// Third panel under the same constraint name.
		mainPanel.add(sqlServerSubPanel, "card2");

		// Hidden until enableProgressBar(true) runs around a load or a remote call.
		progressBar.setVisible(false);

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Content pane: the type label and combo on top and mainPanel in the middle. The bottom
		// row places the progress bar at the left, then a stretchable gap, then the four buttons
		// at the right.
		layout.setHorizontalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(layout.createSequentialGroup()
										.add(12, 12, 12)
										.add(dbmsTypeLabel)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(dbmsTypeComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 220, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(0, 0, Short.MAX_VALUE))
								.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
										.add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(buttonTestConn)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(buttonSave)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(buttonApply)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(buttonCancel))
								.add(mainPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap())
				);

		// The four buttons share one common width.
		layout.linkSize(new java.awt.Component[] {buttonApply, buttonCancel, buttonSave, buttonTestConn}, org.jdesktop.layout.GroupLayout.HORIZONTAL);
		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(20, 20, 20)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(dbmsTypeComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(dbmsTypeLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.add(18, 18, 18)
						.add(mainPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
										.add(buttonCancel)
										.add(buttonApply)
										.add(buttonSave)
										.add(buttonTestConn))
								.add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		// pack sizes the dialog to the preferred sizes above; the constructors then center it on
		// the parent.
		pack();
	}

	private void orclDbmsListActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    /**
     * Shows the panel for the selected type and titles it. EnterpriseDB and PostgreSQL use the EDB
     * panel, SQL Server uses its own, and every other type uses the Oracle panel. Border and
     * message text are formatted with the selected title, so the one EDB panel can read as either
     * EnterpriseDB or PostgreSQL.
     */
    private void dbmsTypeComboBoxActionPerformed(java.awt.event.ActionEvent evt)
    {
        if(getSelectedDB() == RepConstants.DATABASE_TYPE.ENTERPRISEDB ||
           getSelectedDB() == RepConstants.DATABASE_TYPE.POSTGRESQL)
        {
            orclSubPanel.setVisible(false);
            edbSubPanel.setVisible(true);
            edbSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
				Messages.getMessage("pub_update_label_edbdbinfo1",new Object[]{getSelectedItem()})));
            edbMessage.setText( Messages.getMessage("pub_update_label_edbdbinfo2", new Object[]{getSelectedItem()}));
            
        }
		else if (getSelectedDB() == RepConstants.DATABASE_TYPE.SQLSERVER)
		{
			orclSubPanel.setVisible(false);
			sqlServerSubPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
				Messages.getMessage("pub_update_label_edbdbinfo1",new Object[]{getSelectedItem()})));
			sserverMessage.setText( Messages.getMessage("pub_update_label_edbdbinfo2", new Object[]{getSelectedItem()}));
			edbSubPanel.setVisible(false);
			sqlServerSubPanel.setVisible(true);
		}
		else
        {
            edbSubPanel.setVisible(false);
            orclSubPanel.setVisible(true);
			sqlServerSubPanel.setVisible(false);
        }
        // The load fills only the list of the type shown first: in the server dialog, fill the
        // shown panel's list again when the type changes.
        if(repNode instanceof SubscriptionServerNode)
        {
            setUIContents();
        }
    }

    /**
     * Gathers the values of the panel that serves the selected type. dbMode gets the type's int
     * value, the shared control fields are pointed at that panel, and host, port, user and
     * database are copied trimmed. The password leaves the field only in encrypted form. Test,
     * Apply and Save call this first, and validateInformation reads what it sets.
     */
    private void setDatabaseInformation()
    {
		// Set first, because isOraServiceNameSelected, called last, reads dbMode.
		dbMode = getSelectedDB().getInt();
		if(getSelectedDB() == RepConstants.DATABASE_TYPE.ENTERPRISEDB ||
		   getSelectedDB() == RepConstants.DATABASE_TYPE.POSTGRESQL)
		{
			dbmsList = edbDbmsList;
			hostTextField = edbHostTextField;
			portTextField = edbPortTextField;
			userTextField = edbUserTextField;
			passwdTextField = edbPasswdTextField;
			dbNameTextField = edbDbTextField;
			urlOptions = edbURLOptionsTxt.getText();
            // contains is a case-sensitive substring test, so only the exact text ssl=true
            // anywhere in the options triggers the rewrite. The SQL Server and Oracle branches
            // send their options as typed.
            if(urlOptions.contains("ssl=true"))
            {
                urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
            }
		}
		else if(getSelectedDB() == RepConstants.DATABASE_TYPE.SQLSERVER)
		{
			dbmsList = sserverDbmsList;
			hostTextField = sserverHostTextField;
			portTextField = sserverPortTextField;
			userTextField = sserverUserTextField;
			passwdTextField = sserverPasswdTextField;
			dbNameTextField = sserverDbTextField;
			urlOptions = sserverURLOptionsTxt.getText();
		}
		else
		{
			// On the Oracle panel the service id field fills dbName. The radio buttons then tell
			// the server whether that text is a SID or a service name.
			dbmsList = orclDbmsList;
			hostTextField = orclHostTextField;
			portTextField = orclPortTextField;
			userTextField = orclUserTextField;
			passwdTextField = orclPasswdTextField;
			dbNameTextField = orclDbTextField;
			urlOptions = oracleURLOptionsTxt.getText();
		}
		// List entry i was built from row i, so the selected index addresses the matching row, and
		// the id text becomes a Long for the update call. With rows for ids 7 and 9 and the second
		// entry selected, subDBId is 9.
		subDBId = new Long(subServerHostDBList[dbmsList.getSelectedIndex()][0]);
		host    = hostTextField.getText().trim();
		port    = portTextField.getText().trim();
		user    = userTextField.getText().trim();
		// getPassword returns a char array, which is made into a String and encrypted with
		// DESEncrypter. The test and update calls receive this encrypted value.
		passwd  = DESEncrypter.getInstance().encrypt(new String(passwdTextField.getPassword()));
		dbName  = dbNameTextField.getText().trim();
		oraServiceNameFlag  =  isOraServiceNameSelected();
			
    }
	
    /**
     * Checks the values setDatabaseInformation copied, in a fixed order: host present, host a
     * valid network address, port present, port valid, user present, database present. The first
     * failing check shows an error dialog and returns false, so each click reports one problem.
     * user and dbName come from trim, so only host and port are tested for null.
     */
    private boolean validateInformation()
    {
        if(host  == null || host.length() <= 0 )
        {
            JOptionPane.showMessageDialog(this,Messages.getMessage("pubDBAdd_msg_dbhost",new String[]{getSelectedItem()}),this.getTitle(),JOptionPane.ERROR_MESSAGE);
            return false;
        } 
		else if(!Utility.isValidNetworkAddress(host))
        {
            JOptionPane.showMessageDialog(this,Messages.getString("pubDBAdd_msg_invalid_dbhost"),this.getTitle(),JOptionPane.ERROR_MESSAGE);
            return false;
        } 
		else if(port == null || port.length() <= 0)
        {
            JOptionPane.showMessageDialog(this,Messages.getMessage("pubDBAdd_msg_dbport",new String[]{getSelectedItem()}),this.getTitle(),JOptionPane.ERROR_MESSAGE);
            return false;
        } 
		else if(!Utility.isValidPort(port))
        {
            JOptionPane.showMessageDialog(this,Messages.getString("pubDBAdd_msg_invalid_port"),this.getTitle(),JOptionPane.ERROR_MESSAGE);
            return false;
        } 
		else if(user.length() <= 0 )
        {
            JOptionPane.showMessageDialog(this,Messages.getMessage("pubDBAdd_msg_user",new String[]{getSelectedItem()}),this.getTitle(),JOptionPane.ERROR_MESSAGE);
            return false;
        } 
		else if(dbName.length() <= 0)
        {
            // The message names the missing field as service id for Oracle and as database for
            // every other type, and it uses the test-result title instead of the dialog title.
            JOptionPane.showMessageDialog(this,Messages.getMessage("pubDBAdd_msg_db",new String[]{getSelectedItem(),
				getSelectedDB() == RepConstants.DATABASE_TYPE.ORACLE ? "service id" : "database"}),Messages.getString("testResult_title"),JOptionPane.ERROR_MESSAGE);
            return false;
        } 
		else
        {
            return true;
        } 
    }
    
    /**
     * Tests the entered settings against the subscription service without saving them. Every step,
     * including the message dialogs, runs in the worker's non-UI step; the UI step is empty.
     */
    private void buttonTestConnActionPerformed(java.awt.event.ActionEvent evt)
    {
		SwingWorkerThread worker = new SwingWorkerThread(this)
		{
			protected void doNonUILogic() throws RuntimeException
			{
				setDatabaseInformation();
                
                // Returns before the close operation or the progress bar change, so a validation
                // failure leaves the dialog closable.
                if(!validateInformation())
                    return;
                
                // Closing is ignored while the test call runs, and is allowed again at the end
                // after either outcome has been reported.
                setCloseOpertion(false);
            	enableProgressBar(true);
                try
                {
                    // A proxy is fetched for each test from the stored host and port. The
                    // encrypted password, the mode and the service-name flag go with the other
                    // values.
                    SubscriptionServiceProxy proxy = ServicesProxyFactory.getSubscriptionServiceProxy(subServerHost,subServerPort);
    				proxy.testDBMSConnection(dbMode,host,port,dbName,user,passwd,oraServiceNameFlag,urlOptions);
					enableProgressBar(false);
					JOptionPane.showMessageDialog(SubDatabaseUpdateDialog.this,Messages.getString("db_conn_test_pass"),Messages.getString("testResult_title"),JOptionPane.INFORMATION_MESSAGE);
                }
                catch(RemoteException re)
                {
                    // A RemoteException is reported as a parameter failure with a fixed message
                    // that does not include the exception text.
                    enableProgressBar(false);
                    JOptionPane.showMessageDialog(SubDatabaseUpdateDialog.this,Messages.getString("db_conn_test_param_fail"),Messages.getString("testResult_title"),JOptionPane.INFORMATION_MESSAGE);
                }
                catch( RepException ex)
                {
                    enableProgressBar(false);
                    String message = Messages.getString("db_conn_test_fail")+"\n\n";
                    String messageTitle= Messages.getString("testResult_title");
                    // A RepException with error code general.invalid_edb_license_error shows its
                    // message under the title License Exception. Any other code adds a general
                    // failure line before the exception message.
                    if(ex.getErrorCode().equals("general.invalid_edb_license_error") )
                    {
                        message = message + ex.getMessage();
                        messageTitle = "License Exception";
                    }
                    else message = message + Messages.getString("general.db_conn_test_failure")+"\n"+ex.getMessage();
					EDBOptionPaneControl.showMessageDialog(SubDatabaseUpdateDialog.this,message,messageTitle,JOptionPane.INFORMATION_MESSAGE);
                    
                }
                setCloseOpertion(true);
			}
			protected void doUIUpdateLogic() throws RuntimeException
			{
				
			}

		};
		worker.start();
    }

    /**
     * Saves the settings and keeps the dialog open, so several databases of a server can be edited
     * in turn. operationSuccessful carries the result of the save from the non-UI step to the UI
     * step. The UI step then updates the list entry and the cached row, so later type switches
     * show the saved values.
     */
    private void buttonApplyActionPerformed(java.awt.event.ActionEvent evt)
    {
		SwingWorkerThread worker = new SwingWorkerThread(this)
		{
			boolean  operationSuccessful = false;
			protected void doNonUILogic() throws RuntimeException
			{
				if(savePublicaionHostDBMSInformation())
				{
					operationSuccessful = true;
					// The confirmation is shown from the non-UI step, before the list entry is
					// rewritten.
					JOptionPane.showMessageDialog(SubDatabaseUpdateDialog.this,Messages.getString("db_info_saved"),SubDatabaseUpdateDialog.this.getTitle(),JOptionPane.INFORMATION_MESSAGE);
				}
				
			}

			protected void doUIUpdateLogic() throws RuntimeException
			{
					if(operationSuccessful)
					{
						// update the database list with the saved information
						String host,port,user;
						String password;
						String db;
						
						// The fields are read again instead of reusing the stored values. The
						// control references still point at the panel that was just saved, because
						// setDatabaseInformation bound them.
						host    = hostTextField.getText().trim();
						port    = portTextField.getText().trim();
						user    = userTextField.getText().trim();
						String plainPassword  = new String(passwdTextField.getPassword());
						// Encrypted again so that column 5 keeps the encrypted form that
						// setUIContents expects to decrypt.
						password = DESEncrypter.getInstance().encrypt(plainPassword);
                        db = dbNameTextField.getText().trim();
    					
						int selectedIndex = dbmsList.getSelectedIndex();
						// Removing and inserting at the same index replaces the entry text in
						// place. Reselecting keeps the list index and the table row aligned for
						// the next action.
						dbmsList.removeItemAt(selectedIndex);
						dbmsList.insertItemAt(host + ":" + port + ":" + db + ":" + user, selectedIndex);
						dbmsList.setSelectedIndex(selectedIndex);

						// Columns 1 to 5 of the row are updated so that setUIContents, on a later
						// type switch, shows the saved host, port, database, user and password.
						subServerHostDBList[selectedIndex][1]=host;
						subServerHostDBList[selectedIndex][2]=port;
						subServerHostDBList[selectedIndex][3]=db;
						subServerHostDBList[selectedIndex][4]=user;
						subServerHostDBList[selectedIndex][5]=password;
					}			
				
			}

		};
		worker.start();
        
        
    }

    private void edbDbmsListActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    private void buttonCancelActionPerformed(java.awt.event.ActionEvent evt)
    {
        
        this.dispose();
    }

	/**
	 * False makes the window ignore its close button and true restores disposal; callers use it in
	 * pairs around remote calls.
	 */
	private void setCloseOpertion(boolean enabled)
	{
		this.setDefaultCloseOperation(enabled ? javax.swing.WindowConstants.DISPOSE_ON_CLOSE : javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );
	}
	
	/**
	 * Shared by Save and Apply: it gathers and validates the values, checks Utility.useLocalHost,
	 * sends the update and refreshes the main window. It returns true only when updateSubDB and
	 * both Main calls finish without RemoteException or RepException. Each failure has already
	 * shown its own message, so callers act only on success.
	 */
	private boolean savePublicaionHostDBMSInformation()
	{
        setDatabaseInformation();
				
        
        if(!validateInformation())
            return false;
        // A false result from Utility.useLocalHost ends the save before anything is sent, and the
        // close behavior is not changed.
        if(!Utility.useLocalHost( this, host))
            return false;
        
        setCloseOpertion(false);
        enableProgressBar(true);
        try
        {
            SubscriptionServiceProxy proxy = ServicesProxyFactory.getSubscriptionServiceProxy(subServerHost,subServerPort);
			// Integer.parseInt is reached only after isValidPort has accepted the text. The server
			// is updated first; the tree node and the subscription database tabs are refreshed
			// with the same values only after that call returns.
			proxy.updateSubDB(subDBId,host,Integer.parseInt(port),dbName,user, passwd,dbMode,oraServiceNameFlag,urlOptions);

            // The same encrypted password sent to the server is stored on the node.
            mainFrame.refreshSubDatabaseNode(repNode,subDBId,host,port,dbName,user,passwd,oraServiceNameFlag,urlOptions);
			mainFrame.loadTabsForSubscriptionDatabaseNode();
            enableProgressBar(false);
            return true;
       	}
	   	catch(RemoteException exc)
        {
            enableProgressBar(false);
           	// A RemoteException shows the message for code GE036 through Utility.showErrorMessage.
           	Utility.showErrorMessage(this,"GE036",this.getTitle());
            
        }
        catch(RepException re)
        {
            enableProgressBar(false);
            // A RepException puts its message as the reason inside the update-failure text.
            EDBOptionPaneControl.showMessageDialog(this,Messages.getMessage("db_conn_update_fail_reason",new String[]{re.getMessage()}),this.getTitle(),JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            // Restores closing on success and after either caught failure.
            setCloseOpertion(true);
        }
        // Reached only after a caught failure, since success has already returned.
        enableProgressBar(false);
        
        return false;
		
	}
	
    /**
     * Saves and closes. The dialog is disposed only when the save returns true, so after a failure
     * it stays open with the user's input for correction.
     */
    private void buttonSaveActionPerformed(java.awt.event.ActionEvent evt)
    {
		SwingWorkerThread worker = new SwingWorkerThread(this)
		{
			protected void doNonUILogic() throws RuntimeException
			{
				if(savePublicaionHostDBMSInformation())
				{
					SubDatabaseUpdateDialog.this.dispose();
				}
			}

			protected void doUIUpdateLogic() throws RuntimeException
			{
				
			}

		};
		worker.start();
        
    }

	private void sserverDbmsListActionPerformed(java.awt.event.ActionEvent evt)
	{
	}
	
	/**
	 * Visibility and indeterminate mode change together, so a shown bar animates without a known
	 * length.
	 */
	private void enableProgressBar(boolean enable)
	{
		progressBar.setVisible(enable);
		progressBar.setIndeterminate(enable);
	}
    
    /**
     * Only an Oracle mode reads serviceRB; every other type reports false, so the radio state of
     * the hidden Oracle panel does not reach a non-Oracle test or update. It depends on dbMode
     * having been set by setDatabaseInformation.
     */
    private boolean isOraServiceNameSelected()
    {
        if(dbMode == RepConstants.DATABASE_TYPE.ORACLE.getInt())
        {
            return serviceRB.isSelected();
        }
        else
        {
            return false;
        }
    }
	
}
