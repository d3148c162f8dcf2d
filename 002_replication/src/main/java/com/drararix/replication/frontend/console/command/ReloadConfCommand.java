/*
 * Runs the console "reloadconf" command. It takes the replication server file path from the parsed
 * command line, checks that file's contents, then reads host and port from it and asks the
 * publication service, or failing that the subscription service, to reload its configuration. The
 * reply message can turn a success into a failure, and it is printed when non-blank. Progress and
 * results go to standard output, and failures go to standard error.
 */
package com.drararix.replication.frontend.console.command;

import com.drararix.replication.common.Messages;
import com.drararix.replication.frontend.console.Commons;
import com.drararix.replication.frontend.console.PublicationDelegate;
import com.drararix.replication.frontend.console.RepSvrInfo;
import com.drararix.replication.frontend.console.SubscriptionDelegate;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.lang3.StringUtils;

//************************************************************************************************************************************
//* This class implements the logic used to reload Publication Service or Subscription Service configuration
//************************************************************************************************************************************
public class ReloadConfCommand extends AbstractCommandDelegate {

    public ReloadConfCommand(CommandLine line) {
        // The fixed name "reloadconf" is what getCommandName later reports for this delegate.
        super(line, "reloadconf");
    }

    //************************************************************************************************************************************
    //* The replication server file is obtained from the "repsvrfile" option of line
    //* The Publication Server is tried first, then the Subscription Server; only the first available one is reloaded
    //* If neither is available, or the reload message reports a file error, the method returns false
    //************************************************************************************************************************************
    @Override
    public boolean execute() {
        boolean result;
        // Stays null when no service is reachable, so the file-error check below is skipped in
        // that case.
        String message = null;
        String repSvrfile = line.getOptionValue("repsvrfile");
        // Contents are checked before they are read for host and port, so a rejected file never
        // reaches the service checks.
        if (!Commons.authenticateRepSvrFileContents(repSvrfile)) {
            System.err.println("The Replication Server file (" + repSvrfile + ") content is invalid.");
            result = false;
        } else {
            RepSvrInfo info = Commons.getServerFileContents(repSvrfile, true);
            if (PublicationDelegate.isPublicationServiceAvailable(info, true)) {
                System.out.println(Messages.getString("repcli.reloadconf.pubserver"));
                message = PublicationDelegate.reloadConf(repSvrfile);
                result = true;
            } else if (SubscriptionDelegate.isSubscriptionServiceAvailable(info, true)) {
                System.out.println(Messages.getString("repcli.reloadconf.subserver"));
                message = SubscriptionDelegate.reloadConf(repSvrfile);
                result = true;
            } else {
                // Host and port appear here only to make the error message useful; no further
                // connection is tried.
                String connectionUrl = info.getHost() +":" +info.getPort();
                System.err.println("Error: Unable to connect to Publication or Subscription Server with host:port = " +connectionUrl);
                result = false;
            }

            // The reload calls return just a message, so success is inferred from its text: a
            // reply that contains one of these file-error phrases turns the earlier true into
            // false.
            if (message != null &&
            		(message.contains("No such file or directory") ||
             	  	 message.contains("Permission denied)"))) {
            	result = false;
            }

            // Null, empty or whitespace-only replies are not printed.
            if (StringUtils.isNotBlank(message)) {
            	System.out.println(message);
            }
        }

        // Exactly one summary line is printed on every path, including the invalid-file path.
        if (result) {
        	System.out.println("Configuration was reloaded successfully.");
        } else {
        	System.err.println("Failed to reload Replication Server configuration.");
        }

        return result;
    }
}
