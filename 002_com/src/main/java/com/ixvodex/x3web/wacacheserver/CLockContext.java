/*
 * Request context for lock pages that adds page id 21 for the lock view; instances are built
 * either from explicit values or from an HTTP request.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.servlet.templates.CContext;

import javax.servlet.http.HttpServletRequest;

public class CLockContext extends CContext {

	public static final int PAGE_LOCK_VIEW		= 21;

	public CLockContext(boolean aBatch, int aCurrent, int aChoice, String aAction) {
		super(aBatch,aCurrent, aChoice, aAction);
	}

	public CLockContext(HttpServletRequest aRequest) {
		super(aRequest);
	}
	
}
