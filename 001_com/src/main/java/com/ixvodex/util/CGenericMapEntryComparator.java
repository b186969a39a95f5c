/*
 * Compares map entries by the String.valueOf text of their keys, so a null key sorts as "null" and
 * keys of mixed types can share one ordered set; keys with the same text compare equal, so a
 * TreeSet keeps only one of them.
 */
package com.ixvodex.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the entries of a map by the text of their keys, so that a TreeSet of entries lists a
 * configuration sorted by key.
 */
public class CGenericMapEntryComparator implements Comparator<Map.Entry<?, ?>> {

	@Override
	public int compare(Map.Entry<?, ?> aEntry1, Map.Entry<?, ?> aEntry2) {
		return String.valueOf(aEntry1.getKey()).compareTo(String.valueOf(aEntry2.getKey()));
	}
}
