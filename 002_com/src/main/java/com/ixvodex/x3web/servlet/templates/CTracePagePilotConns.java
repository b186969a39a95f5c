/*
 * Builds the HTML page that shows a trace client's connections and opens or closes its default
 * connection. genDoc requires a current client id in the context and looks the client up by that
 * id. On the open or close action it checks the default connection's state before acting, then
 * reports a message or an error. Opening connects first and then opens all channels; closing shuts
 * the channels first and then the connection, and each is followed by a service callback with the
 * client id. Unless a redirect is due, it renders the title, menu, messages, the two buttons, the
 * client details and the connection list, with the context's form fields below.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliConn;
import com.ixvodex.tracecli.CTraceCliConns;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;

import java.util.Enumeration;

/**
 * Page of trace connections pilot.
 * Page permettant de paramétrer la connexion du client trace.
 */
public class CTracePagePilotConns extends CPage
{
  /**
   * Default texts; when the service has resources, setText replaces these static fields for all
   * instances.
   */
  private static String        PAGE_TITLE           = "Trace connections(s) setting(s)" ;

  private static String        LIB_BTN_OPEN_CONN    = "Open connection" ;
  private static String        LIB_BTN_CLOSE_CONN   = "Close connection" ;

  private static String        FLDSET_CLIENT        = CTracePagePilotServer.FLDSET_CLIENT ;
  private static String        LIB_CLIENT_ID        = CTracePagePilotServer.LIB_CLIENT_ID ;
  private static String        LIB_HOST             = CTracePagePilotServer.LIB_HOST ;
  private static String        LIB_PORT             = CTracePagePilotServer.LIB_PORT ;
  private static String        LIB_OPENED           = CTracePagePilotServer.LIB_OPENED ;

  private static String        LEGEND_CONNECTIONS   = "Connection(s) :" ;
  private static String        LIB_NB_CONNS         = "Number of connection(s)" ;
  private static String        LIB_CONNECTION       = "Connection" ;

  private static String        MESS_MUST_SELECT     = CTracePagePilotServer.MESS_MUST_SELECT ;
  /**
   * The %s receives the client's default host.
   */
  private static String        MESS_OPENED          = "The connection with the trace server [%s] is opened." ;
  private static String        MESS_CANT_OPEN       = "The default connection is already opened !" ;
  private static String        MESS_CLOSED          = "The connection with the trace server [%s] is closed." ;
  private static String        MESS_CANT_CLOSE      = "The default connexion is not opened !" ;

  /**
   * Posted as the action value and compared with equals in genDoc.
   */
  private static final String  BTN_OPEN_CONN        = "OpenConn" ;
  private static final String  BTN_CLOSE_CONN       = "CloseConn" ;

  private CTraceSvc            pTraceSvc ;

  public CTracePagePilotConns(CTraceSvc aTraceSvc, CMenu aMenu)
  {
    // setTitle is static because an argument to super cannot call instance methods.
    super(aTraceSvc, aMenu, setTitle(aTraceSvc, PAGE_TITLE)) ;
    pTraceSvc = aTraceSvc ;

    if (pTraceSvc.hasResources())
    {
      setText(pTraceSvc.getResources()) ;
    }

  }

  public CServletResponse genDoc(CTraceContext aContext) throws CServletException
  {
    boolean isOk = true ;
    aContext.setCurrent(CTraceContext.PAGE_TRACE_CONNS) ;
    CTraceCli wTraceCli = null ;
    if (!aContext.hasCurrentTraceCliId())
    {
      aContext.setError(MESS_MUST_SELECT) ;
      aContext.setChoice(CTraceContext.PAGE_TRACE_QUERY) ;
    }
    else
    {
      // An id that matches no client leaves wTraceCli null; the open and close checks below then
      // fail and set their error.
      wTraceCli = pTraceSvc.getTraceCli(aContext.getCurrentTraceCliId()) ;
      if (aContext.getAction().equals(BTN_OPEN_CONN))
      {
        // Open proceeds only when the client exists and its default connection is closed.
        // Otherwise, including a null client, the already-opened error is set.
        isOk = (wTraceCli != null) && (!wTraceCli.hasDefaultConnOpened()) ;
        if (isOk)
        {
          // Channels are opened after the connection, and the service is notified last with the
          // client id.
          wTraceCli.openDefaultConn() ;
          wTraceCli.openAllChanels() ;
          pTraceSvc.doAfterOpenTraceCli(aContext.getCurrentTraceCliId()) ;
          aContext.setMessage(CStringFacilities.sprintf(MESS_OPENED, wTraceCli.getDefaultHost())) ;
        }
        else
        {
          aContext.setError(MESS_CANT_OPEN) ;
        }
      }
      // A separate if, not an else-if; the action can equal only one button name, so at most one
      // branch runs.
      if (aContext.getAction().equals(BTN_CLOSE_CONN))
      {
        isOk = (wTraceCli != null) && (wTraceCli.hasDefaultConnOpened()) ;
        if (isOk)
        {
          // The reverse of the open order: channels are closed before the default connection, and
          // then the service is notified.
          wTraceCli.closeAllChanels() ;
          wTraceCli.closeDefaultConn() ;
          pTraceSvc.doAfterCloseTraceCli(aContext.getCurrentTraceCliId()) ;
          aContext.setMessage(CStringFacilities.sprintf(MESS_CLOSED, wTraceCli.getDefaultHost())) ;
        }
        else
        {
          aContext.setError(MESS_CANT_CLOSE) ;
        }
      }
    }

    aContext.razAction() ;
    // A redirect returns at once and skips the rendering below.
    if (aContext.mustRedirect())
    {
      return redirect(aContext) ;
    }

    aContext.setCurrent(CTraceContext.PAGE_TRACE_CONNS) ;
    StringBuilder wBody = new StringBuilder() ;
    wBody.append(CHtmlDoc.genTitle(this.getTitle(), 3)) ;
    wBody.append(this.genMenu(CTraceContext.PAGE_TRACE_CONNS)) ;
    if (aContext.hasUserMessage())
    {
      if (aContext.hasError())
      {
        wBody.append(this.genError(aContext.getError())) ;
      }
      if (aContext.hasMessage())
      {
        wBody.append(this.genMessage(aContext.getMessage())) ;
      }
    }

    // The client sections are shown only when a client was found.
    if (wTraceCli != null)
    {
      wBody.append(genButtons(wTraceCli)) ;
      wBody.append(genClientInfos(wTraceCli)) ;
      wBody.append(genConnsInfos(wTraceCli)) ;
    }
    StringBuilder wForm = new StringBuilder() ;
    wForm.append(aContext.toHtml()) ;
    wBody.append(CHtmlDoc.genForm("oPilotForm", this.getUrl(), "", wForm.toString())) ;
    return new CServletResponse(this.getTitle(), this.genHeader(), wBody.toString()) ;
  }

  /**
   * The two buttons take opposite disabled states from hasDefaultConnOpened, so exactly one is
   * enabled. The attribute builder is recreated because the first one may already hold the
   * disabled attribute.
   */
  private String genButtons(CTraceCli aTraceCli)
  {
    StringBuilder wBtns = new StringBuilder() ;
    StringBuilder wAttributs = new StringBuilder() ;
    CHtmlDoc.addAttribut(wAttributs, CHtmlDoc.genAttribut("onclick", "send(this)")) ;
    if (aTraceCli.hasDefaultConnOpened())
    {
      CHtmlDoc.addAttributDisabled(wAttributs) ;
    }
    wBtns.append(CHtmlDoc.genInputButton(null, BTN_OPEN_CONN, LIB_BTN_OPEN_CONN, wAttributs.toString())) ;
    wAttributs = new StringBuilder() ;
    CHtmlDoc.addAttribut(wAttributs, CHtmlDoc.genAttribut("onclick", "send(this)")) ;
    if (!aTraceCli.hasDefaultConnOpened())
    {
      CHtmlDoc.addAttributDisabled(wAttributs) ;
    }
    wBtns.append(CHtmlDoc.genInputButton(null, BTN_CLOSE_CONN, LIB_BTN_CLOSE_CONN, wAttributs.toString())) ;
    return CHtmlDoc.genFiedlset("", wBtns.toString()) ;
  }

  /**
   * The host goes through CXmlFacilities.stringToXmlValue before it is placed in the HTML. The
   * opened flag here comes from hasConnOpened, not from hasDefaultConnOpened.
   */
  private String genClientInfos(CTraceCli aTraceCli)
  {
    StringBuilder wSB = new StringBuilder() ;
    wSB.append(CHtmlDoc.genParagraph(CStringFacilities.sprintf(LIB_CLIENT_ID, aTraceCli.getClientName()))) ;
    StringBuilder wSB1 = new StringBuilder() ;
    wSB1.append(CStringFacilities.toStringDescr(LIB_HOST, CXmlFacilities.stringToXmlValue(aTraceCli.getDefaultHost()))) ;
    wSB1.append(' ') ;
    wSB1.append(CStringFacilities.toStringDescr(LIB_PORT, aTraceCli.getDefaultPort())) ;
    wSB1.append(' ') ;
    wSB1.append(CStringFacilities.toStringDescr(LIB_OPENED, String.valueOf(aTraceCli.hasConnOpened()))) ;
    wSB.append(CHtmlDoc.genParagraph(wSB1.toString())) ;
    return CHtmlDoc.genFiedlset(FLDSET_CLIENT, wSB.toString()) ;
  }

  /**
   * Always one row with the connection count. When there is at least one connection, a bulleted
   * list follows with each connection's toString, passed through the same conversion as the host.
   */
  private String genConnsInfos(CTraceCli aTraceCli)
  {
    StringBuilder wLines = new StringBuilder() ;
    CTraceCliConns wConns = aTraceCli.getConns() ;
    wLines.append(CHtmlDoc.genTLine("TSline", CHtmlDoc.genTCell("TScell", CStringFacilities.toStringDescr(LIB_NB_CONNS, wConns.size())))) ;
    if (wConns.size() > 0)
    {
      StringBuilder wSB1 = new StringBuilder() ;
      Enumeration<CTraceCliConn> wEnumConns = wConns.elements() ;
      while (wEnumConns.hasMoreElements())
      {
        CTraceCliConn wTraceCliConn = wEnumConns.nextElement() ;
        wSB1.append(CHtmlDoc.genLine((CStringFacilities.toStringDescr(LIB_CONNECTION, CXmlFacilities.stringToXmlValue(wTraceCliConn.toString()))))) ;
      }
      wLines.append(CHtmlDoc.genTLine("TSline", CHtmlDoc.genTCell("TScell", CHtmlDoc.genUList(wSB1.toString())))) ;
    }
    StringBuilder wAttributs = new StringBuilder() ;
    wAttributs.append(CHtmlDoc.genAttributClass("TStable")) ;
    return CHtmlDoc.genFiedlset(LEGEND_CONNECTIONS, CHtmlDoc.genTable(wLines.toString(), wAttributs.toString())) ;
  }

  /**
   * Labels are read with getLabel and messages with getMessage. MESS_CANT_OPEN and MESS_CANT_CLOSE
   * use the keys without the ok suffix.
   */
  private static void setText(CResources aResources)
  {
    LIB_BTN_OPEN_CONN = aResources.getLabel("trace.conns.btnopen") ;
    LIB_BTN_CLOSE_CONN = aResources.getLabel("trace.conns.btnclose") ;
    FLDSET_CLIENT = aResources.getLabel("trace.client.legend.client") ;
    LIB_CLIENT_ID = aResources.getLabel("trace.client.id") ;
    LEGEND_CONNECTIONS = aResources.getLabel("trace.conns.legend.conns") ;
    LIB_NB_CONNS = aResources.getLabel("trace.conns.nbconns") ;
    LIB_CONNECTION = aResources.getLabel("trace.conns.conn") ;
    LIB_HOST = aResources.getLabel("trace.client.hostname") ;
    LIB_PORT = aResources.getLabel("trace.client.port") ;
    LIB_OPENED = aResources.getLabel("trace.client.opened") ;

    MESS_MUST_SELECT = aResources.getMessage("trace.client.select") ;
    MESS_OPENED = aResources.getMessage("trace.conns.openedok") ;
    MESS_CANT_OPEN = aResources.getMessage("trace.conns.opened") ;
    MESS_CLOSED = aResources.getMessage("trace.conns.closeok") ;
    MESS_CANT_CLOSE = aResources.getMessage("trace.conns.close") ;
  }

  /**
   * Returns the resource title when the service has resources, else the given default.
   */
  private static String setTitle(CTraceSvc aTraceSvc, String aTitle)
  {
    if (aTraceSvc.hasResources())
    {
      aTitle = aTraceSvc.getResources().getTitle("trace.conns") ;
    }
    return aTitle ;
  }
}
