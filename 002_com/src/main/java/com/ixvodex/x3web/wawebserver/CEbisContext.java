package com.ixvodex.x3web.wawebserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.encoder.CCrypton;

/**
 * Informations décrivant une connexion ADAPI.
 */
public class CEbisContext implements IDescriber, ITraceDescriber
{
	static final String CRYPTED_NAME    = "Crypted...";

  /** Variable Vide */
	private static final String EMPTY   = "";

  /**
   * Text fields start as EMPTY so the describers and getters never return null before init.
   */
  private String	pAdapiApplicationId    = EMPTY;
  /**
   * Null here means the cache folder is not computed yet. getAdxCacheFolderId fills it lazily, and
   * setCacheAdapiApplicationId clears it.
   */
  private String	pAdxCacheFolderId = null;	
  private String 	pAdxFolderId      = EMPTY;
  private String 	pAdxHostname      = EMPTY;
  private String 	pAdxLanguage      = EMPTY;
  private String  pAdxMainRuntime   = EMPTY;
  private String 	pAdxPassWord      = EMPTY;
  /** Le numero de port TCP/IP sous forme de chaine */
  private String 	pAdxService       = EMPTY;
  private String 	pAdxSolutionId    = EMPTY;
  private String 	pAdxUserId        = EMPTY;
  private String	pCacheAdapiApplicationId = EMPTY;
  private String 	pConnectDate      = EMPTY;
  private String 	pConnectShortDate = EMPTY;
  private String 	pConnectHour      = EMPTY;
  private String 	pDate             = EMPTY;
  private String 	pDateLastRequest  = EMPTY;
  /** Reference sur le client Ebis */
  CEbisClient		  pEbisClient;

  /** Heures des dernieres requetes */
  private String 	pHourLastRequest  = EMPTY;
  /** Connexion en local */
  private boolean	pLocalConnection = false;
  /******************** login/password OS ***************************/
  private String 	pLoginName        = EMPTY;
  private String 	pLoginPassword     = EMPTY;
  /**
   * The count starts at 1 for the connection that created this context; addNbConn adds the later
   * ones.
   */
  private int     pNbConn = 1;
  private int  		pServiceInt = 0;
  /** Taille des reponses completes cumulees */
  private long 		pStatFullSizeReply;
  /** Nbr d'ouvertures cumulees */
  private long		pStatNbOpen;
  /** Nbr de page differentes cumulees */
  private long 		pStatNbPage;

  /** Nbr de paquets cumulees */
  private long 		pStatNbRequest;
  /** Taille des reponses cumulees */
  private long 		pStatSizeReply;

  /** Taille des requetes cumulees */
  private long 		pStatSizeRequest;
  
  /**
	 * Constructeur.
	 *
	 * @param aTracer Générateur de traces (non conservé).
	 * @param aEbisClient Le client Ebis.
	 */
	public CEbisContext(ITracer aTracer, CEbisClient aEbisClient) {
		// pEbisClient must not be null. getAdxProfile, getAdxUserId and getLanguage call it
		// without a check.
		pEbisClient = aEbisClient;
	}

  /**
   * Ajoute la description dans le StringBuilder.
   * @param aSB StringBuilder
   * @return le StringBuilder reçu
   * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
   */
  public StringBuilder addDescrInSB(StringBuilder aSB)
  {
    CStringFacilities.addInStringDescr(aSB, "Name", pAdxUserId);
    CStringFacilities.addInStringDescr(aSB, "Language", pAdxLanguage);
    CStringFacilities.addInStringDescr(aSB, "HostName", pAdxHostname);
    CStringFacilities.addInStringDescr(aSB, "Port", pAdxService);
    CStringFacilities.addInStringDescr(aSB, "Folder", pAdxFolderId);

    return aSB;
  }

  /**
   * Ajoute une description à une TraceBuffer.
   * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
   */
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
    aTB.appendDescr("AdxUserId", new String[]{ pAdxUserId });
    aTB.appendDescr("AdxLanguage", new String[]{ pAdxLanguage });
    aTB.appendDescr("HostName", new String[]{ pAdxHostname });
    aTB.appendDescr("Port", new String[]{ pAdxService });
    aTB.appendDescr("Folder", new String[]{ pAdxFolderId });
    return aTB;
  }

  public void addFullSizeReply(int aSize)
	{
	  // The int is widened to long before adding, so large cumulated sizes do not wrap at the int
	  // limit.
	  pStatFullSizeReply = pStatFullSizeReply + (long) aSize;
	}

  /**
   * Incrément du nombre de connexions &agrave; partir de ce contexte
   */
  public void addNbConn()
	{
	  pNbConn++;
  }

  public void addNbOpen()
  {
	  pStatNbOpen++;
  }

	public void addNbPage(int aNbPage)
	{
	  pStatNbPage = pStatNbPage + (long) aNbPage;
	}

	public void addSizeReply(int aSize)
	{
  	pStatSizeReply = pStatSizeReply + (long) aSize;
	}

  public void addSizeRequest(int aSize)
	{
  	pStatSizeRequest = pStatSizeRequest + (long) aSize;
	}

  void countOneRequest(boolean isRequestToIxvodex)
  {
    // The last-request date and time are updated on every call. The request counter grows only for
    // requests sent to Ixvodex.
    setCurrentHourLastRequest();
    setCurrentDateLastRequest();
    if (isRequestToIxvodex)
    {
    pStatNbRequest++;
    }
  }

  // Le folder est la partie qui suit le '+' de l'applicationId du cache
  private String extractFolderIdFromCacheAdapiApplicationId()
  {
    String wFolder = EMPTY;
    int wPos = (pCacheAdapiApplicationId != null) ? pCacheAdapiApplicationId.indexOf('+') : -1;
    // At least two characters must follow the first '+'. "SOL+AB" gives "AB", while "SOL+A",
    // "SOL+" and a string without '+' give EMPTY.
    if (wPos > -1 && wPos + 1 < pCacheAdapiApplicationId.length() - 1)
    {
      wFolder = pCacheAdapiApplicationId.substring(wPos + 1);
    }
    return wFolder;
  }

  /**
   * @return String
   */
  String getAdapiApplicationId()
  {
    return pAdapiApplicationId;
  }

  String getAdxCacheFolderId() {
  	// The value is computed once and reused until setCacheAdapiApplicationId clears it.
  	if (pAdxCacheFolderId == null) {
  		pAdxCacheFolderId = extractFolderIdFromCacheAdapiApplicationId();
  	}
  	return pAdxCacheFolderId;
  }
  
  /**
   * Donne le id du folder de la connexion 
   */
  String getAdxFolderFullId()
  {
    return pAdxFolderId;
  }

  public String getAdxFolderId() {
		String wFolderId = pAdxFolderId;
		if (pAdxFolderId != null) {
			// Only the text after the first '@' is kept, so "a@b@c" gives "b@c". Without '@' the
			// full value is returned.
			int wPos = pAdxFolderId.indexOf('@');
			if (wPos > -1) {
				wFolderId = pAdxFolderId.substring(wPos + 1);
			}
		}
		return wFolderId;
	}

  String getAdxHostname()
  {
    return pAdxHostname;
  }
  
  String getAdxMainRuntime()
	   {
	     return pAdxMainRuntime;
	   }
  
  public String getAdxPassWord()
  {
    return pAdxPassWord;
  }

  /**
   * Donne le profil x3 de la connexion 
   */
  String getAdxProfile()
  {
  	String wX3Profile = EMPTY;
  	// While the client is connected, the live Ixvodex context is used; otherwise the result is
  	// EMPTY. getAdxUserId and getLanguage follow the same rule, but fall back to the stored value
  	// instead.
  	if (pEbisClient.isConnected()) {
  		wX3Profile = pEbisClient.getAdapiClient().getIxvodexContext().getX3Profil();
  	}
    return wX3Profile;
  }

  String getAdxService()
  {
    return pAdxService;
  }
  
  int getAdxServiceInt()
  {
    return pServiceInt;
  }

  String getAdxSolutionId()
  {
    return pAdxSolutionId;
  }

  public String getAdxUserId()
  {
  	String wAdxUserId = pAdxUserId;
  	if (pEbisClient.isConnected()) {
  		wAdxUserId = pEbisClient.getAdapiClient().getIxvodexContext().getX3UserId();
  	}
    return wAdxUserId;
  }

  /**
   * @return String
   */
  String getCacheAdapiApplicationId()
  {
    return pCacheAdapiApplicationId;
  }

  /**
   * @return String
   */
  public String getConnectDate()
	{
	  return pConnectDate;
  }

  public String getConnectHour() 
  {
  	return pConnectHour;
  }

  public String getConnectShortDate() 
  {
  	return pConnectShortDate;
  }

  public String getCurrentDateLastRequest()
  {
    return pDateLastRequest;
  }

  public String getCurrentHourLastRequest()
  {
    return pHourLastRequest;
  }

  /**
   * @return String
   */
  public String getDate()
	{
	  return pDate;
	}

  public String getFullSizeReply()
	{
	  return String.valueOf(pStatFullSizeReply);
	}
  
  /**
   * @return String
   */
  public String getLanguage()
	{
  	String wAdxLanguage = pAdxLanguage;
  	if (pEbisClient.isConnected()) {
  		wAdxLanguage = pEbisClient.getAdapiClient().getIxvodexContext().getX3Language();
  	}
  	return wAdxLanguage;
	}

  /**
   * Longueur de descr
   */
  public int getLengthOfDescr()
  {
    // This length is the initial capacity of the builder used by toStringDescr.
    return 256;
  }
  /**
   * @return String
   */
  public String getLoginName()
	{
	  return pLoginName;
	}

  /**
   * @return String
   */
  public String getLoginPassword()
	{
	  return pLoginPassword;
	}

  /**
   * Raccourci pour getAdxUserId
   */
  public String getName()
  {
    return getAdxUserId();
  }

  public String getNbOpen()
  {
    return String.valueOf(pStatNbOpen);
  }

	public String getNbPage()
	{
	  return String.valueOf(pStatNbPage);
	}

  public String getNbRequest()
	{
	  return String.valueOf(pStatNbRequest);
	}

  String getShowableAdxUserId() {
		String wAdxUserId = getAdxUserId();
		// Values with the encrypted prefix are shown as CRYPTED_NAME, so the stored text never
		// reaches a display.
		if (CCrypton.isCryptedPrefixedString(wAdxUserId)) {
			wAdxUserId = CRYPTED_NAME;
		}
		return wAdxUserId;
	}

  String getShowableLoginName() {
		String wLoginName = getLoginName();
		if (CCrypton.isCryptedPrefixedString(wLoginName)) {
			wLoginName = CRYPTED_NAME;
		}
		return wLoginName;
	}

  /**
   * @return String
   */
  public String getSizeReply()
	{
	  return String.valueOf(pStatSizeReply);
	}

  /**
   * @return String
   */
  public String getSizeRequest()
	{
	  return String.valueOf(pStatSizeRequest);
	}

	/**
	 * @return String
	 */
	public String getStringNbComm()
	{
	  return String.valueOf(pNbConn);
	}

  boolean hasAdxCacheFolderId() {
  	// This is true whenever the derived cache folder differs from the folder after '@'. A cache id
  	// without a usable '+' part gives EMPTY, so the result is true unless the folder id is empty
  	// too.
  	return getAdxCacheFolderId().equals(getAdxFolderId()) == false;
  }
  
  void init(CRequestConfig aRequestConfig)
  {
    // Most setters here keep the previous value on null or empty input. setPassWord,
    // setAdxMainRuntime, setAdapiApplicationId and setAdxSolutionId store the value as given.
    // setApplication and setDate fail on null.
    setLanguage(aRequestConfig.getUserLang());
    setLoginName(aRequestConfig.getStrParam("ixvodex.os.user"));
    setLoginPassword(aRequestConfig.getStrParam("ixvodex.os.password"));
    setApplication(aRequestConfig.getUserApplication());
    setName(aRequestConfig.getStrParam("user.user"));
    setPassWord(aRequestConfig.getStrParam("user.password"));
    setDate(aRequestConfig.getStrParam("user.date"));
    setAdxHostname(aRequestConfig.getAdxServerHost());
    setAdxService(aRequestConfig.getAdxService());
    setAdapiApplicationId(aRequestConfig.getAdapiApplicationId());
    // This also clears the cached folder, so the next getAdxCacheFolderId works from the new id.
    setCacheAdapiApplicationId(aRequestConfig.getCacheAdapiApplicationId());
    setAdxSolutionId(aRequestConfig.getAdxSolutionId());
    setAdxMainRuntime(aRequestConfig.getAdxMainRuntime());
  }

	public boolean isLocalConnect()
  {
	  return pLocalConnection;
  }

	  /**
	   * Efface le folder de cache pour qu'il soit recalcul&eacute; au prochain besoin.
	   */
    private void razAdxCacheFolderId() {
    	pAdxCacheFolderId = null;
    }
    
    /**
     * @param aAdapiApplicationId The aAdapiApplicationId to set.
     */
    void setAdapiApplicationId(String aAdapiApplicationId)
    {
      pAdapiApplicationId = aAdapiApplicationId;
    }

		/**
		 * Nom du serveur appel&eacute; par la connexion.
		 * @param aServer Nom du serveur.
		 */
    void setAdxHostname(String aServer) 
    {
    	if ((aServer != null) && (aServer.length() > 0)) {
    		pAdxHostname = aServer;
    	}
    }

    void setAdxMainRuntime(String aAdxMainRuntime) 
    {
      pAdxMainRuntime = aAdxMainRuntime;
    }
    
    /**
     * Nom du service appel&eacute; par la connexion.
     * @param aService Nom du service.
     */
    void setAdxService(String aService) 
    {
    	// The text is kept even when it is not a number. For example, "1801" gives port 1801,
    	// while "abc" keeps "abc" as text with port 0.
    	if ((aService != null) && (aService.length() > 0)) {
    		pAdxService = aService;
    		try
  			{
    	  		int wPort = Integer.parseInt(aService);
    	  		setAdxServiceInt(wPort);
  			}
    		catch (NumberFormatException e)
  			{
    	  		setAdxServiceInt(0);
  			}
    	}
    }
    
    private void setAdxServiceInt(int aNumPort)
	   {
	     pServiceInt = aNumPort;
	   }

    /**
     * @param aSolutionId The aSolutionId to set.
     */
    void setAdxSolutionId(String aSolutionId)
    {
      pAdxSolutionId = aSolutionId;
    }

    public void setApplication(String aApplication)
    {
    	// Null throws NullPointerException, and empty keeps the previous folder id.
    	if (aApplication.equals(EMPTY) == false) {
    		pAdxFolderId = aApplication;
    	}
    }

    
    /**
     * Place la chaine applicationId designant la nappe Ixvodex.
     * @param aApplicationId chaine &agrave; affecter
     */
    void setCacheAdapiApplicationId(String aApplicationId)
    {
      pCacheAdapiApplicationId = aApplicationId;
      // The cached folder must be cleared, or it would still come from the previous application
      // id.
      razAdxCacheFolderId();
    }

    /**
     * Positionne la date et l'heure de connexion
     */
    public void setConnectDate()
    {
      pConnectDate = CStringFacilities.getTimeStringJJMMAAAAHHMMSS();
      pConnectShortDate = CStringFacilities.getTimeStringAAAAMMJJ();
      pConnectHour = CStringFacilities.getTimeStringHHMMSS();
    }

    private void setCurrentDateLastRequest()
    {
      pDateLastRequest = CStringFacilities.getTimeStringAAAAMMJJ();
    }

    private void setCurrentHourLastRequest()
    {
      pHourLastRequest = CStringFacilities.getTimeStringHHMMSS();
    }

    /**
     * Place la date utilisateur (date du jour si vide)
     */
    public void setDate(String aDate)
    {
    	// Empty means today's date, and null throws NullPointerException.
    	if (aDate.equals(EMPTY) == false) {
    		pDate = aDate;
    	}
    	else {
    		pDate = CStringFacilities.getValueTimeStringAAAAMMJJ();
    	}
    }

		public void setLanguage(String aLanguage)
    {
			if ((aLanguage != null) && (aLanguage.length() > 0)) {
				pAdxLanguage = aLanguage;
			}
    }
        
		/**
		 * Mode de connexion locale.
		 */
		public void setLocalConnect()
    {
      pLocalConnection = true;
    }
      
    /**
     * Mode de connexion standard.
     */
    public void setLocalDisConnect()
    {
      pLocalConnection = false;
    }

		/**
		 * Nom de l'utilisateur ouvrant la connexion.
		 * @param aLoginName Nom de l'utilisateur.
		 */
		public void setLoginName(String aLoginName)
    {
			if ((aLoginName != null) && (aLoginName.length() > 0)) {
				pLoginName = aLoginName;
			}
    }

		/**
		 * Password de l'utilisateur ouvrant la connexion.
		 * @param aLoginPassword Mot de passe.
		 */
		public void setLoginPassword(String aLoginPassword)
    {
			if ((aLoginPassword != null) && (aLoginPassword.length() > 0)) {
				pLoginPassword = aLoginPassword;
			}
    }
		
    /**
     * Nom de l'utilisateur X3.
     * @param aName nom de l'utilisateur
     * @see #getAdxUserId()
     */
		public void setName(String aName)
	    {
			if ((aName != null) && (aName.length() > 0)) {
				pAdxUserId = aName;
			}
	    }
		
    /**
     * Mot de passe de l'utilisateur X3.
     * @see #getAdxPassWord()
     * */
    public void setPassWord(String aPassWord)
	    {
			pAdxPassWord = aPassWord;
	    }

    /**
     * Donne la description l&eacute;g&egrave;re de l'objet.
     * @return une description de la connexion
     */
    public String toStringDescr()
    {
      return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();    
    }

}
