/*
 * Runs an interactive console tester for a text formatter. It creates and destroys
 * CJFmtTestFormater instances and configures them: date order, decimal and thousand separators,
 * month names, dynamic formats and the V and Z switches. It then formats or unformats strings and
 * prints each result. monitorCommand maps each command word to a display method. Formaters are
 * kept in a vector whose last added element is the current one, so `new` must come before any
 * other formater command; otherwise that command reports "no formater exist". initTester may
 * replace the null tracer with a trace channel built from five arguments, and disposeTester closes
 * that channel. The `auto` command replays a fixed script of commands for several cycles through
 * the inherited execLine. While it does, pExecAuto silences the normal output after the first
 * cycle.
 */
package com.ixvodex.testers.formater;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;

import java.util.StringTokenizer;
import java.util.Vector;

//
//============================================
//
public class CJFmtTester extends CConsoleTester {

	/**
	 * Command words recognised by monitorCommand. The first token of an input line is compared to
	 * these with exact, case-sensitive equals.
	 */
	private static final String CMDE_AUTO = "auto";
	private static final String CMDE_DATFRMT = "setdatfrmt";
	private static final String CMDE_DECSEP = "setdecsep";
	private static final String CMDE_DEFAULT = "default";
	private static final String CMDE_DESTROY = "destroy";
	private static final String CMDE_DYNFRMT = "setdynfrmt";
	private static final String CMDE_FORMAT = "format";
	private static final String CMDE_MILSEP = "setmilsep";
	private static final String CMDE_MONTH = "setmonths";
	private static final String CMDE_V = "setV";
	private static final String CMDE_Z = "setZ";
	private static final String CMDE_QUALIF = "qualif";
	private static final String CMDE_NEW = "new";
	private static final String CMDE_UNFORMAT = "unformat";

	// for last corrections
	private static final String[] CORRECTIONS = {
		"2003_01_01: Création",
	};

	/**
	 * Labels printed in front of each format or unformat result, for the input value, the raw-data
	 * flag and the format used.
	 */
	static final String LABEL_FORMAT = "Format";
	static final String LABEL_ROUGHT = "Brut";
	static final String LABEL_VALUE = "Val";

	/**
	 * Parameter names for the trace channel and trace client. None of them is read in this class;
	 * initTester takes its settings from positional arguments instead.
	 */
	public static String PARAM_TESTER_CANAL_LEVEL = "tester.canal.level";
	public static String PARAM_TESTER_CANAL_NAME = "tester.canal.name";

	/**
	 * Default answer for destroy's optional argument. Only this exact value makes destroy call
	 * end() on the formater before removing it.
	 */
	static final String YES = "yes";

	// For Trace
	public static String PARAM_TESTER_CANAL_ON = "tester.canal.on";
	public static String PARAM_TESTER_TRACE_CLIENT_ID = "tester.trace.client.id";
	public static String PARAM_TESTER_TRACE_ON = "tester.trace.on";
	public static String PARAM_TESTER_TRACE_SERVER_HOST = "tester.trace.server.host";
	public static String PARAM_TESTER_TRACE_SERVER_PORT = "tester.trace.server.port";

	/**
	 * Column widths given to CStringFacilities.addInStringDescr when a format or unformat result
	 * is printed. They keep the value, raw flag and format columns aligned from one line to the
	 * next.
	 */
	static final Integer SIZE_COL_FORMAT = new Integer(33);
	static final Integer SIZE_COL_ROUGHT = new Integer(5);
	static final Integer SIZE_COL_VALUE = new Integer(21);

	/**
	 * Sample inputs for the format command. The value at index i pairs with XTEST_FRMS[i].
	 */
	static final String TEST_DATA_F_DATE_1 = "19641014";
	static final String TEST_DATA_F_NUM_1 = "1254761,200";
	static final String TEST_DATA_F_NUM_2 = "61,2";
	static final String TEST_DATA_F_NUM_3 = "0,0";
	static final String TEST_DATA_F_TEXT_1 = "1620538185164";
	/**
	 * Sample inputs for the unformat command, in the same index order as XTEST_DATA_F and
	 * XTEST_FRMS.
	 */
	static final String TEST_DATA_U_DATE_1 = "17/05/62";
	static final String TEST_DATA_U_NUM_1 = "1 254 761,200";
	static final String TEST_DATA_U_NUM_2 = "61,200000";
	static final String TEST_DATA_U_NUM_3 = "0,0";
	static final String TEST_DATA_U_TEXT_1 = "2.64.38.185.254/49";

	// Formaters neutres
	static final String TEST_FRM_DATE_1 = "D:DD[/]MM[/]YY";
	/**
	 * The numeric test formats share the 7.6# pattern and differ only in the prefix letters after
	 * N.
	 */
	static final String TEST_FRM_NUM_1 = "N:7.6#";
	static final String TEST_FRM_NUM_2 = "Nv2:7.6#";
	static final String TEST_FRM_NUM_3 = "Nz:7.6#";

	// Identifiants de test
	static final String TEST_ID_DATE1 = "date1";
	/**
	 * Ids accepted by the default command. setCurrentTest maps num1, num2, num3 and date1 to
	 * indices 0 to 3.
	 */
	static final String TEST_ID_NUM1 = "num1";
	static final String TEST_ID_NUM2 = "num2";
	static final String TEST_ID_NUM3 = "num3";
	/**
	 * Although listed as an id, this value is the text format string itself. To select index 4
	 * with the default command, this whole string must be given.
	 */
	static final String TEST_ID_TEXT1 = "K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49]";

	// Liste des donnees utilisateur correctes
	static final String[] XTEST_DATA_F = { TEST_DATA_F_NUM_1, TEST_DATA_F_NUM_2, TEST_DATA_F_NUM_3, TEST_DATA_F_DATE_1, TEST_DATA_F_TEXT_1 };

	// Liste des donnees que Ixvodex renvoie traitees
	static final String[] XTEST_DATA_U = { TEST_DATA_U_NUM_1, TEST_DATA_U_NUM_2, TEST_DATA_U_NUM_3, TEST_DATA_U_DATE_1, TEST_DATA_U_TEXT_1 };

	// Liste des formaters que Ixvodex utilise
	static final String[] XTEST_FRMS = { TEST_FRM_NUM_1, TEST_FRM_NUM_2, TEST_FRM_NUM_3, TEST_FRM_DATE_1, TEST_ID_TEXT1 };

	/**
	 * Returned by getVersion.
	 */
	private static final String VERSION = "2003_07_30,12:00";
	//
	//========================================================================
	//
	public static void main( String[] aArgv )
	{
		// Any throwable raised while the tester is built or run is printed with its stack
		// description, and the process then exits with status 1.
		try
		{
			// The constructor only passes the arguments on to CConsoleTester. The trace setup
			// happens later, in initTester.
			CJFmtTester wAFT = new CJFmtTester( aArgv );
			CConsoleTester.main( wAFT );
		}
		catch( Throwable e1 )
		{
			System.out.println( "main(): EXCEPTION\n" );
			System.out.println( CException.eInString( e1 ) );
			System.exit( 1 );
		}
	}

	// index du test a envoyer
	private int pCurrentTesIdx = 0;

	/**
	 * Holds 0 outside an auto run. During displayAuto it holds the current cycle number, starting
	 * at 1, and isExecAuto and isFirstRunAuto both derive from it.
	 */
	private int pExecAuto = 0;
	
	// Liste des Adx formaters
	private Vector<CJFmtTestFormater>				pFormaters = new Vector<CJFmtTestFormater>();

	/**
	 * Equals pFormaters.size() - 1 after every add or remove. That is -1 once the vector is empty,
	 * so getCurrentFormater must not be called without hasFormater being true.
	 */
	private int pCurrentFormaterIdx = 0;
	/**
	 * Both fields stay null until initTester succeeds in building them. disposeTester checks
	 * pTraceChanel before using them.
	 */
	private CTraceCliChanel 	pTraceChanel = null; // new Tracer
	private CTraceCli pTraceCli = null; // new Tracer
	//
	//========================================================================
	//
	private ITracer pTracer = CTracerNull.getInstance(); 
	//
	//========================================================================
	//
	public CJFmtTester( String[] aArgs ) throws CTesterException
	{
		// Only forwards the arguments. initTester reads them back later through getArgs.
		super( aArgs );
	}
	//
	//========================================================================
	//
	boolean isExecAuto()
	{
		// True during every cycle of an auto run. The display methods use it to skip their
		// START/OK prompts, so the script output stays compact.
		return pExecAuto > 0;
	}
	//
	//========================================================================
	//
	boolean isFirstRunAuto()
	{
		// True outside auto mode (0) and during the first auto cycle (1). From cycle 2 on it is
		// false, which makes addLine and addText discard output; only lines written through
		// super.addLine still appear.
		return pExecAuto < 2;
	}
	//
	//========================================================================
	//
	CJFmtTestFormater getCurrentFormater()
	{
		// Throws ArrayIndexOutOfBoundsException when the vector is empty, because the index is
		// then -1. Callers check hasFormater first.
		return pFormaters.elementAt( pCurrentFormaterIdx );
	}
	//
	//========================================================================
	//
	void addCurrentFormater( CJFmtTestFormater aFormater )
	{
		// The new formater becomes current at once, so the configuration and format commands that
		// follow act on it.
		pFormaters.addElement( aFormater );
		pCurrentFormaterIdx = pFormaters.size() - 1;
	}
	//
	//========================================================================
	//
	void removeCurrentFormater()
	{
		// Removes the current element, then makes the new last element current. Repeated destroys
		// therefore release formaters in reverse creation order.
		pFormaters.removeElementAt( pCurrentFormaterIdx );
		pCurrentFormaterIdx = pFormaters.size() - 1;
	}
	//
	//========================================================================
	//
	boolean hasFormater()
	{
		return pFormaters.size() > 0; 
	}
	//
	//========================================================================
	//
	@Override
	public void addLine( int aGravite, String aString )
	{
		// Drops the line in auto cycles after the first. The same script runs each cycle, so only
		// the first cycle's output is printed; later cycles are silent apart from super.addLine
		// calls.
		if( isFirstRunAuto() )
			super.addLine( aGravite, aString );
	}
	//
	//========================================================================
	//
	@Override
	public void addText( int aGravite, String aString )
	{
		// Same filtering as addLine, for text written without a line end.
		if( isFirstRunAuto() )
			super.addText( aGravite, aString );
	}
	//
	//========================================================================
	//
	@Override
	protected void buildHelp( final StringBuilder aHelp )
	{
		// Adds a usage entry after the base help for each command handled here. The default entry
		// also lists every test format with its unformat and format sample, taken from the three
		// parallel arrays.
		super.buildHelp( aHelp );
		aHelp.append( CMDE_NEW ).append( "\t instancie un formateur.\n" );
		aHelp.append( '\t' ).append( "[JAVA|JNI] :fixe le type de formateur instancié.\n" );
		aHelp.append( CMDE_DESTROY ).append( "\t supprime le formateur.\n" );
		aHelp.append( CMDE_DEFAULT ).append( "\t configure les formats et valeur par défaut.\n" );
		aHelp.append( "\t type                ex: date1, num2, text1. \n" );
		// Relies on XTEST_FRMS, XTEST_DATA_U and XTEST_DATA_F having the same length. A shorter
		// data array would make this loop throw.
		for( int wI = 0; wI < XTEST_FRMS.length; wI++ )
		{
			aHelp.append( "\t                     " );
			aHelp.append( '\t' ).append( '[' ).append( XTEST_FRMS[ wI ] ).append( ']' );
			aHelp.append( '\t' ).append( '[' ).append( XTEST_DATA_U[ wI ] ).append( ']' );
			aHelp.append( '\t' ).append( '[' ).append( XTEST_DATA_F[ wI ] ).append( ']' );
			aHelp.append( '\n' );
		}

		aHelp.append( CMDE_FORMAT ).append( "\t Formate un chaine.\n" );
		aHelp.append( "\t 3 paramètres: \n" );
		aHelp.append( "\t - depuis donnée brute ex: \"B\" ou \"I\"  \n" );
		aHelp.append( "\t - format              ex: \"K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[ ]\" \n" );
		aHelp.append( "\t - chaine à formater   ex: \"1620538185164\"\n" );

		aHelp.append( CMDE_UNFORMAT ).append( "\t Renvoie la valeur initiale d'un chaine formatée.\n" );
		aHelp.append( "\t 3 paramètres: \n" );
		aHelp.append( "\t - vers donnée brute   ex: \"B\" ou \"I\" \n" );
		aHelp.append( "\t - format              ex: \"N:3.6#\" \n" );
		aHelp.append( "\t - chaine à déformater ex: \"61.230000\"\n" );

		aHelp.append( CMDE_DYNFRMT ).append( "\t Ajoute un format programmable.\n" );
		aHelp.append( "\t 3 paramètres: \n" );
		aHelp.append( "\t - code         //ex: \"\" \n" );
		aHelp.append( "\t - format       //ex: \"\"\n" );
		aHelp.append( "\t - complément   //ex: \"\"\n" );

		aHelp.append( CMDE_DATFRMT ).append( "\t Définit le format des dates.\n" );
		aHelp.append( "\t 3 paramètres: \n" );
		aHelp.append( "\t - ordre        //ex: Défaut=1 - MDY=0, DMY=1, YMD=2 \n" );
		aHelp.append( "\t - séparateur   //ex: Défaut=\"/\"" );
		aHelp.append( "\t - Année pivot  //ex: Défaut=1950 \n" );

		aHelp.append( CMDE_DECSEP ).append( "\t Définit le séparateur de décimales.\n" );
		aHelp.append( "\t 1 paramètres: \n" );
		aHelp.append( "\t - séparateur   //ex: Défaut=\",\" \n" );

		aHelp.append( CMDE_MILSEP ).append( "\t Définit le séparateur de milliers.\n" );
		aHelp.append( "\t 1 paramètres: \n" );
		aHelp.append( "\t - séparateur   //ex: Défaut=\" \" \n" );

		aHelp.append( CMDE_AUTO ).append( '\n' );
		aHelp.append( "\t 3 paramètres: \n" );
		aHelp.append( "\t - type de test [hard|soft]. (hard par défaut) \n" );
		aHelp.append( "\t - nombre de cycles. (1 par défaut) \n" );
		aHelp.append( "\t - nombre de formateur en parallèle. (1 par défaut) \n" );

		aHelp.append( CMDE_QUALIF ).append( '\n' );
	}
	//
	//========================================================================
	//
	void displayAdxFmtConstructor( StringTokenizer aST )
	{
		// In auto mode the START line is skipped. Only the instance summary written below through
		// super.addLine appears, so it is printed even in cycles where addLine is silenced.
		if( !isExecAuto() )
			addLine( 1, "new START" );

		// Standard trace pattern in this class. The level check avoids building a buffer when
		// tracing is off. A buffer is popped from the tracer, filled and written, then pushed back
		// so it can be reused.
		if( pTracer.traceLevelFilter( 1 ) )
		{
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName( "displayAdxFmtConstructor" );
			pTracer.trace( this, 1, wTB );
			pTracer.pushTraceBuffer( wTB );
		}

		try
		{
			// The new formater gets this tester and the current tracer. It becomes the current
			// formater for the following commands.
			addCurrentFormater( new CJFmtTestFormater( this, pTracer ) );

			if( !isExecAuto() )
			{
				addLine( getCurrentFormater().toStringDescr() );
				addLineAndPrompt( 1, "new OK" );
			}
			else
			{
				// Writes "new" plus the instance details through super.addLine. This bypasses the
				// auto-mode filtering, so every cycle records which formater was created.
				StringBuilder wSB = new StringBuilder(512);
				wSB.append( "new " );
				getCurrentFormater().addInstanceInfosInSB( wSB );
				super.addLine( 1, wSB.toString() );
			}

		}
		catch( Throwable e1 )
		{
			// Construction failures are traced and printed. No formater is added, because
			// addCurrentFormater is only reached after the constructor returns.
			pTracer.trace( this, "displayAdxFmtConstructor", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ) );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "new NOTOK\n" );
		}
	}
	//
	//========================================================================
	//
	void displayAdxFmtDestructor( StringTokenizer aST )
	{
		// An optional argument controls whether end() is called. Any token other than "yes"
		// removes the formater from the vector without calling end().
		String wParam1 = YES;
		if( aST.hasMoreTokens() )
			wParam1 = aST.nextToken();

		if( !isExecAuto() )
			addLine( 1, "destroy START  call_destructor=[" + wParam1 + "]" );
		else
		{
			// In auto mode an "end" line with the instance details is written through
			// super.addLine before removal, to pair with the "new" line of the same formater.
			StringBuilder wSB = new StringBuilder(512);
			wSB.append( "end " );
			getCurrentFormater().addInstanceInfosInSB( wSB );
			super.addLine( 1, wSB.toString() );
		}

		if( pTracer.traceLevelFilter( 1 ) )
		{
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName( "displayAdxFmtDestructor" );
			pTracer.trace( this, 1, wTB );
			pTracer.pushTraceBuffer( wTB );
		}

		try
		{
			// Checked inside the try so that a destroy with no formater reports NOTOK instead of
			// failing on index -1.
			if( !hasFormater() )
			{
				throw new Exception( "no formater exist" );
			}

			if( wParam1.equals( YES ) )
				getCurrentFormater().end();

			// Removal happens even when end() was skipped. If end() throws, the catch is reached
			// first and the formater stays in the vector.
			removeCurrentFormater();
			if( !isExecAuto() )
				addLineAndPrompt( 1, "destroy OK" );
		}
		catch( Throwable e1 )
		{
			pTracer.trace( this, "displayAdxFmtDestructor", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ) );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "destroy NOTOK\n" );
		}
	}
	//
	//========================================================================
	//
	void displayAuto( StringTokenizer aST )
	{
		// Cycle counter starts at 1, which marks auto mode and lets the first cycle print its
		// output through addLine.
		pExecAuto = 1;

		try
		{
			boolean wTestHard = true;
			// The first argument selects the test set. Only "light", in any case, drops the extra
			// cases guarded by aTestHard; any other token, or none, keeps them.
			if( aST.hasMoreTokens() )
				wTestHard = !(aST.nextToken().equalsIgnoreCase( "light" ));

			String wParam1 = "1";
			if( aST.hasMoreTokens() )
				wParam1 = aST.nextToken();

			String wParam2 = "1";
			if( aST.hasMoreTokens() )
				wParam2 = aST.nextToken();
				
			// One is added because pExecAuto counts from 1. For "auto hard 3 2": wNbRun = 4, and
			// the loop runs with pExecAuto = 1, 2 and 3, which gives three cycles.
			int wNbRun = Integer.parseInt( wParam1 ) + 1;
			// Number of formaters allowed to exist at once. A value of 0 makes the modulo below
			// throw ArithmeticException, which ends the run with "auto NOTOK".
			int wMaxFormater = Integer.parseInt( wParam2 );
			int wNbFormater = 0;

			StringBuilder wSB = new StringBuilder();
			CStringFacilities.addInStringDescr( wSB, "TestHard", wTestHard );
			CStringFacilities.addInStringDescr( wSB, "NbRun", wNbRun );
			CStringFacilities.addInStringDescr( wSB, "MaxFormater", wMaxFormater );
			// Written with super.addLine so that the run header is printed whatever the current
			// cycle is.
			super.addLine( 1 , "auto START" + wSB.toString() );
			while( pExecAuto < wNbRun )
			{
				wSB = new StringBuilder();
				CStringFacilities.addInStringDescr( wSB, "run", pExecAuto );
				// Logs the JVM's free memory at the start of each cycle, so growth across cycles
				// shows in the output.
				CStringFacilities.addInStringDescr( wSB, "freeMemory", Runtime.getRuntime().freeMemory() );
				super.addLine( 1 , "auto START CYCLE" + wSB.toString() );

				// Each cycle creates a new formater, which becomes current, and runs the whole
				// script on it.
				execLine( CMDE_NEW );
				wNbFormater++;

				displayAutoExec( wTestHard );
				
				// When the count of created formaters reaches a multiple of the maximum, that many
				// are destroyed. Example with 5 cycles and max 2: two are destroyed after cycles 2
				// and 4, and the fifth is still alive when the run ends.
				if( wNbFormater % wMaxFormater == 0)
					for( int wI = 0; wI < wMaxFormater; wI++ )
						execLine( CMDE_DESTROY );
				
				pExecAuto++;
			}
			// Resetting to 0 leaves auto mode, so the OK prompt and later commands print normally.
			// The catch resets it too, because an exception can stop the loop midway.
			pExecAuto = 0;
			addLineAndPrompt( 1, "auto OK nbrun=[" + (wNbRun - 1) + "]" );
		}
		catch( Throwable e1 )
		{
			pExecAuto = 0;
			pTracer.trace( this, "displayAuto", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ) );
			addLineAndPrompt( 1, "auto NOTOK\n" );
		}
	}
	//
	//========================================================================
	//
	void displayAutoExec( boolean aTestHard )
	{
		// Fixed script run on the current formater in each auto cycle. Values use '¤' for a space
		// and '§' for an empty string, as the format and unformat handlers expect. The
		// configuration comes first because every later result depends on it.
		addLine( 1 , "\n" + "configuration" );
		execLine( CMDE_DATFRMT + " 1 / 1950" );
		execLine( CMDE_DECSEP + " ," );
		// The '¤' token is mapped to a space by displaySetMilSep. The '¤' characters in the
		// numeric values below also become spaces, so they match the thousand separator.
		execLine( CMDE_MILSEP + " ¤" );
		execLine( CMDE_DYNFRMT + " c A# -/_" );
		execLine( CMDE_DYNFRMT + " d c *$?%" );
		execLine( CMDE_DYNFRMT + " e c _" );
		execLine( CMDE_DYNFRMT + " u B _" );
		execLine( CMDE_DYNFRMT + " v u -" );
		execLine( CMDE_V + " on" );
		execLine( CMDE_Z + " on" );
		execLine( CMDE_MONTH + " janvier;fevrier;mars;avril;mai;juin;juillet;aout;septembre;octobre;novembre;décembre" );

		addLine( 1 , "\n" + "formatage numérique interactif" );
		// In the "I" cases the numbers use ',' as the decimal mark set by setdecsep above. The "R"
		// cases use '.', because the R flag marks data coming from or sent to the raw side.
		execLine( CMDE_FORMAT + " I N+z3:11.2# 1234567911,88" );

		addLine( 1 , "\n" + "formatage numérique sur réception serveur" );
		execLine( CMDE_FORMAT + " R N+z3:11.2# 1234567911.88" );

		addLine( 1 , "\n" + "déformatage numérique interactif" );
		execLine( CMDE_UNFORMAT + " I N+z3:11.2# 12¤345¤678¤911,00" );
		execLine( CMDE_UNFORMAT + " I N+z3:11.2# 12¤345¤678¤911,44" );
		execLine( CMDE_UNFORMAT + " I N+z3:11.2# ¤1¤234¤567¤911,88" );
		execLine( CMDE_UNFORMAT + " I N+z3:11.2# 345¤678¤911,88" );
		execLine( CMDE_UNFORMAT + " I N+z3:11.2# ¤¤345¤678¤911,88" );
		execLine( CMDE_UNFORMAT + " I N+z3:11.2# 678¤911,55" );
		execLine( CMDE_UNFORMAT + " I N+z3:11.2# ¤¤¤¤¤678¤911,55" );
		execLine( CMDE_UNFORMAT + " I N+z3:11.2# 911,55" );
		execLine( CMDE_UNFORMAT + " I N+z3:11.2# ¤¤¤¤¤¤¤¤911,55" );

		addLine( 1 , "\n" + "déformatage numérique avant envoi au serveur" );
		execLine( CMDE_UNFORMAT + " R N+z3:11.2# 12¤345¤678¤911,00" );
		execLine( CMDE_UNFORMAT + " R N+z3:11.2# 12¤345¤678¤911,44" );
		execLine( CMDE_UNFORMAT + " R N+z3:11.2# ¤1¤234¤567¤911,88" );
		execLine( CMDE_UNFORMAT + " R N+z3:11.2# 345¤678¤911,88" );
		execLine( CMDE_UNFORMAT + " R N+z3:11.2# ¤¤345¤678¤911,88" );
		execLine( CMDE_UNFORMAT + " R N+z3:11.2# 678¤911,55" );
		execLine( CMDE_UNFORMAT + " R N+z3:11.2# ¤¤¤¤¤678¤911,55" );
		execLine( CMDE_UNFORMAT + " R N+z3:11.2# 911,55" );
		execLine( CMDE_UNFORMAT + " R N+z3:11.2# ¤¤¤¤¤¤¤¤911,55" );

		addLine( 1 , "\n" + "formatage numérique interactif" );
		execLine( CMDE_FORMAT + " I N3z:14# 14322" );
		execLine( CMDE_FORMAT + " I N3z:14.0# 14322" );
		execLine( CMDE_FORMAT + " I N:7.6# 1254761,200" );
		execLine( CMDE_FORMAT + " I N3:7.6# 1254761,200" );
		execLine( CMDE_FORMAT + " I N-:7.6# 61,2" );
		execLine( CMDE_FORMAT + " I N-:7.6# -61,2" );
		execLine( CMDE_FORMAT + " I N-D:7.6# 61,2" );
		execLine( CMDE_FORMAT + " I N*:7.6# 1,12" );
		execLine( CMDE_FORMAT + " I N0:7.6# 0,0" );
		execLine( CMDE_FORMAT + " I Nz:7.6# 0" );
		execLine( CMDE_FORMAT + " I Nz:7.6# 0,0" );
		execLine( CMDE_FORMAT + " I Nz:7.6# 103" );
		execLine( CMDE_FORMAT + " I N:7.6# 103" );
		execLine( CMDE_FORMAT + " I N:7.6# §" );
		execLine( CMDE_FORMAT + " I Nz:7.6# §" );

		addLine( 1 , "\n" + "formatage numérique sur réception serveur" );
		execLine( CMDE_FORMAT + " R N3z:14# 14322" );
		execLine( CMDE_FORMAT + " R N3z:14.0# 14322" );
		execLine( CMDE_FORMAT + " R N-:7.6# 61.2" );
		execLine( CMDE_FORMAT + " R N-:7.6# -61.2" );
		execLine( CMDE_FORMAT + " R N-D:7.6# 61.2" );
		execLine( CMDE_FORMAT + " R Nz:7.6# 0" );
		execLine( CMDE_FORMAT + " R N:7.6# 61.2" );
		execLine( CMDE_FORMAT + " R N0:7.6# 61.2" );
		execLine( CMDE_FORMAT + " R N*:7.6# 61.2" );
		execLine( CMDE_FORMAT + " R N3:7.6# 1254761.34" );

		// V is switched on only for this block and switched off again afterwards, so the later
		// numeric blocks run with it off.
		execLine( CMDE_V + " on" );
		execLine( CMDE_FORMAT + " R N-:7.6# 61.2" );
		execLine( CMDE_FORMAT + " R N-:7.6# -61.2" );
		execLine( CMDE_FORMAT + " R N-D:7.6# 61.2" );
		execLine( CMDE_FORMAT + " R Nz:7.6# 0" );
		execLine( CMDE_FORMAT + " R N:7.6# 61.2" );
		execLine( CMDE_FORMAT + " R N0:7.6# 61.2" );
		execLine( CMDE_FORMAT + " R N*:7.6# 61.2" );
		execLine( CMDE_FORMAT + " R N3:7.6# 1254761.34" );
		execLine( CMDE_V + " off" );

		addLine( 1 , "\n" + "déformatage numérique interactif" );
		execLine( CMDE_UNFORMAT + " I N3z:14# 14¤322" );
		execLine( CMDE_UNFORMAT + " I N3z:14# ¤¤¤¤¤¤¤¤¤14¤322" );
		// This case runs only in the hard test set, that is when the auto type was not "light".
		if( aTestHard )
			execLine( CMDE_UNFORMAT + " I N3z:14.0# 14¤322," );
		execLine( CMDE_UNFORMAT + " I N3:7.6# 1¤254¤761,200000" );
		execLine( CMDE_UNFORMAT + " I N3:7.6# 1254761,200000" );
		execLine( CMDE_UNFORMAT + " I Nz:7.6# ¤¤¤¤¤¤¤¤¤¤¤¤¤¤" );
		execLine( CMDE_UNFORMAT + " I N:7.6# ¤¤¤¤¤¤¤¤¤¤¤¤¤¤" );
		execLine( CMDE_UNFORMAT + " I N:7.6# ¤¤¤¤¤¤1,1" );
		execLine( CMDE_UNFORMAT + " I N:7.6# ¤¤¤¤¤¤1,100000" );
		execLine( CMDE_UNFORMAT + " I N:7.6# ¤¤¤¤¤61,200000" );
		execLine( CMDE_UNFORMAT + " I N-:7.6# ¤¤¤¤+61,200000" );
		execLine( CMDE_UNFORMAT + " I N-:7.6# ¤¤¤¤¤+61,200000" );
		execLine( CMDE_UNFORMAT + " I N-D:7.6# ¤¤¤¤¤61,200000+" );

		addLine( 1 , "\n" + "déformatage numérique avant envoi au serveur" );
		execLine( CMDE_UNFORMAT + " R N3z:14# 14¤322" );
		execLine( CMDE_UNFORMAT + " R N3z:14# ¤¤¤¤¤¤¤¤¤14¤322" );
		if( aTestHard )
			execLine( CMDE_UNFORMAT + " R N3z:14.0# 14¤322," );
		execLine( CMDE_UNFORMAT + " R Nz:7.6# ¤¤¤¤¤¤¤¤¤¤¤¤¤¤" );
		execLine( CMDE_UNFORMAT + " R N:7.6# ¤¤¤¤¤¤¤¤¤¤¤¤¤¤" );
		execLine( CMDE_UNFORMAT + " R N:7.6# ¤¤¤¤¤¤1,1" );
		execLine( CMDE_UNFORMAT + " R N:7.6# ¤¤¤¤¤¤1,100000" );
		execLine( CMDE_UNFORMAT + " R N:7.6# ¤¤¤¤¤61,200000" );
		execLine( CMDE_UNFORMAT + " R N-:7.6# ¤¤¤¤-61,200000" );
		execLine( CMDE_UNFORMAT + " R N-:7.6# ¤¤¤¤¤-61,200000" );
		execLine( CMDE_UNFORMAT + " R N-D:7.6# ¤¤¤¤¤61,200000-" );

		addLine( 1 , "\n" + "Configuration des numériques : sans séparateur de millier" );
		// From here on, "none" gives an empty thousand separator. These values therefore carry no
		// '¤' separators.
		execLine( CMDE_MILSEP + " none" );

		addLine( 1 , "\n" + "formatage numérique interactif" );
		execLine( CMDE_FORMAT + " I N:7.6# 1254761,200" );
		execLine( CMDE_FORMAT + " I N3:7.6# 1254761,200" );

		addLine( 1 , "\n" + "déformatage numérique interactif" );
		execLine( CMDE_UNFORMAT + " I N:7.6# 1254761,200000" );
		execLine( CMDE_UNFORMAT + " I N3:7.6# 1254761,200000" );

		addLine( 1 , "\n" + "Configuration date :" );
		// Date order 1 with no separator. The month names are set again after the change of date
		// format.
		execLine( CMDE_DATFRMT + " 1 none 1950" );
		execLine( CMDE_MONTH + " janvier;fevrier;mars;avril;mai;juin;juillet;aout;septembre;octobre;novembre;décembre" );

		addLine( 1 , "\n" + "formatage date DMY interactif" );
		execLine( CMDE_FORMAT + " I D:DD[/]MM[/]YY 171262" );
		execLine( CMDE_FORMAT + " I D:DD[/]MMM[/]YY  171262" );
		execLine( CMDE_FORMAT + " I D:DD[/]MMMMM[/]YY  171262" );
		execLine( CMDE_FORMAT + " I D:DD[/]MMMMMMMMMM[/]YY  171262" );
		// '§' stands for an empty input value, testing the Z and Zz variants on empty dates.
		execLine( CMDE_FORMAT + " I DZ:DD[/]MM[/]YY §" );
		execLine( CMDE_FORMAT + " I DZz:DD[/]MM[/]YY §" );
		execLine( CMDE_FORMAT + " I D:DD[/]MM[/]YY 17/0562" );
		execLine( CMDE_FORMAT + " I D:DD[/]MM 1705" );
		execLine( CMDE_FORMAT + " I DZ:DD[/]MM §" );
		execLine( CMDE_FORMAT + " I DZz:DD[/]MM §" );

		addLine( 1 , "\n" + "formatage date DMY sur réception serveur" );
		execLine( CMDE_FORMAT + " R D:DD[/]MM[/]YY 19620517" );
		execLine( CMDE_FORMAT + " R D:DD[-]MM[-]YY 19620517" );
		execLine( CMDE_FORMAT + " R DZ:DD[/]MM[/]YY 15991231" );
		execLine( CMDE_FORMAT + " R DZz:DD[/]MM[/]YY 15991231" );
		execLine( CMDE_FORMAT + " R DZz:DD[/]MMM[/]YY 15991231" );
		execLine( CMDE_FORMAT + " R D:DD[/]MM 19620517" );
		execLine( CMDE_FORMAT + " R DZ:DD[/]MM 15991231" );
		execLine( CMDE_FORMAT + " R DZz:DD[/]MM 15991231" );

		addLine( 1 , "\n" + "déformatage date DMY interactif" );
		execLine( CMDE_UNFORMAT + " I D:DD[/]MM[/]YY 17/05/62" );
		execLine( CMDE_UNFORMAT + " I D:DD[/]MMM[/]YY 17/MAY/62" );
		execLine( CMDE_UNFORMAT + " I D:DD[/]MMMMMMMMMM[/]YY 17/mai¤¤¤¤¤¤¤/62" );
		execLine( CMDE_UNFORMAT + " I DZz:DD[/]MM[/]YY §" );
		execLine( CMDE_UNFORMAT + " I DZz:DD[/]MM[/]YY ¤¤¤¤¤¤¤¤" );
		execLine( CMDE_UNFORMAT + " I DZ:DD[/]MM[/]YY ¤¤/¤¤/¤¤" );
		execLine( CMDE_UNFORMAT + " I D:DD[/]MM 17/05" );
		execLine( CMDE_UNFORMAT + " I DZ:DD[/]MM ¤¤/¤¤" );
		execLine( CMDE_UNFORMAT + " I DZz:DD[/]MM ¤¤¤¤¤" );

		addLine( 1 , "\n" + "déformatage date DMY avant envoi au serveur" );
		execLine( CMDE_UNFORMAT + " R D:DD[/]MM[/]YY 17/05/62" );
		execLine( CMDE_UNFORMAT + " R DZz:DD[/]MM[/]YY §" );
		execLine( CMDE_UNFORMAT + " R DZz:DD[/]MM[/]YY ¤¤¤¤¤¤¤¤" );
		execLine( CMDE_UNFORMAT + " R DZ:DD[/]MM[/]YY ¤¤/¤¤/¤¤" );
		execLine( CMDE_UNFORMAT + " R D:DD[/]MM 17/05" );
		execLine( CMDE_UNFORMAT + " R D:DD[/]MM 17/05" );
		execLine( CMDE_UNFORMAT + " R DZ:DD[/]MM ¤¤/¤¤" );
		execLine( CMDE_UNFORMAT + " R DZz:DD[/]MM ¤¤¤¤¤" );

		addLine( 1 , "\n" + "change to date YMD" );
		// Switches to order 2 with '-' as separator and English month names. The YMD blocks below
		// depend on this state.
		execLine( CMDE_DATFRMT + " 2 - 1950" );
		execLine( CMDE_MONTH + " january;february;march;april;may;june;jully;august;september;october;november;december" );

		addLine( 1 , "\n" + "formatage date YMD interactif" );
		execLine( CMDE_FORMAT + "   I D:YY[-]MM[-]DD 621017" );
		execLine( CMDE_FORMAT + "   I D:YY[-]MMM[-]DD 621017" );
		execLine( CMDE_FORMAT + "   I D:YY[-]MMMM[-]DD 621017" );
		execLine( CMDE_FORMAT + "   I D:YY[-]MMMMMMMMMM[-]DD 620517" );
		execLine( CMDE_FORMAT + "   I DZ:YY[-]MM[-]DD §" );
		execLine( CMDE_FORMAT + "   I DZz:YY[-]MM[-]DD §" );

		execLine( CMDE_FORMAT + "   I D:YY[-]MM 6205" );
		execLine( CMDE_FORMAT + "   I DZ:YY[-]MM §" );
		execLine( CMDE_FORMAT + "   I DZz:YY[-]MM §" );

		execLine( CMDE_FORMAT + "   I D:MM[-]DD 0517" );
		execLine( CMDE_FORMAT + "   I DZ:MM[-]DD §" );
		execLine( CMDE_FORMAT + "   I DZz:MM[-]DD §" );

		addLine( 1 , "\n" + "formatage date YMD sur réception serveur" );
		execLine( CMDE_FORMAT + "   R D:YY[-]MM[-]DD 19620517" );
		execLine( CMDE_FORMAT + "   R DZ:YY[-]MM[-]DD 15991231" );
		execLine( CMDE_FORMAT + "   R DZz:YY[-]MM[-]DD 15991231" );

		addLine( 1 , "\n" + "déformatage date YMD interactif" );
		execLine( CMDE_UNFORMAT + " I D:YY[-]MM[-]DD 62-05-17" );
		execLine( CMDE_UNFORMAT + " I D:YY[/]MMM[/]DD 62/MAY/17" );
		execLine( CMDE_UNFORMAT + " I D:YY[/]MMMMMMMMMM[/]DD 62/may¤¤¤¤¤¤¤/17" );
		execLine( CMDE_UNFORMAT + " I DZz:YY[-]MM[-]DD ¤¤¤¤¤¤¤¤" );
		execLine( CMDE_UNFORMAT + " I DZ:YY[-]MM[-]DD ¤¤-¤¤-¤¤" );

		addLine( 1 , "\n" + "déformatage date YMD avant envoi au serveur" );
		execLine( CMDE_UNFORMAT + " R D:YY[-]MM[-]DD 62-05-17" );
		execLine( CMDE_UNFORMAT + " R DZz:YY[-]MM[-]DD ¤¤¤¤¤¤¤¤" );
		execLine( CMDE_UNFORMAT + " R DZ:YY[-]MM[-]DD ¤¤-¤¤-¤¤" );
		execLine( CMDE_UNFORMAT + " R DZ:MM[-]DD 05-17" );
		execLine( CMDE_UNFORMAT + " R DZ:MM[-]DD ¤¤-¤¤" );
		execLine( CMDE_UNFORMAT + " R DZz:MM[-]DD ¤¤¤¤¤" );
		execLine( CMDE_UNFORMAT + " R DZ:YY[-]MM 62-05" );
		execLine( CMDE_UNFORMAT + " R DZ:YY[-]MM ¤¤-¤¤" );
		execLine( CMDE_UNFORMAT + " R DZz:YY[-]MM ¤¤¤¤¤" );

		addLine( 1 , "\n" + "change to date MDY" );
		// Order 0 with '_' as separator. The month list set for YMD is still in force.
		execLine( CMDE_DATFRMT + " 0 _ 1950" );

		addLine( 1 , "\n" + "formatage date MDY interactif" );
		execLine( CMDE_FORMAT + "   I D:MM[_]DD[_]YY 121762" );
		execLine( CMDE_FORMAT + "   I D:MMM[_]DD[_]YY 121762" );
		execLine( CMDE_FORMAT + "   I D:MMMM[_]DD[_]YY 121762" );
		execLine( CMDE_FORMAT + "   I D:MMMMMMMMMM[_]DD[_]YY 121762" );
		execLine( CMDE_FORMAT + "   I DZ:DD[_]MM[_]YY §" );
		execLine( CMDE_FORMAT + "   I DZz:DD[_]MM[_]YY §" );
		execLine( CMDE_FORMAT + "   I DZ:DD[_]MM 1705" );
		execLine( CMDE_FORMAT + "   I DZ:DD[_]MM §" );
		execLine( CMDE_FORMAT + "   I DZz:DD[_]MM §" );
		execLine( CMDE_FORMAT + "   I DZ:MM[_]YY 0562" );
		execLine( CMDE_FORMAT + "   I DZ:MM[_]YY §" );
		execLine( CMDE_FORMAT + "   I DZz:MM[_]YY §" );

		addLine( 1 , "\n" + "formatage date MDY sur réception serveur" );
		execLine( CMDE_FORMAT + "   R D:MM[_]DD[_]YY 19620517" );
		execLine( CMDE_FORMAT + "   R DZ:MM[_]DD[_]YY 15991231" );
		execLine( CMDE_FORMAT + "   R DZz:MM[_]DD[_]YY 15991231" );

		addLine( 1 , "\n" + "déformatage date MDY interactif" );
		execLine( CMDE_UNFORMAT + " I D:MM[_]DD[_]YY 05_17_62" );
		execLine( CMDE_UNFORMAT + " I DZz:MM[_]DD[_]YY ¤¤¤¤¤¤¤¤" );
		execLine( CMDE_UNFORMAT + " I DZ:MM[_]DD[_]YY ¤¤_¤¤_¤¤" );

		addLine( 1 , "\n" + "déformatage date MDY avant envoi au serveur" );
		execLine( CMDE_UNFORMAT + " R D:MM[_]DD[_]YY 05_17_62" );
		execLine( CMDE_UNFORMAT + " R D:MMM[_]DD[_]YY MAY_17_62" );
		execLine( CMDE_UNFORMAT + " R D:MMMMMMMMMM[_]DD[_]YY may¤¤¤¤¤¤¤_17_62" );
		execLine( CMDE_UNFORMAT + " R DZz:MM[_]DD[_]YY ¤¤¤¤¤¤¤¤" );
		execLine( CMDE_UNFORMAT + " R DZ:MM[_]DD[_]YY ¤¤_¤¤_¤¤" );
		execLine( CMDE_UNFORMAT + " R DZ:MM[_]DD 05_17" );
		execLine( CMDE_UNFORMAT + " R DZ:MM[_]DD ¤¤_¤¤" );
		execLine( CMDE_UNFORMAT + " R DZz:MM[_]DD ¤¤¤¤¤" );
		execLine( CMDE_UNFORMAT + " R DZ:MM[_]YY 05_62" );
		execLine( CMDE_UNFORMAT + " R DZ:MM[_]YY ¤¤_¤¤" );
		execLine( CMDE_UNFORMAT + " R DZz:MM[_]YY ¤¤¤¤¤" );

		addLine( 1 , "\n" + "formatage texte interactif" );
		execLine( CMDE_FORMAT + " I K:10X AA" );
		execLine( CMDE_FORMAT + " I Kv1:10X AA" );
		// '¤' alone is a value of one space. '¤AA¤¤' puts spaces on both sides of the letters.
		execLine( CMDE_FORMAT + " I K:10X ¤" );
		execLine( CMDE_FORMAT + " I K:10X ¤AA¤¤" );
		execLine( CMDE_FORMAT + " I KC:10X §" );

		execLine( CMDE_V + " on" );
		execLine( CMDE_FORMAT + " I K:10X ¤" );
		execLine( CMDE_FORMAT + " I K:10X ¤AA¤¤" );
		execLine( CMDE_FORMAT + " I KC:10X §" );
		execLine( CMDE_V + " off" );

		execLine( CMDE_FORMAT + " I K:3c A" );
		execLine( CMDE_FORMAT + " I K:3c A" );
		execLine( CMDE_FORMAT + " I K:3c §" );
		execLine( CMDE_FORMAT + " I Kv2:3c §" );
		execLine( CMDE_FORMAT + " I KC:3c §" );

		execLine( CMDE_FORMAT + " I K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49] 1620538185164" );
		// This second text case runs only in the hard test set.
		if( aTestHard )
			execLine( CMDE_FORMAT + " I K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49] 1.62.0538185164/49" );

		addLine( 1 , "\n" + "formatage texte sur réception du serveur" );
		execLine( CMDE_FORMAT + " R K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49] 1620538185164" );
		execLine( CMDE_FORMAT + " R K:3c AAA" );
		execLine( CMDE_FORMAT + " R Kv2:3c A" );
		execLine( CMDE_FORMAT + " R Kv2C:3c §" );

		addLine( 1 , "\n" + "déformatage texte interactif" );
		execLine( CMDE_UNFORMAT + " I K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49] 1.62.05.38.185.164/49" );
		execLine( CMDE_UNFORMAT + " I K:10X BBB" );
		execLine( CMDE_UNFORMAT + " I K:3c AA¤" );
		execLine( CMDE_UNFORMAT + " I K:3c AA" );
		execLine( CMDE_UNFORMAT + " I K:3c ¤" );
		execLine( CMDE_UNFORMAT + " I KC:3c ¤¤¤" );

		addLine( 1 , "\n" + "déformatage texte avant envoi au serveur" );
		execLine( CMDE_UNFORMAT + " R K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49] 1.62.05.38.185.164/49" );
		execLine( CMDE_UNFORMAT + " R K:3c AA¤" );
		execLine( CMDE_UNFORMAT + " R K:3c AA" );
		execLine( CMDE_UNFORMAT + " R K:3c ¤" );
		execLine( CMDE_UNFORMAT + " R KC:3c ¤¤¤" );

		// Sets the date order back to 0 with '/' before the last format and unformat pair. The
		// next cycle begins with its own configuration anyway.
		execLine( CMDE_DATFRMT + " 0 / 1950" );

		execLine( CMDE_FORMAT + " R DZ:MM[/]DD[/]YY 20051001" );
		execLine( CMDE_UNFORMAT + " R DZ:DD[/]MM[/]YY 01/10/05" );
	}
	//
	//========================================================================
	//
	void displayChooseDefault( StringTokenizer aST )
	{
		// Chooses which entry of the three parallel sample arrays supplies the default format and
		// values for format and unformat calls given without arguments.
		if( !isExecAuto() )
		addLine( 1 , "default START" );

		try
		{
			// With no argument the num1 entry, index 0, is chosen. An unknown id leaves the index
			// unchanged, because setCurrentTest has no else branch.
			String wType = TEST_ID_NUM1;
			if( aST.hasMoreTokens() )
				wType = aST.nextToken();

			setCurrentTest( wType );
			StringBuilder wSB = new StringBuilder();
			// Prints the format and both sample values now selected, so the effect of the choice
			// can be checked.
			wSB.append( "\t" ).append( "CurrentFormat        =[" ).append( getCurrentFormat() ).append( ']' );
			wSB.append( "\t" ).append( "CurrentDataToUnformat=[" ).append( getCurrentDataToUnformat() ).append( ']' );
			wSB.append( "\t" ).append( "CurrentDataToFormat  =[" ).append( getCurrentDataToFormat() ).append( ']' );
			addLine( 1 , wSB.toString() );

			if( !isExecAuto() )
				addLineAndPrompt( 1, "default OK");
		}
		catch( Throwable e1 )
		{
			// The trace label names displayUnformatField even though this is the default handler.
			pTracer.trace( this, "displayUnformatField", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ) );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "default NOTOK\n" );
		}
	}
	//
	//========================================================================
	//
	void displayFormatField( StringTokenizer aST )
	{
		if( !isExecAuto() )
			addLine( 1 , "format START" );

		// First token "R" marks the value as raw data. Any other token, or none, formats as
		// interactive input.
		String wRoughtData = "I";
		if( aST.hasMoreTokens() )
			wRoughtData = aST.nextToken();

		boolean wFromRougthData = wRoughtData.equals( "R" );

		// The format and the value default to the entry picked by the default command, so "format"
		// alone runs the selected test.
		String wFormat = getCurrentFormat();
		if( aST.hasMoreTokens() )
			wFormat = aST.nextToken();

		String wValue = getCurrentDataToFormat();
		if( aST.hasMoreTokens() )
			wValue = aST.nextToken();

		// '§' at the start turns the whole value into an empty string. Otherwise each '¤' becomes
		// a space, which allows spaces inside a single token.
		if( wValue.charAt( 0 ) == '§' )
			wValue = "";
		else
			// les espaces sont saisis sous forme de '¤'
			wValue = wValue.replace( '¤', ' ' );

		try
		{
			// The check comes before getCurrentFormater, which would otherwise fail on index -1.
			if( !hasFormater() )
				throw new Exception( "no formater exist");
			String wRes = getCurrentFormater().formatField( wFormat, wValue, wFromRougthData );
			// A null result prints nothing, yet the command still reports OK outside auto mode.
			if( wRes != null )
			{
				StringBuilder wContext = new StringBuilder();
				// The closing bracket is added to the value and the format, so trailing spaces in
				// them are visible in the output.
				CStringFacilities.addInStringDescr( wContext, LABEL_VALUE	, SIZE_COL_VALUE , wValue + ']');
				CStringFacilities.addInStringDescr( wContext, LABEL_ROUGHT	, SIZE_COL_ROUGHT, String.valueOf( wFromRougthData ));
				CStringFacilities.addInStringDescr( wContext, LABEL_FORMAT	, SIZE_COL_FORMAT, wFormat + ']');

				// addText keeps the result on the same output line as the context, after the three
				// aligned columns.
				addText( 1, wContext.toString() );
				addLine( 1, wRes + "\n" );
			}
			if( !isExecAuto() )
				addLineAndPrompt( 1, "format OK" );
		}
		catch( Throwable e1 )
		{
			pTracer.trace( this, "displayFormatField", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ) );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "format NOTOK\n" );
		}
	}

	//
	//========================================================================
	//
	void displaySetV( StringTokenizer aST )
	{
		if( !isExecAuto() )
			addLine( 1 , "setV START" );

		// pour test setV
		String wVOn = "off";
		if( aST.hasMoreTokens() )
			wVOn = aST.nextToken();

		StringBuilder wContext = new StringBuilder();
		CStringFacilities.addInStringDescr( wContext, "VOn", wVOn );

		if( pTracer.traceLevelFilter( 1 ) )
		{
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName( "displaySetV" );
			wTB.appendDescr( "VOn", new String[] { wVOn } );
			pTracer.trace( this, 1, wTB );
			pTracer.pushTraceBuffer( wTB );
		}
		// The parsed value is printed before the formater is checked, so the request shows up even
		// when it fails.
		addLine( 1, wContext.toString() );

		try
		{
			if( !hasFormater() )
				throw new Exception( "no formater exist");
			getCurrentFormater().setVOn( wVOn.equals( "on" ) );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "setV OK" );

		}
		catch( Throwable e1 )
		{
			pTracer.trace( this, "displaySetV", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ) );
			// Unlike format and unformat, the NOTOK prompt here is printed in auto mode as well.
			addLineAndPrompt( 1, "setV NOTOK\n" );
		}
	}
	//
	//========================================================================
	//
	void displaySetZ( StringTokenizer aST )
	{
		if( !isExecAuto() )
			addLine( 1 , "setZ START" );

		// pour test setZ
		String wZOn = "off";
		if( aST.hasMoreTokens() )
			wZOn = aST.nextToken();

		StringBuilder wContext = new StringBuilder();
		CStringFacilities.addInStringDescr( wContext, "ZOn", wZOn );

		if( pTracer.traceLevelFilter( 1 ) )
		{
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName( "displaySetZ" );
			wTB.appendDescr( "ZOn", new String[] { wZOn } );
			pTracer.trace( this, 1, wTB );
			pTracer.pushTraceBuffer( wTB );
		}
		addLine( 1, wContext.toString() );

		try
		{
			if( !hasFormater() )
				throw new Exception( "no formater exist");
			getCurrentFormater().setZOn( wZOn.equals( "on" ) );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "setZ OK" );

		}
		catch( Throwable e1 )
		{
			pTracer.trace( this, "displaySetZ", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ) );
			addLineAndPrompt( 1, "setZ NOTOK\n" );
		}
	}
	//
	//========================================================================
	//
	void displaySetMonths( StringTokenizer aST )
	{
		if( !isExecAuto() )
			addLine( 1 , "setmonths START" );

		// Default list of month names. A user list must be one token with the names separated by
		// ';', as in the auto script.
		final String wMonthsList = "janvier;fevrier;mars;avril;mai;juin;juillet;aout;septembre;octobre;novembre;décembre";
		String wMonthsList1 = wMonthsList;
		if( aST.hasMoreTokens() )
			wMonthsList1 = aST.nextToken();

		StringBuilder wContext = new StringBuilder();
		CStringFacilities.addInStringDescr( wContext, "MonthsList", wMonthsList1 );

		if( pTracer.traceLevelFilter( 1 ) )
		{
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName( "displaySetMonths" );
			wTB.appendDescr( "MonthsList", new String[] { wMonthsList1 } );
			pTracer.trace( this, 1, wTB );
			pTracer.pushTraceBuffer( wTB );
		}
		addLine( 1, wContext.toString() );

		try
		{
			if( !hasFormater() )
				throw new Exception( "no formater exist");
			// The list is passed on as typed, semicolons included.
			getCurrentFormater().setMonthList( wMonthsList1 );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "setmonths OK" );

		}
		catch( Throwable e1 )
		{
			pTracer.trace( this, "displaySetMonths", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ) );
			addLineAndPrompt( 1, "setmonths NOTOK\n" );
		}
	}
	//
	//========================================================================
	//
	void displaySetDateFormat( StringTokenizer aST )
	{
		if( !isExecAuto() )
			addLine( 1 , "setdatfrmt START" );

		// pour test setdatfrmt
		int wOrdre = 1;
		if( aST.hasMoreTokens() )
			wOrdre = Integer.parseInt( aST.nextToken() );

		String wSep = "/";
		if( aST.hasMoreTokens() )
			wSep = aST.nextToken();
		// "none" is the way to ask for no separator, since an empty token cannot be typed.
		if( wSep.equals( "none" ) )
			wSep = "";

		// Pivot year, default 1950, passed to the formater together with the order and the
		// separator.
		int wDatePivot = 1950;
		if( aST.hasMoreTokens() )
			wDatePivot = Integer.parseInt( aST.nextToken() );

		StringBuilder wContext = new StringBuilder();
		CStringFacilities.addInStringDescr( wContext, "Order", wOrdre );
		CStringFacilities.addInStringDescr( wContext, "Separator", wSep );
		CStringFacilities.addInStringDescr( wContext, "DatePivot", wDatePivot );

		if( pTracer.traceLevelFilter( 1 ) )
		{
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName( "displaySetDateFormat" );
			// The same context text is used for the trace and for the console line.
			wTB.append( wContext );
			pTracer.trace( this, 1, wTB );
			pTracer.pushTraceBuffer( wTB );
		}
		addLine( 1, wContext.toString() );

		try
		{
			if( !hasFormater() )
				throw new Exception( "no formater exist");
			getCurrentFormater().setUserDateFormat( wOrdre, wSep, wDatePivot );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "setdatfrmt OK" );

		}
		catch( Throwable e1 )
		{
			pTracer.trace( this, "displaySetDateFormat", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ) );
			addLineAndPrompt( 1, "setdatfrmt NOTOK\n" );
		}
	}
	//
	//========================================================================
	//
	void displaySetDecSep( StringTokenizer aST )
	{
		if( !isExecAuto() )
			addLine( 1 , "setdecsep START" );

		// pour test setdecsep
		String wSeparator = ",";
		if( aST.hasMoreTokens() )
			wSeparator = aST.nextToken();

		StringBuilder wContext = new StringBuilder();
		CStringFacilities.addInStringDescr( wContext, "Decimal Separator", wSeparator );

		if( pTracer.traceLevelFilter( 1 ) )
		{
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName( "displaySetDecSep" );
			wTB.append( wContext );
			pTracer.trace( this, 1, wTB );
			pTracer.pushTraceBuffer( wTB );
		}
		addLine( 1, wContext.toString() );

		try
		{
			if( !hasFormater() )
				throw new Exception( "no formater exist");
			getCurrentFormater().setUserDecimalSep( wSeparator );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "setdecsep OK" );

		}
		catch( Throwable e1 )
		{
			pTracer.trace( this, "displaySetDecSep", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ) );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "setdecsep NOTOK\n" );
		}
	}
	//
	//========================================================================
	//
	void displaySetDynFormat( StringTokenizer aST )
	{
		if( !isExecAuto() )
			addLine( 1 , "setdynfrmt START" );

		// The code, format and complement each default to an empty string when their token is
		// missing. Examples in the auto script: "c A# -/_" and "v u -".
		String wCode = "";
		if( aST.hasMoreTokens() )
			wCode = aST.nextToken();

		String wFormat = "";
		if( aST.hasMoreTokens() )
			wFormat = aST.nextToken();

		String wComplement = "";
		if( aST.hasMoreTokens() )
			wComplement = aST.nextToken();

		StringBuilder wContext = new StringBuilder();
		CStringFacilities.addInStringDescr( wContext, "Code", wCode );
		CStringFacilities.addInStringDescr( wContext, "Format", wFormat );
		CStringFacilities.addInStringDescr( wContext, "Complement", wComplement );

		if( pTracer.traceLevelFilter( 1 ) )
		{
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName( "displaySetDynFormat" );
			wTB.append( wContext );
			pTracer.trace( this, 1, wTB );
			pTracer.pushTraceBuffer( wTB );
		}
		addLine( 1, wContext.toString() );

		try
		{
			if( !hasFormater() )
				throw new Exception( "no formater exist");
			// Each call adds a format to the current formater. The auto script chains codes, for
			// example d built on c and v built on u, so these calls run in order.
			getCurrentFormater().setNewDynamicFormat( wCode, wFormat, wComplement );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "setdynfrmt OK" );

		}
		catch( Throwable e1 )
		{
			pTracer.trace( this, "displaySetDynFormat", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ) );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "setdynfrmt NOTOK\n" );
		}
	}
	//
	//========================================================================
	//
	void displaySetMilSep( StringTokenizer aST )
	{
		if( !isExecAuto() )
			addLine( 1 , "setmilsep START" );

		// pour test setmilsep
		String wSeparator = "space";
		// "space" is the default. It is mapped to " " below because a bare space cannot be typed
		// as a token.
		if( aST.hasMoreTokens() )
			wSeparator = aST.nextToken();

		// "none" gives an empty separator. "space" and "¤" both give a single space. Any other
		// token is used as typed.
		if( wSeparator.equals( "none" ) )
			wSeparator = "";
		else if( wSeparator.equals( "space" ) )
			wSeparator = " ";
		else if( wSeparator.equals( "¤" ) )
			wSeparator = " ";

		StringBuilder wContext = new StringBuilder();
		CStringFacilities.addInStringDescr( wContext, "Thousand separator", wSeparator );

		if( pTracer.traceLevelFilter( 1 ) )
		{
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName( "displaySetMilSep" );
			wTB.append( wContext );
			pTracer.trace( this, 1, wTB );
			pTracer.pushTraceBuffer( wTB );
		}
		addLine( 1, wContext.toString() );

		try
		{
			if( !hasFormater() )
				throw new Exception( "no formater exist");
			getCurrentFormater().setUserThousandSep( wSeparator );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "setmilsep OK" );

		}
		catch( Throwable e1 )
		{
			pTracer.trace( this, "displaySetMilSep", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ) );
			if( !isExecAuto() )
				addLineAndPrompt( 1, "setmilsep NOTOK\n" );
		}
	}
	//
	//========================================================================
	//
	void displayUnformatField( StringTokenizer aST )
	{
		if( !isExecAuto() )
			addLine( 1 , "unformat START" );

		// "R" asks for the raw form of the data as output. Any other token, or none, unformats to
		// the interactive form.
		String wRoughtData = "I";
		if( aST.hasMoreTokens() )
			wRoughtData = aST.nextToken();

		boolean wToRougthData = wRoughtData.equals( "R" );

		// The defaults come from the current test entry, using the unformat sample instead of the
		// format one.
		String wFormat = getCurrentFormat();
		if( aST.hasMoreTokens() )
			wFormat = aST.nextToken();

		String wValue = getCurrentDataToUnformat();
		if( aST.hasMoreTokens() )
			wValue = aST.nextToken();

		// Same '§' and '¤' conventions as in displayFormatField.
		if( wValue.charAt( 0 ) == '§' )
			wValue = "";
		else
			// les espaces sont saisis sous forme de '¤'
			wValue = wValue.replace( '¤', ' ' );

		try
		{
			if( !hasFormater() )
				throw new Exception( "no formater exist");
			String wRes = getCurrentFormater().unformatField( wFormat, wValue, wToRougthData );
			// A null result prints nothing, but the OK prompt is still shown outside auto mode.
			if( wRes != null )
			{
				StringBuilder wContext = new StringBuilder();
				CStringFacilities.addInStringDescr( wContext, LABEL_VALUE	, SIZE_COL_VALUE , wValue + ']');
				CStringFacilities.addInStringDescr( wContext, LABEL_ROUGHT	, SIZE_COL_ROUGHT, String.valueOf( wToRougthData ));
				CStringFacilities.addInStringDescr( wContext, LABEL_FORMAT	, SIZE_COL_FORMAT, wFormat + ']');

				addText( 1, wContext.toString() );
				addLine( 1, wRes + "\n" );
			}
			if( !isExecAuto() )
				addLineAndPrompt( 1, "unformat OK" );
		}
		catch( Throwable e1 )
		{
			pTracer.trace( this, "displayUnformatField", e1 );
			addLine( 1, CStringFacilities.toStringDescr( "Error", e1.getMessage() ));
			if( !isExecAuto() )
				addLineAndPrompt( 1, "unformat NOTOK\n" );
		}
	}
	//
	//========================================================================
	//
	public void disposeTester()
	{
		addLine( 1, "CTester.dispose : begin");
		// The channel exists only if initTester got far enough to create it. pTraceCli is then
		// non-null as well, because the channel is created from it.
		if (pTraceChanel != null)
		{
			addLine( 1, "CTester.dispose : close canal=[" + pTraceChanel.toString()  + "]");
			pTraceCli.destroyChanel(pTraceChanel);
		}
	}
	//
	//========================================================================
	//
	public String[] getCorrections()
	{
		return CORRECTIONS;
	}
	//
	//========================================================================
	//
	private String getCurrentDataToFormat()
	{
		// These three getters read the parallel sample arrays at the index chosen by
		// setCurrentTest, which is 0 until a default command changes it.
		return XTEST_DATA_F[ pCurrentTesIdx ];
	}
	//
	//========================================================================
	//
	private String getCurrentDataToUnformat()
	{
		return XTEST_DATA_U[ pCurrentTesIdx ];
	}
	//
	//========================================================================
	//
	private String getCurrentFormat()
	{
		return XTEST_FRMS[ pCurrentTesIdx ];
	}
	//
	//========================================================================
	//
	public String getVersion()
	{
		return VERSION;
	}
	//
	//========================================================================
	//
	public String[] initArgs( String[] aArgs )
	{
		// Returns the arguments unchanged.
		return aArgs;
	}
	//
	//========================================================================
	//
	public void initTester()
	{
		// arguments : [lang] [on/off] [host] [port] [level]
		addLine( 1, "CTester.init : begin");
		try
		{
			// Positional arguments: language, trace switch, trace server host, trace server port
			// and channel level. With fewer than five, the warning branch runs and the null tracer
			// stays in place.
			final String[] aArgs = getArgs();
			if( aArgs.length < 5 )
			{
				final String wMess = CStringFacilities.sprintf( "Not enougth args ! nbArgs=[%s] < 5 !", String.valueOf( aArgs.length ) );
				throw new CTesterException( 3, wMess );
			}

			final String wLang = aArgs[0];
			addLine( 1, CStringFacilities.sprintf( "CTester.init : Lang=[%s]", wLang ) );
			// Tracing is on when the second argument contains "on" anywhere. Example: "on" enables
			// it and "off" does not.
			final boolean wOn = aArgs[1].indexOf( "on" ) > -1;
			final String wHost = aArgs[2];
			final String wPort = aArgs[3];
			final String wLevel = aArgs[4];

			// A non-numeric port or level throws NumberFormatException, which the last catch
			// prints. pTracer keeps the null tracer in that case.
			pTraceCli = new CTraceCli( "FORMATER", wOn, wHost, Integer.parseInt( wPort ) );
			addLine( 1, CStringFacilities.sprintf( "CTester.init : new tracecli=[%s]", pTraceCli.toStringDescr() ) );

			pTraceChanel = pTraceCli.newChanel( true, "FORMATER", Integer.parseInt(wLevel) );
			addLine( 1, CStringFacilities.sprintf( "CTester.init : new canal=[%s]", pTraceChanel.toString() ) );

			// The channel becomes the tracer for every later trace call, including the one passed
			// to formaters created from now on.
			pTracer = pTraceChanel; // new tracer
			pTracer.trace( this, 1, ".init\tOK" );
		}
		catch( final CTesterException e1 )
		{
			// The missing-argument case is only a warning. The tester goes on running without
			// tracing.
			addLine( 1, "*** WARNING:" + e1.getMessage() );
			addLine( 1, "*** WARNING: no tracer available." );
		}
		catch( final Throwable e1 )
		{
			addLine( 1, "CTester.init :\n" + CException.eInString( e1 ) );
		}
	}
	//
	//========================================================================
	//
	public boolean monitorCommand( String aCommand, String aLine, StringTokenizer aST )
	{
		// Returns false for any word not listed here, so the caller learns that this tester did
		// not handle the command. The comparisons are exact and case-sensitive.
		boolean wKnownCommand = true;

		if( aCommand.equals( CMDE_NEW ) )
		{
			displayAdxFmtConstructor( aST );
		}
		else if( aCommand.equals( CMDE_DESTROY ) )
		{
			displayAdxFmtDestructor( aST );
		}
		else if( aCommand.equals( CMDE_FORMAT ) )
		{
			displayFormatField( aST );
		}
		else if( aCommand.equals( CMDE_UNFORMAT ) )
		{
			displayUnformatField( aST );
		}
		else if( aCommand.equals( CMDE_DYNFRMT ) )
		{
			displaySetDynFormat( aST );
		}
		else if( aCommand.equals( CMDE_DATFRMT ) )
		{
			displaySetDateFormat( aST );
		}
		else if( aCommand.equals( CMDE_DECSEP ) )
		{
			displaySetDecSep( aST );
		}
		else if( aCommand.equals( CMDE_MILSEP ) )
		{
			displaySetMilSep( aST );
		}
		else if( aCommand.equals( CMDE_MONTH ) )
		{
			displaySetMonths( aST );
		}
		else if( aCommand.equals( CMDE_V ) )
		{
			displaySetV( aST );
		}
		else if( aCommand.equals( CMDE_Z ) )
		{
			displaySetZ( aST );
		}
		else if( aCommand.equals( CMDE_DEFAULT ) )
		{
			displayChooseDefault( aST );
		}
		else if( aCommand.equals( CMDE_AUTO ) )
		{
			// auto runs its script on the current formaters. Each script command is issued again
			// through execLine while pExecAuto is set.
			displayAuto( aST );
		}
		else
		{
			wKnownCommand = false;
		}
		return wKnownCommand;
	}
	//
	//========================================================================
	//
	private void setCurrentTest( String aId )
	{
		// Maps a test id to an index in the three sample arrays. Example: "num3" gives 2, so
		// format defaults become "Nz:7.6#" and "0,0". An unmatched id keeps the previous index.
		if( aId.equals( TEST_ID_NUM1 ) )
			pCurrentTesIdx = 0;
		else if( aId.equals( TEST_ID_NUM2 ) )
			pCurrentTesIdx = 1;
		else if( aId.equals( TEST_ID_NUM3 ) )
			pCurrentTesIdx = 2;
		else if( aId.equals( TEST_ID_DATE1 ) )
			pCurrentTesIdx = 3;
		else if( aId.equals( TEST_ID_TEXT1 ) )
			pCurrentTesIdx = 4;
	}
}
