/*
 * Renders the header page of the web service tester and saves what the user submits on it. The
 * form is a two-column table. The left column holds the pool, user, password and language fields
 * above a JSON options textarea. The right column holds the Adxwss and Ixvodex trace and debug
 * settings and the data format select. The control, context and URL fieldsets follow the table.
 * genDoc drives each request: on the setheader action, majContext copies every posted field into
 * the shared CTsvcTesterContext, and then the page is either redirected or rendered again from
 * that same context. The input-name constants are used both as the HTML field names when rendering
 * and as the parameter names read back in majContext, so each pair must stay identical.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.x3web.servlet.CHtmlDoc;
import com.ixvodex.x3web.servlet.CServletException;
import com.ixvodex.x3web.servlet.CServletResponse;
import com.ixvodex.x3web.servlet.templates.CMenu;
import com.ixvodex.x3web.wawststserver.main.ETsvcDataFormat;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * WebService page : widget de testing<br>
 * Page header : contexte Pool, user, mdp, langue .... service<br>
 */

public class CTsvcTesterPageHeader extends CTsvcTesterPage
{
	//=============================================================================================================================
	// PROPRIETES
	//=============================================================================================================================

	static final String[] ADONIXTRACELEVEL_VALUES = { "1", "2", "3" };
	
	/**
	 * Serves three roles: the button's field name, the action string that genDoc compares against,
	 * and the suffix of the button's label key.
	 */
	static final String INPUT_BTN_SETHEADER = "setheader" ;

	/**
	 * Each input name also builds its label key as "tester.header.field." plus the name, so
	 * renaming an input means renaming its label key in the resources too.
	 */
	static final String INPUT_CHECK_ADONIXDEBUGON = "adonixdebugon" ;
	static final String INPUT_CHECK_ADONIXTRACEON = "adonixtraceon" ;
	static final String INPUT_CHECK_ADXWSSTRACEON = "adxwsstraceon" ;
    static final String INPUT_SELECT_ADONIXTRACELEVEL = "adonixtracelevel" ;
    static final String INPUT_SELECT_OPTRETURN = "optreturn" ;
    static final String INPUT_TEXTAREA_OPTJSON = "optjson" ;

	static final String INPUT_TEXT_ADONIXDEBUGHOST = "adonixdebughost" ;
	static final String INPUT_TEXT_ADONIXDEBUGPORT = "adonixdebugport" ;
	static final String INPUT_TEXT_ADONIXTRACESIZE = "adonixtracesize" ;
	static final String INPUT_TEXT_ADXWSSTRACESIZE = "adxwsstracesize" ;
    static final String INPUT_SELECT_CODELANG = "codelang" ;

    static final String INPUT_TEXT_CODEUSER = "codeuser" ;
    static final public String INPUT_TEXT_CODEEMAIl = "email" ;
    static final String INPUT_TEXT_EMAIL = "email" ;
    static final String INPUT_TEXT_PASSWORD = "password" ;
    static final String INPUT_TEXT_POOLALIAS = "poolalias" ;

    static final String CHECK_BOX_SSO = "Sso" ;

    /**
     * Resolves to "tester.header.btn.setheader", which is built from the button name rather than
     * written out.
     */
    static final String KEY_LIB_BTN_SETHEADER = "tester.header.btn." + INPUT_BTN_SETHEADER ;

	static final String KEY_LIB_FLDSET_HEADER_CONFIG 		     = "tester.header.legend.config" ;
    static final String KEY_LIB_FLDSET_HEADER_OPTJSON 		     = "tester.header.legend.optjson" ;
	static final String KEY_MESSAGE_HEADER_BADJSONOPT    		 = "tester.header.badjsonopt" ;
    static final String KEY_LIB_FLDSET_HEADER_IDS  			     = "tester.header.legend.ctx" ;

	static final String KEY_LIB_FLDSET_URLS 		             = "tester.header.legend.urls" ;

	static final String KEY_MESSAGE_HEADER_MODIFIED     		 = "tester.header.modified" ;

	static final String KEY_TITLE_PAGE     		 = "tester.header" ;

	/**
	 * The title is looked up through the service's resources because the inherited fields cannot
	 * be used until the super call has returned.
	 */
	public CTsvcTesterPageHeader( CTsvcTesterSvc aTsvcTesterSvc , CMenu aMenu )
	{
		super( aTsvcTesterSvc, aMenu , aTsvcTesterSvc.getResources().getTitle(KEY_TITLE_PAGE) );
	}
	
	//=============================================================================================================================
	// GENERATION HTML
	//=============================================================================================================================

	private String displayBtnsHeader( CTsvcTesterContext aContext )
	{
		// Labels and names are parallel arrays of one entry each, so the control row holds exactly
		// one button.
		String 		wLibs[]    = new String[] { pResources.getLabel( KEY_LIB_BTN_SETHEADER ) };
		String 		wNames[]   = new String[] { INPUT_BTN_SETHEADER } ;
		return displayLineBtns( wLibs , wNames ) ;
	}
	
   private String displayFieldIxvodexDebugHost( CTsvcTesterContext aContext )
   {
       // Uses the displayLineField overload that takes an extra numeric argument, as the Adxwss
       // trace size field does.
       String 		wLib      =  pResources.getLabel( "tester.header.field."+ INPUT_TEXT_ADONIXDEBUGHOST );
       String       wVal      =  aContext.getIxvodexDebugHost() ;
       return displayLineField( wLib, INPUT_TEXT_ADONIXDEBUGHOST, 30, wVal );
   }

   private String displayFieldIxvodexDebugOn( CTsvcTesterContext aContext )
   {
       String 		wLib      =  pResources.getLabel( "tester.header.field."+ INPUT_CHECK_ADONIXDEBUGON );

       // The boolean is passed as the string "true" or "false", which is the form displayLineCheck
       // receives for every checkbox on this page.
       String       wVal = String.valueOf(aContext.getIxvodexDebugOn()) ;
       return displayLineCheck( wLib , INPUT_CHECK_ADONIXDEBUGON ,wVal );
   }

   private String displayFieldIxvodexDebugPort( CTsvcTesterContext aContext )
   {
       String 		wLib      =  pResources.getLabel( "tester.header.field."+ INPUT_TEXT_ADONIXDEBUGPORT );
       // The int port is shown through String.valueOf, so a zero port appears as "0" rather than
       // as an empty field.
       String       wVal      =  String.valueOf(aContext.getIxvodexDebugPort()) ;
       return displayLineField( wLib, INPUT_TEXT_ADONIXDEBUGPORT, wVal );
   }

	
   private String displayFieldIxvodexTraceLevel( CTsvcTesterContext aContext )
   {
       String       wLib  = pResources.getLabel( "tester.header.field."+ INPUT_SELECT_ADONIXTRACELEVEL );
       String       wVal  = String.valueOf(aContext.getIxvodexTraceLevel()) ;


	    // The array is sized from ADONIXTRACELEVEL_VALUES but filled at three fixed indexes whose
	    // key suffixes ".1" to ".3" match the values. Adding a trace level therefore means adding
	    // a label line here as well.
	    String       wLibs[] = new String[ADONIXTRACELEVEL_VALUES.length] ;
	    wLibs[0] = pResources.getLabel("tester.header.field." + INPUT_SELECT_ADONIXTRACELEVEL + ".1");
	    wLibs[1] = pResources.getLabel("tester.header.field." + INPUT_SELECT_ADONIXTRACELEVEL + ".2");
	    wLibs[2] = pResources.getLabel("tester.header.field." + INPUT_SELECT_ADONIXTRACELEVEL + ".3");

	    // The selection is matched as text, for example trace level 2 becomes "2", which is at
	    // index 1 in ADONIXTRACELEVEL_VALUES.
	    int wSelectedIdx = findTraceLevelIdx(wVal) ;
	    return displayLineSelect( wLib,  INPUT_SELECT_ADONIXTRACELEVEL , ADONIXTRACELEVEL_VALUES , wLibs, wSelectedIdx ) ;
    }

	private String displayFieldDataMode( CTsvcTesterContext aContext )
	{
        String       wLib  = pResources.getLabel( "tester.header.field."+ INPUT_SELECT_OPTRETURN );
        String       wVal  = String.valueOf(aContext.getOptionReturn()) ;


	    // The enum names serve as both option values and labels, so the posted value is the name
	    // itself, and majContext stores it unchanged.
	    String   [] wLibs = ETsvcDataFormat.getNames();

	    int wSelectedIdx = findValueIdx(wLibs, wVal);
	    return displayLineSelect( wLib,  INPUT_SELECT_OPTRETURN , wLibs , wLibs, wSelectedIdx ) ;
	}
	
    private String displayOptionsJson( CTsvcTesterContext aContext )
    {
		StringBuilder wTextAreaAttibutes = new StringBuilder();
		// The textarea is filled with the stored JSON option text, and the same field name is read
		// back in majContext.
		CHtmlDoc.addAttribut(wTextAreaAttibutes, "style", "display:;");
		CHtmlDoc.addAttribut(wTextAreaAttibutes, "width", "100%");
        return CHtmlDoc.genInputTextarea(
        		38
                , 8
                , INPUT_TEXTAREA_OPTJSON
                , aContext.getOptionJson()
                , wTextAreaAttibutes.toString()
				);
    }
private String displayFieldIxvodexTraceOn( CTsvcTesterContext aContext )
{
    String 		wLib      =  pResources.getLabel( "tester.header.field."+ INPUT_CHECK_ADONIXTRACEON );
    String       wVal      =  String.valueOf(aContext.getIxvodexTraceOn())  ;
    return displayLineCheck( wLib , INPUT_CHECK_ADONIXTRACEON , wVal  );
}

private String displayFieldIxvodexTraceSize( CTsvcTesterContext aContext )
{
    String 		wLib      =  pResources.getLabel( "tester.header.field."+ INPUT_TEXT_ADONIXTRACESIZE );
    String       wVal      =  String.valueOf(aContext.getIxvodexTraceSize()) ;
    return displayLineField( wLib, INPUT_TEXT_ADONIXTRACESIZE, wVal );
}

private String displayFieldAdxwssTraceOn( CTsvcTesterContext aContext )
{
    String 		wLib      =  pResources.getLabel( "tester.header.field."+ INPUT_CHECK_ADXWSSTRACEON );
    String       wVal      =  String.valueOf(aContext.getAdxwssTraceOn()) ;
    return displayLineCheck( wLib , INPUT_CHECK_ADXWSSTRACEON , wVal  );
}

private String displayFieldAdxwssTraceSize( CTsvcTesterContext aContext )
{
    String 		wLib      =  pResources.getLabel( "tester.header.field."+ INPUT_TEXT_ADXWSSTRACESIZE );
    String       wVal      =  String.valueOf(aContext.getAdxwssTraceSize()) ;
    return displayLineField( wLib, INPUT_TEXT_ADXWSSTRACESIZE, 30, wVal );
}
	
    protected String displayFieldCodeLang( CTsvcTesterContext aContext )
    {
        String       wLib  = pResources.getLabel( "tester.header.field."+ INPUT_SELECT_CODELANG );
        String       wVal  = aContext.getCodeLang() ;
        // Labels come in the current interface language while the values are language ids.
        // findValueIdx searches the ids, so both arrays must list the languages in the same order.
        String   [] wLibs = CResources.getLangsLibs( pResources.getCurrentAdonxiLang(), true );
        String   [] wVals   = CResources.getLangsIds();

        int wSelectedIdx = findValueIdx(wVals, wVal);
        return displayLineSelect( wLib,  INPUT_SELECT_CODELANG , wVals , wLibs, wSelectedIdx ) ;
    }

    protected String displayFieldCodeUser( CTsvcTesterContext aContext )
    {
        String 		wLib      =  pResources.getLabel( "tester.header.field."+ INPUT_TEXT_CODEUSER );
        String      wVal      =  aContext.getCodeUser() ;
        // Calls the displayLineField overload that takes the extra leading "CodeUser" argument
        // before the label.
        return displayLineField( "CodeUser" , wLib, INPUT_TEXT_CODEUSER, wVal );
    }

    protected String displayFieldPassword( CTsvcTesterContext aContext )
    {
        String          wLib   =  pResources.getLabel( "tester.header.field."+ INPUT_TEXT_PASSWORD );
        String          wVal   =  aContext.getPassword() ;
        // The stored password is handed to displayLineFieldPassword, which is how it is pre-filled
        // on each render.
        return displayLineFieldPassword( wLib, INPUT_TEXT_PASSWORD, wVal );
    }

    protected String displayFieldPoolAlias( CTsvcTesterContext aContext )
    {
        String 		wLib      =  pResources.getLabel( "tester.header.field."+ INPUT_TEXT_POOLALIAS );
        String       wVal      =  aContext.getPoolAlias() ;
        return displayLineField( wLib, INPUT_TEXT_POOLALIAS, wVal );
    }


	private String displayFieldsetHeaderConf( CTsvcTesterContext aContext )
	{
		String wLegend = pResources.getLabel(KEY_LIB_FLDSET_HEADER_CONFIG);
		return CHtmlDoc.genFiedlset(wLegend, displayTableHeaderConf(aContext));
	}

    private String displayFieldsetHeaderOptionsJson( CTsvcTesterContext aContext )
    {
        String wLegend = pResources.getLabel(KEY_LIB_FLDSET_HEADER_OPTJSON);
        return CHtmlDoc.genFiedlset(wLegend, displayOptionsJson(aContext));
    }
    
    private String displayFieldsetHeader( CTsvcTesterContext aContext )
    {
        // The legend is empty because this fieldset only frames the two-column header table.
        return CHtmlDoc.genFiedlset("", displayTableHeader(aContext));
    }

	String displayFieldsetHeaderIds( CTsvcTesterContext aContext )
	{
		StringBuilder wSB = new StringBuilder();
		String wLegend = pResources.getLabel(KEY_LIB_FLDSET_HEADER_IDS);
		wSB.append( CHtmlDoc.genFiedlset(wLegend, displayTableHeaderIds(aContext)) ) ;
		return wSB.toString();
	}

	protected String displayPage( CTsvcTesterContext aContext )
	{
		StringBuilder wSB = new StringBuilder();
		// A message is present, for example, after genDoc has accepted a setheader submission, and
		// it is placed above every fieldset.
		if( aContext.hasMessage() )
		{
			wSB.append( genMessage(aContext.getMessage()) );
		}
		// Sections appear in this order: header form, control button, context, then service URLs.
		wSB.append( displayFieldsetHeader(aContext) );
		wSB.append( displayFieldsetControl(aContext) );
		wSB.append( displayFieldsetContext(aContext) );
		wSB.append( displayFieldsetUrls(aContext) );
		return wSB.toString() ;
	}

	String displayFieldsetUrls( CTsvcTesterContext aContext )
	{
		StringBuilder wSB = new StringBuilder();
		String wLegend = pResources.getLabel(KEY_LIB_FLDSET_URLS);
		wSB.append( CHtmlDoc.genFiedlset(wLegend, displayTableUrls(aContext)) ) ;
		return wSB.toString();
	}

	String displayTableUrls( CTsvcTesterContext aContext )
	{
		StringBuilder wSB = new StringBuilder();

		// The full request URL is passed so the server can build the service URLs from the address
		// through which the tester was reached.
		String wHttpUrl = aContext.getHttpServletRequest().getRequestURL().toString();

		Properties urls = pTsvcTesterSvc.getTsvcServer().getWebServicesUrls( wHttpUrl );
		// Properties gives no guaranteed iteration order, so the URL rows may come out in any
		// order.
		Iterator<Map.Entry<Object, Object>> it = urls.entrySet().iterator();
		while( it.hasNext() )
		{
			Map.Entry<Object, Object> wEntry = it.next();
			// Keys and values are cast to String; a non-String entry would throw
			// ClassCastException and abort the page render.
			wSB.append( displayLineUrl( (String)wEntry.getKey(), (String)wEntry.getValue()) );
		}
		return CHtmlDoc.genTable(wSB.toString()) ;
	}

	/**
	 * Builds one table row: the name cell, then a cell with the URL as a link followed by a "Wsdl"
	 * link to the same URL with "?wsdl" appended.
	 */
	String displayLineUrl( String aName , String aUrl )
	{
		StringBuilder wCells = new StringBuilder(); 

		wCells.append( CHtmlDoc.genTCell(CHtmlDoc.genParagraph(aName)) ) ;
		StringBuilder wCell = new StringBuilder();
		wCell.append( CHtmlDoc.genAnchor( aUrl, aUrl ) ) ;
		wCell.append("&nbsp;");
		wCell.append( CHtmlDoc.genAnchor( aUrl + "?wsdl", "Wsdl" ) ) ;

		wCells.append( CHtmlDoc.genTCell(CHtmlDoc.genParagraph(wCell.toString())) ) ;
		return CHtmlDoc.genTLine(wCells.toString()) ;
	}

	private String displayTableHeader( CTsvcTesterContext aContext  )
	{
		StringBuilder wSB = new StringBuilder();
		// The left cell stacks the ids fieldset over the JSON options fieldset, and the right cell
		// holds the configuration fieldset; each cell is styled at half the width.
		wSB.append( CHtmlDoc.genTCell(null, displayFieldsetHeaderIds( aContext ) + displayFieldsetHeaderOptionsJson( aContext ) , STYLE_ALIGNTOP_WIDTH_50PERCENT) ) ;
		wSB.append( CHtmlDoc.genTCell(null, displayFieldsetHeaderConf( aContext ), STYLE_ALIGNTOP_WIDTH_50PERCENT) ) ;
		return CHtmlDoc.genTable(CHtmlDoc.genTLine(wSB.toString())) ;
	}

	private String displayTableHeaderConf( CTsvcTesterContext aContext  )
	{
		StringBuilder wSB = new StringBuilder();
		wSB.append(displayFieldAdxwssTraceOn( aContext ));
		wSB.append(displayFieldAdxwssTraceSize( aContext ));
		// An empty row separates the groups: Adxwss trace, Ixvodex trace, Ixvodex debug, then data
		// format.
		wSB.append( CHtmlDoc.genTLine("") );

		wSB.append(displayFieldIxvodexTraceOn( aContext ));
        wSB.append(displayFieldIxvodexTraceLevel( aContext ));
        wSB.append(displayFieldIxvodexTraceSize( aContext ));
        wSB.append( CHtmlDoc.genTLine("") );
        
		wSB.append(displayFieldIxvodexDebugOn( aContext ));
		wSB.append(displayFieldIxvodexDebugHost( aContext ));
		wSB.append(displayFieldIxvodexDebugPort( aContext ));
		wSB.append( CHtmlDoc.genTLine("") );

		wSB.append(displayFieldDataMode( aContext ));
		
		return CHtmlDoc.genTable(wSB.toString()) ;
	}

	/**
	 * The order here is pool, user, password, language, which is also the order in which
	 * majContext reads them back.
	 */
	protected String displayTableHeaderIds(CTsvcTesterContext aContext  )
	{
		StringBuilder wSB = new StringBuilder();
		wSB.append(displayFieldPoolAlias( aContext ));
		wSB.append(displayFieldCodeUser( aContext ));
		wSB.append(displayFieldPassword( aContext ));
		wSB.append(displayFieldCodeLang( aContext ));
		
		return CHtmlDoc.genTable(wSB.toString()) ;
	}

	@Override
	String displayTableControl( CTsvcTesterContext aContext )
	{
		StringBuilder wSB = new StringBuilder();
		wSB.append( displayBtnsHeader(aContext) );
		return CHtmlDoc.genTable(wSB.toString()) ;
	}

	@Override
	String displayTableIdent( CTsvcTesterContext aContext )
	{
		return "";
	}

	private int findTraceLevelIdx( String aValue )
	{
	    return findValueIdx( ADONIXTRACELEVEL_VALUES, aValue );
	}

    //=============================================================================================================================
	// INTERCEPTION ACTION
	//=============================================================================================================================

	public CServletResponse genDoc( CTsvcTesterContext aContext ) throws CServletException
	{
		// isOk starts true and is checked only after a setheader submission, so any other action
		// never sets the success message.
		boolean isOk = true ;
		
		// Keep in step with the page id passed to super.genDoc below.
		aContext.setCurrent(CTsvcTesterContext.PAGE_TESTER_HEADER);

		// getAction must be non-null here because equals is called on it directly.
		if( aContext.getAction().equals( INPUT_BTN_SETHEADER ) )
		{
			try
			{
				// majContext assigns fields one by one, so when it throws partway through, the
				// fields set before the failure remain in the context.
				isOk = majContext( aContext );
			}
			catch( Throwable wExc )
			{
				// Any Throwable, including a failed integer conversion, is turned into an error
				// text and shown on the page instead of escaping genDoc.
				isOk = false ;
				aContext.setError( CException.eMiniInString(wExc) );
			}
            // The success message needs both conditions: no exception was thrown and the JSON
            // options were accepted.
            if(isOk)
            {
                aContext.setMessage( pResources.getMessage(KEY_MESSAGE_HEADER_MODIFIED) );
            }
		}
		//
		// on edite la page
		//
		if( aContext.mustRedirect() )
		{
			// Redirecting takes priority over rendering whenever the context asks for it, whether
			// or not an update was attempted.
			return pTsvcTesterSvc.redirect( aContext );
		}
		else
		{
			// The page id passed here must match the one set with setCurrent at the start of
			// genDoc.
			return super.genDoc( aContext, CTsvcTesterContext.PAGE_TESTER_HEADER , "POST" , displayPage( aContext ) );
		}
	}
	
	private boolean majContext( CTsvcTesterContext aContext ) throws Exception
	{
		// Only the JSON check clears wOk; all other problems reach genDoc as exceptions.
		boolean wOk = true ;
		aContext.setPoolAlias       ( aContext.getParameter( CTsvcTesterPageHeader.INPUT_TEXT_POOLALIAS ) );
		aContext.setCodeUser        ( aContext.getParameter( CTsvcTesterPageHeader.INPUT_TEXT_CODEUSER ) );
		aContext.setPassword        ( aContext.getParameter( CTsvcTesterPageHeader.INPUT_TEXT_PASSWORD ) );
		aContext.setCodeLang        ( aContext.getParameter( CTsvcTesterPageHeader.INPUT_SELECT_CODELANG ) );

        // Every checkbox is read with getParameterBool, passing the inherited TRUE constant as the
        // second argument.
        aContext.setAdxwssTraceOn   ( aContext.getParameterBool( CTsvcTesterPageHeader.INPUT_CHECK_ADXWSSTRACEON , TRUE   ) );
        aContext.setAdxwssTraceSize ( aContext.getParameterInt ( CTsvcTesterPageHeader.INPUT_TEXT_ADXWSSTRACESIZE ) );

        aContext.setIxvodexTraceOn   ( aContext.getParameterBool( CTsvcTesterPageHeader.INPUT_CHECK_ADONIXTRACEON , TRUE   ) );
        aContext.setIxvodexTraceLevel( aContext.getParameterInt ( CTsvcTesterPageHeader.INPUT_SELECT_ADONIXTRACELEVEL ) );
        aContext.setIxvodexTraceSize ( aContext.getParameterInt ( CTsvcTesterPageHeader.INPUT_TEXT_ADONIXTRACESIZE ) );

        aContext.setIxvodexDebugOn   ( aContext.getParameterBool( CTsvcTesterPageHeader.INPUT_CHECK_ADONIXDEBUGON, TRUE ) );
        aContext.setIxvodexDebugHost ( aContext.getParameter( CTsvcTesterPageHeader.INPUT_TEXT_ADONIXDEBUGHOST    ) );
        aContext.setIxvodexDebugPort ( aContext.getParameterInt ( CTsvcTesterPageHeader.INPUT_TEXT_ADONIXDEBUGPORT    ) );

        // The data format is stored exactly as posted, which is one of the ETsvcDataFormat names
        // offered by the select.
        aContext.setOptionReturn (aContext.getParameter(CTsvcTesterPageHeader.INPUT_SELECT_OPTRETURN));

        // ------------------------------------------------------------------------------------------------------------------------------
        // Json 
        // ------------------------------------------------------------------------------------------------------------------------------
        if( !aContext.setOptionJson( aContext.getParameter(CTsvcTesterPageHeader.INPUT_TEXTAREA_OPTJSON) ) )
        {
            // The JSON is read last, so when it is rejected, every other field has already been
            // updated. Returning false makes genDoc show this error instead of the success
            // message.
            wOk= false ;
            aContext.setError(pResources.getMessage( CTsvcTesterPageHeader.KEY_MESSAGE_HEADER_BADJSONOPT ));
        }
		return wOk ;
	}
}
