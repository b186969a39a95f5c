/*
 * Renders the page for editing the selected trace client's default server host and port, and
 * applies that edit when the form is posted back. genDoc first needs a client id in the context;
 * without one it reports an error and sends the user to the query page. When the set-server action
 * is posted, it parses the port, stores host and port on the client and chooses the connections
 * page. Otherwise it builds the page: menu, any error, a button that is disabled while connections
 * are open, the client name, and host and port inputs prefilled from the client. The labels and
 * messages are static fields, so the resource text loaded by any constructor applies to every
 * instance.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;

public class CTracePagePilotServer extends CPage
{
    /**
     * These defaults are kept unless the service has resources, in which case setText replaces all
     * but this title; the title is picked separately by setTitle.
     */
    private static String PAGE_TITLE = "Trace client settings";
    private static String LIB_BTN_SET_CONN = "Set server parameters";
    static String FLDSET_CLIENT = "Trace client :";
    static String LIB_CLIENT_ID = "The current trace client is [%s]";
    private static String FLDSET_SERVER = "Trace server:";
    static String LIB_HOST = "TraceServer hostname";
    static String LIB_PORT = "Port number";
    static String LIB_OPENED = "Opened";
    private static String MESS_PORT_MUST_BE_NUM = "Port number must be numeric. [%s] is an invalid value.";
    static String MESS_MUST_SELECT = "You must choose a Trace client before setting the parameters of the trace server";
    private static String MESS_MUST_CLOSE = "You must close the connection(s) before setting the parameters of the trace server";
    
    /**
     * The action value the button submits; genDoc compares aContext.getAction() with it to decide
     * whether to apply the posted host and port.
     */
    private static final String BTN_SET_CONN = "SET_SERVER_PARAMS";
    
    /**
     * These names serve both as request parameter names read in genDoc and as names of the inputs
     * the form renders, so a submit returns the values the user edited.
     */
    private static final String PARAM_HOST = "PARAM_HOST";
    private static final String PARAM_PORT = "PARAM_PORT";
    
    private CTraceSvc pTraceSvc;
     
    public CTracePagePilotServer(CTraceSvc aTraceSvc, CMenu aMenu)
    {
        // setTitle is static so that it can run inside the super call, before any field of this
        // instance is set.
        super(aTraceSvc, aMenu, setTitle(aTraceSvc, PAGE_TITLE));
        pTraceSvc = aTraceSvc;
        if (pTraceSvc.hasResources()) setText(pTraceSvc.getResources());
     }

    public CServletResponse genDoc(CTraceContext aContext) throws CServletException
    {
        aContext.setCurrent(CTraceContext.PAGE_TRACE_SERVER);
        
        CTraceCli wTraceCli=null;
        
        if (!aContext.hasCurrentTraceCliId())
        {
            aContext.setError(MESS_MUST_SELECT);
            aContext.setChoice(CTraceContext.PAGE_TRACE_QUERY);
        }
        else
        {
           wTraceCli = pTraceSvc.getTraceCli(aContext.getCurrentTraceCliId());
           
           // The posted values are applied only while a client is selected, because they are
           // stored on that client.
           if (aContext.getAction().equals(BTN_SET_CONN))
           {
               String wHost = aContext.getHttpServletRequest().getParameter(PARAM_HOST);        
               String wPort = aContext.getHttpServletRequest().getParameter(PARAM_PORT);
               
               int wPortNum=0;
               
               try
               { 
                   // A missing PARAM_PORT gives null, which parseInt rejects, so it ends in the
                   // catch below like any other non-numeric text.
                   wPortNum = Integer.parseInt(wPort);
                   wTraceCli.setDefaultConn(wHost, wPortNum);
                   aContext.setChoice(CTraceContext.PAGE_TRACE_CONNS);
               }
               catch (Exception e)
               {
                   StringBuilder wSBe = new StringBuilder();
                   wSBe.append(CStringFacilities.sprintf(MESS_PORT_MUST_BE_NUM, escapeHtml(String.valueOf(wPort))));
                   aContext.setError(wSBe.toString());
               }
           }
        }
        
        aContext.razAction();
        
        if (aContext.mustRedirect()) return redirect(aContext);
        // Without a client (its trace setup failed) the user goes back to the query page.
        if (wTraceCli == null) { aContext.setChoice(CTraceContext.PAGE_TRACE_QUERY); return redirect(aContext); }
 
        aContext.setCurrent(CTraceContext.PAGE_TRACE_SERVER);
        
  
        // The same getNbConns() > 0 test also disables the button in genButtons, so the message
        // and the disabled button always appear together.
        if (wTraceCli.getNbConns() >0) aContext.setError(MESS_MUST_CLOSE);
    
        StringBuilder wBody = new StringBuilder();
        
        wBody.append(CHtmlDoc.genTitle(getTitle(),3));
        wBody.append(genMenu(CTraceContext.PAGE_TRACE_SERVER));
        
        if (aContext.hasError()) wBody.append(genError(aContext.getError()));
        
        StringBuilder wForm = new StringBuilder();   
        StringBuilder wLines=new StringBuilder();
                             
        wBody.append(genButtons(wTraceCli));
                                    
        wBody.append(CHtmlDoc.genFiedlset(FLDSET_CLIENT, CHtmlDoc.genParagraph(CStringFacilities.sprintf(LIB_CLIENT_ID, wTraceCli.getClientName()))));

        String wContent = wTraceCli.getDefaultHost();
        StringBuilder wCells = new StringBuilder();
        
        wCells.append(CHtmlDoc.genTCell("TScell", LIB_HOST));
        // The host is escaped because it becomes an input value attribute; the port needs no
        // escaping, since it comes from an int and holds only digits and possibly a minus sign.
        wCells.append(CHtmlDoc.genTCell("TScellInput", CHtmlDoc.genInputText(40, PARAM_HOST, escapeHtml(wContent))));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
        
        wContent = String.valueOf(wTraceCli.getDefaultPort());
        wCells = new StringBuilder();
        
        wCells.append(CHtmlDoc.genTCell("TScell", LIB_PORT));
        wCells.append(CHtmlDoc.genTCell("TScellInput", CHtmlDoc.genInputText(40, PARAM_PORT, wContent)));
        wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
                
        StringBuilder wAttributs = new StringBuilder();
        wAttributs.append(CHtmlDoc.genAttributClass("TStable"));
                         
        wForm.append(CHtmlDoc.genFiedlset(FLDSET_SERVER, CHtmlDoc.genTable(wLines.toString(),wAttributs.toString())));
        // The context's own HTML is placed inside the form, so it is posted together with the
        // button and the two inputs.
        wForm.append(aContext.toHtml());
            
        wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()));           
         
        return new CServletResponse(getTitle(), genHeader(), wBody.toString());
    }

    /**
     * Builds one button that calls the page's send script on click and sends the set-server
     * action; it becomes disabled when the client has at least one connection. It is wrapped in a
     * fieldset with an empty legend.
     */
    private String genButtons(CTraceCli aTraceCli)
    {
        StringBuilder wBtns = new StringBuilder(); 
        StringBuilder wAttributs = new StringBuilder();
        CHtmlDoc.addAttribut(wAttributs,CHtmlDoc.genAttribut("onclick", "send(this)"));
        
        if (aTraceCli.getNbConns()>0) CHtmlDoc.addAttributDisabled(wAttributs);
        
        wBtns.append(CHtmlDoc.genInputButton(null,BTN_SET_CONN,LIB_BTN_SET_CONN,wAttributs.toString()));
           
        return CHtmlDoc.genFiedlset("",wBtns.toString());
    }

    /**
     * Replaces the static labels and messages with resource text. Since the fields are static, the
     * last constructed page whose service has resources decides the text for all instances.
     */
    private static void setText(CResources aResources)
    {
        LIB_BTN_SET_CONN = aResources.getLabel("trace.client.btnset");
        FLDSET_CLIENT = aResources.getLabel("trace.client.legend.client");
        LIB_CLIENT_ID = aResources.getLabel("trace.client.id");
        FLDSET_SERVER = aResources.getLabel("trace.client.legend.srv");
        LIB_HOST = aResources.getLabel("trace.client.hostname");
        LIB_PORT = aResources.getLabel("trace.client.port");
        LIB_OPENED = aResources.getLabel("trace.client.opened");
        MESS_PORT_MUST_BE_NUM = aResources.getMessage("trace.client.numeric");
        MESS_MUST_SELECT = aResources.getMessage("trace.client.select");
        MESS_MUST_CLOSE = aResources.getMessage("trace.client.close");
    }

    /**
     * Returns the resource title under the key "trace.client" when the service has resources,
     * otherwise the default title passed in.
     */
    private static String setTitle(CTraceSvc ATraceSvc, String ATitle)
    {
        if (ATraceSvc.hasResources()) ATitle = ATraceSvc.getResources().getTitle("trace.client");
        return ATitle;
    }

    /**
     * Escapes & < > and both quotes; for example a"b becomes a&quot;b, and null stays null. Quotes
     * are included because results go into attribute values.
     */
    private static String escapeHtml(String aText)
    {
        if (aText == null) return null;
        StringBuilder wSB = new StringBuilder(aText.length());
        for (char wC : aText.toCharArray())
        {
            switch (wC)
            {
                case '&': wSB.append("&amp;"); break;
                case '<': wSB.append("&lt;"); break;
                case '>': wSB.append("&gt;"); break;
                case '"': wSB.append("&quot;"); break;
                case '\'': wSB.append("&#39;"); break;
                default: wSB.append(wC);
            }
        }
        return wSB.toString();
    }
 }
