/*
 * Builds the local menus of a window from its XML description. instanciateLocalMenus walks every
 * MENL element and reads its NAM id and NBZ count. It converts the id to a number with
 * extractIntLocalMenuId and refuses an id already in the target list. It then creates the menu
 * with instanciateLocalMenu and stores it through addLocalMenu. instanciateLocalMenu gathers the
 * text of each V element as a choice and takes the TIM attribute as the timestamp.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CAdapiListOfLocalMenusFactory
{
	static final String LIB_ALREADY_EXIST = "AlreadyExist";
	static final String LIB_ID = "Id";
	static final String LIB_METHOD_INSTANCIATE_LMS   = "instanciateLocalMenus";
	static final String LIB_METHOD_INSTANCIATE_ONELM   = "instanciateLocalMenu";
	static final String LIB_NBLM = "NbLMen";
	private static final String TAG_MENL = "MENL";
	private static final String TAG_V     = "V";
	private static final String ATT_NAM = "NAM";
	private static final String ATT_NBZ = "NBZ";
	private static final String ATT_TIM = "TIM";
/**
 * get the local menu ID in integer format
 * @param aTracer ITracer
 * @param aLocalMenuId String
 * @return int, -1 if the id can't be parsed
 */
static int extractIntLocalMenuId(ITracer aTracer, String aLocalMenuId)
{
	// -1 is returned whenever parsing fails.
	int wIntId = -1;
	try
	{
		/* remove the M to avoid firing a NumberFormatException caused by the Id like M0 */
		aLocalMenuId = aLocalMenuId.substring(1);
		wIntId = Integer.parseInt(aLocalMenuId);
	}
	catch (Exception aExcept)
	{
		// The failure is traced and swallowed, so callers must handle the -1 result.
		aTracer.trace(CAdapiListOfLocalMenusFactory.class, "extractIntLocalMenuId", aExcept);
	}	
	return wIntId;
}
/**
 * @param aTracer       ITracer
 * @param aId           int
 * @param aLocalMenuID  String
 * @param aNbChoices    int
 * @param aLocalMenuNode Element
 * @return CAdapiLocalMenu
 * @throws CAdapiException
 */
static CAdapiLocalMenu instanciateLocalMenu(ITracer aTracer, int aId, String aLocalMenuID, int aNbChoices, Element aLocalMenuNode) throws CAdapiException
{
	if(aTracer.traceLevelFilter(5) && aTracer.traceModuleFilter("fac"))
	{
		CTraceBuffer wTB = aTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_INSTANCIATE_ONELM);
		wTB.appendDescr(LIB_ID, new String[] {aLocalMenuID});
		aTracer.trace(CAdapiListOfLocalMenusFactory.class, 5, wTB);
		aTracer.pushTraceBuffer(wTB);   
	}
	try
	{
		//
		// Extract all choices
		//
		NodeList wChoicesNodes = aLocalMenuNode.getElementsByTagName(TAG_V);
		// The choices array is sized from the V elements found, not from the NBZ count passed in.
		int wMax = wChoicesNodes.getLength();
		String[] wChoices = new String[wMax];

		for(int wI=0; wI<wMax; wI++)
		{
			Element wChoiceNode = (Element)wChoicesNodes.item(wI);
			// Each choice is the first text value of its V element, stored in document order.
			wChoices[wI] = CDomFacilities.getFirstTextValue(wChoiceNode);
			
			if(aTracer.traceLevelFilter(5) && aTracer.traceModuleFilter("fac"))
				aTracer.trace(CAdapiListOfLocalMenusFactory.class, 5, wChoices[wI]);      
		}

    String wTimeStamp = CDomFacilities.getAttributValue(aLocalMenuNode, ATT_TIM);
		//
		// Instanciate local menu
		//
		return new CAdapiLocalMenu(aTracer, aId, aLocalMenuID, wChoices, wTimeStamp);
	}
	catch (Exception aExcept)
	{
		// Any failure, including a DOM or parsing error, surfaces as CANT_ADD_LOCALMENU with the
		// original exception attached.
		throw new CAdapiException(CAdapiException.CANT_ADD_LOCALMENU, aExcept, "instanciateLocalMenu");
	}
}
/**
 * @param aTracer ITracer
 * @param aAdapiClient IAdapiClient
 * @param aAdapiRequesterWindow CAdapiStackedWindow
 * @param aWindowDescription Document
 * @param aLocalMenus CAdapiListOfLocalMenus
 * @throws Exception
 */
static void instanciateLocalMenus(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aAdapiRequesterWindow, Document aWindowDescription, CAdapiListOfLocalMenus aLocalMenus) throws Exception
{
	NodeList wLocalMenusNodes = aWindowDescription.getElementsByTagName(TAG_MENL);
	int wMax = wLocalMenusNodes.getLength();

	if(aTracer.traceLevelFilter(5) && aTracer.traceModuleFilter("fac"))
	{
		CTraceBuffer wTB = aTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_INSTANCIATE_LMS);
		wTB.appendDescr(LIB_NBLM, wMax);
		aTracer.trace(CAdapiListOfLocalMenusFactory.class, 5, wTB);
		aTracer.pushTraceBuffer(wTB);   
	}
	for(int wI=0;  wI<wMax; wI++)
	{
		Element wLocalMenuNode = (Element)wLocalMenusNodes.item(wI);
		
		String wLocalMenuId = CDomFacilities.getAttributValue(wLocalMenuNode, ATT_NAM);
		int wNbChoices      = CDomFacilities.getAttributValueInt(wLocalMenuNode, ATT_NBZ);
		
		int wNumId= extractIntLocalMenuId(aTracer, wLocalMenuId);
		// Ids that cannot be parsed all map to -1, so a second unparseable id in the same window
		// is rejected as a duplicate.
		if(aLocalMenus.get(wNumId) != null)
			throw new CAdapiException(CAdapiException.CANT_ADD_LOCALMENU, LIB_ALREADY_EXIST);
		aLocalMenus.addLocalMenu(instanciateLocalMenu(aTracer, wNumId, wLocalMenuId, wNbChoices, wLocalMenuNode));
	}	
}

}
