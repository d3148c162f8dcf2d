/*
 * Loads a native library once, at class initialisation, to back the static isKeyValid check. Also
 * offers OS detection and an age in whole days read from a fixed file's modification time. Each
 * LICENSE_TYPE constant carries its own mutable trial-day count.
 */
package com.drararix.replication.common;

import java.io.File;
import java.util.logging.Logger;

public class KeyHandler
{
	public static enum LICENSE_TYPE
	{
		LIC_FULL,
		LIC_RESTRCITED,
		LIC_TRIAL;
		/**
		 * Enum constants are JVM-wide singletons, so a value set here is seen by every caller
		 * until it is overwritten.
		 */
		private long trialdays;
		public void setTrialDays(long days)
		{
			trialdays = days;
		}
		public long getTrialDays()
		{
			return trialdays;
		}
	}

	private static final Logger log = Logger.getLogger(KeyHandler.class.getName());

	
	static
	{
		try
		{
			System.loadLibrary("nativehandler");
		}
		catch (UnsatisfiedLinkError ex)
		{
			// A load failure is only logged; a later call to isKeyValid then throws
			// UnsatisfiedLinkError.
			log.severe("Unable to load nativehandler lib : " + ex.getMessage());
		}
	} 

	public static native boolean isKeyValid(String key);
	
	private KeyHandler(){
	}

	public static boolean isWindows()
	{
		String os = System.getProperty("os.name").toLowerCase();
	 	return (os.indexOf("win") >= 0);
	}
	 
	public static boolean isUnix()
	{

		String os = System.getProperty("os.name").toLowerCase();
		return (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0 );
	}

	public static long howOldIsInstallation()
	{
		long elapsedDays = -1;
		String filePath;

		if(isWindows())
		{
			filePath = System.getenv("SystemRoot")+File.separator+"commbdxon.dll";
		}
		else
		{
			filePath = "/usr/lib/libcommbdxon.a";
		}
		File libFile = new File(filePath);
		if(libFile.exists())
		{
			long fileModificationTime = libFile.lastModified();
			long elapsedTime = System.currentTimeMillis() - fileModificationTime;
			// Integer division truncates, so 36 hours elapsed gives 1 day. The method returns -1
			// when the file is absent.
			elapsedDays = elapsedTime / (24*60*60*1000);
		}
		else
		{
			log.severe("Unable to determine trial period. File does not exist");
		}
		return elapsedDays;
	}
}
