/*
 * Holds the reply to a call-UI request: a response code ("-1" no response, "0" not OK, "1" OK) and
 * an optional list of id/value properties. getSegmentReplyProperties turns both into one
 * CSegmentReplyProperties: the response goes under the action id first, then the properties in the
 * order they were added. The shared OK and KO instances carry the null tracer, while newNoResponse
 * and newOK(ITracer) keep the caller's tracer. The descriptions show only the response, not the
 * properties.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CSegmentReplyProperties;

import java.util.ArrayList;

public class CIxvodexCallUiReply implements IDescriber,
		ITraceDescriber {

	private static final String LABEL_RESPONSE = "Response";

	public static CIxvodexCallUiReply KO = CIxvodexCallUiReply.newKO();
	public static CIxvodexCallUiReply OK = CIxvodexCallUiReply.newOK();

	/**
	 * getSegmentReplyProperties never sends "-1" as a value; it skips the action entry instead.
	 */
	private static final String CALLUI_NO_RESPONSE = "-1";
	private static final String CALLUI_RESPONSE_NOTOK = "0";
	private static final String CALLUI_RESPONSE_OK = "1";

	/** set the status to "dont send the sequence" (instead of sending "0"). */
	public static CIxvodexCallUiReply newNoResponse(ITracer aTracer) {
		return new CIxvodexCallUiReply(aTracer, CALLUI_NO_RESPONSE);
	}

	private static CIxvodexCallUiReply newKO() {
		return new CIxvodexCallUiReply(CTracerNull.getInstance(), CALLUI_RESPONSE_NOTOK);
	}

	private static CIxvodexCallUiReply newOK() {
		return new CIxvodexCallUiReply(CTracerNull.getInstance(), CALLUI_RESPONSE_OK);
	}

	static CIxvodexCallUiReply newOK(ITracer aTracer) {
		return new CIxvodexCallUiReply(aTracer, CALLUI_RESPONSE_OK);
	}


	/**
	 * The list stays null until the first addProperty goes through getProperties. hasProperty and
	 * size treat null as empty.
	 */
	ArrayList<CProperty> pProperties = null;
	String pResponse;
	ITracer pTracer;

	CIxvodexCallUiReply(ITracer aTracer, String aResponse) {
		super();
		pTracer = aTracer;
		pResponse = aResponse;
	}


	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_RESPONSE, pResponse);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_RESPONSE, pResponse);
		return aTB;
	}

	public void addProperty(String aId, String aValue) {
		getProperties().add(new CProperty(aId, aValue));
	}

	/**
	 * Entries are copied by index in insertion order.
	 */
	private void copyInReplyProperties(CSegmentReplyProperties aSegmentReplyProperties) {
		final int wMax = size();
		CProperty wEntry;
		for (int wI = 0; wI < wMax; wI++) {
			wEntry = pProperties.get(wI);
			aSegmentReplyProperties.addProperty(wEntry.getId(), wEntry.getValue());
		}
	}

	@Override
	public int getLengthOfDescr() {
		// This value is only the initial builder capacity in toStringDescr; longer descriptions
		// still fit because StringBuilder grows.
		return 64;
	}

	private ArrayList<CProperty> getProperties() {
		if (pProperties == null) {
			pProperties = new ArrayList<CProperty>();
		}
		return pProperties;
	}

	String getResponse() {
		return pResponse;
	}

	/**
	 * The segment is built with this reply's own tracer pTracer, and aTracer is not read. For an
	 * OK reply with action "A" and property ("X","Y"), the result holds A=1 and then X=Y. A
	 * no-response reply with no properties gives an empty segment.
	 */
	CSegmentReplyProperties getSegmentReplyProperties(ITracer aTracer, String aActionId) {
		CSegmentReplyProperties wSegReplyProperties = new CSegmentReplyProperties(pTracer, true);
		if (!CALLUI_NO_RESPONSE.equals(pResponse)) {
			// add reply from UISYS part (action probably)
			wSegReplyProperties.addProperty(aActionId, pResponse);
		}

		if (hasProperty()) {
			// add reply from CALLUISYS part (other actions than validate or
			// close)
			copyInReplyProperties(wSegReplyProperties);
		}

		return wSegReplyProperties;
	}

	private boolean hasProperty() {
		return pProperties != null && pProperties.size() > 0;
	}

	private int size() {
		return (hasProperty()) ? pProperties.size() : 0;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
