package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Launch segment layout: byte 0 is the server kind, byte 1 the length N of what follows, then
 * three strings, each a one-byte length plus UTF-8 bytes.
 */
public class CSegmentLaunch extends CSegment {

	private static final String LABEL_LAUNCH_SECURED = "LaunchSecured";
	private static final String LABEL_SERVER_KIND = "ServerKind";
	private static final String LABEL_USER_LOCAL_ID = "UserLocalId";
	private static final String LABEL_USER_LOCAL_PASS = "UserLocalPass";
	private static final String LABEL_USER_REMOTE_ID = "UserRemoteId";

	private boolean pLaunchSecured = false;
	private EServerKind pServerKind = null;
	private String pUserLocalId = null;
	private String pUserLocalPass = null;
	private String pUserRemoteId = null;

	static final String LIB_USEDBYTES = "NbUsedBytes";

	CSegmentLaunch(ITracer aTracer, boolean aTraceThisConnOn)
			throws CCommException {
		super(aTracer, aTraceThisConnOn, ESegmentKind.SEGLAUNCH);
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		// The server kind is null until addStream has read it, so the description should only be
		// built after that.
		aTB.appendDescr(LABEL_SERVER_KIND,
				new String[] { getServerKind().toString() });
		aTB.appendDescr(LABEL_LAUNCH_SECURED, getSize());
		aTB.appendDescr(LABEL_USER_LOCAL_ID, new String[] { getUserLocalId() });
		// the password itself is never written in the description
		aTB.appendDescr(LABEL_USER_LOCAL_PASS,
				new String[] { getUserLocalPass() != null ? "********" : null });
		aTB
				.appendDescr(LABEL_USER_REMOTE_ID,
						new String[] { getUserRemoteId() });
		return aTB;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_SERVER_KIND,
				getServerKind().toString());
		CStringFacilities.addInStringDescr(aSB, LABEL_LAUNCH_SECURED, getSize());
		CStringFacilities.addInStringDescr(aSB, LABEL_USER_LOCAL_ID,
				getUserLocalId());
		// the password itself is never written in the description
		CStringFacilities.addInStringDescr(aSB, LABEL_USER_LOCAL_PASS,
				getUserLocalPass() != null ? "********" : null);
		CStringFacilities.addInStringDescr(aSB, LABEL_USER_REMOTE_ID,
				getUserRemoteId());
		return aSB;
	}

	/**
	 * 
	 * @param aStream
	 * @param aReadOffset
	 * @param aAvailableBytes
	 * @return the number of bytes used
	 * @throws CCommException
	 */
	@Override
	int addStream(byte[] aStream, int aReadOffset, int aAvailableBytes)
			throws CCommException {
		int wNbUsedBytes = 0;
		boolean wComplete = false;
		int wStringsLen, wLenToRead;

		// Both header bytes must be present before the length byte can be read.
		if (aAvailableBytes >= 2) {
			// In the segment Launch, the segment Length is in the 2nd byte
			// (offset +1)
			wStringsLen = aStream[aReadOffset + 1] & 0xFF;

			// If the whole segment has not arrived yet, nothing is consumed and 0 is returned, so
			// the caller can retry with more bytes. For example, a length byte of 12 needs 14
			// available bytes.
			if (aAvailableBytes >= wStringsLen + 2) {
				wComplete = true;
				// at this point, we are the set the correct len to read in
				// REM: if there is several segments to read,
				// this test ensure we will not read too much...
				wLenToRead = 2 + wStringsLen;
				// The stream is sized to this segment alone, so bytes of a following segment in
				// the same buffer are left unread.
				initStream(wLenToRead);
				wNbUsedBytes = super.addStream(aStream, aReadOffset, wLenToRead);
				if (pTraceThisSegmentOn && pTracer.traceLevelFilter(10)) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("addStream");
					wTB.appendDescr(LIB_USEDBYTES, wNbUsedBytes);
					wTB.appendDescr("isComplete", wComplete);
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}

				// Start the business feature to retrieve the info
				// the basic block get type, size and bytes is already done
				// in super.addStream !!!
				// ----------- Read the Server Kind
				int wOffset = aReadOffset;
				// The string reads are bounded by this end, not by the available bytes, so they
				// cannot run into the next segment.
				int wEnd = aReadOffset + wLenToRead;
				setServerKind(aStream[wOffset]);
				// Byte 1 was already used above as the length N, so it is only skipped here.
				wOffset += 1;
				// ----------- Read Secured Launch
				wOffset += 1;
				// ----------- Read the local user ID
				int wStrLen = readLengthOfSegLaunch(aStream, wOffset, wEnd);
				wOffset += 1;
				setUserLocalId(readStringOfSegLaunch(aStream, wOffset, wStrLen));
				wOffset += wStrLen;
				// ----------- Read the remote user ID
				wStrLen = readLengthOfSegLaunch(aStream, wOffset, wEnd);
				wOffset += 1;
				setUserRemoteId(readStringOfSegLaunch(aStream, wOffset, wStrLen));
				wOffset += wStrLen;
				// ----------- Read the local user password
				wStrLen = readLengthOfSegLaunch(aStream, wOffset, wEnd);
				wOffset += 1;
				setUserLocalPass(readStringOfSegLaunch(aStream, wOffset, wStrLen));
				wOffset += wStrLen;
			}
		}
		// here we SET or RESET the complete status
		setReadyStateComplete(wComplete);
		return wNbUsedBytes;
	}

	/**
	 * Reads the length byte of a string of the launch segment and checks that
	 * the string lies within the segment.
	 * 
	 * @param aStream
	 * @param aOffset
	 * @param aEnd
	 * @return the length of the string
	 */
	private int readLengthOfSegLaunch(byte[] aStream, int aOffset, int aEnd)
			throws CCommException {
		// Each string length is 0 to 255. Error 12 is thrown if the length byte or the string
		// bytes would go past the segment end. A length of 0 yields an empty string.
		if (aOffset >= aEnd) {
			throw new CCommException(CCommException.LENGTH_ERROR,
					" Not enough bytes: launch segment string length is missing.");
		}
		int wLen = aStream[aOffset] & 0xFF;
		if (aOffset + 1 + wLen > aEnd) {
			throw new CCommException(CCommException.LENGTH_ERROR,
					" Not enough bytes: launch segment string exceeds the segment.");
		}
		return wLen;
	}

	/**
	 * Reads a UTF-8 string from the byte stream of the launch segment.
	 * 
	 * @param aStream
	 * @param aOffset
	 * @param aStrLen
	 * @return the decoded string
	 */
	private String readStringOfSegLaunch(byte[] aStream, int aOffset,
			int aStrLen) throws CCommException {
		try {
			// An exception from decoding is wrapped as CCommException with code 5.
			return (new String(aStream, aOffset, aStrLen, "UTF-8"));
		} catch (Exception e) {
			throw new CCommException(5, e);
		}
	}

	/**
	 * @return the pLaunchSecured
	 */
	boolean getLaunchSecured() {
		return pLaunchSecured;
	}

	public EServerKind getServerKind() {
		return pServerKind;
	}

	@Override
	public byte[] getStream() {
		return pStream;
	}

	public String getUserLocalId() {
		return pUserLocalId;
	}

	public String getUserLocalPass() {
		return pUserLocalPass;
	}

	public String getUserRemoteId() {
		return pUserRemoteId;
	}

	private void setLaunchSecured(boolean aServerSecure) {
		pLaunchSecured = aServerSecure;
	}

	/**
	 * A server number above 100 marks a secured launch.
	 * 
	 * @param aServerNum
	 * @throws CCommException
	 */
	private void setServerKind(int aServerNum) throws CCommException {
		// Exactly 100 is not secured. A value of 105 gives a secured launch with server number 5.
		boolean wSecure = aServerNum > 100;
		if (wSecure)
			aServerNum = aServerNum - 100;
		setLaunchSecured(wSecure);
		pServerKind = EServerKind.getServerKind(aServerNum);
	}

	private void setUserLocalId(String aUserLocalId) {
		pUserLocalId = aUserLocalId;
	}

	private void setUserLocalPass(String aUserLocalPass) {
		pUserLocalPass = aUserLocalPass;
	}

	private void setUserRemoteId(String aUserRemoteId) {
		pUserRemoteId = aUserRemoteId;
	}
}
