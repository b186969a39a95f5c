/*
 * Holds exactly three callers (Spgm, Object and List), built once by the constructor through
 * initCallers and kept both in a map keyed by their class and in a field each. Callers are looked
 * up by class either through the map (findCaller) or through the fields (getCaller), and the map
 * also feeds the description text and the service-name-to-URL table. The fields must be set before
 * reinitEndpointAddress or getCaller can return anything useful, which the constructor ensures.
 */
package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.wawststserver.common.CTsvcContext;
import com.ixvodex.x3web.wawststserver.common.CTsvcObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class CTsvcMapOfCallers extends CTsvcObject {
	static final String LIB_CALLERS = "nbCallers";
	static final String LIB_NB_CALLERS = "nbCallers";
	/**
	 * Keyed by the caller's own class, so each caller type has at most one entry; Hashtable
	 * iteration order is unspecified, so listings built from it have no fixed order.
	 */
	private Hashtable<Class<?>, CTsvcCaller> pCallersMap = new Hashtable<Class<?>, CTsvcCaller>();
	private CTsvcCallerList pTsvcCallerList;
	private CTsvcCallerObject pTsvcCallerObject;
	private CTsvcCallerSpgm pTsvcCallerSpgm;

	CTsvcMapOfCallers(CTsvcContext aCtx) throws Exception {
		super(aCtx);
		initCallers(aCtx);
	}

	/**
	 * Joins the simple class names of all map keys, each followed by a comma, and writes them as
	 * one described value under aLib; aSep is not used here.
	 */
	private StringBuilder addCallersIdsInSB(StringBuilder aSB, String aLib, String aSep) {
		StringBuilder wSB = new StringBuilder();
		Enumeration<Class<?>> wKeys = pCallersMap.keys();
		while (wKeys.hasMoreElements()) {
			Class<?> wKey = wKeys.nextElement();
			wSB.append(CStringFacilities.getClasseName(wKey)).append(',');
		}
		CStringFacilities.addInStringDescr(aSB, aLib, wSB.toString());
		return aSB;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB, String aSep) {
		super.addDescrInSB(aSB, aSep);
		CStringFacilities.addInStringDescr(aSB, LIB_NB_CALLERS, pCallersMap.size());
		addCallersIdsInSB(aSB, LIB_CALLERS, aSep);
		return aSB;
	}

	/**
	 * Map-based lookup that traces the step when tracing is on; an unregistered class throws with
	 * its simple name in the message instead of returning null.
	 */
	CTsvcCaller findCaller(Class<?> aCallerClass) throws Exception {
		if (traceOn())
			traceBeginStep("findCaller");

		CTsvcCaller wCaller = pCallersMap.get(aCallerClass);
		if (wCaller == null) {
			String wId = CStringFacilities.getClasseName(aCallerClass);
			throw new Exception("WebServiceTester. Can't find Caller [" + wId + "]");
		}

		if (traceOn()) {
			traceWriteDescr("id", CStringFacilities.getClasseName(wCaller.getClass()));
			traceEndStep();
		}
		return wCaller;
	}

	/**
	 * Same outcome as findCaller for the three known classes but reads the fields directly, so it
	 * does not depend on the map and writes no trace.
	 */
	CTsvcCaller getCaller(Class<?> aCallerClass) throws Exception {
		if (CTsvcCallerSpgm.class.equals(aCallerClass))
			return pTsvcCallerSpgm;
		if (CTsvcCallerObject.class.equals(aCallerClass))
			return pTsvcCallerObject;
		if (CTsvcCallerList.class.equals(aCallerClass))
			return pTsvcCallerList;
		String wId = CStringFacilities.getClasseName(aCallerClass);
		throw new Exception("WebServiceTester. Can't find Caller [" + wId + "]");
	}

	/**
	 * One property per registered caller, keyed by its service name; if two callers reported the
	 * same service name, the one iterated last would win.
	 */
	Properties getWebServicesUrls(String aRequestURL) {
		Properties wUrls = new Properties();

		Iterator<Map.Entry<Class<?>, CTsvcCaller>> wCallers = pCallersMap.entrySet().iterator();
		while (wCallers.hasNext()) {
			final Map.Entry<Class<?>, CTsvcCaller> wEntry = wCallers.next();
			final CTsvcCaller wCaller = wEntry.getValue();
			wUrls.setProperty(wCaller.getServiceName(), wCaller.getWebServiceUrl(aRequestURL));
		}
		return wUrls;
	}

	void initCallers(CTsvcContext aCtx) throws Exception {
		if (traceOn())
			traceBeginStep("initCallers");

		pTsvcCallerSpgm = new CTsvcCallerSpgm(aCtx);
		pCallersMap.put(CTsvcCallerSpgm.class, pTsvcCallerSpgm);

		if (traceOn())
			traceWriteDescr("id", CStringFacilities.getClasseName(CTsvcCallerSpgm.class));

		pTsvcCallerObject = new CTsvcCallerObject(aCtx);
		pCallersMap.put(CTsvcCallerObject.class, pTsvcCallerObject);

		if (traceOn())
			traceWriteDescr("id", CStringFacilities.getClasseName(CTsvcCallerObject.class));

		pTsvcCallerList = new CTsvcCallerList(aCtx);
		pCallersMap.put(CTsvcCallerList.class, pTsvcCallerList);

		if (traceOn())
			traceWriteDescr("id", CStringFacilities.getClasseName(CTsvcCallerList.class));

		if (traceOn())
			traceEndStep();
	}

	/**
	 * Relies on initCallers having run; otherwise the fields are null.
	 */
	void reinitEndpointAddress() throws Exception {
		pTsvcCallerSpgm.initEndpointAddress();
		pTsvcCallerObject.initEndpointAddress();
		pTsvcCallerList.initEndpointAddress();
	}

}
