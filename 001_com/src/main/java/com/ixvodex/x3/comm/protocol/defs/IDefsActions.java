/*
 * Looks up action definitions by integer id and registers new ones.
 */
package com.ixvodex.x3.comm.protocol.defs;

public interface IDefsActions {
	CDefAction findAction(int aActionId);

	void addActionDefinition(CDefAction aDefAction);
}
