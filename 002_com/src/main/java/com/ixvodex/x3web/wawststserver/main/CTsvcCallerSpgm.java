/*
 * Runs a remote sub-program through a CAdxSubProgramXml Axis stub, either executing it with input
 * XML or fetching its description. initLocator creates the locator and calls initEndpointAddress,
 * which builds the URL from SERVICE_PATH and gets the stub. exec then puts the request header on
 * that stub, dispatches on the request's action predicates, and converts the raw result under a
 * label.
 */
package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.awss.stubs.CAdxResultXml;
import com.ixvodex.awss.stubs.CAdxSubProgramXml;
import com.ixvodex.awss.stubs.CAdxSubProgramXmlServiceLocator;
import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class CTsvcCallerSpgm extends CTsvcCaller {

	// ======================================================
	// Constants on x3 Name
	static final String SERVICE_NAME = "CAdxSubProgramXml";
	static final String SERVICE_PATH = "/" + SERVICE_NAME;

	// ======================================================
	// Axis Service objects
	CAdxSubProgramXmlServiceLocator pAdxSubProgramXmlLocator;
	/**
	 * Set only in initEndpointAddress and used by exec without a null check, so initialisation
	 * must come first.
	 */
	CAdxSubProgramXml pAdxSubProgramXml;

	// ======================================================
	CTsvcCallerSpgm(CTsvcContext aCtx) throws Exception {
		super(aCtx, SERVICE_NAME);
	}

	// ======================================================
	@Override
	protected synchronized CTsvcResult exec(CTsvcRequest aRequest)
			throws Exception {
		traceBeginStep("CTsvcCallerSpgm.exec");
		// Applied before each call because the stub is shared; synchronized keeps the header and
		// the call of one request together on this instance.
		setHeaderElement((Stub) pAdxSubProgramXml, aRequest.getHeaderCtx());
		CTsvcResult wTsvcResult = null;
		traceWriteDescr("Action", aRequest.getActionCode());

		// The first matching predicate wins; otherwise throwUnknownAction runs and the result
		// stays null on that path.
		if (aRequest.isSpgmExec()) {
			wTsvcResult = execSpgmExec(aRequest);
		} else if (aRequest.isSpgmGetDescription()) {
			wTsvcResult = execSpgmGetDescription(aRequest);
		} else
			throwUnknownAction(aRequest.getActionCode());

		traceEndStep();

		return wTsvcResult;
	}

	// -----------------------------------------------------------------------------
	private CTsvcResult execSpgmExec(CTsvcRequest aRequest) throws Exception {
		traceBeginStep("CTsvcCallerSpgm.execSpgmExec");

		// Sends the public name and the input XML; no key values are involved for sub-programs.
		CAdxResultXml wAdxResult = pAdxSubProgramXml.runXml(aRequest
				.getPublicName(), aRequest.getInputXml());
		CTsvcResult wTsvcResult = convertResult(wAdxResult, "EXEC");
		traceEndStep();

		return wTsvcResult;
	}

	// -----------------------------------------------------------------------------
	private CTsvcResult execSpgmGetDescription(CTsvcRequest aRequest)
			throws Exception {
		traceBeginStep("CTsvcCallerSpgm.execSpgmGetDescription");

		CAdxResultXml wAdxResult = pAdxSubProgramXml.getDescription(aRequest
				.getPublicName());
		// The label differs from the object description label "GETDESCROBJ", so converted results
		// show which kind of description was asked for.
		CTsvcResult wTsvcResult = convertResult(wAdxResult, "GETDESCRSPGM");
		traceEndStep();

		return wTsvcResult;
	}

	// ======================================================
	// SPECIFIC METHODS
	// ======================================================
	@Override
	protected Service initLocator() throws Exception {
		traceBeginStep("initLocator");
		// Assigned before initEndpointAddress, which dereferences it.
		pAdxSubProgramXmlLocator = new CAdxSubProgramXmlServiceLocator();
		initEndpointAddress();

		traceEndStep();

		return pAdxSubProgramXmlLocator;
	}

	// -------------------------------------------------------------------------
	@Override
	public void initEndpointAddress() throws Exception {
		traceBeginStep("initEndpointAddress");
		// Each call rebuilds the URL and replaces pAdxSubProgramXml with a stub bound to it.
		pEndpointAddress = buildAdminSoapEndpointUrl(SERVICE_PATH);
		traceWriteDescr("EndpointAddress", pEndpointAddress);

		pAdxSubProgramXmlLocator
				.setCAdxSubProgramXmlEndpointAddress(pEndpointAddress);
		pAdxSubProgramXml = pAdxSubProgramXmlLocator.getCAdxSubProgramXml();

		traceEndStep();
	}

}
