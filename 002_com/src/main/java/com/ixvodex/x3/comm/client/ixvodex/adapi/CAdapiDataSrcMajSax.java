/*
 * Applies an XML update stream to the data sources of a stacked window, acting as a SAX callback
 * handler. startDocument clears the error list and the modified flag, then startElement and
 * endElement drive a small state machine: a "ds…" element selects a data source through the
 * requester, a "rec…" element under it selects a line index and movement code, and any other child
 * names a field whose text is stored and written with setOneField when that field closes. Failures
 * never stop the parse; each one is added to an error list that callers read through hasError and
 * errorsToString after parsing.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlException;
import com.ixvodex.util.xml.CXmlSaxHandler;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.CAdapiClient;

import java.util.Enumeration;
import java.util.Vector;

public class CAdapiDataSrcMajSax implements CXmlSaxHandler {

	private static final String TAG_DS_PREFIX = "ds";
	private static final String TAG_REC_PREFIX = "rec";
	private static final String TAG_REC_NL = "NL";
	private static final String TAG_REC_UPD = "UPD";
	private static final String TAG_MAIN = "MAIN";

	private static final String TAG_INSTANCE = "ob:instance";

	/**
	 * Window asked to resolve each data-source id found in the stream.
	 */
	private CAdapiStackedWindow pAdapiRequester;

	private CAdapiClient pAdapiExtremite;
	/**
	 * Data source selected by the last "ds" element; null while none could be found, and then
	 * every record and field below it is skipped.
	 */
	private CAdapiDataSrc pCurentDataSrc = null;

	/**
	 * pDsAvailable gates record handling and pRecAvailable gates field handling, so a failure at
	 * one level silences everything nested under it until the next "ds" element.
	 */
	private boolean pDsAvailable = false;
	private boolean pRecAvailable = false;
	private boolean pHasModifiedRecs = false;
	/**
	 * Line index and movement of the current record; 'M' is the default movement when the UPD
	 * attribute is absent or empty.
	 */
	private int pCurentIdx = 0;
	/**
	 * Only 'I' triggers an action of its own, inserting a local line before fields are written.
	 */
	private char pCurentMvt = 'M';
	private String pCurentField = null;
	private String pCurentValue = null;

	private Vector<String> pVectorError = new Vector<>();

	ITracer pTracer;

	public CAdapiDataSrcMajSax(CAdapiClient aAdapiClient, CAdapiStackedWindow aAdapiRequester) {
		pAdapiRequester = aAdapiRequester;
		pAdapiExtremite = aAdapiClient;
		pTracer = pAdapiExtremite.getTracer();
	}

	public boolean hasError() {
		return pVectorError.size() > 0;
	}

	public void addError(String aError) {
		pVectorError.addElement(aError);
	}

	/**
	 * Joins the recorded errors with newline separators and no trailing newline, giving an empty
	 * string when none were recorded.
	 */
	public String errorsToString() {
		StringBuilder wStrBuff = new StringBuilder();
		Enumeration<String> wEnum = pVectorError.elements();
		while (wEnum.hasMoreElements()) {
			if (wStrBuff.length() > 0) {
				wStrBuff.append('\n');
			}
			wStrBuff.append(wEnum.nextElement());
		}
		return wStrBuff.toString();
	}

	public boolean hasModifiedRecs() {
		return pHasModifiedRecs;
	}

	public void startDocument() {
		pTracer.trace(this, 1, ".startDocument:");
		pHasModifiedRecs = false;
		pVectorError.removeAllElements();
	}

	public void startElement(String aName, CXmlAttributs attrs, String aContent) {
		// The MAIN root and "ob:instance…" wrappers are passed through without touching any state.
		if (!(aName.equals(TAG_MAIN) || aName.startsWith(TAG_INSTANCE))) {
			// Names starting with "ds" are tested before "rec", so any such name always opens a
			// new data source: "ds12" looks up id "12" and resets the record and field state.
			if (aName.startsWith(TAG_DS_PREFIX)) {
				pCurentDataSrc = null;
				pRecAvailable = false;
				pCurentField = null;
				pCurentValue = null;
				String wDataSourceID = aName.substring(TAG_DS_PREFIX.length());
				try {
					pCurentDataSrc = pAdapiRequester.findOneDs(wDataSourceID);
				} catch (CAdapiException e) {
					addError(e.toString());
				}
				pDsAvailable = (pCurentDataSrc != null);
			} else {
				if (pDsAvailable) {
					if (aName.startsWith(TAG_REC_PREFIX)) {
						// A missing or non-numeric NL attribute yields -1 and an error, and any
						// index of 0 or below leaves the record unavailable, so its fields are
						// ignored.
						pCurentIdx = getIdxValue(attrs.getProperty(TAG_REC_NL), aName);
						pCurentMvt = getMvtValue(attrs.getProperty(TAG_REC_UPD), aName);
						pRecAvailable = pCurentIdx > 0;
						if (pRecAvailable) {
							try {
								if (pCurentMvt == 'I') {
									// The insert must happen before any field of the record is
									// set, because setOneField addresses the line by this index.
									pCurentDataSrc.insertLocalLine(pCurentIdx);
								}
							} catch (CAdapiException e) {
								addError(buildFieldErrString(pCurentIdx, pCurentField, e));
								pRecAvailable = false;
							}
						}
					} else if (pRecAvailable) {
						// The element name itself is the field name; its content is stored now and
						// may be replaced by later elementData calls.
						pCurentField = aName;
						memoContent(aContent);
					}
				}
			}
		}
	}

	public void elementData(String aContent) {
		// Each text chunk replaces the stored value rather than appending to it.
		memoContent(aContent);
	}

	public void elementComment(String aContent) {
		// nothing to do
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for bad text, so both
	 * cases log an error and return -1.
	 */
	private int getIdxValue(String aValue, String aRecName) {
		int wIdx = -1;
		try {
			wIdx = Integer.parseInt(aValue);
		} catch (NumberFormatException e) {
			addError(buildRecErrString(aRecName, aValue, e));
		}
		return wIdx;
	}

	private char getMvtValue(String aValue, String aRecName) {
		char wMvt = 'M';
		if (aValue != null) {
			if (aValue.length() < 1) {
				addError(buildRecErrString(aRecName, aValue, new Exception("wrong Mvt")));
			} else {
				wMvt = aValue.charAt(0);
			}
		}
		return wMvt;
	}

	/**
	 * Builds e.g. "Rec[rec3]Idx[x]" followed by the exception text.
	 */
	private String buildRecErrString(String aCurentRec, String aIdxValue, Exception e) {
		StringBuilder wStrBuff = new StringBuilder();
		wStrBuff.append("Rec[").append(aCurentRec);
		wStrBuff.append("]Idx[").append(aIdxValue);
		wStrBuff.append("]").append(e.toString());
		return wStrBuff.toString();
	}

	public void endElement(String aName) {
		if (pRecAvailable) {
			// Only the closing tag of the current field commits it; closing the record or
			// data-source element commits nothing.
			if (aName.equals(pCurentField)) {
				pHasModifiedRecs = true;
				try {
					pCurentDataSrc.setOneField(pCurentIdx, pCurentField, pCurentValue);
				} catch (CAdapiException e) {
					addError(buildFieldErrString(pCurentIdx, pCurentField, e));
				}
				// Clearing the field here keeps a later closing tag from writing the same value
				// twice.
				pCurentField = null;
				pCurentValue = null;
			}
		}
	}

	private String buildFieldErrString(int aCurentIdx, String aCurentField, CAdapiException e) {
		StringBuilder wStrBuff = new StringBuilder();
		wStrBuff.append("Idx[").append(aCurentIdx);
		wStrBuff.append("]Field[").append(aCurentField);
		wStrBuff.append("]").append(e.toString());
		return wStrBuff.toString();
	}

	private void memoContent(String aContent) {
		if (pDsAvailable) {
			pCurentValue = aContent.toString();
			if (pTracer.traceLevelFilter(9)) {
				StringBuilder wSB = new StringBuilder(".memoContent:\t");
				CStringFacilities.addInStringDescr(wSB, "Field", pCurentField);
				CStringFacilities.addInStringDescr(wSB, "Value", pCurentValue);
				pTracer.trace(this, 9, wSB.toString());
			}
		}

	}

	public void warning(CXmlException ex) {
		addError(CException.eInString(ex));
	}

	public void error(CXmlException ex) {
		addError(CException.eInString(ex));
	}

	/**
	 * Records the message like warning and error and does not rethrow it.
	 */
	public void fatalError(CXmlException ex) throws CXmlException {
		addError(CException.eInString(ex));
	}

	public void localAddLineObj(Object aObject, int aLevel, String aLine) {
		pTracer.trace(aObject, aLevel, aLine);
	}
}
