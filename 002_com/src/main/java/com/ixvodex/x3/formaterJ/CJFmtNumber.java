package com.ixvodex.x3.formaterJ;

/**
 * Numeric value class.
 * <p>
 * Its fields are: sign (before), integer part (left of the decimal separator) and decimal part (right of). This value has no absolute limit.
 * </p>
 * <p>
 * Some rules have to be observed:
 * <ul>
 * <li>the integer part contains no leading zero (unless a decimal separator was read without integer part)
 * <li>the decimal part contains no trailing zero (omitted).
 * <li>"0" is stored only in the integer part and has no sign
 * </ul>
 * <p>
 * Examples of use in {@link CJFmtNumberReader CJFmtNumberReader}
 * <p>
 * In fact, two different formats generate sometimes the same object:
 * <ul>
 * <li>"01.2" and "1.2"</li>
 * </ul>
 */
public class CJFmtNumber extends CJFmtObject {

	private static final String DEC_NO_DECPART = new String("");

	private StringBuilder pIntegerPart = new StringBuilder();
	private StringBuilder pDecimalPart = new StringBuilder();

	/**
	 * Stays true until the first non-zero decimal digit arrives, so "5.000" reads as an integer
	 * even though a separator and digits were seen.
	 */
	private boolean pDecPartIsZero = true;
	/**
	 * Zeros are only counted here and flushed into pDecimalPart by the next non-zero digit, so
	 * pDecimalPart never ends with '0'. Example: "1.050" stores "05" and leaves 1 pending.
	 */
	private int pDecPartZeroCPt = 0; // the numbers 0 in the decimal part are
	                                 // first counted, not stored
	private int pSign = 0;
	/**
	 * Set even when no decimal digit follows, so "5." keeps the separator flag while isInteger()
	 * is true.
	 */
	private boolean pHasDecimalSep = false;

	/**
	 * Only readLeftAdjustAdd changes this counter, and nothing resets it.
	 */
	private int pLeftAdjustLength = 0;

	/**
	 * Returns true if the whole value after decimal separator is 0.
	 *
	 * @return true if the whole value after decimal separator is 0.
	 */
	public boolean decimalPartIsZero() {
		return pDecPartIsZero;
	}

	/**
	 * Returns the decimal part as string. This value does not include the decimal separator char. "5.654", returns "654". "5.00003" returns "00003"
	 *
	 * @return an empty string if the absolute value of this number is integer, otherwise the decimal part without trailing zeros
	 */
	public String getDecimalPartStr() {
		if (isInteger())
			return DEC_NO_DECPART;
		String wResult = pDecimalPart.toString();
		int wIdx = wResult.length();
		while (wIdx > 0 && wResult.charAt(wIdx - 1) == '0') {
			wIdx--;
		}
		// When every character is '0', wIdx reaches 0 and the string is returned unchanged.
		if (wIdx > 0 && wIdx != wResult.length()) {
			wResult = wResult.substring(0, wIdx);
		}
		return wResult;
	}

	/**
	 * Return the number of digits after the decimal separator (without overlap). Examples: <il> <li>"98.654": return 3<li>"98.00003": return 5<li>"98.000": return
	 * 0 (rule of XXX.YYY0000)<li>"98": return 0 </il>
	 *
	 * @return the number of digits after the decimal separator
	 */
	public int getDecimalPartLen() {
		// Counts stored digits only; pending zeros are excluded, so "98.000" gives 0 and
		// "98.00003" gives 5.
		return pDecimalPart.length();
	}

	/**
	 * Returns the integer part previously stored in {@link CJFmtNumber CJFmtNumber}
	 *
	 * @return the integer part of this number, "0" if no integer part is stored
	 */
	public String getIntegerPartStr() {
		// An empty integer part is reported as "0", while getIntegerPartLen still returns 0.
		return (pIntegerPart.length() == 0) ? "0" : pIntegerPart.toString();
	}

	/**
	 * Returns the number of digits before the decimal separator (without overlap).
	 *
	 * @return the number of digits before the decimal separator (without overlap)
	 */
	public int getIntegerPartLen() {
		return pIntegerPart.length();
	}

	/**
	 * Returns the total length of this number, integer part and decimal part (without the decimal separator).
	 *
	 * @return the total length of this number, integer part and decimal part (without the decimal separator).
	 */
	public int getTotalLen() {
		return getIntegerPartLen() + getDecimalPartLen();
	}

	/**
	 * Return the left adjustment length, incremented by {@link #readLeftAdjustAdd() readLeftAdjustAdd}.
	 *
	 * @return the left adjustment length
	 */
	public int getLeftAdjustLen() {
		return pLeftAdjustLength;
	}

	/**
	 * Integer means no non-zero decimal digit was read, so "-3.000" counts as an integer.
	 */
	public boolean isInteger() {
		return decimalPartIsZero();
	}

	public boolean isZero() {
		if (pIntegerPart.length() != 0)
			return false;
		return decimalPartIsZero();
	}

	public boolean isNegative() {
		return ((pSign < 0) ? true : false);
	}

	/**
	 * A number with no sign read (pSign 0) counts as positive, and getSign returns '+' for it.
	 */
	public boolean isPositive() {
		return ((pSign >= 0) ? true : false);
	}

	public char getSign() {
		return ((pSign >= 0) ? '+' : '-');
	}

	/**
	 * Return a string containing this number with a expected maximum number of digits.
	 *
	 * @param aNbDigitExpected expected maximum number of digits(before and after the decimal
	 * @param aDecSep separator
	 * @return a string containing this number with a expected maximum number of digits
	 */
	public String getTruncatedStr(int aNbDigitExpected, char aDecSep) {
		// Callers must handle null both here and for an integer-part overflow.
		if (isInteger())
			return null; // no decimal part

		String wDecPart = getDecimalPartStr();
		int wDecPartLen = wDecPart.length();
		int wIntPartLen = pIntegerPart.length();

		// the overflow in number of digits
		int wOverFlow = max(wIntPartLen + wDecPartLen - aNbDigitExpected, 0);
		// The overflow cannot be absorbed by decimal digits alone, so integer digits would have to
		// go and null is returned.
		if (wOverFlow > wDecPartLen)
			return null; // for example, overflow on the integer part

		// sign
		StringBuilder wTmp = new StringBuilder();
		// Only an explicitly read sign is written, so a '+' from the input is kept and an unsigned
		// value gets none.
		if (pSign != 0)
			wTmp.append(getSign());

		// integer part
		if (wIntPartLen != 0)
			wTmp.append(pIntegerPart);

		// decimal part and separator char
		if (wOverFlow < wDecPartLen) { // the char of decimal separator is
		                               // useful only if some decimal digits
		                               // remain after truncation
			wTmp.append(aDecSep);
			wTmp.append(wDecPart.substring(0, wDecPartLen - wOverFlow));
		}

		return wTmp.toString();
	}

	/**
	 * Return a standard readable string representing the number, without sign. This string contains a dot (function of getDecimalPartStr)
	 *
	 * @return a string
	 */
	@Override
	public String toString() {
		StringBuilder wTmp = new StringBuilder(getIntegerPartStr());
		// Uses the stored digits, so "5.000" prints as "5". The dot is fixed here whatever
		// separator was read.
		if (readHasDecPart()) {
		  wTmp.append('.').append(getDecimalPartStr());
		}
		return wTmp.toString();
	}

	/**
	 * Has this number an integer part ?
	 *
	 * @return true if it has an integer part
	 */
	public boolean readHasIntPart() {
		return (pIntegerPart.length() != 0) ? true : false;
	}

	/**
	 * Has this number a decimal part ?
	 *
	 * @return true if it has a decimal part
	 */
	public boolean readHasDecPart() {
		return (getDecimalPartLen() != 0) ? true : false;
	}

	/**
	 * Has this number a sign ?
	 *
	 * @return true if it has a sign
	 */
	public boolean readHasSign() {
		return (pSign == 0) ? false : true;
	}

	public boolean readHasDecimalSep() {
		return pHasDecimalSep;
	}

	/**
	 * Set the sign of this number.
	 *
	 * @param aChar
	 * @return true if ok
	 */
	public boolean readSetSign(char aChar) {
		if (aChar == '-') {
			pSign = -1;
			return true;
		} else if (aChar == '+') {
			pSign = 1;
			return true;
		}
		// Any other character returns false and leaves the current sign untouched.
		return false;
	}

	/**
	 * Add a numeric character in the integer part.
	 *
	 * @param aChar the numeric char
	 */
	public void readIntPartAdd(char aChar) {

		int wNum = Character.digit(aChar, 10);
		// Leading zeros are dropped, so "007" stores "7". Character.digit also returns 0 for
		// non-ASCII zero digits, but the reader passes only ASCII digits.
		if (wNum == 0 && !readHasIntPart()) { // an useless valueInt '0' is not stored
			return;
		}
		pIntegerPart.append(aChar);
	}

	/**
	 * Add a numeric character in the decimal part.
	 *
	 * @param aChar the numeric char
	 */
	public void readDecPartAdd(char aChar) {

		int wNum = Character.digit(aChar, 10);
		// Example "1.2003": '2' is stored, the two zeros are counted, and '3' flushes them, giving
		// "2003". Zeros after the last non-zero digit are never stored.
		if (wNum == 0) { // a valueDec '0' is stored only when a non-0 digit follows it
			pDecPartZeroCPt++;
			return;
		}

		// the first non-0 digit marks the decimal part as non zero.
		if (pDecPartIsZero) {
			pDecPartIsZero = false;
		}

		// When a non-0 digit arrives in the decimal part, the zero digits are stored
		while (pDecPartZeroCPt > 0) {
			pDecimalPart.append('0');
			pDecPartZeroCPt--;
		}
		pDecimalPart.append(aChar);
	}

	/**
	 * A dot char has been detected!!
	 *
	 */
	public void readDecimalSep() { // integer 0 must be added if no integer part before the decimal part (.0001 -> 0.0001)
		// Only when nothing is stored yet. Because leading zeros are dropped, both ".5" and "0.5"
		// end with integer part "0".
		if (pIntegerPart.length() == 0) {
			pIntegerPart.append('0');
		}
		pHasDecimalSep = true;
	}

	/**
	 * Increments the left adjustment length.
	 *
	 * @return the new left adjustment length
	 */
	public int readLeftAdjustAdd() {
		pLeftAdjustLength++;
		return pLeftAdjustLength;
	}

	public static CJFmtNumber getZero() {
		CJFmtNumber wResult = new CJFmtNumber();
		// The '0' is discarded by the leading-zero rule, so the result has an empty integer part
		// and isZero() is true. The "0" text comes from getIntegerPartStr.
		wResult.readIntPartAdd('0');
		return wResult;
	}
}
