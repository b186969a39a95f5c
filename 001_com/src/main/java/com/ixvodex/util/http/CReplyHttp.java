/*
 * Built only by CConnHttp in this package, in one of two ways: from a finished exchange, taking
 * the charset from the Content-Type header, or from the exception that stopped the exchange.
 */
package com.ixvodex.util.http;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The reply of an http request: its status, its data (read before the connection is closed) and
 * the exception that broke the exchange, if any.
 */
public class CReplyHttp {

	private String pCharset = null;
	private byte[] pData = null;
	private Exception pException = null;
	private String pMessage = null;
	/**
	 * Stays -1 for a reply built from an exception, so isOk is false for such a reply either way.
	 */
	private int pStatus = -1;

	CReplyHttp(int aStatus, String aMessage, String aContentType, byte[] aData) {
		pStatus = aStatus;
		pMessage = aMessage;
		pData = aData;
		int wPos = aContentType != null ? aContentType.toLowerCase().indexOf("charset=") : -1;
		// From "text/xml; Charset=\"UTF-8\"; x", the text after "charset=" is cut at the next ';',
		// trimmed and unquoted, leaving "UTF-8".
		if (wPos > -1) pCharset = aContentType.substring(wPos + 8).split(";", 2)[0].trim().replace("\"", "");
	}

	CReplyHttp(Exception aException) {
		pException = aException;
		pMessage = aException.getMessage();
	}

	public byte[] getData() {
		return pData;
	}

	/** ----
	 * @return the data decoded with the charset of the reply (ISO-8859-1 if it has none), null if none
	 */
	public String getDataInString() {
		if (pData == null) return null;
		// An unknown charset name makes Charset.forName throw here, not when the reply is built.
		return new String(pData, pCharset != null ? Charset.forName(pCharset) : StandardCharsets.ISO_8859_1);
	}

	public Exception getException() {
		return pException;
	}

	public String getMessage() {
		return pMessage;
	}

	public int getStatus() {
		return pStatus;
	}

	public boolean hasException() {
		return pException != null;
	}

	/** ----
	 * @return true for a reply of status 2xx
	 */
	public boolean isOk() {
		return pException == null && pStatus >= 200 && pStatus < 300;
	}

	public String toStringDescr() {
		// DataLength is -1 when there is no data, as for a reply built from an exception.
		return CStringFacilities.toStringDescr("Status", pStatus, "Message", pMessage, "DataLength",
				pData != null ? pData.length : -1, "Exception", pException != null ? CException.eMiniInString(pException) : "none");
	}
}
