/*
 * Keeps named results extracted from a parsed reply and hands them out as booleans. A subclass
 * fills the table in setResults(CXDomUtils); the CXFileText overload parses the reply file into a
 * CXDomUtils first. A lookup fails loudly when the id was never set or holds a non-Boolean.
 */
package com.ixvodex.adminsrv.awis.preparepatch;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;

import java.util.Hashtable;

@SuppressWarnings("javadoc")
abstract class CReplyAnalyser extends CAdminObject {
	
	private Hashtable<String, Object> pResults;

	public CReplyAnalyser(CAdminContext context) throws Exception {
		super(context);
		pResults = new Hashtable<String, Object>();
	}

	void addResult(String aResultId, boolean aResult) {
		logWriteFormated("addResult(%s)=[%b]", aResultId, aResult);
		// Storing an id again replaces its earlier value; a null id makes Hashtable throw a
		// NullPointerException.
		pResults.put(aResultId, new Boolean(aResult));
	}
	
	/**
	 * Throws instead of defaulting to false, so asking before setResults has stored that id is an
	 * error.
	 */
	boolean getResultBool(String aResultId) throws Exception {
		Object wRes = pResults.get(aResultId);
		if(wRes == null) {
			throw new Exception("Unable to find " +  //
				"result [" +  aResultId  + "] in the result " + //
					"analyzer [" + toString() + "]");
		} 
		if( ! (wRes instanceof Boolean)) {
			throw new Exception("the result [" +  aResultId  + "] in " +  //
				"the result analyzer [" + toString() + "] " +  //
					"is not boolean.");
		}
		return ((Boolean)wRes).booleanValue();
	}
	
	abstract CReplyAnalyser setResults(CXDomUtils aDomUtils) throws Exception;
	
	CReplyAnalyser setResults(CXFileText aFileReply) throws Exception {
		return setResults(new CXDomUtils(aFileReply));
	}

}
