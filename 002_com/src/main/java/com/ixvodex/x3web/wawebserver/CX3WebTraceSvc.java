/*
 * Trace servlet that registers its most recent instance in a static field so other services can
 * reach it. On init, it loads its configuration from install parameters under a prefix built from
 * its class name, then initializes the parent trace service. Any failure during init is logged
 * rather than thrown, and the begin and end lines are written either way.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.templates.CTraceSvc;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class CX3WebTraceSvc extends CTraceSvc {

	private static final long serialVersionUID = 1L;
	public static final String SVC_BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM = "Juliet-2008,01,01-12:00:00";
	 /**
	  * Null until an instance is constructed; each new instance replaces it.
	  */
	 private static CX3WebTraceSvc sX3WebTraceSvc;
	public static final String SVC_VERSION = "X3WebJuliet";

	private static String TRACE_CLIENT_NAME = "SWEB";
	/**
	 * Resolved once at class load from the web-app resources.
	 */
	private static final String SVC_TITLE = CWebAppSvc.getResource( "webtrace.svc", "title" );
	private static final String SVC_URL = "/servlet/X3WebTraceSvc";
	
	

	public static CX3WebTraceSvc getX3WebTraceSvc() {
		return sX3WebTraceSvc;
	}

	public CX3WebTraceSvc() {
		super( SVC_TITLE, TRACE_CLIENT_NAME, CWebAppSvc.getWebAppResources() );
		sX3WebTraceSvc = this;
		
		this.setVersion( SVC_VERSION );
		// Example: virtual path "/x" gives the URL "../../x/servlet/X3WebTraceSvc".
		this.setUrl( "../.." + CWebAppSvc.getVirtualPath() + SVC_URL );
		
	};

	@Override
	public void destroy() {
		super.destroy();
		log( CServletFacilities.buildLigneEnd( getTitle() ) );
	}

	@Override
	public void init( ServletConfig config ) throws ServletException {
		super.init( config );

		log( CServletFacilities.buildLigneBegin( getTitle() ) );

		try {

			CInstallParams wInstallParams = CWebAppSvc.getInstallParams();

			Properties wConfig = new Properties();

			String wFullPrefixParam = CInstallParams.buildFullPrefixParam( CInstallParams.PREFIX_NATIVESERVER, CStringFacilities.getClasseName( getClass() ) );
			log( "Prefix of parameters=[%s]", new Object[] { wFullPrefixParam } );

			wInstallParams.putPrefixedParamsInProperties( wFullPrefixParam, wConfig, false );
			// Logs how many prefixed parameters were found; zero means the parent is initialized
			// with an empty configuration.
			log( "Nb parameters read in CInstallParams=[%d]", new Object[] { wConfig.size() } );

			super.initTraceSvc( wConfig );

			log( "Init ok, VirtualPath=[%s]", new Object[] { getUrl() } );
		} catch (Exception e) {
			logErrOnInit( e );
		}

		log( CServletFacilities.buildLigneEnd( getTitle() ) );
	}

}
