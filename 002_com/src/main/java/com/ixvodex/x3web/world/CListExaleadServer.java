package com.ixvodex.x3web.world;

import java.util.HashMap;
import java.util.Map;

/**
 * A single shared map of Exalead servers keyed by host name. The private constructor leaves sList
 * as the only instance.
 */
public class CListExaleadServer {

	public Map<String,CX3ExaleadServer> pListExaleadServer = new HashMap <String,CX3ExaleadServer>();
	
	/**
	 * Constructeur (private)
	 */
	private CListExaleadServer(){
		
	}//Fin du constructeur
	
	/**
	 * Ajoute un CX3ExaleadServer à la liste
	 * @param aServer CX3ExaleadServer à ajouter
	 */
	public void addServer(CX3ExaleadServer aServer){
		// The first server registered for a host name is kept. Later ones with the same name are
		// ignored.
		if(pListExaleadServer.get(aServer.getHostName()) == null){
			pListExaleadServer.put(aServer.getHostName(), aServer);
		}
	}

	/**
	 * Retourne le CX3ExaleadServer correspondant au nom passé en paramètre
	 * @param aString nom du CX3ExaleadServer à retourner
	 * @return CX3ExaleadServer correspondant au nom passé en paramètre s'il existe dans liste, null sinon
	 */
	public CX3ExaleadServer getServer(String aString){
		return pListExaleadServer.get(aString);
	}
	
	/**
	 * Created once when the class loads. All callers share this instance and its map.
	 */
	private static CListExaleadServer sList = new CListExaleadServer();
	
	/**
	 * Retourne l'instance de la liste des serveurs Exalead
	 * @return CListExaleadServer
	 */
	public static CListExaleadServer getListExaleadServer(){
		return sList;
	}
	
}//Fin de la classe CListExaleadServer
