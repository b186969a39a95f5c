/*
 * Builds the left-list model of a window from its XML description. instanciateLeftLists finds
 * every LST element, creates one left-list screen shared by all of them, and passes each element
 * to instanciateOneLeftList. That method picks the list class from the TYL attribute and then
 * attaches an entry line built by instanciateLeftListEntry. The entry line's kind follows the
 * list's kind, and its variables come from the element's FLD children.
 * instanciateNewLeftListEntrySup builds a plain entry line from a field count alone, with no XML.
 * Every trace block borrows a buffer with popTraceBuffer and hands it back with pushTraceBuffer
 * after tracing.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;
import com.ixvodex.x3.comm.protocol.CStructResu;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CAdapiListOfLeftListsFactory extends CAdapiFactories
{
	static final String ATT_ID  = "ID";
	static final String ATT_NAM = "NAM";
	/** Number of key parts */
	static final String ATT_NBK = "NBK";
	/** Number of fields */
	static final String ATT_NBZ = "NBZ";
	static final String ATT_TIM = "TIM";
	static final String ATT_VER = "VER";
	/** Type of left list */
	static final String ATT_TYL = "TYL";
	static final String TAG_FLD = "FLD";
	static final String TAG_LST = "LST";
	private final static String LIB_ID = "Id";
	private final static String LIB_METHOD_INSTANCIATE_LINE      = "instanciateLeftListLine";
	private final static String LIB_METHOD_INSTANCIATE_LINELEVEL = "instanciateLeftListLineLevel";
	private final static String LIB_METHOD_INSTANCIATE_LINENODE  = "instanciateLeftListLineNode";
	private final static String LIB_METHOD_INSTANCIATE_LL        = "instanciateOneLeftList";
	private final static String LIB_METHOD_INSTANCIATE_LLS       = "instanciateLeftLists";
	private final static String LIB_NB_FIELDS  = "NbField";
	private final static String LIB_NB_NODES   = "NbNodes";
	private final static String LIB_SCREEN_ID  = "ScreenId";
/**
 * Method instanciateLeftListEntry.
 * @param aTracer ITracer
 * @param aAdapiClient IAdapiClient
 * @param aStackedWindow CAdapiStackedWindow
 * @param aAdapiLeftList CAdapiLeftList
 * @param aId String
 * @param aLeftListNode Element
 * @return CAdapiLeftListLine
 * @throws Exception
 */
private static CAdapiLeftListLine instanciateLeftListEntry(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aStackedWindow
                                                          ,CAdapiLeftList aAdapiLeftList, String aId, Element aLeftListNode) throws Exception
{
  // Recursive is tested before hierarchic, so a list reporting both gets a node line. The casts
  // assume the flag matches the subclass that instanciateOneLeftList built.
  if(aAdapiLeftList.isRecursive())
    return instanciateLeftListLineNode(aTracer, aAdapiClient, aStackedWindow, (CAdapiLeftListRecursiv)aAdapiLeftList, aId, aLeftListNode);
  else if(aAdapiLeftList.isHierarchic())
    return instanciateLeftListLineLevel(aTracer, aAdapiClient, aStackedWindow, (CAdapiLeftListHierarchic)aAdapiLeftList, aId, aLeftListNode);
  else
    return instanciateLeftListLine(aTracer, aAdapiClient, aStackedWindow, aAdapiLeftList, aId, aLeftListNode);
}
/**
 * Method instanciateLeftListLine.
 * @param aTracer ITracer
 * @param aAdapiClient IAdapiClient
 * @param aStackedWindow CAdapiStackedWindow
 * @param aAdapiLeftList CAdapiLeftList
 * @param aId String
 * @param aLeftListNode Element
 * @return CAdapiLeftListLine
 * @throws Exception
 */
private static CAdapiLeftListLine instanciateLeftListLine(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aStackedWindow
                                                         ,CAdapiLeftList aAdapiLeftList, String aId, Element aLeftListNode)throws Exception
{
  // NBZ is the field count the line is sized with; the variables actually created come from the
  // FLD elements below.
  int wNbField = CDomFacilities.getAttributValueInt(aLeftListNode, ATT_NBZ);
  CAdapiLeftListLine wLeftListLine = new CAdapiLeftListLine(aTracer, aAdapiClient, aStackedWindow, aAdapiLeftList, aId, wNbField);

  // Instanciate variables
  NodeList wListOfX3Variables = aLeftListNode.getElementsByTagName(TAG_FLD);
  int wMax = wListOfX3Variables.getLength();

  // Tracing is gated on level 9 and module "fac", so its cost is paid only when that detail is
  // enabled.
  if(aTracer.traceLevelFilter(9) && aTracer.traceModuleFilter("fac"))
  {
    CTraceBuffer wTB = aTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_INSTANCIATE_LINE);
    wLeftListLine.addDescrInTB(wTB);
    wTB.appendDescr(LIB_NB_NODES, wMax);
    aTracer.trace(CAdapiListOfLeftListsFactory.class, 9, wTB);
    aTracer.pushTraceBuffer(wTB);
  }
  // The plain line passes 0 as the forced type, where the hierarchic level variant passes
  // CStructResu.TDO_ALPHA.
  int wForcedTDO = 0;
  instanciateVarsOfLeftListLine(aTracer, aAdapiClient, aStackedWindow, wLeftListLine, aId, wListOfX3Variables, wForcedTDO);
  return wLeftListLine;
}
/**
 * Method instanciateLeftListLineLevel.
 * @param aTracer ITracer
 * @param aAdapiClient IAdapiClient
 * @param aStackedWindow CAdapiStackedWindow
 * @param aAdapiLeftList CAdapiLeftListHierarchic
 * @param aId String
 * @param aLeftListNode Element
 * @return CAdapiLeftListLine
 * @throws Exception
 */
private static CAdapiLeftListLine instanciateLeftListLineLevel(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aStackedWindow
                                                              ,CAdapiLeftListHierarchic aAdapiLeftList, String aId, Element aLeftListNode) throws Exception
{
  int wNbField = CDomFacilities.getAttributValueInt(aLeftListNode, ATT_NBZ);

  CAdapiLeftListLineLevel wLeftListLine = new CAdapiLeftListLineLevel(aTracer, aAdapiClient, aStackedWindow, aAdapiLeftList, aId, wNbField);

  NodeList wListOfX3Variables = aLeftListNode.getElementsByTagName(TAG_FLD);

  if(aTracer.traceLevelFilter(9) && aTracer.traceModuleFilter("fac"))
  {
    CTraceBuffer wTB = aTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_INSTANCIATE_LINELEVEL);
    wLeftListLine.addDescrInTB(wTB);
    wTB.appendDescr(LIB_NB_NODES, wListOfX3Variables.getLength());
    aTracer.trace(CAdapiListOfLeftListsFactory.class, 9, wTB);
    aTracer.pushTraceBuffer(wTB);
  }
  // Every column of a hierarchic level line is built with the alpha type forced, whatever its FLD
  // element describes.
  int wForcedTDO = CStructResu.TDO_ALPHA;
  instanciateVarsOfLeftListLine(aTracer, aAdapiClient, aStackedWindow, wLeftListLine, aId, wListOfX3Variables, wForcedTDO);
  return wLeftListLine;
}
/**
 * Method instanciateLeftListLineNode.
 * @param aTracer ITracer
 * @param aAdapiClient IAdapiClient
 * @param aStackedWindow CAdapiStackedWindow
 * @param aAdapiLeftList CAdapiLeftListRecursiv
 * @param aId String
 * @param aLeftListNode Element
 * @return CAdapiLeftListLineNode
 */
private static CAdapiLeftListLineNode instanciateLeftListLineNode(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aStackedWindow
                                                                 ,CAdapiLeftListRecursiv aAdapiLeftList, String aId, Element aLeftListNode)
{
  // One field ...
  CAdapiLeftListLineNode wLeftListNode = new CAdapiLeftListLineNode(aTracer, aAdapiClient, aStackedWindow, aAdapiLeftList, aId, 1);
  if(aTracer.traceLevelFilter(9) && aTracer.traceModuleFilter("fac"))
  {
    CTraceBuffer wTB = aTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_INSTANCIATE_LINENODE);
    wLeftListNode.addDescrInTB(wTB);
    aTracer.trace(CAdapiListOfLeftListsFactory.class, 9, wTB);
    aTracer.pushTraceBuffer(wTB);
  }
  // The column id is the last character of the list id plus "1". For example, list id "L3" gives
  // prefix "3" and column "31". An empty id makes substring throw.
  String wPrefixId = aAdapiLeftList.getId();
  wPrefixId = wPrefixId.substring(wPrefixId.length()-1);
  // A node line ignores the FLD elements and always holds exactly one column at index 1.
  CAdapiVariable wVariable = CAdapiVariableFactory.instanciateLeftListColumn(aTracer, aAdapiClient, aStackedWindow, wLeftListNode, 1, wPrefixId+"1");
  wLeftListNode.addOneVar(wVariable);
  return wLeftListNode;
}
/**
 * Method instanciateLeftLists.
 * @param aTracer ITracer
 * @param aAdapiClient IAdapiClient
 * @param aStackedWindow CAdapiStackedWindow
 * @param aAdapiScreens CAdapiListOfScreens
 * @param aWindowDescription Document
 * @param aListOfLeftLists CAdapiListOfLeftLists
 * @throws Exception
 */
static void instanciateLeftLists(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aStackedWindow
                                , CAdapiListOfScreens aAdapiScreens, Document aWindowDescription
                                , CAdapiListOfLeftLists aListOfLeftLists) throws Exception
{
  // getElementsByTagName returns LST elements at any depth in document order, and that order fixes
  // each list's 1-based index.
  NodeList wLeftListNodes = aWindowDescription.getElementsByTagName(TAG_LST);
  int wMax = wLeftListNodes.getLength();

  if(aTracer.traceLevelFilter(5) && aTracer.traceModuleFilter("fac"))
  {
    CTraceBuffer wTB = aTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_INSTANCIATE_LLS);
    wTB.appendDescr(LIB_NB_NODES, wMax);
    aTracer.trace(CAdapiListOfLeftListsFactory.class, 5, wTB);
    aTracer.pushTraceBuffer(wTB);
  }
  // With no LST element, no left-list screen is created or pushed, and pAdapiScreen is left
  // untouched.
  if(wMax > 0)
  {
    CAdapiScreen wAdapiScreen = new CAdapiScreenLeftList(aTracer, aAdapiClient, aStackedWindow, aListOfLeftLists);
    aAdapiScreens.pushScreenLeftList(wAdapiScreen);
    // The list object keeps the screen it was built for, so later code can reach the screen from
    // the list.
    aListOfLeftLists.pAdapiScreen = wAdapiScreen;

    if(aTracer.traceLevelFilter(5) && aTracer.traceModuleFilter("fac"))
    {
      CTraceBuffer wTB = aTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_INSTANCIATE_LLS);
      wTB.appendDescr(LIB_SCREEN_ID, new String[] {wAdapiScreen.getId()});
      aTracer.trace(CAdapiListOfScreensFactory.class, 5, wTB);
      aTracer.pushTraceBuffer(wTB);
    }

    for(int wI=0; wI<wMax; wI++)
    {
      Element wLeftListNode = (Element)wLeftListNodes.item(wI);
      String wAdapiLeftListId = CDomFacilities.getAttributValue(wLeftListNode, ATT_ID);
      // wI+1 makes the entity index 1-based, so the first LST element gets index 1.
      CAdapiLeftList wAdapiLeftList = instanciateOneLeftList(aTracer, aAdapiClient, aStackedWindow, wAdapiScreen, wI+1, wAdapiLeftListId, wLeftListNode);
      // Lists are stored under their ID attribute. What happens to a repeated ID depends on
      // pushLeftList.
      aListOfLeftLists.pushLeftList(wAdapiLeftListId, wAdapiLeftList);
    }
  }
}
/**
 * Method instanciateNewLeftListEntrySup.
 * @param aTracer ITracer
 * @param aAdapiClient IAdapiClient
 * @param aStackedWindow CAdapiStackedWindow
 * @param aAdapiLeftList CAdapiLeftList
 * @param aNbField int
 * @return CAdapiLeftListLine
 */
static CAdapiLeftListLine instanciateNewLeftListEntrySup(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aStackedWindow
                                                              , CAdapiLeftList aAdapiLeftList, int aNbField)
{
  // Always builds a plain CAdapiLeftListLine, whatever the list's kind, and uses the list's own id
  // as the line id.
  CAdapiLeftListLine wLeftListLine = new CAdapiLeftListLine(aTracer, aAdapiClient, aStackedWindow, aAdapiLeftList, aAdapiLeftList.getId(), aNbField);

  // This trace uses the debug switch and the "lst" module rather than the level-9 "fac" filter
  // used elsewhere.
  if(aTracer.isTraceDebugOn() && aTracer.traceModuleFilter("lst"))
  {
    CTraceBuffer wTB = aTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_INSTANCIATE_LINE);
    wLeftListLine.addDescrInTB(wTB);
    wTB.appendDescr(LIB_NB_FIELDS, aNbField);
    aTracer.trace(CAdapiListOfLeftListsFactory.class, 9, wTB);
    aTracer.pushTraceBuffer(wTB);
  }
  String wPrefixId = aAdapiLeftList.getId();
  wPrefixId = wPrefixId.substring(wPrefixId.length()-1);
  // Creates columns 1..aNbField, with ids made from the last character of the list id and the
  // column number. For example, id "L2" with 3 fields gives "21", "22" and "23". A count of 0 or
  // less returns a line with no columns and does not throw.
  for(int wI=0; wI<aNbField; wI++)
  {
    CAdapiVariable wVariable = CAdapiVariableFactory.instanciateLeftListColumn(aTracer, aAdapiClient, aStackedWindow, wLeftListLine, wI+1, wPrefixId+String.valueOf(wI+1));
    wLeftListLine.addOneVar(wVariable);
  }
  return wLeftListLine;
}
/**
 * Method instanciateOneLeftList.
 * @param aTracer ITracer
 * @param aAdapiClient IAdapiClient
 * @param aStackedWindow CAdapiStackedWindow
 * @param aAdapiScreen CAdapiScreen
 * @param aEntityIndexBaseOne int
 * @param aId String
 * @param aLeftListNode Element
 * @return CAdapiLeftList
 * @throws Exception
 */
static CAdapiLeftList instanciateOneLeftList(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aStackedWindow
                                            ,CAdapiScreen aAdapiScreen,int aEntityIndexBaseOne,String aId,Element aLeftListNode) throws Exception
{
  // The TYL attribute decides the list class: hierarchic format is tested before recursive, and
  // anything else becomes a plain list.
  int wListFormat = extactType(aTracer, CDomFacilities.getAttributValue(aLeftListNode, ATT_TYL));
  int wNbField    = CDomFacilities.getAttributValueInt(aLeftListNode, ATT_NBZ);

  CAdapiLeftList wAdapiLeftList;
  if(CAdapiLeftList.isHierarchicFormat(wListFormat))
  {
    // The NBK key-part count is read only for hierarchic lists.
    int wNbKeyParts = CDomFacilities.getAttributValueInt(aLeftListNode, ATT_NBK);
    wAdapiLeftList = new CAdapiLeftListHierarchic(aTracer, aAdapiClient, aStackedWindow, aAdapiScreen, aEntityIndexBaseOne, aId, wListFormat, wNbField, wNbKeyParts);
  }
  else if(CAdapiLeftList.isRecursiveFormat(wListFormat))
  {
    wAdapiLeftList = new CAdapiLeftListRecursiv(aTracer, aAdapiClient, aStackedWindow, aAdapiScreen, aEntityIndexBaseOne, aId, wListFormat, wNbField);
  }
  else
    wAdapiLeftList = new CAdapiLeftList(aTracer, aAdapiClient, aStackedWindow, aAdapiScreen, aEntityIndexBaseOne, aId, wListFormat, wNbField);

  //
  // Now, data tree is by default a left list tree
  //
  wAdapiLeftList.pDataSrcType = 81;

  if(aTracer.traceLevelFilter(5) && aTracer.traceModuleFilter("fac"))
  {
    CTraceBuffer wTB = aTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHOD_INSTANCIATE_LL);
    wTB.appendDescr(LIB_ID, new String[] {aId});
    wAdapiLeftList.addDescrInTB(wTB);
    aTracer.trace(CAdapiListOfLeftListsFactory.class, 5, wTB);
    aTracer.pushTraceBuffer(wTB);
  }
  //
  // An entry descriptor is also mandatory
  //
  CAdapiLeftListLine wLeftListLine = instanciateLeftListEntry(aTracer, aAdapiClient, aStackedWindow, wAdapiLeftList, aId, aLeftListNode);
  // The entry descriptor is stored on the list, so callers get the list with its entry line
  // already attached.
  wAdapiLeftList.setEntrySup(wLeftListLine);
  return wAdapiLeftList;
}
/**
 * Method instanciateVarsOfLeftListLine.
 * @param aTracer ITracer
 * @param aAdapiClient IAdapiClient
 * @param aStackedWindow CAdapiStackedWindow
 * @param aLeftListLine CAdapiLeftListLine
 * @param aId String
 * @param aListOfX3Variables NodeList
 * @param aForcedTDO int
 * @throws Exception
 */
private static void instanciateVarsOfLeftListLine(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aStackedWindow
                                                 ,CAdapiLeftListLine aLeftListLine, String aId,    NodeList aListOfX3Variables, int aForcedTDO) throws Exception
{
  // FLD elements are searched at any depth under the list element. Their order sets the 1-based
  // column index passed as wI+1.
  int wI = 0;
  int wMax = aListOfX3Variables.getLength();
  // A list with no FLD element is rejected with CANT_INSTANCIATE. The message is built from the
  // resource key and the list id.
  if(wMax == 0)
  {
    String wMess = aAdapiClient.getAdapiResources().getMessage("no.column.in.leflist", new Object[] {aId});
    throw new CAdapiException(CAdapiException.CANT_INSTANCIATE, wMess);
  }
  for(; wI<wMax; wI++)
  {
    Element wVariableNode = (Element)aListOfX3Variables.item(wI);
    CAdapiVariable wVariable = CAdapiVariableFactory.instanciateVariable(aTracer, aAdapiClient, aStackedWindow, aLeftListLine, wI+1, aId, wVariableNode, aForcedTDO);
    aLeftListLine.addOneVar(wVariable);
  }
}

}
