/*
 * Builds a plain-text snapshot of the running JVM for traces: six system properties, then the
 * total and free heap from Runtime. Each one is formatted by CStringFacilities.toStringDescr on
 * its own line.
 */
package com.ixvodex.util;

/**
 * What a trace tells of the Java virtual machine.
 */
public class CXJvmUtils {

	/**
	 * The order here is the order of the lines in getJavaContext.
	 */
	private static final String[] PROPERTIES = { "java.version", "java.vendor", "java.home", "os.name", "os.arch", "user.dir" };

	/** ----
	 * @return the main system properties and the memory of the JVM, one "name=[value]" a line
	 */
	public static String getJavaContext() {
		StringBuilder wSB = new StringBuilder(512);
		for (String wProperty : PROPERTIES)
			wSB.append(CStringFacilities.toStringDescr(wProperty, System.getProperty(wProperty))).append('\n');
		Runtime wRuntime = Runtime.getRuntime();
		wSB.append(CStringFacilities.toStringDescr("memory.total", wRuntime.totalMemory())).append('\n');
		wSB.append(CStringFacilities.toStringDescr("memory.free", wRuntime.freeMemory())).append('\n');
		return wSB.toString();
	}
}
