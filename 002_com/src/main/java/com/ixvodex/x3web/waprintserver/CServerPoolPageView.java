/*
 * Renders the live view of the server pool as a table with one row per server. genDoc first
 * applies the action: INIT reinitialises the pool, REFRESH changes nothing. It then either
 * redirects or builds the page. The page has a header that reloads every TIME_REFRESH seconds, the
 * menu tabs, Refresh and Init buttons, a form carrying the context, and a fieldset with the server
 * count and the server table. Both the count and the table are read from the pool held by
 * CServerPoolSvc.
 */
package com.ixvodex.x3web.waprintserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.report.CServer;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

import java.util.Enumeration;

public class CServerPoolPageView extends CPage {
	private final static String PAGE_TITLE = "pool.view"; // page title tag in the i18n file

	/**
	 * Action values that genDoc compares with aContext.getAction(); the buttons below are built
	 * with these values.
	 */
	public final static String BTN_REFRESH = "REFRESH"; 
	public final static String BTN_INITIALIZE = "INIT"; 

	final static String LIB_BTN_REFRESH = "pool.view.btn.refresh";
	final static String LIB_BTN_INITIALIZE = "pool.view.btn.init";

	final static String LIB_FLDSET_POOL = "pool.view.legend"; 
	final static String LIB_NB_SERVERS = "pool.view.nbserver"; 

	final static String LIB_ID = "pool.view.col.id"; 
	final static String LIB_HOST = "pool.view.col.host"; 
	final static String LIB_PORT = "pool.view.col.port"; 
	final static String LIB_NBJOBS = "pool.view.col.nbjobs"; 
	final static String LIB_SRV_VERS = "pool.view.col.version"; 

	final static String FORMAT_DESCR = "<font color=green>%s</font>=[<font color=blue>%s</font>]"; 

	/**
	 * Given in seconds to the meta refresh in the page header.
	 */
	private final static int TIME_REFRESH = 10; 

	private CServerPoolSvc pServerPoolSvc;
	private CResources pResources;

	public CServerPoolPageView(CServerPoolSvc aServerPoolSvc, CPrintTraceSvc aTraceSvc, CMenu aMenu) { // Constructor
		super(aServerPoolSvc, aMenu, aServerPoolSvc.getResources().getTitle(PAGE_TITLE));
		pServerPoolSvc = aServerPoolSvc;
		pResources = aServerPoolSvc.getResources();
	}

	protected CServletResponse genDoc(CContext aContext) throws CServletException {
		aContext.setCurrent(CServerPoolContext.PAGE_POOL_VIEW);

		if(aContext.getAction().equals(BTN_REFRESH)){
			// Nothing to do
		}
		// The pool is reinitialised before the page is generated, so the table already shows the
		// new state. A CPrintException from reInit does not stop the page from being rendered.
		if(aContext.getAction().equals(BTN_INITIALIZE)){
			try {
				pServerPoolSvc.getServerPool().reInit();
			} catch (CPrintException e) {
			}
		}
	
		// *** REDIRECT ***
		if (aContext.mustRedirect()) {
			return redirect(aContext);
		}

		// *** CLIENT ***
		aContext.setCurrent(CServerPoolContext.PAGE_POOL_VIEW);

		StringBuilder wHeader = new StringBuilder();
		// The action is set to REFRESH before the reload URL is built. The timed reload therefore
		// sends REFRESH, never INIT, and does not reinitialise the pool again every ten seconds.
		aContext.setAction(BTN_REFRESH);
		wHeader.append(CHtmlDoc.genMetaRefresh(TIME_REFRESH, aContext.toUrl(getUrl())));

		StringBuilder wBody = new StringBuilder();
		wBody.append(CHtmlDoc.genTitle(getTitle(), 3));

		wBody.append(genMenu(CServerPoolContext.PAGE_POOL_VIEW));

		wBody.append(genButtons());

		StringBuilder wForm = new StringBuilder();
		wForm.append(aContext.toHtml());
		wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()));

		wBody.append(genPoolInfos());
	
		// The reload header built above is merged into the page header.
		return new CServletResponse(getTitle(), genHeader(wHeader.toString()), wBody.toString());
	}

	private String genButtons() {
		StringBuilder wBtns = new StringBuilder();
		// Each button gets the same onclick handler, send(this), passing the clicked button.
		String wAttributs = CHtmlDoc.genAttribut("onclick", "send(this)"); 
		
		wBtns.append("&nbsp;");
		wBtns.append(CHtmlDoc.genInputButton(null, BTN_REFRESH, pResources.getLabel(LIB_BTN_REFRESH), wAttributs));
		wBtns.append("&nbsp;");
		wBtns.append(CHtmlDoc.genInputButton(null, BTN_INITIALIZE, pResources.getLabel(LIB_BTN_INITIALIZE), wAttributs));
	
		// The fieldset has an empty legend; it only groups the two buttons.
		return CHtmlDoc.genFiedlset("", wBtns.toString());
		
	}

	private String genPoolInfos() {
		StringBuilder wSB = new StringBuilder(512);
		// The count paragraph uses the same FORMAT_DESCR name=[value] layout as the configuration
		// page, with the pool size as the value.
		wSB.append(CHtmlDoc.genParagraph(CStringFacilities.sprintf(FORMAT_DESCR, pResources.getLabel(LIB_NB_SERVERS), String.valueOf(pServerPoolSvc.getServerPool().size()))));
		wSB.append(toHtmlInfosServers());
		return CHtmlDoc.genFiedlset(pResources.getLabel(LIB_FLDSET_POOL), wSB.toString());
	}

	private String toHtmlInfosServers() {
		// There are five columns. wInfosId and wLibs must stay in the same order, because getInfos
		// is asked for ids 1 to 5 and its results are read by index 0 to wMax-1 under the matching
		// labels.
		int wMax = 5;

		// Création des arrays contenants les ids et les labels
		int[] wInfosId = new int[wMax];
		wInfosId[0] = 1;
		wInfosId[1] = 2;
		wInfosId[2]= 3;
		wInfosId[3] = 4;
		wInfosId[4] = 5;

		String[] wLibs = new String[wMax];
		wLibs[0] = pResources.getLabel(LIB_ID);
		wLibs[1] = pResources.getLabel(LIB_HOST);
		wLibs[2] = pResources.getLabel(LIB_PORT);
		wLibs[3] = pResources.getLabel(LIB_NBJOBS);
		wLibs[4] = pResources.getLabel(LIB_SRV_VERS);
		
		// An inline style gives each label and data cell a blue left border.
		String wCellAttribut = "style=\"border-left:1 solid blue;\""; 
		Enumeration<CServer> wEnumServers = pServerPoolSvc.getServerPool().getServers();
		CServer wServer;
		String[] wInfos;

		StringBuilder wLines = new StringBuilder();
		StringBuilder wCells = new StringBuilder();
		// The empty first header cell sits above the row number column added for each server.
		wCells.append(CHtmlDoc.genTCell(""));
		for (int wJ = 0; wJ < wMax; wJ++){
			wCells.append(CHtmlDoc.genTCell("TScellColLib", wLibs[wJ], wCellAttribut)); 
		}
		wLines.append(CHtmlDoc.genTLine(wCells.toString()));

		// Row numbers start at 1 and are incremented before use; for example, the third server
		// listed gets the number 3.
		int wI = 0;
		while (wEnumServers.hasMoreElements()){
			wServer = wEnumServers.nextElement();
			wInfos = wServer.getInfos(wInfosId);
			wCells = new StringBuilder();
			wI++;
			wCells.append(CHtmlDoc.genTCell("TScell", String.valueOf(wI)));
			for (int wJ = 0; wJ < wMax; wJ++){
				wCells.append(CHtmlDoc.genTCell("TScell", wInfos[wJ], wCellAttribut));
			}
			wLines.append(CHtmlDoc.genTLine(wCells.toString()));
		}
		// An empty pool still produces a table holding only the header row.
		return CHtmlDoc.genTable(wLines.toString(), CHtmlDoc.genAttributClass("TStable"));
	}
}
