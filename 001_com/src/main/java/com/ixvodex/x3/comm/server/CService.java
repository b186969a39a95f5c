package com.ixvodex.x3.comm.server;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;

import java.net.Socket;

/**
 * Permet de se connecter à un service X3 via une socket.
 *
 */
public abstract class CService implements IDescriber,ITraceDescriber{

  /**
   * Trace label for the service kind. Also used as the key in addInStringDescr and addDescrInTB.
   */
  private static final String LABEL_KIND = "ServiceKind";

  /**
   * Nombre total de sessions (threads) lancés par le service.
   */
  private int pNbLaunchedSessions = 0;
  private EServiceKind pServiceKind;
  /**
   * Permet de retourner aux services dans une session.
   */
  private CX3Runtime pServices;
  /**
   * Tracer utilisé par le service.
   */
  protected ITracer pTracer;
  static final String LIB_METHOD_ENDSERVICE = "endService";
  static final String LIB_METHOD_LAUNCH = "launchSession";
  static final String LIB_METHOD_STARTSERVICE = "startService";
  protected final static String LIB_NBLS = "nbLaunchedSessions";

  /**
   * Construit une instance objet de la classe CService.
   * 
 * @param aTracer = {@link ITracer}(tracage)
   * @param aServices = {@link CX3Runtime} (tous les services du runtime.)
   * @param aServiceKind = {@link EServiceKind} Type du service. 
   */
  public CService ( ITracer aTracer,CX3Runtime aServices, EServiceKind aServiceKind ) {
    pTracer = aTracer;
    pServices = aServices;
    pServiceKind = aServiceKind;
  }

  /* 
   * (non-Javadoc)
   * 
   * @See com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
   */
  @Override
  public StringBuilder addDescrInSB( StringBuilder aSB ) {
    
    // pServiceKind must not be null. The constructor does not check it, so a null kind fails here
    // and in addDescrInTB.
    CStringFacilities.addInStringDescr( aSB, LABEL_KIND, pServiceKind.toString() );
    CStringFacilities.addInStringDescr( aSB, LIB_NBLS, this.getNbLaunchedSessions() );
    return aSB;
  }

  @Override
  public CTraceBuffer addDescrInTB( CTraceBuffer aTB ) {

    aTB.appendDescr( LABEL_KIND, new String[]{ pServiceKind.toString() } );
    aTB.appendDescr( LIB_NBLS, getNbLaunchedSessions() );
    return aTB;
  }

  /**
   * Augmente le nombre de sessions lancées par le Service
   * 
   * @return le nombre de sessions actuelles.
   */
  public synchronized int addOneSession() {

    // The increment and the read happen under one lock, so each caller gets its own count. The
    // count only grows: 1 for the first session, 2 for the second, and so on.
    pNbLaunchedSessions++;
    return pNbLaunchedSessions;
  }

  /**
   * Détruit une session.
   * 
   */
  public abstract void destroySession( String aSessionId ) throws Exception;

  /**
   * Arrête le service (par exemple fermeture de la socket).
   *
   */
  public abstract void endService() throws Exception;

  /*
   * (non-Javadoc)
   * 
   * @See com.ixvodex.util.IDescriber#getLengthOfDescr()
   */
  @Override
  public int getLengthOfDescr() {

    // This is only the starting capacity for the StringBuilder in toStringDescr. A longer
    // description still fits, because the builder grows.
    return 256;
  }

  /**
   * Retourne le nombre de sessions lancées
   * par le service.
   * @return int
   */
  public synchronized int getNbLaunchedSessions() {

    // Synchronized like addOneSession, so a value incremented on another thread is seen here.
    return pNbLaunchedSessions;
  }
  /**
   * Retourne le type de service.
   * @return EServiceKind
   */
  public EServiceKind getServiceKind() {
  
    return pServiceKind;
  }
  /**
   * Retourne les services.
   * @return CX3Runtime
   */
  protected CX3Runtime getServices() {
  
    return pServices;
  }
  /**
   * Retourne le tracer.
   * permet d'utiliser le tracer dans les classes héritées.  
   * 
   * @return ITracer
   */
  protected ITracer getTracer() {

    return pTracer;
  }

  /**
   * Lance une session.
   * @param aSocket - {@link Socket}
   * @param aDeamon - {@link CConnDeamon}
   * @param aSegmentLaunch - {@link CSegmentLaunch}
   * 
   * @throws Exception lancement de la session.
   */
  public abstract void launchSession( Socket aSocket, CConnDeamon aDeamon, CSegmentLaunch aSegmentLaunch )
      throws Exception;

  /**
   * Permet de démarrer un service
   * (concrétisation du patron Template
   *  avec la méthode startService  ).
   * @throws Exception Démarrage du service.
  */
  public abstract void startService() throws Exception;

  /* 
   * (non-Javadoc)
   * 
   * @See com.ixvodex.util.IDescriber#toStringDescr()
   */
  @Override
  public String toStringDescr() {

    // Presizes the builder with getLengthOfDescr to avoid regrowth for the usual short
    // description.
    return addDescrInSB( new StringBuilder( getLengthOfDescr() ) ).toString();
  }

  /**
   * Logue la fin de l'arrêt du service.
   * 
   */
  protected void traceEndService() {

    traceService( LIB_METHOD_ENDSERVICE );
  }

  /**
   * Logue le nombre de sessions lancées.
   * 
   * @param aNbLaunchedSessions
   */
  public void tracelaunchSession( int aNbLaunchedSessions ) {

    // The count goes into the trace as text, for example 3 becomes "3".
    traceService(LIB_METHOD_LAUNCH, LIB_NBLS, String.valueOf(aNbLaunchedSessions));
  }

  /**
   * Logue la valeur du service.
   * 
   * @param aMethodName
   */
  protected void traceService( String aMethodName ) {

    this.traceService( aMethodName, null, null );
  }
  
  protected void traceService( String aMethodName, String aId, String aValue ) {

    // The buffer is borrowed from the tracer and handed back by pushTraceBuffer after the trace
    // call. Keep the pop and the push paired.
    CTraceBuffer wTB = pTracer.popTraceBuffer();
    wTB.appendMethodName( aMethodName );
    this.addDescrInTB( wTB );
    // Level 9 is the level used for every trace in this class.
    pTracer.trace( this, 9, wTB );
    pTracer.pushTraceBuffer( wTB );
  }

  /**
   * Logue un message décrivant le démarrage du service.
   * 
   */
  protected void traceStartService() {

    traceService( LIB_METHOD_STARTSERVICE );
  }

}
