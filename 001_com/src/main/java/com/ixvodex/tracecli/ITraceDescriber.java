package com.ixvodex.tracecli;

/** An object able to describe itself in a trace buffer. */
public interface ITraceDescriber {

	/**
	 * @param aTB the buffer to fill
	 * @return aTB
	 */
	CTraceBuffer addDescrInTB(CTraceBuffer aTB);
}
