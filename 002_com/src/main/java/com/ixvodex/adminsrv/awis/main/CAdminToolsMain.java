/*
 * Sends two requests in turn to CAdminServerMain inside this JVM, building each argument array and
 * stopping at the first non-zero exit value; main then prints RESULT and any error stack. The
 * other static helpers are not reached from main. They build the repository, export libraries, and
 * write request and setinstall files under fixed Windows folders, or run ad hoc checks. Each
 * helper gets a fresh CAdminContext from getToolsEnv. Output goes to stdout and, when it could be
 * opened, to the shared static log sLog. The setinstall steps need an order: doSetInstallMdl
 * writes the model that doSetInstallParam later reads together with setinstall.data.
 */
package com.ixvodex.adminsrv.awis.main;

import com.ixvodex.adminsrv.awis.requests.CAdminRequestParams;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminException;
import com.ixvodex.adminsrv.commons.CAdminLib;
import com.ixvodex.adminsrv.commons.CAdminLog;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.adminsrv.commons.CAdminServicesTools;
import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.adminsrv.repository.CAdminRepositoryConsole;
import com.ixvodex.adminsrv.repository.CAdminRepositoryDataTypeTools;
import com.ixvodex.adminsrv.repository.CAdminRepositoryField;
import com.ixvodex.adminsrv.repository.CAdminRepositoryTools;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.CXListUtils;
import com.ixvodex.util.CXLog;
import com.ixvodex.util.CXOSCommand;
import com.ixvodex.util.CXProcessorXsl;
import com.ixvodex.util.CXSortListFiles;
import com.ixvodex.util.CXStringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class CAdminToolsMain extends CAdminLib{

	/**
	 * These are fixed Windows roots, and the constants declared after them are built on them, so
	 * moving INST_PATH_TOOL or INST_PATH_DATA also moves the X3ADMIN tool folder and the ADXADMIN
	 * log folder.
	 */
	private static final String INST_PATH_TOOL = "D:\\+X3WebHead\\AWIS\\tool";
	private static final String INST_PATH_DATA = "D:\\+X3WebHead\\AWIS\\data";
	private static final String PATH_DEV_ADMINSRV = "D:\\_devs_intradon\\X3WebHEAD\\X3_ADMINSRV_AWIS\\web";
	private static final String PATH_X3WEBADMIN = INST_PATH_TOOL + "\\TOOLS\\X3ADMIN";
	/**
	 * PATH_TEST holds every request, reply, log and setinstall file the helpers use;
	 * getDirTestFile joins names to it with a backslash.
	 */
	private static final String PATH_TEST = "D:\\+X3WebHead\\AWIS\\tests";
	private static final String PATH_LOGS = INST_PATH_DATA + "\\SERVERSLOGS\\ADXADMIN";

	/**
	 * It is set once at class load through getLogTools, which turns any Throwable into null; every
	 * log helper below checks for null and then skips logging, while toConsole still prints.
	 */
	private static CXLog sLog =  getLogTools();
	CAdminListOfManager pListOfManager;

	/** Constructor  */
	public CAdminToolsMain(CAdminListOfManager aListOfManager) throws Exception {
		super();
		this.pListOfManager =  aListOfManager;
	}

	/**	Main  */
	public static void main(String[] args) {

		// It stays false unless doRequest returns normally, so the finally block prints
		// RESULT=false for any exception.
		boolean wResult = false;
		String wErrMsg = null;
		System.out.print("CAdminTools.main\n");

		if(sLog != null) {
			sLog.logOpen();
			System.out.print("CAdminTools.LogInfo - " + sLog.logGetInfo() + "\n");
		}

		//... Get environment
		CAdminContext wEnv = new CAdminContext(CAdminListOfManager.class);

		// wEnv is built before this try so the CAdminException handler can pass its resources to
		// getMessage; the requests themselves build their own contexts through getToolsEnv.
		try {

			//----------------------------------------------
			//... M3 : request
			//----------------------------------------------
			doRequest();

			wResult = true;
		}
		catch (CAdminException e) {
			// A CAdminException keeps both the resource-based message and the stack trace; any
			// other Throwable keeps only the stack.
			wErrMsg = e.getMessage(wEnv.getResources()) + "\n" +
			CXStringUtils.getExceptionStack(e);
		}
		catch (Throwable e) {
			wErrMsg = CXStringUtils.getExceptionStack(e);
		}
		finally {
			// This runs on success and failure alike; main reports the outcome only as printed
			// text and returns afterwards.
			toConsole("RESULT=" + wResult +"");
			if (wErrMsg != null) toConsole(wErrMsg);
		}
	} //... main

	//=======================================================================
	//... M3 request
	//=======================================================================
	/**	Do Request */
	private static void doRequest(String aId) throws Exception {

		// The 19 slots must equal the number of assignments below. Adding an argument without
		// growing the array throws ArrayIndexOutOfBoundsException. Filling from the end gives the
		// final order: -p cmdfile -d datadir -t bindir -n 1 -dir_log testdir -dir_reply testdir -l
		// FRA -dvlp "" -r replyfile -noexit (without it the server ends the JVM after the first request).
		String wI[] = new String[19];
		// wIdx starts at 19 and every assignment pre-decrements it, so the first value lands at
		// index 18 and the -p flag ends at index 0.
		int wIdx = wI.length;

		// arguments are filled from the last index down to the first one
		wI[    --wIdx] =  "-noexit";
		// For aId "poolgetdef" this is "cmd_poolgetdef.reply.xml" at index 17, which the failure
		// message below reads back as wI[wI.length - 2].
		wI[    --wIdx] =  "cmd_" + aId + ".reply.xml";
		wI[    --wIdx] =  "-r" ;
		wI[    --wIdx] =	  "";
		wI[    --wIdx] =  "-dvlp";
		wI[    --wIdx] =  "FRA";
		wI[    --wIdx] =  "-l";
		// The log and reply directories are both the test folder, so both sit beside the request
		// files made by getDirTestFile.
		wI[    --wIdx] =  getDirTestFile().getAbsolutePath(); //dir of reply files
		wI[    --wIdx] =  "-dir_reply";
		wI[    --wIdx] =  getDirTestFile().getAbsolutePath(); //dir of log files
		wI[    --wIdx] =  "-dir_log";
		wI[    --wIdx] =  "1";
		wI[    --wIdx] =  "-n";
		// Each getToolsEnv call builds a new context, so the bin and data directories come from
		// two separate contexts built on the same fixed install paths.
		wI[    --wIdx] =  getToolsEnv().getFileContext().getAdxComponantBinDir().getAbsolutePath();
		wI[    --wIdx] =  "-t";
		wI[    --wIdx] =  getToolsEnv().getFileContext().getAdxComponantDataDir().getAbsolutePath();
		wI[    --wIdx] =  "-d";
		// This is the request the server is given: for aId "poolgetrepository" it is
		// PATH_TEST\cmd_poolgetrepository.xml.
		wI[    --wIdx] =  getDirTestFile("cmd_" + aId + ".xml").getAbsolutePath();
		wI[    --wIdx] =  "-p";

		// The server runs in this thread, and its status is read back right after through the
		// static getExitValue.
		CAdminServerMain.main(wI);
		// With -noexit a failed reply no longer ends the JVM: its status stops the requests here.
		if (CAdminServerMain.getExitValue() != 0)
			throw new Exception("Request " + aId + " failed - see " + wI[wI.length - 2]);
	}

	/**
	 * Sends poolgetrepository, waits 1000 ms, then sends poolgetdef; a non-zero exit on the first
	 * request throws out of here, so the second is never sent.
	 */
	private static void doRequest() throws Exception {
		doRequest("poolgetrepository");
		Thread.sleep(1000);
		doRequest("poolgetdef");
	}

	/**	Build repository  */
	static CAdminRepository doBuildRepository(CAdminContext aContext) throws Exception {

		// Reads ex3subkey.txt from the development web folder and the data-type DOM from the tool
		// file context. CAdminRepositoryTools then creates the repository at the path given by
		// getFileRepository(false), stamped with the fixed wBuildNum.
		toConsole("doBuildRepository");

		//... Params  input
		String wTabFile = PATH_DEV_ADMINSRV + "\\ex3subkey.txt";
		toConsole("DataFile='" + wTabFile + "'");

		//... Params input/output data
		CAdminFileContext wAdminFileContext = (CAdminFileContext) getToolsEnv().getFileContext();
		CXFileUtf8 wFileUtf8 = wAdminFileContext.getFileRepository(false);
		CXDomUtils wRepositDataTypes = wAdminFileContext.getDomOfRepositoryDataTypes();

		//... Params output
		String wBuildNum = "14w-00000000000000000";

		CAdminRepositoryTools wAdminRepositoryTools = new CAdminRepositoryTools(aContext,"X3_ADMINSRV_AWIS");
		CAdminRepository wRep = wAdminRepositoryTools.createRepository(wTabFile, wFileUtf8.getAbsolutePath(),
				wRepositDataTypes, wBuildNum);
		toConsole("Repository='" + wRep.getFile().getAbsolutePath() + "'");

		return wRep;
	}

	/**	Extract Lib from Infos Repostory */
	static boolean doLibsExport(CAdminContext aContext) throws Exception {

		logBeginStep("doExportLibs");

		//... Params
		String aDataPath = INST_PATH_DATA;
		String aRepositoryFilePath = PATH_X3WEBADMIN + "\\xrepository.xml";
		String aServicesFilePath = PATH_X3WEBADMIN + "\\xservicesinfos.xml";
		String aDataTypesFilePath = PATH_X3WEBADMIN + "\\xrepositorydatatypes.xml";

		logWriteDescr("DataPath", aDataPath);
		logWriteDescr("Repository", aRepositoryFilePath);
		logWriteDescr("Services", aServicesFilePath);
		logWriteDescr("DataTypesFilePath", aDataTypesFilePath);
		
		//... Extract repository librairies
		CAdminRepositoryTools wAdminRepositoryTools = new CAdminRepositoryTools(aContext,"X3_ADMINSRV_AWIS");
		// The three extractions share aDataPath and run in order: repository, services, data
		// types. An exception in one skips the rest, so true is returned only when all three
		// finish.
		wAdminRepositoryTools.extractLibs(aRepositoryFilePath, aDataPath);
		
		//... Extract services librairies
		CAdminServicesTools wAdminServicesTools = new CAdminServicesTools(aContext,"X3_ADMINSRV_AWIS");
		wAdminServicesTools.extractLibs(aServicesFilePath, aDataPath);

		//... Extract repository datas librairies
		CAdminRepositoryDataTypeTools wAdminRepositoryDataTypeTools = new CAdminRepositoryDataTypeTools(aContext,"X3_ADMINSRV_AWIS");
		wAdminRepositoryDataTypeTools.extractLibs(aDataTypesFilePath, aDataPath);

		logEndStep();
		return true;
	}

	/**	Build console repository  */
	static CXFileText doBuildConsoleReposit() throws Exception {

		// Loads the repository through a fresh tool context and copies it under a root element
		// "reposit_console". The XML is then written as UTF-8 to reposit_console_NotExpert.xml in
		// the tool ADMINSRV folder.
		toConsole("doBuildConsoleReposit");

		//... Params input data
		CAdminContext wEnv = getToolsEnv();
		CXDomUtils wDomConsole = new CXDomUtils();
		CAdminRepositoryConsole wRepositConsole = new CAdminRepositoryConsole(wEnv);
		CAdminRepository wRepository = ((CAdminFileContext) wEnv.getFileContext()).getRepository();

		//... Build DOM
		wRepositConsole.addRepositoryToDom(wDomConsole.setRootElmt("reposit_console"), wRepository);

		//... Params input/output data
		CAdminFileContext wAdminFileContext = (CAdminFileContext) getToolsEnv().getFileContext();
		//... Save DOM
		CXFileUtf8 wFile = new CXFileUtf8(wAdminFileContext.getDirToolADMINSRV(), "reposit_console_NotExpert.xml");
		wFile.writeAll(wDomConsole.toXml());
		toConsole("Repository console='" + wFile.getAbsolutePath() + "'");

		return wFile;
	}

	//=======================================================================
	//... Create specifics request files
	//=======================================================================
	/** Create requests "getx3world" and "setx3world" */
	static void doCreateRequestFiles() throws Exception {
		// Writes getx3world.xml and setx3world.xml into the test folder, each built by
		// createRequestDom with the same fixed arguments the setinstall model uses.
		doCreateRequestFile("getx3world");
		doCreateRequestFile("setx3world");
	}
	/** Create request File */
	private static CXFileText doCreateRequestFile(String aRequest) throws Exception {

		toConsole("doCreateRequestFile");

		//... Get content
		CXDomUtils wDom = CAdminRequestParams.createRequestDom(aRequest, "testx3web", 1515);

		//... Save file
		CXFileText wFile = getDirTestFile(aRequest + ".xml");
		toConsole("File " + aRequest + "='" + wFile.getAbsolutePath() + "'");
		wFile.writeAll(wDom.toXml());

		return wFile;
	}

	//=======================================================================
	//... Create and Process "setinstall"  xml Mdl file
	//=======================================================================

	 /** Create file model from actual internal repository */
	 static CXFileText doSetInstallMdl(CAdminContext aContext) throws Exception {

		 // Builds a setinstall request with keepconfig false under the first "data" element and a
		 // "fields" element holding one child per install field. Each child is named by the
		 // field's full name and holds getFieldNameReplacement of that name. The result,
		 // setinstall.xml.mdl, is the model doSetInstallParam reads, so this must run first.
		 toConsole("doSetInstallMdl");

		 //... Create file
		 CXFileText wFile = getDirTestFile("setinstall.xml.mdl");
		 CAdminRepository wReposit = getToolFileContext(aContext).getRepository();

		 CXDomUtils wDom = CAdminRequestParams.createRequestDom("setinstall", "testx3web", 1515);
		 Element wRootData = CXDomUtils.getFirstDescElmtByTag(wDom.getRootElmt(), "data");
		 CXDomUtils.appendYesNoChildElmt(wRootData, "keepconfig", false);
		 Element wRootFields = CXDomUtils.appendChildElmt(wRootData, "fields"); 

		 // Values are taken straight from the map, so the field elements follow that map's
		 // iteration order.
		 Iterator<CAdminRepositoryField> wIt = wReposit.getFieldsInitByInstall().values().iterator();
		 while (wIt.hasNext()) {
			 CAdminRepositoryField wFld = wIt.next();
			 CXDomUtils.appendTextChildElmt(wRootFields, wFld.getFullName(), 
					 CAdminRepositoryField.getFieldNameReplacement(wFld.getFullName()));
		 }

		 //... Save file
		 wFile.writeAll(wDom.toXml());

		 toConsole("File='" + wFile.getAbsolutePath() + "'");
		 return wFile;

	 }

	 /**	Create file model process  */
	 static CXFileText doSetInstallParam() throws Exception {

		 //... Get model
		 CXFileText wMdl = getDirTestFile("setinstall.xml.mdl");		

		 // The model file written by doSetInstallMdl and the setinstall.data file are both looked
		 // up in the test folder.
		 toConsole("doSetInstallParam");

		 //... Get parameter
		 CXFileText wDataFile = getDirTestFile("setinstall.data");
		 CAdminConfig wAdminConfig = new CAdminConfig();
		 // The config starts empty, so only the keys read from setinstall.data reach the model
		 // processor.
		 wAdminConfig.putAll(CXListUtils.getPropertiesFromFileLowCase(wDataFile));
		 toConsole("DataFile='" + wDataFile.getAbsolutePath() + "'");

		 //... Create file
		 CXFileText wDstFile = getDirTestFile("setinstall.xml");

		 //... Process mdl
		 CAdminProcessorMdl wProcessor = new CAdminProcessorMdl(getToolsEnv(), wAdminConfig);
		 // Turns setinstall.xml.mdl into setinstall.xml using the values held in wAdminConfig.
		 wProcessor.process(wMdl, wDstFile, true);

		 toConsole("File='" + wDstFile.getAbsolutePath() + "'");
		 return wDstFile;
	 }

	//=======================================================================
	//... Get specifics data directory
	//=======================================================================

	private static CXFileDir getDirX3WebDocs() throws Exception {
		return new CXFileDir(PATH_X3WEBADMIN);
	}

	private static CXFileDir getDirLogs() throws Exception {
		return new CXFileDir(PATH_LOGS);
	}

	/**	X3Admin LOG  */
	private static CAdminLog getLogTools() {
		try {
			// The log is opened under PATH_LOGS with the name "Tools" and level 1; any Throwable
			// here yields null instead of breaking class loading.
			return new CAdminLog(getDirLogs(), "Tools", 1);
		} catch (Throwable e ) {
			return null;
		}

	}

	private static CAdminFileContext getToolFileContext(CAdminContext aContext) throws Exception {
		return new CAdminFileContext(aContext, INST_PATH_TOOL, INST_PATH_DATA);
	}

	/**	Create Tools environnemment */
	private static CAdminContext getToolsEnv() throws Exception {

		//... Get environment
		CAdminContext wEnv = new CAdminContext(CAdminListOfManager.class);
		wEnv.setModes(true, true, false);
		wEnv.setLog(sLog, 1);
		wEnv.setLang("FRA");
		// The file context is set last because getToolFileContext takes the context it belongs to;
		// every call returns a new context that nothing else shares.
		wEnv.setFileContext(getToolFileContext(wEnv));
		return wEnv;
	}

	/**	Create test file */
	private static CXFileText getDirTestFile(String aFileName) throws Exception {
		// For example, "setinstall.data" becomes PATH_TEST followed by "\setinstall.data".
		return new CXFileText(PATH_TEST + "\\" + aFileName);
	}

	/**	get Test Dir */
	private static CXFileText getDirTestFile() throws Exception {
		// This is the folder path itself; callers only take its absolute path for the -dir_log and
		// -dir_reply arguments.
		return new CXFileText(PATH_TEST);
	}


	//=======================================================================
	//... Tests 
	//=======================================================================
	/** tests()*/
	static void tests() throws Exception {

		// Parses a small XML string, prints it, reparses the printed form and prints it again so
		// the two can be compared; repository.xml then goes through the same steps.
		CXDomUtils wDom = new CXDomUtils("<a><b>b</b><c>c</c></a>");
		toConsole(wDom.toXml() + "");
		wDom = new CXDomUtils(wDom.toXml());
		toConsole(wDom.toXml() + "");


		CXFileText wDataFile = new CXFileText(PATH_TEST + "\\repository.xml");
		// The file text is cut at "?>" with strRight before it is parsed again.
		String wString = CXStringUtils.strRight(wDataFile.readAll(), "?>");
		toConsole(wString + "");
		wDom = new CXDomUtils(wString);
		toConsole(wDom.toXml() + "");
		// Every run ends here with an exception, so tests never returns normally.
		throw  new Exception("STOP");


	}

	/**	Test scan files  */
	static void testScanFiles() throws Exception {
		// Scans c:\temp\testscan and prints the file count and the list after each sort: default,
		// date both ways, size both ways, reversed, path both ways.
		CXFileDir wDirRefMdls = new CXFileDir("c:\\temp\\testscan");
		CXSortListFiles wSortedList = wDirRefMdls.scanAllFiles();

		toConsole("Sort par défaut - NbFiles=" + wSortedList.size());
		toConsole(wSortedList.toString("\n"));

		wSortedList.sortByDateAsc();
		toConsole("Sort par date Asc - NbFiles=" + wSortedList.size());
		toConsole(wSortedList.toString("\n"));

		wSortedList.sortByDateDesc();
		toConsole("Sort par date Desc - NbFiles=" + wSortedList.size());
		toConsole(wSortedList.toString("\n"));

		wSortedList.sortBySizeAsc();
		toConsole("Sort par taille Asc - NbFiles=" + wSortedList.size());
		toConsole(wSortedList.toString("\n"));

		wSortedList.sortBySizeDesc();
		toConsole("Sort par taille Desc - NbFiles=" + wSortedList.size());
		toConsole(wSortedList.toString("\n"));

		// This reverses the descending size order just applied, which is why its label says
		// ascending size.
		wSortedList.reverseSort();
		toConsole("Reverse Sort par taille (Asc) - NbFiles=" + wSortedList.size());
		toConsole(wSortedList.toString("\n"));

		wSortedList.sortByPathAsc();
		toConsole("Sort par path Asc - NbFiles=" + wSortedList.size());
		toConsole(wSortedList.toString("\n"));

		wSortedList.sortByPathDesc();
		toConsole("Sort par path Desc - NbFiles=" + wSortedList.size());
		toConsole(wSortedList.toString("\n"));
	}

	/**	Test Scan des fichiers texte  */
	static void testScanFilesEncoding() throws Exception {
		// For each text file under c:\temp\x3web: reads the first line, appends it to the file,
		// prints the whole file and then each numbered line with its encoding, and finally reopens
		// the file for writing and writes that first line alone. These steps change the files on
		// disk.
		CXFileDir wDirRefMdls = new CXFileDir("c:\\temp\\x3web");
		CXSortListFiles wList = wDirRefMdls.scanAllTextFiles();
		Iterator<File> wIt = wList.iterator();
		while (wIt.hasNext()) {
			// The cast holds only if scanAllTextFiles fills its list with CXFileText objects.
			CXFileText wF = (CXFileText) wIt.next();
			System.out.println("\n"+wF.getAbsolutePath());

			System.out.println("READ FIRST LINE");
			wF.openReadLine();
			String wFirstLine = wF.readLine();
			System.out.println(wF.getEncoding()+" - "+wFirstLine);
			wF.close();

			// A file whose first read gives null is only read and printed, never written.
			if (wFirstLine != null) {

				System.out.println("APPEND FIRST LINE");
				wF.openAppend();
				wF.writeLine(wFirstLine);
				wF.close();

				System.out.println("READALL");
				System.out.println(wF.readAll());

				System.out.println("READ LINES");
				wF.openReadLine();
				String wTmp = wF.readLine();
				int wCpt = 0;
				while(wTmp != null){
					System.out.println(wCpt++ +" - "+wF.getEncoding()+" - "+wTmp);
					wTmp = wF.readLine();
				}

				wF.close();

				System.out.println("WRITE FIRST LINE");
				wF.openWrite();
				wF.write(wFirstLine);
				wF.writeLine();
				wF.close();
				System.out.println("READALL");
				System.out.println(wF.readAll());

			}
		}
		toConsole("NbFiles=" + wList.size());
	}

	/**	Manager X3BasicMdl tests */
	private static void testManagerMdl() throws Exception {

		logBeginStep("testManagerMdl");

		//... Get parameters
		CAdminConfigAwis wParams = ((CAdminManagerConfig)getToolsEnv().getListOfManager().
				getManager(CAdminManagerConfig.class)).getConfig(false);

		//... Create mdl manager
		CAdminProcessorMdl wMdl = new CAdminProcessorMdl(getToolsEnv(), wParams);

		//... Read source file
		CAdminFileContext wAdminFileContext = (CAdminFileContext) getToolsEnv().getFileContext();
		CXFileText wX3World = wAdminFileContext.getFileX3World(true);
		logWrite("Read X3World=" + wX3World.getAbsolutePath());

		// The stylesheet for httpd.conf is chosen by the Apache version taken from the config.
		CXFileText wConfXsl = wAdminFileContext.getFileModelConfHttpd(wParams.getApacheVersion());
		logWrite("Read Httpd.conf XSL=" + wConfXsl.getAbsolutePath());

		//... Create xsl processor
		CXProcessorXsl wProcess = new CXProcessorXsl(wConfXsl);
		Properties wXslParameters = new Properties();
		wXslParameters.put("WEBSERVERHOST", "webhost.example"); //inutile : done in mdl lang
		wXslParameters.put("SYSTEMTYPE", "linux"); //Only "system" (without  'Xml' as suffix)
		wXslParameters.put("INSTALLVERS", "140");
		wXslParameters.put("INSTALLPATCH", "a15");

		//... Process
		String wData = wMdl.process(wProcess.transformToStr(wX3World, wXslParameters), "httpd.conf");

		//... Process user message
		logWrite("XSl processing=" + (wData != null));
		if (wData !=  null) {

			//... Save resultat
			CXFileText wFile = new CXFileText(PATH_LOGS, "httpresult.txt");
			wFile.writeAll(wData);
			logWrite("Httpd.conf MDL=" + wFile.getAbsolutePath());
		}
		else {
			//... If Error accumulate user message
			logWrite("Message list\n" +
			wMdl.getContext().getReplyMsgStr());
		}
		logEndStep();
	}

	//--------------------------------------------------------------------------------------
	/**	Describe the replacement of aOld by aNew in the line of aContent containing aIndex  */
	static String readJavaLine(String aOld, String aNew, String aContent, int aIndex) {
		// Cuts the line around aIndex, from the newline before it up to the next newline. A
		// newline is needed on each side, or substring throws. Example: aContent "a\nfoo x\nb"
		// with aIndex 4 gives indexes 1 and 7, so the slice is "\nfoo x" before trimming.
		String wLine = aContent.substring(aContent.lastIndexOf('\n', aIndex), aContent.indexOf('\n', aIndex));
		wLine = CXStringUtils.strFullTrim(wLine);
		// The result has three CRLF-ended lines: aOld with aIndex, the trimmed line, and that line
		// with aOld replaced by aNew.
		return "\t\t" + aOld + "\t" + aIndex +
		"\r\n\t\t\t" + wLine +
		"\r\n\t\t\t" + CXStringUtils.strReplaceAll(wLine, aOld, aNew) + "\r\n";
	}

	/**	Test RunCommand */
	static void testRumCommand() {

		// The Apache strings and "cmd" are replaced before use, so the commands run are: start the
		// service, stop it, stop it again, then stop a service name ending in "xx", labelled
		// abnormal.
		String w1 = "C:\\Program Files\\Apache Group\\Apache2\\bin\\Apache.exe -n apache2 -k stop";
		String w2 = "C:\\Program Files\\Apache Group\\Apache2\\bin\\Apache.exe -n apache2 -k start";
		String w3 = "cmd";
		w1 = "net start Ixvodex_X3WebHead";
		w2 = "net stop Ixvodex_X3WebHead";
		w3 = "net stop Ixvodex_X3WebHead";
		String w4 = "net stop Ixvodex_X3WebHeadxx";


		//... Process
		CXOSCommand wCmd = new CXOSCommand(w1);
		logBeginStep("Launch " + wCmd.getCommandLine());
		// Each command gets the same 15000 argument, and its toString is logged inside its own
		// step.
		wCmd.run(15000);
		logWrite(wCmd.toString());
		logEndStep();

		//... Process 2
		wCmd = new CXOSCommand(w2);
		logBeginStep("Launch " + wCmd.getCommandLine());
		wCmd.run(15000);
		logWrite(wCmd.toString());
		logEndStep();

		//... Process 3
		wCmd = new CXOSCommand(w3);
		logBeginStep("Launch " + wCmd.getCommandLine());
		wCmd.run(15000);
		logWrite(wCmd.toString());
		logEndStep();

		//... Process 3 anormal
		wCmd = new CXOSCommand(w4);
		logBeginStep("Launch " + wCmd.getCommandLine());
		wCmd.run(15000);
		logWrite(wCmd.toString());
		logEndStep();
	}

	static void testTokenizer() {
		String wStr = "dd$$??AA??$$$$??BB??$$/$$??CC??$$";
		// StringTokenizer takes "$$" as a set of delimiter characters and drops empty tokens, so
		// this prints 'dd', '??AA??', '??BB??', '/', '??CC??'.
		StringTokenizer wSt = new StringTokenizer(wStr, "$$", false);
		while (wSt.hasMoreTokens()) toConsole("'" + wSt.nextToken() + "'");
	}
	static void testAdminDir()  throws Exception {
		CXFileDir wDir = getDirX3WebDocs();
		toConsole("Dir " + wDir.getAbsolutePath() + " exists=" + wDir.exists()+"");
	}

	static void testRepository(CAdminContext aContext) throws Exception {

		//... Get repository
		CAdminRepository wRep = getToolFileContext(aContext).getRepository();
		//... Get field
		if (wRep instanceof CAdminRepository) {
		}

		toConsole("refreshConfig");

		// The config manager comes from a new context built by getToolsEnv, not from aContext, and
		// refreshConfig is called with true.
		CAdminManagerConfig wConfigMgr = (CAdminManagerConfig)getToolsEnv().getListOfManager().getManager(CAdminManagerConfig.class);
		wConfigMgr.refreshConfig(true);

	}

	/**	ToConsole  */
	public static void toConsole(String aText) {
		// The text always goes to stdout, and to the log only when sLog was opened.
		System.out.println(aText);
		if (sLog != null) sLog.logWrite(aText);
	}
	/**	Log Write */
	public static void logWrite(String aText) {
		if (sLog != null) sLog.logWrite(aText);
	}
	/**	Log Write descr */
	public static void logWriteDescr(String aId, String aValue) {
		logWrite(CStringFacilities.toStringDescr(aId, aValue));
	}
	/** Log write String of Description */
	public static void logWrite(Set<Map.Entry<Object, Object>> aSet, String aText) {
		// A null set writes nothing; otherwise each entry's toString is written on its own line
		// inside a step named aText.
		if (aSet != null) {
			logBeginStep(aText);
			Iterator<Map.Entry<Object,Object>> wIt = aSet.iterator();
			while (wIt.hasNext()) {
				Map.Entry<Object,Object> wEnt = wIt.next();
				logWrite(wEnt.toString());
			}
			logEndStep();
		}
	}
	/**	Log BeginStep */
	public static void logBeginStep(String aText) {
		if (sLog  != null) sLog.logBeginStep(aText);
	}
	/**	Log EndStep */
	public static String logEndStep() {
		// Returns "" in every case, so appending its result to a string leaves the string
		// unchanged.
		if (sLog != null) sLog.logEndStep();
		return "";
	}


}
