/*
 * Builds the client configuration shared by the entries of one pool. Fixed defaults are set first,
 * then a chosen set of keys is copied from the pool's own configuration when it has any, plus
 * paths derived from the installation root. The constructor runs the whole initialization, so
 * every getter reads values already settled. Path getters resolve against the install.approot
 * parameter, and the open retry getters fall back to constants when their keys are absent.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;

import java.io.File;

public class CPoolEntriesConfig extends CIxvodexConfig {

	static final String DIR_POOL = "POOL";
	static final String DIR_SERVERSLOGS = "server.logs";
	static final String DIR_WAWSVCSERVER = "server.pool";
	static final String INSTALL_APPROOT = "install.approot";
	static final String LABEL_ID = "Id";
	static final String LIB_CONFIGSIZE = "configSize";
	static final String LIB_EXISTS = "ExistsInPoolConf";
	static final String LIB_ID = "id";
	static final String LIB_METHOD_INITDEFAULTCONF = "initDefaultPoolEntriesConfig";
	static final String LIB_METHOD_INITENTRIESCONF = "initPoolEntriesConfig";
	static final String LIB_METHOD_INITONEPARAM = "initOneParam";
	static final String LIB_NBPARAMSCONSOLE = "NbParamsFormConsole";
	static final String PARAM_MAX_UNUSE_TIME = "entry.max.unuse.time";
	static final String OPEN_NBTRY = "open.entry.nb.try";
	static final String OPEN_RETRY_DELAY = "open.entries.retry.delay";
	static final String ENTRIES_LOG_ABSOLUTEPATH = "entries.log.absolutepath";
	private static final long serialVersionUID = 3256445789579588918L;

	String pId;
	protected CPoolEntries pPoolEntries;

	/**
	 * Defaults used by getNbTryOpen and getRetryDelayOpen when the matching parameters are not
	 * set.
	 */
	public static final int MAX_TRY_TO_OPEN = 5;
	public static final int MIN_DELAY_TRY_TO_OPEN = 30000;

	public CPoolEntriesConfig(CPoolEntries aPoolEntries, String aId, CConfigBase aPoolConfig) {
		// Uses the pool's tracer only when its trace buffer is on; otherwise a null tracer is
		// passed to the base.
		super(aPoolEntries.getTracer().isTraceBufferOn() ? aPoolEntries.getTracer() : CTracerNull.getInstance());
		pPoolEntries = aPoolEntries;
		pId = aId;
		initPoolEntriesConfig(aPoolConfig);
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
		super.addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, new String[] { pId });
		super.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * Reads the parameter as an int and widens it to long.
	 */
	public long getMaxUnuseTime() {
		return getIntParam(PARAM_MAX_UNUSE_TIME);
	}

	private String buildHomePath() {
		return buildAppPath(DIR_POOL);
	}

	/**
	 * Resolved under install.approot, so a relative server.logs value becomes an absolute path.
	 */
	String getServersLogsPath() {
		return buildAppPath(getStrParam(DIR_SERVERSLOGS));
	}

	/**
	 * Example: install.approot "/opt/app", server.logs "logs" and server.pool "pool" give the
	 * absolute path "/opt/app/logs/pool".
	 */
	String getWSVCServerPath() {
		return buildPath(getServersLogsPath(), getStrParam(DIR_WAWSVCSERVER));
	}

	private String buildAppPath(String aSubPath) {
		File wFile = new File(getInstallAppRoot(), aSubPath);
		return wFile.getAbsolutePath();
	}

	private String buildPath(String aPath, String aSubPath) {
		return buildPath(new File(aPath), aSubPath);
	}

	private String buildPath(File aPath, String aSubPath) {
		File wFile = new File(aPath, aSubPath);
		return wFile.getAbsolutePath();
	}

	String getInstallAppRoot() {
		return getStrParam(INSTALL_APPROOT);
	}

	protected CPoolEntries getPoolEntries() {
		return pPoolEntries;
	}

	long getPoolSequenceTimeOut() {
		return getLongParam("x3server.timeout.sequence");
	}

	int getNbTryOpen() {
		return getIntParam(OPEN_NBTRY, MAX_TRY_TO_OPEN);
	}

	int getRetryDelayOpen() {
		return getIntParam(OPEN_RETRY_DELAY, MIN_DELAY_TRY_TO_OPEN);
	}

	boolean hasPoolEntries() {
		return pPoolEntries != null;
	}

	// poids de session des entrées du pool
	protected void setSessionWeight() {
		// Called from initDefaultPoolEntriesConfig during construction, so a subclass override
		// runs before the subclass's own fields are initialized.
		setParam("session.weight", 21);
	}

	private void initDefaultPoolEntriesConfig() {
		// Base defaults come first, so the pool-specific settings below and any values later
		// copied from the pool configuration override them.
		initDefaultConfig();
		setProperty("counter.node.on", "off");
		setParam("date.format", 11);
		setParam("date.pivot", 1950);
		setParam("hour.symbol.minute", ":");
		setParam("num.symbol.decimal", ",");
		setParam("num.symbol.thousand", ".");
		setParam("install.versnum", "16w");
		setParam("install.patch", "000");

		setSessionWeight();

		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_INITDEFAULTCONF);
			wTB.appendDescr(LIB_CONFIGSIZE, size());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private boolean initOneParam(CConfigBase aPoolConfig, String aId) {
		// Copies one key only when it is present. An absent key keeps whatever the defaults set,
		// and false is returned after tracing the miss.
		boolean wExists = aPoolConfig.containsKey(aId);
		String wValue = null;
		if (wExists) {
			wValue = aPoolConfig.getParam(aId);
			setParam(aId, wValue);
		} else {
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_INITONEPARAM);
				wTB.appendDescr(LIB_EXISTS, wExists);
				wTB.appendDescr(LIB_ID, new String[] { aId });
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
		return wExists;
	}

	private void initPoolEntriesConfig(CConfigBase aPoolConfig) {
		initDefaultPoolEntriesConfig();
		// A null configuration counts as -1 and an empty one as 0; both skip the copy and leave
		// only the defaults.
		int wNbParams = aPoolConfig != null ? aPoolConfig.size() : -1;
		if (wNbParams > 0) {
			initOneParam(aPoolConfig, "x3server.timeout.sequence");
			initOneParam(aPoolConfig, "x3server.timeout.reply");
			initOneParam(aPoolConfig, "install.version");
			initOneParam(aPoolConfig, "install.versnum");
			initOneParam(aPoolConfig, "install.patch");
			initOneParam(aPoolConfig, INSTALL_APPROOT);
			initOneParam(aPoolConfig, ENTRIES_LOG_ABSOLUTEPATH);
			initOneParam(aPoolConfig, PARAM_MAX_UNUSE_TIME);
			initOneParam(aPoolConfig, DIR_SERVERSLOGS);
			initOneParam(aPoolConfig, DIR_WAWSVCSERVER);
			// Computed here, after install.approot has been copied, because buildHomePath resolves
			// the POOL directory under that parameter.
			setParam("client.local.path", buildHomePath());
			initOneParam(aPoolConfig, OPEN_NBTRY);
			initOneParam(aPoolConfig, OPEN_RETRY_DELAY);
		}
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_INITENTRIESCONF);
			wTB.appendDescr(LIB_CONFIGSIZE, size());
			wTB.appendDescr(LIB_NBPARAMSCONSOLE, wNbParams);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
}
