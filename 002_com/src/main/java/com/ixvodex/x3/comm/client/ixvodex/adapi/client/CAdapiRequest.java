/*
 * Handles one request exchange of the client: it reacts to protocol nodes received from the server
 * and reshapes action arguments before they are sent. listenSegment accepts each node segment,
 * counts it and dispatches it by node id to a listenNode handler. Most handlers read the node
 * arguments and hand one of the inner modifier objects to the client's traverseSettable, then turn
 * a modifier left undone, or one reporting multiple modifications, into a logical error on the
 * reply and a flag on the segment. Window open and close nodes share the TEMPON counter, and a
 * temporary menu bar held by the reply is applied to the client when no window was pushed. On the
 * outgoing side, listenSendingArgs and the buildIstDatasOfAction overloads rewrite parameter lists
 * and convert edited values into unformatted data.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi.client;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexRequest;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapi;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiAskUiAction;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiDataSrc;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiEntity;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiException;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiFormat;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiInstance;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiLeftList;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiLeftListLine;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiLeftListLineNode;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiMessage;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiModifier;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiPickedLine;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiReply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiStackedWindow;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariable;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CAdapiVariableOffice;
import com.ixvodex.x3.comm.client.ixvodex.adapi.CX3Reply;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiModifiable;
import com.ixvodex.x3.comm.client.ixvodex.adapi.IAdapiModifier;
import com.ixvodex.x3.comm.client.sadfsq.ISadfsqActivityListner;
import com.ixvodex.x3.comm.protocol.CNodeArgIst;
import com.ixvodex.x3.comm.protocol.CNodeArgResu;
import com.ixvodex.x3.comm.protocol.CNodeArgTblResu;
import com.ixvodex.x3.comm.protocol.CNodeExtend;
import com.ixvodex.x3.comm.protocol.CNodeExtendProperties;
import com.ixvodex.x3.comm.protocol.CNodeExtendResu;
import com.ixvodex.x3.comm.protocol.CNodeExtendTextUtf8;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CSegmentActionFactory;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.CSegmentReplyBinShort;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructIstDatas;
import com.ixvodex.x3.comm.protocol.CStructProperty;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.EFormatKind;
import com.ixvodex.x3.comm.protocol.IExceptionListner;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.ICommClient;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.zenvonor.x3.comm.protocol.IState;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;

import org.w3c.dom.Element;

/**
 * Registered as segment and exception listener for one exchange; the casts in getX3Reply and
 * getAdapiClient require the reply to be a CX3Reply and the base comm client to be a CAdapiClient.
 */
public class CAdapiRequest
   extends CIxvodexRequest
   implements IAdapiRequest, ISegmentListner, IExceptionListner, IDescriber, ITraceDescriber
{
  /**
   * Separates the ist from the typed string in adapi typed strings; listenActionArgsPICKING splits
   * its ist and action lists on the same character, written as a literal there.
   */
  static final char ARG_VALUES_SEPARATOR = '^';
  static final String LABEL_CLASS_DATASRC = "CAdapiDataSrc";
  static final String LABEL_NBNODES = "nbNodes";
  static final String LIB_ACTION_ID = "ActionId";
  static final String LIB_ASKUI = "AskUI_Call";
  static final String LIB_ATS = "AdapiTypedString";
  static final String LIB_COLOR = "Color";
  static final String LIB_DS_NBLINES = "DsNbLines";
  static final String LIB_ENTITY_ID = "Entity";
  static final String LIB_FORMAT = "Format";
  static final String LIB_FUNCTION_ID = "FunctionId";
  static final String LIB_IDX = "Idx";
  static final String LIB_IST = "Ist";
  static final String LIB_ISTDATA = "IstData";
  static final String LIB_LIB = "Lib";
  static final String LIB_LINE_BRANCHE = "Branche";
  static final String LIB_MENU_ID = "MenuId";
  static final String LIB_MESS_ACT = "MessAction";
  static final String LIB_METHOD_BUILD_UNFORMAT_RESU = "buildUnFormatedResuOfAction";
  static final String LIB_METHOD_LISTEN_ARGS_DOLEFTLISTLINE = "listenActionArgsDOLEFTLISTLINE";
  static final String LIB_METHOD_LISTEN_ARGS_DOLEFTLISTNODE = "listenActionArgsDOLEFTLISTNODE";
  static final String LIB_METHOD_LISTEN_ND_ASK = "listenNodeND_ASK";
  static final String LIB_METHOD_LISTEN_ND_ASK_BUILDUIACTION = "BuildAskUiAction";
  static final String LIB_METHOD_LISTEN_ND_ASK_GETFILE = "ASKGetFile";
  static final String LIB_METHOD_LISTEN_ND_CLF = "listenNodeND_CLF";
  static final String LIB_METHOD_LISTEN_ND_NAP = "listenNodeND_NAP";
  static final String LIB_METHOD_LISTEN_NDAFTB = "listenNodeNDAFTB";
  static final String LIB_METHOD_LISTEN_NDCHCR = "listenNodeNDCHCR";
  static final String LIB_METHOD_LISTEN_NDCHFM = "listenNodeNDCHFM";
  static final String LIB_METHOD_LISTEN_NDCHGR = "listenNodeNDCHGR";
  static final String LIB_METHOD_LISTEN_NDCHST = "listenNodeNDCHST";
  static final String LIB_METHOD_LISTEN_NDCHVB = "listenNodeNDCHVB";
  static final String LIB_METHOD_LISTEN_NDCHVL = "listenNodeNDCHVL";
  static final String LIB_METHOD_LISTEN_NDCSTL = "listenNodeNDCSTL";
  static final String LIB_METHOD_LISTEN_NDCTIT = "listenNodeNDCTIT";
  static final String LIB_METHOD_LISTEN_NDDSLB = "listenNodeNDDSLB";
  static final String LIB_METHOD_LISTEN_NDGLAR = "listenNodeNDGLAR";
  static final String LIB_METHOD_LISTEN_NDINSLI = "listenNodeNDINSLI";
  static final String LIB_METHOD_LISTEN_NDOCAR = "listenNodeNDOCAR";
  static final String LIB_METHOD_LISTEN_NDOFENH = "listenNodeNDOFENH";
  static final String LIB_METHOD_LISTEN_NDOLAR = "listenNodeNDOLAR";
  static final String LIB_METHOD_LISTEN_NDOMNBO = "listenNodeNDOMNBO";
  static final String LIB_METHOD_LISTEN_NDOUVIMP = "listenNodeNDOUVIMP";
  static final String LIB_METHOD_LISTEN_NDOWIN = "listenNodeNDOWIN";
  static final String LIB_METHOD_LISTEN_NDSUPLI = "listenNodeNDSUPLI";
  static final String LIB_METHOD_SET_MODIFIABLE = "setAdapiModifiable";
  static final String LIB_NB_COLUMNS_DEFS = "NbColumnsDefs";
  static final String LIB_NB_LINES = "NbLines";
  static final String LIB_RESU = "Resu";
  static final String LIB_SELECT_STATE = "SelectState";
  static final String LIB_STATE = "State";
  static final String LIB_STYLE = "Style";
  static final String LIB_TARGET_LINE = "TargetLine";
  static final String LIB_TARGET_LINE_SERVER = "TargetLineServer";
  static final String LIB_TEXT = "Txt";
  static final String LIB_TITLE = "Title";
  static final String LIB_TYPEAFTB = "AftbTyp";
  static final String LIB_TYPEDSTRING = "TypedString";
  static final String LIB_TYPERESU = "ResuTyp";
  static final String LIB_UNFORMATED = "unFormated";
  static final String LIB_WHAT_MODIF = "KindOfModif";
  static final String LIB_WINDOW_ID = "WindowsId";
  static final String LIB_WINDOW_STAMP = "Stamp";
  /**
   * Window id that listenNodeNDOWIN counts instead of pushing a window; listenNodeND_CLF uses up
   * that count before it pops any real window.
   */
  static final String WINDOW_TEMPON_ID = "TEMPON";

  /**
   * TEMPON windows opened and not yet closed in this request. Each NDOWIN with that id adds one,
   * and each later ND_CLF subtracts one instead of popping a requester window, so a TEMPON open
   * followed by two closes pops exactly one real window.
   */
  private int pNbNodeOpenTempon = 0;
  /**
   * Counts every segment that passes validSegmentNode in listenSegment, whether this class handles
   * it or the base does; it appears in descriptions and traces.
   */
  private int pNbNodes = 0;

  /**
   * Same client the base stores as pCommClient, kept with its interface type so that
   * CServerFormatSetter can read the formatter kind.
   */
  private final IAdapiClient pAdapiClient;

  /**
   * Modifier for an NDAFTB node: applies the table display type and line count to a data source,
   * and fails with a message naming the expected class when the target is any other modifiable.
   */
  class CDataSrcAffStateSetter extends CAdapiModifier implements IAdapiModifier
  {
    private static final String LIB_WHY = " SetAffState";
    private final int pAftbTyp;
    private final int pNbLines;

    CDataSrcAffStateSetter( ITracer aTracer, int aAftbTyp, int aNbLines )
    {
      super( aTracer );
      pAftbTyp = aAftbTyp;
      pNbLines = aNbLines;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      // Tracing pattern shared by the modifiers: a buffer is borrowed from the tracer, filled,
      // traced at level 9 and handed back, only when debug is on and the module filter passes, so
      // tracing costs nothing otherwise.
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        wTB.appendDescr( LIB_TYPEAFTB, pAftbTyp );
        wTB.appendDescr( LIB_NB_LINES, pNbLines );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      // A type test instead of a cast: any other modifiable leaves pDone false and stores the
      // localized error with the entity id and expected class name, which listenNodeNDAFTB appends
      // through buildListenNodeMessage. The same flag is returned.
      pDone = aModifiable instanceof CAdapiDataSrc;
      if( pDone )
        ((CAdapiDataSrc) aModifiable).setAffState( pAftbTyp, pNbLines );
      else
        pLogicalErrMess = CAdapiRequest.this.getAdapiClient().getAdapiResources().getMessage( "error.not.right.modifiable",
                                  new Object[] { aModifiable.getEntityId(), LABEL_CLASS_DATASRC } );
      return pDone;
    }
  }

  /**
   * Removes lines from a data source. The one-argument constructor keeps both counts at -1, which
   * setAdapiModifiable treats as removing every server line; the three-argument one carries the
   * range read from an NDSUPLI node.
   */
  class CDataSrcDeleter extends CAdapiModifier implements IAdapiModifier
  {
    private static final String LIB_WHY = "Delete";
    int pNbLines;
    int pTargetLine;

    CDataSrcDeleter( ITracer aTracer )
    {
      super( aTracer );
      pTargetLine = -1;
      pNbLines = -1;
    }

    CDataSrcDeleter( ITracer aTracer, int aTargetLine, int aNbLines )
    {
      super( aTracer );
      pTargetLine = aTargetLine;
      pNbLines = aNbLines;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        wTB.appendDescr( LIB_TARGET_LINE, pTargetLine );
        wTB.appendDescr( LIB_NB_LINES, pNbLines );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      pDone = aModifiable instanceof CAdapiDataSrc;
      if( pDone )
      {
        // -1 lines means all the server lines
        if( pNbLines == -1 )
          ((CAdapiDataSrc) aModifiable).removeServerLines();
        else
          ((CAdapiDataSrc) aModifiable).removeServerLines( pTargetLine, pNbLines );
      }
      else
      {
        // A wrong target is also printed to standard output; listenNodeNDSUPLI reports it because
        // it tests hasLogicalErrMess rather than done.
        pLogicalErrMess = CAdapiRequest.this.getAdapiClient().getAdapiResources().getMessage( "error.not.right.modifiable",
                                  new Object[] { aModifiable.getEntityId(), LABEL_CLASS_DATASRC } );
        System.out.println( pLogicalErrMess );
      }
      return pDone;
    }
  }

  /**
   * Inserts server lines into a data source for an NDINSLI node. Unlike the other modifiers, a
   * successful run can still leave an error message, set when the data source reports a dimension
   * overflow after the insert.
   */
  class CDataSrcInserter extends CAdapiModifier implements IAdapiModifier
  {
    private static final String LIB_WHY = " Insert";
    int pNbLines;
    int pTargetLine;

    CDataSrcInserter( ITracer aTracer, int aTargetLine, int aNbLines )
    {
      super( aTracer );
      pTargetLine = aTargetLine;
      pNbLines = aNbLines;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      pDone = aModifiable instanceof CAdapiDataSrc;
      if( pDone )
      {
        final CAdapiDataSrc wAdapiDataSrc = (CAdapiDataSrc) aModifiable;
        // Post-increment: wTargetLine keeps the received index while the field advances by one.
        // Example: received 4 on a data source whose real size is 5 gives wTargetLine 4 and
        // pTargetLine 5, which equals the size, so insertion happens at 5; with a size of 8 it
        // stays at 4. The field keeps the advanced value for any later call on the same object.
        int wTargetLine = pTargetLine++;
        final int wDsNbLines = wAdapiDataSrc.getRealSize();
        // inserting just after the last line appends at the end
        if( pTargetLine == wDsNbLines )
          wTargetLine = wDsNbLines;
        if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
        {
          final CTraceBuffer wTB = pTracer.popTraceBuffer();
          wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
          wTB.appendDescr( aStructIst );
          wTB.append( LIB_WHY );
          wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
          wTB.appendDescr( LIB_DS_NBLINES, wDsNbLines );
          wTB.appendDescr( LIB_TARGET_LINE_SERVER, pTargetLine );
          wTB.appendDescr( LIB_TARGET_LINE, wTargetLine );
          wTB.appendDescr( LIB_NB_LINES, pNbLines );
          pTracer.trace( this, 9, wTB );
          pTracer.pushTraceBuffer( wTB );
        }
        // After the insert, an overflow yields error.dim.overflow filled with the dimension, the
        // number of lines asked and the resulting size, while pDone stays true.
        wAdapiDataSrc.insertServerLines( wTargetLine, pNbLines );
        if( wAdapiDataSrc.hasDimOverFlow() )
          pLogicalErrMess = CAdapiRequest.this.getAdapiClient().getAdapiResources().getMessage( "error.dim.overflow",
                                  new Object[] { String.valueOf( wAdapiDataSrc.getDim() ), String.valueOf( pNbLines ),
                                                 String.valueOf( wAdapiDataSrc.size() ) } );
      }
      else
      {
        pLogicalErrMess = CAdapiRequest.this.getAdapiClient().getAdapiResources().getMessage( "error.not.right.modifiable",
                                  new Object[] { aModifiable.getEntityId(), LABEL_CLASS_DATASRC } );
        System.out.println( pLogicalErrMess );
      }
      return pDone;
    }
  }

  /**
   * Applies a disabled-choice state through setServerDesabledChoice on any modifiable, with no
   * type test, so it reports done on every call.
   */
  class CDeasbledChoiceSetter extends CAdapiModifier implements IAdapiModifier
  {
    private static final String LIB_WHY = " DeasbledChoice";
    int pState;

    CDeasbledChoiceSetter( ITracer aTracer, int aState )
    {
      super( aTracer );
      pState = aState;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityFullId() } );
        wTB.appendDescr( LIB_STATE, new String[] { CAdapiEntity.stateToString( pState ) } );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      aModifiable.setServerDesabledChoice( aStructIst, pState );
      pDone = true;
      return pDone;
    }
  }

  /**
   * Progress listener given to the file manager during an AskGetFile download; each progress
   * report becomes a temporary synchronous message on the client.
   */
  class CDownloadListner implements ISadfsqActivityListner
  {
    private final CAdapiClient pAdapiClient;

    CDownloadListner( CAdapiClient aAdapiClient )
    {
      pAdapiClient = aAdapiClient;
    }

    public boolean listenActivity( String aActivityLib, int aPercent )
    {
      // Builds text such as "Download : [40/100]" for label Download and 40 percent, and returns
      // true on every report.
      final StringBuilder wSB = new StringBuilder();
      wSB.append( aActivityLib );
      wSB.append( String.format( " : [%d/100]", Integer.valueOf( aPercent ) ) );
      pAdapiClient.pushAffSynchroneMessTempOn( wSB.toString() );
      return true;
    }
  }

  /**
   * Passes 0 as the inherited server state, which its own setAdapiModifiable never reads: it sets
   * the entity state instead and then checks multiple state modifications like the base class.
   * getServerState returns 0 on this subclass. listenNodeNDCHFM uses it to apply an inferred
   * state.
   */
  class CEntityStateSetter extends CServerStateSetter implements IAdapiModifier
  {
    private static final String LIB_WHY = " SetEntityState";
    private final int pEntityState;

    CEntityStateSetter( ITracer aTracer, int aEntityState )
    {
      super( aTracer, 0 );
      pEntityState = aEntityState;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityFullId() } );
        wTB.appendDescr( LIB_STATE, new String[] { CAdapiEntity.stateToString( pEntityState ) } );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      aModifiable.setEntityState( pEntityState );
      if( aModifiable instanceof CAdapiEntity )
      {
        pMultipleModification = ((CAdapiEntity) aModifiable).hasMultipleStateModifications();
        if( pMultipleModification )
          setLogicalErrMess( ((CAdapiEntity) aModifiable).getMessageMultipleStateModifications() );
      }
      pDone = true;
      return pDone;
    }
  }

  /**
   * Adds one server line to a left list, casting the target without a test, so the ist must
   * designate a CAdapiLeftList. Index and branch come from NDOLAR, or are -1 and 0 from NDOFLD,
   * which also passes a null Clp table.
   */
  class CLeftListAppender extends CAdapiModifier implements IAdapiModifier
  {
    static final String LIB_WHY = " Append";
    int pBranche;
    CNodeArgTblResu pClf;
    CNodeArgTblResu pClp;
    int pIdx;
    String pTxt;
    CNodeArgTblResu pVal;

    CLeftListAppender( ITracer aTracer, int aIdx, int aBranche, String aTxt, CNodeArgTblResu aVal,
                       CNodeArgTblResu aClf, CNodeArgTblResu aClp )
    {
      super( aTracer );
      pIdx = aIdx;
      pBranche = aBranche;
      pTxt = aTxt;
      pVal = aVal;
      pClf = aClf;
      pClp = aClp;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "lst" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        wTB.appendDescr( LIB_TARGET_LINE, pIdx );
        wTB.appendDescr( LIB_LINE_BRANCHE, pBranche );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      ((CAdapiLeftList) aModifiable).appendServerLine( pIdx, pBranche, pTxt, pVal, pClf, pClp );
      pDone = true;
      return pDone;
    }
  }

  /**
   * Replaces the column formats when pWhatModification equals NDCOLAR_MODIF_FORMATS (1) and the
   * column titles for any other value, 0 included. The constructor traces its arguments
   * unconditionally, unlike the guarded traces elsewhere.
   */
  class CLeftListColumnsModifier extends CAdapiModifier implements IAdapiModifier
  {
    static final String LIB_WHY = " ModifyColumns";
    static final int NDCOLAR_MODIF_FORMATS = 1;
    static final int NDCOLAR_MODIF_TITLES = 0;
    CNodeArgTblResu pDefs;
    int pWhatModification;

    CLeftListColumnsModifier( ITracer aTracer, int aWhat, CNodeArgTblResu aDefs )
    {
      super( aTracer );
      aTracer.trace( "create CLeftListColumnsModifier what=[" + aWhat + "] Defs=[" + aDefs + "]" );
      pWhatModification = aWhat;
      pDefs = aDefs;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "lst" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        wTB.appendDescr( LIB_WHAT_MODIF, pWhatModification );
        wTB.appendDescr( LIB_NB_COLUMNS_DEFS, pDefs.size() );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      if( pWhatModification == NDCOLAR_MODIF_FORMATS )
        ((CAdapiLeftList) aModifiable).changeColumnsFormats( pDefs );
      else
        ((CAdapiLeftList) aModifiable).changeColumnsTitles( pDefs );
      pDone = true;
      return pDone;
    }
  }

  /**
   * Clears every server line of a left list for an NDRZAR node; the caller checks no result.
   */
  class CLeftListDeleter extends CAdapiModifier implements IAdapiModifier
  {
    static final String LIB_WHY = " DeleteLeftList";

    CLeftListDeleter( ITracer aTracer )
    {
      super( aTracer );
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "lst" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      ((CAdapiLeftList) aModifiable).removeServerLines();
      pDone = true;
      return pDone;
    }
  }

  /**
   * Sets the browser state of a single left list line; done is whatever setBrowserState returns,
   * so a refused state leaves the modifier undone. listenActionArgsPICKING uses it with the state
   * of each picked line.
   */
  class CLeftListLineSelecter extends CAdapiModifier implements IAdapiModifier
  {
    static final String LIB_WHY = " SelectLine";
    int pState;

    CLeftListLineSelecter( ITracer aTracer, int aState )
    {
      super( aTracer );
      pState = aState;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        wTB.appendDescr( LIB_SELECT_STATE, pState );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      pDone = ((CAdapiLeftListLine) aModifiable).setBrowserState( pState );
      return pDone;
    }
  }

  /**
   * Selects the left list line that matches a key table, with a given state; listenNodeNDGLAR
   * passes 16 and listenNodeNDULAR 17, and only NDGLAR reports a failure.
   */
  class CLeftListSelecterByKey extends CAdapiModifier implements IAdapiModifier
  {
    static final String LIB_WHY = " SelectByKey";
    CNodeArgTblResu pCle;
    int pState;

    CLeftListSelecterByKey( ITracer aTracer, int aState, CNodeArgTblResu aCle )
    {
      super( aTracer );
      pState = aState;
      pCle = aCle;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        wTB.appendDescr( LIB_SELECT_STATE, pState );
        wTB.appendDescr( LIB_IDX, pCle );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      pDone = ((CAdapiLeftList) aModifiable).setServerSelectLine( pState, pCle );
      return pDone;
    }
  }

  /**
   * Sets the server color; for CAdapiEntity targets it also records whether the color was modified
   * more than once and keeps the entity's message. listenNodeNDCHCR checks neither outcome.
   */
  class CServerColorSetter extends CAdapiModifier implements IAdapiModifier
  {
    static final String LIB_WHY = " SetColor";
    int pColor;

    CServerColorSetter( ITracer aTracer, int aColor )
    {
      super( aTracer );
      pColor = aColor;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        wTB.appendDescr( LIB_COLOR, pColor );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      aModifiable.setServerColor( aStructIst, pColor );
      if( aModifiable instanceof CAdapiEntity )
      {
        pMultipleModification = ((CAdapiEntity) aModifiable).hasMultipleColorModifications();
        if( pMultipleModification )
          setLogicalErrMess( ((CAdapiEntity) aModifiable).getMessageMultipleColorModifications() );
      }
      pDone = true;
      return pDone;
    }
  }

  /**
   * Wraps the received string in a CAdapiFormat built with the client formatter kind and hands it
   * to setServerFormat, whose int result is kept as an inferred entity state; -1, the initial
   * value, means none was inferred.
   */
  class CServerFormatSetter extends CAdapiModifier implements IAdapiModifier
  {
    static final String LIB_WHY = " SetFormat";
    String pFormat;
    private int pInferredState = -1;

    CServerFormatSetter( ITracer aTracer, String aFormat )
    {
      super( aTracer );
      pFormat = aFormat;
    }

    int getInferredState()
    {
      return pInferredState;
    }

    /**
     * True once setServerFormat returned something other than -1; listenNodeNDCHFM then applies
     * that state through a CEntityStateSetter.
     */
    boolean hasInferredState()
    {
      return pInferredState != -1;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        wTB.appendDescr( LIB_FORMAT, new String[] { pFormat } );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      pInferredState = aModifiable.setServerFormat( aStructIst,
                          new CAdapiFormat( CAdapiRequest.this.pAdapiClient.getFormaterKind(), pFormat ) );
      if( aModifiable instanceof CAdapiEntity )
      {
        pMultipleModification = ((CAdapiEntity) aModifiable).hasMultipleFormatModifications();
        if( pMultipleModification )
          setLogicalErrMess( ((CAdapiEntity) aModifiable).getMessageMultipleFormatModifications() );
      }
      pDone = true;
      return pDone;
    }
  }

  /**
   * Public and non-final so that CEntityStateSetter can extend it; sets the server state and, for
   * entities, checks for multiple state modifications, which listenNodeNDCHGR reports with the
   * double node flag.
   */
  public class CServerStateSetter extends CAdapiModifier implements IAdapiModifier
  {
    private static final String LIB_WHY = " SetServerState";
    private final int pState;

    CServerStateSetter( ITracer aTracer, int aState )
    {
      super( aTracer );
      pState = aState;
    }

    public int getServerState()
    {
      return pState;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        wTB.appendDescr( LIB_STATE, pState );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      aModifiable.setServerState( aStructIst, pState );
      if( aModifiable instanceof CAdapiEntity )
      {
        pMultipleModification = ((CAdapiEntity) aModifiable).hasMultipleStateModifications();
        if( pMultipleModification )
          setLogicalErrMess( ((CAdapiEntity) aModifiable).getMessageMultipleStateModifications() );
      }
      pDone = true;
      return pDone;
    }
  }

  /**
   * Sets the server style for an NDCSTL node; for entities a reported multiple modification sets
   * the same double-node path as the other setters.
   */
  class CServerStyleSetter extends CAdapiModifier implements IAdapiModifier
  {
    static final String LIB_WHY = " SetStyle";
    String pStyle;

    CServerStyleSetter( ITracer aTracer, String aStyle )
    {
      super( aTracer );
      pStyle = aStyle;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        wTB.appendDescr( LIB_STYLE, new String[] { pStyle } );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      aModifiable.setServerStyle( aStructIst, pStyle );
      if( aModifiable instanceof CAdapiEntity )
      {
        pMultipleModification = ((CAdapiEntity) aModifiable).hasMultipleFormatModifications();
        if( pMultipleModification )
          setLogicalErrMess( ((CAdapiEntity) aModifiable).getMessageMultipleStyleModifications() );
      }
      pDone = true;
      return pDone;
    }
  }

  /**
   * Sets the server title for an NDCTIT node; the trace also shows the ist index as numLine. It is
   * always done and the caller checks no result.
   */
  class CServerTitleSetter extends CAdapiModifier implements IAdapiModifier
  {
    static final String LIB_WHY = " SetTitle";
    String pTitle;

    CServerTitleSetter( ITracer aTracer, String aTitle )
    {
      super( aTracer );
      pTitle = aTitle;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        wTB.appendDescr( "numLine ", aStructIst.getIdx() );
        wTB.appendDescr( LIB_TITLE, new String[] { pTitle } );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      aModifiable.setServerTitle( aStructIst, pTitle );
      pDone = true;
      return pDone;
    }
  }

  /**
   * Shared by NDCHVL, which reads the value from argument 1, and NDCHVB, which reads it from the
   * first extension; both listeners report failure and multiple server value modifications.
   */
  class CServerValueSetter extends CAdapiModifier implements IAdapiModifier
  {
    static final String LIB_WHY = " SetValue";
    CStructResu pResu;

    CServerValueSetter( ITracer aTracer, CStructResu aResu )
    {
      super( aTracer );
      pResu = aResu;
    }

    @Override
    public boolean setAdapiModifiable( CStructIst aStructIst, IAdapiModifiable aModifiable )
    {
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_SET_MODIFIABLE );
        wTB.appendDescr( aStructIst );
        wTB.append( LIB_WHY );
        wTB.appendDescr( LIB_ENTITY_ID, new String[] { aModifiable.getEntityId() } );
        wTB.appendDescr( LIB_RESU, pResu );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      aModifiable.setServerValue( aStructIst, pResu );
      if( aModifiable instanceof CAdapiEntity )
      {
        pMultipleModification = ((CAdapiEntity) aModifiable).hasMultipleServerValueModifications();
        if( pMultipleModification )
          setLogicalErrMess( ((CAdapiEntity) aModifiable).getMessageMultipleServerValueModifications() );
      }
      pDone = true;
      return pDone;
    }
  }

  CAdapiRequest( IAdapiClient aAdapiClient, CIxvodexReply aIxvodexReply ) throws CCommException
  {
    super( aAdapiClient, aIxvodexReply );
    pAdapiClient = aAdapiClient;
  }

  /**
   * Variant that passes the action parameters on to the base request; both constructors also keep
   * the client in pAdapiClient.
   */
  public CAdapiRequest( IAdapiClient aAdapiClient, CIxvodexReply aIxvodexReply, ArrayList<Object> aParams ) throws CCommException
  {
    super( aAdapiClient, aIxvodexReply, aParams );
    pAdapiClient = aAdapiClient;
  }
  
  /**
   * Appends the node count after the base description, so descriptions and traces show how many
   * nodes this request has received.
   */
  @Override
  public StringBuilder addDescrInSB( StringBuilder aSB )
  {
    super.addDescrInSB(aSB);
    CStringFacilities.addInStringDescr(aSB, LABEL_NBNODES, pNbNodes);
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB( CTraceBuffer aTB )
  {
    super.addDescrInTB( aTB);
    aTB.appendDescr(LABEL_NBNODES, pNbNodes );
    return aTB;
  }

  /**
   * Before the base releases waiters, a temporary menu bar held by the reply becomes the client
   * menu bar unless a window was pushed during the request; listenException and listenSegment
   * apply the same rule.
   */
  @Override
  protected synchronized void breakWaiting( boolean aCompleteReply )
  {
    final CX3Reply wReply = getX3Reply();
    if( wReply.hasTempoAdapiMenuBar() && !wReply.hasPushedWindow() )
      getAdapiClient().setAdapiMenuBar( wReply.getTempoAdapiMenuBar() );
    super.breakWaiting( aCompleteReply);
  }
  
  /**
   * Rejects an edited value that contains a character matched by the client replace pattern. The
   * check runs for CLOB results, and for STRU results only when the install property
   * all.web.webserver.xml.formatter is true. A match raises CAdapiException why 15 with the
   * matched text in the localized message; any other exception in the check is rethrown as why 2
   * with its message.
   */
  private void handleUnformatNonXmlCharacter(CStructIstDatas aIstData) throws CAdapiException
  {
    try
    {
      final CInstallParams wParam = CInstallParams.getInstallParams( null);
      if( (wParam.getBoolProperty("all.web.webserver.xml.formatter", false) == true
          && aIstData.getEditedResuTyp() == CStructResu.X3TYP_STRU)
         || aIstData.getEditedResuTyp() == CStructResu.X3TYP_CLOB)
      {
        getAdapiClient().getTracer().trace("check replace non xml character in edit resu receive");

        final String wValueEdit = aIstData.getEditedValue();
        if(wValueEdit != null)
        {
          final Matcher  wMatcher = getAdapiClient().getReplaceCharacterPattern().matcher(wValueEdit);
          if( wMatcher.find() )
          {
            getAdapiClient().getTracer().trace("character replace! bad format receive, the field has not been edited");
            final String wMessage = String.format( getAdapiClient().getAdapiResources().getMessage( "error.xml.formatter" ), wMatcher.group( 0 ) );
            throw new CAdapiException( 15, wMessage ); 
          }
        }
      }
    }
    catch (CAdapiException e1)
    {
      throw e1;
    }
    catch (Exception e2)
    {
      throw new CAdapiException( 2, e2.getMessage() );
    }
  }
   
  /**
   * Converts an action parameter into ist datas before sending. It accepts a CStructIstDatas, an
   * element recognized by isIstDatasElmt, or a string. A string goes to the String overload when
   * isRemoteProtocolNum140 holds, an empty string otherwise yields the null ist datas, and any
   * other string or type ends in CCommException why 4 naming its class.
   */
  protected CStructIstDatas buildIstDatasOfAction( Object aParam ) throws CCommException
  {
    traceBuildIstDatas( aParam);
    
    CStructIstDatas wIstDatas = null;
    if( CStructIstDatas.isIstDatas( aParam ) )
      wIstDatas = (CStructIstDatas) aParam;
    else if( CStructIstDatas.isIstDatasElmt( aParam ) )
      wIstDatas = CStructIstDatas.buildEditedIstDatas( pTracer, (Element) aParam );
    else if( (aParam != null) && (aParam instanceof String) )
    {
      if( getAdapiClient().isRemoteProtocolNum140() )
        return buildIstDatasOfAction( (String) aParam );
      else if( ((String) aParam).length() == 0 )
        return CStructIstDatas.getIstDatasNull( pTracer );
    }
    
    if( wIstDatas == null )
    {
      final String wMess = getAdapiClient().getAdapiResources().getMessage( "error.no.istdatas", new Object[]{aParam.getClass().getName()} );
      throw new CCommException( 4, wMess );
    }
    
    // Without an ist, with edited result type 0, or when the ist does not designate a
    // CAdapiVariable, the datas go out unchanged.
    if( !wIstDatas.hasIst() )
      return wIstDatas;

    if( pTracer.isTraceDebugOn() )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "buildIstDatasOfAction" );
      wIstDatas.addDescrInTB( wTB );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
    final int wEdResuTyp = wIstDatas.getEditedResuTyp();
    if( wEdResuTyp == 0 )
      return wIstDatas;
    final Object wEntity = getAdapiClient().findModifiable( wIstDatas.getIst() );
    if( !(wEntity instanceof CAdapiVariable) )
       return wIstDatas;
    
    final CAdapiVariable wVariable = (CAdapiVariable) wEntity;
     
    try
    {  
      // Runs before any conversion, so an edited value holding a rejected character never reaches
      // unFormatData.
      handleUnformatNonXmlCharacter(wIstDatas);
      
      // Office variables skip formatting: when dirty, the browser result replaces the edited
      // value, and the datas are returned unchanged otherwise.
      if( wVariable.isInputTypeOffice() )
      {
        final CAdapiVariableOffice wVariableOffice = (CAdapiVariableOffice)wVariable ;
        if( wVariableOffice.isDirty() )
        {
          final CStructResu wBrowserResu = ((CAdapiVariableOffice) wVariable).getBrowserResu();
          wIstDatas.setValueWithResu( wBrowserResu );
        }
        return wIstDatas;
      }

      // Both formats start from the value read here, so if both flags are set the rough-format
      // result replaces the edit-format result. The resulting value is then recorded on the reply
      // as a SHOW instance, together with the variable format.
      if( wIstDatas.mustApplyFormat() )
      {
        final String wEditedValue = wIstDatas.getEditedValue();
        if( wIstDatas.hasEditFormat() )
          wIstDatas.setEditedValue( wVariable.formatDataAfterEdit( wEditedValue ) );
        if( wIstDatas.hasRoughFormat() )
          wIstDatas.setEditedValue( wVariable.formatRoughDataToShow( wEditedValue ) );
        final CAdapiInstance wAdapiInstance = this.getX3Reply().addAdapiInstance( 
            CAdapiInstance.newprevious( pTracer
                                      , wIstDatas.getIst()
                                      , EFormatKind.SHOW
                                      , wVariable.getFormat().getString()
                                      , wIstDatas.getEditedValue() )
            );
        traceBuildIstDatas( wAdapiInstance );
      }
      
      // The value sent is the unformatted form of the possibly reformatted edited value, typed
      // with the variable result type; the variable keeps these datas as its browser unformatted
      // value.
      wIstDatas.setValueProtected( wVariable.getResuTyp(), wVariable.unFormatData( wIstDatas.getEditedValue() ) );
      wVariable.setBrowserUnformatedValue( wIstDatas );
      return wIstDatas;
    }
    catch( CCommException e )
    {
      // A conversion failure is recorded on the reply as an EDIT target instance carrying the
      // exception and the variable, then rethrown to the caller.
      getX3Reply().addAdapiInstance( 
          CAdapiInstance.newtarget( pTracer
                                    , wIstDatas.getIst()
                                    , EFormatKind.EDIT
                                    , wVariable.getFormat().getString()
                                    , wIstDatas.getEditedValue()
                                    , e
                                    , wVariable)
                                    );
      throw e;
    }
  }

  /**
   * Handles adapi typed strings, which hold more than one caret: the part before the first caret
   * is the ist and the rest is a typed string. Example: for "p^q^r" the ist is read from "p" and
   * the typed string is "q^r". Strings with at most one caret, and ists that do not designate a
   * variable, fall back to the base conversion.
   */
  @Override
  protected CStructIstDatas buildIstDatasOfAction( String aAdapiTypedString ) throws CCommException
  {
    if( pTracer.isTraceDebugOn() )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "buildIstDatasOfAction" );
      wTB.appendDescr( LIB_ATS, new String[] { aAdapiTypedString } );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
        
    if( !isAdapiTypedString( aAdapiTypedString ) )
      return super.buildIstDatasOfAction( aAdapiTypedString );
    CStructIst wStructIst = getIstFromAdapiTypedString( aAdapiTypedString );
    if( pTracer.isTraceDebugOn() )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "buildIstDatasOfAction" );
      wTB.appendDescr( LIB_IST, wStructIst );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
    final Object wEntity = getAdapiClient().findModifiable( wStructIst );
    if( !(wEntity instanceof CAdapiVariable) )
      return super.buildIstDatasOfAction( aAdapiTypedString );
    final CAdapiVariable wVariable = (CAdapiVariable) wEntity;
    final String wTypedString = getTypedStringFromAdapiTypedString( aAdapiTypedString ); 
    // Result type and data both come from the typed string; only the data is unformatted through
    // the variable before the datas are built and stored on the variable.
    final int wTypeResu = CStructResu.getResuTypFromTypedString( pTracer, wTypedString );
    final String wValue = CStructResu.getDataFromTypedString( wTypedString );
    final String wUnformatedValue = wVariable.unFormatData( wValue );
    CStructIstDatas wIstDatas = new CStructIstDatas( pTracer, wTypeResu, wUnformatedValue );
    wVariable.setBrowserUnformatedValue( wIstDatas );
    if( pTracer.isTraceDebugOn() )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "buildIstDatasOfAction" );
      wTB.appendDescr( "Entity", new String[] { wVariable.getEntityId() } );
      wTB.appendDescr( LIB_TYPEDSTRING, new String[] { wTypedString } );
      wTB.appendDescr( LIB_FORMAT, new String[] { wVariable.getStrFormat() } );
      wTB.appendDescr( LIB_ISTDATA, wIstDatas );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
    return wIstDatas;
  }

  
  /**
   * Localized message with one value, followed by the modifier's own logical error message when it
   * has one, such as the not-right-modifiable text from a data source modifier.
   */
  private String buildListenNodeMessage( String aKeyMess, String aValue1, CAdapiModifier aModifier )
  {
    String wMess = getAdapiClient().getAdapiResources().getMessage( aKeyMess, new Object[]{ aValue1 } );
    if( aModifier.hasLogicalErrMess() )
      wMess = wMess.concat( aModifier.getLogicalErrMess() );
    return wMess;
  }

  /**
   * Two-value form used by the inserter and deleter listeners, which pass the line count first and
   * the target line second.
   */
  private String buildListenNodeMessage( String aKeyMess, String aValue1, String aValue2, CAdapiModifier aModifier )
  {
    String wMess = getAdapiClient().getAdapiResources().getMessage( aKeyMess, new Object[]{ aValue1, aValue2 } );
    if( aModifier.hasLogicalErrMess() )
      wMess = wMess.concat( aModifier.getLogicalErrMess() );
    return wMess;
  }
    

  /**
   * Narrows the base comm client; this request expects a CAdapiClient there.
   */
  CAdapiClient getAdapiClient()
  {
    return (CAdapiClient)pCommClient;
  }
  
  // the action follows the "$$" marker and the 4 characters of the type
  private int getAffSynchroneAction( String aMess, int aPos )
  {
    // Example: with the marker at position 0 in "$$TEMPOPEHello", the action covers characters 6
    // to 8, "OPE", which gives 1. MOD gives 2, CLO gives 3, and any other text gives 0; a message
    // too short for the substring is caught, traced and also gives 0.
    int wPosStart = aPos + 2 + 4;
    int wPosEnd = wPosStart + 3;
    try
    {
      String wAction = aMess.substring( wPosStart, wPosEnd );
      if( pTracer.isTraceDebugOn() )
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( "getAffSynchroneAction" );
        wTB.appendDescr( "PosStart", wPosStart );
        wTB.appendDescr( "PosEnd", wPosEnd );
        wTB.appendDescr( "wAction", new String[] { wAction } );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      if( wAction.equals( "MOD" ) )
        return 2;
      if( wAction.equals( "OPE" ) )
        return 1;
      if( wAction.equals( "CLO" ) )
        return 3;
    }
    catch( Exception e )
    {
      pTracer.trace( this, "getAffSynchroneAction", e );
    }
    return 0;
  }

  // the type is the 4 characters following the "$$" marker
  private int getAffSynchroneType( String aMess, int aPos )
  {
    // Example: for "$$TEMPOPEHello" with the marker at 0, characters 2 to 5 are "TEMP", giving 12.
    // The other recognized codes map to 14, 13, 20, 21 and 25; unknown codes, and messages too
    // short for the substring, give 0.
    int wPosStart = aPos + 2;
    int wPosEnd = wPosStart + 4;
    try
    {
      String wType = aMess.substring( wPosStart, wPosEnd );
      if( pTracer.isTraceDebugOn() )
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( "getAffSynchroneType" );
        wTB.appendDescr( "PosStart", wPosStart );
        wTB.appendDescr( "PosEnd", wPosEnd );
        wTB.appendDescr( "Type", new String[] { wType } );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      if( wType.equals( "PROG" ) )
        return 14;
      if( wType.equals( "VLC_" ) )
        return 13;
      if( wType.equals( "SESS" ) )
        return 20;
      if( wType.equals( "TEMP" ) )
        return 12;
      if( wType.equals( "DBG_" ) )
        return 21;
      if( wType.equals( "VOIC" ) )
            return 25;
    }
    catch( Exception e )
    {
      pTracer.trace( this, "getAffSynchroneType", e );
    }
    return 0;
  }

  /**
   * Everything before the first caret; needs at least one caret, which isAdapiTypedString ensures
   * on the path through buildIstDatasOfAction.
   */
  private CStructIst getIstFromAdapiTypedString( String aAdapiTypedString )
  {
    return new CStructIst( pTracer, aAdapiTypedString.substring( 0, aAdapiTypedString.indexOf( ARG_VALUES_SEPARATOR ) ) );
  }

  /**
   * Everything after the first caret, later carets included.
   */
  private String getTypedStringFromAdapiTypedString( String aAdapiTypedString )
  {
    return aAdapiTypedString.substring( aAdapiTypedString.indexOf( ARG_VALUES_SEPARATOR ) + 1 );
  }

  /**
   * Narrows the base reply; the reply of this request is a CX3Reply.
   */
  @Override
  public CX3Reply getX3Reply()
  {
    return (CX3Reply) super.pReply;
  }

  /**
   * More than one caret is needed, so "a^b" is not a typed string while "a^b^c" is.
   */
  private boolean isAdapiTypedString( String aAdapiTypedString )
  {
    return ( CStringFacilities.countChar( ARG_VALUES_SEPARATOR, aAdapiTypedString ) > 1 );
  }

  /**
   * Example: params [p0, p1, "x", "y"] become [p0, p1, [STRU x, STRU y]]. Removal runs from the
   * end so the indices still to remove stay valid; with only two params an empty list is appended.
   */
  void listenActionArgsBRWRAPIDESEL( CAdapiClient aAdapiClient, ArrayList<Object> aParams ) throws CCommException
  {
    final int wNbArgs    = aParams.size(); 
    final ArrayList<CStructResu> wTabOfResus = new ArrayList<CStructResu>();
    
    for( int wI = 2; wI < wNbArgs ; ++wI )
    {
      final String wColValue = (String) aParams.get( wI );
      wTabOfResus.add( new CStructResu( pTracer, CStructResu.X3TYP_STRU, wColValue ) ); 
    }
    for( int wI = wNbArgs - 1; wI >= 2; --wI )
      aParams.remove( wI );
    aParams.add( wTabOfResus );
  }
  
  /**
   * Accepts parameter 1 as a CStructIst or its string form and requires a line ist. The key of the
   * designated line is appended, and when that line is a node its recursive left list marks the
   * node index as expanded before the request goes out.
   */
  void listenActionArgsDOLEFTLISTLINE( CAdapiClient aAdapiClient, ArrayList<Object> aParams ) throws CAdapiException
  {
    final Object wParam = aParams.get( 1 );
    CStructIst wArgIst = null;
    if( wParam instanceof CStructIst )
      wArgIst = (CStructIst)wParam;
    else if( wParam instanceof String )
       wArgIst = new CStructIst( pTracer, (String)wParam );
    else
      throw new  CAdapiException( CAdapiException.ARG_WRONG, "need a \"CStructIst\" or a \"String\" !" );

    if( !wArgIst.isLineIst() )
      throw new CAdapiException( CAdapiException.ARG_WRONG, "need a \"line\" ist !");
    
    final CAdapiLeftListLine wLeftListLine = (CAdapiLeftListLine)aAdapiClient.findModifiable( wArgIst );
    if( wLeftListLine instanceof CAdapiLeftListLineNode )
    {
      CAdapiLeftListLineNode  wLeftListNode = (CAdapiLeftListLineNode)wLeftListLine;
      wLeftListNode.getLeftListRecursiv().setNodeIdToExpanded(wArgIst.getIdx() );
    }
    aParams.add( wLeftListLine.getCle() );
    // The line is reset to 0 only after the lookup, which used the original line, and the ist then
    // replaces parameter 1.
    wArgIst.setLine( 0 );
    aParams.set( 1, wArgIst );
    if( pTracer.traceLevelFilter( 9 ) )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      
      wTB.appendMethodName( LIB_METHOD_LISTEN_ARGS_DOLEFTLISTLINE );
      final int wMax = aParams.size();
      wTB.appendDescr( "nbParams", wMax );
      if( wMax > 0 )
        for( int wI = 0; wI < wMax; wI++ )
          wTB.appendDescr( "ParamClass", new String[] { CStringFacilities.getClasseName( aParams.get( wI ).getClass() ) } );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
  }
  
  /**
   * Appends the key of the last line held by the list that parameter 1 designates; an empty list
   * appends nothing.
   */
  void listenActionArgsLIST_PAGE_DOWN( CAdapiClient aAdapiClient, ArrayList<Object> aParams )
  {
    final CAdapiLeftList wLeftList = retrieveAdapiLeftList( aAdapiClient, aParams );
    final CAdapiLeftListLine wLeftListLine = wLeftList.getLastLine();
    if( wLeftListLine != null )
      aParams.add( wLeftListLine.getCle() );
  }

  /**
   * Same as page down, but with the key of the first line.
   */
  void listenActionArgsLIST_PAGE_UP( CAdapiClient aAdapiClient, ArrayList<Object> aParams )
  {
    final CAdapiLeftList wLeftList = retrieveAdapiLeftList( aAdapiClient, aParams );
    final CAdapiLeftListLine wLeftListLine = wLeftList.getFirstLine();
    if( wLeftListLine != null )
      aParams.add( wLeftListLine.getCle() ); 
  }

  
  /**
   * Parameters 2 and 3 are caret-separated lists read in step, the n-th ist with the n-th action.
   * Example: "A^B" and "1^0" give two picked lines, A with action 1 and B with action 0. Each ist
   * needs a numeric action token, or the loop throws. Previously picked ists are cleared first;
   * each line then gets the browser state of its picked line and is recorded on the client.
   */
  void listenActionArgsPICKING( CAdapiClient aAdapiClient, ArrayList<Object> aParams )
  {
    StringTokenizer wSTAdxids = new StringTokenizer( (String) aParams.get( 2 ), String.valueOf('^') );
    StringTokenizer wSTActions = new StringTokenizer( (String) aParams.get( 3 ), String.valueOf('^') );
    getAdapiClient().clearAdxIstsOfPickedLines();
    while( wSTAdxids.hasMoreTokens() )
    {
      CStructIst wStructIst = new CStructIst( pTracer, wSTAdxids.nextToken() );
      Integer wAction = new Integer(wSTActions.nextToken());
      CAdapiPickedLine wAdapiPickedLine = new CAdapiPickedLine( pTracer, wStructIst, wAction);
      getAdapiClient().traverseSettable( wStructIst, new CLeftListLineSelecter( pTracer, wAdapiPickedLine.getBrowserState() ) );
      getAdapiClient().addAdxIstOfPickedLines(wAdapiPickedLine);
    }
    // Index 3 is removed before index 2 so that index 2 still points at the ist list when it is
    // removed.
    aParams.remove( 3 );
    aParams.remove( 2 );
    if( pTracer.traceLevelFilter( 9 ) )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "listenActionArgsPICKING" );
      wTB.appendDescr( "NbPickedLines", wSTAdxids.countTokens() );
      wTB.appendDescr( "NbParamsAfter", aParams.size() );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
  }
  
  /**
   * Stores the exception on the request and, as in breakWaiting, applies a pending temporary menu
   * bar when no window was pushed; it returns true on every call.
   */
  public boolean listenException( Throwable aExcept )
  {
    if( pTracer.isTraceParametersOn() )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "listenException" );
      wTB.appendDescr( "Throwable", aExcept.getClass() );
      if( pTracer.isTraceDebugOn() )
        wTB.append( '\n' ).appendDescr( aExcept );
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    setMemorizedException( aExcept );
    final CX3Reply wReply = getX3Reply();
    if(wReply.hasTempoAdapiMenuBar() && !wReply.hasPushedWindow())
    	getAdapiClient().setAdapiMenuBar(wReply.getTempoAdapiMenuBar());
    return true;
  }
  
  /**
   * The action id comes from the first property of the first extension; when that extension is not
   * a property list nothing is done and the node still counts as handled. An AskGetFile action,
   * compared ignoring case, first downloads the remote file and adds the returned path as
   * xTECHFILEID before the ask-UI action is built. Any CException is answered at once with an
   * automatic reply, and the segment is marked auto-replied.
   */
  protected boolean listenNodeND_ASK( CSegmentNode aSegmentNode ) throws CCommException
  {
    String wActionId = "AskUi_action_unknown";
    final CNodeExtend wNodeExtend = ((CSegmentNodeExtended)aSegmentNode).getNodeExtend( 0 );
    if( wNodeExtend instanceof CNodeExtendProperties )
    {
      final CNodeExtendProperties wExtendProperties = (CNodeExtendProperties) wNodeExtend;
      final CStructProperty wProperty = wExtendProperties.getOneProperty( 0 );
      wActionId = wProperty.getStrValue();
      if( pTracer.traceLevelFilter( 9 ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_LISTEN_ND_ASK );
        wTB.append( LIB_ASKUI );
        wTB.appendDescr( "Action", new String[] { wActionId } );
        wExtendProperties.addDescrInTB( wTB );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      try
      {
        String wServerTempFilePath = "";
        if( wActionId.equalsIgnoreCase( "AskGetFile" ) )
        {
          wServerTempFilePath = listenNodeND_ASKGetFile( wExtendProperties );
          wExtendProperties.addProperty( "xTECHFILEID", wServerTempFilePath );
        }
        getX3Reply().setAskUiAction( listenNodeND_ASKBuildAskUiAction( wExtendProperties ) );
      }
      catch( CException e )
      {
        listenNodeND_ASKSendAutoReply( e.getWhy(), e.getMessage() );
        aSegmentNode.setAutoReplied();
      }
    }
    return true;
  }

  /**
   * Copies each property into the action, with the id lower-cased and the value read through
   * getStrValueNotNull.
   */
  protected CAdapiAskUiAction listenNodeND_ASKBuildAskUiAction( CNodeExtendProperties aExtendProperties )
  {
    final CAdapiAskUiAction wAskUiAction = new CAdapiAskUiAction();
    final int wMax = aExtendProperties.getSize();
    for( int wI = 0; wI < wMax; wI++ )
    {
      final CStructProperty wProperty = aExtendProperties.getOneProperty( wI );
      wAskUiAction.addOneParam( wProperty.getId().toLowerCase(), wProperty.getStrValueNotNull() );
    }
    if( pTracer.isTraceDebugOn() )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_ND_ASK_BUILDUIACTION );
      wAskUiAction.addDescrInTB( wTB );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
    return wAskUiAction;
  }
  
  /**
   * Reads UIRemotePathFile and downloads it through a new file manager whose progress shows as
   * temporary messages; the caller stores the returned string as xTECHFILEID.
   */
  protected String listenNodeND_ASKGetFile( CNodeExtendProperties aExtendProperties ) throws CException
  {
    final String wRemoteFileDescriber = aExtendProperties.getOnePropertyValue( "UIRemotePathFile" );
    if (pTracer.isTraceDebugOn())
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_ND_ASK_GETFILE );
      wTB.appendDescr( "RemoteFileDescriber", new String[] { wRemoteFileDescriber } );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
    final CDownloadListner wDownloadListner = new CDownloadListner( getAdapiClient() );
    return getAdapiClient().getNewIxvodexFileManager( wDownloadListner ).getFile( wRemoteFileDescriber );
  }
  
  /**
   * Sends "why,message" as a STRU value in an action segment built for the remote protocol; why 3
   * with text "no file" gives "3,no file".
   */
  protected void listenNodeND_ASKSendAutoReply( int aNumError, String aExplaination ) throws CCommException
  {
    final StringBuilder wResponse = new StringBuilder();
    wResponse.append( aNumError );
    wResponse.append( ',' );
    wResponse.append( aExplaination );

    final CStructIstDatas wIstDatas = new CStructIstDatas( pTracer, CStructResu.X3TYP_STRU, wResponse.toString() );
    final int wProtocolNum            = getIxvodexClient().getRemoteProtocolNum();
    final CSegmentAction wSegReplyAction = CSegmentActionFactory.buildSegmentAction(this.pTracer, true, wProtocolNum, 1080, wIstDatas);
    try
    {
      // A JULIET client writes through the connection client; other clients write through the
      // Ixvodex client. Any write failure becomes a why-4 CCommException.
      if (getAdapiClient().getTypeClient() == IIxvodexClient.ETypeClient.JULIET)
        pConnClient.writeSegment( wSegReplyAction );
      else
        getIxvodexClient().writeSegment( wSegReplyAction, false );
    }
    catch (Exception e)
    {
      final String wErrMess = pIxvodexClient.getIxvodexResources().getMessCantSendAutomaticReply( "ND_ASK" );
      throw new CCommException( CCommException.CANT_SEND, e, wErrMess );
    }
  }

  /**
   * A close first cancels a pending TEMPON open: while the counter is positive it is decremented
   * and no window is popped. Otherwise the client's requester window stack is popped and the reply
   * records the popped window.
   */
  public boolean listenNodeND_CLF( CSegmentNode aSegmentNode ) throws CCommException
  {
    CNodeArgIst wIst = aSegmentNode.getNodeArgIst( 0 );
    if( pNbNodeOpenTempon > 0 )
    {
      if( pTracer.isTraceCallsOn() )
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_LISTEN_ND_CLF );
        wTB.appendDescr( wIst );
        wTB.append( " Close Window TEMPON => nothing to do" );
        pTracer.trace( this, 1, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      
      pNbNodeOpenTempon--;
      return true;
    }
    
    final CAdapiStackedWindow wAdapiStackedWindow = getAdapiClient().popRequesterWindow();
    final CX3Reply wX3Reply = getX3Reply();
    wX3Reply.addPopedWindow( wAdapiStackedWindow );
    if( pTracer.isTraceDebugOn() )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_ND_CLF );
      wTB.appendDescr( "isWindowChanged", wX3Reply.isWindowChanged() );
      wTB.appendDescr( "hasPopedWindow", wX3Reply.hasPopedWindow() );
      wTB.appendDescr( "getNbPopedWindows", wX3Reply.getNbPopedWindows() );
      wTB.appendDescr( "LastPopedWindowId", new String[] { wX3Reply.getLastPopedWindowId() } );
      aSegmentNode.addDescrInTB( wTB );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
    return true;
  }

  /**
   * With a left list controller, the list the ist designates starts loading before the base
   * handling runs.
   */
  @Override
  protected boolean listenNodeND_DCL( CSegmentNode aSegmentNode ) throws CCommException
  {
    if( getAdapiClient().hasLeftListControler() )
    {
      CNodeArgIst wArgIst = aSegmentNode.getNodeArgIst( 0 );
      getAdapiClient().getLeftListControler().startLoading( wArgIst.getStructIst() );
    }
    return super.listenNodeND_DCL( aSegmentNode );
  }

  /**
   * With a left list controller, loading of the designated list stops before the base handling
   * runs.
   */
  @Override
  protected boolean listenNodeND_FCL( CSegmentNode aSegmentNode ) throws CCommException
  {
    if( getAdapiClient().hasLeftListControler() )
    {
      CNodeArgIst wArgIst = aSegmentNode.getNodeArgIst( 0 );
      getAdapiClient().getLeftListControler().stopLoading( wArgIst.getStructIst() );
    }
    return super.listenNodeND_FCL( aSegmentNode );
  }

  /**
   * The controller decides whether loading continues, and the node is answered with a one-byte
   * reply, 1 to continue and 0 to stop; without a controller the base handler answers.
   */
  @Override
  protected boolean listenNodeND_ICL( CSegmentNode aSegmentNode ) throws CCommException
  {
    boolean wHasLeftListControler = getAdapiClient().hasLeftListControler();
    if( wHasLeftListControler )
    {
      CNodeArgIst wArgIst = aSegmentNode.getNodeArgIst( 0 );
      byte wReply = getAdapiClient().getLeftListControler().mustLoadingContinue( wArgIst.getStructIst() ) ?
                      (byte)1 :
                      (byte)0;
      if( pTracer.isTraceDebugOn() )
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( "listenNodeND_ICL" );
        wTB.appendDescr( wArgIst );
        wTB.appendDescr( "HasLeftListControler", wHasLeftListControler );
        wTB.appendDescr( "Reply", wReply );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      return sendReplyBinByte( aSegmentNode, wReply );
    }
    else
      return super.listenNodeND_ICL( aSegmentNode );
  }

  /**
   * Stores the text on the reply as a request to open a session.
   */
  public boolean listenNodeND_NAP( CSegmentNode aSegmentNode ) throws CCommException
  {
    String wTxt = aSegmentNode.getNodeArgString( 0 ).getStringValue();
    if( pTracer.isTraceDebugOn() )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_ND_NAP );
      wTB.appendDescr( LIB_TEXT, new String[] { wTxt } );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
    getX3Reply().setAskOpenSession( wTxt );
    return true;
  }

  /**
   * Reads the ist, a byte table type and a short line count. On failure the logical error is
   * registered under the full id that the remote protocol definition gives to node 927232, the id
   * listenSegment routes here, and the segment gets the logical error flag.
   */
  public boolean listenNodeNDAFTB(CSegmentNode aSegmentNode) throws CCommException
  {
    final CNodeArgIst wArgIst = aSegmentNode.getNodeArgIst(0);
    final int wAffTbState = aSegmentNode.getNodeArgByte(1).getIntValue();
    final int wNbLines = aSegmentNode.getNodeArgShort(2).getIntValue();
    final CDataSrcAffStateSetter wDataSrcAffStateSetter = new CDataSrcAffStateSetter( pTracer, wAffTbState, wNbLines);
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), wDataSrcAffStateSetter );
    if( !wDataSrcAffStateSetter.done() )
    {
      final String wState = CAdapiDataSrc.aftbTypToString( wAffTbState);
      final String wMessLE = buildListenNodeMessage("error.affstate", wState, wDataSrcAffStateSetter );    
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, CProtocolDefs.getProtocoleDefs().getProtocolDef(
                                            getConn().getRemoteProtocolNum() ).findNode( pTracer, 927232 ).getFullIdInString(),
                                            wArgIst.getStructIst().toStringDescr(), wMessLE );
      aSegmentNode.setLogicalErrFlag();
    }
    return true;
  }
  
  
  /**
   * The color is applied without any check of done or of multiple modifications.
   */
  public boolean listenNodeNDCHCR(CSegmentNode aSegmentNode) throws CCommException
  {
    final CNodeArgIst  wArgIst = aSegmentNode.getNodeArgIst(0);
    final int wColor           = aSegmentNode.getNodeArgByte(1).getIntValue();
    if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDCHCR);
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( LIB_COLOR, wColor);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), new CServerColorSetter( pTracer, wColor) );
    return true;
  }

  /**
   * Applies the format. When setServerFormat inferred an entity state and the ist designates a
   * cell, the ist line is set to -1 and that state is applied with a CEntityStateSetter on the
   * same ist. A format left undone becomes a logical error; a reported multiple modification
   * becomes the double node flag instead.
   */
  public boolean listenNodeNDCHFM(CSegmentNode aSegmentNode) throws CCommException
  {
    final CNodeArgIst  wArgIst  = aSegmentNode.getNodeArgIst(0);
    final String wFormat        = aSegmentNode.getNodeArgString(1).getStringValue();
    if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDCHFM);
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( LIB_FORMAT, new String[] {wFormat} );
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    final CServerFormatSetter wFormatSetter =  new CServerFormatSetter( pTracer, wFormat);
    final CStructIst wIst = wArgIst.getStructIst();
    getAdapiClient().traverseSettable( wIst, wFormatSetter );
    if( wFormatSetter.hasInferredState() && wArgIst.getStructIst().isCellIst() )
    {
    	wIst.setLine( -1 );
      if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_LISTEN_NDCHFM);
        wTB.appendDescr( wIst );
        wTB.appendDescr( "InferredEntityState", new String[] {CAdapiEntity.stateToString(wFormatSetter.getInferredState()) });
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }
      final CEntityStateSetter wStateSetter = new CEntityStateSetter( pTracer, wFormatSetter.getInferredState());
      getAdapiClient().traverseSettable( wIst, wStateSetter);
    }
    if( !wFormatSetter.done() )
    {
      final String wMessLE = buildListenNodeMessage("error.setter.format", wFormat, wFormatSetter );
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDCHFM, wArgIst.getStructIst().toStringDescr(), wMessLE );
      aSegmentNode.setLogicalErrFlag();
    }
    else if( wFormatSetter.hasMultipleModification() )
    {
      final String wMess = wFormatSetter.getLogicalErrMess();
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDCHFM, wArgIst.getStructIst().toStringDescr(), wMess );
      aSegmentNode.setDoubleNodeFlag();
    }
    return true;
  }

  /**
   * Undone gives error.setter.state with the state as text, plus the setter's own message and the
   * logical error flag; a multiple state modification gives the entity's message and the double
   * node flag.
   */
  public boolean listenNodeNDCHGR( CSegmentNode aSegmentNode ) throws CCommException
  {
    final CNodeArgIst  wArgIst  = aSegmentNode.getNodeArgIst( 0 );
    final int wState            = aSegmentNode.getNodeArgByte( 1 ).getIntValue();
    if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDCHGR);
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( LIB_STATE, wState);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    final CServerStateSetter wStateSetter = new CServerStateSetter( pTracer, wState);
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), wStateSetter );
    if( !wStateSetter.done() )
    {
      final String wMessLE = buildListenNodeMessage("error.setter.state",CAdapiEntity.serverStateToString(wState), wStateSetter );
      
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDCHGR, wArgIst.getStructIst().toStringDescr(), wMessLE);
      aSegmentNode.setLogicalErrFlag();
    }
    else if( wStateSetter.hasMultipleModification() )
    {
      final String wMessDN = wStateSetter.getLogicalErrMess();
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDCHGR, wArgIst.getStructIst().toStringDescr(), wMessDN);
      aSegmentNode.setDoubleNodeFlag();
    }
    return true;
  }
  
  /**
   * The value comes from the first extension rather than an argument; on failure the message
   * quotes the value length, not the value itself.
   */
  public boolean listenNodeNDCHVB(CSegmentNode aSegmentNode) throws CCommException
  {
    final CNodeArgIst  wArgIst    = aSegmentNode.getNodeArgIst(0);
    final CNodeExtendResu wExtendResu =((CSegmentNodeExtended) aSegmentNode).getNodeExtendResu( 0 );     
    if( pTracer.isTraceDebugOn() )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDCHVB);
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( wExtendResu.getValueResu());
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    final CServerValueSetter wValueSetter = new CServerValueSetter( pTracer, wExtendResu.getValueResu());
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), wValueSetter);
    if( !wValueSetter.done() )
    {
      final String wBlobSize = String.valueOf(wExtendResu.getValueResu().getValueLength());      
      final String wMessLE = buildListenNodeMessage("error.setter.blob", wBlobSize, wValueSetter );
      
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDCHVB, wArgIst.getStructIst().toStringDescr (), wMessLE);  
      aSegmentNode.setLogicalErrFlag();
    }
    else if( wValueSetter.hasMultipleModification() )
    {
      final String wMessDN = wValueSetter.getLogicalErrMess();
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDCHVB, wArgIst.getStructIst().toStringDescr (), wMessDN );
      aSegmentNode.setDoubleNodeFlag();
    }
    return true;
  }
  
  /**
   * The value comes from argument 1; on failure the message quotes that argument's description.
   */
  public boolean listenNodeNDCHVL( CSegmentNode aSegmentNode ) throws CCommException
  {
    final CNodeArgIst  wArgIst  = aSegmentNode.getNodeArgIst( 0 );
    final CNodeArgResu wArgResu = aSegmentNode.getNodeArgResu( 1 );
    if( pTracer.traceLevelFilter( 9 ) )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDCHVL);
      wTB.appendDescr( LIB_IST, new String[] {wArgIst.toStringDescr()});
      aSegmentNode.addDescrInTB( wTB );
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    final CServerValueSetter wValueSetter = new CServerValueSetter( pTracer, wArgResu.getResu());
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), wValueSetter);
    if( !wValueSetter.done() )
    {
      final String wMessLE = buildListenNodeMessage("error.setter.value", wArgResu.toStringDescr(), wValueSetter );
      
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDCHVL, wArgIst.getStructIst().toStringDescr(), wMessLE );  
      aSegmentNode.setLogicalErrFlag();
    }
    else if( wValueSetter.hasMultipleModification() )
    {
      final String wMessDN = wValueSetter.getLogicalErrMess();
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDCHVL, wArgIst.getStructIst().toStringDescr(), wMessDN );
      aSegmentNode.setDoubleNodeFlag();
    }
    return true;
  }
  
  /**
   * Style setting with the same done and multiple-modification reporting as the format and state
   * listeners.
   */
  public boolean listenNodeNDCSTL(CSegmentNode aSegmentNode) throws CCommException
  {
    final CNodeArgIst  wArgIst  = aSegmentNode.getNodeArgIst(0);
    final String wStyle         = aSegmentNode.getNodeArgString(1).getStringValue();
    if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDCSTL);
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( LIB_STYLE, new String[] {wStyle} );
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    final CServerStyleSetter wStyleSetter = new CServerStyleSetter( pTracer, wStyle);
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), wStyleSetter);
    if( !wStyleSetter.done() )
    {
      final String wMessLE = buildListenNodeMessage("error.setter.style", wStyle, wStyleSetter );
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDCHST, wArgIst.getStructIst().toStringDescr(), wMessLE );
      aSegmentNode.setLogicalErrFlag();
    }
    else if( wStyleSetter.hasMultipleModification() )
    {
      final String wMess = wStyleSetter.getLogicalErrMess();
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDCHST, wArgIst.getStructIst().toStringDescr(), wMess );
      aSegmentNode.setDoubleNodeFlag();
    }
    return true;
  }

  /**
   * Traces the title and the whole segment; no result is checked.
   */
  public boolean listenNodeNDCTIT(CSegmentNode aSegmentNode) throws CCommException
  {
    final CNodeArgIst  wArgIst  = aSegmentNode.getNodeArgIst(0);
    final String wTitle       = aSegmentNode.getNodeArgString(1).getStringValue();
    if( pTracer.isTraceDebugOn() && pTracer.traceModuleFilter( "mod" ) )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDCTIT);
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( LIB_TITLE, new String[] {wTitle} );
      aSegmentNode.addDescrInTB( wTB );
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), new CServerTitleSetter( pTracer, wTitle) );
    return true;
  }
  
  /**
   * Disabled-choice state taken from the byte argument; the setter reports done on every call, so
   * there is nothing to report.
   */
  public boolean listenNodeNDDSLB(CSegmentNode aSegmentNode) throws CCommException
  {
    final CNodeArgIst  wArgIst  = aSegmentNode.getNodeArgIst( 0 );
    final int wState            = aSegmentNode.getNodeArgByte( 1 ).getIntValue();
    if( pTracer.isTraceDebugOn() )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDDSLB );
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( LIB_STATE, wState);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), new CDeasbledChoiceSetter( pTracer, wState) );
    return true;
  }

  /**
   * Selects by key with state 16; an undone selection yields error.llline.selecter with the key
   * description and the logical error flag.
   */
  public boolean listenNodeNDGLAR( CSegmentNode aSegmentNode ) throws CCommException
  {
    final CNodeArgIst  wArgIst = aSegmentNode.getNodeArgIst(0);
    final CNodeArgTblResu wCle = aSegmentNode.getNodeArgTblResuOld( 1 ); 
    if( pTracer.isTraceDebugOn() )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDGLAR );
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( wCle );
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    final CLeftListSelecterByKey wLeftListLineSelecter = new CLeftListSelecterByKey( pTracer, 16, wCle);
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), wLeftListLineSelecter );
    if( !wLeftListLineSelecter.done() )
    {
      final String wMessLE = buildListenNodeMessage("error.llline.selecter" , wCle.toStringDescr(), wLeftListLineSelecter );
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDGLAR, wArgIst.getStructIst().toStringDescr(), wMessLE );  
      aSegmentNode.setLogicalErrFlag();
    }
    return true;
  }
  
  /**
   * Errors are detected through hasLogicalErrMess, so both a wrong target and a dimension overflow
   * after a successful insert are reported, with the line count and target line in the message.
   */
  public boolean listenNodeNDINSLI( CSegmentNode aSegmentNode ) throws CCommException
  {
    final CNodeArgIst  wArgIst  = aSegmentNode.getNodeArgIst( 0 );
    final int wTargetLine       = aSegmentNode.getNodeArgShort( 1 ).getIntValue();
    final int wNbLines          = aSegmentNode.getNodeArgShort( 2 ).getIntValue();
    if( pTracer.isTraceDebugOn() )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDINSLI);
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( LIB_TARGET_LINE, wTargetLine);
      wTB.appendDescr( LIB_NB_LINES, wNbLines);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    final CDataSrcInserter wDataSrcInserter = new CDataSrcInserter( pTracer, wTargetLine, wNbLines);
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), wDataSrcInserter );
    if( wDataSrcInserter.hasLogicalErrMess() )
    {
      final String wMessLE = buildListenNodeMessage("error.inserter", String.valueOf(wNbLines),
                                                                    String.valueOf(wTargetLine), wDataSrcInserter );
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDINSLI, wArgIst.getStructIst().toStringDescr(), wMessLE );  
      aSegmentNode.setLogicalErrFlag();
    }
    return true;
  }

  /**
   * Only box type 14 whose text, argument 2, has a "$$" marker at position 0 or 1 is handled here
   * as a synchronous message; everything else goes to the base handler.
   */
  @Override
  protected boolean listenNodeNDOBOXI( CSegmentNode aSegmentNode ) throws CCommException
  {
    final int wTypeBox = aSegmentNode.getNodeArgByte( 0 ).getByteValue();
    if( wTypeBox == 14 )
    {
      String wMessText = aSegmentNode.getNodeArgString( 2 ).getStringValue();
      final int wPos = wMessText.indexOf( "$$" );
      if( (wPos == 0) || (wPos == 1) )
      {
        String wMessTitre = aSegmentNode.getNodeArgString( 3 ).getStringValue();
        // wSleep, read from argument 4, is replaced by the client's maximum time before automatic
        // hang-up for type 20; type 21 with action 3 is turned into type 22.
        int wSleep = aSegmentNode.getNodeArgByte( 4 ).getByteValue();
        wMessText = wMessText.replace( '\r', ' ' );
        wMessTitre = wMessTitre.replace( '\r', ' ' );
        int wAffSynchroneType = getAffSynchroneType( wMessText, wPos );
        int wAffSynchroneAction = getAffSynchroneAction( wMessText, wPos );
        if( wAffSynchroneType == 20 )
          wSleep = ((CAdapiClient)pCommClient).getMaxTimeBeforeAutomaticHangUp();
        else if( (wAffSynchroneType == 21) && (wAffSynchroneAction == 3) )
          wAffSynchroneType = 22;
        // Keeps the text after the nine-character prefix.
        wMessText = removeAffSynchronePrefix( wMessText, wPos );
        if( pTracer.isTraceDebugOn() )
        {
          CTraceBuffer wTB = pTracer.popTraceBuffer();
          wTB.appendMethodName( "listenSegment" );
          wTB.append( aSegmentNode.getNodeIdInString() );
          String wLibType = CAdapi.affSynchroneTypeToString( wAffSynchroneType );
          wTB.appendDescr( "MessType", wAffSynchroneType, (wLibType != null) ? wLibType : "unknown type" );
          String wLibAction = CAdapi.affSynchroneActionToString( wAffSynchroneAction );
          wTB.appendDescr( LIB_MESS_ACT, wAffSynchroneAction, (wLibAction != null) ? wLibAction : "unknown action" );
          wTB.appendDescr( "MessText", new String[] { wMessText.replace( '\n', '.' ) } );
          wTB.appendDescr( "TypeMess", new String[] { wMessTitre.replace( '\n', '.' ) } );
          aSegmentNode.addDescrInTB( wTB );
          pTracer.trace( this, 9, wTB );
          pTracer.pushTraceBuffer( wTB );
        }
        // A new CAdapiMessage is pushed unless the type is 13 and the client already holds
        // messages; only type 22 messages are also added to this reply, and
        // setFlagsMessagesSynchrones receives the message's debug flag.
        Vector<CAdapiMessage> vec = getAdapiClient().getAffSynchroneMessagesV();
        if (vec.size()==0 || wAffSynchroneType != 13){
          final CAdapiMessage wAdapiMessage = new CAdapiMessage( pTracer, wAffSynchroneType, wAffSynchroneAction, wMessText, 
                                                                 wMessTitre, -1, wSleep, -1);
          ((CAdapiClient)pCommClient).pushAffSynchroneMessage( wAdapiMessage);
          setFlagsMessagesSynchrones(wAdapiMessage.isAffSynchroneDebug());
          if (wAffSynchroneType == 22)
            pIxvodexReply.addMessage(wAdapiMessage);
        }
        else{
          // a VLC_ message updates the last pushed message
          CAdapiMessage mess = vec.get(vec.size()-1);
          // String.split drops trailing empty parts. Example: text "^42" gives ["", "42"] and sets
          // only the number, "Load^7" sets text Load and number 7, and "Load^" yields one part and
          // changes nothing. The title needs three parts, each non-empty one applied: "T^^S" sets
          // title T and suite S, while "T^L^" yields two parts and is ignored.
          String l[] = wMessText.split("\\^");
          String m[] = wMessTitre.split("\\^");
          if (l.length==2){
            mess.getVLC_LibText();
            if("".equals(l[0])){
              mess.setpVLC_LibNum(l[1]);
            }else{
              mess.setpVLC_LibText(l[0]);
              mess.setpVLC_LibNum(l[1]);
          }
          }
          if (m.length==3){
            if(!"".equals(m[0])){
              mess.setpTitle(m[0]);
            }
            if(!"".equals(m[1])){
              mess.setpLib(m[1]);
            }
            if(!"".equals(m[2])){
              mess.setpVLC_LibSuite(m[2]);
            }
            
          }
        }
        // Each synchronous message is acknowledged at once with button 5, and the segment is
        // marked auto-replied.
        final int wDefaultButton = 5;
        listenNodeNDOBOXISendAutoReply( wDefaultButton );
        aSegmentNode.setAutoReplied();
        return true;
      }
    }
    return super.listenNodeNDOBOXI( aSegmentNode );
  }
  
  
  /**
   * Incomplete column definitions are reported with the expected and received element counts and
   * the what code, yet the modifier is still applied with the partial table.
   */
  public boolean listenNodeNDOCAR(CSegmentNode aSegmentNode) throws CCommException
  {
    final CNodeArgIst  wArgIst  = aSegmentNode.getNodeArgIst(0);
    final int wWhat             = aSegmentNode.getNodeArgByte(1).getIntValue();
    final CNodeArgTblResu wDefs =  aSegmentNode.getNodeArgTblResuOld( 2 );
    if( pTracer.isTraceDebugOn() )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDOCAR);
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( "What", wWhat);
      wTB.appendDescr( wDefs);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }

    if( !wDefs.isComplete() )
    {
      String wMessMdl = getAdapiClient().getAdapiResources().getMessage( "error.arg.resu_tbl" );
      String wMess = CStringFacilities.sprintf( wMessMdl, "Defs", String.valueOf( wDefs.size()  ), 
                                                                  String.valueOf( wDefs.getNbReceivedElements()  ) );
      wMessMdl = getAdapiClient().getAdapiResources().getMessage( "ndocar.what" );
      wMess += CStringFacilities.sprintf( wMessMdl, String.valueOf(wWhat) );
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDOCAR, wArgIst.getStructIst().toStringDescr(), wMess );
    }
    final CLeftListColumnsModifier wModifier = new CLeftListColumnsModifier( pTracer, wWhat, wDefs);

    pTracer.trace("settable traverse on ist=[" + wArgIst.getStructIst() +"]");
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), wModifier);
    return true;
  }
  
  public boolean listenNodeNDOFENH( CSegmentNode aSegmentNode ) throws CCommException
  {
    final String wTxt = aSegmentNode.getNodeArgString( 0 ).getStringValue();
    if( pTracer.isTraceDebugOn() )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDOFENH );
      wTB.appendDescr( LIB_TEXT, new String[] { wTxt } );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
    getX3Reply().setAskOpenHelpParam( wTxt );
    return true;
  }
  
  /**
   * Turns a field node into a left list line. The ist is redirected to the screen left list, block
   * 1, line -1, and a six-column STRU table holds three texts, the short argument as decimal text,
   * then two more texts; a short of 12 becomes "12" in column 3. The line is appended with index
   * -1, branch 0, empty text, an empty Clf table and no Clp.
   */
  public boolean listenNodeNDOFLD( CSegmentNode aSegmentNode ) throws CCommException
  {
    final CNodeArgIst wArgIst = aSegmentNode.getNodeArgIst( 0 );
    final String wTxt1 = aSegmentNode.getNodeArgString( 1 ).getStringValue();
    final String wTxt2 = aSegmentNode.getNodeArgString( 2 ).getStringValue();
    final String wTxt3 = aSegmentNode.getNodeArgString( 3 ).getStringValue();
    final int wInt1 = aSegmentNode.getNodeArgShort( 4 ).getIntValue();
    final String wTxt4 = aSegmentNode.getNodeArgString( 5 ).getStringValue();
    final String wTxt5 = aSegmentNode.getNodeArgString( 6 ).getStringValue();
    
    if( pTracer.isTraceDebugOn() )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "listenNodeNDOFLD" );
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( "Txt1", new String[] { wTxt1 } );
      wTB.appendDescr( "Txt2", new String[] { wTxt2 } );
      wTB.appendDescr( "Txt3", new String[] { wTxt3 } );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
    CStructIst wIst = wArgIst.getStructIst();
    wIst.setScreenLeftList();
    wIst.setBloc( 1 );
    wIst.setLine( -1 );
    CNodeArgTblResu wLine = new CNodeArgTblResu( pTracer, 6 );
    wLine.setResu( 0, CStructResu.X3TYP_STRU, wTxt1 );
    wLine.setResu( 1, CStructResu.X3TYP_STRU, wTxt2 );
    wLine.setResu( 2, CStructResu.X3TYP_STRU, wTxt3 );
    wLine.setResu( 3, CStructResu.X3TYP_STRU, String.valueOf( wInt1 ) );
    wLine.setResu( 4, CStructResu.X3TYP_STRU, wTxt4 );
    wLine.setResu( 5, CStructResu.X3TYP_STRU, wTxt5 );
    CNodeArgTblResu wClf    =  new CNodeArgTblResu( pTracer, 0 );
    if( pTracer.isTraceDebugOn() )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( "listenNDOFLD" );
      wIst.addDescrInTB( wTB );
      wLine.addDescrInTB( wTB );
      pTracer.trace( this, 9, wTB );
      pTracer.pushTraceBuffer( wTB );
    }
    getAdapiClient().traverseSettable( wIst, 
                                       new CLeftListAppender( pTracer, -1, 0, "", wLine, wClf, null ) );
    return true;
  }

  /**
   * Reads index, branch, text and three key tables. Each incomplete table adds its own formatted
   * part to one logical error message, also traced at level 1, but the line is appended
   * regardless.
   */
  public boolean listenNodeNDOLAR(CSegmentNode aSegmentNode) throws CCommException
  {
    final CNodeArgIst  wArgIst  = aSegmentNode.getNodeArgIst(0);
    final int wIdx              = aSegmentNode.getNodeArgShort(1).getIntValue();
    final int wBranche          = aSegmentNode.getNodeArgByte(2).getIntValue();
    final String wTxt           = aSegmentNode.getNodeArgString(3).getStringValue();
    final CNodeArgTblResu wVal  = aSegmentNode.getNodeArgTblResuOld( 4 );
    final CNodeArgTblResu wClf  = aSegmentNode.getNodeArgTblResuOld( 5 );
    final CNodeArgTblResu wClp =  aSegmentNode.getNodeArgTblResuOld( 6 );
    if( pTracer.isTraceDebugOn() )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDOLAR);
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( LIB_IDX, wIdx);
      wTB.appendDescr( LIB_LINE_BRANCHE, wBranche);
      wTB.appendDescr( wClf );
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    
  
    if( !wVal.isComplete() || !wClf.isComplete() || !wClp.isComplete() )
    {
      String wMess = "";
      String wMessMdl = getAdapiClient().getAdapiResources().getMessage( "error.arg.resu_tbl" );
      if( !wVal.isComplete() )
      {
        wMess += CStringFacilities.sprintf( wMessMdl, "Val", String.valueOf(  wVal.size() ), 
                                                             String.valueOf(  wVal.getNbReceivedElements() ) );
      }
      if( !wClf.isComplete() )
      {
        wMess += CStringFacilities.sprintf( wMessMdl, "Clf", String.valueOf(  wClf.size() ), 
                                                                  String.valueOf(  wClf.getNbReceivedElements() ) );
      }
      if( !wClp.isComplete() )
      {
        wMess += CStringFacilities.sprintf( wMessMdl, "Clp", String.valueOf(  wClp.size() ), 
                                                                 String.valueOf( wClp.getNbReceivedElements() ) );
      }
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDOLAR, wArgIst.getStructIst().toStringDescr(), wMess );
      pTracer.trace(this, 1, "####" + wMess);
    }
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), 
                                       new CLeftListAppender( pTracer, wIdx, wBranche, wTxt, wVal, wClf, wClp ) );
    return true;
  }
  
  /**
   * The seven arguments are passed to addMenuDef in another order: flag and action id first, then
   * the text, wIdm, wRng, wIde and wAcc. Both 917856 and 917857 route here.
   */
  public boolean listenNodeNDOMNBO(CSegmentNode aSegmentNode) throws CCommException
  {
    final int  wIdm                 = aSegmentNode.getNodeArgInt(0).getIntValue();
    final int wRng                  = aSegmentNode.getNodeArgShort(1).getIntValue();
    final int wIde                  = aSegmentNode.getNodeArgInt(2).getIntValue();
    final int wFlg                  = aSegmentNode.getNodeArgByte(3).getIntValue();
    final int wActionId             = aSegmentNode.getNodeArgShort(4).getIntValue();
    final String wTxt               = aSegmentNode.getNodeArgString(5).getStringValue();
    final int wAcc                  = aSegmentNode.getNodeArgShort(6).getIntValue();
    if( pTracer.isTraceDebugOn() )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDOMNBO);
      wTB.appendDescr( LIB_ACTION_ID, wActionId);
      wTB.appendDescr( LIB_LIB, new String[] {wTxt} );
      wTB.appendDescr( LIB_MENU_ID, wIdm);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    getX3Reply().addMenuDef( wFlg, wActionId, wTxt, wIdm, wRng, wIde, wAcc);
    return true;
  }
  
  /**
   * Looks for a __DOCUMENT property, compared without case, and stops at the first. Without one,
   * all properties go to an adapi report; with one, the reply asks to open that document, the
   * second argument being true unless the value starts with two backslashes.
   */
  public boolean listenNodeNDOUVIMP( CSegmentNode aSegmentNode ) throws CCommException
  {
    final CNodeExtendProperties wExtendProperties = (CNodeExtendProperties)((CSegmentNodeExtended)aSegmentNode).getNodeExtend( 0 );
    String hasDocument = null;
    for(int i=0;i<wExtendProperties.getProperties().size() && hasDocument==null;i++){
      if("__DOCUMENT".equalsIgnoreCase(wExtendProperties.getProperties().get(i).getId())){
        hasDocument = wExtendProperties.getProperties().get(i).getStrValue();        
      }
    }
    if (hasDocument == null){
      getX3Reply().addAdapiReport( wExtendProperties.getProperties() );
    }else{
      CX3Reply wReply = (CX3Reply) getIxvodexReply();
      wReply.addAskOpenFile(hasDocument,(!hasDocument.startsWith("\\\\")));
    }
    // A short binary reply of 1 goes through the connection client for a JULIET client and through
    // the client otherwise; a send failure marks the server as not connected and throws CANT_SEND.
    final CSegmentReplyBinShort wSegReplyBinShort = new CSegmentReplyBinShort( pTracer, true, (short)1);
    try
    {
      if (getAdapiClient().getTypeClient() == IIxvodexClient.ETypeClient.JULIET)
        pConnClient.writeSegment( wSegReplyBinShort );
      else
        getAdapiClient().writeSegment( wSegReplyBinShort, false );
    }
    catch( Exception e )
    {
      pIxvodexClient.setServerNotConnected();
      final String wErrMess = pIxvodexClient.getIxvodexResources().getMessCantSendAutomaticReply( "NDOUVIMP" );
      throw new CCommException( CCommException.CANT_SEND, e, wErrMess );
    }
    return true;
  }
  
  /**
   * The base handler runs first, on every window open, before the TEMPON test; a TEMPON window
   * then only increments pNbNodeOpenTempon.
   */
  @Override
  public boolean listenNodeNDOWIN( CSegmentNode aSegmentNode ) throws CCommException
  {
    final CNodeArgIst wIst = aSegmentNode.getNodeArgIst( 0 );
    String wWindowsId = aSegmentNode.getNodeArgString( 1 ).getStringValue();
    String wFunctionId = aSegmentNode.getNodeArgString( 2 ).getStringValue();
    String wStamp = aSegmentNode.getNodeArgString( 3 ).getStringValue();

    super.listenNodeNDOWIN( aSegmentNode );
    
    if( wWindowsId.equals( WINDOW_TEMPON_ID ) )
    {
      if( pTracer.isTraceCallsOn() )
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_LISTEN_NDOWIN );
        wTB.append( "Open Window TEMPON => nothing to do" );
        wTB.appendDescr( LIB_IST, new String[] { wIst.toStringDescr() });

        aSegmentNode.addDescrInTB( wTB );
        pTracer.trace( this, 1, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      
      pNbNodeOpenTempon++;
      return true;
    }

    // A leading '&' becomes '_', so "&ABC" becomes "_ABC", before the id is used for the message
    // and the pushed window.
    if( wWindowsId.charAt( 0 ) == '&' )
      wWindowsId = '_' + wWindowsId.substring( 1 );
    
    if( pTracer.isTraceCallsOn() )
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDOWIN );
      wTB.appendDescr( wIst );
      wTB.appendDescr( LIB_WINDOW_ID, new String[] { wWindowsId } );
      wTB.appendDescr( LIB_FUNCTION_ID, new String[] { wFunctionId } );
      wTB.appendDescr( LIB_WINDOW_STAMP, new String[] { wStamp } );
      aSegmentNode.addDescrInTB( wTB );
      pTracer.trace( this, 1, wTB );
      pTracer.pushTraceBuffer( wTB );
    }

    // Inside the try, the reply is marked as changing window and an open message naming stamp and
    // window is pushed before the requester window, so a failing push happens after that message
    // was already queued. Text from a first extension, when present, is attached to the window.
    CAdapiStackedWindow wAdapiStackedWindow = null;
    final CX3Reply wX3Reply = getX3Reply();
    try
    {
      wX3Reply.setChangeWindow();
      CAdapiMessage wAdapiMessage = new CAdapiMessage(pTracer, CAdapi.AFF_SYNCHRONE_TYPE_NDOWIN, CAdapi.AFF_SYNCHRONE_ACTION_OPEN, 
                                                      wStamp, wWindowsId, -1, -1, -1);
      ((CAdapiClient)pCommClient).pushAffSynchroneMessage(wAdapiMessage);
      wAdapiStackedWindow = getAdapiClient().pushRequesterWindow( wWindowsId, wFunctionId, wStamp, wIst.getStructIst().getWin() );
      wX3Reply.addPushedWindow( wAdapiStackedWindow );
      wX3Reply.setStamp( wStamp );
      String wExtendedInfos = null;

      if( aSegmentNode instanceof CSegmentNodeExtended )
      {
        CSegmentNodeExtended wSegNodeExtended = (CSegmentNodeExtended) aSegmentNode;
        if( wSegNodeExtended.hasExtends() )
        {
          wExtendedInfos = ((CNodeExtendTextUtf8) wSegNodeExtended.getNodeExtend( 0 ) ).getValue();
          wAdapiStackedWindow.setNDOWinComplementDescr( wExtendedInfos );
        }
      }
      
      if( pTracer.isTraceDebugOn() )
      { 
        CTraceBuffer wTB = pTracer.popTraceBuffer();

        wTB.appendMethodName( LIB_METHOD_LISTEN_NDOWIN );
        wTB.appendDescr( "isWindowChanged", wX3Reply.isWindowChanged() );
        wTB.appendDescr( "hasPushedWindow", wX3Reply.hasPushedWindow() );
        wTB.appendDescr( "NbPushedWindows", wX3Reply.getNbPushedWindows() );
        wTB.appendDescr( "LastPushedWindowId", new String[] { wX3Reply.getLastPushedWindowId() } );
        if( wExtendedInfos != null )
          wTB.appendDescr( "ExtendedInfos", new String[] { wExtendedInfos } );
      
        aSegmentNode.addDescrInTB( wTB );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
    }
    catch( CAdapiException e )
    {
      // A window push failure does not propagate: why 40 adds a type 99 message with the exception
      // text and a plain NOT OK status, other reasons put the exception itself in the status, and
      // both ask the reply to close the session.
      pTracer.trace( this, LIB_METHOD_LISTEN_NDOWIN, e);
      if( e.isWhy(40) )
      {
        wX3Reply.addMessage( new CAdapiMessage(pTracer, 99, e.getMessage()));
        wX3Reply.setStatusNOTOK();
      } else {
        wX3Reply.setStatusNOTOK(e);
      }
      wX3Reply.setAskCloseSession( true );
    }
    return true;
  }

  /**
   * Clears every server line of the designated left list.
   */
  public boolean listenNodeNDRZAR(CSegmentNode aSegmentNode) throws CCommException
  {
    final CNodeArgIst  wArgIst  = aSegmentNode.getNodeArgIst(0);
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), new CLeftListDeleter( pTracer) );
    return true;
  }
  
  /**
   * Removes wNbLines lines starting at wTargetLine; as with the inserter, errors are detected
   * through hasLogicalErrMess.
   */
  public boolean listenNodeNDSUPLI(CSegmentNode aSegmentNode) throws CCommException
  {
    final CNodeArgIst  wArgIst  = aSegmentNode.getNodeArgIst( 0 );
    final int wTargetLine       = aSegmentNode.getNodeArgShort( 1 ).getIntValue();
    final int wNbLines          = aSegmentNode.getNodeArgShort( 2 ).getIntValue();
    if( pTracer.isTraceDebugOn() )
    {
      final CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName( LIB_METHOD_LISTEN_NDSUPLI);
      wTB.appendDescr( wArgIst );
      wTB.appendDescr( LIB_TARGET_LINE, wTargetLine);
      wTB.appendDescr( LIB_NB_LINES, wNbLines);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    final CDataSrcDeleter wDataSrcDeleter = new CDataSrcDeleter( pTracer, wTargetLine, wNbLines);
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), wDataSrcDeleter );
    if( wDataSrcDeleter.hasLogicalErrMess() )
    {
      final String wMessLE = buildListenNodeMessage("error.deleter", String.valueOf(wNbLines),
                                                                    String.valueOf(wTargetLine), wDataSrcDeleter );
      ((CAdapiReply)getReply()).addLogicalErrorMess( this, LIB_METHOD_LISTEN_NDSUPLI, wArgIst.getStructIst().toStringDescr(), wMessLE );  
      aSegmentNode.setLogicalErrFlag();
    }
    return true;
  }
  
  /**
   * Selects by key with state 17; unlike NDGLAR the result is not checked.
   */
  public boolean listenNodeNDULAR( CSegmentNode aSegmentNode ) throws CCommException
  {
    final CNodeArgIst  wArgIst  = aSegmentNode.getNodeArgIst(0);
    final CNodeArgTblResu wCle = aSegmentNode.getNodeArgTblResuOld(1); 
    getAdapiClient().traverseSettable( wArgIst.getStructIst(), new CLeftListSelecterByKey( pTracer, 17, wCle) );
    return true;
  }
  
  
  /**
   * Segments failing validSegmentNode are refused with false before being counted. Each node id
   * below routes to one handler, and the two menu ids share one. A handled node is kept in
   * pReceivedSegments and, when it waits for the user, releases waiters through
   * breakWaiting(true); an unhandled id goes to the base listener.
   */
  @Override
  public boolean listenSegment(CSegment aSegment) throws CCommException
  {
    if( !validSegmentNode( aSegment ) )
      return false;
    boolean wProcessed = false;
    final CSegmentNode wSegmentNode = (CSegmentNode) aSegment;
    pNbNodes++;
    int wNodeId = wSegmentNode.getNodeId();
    switch( wNodeId )
    {
      case 917802:
        wProcessed = listenNodeNDOCAR( wSegmentNode );
        break;

      case 917803:
        wProcessed = listenNodeNDOLAR( wSegmentNode );
        break;

      case 930048:
        wProcessed = listenNodeNDULAR( wSegmentNode );
        break;

      case 917800:
        wProcessed = listenNodeNDOFLD( wSegmentNode );
        break;
        
      case 930816:
        wProcessed = listenNodeNDCSTL( wSegmentNode );
        break;
        
      case 929280:
        wProcessed = listenNodeNDGLAR( wSegmentNode );
        break;
        
      case 917763:
        wProcessed = listenNodeNDOFENH( wSegmentNode );
        break;
        
      case 934656:
        wProcessed = listenNodeNDCHFM( wSegmentNode );
        break;
        
      case 925440:
        wProcessed = listenNodeNDCHGR( wSegmentNode );
        break;
        
      case 1131264:
        wProcessed = listenNodeNDCHCR( wSegmentNode );
        break;
        
      case 934912:
        wProcessed = listenNodeNDDSLB( wSegmentNode );
        break;
         
      case 927232:
        wProcessed = listenNodeNDAFTB( wSegmentNode );
        break;

      case 930560:
        wProcessed = listenNodeNDCTIT( wSegmentNode );
        break;
        
      case 1132032:
        wProcessed = listenNodeNDCHVL( wSegmentNode );
        break;

      case 1132288:
        wProcessed = listenNodeNDCHVB( wSegmentNode );
        break;

      case 924160:
        wProcessed = listenNodeND_NAP( wSegmentNode );
        break;

      case 1179904:
        wProcessed = listenNodeNDOUVIMP( wSegmentNode );
        break;

      case 1182976:
        wProcessed = listenNodeND_ASK( wSegmentNode );
        break;
        
      case 922624:
        wProcessed = listenNodeND_CLF( wSegmentNode );
        break;
        
      case 920320:
        wProcessed = listenNodeNDINSLI( wSegmentNode );
        break;
      
      case 929024:
        wProcessed = listenNodeNDRZAR( wSegmentNode );
        break;
        
      case 920064:
        wProcessed = listenNodeNDSUPLI( wSegmentNode );
        break;
        
      case 917856: 
      case 917857:
        wProcessed = listenNodeNDOMNBO( wSegmentNode );
        break;

      default:
        break;
      }
    // For each accepted segment, handled here or not: when the client automate's next state is
    // WRITE, a pending temporary menu bar is applied now, with the same no-pushed-window rule as
    // breakWaiting. Each link of the chain is null-checked first.
    if( (getAdapiClient() != null) && (getAdapiClient().getAutomate() != null) &&  (getAdapiClient().getAutomate().getState() != null) 
            && (getAdapiClient().getAutomate().getState().getNext() != null) && (getAdapiClient().getAutomate().getState().getNext().getState() == IState.ESTATE.WRITE) )
    {
      final CX3Reply wReply = getX3Reply();
      if( wReply.hasTempoAdapiMenuBar() && !wReply.hasPushedWindow() )
        getAdapiClient().setAdapiMenuBar( wReply.getTempoAdapiMenuBar() );
    }
    if( wProcessed )
    {
      pReceivedSegments.add( wSegmentNode );
      if( wSegmentNode.isNodeWaitUser() )
        breakWaiting( true );
      return wProcessed;
    }
    return super.listenSegment( aSegment );
  }
  
  /**
   * Rewrites the argument list of an outgoing request by id before it is sent; ids not listed use
   * the base handling.
   */
  @Override
  public void listenSendingArgs( int aRequestId, ICommClient aCommClient, ArrayList<Object> aParams ) throws CCommException
  {
    switch( aRequestId )
    {
    	case 1066:
        listenActionArgsPICKING( (CAdapiClient)aCommClient, aParams );
        break;

    	case 1069:
        listenActionArgsBRWRAPIDESEL( (CAdapiClient)aCommClient, aParams );
        break;

      case 1072:
        listenActionArgsLIST_PAGE_UP( (CAdapiClient)aCommClient, aParams );
        break;

      case 1073:
        listenActionArgsLIST_PAGE_DOWN( (CAdapiClient)aCommClient, aParams );
        break;

      case 1051:
      case 1052:
      case 1060:
      case 1061:
      case 1062:
        listenActionArgsDOLEFTLISTLINE( (CAdapiClient)aCommClient, aParams );
        break;
        
      default:
        super.listenSendingArgs( aRequestId, aCommClient, aParams );
        break;
    }
  }

  // skips the "$$" marker, the 4 characters of the type and the 3 characters of the action
  private  String removeAffSynchronePrefix( String aMess, int aPos )
  {
    // Nine characters: 2 for the marker, 4 for the type and 3 for the action, so "$$TEMPOPEHello"
    // at 0 returns "Hello". The rest is kept only if at least two characters follow the prefix; a
    // single trailing character, or none, gives an empty string.
    int wPosStart = aPos + 9;
    if( wPosStart < aMess.length() - 1 )
      return aMess.substring( wPosStart );
    return "";
  }
  
  /**
   * Parameter 1 designates the list in any form newStructIst accepts; the found modifiable is cast
   * to CAdapiLeftList.
   */
  private CAdapiLeftList retrieveAdapiLeftList( CAdapiClient aAdapiClient, ArrayList<Object> aParams )
  {
    final CStructIst wArgIst = CStructIst.newStructIst( this.pTracer, aParams.get( 1 ) );
    return (CAdapiLeftList) aAdapiClient.findModifiable( wArgIst );
  }
}
