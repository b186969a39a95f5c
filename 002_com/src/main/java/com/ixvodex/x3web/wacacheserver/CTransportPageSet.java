/*
 * Renders the settings page for the keep-generate option of the transport service. On the SET
 * action, genDoc copies the context's keep-generate value into the service's transport config and
 * chooses the params page, after which it may redirect. Otherwise it builds a form with on/off
 * radios and a doLoad script. The script is run by the body's onload and checks the radio matching
 * the stored property, so the current setting is shown only once the page has loaded in the
 * browser.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

/**
 * Classe générant la page permettant à l'utilisateur de paramétrer le service Transport.
 *
 */
public class CTransportPageSet extends CPage
{
	static final String PAGE_TITLE     = "transport.setting";

	static final String BTN_SET        = "SET";
	static final String LIB_BTN_SET    = "transport.setting.btn";
	
	static final String LIB_FLDSET_OPTIONS = "transport.setting.legend";
	static final String LIB_KEEPSRC = "transport.setting.keep";

	private CTransportSvc pTransportSvc;
	private CResources pResources;
	//-------------------------------------------------------------------------
	public CTransportPageSet(CTransportSvc aTransportSvc,CCacheTraceSvc aTraceSvc,CMenu aMenu)
	{
		super(aTransportSvc,aMenu,aTransportSvc.getResources().getTitle(PAGE_TITLE));
		pTransportSvc = aTransportSvc;
		pResources    = aTransportSvc.getResources();
	}
	//-------------------------------------------------------------------------
	public CServletResponse genDoc(CTransportContext aContext) throws CServletException
	{
		boolean isOk = true;

		aContext.setCurrent(CTransportContext.PAGE_TRANS_SET);
		if(aContext.getAction().equals(BTN_SET))
		{
			// Clears the action so that it is not acted on again with this context.
			aContext.setAction("");
			CTransportConfig wConf = pTransportSvc.getTransportConfig();
			
			// The change goes into the config object held by the service, so other users of that
			// config see it.
			wConf.setKeepGenerate(aContext.getKeepGenerate());
			
			// Vérifications
			if(isOk)
				aContext.setChoice(CTransportContext.PAGE_TRANS_PARAMS);
		}
		// Uses CPage's own redirect, unlike the other transport pages, which go through the
		// service.
		if(aContext.mustRedirect())
			return redirect(aContext);

		aContext.setCurrent(CTransportContext.PAGE_TRANS_SET);
		StringBuilder wHeader = new StringBuilder();
		wHeader.append(CHtmlDoc.genLinkJs("oJsGenerator","../GeneratorSvc.js"));

		StringBuilder wDoLoad = new StringBuilder(512);
		wDoLoad.append("function doLoad()\n{\n");
		// The stored value is concatenated into a JavaScript string; a null property becomes the
		// text "null", which matches neither radio.
		String wValue = pTransportSvc.getTransportConfig().getProperty("transport.option.keepgenerate");
		// The radios are reached through the id oKeepGenerate, which both radios below are given.
		wDoLoad.append("setValueRadio(document.all.oKeepGenerate,\"" + wValue + "\");\n");
		wDoLoad.append("}\n");
		wHeader.append(CHtmlDoc.genScript(wDoLoad.toString()));

		StringBuilder wForm = new StringBuilder();
		StringBuilder wBody = new StringBuilder();
		wBody.append(CHtmlDoc.genTitle(getTitle(),3));
		wBody.append(genMenu(CTransportContext.PAGE_TRANS_SET));

		if(aContext.hasError())
			wBody.append(genError(aContext.getError()));

		wBody.append(genButtons());
		
		StringBuilder wLines = new StringBuilder();
		StringBuilder wCells = new StringBuilder();
		wCells.append(CHtmlDoc.genTCell("TScell",pResources.getLabel(LIB_KEEPSRC)));
		StringBuilder wCell = new StringBuilder();
		// Both radios share the name KeepGenerate and differ only by their value, on or off.
		wCell.append(CHtmlDoc.genInputRadio("oKeepGenerate","KeepGenerate","on"));
		wCell.append("on&nbsp;");
		wCell.append(CHtmlDoc.genInputRadio("oKeepGenerate","KeepGenerate","off"));
		wCell.append("off&nbsp;");
		wCells.append(CHtmlDoc.genTCell("TScellInput",wCell.toString()));
		wLines.append(CHtmlDoc.genTLine("TSline",wCells.toString()));

		StringBuilder wAttributs = new StringBuilder();
		wAttributs.append(CHtmlDoc.genAttributClass("TStable"));
		wAttributs.append(CHtmlDoc.genAttribut("border","0"));
		wForm.append(CHtmlDoc.genFiedlset(pResources.getLabel(LIB_FLDSET_OPTIONS),CHtmlDoc.genTable(wLines.toString(),wAttributs.toString())));
		wForm.append(aContext.toHtml());

		wBody.append(CHtmlDoc.genForm("oPilotForm",getUrl(),"",wForm.toString()));
		CServletResponse wDocument = new CServletResponse(getTitle(),genHeader(wHeader.toString()),wBody.toString());
		wAttributs = new StringBuilder();
		// Hooks doLoad to the body onload, which is the only place the radio state is set.
		wAttributs.append(CHtmlDoc.genAttribut("onload","doLoad()"));
		wDocument.getHtmlDoc().setBodyEvents(wAttributs.toString());
		return wDocument;
	}
	//-------------------------------------------------------------------------
	/**
	 * Construit les boutons
	 * @return String
	 */
	private String genButtons()
	{
		StringBuilder wBtns = new StringBuilder();
		String wAttributs = CHtmlDoc.genAttribut("onclick","send(this)");

		wBtns.append("&nbsp;");
		wBtns.append(CHtmlDoc.genInputButton(null,BTN_SET,pResources.getLabel(LIB_BTN_SET),wAttributs));
		return CHtmlDoc.genFiedlset("",wBtns.toString());
	}
}
