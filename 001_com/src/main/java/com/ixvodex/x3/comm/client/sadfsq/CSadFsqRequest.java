/*
 * Base for one SADFSQ request exchanged through a CSequenceSadfsq. A subclass encodes its request
 * bytes, is then asked how many reply bytes to wait for, and decodes them. The base holds the
 * request id, the numeric result, the SADFSQ error code and a status that starts at NEW.
 * buildBuffer picks the wire layout from the client's version, and setSadfsqErr also pushes the
 * error into the sequence's shared reply object.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

abstract class CSadFsqRequest { 
	public static final byte T_INI=1;
	public static final byte T_OUF=2;
	public static final byte T_OUS=3;
	public static final byte T_OUP=4;
	public static final byte T_ERR=6;
	public static final byte T_PRM=7; //paramètres SADFSQ
	public static final byte T_PAT=8;
	public static final byte T_EFF=10;
	public static final byte T_KUS=15;
	public static final byte S_FER=1;
	public static final byte S_VID=2;
	public static final byte S_TFF=3;
	public static final byte S_POS=4;
	public static final byte S_LBF=5;
	public static final byte S_EBF=8;
	public static final byte S_ECH=9;
	public static final byte S_DPL=12;
	public static final byte S_LCK=13;
	
	/**
	 * Header size of the newer layout: one file-number byte plus a two-byte length, where the
	 * older layout uses two single bytes.
	 */
	static final int LEN_HEADER_140B=3;
	static final int STATUS_NEW=1;
	static final int STATUS_SENT=2;
	static final int STATUS_NOT_COMPLETE=3;
	static final int STATUS_LOGICAL_ERROR=4;
	static final int STATUS_RESEND=5;
	static final int STATUS_COMPLETE=6;
	public static final String LIB_T_INI="T_INI";
	public static final String LIB_T_OUF="T_OUF";
	public static final String LIB_T_OUS="T_OUS";
	public static final String LIB_T_OUP="T_OUP";
	public static final String LIB_T_ERR="T_ERR";
	public static final String LIB_T_PRM="T_PRM";
	public static final String LIB_T_PAT="T_PAT";
	public static final String LIB_T_EFF="T_EFF";
	public static final String LIB_T_KUS="T_KUS";
	static final String LIB_STATUS_NEW="NEW";
	static final String LIB_STATUS_SENT="SENT";
	static final String LIB_STATUS_COMPLETE="COMPLETE";
	static final String LIB_STATUS_NOT_COMPLETE="NOT_COMPLETE";
	static final String LIB_STATUS_LOGICAL_ERROR="LOGICAL_ERROR";
	static final String LIB_STATUS_RESEND="COMPLETE";
	
	/**
	 * Turns a status code into its label for traces; codes outside the six known values give
	 * "unknown status[n]".
	 */
	static String statusToString(int aStatus) {
		switch(aStatus) {
		case STATUS_SENT: return LIB_STATUS_SENT;
		case STATUS_NEW: return LIB_STATUS_NEW;
		case STATUS_COMPLETE: return LIB_STATUS_COMPLETE;
		case STATUS_RESEND: return LIB_STATUS_RESEND;
		case STATUS_LOGICAL_ERROR: return LIB_STATUS_LOGICAL_ERROR;
		case STATUS_NOT_COMPLETE: return LIB_STATUS_NOT_COMPLETE;
		default: return "unknown status["+aStatus+"]";
		}
	}

	private int pId;
	protected CSequenceSadfsq pSeq;
	protected ITracer pTracer;
	/**
	 * Index of the reply being read. It starts at -1 so that a subclass's getWaitedLength, which
	 * increments it first, reads reply 0 on its first call.
	 */
	int pNumReply=-1; //numero de la réponse
	private int pResult;  //valeur renvoyée dans le résultat
	private int pStatus=STATUS_NEW;
	private int pSadfsqErr=0;


	CSadFsqRequest(ITracer aTracer, CSequenceSadfsq aSeq, int aId) {
		pTracer=aTracer;
		pSeq=aSeq;
		pId=aId;
	}

	/**
	 * Clients at version 140003 or above get the layout with a two-byte length; older ones get the
	 * single-byte layout.
	 */
	byte[] buildBuffer() throws CCommException {
		if (pSeq.getCommClient().isVersionGreaterOrEqualThan(140003))
			return buildBuffer140B();
		else return buildBuffer130();

	}

	abstract byte[] buildBuffer140B() throws CCommException;
	abstract byte[] buildBuffer130() throws CCommException;

	int getId() {
		return pId;
	}

	int getResult() {
		return pResult;
	}

	String getResultInString() {
		return String.valueOf(pResult);
	}

	int getSadfsqErr() {
		return pSadfsqErr;
	}

	int getStatus() {
		return pStatus;
	}

	/**
	 * Reached when a subclass has no reply left to wait for, so any extra call fails with error 5
	 * naming the current reply index.
	 */
	int getWaitedLength() throws CCommException { 
		throw new CCommException(5,"wrong NumReply=[" + pNumReply + "]");
	}

	boolean hasSadfsqErr() {
		return (getSadfsqErr()!=0);
	}

	String idToString(int aId) {
		switch(aId){
		case T_INI : return LIB_T_INI; 
		case T_OUF : return LIB_T_OUF;
		case T_OUP : return LIB_T_OUP;
		case T_OUS : return LIB_T_OUS;
		case T_ERR : return LIB_T_ERR;
		case T_PRM : return LIB_T_PRM;
		case T_PAT : return LIB_T_PAT;
		case T_EFF : return LIB_T_EFF;
		case T_KUS : return LIB_T_KUS;
		default:
			return "unknown id["+aId+"]";
		}
	}

	boolean isComplete() {
		return (pStatus==STATUS_COMPLETE);
	}

	boolean isNew() {
		return (pStatus==STATUS_NEW);
	}

	abstract int readReply(byte[] aBuffer) throws CCommException;

	void setComplete() {
		pStatus=STATUS_COMPLETE;
	}
	void setLogicalError() {
		setLogicalError((byte)0);
	}

	void setLogicalError(byte aByteReply) {
		pStatus=STATUS_LOGICAL_ERROR;
		setSadfsqErr(aByteReply);
	}

	/**
	 * Zero means no error and is ignored, so the no-argument setLogicalError leaves the code at 0.
	 * Otherwise the unsigned byte is subtracted from 256, e.g. 0xFE (254) gives 2, and the code is
	 * copied to the sequence's SADFSQ reply.
	 */
	void setSadfsqErr(byte aByteReply) {
		if (aByteReply!=0) {
			pSadfsqErr=256-CBytesFacilities.unsignedByteToInt(aByteReply);
			pSeq.getSadfsqReply().setSadfsqErr(pSadfsqErr);
		}
	}

	void setNotComplete() {
		pStatus=STATUS_NOT_COMPLETE;
	}

	/**
	 * Sign-extends the byte, so 0x7F gives 127 and 0x80 gives -128; subclasses call it only with
	 * the high bit clear.
	 */
	void setResult(byte aResult) {
		pResult=new Byte(aResult).intValue();
	}

	void setResult(int aResult) {
		pResult=aResult;
	}

	void setSent() {
		pStatus=STATUS_SENT;
	}

	String statusToString() {
		return statusToString(pStatus);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return  toStringDescr();
	}

	String toStringDescr() {
		StringBuilder wSB=new StringBuilder(32);
		CStringFacilities.addInStringDescr(wSB,"Req", idToString(pId));
		return wSB.toString();
	}

}
