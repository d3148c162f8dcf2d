package com.drararix.replication.frontend.console.command;

import org.apache.commons.cli.CommandLine;

//************************************************************************************************************************************
//* The constructor is protected as it need only be called by subclass constructors
//* This is the minimum information that is known by all command delegate objects
//* line - Apache Commons CLI container class for the command line arguments
//* commandName - The name value used in the creation of this delegate command
//************************************************************************************************************************************
public abstract class AbstractCommandDelegate implements ICommandDelegate {

    /**
     * Both fields are final and set only here, so a delegate's command line and name never change
     * after it is created.
     */
    protected final CommandLine line;
    protected final String commandName;

    protected AbstractCommandDelegate(CommandLine line, String commandName) {
        this.line = line;
        this.commandName = commandName;
    }

    //************************************************************************************************************************************
    //* Since there is no type of processing common to all inheriting classes validate by default returns true
    //* Each class needs to provide their own implementation of execute(), but not all need to validate so provide a default implementation
    //************************************************************************************************************************************
    @Override
    public boolean validate() {
        // Subclasses that need argument checks override this. The default accepts any command
        // line.
        return true;
    }

    /**
     * Returns the fixed name the subclass passed to the constructor.
     */
    public String getCommandName() {
        return commandName;
    }

}
