/*
 * Context for the connection pool pages. It adds page ids 20 for state and 21 for definition,
 * which CConnPoolMenu uses as its tab ids.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.x3web.servlet.templates.CContext;

import javax.servlet.http.HttpServletRequest;

public class CConnPoolContext extends CContext {

	// ---------------------------------------------------------------------
	// static declaration

	public static final int PAGE_POOL_STATE		= 20;
	public static final int PAGE_POOL_DEF		= 21;

	// ---------------------------------------------------------------------
	// methods

	public CConnPoolContext(HttpServletRequest aRequest) {
		super(aRequest);
	}

	/**
	 * Builds a context without a request, from an explicit batch flag, current page, choice and
	 * action.
	 */
	public CConnPoolContext(boolean aBatch, int aCurrent, int aChoice, String aAction) {
		super(aBatch, aCurrent, aChoice, aAction);
	}

}
