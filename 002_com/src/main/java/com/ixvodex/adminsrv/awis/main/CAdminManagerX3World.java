package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.commons.CAdminAbstractManager;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;
import com.ixvodex.adminsrv.commons.EAdminResetVerbId;
import com.ixvodex.util.CGenericMapEntryComparator;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CX3Application;
import com.ixvodex.x3web.world.CX3Server;
import com.ixvodex.x3web.world.CX3Service;
import com.ixvodex.x3web.world.CX3Solution;
import com.ixvodex.x3web.world.CX3World;
import com.ixvodex.x3web.world.CX3WorldSaxHandler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Permet de manipuler la configuration des setx3world <br>
 * <br>
 * Dépendances : {@link CAdminContext} (pour les traces et l'initialisation).
 */
public class CAdminManagerX3World extends CAdminAbstractManager {
  //
  //
  // Les constantes
    /**Nom de l'attribut "id"*/
     public static final String ATR_ID="id";
    /**Nom de l'attribut "portnum"*/
     public static final String ATR_PORT="portnum";
    /**Nom de l'attribut "portpublic"*/
     public static final String ATR_PUBPORT="portpublic";
    /**Nom de l'attribut "portpublicof"*/
     public static final String ATR_PUBPORTOF="portpublicof";
    /**Nom de l'attribut "hostname"*/
     public static final String ATR_HOST="hostname";
    /**Nom de l'attribut "hostnamepublic"*/
     public static final String ATR_PUBHOST="hostnamepublic";
    /**Nom de l'attribut "archiveof"*/
     public static final String ATR_ARCHIVE="archiveof";
    /**Nom de l'attribut "httpalias"*/
     public static final String ATR_ALIAS="httpalias";
    /**Nom de l'attribut "default"*/
     public static final String ATR_DEFAULT="default";
    /**Nom de l'attribut "url"*/
     public static final String ATR_URL="url";
    /**Nom de l'attribut "urlpublic"*/
     public static final String ATR_PUBURL="urlpublic";
    /**Nom de l'attribut "user"*/
     public static final String ATR_USER="user";
    /**Nom de l'attribut "pass"*/
     public static final String ATR_PWD="pass";
    /**Nom de l'attribut "product"*/
     public static final String ATR_PRODUCT="product";
    /**Nom de l'attribut "versolsup"*/
     public static final String ATR_VERSOLSUP="versolsup";
    /**Nom de l'attribut "applisrv"*/
	public static final String ATR_APPSRV="applisrv";
     /**Nom de l'attribut "filepath" */
     public static final String ATR_FILEPATH="filepath";
    /**Nom de l'attribut "networkpath" */
    public static final String ATR_NETWORKPATH="networkpath";
  //
  // XML specific
  //   
     public static final String TAG_X3WORLD = "x3world";

     public static final String TAG_SOLUTIONS="solutions";
     public static final String TAG_SOLUTION="solution";
     public static final String TAG_BO="boserver";
     public static final String TAG_PRINTSRV="printserver";
     public static final String TAG_HTTP="http";
     public static final String TAG_URL="url";
     
     public static final String TAG_EX="exalead";
     
     public static final String TAG_DOC="doc";
     public static final String TAG_CONTEXTE="contexte";
     public static final String TAG_VERSION="version";
     
     public static final String TAG_CONNEXIONS="connexions";
     public static final String TAG_CONNEXION="connexion";
     public static final String TAG_HOSTS="hosts";
     public static final String TAG_HOST="host";
     public static final String TAG_PORT="port";

     public static final String TAG_DOSSIERS="dossiers";
     public static final String TAG_DOSSIER="dossier";

     public static final String TAG_LANGUES="langues";
     public static final String TAG_LANGUE="Langue";

     /**Le séparateur de langues */
     static final String LANGS_SEPARATOR=";";
     /**Le nom du tag "langs" */
     static final String TAG_LANGS="langs";

     /**Le tag HostName */
     public static final String TAG_HOSTNAME = "hostname";
     
     static final String EMPTY ="";
     public static final String YES = "yes";
     private static final String LOCAL_TAG_ROOT = "ixvodex";
  //
  // Les définitions/variables
  private final CAdminFileContext pAdminFileContext;
  private CX3World pX3World = null;
  //
  /**
   * Constructeur <br>
   * <br>
   * @param aContext
   * @throws Exception
   */
  public CAdminManagerX3World(CAdminContext aContext) throws Exception {
    super(aContext, "mgrx3world");
    // The context's file context must be a CAdminFileContext, or the cast fails at construction.
    pAdminFileContext = (CAdminFileContext) aContext.getFileContext();
  }
  //
  /**
   * Ajoute une application dans la définition XML<br>
   * - Les dossiers (archives dédoublonnées, idem si les applis sont sur un autre serveur)<br>
   * - Les services connexions (idem si les applis sont sur un autre serveur)<br>
   */
  private void appendApplication(Element aRootSolution,CAdapiApplication aAdapiApp)throws Exception{
    // Cf. méthodes appendDossiers() et appendConnexions() ci-dessous...
    logBeginStep("Add application - " + aAdapiApp.getId());
    // Both lists are created empty by appendSolution before the applications are added.
    Element wListCnx=CXDomUtils.getFirstChildElmtByTag(aRootSolution, TAG_CONNEXIONS);
    Element wListDossiers=CXDomUtils.getFirstChildElmtByTag(aRootSolution, TAG_DOSSIERS);
    // Each X3 application adds its dossier and its server's connexions for this solution.
    for(Enumeration<CX3Application> wItX3App=aAdapiApp.getX3Applications();wItX3App.hasMoreElements();){
      CX3Application wX3App=wItX3App.nextElement();
      CX3Server wServer=wX3App.getX3Server();
      logWrite("Add  X3App - " + wX3App.getId()+" - host=[" + wServer.getHostName()+']');
      appendDossiers(wListDossiers, wX3App);
      appendConnexions(wListCnx,wX3App);
      }
    logEndStep();
    }
  //
  /**
   * Ajoute une application dans la configuration pour la cnx d'un service
   */
  private void appendConnexions(Element aRootConnexions,CX3Application aX3App)throws Exception{
    // Only the services this server declares for the application's solution are used.
    ArrayList<CX3Service> wItServices=aX3App.getX3Server().getX3Services(aX3App.getX3Solution());
    for(int wI=0,wMax=wItServices.size();wI<wMax;wI++){
      CX3Service wX3Srvc=wItServices.get(wI);
      logWrite("test X3Service - " + wX3Srvc.getIdSrvConnexion());
      // One connexion element per service connexion id. Applications sharing a service reuse it,
      // and only its ports are added.
      Element wCnxElmt=findElementById(aRootConnexions, TAG_CONNEXION, wX3Srvc.getIdSrvConnexion());
      if(wCnxElmt==null){
        logWrite("Add  X3Service - "+wX3Srvc.getId() + " - port=["+wX3Srvc.getPortNum()+']');
        CX3Server wHost=aX3App.getX3Server();
        wCnxElmt=createElmt(TAG_CONNEXION);
        wCnxElmt.setAttribute(ATR_ID,wX3Srvc.getIdSrvConnexion());
        if(wX3Srvc.isAppliSrv())wCnxElmt.setAttribute(ATR_APPSRV, YES);
        aRootConnexions.appendChild(wCnxElmt);
        if(wX3Srvc.hasOsIdentity()){
          wCnxElmt.setAttribute(ATR_USER,wX3Srvc.getOsUserId());
          wCnxElmt.setAttribute(ATR_PWD,wX3Srvc.getOsPassword());
          }
        // The host element is written only when the connexion is created, so it holds the server
        // of the first application using that connexion.
        Element wHostElmt=createElmt(TAG_HOST);
        wHostElmt.setAttribute(ATR_ID, wHost.getHostName());
        if(wHost.hasPublicHostName()){
          wHostElmt.setAttribute(ATR_PUBHOST, wHost.getPublicHostName());
          }
        wCnxElmt.appendChild(wHostElmt);
        }
      String wPortNum=wX3Srvc.getPortNumInString();
      // The port is looked up inside this connexion only, so a port used by several applications
      // is added once per connexion.
      Element wPortElmt=findElementById(wCnxElmt, TAG_PORT, wPortNum);
      if(wPortElmt ==null){
        wPortElmt =createElmt(TAG_PORT);
        wCnxElmt.appendChild(wPortElmt);
        wPortElmt.setAttribute(ATR_ID,wX3Srvc.getPortNumInString());
        if(wX3Srvc.hasPublicPort()){
          wPortElmt.setAttribute(ATR_PUBPORT,String.valueOf(wX3Srvc.getPublicPort()));
          }
        else{
          // Without a public port, portpublic repeats the port number. saxAddServices then emits
          // no extra public service for it.
          wPortElmt.setAttribute(ATR_PUBPORT, wX3Srvc.getPortNumInString());
          }
        }
      }
    }
  //
  /**
   * Ajoute un dossier dans la configuration courante
   */
  private void appendDossiers(Element aRootDossiers,CX3Application aX3App)throws Exception{
    //TODO A OPTIMISER (On balaye la liste des dossiers 
    // du nombre de fois du nombre d'applis de la solution 
    // et du nombre de services)
    String wIdDossier=aX3App.getX3Folder().getId();
    // Dossiers are deduplicated by id, and archiveof is set only when the dossier is first
    // created.
    Element wDossier=findElementById(aRootDossiers, TAG_DOSSIER, wIdDossier);
    if(wDossier==null){
      wDossier=createElmt(TAG_DOSSIER);
      wDossier.setAttribute(ATR_ID,wIdDossier);
      if(aX3App.isArchive()){
        wDossier.setAttribute(ATR_ARCHIVE, aX3App.getArchiveFolderOf());
        }
      aRootDossiers.appendChild(wDossier);
      }
    }

  //
  /**
   * Ajoute une solution dans la définition XML<br>
   * <br> 
   * @param aRoot La racine dans lequel la solution sera ajoutée
   * @param aSolution La solution à  ajouter
   * @return La solution xml créée
   */
  private Element appendSolution(Element aRoot,CX3Solution aSolution)throws Exception{
    logBeginStep("Add solution - id=[" + aSolution.getId()+']');
    Element wResult = createElmt(TAG_SOLUTION);
    wResult.setAttribute(ATR_ID, aSolution.getId());
    wResult.setAttribute(ATR_PRODUCT, aSolution.getProductId());
    //Les dossiers et connexions avant ceux du serveur
    wResult.appendChild(createElmt(TAG_DOSSIERS));
    wResult.appendChild(createElmt(TAG_CONNEXIONS));
    //Doc server
    if(aSolution.hasDocServer()){
      aSolution.getDocServer().appendToDom(wResult);
      }
    //Http server
    if(aSolution.hasHttpServer()){
      aSolution.getHttpServer().appendToDom(wResult);
      }
    //x3Imp server
    if(aSolution.hasX3ImpServer()){
      aSolution.getX3ImpServer().appendToDom(wResult);
      }
    //Boserver
    if(aSolution.hasX3BoServer()){
      aSolution.getX3BoServer().appendToDom(wResult);
      }
    //Exalead
    if(aSolution.hasX3ExServer()){
      aSolution.getX3ExServer().appendToDom(wResult);
      }
    // The solution is attached before its applications are added. They only fill its dossiers and
    // connexions.
    aRoot.appendChild(wResult);
    //Add applis (il ajoutera les folders et connexions)
    Enumeration<CAdapiApplication> wItApp=aSolution.getAdapiAppList();
    while(wItApp.hasMoreElements()) appendApplication(wResult, wItApp.nextElement());
    logEndStep();
    return wResult;
  }
  
  /**
   * Construit  l'identifiant de la connexion à  partir de l'id de 
   * de la solution, de l'host et du port
   * */
   private String buildSingleCnxId(String aSolutionId,Element aHost, Element aPort){
    return aSolutionId+'_'+aHost.getAttribute(ATR_ID)
      +'_'+aPort.getAttribute(ATR_ID);
    }

  /**
   * NETTOIE  le fichier en rétablissant le contenu vide<br>
   * 
   * @see  #getCurentSetX3WorldFile
   */
  private void cleanSetX3WorldFile() throws Exception {
    logBeginStep("cleanSetX3WorldFile");
    CXFileText wFile = getCurentSetX3WorldFile(); 
    // An absent file is left absent. Only an existing file is overwritten, and only when the empty
    // template exists.
    if(wFile.exists()){
      CXFileText wEmptyFile = getFileEmptySetAdxSols();
      if(wEmptyFile.exists()){
        logWrite("Duplicate content of [emptysetx3world.xml] in [adxsetx3world.xml]");
        wEmptyFile.duplicateIn(wFile,false);
        }
      else logWrite("File \"emptysetx3world\""+" not found - "+wEmptyFile.getAbsolutePath());
      }
    else logWrite("File \"adxsetx3world\""+" not found - "+wFile.getAbsolutePath());
   logEndStep();
  }
  //
  /**
   * Convertit les attributs en chaîne de caractères pour les traces<br>
   * <br>
   * @param aAttribs Les attributs
   * @return La chaîne résultat
   */
  private String displayAttributs(CXmlAttributs aAttribs){
    StringBuffer wSB=new StringBuffer();
    // Entries are sorted with CGenericMapEntryComparator so the trace keeps a stable order. Keys
    // and values must be strings because of the casts below.
    TreeSet<Map.Entry<Object, Object>> wTreeSet = new TreeSet<Map.Entry<Object, Object>>(new CGenericMapEntryComparator());
    wTreeSet.addAll(aAttribs.entrySet());
    for(Iterator<Map.Entry<Object, Object>> wJvmVars=wTreeSet.iterator();wJvmVars.hasNext();){
      Map.Entry<Object, Object> wEntry=wJvmVars.next();
      wSB.append((String)wEntry.getKey()).append('=').append((String)wEntry.getValue()).append(',');
      }
    // The result keeps a trailing comma, for example "folder=X,host=h,".
    return wSB.toString();
  }
  /**
   * Stock la définition du serveur Bo pour les traces<br>
   * <br>
   * @param aSB Le buffer à compléter
   * @param aBoServer Le serveur à mémoriser
   * @return Le buffer complété
   */
  private StringBuilder dumpBoServerDefInSB(StringBuilder aSB,Element aBoServer) {
    // Produces for example "hostname=[h] port=[p] contexte=[c]".
    aSB.append(ATR_HOST);
    aSB.append('=').append('[');
    aSB.append(aBoServer.getAttribute(ATR_HOST));
    aSB.append(']').append(' ');
    aSB.append(TAG_PORT);
    aSB.append('=').append('[');
    aSB.append(aBoServer.getAttribute(TAG_PORT));
    aSB.append(']').append(' ');
    aSB.append(TAG_CONTEXTE);
    aSB.append('=').append('[');
    aSB.append(aBoServer.getAttribute(TAG_CONTEXTE));
    aSB.append(']');
    return aSB;
  }
  //
  /**
   * Retourne l'élement XML ayant le nom spécifié et l'identifiant "id" (recherche dans toute l'arborescence),
   * null si introuvable<br>
   * <br>
   * @param aRoot Racine de recherche
   * @param aTagName Nom de l'élément
   * @param aId Identifiant à  rechercher
   */
  private Element findElementById(Element aRoot,String aTagName,String aId)throws Exception{
    NodeList wList=aRoot.getElementsByTagName(aTagName);
    for(int wI=0;wI<wList.getLength();wI++){
      Element wResult=(Element)wList.item(wI);
      // Ids match case-insensitively. The search covers all descendants of aRoot, not only direct
      // children. A null id never matches.
      if(wResult.getAttribute(ATR_ID).equalsIgnoreCase(aId))return wResult;
      }
    return null;
    }

  /**
   * Utilise les éléments du groupe {@link #TAG_CONNEXIONS}<br>
   * pour générer des hôtes (copies des éléments {@link #TAG_CONNEXION})<br>
   */
  private NodeList formatConnexions(String aSolutionId,Element aConnexions) throws Exception {
    logBeginStep("formatConnexions");
    Document wDom=aConnexions.getOwnerDocument();
    // The host container is never attached to the document. It only groups the rebuilt hosts so
    // they can be looked up and returned.
    Element wHosts=wDom.createElement(TAG_HOSTS);
    //
    //Cherche connexion avec l'attribut applisrv=yes
    String wNumPortAppliSrv=null;
    String wHostNameAppliSrv=null;
    // Only the first connexion flagged applisrv=yes is used. If there is none, both values stay
    // null, no host gets applisrv and no port gets default.
    Element wCnxAppliSrv=CXDomUtils.getFirstChildElmtByTagAndAttribut(aConnexions, TAG_CONNEXION,ATR_APPSRV,YES);
    if(wCnxAppliSrv !=null){
      Element wHostAppliSrv=CXDomUtils.getFirstChildElmtByTag(wCnxAppliSrv, TAG_HOST);
      wHostNameAppliSrv=wHostAppliSrv.getAttribute(ATR_ID);
      Element wPortAppliSrv=CXDomUtils.getFirstChildElmtByTag(wCnxAppliSrv, TAG_PORT);
      wNumPortAppliSrv=wPortAppliSrv.getAttribute(ATR_ID);
      }
    // Pour chaque connexion du fichier source...
    //
    NodeList wCnxList=aConnexions.getElementsByTagName(TAG_CONNEXION);
    for(int wI=0;wI<wCnxList.getLength();wI++) {
      Element wCnx = (Element) wCnxList.item(wI);
      Element wHost = CXDomUtils.getFirstChildElmtByTag(wCnx, TAG_HOST);
      Element wPort = CXDomUtils.getFirstChildElmtByTag(wCnx, TAG_PORT);
      //
      // Si n'est pas une duplication d'une connexion ...
      // on initialise un host à  partir de la connexion en cours ...
      //
      String wId = wHost.getAttribute(ATR_ID);
      // Hosts are merged case-insensitively by id, so every connexion on the same host adds its
      // ports under one host element.
      Element wNewHost = findElementById(wHosts, TAG_HOST,wId);
      boolean wIsNewHost = wNewHost == null;
      if(wIsNewHost) {
        wNewHost = CXDomUtils.cloneElement(wDom, wHost,false);
        if(wNewHost.getAttribute(ATR_ID).equals(wHostNameAppliSrv))wNewHost.setAttribute(ATR_APPSRV, YES);
        // User and password come from the first connexion seen for this host. Credentials on later
        // connexions to the same host are not copied to the host.
        wNewHost.setAttribute(ATR_USER,wCnx.getAttribute(ATR_USER));
        wNewHost.setAttribute(ATR_PWD,wCnx.getAttribute(ATR_PWD));
        wHosts.appendChild(wNewHost);
        }
      traceHost(wNewHost,wIsNewHost);

      //
      // On crée une copie du port
      // et on ajoute la copie du port au host qui convient ....
      //
      wPort = CXDomUtils.cloneElement(wDom, wPort,false);
      // The connexion id combines the solution, the source host id and the port id. For example,
      // solution "SOL", host "srv1" and port "1801" give "SOL_srv1_1801". saxAddServices later
      // emits this value as "srvcnx".
      wPort.setAttribute(TAG_CONNEXION,buildSingleCnxId(aSolutionId, wHost, wPort));
      
      if(YES.equalsIgnoreCase(wCnx.getAttribute(ATR_APPSRV))) {
        wPort.setAttribute(ATR_APPSRV, YES);
        }

      //_Mémorise le port service ppal par défaut (le port du serveur d'appli srv)
      if( wPort.getAttribute(ATR_ID).equals(wNumPortAppliSrv)) {
        wPort.setAttribute(ATR_DEFAULT, YES);
        }
      tracePort(wPort);
      wNewHost.appendChild(wPort);
      }

    // Ports sit under hosts, so searching this tag returns only the host elements, in the order
    // they were first met.
    NodeList wNewHosts = wHosts.getElementsByTagName(TAG_HOST);
    logEndStep();
    return wNewHosts;
    }
  //
  /** Retourne l'archiveof d'un dossier */
  private String getArchiveOf(Element aDossier){
    return aDossier.getAttribute(ATR_ARCHIVE);
  }
  //
  /**
   * Retourne le fichier de mémorisation du setx3world de l'administration<br>
   */
  private CXFileText getCurentSetX3WorldFile() throws Exception {
    return pAdminFileContext.getFileMemoSetAdxSols(false);
    }
  
  /**
   * Retourne le fichier x3world courant
   * Le fichier peut ne pas exister
   */
  private CXFileText getCurrentX3WorldFile() throws Exception {
    return pAdminFileContext.getFileX3World(false);
    }
  
  private String getDocUrlAttribute(final Element aDocServer, final String aAttrName){
    String wUrl = aDocServer.getAttribute(aAttrName);
    if(wUrl.length()>0) {
      if(wUrl.charAt(wUrl.length()-1)!='/')wUrl+='/';
      }
    return wUrl;
    }
  //
  /**
   * Retourne le fichier setx3world vide de référence<br>
   */
  private CXFileText getFileEmptySetAdxSols() throws Exception {
    return pAdminFileContext.getFileEmptySetAdxSols(true);
    }
  
  
  
  //
  /**
   * retourne le nom du serveur d'applis serveur
   */
  private String getSolAppSrvHostName(NodeList aHosts) {
    logBeginStep("getSolAppSrvHostName");
    String wSolAppSrvHostName = null;
    // The first host flagged applisrv wins. The result is null when none is flagged.
    for(int wIdHost=0;wIdHost<aHosts.getLength();wIdHost++){
      Element wHost=(Element)aHosts.item(wIdHost);
      if(YES.equalsIgnoreCase(wHost.getAttribute(ATR_APPSRV))){
        wSolAppSrvHostName = wHost.getAttribute(ATR_ID);
        break;
        }
      }
    logWriteDescr("SolAppSrvHostName",wSolAppSrvHostName);
    logEndStep();
    return wSolAppSrvHostName;
    }
  //
  /**
   * Lit la configuration de la liste des solutions<br>
   * <br>
   * @exception Exception Les erreurs d'autorisation en lecture ou de fichiers vérolés
   */
  public synchronized void getSolutions(Element aRoot) 
    throws Exception{
    logBeginStep("get solutions");
    // synchronized, like setSolutions and removeSolutions, so reading, writing and removing never
    // interleave on one manager.
    readSetX3World(aRoot);
    logEndStep();
    }
  //
  private CX3World getX3World(){
    return pX3World;
    }
  //
  /**
   * La recherche d'un dossier archive<br>
   * <br>
   * @param aDossier
   * @return true si le dossier est un dossier archive
   */
  private boolean isArchive(Element aDossier){
    String wArchive = getArchiveOf(aDossier);
    return wArchive != null && wArchive.length() !=0;
    }

  //
  /**
   * Le test la validité d'une définition du serveur Bo
   */
  private boolean isBoServerValid(Element aBoServer){
    // Valid means the element exists and has a non-empty hostname. The exalead server uses the
    // same rule.
    return aBoServer != null
      && aBoServer.getAttribute(ATR_HOST) != null
      && aBoServer.getAttribute(ATR_HOST).length()>0;  
    }
  //
  /**
   * Vérifie si le site est configuré<br>
   */
  public boolean isSetup(){
    boolean wResult = false;
    // Any error while checking the file counts as not set up. Set up means the x3world file exists
    // and is not empty.
    try{
      CXFileText wFile = getCurrentX3WorldFile();
      if(wFile.exists()){
        wResult = wFile.length() !=0;
        }
      }
    catch(Throwable e){;}
    return wResult;
    }
  //
  /**
   * La méthode à  surdéfinir pour récupérer des informations spécifiques<br>
   * <br>
   */
  @Override
  public void mgrGetInfo( String aProfileId, Element aElmt){
    logBeginStep("mgrGetInfo");
    logWriteDescr("mgrId",getID());
    addInfoHeader(aElmt,TAG_X3WORLD,isSetup());
    logEndStep();
    }
  //
  /**
   * Initialise les fichiers de l'administration pour le manager X3world<br>
   * Si le verbe X3WORLD est demandé :<br>
   * 1. Supprime le fichier x3world avec la méthode {@link #removeSolutions()}<br>
   * 2. Remet le contenu par défaut avec la méthode {@link #cleanSetX3WorldFile()}<br>
   * <br>
   * @exception Exception liée aux fichiers
   * @see CAdminAbstractManager#mgrResetConfig(String, CAdminResetVerbs) - CAdminAbstractManager#mgrResetConfig
   */
  @Override
  public void mgrResetConfig(String aProfileId, CAdminResetVerbs aListOfResetVerb) throws Exception{
    logBeginStep("mgrResetConfig");
    logWriteDescr("mgrId",getID());
    if(aListOfResetVerb.containsVerb(EAdminResetVerbId.X3WORLD)){
      // The x3world file is removed first, and then the stored setx3world is reset from the empty
      // template.
      removeSolutions();
      cleanSetX3WorldFile();
      }
    logEndStep();
    }
  //
  /**
   * Lecture des solutions de l'administration<br>
   * <br>
   * Si le fichier est absent ou vide :<br>
   * 1. Ajout d'un message d'avertissement<br>
   * 2. Reconstruction de la solution et stokage dans l'élément "solutions" du data<br>
   * <br>
   * @param aDataElemToSend 
   * @exception Exception Les erreurs d'autorisation en lecture ou de fichiers vérolés
   */
  private void readSetX3World(Element aDataElemToSend) throws Exception{
    logBeginStep("readSetX3World");
    CXFileText wFileSetX3World = pAdminFileContext.getFileMemoSetAdxSols(false);
    // With no stored file, a warning is added and the solutions are rebuilt from the x3world
    // definition.
    if(!wFileSetX3World.exists()){
      addMsgWarning("targ.nosetx3world");
      rebuildSetX3World(aDataElemToSend);
      }
    else{
      logWriteDescr("FileSetX3World",wFileSetX3World.getAbsolutePath());
      CXDomUtils wDomSetAdxSols = new CXDomUtils(wFileSetX3World);
      Element wRootElem = wDomSetAdxSols.getRootElmt();
      Element wSavedSolutions = CXDomUtils.getFirstChildElmtByTag(wRootElem,TAG_SOLUTIONS);
      // Any child node counts here, text included. With no children at all, the solutions are
      // rebuilt from the x3world file.
      if(wSavedSolutions.hasChildNodes()){ // il y a des solutions stoquées
        // The stored solutions belong to the file's document, so they are cloned into the target
        // document before being appended.
        Element wGrpSolsElem = CXDomUtils.cloneElement(aDataElemToSend.getOwnerDocument(), wSavedSolutions,true);
        aDataElemToSend.appendChild(wGrpSolsElem);
        }
      else {
        addMsgWarning("targ.emptysetx3world");
        rebuildSetX3World(aDataElemToSend);
        }
      }
    }
  //
  /**
   * Reconstruction de la solution et stokage dans l'élément "solutions" du data<br>
   * <br> 
   * @param aRoot
   * @exception Exception
   */
  private void rebuildSetX3World(Element aRoot) throws Exception{
    logBeginStep("rebuildSetX3World");
    // les données envoyées....
    setDom(aRoot);
    // lecture du fichier x3world...
    setX3World(true);
    Element wRootSol = createElmt(TAG_SOLUTIONS);
    //
    Enumeration<CX3Solution> wItSol = getX3World().getEnumOfSolutions();
    while(wItSol.hasMoreElements()) {
      appendSolution(wRootSol,wItSol.nextElement());
      }
    aRoot.appendChild(wRootSol);
    logEndStep();
    }
  //
  /**
   * Détruit le fichier de configuration :<br>
   * 1. Trace puis supprime le fichier x3world courant<br>
   * <br>
   * @exception Exception Les erreurs d'autorisation en écriture
   */
  public synchronized void removeSolutions() throws Exception {
    logBeginStep("remove solutions");
    CXFileText wFile = getCurrentX3WorldFile();
    if(wFile.exists()) {
      logWrite("Log file content before deleting");
      // The content is traced before deletion so the trace keeps a copy of it.
      logConfig(wFile);
      logWrite("Delete file "+wFile.getAbsolutePath());
      wFile.delete();
      }
    else logWrite("X3World file not found - "+wFile.getAbsolutePath());
    logEndStep();
    }
  //
  /**
   * Sauve le fichier x3world configuré
   */
  private void saveTempX3World() throws Exception{
    CXFileText wFileOld=getCurrentX3WorldFile();
    if(wFileOld.exists()){
      // The previous content is traced before save() replaces it.
      logConfig(wFileOld);
      }
    else logWrite("No X3World file found");
    //
    logWrite("Save X3World");
    getX3World().save();
    }
  

  //
  //====================================================================
  //  Section  : Formatage d'une définition complete d'une application
  //====================================================================
  
  //
  /**
   * Ajoute l'application de l'étape <br>
   * de cumul de setx3world clients ..<br>
   * <br>
   * @param aSax L'interface d'appel sax
   * @param aSolId L'identifiant de la solution
   * @param aIdDossier L'identifiant du dossier
   * @param aIdDossierArchiveOf Le dossier dont celui-ci est l'archive
   * @exception Exception
   */
  public void saxAddAdapiAppli(CX3WorldSaxHandler aSax, String aSolId, String aIdDossier, String aIdDossierArchiveOf) throws Exception{
    logWrite("AddAdapiAppli - id=[" + aSolId +'+'+ aIdDossier +']');
    CXmlAttributs wAttrib = new CXmlAttributs();
    // The adapi application id joins solution and dossier with '+'. For example, "SOL" and "DEMO"
    // give "SOL+DEMO".
    wAttrib.put(ATR_ID, aSolId + '+' + aIdDossier);
    wAttrib.put("lib", "Solution=[" + aSolId + "], X3Folder=[" + aIdDossier + "]");
    // archiveof is added only for a non-empty archive dossier id.
    if (aIdDossierArchiveOf != null && !aIdDossierArchiveOf.equals(EMPTY)) {
      wAttrib.put(ATR_ARCHIVE, aIdDossierArchiveOf);
    }
    aSax.decodeStartElement("adapiapplication", wAttrib, EMPTY);
    }
  //
  /**
   * Ajoute le BoServeur de l'étape <br>
   * de cumul de setx3world clients ..<br>
   * <br>
   * @param aSax L'interface d'appel sax
   * @param aBoServer L'élement dom contenant la définition du serveur Bo
   */
  public void saxAddBoServer(CX3WorldSaxHandler aSax,Element aBoServer)throws Exception{
    boolean wHasBoServer = isBoServerValid(aBoServer);
    logWriteDescr("AddBoServer- HasBoServer",wHasBoServer);
    if(wHasBoServer) {
      CXmlAttributs wAttrib = new CXmlAttributs();
      wAttrib.put(ATR_HOST , aBoServer.getAttribute(ATR_HOST));
      wAttrib.put(TAG_PORT , aBoServer.getAttribute(TAG_PORT));
      wAttrib.put(TAG_CONTEXTE, aBoServer.getAttribute(TAG_CONTEXTE));
      wAttrib.put(TAG_VERSION, aBoServer.getAttribute(TAG_VERSION));
      aSax.decodeStartElement(TAG_BO , wAttrib , EMPTY);
      }
    }
  /**
   * Ajoute le DocServer de l'étape <br>
   * de cumul de setx3world clients ..<br>
   * <br>
   * @param aSax L'interface d'appel sax
   * @param aDocServer L'élement dom contenant la définition du serveur Doc
   */  
  public void saxAddDocServer(CX3WorldSaxHandler aSax,Element aDocServer) throws Exception{
     logWrite("AddDocServer - HasDocServer=["+(aDocServer!=null)+']');
     if(aDocServer!=null) {
       CXmlAttributs wAttrib = new CXmlAttributs();
       wAttrib.put(ATR_URL , getDocUrlAttribute(aDocServer,ATR_URL));
       wAttrib.put(ATR_PUBURL , getDocUrlAttribute(aDocServer,ATR_PUBURL));
       aSax.decodeStartElement(TAG_DOC, wAttrib, EMPTY);
       }
    }
  
  /**
   * Ajoute le ExServer de l'étape <br>
   * de cumul de setx3world clients ..<br>
   * <br>
   * @param aSax L'interface d'appel sax
   * @param aBoServer L'élement dom contenant la définition du serveur Ex
   */
  public void saxAddExaleadServer(CX3WorldSaxHandler aSax,Element aBoServer)throws Exception{
    boolean wHasEXServer = isBoServerValid(aBoServer);
    logWriteDescr("AddExaleadServer- HasExaleadServer",wHasEXServer);
    if(wHasEXServer) {
      CXmlAttributs wAttrib = new CXmlAttributs();
      wAttrib.put(ATR_HOST , aBoServer.getAttribute(ATR_HOST));
      wAttrib.put(TAG_PORT, aBoServer.getAttribute(TAG_PORT));
      wAttrib.put(TAG_VERSION, aBoServer.getAttribute(TAG_VERSION));
      
      aSax.decodeStartElement(TAG_EX , wAttrib , EMPTY);
      }
  }
  //
  /**
   * Ajoute le serveur Http de l'étape <br>
   * de cumul de setx3world clients ..<br>
   * <br>
   * @param aSax L'interface d'appel sax
   * @param aHttpServer L'élement dom contenant la définition du serveur Http 
   */  
  public void saxAddHttpServer(CX3WorldSaxHandler aSax,Element aHttpServer) throws Exception{
    logWrite("AddHttpServer - HasHttpServer=["+(aHttpServer!=null)+']');
    if(aHttpServer!=null) {
      CXmlAttributs wAttrib = new CXmlAttributs();
      wAttrib.put(ATR_HOST, aHttpServer.getAttribute(ATR_HOST));
      wAttrib.put(ATR_PUBHOST, aHttpServer.getAttribute(ATR_PUBHOST));
      wAttrib.put(ATR_PORT, aHttpServer.getAttribute(ATR_PORT));
      wAttrib.put(ATR_PUBPORTOF, aHttpServer.getAttribute(ATR_PUBPORTOF));
      wAttrib.put(ATR_ALIAS, aHttpServer.getAttribute(ATR_ALIAS));
      wAttrib.put(ATR_FILEPATH, aHttpServer.getAttribute(ATR_FILEPATH));
      wAttrib.put(ATR_NETWORKPATH, aHttpServer.getAttribute(ATR_NETWORKPATH));
      aSax.decodeStartElement(TAG_HTTP, wAttrib, EMPTY);
      }
    }
  //
  /**
   * Ajoute la liste des langues disponibles<br>
   * <br>
   * @param aSax L'interface d'appel sax
   * @see CResources#getLangsIds() - CResources#getLangsIds
   * @exception Exception
   */
  private void saxAddLangs(CX3WorldSaxHandler aSax) throws Exception{
    logWrite("AddAllLangs");
    CXmlAttributs wAttrib = new CXmlAttributs();
    String[] wList = CResources.getLangsIds();
    for(String element : wList) {
      // The same attribute map is reused, and each put replaces the previous id.
      wAttrib.put(ATR_ID, element);
      aSax.decodeStartElement("lang", wAttrib, EMPTY);
      }
    }
  //
  /**
   * Ajoute les langues de la liste des langues<br>
   * <br>
   * @param aSax L'interface d'appel sax
   * @param aDossier Le dossier du DOM de admin
   * @exception Exception
   */
  private void saxAddLangs(CX3WorldSaxHandler aSax, Element aDossier) throws Exception{
    logBeginStep("saxAddLangs");
    // recherche la liste "langs" de la liste des dossiers
    Element wLangsElmt = CXDomUtils.getFirstChildElmtByTag(aDossier, TAG_LANGS);
    // Without a langs element under the dossier, every language id known to CResources is emitted.
    if(wLangsElmt == null) saxAddLangs(aSax);
    else saxAddLangs(aSax,CXDomUtils.getTextNode(wLangsElmt));
    logEndStep();
    }
  //
  /**
   * Ajoute la liste des langues transmises<br>
   * <br>
   * @param aSax L'interface d'appel sax
   * @param aLangs Les langues séparées par {@link #LANGS_SEPARATOR}
   * @exception Exception
   */
  private void saxAddLangs(CX3WorldSaxHandler aSax,String aLangs)throws Exception{
    logWrite("AddLangs : " + aLangs);
    // StringTokenizer skips empty tokens, so "FRA;;ENG" gives FRA and ENG, and an empty string
    // gives no lang.
    StringTokenizer wLangs = new StringTokenizer(aLangs, LANGS_SEPARATOR);

    CXmlAttributs wAttrib = new CXmlAttributs();
    while (wLangs.hasMoreTokens()) {
      wAttrib.put(ATR_ID, wLangs.nextToken());
      aSax.decodeStartElement("lang", wAttrib, EMPTY);
      }
    }
  //
  /**
   * Ajoute les applications X3 (Nom d'application, Nom de dossier, Nom d'Archive, Nom d'hôte)<br>
   * L'application est générée sur l'hôte du serveur d'applications<br>
   * <br>
   * @param aSax L'interface d'appel sax
   * @param aDossier Le dossier X3
   * @param aHost L'hôte du dossier x3
   * @exception Exception
   */
     public void  saxAddOneX3Appli(CX3WorldSaxHandler aSax,
     Element aDossier, Element aHost) throws Exception {
     //
     //_Le nom de l'application x3 = l'identifiant du dossier
     //
     String wDossierId = aDossier.getAttribute(ATR_ID);
     //
     //_Ajoute l'application
     //
     CXmlAttributs wAttrib = new CXmlAttributs();
     wAttrib.put("folder", wDossierId);
     String wTmp = "";
     if (isArchive(aDossier)) {
       wTmp = aDossier.getAttribute(ATR_ARCHIVE);
       wAttrib.put(ATR_ARCHIVE, wTmp);
       wTmp = ", ArchiveOf=[" + wTmp + ']';
     }
     // generate=yes marks the application on the host flagged as application server.
     if(CXStringUtils.strToBoolean(aHost.getAttribute(ATR_APPSRV))){
        wAttrib.put("generate", YES);
        }
     wAttrib.put("lib", "X3Folder=[" + wDossierId + ']'+wTmp);
     wTmp=aHost.getAttribute(ATR_ID);
     // getAttribute gives an empty string rather than null when the attribute is absent, so both
     // host attributes are always put, possibly empty.
     if(wTmp!=null) wAttrib.put(ATR_HOST, wTmp);
     wTmp=aHost.getAttribute(ATR_PUBHOST);
     if(wTmp!=null) wAttrib.put(ATR_PUBHOST, wTmp);
     //
     traceX3Appli(wDossierId,wAttrib);
     aSax.decodeStartElement("x3application", wAttrib, null);
     }
  /**
   * Ajoute le printserver de l'étape <br>
   * de cumul de setx3world clients ..<br>
   * <br>
   * @param aSax L'interface d'appel sax
   * @param aPrintServer L'élement dom contenant la définition du serveur d'impression 
   * @exception Exception
   */  
  public void saxAddPrintServer(CX3WorldSaxHandler aSax,Element aPrintServer) throws Exception{
    logWrite("AddPrintServer - HasPrintServer=["+(aPrintServer!=null)+']');
    if(aPrintServer!=null) {
      CXmlAttributs wAttrib = new CXmlAttributs();
      wAttrib.put(ATR_HOST , aPrintServer.getAttribute(ATR_HOST));
      wAttrib.put(ATR_PUBHOST, aPrintServer.getAttribute(ATR_PUBHOST));
      wAttrib.put(ATR_PORT, aPrintServer.getAttribute(ATR_PORT));
      wAttrib.put(ATR_PUBPORTOF, aPrintServer.getAttribute(ATR_PUBPORTOF));
      aSax.decodeStartElement(TAG_PRINTSRV, wAttrib, EMPTY);
      }
    }
  
  //
  /**
   * Ajoute chaque service de l'étape <br>
   * de cumul de setx3world clients ..<br>
   * 1. Traitement du portnum (warning si absent)<br>
   * 2. Ajout du service<br>
   * 3. Ajout du service du portpublic<br>
   * <br>
   * @param aSax L'interface d'appel sax
   * @param aHost La définition du host
   * @param aPortsList La liste des numéros de services
   * @exception Exception 
   */
  public void saxAddServices(CX3WorldSaxHandler aSax,Element aHost,NodeList aPortsList) throws Exception{
    for(int wId=0;wId<aPortsList.getLength();wId++){
      Element wPort=(Element)aPortsList.item(wId);
		String wSrvConnexion = wPort.getAttribute(TAG_CONNEXION);
      String wPortNum=wPort.getAttribute(ATR_ID);
      // A port without an id produces no service, only a warning naming its connexion.
      if(wPortNum.length()>0){
        logWrite("AddService - Port=["+wPortNum+']');
        CXmlAttributs wAttrib = new CXmlAttributs();
        wAttrib.put(ATR_PORT , wPortNum);
        if(YES.equalsIgnoreCase(wPort.getAttribute(ATR_DEFAULT))){
          wAttrib.put(ATR_DEFAULT , YES);
          logWrite("AddService - default=[true]");
          }
		  wAttrib.put("srvcnx", wSrvConnexion);
        String wSrvAppli = wPort.getAttribute(ATR_APPSRV);
        if(wSrvAppli !=null && wSrvAppli.equalsIgnoreCase(YES)){
          logWrite("AddService - applisrv=[true]");
          wAttrib.put(ATR_APPSRV,wSrvAppli);
          }
        //
        //_User,Pass
          String wUser=aHost.getAttribute(ATR_USER);
        String wPass=null;
        // DOM getAttribute returns an empty string for a missing attribute. So user and pass are
        // always added, and are empty when the host has none.
        if(wUser!=null){
            wPass = aHost.getAttribute(ATR_PWD);
          logWrite("AddService - User=["+wUser+"] - Pass=[****]");
            wAttrib.put(ATR_USER, wUser);
            wAttrib.put(ATR_PWD,wPass);
          }
          
      //_Ajout du service
      aSax.decodeStartElement("service", wAttrib, null);
      //
      //_Ajout du service du portpublic
        String wPortPublic=wPort.getAttribute(ATR_PUBPORT);
      // A second service is emitted only when the public port is set and differs from the port.
      // For example, port 1801 with portpublic 2801 gives services 1801 and 2801
      // (portpublicof=1801). appendConnexions writes portpublic equal to the port when there is
      // none, and that case adds nothing here.
      if( wPortPublic.length()>0
          && !wPortPublic.equals(wPortNum)) {
          logWrite("AddService - Port=["+wPortPublic+"] - PortPublicOf=["+wPortNum+']');
        // The map is reused, so it must be cleared first. Otherwise default and applisrv from the
        // main service would carry over to the public-port service.
        wAttrib.clear();
        wAttrib.put(ATR_PORT, wPortPublic);
        wAttrib.put(ATR_PUBPORTOF, wPortNum);
		  wAttrib.put("srvcnx", wSrvConnexion);
          if(wUser!=null){
           logWrite("             User=["+wUser+"] - Pass=[****]");
            wAttrib.put(ATR_USER, wUser);
            wAttrib.put(ATR_PWD,wPass);
            }
        aSax.decodeStartElement("service", wAttrib, null);
        }
      // 
      // Sinon Warning
      //
      }
      else addMsgWarning("portid.not.found", wSrvConnexion);
      }
    }
  //
  /**
   * Ajoute la solution de l'étape de cumul dans setx3world client <br>
   * <br>
   * @param aSax
   * @param aId L'id de la solution
   * @param aProduct Le nom produit
   * @param aVersion La version du produit
   * @param aDirectSourcePath Répertoire du serveur web si le serveur d'applications est le serveur web
   * @exception Exception
   */
  public void saxAddSolution(CX3WorldSaxHandler aSax, String aId,
      String aProduct, String aVersion, String aDirectSourcePath) throws Exception
      {
    logWrite("AddSolution - id=[" + aId + "] product=[" + aProduct + "] version=[" + aVersion + ']');
    CXmlAttributs wAttrib = new CXmlAttributs();
    wAttrib.put(ATR_ID, aId);
    wAttrib.put(ATR_PRODUCT, aProduct);
    if (aVersion != null) wAttrib.put(ATR_VERSOLSUP, aVersion);
    if (aDirectSourcePath != null) wAttrib.put("directsourcepath", aDirectSourcePath);
    aSax.decodeStartElement(TAG_SOLUTION, wAttrib, EMPTY);
      }
  //
  /**
   * Ajoute les applications X3 du dossier en cours de cumul dans le setx3world client <br>
   * 1. Ajoute l'application x3 de chaque hôte<br>
   * 2. Ajoute les services (ports) de l'hôte<br>
   * <br>
   * @param aSax  L'interface d'appel sax
   * @param aHostsList La liste des hôtes
   * @param aDossier Le dossier en cours de traitement
   * @exception Exception
   */
  public void saxAddX3Applications(CX3WorldSaxHandler aSax,NodeList aHostsList,Element aDossier) throws Exception{
    logBeginStep("AddX3Applications - Nb=[" + aHostsList.getLength() + ']');
    //
    // pour chaque hôte...
    //
    for(int wIdHost=0;wIdHost<aHostsList.getLength();wIdHost++){
      Element wHost=(Element)aHostsList.item(wIdHost);
      saxAddOneX3Appli(aSax,aDossier,wHost);
      // Ajout les services de l'appli
      NodeList wPorts=wHost.getElementsByTagName(TAG_PORT);
      saxAddServices(aSax,wHost,wPorts);
      }
    logEndStep();
    }
  //
  //====================================================================
  //  Section  : Gestion générale
  //====================================================================
  //
  /**
   * Installe les fichiers s'ils n'existent pas<br>
   * <br>
   * @exception Exception
   */
  public void setInstall() throws Exception{
    logBeginStep("setInstall");
    CXFileText wFile = getCurrentX3WorldFile();
    // Templates are copied only for missing files. Existing files are never touched here.
    if(!wFile.exists()){
      //
      // On remet le fichier à  vide si le fichier x3world n'existe pas
      // 
      CXFileText wEmptyFile = pAdminFileContext.getFileEmptyX3World(true);
      logWrite("Duplicate content of ["+wEmptyFile.getName()+"] in ["+wFile.getName()+']');
      wEmptyFile.copyTo(wFile,true);
      }
    CXFileText wFile2 = getCurentSetX3WorldFile();
    if(!wFile2.exists()){
      //
      // On remet le fichier à  vide si le fichier setx3world n'existe pas
      //
      CXFileText wEmptyFile2 = getFileEmptySetAdxSols();
      logWrite("Duplicate content of ["+wEmptyFile2.getName()+"] in ["+wFile2.getName()+']');
      wEmptyFile2.copyTo(wFile2,true);
      }
    logEndStep();
    }
  //
  /**
   * Modifie la configuration de la solution<br>
   * Cette méthode met à  jour les fichiers de l'administration<br>
   * <br>
   * @param aData Les données à  configurer
   * @param aParams
   * @exception Exception Les erreurs d'autorisation en écriture ou de fichiers vérolés
   */
  public synchronized void setSolutions(Element aData,CAdminConfigAwis aParams)
    throws Exception {
    logBeginStep("set solutions");
    //Vérification de la validité des données reçues
    validSetX3World(aData);
    //Mémorisation des données envoyées
    //Avant modification des données par le 
    //traitement des connexions
    storeSetX3World(aData);
    //
    //Les données envoyées....
    setDom(aData);
    // Création dans la mémoire du fichier x3world
    setX3World(false);
    //
    Element wRoot=CXDomUtils.getFirstChildElmtByTag(aData, TAG_SOLUTIONS);
    if(wRoot != null){
      NodeList wSolutions = wRoot.getElementsByTagName(TAG_SOLUTION);
      logWrite("Nb solutions="+wSolutions.getLength());
      //
      // pour chaque solution...
      for(int wI=0;wI<wSolutions.getLength();wI++){
        Element wSolution = (Element)wSolutions.item(wI);
        NodeList wDossiers = wSolution.getElementsByTagName(TAG_DOSSIER);
        Element wCnxs=CXDomUtils.getFirstChildElmtByTag(wSolution, TAG_CONNEXIONS);
        // Connexions are regrouped per solution, and the solution id becomes the prefix of each
        // port's connexion id, so identical host and port pairs in two solutions keep distinct
        // ids.
        NodeList wHosts=formatConnexions(wSolution.getAttribute(ATR_ID),wCnxs);
        setupSolution(wSolution,wDossiers,wHosts,aParams);
        }
      // 
      // on sauve le nouveau x3world
      saveTempX3World();
      // Reconfigure Http
      setupConfigHttpServer();
      }
    else{
      logWrite("Xml data are empty - No processing");
      }
   logEndStep();
   }
  /**
   * Configuration du serveur http via le manager des cibles<br>
   * <br>
   * @exception Exception
   */
  private void setupConfigHttpServer()throws Exception{
    logBeginStep("Setup http configuration");
	CAdminManagerTargets wTargetsMgr = (CAdminManagerTargets) getContext().getListOfManager().getManager(CAdminManagerTargets.class);
	wTargetsMgr.processHttpConf();
	  
    logEndStep();
    }
  //
  /**
   * Configuration de la solution<br>
   * <br>
   * @param aSolution Le dossier contenant les paramètres de la solution<br>
   * @param aDossiers Le groupe contenant les dossiers liés à la solution<br>
   * @param aHosts Le groupe contenant les hôtes liés à la solution<br>
   * @param aParams Les paramètres de configuration
   */
  private void setupSolution(Element aSolution, NodeList aDossiers, NodeList aHosts,CAdminConfigAwis aParams) throws Exception{
    CAdminError.assertNotNull(aSolution);
    String wSolId=aSolution.getAttribute(CAdminManagerX3World.ATR_ID);
    String wProductId=aSolution.getAttribute(CAdminManagerX3World.ATR_PRODUCT);
    String wVersion=aSolution.getAttribute(CAdminManagerX3World.ATR_VERSOLSUP);
    // An empty version becomes null, so saxAddSolution leaves out the versolsup attribute.
    wVersion=(wVersion!=null && wVersion.length()>0)?wVersion:null;
    logBeginStep("AddSolution");
    logWriteDescr("solution Id,prod,vers",wSolId+","+wProductId+","+(wVersion!=null?wVersion:"no explicit version => 140"));
    CX3WorldSaxHandler wSax = new CX3WorldSaxHandler(getX3World());
    //
    // ajoute la Solution
    //
    Element wDoc=CXDomUtils.getFirstChildElmtByTag(aSolution, CAdminManagerX3World.TAG_DOC);
    Element wHttp=CXDomUtils.getFirstChildElmtByTag(aSolution, CAdminManagerX3World.TAG_HTTP);
    String wSolAppSrvHostName=getSolAppSrvHostName(aHosts);
    String wDirectSourcePath=null;
    // The direct source path is passed only when the application-server host equals the web server
    // host name, compared case-sensitively.
    if(wHttp!=null && wSolAppSrvHostName!=null && wSolAppSrvHostName.equals(aParams.getWebServerHostName())){
      //
      // si le serveur d'applications est aussi le serveur web
      //
      wDirectSourcePath=wHttp.getAttribute(CAdminManagerX3World.ATR_FILEPATH);
      logWriteDescr("DirectSourcePath",wDirectSourcePath);
      }
    // Each sax call feeds one start element to the handler. The order here (solution, doc, http,
    // print, bo, exalead, then per dossier the adapi application, langs and x3 applications) is
    // the order the handler receives them.
    saxAddSolution(wSax,wSolId,wProductId,wVersion,wDirectSourcePath);
    //
    // Ajoute le docserver de chaque solution (saxAddDocServer)
    //
    saxAddDocServer(wSax,wDoc);
    //
    // Ajoute le httpserver de chaque solution
    //
    saxAddHttpServer(wSax,wHttp);
    //
    // Ajoute le printserver de chaque solution
    //
    saxAddPrintServer(wSax,CXDomUtils.getFirstChildElmtByTag(aSolution,CAdminManagerX3World.TAG_PRINTSRV));
    //
    // Ajoute le boserver de chaque solution
    //
    saxAddBoServer(wSax,CXDomUtils.getFirstChildElmtByTag(aSolution,CAdminManagerX3World.TAG_BO));
    //
    // Ajoute le exalead server de chaque solution
    //
    saxAddExaleadServer(wSax,CXDomUtils.getFirstChildElmtByTag(aSolution,CAdminManagerX3World.TAG_EX));
    //
    // pour chaque dossier de la solution...
    //
    for(int wIDossier=0;wIDossier<aDossiers.getLength();wIDossier++) {
      Element wDossier = (Element) aDossiers.item(wIDossier);
      String wIdDossier = wDossier.getAttribute(CAdminManagerX3World.ATR_ID);
      //
      // Ajoute l'application appartement au dossier de la solution
      //
      logBeginStep("AddAdapiApplication ");
      logWriteDescr("folderId",wIdDossier);
      saxAddAdapiAppli(wSax,wSolId,wIdDossier,getArchiveOf(wDossier));
      //
      // ajoute les langues du dossier de la solution...
      //
      saxAddLangs(wSax,wDossier);
      //
      // ajoute les applications du dossier de la solution....
      //
      saxAddX3Applications(wSax,aHosts,wDossier);
      logEndStep();
      }
    logEndStep();
    }
  //
  /**
   * Lecture du fichier x3world<br>
   * <br>
   * @param aReadDefinition
   * @exception Exception Erreurs de d'autorisation en lecture ou de fichiers vérolés
   * @see CX3WorldSaxHandler
   */
  private void setX3World(boolean aReadDefinition) throws Exception{
    logBeginStep("read X3World");
    logWriteDescr("ReadDefinition",aReadDefinition);
    pX3World = CX3World.getX3World( getContext().getTrace(), getContext().getFileContext().getAdxComponantBinDir()
            .getAbsolutePath(), aReadDefinition );
    // The warning is raised only when reading was asked for. With false, an unloaded x3world is
    // expected.
    if (!pX3World.isLoaded() && aReadDefinition) {
      addMsgWarning("x3world.notloaded");
    }
    logEndStep();
    }
  //
  /**
   * Stokage des données envoyées dans le fichier {@link #getCurentSetX3WorldFile()}<br>
   * <br>
   * @param aReceivedDataElem
   * @exception Exception
   */
  private void storeSetX3World(Element aReceivedDataElem) throws Exception{
    logBeginStep("storeSetX3World");
    CXFileText wFileSetX3World = pAdminFileContext.getFileMemoSetAdxSols(false);
    logWriteDescr("FileSetX3World",wFileSetX3World.getAbsolutePath());
    Element wReceivedSolutions=CXDomUtils.getFirstChildElmtByTag(aReceivedDataElem,TAG_SOLUTIONS);
    if(wReceivedSolutions==null){
      logWrite("Xml data are empty - No storage");
      logEndStep();
      return;
      }
    // Any previous file is deleted first, and then the whole content is rewritten.
    if(wFileSetX3World.exists()) wFileSetX3World.delete();
    CXDomUtils wDomSolutions=new CXDomUtils();
    Element wClonedSolutions=CXDomUtils.cloneElement(wDomSolutions, wReceivedSolutions,true);
    // The root is "ixvodex" with "solutions" as its first child, which is the shape readSetX3World
    // expects when reading the file back.
    Element wRootElem=wDomSolutions.setRootElmt(LOCAL_TAG_ROOT);
    wRootElem.appendChild(wClonedSolutions);
    wFileSetX3World.writeAll(wDomSolutions.toXml());
    logEndStep();
    }
  //
  /**
   * Affiche la déclaration dans le fichier trace<br>
   * <br>
   * @param aHost Le noeud host
   * @param aIsNewHost true si l'hôte vient d'être créé
   */
  private void traceHost(Element aHost,boolean aIsNewHost){
    StringBuffer wSB = new StringBuffer();
    wSB.append("Host");
    wSB.append(' ').append(ATR_ID).append('=').append('[').append(aHost.getAttribute(ATR_ID)).append(']');
    if(aIsNewHost) {
      wSB.append(' ').append("new").append('=').append('[').append(aIsNewHost).append(']');
      }
    if(YES.equalsIgnoreCase(aHost.getAttribute(ATR_APPSRV))) {
      wSB.append(' ').append(ATR_APPSRV).append('=').append('[').append(YES).append(']');
      }
    logWrite(wSB.toString());
    }
  //
  /**
   * Affiche la déclaration dans les traces<br>
   * <br>
   * @param aPort Le noeud port
   */
  private void tracePort(Element aPort){
    StringBuffer wSB = new StringBuffer();
    wSB.append("Port");
    wSB.append(' ').append(ATR_ID).append('=').append('[').append(aPort.getAttribute(ATR_ID)).append(']');
    if(YES.equalsIgnoreCase(aPort.getAttribute(ATR_APPSRV))) {
      wSB.append(' ').append(ATR_APPSRV).append('=').append('[').append(YES).append(']');
      }    
    if(YES.equalsIgnoreCase(aPort.getAttribute(ATR_DEFAULT))) {
      wSB.append(' ').append(ATR_DEFAULT).append('=').append('[').append(YES).append(']');
      }    
    wSB.append(' ').append(TAG_CONNEXION).append('=').append('[').append(aPort.getAttribute(TAG_CONNEXION)).append(']');
    logWrite(wSB.toString());
    }
  //
  private void traceX3Appli(String aDossierId, CXmlAttributs aAttribs){
    logWrite("AddOneX3Appli - id=["+aDossierId+ "] [" +displayAttributs(aAttribs)+']');
    }

  /**
   * La vérification de la validité de l'enregistrement XML
   * Affecte la liste des messages s'il y a un problème<br>
   * <br>
   * @param aReceivedDataElem La définition de l'enregistrement
   */
  private void validSetX3World(Element aReceivedDataElem)throws Exception{
    logBeginStep("validSetX3World");
    // The search covers the whole received data, so one BO server in each of two solutions also
    // counts as two.
    NodeList wBoServers = aReceivedDataElem.getElementsByTagName(TAG_BO);
    int wNbBoServer = 0;
    StringBuilder wDefs = new StringBuilder();
    boolean wIsBoServerValid =false;
    int wMax=wBoServers.getLength();
    for(int wI=0;wI<wMax;wI++){
      Element wBoServer = (Element)wBoServers.item(wI);
      wIsBoServerValid=isBoServerValid(wBoServer);
      if(wIsBoServerValid){
        if(wNbBoServer>0) wDefs.append(',').append(' ');
        dumpBoServerDefInSB(wDefs,wBoServer);
        wNbBoServer++;
        }
      }
    logWriteDescr("NbBoServer",wNbBoServer);
    // Only more than one valid BO server is reported, and the definitions are listed in the
    // message.
    if(wNbBoServer > 1) {
      logWriteDescr("BoServerDefs",wDefs.toString());
      addMsgInfo("x3worldreq.bo.double", wDefs.toString());
      }
    logEndStep();
    }
  }
