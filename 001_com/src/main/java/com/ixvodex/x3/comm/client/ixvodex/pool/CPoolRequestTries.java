/*
 * Keeps the ordered list of request tries and a count of tries for each failure reason; addTry
 * updates both together.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CPoolRequestTries {

	private List<CPoolRequestTry> pListTry = new ArrayList<CPoolRequestTry>();
	private Map<String, Integer> pErrCount = new HashMap<String, Integer>();


	public void addTry(CPoolRequestTry aTry) {
		pListTry.add(aTry);
		// The first try with a given reason starts its count at 1, and each later one adds 1; a
		// null reason is counted too.
		if (pErrCount.get(aTry.getWhy()) == null) {
			pErrCount.put(aTry.getWhy(), 1);
		} else {
			pErrCount.put(aTry.getWhy(), pErrCount.get(aTry.getWhy())+1);
		}
	}

	public List<CPoolRequestTry> getListTry() {
		return pListTry;
	}

	public int getCountRetry() {
		return pListTry.size();
	}

	public CPoolRequestTry getLastTry() {
		// Throws IndexOutOfBoundsException when no try has been added.
		return pListTry.get(pListTry.size()-1);
	}



	public String getMostPresentErr() {
		if (pErrCount == null || pErrCount.isEmpty())
			return null;

		String result = null;
		int max = 0;
		// Only a strictly higher count replaces the result, so on a tie the reason met first in
		// HashMap order wins.
		for (String wKey : pErrCount.keySet()) {
			if (pErrCount.get(wKey) > max) {
				max = pErrCount.get(wKey);
				result = wKey;
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		String result = "";
		int i = 1;
		for (CPoolRequestTry item : pListTry) {
			// Prepending puts the latest try first: with three tries the text reads "\n3 ...\n2
			// ...\n1 ...".
			result = "\n" + i++ + " " + item.toString() +  result;
		}

		return result;
	}
}
