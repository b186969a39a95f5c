/*
 * The status, order id, messages and throwable are kept together and rendered three ways: a text
 * description in a StringBuilder, one in a CTraceBuffer, and an XML flow. The copy constructors
 * share or replace the CReplyMessages object rather than copying it, so a copy that shares it also
 * sees messages added later through the other reply. setStatusNOTOK and setStatusOK change the
 * status and can add a message or an exception in the same call.
 */
package com.ixvodex.util.reply;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;

/**
 * The reply to an order: its status (OK or NOT OK), its messages, and the exception that made it
 * fail if any.
 */
public class CReply implements IDescriber, ITraceDescriber {

	public static final int STATUS_NOTOK = 0;
	public static final int STATUS_OK = 1;

	private static final String LABEL_MESSAGES = "Messages";
	private static final String LABEL_ORDERID = "OrderId";
	private static final String LABEL_STATUS = "Status";
	private static final String LABEL_THROWABLE = "Throwable";

	private static final String TAG_MESS = "MESS";
	private static final String TAG_STATUS = "STATUS";

	private CReplyMessages pMessages;
	/**
	 * -1 when the reply is built without an order id.
	 */
	protected int pOrderId;
	/**
	 * setStatus accepts any value, but isOk is true only for STATUS_OK.
	 */
	private int pStatus;
	private Throwable pThrowable = null;

	/**
	 * A copy of aReply that shares its messages.
	 */
	public CReply(CReply aReply) {
		this(aReply, aReply.getMessages());
	}

	/**
	 * A copy of aReply with the messages aReplyMessages.
	 */
	public CReply(CReply aReply, CReplyMessages aReplyMessages) {
		// The throwable is copied after the delegate call, which leaves it null.
		this(aReply.getOrderId(), aReply.getStatus(), aReplyMessages);
		pThrowable = aReply.getThrowable();
	}

	public CReply(int aStatus) {
		this(-1, aStatus);
	}

	public CReply(int aOrderId, int aStatus) {
		this(aOrderId, aStatus, new CReplyMessages());
	}

	public CReply(int aOrderId, int aStatus, CReplyMessages aReplyMessages) {
		pOrderId = aOrderId;
		pStatus = aStatus;
		pMessages = aReplyMessages;
	}

	/**
	 * A NOT OK reply for the exception.
	 */
	public CReply(int aOrderId, Throwable e) {
		this(aOrderId, STATUS_NOTOK);
		pThrowable = e;
	}

	public CReply(Throwable e) {
		this(-1, e);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		addDescrMiniInSB(aSB);
		if (hasThrowable())
			CStringFacilities.addInStringDescr(aSB, LABEL_THROWABLE, pThrowable);
		// (char) 0 means no separator, so the messages run on in the same text; the trace form
		// below puts each one on a new line.
		return addMessagesInSB(aSB, (char) 0);
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		addDescrMiniInTB(aTB);
		if (hasThrowable())
			aTB.appendDescr(LABEL_THROWABLE, pThrowable);
		return addMessagesInTB(aTB, '\n');
	}

	/**
	 * The order id and the status.
	 */
	protected StringBuilder addDescrMiniInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ORDERID, pOrderId);
		return CStringFacilities.addInStringDescr(aSB, LABEL_STATUS, getStatusInString());
	}

	protected CTraceBuffer addDescrMiniInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ORDERID, pOrderId);
		return aTB.appendDescr(LABEL_STATUS, new String[] { getStatusInString() });
	}

	/**
	 * The number of messages then each one, each after aSeparator unless it is 0.
	 */
	protected StringBuilder addMessagesInSB(StringBuilder aSB, char aSeparator) {
		if (hasMessages()) {
			// Nothing is written, not even a count, when the list is empty.
			CStringFacilities.addInStringDescr(aSB, LABEL_MESSAGES, getNbMessages());
			for (CReplyMessage wMessage : pMessages) {
				if (aSeparator != 0)
					aSB.append(aSeparator);
				wMessage.addDescrInSB(aSB);
			}
		}
		return aSB;
	}

	/**
	 * Same rule as addMessagesInSB, writing to the trace buffer instead.
	 */
	protected CTraceBuffer addMessagesInTB(CTraceBuffer aTB, char aSeparator) {
		if (hasMessages()) {
			aTB.appendDescr(LABEL_MESSAGES, getNbMessages());
			for (CReplyMessage wMessage : pMessages) {
				if (aSeparator != 0)
					aTB.append(aSeparator);
				wMessage.addDescrInTB(aTB);
			}
		}
		return aTB;
	}

	/**
	 * The full description: the one of addDescrInSB.
	 */
	public StringBuilder addDescrFullInSB(StringBuilder aSB) {
		return addDescrInSB(aSB);
	}

	/**
	 * @return the content of the XML of the reply (see addXmlInSB)
	 */
	protected String buildXml() {
		// 128 is only an initial capacity; the builder grows as needed.
		return addXmlInSB(new StringBuilder(128)).toString();
	}

	/**
	 * The status then one MESS element a message (and one of type 3 for the exception of a NOT OK
	 * reply), e.g.
	 * "&lt;STATUS&gt;0&lt;/STATUS&gt;&lt;MESS TYP="3"&gt;no file&lt;/MESS&gt;".
	 */
	protected StringBuilder addXmlInSB(StringBuilder aSB) {
		// The status is written as its number, e.g. 1 for STATUS_OK.
		aSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_STATUS, String.valueOf(pStatus)));
		for (CReplyMessage wMessage : pMessages) {
			aSB.append('<').append(TAG_MESS).append(" TYP=\"").append(wMessage.getTyp()).append("\">");
			aSB.append(CXmlFacilities.stringToXmlValue(wMessage.getMess()));
			aSB.append("</").append(TAG_MESS).append('>');
		}
		// The exception is written after the messages, as an error element holding the short form
		// from eMiniInString, whatever the status is.
		if (hasThrowable()) {
			aSB.append('<').append(TAG_MESS).append(" TYP=\"").append(CReplyMessage.TYP_ERROR).append("\">");
			aSB.append(CXmlFacilities.stringToXmlValue(CException.eMiniInString(pThrowable))).append("</").append(TAG_MESS).append('>');
		}
		return aSB;
	}

	/**
	 * @return the text of the message aIdx on one line: its line breaks and tabs made spaces.
	 */
	public String getCleanMess(int aIdx) {
		// For "a\r\n\tb ", the run of line break and tab becomes one space, giving "a b" after
		// trim; an out-of-range aIdx throws from the Vector.
		return pMessages.getMessage(aIdx).getMess().replaceAll("[\\r\\n\\t]+", " ").trim();
	}

	@Override
	public int getLengthOfDescr() {
		// A capacity estimate: 128 for the order id, status and throwable, plus each message's own
		// estimate.
		int wLen = 128;
		for (CReplyMessage wMessage : pMessages)
			wLen += wMessage.getLengthOfDescr();
		return wLen;
	}

	/**
	 * @return the texts of the messages, one a line, or the exception if there is no message.
	 */
	public String getMessage() {
		// The throwable is used only when there are no messages; with neither, the result is the
		// empty text from getAllMess.
		if (!hasMessages() && hasThrowable())
			return pThrowable.toString();
		return pMessages.getAllMess();
	}

	public CReplyMessages getMessages() {
		return pMessages;
	}

	public int getNbMessages() {
		return pMessages.getNbMessages();
	}

	public int getOrderId() {
		return pOrderId;
	}

	public int getStatus() {
		return pStatus;
	}

	private String getStatusInString() {
		// Any status other than STATUS_OK reads as NOTOK.
		return isOk() ? "OK" : "NOTOK";
	}

	public Throwable getThrowable() {
		return pThrowable;
	}

	public boolean hasMessages() {
		return pMessages.hasMessages();
	}

	public boolean hasThrowable() {
		return pThrowable != null;
	}

	public boolean isOk() {
		return pStatus == STATUS_OK;
	}

	public void setOrderId(int aOrderId) {
		pOrderId = aOrderId;
	}

	public void setStatusNOTOK() {
		pStatus = STATUS_NOTOK;
	}

	/**
	 * NOT OK with an error message.
	 */
	public void setStatusNOTOK(String aMessage) {
		// The message is added as TYP_ERROR, after any existing ones.
		setStatusNOTOK();
		pMessages.addMessageError(aMessage);
	}

	/**
	 * NOT OK because of the exception.
	 */
	public void setStatusNOTOK(Throwable e) {
		// No message is added: the exception appears only in the descriptions and as the last MESS
		// element of the XML.
		setStatusNOTOK();
		pThrowable = e;
	}

	public void setStatusOK() {
		pStatus = STATUS_OK;
	}

	/**
	 * OK with an information message.
	 */
	public void setStatusOK(String aMessage) {
		setStatusOK();
		pMessages.addMessage(CReplyMessage.TYP_INFO, aMessage);
	}

	@Override
	public String toStringDescr() {
		// getLengthOfDescr sizes the builder up front.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	public void setStatus(int aStatus) {
		pStatus = aStatus;
	}

	/**
	 * @return the reply in XML: "&lt;REPLY&gt;&lt;STATUS&gt;..." (see addXmlInSB)
	 */
	public String toXml() {
		return CXmlFacilities.genXmlOneTag("REPLY", buildXml());
	}
}
