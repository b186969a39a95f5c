/*
 * Forwards every IFormat query and change to an instance that CFormatFactory chooses from the
 * formatter kind. It adds its own description output on top of that. Both describers write
 * validity first, then the format string and visibility only when the format is valid, then the
 * parsed state every time. This order differs from CFormat, which writes the format string before
 * validity.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.formaterJ.CJFmtFormat;

public class CFormatStub implements IFormat, ITraceDescriber {

	static final String LABEL_FORMAT = "format"; //$NON-NLS-1$
	static final String LABEL_PARSED = "isParsed"; //$NON-NLS-1$
	static final String LABEL_VALID = "isValid"; //$NON-NLS-1$
	static final String LABEL_VISIBLE = "isVisible"; //$NON-NLS-1$

	public static final String EMPTY_DEF = ""; //$NON-NLS-1$

	String pDefFormat;
	IFormat pFormat;
	ITracer pTracer;


	/**
	 * The tracer is handed only to the factory, so the wrapped instance does its own tracing.
	 */
	public CFormatStub(ITracer aTracer, int aFormaterKind, String aDefFormat) {
		this.pFormat = CFormatFactory.newFormat(aTracer, aFormaterKind, aDefFormat);
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		boolean wIsValid = isValid();
		CStringFacilities.addInStringDescr(aSB, LABEL_VALID, wIsValid);
		if ( wIsValid) {
			CStringFacilities.addInStringDescr(aSB, LABEL_FORMAT, getString());			
			CStringFacilities.addInStringDescr(aSB, LABEL_VISIBLE, isVisible());
		} 
		CStringFacilities.addInStringDescr(aSB, LABEL_PARSED, isParsed());
		return aSB;
	}

	/**
	 * Writes the same labels in the same order as addDescrInSB, but into a trace buffer.
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		boolean wIsValid = isValid();
		aTB.appendDescr(LABEL_VALID, wIsValid);
		if ( wIsValid) {
			aTB.appendDescr(LABEL_FORMAT, getString());			
			aTB.appendDescr(LABEL_VISIBLE, isVisible());
		} 
		aTB.appendDescr(LABEL_PARSED, isParsed());
		return aTB;
	}

	/**
	 * This fixed value is only the starting capacity for the builder in toStringDescr.
	 */
	public int getLengthOfDescr() {
		// TODO mise au point
		return 64;
	}

	@Override
	public int getNbDecimal() {
		return pFormat.getNbDecimal();
	}

	@Override
	public String getString() {
		return pFormat.getString();
	}

	@Override
	public boolean hasFormatChars() {
		return pFormat.hasFormatChars();
	}

	@Override
	public boolean hasFormatOptions() {
		return pFormat.hasFormatOptions();
	}

	@Override
	public boolean isLocalMenu() {
		return pFormat.isLocalMenu();
	}

	@Override
	public boolean isParsed() {
		return pFormat.isParsed();
	}

	@Override
	public boolean isValid() {
		return pFormat.isValid();
	}

	@Override
	public boolean isVisible() {
		return pFormat.isVisible();
	}

	@Override
	public boolean isWhithSymbolThousand() {
		return pFormat.isWhithSymbolThousand();
	}

	@Override
	public boolean isWithoutZero() {
		return pFormat.isWithoutZero();
	}

	@Override
	public CJFmtFormat jFmtGetFormat() {
		return pFormat.jFmtGetFormat();
	}

	@Override
	public boolean jFmtHasFormat() {
		return pFormat.jFmtHasFormat();
	}

	@Override
	public void jFmtStoreFormat(CJFmtFormat aFormat) {
		pFormat.jFmtStoreFormat(aFormat);
	}

	@Override
	public void setFormatChars(String aFormatChars) {
		pFormat.setFormatChars(aFormatChars);
	}

	@Override
	public String toStringDescr() {
		return this.addDescrInSB(new StringBuilder(this.getLengthOfDescr())).toString();
	}


}
