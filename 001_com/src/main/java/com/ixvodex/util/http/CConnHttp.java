/*
 * Opens an HttpURLConnection for the url, directly or through the proxy, writes the request body
 * if there is one, then reads the whole reply body into a CReplyHttp before disconnecting.
 */
package com.ixvodex.util.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Sends one http request and reads its whole reply; a failure of the exchange is carried by the
 * reply (see CReplyHttp.hasException), not thrown.
 */
public class CConnHttp {

	private final Proxy pProxy;

	public CConnHttp() {
		this(null);
	}

	/** ----
	 * @param aProxy the proxy to go through, null for a direct connection
	 */
	public CConnHttp(Proxy aProxy) {
		pProxy = aProxy;
	}

	public CReplyHttp send(String aUrl) {
		return send(aUrl, new CRequestHttp("GET"));
	}

	public CReplyHttp send(String aUrl, CRequestHttp aRequest) {
		HttpURLConnection wConn = null;
		try {
			URL wUrl = new URL(aUrl);
			wConn = (HttpURLConnection) (pProxy != null ? wUrl.openConnection(pProxy) : wUrl.openConnection());
			wConn.setRequestMethod(aRequest.getMethod());
			wConn.setUseCaches(false);
			// Output is enabled only when there is a body, so a plain GET sends none.
			if (aRequest.getBuffer() != null) {
				wConn.setDoOutput(true);
				wConn.setRequestProperty("Content-Type", aRequest.getContentType());
				try (OutputStream wOut = wConn.getOutputStream()) {
					wOut.write(aRequest.getBuffer());
				}
			}
			int wStatus = wConn.getResponseCode();
			// A status of 400 or more has its body on the error stream, which may be null and then
			// gives empty data.
			InputStream wIn = wStatus < 400 ? wConn.getInputStream() : wConn.getErrorStream();
			byte[] wData = wIn != null ? wIn.readAllBytes() : new byte[0];
			if (wIn != null) wIn.close();
			return new CReplyHttp(wStatus, wConn.getResponseMessage(), wConn.getContentType(), wData);
		} catch (Exception e) {
			return new CReplyHttp(e);
		} finally {
			if (wConn != null) wConn.disconnect();
		}
	}
}
