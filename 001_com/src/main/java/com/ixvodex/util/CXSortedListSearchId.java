/*
 * A list kept in order by inserting each element at its binary-search position, with lookups by id
 * in logarithmic time. add orders with the elements' compareTo, while findDich uses the subclass's
 * compareElem on getDefId, so both must give the same order.
 */
package com.ixvodex.util;

import java.util.ArrayList;

/**
 * List kept sorted on the ids of its elements (IXIdentifiable.compareTo), searched by
 * dichotomy on an id.
 */
@SuppressWarnings("rawtypes")
public abstract class CXSortedListSearchId<E extends IXIdentifiable> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	/** ----
	 * Inserts aElem at its place in the sort order (after the elements with the same id).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean add(E aElem) {
		int wLow = 0;
		int wHigh = size();
		while (wLow < wHigh) {
			int wMid = (wLow + wHigh) >>> 1;
			// Moving right on equality puts a new element after the equal ones already there,
			// keeping them in insertion order.
			if (get(wMid).compareTo(aElem) <= 0) wLow = wMid + 1;
			else wHigh = wMid;
		}
		super.add(wLow, aElem);
		return true;
	}

	/** ----
	 * Compares two ids.
	 *
	 * @return negative, 0 or positive as aId1 is lower, equal or greater than aId2
	 */
	protected abstract int compareElem(Object aId1, Object aId2);

	/** ----
	 * Dichotomic search of the element whose id is aId.
	 *
	 * @return the element, null if none has this id
	 */
	public E findDich(Object aId) {
		int wLow = 0;
		int wHigh = size() - 1;
		while (wLow <= wHigh) {
			int wMid = (wLow + wHigh) >>> 1;
			int wCmp = compareElem(get(wMid).getDefId(), aId);
			// With duplicate ids, the match the halving reaches first is returned, which is not
			// always the first in the list.
			if (wCmp == 0) return get(wMid);
			if (wCmp < 0) wLow = wMid + 1;
			else wHigh = wMid - 1;
		}
		return null;
	}
}
