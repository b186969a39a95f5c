package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * CAdapiScreen Factory 
 *
 */
class CAdapiListOfScreensFactory {

	static final String TAG_SCRN = "SCRN"; //$NON-NLS-1$
	static final String ATT_NAM = "NAM"; //$NON-NLS-1$
	static final String ATT_TYF = "TYF"; //$NON-NLS-1$
	static final String ATT_VER = "VER"; //$NON-NLS-1$
	static final String ATT_WTY = "WTY"; //$NON-NLS-1$
	static final String ATT_TIM = "TIM"; //$NON-NLS-1$


	static final String LIB_NB_SCREENS = "NbScreens" ; //$NON-NLS-1$
	static final String LIB_ID = "Id" ; //$NON-NLS-1$
	static final String LIB_TIMESTAMP = "TimeStamp" ; //$NON-NLS-1$
	
	static final String LIB_METHOD_INSTANCIATES = "instanciateScreens" ; //$NON-NLS-1$
	static final String LIB_METHOD_INSTANCIATE  = "instanciateOneScreen" ; //$NON-NLS-1$
	
	/**
	 * Creates one CAdapiScreen per SCRN tag of the window description
	 * @param aTracer
	 * @param aAdapiClient
	 * @param aAdapiRequesterWindow
	 * @param aWindowDescription
	 * @param aAdapiScreens
	 * @param aListOfDataSrcs
	 * @throws Exception
	 */
	static void instanciateScreens(
			ITracer aTracer,
			IAdapiClient aAdapiClient,
			CAdapiStackedWindow aAdapiRequesterWindow,
			Document aWindowDescription,
			CAdapiListOfScreens aAdapiScreens,
			CAdapiListOfDataSrcs aListOfDataSrcs) throws Exception {
		// getElementsByTagName returns SCRN elements at any depth in document order, so screen
		// numbers follow document order.
		final NodeList wScreensNodes=aWindowDescription.getElementsByTagName(TAG_SCRN);
		// Tracing here needs both level 5 and the "fac" module.
		if(aTracer.traceLevelFilter(ITracer.LEVEL_5)) {
			if(aTracer.traceModuleFilter("fac")) { //$NON-NLS-1$
				CTraceBuffer wTB=aTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_INSTANCIATES);
				wTB.appendDescr(LIB_NB_SCREENS, wScreensNodes.getLength());
				aTracer.trace(CAdapiListOfScreensFactory.class, ITracer.LEVEL_5, wTB);
				aTracer.pushTraceBuffer(wTB);				
			}			
		}
		// Screens are numbered from 1, so the third SCRN tag becomes screen 3 at zero-based index
		// 2.
		int wI,wMax=wScreensNodes.getLength();
		for(wI=0; wI<wMax; wI++) {
			// 1.Get the i-th SCRN tag and extract the attributes 
			final Element wScreenNode=(Element) wScreensNodes.item(wI);
			// NAM gives the id under which the screen is also registered by name.
			final String wId=CDomFacilities.getAttributValue(wScreenNode, ATT_NAM);
			if(aTracer.traceLevelFilter(ITracer.LEVEL_5)) {
				if(aTracer.traceModuleFilter("fac")) { //$NON-NLS-1$
					CTraceBuffer wTB=aTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_INSTANCIATE);
					wTB.appendDescr(LIB_ID, new String[]{wId});
					wTB.appendDescr("idxBOne", wI+1); //$NON-NLS-1$
					aTracer.trace(CAdapiListOfScreensFactory.class, ITracer.LEVEL_5, wTB);
					aTracer.pushTraceBuffer(wTB);				
				}			
			}

			// 2. Create the screen (numbered from 1) and push it in the list

			final CAdapiScreen wAdapiScreen=new CAdapiScreen(aTracer, aAdapiClient, aAdapiRequesterWindow,wI+1,wId);		
			// The screen is pushed before its data sources are built, so its list position always
			// equals its number minus one.
			aAdapiScreens.pushScreen(wId, wAdapiScreen);

			// Let the factory create the data sources of the screen
			CAdapiListOfDataSrcsFactory.instanciateListOfDataSrcs(aTracer, aAdapiClient, aAdapiRequesterWindow, wScreenNode, wAdapiScreen, aListOfDataSrcs);
		}

	}
}
