package com.ixvodex.x3.debugger;

import com.ixvodex.util.CGenericMapEntryComparator;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** 
 * List of status.
 */
public class CStates extends Hashtable<String, CState> {
	
	/** Serial UID. */
	private static final long serialVersionUID = -5022804544381368468L;

	/**
	 * Constructeur CStates().
	 */
	public CStates() {
		super();
	}
	
	/** 
	 * Add state.
	 * @param aId 
	 * @param aValue 
	 */
	public void addSate(String aId, int aNum, String aValue) {
		CState wState = new CState(aId, aNum, aValue);
		// Entries are keyed by the built id, so adding the same id and number again replaces the
		// earlier state.
		put(wState.getId(), wState);
	}
	
	/** @return entries sorted. */
	@Override
	@SuppressWarnings("unchecked")
	public Set<Map.Entry<String, CState>> entrySet() {
		// Each call builds a new set sorted by the comparator and costs O(n log n). Removing from
		// the returned set leaves the table untouched.
		TreeSet<Map.Entry<String, CState>> wTreeSet = new TreeSet<Map.Entry<String, CState>>(new CGenericMapEntryComparator());
        wTreeSet.addAll(super.entrySet());  // Add entries from our hashtable
        return wTreeSet;		
	}
	
	/**
	 * @return Iterator on values.
	 */
	public Iterator<Map.Entry<String, CState>> getEntries() {
		return entrySet().iterator();
	}
	
	/** @see java.lang.Object#toString() */
	@Override
	public String toString() {
		return toStringDescr();
	}
	
	/** @return self as descr. */
	public String toStringDescr() {
		// Rows follow the sorted entrySet order. Each state goes on its own line and the text
		// starts with a newline. An empty table gives "".
		Iterator<Map.Entry<String, CState>> wEntries = getEntries();
		StringBuilder wSB = new StringBuilder(1024);
		while (wEntries.hasNext()) {
			Map.Entry<String, CState> wEntry = wEntries.next();
			wSB.append('\n').append(wEntry.getValue().toStringDescr());
		}
		return wSB.toString();
	} // toStringDescr
	
}
