package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.CJFmtDate;
import com.ixvodex.x3.formaterJ.IJFmtContext;

/**
 * Month part of a date format. pFormatLen picks the form: 2 is numeric MM, 3 is a short label, and
 * a larger value is a full label padded to that width.
 */
public class CJFmtCtrlDateMonth extends CJFmtCtrlDate {
	/**
	 * Filling Character for MMMM format
	 */
	private static final char MMMM_FILLING = ' ';

	/**
	 * Public constructor
	 * @param aFormat Code Format
	 */
	public CJFmtCtrlDateMonth(int aFormat) {
		super('M', aFormat);
	}
	@Override
	public boolean isMonth() { return true; }
	@Override
	public String getType() { return "Month"; }

	/**
	 * Convert a Date in X3WebSchema format
	 */
	@Override
	public StringBuilder dateToUnFormat(CJFmtDate aDate, IJFmtContext aCtx, StringBuilder aBuffer) throws Exception {
		// Always writes two numeric digits, whatever the display width.
		return dateToFormat(aDate, aCtx, aBuffer, true);
	}
	/**
	 * Convert a Date in format
	 */
	@Override
	public StringBuilder dateToFormat(CJFmtDate aDate, IJFmtContext aCtx, StringBuilder aBuffer) throws Exception {
		return dateToFormat(aDate, aCtx, aBuffer, false);
	}
	/**
	 * Convert a Date in format
	 */
	public StringBuilder dateToFormat(CJFmtDate aDate, IJFmtContext aCtx, StringBuilder aBuffer, boolean aMonthNumeric) throws Exception {
		if (aDate.hasMonth() && !aDate.isDateNull()) {
			int wMonth = aDate.getMonth();
			if (wMonth > 0 && wMonth < 13) {
				// Numeric output is zero-padded, e.g. month 3 gives "03".
				if (pFormatLen == 2 || aMonthNumeric) { //AAAAMMJJ
					if (wMonth < 10) aBuffer.append('0');
					aBuffer.append(wMonth);
				} else {
					if (pFormatLen == 3) { //MMM
						aBuffer.append(SHORTMONTH_BYNUM[wMonth-1]);
					} else { //MMMM
						String wLabel = aCtx.fmtCtxGetMonth(wMonth);
						// Writes exactly pFormatLen characters: longer labels are cut and shorter
						// ones padded with MMMM_FILLING. E.g. width 6 and "May" gives "May   ".
						// checkUnFormat accepts that padding back.
						for (int i=0;i<pFormatLen;i++) {
							if (i<wLabel.length()) 	aBuffer.append(wLabel.charAt(i));
							else					aBuffer.append(MMMM_FILLING);
						}
					}
				}
			} else {
				// Nothing is appended for a month outside 1 to 12.
				errorPost("Bad input date month[" + wMonth + "]");
			}
		} else {
			aBuffer.append(getEmptyLabel());
		}
		return aBuffer;
	}

	/**
	 * Return True if the monthnumber is valid when inputing field
	 * @param aCurNumber Current number
	 * @param aNbDigits Digits number
	 * @param aValid True if the whole input value is checked
	 * @return True if valid
	 */
	@Override
	public boolean checkInput(int aCurNumber, int aNbDigits, boolean aValid) {
		if (aValid) { // Controle global du saisi (onkey)
			return (aCurNumber > 0 && aCurNumber <= 12);
		} else { // Controle de la saisie en cours
			if(aNbDigits > 2)	return false;
			else {
				if(aNbDigits == 1) {
					// A lone 0 or 1 must pass so a second digit can follow, as in "0" then "7".
					return (aCurNumber >= 0 && aCurNumber <= 9);
				} else {
					return (aCurNumber > 0 && aCurNumber <= 12);
				}
			}
		}
	}

	/**
	 * Return True if the monthnumber is valid when inputing field (used just after onKey on last digit )
	 * @param aCurNumber monthnumber
	 * @param aNbDigits Digits number
	 * @param aX3Data True if the value comes from X3 data
	 * @param aIsLast Is last Field
	 * @return True if valid
	 * @throws Exception 
	 */
	
	@Override
	public boolean checkFormat(int aCurNumber, int aNbDigits, boolean aX3Data, boolean aIsLast) throws Exception {
		if(aX3Data) {
			// X3 data is complete only once it has pFormatLen digits. With fewer digits it returns
			// false without posting an error.
			if(aNbDigits >= pFormatLen) {
				if (aCurNumber > 0 && aCurNumber <= 12) {
					return true;
				}
				errorPost("Bad month value[" + aCurNumber + "]");
			}
			return false;
		}
		// One typed digit is never complete; the second one is awaited.
		if(aNbDigits == 1) {
			return false;
		} else {
			if (aCurNumber > 0 && aCurNumber <= 12) {
				return true;
			}
			errorPost("Bad month value[" + aCurNumber + "]");
		}
		return false;
	}

	/**
	 * Return True if the string in aValue is a valid month in format associated
	 * to this Format and set the month of aDate to this value.
	 * @param aCtx Format context
	 * @param aDate Date receiving the month
	 * @param aValue String to analyse
	 * @param aPreviousEmpty True if the previous field was empty
	 * @return True if parsing OK
	 * @throws Exception 
	 */
	@Override
	public boolean checkUnFormat(IJFmtContext aCtx, CJFmtDate aDate, String aValue, boolean aPreviousEmpty) throws Exception {
		Integer wMonth = NULL_INT; // Must be verified
		if (pFormatLen == 2) { //AAAA-MM-JJ
			wMonth = str2Int(aValue);
		} else if(pFormatLen == 3) { //JJMMM
			wMonth = SHORTMONTH_BYLAB.get(aValue.toUpperCase());
		} else { //JJMMMM
			// The label ends at the first space, and everything after it must be filling. So "May
			// " parses but "May x" does not.
			int wEndOfMonth = aValue.indexOf(' ');
			if (wEndOfMonth == -1 ) {
				wMonth = aCtx.fmtCtxGetMonth(aValue);
			} else {
				String wID = aValue.substring(0, wEndOfMonth);
				wMonth = aCtx.fmtCtxGetMonth(wID);
				int wLen = aValue.length();
				for (int i = wEndOfMonth; i < wLen && wMonth != NULL_INT; i++) {
					//Other char must be Filling char
					if (aValue.charAt(i) != MMMM_FILLING)
						wMonth = NULL_INT; //<=> Error
				}
			}
		}
		// An unknown label gives null from either table
		if (wMonth == null) wMonth = NULL_INT;
		// An empty value is accepted, leaving the month unset, only when the previous field was
		// empty as well.
		if(wMonth == NULL_INT && aPreviousEmpty && isEmptyValue(aValue) ) {
			//Empty value is valid if is not filling one
			return true;
		} else {
			if ( wMonth == NULL_INT || wMonth.intValue() < 1 || wMonth.intValue() > 12) {
				errorPost("Bad month value[" + aValue + "]");
			}
		}
		aDate.setMonth(wMonth);
		return true;
	}
}
