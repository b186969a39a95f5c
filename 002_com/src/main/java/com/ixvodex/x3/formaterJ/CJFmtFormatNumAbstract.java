package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrl;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlComment;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlNum;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlSepDecimal;

/**
 * Abstract class to format X3 numerical fields
 */
public abstract class CJFmtFormatNumAbstract extends CJFmtFormat {

  // Auxiliary characters for adjustment and string empty values
  public static final Character   NUM_ADJUST_DECIM    = new Character('0');
  /**
   * Default filler. checkDecimalEmpty compares pAdjustInteger to this constant by reference. That
   * works because the private field is only ever assigned one of these constants.
   */
  public static final Character   NUM_ADJUST_INT_DEF  = new Character(' ');
  public static final Character   NUM_ADJUST_INT_0    = new Character('0');
  public static final Character   NUM_ADJUST_INT_STAR = new Character('*');
  public static final String      NUM_EMPTY_STR       = new String();

  // If true group digits on integer part
  private boolean                 pSepThousand          = false;

  // If true display sign also for positive numbers
  private boolean                 pSignDisplayPlus      = false;

  // If true display sign on right side
  private boolean                 pSignDisplayRight     = false;

  // If true all input values must be positive
  private boolean                 pPositiveNumber       = false;

  // If true we force Value On Number
  private boolean                 pVON                  = false;

  // What to use for padding integer part. Default is ' '
  private Character               pAdjustInteger        = NUM_ADJUST_INT_DEF;

  protected boolean pDllDoNotCheckLength = true;
  
  /**
   * Constructor
   * 
   * @param aIsVisible if transparent else a visible field with this name as prompt
   * @param aDescrStr prompt
   */
  protected CJFmtFormatNumAbstract(boolean aIsVisible, String aDescrStr) {
    super(aIsVisible, aDescrStr);
  }

  /**
   * Value On Number option
   * 
   * @param aCtx parameter context
   * @return true if Von on
   */
  public boolean optIsVON(IJFmtContext aCtx) {
    // VON is on if either the context or the 'v' option asks for it. The option cannot turn off a
    // context setting.
    return aCtx.fmtCtxIsVOn() || pVON;
  }

  /**
   * Only positive numbers accepted
   * 
   * @return true if input must be positive
   */
  public boolean optIsPositiveNumber() {
    return pPositiveNumber;
  }

  /**
   * @return true if sign is displayed on the right side, e.g. 012345-
   */
  public boolean optSignDisplayRight() {
    return pSignDisplayRight;
  }

  /**
   * @return true if sign is also displayed for positive numbers
   */
  public boolean optSignDisplayPlus() {
    return pSignDisplayPlus;
  }

  /**
   * Return character used as filler
   * 
   * @return character used as filler
   */
  public Character optGetAdjustInteger() {
    return pAdjustInteger;
  }

  /**
   * Return thousand separator
   * 
   * @param aCtx parameter ctx
   * @return thousand separator or NULL_CHAR if none
   */
  public Character optGetSepThousand(IJFmtContext aCtx) {
    // The '3' option only decides whether grouping happens. The separator character itself comes
    // from the context.
    return pSepThousand ? aCtx.fmtCtxThousandSep() : NULL_CHAR;
  }

  /**
   * Return true if we want to display ... 012345- or ... 012345+ on the right-hand side of the decimal part
   * 
   * @param aDecimal a decimal number
   * @return boolean if sign is on right-hand side of the decimal part.
   */
  public boolean optDecimalPartHasSignRight(CJFmtNumber aDecimal) {
    // This is the complement of optSignOnIntegerPart, so a right-hand sign is written exactly
    // once. When a decimal separator is printed, it goes after the decimal digits, e.g. "12.50-".
    return formatAddDecimalSep(aDecimal) && pSignDisplayRight && (aDecimal.isNegative() || pSignDisplayPlus);
  }

  /**
   * Return true if sign goes with the integer part
   * 
   * @param aDecimal for what number
   * @return true if sign goes with the integer part
   */
  public boolean optSignOnIntegerPart(CJFmtNumber aDecimal) {
    // Without a decimal separator, even a right-hand sign stays with the integer part, e.g.
    // "1250-".
    return !formatAddDecimalSep(aDecimal) || !pSignDisplayRight;
  }

  /**
   * Return true if integer part contain a sign
   * 
   * @param aDecimal for what number
   * @return true if a sign is displayed with the integer part
   */
  public boolean optIntegerPartHasSign(CJFmtNumber aDecimal) {
    return optSignOnIntegerPart(aDecimal) && (aDecimal.isNegative() || pSignDisplayPlus);
  }

  /**
   * Return true if sign follows the integer part, e.g. 012345-
   * 
   * @param aDecimal a decimal number
   * @return true if sign is displayed on the right-hand side of the integer part
   */
  public boolean optIntegerPartHasSignRight(CJFmtNumber aDecimal) {
    return optIntegerPartHasSign(aDecimal) && pSignDisplayRight;
  }

  /**
   * Return true if sign precedes the integer part, e.g. -012345
   * 
   * @param aDecimal a decimal number
   * @return true if sign is displayed on the left-hand side of the integer part
   */
  public boolean optIntegerPartHasSignLeft(CJFmtNumber aDecimal) {
    return optIntegerPartHasSign(aDecimal) && !pSignDisplayRight;
  }

  /**
   * Return true if we display sign before first digit of integer part.
   * 
   * @param aDecimal number to display
   * @return boolean if sign is on left-hand side of the decimal part before first digit of the integer part.
   */
  public boolean optIntegerPartHasSignLeftFirst(IJFmtContext aCtx, CJFmtNumber aDecimal) {
    // A digit filler ('0') puts the sign before the padding, e.g. "-00012". Space or '*' filler
    // puts it after the padding instead, as handled by optIntegerPartHasSignLeftNotFirst.
    return optIntegerPartHasSignLeft(aDecimal) && (pAdjustInteger != NULL_CHAR && isDigit(pAdjustInteger));
  }

  /**
   * Return true if we display sign just before the first significant digit of integer part.
   * 
   * @param aDecimal number to display
   * @return boolean if sign is on left-hand side of the integer part, after the filler.
   */
  public boolean optIntegerPartHasSignLeftNotFirst(IJFmtContext aCtx, CJFmtNumber aDecimal) {
    // The sign sits between the filler and the first digit, e.g. "***-12" or "   -12".
    return optIntegerPartHasSignLeft(aDecimal) && (pAdjustInteger == NULL_CHAR || !isDigit(pAdjustInteger));
  }

  /**
   * @return correct maximum length of this format field.
   */
  protected abstract int formatGetTotalLength();

  /**
   * Return decimal part digit count
   * 
   * @param aDecimal number to display
   * @return decimal part digit count
   */
  protected abstract int formatGetDecimalLength(CJFmtNumber aDecimal);

  /**
   * Return integer part digit count
   * 
   * @param aDecimal number to display
   * @return integer part digit count
   */
  protected abstract int formatGetIntegerLength(CJFmtNumber aDecimal);

  /**
   * Return true if decimal separator is to be added in formatted output
   * 
   * @param aDecimal number being formatted
   * @return true if decimal separator is to be added in formatted output
   */
  protected abstract boolean formatAddDecimalSep(CJFmtNumber aDecimal);

  /**
   * Return true if formatted output accepts fraction
   * 
   * @param aDecimal a decimal number
   * @return true if formatted string may have a fractional part
   */
  protected abstract boolean unFormatAddDecimalSep(CJFmtNumber aDecimal);

  /**
   * Return formatted string corresponding to the given number value
   * 
   * @param aCtx format context
   * @param aValue number value
   * @param aX3Data true if decimal sep is '.'
   * @return formatted string
   */
  @Override
  public String formatField(IJFmtContext aCtx, String aValue, boolean aX3Data) throws Exception {
    String wResult = null;
    try {
      // Read decimal number checking for format adjustments constraints
      CJFmtNumber wDecimal = CJFmtNumberReader.newReader(aX3Data).read(aCtx, aValue);
      // If the input number is too long, try numeric truncation before giving up.
      if( wDecimal.getTotalLen() > formatGetTotalLength()) {
        // Truncation uses '.' for X3 data and the context separator otherwise, matching the text
        // just read. The truncated string is read again so the parts and lengths are rebuilt from
        // it.
        String wTruncatedNumber = wDecimal.getTruncatedStr(formatGetTotalLength(), aX3Data ? '.' : aCtx.fmtCtxDecimalSep());
        if( wTruncatedNumber == null) {
          errorPost("Number of digit overflow - Can't truncate decimal number - MaxDigits[" + formatGetTotalLength() + "] - ReadDigits(" + wDecimal.getTotalLen() + "]");
        } else {
          wDecimal = CJFmtNumberReader.newReader(aX3Data).read(aCtx, wTruncatedNumber);
        }
      }
      // An empty input prints as "" when the no-value option is on. Otherwise it is formatted as
      // zero, so padded formats still show digits.
      if( checkDecimalEmpty(wDecimal)) {
        if( optNoValueIfEmpty(aCtx)) { return ""; }
        wDecimal = CJFmtNumber.getZero();
      }
      // The '+' option rejects any number the reader does not report as positive.
      if( pPositiveNumber && !wDecimal.isPositive()) { errorPost("Positive number expected"); }
      StringBuilder wFormat = new StringBuilder();

      // Output follows the control list order. Comment characters are copied verbatim, and the
      // decimal separator is written only when formatAddDecimalSep allows it. Each number part
      // writes its own sign if one belongs there.
      int wFmtCtrlSize = getFmtCtrlList().getSize();
      for( int i = 0; i < wFmtCtrlSize; ++i ) {
        CJFmtCtrl wFmtCtrl = getFmtCtrlList().getFmtCtrl(i);
        if( wFmtCtrl.isComment()) {
          wFormat.append(((CJFmtCtrlComment) wFmtCtrl).getChar());
        } else if( wFmtCtrl.isDecimalSeparator()) {
          if( formatAddDecimalSep(wDecimal)) {
            wFormat.append(aCtx.fmtCtxDecimalSep());
          }
        } else {
          // Integer or decimal part
          CJFmtCtrlNum wFmtCtrlNum = (CJFmtCtrlNum) wFmtCtrl;
          if( wFmtCtrlNum.isIntegerPart()) {
            formatInteger(wDecimal, aCtx, wFormat);
          } else if( wFmtCtrlNum.isDecimalPart()) {
            formatDecimal(wDecimal, wFormat);
          }
        }
      }
      wResult = wFormat.toString();
    } catch (Exception e) {
      // Exceptions without a message are reported by class name. If errorPostFormat returns, the
      // result stays null.
      String wMsg = (e.getMessage() == null) ? e.getClass().getName() : e.getMessage();
      errorPostFormat("FormatField - " + wMsg + " - isX3Data[" + aX3Data + "] - Input[" + aValue + "]");
    }
    return wResult;
  }

  /**
   * Append integer part of the number
   * 
   * @param aDecimal number to display
   * @param aCtx format context
   * @param aBufNum string builder (output buffer).
   * @return output buffer.
   */
  protected StringBuilder formatInteger(CJFmtNumber aDecimal, IJFmtContext aCtx, StringBuilder aBufNum) throws Exception {
    Character wSepThousand = optGetSepThousand(aCtx);
    // A leading sign goes before any filler, which only happens with a digit filler.
    if( optIntegerPartHasSignLeftFirst(aCtx, aDecimal)) { aBufNum.append(aDecimal.getSign()); }
    int wIntLength = formatGetIntegerLength(aDecimal);
    if( wIntLength > 0 ) {
      boolean wAdjustLeft = pAdjustInteger != NULL_CHAR;
      // A space filler is dropped when VON is on, so digits are not left-padded with blanks. '0'
      // and '*' filler are kept.
      if( wAdjustLeft && (pAdjustInteger.charValue() == ' ')) { wAdjustLeft = !optIsVON(aCtx); }
      // Only a visible filler gets thousand separators inside the padding, e.g. 1234 in seven
      // '0'-filled positions gives "0,001,234". Blank padding stays free of separators.
      boolean wAdjustLeftSepThousand = wAdjustLeft && pAdjustInteger.charValue() != ' ';
      // Get integer part and adjust it to expected length on the right side
      String wStrInt = aDecimal.getIntegerPartStr();
      // The integer part must fit the width. Extra digits are reported, not cut.
      if( wStrInt.length() > wIntLength) {
        errorPost("Number of integer part digit overflow - Max=[" + wIntLength + "] - Read[" + wStrInt.length() + "]");
      }
      
      // Now build output string, filler first then digits, grouped by thousands.
      int wLenInt = wStrInt.length();
      // Without filler, only the digits actually present are written.
      int wMaxInt = wAdjustLeft ? wIntLength : wLenInt;
      for( int i = wMaxInt - 1; i >= 0; --i ) {
        // Rank counts positions from the right, with units as rank 1. A separator precedes every
        // rank divisible by 3 except the leftmost, so 1234567 gives "1,234,567".
        int wRank = i + 1;
        if( (wSepThousand != NULL_CHAR) && (wRank >= 3) && ((wRank % 3) == 0) && (wRank != wMaxInt) && (wAdjustLeftSepThousand || (wRank < wLenInt))) {
          aBufNum.append(wSepThousand.charValue());
        }
        // Ranks beyond the digit count are filler. Index wLenInt - i - 1 maps a rank back to the
        // string, most significant digit first. The first real digit is where a sign placed after
        // the filler goes.
        if( i < wLenInt ) {
          if( i == (wLenInt - 1) && optIntegerPartHasSignLeftNotFirst(aCtx, aDecimal)) { aBufNum.append(aDecimal.getSign()); }
          aBufNum.append(wStrInt.charAt(wLenInt - i - 1));
        } else if( wAdjustLeft ) {
          aBufNum.append(pAdjustInteger.charValue());
        }
      }
    }
    // A right-hand sign follows the integer part only when no decimal separator is printed.
    if( optIntegerPartHasSignRight(aDecimal)) { aBufNum.append(aDecimal.getSign()); }
    return aBufNum;
  }

  /**
   * Append decimal part of the number
   * 
   * @param aDecimal number to display
   * @param aBufNum string builder (output buffer).
   * @return output buffer.
   */
  protected StringBuilder formatDecimal(CJFmtNumber aDecimal, StringBuilder aBufNum) {
    int wDecimalLength = formatGetDecimalLength(aDecimal);
    // Extra fraction digits are cut, not rounded, and missing ones are padded with '0'. With 3
    // decimals, "5" gives "500" and "12345" gives "123".
    if( wDecimalLength > 0) {
      String wStrDec = aDecimal.getDecimalPartStr();
      int wLen = wStrDec.length();
      if( wLen > wDecimalLength ) {
        aBufNum.append(wStrDec.substring(0, wDecimalLength));
      } else {
        aBufNum.append(wStrDec);
        if(wLen < wDecimalLength) {
          int wMax = wDecimalLength - wLen;
          for( int i = 0; i < wMax; ++i ) { aBufNum.append(NUM_ADJUST_DECIM.charValue()); }
        }
      }
    }
    if(optDecimalPartHasSignRight(aDecimal)) { aBufNum.append(aDecimal.getSign()); }
    return aBufNum;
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
    String wResult = null;
    try {
      CJFmtNumber wDecimal = unformatReadValue(aCtx, aValue, aX3Data);

      // Empty input unformats to "0", and so does any zero value such as "-0,00". The result for
      // zero therefore never carries a sign or fraction.
      if( checkDecimalEmpty(wDecimal)) { return "0"; }
      // This check runs after the empty test, so an empty field is not rejected for a missing
      // sign.
      unFormatCheckValue(aCtx, wDecimal);
      if( wDecimal.isZero() ) {
        wResult = "0";
      } else {
        StringBuilder wBuf = new StringBuilder();
        // Sign is only kept for negative numbers.
        if( wDecimal.isNegative()) { wBuf.append(wDecimal.getSign()); }
        if( wDecimal.readHasIntPart() ) { wBuf.append(wDecimal.getIntegerPartStr()); }
        // Decimal part.
        if( wDecimal.readHasDecimalSep() && unFormatAddDecimalSep(wDecimal)) {
          if( aX3Data ) {
            wBuf.append('.');
          } else {
            wBuf.append(aCtx.fmtCtxDecimalSep());
          }
          if( wDecimal.readHasDecPart() ) { wBuf.append(wDecimal.getDecimalPartStr()); }
        }
        wResult = wBuf.toString();
      }
    } catch (Exception e) {
      String wMsg = (e.getMessage() == null) ? e.getClass().getName() : e.getMessage();
      errorPostFormat("unFormatField - " + wMsg + " - isX3Data[" + aX3Data + "] - Input[" + aValue + "]");
    }
    return wResult;
  }

  /**
   * Return number read from formatted value.
   * 
   * @param aCtx parameter context
   * @param aValue formatted number
   * @param aX3Data true if internal decimal sep is '.'
   * @return number read
   */
  public CJFmtNumber unformatReadValue(IJFmtContext aCtx, String aValue, boolean aX3Data) throws Exception {
    CJFmtNumber wDecimal = new CJFmtNumber();

    // Parse value using format description.
    // Just save decimal and integer parts, and stop as soon character does not match expectations.
    String wValue = aValue == null ? "" : aValue;
    int wValLen = wValue.length();
    int wFmtCtrlSize = getFmtCtrlList().getSize();
    int wFmtCtrlIdx = 0;
    int wValIdx = 0;
    // The value and the control list are walked together, and the loop ends when either runs out.
    // Each numeric control consumes as many characters as its reader accepts.
    while( wValIdx < wValLen && wFmtCtrlIdx < wFmtCtrlSize ) {
      CJFmtCtrl wFmtCtrl = getFmtCtrlList().getFmtCtrl(wFmtCtrlIdx);
      ++wFmtCtrlIdx;
      // NB- we can loop on a number of comments because we will first check comment content against actual value content then in an
      // external loop swallow value content
      while( wFmtCtrl != null && wFmtCtrl.isComment() ) {
        // Running out of input inside a run of comment controls is an error.
        if( wValIdx >= wValLen ) { errorPost("Bad input data - Pos[" + (wValIdx + 1) + "]"); }
        char wValChar = aValue.charAt(wValIdx);
        if( !((CJFmtCtrlComment) wFmtCtrl).checkInput(wValChar)) {
          errorPost("Unexpected comment character[" + wValChar + "] - Pos[" + (wValIdx + 1) + "]");
        }
        ++wValIdx;
        wFmtCtrl = getFmtCtrlList().getFmtCtrl(wFmtCtrlIdx);
        ++wFmtCtrlIdx;
      }
      // The readers below index the value without a bounds check, so they are only called while a
      // character remains.
      if( wFmtCtrl != null && wValIdx < wValLen ) {
        if( wFmtCtrl.isDecimalSeparator() ) {
          char wValChar = aValue.charAt(wValIdx);
          if( !((CJFmtCtrlSepDecimal) wFmtCtrl).checkInput(wValChar, aCtx) ){
            errorPost("Bad decimal separator[" + wValChar + "] - Pos[" + (wValIdx + 1) + "]");
          } else {
            wDecimal.readDecimalSep();
            ++wValIdx;
          }
        } else {
          // Integer or decimal part
          CJFmtCtrlNum wFmtCtrlNum = (CJFmtCtrlNum) wFmtCtrl;
          if( wFmtCtrlNum.isIntegerPart() ) {
            wValIdx = unFormatInteger(wDecimal, wValIdx, aValue, aCtx);
          } else if( wFmtCtrlNum.isDecimalPart() ) {
            wValIdx = unFormatDecimal(wDecimal, wValIdx, aValue, aCtx);
          }
        }
      }
    }

    // Checking end of input.
    if( wValIdx < wValLen ) {
      errorPost("Unexpected character[" + aValue.charAt(wValIdx) + "] - Pos[" + (wValIdx + 1) + "]");
    } else if( wFmtCtrlIdx < wFmtCtrlSize && wValIdx < wValLen ) {
      errorPost("Bad ending value [" + aValue.charAt(wValIdx) + "] - Pos[" + (wValIdx + 1) + "]");
    }

    return wDecimal;
  }

  /**
   * Check that value is valid according to format.
   * 
   * @param aCtx parameter context
   * @param aDecimal value to check
   * @exception Exception if problem
   */
  protected void unFormatCheckValue(IJFmtContext aCtx, CJFmtNumber aDecimal) throws Exception {
    if( aDecimal == null) { errorPost("Bad numeric value"); }
    // With the '-' option, signs are always displayed, so a typed sign is mandatory on input.
    if( optSignDisplayPlus() && !aDecimal.readHasSign()) { errorPost("Sign is missing"); }
  }

  /**
   * Read integer part of a number substring
   * 
   * @param aDecimal decimal number in progress being read
   * @param aValIdx current index in aValue before digits to read
   * @param aValue string being read
   * @param aCtx parameter context
   * @return index of first character after digits that was read.
   */
  protected int unFormatInteger(CJFmtNumber aDecimal, int aValIdx, String aValue, IJFmtContext aCtx) throws Exception {
    // Precondition: aValIdx < aValue.length(), because the first character is read without a
    // bounds check.
    Character wSepThousand = optGetSepThousand(aCtx);
    int wValIdx = aValIdx;
    int wValLen = aValue.length();
    int wReadLength = 0;
    boolean wStop = false;
    while( !wStop ) {
      char wChar = aValue.charAt(wValIdx);
      // Reading stops at the decimal separator and leaves it for the separator control.
      if( wChar == aCtx.fmtCtxDecimalSep() ) {
        wStop = true;
      } else if( isDigit(wChar)) {
        aDecimal.readIntPartAdd(wChar);
        ++wReadLength;
      } else if( wChar == '-' || wChar == '+' ) {
        // A second sign ends the integer part. So does '+' when signs are not always displayed.
        if( aDecimal.readHasSign() || ((wChar == '+') && !optSignDisplayPlus())) {
          wStop = true;
        }
        aDecimal.readSetSign(wChar);
      } else if( pAdjustInteger != NULL_CHAR && (wChar == pAdjustInteger) ) {
        aDecimal.readLeftAdjustAdd();
        ++wReadLength;
      } else if( wSepThousand == NULL_CHAR || wSepThousand != wChar ) {
        wStop = true;
      }
      // The returned index is the first unread character, or the length at end of input.
      if( !wStop && ++wValIdx >= wValLen) { wStop = true; }
    }

    return wValIdx;
  }

  /**
   * Read decimal part of a number substring
   * 
   * @param aDecimal decimal number in progress being read
   * @param aValIdx current index in aValue before digits to read
   * @param aValue string being read
   * @param aCtx parameter context (',' in French)
   * @return index of first ending character (end of string).
   */
  protected int unFormatDecimal(CJFmtNumber aDecimal, int aValIdx, String aValue, IJFmtContext aCtx) throws Exception {
    int wValIdx = aValIdx;
    int wValLen = aValue.length();
    // Unlike the integer reader, an empty tail is allowed here.
    boolean wStop = wValIdx >= wValLen;
    while( !wStop ) {
      char wChar = aValue.charAt(wValIdx);
      if( isDigit(wChar)) {
        aDecimal.readDecPartAdd(wChar);
      }
      else if( wChar == '-' || wChar == '+' ) {
        // The sign rule matches the integer part. The stopping character is left unconsumed for
        // the caller's end check.
        if( aDecimal.readHasSign() || ((wChar == '+') && !optSignDisplayPlus())) {
          wStop = true;
        } else {
          aDecimal.readSetSign(wChar);
        }
      } else {
        wStop = true;
      }
      if( !wStop && ++wValIdx >= wValLen) { wStop = true; }
    }

    return wValIdx;
  }

  /**
   * Return true if number is considered as empty
   * 
   * @param aDecimal number being read
   * @return true if number is considered as empty
   */
  public boolean checkDecimalEmpty(CJFmtNumber aDecimal) {
    // A typed separator or sign means something was entered, so the value is not empty.
    if( aDecimal.readHasDecimalSep() || aDecimal.readHasSign() ) { return false; }
    if( aDecimal.isInteger() ) { return aDecimal.isZero(); }
    // Identity comparison is enough here since the field only holds the class constants.
    if( pAdjustInteger == NUM_ADJUST_INT_DEF ) {
      return true;
    } else {
      // With '0' or '*' filler, typed filler characters make the value non-empty.
      return aDecimal.getLeftAdjustLen() == 0;
    }
  }

  /**
   * Parse an optional rule set in format
   * 
   * @param aChar rule character
   * @param aIdx parameter string index
   * @param aOptionStr option string
   * @return new parameter string index
   * @exception Exception parsing error
   */
  @Override
  public int parseOptions(char aChar, int aIdx, String aOptionStr) throws Exception {
    boolean wDone = true;
    // Each option is one character, so the index is returned unchanged. '*' and '0' choose the
    // filler, '+' requires positive input, and '-' always displays the sign. '3' groups thousands,
    // 'D' moves the sign right, and 'v' forces VON. Other characters go to the base class.
    switch (aChar) {
      case '*' :
        pAdjustInteger = NUM_ADJUST_INT_STAR;
        break;
      case '+' :
        pPositiveNumber = true;
        break;
      case '-' :
        pSignDisplayPlus = true;
        break;
      case '0' :
        pAdjustInteger = NUM_ADJUST_INT_0;
        break;
      case '3' :
        pSepThousand = true;
        break;
      case 'D' :
        pSignDisplayRight = true;
        break;
      case 'v' :
        pVON = true;
        break;
      default :
        wDone = false;
    }
    if( !wDone ) {
      super.parseOptions(aChar, aIdx, aOptionStr);
    }
    return aIdx;
  }

  /**
   * This actual object into a string.
   * 
   * @return result
   */
  @Override
  public StringBuilder toStringBuilder() {
    StringBuilder wBf = super.toStringBuilder();
    wBf.append("pSepThousand[").append(pSepThousand).append("]");
    wBf.append("-pSignDisplay[").append(pSignDisplayPlus).append("]");
    wBf.append("-pSignDisplayRight[").append(pSignDisplayRight).append("]");
    wBf.append("-pPositive[").append(pPositiveNumber).append("]");
    wBf.append("-AdjustLeft[").append(pAdjustInteger != NULL_CHAR).append((pAdjustInteger != NULL_CHAR) ? "-'" + pAdjustInteger.toString() + "']" : "]").append("\n");
    return wBf;
  }
}
