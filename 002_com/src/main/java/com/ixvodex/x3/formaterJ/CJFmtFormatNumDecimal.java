package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlListNum;

/**
 * Numeric field with fixed integer and decimal part lengths
 */
public class CJFmtFormatNumDecimal extends CJFmtFormatNumAbstract {

  // rank for integer part length
  private int pIntegerLength = 0;
  // rank for decimal part length
  private int pDecimalLength = 0;

  /**
   * Standard constructor
   * 
   * @param aIsVisible if transparent else a visible field with this name as prompt
   * @param aDescrStr prompt
   */
  protected CJFmtFormatNumDecimal(boolean aIsVisible, String aDescrStr) {
    super(aIsVisible, aDescrStr);
  }

  /**
   * @return correct maximum length of this format field.
   */
  @Override
  protected int formatGetTotalLength() {
    // formatField tries truncation when the read number is longer than the two part widths
    // combined.
    return pDecimalLength + pIntegerLength;
  }

  /**
   * @return decimal part length.
   */
  @Override
  protected int formatGetDecimalLength(CJFmtNumber aDecimal) {
    return pDecimalLength;
  }

  /**
   * @return integer part length.
   */
  @Override
  protected int formatGetIntegerLength(CJFmtNumber aDecimal) {
    return pIntegerLength;
  }

  /**
   * Return true if decimal separator is to be added in formatted output
   * 
   * @param aDecimal number being formatted
   * @return true if format has a decimal part
   */
  @Override
  protected boolean formatAddDecimalSep(CJFmtNumber aDecimal) {
    // The separator is printed whenever the format has decimals, even for a zero fraction, e.g.
    // "12.00".
    return pDecimalLength != 0;
  }

  /**
   * Return true if decimal separator is to be added in the X3 string
   * 
   * @param aDecimal number being read
   * @return true if format has a decimal part and the number has a non zero fraction
   */
  @Override
  protected boolean unFormatAddDecimalSep(CJFmtNumber aDecimal) {
    // A zero fraction is dropped from the X3 string, so "12,00" unformats to "12".
    return pDecimalLength != 0 && !aDecimal.decimalPartIsZero();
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
    // A format with no digit positions unformats any input to "".
    if( pIntegerLength == 0 && pDecimalLength == 0 ) { return ""; }
    return super.unformatField(aCtx, aValue, aX3Data);
  }

  /**
   * Read integer part of a number substring
   * 
   * @param aDecimal decimal number in progress being read
   * @param aValIdx current index in aValue before digits to read
   * @param aValue string being read
   * @param aCtx parameter context (',' in French)
   * @return index of first ending character (end of string).
   */
  @Override
  protected int unFormatInteger(CJFmtNumber aDecimal, int aValIdx, String aValue, IJFmtContext aCtx) throws Exception {
    return super.unFormatInteger(aDecimal, aValIdx, aValue, aCtx);
  }

  /**
   * Check that value is valid according to format.
   * 
   * @param aCtx parameter context
   * @param aDecimal value to check
   * @exception Exception if problem
   */
  @Override
  protected void unFormatCheckValue(IJFmtContext aCtx, CJFmtNumber aDecimal) throws Exception {
    super.unFormatCheckValue(aCtx, aDecimal);
  }

  @Override
  protected CJFmtParserCtx parseFormatNewCtx() {
    return new CJFmtParserCtxNum();
  }

  @Override
  protected boolean parseFormatCheck(char aChar, CJFmtParserCtx aParseCtx, IJFmtContext aFmtCtx) {
    // Only '.' and '#' belong to the numeric picture.
    return (aChar == '.' || aChar == '#');
  }

  @Override
  protected void parseFormatStop(CJFmtParserCtx aCtx) throws Exception {
    CJFmtParserCtxNum wCtx = (CJFmtParserCtxNum) aCtx;
    // Lengths are copied from the parser context before its control list is replaced by one built
    // from the same context. The base class then finishes parsing.
    pIntegerLength = wCtx.intLength();
    pDecimalLength = wCtx.decimalLength();
    CJFmtCtrlListNum wNewList = new CJFmtCtrlListNum(wCtx);
    aCtx.setFmtCtrlList(wNewList);
    super.parseFormatStop(aCtx);
  }

  /**
   * Return a fully parsed CJFmtFormatNumDecimal object
   * 
   * @param aCtx parameter context (',' in French)
   * @param aIsVisible is not transparent
   * @param aDescrStr prompt
   * @param aOptionStr optional rules starting with a '.'
   * @param aFormatStr format string
   * @param aInputFmt at input/format time (as opposed to output time)
   * @return a fully parsed format, ready to use
   * @exception Exception formatting error
   */
  public static CJFmtFormat newFormat(IJFmtContext aCtx, boolean aIsVisible, String aDescrStr, String aOptionStr, String aFormatStr, boolean aInputFmt) throws Exception {
    CJFmtFormatNumDecimal wResult = new CJFmtFormatNumDecimal(aIsVisible, aDescrStr);
    wResult.parse(aCtx, aOptionStr, aFormatStr, aInputFmt);
    return wResult;
  }
}
