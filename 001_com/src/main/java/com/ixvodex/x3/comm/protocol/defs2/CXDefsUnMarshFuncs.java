/*
 * Holds unmarshall function definitions keyed by String id. The loader fills it first, and node
 * and action entries then resolve their _wFuncId values through findDefUnMarshFunc.
 */
package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.x3.comm.protocol.defs.CDefUnMarshFunc;
import com.ixvodex.x3.comm.protocol.defs.IDefsUnMarshFuncs;

public class CXDefsUnMarshFuncs extends CDefElemsStringId implements IDefsUnMarshFuncs
{

	private static final long	serialVersionUID	= 1L;
	

	@Override
	public CDefUnMarshFunc findDefUnMarshFunc(String aId)
	{
		return (CDefUnMarshFunc)findDich(aId);
	}

	@Override
	public void addDefUnMarsh(CDefUnMarshFunc defsUnMarsh)
	{
		add(defsUnMarsh);
	}

}
