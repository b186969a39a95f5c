package com.ixvodex.trace;

import java.util.Vector;

/** A view of the connections of a trace server and of their channels. */
public interface ITraceTree {

	/** called when a connection or a channel comes or goes */
	void updateTree(Vector<CTraceSrvConn> aConnections);
}
