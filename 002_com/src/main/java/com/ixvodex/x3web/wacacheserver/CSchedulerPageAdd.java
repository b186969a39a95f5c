/*
 * Builds the page for adding a scheduled ask and handles its Add action. On BTN_ADD, the ask the
 * context parsed from the request is queued on the launcher, and interactive requests switch their
 * choice to the view page. Batch requests then get a short OK response. Otherwise the page builds
 * a form with fields for frequency, days, day and time, plus the transport lines of the
 * TransportSvc launch page. The form posts back to this page's URL.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

public class CSchedulerPageAdd extends CPage {

	private static final String PAGE_TITLE = "View the locked entity(ies)";


	public final static String   BTN_ADD = "Add";
	static final String LIB_BTN_ADD = "Add schedulle";
	private CSchedulerLauncher pLauncher;

	//Constructeur paramétrisé.

	public CSchedulerPageAdd(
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
		boolean isOk=true;
		aContext.setCurrent(CSchedulerContext.PAGE_SCHED_ADD);

		if(aContext.getAction().equals(BTN_ADD) && isOk){
			pLauncher.addAskToSend(aContext.getAsk());
			// Batch callers stay on this page and get the OK response. Only interactive callers
			// are moved on to the view page.
			if(!aContext.isBatch()){
				aContext.setChoice(CSchedulerContext.PAGE_SCHED_VIEW);
			}
		}
		// Tested after the choice may have changed to the view page, so the redirect decision sees
		// that change.
		if(aContext.mustRedirect()){
			return redirect(aContext);
		}


		if(aContext.isBatch()){
			wDocument=new CServletResponse(2,"OK");
		}
		else{
			aContext.setCurrent(CSchedulerContext.PAGE_SCHED_ADD);


			StringBuilder wBody=new StringBuilder();
			
			wBody.append(CHtmlDoc.genTitle(getTitle(),3));
			wBody.append(genMenu(CSchedulerContext.PAGE_SCHED_ADD));
			wBody.append(genButtons());
			
			StringBuilder wForm=new StringBuilder();
			wForm.append(aContext.toHtml());

			StringBuilder wCells =new StringBuilder();
			// The input names frequency, days, day and time match the PARAM_ constants that
			// CSchedulerAsk reads, so a submitted form fills the new ask.
			wCells.append(CHtmlDoc.genTCell("TScell","Frequency"));
			wCells.append(CHtmlDoc.genTCell("TScellInput",CHtmlDoc.genInputText("oTextServeur", "frequency", "1")));
			StringBuilder wLines =new StringBuilder();
			wLines.append(CHtmlDoc.genTLine("TSline",wCells.toString()));
			
			wCells =new StringBuilder();
			wCells.append(CHtmlDoc.genTCell("TScell","Days"));
			wCells.append(CHtmlDoc.genTCell("TScellInput",CHtmlDoc.genInputText("oTextService", "days", "1;2;3;4;5")));
			wLines.append(CHtmlDoc.genTLine("TSline",wCells.toString()));

			wCells =new StringBuilder();
			wCells.append(CHtmlDoc.genTCell("TScellLib","Day"));
			wCells.append(CHtmlDoc.genTCell("TScellInput",CHtmlDoc.genInputText("oTextDossier", "day", "12")));
			wLines.append(CHtmlDoc.genTLine("TSLine",wCells.toString()));

			wCells =new StringBuilder();
			wCells.append(CHtmlDoc.genTCell("TScellLib","Time"));
			wCells.append(CHtmlDoc.genTCell("TScellInput",CHtmlDoc.genInputText("oTextLanguage", "time", "120000")));
			wLines.append(CHtmlDoc.genTLine("TSLine",wCells.toString()));
			// the transport sent when the ask falls due (CSchedulerAsk reads it as TransportSvc does)
			wLines.append(CTransportSvc.getTransportSvc().pPageLaunch.genLines());


			StringBuilder wAttributs=new StringBuilder();
			wAttributs.append(CHtmlDoc.genAttributClass("TStable"));
			wAttributs.append(CHtmlDoc.genAttribut("border", "0"));

			wForm.append(CHtmlDoc.genFiedlset("Scheduler Ask",CHtmlDoc.genTable(wLines.toString(),wAttributs.toString())));
			
			// Posting to this page's own URL brings the submit back through genDoc with the
			// button's action.
			wBody.append(CHtmlDoc.genForm("oPilotForm",getUrl(),"",wForm.toString()));
			
			wDocument=new CServletResponse(getTitle(),genHeader(CHtmlDoc.genLinkJs("oJsTransport","../TransportSvc.js")),wBody.toString());
		}

		return wDocument;
	}
	
	/**
	 * The single button carries BTN_ADD, the action genDoc checks for, and calls send(this) when
	 * clicked.
	 */
	private String genButtons(){
		StringBuilder wBtns=new StringBuilder();

		String wAttributs=CHtmlDoc.genAttribut("onclick","send(this)");

		wBtns.append("&nbsp;");
		wBtns.append(CHtmlDoc.genInputButton(null, BTN_ADD, LIB_BTN_ADD,wAttributs));

		return CHtmlDoc.genFiedlset("",wBtns.toString());
	}

}
