package com.ixvodex.x3.formaterJ.ctrl;

import com.ixvodex.x3.formaterJ.CJFmtDate;
import com.ixvodex.x3.formaterJ.IJFmtContext;

/**
 * Year field manager
 */
public class CJFmtCtrlDateYear extends CJFmtCtrlDate {
	
	/**
	 * Public contructor
	 * @param aFormat Format Code 
	 * */
	public CJFmtCtrlDateYear(int aFormat) {  
		super('Y', aFormat);
	} 
	
	@Override
	public String getType() { return "Year"; }
	@Override
	public boolean isYear() { return true; }

	/**
	 * Return True if the yearnumber is valid
	 * @param aCurNumber Integer value of input Text
	 * @param aNbDigits Number of digits
	 * @param aValid True if control the global input value
	 * @return True if valid
	 */
	@Override
	public boolean checkInput(int aCurNumber, int aNbDigits, boolean aValid) {
		if (aValid) 
			return (aNbDigits > 0 && aNbDigits <= 4);
		if(aNbDigits > 4) return false;
		// Three or four zero digits are rejected while typing.
		if(aNbDigits > 2) return aCurNumber != 0;
		return true;
	}

	/**
	 * Return True if the yearnumber is valid
	 * @param aCurNumber Integer value of input Text
	 * @param aNbDigits Number of digits
	 * @param aX3Data True if the value comes from X3 data
	 * @param aIsLast The field is the Last
	 * @return True if valid
	 */
	@Override
	public boolean checkFormat(int aCurNumber, int aNbDigits, boolean aX3Data, boolean aIsLast) throws Exception {
		if(aX3Data) {
			return aNbDigits >= pFormatLen;
		}
		if(aIsLast) {
			// As the last field the year needs four digits, 1000 upward.
			return aCurNumber > 999;
		} else {
			// Two digits complete the year unless they are 19 or 20, which may still start a 19xx
			// or 20xx year. Four digits always complete it.
			return (aNbDigits == 2 && (aCurNumber != 19 && aCurNumber != 20)) || aNbDigits == 4;
		}
	}

	/**
	 * Convert a Date in format
	 */
	@Override
	public StringBuilder dateToFormat(CJFmtDate aDate, IJFmtContext aCtx, StringBuilder aBuffer) throws Exception {
		if(aDate.isDateNull())
			aBuffer.append(getEmptyLabel());
		else {
			if (!aDate.hasYear()) {
				errorPost("Bad input date [Year is missing]");
			} else {
				int wYearDate = aDate.getYear();
	            int wYearCentury = wYearDate / 100;
	            if(pFormatLen == 2) {
		        	// Keeps the last two digits, zero-padded: 2007 gives "07".
		        	int wYearYear = wYearDate - (wYearCentury * 100);
		            if (wYearYear < 10)	aBuffer.append('0');
		        	aBuffer.append(wYearYear);
	            } else {
	            	if(wYearCentury == 0) { //Year without century: resolved against the pivot year
	           			int wPivot = aCtx.fmtCtxDatePivot();
	        			int wPivotCentury = wPivot / 100;
	        			int wPivotYear = wPivot - (wPivotCentury * 100);  
	        			int wNewYear = -1;
	        			// With pivot 1930, year 45 is above 30 and gives 1945, while year 25 gives
	        			// 2025.
	        			if(wYearDate > wPivotYear) {
	        				wNewYear = wPivotCentury * 100 + wYearDate;
	        			} else {
	        				wNewYear = (wPivotCentury + 1) * 100 + wYearDate;
	        			}
	        			aBuffer.append(wNewYear);
	            	} else {
			        	// Years 100 to 999 get one leading zero, so 987 gives "0987". Years under
			        	// 100 have already taken the pivot branch.
			        	if (wYearDate < 1000) aBuffer.append('0');
			        	aBuffer.append(wYearDate);
	            	}
	            }
			}
		}
		return aBuffer;
	}

	/**
	 * Convert a Date in X3WebSchema format
	 */
	@Override
	public StringBuilder dateToUnFormat(CJFmtDate aDate, IJFmtContext aCtx, StringBuilder aBuffer) throws Exception {
		return dateToFormat(aDate, aCtx, aBuffer);
	}

	/**
	 * Check the string in aValue as a Year in format associated
	 * to this Format and set the year of aDate to this value.
	 * In case of YY, the integer is return (ex YY="99" => returned year = 99)
	 * @param aCtx Format context
	 * @param aDate Date receiving the year
	 * @param aValue String to analyse
	 * @param aPreviousEmpty True if the previous field was empty
	 * @return True if the value is an accepted empty value, false otherwise
	 * @throws Exception 
	 */
	@Override
	public boolean checkUnFormat(IJFmtContext aCtx, CJFmtDate aDate, String aValue, boolean aPreviousEmpty) throws Exception {
		Integer wYear = str2Int(aValue);
		if(wYear == NULL_INT && aPreviousEmpty && isEmptyValue(aValue) ) {
			return true;
		} else 
			if ( wYear == NULL_INT ) 
				errorPost("Bad year value[" + aValue + "]");
		aDate.setYear(wYear);
		// Unlike the month control, a parsed year returns false. True means only an accepted empty
		// value.
		return false;
	}
	
	/**
	 * Same pivot rule as dateToFormat. Years of 100 and above are returned unchanged.
	 */
	public static int formatYearInt(IJFmtContext aCtx, int aYear) {
		int wYearCentury = aYear / 100;		
		if(wYearCentury == 0) {
			int wPivot = aCtx.fmtCtxDatePivot();
			int wPivotCentury = wPivot / 100;
			int wPivotYear = wPivot - (wPivotCentury * 100);  
			int wNewYear = -1;
			if(aYear > wPivotYear) {
				wNewYear = wPivotCentury * 100 + aYear;
			} else {
				wNewYear = (wPivotCentury + 1) * 100 + aYear;
			}
			return wNewYear;
		}
		return aYear;
	}
	
	/**
	 * Expand the two-digit year prefix of an X3 value using the pivot year
	 */
	public static String formatX3Value(IJFmtContext aCtx, String aX3Value) {
		int wLen = aX3Value != null ? aX3Value.length() : 0;
		// Only values of 2 to 6 characters are expanded. Others, null included, come back as they
		// are.
		if(aX3Value == null || aX3Value.length() > 6 || wLen < 2) return aX3Value;
		String wCentury = aX3Value.substring(0, 2);
		// With pivot 1930, "4501" becomes "194501". A prefix that is not a number leaves the value
		// unchanged.
		try {
			int wYear = formatYearInt(aCtx, Integer.parseInt(wCentury));
			return String.valueOf(wYear) +  aX3Value.substring(2);
		} catch(Throwable e) {
			return aX3Value;
		}
	}
	
}
