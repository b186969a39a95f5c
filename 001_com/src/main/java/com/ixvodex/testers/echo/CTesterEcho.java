/*
 * Console front end for the echo server. After initTester loads configs/echo/echo.properties under
 * the user directory, the commands start, end and settings drive the daemon and show the
 * configuration. pEchoDeamon is the only run state: start works only while it is null, and end
 * only while it is set. Each command prints a BEGIN line, then END OK or END NOTOK with a fresh
 * prompt, and errors are caught and printed rather than thrown back to the console loop.
 */
package com.ixvodex.testers.echo;

import com.ixvodex.util.CException;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;

import java.util.StringTokenizer;

public class CTesterEcho extends CConsoleTester
{
	private static final String CMDE_END = "end";
	private static final String CMDE_START = "start";
	private static final String CMDE_SETTINGS = "settings";

	private static final String FOLDER_CONFIG = "configs/echo";
	private static final String FILE_CONFIG = "echo.properties";

	//----------------------------------------------------------------
	public static void main( String[] args )
	//----------------------------------------------------------------
	{
		// Any throwable that escapes construction or the console run is printed, and the process
		// exits with status 1.
		try
		{
			CConsoleTester.main( new CTesterEcho( args ) );
		}
		catch( Throwable e )
		{
			System.out.println( "main(): EXCEPTION\n" );
			System.out.println( CException.eInString( e ) );
			System.exit( 1 );
		}
	}

    /**
     * Built in initTester; the directory and file objects only serve to locate the configuration.
     */
    private CXFileDir        pConfigDir           = null;
    private CXFile           pConfigFile          = null;
    private CEchoConfig      pEchoConfig          = null;
    /**
     * Null while no daemon is running; set by start and cleared by end.
     */
    private CEchoDeamon      pEchoDeamon          = null;

	//----------------------------------------------------------------
	public CTesterEcho( String[] args ) throws CTesterException
	//----------------------------------------------------------------
	{
		super( args );
	}

    //---------------------------------
    @Override
    public void initTester() throws CException
    //---------------------------------
    {
        super.initTester();
        
        pConfigDir           = new CXFileDir( getUserDir(), FOLDER_CONFIG );
        pConfigFile          = new CXFile( pConfigDir, FILE_CONFIG );
        // A missing or unreadable file throws here, so the tester never reaches its commands
        // without a configuration.
        pEchoConfig          = new CEchoConfig( pConfigFile );
    }
	

    //----------------------------------------------------------------
    @Override
    protected void buildHelp( StringBuilder aHelp )
    //----------------------------------------------------------------
    {
        super.buildHelp(aHelp);

        aHelp.append(CMDE_START).append('\n');
        aHelp.append("\t D\u00e9marre le serveur Echo\n");
        aHelp.append(CMDE_END).append('\n');
        aHelp.append("\t Stoppe le serveur Echo\n");
        aHelp.append(CMDE_SETTINGS).append('\n');
        aHelp.append("\t Dump la config du serveur Echo\n");
        
        aHelp.append('\n');
    }


	//----------------------------------------------------------------
    private void displayEchoConfig( String aLine, StringTokenizer aST )
	//----------------------------------------------------------------
	{
        addLine( "settings BEGIN" );

        try
        {
            // Guards against settings being run before initTester has built the configuration.
            if( pEchoConfig == null )
            {
                throw new Exception( "pEchoConfig est null." );
            }
            
            // Each property comes out as " - key=[value]" on its own line.
            addLine(  pEchoConfig.dumpProperties( " - %s=[%s]", "\n" ) );
            addLineAndPrompt( "settings END OK" );
        }
        catch( Throwable e )
        {
            super.addLine( e);
            super.addLineAndPrompt( "settings END NOTOK" );
        }
	}

	//----------------------------------------------------------------
    private void displayEnd( String aLine, StringTokenizer aST )
	//----------------------------------------------------------------
	{
        addLine( "end BEGIN" );
        try
        {
            if( pEchoDeamon == null )
            {
                throw new Exception( "pEchoServer est null. Aucune fermeture possible" );
            }
            
            pEchoDeamon.end();
            // Cleared after end so that a later start can create a fresh daemon.
            pEchoDeamon = null;
            addLineAndPrompt( "end END OK" );

        }
        catch( Throwable e )
        {
            super.addLine( e );
            super.addLineAndPrompt( "end END NOTOK" );
        }
	}

	//----------------------------------------------------------------
    private void displayStart( String aLine, StringTokenizer aST )
	//----------------------------------------------------------------
	{
        addLine( "start BEGIN" );
        try
        {
            // Only one daemon may exist at a time, so a second start is refused and reported as
            // NOTOK.
            if( pEchoDeamon != null )
            {
                throw new Exception( "pEchoServer n'est pas null. Aucune cr\u00e9ation possible" );
            }
            
            // If startDeamon throws, the field stays set, and start is refused until end is run.
            pEchoDeamon = new CEchoDeamon( getTracer() );
            // A missing or non-numeric port property reaches the daemon as -1.
            pEchoDeamon.startDeamon( pEchoConfig.getPort() );
            addLineAndPrompt( "start END OK" );
        }
        catch( Throwable e )
        {
            super.addLine( e );
            super.addLineAndPrompt( "start END NOTOK" );
        }
	}

	//----------------------------------------------------------------
	public String[] getCorrections()
	//----------------------------------------------------------------
	{
		return new String[] {};
	}
	
	//----------------------------------------------------------------
	public String getVersion()
	//----------------------------------------------------------------
	{
		return EMPTY;
	}


	//------------------------------------
	public boolean monitorCommand( String aCommand, String aLine, StringTokenizer aST )
	//------------------------------------
	{
		boolean wKnownCommand = true;

        // Command words match regardless of case, so "START" runs start.
        if( CMDE_START.equalsIgnoreCase( aCommand ) )
        {
            displayStart( aLine, aST );
        }
        else if( CMDE_END.equalsIgnoreCase( aCommand ) )
        {
            displayEnd( aLine, aST );
        }
        else if( CMDE_SETTINGS.equalsIgnoreCase( aCommand ) )
        {
            displayEchoConfig( aLine, aST );
        }
        else
        {
            // Any other word gets false, meaning it is not handled here.
            wKnownCommand = false;
        }

		return wKnownCommand;
	}

}
