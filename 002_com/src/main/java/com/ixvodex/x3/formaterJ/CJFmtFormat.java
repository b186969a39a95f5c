/*
 * Abstract base for field formats described by a string of the form optional '-', type letter,
 * option characters, ':' and format characters. The static newFormat splits such a description and
 * hands it to a date, alphanumeric, float or decimal subclass factory chosen by the type letter.
 * parse applies the option characters, then walks the format characters through a parser context
 * into a control list. Unless the format is itself an input format, parse also derives an
 * input-format description; it is resolved lazily through the context and used by the focus-in,
 * focus-out and character-check helpers.
 */
package com.ixvodex.x3.formaterJ;

import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrl;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrlList;

/**
 * Abstract base class for all format
 */
public abstract class CJFmtFormat  extends CJFmtObject
{
  /**
   * Set by option 'P' in parseOptions; only read back through optNoInput and toStringBuilder.
   */
  private boolean              pOptNoInput          = false;
  /**
   * Set by option 'z'. Descriptions derived by parse for input formats always contain 'z', so such
   * input formats have it set.
   */
  private boolean              pOptNoValueIfEmpty   = false;

  /**
   * Stays null until parseFormatStop copies the parser context's list, so inputCheckChar and
   * toStringBuilder must tolerate null.
   */
  public CJFmtCtrlList         pFmtCtrlList         = null;
  private CJFmtAttribute       pAttributes          = null;
  /**
   * Input-format description built by parse, for example "Nz:99F"; null when this format serves as
   * its own input format.
   */
  private String               pInputFmtDescr       = null;
  /**
   * Cache filled lazily by inputGetFormat from pInputFmtDescr, or set to this by parse.
   */
  private CJFmtFormat          pInputFormat         = null;
  /**
   * Full description string as passed to newFormat, options included; parse errors are positioned
   * relative to it.
   */
  private String               pDescrStr            = null;
  private boolean              pIsVisible           = false;
  
  /**
   * Extra format characters appended in parseFormatStr when isKdigitFormat holds; null here, so
   * nothing is appended unless a subclass overrides it.
   */
  protected  String            getDefaultFormatCheck() { return null ;}
  
  /**
   * Construction
   * 
   * @param aFormatStr
   *          Format string
   */
  public CJFmtFormat(boolean aIsVisible, String aFormatStr)
  {
    pDescrStr  = aFormatStr;
    pIsVisible = aIsVisible;
  }
  
  public CJFmtCtrlList getFmtCtrlList() { return pFmtCtrlList ;}

  /**
   * The context argument is ignored here; the result depends only on the 'z' option.
   */
  public boolean optNoValueIfEmpty(IJFmtContext aCtx)  {return pOptNoValueIfEmpty;}
  public boolean   optNoInput()  {return pOptNoInput;}

  protected void errorPostFormat(String aMsg) throws Exception
  {
    errorPost(aMsg, getDescr());
  }
  public String     getString() {return pDescrStr;}

  public boolean isVisible() {return pIsVisible;}
  
  /**
   *** Format methods
   ***/
  public    abstract String   formatField(IJFmtContext aCtx,String aValue,boolean aFocus) throws Exception;
  public    abstract String   unformatField(IJFmtContext aCtx,String aValue,boolean aFocus) throws Exception;
  /**
   Convenience methods calling format/unformat to process input values
   According to wheather input focus is in or out
     
   **/
  public String
  inputGetFocusInValue(IJFmtContext aCtx,String aInputValue)  throws Exception
  {
    // The raw input is first unformatted in focus mode. If an input format exists (possibly this
    // one), it reformats the value for editing; otherwise the value is unformatted a second time
    // in unfocused mode.
    String    wResult = unformatField(aCtx,aInputValue,true) ;
    CJFmtFormat  wFmt = inputGetFormat(aCtx) ;
    if (wFmt != null)
    {
      wResult = wFmt.formatField(aCtx, wResult,true) ;
    }
    else
    {
      wResult = unformatField(aCtx, wResult,false) ;
    }
    return wResult ;
  }
    
  public String
  inputGetFocusOutValue(IJFmtContext aCtx,String aInputValue) throws Exception
  {
    String wDispValue=null ;
    // Null or empty input skips the input format and is formatted directly for display.
    if (aInputValue == null || aInputValue.length() == 0)
    {
      wDispValue = formatField(aCtx,aInputValue,false) ;
    }
    else
    {
      CJFmtFormat  wFmt = inputGetFormat(aCtx) ;
      if (wFmt != null)
      {
        // The input is normalised through the input format (formatted, then unformatted in focus
        // mode) before this format renders it. A null intermediate result is passed on unchanged.
        String wTmp = wFmt.formatField(aCtx, aInputValue,false) ;
        if (wTmp != null) wTmp = wFmt.unformatField(aCtx, wTmp,true) ;
        wDispValue = formatField(aCtx,wTmp,true) ;
      }
      else
      {
        wDispValue = formatField(aCtx,aInputValue,false) ;
      }
    }
    return wDispValue ;
  }
    
    /**
     * Check if character is in format characters
     *
     *
     * @param aChar
     *          Character to be checked
     *
     * @return Returns True is character is found else false
     */
  public boolean
  inputCheckChar( IJFmtContext aCtx, char aChar) throws Exception
  {
    // Returns true as soon as any control of the input format accepts the character. Returns false
    // when there is no input format or it has not been parsed yet.
    CJFmtFormat wFmt = inputGetFormat(aCtx);
    if (wFmt != null)
    {
      CJFmtCtrlList wCtrlList = wFmt.getFmtCtrlList() ;
      if (wCtrlList != null)
      {
        int wMax=wCtrlList.getSize();
        for(int i=0; i < wMax;i++)
        {
          CJFmtCtrl wCtrl = wCtrlList.getFmtCtrl(i) ;
          if (wCtrl.inputCheckChar(aChar,aCtx) == true) return true;
        }
      }
    }
    return false ;
    }
    
  protected CJFmtFormat
  inputGetFormat(IJFmtContext aCtx)
  {
    try
    {
      // Resolved only once. On an exception the cache stays null, so the next call tries again,
      // and this call returns null instead of propagating the error.
      if (pInputFormat == null && pInputFmtDescr != null)
      {
        pInputFormat = inputInitFormat(aCtx);
      }
    }
    catch(Exception wExcpt) { return null; }
    return pInputFormat;
  }

  /**
   Uses the Input format description to initialize the input format
   **/
  protected CJFmtFormat
  inputInitFormat(IJFmtContext aCtx) throws Exception
  {
    return aCtx.fmtCtxGetInputFormat(pInputFmtDescr) ;
  }

  public boolean isInputFormat()
  {
    // True only after parse ran with aInputFmt set, or without an input-format string to derive.
    return (pInputFormat == this) ;
  }
    
  public void parse(IJFmtContext aCtx,String aOptionStr, String aFormatStr,boolean aInputFmt) throws Exception
  {
    // Options must be applied before the format characters are walked, since the '{' option
    // creates the attribute object.
    parseOptionStr(aOptionStr);
    
    StringBuilder wInputFormatStr = new StringBuilder();
    parseFormatStr(aCtx, aFormatStr, wInputFormatStr) ;
    
    // Builds a separate input description from the first option character, a forced 'z' and the
    // input characters collected by parseFormatStr. For options "Nz" and collected "99F", this
    // gives "Nz:99F".
    if (aInputFmt == false && aOptionStr.length() > 0 && wInputFormatStr.length() > 0)
    {
      StringBuilder    wOption = new StringBuilder();
      wOption.append(aOptionStr.charAt(0));
      wOption.append('z');
      pInputFmtDescr = wOption.append(':').append(wInputFormatStr).toString();
      pInputFormat   = null ;
    }
    else
    {
      pInputFmtDescr = null ;
      pInputFormat   = this ;
    }
  }

  /***
  * Parse format string, describing format and eventually input format (if different from this format)
  */
  public void parseFormatStr(IJFmtContext aCtx,String aFormatStr,StringBuilder aDescrInputStr) throws Exception
  {
    // Offset of the first format character within pDescrStr, so error positions refer to the full
    // description rather than to aFormatStr.
    int wOffset=pDescrStr.indexOf(':')+1;
    boolean wPrevIsDigit    = false;
    boolean wCurrentIsDigit = false;
    CJFmtParserCtx wCtx = parseFormatNewCtx();
    
    parseFormatStart(wCtx);
    // isKdigitFormat is true for descriptions not starting with "K:" whose last character is a
    // digit. For example "Kz:99" qualifies but "K:99" does not.
    if (isKdigitFormat(pDescrStr)&&(getDefaultFormatCheck()!=null)) aFormatStr += getDefaultFormatCheck() ;
     
    for(int i= 0; i < aFormatStr.length();i++)
    {
      wPrevIsDigit    = wCurrentIsDigit ;
      wCurrentIsDigit = false ;
      char wCurrent = aFormatStr.charAt(i);
      
      // BEGIN COMMENT
      if (wCtx.comment() == false &&  wCurrent == '[')
          {
          // '[' outside a comment opens one. The context is told whether the previous character
          // was a digit, presumably so a comment can follow a counter. A '[' inside a comment
          // falls through to the comment-character branch.
          if (wCtx.commentOpen(wPrevIsDigit) == false) parseErrorBadChar(wCurrent,wOffset+i) ;
          }
      // COMMENT END
      else if (wCurrent ==']')
          {
          // Tested before the comment branch, so ']' always closes and is never stored as a
          // comment character.
          wCtx.commentClose() ;
          }
      // COMMENT CHARACTER
      else if (wCtx.comment() == true)
          {
          wCtx.addComment(CJFmtCtrl.newFmtCtrlComment(wCurrent));
          }
      else if (wCurrent =='>')
          {
          // SPLIT CHARACTER
          if (wCtx.addSplit() == false) parseErrorBadChar(wCurrent,wOffset+i) ;

          }
      else
      {
        // DIGIT PROCESSING
        if (isDigit(wCurrent))
            {
            wCurrentIsDigit = true ;
            if (wCtx.counterAdd(wCurrent) == false) parseErrorBadChar(wCurrent,wOffset+i) ;
            }
        // FORMAT CHARACTER ?
        else if (parseFormatCheck(wCurrent,wCtx,aCtx) == true)
            {
            CJFmtCtrl   wFmtCtrl = aCtx.fmtCtxGetFmtCtrl(new Character(wCurrent));
            if (wFmtCtrl == null) parseErrorBadChar(wCurrent,wOffset+i);
            if (wCtx.addFormatChar(wCurrent, wFmtCtrl) == false) parseErrorBadChar(wCurrent,wOffset+i) ;
            }
        // UNKNOWN FORMAT CHARACTER
        else
        {
          parseErrorBadChar(wCurrent,wOffset+i);
        }

        // Only characters reaching this branch (digits, format characters and rejected characters)
        // go into the input-format string. Comments, brackets and '>' are left out.
        aDescrInputStr.append(wCurrent);
      }
    }
    // Final consistency check by the parser context; any failure is reported one position past the
    // last format character.
    if (aFormatStr.length() != 0 && wCtx.endParsing(aCtx) == false)
    {
      parseErrorBadChar(aFormatStr.charAt(aFormatStr.length()-1),wOffset+aFormatStr.length());
    }
    parseFormatStop(wCtx);
  }

  protected void parseFormatStart(CJFmtParserCtx aCtx) throws Exception{};
  protected CJFmtParserCtx parseFormatNewCtx()  { return new CJFmtParserCtx(); }
  protected boolean isKdigitFormat(String aDescr)
    {
    boolean res= aDescr.startsWith("K:") ;
    res = (res==false)&&isDigit(aDescr.charAt(aDescr.length()-1)) ;
    return res ;
    }
  protected abstract boolean parseFormatCheck(char aChar,CJFmtParserCtx aParserCtx,IJFmtContext aCtx);
  protected void parseFormatStop(CJFmtParserCtx aCtx) throws Exception
  {
    pFmtCtrlList = aCtx.getFmtCtrlList();
  }
  protected void parseErrorBadChar(char aChar,int aIdx) throws Exception
  {
    parseError("Unexpected format character ["+aChar+"]",aIdx);
  }
  protected void parseError(String aMsg,int aIdx) throws Exception
  {
    // Positions are shown 1-based, hence the +1 on the 0-based index.
    errorPost(aMsg + " - Position[" + (aIdx + 1)+ "]",getDescr());
  }
  
  /**
   Parse option string
   Method split option characters and then call parseOptions for each character
   
   @param  aOptionStr  Options characters string
   **/
  public void     parseOptionStr(String aOptionStr) throws Exception
  {          
    // parseOptions returns the index of the last character it consumed, so the loop resumes just
    // after it. This lets '{' swallow a whole attribute block.
    for(int i=0; i < aOptionStr.length() ;i = parseOptions(aOptionStr.charAt(i),i,aOptionStr)+1) ;
  }
    
  /**
   Parse current option character
   Method performs treatment associated with current option character and parse additionnal characters if necessary
   
   For unknown characters the method should simply ignores them 
   This is done, so this won't interfere with any additionnal characters already handled by Option Parser for proper option parsing
   
   @param  aChar       Current option character
   @param  aIdx        Index of option characters in aOptionStr
   @param  aOptionStr  Options characters string
   
   @return  Returns next index to be parsed or aIdx if no additionnal characters need to be parsed
  **/
  public int      parseOptions(char aChar, int aIdx,String aOptionStr) throws Exception
  {  
    int wIdx = aIdx;
    // Unknown characters, including the type letter that newFormat puts first in the option
    // string, fall through and only advance by one.
    switch(aChar)
    {
            case 'P':  pOptNoInput         = true;break ;
      case 'z':  pOptNoValueIfEmpty  = true;break ;
      case '{':  pAttributes         = new CJFmtAttribute() ;
                 // The attribute parser returns the index where its block ends, which becomes the
                 // loop position in parseOptionStr.
                 wIdx = pAttributes.parse(aIdx,pDescrStr,aOptionStr) ;
                 break ;
    }
    return wIdx;
  } 

  public String getDescr() { return pDescrStr;}
  
  /**
   *** toString methods
   ***/
  public StringBuilder toStringBuilder()
  {
    StringBuilder wBf = new StringBuilder();
    wBf.append("Format[").append(getDescr()).append("] - Class[").append(getClassName()).append("]\n");
    wBf.append("Characters[").append(pFmtCtrlList == null?"":pFmtCtrlList.toString()).append("]\n");
    wBf.append("IsVisible[").append(pIsVisible).append("]");
    wBf.append("-OptNoInput[").append(pOptNoInput).append("]");
    // The label says NoDisplayIfNull but prints the 'z' option flag pOptNoValueIfEmpty.
    wBf.append("-OptNoDisplayIfNull[").append(pOptNoValueIfEmpty).append("]").append("\n");
    return wBf;
  }
  
  @Override
  public String toString()
  {
    return toStringBuilder().toString();
  }

  public static CJFmtFormat 
  newFormat(String aFormatDescr, IJFmtContext aCtx, boolean aInputFmt) throws Exception
  {
    String        wMsg   = null;
    CJFmtFormat    wResult = null;

    if (aFormatDescr == null)
    {
      wMsg = "Null format description";
    }
    else
      {
      int wLen = aFormatDescr.length();
      if (wLen == 0)
      {
          wMsg = "Empty format description";
      }
      else
      {
        // A leading '-' marks the format invisible and shifts the type letter to index 1.
        boolean wIsVisible = (aFormatDescr.charAt(0) != '-');
        int   wIdx       = wIsVisible?0:1;
        if (wIdx >= wLen)
        {
          wMsg = "Description type is missing";
        }
        else
        {
          char              wType      = aFormatDescr.charAt(wIdx++);
          // The type letter is kept as the first option character, so subclasses and parse see it
          // in the option string.
          StringBuilder     wBuffOpt     = new StringBuilder().append(wType);
          StringBuilder     wBuffFormat   = null;

          for(int i = wIdx;i < wLen;i++)
          {
          char wChar = aFormatDescr.charAt(i);
          if (wBuffFormat != null)
          {
            // Characters after the first ':' form the format string, including any later ':'.
            // Characters before it are options. For type K, "Kz:9>9" gives options "Kz" and format
            // "9>9".
            if (wChar != '>' || wType == 'K') // only the K format type accepts the split character
            {
                  wBuffFormat.append(wChar);
            }
            else
            {
              wMsg = "[>] format character is not supported by [" + wType + " ] format type.";
              break ;
            }
          }
          else if (wBuffFormat == null && wChar == ':')
          {
          wBuffFormat = new StringBuilder();
        }
        else
        {
          wBuffOpt.append(wChar);
        }
      }

      // A missing ':' and a ':' with nothing after it both end here.
      if (wMsg == null && (wBuffFormat == null || wBuffFormat.length() == 0))
      {
        wMsg = "No format characters found";
      }
      else if (wMsg == null)
        {
          String wOptions = wBuffOpt.toString();
        String wFormat  = wBuffFormat.toString();

        switch(wType)
        {
          case 'D' : wResult = CJFmtFormatDate.     newFormat(aCtx,wIsVisible,aFormatDescr,wOptions,wFormat,aInputFmt);break ;
          case 'K' : wResult = CJFmtFormatAlphaNum. newFormat(aCtx,wIsVisible,aFormatDescr,wOptions,wFormat,aInputFmt);break ;
          case 'L' : wMsg = "Format type label  [" + wType + "] is not supported";break ;
          case 'N' :
                  boolean wFloat = false;
                  // Numeric formats are float when 'F' is the last character or is directly
                  // followed by '['. For example "99F" and "99F[x]" are float, while "F99" is
                  // decimal.
                  int     wFloatIdx = wFormat.indexOf('F');
                  if (wFloatIdx != -1)
                  {
                    wFloat = (wFloatIdx==wFormat.length()-1);
                    if (wFloat == false) wFloat = (wFormat.charAt(wFloatIdx+1)=='[');
                  }

                  if (wFloat)
                  {
                    wResult = CJFmtFormatNumFloat.  newFormat(aCtx,wIsVisible,aFormatDescr,wOptions,wFormat,aInputFmt);
                  }
                  else
                  {
                    wResult = CJFmtFormatNumDecimal.newFormat(aCtx,wIsVisible,aFormatDescr,wOptions,wFormat,aInputFmt);
                  }
                  break;

          default  :              wMsg = "Unknown format type [" + wType + "]";break ;
        }
        // Any path that leaves wResult null, including types L and unknown types, ends up with
        // this message, which replaces the earlier one.
        if (wResult == null)
        {
          wMsg = "Invalid format description";
        }
      }
      }
    }
    }

    if (wMsg != null)
    {
      // Errors are posted against the full description; wResult is still returned, null in every
      // error path reached here.
      errorPostStatic(wMsg,aFormatDescr);
    }

    return wResult ;
  }

}
