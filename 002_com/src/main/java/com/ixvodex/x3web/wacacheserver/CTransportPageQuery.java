/*
 * Renders the transport view page, which shows launcher activity and memory data. genDoc picks the
 * refresh delay from the request, else the context, else 30. It runs Cancel (queued asks only) or
 * Kill (everything) on the launcher, then either redirects or builds the page. While the launcher
 * has work, the page adds a meta refresh pointing back to itself with the Refresh action, so the
 * browser keeps polling until the launcher is idle.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

public class CTransportPageQuery extends CPage
{
	/**
	 * Button values; genDoc matches the context action against them.
	 */
	public static final String BTN_REFRESH   = "Refresh";
	public static final String BTN_CANCELASKS = "Cancel";
	public static final String BTN_KILL      = "Kill";

	private static final String PARAM_DELAY      = "refreshdelay";

	private static final String PAGE_TITLE       = "transport.view";
	private static final String LIB_BTN_REFRESH  = "transport.view.btn.refresh";
	private static final String LIB_BTN_CANCELASKS = "transport.view.btn.cancelreq";
	private static final String LIB_BTN_KILL     = "transport.view.btn.cancelall";
	static final String LIB_DELAY            = "transport.view.auto";
	static final String LIB_AUTO_NO          = "transport.view.auto.no";
	static final String LIB_AUTO_5s          = "transport.view.auto.5s";
	static final String LIB_AUTO_30s         = "transport.view.auto.30s";
	static final String LIB_AUTO_1m          = "transport.view.auto.1m";
	static final String LIB_AUTO_10m         = "transport.view.auto.10m";
	static final String LIB_JOBS	         = "transport.view.legend.job";
	static final String LIB_MEMORY	         = "transport.view.legend.mem";
	static final String LIB_MEMORY_INFO 	   = "transport.view.memory";

	/**
	 * Default delay in seconds; it equals the "30" option of the delay select.
	 */
	private static final int TIME_REFRESH = 30;
	
	private CTransportSvc pTransportSvc;
	private CResources pResources;
	private CCacheTraceSvc pTraceSvc;

	//-------------------------------------------------------------------------
	/**
	 * Constructeur
	 * @param aTransportSvc CTransportSvc
	 * @param aTraceSvc CCacheTraceSvc
	 * @param aMenu CMenu
	 */
	public CTransportPageQuery(CTransportSvc aTransportSvc,CCacheTraceSvc aTraceSvc,CMenu aMenu)
	{
		super(aTransportSvc,aMenu,aTransportSvc.getResources().getTitle(PAGE_TITLE));
		pTransportSvc = aTransportSvc;
		pResources    = aTransportSvc.getResources();
		pTraceSvc     = aTraceSvc;
	}
    //-------------------------------------------------------------------------
	CTransportLauncher getLauncher()
	{
		return pTransportSvc.getLauncher();
	}
	//-------------------------------------------------------------------------
	public CServletResponse genDoc(CTransportContext aContext) throws CServletException
	{
		aContext.setCurrent(CTransportContext.PAGE_TRANS_VIEW);

		int wDelay = TIME_REFRESH;
		try
		{
			// A missing or non-numeric parameter makes parseInt throw, including on null. The
			// delay stored in the context is then used, or 30 if there is none.
			wDelay = Integer.parseInt(aContext.getHttpServletRequest().getParameter(PARAM_DELAY));
		}
		catch (Exception e1)
		{
			if(aContext.hasDelay())
				wDelay = aContext.getDelay();
		}		 
   		// Level-9 trace of the delay actually chosen.
   		pTraceSvc.getTracer().trace(this,9,CStringFacilities.toStringDescr("Delay",wDelay));
   		
		// Refresh and any unknown action only redisplay the page. Cancel drops the asks still
		// waiting to be sent, and Kill stops all launcher work.
		if(!aContext.getAction().equals(BTN_REFRESH))
		{
			if(aContext.getAction().equals(BTN_CANCELASKS))
				getLauncher().killAllAskToSend();
			else if(aContext.getAction().equals(BTN_KILL))
				getLauncher().killAll();
		}
		// Clears the action once it has been carried out, so it is not left in the context.
		aContext.razAction();
		if(aContext.mustRedirect())
			return pTransportSvc.redirect(aContext);
	
		aContext.setCurrent(CTransportContext.PAGE_TRANS_VIEW);
		StringBuilder wHeader = new StringBuilder();
		// Only while there is activity or a queued ask is the delay stored and a reload scheduled.
		// Delay 0 ("no" option) stores the delay but emits no refresh, and an idle launcher stops
		// the polling.
		if(getLauncher().hasActivity()||getLauncher().hasAskToSend())
		{
			aContext.setAction(BTN_REFRESH);
 			aContext.setDelay(wDelay);
			if(wDelay>0)
				wHeader.append(CHtmlDoc.genMetaRefresh(wDelay,aContext.toUrl(getUrl())));
		}

		StringBuilder wBody = new StringBuilder();
		wBody.append(CHtmlDoc.genTitle(getTitle(),3));
		wBody.append(genMenu(CTransportContext.PAGE_TRANS_VIEW));
		
		StringBuilder wForm = new StringBuilder();
		wForm.append(aContext.toHtml());
		wForm.append(genButtons(wDelay));
		wBody.append(CHtmlDoc.genForm("oPilotForm",getUrl(),"",wForm.toString()));

		wBody.append(CHtmlDoc.genFiedlset(pResources.getLabel(LIB_JOBS),getLauncher().getHtmlInfos()));
		wBody.append(CHtmlDoc.genFiedlset(pResources.getLabel(LIB_MEMORY),CHtmlDoc.genParagraph(genMemInfos())));

		return new CServletResponse(getTitle(),genHeader(wHeader.toString()),wBody.toString());
	}
	//-------------------------------------------------------------------------
	/**
	 * Construit les boutons
	 * @return String
	 */
	private String genButtons(int aDelay)
	{
		final StringBuilder wLines	= new StringBuilder(1024);
		final StringBuilder wCells	= new StringBuilder(1024);

		String wAttributsBtn = CHtmlDoc.genAttribut("onclick","send(this)");
		wCells.append(CHtmlDoc.genTCell("TScellInput",CHtmlDoc.genInputButton(null,BTN_REFRESH,pResources.getLabel(LIB_BTN_REFRESH),wAttributsBtn)));

		String wAttributsSel = CHtmlDoc.genAttribut("onchange","sendAction('Refresh')");
		wCells.append(CHtmlDoc.genTCell("TScell",pResources.getLabel(LIB_DELAY)));
		String wDelayLibs[]   = new String[]{
				 pResources.getLabel(LIB_AUTO_NO),
				 pResources.getLabel(LIB_AUTO_5s),
				 pResources.getLabel(LIB_AUTO_30s),
				 pResources.getLabel(LIB_AUTO_1m),
				 pResources.getLabel(LIB_AUTO_10m)
		};
		String wDelayValues[] = new String[]{"0","5","30","60","600"};
		// Maps the delay to its option index: 5 gives 1, 30 gives 2, 60 gives 3, 600 gives 4. Any
		// other value, for example 15, leaves option 0 selected.
		int wSelectedOption = 0;
		if(aDelay==5)
			wSelectedOption = 1;
		else if(aDelay==30)
			wSelectedOption = 2;
		else if(aDelay==60)
			wSelectedOption = 3;
		else if(aDelay==600)
			wSelectedOption = 4;
			
		wCells.append(CHtmlDoc.genTCell("TScellInput",CHtmlDoc.genSelect(PARAM_DELAY,wDelayValues,wDelayLibs,wSelectedOption,wAttributsSel)));

		wCells.append(CHtmlDoc.genTCell("TScellInput",CHtmlDoc.genInputButton(null,BTN_CANCELASKS,pResources.getLabel(LIB_BTN_CANCELASKS),wAttributsBtn)));
		wCells.append(CHtmlDoc.genTCell("TScellInput",CHtmlDoc.genInputButton(null,BTN_KILL,pResources.getLabel(LIB_BTN_KILL),wAttributsBtn)));
		
		wLines.append(CHtmlDoc.genTLine("TSline",wCells.toString()));
		
		return CHtmlDoc.genFiedlset("",CHtmlDoc.genTable(wLines.toString(),CHtmlDoc.genAttributClass("TStable")));
	}
	//-------------------------------------------------------------------------
}
