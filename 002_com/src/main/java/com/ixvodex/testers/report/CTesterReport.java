/*
 * Interactive console tester that drives report jobs on a remote server through CServer. Settings
 * come in layers: command-line arguments read as key=value lines, then the general ini file
 * located through the inipath key, then a per-report ini file read at each launch. initTester must
 * run before any do command, because it builds pServer and the optional trace client.
 * monitorCommand routes 'do' and 'auto' lines, and displayDo sends each subcommand to a display
 * method that prints to the console. The text buffer of the last result is kept so a later 'do
 * dump' can hex-dump it.
 */
package com.ixvodex.testers.report;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.encoder.HexDumpEncoder;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.x3.report.CReportJob;
import com.ixvodex.x3.report.CReportState;
import com.ixvodex.x3.report.CServer;

import java.util.StringTokenizer;

/**
 * Testeur console des editions X3<BR>
 * Commandes :<BR>
 * do launch|state|result|dump|view|vers|srvvers|num [id]<BR>
 * auto : enchainement automatique sur l'edition tabcountry<BR>
 * Parametres lus dans le fichier run_CServerCall.ini du dossier 'inipath' :<BR>
 * X3IMP_HOSTNAME, X3IMP_PORT, SRVTRACE, SRVTRACE_HOSTNAME, SRVTRACE_PORT, FOLDER_TEMP<BR>
 */

public class CTesterReport extends CConsoleTester
{

	/* ----------------------------------- */
	/* -        TESTE PROPERTIES         - */
	/* ----------------------------------- */
	private static final String FOLDER_TEMP        = "FOLDER_TEMP";
	/**
	 * Keys looked up in the merged configuration by initTester; a missing key yields null for
	 * strings and -1 for ports.
	 */
	private static final String X3IMP_HOSTNAME     = "X3IMP_HOSTNAME";
	private static final String X3IMP_PORT         = "X3IMP_PORT";
	private static final String SRVTRACE           = "SRVTRACE";
	private static final String SRVTRACE_HOSTNAME  = "SRVTRACE_HOSTNAME";
	private static final String SRVTRACE_PORT      = "SRVTRACE_PORT";



	/**
	 * Ini files are named run_CServerCall.ini for the general settings and
	 * run_CServerCall_<report>.ini for each report.
	 */
	private static final String INI_FILE_PREFIX  = "run_CServerCall";
	private static final String INI_FILE_SUFFIX  = ".ini";

	/**
	 * Text buffer of the last 'do result'; it is cleared at the start of each result and set only
	 * when the result has no byte buffer.
	 */
	private String             pBufferHtml = null;
	private CTesterConfig      pConfig     = null;
	/**
	 * Raw content of the general ini file, kept after it has been merged into pConfig.
	 */
	private String             pReportConfig = null;

	/**
	 * Stays null until initTester runs; every job command goes through it.
	 */
	private CServer            pServer     = null;

	private CTraceCliChanel    pTraceChanel = null;
	private CTraceCli          pTraceCli   = null;
	/**
	 * True while 'auto' runs, so launch, state and result skip their own ok/not ok prompt lines.
	 */
	private boolean            pExecAuto   = false;

	/*-----------------------------------
	  -		     MAIN 		-
	  ----------------------------------*/
	public static void main(String[] args)
	{
		// Any Throwable from construction or the console run is printed, and the process exits
		// with status 1.
		try
		{ CConsoleTester.main(new CTesterReport(args));
		} catch( Throwable e )
		{ System.out.println("main(): EXCEPTION\n");
		System.out.println(CException.eInString(e));
		System.exit(1);
		}
	}
	/*-----------------------------------
      -          Constructeur   		-
      ----------------------------------*/
	public CTesterReport(String args[]) throws com.ixvodex.util.tester.CTesterException
	{ super(args);
		// Arguments such as "inipath=/home/u/proj" become config entries; an argument without '=',
		// or with nothing after it, is skipped, and one starting with '#' is treated as a comment.
		pConfig = new CTesterConfig();
		pConfig.addFileIni(argsToFileIni(args));
	}

	/**
	 * Joins the arguments with '\n' so addFileIni can parse each argument as one ini line.
	 */
	private String argsToFileIni(String[] args)
	{ StringBuilder wSB = new StringBuilder(256);
	int      wMax = args.length;
	for(int wI=0; wI<wMax; wI++)
	{ wSB.append(args[wI]).append('\n');
	}
	return wSB.toString();
	}

	/**
	 * Example: userDir "/home/u/proj/src/main" with report "tabcountry" gives
	 * "/home/u/proj/run_CServerCall_tabcountry.ini"; a null report gives
	 * "/home/u/proj/run_CServerCall.ini".
	 */
	private String buildFilePath(String aUserDir, String aReport)
	{ StringBuilder wSB = new StringBuilder(128);

	wSB.append(buildFolderPath(aUserDir));
	wSB.append(System.getProperty("file.separator"));
	wSB.append(INI_FILE_PREFIX);
	if(aReport != null)
	{ wSB.append('_').append(aReport);
	}
	wSB.append(INI_FILE_SUFFIX);

	return wSB.toString();
	}
	/* ------------------------------ */
	private String buildFolderPath(String aUserDir)
	{
		// Cuts the path at the first separator followed by "src", so ini files are searched for
		// above the source tree; that match also hits a segment such as "srcx".
		String wSubLevel = System.getProperty("file.separator").concat("src");
		int    wPos = aUserDir.indexOf(wSubLevel);
		if(wPos > -1)
			return aUserDir.substring(0, wPos);
		else return aUserDir;
	}

	private static final String WHAT_LAUNCH   = "launch";
	private static final String WHAT_STATE    = "state";
	private static final String WHAT_RESULT   = "result";
	private static final String WHAT_DUMP     = "dump";
	private static final String WHAT_VIEW     = "view";
	private static final String WHAT_VERS     = "vers";
	private static final String WHAT_SRVVERS  = "srvvers";
	private static final String WHAT_VERSNUM  = "num";

	/**
	 * The order here is the order of the comma-separated list in the help and in error messages.
	 */
	private static final String[] WHATS       = { WHAT_LAUNCH
		, WHAT_STATE
		, WHAT_RESULT
		, WHAT_DUMP
		, WHAT_VIEW
		, WHAT_VERS
		, WHAT_SRVVERS
		, WHAT_VERSNUM };
	/*------------------------------*/
	private static final String CMDE_AUTO     = "auto";
	private static final String CMDE_DO       = "do";
	/*------------------------------*/
	protected void buildHelp(StringBuilder aHelp)
	{ super.buildHelp(aHelp);

	StringBuilder wSBc = new StringBuilder(64);
	for(int wI=0; wI<WHATS.length; wI++)
	{ if(wI > 0)
	wSBc.append(',');
	wSBc.append(WHATS[wI]);
	}
	aHelp.append(CStringFacilities.toStringDescr("valid do what", wSBc.toString()));
	}
	/*-----------------------------------
     			auto	( )
			------------------------------------
	 *----------------------------------*/
	public void displayAuto(StringTokenizer aST)
	{ addLine(1, "auto START");
	// Set before the steps and cleared after the catch, so an Exception in any step still restores
	// the normal prompts.
	pExecAuto = true;

	try
	{
		//--- do launch tabcountry
		execLine("do launch tabcountry");
		// The launch and the first state check are each followed by execTempo(5000); the second
		// state check and the result run straight after one another.
		execTempo(5000);
		//--- do state tabcountry
		execLine("do state tabcountry");
		execTempo(5000);
		//--- do state tabcountry
		execLine("do state tabcountry");
		//--- do result tabcountry
		execLine("do result tabcountry");
	} catch (Exception e)
	{
		addLine(1, "ERROR:" + CException.eInString(e));
	}

	pExecAuto = false;
	// A single prompt closes the sequence, since the steps themselves printed none.
	addLineAndPrompt(1, "auto END");
	}

	/*-----------------------------------
     			DO	( Launch tabcountry )                                                                       	-
			------------------------------------
	 *----------------------------------*/
	public void displayDo(StringTokenizer aST)
	{ boolean wQueryOk = true;
	// wQueryOk gates each later stage; once a check fails and prints its message, every following
	// stage is skipped.
	String  wStr = "";
	String  wWhat= "";
	String  wId  = "";

	try
	{
		//--- Do
		if(! aST.hasMoreElements())
		{ addLine(1, "not enougth tokens !");
		addLineAndPrompt(1, displayDoWhat());
		// The 'what' token is missing, so the valid list has already been shown.
		wQueryOk = false;
		} else wWhat = (String)aST.nextElement();
		//--- Do ?
		if(wQueryOk && wWhat.equals("?"))
		{ addLineAndPrompt(1, displayDoWhat());
		wQueryOk = false;
		}
		//--- do bad something
		if(wQueryOk        && (! wWhat.equalsIgnoreCase(WHAT_LAUNCH))
				&& (! wWhat.equalsIgnoreCase(WHAT_RESULT))
				&& (! wWhat.equalsIgnoreCase(WHAT_STATE ))
				&& (! wWhat.equalsIgnoreCase(WHAT_VIEW  ))
				&& (! wWhat.equalsIgnoreCase(WHAT_VERS  ))
				&& (! wWhat.equalsIgnoreCase(WHAT_SRVVERS))
				&& (! wWhat.equalsIgnoreCase(WHAT_VERSNUM))
				&& (! wWhat.equalsIgnoreCase(WHAT_DUMP)))
		{
			//--- do bad nop
			addLineAndPrompt(1, displayDoWhat(wWhat));
			// Matching is case-insensitive, so "LAUNCH" is accepted; any word outside WHATS is
			// reported along with the valid list.
			wQueryOk = false;
		}
		//--- DO What need ?
		if(wQueryOk         && (! wWhat.equalsIgnoreCase(WHAT_VERS  ))
				&& (! wWhat.equalsIgnoreCase(WHAT_SRVVERS))
				&& (! wWhat.equalsIgnoreCase(WHAT_VERSNUM))
				&& (! wWhat.equalsIgnoreCase(WHAT_DUMP)))
		{ //--- TYPE
			// Only launch, result, state and view take a report id; vers, srvvers, num and dump
			// ignore any further tokens.
			if(! aST.hasMoreElements())
			{
				// With no id given, these commands fall back to "TABCOUNTRY", so "do state" acts
				// like "do state TABCOUNTRY".
				if( (wWhat.equalsIgnoreCase(WHAT_LAUNCH))
						|| (wWhat.equalsIgnoreCase(WHAT_RESULT))
						|| (wWhat.equalsIgnoreCase(WHAT_STATE ))
						|| (wWhat.equalsIgnoreCase(WHAT_VIEW  ))
				)
				{ wId = "TABCOUNTRY";
				} else wQueryOk = displayErr("not enougth tokens !");
			} else
			{ wStr = (String)aST.nextElement();
			// A literal "?" in the id position prints usage instead of being used as an id.
			if(wStr.equals("?"))
				wQueryOk = displayErr("- Do " + wWhat + " need an report ID");
			else  wId = wStr;
			}
		}
		//--- EXECUTE
		if(wQueryOk)
		{
			//--- do launch xxx
			if(wWhat.equalsIgnoreCase(WHAT_LAUNCH))
			{ displayLaunch(wId);
			} else
			{
				//--- do result
				if (wWhat.equalsIgnoreCase(WHAT_RESULT))
				{ displayResult(wId);
				} else
				{
					//--- do state
					if (wWhat.equalsIgnoreCase(WHAT_STATE))
					{ displayState(wId);
					} else
					{
						//--- do view
						if (wWhat.equalsIgnoreCase(WHAT_VIEW))
						{ displayView(wId);
						} else
						{
							//--- vers
							if(wWhat.equalsIgnoreCase(WHAT_VERS))
							{ displayVers();
							} else
							{
								//--- srv vers
								if(wWhat.equalsIgnoreCase(WHAT_SRVVERS))
								{ displaySrvVers();
								} else
								{
									//--- num
									if(wWhat.equalsIgnoreCase(WHAT_VERSNUM))
									{ displayVersNum();
									} else
									{
										//--- dump
										if (wWhat.equalsIgnoreCase(WHAT_DUMP))
										{ displayDump();
										}
									}
								}
							}
						}
					}
				}
			}
		}

	} catch (Exception e)
	{
		// Any Exception from parsing or from a display method ends the command with this message
		// and a prompt.
		addLineAndPrompt(1, "- Do, ERROR:" + CException.eInString(e));
	}
	}

	private String displayDoWhat()
	{ return displayDoWhat(null);
	}

	/**
	 * With a non-null aWhat, the unknown word is shown on a line before the valid list.
	 */
	private String displayDoWhat(String aWhat)
	{
		StringBuilder wSB = new StringBuilder(128);
		if(aWhat != null)
		{ wSB.append(CStringFacilities.toStringDescr("unkonw what", aWhat)).append('\n');
		}
		StringBuilder wSBc = new StringBuilder(64);
		for(int wI=0; wI<WHATS.length; wI++)
		{ if(wI > 0)
		wSBc.append(',');
		wSBc.append(WHATS[wI]);
		}
		wSB.append(CStringFacilities.toStringDescr("valid whats", wSBc.toString()));

		return wSB.toString();
	}
	/**
	 * Affiche un dump du buffer
	 */
	private void displayDump()
	{
		try
		{
			// Only a text result fills this buffer; a byte result is written to a file instead and
			// leaves it null.
			if(pBufferHtml != null)
			{ HexDumpEncoder wHexDumpEncoder = new HexDumpEncoder();
			// getBytes() without a charset encodes with the platform default charset, so the
			// dumped bytes depend on it.
			addLine(1, wHexDumpEncoder.encodeBuffer(pBufferHtml.getBytes()));
			} else
			{
				addLine(1, "no buffer to dump : pBufferHtml == null");
			}
			addLineAndPrompt(1, "Dump ok!");
		} catch(Exception e)
		{
			addLine(1, CException.eInString(e));
			addLineAndPrompt(1, "Dump not ok!");
		}
	}
	/*------------------------------*/
	private boolean displayErr(String atext)
	{ addLineAndPrompt(1, atext);
	// Always returns false, so callers can write wQueryOk = displayErr(...) to stop further
	// processing.
	return false;
	}
	/*------------------------------------------------*/
	private void displayLaunch(String aId)
	{
		try
		{
			// Before initTester has run, pServer is null, and the resulting exception is printed
			// as "Launch not ok!".
			CReportJob wReportJob = pServer.addReportJob(aId);
			String     wUserDir   = pConfig.getStringValue(CTesterConfig.PARAM_INIPATH);
			// Loads run_CServerCall_<id>.ini; its key=value lines become the job parameters.
			String     wReportConfig = CFileFacilities.getFileDataString(buildFilePath(wUserDir, aId));
			CTesterConfig wConfig = new CTesterConfig();
			wConfig.addFileIni(wReportConfig);

			wReportJob.setJobMod(1);
			wReportJob.setParams(wConfig.getHashtable());
			// These two parameters are set after the file's parameters are applied; _ExportFile is
			// given the job's own id.
			wReportJob.setParam("__DESTINATION"  , "3");
			wReportJob.setParam("_ExportFile"    , wReportJob.getJobId());

			addLine(1, CStringFacilities.toStringDescr("JOB", wReportJob.toStringDescr()));

			CReportState wRS = wReportJob.launchJob();

			addLine(1, "....");
			addLine(1, displayReportState(wRS));
			//--- Lancement automatique pas d'information
			if(! pExecAuto)
			{ addLineAndPrompt(1, "Launch ok!");
			}
		} catch(Exception e)
		{ addLine(1, CException.eInString(e));
		//--- Lancement automatique pas d'information
		if(! pExecAuto)
		{ addLineAndPrompt(1, "Launch not ok!");
		}
		}
	}

	private String displayReportState(CReportState aRS)
	{ StringBuilder wSB = new StringBuilder(2048);
	wSB.append("--------------------------- CReportState");
	wSB.append('\n');
	wSB.append("State:").append(aRS.getStateString());
	wSB.append('\n');
	// Each "__x__" in the server message is shown as a line break.
	wSB.append("Mess.:").append(displayReportStateMessage(aRS));
	wSB.append('\n');
	wSB.append("--------------------------- \n");

	return wSB.toString();
	}

	private String displayReportStateMessage(CReportState aRS)
	{ return CXStringUtils.strReplaceAll(aRS.getMessage(), "__x__", "\n");
	}

	/*------------------------------------------------*/
	private void displayResult(String aId)
	{
		try
		{
			// Only jobs started with 'do launch' in this session are found; an unknown id is
			// reported through the exception below.
			CReportJob wReportJob = pServer.getReportJob(aId);

			if(wReportJob == null)
			{ throw new Exception("unknown reportJob=["+ aId + "]");
			}

			addLine(1, CStringFacilities.toStringDescr("JOB", wReportJob.toStringDescr()));

			CReportState wRS = wReportJob.getJobResult();

			addLine(1, "....");
			addLine(1, displayReportState(wRS));

			// Cleared first so a later 'do dump' cannot show a buffer left from an earlier result.
			pBufferHtml = null;
			if(wRS.hasBufferByte())
			{ String wFileName = wReportJob.getJobId() + wReportJob.getExportFileExt();
			CFileFacilities.putFileData(wFileName, wRS.getBytesBuffer().getBytes());
			addLine(1, "Buffer written in file=["+ wFileName + "]");
			} else
			{ pBufferHtml = wReportJob.getBufferString();
			if(pBufferHtml != null)
			{ addLine(1, "Buffer:");
			addLine(1, pBufferHtml);
			}
			}

			// The job is removed only after its result is read without error; after that, state or
			// result for the same id reports an unknown reportJob.
			pServer.removeReportJob(aId);
			//--- Lancement automatique pas d'information
			if(! pExecAuto)
			{
				addLineAndPrompt(1, "Result ok!");
			}
		} catch(Exception e)
		{ addLine(1, CException.eInString(e));
		//--- Lancement automatique pas d'information
		if(! pExecAuto)
		{ addLineAndPrompt(1, "Result not ok!");
		}
		}
	}
	/*------------------------------*/
	private void displaySrvVers()
	{
		try
		{
			// Unlike vers and num, this asks the server for its version.
			addLine(1, CStringFacilities.toStringDescr("X3impServerCallVersion", pServer.getServerVersion()));
			addLineAndPrompt(1, "vers ok!");
		} catch(Exception e)
		{
			addLine(1, CException.eInString(e));
			addLineAndPrompt(1, "vers not ok!");
		}
	}
	/*------------------------------------------------*/
	private void displayState(String aId)
	{
		try
		{
			CReportJob wReportJob = pServer.getReportJob(aId);

			if(wReportJob == null)
			{ throw new Exception("unknown reportJob=["+ aId + "]");
			}

			addLine(1, CStringFacilities.toStringDescr("JOB", wReportJob.toStringDescr()));

			CReportState wRS = wReportJob.getJobState();

			addLine(1, "....");
			addLine(1, displayReportState(wRS));
			//--- Lancement automatique pas d'information
			if(! pExecAuto)
			{ addLineAndPrompt(1, "State ok!");
			}
		} catch(Exception e)
		{ addLine(1, CException.eInString(e));
		//--- Lancement automatique pas d'information
		if(! pExecAuto)
		{ addLineAndPrompt(1, "State not ok!");
		}

		}
	}
	/*------------------------------*/
	private void displayVers()
	{
		try
		{   addLine(1, CStringFacilities.toStringDescr("X3impServerCallVersion", "n/a"));
		addLineAndPrompt(1, "vers ok!");
		} catch(Exception e)
		{
			addLine(1, CException.eInString(e));
			addLineAndPrompt(1, "vers not ok!");
		}
	}

	/*------------------------------*/
	private void displayVersNum()
	{
		try
		{
			addLine(1, CStringFacilities.toStringDescr("X3impServerCallVersionNum", "n/a"));
			addLineAndPrompt(1, "vers ok!");
		} catch(Exception e)
		{
			addLine(1, CException.eInString(e));
			addLineAndPrompt(1, "vers not ok!");
		}
	}
	/*------------------------------------------------*/
	private void displayView(String aId)
	{
		try
		{
			// An id starting with '*' (for example "do view *") shows the general ini file instead
			// of a per-report one.
			if(aId.charAt(0) == '*')
				aId = null;
			String     wUserDir   = pConfig.getStringValue(CTesterConfig.PARAM_INIPATH);
			addLine(1, CFileFacilities.getFileDataString(buildFilePath(wUserDir, aId)));
			addLineAndPrompt(1, "view ok!");
		} catch(Exception e)
		{ addLine(1, CException.eInString(e));
		addLineAndPrompt(1, "view not ok!");
		}
	}
	/*-----------------------------------
     	Fermeture du jeu de variables

	------------------------------------
	 *----------------------------------*/
	public void disposeTester()
	{ addLine(1, "CTester.dispose : begin");
	//--- Close Traces
	if(pTraceChanel != null)
	{ addLine(1, "CTester.dispose : close canal=[" + pTraceChanel.toString() + "]");
	// pTraceChanel is set only when tracing was turned on in initTester, so this runs only when a
	// trace client exists.
	pTraceCli.destroyChanel(pTraceChanel);
	}
	}

	/**
	* Retourne le tableau des corrections du testeur
	*/
	public String[] getCorrections()
	{ return CORRECTIONS;
	}

	private static final String VERSION = "2003_02_09,12:00";
	/**
	* Version du testeur
	*/
	public String getVersion()
	{ return VERSION;
	}

	/** Chaine de correction a terme<BR>
	 * aaaa_mm_jj: description des modif.
	 */
	private static final String[] CORRECTIONS =
	{ "2004_02_09: Création"
	};

	/*-----------------------------------
	 *             INITIALISATIONS       *
	 *-----------------------------------*/
	public void initTester()
	{
		try
		{
			// getStringValue returns null for a missing key, so inipath must have been passed as
			// an argument.
			String wUserDir  = pConfig.getStringValue(CTesterConfig.PARAM_INIPATH);
			// When this throws, the error is logged and the general ini file is not read, but
			// setup goes on using only the argument values.
			if(wUserDir == null)
				throw new Exception("unknown parameter=["+ CTesterConfig.PARAM_INIPATH + "]");
			String wFileName = buildFilePath(wUserDir, null);
			addLineObj((Object)this, 9, CStringFacilities.toStringDescr("FileName", wFileName));
			pReportConfig = CFileFacilities.getFileDataString(wFileName);
			// Merged after the arguments, so a key present in both ends up with the file's value.
			pConfig.addFileIni(pReportConfig);
		} catch (Exception e) { addLineObj((Object)this, 0, CException.eInString(e)); }

		//--- X3 HOST NAME
		String wX3ImpHostName = pConfig.getStringValue(X3IMP_HOSTNAME);
		addLineObj((Object)this, 9, CStringFacilities.toStringDescr("X3ImpHostName", wX3ImpHostName));
		//--- X3 PORT
		int    wX3ImpPort     = pConfig.getIntValue   (X3IMP_PORT);
		addLineObj((Object)this, 9, CStringFacilities.toStringDescr("X3ImpPort", wX3ImpPort));

		//--- SERVEUR TRACE ON?
		boolean wTraceOn = "yes".equalsIgnoreCase(pConfig.getStringValue(SRVTRACE));
		// Left null when SRVTRACE is not "yes" (in any case); CServer then receives a null trace
		// client.
		pTraceCli = null;
		if(wTraceOn)
		{   //--- SERVEUR TRACE HOST NAME
			String wTraceHostName = pConfig.getStringValue(SRVTRACE_HOSTNAME);
			addLineObj((Object)this, 9, CStringFacilities.toStringDescr("TraceHostName", wTraceHostName));
			//--- SERVEUR TRACE PORT
			int    wTracePort     = pConfig.getIntValue   (SRVTRACE_PORT);
			addLineObj((Object)this, 9, CStringFacilities.toStringDescr("TracePort", wTracePort));
			// The port is -1 when SRVTRACE_PORT is missing or not a number.
			pTraceCli     = new CTraceCli("REPORT", wTraceOn, wTraceHostName, wTracePort);
			pTraceChanel  = pTraceCli.newChanel(wTraceOn, "RPT", 10);
			addLine(1, " open canal=["+pTraceChanel.toString()+"]");
		}
		// FOLDER_TEMP is read from the same merged configuration as the host and port.
		CXFileDir wForlderTempDir = new CXFileDir(pConfig.getStringValue(FOLDER_TEMP));

		//--- Extracteur
		pServer = new CServer(pTraceCli, wX3ImpHostName, wX3ImpPort , wForlderTempDir);
	}

	/*-----------------------------------
		  	INITIALISATIONS MONITORING
		------------------------------------
	 *----------------------------------*/
	public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST)
	{ boolean wKnownCommand = true;
	// Command names are compared case-sensitively, unlike the 'what' words in displayDo.
	if(aCommand.equals(CMDE_DO))
	{ displayDo(aST);
	} else if(aCommand.equals(CMDE_AUTO))
	{ displayAuto(aST);
	} else
	{
		// Returning false tells the caller that this tester did not handle the command.
		wKnownCommand = false;
	}
	return wKnownCommand;
	}
}
