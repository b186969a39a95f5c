package com.ixvodex.x3.comm;

/** Class representing the generic comm API version. */
public class CVersion {
	
	/**
	 * Gets build date.
	 *
	 * @return the build date
	 */
	public static String getBuildDate(){
		return BUILD_DATE;
	}
	/**
	 * Gets build num.
	 *
	 * @return the build num
	 */
	public static String getBuildNum(){
		return BUILD_NUM;
	}
	
	/**
	 * Gets version.
	 *
	 * @return the version
	 */
	public static String getVersion(){
		return VERSION;
	}
	
	/**
	 * These three values back the getters above. CVersionJSharp repeats the same literals, so a
	 * change here has to be made there too.
	 */
	public final static String VERSION = "X3WebJuliet";
	public final static String BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public final static String BUILD_NUM = "Juliet-2008,01,01-12:00:00";
	
}
