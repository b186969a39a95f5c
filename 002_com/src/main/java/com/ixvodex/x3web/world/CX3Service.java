package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Classe représentant un service(GP). 
 */
public class CX3Service extends CChildPort 
implements IDescriber, ITraceDescriber {

	static final String LIB_HASOSUSER="hasOsUser";
	static final String LIB_OSPASS="OsPassword";
	static final String LIB_OSUSER="OsUserId";
	
	/**
	 * extrait l'int d'une string représentant un int.
	 * Retourne -1 si erreur de parse.
	 * @param aId
	 * @return
	 */
	public static int idToPortNum(String aId){
		// Null, empty or non-numeric ids all give -1; "8131" gives 8131 and "81x" gives -1.
		if(aId!=null && aId.length()>0){
			try{
				return Integer.parseInt(aId);
			}catch(Exception e){
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Folders are keyed by their id; adding a folder with an id already present replaces the
	 * previous one.
	 */
	private final Hashtable<String, CX3Folder>	pFolders=
										new Hashtable<String, CX3Folder>();
	private final String						pIdSrvConnexion;
	
	private final boolean						pIsAppliSrv;
	
	private final String						pOsPassword;						
	private final String						pOsUserId;							
	
	/**
	 * Constructeur du service.
	 * @param aIdSrvConnexion
	 * @param aPortNum
	 * @param aDefault
	 * @param aPortPublicNum
	 * @param aIsAppliSrv
	 * @param aOsUserId
	 * @param aOsPassword
	 */
	CX3Service(	String aIdSrvConnexion, 
				int aPortNum, 
				boolean aDefault,
				int aPortPublicNum,
				boolean aIsAppliSrv,
				String aOsUserId,
				String aOsPassword
				){
		super(aPortNum, aPortPublicNum, 5, aDefault);
		pIdSrvConnexion=aIdSrvConnexion;
		pIsAppliSrv=aIsAppliSrv;
		pOsUserId=aOsUserId;
		pOsPassword=aOsPassword;
	}
	
	/**
	 * Ajout les descriptions des folders dans un SB.
	 * @param wSB
	 * @return
	 */
	private StringBuilder addDescrFoldersInSB(StringBuilder wSB){
		CStringFacilities.addInStringDescr(wSB,"NbFolder(s)",pFolders.size());
		Enumeration<CX3Folder> wFolders=pFolders.elements();
		int wI=0;
		while(wFolders.hasMoreElements()){
			wI++;
			CStringFacilities.addInStringDescr(
						wSB,
						"\n  -Folder("+wI+")",
						wFolders.nextElement().toStringDescr()
						);
		}
		return wSB;
	}
	
/**
 * Ajoute la description du service texte dans un stringBuffer.
 * Le mot de passe est masqué.
*/	
	public StringBuilder addDescrInSB(StringBuilder aSB){
		// The OS user and the masked password appear only when a non-empty OS user id is set.
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LIB_HASOSUSER, hasOsIdentity());
		if(hasOsIdentity()){
			CStringFacilities.addInStringDescr(aSB, LIB_OSUSER, getOsUserId());
			CStringFacilities.addInStringDescr(aSB, LIB_OSPASS, "****");
		}
		addDescrFoldersInSB(aSB);
		return aSB;
	}

	/**
	 * Tracer les propriétés du CX3Service.
	 * Le mot de passe est masqué.
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB){
		super.addDescrInTB(aTB);
		aTB.appendDescr(LIB_HASOSUSER, hasOsIdentity());
		if(hasOsIdentity()){
			aTB.appendDescr(LIB_OSUSER, getOsUserId());
			aTB.appendDescr(LIB_OSPASS, "****");
		}
		return aTB;
	}
	
	/**
	 * Ajoute la description mini du service dans la string.
	 */
	public StringBuilder addDescrMiniInSB(StringBuilder aSB){
		// Only the parent's port description is written; folders and OS identity are left out.
		super.addDescrInSB(aSB);
		return aSB;
	}
	
/**
 * Ajoute un folder au service
*/	
	public void addFolder(CX3Folder aFolder){
		pFolders.put(aFolder.getId(),aFolder);
	}
/**
 * Ajoute la liste des folders d'un service à un service.
*/
	public void cloneFolders(CX3Service aX3Service){
		// Each folder is cloned so the two services do not share folder instances; a folder whose
		// id is already here is replaced.
		Enumeration<CX3Folder> wFolders=aX3Service.getFolders();
		while(wFolders.hasMoreElements()){
			addFolder((CX3Folder)wFolders.nextElement().clone());
		}
	}
/**
 * Rend un Objet CX3Folder dont l'id est transmise.
 * @param aId
 * @return
 */
	public CX3Folder findFolder(String aId){
		// The given id goes through CX3Folder.extractIdFromCanonicalId before the lookup, because
		// folders are keyed by getId().
		return pFolders.get(CX3Folder.extractIdFromCanonicalId(aId));
	}
	
/**
 * Retourne un enumeration sur les folders du service.
 */
	public Enumeration<CX3Folder>getFolders(){
		return pFolders.elements();
	}
	

/**
 * Retourne une liste avec les applications d'une solution.
 */
	public List<String> getFoldersNameInList(String solutionName){
		List<String> wVector = new ArrayList<String>();
		Enumeration<CX3Folder> wX3Applications = this.getFolders();
		while (wX3Applications.hasMoreElements()){
			CX3Folder wX3Application=wX3Applications.nextElement();
			// Solution ids are compared with equals, so the match is case-sensitive; every folder
			// needs an ADAPI application with a solution.
			if(wX3Application.getAdapiApplication().getX3Solution().getId().equals(solutionName)){
				wVector.add(wX3Application.getId());
			}
		}
		return wVector;
	}
	
/**
 * Retourne l'id de la connexion serveur.
 */
	public String getIdSrvConnexion(){
		return pIdSrvConnexion;
	}
	
	public String getOsPassword(){
		return pOsPassword;
	}
	
	public String getOsUserId(){
		return pOsUserId;
	}
	
	public boolean hasOsIdentity(){
		// An empty user id counts as no OS identity, the same as null.
		return pOsUserId!=null && pOsUserId.length()>0;
	}
	
	public boolean isAppliSrv(){
		return pIsAppliSrv;
	}

	public boolean isAppliSrvOfSolution(CX3Solution aSolution){
		return isServiceOfSolution(aSolution) && pIsAppliSrv;
	}
	
/**
 * Retourne si un service appartient a une solution.
 */
	public boolean isServiceOfSolution(CX3Solution aSolution){
		// A service with no folders belongs to every solution; one folder of another solution is
		// enough to return false.
		Iterator<Map.Entry<String, CX3Folder>> wEntries=pFolders.entrySet().iterator();
		while(wEntries.hasNext()){
			Map.Entry<String, CX3Folder> wEntry=wEntries.next();
			CX3Folder wFolder=wEntry.getValue();
			if(!wFolder.getX3Application().getX3Solution().equals(aSolution))
				{return false;}
		}
		return true;
	}
	
/**
 * Sortie texte des données du service.
*/
	@Deprecated
	public String toString(){return toStringDescr();}
	
	public String toStringDescrMini(){
		return addDescrMiniInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * Sérialisation du service en XML.
	 * <br>
	 * XML:
	 * <br><b>
	 * &lt;service portnum="8131" portpublicof="8631" srvcnx="SRVCNX1" default="yes" user="" pass=""/&gt;
	 * </b>
	 */
	public String toXml(){
		// The default, applisrv and portpublicof attributes are written only when set; srvcnx,
		// user and pass are always written.
		StringBuilder wSBatt=new StringBuilder(128);
		wSBatt.append(CXmlFacilities.genXmlOneAttrib("portnum", String.valueOf(getPortNum())));
		if(getDefault()){
			wSBatt.append(CXmlFacilities.genXmlOneAttrib("default", "yes"));
		}
		if(isAppliSrv()){
			wSBatt.append(CXmlFacilities.genXmlOneAttrib("applisrv","yes"));
		}
		if(hasPublicPort()){
			wSBatt.append(CXmlFacilities.genXmlOneAttrib("portpublicof", String.valueOf(getPublicPort())));
		}
		wSBatt.append(CXmlFacilities.genXmlOneAttrib("srvcnx", getIdSrvConnexion()));
		wSBatt.append(CXmlFacilities.genXmlOneAttrib("user", getOsUserId()));
		wSBatt.append(CXmlFacilities.genXmlOneAttrib("pass", getOsPassword()));
		return CXmlFacilities.genXmlOneTag("service", wSBatt.toString(), null);
	}

}// EOC.
