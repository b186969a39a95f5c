/*
 * Servlet entry point for the admin pages. The constructor builds the three page objects, each
 * sharing this service, the trace service and the menu. init then reads the program and data roots
 * from the install parameters. doGet finds or creates the CAdminSession stored in the HTTP session
 * and wraps the request in a CAdminContext. It defaults to the applications page when none is
 * requested and dispatches through switchPage. A CServletException is turned into an error
 * document. Finally doGet traces and logs the duration and sends the response.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.x3web.installparams.CInstallParams;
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
import javax.servlet.http.HttpSession;

/**
 * Administration servlet: shows the X3 world, the X3 applications and a single X3 application.
 */
public class CAdminSvc extends CServletSvc
{

  private static final long     serialVersionUID  = 1L;

  public  static final String  SVC_VERSION       = "X3WebJuliet";
  public  static final String  SVC_BUILD_DATE    = "Tuesday, 2008 january 01 at 12:00:00";
  public  static final String  SVC_BUILD_NUM     = "Juliet-2008,01,01-12:00:00";

  /**
   * Computed once, when the class is loaded, from the web application's resources.
   */
  static final String SVC_TITLE      = CWebAppSvc.getWebAppResources().getTitle("admin.svc");
  public  static final String SVC_VIRTUALPATH  = "/misc";
  public  static final String SVC_URL          = SVC_VIRTUALPATH + "/servlet/AdminSvc";
  public  static final String SVC_SUBURL       = "/servlet/AdminSvc"  ;                     // suburl of the servlet
  static final String SVC_JS_M         = "../AdminSvc.js";

  static final String ADMIN_SESSION_ID = "ADMIN_SESSION_ID";  // session attribute key of the CAdminSession
  static final String KIND_MASTER      = "MASTER";
  static final String KIND_SLAVE       = "SLAVE";

  // liste des pages
  private CAdminPageX3World  pAdminPageX3World;
  private CAdminPageX3Apps   pAdminPageX3Apps;
  private CAdminPageX3App    pAdminPageX3App;

  private CMiscTraceSvc pTraceSvc;

  /**
   * Both roots hold "???" until init replaces them. The pages read these fields at request time,
   * so they see the installed values.
   */
  String pAppRoot      = "???";
  String pProgramRoot  = "???";

  public CAdminSvc()
  {
    super(SVC_TITLE, new CAdminMenu(), CWebAppSvc.getWebAppResources());
    setVersion(SVC_VERSION);
    // The URL is relative: two levels up, then the web application's virtual path and the servlet
    // sub-path.
    setUrl("../.." + CWebAppSvc.getVirtualPath() + "/servlet/AdminSvc");

    pTraceSvc = CMiscTraceSvc.getMiscTraceSvc();
    // The pages are created after pTraceSvc is assigned, because each constructor receives it.
    pAdminPageX3World = new CAdminPageX3World(this, pTraceSvc, getMenu());
    pAdminPageX3Apps = new CAdminPageX3Apps(this, pTraceSvc, getMenu());
    pAdminPageX3App = new CAdminPageX3App(this, pTraceSvc, getMenu());
  }

  @Override
  public void init(ServletConfig config) throws ServletException
  {
    // The superclass init runs first so that the servlet configuration is in place before log is
    // used.
    super.init(config);
    log(CServletFacilities.buildLigneBegin(getTitle()));
    
    final CInstallParams wInstallParams      = CWebAppSvc.getInstallParams() ;
     // -- global information
    pProgramRoot = wInstallParams.getProgramRoot();
    pAppRoot     = wInstallParams.getDataRoot();
    log(CServletFacilities.buildLigneEnd(getTitle()));
  }

  private CAdminSession getAdminSession(HttpSession aSession)
  {
    // The admin session is created lazily on the first request of an HTTP session and then reused
    // under ADMIN_SESSION_ID.
    CAdminSession wAdminSession = (CAdminSession)aSession.getAttribute(ADMIN_SESSION_ID);
    if(wAdminSession == null)
    {
      wAdminSession = new CAdminSession(pTraceSvc);
      aSession.setAttribute(ADMIN_SESSION_ID, wAdminSession);
      final StringBuilder wSB = new StringBuilder(64).append(".getAdminSession\tNEW SESSION\t");
      wSB.append(wAdminSession.toStringDescr());
      pTraceSvc.trace(this, wSB);
    }
    return wAdminSession;
  }

  @Override
  public void destroy()
  {
    super.destroy();
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    long wMemoTime = System.currentTimeMillis();
    // Passing true creates the HTTP session when absent, so getAdminSession always receives a
    // session.
    final HttpSession wSession = request.getSession(true);
    final CAdminSession wAdminSession = getAdminSession(wSession);
    CAdminContext wContext = new CAdminContext(request, wAdminSession);

    // -- choice de la page : page demandée
    int wCurrent = wContext.getCurrent();
    // no page requested: show the X3 applications page
    if(wCurrent == 0)
    {
      wCurrent = CAdminContext.PAGE_X3APPLICATIONS;
      wContext.setChoice(wCurrent);
    }

    CServletResponse wDocument;
    try
    {
      wDocument = switchPage(wCurrent, wContext);
    }
    catch(CServletException e)
    {
      // A failing page still yields an error document, so the trace, log and send steps below run
      // in either case.
      wDocument = genDocError(wContext, e);
    }

    // -- trace
    final String wDuration = new Long(System.currentTimeMillis() - wMemoTime).toString();
    final StringBuilder wSB = new StringBuilder(64).append(".doGet:");
    wSB.append(" Current=[").append(wCurrent).append(']');
    wSB.append(" Duration=[").append(wDuration).append(']');
    // Only the query string is recorded, so parameters sent in a request body do not appear here.
    wSB.append(" Params=[").append(request.getQueryString()).append(']');
    pTraceSvc.trace(this, 1, wSB);
    log(wSB.toString());
    wDocument.send(response);
  }

  String getAppRoot()
  {
    return pAppRoot;
  }

  String getProgramRoot()
  {
    return pProgramRoot;
  }

  @Override
  public CServletResponse switchPage(int aPageId, CContext aContext) throws CServletException
  {
    // Page ids not handled here fall through to the superclass, which deals with the pages of the
    // base service.
    switch(aPageId)
    {
      case CAdminContext.PAGE_X3WORLD:
        return pAdminPageX3World.genDoc((CAdminContext)aContext);
      case CAdminContext.PAGE_X3APPLICATIONS:
        return pAdminPageX3Apps.genDoc((CAdminContext)aContext);
      case CAdminContext.PAGE_X3APPLICATION:
        return pAdminPageX3App.genDoc((CAdminContext)aContext);
      default:
        return super.switchPage(aPageId, aContext);
    }
  }

  /**
   * Builds the usage text of the servlet
   * @return the usage text
   */
  public String buildUsage()
  {
    final StringBuilder wStrBuff = new StringBuilder();
    // An empty builder is passed, so the base usage text gets no servlet-specific part.
    return super.buildUsage(wStrBuff.toString());
  }
  /**
   * return a string describing the Servlet
   * @return a string describing the Servlet
   */
  public String getServletInfo()
  {
    // An empty string is passed, so the servlet info is whatever the base class builds.
    String wS = "";
    return super.getServletInfo(wS);
  }
}
