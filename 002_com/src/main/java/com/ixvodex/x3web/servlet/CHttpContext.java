/*
 * Holds the navigation state of one page request: a batch flag, the page shown, the page asked for
 * next, and an action name. The request constructor reads these from the Batch, Current, Choice
 * and Action parameters. toHtml and toUrl write them back under the same names, so the next
 * request rebuilds the same state. Callers compare current and chosen page through mustRedirect,
 * and can attach an error text.
 */
package com.ixvodex.x3web.servlet;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class CHttpContext {
    
    /**
     * Page numbers; PAGE_UNKNOWN is what pCurrent and pChoice keep when their parameter is missing
     * or not a number.
     */
    public static final int PAGE_UNKNOWN = 0;
    public static final int PAGE_INFO = 1;
    public static final int PAGE_ERROR = 5;
    
    // Paramètres des pages
    public static final String PARAM_BATCH = "Batch";       //Le mode batch
    public static final String PARAM_CURRENT = "Current";   //La page demandée
    public static final String PARAM_CHOICE = "Choice";     //La prochaine page
    public static final String PARAM_ACTION = "Action";     //Le type d'action (ajout, suppression...)
    
    public static final String ACTION_VALUE_NONE = "none";
    
	public static final String YES = "yes", NO = "no";
	
    public static final boolean BATCH_TRUE = true;
    public static final boolean BATCH_FALSE = false;
	
	/**
	 * The batch flag travels as "yes" or "no": getBatch writes these words and setBatch reads them
	 * back, so the flag survives a round trip.
	 */
	public static final String BATCH_VALUE_TRUE = YES;
	public static final String BATCH_VALUE_FALSE = NO;
	
	private boolean pBatch = false;
    private int pCurrent = PAGE_UNKNOWN;
    private int pChoice  = PAGE_UNKNOWN;
    private String pAction = ACTION_VALUE_NONE;
    
    private String pError = null;
    private HttpServletRequest pRequest = null;

    /**
     * Builds a context without a request, so toString lists only the four fields. Unlike
     * setAction, aAction is stored as given, even when null or empty.
     */
    public CHttpContext(boolean aBatch, int aCurrent, int aChoice, String aAction) {
        pBatch = aBatch;
        pCurrent = aCurrent;
        pChoice = aChoice;
        pAction = aAction;
    }
  

	/**
	 * aRequest must not be null, since its parameters are read at once; it is kept only so that
	 * toString can list every parameter.
	 */
	public CHttpContext(HttpServletRequest aRequest) {
        setBatch( aRequest.getParameter(PARAM_BATCH) );
        setCurrent( aRequest.getParameter(PARAM_CURRENT) );
        setChoice( aRequest.getParameter(PARAM_CHOICE) );
        setAction( aRequest.getParameter(PARAM_ACTION) );
        
        pRequest = aRequest;
    }

	public HttpServletRequest getHttpServletRequest() {
		return pRequest;
	}
	
    /**
     * Only the exact text "yes" gives true; "YES", "true" or a missing value all give false.
     */
    private void setBatch(String aValue) {
		if (aValue != null && aValue.length() > 0){
            pBatch = (aValue.equals(YES));
		}
		else
			pBatch = false;
    }
    
    public boolean isBatch() {
    	return pBatch;
    }

    private String getBatch() {
    	if (pBatch)
    		return YES;
    	
    	return NO;
    }

    /**
     * A value that is not a plain integer, such as "abc", "1.5" or " 3", makes parseInt throw, and
     * pCurrent keeps its earlier value.
     */
    private void setCurrent(String aValue) {
        if (aValue != null && aValue.length() > 0) {
            try {
                pCurrent = Integer.parseInt(aValue);
            }
            catch (Exception e)  {
                // valeur invalide : on garde la page courante
            }
        }
    }
    
    public void setCurrent(int aCurrent) {
        pCurrent = aCurrent;
    }
   
    /**
     * Same parsing rule as setCurrent: a bad value leaves pChoice unchanged.
     */
    private void setChoice(String aValue) {
        if (aValue != null && aValue.length() > 0) {
            try {
                pChoice = Integer.parseInt(aValue);
            }
            catch (Exception e)  {
                // valeur invalide : on garde le choix courant
            }
        }
    }
    
    public void razAction() {
        pAction = ACTION_VALUE_NONE;
    }
    
    /**
     * A null or empty value falls back to "none" through razAction rather than being stored.
     */
    public void setAction(String aValue) {
        if (aValue != null && aValue.length() > 0)
        	pAction = aValue;
        else
        	razAction();
    }
    
    /**
     * Sets the current and the chosen page to the same number, so mustRedirect returns false
     * afterwards.
     */
    public void forceChoice(int aAsk) {
    	setCurrent(aAsk);
    	setChoice(aAsk);
    }
    
    public void setChoice(int aAsk) {
        pChoice = aAsk;
    }

    public void setError(String aError) {
        pError = aError;
    }

    /**
     * True when the page asked for is not the one shown, for example Current=1 and Choice=5.
     */
    public boolean mustRedirect() {
    	return (pCurrent != pChoice);
    }
    
    public int getCurrent() {
        return pCurrent;
    }

    public int getChoice() {
        return pChoice;
    }

    public String getAction() {
    	return pAction;
    }
    
    public boolean hasError() {
        return (pError != null);
    }

    public String getError() {
        return pError;
    }
    
    /**
     * The hidden fields reuse the parameter names that the request constructor reads, so a posted
     * form restores this context.
     */
    public String toHtml() {
        StringBuilder wSB = new StringBuilder();
        wSB.append( CHtmlDoc.genInputHidden("oHiddenBatch", PARAM_BATCH, getBatch() ) );
        wSB.append( CHtmlDoc.genInputHidden("oHiddenCurrent", PARAM_CURRENT, String.valueOf(pCurrent) ) );
        wSB.append( CHtmlDoc.genInputHidden("oHiddenChoice", PARAM_CHOICE, String.valueOf(pChoice) ) );
        wSB.append( CHtmlDoc.genInputHidden("oHiddenAction", PARAM_ACTION, String.valueOf(pAction) ) );

        return wSB.toString();
    }

    /**
     * Appends the query with '?', so aUrl should not already carry one. Values are appended
     * without URL encoding. With the defaults, toUrl("page") gives
     * "page?Batch=no&Current=0&Choice=0&Action=none", and a null aUrl gives just the query.
     */
    public String toUrl( String aUrl ) {
        StringBuilder wSB = new StringBuilder();
        if (aUrl != null)
        	wSB.append(aUrl);
        
        wSB.append( '?').append(PARAM_BATCH).append( '=').append(getBatch() );
        wSB.append( '&').append(PARAM_CURRENT).append( '=').append(String.valueOf(pCurrent) );
        wSB.append( '&').append(PARAM_CHOICE).append( '=').append(String.valueOf(pChoice) );
        wSB.append( '&').append(PARAM_ACTION).append( '=').append(String.valueOf(pAction) );

        return wSB.toString();
    }
    
    @Override
    public String toString() {
        StringBuilder wSB = new StringBuilder();
        wSB.append( ' ').append( buildInfo(PARAM_BATCH,getBatch() ) );
        wSB.append( ' ').append( buildInfo(PARAM_CURRENT,String.valueOf(pCurrent) ) );
        wSB.append( ' ').append( buildInfo(PARAM_CHOICE,String.valueOf(pChoice) ) );
        wSB.append( ' ').append( buildInfo(PARAM_ACTION,String.valueOf(pAction) ) );

        String wParamName;
        if (pRequest != null) {
        	for (Enumeration<?> wParameterNames = pRequest.getParameterNames(); wParameterNames.hasMoreElements(); ) {
        		wParamName = (String) wParameterNames.nextElement();
        		wSB.append( ' ').append( buildInfo(wParamName, pRequest.getParameter(wParamName) ) );
        	}
        }
        
        return wSB.toString();
    }
    
    /**
     * Formats one entry as name=[value], for example Current=[5].
     */
    protected String buildInfo(String aName, String aValue) {
        StringBuilder wSB = new StringBuilder();
        wSB.append( aName).append("=[").append(aValue).append(']');

        return wSB.toString();
    }
}
