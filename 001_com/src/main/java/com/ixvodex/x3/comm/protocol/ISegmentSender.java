/*
 * Writes segments, adds and removes segment and exception listeners, sets which kind of segment is
 * read, and offers a lock and unlock pair around segment reading.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.x3.comm.util.CCommException;

public interface ISegmentSender {
	/**
	 * Shortcuts to the two ESegmentKind values accepted by setKindOfReadSeg.
	 */
	public ESegmentKind SEGBIN = ESegmentKind.SEGBIN;
	public ESegmentKind SEGNODE = ESegmentKind.SEGNODE;
	
	public void lockSegmentReading();
	public void unlockSegmentReading();
	
	public void addExceptionListner(IExceptionListner aListner);
	public void addSegmentListner(ISegmentListner aListner);
	public boolean mustTraceThisConnection();
	public void setKindOfReadSeg(ESegmentKind aKindOfSegment, int aNumNode);
	public void setKindOfReadSeg(ESegmentKind aKindOfSegment);
	public void removeExceptionListner(IExceptionListner aListner);
	public void removeSegmentListner(ISegmentListner aListner);
	public void writeSegment(CSegment aSegment) throws CCommException;
	
}
