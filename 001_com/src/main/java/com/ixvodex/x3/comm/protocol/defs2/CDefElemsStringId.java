/*
 * Orders definition elements by String id for the sorted list base class: compareElem compares two
 * String ids lexicographically, and any other pair of arguments yields -2.
 */
package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.util.CXSortedListSearchId;
import com.ixvodex.x3.comm.protocol.defs.CDefStringId;

public abstract class CDefElemsStringId extends CXSortedListSearchId<CDefStringId>
{

	private static final long serialVersionUID = 1L;

	protected int compareElem(Object aid1, Object aid2)
	{
		if(aid1 instanceof String && aid2 instanceof String)
		{
			String wId1 = (String)aid1;
			String wId2 = (String)aid2;
			return wId1.compareTo(wId2);
		}
		return -2;
	}
	
}
