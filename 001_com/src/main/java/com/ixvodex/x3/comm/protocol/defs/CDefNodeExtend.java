/*
 * Defines one extend entry of the protocol definitions. It maps each known extend type label, such
 * as binary or property, to a numeric code and back through overrides of the base element's hooks.
 * It writes itself as a self-closing ext XML element and reports whether it is the binary kind.
 * Labels match without regard to case, an unknown label maps to 0, and every type, known or not,
 * reports a length of -1.
 */
package com.ixvodex.x3.comm.protocol.defs;

/**
 * classe qui gere la 'definition' de extend [ext ]. contient le "type" et des libelles associes (format string binary ..)
 */

public class CDefNodeExtend extends CDefNodeElement {

  // ---------------------------------------------------------------------------
  // libelles et valeurs des types d'extend
  // ---------------------------------------------------------------------------

  static final String LABEL_TYPE_BINARY      = "binary";
  static final String LABEL_TYPE_SHORT_TBL   = "short_tbl";
  static final String LABEL_TYPE_PARAM_TBL   = "param_tbl";

  static final String LABEL_TYPE_PROPERTIES  = "properties";
  static final String LABEL_TYPE_PROPERTIES2 = "properties2";
  static final String LABEL_TYPE_PROPERTY    = "property";
  static final String LABEL_TYPE_PROPERTY2   = "property2";
  static final String LABEL_TYPE_RESU_OLD    = "resu_old";
  static final String LABEL_TYPE_RESU_TBL_OLD= "resu_old_tbl";
  static final String LABEL_TYPE_TEXTUTF8    = "textutf8";

  /**
   * Each code pairs with the LABEL_TYPE_ constant of the same suffix, and the two translation
   * methods below keep that pairing in both directions. A new type therefore needs a label, a code
   * and one line in each method.
   */
  public static final int TYPE_BINARY     = 0x5A;  // 90
  public static final int TYPE_SHORT_TBL  = 0x5D;  // 93
  public static final int TYPE_PARAM_TBL  = 0x5E;  // 94

  public static final int TYPE_PROPERTIES = 0x50;  // 80
  public static final int TYPE_PROPERTIES2= 0x51;  // 81
  public static final int TYPE_PROPERTY   = 0x53;  // 83
  public static final int TYPE_PROPERTY2  = 0x54;  // 84
  public static final int TYPE_RESU_OLD   = 0x5b;  // 91
  public static final int TYPE_RESU_TBL_OLD=0x5c;  // 92
  public static final int TYPE_TEXTUTF8   = 0x52;  // 82

  // ---------------------------------------------------------------------------
  // constructeur avec type et info texte
  // ---------------------------------------------------------------------------

  CDefNodeExtend(String aType, String aInfo)
  {
    super(aType, aInfo);
  }

  // ---------------------------------------------------------------------------
  // ajout en arbre xml de la definition <ext .../>
  // ---------------------------------------------------------------------------

  @Override
  StringBuilder addXmlViewInBuffer(StringBuilder aSB)
  {
    // Opens with '<ext', lets the base class append its part, then closes with '/>', so the result
    // is always a self-closing element with no children.
    aSB.append('<'); aSB.append(CDefXmlTags.TAG_EXTEND);
    super.addXmlViewInBuffer(aSB);
    aSB.append('/'); aSB.append('>');
    return aSB;
  }

  // ---------------------------------------------------------------------------
  // indique si le type extend est binary ou autre
  // ---------------------------------------------------------------------------
  boolean isBinary()
  {
    // pType is the numeric code held by the base element. Only 0x5A (90) counts as binary, so a
    // label that was unknown and mapped to 0 is not binary.
    return ( pType == TYPE_BINARY );
  }

  // ---------------------------------------------------------------------------
  // declaration de methodes redefinies
  // ---------------------------------------------------------------------------

  @Override
  int typeInStringToStype(String aType)
  {
    // Matching uses equalsIgnoreCase, so BINARY and Binary both give 0x5A. A null label throws
    // NullPointerException, because the method is called on it.
    if (aType.equalsIgnoreCase(LABEL_TYPE_PROPERTIES ))  return TYPE_PROPERTIES;
    if (aType.equalsIgnoreCase(LABEL_TYPE_PROPERTIES2))  return TYPE_PROPERTIES2;
    if (aType.equalsIgnoreCase(LABEL_TYPE_PROPERTY   ))  return TYPE_PROPERTY;
    if (aType.equalsIgnoreCase(LABEL_TYPE_PROPERTY2  ))  return TYPE_PROPERTY2;
    if (aType.equalsIgnoreCase(LABEL_TYPE_TEXTUTF8   ))  return TYPE_TEXTUTF8;
    if (aType.equalsIgnoreCase(LABEL_TYPE_BINARY     ))  return TYPE_BINARY;
    if (aType.equalsIgnoreCase(LABEL_TYPE_RESU_OLD   ))  return TYPE_RESU_OLD;
    if (aType.equalsIgnoreCase(LABEL_TYPE_RESU_TBL_OLD))  return TYPE_RESU_TBL_OLD;
    if (aType.equalsIgnoreCase(LABEL_TYPE_PARAM_TBL  ))  return TYPE_PARAM_TBL;
    if (aType.equalsIgnoreCase(LABEL_TYPE_SHORT_TBL  ))  return TYPE_SHORT_TBL;
    // Any other label gives 0, which matches none of the TYPE_ codes, so typeToString later turns
    // it into unknown type0.
    return 0;
  }

  @Override
  int typeToLength(int aType)
  {
    // Extends carry no fixed length: every code, known or not, yields -1.
    return -1;
  }

  @Override
  String typeToString(int aType)
  {
    // This is the reverse of typeInStringToStype, and each code gives the lower-case label back,
    // so a label read as BINARY comes back as binary.
    switch(aType) {
      case TYPE_PROPERTIES:         return LABEL_TYPE_PROPERTIES;
      case TYPE_PROPERTIES2:        return LABEL_TYPE_PROPERTIES2;
      case TYPE_PROPERTY:           return LABEL_TYPE_PROPERTY;
      case TYPE_PROPERTY2:          return LABEL_TYPE_PROPERTY2;
      case TYPE_TEXTUTF8:           return LABEL_TYPE_TEXTUTF8;
      case TYPE_BINARY:             return LABEL_TYPE_BINARY;
      case TYPE_RESU_OLD:           return LABEL_TYPE_RESU_OLD;
      case TYPE_RESU_TBL_OLD:       return LABEL_TYPE_RESU_TBL_OLD;
      case TYPE_PARAM_TBL:          return LABEL_TYPE_PARAM_TBL;
      case TYPE_SHORT_TBL:          return LABEL_TYPE_SHORT_TBL;
    }
    // Unknown codes are not rejected. The code is appended right after the text with no space, so
    // 7 gives unknown type7.
    return "unknown type"+aType;
  }


}
