/*
 * Wraps the CAdxResultXml answer of one service call, building a CTsvcMessages helper over its
 * messages and a CTsvcTechnicalInfos helper over its technical infos. The newTsvcResult factories
 * create the object and then call initAdxResultXml. A null answer is replaced by a KO result that
 * carries a localized message naming the action, and an exception becomes a KO result whose
 * messages come from it. CTsvcServer sets the client duration after execution, and the
 * addXxxInSB/addDescrInTB builders append labelled fields to a StringBuilder or a CTraceBuffer.
 */
package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.awss.stubs.CAdxMessage;
import com.ixvodex.awss.stubs.CAdxResultXml;
import com.ixvodex.awss.stubs.CAdxTechnicalInfos;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.wawststserver.common.CTsvcContext;
import com.ixvodex.x3web.wawststserver.common.CTsvcObject;

public class CTsvcResult extends CTsvcObject {

	/// Constantes de mot cl Lib.
	static final String LIB_STATUS = "status";
	static final String LIB_HAS_RESULT = "hasResult";
	static final String LIB_CLIENT_DURATION = "clientDuration";

	/// Statuts
	static final int STATUS_KO = 0;
	/**
	 * isOK compares pOk with this value only, so any other status code counts as not OK.
	 */
	static final int STATUS_OK = 1;


	/**
	 * Assigned by initAdxResultXml; accessors that read it, pMessages or pTechnicalInfos rely on a
	 * newTsvcResult factory having run that method.
	 */
	CAdxResultXml pAdxResultXml = null;

	CTsvcMessages pMessages = null;
	
	/**
	 * Status captured once at construction; isOK reads this copy, not the live getStatus value.
	 */
	int pOk;
	/**
	 * Stays 0.0 until setTsvcClientDuration is called, so results built on an exception path keep
	 * a zero duration.
	 */
	private double pTsvcClientDuration;
	CTsvcTechnicalInfos pTechnicalInfos = null;

	/**
	 * Default KO answer: empty result XML, so hasResult is false, plus fresh empty messages and
	 * technical infos.
	 */
	private static CAdxResultXml newAdxResultXml()
	{
		CAdxResultXml wAdxResultXml = new CAdxResultXml();
		
		// - Init result
		wAdxResultXml.setStatus(STATUS_KO);
		wAdxResultXml.setMessages( CTsvcMessages.newAdxMessages());
		wAdxResultXml.setResultXml("");
		wAdxResultXml.setTechnicalInfos(CTsvcTechnicalInfos.newTechnicalInfos());
		
		return wAdxResultXml;
	}
	
	/**
	 * Only the messages are replaced by ones built from the exception; the status stays STATUS_KO
	 * from the default builder.
	 */
	private static CAdxResultXml newAdxResultXml(Exception aEx) {
		CAdxResultXml wAdxResultXml = newAdxResultXml();
		wAdxResultXml.setMessages(CTsvcMessages.newAdxMessages(aEx));
		return wAdxResultXml;
	}
	
	/**
	 * Wrapping the text in an Exception sends it through the same message conversion as a real
	 * exception.
	 */
	private static CAdxResultXml newAdxResultXml(String aMessage) {
		return newAdxResultXml(new Exception(aMessage));
	}
	
	/**
	 * The status for pOk is read before the null case is replaced; a null answer gives STATUS_KO,
	 * which matches the KO replacement built by initAdxResultXml.
	 */
	static CTsvcResult newTsvcResult(CTsvcContext aCtx, CAdxResultXml aAdxResultXml, String aAction) {
		CTsvcResult wTsvcResult = new CTsvcResult(aCtx, aAdxResultXml != null ? aAdxResultXml.getStatus() : STATUS_KO);
		wTsvcResult.initAdxResultXml(aAdxResultXml, aAction);
		return wTsvcResult;
	}
	
	static CTsvcResult newTsvcResult(CTsvcObject aTsvcFather, CAdxResultXml aAdxResultXml, String aAction) {
		return newTsvcResult(aTsvcFather.getCtx(), aAdxResultXml, aAction);
	}
	
	static CTsvcResult newTsvcResult(CTsvcObject aTsvcFather, Exception aEx, String aAction) {
		return newTsvcResult(aTsvcFather, newAdxResultXml(aEx), aAction);
	}
	
	/**Constructeur.
	 * 
	 */
	CTsvcResult(CTsvcContext aCtx, int aOk)
	{
		super(aCtx, true);
		
		pOk = aOk;
	}
	
	/**
	 * Appends status, hasResult and client duration, then the technical infos and the messages,
	 * with aSep between each part.
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB, String aSep) {
		CStringFacilities.addInStringDescr(aSB, LIB_STATUS, getStatus());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_HAS_RESULT, hasResult());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_CLIENT_DURATION, getClientDurationInStr());
		addSeparatorInSB(aSB, aSep);
		pTechnicalInfos.addDescrInSB(aSB, aSep);
		addSeparatorInSB(aSB, aSep);
		pMessages.addDescrInSB(aSB, aSep);
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_STATUS, getStatus());
		aTB.appendDescr(LIB_HAS_RESULT, hasResult());
		pMessages.addDescrInTB(aTB);
		// The duration goes in as a one-element array under the label "duration", after the
		// messages.
		aTB.appendDescr("duration", new String[] { getClientDurationInStr() });
		pTechnicalInfos.addDescrInTB(aTB);
		return aTB;
	}

	public StringBuilder addDurationsInSB(StringBuilder aSB, String aSep) {
		CStringFacilities.addInStringDescr(aSB, LIB_CLIENT_DURATION, getClientDurationInStr());
		addSeparatorInSB(aSB, aSep);
		pTechnicalInfos.addDurationsInSB(aSB, aSep);
		return aSB;
	}

	public StringBuilder addExecsInSB(StringBuilder aSB, String aSep) {
		pTechnicalInfos.addExecsInSB(aSB, aSep);
		return aSB;
	}

	public StringBuilder addHeaderInSB(StringBuilder aSB, String aSep) {
		CStringFacilities.addInStringDescr(aSB, LIB_STATUS, getStatus());
		addSeparatorInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_HAS_RESULT, hasResult());
		addSeparatorInSB(aSB, aSep);
		addSeparatorInSB(aSB, aSep);
		pTechnicalInfos.addHeaderInSB(aSB, aSep);
		return aSB;
	}

	public StringBuilder addMessagesInSB(StringBuilder aSB, String aSep) {
		pMessages.addDescrInSB(aSB, aSep);
		return aSB;
	}

	public String durationsToStringDescr(String aSep) {
		return addDurationsInSB(new StringBuilder(), aSep).toString();
	}

	public String execsToStringDescr(String aSep) {
		return addExecsInSB(new StringBuilder(), aSep).toString();
	}

	public CAdxMessage findFirstMessageBlock() {
		return pMessages.findFirstMessageBlock();
	}

	public CAdxResultXml getAdxResultXml() {
		return pAdxResultXml;
	}

	public CAdxMessage[] getAllMessagesBlock() {
		return pMessages.getAllMessagesBlock();
	}

	public String getAllMessagesBlokInStr() {
		return getAllMessagesBlokInStr("\n");
	}

	public String getAllMessagesBlokInStr(String aSeparator) {
		return pMessages.getAllMessagesBlokInStr(aSeparator);
	}

	public String getAllMessagesInStr() {
		return getAllMessagesInStr("\n");
	}

	public String getAllMessagesInStr(String aSeparator) {
		return pMessages.getAllMessagesInStr(aSeparator);
	}

	public double getClientDuration() {
		return pTsvcClientDuration;
	}

	public String getClientDurationInStr() {
		return formatDuration(getClientDuration());
	}

	public String getFirstMessageBlokInStr() {
		return pMessages.getFirstMessageBlokInStr();
	}

	public String getFirstMessageInStr() {
		return pMessages.getFirstMessageInStr();
	}

	public String getMessageInStr(int aIdx) {
		return pMessages.getMessageInStr(aIdx);
	}

	public CAdxMessage[] getMessages() {
		return pAdxResultXml.getMessages();
	}

	public CAdxMessage getMessages(int aIdx) {
		// The index is not checked here; a value outside the array throws
		// ArrayIndexOutOfBoundsException.
		return pAdxResultXml.getMessages()[aIdx];
	}

	public int getNbMessages() {
		return pMessages.size();
	}

	/**
	 * Returns null rather than an empty string when there are no technical infos, so callers can
	 * tell the two apart.
	 */
	public String getProcessReport() {
		if (!hasTechnicalInfos()) {
			return null;
		}
		return getTechnicalInfos().getProcessReport();
	}

	public String getResultXml() {
		return pAdxResultXml.getResultXml();
	}

	public int getStatus() {
		return pAdxResultXml.getStatus();
	}

	public CAdxTechnicalInfos getTechnicalInfos() {
		return pAdxResultXml.getTechnicalInfos();
	}

	public String getTraceRequest() {
		if (!hasTechnicalInfos()) {
			return null;
		}
		return getTechnicalInfos().getTraceRequest();
	}

	/**
	 * True only for a non-null, non-empty report; an empty string counts as no report.
	 */
	public boolean hasProcessReport() {
		if (!hasTechnicalInfos()) {
			return false;
		}

		String wProcessReport = getTechnicalInfos().getProcessReport();
		return wProcessReport != null && wProcessReport.length() > 0;
	}

	/**
	 * The default answer sets the result XML to "", so a result built from an exception reports
	 * false here.
	 */
	public boolean hasResult() {
		String wResult = getResultXml();
		return wResult != null && wResult.length() > 0;
	}

	public boolean hasTechnicalInfos() {
		return getTechnicalInfos() != null;
	}

	public boolean hasTraceRequest() {
		if (!hasTechnicalInfos()) {
			return false;
		}
		String wTraceRequest = getTechnicalInfos().getTraceRequest();
		return wTraceRequest != null && wTraceRequest.length() > 0;
	}

	public String headerToStringDescr(String aSep) {
		return addHeaderInSB(new StringBuilder(), aSep).toString();
	}

	/**
	 * The two helper wrappers are built over the messages and technical infos of the chosen
	 * answer, so both reflect the replacement when aAdxResultXml is null.
	 */
	private void initAdxResultXml(CAdxResultXml aAdxResultXml, String aAction) {
		pAdxResultXml = (aAdxResultXml != null) ? aAdxResultXml : initUnavailableAdxResult(aAction);

		pMessages = new CTsvcMessages(getCtx(), pAdxResultXml.getMessages());
		pTechnicalInfos = new CTsvcTechnicalInfos(getCtx(), pAdxResultXml.getTechnicalInfos());
	}
	
	private CAdxResultXml initUnavailableAdxResult(String aAction) {
		// The action is the single message argument; for example a READ call with no answer
		// produces the resource text for "no.adxresult.available" filled with "READ".
		String wMess = getResources().getMessage("no.adxresult.available", new Object[] { aAction });
		return newAdxResultXml(wMess);
	}

	/**
	 * Depends on the status given to the constructor, not on later changes to the wrapped answer.
	 */
	public boolean isOK() {
		return pOk == STATUS_OK;
	}

	public String messagesToStringDescr(String aSep) {
		return addMessagesInSB(new StringBuilder(), aSep).toString();
	}

	/**
	 * Package-private; CTsvcServer.exec sets it from the request duration right after execution.
	 */
	void setTsvcClientDuration(double aDuration) {
		pTsvcClientDuration = aDuration;
	}

}
