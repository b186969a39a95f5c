/*
 * Renders an HTML page listing every folder beneath the program root as nested lists, with each
 * folder's plain files gathered into a table of name and last-modified time. genDoc handles a
 * Refresh action by clearing the cached listing, then builds the title, menu, a form holding the
 * Refresh button, a status fieldset and the listing fieldset. genInfos walks the folder tree only
 * when the cache is null, so the walk runs on the first request and after each Refresh, and other
 * requests reuse the stored HTML. The cache field is read and written only through the
 * synchronized accessors.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

import java.io.File;

/**
* Page listing the files under the program root.
*
*/ 
public class CInfosPageFiles extends CPage {
	/** Page title */
	static final String PAGE_TITLE = "infos.files";
    
    /** Messages button legend */
	static final String LIB_BTN_REFRESH = "infos.files.btn.refresh";
	static final String FLDSET_DIR = "infos.files.legend.mess";
	static final String FLDSET_FILES = "infos.files.legend.files";
	static final String LIB_EXEC_DURATION = "infos.files.exec.duration";

	/** Duration */
	static final String LIB_DURATION = "duration";
	
	/** Messages */
	static final String MESS_BUILD_LIST = "infos.files.launch";
	static final String MESS_LIST_MEMORY = "infos.files.memory";

	private CInfosSvc pInfosSvc;
	private CResources pResources;
	/**
	 * Cached HTML of the whole file tree; null means genInfos must rebuild it on its next call.
	 */
	private String pFilesList = null;
    
    // Folder
    private static final String LINE_FOLDER_START ="<li><font color=blue>";
	private static final String LINE_FOLDER_END = "</font></li>";

    // Files
    private static final String TABLE_FILE_START ="<li><table style=\"border=1 blue solid;font-size=8pt;color=green;\">";
	private static final String TABLE_FILE_END = "</table></li>";
	private static final String LINE_FILE_START ="<tr><td>";
	private static final String LINE_FILE_MIDDLE ="</td><td>";
	private static final String LINE_FILE_END = "</td></tr>";	


/** Standard constructor */
public CInfosPageFiles(CInfosSvc aInfosSvc, CMiscTraceSvc aTraceSvc, CMenu aMenu)
{
	super(aInfosSvc, aMenu, aInfosSvc.getResources().getTitle(PAGE_TITLE));
	pInfosSvc = aInfosSvc;
	pResources = aInfosSvc.getResources();
}

/**
* Generates the document from a request.
*
* @param aContext Context for the parsing tasks
*/
public CServletResponse genDoc (CInfosContext aContext) throws CServletException
{
	long wStartTime = System.currentTimeMillis();

	aContext.setCurrent(CInfosContext.PAGE_INFOS_FILES);
	
	// A Refresh click drops the cached list, so genInfos walks the folders again while this same
	// request is rendered.
	if (aContext.getAction().equals("Refresh"))
	{
		setFilesList(null);	
	}
	
	aContext.razAction();
		
	// When a redirect is returned, the cache has already been cleared, so the next render of this
	// page rebuilds the list.
	if(aContext.mustRedirect() == true){
		return redirect(aContext);
	}

	aContext.setCurrent(CInfosContext.PAGE_INFOS_FILES);

	// -- Body --------------------------------------------------------------------- 
	StringBuilder wBody = new StringBuilder();

	wBody.append(CHtmlDoc.genTitle( getTitle(), 3));
	wBody.append(genMenu(CInfosContext.PAGE_INFOS_FILES));
	
	StringBuilder wForm = new StringBuilder();
	wForm.append(aContext.toHtml());	
	wForm.append(CHtmlDoc.genInputButton("Refresh", "Refresh", pResources.getLabel(LIB_BTN_REFRESH), CHtmlDoc.genAttribut("onclick","send(this)")));
	wBody.append( CHtmlDoc.genFiedlset(CHtmlDoc.genForm("oPilotForm", getUrl(), "",wForm.toString())));
	// genInfos must run before getFilesList on the next line, because genInfos is what fills a
	// null cache; swapping the two would pass null as the listing right after a Refresh.
	wBody.append(CHtmlDoc.genFiedlset(pResources.getLabel(FLDSET_DIR),genInfos()));	
	wBody.append(CHtmlDoc.genFiedlset(pResources.getLabel(FLDSET_FILES, new Object[]{pInfosSvc.getProgramRoot()}),getFilesList()));	

	// -- Footer ------------------------------------------------------------------- 
	wBody.append( genPageDuration( pResources.getLabel(LIB_DURATION) , System.currentTimeMillis()-wStartTime));

	return new CServletResponse( getTitle(), genHeader(), wBody.toString());
}

private String genFilesList()
{
	return buildFileList(pInfosSvc.getProgramRoot());
}

private String genInfos()
{
	// wCalc picks both whether to rebuild and which message to show; when the cached list is
	// reused, the duration measured below covers no work and is near zero.
	boolean wCalc = getFilesList() == null;
	long wStartTime = System.currentTimeMillis();
	if( wCalc == true)
	{
		setFilesList(genFilesList());
	}
	long wDuration = System.currentTimeMillis() - wStartTime;

	StringBuilder wSB = new StringBuilder();
	if( wCalc == true)
	{
		wSB.append(pResources.getMessage(MESS_BUILD_LIST));
	}
	else
	{
		wSB.append(pResources.getMessage(MESS_LIST_MEMORY));
	}
	wSB.append( CStringFacilities.toStringDescr(pResources.getLabel(LIB_EXEC_DURATION), wDuration));

	return CHtmlDoc.genParagraph(wSB.toString());
}

private synchronized String getFilesList()
{
	return pFilesList;
}

private String buildFileList(String dirItem)
{
	File wRootFile = new File(dirItem);

	// genUList wraps the recursive output in one more list level, so the root folder line sits
	// inside an outer list.
	return CHtmlDoc.genUList(recurseInDirFrom(wRootFile));
}

private String recurseInDirFrom(File aCurrentFile)
{
	StringBuilder wSB = new StringBuilder();

	wSB.append(buildFolderLine(aCurrentFile));

	wSB.append("<ul>");
	File[] wList = aCurrentFile.listFiles();
	// Missing or unreadable folder: nothing to list
	if (wList == null)
	{
		wList = new File[0];
	}
	// Two passes over the same array: first this folder's plain files in one table, then each
	// subfolder recursed in the order listFiles returned them, so a folder's files always appear
	// before its subfolders.
	wSB.append(buildFileTable(wList));	// pass 1	
	for (int wI = 0; wI < wList.length; wI++)	// pass 2
	{
		File wFile = wList[wI];
		if (wFile.isDirectory())
		{	// Then the content of each sub directory...
			// Recursion depth equals the nesting depth of folders below the root; each level adds
			// its own <ul> block.
			wSB.append(recurseInDirFrom(wFile));
		}
	}
	wSB.append("</ul>");
	return wSB.toString();
}

private String buildFolderLine(File aFile)
{
	StringBuilder wSB = new StringBuilder();

	wSB.append(LINE_FOLDER_START);	
	wSB.append(aFile.toString());	
	wSB.append(LINE_FOLDER_END);

	return wSB.toString();
}

private String buildFileTable(File[] aList)
{
	boolean wHasOneFile = false;
	
	// Capacity is a guess of 64 characters per entry, e.g. 10 entries reserve 640; an empty array
	// gives capacity 0, which StringBuilder accepts.
	StringBuilder wSB = new StringBuilder(64 * aList.length); // About 64 char by line...
	wSB.append(TABLE_FILE_START);
	for (int wI = 0; wI < aList.length; wI++)
	{
		File wFile = aList[wI];
		if (wFile.isDirectory() == false)
		{		
			wHasOneFile = true;
			wSB.append(buildFileLine(wFile));
		
		}
	}
	wSB.append(TABLE_FILE_END);

	// A folder with no plain files, or no entries at all, yields an empty string instead of an
	// empty table.
	if (wHasOneFile)
	{
		return wSB.toString();
	}
	else
	{
		return "";
	}	
}

private String buildFileLine(File aFile)
{
	String wFilePath = aFile.toString();
		
	StringBuilder wSB = new StringBuilder(64);
	wSB.append(LINE_FILE_START);
	// Keeps only the text after the last separator, e.g. "/opt/app/conf/a.xml" becomes "a.xml"; a
	// path with no separator is shown whole.
	int wPos = wFilePath.lastIndexOf(File.separatorChar); 
	if(wPos > -1)
	{
		wFilePath = wFilePath.substring(wPos+1);
	}
	wSB.append(wFilePath);
	wSB.append(LINE_FILE_MIDDLE);
	// File.lastModified returns 0 when the file no longer exists or cannot be read, and that 0 is
	// formatted like any other time.
	wSB.append(CStringFacilities.timeToStringJJMMAAAAHHMMSS(aFile.lastModified()));
	wSB.append(LINE_FILE_END);		
	return wSB.toString();	
}

private synchronized void setFilesList(String aList)
{
	pFilesList = aList;
}
}
