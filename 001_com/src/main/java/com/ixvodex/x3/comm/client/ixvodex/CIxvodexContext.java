/*
 * Keeps in one object every parameter needed to connect to an environment, building on
 * CCommContext. The X3 user, password, language, host and port accessors pass through to the
 * parent's fields, while the folder, date, profile, application host, session weight and runtime
 * trace options live here. The object is filled either through setters or by parsing an XML flow
 * with a document handler that writes back into this same instance. Folder and application host
 * are coupled: a folder written as "host@folder" sets the application host, and setting the host
 * rewrites an existing prefix. The change methods apply a value only when it is non-empty and
 * differs, and report whether anything changed.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlParser;
import com.ixvodex.x3.comm.util.CCommContext;

/**
 * CIxvodexContext permet de conserver dans un seul objet tous les parametres de connexion à un environnement Ixvodex<br>
 * <br>
 * Cette classe étend <b><code>CCommContext</code></b>.<br><br>
 */
public class CIxvodexContext extends CCommContext implements IDescriber, ITraceDescriber
{
	//=========================================================
	
	static final String TAG_ADONIXSERVERHOSTNAME = "serverhostname";
	/**
	 * Package-visible tag names, so other classes of the same package can refer to them.
	 */
	static final String TAG_ADONIXSERVERPORT = "serverport";
	
	//=========================================================

	static final String TAG_X3DATE 		= "adxdate";
	static final String TAG_X3FOLDER 	= "adxfolder";
	static final String TAG_X3LANGUAGE 	= "language";
	static final String TAG_X3PASSWORD 	= "password";
	static final String TAG_X3USERID 	= "userid";

	//=========================================================

	private static final String LIB_ADXDATE 					= "AdxDate";
	private static final String LIB_ADXFOLDER 					= "AdxFolder";
	private static final String LIB_ADXLANG 					= "AdxLanguage";
	private static final String LIB_ADXPASS 					= "AdxPassword";
	private static final String LIB_ADXUSERID 					= "AdxUserId";
	private static final String LIB_ADXSESSIONWEIGHT 			= "AdxSessionWeight";
	private static final String LIB_ADXSRVHOSTNAME 				= "AdxServerHostname";
	private static final String LIB_ADXSRVPORT  				= "AdxServerPort";
	private static final String LIB_ADXAPPSRVHOSTNAME 			= "AdxAppliSrvHostname";
	private static final String LIB_OSPASS 						= "OSPassword";
	private static final String LIB_OSUSERID 					= "OSUserId";		

	//=========================================================
	
	private String pX3Date					= null;
	private String pX3Folder				= null;
	private String pX3Profil				= null;
	/**
	 * Left null, getX3ServerAppliHostname falls back to the connection hostname; getX3FolderCnx
	 * reads this field directly and so sees no fallback.
	 */
	private String pX3ServerAppliHostname	= null;
	/**
	 * Starts at SESSION_NATIVE_PRIMARY until setX3SessionWeight is called; isSessionWeightCP1
	 * compares it with SESSION_PACKCLIENT_PRIMARY.
	 */
	private int    pX3SessionWeight 		= CIxvodexClient.SESSION_NATIVE_PRIMARY;
	/**
	 * Null here is returned as an empty string by getX3RuntimeTraceOptions.
	 */
	private String x3RuntimeTraceOptions;

	//=========================================================

	public CIxvodexContext()
	{
		super();
	}
	// ----------------------------------------------------------------------------------

	public CIxvodexContext(String aXmlFlow) 
	{
		// Field initializers have already run before this body, so values set during parsing
		// through the handler are not overwritten by the defaults such as the session weight.
		CIxvodexConntextDocHandler wDocHandler = new CIxvodexConntextDocHandler(this);
		CXmlParser wParser = new CXmlParser(wDocHandler);
		wParser.parse(aXmlFlow);
	}
	// ----------------------------------------------------------------------------------

	public StringBuilder addDescrInSB(StringBuilder aSB, String aSeparator)
	{
		// The entries always come in the same order, and the separator is appended only between
		// entries, never after the last one, and only when it is non-null. Both password entries
		// print "***" instead of their value. The date entry goes through getX3Date, so an unset
		// date shows the computed value.
		CStringFacilities.addInStringDescr(aSB, LIB_ADXFOLDER  			, getX3Folder());
		if (aSeparator != null) aSB.append(aSeparator);
		CStringFacilities.addInStringDescr(aSB, LIB_ADXLANG    			, getX3Language());
		if (aSeparator != null) aSB.append(aSeparator);
		CStringFacilities.addInStringDescr(aSB, LIB_ADXDATE    			, getX3Date());
		if (aSeparator != null) aSB.append(aSeparator);
		CStringFacilities.addInStringDescr(aSB, LIB_ADXUSERID  			, getX3UserId());
		if (aSeparator != null) aSB.append(aSeparator);
		CStringFacilities.addInStringDescr(aSB, LIB_ADXPASS    			, "***");
		if (aSeparator != null) aSB.append(aSeparator);
		CStringFacilities.addInStringDescr(aSB, LIB_ADXSRVHOSTNAME    	, getX3ServerCnxHostname());
		if (aSeparator != null) aSB.append(aSeparator);
		CStringFacilities.addInStringDescr(aSB, LIB_ADXAPPSRVHOSTNAME  	, getX3ServerAppliHostname());
		if (aSeparator != null) aSB.append(aSeparator);
		CStringFacilities.addInStringDescr(aSB, LIB_ADXSRVPORT    		, getX3ServerPort());
		if (aSeparator != null) aSB.append(aSeparator);
		CStringFacilities.addInStringDescr(aSB, LIB_OSUSERID    		, getOSUserId());
		if (aSeparator != null) aSB.append(aSeparator);
		CStringFacilities.addInStringDescr(aSB, LIB_OSPASS    			, "***");
		if (aSeparator != null) aSB.append(aSeparator);
		CStringFacilities.addInStringDescr(aSB, LIB_ADXSESSIONWEIGHT    , CIxvodexClient.sessionWeightToString(pX3SessionWeight));
		return aSB;
	}
	// ----------------------------------------------------------------------------------

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) 
	{
		// Same values as addDescrInSB without separators, but the application host is written
		// before the connection host here.
		aTB.appendDescr(LIB_ADXFOLDER  			, getX3Folder());
		aTB.appendDescr(LIB_ADXLANG    			, getX3Language());
		aTB.appendDescr(LIB_ADXDATE    			, getX3Date());
		aTB.appendDescr(LIB_ADXUSERID  			, getX3UserId());
		aTB.appendDescr(LIB_ADXPASS    			, "***");
		aTB.appendDescr(LIB_ADXAPPSRVHOSTNAME  	, getX3ServerAppliHostname());      
		aTB.appendDescr(LIB_ADXSRVHOSTNAME    	, getX3ServerCnxHostname());
		aTB.appendDescr(LIB_ADXSRVPORT    		, getX3ServerPort());
		aTB.appendDescr(LIB_OSUSERID    		, getOSUserId());
		aTB.appendDescr(LIB_OSPASS    			, "***");
		aTB.appendDescr(LIB_ADXSESSIONWEIGHT    , CIxvodexClient.sessionWeightToString(pX3SessionWeight));
		return aTB;
	}
	// ----------------------------------------------------------------------------------

	boolean changeX3Date(String aX3Date)
	{
		// A null, empty or identical date leaves the field as it is and returns false.
		boolean wChange = aX3Date != null && aX3Date.length() > 0 && !aX3Date.equals(getX3Date());
		if (wChange) 
		{
			setX3Date(aX3Date);
		}	
		return wChange;
	}
	//-----------------------------------------------------------------------------------------------------------

	boolean changeX3Language(String aX3Language)
	{
		boolean wChange = aX3Language != null && aX3Language.length() > 0 && !aX3Language.equals(getX3Language());
		if (wChange) 
		{
			setX3Language(aX3Language);
		}	
		return wChange;
	}
	//-----------------------------------------------------------------------------------------------------------

	boolean changeX3Profil(String aProfilId)
	{
		if (aProfilId != null && aProfilId.length() > 0)
		{
			// Only the part before the first '^' is kept: "ADMIN^X" becomes "ADMIN". A value
			// starting with '^' becomes empty, so nothing changes and false is returned.
			int wPosSeparator = aProfilId.indexOf('^');
			if (wPosSeparator > -1) 
			{
				aProfilId = aProfilId.substring(0, wPosSeparator);
			}
		}
		
		boolean wChange = aProfilId != null && aProfilId.length() > 0 && !aProfilId.equals(getX3Profil());
		if (wChange) 
		{
			setX3Profil(aProfilId);
		}	
		return wChange;
	}
	//-----------------------------------------------------------------------------------------------------------

	boolean changeX3UserId(String aX3UserId)
	{
		// Compares against getUserId, the same value getX3UserId returns.
		boolean wChange = aX3UserId != null && aX3UserId.length() > 0 && !aX3UserId.equals(getUserId());
		if (wChange) 
		{
			setUserId(aX3UserId);
		}	
		return wChange;
	}
	//-----------------------------------------------------------------------------------------------------------

	String getIxvodexAppliId() 
	{
		// Uses ',' as the separator.
		return getIxvodexAppliId(',');
	}
	//-----------------------------------------------------------------------------------------------------------
	
	String getIxvodexAppliId(char aSep) 
	{
		StringBuilder wSB = new StringBuilder();
		
		// The host falls back to the connection host and the folder is taken as stored, prefix
		// included: host "srv", port 1801, folder "DEMO" give "srv,1801,DEMO".
		wSB.append(getX3ServerAppliHostname());
		wSB.append(aSep);
		wSB.append(getX3ServerPort());
		wSB.append(aSep);
		wSB.append(getX3Folder());
		return wSB.toString();
	}
	//-----------------------------------------------------------------------------------------------------------

	public String getX3Date() 
	{
		if (pX3Date != null) 
		{
			return pX3Date;
		}
		// Nothing is stored, so each call without a set date may return a freshly computed value.
		return CStringFacilities.getValueTimeStringAAAAMMJJ();
	}
	//-----------------------------------------------------------------------------------------------------------

	public String getX3Folder() 
	{
		return pX3Folder;
	}
	//-----------------------------------------------------------------------------------------------------------

	public String getX3FolderCnx()
	{
		// Adds the application host as a prefix only when both are set and the folder has no '@'
		// yet. Folder "DEMO" with application host "app1" and connection host "cnx" gives
		// "app1@DEMO"; with application host "CNX" the case-insensitive match returns "DEMO"
		// alone.
		if (pX3Folder != null && pX3ServerAppliHostname != null && pX3Folder.indexOf('@') == -1)
		{
			if (pX3ServerAppliHostname.equalsIgnoreCase(getServerHostname()))
			{
				return pX3Folder;
			}
			else 
			{
				return pX3ServerAppliHostname + '@' + pX3Folder;
			}
		}
		return pX3Folder;
	}
	//-----------------------------------------------------------------------------------------------------------

	public String getX3FolderId()
	{
		if (pX3Folder != null) 
		{
			// Cuts at the first '@': "app1@DEMO" gives "DEMO". A folder without '@' is returned
			// unchanged.
			int p = pX3Folder.indexOf('@');
			if (p != -1)
			{
				return pX3Folder.substring(p+1);
			}
		}
		return pX3Folder;
	}
	//-----------------------------------------------------------------------------------------------------------

	public String getX3Language() 
	{
		return getLanguage();
	}
	//-----------------------------------------------------------------------------------------------------------

	public String getX3Password() 
	{
		return getPassword();
	}
	//-----------------------------------------------------------------------------------------------------------

	public String getX3Profil()
	{
		return pX3Profil;
	}
	//-----------------------------------------------------------------------------------------------------------
	
	public String getX3RuntimeTraceOptions()
    {
        // Never returns null, so callers can append the result directly.
        return x3RuntimeTraceOptions == null ? "" : x3RuntimeTraceOptions;
    }
	//-----------------------------------------------------------------------------------------------------------

	public String getX3ServerAppliHostname() 
	{
		// Falls back to the connection hostname while no application host is set.
		return pX3ServerAppliHostname == null ? getX3ServerCnxHostname() : pX3ServerAppliHostname;
	}
	//-----------------------------------------------------------------------------------------------------------

	public String getX3ServerCnxHostname() 
	{
		return getServerHostname();
	}
	//-----------------------------------------------------------------------------------------------------------

	public int getX3ServerPort() 
	{
		return getServerPort();
	}
	//-----------------------------------------------------------------------------------------------------------

	public int getX3SessionWeight()
	{
		return pX3SessionWeight;
	}
	//-----------------------------------------------------------------------------------------------------------

	public String getX3UserId() 
	{
		return getUserId();
	}
	//-----------------------------------------------------------------------------------------------------------

	boolean isSessionWeightCP1() 
	{
		// True only when the weight equals SESSION_PACKCLIENT_PRIMARY.
		return getX3SessionWeight() == CIxvodexClient.SESSION_PACKCLIENT_PRIMARY;
	}
	//-----------------------------------------------------------------------------------------------------------

	public void setX3Date(String aX3Date) 
	{
		pX3Date = aX3Date;
	}
	//-----------------------------------------------------------------------------------------------------------

	public void setX3Folder(String aX3Folder) 
	{
		// The folder is stored with its prefix kept. A prefix such as "app1@DEMO" also sets the
		// application host to "app1". A folder without '@' leaves any earlier application host in
		// place.
		pX3Folder = aX3Folder;
		if (aX3Folder != null) 
		{
			int p = aX3Folder.indexOf('@');
			if (p != -1)
			{
				pX3ServerAppliHostname = aX3Folder.substring(0, p);
			}
		}
	}
	//-----------------------------------------------------------------------------------------------------------

	public void setX3Language(String aX3Language) 
	{
		setLanguage(aX3Language);
	}
	//-----------------------------------------------------------------------------------------------------------

	public void setX3Password(String aX3Password) 
	{
		setPassword(aX3Password);
	}
	//-----------------------------------------------------------------------------------------------------------

	public void setX3Profil(String aX3Profil) 
	{
		pX3Profil = aX3Profil;
	}
    //-----------------------------------------------------------------------------------------------------------

	public void setX3RuntimeTraceOptions(String x3RuntimeFlags) 
    {
        x3RuntimeTraceOptions = x3RuntimeFlags;
    }
	//-----------------------------------------------------------------------------------------------------------

	public void setX3ServerAppliHostname(String host) 
	{
		// Normalisation de la valeur passee en parametre
		if (host != null)
		{
			// Surrounding blanks are trimmed, and a blank host becomes null, so no "@" prefix is
			// ever built from an empty string.
			host = host.trim();
			if (host.length() == 0)
			{
				host = null;
			}
		}
		
		// Si le code dossier est deja prefixe par une machine, on remplace ce prefixe
		if (pX3Folder != null)
		{
			// Only a folder that already has a host prefix is rewritten: "old@DEMO" with host
			// "new" becomes "new@DEMO", and with a null host it becomes "DEMO". An unprefixed
			// folder is left alone, and getX3FolderCnx adds the prefix when asked.
			String fldr = getX3FolderId();
			if (!fldr.equals(pX3Folder))
			{
				pX3Folder = host == null ? fldr : host + '@' + fldr;
			}
		}

		// Memorisation du nom de la machine hebergeant les dossiers
		pX3ServerAppliHostname = host;
	}
	//-----------------------------------------------------------------------------------------------------------

	public void setX3ServerHostname(String aX3ServerHostname) 
	{
		setServerHostname(aX3ServerHostname);
	}
	//-----------------------------------------------------------------------------------------------------------

	public void setX3ServerPort(int aX3ServerPort) 
	{
		setServerPort(aX3ServerPort);
	}
	//-----------------------------------------------------------------------------------------------------------
	
	public void setX3ServerPort(String aX3ServerPort) 
	{
		try 
		{
			// Integer.parseInt throws on null or non-numeric input, and the catch then stores -999
			// rather than keeping the previous port.
			setX3ServerPort(Integer.parseInt(aX3ServerPort));
		}
		catch (Exception e)
		{
			setX3ServerPort(-999);
		}
	}
	//-----------------------------------------------------------------------------------------------------------

	public void setX3SessionWeight(int aSessionWeight)
	{
		pX3SessionWeight = aSessionWeight;
	}
	//-----------------------------------------------------------------------------------------------------------

	public void setX3UserId(String aX3UserId)
	{
		setUserId(aX3UserId);
	}
	//-----------------------------------------------------------------------------------------------------------

	public String toStringDescr() 
	{
		// The builder is sized up front with getLengthOfDescr().
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
	//-----------------------------------------------------------------------------------------------------------

	public String toStringDescr(String aSeparator) 
	{
		// Passes the separator through, so each entry is split by it as in addDescrInSB.
		return addDescrInSB(new StringBuilder(getLengthOfDescr()), aSeparator).toString();
	}
	//-----------------------------------------------------------------------------------------------------------
}
//==============================================================
