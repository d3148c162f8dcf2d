/*
 * Checked exception that carries a message key and format arguments. getMessage looks the key up
 * through Messages and fills it in with MessageFormat, so the text comes only from that lookup and
 * not from the superclass message. Constructors without a key use general.error with a single
 * argument.
 */
package com.drararix.replication.common;

import java.text.MessageFormat;

public class RepException extends Exception
{

	private static final long serialVersionUID = -6384687550737386145L;
	private final String errorCode;
	private final Object[] params;

	public RepException(Exception e)
	{
		super(e);
		errorCode = "general.error";
		this.params = new Object[] { e.getMessage() };
	}

	public RepException(String message)
	{
		errorCode = "general.error";
		this.params = new Object[] { message };
	}

	public RepException(String errorCode, Object[] params)
	{
		this.errorCode = errorCode;
		this.params = params;
	}

	public RepException(String errorCode, Object[] params, Throwable cause)
	{
		super(cause);
		this.errorCode = errorCode;
		this.params = params;
	}

	@Override
	public String getMessage()
	{
		MessageFormat mf = new MessageFormat(Messages.getString(errorCode));
		return mf.format(params);
	}

	public String getErrorCode()
	{
		return errorCode;
	}
}
