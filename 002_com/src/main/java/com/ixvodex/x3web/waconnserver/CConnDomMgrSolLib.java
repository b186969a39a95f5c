/*
 * Descriptor DOM manager for the "sollib" kind of descriptor, whose getDescrInst overload forwards
 * to the inherited lookup with itself as the asker.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrDomReply;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrException;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IWinAsker;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.installparams.CInstallParams;

public class CConnDomMgrSolLib extends CConnDomMgr implements IWinAsker {

	// ---------------------------------------------------------------------
	// methods

	CConnDomMgrSolLib(ITracer aTracer, IFormatedLog aLogger, CInstallParams aInstallParams, CCacheCli aCacheCli) throws Exception {
		super(aTracer, aLogger, aInstallParams, "sollib", aCacheCli);
	}

	/**
	 * The caller has no choice of the fourth argument: every request passes the fixed "FRA" value
	 * along with the given id, timestamp and application id.
	 */
	public CDescrDomReply getDescrInst(String aDescrId, long aTimeStampMilliSec, String aApplicationId) throws CDescrException {
		return super.getDescrInst(this, aDescrId, aTimeStampMilliSec, "FRA", aApplicationId);
	}

};
