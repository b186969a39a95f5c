/*
 * Keeps a base url and one CConnHttp, and sends a GET for each relative url after joining it to
 * the base.
 */
package com.ixvodex.util.http;

import java.net.Proxy;

/**
 * An http client of one server: the urls it gets are relative to its base url
 * ("http://host:port/path").
 */
public class CClientHttp {

	private final String pBaseUrl;
	private final CConnHttp pConn;

	/** ----
	 * @param aProxy the proxy to go through, null for a direct connection
	 */
	public CClientHttp(String aBaseUrl, Proxy aProxy) {
		pBaseUrl = aBaseUrl;
		pConn = new CConnHttp(aProxy);
	}

	/** ----
	 * @param aRelativeUrl path and query, joined to the base url by one '/'
	 */
	public CReplyHttp httpGet(String aRelativeUrl) {
		boolean wBaseSep = pBaseUrl.endsWith("/");
		boolean wRelSep = aRelativeUrl.startsWith("/");
		String wUrl = pBaseUrl + (wBaseSep || wRelSep ? "" : "/") + (wBaseSep && wRelSep ? aRelativeUrl.substring(1) : aRelativeUrl);
		return pConn.send(wUrl);
	}
}
