/*
 * Compares map entries by their Integer keys alone, in ascending order, and ignores the values.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the entries of a map by their integer keys, so that a TreeSet of entries lists the
 * buttons of a group in the order of their ranks.
 */
public class CIntegerMapEntryComparator implements Comparator<Map.Entry<Integer, ?>> {

	@Override
	public int compare(Map.Entry<Integer, ?> aEntry1, Map.Entry<Integer, ?> aEntry2) {
		// Two entries with equal keys compare as 0, so a TreeSet keeps only the first of them; a
		// null key throws NullPointerException.
		return aEntry1.getKey().compareTo(aEntry2.getKey());
	}
}
