/*
 * First server reply, with type 0 and no raw text, so CNtlmResponse sends a bare NTLM header with
 * status 401.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

/**
 * Pas de reconnaissance paramètre
 *
 */
public class CNtlmMessageType0  implements INtlmMessage {
	protected void init (){
	}
	/**
	 * Le message est toujour null en retour
	 */
	@Override
	public String getRawMessage() {
		//	Toujours vide en réception
		return null;
	}
	/**
	 * Le message type est 0 pour ce message
	 */
	@Override
	public int getType() {
		return 0;
	}
}
