/*
 * Builds the outcome of one remote execution from an XML element. The constructor looks up the
 * action definition for the protocol number and action id, then uses that definition's argument
 * and extension counts to decide which parts to read: error attributes, the main result, returned
 * parameters and debug info. The parsed values are kept in fields, and getAckResiDatas hands them
 * back as one ordered list. When tracing is on, each step borrows a trace buffer from the tracer
 * and returns it afterwards.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefXmlTags;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CIxvodexExecIstResult implements IDescriber, ITraceDescriber {
	static final String				NULL_LABEL					= "null";
	static final String				LIB_METHOD_AOP				= "addOneParam";
	static final String				LIB_IST						= "Ist";
	static final String				LIB_METHOD_INITERR			= "initErr";
	static final String				LIB_METHOD_INITDEBUG		= "initDebugInfo";
	static final String				LIB_METHOD_INITPARAMS		= "initParams";
	static final String				LIB_METHOD_INITRESU			= "initResu";
	static final String				LIB_ERRM					= "Errm";
	static final String				LIB_NBPARAMS				= "NbParams";
	static final String				LIB_HASRESU					= "hasResu";

	private ITracer					pTracer;
	private CStructIst				pIst;
	private ArrayList<CStructParam>	pSpgmParams					= new ArrayList<CStructParam>();
	private CResources				pIxvodexResources;
	private int						pRemoteProtocolNum;
	private Integer					pErrl						= null;
	private String					pErrm						= null;
	private Integer					pErrn						= null;
	private String					pErrp						= null;
	private Integer					pErrt						= null;
	private CStructResu				pResult;
	private ArrayList<CStructResu>	pDebugInfo					= null;
	private CDefAction				pDefAction					= null;

	CIxvodexExecIstResult(final ITracer aTracer, final CResources aResources, final String aAdxId, final Element aExeciElmt, final int aRemoteProtocolNum, final int actionId) throws Exception {
		// The definition is fetched before anything else because its argument and extension counts
		// decide which parts of the element are read below.
		pDefAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(aRemoteProtocolNum).findAction(actionId);

		pTracer = aTracer;
		if (pTracer.isTraceCallsOn()) {
			traceConstructor(aAdxId);
		}
		pDebugInfo = new ArrayList<CStructResu>();
		pIxvodexResources = aResources;
		pRemoteProtocolNum = aRemoteProtocolNum;
		pIst = new CStructIst(pTracer, aAdxId);
		// The result starts as a null result, so an element without a resu child still leaves a
		// non-null entry for getAckResiDatas.
		pResult = CStructResu.newResuNull(aTracer);

		int sizeArg = pDefAction.getDefinitionArgs().size();
		int sizeExtends = pDefAction.getDefinitionExtends().size();

		// each extension defined for the action enables one more section to read, in order
		int i = 0;
		// The error attributes depend on the argument count, not the extension count: any argument
		// at all (sizeArg > 0) triggers initErr.
		if (sizeArg > i++) {
			initErr(aExeciElmt);
		}

		// The counter restarts for extensions. With 1 extension only the result is read; with 2
		// the parameters are read too; with 3 or more the debug info is read as well.
		i = 0;
		if (sizeExtends > i++) {
			initResu(aExeciElmt);
		}

		if (sizeExtends > i++) {
			initParams(aExeciElmt);
		}

		if (sizeExtends > i++) {
			initDebugInfo(aExeciElmt);
		}

	}

	int getRemoteProtocolNum() {
		return pRemoteProtocolNum;
	}

	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "ist", getIstLabel());
		return aSB;
	}

	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		aTB.appendDescr("ist", new String[] { getIstLabel() });
		return aTB;
	}

	/**
	 * Throws NumberFormatException for a missing or non-numeric attribute, which aborts the whole
	 * construction.
	 */
	private int AttToInt(final String aValue) {
		return Integer.parseInt(aValue);
	}

	/**
	 * The offending type is put into the localized message, with a literal label standing in when
	 * the type is null.
	 */
	String buildErrTypMessage(final String aType) {
		return getIxvodexResources().getMessage("not.a.typ.of.resu", new Object[] { (aType != null) ? aType : NULL_LABEL });
	}

	/**
	 * Both a type shorter than two characters and a type with no mapping (a negative code) raise
	 * error 55 with the same message.
	 */
	private int convertResuTyp(final String aType) throws Exception {
		if ((aType == null) || (aType.length() < 2)) { throw new CCommException(55, buildErrTypMessage(aType)); }
		int wResuTyp = CDefXmlTags.xmlAttribTypToResuTyp(aType);
		if (wResuTyp < 0) { throw new CCommException(55, buildErrTypMessage(aType)); }
		return wResuTyp;
	}

	/**
	 * The entries always come in this order: Ist, errn, errl, errp, errt, errm, result, parameter
	 * list, debug list. The debug list is empty unless initDebugInfo ran, and the error entries
	 * stay null unless initErr ran.
	 */
	ArrayList<Object> getAckResiDatas() {
		ArrayList<Object> wDatas = new ArrayList<Object>();
		wDatas.add(pIst);
		wDatas.add(pErrn);
		wDatas.add(pErrl);
		wDatas.add(pErrp);
		wDatas.add(pErrt);
		wDatas.add(pErrm);
		wDatas.add(pResult);
		wDatas.add(pSpgmParams);
		wDatas.add(pDebugInfo);
		return wDatas;
	}

	CResources getIxvodexResources() {
		return pIxvodexResources;
	}

	private String getIstLabel() {
		return ((pIst != null) ? pIst.toStringDescr() : NULL_LABEL);
	}

	/**
	 * Used as the starting capacity of the builder in toStringDescr.
	 */
	public int getLengthOfDescr() {
		return 64;
	}

	/**
	 * The numeric attributes errn, errl and errt must parse as integers, or the setters throw.
	 * errm and errp are kept as raw strings.
	 */
	private void initErr(final Element aExeciElmt) throws Exception {
		String wErrm = aExeciElmt.getAttribute("errm");

		if (pTracer.isTraceParametersOn()) {
			traceInitErr(wErrm);
		}

		setErrn(aExeciElmt.getAttribute("errn"));
		setErrm(wErrm);
		setErrp(aExeciElmt.getAttribute("errp"));
		setErrl(aExeciElmt.getAttribute("errl"));
		setErrt(aExeciElmt.getAttribute("errt"));
	}

	private void initDebugInfo(final Element aExeciElmt) throws Exception {
		NodeList wDebugElem = aExeciElmt.getElementsByTagName("debuginfo");
		Element wExecTrace = null;
		Element wExcepTrace = null;
		Element wTotalDuration = null;
		Element wExecDuration = null;

		// Four null results are added up front, so every index exists before any tag is
		// written. Each tag found writes into its own entry, in the order read below.
		pDebugInfo.add(CStructResu.newResuNull(pTracer));
		pDebugInfo.add(CStructResu.newResuNull(pTracer));
		pDebugInfo.add(CStructResu.newResuNull(pTracer));
		pDebugInfo.add(CStructResu.newResuNull(pTracer));

		// getElementsByTagName matches debuginfo elements at any depth. When there are several, a
		// later one overwrites the values a previous one set.
		if (wDebugElem != null) {
			for (int i = 0; i < wDebugElem.getLength(); i++) {
				Element wElem = (Element) wDebugElem.item(i);

				// Entry 0 holds the exception detail, 1 the total duration, 2 the execution
				// duration and 3 the trace. These indexes match the four entries pre-filled above.
				wExcepTrace = CDomFacilities.getFirstChildElmtByTag(wElem, "exceptiondetail");
				if (wExcepTrace != null) {
					pDebugInfo.get(0).setValue(125, wExcepTrace.getTextContent());
				}

				wTotalDuration = CDomFacilities.getFirstChildElmtByTag(wElem, "totalduration");
				if (wTotalDuration != null) {
					pDebugInfo.get(1).setValue(47, wTotalDuration.getTextContent());
				}

				wExecDuration = CDomFacilities.getFirstChildElmtByTag(wElem, "execduration");
				if (wExecDuration != null) {
					pDebugInfo.get(2).setValue(47, wExecDuration.getTextContent());
				}

				wExecTrace = CDomFacilities.getFirstChildElmtByTag(wElem, "trace");
				if (wExecTrace != null) {
					pDebugInfo.get(3).setValue(125, wExecTrace.getTextContent());
				}
			}
		}

		// All four entries are traced, even when parameter tracing is off, and entries with no
		// matching tag still hold their null value.
		for (CStructResu item : pDebugInfo) {
			traceInitDebug(item.getValue());
		}
	}

	private void initParams(final Element aExeciElmt) throws Exception {
		// Parameters are collected in document order from every descendant param element, not only
		// from direct children.
		NodeList wParamElmts = aExeciElmt.getElementsByTagName("param");
		int wMax = wParamElmts.getLength();
		if (pTracer.isTraceParametersOn()) {
			traceInitParams(wMax);
		}
		for (int wI = 0; wI < wMax; wI++) {

			Element wParamElmt = (Element) wParamElmts.item(wI);

			String wNum = wParamElmt.getAttribute("num");
			String wPoste = wParamElmt.getAttribute("poste");
			// Each param must contain a resu child; its typ attribute is converted when the
			// parameter is added.
			Element wResuElmt = CDomFacilities.getFirstChildElmtByTag(wParamElmt, "resu");
			String wType = wResuElmt.getAttribute("typ");
			String wValue = CDomFacilities.getFirstTextValue(wResuElmt);
			// For example, num="2" poste="0" with a resu of some known typ becomes one
			// CStructParam that is appended to pSpgmParams.
			setOneParam(AttToInt(wNum), AttToInt(wPoste), wType, wValue);
		}
	}

	private void initResu(final Element aExeciElmt) throws Exception {
		Element wResuElmt = CDomFacilities.getFirstChildElmtByTag(aExeciElmt, "resu");
		boolean wHasResu = (wResuElmt != null);

		if (pTracer.isTraceParametersOn()) {
			traceInitResu(wHasResu);
		}

		// With no resu element the result stays the null result set in the constructor.
		if (!wHasResu) {
			return;
		}

		String wValue = CDomFacilities.getFirstTextValue(wResuElmt);
		String wType = wResuElmt.getAttribute("typ");

		setResult(wType, wValue);
	}

	void setErrl(final String aErrl) {
		// new Integer rejects non-numeric text with NumberFormatException, leaving the field
		// unchanged.
		pErrl = new Integer(aErrl);
	}

	void setErrm(final String aErrm) {
		pErrm = aErrm;
	}

	void setErrn(final String aErrn) {
		pErrn = new Integer(aErrn);
	}

	void setErrp(final String aErrp) {
		pErrp = aErrp;
	}

	void setErrt(final String aErrt) {
		pErrt = new Integer(aErrt);
	}

	/**
	 * Each call appends. Parameters that share a num are all kept, in call order.
	 */
	void setOneParam(final int aNum, final int aPoste, final int aResuTyp, final String aValue) {
		CStructParam wParam = new CStructParam(pTracer, true, aNum, aPoste, aResuTyp, aValue);
		pSpgmParams.add(wParam);
		if (pTracer.isTraceParametersOn()) {
			traceAddOneParam(wParam);
		}
	}

	/**
	 * The type is converted first, so an unknown type throws before anything is appended.
	 */
	void setOneParam(final int aNum, final int aPoste, final String aResuTyp, final String aValue) throws Exception {
		setOneParam(aNum, aPoste, convertResuTyp(aResuTyp), aValue);
	}

	void setResult(final int aResuTyp, final String aValue) {
		pResult = new CStructResu(pTracer, aResuTyp, aValue);
	}

	/**
	 * Conversion happens before assignment, so a bad type leaves the previous result in place.
	 */
	void setResult(final String aResuTyp, final String aValue) throws Exception {
		setResult(convertResuTyp(aResuTyp), aValue);
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Every trace helper follows the same pattern: pop a buffer, fill it, trace at a level (1 for
	 * the constructor, 5 for the other helpers), then push the buffer back so the tracer can reuse
	 * it.
	 */
	private void traceAddOneParam(final CStructParam aParam) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_AOP);
		aParam.addDescrInTB(wTB);
		pTracer.trace(this, 5, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * This runs before pIst is created, so it describes the raw id passed in rather than the Ist
	 * label.
	 */
	private void traceConstructor(final String aAdxId) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendConstructorName();
		wTB.appendDescr(LIB_IST, new String[] { aAdxId });
		pTracer.trace(this, 1, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceInitErr(final String aErrm) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_INITERR);
		wTB.appendDescr(LIB_ERRM, new String[] { aErrm });
		pTracer.trace(this, 5, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceInitDebug(final String debugInfoStr) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_INITDEBUG);
		wTB.appendDescr("DebugInfo", new String[] { debugInfoStr });
		pTracer.trace(this, 5, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceInitParams(final int aNbParams) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_INITPARAMS);
		wTB.appendDescr(LIB_NBPARAMS, aNbParams);
		pTracer.trace(this, 5, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	private void traceInitResu(final boolean aHasResu) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_INITRESU);
		wTB.appendDescr(LIB_HASRESU, aHasResu);
		pTracer.trace(this, 5, wTB);
		pTracer.pushTraceBuffer(wTB);
	}
}
