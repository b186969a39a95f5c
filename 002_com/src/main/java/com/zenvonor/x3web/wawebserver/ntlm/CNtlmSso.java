/*
 * Ties one NTLM exchange to an identifier and advances it by one step per HTTP request.
 * authenticateSSO starts a fresh exchange whenever the current one is not STARTED, including after
 * FINISH or FAILED. Otherwise it hands the new request to exchange.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CNtlmSso implements INtlmSso {
	
	CNtlmExchange pNtlmEx = null;
	String pId = null;
	
	public CNtlmSso (String aId) {
		pNtlmEx = new CNtlmExchange ();
		pId = aId;
	}
	
	public void addUser(HttpServletRequest request) {
		// The user name is non-null only after a Type 3 message carrying one has been parsed.
		if (pNtlmEx.getUserName() != null) {
			request.setAttribute("userName", this.pNtlmEx.getUserName());
			request.setAttribute("domain", this.pNtlmEx.getDomainName());
			request.setAttribute("hostName", this.pNtlmEx.getHostName());		}
	}

	public void raz() {
		// After this, every other method dereferences pNtlmEx, so none of them may be called until
		// the exchange is replaced.
		pNtlmEx = null;
	}
	
	public String getId() {
		return pId;
	}
	
	@Override
	public void authenticateSSO(HttpServletRequest request, HttpServletResponse response) {
		if ( !pNtlmEx.isStarted()) {
			pNtlmEx = new CNtlmExchange ();
			pNtlmEx.setRequest(request);
			pNtlmEx.setResponse(response);
			pNtlmEx.initializeNtlm();
		} else if (!pNtlmEx.isFinish()){
			pNtlmEx.setRequest(request);
			pNtlmEx.setResponse(response);
			pNtlmEx.exchange();
		}
	}

	
	@Override
	public boolean isFinish() {
		return this.pNtlmEx.isFinish();
	}
	
	@Override
	public boolean isStarted() {
		return this.pNtlmEx.isStarted();
	}

	@Override
	public void setFailed() {
		pNtlmEx.setState(CNtlmExchange.EState.FAILED);		
	}
	
	@Override
	public void setFinish(boolean finish) {
		// Passing false sends the next authenticateSSO call back to a new handshake.
		if (!finish) {
			pNtlmEx.setState(CNtlmExchange.EState.NOTSTARTED);			
		} else {
			pNtlmEx.setState(CNtlmExchange.EState.FINISH);						
		}
		
	}
}
