/*
 * Looks up node definitions by integer node type and registers new ones.
 */
package com.ixvodex.x3.comm.protocol.defs;

public interface IDefsNodes {
	CDefNode findNodes(int aNodeType);

	void addNodeDefinition(CDefNode aDefNode);
}
