/*
 * Builds the admin page that shows the X3 world as formatted XML. genDoc traces the request
 * parameters when trace level 1 is active. It then marks the context as the X3 world page and
 * clears its action. After that it either redirects, returns an XML REPLY for batch callers, or
 * assembles a full HTML page from genHeader and genBody. genBody loads the world from the admin
 * service's program root and formats its XML. It wraps that XML in a fieldset inside a form that
 * posts back to this page, followed by the generation time.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;
import com.ixvodex.x3web.world.CX3World;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class CAdminPageX3World extends CPage
{
  /**
   * Resource key of the fieldset legend around the world XML, resolved through pResources each
   * time the body is rendered.
   */
  private static String LIB_X3WORLD = "admin.x3w.legend";

  @SuppressWarnings("unused")
  final static String MESS_SEND_OK = "admin.x3w.sent";
  final static String MESS_WARNING_BEFORE_UPDATE = "admin.x3w.warning";
  final static String PAGE_TITLE = "admin.x3w";

  private final CAdminSvc     pAdminSvc;
  private final CResources    pResources;
  private final CMiscTraceSvc pTraceSvc;

  public CAdminPageX3World(CAdminSvc aSvc, CMiscTraceSvc aTraceSvc, CMenu aMenu)
  {
    // The title is looked up in the service's resources inside the super call, because the fields
    // can only be assigned after the superclass constructor has run.
    super(aSvc, aMenu, aSvc.getResources().getTitle(PAGE_TITLE));
    pAdminSvc = aSvc;
    pResources = aSvc.getResources();
    pTraceSvc = aTraceSvc;
  }

  private String genBody(CAdminContext aContext)
  {
    // Elapsed milliseconds from here are appended at the bottom of the page, e.g. "duration=[12]".
    final long pStartTime = System.currentTimeMillis();
    final StringBuilder pSBt1 = new StringBuilder(".genBody\t");
    pTraceSvc.trace(this, 1, pSBt1);

    // The program root comes straight from the service field, which holds "???" until
    // CAdminSvc.init replaces it with the installed value.
    final CX3World wX3World = CX3World.getX3World(pTraceSvc.getTracer(), pAdminSvc.pProgramRoot);
    final CXmlFormater wXmlFormater = new CXmlFormater();
    // The HTML style is selected before format, so the resulting string is meant for the HTML
    // paragraph below.
    wXmlFormater.setHtmlStyle();
    final String wX3WorldXmlInString = wXmlFormater.format(wX3World.toXml());

    final StringBuilder wBody = new StringBuilder();
    final StringBuilder wForm = new StringBuilder();

    wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
    wBody.append(genMenu(CAdminContext.PAGE_X3WORLD));

    // The error block is added only when the context carries an error, so a normal display shows
    // just the title, menu and form.
    if(aContext.hasError()) wBody.append(genError(aContext.getError()));

    wForm.append(CHtmlDoc.genFiedlset(pResources.getLabel(LIB_X3WORLD), CHtmlDoc.genParagraph(wX3WorldXmlInString)));
    // The context's own HTML goes inside the form, so whatever it renders is submitted along with
    // the form.
    wForm.append(aContext.toHtml());

    wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()));

    final long wDuration = System.currentTimeMillis() - pStartTime;
    wBody.append("<p><font size=\"1\">").append(pResources.getLabel("duration")).append("=[").append(wDuration).append("]</font></p>");
    return wBody.toString();
  }

  public CServletResponse genDoc(CAdminContext aContext) throws CServletException
  {
    // Affichages de test
    if(pTraceSvc.traceLevelFilter(1))
    {
      final StringBuilder wSBt1 = new StringBuilder(".genDoc\t");
      CStringFacilities.addInStringDescr(wSBt1, "Context", aContext.toStringDescr());
      final HttpServletRequest wRequestT1 = aContext.getHttpServletRequest();
      final Enumeration<?> wParamIds = wRequestT1.getParameterNames();
      while(wParamIds.hasMoreElements())
      {
        final String wParamId = (String)wParamIds.nextElement();
        CStringFacilities.addInStringDescr(wSBt1, "\n - " + wParamId, wRequestT1.getParameter(wParamId));
      }
      pTraceSvc.trace(this, 1, wSBt1.toString());
    }
    // -------------------
    aContext.setCurrent(CAdminContext.PAGE_X3WORLD);
    aContext.razAction();

    // The redirect check comes before any output is built, so a redirect costs no world loading or
    // formatting.
    if(aContext.mustRedirect()) return redirect(aContext);

    aContext.setCurrent(CAdminContext.PAGE_X3WORLD);
    final CServletResponse wDocument;
    // Batch callers get a REPLY document holding only STATUS and MESSAGE; the world is not loaded
    // in this branch.
    if(aContext.isBatch())
    {
      final StringBuilder wSB = new StringBuilder();
      wSB.append(CXmlFacilities.genXmlOneTagFlow("STATUS", String.valueOf(aContext.getNumericStatus())));
      wSB.append(CXmlFacilities.genXmlOneTagFlow("MESSAGE", aContext.getError()));
      wDocument = new CServletResponse(2, CXmlFacilities.genXmlStandAloneDocument("REPLY", wSB.toString()));
    }
    else
    {
      wDocument = new CServletResponse(getTitle(), genHeader(aContext), genBody(aContext));
    }
    return wDocument;
  }

  private String genHeader(CAdminContext aContext)
  {
    // The page header adds the admin JavaScript file to the base header.
    return super.genHeader(CHtmlDoc.genLinkJs("oJsAdmin", CAdminSvc.SVC_JS_M));
  }
}
