/*
 * Runs a console trace server. main builds one '&'-joined parameter string, the constructor parses
 * it into a CServerConfig, init creates a CTraceSrvMain on the configured port with this object as
 * both tracer and host, and monitor then reads and runs commands until "quit". Each command line
 * is read by a new CServerCommandWaiter thread, which hands it back through storeCommand, while
 * the main thread waits on this object's lock. Every trace callback ends in addLine, which prints
 * to standard output whatever the level. dispose ends the trace server in main's finally block.
 */
package com.ixvodex.x3.traceserver.console;

import com.ixvodex.trace.CException;
import com.ixvodex.trace.CTraceMergerFile;
import com.ixvodex.trace.CTraceSrvMain;
import com.ixvodex.trace.ITraceSrvHost;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.ITracer;

import java.util.StringTokenizer;

/**Partie exécutable du serveur de trace.
    Le serveur de traces démarre dans une JVM qui enregistre les traces
    et qui propose une saisie de commandes pour la gestion de la JVM.*/
public class CServer implements ITraceSrvHost, ITracer
{
    public static final String VERSION          = "X3WebJuliet";
    public static final String BUILD_DATE       = "Tuesday, 2008 january 01 at 12:00:00";
    public static final String BUILD_NUM        = "Juliet-2008,01,01-12:00:00";
    
    /**
     * Printed without a line break after each reply, so the next typed command appears on the same
     * line.
     */
    private static final String PROMPT          = "=>";
    /**
     * Name handed to CTraceSrvMain in init.
     */
    private static final String SERVER_NAME     = "ServBatch";
    /**
     * Commands matched by monitor; displayHelp lists them in this order, and any other first word
     * also shows that list.
     */
    private static final String CMDE_HELP       = "help";
    private static final String CMDE_ARGS       = "args";
    private static final String CMDE_STATE      = "state";
    private static final String CMDE_INFOS      = "infos";
    private static final String CMDE_QUIT       = "quit";
    private static final String CMDE_TEST       = "test";
    private static final String CMDE_VERS       = "vers";

    /**
     * Appends "id=value&"; the trailing '&' leaves an empty token that CParamsTable's tokenizer
     * skips.
     */
    private static void addOneParam(StringBuilder aParamstring, String aParamId, String aValue)
    {
            aParamstring.append(aParamId).append('=').append(aValue).append('&');
    }
    
    public static void main(String[] args)
    {
        // transforme plusieurs args éventuels en solitaire
        if(args.length>1)
        {
            // Several arguments are each taken as one key=value pair and joined with '&' into
            // args[0], since the constructor reads only args[0]. For example
            // ["trace.server.port=2000", "trace.server.sysout=off"] becomes
            // "trace.server.port=2000&trace.server.sysout=off", which then fails in CServerConfig
            // because trace.server.file is missing: all three keys are required.
            StringBuilder wSB = new StringBuilder();
            for (int wI = 0; wI < args.length; wI++)
            {
                if(wI>0) wSB.append('&');
                wSB.append(args[wI]);
            }
            args[0] = wSB.toString();
        }
        if(args.length==0)
        {
            // With no argument the defaults give
            // "trace.server.port=1815&trace.server.sysout=on&trace.server.file=on&".
            StringBuilder wSB = new StringBuilder();
            addOneParam(wSB, CServerConfig.PARAM_SERVER_PORT, "1815");
            addOneParam(wSB, CServerConfig.PARAM_SERVER_LOCAL_SYSOUT, "on");
            addOneParam(wSB, CServerConfig.PARAM_SERVER_LOCAL_FILE, "on");
            args = new String[1];
            args[0] = wSB.toString();
        }
        // Declared outside the try so finally can dispose whatever was built; it stays null if the
        // constructor throws.
        CServer wTester = null;
        try
        {
            System.out.println("CTraceServer.main : begin");
            // Order matters: init needs pConfig from the constructor, and the state command in
            // monitor reads pTraceSrvMain, which init sets.
            wTester = new CServer(args);
            wTester.init();
            wTester.displayVers();
            wTester.monitor();
        }
        catch(Exception e)
        {
            System.out.println("CTraceServer.main : EXCEPTION:");
            e.printStackTrace();
        }
        finally
        {
            if(wTester!=null)
                wTester.dispose();
            wTester = null;
            System.out.println("CTraceServer.main : end");
        }
        // Reached after finally whether monitor ended by quit or a caught exception, so the
        // process exits with status 1 in both cases.
        System.exit(1);
    }

    /**Serveur ok pour traiter les requêtes.*/
    private boolean             pServerOk           = false;
    /**
     * Set to this in the constructor and handed to CTraceSrvMain as its tracer, so those traces
     * also reach standard output through addLine.
     */
    private ITracer             pTracer;
    /**Parametres donnés en ligne de commande séparés par '&' -> 1 seul argument au lancement du main*/
    private String              pParamString        = null;
    /**Parametres exploitées.*/
    private CServerConfig       pConfig             = null;
    private String              pPrompt             = PROMPT;
    /**
     * Last command line read; written by the reader thread through storeCommand and read by the
     * main thread, always under this object's lock. null means nothing has been received yet.
     */
    private String              pCommand            = null;
    private CTraceSrvMain       pTraceSrvMain       = null;
    /**
     * While the timer runs, pTimer holds the start time in epoch milliseconds; once stopped it
     * holds the elapsed milliseconds.
     */
    private boolean             pTimerOn            = false;
    private double              pTimer              = 0;
    
    public CServer(String[] args) throws Exception
    {
        pTracer = this;
        addLine(1, "CTraceServer.constructor : begin");
        // main always passes at least one argument, so this only guards direct construction.
        if((args.length==0))
            throw new CServerException(CServerException.CONFIG_WRONG, "No Args !");
        pParamString = args[0];
        addLine(1, "CTraceServer.constructor : args=["+pParamString+"]");

        try
        {
            // Throws CServerException CONFIG_WRONG when a key is missing or the port is not
            // numeric; the message is printed, then the same exception is rethrown for main to
            // report.
            pConfig = new CServerConfig(pParamString);
            addLine(1, "CTraceServer.constructor : config=["+pConfig.toString()+"]");
        }
        catch(Exception e)
        {
            addLine(1, "CTraceServer.constructor : ERR=["+e.getMessage()+"]");
            throw e;
        }
    }
    
    /**
     * The severity is ignored: every line goes to standard output.
     */
    public void addLine(int aGravite, String aString)
    {
        System.out.println(aString);
    }
    
    public void addLineAndPrompt(int aGravite, String aString)
    {
        // An empty text prints only the prompt, with no blank line.
        if(aString.length()>0)
            addLine(1, aString);
        System.out.print(pPrompt);
    }
    
    public void addLineObj(Object aObj, int aGravite, String aString)
    {
        // For example addLineObj(this, 1, ".monitor: [x]") prints the fully qualified CServer
        // class name, a tab, then ".monitor: [x]".
        addLine(aGravite, traceFormat(aObj, aString));
    }
    
    private String buildDisplayArgs()
    {   
        StringBuilder wSB = new StringBuilder();
        wSB.append("- Arguments:\n");
        if(pConfig!=null)
        {
            // CServerConfig.toString ends every entry with ',', so each becomes its own line:
            // "trace.server.port=(1815)," gives "trace.server.port=(1815)\n". Entry order follows
            // the Hashtable enumeration.
            wSB.append( pConfig.toString().replace(',', '\n'));
        }
        return wSB.toString();        
    }
    
    
    private void displayArgs()
    {        
        addLineAndPrompt(1, buildDisplayArgs());
    }
    
    private void displayHelp()
    {
        StringBuilder wSB = new StringBuilder("- Valid commands:\n");
        wSB.append(CMDE_HELP).append(',');
        wSB.append(CMDE_ARGS).append(',');
        wSB.append(CMDE_STATE).append(',');
        wSB.append(CMDE_INFOS).append(',');
        wSB.append(CMDE_QUIT).append(',');
        wSB.append(CMDE_TEST).append(',');
        wSB.append(CMDE_VERS);
        addLineAndPrompt(1, wSB.toString());
    }

    private void displayInfos()
    {
        StringBuilder wSB = new StringBuilder();
        wSB.append("- System properties:\n");
        wSB.append(displaySystemProperty("file.separator"       ,"\tFile separator, for example='/'"));
        wSB.append(displaySystemProperty("java.class.path"      ,"\tJava classpath"));
        wSB.append(displaySystemProperty("java.class.version"   ,"\tJava class version number"));
        wSB.append(displaySystemProperty("java.home"            ,"\tJava installation directory"));
        wSB.append(displaySystemProperty("java.vendor"          ,"\tJava vendor-specific string"));
        wSB.append(displaySystemProperty("java.vendor.url"      ,"\tJava vendor URL"));
        wSB.append(displaySystemProperty("java.version"         ,"\tJava version number"));
        wSB.append(displaySystemProperty("line.separator"       ,"\tLine separator"));
        wSB.append(displaySystemProperty("os.arch"              ,"\tOperating system architecture"));
        wSB.append(displaySystemProperty("os.name"              ,"\tOperating system name"));
        wSB.append(displaySystemProperty("os.version"           ,"\tOperating system version"));
        wSB.append(displaySystemProperty("path.separator"       ,"\tPath separator, for example=':'"));
        wSB.append(displaySystemProperty("user.dir"             ,"\tUser's current working directory"));
        wSB.append(displaySystemProperty("user.home"            ,"\tUser home directory"));
        wSB.append(displaySystemProperty("user.name"            ,"\tUser account name"));        
        addLineAndPrompt(1, wSB.toString());
    }
    
    private void displayState()
    {   
        StringBuilder wSB = new StringBuilder();
        // pTraceSrvMain is assigned in init, which main runs before monitor.
        wSB.append(pTraceSrvMain.toString());
        addLineAndPrompt(1, wSB.toString());
    }

    private String displaySystemProperty(String aProperty, String aComment)
    {
        StringBuilder wSB = new StringBuilder();
        wSB.append(' ');
        wSB.append(' ');
        wSB.append('-');
        wSB.append(' ');
        wSB.append(aProperty);
        wSB.append('=');
        wSB.append('[');
        // An unset property comes back as null and is printed as "null".
        wSB.append(System.getProperty(aProperty));
        wSB.append(']');
        wSB.append(aComment);
        wSB.append('\n');
        return wSB.toString();
    }
    
    private void displayVers()
    {
        addLine(1, "- Version ...............["+CServer.VERSION+"]");
        addLine(1, "- Date de construction ..["+CServer.BUILD_DATE+"]");
        addLine(1, "- Numéro de construction ["+CServer.BUILD_NUM+"]");
        addLineAndPrompt(1, "Vers Ok");
    }
    
    private void dispose()
    {
        addLine(1, "CTraceServer.dispose : begin");        
        // Null when the constructor or init failed before CTraceSrvMain was created, in which case
        // end is skipped.
        if(pTraceSrvMain!=null)
            pTraceSrvMain.end();
    }
    
    private synchronized String getCommand()
    {
        return pCommand;
    }
    
    public double getDuration()
    {
        // The elapsed time is returned only while no timer runs; -1 while one runs, and 0 before
        // any start.
        if(pTimerOn==false)
            return pTimer;
        return -1;
    }
    
    /**Niveau de trace.*/
    public int getLevel()
    {
        // Fixed level; together with the filters and flags below, which all return true, no trace
        // is filtered out here.
        return 10;
    }

    public CTraceCli getTraceCli()
    { 
        return null;
    }

    private synchronized boolean hasCommand()
    {
        return (pCommand!=null);
    }

    public boolean hasTraceCli()
    { 
        return false;
    }
    
    /**Création du serveur de traces et ouverture du port configuré.*/
    private void init() throws CServerException
    {
        addLine(1, "CTraceServer.init : begin");
        // This object is passed both as tracer and as host, so the server's callbacks through
        // either interface reach this class.
        pTraceSrvMain = new CTraceSrvMain(pTracer, this, SERVER_NAME, null, null,null);
        int wPort = pConfig.getTracePort();        
        addLine(1, "CTraceServer.init : open port=["+wPort+"]");
        // The result of open is kept in pServerOk; monitor still starts when it is false.
        pServerOk = pTraceSrvMain.open(wPort);
        addLine(1, "CTraceServer.init : init cache=["+pTraceSrvMain.toString()+"]");
    }
    
    boolean isServerOk()
    {
        return pServerOk;
    }
    
    public boolean isTraceBufferOn()
    { 
        return true;
    }

    public boolean isTraceCallsOn()
    { 
        return true;
    }

    public boolean isTraceDebugOn()
    { 
        return true;
    }

    public boolean isTraceParametersOn()
    { 
        return true;
    }
    
    public void listenOpenMergerFile(CTraceMergerFile aTraceMergerFile, boolean aOpen)
    {
    }

    /**Commande shell du serveur java de traces.*/
    private void monitor()
    {
        addLine(1, "CTraceServer.monitor: begin");
        
        boolean wRun = true;
        String wCommande;
        
        addLineAndPrompt(1, "ready...");
        while(wRun == true)
        {
            String wLine;
            
            try
            {
                // Blocks until a line arrives; any exception while waiting is turned into "quit"
                // so the loop ends rather than repeating the failure.
                wLine = waitCommand();
            }
            catch(Exception e)
            {
                addLineObj(this, 1, ".monitor: ["+e.toString()+"]");
                wLine = "quit";
            }
            // Si on ne récupère rien dans la ligne de saisie de commande, on recommence.
            // Sinon on identifie la commande
            StringTokenizer wST = new StringTokenizer(wLine);
            // A blank line has no token and shows help. Only the first word is matched, extra
            // words are ignored, and matching is case-sensitive, so "Quit" shows help.
            if( wST.hasMoreTokens() )
            {
                wCommande = (String)wST.nextElement();
                if (wCommande.equals(CMDE_ARGS))
                {
                    displayArgs();
                }
                else if (wCommande.equals(CMDE_STATE))
                {
                    displayState();
                }
                else if (wCommande.equals(CMDE_HELP))
                {
                    displayHelp();
                }
                else if (wCommande.equals(CMDE_INFOS))
                {
                    displayInfos();
                }
                else if (wCommande.equals(CMDE_QUIT))
                {
                    // quit only clears the flag and prints no prompt; main's finally block then
                    // disposes the server.
                    wRun = false;
                }
                else if (wCommande.equals(CMDE_TEST))
                {
                   sendtracetest();
                }
                else if (wCommande.equals(CMDE_VERS))
                {
                    displayVers();
                }
                else
                {
                    displayHelp();
                }
            }
            else
            {
                displayHelp();
            }
        }//fin de boucle while
        addLine(1, "CTraceServer.monitor : end");
    }
    
    public CTraceBuffer popTraceBuffer()
    {
        // A new empty buffer is given on each call; pushTraceBuffer discards whatever is handed
        // back.
        return new CTraceBuffer();
    }
    
    public void pushTraceBuffer(CTraceBuffer aStringBuilder)
    {        
    }

    private void sendtracetest()
    {
        addLineAndPrompt(1, "test ok!");
    }
    
    private synchronized void setCommand(String aCommand)
    {
        pCommand = aCommand;
    }
    
    public double startTimer()
    {
        if(pTimerOn==false)
        {
            // Example: start at 1000 ms and stopTimer at 1250 ms leave pTimer at 250. A second
            // start while running returns -1 and keeps the first start time.
            pTimer = (double)System.currentTimeMillis();        
            pTimerOn = true;
            return pTimer;
        }
        return -1;
    }
                
    public void stopService()
    { 
        // Storing "quit" wakes the thread blocked in waitCommand and makes monitor leave its loop
        // after that command.
        addLine(1, "Receive \"stopService\" command !");
        storeCommand(CMDE_QUIT);
    }
    
    public double stopTimer()
    {
        if(pTimerOn==true)
        {
            pTimer = (double)System.currentTimeMillis()-pTimer;        
            pTimerOn = false;
            return pTimer;
        }
        return -1;
    }
    
    /**Mémorise la commande saisie et réveille le thread en attente.*/
    public synchronized void storeCommand(String aCommand)
    {
        // notify wakes the main thread waiting in waitForCommand; a null command leaves hasCommand
        // false, so that thread goes back to waiting.
        pCommand = aCommand;
        notify();
    }
    
    public void trace(Object aObj, CTraceBuffer aTB, Throwable e)
    {
        // The exception text is appended to the caller's buffer itself before printing.
        addLineObj(aObj, 1, aTB.append(CException.eToString(e)).toString());
    }

    public void trace(Object aObj, int aLevel, CTraceBuffer aTB)
    {
        addLineObj(aObj, aLevel, aTB.toString());
    }

    public void trace(Object aObj, int aLevel, String aS)
    {
        addLineObj(aObj, aLevel, aS);
    }

    public void trace(Object aObj, int aLevel, StringBuilder aSB)
    {
        addLineObj(aObj, aLevel, aSB.toString());
    }

    public void trace(Object aObj, String aS)
    {
        addLineObj(aObj, 1, aS);        
    }

    public void trace(Object aObj, String aS, Throwable e)
    {
        addLineObj(aObj, 1, aS+CException.eToString(e));        
    }

    public void trace(Object aObj, StringBuilder aSB)
    {
        addLineObj(aObj, 1, aSB.toString());        
    }

    public void trace(Object aObj, StringBuilder aSB, Throwable e)
    {
        // Appends the exception text to the caller's StringBuilder, so the caller sees it changed.
        addLineObj(aObj, 1, aSB.append(CException.eToString(e)).toString());        
    }

    public void trace(Object aObj, Throwable e)
    {
        addLineObj(aObj, 1, CException.eToString(e));        
    }

    public void trace(String aS)
    {
        addLine(1, aS);        
    }

    public void trace(StringBuilder aSB)
    {
        addLine(1, aSB.toString());        
    }
    
    private String traceFormat(Object aObject, String aString)
    {
        // Uses the class of aObject, so a null aObject throws NullPointerException.
        return aObject.getClass().getName().concat("\t").concat(aString);
    }
    
    public boolean traceLevelFilter(int aLevel)
    {
        // Every level and every module name is accepted.
        return true;
    }
    
    public boolean traceModuleFilter(String aModuleName)
    {
        return true;
    }
    
    private String waitCommand() throws Exception
    {
        // Cleared before the reader starts so a previous command cannot end this wait.
        setCommand(null);
        
        // Saisie de commande dans un thread indépendant
        new CServerCommandWaiter(this);
        // The check is repeated after every wake-up, which covers spurious wake-ups and a stored
        // null.
        while(!hasCommand())
            waitForCommand();
        
        return (getCommand());
    }
    
    private synchronized void waitForCommand() throws Exception
    {
        // Checked again under the lock: if storeCommand ran between hasCommand and here, wait is
        // skipped, so its notify is not lost.
        if(pCommand==null)
            wait();
    }
}
