/*
 * Extends a node segment with a list of extends that follow its fixed header-and-arguments part.
 * Reception runs in two phases: addStream first fills the fixed part through the parent, then
 * hands later bytes to addStreamExtends, which loads one pending extend per call and grows the
 * segment to keep those bytes. Ready state 1 is set while data is being taken in, and state 2 once
 * the extend list reports itself loaded. For sending, serialization and the serialized length
 * append the extends after the parent's output, and setExtendsValues fills them beforehand.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.ISegmentComplete;

import java.util.ArrayList;

public class CSegmentNodeExtended extends CSegmentNode implements ISegmentComplete{

	/**
	 * Built in the constructor from the definition's extends and set to null by dispose.
	 */
	private CNodeListOfExtends pNodeExtends;
	
	static final String NB_EXTEND_LIB="NbExtends";
	static final String TYPE_LIB="ExtendType";
	static final String IDX_LIB="ExtendIdx";
	static final String LABEL_IS_LOADED = "isLoaded";


	public CSegmentNodeExtended(ITracer aTracer, CDefNode aDefNode) {
		this(aTracer, true, 0, aDefNode, aDefNode.getHeaderSize(), 0);
	}
	
	public CSegmentNodeExtended(ITracer aTracer, boolean aTraceThisConnOn, int aRemoteVersNumber,
			CDefNode aDefNode, int aHeaderSize, int aCompleteSize) {
		
		super(aTracer, aTraceThisConnOn, aRemoteVersNumber, aDefNode, aHeaderSize, aCompleteSize);
		// Created only after the parent constructor has run, so the list is still null during that
		// constructor.
		pNodeExtends = new CNodeListOfExtends(aTracer, pTraceThisSegmentOn, this, aDefNode.getDefinitionExtends() ,pRemoteProtocolNum,-1);
		setReadyState(1);

		if (pTraceThisSegmentOn)
			if ( pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();

				wTB.appendConstructorName();

				wTB.appendDescr(NB_EXTEND_LIB, pNodeExtends.size());
				wTB.appendDescr(TYPE_LIB, new String[]{pNodeExtends.getTypesInString()});

				pTracer.trace(this, 9, wTB);

				pTracer.pushTraceBuffer(wTB);
			}
	}
	
	@Override
	public StringBuilder addDescrFullInSB(StringBuilder aSB) {
		super.addDescrFullInSB(aSB);
		
		CStringFacilities.addInStringDescr(aSB, NB_EXTEND_LIB, pNodeExtends.size());
		pNodeExtends.addDescrInSB(aSB);
		
		CStringFacilities.addInStringDescr(aSB, LABEL_NODE_WHAT, pNodeDefinition.getCliDescription());
		return aSB;
	}
	
	@Override
	public CTraceBuffer addDescrFullInTB(CTraceBuffer aTB, int aDescrLevel) {
		super.addDescrFullInTB(aTB, aDescrLevel);
		aTB.appendDescr(LABEL_NODE_WHAT, new String[]{pNodeDefinition.getCliDescription()});
		
		aTB.appendDescr(NB_EXTEND_LIB, pNodeExtends.size());
		pNodeExtends.addDescrInTB(aTB);
		return aTB;
	}
	
	/**
	 * @param aSB
	 * @see com.ixvodex.x3.comm.protocol.CSegmentNode#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, NB_EXTEND_LIB, pNodeExtends.size());
		CStringFacilities.addInStringDescr(aSB, LABEL_IS_LOADED, pNodeExtends.isLoaded());
		pNodeExtends.addDescrInSB(aSB);
		return aSB;
	}
	
	/**
	 * @param aTB
	 * @see com.ixvodex.x3.comm.protocol.CSegmentNode#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(NB_EXTEND_LIB, pNodeExtends.size());
		aTB.appendDescr(LABEL_IS_LOADED, pNodeExtends.isLoaded());
		pNodeExtends.addDescrInTB(aTB);

		return aTB;
	}
	
	@Override
	public CTraceBuffer addDescrMiniInTB(CTraceBuffer aTB) {
		super.addDescrMiniInTB(aTB);
		aTB.appendDescr(NB_EXTEND_LIB, pNodeExtends.size());
		pNodeExtends.addDescrInTB(aTB);
		return aTB;
	}
	
	/**
	 * Until the fixed part reaches its complete size, bytes go to the parent, and the arguments
	 * are parsed once it is complete; after that, each call feeds the extends. Because the parent
	 * clamps to the fixed size, a call that completes the fixed part returns without touching the
	 * extends, and the caller must offer the remaining bytes again.
	 */
	@Override
	int addStream(byte[] aStream, int aOffset, int aLen) throws CCommException {
		int wNbUsedBytes = 0;
		if (isEmpty() || getSize() < getCompleteSize()) {
			wNbUsedBytes = super.addStream(aStream, aOffset, aLen);

			if (isComplete()) {
				if (hasArgs()) {
					loadArgs(pRemoteProtocolNum);
				}
			}
			setReadyState(1);
		} else {
			wNbUsedBytes = addStreamExtends(aStream, aOffset, aLen, getRemoteProtocolNum());
		}		
		return wNbUsedBytes;
	}
	
	/**
	 * Loads at most one extend per call, the first not yet loaded, and returns the bytes it
	 * consumed: 0 when no extend is pending or the extend took nothing. Consumption is measured
	 * from the offset the extend's load returns; for offset 100 and a new offset of 112, 12 bytes
	 * are used.
	 */
	protected int addStreamExtends(byte[] stream, int offset, int len, int protocolVersion)
			throws CCommException {
		CNodeExtend wCurrentNodeExtend = pNodeExtends.findFirstToLoad();
		int wNbUsedBytes = 0;
		if (wCurrentNodeExtend != null) {

			int wNewOffset = wCurrentNodeExtend.load(stream, offset, len, protocolVersion);
			int wNbBytesReadInStream = wNewOffset - offset;

			if (wNbBytesReadInStream > 0) {
					// On etends le stream du node
				super.extendSize(wNbBytesReadInStream);
				super.addStream(stream, offset, wNbBytesReadInStream);
				wNbUsedBytes += wNbBytesReadInStream;
				setReadyState(1);
			}

			if (pTraceThisSegmentOn) {
				if (pTracer.isTraceBufferOn()) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();

					wTB.appendMethodName("addStream");

					wTB.append(wNbBytesReadInStream > 0 ? "BYTES USED" : "NO BYTES USED");

					wTB.appendDescr("NbReadBytes", wNbBytesReadInStream);
					wTB.appendDescr(IDX_LIB, wCurrentNodeExtend.getIdx());
					wTB.appendDescr(TYPE_LIB, new String[]{wCurrentNodeExtend.getTypeInString()});

					pTracer.trace(this, 9, wTB);

					pTracer.pushTraceBuffer(wTB);
				}
			}
		}
		// Checked even when nothing was read, so state 2 is set as soon as the list reports all
		// extends loaded.
		if (pNodeExtends.isLoaded())
			setReadyState(2);
		return wNbUsedBytes;
	}
	
	@Override
	StringBuilder addXmlValueInSB(StringBuilder aSB) {
		if(hasExtends())
			pNodeExtends.addXmlViewInSB(aSB);
		super.addXmlValueInSB(aSB);		
		return aSB;
	}
	
	/**
	 * Adds the externally set sizeExtends to the complete size given at construction.
	 */
	@Override
	public int getCompleteSize2() {
		int completeSize = super.getCompleteSize2();
		completeSize += this.sizeExtends;
		return completeSize;
	}

	@Override
	public String getDescr() {
		return addDescrInSB(new StringBuilder(getLenOfDescr())).toString();
	}

	@Override
	public int getLenOfDescr() {
		return 128;
	}

	@Override
	public int getNbExtends() {
		return pNodeExtends.size();
	}
	
	public CNodeExtend getNodeExtend(int aIdx) { return pNodeExtends.getExtend(aIdx); }
	
	/**
	 * Casts the extend at the index, so it throws ClassCastException when that extend is not a
	 * CNodeExtendResu.
	 */
	public CNodeExtendResu getNodeExtendResu(int aIdx) {
		return (CNodeExtendResu)pNodeExtends.getExtend(aIdx);
	}
	
	/**
	 * Covers header, arguments and extends, while the length field written by serialize still
	 * comes from the parent's cached value, which leaves the extends out.
	 */
	@Override
	int getSerializedLength() {
		int wLength  = super.getSerializedLength();
		
		if(hasExtends()) 
			wLength += pNodeExtends.getSerializedLength();
		
		return wLength;
	}

	public int getSizeExtends() {
		return sizeExtends;
	}
	
	/**
	 * The null check keeps this false before the list is built and after dispose.
	 */
	@Override
	public boolean hasExtends() {
		return pNodeExtends != null && getNbExtends() > 0;
	}

	/**
	 * Extends are written into the same stream, right after the parent's header and arguments.
	 */
	@Override
	int serialize() {
			
		int wOffset = super.serialize();		
		if(hasExtends())
			wOffset = pNodeExtends.serialize(pStream, wOffset);
		
		traceSerialize("After Exts", wOffset);
		
		return wOffset;
	}
	/**
	 * Fails with code 51 when the definition gives no extends, reporting the class name and the
	 * number of values received.
	 */
	public void setExtendsValues(ArrayList<Object> aExtendsValues) throws CCommException {
		if (!hasExtends()) {
			StringBuilder wSB = new StringBuilder();

			wSB.append("No Extends to set : verify the definition of the segment.");
			CStringFacilities.addInStringDescr(wSB, "SegmentTyp", this.getClass().getSimpleName()); //$NON-NLS-1$
			CStringFacilities.addInStringDescr(wSB, "NbReceivedArgsValues", aExtendsValues.size()); //$NON-NLS-1$

			throw new CCommException(51, wSB.toString());
		}
		
		pNodeExtends.setExtendsValues(aExtendsValues, getRemoteProtocolNum());
	}
	
	/**
	 * Set from outside through setSizeExtends; only getCompleteSize2 and getSizeExtends read it.
	 */
	private int sizeExtends;
	
	public void setSizeExtends(int sizeExtends) {
		this.sizeExtends = sizeExtends;
	}
	
	/**
	 * After dispose, the extend list is gone and hasExtends reports false.
	 */
	@Override
	public void dispose() {
		super.dispose();
		pNodeExtends = null;
	}
	
}
