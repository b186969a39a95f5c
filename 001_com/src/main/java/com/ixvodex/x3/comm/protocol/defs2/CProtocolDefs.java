/*
 * Keeps one loaded CProtocolDef per protocol number behind a single process-wide instance and
 * loads each definition the first time it is requested. getProtocolDef checks the map under the
 * map's own lock and calls addProtocolDef to build and load a missing entry before returning the
 * stored one. A CCommException during loading is traced at level 10 and turned into null. Because
 * a failed load stores nothing, the next request for that number tries again. The instance
 * registers itself as an MBean, and getProtocolLoaded lists the numbers loaded so far.
 */
package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IIdentifiable;
import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;

import java.util.HashMap;
import java.util.Map;

public class CProtocolDefs implements IIdentifiable
{

	private static CProtocolDefs sProtocolDefs = null;
	
	private static String LIB_EXECEPTION  = "LoadProtocolDefsException.";
	
	private static String LIB_PROTOCOlDEFS = "getProtocolDef.";
	
	private static String PROTOCOL_DEFS_ID = "CProtocol_Def_List";
	
	private Map<Integer, CProtocolDef> pListProtocolDefs;
	
	public static CProtocolDefs getProtocoleDefs()
	{
		if(sProtocolDefs == null)
		{
			// It is created on the first call with a null tracer, so the constructor falls back to
			// CTracerNull.
			sProtocolDefs = new CProtocolDefs(null);
		}
		
		return sProtocolDefs;
	}
	
	
	ITracer pTracer =  null;
	
	/**
	 * get list of protocol loaded by mbean operation.
	 * @return Liste of protocol definitpon loaded separate by ';'
	 */
	@JmxGenerate
	public String getProtocolLoaded()
	{
		// This returns 'none' for an empty map. Otherwise it lists each number followed by ';', as
		// in '150050;150070;', in HashMap iteration order.
		String result = "none";
		
		if(pListProtocolDefs != null && pListProtocolDefs.size() != 0)
		{
			result = "";
			   
			for(Integer wKey : pListProtocolDefs.keySet())
			{
				
				if(wKey != null && pListProtocolDefs.get(wKey) != null)
				{
					result += pListProtocolDefs.get(wKey).getNumProtocolDefs()+";";
				}
				
			}
			
			
		}
		
		return result;
	}
	
	private CProtocolDefs(ITracer aTracer)
	{
		
		if(aTracer == null)
		{
			pTracer = CTracerNull.getInstance();
		}
		else
		{
			pTracer = aTracer;
		}
		
		
		CMBeanLoader.getMBeanServer().addMBean(this);
		
		pListProtocolDefs =  new HashMap<Integer, CProtocolDef>();
	}
	
	
	/**
	 * The definition is loaded before it is put, so a CCommException from loadDefsProp leaves no
	 * entry behind.
	 */
	private void addProtocolDef(int aProtocolNum) throws CCommException
	{
		
		CProtocolDef wProtocolDef = null;
		
		if(pTracer != null)
		{
			wProtocolDef = new CProtocolDef(aProtocolNum);
		}
		else
		{
			wProtocolDef = new CProtocolDef(aProtocolNum, pTracer);
		}
		
		wProtocolDef.loadDefsProp();
		
		pListProtocolDefs.put(aProtocolNum,wProtocolDef);
	}
	
	/**
	 * Get the protocol definition, loaded on the first call.
	 * @param aProtocolNum protocol number call.
	 * @return CProtocolDef if success or null.
	 */
	public CProtocolDef getProtocolDef(int aProtocolNum)
	{
		try
		{
			
			// Lookup and loading both run under one lock on the map, so concurrent requests for
			// the same number load it once. Bundle reading happens while the lock is held and
			// holds back other requests.
			synchronized(pListProtocolDefs)
			{
					
				if(pListProtocolDefs.get(aProtocolNum) == null)
				{
					addProtocolDef(aProtocolNum);
				}
				
				return pListProtocolDefs.get(aProtocolNum);
			}
		}
		catch(CCommException excep)
		{
			
			
			if(pTracer.traceLevelFilter(10))
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_PROTOCOlDEFS);
				wTB.append(LIB_EXECEPTION);
				wTB.append(excep);
				wTB.append("Error while load protocol definition ");	
				pTracer.trace(CProtocolDefs.class, 10, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			return null;
		}
		
		
	}
	
	/**
	 * Get the protocol definition, loaded on the first call, with a tracer.
	 * @param aProtocolNum protocol number call.
	 * @param aTracer Tracer to use from now on, ignored if null.
	 * @return CProtocolDef if success or null.
	 */
	public CProtocolDef getProtocolDef(int aProtocolNum, ITracer aTracer)
	{
		try
		{
			if(aTracer != null)
			{
				// A non-null tracer replaces the shared tracer for this call and for every later
				// call, including calls from other threads; passing null keeps the current tracer.
				this.pTracer = aTracer;
			}
			
			synchronized(pListProtocolDefs)
			{
				if(pListProtocolDefs.get(aProtocolNum) == null)
				{
					addProtocolDef(aProtocolNum);
				}
				
				return pListProtocolDefs.get(aProtocolNum);
			}
		}
		catch(CCommException excep)
		{
			if(pTracer.traceLevelFilter(10))
			{
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_PROTOCOlDEFS);
				wTB.append(LIB_EXECEPTION);
				wTB.append(excep);
				wTB.append("Error while load protocol definition ");	
				pTracer.trace(CProtocolDefs.class, 10, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			return null;
		}
		
	}


	@Override
	public String getIdObservable()
	{
		return PROTOCOL_DEFS_ID;
	}
	
}
