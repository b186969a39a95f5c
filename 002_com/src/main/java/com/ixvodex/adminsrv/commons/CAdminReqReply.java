/*
 * Builds the XML reply of an admin run. Requests append their own "request" element, with a "data"
 * child, while they run, and getXml puts the status and the context's messages in front only for
 * the time of serialization. The status starts OK and turns KO through setResult; a failure also
 * adds its message as an error and logs the exception. The same status and messages can be written
 * to the log or as the bytes of an ".end" file.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.reply.CReplyMessage;

import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

/**
 * The reply of an admin program: its status, the messages of the context and one "request"
 * element a request run, with the "data" its request writes:
 * &lt;x3webadmin&gt;&lt;status&gt;ok&lt;/status&gt;&lt;messages nb="1"&gt;&lt;message
 * typ="1"&gt;...&lt;/message&gt;&lt;/messages&gt;&lt;request id="getconfig"&gt;&lt;data&gt;...
 */
public class CAdminReqReply extends CAdminObject {

	private static final String STATUS_KO = "ko";
	private static final String STATUS_OK = "ok";

	private final CXDomUtils pDom;
	/**
	 * Stays true until a setResult call says otherwise, so a run with no failure reports OK.
	 */
	private boolean pStatus = true;

	public CAdminReqReply(CAdminContext aContext) {
		super(aContext);
		try {
			pDom = new CXDomUtils();
		} catch (Exception e) {
			// The DOM builder's checked exception is made unchecked so that the constructor
			// declares none.
			throw new IllegalStateException(e);
		}
		pDom.setRootElmt("x3webadmin");
	}

	/** ----
	 * Appends the element of the request aId to the reply.
	 *
	 * @return its "data" element, where the request writes its output
	 */
	public Element createDomReplyResult(String aId) {
		Element wRequest = CXDomUtils.appendChildElmt(pDom.getRootElmt(), "request");
		wRequest.setAttribute("id", aId);
		return CXDomUtils.appendChildElmt(wRequest, "data");
	}

	/** @return the messages of the reply "TYPE: text", one a line */
	public String getMessagesInStr() {
		return getContext().getReplyMsg().getTypedMessages();
	}

	/** @return true if OK */
	public boolean getStatus() {
		return pStatus;
	}

	/** ----
	 * @return the reply in XML: the status and the messages before the requests
	 */
	public String getXml() throws Exception {
		Element wRoot = pDom.getRootElmt();
		Element wMessages = pDom.createElement("messages");
		// The count is the number of the context's messages at the moment of the call.
		wMessages.setAttribute("nb", String.valueOf(getContext().getReplyMsg().size()));
		for (CReplyMessage wMessage : getContext().getReplyMsg()) {
			CXDomUtils.appendTextChildElmt(wMessages, "message", wMessage.getMess()).setAttribute("typ", String.valueOf(wMessage.getTyp()));
		}
		Element wStatus = pDom.createElement("status");
		CXDomUtils.setTextValue(wStatus, pStatus ? STATUS_OK : STATUS_KO);
		// Status and then messages are inserted before the first request element, so they lead the
		// root even though the requests were appended earlier.
		wRoot.insertBefore(wMessages, wRoot.getFirstChild());
		wRoot.insertBefore(wStatus, wMessages);
		String wXml = pDom.toXml();
		// Removing them again leaves only the requests in the DOM, so a later getXml does not
		// repeat the status and messages.
		wRoot.removeChild(wStatus);
		wRoot.removeChild(wMessages);
		return wXml;
	}

	public boolean isOK() {
		return pStatus;
	}

	/** ----
	 * Writes the status and the messages in the log.
	 */
	public void logResult() {
		logWriteDescr("ReplyStatus", pStatus ? STATUS_OK : STATUS_KO);
		logWrite(getMessagesInStr());
	}

	public void setResult(boolean aOk) {
		pStatus = aOk;
	}

	/** ----
	 * KO, with the message of the exception in the language of the context.
	 */
	public void setResult(Throwable e) {
		pStatus = false;
		// A keyed CAdminException is rendered in the context's language; any other throwable uses
		// toString, which is its class name and message.
		String wMess = e instanceof CAdminException ? ((CAdminException) e).getMessage(getContext().getResources()) : e.toString();
		getContext().getReplyMsg().addMessageError(wMess);
		logWrite(e);
	}

	/** ----
	 * @return the content of the ".end" file: "1" (OK) or "0" then the messages, one a line
	 */
	public byte[] toEnd() {
		// For example, a failed run with one message gives "0", a line break, then the typed
		// message line.
		return ((pStatus ? "1" : "0") + '\n' + getMessagesInStr()).getBytes(StandardCharsets.UTF_8);
	}
}
