/*
 * Holds action definitions in a list sorted by Integer id. findAction subtracts ACTION_ID_OFFSET
 * (0x400, which is 1024) from the requested id before searching, so a request for 1029 searches
 * for id 5.
 */
package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.IDefsActions;

public class CXDefsActions extends CDefsElemsIntId implements IDefsActions
{

private final static int ACTION_ID_OFFSET = 0x400;
	
	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.defs.IDefsActions#addActionDefinition(com.ixvodex.x3.comm.protocol.defs.CDefAction)
	 */
	@Override
	public void addActionDefinition(CDefAction actionDefinition)
	{
		add(actionDefinition);
	}

	/* (non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.defs.IDefsActions#findAction(int)
	 */
	@Override
	public CDefAction findAction(int id)
	{
		int wRealId = id-ACTION_ID_OFFSET;
		return (CDefAction)findDich(wRealId);
	}


}
