package com.ixvodex.x3.comm.server;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CConnServer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ESegmentKind;

import java.net.Socket;

/**
 * Classe de gestion des connexions de Socket.
 *
 */
public class CX3ConnServer extends CConnServer {
  final static String LIB_WRITE = "WRITE Segment";
  final static String LIB_READ = "READ  Segment";

  final static String LIB_SIZE = "Size";
  final static String LIB_DUMP = "Dump";

  /**
	 * Construit une instance objet de la classe CX3ConnServer.
	 * 
 * @param aTracer = {@link ITracer} 
	 * @param aKindOfReadSeg = {@link ESegmentKind}
	 * @param aSocket = {@link Socket}(socket d'écoute de la connexion)
	 * @param aDeamon = {@link CConnDeamon}
	 * @param aConnectionUsage = usage de la connexion
	 */
  protected CX3ConnServer( ITracer aTracer,
                           ESegmentKind aKindOfReadSeg, 
                           Socket aSocket, 
                           CConnDeamon aDeamon,
                           String aConnectionUsage ) {

    super( aTracer, aKindOfReadSeg, aSocket, aDeamon, aConnectionUsage );
  }

  /**
   * Logue le segment écrit (taille, dump et description).
   * 
   * @param aSegment
   */
  protected void traceWriteSegment( CSegment aSegment ) {

    traceSegment( LIB_WRITE, aSegment );
  }

  /**
   * Logue le segment lu (taille, dump et description).
   * @param aSegment
   */
  public void traceReadSegment( CSegment aSegment ) {

    traceSegment( LIB_READ, aSegment );
  }

  /**
   * @param aAction
   * @param aSegment
   */
  private void traceSegment( String aAction, CSegment aSegment ) {
    
    // One borrowed buffer produces two trace entries: first size and dump, then the segment's own
    // description.
    CTraceBuffer wTB = this.getTracer().popTraceBuffer();
    wTB.appendMethodName( aAction );
    wTB.appendDescr( LIB_SIZE, aSegment.getStreamLength() );
    wTB.appendDescr( LIB_DUMP, new String[]{ aSegment.dump() } );
    this.getTracer().trace( this, 9, wTB );
    // Clears the first entry's content so the second entry does not repeat the dump.
    wTB.delete();
    wTB.appendMethodName( aAction );
    wTB.appendDescr( aSegment.getClass().getSimpleName(), new String[]{ aSegment.toStringDescr() } );
    this.getTracer().trace( this, 9, wTB );
    // The buffer is returned to the tracer only once, after both traces.
    this.getTracer().pushTraceBuffer( wTB );    
  }
}
