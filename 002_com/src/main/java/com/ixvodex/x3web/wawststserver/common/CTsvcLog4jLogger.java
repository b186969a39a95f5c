/*
 * Redirects log4j output for the logger named after Axis's ProjectResourceBundle class into the
 * tracer. It does this only when the tracer accepts level 10. In that case it attaches a
 * CTsvcLog4jAppender, sets the logger to INFO and logs one line that names the logger and its
 * level. The description of this object adds the tracer and whether the appender was installed.
 */
package com.ixvodex.x3web.wawststserver.common;

import com.ixvodex.util.CStringFacilities;

import org.apache.axis.i18n.ProjectResourceBundle;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logger for Axis.
 * 
 * It's just a facilty to create and register an appender that redirect the log to the tracer.
 *
 */
public class CTsvcLog4jLogger extends CTsvcObject {

	static final String LIB_HAS_APPENDER = "hasAppenderForAxis";
	static final String LIB_TRACER = "tracer";
	private CTsvcLog4jAppender pAppender = null;

	public CTsvcLog4jLogger(CTsvcContext aCtx) throws Exception {
		super(aCtx);
		initLog4jLogger(aCtx);
	}

	private void initLog4jLogger(CTsvcContext aCtx) throws Exception {
		traceBeginStep("initLog4jLogger");
		// If level 10 is filtered out, no appender is created and pAppender stays null. Axis
		// logging is then not redirected, and hasAppenderForAxis reports false.
		if (getTracer().traceLevelFilter(10)) {
			pAppender = new CTsvcLog4jAppender(aCtx);
			Logger wAxisLogger = Logger.getLogger(ProjectResourceBundle.class); 
			wAxisLogger.addAppender(pAppender);
			// With INFO set, DEBUG events from this logger are dropped before they reach the
			// appender. The info line below passes through the new appender at tracer level 5.
			wAxisLogger.setLevel(Level.INFO);
			wAxisLogger.info(" Logger: " + wAxisLogger.getName() + " Level:" + wAxisLogger.getLevel());
		}
		traceEndStep();
	}

	public StringBuilder addDescrInSB(StringBuilder aSB, String aSep) {		
		super.addDescrInSB(aSB, aSep);
		// Extends the base description, which holds only the id, with the tracer's text and the
		// appender flag.
		CStringFacilities.addInStringDescr(aSB, LIB_TRACER, getTracer().toString());
		CStringFacilities.addInStringDescr(aSB, LIB_HAS_APPENDER, hasAppenderForAxis());
		return aSB;
	}

	private boolean hasAppenderForAxis() {
		return pAppender != null;
	}
	
}
