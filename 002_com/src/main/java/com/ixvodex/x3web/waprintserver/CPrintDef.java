/*
 * Holds the name-to-value parameters of one print request, filled by parsing an XML flow inside
 * the constructor. The parser calls back into the handler methods. startElement resets pMemoId and
 * pMemoValue at each PARAM and captures the ID and VALUE contents, and elementData can also
 * overwrite the remembered value. When a PARAM closes with an ID, endElement stores the pair
 * through storeParam. storeParam turns the _ALPHA_RANGE_MIN and _ALPHA_RANGE_MAX markers into
 * filler strings before putting them in the inherited Hashtable, where typed getters and the
 * offset setters later read or override particular keys.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlException;
import com.ixvodex.util.xml.CXmlParser;
import com.ixvodex.util.xml.CXmlSaxHandler;

import java.util.Hashtable;

/**
 * Objects of this class represents a specific mapping sended by the client with each X3 Print request.
 * The mapping is read from an xml flow of PARAM elements, each one holding an ID and a VALUE.
 * <br>
 * Known parameters:
 * <ul>
 * <li>+X3LEFT : offset on the left side
 * <li>+X3TOP : offset on the top side
 * <li>+X3IMP : definition of the X3 printer
 * <li>__APPLICATION : application for request
 * </ul>
 * Any value may be given; the following ones are replaced:
 * <ul>
 * <li>_ALPHA_RANGE_MIN : minimal alphanumeric range
 * <li>_ALPHA_RANGE_MIN_nn : minimal alphanumeric range with a total of nn characters
 * <li>_ALPHA_RANGE_MAX : maximal alphanumeric range
 * <li>_ALPHA_RANGE_MAX_nn : maximal alphanumeric range with a total of nn characters
 * </ul>
 */
public class CPrintDef extends Hashtable<String, String> implements CXmlSaxHandler {
  private static final long serialVersionUID = 728853752666439686L;

  private ITracer pTracer;

  /**
   * ID content of the PARAM being parsed. It stays null until the PARAM's ID element is seen, and
   * while it is null endElement skips the PARAM.
   */
  private String pMemoId;

  /**
   * Value of the PARAM being parsed, set either from the VALUE element's content or from the
   * latest elementData call.
   */
  private String pMemoValue;

  private static final String ALPHA_RANGE_MIN = "_ALPHA_RANGE_MIN";
  private static final String ALPHA_RANGE_MAX = "_ALPHA_RANGE_MAX";

  private static final String TAG_PARAM = "PARAM";
  private static final String TAG_ID = "ID";
  private static final String TAG_VALUE = "VALUE";

  private static final String ID_X3LEFT = "+X3LEFT";
  private static final String ID_X3TOP = "+X3TOP";
  private static final String ID_X3IMP = "+X3IMP";

  private static final String ID_APPLICATION = "__APPLICATION";

  /**
   * An object of this class represents a specific set of parameters (mapping) sent by each client with each request
   * 
   * @param aTracer tracer to use, must not be null.
   * @param aXmlFlow xml flow to parse
   */
  public CPrintDef(ITracer aTracer, String aXmlFlow) {
    pTracer = aTracer;

    if (pTracer.traceLevelFilter(9)) {
      StringBuilder wSB = new StringBuilder(256).append(".<init>\t");
      CStringFacilities.addInStringDescr(wSB, "XmlFlow", aXmlFlow);
      pTracer.trace(this, 9, wSB.toString());
    }
    CXmlParser wXmlParser = new CXmlParser(this);
    // Parsing runs here in the constructor, so the map is already populated when the object is
    // returned. fatalError hands its exception back to the parser.
    wXmlParser.parse(aXmlFlow);
  }

  /**
   * Set the offset on the left side
   * 
   * @param aValue to set, +X3LEFT parameter
   */
  void setOffsetLeft(String aValue) {
    if (pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("setOffsetLeft");
      wTB.appendDescr("Id", new String[] { ID_X3LEFT });
      wTB.appendDescr("Value", new String[] { aValue });
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    // Hashtable rejects null values, so a null offset is ignored and any +X3LEFT already parsed
    // stays in place. A non-null value replaces it.
    if (aValue != null)
      put(ID_X3LEFT, aValue);
  }

  /**
   * Set the offset on the top side
   * 
   * @param aValue to set, +X3TOP parameter
   */
  void setOffsetTop(String aValue) {
    if (pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("setOffsetTop");
      wTB.appendDescr("Id", new String[] { ID_X3TOP });
      wTB.appendDescr("Value", new String[] { aValue });
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    // Same rule as for the left offset: a null value leaves +X3TOP unchanged.
    if (aValue != null)
      put(ID_X3TOP, aValue);
  }

  /**
   * Retrieve the variable +X3IMP.
   * 
   * @return String representing the definition of the X3 printer, null if it is not defined.
   */
  String getX3Imp() {
    return get(ID_X3IMP);
  }

  /**
   * Retrieve the variable __APPLICATION
   * 
   * @return String representing the application
   */
  String getX3ApplicationId() {
    return get(ID_APPLICATION);
  }

  /**
   * Verify if the +X3IMP parameter is set.
   * 
   * @return true if it is set, false otherwise
   */
  boolean hasX3ImpDefined() {
    return containsKey(ID_X3IMP);
  }

  /**
   * Verify if the __APPLICATION parameter is set.
   * 
   * @return true if it is set, false otherwise
   */
  boolean hasX3ApplicationIdDefined() {
    return containsKey(ID_APPLICATION);
  }

  @Override
  public String toString() {
    return toStringDescr();
  }

  /**
   * Build a string describing this instance (number of fields).
   * 
   * @return String describing this instance
   */
  String toStringDescr() {
    StringBuilder wSB = new StringBuilder();
    CStringFacilities.addInStringDescr(wSB, "nbParam(s)", size());
    return wSB.toString();
  }

  /**
   * Register a parmeter
   * 
   * @param aName name of the param
   * @param aValue value of the param
   */
  void storeParam(String aName, String aValue) {

    // The two prefixes differ after _ALPHA_RANGE_M, so a value can match at most one branch. Any
    // other value is stored unchanged.
    if (aValue.startsWith(ALPHA_RANGE_MIN)) {
      aValue = buildMinOrMaxValue(aValue, ALPHA_RANGE_MIN, 2, ' '); // 'space' is the first acceptable caracter
    }
    else if (aValue.startsWith(ALPHA_RANGE_MAX)) {
      aValue = buildMinOrMaxValue(aValue, ALPHA_RANGE_MAX, 10, 'z'); // 'z' is the last acceptable caracter
    }
    if (pTracer.traceLevelFilter(9)) {
      StringBuilder wSB = new StringBuilder(256).append(".storeParam\t");
      CStringFacilities.addInStringDescr(wSB, "aName", aName);
      CStringFacilities.addInStringDescr(wSB, "Value", aValue);
      pTracer.trace(this, 9, wSB.toString());
    }
    // A later PARAM with the same ID replaces the earlier value.
    put(aName, aValue);
  }

  /**
   * Build the string for alphanumeric range
   * 
   * @param aValue value to read
   * @param aPrefix prefix of alphanumeric range
   * @param aDefaultLength default length of the string
   * @param aCharValue character value to fill string
   * @return String representing the alphanumeric range
   */
  private String buildMinOrMaxValue(String aValue, String aPrefix, int aDefaultLength, char aCharValue) {
    int wNbChars = aDefaultLength;
    // The suffix is parsed only when something follows an underscore placed right after the
    // prefix. _ALPHA_RANGE_MIN_5 has length 18, which is more than 17, and '_' at index 16, so 5
    // is parsed. _ALPHA_RANGE_MIN_ (length 17) and _ALPHA_RANGE_MINX keep the default of 2.
    if (aValue.length() > aPrefix.length() + 1 && aValue.charAt(aPrefix.length()) == '_') {
      try {
        wNbChars = Integer.parseInt(aValue.substring(aPrefix.length() + 1));
      } catch (Throwable e) {
        // A suffix that is not a number, as in _ALPHA_RANGE_MAX_ab, falls back to the default,
        // which is 10 for MAX.
        wNbChars = aDefaultLength;
      }
    }
    if (pTracer.traceLevelFilter(9)) {
      StringBuilder wSB0 = new StringBuilder(256).append(".buildMinOrMaxValue\t");
      CStringFacilities.addInStringDescr(wSB0, "Detect", aPrefix);
      CStringFacilities.addInStringDescr(wSB0, "Value", aValue);
      CStringFacilities.addInStringDescr(wSB0, "NbZChar(s)", wNbChars);
      pTracer.trace(this, 9, wSB0);
    }

    // The fill character is a space for MIN and 'z' for MAX, and wNbChars sets the length, so
    // _ALPHA_RANGE_MIN_5 asks for five spaces.
    return CStringFacilities.buildStringFromChar(aCharValue, wNbChars);
  }

  public void startDocument() {
  }

  public void startElement(String aName, CXmlAttributs attrs, String aContent) {
    StringBuilder wSB = new StringBuilder(".startElement\t");
    CStringFacilities.addInStringDescr(wSB, "name", aName);
    CStringFacilities.addInStringDescr(wSB, "value", aContent);
    pTracer.trace(this, 9, wSB.toString());

    // Only PARAM resets the remembered pair, so an ID or VALUE seen before a PARAM opens is
    // discarded when it opens.
    if (aName.equals(TAG_PARAM)) {
      pMemoId = null;
      pMemoValue = null;
    }
    else if (aName.equals(TAG_ID)) {
      pMemoId = aContent;
    }
    else if (aName.equals(TAG_VALUE)) {
      pMemoValue = aContent;
    }
  }

  public void elementData(String aContent) {
    // Any text reported here replaces the remembered value, whichever element it belongs to, so
    // the last text seen before PARAM closes is the value stored.
    pMemoValue = aContent;
  }

  public void elementComment(String aContent) {
  }

  public void endElement(String aName) {
    if (aName.equals(TAG_PARAM)) {
      StringBuilder wSB = new StringBuilder(".endElement\t");
      CStringFacilities.addInStringDescr(wSB, "name", aName);
      CStringFacilities.addInStringDescr(wSB, "MemoId", pMemoId);
      CStringFacilities.addInStringDescr(wSB, "MemoValue", pMemoValue);
      pTracer.trace(this, 9, wSB.toString());

      // A PARAM without an ID is dropped, leaving only the trace line above.
      if (pMemoId != null) {
        storeParam(pMemoId, pMemoValue);
      }
    }
  }

  public void warning(CXmlException ex) {
    pTracer.trace(this, ".warning", ex);
  }

  public void error(CXmlException ex) {
    pTracer.trace(this, ".error", ex);
  }

  /**
   * Warnings and errors are only traced. A fatal error is traced and then thrown back to the
   * parser.
   */
  public void fatalError(CXmlException ex) throws CXmlException {
    pTracer.trace(this, ".fatalError", ex);
    throw ex;
  }

  /**
   * Sends the parser's own trace lines to this object's tracer.
   */
  public void localAddLineObj(Object aObject, int aLevel, String aLine) {
    pTracer.trace(aObject, aLevel, aLine);
  }
}
