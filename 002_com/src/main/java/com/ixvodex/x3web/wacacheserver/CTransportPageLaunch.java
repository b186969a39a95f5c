/*
 * Builds the page for launching one transport request. genDoc first handles the ADD action by
 * passing the context's request to the transport service. It then either redirects, answers a
 * batch call with a small XML REPLY, or renders an HTML form. genLines fills that form from the
 * first ADAPI application of the cache client's X3 world; getApplicationInformation and
 * getListWithMainAddress are the two protected points where that data is fetched. The button, the
 * form and the server select post back to this same page URL, so the next call to genDoc sees the
 * action.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CX3World;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CTransportPageLaunch extends CPage
{
	/**
	 * Action value sent by the launch button; genDoc compares aContext.getAction() with it to
	 * decide whether a request must be queued.
	 */
	public static final String BTN_ADD = "ADD";
	
	/**
	 * Keys looked up in pResources for the title and the labels, not the displayed text itself.
	 */
	static final String PAGE_TITLE     = "transport.lauch";
	static final String LIB_BTN_ADD    = "transport.lauch.btn.launch";

	static final String LIB_LANG 		   = "transport.launch.entity.lang";
	static final String LIB_ENTITY_ID 	   = "transport.launch.entity.id";
	static final String LIB_X3APP          = "transport.lauch.application.server";
	static final String LIB_X3APP_FOLDER   = "transport.lauch.folder";
	static final String LIB_X3APP_HOST     = "transport.lauch.hostname";
	static final String LIB_X3APP_PORT     = "transport.lauch.port";
	static final String LIB_X3APP_SOLUTION = "transport.lauch.solution";
	static final String LIB_FLDSET_REQUEST = "transport.lauch.legend";
	static final String LIB_METHOD 		   = "transport.request.type";

	private final CResources pResources;
	private final CTransportSvc pTransportSvc;
	//-------------------------------------------------------------------------
	public CTransportPageLaunch(CTransportSvc aTransportSvc,CCacheTraceSvc aTraceSvc,CMenu aMenu)
	{
		// The title is resolved from the service's resources here, before the fields are set,
		// because the super constructor needs it.
		super(aTransportSvc,aMenu,aTransportSvc.getResources().getTitle(PAGE_TITLE));
		pTransportSvc = aTransportSvc;
		pResources    = aTransportSvc.getResources();
	}
	//-------------------------------------------------------------------------
	/**
	 * Construit les boutons
	 * @return String
	 */
	private String genButtons()
	{
		StringBuilder wBtns = new StringBuilder();
		// Each click calls the client-side send function with the button itself, which is how the
		// button's value ends up as the context action.
		String wAttributs = CHtmlDoc.genAttribut("onclick","send(this)");

		wBtns.append("&nbsp;");
		wBtns.append(CHtmlDoc.genInputButton(null,BTN_ADD,pResources.getLabel(LIB_BTN_ADD),wAttributs));
		return CHtmlDoc.genFiedlset("",wBtns.toString());
	}
	//-------------------------------------------------------------------------
	public CServletResponse genDoc(CTransportContext aContext) throws CServletException
	{
		CServletResponse wDocument;
		boolean isOk = true;

		// Marks this page as the current one before the action is handled, so redirect decisions
		// made below know where the call came from.
		aContext.setCurrent(CTransportContext.PAGE_TRANS_LAUNCH);
		StringBuilder wMessage = new StringBuilder();
		// On ADD the request is queued with the transport service. A batch call keeps a text such
		// as "Add transport request PROFILE" for its reply. An interactive call switches its
		// choice to the view page, which mustRedirect can then act on.
		if(aContext.getAction().equals(BTN_ADD)&&isOk)
		{
			pTransportSvc.addAsk(aContext.getAsk());
			if(aContext.isBatch())
			{
				wMessage.append("Add transport request ");
				wMessage.append(aContext.getAsk().getMethod());
			}
			else
				aContext.setChoice(CTransportContext.PAGE_TRANS_VIEW);
		}
		if(aContext.mustRedirect())
			return pTransportSvc.redirect(aContext);

		if(aContext.isBatch())
		{
			StringBuilder wSB = new StringBuilder();
			// Batch reply shape: REPLY holding STATUS 1 and MESSAGE. STATUS is 1 on every path,
			// and MESSAGE is empty when no ADD was sent.
			wSB.append(CXmlFacilities.genXmlOneTagFlow("STATUS","1"));
			wSB.append(CXmlFacilities.genXmlOneTagFlow("MESSAGE",wMessage.toString()));
			wDocument = new CServletResponse(2,CXmlFacilities.genXmlStandAloneDocument("REPLY",wSB.toString()));
		}
		else
		{
			// Set again because the redirect branch above can return before this point, and the
			// HTML path must still report this page.
			aContext.setCurrent(CTransportContext.PAGE_TRANS_LAUNCH);
			StringBuilder wHeader = new StringBuilder();
			wHeader.append(CHtmlDoc.genLinkJs("oJsTransport","../TransportSvc.js"));
	
			StringBuilder wBody = new StringBuilder();
			wBody.append(CHtmlDoc.genTitle(getTitle(),3));
			wBody.append(genMenu(CTransportContext.PAGE_TRANS_LAUNCH));

			wBody.append(genButtons());
	
			StringBuilder wForm = new StringBuilder();
			// The context's own HTML is emitted inside the form, so whatever fields it renders are
			// posted back with the next submit.
			wForm.append(aContext.toHtml());

			StringBuilder wAttributs = new StringBuilder();
			CHtmlDoc.addAttribut(wAttributs,"class","TStable");
			CHtmlDoc.addAttribut(wAttributs,"border","0");
			
			wForm.append(CHtmlDoc.genFiedlset(pResources.getLabel(LIB_FLDSET_REQUEST),CHtmlDoc.genTable(genLines(),wAttributs.toString())));
			// Hidden field manualask=yes travels with every post of this form.
			wForm.append(CHtmlDoc.genInputHidden("manualask","yes"));
		
			wBody.append(CHtmlDoc.genForm("oPilotForm",getUrl(),"",wForm.toString()));
			wDocument = new CServletResponse(getTitle(),genHeader(wHeader.toString()),wBody.toString());
		}
		return wDocument;
	}

	/**
	 * The lines of the request form: the fields CTransportAsk reads (the application and its
	 * folder, host and port, the language, the method, the id); the Add page of SchedulerSvc
	 * shows them too.
	 */
	String genLines()
	{
			// Starts from empty strings so the form still renders with blank fields if the
			// information map is null.
			StringBuilder wLines = new StringBuilder();
			String wAdapiApplicationId = "";
			String wDefaultAddress =  "";
			String wX3ServerHost =  "";
			String wX3ServerService = "";
			String wX3ServerDossier = "";
			Map<String,String> map = getApplicationInformation();
			if(map != null) {
				wAdapiApplicationId = map.get("AdapiApplicationId");
				wDefaultAddress = map.get("DefaultAddress");
				wX3ServerHost = map.get("X3ServerHost");
				wX3ServerService = map.get("X3ServerService");
				wX3ServerDossier = map.get("X3ServerDossier");
			}
	
			// x3 server 
			List<String> wAddresses = getListWithMainAddress();
			
			// Slot 0 holds the "-" placeholder, so both arrays are one longer than the address
			// list: 2 addresses give 3 entries, at indexes 1 and 2.
			int wMax = wAddresses.size()+1;
			String[] wAddressesValues = new String[wMax];
			String[] wAddressesLibs = new String[wMax];
			wAddressesValues[0] = "-";
			wAddressesLibs[0] = "-";
			
			int wSelectedOption=-1;
	
			for (int wI = 1; wI < wMax; wI++)
			{
				String wAddress = wAddresses.get(wI-1);
			
				wAddressesValues[wI] = wAddress;
			
				// The label only swaps each "/" for " - ", so "a/b" shows as "a - b" while the
				// value keeps the raw address.
				wAddressesLibs[wI] = CXStringUtils.strReplaceAll(wAddress, "/", " - ");
				// The last address ending with the default address is preselected; with no match
				// the index stays -1. An empty default address matches every entry, so the last
				// one is chosen.
				if(wAddress.endsWith(wDefaultAddress))
				{
					wSelectedOption = wI;
				}
			}
		
			StringBuilder wAttributs = new StringBuilder();
			// Changing the server calls the client-side doChangeServeur with the select element.
			CHtmlDoc.addAttribut(wAttributs,"onchange","doChangeServeur(this);");
			StringBuilder wCells = new StringBuilder();
			wCells.append(CHtmlDoc.genTCell("TScell",pResources.getLabel(LIB_X3APP)));
			wCells.append(CHtmlDoc.genTCell("TScellInput",CHtmlDoc.genSelect("adapiappli",wAddressesValues,wAddressesLibs,wSelectedOption,wAttributs.toString())));
			wLines.append(CHtmlDoc.genTLine("TSline",wCells.toString()));
			
			// One read-only attribute string is shared by the four detail inputs below; the user
			// cannot edit them.
			wAttributs = new StringBuilder();
			CHtmlDoc.addAttributReadOnly(wAttributs);
	
			wCells = new StringBuilder();
			// The empty first cell indents these three-cell rows under the two-cell select row.
			wCells.append(CHtmlDoc.genTCell(""));
			wCells.append(CHtmlDoc.genTCell("TScellLib",pResources.getLabel(LIB_X3APP_SOLUTION)));
			wCells.append(CHtmlDoc.genTCell("TScellInput", CHtmlDoc.genInputText(40,"adapiappli", wAdapiApplicationId,wAttributs.toString())));
			wLines.append(CHtmlDoc.genTLine("TSline",wCells.toString()));
	
			wCells = new StringBuilder();
			wCells.append(CHtmlDoc.genTCell(""));
			wCells.append(CHtmlDoc.genTCell("TScellLib",pResources.getLabel(LIB_X3APP_FOLDER)));
			wCells.append(CHtmlDoc.genTCell("TScellInput", CHtmlDoc.genInputText(40,"dossier", wX3ServerDossier,wAttributs.toString())));
			wLines.append(CHtmlDoc.genTLine("TSline",wCells.toString()));
	
			wCells = new StringBuilder();
			wCells.append(CHtmlDoc.genTCell(""));
			wCells.append(CHtmlDoc.genTCell("TScell",pResources.getLabel(LIB_X3APP_HOST)));
			wCells.append(CHtmlDoc.genTCell("TScellInput", CHtmlDoc.genInputText(40,"server", wX3ServerHost,wAttributs.toString())));
			wLines.append(CHtmlDoc.genTLine("TSline",wCells.toString()));
	
			wCells = new StringBuilder();
			wCells.append(CHtmlDoc.genTCell(""));
			wCells.append(CHtmlDoc.genTCell("TScell",pResources.getLabel(LIB_X3APP_PORT)));
			wCells.append(CHtmlDoc.genTCell("TScellInput",CHtmlDoc.genInputText(10,"service", wX3ServerService,wAttributs.toString())));
			wLines.append(CHtmlDoc.genTLine("TSline",wCells.toString()));
		
			String wInstallLang = CWebAppSvc.getInstallLang();
			String[] wLangsIds  = CResources.getLangsIds();
			// Labels come in the install language and are matched to wLangsIds by index.
			String[] wLangsLibs = CResources.getLangsLibs(wInstallLang);  // Langue actuelle
		
			wMax=wLangsIds.length;
			wSelectedOption=-1;
	
			// Preselects the language whose id equals the install language, ignoring case, and
			// prefixes each label with its id, for example "ENG" with "English" becomes "ENG -
			// English".
			for(int wI=0;wI<wMax;++wI) {
				if(wInstallLang.equalsIgnoreCase(wLangsIds[wI]))
					wSelectedOption=wI;
				wLangsLibs[wI]=wLangsIds[wI] + " - " + wLangsLibs[wI];
			}
		
			wCells = new StringBuilder();
			wCells.append(CHtmlDoc.genTCell("TScellLib",pResources.getLabel(LIB_LANG)));
			wCells.append(CHtmlDoc.genTCell("TScellInput",2,CHtmlDoc.genSelect("language",wLangsIds,wLangsLibs,wSelectedOption)));
			wLines.append(CHtmlDoc.genTLine("TSline",wCells.toString()));
			
			wCells = new StringBuilder();
			wCells.append(CHtmlDoc.genTCell("TScellLib",pResources.getLabel(LIB_METHOD)));
			wCells.append(CHtmlDoc.genTCell("TScellInput",2,genInputSelectMethod()));
			wLines.append(CHtmlDoc.genTLine("TSline",wCells.toString()));

			wCells = new StringBuilder();
			wCells.append(CHtmlDoc.genTCell("TScellLib",pResources.getLabel(LIB_ENTITY_ID)));
			// The entity id starts empty; it is the only free-text field the user fills.
			wCells.append(CHtmlDoc.genTCell("TScellInput",2,CHtmlDoc.genInputText(60,"id","")));
			wLines.append(CHtmlDoc.genTLine("TSline",wCells.toString()));
			return wLines.toString();
	}

	/**
	 * Nine fixed methods, none preselected, so a browser shows the first one, "WINDOW - FENS", by
	 * default. Each option's value is the same as its label.
	 */
	private String genInputSelectMethod() {
		StringBuilder wSB = new StringBuilder(512);
		
		wSB.append("<select id=\"oTextMethod\" name=\"").append("method").append("\">");
		wSB.append(genOptionMethod(false,"WINDOW - FENS"));
		wSB.append(genOptionMethod(false,"WINDOW - FENW"));
		wSB.append(genOptionMethod(false,"WINDOW - FENT"));
		wSB.append(genOptionMethod(false,"PROFILE"));
		wSB.append(genOptionMethod(false,"WEB SERVICE"));
		wSB.append(genOptionMethod(false,"WEB SERVICE SCHEMA"));
		wSB.append(genOptionMethod(false,"STYLE"));
		wSB.append(genOptionMethod(false,"FOLDER PARAMETERS"));
		wSB.append(genOptionMethod(false,"SOLUTION LIBS"));
		wSB.append("</select>");
		
		return wSB.toString();
	}
	private String genOptionMethod(boolean isSelected,String aMethod) {
		// The method text appears twice, as value and label, plus about 50 characters of markup;
		// "STYLE" gives 5*2+50 = 60.
		int wLen = aMethod.length()*2+50;
		StringBuilder wSB = new StringBuilder(wLen);
		wSB.append("<option");
		if(isSelected)
			wSB.append(" selected=\"yes\"");
		wSB.append(" value=\"").append(aMethod).append("\">");
		wSB.append(aMethod).append("</option>");
		return wSB.toString();
	}
	
	/**
	 * Hashtable rejects null values, so a null id, generator address, host, port or folder on the
	 * first application throws NullPointerException at put. The map always holds all five keys
	 * read by genLines.
	 */
	protected Map<String,String> getApplicationInformation() {
		Map<String,String> map = new Hashtable<String,String>();
		
		CX3World wX3World = CCacheSvc.getCacheCli().getX3World();
		
		String wAdapiApplicationId = "";
		String wDefaultAddress =  "";
		String wX3ServerHost =  "";
		String wX3ServerService = "";
		String wX3ServerDossier = "";
		
		// Only the first ADAPI application feeds the defaults; its main runtime gives the host and
		// the port, the port as text.
		CAdapiApplication wDefautAdapiApplication = wX3World.getFirstAdapiApplication();
		
		wAdapiApplicationId = wDefautAdapiApplication.getId();
		wDefaultAddress = wDefautAdapiApplication.getGeneratorAddress();


		wX3ServerHost = wDefautAdapiApplication.getMainRuntime().getHost();
		wX3ServerService = wDefautAdapiApplication.getMainRuntime().getPortNumInString();
		wX3ServerDossier = wDefautAdapiApplication.getFolderId();
		
		map.put("AdapiApplicationId",wAdapiApplicationId);
		map.put("DefaultAddress",wDefaultAddress);
		map.put("X3ServerHost",wX3ServerHost);
		map.put("X3ServerService",wX3ServerService);
		map.put("X3ServerDossier",wX3ServerDossier);
		
		return map;
	}
	
	protected List<String> getListWithMainAddress() {
		return CCacheSvc.getCacheCli().getX3World().getAdapiAppListWithMainAddress();
	}

}
