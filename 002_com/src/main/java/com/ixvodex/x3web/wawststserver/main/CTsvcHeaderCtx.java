/*
 * Holds the per-call header (user, password, language, pool alias) and a requestConfig string of
 * '&'-joined key=value parameters built from the trace, debug and return-format settings. Most of
 * those setters call buildRequestConfig, which rebuilds the whole string from the fields, so
 * requestConfig follows the latest setting. The five-argument constructor instead stores the
 * supplied string as it is, until the next such setter replaces it. getRequestConfigWithPrefix
 * appends a counter-based prefix id, and the describe methods report the header for traces while
 * showing only whether a password is set.
 */
package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXQsAbstract;
import com.ixvodex.util.IDescriber;
import org.json.JSONObject;

/**
 * Header of a call, context may include: codeUser, password, codeLang,
 * poolAlias and a config string of url-like parameters, which is put on the
 * call context.
 * 
 */
public class CTsvcHeaderCtx implements IDescriber, ITraceDescriber {
	// ==================================================================================================
	public final static int LEVEL_IN = 1;
	public final static int LEVEL_OUT = 2;
	/**
	 * 3 equals LEVEL_IN | LEVEL_OUT.
	 */
	public final static int LEVEL_IN_OUT = 3;

	public final static int DEFAULT_SIZE_CLOB = 8;
	/**
	 * 16384 is 16 × 1024; it is the starting value of pAdxwssTraceSize.
	 */
	public final static int DEFAULT_SIZE = 16384;

	public final static int SIZE_CLOB_128KO = 8;
	/**
	 * 131072 is 128 × 1024.
	 */
	public final static int SIZE_128KO = 131072;
	public static final int DEFAULT_PORT = 1789;

	public static final String EMPTY = "";

	private final static String REGEX_AMP = "&"; // split regex of the
													// parameter separator.

	static final String PARAM_PREFIX_ID = "prefix.id";
	/**
	 * Prefixes are joined to suffixes to form keys, e.g. "adxwss." + "trace.on" gives
	 * "adxwss.trace.on".
	 */
	public final static String ADXWSS_PREFIX = "adxwss.";
	public final static String IXVODEX_PREFIX = "ixvodex.";

	// Trace call
	private static final String PARAM_TRACE_REQUEST_ON = ADXWSS_PREFIX
			+ "trace.on";
	private static final String PARAM_TRACE_MEMORY_SIEZE = ADXWSS_PREFIX
			+ "trace.size";

	// Debug WEB
	private static final String PARAM_TRACE_IXVODEX_ON = IXVODEX_PREFIX
			+ "trace.on";
	private static final String PARAM_TRACE_IXVODEX_SIZE = IXVODEX_PREFIX
			+ "trace.size";
	private static final String PARAM_TRACE_IXVODEX_LEVEL = IXVODEX_PREFIX
			+ "trace.level";

	// Debug X3
	private static final String PARAM_DEBUG_IXVODEX_ON = IXVODEX_PREFIX
			+ "debug.on";
	private static final String PARAM_DEBUG_IXVODEX_HOST = IXVODEX_PREFIX
			+ "debug.host";
	private static final String PARAM_DEBUG_IXVODEX_PORT = IXVODEX_PREFIX
			+ "debug.port";

	public static final String LOCALHOST = "localhost";

	// Other param
	public static final String PARAM_OPT_RETURN = ADXWSS_PREFIX + "optreturn";
	/**
	 * optreturn carries an ETsvcDataFormat name such as XML; optjson carries compact JSON encoded
	 * by CXQsAbstract.encodeQs.
	 */
	public static final String PARAM_OPT_JSON = ADXWSS_PREFIX + "optjson";

	// Labels used in the descriptions
	private static final String LIB_POOL = "poolAlias";
	private static final String LIB_LANG = "codeLang";
	private static final String LIB_USER = "codeUser";
	private static final String LIB_PASS = "password";
	private static final String LIB_REQUEST_CONFIG = "requestConfig";

	/**
	 * A shared zero-length array, returned whenever hasRequestConfig is false.
	 */
	private static final String[] ARRAY_NOCONFIG = {};

	// ==================================================================================================
	// Header declaration
	public String codeLang = EMPTY;
	/**
	 * codeLang and codeUser start empty while password and poolAlias start null; the has methods
	 * treat null and empty the same.
	 */
	public String codeUser = EMPTY;
	public String password;
	public String poolAlias;
	/**
	 * After either constructor this is non-null when built, because the default constructor
	 * already runs buildRequestConfig.
	 */
	public String requestConfig;

	// ================================================================================================
	// TRace
	private String pIxvodexDebugHost = LOCALHOST;
	private boolean pIxvodexDebugOn = false;
	private int pIxvodexDebugPort = DEFAULT_PORT;
	/**
	 * These defaults hold until a setter changes them, and each such setter rebuilds
	 * requestConfig.
	 */
	private int pIxvodexTraceLevel = LEVEL_IN_OUT;
	private boolean pIxvodexTraceOn = false;
	private int pIxvodexTraceSize = SIZE_CLOB_128KO;
	private boolean pAdxwssTraceOn = false;
	private int pAdxwssTraceSize = DEFAULT_SIZE;

	// ================================================================================================
	// Options
	private ETsvcDataFormat pOptionReturn = ETsvcDataFormat.XML;
	/**
	 * May hold indented JSON, unchecked raw text, or a parse error message, depending on how
	 * setOptionJson ran.
	 */
	private String pOptionJson = EMPTY;

	// ================================================================================================
	public CTsvcHeaderCtx() {
		super();
		// Each call rebuilds requestConfig; after both calls it holds the default string shown in
		// buildRequestConfig.
		setIxvodexTraceOn(); // Default runtime
		setAdxwssTraceOn(); // Default runtime
	}

	// ================================================================================================
	public CTsvcHeaderCtx(String aLang, String aUser, String aPass,
			String anAlias, String aConfig) {
		// this() runs first, so the aConfig assigned below overwrites the built string; a later
		// trace, debug or format setter rebuilds it and discards aConfig.
		this();
		codeLang = aLang;
		codeUser = aUser;
		password = aPass;
		poolAlias = anAlias;
		requestConfig = aConfig;
	}

	// ================================================================================================
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// An EMPTY separator makes addSeparatorInSB append nothing, so the items follow each other
		// directly.
		return addDescrInSB(aSB, EMPTY);
	}

	public StringBuilder addDescrInSB(StringBuilder aSB, String aSep) {
		CStringFacilities.addInStringDescr(aSB, LIB_USER, getCodeUser());
		addSeparatorInSB(aSB, aSep);
		// Only whether a password is set is written, never its value.
		CStringFacilities.addInStringDescr(aSB, LIB_PASS, hasPassword());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_LANG, getCodeLang());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_POOL, getPoolAlias());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_REQUEST_CONFIG,
				getRequestConfig());

		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_USER, getCodeUser());
		aTB.appendDescr(LIB_PASS, hasPassword());
		aTB.appendDescr(LIB_LANG, getCodeLang());
		aTB.appendDescr(LIB_POOL, getPoolAlias());
		aTB.appendDescr(LIB_REQUEST_CONFIG, getRequestConfig());

		return aTB;
	}

	protected StringBuilder addSeparatorInSB(StringBuilder aSB, String aSep) {
		// Nothing is appended for an empty separator.
		if (!EMPTY.equals(aSep))
			aSB.append(aSep);

		return aSB;
	}

	// ================================================================================================
	private void buildRequestConfig() {
		// Rebuilds the whole string from the current fields. With the defaults it gives
		// "adxwss.trace.on=on&adxwss.trace.size=16384&ixvodex.trace.on=on&ixvodex.trace.level=3&ixvodex.trace.size=8&adxwss.optreturn=XML".
		final StringBuilder wSB = new StringBuilder(256);

		// Groups are written in a fixed order: adxwss trace, ixvodex trace, ixvodex debug, then
		// the options; each group after a non-empty prefix is preceded by '&'.
		if (pAdxwssTraceOn) {
			wSB.append(PARAM_TRACE_REQUEST_ON).append("=on");
			wSB.append('&');
			wSB.append(PARAM_TRACE_MEMORY_SIEZE).append('=').append(
					pAdxwssTraceSize);
		}

		if (pIxvodexTraceOn) {
			if (wSB.length() > 0)
				wSB.append('&');
			wSB.append(PARAM_TRACE_IXVODEX_ON).append("=on");
			wSB.append('&');
			wSB.append(PARAM_TRACE_IXVODEX_LEVEL).append('=').append(
					pIxvodexTraceLevel);
			wSB.append('&');
			wSB.append(PARAM_TRACE_IXVODEX_SIZE).append('=').append(
					pIxvodexTraceSize);
		}

		if (pIxvodexDebugOn) {
			if (wSB.length() > 0)
				wSB.append('&');
			wSB.append(PARAM_DEBUG_IXVODEX_ON).append("=on");
			wSB.append('&');
			wSB.append(PARAM_DEBUG_IXVODEX_HOST).append('=').append(
					pIxvodexDebugHost);
			wSB.append('&');
			wSB.append(PARAM_DEBUG_IXVODEX_PORT).append('=').append(
					pIxvodexDebugPort);
		}

		// optreturn is always written, so the built string is never empty; a null format falls
		// back to XML.
		if (wSB.length() != 0)
			wSB.append('&');
		wSB.append(PARAM_OPT_RETURN).append('=').append(
				(pOptionReturn == null ? ETsvcDataFormat.XML : pOptionReturn)
						.name());
		// optjson is added only when optionJson2Qs returns a value, which requires the JSON
		// format.
		String wJsonOpt = optionJson2Qs();
		if (wJsonOpt != null) {
			wSB.append('&');
			wSB.append(PARAM_OPT_JSON).append('=').append(wJsonOpt);
		}

		setRequestConfig(wSB.toString());
	}

	// ----------------------------------------------------------------------------------------------
	public String getIxvodexDebugHost() {
		return pIxvodexDebugHost;
	}

	public boolean getIxvodexDebugOn() {
		return pIxvodexDebugOn;
	}

	public int getIxvodexDebugPort() {
		return pIxvodexDebugPort;
	}

	public int getIxvodexTraceLevel() {
		return pIxvodexTraceLevel;
	}

	public boolean getIxvodexTraceOn() {
		return pIxvodexTraceOn;
	}

	public int getIxvodexTraceSize() {
		return pIxvodexTraceSize;
	}

	// ----------------------------------------------------------------------------------------------
	public boolean getAdxwssTraceOn() {
		return pAdxwssTraceOn;
	}

	public int getAdxwssTraceSize() {
		return pAdxwssTraceSize;
	}

	// ----------------------------------------------------------------------------------------------
	public String getOptionReturn() {
		// Returns the enum name, e.g. "JSON".
		return pOptionReturn.name();
	}

	public void setOptionReturn(String aMode) {
		// The rebuild tolerates a null result from getEnum by writing XML.
		pOptionReturn = ETsvcDataFormat.getEnum(aMode);
		buildRequestConfig();
	}

	public String getOptionJson() {
		return pOptionJson;
	}

	public String optionJson2Qs() {
		final String wJson;
		// Returns null unless the format is JSON and an option text is stored.
		if ((pOptionReturn != ETsvcDataFormat.JSON)
				|| (pOptionJson == null || pOptionJson.isEmpty()))
			return null;

		else {
			try {
				// Re-parsing turns the indented stored form into single-line JSON before encoding;
				// text that does not parse as a JSON object, such as a stored error message, gives
				// null, so optjson is left out.
				wJson = new JSONObject(pOptionJson).toString();
				return wJson == null ? wJson : CXQsAbstract.encodeQs(wJson);
			} catch (Exception e) {
				return null;
			}
		}
	}

	public boolean setOptionJson(String aOpt) {
		// The text is checked only if the format is already JSON; set the format first. Otherwise
		// the text is stored unchecked, true is returned, and this path skips the rebuild.
		if ((pOptionReturn != ETsvcDataFormat.JSON)
				|| (aOpt == null || aOpt.trim().isEmpty())) {
			pOptionJson = aOpt;
			return true;
		} else {
			final JSONObject wJson;
			try {
				wJson = new JSONObject(aOpt);
				// Stored with an indent of 2; optionJson2Qs compacts it again for the config.
				pOptionJson = wJson.toString(2); // with eol and indent
			} catch (Exception e) {
				// On a parse error the message replaces the option, false is returned, and
				// requestConfig is not rebuilt.
				pOptionJson = e.getMessage();
				return false;
			}
		}

		buildRequestConfig();
		return true;
	}

	// ================================================================================================
	/**
	 * @return the codeLang
	 */
	public String getCodeLang() {
		return codeLang;
	}

	/**
	 * @return the codeUser
	 */
	public String getCodeUser() {
		return codeUser;
	}

	// ================================================================================================
	@Override
	public int getLengthOfDescr() {
		// Used as the initial StringBuilder capacity in toStringDescr.
		return 256;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the poolAlias
	 */
	public String getPoolAlias() {
		return poolAlias;
	}

	public boolean hasPoolAlias() {
		// False for both null and empty.
		return poolAlias != null && poolAlias.length() > 0;
	}

	/**
	 * @return the requestConfig
	 */
	private String getRequestConfig() {
		return requestConfig;
	}

	// ------------------------------------------------------------------------------------------------
	public String getRequestConfigWithPrefix() {
		// Always ends with "prefix.id=TSVC." and the counter. Any non-empty requestConfig,
		// including optreturn alone, is put in front of it.
		final StringBuffer wSB = new StringBuffer(256);

		// A null or empty requestConfig leaves only the prefix id part.
		if (requestConfig != null && !requestConfig.isEmpty()) {
			wSB.append(getRequestConfig());
			wSB.append('&');
		}
		wSB.append(PARAM_PREFIX_ID);
		wSB.append('=');
		wSB.append("TSVC.");
		wSB.append(CPrefixCpt.getCPrefixCpt());

		return wSB.toString();
	}

	/**
	 * @return the parameters of the requestConfig
	 */
	public String[] getRequestConfigInArray() {
		// Checks only the trace and debug flags; with all flags off an empty array is returned even if
		// requestConfig holds optreturn.
		if (!hasRequestConfig())
			return ARRAY_NOCONFIG;
		else
			return requestConfig.split(REGEX_AMP);
	}

	// ================================================================================================
	public boolean hasCodeLang() {
		return codeLang != null && codeLang.length() > 0;
	}

	public boolean hasCodeUser() {
		return codeUser != null && codeUser.length() > 0;
	}

	public boolean hasPassword() {
		return password != null && password.length() > 0;
	}

	public boolean hasRequestConfig() {
		// The default constructor turns on two of these flags, so this is true unless both are
		// switched off later.
		return getIxvodexTraceOn() || getAdxwssTraceOn() || getIxvodexDebugOn();
	}

	// ================================================================================================
	public void setIxvodexDebugHost(String aHost) {
		pIxvodexDebugHost = aHost;
		buildRequestConfig();
	}

	public void setIxvodexDebugOn() {
		setIxvodexDebugOn(true);
	}

	public void setIxvodexDebugOn(boolean aOn) {
		pIxvodexDebugOn = aOn;
		buildRequestConfig();
	}

	public void setIxvodexDebugPort(int aPort) {
		pIxvodexDebugPort = aPort;
		buildRequestConfig();
	}

	// -----------------------------------------------------------------------------------------------
	public void setIxvodexTraceLevel(int aLevel) {
		pIxvodexTraceLevel = aLevel;
		buildRequestConfig();
	}

	public void setIxvodexTraceLevelIn() {
		setIxvodexTraceLevel(LEVEL_IN);
	}

	public void setIxvodexTraceLevelInOut() {
		setIxvodexTraceLevel(LEVEL_IN_OUT);
	}

	public void setIxvodexTraceLevelOut() {
		setIxvodexTraceLevel(LEVEL_OUT);
	}

	// -----------------------------------------------------------------------------------------------
	public void setIxvodexTraceOn() {
		setIxvodexTraceOn(true);
	}

	public void setIxvodexTraceOn(boolean aOn) {
		pIxvodexTraceOn = aOn;
		buildRequestConfig();
	}

	/**
	 * Returns the current ixvodex trace size without changing anything.
	 */
	public int setIxvodexTraceSize() {
		return pIxvodexTraceSize;
	}

	public void setIxvodexTraceSize(int aSize) {
		pIxvodexTraceSize = aSize;
		buildRequestConfig();
	}

	// ------------------------------------------------------------------------------------------------
	public void setAdxwssTraceOn() {
		setAdxwssTraceOn(true);
	}

	public void setAdxwssTraceOn(boolean aOn) {
		pAdxwssTraceOn = aOn;
		buildRequestConfig();
	}

	/**
	 * @param aSize
	 *            the adxwss trace size to set
	 */
	public void setAdxwssTraceSize(int aSize) {
		pAdxwssTraceSize = aSize;
		buildRequestConfig();
	}

	// ================================================================================================
	/**
	 * @param codeLang
	 *            the codeLang to set
	 */
	public void setCodeLang(String codeLang) {
		this.codeLang = codeLang;
	}

	/**
	 * @param codeUser
	 *            the codeUser to set
	 */
	public void setCodeUser(String codeUser) {
		this.codeUser = codeUser;
	}

	/**
	 * Sets an empty password.
	 */
	public void setPassword() {
		// An empty password makes hasPassword false, the same as null.
		setPassword(EMPTY);
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param poolAlias
	 *            the poolAlias to set
	 */
	public void setPoolAlias(String poolAlias) {
		this.poolAlias = poolAlias;
	}

	/**
	 * @param requestConfig
	 *            the requestConfig to set
	 */
	private void setRequestConfig(String requestConfig) {
		// Private: the built string is written only here, from buildRequestConfig.
		this.requestConfig = requestConfig;
	}

	// ================================================================================================
	@Override
	public String toStringDescr() {
		// Uses the one-argument addDescrInSB, so the items have no separators between them.
		return (addDescrInSB(new StringBuilder(getLengthOfDescr())).toString());
	}

}
