/*
 * Hides the servlet request from the NTLM code.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

/**
 * Interface abstraite entre l'interfac HttpServletRequest et les appels à NTLM
 *
 */
public interface INtlmRequest {
	/**
	 * Retourne la rubrique Authenthification du téléchargement
	 * @return
	 */
	public String getAuthentication ();
	/**
	 * Returns the Base64 payload of the header without its scheme prefix.
	 */
	public String getRawMessage ();
}
