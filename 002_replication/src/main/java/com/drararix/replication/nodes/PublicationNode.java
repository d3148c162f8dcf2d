package com.drararix.replication.nodes;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class PublicationNode extends ReplicationTreeNode
{
    private static final long  serialVersionUID     = 5287595942795863348L;

    // will store id of publication
    private Long               pubID                = null;

    // Publication server the publication belongs to.
    private String             host                 = "";

    /**
     * -1, like any value of 0 or less, makes getPubSvrPort look the port up from the tree.
     */
    private int                port                 = -1;

    // will store the id of publication database
    private Long               pubDBId              = null;

    /**
     * Replication type of this publication
     */
    private String             repType              = null;

    // will store changeset log mode
    private   RepConstants.CHANGESET_LOG_MODE changesetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER;

    private int                pubDbMode;
    private RepConstants.REPLICATION_GROUP  repGroup;


    public RepConstants.CHANGESET_LOG_MODE getChangesetLogMode()
    {
        return changesetLogMode;
    }

    public void setChangesetLogMode(RepConstants.CHANGESET_LOG_MODE changesetLogMode)
    {
        this.changesetLogMode = changesetLogMode;
    }

    /**
     * Contructor
     *
     * @param pubName
     *            Name of the publication represented by this node
     * @param pubId
     */
    public PublicationNode(String pubName, Long pubId)
    {
        super(pubName);
        pubID = pubId;
    }

    /**
     *
     * @return return the ID
     */
    public Long getPubID()
    {
        return pubID;
    }

    /**
     * Set Publication ID.
     *
     * @param id
     */
    public void setPubID(Long id)
    {
        pubID = id;
    }

    /**
     * Set publication server host and port from the parent subscription node
     * or from the enclosing publication server node.
     */
    public void setServerID()
    {
        // The node must already be attached, because with no parent this yields null and the walk
        // below fails.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.getParent();

        // if this node is under a subscription node we need to set server
        // via subscription node
        if (node instanceof SubscriptionNode) {
            SubscriptionNode subNode = (SubscriptionNode) node;
            this.host = subNode.getPubSrvHost();
            this.port = subNode.getPubSrvPort();
        } else {
            // Walks up until a PublicationServerNode or the root. If the root is reached without
            // finding one, host and port are left as they were.
            while (!(node.isRoot() || node instanceof PublicationServerNode)) {
                // Get to publication server node:
                node = (DefaultMutableTreeNode) node.getParent();
            }
            if (node instanceof PublicationServerNode) {
                PublicationServerNode pubServerNode = (PublicationServerNode) node;
                this.host = pubServerNode.getHost();
                // The server node keeps its port as a string, so a non-numeric value throws
                // NumberFormatException here.
                this.port = Integer.parseInt(pubServerNode.getPort());
            }
        }
    }

    /**
     * Set the publication server to which this publication belongs to
     * @param host
     */
    public void setPubSvrHost(String host)
    {
        this.host = host;
    }

    /**
     * Return the publication server host, looking it up from the parent nodes
     * when not set.
     */
    public String getPubSvrHost()
    {
        // The lookup is lazy. If it finds nothing the host stays empty, so every later call walks
        // the tree again.
        if(this.host == null || host.equals(""))
            setServerID();

        return this.host;
    }

    /**
     * Set the port on which the publication server listens on
     *
     * @param port
     */
    public void setPubSvrPort(int port)
    {
        this.port = port;
    }

    /**
     * Return the publication server port, looking it up from the parent nodes
     * when not set.
     *
     * @return the publication server port
     */
    public int getPubSvrPort()
    {
        // Uses the same lazy lookup as the host. A port that is still 0 or less afterwards is
        // returned as is.
        if(this.port <= 0)
            setServerID();

        return this.port;
    }

    /**
     * Set the publication database id.
     *
     * @param pubDBId
     */
    public void setPublicationDBId(Long pubDBId)
    {
        this.pubDBId = pubDBId;
    }

    /**
     * Return the publication database id.
     *
     * @return the publication database database id
     */
    public Long getPublicationDBId()
    {
        return pubDBId;
    }

    /**
     * Set the replication type
     * @param type replication type code
     */
    public void setRepType(String type)
    {
        repType = type;
    }

    public String getRepType()
    {
        // Callers get "" rather than null when no type has been set.
        return (repType != null ? repType : "");
    }

    @Override
    public void rightClick(Commands main, MouseEvent evt)
    {
        // Only publications under a database node get a popup menu; under a subscription node a
        // right click does nothing.
        if (this.getParent() instanceof PublicationDatabaseNode) {
            RepConstants.REPLICATION_GROUP   repGroup = ((PublicationDatabaseNode)this.getParent()).getRepGroup();
            
            main.showPublicationNodePopMenu(evt.getX(), evt.getY(),repGroup,((PublicationDatabaseNode)this.getParent()).isMDN());
        }
    }

    @Override
    public void leftClick(Commands main)
    {
        // Under a subscription node the tabs still load, but publication actions stay disabled.
        main.setAllSubscriptionRelatedItemsEnabled(false);

        // disable all publication nodes if our parent is a sunscription node
        if ((this.getParent() instanceof SubscriptionNode))
            main.setAllPublicationRelatedItemsEnabled(false);
        else {
            main.setAllPublicationRelatedItemsEnabled(true);
            main.setPublicationNodeRelatedUIObjects(this);
        }

        // populate various tabs to show information in this node
        main.loadTabsForPublicationNode();
    }

    @Override
    public Icon getIcon()
    {
    	String iconName = "/icons/";
    	// A null type, or "t" in either case, gives the publication icon; any other non-null type
    	// gives the snapshot icon.
    	iconName += ( ((repType != null) && (!repType.equalsIgnoreCase("t")))?"snapshotpub16.png" : "publication_16.png");
        return new ImageIcon(getClass().getResource(iconName));
    }
    
   public  void setDbMode(int  pubDbMode)
   {
       this.pubDbMode = pubDbMode;
   }
   /**
   * method get database mode of this publication
   * @return pubDbMode
   */
   public int getDbMode()
   {
       return pubDbMode;
   }

    /**
     * @param repGroup the repGroup to set
     */
    public void setRepGroup(RepConstants.REPLICATION_GROUP repGroup)
    {
        this.repGroup = repGroup;
    }

    /**
     * @return the repGroup
     */
    public RepConstants.REPLICATION_GROUP getRepGroup()
    {
        return repGroup;
    }
 
    @Override
    public void insert(MutableTreeNode  newChild, int  childIndex) 
    {
        super.insert(newChild, childIndex);
        // Children are re-sorted after every insert, so childIndex is not where the new child
        // stays.
        Collections.sort(children, new TableNodeComparator());
    }
    
    public boolean  hasTableWithRangeType()
    {
        if(this.getChildCount()== 0)
            return false;
        for(int  i=0; i < this.getChildCount(); i++)
        {
            // Every child must be a TableNode, and every ColumnNode below it must have a type name
            // set, or this throws.
            TableNode  tableNode = (TableNode)this.getChildAt(i);
            for(int  t=0; t < tableNode.getChildCount(); t++)
            {
               TreeNode  childNode = tableNode.getChildAt(t);
               if(childNode instanceof ColumnNode)
               {
                  ColumnNode  colNode =  (ColumnNode)childNode;
                  // This is a prefix match, so a name like "daterange" counts while a name with
                  // "range" elsewhere does not. Both tsrange and tstzrange are listed because
                  // "tsrange" is not a prefix of "tstzrange".
                  if(colNode.getTypeName().startsWith("int4range") || colNode.getTypeName().startsWith("int8range")
                      || colNode.getTypeName().startsWith("numrange") || colNode.getTypeName().startsWith("tsrange")
                      || colNode.getTypeName().startsWith("tstzrange") || colNode.getTypeName().startsWith("daterange") )
                      return true;
               }
            }
        }
        return false;
    }
}
