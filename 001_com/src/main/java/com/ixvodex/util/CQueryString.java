/*
 * Parses a query string into Properties at construction; getValue reads the values back.
 */
package com.ixvodex.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

/**
 * The parameters of a query string "key1=value1&key2=value2", url-decoded (UTF-8). A pair without
 * '=' gets an empty value.
 */
public class CQueryString extends java.util.Properties {

	private static final long serialVersionUID = 1L;

	public CQueryString(String aQueryString) {
		super();
		if (aQueryString == null) return;
		// StringTokenizer skips empty pairs, so "a=1&&b=2" holds two keys. Only the first '='
		// splits a pair, so "a=x=y" gives a the value "x=y".
		StringTokenizer wST = new StringTokenizer(aQueryString, "&");
		while (wST.hasMoreTokens()) {
			String wPair = wST.nextToken();
			int wPos = wPair.indexOf('=');
			String wKey = wPos > -1 ? wPair.substring(0, wPos) : wPair;
			String wValue = wPos > -1 ? wPair.substring(wPos + 1) : "";
			// URLDecoder turns '+' into a space and %XX into UTF-8 bytes; a malformed escape
			// throws IllegalArgumentException. A repeated key keeps its last value.
			put(URLDecoder.decode(wKey, StandardCharsets.UTF_8), URLDecoder.decode(wValue, StandardCharsets.UTF_8));
		}
	}

	/** ----
	 * @return the value of aKey, null if the query string has none
	 */
	public String getValue(String aKey) {
		return getProperty(aKey);
	}
}
