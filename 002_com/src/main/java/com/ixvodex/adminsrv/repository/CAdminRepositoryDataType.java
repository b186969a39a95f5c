/*
 * Keeps, for the whole process, the builders of the data types whose values are computed on
 * demand, and merges their port lists into value-label maps. setDynamicDataTypeDefs must run
 * before the repository is read, since getDynamicValues asks the builders at each call.
 */
package com.ixvodex.adminsrv.repository;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The data types whose values are computed when the repository is asked: the ports listened to by
 * the http servers (data type "httpserverport"), given by their builders.
 */
public class CAdminRepositoryDataType {

	/**
	 * Static and shared by all callers; the TreeMap keeps ids sorted, so dumpDataTypeDefs lists
	 * them alphabetically.
	 */
	private static final TreeMap<String, List<IHttpPortListBuilder>> sDynamicDataTypeDefs = new TreeMap<>();

	/** @return each dynamic data type "id=[label,label...]" */
	public static String dumpDataTypeDefs() throws Exception {
		StringBuilder wSB = new StringBuilder();
		for (String wId : sDynamicDataTypeDefs.keySet()) {
			if (wSB.length() > 0) wSB.append(' ');
			// Example: "httpserverport=[Apache. port 80, Apache. port 443]", the labels shown in
			// insertion order.
			wSB.append(wId).append("=").append(getDynamicValues(wId).values());
		}
		return wSB.toString();
	}

	/** ----
	 * @return the values of the dynamic data type aId and their labels, empty if it is not one
	 */
	public static LinkedHashMap<String, String> getDynamicValues(String aId) throws Exception {
		LinkedHashMap<String, String> wValues = new LinkedHashMap<>();
		List<IHttpPortListBuilder> wBuilders = sDynamicDataTypeDefs.get(aId);
		if (wBuilders != null) {
			for (IHttpPortListBuilder wBuilder : wBuilders) {
				// The port is the key, so one port from two builders keeps its first position but
				// takes the label of the last builder.
				for (String wPort : wBuilder.getListenPorts()) wValues.put(wPort, wBuilder.getPrefixeLib() + wPort);
			}
		}
		return wValues;
	}

	/** ----
	 * The values of the data type aId are given by the builders aBuilders.
	 */
	public static void setDynamicDataTypeDefs(String aId, List<IHttpPortListBuilder> aBuilders) {
		// Replaces any list set before for the same id; the list is stored as given.
		sDynamicDataTypeDefs.put(aId, aBuilders);
	}
}
