/*
 * A console tester for the admin service that adds three commands to CConsoleTester. The first
 * runs an OS command through CAdminCommandLauncher. The second runs a fixed wait script directly
 * through CXOSCommand. The third feeds a fixed series of service methods into a
 * CAdminServiceMethods set and prints the set after each add. monitorCommand routes each command
 * word to its display method, which reads any optional arguments from the tokenizer it is given.
 * Each display method catches every Throwable and prints it, so a failing command only reports KO.
 */
package com.ixvodex.adminsrv.utils.tester;

import com.ixvodex.adminsrv.commons.CAdminCommandLauncher;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminServiceMethod;
import com.ixvodex.adminsrv.commons.CAdminServiceMethods;
import com.ixvodex.util.CException;
import com.ixvodex.util.CXOSCommand;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;

import java.util.StringTokenizer;

public class CTesterAdminsrv extends CConsoleTester
{
  // ****************************************************************************
  // Static
  // ****************************************************************************

  private final static String[] CORRECTIONS = { "2001/09/10: Cr\u00c3\u00a9ation" };
  private final static String VERSION = "2001/04/10,12:00:00,000";

  // ****************************************************************************
  // SMain
  // ****************************************************************************

  private static final String CMDE_LAUNCH = "launch";
  private static final String CMDE_LAUNCH_WAIT = "launchWait";
  private static final String CMDE_METHODS = "methods";

  static public void main( String[] args)
  {
    try
    {
      CConsoleTester.main( new CTesterAdminsrv( args ) );
    }
    catch (Throwable t)
    {
      // Any Throwable, including a CTesterException from the constructor, is printed here and the
      // process exits with status 1.
      System.out.println( "main(): EXCEPTION\n" );
      System.out.println( CException.eInString( t ) );
      System.exit( 1 );
    }
  }

  // ****************************************************************************
  // Object
  // ****************************************************************************

  public CTesterAdminsrv( String[] aArgs ) throws CTesterException
  {
    super( aArgs );
  }

  // ****************************************************************************
  // Override protected CConsoleTester
  // ****************************************************************************

  @Override
  protected void buildHelp( StringBuilder aHelp )
  {
    // The base help comes first, and this tester's three commands are appended after it between
    // blank lines.
    super.buildHelp( aHelp );

    aHelp.append( '\n' );
    aHelp.append( CMDE_LAUNCH );
    aHelp.append( " [fail|nofail [cmd]] : Lance la commande 'cmde' avec ou sans lev\u00c3\u00a9e d'exception si erreur.\n" );
    aHelp.append( CMDE_LAUNCH_WAIT );
    aHelp.append( " : Lance la commande 'wait' localis\u00c3\u00a9e dans './file'.\n" );
    aHelp.append( CMDE_METHODS );
    aHelp.append( " [n] : \n" );
    aHelp.append( '\n' );
  } // END MTD

  // ****************************************************************************
  // Protected CConsoleTester
  // ****************************************************************************

  private void displayLaunch( String aCommandLine, StringTokenizer aST )
  {
    addLine( "launch START" );
    try
    {
      boolean wFail = false;
      // The first token is always consumed when present; only the word "fail", in any case, sets
      // wFail, so "nofail" or any other word leaves it false.
      if (aST.hasMoreTokens())
      {
        wFail = aST.nextToken().equalsIgnoreCase( "fail" );
      }

      // This default is used when no second token follows, for example a working directory of /w
      // gives /w/file/dummy.cmd.
      String wCmde = System.getProperty( "user.dir" ) + "/file/dummy.cmd";
      if (aST.hasMoreTokens())
      {
        wCmde = aST.nextToken();
      }
      addLineDescr( "Cmde", wCmde );
      addLineDescr( "Fail", wFail );

      CAdminContext wContext = new CAdminContext();
      wContext.setLang( "FRA" );
      CAdminCommandLauncher wCommandLauncher = new CAdminCommandLauncher( wContext );
      // wFail is passed on as the launcher's fail flag; anything thrown here skips the report and
      // reaches the catch, which prints KO.
      CXOSCommand wOSCommand = wCommandLauncher.runCommand( wCmde, wFail );
      addLine( wOSCommand.toString() );
    }
    catch (Throwable t)
    {
      addLine( t );
      addLine( "KO" );
    }
    // The END line and prompt are written after both the success and the failure path.
    addLineAndPrompt( 1, "launch END" );
  } // END MTD

  private void displayLaunchWait( String aCommandLine, StringTokenizer aST )
  {
    addLine( 1, "launch START" );

    try
    {
      // The flag is fixed to true, so any run that isRunOk rejects is also flagged as ERROR below.
      boolean aFail = true;

      String wPath = System.getProperty( "user.dir" ) + "/file/";
      addLineDescr( "wPath", wPath );
      // With a working directory of /w this builds: /w/file/wait.cmd 1000 "/w/file/".
      String wCmd = wPath + "wait.cmd 1000 \"" + wPath + "\"";
      addLineDescr( "wCmd", wCmd );
      addLineDescr( "Fail accepted", aFail );

      CXOSCommand wOSCommand = new CXOSCommand( pTracer, wCmd, 0 );

      // isOk is the value returned by run, and it is reported separately from isRunOk, which the
      // check below uses.
      boolean isOk = wOSCommand.run( 5000L );

      addLineDescr( "isOk", isOk );
      addLine( "---------- Launch report ----------" );
      addLine( wOSCommand.toString() );
      addLine( "------------ End report -----------" );
      if (!wOSCommand.isRunOk() && aFail)
      {
        addLine( "ERROR: !isRunOk" );
      }
    }
    catch (Throwable t)
    {
      addLine( t );
      addLine( "KO" );
    }
    addLineAndPrompt( 1, "launch END" );
  } // END MTD

  private void displayMethods( String aCommandLine, StringTokenizer aST )
  {
    addLine( "methods START" );

    try
    {
      CAdminServiceMethods wMethods = new CAdminServiceMethods( true );

      addLineSep();

      // wI is threaded through each addMethod call, which returns it incremented, so the eight
      // reports are numbered 1 to 8 in call order.
      int wI = 0;
      // The pairs mix specific types with the "*" type for the same method names, so the printed
      // added flags and sizes show how addIfNew treats one against the other.
      wI = addMethod( wMethods, wI, "http", "start" );
      wI = addMethod( wMethods, wI, "*", "start" );
      wI = addMethod( wMethods, wI, "sc", "stop" );
      wI = addMethod( wMethods, wI, "sc", "start" );
      wI = addMethod( wMethods, wI, "http", "uninstall" );
      wI = addMethod( wMethods, wI, "http", "stop" );
      wI = addMethod( wMethods, wI, "sc", "uninstall" );
      wI = addMethod( wMethods, wI, "*", "uninstall" );

      addLineSep();
      addLine( "methods OK" );
    }
    catch (Throwable t)
    {
      addLine( t );
      addLine( "methods KO" );
    }
  } // END MTD

  /**
   * Increments the index, adds a method built from the type and method name with EMPTY in the
   * other two fields, then prints whether it was new, the set size and the whole set; the
   * incremented index is returned for the next call.
   */
  private int addMethod( CAdminServiceMethods wMethods, int aIdx, String aType, String aMethod )
  throws Exception
  {
    aIdx++;
    boolean wAdded = wMethods.addIfNew( new CAdminServiceMethod( aType, EMPTY, aMethod, EMPTY ) );
    addLine( "Add " + aIdx + " -----" + aType + "----------" + aMethod + "--------" );
    addLineDescr( "Add new Method", wAdded );
    addLineDescr( "NbMethod(s)", wMethods.size() );
    addLine( wMethods.toString( CR ) );
    return aIdx;
  } // END MTD

  @Override
  public void disposeTester()
  {
    super.disposeTester();
  }

  @Override
  public String[] getCorrections()
  {
    return CORRECTIONS;
  }

  @Override
  public String getVersion()
  {
    return VERSION;
  }

  // ****************************************************************************
  // Misc
  // ****************************************************************************

  @Override
  public String[] initArgs( String[] aArgs )
  {
    // Arguments are passed back unchanged.
    return aArgs;
  }

  @Override
  public void initTester() throws CException
  {
    super.initTester();
  }

  @Override
  public boolean monitorCommand( String aCommand, String aLine, StringTokenizer aST )
  {
    // Matching uses equals, so it is case-sensitive: "Launch" falls through and false is returned
    // for any word other than the three commands.
    boolean wKnownCommand = true;
    if (aCommand.equals( CMDE_LAUNCH ))
    {
      displayLaunch( aLine, aST );
    }
    else
    if (aCommand.equals( CMDE_LAUNCH_WAIT ))
    {
      displayLaunchWait( aLine, aST );
    }
    else
    if (aCommand.equals( CMDE_METHODS ))
    {
      displayMethods( aLine, aST );
    }
    else
    {
      wKnownCommand = false;
    }
    return wKnownCommand;
  }
}
