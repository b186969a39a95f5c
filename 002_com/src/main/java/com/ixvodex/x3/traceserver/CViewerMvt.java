package com.ixvodex.x3.traceserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * One viewer movement: an ADD, SET or CLEAR code with its text, colour and line count. It also
 * holds the code and colour of the movement queued after it.
 */
class CViewerMvt implements IDescriber, ITraceDescriber {

  /** Empty label */
  static final String   EMPTY        = "";

  /** Label LIB_COL */
  static final String   LIB_COL      = "Color";

  /** Label LIB_MVT */
  static final String   LIB_MVT      = "Mvt";
  /** Label LIB_MVT_ADD */
  static final String   LIB_MVT_ADD  = "ADD";
  /** Label LIB_MVT_CLEAR */
  static final String   LIB_MVT_CLEAR = "CLEAR";
  /** Label LIB_MVT_SET */
  static final String   LIB_MVT_SET  = "SET";

  /** Label LIB_NBL */
  static final String   LIB_NBL      = "NbLine";

  /** Label LIB_SZ */
  static final String   LIB_SZ       = "Size";
  /** Label LIB_TXT */
  static final String   LIB_TXT      = "Text";
  
  /** Code operation : MVT_ADD */
  static final int      MVT_ADD      = 1;

  /** Code operation : MVT_SET */
  static final int      MVT_SET      = 2;

  /** Code operation : MVT_CLEAR */
  static final int      MVT_CLEAR    = 3;

  /** Color */
  int                   pColor;

  /** Nex color */
  int                   pNextColor   = -1;

  /** Mvt Number */
  int                   pMvt;

  /** Next Mvt Number */
  int                   pNextMvt     = -1;

  /** Number of line */
  int                   pNbLine;

  /** Text */
  String                pText;

  /** Text truncated suffix */
  static final String   TRUNCATED_SUFFIX = " ...";
  
  /**
   * Constructor with an empty text
   * 
   * @param aMvt : Mvt number
   */
  CViewerMvt(int aMvt) {
    // Empty text with colour 0 and 0 lines.
    this(aMvt, EMPTY, 0);
  }

  /**
   * Constructor with text and color
   * 
   * @param aMvt : Mvt number
   */
  CViewerMvt(int aMvt, String aString, int aColor) {
    this(aMvt, aString, aColor, 0);
  }
  
  /**
   * Constructor with text, color and number of line
   * 
   * @param aMvt : Mvt number
   */
  CViewerMvt(int aMvt, String aText, int aColor, int aNbLine) {
    super();
    pMvt = aMvt;
    pText = aText;
    pColor = aColor;
    pNbLine = aNbLine;
  }

  /**
   * Returns the {@link StringBuilder} that describes <code>Mvt</code>
   * 
   * @param aSB Stringbuilder that is filled with the descriptive information
   * @return aSB, with fulfilled information
   */
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    
    CStringFacilities.addInStringDescr( aSB, LIB_MVT, getMvtLabel() );
    
    CStringFacilities.addInStringDescr( aSB, LIB_SZ, getTextSize() );
    CStringFacilities.addInStringDescr( aSB, LIB_NBL, pNbLine );
    CStringFacilities.addInStringDescr( aSB, LIB_COL, pColor  );
    
    return aSB;
  }

  /**
   * Add Description in TraceBuffer
   * 
   * @param aTB TraceBuffer
   * @return aTB
   */
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    aTB.appendDescr( LIB_MVT, getMvtLabel() );
    aTB.appendDescr( LIB_NBL, pNbLine );
    aTB.appendDescr( LIB_COL, pColor  );
    
    aTB.appendDescr( LIB_SZ,  getTextSize() );
    // The text is capped at 64 characters plus " ..." in the trace. A null text is traced as null.
    aTB.appendDescr( LIB_TXT, getTextLabel( 64 ) );
    return aTB;
  }

  /**
   * Return Text
   * 
   * @return Text
   */
  private String getText(){
    return pText;
  }

  /**
   * Return Truncated Text
   * 
   * @return Truncated Text
   */
  private String getTruncatedText(int aSize){
    // The extra capacity of 4 fits TRUNCATED_SUFFIX. Example: limit 64 on a 100-character text
    // gives 64 characters plus " ...", 68 in all.
    StringBuilder wSB = new StringBuilder( aSize + 4 );
    wSB.append( (getTextSize() > aSize) ? getText().subSequence( 0, aSize) : getText() );
    // The suffix is always added; only getTextLabel calls this, and only when the text exceeds the
    // limit.
    wSB.append( TRUNCATED_SUFFIX );
    return wSB.toString();
  }
  
  /**
   * Return TextLabel
   * 
   * @return TextLabel
   */
  private String getTextLabel(int aSize){
    return (getTextSize() > aSize) ? getTruncatedText( aSize ) 
                                   : getText() ;
  }
  
  /**
   * Returns the initial capacity used by the {@link #toStringDescr()} method.
   * @return number of characters
   */
  public int getLengthOfDescr(){
    return 128;
  }
  
  /**
   * Return the pText length
   * 
   * @return the pText length
   */
  int getTextSize() {
    // -1 marks a null text, so it is never greater than a non-negative limit in getTextLabel.
    return (pText != null) ? pText.length() : -1;
  }

  /**
   * Return the Mvt Label
   * 
   * @return the Mvt Label
   */
  String getMvtLabel() {
    return mvtToString( pMvt );
  }
  
  /**
   * Return if aMvt code is the same as next one
   * 
   * @param aMvt Mvt code
   * @return if aMvt is the same as next one
   */
  boolean isNextMvt(int aMvt) {
    return (pNextMvt == aMvt) ? true
      : false;
  }

  
  /**
   * Return if pColor is same as the next one
   * 
   * @return if pColor is same as the next one
   */
  boolean isSameColorInNextMvt() {
    // False while no successor is linked (pNextColor -1), unless pColor is itself -1.
    return (pColor == pNextColor ) ? true
                                    : false;
  }

  
  /**
   * Return if pMvt is same as the next one
   * 
   * @return if pMvt is same as the next one
   */
  boolean isSameMvtInNextMvt() {
    return (pMvt == pNextMvt ) ? true
                                    : false;
  }
  
  /**
   * Return String label from Mvt
   * 
   * @param aMvt Mvt
   * @return String label
   */
  String mvtToString(int aMvt) {
    switch (aMvt) {
    case MVT_ADD:
      return LIB_MVT_ADD;
    case MVT_SET:
      return LIB_MVT_SET;
    case MVT_CLEAR:
      return LIB_MVT_CLEAR;
    }

    // Codes other than 1, 2 and 3 give an empty label.
    return EMPTY;
  }

  /**
   * Set next informations for ViewerMvt
   * 
   * @param aNextViewerMvt ViewerMvt
   */
  void setInfosNextMvt(CViewerMvt aNextViewerMvt) {
    // Only the code and colour are copied; the successor object itself is not kept.
    pNextMvt = aNextViewerMvt.pMvt;
    pNextColor = aNextViewerMvt.pColor;
  }

  /**
   * Returns the {@link String} object that describes is
   * 
   * @return {@link String} which describes <code>CViewerMvt</code>
   */
  public String toStringDescr() {
    return addDescrInSB( new StringBuilder(getLengthOfDescr())).toString();
  }
}
