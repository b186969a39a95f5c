/*
 * Reads the JVM system properties for the temporary folder and the working folder; each method
 * returns null if its property is unset.
 */
package com.ixvodex.util;

/**
 * Paths of the running system.
 */
public class COsFacilities {

	/** @return the temporary folder of the system (java.io.tmpdir) */
	public static String getTempPath() {
		return System.getProperty("java.io.tmpdir");
	}

	/** @return the folder the program runs in (user.dir) */
	public static String getUserDirPath() {
		return System.getProperty("user.dir");
	}
}
