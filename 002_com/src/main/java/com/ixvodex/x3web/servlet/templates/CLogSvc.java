/*
 * Servlet that owns the log trace file and serves the log pages built over it. doGet wraps each
 * request in a CLogContext and defaults to the view page on first entry; switchPage then hands the
 * context to the matching page, and a CServletException becomes an error document. initLogSvc
 * builds the folder path and opens the trace facility into pLog, and every logging method checks
 * pLog for null, so calls made before that or after destroy clears it are dropped. The view page
 * reads getFolderPath to locate the files it shows and keep them inside the folder.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraceFacility;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletFacilities;
import com.ixvodex.x3web.servlet.CServletResponse;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CLogSvc extends CServletSvc implements IFormatedLog {

	private static final long	serialVersionUID	= 3546923571810218804L;
	// #DEFINES
	public static final String	LINE_SEPARATOR		= "<br/>";
	// #PRIVATE
	private static final String		LOG_FILENAME	= "LOG";
	/**
	 * Package-visible so that the pages can link the script and stylesheet into their headers.
	 */
	static final String			LOG_JS				= "../LogSvc.js";
	private static final String		LOG_PATH_NIV01	= "SERVERSLOGS";
	private static final String		LOG_PATH_NIV02	= "";
	static final String			LOG_STYLE			= "../LogSvc.css";
	// #SERVLET
	protected static final String	PARAM_CONFIG_DATA_PATH	= "install.approot";
	/**
	 * Set only by initLogSvc and null until then.
	 */
	private String pFolderPath;
	// #MEMBERS
	private CTraceFacility		pLog				= null;
	private CLogPageSelect pLogPageSelect;
	private CLogPageView	pLogPageView;
	private CLogPageViewOne	pLogPageViewOne;
	/**
	 * Last segment of the log folder path under SERVERSLOGS, replaced by the constructor argument.
	 */
	private String				pLogPathNiv02		= LOG_PATH_NIV02;
	private CTraceSvc 			pTraceSvc;
/*-------------------------------------------------------------------------------------------------------------------------------------*
 * #CONSTRUCTOR															   														   *
 * -------------																												   *
 *------------------------------------------------------------------------------------------------------------------------------------*/
	public CLogSvc(String aTitle, CTraceSvc aTraceSvc, String aLogPathNiv02){
		this(aTitle, aTraceSvc, aLogPathNiv02, null);
	}
	/**
	 * The pages are created last, once the title, menu, resources and trace service are set,
	 * because each page constructor is given this service and its menu.
	 */
	public CLogSvc(final String aTitle, CTraceSvc aTraceSvc, String aLogPathNiv02, CResources aResources){
		super(aTitle, new CLogMenu(aResources), aResources);
		pTraceSvc = aTraceSvc;
		pLogPathNiv02 = aLogPathNiv02;
		setFirstPage(CMenu.PAGE_LOG_VIEW);
		// instancie les pages servicelets
		pLogPageView = new CLogPageView(this, pTraceSvc, getMenu());
		pLogPageSelect = new CLogPageSelect(this, pTraceSvc, getMenu());
		pLogPageViewOne = new CLogPageViewOne(this, pTraceSvc, getMenu());
	}
	/**
	 * Runs after the base servlet shuts down; clearing pLog turns all later logging calls into
	 * no-ops, and the end marker is logged even if this step fails.
	 */
	@Override
	public void destroy(){
		super.destroy();
		try{
			log(CServletFacilities.buildLigneBegin(getTitle()));
			log("---Close LogFile:");
			log(pLog.toString());
			pLog = null;
		}
		catch(Exception e){
			log(CException.eInString(e));
		}
		finally{
			log(CServletFacilities.buildLigneEnd(getTitle()));
		}
	}
    @Override
	public void doGet(final HttpServletRequest request, final HttpServletResponse response)  throws IOException, ServletException {
		// recupere le context de la requete basique
		CLogContext wContext = new CLogContext(request);
		int wCurrent = wContext.getCurrent();
		// A current page of 0 means nothing was posted, so the view page becomes both the current
		// page and the choice.
		if(wCurrent == 0){
			wCurrent = CMenu.PAGE_LOG_VIEW;
			// 1ere entree dans la classe, page par defaut
			wContext.setChoice(wCurrent);
		}
		CServletResponse wDocument;
		try{
			wDocument = switchPage(wCurrent, wContext);
		}
		catch(CServletException e){
			wDocument = genDocError(wContext, e);
		}
		wDocument.send(response);
    }
	/**
	 * Newlines in the error text become <br> so they render as line breaks in the HTML log view.
	 */
	public void execlogErr(Object aObj, String aLine, String aText){
		if	(pLog!=null){
			pLog.trace(aObj, aLine);
			pLog.addErr(CXStringUtils.strReplaceAll(aText, "\n", "<br>"));
		}
	}
	public void execlogErr(String aText){
		if	(pLog!=null){
			pLog.addErr(CXStringUtils.strReplaceAll(aText, "\n", "<br>"));
		}
	}
	public void execLogLine(Object aObj, String aLine){
		if	(pLog!=null){
			pLog.trace(aObj, aLine);
		}
	}
	public void execlogText(String aText){
		if	(pLog!=null){
			pLog.addText(aText);
		}
	}
	String getFolderPath(){
		return pFolderPath;
	}
	CTraceFacility getLog(){
		return pLog;
	}
    @Override
	public void init(final ServletConfig config) throws ServletException{
	   	super.init(config);
		// Init parameters are gathered only when the servlet declares at least one.
		if(config.getInitParameterNames().hasMoreElements()){
			Properties wParams = new Properties();
			recupInitParam(PARAM_CONFIG_DATA_PATH, config, wParams);
		}
	}
	/**
	 * Builds approot/SERVERSLOGS/level2; for example, approot /opt/app and level2 web give
	 * /opt/app/SERVERSLOGS/web, and the default empty level2 leaves a trailing separator. A
	 * failure goes to the servlet log and leaves pLog null, and the end marker is always written.
	 */
	protected void initLogSvc(Properties aParams){
		try{
			log(CServletFacilities.buildLigneBegin(getTitle()));
			StringBuilder wFullPath = new StringBuilder();
			wFullPath.append(aParams.getProperty(PARAM_CONFIG_DATA_PATH));
			wFullPath.append(File.separatorChar);
			wFullPath.append(LOG_PATH_NIV01);
			wFullPath.append(File.separatorChar);
			wFullPath.append(pLogPathNiv02);
			pFolderPath = wFullPath.toString();
			pLog = new CTraceFacility(LOG_FILENAME, pFolderPath, 1);
			pLog.traceFileOn();
			// mets le log en demarrage pour l'ouverture du fichier
			StringBuilder wSB = new StringBuilder(128).append(".init:\t").append(pLog.toString());
			pTraceSvc.trace(this, 1, wSB);
			log("---Open LogFile:");
			log(pLog.toString());
		}
		catch(Exception e){
			log(CException.eInString(e));
		}
		finally{
			log(CServletFacilities.buildLigneEnd(getTitle()));
		}
	}
	/**
	 * The IFormatedLog methods lock on this service so that entries from concurrent requests are
	 * added one at a time.
	 */
	@Override
	public synchronized void logDescr(String aId, boolean aValue){
		if(pLog != null){
			pLog.addText(CStringFacilities.toStringDescr(aId, aValue));
		}
	}
	@Override
	public synchronized void logDescr(String aId, int aValue){
		if(pLog != null){
			pLog.addText(CStringFacilities.toStringDescr(aId, aValue));
		}
	}
	@Override
	public synchronized void logDescr(String aId, long aValue){
		if(pLog != null){
			pLog.addText(CStringFacilities.toStringDescr(aId, aValue));
		}
	}
	@Override
	public synchronized void logDescr(String aId, String aValue){
		if(pLog != null){
			pLog.addText(CStringFacilities.toStringDescr(aId, aValue));
		}
	}
	@Override
	public synchronized void logErr(String e){
		if(pLog != null){
			pLog.addErr(e);
		}
	}

	@Override
	public synchronized void logErr(Throwable e){
		if(pLog != null){
			pLog.addThrowable(e);
		}
	}

	@Override
	public synchronized void logErr(Object aWho, String aLine, Throwable e){
		if(pLog != null){
			pLog.addLine(aWho, aLine);
			pLog.addThrowable(e);
		}
	}
	@Override
	public synchronized void logErr(Object aWho, String aLine, String e){
		if(pLog != null){
			pLog.addLine(aWho, aLine);
			pLog.addErr(e);
		}
	}
	@Override
	public synchronized void logLine(Object aWho, String aLine){
		if(pLog != null){
			pLog.addLine(aWho, aLine);
		}
	}
	@Override
	public synchronized void logLine(Object aWho, String aLine,	String aText){
		if(pLog != null){
			pLog.addLine(aWho,aLine);
			pLog.addText(aText);
		}
	}
	@Override
	public synchronized void logLine(Object aWho, String aLine,	Throwable e){
		if(pLog != null){
			pLog.addLine(aWho, aLine);
			pLog.addThrowable(e);
		}
	}

	@Override
	public synchronized void logText(String aText){
		if(pLog != null){
			pLog.addText(aText);
		}
	}


	/**
	 * Formats first, then goes through the plain logText, whose lock this thread already holds.
	 */
	@Override
	public synchronized void logText(String aFormat, Object... aArgs){
		logText(String.format(aFormat, aArgs));
	}

	/**
	 * A null title is logged as empty, and a section sign is appended to the line.
	 */
	@Override
	public synchronized void logTitle(Object aWho, String aTitle){
		logLine(aWho, (aTitle == null ? "" : aTitle) + '\u00a7');
	}


	private void recupInitParam(String aKey, ServletConfig config, Properties aParams){
		aParams.put(aKey, config.getInitParameter(aKey));
	}
	/**
	 * Unknown page ids go to the base class; the cast expects the CLogContext that doGet creates.
	 */
	@Override
	public CServletResponse switchPage(int aPageId, CContext aContext) throws CServletException{
		switch(aPageId){
		case CMenu.PAGE_LOG_VIEW:
			return pLogPageView.genDoc((CLogContext)aContext);
		case CMenu.PAGE_LOG_SELECT:
			return pLogPageSelect.genDoc((CLogContext)aContext);
		case CMenu.PAGE_LOG_VIEW_ONE:
			return pLogPageViewOne.genDoc((CLogContext)aContext);
		default:
			return super.switchPage(aPageId, aContext);
		}
	}
}
