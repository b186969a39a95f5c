package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

/** CCommRequestBin
 * <li> each adxwssoap request must extend CCommRequestBin */
public abstract class CCommRequestBin {
	
	public static final String		LIB_STATUS_COMPLETE		= "COMPLETE";
	public static final String		LIB_STATUS_LOGICAL_ERROR= "LOGICAL_ERROR";
	public static final String		LIB_STATUS_NEW			= "NEW";
	public static final String		LIB_STATUS_NOT_COMPLETE	= "NOT_COMPLETE";
	/**
	 * Equal to LIB_STATUS_COMPLETE, so statusToString reports both STATUS_RESEND and
	 * STATUS_COMPLETE as "COMPLETE". Only STATUS_COMPLETE makes isComplete() true.
	 */
	public static final String		LIB_STATUS_RESEND		= LIB_STATUS_COMPLETE;
	public static final String		LIB_STATUS_SENT			= "SENT";
	
	protected static final int		LEN_HEADER_140B			= 3;
	public static final int			STATUS_COMPLETE			= 6;
	/** All reply status fields are in error*/
	public static final int			STATUS_LOGICAL_ERROR	= 4;
	public static final int			STATUS_NEW				= 1;
	public static final int			STATUS_NOT_COMPLETE		= 3;
	public static final int			STATUS_RESEND			= 5;
	public static final int			STATUS_SENT				= 2;
	
	/** @return the status in string format. */
	static public String statusToString(int aStatus) {
		switch (aStatus) {
			case STATUS_NEW:{
				return LIB_STATUS_NEW;
			}
			case STATUS_SENT:{
				return LIB_STATUS_SENT;
			}
			case STATUS_NOT_COMPLETE:{
				return LIB_STATUS_NOT_COMPLETE;
			}
			case STATUS_LOGICAL_ERROR:{
				return LIB_STATUS_LOGICAL_ERROR;
			}
			case STATUS_COMPLETE:
			case STATUS_RESEND:{
				return LIB_STATUS_COMPLETE;
			}
			default:{
				return "unknown status[" + aStatus + "]";
			}
		}
	}
	
	private int			pId;
	/**
	 * -1 means no reply number is set. reinitNumReply() puts it back to -1.
	 */
	protected int		pNumReply		= -1;
	private int			pResult;
	protected CSequence	pSeq;
	/**
	 * Every request starts as NEW. The setters below change the status without checking the
	 * current one, so any transition is accepted.
	 */
	private int			pStatus			= STATUS_NEW;
	protected ITracer	pTracer;
	
	public CCommRequestBin(ITracer aTracer, CSequence aSeq, int aId) {
		super();
		pTracer = aTracer;
		pSeq = aSeq;
		pId = aId;
	}
	
	/** @return the buffer to send to the server
	 * @throws CCommException
	 *              if error when building the buffer. */
	public byte[] buildBuffer() throws CCommException {
		// Needs pSeq and its comm client to be non-null. Clients at or above 140003 get
		// buildBuffer140B; anything lower gets buildBuffer130.
		if (pSeq.getCommClient().isVersionGreaterOrEqualThan(140003)) {
			return buildBuffer140B();
		}
		else {
			return buildBuffer130();
		}
	}
	
	/** @return the buffer to send to the server
	 * for ADXWS version 1.3.0
	 * @throws CCommException
	 *              if error when building the buffer. */
	public abstract byte[] buildBuffer130() throws CCommException;
	
	/** @return the buffer to send to the server
	 * for ADXWS version 1.4.0B
	 * @throws CCommException
	 *              if error when building the buffer. */
	public abstract byte[] buildBuffer140B() throws CCommException;
	
	public int getId() {
		return pId;
	}
	
	/** @return the pResult. */
	public int getResult() {
		return pResult;
	}
	
	/** @return the pResult in String format. */
	public String getResultInString() {
		return String.valueOf(pResult);
	}
	
	/** @return the pStatus. */
	public int getStatus() {
		return pStatus;
	}
	
	/**
	 * This base version always throws code 5 and reports the current pNumReply. Requests that read
	 * sized replies must override it.
	 */
	public int getWaitedLength() throws CCommException {
		throw new CCommException(5, "wrong NumReply=[" + pNumReply + "]");
	}
	
	/** @return the id of the request in the String format. */
	public String idToString(int aReqId) {
		// Generic text for any id. toStringDescr uses it, so subclasses override it to name their
		// ids.
		return "unknown id[" + aReqId + "]";
	}
	
	/** @return if the request is complete. */
	public boolean isComplete() {
		return pStatus == STATUS_COMPLETE;
	}
	
	/** @return if the request is new. */
	public boolean isNew() {
		return pStatus == STATUS_NEW;
	}
	
	/** read the reply received from the server
	 * @param aBuffer
	 * @throws CCommException
	 *              if error when reading the buffer.
	 * @return the number of the last byte read in aBuffer
	 */
	public abstract int readReply(byte[] aBuffer) throws CCommException;
	
	/** set the status to STATUS_COMPLETE. */
	public void setComplete() {
		pStatus = STATUS_COMPLETE;
	}
	
	/** init the pNumReply member -(-1). */
	protected void reinitNumReply() {
		reinitNumReply(-1);
	}
	
	/** init the pNumReply member with aNum. */
	protected void reinitNumReply(int aNum) {
		pNumReply = aNum;
	}
	
	/** set the status to STATUS_LOGICAL_ERROR. */
	public void setLogicalError() {
		pStatus = STATUS_LOGICAL_ERROR;
	}
	
	/** set the status to STATUS_NOT_COMPLETE. */
	public void setNotComplete() {
		pStatus = STATUS_NOT_COMPLETE;
	}
	
	/** set the result of the asynchronous request read in the reply.
	 * @param aResult
	 */
	public void setResult(byte aResult) {
		// The byte is sign-extended, so 0xFF is stored as -1, not 255.
		pResult = new Byte(aResult).intValue();
	}
	
	/** set the result of the asynchronous request read in the reply.
	 * @param aResult
	 */
	public void setResult(int aResult) {
		pResult = aResult;
	}
	
	/** set the status to STATUS_SENT. */
	public void setSent() {
		pStatus = STATUS_SENT;
	}
	
	/** @return the status in String format. */
	public String statusToString() {
		return statusToString(pStatus);
	}
	
	@Override
	public String toString() {
		return toStringDescr();
	}
	
	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(32);
		CStringFacilities.addInStringDescr(wSB, "Req", idToString(pId));
		return wSB.toString();
	}
}
