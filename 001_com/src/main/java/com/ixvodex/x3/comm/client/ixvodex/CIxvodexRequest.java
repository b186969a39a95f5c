/*
 * Handles the segments the server sends back while one request is in progress. listenSegment first
 * drops anything that is not a request-level node. It then picks a handler by node id. Each
 * handler reads the node's arguments in a fixed order and stores what it finds in the reply
 * object: message boxes, splash bytes, the target Ist, a window, a profile change, close flags,
 * subprogram results or EXEC_I call arguments. A few handlers also write an automatic answer
 * segment through the comm client. For EXEC_I, the protocol definition of the node says how many
 * arguments and extension tables to read. The short table is cut into groups of 3 or 4, and the
 * result table is consumed in order. Each processed segment is kept in pReceivedSegments.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CNodeArgInt;
import com.ixvodex.x3.comm.protocol.CNodeArgIst;
import com.ixvodex.x3.comm.protocol.CNodeArgString;
import com.ixvodex.x3.comm.protocol.CNodeArgTblByte;
import com.ixvodex.x3.comm.protocol.CNodeExtend;
import com.ixvodex.x3.comm.protocol.CNodeExtendResu;
import com.ixvodex.x3.comm.protocol.CNodeExtendTblParam;
import com.ixvodex.x3.comm.protocol.CNodeExtendTblResu;
import com.ixvodex.x3.comm.protocol.CNodeExtendTblShort;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CSegmentActionFactory;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.CSegmentReplyBinByte;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructIstDatas;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtends;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommRequestSeg;
import com.ixvodex.x3.comm.util.ICommClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexRequest;

import java.util.ArrayList;

/**
 * pTracer, pCommClient, pSegmentToSend and pReceivedSegments are used below but not declared here,
 * so they come from CCommRequestSeg.
 */
public class CIxvodexRequest extends CCommRequestSeg implements IIxvodexRequest {

  /**
   * The values overlap: DESCR_MINI and DESCR_MESS_R are both 1, and DESCR_FULL and DESCR_MESS_S
   * are both 2, so a number alone does not say which group it came from.
   */
  public static final int                  DESCR_ALL_MESS                   = 3;
  public static final int                  DESCR_FULL                       = 2;
  public static final int                  DESCR_MESS_R                     = 1;
  public static final int                  DESCR_MESS_S                     = 2;
  public static final int                  DESCR_MINI                       = 1;

  /**
   * Nine labels, each ending with ';'. Splitting on ';' gives them in this order, from total down
   * to lengthMessR.
   */
  static final String                      DURATION_LIB                     = "total;init;send;wait;waitFirstSeg;sigmaWaitSegs;decode;lengthMessS;lengthMessR;";

  /**
   * The LIB_ strings are labels and keys written into trace buffers and descriptions. Changing one
   * changes trace output only.
   */
  protected static final String            LIB_ACTION                       = "Action";

  protected static final String            LIB_DURATIONS                    = "durations";
  protected static final String            LIB_HATS                         = "hasActionToSend";
  protected static final String            LIB_IS_SEGNODE                   = "isSegNode";
  static final String                      LIB_IST                          = "Ist";

  /* ************************************************************************* */
  /*                                                                           */
  /* Library */
  /*                                                                           */
  /* ************************************************************************* */
  protected static final String            LIB_LEVEL_LISTNER                = "Request_Level";

  /**
   * NodeLevel and the other LIB_ labels from here down to LIB_REQUEST are plain trace keys. Only
   * those passed to appendDescr, append or appendMethodName in this class show up in its traces.
   */
  protected static final String            LIB_LEVEL_NODE                   = "NodeLevel";
  protected static final String            LIB_MESS_REPLY_AUTO              = "ReplyAuto";
  protected static final String            LIB_MESS_TEXT                    = "MessText";
  protected static final String            LIB_MESS_TITRE                   = "TypeMess";
  protected static final String            LIB_MESS_TYP                     = "MessType";
  protected static final String            LIB_MESS_TYPBOX                  = "TypeBox";
  protected static final String            LIB_METHOD_BUILD_EXCEP           = "buildRequestException";
  protected static final String            LIB_METHOD_EXECREQUEST           = "execRequest";
  protected static final String            LIB_METHOD_LISTEN                = "listenSegment";
  protected static final String            LIB_METHOD_LISTEN_NDRESULT       = "listenNodeNDRESULT";
  protected static final String            LIB_METHOD_LISTENND_CLT          = "listenNodeND_CLT";

  protected static final String            LIB_METHOD_LISTENND_ICL          = "listenNodeND_ICL";
  protected static final String            LIB_METHOD_LISTENND_REB          = "listenNodeND_REB";
  static final String                      LIB_METHOD_LN_NDEXECI            = "listenNodeNDEXECI";
  static final String                      LIB_METHOD_LNEP                  = "listenNodeNDEXECIParams";
  static final String                      LIB_METHODID                     = "wMethodId";
  static final String                      LIB_NBR                          = "NbResus";
  static final String                      LIB_NBS                          = "NbShorts";

  protected static final String            LIB_NOT_SEGNODE                  = "isNotASegNode";

  protected static final String            LIB_NOT_SEGNODE_LEVELREQ         = " IsNotASegNodeRequestLevel";

  protected static final String            LIB_REQUEST                      = "request";

  /* ************************************************************************* */
  /*                                                                           */
  /* Lib */
  /*                                                                           */
  /* ************************************************************************* */
  protected static final String            LIB_SEGMENTDEF                   = "SegmentDef:";

  protected static final String            LIB_SERVER_WANT_CLOSE            = "isServerWantToClose";

  static final String                      LIB_SILENT                       = "silent";

  static final String                      LIB_TID                          = "TypeInDefs";

  /**
   * Box type codes. listenNodeNDOBOXI compares them with the first byte argument of a message-box
   * node. OU_BSE (13) has a name in typeBoxToString but no case in listenNodeNDOBOXI, so a box of
   * that type keeps type and default button -1.
   */
  protected static final int               OU_BAV                           = 11;
  protected static final int               OU_BEN                           = 15;
  protected static final int               OU_BER                           = 10;
  protected static final int               OU_BIF                           = 14;
  protected static final int               OU_BQU                           = 12;
  protected static final int               OU_BSE                           = 13;

  /* ************************************************************************* */
  /*                                                                           */
  /* Instance Data */
  /*                                                                           */
  /* . primary */
  /*                                                                           */
  /* ************************************************************************* */
  protected IIxvodexClient                  pIxvodexClient;

  /**
   * This is the same object handed to the base constructor. It is kept typed here so handlers can
   * call reply setters without casting.
   */
  protected CIxvodexReply                   pIxvodexReply;
  /**
   * When true, listenNodeNDOBOXI answers every message box automatically, whatever the action or
   * session kind.
   */
  private boolean                          pSilentRequest = false;

  /**
   * The base request gets null parameters. Both typed fields are set after super returns, so the
   * base constructor cannot see them.
   */
  public CIxvodexRequest(IIxvodexClient aIxvodexClient, CIxvodexReply aIxvodexReply)
      throws CCommException {
    super(aIxvodexClient, aIxvodexReply, null);
    pIxvodexClient = aIxvodexClient;
    pIxvodexReply = aIxvodexReply;
  }

  /**
   * Same as the other constructor, except that aParams is forwarded to the base request.
   */
  public CIxvodexRequest(IIxvodexClient aIxvodexClient,
      CIxvodexReply aIxvodexReply, ArrayList<Object> aParams)
      throws CCommException {
    super(aIxvodexClient, aIxvodexReply, aParams);
    pIxvodexClient = aIxvodexClient;
    pIxvodexReply = aIxvodexReply;
  }

  /**
   * Reads the node's arguments in the order the definition lists them. The counter i moves forward
   * for every definition entry, so positions stay aligned with the segment. Types other than 64,
   * 96 and 128 are skipped in the result, so the list can be shorter than the definition. For
   * example, types [128, 96, 64] give [Ist arg, String arg, Int arg], which is the order
   * listenNodeNDEXECI expects. With assertions off, an empty definition gives an empty list.
   */
  private ArrayList<Object> addCurrentArgs(CDefNode aDefNode,
      CSegmentNode aSegmentNode) throws CCommException {
    assert aDefNode != null
        && (aDefNode.getDefinitionArgs().size() > 0) : "node definition null value";

    ArrayList<Object> wListResult = new ArrayList<Object>();
    int i = 0;
    for (CDefNodeArg item : aDefNode.getDefinitionArgs()) {
      switch (item.getType()) {
      case 64:
        wListResult.add(aSegmentNode.getNodeArgInt(i));
        break;
      case 96:
        wListResult.add(aSegmentNode.getNodeArgString(i));
        break;
      case 128:
        wListResult.add(aSegmentNode.getNodeArgIst(i));
        break;
      }
      i++;
    }
    return wListResult;
  }

  /**
   * Collects the node's extensions for each definition entry of type 91 to 94, cast to a single
   * result, a result table, a short table or a parameter table. If the extension at that position
   * is of another class, the cast throws ClassCastException. Entries of any other type are skipped
   * but still advance i.
   */
  private ArrayList<Object> addCurrentExtends(
      CSegmentNodeExtended aSegmentNode, CDefNodeExtends aDefNodeExtends) {
    assert aSegmentNode != null && aDefNodeExtends != null : "Node definition for "
        + aSegmentNode.getNodeId() + " has null value";
    ArrayList<Object> wListResult = new ArrayList<Object>();
    CNodeExtend wNodeExtend = null;
    int i = 0;
    for (CDefNodeExtend item : aDefNodeExtends) {
      switch (item.getType()) {
      case 91:
        wNodeExtend = aSegmentNode.getNodeExtend(i);
        CNodeExtendResu wResu = (CNodeExtendResu) wNodeExtend;
        wListResult.add(wResu);
        break;

      case 92:
        wNodeExtend = aSegmentNode.getNodeExtend(i);
        CNodeExtendTblResu wTblResu = (CNodeExtendTblResu) wNodeExtend;
        wListResult.add(wTblResu);
        break;

      case 93:
        wNodeExtend = aSegmentNode.getNodeExtend(i);
        CNodeExtendTblShort wTblShort = (CNodeExtendTblShort) wNodeExtend;
        wListResult.add(wTblShort);
        break;

      case 94:
        wNodeExtend = aSegmentNode.getNodeExtend(1);
        CNodeExtendTblParam wTblParam = (CNodeExtendTblParam) wNodeExtend;
        wListResult.add(wTblParam);
        break;
      }
      i++;
    }
    return wListResult;
  }

  /**
   * Adds the silent flag after the base description and returns the same builder so calls can be
   * chained.
   */
  @Override
  public StringBuilder addDescrMiniInSB(StringBuilder aSB) {
    super.addDescrMiniInSB(aSB);
    CStringFacilities.addInStringDescr(aSB, LIB_SILENT, pSilentRequest);
    return aSB;
  }

  @Override
  protected CCommException buildRequestException() {
    // The message key is filled with the action id. The resulting exception has code 11 and
    // carries the exception the base class memorized.
    String wMess = getIxvodexClient().getIxvodexResources().getMessage(
        "excep.memo.in.request", new Object[] { getActionIdInString() });
    return new CCommException(11, getMemorizedException(), wMess);
  }

  /**
   * The cast fails with ClassCastException if the endpoint is not a CIxvodexClient.
   */
  public CIxvodexClient getIxvodexClient() {
    return (CIxvodexClient) getExtremite();
  }

  @Override
  public CIxvodexReply getIxvodexReply() {
    // Reads the reply through the base class, not through pIxvodexReply. Both start out as the
    // constructor's aIxvodexReply.
    return (CIxvodexReply) getReply();
  }

  private int getNbShortsByParam() {

    // Each EXEC_I parameter takes dim, value count and size, plus a type when the client has types
    // in its ack-call definitions. That gives 4 shorts per parameter, or 3 without the type.
    return this.pIxvodexClient.isTypeInAckCallDefs() ? 4 : 3;
  }

  boolean isActionConnect() {
    // True only for action id 1. listenNodeND_CLT tests the same id directly.
    return this.getActionId() == 1;
  }

  @Override
  public boolean isActionToQuit() {
    // With no action segment waiting to be sent there is nothing to quit, so the result is false.
    // The cast relies on hasSegmentActionToSend having confirmed the segment type.
    return hasSegmentActionToSend()
        ? ((CSegmentAction) pSegmentToSend).isActionToQuit() : false;
  }

  boolean isSilentRequest() {
    return this.pSilentRequest;
  }

  /**
   * Le serveur veut sortir de la session
   */
  protected boolean listenNodeND_CLT(CSegmentNode aSegmentNode)
      throws CCommException {

    boolean wPocessed = true;
    boolean wHasSegmentActionToSend = hasSegmentActionToSend();
    // True when the pending action is itself a quit. The server's close is then the expected
    // answer, and only the end-node flag is set below.
    boolean wClientWantClose = isActionToQuit();

    if (pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_LISTENND_CLT);
      wTB.appendDescr(LIB_HATS, wHasSegmentActionToSend);
      if (wHasSegmentActionToSend)
          wTB.appendDescr(LIB_ACTION,
              new String[] { ((CSegmentAction) pSegmentToSend).getLib() });
      // The trace reports the inverse of the client's wish: the server is shown as wanting to
      // close exactly when the client did not ask.
      wTB.appendDescr(LIB_SERVER_WANT_CLOSE, !wClientWantClose);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    // An unexpected close: the reply is told to close the session, and the client's own handler
    // decides whether the node counts as processed.
    if (!wClientWantClose) {
      // The mismatch is only traced, never thrown. It is not logged when the action id is 1 or
      // when the session is a workflow session.
      if ((getActionId() != 1)
          && !pIxvodexClient.getIxvodexConfig().isWorkFlowSession()) {
        String wMess = pIxvodexClient.getIxvodexResources().getMessage(
            "not.an.action.to.quit", new Object[] { getActionIdInString(),
                aSegmentNode.getNodeIdInString() });
        pTracer.trace(this, wMess);
      }
      pIxvodexReply.setAskCloseSession(true);
      wPocessed = pIxvodexClient.listenNodeND_CLT(aSegmentNode);
    }
    // Set on both paths, so the reply always sees the end node, even if the client's handler
    // returns false.
    pIxvodexReply.setEndNodeReceived(true);
    return wPocessed;
  }

  /**
   * Le serveur demande un destroy du client
   *
   * @param aSegmentNode
   *          à traiter
   */
  protected boolean listenNodeND_DCL(CSegmentNode aSegmentNode)
      throws CCommException {
    // Nothing is done, but returning true makes listenSegment record the node as processed.
    return true;
  }

  /**
   * Completion ou Filtrage demandé par le serveur
   *
   * @param aSegmentNode
   *          à traiter
   */
  protected boolean listenNodeND_FCL(CSegmentNode aSegmentNode)
      throws CCommException {
    // Like listenNodeND_DCL, this only acknowledges the node so it is recorded as processed.
    return true;
  }

  /**
   * Mémo du message d'interruption
   *
   * @param aSegmentNode
   *          à traiter
   */
  protected boolean listenNodeND_ICL(CSegmentNode aSegmentNode)
      throws CCommException {
    // Tracing is filtered at level 9 here, not by the debug switch used by the other close
    // handlers.
    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_LISTENND_ICL);
      wTB.append(aSegmentNode.getNodeIdInString());
      aSegmentNode.addDescrFullInTB(wTB, pTracer.getLevel());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    // The byte is written as is. sendReplyBinByte marks the node auto-replied only after the write
    // succeeds.
    byte wTypReply = 1;
    return sendReplyBinByte(aSegmentNode, wTypReply);
  }

  /**
   * Le serveur demande la fermeture de la session
   */
  protected boolean listenNodeND_REB(CSegmentNode aSegmentNode)
      throws CCommException {

    if (pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_LISTENND_REB);
      wTB.appendDescr(LIB_SERVER_WANT_CLOSE, true);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    // Unlike listenNodeND_CLT, the pending action is not checked. Both flags are always set before
    // the client is asked.
    pIxvodexReply.setEndNodeReceived(true);
    pIxvodexReply.setAskCloseSession(true);
    // The client's answer decides whether listenSegment stores this node as processed.
    return pIxvodexClient.listenNodeND_CLT(aSegmentNode);
  }

  /**
   * Le serveur communique les infos de la splashscreen
   */
  protected boolean listenNodeNDCOPMENU(CSegmentNode aSegmentNode)
      throws CCommException {
    // The first argument must be a byte table. Its bytes go to the reply as the splash
    // information.
    CNodeArgTblByte wLg = aSegmentNode.getNodeArgTblByte(0);
    pIxvodexReply.setSplashInfos(wLg.getBytes());
    return true;
  }

  /**
   * Traitement de l'appel à EXEC_I
   *
   * @param aSegmentNode
   *          à traiter
   */
  protected boolean listenNodeNDEXECI(CSegmentNode aSegmentNode)
      throws CCommException {

    // The definition is looked up under the protocol number the remote side uses. It decides how
    // many arguments and which extensions are read.
    CDefNode wDefNode = CProtocolDefs.getProtocoleDefs()
        .getProtocolDef(this.pCommClient.getRemoteProtocolNum())
        .findNode(aSegmentNode.getNodeId());

    // This counts definition entries, including any type addCurrentArgs skips. The casts below
    // assume positions 0, 1 and 2 hold Ist, String and Int.
    int wNbArgs = wDefNode.getDefinitionArgs().size();
    CStructIst wStructIst = null;
    String wMethodId = null;
    // Stays -1 when the definition has fewer than three arguments.
    int wDebugFlag = -1;

    // get current listing Args
    ArrayList<Object> wCurrentArgs = addCurrentArgs(wDefNode, aSegmentNode);

    if (wNbArgs > 0)
        wStructIst = ((CNodeArgIst) wCurrentArgs.get(0)).getStructIst();
    if (wNbArgs > 1)
        wMethodId = ((CNodeArgString) wCurrentArgs.get(1)).getStringValue();
    if (wNbArgs > 2)
        wDebugFlag = ((CNodeArgInt) wCurrentArgs.get(2)).getIntValue();

    if (pTracer.isTraceCallsOn())
      traceListenNDEXECI(wStructIst, wMethodId);

    CIxvodexExecIstArgs wExecIstArgs = new CIxvodexExecIstArgs(pTracer,
        pIxvodexClient.getIxvodexResources(), wStructIst, wMethodId, wDebugFlag);
    // Parameters are parsed before the args reach the reply. If validation throws, the reply never
    // gets a partly filled CIxvodexExecIstArgs.
    listenNodeNDEXECIParams((CSegmentNodeExtended) aSegmentNode, wExecIstArgs,
        wDefNode);
    // Reached only when parameter parsing did not throw, so the reply holds either a complete
    // argument set or none.
    this.pIxvodexReply.setExecIstArgs(wExecIstArgs);
    return true;
  }

  /**
   * Analyse des paramètres pour correspondance Short<->Resu
   */
  private int listenNodeNDEXECIParams(CSegmentNodeExtended aSegmentNode,
      CIxvodexExecIstArgs aExecIst, CDefNode aDefNode) throws CCommException {

    int[] wShorts = null;
    CStructResu[] wResus = null;

    // get defnodeExtend from the node definition
    CDefNodeExtends wDefNodeExtends = aDefNode.getDefinitionExtends();
    // By position, the first extension is the short table and the second is the result table.
    ArrayList<Object> wCurrentListExtends = addCurrentExtends(aSegmentNode,
        wDefNodeExtends);
    int sizeExtends = wCurrentListExtends.size();
    if (sizeExtends > 0)
        wShorts = ((CNodeExtendTblShort) wCurrentListExtends.get(0))
            .getShortsInArray();
    if (sizeExtends > 1)
        wResus = ((CNodeExtendTblResu) wCurrentListExtends.get(1))
            .getResusInArray();

    boolean wTypeInAckCallDefs = pIxvodexClient.isTypeInAckCallDefs();
    // wMax is the number of shorts, not the number of parameters.
    int wMax = wShorts.length;
    int wNbResus = wResus.length;

    if (pTracer.isTraceCallsOn())
      traceLNEP(wTypeInAckCallDefs, wMax, wNbResus);

    // Checked before the loop so each 3- or 4-short group is complete. With types, 12 shorts give
    // 3 parameters, while 10 shorts fail with code 51 because 10 % 4 is 2.
    validNbShorts(wMax);

    int wDim, wNbValue, wTyp, wSize;
    int wI = 0;
    int wResuIdx = 0;

    // Each pass reads one group: dim, value count, size, then a type only when types are sent. A
    // type of 0 means validResu skips the type check.
    while (wI < wMax) {
      wDim = wShorts[wI++];
      wNbValue = wShorts[wI++];
      wSize = wShorts[wI++];
      if (wTypeInAckCallDefs)
          wTyp = wShorts[wI++];
      else
          wTyp = 0;

      CExecIstParamDef wParamDef = aExecIst.addParam(wDim, wNbValue, wSize,
          wTyp);
      // The result index carries over between parameters. With types, shorts [1,2,8,125, 1,1,4,0]
      // make parameter 0 take results 0 and 1, checked against 125, and parameter 1 take result 2
      // unchecked. That leaves the index at 3.
      wResuIdx = listenNodeNDEXECIResus(wParamDef, wNbValue, wResus, wResuIdx);
    }
    // Returns the short count. listenNodeNDEXECI does not use the value.
    return wMax;
  }

  private int listenNodeNDEXECIResus(CExecIstParamDef aParamDef, int aNbValues,
      CStructResu[] aResus, int aIdx) throws CCommException {

    // Takes aNbValues results starting at aIdx and returns the next free index. A count of 0 adds
    // nothing and returns aIdx unchanged.
    int wMax = aIdx + aNbValues;
    CStructResu wResu;
    for (int wI = aIdx; wI < wMax; wI++) {
      // Each result is bounds-checked and type-checked against the parameter's type before it is
      // attached.
      wResu = validResu(aResus, wI, aParamDef.getTyp());
      aParamDef.addResu(wResu);
    }
    return wMax;
  }

  /**
   * Mémorise l'Ist cible transmis par le serveur
   */
  protected boolean listenNodeNDGIST(CSegmentNode aSegmentNode)
      throws CCommException {
    // The first argument's Ist becomes the reply's target. Later calls to setTargetAdxId overwrite
    // it.
    setTargetAdxId(aSegmentNode.getNodeArgIst(0).getStructIst());
    return true;
  }

  /**
   * Boite de message envoyée par le serveur
   */
  protected boolean listenNodeNDOBOXI(CSegmentNode aSegmentNode)
      throws CCommException {
    // The argument layout is fixed: byte box type, byte choice, text string, title string, byte
    // sleep.
    int wTypeBox = aSegmentNode.getNodeArgByte(0).getByteValue();
    int wChx = aSegmentNode.getNodeArgByte(1).getByteValue();
    String wMessText = aSegmentNode.getNodeArgString(2).getStringValue();
    String wMessTitre = aSegmentNode.getNodeArgString(3).getStringValue();
    int wSleep = aSegmentNode.getNodeArgByte(4).getByteValue();

    // Carriage returns become spaces in the stored message. Newlines are kept and are only turned
    // into '.' in the trace.
    if (wMessText.length() > 0)
        wMessText = wMessText.replace('\r', ' ');
    if (wMessTitre.length() > 0)
        wMessTitre = wMessTitre.replace('\r', ' ');

    // An unknown box type, OU_BSE included, leaves both values at -1 for the message added below.
    int wTypeMess = -1;
    int wDefaultButton = -1;

    switch (wTypeBox) {
    case OU_BER:
      // Les boutons sont toujours Retour/Annulation
      wTypeMess = 3;
      wDefaultButton = 0;
      break;

    case OU_BAV:
      // Les boutons sont toujours REPETER/ANNULER
      wTypeMess = 1;
      wDefaultButton = 1;
      break;

    case OU_BQU:
      // Les boutons sont toujours OUI/NON/Annulation
      wTypeMess = 2;
      wDefaultButton = 2;
      break;

    case OU_BIF:
      wTypeMess = 0;
      wDefaultButton = 0;
      break;

    case OU_BEN:
      wTypeMess = 4;
      wDefaultButton = 0;
      break;
    }
    // Si le client est en mode silencieux, on répond automatiquement au serveur
    // On repond automatiquement à la connexion, juste pour le type de message 4, sinon on "pop" la boite de message,
    // si on est en mode différé
    boolean wReplyAuto = isSilentRequest() || (this.isActionConnect()
        && (wTypeMess == 4 || !this.getIxvodexClient().isInteractiveSession()));

    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_LISTEN);
      wTB.appendDescr(LIB_MESS_TYPBOX, new String[] { typeBoxToString(wTypeBox) });
      wTB.appendDescr(LIB_MESS_REPLY_AUTO, wReplyAuto);
      wTB.appendDescr(LIB_MESS_TYP,
          new String[] { CIxvodex.typeMessToString(wTypeMess) });
      wTB.appendDescr(LIB_MESS_TEXT, new String[] {
          wMessText.length() > 0 ? wMessText.replace('\n', '.') : wMessText });
      wTB.appendDescr(LIB_MESS_TITRE, new String[] {
          wMessTitre.length() > 0 ? wMessTitre.replace('\n', '.') : wMessTitre });

      aSegmentNode.addDescrFullInTB(wTB, pTracer.getLevel());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    // The message is added before any auto reply, so the reply lists it even when it was answered.
    // It keeps the default button from the switch.
    CIxvodexMessage wNewMess = pIxvodexReply.addMessage(wTypeMess, 0, wMessText,
        wMessTitre, wDefaultButton, wSleep, wChx);

    if (wReplyAuto) {
      wNewMess.setReplyAuto();
      // A non-zero choice from the server overrides the default. An OU_BQU box with choice 1 sends
      // button 1. With choice 0 it sends its default, 2.
      if (wChx != 0 && wChx != wDefaultButton)
          wDefaultButton = wChx;
      listenNodeNDOBOXISendAutoReply(wDefaultButton);
      // Marked only after the send returns. A failed send throws first and leaves the node
      // unmarked.
      aSegmentNode.setAutoReplied();
    }
    return true;
  }

  protected void listenNodeNDOBOXISendAutoReply(int aNumButton)
      throws CCommException {
    // The button number travels inside Ist data with 46. It is wrapped in an action segment with
    // 1025 for the remote protocol. Both numbers are passed through as they are.
    CStructIstDatas wIstDatas = new CStructIstDatas(pTracer, 46, aNumButton);
    int wProtocolNum = getIxvodexClient().getRemoteProtocolNum();
    CSegmentAction wSegReplyAction = CSegmentActionFactory.buildSegmentAction(
        pTracer, true, wProtocolNum, 1025, wIstDatas);

    try {
      pCommClient.writeSegment(wSegReplyAction, false);
    } catch (Exception e) {
      pIxvodexClient.setServerNotConnected();
      String wErrMess = pIxvodexClient.getIxvodexResources().getMessage(
          "cant.send.automatic.node.reply", new Object[] { "NDOBOXI" });
      throw new CCommException(4, e, wErrMess);
    }
  }

  /**
   * Le serveur impose l'usage d'un profil client X3
   */
  protected boolean listenNodeNDOMENA(CSegmentNode aSegmentNode)
      throws CCommException {
    // recuperation du Profil Id
    String wProfil = aSegmentNode.getNodeArgString(0).getStringValue();

    // Mise à jour du nouveau profil
    boolean wProfilChanged = pIxvodexClient.getIxvodexContext()
        .changeX3Profil(wProfil);

    // Traced only with debug on, whether or not the profile actually changed.
    if (pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName("listenNodeNDOMENA");
      wTB.appendDescr("ProfilId", new String[] { wProfil });
      wTB.appendDescr("ProfilChanged", wProfilChanged);
      aSegmentNode.addDescrFullInTB(wTB, pTracer.getLevel());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    // The reply is updated only when the context reports a change, so receiving the current
    // profile again leaves the reply as it was.
    if (wProfilChanged)
        pIxvodexReply.setChangedIxvodexProfileId(wProfil);
    return true;
  }

  /**
   * Un programme vient de s'ouvrir
   */
  protected boolean listenNodeNDOWIN(CSegmentNode aSegmentNode)
      throws CCommException {
    // Arguments 1 to 3 are read and argument 0 is not. Each call replaces the reply's last pushed
    // window.
    String wWindowId = aSegmentNode.getNodeArgString(1).getStringValue();
    String wFunctionId = aSegmentNode.getNodeArgString(2).getStringValue();
    String wStamp = aSegmentNode.getNodeArgString(3).getStringValue();
    this.pIxvodexReply
        .setLastPushedWindow(new CIxvodexWindow(wWindowId, wFunctionId, wStamp));

    return true;
  }

  /**
   * Lecture des valeurs remontePar le serveur dans le cas d'un appel à EXEC_I
   */
  protected boolean listenNodeNDRESULT(CSegmentNode aSegmentNode)
      throws CCommException {
    // Fixed layout: Ist, two shorts, a string, a byte, then a string, followed by optional
    // extensions.
    setTargetAdxId(aSegmentNode.getNodeArgIst(0).getStructIst());

    int wErrn = aSegmentNode.getNodeArgShort(1).getIntValue();
    int wErrl = aSegmentNode.getNodeArgShort(2).getIntValue();
    String wErrp = aSegmentNode.getNodeArgString(3).getStringValue();
    int wErrt = aSegmentNode.getNodeArgByte(4).getIntValue();
    String wErrm = aSegmentNode.getNodeArgString(5).getStringValue();
    CStructResu wResu = null;
    ArrayList<CStructParam> wTblParam = null;
    ArrayList<CStructResu> wTblResu = null;

    // Recuperation du secteur d'extension
    CDefNode wDefNode = CProtocolDefs.getProtocoleDefs()
        .getProtocolDef(this.pCommClient.getRemoteProtocolNum())
        .findNode(1245440);
    CDefNodeExtends wDefNodeExtends = wDefNode.getDefinitionExtends();

    // With no extensions, the single result and both tables stay null and are passed to the result
    // that way.
    if ((wDefNodeExtends == null) || (wDefNodeExtends.size() == 0))
        ;
    else {
      // get current listing Extend
      ArrayList<Object> wCurrentListExtends = addCurrentExtends(
          (CSegmentNodeExtended) aSegmentNode, wDefNodeExtends);
      int sizeExtends = wCurrentListExtends.size();
      // By position: single result first, parameter table second, result table third. Any the
      // definition lacks stays null.
      if (sizeExtends > 0)
          wResu = ((CNodeExtendResu) wCurrentListExtends.get(0)).getValueResu();
      if (sizeExtends > 1)
          wTblParam = ((CNodeExtendTblParam) wCurrentListExtends.get(1))
              .getParamsInList();
      if (sizeExtends > 2)
          wTblResu = ((CNodeExtendTblResu) wCurrentListExtends.get(2))
              .getResusInList();
    }

    CIxvodexSpgmResult wSpgmResult = new CIxvodexSpgmResult(pTracer, wErrn, wErrl,
        wErrp, wErrt, wErrm, wResu, wTblParam, wTblResu);

    if (pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_LISTEN_NDRESULT);
      // Short form only, unless level 10 is on. At level 10 the full segment is also appended.
      wSpgmResult.addDescrInTB(wTB, !pTracer.traceLevelFilter(10));
      if (pTracer.traceLevelFilter(10)) {
        wTB.append('\n').append(LIB_SEGMENTDEF).append('\n');
        aSegmentNode.addDescrFullInTB(wTB, pTracer.getLevel());
      }
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    // Stored before the optional console dump, so output printed there reflects what the reply
    // already holds.
    pIxvodexReply.setSpgmResult(wSpgmResult);

    String debug = System.getProperty("debug.x3client");
    // Only the exact value "yes" of this system property prints each parameter's value to standard
    // output.
    if (debug != null && debug.equals("yes")) {    
        System.out.println();
        for (int i=0;i< wSpgmResult.getTblParam().size();i++) {
            CStructParam param = wSpgmResult.getTblParam().get(i);
            System.out.print("param :"+i+": "+param.getResu().getValue());
        }
        System.out.println();
    }

    return true;
  }

  /**
   * Arrêt du traitement X3 par le serveur
   */
  public boolean listenNodeNDSATAN(CSegmentNode aSegmentNode)
      throws CCommException {
    // Sets the target Ist and asks the reply to stay in command mode. It takes no other action.
    setTargetAdxId(aSegmentNode.getNodeArgIst(0).getStructIst());
    pIxvodexReply.setStayInCommandMode();
    return true;
  }

  @Override
  public boolean listenSegment(CSegment aSegment) throws CCommException {
    // A segment that is not a node, or not at request level, returns false and is never recorded.
    if (!validSegmentNode(aSegment))
        return false;

    CSegmentNode wSegmentNode = (CSegmentNode) aSegment;
    boolean wProcessed = false;

    int wNodeId = wSegmentNode.getNodeId();
    // Ids not listed here fall to default and stay unprocessed. Those segments are not added to
    // pReceivedSegments.
    switch (wNodeId) {
    case 926720:
      wProcessed = listenNodeND_DCL(wSegmentNode);
      break;
    case 926976:
      wProcessed = listenNodeND_FCL(wSegmentNode);
      break;
    case 925184:
      wProcessed = listenNodeNDGIST(wSegmentNode);
      break;
    case 922880:
      wProcessed = listenNodeND_CLT(wSegmentNode);
      break;
    case 923904:
      wProcessed = listenNodeND_REB(wSegmentNode);
      break;
    case 935680:
      wProcessed = listenNodeNDCOPMENU(wSegmentNode);
      break;
    case 917858:
      wProcessed = listenNodeNDOMENA(wSegmentNode);
      break;
    case 917768:
      wProcessed = listenNodeNDOBOXI(wSegmentNode);
      break;
    case 917847:
      wProcessed = listenNodeNDOWIN(wSegmentNode);
      break;
    case 1116928:
      wProcessed = listenNodeNDEXECI(wSegmentNode);
      break;
    case 920576:
      wProcessed = listenNodeNDSATAN(wSegmentNode);
      break;
    case 1245440:
      wProcessed = listenNodeNDRESULT(wSegmentNode);
      break;
    case 1118208:
      wProcessed = listenNodeND_ICL(wSegmentNode);
      break;
    default:
      break;
    }

    if (wProcessed) {
      // Processed nodes are kept in the order they arrive.
      pReceivedSegments.add(wSegmentNode);
      // Waiting is broken only for nodes flagged as wait-user, and only when the client is of type
      // JULIET.
      if (wProcessed && wSegmentNode.isNodeWaitUser()
          && (getIxvodexClient() != null) && (getIxvodexClient()
              .getTypeClient() == IIxvodexClient.ETypeClient.JULIET))
          breakWaiting(true);
    }
    return wProcessed;
  }

  /**
   * Le client à l'opportunité de faire un traitement lors de l'envoi des arguments d'un node
   */
  @Override
  public void listenSendingArgs(int aRequestId, ICommClient aCommClient,
      ArrayList<Object> aParams) throws CCommException {
  }

  protected boolean sendReplyBinByte(CSegmentNode aSegmentNode, byte aValue)
      throws CCommException {
    // The reply segment carries the single byte aValue.
    CSegmentReplyBinByte wSegReplyBinByte = new CSegmentReplyBinByte(pTracer,
        true, aValue);
    try {
      pCommClient.writeSegment(wSegReplyBinByte, false);
      // Marked only when the write did not throw. The error message below always names ND_ICL.
      aSegmentNode.setAutoReplied();
    } catch (Exception e) {
      pIxvodexClient.setServerNotConnected();
      String wErrMess = pIxvodexClient.getIxvodexResources().getMessage(
          "cant.send.automatic.node.reply", new Object[] { "ND_ICL" });
      throw new CCommException(4, e, wErrMess);
    }
    return true;
  }

  @Override
  public void setSilentRequest(boolean aSilentRequest) {
    // Must be set before the message-box node arrives, because listenNodeNDOBOXI reads it when the
    // node is handled.
    pSilentRequest = aSilentRequest;
  }

  protected void setTargetAdxId(CStructIst ist) {
    // NDGIST, NDRESULT and NDSATAN all write the target through here, so the last of them received
    // wins.
    this.pIxvodexReply.setTargetAdxId(ist);
  }

  private void traceListenNDEXECI(CStructIst aStructIst, String wMethodId) {
    // Each trace block pops a buffer from the tracer and pushes it back after tracing. The pair
    // must stay together.
    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_LN_NDEXECI);
    wTB.appendDescr(LIB_IST, aStructIst);
    wTB.appendDescr(LIB_METHODID, new String[] { wMethodId });
    // Written at trace level 1. The caller only gets here when call tracing is on.
    pTracer.trace(this, 1, wTB);
    pTracer.pushTraceBuffer(wTB);
  }

  private void traceLNEP(boolean aTypeInAckCallDefs, int aNbShorts,
      int aNbResus) {

    // Records the short count, the result count and whether types are sent, before the shorts are
    // validated.
    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_LNEP);
    wTB.appendDescr(LIB_NBS, aNbShorts);
    wTB.appendDescr(LIB_NBR, aNbResus);
    wTB.appendDescr(LIB_TID, aTypeInAckCallDefs);
    pTracer.trace(this, 1, wTB);
    pTracer.pushTraceBuffer(wTB);
  }

  protected String typeBoxToString(int wTypeBox) {

    // The code is prefixed to the name, so 12 gives "12|OU_BQU" and 99 gives "99|OU_???".
    switch (wTypeBox) {
    case OU_BER:
      return wTypeBox + "|OU_BER";
    case OU_BAV:
      return wTypeBox + "|OU_BAV";
    case OU_BQU:
      return wTypeBox + "|OU_BQU";
    case OU_BIF:
      return wTypeBox + "|OU_BIF";
    case OU_BEN:
      return wTypeBox + "|OU_BEN";
    case OU_BSE:
      return wTypeBox + "|OU_BSE";
    }
    return wTypeBox + "|OU_???";
  }

  private void validNbShorts(int aNbShorts) throws CCommException {
    // The short count must be a multiple of the group size. With 3 per group, 9 passes and 8
    // fails.
    int wNbShortsByParam = getNbShortsByParam();
    if ((aNbShorts % wNbShortsByParam) != 0) {
      String wNbShorts = String.valueOf(aNbShorts);
      String wShortsByParam = String.valueOf(wNbShortsByParam);
      String wRemoteProtocolNum = String
          .valueOf(this.pIxvodexClient.getRemoteProtocolNum());
      String wMess = pIxvodexClient.getIxvodexResources().getMessage(
          "error.execi.not.valid.nbshorts",
          new Object[] { wNbShorts, wShortsByParam, wRemoteProtocolNum });
      // Code 51 is used with the short count, the group size and the remote protocol number as
      // message fields.
      throw new CCommException(51, wMess);
    }
  }

  private CStructResu validResu(CStructResu[] aResus, int aIdx, int aDefTyp)
      throws CCommException {
    CStructResu wResu;
    try {
      // An index past the end, or a null array, is caught and rethrown as code 51. For example, 3
      // results with index 3 give max 3 and idx 3 in the message.
      wResu = aResus[aIdx];
    } catch (Exception e) {
      String wIdx = String.valueOf(aIdx);
      String wMax = String.valueOf(aResus.length);
      String wMess = pIxvodexClient.getIxvodexResources().getMessage(
          "error.execi.cant.get.resus", new Object[] { wMax, wIdx });
      throw new CCommException(51, wMess);
    }
    // Examples: defined 125 with result 125 passes, and defined 125 with result 122 passes.
    // Defined 122 with result 125 fails, and so does defined 64 with result 96.
    int wResuTyp = wResu.getResuTyp();

    // type 0: no type to check; a 122 value is accepted where 125 is defined
    if ((aDefTyp != 0) && (wResuTyp != aDefTyp)
        && !((aDefTyp == 125)
            && (wResuTyp == 122))) {

      String wIdx = String.valueOf(aIdx);
      String wTyp = String.valueOf(aDefTyp);
      String wResuDescr = wResu.toStringDescr();
      String wMess = pIxvodexClient.getIxvodexResources().getMessage(
          "error.execi.bad.resu.typ", new Object[] { wIdx, wTyp, wResuDescr });
      throw new CCommException(51, wMess);
    }
    return wResu;
  }

  protected boolean validSegmentNode(CSegment aSegment) {
    // Checked first, so the cast to CSegmentNode below only runs on a real node.
    if (!aSegment.isSegmentNode()) {
      if (pTracer.traceLevelFilter(1)) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_LISTEN);
        wTB.append(LIB_NOT_SEGNODE);
        aSegment.addDescrFullInTB(wTB, pTracer.getLevel());
        pTracer.trace(this, 1, wTB);
        pTracer.pushTraceBuffer(wTB);
      }
      return false;
    }

    // A node below request level is rejected with its own trace label, separate from the non-node
    // case.
    if (!((CSegmentNode) aSegment).isNodeLevelRequest()) {
      if (pTracer.traceLevelFilter(1)) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_LISTEN);
        wTB.append(LIB_NOT_SEGNODE_LEVELREQ);
        aSegment.addDescrFullInTB(wTB, pTracer.getLevel());
        pTracer.trace(this, 1, wTB);
        pTracer.pushTraceBuffer(wTB);
      }
      return false;
    }
    return true;
  }
}
