/*
 * Loads the native formatting library once, in the constructor, and records whether that
 * succeeded, so its description reports only the loaded flag. Its static helpers pull the first
 * run of digits out of a format string, which is how a local menu id is read from a format.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public class CAdapiFormater implements IDescriber, ITraceDescriber {

	private static final String LIBNAME = "ADXFmtJni";
	ITracer pTracer;
	private boolean pLoaded = false;
	private static final String LIB_METHOD_LOADLIB = "loadLibrary";
	private static final String LIB_LOADED = "loaded";

	CAdapiFormater(ITracer aTracer) {
		pTracer = aTracer;
		// A load failure does not stop construction; it is traced and leaves pLoaded false.
		pLoaded = loadLibrary();
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_LOADED, pLoaded);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_LOADED, pLoaded);
		return aTB;
	}

	static int extractLocalMenuIdFromFormat(String aFormat) {
		return extractIntegerFromString(aFormat);
	}

	/**
	 * Scans for the first run of digits: "M42x" sets start at 1 and stop at 3, giving 42.
	 */
	static int extractIntegerFromString(String aString) {
		int wMax = aString.length();
		int wStart = -1;
		int wStop = 0;
		for (int wOffset = 0; wOffset < wMax; wOffset++) {
			if (wStart == -1) {
				if (Character.isDigit(aString.charAt(wOffset))) {
					wStart = wOffset;
				}
			} else {
				if (!Character.isDigit(aString.charAt(wOffset))) {
					wStop = wOffset;
					break;
				}
			}
		}
		try {
			return Integer.parseInt(aString.substring(wStart, wStop));
		} catch (Exception e) {
			return -1;
		}
	}

	public int getLengthOfDescr() {
		return 32;
	}

	private boolean loadLibrary() {
		try {
			System.loadLibrary(LIBNAME);
			return true;
		} catch (Throwable e) {
			pTracer.trace(this, LIB_METHOD_LOADLIB, e);
			return false;
		}
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
