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
 * Stream structure : short containing the length of the table, byte containing the number N
 * of CStructResu structures <br>
 * <li>N Parts of CStructResu Structure</li>
 */
public class CNodeArgTblResuOld extends CNodeArgTblResu implements IDescriber,
		ITraceDescriber {

	/**
	 * Initialise tracer and trace level and definition of argument but do nothing.
	 * 
	 * @param aTracer
	 *            for trace
	 * @param aTraceThisArgOn
	 *            trace activation/inactivation
	 * @param aNodeDefinitionArg
	 *            pointer on managed arg description.
	 */
	CNodeArgTblResuOld(ITracer aTracer, boolean aTraceThisArgOn,
			CDefNodeArg aNodeDefinitionArg) {
		// Unlike CNodeArgTblResuAct, there is no constructor that loads from a stream or builds
		// its own definition.
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}

	/**
	 * Compute length of this argument according to number of values.
	 * 
	 * @return length of this argument.
	 */
	@Override
	int getSerializedLength() {
		// A length prefix, then one count byte, then the content of each structure.
		return CNodeArgShort.STREAM_LENGTH + CBytesFacilities.LEN_OF_BYTE + getSerializedContentLength();
	}

	/**
	 * Load an argument of this type.
	 * <p>
	 * Stream structure : <br>
	 * Short = length of the argument <br>
	 * Byte = number N of elements <br>
	 * N parts of CStructResu.
	 * 
	 * @param aStream
	 *            with data to load.
	 * @param aOffset
	 *            of argument in stream.
	 * @param aAvailable
	 *            max bytes dedicated to this arg.
	 * @return new offset.
	 * @exception CCommException
	 *                if can't create this arg.
	 */
	@Override
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {

		// If there are fewer bytes than the length prefix needs, nothing is read and the offset
		// comes back unchanged.
		if (aAvailable >= CNodeArgShort.STREAM_LENGTH) { // check if there is enough data
			// decode length
			int wSizeOfArg = CBytesFacilities.bytesToShort(aStream, aOffset)
					+ CNodeArgShort.STREAM_LENGTH;
			// The whole argument, prefix included, must fit in aAvailable. Otherwise nothing is
			// loaded.
			if (aAvailable >= wSizeOfArg) {
				// get nbResu
				int wMax = CBytesFacilities.oneByteToInt(aStream, aOffset
						+ CNodeArgShort.STREAM_LENGTH);

				// 1 - We have a table of CStructResu. We create it.
				setNbElement(wMax);
				// The array is sized from the count byte. Slots the loop does not reach stay null.
				pValues = new CStructResu[wMax];

				// 2 - Load succesively each CStructResu from the stream.
				int wTblResuOldHeaderSize = CNodeArgShort.STREAM_LENGTH + CBytesFacilities.LEN_OF_BYTE;
				// Structures start after both the length prefix and the count byte.
				int wOffsetOfCurrentArgResu = aOffset + wTblResuOldHeaderSize;
				int wSizeOfCurrentResu = 0;
				int wI = 0;
				// The loop stops at the count or when the remaining bytes run out, whichever comes
				// first.
				for (int wAvailable = aAvailable - wTblResuOldHeaderSize; wI < wMax
						&& wAvailable > 0; wI++) {
					// compute size of this resu (check too)
					wSizeOfCurrentResu = CStructResu.getStreamSize(aStream,
							wOffsetOfCurrentArgResu, wAvailable);
					pValues[wI] = new CStructResu(pTracer, pTraceThisArgOn, aStream,
							wOffsetOfCurrentArgResu, wSizeOfCurrentResu);
					pNbNullBytes += pValues[wI].getNbNullBytes();
					wOffsetOfCurrentArgResu += wSizeOfCurrentResu;
					wAvailable -= wSizeOfCurrentResu;
				}

				setLoaded();

				setNbReceivedElements(wI);

				// trace
				if (isTraceDebugOn())
					traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);

				// The offset moves by the declared length, not by the sum of the structures read.
				// Bytes inside the declared length that the loop does not use are skipped.
				aOffset += wSizeOfArg;
			}
		}

		return aOffset;
	}

	/**
	 * Serialise this argument in data stream linked to this XML node.
	 * <p>
	 * Stream structure : <br>
	 * Short = length of the argument <br>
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
	int serialize(byte[] aStream, int aOffset) {
		// arg length to manage count
		int wLen = CBytesFacilities.LEN_OF_BYTE + getSerializedContentLength();

		// array length
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, wLen);

		// top array
		int wMax = getNbElement();
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, wMax);

		// serialise content of array
		aOffset = serializeContent(aStream, aOffset);
		return aOffset;
	}

}
