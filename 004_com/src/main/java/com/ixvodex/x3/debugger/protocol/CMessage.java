package com.ixvodex.x3.debugger.protocol;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

/**
 * CMessage: Gestion des messages de communication
 *
 * Identification des messages
 * ---------------------------
 * Un message est constitue d'un entete de MESS_LONG_HEADER caracteres suivi
 * d'un contenu optionnel.
 * L'entete contient le code de synchronisation, la version, la longueur
 * du contenu, l'ordre et le CV.
 *
 * Le contenu est optionnel, et present dans certains cas uniquement.
 */
public class CMessage {

	/**
	 * Valeur des donnees incorrectes
	 */
	static final int DATA_WRONG		= 200;

	/**
	 * Code validate comme valeur null
	 */
	static final char CV_NONE = '0';

	static final int MESS_INDEX_SYNC 	= 0;
	static final int MESS_LONG_SYNC 	= 1;

	/**
	 * Code de synchronisation en debut d'entete
	 */
	static final char MESS_SYNC 		= '\u0007';

	static final int MESS_INDEX_VERSION = MESS_INDEX_SYNC + MESS_LONG_SYNC;
	static final int MESS_LONG_VERSION 	= 1;

	/**
	 * Code de version des messages
	 */
	static final char MESS_VERSION_1 	= 'A';
	static final char MESS_VERSION 		= MESS_VERSION_1;

	static final int MESS_INDEX_SIZE 	= MESS_INDEX_VERSION + MESS_LONG_VERSION;
	static final int MESS_LONG_SIZE 	= 6;

	static final int MESS_INDEX_ORDER 	= MESS_INDEX_SIZE+MESS_LONG_SIZE;
	static final int MESS_LONG_ORDER 	= 2;

	static final int MESS_INDEX_CV 		= MESS_INDEX_ORDER+MESS_LONG_ORDER;
	static final int MESS_LONG_CV 		= 1;

	static final int MESS_LONG_HEADER 	= MESS_INDEX_CV+MESS_LONG_CV;

	// Sans le code de synchronisation
	static final int MESS_LONG_DATAHEADER 	= MESS_LONG_HEADER-MESS_LONG_SYNC;

	private int pOrder;
	private char pCV = CV_NONE;
	private long pInitialDataLength = 0;
	private String pBuffer;


	/**
	 *  Constructeur d'un message a partir de son entete
	 *
	 * @param aStream
	 * @throws CException
	 */
	public CMessage (char aStream[]) throws CException {
		if (aStream[MESS_INDEX_VERSION] != MESS_VERSION_1)
			throw new CException(DATA_WRONG, CStringFacilities.toStringDescr("wrong mess version",String.valueOf(aStream[MESS_INDEX_VERSION])));
		setOrder(String.valueOf(aStream, MESS_INDEX_ORDER, MESS_LONG_ORDER));
		setCV(String.valueOf(aStream, MESS_INDEX_CV, MESS_LONG_CV));
		setInitialDataLength(String.valueOf(aStream, MESS_INDEX_SIZE, MESS_LONG_SIZE));
	}


	/**
	 * @param aOrder
	 * @param aBuffer
	 */
	public CMessage (int aOrder, String aBuffer) {
		setOrder(aOrder);
		setBuffer(aBuffer);
	}


	public String getBuffer (){
		if (pInitialDataLength > 0)
			return pBuffer;
		else
			return "";
	}

	public char getCV () {
		return pCV;
	}


	public int getOrder () {
		return pOrder;
	}


	long getInitialDataLength () {
		return pInitialDataLength;
	}

	void setBuffer (char aStream[]) throws CException {
		if ((getInitialDataLength() != 0) && (getInitialDataLength() != aStream.length))
			throw new CException(DATA_WRONG, CStringFacilities.toStringDescr("wrong buffer length",aStream.length));
		pBuffer = String.valueOf(aStream);
	}

	private void setBuffer(String aBuffer) {
		pBuffer = aBuffer;
		if (aBuffer != null)
			setInitialDataLength(aBuffer.length());
	}

	/**
	 * @param aCV
	 */
	private void setCV (String aCV) throws CException {
		try {
			setCV(aCV.charAt(0));
		} catch (Exception e) {
			throw new CException(DATA_WRONG, CStringFacilities.toStringDescr("wrong CV",aCV));
		}
	}

	/**
	 * @param aCV
	 */
	private void setCV (char aCV) {
		pCV = aCV;
	}

	/**
	 * @param aOrder
	 */
	private void setOrder (String aOrder) throws CException {
		try {
			setOrder(Integer.parseInt(aOrder));
		} catch (Exception e) {
			throw new CException(DATA_WRONG, CStringFacilities.toStringDescr("wrong Order",aOrder));
		}
	}

	private void setOrder (int aOrder) {
		pOrder = aOrder;
	}


	/**
	 * @param aLength
	 */
	private void setInitialDataLength (String aLength) throws CException{
		try {
			setInitialDataLength(Long.parseLong(aLength));
		} catch (Exception e) {
			throw new CException(DATA_WRONG, CStringFacilities.toStringDescr("wrong length",aLength));
		}
	}


	private void setInitialDataLength (long aLength) {
		pInitialDataLength = aLength;
	}

	public String toSream() {
		Long wLen=new Long(CMessage.MESS_LONG_HEADER + getInitialDataLength());
		StringBuilder wSB = new StringBuilder(wLen.intValue());
		wSB.append(MESS_SYNC);
		wSB.append(MESS_VERSION);
		wSB.append(CStringFacilities.padNumString(pInitialDataLength, MESS_LONG_SIZE));
		wSB.append(CStringFacilities.padNumString(pOrder, MESS_LONG_ORDER));
		wSB.append(pCV);
		wSB.append(getBuffer());
		return wSB.toString();
	}


	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(48);
		CStringFacilities.addInStringDescr(wSB, "Order",pOrder);
		CStringFacilities.addInStringDescr(wSB, "CV",pCV);
		CStringFacilities.addInStringDescr(wSB, "Buffer Length",String.valueOf(pInitialDataLength));
		return wSB.toString();
	}

}
