/*
 * Opens a client TCP connection to a given host and port and hands it to the CConnection base,
 * which runs it once start is called. open resolves the host name, creates the socket, passes it
 * to setSocket and then calls start. A failed lookup or connect is only traced, and the connection
 * is not started. Incoming messages come back through dispatchMessage to the one registered
 * listener. The address getters read the local side from the current socket and the remote side
 * from the last resolved host address.
 */
package com.ixvodex.x3.debugger.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class CClientConn extends CConnection
{
  private String   pHost;
  private InetAddress  pHostInetaddress    = null;
  private int      pPort;
  private IMessageListner pMessListner = null;
  
  static final String LIB_METHOD_OPEN = "open";
  /*--------------------------------------------------------------*/
  public CClientConn(ITracer aTracer, String aHost, int aPort)
  {
    // The base is created without a socket; open supplies one later.
    super(aTracer, null);
    pTracer = aTracer;
    pHost = aHost;
    pPort = aPort;
  }
  /*--------------------------------------------------------------*/
  void close()
  {
    super.close();
  }
  /*--------------------------------------------------------------*/
  public void addMessageListener(IMessageListner aMessageListner)
  {
    // Only one listener is kept, so a later call replaces the earlier one.
    pMessListner = aMessageListner;
  }
  /*--------------------------------------------------------------*/
  void dispatchMessage(CMessage aMessage)
  {
    // A null message, or one that arrives before any listener is registered, is dropped.
    if(aMessage != null && pMessListner != null ) {
      pMessListner.listenMessage(aMessage);
    }
  }
  /*--------------------------------------------------------------*/
  void dispatchException(CException aException)
  {
  }
  /*--------------------------------------------------------------*/
  public InetAddress verifyAddress(String aHostName)
  {
    InetAddress  wAddress = null;
    try {
      // getByName accepts either a host name or a literal IP address; an unknown host is traced
      // and null is returned instead of an exception.
      wAddress = InetAddress.getByName(aHostName);
    } catch (UnknownHostException e) {
      pTracer.trace(this, CStringFacilities.toStringDescr(
        ".verifyAddress\tgetByName", aHostName), e);
    }
    return wAddress;
  }
  /*--------------------------------------------------------------*/
  public void open()
  {
    traceOpen("begin  Target=[" + pHost + ':' + pPort+']');
    pHostInetaddress = verifyAddress(pHost);
    traceOpen("Inetaddress=[" + pHostInetaddress + ']');
    // A null address means the lookup failed: no socket is tried, and open returns without any
    // sign of failure to the caller.
    if(pHostInetaddress != null) {
      try {
        // The Socket constructor connects or throws, so setSocket and start are reached only with
        // a connected socket.
        Socket wSocket = new Socket(pHostInetaddress, pPort);
        super.setSocket(wSocket);
        start();
      } catch (IOException e) {
        pTracer.trace(this, LIB_METHOD_OPEN, e);
      }
    }
    traceOpen("end");    
  }
  /*-------------------------------------------------------------*/
  private void traceOpen(String aInfo)
  {
    traceInfo("open", aInfo);
  }
  /*-------------------------------------------------------------*/
  public void end(boolean aSameThread)
  {
    traceEnd("begin  SameThread=["+aSameThread+']' );
    // The connection is marked as not opened before the base ends it.
    setOpened(false);
    super.end(aSameThread);
  }
  /*-------------------------------------------------------------*/
  public InetAddress getCliInetAddresss()
  {
    // There is no socket before open succeeds, or if open failed, so the result is null.
    if(pSocket != null) {
      return pSocket.getLocalAddress();
    } else {
      return null;      
    }
  }
  /*-------------------------------------------------------------*/
  public String getCliHostname()
  {
    InetAddress wInetAddress = getCliInetAddresss();
    if(wInetAddress != null) {
      // InetAddress.toString gives the "hostname/literal address" form.
      return wInetAddress.toString();
    } else {
      return null;      
    }
  }
  /*-------------------------------------------------------------*/
  public InetAddress getHostInetAddresss()
  {
    return pHostInetaddress;
  }
  /*-------------------------------------------------------------*/
  public String getHostHostname()
  {
    InetAddress wInetAddress = getHostInetAddresss();
    if(wInetAddress != null) {
      return wInetAddress.toString();
    } else {
      return null;      
    }
  }
  /*-------------------------------------------------------------*/
  public boolean connectedWithOtherMachine()
  {
    return  !pHost.equals("localhost")
         && !pHostInetaddress.equals(getCliInetAddresss());
  }
}
