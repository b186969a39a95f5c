/*
 * Holds node definitions in the Integer-id sorted list. findNodes searches with the id unchanged,
 * unlike the action container, which subtracts an offset first.
 */
package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.IDefsNodes;

public class CXDefsNodes extends CDefsElemsIntId implements IDefsNodes
{
	
	private static final long	serialVersionUID	= 1L;
	
	@Override
    public CDefNode findNodes(int aid)
   {
      return (CDefNode)findDich(aid);
   }
	
	@Override
    public void addNodeDefinition(CDefNode defNode)
	{
		add(defNode);
	}	
	

}
