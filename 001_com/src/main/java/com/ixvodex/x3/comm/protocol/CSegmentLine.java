package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * 
 * Un segment de type 'line' est un segment qui contient une ligne de
 * caractères suivie d'un caractère line fed (0x0A). Les segments de ce type
 * sont utilisés pour transmettre les commandes et les réponses aux commandes (en
 * mode 'Line'). Il n'y a aucune information sur la longueur de la ligne de
 * caractères dans l'entête du segment 'line', celle-ci s'obtient à l'aide du
 * décompte des caractères jusqu'à ce que soit rencontré un 0x0A.
 * <p>
 * La méthode 'addStream' sera donc différente de celle d'un segment binaire ou
 * flux, puisqu'elle doit tenir compte de la recherche du caractère line feed.
 * 
 */
public class CSegmentLine extends CSegment {
	private static final byte[] CHAR_0A = { 0x0A };

	private static final String LABEL_LENGTH = "Length";
	private static final String LABEL_LINE = "Line";
	private static final String LABEL_NBBYTES = "NbBytes";

	/**
	 * Starting as an empty string makes getLength() return 0, not -1, before any line is read.
	 */
	private String pLine = "";

	static final String LIB_LF_POS = "PosOfLF";
	static final String LIB_LINE_LENGTH = "LineLength";

	CSegmentLine(ITracer tracer, boolean traceThisSegmentOn) {
		super(tracer, traceThisSegmentOn, ESegmentKind.SEGLINE);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_NBBYTES,
				this.getStreamLength());
		CStringFacilities.addInStringDescr(aSB, LABEL_LENGTH, this.getLength());
		CStringFacilities.addInStringDescr(aSB, LABEL_LINE, this.getLine());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_NBBYTES, this.getStreamLength());
		aTB.appendDescr(LABEL_LENGTH, this.getLength());
		aTB.appendDescr(LABEL_LINE, new String[] { this.getLine() });
		return aTB;
	}

	/**
	 * The method 'addStream' for a line segment requires a search in the buffer
	 * stream. The stream can contain several available bytes, but not complete,
	 * so a lot of such tests could be needed.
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
		int wLineLength;
		// The line feed is searched only within the available bytes starting at the read offset.
		int wPosLF = CBytesFacilities.indexOf(aStream, aReadOffset,
				aAvailableBytes, CHAR_0A);
		boolean wComplete = wPosLF > -1;
		if (wComplete) {
			// there was a line: its length runs from the read offset
			// up to and including the line feed
			wLineLength = (wPosLF - aReadOffset) + 1;

			if (pTraceThisSegmentOn && pTracer.traceLevelFilter(10)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("addStream");
				wTB.appendDescr("ReadOffset", aReadOffset);
				wTB.appendDescr("AvailableBytes", aAvailableBytes);
				wTB.appendDescr(LIB_LF_POS, wPosLF);
				wTB.appendDescr(LIB_LINE_LENGTH, wLineLength);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			// Only the bytes up to and including the line feed are consumed. Bytes after it stay
			// in the buffer for the next segment.
			if (wLineLength > 0) {
				initStream(wLineLength);
				wNbUsedBytes = super.addStream(aStream, aReadOffset, wLineLength);
				setLine(getStream());
			}
		}
		// With no line feed, the segment stays incomplete and 0 bytes are used, so the caller must
		// offer the same bytes again with more appended.
		setReadyStateComplete(wComplete);
		return wNbUsedBytes;
	}

	int getLength() {
		return hasLine() ? getLine().length() : -1;
	}

	public String getLine() {
		return this.pLine;
	}

	@Override
	public byte[] getStream() {
		return pStream;
	}

	boolean hasLine() {
		return getLine() != null;
	}

	/**
	 * Decodes the stream without its trailing line feed.
	 * 
	 * @param aStream
	 */
	private void setLine(byte[] aStream) throws CCommException {
		try {
			// The trailing line feed is dropped before decoding. A stream holding only the line
			// feed gives an empty line.
			if (this.getStreamLength() > 1)
				this.pLine = new String(this.getStream(), 0, this
						.getStreamLength() - 1, "UTF-8");
			else {
				this.pLine = "";
			}
		} catch (Exception e) {
			// A decoding failure is wrapped as CCommException with code 5.
			throw new CCommException(5, e);
		}

	}

}
