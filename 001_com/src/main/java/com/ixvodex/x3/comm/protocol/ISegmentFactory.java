/*
 * Builds a CSegment of a given length, either from a CConnectionBuffer with a node id or from an
 * InputStream, and fails with CCommException.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.x3.comm.util.CCommException;

import java.io.InputStream;

public interface ISegmentFactory {
	CSegment newSegment(boolean aIsRequest, int aNumNode, CConnectionBuffer aBuffer, int aLength, long aNodeId)
			throws CCommException;

	CSegment newSegment(boolean aIsRequest, int aNumNode, InputStream aStream, int aLength) throws CCommException;
}
