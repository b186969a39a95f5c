/*
 * Request context for the spool cleaner pages, adding a clean frequency to the base context. The
 * value comes from a constructor argument or is parsed from the request parameter
 * "CleanFrequency". It is added to the trace description and appended to generated URLs, so it
 * persists across links.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3web.servlet.templates.CContext;

import javax.servlet.http.HttpServletRequest;

public class CSpoolCleanerContext extends CContext {

	public final static int PAGE_CLEANER_VIEW = 21; // main page number
	
	// regular custom parameters
	public static final String PARAM_CLEAN_FREQUENCY = "CleanFrequency";

	/**
	 * Stays 0 when no frequency is given or the given value cannot be parsed.
	 */
	private long pCleanFrequency = 0; // cleaner frequency

	
	//Constructeur
	public CSpoolCleanerContext(boolean aBatch, int aCurrent, int aChoice, String aAction) { // Constructor
		super(aBatch, aCurrent, aChoice, aAction);
	}

	//Constructeur
	public CSpoolCleanerContext(boolean aBatch, int aCurrent, int aChoice, String aAction, long aCleanFrequency) { // Constructor
		super(aBatch, aCurrent, aChoice,  aAction);
		pCleanFrequency = aCleanFrequency;
	}

	//Constructeur
	public CSpoolCleanerContext(HttpServletRequest aRequest) { // Constructor
		super(aRequest);

		String wStr;
			
		// CleanFrequency
		try {
			wStr = aRequest.getParameter(PARAM_CLEAN_FREQUENCY);
			pCleanFrequency = Long.parseLong(wStr);
		} catch (Throwable e) {
			pCleanFrequency = 0;
		}
	}
	
	long getCleanFrequency(){ return pCleanFrequency;}

	public String toStringDescr() { // to ASCII
		StringBuilder wSB = new StringBuilder(128);
		wSB.append(super.toStringDescr());
		
		//CleanFrequency
		CStringFacilities.addInStringDescr(wSB, PARAM_CLEAN_FREQUENCY, pCleanFrequency);
		return wSB.toString();
	}

	public String toUrl(String aUrl) { // Url
		
		StringBuilder wSB = new StringBuilder();
		wSB.append(super.toUrl(aUrl));

		
		//CleanFrequency
		wSB.append('&').append(PARAM_CLEAN_FREQUENCY).append('=').append(getCleanFrequency());
		
		String wURL = wSB.toString();
		
		// Spaces anywhere in the finished URL are encoded; for example, "a b" becomes "a%20b".
		if ( wURL.indexOf(" ") > -1) {
			wURL = CXStringUtils.strReplaceAll(wURL, " ", "%20"); 
		}
 
		return wURL;
	}

}
