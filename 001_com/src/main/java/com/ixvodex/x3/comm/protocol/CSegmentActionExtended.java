/*
 * Action segment that carries, after its fixed base part, a list of extends described by the
 * action definition. Incoming bytes first fill the base part through the parent addStream; once
 * the size reaches the complete size, later bytes go to the first extend not yet loaded, and each
 * consumed chunk also grows the segment size. The ready state stays 1 while extends are still
 * loading and becomes 2 once every extend is loaded. Serialization, serialized length, XML and
 * descriptions call the parent and also the extends node list.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public class CSegmentActionExtended extends CSegmentAction {

	// ----------------------------------------------
	// Global static constants
	static final String IDX_LIB = "ExtendIdx";
	static final String NB_EXTEND_LIB = "NbExtends";
	static final String NB_READ_BYTES_LIB = "NbReadBytes";
	static final String NO_USED_BYTES_LIB = " NO BYTES USED";
	static final String TYPE_LIB = "ExtendType";
	static final String USED_BYTES_LIB = " BYTES USED";

	static final String LIB_METHOD_SETEXTS = "setArgsValue";
	static final String LIB_FIRST4BYTES = "First4Bytes";

	// ----------------------------------------------
	// Attributes
	private CNodeListOfExtends pNodeExtends;

	// ----------------------------------------------
	// Constructors
	public CSegmentActionExtended(ITracer aTracer, //
			boolean aTraceThisConnOn, //
			int aRemoteProtocolNum, //
			int aActionId, //
			CDefAction aDefAction, //
			CStructIstDatas aIstDatas) {
		// Header and complete sizes of 0 are used for segments built locally rather than parsed
		// from a received stream.
		this(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aActionId, aDefAction, aIstDatas, 0, 0);
	}

	public CSegmentActionExtended(ITracer aTracer, //
			boolean aTraceThisConnOn, //
			int aRemoteProtocolNum, //
			int aActionId, //
			CDefAction aDefAction, //
			CStructIstDatas aIstDatas, //
			int aHeaderSize, int aCompleteSize) {
		super(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aActionId, aDefAction, aIstDatas, aHeaderSize,
				aCompleteSize);
		// A null definition, such as an unknown action, leaves the segment without extends.
		if (pDefAction != null && pDefAction.hasDefinitionExtends()) {
			pNodeExtends = new CNodeListOfExtends(aTracer, pTraceThisSegmentOn, this, pDefAction.getDefinitionExtends());
		}
		// Starts in state 1; addStream moves it to 2 once the extends list reports itself loaded.
		setReadyState(1);

		if (pNodeExtends != null && pTraceThisSegmentOn && pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(NB_EXTEND_LIB, pNodeExtends.size());
			wTB.appendDescr(TYPE_LIB, new String[] { pNodeExtends.getTypesInString() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	public CSegmentActionExtended(ITracer aTracer, //
			boolean aTraceThisConnOn, //
			int aRemoteProtocolNum, //
			int aActionId, //
			CStructIstDatas aIstDatas) {
		this(aTracer, aTraceThisConnOn, aRemoteProtocolNum, aActionId, null, aIstDatas, 0, 0);
	}

	public CSegmentActionExtended(ITracer aTracer, int aRemoteProtocolNum, int aActionId) {
		// Short form with tracing on for this connection, a fresh CStructIstDatas and no
		// definition, so the segment has no extends.
		this(aTracer, true, aRemoteProtocolNum, aActionId, new CStructIstDatas(aTracer));
	}

	// ----------------------------------------------
	@Override
	public StringBuilder addDescrFullInSB(StringBuilder aSB) {
		super.addDescrFullInSB(aSB);
		if (pNodeExtends != null) {
			pNodeExtends.addDescrInSB(aSB);
		}
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrFullInTB(CTraceBuffer aTB) {
		super.addDescrFullInTB(aTB);
		if (pNodeExtends != null) {
			pNodeExtends.addDescrInTB(aTB);
		}
		return aTB;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		if (pNodeExtends != null) {
			CStringFacilities.addInStringDescr(aSB, NB_EXTEND_LIB, pNodeExtends.size());
		}
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		if (pNodeExtends != null) {
			aTB.appendDescr(NB_EXTEND_LIB, pNodeExtends.size());
		}
		return aTB;
	}

	@Override
	int addStream(byte[] aStream, int aOffset, int aLen) throws CCommException {
		int wNbUsedBytes = 0;

		// base part already complete: feed the extends
		if (!isEmpty() && (getSize() >= getCompleteSize())) {
			// Only the first extend not yet loaded takes bytes in this call; bytes it does not
			// consume are left over, as the returned count shows.
			CNodeExtend wCurrentNodeExtend = pNodeExtends.findFirstToLoad();
			if (wCurrentNodeExtend != null) {

				// Trace
				if (pTraceThisSegmentOn && pTracer.traceLevelFilter(9)) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("addStream");
					wTB.appendDescr("Offset", aOffset);
					wTB.appendDescr("Len", aLen);
					wTB.appendDescr(LIB_FIRST4BYTES,
							new String[] { CBytesFacilities.byteBufferBin2Hexa(aStream, aOffset, Math.min(4, aLen)) });
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}

				// Load
				int wNewOffset = wCurrentNodeExtend.load(aStream, aOffset, aLen);
				int wNbBytesReadInStream = wNewOffset - aOffset;

				if (wNbBytesReadInStream > 0) { // One or several bytes

					// Update the segment size
					super.extendSize(wNbBytesReadInStream);
					super.addStream(aStream, aOffset, wNbBytesReadInStream);
					wNbUsedBytes += wNbBytesReadInStream;

					// Trace
					if (pTraceThisSegmentOn && pTracer.isTraceBufferOn()) {
						CTraceBuffer wTB = pTracer.popTraceBuffer();
						wTB.appendMethodName("addStream");
						wTB.append(USED_BYTES_LIB);
						wTB.appendDescr(NB_READ_BYTES_LIB, wNbBytesReadInStream);
						wTB.appendDescr(IDX_LIB, wCurrentNodeExtend.getIdx());
						wTB.appendDescr(TYPE_LIB, new String[] { wCurrentNodeExtend.getTypeInString() });
						pTracer.trace(this, 9, wTB);
						pTracer.pushTraceBuffer(wTB);
					}

					setReadyState(1);
				} else if (pTraceThisSegmentOn && pTracer.isTraceBufferOn()) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("addStream");
					wTB.append(NO_USED_BYTES_LIB);
					wTB.appendDescr(IDX_LIB, wCurrentNodeExtend.getIdx());
					wTB.appendDescr(TYPE_LIB, new String[] { wCurrentNodeExtend.getTypeInString() });
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			}

			// Checked even when nothing was loaded in this call, so a list that is already
			// complete still switches the segment to state 2.
			if (pNodeExtends.isLoaded()) {
				setReadyState(2);
			}

		} else {
			// Here the returned count comes from the parent handling the base part.
			wNbUsedBytes = super.addStream(aStream, aOffset, aLen);

			// Args are loaded only once the base part is complete.
			if (isComplete()) {
				if (hasArgs()) {
					loadArgs();
				}
			}

			setReadyState(1);
		}

		return wNbUsedBytes;
	}

	@Override
	StringBuilder addXmlValueInSB(StringBuilder aSB) {
		// The extends view is appended before the parent's XML value.
		if (hasExtends()) {
			pNodeExtends.addXmlViewInSB(aSB);
		}
		super.addXmlValueInSB(aSB);
		return aSB;
	}

	@Override
	public String getDescr() {
		// 128 is only the starting capacity of the builder.
		return addDescrInSB(new StringBuilder(getLenOfDescr())).toString();
	}

	public int getLenOfDescr() {
		return 128;
	}

	public int getNbExtends() {
		// Requires the extends list; when it may be absent, call hasExtends first.
		return pNodeExtends.size();
	}

	public CNodeExtend getNodeExtend(int aIdx) {
		return pNodeExtends.getExtend(aIdx);
	}

	public CNodeExtendResu getNodeExtendResu(int aIdx) {
		// The cast throws ClassCastException if the extend at aIdx is not a CNodeExtendResu.
		return (CNodeExtendResu) pNodeExtends.getExtend(aIdx);
	}

	@Override
	int getSerializedLength(int aSerializedLengthWithoutResu) {
		// The parent length plus the encoded length of the extends.
		int wLength = super.getSerializedLength(aSerializedLengthWithoutResu);
		if (hasExtends()) {
			wLength += pNodeExtends.getSerializedLength();
		}
		if (isTraceBufferOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getSerializedLength");
			wTB.appendDescr("SerializedLen", wLength);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wLength;
	}

	@Override
	public boolean hasExtends() {
		return pNodeExtends != null && getNbExtends() > 0;
	}

	@Override
	int serialize() {
		// The parent writes the base part into pStream and returns the next free offset; the
		// extends are written from there, so this order must be kept.
		int wOffset = super.serialize();

		if (hasExtends()) {
			wOffset = pNodeExtends.serialize(pStream, wOffset);
		}
		traceSerialize("After Exts", wOffset);
		return wOffset;
	}

	/**
	 * Sets the values of the extends of the segment.
	 * 
	 * @param aExtendsValues Values of the extends
	 * @throws CCommException The segment has no extends, or the values don't fit the definition of the segment
	 */
	public void setExtendsValues(ArrayList<Object> aExtendsValues) throws CCommException {
		// With no extends, fails with code 51 and reports the segment class and how many values
		// were supplied.
		if (hasExtends()) {
			pNodeExtends.setExtendsValues(aExtendsValues);
		} else {
			StringBuilder wSB = new StringBuilder();
			wSB.append("No Extends to set : verify the definition of the segment.");
			CStringFacilities.addInStringDescr(wSB, "SegmentTyp", this.getClass().getSimpleName());
			CStringFacilities.addInStringDescr(wSB, "NbReceivedArgsValues", aExtendsValues.size());
			throw new CCommException(51, wSB.toString());
		}
	}
}
