/*
 * Adds to CFormat a CJFmtFormat that callers can store and read, and that is dropped whenever the
 * format chars change.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.formaterJ.CJFmtFormat;

public class CFormatJava extends CFormat implements IFormat {

	private CJFmtFormat pJFmtFormat;

	CFormatJava(ITracer aTracer, String aDefFormat) {
		this(aTracer, aDefFormat, null);
	}

	CFormatJava(ITracer aTracer, String aDefFormat, CJFmtFormat aJFmtFormat) {
		super(aTracer, aDefFormat);
		pJFmtFormat = aJFmtFormat;
	}

	/**
	 * The copy shares the same CJFmtFormat reference, and its definition passes through the
	 * constructor's check again.
	 */
	@Override
	public Object clone() {
		return new CFormatJava(pTracer, this.getString(), this.jFmtGetFormat());
	}

	@Override
	public CJFmtFormat jFmtGetFormat() {
		return pJFmtFormat;
	}

	@Override
	public boolean jFmtHasFormat() {
		return jFmtGetFormat() != null;
	}

	@Override
	public void jFmtStoreFormat(CJFmtFormat aJFmtFormat) {
		pJFmtFormat = aJFmtFormat;
	}

	@Override
	public void setFormatChars(String aFormatChars) {
		super.setFormatChars(aFormatChars);
		jFmtStoreFormat(null);
	}

}
