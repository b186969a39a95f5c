package com.ixvodex.x3.comm;

/**
 * This class is a mirror class of CVersion (refer to CVersion for the real configuration values).
 */
public class CVersionJSharp {
	/** Gets build date. */
	public static String getBuildDate(){
		return BUILD_DATE;
	}
	/** Gets build num. */
	public static String getBuildNum(){
		return BUILD_NUM;
	}
	/** Gets version. */
	public static String getVersion(){
		return VERSION;
	}
	/**
	 * These copy the CVersion constants. If only one class is edited, the two classes report
	 * different versions and build numbers.
	 */
	public final static String VERSION = "X3WebJuliet";
	public final static String BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public final static String BUILD_NUM = "Juliet-2008,01,01-12:00:00";
}
