package com.drararix.replication.common;

/**
 * Integer keys for replication statistics, numbered 0 to 7 with no repeats. The private
 * constructor keeps the class from being instantiated.
 */
public final class RepStatsConstants
{
	/** Identifier : Status */
	public static final int STATUS						   = 0;
	
	//last time collector had run
	/** Identifier : Last Run */
	public static final int LAST_RUN                       = 1;
	
	//completion status of the collector
	/** Identifier : Completion Status */
	public static final int COMPLETION_STATUS              = 2;
	
	//numbers of rows processed
	/** Identifier : Row Count */
	public static final int ROW_COUNT                      = 3;
	
	//collector run duration
	/** Identifier : Duration */
	public static final int DURATION                       = 4;
	
	//next collector start time
	/** Identifier : Next Run */
	public static final int NEXT_RUN					   = 5;
	
	// The last applied LSN
	/** Identifier : LAST_APPLIED_LSN */
	public static final int LAST_APPLIED_LSN			   = 6;
	
	// The last applied time as a text
	/** Identifier : LAST_APPLIED_TIME */
	public static final int LAST_APPLIED_TIME			   = 7;
	
	private RepStatsConstants()
	{

	}


}
