package com.ixvodex.trace;

/** The program hosting a trace server. */
public interface ITraceSrvHost {

	/** the merger file of the server was opened (aOpen true) or closed */
	void listenOpenMergerFile(CTraceMergerFile aTraceMergerFile, boolean aOpen);

	/** the server can no longer listen: the host stops */
	void stopService();
}
