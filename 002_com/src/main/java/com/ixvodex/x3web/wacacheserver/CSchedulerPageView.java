/*
 * Shows the launcher's scheduled asks and handles the Cancel action, which empties the launcher's
 * ask queue. While the launcher has jobs, or right after the user comes from the add page, the
 * header gets a meta refresh. That refresh reloads the page every TIME_REFRESH seconds with the
 * refresh action. The body holds the title, menu, buttons, the context form and the launcher's
 * HTML summary of asks.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

public class CSchedulerPageView extends CPage {

	private static final String PAGE_TITLE = "Schedulled job(s)";


	public final static String   BTN_REFRESH = "REFRES";		
	public final static String   BTN_CANCELSETTINGS = "Cancel";
	public final static String   BTN_READSETTINGS = "Read";
	public final static String   BTN_WRITESETTINGS = "Save";

	static final String LIB_BTN_REFRESH = "Refresh";
	static final String LIB_BTN_CANCELSETTINGS = "Cancel setting(s)";
	static final String LIB_BTN_READSETTINGS = "Read last setting(s)";
	static final String LIB_BTN_WRITESETTINGS = "Save current setting(s)";


	private static final int TIME_REFRESH=3;

	private CSchedulerLauncher pLauncher;
	

	//Constructeur paramétrisé.

	public CSchedulerPageView(
			CSchedulerSvc aSchedulerSvc,
			CSchedulerLauncher aLauncher,
			CMenu aMenu
			)
	{
		super(aSchedulerSvc,aMenu,PAGE_TITLE);

		pLauncher=aLauncher;

	}



	CServletResponse genDoc(CSchedulerContext aContext) throws CServletException {
		CServletResponse wDocument;
		// Read before setCurrent overwrites it, because the page the user came from decides the
		// auto-refresh below.
		int wPreviousPage=aContext.getCurrent();
		
		aContext.setCurrent(CSchedulerContext.PAGE_SCHED_VIEW);
		
		
		if(aContext.getAction().equals(BTN_REFRESH)){
		
		}
		
		// Removes every queued ask; running jobs are not stopped here.
		if(aContext.getAction().equals(BTN_CANCELSETTINGS)){
			pLauncher.killAllAskToSend();
		}
		

		//Redirection
		if(aContext.mustRedirect()){
			return redirect(aContext);
		}

		aContext.setCurrent(CSchedulerContext.PAGE_SCHED_VIEW);

		StringBuilder wHeader=new StringBuilder();
		// The action is set to BTN_REFRESH before the URL is built, so the timed reload comes back
		// as a refresh request. Arriving from the add page also turns the reload on, so a
		// just-added ask shows up in the list that follows.
		if(pLauncher.hasJobs()||wPreviousPage==CSchedulerContext.PAGE_SCHED_ADD){
			aContext.setAction(BTN_REFRESH);
			wHeader.append(CHtmlDoc.genMetaRefresh(TIME_REFRESH,aContext.toUrl(getUrl())));
		}

		StringBuilder wBody=new StringBuilder();
		wBody.append(CHtmlDoc.genTitle(getTitle(),3));
		wBody.append(genMenu(CSchedulerContext.PAGE_SCHED_VIEW));
		wBody.append(genButtons());
		
		StringBuilder wForm=new StringBuilder();
		wForm.append(aContext.toHtml());

		wBody.append(CHtmlDoc.genForm("oPilotForm",getUrl(),"",wForm.toString()));
		
		wBody.append(pLauncher.getHtmlInfos());
		
		wDocument=new CServletResponse(getTitle(),genHeader(wHeader.toString()),wBody.toString());

		return wDocument;
	}

	/**
	 * All four buttons share the send(this) handler, and each carries one of the action names
	 * declared above.
	 */
	private String genButtons(){
		StringBuilder wBtns=new StringBuilder();

		String wAttributs=CHtmlDoc.genAttribut("onclick","send(this)");

		wBtns.append("&nbsp;");
		wBtns.append(CHtmlDoc.genInputButton(null, BTN_REFRESH, LIB_BTN_REFRESH,wAttributs));
		wBtns.append("&nbsp;");
		wBtns.append(CHtmlDoc.genInputButton(null, BTN_CANCELSETTINGS, LIB_BTN_CANCELSETTINGS,wAttributs));
		wBtns.append("&nbsp;");
		wBtns.append(CHtmlDoc.genInputButton(null, BTN_READSETTINGS, LIB_BTN_READSETTINGS,wAttributs));
		wBtns.append("&nbsp;");
		wBtns.append(CHtmlDoc.genInputButton(null, BTN_WRITESETTINGS, LIB_BTN_WRITESETTINGS,wAttributs));

		return CHtmlDoc.genFiedlset("",wBtns.toString());
	}

}
