/*
 * Holds three strings (a type, a subtype and a complement) that are set once by the
 * package-private constructor and only read after that. They can be rendered into either a
 * StringBuilder or a trace buffer. Both renderers write the same three labelled values in the same
 * order, Type, SubType, then Complement, so the two outputs stay aligned.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public class CDynamicFormat implements IDynamicFormat, IDescriber, ITraceDescriber {

	private final static String LABEL_TYPE = "Type";
	private final static String LABEL_SUBTYPE = "SubType";
	private final static String LABEL_COMPLEMENT = "Complement";

	String pType;
	String pSubType;
	String pComplement;
	ITracer pTracer;

	CDynamicFormat(ITracer aTracer, String aType, String aSubType, String aComplement) {
		pTracer = aTracer;
		pType = aType;
		pSubType = aSubType;
		pComplement = aComplement;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_TYPE, pType);
		CStringFacilities.addInStringDescr(aSB, LABEL_SUBTYPE, pSubType);
		CStringFacilities.addInStringDescr(aSB, LABEL_COMPLEMENT, pComplement);

		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_TYPE, pType);
		aTB.appendDescr(LABEL_SUBTYPE, pSubType);
		aTB.appendDescr(LABEL_COMPLEMENT, pComplement);
		return aTB;
	}

	public String getComplement() {
		return pComplement;
	}

	public String getSubType() {
		return pSubType;
	}

	public String getType() {
		return pType;
	}

	/**
	 * Estimates the description size by adding the three label lengths to the value lengths,
	 * counting 4 for each null value. For example, type "NUM", subtype null and complement "AB"
	 * give 4+7+10 for the labels plus 3+4+2, which is 30.
	 */
	public int getLengthOfDescr() {
		int wLen = LABEL_TYPE.length() + LABEL_SUBTYPE.length() + LABEL_COMPLEMENT.length();
		wLen += pType != null ? pType.length() : 4;
		wLen += pSubType != null ? pSubType.length() : 4;
		wLen += pComplement != null ? pComplement.length() : 4;
		return wLen;
	}

	@Override
	public String toStringDescr() {
		// The estimate is only the builder's starting capacity, so if it is too small the builder
		// simply grows.
		StringBuilder wSB = new StringBuilder(this.getLengthOfDescr());

		return addDescrInSB(wSB).toString();
	}

}
