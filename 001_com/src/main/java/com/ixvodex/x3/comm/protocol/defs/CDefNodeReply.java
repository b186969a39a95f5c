/*
 * Describes the reply part of a definition and knows two reply kinds, TCHAR and void. It
 * translates between their label, numeric code and length through overrides of the base element's
 * hooks. It writes itself as a self-closing defrep XML element.
 */
package com.ixvodex.x3.comm.protocol.defs;

/**
 * classe qui gere les @reply Resu (descr).
 */

public class CDefNodeReply extends CDefNodeElement 
{
  // ---------------------------------------------------------------------------
  // types de resu de reponse
  // ---------------------------------------------------------------------------
  static final int TYPE_TCHAR = 60;
  static final int TYPE_VOID  = 70;

  /**
   * For TCHAR, typeToLength reports -1 rather than a size, the same value every extend type
   * reports; void reports 0.
   */
  static final int TYPE_TCHAR_LEN = -1;
  static final int TYPE_VOID_LEN  = 0;

  // ---------------------------------------------------------------------------
  // libelles des "types" de reponse connus
  // ---------------------------------------------------------------------------
  static final String TYPE_TCHAR_LIB = "TCHAR";
  static final String TYPE_VOID_LIB  = "void";

  // ---------------------------------------------------------------------------
  // constructeur a partir de type et info
  // ---------------------------------------------------------------------------
  CDefNodeReply(String aType, String aInfo)
  {
    super(aType, aInfo);
  }

  // ---------------------------------------------------------------------------
  // rendu XML <defrep .../>
  // ---------------------------------------------------------------------------
  @Override StringBuilder addXmlViewInBuffer(StringBuilder aSB)
  {
    // Same self-closing pattern as the extend node: '<defrep', whatever the base class appends,
    // then '/>'.
    aSB.append('<'); aSB.append(CDefXmlTags.TAG_DEFREP);
    super.addXmlViewInBuffer(aSB);
    aSB.append('/'); aSB.append('>');
    return aSB;
  }

  // ---------------------------------------------------------------------------
  // redefinition methodes (traduction type string<-->int)
  // ---------------------------------------------------------------------------


  @Override
  int typeInStringToStype(String aType)
  {
    // Case is ignored, so VOID and tchar both match. Any other label gives 0, for which
    // typeToLength returns 0 and typeToString returns unknown type0.
    if (aType.equalsIgnoreCase(TYPE_TCHAR_LIB )) return TYPE_TCHAR;
    if (aType.equalsIgnoreCase(TYPE_VOID_LIB  )) return TYPE_VOID;
    return 0;
  }

  @Override
  int typeToLength(int aType)
  {
    // An unknown code gives 0 here, the same as void, so a caller cannot tell them apart by length
    // alone.
    switch(aType) {
      case TYPE_TCHAR:   return TYPE_TCHAR_LEN;
      case TYPE_VOID:    return TYPE_VOID_LEN;
    }
    return 0;
  }

  @Override
  String typeToString(int aType)
  {
    switch(aType) {
      case TYPE_TCHAR:   return TYPE_TCHAR_LIB;
      case TYPE_VOID:    return TYPE_VOID_LIB;
    }
    // The code is appended with no space, so 5 gives unknown type5.
    return "unknown type"+aType;
  }

}
