/*
 * Holds one request's type, reply text, identifier and request XML. Every field starts as an empty
 * string, so getters return "" rather than null until a setter runs. The type can only be set
 * through the constructor.
 */
package com.ixvodex.x3web.wawebserver;

/**
 * Pour les requetes
 *
 */
public class CRequestReply
{
	private String pId = "";
	private String pStringReply = "";
	private String pType = "";
	private String pXmlRequest = "";

	/**
	 * Constructeur
	 */
	public CRequestReply(String aType)
	{
		setType(aType);
	}

	private void setType(String aType)
	{
		pType = aType;
	}

	public String getType()
	{
		return pType;
	}

	/**
	 * Initialise la reponse
	 */
	public void setReply(String aReply)
	{
		pStringReply = aReply;
	}

	public String getReply()
	{
		return pStringReply;
	}

	/**
	 * Initialise l'identifiant
	 */
	public void setId(String aId)
	{
		pId = aId;
	}

	public String getId()
	{
		return pId;
	}
	/**
	 * Initialise le xml de la requete
	 */
	public void setXmlRequest(String aXmlRequest)
	{
		pXmlRequest = aXmlRequest;
	}

	public String getXmlRequest()
	{
		return pXmlRequest;
	}
}
