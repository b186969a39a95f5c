/*
 * Orders counter map entries by Integer node id, ascending, for the sorted entrySet of
 * CConnectionNodeCounteurs.
 */
package com.ixvodex.x3.comm.protocol;

import java.util.Comparator;
import java.util.Map;

class CConnectionNodeCounteursComparator implements Comparator<Map.Entry<Integer,CConnectionNodeCounteur>> {
	
	@Override
	public int compare(Map.Entry<Integer,CConnectionNodeCounteur> mapentry1, 
			Map.Entry<Integer,CConnectionNodeCounteur> mapentry2)
	{
		Integer key1 = mapentry1.getKey();
		Integer key2 = mapentry2.getKey();
		// Ids 3 and 9 compare negative, so 3 comes first.
		return key1.compareTo(key2);
	}
	
}
