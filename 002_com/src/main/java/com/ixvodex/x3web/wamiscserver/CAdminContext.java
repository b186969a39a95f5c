/*
 * Holds the request state of the admin web pages: the current page and action from the base
 * context, the admin session, the selected application and web-server ids, and a string of extra
 * url parameters that toUrl adds to every generated link. It can be built from an HTTP request,
 * which copies the non-standard request parameters, or from a semicolon-separated "ID=value"
 * string. For the string form, parseStringParams first reads the MVT action, then rewrites the
 * remaining pairs into url parameters through x3ParamIdToUrlParamID. toHtml and toStringDescr add
 * this class's fields to what the base class renders.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.templates.CContext;

import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * The context between server and client.
 * 
 */

public class CAdminContext extends CContext {
//--------------------------------------------------------------------------
//                                    Constants
//--------------------------------------------------------------------------  	
	public static final int PAGE_X3WORLD 			= 20;
	public static final int PAGE_X3APPLICATIONS 	= 30;
	public static final int PAGE_X3APPLICATION 		= 31;
	
	/**
	 * Name of the action parameter in the semicolon-separated string form; the string constructor
	 * only accepts the value PARAM_PILOT_MVT_QUERY_ADAPIAPP ("Q").
	 */
	public static final String PARAM_PILOT_MVT 						= "MVT"; // contient une des valeurs PARAM_PILOT_MVT_*_xxx
	
	public static final String PARAM_PILOT_MVT_UPDATE_ADAPIAPP 		= "U"; // value of param 'MVT'
	public static final String PARAM_PILOT_MVT_DELETE_ADAPIAPP 		= "D"; // value of param 'MVT'
	public static final String PARAM_PILOT_MVT_QUERY_ADAPIAPP 		= "Q"; // value of param 'MVT'
	
	public static final String PARAM_PILOT_MVT_UPDATE_WEBSERVER 	= "W"; // value of param 'MVT'
	public static final String PARAM_PILOT_MVT_DELETE_WEBSERVER 	= "X"; // value of param 'MVT'
	
	public static final String PARAM_PILOT_FOLDER 		= "DOSS";
	public static final String PARAM_PILOT_APPLI 		= "APPLI";
	public static final String PARAM_PILOT_HOST 		= "HOST";
	public static final String PARAM_PILOT_PORTS 		= "PORTS"; // multiples 'ports' séparés par des ','
	public static final String PARAM_PILOT_LANGS 		= "LANGS";
	public static final String PARAM_PILOT_SERVS 		= "SERVS"; // multiples 'ids' de WebServers séparés par des ','
	
	public static final String PREFIX_TESTPILOT 		= "TESTPILOT";
	
	public static final String PARAM_FOLDER 			= "folder";
	public static final String PARAM_APPLI 				= "adapiapp";
	public static final String PARAM_APPLI_DEF 			= "adapiappdefault";
	public static final String PARAM_APPLI_LIB 			= "adapiapplib";
	public static final String PARAM_HOST 				= "host";
	public static final String PREFIX_PARAM_NB 			= "nb"; // as in 'nbhost', 'nbport' ...
	public static final String PARAM_PORT 				= "port";
	public static final String PARAM_NBPORT 			= PREFIX_PARAM_NB + PARAM_PORT;

	public static final String PARAM_LANG 				= "lang";
	public static final String PARAM_NBLANG 			= PREFIX_PARAM_NB + PARAM_LANG;
	
	public static final String PARAM_WEBSERVER 				= "webserver";
	public static final String PARAM_WEBSERVER_ATTACH_ID 	= "webserverattachedid";
	public static final String PARAM_WEBSERVER_ATTACH_HOST 	= "webserverattachedhost";
	public static final String PARAM_WEBSERVER_ATTACH_PORT 	= "webserverattachedport";
	public static final String PARAM_WEBSERVER_DETACH_ID 	= "webserverdetachedid";
	public static final String PARAM_NBWEBSERVER 		    = PREFIX_PARAM_NB + PARAM_WEBSERVER;

	public static final String PARAM_SUBWEBSERVER 			= "subwebserver";
	
	public static final String PARAM_DONT_PROPAGATE 	= "dontpropagate";
	
	public static final String PARAM_PROTOCOL 	= "protocol";
	public static final String PARAM_PATH 		= "path";
	
	public static final String PARAM_WSKIND 	= "wskind";
	
	public static final String PARAM_PILOT 		= "pilot";
	public static final String PARAM_PARAM1 	= "Param1";
	
	// ***** Hidden warning message span 
	public static final String HTMLID_MESS_WARNING 	= "oSpanWarningMess";
	
	/**
	 * Modes for parseStringParams: return one value by name, or rewrite all pairs except MVT into
	 * url parameters.
	 */
	private static final int DO_EXTRACT_PARAM 			= 1;
	private static final int DO_CONVERT_X3_PARAMS_TO_URL 	= 2;
//--------------------------------------------------------------------------
//                                    Variables
//--------------------------------------------------------------------------
	private CAdminSession 	pAdminSession 			= null;
	/**
	 * Null when the request carries no "adapiapp" parameter; the has* checks rely on that null.
	 */
	private String 			pCurrentAdapiAppId 		= null;
	private String 			pCurrentWebServerId 	= null;
	/**
	 * Pre-built url parameters that toUrl appends after the base class's own parameters; toUrl and
	 * toStringDescr skip it when null.
	 */
	private String 			pUrlParams 				= null;
	
	private String pMessageWarning = ""; 
//--------------------------------------------------------------------------
//                                      Methods
//--------------------------------------------------------------------------	
	public CAdminContext(boolean aBatch, int aCurrent, int aChoice, String aAction)	{
		super (aBatch, aCurrent, aChoice, aAction);
	}
	
	/**
	 * Only getParameter is used, so a name sent several times keeps only its first value.
	 */
	CAdminContext(HttpServletRequest aRequest, CAdminSession aAdminSession) {
  		super (aRequest); 
  		pAdminSession = aAdminSession;
  		pUrlParams = httpRequestParamsToUrlParams(aRequest);
  		pCurrentAdapiAppId = aRequest.getParameter(PARAM_APPLI);
  		pCurrentWebServerId = aRequest.getParameter(PARAM_WEBSERVER);
	}//fin constructor
	
	/**
	 * The whole page state comes from the string: the action is the MVT value and only 'Q' is
	 * handled, opening the single-application page. Any other action throws, so callers must
	 * expect an Exception. In "Q" mode the application id is the APPLI value, or "" when APPLI is
	 * missing, because parseStringParams returns its empty builder when no name matches. For
	 * example, an APPLI value starting with "TESTPILOT" also gets dontpropagate=yes.
	 */
	public CAdminContext(String aStringParams) throws Exception {
		super(true, 0, 0, extractActionFromStringParams(aStringParams));
		
		char wAction = getAction().charAt(0);
		switch(wAction) {
		  case 'Q':
			pUrlParams = x3ParamsToUrlParams(aStringParams);
		    setCurrent(PAGE_X3APPLICATION);
		    setChoice(PAGE_X3APPLICATION);
		    setCurrentAdapiAppId(extractAppliParamFromX3Params(aStringParams));
		    if (getCurrentAdapiAppId().startsWith(PREFIX_TESTPILOT)) {
		    	pUrlParams = addOneUrlParam(pUrlParams, PARAM_DONT_PROPAGATE, "yes");
			}
		    break;
		  default:
		    throw new Exception("Unknonw action=["+getAction()+"]");
		}// fin switch()
	}
	
	private static String extractActionFromStringParams(String aX3Params) {
	  return parseStringParams(aX3Params, DO_EXTRACT_PARAM, PARAM_PILOT_MVT);
	}
	
	private static String extractAppliParamFromX3Params(String aX3Params) {
	  return parseStringParams(aX3Params, DO_EXTRACT_PARAM, PARAM_PILOT_APPLI);
	}
	
	CAdminSession getAdminSession() {
		return pAdminSession;
	}
	
	String getCurrentAdapiAppId() {
		return pCurrentAdapiAppId;
	}
	
	String getCurrentWebServerId() {
		return pCurrentWebServerId;
	}
	
  	/**
  	 * Maps the base class's error flag to 0 (error) or 1 (success).
  	 */
  	int getNumericStatus() {
		if (hasError())
			return 0; 									// On error
  		return 1; 										// On success
	}
  	
  	boolean hasAdminSession() {
  		return pAdminSession != null;
  	}
  	
  	boolean hasCurrentAdapiAppId() {
  		return pCurrentAdapiAppId != null;
  	}
  	
  	boolean hasCurrentWebServerId() {
  		return pCurrentWebServerId != null;
  	}
	
	/**
	 * Builds the url string from every request parameter except those accepted by
	 * isStandardContextParam. The iteration order is whatever getParameterNames gives.
	 */
	private static String httpRequestParamsToUrlParams(HttpServletRequest aRequest) {
		StringBuilder wSB = new StringBuilder();
		
		Enumeration<?> wParamsIds = aRequest.getParameterNames();
		while (wParamsIds.hasMoreElements()) {
			String wUrlParamId = (String)wParamsIds.nextElement();
			if (isStandardContextParam(wUrlParamId) == false) {
				appendOneUrlParam(wSB, wUrlParamId, aRequest.getParameter(wUrlParamId));
			}
		}//tant que
		return wSB.toString();
	}//fin
	
	/**
	 * Splits on ';' and then on the first '=' in each token, matching names without regard to
	 * case. In extract mode it returns the first matching value, or "" if none matches. In convert
	 * mode MVT is skipped and each other name goes through x3ParamIdToUrlParamID. A value without
	 * a comma is appended with index 0. A comma list is appended with indexes 1..n, followed by an
	 * "nb"-prefixed count. Example: "MVT=Q;PORTS=1801,1802" appends port_0 at indexes 1 and 2,
	 * then nbport_0 with index 0 and value "2". A token without '=' makes substring throw, and the
	 * method then returns a description of the input and the exception instead of parameters.
	 */
	private static String parseStringParams(String aX3Params, int whatToDo, String aParamId) {
		try {
		    StringBuilder wSB = new StringBuilder();
		
			StringTokenizer wSTParams = new StringTokenizer(aX3Params, ";");
			while (wSTParams.hasMoreTokens()) {
				// Reset for each token, so each comma list is numbered from 1.
				int wParamIdx = 0;
				String wS = wSTParams.nextToken();
				int wPos = wS.indexOf('=');
				String wUrlParamId = wS.substring(0, wPos);
				String wValue;
				// "NAME=" with nothing after the '=' gives an empty value rather than an
				// exception.
				if (wS.length() > (wPos+1)) {
					wValue = wS.substring(wPos+1);
				} else {
					wValue = "";
				}
				
				if (whatToDo == DO_EXTRACT_PARAM) {
				  if (wUrlParamId.equalsIgnoreCase(aParamId)) {
				    return wValue;
				  }
				} else {
				  if (wUrlParamId.equalsIgnoreCase(PARAM_PILOT_MVT) == false) {
				    if (whatToDo == DO_CONVERT_X3_PARAMS_TO_URL) {
				      wUrlParamId = x3ParamIdToUrlParamID(wUrlParamId);
				    }
				    wPos = wValue.indexOf(',');
				    if (wPos == -1) {
				        appendOneUrlParam(wSB, wUrlParamId, wParamIdx, wValue);
				    } else {
				        StringTokenizer wSTValues = new StringTokenizer(wValue, ",");
				        while (wSTValues.hasMoreTokens()) {
				            wParamIdx++;
				            wValue = wSTValues.nextToken();
				            appendOneUrlParam(wSB, wUrlParamId, wParamIdx, wValue);
				        }
				        appendOneUrlParam(wSB, PREFIX_PARAM_NB+wUrlParamId, 0, String.valueOf(wParamIdx));
				    }
				  }// fin if (MVT)
				}// fin if (DO_EXTRACT_PARAM)
			}//tant que
			return wSB.toString();
		} catch ( Exception e ) {
			return CStringFacilities.toStringDescr("Can't conver X3Params", aX3Params) + '\n' + CException.eInString(e);
		}
	}//fin
	
  	public void setCurrentAdapiAppId(String aCurrentAdapiAppId) {
  		pCurrentAdapiAppId = aCurrentAdapiAppId;
  	}
  	
  	public void setCurrentWebServerId(String aCurrentWebServerId) {
  		pCurrentWebServerId = aCurrentWebServerId;
  	}
  	
  	/**
  	 * Null is stored as "" so that toHtml always has a string for the warning span.
  	 */
  	public void setMessageWarning(String aMessage) {
  		if (aMessage == null)
  			aMessage = "";
  		pMessageWarning = aMessage;
	}
  	
	@Override
	public String toHtml() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(super.toHtml());
		// set an empty value for PARAM_PARAM1
		wSB.append(CHtmlDoc.genInputHidden(PARAM_PARAM1, ""));
		// Hidden span that holds the warning text, found by the id HTMLID_MESS_WARNING.
		wSB.append(CHtmlDoc.genSpanHidden(HTMLID_MESS_WARNING, pMessageWarning));
		return wSB.toString();
	}
	
	@Override
	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(super.toStringDescr());
		if (hasCurrentAdapiAppId())
			CStringFacilities.addInStringDescr(wSB, "AdapiAppId", getCurrentAdapiAppId());
		if (hasCurrentWebServerId())
			CStringFacilities.addInStringDescr(wSB, "WebServerId", getCurrentWebServerId());
		if (pUrlParams != null) {
			CStringFacilities.addInStringDescr(wSB, "UrlParamsSize", pUrlParams.length());
			CStringFacilities.addInStringDescr(wSB, "UrlParams", pUrlParams);
		}
		return wSB.toString();
	}
	
	@Override
	public String toUrl(String aUrl) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(super.toUrl(aUrl));
		if (pUrlParams != null) {
			if (pUrlParams.length() > 0) {
				// Adds the '&' separator unless the stored parameters already begin with one; an
				// empty string adds nothing.
				if (pUrlParams.charAt(0) != '&')
					wSB.append('&');
				wSB.append(pUrlParams);
			}
		}
		return wSB.toString();
	}
  	
	/**
	 * Names matched without regard to case. FOLDER, HOST and PORTS map to "_0"-suffixed names
	 * (e.g. "port_0"), while APPLI, LANGS and SERVS map to plain names. An unknown name becomes a
	 * marker string that contains it, instead of throwing.
	 */
	private static String x3ParamIdToUrlParamID(String aX3ParamId) {
	  if (aX3ParamId.equalsIgnoreCase(PARAM_PILOT_FOLDER)) {
	    return PARAM_FOLDER+'_'+0;
	  } else if (aX3ParamId.equalsIgnoreCase(PARAM_PILOT_APPLI)) {
	    return PARAM_APPLI;
	  } else if (aX3ParamId.equalsIgnoreCase(PARAM_PILOT_HOST)) {
	    return PARAM_HOST+'_'+0;
	  } else if (aX3ParamId.equalsIgnoreCase(PARAM_PILOT_PORTS)) {
	    return PARAM_PORT+'_'+0;
	  } else if (aX3ParamId.equalsIgnoreCase(PARAM_PILOT_LANGS)) {
	    return PARAM_LANG;
	  } else if (aX3ParamId.equalsIgnoreCase(PARAM_PILOT_SERVS)) {
	    return PARAM_WEBSERVER;
	  }
	  return "Unknown_aX3ParamId=["+aX3ParamId+"]";
	}
	
	private static String x3ParamsToUrlParams(String aX3Params) {
		return parseStringParams(aX3Params, DO_CONVERT_X3_PARAMS_TO_URL, null);
	}
}// fin class
