/*
 * Renders one log file from the log folder as an HTML page, either one byte window at a time, the
 * whole file, or only its errors. genDoc reads size, offset and view kind from the request,
 * falling back to defaults, and moves the offset for PREV or NEXT. It reads the file only after
 * checking that it resolves inside the service's folder. The resulting offset, size, file size and
 * kind feed genButtons, genBlocPilot and genViewLog, and the form fields they emit carry that
 * state into the next request. Labels are static and shared by every instance, and setText
 * overwrites them when the service has resources.
 */
package com.ixvodex.x3web.servlet.templates;

import java.io.File;
import java.io.IOException;

import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;

public class CLogPageViewOne extends CPage {

	// #LIBELLE
	private static String	PAGE_TITLE			= "view a seleted log file";
	/**
	 * Labels taken from CLogPageView keep both pages worded alike; none of these labels are final,
	 * because setText replaces them from resources.
	 */
	private static String	LIB_BTN_REFRESH		= CLogPageView.LIB_BTN_REFRESH;
	private static String	LIB_BTN_PREV		= "Previous page";
	private static String	LIB_BTN_NEXT		= "Next page";
	private static String	FLDSET_PILOT		= CLogPageView.FLDSET_PILOT;
	private static String	LIB_FILEPATH		= CLogPageView.LIB_FILEPATH;
	private static String	LIB_KIND			= CLogPageView.LIB_KIND;
	private static String	LIB_VIEW_PAGE		= "View by page";
	private static String	LIB_VIEW_ALL		= "View all";
	private static String	LIB_VIEW_ERRORS		= CLogPageView.LIB_VIEW_ERRORS;
	private static String	LIB_SIZE			= "Page size";
	private static String	LIB_OFFSET			= "Offset of the current page";
	private static String	LIB_FILESIZE		= "Size of the file";
	// #MESSAGES
	static String			MESS_NO_FILE_SELETED	= "No file selected.";
	private static String	MESS_END_OF_FILE	= CLogPageView.MESS_END_OF_FILE;
	// #DEFINES
	private static final String	BTN_REFRESH		= "REFRESH";
	private static final String	BTN_PREV		= "PREV";
	private static final String	BTN_NEXT		= "NEXT";
	private static final String	PARAM_SIZE		= "viewsize";
	private static final String	PARAM_OFFSET	= "viewoffset";
	private static final String	PARAM_KIND		= "viewkind";
	/**
	 * Default page window of 65536 bytes, which is also the first entry of the size list built in
	 * genBlocPilot.
	 */
	private static final int VIEW_SIZE = 64 * 1024;
	/**
	 * View kinds as posted in PARAM_KIND; genDoc maps any other number to VIEW_PAGE.
	 */
	private static final int VIEW_PAGE = 1;
	private static final int VIEW_ALL = 2;
	private static final int VIEW_ERRORS = 3;

	// #MEMBERS
	private CLogSvc	pLogSvc;
	
	/**
	 * The title is resolved by the static setTitle inside the super call; setText then rewrites
	 * the static labels, which changes them for every instance.
	 */
	public CLogPageViewOne(CLogSvc aLogSvc, CTraceSvc aTraceSvc, CMenu aMenu){
		super(aLogSvc, aMenu, setTitle(aLogSvc, PAGE_TITLE));
		pLogSvc = aLogSvc;
		if(aLogSvc.hasResources()){
			setText(aLogSvc.getResources());
		}
	}
	/**
	 * Builds the page in order: request parameters, the button action on the offset, a possible
	 * redirect, the file read, then the HTML.
	 */
	protected CServletResponse genDoc(final CLogContext aContext) throws CServletException{
		aContext.setCurrent(CMenu.PAGE_LOG_VIEW_ONE);
		// A missing or non-numeric parameter makes parseInt throw and leaves the default, so a
		// first visit shows the first 65536-byte window in page view.
		int wSize = VIEW_SIZE;
		try{
			wSize = Integer.parseInt(aContext.getHttpServletRequest().getParameter(PARAM_SIZE));
		}
		catch(Exception e){
		}
		int wOffset = 0;
		try{
			wOffset = Integer.parseInt(aContext.getHttpServletRequest().getParameter(PARAM_OFFSET));
		}
		catch(Exception e){
		}
		int wKindOfView = VIEW_PAGE;
		try{
			wKindOfView = Integer.parseInt(aContext.getHttpServletRequest().getParameter(PARAM_KIND));
			if((wKindOfView != VIEW_PAGE)&&(wKindOfView != VIEW_ALL)&&(wKindOfView != VIEW_ERRORS)){
				wKindOfView = VIEW_PAGE;
			}
		}
		catch(Exception e){
		}
		// recupere les parametres 
		String wSelectedFile = aContext.getHttpServletRequest().getParameter("selectedfile");
		// Without a file name nothing can be read, so an error is recorded and the select page
		// becomes the choice; the offset is left as posted.
		if((wSelectedFile == null)||(wSelectedFile.length() == 0)){
			aContext.setError(MESS_NO_FILE_SELETED);
			aContext.setChoice(CMenu.PAGE_LOG_SELECT);
		}
		else{
			if(aContext.isAction(BTN_REFRESH)){
			
			}
			else{
			// NEXT and PREV move the window by one page size from the offset posted back; for
			// example, offset 65536 with size 262144 and PREV gives -196608, which is clamped to
			// 0.
			if(aContext.isAction(BTN_NEXT)){
					wOffset += wSize;
				}
				else if(aContext.isAction(BTN_PREV)){
					wOffset -= wSize; 
					if(wOffset < 0){
						wOffset = 0;
					}
				}
			}
		}
		// Checked before any file access; when it holds, no page is built here.
		if(aContext.mustRedirect()){
			return redirect(aContext);
		}
		aContext.setCurrent(CMenu.PAGE_LOG_VIEW_ONE);
		// The requested name is joined to the log folder, and inside the try the result must
		// resolve under that folder before its size or data is read; any failure becomes the page
		// error and leaves wLog null.
		String wFilePath = CFileFacilities.calcFilePath(pLogSvc.getFolderPath(), wSelectedFile);
		int wFileSize = -1;
		String wLog = null;
		try{
			if(!isInFolder(pLogSvc.getFolderPath(), wFilePath)){
				throw new IOException(MESS_NO_FILE_SELETED);
			}
			// The file size is narrowed to int; it stays -1 when the read fails, which keeps NEXT
			// disabled.
			wFileSize = (new Long(CFileFacilities.getFileSize(wFilePath))).intValue();
			// Whole and error views read the entire file and ignore offset and size, while page
			// view passes both to the window read.
			if((wKindOfView == VIEW_ALL)||(wKindOfView == VIEW_ERRORS)){
				wLog = CFileFacilities.getFileDataString(wFilePath);
			}
			else{
				wLog = CFileFacilities.getFileDataString(wFilePath, wOffset, wSize);
			}
		}
		catch(Exception e){
			aContext.setError(e.getMessage());
		}
		
		// verification si la page fait moins que la taille demandee
		if((wLog != null)&&(wLog.length() < wSize)){
			aContext.setMessage(MESS_END_OF_FILE);
		}
		// javascript
		StringBuilder wHeader = new StringBuilder();
		wHeader.append(CHtmlDoc.genLinkJs("oJsLog", CLogSvc.LOG_JS));
		wHeader.append(CHtmlDoc.genLinkStyle("oStyleLog", CLogSvc.LOG_STYLE));
		// BODY
		StringBuilder wBody = new StringBuilder();
		// title
		wBody.append(CHtmlDoc.genTitle(getTitle(), 3));
		// menu
		wBody.append(genMenu(CMenu.PAGE_LOG_VIEW_ONE));
		if(aContext.hasUserMessage()){
			if(aContext.hasError()){
				wBody.append(genError(aContext.getError()));
			}
			if(aContext.hasMessage()){
				wBody.append(genMessage(aContext.getMessage()));
			}
		}
		wBody.append(genButtons(wOffset, wSize, wFileSize, wKindOfView));
		StringBuilder wForm = new StringBuilder();
		// Context values go into the pilot form so they are posted again with the next action.
		wForm.append(aContext.toHtml());	// ajout des parametres context dans un formulaire
		// bloc choix du fichier et des proprietes de la page
		wForm.append(genBlocPilot(wFilePath,wOffset, wSize, wFileSize, wKindOfView));
		wBody.append(CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()));
		if(wLog != null){
			wBody.append(genViewLog(wLog, wOffset, wSize, wFileSize, wKindOfView));
		}
		return new CServletResponse(getTitle(), genHeader(wHeader.toString()), wBody.toString());
	}
	/**
	 * REFRESH is enabled only outside page view, PREV only in page view past offset 0, and NEXT
	 * only in page view while the next window starts before the end. For example, with size 65536
	 * and file size 100000, offset 0 enables NEXT, but at offset 65536 the sum 131072 is not below
	 * 100000, so NEXT is disabled.
	 */
	private String genButtons(int aOffset, int aSize, int aFileSize, int aKindOfView){
		StringBuilder wBtns = new StringBuilder();
		String wAttributEnable = CHtmlDoc.genAttribut("onclick", "send(this)");
		String wAttributDesable = CHtmlDoc.genAttributDisabled("yes");
		String wAttribut = null;
		// bouton rafraichir
		if(aKindOfView != VIEW_PAGE){
			wAttribut = wAttributEnable;
		}
		else{
			wAttribut = wAttributDesable;
		}
		wBtns.append(CHtmlDoc.genInputButton(null, BTN_REFRESH, LIB_BTN_REFRESH, wAttribut));
		wBtns.append("&nbsp;");
		// bouton precedent
		if((aKindOfView == VIEW_PAGE)&&(aOffset > 0)){
			wAttribut = wAttributEnable;
		}
		else{
			wAttribut = wAttributDesable;
		}
		wBtns.append(CHtmlDoc.genInputButton(null, BTN_PREV, LIB_BTN_PREV, wAttribut));
		wBtns.append("&nbsp;");
		// bouton suivant
		if((aKindOfView == VIEW_PAGE)&&(aOffset + aSize < aFileSize)){
			wAttribut = wAttributEnable;
		}
		else{
			wAttribut = wAttributDesable;
		}
		wBtns.append(CHtmlDoc.genInputButton(null, BTN_NEXT, LIB_BTN_NEXT, wAttribut));
		wBtns.append("&nbsp;");
		return CHtmlDoc.genFiedlset("", wBtns.toString());
	}		
	/**
	 * The pilot table has two rows: the first holds the file path, and the second holds the view
	 * kind radios, the page size list, the offset and the file size.
	 */
	private String genBlocPilot(String aFilePath, int aOffset, int aSize, int aFileSize, int aKindOfView){
		StringBuilder wLines = new StringBuilder();
		StringBuilder wCells = new StringBuilder();
		// fichier seleectionne
		wCells.append(CHtmlDoc.genTCell("TScell", LIB_FILEPATH));
		wCells.append(CHtmlDoc.genTCell("TScellValue", 6, aFilePath));
		wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
		// type de vue et taille de page
		wCells = new StringBuilder();
		wCells.append(CHtmlDoc.genTCell("TScell", LIB_KIND));
		// instancie les boutons radio
		wCells.append(CHtmlDoc.genTCell("TScell", genRadioKindView(aKindOfView)));
		wCells.append(CHtmlDoc.genTCell("TScell", LIB_SIZE));
		// cree la liste des tailles de pages
		String[] wSizeLibs = new String[]{"64 Ko", "256 Ko", "1 Mo", "4 Mo"};
		String[] wSizeValues = new String[]{"65536", "262144", "1048576", "4194304"};
		//creer la selection de la taille de la page
		String wAttribut = null;
		// The size list is disabled outside page view; in page view, changing it posts a REFRESH
		// so the new size takes effect.
		if(aKindOfView != VIEW_PAGE){
			wAttribut = CHtmlDoc.genAttributDisabled("yes");
		}
		else{
			wAttribut = CHtmlDoc.genAttribut("onchange", "sendAction('REFRESH')"); 
		}
		// Maps the size to its list index; a size not in the list, such as 100000, leaves index 0
		// selected, so the next post sends 65536.
		int wSelectedOption = 0;
		if(aSize == 256 * 1024){
			wSelectedOption = 1;
		}
		else if(aSize == 1024 * 1024){
			wSelectedOption = 2;
		}
		else if(aSize == 4096 * 1024){
			wSelectedOption = 3;
		}
		wCells.append(CHtmlDoc.genTCell("TScellInput", CHtmlDoc.genSelect(PARAM_SIZE, wSizeValues, wSizeLibs, wSelectedOption, wAttribut)));
		wCells.append(CHtmlDoc.genTCell("TScell",LIB_OFFSET));
		// Outside page view, both the shown offset and the hidden PARAM_OFFSET are forced to 0, so
		// returning to page view starts at the top of the file.
		if(aKindOfView != VIEW_PAGE){
			aOffset = 0;
		}
		wCells.append(CHtmlDoc.genTCell("TScellValue",String.valueOf(aOffset) + CHtmlDoc.genInputHidden(PARAM_OFFSET, String.valueOf(aOffset))));
		wCells.append(CHtmlDoc.genTCell("TScell",LIB_FILESIZE));
		wCells.append(CHtmlDoc.genTCell("TScellValue", String.valueOf(aFileSize)));
		wLines.append(CHtmlDoc.genTLine("TSline", wCells.toString()));
		return CHtmlDoc.genFiedlset(FLDSET_PILOT, CHtmlDoc.genTable(wLines.toString(), CHtmlDoc.genAttributClass("TStable")));
	}
	/**
	 * The three radios share PARAM_KIND, each calls setViewKind on click, and only the one equal
	 * to aKindOfView is checked.
	 */
	private String genRadioKindView(int aKindOfView){
		String wAttributChange = CHtmlDoc.genAttribut("onclick", "setViewKind(this)");
		StringBuilder wBtns = new StringBuilder();
		wBtns.append("&nbsp;");
		// selection de la vue par page
		String wAttribut = wAttributChange;
		if(aKindOfView == VIEW_PAGE){
			wAttribut += CHtmlDoc.genAttribut("CHECKED", "yes");
		}
		wBtns.append(CHtmlDoc.genInputRadio(null, PARAM_KIND, String.valueOf(VIEW_PAGE), wAttribut));
		wBtns.append("&nbsp;").append(LIB_VIEW_PAGE);
		wBtns.append("&nbsp;");
		wAttribut = wAttributChange;
		if(aKindOfView == VIEW_ALL){
			wAttribut += CHtmlDoc.genAttribut("CHECKED", "yes");
		}
		wBtns.append(CHtmlDoc.genInputRadio(null, PARAM_KIND, String.valueOf(VIEW_ALL), wAttribut));
		wBtns.append("&nbsp;").append(LIB_VIEW_ALL);
		wBtns.append("&nbsp;");
		wAttribut = wAttributChange;
		if(aKindOfView == VIEW_ERRORS){
			wAttribut += CHtmlDoc.genAttribut("CHECKED", "yes");
		}
		wBtns.append(CHtmlDoc.genInputRadio(null, PARAM_KIND, String.valueOf(VIEW_ERRORS), wAttribut));
		wBtns.append("&nbsp;").append(LIB_VIEW_ERRORS);
		return wBtns.toString();
	}
	/**
	 * The text passes through unchanged in the whole view and is reduced by
	 * CLogPageView.extractErrors in the error view.
	 */
	private String genViewLog(String aLog, int aOffset, int aSize, int aFileSize, int aKindOfView){
		// en vue par page, demarre a la premiere ligne de trace complete
		if(aKindOfView == VIEW_PAGE){
			int wPos = aLog.indexOf("<span class=\"traceLine\" onclick=\"showText(this);\">");
			if(wPos == -1){
				aLog = null;
			}
			else{
				// The capacity is the kept length plus the closing tag, so the builder never
				// grows.
				StringBuilder wSBLog = new StringBuilder(aLog.length() - wPos + "</span>".length());
				wSBLog.append(aLog.substring(wPos));
				wSBLog.append("</span>");
				aLog = wSBLog.toString();
			}
		}
		else if(aKindOfView == VIEW_ERRORS){
			aLog = CLogPageView.extractErrors(aLog);
		}
		return aLog;
	}
	// set text
	private static void setText(CResources aResources){
		LIB_BTN_REFRESH = aResources.getLabel("log.view.btn.refresh");
		LIB_BTN_PREV = aResources.getLabel("log.browse.btn.prev");
		LIB_BTN_NEXT = aResources.getLabel("log.browse.btn.next");
		FLDSET_PILOT = aResources.getLabel("log.view.legend.pilot");
		LIB_FILEPATH = aResources.getLabel("log.view.file");
		LIB_KIND = aResources.getLabel("log.view.kind");
		LIB_VIEW_PAGE = aResources.getLabel("log.browse.bypage");
		LIB_VIEW_ALL = aResources.getLabel("log.browse.all");
		LIB_VIEW_ERRORS = aResources.getLabel("log.view.errors");
		LIB_SIZE = aResources.getLabel("log.browse.page.size");
		LIB_OFFSET = aResources.getLabel("log.browse.offset");
		LIB_FILESIZE = aResources.getLabel("log.browse.file.size");
		MESS_NO_FILE_SELETED  = aResources.getMessage("log.browse.select");
		MESS_END_OF_FILE = aResources.getMessage("log.view.end");
	}
	/**
	 * Both paths are made canonical, which resolves '.', '..' and symbolic links, and the file
	 * must then start with the folder plus a separator. The separator stops /logs2/a from passing
	 * for the folder /logs, and the folder path itself is rejected.
	 */
	private static boolean isInFolder(String aFolderPath, String aFilePath) throws IOException{
		String wFolder = new File(aFolderPath).getCanonicalPath();
		String wFile = new File(aFilePath).getCanonicalPath();
		String wPrefix = wFolder.endsWith(File.separator) ? wFolder : wFolder + File.separator;
		return wFile.startsWith(wPrefix);
	}
	/**
	 * Static so that it can run inside the constructor's super call; it returns the log.browse
	 * title from resources if there are any, otherwise the default.
	 */
	private static String setTitle(CLogSvc aLogSvc, String aTitle){
		// est ce qu'il y a une langue autre que la langue par defaut
		if(aLogSvc.hasResources()){
			aTitle = aLogSvc.getResources().getTitle("log.browse");
		}
		return aTitle;
	}
}
