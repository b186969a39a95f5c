/*
 * Table of CStructParam entries carried in an extended field. load parses a 4-byte content size,
 * then the element count, then each parameter, whose length CStructParam.getStreamSize measures.
 * The count is an int when the remote protocol number is 150069 or more, and an unsigned short
 * otherwise. serialize writes the same layout back from pValues. Values can also come from an
 * ArrayList through setExtendValue or be built per index through setParam. The summed parameter
 * size is cached in pSerializedContentLength.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Cette classe est utilisee pour les champs Extended.
 */
public class CNodeExtendTblParam extends CNodeExtendTbl implements IDescriber, ITraceDescriber {
	static final String LIB_NUM_PARAM         = "ElementNum";
	static final String LIB_OFFSET_OF_CURRENT = "OffsetOfCurrentParam";
	static final String LIB_PARAM_NULL        = "Param[%s] is null";
	static final String LIB_SIZE_OF_CURRENT   = "SizeOfCurrentParam";

	/**
	 * After load or setExtendValue its length equals pNbElement. Slots stay null when the stream
	 * ran out or an element had the wrong type.
	 */
	CStructParam[] pValues = null; // Valeurs des parametres

	CNodeExtendTblParam(ITracer aTracer, boolean aTraceThisExtendOn, int aIdx, CSegmentArgs aSegmentArgs, CDefNodeExtend aNodeDefinitionExtend, int protocolVersion) {
		super(aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend, protocolVersion);
	}
	/** 
	 * Return serialized len, 0 if there are no values
	 */
	int getContentLength() {
		if (!hasValues()) {
			return 0;
		}
		// Drops the leading 4-byte size field, leaving the count field plus parameter bytes. For
		// example, parameters of 10 and 20 bytes under the int format give (4 + LEN_OF_INT + 30) -
		// 4.
		return getSerializedLength() - 4;
	}
	/** 
	 * Return Extend header + data len
	 */
	@Override
	int getLength() {
		return 4 + getContentLength();
	}

	public CStructParam getParam(int aIdx) {
		return (hasParam(aIdx) ? pValues[aIdx] : null);
	}

	public CStructParam[] getParams() {
		return pValues;
	}

	public ArrayList<CStructParam> getParamsInList() {
		// Requires pValues to be set by load or setExtendValue. The list keeps null slots as null
		// entries.
		int wMax = pValues.length;
		ArrayList<CStructParam> wParams = new ArrayList<CStructParam>(wMax);
		for (int wI = 0; (wI < wMax); wI++) {
			wParams.add(pValues[wI]);
		}
		return wParams;
	}
	/**
	 * Get serialized content len
	 */
	@Override
	int getSerializedContentLength() {
		// la taille n'est calculee qu'une seule fois
		if (pSerializedContentLength == 0) {
			// The sum is rebuilt only while the cache holds 0, so an all-empty or all-null table
			// is recomputed on each call. Null slots add nothing.
			int wLen = 0;
			for (int wI = 0, wMax = pValues.length; wI < wMax; wI++) {
				if (pValues[wI] != null) {
					wLen = pValues[wI].getSerializedLength();

					if (pTraceThisExtendOn && pTracer.traceLevelFilter(10)) {
						CTraceBuffer wTB = pTracer.popTraceBuffer();
						wTB.appendMethodName("getSerializedContentLength");
						wTB.appendDescr("wLen", wLen);
						pValues[wI].addDescrInTB(wTB);
						
						pTracer.trace(this, 9, wTB);
						pTracer.pushTraceBuffer(wTB);
					}

					pSerializedContentLength += wLen;
				}
			}
		}
		
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getSerializedLength");
			wTB.appendDescr("length", pSerializedContentLength);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		return pSerializedContentLength;
	}
	/** 
	 * Return Extend header + data len
	 */
	@Override
	int getSerializedLength() {
		int wContentLen;
		// From remote protocol 150069 the count field is int-sized, and before that short-sized.
		// The added 4 is the leading content-size int.
		if(pRemoteProtocolNum >= 150069) {
			wContentLen = 4 + CBytesFacilities.LEN_OF_INT + getSerializedContentLength();
			
			if (pTraceThisExtendOn && pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("getSerializedLength");
				wTB.appendDescr("ContentLen69", wContentLen);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		} else {
			wContentLen = 4 + CBytesFacilities.LEN_OF_SHORT + getSerializedContentLength();
			
			if (pTraceThisExtendOn && pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("getSerializedLength");
				wTB.appendDescr("ContentLen68", wContentLen);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			
		}
		
		if (pTraceThisExtendOn && pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getSerializedLength");
			wTB.appendDescr("ContentLen", wContentLen);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		return wContentLen;
	}

	@Override
	public String getStringValue(int aIdx) {
		// Returns null for indexes at or past the count and for slots that were never filled.
		return ((hasParam(aIdx) && (pValues[aIdx] != null)) ? pValues[aIdx].getValue() : null);
	}

	@Override
	public String getTruncatedPrintableValue(int aIdx) {
		return ((hasParam(aIdx) && (pValues[aIdx] != null)) ? pValues[aIdx].getTruncatedPrintableValue() : null);
	}
	/** 
	 * Return Extend as String
	 * return the concatenation of the value of each parameter separated by ';'
	 */
	@Override
	String getValue() {
		// Null slots leave an empty piece between separators, so [a, null, c] gives "a;;c".
		if (!hasValue()) {
			return null;
		}

		int wMax = pValues.length;
		StringBuilder wSB = new StringBuilder();
		for (int wI = 0; (wI < wMax); wI++) {
			if (wI > 0) {
				wSB.append(';');
			}
			if (pValues[wI] != null) {
				wSB.append(pValues[wI].getValue());
			}
		}
		return wSB.toString();
	}

	boolean hasParam() {
		return (pNbElement > 0);
	}

	boolean hasParam(int aIdx) {
		return ((pNbElement > 0) && (aIdx < pNbElement));
	}

	@Override
	boolean hasValues() {
		return (pValues != null);
	}

	@Override
	void loadNbElements(byte[] aStream, int aOffset) {
		if (pRemoteProtocolNum >= 150069) {
			// Newer peers send a signed int count, which load later checks for negatives. Older
			// peers send an unsigned short.
			setNbElement(CBytesFacilities.bytesToInt(aStream, aOffset));
			
			if (pTraceThisExtendOn && pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("loadNbElements");
				wTB.appendDescr("pNbElement", pNbElement);
				wTB.appendDescr("protocolVersion", pRemoteProtocolNum);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		} else {
			setNbElement(CBytesFacilities.bytesToUnsignedShort(aStream, aOffset));
			
			if (pTraceThisExtendOn && pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("loadNbElements");
				wTB.appendDescr("pNbElement", pNbElement);
				wTB.appendDescr("protocolVersion", pRemoteProtocolNum);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	@Override
	int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException {
		if (aAvailable >= 4) // il faut au moins la taille du tableau
		{
			// The stored size excludes its own 4 bytes, which is why 4 is added to get the full
			// extend size.
			int wSizeOfContent = CBytesFacilities.bytesToInt(aStream, aOffset);
			int wSizeOfExtend = wSizeOfContent + 4;

			// The parent segment learns the extend size even when the checks below reject the
			// data.
			if (getParentSegmentArgs() instanceof CSegmentNodeExtended) {
			  CSegmentNodeExtended wSeg = (CSegmentNodeExtended) getParentSegmentArgs();
 				wSeg.setSizeExtends(wSizeOfExtend);
			}

			// Parsing happens only if the size is sane and the whole extend is present. Otherwise
			// aOffset is returned unchanged, so nothing is consumed. A negative content size fails
			// the ≥ 4 test.
			if ((wSizeOfExtend >= 4) && (aAvailable >= wSizeOfExtend)) {
				CTraceBuffer wTB;

				// With empty content no count field is read. A negative count becomes 0, and a
				// count above the available bytes is cut to aAvailable, so 1000 with 200 bytes
				// available gives 200 slots.
				if (wSizeOfContent > 0) {
					loadNbElements(aStream, aOffset + 4);
					if (pNbElement < 0) {
						razNbElements();
					} else if (pNbElement > aAvailable) {
						setNbElement(aAvailable);
					}
				} else {
					razNbElements();
				}

				if (isTraceDebugOn()) {
					wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("load");
					wTB.appendDescr(LIB_NB_PARAMS, pNbElement);
					wTB.appendDescr("SizeAvailable", aAvailable);
					wTB.appendDescr("SizeOfExtend", wSizeOfExtend);
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}

				// Allocated at the announced count. Slots past the last parsed parameter stay
				// null.
				pValues = new CStructParam[pNbElement];
				
				int wTblParamHeaderSize;
				if(pRemoteProtocolNum >= 150069) {
					wTblParamHeaderSize = 4 + CBytesFacilities.LEN_OF_INT;
				} else {
					wTblParamHeaderSize = 4 + CBytesFacilities.LEN_OF_SHORT;
				}
				// Parameters start right after the size field and the version-dependent count
				// field. The loop stops when the count is reached or the bytes run out.
				int wOffsetOfCurrentParam = aOffset + wTblParamHeaderSize;
				int wAvailable = aAvailable - wTblParamHeaderSize;
				int wI = 0;
				int wSizeOfCurrentParam = 0;
				while ((wI < pNbElement) && (wAvailable > 0)) {
					wSizeOfCurrentParam = CStructParam.getStreamSize(aStream, wOffsetOfCurrentParam, wAvailable, pRemoteProtocolNum);

					if (isTraceDebugOn()) {
						wTB = pTracer.popTraceBuffer();
						wTB.appendMethodName("load");
						wTB.appendDescr(LIB_NUM_PARAM, wI + 1);
						wTB.appendDescr(LIB_OFFSET_OF_CURRENT, wOffsetOfCurrentParam);
						wTB.appendDescr(LIB_SIZE_OF_CURRENT, wSizeOfCurrentParam);
						wTB.appendDescr("SizeAvailable", aAvailable);
						pTracer.trace(this, 9, wTB);
						pTracer.pushTraceBuffer(wTB);
					}

					// chargement d'un parametre
					pValues[wI] = new CStructParam(pTracer, pTraceThisExtendOn, aStream, wOffsetOfCurrentParam, wSizeOfCurrentParam, pRemoteProtocolNum);
					// Adds each parameter's null-byte count to the inherited total.
					pNbNullBytes += pValues[wI].getNbNullBytes();
					wOffsetOfCurrentParam += wSizeOfCurrentParam;
					wAvailable -= wSizeOfCurrentParam;
					wI++;
				}

				if (isTraceCallsOn()) {
				}

				// The received count is passed after setLoaded, so a short read is traced as
				// incomplete.
				setLoaded();
				setNbReceivedElements(wI);

				// The offset always advances by the declared extend size, however many parameters
				// were parsed.
				aOffset += wSizeOfExtend;
			}
		}

		return aOffset;
	}
	/**
	 * serialize extend header + data
	 */
	@Override
	int serialize(byte[] aStream, int aOffset) {
		if (pTraceThisExtendOn && pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("serialize");
			wTB.appendDescr("aOffset", aOffset);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		if(pRemoteProtocolNum >= 150069) {
			// The size field covers the count field plus the parameters but not itself, which
			// matches how load adds 4. The count written is pValues.length, so pValues must be
			// set.
			aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, getSerializedContentLength() + CBytesFacilities.LEN_OF_INT);
			aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, pValues.length);		
		} else {
			aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, getSerializedContentLength() + CBytesFacilities.LEN_OF_SHORT);
			// Older peers get a short count, mirroring the unsigned-short read in loadNbElements.
			aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pValues.length);			
		}

		aOffset = serializeContent(aStream, aOffset);

		return aOffset;
	}
	/**
	 * serialize extend data
	 */
	@Override
	int serializeContent(byte[] aStream, int aOffset) {
		// Null slots write nothing, consistent with getSerializedContentLength counting nothing
		// for them.
		for (int wI = 0, wMax = pValues.length; (wI < wMax); wI++) {
			if (pValues[wI] != null) {
				aOffset = pValues[wI].serialize(aStream, aOffset);
			}
		}

		return aOffset;
	}

	@Override
	void setExtendValue(Object aValue, int protocolVersion) {
		try {
			// A value that is not an ArrayList, or a null value whose getClass() throws, ends in
			// the catch. It is only traced, and the count and array are left unchanged.
			if (!(aValue instanceof ArrayList)) {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
			}

			ArrayList<?> wListOfArg = (ArrayList<?>) aValue;
			int wMax = wListOfArg.size();

			// The count and array are replaced before the elements are checked. A wrong-typed
			// element leaves its slot null, and each one is traced separately.
			pNbElement = wMax;
			pValues = new CStructParam[pNbElement];

			for (int wI = 0; wI < wMax; wI++) {
				setOneExtendValue(wI, wListOfArg.get(wI));
			}
		} catch (Throwable e) {
			pTracer.trace(this, "setExtendValue", e);
		}
	}

	private void setOneExtendValue(int aIdx, Object aValue) {
		try {
			if (!(aValue instanceof CStructParam)) {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
			}

			pValues[aIdx] = (CStructParam) aValue;

		} catch (Throwable e) {
			pTracer.trace(this, "setExtendValue", e);
		}
	}

	public void setParam(int aIdx, int aNum, int aPoste, int aTypeX3, String aValue) {
		// aIdx must lie within pValues. The new parameter takes the remote protocol number so that
		// it serializes in the matching format.
		pValues[aIdx] = new CStructParam(pTracer, pTraceThisExtendOn, aNum, aPoste, aTypeX3, aValue, pRemoteProtocolNum);
	}
}
