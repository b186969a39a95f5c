package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Manage a table of String value. <br>
 *
 * Stream structure : short length, short N , N strings ( short containing the length , then char )
 */
public class CNodeArgTblString extends CNodeArgTbl implements IDescriber,
		ITraceDescriber {

	/** table of values. */
	protected String[] pValues;

	/**
	 * Constructors: This class object is never created from default
	 * constructor.
	 * 
	 * @param aNodeDefinitionArg
	 *            pointer on managed arg description.
	 * @param aTracer
	 *            for trace
	 * @param aTraceThisArgOn
	 *            trace activation/inactivation
	 */
	CNodeArgTblString(ITracer aTracer, boolean aTraceThisArgOn,
			CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}

	/**
	 * Compute sum of length of contentof this argument.
	 * 
	 * @return length of arguments inside stream
	 */
	@Override
	int getSerializedContentLength() {
		// Adds the UTF-8 serialized size of each string, as CNodeArgString computes it, so the
		// total matches what serializeContent writes.
		int wLen = 0;
		// array element
		int wMax = pValues.length;
		for (int wI = 0; wI < wMax; wI++) {
			wLen += CNodeArgString.getSerializedLengthUTF8(pTracer,
					pTraceThisArgOn, pValues[wI]);
		}
		return wLen;
	}

	/**
	 * Compute sum of length inside buffer of this argument.
	 * 
	 * @return length of arguments inside stream (without node).
	 */
	@Override
	int getSerializedLength() {
		// Two shorts come first, the total length and the element count, followed by the strings.
		return 2 * CNodeArgShort.STREAM_LENGTH + getSerializedContentLength();
	}

	/**
	 * Get value element of this argument at a given index.
	 * 
	 * @param aIdx
	 *            rank of element
	 * @return value in string
	 */
	@Override
	public String getStringValue(int aIdx) {
		return pValues[aIdx];
	}

	/**
	 * Load an argument of this type.
	 * <p>
	 * Stream structure : <br/>
	 * Short = length of the argument <br/>
	 * Short = number N of elements <br/>
	 * N strings (short length, then characters).
	 * 
	 * @param aStream
	 *            with data to load.
	 * @param aOffset
	 *            of argument in data stream
	 * @param aAvailable
	 *            max bytes dedicated to this arg.
	 * @return new offset.
	 * @exception CCommException
	 *                if can't create this arg.
	 */
	@Override
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		try {
			// check if there is enough data with at leat one value (short container of string
			// length)
			if (aAvailable >= CNodeArgShort.STREAM_LENGTH) {
				// The prefix counts the bytes after itself, so the prefix width is added back to
				// get the full argument size.
				int wSizeOfArg = CBytesFacilities.bytesToShort(aStream, aOffset)
						+ CNodeArgShort.STREAM_LENGTH;

				if (aAvailable >= wSizeOfArg) {
					// get nb elements of table
					int wMax = CBytesFacilities.bytesToShort(aStream, aOffset
							+ CNodeArgShort.STREAM_LENGTH);

					// allocate array of string
					setNbElement(wMax);
					pValues = new String[wMax];

					// load values from stream
					int wOffsetOfCurrentArgString = aOffset + 2
							* CNodeArgShort.STREAM_LENGTH;
					int wSizeOfCurrentString = 0;

					// Each string carries its own length prefix. Example: a 5-byte string with a
					// 2-byte prefix moves the offset by 7.
					for (int wI = 0; wI < wMax; wI++) {
						// get length of current String
						wSizeOfCurrentString = CBytesFacilities.bytesToShort(aStream,
								wOffsetOfCurrentArgString);
						// load this string
						pValues[wI] = CNodeArgString.loadStringUTF8(aStream,
								wOffsetOfCurrentArgString, wSizeOfCurrentString);
						// move to next string
						wOffsetOfCurrentArgString += wSizeOfCurrentString
								+ CNodeArgShort.STREAM_LENGTH;
						// count empty value
						pNbNullBytes += (pValues[wI].length() == 0) ? 2 : 0;
					}

					setLoaded();

					// trace
					if (isTraceDebugOn())
						traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);

					// Ready for next argument.
					aOffset += wSizeOfArg;
				}
			}
			return aOffset;
		} catch (Throwable e) {
			// Any failure becomes code 51, which keeps only the class of the cause.
			throw new CCommException(51, "can't load table of String argument. " + e.getClass());
		}
	}

	/**
	 * Serialisation of table characteristics. Then it calls son
	 * to serialize it's data.
	 * <p>
	 * Stream structure : <br>
	 * short = length of argument <br>
	 * short = top of elements <br>
	 * serialise_content
	 * 
	 * @param aStream buffer where to write.
	 * @param aOffset where to write.
	 * @return new offset
	 *  */
	@Override
	// CNodeArg
	int serialize(byte[] aStream, int aOffset) {
		// array length in bytes
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset,
				getSerializedContentLength() + CBytesFacilities.LEN_OF_SHORT);

		// array cardinality
		int wMax = pValues.length;
		// The first prefix is the count short plus the content, so load adding the prefix width
		// back gives the full size.
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, wMax);

		// serialise content of array
		aOffset = serializeContent(aStream, aOffset);

		return aOffset;
	}

	/**
	 * Serialise content of table.
	 * <p>
	 * Stream structure : <br>
	 * each string serialised in UTF8.
	 * 
	 * @param aStream buffer where to write.
	 * @param aOffset where to write.
	 * @return new offset
	 *  */
	@Override
	// CNodeArg
	int serializeContent(byte[] aStream, int aOffset) {
		// array element
		int wMax = pValues.length;
		for (int wI = 0; wI < wMax; wI++) {
			aOffset = CNodeArgString.serializeStringUTF8(pTracer, pTraceThisArgOn,
					aStream, aOffset, pValues[wI]);
		}
		return aOffset;
	}

	/**
	 * Set the value to the argument "in" for the begin of the request. <br>
	 * This value is transmitted from client to the server on a request.
	 * <p>
	 * value must be a List&lt;String&gt;.
	 * 
	 * @param aValue
	 *            a java.util.ArrayList containing values defining
	 *  each element of the argument.
	 * @throws Throwable
	 *             if the value is not an ArrayList.
	 */
	@Override
	// CNodeArgXxx
	void setArgValue(Object aValue) throws Throwable {
		try {
			if (aValue instanceof ArrayList<?>) {
				ArrayList<?> wListOfArg = (ArrayList<?>) aValue;
				int wMax = wListOfArg.size();

				// allocate array
				setNbElement(wMax);
				// A fresh array holds null in each slot, so an element that is not a String stays
				// null.
				pValues = new String[wMax];

				// set value by value
				for (int wI = 0; wI < wMax; wI++) {
					// Element errors are traced inside setOneArgValue and do not stop the loop.
					setOneArgValue(wI, wListOfArg.get(wI));
				}

			} else { // error
				throw new java.lang.ClassCastException(CStringFacilities.sprintf(
						"[%s] is not a valid class to set a [%s] argument.", aValue
								.getClass().getName(), CStringFacilities
								.getClasseName(getClass())));
			}

		} catch (Throwable e) {
			pTracer.trace(this, "setArgValue", e);
			throw e;
		}
	}

	/**
	 * Set one value of arg. Errors are traced, not thrown.
	 * 
	 * @param aIdx index of value to set in sArg.
	 * @param aValue new value of this element of argument.
	 */
	private void setOneArgValue(int aIdx, Object aValue) {
		try {
			if (aValue instanceof java.lang.String) {
				// Only String is accepted; there is no conversion from other types, unlike
				// CNodeArgTblShort.
				pValues[aIdx] = (String) aValue;
			} else {// error
				throw new java.lang.ClassCastException(CStringFacilities.sprintf(
						"[%s] is not a valid class to set a [%s] argument.", aValue
								.getClass().getName(), CStringFacilities
								.getClasseName(getClass())));
			}
		} catch (Throwable e) {
			pTracer.trace(this, "setArgValue", e);
		}
	}

}
