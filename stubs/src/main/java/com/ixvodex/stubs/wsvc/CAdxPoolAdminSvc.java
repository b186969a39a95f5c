package com.ixvodex.stubs.wsvc;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFormatedLog;
import com.ixvodex.util.logging.IActivityConfig;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPool;

import java.io.File;

/**
 * Stand-in for the web-service server: its pool administration service CAdxPoolAdmin (SOAP, run
 * by the AxisServlet of the web app WAWSVCSERVER). Each operation is handed on to the project's
 * own pool CIxvodexPool, the pool "wsvc" whose definitions are in TOOLS/ADXADMIN/CONFIG of the
 * install tree named by the system property ixvodex.x3web.install.progroot (its log in
 * SERVERSLOGS of ixvodex.x3web.install.approot, or in the temporary folder).
 */
public class CAdxPoolAdminSvc {

	static final String ALL_ENTRIES = "*";
	static final String BUILD_NUM = "stand-in";
	static final String PROP_APPROOT = "ixvodex.x3web.install.approot";
	static final String PROP_PROGROOT = "ixvodex.x3web.install.progroot";

	private static CIxvodexPool sPool = null;

	/** ----
	 * @return the pool, built at the first call
	 */
	static synchronized CIxvodexPool getPool() throws Exception {
		if (sPool == null) {
			String wProgRoot = System.getProperty(PROP_PROGROOT);
			if (wProgRoot == null) throw new CException("The system property [" + PROP_PROGROOT + "] is not set.");
			String wAppRoot = System.getProperty(PROP_APPROOT);
			File wLogsDir = wAppRoot != null ? new File(wAppRoot, "SERVERSLOGS") : new File(System.getProperty("java.io.tmpdir"));
			wLogsDir.mkdirs();
			CFormatedLog wLogger = new CFormatedLog("adxpoollogger_wsvc.log", wLogsDir.getAbsolutePath());
			sPool = new CIxvodexPool(CTracerNull.getInstance(), wLogger, "wsvc", "ENG", new File(wProgRoot, "TOOLS/ADXADMIN/CONFIG"), new CConfigBase(),
					(IActivityConfig) null);
		}
		return sPool;
	}

	/** the pool call, which gives the XML reply of the pool */
	interface IPoolCall {
		String call(CIxvodexPool aPool) throws Exception;
	}

	/** ----
	 * @return the XML reply of the pool (status 1), or the error of the call (status 0)
	 */
	private static CAdxPoolResult[] reply(IPoolCall aCall) {
		try {
			return new CAdxPoolResult[] { new CAdxPoolResult(1, aCall.call(getPool())) };
		} catch (Exception e) {
			return new CAdxPoolResult[] { new CAdxPoolResult(0, CException.eMiniInString(e)) };
		}
	}

	public CAdxPoolResult[] poolDelDef(String poolName) {
		return reply(aPool -> aPool.admDelPoolDef(poolName));
	}

	public CAdxPoolResult[] poolGetDef(String poolName) {
		return reply(aPool -> aPool.admGetPoolDef(poolName));
	}

	public CAdxPoolResult[] poolGetInfos(String poolName) {
		return reply(aPool -> aPool.admGetPoolInfos(poolName));
	}

	public CAdxPoolResult[] poolGetState(String poolName) {
		return reply(aPool -> aPool.admGetPoolState(poolName));
	}

	public CAdxPoolResult[] poolGetVers() {
		return reply(aPool -> aPool.admGetVers(ALL_ENTRIES, BUILD_NUM));
	}

	public CAdxPoolResult[] poolLock(String poolName) {
		return reply(aPool -> aPool.admLockPoolEntries(poolName));
	}

	public CAdxPoolResult[] poolSetDef(String poolName, String poolDef) {
		return reply(aPool -> aPool.admSetPoolDef(poolName, poolDef));
	}

	public CAdxPoolResult[] poolStart(String poolName) {
		return reply(aPool -> aPool.admStartPoolEntries(poolName));
	}

	public CAdxPoolResult[] poolStop(String poolName) {
		return reply(aPool -> aPool.admStopPoolEntries(poolName));
	}

	public CAdxPoolResult[] poolUnLock(String poolName) {
		return reply(aPool -> aPool.admUnlockPoolEntries(poolName));
	}
}
