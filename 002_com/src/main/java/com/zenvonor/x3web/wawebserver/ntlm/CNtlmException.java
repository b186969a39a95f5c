/*
 * Checked exception that the message-creation methods of the NTLM collection declare.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

public class CNtlmException extends Exception {
	private static final long serialVersionUID = 1L;
	public CNtlmException(int status ){
		
	}
}
