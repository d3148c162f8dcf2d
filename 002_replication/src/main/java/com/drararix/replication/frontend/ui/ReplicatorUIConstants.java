package com.drararix.replication.frontend.ui;

import com.drararix.replication.common.Messages;

import java.io.File;

/**
 * This class contain all the constants used to build replicator GUI.
 */
public class ReplicatorUIConstants {
	
/* constants used to show correct version number */
	/** 
	 * The full title of the replicator console
	 */
	public static final String REPLICATOR_LONG_TITLE 		= "EDB Replication Server Console (7.6.0)";
	/**
	 * Copyright
	 */
	public static final String REPLICATOR_COPYRIGHT_STATEMENT = "EDB Replication Server \n" +
																"7.6.0 \n" +
																Messages.getMessage("copyright_lable",null) +" Acme Software Inc. 2023 \n" +
																Messages.getMessage("copyright_rights_lable",null) + " \n" +
																"www.acme-software.example";	
	/**
	 * Replication Title
	 */
	public static final String ROOT_NODE_TITLE		= "Replication Servers";
    /**
	 * Publication Node Title
	 */
    public static final String PUB_SERVER_NODE_TITLE    = "Oracle Publication Servers"; 
    /**
	 * Subscription Node Title
	 */
    public static final String SUB_SERVER_NODE_TITLE  = "EnterpriseDB Subscription Servers";
    
    /**
     * replicator server web service connection string
     */
    public static final String	WEBSERVICE_ENDPOINT = "http://{0}:{1}/edb-rrep-ws/services/ReplicationServerWebService";
    
    /**
     * replicator server schedule type
     */
    public static final String scheduleType_Snapshot = "Snapshot";
    /**
     * These are plain labels and are not looked up through Messages, so they are not localized.
     */
    public static final String scheduleType_Synchronize = "Synchronize";
    /**
     * each replicator server with different display
     */
    public static final int START_SERVICE = 0;
    /**
     * Each action has its own int value. Keep new values distinct so a comparison against one
     * constant never matches another.
     */
    public static final int STOP_SERVICE = 1;
    public static final int CONFIGURE_SERVICE = 2;

	
	/**
	 * RELEASE NOTES URL
	 */
	public static final String RELEASE_NOTES_URL = "http://www.acme-software.example/rrep/build36_relnotes.html";
	
	/**
	 * USAGE GUIDE URL
	 */
	public static final String USAGE_GUIDE_URL = "http://www.acme-software.example/rrep/usage_guide.html";
	
	/**
	 * Current directory.
	 */
	public static File currentDirectory = null;
	
	/**
	 * Gets the current directory.
	 * @return current directory.
	 */
	public static File getCurrentDirectory(){
		// Returns null until setCurrentDirectory has been called, so callers must handle null.
		return currentDirectory;
	}
	
	/**
	 * Sets current directory.
	 * @param dir new current directory.
	 */
	public static void setCurrentDirectory(File dir){
		// Static, so one value is shared by the whole console rather than kept per window. Passing
		// null puts it back to its initial state.
		currentDirectory = dir;
	}
	
}
