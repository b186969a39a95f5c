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
 * install tree named by the system property ixvodex.x3web.install.progroot (its logs in
 * SERVERSLOGS of ixvodex.x3web.install.approot, or of the temporary folder). The class has no lambda
 * and no string concatenation, whose class file entries Axis 1.4 can't read when it looks for the
 * parameter names of the operations.
 */
public class CAdxPoolAdminSvc {

	static final String ALL_ENTRIES = "*";
	/**
	 * admGetVers always gets this fixed text as the build number, not the number of a real build.
	 */
	static final String BUILD_NUM = "stand-in";
	static final String DIR_SERVERSLOGS = "SERVERSLOGS";
	static final String DIR_WAWSVCSERVER = "WAWSVCSERVER";
	static final String PROP_APPROOT = "ixvodex.x3web.install.approot";
	static final String PROP_PROGROOT = "ixvodex.x3web.install.progroot";

	private static CIxvodexPool sPool = null;
	private static String sPoolProgRoot = null;

	/** ----
	 * @return the pool of the install named by the system property, built at the first call (and
	 *         again when the property names another install)
	 */
	static synchronized CIxvodexPool getPool() throws Exception {
		String wProgRoot = System.getProperty(PROP_PROGROOT);
		if (wProgRoot == null) throw new CException(String.format("The system property [%s] is not set.", PROP_PROGROOT));
		if (sPool != null && !wProgRoot.equals(sPoolProgRoot)) {
			sPool.dispose();
			sPool = null;
		}
		if (sPool == null) {
			String wAppRoot = System.getProperty(PROP_APPROOT, System.getProperty("java.io.tmpdir"));
			File wLogsDir = new File(wAppRoot, DIR_SERVERSLOGS);
			new File(wLogsDir, DIR_WAWSVCSERVER).mkdirs();
			CFormatedLog wLogger = new CFormatedLog("adxpoollogger_wsvc.log", wLogsDir.getAbsolutePath());
			CConfigBase wConfig = new CConfigBase();
			wConfig.setParam("install.approot", wAppRoot);
			wConfig.setParam("server.logs", DIR_SERVERSLOGS);
			wConfig.setParam("server.pool", DIR_WAWSVCSERVER);
			sPool = new CIxvodexPool(CTracerNull.getInstance(), wLogger, "wsvc", "ENG", new File(wProgRoot, "TOOLS/ADXADMIN/CONFIG"), wConfig,
					(IActivityConfig) null);
			sPoolProgRoot = wProgRoot;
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
		return reply(new IPoolCall() {
			public String call(CIxvodexPool aPool) {
				return aPool.admDelPoolDef(poolName);
			}
		});
	}

	public CAdxPoolResult[] poolGetDef(String poolName) {
		return reply(new IPoolCall() {
			public String call(CIxvodexPool aPool) {
				return aPool.admGetPoolDef(poolName);
			}
		});
	}

	public CAdxPoolResult[] poolGetInfos(String poolName) {
		return reply(new IPoolCall() {
			public String call(CIxvodexPool aPool) {
				return aPool.admGetPoolInfos(poolName);
			}
		});
	}

	public CAdxPoolResult[] poolGetState(String poolName) {
		return reply(new IPoolCall() {
			public String call(CIxvodexPool aPool) {
				return aPool.admGetPoolState(poolName);
			}
		});
	}

	public CAdxPoolResult[] poolGetVers() {
		return reply(new IPoolCall() {
			public String call(CIxvodexPool aPool) {
				return aPool.admGetVers(ALL_ENTRIES, BUILD_NUM);
			}
		});
	}

	public CAdxPoolResult[] poolLock(String poolName) {
		return reply(new IPoolCall() {
			public String call(CIxvodexPool aPool) {
				return aPool.admLockPoolEntries(poolName);
			}
		});
	}

	public CAdxPoolResult[] poolSetDef(String poolName, String poolDef) {
		return reply(new IPoolCall() {
			public String call(CIxvodexPool aPool) {
				return aPool.admSetPoolDef(poolName, poolDef);
			}
		});
	}

	public CAdxPoolResult[] poolStart(String poolName) {
		return reply(new IPoolCall() {
			public String call(CIxvodexPool aPool) {
				return aPool.admStartPoolEntries(poolName);
			}
		});
	}

	public CAdxPoolResult[] poolStop(String poolName) {
		return reply(new IPoolCall() {
			public String call(CIxvodexPool aPool) {
				return aPool.admStopPoolEntries(poolName);
			}
		});
	}

	public CAdxPoolResult[] poolUnLock(String poolName) {
		return reply(new IPoolCall() {
			public String call(CIxvodexPool aPool) {
				return aPool.admUnlockPoolEntries(poolName);
			}
		});
	}
}
