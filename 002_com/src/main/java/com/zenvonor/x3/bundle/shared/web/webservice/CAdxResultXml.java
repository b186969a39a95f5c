/*
 * Builds the result of a web service call: a status (0 KO, 1 OK), an array of CAdxMessage, an
 * optional XML result string and a technical-info object. Static factories pick the status and
 * seed the message array through buildAdxMessages. Each append method adds one more message
 * through addMessage. The describe and log methods read the status, the message count, whether a
 * result is present and the technical infos to produce trace text.
 */
package com.zenvonor.x3.bundle.shared.web.webservice;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

public class CAdxResultXml {
       

	/**
	 * Returns an empty array when the message is null or has no text, otherwise a one-element
	 * array. For example, newAdxResultOk("") ends up with zero messages.
	 */
	private static CAdxMessage[] buildAdxMessages(CAdxMessage aMessage) {
        int wSize = aMessage == null || !aMessage.containsMessage() ? 0 : 1;
        CAdxMessage[] wAdxMessages = new CAdxMessage[wSize];
        if(wSize > 0)
            wAdxMessages[0] = aMessage;
        return wAdxMessages;
    }

    public static CAdxResultXml newAdxResultKo(String aMessage) {
        return newAdxResultKo(aMessage, null);
    }

    /**
     * Sets status KO. The first message is a blocking message built from aInfoContext, followed by
     * an exception message when aThrowable is given. If aInfoContext is null or empty, the block
     * message is dropped and only the exception message remains.
     */
    public static CAdxResultXml newAdxResultKo(String aInfoContext, Throwable aThrowable) {
        CAdxResultXml wAdxResultXml = new CAdxResultXml(0, CAdxMessage.newAdxMessageBlock(aInfoContext));
        if(aThrowable != null)
            wAdxResultXml.appendMessageException(aThrowable);
        return wAdxResultXml;
    }

    public static CAdxResultXml newAdxResultKo(Throwable aThrowable) {
        // aThrowable must be non-null. Example: IOException("disk") gives status 0 and two
        // messages, a block message "disk" and an exception message holding its full dump.
        return newAdxResultKo(aThrowable.getMessage(), aThrowable);
    }

    public static CAdxResultXml newAdxResultOk() {
        return new CAdxResultXml();
    }

    public static CAdxResultXml newAdxResultOk(String aMessage) {
        return new CAdxResultXml(1, CAdxMessage.newAdxMessageInfo(aMessage));
    }

    public static final int STATUS_KO                           = 0;
    public static final int STATUS_OK                           = 1;
    private static final String LIB_MESS                        = "Message";
    private static final String LIB_NBMESS                      = "NbMess";
    private static final String LIB_HASRESULT                   = "HasResult";
    private static final String LIB_STATUS                      = "Status";
    public CAdxMessage[] messages;
    public String resultXml;
    private int status;
    public CAdxTechnicalInfos technicalInfos;

    public CAdxResultXml() {
        this(1, new CAdxMessage[0]);
    }

    CAdxResultXml(int aStatus, CAdxMessage aMessage) {
        this(aStatus, buildAdxMessages(aMessage));
    }

    /**
     * Every constructor ends here, so a new result always starts with a fresh technical-info
     * object. hasTechnicalInfos stays true until setTechnicalInfos(null).
     */
    CAdxResultXml(int aStatus, CAdxMessage[] aMessages) {
        this.setStatus(aStatus);
        this.setMessages(aMessages);
        this.setTechnicalInfos(new CAdxTechnicalInfos());
    }

    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, "Status", this.getStatusStr());
        CStringFacilities.addInStringDescr(aSB, "NbMess", this.getNbMessages());
        CStringFacilities.addInStringDescr(aSB, "HasResult", this.hasResult());
        if(this.hasTechnicalInfos())
            technicalInfos.addDescrInSB(aSB);
        this.addMessagesDescrInSB(aSB);
        return aSB;
    }

    /**
     * Writes each value preceded by aSep. With ';', status 1, two messages and no result XML, it
     * appends ";1;2;false", then the technical infos add their own part.
     */
    public StringBuilder addLogInfoInSB(StringBuilder aSB, char aSep) {
        aSB.append(aSep).append(this.getStatus());
        aSB.append(aSep).append(this.getNbMessages());
        aSB.append(aSep).append(this.hasResult());
        if(this.hasTechnicalInfos())
            technicalInfos.addLogInfoInSB(aSB, aSep);
        return aSB;
    }

    /**
     * Unlike addDescrInSB, this form leaves out HasResult.
     */
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr("Status", new String[] {
            this.getStatusStr() });
        aTB.appendDescr("NbMess", this.getNbMessages());
        if(this.hasTechnicalInfos())
            technicalInfos.addDescrInTB(aTB);
        this.addMessagesDescrInTB(aTB);
        return aTB;
    }

    /**
     * Grows the array by exactly one slot per call, copying the existing entries, then stores the
     * new message in the last slot. A null array becomes a one-slot array. Appending n messages
     * therefore copies on the order of n squared entries in total.
     */
    private void addMessage(CAdxMessage aMessage) {
        if(this.messages == null) {
            this.messages = new CAdxMessage[1];
        } else {
            int wMax = this.messages.length;
            CAdxMessage[] wMessages = new CAdxMessage[wMax + 1];
            for(int wI = 0; wI < wMax; wI++)
                wMessages[wI] = this.messages[wI];
            this.messages = wMessages;
        }
        this.setMessage(this.messages.length - 1, aMessage);
    }

    /**
     * Requires messages to be non-null. Each message goes on its own line, labeled Message_0,
     * Message_1 and so on, and holds that message's own description.
     */
    private StringBuilder addMessagesDescrInSB(StringBuilder aSB) {
        int wMax = this.messages.length;
        for(int wI = 0; wI < wMax; wI++) {
            aSB.append('\n');
            CStringFacilities.addInStringDescr(aSB, "Message_" + wI, this.messages[wI].toStringDescr());
        }
        return aSB;
    }

    private CTraceBuffer addMessagesDescrInTB(CTraceBuffer aTB) {
        int wMax = this.messages.length;
        for(int wI = 0; wI < wMax; wI++) {
            aTB.append('\n');
            aTB.appendDescr("Message_" + wI, new String[] {
                this.messages[wI].toStringDescr() });
        }
        return aTB;
    }

    public void appendMessage(CAdxMessage aAdxMessage) {
        this.addMessage(aAdxMessage);
    }

    public void appendMessageBlock(String aText) {
        this.addMessage(CAdxMessage.newAdxMessageBlock(aText));
    }

    public void appendMessageException(Throwable e) {
        this.addMessage(CAdxMessage.newAdxMessageException(e));
    }

    public void appendMessageInfo(String aText) {
        this.addMessage(CAdxMessage.newAdxMessageInfo(aText));
    }

    public void appendMessageZone(String aZone) {
        this.addMessage(CAdxMessage.newAdxMessageZone(aZone));
    }

    public CAdxMessage[] getMessages() {
        return this.messages;
    }

    /**
     * Requires messages to be non-null, which every constructor provides unless a null array was
     * passed in.
     */
    private int getNbMessages() {
        return this.messages.length;
    }

    public String getResultXml() {
        return this.resultXml;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Example: status 0 gives "0=KO". A status outside 0 and 1, such as 7, gives "7=UNDEFINED".
     */
    private String getStatusStr() {
        return String.format("%d=%s", this.getStatus(), this.statusToString());
    }

    private String statusToString() {
        switch(this.status) {
        case 0:
            return "KO";
        case 1:
            return "OK";
        }
        return "UNDEFINED";
    }

    public CAdxTechnicalInfos getTechnicalInfos() {
        return technicalInfos;
    }

    /**
     * An empty string still counts as a result; only null means none.
     */
    public boolean hasResult() {
        return this.resultXml != null;
    }

    public boolean hasTechnicalInfos() {
        return this.technicalInfos != null;
    }

    /**
     * Creates a one-slot array if none exists. An index at or past the end is ignored.
     */
    private void setMessage(int aIdx, CAdxMessage aMessage) {
        if(this.messages == null)
            this.messages = new CAdxMessage[1];
        if(aIdx < this.messages.length)
            this.messages[aIdx] = aMessage;
    }

    public void setMessages(CAdxMessage[] aMessages) {
        this.messages = aMessages;
    }

    public void setResultXml(String aResultXml) {
        this.resultXml = aResultXml;
    }

    public void setStatus(int aStatus) {
        this.status = aStatus;
    }

    public void setTechnicalInfos(CAdxTechnicalInfos technicalInfos) {
        this.technicalInfos = technicalInfos;
    }

    public String toStringDescr() {
        return this.addDescrInSB(new StringBuilder(128)).toString();
    }
}
