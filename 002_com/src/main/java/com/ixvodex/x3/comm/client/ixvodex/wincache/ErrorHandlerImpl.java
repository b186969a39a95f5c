/*
 * Receives the SAX parser's error reports and only traces them, with warning, error and fatalError
 * each passing its exception to the tracer under its own label. None of the three rethrows, so
 * warnings and recoverable errors do not stop a parse, and how the parse ends after a fatal error
 * is left to the parser.
 */
package com.ixvodex.x3.comm.client.ixvodex.wincache;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class ErrorHandlerImpl implements ErrorHandler
{
	private ITracer pTracer;
	
	public ErrorHandlerImpl(ITracer aTracer)
	{
		pTracer = aTracer;
		if (pTracer.isTraceDebugOn()){
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			pTracer.trace(this,  9, wTB);
			pTracer.pushTraceBuffer(wTB);
	    }
        
	}

	@Override
	public void error(SAXParseException exception) throws SAXException
    {	
		pTracer.trace(this,  "error", exception);
     	
    }

	@Override
	public void fatalError(SAXParseException exception) throws SAXException
    {
		pTracer.trace(this,  "fatalError", exception);
    }

	@Override
	public void warning(SAXParseException exception) throws SAXException
    {
		pTracer.trace(this,  "warning", exception);
    }
}
