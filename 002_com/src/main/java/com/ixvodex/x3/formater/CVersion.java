/*
 * Holds fixed version, build date and build number strings and exposes each one through a static
 * getter.
 */
package com.ixvodex.x3.formater;

public class CVersion {
	public static final String SVC_VERSION = "X3WebJuliet";
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

	public static String getSharedBuildDate() {
		return SVC_BUILD_DATE;
	}

	public static String getSharedBuildNum() {
		return SVC_BUILD_NUM;
	}

	public static String getSharedVersion() {
		return SVC_VERSION;
	}
}
