package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.x3web.bus.EWebAppId;

import java.util.List;

import org.w3c.dom.Element;

class CServletDef extends CDef {
	static final String TAG_LOADONSTARTUP = "load-on-startup";
	static final String TAG_SERVLET = "servlet";
	static final String TAG_SERVLET_CLASS = "servlet-class";
	static final String TAG_SERVLET_NAME = "servlet-name";

	private String pClassName;
	private Throwable pErrOnDestroy = null;
	private Throwable pErrOnInit = null;
	private int pLoadNum;
	private String pName;

	CServletDef(Element aServletDefElmt) {
		super();
		Element wLoadElmt = CXDomUtils.getFirstDescElmtByTag(aServletDefElmt, TAG_LOADONSTARTUP);
		// A missing load-on-startup element gives -1.
		pLoadNum = (wLoadElmt != null) ? CXDomUtils.getValueInt(wLoadElmt).intValue() : -1;
		Element wClassElmt = CXDomUtils.getFirstDescElmtByTag(aServletDefElmt, TAG_SERVLET_CLASS);
		// A missing class name stays null, and isServletSvc then returns false.
		pClassName = (wClassElmt != null) ? CXDomUtils.getValueStr(wClassElmt) : null;
		Element wNameElmt = CXDomUtils.getFirstDescElmtByTag(aServletDefElmt, TAG_SERVLET_NAME);
		pName = (wNameElmt != null) ? CXDomUtils.getValueStr(wNameElmt) : null;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "Name", Integer.valueOf(16), getName());
		CStringFacilities.addInStringDescr(aSB, "init", Integer.valueOf(5), String.valueOf(isInitialized()));
		// The errOnInit and errOnDestroy entries are added only when such an error was recorded.
		if (hasErrOnInit()) {
			CStringFacilities.addInStringDescr(aSB, "errOnInit", Integer.valueOf(5), String.valueOf(hasErrOnInit()));
		}
		CStringFacilities.addInStringDescr(aSB, "destroy", Integer.valueOf(5), String.valueOf(isDestroyed()));
		if (hasErrOnDestroy()) {
			CStringFacilities.addInStringDescr(aSB, "errOnDestroy", Integer.valueOf(5),
					String.valueOf(hasErrOnDestroy()));
		}
		CStringFacilities.addInStringDescr(aSB, "ClassName", Integer.valueOf(44), getClassName());
		CStringFacilities.addInStringDescr(aSB, "LoadNum", getLoadNum());
		return aSB;
	}

	/**
	 * Adds one entry per call, holding the class name and the stored exception text separated by a
	 * newline, and only when an error exists for that event.
	 */
	List<String> addErrorsLines(List<String> aErrorsLines, EEvent aEvent) {
		if (hasErrOnEvent(aEvent)) {
			StringBuilder wSB = new StringBuilder();
			CStringFacilities.addInStringDescr(wSB, "Servlet ClassName", Integer.valueOf(44), getClassName());
			wSB.append('\n');
			wSB.append(CException.eInString(getErrOnEvent(aEvent), '\n'));
			aErrorsLines.add(wSB.toString());
		}
		return aErrorsLines;
	}

	List<String> addReportLines(List<String> aReportLines, EEvent aEvent) {
		// A report line is added when INIT finds the servlet not initialized, when DESTROY finds
		// it not destroyed, or when an error was recorded for the event.
		if ((aEvent == EEvent.INIT && (!isInitialized())) || (aEvent == EEvent.DESTROY && (!isDestroyed()))
				|| hasErrOnEvent(aEvent)) {
			aReportLines.add(toReportLine());
		}
		return aReportLines;
	}

	/**
	 * The web-app id and the service are not used here; the error is stored and the method returns
	 * true in every case.
	 */
	boolean errOnEvent(EEvent aEvent, EWebAppId aWebAppId, CServletBaseSvc aServletSvc, Throwable aError)
			throws Exception {
		setErrOnEvent(aEvent, aError);
		return true;
	}

	String getClassName() {
		return pClassName;
	}

	Throwable getErrOnDestroy() {
		return pErrOnDestroy;
	}

	Throwable getErrOnEvent(EEvent aEvent) {
		// Any event other than DESTROY reads the init error slot.
		if (aEvent.is(EEvent.DESTROY)) {
			return getErrOnDestroy();
		} else {
			return getErrOnInit();
		}
	}

	Throwable getErrOnInit() {
		return pErrOnInit;
	}

	int getLoadNum() {
		return pLoadNum;
	}

	String getName() {
		return pName;
	}

	boolean isLoadOnStartup() {
		// A value of 1 gives true; 0 and the default -1 give false.
		return (pLoadNum > 0);
	}

	boolean isServletSvc() {
		String wClassName = getClassName();
		// A class name such as "com.x.CLogSvc" gives true.
		return (wClassName != null && wClassName.endsWith(CServletBaseSvc.SVC_SUFFIX));
	}

	void setErrOnEvent(EEvent aEvent, Throwable aError) {
		// The inherited event state is updated before the throwable goes into the slot for this
		// event; as in getErrOnEvent, any event other than DESTROY fills the init slot.
		super.setErrOnEvent(aEvent);
		if (aEvent.is(EEvent.DESTROY)) {
			pErrOnDestroy = aError;
		} else {
			pErrOnInit = aError;
		}
	}
}
