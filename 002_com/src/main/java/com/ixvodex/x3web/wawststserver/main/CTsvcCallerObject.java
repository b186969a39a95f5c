/*
 * Runs object operations (read, modify, create, delete, custom action, description) against a
 * remote CAdxObjectXml SOAP service through an Apache Axis stub. initLocator creates the service
 * locator and then calls initEndpointAddress, which builds the endpoint URL from SERVICE_PATH and
 * gets the stub that every exec call uses. exec puts the request's header context on that shared
 * stub and picks one operation from the request's predicates. It then passes the raw CAdxResultXml
 * to convertResult with a short label naming the operation. traceExec logs only the request parts
 * that each operation sends.
 */
package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.awss.stubs.CAdxObjectXml;
import com.ixvodex.awss.stubs.CAdxObjectXmlServiceLocator;
import com.ixvodex.awss.stubs.CAdxResultXml;
import com.ixvodex.x3web.wawststserver.common.CTsvcContext;

import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class CTsvcCallerObject extends CTsvcCaller {
	// ======================================================
	// Constants on x3 Name
	static final String SERVICE_NAME = "CAdxObjectXml";
	/**
	 * Evaluates to "/CAdxObjectXml", the path part handed to buildAdminSoapEndpointUrl.
	 */
	static final String SERVICE_PATH = "/" + SERVICE_NAME;

	// --------------------------------------------------------
	// Constants on trace
	final static boolean TRACEINPUT = true;
	/**
	 * All three flags are true, so each operation passes a flag or its negation to traceExec to
	 * choose which request parts get traced; !TRACEKEY simply means false.
	 */
	final static boolean TRACEKEY = true;
	final static boolean TRACEACTIONX = true;

	// ======================================================
	// Axis Service objects
	CAdxObjectXmlServiceLocator pAdxObjectXmlServiceLocator;
	/**
	 * Set only by initEndpointAddress; the exec methods call it with no null check, so the locator
	 * and endpoint must be initialised on this instance before any request.
	 */
	CAdxObjectXml pAdxObjectXml;

	// ======================================================
	CTsvcCallerObject(CTsvcContext aCtx) throws Exception {
		super(aCtx, SERVICE_NAME);
	}

	// ======================================================
	// SPECIFIC METHODS
	// ======================================================
	@Override
	protected synchronized CTsvcResult exec(CTsvcRequest aRequest)
			throws Exception {
		traceBeginStep("CTsvcCallerObject.exec");
		// The header is applied before every call because one stub serves all requests; exec is
		// synchronized, so on one instance another thread cannot swap the header between this line
		// and the remote call. The cast requires the stub to be an Axis Stub.
		setHeaderElement((Stub) pAdxObjectXml, aRequest.getHeaderCtx());
		CTsvcResult wTsvcResult = null;
		traceWriteDescr("Action", aRequest.getActionCode());

		// The first predicate that matches wins; if none match, throwUnknownAction is called and
		// wTsvcResult stays null on that path.
		if (aRequest.isObjectRead()) {
			wTsvcResult = execObjectRead(aRequest);
		} else if (aRequest.isObjectModify()) {
			wTsvcResult = execObjectModify(aRequest);
		} else if (aRequest.isObjectCreate()) {
			wTsvcResult = execObjectCreate(aRequest);
		} else if (aRequest.isObjectDelete()) {
			wTsvcResult = execObjectDelete(aRequest);
		} else if (aRequest.isObjectActionX()) {
			wTsvcResult = execObjectActionX(aRequest);
		} else if (aRequest.isObjectGetDescription()) {
			wTsvcResult = execObjectGetDescription(aRequest);
		} else
			throwUnknownAction(aRequest.getActionCode());

		// Not in a finally block, so an exception from any operation skips traceEndStep.
		traceEndStep();

		return wTsvcResult;
	}

	// -----------------------------------------------------------------------------
	private CTsvcResult execObjectActionX(CTsvcRequest aRequest)
			throws Exception {
		traceBeginStep("execObjectActionX");
		traceExec(aRequest, TRACEKEY, TRACEINPUT, TRACEACTIONX);

		CAdxResultXml wAdxResult;
		// With a key, only the key values are sent and the input XML is ignored; without one, the
		// input XML is sent instead.
		if (aRequest.hasParamKey()) {
			wAdxResult = pAdxObjectXml.actionObjectKeys(
					aRequest.getPublicName(), aRequest.getActionCode(),
					aRequest.getParamKeyValues());
		} else {
			wAdxResult = pAdxObjectXml.actionObject(aRequest.getPublicName(),
					aRequest.getActionCode(), aRequest.getInputXml());
		}
		// The label carries the action code, so an action code ABC is converted under
		// "ACTIONX:ABC".
		CTsvcResult wTsvcResult = convertResult(wAdxResult, "ACTIONX:"
				+ aRequest.getActionCode());
		traceEndStep();

		return wTsvcResult;
	}

	// -----------------------------------------------------------------------------
	private CTsvcResult execObjectDelete(CTsvcRequest aRequest)
			throws Exception {
		traceBeginStep("execObjectDelete");
		// Delete sends the public name and key values only, so only the key group is traced.
		traceExec(aRequest, TRACEKEY, !TRACEINPUT, !TRACEACTIONX);

		CAdxResultXml wAdxResult = pAdxObjectXml.delete(aRequest
				.getPublicName(), aRequest.getParamKeyValues());
		CTsvcResult wTsvcResult = convertResult(wAdxResult, "DELETE");
		traceEndStep();

		return wTsvcResult;
	}

	// -----------------------------------------------------------------------------
	private CTsvcResult execObjectGetDescription(CTsvcRequest aRequest)
			throws Exception {
		traceBeginStep("execObjectGetDescription");
		// Only the public name is sent, so every optional trace group is off.
		traceExec(aRequest, !TRACEKEY, !TRACEINPUT, !TRACEACTIONX);

		CAdxResultXml wAdxResult = pAdxObjectXml.getDescription(aRequest
				.getPublicName());
		CTsvcResult wTsvcResult = convertResult(wAdxResult, "GETDESCROBJ");
		traceEndStep();

		return wTsvcResult;
	}

	// -----------------------------------------------------------------------------
	private CTsvcResult execObjectModify(CTsvcRequest aRequest)
			throws Exception {
		traceBeginStep("execObjectModify");
		// Modify sends both the key values and the input XML, so both are traced.
		traceExec(aRequest, TRACEKEY, TRACEINPUT, !TRACEACTIONX);

		CAdxResultXml wAdxResult = pAdxObjectXml.modify(aRequest
				.getPublicName(), aRequest.getParamKeyValues(), aRequest
				.getInputXml());
		CTsvcResult wTsvcResult = convertResult(wAdxResult, "MODIFY");
		traceEndStep();

		return wTsvcResult;
	}

	// -----------------------------------------------------------------------------
	private CTsvcResult execObjectRead(CTsvcRequest aRequest) throws Exception {
		traceBeginStep("execObjectRead");
		// Read sends the public name and key values, so only the key group is traced.
		traceExec(aRequest, TRACEKEY, !TRACEINPUT, !TRACEACTIONX);

		CAdxResultXml wAdxResult = pAdxObjectXml.read(aRequest.getPublicName(),
				aRequest.getParamKeyValues());
		CTsvcResult wTsvcResult = convertResult(wAdxResult, "READ");

		traceEndStep();

		return wTsvcResult;
	}

	// -----------------------------------------------------------------------------
	private CTsvcResult execObjectCreate(CTsvcRequest aRequest)
			throws Exception {
		traceBeginStep("execObjectCreate");
		// Create goes through save with input XML and no key, so only the input group is traced.
		traceExec(aRequest, !TRACEKEY, TRACEINPUT, !TRACEACTIONX);

		CAdxResultXml wAdxResult = pAdxObjectXml.save(aRequest.getPublicName(),
				aRequest.getInputXml());
		CTsvcResult wTsvcResult = convertResult(wAdxResult, "CREATE");

		traceEndStep();

		return wTsvcResult;
	}

	// ======================================================
	// SPECIFIC METHODS
	// ======================================================
	@Override
	protected Service initLocator() throws Exception {
		traceBeginStep("initLocator");
		// A new locator is created on every call; initEndpointAddress dereferences it, so it must
		// be assigned first.
		pAdxObjectXmlServiceLocator = new CAdxObjectXmlServiceLocator();
		initEndpointAddress();

		traceEndStep();

		return pAdxObjectXmlServiceLocator;
	}

	// -------------------------------------------------------------------------
	@Override
	public void initEndpointAddress() throws Exception {
		traceBeginStep("initEndpointAddress");
		// Recomputed on each call; calling this again rebuilds the URL and replaces pAdxObjectXml
		// with a stub bound to the new address, but it needs pAdxObjectXmlServiceLocator to be set
		// already.
		pEndpointAddress = buildAdminSoapEndpointUrl(SERVICE_PATH);
		traceWriteDescr("EndpointAddress", pEndpointAddress);

		pAdxObjectXmlServiceLocator
				.setCAdxObjectXmlEndpointAddress(pEndpointAddress);
		pAdxObjectXml = pAdxObjectXmlServiceLocator.getCAdxObjectXml();

		traceEndStep();
	}

	// -----------------------------------------------------------------------------
	private void traceExec(CTsvcRequest aRequest, boolean aTraceKey,
			boolean aTraceInput, boolean aTraceActionX) {
		// The public name is always written; the key value appears only when a key exists, and the
		// input XML is traced as its size rather than its content.
		traceWriteDescr("PublicName", aRequest.getPublicName());
		if (aTraceKey) {
			traceWriteDescr("hasKey", String.valueOf(aRequest.hasParamKey()));
			if (aRequest.hasParamKey())
				traceWriteDescr("Key", aRequest.getParamKeyInStr());
		}
		if (aTraceInput) {
			traceWriteDescr("hasImputXml", String.valueOf(aRequest
					.hasInputXml()));
			if (aRequest.hasInputXml())
				traceWriteDescr("Key", String.valueOf(aRequest
						.getInputXmlSize()));
		}
		if (aTraceActionX) {
			traceWriteDescr("ActionX", aRequest.getActionCode());
		}
	}

}
