/*
 * Overrides entrySet and elements of Hashtable to walk the entries in key order, building a fresh
 * TreeSet snapshot under the table lock at each call. keys and keySet are not overridden and keep
 * the hash order.
 */
package com.ixvodex.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A Hashtable whose entries and elements are walked in the order of their keys.
 */
public class CSortedHashtable<K extends Comparable<? super K>, V> extends Hashtable<K, V> {

	private static final long serialVersionUID = 1L;

	/** ----
	 * @return a sorted copy of the values, in the order of their keys
	 */
	@Override
	public synchronized Enumeration<V> elements() {
		java.util.ArrayList<V> wValues = new java.util.ArrayList<V>(size());
		// Walks the sorted entrySet, so the values come in the order of their keys.
		for (Map.Entry<K, V> wEntry : entrySet()) wValues.add(wEntry.getValue());
		return Collections.enumeration(wValues);
	}

	/** ----
	 * @return a sorted copy of the entries: removing through it leaves the table unchanged
	 */
	@Override
	public synchronized Set<Map.Entry<K, V>> entrySet() {
		// Keys that compareTo calls equal collapse into one entry of the set. Hashtable refuses
		// null keys, so compareTo is never called on null.
		TreeSet<Map.Entry<K, V>> wSet = new TreeSet<Map.Entry<K, V>>((aE1, aE2) -> aE1.getKey().compareTo(aE2.getKey()));
		wSet.addAll(super.entrySet());
		return wSet;
	}
}
