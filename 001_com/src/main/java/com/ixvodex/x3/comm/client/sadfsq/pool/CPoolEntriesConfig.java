/*
 * Holds the parameters for one group of pool entries, keyed by the group id. The constructor
 * copies every key and value of the given pool configuration into this object and then traces the
 * result at level 9. The descriptions put the id before the inherited description. The pool
 * sequence timeout is the constant 720000, whatever the configuration holds.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;

import java.util.Enumeration;

public class CPoolEntriesConfig extends CSadfsqConfig {
	private static final long serialVersionUID = 3256445789579588918L;
	final static String DIR_POOL = "POOL";
	final static String INSTALL_APPROOT = "install.approot";
	final static String LABEL_ID = "Id";
	final static String LIB_CONFIGSIZE = "configSize";
	final static String LIB_EXISTS = "ExistsInPoolConf";
	final static String LIB_ID = "id";
	final static String LIB_METHOD_INITDEFAULTCONF = "initDefaultPoolEntriesConfig";
	final static String LIB_METHOD_INITENTRIESCONF = "initPoolEntriesConfig";
	final static String LIB_METHOD_INITONEPARAM = "initOneParam";
	final static String LIB_NBPARAMSCONSOLE = "NbParamsFormConsole";
	String pId;
	CPoolEntries pPoolEntries;

	public CPoolEntriesConfig(CPoolEntries aPoolEntries, String aId, CConfigBase aPoolConfig) {
		// aPoolEntries must be non-null, because its tracer is read before anything else.
		super(aPoolEntries.getTracer());
		pPoolEntries = aPoolEntries;
		pId = aId;
		// Runs after pId and pPoolEntries are set, so the constructor trace shows the id and the
		// already filled configuration.
		this.initPoolEntriesConfig(aPoolConfig);
		// Each trace takes a buffer from the tracer and hands it back after writing it.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			this.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
		super.addDescrInSB(aSB);
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, new String[] { pId });
		super.addDescrInTB(aTB);
		return aTB;
	}

	CPoolEntries getPoolEntries() {
		return pPoolEntries;
	}

	long getPoolSequenceTimeOut() {
		return 720000L;
	}

	boolean hasPoolEntries() {
		return pPoolEntries != null;
	}

	/**
	 * Adds no default values; it only traces the size present before the pool values are copied
	 * in.
	 */
	private void initDefaultPoolEntriesConfig() {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_INITDEFAULTCONF);
			wTB.appendDescr(LIB_CONFIGSIZE, this.size());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void initPoolEntriesConfig(CConfigBase aPoolConfig) {
		// init des parametres du SadfsqClientPool :
		this.initDefaultPoolEntriesConfig();
		// -1 marks a missing configuration and 0 an empty one, so the trace can tell them apart;
		// both skip the copy.
		int wNbParams = (aPoolConfig != null ? aPoolConfig.size() : -1);
		if (wNbParams > 0) {
			Enumeration<Object> wKeys = aPoolConfig.keys();
			while (wKeys.hasMoreElements()) {
				Object wKey = wKeys.nextElement();
				Object wValue = aPoolConfig.get(wKey);
				// A key already present is overwritten by the value from the pool configuration.
				this.put(wKey, wValue);
			}
		}
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_INITENTRIESCONF);
			wTB.appendDescr(LIB_CONFIGSIZE, this.size());
			wTB.appendDescr(LIB_NBPARAMSCONSOLE, wNbParams);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
}
