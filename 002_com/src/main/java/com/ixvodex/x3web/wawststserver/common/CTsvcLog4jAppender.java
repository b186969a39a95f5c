/*
 * log4j Appender that forwards logging events into the tracer. doAppend maps the event's log4j
 * level to a tracer level. When the tracer accepts that level, it writes the rendered message
 * under a method label of the form "Log4j [LEVEL]", with the logger name as the trace source. The
 * tracer is captured from the context at construction. Filters, layout, error handler and close do
 * nothing or return null, so configuring them through log4j has no effect; only the name is kept.
 */
package com.ixvodex.x3web.wawststserver.common;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This Appender is usefull for Axis to redirect log4j to the tracer
 *
 */
public class CTsvcLog4jAppender extends CTsvcObject implements Appender {

	/**
	 * Prefix of the pseudo method name, closed with ']' after the level text.
	 */
	static final String LOG4J = "Log4j [";
	ITracer pTracer;
	// Name of this appender
	String pName = null;

	public CTsvcLog4jAppender(CTsvcContext aCtx) throws Exception {
		super(aCtx);
		initLog4jAppender(aCtx);
	}

	private void initLog4jAppender(CTsvcContext aCtx) throws Exception {
		traceBeginStep("initLog4jAppender");
		// The field keeps the tracer that was current at this moment. A tracer swapped into the
		// context's trace wrapper afterwards is not seen by this appender.
		pTracer = getTracer();
		traceEndStep();
	}
	
	/**
	 * Not implemented
	 */
	public void addFilter(Filter newFilter) {
	}

	/**
	 * Not implemented
	 */
	public void clearFilters() {
	}

	/**
	 * Not implemented
	 */
	public void close() {
	}

	/**
	 * Add an event to the appender
	 * @param event
	 */
	public void doAppend(LoggingEvent event) { 
		Level wLevel = event.getLevel();
		int wTracerLevel = levelToTracerLevel(wLevel);
		// When the tracer rejects the mapped level, no buffer is taken and the message is never
		// rendered.
		if (pTracer.traceLevelFilter(wTracerLevel)) {
			// Two buffers are borrowed. wTB2 only builds the label text and is returned as soon as
			// that text has been copied. wTB carries the trace line itself and is returned after
			// tracing.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			CTraceBuffer wTB2 = pTracer.popTraceBuffer();
			wTB2.append(LOG4J);
			wTB2.append(wLevel.toString());
			wTB2.append(']');
			wTB.appendMethodName(wTB2.toString());
			pTracer.pushTraceBuffer(wTB2);
			wTB.append(event.getRenderedMessage());
			// The logger name, not this appender, is passed as the trace source, so lines show
			// which log4j logger produced them.
			pTracer.trace(event.getLoggerName(), wTracerLevel, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	// Maps a log4j level to a tracer level
	private int levelToTracerLevel(Level aLevel) {
		// ERROR, FATAL and WARN map to 1, INFO to 5, DEBUG to 9 and ALL to 10. Any other level,
		// such as OFF, stays 0.
		int wTracerLevel = 0;
		switch (aLevel.toInt()) {
			case org.apache.log4j.Priority.ALL_INT : {wTracerLevel = 10; break; }
			case org.apache.log4j.Priority.ERROR_INT : {wTracerLevel = 1; break; }
			case org.apache.log4j.Priority.FATAL_INT : wTracerLevel = 1;  break;
			case org.apache.log4j.Priority.WARN_INT : wTracerLevel = 1; break;
			case org.apache.log4j.Priority.DEBUG_INT : wTracerLevel = 9; break;
			case org.apache.log4j.Priority.INFO_INT : wTracerLevel = 5; break;
				
			default:
				break;
		}
		return wTracerLevel;
	}
	/**
	 * Not implemented
	 */
	public ErrorHandler getErrorHandler() {
		return null;
	}

	/**
	 * Not implemented
	 */
	public Filter getFilter() {
		return null;
	}

	/**
	 * Not implemented
	 */
	public Layout getLayout() {
		return null;
	}

	public String getName() {
		// Falls back to the fully qualified class name when setName has not been called.
		return pName != null ? pName : getClass().getName();
	}

	/**
	 * Not implemented
	 */
	public boolean requiresLayout() {
		// Returning false tells log4j that this appender works without a layout.
		return false;
	}

	/**
	 * Not implemented
	 */
	public void setErrorHandler(ErrorHandler errorHandler) {
	}

	/**
	 * Not implemented
	 */
	public void setLayout(Layout layout) {
	}

	public void setName(String name) {
		pName = name;
	}
}
