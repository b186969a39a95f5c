/*
 * Servlet that serves the generator's settings and view pages. The constructor stores the instance
 * in a static field and builds the two page generators with the shared trace service and menu.
 * init assembles the generator configuration from install parameters. doGet turns each request
 * into a context, picks a page id and dispatches through switchPage, then sends either the page or
 * an error document. getSvcConfig returns null until init has run.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CServletSvc;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CGeneratorSvc extends CServletSvc  {
	private static final long serialVersionUID	= -2117198255303403653L;

	public static final String SVC_VERSION		= "X3WebJuliet";
	public static final String SVC_BUILD_DATE	= "Tuesday, 2008 january 01 at 12:00:00";
	public static final String SVC_BUILD_NUM	= "Juliet-2008,01,01-12:00:00";

	static final String SVC_TITLE				= "GeneratorSvc";
	/** 
	 * /servlet/GeneratorSvc
	 */
	public static final String SVC_URL			= "/servlet/"+SVC_TITLE;

	static final String SVC_JS_G			= "../"+SVC_TITLE+".js";
	
	/**
	 * Holds the most recently constructed instance; getGenratorSvc returns null before any
	 * construction, and a later instance replaces an earlier one.
	 */
	private static CGeneratorSvc sGeneratorSvc;
	
	CGeneratorLauncher 		pLauncher			= null;
	private CGeneratorPageSet		pGenPageSet;
	private CGeneratorPageView		pGenPageView;
	private CGeneratorSvcConfig 	pGeneratorSvcConfig;
	private CCacheTraceSvc			pTraceSvc; 
	
	public CGeneratorSvc(){
		super(SVC_TITLE , new CGeneratorMenu(), CWebAppSvc.getWebAppResources());
		sGeneratorSvc			= this;
		setVersion	(SVC_VERSION);
		setUrl		("../.."			+ CWebAppSvc.getVirtualPath()	+ SVC_URL);
		// The trace service is fetched before the pages are built because both page generators
		// receive it.
		pTraceSvc	= CCacheTraceSvc.getCacheTraceSvc();
		pGenPageSet		= new CGeneratorPageSet		(this, pTraceSvc, getMenu());
		pGenPageView	= new CGeneratorPageView	(this, pTraceSvc, getMenu());
	}

	/** 
	 * Initialisation of the generator servlet.<br>
	 * calling super.init()<br>
	 * reading the generator configuration from the install parameters.<br></br> 
	 */
	@Override
	public void init(ServletConfig config) throws ServletException{
		super.init(config);
		log(CServletFacilities.buildLigneBegin(SVC_TITLE));
		CInstallParams	wInstallParams	= CWebAppSvc.getInstallParams();
		String			wFullPrefixConfig;
		Properties		wConfig			= new Properties();
		
		// Only install parameters under the cache-server prefix combined with this class's name
		// are copied into wConfig.
		wFullPrefixConfig	= CInstallParams.buildFullPrefixParam(CInstallParams.PREFIX_CACHESERVER, CStringFacilities.getClasseName(getClass()));
		log(CStringFacilities.toStringDescr("Prefix of parameters"	, wFullPrefixConfig ));
		wInstallParams.putPrefixedParamsInProperties(wFullPrefixConfig, wConfig, false);
		log(CStringFacilities.toStringDescr("Nb parameters read in CInstallParams"	, wConfig.size() ));
		// COMPIL_PATH and THEME are put after the prefixed parameters are read, so they replace
		// any value given under the same keys, which makes THEME always ADX here. The config
		// object is built last because its constructor derives the option strings from wConfig.
		wConfig.put(CGeneratorSvcConfig.PARAM_COMPIL_PATH, initCompilPath(wInstallParams.getProperty("all.jvm.javapath")));
		wConfig.put(CGeneratorSvcConfig.PARAM_THEME,"ADX"); 
		log(CStringFacilities.toStringDescr("Nb parameters after setting COMPIL_PATH and THEME"	, wConfig.size() ));
		pGeneratorSvcConfig		= new CGeneratorSvcConfig(pTraceSvc.getTracer(),wConfig);
		log(CStringFacilities.toStringDescr("List of params"	, pGeneratorSvcConfig.toStringDescrFull("\n") ));
		log(CServletFacilities.buildLigneEnd(SVC_TITLE));		
	}

	
	/**
	 * Builds the javac location under a JDK directory and adds a separator only when it is
	 * missing: with '/' as separator, both "/opt/jdk" and "/opt/jdk/" give "/opt/jdk/bin/javac". A
	 * null path throws NullPointerException at endsWith.
	 */
	private String initCompilPath(String aJavaPath) {
		StringBuilder wPath = new StringBuilder();
		wPath.append(aJavaPath);
		if(!aJavaPath.endsWith(File.separator)){
			wPath.append(File.separatorChar);
		}
		wPath.append("bin");
		wPath.append(File.separatorChar);
		wPath.append("javac");
		return wPath.toString();
	}
	
	public static CGeneratorSvc getGenratorSvc(){
		return sGeneratorSvc;
	}
	
	CGeneratorSvcConfig getSvcConfig(){
		return pGeneratorSvcConfig;
	}
	
	public void doGet(HttpServletRequest aRequest, HttpServletResponse aReponse) throws java.io.IOException, ServletException{
		CGeneratorContext	wContext;
		CServletResponse		wDocument;
		int					wCurrent;

		wContext	= new CGeneratorContext(aRequest);
		wCurrent	= wContext.getCurrent();
		// no page requested: show the generator view page
		if (wCurrent == 0){
			// Page id 22 is substituted and also stored as the choice, so the generated page sees
			// the same selection.
			wCurrent	= 22;
			wContext.setChoice(wCurrent);
		}
		// Only CServletException becomes an error document; other exceptions propagate to the
		// container.
		try {
			wDocument	= switchPage(wCurrent,wContext);
		} catch (CServletException e) {
			wDocument = genDocError(wContext,e);
		} 
		wDocument.send(aReponse);
	}

	/**
	 * Generating the page corresponding to aPageId <br>
	 * Other page ids are handled by the super class <br></br>
	 * @param aPageId page identifier
	 * @param aContext CContext
	 * @return servlet Document
	 * @throws CServletException
	 */
	@Override
	public CServletResponse switchPage(int aPageId, CContext aContext) throws CServletException{
		// The cast relies on doGet passing a CGeneratorContext; any other CContext for these two
		// ids raises ClassCastException, while other ids go to the superclass.
		switch(aPageId){
		case CGeneratorContext.PAGE_GEN_SET: // generator settings page
			return pGenPageSet.genDoc((CGeneratorContext)aContext);
		case CGeneratorContext.PAGE_GEN_VIEW: // generator view page
			return pGenPageView.genDoc((CGeneratorContext)aContext);
		default:
			return super.switchPage(aPageId,aContext);
		}
	}
	
	public void destroy(){
		super.destroy();

	}
		
}
