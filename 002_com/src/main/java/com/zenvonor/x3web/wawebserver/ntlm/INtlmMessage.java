package com.zenvonor.x3web.wawebserver.ntlm;

/**
 * Exchange Message entre client et serveur
 *
 */
public interface INtlmMessage {
	/**
	 * Retourne le type de ce message
	 * @return
	 */
	public int getType ();

	/**
	 * Retourne le message encodé en base 64
	 * @return
	 */
	public String getRawMessage ();
}
