/*
 * Sorts map entries by their String key in natural order and ignores the definition values; a null
 * key would throw NullPointerException.
 */
package com.ixvodex.x3.comm.protocol.defs;

import java.util.Comparator;
import java.util.Map;

class CUnMarshFuncComparator implements Comparator<Map.Entry<String, CDefUnMarshFunc>> {
	@Override
	public int compare(Map.Entry<String, CDefUnMarshFunc> mapentry1, Map.Entry<String, CDefUnMarshFunc> mapentry2) {
		String key1 = mapentry1.getKey();
		String key2 = mapentry2.getKey();
		return key1.compareTo(key2);
	}
}
