package com.ixvodex.x3.debugger.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

import java.net.Socket;

/**
 * This class represents the connection with a client.
 */
public class CServerConn extends CConnection {

   /**
    * Pointer on the server object.
    */
   private CServer   pServer;

   /**
    * A message listner.
    */
   private IMessageListner pMessListner  = null;

   /**
    * Constructor.
    * @param aTracer a log.
    * @param aServer a server.
    * @param aSocket a socket.
    */
   public CServerConn(ITracer aTracer, CServer aServer, Socket aSocket) {
      super(aTracer, aSocket);
      pServer = aServer;
   }

   /**
    * Add a message listner.
    * @param aMessageListner a listner.
    */
   public void addMessageListner(IMessageListner aMessageListner) {
       // Only one listener is kept; a later call replaces the earlier one rather than adding to
       // it.
       pMessListner = aMessageListner;
   }

   /**
    * Close the connection.
    */
   @Override
   void close() {
      super.close();

      // The server is told to forget this connection only after the base close has run.
      pServer.removeConnInList(this);

      pTracer.trace(this, 1, ".close\tend");
   }

   @Override
   void dispatchException(CException aException) {
   }

   @Override
   void dispatchMessage(CMessage aMessage) {
       // Messages received before a listener is set are dropped.
       if (pMessListner != null) {
           pMessListner.listenMessage(aMessage);
       }
   }

}
