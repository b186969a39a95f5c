/*
 * Looks up unmarshalling function definitions by name and registers new ones.
 */
package com.ixvodex.x3.comm.protocol.defs;

public interface IDefsUnMarshFuncs {

	CDefUnMarshFunc findDefUnMarshFunc(String aFuncName);

	void addDefUnMarsh(CDefUnMarshFunc aDefUnMarshFunc);
}
