package com.ixvodex.x3web.waprintserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CTraceSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * The PrintTraceSvc servlet runs inside an application server. There will be one instance of PrintTraceSvc running. It can read the requests from
 * the various clients at the same time.
 * 
 */

public class CPrintTraceSvc extends CTraceSvc
{

	// Attributs techniques
	private static final long serialVersionUID = 1L;
	
	public static final String SVC_VERSION = "X3WebJuliet";
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";

	/**
	 * Titre du service par défaut
	 */
	private static final String SVC_TITLE = CWebAppSvc.getWebAppResources().getTitle("printtrace.svc");

	/**
	 * L’URL du servlet
	 */
	private static final String SVC_URL = "/servlet/PrintTraceSvc";

	/**
	 * Nom du client de trace
	 */
	private static String TRACE_CLIENT_NAME = "SPRINT";
	
	/*
	 * Attributes and constants
	 */
	private static CPrintTraceSvc sPrintTraceSvc;

	/**
	 * PrintTraceSvc Constructor
	 * 
	 */
	public CPrintTraceSvc()
	{
		super(SVC_TITLE, TRACE_CLIENT_NAME, CWebAppSvc.getWebAppResources());
		// getPrintTraceSvc returns the last instance constructed, or null before any instance
		// exists.
		sPrintTraceSvc = this;
		setVersion(SVC_VERSION);
		// The URL is relative: two levels up, then the virtual path, then
		// "/servlet/PrintTraceSvc".
		setUrl("../.." + CWebAppSvc.getVirtualPath()+SVC_URL) ;
	}

	public static CPrintTraceSvc getPrintTraceSvc()
	{
		return sPrintTraceSvc;
	}

	/**
	 * Called by the Web server to indicate the servlet is being initialized
	 * 
	 * @param config
	 *            Servlet configuration
	 * 
	 * @exception ServletException
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		log(CServletFacilities.buildLigneBegin(getTitle()));
		try
		{
			final CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			final Properties wConfig = new Properties();
			// Only install parameters under this prefix are read. The prefix is built from
			// PREFIX_PRINTSERVER and this class's name.
			final String wFullPrefixParam = CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_PRINTSERVER, CStringFacilities.getClasseName(this.getClass()));
			log(CStringFacilities.toStringDescr("Prefix of parameters", wFullPrefixParam));
			wInstallParams.putPrefixedParamsInProperties(wFullPrefixParam, wConfig, false);
			log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams", wConfig.size()));
			// The trace service is configured from those prefixed parameters only.
			super.initTraceSvc(wConfig);
			log(CStringFacilities.toStringDescr("Init ok, VirtualPath", getUrl()));
			return;
		}
		catch (Exception e)
		{
			// A failure is logged and not rethrown, so init returns normally without the trace
			// configuration.
			log(CException.eInString(e));
		}
		finally
		{
			// The end line is logged on both paths, because the return above still runs this
			// finally.
			log(CServletFacilities.buildLigneEnd(getTitle()));
		}
	}

}
