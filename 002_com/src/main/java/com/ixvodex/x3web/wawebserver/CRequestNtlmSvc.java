package com.ixvodex.x3web.wawebserver;

import com.zenvonor.x3web.wawebserver.ntlm.CNtlmSso;
import com.zenvonor.x3web.wawebserver.ntlm.CNtlmSsoList;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CRequestNtlmSvc extends CRequestSvc {

	/**
	 * Shared by all instances and created only in init(). It is null before that.
	 */
	static CNtlmSsoList pNtlmSso = null;

    private static final long serialVersionUID = 562616839856284582L;

    /**
     * On verifie si l'on est un un cas particulier
     * empeche le client de rejuger la requete
     */
    public static boolean doRequestSSo(HttpServletRequest request, HttpServletResponse response, boolean ntlmActif) throws IOException{

    	CNtlmSso wSso=null;
    	
		// When present, the x3.hsid parameter is copied to a request attribute and echoed as a
		// response header before any SSO handling.
		String x3id = extractParameter(request, "x3.hsid");
		if( x3id !=null ) {
			request.setAttribute("x3.hsid", x3id );
			response.setHeader("x3.hsid", x3id);
		}
    	if( ntlmActif ) { // cas ntlm
    		String id = x3id;
    		// The SSO entry is looked up by the x3.hsid value, which is null when the parameter is
    		// missing.
    		wSso = pNtlmSso.getNtlmSso(id);
    		if( wSso!=null && !wSso.isFinish() ){
	            boolean continu = doRequestStandard( wSso, request, response);
	        	// false means the NTLM exchange is not finished, so the standard request must not
	        	// run.
	        	if( !continu ) return false; // on traite le cas particulier
	            // The entry is dropped only once authentication has finished.
	            pNtlmSso.removeSso(id);  			
    		}
    	}
    	
    	return true;
    }   
    /**
     * on teste si l'on a besoin d'un SSO si oui on rejoue la requete
     */
    protected static boolean doRequestStandard(CNtlmSso aSso, HttpServletRequest request, HttpServletResponse response) {
    	return doRequestWithSSO(aSso, request, response);
    }
    /**
     * on teste si l'on a besoin d'un SSO si oui on rejoue la requete
     */
    protected static boolean doRequestWithSSO(CNtlmSso aSso, HttpServletRequest request, HttpServletResponse response) {

    	// Returns true only when the SSO entry is finished after this step. Only then is the user
    	// added to the request.
    	if( aSso!=null && !aSso.isFinish() ){
    	    aSso.authenticateSSO(request, response);
    	}
    	if( aSso!=null && aSso.isFinish() ){
    		aSso.addUser(request);
    		return true;
    	}
    	return false;
    }


    /**
     * Implementation standard d'une requete Http
     * @throws IOException 
     * @throws ServletException 
     */
    @Override
    public void doRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {	
    	HttpSession wSession= null;
    	String x3sid=null;
    	CNtlmSso wSso=null;

    	/*
    	 * Si SSO on active ?
    	 */
		String connexionRequest = request.getParameter("x3.act");
		boolean isConnexionRequest= false;
		if( connexionRequest!=null
				&& ( connexionRequest.startsWith("37") || connexionRequest.startsWith("38")) ) {
			isConnexionRequest= true;
		}
    	// NTLM applies only to connection requests (x3.act starting with 37 or 38) when it is
    	// enabled. It then applies either to every client or only when the Referer contains
    	// "ntlmon=yes".
    	boolean wNtlmActif = (isConnexionRequest) &&  (pNtlmActifOn) && ( pNtlmAllOn
    													|| ((request.getHeader("Referer")!=null) && (request.getHeader("Referer").contains("ntlmon=yes"))));
    	
    	pTracer.trace("SSO All on "+pNtlmAllOn );
    	pTracer.trace("SSO Actif on "+pNtlmActifOn );

    	/*
    	 * récupére la session HTTP
    	 */
    	wSession = request.getSession();
    	String wSessionId = wSession.getId();
    	x3sid = null;

    	
    	boolean callStandard = doRequestSSo( request,  response, wNtlmActif );
    	// The standard processing runs only when the SSO step does not stop the request.
    	if( callStandard ) super.doRequest(request, response);
	}

    
 	
    public void init() throws ServletException
    {
        super.init();        
        pNtlmSso = new CNtlmSsoList();
    }
    
    public void init(ServletConfig aConf) throws ServletException
    {
        super.init(aConf);
    }

    
 
}
