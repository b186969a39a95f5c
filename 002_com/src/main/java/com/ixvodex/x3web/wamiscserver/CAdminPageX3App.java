/*
 * Renders one AdapiApplication, the one picked by the context's current id, either as an HTML edit
 * form or, in batch mode, as an XML reply. genDoc is the entry point. It checks that an id is
 * selected and clears the action. When a redirect is pending, it drops the session's modified
 * world and redirects; otherwise it delegates to getAdapiAppliXml (batch) or genHeader/genBody
 * (HTML). genBody reads the session's modified world before the world loaded from the program
 * root, while getAdapiAppliXml always loads from the program root. Failures are recorded as
 * context errors rather than thrown, so a page or reply is still produced.
 */
package com.ixvodex.x3web.wamiscserver;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.servlet.templates.CPage;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CX3Application;
import com.ixvodex.x3web.world.CX3Server;
import com.ixvodex.x3web.world.CX3Solution;
import com.ixvodex.x3web.world.CX3World;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

//======================================================================================================================
//	Module Administration : CAdminPageX3App (Gestion d'un AdapiApplication).
//======================================================================================================================

public class CAdminPageX3App extends CPage
{
	/**
	 * Shown in place of the label when no application was found.
	 */
	private static final String	EMPTY = "";

//	LIBELLES
	static final String		LIB_ID						= "admin.app.id";
	static final String		LIB_ID_FOLDER				= "admin.app.foldername";
	static final String		LIB_ID_HOST					= "admin.app.hostname";
	/**
	 * These two strings serve both as the option values posted by the "default" select and as
	 * resource keys for the option labels.
	 */
	static final String		LIB_YES						= "yes";
	static final String		LIB_NO							= "no";

	/**
	 * Every key from here down is a resource key, resolved through pResources, never displayed as
	 * is.
	 */
	static final String		PAGE_TITLE					= "admin.app";
	static final String		LIB_LEGEND_ADAPIAPPLICATION	= PAGE_TITLE + ".legend.adapiapp";
	static final String		LIB_ID_ADAPIAPPLICATION		= PAGE_TITLE + ".id";
	static final String		LIB_LIB_ADAPIAPPLICATION	= PAGE_TITLE + ".lib.adapiapp";
	static final String		LIB_DEF_ADAPIAPPLICATION	= PAGE_TITLE + ".def.adapiapp";
	static final String		LIB_LEGEND_X3APP				= PAGE_TITLE + ".legend.x3app";
	static final String		LIB_LEGEND_X3APPS				= PAGE_TITLE + ".legend.x3apps";
	static final String		LIB_NB_X3APPS					= PAGE_TITLE + ".nb.x3apps";
	static final String		LIB_NB_SERVICES				= PAGE_TITLE + ".nb.service";
	static final String		LIB_SERVICE						= PAGE_TITLE + ".service.port";
	static final String		LIB_LEGEND_SERVICES			= PAGE_TITLE + ".legend.service";
	static final String		LIB_LEGEND_LANGS				= PAGE_TITLE + ".legend.langs";
	static final String		LIB_LANG							= PAGE_TITLE + ".lang";
	static final String		LIB_NB_LANGS					= PAGE_TITLE + ".nb.langs";

	/**
	 * Message keys, resolved with pResources.getMessage; some take the AdapiApplication id as
	 * their single argument.
	 */
	static final String		MESS_CANT_FIND_WSERVER		= PAGE_TITLE + ".notawebsrv";
	static final String		MESS_ERR_UNKNOWN_ADAPIAPP	= PAGE_TITLE + ".notanadapiapp";
	static final String		MESS_ERR_MUST_SELECT			= PAGE_TITLE + ".noselection";
	static final String		MESS_WARNING_BEFORE_UPDATE	= PAGE_TITLE + ".warning.before.update";
	static final String		MESS_APPEND_INFO_OK			= PAGE_TITLE + ".appendinfo.ok";
	static final String		MESS_DELETE_INFO_OK			= PAGE_TITLE + ".deleteinfo.ok";
	static final String		MESS_SAVE_OK					= PAGE_TITLE + ".save.ok";
	static final String		MESS_UPDATE_OK					= PAGE_TITLE + ".update.ok";
	static final String		MESS_UPDATE_CANCELED			= PAGE_TITLE + ".update.cancel";
	static final String		MESS_DELETE_OK					= PAGE_TITLE + ".delete.ok";

	static final String		INFO_ID_X3APP					= PAGE_TITLE + ".info.x3app";
	static final String		INFO_ID_SERVICE				= PAGE_TITLE + ".info.service";
	static final String		INFO_ID_ADAPIAPP				= PAGE_TITLE + ".info.adapiapp";

//	Identifiants HTML
	static final String		SPAN_ID_NBSERVICES			= "oSpanNbServices";
	/**
	 * HTML ids: the NB* span ids get the table index appended by genLibNumber, and the TABLE_* ids
	 * go on the services and X3 applications tables.
	 */
	static final String		SPAN_ID_NBX3APPS				= "oSpanNbX3Apps";
	static final String		TABLE_ID_SERVICES				= "oTblServices";
	static final String		TABLE_ID_X3APPS				= "oTblX3apps";

//	Components
	private final CResources			pResources;
	/**
	 * All three components come from the constructor; pResources is the admin service's own
	 * resource set.
	 */
	private final CMiscTraceSvc		pTraceSvc;
	private final CAdminSvc				pAdminSvc;

	public CAdminPageX3App( CAdminSvc aSvc, CMiscTraceSvc aTraceSvc, CMenu aMenu )
	{
		// The page title is the resource title for PAGE_TITLE.
		super( aSvc, aMenu, aSvc.getResources().getTitle(PAGE_TITLE) );
		pAdminSvc = aSvc;
		pResources = aSvc.getResources();
		pTraceSvc = aTraceSvc;
	}
	
	/**
	 * Builds the HTML body: title, menu, pending user messages, then a form holding a fieldset of
	 * the application's id, label, a default select and, if found, its X3 applications and
	 * languages. It ends with the build duration.
	 */
	private String genBody( CAdminContext aContext )
	{
		String					wAdapiAppId = aContext.getCurrentAdapiAppId();

	//	Trace
			StringBuilder	wSBt1;
			wSBt1 = new StringBuilder( ".genBody\t" );
			CStringFacilities.addInStringDescr( wSBt1, "AdapiAppId", wAdapiAppId );
			pTraceSvc.trace( this, 1, wSBt1.toString() );
	//	/Trace

		CAdapiApplication		wAdapiApplication = null;

		// A lookup happens only with a non-empty id and an admin session. Without a session the id
		// is reported unknown even if it exists.
		if(( wAdapiAppId != null )&&( wAdapiAppId.length() > 0 )&&( aContext.hasAdminSession()) )
		{
			// The session's modified world comes first, so edits not yet saved show up; the shared
			// world is loaded only if the session has none.
			CX3World			wX3World = aContext.getAdminSession().getModifiedX3World();	//	From Session
			if( wX3World == null ){ wX3World = CX3World.getX3World( pTraceSvc.getTracer(), pAdminSvc.pProgramRoot ); }
			wAdapiApplication = wX3World.findAdapiAppById( wAdapiAppId, false );
		}
		// With no application, the page still renders: the id field keeps the requested id, the
		// label is empty and no sub-tables are added.
		if( wAdapiApplication == null )
		{
			aContext.setError( pResources.getMessage( MESS_ERR_UNKNOWN_ADAPIAPP, new Object[] {wAdapiAppId}) );
		}

	//Construction du corps de la page
		StringBuilder		wBody = new StringBuilder();
		
	//	Timer
		long	wStartTime = System.currentTimeMillis();
	//	Libelle de la page
		wBody.append( CHtmlDoc.genTitle(getTitle(), 3) );

//	Menu
		wBody.append( genMenu(CAdminContext.PAGE_X3APPLICATION) ); //	Page Current

//	Contexte
		if( aContext.hasUserMessage() )
		{
			// Error and plain message are independent, so both can appear one after the other.
			if( aContext.hasError() ){ wBody.append(genError(aContext.getError())); }
			if( aContext.hasMessage() ){ wBody.append(genMessage(aContext.getMessage())); }
		}

//	GENERATION DU FORMULAIRE / TABLE
		StringBuilder		wForm = new StringBuilder();

		StringBuilder		wLines = new StringBuilder();
		wLines.append( CAdminUtils.genLineTableLibAndInput( pResources.getLabel(LIB_ID_ADAPIAPPLICATION), "adapiapp", wAdapiAppId ) );								//	AdapiAppId
		wLines.append( CAdminUtils.genLineTableLibAndInput( pResources.getLabel(LIB_LIB_ADAPIAPPLICATION), "adapiapplib", ( wAdapiApplication != null ? wAdapiApplication.getLib() : EMPTY )) );				//	ADapiApplication Lib

		String[]	wOptionValues = { LIB_YES, LIB_NO };
		String[]	wOptionLibs = { pResources.getLabel(LIB_YES), pResources.getLabel(LIB_NO)};
		// Index 1 into {LIB_YES, LIB_NO} preselects "no" on every render, whatever the application
		// holds.
		int			wOptionSelected = 1;
		wLines.append( CAdminUtils.genLineTableLibAndSelect( pResources.getLabel(LIB_DEF_ADAPIAPPLICATION), "adapiappdefault", wOptionValues, wOptionLibs, wOptionSelected ) );						//	ADapiApplication Default

		if( wAdapiApplication != null )
		{
			// X3 applications are numbered from 0 in the order the enumeration yields them.
			CAdminUtils.appendOneSubTable (wLines, genTableX3Apps( wAdapiApplication.getX3Applications(), wAdapiApplication.getNbX3Applications()) );	//	Les X3Applications
			CAdminUtils.appendOneSubTable (wLines, genTableLangs( wAdapiApplication.getListOfLangs()) );																				//	Les langues
		}

	//	Placement des lignes dans la table
		StringBuilder	wAttributs = new StringBuilder();
		wAttributs.append(CHtmlDoc.genAttributClass("TStable") );

		wForm.append(CHtmlDoc.genFiedlset( pResources.getLabel(LIB_LEGEND_ADAPIAPPLICATION), CHtmlDoc.genTable(wLines.toString(), wAttributs.toString()) ));

//	Warning notifiant que cette page est une edition du document original
		aContext.setMessageWarning( pResources.getMessage(MESS_WARNING_BEFORE_UPDATE, new Object[] {wAdapiAppId}) );
		wForm.append(aContext.toHtml());

	//	Formulaire d'ensemble
		wBody.append( CHtmlDoc.genForm("oPilotForm", getUrl(), "", wForm.toString()) );

	//	Mesure du temps
		long	wDuration = System.currentTimeMillis() - wStartTime;
		// The duration covers only HTML assembly, not the world lookup done earlier.
		wBody.append( "<p><font size=\"1\">" ).append( pResources.getLabel("duration") ).append( "=[" ).append(wDuration).append("]</font></p>" );

		return( wBody.toString() );
	}

	/**
	 * Answers both HTML and batch requests; a redirect takes precedence over both.
	 */
	public CServletResponse genDoc( CAdminContext aContext )
			throws CServletException
	{
		// Always true, so every batch reply tries to include the application XML.
		boolean			wIsQuery  = true;

		// Request parameters are traced one per line, and only when level-1 tracing is enabled.
		if( pTraceSvc.traceLevelFilter(1) )
		{
			StringBuilder		wSBt1;
		//	Trace Debut
			wSBt1 = new StringBuilder( ".genDoc\t" );
			CStringFacilities.addInStringDescr( wSBt1, "Context", aContext.toStringDescr() );
			HttpServletRequest wRequestT1 = aContext.getHttpServletRequest();
			Enumeration<?> wParamIds = wRequestT1.getParameterNames();
			while( wParamIds.hasMoreElements() )
			{
				String wParamId = (String) wParamIds.nextElement();
				CStringFacilities.addInStringDescr( wSBt1, "\n - " + wParamId, wRequestT1.getParameter(wParamId) );
			}
			pTraceSvc.trace( this, 1, wSBt1.toString() );
		}

	//	-----------------------------------------------------
	//	CONTROLE DE VALIDITE
	//	-----------------------------------------------------
		aContext.setCurrent( CAdminContext.PAGE_X3APPLICATION );
		String wAdapiAppId = aContext.getCurrentAdapiAppId();
		// An empty selection is checked only when no redirect is already pending. It records an
		// error and picks the application list page as the destination.
		if( !aContext.mustRedirect() && ( wAdapiAppId == null || wAdapiAppId.length() == 0 ))
		{
			aContext.setError( pResources.getMessage( MESS_ERR_MUST_SELECT ) );
			aContext.setChoice( CAdminContext.PAGE_X3APPLICATIONS );
		}

	//	Raz action
		aContext.razAction();

	//	Redirection en cours : on abandonne le monde modifie de la session et on redirige
		if( aContext.mustRedirect() )
		{
			// Leaving the page discards the session's unsaved world, so a later visit starts from
			// the world on disk.
			if( aContext.hasAdminSession() )
			{
				aContext.getAdminSession().setModifiedX3World(null); 
			}
			return( redirect(aContext) );
		}

		aContext.setCurrent( CAdminContext.PAGE_X3APPLICATION );
		CServletResponse	wDocument;
		if( aContext.isBatch() )
		{
		//	Production du XML demande
			String	wAdapiAppliXml = null;
			if (wIsQuery)
			{ wAdapiAppliXml = getAdapiAppliXml( aContext ); }

		//	Transformation du document
			StringBuilder		wSB = new StringBuilder();
			// STATUS and MESSAGE are always written. The application XML is appended only without
			// error; e.g. an unknown id makes getAdapiAppliXml set the error, so the reply holds
			// just STATUS and MESSAGE.
			wSB.append( CXmlFacilities.genXmlOneTagFlow("STATUS", String.valueOf(aContext.getNumericStatus())) );
			wSB.append( CXmlFacilities.genXmlOneTagFlow("MESSAGE", aContext.getError()) );
			if( !aContext.hasError() )
			{
			//	L' AdapiApplication
				wSB.append( wAdapiAppliXml ) ;
			}

		//	Trace et reponse au client
			pTraceSvc.getTracer().trace(this, 9, wSB);
			wDocument = new CServletResponse( 2, CXmlFacilities.genXmlStandAloneDocument("REPLY", wSB.toString()) );
		}

	//	-----------------------------------------------------
	//	Construction et retour du document HTML
	//	-----------------------------------------------------
		else
		{
			wDocument = new CServletResponse( getTitle(), genHeader(aContext), genBody(aContext) );
		}
		return( wDocument );
	}

	/**
	 * Adds the admin JavaScript link to the base page header.
	 */
	private String genHeader( CAdminContext aContext )
	{
		return super.genHeader( CHtmlDoc.genLinkJs("oJsAdmin", "../AdminSvc.js") );
	}
	
	/**
	 * Appends to the label a span whose text is the count and whose id is the span prefix plus the
	 * index. For example, ("oSpanNbServices", 2, label, 5) gives a span with id "oSpanNbServices2"
	 * showing "5".
	 */
	private String genLibNumber( String aSpanId, int aIdx, String aLib, int aSize )
	{
		StringBuilder		wLib = new StringBuilder();
		wLib.append( aLib );
		wLib.append( CHtmlDoc.genSpan(null, String.valueOf(aSize), CHtmlDoc.genAttributId(aSpanId.concat(String.valueOf(aIdx)))) );
		return wLib.toString();
	}

	/**
	 * Builds a two-cell row: a label cell and a value cell styled as a locked input.
	 */
	private String genLineTableLibAndLib( String aLib, String aLibValue )
	{
		StringBuilder		wCells = new StringBuilder(128);

	//	Le libelle
		wCells.append( CHtmlDoc.genTCell("TScell", aLib) );
	//	La input
		wCells.append( CHtmlDoc.genTCell("TScellInputLock", aLibValue) );

		return CHtmlDoc.genTLine("TSline", wCells.toString());
	}

	/**
	 * One "lang" input row per language, wrapped in a fieldset with the languages legend.
	 */
	private String genTableLangs( String[] aListOfLangs )
	{
		String			wLines;
		StringBuilder	wAttributs;

		wLines = CAdminUtils.genLinesTableLibAndInput( pResources.getLabel(LIB_LANG), "lang", aListOfLangs);

	//	Placement des lignes dans la table
		wAttributs = new StringBuilder();
		wAttributs.append(CHtmlDoc.genAttributClass("TStable"));
		return CHtmlDoc.genFiedlset(pResources.getLabel(LIB_LEGEND_LANGS), CHtmlDoc.genTable(wLines, wAttributs.toString()));
	}

	/**
	 * Lists the services the server has for the solution: a count row, then one "port" input row
	 * per service.
	 */
	private String genTableServices( CX3Solution aSolution, CX3Server aX3Server, int aTableIdx )
	{
		StringBuilder	wLines;
		StringBuilder	wAttributs;

		wLines = new StringBuilder();
		String[] wListOfServices = aX3Server.getListOfX3Services( aSolution );

		// Empty, so the second cell of the count row stays blank.
		String		wButtonAppend = EMPTY;

	//	Nb Services
		wLines.append( genLineTableLibAndLib(genLibNumber(CAdminPageX3App.SPAN_ID_NBSERVICES, aTableIdx, pResources.getLabel(LIB_NB_SERVICES), wListOfServices.length), wButtonAppend) );

		String wTableId = null;
		// Only tables after the first pass the services table id down to the row generator; index
		// 0 passes null.
		if( aTableIdx > 0 ){ wTableId = CAdminPageX3App.TABLE_ID_SERVICES; }

		wLines.append( CAdminUtils.genLinesTableLibAndInput( pResources.getLabel(LIB_SERVICE), "port", wListOfServices, wTableId, aTableIdx) );

	//	Placement des lignes dans la table
		wAttributs = new StringBuilder();
		wAttributs.append(CHtmlDoc.genAttributId(CAdminPageX3App.TABLE_ID_SERVICES));
		wAttributs.append(CHtmlDoc.genAttributClass("TStable"));
		return CHtmlDoc.genFiedlset(pResources.getLabel(LIB_LEGEND_SERVICES), CHtmlDoc.genTable(wLines.toString(), wAttributs.toString()));
	}

//	Les ensembles X3App
	private String genTableX3App( CX3Application aX3Applications, int aTableIdx )
	{
		StringBuilder	wLines;
		StringBuilder	wAttributs;

		wLines = new StringBuilder();
		wLines.append( CAdminUtils.genLineTableLibAndInput( pResources.getLabel(LIB_ID_FOLDER), "folder", aX3Applications.getX3Folder().getId(), null, aTableIdx));
		wLines.append( CAdminUtils.genLineTableLibAndInput( pResources.getLabel(LIB_ID_HOST), "host", aX3Applications.getX3Server().getHostName(), null, aTableIdx));

	//	Les services
		CAdminUtils.appendOneSubTable (wLines, genTableServices( aX3Applications.getX3Solution(), aX3Applications.getX3Server(), aTableIdx)); 

	//	Placement des lignes dans la table
		wAttributs = new StringBuilder();
		wAttributs.append(CHtmlDoc.genAttributClass("TStable"));
		StringBuilder wLegend = new StringBuilder();
		// The legend label is formatted with the index, so the first application's legend is
		// filled with "0".
		wLegend.append( CStringFacilities.sprintf(pResources.getLabel(CAdminPageX3App.LIB_LEGEND_X3APP), String.valueOf(aTableIdx)) );
		return CHtmlDoc.genFiedlset( wLegend.toString(), CHtmlDoc.genTable(wLines.toString(), wAttributs.toString()));
	}

	/**
	 * Consumes the enumeration, giving each X3 application its own fieldset with a running index
	 * starting at 0.
	 */
	private String genTableX3Apps( Enumeration<CX3Application> aX3Applications, int aSize )
	{
		StringBuilder	wLines = new StringBuilder();
		int 	wIdx = 0;
		while( aX3Applications.hasMoreElements() )
		{
			CX3Application wX3Application = aX3Applications.nextElement();
			CAdminUtils.appendOneSubTable (wLines, genTableX3App(wX3Application, wIdx)); 
			wIdx++;
		}

	//	Placement des lignes dans la table
		StringBuilder	wAttributs;
		wAttributs = new StringBuilder();
		wAttributs.append(CHtmlDoc.genAttributId(CAdminPageX3App.TABLE_ID_X3APPS));
		wAttributs.append(CHtmlDoc.genAttributClass("TStable"));
		return CHtmlDoc.genFiedlset(pResources.getLabel(LIB_LEGEND_X3APPS), CHtmlDoc.genTable(wLines.toString(), wAttributs.toString()));
	}

	/**
	 * Loads the world from the program root, ignoring any session edits, and returns the
	 * application's XML. Returns null and sets the context error on any failure.
	 */
	private String getAdapiAppliXml( CAdminContext aContext )
	{
		String				wXml = null;
		try
		{
		//	0. Solution
			CX3World			wX3World = CX3World.getX3World( pTraceSvc.getTracer(), pAdminSvc.pProgramRoot );

		//	1. La bonne application
			CAdapiApplication	wAdapiApplication = wX3World.findAdapiAppById(aContext.getCurrentAdapiAppId(), false);
			// The returned application must carry exactly the requested id; anything else is
			// treated as unknown.
			if(( wAdapiApplication == null)||(!wAdapiApplication.getId().equals(aContext.getCurrentAdapiAppId())))
			{
				throw new Exception( CStringFacilities.toStringDescr("Unknown AdapiApplication", aContext.getCurrentAdapiAppId()) );
			}

		//	2. On la renvoie
			wXml = wAdapiApplication.toXml();
		}
		catch( Throwable e ){ aContext.setError(e.getMessage()); }
		return( wXml );
	}
}
