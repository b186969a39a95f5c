/*
 * Handles the compact layout of the result table: a single count byte followed by the entries,
 * with no size field. Because no total length is stored, getStreamSize walks the entries with
 * CStructResu.getStreamSize to add up the bytes. load uses that total both to reject malformed
 * data and to know how far to advance. serialize writes the count byte, then the entries through
 * the inherited serializeContent.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Dernier format possible de la tableau de résulats
 * 
 * @see CNodeArgTblResu
 * @see CNodeArgTblResuOld
 */
public class CNodeArgTblResuAct extends CNodeArgTblResu implements IDescriber, ITraceDescriber {
	private static final String ID_RESU_TBL_ACT = "TblResuAct";

	private static CDefNodeArg instaciateDefNodeArgTblResuAct() {
		// Builds the argument definition under the TblResuAct id.
		return CDefNodeArg.instaciateDefNodeArg(ID_RESU_TBL_ACT, 161); // &#xa1;
	}

	CNodeArgTblResuAct(final ITracer aTracer, final boolean aTraceThisArgOn, final CDefNodeArg aNodeDefinitionArg, int protocolNumber) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, protocolNumber);
	}

	CNodeArgTblResuAct(final ITracer aTracer, final boolean aTraceThisArgOn, int protocolNumber) {
		this(aTracer, aTraceThisArgOn, instaciateDefNodeArgTblResuAct(), protocolNumber);
	}

	CNodeArgTblResuAct(final ITracer aTracer, final boolean aTraceThisArgOn, final byte[] aStream, int aOffset, int aAvailable, int protocolNumber) throws CCommException {
		this(aTracer, aTraceThisArgOn, protocolNumber);
		// Decodes at once, so a stream that is too short leaves the object unloaded, and a
		// malformed one throws out of the constructor.
		load(aStream, aOffset, aAvailable, protocolNumber);
	}

	static int getStreamSize(final byte[] aStream, int aOffset, int aAvailable) {
		final int wNbResu = CBytesFacilities.oneByteToInt(aStream, aOffset);
		return getStreamSize(aStream, aOffset, aAvailable, wNbResu);
	}

	private static int getStreamSize(final byte[] aStream, int aOffset, int aAvailable, final int aNbResu) {
		// The total starts with the count byte. For example, a count of 2 with entries of 5 and 7
		// bytes gives 1+5+7 = 13.
		int wSize=CBytesFacilities.LEN_OF_BYTE;
		int wSizeOneResu=0;
		for (int wI=0; wI < aNbResu; wI++) {
			wSizeOneResu=CStructResu.getStreamSize(aStream, aOffset + wSize, aAvailable);
			// A negative entry size makes the whole table size -1, which load turns into an
			// exception.
			if (wSizeOneResu<0) return -1;
			wSize+=wSizeOneResu;
			aAvailable-=wSizeOneResu;
		}
		return wSize;
	}

	int getSerializedLength() {
		// Count byte plus content, without the two shorts the parent's header uses.
		return CBytesFacilities.LEN_OF_BYTE+getSerializedContentLength();
	}

	int load(final byte[] aStream, int aOffset, int aAvailable, int protocolNumber) throws CCommException {
		if (aAvailable>=CNodeArgByte.STREAM_LENGTH){
			final int wNbResu = CBytesFacilities.oneByteToInt(aStream, aOffset);
			final int wSizeOfArg = getStreamSize(aStream, aOffset, aAvailable, wNbResu);
			if (wSizeOfArg<0) throw new CCommException(12, "not enought data to load CNodeArgTblResuAct");
			// Too few bytes for a well-formed table returns aOffset unchanged, unlike a malformed
			// table, which throws.
			if (aAvailable>=wSizeOfArg) {
				setNbElement(wNbResu);
				pValues=new CStructResu[wNbResu];
				int wTblResuActHeaderSize = CBytesFacilities.LEN_OF_BYTE;
				int wOffsetOfCurrentArgResu = aOffset+wTblResuActHeaderSize;
				int wSizeOfCurrentResu=0;
				int wI = 0;
				for(int wAvailable=aAvailable-wTblResuActHeaderSize; wI < wNbResu && wAvailable > 0; wAvailable-=wSizeOfCurrentResu, wI++) {
					wSizeOfCurrentResu = CStructResu.getStreamSize(aStream, wOffsetOfCurrentArgResu, wAvailable);
					pValues[wI]=new CStructResu(pTracer, pTraceThisArgOn, aStream, wOffsetOfCurrentArgResu, wSizeOfCurrentResu);
					pNbNullBytes+=pValues[wI].getNbNullBytes();
					wOffsetOfCurrentArgResu+=wSizeOfCurrentResu;
				}
				setLoaded();
				setNbReceivedElements(wI);
				if (isTraceDebugOn()) traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
				aOffset+=wSizeOfArg;
			}
		}
		return aOffset;
	}

	int serialize(final byte[] aStream, int aOffset) {
		// The count comes from the element count, and serializeContent writes only the non-null
		// entries within it.
		final int wMax=getNbElement();
		aOffset=CBytesFacilities.appendByteInBuffer(aStream, aOffset, wMax);
		aOffset=serializeContent(aStream, aOffset);
		return aOffset;
	}

}// ///// end of code
