package com.ixvodex.x3.comm.server;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexService;
import com.ixvodex.x3.comm.server.adxd.CAdxdService;
import com.ixvodex.x3.comm.server.adxwhat.CAdxWhatService;
import com.ixvodex.x3.comm.server.printsrv.CX3ImpService;
import com.ixvodex.x3.comm.server.sadfsq.CSadfsqService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Collection des services gérés par le runner du runtime.
 * <p>
 * <ul>
 * <li> Ixvodex
 * <li> Adxd
 * <li> AdxWhat
 * <li> Sadfsq, X3Imp (stand-ins)
 * </ul>
 *
 */
public class CX3Runtime extends HashMap<EServiceKind, CService> implements IDescriber,ITraceDescriber {

  private static final String LIB_NBSERVICES = "nbServices";

  /**
   * Needed because HashMap is Serializable.
   */
  private static final long serialVersionUID = -7945698494782020439L;
  static final String LIB_METHOD_PUT = "put";
  static final String LIB_METHOD_ENDSERVICES = "endServices";;
  static final String LIB_METHOD_SSTART = "startServices";
  static final String LIB_SERVICE = "service";

  /**
   * Permet de tracer.
   */
  private ITracer pTracer;
  private int pAdxdPort = 0;

  /**
   * Construit une instance objet de la classe CX3Runtime.
   * 
   * @param aTracer
   */
  public CX3Runtime( ITracer aTracer ) {

    super();
    pTracer = aTracer;
    // Traced at construction time, when the map is still empty, so nbServices shows 0.
    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendConstructorName();
    this.addDescrInTB( wTB );
    pTracer.trace( this, 9, wTB );
    pTracer.pushTraceBuffer( wTB );
  }

  /* 
   * (non-Javadoc)
   * 
   * @See com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
   */
  @Override
  public StringBuilder addDescrInSB( StringBuilder aSB ) {
    
    // With no services, only the count is written. Each service then adds its own description on a
    // new line.
    CStringFacilities.addInStringDescr( aSB, LIB_NBSERVICES, this.size() );
    Iterator<CService> wServicesIterator = values().iterator();
    int wI = 0;
    while( wServicesIterator.hasNext() ) {

      aSB.append( '\n' );
      wServicesIterator.next().addDescrInSB( aSB );
      wI++;
    }
    
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB( CTraceBuffer aTB ) {

    aTB.appendDescr( LIB_NBSERVICES, this.size() );
    Iterator<CService> wServicesIterator = values().iterator();
    int wI = 0;
    while( wServicesIterator.hasNext() ) {

      aTB.append( '\n' );
      wServicesIterator.next().addDescrInTB( aTB );
      wI++;
    }
    
    return aTB;
  }

  /**
   * Arrêt de tous les services au niveau du runner.
   * 
   */
  public void endServices() throws Exception {

    Collection<CService> wServicesCollection = this.values();
    int wMax = wServicesCollection.size();
    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName( LIB_METHOD_ENDSERVICES );
    wTB.appendDescr( LIB_NBSERVICES, wMax );
    pTracer.trace( this, 9, wTB );
    pTracer.pushTraceBuffer( wTB );
    // With no services, only the trace with a count of 0 is written.
    if(wMax > 0){
      
      Iterator<CService> wServicesIterator = wServicesCollection.iterator();
      int wI = 0;
      while( wServicesIterator.hasNext() ) {

        // An exception from one service stops the loop and propagates, so the services after it in
        // iteration order are not ended.
        wServicesIterator.next().endService();
        wI++;
      }
    }
  }

  //-----------------------------------------------------------------------------
  /* Getters and setters ......................................................*/
  //-----------------------------------------------------------------------------
  /**
   * Retourne le service du type donné.
   * 
   * @return CService
   */
  public CService get( EServiceKind aServiceKind ) {

    // Typed overload of HashMap.get(Object). Returns null when no service of that kind was put.
    return super.get( aServiceKind );
  }
  /**
   * Retourne le service Ixvodex.
   * 
   * @return CIxvodexService
   */
  public CIxvodexService getIxvodexService() {

    // Null if no IXVODEX service is registered. A service of another class put under IXVODEX makes
    // this cast throw ClassCastException.
    return (CIxvodexService)get( EServiceKind.IXVODEX );
  }
  /**
   * Retourne le port du service Adxd.
   * 
   * @return int
   */
  public int getAdxdPort() {

    return pAdxdPort;
  }
  /**
   * Retourne le service AdxWhat.
   * @return CAdxWhatService
   */
  public CAdxWhatService getAdxWhatService() {

    return (CAdxWhatService)get( EServiceKind.ADXWHAT );
  }

  /* 
   * (non-Javadoc)
   * 
   * @See com.ixvodex.util.IDescriber#getLengthOfDescr()
   */
  @Override
  public int getLengthOfDescr() {

    // 128 characters per service, so 3 services give a 384-character builder. An empty map gives
    // 0, and the builder grows as needed.
    return this.size() * 128; //128 caractères maxi par service (large).
  }

  /**
   * Lancement du runner c'est à dire de tous les services.
   * @throws Exception
   */
  public void launchServices() throws Exception {

    //Ixvodex
    this.put( new CIxvodexService( pTracer, this ) );
    //Adxd
    this.put( new CAdxdService( pTracer, this, this.getAdxdPort() ) );
    //Adxwhat 
    this.put( new CAdxWhatService( pTracer, this ) );
    //Sadfsq et X3Imp (stand-ins)
    this.put( new CSadfsqService( pTracer, this ) );
    this.put( new CX3ImpService( pTracer, this ) );
    // All services are put before any is started. The Adxd port is read while building
    // CAdxdService, so setAdxdPort must be called earlier; otherwise the port stays 0.
    this.startServices();
  }
  /**
   * Ajout d'un service au runner.
   * 
   * @param aService
   */
  public void put( CService aService ) {

    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName( LIB_METHOD_PUT );
    wTB.appendDescr( LIB_SERVICE, new String[]{ aService.getServiceKind().toString() } );
    pTracer.trace( this, 9, wTB );
    pTracer.pushTraceBuffer( wTB );

    // Keyed by kind: a second service of the same kind replaces the first. The replaced service is
    // neither ended nor traced as removed.
    super.put( aService.getServiceKind(), aService );
  }

  //-----------------------------------------------------------------------------
  /* Getters and setters ......................................................*/
  //-----------------------------------------------------------------------------
  /**
   * Définit la nouvelle valeur du port du service Adxd.
   * 
   * @param aAdxdPort
   */
  public void setAdxdPort( int aAdxdPort ) {

    this.pAdxdPort = aAdxdPort;
  }

  /**
   * Permet de démarrer tous les services enregistrés.
   * 
   */
  void startServices() throws Exception {

    Collection<CService> wServicesCollection = this.values();
    int wMax = wServicesCollection.size();
    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName( LIB_METHOD_SSTART );
    wTB.appendDescr( LIB_NBSERVICES, wMax );
    pTracer.trace( this, 9, wTB );
    pTracer.pushTraceBuffer( wTB );
    if(wMax > 0){
      
      Iterator<CService> wServicesIterator = wServicesCollection.iterator();
      int wI = 0;
      while( wServicesIterator.hasNext() ) {

        // Start order follows HashMap iteration, not insertion order. An exception leaves the
        // services after it unstarted.
        wServicesIterator.next().startService();
        wI++;
      }
    }
  }

  /* 
   * (non-Javadoc)
   * 
   * @See com.ixvodex.util.IDescriber#toStringDescr()
   */
  @Override
  public String toStringDescr() {

    return this.addDescrInSB( new StringBuilder( getLengthOfDescr() ) ).toString();
  }
}
