/*
 * Adapts a servlet request to the NTLM code by exposing its Authorization header.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

import javax.servlet.http.HttpServletRequest;

public class CNtlmRequest implements INtlmRequest {
	private final static String SC_AUTHORIZATION = "Authorization";
	
	private HttpServletRequest pRequest = null;
	
	public CNtlmRequest (HttpServletRequest aRequest){
		pRequest = aRequest;
	}
	/**
	 * renvoie la rubrique Authorization du téléchargement
	 * Retourne toujours avec le header NTML
	 */
	public String getAuthentication (){
		if (pRequest != null){
			return this.pRequest.getHeader(SC_AUTHORIZATION);
		}
		return null;
	}
	/**
	 * Retourne le raw message désigné par la zone Authorization
	 * La zone est toujours préfixée de NTML
	 */
	public String getRawMessage (){
		// Drops the first five characters, the "NTLM " prefix, so "NTLM TlRM" gives "TlRM". A
		// missing header throws here, which is why CNtlmExchange checks getAuthentication first.
		return this.pRequest.getHeader(SC_AUTHORIZATION).substring(5);
	}
}
