/*
 * Integer-id counterpart used by the node and action containers: compareElem orders two Integer
 * ids numerically and returns -2 when either argument is not an Integer.
 */
package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.util.CXSortedListSearchId;
import com.ixvodex.x3.comm.protocol.defs.CDefIntId;

public abstract class CDefsElemsIntId extends CXSortedListSearchId<CDefIntId>
{

	private static final long serialVersionUID = 1L;

	protected int compareElem(Object aid1, Object aid2)
	{
		if(aid1 instanceof Integer && aid2 instanceof Integer)
		{
			Integer wId1 = (Integer)aid1;
			Integer wId2 = (Integer)aid2;
			return wId1.compareTo(wId2);
		}
		return -2;
	}

}
