/*
 * Represents one parameter of a call as a number, a position and a result value held in a
 * CStructResu. The parameter is either decoded from a byte stream or built directly. It can be
 * encoded back into a byte stream, rendered as a description, an XML string or a DOM element, and
 * traced. The protocolVersion given at construction decides the header layout in getStreamSize,
 * the stream constructor, getSerializedLength and serialize. For 150068 and above the header is
 * three shorts (level, number, position); below that it is two shorts (number, position).
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * encapsulation d'un parametre...
 */
public class CStructParam implements IDescriber, ITraceDescriber {

	/**
	 * Fixed part of the description length, to which the result's own estimate is added in
	 * getLengthOfDescr.
	 */
	static final int LEN_OF_DESCR = 32;
	static final String LIB_HASVALUE = "hasValue";
	static final String LIB_PARAM_NUM = "ParamIdx";
	static final String LIB_PARAM_POSTE = "ParamPosteIdx";
	static final String LIB_PARAM_RESU = "ParamResu";

	/**
	 * Returns the bytes this parameter takes in the stream, or -1 when fewer than 5 bytes are
	 * available; for example a version 150068 header (6) plus a result of 10 bytes gives 16.
	 */
	static int getStreamSize(final byte[] aStream, final int aOffset, final int aAvailable, int protocolVersion) {
		int wResuStreamSize;
		if (aAvailable < 5)
			return -1;
		// The header width must agree with what the stream constructor reads and serialize writes
		// for the same version.
		if (protocolVersion >= 150068) {
			// niveau + numero + poste : 3 shorts
			wResuStreamSize = CStructResu.getStreamSize(aStream, aOffset + 6, aAvailable - 6);
			return 6 + wResuStreamSize;
		}
		// numero + poste : 2 shorts
		wResuStreamSize = CStructResu.getStreamSize(aStream, aOffset + 4, aAvailable - 4);
		return 4 + wResuStreamSize;
	}
	/** numero du parametre */
	private int pParamNum;
	/**
	 * Filled only from a version 150068 or later stream; it is not traced, described or written
	 * back, since serialize writes 0 in its place.
	 */
	private int pParamLevel;
	/** position du paramètre dans la fonction X3 */
	private int pParamPoste;
	/** resultat du parametre */
	private CStructResu pResu;
	/** le tracer */
	private ITracer pTracer;
	/** le flag permettant de trace cette instance */
	private boolean pTraceThisParamOn;
	/**
	 * Must hold the same version for decoding and encoding, or the header layouts will not match.
	 */
	protected int protocolVersion;

	/**
	 * aSizeOfArg covers header plus result, so the header width (6 or 4) is subtracted before the
	 * rest is handed to CStructResu.
	 */
	CStructParam(final ITracer aTracer, boolean aTraceThisResuOn, final byte[] aStream, final int aOffset,
			final int aSizeOfArg, int protocolVersion) throws CCommException {
		super();
		this.protocolVersion = protocolVersion;
		pTracer = aTracer;
		pTraceThisParamOn = aTraceThisResuOn;

		if (protocolVersion >= 150068) {
			pParamLevel = CBytesFacilities.bytesToShort(aStream, aOffset);
			pParamNum = CBytesFacilities.bytesToShort(aStream, aOffset + 2);
			pParamPoste = CBytesFacilities.bytesToShort(aStream, aOffset + 4);
			pResu = new CStructResu(aTracer, aTraceThisResuOn, aStream, aOffset + 6,
					aSizeOfArg - 6);
		} else {
			pParamNum = CBytesFacilities.bytesToShort(aStream, aOffset);
			pParamPoste = CBytesFacilities.bytesToShort(aStream, aOffset + 2);
			pResu = new CStructResu(aTracer, aTraceThisResuOn, aStream, aOffset + 4,
					aSizeOfArg - 4);
		}

		// The trace buffer is borrowed from the tracer and pushed back after use; skipping the
		// push would leave it out of the tracer's pool.
		if (pTraceThisParamOn) {
			if ((pTracer.traceLevelFilter(10))) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();

				wTB.appendConstructorName();
				wTB.appendDescr(LIB_PARAM_NUM, pParamNum);
				wTB.appendDescr(LIB_PARAM_POSTE, pParamPoste);
				wTB.appendDescr(LIB_PARAM_RESU, new String[] { pResu.toStringDescr() });

				pTracer.trace(this, 9, wTB);

				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	/**
	 * Always traces this instance; the result is traced too.
	 */
	public CStructParam(final ITracer aTracer, final int aNum, final int aPoste, final int aTypeX3, final String aValue,
			int protocolVersion) {
		this(aTracer, true, aNum, aPoste, aTypeX3, aValue, protocolVersion);
	}

	/**
	 * aTraceThisResuOn reaches only the new CStructResu; tracing of this parameter is always on.
	 */
	public CStructParam(final ITracer aTracer, boolean aTraceThisResuOn, final int aNum, final int aPoste, final int aTypeX3,
			final String aValue, int protocolVersion) {
		this(aTracer, true, aNum, aPoste, new CStructResu(aTracer, aTraceThisResuOn, aTypeX3, aValue), protocolVersion);
	}

	public CStructParam(final ITracer aTracer, final int aNum, final int aPoste, final CStructResu aStructResu, int protocolVersion) {
		this(aTracer, true, aNum, aPoste, aStructResu, protocolVersion);
	}

	/**
	 * Takes the given result as is; decoding code is not involved, so the header layout matters
	 * only when serializing.
	 */
	public CStructParam(final ITracer aTracer, boolean aTraceThisResuOn, final int aNum, final int aPoste,
			final CStructResu aStructResu, int protocolVersion) {
		super();
		pTracer = aTracer;
		pTraceThisParamOn = aTraceThisResuOn;
		pParamNum = aNum;
		pParamPoste = aPoste;
		pResu = aStructResu;
		this.protocolVersion = protocolVersion;

		if (pTraceThisParamOn) {
			if ((pTracer.traceLevelFilter(10))) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();

				wTB.appendConstructorName();
				wTB.appendDescr(LIB_PARAM_NUM, pParamNum);
				wTB.appendDescr(LIB_PARAM_POSTE, pParamPoste);
				wTB.appendDescr(LIB_PARAM_RESU, new String[] { pResu.toStringDescr() });

				pTracer.trace(this, 9, wTB);

				pTracer.pushTraceBuffer(wTB);
			}
		}
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "num", pParamNum);
		CStringFacilities.addInStringDescr(aSB, "poste", pParamPoste);
		pResu.addDescrInSB(aSB);
		// hasValue is written only when true, so a missing entry means no value.
		boolean wHasValue = pResu.hasValue();
		if (wHasValue)
			CStringFacilities.addInStringDescr(aSB, LIB_HASVALUE, wHasValue);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("num", pParamNum);
		aTB.appendDescr("poste", pParamPoste);
		pResu.addDescrInTB(aTB);
		boolean wHasValue = pResu.hasValue();
		if (wHasValue)
			aTB.appendDescr(LIB_HASVALUE, wHasValue);
		return aTB;
	}

	public StringBuilder addXmlViewInSB(StringBuilder aSB) {
		// Produces <param num="n" poste="p"> followed by the result's XML and </param>; num and
		// poste are ints, so they need no escaping.
		aSB.append('<').append("param");
		aSB.append(' ');
		aSB.append("num");
		aSB.append('=');
		aSB.append('"');
		aSB.append(pParamNum);
		aSB.append('"');
		aSB.append(' ');
		aSB.append("poste");
		aSB.append('=');
		aSB.append('"');
		aSB.append(pParamPoste);
		aSB.append('"');
		aSB.append('>');
		pResu.addXmlViewInSB(aSB);
		aSB.append('<').append('/').append("param").append('>');
		return aSB;
	}

	@Override
	public int getLengthOfDescr() {
		// A capacity hint for toStringDescr, not an exact length.
		int wLen = LEN_OF_DESCR;
		wLen += pResu.getLengthOfDescr();
		return wLen;
	}

	int getNbNullBytes() {
		return pResu.getNbNullBytes();
	}

	public int getParamNum() {
		return pParamNum;
	}

	public int getParamPoste() {
		return pParamPoste;
	}

	/**
	 * @return index du param
	 */
	@Deprecated
	public int getParamPosteIdx() {
		// Turns the 1-based position into a 0-based index, so poste 1 gives 0.
		return getParamPoste() - 1;// on repasse dans le monde des java
	}

	@Deprecated
	public int getParamIdx() {
		return getParamNum() - 1;// on repasse dans le monde des java
	}

	@Deprecated
	public Object getParamValue() {
		return getObjectValue();
	}

	public Object getObjectValue() {
		return pResu.getObjectValue();
	}

	/**
	 * @return le résu
	 */
	public CStructResu getResu() {
		return pResu;
	}

	int getSerializedLength() {
		// Must count exactly the shorts serialize writes for this version, or the caller's buffer
		// will be sized wrong.
		int nbshort = 2;
		if (protocolVersion >= 150068) {
			if ((pTracer.traceLevelFilter(9))) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();

				wTB.appendMethodName("getSerializedLength");
				wTB.appendDescr("nbshort", 3);
				wTB.appendDescr("protocolVersion", protocolVersion);
				pTracer.trace(this, 9, wTB);

				pTracer.pushTraceBuffer(wTB);
			}

			nbshort = 3;
		}
		int wLen = nbshort * CNodeArgShort.STREAM_LENGTH;
		return wLen + pResu.getSerializedLength();
	}

	String getTruncatedPrintableValue() {
		return pResu.getTruncatedPrintableValue();
	}

	public String getValue() {
		return pResu.getValue();
	}

	/**
	 * @return la valeur transformée en xml
	 */
	public String getXmlValue() {
		return addXmlViewInSB(new StringBuilder(256)).toString();
	}

	/**
	 * Writes the header and then the result starting at aOffset, and returns the offset just past
	 * the result. The caller must have sized aStream with getSerializedLength.
	 */
	int serialize(final byte[] aStream, int aOffset) {
		if ((pTracer.traceLevelFilter(9))) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();

			wTB.appendMethodName("serialize");
			wTB.appendDescr("protocolVersion", protocolVersion);

			pTracer.trace(this, 9, wTB);

			pTracer.pushTraceBuffer(wTB);
		}
		if (protocolVersion >= 150068) {
			if ((pTracer.traceLevelFilter(9))) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();

				wTB.appendMethodName("serializeLevel");
				wTB.appendDescr("protocolVersion", protocolVersion);

				pTracer.trace(this, 9, wTB);

				pTracer.pushTraceBuffer(wTB);
			}
			// A level of 0 is written whatever level was decoded.
			aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, 0);
		}
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pParamNum);
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pParamPoste);
		return pResu.serialize(aStream, aOffset);
	}

	/**
	 * The new number is used by later serialize, description, XML and DOM output.
	 */
	public void setParamNum(final int aParamNum) {
		pParamNum = aParamNum;
	}

	/**
	 * Builds the same param element, with num and poste attributes, that addXmlViewInSB writes as
	 * text.
	 */
	public Element toDomElement(final Document aDom) {
		Element wParamElmt = aDom.createElement("param");
		wParamElmt.setAttribute("num", String.valueOf(pParamNum));
		wParamElmt.setAttribute("poste", String.valueOf(pParamPoste));

		wParamElmt.appendChild(pResu.toDomElement(aDom));
		return wParamElmt;
	}

	@Override
	public String toStringDescr() {
		// Sizes the builder from getLengthOfDescr before filling it through addDescrInSB.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
