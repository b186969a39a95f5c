/*
 * Defines five shared entity kinds (window, screen, bloc, field, row) as a fixed set of instances,
 * each carrying only a label. The constructor is private, so identity comparison against these
 * constants is the only way to tell kinds apart, and every text form renders the label as a "lib"
 * descriptor pair.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public class CAdapiEntityTyp implements IDescriber, ITraceDescriber {
	private static final String LABEL_LIB = "lib";

	private static final String WINDOW_LIB = "window";
	private static final String SCREEN_LIB = "screen";
	private static final String BLOC_LIB = "bloc";
	private static final String ROW_LIB = "row";
	private static final String FIELD_LIB = "field";

	public static CAdapiEntityTyp WINDOW = new CAdapiEntityTyp(WINDOW_LIB);
	public static CAdapiEntityTyp SCREEN = new CAdapiEntityTyp(SCREEN_LIB);
	public static CAdapiEntityTyp BLOC = new CAdapiEntityTyp(BLOC_LIB);
	public static CAdapiEntityTyp FIELD = new CAdapiEntityTyp(FIELD_LIB);
	public static CAdapiEntityTyp ROW = new CAdapiEntityTyp(ROW_LIB);

	private String pLib;

	private CAdapiEntityTyp(String aLib) {
		pLib = aLib;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_LIB, pLib);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_LIB, pLib);
		return aTB;
	}

	/**
	 * return 64 car
	 */
	public int getLengthOfDescr() {
		// Initial StringBuilder capacity for toStringDescr; it does not limit the length of the
		// text produced.
		return 64;
	}

	@Override
	public String toString() {
		// Delegates to toStringDescr so logging an instance shows the same "lib" descriptor as the
		// trace describers.
		return toStringDescr();
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
