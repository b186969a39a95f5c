package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;

/** Propriété d'un segmentProperties, dont le header sérialisé
  * se réduit à un octet de longueur. */
public class CStructProperty2 extends CStructProperty {

	/** L'octet de longueur qui précède les données; une propriété sans identifiant ni données
	  * ne prend rien. */
	public static final int STREAM_LENGTH_MINI	= 1;

	/** Constructor via une propriété format facesEdt.<br>
	  * x3nesgea: Param=0$DUC.O.PNF=1=C.O.PNF.<br>
	  * Param=1 -> x3_perfenf.<br>
	  * C.O.PNF -> x3_perfenfnom.<br><br>
	  * dirnDTLM==D.U.NOMCLI<br>
	  * dirnATX=G=D.U.NOMCLI*/
	public CStructProperty2(ITracer aTracer, boolean aTraceThisExtendOn, String aParam){
		super(aTracer, aTraceThisExtendOn, aParam);
	}

	//--------------------------------------------------------------------------
	/** Constructor propriété vide.<br>
	  * (x3nesgea: alpha2 = ""). */
	public CStructProperty2(ITracer aTracer) {
		super(aTracer);
	}
	
	public CStructProperty2(ITracer aTracer, String aId, String aValue) {
		super(aTracer, aId, aValue);
	}
	
	//--------------------------------------------------------------------------
	public CStructProperty2(ITracer aTracer, boolean aTraceThisExtendOn, String aId, String aValue) {
		super(aTracer, aTraceThisExtendOn, aId, aValue);
	}
	
	/** Methode Différente de CStructProperty. */
	@Override
	String buildSimpleSerializedString() {
		return this.buildSimpleSerializedString(1, pValue);
	}

	/** Methode Différente de CStructProperty: pas de '\n' final. */
	@Override
	String buildSimpleSerializedString(final int wIdx, final String aValue) {
		int wLenValue = (aValue != null)	?	aValue.length() : 0;
		// Same layout as the parent but without the trailing '\n', hence a capacity of id + 2 +
		// value.
		int wLen      = pId.length() + 2 + wLenValue;
		StringBuilder wSB = new StringBuilder(wLen);
		wSB.append(pId);
		wSB.append(SEPARATEUR);
		wSB.append((char) wIdx);
		if (wLenValue > 0) wSB.append(aValue);
		return wSB.toString();
	}

	@Override
	int getSerializedLength() {
		// Overridden so that STREAM_LENGTH_MINI resolves to this class's 1; the inherited method
		// would add the parent's 5. For example, 12 content bytes give 13, and empty content,
		// which serialize does not write, gives 0.
		return (getSerializedLengthOfContent() == 0) ? 0 : STREAM_LENGTH_MINI + pSerializedValue.length;
	}

	@Override
	int serialize(final byte aStream[], int aOffset) {
		if (pSerializedValue.length > 0) {
			// The header is one byte holding the content length instead of a 0 byte plus the
			// length. The cache must be filled first; empty content writes nothing.
			aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, pSerializedValue.length);
			aOffset = CBytesFacilities.appendBytesInBuffer(aStream, aOffset, pSerializedValue);
		}
		return aOffset;
	}

}
