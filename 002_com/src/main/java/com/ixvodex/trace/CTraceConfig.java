/*
 * Holds the two settings a trace server reads when it opens its merger file: whether to write one
 * at all, and the directory it goes in. The on/off switch is fixed at construction. The directory
 * can change later, and the server reopens its file when that happens.
 */
package com.ixvodex.trace;

import com.ixvodex.tracecli.ITracer;

/** The settings of a trace server: whether it writes a merger file, and in which directory. */
public class CTraceConfig {

	/** @return the default settings: a merger file in the current directory */
	public static CTraceConfig getConfigModel(ITracer aTracer) {
		// The default directory is the JVM's working directory, the user.dir system property, with
		// the merger file switched on.
		CTraceConfig wConfig = new CTraceConfig(true, System.getProperty("user.dir"));
		aTracer.trace(wConfig, 9, ".getConfigModel\t" + wConfig);
		return wConfig;
	}

	private final boolean pMergerFileOn;
	private String pStorageFilePath;

	public CTraceConfig(boolean aMergerFileOn, String aStorageFilePath) {
		pMergerFileOn = aMergerFileOn;
		pStorageFilePath = aStorageFilePath;
	}

	String getStorageFilePath() {
		return pStorageFilePath;
	}

	boolean isMergerFileOn() {
		return pMergerFileOn;
	}

	void setStorageFilePath(String aStorageFilePath) {
		pStorageFilePath = aStorageFilePath;
	}

	@Override
	public String toString() {
		return "MergerFile=[" + pMergerFileOn + "] StorageFilePath=[" + pStorageFilePath + ']';
	}
}
