/*
 * Wraps the inherited query-string parser so that every encoded ampersand is turned back into a
 * separator before parsing, letting a string such as "a=1%26b=2" parse as the two parameters a and
 * b.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CQueryString;

/**
 * Querystring dans lequel les & encodés (%26) sont remplacés par des & avant l'analyse.
 */
class CQueryStringOffice extends CQueryString
{
	private static final String LIB_MA = "MustAdjust";

	private static final String LIB_QS = "QueryString";

	private static final String LIB_METHOD_ADJUST = "adjustQueryString";

	private static final String ENCODED_QUOTE = "%26";

	private static final String QUOTE = "&";

	private static final long serialVersionUID = -1L;


	private static String adjustQueryString(ITracer aTracer, String aQueryString)
	{
		// A null string skips the replacement and reaches the parent unchanged; the tracer is used
		// first, so it must not be null.
		boolean wMustAdjust = aQueryString != null && aQueryString.indexOf(ENCODED_QUOTE) > -1;
		if (aTracer.isTraceDebugOn())
		{
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_ADJUST);
			wTB.appendDescr(LIB_QS, new String[]{aQueryString});
			wTB.appendDescr(LIB_MA, wMustAdjust);
			aTracer.trace(CQueryStringOffice.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
		if (wMustAdjust)
		{
			aQueryString = aQueryString.replaceAll(ENCODED_QUOTE, QUOTE);
		}
		return aQueryString;
	}


	CQueryStringOffice(ITracer aTracer, String aQueryString)
	{
		// The adjustment runs inside the super call because a constructor must call super before
		// anything else.
		super(adjustQueryString(aTracer, aQueryString));
	}
}
