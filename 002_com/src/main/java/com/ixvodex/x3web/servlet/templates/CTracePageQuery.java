/*
 * Builds a read-only overview of every trace client the service holds, and turns a "SELECT" action
 * into a move to the server settings page. genDoc handles that action, redirects when the context
 * asks for it, and otherwise wraps the context HTML and the client table in a form.
 * toHtmlInfosTraceClis writes a header row, then for each client a summary row followed by detail
 * rows from toHtmlInfosConnsChanels, which lists that client's connections and channels side by
 * side. Each id is shown as a javascript: link to selectOneTraceCli, and the header links
 * TraceSvc.js into the page. Labels and formats are static and are replaced from resources by the
 * constructor when the service has them.
 */
package com.ixvodex.x3web.servlet.templates;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.CTraceCliConn;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;

import java.util.ArrayList;
import java.util.Iterator;

public class CTracePageQuery extends CPage
{
	 private static String PAGE_TITLE="View settings";
     private static String LIB_TRACECLI = "The state(s) of the trace client(s) :";
     private static String LIB_NB_TRACECLI = "Nb. of trace client(s)";
     private static String LIB_NB_CONNS = "Nb. of connection(s).";
     private static String LIB_NB_CHANELS = "Nb. of chanel(s)";
     
     private static String LIB_ID= "Id.";
     private static String LIB_OPEN= "Open";
     private static String LIB_HOST= "Host name";
     private static String LIB_PORT= "Port number";
     private static String LIB_CONNS= "Connection(s)";
     private static String LIB_CHANELS= "Chanel(s)";    
     /**
      * FORMAT_CONN takes two %s values and FORMAT_CHANEL takes three, one for each info id
      * requested in toHtmlInfosConn and toHtmlInfosChanel; a resource format must keep the same
      * number of placeholders.
      */
     private static String FORMAT_CONN="Opened=[%s] Address=[%s]";
     private static String FORMAT_CHANEL="Name=[%s] Open=[%s] Level=[%s]";
     
     /**
      * Passed as an extra attribute to every body cell, so that columns are visibly separated.
      */
     private static final String STYLE_RIGHT_BORDER="style=\"border-right:1 solid blue;\"";
     
     private CTraceSvc pTraceSvc;

    public CTracePageQuery(CTraceSvc aTraceSvc, CMenu aMenu) 
    {
    	super(aTraceSvc, aMenu, setTitle(aTraceSvc,PAGE_TITLE));
    	pTraceSvc=aTraceSvc;
    	if (pTraceSvc.hasResources()) setText(pTraceSvc.getResources());
    }

    protected CServletResponse genDoc(CTraceContext aContext) throws CServletException
    {
        aContext.setCurrent(CTraceContext.PAGE_TRACE_QUERY);
        
        // Only the "SELECT" action is handled. The selected client id is read from the context,
        // logged through the service, and the server settings page is chosen, which is expected to
        // lead to the redirect below.
        if (aContext.getAction().equals("SELECT"))
        {
            String wTraceCliId = aContext.getCurrentTraceCliId();
            
            StringBuilder wSB1 = new StringBuilder(128).append(".genDoc\t");
            CStringFacilities.addInStringDescr(wSB1,"TraceCliId",wTraceCliId);
            pTraceSvc.trace(this,1,wSB1);
                                            
            aContext.setChoice(CTraceContext.PAGE_TRACE_SERVER);
        }
 
        if (aContext.mustRedirect()) return redirect(aContext);
 
        aContext.setCurrent(CTraceContext.PAGE_TRACE_QUERY);
  
        StringBuilder wBody = new StringBuilder();
        
        wBody.append(CHtmlDoc.genTitle(getTitle(),3));
                
        wBody.append(genMenu(CTraceContext.PAGE_TRACE_QUERY));
                    
        StringBuilder wForm = new StringBuilder();
            
        wForm.append(aContext.toHtml());
        
        // genTraceCliInfos ignores its argument, so null is passed and the table always covers all
        // clients.
        wForm.append(genTraceCliInfos(null));
        
        wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()));                   
        
        return new CServletResponse(getTitle(), genHeader(aContext), wBody.toString());	
    }

    /**
     * Adds a link to ../TraceSvc.js to the base header; the javascript: URLs of the id anchors run
     * in this page.
     */
    private String genHeader(CTraceContext aContext)
    {
        return super.genHeader(CHtmlDoc.genLinkJs("oJsTrace", "../TraceSvc.js"));
    }

    /**
     * Returns a fieldset holding a paragraph with the client count, green label and blue value,
     * followed by the full client table.
     */
    private String genTraceCliInfos(CTraceCli aTraceCli)
    {
        String wFormat="<font color=green>%s</font>=[<font color=blue>%s</font>]";
        StringBuilder wSB = new StringBuilder(512);
        
        wSB.append(CHtmlDoc.genParagraph(CStringFacilities.sprintf(wFormat,LIB_NB_TRACECLI,String.valueOf(pTraceSvc.getTraceClis().size()))));
        
        wSB.append(toHtmlInfosTraceClis());
        
        return  CHtmlDoc.genFiedlset(LIB_TRACECLI,wSB.toString());     
    }

private static void setText(CResources aResources)
{
    LIB_TRACECLI = aResources.getLabel("trace.view.legend");
    LIB_NB_TRACECLI = aResources.getLabel("trace.view.nbclients");
    LIB_NB_CONNS = aResources.getLabel("trace.view.nbconns");
    LIB_NB_CHANELS = aResources.getLabel("trace.view.nbchanels");
    LIB_ID = aResources.getLabel("trace.view.id");
    LIB_OPEN = aResources.getLabel("trace.view.opened");
    LIB_HOST = aResources.getLabel("trace.view.hostname");
    LIB_PORT = aResources.getLabel("trace.view.port");
    LIB_CONNS = aResources.getLabel("trace.view.conns");
    LIB_CHANELS = aResources.getLabel("trace.view.chanels");
    FORMAT_CONN = aResources.getLabel("trace.view.format.conn");
    FORMAT_CHANEL = aResources.getLabel("trace.view.format.chanel");
}

private static String setTitle(CTraceSvc ATraceSvc, String ATitle)
{
    if (ATraceSvc.hasResources()) ATitle = ATraceSvc.getResources().getTitle("trace.view");
    return ATitle;
}

    /**
     * Replaces & < > " and ' with entities and returns null for null, for example a<b becomes
     * a&lt;b; the results are used in cell text and in format arguments.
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

    /**
     * Returns a new array of the same length with each element escaped; null elements stay null
     * and the input array is left unchanged.
     */
    private static String[] escapeHtmlAll(String[] aTexts)
    {
        String[] wOut = new String[aTexts.length];
        for (int wI=0; wI<aTexts.length; wI++) wOut[wI] = escapeHtml(aTexts[wI]);
        return wOut;
    }

    /**
     * The ids 1 to 6 are passed to getInfos, and position j of the result is shown under wLibs[j],
     * so both arrays must keep the same order and length.
     */
    private String toHtmlInfosTraceClis()
    {
        int wMaxTraceInfos = 6;
        
        int[] wTraceInfosIds = new int[wMaxTraceInfos];
        
        wTraceInfosIds[0]=1;
        wTraceInfosIds[1]=2;
        wTraceInfosIds[2]=3;
        wTraceInfosIds[3]=4;
        wTraceInfosIds[4]=5;
        wTraceInfosIds[5]=6;
        
        String[] wLibs = new String[wMaxTraceInfos];

        wLibs[0]=LIB_ID;
        wLibs[1]=LIB_OPEN;
        wLibs[2]=LIB_HOST;
        wLibs[3]=LIB_PORT;
        wLibs[4]=LIB_CONNS;
        wLibs[5]=LIB_CHANELS;
         
        Iterator<CTraceCli> wIterator = pTraceSvc.getTraceClis().iterator();

        String[] wInfos;
        String wInfo;
        StringBuilder wLines = new StringBuilder();
        StringBuilder wCells = new StringBuilder();
                       
          //En tete de colonnes
        wCells.append(CHtmlDoc.genTCell("TScellHeader",""));
        
        for (int wJ=0; wJ<wMaxTraceInfos; wJ++)
            wCells.append(CHtmlDoc.genTCell("TScellHeader",wLibs[wJ]));
        
        wLines.append(CHtmlDoc.genTLine(wCells.toString()));
              
        //iteration sur les clients
        CTraceCli wTraceCli;
    
        // The pre-increment below numbers the clients from 1 in iteration order.
        int wI=0;
        
        while (wIterator.hasNext())
        {
            wTraceCli = wIterator.next();
            
            //Valeurs des infos client
            wInfos = wTraceCli.getInfos(wTraceInfosIds);
    
            wCells = new StringBuilder();
                        
            wCells.append(CHtmlDoc.genTCell("TScell", String.valueOf(++wI),STYLE_RIGHT_BORDER));
                   
            for (int wJ=0; wJ<wMaxTraceInfos;wJ++)
            {
                // Id 1 becomes a selection link, ids 5 and 6 are shown through
                // CStringFacilities.toStringDescr under the connection and channel count labels,
                // and any other value is HTML-escaped.
                if (wTraceInfosIds[wJ]==1)
                {
                    wInfo = toHtmlInfoTraceCliId(wInfos[wJ]);
                }
                else if (wTraceInfosIds[wJ]==5)
                {
                    wInfo = CStringFacilities.toStringDescr(LIB_NB_CONNS,wInfos[wJ]);  
                }
                else if (wTraceInfosIds[wJ]==6)
                {
                    wInfo = CStringFacilities.toStringDescr(LIB_NB_CHANELS,wInfos[wJ]);  
                }
                else
                {
                    wInfo = escapeHtml(wInfos[wJ]);
                } 
                wCells.append(CHtmlDoc.genTCell("TScell",wInfo,STYLE_RIGHT_BORDER));
            }
            
            wLines.append(CHtmlDoc.genTLine(wCells.toString()));
            // The detail rows of a client come right after its summary row, so they read as part
            // of that client.
            wLines.append(toHtmlInfosConnsChanels(wTraceCli));
        }
        
        return CHtmlDoc.genTable(wLines.toString(),CHtmlDoc.genAttributClass("TStable"));
    }

    /**
     * Builds an anchor named "oAnchor" plus the id, whose href calls selectOneTraceCli with the id
     * in single quotes. For id C1 the name is oAnchorC1, the href is
     * javascript:selectOneTraceCli('C1'); and the link text is C1.
     */
    private String toHtmlInfoTraceCliId(String aId)
    {
        return CHtmlDoc.genAnchor("oAnchor"+aId,"javascript:selectOneTraceCli('"+aId+"');",null,null,aId);
    }

    /**
     * Writes max(connections, channels) rows and none when both lists are empty. With 2
     * connections and 3 channels it writes 3 rows, and the third row has an empty connection cell.
     * Each row repeats the local trace file path in a cell with the extra argument 4, so the 1 + 4
     * + 1 + 1 layout lines up with the 7 header cells.
     */
    private String toHtmlInfosConnsChanels(CTraceCli aTraceCli)
    {
        ArrayList<CTraceCliChanel> wChanels = aTraceCli.getChanelsList();
        ArrayList<CTraceCliConn> wConns = aTraceCli.getConnsList();
        int wMax = Math.max(wConns.size(),wChanels.size());

        StringBuilder wLines = new StringBuilder();
 
        for (int wI=0; wI<wMax; wI++)
        {
            StringBuilder wCells = new StringBuilder();
            
            //Vide sous l'id du trace client
            wCells.append(CHtmlDoc.genTCell("TScell","",STYLE_RIGHT_BORDER));
            
            //path du fichier local
            String wInfo = aTraceCli.getLocalTraceFilePath();
            wCells.append(CHtmlDoc.genTCell("TScell",4,escapeHtml(wInfo),STYLE_RIGHT_BORDER));
            
            //Connection
            wInfo = "";
            
            if (wI<wConns.size())
            {
                wInfo = toHtmlInfosConn(wConns.get(wI));
            }
            
            wCells.append(CHtmlDoc.genTCell("TScell",wInfo,STYLE_RIGHT_BORDER));
             
            //Chanel
            wInfo = "";
            
            if (wI<wChanels.size())
            {
                wInfo = toHtmlInfosChanel(wChanels.get(wI));
            }
                
            wCells.append(CHtmlDoc.genTCell("TScell",wInfo,STYLE_RIGHT_BORDER));
            
            wLines.append(CHtmlDoc.genTLine(wCells.toString()));
         }
        
        return wLines.toString();
    }

    /**
     * Asks the connection for infos 1 and 2, escapes them and fills the two placeholders of
     * FORMAT_CONN in that order.
     */
    private String toHtmlInfosConn(CTraceCliConn aTraceCliConn)
    {
        int wMaxConnsInfos = 2;
        int[] wConnsInfosIds = new int[wMaxConnsInfos];
        
        wConnsInfosIds[0]=1;
        wConnsInfosIds[1]=2;
      
        return CStringFacilities.sprintf(FORMAT_CONN,escapeHtmlAll(aTraceCliConn.getInfos(wConnsInfosIds)));
    }

    /**
     * Ids are requested in the order 1, 3, 2 because the position in the returned array decides
     * which FORMAT_CHANEL placeholder each value fills. Reordering this array changes which value
     * appears under Name, Open and Level.
     */
    private String toHtmlInfosChanel(CTraceCliChanel aTraceCliCanal)
    {
        int wMaxChanelInfos = 3;
        int[] wChanelInfosIds = new int[wMaxChanelInfos];
        
        wChanelInfosIds[0]=1;
        wChanelInfosIds[1]=3;
        wChanelInfosIds[2]=2;
        
        return CStringFacilities.sprintf(FORMAT_CHANEL, escapeHtmlAll(aTraceCliCanal.getInfos(wChanelInfosIds)));
    }
}
