/*
 * Page context for the server-pool pages: it adds an InfoId value to the state kept by CContext.
 * The value comes either from constructor arguments or from the InfoId parameter of an HTTP
 * request. toUrl writes it back into links built by the parent class.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3web.servlet.templates.CContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Le contexte de la Page
 * 
 */
public class CServerPoolContext extends CContext
{

	/**
	 * Les differents états de la page
	 */
	public final static int PAGE_POOL_VIEW = 21;
	/**
	 * Page codes for the pool view and pool configuration pages.
	 */
	public final static int PAGE_POOL_CONFIG = 22;

	public final static String PARAM_INFOID = "InfoId";

	/**
	 * Le InfoId de la propriété 
	 */
	private String pInfoId = null;

	public CServerPoolContext(final boolean aBatch, //
			final int aCurrent, final int aChoice, final String aAction)
	{
		super(aBatch, aCurrent, aChoice, aAction);

	}

	public CServerPoolContext(final boolean aBatch, //
			final int aCurrent, final int aChoice, final String aAction, //
			final String aInfoId)
	{

		super(aBatch, aCurrent, aChoice, aAction);
		pInfoId = aInfoId;
	}

	public CServerPoolContext(final HttpServletRequest aRequest)
	{
		super(aRequest);
		// Null when the request has no InfoId parameter.
		pInfoId = aRequest.getParameter(PARAM_INFOID);
	}

	String getInfoId()
	{
		return pInfoId;
	}

	public String toStringDescr()
	{
			final StringBuilder wSB = new StringBuilder(128);
			wSB.append(super.toStringDescr());
			CStringFacilities.addInStringDescr(wSB, PARAM_INFOID, pInfoId);
		return wSB.toString();
	}

	public String toUrl(final String aUrl)
	{
			final StringBuilder wSB = new StringBuilder();
			wSB.append(super.toUrl(aUrl));			
			// The parameter is always appended; a null id yields "InfoId=null", since
			// StringBuilder appends null as that text.
			wSB.append('&').append(PARAM_INFOID).append('=').append(getInfoId());
		String wURL = wSB.toString();
		// Only spaces are encoded, for example "a b" becomes "a%20b"; no other character is
		// escaped.
		if (wURL.indexOf(" ") > -1)
		{
			wURL = CXStringUtils.strReplaceAll(wURL, " ", "%20");
		}
		return wURL;
	}
}
