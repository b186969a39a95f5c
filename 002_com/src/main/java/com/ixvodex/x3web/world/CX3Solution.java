/*
 * Models one solution: its id, label, product and version, an optional direct source path, and the
 * list of ADAPI applications. It also holds the runtimes, with a reference to the first main
 * runtime, and optional single references to document, HTTP, X3Imp, BO and Exalead servers.
 * Instances are built from XML attributes or explicit values, then filled through the add methods,
 * and toXml writes the attached servers and applications back as children of a solution element.
 * The version object is always created at construction, and the description methods rely on it
 * when they read the version id and family. Two solutions are equal when their ids are equal.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlFacilities;

import java.util.Enumeration;

/**
 * Classe représentant une solution X3.
 * Contient la liste des CAdapiApplication et des runtimes de la solution.
 */
public class CX3Solution extends CChild 
implements IDescriber, ITraceDescriber, IFather {
	
/**
 * Solution par défaut de la librairie.
 */
	public static final String DEFAULT_PRODUCT="ADX"; 
	public static final String DEFAULT_X3SOLUTION="X3_SOL";
	public static final String DEFAULT_X3SOLUTION_LIB="Default solution";

	public static final int KIND_SOLX3=99;
	public static final String KIND_SOLX3_LIB="X3SOLUTION";
	public static final String KIND_SOLX3_PREFIX="SOLX3";
	
	public static final String X3SOLUTION_LIB="X3Solution";
	
	// Liste des applications Ixvodex de la solution x3.
	private CAdapiApplicationList				pAdapiAppList;
	private String 								pDirectSourcePath	=null;
	private CX3DocServer						pDocServer			=null;
	private CX3HttpServer						pHttpServer			=null;
	private String								pId;
	private String								pLib;
	private String								pProductId;
	//Liste des runtimes de la solution.

	private CX3RuntimeList						pRuntimes;
	
	private CX3Version 							pVersion			=null;
	private CX3BoServer							pX3BoServer;
	private CX3ExaleadServer					pX3ExServer;
	private CX3ImpServer						pX3ImpServer 		=null;
	private CX3Runtime							pX3MainRuntime 		=null;

	private CX3World 							pX3World 			=null;

	
	/**
	 * Constructeur de la solution à partir des attributs XML.
	 * @param aX3World
	 * @param attrs
	 */
	CX3Solution(CX3World aX3World,CXmlAttributs attrs) {
		// The attribute names read here match the ones toXml writes, except lib, which toXml does
		// not output; versolsup carries the version string.
		this(	aX3World,
				attrs.getProperty("id"),
				attrs.getProperty("lib"),
				attrs.getProperty("product"),
				attrs.getProperty("directsourcepath"),
				attrs.getProperty("versolsup")
				);
	}

	/**
	 * Constructeur de la solution.
	 * @param aX3World
	 * @param aId
	 * @param aLib
	 * @param aProductId
	 * @param aDirectSourcePath
	 * @param aVersion
	 */
	CX3Solution(	CX3World 			aX3World,
					String 				aId, 
					String				aLib,
					String 				aProductId,
					String				aDirectSourcePath,
					String				aVersion
			) {
		// Both lists are created from the world's tracer before anything else is set, so aX3World
		// must not be null.
		pAdapiAppList=new CAdapiApplicationList(aX3World.getTracer());
		pRuntimes=new CX3RuntimeList(aX3World.getTracer());
		setId(aId);
		setLib(aLib);
		setProductId(aProductId);
		setX3World(aX3World);
		// An empty path is stored as null, so hasDirectSourcePath treats empty and absent values
		// alike.
		setDirectSourcePath(aDirectSourcePath);
		setVersion(aVersion);
	}


	/**
	 * Construction de la représentation XML des applicatins ADAPI de la solution.
	 * @return
	 */
	private String adapiApplicationsToXml() {
		StringBuilder wSB=new StringBuilder(2048);
		Enumeration<CAdapiApplication> wApplications=getAdapiAppList();
		while(wApplications.hasMoreElements()){
			wSB.append(wApplications.nextElement().toXml());
		}
		return CXmlFacilities.genXmlOneTag("adapiapplicationlist",wSB.toString());
	}

	
	/**
	 * Enregistrement d'une application ADAPI dans la solution.
	 * @param aCAdapiApplication
	 * @throws CX3WorldException
	 */
	void addAdapiApplication(	CAdapiApplication	aCAdapiApplication ) throws CX3WorldException{
			pAdapiAppList.addAdapiApplication(aCAdapiApplication);
	}
	
	/**
	 * Sortie texte des serveurs de web d'une solution Ixvodex.
	 */
	
	public StringBuilder addDescrInSB(StringBuilder aSB){
		// The mini description comes first, followed only by the parts that are present; the BO
		// and Exalead servers are not described here.
		addDescrMiniInSB(aSB);
		if(hasDirectSourcePath()){
			CStringFacilities.addInStringDescr(aSB, "DirectSourcePath", getDirectSourcePath());
		}
		if(hasX3ImpServer()){
			aSB.append("\n- X3ImpServer:").append(getX3ImpServer().toStringDescr());
		}
		if(hasDocServer()){
			aSB.append("\n- DocServer:").append(getDocServer().toStringDescr());
		}
		if(hasHttpServer()){
			aSB.append("\n- HttpServer:").append(getHttpServer().toStringDescr());
		}
		return aSB;
	}
	
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB){
		aTB.appendDescr("id",pId);
		if(hasLib()){
			aTB.appendDescr("lib",pLib);
		}
		aTB.appendDescr("ProductId", pProductId);
		aTB.appendDescr("vers", getVersionId());
		aTB.appendDescr("NbRuntime", getNbRuntime());
		aTB.appendDescr("hasMainMotor", hasMainRuntime());
		// When the application list has no first entry, the fixed text NoFirst+AdapiAppli is
		// written in place of an id.
		aTB.appendDescr("FirstAdapiAppli", hasFirstAdapiAppli()?
											pAdapiAppList.getFirst().getId():
											"NoFirst+AdapiAppli");

		return aTB;
	}
	
	public StringBuilder addDescrMiniInSB(StringBuilder wSB) {
		CStringFacilities.addInStringDescr(wSB, "id", pId);
		if(hasLib()){
			CStringFacilities.addInStringDescr(wSB, "lib", pLib);
		}
		CStringFacilities.addInStringDescr(wSB, "ProductId", pProductId);
		CStringFacilities.addInStringDescr(wSB, "vers", getVersionId());
		// The family comes from the version object created in the constructor.
		CStringFacilities.addInStringDescr(wSB, "family", getVersion().getFamily());
		CStringFacilities.addInStringDescr(wSB, "NbRuntime", getNbRuntime());
		CStringFacilities.addInStringDescr(wSB, "hasMainMotor", hasMainRuntime());
		CStringFacilities.addInStringDescr(wSB, "FirstAdapiAppli", hasFirstAdapiAppli()?
															pAdapiAppList.getFirst().getId()
															:"NoFirst+AdapiAppli");
		return wSB;
	}
	
	// Ajout d'un runtime associé à la solution.
	void addRuntime(CX3Runtime aX3Runtime) throws CX3WorldException{
		//Fixe la référence au runtime principal.
		if(!hasMainRuntime() && aX3Runtime.isMain()){
			// Only the first runtime flagged main becomes the main runtime. After adding A (main)
			// then B (main), getMainRuntime returns A while getNbRuntime is 2, since every runtime
			// still goes into the list.
			setMainRuntime(aX3Runtime);
		}
		//Ajout dans la liste.
		pRuntimes.add(aX3Runtime.getKey(), aX3Runtime);
	}
	
	/**
	 * Ajout du server de documents associée au runtime principal de la solution.
	 */
	public void addServerDoc(CX3DocServer aDocServer){
		// Each add method for an attached server replaces any previous reference; passing null
		// makes the matching has method return false.
		pDocServer=aDocServer;
	}
	
	/**
	 * Ajout du serveur web associé au runtime principal de la solution.
	 * @param aHttpServer
	 */
	public void addServerHttp(CX3HttpServer aHttpServer){
		pHttpServer=aHttpServer;
	}
	
	/**
	 * Ajout du	serveur de BO associé rattaché au runtime Ixvodex.
	 * @param aX3BoServer
	 */
	public void addServerBo(CX3BoServer aX3BoServer){
		pX3BoServer=aX3BoServer;
	}
	
	/**
	 * Ajout du	serveur Exalead associé.
	 * @param aX3ExServer
	 */
	public void addServerExalead(CX3ExaleadServer aX3ExServer){
		pX3ExServer=aX3ExServer;
	}
	
	/**
	 * Ajout du srvImp associé.
	 * @param aX3ImpServer
	 */
	public void addServerX3Imp(CX3ImpServer aX3ImpServer){
		pX3ImpServer=aX3ImpServer;
	}
	
	/**
	 * Comparaison par la clé Id.
	 */
	public boolean equals(Object aObj){
		// For another CX3Solution only the ids are compared, with the other solution's id as
		// receiver; any other object falls back to the parent's equality.
		if(!(aObj instanceof CX3Solution)){
			return super.equals(aObj);
		}
		else{
			return ((CX3Solution)aObj).getId().equals(pId);
		}
	}

	/**
	 * Rend le Runtime identifié par son host et son Port.
	 * @param aHost
	 * @param aPort
	 * @return
	 */
	public CX3Runtime findRuntime(String aHost,int aPort) {
		// The lookup key is built from host and port by CX3Runtime.buildKey.
		return pRuntimes.get(CX3Runtime.buildKey(aHost, aPort));
	}

	public Enumeration<CAdapiApplication> getAdapiAppList(){
		return pAdapiAppList.elements();
	}
	
	/**
	 * Returns the application list object itself, not a copy, and hasChildren checks it for
	 * emptiness.
	 */
	public CChildList<String, CAdapiApplication> getChildren(){
		return pAdapiAppList;
	}
	
	public String getDefaultLib(){
		// The default label combines the fixed X3Solution label with the id through
		// CStringFacilities.toStringDescr.
		return CStringFacilities.toStringDescr(X3SOLUTION_LIB, getId());
	}

	public String getDirectSourcePath() {
		return pDirectSourcePath;
	}
	
	public CX3DocServer getDocServer(){
		return pDocServer;
	}
	
	public CAdapiApplication getFirstAdapiAppli(){
		return pAdapiAppList.getFirst();
	}
	
	public CX3HttpServer getHttpServer(){
		return pHttpServer;
	}

	public String getId(){
		return pId;
	}
	
	/**
	 * Used as the initial StringBuilder capacity by toStringDescr and toStringDescrMini.
	 */
	public int getLengthOfDescr() {
		return 512;
	}

	public String getLib() {
		return pLib;
	}
	
	/**
	 * Retourne le runtime principal de la solution.
	 * @return
	 */
	public CX3Runtime getMainRuntime(){
		return pX3MainRuntime;
	}
	
	public int getNbRuntime(){
		return pRuntimes.size();
	}
	
	public String getProductId(){
		return pProductId;
	}
	 
	public CX3Runtime[] getRuntimes(){
		// The array is sized from the list and filled in enumeration order, so its length equals
		// getNbRuntime.
		CX3Runtime[] wRuntimes=new CX3Runtime[pRuntimes.size()];
		Enumeration<CX3Runtime> wEnum=pRuntimes.elements();
		int wI=0;
		while(wEnum.hasMoreElements()){
			wRuntimes[wI]=wEnum.nextElement();
			wI++;
		}
		return wRuntimes;
	}
	
	public CX3Version getVersion() {
		return pVersion;
	}

	
	public String getVersionId() {
		return getVersion().getId();
	}

	public CX3BoServer getX3BoServer(){
		return pX3BoServer;
	}
	
	public CX3ExaleadServer getX3ExServer(){
		return pX3ExServer;
	}
	
	public CX3ImpServer getX3ImpServer(){
		return pX3ImpServer;
	}

	public CX3World getX3World()
	{
		return pX3World;
	}
	
	public boolean hasChildren() {
		return !getChildren().isEmpty();
	}

	public boolean hasDirectSourcePath(){
		return pDirectSourcePath!=null;
	}

	public boolean hasDocServer(){
		return pDocServer!=null;
	}

	public boolean hasFirstAdapiAppli(){
		return pAdapiAppList.hasFirstAdapiAppli();
	}

	public boolean hasHttpServer(){
		return pHttpServer!=null;
	}
	
	boolean hasLib() {
		return pLib!=null;
	}
	
	public boolean hasMainRuntime(){
		return pX3MainRuntime!=null;
	}

	public boolean hasX3BoServer(){
		return pX3BoServer!=null;
	}
	
	public boolean hasX3ExServer(){
		return pX3ExServer!=null;
	}
	
	public boolean hasX3ImpServer(){
		return pX3ImpServer!=null;
	}
	
	/**
	 * Both family checks delegate to the version object, and the comparison rules live in
	 * CX3Version.
	 */
	public boolean isVersFamily(CX3Version aX3Version){
		return pVersion.isVersFamily(aX3Version);
	}

	public boolean isVersFamilyGE(CX3Version aX3Version){
		return pVersion.isVersFamilyGE(aX3Version);
	}

	
	private void setDirectSourcePath(String aDirectSourcePath) {
		// For example null or an empty string give null, while /src is kept as is.
		pDirectSourcePath=
			(aDirectSourcePath!=null&&aDirectSourcePath.length()!=0)?
			aDirectSourcePath:null;
	}
	private void setId(String aId) {
		this.pId=aId;
	}
	private void setLib(String aLib) {
		this.pLib=aLib;
	}
	
	/**
	 * Fixe le Runtime principal de la solution.
	 * @param aX3MainRuntime
	 */
	private void setMainRuntime(CX3Runtime aX3MainRuntime) {
		pX3MainRuntime=aX3MainRuntime;
	}
	private void setProductId(String aProductId) {
		this.pProductId=aProductId;
	}
	private void setVersion(CX3Version aVersion){
		pVersion=aVersion;
	}
	private void setVersion(String aVersion){
		// The raw attribute string, possibly null, is passed to the CX3Version constructor, and
		// the result replaces any previous version.
		setVersion(new CX3Version(aVersion));
	}
	private void setX3World(CX3World aWrld) {
		this.pX3World=aWrld;
	}
	
	public String toString(){return toStringDescr();}
	
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	public String toStringDescrMini(){
		return addDescrMiniInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	public String toXml() {
		// Child elements are written in a fixed order: document, HTTP, X3Imp, BO and Exalead
		// servers when present, then the application list.
		StringBuilder wSB=new StringBuilder(4096);
		if(hasDocServer()){
				wSB.append(getDocServer().toXml());
		}
		if(hasHttpServer()){
				wSB.append(getHttpServer().toXml());
		}
		if(hasX3ImpServer()){
				wSB.append(getX3ImpServer().toXml());
		}
		if(hasX3BoServer()){
				wSB.append(getX3BoServer().toXml());
		}
		// The Exalead server is left out when isHasDump is true, even if one is attached.
		if(hasX3ExServer() && ! getX3ExServer().isHasDump()){
				wSB.append(getX3ExServer().toXml());
		}
		wSB.append(adapiApplicationsToXml());
		
		// The id, product and versolsup attributes are always written, and directsourcepath only
		// when a path is set.
		StringBuilder wSBatt=new StringBuilder(1024);
		wSBatt.append(CXmlFacilities.genXmlOneAttrib("id", getId()));
		wSBatt.append(CXmlFacilities.genXmlOneAttrib("product",getProductId()));
		wSBatt.append(CXmlFacilities.genXmlOneAttrib("versolsup",getVersionId()));
		if(hasDirectSourcePath()){
			wSBatt.append(CXmlFacilities.genXmlOneAttrib("directsourcepath", getDirectSourcePath()));
		}
		return CXmlFacilities.genXmlOneTag("solution",wSBatt.toString(),wSB.toString());
	}


}// EOC.
