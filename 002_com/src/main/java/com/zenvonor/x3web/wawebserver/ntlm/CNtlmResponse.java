/*
 * Writes an NTLM message into a servlet response as a WWW-Authenticate header.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

import javax.servlet.http.HttpServletResponse;

public class CNtlmResponse implements INtlmResponse {
	private HttpServletResponse pResponse;
	
	public CNtlmResponse (HttpServletResponse aResponse){
		setResponse (aResponse);
	}
	
	public HttpServletResponse getResponse() {
		return pResponse;
	}
	/**
	 * Construit la réponse au client
	 * 
	 */
	public void setReponse (INtlmMessage message){
		// Types 0 to 2 get status 401; a Type 3 keeps the current status.
		if (message.getType() < 3) {
			this.pResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		}
		pResponse.setHeader ("WWW-Authenticate", "NTLM " + message.getRawMessage() );
		
		if (message.getRawMessage() != null) {
			// setHeader replaces the value written above. For a Type 2, the first getRawMessage
			// call built the challenge and this call reuses the cached text.
			pResponse.setHeader ("WWW-Authenticate", "NTLM " + message.getRawMessage() );			
		} else {
			pResponse.setHeader ("Expires", String.valueOf(-1));
			pResponse.setHeader ("WWW-Authenticate", "NTLM");
			
		}
	}

	public void setResponse(HttpServletResponse pResponse) {
		pResponse.resetBuffer();
		this.pResponse = pResponse;
	}
}
