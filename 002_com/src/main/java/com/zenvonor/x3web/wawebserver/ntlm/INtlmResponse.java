/*
 * Hides the servlet response; implementations write an NTLM message as the reply.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

/**
 * Interface abstraite entre l'interfac HttpServletResponse et les appels a NTML
 *
 */
public interface INtlmResponse {
	public void setReponse (INtlmMessage message);
}
