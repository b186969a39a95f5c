/*
 * Factory and store for the messages of one NTLM exchange. A message can be created by type, as a
 * challenge reply to a Type 1, or by parsing the client's Base64 text. The name getters expose
 * fields of the Type 3 message once one exists.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

/**
 * CNtlmListMessages is the implementation that CNtlmExchange uses.
 */
public interface INtlmCollectionMessages {
	/**
	 * Création du message NTML désiré par son type
	 * @param aType
	 * @return
	 * @throws CNtlmException
	 */
	public INtlmMessage createMessage (int aType) throws CNtlmException;
	/**
	 * Création du message Type2 par raw d'un message Type1
	 * @param aType
	 * @param message
	 * @return
	 * @throws CNtlmException
	 */
	public INtlmMessage createMessage (int aType, INtlmMessage message) throws CNtlmException;
	/**
	 * Création du message par le RawMessage produit provenant du client
	 * @param message
	 * @return
	 * @throws CNtlmException
	 */
	public INtlmMessage createMessage (String message) throws CNtlmException;
	/**
	 * Retourner le message stocké dans la collection
	 * @param aType
	 * @return
	 */
	public INtlmMessage getNtlmMessage (int aType);
	/**
	 * retourner le dernier message Ntlm de la collection 
	 * @return
	 */
	public INtlmMessage getLastMessage ();
	/**
	 * Domaine au quel appartient le user
	 * @return
	 */
	public String getDomainName();
	/**
	 * Le nom de la machine apellante
	 * @return
	 */
	public String getHostName();
	/**
	 * Le nom de user qui s'authentifie
	 * @return
	 */
	public String getUserName();
}
