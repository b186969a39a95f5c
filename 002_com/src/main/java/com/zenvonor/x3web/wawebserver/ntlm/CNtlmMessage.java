/*
 * Base class for the binary NTLM messages that travel Base64-encoded in HTTP headers. A message
 * keeps two forms, the decoded bytes and the raw Base64 string. When either is still null, it is
 * filled on demand through the abstract createDecodedMessage and createRawMessage hooks. Parsing
 * goes through the string constructor, which stores the raw text, decodes it and then calls init
 * so that subclasses can read their fields. Both getTypeMessage and init take the message type
 * from byte 8.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

import com.ixvodex.util.encoder.CBase64Decoder;

/** 
 * Décrit la notion de structure NTLMSSP
 * Il y a plusieurs format de structure NTLMMessage
 */
public abstract class CNtlmMessage implements INtlmMessage {
	/**
	 * Static so that the collection can learn the type before choosing a subclass. Byte 8 is
	 * signed, so values of 128 and above come back negative and match no known type.
	 */
	public static int getTypeMessage (String message){
		CBase64Decoder wDec = new CBase64Decoder(message);
		byte[]wValue8 = wDec.getBytes();
		//	Le type du message suit la signature "NTLMSSP\0"
		return wValue8 [8];		
	}
	
	protected abstract void createDecodedMessage();
	/*	Encode le décode message */
	protected abstract void createRawMessage ();
	
	private byte[] pDecadeMessage = null;
	private String pProtocolName;
	private String  pRawMessage = null;
	private int	pType ;
	
	public CNtlmMessage (){
	}
	/**
	 * Retourne le décode message dans sa version byte[]
	 */
	public byte[] getDecadeMessage(){
		// Asks the subclass hook to build the bytes on first use; if the hook leaves the field
		// unset, null is returned.
		if (pDecadeMessage == null) {
			this.createDecodedMessage();
		}
		return pDecadeMessage;
	}
	/**
	 * Retourne le nonce (toujours à zéro)
	 */
	public byte[] getNonce() {
		byte[] nonce = {(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0};
		return nonce;
	}
	
	public String getProtocolName() { return pProtocolName; }
	/**
	 * Retourne la chaine raw message, créée si elle n'existe pas encore
	 */
	public String getRawMessage() {
		// The first call builds the text through the subclass hook; later calls return the cached
		// string.
		if ( pRawMessage == null ){
			createRawMessage();
		}
		return pRawMessage;
	}
	/**
	 * Retourne le type de ce message
	 */
	public int getType() { return pType; }
	/**
	 * Initialise le protocol NTLM
	 * Initilisation de données sommaires
	 */
	protected void init ()
	{
		//	Positionne le type message NTLM
		pProtocolName = "NTLMSSP";
		//	Positionne le type du message NTLM
		pType = pDecadeMessage [8];
	}
	/**
	 * Affecte a la propriété le decode message
	 */
	public void setDecadeMessage (byte[]decodeMessage ){
		pDecadeMessage = decodeMessage;
	}
	
	public void setProtocolName ( String aName)
	{
		pProtocolName = aName;
	}
	/**
	 * Affecte la chaine raw message
	 * suppression de '\0' (unicode) qui pose des problèmes de URL
	 */
	public void setRawMessage (String raw)
	{
		// Only the stored text loses its NUL characters; the decoded bytes are not affected.
		raw = raw.replace("\0", "");
		pRawMessage = raw;
	}
	/**
	 * Affecte le type message
	 */
	public void setType (int type){
		pType = type;
	}
	
	/**
	 * Crée un object NTLM
	 * @param aRawMessage
	 */
	public CNtlmMessage (String aRawMessage){
		setRawMessage(aRawMessage);
		//	Convertis le message en byte
		CBase64Decoder wDecv = new CBase64Decoder(aRawMessage);
		// The bytes come from the argument as given, not from the NUL-stripped copy stored above.
		// The init call that follows dispatches to the subclass before the subclass's own field
		// initializers run.
		this.setDecadeMessage(wDecv.getBytes());
		//	Initialise les données principales
		init ();
	}
}
