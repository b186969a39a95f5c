/*
 * Holds one unmarshaler definition: a string id with info and call text, plus an optional argument
 * list and an optional reply description. The argument list is built up by addDefinitionArg and
 * the reply by addDefinitionResult. These parts are written out three ways: as a plain
 * description, into a trace buffer, and as a defunmarsh XML element that wraps the arguments and
 * then the reply. Each form skips any part that was never added. Ordering among definitions
 * follows the id through the inherited string comparison, and the length methods give capacity
 * estimates for the builders.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * gere les "definition d'unmarshalers" i.e. l'id, les arguments et le resu de definition
 */
public class CDefUnMarshFunc extends CDefStringId implements IDescriber, ITraceDescriber {

  /**
   * getId and getDefId both return this id, so it is the key the inherited compareTo orders on; a
   * null id would make that comparison throw.
   */
  private String        pId;
  private String        pInfo;
  private String        pCall;
  /**
   * Both fields stay null until the first addDefinitionArg or addDefinitionResult call. The has
   * tests below check for that null to decide what to write.
   */
  private CDefNodeArgs  pDefNodeArgs  = null;
  private CDefNodeReply pDefNodeReply = null;

  // ---------------------------------------------------------------------------
  // constucteur avec id et info  public
  // ---------------------------------------------------------------------------
  public CDefUnMarshFunc(String aId, String aInfo)
  {
    // This public constructor cannot set the call text, so it stays null.
    this(aId, aInfo, null);
  }

  // ---------------------------------------------------------------------------
  // constucteur avec id info et call  (package)
  // ---------------------------------------------------------------------------
  CDefUnMarshFunc(String aId, String aInfo, String aCall)
  {
    pId = aId;
    pInfo = aInfo;
    pCall = aCall;
  }

  // ---------------------------------------------------------------------------
  // ajout d'argument de definition. les arguments sont stockes chacun
  // dans un CDefNodeArg
  // ---------------------------------------------------------------------------
  public void addDefinitionArg(String aType, String aInfo, String aId)
  {
    // The list is created on the first argument, so a definition with no arguments writes no
    // argument part at all.
    if (pDefNodeArgs == null) pDefNodeArgs = new CDefNodeArgs();
    // The node takes id first, then type and info, which differs from this method's own (type,
    // info, id) order.
    pDefNodeArgs.addArg(new CDefNodeArg(aId, aType, aInfo));
  }

  // ---------------------------------------------------------------------------
  // ajout de resu de definition (classe CDefNodeReply)
  // ---------------------------------------------------------------------------
  public void addDefinitionResult(String aType, String aInfo)
  {
    // Only one reply is kept; a later call replaces the earlier reply.
    pDefNodeReply = new CDefNodeReply(aType, aInfo);
  }

  // ---------------------------------------------------------------------------
  // descr en StringBuilder
  // ---------------------------------------------------------------------------
  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB)
  {
    CStringFacilities.addInStringDescr(aSB, "id", pId);
    CStringFacilities.addInStringDescr(aSB, "inf", pInfo);
    CStringFacilities.addInStringDescr(aSB, "call", pCall);
    // Arguments are written before the reply, and each only if it was added.
    if (hasDefinitionArgs()) pDefNodeArgs.addDescrInSB(aSB);
    if (hasDefinitionResult()) pDefNodeReply.addDescrInSB(aSB);
    return aSB;
  }

  // ---------------------------------------------------------------------------
  // descr en TraceBuffer
  // ---------------------------------------------------------------------------

  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
    // Each single value is wrapped in a one-element String array before it goes into the trace
    // buffer.
    aTB.appendDescr("id", new String[]{pId});
    aTB.appendDescr("inf", new String[]{pInfo});
    aTB.appendDescr("call", new String[]{pCall});
    if (hasDefinitionArgs()) pDefNodeArgs.addDescrInTB(aTB);
    if (hasDefinitionResult()) pDefNodeReply.addDescrInTB(aTB);
    return aTB;
  }

  // ---------------------------------------------------------------------------
  // methode de rendu xml. XML de la definition
  // ---------------------------------------------------------------------------
  StringBuilder addXmlViewInBuffer(StringBuilder aSB)
  {
    aSB.append('<');
    aSB.append(CDefXmlTags.TAG_DEFUNMARSH);
    // The three attributes go between the tag name and the closing '>', and CStringFacilities
    // decides how a null info or call is written.
    CStringFacilities.addInStringAttributs(aSB, CDefXmlTags.ATT_DEFUNMARSH_ID, pId);
    CStringFacilities.addInStringAttributs(aSB, CDefXmlTags.ATT_DEFUNMARSH_INFO, pInfo);
    CStringFacilities.addInStringAttributs(aSB, CDefXmlTags.ATT_DEFUNMARSH_CALL, pCall);
    aSB.append('>');
    // Nested argument and reply elements sit between the open and close tags, arguments first.
    // With neither added, the opening tag is followed directly by </defunmarsh>.
    if (hasDefinitionArgs()) pDefNodeArgs.addXmlViewInBuffer(aSB);
    if (hasDefinitionResult()) pDefNodeReply.addXmlViewInBuffer(aSB);
    aSB.append('<');
    aSB.append('/');
    aSB.append(CDefXmlTags.TAG_DEFUNMARSH);
    aSB.append('>');
    return aSB;
  }

  // ---------------------------------------------------------------------------
  // acces a l'id. getDefId redefinit la methode abstraite de CDefStringId
  // ---------------------------------------------------------------------------
  String getId()
  {
    return pId;
  }

  @Override
  public String getDefId()
  {
    return pId;
  }

  // ---------------------------------------------------------------------------
  // methodes accesseurs
  // ---------------------------------------------------------------------------
  public CDefNodeArgs getDefinitionArgs()
  {
    return pDefNodeArgs;
  }

  public CDefNodeReply getDefinitionResult()
  {
    return pDefNodeReply;
  }

  // ---------------------------------------------------------------------------
  // methodes publiques de calcul des longueurs toString, utilitaires xml
  // ---------------------------------------------------------------------------

  @Override
  public int getLengthOfDescr()
  {
    // calcul "suffisant"
    int wLen = 128;
    // Starts at 128 and adds the nested parts' own estimates. toStringDescr uses it only to
    // presize a StringBuilder, so a value that is too small just makes the builder grow.
    wLen += pDefNodeArgs != null ? pDefNodeArgs.getLengthOfDescr() : 0;
    wLen += pDefNodeReply != null ? pDefNodeReply.getLengthOfDescr() : 0;
    return wLen;
  }

  public int getLengthOfXml()
  {
    // estimation "suffisante"
    int wLen = 128;
    // The XML form uses the same 128-plus-children estimate, with each child's XML estimate in
    // place of its description estimate.
    wLen += pDefNodeArgs != null ? pDefNodeArgs.getLengthOfXml() : 0;
    wLen += pDefNodeReply != null ? pDefNodeReply.getLengthOfXml() : 0;
    return wLen;
  }

  // ---------------------------------------------------------------------------
  // methodes utilitaires de definition
  // ---------------------------------------------------------------------------
  boolean hasDefinitionArgs()
  {
    // Returns true once addDefinitionArg has run at least once.
    return pDefNodeArgs != null;
  }

  /**
   * Returns true once addDefinitionResult has run; it stays true, because no method clears the
   * reply.
   */
  boolean hasDefinitionResult()
  {
    return pDefNodeReply != null;
  }

  // ---------------------------------------------------------------------------
  // descr en String
  // ---------------------------------------------------------------------------
  @Override
  public String toStringDescr()
  {
    // Presizes the builder with getLengthOfDescr, then fills it through addDescrInSB.
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

}
