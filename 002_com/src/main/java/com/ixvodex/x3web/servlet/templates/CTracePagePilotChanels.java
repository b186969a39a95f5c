/*
 * Builds the HTML page that lists a trace client's channels and applies the channel action posted
 * from that page. genDoc first checks that the context holds a current client id. It then matches
 * the posted action against the button names this page emits, opens, closes or sets the level of
 * one channel or of all of them, and stores a result or error message in the context. Unless a
 * redirect is due, it renders the title, menu and messages, the all-channels buttons, the client
 * details and, inside the form, one row per channel. Labels and messages live in static fields
 * that the constructor may replace from the service's resources.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Page of trace chanels pilot.
 * Page permettant de paramétrer les canaux du client trace.
 */
public class CTracePagePilotChanels extends CPage
{
  /**
   * Default texts; when the service has resources, setText overwrites these static fields, and the
   * change applies to every instance of the class.
   */
  private static String        PAGE_TITLE             = "Trace channel(s) setting(s)" ;

  /**
   * Taken from the server pilot page, so the client fieldset reads the same on both pages until
   * setText replaces them.
   */
  private static String        FLDSET_CLIENT          = CTracePagePilotServer.FLDSET_CLIENT ;
  private static String        LIB_CLIENT_ID          = CTracePagePilotServer.LIB_CLIENT_ID ;
  private static String        LIB_HOST               = CTracePagePilotServer.LIB_HOST ;
  private static String        LIB_PORT               = CTracePagePilotServer.LIB_PORT ;
  private static String        LIB_OPENED             = CTracePagePilotServer.LIB_OPENED ;

  private static String        LEGEND_CHANNELS        = "Channel(s) :" ;
  private static String        LIB_NB_CHANELS         = "Number of Channel(s)" ;
  private static String        LIB_CHANNEL            = "Channel" ;

  private static String        LIB_BTN_OPEN_CHANNEL   = "Open channel" ;
  private static String        LIB_BTN_CLOSE_CHANNEL  = "Close channel" ;
  private static String        LIB_BTN_LEVEL_CHANNEL  = "Set channel level" ;
  private static String        LIB_BTN_OPEN_CHANNELS  = "Open all channel(s)" ;
  private static String        LIB_BTN_CLOSE_CHANNELS = "Close all channel(s)" ;

  private static String        MESS_MUST_SELECT       = CTracePagePilotServer.MESS_MUST_SELECT ;
  private static String        MESS_ALL_CLOSED        = "All the channel(s) are closed." ;
  private static String        MESS_ALL_OPENED        = "All the channel(s) are opened." ;
  /**
   * CStringFacilities.sprintf fills the %s with the channel name, and for the level message fills
   * the second one with the level.
   */
  private static String        MESS_CHANNEL_CLOSED    = "The channel [%s] is closed." ;
  private static String        MESS_CHANNEL_OPENED    = "The channel [%s] is opened." ;
  private static String        MESS_CHANNEL_SETLEVEL  = "The level of the channel [%s] is set to [%s]." ;

  /**
   * Button names double as action values, since genDoc compares the posted action with them. The
   * single-channel ones carry the channel name appended, e.g. CloseChannel plus net gives
   * CloseChannelnet.
   */
  private static final String  BTN_OPEN_CHANNELS      = "OpenAllChannels" ;
  private static final String  BTN_CLOSE_CHANNELS     = "CloseAllChannels" ;
  private static final String  BTN_OPEN_CHANNEL       = "OpenChannel" ;
  private static final String  BTN_CLOSE_CHANNEL      = "CloseChannel" ;
  private static final String  BTN_LEVEL_CHANNEL      = "LevelChannel" ;

  /**
   * Prefix of each channel's level text input; genDoc rebuilds the same name to read the posted
   * value.
   */
  private static final String  INPUT_LEVEL_CHANNEL    = "Level" ;

  private CTraceSvc            pTraceSvc ;

  public CTracePagePilotChanels(CTraceSvc aTraceSvc, CMenu aMenu)
  {
    // setTitle is static because an argument to super cannot call instance methods; it yields the
    // resource title or PAGE_TITLE.
    super(aTraceSvc, aMenu, setTitle(aTraceSvc, PAGE_TITLE)) ;
    pTraceSvc = aTraceSvc ;

    // Without resources, the English defaults declared above stay in place.
    if (pTraceSvc.hasResources())
    {
      setText(pTraceSvc.getResources()) ;
    }
  }

  /**
   * Returns either the result of redirect(aContext) or a full page response. The client is looked
   * up only when a current client id exists, so otherwise wTraceCli stays null and the client
   * sections are skipped.
   */
  CServletResponse genDoc(CTraceContext aContext) throws CServletException
  {
    aContext.setCurrent(CTraceContext.PAGE_TRACE_CHANELS) ;
    CTraceCli wTraceCli = null ;
    // Without a selected client, the page records an error and names the query page as the choice;
    // no channel action runs.
    if (!aContext.hasCurrentTraceCliId())
    {
      aContext.setError(MESS_MUST_SELECT) ;
      aContext.setChoice(CTraceContext.PAGE_TRACE_QUERY) ;
    }
    else
    {
      wTraceCli = pTraceSvc.getTraceCli() ;
      // The equals test for the all-channels action runs before the prefix test, so
      // OpenAllChannels never reaches the single-channel branch.
      if (aContext.getAction().equals(BTN_OPEN_CHANNELS))
      {
        wTraceCli.openAllChanels() ;
        aContext.setMessage(MESS_ALL_OPENED) ;
      }
      else if (aContext.getAction().indexOf(BTN_OPEN_CHANNEL) > -1)
      {
        // Drops the prefix length from the front of the action: OpenChannelnet, with a prefix of
        // 11 characters, gives net.
        String wCanalName = aContext.getAction().substring(BTN_OPEN_CHANNEL.length()) ;
        wTraceCli.getChanel(wCanalName).openCanal() ;
        aContext.setMessage(CStringFacilities.sprintf(MESS_CHANNEL_OPENED, wCanalName)) ;
      }
      else if (aContext.getAction().equals(BTN_CLOSE_CHANNELS))
      {
        wTraceCli.closeAllChanels() ;
        aContext.setMessage(MESS_ALL_CLOSED) ;
      }
      else if (aContext.getAction().indexOf(BTN_CLOSE_CHANNEL) > -1)
      {
        String wCanalName = aContext.getAction().substring(BTN_CLOSE_CHANNEL.length()) ;
        wTraceCli.getChanel(wCanalName).closeCanal() ;
        aContext.setMessage(CStringFacilities.sprintf(MESS_CHANNEL_CLOSED, wCanalName)) ;
      }
      else if (aContext.getAction().indexOf(BTN_LEVEL_CHANNEL) > -1)
      {
        // CloseChannel and LevelChannel are both 12 characters long, so this strips the level
        // prefix, e.g. LevelChanneldb gives db.
        String wCanalName = aContext.getAction().substring(BTN_CLOSE_CHANNEL.length()) ;
        int wLevel = -1 ;
        // Matches the text input name built in genTableOfChanels, e.g. Leveldb.
        String wInput1Name = new String(INPUT_LEVEL_CHANNEL).concat(wCanalName) ;
        try
        {
          // A missing or non-numeric value makes parseInt throw and leaves the level at -1. Values
          // above 10 are capped, so 25 becomes 10.
          wLevel = Integer.parseInt(aContext.getHttpServletRequest().getParameter(wInput1Name)) ;
          if (wLevel > 10)
          {
            wLevel = 10 ;
          }
        }
        catch (Exception e)
        {}
        // Only a level of 0 or more is applied. A negative or unparsed value leaves the channel
        // unchanged, yet the message below still reports it, e.g. -1.
        if (wLevel > -1)
        {
          wTraceCli.getChanel(wCanalName).setLevel(wLevel) ;
        }
        aContext.setMessage(CStringFacilities.sprintf(MESS_CHANNEL_SETLEVEL, wCanalName, String.valueOf(wLevel))) ;
      }
    }

    aContext.razAction() ;
    // When the context calls for a redirect, all of the rendering below is skipped.
    if (aContext.mustRedirect())
    {
      return redirect(aContext) ;
    }

    aContext.setCurrent(CTraceContext.PAGE_TRACE_CHANELS) ;
    StringBuilder wBody = new StringBuilder() ;
    wBody.append(CHtmlDoc.genTitle(this.getTitle(), 3)) ;
    wBody.append(this.genMenu(CTraceContext.PAGE_TRACE_CHANELS)) ;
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
    StringBuilder wForm = new StringBuilder() ;
    if (wTraceCli != null)
    {
      wBody.append(genButtons(wTraceCli)) ;
      wBody.append(genClientInfos(wTraceCli)) ;
      // The channel table goes inside the form so that its level inputs are posted with the
      // request; the buttons and client details are placed above the form.
      wForm.append(this.genChanelsInfos(wTraceCli)) ;
    }
    wForm.append(aContext.toHtml()) ;
    wBody.append(CHtmlDoc.genForm("oPilotForm", this.getUrl(), "", wForm.toString())) ;
    return new CServletResponse(this.getTitle(), this.genHeader(), wBody.toString()) ;
  }

  /**
   * Both all-channels buttons share one attribute string, so both are disabled together when the
   * client has no open connection.
   */
  private String genButtons(CTraceCli aTraceCli)
  {
    StringBuilder wAttributs = new StringBuilder(256) ;
    CHtmlDoc.addAttribut(wAttributs, "onclick", "send(this)") ;
    if (!aTraceCli.hasConnOpened())
    {
      CHtmlDoc.addAttributDisabled(wAttributs) ;
    }
    StringBuilder wBtns = new StringBuilder(256) ;
    wBtns.append(CHtmlDoc.genInputButton(null, BTN_OPEN_CHANNELS, LIB_BTN_OPEN_CHANNELS, wAttributs.toString())) ;
    wBtns.append("&nbsp;") ;
    wBtns.append(CHtmlDoc.genInputButton(null, BTN_CLOSE_CHANNELS, LIB_BTN_CLOSE_CHANNELS, wAttributs.toString())) ;
    return CHtmlDoc.genFiedlset("", wBtns.toString()) ;
  }

  /**
   * Shows the client name through the LIB_CLIENT_ID format, then the host, the port and the
   * connection-open flag in one paragraph.
   */
  private String genClientInfos(CTraceCli aTraceCli)
  {
    StringBuilder wSB = new StringBuilder() ;
    wSB.append(CHtmlDoc.genParagraph(CStringFacilities.sprintf(LIB_CLIENT_ID, aTraceCli.getClientName()))) ;
    StringBuilder wSB1 = new StringBuilder() ;
    wSB1.append(CStringFacilities.toStringDescr(LIB_HOST, aTraceCli.getDefaultHost())) ;
    wSB1.append(' ') ;
    wSB1.append(CStringFacilities.toStringDescr(LIB_PORT, aTraceCli.getDefaultPort())) ;
    wSB1.append(' ') ;
    wSB1.append(CStringFacilities.toStringDescr(LIB_OPENED, String.valueOf(aTraceCli.hasConnOpened()))) ;
    wSB.append(CHtmlDoc.genParagraph(wSB1.toString())) ;
    return CHtmlDoc.genFiedlset(FLDSET_CLIENT, wSB.toString()) ;
  }

  /**
   * A count row is always produced; the per-channel table is nested in a second row only when the
   * client has at least one channel.
   */
  private String genChanelsInfos(CTraceCli aTraceCli)
  {
    StringBuilder wLines = new StringBuilder() ;
    Hashtable<String, CTraceCliChanel> wCanals = aTraceCli.getChanels() ;
    wLines.append(CHtmlDoc.genTLine("TSline", CHtmlDoc.genTCell("TScell", CStringFacilities.toStringDescr(LIB_NB_CHANELS, wCanals.size())))) ;
    if (wCanals.size() > 0)
    {
      wLines.append(CHtmlDoc.genTLine("TSline", CHtmlDoc.genTCell("TScell", genTableOfChanels(aTraceCli)))) ;
    }
    StringBuilder wTableAttributs = new StringBuilder() ;
    wTableAttributs.append(CHtmlDoc.genAttributClass("TStable")) ;
    return CHtmlDoc.genFiedlset(LEGEND_CHANNELS, CHtmlDoc.genTable(wLines.toString(), wTableAttributs.toString())) ;
  }

  /**
   * Rows are numbered from 1 in the order the Hashtable enumeration yields them, and that order is
   * not sorted.
   */
  private String genTableOfChanels(CTraceCli aTraceCli)
  {
    StringBuilder wLines = new StringBuilder() ;
    StringBuilder wBtnsAttributs = new StringBuilder(256) ;
    CHtmlDoc.addAttribut(wBtnsAttributs, "onclick", "send(this)") ;
    // Every channel button is disabled when the client has no open connection, as in genButtons.
    if (!aTraceCli.hasConnOpened())
    {
      CHtmlDoc.addAttributDisabled(wBtnsAttributs) ;
    }
    int wI = 0 ;
    Enumeration<CTraceCliChanel> wEnumCanals = aTraceCli.getChanels().elements() ;
    while (wEnumCanals.hasMoreElements())
    {
      ++wI ;
      StringBuilder wCells = new StringBuilder() ;
      CTraceCliChanel wTraceCliCanal = wEnumCanals.nextElement() ;
      String wName = wTraceCliCanal.getCanalName() ;
      wCells.append(CHtmlDoc.genTCell("TScell", String.valueOf(wI).concat(")"))) ;
      wCells.append(CHtmlDoc.genTCell("TScell", CStringFacilities.toStringDescr(LIB_CHANNEL, wName))) ;
      wCells.append(CHtmlDoc.genTCell("TScell", CStringFacilities.toStringDescr(LIB_OPENED, wTraceCliCanal.isOpenedInString()))) ;
      String wBtn1Name ;
      String wBtn1Title ;
      // An opened channel offers Close and a closed one offers Open, so each row has a single
      // toggle button whose name carries the channel name for genDoc.
      if (wTraceCliCanal.isOpened())
      {
        wBtn1Name = new String(BTN_CLOSE_CHANNEL).concat(wName) ;
        wBtn1Title = new String(LIB_BTN_CLOSE_CHANNEL) ;
      }
      else
      {
        wBtn1Name = new String(BTN_OPEN_CHANNEL).concat(wName) ;
        wBtn1Title = new String(LIB_BTN_OPEN_CHANNEL) ;
      }
      wCells.append(CHtmlDoc.genTCell("TScell", CHtmlDoc.genInputButton(null, wBtn1Name, wBtn1Title, wBtnsAttributs.toString()))) ;
      String wInput1Name = new String(INPUT_LEVEL_CHANNEL).concat(wName) ;
      // Five-character field prefilled with the current level; genDoc reads it back under the same
      // name.
      wCells.append(CHtmlDoc.genTCell("TScellInput", CHtmlDoc.genInputText(5, wInput1Name, wTraceCliCanal.getLevelInString()))) ;
      String wBtn2Name = new String(BTN_LEVEL_CHANNEL).concat(wName) ;
      String wBtn2Title = new String(LIB_BTN_LEVEL_CHANNEL) ;
      wCells.append(CHtmlDoc.genTCell("TScell", CHtmlDoc.genInputButton(null, wBtn2Name, wBtn2Title, wBtnsAttributs.toString()))) ;
      wLines.append(CHtmlDoc.genTLine("TSline", CHtmlDoc.genTCell("TScell", wCells.toString()))) ;
    }
    StringBuilder wTableAttributs = new StringBuilder() ;
    wTableAttributs.append(CHtmlDoc.genAttributClass("TStable")) ;
    return CHtmlDoc.genTable(wLines.toString(), wTableAttributs.toString()) ;
  }

  /**
   * Static assignments, so resources loaded by one constructor call change the texts for all
   * instances. Labels come from getLabel and messages from getMessage.
   */
  private static void setText(CResources aResources)
  {
    LIB_BTN_OPEN_CHANNEL = aResources.getLabel("trace.chanels.btnopen") ;
    LIB_BTN_CLOSE_CHANNEL = aResources.getLabel("trace.chanels.btnclose") ;
    LIB_BTN_LEVEL_CHANNEL = aResources.getLabel("trace.chanels.btnlevel") ;
    LIB_BTN_OPEN_CHANNELS = aResources.getLabel("trace.chanels.btnopenall") ;
    LIB_BTN_CLOSE_CHANNELS = aResources.getLabel("trace.chanels.btncloseall") ;
    FLDSET_CLIENT = aResources.getLabel("trace.client.legend.client") ;
    LIB_CLIENT_ID = aResources.getLabel("trace.client.id") ;
    LIB_HOST = aResources.getLabel("trace.client.hostname") ;
    LIB_PORT = aResources.getLabel("trace.client.port") ;
    LIB_OPENED = aResources.getLabel("trace.client.opened") ;
    LEGEND_CHANNELS = aResources.getLabel("trace.chanels.legend.chanels") ;
    LIB_NB_CHANELS = aResources.getLabel("trace.chanels.nbchanels") ;
    LIB_CHANNEL = aResources.getLabel("trace.chanels.chanel") ;
    MESS_MUST_SELECT = aResources.getMessage("trace.client.select") ;
    MESS_ALL_CLOSED = aResources.getMessage("trace.chanels.allclosed") ;
    MESS_ALL_OPENED = aResources.getMessage("trace.chanels.allopened") ;
    MESS_CHANNEL_CLOSED = aResources.getMessage("trace.chanels.closed") ;
    MESS_CHANNEL_OPENED = aResources.getMessage("trace.chanels.opened") ;
    MESS_CHANNEL_SETLEVEL = aResources.getMessage("trace.chanels.level") ;
  }

  /**
   * Falls back to the given default when the service has no resources.
   */
  private static String setTitle(CTraceSvc aTraceSvc, String aTitle)
  {
    if (aTraceSvc.hasResources())
    {
      aTitle = aTraceSvc.getResources().getTitle("trace.chanels") ;
    }
    return aTitle ;
  }
}
