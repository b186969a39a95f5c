package com.ixvodex.x3web.wawebserver;

/**
 * singleton recupere des requestNumber
 */
public class CRequestCounter
{
	/*
	 * Compteur de requetes
	 */
	private long pNbrequest;
	private long pNbError;
		
	/**
	 * Created once when the class loads; every caller shares this counter.
	 */
	private static CRequestCounter sRequestCounter = new CRequestCounter();
	
	static CRequestCounter getRequestCounter()
	{
		return sRequestCounter;
	}

	private CRequestCounter()
	{
		super();
	}

	/*
	 * Retourne le nouveau numero de requete
	 */
	long getNewRequestNumber()
	{
		return addOneRequest();
	}
	/*
	 * Retourne le nombre de requete
	 */
	synchronized long getNbRequest() 
	{ 
		return pNbrequest; 
	}
	/*
	 * Ajoute une requete au compteur de requetes
	 */
	private synchronized long addOneRequest()
	{
		// Synchronized so each caller gets a distinct number. Counting starts at 0, so the first
		// number is 1.
		return pNbrequest = pNbrequest + 1;
	}
	
	/*
	 * Retourne le nouveau numero de requete en erreur
	 */
	long getNewRequestErrorNumber()
	{
		return addOneRequestError();
	}
	/*
	 * Ajoute une requete au compteur de requetes en erreur
	 */
	synchronized long addOneRequestError()
	{
		return pNbError = pNbError + 1;
	}
	/*
	 * Retourne le nombre de requete en erreur
	 */
	synchronized long getNbRequestError() 
	{ 
		return pNbError; 
	}
}
