/*
 * Public string constants naming the request parameters KOX, OPE, KEY, WORDS, FULLTEXT and CASE
 * for shared use.
 */
package com.ixvodex.x3web.wamiscserver;

public class CHistoryConstant {
	public static final String PARAM_KOX = "KOX";
	public static final String PARAM_OPE = "OPE";
	public static final String PARAM_KEY = "KEY";
	public static final String PARAM_WORDS = "WORDS";
	public static final String PARAM_FULLTEXT = "FULLTEXT";
	public static final String PARAM_CASE = "CASE";
}
