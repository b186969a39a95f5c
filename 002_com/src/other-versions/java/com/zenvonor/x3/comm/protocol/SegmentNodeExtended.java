/*
 * Node segment whose two constructors pass their arguments unchanged to CSegmentNodeExtended.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.util.CCommException;

public class SegmentNodeExtended extends CSegmentNodeExtended {
	public SegmentNodeExtended(ITracer aTracer, boolean aTraceThisConnOn, int aRemoteVersNumber,
			CDefNode aDefNode, int aHeaderSize, int aCompleteSize) {
		super(aTracer, aTraceThisConnOn, aRemoteVersNumber, aDefNode, aHeaderSize, aCompleteSize);
	}

	public SegmentNodeExtended(ITracer aTracer, CDefNode aDefNode) {
		super(aTracer, aDefNode);
	}

	/**
	 * Ignores its arguments and always returns 0.
	 */
	@Override
	protected int addStreamExtends(byte[] stream, int offset, int len, int protocolVersion) throws CCommException {
		return 0;
	}

}
