/*
 * Keeps an ordered list of service methods with no duplicates, for callers that collect what to
 * run. addIfNew uses equals of CAdminServiceMethod to reject exact repeats and, when star merging
 * is on, lets a "*" method replace every entry with the same method name. toString(String) joins
 * the entries in insertion order.
 */
package com.ixvodex.adminsrv.commons;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of service methods without duplicates. With the merge of the stars, a method on all
 * services ("*") covers the same method on one service: it replaces them, and they are no longer
 * added once it is there.
 */
public class CAdminServiceMethods extends ArrayList<CAdminServiceMethod> {

	private static final long serialVersionUID = 1L;

	/**
	 * Chosen once at construction; with false, only exact duplicates are rejected.
	 */
	private final boolean pMergeStar;

	public CAdminServiceMethods(boolean aMergeStar) {
		super();
		pMergeStar = aMergeStar;
	}

	/** ----
	 * Adds aMethod if it is not already there (nor covered by a "*" one).
	 *
	 * @return true if added
	 */
	public boolean addIfNew(CAdminServiceMethod aMethod) {
		// Exact duplicate by equals: same type, sub type, method ignoring case and parameters.
		if (contains(aMethod)) return false;
		if (pMergeStar) {
			boolean wIsStar = aMethod.getType().equals("*");
			for (Iterator<CAdminServiceMethod> wIt = iterator(); wIt.hasNext();) {
				CAdminServiceMethod wMethod = wIt.next();
				// Methods are grouped by name alone, ignoring case and parameters: "STOP" and
				// "stop" fall together.
				if (!wMethod.getMethodName().equalsIgnoreCase(aMethod.getMethodName())) continue;
				// Example: with [http:stop, sc:stop], adding *:stop removes both and then appends
				// it; a later http:stop returns false at the next branch.
				if (wIsStar) wIt.remove();
				else if (wMethod.getType().equals("*")) return false;
			}
		}
		return add(aMethod);
	}

	/** @return the methods, aSep between each */
	public String toString(String aSep) {
		StringBuilder wSB = new StringBuilder();
		for (CAdminServiceMethod wMethod : this) {
			// The separator goes only between entries, so one entry gives no separator and an
			// empty list gives "".
			if (wSB.length() > 0) wSB.append(aSep);
			wSB.append(wMethod);
		}
		return wSB.toString();
	}
}
