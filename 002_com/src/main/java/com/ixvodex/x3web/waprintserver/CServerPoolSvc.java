/*
 * A servlet that serves the server pool pages. The constructor sets up the tab menu, makes the
 * view page the first page, builds the servlet URL, fetches the shared pool and trace service,
 * then creates the view and configuration pages. doGet turns each request into a
 * CServerPoolContext and traces it. It uses the view page when no page is given, routes through
 * switchPage, turns a CServletException into an error page and sends the result. init writes start
 * lines to the servlet log and the formatted log.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CServletSvc;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CServerPoolSvc extends CServletSvc {
	public static final String SVC_VERSION="X3WebJuliet";
	public static final String SVC_BUILD_DATE="Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM="Juliet-2008,01,01-12:00:00";
	private static final long serialVersionUID = 1L;
	/**
	 * Resolved once when the class loads, from the web application resources.
	 */
	private static final String SVC_TITLE=CWebAppSvc.getWebAppResources().getTitle("pool.svc");
	public static final String SVC_URL= "/servlet/ServerPoolSvc";
	
	/** Pool des servers */
	private CServerRequestSvc pServerPool=null;

	/** référence sur le service de log/traces */
	private CPrintTraceSvc pTraceSvc;

	/** Page de visu de l'état du pool */
	private CServerPoolPageView pServerPoolPageView;

	/** Page de visu de la config du pool */
	private CServerPoolPageConfig pServerPoolPageConfig;

	// Constructeur
	public CServerPoolSvc(){
		// The menu is passed to the superclass, and the pages later read it back through
		// getMenu().
		super(SVC_TITLE, new CServerPoolMenu(), CWebAppSvc.getWebAppResources());
		setFirstPage(CServerPoolContext.PAGE_POOL_VIEW);

		setVersion(SVC_VERSION);

		// Relative URL of this servlet; for example, a virtual path "/app" gives
		// "../../app/servlet/ServerPoolSvc".
		setUrl("../.." + CWebAppSvc.getVirtualPath()+SVC_URL);

		// The pool and trace service must be set before the pages are created, because the page
		// constructors receive them.
		pServerPool=CServerRequestSvc.getServerPool();
		pTraceSvc = CPrintTraceSvc.getPrintTraceSvc();

		pServerPoolPageView = new CServerPoolPageView(this, pTraceSvc, getMenu());
		pServerPoolPageConfig = new CServerPoolPageConfig(this, pTraceSvc, getMenu(),pServerPool);		
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException,ServletException{
		CServerPoolContext wContext;
		CServletResponse wDocument;
		int wCurrent;

		wContext = new CServerPoolContext(request);
		StringBuilder wSB = new StringBuilder(128).append(".doGet\t");
		wSB.append(wContext.toStringDescr());
		// Each request is traced at level 1 with the full context description.
		pTraceSvc.trace(this, 1, wSB);

		wCurrent = wContext.getCurrent();
		
		// A current page of 0 means the request named no page, so the view page is chosen and
		// recorded as the choice.
		if (wCurrent == 0){
			wCurrent = CServerPoolContext.PAGE_POOL_VIEW;
			wContext.setChoice(wCurrent);
		}	
	
		try{
			wDocument = switchPage(wCurrent, wContext);
		} 
		catch (CServletException e) {
			// Page errors become an error document, so a response is still sent.
			wDocument = genDocError(wContext, e);
		}
		wDocument.send(response);
	}

	// Accesseurs
	CServerRequestSvc getServerPool(){return pServerPool;}

	//Initialisation
	public void init(ServletConfig config) throws javax.servlet.ServletException{
		super.init(config);
		log(CServletFacilities.buildLigneBegin(this.getTitle()));
		try{
			StringBuilder wSB = new StringBuilder();
			wSB.append("START POOL SVC\u00a7");
			CStringFacilities.addInStringDescr(wSB, "WebAppPath", this.getUrl());
			CPrintLogSvc.getFormatedLog().logLine(this, wSB.toString());
		}
		catch (Exception e){
			log(CException.eInString(e));
			pTraceSvc.getTracer().trace(this, ".init", e);
			CPrintLogSvc.getFormatedLog().logErr(this, "START POOL SVC\u00a7", CException.eInString(e));
		}
		finally{
			// The closing line is written whether or not the start log succeeded.
			log(CServletFacilities.buildLigneEnd(this.getTitle()));
		}
	}

	public CServletResponse switchPage(int aPageId, CContext aContext) throws CServletException{

		switch (aPageId) {
		case CServerPoolContext.PAGE_POOL_VIEW:
			return pServerPoolPageView.genDoc(aContext);
		case CServerPoolContext.PAGE_POOL_CONFIG:
			return pServerPoolPageConfig.genDoc(aContext);
		}
		// Any other page number, such as the shared info page from the menu, is handled by the
		// superclass.
		return super.switchPage(aPageId, aContext);
	}

}
