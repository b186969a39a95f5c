/*
 * Represents a print-server reply: it extends CReply with optional fields that callers fill in
 * after construction through package-private setters. The fields are a server id, a report state,
 * a result file URL, a MIME type, a text or byte buffer, server infos and a logged flag. buildXml
 * appends each field that is set after the XML from super.buildXml. Getters let callers choose
 * between the text and byte content and test the MIME type. stateTostring maps numeric report
 * states to labels, and getFlowInBytes and getXmlInBytes encode the content as UTF-8.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.util.xml.CXmlFacilities;

public class CPrintReply extends CReply
{

	// Constantes pour reconstituer le XML
	private static final String TAG_SERVERINFOS = "SERVERINFOS";
	/**
	 * Tag names that buildXml uses for the optional fields it appends after the base XML.
	 */
	private static final String TAG_SERVERID = "SERVERID";
	private static final String TAG_REPORTSTATE = "REPORTSTATE";
	private static final String TAG_MIMETYPE = "MIMETYPE";
	private static final String TAG_BUFFER = "BUFFER";
	private static final String TAG_RESULTFILEURL = "RESULTFILEURL";
	private static final String TAG_LOGGED = "LOGGED";

	// Constantes pour les états
	static final String LIB_STATE_UNKNOWN = "UNKNOWN";
	/**
	 * Labels that stateTostring returns for the numeric states below, spelled exactly as sent.
	 */
	static final String LIB_STATE_STOPED = "STOPED";
	static final String LIB_STATE_WORKING = "WORKING";
	static final String LIB_STATE_AVAILABLE = "AVAILABLE";
	static final String LIB_STATE_FINISHED = "FINISHED";
	static final String LIB_STATE_NOT_SENT = "NOT_SENT";
	static final String LIB_STATE_SENT = "SENT";

	/**
	 * Numeric report states; any other value, including 0, comes back from stateTostring as
	 * "UNKNOWN".
	 */
	static final int STATE_UNKNOWN = 0;
	static final int STATE_STOPED = 10;
	static final int STATE_WORKING = 20;
	static final int STATE_FINISHED = 30;
	static final int STATE_NOT_SENT = 40;
	static final int STATE_SENT = 50;
	static final int STATE_AVAILABLE = 99;

	// Les Mimes types
	public static final String MIME_TEXT = "text/plain";
	public static final String MIME_HTML = "text/html";
	public static final String MIME_CSV = "application/vnd.ms-excel";
	public static final String MIME_XML = "text/xml";
	public static final String MIME_PDF = "application/pdf";

	// Les champs optionnel
	private String pServerId = null;
	private String pReportState = null;
	private String pResultFileUrl = null;
	/**
	 * Starts as MIME_XML, and setMimeType(null) resets it to that value, so the
	 * isHtmlReply/isXmlReply/isCsvReply tests can call equals without a null check.
	 */
	private String pMimeType = MIME_XML;
	/**
	 * The text buffer and the byte buffer are set independently; only the text buffer is written
	 * into the XML by buildXml.
	 */
	private String pBuffer = null;		
	private byte[] pBufferByte = null;
	private String pServerInfos = null;
	private boolean pLogged;
	

	public CPrintReply(final int aStatus)
	{
		super(aStatus);
	}

	public CPrintReply(final int aOrderId, final int aStatus)
	{
		super(aOrderId, aStatus);
	}

	/**
	 * The int state is stored as its decimal text, for example 30 becomes "30" rather than the
	 * label "FINISHED".
	 */
	public CPrintReply(final int aOrderId, final int aStatus, final int aReportState)
	{
		super(aOrderId, aStatus);
		pReportState = String.valueOf(aReportState);
	}

	public CPrintReply(final int aOrderId, final int aStatus, final String aReportState)
	{
		super(aOrderId, aStatus);
		pReportState = aReportState;
	}

	public CPrintReply(final Throwable e)
	{
		super(e);
	}

	@Override
	protected String buildXml()
	{
		// wAddLen adds up the lengths of the generated fragments so the builder can be presized,
		// and a total of 0 means there is nothing to add.
		int wAddLen = 0;
		String wHead = super.buildXml();
		String wXmlLogged = null;
		String wXmlReportState = null;
		String wServerInfos = null;
		String wServerId = null;
		String wBuffer = null;
		String wResultFileUrl = null;
		if (pLogged)
		{
			wXmlLogged = CXmlFacilities.genXmlOneTagFlow(TAG_LOGGED, "YES");
			wAddLen += wXmlLogged.length();
		}
		if (pReportState != null)
		{
			wXmlReportState = CXmlFacilities.genXmlOneTagFlow(TAG_REPORTSTATE, pReportState);
			wAddLen += wXmlReportState.length();
		}
		if (pServerInfos != null)
		{
			wServerInfos = CXmlFacilities.genXmlOneTagFlow(TAG_SERVERINFOS, pServerInfos);
			wAddLen += wServerInfos.length();
		}
		if (pServerId != null)
		{
			wServerId = CXmlFacilities.genXmlOneTagFlow(TAG_SERVERID, pServerId);
			wAddLen += wServerId.length();
		}
		// The MIMETYPE tag is emitted only together with a text buffer; the byte buffer never
		// appears in the XML.
		if (pBuffer != null)
		{
			wBuffer = CXmlFacilities.genXmlOneTagFlow(TAG_MIMETYPE, pMimeType) + CXmlFacilities.genXmlOneTagFlow(TAG_BUFFER, pBuffer);
			wAddLen += wBuffer.length();
		}
		if (pResultFileUrl != null)
		{
			wResultFileUrl = CXmlFacilities.genXmlOneTagFlow(TAG_RESULTFILEURL, pResultFileUrl);
			wAddLen += wResultFileUrl.length();
		}
		// With no optional field set, the base XML is returned as is, without a copy.
		if (wAddLen == 0)
			return wHead;
		final StringBuilder wSB = new StringBuilder(wAddLen + wHead.length());
		wSB.append(wHead);
			// The output order is set here, not by the order the fragments were built above:
			// LOGGED, REPORTSTATE, SERVERID, SERVERINFOS, MIMETYPE+BUFFER, RESULTFILEURL.
			if (wXmlLogged != null)
				wSB.append(wXmlLogged);
			if (wXmlReportState != null)
				wSB.append(wXmlReportState);
			if (pServerId != null)
				wSB.append(wServerId);
			if (wServerInfos != null)
				wSB.append(wServerInfos);
			if (wBuffer != null)
				wSB.append(wBuffer);		
			if (wResultFileUrl != null)
				wSB.append(wResultFileUrl);

		return wSB.toString();
	}

	String getBuffer()
	{
		return pBuffer;
	}
	
	/**
	 * Renvoie le contenu binaire
	 * @return
	 */
	byte[] getBufferByte()
	{
		return pBufferByte;
	}

	/**
	 * Renvoie la longueur du buffer
	 * @return
	 */
	int getBufferLength()
	{
		// The text buffer wins when both buffers are set: with pBuffer "abc" and a 10-byte array
		// the result is 3, counted in chars, not encoded bytes.
		if(isCharReply())
			return pBuffer.length();
		else if(isByteReply())
			return pBufferByte.length;
		else
			return 0;
	}

	String getMimeType()
	{
		return pMimeType;
	}

	boolean isByteReply()
	{
		return pBufferByte != null;
	}
	
	boolean isCharReply()
	{
		return pBuffer != null;
	}
	
	boolean isHtmlReply()
	{
		// Exact comparison; setMimeType lowercases its input, so "TEXT/HTML" set there still
		// matches.
		return pMimeType.equals(MIME_HTML);
	}
	
	boolean isXmlReply()
	{
		return pMimeType.equals(MIME_XML);
	}

	boolean isCsvReply()
	{
		return pMimeType.equals(MIME_CSV);
	}

	public String orderToString()
	{
		// Uses the order id held by CReply and the label table in CPrintRequest.
		return CPrintRequest.orderIdToString(getOrderId());
	}

	void setBuffer(final String aBuffer)
	{
		pBuffer = aBuffer;
	}
	
	/**
	 * Positionne le contenue binaire.
	 * @param aBufferByte
	 */
	void setBufferByte(final byte[] aBufferByte)
	{
		pBufferByte = aBufferByte;
	}

	void setMimeType(final String aMimeType)
	{
		// The type is lowercased so the isXxxReply comparisons against the lowercase constants
		// succeed.
		if (aMimeType != null)
			pMimeType = aMimeType.toLowerCase();
		else
			pMimeType = MIME_XML;
	}

	void setLogged(boolean pLogged)
	{
		this.pLogged = pLogged;
	}

	void setReportState(final String aReportState)
	{
		pReportState = aReportState;
	}

	void setResultFileUrl(final String aResultFileUrl)
	{
		pResultFileUrl = aResultFileUrl;
	}

	void setServerId(String aServerId)
	{
		pServerId = aServerId;
	}

	void setServerInfos(String aServerInfos)
	{
		pServerInfos = aServerInfos;
	}

	/**
	 * Codes with no case, such as 15, fall through to "UNKNOWN".
	 */
	static String stateTostring(final int aOrdr)
	{
		switch (aOrdr)
		{
			case STATE_AVAILABLE :
				return LIB_STATE_AVAILABLE;
			case STATE_FINISHED :
				return LIB_STATE_FINISHED;
			case STATE_NOT_SENT :
				return LIB_STATE_NOT_SENT;
			case STATE_SENT :
				return LIB_STATE_SENT;
			case STATE_STOPED :
				return LIB_STATE_STOPED;
			case STATE_WORKING :
				return LIB_STATE_WORKING;
		}
		return LIB_STATE_UNKNOWN;
	}

	/**
	 * Renvoie le flux en string
	 * @return
	 */
	String getFlow()
	{
		return pBuffer;
	}

	boolean hasFlow()
	{
		return pBuffer != null;
	}

	/**
	 * Renvoie le flux en bytes
	 * @return
	 * @throws Exception
	 */
	byte[]getFlowInBytes() throws Exception 
	{
		// Without a text buffer this returns an empty array, not null.
		return hasFlow() ? getFlow().getBytes("UTF-8") : new byte[0];
	}
	
	/**
	 * Renvoie le Xml des données en bytes
	 * @return
	 * @throws Exception
	 */
	byte[] getXmlInBytes() throws Exception
	{
		// Encodes the XML from toXml as UTF-8.
		return this.toXml().getBytes("UTF-8");
	}

	public String toStringDescr()
	{

		StringBuilder wSB = new StringBuilder();
		// Base description first, then this reply's fields; the buffer is described by its length
		// only, as given by getBufferLength.
		wSB = addDescrFullInSB(wSB);
		CStringFacilities.addInStringDescr(wSB, "ReportState", pReportState);
		CStringFacilities.addInStringDescr(wSB, "MimeType", getMimeType());
		CStringFacilities.addInStringDescr(wSB, "Buffer len", getBufferLength());
		return wSB.toString();
	}

}
