/*
 * Encodes a value for a query string with URLEncoder in UTF-8; a space becomes "+", not "%20".
 */
package com.ixvodex.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Query string helpers.
 */
public class CXQsAbstract {

	/** ----
	 * @return aValue encoded to be a value of a query string (UTF-8, "%xx")
	 */
	public static String encodeQs(String aValue) {
		return URLEncoder.encode(aValue, StandardCharsets.UTF_8);
	}
}
