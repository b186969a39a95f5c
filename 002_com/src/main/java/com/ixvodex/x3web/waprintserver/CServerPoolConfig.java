package com.ixvodex.x3web.waprintserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfig;
import com.ixvodex.util.CGenericMapEntryComparator;
import com.ixvodex.util.CStringFacilities;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Configuration du pool de serveurs d'impression
 * 
 *  
 */
public class CServerPoolConfig extends CConfig
{

	private static final long serialVersionUID = 7342191951658569087L;

	// Constantes spécifiques
	private static final String PARAM_NB_SERVERS ="pool.nbservers";
	/**
	 * Returned by getNbServers when the parameter is missing or is not an integer.
	 */
	private static final int UNDEFINED_NB = -1;
	private static final String PARAM_SERVER_HOST ="server.host";
	private static final String PARAM_SERVER_PORT ="server.port";
	/**
	 * Host returned for an index that has no server.host entry.
	 */
	private static final String UNDEFINED_HOST = "undifined";
	private static final int UNDEFINED_PORT = -1;

	private static final String SPOOL_PATH ="spool.path";
	private static final String SPOOL_ON ="spool.on";

	// Constantes de la présentation
	private static final String INSTALL_LANG ="install.lang";
	private static final String INSTALL_APPROOT ="install.approot";
	private static final String INSTALL_PROGROOT ="install.progroot";

	// Constantes pour les paramètres de crystal
	private static final String OFFSET_LEFT ="crystal.offset.left";
	private static final String OFFSET_TOP ="crystal.offset.top";

	private final static String PASSWORD_XXX = "xxx";

	/**
	 * Constructeur
	 */
	public CServerPoolConfig( final ITracer aTracer, final Properties aConfig){

		super(aTracer,aConfig);

	}
	
	
	/**
	 * Surcharge pour renvoyer dans un SortedSet
	 */
	public Set<Map.Entry<Object,Object>> entrySet(){
		// Entries are added to a TreeSet ordered by CGenericMapEntryComparator, so listings come
		// out sorted. Removing from the returned set does not alter the configuration.
		TreeSet<Map.Entry<Object,Object>> wTreeSet=new TreeSet<Map.Entry<Object,Object>>(new CGenericMapEntryComparator());
		wTreeSet.addAll(super.entrySet());
		return wTreeSet;
	}
	

	// Liste des getter
	/**
	 * Renvoie la langue d'installation
	 * @return
	 */
	String getLang(){
		return getProperty(INSTALL_LANG);
	}
	
	/**
	 * Renvoie le path de l'application
	 * @return
	 */
	String getAppRoot(){
		return getProperty(INSTALL_APPROOT);
	}
	
	/**
	 * Renvoie le path du programme Print
	 * @return
	 */
	String getProgramRoot(){
		return getProperty(INSTALL_PROGROOT);
	}
	
	
	/**
	 * Renvoie le nombre de server defini.
	 * @return
	 */
	public int getNbServers(){
		try{
			// parseInt throws on null as well as on non-numeric text, and both cases give -1.
			return Integer.parseInt(getProperty(PARAM_NB_SERVERS));
		}catch(Exception e){return UNDEFINED_NB;}
	}
	
	/**
	 * Renvoie la position des fenetres Crystal standards !!!
	 * @return
	 */
	public String getOffsetLeft(){
		return getProperty(OFFSET_LEFT);
	}

	/**
	 * Renvoie la position des fenetres Crystal standards !!!
	 * @return
	 */
	public String getOffsetTop(){
		return getProperty(OFFSET_TOP);
	}

	
	/**
	 * renvoie le nom de l'hote
	 * @param aIdx
	 * @return
	 */
	public String getServerHost(final int aIdx){
		// The index is appended directly to the key, so index 2 reads "server.host2".
		String wKey=PARAM_SERVER_HOST.concat(String.valueOf(aIdx));
		String wValue= getProperty(wKey);
		if(wValue==null){
			return UNDEFINED_HOST;
		}
		else{
			return wValue;
		}
	}
	
	/**
	 * renvoie le n° port
	 * @param aIdx
	 * @return
	 */
	public int getServerPort(final int aIdx){
		// Index 2 reads "server.port2". A missing or non-numeric value gives -1.
		String wKey=PARAM_SERVER_PORT.concat(String.valueOf(aIdx));
		String wValue= getProperty(wKey);
		if(wValue==null){
			return UNDEFINED_PORT;
		}
		else{
			try{
				return Integer.parseInt(wValue);
			}catch(Exception e){
				return UNDEFINED_PORT;
			}
		}
	}
	
	/**
	 * renvoie le paramètre d'activation du spool
	 * @return
	 */
	String getSpoolOn()
	{
	   return getProperty(SPOOL_ON);
	}
	/**
	 * renvoie le chemin du spool
	 * @return
	 */
	String getSpoolPath()
	{
	   return getProperty(SPOOL_PATH);
	}
	
	
	
	/**
	 * renvoie true si la propriété est un password
	 * @param aKey
	 * @return
	 */
	public static boolean isPassword(String aKey)
	{
		return false ;
	}
	
	
	/**
	 * renvoie la description.
	 */
	public String toString(){
		return toStringDescr();
	}
	
	/**
	 * renvoie la description.
	 */
	public String toStringDescr(){
		StringBuilder wSB= new StringBuilder(256);
		CStringFacilities.addInStringDescr(wSB, "NbParam(s)", size());
		return wSB.toString();
	}
	
	/**
	 * renvoie la description complete de l'objet 
	 * @return
	 */
	public String toStringDescrFull(){
		StringBuilder wSB= new StringBuilder(256);
		wSB.append(toStringDescr());
		Iterator<Map.Entry<Object,Object>> wHashtableIterator= entrySet().iterator();
		while (wHashtableIterator.hasNext()) {
		    Map.Entry<Object,Object> wEntry = wHashtableIterator.next();
		    // Keys and values are cast to String, so a non-String entry throws ClassCastException.
		    String wKey = (String) wEntry.getKey();
		    String wValue;
			// Values whose key isPassword accepts are shown as "xxx".
			if(isPassword(wKey)){
				wValue =PASSWORD_XXX;
			}
			else{
				wValue = (String)wEntry.getValue();
			}
			CStringFacilities.addInStringDescr(wSB, wKey, wValue );
		}
		return wSB.toString();
	}
	
	/**
	 * renvoie la description formatée  de l'objet avec une jolie mise en disposition
	 * 
	 *  exemple
	 *  toStringFormated("%-30s = %s\n")
	 * @param aFormat
	 * @return
	 */
	public  String toStringFormated(final String aFormat)
	{
		StringBuilder wSB= new StringBuilder(256);
		Iterator<Map.Entry<Object,Object>> wHashtableIterator= entrySet().iterator();
		while (wHashtableIterator.hasNext()) {
		    Map.Entry<Object,Object> wEntry = wHashtableIterator.next();
		    String wKey = (String) wEntry.getKey();
			String wValue;
			if(isPassword(wKey))
			{
				wValue = PASSWORD_XXX;
			}
			else
			{
				wValue=((String)wEntry.getValue()) ;
			}
			// aFormat receives the key and then the value, as in "%-30s = %s\n".
			wSB.append(CStringFacilities.sprintf(aFormat,wKey, wValue));
		}
		return wSB.toString();
	}
	
	
}
