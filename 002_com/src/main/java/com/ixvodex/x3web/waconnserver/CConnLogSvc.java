/*
 * Log servlet for the connection server, built on CLogSvc with the connection trace service and
 * the webapp resources. The constructor stores the instance in a static field, which
 * getFormatedLog returns. init reads this servlet's prefixed install parameters into a Properties
 * object and then hands them to initLogSvc.
 */
package com.ixvodex.x3web.waconnserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CLogSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class CConnLogSvc
		extends CLogSvc {
	
	//---------------------------------------------------------------------
	//

	private static final long serialVersionUID = 1L;

	public static final String SVC_VERSION = "X3WebJuliet";
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";
	/**
	 * Evaluated when the class loads, so CWebAppSvc resources are used before any constructor
	 * runs.
	 */
	private static final String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle ( "connlog.svc");

	public static final String SVC_URL = "/servlet/ConnLogSvc";
	private static final String LOG_PATH_NIV02 = "WACONNSERVER";

	private static CLogSvc sLogSvc;

	//---------------------------------------------------------------------
	//

	public CConnLogSvc () {
		super ( SVC_TITLE, CConnTraceSvc.getConnTraceSvc(), LOG_PATH_NIV02, CWebAppSvc.getWebAppResources());
		// Each construction overwrites the static reference, so getFormatedLog returns the latest
		// instance, or null before any instance exists.
		sLogSvc = this;
		setVersion ( SVC_VERSION);
		setUrl ( "../.." + CWebAppSvc.getVirtualPath () + SVC_URL);
	}

	@Override
	public void init ( ServletConfig config) throws ServletException {
		super.init ( config);
		log ( CServletFacilities.buildLigneBegin ( getTitle ()));

		try {
			CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			Properties wConfig = new Properties ();

			// The prefix joins the connection-server prefix with the name of this.getClass(), so a
			// subclass reads its parameters under its own class name.
			String wFullPrefixParam =
					CInstallParams.buildFullPrefixParam (
							CInstallParams.PREFIX_CONNSERVER,
							CStringFacilities.getClasseName ( this.getClass ()));
			log ( CStringFacilities.toStringDescr ( "Prefix of parameters", wFullPrefixParam));

			wInstallParams.putPrefixedParamsInProperties ( wFullPrefixParam, wConfig, false);
			log ( CStringFacilities.toStringDescr ( "Nb parameters read in CInstallParams", wConfig.size()));

			super.initLogSvc ( wConfig);

			log ( CStringFacilities.toStringDescr ( "Init ok, VirtualPath", getUrl()));
		}
		catch ( Exception e) {
			log ( CException.eInString ( e));
		}
		finally {
			log ( CServletFacilities.buildLigneEnd( getTitle ()));
		}
	}

	static CLogSvc getFormatedLog () {
		return sLogSvc;
	}

}
