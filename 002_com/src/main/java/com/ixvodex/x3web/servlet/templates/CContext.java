/*
 * Holds the navigation state of a servlet page: a batch flag, the current and chosen page ids, an
 * action and an optional delay, plus an error, message and exception set later by callers. A
 * context is built either from explicit values or from a request, whose body (or query string when
 * the body is empty) readBody parses into the prop map before the private string setters convert
 * the standard parameters. The state goes back out as hidden form inputs (toHtml) or as a query
 * string (toUrl), and mustRedirect compares the two page ids. Only the request constructor sets
 * pRequest, which getNbParameters, getParameters and toStringDescrFull read.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletFacilities;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public class CContext {
	// =====================================================================================
	public static final int PAGE_UNKNOWN = 0;
	public static final int PAGE_INFO = 1;
	public static final int PAGE_ERROR = 2;
	public static final int PAGE_MENU = 3;

	public static final String PARAM_BATCH = "Batch";
	public static final String PARAM_CURRENT = "Current";
	public static final String PARAM_CHOICE = "Choice";
	public static final String PARAM_ACTION = "Action";
	public static final String PARAM_DELAY = "Delay";

	public static final String ACTION_VALUE_NONE = "none";

	public static final String YES = "yes";
	public static final String NO = "no";
	public static final boolean BATCH_TRUE = true;
	public static final boolean BATCH_FALSE = false;
	public static final String BATCH_VALUE_TRUE = YES;
	public static final String BATCH_VALUE_FALSE = NO;

	// =====================================================================================
	private boolean pBatch = false;
	private int pCurrent = PAGE_UNKNOWN;
	private int pChoice = PAGE_UNKNOWN;
	private String pAction = ACTION_VALUE_NONE;
	private int pDelay = -1;
	private String pError = null;
	private String pMessage = null;
	private HttpServletRequest pRequest = null;
	private Exception pException = null;

	// =====================================================================================
	public CContext(final boolean aBatch, final int aCurrent, final int aChoice, final String aAction) {
		this.pBatch = aBatch;
		this.pCurrent = aCurrent;
		this.pChoice = aChoice;
		this.pAction = aAction;
	}

	/**
	 * Maps each parameter name to a String, or to an ArrayList of Strings once the name has
	 * appeared twice. The initializer runs before any constructor body, so readBody can fill it
	 * even though it is declared after the first constructor.
	 */
	public Map<String, Object> prop = new TreeMap<String, Object>();

	protected void readBody(final HttpServletRequest request) {
		String line = "";
		String l = "";
		try {

			// If reading the body throws, line stays empty and the query string is parsed instead.
			line = CServletFacilities.getRequestBodyAsString(request);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		// si le body est vide, on utilise la query string
		if (line.isEmpty()) {
			line = request.getQueryString() != null ? request.getQueryString() : "";
		}
		// Only values are URL-decoded, not names; the one-argument URLDecoder.decode uses the
		// platform default charset.
		final String[] split = line.split("&");

		for (int i = 0; i < split.length; i++) {
			if (split[i].contains("=")) {

				final String[] cpl = split[i].split("=");
				// A pair with nothing after '=' such as "a=" splits into one element and is
				// skipped; for "a=b=c" only "b" is kept.
				if (cpl.length > 1) {
					final String decoded = URLDecoder.decode(cpl[1]);
					// Repeated names accumulate: "x=1&x=2&x=3" ends as x -> [1, 2, 3], with the
					// first value moved into a new list on the second occurrence.
					if (this.prop.keySet().contains(cpl[0])) {
						if (this.prop.get(cpl[0]) instanceof ArrayList) {
							((ArrayList) this.prop.get(cpl[0])).add(decoded);
						} else {
							final ArrayList<String> list = new ArrayList<String>();
							list.add((String) this.prop.get(cpl[0]));
							list.add(decoded);
							this.prop.put(cpl[0], list);
						}

					} else {
						this.prop.put(cpl[0], decoded);
					}
				}

			}

		}
	}

	public CContext(final HttpServletRequest aRequest) {
		this.readBody(aRequest);// url-decoded parameters from the body or the query string
		// Missing or unparsable Current and Choice keep PAGE_UNKNOWN, a missing Delay gives -1,
		// and Batch is true only for the exact value "yes".
		this.setBatch((String) this.prop.get(PARAM_BATCH));
		this.setCurrent((String) this.prop.get(PARAM_CURRENT));
		this.setChoice((String) this.prop.get(PARAM_CHOICE));
		if (this.prop.get(PARAM_ACTION) instanceof String) {
			this.setAction((String) this.prop.get(PARAM_ACTION));
		} else if (this.prop.get(PARAM_ACTION) instanceof ArrayList) {
			// When Action is repeated, only its first value is used.
			this.setAction((String) ((ArrayList) this.prop.get(PARAM_ACTION)).get(0));
		}
		this.setDelay((String) this.prop.get(PARAM_DELAY));
		// ------------------------------------------------------------
		this.pRequest = aRequest;
	}

	/**
	 * Counts the container's request parameters, not the entries of prop; it reads pRequest, which
	 * stays null for the explicit-value constructor.
	 */
	public int getNbParameters() {
		final Map<?, ?> wParameterMap = this.pRequest.getParameterMap();
		return (wParameterMap != null) ? wParameterMap.size() : 0;
	}

	public static String addOneUrlParam(final String aUrl, final String aUrlParamId, final String aValue) {
		final StringBuilder wSB = new StringBuilder(aUrl.length() + 32);
		wSB.append(aUrl);
		appendOneUrlParam(wSB, aUrlParamId, 0, aValue);
		return wSB.toString();
	}

	public static void appendOneUrlParam(final StringBuilder aSB, final String aUrlParamId, final String aValue) {
		appendOneUrlParam(aSB, aUrlParamId, 0, aValue);
	}

	/**
	 * Always starts with '&', so the result must follow an existing query part. For example
	 * ("Sel", 2, "a b") appends "&Sel_2=a+b", because URLEncoder turns a space into '+'; an index
	 * of 0 or less adds no suffix.
	 */
	public static void appendOneUrlParam(final StringBuilder aSB, final String aUrlParamId, final int aIdx,
			final String aValue) {
		aSB.append('&').append(encodeUrlParamPart(aUrlParamId));
		if (aIdx > 0) {
			aSB.append('_').append(aIdx);
		}
		aSB.append('=').append(encodeUrlParamPart(aValue));
	}

	private static String encodeUrlParamPart(final String aUrlParamPart) {
		try {
			return URLEncoder.encode(aUrlParamPart, "UTF-8");
		} catch (final Exception e) {
			// On failure the error text is returned as the encoded value instead of throwing.
			return "Can't encode CContext UrlParamPart : " + e.getMessage();
		}
	}

	// =====================================================================================
	public void forceBatch() {
		this.pBatch = true;
	}

	public void forceInteractiv() {
		this.pBatch = false;
	}

	/**
	 * Setting both ids to the same page makes mustRedirect false.
	 */
	public void forceChoice(final int aAsk) {
		this.setCurrent(aAsk);
		this.setChoice(aAsk);
	}

	// =====================================================================================
	public String getAction() {
		return this.pAction;
	}

	private String getBatch() {
		if (this.pBatch) {
			return BATCH_VALUE_TRUE;
		}
		return BATCH_VALUE_FALSE;
	}

	public int getChoice() {
		return this.pChoice;
	}

	public int getCurrent() {
		return this.pCurrent;
	}

	public int getDelay() {
		return this.pDelay;
	}

	public String getError() {
		return this.pError;
	}

	public Exception getException() {
		return this.pException;
	}

	public HttpServletRequest getHttpServletRequest() {
		return this.pRequest;
	}

	public String getParameter(final String aParamId) {
		if (this.prop.get(aParamId) != null) {
			if (this.prop.get(aParamId) instanceof String) {
				return (String) this.prop.get(aParamId);
			} else {
				// For a repeated parameter, the first value is returned.
				return (String) ((ArrayList) this.prop.get(aParamId)).get(0);
			}
		}
		return null;
	}

	/**
	 * An absent name yields a one-element array holding null, not null itself.
	 */
	public String[] getParameterValues(final String aParamId) {
		if ((this.prop.get(aParamId) != null) && (this.prop.get(aParamId) instanceof ArrayList)) {
			final ArrayList<String> list = (ArrayList) this.prop.get(aParamId);
			return list.toArray(new String[list.size()]);
		} else {
			final String[] tab = new String[1];
			tab[0] = (String) this.prop.get(aParamId);
			return tab;
		}
	}

	public int getParameterInt(final String aParamId) {
		// Throws NumberFormatException when the parameter is absent or not an integer.
		return Integer.parseInt(this.getParameter(aParamId));
	}

	public boolean getParameterBool(final String aParamId, final String aTrueValue) {
		// An absent parameter gives false, since aTrueValue is compared with null.
		return aTrueValue.equals(this.getParameter(aParamId));
	}

	public String getMessage() {
		return this.pMessage;
	}

	/**
	 * Built from the container's request parameters rather than prop, keeping only the first value
	 * of each name; returns null when there is no request.
	 */
	public Properties getParameters() {
		if (this.pRequest == null) {
			return null;
		}
		final Properties wParameters = new Properties();
		final Enumeration<?> wNames = this.pRequest.getParameterNames();
		while (wNames.hasMoreElements()) {
			final String wName = (String) wNames.nextElement();
			wParameters.setProperty(wName, this.pRequest.getParameterValues(wName)[0]);
		}
		return wParameters;
	}

	public boolean hasDelay() {
		return this.pDelay > -1;
	}

	public boolean hasError() {
		return this.pError != null;
	}

	public boolean hasException() {
		return this.pException != null;
	}

	public boolean hasMessage() {
		return this.pMessage != null;
	}

	public boolean hasParameter(final String aParamId) {
		return this.prop.containsKey(aParamId);
	}

	public boolean hasParameterNotEmpty(final String aParamId) {
		return this.hasParameter(aParamId) && this.testParameterNotEmpty(aParamId);
	}

	private boolean testParameterNotEmpty(final String aParamId) {
		final String wValue = this.getParameter(aParamId);
		return (wValue != null) && (wValue.length() > 0);
	}

	public boolean hasParameterMultipleNotEmpty(final String aParamId) {
		return this.hasParameter(aParamId) && this.testParameterMultipleNotEmpty(aParamId);
	}

	/**
	 * True as soon as any one value is non-null and non-empty.
	 */
	private boolean testParameterMultipleNotEmpty(final String aParamId) {
		final String[] wValues = this.getParameterValues(aParamId);
		if ((wValues != null) && (wValues.length > 0)) {
			final int wMax = wValues.length;
			for (int wI = 0; wI < wMax; wI++) {
				if ((wValues[wI] != null) && (wValues[wI].length() > 0)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasUserMessage() {
		return this.hasMessage() || this.hasError();
	}

	public boolean isAction(final String aAction) {
		return this.pAction.equalsIgnoreCase(aAction);
	}

	public boolean isBatch() {
		return this.pBatch;
	}

	/**
	 * Comparison ignores case, and Delay is not among the standard names.
	 */
	public static boolean isStandardContextParam(final String aParamId) {
		return aParamId.equalsIgnoreCase(PARAM_BATCH) || aParamId.equalsIgnoreCase(PARAM_CURRENT)
				|| aParamId.equalsIgnoreCase(PARAM_CHOICE) || aParamId.equalsIgnoreCase(PARAM_ACTION);
	}

	/**
	 * The page must change when the chosen page differs from the one being shown.
	 */
	public boolean mustRedirect() {
		return this.pCurrent != this.pChoice;
	}

	protected String pageIdToString(final int aPageId) {
		switch (aPageId) {
		case PAGE_INFO:
			return "PAGE_INFO";
		case PAGE_ERROR:
			return "PAGE_ERROR";
		case PAGE_MENU:
			return "PAGE_MENU";
		default:
			// Unlisted ids keep their number, for example 7 gives "PAGE_UNKNOWN_7".
			return "PAGE_UNKNOWN_" + aPageId;
		}
	}

	public void razAction() {
		this.pAction = ACTION_VALUE_NONE;
	}

	// =====================================================================================
	public boolean hasAction() {
		// A null, empty or "none" action all count as no action.
		return (this.pAction != null) && (this.pAction.length() > 0) && !ACTION_VALUE_NONE.equals(this.pAction);
	}

	public void setAction(final String aValue) {
		if ((aValue != null) && (aValue.length() > 0)) {
			this.pAction = aValue;
		} else {
			this.razAction();
		}
	}

	private void setBatch(final String aValue) {
		if ((aValue != null) && (aValue.length() > 0)) {
			// The comparison is case-sensitive, so "YES" sets the flag to false.
			this.pBatch = aValue.equals(BATCH_VALUE_TRUE);
		} else {
			this.pBatch = BATCH_FALSE;
		}
	}

	public void setChoice(final int aAsk) {
		this.pChoice = aAsk;
	}

	private void setChoice(final String aValue) {
		if ((aValue != null) && (aValue.length() > 0)) {
			// An unparsable value is ignored and the previous choice is kept.
			try {
				this.pChoice = Integer.parseInt(aValue);
			} catch (final Exception e) {
			}
		}
	}

	private void setCurrent(final String aValue) {
		if ((aValue != null) && (aValue.length() > 0)) {
			try {
				this.pCurrent = Integer.parseInt(aValue);
			} catch (final Exception e) {
			}
		}
	}

	public void setCurrent(final int aCurrent) {
		this.pCurrent = aCurrent;
	}

	public void setError(final String aError) {
		this.pError = aError;
	}

	public void setException(final Exception e) {
		this.pException = e;
	}

	public void setMessage(final String aMessage) {
		this.pMessage = aMessage;
	}

	public void setDelay(final int aDelay) {
		this.pDelay = aDelay;
	}

	private void setDelay(final String aDelay) {
		// -1 marks "no delay", which hasDelay, toHtml and toUrl all test for.
		if (aDelay == null || aDelay.length() == 0) {
			this.setDelay(-1);
		} else {
			try {
				this.setDelay(Integer.parseInt(aDelay));
			} catch (final Exception e) {

				this.setDelay(-1);
			}
		}

	}

	// =====================================================================================
	public String toHtml() {
		final StringBuilder wSB = new StringBuilder();
		wSB.append(CHtmlDoc.genInputHidden("oHiddenBatch", CContext.PARAM_BATCH, this.getBatch()));
		wSB.append(
				CHtmlDoc.genInputHidden("oHiddenCurrent", CContext.PARAM_CURRENT, String.valueOf(this.pCurrent)));
		wSB.append(CHtmlDoc.genInputHidden("oHiddenChoice", CContext.PARAM_CHOICE, String.valueOf(this.pChoice)));
		// The action input is always written empty, so the current action is not carried into the
		// next form post.
		wSB.append(CHtmlDoc.genInputHidden("oHiddenAction", CContext.PARAM_ACTION, ""));
		if (this.pDelay > -1) {
			wSB.append(CHtmlDoc.genInputHidden("oHiddenDelay", CContext.PARAM_DELAY, String.valueOf(this.pDelay)));
		}
		return wSB.toString();
	}

	public String toUrl(final String aUrl) {

		final StringBuilder wSB = new StringBuilder();
		// With a null URL the result starts directly with '?'.
		if (aUrl != null) {
			wSB.append(aUrl);
		}
		wSB.append('?').append(CContext.PARAM_BATCH).append('=').append(this.getBatch());
		wSB.append('&').append(CContext.PARAM_CURRENT).append('=').append(String.valueOf(this.pCurrent));
		wSB.append('&').append(CContext.PARAM_CHOICE).append('=').append(String.valueOf(this.pChoice));
		// The action is url-encoded in UTF-8.
		final String wP = encodeUrlParamPart(String.valueOf(this.pAction));
		wSB.append('&').append(CContext.PARAM_ACTION).append('=').append(wP);
		if (this.pDelay > -1) {
			wSB.append('&').append(CContext.PARAM_DELAY).append('=').append(this.pDelay);
		}
		return wSB.toString();
	}

	@Override
	public String toString() {
		return this.toStringDescr();
	}

	public String toStringDescr() {
		final StringBuilder wSB = new StringBuilder(128);
		CStringFacilities.addInStringDescr(wSB, PARAM_BATCH, this.getBatch());
		CStringFacilities.addInStringDescr(wSB, PARAM_CURRENT, String.valueOf(this.pCurrent));
		CStringFacilities.addInStringDescr(wSB, PARAM_CHOICE, String.valueOf(this.pChoice));
		CStringFacilities.addInStringDescr(wSB, PARAM_ACTION, String.valueOf(this.pAction));
		if (this.pDelay > -1) {
			CStringFacilities.addInStringDescr(wSB, PARAM_DELAY, String.valueOf(this.pDelay));
		}
		return wSB.toString();
	}

	public String toStringDescrFull() {
		final StringBuilder wSB = new StringBuilder(512);
		wSB.append(this.toStringDescr()).append('\n');
		wSB.append("HttpRequestParams:\n");
		if (this.pRequest != null) {
			int wI = 0;
			for (final Enumeration<?> wParameterNames = this.pRequest.getParameterNames(); wParameterNames
					.hasMoreElements();) {
				final String wParamName = (String) wParameterNames.nextElement();
				if (wI > 0) {
					wSB.append('\n');
				}
				// Each request parameter shows only its first value, via getParameter, on its own
				// line.
				CStringFacilities.addInStringDescr(wSB, wParamName, this.pRequest.getParameter(wParamName));
				wI++;
			}
		}

		return wSB.toString();
	}
}
