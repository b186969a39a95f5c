package com.ixvodex.x3.comm.server;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;
import com.ixvodex.x3.comm.util.CCommException;

import java.net.Socket;

/**
 * Permet de lancer une session d'un service
 * quand une interface arrive.
 * 
 * Le Socket est un lien de communication entre serveur et client
 * le serveur y déclenchera ensuite une session de service donné.
 *  
 */
public class CServiceSessionLauncher extends Thread {

  static final String LIB_METHOD_RUN = "run";
  static final String LIB_METHOD_STARTLAUNCH = "startLaunch";
  // Libellé de trace 
  static final String LIB_LAUNCH_SATRTED = "Thread of CServiceSessionLauncher is started.";
  static final String LIB_DEATH_DURATION = "AdxdConnServer death duration";
  private CX3ConnServer pConnServerToDie;
  private CConnDeamon pDeamon;
  private CSegmentLaunch pSegmentLaunch;
  private CService pService;
  private Socket pSocket;
  /**
   * on suppose que l'arrêt du serveur de connexion ne met pas plus de 5 secondes.
   */
  private final static long MAXDEATH_DURATION = 5000;
  private long pStartDeathTime = 0;
  private ITracer pTracer;

  /**
   * Construit une instance objet de la classe CServiceSessionLauncher.
   * 
 * @param aTracer = {@link ITracer}(tracage)
   * @param aConnServerToDie = {@link CX3ConnServer} (serveur de connexion à arrêter avant le lancement).
   * @param aService = {@link CService}(service lancé au niveau du Runtime.)
   * @param aSocket = socket créée par le serveur. 
   * @param aDeamon = {@link CConnDeamon}(deamon)
   * @param aSegmentLaunch = {@link CSegmentLaunch} (segment émis par le client  et lu par le serveur).
   */
  public CServiceSessionLauncher(ITracer aTracer,  
                                 CX3ConnServer aConnServerToDie, 
                                 CService aService, 
                                 Socket aSocket, 
                                 CConnDeamon aDeamon,
                                 CSegmentLaunch aSegmentLaunch ) {

    pTracer = aTracer;
    pService = aService;
    pSocket = aSocket;
    pDeamon = aDeamon;
    pSegmentLaunch = aSegmentLaunch;
    pConnServerToDie = aConnServerToDie;
  }

  /**
   * Donne le temps écoulé depuis le début de l'attente de la mort du CConnServer.
   * 
   * @return long
   */
  long getDeathDuration() {

    // Only meaningful after startDeathWaiting. With pStartDeathTime still 0, this returns the
    // whole current epoch time in milliseconds.
    return System.currentTimeMillis() - this.pStartDeathTime ;
  }

  /**
   * Donne le nom du service utilisé.
   * 
   * @return String
   */
  private String getServiceName() {

    return pService.getServiceKind().name();
  }

  /**
   * Permet de savoir si l'attente de mort n'est pas trop longue.
   * 
   * @return boolean - true si trop long.
   */
  private boolean isDeathTooLong() {

    // Strictly greater: at exactly 5000 ms elapsed it still waits, at 5001 ms it gives up.
    return ( System.currentTimeMillis() - pStartDeathTime ) > MAXDEATH_DURATION;
  }

  /**
   * Permet de démarrer la session du service.
   */
  @Override
  public void run() {

    // ----------------------------------------------------------
    /*       Tue l'instance de serveur de connexion             */
    // ----------------------------------------------------------
    this.startDeathWaiting();
    // The service session starts only after the connection server thread has stopped. end() asks
    // it to stop, and the loop below waits for it.
    try {
      pConnServerToDie.end();
      //on attend la mort de l'instance du serveur de connexion.
      while( pConnServerToDie.isAlive() ) {

        //2 ms d'attente.
        Thread.sleep( 2 );

        // Polling every 2 ms gives roughly 2500 checks before the 5000 ms limit. On timeout, code
        // 1 is thrown and launchSession is skipped.
        if( isDeathTooLong() ) {

          String wMess = String.format( "AdxdServer Death too long ( %s millisecs).", String.valueOf( getDeathDuration() ) );
          throw new CCommException( 1, wMess );
        }
      }
      
      // The duration is traced only when level 9 passes the filter, so no buffer is taken
      // otherwise.
      if( pTracer.traceLevelFilter( 9 ) ){
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_RUN );
        wTB.appendDescr( LIB_DEATH_DURATION, this.getDeathDuration() );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
      // --------------------------------------------------
      /*       Lance la session du service.               */
      // --------------------------------------------------
      pService.launchSession( pSocket, pDeamon, pSegmentLaunch );
    }
    catch( Exception e ) {

      // Every failure lands here: the timeout, an interrupt during sleep, or an error from
      // launchSession. The thread then ends without a session.
      pTracer.trace( this, "run", e );
      //Permet de faire savoir au client que pas de lancement cause d'une erreur.
      writeError( e );
    }
  }

  /**
   * Commence l'attente de la mort du {@link CX3ConnServer}.
   * 
   */
  void startDeathWaiting() {

    // Must run before the wait loop, since getDeathDuration and isDeathTooLong measure from this
    // instant.
    pStartDeathTime = System.currentTimeMillis();
  }

  /**
   * Begin the worker thread (the session thread).
   * 
   * @throws Exception
   */
  public void startLaunch() throws Exception {

    try {

      // Priority 4 is one below Thread.NORM_PRIORITY (5). It is set before start() so it applies
      // from the first instruction.
      this.setPriority( 4 );
      // start() throws IllegalThreadStateException if called twice. That, like any failure here,
      // is rethrown as code 59 with the service name.
      this.start();

      if( pTracer.traceLevelFilter( 10 ) ) {

        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName( LIB_METHOD_STARTLAUNCH );
        wTB.append( LIB_LAUNCH_SATRTED );
        pTracer.trace( this, 9, wTB );
        pTracer.pushTraceBuffer( wTB );
      }
    }
    catch( Exception e ) {

      pTracer.trace( this, e );
      String wMess = String.format( "Unable to lanuch a session in the service [%s]. ", getServiceName() );
      throw new CCommException( 59, e, wMess );
    }
  }

  /**
   * Prévu pour signaler l'erreur au client ; ne fait rien pour le moment.
   * 
   * @param aE
   */
  private void writeError( Exception aE ) {
    // TODO: mettre l'écriture d'erreur à faire.
  }
}
