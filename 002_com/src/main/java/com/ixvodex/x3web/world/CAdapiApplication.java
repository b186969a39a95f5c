package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlFacilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * The Class CAdapiApplication.
 */
public class CAdapiApplication extends CChild implements IDescriber, ITraceDescriber, IFather {

  /** The Constant ID_SEPARATOR. */
  public final static char   ID_SEPARATOR='+';

  /** The Constant INFO_ID. */
  public final static int INFO_ID = 1;

  /** The Constant INFO_LIB. */
  public final static int INFO_LIB = 2;

  /** The Constant INFO_VERSION. */
  public final static int INFO_VERSION = 3;

  /** The Constant INFO_LANGS. */
  public final static int INFO_LANGS = 5;

  /** The Constant INFO_NB_LANGS. */
  public final static int INFO_NB_LANGS = 6;

  /** The Constant LIB_METODD_AR. */
  final static String LIB_METODD_AR = "addRuntime";

  /** The Constant LIB_NBR. */
  final static String LIB_NBR = "NbRuntime";

  /** The Constant UNKNOWN_ID. */
  public final static String UNKNOWN_ID = "???";

  /** The p X3 solution. */
  private CX3Solution pX3Solution;
  
  /** The p id. */
  private String       pId;
  
  /** The p lib. */
  private String       pLib=null;
  
  /** The p langs. */
  final private Vector< CAdapiApplicationLang> pLangs= new Vector< CAdapiApplicationLang>();
  
  /** The p tracer. */
  final private ITracer pTracer;
  
  /** The p x 3 application generator. */
  private CX3Application  pX3ApplicationGenerator=null;
  
  /** if this is an archive, ID of the adapiapplication corresponding to a normal folder */
  private String pArchiveOf=null;

  /** The p x 3 world. */
  private CX3World         pX3World;
  
  /** The p runtimes. */
  private CX3RuntimeList            pRuntimes;
  
  /** The p x 3 applications. */
  private CX3ApplicationsList       pX3Applications;
  
  /** The Constant DEFAULT_ADAPIAPPLI. */
  public final static String DEFAULT_ADAPIAPPLI = "X3_SOL" + ID_SEPARATOR + "X3_ROOT";
  
  /** The Constant DEFAULT_ADAPIAPPLI_LIB. */
  public final static String DEFAULT_ADAPIAPPLI_LIB = "Defalt AdapiApplication";

  /**
   * Builds an id from a solution id and a folder id.
   *
   * @param aSolutionId the a solution id
   * @param aFolderId the a folder id
   * @return the id
   */
  public static String buildId( String aSolutionId, String aFolderId) {
    // The id is solution id, '+', folder id, e.g. ("X3_SOL", "X3_ROOT") gives "X3_SOL+X3_ROOT",
    // the value of DEFAULT_ADAPIAPPLI. Nothing is escaped, so a '+' inside the solution id moves
    // where later parsing splits.
    StringBuilder wSB= new StringBuilder( 128);
    wSB.append( aSolutionId);
    wSB.append( ID_SEPARATOR);
    wSB.append( aFolderId);
    return wSB.toString();
  }

  /**
   * Extracts the solution id, everything before the separator.
   *
   * @param aId the a id
   * @return the x3 solution id
   */
  public static String extractX3SolutionId( String aId) {
    // Splits at the first '+'. aId must contain ID_SEPARATOR: otherwise indexOf is -1 and
    // substring(0, -1) throws.
    int wPos= aId.indexOf( ID_SEPARATOR);
    return aId.substring( 0, wPos);
  }

  /**
   * Instantiates a new c Adapi application.
   *
   * @param aX3Solution the a X 3 solution
   * @param aAttrs the a attrs
   */
  public CAdapiApplication( CX3Solution aX3Solution, CXmlAttributs aAttrs) {
    // The tracer is read first because both lists are built with it.
    pTracer= aX3Solution.getX3World().getTracer();
    pX3Applications=new CX3ApplicationsList(pTracer);
    pRuntimes=new CX3RuntimeList(pTracer);

    // A missing id or lib becomes an empty string. A missing archiveof stays null, which is what
    // isArchive tests.
    setX3World( aX3Solution.getX3World());
    setId( aAttrs.getProperty( "id"));
    setLib( aAttrs.getProperty( "lib"));
    setX3Solution( aX3Solution);
    setArchiveOf(aAttrs.getProperty( "archiveof"));
  }

  /**
   * Instantiates a new c Adapi application.
   *
   * @param aX3World the a X 3 world
   */
  public CAdapiApplication( CX3World aX3World) {
    // This constructor sets the tracer, both lists, world, id, lib and a default solution.
    pTracer= aX3World.getTracer();
    pX3Applications=new CX3ApplicationsList(pTracer);
    pRuntimes=new CX3RuntimeList(pTracer);
    setX3World( aX3World);
    pId= DEFAULT_ADAPIAPPLI;
    pLib= DEFAULT_ADAPIAPPLI_LIB;
    // The solution id "X3_SOL" matches the solution part of DEFAULT_ADAPIAPPLI.
    setX3Solution( new CX3Solution( aX3World, "X3_SOL", "Default solution", "ADX",null,null));
  }

  /* (non-Javadoc)
   * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
   */
  public StringBuilder addDescrInSB( StringBuilder aSB) {
    addDescrMinInSB( aSB);
    addDescrLangsInSB(aSB);
    return aSB;
  }

  /* (non-Javadoc)
   * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
   */
  public CTraceBuffer addDescrInTB( CTraceBuffer aTB) {
    aTB.appendDescr( "id", new String[] {pId});
    aTB.appendDescr( "solution", new String[] {pX3Solution.getId()});
    if (isArchive())
      aTB.appendDescr( "archiveof", new String[] {getArchiveOf()});
    return aTB;
  }

  private StringBuilder addDescrLangsInSB( StringBuilder aSB) {
    int wMax= pLangs.size();
    // Commas go only between languages, none before the first or after the last.
    for( int wI=0; wI<wMax; wI++) {
      if( wI>0)
        aSB.append(',');
      pLangs.elementAt(wI).addDescrInSB( aSB);
    }
    return aSB;
  }

  /**
   * Adds the descr min in sb.
   *
   * @param aSB the a SB
   * @return the string builder
   */
  public StringBuilder addDescrMinInSB( StringBuilder aSB) {
    CStringFacilities.addInStringDescr( aSB, "id", pId);
    CStringFacilities.addInStringDescr( aSB, "solution", pX3Solution.getId());
    if (isArchive())
      CStringFacilities.addInStringDescr( aSB, "archiveof", getArchiveOf());
    return aSB;
  }

  /**
   * Adds the lang.
   *
   * @param aAttrs the a attrs
   */
  public void addLang( CXmlAttributs aAttrs) {
    pLangs.addElement( new CAdapiApplicationLang( aAttrs));
  }

  /**
   * Adds the lang.
   *
   * @param aLang the a lang
   * @param aLib the a lib
   */
  public void addLang( String aLang, String aLib) {
    pLangs.addElement( new CAdapiApplicationLang( aLang, aLib));
  }

  /**
   * Adds the runtime.
   *
   * @param aRuntime the a runtime
   * @throws CX3WorldException the c x 3 world exception
   */
  void addRuntime(CX3Runtime aRuntime) throws CX3WorldException {
    // The runtime is keyed by its own id. If the list rejects it with CX3WorldException, nothing
    // is traced.
    pRuntimes.add( aRuntime.getId(), aRuntime);
    if (pTracer.isTraceDebugOn()) {
      // The buffer is borrowed from the tracer and must be pushed back after the trace call.
      CTraceBuffer wTB= pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METODD_AR);
      wTB.appendDescr(LIB_NBR, pRuntimes.size());
      aRuntime.addDescrInTB(wTB);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * Adds the x3 application.
   *
   * @param aX3Application the a x 3 application
   * @throws CX3WorldException the c x 3 world exception
   */
  public void addX3Application(CX3Application aX3Application) throws CX3WorldException {
    pX3Applications.addX3Application(aX3Application);
    // Tracing happens before the generator field is updated, so "hasAlreadyAGenerator" shows the
    // state before this add.
    if(pTracer.traceLevelFilter(9)) {
      CTraceBuffer wTB= pTracer.popTraceBuffer();
      wTB.appendMethodName("addX3Application");
      wTB.appendDescr("Id",new String[] {aX3Application.getId()});
      wTB.appendDescr("isAGeneratorX3App",aX3Application.isGenerator());
      wTB.appendDescr("hasAlreadyAGenerator",pX3ApplicationGenerator!=null);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    // The last generator added wins. Adding a non-generator never clears it.
    if (aX3Application.isGenerator())
      pX3ApplicationGenerator=aX3Application;
  }

  /**
   * Find x3 application.
   *
   * @param aId the a id
   * @return the c x 3 application
   */
  public CX3Application findX3Application(String aId) {
    return pX3Applications.findX3Application( aId);
  }

  /**
   *	reference of normal adapi application in archive folder
   *
   * @return the archive of
   */
  public String getArchiveOf() {
    return pArchiveOf;
  }

  /**
   * in on cache, key to this folder
   *
   * @return the cache adapi application id
   */
  public String getCacheAdapiApplicationId() {
    // Uses pArchiveOf as the folder part, so an archive maps to the key of its normal folder. For
    // a non-archive the null is appended as "null", e.g. "X3_SOL+null".
    return buildId( getX3Solution().getId(), pArchiveOf);
  }

  /* (non-Javadoc)
   * @see com.ixvodex.x3web.world.IFather#getChildren()
   */
  public CChildList<String,CX3Runtime> getChildren() {
    return pRuntimes;
  }

  /**
   * Gets the default lib.
   *
   * @return the default lib
   */
  public String getDefaultLib() {
    // The result is the solution lib, a comma, then the first application's lib, e.g. "A,B".
    StringBuilder wSB= new StringBuilder( 128);
    wSB.append( pX3Solution.getDefaultLib());
    wSB.append(',');
    wSB.append(pX3Applications.firstElement().getDefaultLib());
    return wSB.toString();
  }

  /**
   * Gets the first x3 application.
   *
   * @return the first x3 application
   */
  public CX3Application getFirstX3Application() {
    return pX3Applications.firstElement();
  }

  /**
   * le folder ID est tout ce qu'il y a apres le SEPARATOR
   *  = "+" dans l'identifiant.
   *
   * @return the folder id
   */
  public String getFolderId() {
    // Splits at the first '+', so the folder id may itself contain '+'. With no '+', indexOf is -1
    // and the whole id is returned. Example: "X3_SOL+X3_ROOT" gives "X3_ROOT".
    int wPos=getId().indexOf(ID_SEPARATOR);
    return getId().substring(wPos+1,getId().length());
  }

  /**
   * Gets the generator address.
   *
   * @return the generator address
   */
  public String getGeneratorAddress(){
    // The result is the main runtime address, '/', then the folder id.
    StringBuilder wSB= new StringBuilder();
    wSB.append( getMainRuntime().getAddress());
    wSB.append( '/');
    wSB.append( getFolderId());
    return wSB.toString();
  }

  /* (non-Javadoc)
   * @see com.ixvodex.x3web.world.CChild#getId()
   */
  @Override
  public String  getId() {
    return pId;
  }

  /**
   * Gets the info.
   *
   * @param aInfoId the a info id
   * @return the info
   */
  public String getInfo( int aInfoId) {
    String wStrRet=null;

    // There is no case 4; any id not listed returns null.
    switch( aInfoId) {
      case INFO_ID:       wStrRet= getId();                      break;
      case INFO_LIB:      wStrRet= getLib();                     break;
      case INFO_VERSION:  wStrRet= getX3Solution().getVersion().getId(); break;
      case INFO_LANGS:    wStrRet= CStringFacilities.stringTableToString( getListOfLangs()); break;
      case INFO_NB_LANGS: wStrRet= String.valueOf( getNbLangs());break;
    }

    return wStrRet;
  }

  /**
   * Gets the infos.
   *
   * @param aInfoIds the a info ids
   * @return the infos
   */
  public String[] getInfos( int[] aInfoIds) {
    // A null array gives an empty result instead of an exception.
    int wMax= 0;
    if( aInfoIds!=null)
      wMax= aInfoIds.length;
    String[] wInfos= new String[ wMax];

    for( int wI=0; wI<wMax; wI++)
      wInfos[ wI]= getInfo( aInfoIds[ wI]);

    return wInfos;
  }

  /**
   * Gets the langs.
   *
   * @return the langs
   */
  public Vector<CAdapiApplicationLang> getLangs() {
    // Returns the live vector, so changes made by the caller affect this object.
    return pLangs;
  }

  /* (non-Javadoc)
   * @see com.ixvodex.tracecli.ITraceDescriber#getLengthOfDescr()
   */
  public int getLengthOfDescr() {
    // This is only the initial builder capacity for descriptions, not a limit.
    return 256;
  }

  /**
   * Gets the lib.
   *
   * @return the lib
   */
  public String  getLib() {
    return pLib;
  }
  
  /**
   * Renvoie la liste des noms de langues utilisees par l'adapiapplication.
   *
   * @return the list of langs
   */
  public String[] getListOfLangs() {
    // Languages keep the order in which they were added.
    String[] wList= new String[pLangs.size()];
    int wI= 0;
    for( Enumeration<CAdapiApplicationLang> wLangs= pLangs.elements(); wLangs.hasMoreElements();) {
      wList[wI]= wLangs.nextElement().getLang();
      wI++;
    }
    return wList;
  }

  /**
   * Renvoie la liste des ID des x3applications du dossier.
   *
   * @return the list of x3 applications
   */
  public String[] getListOfX3Applications() {
    String[] wList= new String[pX3Applications.size()];
    int wI= 0;
    for( Enumeration<CX3Application> wX3Applications= pX3Applications.getEnumOfX3Applications();
                                     wX3Applications.hasMoreElements();) {
      wList[wI]= wX3Applications.nextElement().toStream();
      wI++;
    }
    return wList;
  }

  /**
   * Gets the main runtime.
   *
   * @return the main runtime
   */
  public CX3Runtime getMainRuntime() {
    return getX3Solution().getMainRuntime();
  }

/**
 * Renvoie le nombre de langues.
 *
 * @return the nb langs
 */

  public int getNbLangs() {
    return pLangs.size();
  }

/**
 * Renvoie le nombre de x3applications.
 *
 * @return the nb x3 applications
 */

  public int getNbX3Applications() {
    return pX3Applications.size();
  }

  /**
   * Gets the x3 application generator.
   *
   * @return The x3 application flagged as generator, else the first x3 application.
   * @deprecated
   */
  @Deprecated
  public CX3Application getX3ApplicationGenerator() {
    return pX3ApplicationGenerator!=null?pX3ApplicationGenerator:getFirstX3Application();
  }

  /**
   * Gets the x3 applications.
   *
   * @return the x3 applications
   */
  public Enumeration<CX3Application> getX3Applications() {
    return pX3Applications.getEnumOfX3Applications();
  }

  /**
   * Gets the x3 servers.
   *
   * @return the servers of all applications of the folder, one per application
   */
  public Enumeration <CX3Server> getX3Servers() {
    // There is one entry per application with no deduplication, so a server shared by two
    // applications appears twice.
    Vector<CX3Server> wVector= new Vector<CX3Server>();

    for( Enumeration<CX3Application> wX3Applications= getX3Applications(); wX3Applications.hasMoreElements();) { 
      CX3Application wX3Application= wX3Applications.nextElement();
      wVector.add(wX3Application.getX3Server());
    }
    
    return wVector.elements();
  }

  /**
   * Gets the x3 servers.
   *
   * @return the list of all servers related to all applications of the folder
   */
  public List<CX3Server> getX3ServersInList() {
    List<CX3Server> wVector= new ArrayList<CX3Server>();
    
    for( Enumeration<CX3Application> wX3Applications= getX3Applications(); wX3Applications.hasMoreElements();) { 
      CX3Application wX3Application= wX3Applications.nextElement();
      wVector.add(wX3Application.getX3Server());
    }
    return wVector;
  }
  
  /**
   * Gets the x3 solution.
   *
   * @return the x3 solution
   */
  public CX3Solution getX3Solution() {
    return pX3Solution;
  }

  /**
   * Gets the x3 world.
   *
   * @return the x3 world
   */
  /* package */ CX3World getX3World() {
    return pX3World;
  }

  /**
   * Checks for runtimes.
   *
   * @return true, if there is at least one runtime
   */
  public boolean hasChildren() {
    // Only runtimes count as children here, not applications or languages.
    return !getChildren().isEmpty();
  }

  /**
   * Checks for lib.
   *
   * @return true, if successful
   */
  public boolean hasLib() {
    // Null and empty both count as no lib; setLib already turns null into an empty string.
    return pLib!=null && pLib.length()>0;
  }

  /**
   * Checks for x3 application.
   *
   * @param aX3ApplicationId the a x 3 application id
   * @return true, if successful
   */
  public boolean hasX3Application(String aX3ApplicationId) {
    return pX3Applications.containsX3Application(aX3ApplicationId);
  }

  /**
   * is this is an archive ??
   *
   * @return true, if this adapi application is the archive of another one
   */
  public boolean isArchive() {
    return getArchiveOf()!=null;
  }

  /**
   * @return xml for list of languages 
   */
  private String langsToXml() {
    StringBuilder wSB= new StringBuilder( 128);
    int wMax= pLangs.size();
    for( int wI=0; wI<wMax; wI++) {
      wSB.append( pLangs.elementAt(wI).toXml());
    }
    return CXmlFacilities.genXmlOneTag( "langlist", wSB.toString());
  }

  /**
   * Sets the archive of.
   *
   * @param aArchiveOf the new archive of
   */
  private void setArchiveOf(String aArchiveOf) {
    pArchiveOf = aArchiveOf;
  }

  /**
   * Sets the id.
   *
   * @param aId the new id
   */
  private void setId( String aId) {
    // Null becomes an empty string, so pId is never null after this call.
    pId= paramToString( aId);
  }

  /**
   * Sets the lib.
   *
   * @param aValue the new lib
   */
  public void setLib( String aValue) {
    pLib= paramToString( aValue);
  }

  /**
   * Sets the x3 solution.
   *
   * @param aX3Solution the new x3 solution
   */
  public void setX3Solution( CX3Solution aX3Solution) {
    pX3Solution= aX3Solution;
  }

  /**
   * Sets the x3 world.
   *
   * @param aX3World the new x3 world
   */
  /* package */ void setX3World( CX3World aX3World) {
    pX3World= aX3World;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String  toString() {
    return toStringDescr();
  }

  /* (non-Javadoc)
   * @see com.ixvodex.util.IDescriber#toStringDescr()
   */
  public String toStringDescr() {
    return addDescrInSB( new StringBuilder( getLengthOfDescr())).toString();
  }

  /**
   * Short description.
   *
   * @return the description without the languages
   */
  public String toStringDescrMini() {
    return addDescrMinInSB( new StringBuilder( getLengthOfDescr())).toString();
  }

  /**
   * @return xml for this adapi application
   */
  public String toXml() {
    StringBuilder wSB= new StringBuilder( 128);
    wSB.append( langsToXml());
    wSB.append( x3AppToXml());
    
    StringBuilder wSBatt= new StringBuilder( 128);
    wSBatt.append( CXmlFacilities.genXmlOneAttrib( "id", pId));
    // When no lib is set, the default lib from the solution and the first application is written
    // instead.
    wSBatt.append(CXmlFacilities.genXmlOneAttrib("lib",hasLib()?getLib():getDefaultLib()));
    if (isArchive())
      wSBatt.append( CXmlFacilities.genXmlOneAttrib( "archiveof", getArchiveOf()));
    
    // The languages element comes before the applications element in the content.
    return CXmlFacilities.genXmlOneTag( "adapiapplication", wSBatt.toString(), wSB.toString());
  }

  /**
   * @return xml for list of x3 applications
   */
  private String x3AppToXml() {
    StringBuilder wSB= new StringBuilder( 128);
    for( Enumeration<CX3Application> wX3Apps= getX3Applications(); wX3Apps.hasMoreElements();) {
      wSB.append( wX3Apps.nextElement().toXml());
    }
    return CXmlFacilities.genXmlOneTag( "x3applicationlist", wSB.toString());
  }
}
