package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Management of table of CStructResu argument.
 * <p>
 * Stream structure : byte containing the number N of CStructResu structures <br>
 * N parts of CStructResu structure.
 */
public class CNodeArgTblResuAct extends CNodeArgTblResu implements IDescriber,
		ITraceDescriber {

	/** Identifier to retrieve definition from XML grammar. */
	private static final String ID_RESU_TBL_ACT = "TblResuAct";

	/**
	 * Create the definition of this argument.
	 */
	private static CDefNodeArg instaciateDefNodeArgTblResuAct() {
		// Builds the argument definition from the grammar identifier "TblResuAct" and the fixed
		// value 0xA1.
		return CDefNodeArg.instaciateDefNodeArg(ID_RESU_TBL_ACT, 0xA1);
	}

	/**
	 * Initialise tracer and trace level but do nothing.
	 * 
	 * @param aTracer
	 *            for trace.
	 * @param aTraceThisArgOn
	 *            trace activation/inactivation
	 * @param aNodeDefinitionArg
	 *            pointer on managed arg description.
	 */
	CNodeArgTblResuAct(ITracer aTracer, boolean aTraceThisArgOn,
			CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}

	CNodeArgTblResuAct(ITracer aTracer, boolean aTraceThisArgOn) {
		// Used when no definition is supplied; the definition comes from the identifier of this
		// class.
		this(aTracer, aTraceThisArgOn, instaciateDefNodeArgTblResuAct());
	}

	/**
	 * Manage loading. <br/>
	 * Create table of CStructResu argument and load it's content from Stream.
	 * 
	 * @param aTracer
	 *            for trace
	 * @param aTraceThisArgOn
	 *            trace activation/inactivation
	 * @param aStream
	 *            contains data to be loaded.
	 * 
	 * @param aOffset
	 *            of arg in stream.
	 * @param aAvailable
	 *            max number of bytes to load.
	 * @exception CCommException
	 *                if problem.
	 */
	CNodeArgTblResuAct(ITracer aTracer, boolean aTraceThisArgOn, byte[] aStream,
			int aOffset, int aAvailable) throws CCommException {
		// The definition must be set before load runs, because load and its trace read it.
		this(aTracer, aTraceThisArgOn);
		// If fewer than one byte is available, load does nothing and the object stays not loaded,
		// with no exception.
		load(aStream, aOffset, aAvailable);
	}

	/**
	 * Compute the space taken by the number byte + the CStructResu structures.
	 * <p>
	 * Stream structure : byte containing the number N of CStructResu structures <br>
	 * N parts of CStructResu structure.
	 * 
	 * @param aStream contains arg bytes.
	 * @param aOffset where the argument begins in stream.
	 * @param aAvailable max bytes which we can use to load ( check ).
	 * @return -1 if not enough data, else size of this detected argument.
	 */
	static int getStreamSize(byte[] aStream, int aOffset, int aAvailable) {
		// nb of CStructResu
		int wNbResu = CBytesFacilities.oneByteToInt(aStream, aOffset);
		// The count is the single byte at aOffset; the structures follow straight after it.
		return getStreamSize(aStream, aOffset, aAvailable, wNbResu);
	}

	/**
	 * @param aStream contains arg bytes.
	 * @param aOffset where the argument begins in stream.
	 * @param aAvailable max bytes which we can use to load ( check ).
	 * @param aNbResu numebr of CStructResu to create.
	 * @return -1 if not enough data, else size of this detected argument.
	 */
	private static int getStreamSize(byte[] aStream, int aOffset, int aAvailable,
			int aNbResu) {
		// Compute the whole structure
		int wSize = CBytesFacilities.LEN_OF_BYTE, wSizeOneResu = 0;
		// Size starts at 1 for the count byte. Example: count 2, structure sizes 5 and 7, gives 1
		// + 5 + 7 = 13.
		for (int wI = 0; wI < aNbResu; wI++) {
			// call getStreamSize of CStructResu
			wSizeOneResu = CStructResu
					.getStreamSize(aStream, aOffset + wSize, aAvailable);
			// One structure that does not fit makes the whole table report -1.
			if (wSizeOneResu < 0)
				return -1;
			wSize += wSizeOneResu;
			// Each later structure is checked only against the bytes left after the ones before
			// it.
			aAvailable -= wSizeOneResu;
		}

		return wSize;

	}

	/**
	 * Compute length of this argument according to number of values.
	 * 
	 * @return length of this argument.
	 */
	@Override // CNodeArg
	int getSerializedLength() {
		// One count byte plus the content, with no length prefix, unlike CNodeArgTblResuOld.
		return CBytesFacilities.LEN_OF_BYTE + getSerializedContentLength();
	}

	/**
	 * Load an argument of this type.
	 * <p>
	 * Stream structure : <br>
	 * Byte = number N of elements <br>
	 * N parts of CStructResu.
	 * 
	 * @param aStream
	 *            with data to load.
	 * @param aOffset
	 *            position of argument in stream.
	 * @param aAvailable
	 *            max bytes dedicated to this arg.
	 * @return new offset.
	 * @exception CCommException
	 *                if can't create this arg.
	 */
	@Override
	// CNodeArg
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {

		// With no byte at all, the offset is returned unchanged, which tells the caller nothing
		// was consumed.
		if (aAvailable >= CNodeArgByte.STREAM_LENGTH) { // check if there is enough data
			// get nbResu
			int wNbResu = CBytesFacilities.oneByteToInt(aStream, aOffset);
			// check if there is enough data to load the CStructResu
			int wSizeOfArg = getStreamSize(aStream, aOffset, aAvailable, wNbResu);
			// Error code 12 means the structures announced by the count byte do not fit in
			// aAvailable.
			if (wSizeOfArg < 0) {
				throw new CCommException(CCommException.LENGTH_ERROR,
						"not enought data to load CNodeArgTblResuAct");
			}
			if (aAvailable >= wSizeOfArg) {
				// 1 - We have a table of CStructResu. We create it.
				setNbElement(wNbResu);
				// The array is sized from the count even if the loop below stops early; slots not
				// filled stay null.
				pValues = new CStructResu[wNbResu];

				// 2 - Load succesively each CStructResu from the stream.
				int wTblResuActHeaderSize = CBytesFacilities.LEN_OF_BYTE;
				int wOffsetOfCurrentArgResu = aOffset + wTblResuActHeaderSize;
				int wSizeOfCurrentResu = 0;
				int wI = 0;
				// The loop stops when the count is reached or when no bytes are left, whichever
				// comes first.
				for (int wAvailable = aAvailable - wTblResuActHeaderSize; wI < wNbResu
						&& wAvailable > 0; wI++) {
					// compute size of this resu (check too)
					wSizeOfCurrentResu = CStructResu.getStreamSize(aStream,
							wOffsetOfCurrentArgResu, wAvailable);
					pValues[wI] = new CStructResu(pTracer, pTraceThisArgOn, aStream,
							wOffsetOfCurrentArgResu, wSizeOfCurrentResu);
					// Null bytes add up over all children, so the table reports the total for its
					// elements.
					pNbNullBytes += pValues[wI].getNbNullBytes();
					wOffsetOfCurrentArgResu += wSizeOfCurrentResu;
					wAvailable -= wSizeOfCurrentResu;
				}

				// The table is marked loaded even if fewer than wNbResu elements were read;
				// setNbReceivedElements records how many were.
				setLoaded();

				setNbReceivedElements(wI);

				// trace
				if (isTraceDebugOn())
					traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);

				// The offset moves by the size computed from the structures, so the next argument
				// starts right after the last one.
				aOffset += wSizeOfArg;
			}
		}

		return aOffset;
	}

	/**
	 * Serialise this argument in data stream linked to this XML node.
	 * <p>
	 * Stream structure : <br>
	 * Byte = top of values array <br>
	 * Top times CStructResu
	 * 
	 * @param aStream
	 *            receive data of argument.
	 * @param aOffset
	 *            of argument in stream.
	 * @return new offset.
	 */
	@Override
	// CNodeArg
	int serialize(byte[] aStream, int aOffset) {

		// The count is written as one byte, in the same order load reads it: count first, then
		// content.
		int wMax = getNbElement();

		// top array
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, wMax);
		// serialise content of array
		aOffset = serializeContent(aStream, aOffset);
		return aOffset;
	}

}
