/*
 * Holds one request received by the web server, from its raw XML and parsed DOM through its single
 * action to the result text sent back. The String constructor runs three steps in order:
 * initRequest parses the XML and reads the request id, initAction copies the only A element's
 * attributes into pActionDef and stores its child element or text as the action value, and
 * parseXmlRequest passes the same text to a CRequestSaxHandler that is given this instance. Any
 * failure in those steps is wrapped twice in CX3WebException. The action definition then feeds
 * getActionServerParams, the typed parameter getters, setConfig and the simulation hooks driven by
 * the "S" parameter, while setResult and getResultInBytes produce the reply, with NTLM parts
 * removed from the text when an NTLM user is set.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.protocol.CStructIstDatas;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.zenvonor.x3.thread.util.ITracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Implements ITraceDescriber so that tracers can ask the request to describe itself through
 * addDescrInTB and toStringDescr.
 */
public class CRequest implements ITraceDescriber {

	/**
	 * Removed from the result text by setResult, along with the NTLM domain, the host name and
	 * every "~", whenever an NTLM user is set.
	 */
	public static final String NTLM_PREFIX = "~NTLM~";

	static final String LIB_KIND = "KindOfHttpRequest";
	static final String LIB_HASACTIONPARAMS = "hasActionParams";
	static final String LIB_NB_ACTION_ATTRS = "NbActionsAttributs";
	static final String LIB_NB_CONF_PARAMS = "NbConfigParams";
	static final String LIB_XMLSIZE = "xmlSize";
	static final String LIB_CONVERT = "Convert config param:";
	static final String LIB_ADD = "Add config param:";
	static final String LIB_SIMU_EXCEP = "Exception";
	static final String LIB_SIMU_TEMPO = "tempo";

	static final String LIB_METHOD_INITACTIONDEF = "initActionDef";
	static final String LIB_METHOD_SETCONFIG = "setConfigNode";
	static final String LIB_METHOD_SETBROWSER = "setInfosBrowser";
	static final String LIB_METHOD_PUTONEACTIONPARAM = "putOneActionParam";
	static final String LIB_METHOD_SIMU500 = "simu500";
	static final String LIB_METHOD_SIMU_EXCEPTION = "simuException";
	static final String LIB_METHOD_SIMU_BEFORE = "simu500Before";
	static final String LIB_METHOD_SIMU_AFTER = "simu500After";
	static final String LIB_METHOD_SEND_EXCEPTION = "sendSimuException";
	static final String LIB_METHOD_SEND_EXCEPTION500 = "sendSimuException500";

	static final String MESS_ERR_CANT_PUT = "Can't find attribut [%s] to put it in config.";
	static final String MESS_ONLY_ONE_ACTION_IN_REQUEST = "Only one action authorized in a request";

	/**
	 * Both operands are compile-time constants, so the concatenation is folded when compiled and
	 * the later declaration of the second one does not matter here; simu500 fills the two %s slots
	 * with the suffix and the tempo.
	 */
	private static final String SIMU_HTTP500_MESSAGE = "SIMU HTTP 500" + CRequest._SIMU_HTTP500_MESSAGE_LIB;
	private static final String _SIMU_HTTP500_MESSAGE_LIB = " Exception sent [%s] the ixvodex server call. Waiting during [%s] milliseconds before sending the HTTP response.";

	/**
	 * Values of pKindOfReply; only REPLY_XML gives the MIME type text/xml, while REPLY_HTML and
	 * REPLY_ERROR both give text/html.
	 */
	static final int REPLY_XML = 1;
	static final int REPLY_HTML = 2;
	static final int REPLY_ERROR = 3;

	/**
	 * Key of the action parameter that drives the simulation hooks; its value is matched by
	 * prefix, and an optional number after a comma is the wait, e.g. "before,2000".
	 */
	public static final String ACTION_SIMU_ERROR = "S";
	public static final String ACTION_SIMU_EXCEPTION = "exception";
	public static final String ACTION_SIMU_EXCEPTION_MESS = "SIMU EXCEPTION ";
	public static final String ACTION_SIMU_HTTP500_BEFORE = "before";
	public static final String ACTION_SIMU_HTTP500_AFTER = "after";
	public static final String ACTION_SIMU_HTTP500_MESS = "SIMU HTTP 500";

	/**
	 * Action parameters that setConfig copies into the config after the config's own XML
	 * parameters.
	 */
	public static final String ACTION_SOURCE_LOCAL_PAGES = "j";
	public static final String ACTION_SOURCE_ADX_PAGES = "k";
	public static final String ACTION_SIMU_NOREPLYAVAILABLE = "noreplyavailable";

	/**
	 * "a" is both ACTION_PARAMADX_USER and ACTION_P01: the action value is stored under "a", which
	 * is why getActionServerParams starts at index 0 only when that value is a string.
	 */
	public static final String ACTION_PARAMADX_USER = "a";
	public static final String ACTION_PARAMADX_PASS = "b";
	public static final String ACTION_PARAMOS_USER = "h";
	public static final String ACTION_PARAMOS_PASS = "i";
	public static final String ACTION_URL = "URL";
	private static final String ACTION_TYPE = "T";

	static final String ACTION_P01 = "a";
	static final String ACTION_P02 = "b";
	static final String ACTION_P03 = "c";
	static final String ACTION_P04 = "d";
	static final String ACTION_P05 = "e";
	static final String ACTION_P06 = "f";
	static final String ACTION_P07 = "g";
	static final String ACTION_P08 = "h";
	static final String ACTION_P09 = "i";
	static final String ACTION_P10 = "j";
	static final String ACTION_P11 = "k";
	static final String ACTION_P12 = "l";
	static final String ACTION_P13 = "m";
	static final String ACTION_P14 = "n";
	static final String ACTION_P15 = "o";
	static final String ACTION_P16 = "p";
	static final String ACTION_P17 = "q";
	static final String ACTION_P18 = "r";
	static final String ACTION_P19 = "s";
	static final String ACTION_P20 = "t";
	static final String ACTION_P21 = "u";
	static final String ACTION_P22 = "v";
	static final String ACTION_P23 = "w";
	static final String ACTION_P24 = "x";
	static final String ACTION_P25 = "y";
	static final String ACTION_P26 = "z";

	/**
	 * Ordered keys "a" to "z" that getActionServerParams reads until the first one missing; the
	 * array is public and not final.
	 */
	public static String[] ACTION_Ps = { ACTION_P01, ACTION_P02, ACTION_P03, ACTION_P04, ACTION_P05, ACTION_P06,
			ACTION_P07, ACTION_P08, ACTION_P09, ACTION_P10, ACTION_P11, ACTION_P12, ACTION_P13, ACTION_P14, ACTION_P15,
			ACTION_P16, ACTION_P17, ACTION_P18, ACTION_P19, ACTION_P20, ACTION_P21, ACTION_P22, ACTION_P23, ACTION_P24,
			ACTION_P25, ACTION_P26 };

	/**
	 * Attribute names of the root element, read by initRequestAttributs; "ID" is also read by
	 * initRequest(String).
	 */
	private static final String ATTR_MAIN_MOTHER_NUMBER = "CM";
	static final String ATTR_MAIN_CONNECT_NUMBER = "C";

	/**
	 * Same key "c" as ACTION_P03, so the language attribute also appears as a positional server
	 * parameter when "a" and "b" are present.
	 */
	private static final String ATTR_ACTION_LANG = "c";
	static final String ATTR_MAIN_INTERNAL = "ID";
	static final String ATTR_ACTION_ID = "I";

	/**
	 * A is the action element, of which at most one is allowed; the content of the D element
	 * becomes pDatas.
	 */
	private static final String NODE_ACTION = "A";
	private static final String NODE_DATA = "D";

	/**
	 * getBoolActionParam treats "1" exactly, or "yes" in any letter case, as true; anything else,
	 * including a missing parameter, is false.
	 */
	static final String BOOL_YES = "yes";
	static final String BOOL_1 = "1";

	/**
	 * Returned as a sentinel by getStringActionParam, which hasStringActionParam detects by
	 * reference identity.
	 */
	private static final String EMPTY = "";

	/**
	 * Holds the action element's attributes plus the action value under "a"; the String
	 * constructor starts it as null and initAction creates it, while the other constructors supply
	 * an empty Properties.
	 */
	private Properties pActionDef;

	private int pActionId = 0;
	/**
	 * At most one of these two flags is true, as kept by the three setActionValue methods; both
	 * false means the value is a string.
	 */
	private boolean pActionWithElmt = false;
	private boolean pActionWithIstDatas = false;

	/**
	 * Cache of the bytes last produced by getResultInBytes; setResult clears it so a stale
	 * encoding is never reported by getLengthOfBytesResult.
	 */
	private byte[] pBytesResult = null;
	/**
	 * Set from the root attributes by initRequestAttributs, where a missing attribute gives -1;
	 * zero means they were never set.
	 */
	private int pConnectionNumber = 0;
	private CRequestConfig pConfig = null;
	private String pDatas = EMPTY;
	private Document pDom;
	private int pInternalRequestId;
	private final long pNumber;
	/**
	 * 'Q' marks a query request and 'X' an XML request; the copy constructor uses 'S'.
	 */
	private final char pKindOfHttpRequest;
	private int pMotherNumber = 0;

	/**
	 * Defaults to XML until setReplyHTML or setReplyERROR is called.
	 */
	private int pKindOfReply = CRequest.REPLY_XML;
	private boolean pReplyActionOk = false;

	private String pResult = null;
	private String pNtlmHostName = null;
	private String pNtlmDomain = null;
	private String pNtlmUser = null;

	private String queryString;

	private ITracer pTracer;

	// The original XML of the request
	private String pXmlFlow;
	// The flow of Xml given by the browser
	private String pXmlInfosBrowser = null;
	private Calendar startTimeServer;

	private int timeoutRequestClient = 0;
	private ITracker tracker;
	private String x3hsid;

	/**
	 * Builds a request with an empty action definition and no XML: flow, DOM and config stay null
	 * until set.
	 */
	CRequest(ITracer aTracer, long aNumber, char aKindOfHttpRequest) {
		this(aTracer, aNumber, aKindOfHttpRequest, new Properties());
	}

	/**
	 * initRequest must run first because initAction reads the DOM it builds, and parseXmlRequest
	 * then parses the same text a second time with SAX. On any failure the stack trace is printed,
	 * an inner exception keeps the raw XML, and the outer exception carries the localized
	 * "cant.parse.request" message.
	 */
	CRequest(ITracer aTracer, long aNumber, char aKindOfHttpRequest, String aXmlRequest) throws Exception {
		this(aTracer, aNumber, aKindOfHttpRequest, (Properties) null);

		try {
			initRequest(aXmlRequest);
			initAction(getDom());
			parseXmlRequest(aXmlRequest);

		} catch (Throwable e) {
			e.printStackTrace();

			final StringBuilder wSB = new StringBuilder();
			wSB.append("RequestData:\n");
			wSB.append(aXmlRequest);

			final CX3WebException wE = new CX3WebException(CX3WebException.EXCEP_CANT_PARSE, wSB.toString(), e);
			final String wMess = CWebAppSvc.getWebAppResources().getMessage("cant.parse.request");

			throw new CX3WebException(CX3WebException.EXCEP_CANT_PARSE, wMess, wE);
		}

	}

	/**
	 * Shares the XML flow, the DOM and the request id of the origin, but starts with an empty
	 * action definition and copies no action, config, reply kind or result.
	 */
	CRequest(ITracer aTracer, long aNumber, CRequest aRequestOrigin) throws Exception {
		this(aTracer, aNumber, 'S', new Properties());
		initRequest(aRequestOrigin);
	}

	/**
	 * Common constructor to which the public ones delegate; the debug trace reports the request
	 * kind and whether an action definition was supplied.
	 */
	private CRequest(ITracer aTracer, long aNumber, char aKindOfHttpRequest, Properties aActionDef) {

		pTracer = aTracer;
		pNumber = aNumber;
		pKindOfHttpRequest = aKindOfHttpRequest;

		pXmlFlow = null;
		pActionDef = aActionDef;

		if (pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(CRequest.LIB_KIND, aKindOfHttpRequest);
			wTB.appendDescr(CRequest.LIB_HASACTIONPARAMS, hasActionDef());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Does nothing when there is no action definition; otherwise the new value replaces any value
	 * held under the same key.
	 */
	void addActionParam(String aParamId, String aValue) {
		if (hasActionDef()) {
			if (pActionDef.containsKey(aParamId)) {
				pActionDef.remove(aParamId);
			}
			setActionParam(aParamId, aValue);
		}
	}

	/**
	 * Creates the config on first use, so it can be called before setConfig.
	 */
	public void addConfigParam(String aParam, String aValue) {
		initConfig();
		pConfig.setParam(aParam, aValue);
	}

	/**
	 * Appends the same six items that toStringDescr formats, for the tracer's buffer.
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {

		aTB.appendDescr("hasActionDef", hasActionDef());
		aTB.appendDescr("KindOfValue", new String[] { getKindOfValue() });
		aTB.appendDescr("ValueClassName", new String[] { getActionValueClassName() });

		aTB.appendDescr("InternalRequestId", pInternalRequestId);
		aTB.appendDescr("ConnectionNumber", pConnectionNumber);
		aTB.appendDescr("MotherNumber", pMotherNumber);

		return aTB;
	}

	/**
	 * Méthode servant à ajouter le descriptif d'un attribut d'action dans le tampon
	 * d'affichage. - Et de limiter la taille des attributs affichés à 256.
	 *
	 * @param aSB
	 * @param aEntry
	 */
	private void addOneAttributInStringDescr(StringBuilder aSB, Map.Entry<Object, Object> aEntry) {
		// Uses the value's toString because the value may be an Element or a CStructIstDatas; e.g.
		// a 300-character value prints "key=[" then its first 256 characters, the truncation note
		// and "]".
		aSB.append(aEntry.getKey()).append('=').append('[');
		final String wValue = aEntry.getValue().toString();
		if (wValue.length() > 256) {
			aSB.append(wValue.substring(0, 256));
			aSB.append("... trucated at 256");
		} else {
			aSB.append(wValue);
		}
		aSB.append(']');
	}

	/**
	 * Decode one format separator parameter (num.symbol.thousand &
	 * num.symbol.decimal) of the config parameters.
	 *
	 * @param aParamId
	 */
	private void decodeParamSeparator(String aParamId) {

		// Only a parameter already present is rewritten: "space" becomes " ", "none" becomes "",
		// and any other value, such as ",", is kept as it is.
		final String wSep = hasConfig() ? pConfig.getProperty(aParamId) : null;

		if (wSep != null) {
			// Decode and replace this parameter if it is present.
			pConfig.put(aParamId, separatorParamToString(wSep));

			if (pTracer.traceLevelFilter(9)) {
				final CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(CRequest.LIB_METHOD_SETCONFIG);
				wTB.append(CRequest.LIB_CONVERT);
				wTB.appendDescr(aParamId, new String[] { wSep, pConfig.getProperty(aParamId) });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	Properties getActionDef() {
		return pActionDef;
	}

	int getActionDefSize() {
		// Returns -1 rather than 0 so that a missing definition can be told apart from an empty
		// one.
		return hasActionDef() ? pActionDef.size() : -1;
	}

	int getActionId() {
		return pActionId;
	}

	public String getActionIdStr() {
		return String.valueOf(getActionId());
	}

	/**
	 * X3 action ids are named through CDefAction, any other id through CParamsName.
	 */
	public String getActionInfos() {
		final int wId = getActionId();
		return CDefAction.isActionX3(wId) ? CDefAction.actionServerToString(wId)
				: CParamsName.actionToString(wId);
	}

	/**
	 * Reads parameter "b" as a string, which gives "" when it is missing.
	 */
	String getActionIst() {
		return getStringActionParam(CRequest.ACTION_PARAMADX_PASS);
	}

	Object getActionParam(String aParamId) {
		if (!hasActionDef()) {
			return null;
		}
		return pActionDef.get(aParamId);
	}

	String getActionParamStr(String aParamId) {
		return (String) getActionParam(aParamId);
	}

	String getActionParamURL() {
		return getStringActionParam(CRequest.ACTION_URL);
	}

	/**
	 * The first item is the "I" attribute as an Integer, so "I" must be present and numeric or
	 * Integer's constructor throws NumberFormatException. Example: I="12", an Element value,
	 * b="x", c="y", e="z" gives [12, element, "x", "y"]; "e" is never read because "d" is missing.
	 */
	ArrayList<Object> getActionServerParams() {
		final ArrayList<Object> wArrayList = new ArrayList<>();
		wArrayList.add(new Integer(pActionDef.getProperty(CRequest.ATTR_ACTION_ID)));

		if (hasActionWithElmt()) {
			wArrayList.add(getActionValueElmt());
		}
		else if (hasActionWithIstdatas()){
			wArrayList.add(getActionValueIstDatas());
		}

		final int wMax = CRequest.ACTION_Ps.length;

		// Index 0 is key "a", the action value; an Element or CStructIstDatas value was already
		// added above, so the loop starts at "b", while a string value is picked up by the loop
		// itself.
		int wI = hasActionWithString() ? 0 : 1;

		// Add the consecutive parameters until the first missing one.
		while (wI < wMax) {
			final String wParam = pActionDef.getProperty(CRequest.ACTION_Ps[wI]);
			if (wParam != null) {
				wArrayList.add(wParam);
				wI++;
			} else {
				// Setting the index to the maximum ends the loop at the first gap, so later
				// parameters are never read.
				wI = wMax;
			}
		}
		return wArrayList;
	}

	/**
	 * Null when the parameter is absent; pActionDef must not be null here.
	 */
	String getActionSimuError() {
		return (String) pActionDef.get(CRequest.ACTION_SIMU_ERROR);
	}

	// Return schedule tempo from action error param.
	long getActionSimuTempo() {
		// Example: "after,1500" gives 1500, while "after" or "after,abc" gives -1 because a failed
		// parse is ignored; the simulation parameter must be present, which the callers check
		// through its prefix first.
		long wTempo = -1;
		final String wActionSimuError = getActionSimuError();
		final int wPosComa = wActionSimuError.indexOf(',');
		if (wPosComa != -1) {
			try {
				wTempo = Long.parseLong(wActionSimuError.substring(wPosComa + 1));
			} catch (final Exception e) {
			}
		}
		return wTempo;
	}

	/**
	 * A missing or blank "T" parameter gives 0, as does a non-numeric one, after a trace.
	 */
	public int getActionType() {
		return strParamToInt(getStringActionType());
	}
	
	private Object getActionValue() {
		return getActionParam(CRequest.ACTION_PARAMADX_USER);
	}

	String getActionValueClassName() {
		// Reports the value's simple class name, or "no value" when key "a" is absent.
		return hasActionValue() ? CStringFacilities.getClasseName(getActionValue().getClass()) : "no value";
	}

	Element getActionValueElmt() {
		// The flag is checked before casting so that a string value never reaches the cast.
		return pActionWithElmt ? (Element) getActionValue() : null;
	}

	CStructIstDatas getActionValueIstDatas() {
		return pActionWithIstDatas ? (CStructIstDatas) getActionValue() : null;
	}

	/**
	 * Returns the text of the first "resu" child of the element value, or null when the value is
	 * not an element.
	 */
	String getActionValueResuText() throws Exception {
		if (!pActionWithElmt) {
			return null;
		}
		final Element wResuElmt = CDomFacilities.getFirstChildElmtByTag(getActionValueElmt(), "resu");
		return CDomFacilities.getTextValue(wResuElmt);
	}

	String getActionValueStr() {
		// Null for an element or structured value; otherwise the string under "a", which may
		// itself be null when no value was stored.
		return pActionWithElmt || pActionWithIstDatas ? null : (String) getActionValue();
	}

	boolean getBoolActionParam(String aParamId) {
		final String wValue = getStringActionParam(aParamId);
		return wValue.equals(CRequest.BOOL_1) || wValue.equalsIgnoreCase(CRequest.BOOL_YES);
	}

	public CRequestConfig getConfig() {
		return pConfig;
	}

	/**
	 * -1 when no config exists, to tell it apart from an empty config.
	 */
	int getConfigSize() {
		return hasConfig() ? pConfig.size() : -1;
	}

	String getConnectionLang() {
		return getStringActionParam(CRequest.ATTR_ACTION_LANG);
	}

	public int getConnectionNumber() {
		return pConnectionNumber;
	}

	String getDatas() {
		return pDatas;
	}

	Document getDom() {
		return pDom;
	}

	public int getIntActionParam(String aParam) {
		return strParamToInt(getStringActionParam(aParam));
	}

	private String getKindOfValue() {

		// Checks the flags in the same order as getActionServerParams, so the label matches the
		// way parameters are built.
		if (hasActionWithElmt()) {
			return "ActionWithElmt";
		}

		if (hasActionWithIstdatas()) {
			return "ActionWithIstdatas";
		}

		else if  (hasActionWithString()) {
			return "ActionWithString";
		}

		return "???";
	}

	public int getLengthOfBytesResult() {
		// -1 means no bytes were produced since the last setResult, while getResultLength below
		// returns 0 for a missing result.
		return pBytesResult != null ? pBytesResult.length : -1;
	}

	public int getLengthOfResult() {
		return pResult != null ? pResult.length() : -1;
	}

	int getLengthOfXml() {
		return pXmlFlow.length();
	}

	public String getMimeTypeOfResult() {
		return isXmlResult() ? "text/xml" : "text/html";
	}

	int getMotherNumber() {
		return pMotherNumber;
	}

	public String getNtlmDomain() {
		return pNtlmDomain;
	}

	public String getNtlmHostName() {
		return pNtlmHostName;
	}

	public String getNtlmUser() {
		return pNtlmUser;
	}

	long getNumber() {
		return pNumber;
	}

	public String getQueryString() {
		return queryString;
	}

	int getRequestId() {
		return pInternalRequestId;
	}

	String getResult() {
		return pResult;
	}

	byte[] getResultInBytes(String aCharset) {
		// With no result an empty array is returned and nothing is cached. An unsupported charset
		// name makes String.getBytes throw; the error is traced and the platform default charset
		// is used, without filling the cache.
		if (pResult == null) {
			return new byte[0];
		}
		try {
			pBytesResult = pResult.getBytes(aCharset);
			return pBytesResult;
		} catch (final Throwable e) {
			pTracer.trace(this, "getResultInBytes", e);
			return pResult.getBytes();
		}
	}

	int getResultLength() {
		return pResult != null ? pResult.length() : 0;
	}

	public Calendar getStartTimeServer() {
		return startTimeServer;
	}

	String getStringActionParam(String aParamId) {
		// A non-string value, such as the Element under "a", makes the cast fail; that is traced
		// and turned into the EMPTY sentinel, just like a missing key.
		try {

			final String wValue = (String) pActionDef.get(aParamId);
			if (wValue != null) {
				return wValue;
			}
			if (pTracer.traceLevelFilter(9)) {
				final CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("getStringActionParam");
				wTB.appendDescr("Unknown attribut", new String[] { aParamId });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			return CRequest.EMPTY;
		} catch (final Exception e) {
			pTracer.trace(this, "getStringActionParam", e);
			return CRequest.EMPTY;
		}
	}

	String getStringActionType() {
		return getStringActionParam(CRequest.ACTION_TYPE);
	}	
	
	public String getStringConnectionNumber() {
		return Integer.toString(pConnectionNumber);
	}

	public String getStringDatas() {
		// The capacity is the data length plus 5 bracket characters plus the tag name twice, e.g.
		// data "x" gives 1 + 5 + 2 = 8, exactly the length of "<D>x</D>".
		final StringBuilder wSB = new StringBuilder(pDatas.length() + 5 + (CRequest.NODE_DATA.length() * 2));
		wSB.append('<').append(CRequest.NODE_DATA).append('>');
		wSB.append(pDatas);
		wSB.append('<').append('/').append(CRequest.NODE_DATA).append('>');
		return wSB.toString();
	}

	public String getStringMotherNumber() {
		return Integer.toString(pMotherNumber);
	}

	public String getStringRequestId() {
		return Integer.toString(pInternalRequestId);
	}

	public int getTimeoutRequestClient() {
		return timeoutRequestClient;
	}

	ITracer getTracer() {
		return pTracer;
	}

	public ITracker getTracker() {
		return tracker;
	}

	public String getX3hsid() {
		return x3hsid;
	}

	String getXmlFlow() {
		return pXmlFlow;
	}

	String getXmlInfosBrowser() {
		return pXmlInfosBrowser;
	}

	boolean hasActionDef() {
		return pActionDef != null;
	}

	boolean hasActionParam(String aParamId) {
		// Returns false when there is no action definition, instead of failing.
		return hasActionDef() ? pActionDef.containsKey(aParamId) : false;
	}

	boolean hasActionValue() {
		// True whenever key "a" exists, whatever the type of its value.
		return hasActionParam(CRequest.ACTION_PARAMADX_USER);
	}

	boolean hasActionWithElmt() {
		return pActionWithElmt;
	}

	boolean hasActionWithIstdatas() {
		return pActionWithIstDatas;
	}

	boolean hasActionWithString() {
		// True whenever neither flag is set, even if no value was ever stored.
		return !hasActionWithElmt() && !hasActionWithIstdatas();
	}

	boolean hasConfig() {
		return pConfig != null;
	}

	public boolean hasResult() {
		return pResult != null;
	}

	private boolean hasSimu500After() {
		final String wActionSimu = getActionSimuError();
		// Prefix match, so "after,3000" also matches; the same rule holds for the three checks
		// below.
		return wActionSimu != null && wActionSimu.startsWith(CRequest.ACTION_SIMU_HTTP500_AFTER);
	}

	private boolean hasSimu500Before() {
		final String wActionSimu = getActionSimuError();
		return wActionSimu != null && wActionSimu.startsWith(CRequest.ACTION_SIMU_HTTP500_BEFORE);
	}

	private boolean hasSimuException() {
		final String wActionSimu = getActionSimuError();
		return wActionSimu != null && wActionSimu.startsWith(CRequest.ACTION_SIMU_EXCEPTION);
	}

	boolean hasSimuNoReplyAvalaible() {
		final String wActionSimu = getActionSimuError();
		return wActionSimu != null && wActionSimu.startsWith(CRequest.ACTION_SIMU_NOREPLYAVAILABLE);
	}

	boolean hasStringActionParam(String aParamId) {
		// Reference comparison with the sentinel: a missing or unreadable parameter gives false,
		// while an empty value held in another String instance still counts as present.
		return getStringActionParam(aParamId) != CRequest.EMPTY;
	}

	boolean hasXmlInfosBrowser() {
		return pXmlInfosBrowser != null;
	}

	void initAction(Document aDom) throws Exception {

		// More than one action element is rejected before anything is read.
		if (CDomFacilities.countNodeByTagName(aDom, CRequest.NODE_ACTION) > 1) {
			throw new Exception(CRequest.MESS_ONLY_ONE_ACTION_IN_REQUEST);
		}

		final Element wActionElmt = (Element) CDomFacilities.getNodeByTagName(aDom, CRequest.NODE_ACTION);

		// Une action fils, ou du texte.
		pActionId = strParamToInt(wActionElmt.getAttribute(CRequest.ATTR_ACTION_ID));
		// Attributes are copied before the value is set, so the value stored under "a" replaces
		// any attribute of that name.
		initActionDef(wActionElmt.getAttributes());
		final Element wChildElmt = CDomFacilities.getFirstChildElmt(wActionElmt);
		// A child element takes priority, and only without one is the first text value used as a
		// string value.
		if (wChildElmt != null) {
			setActionValueElmt(wChildElmt);
		} else {
			setActionValueStr(CDomFacilities.getFirstTextValue(wActionElmt));
		}

		if (pTracer.isTraceDebugOn()) {
			traceInitAction();
		}
	}
	/**
	 * Creates the definition lazily so that the String constructor, which passes null, gets one
	 * when initAction runs.
	 */
	private void initActionDef() {
		if (pActionDef == null) {
			pActionDef = new Properties();
		}
	}

	/**
	 * Each attribute is stored by its name and text content; entries already present are kept
	 * unless an attribute has the same name.
	 */
	void initActionDef(NamedNodeMap aAttributes) throws Exception {
		initActionDef();

		final int wMax = aAttributes.getLength();

		for (int wI = 0; wI < wMax; ++wI) {
			final Node wNode = aAttributes.item(wI);
			pActionDef.setProperty(wNode.getNodeName(), wNode.getTextContent());
		}

	}

	/**
	 * Creates the config once; later calls keep the existing parameters.
	 */
	private void initConfig() {
		if (!hasConfig()) {
			pConfig = new CRequestConfig(pTracer);
		}
	}

	void initDataNode(CXmlAttributs attrs, String aContent) {
		// The content comes from pXmlFlow rather than the arguments, so the flow must be set;
		// without a D element pDatas becomes the whole flow followed by "setDataNode NULL".
		String wDS = CXmlFacilities.extractXmlTagData(pXmlFlow, NODE_DATA);
		if (wDS == null) {
			wDS = pXmlFlow.concat("setDataNode NULL");
		}
		pDatas = wDS;

	}

	private void initRequest(CRequest aRequest) {
		// Shares references with the origin, so both requests use the same Document object and any
		// change through one is visible through the other.
		pXmlFlow = aRequest.getXmlFlow();
		pDom = aRequest.getDom();
		setRequestId(aRequest.getRequestId());
	}

	private void initRequest(String aXmlRequest) throws Exception {
		pXmlFlow = aXmlRequest;
		pDom = CDomFacilities.getDocument(aXmlRequest);
		// The DOM returns an empty string for an absent attribute, which setRequestId turns into
		// -1; a non-numeric id throws NumberFormatException, which the constructor wraps.
		setRequestId(pDom.getDocumentElement().getAttribute(CRequest.ATTR_MAIN_INTERNAL));
	}

	void initRequestAttributs(CXmlAttributs attrs) {
		// Overwrites the id set by initRequest; each absent attribute gives -1.
		pInternalRequestId = attrs.getIntProperty(CRequest.ATTR_MAIN_INTERNAL, -1);
		pConnectionNumber = attrs.getIntProperty(CRequest.ATTR_MAIN_CONNECT_NUMBER, -1);
		pMotherNumber = attrs.getIntProperty(CRequest.ATTR_MAIN_MOTHER_NUMBER, -1);

		if (pTracer.traceLevelFilter(9)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setRequestAttributs");
			wTB.appendDescr("attrs.size", attrs.size());
			wTB.appendDescr("InternalRequestId", pInternalRequestId);
			wTB.appendDescr("ConnectionNumber", pConnectionNumber);
			wTB.appendDescr("MotherNumber", pMotherNumber);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	boolean isConnectPrimaryAction() {
		return pActionId == CParamsName.ACTION_REQUESTSERVER.CONNEXION.toInt();
	}

	boolean isConnectStopAction() {
		return pActionId == CParamsName.ACTION_REQUESTSERVER.CONNEXION_STOP.toInt();
	}

	public boolean isConnectSubAction() {
		return pActionId == CParamsName.ACTION_REQUESTSERVER.CONNEXION_SEC.toInt();
	}

	boolean isConnectWkfAction() {
		return pActionId == CParamsName.ACTION_REQUESTSERVER.CONNEXION_WKF.toInt();
	}

	public boolean isErrorResult() {
		return pKindOfReply == CRequest.REPLY_ERROR;
	}

	boolean isGenericConnectAction() {
		// A connection stop is not counted as a generic connection.
		return isConnectPrimaryAction() || isConnectSubAction() || isConnectWkfAction();
	}

	public boolean isHtmlResult() {
		return pKindOfReply == CRequest.REPLY_HTML;
	}

	boolean isPooling() {
		return pActionId == CParamsName.ACTION_REQUESTSERVER.POOLING.toInt();
	}

	boolean isQueryRequest() {
		return pKindOfHttpRequest == 'Q';
	}

	public boolean isReplyActionOk() {
		return pReplyActionOk;
	}

	boolean isSrvFinApplSuccess() {
		// Needs both the SRV_FIN_APPL action id and a positive reply flag set through
		// setReplyActionOk.
		return getActionId() == CDefAction.SRV_FIN_APPL && isReplyActionOk();
	}

	boolean isXmlRequest() {
		return pKindOfHttpRequest == 'X';
	}

	public boolean isXmlResult() {
		return pKindOfReply == CRequest.REPLY_XML;
	}

	boolean parseXmlRequest(String aXmlRequest) throws Exception {
		// Returns whatever the SAX handler reports; the handler receives this instance.
		return new CRequestSaxHandler(pTracer, this).parseXmlRequest(aXmlRequest);
	}

	private void putOneActionParam(String aAttributId) {
		// getProperty returns null for a missing or non-string value; in that case an exception is
		// only traced, not thrown. pConfig must exist, which setConfig ensures by calling
		// initConfig first.
		final String wAttributValue = pActionDef.getProperty(aAttributId);
		if (wAttributValue != null) {
			pConfig.put(aAttributId, wAttributValue);
			if (pTracer.traceLevelFilter(9)) {
				final CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(CRequest.LIB_METHOD_PUTONEACTIONPARAM);
				wTB.append(CRequest.LIB_ADD);
				wTB.appendDescr(aAttributId, new String[] { wAttributValue });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		} else {
			pTracer.trace(this, CRequest.LIB_METHOD_PUTONEACTIONPARAM, new Exception(
					CStringFacilities.sprintf(CRequest.MESS_ERR_CANT_PUT, aAttributId)));
		}
	}

	private void sendSimuException(String aMess) throws Exception {
		// Always throws; the trace at level 5 is written only when parameter tracing is on.
		final Exception wException = new Exception(aMess);
		if (pTracer.isTraceParametersOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CRequest.LIB_METHOD_SEND_EXCEPTION);
			wTB.appendDescr(CRequest.LIB_SIMU_EXCEP, new String[] { CException.eMiniInString(wException) });
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		throw wException;
	}

	private void sendSimuException500(String aMess) throws CX3WebException {
		// Always throws a CX3WebException of kind EXCEP_SIMU_500, after the same optional trace as
		// sendSimuException.
		final CX3WebException wException = new CX3WebException(CX3WebException.EXCEP_SIMU_500, aMess);
		if (pTracer.isTraceParametersOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CRequest.LIB_METHOD_SEND_EXCEPTION500);
			wTB.appendDescr(CRequest.LIB_SIMU_EXCEP, new String[] { CException.eMiniInString(wException) });
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		throw wException;
	}

	private String separatorParamToString(String aSeparator) {

		// The comparison ignores letter case, so "SPACE" and "None" also match.
		if (aSeparator.equalsIgnoreCase("space")) {
			return " ";
		}
		if (aSeparator.equalsIgnoreCase("none")) {
			return "";
		}
		return aSeparator;
	}

	void setActionId(String aActionId) {
		// Stores the text under "I" and keeps the parsed number; a non-numeric id gives pActionId
		// 0 while "I" keeps the original text.
		setActionParam(CRequest.ATTR_ACTION_ID, aActionId);
		pActionId = strParamToInt(aActionId);
	}

	void setActionParam(String aParamId, Object aValue) {
		// pActionDef must not be null, and Properties, being a Hashtable, throws
		// NullPointerException for a null key or value.
		pActionDef.put(aParamId, aValue);
		if (pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setActionParam");
			wTB.appendDescr("ParamId", new String[] { aParamId });
			if (aValue instanceof String) {
				wTB.appendDescr("Value", new String[] { (String) aValue });
			} else {
				wTB.appendDescr("Value class", aValue.getClass());
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	void setActionParam(String aParamId, String aValue) {
		// Routes String arguments to the Object overload so that both share the same storage and
		// trace.
		setActionParam(aParamId, (Object) aValue);
	}

	void setActionValueElmt(Element aElmt) {
		// Each setter stores the value under "a" and sets both flags, keeping at most one of them
		// true.
		setActionParam(CRequest.ACTION_PARAMADX_USER, aElmt);
		pActionWithElmt = true;
		pActionWithIstDatas = false;
	}

	void setActionValueIstDatas(CStructIstDatas aStructIstDatas) {
		setActionParam(CRequest.ACTION_PARAMADX_USER, aStructIstDatas);
		pActionWithElmt = false;
		pActionWithIstDatas = true;
	}

	void setActionValueStr(String aValue) {
		setActionParam(CRequest.ACTION_PARAMADX_USER, aValue);
		pActionWithElmt = false;
		pActionWithIstDatas = false;
	}

	void setConfig(String wXmlFlow) {

		if (pTracer.traceLevelFilter(9)) {

			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CRequest.LIB_METHOD_SETCONFIG);
			wTB.appendDescr(CRequest.LIB_XMLSIZE, wXmlFlow != null ? wXmlFlow.length() : -1);
			if (wXmlFlow != null) {
				final CXmlFormater wFormater = new CXmlFormater();
				wTB.append('\n').append(wFormater.format(wXmlFlow));
			}
			pTracer.trace(this, 9, wTB);

			pTracer.pushTraceBuffer(wTB);
		}

		// A null or empty flow leaves any existing config untouched. "j" and "k" are copied after
		// the XML parameters, so they replace config parameters of the same name, and the two
		// separators are decoded last.
		if ((wXmlFlow != null) && (wXmlFlow.length() > 0)) {
			initConfig();
			pConfig.addParamsFromXmlFlow(wXmlFlow);
			// Assign some ACTION PARAMS to the CONFIG parameters.
			putOneActionParam(CRequest.ACTION_SOURCE_LOCAL_PAGES);
			putOneActionParam(CRequest.ACTION_SOURCE_ADX_PAGES);
			decodeParamSeparator("num.symbol.thousand");
			decodeParamSeparator("num.symbol.decimal");

			if (pTracer.traceLevelFilter(9)) {
				final CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(CRequest.LIB_METHOD_SETCONFIG);
				wTB.appendDescr(CRequest.LIB_NB_CONF_PARAMS, pConfig.size());
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	/**
	 * Same effect as setXmlFlow below.
	 */
	public void setFlowXML(String aXmlFlow) {
		pXmlFlow = aXmlFlow;
	}

	void setInfosBrowser(String aXmlFlow) {

		if (pTracer.traceLevelFilter(9)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CRequest.LIB_METHOD_SETBROWSER);
			wTB.appendDescr(CRequest.LIB_XMLSIZE, aXmlFlow != null ? aXmlFlow.length() : -1);
			if (aXmlFlow != null) {
				final CXmlFormater wFormater = new CXmlFormater();
				wTB.append('\n').append(wFormater.format(aXmlFlow));
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// A null or empty flow keeps the previous browser information.
		if ((aXmlFlow != null) && (aXmlFlow.length() > 0)) {
			pXmlInfosBrowser = aXmlFlow;
		}
	}

	public void setNtlmDomain(String aUserName) {
		pNtlmDomain = aUserName;
	}

	public void setNtlmHostName(String aUserName) {
		pNtlmHostName = aUserName;
	}

	public void setNtlmUser(String aUserName) {
		pNtlmUser = aUserName;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public void setReplyActionOk(boolean pReplyActionOk) {
		this.pReplyActionOk = pReplyActionOk;
	}

	void setReplyERROR() {
		pKindOfReply = CRequest.REPLY_ERROR;
	}

	void setReplyHTML() {
		pKindOfReply = CRequest.REPLY_HTML;
	}

	void setReplyXML() {
		pKindOfReply = CRequest.REPLY_XML;
	}

	void setRequestId(int aId) {
		pInternalRequestId = aId;
	}

	void setRequestId(String aId) throws Exception {
		// Null or empty gives -1; a non-numeric text throws NumberFormatException.
		setRequestId(aId != null && aId.length() > 0 ? Integer.parseInt(aId) : -1);
	}

	void setResult(String aResult) {
		pResult = aResult;
		// The NTLM domain and host name must be set whenever a user is set, and replaceAll treats
		// them as regular expressions. Example: domain "D", host "H", text "D~NTLM~H~joe" becomes
		// "~NTLM~H~joe", then "H~joe", then "~joe", then "joe".
		if (getNtlmUser() != null) {
			pResult = aResult.replaceAll(getNtlmDomain(), "");
			pResult = pResult.replaceAll(CRequest.NTLM_PREFIX, "");
			pResult = pResult.replaceAll(getNtlmHostName(), "");
			pResult = pResult.replaceAll("~", "");
		}
		// Clears the byte cache so the next getResultInBytes encodes the new text.
		pBytesResult = null;
	}

	void setResultEmpty() {
		// Leaves an empty, non-null result, so hasResult returns true.
		setResult(CRequest.EMPTY);
	}

	public void setStartTimeServer(Calendar startTimeServer) {
		this.startTimeServer = startTimeServer;
	}

	public void setStringConnectionNumber(String aConnectionNumber) {
		// Throws NumberFormatException for a non-numeric text, leaving the old number unchanged.
		pConnectionNumber = Integer.parseInt(aConnectionNumber);
	}

	public void setTimeoutRequestClient(int timeoutRequestClient) {
		this.timeoutRequestClient = timeoutRequestClient;
	}

	public void setTracker(ITracker tracker) {
		this.tracker = tracker;
	}

	public void setX3hsid(String x3hsid) {
		this.x3hsid = x3hsid;
	}

	void setXmlFlow(String aXmlFlow) {
		pXmlFlow = aXmlFlow;
	}

	private void simu500(String aSuffix, long aTempo) throws Exception {

		if (pTracer.traceLevelFilter(5)) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CRequest.LIB_METHOD_SIMU500);
			// Records only whether a wait will happen, not its length.
			wTB.appendDescr(CRequest.LIB_SIMU_TEMPO, aTempo > 0);
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Zero or -1 skips the wait; an interrupted sleep is ignored and the exception is still
		// thrown.
		if (aTempo > 0) {
			try {
				Thread.sleep(aTempo);
			} catch (final Exception e) {
			}
		}
		// Example: suffix "before" with tempo 2000 gives "SIMU HTTP 500 Exception sent [before]
		// the ixvodex server call. Waiting during [2000] milliseconds before sending the HTTP
		// response."
		sendSimuException500(CStringFacilities.sprintf(CRequest.SIMU_HTTP500_MESSAGE, aSuffix, String.valueOf(aTempo)));
	}

	void simu500After() throws Exception {
		// Runs only when the simulation parameter starts with "after"; the wait is the number
		// after the comma, or -1 for none.
		if (hasSimu500After()) {
			final long wTempo = getActionSimuTempo();

			if (pTracer.traceLevelFilter(5)) {
				final CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(CRequest.LIB_METHOD_SIMU_AFTER);
				wTB.appendDescr(CRequest.ACTION_SIMU_ERROR, new String[] { getActionSimuError() });
				wTB.appendDescr(CRequest.LIB_SIMU_TEMPO, wTempo);
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			simu500(CRequest.ACTION_SIMU_HTTP500_AFTER, wTempo);
		}
	}

	void simu500Before() throws Exception {
		// Same as simu500After but for parameters starting with "before".
		if (hasSimu500Before()) {
			final long wTempo = getActionSimuTempo();

			if (pTracer.traceLevelFilter(5)) {
				final CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(CRequest.LIB_METHOD_SIMU_BEFORE);
				wTB.appendDescr(CRequest.ACTION_SIMU_ERROR, new String[] { getActionSimuError() });
				wTB.appendDescr(CRequest.LIB_SIMU_TEMPO, wTempo);
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			simu500(CRequest.ACTION_SIMU_HTTP500_BEFORE, wTempo);
		}
	}

	void simuException() throws Exception {
		if (hasSimuException()) {

			if (pTracer.traceLevelFilter(5)) {
				final CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(CRequest.LIB_METHOD_SIMU_EXCEPTION);
				wTB.appendDescr(CRequest.ACTION_SIMU_ERROR, new String[] { getActionSimuError() });
				pTracer.trace(this, 5, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			// Throws a plain Exception whose message is the ACTION_SIMU_EXCEPTION_MESS constant,
			// not a CX3WebException.
			sendSimuException(CRequest.ACTION_SIMU_EXCEPTION_MESS);

		}
	}

	private int strParamToInt(String aValue) {
		try {
			// "" and a single space give 0; null or text such as " 12" makes the code throw, which
			// is traced and also gives 0.
			if (aValue.equals(CRequest.EMPTY)) {
				return 0;
			}
			if ((aValue.length() == 1) && (aValue.charAt(0) == ' ')) {
				return 0;
			}
			return Integer.parseInt(aValue);
		} catch (final Exception e) {
			pTracer.trace(this, "strParamToInt", e);
			return 0;
		}
	}

	void switchTracer(ITracer aTracer) {
		// Later traces from this request go to the new tracer.
		pTracer = aTracer;
	}

	public String toStringDescr() {
		return toStringDescr(' ');
	}

	public String toStringDescr(char aSeparator) {
		final StringBuilder wSB = new StringBuilder(512);

		CStringFacilities.addInStringDescr(wSB, "hasActionDef", hasActionDef());
		// With a space separator nothing is added between items by this method; any other
		// character is inserted between each pair.
		if (aSeparator != ' ') {
			wSB.append(aSeparator);
		}

		CStringFacilities.addInStringDescr(wSB, "KindOfValue", getKindOfValue());
		if (aSeparator != ' ') {
			wSB.append(aSeparator);
		}

		CStringFacilities.addInStringDescr(wSB, "ValueClassName", getActionValueClassName());
		if (aSeparator != ' ') {
			wSB.append(aSeparator);
		}

		CStringFacilities.addInStringDescr(wSB, "InternalRequestId", pInternalRequestId);
		if (aSeparator != ' ') {
			wSB.append(aSeparator);
		}

		CStringFacilities.addInStringDescr(wSB, "ConnectionNumber", pConnectionNumber);
		if (aSeparator != ' ') {
			wSB.append(aSeparator);
		}

		CStringFacilities.addInStringDescr(wSB, "MotherNumber", pMotherNumber);

		return wSB.toString();
	}

	public String toStringDescrFull() {
		return toStringDescrFull(' ');
	}

	String toStringDescrFull(char aSeparator) {
		final StringBuilder wSB = new StringBuilder(512);
		wSB.append(toStringDescr(aSeparator));

		// pActionDef must not be null here; each entry is preceded by the separator when it is not
		// a space.
		CStringFacilities.addInStringDescr(wSB, "NbAttributs", pActionDef.size());

		if (pActionDef.size() > 0) {
			final Iterator<Map.Entry<Object, Object>> wParams = pActionDef.entrySet().iterator();
			while (wParams.hasNext()) {
				final Map.Entry<Object, Object> wEntry = wParams.next();
				if (aSeparator != ' ') {
					wSB.append(aSeparator);
				}
				addOneAttributInStringDescr(wSB, wEntry);
			}
		}

		if (hasConfig()) {
			if (aSeparator != ' ') {
				wSB.append(aSeparator);
			}
			// The config description follows the action parameters, using the same separator.
			wSB.append(pConfig.toStringDescrFull(String.valueOf(aSeparator)));
		}

		return wSB.toString();
	}

	void traceInitAction() {

		final CTraceBuffer wTB = pTracer.popTraceBuffer();

		wTB.appendMethodName(CRequest.LIB_METHOD_INITACTIONDEF);

		// The count is traced at level 9, while the full description, one item per line, is added
		// only when level 10 is enabled.
		wTB.appendDescr(CRequest.LIB_NB_ACTION_ATTRS, pActionDef.size());
		if (pTracer.traceLevelFilter(10)) {
			wTB.append('\n');
			wTB.append(toStringDescrFull('\n'));
		}

		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

}
