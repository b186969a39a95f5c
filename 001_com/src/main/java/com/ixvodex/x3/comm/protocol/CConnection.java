package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public abstract class CConnection extends Thread implements IDescriber, ITraceDescriber {

	private static final long		DELAY_TESTSOCKET		= 5000L;

	private static final String		LABEL_WHY_NO_INETADDRESS= "no inetaddress available";
	/**
	 * Read attempts allowed in readBytes; with VAL_TIMEOUT_SOCKET this bounds a stalled read to
	 * about 30 s.
	 */
	static final int		CONN_NB_MAX_READ		= 60;
	static final int		CONN_TIMEOUT			= 1000;
	
	static final String		LIB_AFTER_JOIN			= " After join connection thread";
	static final String		LIB_AFTER_KILL			= " After the killing of the connection thread.";
	static final String		LIB_BEGIN_KILL			= " Begin to kill the connection thread.";
	static final String		LIB_COMMEXCEPTION_CATCHED=" CATCH CCOMMEXCEPTION\n";
	private static final String LIB_BUFFER_LENGTH   ="Buffer.length";
	private static final String LIB_LENGTH          ="Length";
	private static final String LIB_OFFSET          ="Offset";
	private static final String LIB_LENGTH_TO_READ     ="LengthToRead";
	private static final String LIB_OFFSET_TO_READ     ="OffsetToRead";
	private static final String LIB_LENGTH_READ        ="LengthRead";
	
	private static final String LIB_CONNECTION_BEGIN   =" CONNECTION THREAD BEGIN";
	private static final String LIB_CONNECTION_STOPED  =" CONNECTION THREAD STOPED";
	private static final String LIB_CONNECTION_WANT_STOP=" CONNECTION THREAD WANT STOP";
	
	static final String		LIB_CONTINUE			= "Continue";

	private static final String		LIB_CYCLENUM				   ="ReadSegmentCycleNum";

	private static final String		LIB_WAIT_DURATION		   ="WaitDuration";
	

	private static final String LIB_LENGTH_ERROR_DETECTED="Length Error Detected. Num";
	static final String		LIB_LOCKREAD			= "lockReadSeg";
	static final String		LIB_METHOD_ICTA			= "isConnectionThreadAlive";
	static final String		LIB_METHOD_LSR			= "lockSegmentReading";
	static final String		LIB_METHOD_SET_RPN		= "setRemoteProtocolNum";

	static final String		LIB_METHOD_SETCONTINUE	= "setContinue";
	static final String		LIB_METHOD_TSR			= "testSocketRead";
	static final String		LIB_METHOD_TSW			= "testSocketWrite";
	static final String		LIB_METHOD_USR			= "unlockSegmentReading";

	private static final String		LIB_METHOD_END				= "end";

	private static final String		LIB_METHOD_READSEG				= "readSegment";
	private static final String		LIB_METHOD_READBYTES			= "readBytes";
	private static final String		LIB_METHOD_WRITESEG				= "writeSegment";
	private static final String		LIB_METHOD_RUN				= "run";
	private static final String		LIB_METHOD_STARTCONN			= "startConn";
	private static final String		LIB_METHOD_SETSOKET			= "setSocket";
	private static final String		LIB_METHOD_SETTRACE			= "setTraceThisConnection";
	private static final String		LIB_METHOD_CLOSE			= "close";
	private static final String		LIB_METHOD_TESTSOCKET			= "testSocketState";
	private static final String		LIB_METHOD_TESTSOCKET_WRITE	   	=   "testSocketWrite";
	private static final String		LIB_MUSTCLOSESOCKET			= "musCloseSocket";
	private static final String		LIB_NB_AVAILABLE_BYTES	    =   "NbAvailableBytes";
	static final String		LIB_NB_READ_CHAR		   =   "NbReadChar";
	static final String		LIB_NBCHARS_NEGATIV		   =" (NbChar == -1)";
	static final String		LIB_PROTOCOLNUM			= "ProtocolNum";
	private static final String		LIB_READ	='*'+"*READ  ";
	private static final String		LIB_READING_KIND			= "KindOfReadSeg";
	private static final String		LIB_SAMETHREAD				= "SameThread";
	private static final String		LIB_SOCKET				= "socket";
	private static final String		LIB_SOCKET_CLOSE_BEGIN		= " socket_close_begin";


	private static final String		LIB_SOCKET_CLOSE_END		= " socket_close_end";
	private static final String		LIB_SOCKET_UNDEF		= "undefined socket";
	private static final String LIB_START_WAIT               =    "StartWait";

	private static final String		LIB_STARTCONN_AFTER			= " After_start";

	private static final String		LIB_STARTCONN_BEFORE		= " Before_start";
	private static final String		LIB_STARTCONN_BEGIN			= " Begin_method";	
	
	
	static final String		LIB_TEST_LIVE			= " Test the live of the connection thread.";
	private static final String		LIB_TRACEON			= "traceOn";


	private static final String		LIB_WHY					= "why";

	private static final String		LIB_WRITE	='*'+"*WRITE ";
	static final String		MESS_CANT_COMPLETE			= "Communication protocol error. Can't complete current segment.";
	static final String		MESS_NO_SEGMENT				= "No current Segment available.";
	static final String		MESS_NOBYTES_INSOCKET	     = "No byte in the socket since [%s] millisecs";
	static final String		MESS_SEGMENT_DESCR			= "Current Segment description: ";

	private static final String LIB_NO_STATE_MODIFIED=" Socket state not modified.";
	private static final String LIB_NO_SEG_AVAILABLE=" No segment available";
	private static final String LIB_NULL="null";

			
	private static final int		SIZEOF_LIB_READ					= LIB_READ.length();
	
	private static final String THREAD_NAME_PREFIXE="X3_";
	
	/**
	 * Socket read timeout in milliseconds, restored after each 1 ms probe.
	 */
	static final int		VAL_TIMEOUT_SOCKET				= 500;

	/**
	 * Trace strings longer than this many characters are cut before tracing.
	 */
	private static final int		TRUNCATED_SIZE		= 1024 * 8;
	private static final int		TRUNCATED_WRITE_SIZE		= 1024 * 8;

	/** the buffer for the accumulation of the incoming data */
    private CConnectionBuffer pConnectionBuffer;
	/** service of trace of the outgoing data */
	private IConnActivityTracer			  pConnActivityTracer;
     
    private final String			  pConnectionUsage;

    /** the "sleeper mini" (see IConnConfig.getSleppDurationMini()) */
    private final CConnSleeper		  pConnSleeperMini;

    /** Controls the execution the connection thread. Can be modified by an controler thread */ 
    private boolean						  pContinue					= true;
    /** CSegment currently read from the socket */
	private CSegment		  pCurrentSegment;
    /** read cycle fist Tick */
    private long			       pCyleTimeStart				= 0L;
    /** HIGH level synchro. When true the connection thread doesn't read the socket */
	private boolean						  plockReadSeg				= false;
    /** Buffer used for the tracing */
	private StringBuilder						  pTraceBuff	 				= null;
    protected Socket						  pSocket;
    
    protected ITracer						  pTracer;
    /** Can we trace this connection. This can temporary overrides the global tracing state */
    private boolean						  pTraceThisConnection		= true;
    
    private final CTraceTimer		pWaitTimer						= new CTraceTimer();
   

    private final CConnSleeper		  pConnSleeperNoSeg;
    private final CConnSleeper		  pConnSleeperOnErr;
    /** Number of CConnection.readSegment() calls */
    private long						  pReadSegmentCycleNum		= 0L;
    private double						  pWaitBeforeDuration			= 0;
    private double							  pWaitBetweenDuration		= 0;
  
    
    
    /** The configuration of the connection. Never null */
    private final IConnConfig pConnConfig;
    
    /** Used for logical connection errors */
	private ILogicalErrorListner	pLogicalErrorListner			= null;
	/** Start time of the logical wait */
	private long						  pLogicalWait				= System.currentTimeMillis();
	
	public CConnection(ITracer aTracer, ESegmentKind aKindOfReadSeg, IConnConfig aConnConfig, Socket aSocket, String aConnectionUsage) {
		super();
		// Daemon, so a running connection thread never keeps the JVM alive.
		super.setDaemon(true);
		super.setName(buildThreadName(aConnectionUsage));
	
		pTracer = aTracer;
		// NULLCONFIG is replaced by the default configuration, so pConnConfig is never the null
		// object.
		pConnConfig=aConnConfig!=IConnConfig.NULLCONFIG?aConnConfig:CConnConfigDefault.getInstance();

		pConnSleeperMini = new CConnSleeper(pConnConfig.getSleppDurationMini(),"Mini");
		pConnSleeperNoSeg = new CConnSleeper(pConnConfig.getSleppDurationNoSeg(),"NoSeg");
		pConnSleeperOnErr = new CConnSleeper(pConnConfig.getSleppDurationOnErr(),"OnErr");


		pReadSegDurationMax = pConnConfig.getReadSegDuration();
		pMaxCycleAcceptedLengthErr = pConnConfig.getMaxCycleAcceptedLengthErr();
		pNbToleratedLenghtErr = pConnConfig.getNbToleratedLengthErr();
	
		
	    // The reader stack and connection buffer must exist before setKindOfReadSeg, and pTracer
	    // before setSocket, because both use them.
	    pSegmentReaderStack=new CConnSegReaderStack(aTracer);
	    pConnectionBuffer = new CConnectionBuffer(pTracer);
	
	    pConnectionUsage=aConnectionUsage;
	    setSocket(aSocket);
	    setKindOfReadSeg(aKindOfReadSeg);
		if(pTracer.isTraceDebugOn()){
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName("<init>");
			addDescrInTB(wTB,"\n");
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	    
	
	}
	/**==IDescriber==*/
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return addDescrInSB(aSB,null);
	}
	/**==IDescriber==*/
	public StringBuilder addDescrInSB(StringBuilder aSB, String aSeparator) {
		if(aSeparator!=null){
			aSB.append(aSeparator);
		}
		CStringFacilities.addInStringDescr(aSB, LIB_SOCKET, (pSocket!=null?pSocket.toString():LIB_SOCKET_UNDEF));
		if(aSeparator!=null){
			aSB.append(aSeparator);
		}
		CStringFacilities.addInStringDescr(aSB, LIB_MUSTCLOSESOCKET, mustCloseSocket());
		
		if(aSeparator!=null){
			aSB.append(aSeparator);
		}
		pConnConfig.addDescrInSB(aSB);
	
		if(aSeparator!=null){
			aSB.append(aSeparator);
		}
		pConnSleeperMini.addDescrInSB(aSB);
		if(aSeparator!=null){
			aSB.append(aSeparator);
		}
		pConnSleeperNoSeg.addDescrInSB(aSB);
		if(aSeparator!=null){
			aSB.append(aSeparator);
		}
		pConnSleeperOnErr.addDescrInSB(aSB);
		
		if(aSeparator!=null){
			aSB.append(aSeparator);
		}
		// Separators come before each field except MaxCycleAcceptedLengthErr, which follows
		// NbToleratedLenghtErr directly.
		CStringFacilities.addInStringDescr(aSB, "ReadSegDurationMax", pReadSegDurationMax);
		if(aSeparator!=null){
			aSB.append(aSeparator);
		}
		CStringFacilities.addInStringDescr(aSB, "NbToleratedLenghtErr", pNbToleratedLenghtErr);
		CStringFacilities.addInStringDescr(aSB, "MaxCycleAcceptedLengthErr", pMaxCycleAcceptedLengthErr);

		return aSB;
	}
	/**==ITraceDescriber==*/
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return addDescrInTB(aTB,null);
	}
	/**==ITraceDescriber==*/
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB, String aSeparator){
		if(aSeparator!=null){
			aTB.append(aSeparator);
		}
		aTB.appendDescr(LIB_SOCKET, new String[]{(pSocket!=null?pSocket.toString():LIB_SOCKET_UNDEF)});
		
		if(aSeparator!=null){
			aTB.append(aSeparator);
		}
		aTB.appendDescr(LIB_MUSTCLOSESOCKET, mustCloseSocket());
		
		if(aSeparator!=null){
			aTB.append(aSeparator);
		}
		pConnConfig.addDescrInTB(aTB);
		
		if(aSeparator!=null){
			aTB.append(aSeparator);
		}
		pConnSleeperMini.addDescrInTB(aTB);
		if(aSeparator!=null){
			aTB.append(aSeparator);
		}
		pConnSleeperNoSeg.addDescrInTB(aTB);
		if(aSeparator!=null){
			aTB.append(aSeparator);
		}
		pConnSleeperOnErr.addDescrInTB(aTB);
		
		if(aSeparator!=null){
			aTB.append(aSeparator);
		}
		aTB.appendDescr("ReadSegDurationMax", pReadSegDurationMax);
		if(aSeparator!=null){
			aTB.append(aSeparator);
		}
		aTB.appendDescr("NbToleratedLenghtErr", pNbToleratedLenghtErr);
		aTB.appendDescr("MaxCycleAcceptedLengthErr", pMaxCycleAcceptedLengthErr);
		
		return aTB;
	}

	@Deprecated
	public CConnection(ITracer aTracer, ESegmentKind aKindOfReadSeg, Socket aSocket, String aConnectionUsage) {
		this(aTracer, aKindOfReadSeg,IConnConfig.NULLCONFIG,  aSocket,  aConnectionUsage);
	}

	private  String buildThreadName(String aConnectionUsage){
		StringBuilder wSB=new StringBuilder();
		// For example, a subclass CFoo with usage "Main" gets a name like "X3_CFooV1_Main_"
		// followed by System.nanoTime(). The time suffix keeps names distinct between connections.
		wSB.append(THREAD_NAME_PREFIXE);
		wSB.append(getClass().getSimpleName());
		wSB.append("V1_");
		if(aConnectionUsage!=null){
			wSB.append(aConnectionUsage);
			wSB. append('_');
		}
		wSB.append(System.nanoTime());
		return wSB.toString();
	}
	public boolean checkSocket(byte[] aBuffer) {

		// A null buffer counts as success. Otherwise true means the bytes were written and
		// flushed, and false means there is no socket or output stream, or any error occurred.
		if(aBuffer==null){
			return(true);
		}
		if(hasSocket()&&pBufferedOutputStream!=null){
			try {
				pBufferedOutputStream.write(aBuffer);
				pBufferedOutputStream.flush();
			} catch (Throwable e) {
				return(false);
			}
		}else{
			return(false);
		}
		return(true);
	}


	/**
	 * try to close the incoming socket
	 */
	void close() {

		if (isTraceCallsOn()) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_CLOSE);
			if (mustCloseSocket()) {
				wTB.append(LIB_SOCKET_CLOSE_BEGIN);

			}
			wTB.appendDescr(LIB_MUSTCLOSESOCKET, mustCloseSocket());
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		try {
			// A socket marked by setDontCloseSocket is left open, but the references and streams
			// are dropped in both cases.
			if (pSocket != null && mustCloseSocket()) {
				pSocket.close();
			}

		} catch (Exception e) {
			// Close failures are traced only, so close never throws.
			pTracer.trace(this, LIB_METHOD_CLOSE, e);
		}
		pSocket=null;
		pBufferedInputStream=null;
		pBufferedOutputStream=null;
		
		if (isTraceCallsOn()) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_CLOSE);
			if (mustCloseSocket()) {
				wTB.append(LIB_SOCKET_CLOSE_END);

			}
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	/** Dispatch an exception to the application */
	abstract void dispatchException(Throwable aException);
	

	/**
	 * Dispatch a segment to the application
	 * 
	 * @throws Exception
	 *             when the dispatch failed
	 */
	abstract void dispatchSegment(CSegment aSegment) throws Exception;
	
	/**
	 * Destroy the incoming thread that read the incoming segments
	 */
	public void end() {
		// Stops only a running connection, so repeated calls do nothing. It assumes a different
		// caller thread and joins.
		if(getContinue()){
			end(false);
		}
	}
	/**
	 * Destroy the incoming thread that read the incoming segments
	 */
	public void end(boolean aSameThread) {

		if (isTraceDebugOn()) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_END);
			wTB.append(LIB_BEGIN_KILL);
			wTB.appendDescr(LIB_SAMETHREAD, aSameThread);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		setContinueToFalse();
		// si SameThread alors on ne peut joindre....
		if (!aSameThread && isConnectionThreadAlive()) {
			joinConnectionThread(DELAY_TESTSOCKET);
			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB=pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_END);
				wTB.append(LIB_AFTER_JOIN);
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
		}
		if (isTraceDebugOn()) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_END);
			wTB.append(LIB_AFTER_KILL);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	public int getCompleteSize() {

		return getSegmenReader().getCompleteSize();

	}

	private IConnActivityTracer getConnActivityTracer() {

		return pConnActivityTracer;

	}

	public String getConnectionUsage() {

		return pConnectionUsage;

	}

	/**
	 * Synchronized together with setContinue so a stop set by another thread is seen by the
	 * reading loop.
	 */
	protected synchronized boolean getContinue() {

		return (pContinue);

	}

	public InetAddress getInetAddress() {
	
		return (pSocket != null ? pSocket.getInetAddress() : null);
	
	}
	
	public ESegmentKind getKindOfRead() {

		return getSegmenReader().getSegmentKind();

	}
	
	public String getKindOfReadSegInString() {
	
		return (getSegmenReader().getKindOfReadSeg());
	
	}
	
	/** Length of internal buffer when the descriptor is built. */
	@Override
	public int getLengthOfDescr() {
	
		// Only the starting capacity of the description builder; it grows as needed.
		return 32;
	
	}
	
	public InetAddress getLocalSocketAddress() {
	
	
		return (pSocket != null ? pSocket.getLocalAddress() : null);
	
	}
	
	ILogicalErrorListner getLogicalErrorListner() {
	
		return (pLogicalErrorListner);
	
	}
	
	long getLogicalWait() {
	
		return (pLogicalWait);
	
	}
	
	public int getRemoteProtocolNum() {
	
		return (pRemoteProtocolNum);
	
	}
	
	private CConnSegReader getSegmenReader() {

		return pSegmentReaderStack.peek();

	}
	
	ISegmentFactory getSegmentFactory() {
	
		return getSegmenReader().getSegmentFactory();
	
	}
	
	protected Socket getSocket() {
	
		return (pSocket);
	
	}
	
	public ITracer getTracer() {
	
		return (pTracer);
	
	}
	
	protected double getWaitBeforeDuration() {
	
		return (pWaitBeforeDuration);
	
	}
	
	protected double getWaitBetweenDuration() {
	
		return (pWaitBetweenDuration);
	
	}
	
	private boolean hasConnActivityTracer()  {
	
		return (pConnActivityTracer != null);
	
	}
	
	/** Indicate is a {@link ILogicalErrorListner} is attached to this Connection. */
	public boolean hasLogicalErrorListner()  {
	
		return (pLogicalErrorListner != null);
	
	}
	
	/** True if there is a socket available */
	public boolean hasSocket() {

		return (pSocket != null);

	}

	public void initBuffers() {
	
	
		try {
			// On failure the error is only traced, and the streams keep their previous values.
			pBufferedInputStream = new BufferedInputStream(pSocket.getInputStream());
	
			pBufferedOutputStream = new BufferedOutputStream(pSocket.getOutputStream());
	
		} catch (IOException e) {
	
			pTracer.trace(this, "initBuffers", e);
	
		}
	
	}
	
	/** This default method do nothing */
	void initLinger() {
	
	}
	
	public void initLogicalWait() {
	
		setLogicalWait(System.currentTimeMillis());
	
	}
	
	private void initSocketTimeOut() {
	
		setSocketTimeOut(VAL_TIMEOUT_SOCKET);
	
	}
	
	public boolean isConnectionRunning() {

		return getContinue();

	}

	public boolean isConnectionThreadAlive() {

		boolean wIsAlive = super.isAlive();

		if (pTracer.traceLevelFilter(9)) {

			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_ICTA);
			wTB.append(LIB_TEST_LIVE);
			wTB.appendDescr("isAlive", wIsAlive);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return (wIsAlive);

	}

	public boolean isKindOfReadSeg(ESegmentKind aKindOfReadSeg) {

		return (getKindOfRead() == aKindOfReadSeg);

	}

	public boolean isReadSegAction() {

		return getKindOfRead().isSegmentAction();

	}

	public boolean isReadSegBinary() {

		return getKindOfRead().isSegmentBinary();

	}

	synchronized boolean isReadSegLocked() {

		return (plockReadSeg);

	}

	public boolean isReadSegNode() {

		return getKindOfRead().isSegmentNode();

	}

	/**
	 * Test if the tracing of the the buffers is ON
	 * 
	 * @return true if the trace of the buffers is ON for this connection
	 */
	public boolean isTraceBufferOn() {

		return isTraceConnectionOn() && pTracer.isTraceBufferOn();

	}

	/**
	 * Test if the tracing of the calls is ON
	 * 
	 * @return true if the trace of the calls is ON
	 */
	public boolean isTraceCallsOn() {

		return isTraceConnectionOn() && pTracer.isTraceCallsOn();

	}

	public boolean isTraceConnectionOn() {

		return (pTraceThisConnection);

	}

	/**
	 * Test if the debug tracing is ON
	 * 
	 * @return true if the debug trace is ON for this connection
	 */
	public boolean isTraceDebugOn() {

		return isTraceConnectionOn() && pTracer.isTraceDebugOn();

	}

	/**
	 * Test if the tracing of the read buffers is posssible
	 * 
	 * @return true if the trace of the read buffers is possible
	 */
	private boolean isTraceReadOn() {

		return pTraceBuff != null;

	}

	public void joinConnectionThread(long aTimeOut) {

		if (isTraceDebugOn()) {

			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName("joinConnectionThread");
			wTB.append(" wait the death of the tread");
			wTB.appendDescr("TimeOut", aTimeOut);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		try {
			super.join(aTimeOut);
		} catch (InterruptedException e) {
			pTracer.trace(this, "joinConnectionThread", e);
		}

	}

	/**
	 * Synchronized with isReadSegLocked. It takes effect at the next loop turn, not on a read
	 * already in progress.
	 */
	public synchronized void lockSegmentReading() {

		plockReadSeg = true;

		if (isTraceDebugOn()) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LSR);
			wTB.appendDescr(LIB_LOCKREAD, plockReadSeg);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	private boolean mustCloseSocket() {

		return pMustCloseSocket;

	}

	/**
	 * Can we trace this Connection
	 * 
	 * @return true if this connection can be traced
	 */
	@Deprecated
	public boolean mustTraceThisConnection() {

		return pTraceThisConnection;

	}

	boolean popKindOfReadSeg() {

		return pSegmentReaderStack.popKindOfReadSeg();

	}

	/**
	 * A reader pushed for one expected reply serves once: it is removed when its segment is
	 * complete. The bottom reader stays.
	 */
	void removePopableKindOfReadSeg() {

		popKindOfReadSeg();

	}

	/**
	 * Push a new kind of segment reading for the incoming segments
	 * 
	 * @param aKindOfReadSeg
	 *            {@link ESegmentKind} the kind of reading segment
	 */
	public void pushKindOfReadSeg(ESegmentKind aKindOfReadSeg) {
		pushKindOfReadSeg(aKindOfReadSeg, -1);
	}

	/**
	 * Push a new kind of segment reading for the incoming segments
	 * 
	 * @param aKindOfReadSeg
	 *            {@link ESegmentKind} the kind of reading segment
	 * @param aCompleteSize
	 *            The size of the aimed total size (prefixed and terminator are
	 *            included) in bytes for the segment currently read
	 */
	public void pushKindOfReadSeg(ESegmentKind aKindOfReadSeg, int aCompleteSize) {

		pSegmentReaderStack.pushKindOfReadSeg(pTraceThisConnection, aKindOfReadSeg, aCompleteSize);

	}

	void razCurrentSegment() {

		pCurrentSegment = null;
		pCyleTimeStart = 0;

	}

	/**
	 * Restarts the wait measurement at once and clears both accumulated durations.
	 */
	protected void razWaitDuration() {

		pWaitTimer.reset();
		pWaitTimer.start();
		pWaitBetweenDuration = 0;
		pWaitBeforeDuration = 0;

	}

	private int readBytes(byte[] aBuffer, int aOffset, int aLen) throws CCommException {

		if (isTraceReadOn() && pTracer.isTraceBufferOn()) {

			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_READBYTES);
			wTB.appendDescr(LIB_BUFFER_LENGTH, aBuffer.length);
			wTB.appendDescr(LIB_OFFSET, aOffset);
			wTB.appendDescr(LIB_LENGTH, aLen);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		boolean wReading = true;
		int wNbChar = 0;
		int wI = 0;
		int wLenTotal = aLen;
		int wLenToRead = wLenTotal;
		int wOffsetToRead = aOffset;
		int wReadedLen = 0;

		while (wReading) {
			try {
				wI++;
				// The read keeps the offset and length it had before a failed attempt, so an
				// IOException such as the 500 ms socket timeout simply retries the same range.
				// Attempts are counted in wI, successful ones included, and give up with why 102
				// after CONN_NB_MAX_READ (60), about 30 s at 500 ms per timeout.
				wNbChar = pBufferedInputStream.read(aBuffer, wOffsetToRead, wLenToRead);

				wReadedLen += wNbChar;

				traceRead(aBuffer, wOffsetToRead, wNbChar, wReadedLen, wLenToRead);

				// A -1 means the peer closed the stream. wReadedLen has already been lowered by
				// one, but the throw makes that value unused.
				if (wNbChar == -1) {
					if (isTraceDebugOn()) {
						CTraceBuffer wTB=pTracer.popTraceBuffer();
						wTB.appendMethodName(LIB_METHOD_READBYTES);
						wTB.append("REMOTE CLOSE");
						pTracer.trace(this, 9, wTB);
						pTracer.pushTraceBuffer(wTB);
					}
					throw new CCommException(CCommException.WHY_ERR_REMOTE_SOCKET_CLOSE, CConnection.LIB_METHOD_READBYTES + CConnection.LIB_NBCHARS_NEGATIV);
				}

				// The loop ends only when exactly aLen bytes are in aBuffer. Partial reads move
				// the offset forward; for example, aLen 100 and a first read of 40 gives offset
				// aOffset+40 and length 60 for the next call.
				if (wReadedLen == wLenTotal) {
					wReading = false;
				} else {
					wOffsetToRead += wNbChar;
					wLenToRead = wLenTotal - wReadedLen;

					if (isTraceBufferOn()) {
						CTraceBuffer wTB=pTracer.popTraceBuffer();
						wTB.appendMethodName(LIB_METHOD_READBYTES);
						wTB.appendDescr(LIB_LENGTH_READ, wReadedLen);
						wTB.appendDescr(LIB_OFFSET_TO_READ, wOffsetToRead);
						wTB.appendDescr(LIB_LENGTH_TO_READ, wLenToRead);
						pTracer.trace(this, 9, wTB);
						pTracer.pushTraceBuffer(wTB);
					}

				}
			} catch (IOException e1) {
				// A stop request wins over the retry budget, so end() makes a blocked read give up
				// with why 101 at its next timeout instead of going on retrying.
				if (!getContinue()) {
					throw new CCommException(CCommException.WHY_ERR_LOCAL_SOCKET_CLOSE);
				} else if (wI > CONN_NB_MAX_READ) {
					throw new CCommException(CCommException.WHY_ERR_CONN_TOO_LONG);
				}
			} catch (CCommException e2) {
				// Re-throw as is, so the closing case above is not rewrapped as why 103 by the
				// catch-all below.
				throw e2;// se ramene au cas general

			} catch (Throwable e3) {
				StringBuilder wSB = new StringBuilder(128).append('.').append(LIB_METHOD_READBYTES)
				.append('\t');
				CStringFacilities.addInStringDescr(wSB, "buffsize", aBuffer.length);
				CStringFacilities.addInStringDescr(wSB, "offset", wOffsetToRead);
				CStringFacilities.addInStringDescr(wSB, "long", wLenToRead);
				CStringFacilities.addInStringDescr(wSB, "Throwable", CStringFacilities.getClasseName(e3.getClass()));
				CStringFacilities.addInStringDescr(wSB, "Throwable.message", e3.getMessage());
				CStringFacilities.addInStringDescr(wSB, "Throwable.stack", CException.eStackInString(e3));

				throw new CCommException(CCommException.WHY_ERR_CONN_CANT_READ, wSB.toString());
			}

		}
		return wReadedLen;

	}

	@Deprecated
	private boolean readSegment() throws CCommException {
		
		traceReadInit();

		pReadSegmentCycleNum++;
		try {
			int wNbAvailableBytes = pBufferedInputStream.available();

			// Nothing is in the socket. The wait timer starts only on the first empty cycle, so it
			// measures the whole silence until bytes arrive.
			if (wNbAvailableBytes == 0) {

				if (!pWaitTimer.isStarted()) {// demarrage timer 
					pWaitTimer.start();
					if(isTraceDebugOn()){
						CTraceBuffer wTB=pTracer.popTraceBuffer();
						wTB.appendMethodName(LIB_METHOD_READSEG);
						wTB.appendDescr(LIB_START_WAIT, new String[]{CStringFacilities.padNumString(System.currentTimeMillis(),5)});						
						wTB.appendDescr(LIB_CYCLENUM, pReadSegmentCycleNum);
						pTracer.trace(this, 9, wTB);
						pTracer.pushTraceBuffer(wTB);
					}
				}
				
				
				// Bytes left over from an earlier cycle still have to be offered to the segment,
				// so only an empty buffer ends the cycle here.
				if (!pConnectionBuffer.hasAvailableBytes()) {
					return false;
				}

			} else {
				if (isTraceBufferOn()) {
					CTraceBuffer wTB=pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_READSEG);
					wTB.appendDescr(LIB_NB_AVAILABLE_BYTES, wNbAvailableBytes);
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				// The first measured silence is kept as the wait before the data; later ones add
				// up as waits between chunks. For example, silences of 20 ms then 30 ms give
				// before 20 and between 30.
				if(pWaitTimer.isStarted()){
					pWaitTimer.stop();
					if(pWaitBeforeDuration==0){
						pWaitBeforeDuration=pWaitTimer.getDuration();
					}
					else{
						pWaitBetweenDuration+=pWaitTimer.getDuration();
					}
					if (isTraceBufferOn()) {
						CTraceBuffer wTB=pTracer.popTraceBuffer();
						wTB.appendMethodName(LIB_METHOD_READSEG);
						wTB.appendDescr(LIB_WAIT_DURATION, new String[]{String.valueOf(pWaitBetweenDuration)});						
						wTB.appendDescr(LIB_CYCLENUM, pReadSegmentCycleNum);
						pTracer.trace(this, 9, wTB);
						pTracer.pushTraceBuffer(wTB);
					}
					pWaitTimer.reset();
				}

				// The buffer must have room before the read writes at its write offset, and
				// addBytes must come only after the bytes are really there. Reading exactly
				// available() bytes lets readBytes finish without blocking in the usual case.
				synchronized (pStreamReadLock) {
				pConnectionBuffer.prepareToAddBytes(wNbAvailableBytes);

				readBytes(pConnectionBuffer.getBuffer(), pConnectionBuffer.getWriteOffset(), wNbAvailableBytes);

				traceReadFlush();

				pConnectionBuffer.addBytes(wNbAvailableBytes);
				}
			}

			if (pConnectionBuffer.hasAvailableBytes()) {

				if (pCurrentSegment == null) {
					
					// A segment is created lazily from the buffered bytes. The factory may return
					// null when the bytes do not yet identify one, so the check below is needed.
					pCurrentSegment = getSegmentFactory().newSegment(mustTraceThisConnection(),pRemoteProtocolNum,
							pConnectionBuffer, getCompleteSize(),pNumLastSegment);
				}

				if (pCurrentSegment != null) {
					// Any accepted data resets both length-error counters, so only consecutive
					// errors count toward a cycle.
					pNbLengthError=0;
					pNbLengthTotalError=0;
					// on notifie le segment courant du contenu du buffer incoming
					int wNbByteUsed = pCurrentSegment.addStream(pConnectionBuffer);

					// Only the bytes the segment consumed are released; the rest stay buffered for
					// the next segment.
					if (wNbByteUsed > 0) {
						pConnectionBuffer.unvalidUsedBytes(wNbByteUsed);
					}

				}
			}
		} catch (CCommException e2) {
			// Why 12 is a wrong segment length. It is tolerated: counted, followed by a pause, and
			// the cycle reports true. For example, with pNbToleratedLenghtErr 3, the fifth error
			// in a row sees a count of 4, raises the cycle count to 1 and restarts the count at 1.
			if (e2.getWhy() == CCommException.LENGTH_ERROR) {
				// Longueur segment incorrecte.
				if(pNbLengthError>pNbToleratedLenghtErr){
					pNbLengthTotalError++;
					pNbLengthError=0;
				}
				if(pNbLengthTotalError>pMaxCycleAcceptedLengthErr){
				}
				pNbLengthError++;

				if(isTraceDebugOn()){
					CTraceBuffer wTB=pTracer.popTraceBuffer();
					wTB.appendMethodName(LIB_METHOD_READSEG);
					wTB.appendDescr(LIB_LENGTH_ERROR_DETECTED, pNbLengthError);
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				sleepOnLengthErr();
			} else {
				pTracer.trace(this, LIB_METHOD_READSEG, e2);
				throw e2;
			}

			return true;
		} catch (IOException e3) {

			// I/O trouble while polling is only traced here. testSocketState later decides whether
			// the socket is really unusable.
			pTracer.trace(this, LIB_METHOD_READSEG, e3);
			return (false);
		} catch (Exception e1) {

			pTracer.trace(this, LIB_METHOD_READSEG, e1);
			throw new CCommException(CCommException.WHY_ERR_CONN_CANT_READ, e1, LIB_METHOD_READSEG);
		}
		finally{
			// Runs on every exit path, so the read trace is flushed and its buffer released even
			// when an exception escapes.
			traceReadFlush();
		}
		return (true);

	}
	
	private int pRemoteProtocolNum=150067;
	private boolean pMustCloseSocket=true;
	private long							  pNumLastSegment	  = 0L;

	private long							  pTimeLastTestSocket	  = 0;

	private int						  pNbLengthError	  = 0;
	
	/** Number of cycles of tolerated length errors */
	private int						  pNbLengthTotalError	  = 0;

	/** Stack of the segment readers */
	private final CConnSegReaderStack		  pSegmentReaderStack;
	/** Guards the reading of the input stream into the connection buffer */
	private final Object pStreamReadLock = new Object();
	private BufferedOutputStream	  pBufferedOutputStream	  = null;
	private BufferedInputStream	  pBufferedInputStream	  = null;
	
	/** Config unique a ce connection **/
	private final long pReadSegDurationMax;
	private final int pMaxCycleAcceptedLengthErr;
	private final int pNbToleratedLenghtErr;
	
	/**
	 * Reads the socket until the current segment is complete
	 * 
	 * @return the complete segment
	 * @throws CCommException
	 *             if the reading failed
	 */
	public CSegment readSegmentBlocked() throws CCommException {

		try {
			do {
				if (pCurrentSegment == null) {
					try {
						pCurrentSegment = getSegmentFactory().newSegment(mustTraceThisConnection(),pRemoteProtocolNum,
								pConnectionBuffer, getCompleteSize(),pNumLastSegment);
					} catch (CCommException e12) {
						// Too few bytes yet to recognise the segment: read more, as for a null one.
						if (e12.getWhy() != CCommException.LENGTH_ERROR) throw e12;
					}
				}

				// The bytes go through the connection buffer, which the segment was recognised from:
				// it takes what it can, and more are read only when it takes none.
				int wNbByteUsed = (pCurrentSegment != null && pConnectionBuffer.hasAvailableBytes())
						? pCurrentSegment.addStream(pConnectionBuffer) : 0;
				if (wNbByteUsed > 0) {
					pConnectionBuffer.unvalidUsedBytes(wNbByteUsed);
				} else {
					synchronized (pStreamReadLock) {
					int wNbByteAvailable = Math.max(1, pBufferedInputStream.available());
					pConnectionBuffer.prepareToAddBytes(wNbByteAvailable);
					readBytes(pConnectionBuffer.getBuffer(), pConnectionBuffer.getWriteOffset(), wNbByteAvailable);
					pConnectionBuffer.addBytes(wNbByteAvailable);
					}
				}
			} while (pCurrentSegment == null || !pCurrentSegment.isComplete());
			return pCurrentSegment;
		} catch (Exception e) {
			throw new CCommException(5, e);
		}

	}

	@Override
	public void run() {

		// Boucle d'ecoute de ce qui se passe...
		//-soit on attend des octets sur la socket si on est en etat !getContinue()flag vaut
		//-soit on attend un arreta la socket

		if (isTraceDebugOn()) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RUN);
			wTB.append(LIB_CONNECTION_BEGIN);
			wTB.appendDescr(LIB_READING_KIND, new String[]{getKindOfReadSegInString()});
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		pCyleTimeStart = 0;
		pCurrentSegment = null;

		// Each turn reads, checks the socket, then handles the current segment. Any exception ends
		// the loop after being passed to dispatchException, so one failure stops the connection
		// for good.
		while (getContinue()) {
			try {
				// While reading is locked the thread only naps. The lock is checked once per turn,
				// so a read already running still finishes.
				if (!isReadSegLocked()) {

					// lecture du socket et ajout dans le buffer et creation de
					// segment si elle a ete reconnu
					readSegment();

				} else {

					sleepMini();

				}

				// on teste la connectivite vers la contrepartie
				testSocketState();
				

				if (pCurrentSegment != null) {

					// The completion deadline counts from the first turn in which a segment
					// exists, not from its first byte.
					if (pCyleTimeStart == 0) {
						// on note cependant l'heure du debut du cycle de lecture
						pCyleTimeStart = System.currentTimeMillis();
					}

					// controle si le segment est complet
					if (pCurrentSegment.isComplete()) {

						// alors on le retire de la pile

						removePopableKindOfReadSeg();

						// Segments are numbered from 1 in arrival order. The same counter is
						// passed to the factory as the last segment number.
						pNumLastSegment++;

						pCurrentSegment.setSegNum(pNumLastSegment);
						
						pCurrentSegment.storeCreateDuration();						

						if (System.getProperty("debug.x3client") != null && System.getProperty("debug.x3client").equals("yes"))
						{
							if (pCurrentSegment instanceof CSegmentNode)
							{
								System.out.println("Node readed :" + ((CSegmentNode) pCurrentSegment).getNodeIdInString());
							}
						}
						// on dispatch le segment recu a la queue de traitements
						dispatchSegment(pCurrentSegment);

						// Clearing also resets the cycle start, so the next segment gets a fresh
						// deadline.
						razCurrentSegment();

					} else {
						// controle de la duree d'attente du segment
						if (pCyleTimeStart != 0) {
							long wDuration = System.currentTimeMillis() - pCyleTimeStart;
							// on ne peut attendre plus longtemps...
							if (wDuration > pReadSegDurationMax) {

								StringBuilder wSBe = new StringBuilder(256);
								wSBe.append(MESS_CANT_COMPLETE).append(' ');
								wSBe.append(CStringFacilities.sprintf(MESS_NOBYTES_INSOCKET, String.valueOf(wDuration))).append(' ');

								if (pCurrentSegment != null) {
									wSBe.append(MESS_SEGMENT_DESCR);
									pCurrentSegment.addDescrInSB(wSBe);
								} else {
									wSBe.append(MESS_NO_SEGMENT);
								}
								if(isTraceConnectionOn()){
									pTracer.trace(this, 0, wSBe);
								}
								throw new CCommException(200, wSBe.toString());
							}
						}
					}
				}

			} catch (CCommException e) {
				// Why 102, retries used up, is not traced here but is still dispatched.
				if (e.getWhy() != CCommException.WHY_ERR_CONN_TOO_LONG) {
					pTracer.trace(this, LIB_METHOD_RUN + CConnection.LIB_COMMEXCEPTION_CATCHED, e);
				}
				dispatchException(e);

				// on doit arreter imperativement le thread..
				setContinueToFalse();

			} catch (Throwable e) {

				pTracer.trace(this, LIB_METHOD_RUN, e);

				if (pCurrentSegment != null) {
					pTracer.trace(this, 0, pCurrentSegment.toStringDescr());
				}
				dispatchException(e);

				// on doit arreter imperativement le thread..
				setContinueToFalse();

			}
			// Naps only when no segment is pending and no bytes are buffered, so leftover data is
			// handled without delay.
			sleepWhenNoSegment();

			// trace de fin de loop
			if (!getContinue()) {
				traceWantStop();
			}

		}

		// on ferme le socket ainsi que le host
		close();
		traceConnectionStoped();
		releaseRefs();
		
	}

	/** This default method do nothing */
	public void runBlocked() {

	}
	/** dereference */
	void releaseRefs(){
		//forcage de la desallocation de memeoire :-(
		pConnectionBuffer=null;
	}
	
	public void setConnActivityTracer(IConnActivityTracer aConnActivityTracer) {
	
		pConnActivityTracer = aConnActivityTracer;
	
	}
	
	private synchronized void setContinue(boolean aContinue){
	
			pContinue=aContinue;
	
	}

	private void setContinueToFalse(){

		setContinue(false);

		if (isTraceDebugOn()) {

			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETCONTINUE);
			wTB.appendDescr(LIB_CONTINUE, getContinue());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	
	/**
	 * Mark that this connection 's socket shall not be terminated when this
	 * {@link CConnection} {@link CConnection#close()}
	 */
	protected void setDontCloseSocket() {
	
		pMustCloseSocket = false;
	
	}
	
	/**
	 * Set the kind of reading of the incoming segments
	 * 
	 * @param aKindOfReadSeg
	 *            {@link ESegmentKind} the kind of reading segment
	 */
	public void setKindOfReadSeg(ESegmentKind aKindOfReadSeg) {

		setKindOfReadSeg(aKindOfReadSeg, -1);
	
	}
	/**
	 * Set the kind of reading of the incoming segments
	 * 
	 * @param aKindOfReadSeg
	 *            {@link ESegmentKind} the kind of reading segment
	 * @param aCompleteSize
	 *            The size of the aimed total size (prefixed and terminator are
	 *            included) in bytes for the segment currently read
	 */
	public void setKindOfReadSeg(ESegmentKind aKindOfReadSeg, int aCompleteSize) {
	
		pSegmentReaderStack.setKindOfReadSeg(pTraceThisConnection, aKindOfReadSeg, aCompleteSize);
	
	}
	
	/** Sets the linger option of the socket, if any */
	public void setLinger(boolean aLingerOn, int aLingerTimeout) throws SocketException {
	
		if (pSocket != null) {
			pSocket.setSoLinger(aLingerOn, aLingerTimeout);
		}
	
	}
	
	/** Attach a {@link ILogicalErrorListner} to this Connection. */
	public void setLogicalErrorListner(ILogicalErrorListner aLogicalErrorListner) {
	
		pLogicalErrorListner = aLogicalErrorListner;
	
	}
	
	void setLogicalWait(long aStartWait) {
	
		pLogicalWait = aStartWait;
	
	}
	
	public void setRemoteProtocolNum(int aProtocolNum) {
	
		pRemoteProtocolNum = aProtocolNum;
	
		if (isTraceDebugOn()) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SET_RPN);
			wTB.appendDescr(LIB_PROTOCOLNUM, aProtocolNum);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	
	}
	
	void setSocket(Socket aSocket) {
	
		if (isTraceDebugOn()) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETSOKET);
			wTB.appendDescr(LIB_SOCKET, new String[]{aSocket != null ? aSocket.toString() : LIB_NULL});
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	
		pSocket = aSocket;
	
		// New streams and the 500 ms timeout are set only for a non-null socket; a null socket
		// leaves the streams as they were.
		if (pSocket!=null) {
	
			initBuffers();
			
			// on repositionne le timeout a la normal...
			initSocketTimeOut();
		}
	
	}
	
	private void setSocketTimeOut(int aTimeOut)  {
	
		try {
			if(pSocket!=null){
			pSocket.setSoTimeout(aTimeOut);
			}
		} catch (SocketException e) {
	
			pTracer.trace(this, ".setTimeOut", e);
	
		}
	
	}
	
	private void setSocketTimeOutMini()  {

		setSocketTimeOut(1);

	}

	public void setTracer(ITracer aTracer) {

		// A null tracer is ignored, since pTracer is used without null checks everywhere.
		if (aTracer != null) {

			pTracer = aTracer;

		}

	}

	/**
	 * Set the tracing of the buffers that arrive to the incoming socket
	 * 
	 * @param aFlag
	 *            if true then trace of the incoming buffers will be done.
	 */
	public void setTraceThisConnection(boolean aFlag) {

		if (pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETTRACE);
			wTB.appendDescr(LIB_TRACEON, aFlag);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// The flag gates call, debug and buffer tracing for this connection and is passed on to
		// the connection buffer.
		pTraceThisConnection = aFlag;

		// aussi au niveau du buffer
		pConnectionBuffer.setTraceThisBufferOn(aFlag);

	}

	public void setTraceThisConnectionOff() {

		setTraceThisConnection(false);

	}

	public void setTraceThisConnectionOn() {

		setTraceThisConnection(true);

	}

	private void sleepMini() {

		pConnSleeperMini.sleep();

	}

	private void sleepOnLengthErr() {

		pConnSleeperOnErr.sleep();

	}

	private void sleepWhenNoSegment() {

		if (pCurrentSegment == null && !pConnectionBuffer.hasAvailableBytes()) {
			pConnSleeperNoSeg.sleep();
		}

	}

	/**
	 * Start this connection object, it "plug" on the incoming socket
	 */
	public void startConn() {

		if (isTraceCallsOn()) {
			traceStartConn(LIB_STARTCONN_BEGIN);
		}

		// The priority must be set before start().
		setPriority(4);

		if (isTraceCallsOn()) {
			traceStartConn(LIB_STARTCONN_BEFORE + getPriority());
		}

		start();

		if (isTraceCallsOn()) {
			traceStartConn(LIB_STARTCONN_AFTER);
		}

	}

	/**
	 * @return null if no error detected
	 */
	private String testSocketRead(){

		synchronized (pStreamReadLock) {
		setSocketTimeOutMini();
		String wWhy = null;
		int wNbChar = 0;
		try{
			// The probe reads one byte only when none is waiting, with a 1 ms timeout, so a
			// healthy idle socket times out at once.
			byte aBuffer[] = new byte[1];
			if (pBufferedInputStream.available() == 0)
				wNbChar = pBufferedInputStream.read(aBuffer, 0, 1);
			if (wNbChar == -1) wWhy = "Socket closed by peer";
			if (wNbChar > 0) {
				traceTestSocketRead(LIB_NB_READ_CHAR, String.valueOf(wNbChar));
				// A byte taken by the probe belongs to the incoming data, so it goes into the
				// connection buffer and is not lost.
				pConnectionBuffer.writeBytes(aBuffer);
			}
		}catch (SocketTimeoutException eSTE){
			//OK
		}catch (InterruptedIOException eIIOE){
			//OK
		}catch (Exception e){
			wWhy = CException.eMiniInString(e);
		}
		// The normal 500 ms timeout is always restored, whatever the probe did.
		initSocketTimeOut();
		return wWhy;
		}
	}
	/**
	 * @throws CCommException
	 *             if socket is bad
	 */
	private void testSocketState() throws CCommException {
		long wNow=System.currentTimeMillis();
		// The socket is checked at most once every DELAY_TESTSOCKET (5000 ms), and the first call
		// always checks because the last test time starts at 0.
		if(wNow-pTimeLastTestSocket> DELAY_TESTSOCKET){
			pTimeLastTestSocket=wNow;
			String wWhy = null;
			if(pSocket == null)
				wWhy = "Null socket";
			else if (pSocket.isClosed())
				wWhy = "Closed";
			else if (!pSocket.isConnected())
				wWhy = "Not connected";
			else if (pSocket.isInputShutdown())
				wWhy = "InputShutdown";
			else if (pSocket.isOutputShutdown())
				wWhy = "OutputShutdown";
			else if (!pSocket.isBound()) wWhy = "Not bound";
			if (wWhy==null){
				wWhy = (pSocket!=null && pSocket.getInetAddress()==null?LABEL_WHY_NO_INETADDRESS:null);
			}
			String wLib = LIB_METHOD_TESTSOCKET;
			// The flags above do not detect a peer that closed the connection. Only the probe read
			// can see that.
			boolean wTestRead =  wWhy == null && pSocket != null && pSocket.isConnected();
			if (wTestRead) {
				wWhy = testSocketRead();
				if (wWhy != null) wLib += '(' + LIB_METHOD_TSR + ')';
			}
			traceTestSocket(wWhy);
			if (wWhy != null) {
				throw new CCommException(CCommException.WHY_ERR_REMOTE_SOCKET_CLOSE, wLib + ':' + wWhy);
			}
		}
	}

	/**
	 * @throws CCommException
	 *             if socket is bad
	 */
	private void testSocketWrite()
			throws CCommException {
		// The write check uses the read probe, because a closed peer shows up as end of stream on
		// the input side. It costs up to 1 ms per write and may move one byte into the connection
		// buffer.
		String wTestResult = testSocketRead();
		if (wTestResult != null) {
			traceTestSocketWrite(LIB_WHY, wTestResult);
			throw new CCommException(CCommException.WHY_ERR_REMOTE_SOCKET_CLOSE, LIB_METHOD_TESTSOCKET_WRITE + ':' + wTestResult);
		}
	}

	@Override
	public String toString() {
		return(toStringDescr());
	}
	/**
	 * Output a string representation of this object in the StringBuilder by adding up
	 * the contents of its fields, with optionally separators.
	 * 
	 * @return a string representation of this object.
	 */
	@Override
	public String toStringDescr() {
		return(toStringDescr(null));
	}

	/**
	 * Output a string representation of this object in the StringBuilder by adding up
	 * the contents of its fields.
	 * @param aSeparator The separator added before each output field.
	 * @return a string representation of this object.
	 */
	public String toStringDescr(String aSeparator) {
		return addDescrInSB(new StringBuilder(getLengthOfDescr()), aSeparator).toString();
	}
	private StringBuilder traceBufferBuild(StringBuilder aSB, byte[] aBuffer, int aOffset, int aLen) {
		return traceBufferBuild(aSB, aBuffer, aOffset, aLen, aLen);
	}

	private StringBuilder traceBufferBuild(StringBuilder aSB, byte[] aBuffer, int aOffset, int aLen, int aDumpSize) {

		if (mustTraceThisConnection() && pTracer.traceLevelFilter(1)) {

			aSB.append('(').append(aLen).append(')');
			aSB.append('[');

			if (aDumpSize > 0) {

				traceBufferConvertBin(aSB, aBuffer, aOffset, aDumpSize);

			}

			if (aDumpSize < aLen) {

				traceTruncate(aSB, aDumpSize);

			}
			aSB.append(']');

		}
		return aSB;
	}

	private StringBuilder traceBufferConvertBin(StringBuilder aSB, byte[] aBuffer, int aOffset, int aLen) {

		if (mustTraceThisConnection() && pTracer.traceLevelFilter(2)) {

			int wI = aOffset;

			// Clamps the range to the buffer so a bad offset or length cannot index outside it. An
			// offset past the end starts the dump at 0.
			if (wI > aBuffer.length) {
				wI = 0;
			}
			int wMax = aOffset + aLen;
			if (wMax > aBuffer.length) {
				wMax = aBuffer.length;
			}
			for (; wI < wMax; wI++) {
				aSB = CBytesFacilities.addByte2HexaInSB(aSB, aBuffer[wI]);
			}
		}
		return aSB;
	}


	private void traceConnectionStoped() {
		if (isTraceDebugOn()) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RUN);
			wTB.append(LIB_CONNECTION_STOPED);
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceOneInfo(String aMethodId, String aId, String aValue) {

		if (isTraceCallsOn()) {

			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodId);
			wTB.appendDescr(aId, new String[]{aValue});
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	private void traceRead(byte[] aBuffer, int aOffset, int aNbChar, int aLenRed, int aLenRead) {

		if (isTraceReadOn()) {

			// The two lengths differ only for a partial read. The total read so far and the length
			// asked for are then recorded before the dump.
			if (aLenRed != aLenRead) {

				pTraceBuff.append('[').append(aLenRed).append(']');
				pTraceBuff.append('[').append(aLenRead).append(']');

			}
			traceBufferBuild(pTraceBuff, aBuffer, aOffset, aNbChar);

		}

	}

	private void traceReadFlush() {

		if (isTraceReadOn()) {
			// The buffer always starts with LIB_READ ("**READ  ", 8 characters). Only longer
			// content means something was read and is worth tracing.
			if (pTraceBuff.length() > SIZEOF_LIB_READ) {

				// au cas ou un depacementreoccure
				if (pTraceBuff.length() > TRUNCATED_SIZE) {

					pTraceBuff.setLength(TRUNCATED_SIZE);

					traceTruncate(pTraceBuff, TRUNCATED_SIZE);

				}
				pTracer.trace(this, 9, pTraceBuff.toString());

			}
			// The buffer is dropped after every flush, and isTraceReadOn depends on it, so read
			// tracing lasts only until the next readSegment call.
			traceReadKill();
		}
	}

	private void traceReadInit() {
		if (isTraceDebugOn()) {
			pTraceBuff = new StringBuilder(1024);
			pTraceBuff.append(LIB_READ);
		}
	}

	private void traceReadKill() {

		pTraceBuff = null;

	}

	private void traceStartConn(String aInfo) {

		CTraceBuffer wTB=pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_STARTCONN);
		wTB.append(aInfo);
		pTracer.trace(this, 1, wTB);
		pTracer.pushTraceBuffer(wTB);

	}

	private void traceTestSocket(String aWhy) {

		if (isTraceBufferOn()) {

			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_TESTSOCKET);
			if (aWhy != null) {
				wTB.appendDescr(LIB_WHY, new String[]{aWhy});
			} else {
				wTB.append(LIB_NO_STATE_MODIFIED);
			}
			wTB.append(pConnectionBuffer.toStringDescr());
			wTB.append(pCurrentSegment != null ? pCurrentSegment.getDescr() : LIB_NO_SEG_AVAILABLE);

			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	private void traceTestSocketRead(String aId, String aValue) {

		traceOneInfo(LIB_METHOD_TSR, aId, aValue);

	}

	private void traceTestSocketWrite(String aId, String aValue) {

		traceOneInfo(LIB_METHOD_TESTSOCKET_WRITE, aId, aValue);

	}

	/**
	 * @param aSB
	 *            The buffer to which to add the truncated size
	 * @param aTruncateSize
	 *            The size at which the buffer was truncated
	 * @return The buffer aSB
	 */
	private StringBuilder traceTruncate(StringBuilder aSB, int aTruncateSize) {

		return aSB.append("... truncated at [").append(aTruncateSize).append("] bytes !");
	}

	private void traceWantStop() {
		if (isTraceDebugOn()) {
			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_RUN);
			wTB.append(LIB_CONNECTION_WANT_STOP);
			pTracer.trace(this, 5, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	private String traceWriteBuffer(byte[] aBuffer) {
	
		// Only the first 8192 bytes are dumped, but the real size is still shown. For example, a
		// 10000-byte buffer gives "(10000)[" plus 8192 hex bytes plus "... truncated at [8192]
		// bytes !]".
		int wSize = aBuffer.length;
		boolean wMustTruncate = wSize > TRUNCATED_WRITE_SIZE;
		int wDumpSize = wMustTruncate ? TRUNCATED_WRITE_SIZE : wSize;
		int wTraceSize = 4 + wSize * 4;
		StringBuilder wSB = new StringBuilder( wTraceSize);
		return(traceBufferBuild(wSB, aBuffer, 0, wSize, wDumpSize).toString());
	
	}

	public synchronized void unlockSegmentReading() {

		plockReadSeg = false;

		if (isTraceDebugOn()) {

			CTraceBuffer wTB=pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_USR);
			wTB.appendDescr(LIB_LOCKREAD, plockReadSeg);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	/**
	 * write a segment in the out stream.
	 * 
	 * @param aSegment
	 *            segment tobe writed
	 * @throws CCommException
	 *             if exception on write aera (socket closed)
	 */
	public void writeSegment(CSegment aSegment) throws CCommException {

		// Without a socket the segment is dropped without an error.
		if (hasSocket()) {
			if (System.getProperty("debug.x3client") != null && System.getProperty("debug.x3client").equals("yes"))
			{
				if (pCurrentSegment instanceof CSegmentNode)
				{
					System.out.println("Node write");
				}
			}

			testSocketWrite();

			try {
				byte[] wBuffer = aSegment.getStream();

				pBufferedOutputStream.write(wBuffer);
				pBufferedOutputStream.flush();
				if(isTraceDebugOn()){
					CTraceBuffer wTB=pTracer.popTraceBuffer();
					wTB.append(LIB_WRITE);
					wTB.append(traceWriteBuffer(wBuffer));
					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
				if(hasConnActivityTracer())
				{getConnActivityTracer().traceConnActivity(this, pSocket, wBuffer);}

			} catch (Throwable e) {
				pTracer.trace(this, LIB_METHOD_WRITESEG, e);
				if(hasConnActivityTracer())
				{getConnActivityTracer().traceConnActivity(this, pSocket, e);}
				// Write failures are reported to the activity tracer before being rethrown as why
				// 8.
				throw new CCommException(8, e);
			}
		}

	}

}
