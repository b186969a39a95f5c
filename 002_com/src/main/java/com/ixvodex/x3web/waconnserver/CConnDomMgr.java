/*
 * Builds and checks the cache client used by a descriptor DOM manager, and supplies the
 * window-asker callbacks that this manager provides. createCacheClient creates a CCacheCli from
 * the install parameters and reads the cache server host, port and virtual path. It registers that
 * server on the client only after an HTTP URL can be formed for them. Level 9 tracing runs through
 * two helpers that share one buffer sequence. Subclasses fix the kind of descriptor that is passed
 * to the CDescrDomManager constructor.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3.comm.client.ixvodex.wincache.CDescrDomManager;
import com.ixvodex.x3.comm.client.ixvodex.wincache.IWinAsker;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.installparams.CInstallParams;

import java.net.URL;

public class CConnDomMgr extends



CDescrDomManager implements IWinAsker {

	// ---------------------------------------------------------------------
	// static methods

	public static CCacheCli createCacheClient(ITracer aTracer, CInstallParams aInstallParams) throws Exception {
		traceCreateCacheClient(aTracer);

		// Creation
		CCacheCli wCacheCli = getNewCCacheCli(aTracer, aInstallParams.getLanguage(), aInstallParams.getDataRoot(), aInstallParams.getProgramRoot());

		// Definition
		String wHost = aInstallParams.getProperty("cache.server.cacheserverhost");
		int wPort = aInstallParams.getIntProperty("cache.server.cacheserverport");
		String wVirtPath = aInstallParams.getProperty("cache.server.cachevirtualpath");
		String wCacheInfo = "Host[" + wHost + "] Port[" + wPort + "] VirtPath[" + wVirtPath + "]";
		traceCreateCacheClient(aTracer, "Check cache server :" + wCacheInfo);
		// A failed check throws before setCacheServer is reached, so the caller never gets a
		// client without a registered server.
		if (!httpUrlCheck(wHost, wPort, wVirtPath)) {
			traceCreateCacheClient(aTracer, "Check cache server KO");
			throw new Exception("Cache server is not available [http error] - " + wCacheInfo);
		} else {
			traceCreateCacheClient(aTracer, "Check cache server OK");
		}
		wCacheCli.setCacheServer(2, wHost, wPort, wVirtPath);

		return wCacheCli;
	}

	protected static CCacheCli getNewCCacheCli(ITracer aTracer, String aLanguage, String aDataRoot, String aToolRoot) {
		return new CCacheCli(aTracer, aLanguage, aDataRoot, aToolRoot);
	}

	/**
	 * Returns true unless building the URL or its connection object throws; any exception, such as
	 * a malformed URL from an invalid port, is swallowed and becomes false.
	 */
	public static boolean httpUrlCheck(String aHost, int aPort, String aLine) {
		try {
			URL wURL = new URL("http", aHost, aPort, aLine);
			// only builds the connection object, no request is sent
			wURL.openConnection();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void traceCreateCacheClient(ITracer aTracer) {
		traceCreateCacheClient(aTracer, null);
	}

	/**
	 * Nothing is built when level 9 is filtered out; the buffer taken by popTraceBuffer is handed
	 * back with pushTraceBuffer after the trace call.
	 */
	private static void traceCreateCacheClient(ITracer aTracer, String aInfo) {
		if (aTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendMethodName("createCacheClient");
			if (aInfo != null) {
				wTB.append(aInfo);
			}
			aTracer.trace(CConnDomMgr.class, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
	}
	// ---------------------------------------------------------------------
	// methods

	CConnDomMgr(ITracer aTracer, IFormatedLog aLogger, CInstallParams aInstallParams, String aKindOfDescr, CCacheCli aCacheCli) throws Exception {
		super(aTracer, aLogger, aCacheCli, aKindOfDescr);

		// pTracer is not declared here, so it comes from the superclass; the manager and its
		// description are traced at level 1 with the same pop, trace, push sequence.
		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			pTracer.trace(CConnDomMgr.class, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	// ---------------------------------------------------------------------
	// implemention IWinAsker

	public String getMessageForWinManager(String aMessageId) {
		return "";
	}

	public ITracer getTracer() {
		return pTracer;
	}

	public void listenWindowLoading(String aWindowId, String aState) {

	}

};
