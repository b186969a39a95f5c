/*
 * Base class for connection-server objects that carries a tracer, a formatted logger and an
 * optional in-memory log (CLogMemo). The copy constructor lets a child share its parent's tracer
 * and logger. The memo log stays null until initMemoLog is called, and until then every memoLog
 * method and dumpMemoLog does nothing. The descriptions built for logging and tracing report only
 * whether a memo log exists.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IFormatedLog;

public class CConnBaseObject implements IDescriber, ITraceDescriber {
	IFormatedLog pLogger;
	CLogMemo pLogMemo = null;
	ITracer pTracer;

	//Chaines static
	static final String EMPTY = "";
	static final String LABEL_HAS_MEMOLOG = "hasMemoLog";	
	static final String LIB_ID = "Id";	

	/*************************************************************************************
	* Construteurs 
	*************************************************************************************/
	CConnBaseObject(final CConnBaseObject aFather) {
		// Copies the parent's tracer and logger references, so child and parent use the same
		// instances; aFather must not be null.
		this(aFather.pTracer, aFather.pLogger);
	}
	
	CConnBaseObject(final ITracer aTracer,final IFormatedLog aLogger) {
		pTracer = aTracer;
		pLogger = aLogger;
	}

	/*************************************************************************************
	* implementation de IDescriber et ITraceDescriber
	*************************************************************************************/	
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_HAS_MEMOLOG, hasMemoLog());
		
		return aSB;
	}
	
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		 aTB.appendDescr(LABEL_HAS_MEMOLOG, hasMemoLog());		 
		 
		 return aTB;		 
	 }
	
	public int getLengthOfDescr() {
		// Initial capacity for the StringBuilder in toStringDescr; the builder grows if a longer
		// description is appended.
		return 32;
	}

	/*************************************************************************************
	* Memorisation des logs 
	*************************************************************************************/
	void dumpMemoLog() {
		if (hasMemoLog())	pLogMemo.dumpLog(this);
	}

	boolean hasMemoLog() {
		return pLogMemo !=null;
	}
	
	void initMemoLog(final String aTitle) {
		// Replaces any earlier memo log, so anything it recorded is no longer reachable from this
		// object.
		pLogMemo = new CLogMemo(aTitle);		
	}
	
	void memoLogErr(final String aTextErr) {
		memoLogErr(aTextErr, null);
	}
		
	void memoLogErr(final String aTextErr, final Exception aException) {
		// Only aTextErr is handed to the memo log; aException is not passed on.
		if (hasMemoLog())	pLogMemo.logErr(aTextErr);	
	}

	void memoLogLine(final String aText) {
		if (hasMemoLog())	pLogMemo.logLine(aText);		
	}
	
	void memoLogText(final String aText) {
		if (hasMemoLog())	pLogMemo.logText(aText);
	}	
	
	public String toStringDescr(){
		// Goes through addDescrInSB, so a subclass that overrides it also changes this string.
		StringBuilder sb = new StringBuilder(getLengthOfDescr());	
		addDescrInSB(sb);
		
		return sb.toString();
	}
}
