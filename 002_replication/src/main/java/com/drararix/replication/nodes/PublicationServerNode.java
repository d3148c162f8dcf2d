package com.drararix.replication.nodes;

import com.drararix.replication.common.KeyHandler;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;
import java.rmi.RemoteException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Encapsulate a Replication Publication Server that is running to show various
 * executable actions that can be performed like, installing a new publication
 * database etc
 */
public class PublicationServerNode extends ReplicationTreeNode
{
    // node refers to services running on this host
    private String  host             = "localhost";

    // port on which publication server services are exported in RMI registry
    private String  port;

    // If the authentication info needs to be saved in properties file
    private boolean allowSaveInfo   = false;

    // Publication server user name and user password
    private String  user, password;

    private KeyHandler.LICENSE_TYPE  licenseType;
    
    /**
     * Starts false, and only setAuthenticationPassed changes it.
     */
    private boolean authenticationPassed = false;
    /**
     * @param authenticationPassed the authenticationPassed to set
     */
    public void setAuthenticationPassed(boolean authenticationPassed)
    {
        this.authenticationPassed = authenticationPassed;
    }

    /**
     * @return the authenticationPassed
     */
    public boolean isAuthenticationPassed()
    {
        return authenticationPassed;
    }
    public KeyHandler.LICENSE_TYPE  getLicenseType()
    {
        return licenseType;
    }
    
    public void setLicenseType(KeyHandler.LICENSE_TYPE   licenseType)
    {
        this.licenseType = licenseType;
    }
    /**
     * @param host
     *            publication server host
     * @param port
     *            publication server port
     */
   public PublicationServerNode(String host, String port)
    {
        this.host = host;
        this.port = port;

        // The label is built once from the constructor arguments; later calls to setHost and
        // setPort do not change it.
        this.setUserObject("Publication Server (" + host + ":" + port + ")");
    }

    /**
     * @return the password of owner of Publication server
     */
    public String getPassword()
    {
        return password;
    }

    public void setPassword(String  passwd)
    {
        this.password = passwd;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     to set the publication server port
     */
    public void setPort(String port)
    {
        this.port = port;
    }


    /**
     * @param b
     */
    public  void setInfoSaveAllowed(boolean b)
    {
        allowSaveInfo = b;
    }

    /**
     * Check if this node's info can be saved in properties file for future use
     */
    public boolean isInfoSaveAllowed()
    {
        return allowSaveInfo;
    }

    @Override
    public void leftClick(Commands main)
    {
        main.setAllSubscriptionRelatedItemsEnabled(false);
        main.setPublicationServiceNodeRelatedUIObjects(this);

        // populate various tabs to show information in this node
        main.loadTabsForPublicationServiceNode();
    }

    @Override
    public void rightClick(Commands main, MouseEvent evt)
    {
        main.showPubSvrPopMenu(evt.getX(), evt.getY());
    }

    @Override
    public Icon getIcon()
    {
        // A new icon is built on every call.
        return new ImageIcon(getClass().getResource("/icons/pubser16.png"));
    }

    public String getHost()
    {
      return this.host;
    }

    public String getPort()
    {
        return this.port;
    }

    /**
     * method to check whether the publication Service Node is running or not
     */
    protected boolean isAlive()
    {
        try {
        	// Liveness means the remote call completes, and the value isValid returns is not
        	// consulted. A non-numeric port throws NumberFormatException, which is not caught
        	// here.
        	ServicesProxyFactory.getPublicationServiceProxy(getHost(), Integer.parseInt(getPort())).isValid();
            return true;
        } catch (RemoteException e) {
            // Any RemoteException, including one caused by an unreachable host, counts as not
            // running.
            return false;
        }
    }

    public boolean  isRunning()
    {
        return isAlive();
    }
}
