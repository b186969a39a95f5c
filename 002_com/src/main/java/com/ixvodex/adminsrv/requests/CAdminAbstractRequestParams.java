/*
 * Wraps the DOM of a requests file given to an admin program, whose root holds request elements
 * and an optional traceserver element. The constructor locates and parses the file through its
 * parent, and the getters walk the root's direct children by tag, so the traceserver element never
 * counts as a request. createRequestDom builds such a document in memory for a single request,
 * with its trace server already filled in. getTracer opens a client to the host and port the file
 * names.
 */
package com.ixvodex.adminsrv.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminLib;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * The file of the requests given to an admin program:
 * &lt;x3webadmin&gt;&lt;traceserver host="localhost" port="1515" level="9"/&gt;&lt;request
 * id="getconfig"&gt;&lt;data&gt;...&lt;/data&gt;&lt;/request&gt;...&lt;/x3webadmin&gt; (the trace
 * server is optional).
 */
public class CAdminAbstractRequestParams extends CXDomUtils {

	static final String TAG_REQUEST = "request";
	static final String TAG_TRACESERVER = "traceserver";

	/** ----
	 * @return the file of the request aRequestId (its data empty) with the trace server
	 *         aTraceHost:aTracePort
	 */
	public static CXDomUtils createRequestDom(String aRequestId, String aTraceHost, int aTracePort) throws Exception {
		CXDomUtils wDom = new CXDomUtils();
		Element wRoot = wDom.setRootElmt("x3webadmin");
		Element wTrace = appendChildElmt(wRoot, TAG_TRACESERVER);
		wTrace.setAttribute("host", aTraceHost);
		wTrace.setAttribute("port", String.valueOf(aTracePort));
		// The level is always 9 here, the same value getTracer falls back to when the attribute is
		// absent.
		wTrace.setAttribute("level", "9");
		Element wRequest = appendChildElmt(wRoot, TAG_REQUEST);
		wRequest.setAttribute("id", aRequestId);
		// The data element is created empty; the caller fills it with the input of the request.
		appendChildElmt(wRequest, "data");
		return wDom;
	}

	/** ----
	 * Reads the file aFileParams (an error "misc.file.notfound" if it is missing).
	 */
	public CAdminAbstractRequestParams(CXFileText aFileParams, CAdminContext aContext) throws Exception {
		// The path goes through CAdminLib.getFile before the parent parses it, so a missing file
		// fails here, before anything is logged.
		super(CAdminLib.getFile(aFileParams.getPath(), true));
		if (aContext.hasLog()) aContext.getLog().logWriteDescr("RequestsFile", aFileParams.getAbsolutePath());
	}

	public int getNbRequests() {
		return getNbChildElmtByTag(getRootElmt(), TAG_REQUEST);
	}

	/** @return the first request */
	public Element getRequestElement() {
		return getFirstChildElmtByTag(getRootElmt(), TAG_REQUEST);
	}

	/** @return the requests, in the order of the file */
	public Iterator<Element> getRequestElements() {
		ArrayList<Element> wList = new ArrayList<>();
		// Steps from sibling to sibling starting at the first request, so requests keep their file
		// order and elements with other tags between them are skipped. A file with no request
		// gives an empty iterator, and the list is built in full before it is returned.
		for (Element wElmt = getRequestElement(); wElmt != null; wElmt = getFirstSiblingElmtByTag(wElmt, TAG_REQUEST)) wList.add(wElmt);
		return wList.iterator();
	}

	/** @return the tracer of the trace server of the file: a channel "ADMIN" of its level */
	public ITracer getTracer() {
		Element wTrace = getFirstChildElmtByTag(getRootElmt(), TAG_TRACESERVER);
		// The port falls back to CTraceCli.DEFAULT_PORT and the level to 9 when the attributes are
		// absent. The element is optional, so check hasTraceServerElmt before calling this.
		CTraceCli wTraceCli = new CTraceCli("ADMIN", true, wTrace.getAttribute("host"), getAttribInt(wTrace, "port", CTraceCli.DEFAULT_PORT));
		return wTraceCli.newChanel("ADMIN", getAttribInt(wTrace, "level", 9));
	}

	public boolean hasTraceServerElmt() {
		return getFirstChildElmtByTag(getRootElmt(), TAG_TRACESERVER) != null;
	}
}
