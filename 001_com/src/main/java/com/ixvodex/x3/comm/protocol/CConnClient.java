/*
 * Client side of a socket connection: it resolves a host name, opens a keep-alive socket to the
 * host and port, and hands that socket to the CConnection base through setSocket and startConn.
 * Incoming segments reach dispatchSegment, which passes them to a segment listener list built with
 * a reference to this client. Failures there, and failures writing a segment in listenSegment, go
 * through dispatchException to an exception listener list. close empties both lists after the base
 * closes. Each trace pops a buffer from the tracer, fills it, traces it and pushes it back.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IConnClient;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

//=================================================================
public abstract class CConnClient extends CConnection implements IConnClient {

	public static final String TRACER_MODULE_NODE = "node";

	//	---------------------------------------------------------
	// Champs statiques privés
	// ---------------------------------------------------------
	static final String LIB_HOST = "host";
	static final String LIB_PORT = "port";
	static final String LIB_INET = "HostInetaddress";
	static final String LIB_METHOD_NEWSOCK = "newSocket";
	static final String LIB_METHOD_VERIF = "verifyAddress";
	static final String LIB_METHOD_OPEN = "open";
	static final String LIB_METHOD_DISPATCH_S = "dispatchSegment";
	static final String LIB_METHOD_DISPATCH_E = "dispatchException";

	//-------------------------------------------------
	//	Membres privés
	//-------------------------------------------------
	private int    pPort;
	private String pHost;
	/**
	 * Stays null until open resolves pHost through verifyAddress; newSocket, getHostInetAddresss
	 * and connectedWithOtherMachine read it.
	 */
	private InetAddress pHostInetaddress = null;

	/**
	 * Both lists exist only with the host and port constructor. With the socket constructor they
	 * stay null, so listener calls do nothing, pops return null and the counts report -1.
	 */
	private CListnersOfSegment pSegmentListners;
	private CListnersOfException pExceptionListners;

	//-------------------------------------------------
	// Constructeurs
	//-------------------------------------------------
	public CConnClient(ITracer aTracer, ESegmentKind aKindOfReadSeg, IConnConfig aConnConfig, Socket aSocket, String aConnectionUsage) {
		// The socket comes from the caller here, so no host, port or listener lists are set.
		super(aTracer, aKindOfReadSeg, aConnConfig, aSocket, aConnectionUsage);
	}
	//-------------------------------------------------
	public CConnClient(ITracer aTracer, ESegmentKind aKindOfSeg, IConnConfig aConnConfig, String aHost, int aPort, String aConnectionUsage) {
		// No socket yet; open creates it from the host and port.
		super(aTracer, aKindOfSeg, aConnConfig, null, aConnectionUsage);
		pHost = aHost;
		pPort = aPort;
		pSegmentListners   = new CListnersOfSegment(aTracer, this);
		pExceptionListners = new CListnersOfException(aTracer);
    }

	// ---------------------------------------------------------
		// Methodes publiques de l'interface IDescriber
		// ---------------------------------------------------------
		@Override
		public StringBuilder addDescrInSB(StringBuilder aSB)
		{
		  // Host and port are written before the base class fields.
		  CStringFacilities.addInStringDescr(aSB,"Host",pHost);
		  CStringFacilities.addInStringDescr(aSB,"Port",pPort);
		  super.addDescrInSB(aSB);
		  return(aSB);
		}

		//-------------------------------------------------
		@Override
		public void addExceptionListner(IExceptionListner aExceptionListner) {
			if ( pExceptionListners != null )
				pExceptionListners.addListner(aExceptionListner);
		}
		//-------------------------------------------------
		@Override
		public void addSegmentListner(ISegmentListner aSegmentListner) {
			if ( pSegmentListners != null )
				pSegmentListners.addListner(aSegmentListner);
		}
		//-------------------------------------------------
		private String buildExceptionMessage(String aMessage, Throwable aError) {
		  // Builds text of the form "Can't open socket.(<this client's description>). <error class
		  // name>.<localised message>".
		  StringBuilder wSB = new StringBuilder(128);
		  wSB.append(aMessage);
		  wSB.append('(');
		  addDescrInSB(wSB);
		  wSB.append(')');
		  wSB.append('.');
		  wSB.append(' ');
		  wSB.append(CStringFacilities.getClasseName(aError.getClass()));
		  wSB.append('.');
		  wSB.append(aError.getLocalizedMessage());
		  return(wSB.toString());
		}

		//-------------------------------------------------
		@Override
		void close() {
			// The base closes first and then both listener lists are cleared, so no listener stays
			// attached after close.
			super.close();
			if ( isTraceCallsOn() )
			{ CTraceBuffer wTB = pTracer.popTraceBuffer();
			  wTB.appendMethodName("close");
			  wTB.append("close_Listeners");
			  pTracer.trace(this,1, wTB);
			  pTracer.pushTraceBuffer(wTB);
		    }
			razSegmentListeners();
			razExceptionListeners();
		}
		//-------------------------------------------------
		public boolean connectedWithOtherMachine() {
			 // Needs open to have resolved the host first. Returns true only when the host name is
			 // not literally "localhost" and the resolved host address differs from the socket's
			 // local address.
			 if ( ! pHost.equals("localhost") && ! pHostInetaddress.equals(getCliInetAddresss()) ) return(true);
			 return(false);
		}

		//-------------------------------------------------
		@Override
		void dispatchException(Throwable e) {
			if ( isTraceConnectionOn() )
		    { CTraceBuffer wTB = pTracer.popTraceBuffer();
			  wTB.appendMethodName(LIB_METHOD_DISPATCH_E);
			  wTB.appendDescr("Throwable",e.getClass());
			  if ( pTracer.isTraceDebugOn() ) wTB.append('\n').appendDescr(e);
			  pTracer.trace(this,10, wTB);
			  pTracer.pushTraceBuffer(wTB);
			}
		    // Failures inside exception listeners are traced and dropped, so this method does not
		    // rethrow them.
		    try { pExceptionListners.dispatchException(e); }
		    catch (Throwable e2)
		    { pTracer.trace(this,LIB_METHOD_DISPATCH_E, e2); }
		}
		//-------------------------------------------------
		@Override
		void dispatchSegment(CSegment aSegment) throws Exception  {
			if ( isTraceBufferOn() )
			{ CTraceBuffer wTB = pTracer.popTraceBuffer();
			  wTB.appendMethodName(LIB_METHOD_DISPATCH_S);
			  wTB.append(aSegment.getDescr());
			  pTracer.trace(this,10, wTB);
			  pTracer.pushTraceBuffer(wTB);
			}
		    // Any Throwable from a segment listener, Errors included, goes to the exception
		    // listeners instead of reaching the caller.
		    try { pSegmentListners.dispatchSegment(aSegment);  }
		    catch (Throwable e) 
		    { dispatchException(e);
		    }
		}
		//-------------------------------------------------
		@Override
		public String getCliHostname() {
		   InetAddress wInetAddress = getCliInetAddresss();
		   // InetAddress.toString gives the "hostname/address" form rather than a bare name; the
		   // result is null while no socket is set.
		   if ( wInetAddress != null ) return(wInetAddress.toString());
		   return(null);
		}
		//-------------------------------------------------
		public InetAddress getCliInetAddresss() {
		   // The local end of the socket, or null before a socket is set.
		   if ( pSocket != null ) return(pSocket.getLocalAddress());
		   return(null);
		}
	   //----------------------------------------------------------------------------
	   @Override
	   public String getHostHostname() {
		   InetAddress wInetAddress = getHostInetAddresss();
		   if ( wInetAddress != null ) return(wInetAddress.toString());
		   return(null);
	   }

	   //-------------------------------------------------
	   @Override
	   public InetAddress getHostInetAddresss() {
	   	return(pHostInetaddress);
	   }

		// ---------------------------------------------------------
		// Methodes redefinies de l'interface IDescriber
		// ---------------------------------------------------------
		@Override
		public int	getLengthOfDescr() {
			// Adds 64 for host and port to the base estimate; it is only a capacity hint.
			int wLength = 64;
		    wLength += super.getLengthOfDescr();
		    return(wLength);
	    }

		//-------------------------------------------------
		@Override
		public int getNbExceptionListners() {
			// -1 means there is no list, which is different from 0 for an empty list.
			return((pExceptionListners != null) ? pExceptionListners.size() : -1);
		}
		//-------------------------------------------------
		@Override
		public int getNbSegmentListners() {
			return((pSegmentListners != null) ? pSegmentListners.size() : -1);
		}
		//----------------------------------------------------------------------------
	    @Override
	    public int getPort() {
	    	return(pPort);
	    }
	    //----------------------------------------------------------------------------
		@Override
		public boolean listenSegment(CSegment aSegment) {
		    try {
		    	// Sends the segment out over this connection. Failures are traced and passed to
		    	// the exception listeners instead of being thrown, and the result is true in every
		    	// case.
		    	writeSegment(aSegment);
		    }
		    catch (Throwable e)
		    { pTracer.trace(this, "listenSegment", e);
		      dispatchException(e);
		    }
		    return(true);
		}
		//-------------------------------------------------
		private Socket newSocket() throws CCommException {
			if ( isTraceDebugOn() )
			{ CTraceBuffer wTB = pTracer.popTraceBuffer();
			  wTB.appendMethodName(LIB_METHOD_NEWSOCK);
			  wTB.appendDescr(LIB_INET, new String[] { pHostInetaddress.toString() });
			  pTracer.trace(this, 9, wTB);
			  pTracer.pushTraceBuffer(wTB);
			}
		  try {
			  // Connects with the resolved address, not the host name, so verifyAddress must have
			  // run first.
			  Socket wSocket = new Socket(pHostInetaddress,pPort);
			  wSocket.setKeepAlive(true);
			  return(wSocket);
		  }
		  catch (Exception e)
		  { pTracer.trace(this,LIB_METHOD_NEWSOCK,e);
		    // Failures are wrapped with code 2 and a message carrying this client's description
		    // and the cause.
		    throw new CCommException(2, e, buildExceptionMessage("Can't open socket.",e));
		  }
		}
		//-------------------------------------------------
		@Override
		public void open() throws CCommException {
			if ( isTraceDebugOn() )
			{ CTraceBuffer wTB = pTracer.popTraceBuffer();
			  wTB.appendMethodName(LIB_METHOD_OPEN);
			  wTB.appendDescr(LIB_HOST, new String[] { pHost });
			  wTB.appendDescr(LIB_PORT, pPort);
			  pTracer.trace(this, 9, wTB);
			  pTracer.pushTraceBuffer(wTB);
			}
			// The order matters: resolve the host, create the socket from that address, give it to
			// the base, then start the connection.
			pHostInetaddress = verifyAddress(pHost);
			setSocket(newSocket());
			startConn();
		}

		// ---------------------------------------------------------
		// Methodes publiques de l'interface IConnClient
		// ---------------------------------------------------------
	    @Override
		public ISegmentListner popSegmentListner()
		 { return(pSegmentListners != null ? (ISegmentListner)pSegmentListners.popListner() : null); }
	    //-------------------------------------------------
		@Override
		public void pushExceptionListner(IExceptionListner aExceptionListner)
		 { if ( pExceptionListners != null ) pExceptionListners.addListner(aExceptionListner); }
	    //-------------------------------------------------
		@Override
		public void pushSegmentListner(ISegmentListner aSegmentListner)
		 { if ( pSegmentListners != null ) pSegmentListners.addListner(aSegmentListner); }
	    //-------------------------------------------------
		@Override
		public void razExceptionListeners() {
			if ( pExceptionListners != null )
				pExceptionListners.clear();
		}

	 	//-------------------------------------------------
		@Override
		public void razSegmentListeners() {
			if ( pSegmentListners != null )
				pSegmentListners.clear();
		}

    	//-------------------------------------------------
		public IExceptionListner removeExceptionListner()
		 { return(pExceptionListners != null ? (IExceptionListner)pExceptionListners.popListner() : null); }
		/**
		 * Removes the given listener; the no-argument overload above instead calls popListner and
		 * returns the result cast.
		 */
		@Override
		public void removeExceptionListner(IExceptionListner aExceptionListner)
		 { if ( pExceptionListners != null ) pExceptionListners.removeListner(aExceptionListner); }
	    //-------------------------------------------------
		@Override
		public void removeSegmentListner(ISegmentListner aSegmentListner) {
			if ( pSegmentListners != null )
				pSegmentListners.removeListner(aSegmentListner);
			// razCurrentSegment is called even when no list exists or the listener was not in it.
			razCurrentSegment();
		}
	    //-------------------------------------------------
		@Override
		public void setExceptionListner(IExceptionListner aExceptionListner) {
			if ( pExceptionListners != null )
				pExceptionListners.setListner(aExceptionListner);
		}
	    //-------------------------------------------------
		public void setSegmentListner(ISegmentListner aSegmentListner) {
			if ( pSegmentListners != null )
				pSegmentListners.setListner(aSegmentListner);
		}

		//-------------------------------------------------
		@Override
		public void setTraceThisConnection(boolean aFlag) {
			// Passes the flag on to both listener lists, so their tracing follows this
			// connection's setting.
			super.setTraceThisConnection(aFlag);
			if ( pSegmentListners != null ) 
				pSegmentListners.setTraceThisListner(aFlag);
			if ( pExceptionListners != null ) 
				pExceptionListners.setTraceThisListner(aFlag);
		}

		//-------------------------------------------------
		public InetAddress verifyAddress(String aHostName) throws CCommException {
			if ( isTraceBufferOn() )
		    { CTraceBuffer wTB = pTracer.popTraceBuffer();
			  wTB.appendMethodName(LIB_METHOD_VERIF);
			  wTB.appendDescr(LIB_HOST,new String[] { pHost });
			  pTracer.trace(this,9, wTB);
			  pTracer.pushTraceBuffer(wTB);
			}
		  // InetAddress.getByName accepts a host name or a literal IP address; an unknown host
		  // becomes a CCommException with code 2.
		  try { return(InetAddress.getByName(aHostName)); }
		  catch (UnknownHostException e)
		  { throw new CCommException(2, e, buildExceptionMessage("Can't verify Address.",e)); }
		}
		
		//-------------------------------------------------
		@Override
		public String whichListnerAmI() {
			// Computed from the runtime class, so each subclass reports its own name.
			return(CStringFacilities.getClasseName(getClass()));
		}

	}
//=================================================================
