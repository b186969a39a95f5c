/*
 * Keeps the load-on-startup servlet definitions of one web app in a map keyed by fully qualified
 * class name, filled from the servlet elements of a DOM tree by addServlets. The servlet lifecycle
 * then calls initOneServlet, destroyOneServlet and errOnEvent with the running servlet instance.
 * Each call finds the matching definition through the instance's runtime class name, and each step
 * that reports itself done bumps a counter held by the CDefs base class. addReportLines and
 * addErrorsLines later read those counters to decide whether to emit per-servlet lines for an
 * event.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3web.bus.EWebAppId;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

/**
    The servlet definitions of a web app, with counters for Init/Destroy 
    and errors on events.
*/
class CServletDefs extends CDefs implements IDescriber {

	/** methods */

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Writes the servlet count first, then lets the base class append its own counters.
		CStringFacilities.addInStringDescr(aSB, "NbServlet", size());
		super.addDescrInSB(aSB);
		return aSB;
	}

	List<String> addErrorsLines(List<String> aErrorsLines, EEvent aEvent) {
		// When the base class records no error for this event, the walk is skipped and the list
		// comes back unchanged.
		if (hasErrOnEvent(aEvent)) {
			Iterator<CServletDef> wServletDefs = pServletDefMap.values().iterator();
			while (wServletDefs.hasNext()) {
				wServletDefs.next().addErrorsLines(aErrorsLines, aEvent);
			}
		}
		return aErrorsLines;
	}

	List<String> addReportLines(final List<String> aReportLines, final EEvent aEvent) {
		// Lines are added only when something is off: on INIT when not every servlet reached init,
		// on DESTROY when not every servlet was destroyed, or on any event with recorded errors.
		// The summary line goes before the per-servlet lines.
		boolean wAdd = (aEvent == EEvent.INIT && !isAllInitialized()) || (aEvent == EEvent.DESTROY && !isAllDestroyed()) || hasErrOnEvent(aEvent);
		if (wAdd) {
			aReportLines.add(toReportLine());
			Iterator<CServletDef> wServletDefs = pServletDefMap.values().iterator();
			while (wServletDefs.hasNext()) {
				wServletDefs.next().addReportLines(aReportLines, aEvent);
			}
		}
		return aReportLines;
	}

	/** 
    Adds  loadOnStartup Servlets to the list of existing servlets. 
    Checks that the servlet is Svc able.
    */
	int addServlets(IWebAppLogger aWebAppLogger, final Element aRootElement) {
		int wNbAdded = 0;
		// Walks every servlet element below the root, first the first descendant and then the
		// following siblings with the same tag. Elements that are not load-on-startup or not
		// service servlets are parsed but dropped.
		Element wServletElmt = CXDomUtils.getFirstDescElmtByTag(aRootElement, "servlet");
		while (wServletElmt != null) {
			CServletDef wServletDef = new CServletDef(wServletElmt);
			if (wServletDef.isLoadOnStartup() && wServletDef.isServletSvc()) {
				aWebAppLogger.log("# . (%d) loadNum=[%d] class=[%s]", wNbAdded, wServletDef.getLoadNum(), wServletDef.getClassName());
				// The map is keyed by class name, so a second element with the same class replaces
				// the first while wNbAdded still grows. The returned count can then exceed size().
				pServletDefMap.put(wServletDef.getClassName(), wServletDef);
				wNbAdded++;
			}
			wServletElmt = CXDomUtils.getFirstSiblingElmtByTag(wServletElmt, "servlet");
		}
		aWebAppLogger.log("# AddServlet nb=[%d]", wNbAdded);
		return wNbAdded;
	}

	/** 
    Destroys the servlet and increments the destroy counter 
    if the destruction was performed.
    Return true if destroyed.  
	*/
	boolean destroyOneServlet(CServletBaseSvc aServletSvc) throws Exception {
		// Throws if the servlet's class was never registered, before any counter changes.
		CServletDef wServletDef = retreiveServletDef(aServletSvc);
		boolean wDone = wServletDef.destroy();
		// The counter moves only when the definition reports the destroy as done; the log then
		// reads, for example, 3/5 after the third counted destroy out of five servlets.
		if (wDone) {
			addOneDestroyed();
			aServletSvc.log("# . Servlet destroy=[%d/%d]", getNbDestroyed(), size());
		}
		return wDone;
	}

	String dumpServletIds() {
		StringBuilder wSB = new StringBuilder();
		// Joins the simple names with commas: keys com.a.FooSvc and com.b.BarSvc give
		// "FooSvc,BarSvc" in the map's iteration order, which ConcurrentHashMap leaves
		// unspecified.
		Iterator<String> wIds = pServletDefMap.keySet().iterator();
		while (wIds.hasNext()) {
			if (wSB.length() > 0) {
				wSB.append(',');
			}
			String wId = wIds.next();
			// A name without a dot gives position -1 and is kept whole.
			int wPos = wId.lastIndexOf('.');
			if (wPos > -1) {
				wId = wId.substring(wPos +1);
			}
			wSB.append(wId);
		}
		return wSB.toString();
	}

	/** returns true if the event has taken place. */
	boolean errOnEvent(EEvent aEvent, EWebAppId aWebAppId, CServletBaseSvc aServletSvc, Throwable aError) throws Exception {
		CServletDef wServletDef = retreiveServletDef(aServletSvc);
		boolean wDone = wServletDef.errOnEvent(aEvent, aWebAppId, aServletSvc, aError);
		if (wDone) {
			// An error is counted only when the definition says it handled the event.
			addOneErr(aEvent);
		}
		return wDone;
	}

	public int getLengthOfDescr() {
		// Only the starting capacity of the builder in toStringDescr; longer descriptions still
		// fit because the builder grows.
		return 128;
	}

	/** 
    Init the servlet and increments the init counter 
    if the initialization was performed.
    Return true if initialized.  
	*/
	boolean initOneServlet(CServletBaseSvc aServletSvc) throws Exception {
		CServletDef wServletDef = retreiveServletDef(aServletSvc);
		boolean wDone = wServletDef.init();
		if (wDone) {
			addOneInitialized();
			aServletSvc.log("# . Servlet init=[%d/%d]", getNbInitialized(), size());
		}
		return wDone;
	}

	private CServletDef retreiveServletDef(CServletBaseSvc aServletSvc) throws Exception {
		// The lookup uses the runtime class of the instance, so a subclass of a registered servlet
		// class is not found.
		String wName = aServletSvc.getClass().getName();
		CServletDef wServletDef = pServletDefMap.get(wName);
		if (wServletDef == null) {
			// The message lists the registered simple names so the mismatch can be seen.
			String wMess = String.format("The Servlet [%s] is not referenced. The map of Servlets contains[%s].", wName, dumpServletIds());
			throw new Exception(wMess);
		}
		return wServletDef;
	}

	int size() {
		return pServletDefMap.size();
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/* datas */

	private Map<String, CServletDef> pServletDefMap;

	CServletDefs() {
		super();
		// A concurrent map lets lookups and iteration run while other entries are added, without
		// ConcurrentModificationException.
		pServletDefMap = new ConcurrentHashMap<String, CServletDef>();
	}
}
