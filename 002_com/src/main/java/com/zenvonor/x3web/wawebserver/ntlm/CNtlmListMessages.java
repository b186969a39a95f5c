/*
 * Keeps the NTLM messages of one exchange in the order they are created and acts as their factory.
 * Client messages are built from their Base64 text by createMessage(String). Server replies are
 * built by createMessage(int), or for the challenge by createMessage(int, INtlmMessage). Each
 * created message is appended to the list. The newest Type 3 is also remembered separately, and
 * the name getters read the user, domain and host from it.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

import java.util.ArrayList;

public class CNtlmListMessages implements INtlmCollectionMessages {
	private ArrayList<INtlmMessage> pNtlmMessages = null;
	/**
	 * Newest Type 3 message, set by either createMessage overload; it stays null until one exists.
	 */
	private INtlmMessage pNtlmMessageType = null;
	/**
	 * types de données à fournir
	 */
	public enum EInfo {
		USERNAME("username"),
		DOMAIN("domain"),
		HOSTNAME("hostname");
	
		private String name = null;
		EInfo(String aValue){
			name = aValue;
		}
		public String toString(){
			return name;
		}
	};
	public CNtlmListMessages() {
		setNtlmMessages(new ArrayList<INtlmMessage>());
	}
	/**
	 * Retourne le message ntlm par son type (non implémenté, retourne toujours null)
	 * @param aType
	 * @return
	 */
	public byte[] getMessageType(int aType){
		return null;
	}
	/**
	 * Retourner le message stocké dans la collection
	 * @param aType
	 * @return
	 */
	public INtlmMessage getNtlmMessage(int aType) {
		// Indexes by position in creation order, not by message type. After a Type 0, Type 1 and
		// Type 2 have been added, getNtlmMessage(1) returns the Type 1. An index at or past the
		// size gives null.
		if (pNtlmMessages.size() > aType) {
			return pNtlmMessages.get(aType);
		} else {
			return null;
		}
	}

	/**
	 * Retourne les informations supplémentaire pour l'authentification (non implémenté, retourne toujours null)
	 * @param aType
	 * @param aInfo
	 * @return
	 */
	public String getInfo (int aType, EInfo aInfo){
		return null;
	}
	public void setNtlmMessages(ArrayList<INtlmMessage> pNtlmMessages) {
		this.pNtlmMessages = pNtlmMessages;
	}
	public ArrayList<INtlmMessage> getNtlmMessages() {
		return pNtlmMessages;
	}
	/**
	 * Création du message Type2 (crée le Challenge)
	 * @param type
	 * @param message
	 * @return
	 * @throws CNtlmException
	 */
	public INtlmMessage createMessage (int type, INtlmMessage message)throws CNtlmException{
		//	Teste si message est bien Type 1 précédent et si nouvrau message est Type2
		if (message.getType() == (type - 1) && type == 2){
			INtlmMessage wType2 = createNtlmMessageType2 (message);
			pNtlmMessages.add(wType2);
			return wType2;
		}
		// Any pair other than (2, Type 1) ends here and stores nothing; CNtlmExchange treats this
		// null as failure.
		return null;
	}
	/**
	 * Création du message Type2 (crée le Challenge)
	 * @param type1
	 * @return
	 */
	private 	INtlmMessage createNtlmMessageType2 (INtlmMessage type1){
		// Only the type and the protocol name are set here; the challenge bytes are generated
		// later, when getRawMessage is first called on the result.
		CNtlmMessageType2 wType2 = new CNtlmMessageType2();
		// création des principales valeurs
		wType2.setType(2);
		wType2.setProtocolName("NTLMSSP");
		
		return wType2;
	}

	public String getDomainName (){
		if (pNtlmMessageType != null){
			CNtlmMessageType3 wType3 = (CNtlmMessageType3) pNtlmMessageType;
			if (wType3 != null)	{
				return wType3.getDomainName();
			}
		}
		return null;
	}

	public String getHostName (){
		if (pNtlmMessageType != null){
			CNtlmMessageType3 wType3 = (CNtlmMessageType3) pNtlmMessageType;
			if (wType3 != null)	{
				return wType3.getHostName();
			}
		}
		return null;
	}

	public String getUserName (){
		if (pNtlmMessageType != null){
			CNtlmMessageType3 wType3 = (CNtlmMessageType3) pNtlmMessageType;
			if (wType3 != null)	{
				return wType3.getUserName();
			}
		}
		return null;
	}
	/**
	 * Création du message NTLM en fonction de raw message
	 * @param message
	 * @return
	 * @throws CNtlmException
	 */
	public INtlmMessage createMessage(String message)throws CNtlmException {
		// For a parsed message, the subclass constructor decodes the text and runs init, so
		// malformed input throws inside this method and nothing is appended.
		int aType = CNtlmMessage.getTypeMessage (message);
		INtlmMessage wMessage = null;
		if (aType != -1){
			switch (aType){
				case 1:
					wMessage = new CNtlmMessageType1 (message);
					break;
				case 2:
					wMessage = new CNtlmMessageType2 (message);
					break;
				case 3:
					wMessage = new CNtlmMessageType3 (message);
					pNtlmMessageType = wMessage;
					break;
				// Type values other than 1, 2 and 3 return null and are not stored.
				default:
					return null;
			}
			pNtlmMessages.add(wMessage);
			return wMessage;
		}
		return null;
	}
	/**
	 * Création d'un message NTML en fonction du type reçu
	 * @param aType
	 * @return
	 * @throws CNtlmException
	 */
	public INtlmMessage createMessage(int aType) throws CNtlmException {
		// Builds an empty message of the given type. A Type 3 made here also becomes the source
		// for the name getters, which then return null because its fields are unset.
		INtlmMessage wMessage = null;
		switch (aType){
			case 0:
				wMessage = new CNtlmMessageType0 ();
				break;
			case 1:
				wMessage = new CNtlmMessageType1 ();
				break;
			case 2:
				wMessage = new CNtlmMessageType2 ();
				break;
			case 3:
				wMessage = new CNtlmMessageType3 ();
				pNtlmMessageType = wMessage;
				break;
			default:
				return null;
		}
		pNtlmMessages.add(wMessage);
		return wMessage;
	}
	/**
	 * Returns null for an empty list, otherwise the message appended most recently by any
	 * overload.
	 */
	public INtlmMessage getLastMessage() {
		if (pNtlmMessages == null || pNtlmMessages.size() == 0) {
			return null;
		} 
		return pNtlmMessages.get(this.pNtlmMessages.size() - 1);
	}

}
