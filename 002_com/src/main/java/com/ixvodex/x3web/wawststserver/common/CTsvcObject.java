/*
 * Base class for terminal-service objects. It gives them a shared CTsvcContext (config, log,
 * resources, tracer) plus helpers for posting errors, describing themselves and tracing.
 * Constructors take either a context or a parent object whose context is reused; the variants with
 * a boolean parameter skip the null check. Every error helper throws a CTsvcException, and most
 * build the message through errGetMsgRsrc. The trace helpers forward to the context's CTsvcTrace
 * only while traceOn reports tracing active.
 */
package com.ixvodex.x3web.wawststserver.common;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IFormatedLog;

import java.text.DecimalFormat;

/**
 * Class that as some basic facilities (errors trace, resources).
 * The contructors set the context.
 *
 */
public class CTsvcObject implements ITsvcTrace, IDescriber, ITraceDescriber {
	
	/**
	 * At most two fraction digits and no grouping: 1234.567 formats as "1234.57" and 2.0 as "2".
	 */
	private final static String DURATION_FORMAT = "####.##";
    public final static String EMPTY = "";
	public final static String LABEL_ID = "Id";
    public final static String LIB_DURATION = "duration";
    public final static boolean NO_EXCEPTION = true;
    public final static String TRACE_LINE_SEP = "------------------------------------------------------------------------------------------";
    protected static DecimalFormat sDurationFormatter = new DecimalFormat(DURATION_FORMAT);

    /**
     * The formatter is shared by concurrent calls and is not thread-safe, so it formats one
     * duration at a time.
     */
    protected static String formatDuration(double aDuration) {
        synchronized (sDurationFormatter) {
            return sDurationFormatter.format(aDuration);
        }
    }

    /**
     * Raise an exception with a static message (message is in the code, thus without localization).
     *
     * @param aMsg
     */
    public static void errPostMsgStatic(String aMsg) throws Exception {
        // Static form: no object is attached and the message is used as given, without any
        // resource lookup.
        throw new CTsvcException(aMsg);
    }

    public static double max(double a, double b) {
        return a > b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static long max(long a, long b) {
        return a > b ? a : b;
    }

    public static short max(short a, short b) {
        return a > b ? a : b;
    }

    public static double min(double a, double b) {
        return a < b ? a : b;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static long min(long a, long b) {
        return a < b ? a : b;
    }

    public static short min(short a, short b) {
        return a < b ? a : b; 
    }

    private CTsvcContext pContext = null;
    /**
     * Optional identifier that is written into descriptions only when non-null; nothing in this
     * class sets it.
     */
    String pId = null;
    
    protected CTraceTimer pTraceTimer;

    /**
     * Constructor that sets the context, which must not be null
     */
    public CTsvcObject(CTsvcContext aCtx) throws Exception {
        // The check runs before setContext, so building its message reads resources through a null
        // context. That throws, and errGetMsgRsrc returns "Resource message not found -
        // Code=misc.assertnull" instead.
        assertNotNull(aCtx);
        setContext(aCtx);
    }

    /**
     * With no null check, a null context fails only later, on the first accessor or trace call
     * that goes through getCtx.
     */
    public CTsvcObject(CTsvcContext aCtx, boolean aNoExcep) {
        setContext(aCtx);
    }

    private void setContext(CTsvcContext aCtx) {
    	pContext = aCtx;
    }
    
    public CTsvcObject(CTsvcObject aFather) throws Exception {
    	assertNotNull(aFather);
        // The parent's context object itself is shared, so changes to it, such as a new tracer,
        // reach both objects.
        setContext(aFather.getCtx());
    }

    public CTsvcObject(CTsvcObject aFather, boolean aNoExcep) {
        // A null parent throws a NullPointerException here instead of a CTsvcException.
        setContext(aFather.getCtx());
    }

    public StringBuilder addDescrInSB(StringBuilder aSB) {
        return addDescrInSB(aSB, EMPTY);
    }

    public StringBuilder addDescrInSB(StringBuilder aSB, String aSep) {
    	// The separator is not used at this level; only the id is written, and nothing at all when
    	// pId is null.
    	if (hasId()) {
    		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
    	}
        return aSB;
    }

    protected StringBuilder addSeparatorInSB(StringBuilder aSB, String aSep) {
        // An empty separator means nothing is appended.
        if (!EMPTY.equals(aSep)) {
            aSB.append(aSep);
        }
        return aSB;
    }
    
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    	if (hasId()) {
    		aTB.appendDescr(LABEL_ID, pId);
    	}
    	return aTB;
    }

    public void assertNotNull(Object aObj) throws Exception {
        if (aObj == null) {
            throw new CTsvcException(errGetMsgRsrc("misc.assertnull", null, null, null));
        }
    }

    /**
     * The overload is picked by the first null parameter. For ("c", "a", null, "z"),
     * getMsgErr("c", "a") is called and aP3 is dropped. Any exception during the lookup, including
     * a missing context, produces a plain text instead. For code "x.y" and P1 "f", that text is
     * "Resource message not found - Code=x.y - P1=f".
     */
    private String errGetMsgRsrc(String aCode, String aP1, String aP2, String aP3) {
    	try {
	    	if (aP1 == null){
	    		return getResources().getMsgErr(aCode);
	    	} else if (aP2 == null){
	    		return getResources().getMsgErr(aCode, aP1);
	    	} else if (aP3 == null){
	    		return getResources().getMsgErr(aCode, aP1, aP2);
	    	} else {
	    		return getResources().getMsgErr(aCode, aP1, aP2, aP3);
	    	}
    	} catch (Exception e) {
    		// the message resource was not found 
    		return "Resource message not found - Code=" + aCode + (aP1 == null ? EMPTY : " - P1=" + aP1) 
    		+ (aP2 == null ? EMPTY : " - P2=" + aP2)
    		+ (aP3 == null ? EMPTY : " - P3=" + aP3);
    	}
    }

    public void errPost(String aCode) throws Exception {
        throw new CTsvcException(this, errGetMsgRsrc(aCode, null, null, null));
    }

    public void errPost(String aCode, String aP1) throws Exception {
    	throw new CTsvcException(this, errGetMsgRsrc(aCode, aP1, null, null));
    }
    
    public void errPost(String aCode, String aP1, String aP2) throws Exception {
    	throw new CTsvcException(this, errGetMsgRsrc(aCode, aP1, aP2, null));
    }
    
    public void errPost(String aCode, String aP1, String aP2, String aP3) throws Exception {
    	throw new CTsvcException(this, errGetMsgRsrc(aCode, aP1, aP2, aP3));
    }    
    
    /**
     * Post message with a static message and an exception Java (ex IOException)
     * 
     * Always throws a CTsvcException wrapping the given exception.
     */
    public void errPostMsg(Exception e, String aMsg) throws Exception {
    	// e must be non-null because its message is read. The final message is e's message, then
    	// CRLF, then aMsg, and no object is attached.
    	throw new CTsvcException(e.getMessage() + "\r\n" + aMsg, e); 
    }

    /**
     * Post message with a static message
     * 
     * Always throws a CTsvcException attached to this object.
     */
    public void errPostMsg(String aMsg) throws Exception {
    	throw new CTsvcException(this, aMsg);
    }

    public String getClassName() {
    	String wName = this.getClass().getName();
        // Keeps the text from the last dot onward, dot included: for a.b.C the result is ".C".
        return wName.substring(wName.lastIndexOf('.'));
    }
    
    public CTsvcConfig getConfig() {
        return getCtx().getConfig();
    }     
    
    public CTsvcContext getCtx() {
        return pContext;
    }
    
    public int getLengthOfDescr() {
    	// Initial builder capacity: 16 plus the id length, so id "abc" gives 19. The builder grows
    	// if subclasses append more.
    	return 16 + (pId != null ? pId.length() : 0);
    }
    
    public IFormatedLog getLog() {
        return getCtx().getLog();
    }
    
    public CTsvcResources getResources() {
        return getCtx().getResources();
    }    
    
    public CTsvcTrace getTrace() {
        return getCtx().getTrace();
    }    
    
    public ITracer getTracer() {
        return getCtx().getTracer();
    }    
    
    public String getUserMsg(String aCode, String aP1, String aP2, String aP3) {
    	return getResources().getUserMsg(aCode, aP1, aP2, aP3);
    }

    public boolean hasId() {
    	return pId != null;
    }
    
    public void setTrace(ITracer aTracer) {
        // The trace wrapper belongs to the shared context, so this changes the tracer for every
        // object that uses the same context.
        getCtx().getTrace().setTracer(aTracer);
    }
    
    public String toStringDescr() {
        return toStringDescr(EMPTY);
    }

    public String toStringDescr(char aSep) {
        return toStringDescr(String.valueOf(aSep));
    }

    public String toStringDescr(String aSep) {
        // All toStringDescr forms end here, so subclasses only need to override addDescrInSB and
        // getLengthOfDescr.
        return addDescrInSB(new StringBuilder(getLengthOfDescr()), aSep).toString();
    }

    /**
     * Begins a trace step
     */
    public void traceBeginStep(String aStep) {
        if (traceOn()) {
            getCtx().getTrace().traceBeginStep(aStep);
        }
    }

    /**
     * Ends the current trace step
     */
    public String traceEndStep() {
        // Returns EMPTY when tracing is off, so callers always get a string.
        return traceOn() ? getCtx().getTrace().traceEndStep() : EMPTY;
    }
    
    /**
     * @return true (has trace), false (no trace)
     */
    public boolean traceOn() {
    	CTsvcTrace wTr = getCtx().getTrace();
    	// A context without a trace wrapper counts as "off" instead of failing; a null context
    	// still throws.
    	return (wTr != null) && wTr.traceOn();
    }
    
    public void traceWrite(String aStep) {
        if (traceOn()) {
            getCtx().getTrace().traceWrite(aStep);
        }
    }
    
    public void traceWriteDescr(String aId, String aValue) {
        if (traceOn()) {
            getCtx().getTrace().traceWriteDescr(aId, aValue);
        }
    }
    
    /**
     * Writes a message and a throwable in the trace
     */
    public void traceWrite(String aMsg, Throwable e) {
        // Like the other trace helpers, this checks traceOn before each call, so they all do
        // nothing while tracing is off.
        if (traceOn()) {
            getCtx().getTrace().traceWrite(aMsg, e);
        }
    }
    
    public void traceWrite(Throwable e) {
        if (traceOn()) {
        	getCtx().getTrace().traceWrite(e);
        }
    }
    
    public void traceWriteTitle(String aString) {
        if (traceOn()) {
            getCtx().getTrace().traceWriteTitle(aString);
        }
    }

}
