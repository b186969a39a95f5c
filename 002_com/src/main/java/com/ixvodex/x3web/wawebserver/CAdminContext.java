/*
 * Carries the navigation state of the administration pages from one request to the next: the
 * standard context fields plus a session key, lock reason, name and message. It is built either
 * directly or from the request parameters named by the PARAM_ constants. It is written back out
 * either as hidden form inputs (toHtml) or as URL query parameters (toUrl), using the same names,
 * so the next request rebuilds the same context. The has* methods treat null and empty values
 * alike.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.templates.CContext;

import javax.servlet.http.HttpServletRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Contexte d'interface pour arriver sur la page d'administration.
 * <p>
 * Contient en plus de contexte standart la connexion sélectionnée.
 * 
 */
public class CAdminContext extends CContext {

	/**
	 * Numéros de pages d'administration.
	 */
	public final static int PAGE_ADMIN_VIEW = 20;
	public final static int PAGE_ADMIN_SESSION = 21;
	public final static int PAGE_ADMIN_CONFIG = 22;

	/**
	 * clé de session et raison (usuelle) de verouillage de la session.
	 */
	private String pSessionKey;
	private String pLockReason;
	/**
	 * Name and message are read from the Name and Message request parameters; either may be null
	 * when its parameter is absent.
	 */
	private String pName;
	private String pMessage;

	/**
	 * Nom des parametres de la requete.
	 */
	public final static String PARAM_SESSIONKEY = "SessionKey";
	public final static String PARAM_LOCKREASON = "LockReason";
	public final static String PARAM_NAME = "Name";
	public final static String PARAM_MESSAGE = "Message";

	/*
	 * Construit un CAdminContext
	 */
	public CAdminContext(
		boolean aBatch,
		int aCurrent,
		int aChoice,
		String aAction,
		String aSessionKey,
		String aLockReason,
		String aName,
		String aMessage) {
		super(aBatch, aCurrent, aChoice, aAction);
		pSessionKey = aSessionKey;
		pLockReason = aLockReason;
		pName = aName;
		pMessage = aMessage;
	}

	/**
	 *  Construit un CAdminContext et ses parametres a partir de la requete
	 */
	public CAdminContext(HttpServletRequest aRequest) {
		// Each field is null when its parameter is absent from the request; the has* methods below
		// handle that case.
		super(aRequest);
		pSessionKey = aRequest.getParameter(PARAM_SESSIONKEY);
		pLockReason = aRequest.getParameter(PARAM_LOCKREASON);
		pName = aRequest.getParameter(PARAM_NAME);
		pMessage = aRequest.getParameter(PARAM_MESSAGE);
	}

	/**
	 *  Donne la clé de session.
	 */
	public String getSessionKey() {
		return pSessionKey;
	}

	/**
	 *  Indique si la clé de session est valorisée.
	 */
	public boolean hasSessionKey() {
		return pSessionKey != null && pSessionKey.length() > 0;
	}	

	/**
	 *  Affecte une valeur a la clé de session.
	 */
	public void setSessionKey(String aSessionKey) {
		this.pSessionKey = aSessionKey;
	}

	/**
	 *  Donne la raison du verouillage de la session.
	 */
	public String getLockReason() {
		return pLockReason;
	}

	/**
	 *  Indique si la session est verouillée.
	 */
	public boolean hasLockReason() {
		return pLockReason != null && pLockReason.length() > 0;
	}

	@Override
	public String getMessage() {
		return pMessage;
	}
	
	@Override
	public boolean hasMessage() {
		return pMessage != null && pMessage.length() > 0;
	}
	

	public String getName() {
		return pName;
	}

	public boolean hasName() {
		return pName != null && pName.length() > 0;
	}	
	/**
	 * Donne l'expression html de cet contexte.
	 */
	@Override
	public String toHtml() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(super.toHtml());
		// The hidden inputs use the same PARAM_ names that the request constructor reads, so
		// posting this form restores these four fields.
		wSB.append(CHtmlDoc.genInputHidden("oHiddenSessionKey", PARAM_SESSIONKEY, getSessionKey()));
		wSB.append(CHtmlDoc.genInputHidden("oHiddenLockReason", PARAM_LOCKREASON, getLockReason()));
		wSB.append(CHtmlDoc.genInputHidden("oHiddenName", PARAM_NAME, getName()));
		wSB.append(CHtmlDoc.genInputHidden("oHiddenMessage", PARAM_MESSAGE, getMessage()));
		return wSB.toString();
	}

	/**
	 * Donne l'expression html de cet contexte ajoute a l'URL.
	 */
	@Override
	public String toUrl(String aUrl) {
		StringBuilder wSB = new StringBuilder();
		wSB.append(super.toUrl(aUrl));
		// Values are URL-encoded as UTF-8, and null is sent as an empty value. For example a null
		// key gives "&SessionKey=" and the name "a b" gives "&Name=a+b".
		wSB.append('&').append(PARAM_SESSIONKEY).append('=').append(encodeUrlValue(getSessionKey()));
		wSB.append('&').append(PARAM_LOCKREASON).append('=').append(encodeUrlValue(getLockReason()));
		wSB.append('&').append(PARAM_NAME).append('=').append(encodeUrlValue(getName()));
		wSB.append('&').append(PARAM_MESSAGE).append('=').append(encodeUrlValue(getMessage()));
		String wURL = wSB.toString();
		// URLEncoder has already turned spaces in the values into '+', so any space left at this
		// point comes from the URL built by super.toUrl and is rewritten as %20.
		if (wURL.indexOf(' ') > -1) {
			wURL = CXStringUtils.strReplaceAll(wURL, " ", "%20");
		}
		return wURL;
	}

	private static String encodeUrlValue(String aValue) {
		String wValue = aValue == null ? "" : aValue;
		try {
			return URLEncoder.encode(wValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is refused, the raw value is returned unencoded; a null input has still
			// become an empty string.
			return wValue;
		}
	}

	@Override
	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(super.toStringDescr());
		// Only fields that hold a value are added, so null or empty fields leave nothing in the
		// description.
		if (hasSessionKey())
			CStringFacilities.addInStringDescr(wSB, PARAM_SESSIONKEY, getSessionKey());
		if (hasLockReason())
			CStringFacilities.addInStringDescr(wSB, PARAM_LOCKREASON, getLockReason());
		if (hasName())
			CStringFacilities.addInStringDescr(wSB, PARAM_NAME, getName());
		if (hasMessage())
			CStringFacilities.addInStringDescr(wSB, PARAM_MESSAGE, getMessage());
		return wSB.toString();
	}

}
