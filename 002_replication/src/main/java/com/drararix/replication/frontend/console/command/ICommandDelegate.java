/*
 * Console command contract whose validate and execute each report success as a boolean.
 */
package com.drararix.replication.frontend.console.command;

public interface ICommandDelegate {

    public boolean validate();

    public boolean execute();

}
