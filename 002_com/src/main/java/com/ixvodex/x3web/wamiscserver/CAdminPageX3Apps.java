/*
 * Lists every AdapiApplication of the world loaded from the program root as an HTML table. The
 * table has a header row, then one row per application: an anchor on its id that calls
 * selectOneAdapiApp in the admin script, then one cell per requested info. genDoc handles the
 * SELECT action by storing the posted id as the current application and choosing the
 * single-application page. It then either redirects or renders the list through the base page.
 * displayInfos catches exceptions from building the table and prints them into the page instead.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CX3World;

//======================================================================================================================
//	Module Administration : CAdminPageX3Apps.
//
//		Liste des AdapiApps de la solution
//======================================================================================================================

public class	CAdminPageX3Apps extends CPage
{
	/**
	 * Resource keys for the title, legend and the four header labels.
	 */
	static final String 	PAGE_TITLE					= "admin.apps";
	static final String 	LIB_LEGEND_APPS			= PAGE_TITLE + ".legend";
	static final String 	LIB_LIST_ID					= PAGE_TITLE + ".id";
	static final String 	LIB_LIST_VESION			= PAGE_TITLE + ".vers";
	static final String 	LIB_LIST_LIB				= PAGE_TITLE + ".lib";
	static final String 	LIB_LIST_NBLANGS			= PAGE_TITLE + ".nblangs";

	/**
	 * A null class, so header paragraphs carry only the bold style.
	 */
	static final String 	TITLE_CLASS					= null;
	static final String 	TITLE_ATTRIBUTS			= "style=\"font-weight:bold;\"";

	/**
	 * The action value that marks a selection in genDoc.
	 */
	static final String	BTN_SELECT_BATCH			= "SELECT";
	static final String	BR							= "<br/>";
	static final String	JS_ID						= "oJsAdmin";

	static final String	DURATION_LABEL_ID			= "duration";
	static final String	DURATION_START				= "<p><font size=\"1\">";
	static final String	DURATION_EQUAL				= "=[";
	static final String	DURATION_END_LINE			= "]</font></p>";
	static final String	LIB_YES						= "yes";
	static final String	LIB_NO						= "no";
	static final String	NEWLINE						= "\n";

	private final CMiscTraceSvc		pTraceSvc;
	private final CResources			pResources;
	private final CAdminSvc				pAdminSvc;

	public CAdminPageX3Apps( CAdminSvc aSvc, CMiscTraceSvc aTraceSvc, CMenu aMenu )
	{
		super( aSvc, aMenu, aSvc.getResources().getTitle(PAGE_TITLE) );
		pAdminSvc = aSvc;
		pResources = aSvc.getResources();
		pTraceSvc = aTraceSvc;
	}

	/**
	 * Wraps the table from displayTable in a fieldset under the list legend.
	 */
	private StringBuilder addFieldsetInSB( StringBuilder aSB )
	{
		String wLegend = pAdminSvc.getResources().getLabel( LIB_LEGEND_APPS );
		aSB.append( CHtmlDoc.genFiedlset(wLegend, displayTable()) );
		return aSB;
	}

	private StringBuilder addInfosLinesInSB( StringBuilder wLines )
	{
	//	Identifiants des informations demandees a chaque AdapiApplication
		int[]		wListInfosIds = {	3,
												2,
												6
											};
		// The world is fetched on every render, so the list reflects the program root and not a
		// session's modified world.
		CX3World				wX3World = CX3World.getX3World( pTraceSvc.getTracer(), pAdminSvc.pProgramRoot );

		CAdapiApplication[]	wApplications = wX3World.getAdapiApplications();
		int					wMax = wApplications.length;
		for(int wI=0; wI<wMax; wI++)
		{
			CAdapiApplication			wAdapiApplication = wApplications[wI];
			String[]						wListInfos = wAdapiApplication.getInfos( wListInfosIds );
			StringBuilder					wCells = new StringBuilder();

			StringBuilder				wCell = new StringBuilder();
			// For id "X", the anchor gets id "oAnchorX" and href
			// javascript:selectOneAdapiApp('X');.
			wCell.append( CHtmlDoc.genAnchor("oAnchor"+wAdapiApplication.getId(), "javascript:selectOneAdapiApp('"+wAdapiApplication.getId()+"');", null, null, wAdapiApplication.getId()) );
			wCells.append( CHtmlDoc.genTCell("TScell", wCell.toString()) );

			// Row width follows the length of the getInfos result, while the header row always has
			// four cells.
			int						wMaxInfos = wListInfos.length;
			for(int wJ=0; wJ<wMaxInfos; wJ++)
			{
				String				wInfo = wListInfos[wJ];
				wCells.append( CHtmlDoc.genTCell("TScell", CHtmlDoc.genParagraph(null, wInfo, "style=\"font-size:xx-small;\"") ) );
			}
			wLines.append( CHtmlDoc.genTLine("TSline", wCells.toString()) );
		}
		return wLines;
	}

	/**
	 * Builds the header row: id, version, lib and language count labels, each a bold paragraph in
	 * its own cell.
	 */
	private StringBuilder addTitleLineInSB( StringBuilder wLines )
	{
		StringBuilder wCells = new StringBuilder();
		String wTitle = pAdminSvc.getResources().getLabel(LIB_LIST_ID);
		String wParagraph = CHtmlDoc.genParagraph( TITLE_CLASS, wTitle, TITLE_ATTRIBUTS);
		wCells.append( CHtmlDoc.genTCell("TScell", wParagraph) );

		wTitle = pAdminSvc.getResources().getLabel(LIB_LIST_VESION);
		wParagraph = CHtmlDoc.genParagraph( TITLE_CLASS, wTitle, TITLE_ATTRIBUTS);
		wCells.append( CHtmlDoc.genTCell("TScell", wParagraph) );

		wTitle = pAdminSvc.getResources().getLabel(LIB_LIST_LIB);
		wParagraph = CHtmlDoc.genParagraph( TITLE_CLASS, wTitle, TITLE_ATTRIBUTS);
		wCells.append( CHtmlDoc.genTCell("TScell", wParagraph) );

		wTitle = pAdminSvc.getResources().getLabel(LIB_LIST_NBLANGS);
		wParagraph = CHtmlDoc.genParagraph( TITLE_CLASS, wTitle, TITLE_ATTRIBUTS);
		wCells.append( CHtmlDoc.genTCell("TScell", wParagraph) );

		wLines.append( CHtmlDoc.genTLine("TSline", wCells.toString()) );
		return wLines;
	}

	/**
	 * Builds the page content: script link, then the fieldset or an exception text with newlines
	 * turned into <br/>, then the elapsed time.
	 */
	private String displayInfos( )
	{
		StringBuilder		wSB;

	//	Timer
		long	wStartTime = System.currentTimeMillis();

		wSB = new StringBuilder();

		wSB.append( CHtmlDoc.genLinkJs(JS_ID, "../AdminSvc.js") );

		try
		{
			addFieldsetInSB( wSB );
		}
		catch( Exception e ){ wSB.append(CXStringUtils.strReplaceAll(CException.eInString(e), NEWLINE, BR) ); }

	//	Les informations renvoyees at mesure du temps
		long	wDuration = System.currentTimeMillis() - wStartTime;
		wSB.append( DURATION_START ).append( pResources.getLabel(DURATION_LABEL_ID) ).append( DURATION_EQUAL ).append( wDuration ).append(DURATION_END_LINE);

		return( wSB.toString() );
	}

	/**
	 * The header row must be added before the info rows, since both append to the same buffer.
	 */
	private String displayTable( )
	{
		StringBuilder	wAttributs = new StringBuilder();
		wAttributs.append(CHtmlDoc.genAttributClass("TStable"));

		StringBuilder	wLines = new StringBuilder();

	//	Titres
		wLines = addTitleLineInSB( wLines );

	//	Informations
		wLines = addInfosLinesInSB( wLines );

		return( CHtmlDoc.genTable(wLines.toString(), wAttributs.toString()) );
	}
	
	public CServletResponse genDoc( CAdminContext aContext ) throws CServletException
	{
		aContext.setCurrent( CAdminContext.PAGE_X3APPLICATIONS );
		// On SELECT, the id posted in Param1 becomes the current application and the
		// single-application page becomes the destination.
		if( aContext.getAction().equals( BTN_SELECT_BATCH ) )
		{
			String wAdapiAppId = aContext.getHttpServletRequest().getParameter("Param1");
			StringBuilder		wSB1 = new StringBuilder(128).append(".genDoc\t");
			CStringFacilities.addInStringDescr( wSB1, "AdapiApp", wAdapiAppId);
			pTraceSvc.trace( this, 1, wSB1);
			aContext.setCurrentAdapiAppId( wAdapiAppId );
			aContext.setChoice( CAdminContext.PAGE_X3APPLICATION );
		}

		// The action is cleared before the redirect check, whether or not it was SELECT.
		aContext.razAction();

		//	Redirection en cours : on quitte sans rien faire
		if( aContext.mustRedirect() ){ return( redirect(aContext) ); }

		// Renders the list through the base page, tagged as the application list page.
		return super.genDoc( aContext, CAdminContext.PAGE_X3APPLICATIONS, displayInfos() );
	}
}
