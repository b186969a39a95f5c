/*
 * Callbacks that receive a CSegment for outgoing and for incoming messages.
 */
package com.ixvodex.x3.comm.protocol;

public interface ISegmentTracker {
	void doMessageOut(CSegment aSegment);
	void doMessageIn(CSegment aSegment);
}
