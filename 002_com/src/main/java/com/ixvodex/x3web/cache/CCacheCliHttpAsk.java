/*
 * Carries one request to the cache server. It holds a one-character ask code and, depending on
 * that code, one of three things: a CCacheFile for file operations, generator fields (what, root
 * id, id, timestamp, context) for D and W, or nothing for X. It can also hold a CCacheRessource as
 * a buffer. Instances are built from typed arguments, from the XML written by toXml, or from raw
 * URL parameter strings, and are written back out by toUrlParams or toXml. The parameter-string
 * constructor and toUrlParams share the same letter keys and the same three-way split on the ask
 * code, so a change to one must be mirrored in the other.
 */
package com.ixvodex.x3web.cache;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlFacilities;

public class CCacheCliHttpAsk
{
	//Constantes XML:
	final static String TAG_ASK = "cc:ask";
	/**
	 * These tag names are shared by toXml and the XML-flow constructor, so renaming one side stops
	 * the other from reading back what was written.
	 */
	final static String TAG_CACHEFILE = "cc:cachefile";
	final static String TAG_RESSOURCE  = "cc:cacheressource";
	public  static final String PARAM_ASK  = "ask";
	
	//Keys:
	public static final char ASK_UNKNOWN = '?';
	/**
	 * Each code is the first character of the ask parameter; kindAskToString maps these codes to
	 * names and any other character to ASK_UNKNOWN.
	 */
	public static final char ASK_TEST    = 'Z';
	public static final char ASK_FILE    = 'F';
	public static final char ASK_DIR     = 'L';
	public static final char ASK_RES     = 'R';
	public static final char ASK_EXIST   = 'E';
	public static final char ASK_TIME    = 'T';
	public static final char ASK_PUT     = 'P';
	public static final char ASK_ADMIN_X3WORLD = 'X';
	public static final char ASK_WHAT_DISPO = 'D';
	public static final char ASK_WHAT_RES   = 'W';
	
	//Keys and value for file-request (CacheFile)
	public  static final String PARAM_A  = "A";
	public  static final String PARAM_B  = "B";
	public  static final String PARAM_C  = "C";
	public  static final String PARAM_D  = "D";
	public  static final String PARAM_E  = "E";
	public  static final String PARAM_T  = "T";
	public  static final String PARAM_S  = "S";
	public  static final String PARAM_I  = "I";
	public  static final String PARAM_TYPE     = PARAM_A;
	public  static final String PARAM_EXT      = PARAM_B;
	public  static final String PARAM_ID       = PARAM_C;
	public  static final String PARAM_TIMESTAMP= PARAM_D;
	public  static final String PARAM_LANGUAGE = PARAM_E;
	public  static final String PARAM_THEME    = PARAM_T;
	public  static final String PARAM_STYLE    = PARAM_S;
	public  static final String PARAM_APPALIAS = PARAM_I;
	
	//Keys and value for what_request      (CCacheGeneratorWhat)
	public  static final String PARAM_GENWHAT  = PARAM_A;
	public  static final String PARAM_ROOTID   = PARAM_B;
	public  static final String PARAM_WHATID   = PARAM_C;

	/**
	 * Stays null for D, W and X asks built from parameters and for the char-only constructor; the
	 * general branch of toUrlParams needs it set.
	 */
	private CCacheFile  pCacheFile      = null;
	private char        pHttpAsk;
	/**
	 * Zero means not set, so toStringDescr leaves pWhat and pTimeStamp out when they are 0.
	 */
	private int         pWhat = 0;
	private long        pTimeStamp = 0;
	private String      pRootId = null;
	private String      pId = null;
	
	//Ressource associée:
	private CCacheRessource pCacheRessource = null;
	
	private CCacheContext pContext = null;
	
	/**
	 * Root id and id both take aId, and the context is kept in pContext, so getContext returns it
	 * rather than a file.
	 */
	public CCacheCliHttpAsk(char aHttpAsk, int aWhat, String aId, long aTimeStamp, CCacheContext aContext)
	{
		pHttpAsk = aHttpAsk;
		pWhat = aWhat;
		pTimeStamp = aTimeStamp;
		pRootId  = aId;
		pId = aId;
		pContext = aContext;
	}
	
	/**
	 * The context goes into the new CCacheFile with timestamp 0, while pContext stays null, so
	 * getContext falls back to that file.
	 */
	public CCacheCliHttpAsk(char aHttpAsk		,int aType, int aExt, String aId
	                        , CCacheContext aContext)
	{
		pHttpAsk = aHttpAsk;
		pCacheFile = new CCacheFile(aType, aExt, aId, 0, aContext);
	}
	
	public CCacheCliHttpAsk(char aHttpAsk)
	{
		pHttpAsk = aHttpAsk;
	}
	
	public CCacheCliHttpAsk(char aHttpAsk, CCacheFile aCacheFile) 
	{
		pHttpAsk = aHttpAsk;
		pCacheFile = aCacheFile;
	}
	
	/**
	 * Reads back what toXml writes. A CCacheFile and a CCacheRessource are always created here, so
	 * hasBuffer returns true for every ask built this way, whatever the flow holds.
	 */
	public CCacheCliHttpAsk(String aXmlFlow)
	{
		this(CXmlFacilities.extractXmlTagCharValue(aXmlFlow, TAG_ASK));
		
		//Cache File:
		pCacheFile = new CCacheFile(
        		CXmlFacilities.extractXmlTagData(aXmlFlow, TAG_CACHEFILE));
        
        //Cache Ressource:
        pCacheRessource = new CCacheRessource(
        		CXmlFacilities.extractXmlTagData(aXmlFlow, TAG_RESSOURCE));
	}
	
	public CCacheCliHttpAsk(char aHttpAsk, CCacheFile aCacheFile, CCacheRessource aCacheRessource) 
	{
		pHttpAsk = aHttpAsk;
		pCacheFile = aCacheFile;
		pCacheRessource = aCacheRessource;
	}
	
    //Can transform parameters of a CacheFile into a CCacheCliHttpAsk.
	//On doit pouvoir s'assurer que l'on a tous les paramètres obligatoires :
	// si aHttpAsk = D then on doit avoir GeneratorWhat, ....
	//Request : control of mandatory parameters
	// -> ask and, depending on it, a list of other parameters.
	public CCacheCliHttpAsk(String aHttpAsk, String aPA,    String aPB, String aPC, String aPD, String aPE, String aPI)
	                                       //(What,  aRootId, aId, aTimeStamp,    aLanguage,              aApplicationId)
	           throws Exception
	{
		// A null or empty ask fails with PARAM_WRONG. Only the first character is kept, so "DX"
		// acts as ask D.
		if (aHttpAsk == null || aHttpAsk.length() == 0) throw new CCacheException(CCacheException.PARAM_WRONG, "aHttpAsk == null or ''");
		pHttpAsk = aHttpAsk.charAt(0);
		
		if ((pHttpAsk == ASK_WHAT_DISPO)||(pHttpAsk == ASK_WHAT_RES))
		{
			buildAskWhat(aPA, aPB, aPC, aPD, aPE, aPI);
		}
		else if ((pHttpAsk == ASK_ADMIN_X3WORLD) )
		{
			//No pCacheFile, no parameters.
		}
		else
		{
			//Cas général
			pCacheFile = CCacheFile.buildCacheFile(aPA, aPB, aPC
					                               , controlOptionalParam(aPD)
					                               , controlOptionalParam(aPE)
					                               , controlOptionalParam(aPI));
		}
	}
	//Delete param if param value is "null"
	private String controlOptionalParam(String aParam)
	{
		// toUrlParams writes a null field as the text "null" through StringBuilder, so this turns
		// that text back into null when the request is parsed.
		if ("null".equals(aParam)) return null;
		return aParam;
	}


	//Generator call request
	private void buildAskWhat(String aWhat , String aRootId, String aId, String aTimeStamp, String aLanguage, String aApplicationId) 
	     throws Exception
	{
			//GeneratorWhat:
			try {pWhat = Integer.parseInt(aWhat);}
			catch (Exception e){throw new CCacheException(CCacheException.PARAM_WRONG, "bad GeneratorWhat=[" + aWhat + "]");}
	
			//RootId:
			if (aRootId == null || aRootId.length() == 0) throw new CCacheException(CCacheException.PARAM_WRONG, "aRootId == null or ''");
			// Root id is mandatory. A null or empty id is stored as the empty string, which
			// toUrlParams then writes as "C=".
			pRootId = aRootId;
			
			//Id:
			if (aId == null || aId.length() == 0 ) pId = ""; else pId = aId;
			
			//TimeStamp:
			if (aTimeStamp != null && aTimeStamp.length() != 0)
			{
				// A missing timestamp gives 0; "1234" gives 1234, and "12a" fails with
				// PARAM_WRONG, just as a non-numeric generator what does above.
				pTimeStamp = 0;
				try {pTimeStamp = Long.parseLong(aTimeStamp);}
				catch (Exception e){throw new CCacheException(CCacheException.PARAM_WRONG, "bad TimeStamp=[" + aTimeStamp + "]");}
			}
			else pTimeStamp = 0;
			
			//Contexte:
			pContext = new CCacheContext(aLanguage, aApplicationId);
	}
	
	//===============================================
	//GET (& clone ?)
	//===============================================
	public char getWhat()
	{
		// Returns the ask code, not the generator number; getGeneratorWhat returns that.
		return pHttpAsk;
	}
	
	public int getGeneratorWhat()
	{
		return pWhat;
	}
	
	public long getTimeStamp()
	{
		return pTimeStamp;
	}
	
	public String getId()
	{
		return pId;
	}

	public String getRootId()
	{
		return pRootId;
	}
	
	public CCacheFile getCacheFile()
	{
		return pCacheFile;
	}
	
	public CCacheContext getContext()
	{
		// CCacheFile is a CCacheContext subtype, so a file ask answers with its file's language
		// and application id; the result is null when neither is set.
		if (pContext != null) return pContext;
		return pCacheFile;
	}

    //===============================================
    //Access to buffer cache: (!! get return the string pointor)
    //===============================================
	public String getBuffer()
	{
		// When there is no resource, getBuffer gives null and getBufferlength gives 0.
		if (pCacheRessource == null) return null;
		return pCacheRessource.getContent();
	}

	public int     getBufferlength()
	{
		if (pCacheRessource == null) return 0;
		return pCacheRessource.getLength();
	}
	
	public boolean hasBuffer()
	{
		return (pCacheRessource != null);
	}
	
	//===============================================
	//===============================================
	
	@Override
	public String toString()
	{
		return this.toStringDescr();
	}
	
    public String toStringDescr()
    {
       // Fields are added in a fixed order, leaving out zero numbers and a null id; the file,
       // context and resource each append their own description.
       StringBuilder wSB = new StringBuilder(128);
      
       //Ask
       CStringFacilities.addInStringDescr(wSB, PARAM_ASK,
    		   CCacheCliHttpAsk.kindAskToString(pHttpAsk));
       
       //GeneratorWhat
       if (pWhat != 0)
    	   CStringFacilities.addInStringDescr(wSB, PARAM_GENWHAT, pWhat);
       
       //TimeStamp
       if (pTimeStamp != 0)
    	   CStringFacilities.addInStringDescr(wSB, PARAM_TIMESTAMP, pTimeStamp);
       
       //Id
       if (pId != null)
           CStringFacilities.addInStringDescr(wSB, PARAM_ID, pId);
       
       //GetFile - Resource
       if (pCacheFile != null)
    	   wSB.append(pCacheFile.toString());
       
       //Context
       if (pContext != null)
    	   wSB.append(pContext.toString());
       
       //Has a Buffer ?
       if (pCacheRessource != null)
    	   wSB.append(pCacheRessource.toStringDescr());
      
       return wSB.toString();
    }
	
	public String toParams()
	{
		// Gives the same string as toUrlParams.
		return toUrlParams();
	}
	
	/*
	  Transformation de la requête en string.
	  Parameter of this REQUEST (in url parameters (encoded).
	*/
	public String toUrlParams()
	{
		// For a D ask with what 5, root id R, empty id, no timestamp, language fr and application
		// id S1+PROD, this gives ask=D&A=5&B=R&C=&D=0&E=fr&I=S1%2BPROD&, trailing ampersand
		// included. An X ask gives just ask=X.
		StringBuilder wSB = new StringBuilder(128);
		
		//Type:
		wSB.append(PARAM_ASK).append('=').append(pHttpAsk);
		
		if ((pHttpAsk == ASK_WHAT_DISPO)||(pHttpAsk == ASK_WHAT_RES))
		{
			wSB.append('&');
			wSB.append(PARAM_GENWHAT).append('=').append(pWhat).append('&');
			wSB.append(PARAM_ROOTID).append('=').append(pRootId).append('&');
			wSB.append(PARAM_WHATID).append('=').append(pId).append('&');
			wSB.append(PARAM_TIMESTAMP).append('=').append(pTimeStamp).append('&');
			// pContext must be set here, as it is by buildAskWhat and by the first constructor.
			wSB.append(PARAM_LANGUAGE).append('=').append(pContext.getLanguage()).append('&');
			wSB.append(PARAM_APPALIAS).append('=').append(pContext.getEncodedApplicationId()).append('&');
		}
		else if ((pHttpAsk == ASK_ADMIN_X3WORLD) )
		{
			//No param.
		}
		else //Cas général, CCacheFile Id...
		{
			// Needs pCacheFile. The application id is URL-encoded so that a '+' in it survives
			// decoding.
			wSB.append('&');
			wSB.append(PARAM_TYPE).append('=').append(pCacheFile.getType()).append('&');
			wSB.append(PARAM_EXT).append('=').append(pCacheFile.getExt()).append('&');
			wSB.append(PARAM_ID).append('=').append(pCacheFile.getId()).append('&');
			wSB.append(PARAM_TIMESTAMP).append('=').append(pCacheFile.getTimeStamp()).append('&');
			wSB.append(PARAM_LANGUAGE).append('=').append(pCacheFile.getLanguage()).append('&');
			wSB.append(PARAM_APPALIAS).append('=').append(pCacheFile.getEncodedApplicationId()).append('&');
	    }
		return(wSB.toString());
	}
	
	public String toXml()
	{
		// Writes only the ask code, the file and the resource. Generator fields and pContext are
		// not part of the XML, so the XML constructor recovers only those three.
		StringBuilder wSB = new StringBuilder(128);
		
		//Type:
		wSB.append(CXmlFacilities.genXmlOneTag(TAG_ASK, String.valueOf(pHttpAsk)));
		
		//Identificateur relatif:
		if (pCacheFile != null)
		{
			wSB.append(CXmlFacilities.genXmlOneTag(TAG_CACHEFILE, pCacheFile.toXml()));
		}
		
		//Flux de Ressource:
		if (pCacheRessource != null)
		{
			wSB.append(CXmlFacilities.genXmlOneTag(TAG_RESSOURCE, pCacheRessource.toXml()));
		}
		
		return(wSB.toString());
	}

	///////////////////////////////////
	//     Static
	///////////////////////////////////
	public static String kindAskToString(String aKindAsk)
	{
		// Null or empty input falls back to '?', which the switch below names ASK_UNKNOWN.
		char wChar = ASK_UNKNOWN; //Cas d'erreur.
		if (aKindAsk != null && (aKindAsk.length() > 0))
		{
			wChar = aKindAsk.charAt(0);
		}
		return kindAskToString(wChar);
	}

	public static String kindAskToString(char aKindAsk)
	{
		// Any character other than the ten codes, '?' included, gives ASK_UNKNOWN.
		switch (aKindAsk)
		{
		   case ASK_TEST     : return("ASK_TEST");
		   case ASK_RES      : return("ASK_RES");
		   case ASK_FILE     : return("ASK_FILE");
		   case ASK_DIR      : return("ASK_DIR");
		   case ASK_EXIST    : return("ASK_EXIST");
		   case ASK_TIME     : return("ASK_TIME");
		   case ASK_PUT      : return("ASK_PUT");
		   case ASK_ADMIN_X3WORLD   : return("ASK_ADMIN_X3WORLD");
		   case ASK_WHAT_DISPO      : return("ASK_WHAT_DISPO");
		   case ASK_WHAT_RES        : return("ASK_WHAT_RES");
		}
		return ("ASK_UNKNOWN");
	}
}
