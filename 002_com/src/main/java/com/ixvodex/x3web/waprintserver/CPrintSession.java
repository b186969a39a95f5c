package com.ixvodex.x3web.waprintserver;

import com.ixvodex.util.CStringFacilities;

/**
 * Classe décrivant une session
 */
class CPrintSession
{

	/**
	 * The fields are volatile, and the accessors are also synchronized.
	 */
	private volatile int pLastOrderId = 0 ;
	String pReportId;
	private volatile String pResultFilePath = null;
	private volatile boolean pResultInFile = false;
	private volatile long pStartTime;
	/**
	 * Stays 0 until the first call to setLastOrder.
	 */
	private volatile long pTimeLastReply = 0 ;

	/**
	 * Contructeur
	 * @param aReportId id report
	 */
	CPrintSession(final String aReportId)
	{
		// getDuration measures from this wall-clock instant.
		pStartTime = System.currentTimeMillis() ;
		pReportId = aReportId ;
	}

	/**
	 * Renvoie la durée du contexte en millisecondes
	 */
	synchronized long getDuration()
	{
	   		return System.currentTimeMillis() - pStartTime ;
	}

	/**
	 * renvoie le lastOrder
	 */
	synchronized int getLastOrderId()
	{
	   return pLastOrderId;
	}

	/**
	 * renvoie le libellé du dernier ordre
	 */
	synchronized String getLastOrderIdInString()
	{
	   return CPrintRequest.orderIdToString(getLastOrderId());
	}

	/** 
	 * Renvoie le path du fichier résultat
	 * @return
	 */
	synchronized String getResultFilePath()
	{
		return pResultFilePath ;
	}

	/**
	 * Renvoie le temps du dernier Ordre
	 */
	synchronized long getTimeLastReply(){
        return pTimeLastReply;
	}
		

	/**
	 * Renvoi true si présence du résultat dans un fichier
	 * @return
	 */
	synchronized boolean hasResultInFile()
	{
		return pResultInFile ;
	}

	/**
	 * Renvoie true si le dernier ordre est celui passé en paramètre
	 * @param aOrderId
	 * @return
	 */
	synchronized boolean isLastOrder(final int aOrderId)
	{
		return pLastOrderId == aOrderId ;
	}

	/**
	 * Positionne le code du lastOrder
	 * @param aOrder
	 */
	synchronized void setLastOrder(final int aOrder)
	{
	   // The order and the reply time are updated in one synchronized step, so synchronized
	   // readers see both values from the same call.
	   pLastOrderId = aOrder;
	   pTimeLastReply = System.currentTimeMillis() ;
	}

	/**
	 * Positionne le path du fichier résultat
	 * @param aResultFilePath
	 */
	synchronized void setResultFilePath(final String aResultFilePath)
	{
		pResultFilePath = aResultFilePath ;
	}

	/**
	 *  Positionne le flag du résultat en fichier
	 * @param aResultInFile
	 */
	synchronized void setResultInFile(final boolean aResultInFile)
	{
		pResultInFile = aResultInFile ;
	}

	String toStringDescr(){
		StringBuilder wSB = new StringBuilder();
		CStringFacilities.addInStringDescr(wSB, "LastOrderId",getLastOrderIdInString());
		CStringFacilities.addInStringDescr(wSB, "TimeLastReply",pTimeLastReply);
		return wSB.toString();
	}

}
