/*
 * Wraps a format definition made of options, a ':' separator and format chars, and answers
 * questions about it by rescanning the string on every call instead of caching the parts. Each
 * query first checks that the definition is valid, meaning non-null and non-empty, and answers
 * false or null when it is not. setFormatChars rebuilds the definition around the options found
 * before the first separator. When a part is missing, the code writes a trace message through a
 * buffer taken from the tracer and then given back.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.formaterJ.CJFmtFormat;

// -Y:&3DPVT:TXTCOD
class CFormat implements IFormat, Cloneable {

	/**
	 * A definition whose first character is this prefix is reported as not visible by isVisible.
	 */
	public static final char FORMAT_PREFIX_INVISIBLE = '-';

	private static final char FORMAT_SEPARATOR = ':'; // separateur entre FormatOption et FormatChars
	/**
	 * This key and the next one count only when their first occurrence lies before the first
	 * separator.
	 */
	private static final char FORMAT_WITH_SYMBOL_THOUSAND_KEY = '3';
	private static final char FORMAT_WITHOUT_ZERO_KEY = 'z';

	static final String LABEL_FORMAT = "format"; //$NON-NLS-1$
	static final String LABEL_PARSED = "isParsed"; //$NON-NLS-1$
	static final String LABEL_VALID = "isValid"; //$NON-NLS-1$
	static final String LABEL_VISIBLE = "isVisible"; //$NON-NLS-1$

	public static final String EMPTY_DEF = ""; //$NON-NLS-1$
	static final String LIB_EXPLAINATION_NO_FC = " No \"FormatChars\" after separator"; //$NON-NLS-1$
	static final String LIB_EXPLAINATION_NO_FO = " No \"FormatOptionss\" before separator"; //$NON-NLS-1$
	static final String LIB_METHOD_HFC = "hasFormatChars"; //$NON-NLS-1$

	static final String LIB_METHOD_HFO = "hasFormatOptions"; //$NON-NLS-1$

	static final String LIB_METHOD_SFC = "setFormatChars"; //$NON-NLS-1$

	static final String LIB_NOTVALID_FORMAT = "NotValidFormat"; //$NON-NLS-1$

	/**
	 * Rend le premier integer trouve dans une chaine. Si aucun retourne -1
	 * 
	 * @param aString chaine d'entree
	 * @return integer trouve ou -1 si il n'en existe pas
	 */
	static int extractIntegerFromString(String aString) {
		// Finds the first run of digits anywhere in the string and parses it. For "L12X" the run
		// starts at 1 and stops at 3, giving 12. A null argument fails here, before the try block.
		int wMax = aString.length();
		int wStart = -1;
		// Defaults to the string length so that a digit run reaching the end of the string is
		// taken whole.
		int wStop = wMax;
		for (int wOffset = 0; wOffset < wMax; wOffset++) {
			if (wStart == -1) {
				if (Character.isDigit(aString.charAt(wOffset))) {
					wStart = wOffset;
				}
			} else {
				if (!Character.isDigit(aString.charAt(wOffset))) {
					wStop = wOffset;
					break;
				}
			}
		}
		// If no digit was found, wStart is still -1, so substring throws and the catch returns -1.
		// A digit run too large for an int also ends at -1.
		try {
			return Integer.parseInt(aString.substring(wStart, wStop));
		} catch (Exception e) {
			return -1; // -1 si aucun numero trouve
		}

	}

	/**
	 * Takes the first digit run anywhere in the definition, whether it sits in the options or in
	 * the chars.
	 */
	static int extractLocalMenuIdFromFormat(String aFormat) {
		return extractIntegerFromString(aFormat);
	}

	/**
	 * Parses the digits after the first '.'. "N:10.2" gives 2, no '.' gives 0, and a '.' with no
	 * digits after it gives -1.
	 */
	static int extractNbDecimalFromFormat(CFormat aFormat) {
		String wFormat = aFormat.getString();
		int wPos = wFormat.indexOf('.');
		if (wPos > -1) {
			return extractIntegerFromString(wFormat.substring(wPos + 1));
		}

		return 0;
	}

	private boolean pIsParsed = false;
	private String pFormatDef;

	protected ITracer pTracer;

	CFormat(ITracer aTracer, String aFormatDef) {
		super();
		pTracer = aTracer;
		setFormatDef(validFormatDef(aFormatDef));
	}

	/**
	 * A definition that is only ":" becomes empty, so it reads as not valid but empty. A null
	 * definition is kept as null.
	 */
	private String validFormatDef(String aFormatDef) {
		if (aFormatDef != null) {
			if (aFormatDef.length() == 1) {
				if (aFormatDef.charAt(0) == ':'){ // un format reduit au seul separateur est vide
					aFormatDef =CFormat.EMPTY_DEF;
				}
			}
		}
		return aFormatDef;
	}

	/**
	 * Visibility and parsed state are written only for a valid format. An invalid one shows only
	 * its string and its validity.
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		boolean wIsValid = isValid();
		CStringFacilities.addInStringDescr(aSB, LABEL_FORMAT, getString());
		CStringFacilities.addInStringDescr(aSB, LABEL_VALID, wIsValid);
		if ( wIsValid) {
			CStringFacilities.addInStringDescr(aSB, LABEL_VISIBLE, isVisible());
			CStringFacilities.addInStringDescr(aSB, LABEL_PARSED, isParsed());
		} 
		
		
		return aSB;
	}

	
    @Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object aObj) {
		// Identity is checked first. Otherwise the definition strings are compared, but only when
		// this format is valid, so an invalid format equals only itself.
		boolean wEquals = super.equals(aObj);
		if (!wEquals) {
			if (isValid()) {
				if (aObj instanceof CFormat) {
					wEquals = pFormatDef.equals(((CFormat) aObj).getString());
				}
			}
		}

		return wEquals;
	}


	/**
	 * Returns the text after the first ':' only if the separator exists and is not the last
	 * character. "3:TXT" gives "TXT", while "3:" and "ABC" give null.
	 */
	private String getFormatChars() {
		String wFormatChars = null;
		if (isValid()) {
			int wPos = pFormatDef.indexOf(FORMAT_SEPARATOR);
			if ((wPos > -1) && (wPos < pFormatDef.length() - 1)) {
				wFormatChars = pFormatDef.substring(wPos + 1);
			}
		}
		return wFormatChars;
	}

	public String getFormatDef() {
		return pFormatDef;
	}

	/**
	 * Returns the text before the first ':' only if the separator is past position 0. ":TXT" and
	 * "ABC" both give null, so a definition with no separator has neither options nor chars.
	 */
	private String getFormatOptions() {
		String wFormatOptions = null;
		if (isValid()) {
			int wPos = pFormatDef.indexOf(FORMAT_SEPARATOR);
			if (wPos > 0) {
				wFormatOptions = pFormatDef.substring(0, wPos);
			}
		}
		return wFormatOptions;
	}

	public int getLengthOfDescr() {
		// TODO mise au point
		return 64;
	}

	public int getNbDecimal() {
		return extractNbDecimalFromFormat(this);
	}

	@Override
	public String getString() {
		return getFormatDef();
	}

	@Override
	public boolean hasFormatChars() {
		boolean wHasFormatChars = getFormatChars() != null; 
		if (!wHasFormatChars) {
			traceNoFormatChars(LIB_METHOD_HFC);
		}
		return wHasFormatChars;
	}

	@Override
	public boolean hasFormatOptions() {
		boolean wHasFormatOptions = getFormatOptions() != null;
		if (!wHasFormatOptions ) {
			traceNoFormatOptions(LIB_METHOD_HFO);
		}
		
		return wHasFormatOptions;
	}

	/**
	 * This is not the negation of isValid: a null definition is neither empty nor valid.
	 */
	public boolean isEmpty() {
		return (pFormatDef != null) && (pFormatDef.length() == 0);
	}

	@Override
	public boolean isLocalMenu() {
		// A local menu is one whose options start with 'L'. Non-null options are never empty, so
		// charAt(0) is in range. Missing options are also traced.
		return hasFormatOptions() ? getFormatOptions().charAt(0) == 'L' : false;
	}

	public boolean isParsed() {
		return pIsParsed;
	}

	@Override
	public boolean isValid() {
		return (pFormatDef != null) && (pFormatDef.length() > 0);
	}

	// Devrait fonctionner aussi si l'attribut n'a pas d'options

	@Override
	public boolean isVisible() {
		// The '-' prefix is checked on the whole definition, so it applies even when the
		// definition has no options.
		return isValid() ? pFormatDef.charAt(0) != FORMAT_PREFIX_INVISIBLE : false;
	}

	@Override
	public boolean isWhithSymbolThousand() {
		boolean wWhithSymbolThousand = false;
		if (isValid()) {
			// With no separator, wPos2 is -1 and the result is false. "3:N" gives 0 < 1, which is
			// true. "N:3" gives 2 < 1, which is false.
			int wPos1 = pFormatDef.indexOf(FORMAT_WITH_SYMBOL_THOUSAND_KEY);
			if (wPos1 > -1) {
				int wPos2 = pFormatDef.indexOf(FORMAT_SEPARATOR);
				wWhithSymbolThousand = wPos1 < wPos2; // present avant le separateur
			}
		}

		return wWhithSymbolThousand;
	}

	@Override
	public boolean isWithoutZero() {
		boolean wIsWithoutZero = false;
		if (isValid()) {
			int wPos1 = pFormatDef.indexOf(FORMAT_WITHOUT_ZERO_KEY);
			if (wPos1 > -1) {
				int wPos2 = pFormatDef.indexOf(FORMAT_SEPARATOR);
				wIsWithoutZero = wPos1 < wPos2; // present avant le separateur
			}
		}

		return wIsWithoutZero;
	}

	@Override
	public CJFmtFormat jFmtGetFormat() {
		return null;
	}

	@Override
	public boolean jFmtHasFormat() {
		return false;
	}

	@Override
	public void jFmtStoreFormat(CJFmtFormat aJFmtFormat) {
	}

	@Override
	public void setFormatChars(String aFormatChars) {
		// The options are kept and the chars replaced. "3D:TXT" with "ABC" becomes "3D:ABC". With
		// no options, or with an invalid definition, the result is ":ABC". A null argument is
		// appended as the text "null".
		StringBuilder wSB = new StringBuilder(); // longueur par default

		String wOptions = getFormatOptions();
		if (wOptions != null) {
			wSB.append(wOptions);
		} else {
			traceNoFormatOptions(LIB_METHOD_SFC);
		}
		wSB.append(FORMAT_SEPARATOR);
		wSB.append(aFormatChars);
		// This goes straight to setFormatDef, skipping the constructor's check, so passing ""
		// leaves ":" as a non-empty, valid definition.
		setFormatDef(wSB.toString());

		if (pTracer.traceLevelFilter(1)) {
			// Each buffer popped from the tracer is pushed back after the trace is written, and
			// every trace helper below keeps the same pairing.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SFC);
			wTB.appendDescr(LABEL_FORMAT, getString());
		
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	
	}

	void setFormatDef(String aFormatDef) {
		pFormatDef = aFormatDef;
	}

	@Override
	public String toString() {
		return getString();
	}

	

	@Override
	public String toStringDescr() {
		return this.addDescrInSB(new StringBuilder(this.getLengthOfDescr())).toString();
	}

	private void traceNoFormatChars(String aMethodLib) {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodLib);
			wTB.appendDescr(LIB_NOTVALID_FORMAT,getFormatDef());
			wTB.append(LIB_EXPLAINATION_NO_FC);
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceNoFormatOptions(String aMethodLib) {
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodLib);
			wTB.appendDescr(LIB_NOTVALID_FORMAT,getFormatDef());
			wTB.append(LIB_EXPLAINATION_NO_FO);
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
}
