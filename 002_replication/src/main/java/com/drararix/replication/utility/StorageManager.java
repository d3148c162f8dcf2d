/*
 * Saves and restores the replication tool's server connections in servers.xml under
 * RepConstants.CONFIG_LOCATION. Saving walks the top-level nodes of the replication tree, keeps
 * those whose isInfoSaveAllowed is true, and rewrites the whole XML file through saveServersList.
 * Loading first refreshes the config copy from a servers.xml in the working directory when that
 * one is newer or the config copy is missing. It then parses the file with loadServersList and
 * adds each server back to the main frame. The type strings Publication and Subscription tie the
 * tree, the ServerNode records and the XML element names together in both directions.
 */
package com.drararix.replication.utility;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.frontend.ui.Commands;
import com.drararix.replication.frontend.ui.Main;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.SubscriptionServerNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class StorageManager {

	private static final String fileName = "servers.xml";
	/**
	 * Full path of the stored file; when loading, the bare fileName is also used as a path
	 * relative to the working directory.
	 */
	private static final String filePath = RepConstants.CONFIG_LOCATION + File.separator + fileName;

	public static void saveReplicatorServersConnection(JTree replicationTree)
	{
		File connDir = new File(RepConstants.CONFIG_LOCATION);
		
		if (!connDir.exists())
			connDir.mkdirs();
		
		File file = new File(filePath);
		// The file is created, and on non-Windows systems restricted with chmod 700, only when it
		// does not exist yet; an existing file keeps its permissions. If creation fails, the
		// method returns without saving.
		if (!file.exists())
		{
		    try
		    {
		        file.createNewFile(); 
		        // On *nux platforms, set permissions to 700 
		        // No error handling if failure
				try {
				    if(!System.getProperty("os.name").toLowerCase().contains("windows"))
				    	Runtime.getRuntime().exec(new String[] { "chmod", "700", file.getAbsolutePath() });
				} catch (IOException ioe) {
				}

		    }
		    catch (IOException ex)
		    {
		        System.err.println("Unable to create configuration file:"+ ex.getMessage());
		        return;
		    }
		}
		
		ArrayList<ServerNode> list = new ArrayList<ServerNode>();

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) replicationTree.getModel().getRoot();
		
		// Only direct children of the root are read; any child that is not a PublicationServerNode
		// is cast to SubscriptionServerNode.
		for ( int i = 0; i < root.getChildCount(); i++ )
		{
			if (root.getChildAt(i) instanceof PublicationServerNode)
			{
				PublicationServerNode pub = (PublicationServerNode) root.getChildAt(i);
				
				if (pub.isInfoSaveAllowed())
				{
					// The type string must be exactly Publication, because saveServersList matches
					// it to choose the element name.
					list.add(new ServerNode(pub.getHost(), pub.getPort(), "Publication", pub.getUser(), pub.getPassword()));
				}
			}
			else
			{
				SubscriptionServerNode sub = (SubscriptionServerNode) root.getChildAt(i);
				
				if (sub.isInfoSaveAllowed())
				{
					list.add(new ServerNode(sub.getHost(), sub.getPort(), "Subscription", sub.getUser(), sub.getPassword()));
				}
			}
		}
		
		try {
			// The file is rewritten in full, so servers not listed here, including those with
			// saving disallowed, disappear from it.
			saveServersList(list, filePath);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public static void loadReplicatorServersConnection(Commands mainFrame)
	{
		
		// mainFrame must be a Main, or this cast throws ClassCastException before any loading
		// starts.
		SwingWorkerThread swt = new SwingWorkerThread((Main) mainFrame) {
			protected void doNonUILogic() throws RuntimeException {
				mainFrame.enableProgressBar(true, Messages.getString("ui.loading_server_nodes"));
					
				File userHomeFile = new File(filePath);
				// Example: a config copy modified at time 100 and a working-directory copy
				// modified at 200 triggers the copy. If the working-directory file is absent, the
				// config copy is used as it is.
				File currentFile = new File(fileName);
				
				// If no conf file exists on the config path, or it is older than the one in the current directory,
				// make sure the config path and file exist and copy the current directory's file over it
				if ((!userHomeFile.exists() && currentFile.exists()) || (userHomeFile.exists() && currentFile.exists() && (userHomeFile.lastModified() < currentFile.lastModified())))
				{
					File connDir = new File(RepConstants.CONFIG_LOCATION);

					if (!connDir.exists())
					{
						connDir.mkdirs();
					}
					
					File file = new File(filePath);
					
					try
					{
						 if (!file.exists())
						{
							file.createNewFile();
						}
						copyFile(fileName, filePath);
					} catch (IOException ex) {
						System.err.println("Unable to create configuration file:"+ ex.getMessage());
					}
					
				}
				
				try
				{
					// Each stored server is added with the saveable flag set to true, and then its
					// databases are loaded.
					ArrayList<ServerNode> list = loadServersList(filePath);
					
					for(ServerNode node : list)
					{
						if (node.type.equals("Publication"))
						{
							mainFrame.addPublicationServer(node.host, node.port, true, node.userName, node.password);
							mainFrame.loadPublicationDbs(node.host, node.port);
						}
						else
						{
							mainFrame.addSubscriptionServer(node.host, node.port, true, node.userName, node.password);
							mainFrame.loadSubscriptionDbs(node.host, node.port);
						}
					}
				} 
				catch (FileNotFoundException ex) {
					System.err.println("File not found: " + filePath);	
				}
				catch (IOException ioe) {
					System.err.println("IO Exception: " + ioe.getMessage());
                                }

				// Also reached after a handled read error, so the progress bar is turned off even
				// when nothing was loaded.
				mainFrame.enableProgressBar(false, null);	
			}
			protected void doUIUpdateLogic() throws RuntimeException {
			}
		};
		swt.start();
		
	}
	
	/**
	 * One saved connection; type holds Publication or Subscription, and user and password may be
	 * null when read from a file that lacks those elements.
	 */
	private static class ServerNode implements Serializable
	{
		private static final long serialVersionUID = 4297944619215915111L;

		public String host;
		public String port;
		public String type;
		public String userName;
		public String password;
		
		public ServerNode(String host, String port, String type, String userName, String password)
		{
			this.host = host;
			this.port = port;
			this.type = type;
			this.userName = userName;
			this.password = password;
		}
	}
	
	/**
	 * Writes a servers root with one publication-server or subscription-server element per entry,
	 * each holding host, port, user and password as CDATA text. Any type other than Publication is
	 * written as subscription-server, and existing content is overwritten.
	 */
	public static void saveServersList(ArrayList<ServerNode> list, String fileName) throws IOException
	{
		Document document = DocumentHelper.createDocument();

		Element root = document.addElement("servers");

		Element serverNode = null;
		for(ServerNode node : list)
		{
			if (node.type.equals("Publication"))
			{
				serverNode = root.addElement("publication-server");
			}
			else
			{
				serverNode = root.addElement("subscription-server");
			}
			
			serverNode.addElement("host").addCDATA(node.host);
			serverNode.addElement("port").addCDATA(node.port);
			serverNode.addElement("user").addCDATA(node.userName);
			serverNode.addElement("password").addCDATA(node.password);
		}

		XMLWriter writer = new XMLWriter(new FileWriter(fileName, false));
		writer.write(document);
		writer.close();
	}
	
	public static ArrayList<ServerNode> loadServersList(String fileName) throws IOException {
		ArrayList<ServerNode> list = new ArrayList<ServerNode>();
		SAXReader xmlReader = new SAXReader();
		// Refuse DOCTYPE declarations so external entities are not resolved
		try {
			xmlReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
		}
		
		try {
			Document doc = xmlReader.read(new File(fileName));

			Element root = doc.getRootElement();

			Iterator i = root.elementIterator();
			while (i.hasNext()) {
				Element server = (Element) i.next();

				// host and port are required: a server element without either fails with a
				// NullPointerException, while user and password are optional.
				String host = server.element("host").getText();
				String port = server.element("port").getText();
					
				String user = null;
				String password = null;
				
				Element userElement = server.element("user");
				if ( userElement != null )
					user = userElement.getText();
				
				Element passwordElement = server.element("password");
				if ( passwordElement != null )
					password = passwordElement.getText();
					
				// Any child element not named publication-server is read as a subscription server.
				if (server.getQualifiedName().equals("publication-server"))
				{
					list.add(new ServerNode(host, port, "Publication", user, password));
				}
				else
				{
					list.add(new ServerNode(host, port, "Subscription", user, password));
				}
			}

			return list;
		}
		catch (DocumentException ex) {
			// Parse errors are rethrown as IOException carrying only the message text.
			throw new IOException(ex.getMessage());
		}
	}

	
	
	/**
	 * Copies the whole source file into the destination starting at position 0. The output stream
	 * truncates any existing destination first, and both channels are closed on exit.
	 */
	public static void copyFile(String srFile, String dtFile) throws 
	IOException {
		
		try (
				FileChannel srcChannel = new FileInputStream(srFile).getChannel();	
				FileChannel dstChannel = new FileOutputStream(dtFile).getChannel();
			    ) 
		{
		    dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
		}
	}

}
