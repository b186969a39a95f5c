/*
 * Per-client NTLM single sign-on contract. authenticateSSO advances the handshake by one request,
 * and isStarted and isFinish report its state. setFailed and setFinish force the state, and
 * addUser copies the authenticated names into request attributes.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface INtlmSso {
	/**
	 * Si l'authentification est terminée, ajout du login en attribut de requete
	 * @param request
	 */
	public void addUser (HttpServletRequest request) ;
	/**
	 * Authentification du SSO NTML
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void authenticateSSO (HttpServletRequest request, HttpServletResponse response) throws IOException ;
	/**
	 * L'authentification est elle terminée
	 */	
	public boolean isFinish () ;
	/**
	 * L'authentification a t'elle démarré
	 * @return
	 */
	public boolean isStarted();
	/**
	 * Rend l'authentification en échec
	 */	
	public void setFailed();
	
	/**
	 * Modifie l'état de l'autentification selon parametre boolean
	 */	
	public void setFinish(boolean b) ;
}
