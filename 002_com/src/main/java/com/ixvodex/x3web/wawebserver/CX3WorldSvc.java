/*
 * Servlet that owns the shared CX3World. It creates the world on init from the program root and
 * the trace service, exposes it through static accessors, answers GET with an information page,
 * and releases it on destroy. The tracer passed in is whatever CX3WebTraceSvc instance exists at
 * init time, so it is null if that service has not been constructed.
 */
package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CServletSvc;
import com.ixvodex.x3web.world.CX3World;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CX3WorldSvc  extends CServletSvc {

	private static final long serialVersionUID = -386969025999366884L;
	public static final String SVC_BUILD_DATE = "Friday, 2007 December 14 at 16:56:25";
	public static final String SVC_BUILD_NUM = "16w-2008,01,01-12:00:00";
	public static final String SVC_VERSION = "X3WebJuliet - 16w";
	static final String SVC_TITLE = "X3WorldSvc";
	
	private static CX3WorldSvc sX3WorldSvc;

	/**
	 * Reads through the most recently constructed instance, and returns null before init has
	 * created the world or after destroy has cleared it.
	 */
	public static CX3World getX3World() {
		return sX3WorldSvc.pX3World;
	}

	public static boolean hasX3World() {
		return getX3World() != null;
	}
	private CX3World pX3World = null;

	public CX3WorldSvc() {
		super( SVC_TITLE, null, CWebAppSvc.getWebAppResources() );
		sX3WorldSvc = this;
	};
	
	@Override
	public void destroy() {
		try {
			if (pX3World != null) {
				// Releases the world, then clears the field so hasX3World reports false
				// afterwards.
				pX3World.release();
			}
			pX3World = null;
		} catch (Exception e) {
			logErrOnDestroy( e );
		}
		super.destroy();
		log( CServletFacilities.buildLigneEnd( getTitle() ) );
	}
	
	public void doGet( HttpServletRequest request, HttpServletResponse response )
					throws IOException, ServletException {
		
		CServletResponse wDocument = new CServletResponse( getTitle(), genPageInfosContent() );
		wDocument.send( response );
	}
	
	@Override
	public void init( ServletConfig config ) throws ServletException {
		
		super.init( config );
		 log(CServletFacilities.buildLigneBegin(getTitle()));
		try {
			CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			ITracer wTracer = CX3WebTraceSvc.getX3WebTraceSvc();
			// If creation throws, the error is logged and the field stays null, so hasX3World is
			// false.
			pX3World = CX3World.getX3World( wTracer, wInstallParams.getProgramRoot() );
			log (CStringFacilities.toStringDescr("hasX3World", hasX3World()));
			if (hasX3World()) {
				// The world's description is logged only when creation succeeded.
				log (CStringFacilities.toStringDescr("pInstallLang", pX3World.toStringDescr()));
			}
		} catch (Exception e) { logErrOnInit(e);}
		 log(CServletFacilities.buildLigneEnd(getTitle()));
	}
}
