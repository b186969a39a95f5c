/*
 * Abstract base for extended protocol nodes that hold a table of elements. It keeps the announced
 * element count (pNbElement) apart from the count actually received, and renders the elements as a
 * ';'-joined description, a trace entry or an XML view. Subclasses supply the per-index string
 * values, the serialized content length and the content serialization. getSerializedContent sizes
 * its buffer from getSerializedContentLength and fills it through serializeContent, so the two
 * must agree. Loaders set the count first and then report the received count through
 * setNbReceivedElements.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;

/**
 * Cette classe est utilisee pour les champs Extended.
 */
public abstract class CNodeExtendTbl extends CNodeExtend implements IDescriber, ITraceDescriber {
	static final String LIB_NB_VALUES      = "nbValues";
	static final String LIB_NB_PARAMS      = "nbElemnt";
	/**
	 * The first placeholder receives the announced count and the second the received count, in the
	 * order setNbReceivedElements passes them.
	 */
	static final String MESS_NOT_COMPLETE  = "### NodeExtendTbl not complete : waiting for [%s] elements, but receive [%s] elements.";

	protected int pNbElement          = 0;  // Nombre d'elements
	private   int pNbReceivedElement  = 0;
	/**
	 * Written and read by subclasses. CNodeExtendTblParam treats 0 as "not yet computed".
	 */
	int pSerializedContentLength      = 0;  // Taille serialisee du contenu de ce tableau

  CNodeExtendTbl(ITracer aTracer, boolean aTraceThisExtendOn, int aIdx, CSegmentArgs aSegmentArgs, CDefNodeExtend aNodeDefinitionExtend, int protocolVersion) {
    super(aTracer, aTraceThisExtendOn, aIdx, aSegmentArgs, aNodeDefinitionExtend, protocolVersion);
  }

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Values are joined with ';' and have no trailing separator, so three elements give
		// "a;b;c". With zero elements only the count attribute appears inside the brackets.
		aSB.append(' ').append(pNodeDefinitionExtend.getInfo()).append("=[");
		CStringFacilities.addInStringAttributs(aSB, LIB_NB_VALUES, pNbElement);
		if (pNbElement > 0) {
			for (int wI = 0; (wI < pNbElement); wI++) {
				if (wI > 0) {
					aSB.append(';');
				}
				aSB.append(getTruncatedPrintableValue(wI));
			}
		}
		aSB.append(']');
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.append(' ').append(pNodeDefinitionExtend.getInfo()).append("=[");
		aTB.appendDescr(LIB_NB_VALUES, pNbElement);
		if (pNbElement > 0) {
			for (int wI = 0; (wI < pNbElement); wI++) {
				if (wI > 0) {
					aTB.append(';');
				}
				aTB.append(getTruncatedPrintableValue(wI));
			}
		}
		aTB.append(']');
		return aTB;
	}

	StringBuilder addValueInSB(StringBuilder aSB) {
		for (int wI = 0; (wI < pNbElement); wI++) {
			if (wI > 0) {
				aSB.append(';');
			}
			aSB.append(getTruncatedPrintableValue(wI));
		}
		return aSB;
	}

	@Override
	StringBuilder addXmlTagStartInSB(StringBuilder aSB) {
		aSB.append('<').append("arg");
		aSB.append(' ').append("inf").append('=').append('"').append(pNodeDefinitionExtend.getInfo()).append('"');
		aSB.append(' ').append("typ").append('=').append('"').append(pNodeDefinitionExtend.getTypeInString()).append('"');
		// sz carries the element count, not a byte size. The tag is left open for element content
		// and closed by addXmlTagEndInSB.
		aSB.append(' ').append("sz").append('=').append('"').append(pNbElement).append('"').append('>');
		return aSB;
	}

	@Override
	StringBuilder addXmlViewInSB(StringBuilder aSB) {
		addXmlTagStartInSB(aSB);
		// Each value is wrapped in its own argelem element and escaped through getXmlValue.
		for (int wI = 0; (wI < pNbElement); wI++) {
			aSB.append('<').append("argelem").append('>');
			aSB.append(getXmlValue(wI));
			aSB.append('<').append('/').append("argelem").append('>');
		}
		addXmlTagEndInSB(aSB);
		return aSB;
	}
	/** 
	 * Permet de savoir si le noeud peut avoir plusieurs valeurs.
	 * Repond TRUE par defaut
	 */
	boolean canHaveMultipleValues() {
		return true;
	}

	public int getNbReceivedElements() {
		return pNbReceivedElement;
	}
	/** 
	 * Retourne un tableau contenant la serialisation de cet objet
	 */
	byte[] getSerializedContent() {
		// The buffer is exactly the reported content length and is filled from offset 0. A
		// subclass whose serializeContent writes more than getSerializedContentLength reports
		// would overrun it.
		byte[] wBuffer = new byte[getSerializedContentLength()];
		serializeContent(wBuffer, 0);
		return wBuffer;
	}
	/** 
	 *  Retourne la taille serialisee de son contenu
	 */
	abstract int getSerializedContentLength();
	/**
	 * Return Extend as String
	 */
	public String getStringValue() {
		// Holds only the ';'-joined element values, without the info label or count that
		// addDescrInSB adds.
		return addValueInSB(new StringBuilder(1024)).toString();
	}

	public abstract String getStringValue(int aIdx);

	public String getTruncatedPrintableValue(int aIdx) {
		// By default the full value is used. Subclasses may override this to shorten it.
		return getStringValue(aIdx);
	}

	public String getXmlValue(int aIdx) {
		return CXmlFacilities.stringToXmlValue(getStringValue(aIdx));
	}

	abstract boolean hasValues();

	public boolean isComplete() {
		// Also true when both counts are 0, so an empty table counts as complete.
		return (pNbReceivedElement == pNbElement);
	}

	int getNbElement() {
		return pNbElement;
	}

	boolean hasElement() {
		return (getNbElement() != 0);
	}

	void setNbElement(int aNbElement) {
		pNbElement = aNbElement;
	}

	void loadNbElements(byte[] aStream, int aOffset) {
		// Default count field: two bytes read as unsigned, giving a range of 0 to 65535.
		// Subclasses may read a wider field.
		setNbElement(CBytesFacilities.bytesToUnsignedShort(aStream, aOffset));
	}

	void razNbElements() {
		pNbElement = 0;
	}
	/**
	 * Serialization des valeurs
	 */
	abstract int serializeContent(byte[] aStream, int aOffset);

	public void setNbReceivedElements(int aNb) {
		pNbReceivedElement = aNb;
		// A mismatch is only traced at level 1. The received count is stored either way and
		// nothing is thrown.
		if (!isComplete()) {
			String wMess = CStringFacilities.sprintf(MESS_NOT_COMPLETE, String.valueOf(pNbElement), String.valueOf(pNbReceivedElement));
			pTracer.trace( this, 1, wMess);
		}
	}

	@Override
	void setLoaded() {
		// Logs the announced count at level 9 before the parent marks the node loaded.
		if (pTraceThisExtendOn && pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setLoaded");
			wTB.appendDescr(LIB_NB_PARAMS, pNbElement);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		super.setLoaded();
	}

	public int size() {
		// Returns the announced count, which can exceed getNbReceivedElements when a load stopped
		// early.
		return pNbElement;
	}
}
