/*
 * Runs the shell's variable listing and turns its output, one NAME=value per line, into an HTML
 * list under a legend that names the operating system. launchCommandSet sets up a trace facility
 * under the application root, runs the command and returns its text, or the exception message on
 * failure so the page still renders. displayCommandSet splits each line at its first '=',
 * displayProperty wraps the pair in a list item, and displayValue breaks any value holding two or
 * more semicolon-separated parts into a nested list.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CFacilitiesException;
import com.ixvodex.util.CProcessFacilities;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraceFacility;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;

import java.io.File;
import java.util.StringTokenizer;

/*
* Uses "cmd /x /c set" to retrieve variable names and value
* 
*/ 
public class CInfosPageSystem extends CPage {
	/** Page title */
	static final String PAGE_TITLE = "infos.osvar";
	static final String FLDSET_VARIABLES_SYS = "infos.osvar.legend";

	/** Duration */
	static final String LIB_DURATION = "duration";
	
	private CInfosSvc pInfosSvc;
	private CResources pResources;
	
/** Standard constructor */
public CInfosPageSystem(CInfosSvc aInfosSvc, CMiscTraceSvc aTraceSvc, CMenu aMenu)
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
	return super.genDoc(aContext, CInfosContext.PAGE_INFOS_SYSTEM, displayInfos());
}


private String displayInfos()
{
	long wStartTime = System.currentTimeMillis();

	StringBuilder wSB = new StringBuilder();

	// -- Fieldset system variables ------------------------------------------------
	wSB.append(CHtmlDoc.genFiedlset(CStringFacilities.sprintf(pResources.getLabel(FLDSET_VARIABLES_SYS),System.getProperty("os.name")), displayCommandSet()));	

	wSB.append( genPageDuration( LIB_DURATION , System.currentTimeMillis()-wStartTime));

	return wSB.toString();

}

private String displayCommandSet()
{
	String wResult = launchCommandSet();

	StringBuilder wSB = new StringBuilder();
	// StringTokenizer skips empty tokens, so blank lines in the command output produce no list
	// items.
	StringTokenizer wLines = new StringTokenizer(wResult, "\n");	

	wSB.append("<ul>");
	while (wLines.hasMoreTokens() == true)
	{
		String wLine = wLines.nextToken();
		String wValue = ""; // $NON-NLS
		// Only the first '=' splits, e.g. "Path=C:\a;C:\b" gives id "Path" and value "C:\a;C:\b";
		// a line with no '=' becomes an id with an empty value, and a trailing '=' also gives an
		// empty value.
		int wPos = wLine.indexOf('=');
		String wId;
		if( wPos > -1 )
		{
			wId = wLine.substring(0, wPos);
			if( wPos < wLine.length() )
			{
				wValue = wLine.substring(wPos + 1);
			}
		}
		else
		{
			wId = wLine;
		}
		wSB.append(displayProperty(wId, wValue));
	}

	wSB.append("</ul>");

	return wSB.toString();
}

private String displayProperty(String aProperty, String aValue)
{
	StringBuilder wSB = new StringBuilder();
	// -- Identifier --------------------------------------------------------------
	wSB.append("<li><font color=green>");
	wSB.append(aProperty);
	wSB.append("</font>");
	wSB.append("=[<font color=blue>"); // $NON-NLS
	wSB.append(displayValue(aValue));
	wSB.append("</font>]");

	wSB.append("</li>");
	return wSB.toString();
}

private String displayValue(String aValue)
{
	// A single character, e.g. ";", is returned unchanged, and so is any value with fewer than two
	// tokens, such as "C:\a;".
	if (aValue.length() == 1)
	{
		return aValue;
	}
	StringTokenizer wLines = new StringTokenizer(aValue, ";");
	if (wLines.countTokens() < 2)
	{
		return aValue;
	}

	// The nested list cannot sit inside the open item, so the current <li> is closed and a new one
	// reopened after the list; displayProperty's closing font, bracket and </li> then land in that
	// reopened item, e.g. "a;b" gives </li><ul><li>a</li><li>b</li></ul><li>.
	StringBuilder wSB = new StringBuilder();
	wSB.append("</li>");
	wSB.append("<ul>");
	while (wLines.hasMoreTokens() == true)
	{
		wSB.append("<li><font color=blue>").append(wLines.nextToken()).append("</font></li>");
	}
	wSB.append("</ul>");
	wSB.append("<li>");
	return wSB.toString();
}

private String launchCommandSet()
{
	try
	{
		// -- Build the trace file ----------------------------------------------------
		StringBuilder wTraceFolder = new StringBuilder(64);
		wTraceFolder.append(pInfosSvc.getAppRoot());
		wTraceFolder.append(File.separatorChar);
		wTraceFolder.append("SERVERSLOGS"); // $NON-NLS
		wTraceFolder.append(File.separatorChar);
		wTraceFolder.append("WAMISCSERVER"); // $NON-NLS
		
		// The trace facility is named RunSet and placed under the application root in
		// SERVERSLOGS/WAMISCSERVER; traceFileOn is called before the command is launched.
		CTraceFacility wTraceFacility = new CTraceFacility("RunSet", wTraceFolder.toString()); // $NON-NLS
		wTraceFacility.traceFileOn();

		return CProcessFacilities.lauchCommand(wTraceFacility,"cmd /x /c set"); // $NON-NLS
	}
	catch (CFacilitiesException e)
	{
		// On failure the exception message is returned as if it were command output, so
		// displayCommandSet parses it into list items and the page is still produced.
		return e.getMessage();
	}
}

}
