/*
 * Builds a CAdapiWindow from an XML window description. It finds the WIND element and reads its
 * NAM, TYF, WTY, NLI, NCO and TIM attributes as id, type, model, line count, column count and
 * timestamp. These go to the constructor together with the tracer, client and requester window.
 * When level 5 passes the trace filter, the new window's description is traced.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

class CAdapiWindowFactory {

	static final String TAG_WIND = "WIND";

	static final String LIB_ID = "Id";
	static final String LIB_TIMESTAMP = "TimeStamp";

	static final String LIB_METHOD_INSTANCIATE = "instanciate";

	static final String ATT_VER = "VER";
	static final String ATT_TIM = "TIM";
	static final String ATT_TYF = "TYF";
	static final String ATT_WTY = "WTY";
	static final String ATT_NAM = "NAM";
	static final String ATT_NLI = "NLI";
	static final String ATT_NCO = "NCO";


	static CAdapiWindow instanciate(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aAdapiRequesterWindow, Document aWindowDescription) throws Exception {

		final Node wWindowNode = CDomFacilities.getNodeByTagName(aWindowDescription, TAG_WIND);

		final String wWindowId = CDomFacilities.getAttributValue(wWindowNode, ATT_NAM);

		// TYF is read as the window type and WTY as the model, but the constructor takes the model
		// before the type.
		final int wWindowType = CDomFacilities.getAttributValueInt(wWindowNode, ATT_TYF);

		final int wWindowModel = CDomFacilities.getAttributValueInt(wWindowNode, ATT_WTY);

		final int wNbLignes = CDomFacilities.getAttributValueInt(wWindowNode, ATT_NLI);

		final int wNbColonnes = CDomFacilities.getAttributValueInt(wWindowNode, ATT_NCO);

		final long wTimeStamp = CDomFacilities.getAttributValueLong(wWindowNode, ATT_TIM);

		final CAdapiWindow wX3Window = new CAdapiWindow(aTracer, aAdapiClient, aAdapiRequesterWindow, wWindowId, wWindowModel, wWindowType, wNbLignes, wNbColonnes, wTimeStamp);

		// The description is only built when level 5 passes the filter. The buffer taken by
		// popTraceBuffer is handed back with pushTraceBuffer after the trace call, so pops and
		// pushes stay paired.
		if (aTracer.traceLevelFilter(5)) {
			final CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_INSTANCIATE);
			wX3Window.addDescrInTB(wTB);
			aTracer.trace(CAdapiWindowFactory.class, 5, wTB);
			aTracer.pushTraceBuffer(wTB);
		}


		return wX3Window;
	}

}
