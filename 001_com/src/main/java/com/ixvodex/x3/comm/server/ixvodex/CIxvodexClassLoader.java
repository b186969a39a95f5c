package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

/**
 * Class loader for Ixvodex classes, delegating to the given parent <br/> 
 *
 */
public	class CIxvodexClassLoader extends ClassLoader
	{

	ITracer						pTracer;

	protected CIxvodexClassLoader(ITracer aTracer, ClassLoader parent)
	{
		// The parent is passed to ClassLoader, so standard parent-first delegation applies to
		// lookups.
		super(parent);
		pTracer = aTracer;
		
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}	
	}
	}
