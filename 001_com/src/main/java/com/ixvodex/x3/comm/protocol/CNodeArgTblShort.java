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
 * A table of N short value. <br>
 *
 * Stream structure : short containing the length , then N short
 */
public class CNodeArgTblShort extends CNodeArgTbl implements IDescriber,
		ITraceDescriber {

	/** table of values. */
	protected int[] pValues;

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
	CNodeArgTblShort(ITracer aTracer, boolean aTraceThisArgOn,
			CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}

	/**
	 * Get value element of this argument at a given index.
	 * 
	 * @param aIdx
	 *            rank of element
	 * @return value
	 */
	public int getIntValue(int aIdx) {
		// Throws ArrayIndexOutOfBoundsException when aIdx is outside the table.
		return pValues[aIdx];
	}

	/**
	 * Compute sum of length of contentof this argument according to number of values.
	 * 
	 * @return length of content of this CNodeArgTblShort.
	 */
	@Override
	int getSerializedContentLength() {
		// Each element takes CNodeArgShort.STREAM_LENGTH bytes. With a 2-byte length, 3 values
		// take 6 bytes.
		return pValues.length * CNodeArgShort.STREAM_LENGTH;
	}

	/**
	 * Compute sum of length inside buffer of this argument according to number of values.
	 * 
	 * @return length of arguments inside stream (without node).
	 */
	@Override
	int getSerializedLength() {
		// The length prefix plus the values.
		return CNodeArgShort.STREAM_LENGTH + getSerializedContentLength();
	}

	/**
	 * Return a short at a given index.
	 * 
	 * @param aIdx
	 *            rank of element
	 * @return value
	 */
	@Override
	public String getStringValue(int aIdx) {
		return String.valueOf(pValues[aIdx]);
	}

	/**
	 * Load an argument of this type.
	 * <p>
	 * Stream structure : <br/>
	 * Short = length in bytes of the shorts <br/>
	 * Short[N] = N element of array.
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
			// If there are fewer bytes than the prefix needs, the offset is returned unchanged and
			// nothing is loaded.
			if (aAvailable >= CNodeArgShort.STREAM_LENGTH) { // check if there is enough data
				// decode length
				int wSizeOfShorts = CBytesFacilities.bytesToShort(aStream, aOffset);

				// compute size of arg
				int wSizeOfArg = CNodeArgShort.STREAM_LENGTH + wSizeOfShorts;

				// The prefix counts bytes of values, not the prefix itself. Example: prefix 6 with
				// 2-byte shorts means 8 bytes in all.
				if (aAvailable >= wSizeOfArg) {
					// deserialise int table from stream data.
					// find nb shorts in table. Each one is a short serialised value.
					int wMax = wSizeOfShorts / CNodeArgShort.STREAM_LENGTH;

					// Integer division drops an odd leftover byte: a prefix of 7 gives 3 values,
					// but the offset still moves by the full 7 plus the prefix.
					setNbElement(wMax);

					// allocate array
					pValues = new int[wMax];

					// load values from stream
					int wOffsetOfShorts = aOffset + CNodeArgShort.STREAM_LENGTH;
					for (int wI = 0; wI < wMax; wI++) {
						// Each short from the stream is kept in an int slot.
						pValues[wI] = CBytesFacilities.bytesToShort(aStream, wOffsetOfShorts
								+ wI * CNodeArgShort.STREAM_LENGTH);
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
			// Any failure, including an index beyond the stream end, becomes code 51. Only the
			// class of the cause is kept, not its message.
			throw new CCommException(51, "can't load table of shorts argument. " + e.getClass());
		}
	}

	/**
	 * Serialisation of element characteristics.
	 * <p>
	 * Stream structure : <br>
	 * Short = length in bytes of array <br>
	 * Array of short
	 * 
	 * @param aStream buffer where to write.
	 * @param aOffset where to write.
	 *  */
	@Override
	int serialize(byte[] aStream, int aOffset) {
		int wMax = pValues.length;

		// length in bytes of elements of array
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset,
				wMax * CNodeArgShort.STREAM_LENGTH);

		// serialise content of array
		aOffset = serializeContent(aStream, aOffset);

		return aOffset;
	}

	/**
	 * Serialise content of table.
	 * <p>
	 * Stream structure : <br>
	 * Short[N] elements of array.
	 * 
	 * @param aStream buffer where to write.
	 * @param aOffset where to write.
	 * @return new offset
	 */
	@Override
	int serializeContent(byte[] aStream, int aOffset) {
		// array element
		int wMax = pValues.length;
		for (int wI = 0; wI < wMax; wI++) {
			aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset,
					pValues[wI]);
		}
		return aOffset;
	}

	/**
	 * Set the value to the argument "in" for the begin of the request. <br>
	 * This value is transmitted from client to the server on a request.
	 * <p>
	 * value can be a List&lt;X&gt; with X = String, Byte, Short, Integer, Long, Double<br>
	 * We just need to be sure that String parsing is possible by parseShort ...
	 * 
	 * @param aValue
	 *            a java.util.ArrayList containing values defining  each element of the argument.
	 * @throws Throwable
	 *             if the value is not an ArrayList.
	 */
	@Override
	// CNodeArg
	void setArgValue(Object aValue) throws Throwable {
		try {
			// Only ArrayList is accepted; any other List type goes to the ClassCastException
			// below.
			if (aValue instanceof ArrayList<?>) {
				ArrayList<?> wListOfArg = (ArrayList<?>) aValue;
				int wMax = wListOfArg.size();

				// allocate array
				setNbElement(wMax);
				// A fresh array holds 0 in each slot, so an element that fails to convert stays 0.
				pValues = new int[wMax];

				// set value by value
				for (int wI = 0; wI < wMax; wI++) {
					// Element errors are traced inside setOneArgValue and never reach this loop.
					// The remaining elements are still set.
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
			// Only the non-ArrayList case reaches here, and it is traced, then rethrown to the
			// caller.
			throw e;
		}
	}

	/**
	 * Set one value of arg. Errors are traced, not thrown.
	 * 
	 * @param aIdx index of value to set in sArg.
	 * @param aValue new value  of this element of argument.
	 */
	void setOneArgValue(int aIdx, Object aValue) {
		try {
			if (aValue instanceof java.lang.String) {
				// parseShort accepts only -32768..32767. Any other text throws
				// NumberFormatException, which is traced, and the slot stays 0.
				pValues[aIdx] = Short.parseShort((String) aValue);
			} else if (aValue instanceof java.lang.Byte)
				pValues[aIdx] = ((Byte) aValue).shortValue();
			else if (aValue instanceof java.lang.Short)
				pValues[aIdx] = ((Short) aValue).shortValue();
			else if (aValue instanceof java.lang.Integer)
				pValues[aIdx] = ((Integer) aValue).shortValue();
			else if (aValue instanceof java.lang.Long)
				pValues[aIdx] = ((Long) aValue).shortValue();
			else if (aValue instanceof java.lang.Double)
				pValues[aIdx] = ((Double) aValue).shortValue();
			else { // error
				throw new java.lang.ClassCastException(CStringFacilities.sprintf(
						"[%s] is not a valid class to set a [%s] argument.", aValue
								.getClass().getName(), CStringFacilities
								.getClasseName(getClass())));
			}
		} catch (Throwable e) {
			// Numeric types are narrowed, not range-checked: Integer 70000 becomes 4464, and
			// Double 3.9 becomes 3.
			pTracer.trace(this, "setOneArgValue", e);
		}
	}

}
