/*
 * Holds one transport request: server, service, dossier, language, method, id and an optional time
 * stamp. It is built either from HTTP request parameters or directly by package code. The method
 * text is matched once to a numeric code, which then drives the isMethodFile tests and the
 * generator kind. The id doubles as a stamp when it parses as a number, and a positive millisecond
 * stamp given to the package constructor overrides it. The same fields are rendered for traces,
 * plain text, HTML lists and URL query fragments.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.generator.util.CGeneratorX3Entity;
import com.ixvodex.x3web.servlet.CHtmlDoc;

import javax.servlet.http.HttpServletRequest;

/**
 *  Une demande de génération
 */
 public class CTransportAsk implements ILocker,IDescriber,ITraceDescriber
 {
	/**
	 * Method texts accepted by convertMethod; matching is exact and case-sensitive.
	 */
	public static final String  METHODE_FILE_FENS  = "WINDOW - FENS";
	public static final String  METHODE_FILE_FENW  = "WINDOW - FENW";
	public static final String  METHODE_FILE_FENT  = "WINDOW - FENT";
	public static final String  METHODE_FILE_PROF  = "PROFILE";
	public static final String  METHODE_FILE_WEBS  = "WEB SERVICE";
	public static final String  METHODE_FILE_XSD   = "WEB SERVICE SCHEMA";
	public static final String  METHODE_FILE_STY   = "STYLE";
	public static final String  METHODE_FILE_DOSPAR= "FOLDER PARAMETERS";
	public static final String  METHODE_FILE_SOLLIB= "SOLUTION LIBS";


	/**
	 * Internal codes paired with the texts above; 0 means no match.
	 */
	private static final int    METHODE_N_FILE_FENS  = 23 ;
	private static final int    METHODE_N_FILE_FENW  = 22 ;
	private static final int    METHODE_N_UNKNOWN    = 0;
	private static final int    METHODE_N_FILE_FENT    = 27 ;
	private static final int    METHODE_N_FILE_PROF    = 28 ;
	private static final int    METHODE_N_FILE_WEBS    = 29 ;
	private static final int    METHODE_N_FILE_XSD     = 33 ;
	private static final int    METHODE_N_FILE_STY     = 30 ;
	private static final int    METHODE_N_FILE_DOSPAR  = 31 ;
	private static final int    METHODE_N_FILE_SOLLIB  = 32 ;


	public static final String  METHODE_UNKNOWN      = "UNKNOWN"           ;
	public static final String  PARAM_ID             = "id"         ;
	public static final String  PARAM_MANUALASK      = "manualask" ;
	public static final String  PARAM_ADAPIAPPLI     = "adapiappli" ;  // ADAPI application
	public static final String  PARAM_SERVER         = "server"     ;
	public static final String  PARAM_SERVICE        = "service"    ;
	public static final String  PARAM_DOSSIER        = "dossier"    ;
	public static final String  PARAM_LANGUAGE       = "language"   ;
	public static final String  PARAM_METHODE        = "method"     ;
	public static final String  PARAM_STAMP          = "Stamp"      ;

	private static final char   PATTERN_CHAR         = '*'          ;


	private String pAdapiApplicationId;
	private String pDossier ;
	private String pId      ;
	private String pLanguage;
	private boolean pManualAsk = false;
	private String pMethod  ;
	private int    pMethodNum;
	private int    pPort    ;
	private String pServer  ;
	private String pService ;
	/**
	 * Stamp text and its millisecond value: null and 0 when no stamp was given, null and -1 when a
	 * non-empty id is not a valid stamp.
	 */
	private String pStamp   = null   ;
	private long   pStampMillisec = 0;


    //=======================================================
	public CTransportAsk(final HttpServletRequest aRequest)
	{
		//=======================================================
		pManualAsk        = aRequest.getParameter(PARAM_MANUALASK)!=null ;
		// Parameters absent from the request stay null; manualask counts as set whenever it is
		// present, even with an empty value.
		pAdapiApplicationId = aRequest.getParameter (PARAM_ADAPIAPPLI) ;
		pServer           = aRequest.getParameter (PARAM_SERVER)    ;
		// service keeps its raw text, while setService also derives the numeric port from it.
		setService(aRequest.getParameter(PARAM_SERVICE));
		pDossier          = aRequest.getParameter (PARAM_DOSSIER)   ;
		pLanguage         = aRequest.getParameter (PARAM_LANGUAGE)  ;
		pMethod           = aRequest.getParameter (PARAM_METHODE)   ;
		pMethodNum        = convertMethod(pMethod)                  ;
		setIdAndStamp(aRequest.getParameter (PARAM_ID))             ;
	}

	//------------------
	CTransportAsk( final String aAdapiApplicationId,final String aServer,final String aService,
					final String aDossier,final String aLanuage,final String aMethode,
					final String aId, final long aMillisecsStamp)
					//------------------
	{
		pAdapiApplicationId = aAdapiApplicationId;
		pServer    = aServer         ;
		setService(aService);
		pDossier   = aDossier        ;
		pLanguage  = aLanuage        ;
		pMethod    = aMethode        ;
		pMethodNum = convertMethod(pMethod)                  ;
		// Order matters: setIdAndStamp may set a stamp from the id, then a positive
		// aMillisecsStamp replaces it. A value of 0 or less keeps the id-derived values.
		setIdAndStamp(aId);
		setStampWithMillisecs(aMillisecsStamp);
	}
	//=======================================================

	//-----------------------------------------------------------
	private int convertMethod(final String aMethod)
	//-----------------------------------------------------------
	{
		// Null or any unlisted text, including a different case such as "profile", gives
		// METHODE_N_UNKNOWN.
		if (aMethod == null) return METHODE_N_UNKNOWN      ;

		if (aMethod.equals(METHODE_FILE_FENW))  return METHODE_N_FILE_FENW ;
		if (aMethod.equals(METHODE_FILE_FENS))  return METHODE_N_FILE_FENS ;
		if (aMethod.equals(METHODE_FILE_FENT))  return METHODE_N_FILE_FENT ;
		if (aMethod.equals(METHODE_FILE_PROF))  return METHODE_N_FILE_PROF ;
		if (aMethod.equals(METHODE_FILE_WEBS))  return METHODE_N_FILE_WEBS ;
		if (aMethod.equals(METHODE_FILE_XSD))   return METHODE_N_FILE_XSD  ;
		if (aMethod.equals(METHODE_FILE_STY))   return METHODE_N_FILE_STY  ;
		if (aMethod.equals(METHODE_FILE_DOSPAR))return METHODE_N_FILE_DOSPAR;
		if (aMethod.equals(METHODE_FILE_SOLLIB))return METHODE_N_FILE_SOLLIB;

		return METHODE_N_UNKNOWN;
	}

	public String getAdapiApplicationId()
	{
		return pAdapiApplicationId;
	}

	 public String getDossier()
	 { return pDossier ; }

	String getGeneratorX3EntityLib()
	{
		// Unknown methods pass kind 0 to kindToKindLib.
		return CGeneratorX3Entity.kindToKindLib(getGeneratorX3Entity()) ;
	}

	/**
	 * Maps each recognised method to a fixed generator kind code, checked in this order; an
	 * unknown method gives 0.
	 */
	int getGeneratorX3Entity()
	{
		if (isMethodFileFENS()  ) return 210 ;
		if (isMethodFileFENW()  ) return 200 ;
		if (isMethodFileFENT()  ) return 220 ;
		if (isMethodFilePROF()  ) return 230 ;
		if (isMethodFileWEBS()  ) return 240 ;
		if (isMethodFileXSD ()  ) return 245 ;
		if (isMethodFileSTY ()  ) return 250 ;
		if (isMethodFileDOSPAR()) return 270 ;
		if (isMethodFileSOLLIB()) return 260 ;
		return 0;
	}

	private String getHtmlInfo(final String aName,final String aValue)
	{
		return CHtmlDoc.genLine(CStringFacilities.toStringDescr(aName,aValue));
	}

	/**
	 * Lists six fields as an HTML list; the adapi application id and the stamp are left out.
	 */
	public String getHtmlInfos()
	{
		final StringBuilder             wSB = new StringBuilder() ;
		wSB.append(getHtmlInfo("server"  ,pServer  ));
		wSB.append(getHtmlInfo("service" ,pService ));
		wSB.append(getHtmlInfo("dossier" ,pDossier ));
		wSB.append(getHtmlInfo("language",pLanguage));
		wSB.append(getHtmlInfo("method"  ,pMethod  ));
		wSB.append(getHtmlInfo("id"      ,pId      ));

		return CHtmlDoc.genUList(wSB.toString());
	}

	public String getId()
	{ return pId; }

	public String getLanguage()
	{ return pLanguage; }

	public String getMethod()
	{ return pMethod ; }

	public long getMillisecsStamp()
	{ return pStampMillisec ; }

	public String getServer()
	{ return pServer ; }

	/**
	 * Returns the port parsed from the service text, not the text itself, or -1 when that text was
	 * not an integer.
	 */
	public int getService()
	{ return pPort ; }

	/**
	 * A missing stamp yields the text "null" rather than null, as String.valueOf does for a null
	 * reference.
	 */
	public String getStampInString()
	{ return String.valueOf(pStamp) ; }

	public boolean hasStamp()
	{
		return (pStamp != null);
	}

	@Override
	public boolean isAlive()
	{
		// Always reports alive; nothing in the ask can end that state.
		return true;
	}

	public boolean isMethodFileFENS()
	{ return pMethodNum == METHODE_N_FILE_FENS ; }

	public boolean isMethodFileWEBS()
	{ return pMethodNum == METHODE_N_FILE_WEBS ; }

	public boolean isMethodFileXSD()
	{ return pMethodNum == METHODE_N_FILE_XSD ; }

	public boolean isMethodFileSTY()
	{ return pMethodNum == METHODE_N_FILE_STY ; }

	public boolean isMethodFileDOSPAR()
	{ return pMethodNum == METHODE_N_FILE_DOSPAR ; }

	public boolean isMethodFileSOLLIB()
	{ return pMethodNum == METHODE_N_FILE_SOLLIB ; }

	/**
	 * True both when no method was given and when the text matched none of the known ones.
	 */
	public boolean isMethodUknown()
	{ return pMethodNum == METHODE_N_UNKNOWN    ; }


	public boolean isMethodFileFENW()
	{ return pMethodNum == METHODE_N_FILE_FENW ; }

	public boolean isMethodFileFENT()
	{ return pMethodNum == METHODE_N_FILE_FENT ; }

	public boolean isMethodFilePROF()
	{ return pMethodNum == METHODE_N_FILE_PROF ; }

	public boolean isMethodManual()
	{
		return pManualAsk ;
	}

	/**
	 * Always false for this type.
	 */
	public boolean isMethodWithList()
	{return false;}

	/**
	 * Requires a non-null id, since indexOf is called on it directly. True when '*' occurs
	 * anywhere, e.g. "AB*".
	 */
	boolean hasPatternId()
	{
		return (getId().indexOf(PATTERN_CHAR) > -1);
	}

	/**
	 * The id is always stored. A non-empty id that Long.parseLong accepts also becomes the stamp,
	 * with its milliseconds from CCacheCli.timeStampToMillisecs. If either step throws, the stamp
	 * is cleared and millis set to -1, so "ABC" gives null and -1. A null or empty id leaves both
	 * stamp fields as they were.
	 */
	private void setIdAndStamp(final String aIdOrStamp)
	{
		pId          = aIdOrStamp ;
		if((aIdOrStamp != null)&&(aIdOrStamp.length()>0))
		{
			try
			{
			 Long.parseLong(aIdOrStamp);
			 pStamp = aIdOrStamp;
			 pStampMillisec = CCacheCli.timeStampToMillisecs(aIdOrStamp);
			}
			catch(Exception e)
			{
				pStamp = null;
				pStampMillisec = -1;
			}
		}
	}

		/**
		 * The port becomes -1 for null or non-integer text, since Integer.parseInt throws for
		 * both; "1234" gives 1234.
		 */
		private void setService(final String aService)
	{
		pService = aService;
		try
		{
	 		pPort = Integer.parseInt(aService);
 		}
		catch(Exception e)
		{
			pPort = -1;
		}
	}

	/**
	 * Only positive values apply; the text stamp is then rebuilt from the milliseconds so both
	 * fields agree.
	 */
	private void setStampWithMillisecs(final long aMillisecsStamp)
	{
		if(aMillisecsStamp > 0)
		{
		 pStampMillisec = aMillisecsStamp;
		 pStamp = CCacheCli.millisecsToTimeStamp(pStampMillisec);
		}
	}


	public String toHtml()
	{
		final StringBuilder wSB = new StringBuilder();
		return wSB.toString(); }

	@Override
	public String toString()
	{ return toStringDescr(); }

	/**
	 * Traces all eight fields, the stamp with both its text and milliseconds; addDescrInSB writes
	 * the same set in the same order as plain text.
	 */
	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB)
	{
		aTB.appendDescr(PARAM_ADAPIAPPLI,pAdapiApplicationId);
		aTB.appendDescr(PARAM_SERVER  ,pServer  ) ;
		aTB.appendDescr(PARAM_SERVICE ,pService ) ;
		aTB.appendDescr(PARAM_DOSSIER ,pDossier ) ;
		aTB.appendDescr(PARAM_LANGUAGE,pLanguage) ;
		aTB.appendDescr(PARAM_METHODE ,pMethod  ) ;
		aTB.appendDescr(PARAM_ID      ,pId      ) ;
		aTB.appendDescr(PARAM_STAMP   ,pStamp   , pStampMillisec) ;
		return aTB ;
	}

	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB)
	{
		CStringFacilities.addInStringDescr(aSB,PARAM_ADAPIAPPLI,pAdapiApplicationId);
		CStringFacilities.addInStringDescr(aSB,PARAM_SERVER  ,pServer  ) ;
		CStringFacilities.addInStringDescr(aSB,PARAM_SERVICE ,pService ) ;
		CStringFacilities.addInStringDescr(aSB,PARAM_DOSSIER ,pDossier ) ;
		CStringFacilities.addInStringDescr(aSB,PARAM_LANGUAGE,pLanguage) ;
		CStringFacilities.addInStringDescr(aSB,PARAM_METHODE ,pMethod  ) ;
		CStringFacilities.addInStringDescr(aSB,PARAM_ID      ,pId      ) ;
		CStringFacilities.addInStringDescr(aSB,PARAM_STAMP   ,pStamp   , pStampMillisec) ;
		return aSB;
	}

	/**
	 * Used as the starting StringBuilder capacity in toStringDescr; longer descriptions just grow
	 * the buffer.
	 */
	@Override
	public int getLengthOfDescr()
	{
		return 128 ;
	}

	public String toStringDescr()
	{
		final StringBuilder wSB = CTransportAsk.this.addDescrInSB(new StringBuilder(getLengthOfDescr()));

		return wSB.toString();
	}

	/**
	 * Ignores its argument and returns only the parameter part, each pair led by '&' so it can
	 * follow an existing query. Values are appended raw, and nulls show as "null". The stamp is
	 * not included, though a numeric id carries it.
	 */
	public String toUrl(@SuppressWarnings("unused")final String aUrl)
	{
		final StringBuilder             wSB = new StringBuilder() ;

		wSB.append('&').append(CTransportAsk.PARAM_ADAPIAPPLI).append('=').append(pAdapiApplicationId);
		wSB.append('&').append(CTransportAsk.PARAM_SERVER  ).append('=').append(pServer  );
		wSB.append('&').append(CTransportAsk.PARAM_SERVICE ).append('=').append(pService );
		wSB.append('&').append(CTransportAsk.PARAM_DOSSIER ).append('=').append(pDossier );
		wSB.append('&').append(CTransportAsk.PARAM_LANGUAGE).append('=').append(pLanguage);
		wSB.append('&').append(CTransportAsk.PARAM_METHODE ).append('=').append(pMethod  );
		wSB.append('&').append(CTransportAsk.PARAM_ID      ).append('=').append(pId      );

		return wSB.toString();
	}

	@Override
	public String whoIAm()
	{
		final StringBuilder wSB = new StringBuilder();
		// Tags the lock owner with the class name and this object's hashCode.
		wSB.append("CTransportAsk").append('_').append(this.hashCode()) ;
		return CStringFacilities.toStringDescr("ILocker",wSB.toString());
	}

 }
