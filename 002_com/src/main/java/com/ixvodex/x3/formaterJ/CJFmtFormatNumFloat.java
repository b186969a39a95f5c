package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlListNum;

/**
 * Floating numeric field with a maximum total digit count
 */
public class CJFmtFormatNumFloat extends CJFmtFormatNumAbstract {

  // field length
  protected int pLength = 0;

  /**
   * Standard constructor
   * 
   * @param aIsVisible if transparent else a visible field with this name as prompt
   * @param aDescrStr prompt
   */
  public CJFmtFormatNumFloat(boolean aIsVisible, String aDescrStr) {
    super(aIsVisible, aDescrStr);
  }

  /**
   * Return maximum accepted length
   * 
   * @return maximum accepted length for formatted strings from this format
   */
  @Override
  protected int formatGetTotalLength() {
    return pLength;
  }

  /**
   * Return decimal part length in formatted input
   * 
   * @param aDecimal number being read
   * @return maximum decimal part digits in formatted input
   */
  @Override
  public int formatGetDecimalLength(CJFmtNumber aDecimal) {
    // The integer and decimal widths always add up to pLength. With pLength 6, 123.4567 gets 3
    // decimals ("123.456") and 12.5 gets 1 decimal with 5 integer positions.
    int wDecLen = aDecimal.getDecimalPartLen();
    int wIntLen = aDecimal.getIntegerPartLen();
    if( wDecLen + wIntLen > pLength ) {
      // Decimals are cut to the room left by the integer digits, and get none once the integer
      // digits fill the field.
      if( pLength > wIntLen ) {
        return pLength - wIntLen;
      } else {
        return 0;
      }
    } else {
      return wDecLen;
    }
  }

  /**
   * Return integer part length in formatted input
   * 
   * @param aDecimal number being read
   * @return maximum integer part digits in formatted input
   */
  @Override
  public int formatGetIntegerLength(CJFmtNumber aDecimal) {
    int wDecLen = aDecimal.getDecimalPartLen();
    int wIntLen = aDecimal.getIntegerPartLen();
    // When the integer digits alone reach pLength, the width stays pLength. A longer integer part,
    // e.g. 1234567 with pLength 6, is then reported as an overflow by formatInteger.
    if( wDecLen + wIntLen > pLength ) {
      if( pLength > wIntLen ) {
        return wIntLen;
      } else {
        return pLength;
      }
    } else {
      // A number that fits gets every spare position as integer width, which is padded according
      // to the filler option.
      return pLength - wDecLen;
    }
  }

  /**
   * Return true if decimal separator is to be added in formatted output
   * 
   * @param aDecimal number being formatted
   * @return true if field has a length and the number has a non zero fraction
   */
  @Override
  protected boolean formatAddDecimalSep(CJFmtNumber aDecimal) {
    // The separator appears only for a nonzero fraction, so 12.0 prints as "12".
    return (pLength != 0) && !aDecimal.decimalPartIsZero();
  }

  /**
   * Return true if decimal separator is to be added in the X3 string
   * 
   * @param aDecimal number being read
   * @return true if the number has a non zero fraction
   */
  @Override
  protected boolean unFormatAddDecimalSep(CJFmtNumber aDecimal) {
    // A zero fraction is dropped from the X3 string, as when formatting.
    return !aDecimal.decimalPartIsZero();
  }

  /**
   * Return X3 string corresponding to formatted value
   * 
   * @param aCtx parameter context
   * @param aValue formatted number
   * @param aX3Data true if internal decimal sep is '.'
   * @return X3 string
   */
  @Override
  public String unformatField(IJFmtContext aCtx, String aValue, boolean aX3Data) throws Exception {
    // A zero field length unformats any input to "".
    if( pLength == 0 ) { return ""; }
    return super.unformatField(aCtx, aValue, aX3Data);
  }

  /**
   * Checks that number is valid
   * 
   * @param aCtx parameter context
   * @param aDecimal number to check
   */
  @Override
  protected void unFormatCheckValue(IJFmtContext aCtx, CJFmtNumber aDecimal) throws Exception {
    super.unFormatCheckValue(aCtx, aDecimal);
  }

  @Override
  protected CJFmtParserCtx parseFormatNewCtx() {
    return new CJFmtParserCtxFloat();
  }

  @Override
  protected boolean parseFormatCheck(char aChar, CJFmtParserCtx aParseCtx, IJFmtContext aFmtCtx) {
    // 'F' is the only picture character of a float format.
    return aChar == 'F';
  }

  @Override
  protected void parseFormatStop(CJFmtParserCtx aCtx) throws Exception {
    CJFmtParserCtxFloat wCtx = (CJFmtParserCtxFloat) aCtx;
    // The length is read from the parser context before its control list is replaced.
    pLength = wCtx.getLength();
    CJFmtCtrlListNum wNewList = new CJFmtCtrlListNum(wCtx);
    aCtx.setFmtCtrlList(wNewList);
    super.parseFormatStop(aCtx);
  }

  /**
   * Return a fully parsed CJFmtFormatNumFloat object
   * 
   * @param aCtx parameter context (',' in French)
   * @param aIsVisible is not transparent
   * @param aDescrStr prompt
   * @param aOptionStr optional rules starting with a '.'
   * @param aFormatStr format string starting with 'F'
   * @param aInputFmt at input/format time (as opposed to output time)
   * @return a fully parsed format, ready to use
   * @exception Exception formatting error
   */
  public static CJFmtFormat newFormat(IJFmtContext aCtx, boolean aIsVisible, String aDescrStr, String aOptionStr, String aFormatStr, boolean aInputFmt) throws Exception {
    CJFmtFormatNumFloat wResult = new CJFmtFormatNumFloat(aIsVisible, aDescrStr);
    wResult.parse(aCtx, aOptionStr, aFormatStr, aInputFmt);
    return wResult;
  }
}
