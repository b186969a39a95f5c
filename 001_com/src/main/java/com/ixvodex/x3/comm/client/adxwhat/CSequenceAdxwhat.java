package com.ixvodex.x3.comm.client.adxwhat;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentBinary;
import com.ixvodex.x3.comm.protocol.ISegmentSender;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.ixvodex.x3.comm.util.CSequenceAdxd;
import com.ixvodex.x3.comm.util.ICommClient;

/**
 * <b>Séquence de dialogue du client adxwhat:</b>
 * <ul>
 * <li>Cs -> SERV : Ordre ADXWHAT</li>
 * <li>> SERV -> Cs : Réponse ADXWHAT</li>
 * <li>Cs -> SERV : Ordre GET_VAL</li>
 * <li>Cs -> SERV : Réponse GET_VAL</li>
 * <li>Cs -> SERV : Ordre QUIT</li>
 * <li>Cs -> SERV : pas de réponse, fermeture connexion</li>
 * </ul>
 * <li>Cs = CSequenceAdxwhat</li>
 * <li>CR = CAdxwhatReply</li></ul>
 * 
 * <br></br>  
 * Attention au format d'envoi de l'ordre ADXWHAT qui ne suit pas le format adxd
 * <ul>
 * <li>Format d'envoi de l'ordre ADXWHAT</li>
 * <li> [lenghtOfInfoName, InfoName:LENGHT=lenghtOfInfoName, '\0' ]</li>
 * <li> Attention si la taille du nom du projet est nulle on ne sera pas la valeur '\O' à la fin</li>
 * </ul>
 */
class CSequenceAdxwhat extends CSequenceAdxd implements Runnable {

	/**
	 * Known names; askAdxWhat sends any string it is given unchanged.
	 */
	public static final String VAR_DBTYP = "DBTYP"; /** définition du pragma recherché */
	public static final String VAR_ADXDIR = "ADXDIR"; /** définition du pragma recherché */
	public static final String VAR_PATH = "PATH"; /** définition du pragma recherché */
	public static final String VAR_TMPDIR = "TMPDIR"; /** définition du pragma recherché */
	public static final String VAR_ADXTERM = "ADXTERM"; /** définition du pragma recherché */
	public static final String VAR_ADXORAOPT = "ADXORAOPT"; /** définition du pragma recherché */
	public static final String VAR_ORACLE_HOME = "ORACLE_HOME"; /** définition du pragma recherché */
	public static final String VAR_ORACLE_SID = "ORACLE_SID"; /** définition du pragma recherché */
	public static final String VAR_NLS_SORT = "NLS_SORT"; /** définition du pragma recherché */
	public static final String VAR_NLS_LANG = "NLS_LANG"; /** définition du pragma recherché */

	/**
	 * doCurrentReply returns the next order: ASK leads to GET_VAL when a value follows, and 9 ends
	 * the sequence.
	 */
	static final int ORDER_ADXWHAT_ASK = 110;
	static final String LIB_ADXWHAT_ASK = "ADXWHAT_ASK";

	static final int ORDER_ADXWHAT_GET_VAL = 111;
	static final String LIB_ADXWHAT_GET_VAL = "ADXWHAT_GET_VAL";

	private String pInfo = null; /** paramètre pour le traitement des différents ordres */

	/**
	 * Constructeur avec paramètres serveur
	 * @param aTracer
	 * @param aClient
	 * @param aSegmentSender
	 * @param aTimeoutSequence
	 * @param aTimeout
	 */
	public CSequenceAdxwhat(ITracer aTracer, ICommClient aClient, ISegmentSender aSegmentSender, long aTimeoutSequence, long aTimeout) {
		super(aTracer, aClient, aSegmentSender, aTimeoutSequence, aTimeout);
	}

	/**
	 * GET_VAL sends nothing; the value arrives after the length reply, so that step only unlocks
	 * reading.
	 */
	@Override
	protected void doCurrentOrder() throws CCommException {
		switch (getOrderToSend()) {
		case ORDER_ADXWHAT_ASK: {
			sendAdxWhatReq(pInfo);
			break;
		}
		case ORDER_ADXWHAT_GET_VAL: {
			break;
		}

		default:
			super.doCurrentOrder();
			break;
		}

		/**
		 * On débloque la lecture des segments
		 */
		pSender.unlockSegmentReading();
	}

	@Override
	protected int doCurrentReply(CSegment aSegment) throws CCommException {
		switch (getOrderToSend()) {
		case ORDER_ADXWHAT_ASK:
			return readReplyAdxWhat(aSegment);
		case ORDER_ADXWHAT_GET_VAL:
			return readReplyAdxVal(aSegment);
		default:
			return super.doCurrentReply(aSegment);
		}
	}

	/**
	 * Example: "DBTYP" (5 chars) gives wLenInfo 6 and 7 bytes: count 6, the 5 name bytes, then 0.
	 * A null name sends the single byte 0 with no terminator.
	 */
	private void sendAdxWhatReq(String aInfoId) throws CCommException {
		int wLenInfo = 0;
		if (aInfoId != null)
			wLenInfo = aInfoId.length() + 1;

		int wLenTotal = 1 + wLenInfo;

		byte[] wBuffer = new byte[wLenTotal];
		int wPos = 0;
		// The count, which includes the terminator, is sent in a single byte.
		wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(wLenInfo));
		if (wLenInfo > 0) {
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, aInfoId.getBytes());
			wPos = CBytesFacilities.appendBytesInBuffer(wBuffer, wPos, CBytesFacilities.intToOneByte(0));
		}

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("sendAdxWhatReq");
			wTB.appendDescr("InfoId", aInfoId);
			wTB.appendDescr("Buffer", CStringFacilities.binCharInString2Hexa(wBuffer));
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// la réponse ADXWHAT est lue sur 4 octets
		pSender.setKindOfReadSeg(ISegmentSender.SEGBIN, 4);
		pSender.writeSegment(new CSegmentBinary(pTracer, pSender.mustTraceThisConnection(),wBuffer));
	}

	/**
	 * A positive length switches the reader to exactly that many bytes and moves to GET_VAL. Zero
	 * or less ends the sequence without setting a value or OK status here.
	 */
	protected int readReplyAdxWhat(CSegment aSegment) throws CCommException {
		byte[] wBuffer = aSegment.getStream();
		int wLen = CBytesFacilities.bytesToInt(wBuffer);

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyAdxWhat");
			wTB.appendDescr("lengthOfdata", wLen);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		if (wLen > 0) {
			pSender.setKindOfReadSeg(ISegmentSender.SEGBIN, wLen);
			return ORDER_ADXWHAT_GET_VAL;
		}

		// fin de séquence
		return ORDER_END;
	}

	protected int readReplyAdxVal(CSegment aSegment) throws CCommException {
		byte[] wBuffer = aSegment.getStream();
		// The last byte, the terminator, is dropped; for example a 5-byte stream gives a 4-char
		// string.
		String wValue = new String(wBuffer, 0, wBuffer.length - 1);

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("readReplyAdxVal");
			wTB.appendDescr("stringValue", wValue);
			wTB.appendDescr("binValue", CStringFacilities.binCharInString2Hexa(wBuffer));
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		pCommReply.setValue(wValue);
		pCommReply.setStatusOK();
		// fin de séquence
		return ORDER_END;
	}

	/**
	 * Maps the two adxwhat orders to their labels; other orders go to the base class.
	 */
	protected String order2String(int aOrder) {
		switch (aOrder) {
		case ORDER_ADXWHAT_ASK:{
			return LIB_ADXWHAT_ASK;
		}	
		case ORDER_ADXWHAT_GET_VAL:{
			return LIB_ADXWHAT_GET_VAL;
		}	
		}
		return super.order2String(aOrder);
	}

	/**
	 * Run sequence
	 * @param aSecureConnection
	 * @param aUSER
	 * @param aPASSWD
	 * @param aInfo nom du parametre recherché
	 * @return
	 * @throws CCommException
	 */
	public CCommReply runSequence(boolean aSecureConnection, String aUSER, String aPASSWD, String aInfo) throws CCommException {
		// Stored before the base sequence starts, because doCurrentOrder reads it when the ASK
		// order is sent.
		pInfo = aInfo;
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("runSequence");
			wTB.appendDescr("SecureConnection", aSecureConnection);
			wTB.appendDescr("Info", pInfo);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		CAdxwhatReply wReply = new CAdxwhatReply(ORDER_ADXWHAT_ASK, LIB_ADXWHAT_ASK);
		// identifiant du serveur : sécurisé ou non
		int wServeurId = aSecureConnection ? SERVER_ADXWHAT_SECURE_ID : SERVER_ADXWHAT_ID;
		return super.runSequence(wServeurId, aUSER, aPASSWD, ORDER_ADXWHAT_ASK, wReply);
	}

}
