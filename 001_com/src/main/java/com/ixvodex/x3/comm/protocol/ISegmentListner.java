package com.ixvodex.x3.comm.protocol;

import com.ixvodex.x3.comm.util.CCommException;

public interface ISegmentListner extends IListner {
	/**
	 * Holds the name of the listener method and must match it if that method is renamed.
	 */
	String LIB_METHOD_LISTENSEG = "listenSegment";

	/**
	 * 
	 * @param aSegment
	 * @return <code>true</code> the segment has been listen with success <code>false</code> something was proviously
	 *         wrong in case of this session must be considered as dead
	 */
	boolean listenSegment(CSegment aSegment) throws CCommException;

}
