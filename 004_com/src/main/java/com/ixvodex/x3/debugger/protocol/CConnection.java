/*
 * Runs one socket connection as a thread that reads framed messages and hands them to the subclass
 * callbacks, and that also writes framed messages back. The constructor sets up the socket, a
 * UTF-16BE reader and writer, and a 100 ms read timeout. start() launches run() and waits until
 * run() has set the continue flag; only then does it mark the connection opened, which is what
 * lets writeMess send. run() loops on readMessage(), which scans for the sync char, reads the rest
 * of the header and the content through read(), and passes the result to dispatchMessage. The
 * continue flag is the shared stop signal: end() clears it, read() then turns the next timeout
 * into LOCAL_CLOSE, and run() closes the socket on exit.
 */
package com.ixvodex.x3.debugger.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;

abstract class CConnection extends Thread {
    /**
     * Socket read timeout in milliseconds; a blocked read returns to read() at least this often,
     * so the stop flag and the retry count get checked.
     */
    public static final int TIMEOUT_SOCKET = 100;
    /**
     * Reason codes carried by CException: REMOTE_CLOSE 100, LOCAL_CLOSE 101, CONN_TOO_LONG 102,
     * CANT_READ 103.
     */
    public static final int REMOTE_CLOSE = 100;
    public static final int LOCAL_CLOSE = REMOTE_CLOSE + 1;
    public static final int CONN_TOO_LONG = LOCAL_CLOSE + 1;
    public static final int CANT_READ = CONN_TOO_LONG + 1;
    /**
     * Longest run of characters shown in a buffer trace; longer buffers are cut and end with
     * "...".
     */
    public static final int TRACE_MAX_SIZE = 1024;
    /**
     * Attempts allowed per read() call: (int)(100 × 0.6) = 60. A read that keeps timing out fails
     * with CONN_TOO_LONG after its 61st attempt, which is roughly six seconds with the 100 ms
     * timeout.
     */
    public static final int CONN_NB_MAX_READ = (int) (TIMEOUT_SOCKET * 0.6);
    private static final String TROISPOINTS = "...";
    private static final String BEL = "BEL";
    private static final String TAB = "TAB";
    private static final String CR = "CR";
    private static final String LF = "LF";
	
    static final String LIB_METHOD_CLOSE = "close";
    static final String LIB_METHOD_END = "end";
    static final String LIB_METHOD_START = "start";
    static final String LIB_METHOD_RUN = "run";
    static final String LIB_METHOD_WS = "waitStart";
    static final String LIB_METHOD_TEMPO = "tempo";
    static final String LIB_MILLISECS = "millisecs";
    static final String LIB_METHOD_RM = "readMessage";
    static final String LIB_METHOD_AIS = "getAvailableInSocket";
    static final String LIB_AIS = "AvailableInSocket";
    static final String LIB_MS = "MessageSize";
    static final String LIB_METHOD_SETCONTINUE = "setContinue";
    static final String LIB_METHOD_SETOPENED = "setOpened";
    static final String LIB_METHOD_SSTO = "setSoTimeOut";
	
    // Trace
    protected ITracer pTracer;
	    
    // Connexion
    protected Socket pSocket;
    private BufferedReader pBufferedReader = null;
    private BufferedWriter pBufferedWriter = null;
	    
    // Etat thread
    private boolean pContinue = false;
    /**
     * Set by start() once the reading thread is running and cleared by close(); writeMess sends
     * nothing while it is false.
     */
    private boolean pIsOpend = false;
	    
    // Method trace pour read
    private StringBuilder pTraceBuff = null;

    static final String LIB_METHOD_INITB = "initBuffers";
    static final String LIB_METHOD_READ = "read";
    static final String LIB_METHOD_SETSOCKET = "setSocket";
	    
    /**
     * Constructeur d'un connexion TraceViewer
     * 
     * @param aTracer
     *            Tracer
     * @param aSocket
     *            Socket traitee
     */
    public CConnection(ITracer aTracer, Socket aSocket) {
        super();
		
        // The tracer must be set before setSocket, which traces through it and logs initialization
        // errors with it.
        pTracer = aTracer;
        setSocket(aSocket);
    }
	    
    /**
     * Method ascii2String.
     * 
     * @param aCodeASCII
     * @return String
     */
    private String ascii2String(int aCodeASCII) {
        // Renders a control-character code for traces: 7, 9, 10 and 13 become named tags, e.g. 10
        // gives "(#LF)", and any other code is written as its number, e.g. 27 gives "(#27)".
        StringBuilder wSB = new StringBuilder(6);
        wSB.append('(').append('#');
        switch (aCodeASCII) {
        case 7: wSB.append(BEL); break;
        case 9: wSB.append(TAB); break;
        case 10: wSB.append(LF); break;
        case 13: wSB.append(CR); break;
        default: wSB.append(aCodeASCII);
        }
        wSB.append(')');
        return wSB.toString();
    }
	    
    private  int char2CodeASCII(char aChar) {
        // Returns the char's own code unless the platform default charset encodes it in more than
        // one byte, in which case it returns 999.
        int wCode = -1;
        byte[] wValue = String.valueOf(aChar).getBytes();
        if (wValue.length > 1)
            wCode = 999;
        else
            wCode = aChar;
        return wCode;
    }
	    
    void close() {
        // Clears the opened flag first so writeMess stops using the writer, then closes the
        // socket. A failure, including a null socket after an earlier close, is only traced. With
        // the reader and writer dropped, no I/O is possible until setSocket is called again.
        traceClose("begin");
        setOpened(false);
        try {
            pSocket.close();
        } catch (Exception e) {
            pTracer.trace(this, LIB_METHOD_CLOSE, e);
        }
        pSocket = null;
        pBufferedReader = null;
        pBufferedWriter = null;
        traceClose("end");
    }
	    
    /**
     * Gestion du retour d'un exception
     */
    abstract void dispatchException(CException aException);
	    
    /**
     * Gestion du recu d'un message
     */
    abstract void dispatchMessage(CMessage aMessage);
	    
    public void end(boolean aSameThread) {
        // Asks run() to stop by clearing the continue flag, then waits up to 5 s for the thread to
        // finish. Pass true when calling from the connection thread itself, since joining the
        // current thread would only wait out the timeout. The socket is closed by run() on its way
        // out, not here.
        traceEnd("begin  SameThread=[" + aSameThread + ']');
        setContinue(false);
        try {
            if ((aSameThread == false) && (isAlive())) {
                traceEnd("join");
                join(5000);
            }
        } catch (InterruptedException e) {
            pTracer.trace(this, LIB_METHOD_END, e);
        }
        traceEnd("end");
    }
	    
    private int getAvailableInSocket() {
        // Counts bytes, not chars, that the socket stream can deliver without blocking. With
        // UTF-16BE each char is two bytes, and data already pulled into the BufferedReader is not
        // counted. Returns -1 on error and is used only in traces.
        try {
            return pSocket.getInputStream().available();
        } catch (Exception e) {
            pTracer.trace(this, LIB_METHOD_AIS, e);
            return (-1);
        }
    }
	    
    synchronized protected boolean getContinue() {
        return pContinue;
    }
	    
    /**
     * Initialisation des lecteurs et ecriveurs sur le socket
     */
    public void initBuffers() {
        // Both directions use UTF-16BE, so every protocol char, including header digits, takes two
        // bytes on the wire. On failure the error is traced and the reader or writer that was not
        // replaced keeps its previous value.
        try {
            pBufferedReader = new BufferedReader(new InputStreamReader(pSocket
                    .getInputStream(), "UTF-16BE"));
            pBufferedWriter = new BufferedWriter(new OutputStreamWriter(pSocket
                    .getOutputStream(), "UTF-16BE"));
        } catch (Exception e) {
            pTracer.trace(this, "initBuffers", e);
        }
    }
	    
    void traceInitBuffers() {
        traceInfo("initBuffers", null);
    }
	    
    void initLinger() {
        // Sets SO_LINGER to one second, so closing the socket waits at most that long for unsent
        // data.
        setSoLinger(true, 1);
    }
	    
    void initSoTcpDelay() {
        // Turns TCP_NODELAY on, so small writes are sent without being coalesced.
        setSoTcpDelay(true);
    }
    
    private void initSoTimeOut() {
        setSoTimeOut(TIMEOUT_SOCKET);
    }
	    
    public synchronized boolean isOpened() {
        return pIsOpend;
    }
	    
    /**
     * Lecture de aLong caracteres dans aBuffer, a partir de la position
     * aOffset
     */
    private void read(char aBuffer[], long aOffset, long aLong)
            throws CException 
    {
        // Loops until exactly aLong chars have been stored from aOffset on, since one reader call
        // may return fewer. Example: when reading 10 header chars at offset 1, a call returning 4
        // moves the offset to 5 and asks for the remaining 6.
        boolean wReading = true;
        int wNbChar = 0;
        int wI = 0;
        int wLongTotal = (new Long(aLong)).intValue();
        int wLongToRead = wLongTotal;
        int wOffsetToRead = (new Long(aOffset)).intValue();
        int wLongRed = 0;
        while (wReading) {
            try {
                wI++;
                // A timeout here throws SocketTimeoutException, which is retried below; wI counts
                // every attempt, successful or not.
                wNbChar = pBufferedReader.read(aBuffer, wOffsetToRead, wLongToRead);
                wLongRed += wNbChar;
                traceRead(aBuffer, wOffsetToRead, wNbChar, wLongRed, wLongToRead);
                if (wLongRed == wLongTotal)
                	wReading = false;
                else {
                    // A result of -1 is end of stream, meaning the peer closed the socket.
                    if (wNbChar == -1)
                        // Detection de connexion brutalement fermee
                        throw new CException(REMOTE_CLOSE);
                    // Prepare la prochaine lecture partielle
                    wOffsetToRead += wNbChar;
                    wLongToRead = wLongTotal - wLongRed;
                    tracePartialRead(wOffsetToRead, wLongToRead);
                }
            } catch (IOException e1) {
                // Checks run in this order: a stop request wins, any I/O error other than a
                // timeout means the link is gone, and a timeout fails only after more than
                // CONN_NB_MAX_READ attempts. Otherwise the loop retries the same read.
                if (getContinue() == false)
                    throw new CException(LOCAL_CLOSE);
                if (!(e1 instanceof SocketTimeoutException))
                    throw new CException(REMOTE_CLOSE);
                if (wI > CONN_NB_MAX_READ)
                    throw new CException(CONN_TOO_LONG);
            } catch (CException e2) {
                // Rethrown as is so the reason code raised in the try block is kept rather than
                // wrapped as CANT_READ.
                throw e2;
            } catch (Exception e3) {
                // on fait une liaison avec l'exception generale
                // correspondante
                StringBuilder wSB = new StringBuilder(128);
                // Any other failure, such as a bad offset or length, becomes CANT_READ, with the
                // buffer size, offset, length and error in its text.
                wSB.append(LIB_METHOD_READ);
                CStringFacilities.addInStringDescr(wSB, "buffsize", aBuffer.length);
                CStringFacilities.addInStringDescr(wSB, "offset", wOffsetToRead);
                CStringFacilities.addInStringDescr(wSB, "long", wLongToRead);
                CStringFacilities.addInStringDescr(wSB, "ERR", CException.eMiniInString(e3));
                throw new CException(CANT_READ, wSB.toString());
            }
        }
    }
	    
    private void tracePartialRead(int aOffsetToRead, int aLongToRead) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_READ);
        wTB.appendDescr("partial reading: offset", aOffsetToRead);
        wTB.appendDescr("long", aLongToRead);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }
    
    /**
     * Lecture d'un message
     */
    private CMessage readMessage() throws CException {
        // Builds one message by skipping chars one at a time until the sync char, reading the
        // other header chars, then reading the content whose length the header gives. Returns null
        // when a stop is requested while hunting for sync. DATA_WRONG is traced and not rethrown:
        // a bad header leaves the result null, while a content error returns the message without
        // its content. Other CExceptions reach run().
        boolean wMessageFound = false;
        CMessage wMessage = null;
        char wStreamHeader[] = new char[CMessage.MESS_LONG_HEADER];
        char wStreamContent[] = null;
        traceReadInit();
        try {
            while ((wMessageFound == false) && (getContinue() == true)) {
                traceReadMessageDuring();
                // Chars before the sync char are dropped, so a stream joined mid-message
                // resynchronizes at the next sync char. The char read lands at index 0, the
                // header's sync slot.
                read(wStreamHeader, 0, 1);
                wMessageFound = (wStreamHeader[CMessage.MESS_INDEX_SYNC] == CMessage.MESS_SYNC);
            }
            if (getContinue() == false) {
                traceReadMessage("Continue=[" + getContinue() + "] => end readMessage()");
                return null;
            }
            // The header is 11 chars (sync, version, 6-digit length, 2-digit order, CV); this call
            // fills indexes 1 to 10.
            read(wStreamHeader, 1, CMessage.MESS_LONG_HEADER - 1);
            wMessage = new CMessage(wStreamHeader);
            long wLongData = wMessage.getInitialDataLength();
            // A zero length skips the content read, so header-only messages complete here.
            if (wLongData > 0) {
                wStreamContent = new char[(new Long(wLongData)).intValue()];
                read(wStreamContent, 0, wLongData);
                wMessage.setBuffer(wStreamContent);
            }
            traceReadMessageAfter(wLongData);
        } catch (CException e2) {
            if (e2.getWhy()!= CMessage.DATA_WRONG)
            	throw e2;
            pTracer.trace(this, "." + LIB_METHOD_RM, e2);
        } catch (Exception e3) {
            // Other unexpected errors are traced and swallowed, and whatever wMessage holds is
            // returned.
            pTracer.trace(this, LIB_METHOD_RM, e3);
        } finally {
            // Always emits the collected read trace and resets the buffer, even when an exception
            // leaves the method.
            traceReadFlush();
        }
        return wMessage;
    }
	    
    public void run() {
        // Setting the continue flag first is what releases waitStart() in start(). Each pass
        // dispatches one message, possibly null. CONN_TOO_LONG, raised when nothing arrives for
        // about six seconds, is not traced and simply starts a new read. REMOTE_CLOSE is reported
        // through dispatchException and stops the loop. LOCAL_CLOSE ends it because end() already
        // cleared the flag, and other codes are traced before reading goes on.
        traceRun("begin");
        setContinue(true);
        int wI = 0;
        while (getContinue() == true) {
            try {
                dispatchMessage(readMessage());
            } catch (CException e) {
                if ((e.getWhy() != CONN_TOO_LONG) && (e.getMessage() != null))
                    pTracer.trace(this, "." + LIB_METHOD_RUN, e);
                if (e.getWhy() == REMOTE_CLOSE) {
                	dispatchException(e);
                	setContinue(false);
                }
            }
            wI++;
            // Short pause between messages; 50 ms is below the 100 ms threshold, so it is not
            // traced.
            tempo(50);
        }
        // The reading thread itself closes the socket once the loop ends.
        close();
        traceRun("end");
    }
	    
    synchronized protected void setContinue(boolean aContinue) {
        // Synchronized with getContinue so that end() on another thread and the reading thread see
        // the same flag.
        pContinue = aContinue;
        traceSetContinue("Continue=[" + aContinue + ']');
    }
	   
    synchronized protected void setOpened() {
        setOpened(true);
    }
	    
    synchronized void setOpened(boolean aOpened) {
        pIsOpend = aOpened;
        traceSetOpened("IsOpend=[" + aOpened + ']');
    }
	    
    void setSocket(Socket aSocket) {
        // A null socket leaves the reader, writer and timeout as they were; a non-null one gets
        // new UTF-16BE streams and the 100 ms read timeout.
        traceSetSocket(aSocket);
        pSocket = aSocket;
        if (pSocket != null) {
            initBuffers();
            initSoTimeOut();
        }
    }
	    
    private void traceSetSocket(Socket aSocket) {
        traceInfo("setSocket", "Socket=[" + ((aSocket != null) ? aSocket.toString() : "null") + ']');
    }
	    
    private void setSoLinger(boolean aLingerOn, int aNbSecond) {
        try {
            pSocket.setSoLinger(aLingerOn, aNbSecond);
        } catch (Exception e) {
            pTracer.trace(this, ".setLinger", e);
        }
    }
	    
    private void setSoTcpDelay(boolean aTcpDelay) {
        try {
            pSocket.setTcpNoDelay(aTcpDelay);
        } catch (Exception e) {
            pTracer.trace(this, ".initTcpDelay", e);
        }
    }
	    
    private void setSoTimeOut(int aTimeOut) {
        traceSetSoTimeOut(aTimeOut);
        try {
            pSocket.setSoTimeout(aTimeOut);
        } catch (Exception e) {
            pTracer.trace(this, LIB_METHOD_SSTO, e);
        }
    }
    
    /**
     * 
     * Attend le lancement effectif de l'ecoute de commande du Debugger
     */
    public void start() {
        // Overrides Thread.start: the thread runs one step below normal priority, and this call
        // blocks until run() has set the continue flag. If that never happens the exception is
        // only traced, setOpened is skipped, and writeMess stays disabled.
        traceStart("begin");
        try {
            this.setPriority(NORM_PRIORITY - 1);
            super.start();
            // Attend le lancement effectif de l'ecoute de commande du Debugger
            waitStart();
            setOpened();
        } catch (Exception e) {
            pTracer.trace(this, LIB_METHOD_START, e);
        }
        traceStart("end");
    }
	    
    /**
     * Tempo en millisecondes
     */
    void tempo(long aNbMillisecs) {
        // Only pauses longer than 100 ms are traced; an interrupted sleep just returns early.
        if (aNbMillisecs > 100)
            traceTempo(aNbMillisecs);
        try {
            Thread.sleep(aNbMillisecs);
        } catch (Exception e) {
        }
    }
    
    /**
     * @return String
     */
    public String toString() {
        StringBuilder wSB = new StringBuilder();
        return wSB.toString();
    }
	   
    /**
     * Extraction contenu du buffer si aLen > TRACE_MAX_SIZE, n
     * 'extraire que les TRACE_MAX_SIZE premiers caractere
     */
    private String traceBufferBuild(char aBuffer[], int aOffset, int aLen) {
        // Returns an empty string unless level 2 is traced. Otherwise the format is
        // (length)[content]: a 1500-char buffer gives "(1500)[", its first 1024 converted chars
        // and "...]", and a zero or negative length gives empty brackets.
        if (traceLevelFilter(2)) {
            StringBuilder wSB = new StringBuilder(aLen+16);
            wSB.append('(').append(String.valueOf(aLen)).append(')');
            wSB.append('[');
            if (aLen > TRACE_MAX_SIZE)
                wSB.append(traceBufferConvertBin(aBuffer, aOffset, TRACE_MAX_SIZE)).append(TROISPOINTS);
            else if (aLen > 0)
                wSB.append(traceBufferConvertBin(aBuffer, aOffset, aLen));
            wSB.append(']');
            return wSB.toString();        }
        else
            return "";
    }
	    
    private String traceBufferBuild(String aBuffer) {
        return traceBufferBuild(aBuffer.toCharArray(), 0, aBuffer.length());
    }
	
    private String traceBufferConvertBin(char aBuffer[], int aOffset, int aLen) {
        StringBuilder wSB = new StringBuilder(aLen+128);
        // An offset past the end restarts at 0, and the end is clamped to the array length, so a
        // trace never indexes outside the buffer.
        int wI = aOffset;
        if (wI > aBuffer.length)
            wI = 0;
        int wMax = aOffset + aLen;
        if (wMax > aBuffer.length)
            wMax = aBuffer.length;
        for (; wI < wMax; wI++) {
            char wCurentChar = aBuffer[wI];
            // Control chars are replaced by tags, so the sync char appears as "(#BEL)" and a line
            // feed as "(#LF)".
            if (Character.isISOControl(wCurentChar))
            	wSB.append(ascii2String(char2CodeASCII(wCurentChar)));
            else
            	wSB.append(wCurentChar);
        }
        return wSB.toString();
    }

    private void traceClose(String aInfo) {
        traceInfo("close", aInfo);
    }
	    
    protected void traceEnd(String aInfo) {
        traceInfo("end", aInfo);
    }
	    
    void traceInfo(String aMethod, String aInfo) {
        // Common level 9 trace: it borrows a trace buffer from the tracer, writes the method name
        // and the optional info, and hands the buffer back after use.
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(aMethod);
        if (aInfo != null)
            wTB.append(' ').append(aInfo);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }
	   
    public boolean traceLevelFilter(int aLevel) {
        return pTracer.traceLevelFilter(aLevel);
    }
	   
    /**
     * Produit la trace des caracteres lus sur le socket
     */
    private void traceRead(char aBuffer[], int aOffset, int aNbChar,
            int aLongRed, int aLongRead) {
        if (pTraceBuff != null) {
            // Partial reads add "[total so far][requested this call]" before the chars, e.g.
            // [4][10] when the first call for 10 chars returns 4.
            if (aLongRed != aLongRead)
                pTraceBuff.append('[').append(aLongRed).append(']').append('[').append(aLongRead).append(']');
            pTraceBuff.append(traceBufferBuild(aBuffer, aOffset, aNbChar));
        }
    }
	    
    private void traceReadFlush() {
        if (pTraceBuff != null) {
            if (pTraceBuff.length() > 0) {
                // Prefixes the method name and a tab, giving "read\t..."; nothing is traced when
                // no chars were recorded.
                pTraceBuff.insert(0, '\t');
                pTraceBuff.insert(0, LIB_METHOD_READ);
                pTracer.trace(this, 9, pTraceBuff.toString());
            }
            traceReadKill();
        }
    }
	    
    private void traceReadInit() {
        pTraceBuff = new StringBuilder(512);
    }
	    
    private void traceReadKill() {
        pTraceBuff = null;
    }
	    
    private void traceReadMessage(String aInfo) {
        traceInfo(LIB_METHOD_RM, aInfo);
    }
	    
    private void traceReadMessageAfter(long aLongData) {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_RM);
            // MessageSize counts the header without its sync char, 10 plus the content length, so
            // a 25-char content reports 35.
            wTB.appendDescr(LIB_MS, CMessage.MESS_LONG_DATAHEADER + aLongData);
            wTB.appendDescr(LIB_AIS, getAvailableInSocket());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }
	    
    private void traceReadMessageDuring() {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_RM);
            wTB.appendDescr(LIB_AIS, getAvailableInSocket());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }
	    
    private void traceRun(String aInfo) {
        traceInfo(LIB_METHOD_RUN, aInfo);
    }
	    
    private void traceSetContinue(String aInfo) {
        traceInfo(LIB_METHOD_SETCONTINUE, aInfo);
    }
	    
    private void traceSetOpened(String aInfo) {
        traceInfo(LIB_METHOD_SETOPENED, aInfo);
    }
	    
    private void traceSetSoTimeOut(int aTimeOut) {
        traceInfo(LIB_METHOD_SSTO, "TimeOut=[" + aTimeOut + ']');
    }
	    
    private void traceStart(String aInfo) {
        traceInfo(LIB_METHOD_START, aInfo);
    }
	    
    private void traceTempo(long aNbMillisecs) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_TEMPO);
        wTB.appendDescr(LIB_MILLISECS, aNbMillisecs);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }
    
    /**
     * 
     * Attend le lancement effectif de l'ecoute de commande du Debugger
     */
    private void waitStart() throws Exception {
        traceInfo(LIB_METHOD_WS, "Wait \"ViewerTrace\" started.");
        // Polls every 500 ms for run() to set the continue flag and gives up on the tenth check,
        // so the caller waits about 4.5 s (nine sleeps) before the exception.
        int wNbTry = 0;
        while (getContinue() == false) {
            if (++wNbTry >= 10)
                throw new Exception("TraceViewer thread can't start");
            tempo(500);
        }
    }
	    
    public void writeMess(CMessage aMessage) {
        // Writes only while opened, that is after a successful start() and before close(). The
        // whole frame is written and flushed, then traced; on an I/O error the message is dropped
        // after tracing.
        if (isOpened()) {
            try {
                String wBuffer = aMessage.toSream();
                pBufferedWriter.write(wBuffer);
                pBufferedWriter.flush();
                StringBuilder wSB = new StringBuilder(wBuffer.length()+32).append(".writeMess\t");
                wSB.append(traceBufferBuild(wBuffer));
                pTracer.trace(this, 9, wSB.toString());
            } catch (IOException e) {
                pTracer.trace(this, ".writeMess", e);
            }
        }
    }
	
} // end class CConnection
