package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IIdentifiable;
import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefUnMarshFunc;
import com.ixvodex.x3.comm.protocol.defs.IDefsActions;
import com.ixvodex.x3.comm.protocol.defs.IDefsNodes;
import com.ixvodex.x3.comm.protocol.defs.IDefsUnMarshFuncs;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;

@JmxGenerate
public class CProtocolDef implements IIdentifiable
{

	private static String LIB_LOAD           = "loadDefsProp.";
	private static String LIB_FIND_NODE      = "findNode.";
	private static String LIB_FIND_ACTION    = "findAction.";
	private static String LIB_FIND_FUNCTION  = "findUnMarshFunc.";
	private static String LIB_PROTOCOL_USE   = "ProtocolNum.";
	private static String LIB_SUCCESS_LOAD   = "Loaded.";


	

	
	private IDefsNodes                         pDefsNodes = null;
	private IDefsActions                       pDefsActions = null;
	private IDefsUnMarshFuncs                  pDefsUnMarshFunc = null;	
	private Integer 					 	   pNumProtocolDefs = null;
	private ITracer                            pTracer = null;
	
	private boolean                            pLoaded = false;

	
	/**
	 * basic constructor.
	 * @param aNumProtocolDefs number of pototocol for load definition
	 */
	public CProtocolDef(Integer aNumProtocolDefs)
	{
		pNumProtocolDefs = aNumProtocolDefs;
		pTracer = CTracerNull.getInstance();
		CMBeanLoader.getMBeanServer().addMBean(this);
	}
	
	/**
	 * basic constructor with Tracer
	 * @param aNumProtocolDefs number of pototocol for load definition
	 * @param aTracer tracer for this protocol definition
	 */
	public CProtocolDef(Integer aNumProtocolDefs, ITracer aTracer)
	{
		pNumProtocolDefs = aNumProtocolDefs;
		pTracer = aTracer;
	}
	
	@JmxGenerate
	public Integer getNumProtocolDefs()
	{
		return pNumProtocolDefs;
	}
	
	
	
	
	
	
	/**
	 * Loads the three definition lists from the property bundles for this protocol number.
	 */
	public void loadDefsProp() throws CCommException
	{
		if(pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_LOAD);
			wTB.appendDescr(LIB_PROTOCOL_USE, getNumProtocolDefs().intValue());
			pTracer.trace(CProtocolDef.class, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		
		// Unmarshall functions must load first: loading nodes and actions resolves each one's
		// function through findUnMarshFunc.
		CProtocolDefLoader.getProtocolDefLoader().loadDefsUnMarshFuncProp(this);
		CProtocolDefLoader.getProtocolDefLoader().loadDefsNodesProp(this);
		CProtocolDefLoader.getProtocolDefLoader().loadDefsActionsProp(this);
		
		// Reached only when all three loads succeed; if any throws, isLoaded() stays false.
		pLoaded = true;
				
		if(pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_LOAD);
			wTB.appendDescr(LIB_SUCCESS_LOAD, isLoaded());
			pTracer.trace(CProtocolDef.class, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		
	}
	
	/**
	 * find the node defivition link at the id in parameter.
	 * @param aNodeId id of node definition for search.
	 * @return CDefNode found for this id.
	 */
	public CDefNode findNode(int aNodeId)
	{
		CDefNode wDefNode = pDefsNodes.findNodes(aNodeId);
		
		if(pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_FIND_NODE);
			wTB.appendDescr("Id node ", new String[]{wDefNode.getIdInString()});
			pTracer.trace(CProtocolDef.class, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		return wDefNode;
	}
	
	/**
	 * find the node defivition link at the id in parameter.
	 * @param aTracer tracer for this protocol definition
	 * @param aNodeId id of node definition for search.
	 * @return CDefNode found for this id.
	 */
	public CDefNode findNode(ITracer aTracer, int aNodeId)
	{
		pTracer = aTracer;
		return findNode(aNodeId);
	}
	
	/**
	 * find the action definition link at the id in parameter.
	 * @param aActionId id of action definition for search.
	 * @return CDefAction if id exist or null.
	 */
	public CDefAction findAction(int aActionId)
	{
		
		if(pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_FIND_ACTION);
			wTB.appendDescr("Id action ", aActionId);
			pTracer.trace(CProtocolDef.class, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		// Any exception from the lookup, including when actions are not loaded yet, gives null.
		try
		{
			return pDefsActions.findAction(aActionId);
		}
		catch(Exception e)
		{
		}
		
		return null;
	}
	
	/**
	 * find the action definition link at the id in parameter.
	 * @param aTracer tracer of the current action demand
	 * @param aActionId id of action definition for search.
	 * @return CDefAction if id exist or null.
	 */
	public CDefAction findAction(ITracer aTracer, int aActionId)
	{
		pTracer = aTracer;
		return findAction(aActionId);
	}
	
	public CDefUnMarshFunc findUnMarshFunc(String aId)
	{
		if(pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_FIND_FUNCTION);
			wTB.appendDescr("Id UnMarshFunction ", new String[]{aId});
			pTracer.trace(CProtocolDef.class, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		return pDefsUnMarshFunc.findDefUnMarshFunc(aId);
	}
	
	/**
	 * Find unmarshall function definition for the ID in parameter.
	 * @param aTracer Tracer for the protocol definition.
	 * @param aId id of unmarshall function definition.
	 * @return CDefUnMarshFunc 
	 */
	public CDefUnMarshFunc findUnMarshFunc(ITracer aTracer, String aId)
	{
		pTracer = aTracer;
		return findUnMarshFunc(aId);
	}
	
	
	
	
	
	public IDefsNodes getDefsNodes()
	{
		return pDefsNodes;
	}

	public void setDefsNodes(IDefsNodes defsNodes)
	{
		this.pDefsNodes = defsNodes;
	}

	public IDefsActions getDefsActions()
	{
		return pDefsActions;
	}

	public void setDefsActions(IDefsActions defsActions)
	{
		this.pDefsActions = defsActions;
	}

	public IDefsUnMarshFuncs getDefsUnMarshFunc()
	{
		return pDefsUnMarshFunc;
	}

	public void setDefsUnMarshFunc(IDefsUnMarshFuncs defsUnMarshFunc)
	{
		this.pDefsUnMarshFunc = defsUnMarshFunc;
	}
	
	@JmxGenerate
	public boolean isLoaded()
	{
		return pLoaded;
	}

	/* (non-Javadoc)
	 * @see com.ixvodex.util.IIdentifiable#getIdObservable()
	 */
	@Override
	public String getIdObservable()
	{
		return "CProtocolDef_"+getNumProtocolDefs();
	}
	
}
