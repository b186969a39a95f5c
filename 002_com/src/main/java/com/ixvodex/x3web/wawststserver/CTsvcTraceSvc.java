/*
 * Servlet that owns the tracer used by the tester servlet. Its constructor publishes itself in a
 * static field. init copies every install parameter under a prefix, built from the tester prefix
 * and this class name, into a Properties object, which then configures the trace service. Failures
 * during init are logged, not thrown, so the servlet still starts.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CTraceSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class CTsvcTraceSvc extends CTraceSvc {
	private static final long serialVersionUID = 1L;

	public static final String SVC_VERSION = "X3WebJuliet";
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

	private static final String SVC_TITLE = CWebAppSvc.getWebAppResources()
			.getTitle("tsvctrace.svc");

	private static final String SVC_URL = "/servlet/TsvcTraceSvc";

	private static String TRACE_CLIENT_NAME = "STSVC";

	private static CTsvcTraceSvc sTsvcTraceSvc;

	static public CTsvcTraceSvc getTsvcTraceSvc() {
		return sTsvcTraceSvc;
	}

	/* --------------------------------------------------------------------------------------------- */
	public CTsvcTraceSvc() {
		super(SVC_TITLE, TRACE_CLIENT_NAME, CWebAppSvc.getWebAppResources());
		// CTsvcTesterSvc reads this static instance in its constructor, so this servlet has to be
		// created first.
		sTsvcTraceSvc = this;
		setVersion(SVC_VERSION);
		setUrl("../.." + CWebAppSvc.getVirtualPath() + SVC_URL);
	}

	/* --------------------------------------------------------------------------------------------- */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		log(CServletFacilities.buildLigneBegin(getTitle()));
		try {
			CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			Properties wConfig = new Properties();
			String wFullPrefixParam = CInstallParams.buildFullPrefixParam(
					CInstallParams.PREFIX_WSVCTESTER, CStringFacilities.getClasseName(this.getClass()));
			log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));
			wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
			// A count of zero means no parameter matched the prefix, and the trace service is then
			// initialised with an empty configuration.
			log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));
			super.initTraceSvc(wConfig);
			log(CStringFacilities.toStringDescr("Init ok, VirtualPath", getUrl()));
		}
		catch (Exception e) {
			log(CException.eInString(e));
		}
		finally {
			log(CServletFacilities.buildLigneEnd(getTitle()));
		}
	}

}
