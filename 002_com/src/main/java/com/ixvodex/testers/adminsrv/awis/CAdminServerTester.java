package com.ixvodex.testers.adminsrv.awis;

import com.ixvodex.adminsrv.awis.main.CAdminServerMain;
import com.ixvodex.adminsrv.awis.utilities.CAdminCmdMain;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlFormater;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Console de test du service d'admin.
 * 
 * Exemple d'utilisation:
 * 
 * ->do setinstall dump
 * 
 * Cela exécute la commande "setinstall" soit cmd_setinstall.xml et lit les
 * logs dans le fichier cmd_setinstall.log
 * 
 * Le paramètre "dump" indique que l'on veut afficher le fichier réponse sur
 * la console.
 * 
 * 
 * - cmds
 * 
 * répertoire des fichiers des commandes
 * 
 * - logs
 * 
 * répertoire des fichiers des logs
 * 
 */
public class CAdminServerTester extends CConsoleTester
{

  /**
   * All tester paths are fixed at class load from user.dir. With user.dir=/w the command directory
   * is /w/files/ADXADMIN/SIMUL/cmds.
   */
  final static String PATH_TESTER = System.getProperty("user.dir") + "/files";
  final static String PATH_TESTER_CONSOLE = PATH_TESTER + "/ADXADMIN/SIMUL";
  final static String PATH_TESTER_CONSOLE_CMDS = PATH_TESTER_CONSOLE + "/" + "cmds";
  final static String PATH_TESTER_CONSOLE_LOGS = PATH_TESTER_CONSOLE + "/" + "logs";
  final static String PATH_TESTER_CONSOLE_REPLIES = PATH_TESTER_CONSOLE + "/" + "replies";
  final static String PATH_TESTER_CONSOLE_ENDS = PATH_TESTER_CONSOLE + "/" + "ends";
  /**
   * These are names of system properties, not paths. They are read through validRootPath and must
   * be passed with -D, or every path-dependent command fails.
   */
  final static String PATH_TESTER_DATA_PROP = "ixvodex.x3web.install.approot";
  final static String PATH_TESTER_TOOL_PROP = "ixvodex.x3web.install.progroot";
  final static String SUBPATH_TESTER_TOOL_ADXADMIN = "/TOOLS/ADXADMIN";
  final static String SUBPATH_SOFTS_TOMCAT = "/SOFTS/TOMCAT";
  final static String SUBPATH_SOFTS_JVM = "/SOFTS/JVM";
  final static String SUBPATH_SOFTS_HTTPD = "/SOFTS/HTTPD";
  /**
   * This is set only in main, so it stays null if the class is started another way.
   */
  static String PATH_TEMP = null;

  static private final String INFO_VERSION = "Juliet";
  static private final String[] INFO_CORRECTIONS = new String[0];

  static private final String CMDE_GEN = "gen";
  static private final String CMDE_PATHS = "paths";
  static private final String CMDE_PARAMS = "params";
  static private final String CMDE_DO = "do";

  static private final String FILE_PATH_XLS = "xrepository.xls";
  static private final String FILE_PATH_REPOSITORY = "ADXADMIN/xrepository.xml";
  static private final String FILE_PATH_DATATYPE = "ADXADMIN/xrepositorydatatypes.xml";

  // -------------------------------------------------------------------
  // main
  // -------------------------------------------------------------------
  static public void main(String[] args)
  {
    try
    {
      // The temporary file only serves to find the system temp directory. This is done before the
      // tester starts, so "paths" and "gen" can already use it.
      PATH_TEMP = File.createTempFile("CAdminServerTester", "log").getParent();
      CConsoleTester.main(new CAdminServerTester(args));

    }
    catch (Throwable t)
    {
      System.out.println("main(): EXCEPTION\n");
      System.out.println(CException.eInString(t));
      System.exit(1);
    }
  }

  // -------------------------------------------------------------------
  // Object
  // -------------------------------------------------------------------
  public CAdminServerTester(String[] args) throws CTesterException
  {
    super(args);
  }

  private void addTraceParamsToArgs(ArrayList<String> aArgs)
  {
    // Trace options are forwarded only when tracing is active and a trace client exists. This adds
    // four option/value pairs, so the server traces to the same host, port and level.
    if ((pTracer.getLevel() > 0) && pTracer.hasTraceCli())
    {
      aArgs.add("-traceon");
      aArgs.add("on");
      aArgs.add("-tracehost");
      aArgs.add(pTracer.getTraceCli().getDefaultHost());
      aArgs.add("-traceport");
      aArgs.add(String.valueOf(pTracer.getTraceCli().getDefaultPort()));
      aArgs.add("-tracelevel");
      aArgs.add(String.valueOf(pTracer.getLevel()));
    }
  }

  /**
   * Override: construire l'aide.
   */
  @Override
  protected void buildHelp(StringBuilder aHelp)
  {
    super.buildHelp(aHelp);
    addHelpTitle(aHelp, "Les commandes du tester du service d'admin");

    addHelpLine(aHelp, CMDE_PATHS);
    addHelpSubLine(aHelp, "Affiche les chemins connus de l'application de test.");

    addHelpLine(aHelp, CMDE_DO, " [[aCmde] \"dump\" ]");
    addHelpSubLine(aHelp, "exemple: " + CMDE_DO + " setinstall");
  }

  private void cleanCmdFile(CXFileText aGeneratedCmdFile) throws Exception
  {
    if (aGeneratedCmdFile != null)
    {
      addLineFormated("Delete commande file:[%s]", aGeneratedCmdFile.getAbsolutePath());
      aGeneratedCmdFile.delete();
    }
  }

  /**
   * Launch process server with the given command (getconfig by default). If
   * parameter dumpReply is true then dump file reply is shown in console.
   */
  private void displayDo(String aCommandLine, StringTokenizer aST)
  {
    // A bare "do" runs getconfig, which means cmd_getconfig.xml.
    String wAdminCommand = "getconfig";
    if (aST.hasMoreTokens())
    {
      wAdminCommand = aST.nextToken();
    }
    boolean wDumpReply = false;
    if (aST.hasMoreTokens())
    {
      // Le dump est actif si il y a "dump" sans tenir compte des majuscules et
      // des minuscules.
      // ---------------------------------------------------------------
      wDumpReply = aST.nextToken().toLowerCase().contains("dump");
    }
    launchAdminRequest(wAdminCommand, wDumpReply);
  }

  /**
   * Execution de la commande de génération du modèle xrepository.xml depuis le
   * fichier excel.
   */
  private void displayGenerate(String aCommandLine, StringTokenizer aST)
  {
    addLine(CMDE_GEN);
    try
    {
      CXFile wFileXls = new CXFile(PATH_TESTER, FILE_PATH_XLS);
      CXFile wFileDirectory = new CXFile(PATH_TESTER, FILE_PATH_REPOSITORY);
      CXFile wFileDataTyp = new CXFile(PATH_TESTER, FILE_PATH_DATATYPE);

      // The generation log goes to the system temp directory, not to the console logs directory.
      CXFileDir wLogDir = new CXFileDir(PATH_TEMP);

      LauchAdminProcessCommand(wFileXls, wFileDirectory, wFileDataTyp, wLogDir);

      CXFileText wFileLog = new CXFileText(PATH_TEMP, "log_setreposit_debug.log");
      // The debug log is copied into the trace only when call tracing is on and the file exists.
      // Each line is traced at level 1.
      if (pTracer.isTraceCallsOn() && wFileLog.exists())
      {
        addLine("log dumped in trace.");
        StringTokenizer wST = new StringTokenizer(wFileLog.readAll(), "\n");
        while (wST.hasMoreTokens())
        {
          pTracer.trace(this, 1, wST.nextToken());
        }
      }

    }
    catch (Throwable t1)
    {
      addLine(t1);
    }
    addLineAndPrompt(CMDE_GEN);
  }

  /**
   * Afficher les paths utilisés par la solution.
   */
  private void displayPaths(String aCommandLine, StringTokenizer aST)
  {
    try
    {
      addLineDescr("TEMP", PATH_TEMP);
      addLineDescr("TESTER", PATH_TESTER);
      addLineDescr("CONSOLE", PATH_TESTER_CONSOLE);
      addLineDescr("CMDS", PATH_TESTER_CONSOLE_CMDS);
      addLineDescr("LOGS", PATH_TESTER_CONSOLE_LOGS);
      addLineDescr("REPLIES", PATH_TESTER_CONSOLE_REPLIES);
      addLineDescr("DATA", getDataRootPath());
      addLineDescr("TOOL", getToolRootPath());
      addLineDescr("X3ADMIN", getToolAdxadminPath());
      super.addLineAndPrompt(1, "OK");
    }
    catch (Exception e)
    {
      addLine(e);
      addLineAndPrompt(1, "KO");
    }
  }

  /**
   * Détecter les paramètres du système.
   */
  private void displayParams(String aCommandLine, StringTokenizer aST)
  {
    try
    {
      addLineDescr("ip", getIP());
      addLineDescr("hostname", getHostName());
      addLineDescr("computername", getComputerName());
      addLineDescr("softs.jvm", getSoftsJvmPath());
      addLineDescr("softs.httpd", getSoftsHttpdPath());
      addLineDescr("softs.tomcat", getSoftsTomcatPath());
      addLineDescr("AdminRuntime", getAdminRuntimePath());
      super.addLineAndPrompt(1, "OK");
    }
    catch (Exception e)
    {
      addLine(e);
      addLineAndPrompt(1, "KO");
    }
  }

  @Override
  public void disposeTester()
  {
    super.disposeTester();
  }

  /**
   * Parcourir le fichier réponse depuis le fichier indiqué et l'afficher sur la
   * console.
   */
  private void dumpReply(String aReplyFileName) throws Exception
  {
    CXDomUtils wReplyDom = new CXDomUtils(new CXFileText(PATH_TESTER_CONSOLE_REPLIES, aReplyFileName));
    CXmlFormater wXmlFormater = new CXmlFormater();
    addLine(wXmlFormater.format(CDomFacilities.toXml(wReplyDom.getDom())));
  }

  /**
   * Simuler les options de cadmin.
   */
  private CAdminConfig getAdminConfig() throws Exception
  {
    CAdminConfig wConfig = new CAdminConfig();

    // The alias is the uppercased host name.
    wConfig.setProperty("all.web.webserveralias", getComputerName());
    wConfig.setProperty("all.control.installvers", "SAFE WebSrv v1");
    wConfig.setProperty("all.control.systemtype", "windows");
    wConfig.setProperty("all.control.systemarch", "x86");
    wConfig.setProperty("all.host.language", "FRA");
    wConfig.setProperty("all.host.localhost", getHostName());
    wConfig.setProperty("all.host.installdatapath", getDataRootPath());
    wConfig.setProperty("all.host.installtoolspath", getToolRootPath());
    // Owners and groups are left empty, and so are the IIS and WAS values, because the simulated
    // setup is Apache plus Tomcat.
    wConfig.setProperty("all.host.ownerdata", "");
    wConfig.setProperty("all.host.ownerdata.group", "");
    wConfig.setProperty("all.host.ownertools", "");
    wConfig.setProperty("all.host.ownertools.group", "");
    wConfig.setProperty("all.host.adminruntimepath", getAdminRuntimePath());

    wConfig.setProperty("all.control.embededsofts", "yes");
    wConfig.setProperty("all.jvm.javapath", getSoftsJvmPath());
    wConfig.setProperty("all.control.managedservices", "yes");
    wConfig.setProperty("all.control.httpservertype", "apache");
    wConfig.setProperty("all.apache.apacheroot", getSoftsHttpdPath());
    wConfig.setProperty("all.apache.apacheversion", "2.2");
    wConfig.setProperty("all.iis.websitename", "");
    wConfig.setProperty("all.iis.iisversion", "");
    wConfig.setProperty("all.control.servletcontainertype", "tomcat");
    wConfig.setProperty("all.tomcat.tomcatroot", getSoftsTomcatPath());
    wConfig.setProperty("all.was.wasappserverdir", "");
    wConfig.setProperty("all.was.waseclipsebase", "");

    return wConfig;
  }

  /**
   * Le hostName du système, en majuscules.
   */
  private String getComputerName() throws Exception
  {
    return getHostName().toUpperCase();
  }

  /**
   * Override: corrections liés à cette version.
   */
  @Override
  public String[] getCorrections()
  {
    return INFO_CORRECTIONS;
  }

  /**
   * Le répertoire racine installation des données de l'instance.
   */
  private String getDataRootPath() throws Exception
  {
    return validRootPath(PATH_TESTER_DATA_PROP);
  }

  /**
   * Le nom canonique de cette machine.
   */
  private String getIP() throws Exception
  {
    InetAddress wInetAddress = InetAddress.getLocalHost();
    return wInetAddress.getCanonicalHostName();
  }

  /**
   * Le hostName du système.
   */
  private String getHostName() throws Exception
  {
    InetAddress wInetAddress = InetAddress.getLocalHost();
    return wInetAddress.getHostName();
  }

  /**
   * Le répertoire ADXADMIN des outils : <progroot>/TOOLS/ADXADMIN
   */
  private String getToolAdxadminPath() throws Exception
  {
    return getToolRootPath() + SUBPATH_TESTER_TOOL_ADXADMIN;
  }

  /**
   * Le répertoire de la JVM sous le répertoire des outils.
   */
  private String getSoftsJvmPath() throws Exception
  {
    return getToolRootPath() + SUBPATH_SOFTS_JVM;
  }

  /**
   * Le répertoire du serveur HTTP sous le répertoire des outils.
   */
  private String getSoftsHttpdPath() throws Exception
  {
    return getToolRootPath() + SUBPATH_SOFTS_HTTPD;
  }

  /**
   * Le répertoire de Tomcat sous le répertoire des outils.
   */
  private String getSoftsTomcatPath() throws Exception
  {
    return getToolRootPath() + SUBPATH_SOFTS_TOMCAT;
  }

  /**
   * Le répertoire courant de travail associé à cet environnement, créé s'il
   * n'existe pas.
   */
  private String getAdminRuntimePath() throws Exception
  {
    // This directory sits beside the tools root, not under it. Progroot /opt/x/tools gives
    // /opt/x/ADXADMIN/inst.
    CXFileDir wDir = new CXFileDir(getToolRootPath());
    wDir = wDir.getParentDirectory();
    wDir = new CXFileDir(wDir, "ADXADMIN");
    wDir = new CXFileDir(wDir, "inst");
    // It is created on first use, so even "params" or building a command file can create the
    // directory.
    if (!wDir.exists())
    {
      wDir.createHierarchy();
    }
    return wDir.getAbsolutePath();
  }

  /**
   * Le répertoire d'installation des outils.
   */
  private String getToolRootPath() throws Exception
  {
    return validRootPath(PATH_TESTER_TOOL_PROP);
  }

  /**
   * Override: description version.
   */
  @Override
  public String getVersion()
  {
    return INFO_VERSION;
  }

  /**
   * Override: initialisation du tester.
   */
  @Override
  public void initTester() throws CException
  {
    super.initTester();
  }

  /**
   * Lancer la génération du fichier xrepository.xml
   * 
   * -c setreposit -src <xls> -rep <xml> -types <datatypes> -log <dir>
   */
  private void LauchAdminProcessCommand(CXFile aXlsFile, CXFile aXmlFile, CXFile aDataTypeFile, CXFileDir aLogDir)
  {
    ArrayList<String> wArgs = new ArrayList<String>();

    wArgs.add("-c");
    wArgs.add("setreposit");
    wArgs.add("-src");
    wArgs.add(aXlsFile.getAbsolutePath());
    wArgs.add("-rep");
    wArgs.add(aXmlFile.getAbsolutePath());
    wArgs.add("-types");
    wArgs.add(aDataTypeFile.getAbsolutePath());
    wArgs.add("-log");
    wArgs.add(aLogDir.getAbsolutePath());

    addTraceParamsToArgs(wArgs);
    // The generator runs inside this JVM and returns before the log dump in displayGenerate.
    CAdminCmdMain.main(wArgs.toArray(new String[0]));
  }

  /**
   * Run Admin Process arguments to define instance and liste of command to
   * execute.
   */
  private void launchAdminProcessServer(String aCmdFileName, String aReplyFileName, String aLogFileName)
    throws Exception
  {
    ArrayList<String> wArgs = new ArrayList<String>();

    wArgs.add("-l");
    wArgs.add("FRA"); // langue
    wArgs.add("-t");
    wArgs.add(getToolRootPath()); // path tool
    wArgs.add("-d"); // data
    wArgs.add(getDataRootPath()); // path
    wArgs.add("-p"); // commande xml
    // The command file is given as a full path. The reply file is given as a bare name, next to
    // -dir_reply.
    wArgs.add(PATH_TESTER_CONSOLE_CMDS + File.separatorChar + aCmdFileName); // file
    wArgs.add("-r"); // file reponse
    wArgs.add(aReplyFileName);
    wArgs.add("-n");
    wArgs.add("100");
    wArgs.add("-dir_log");
    wArgs.add(PATH_TESTER_CONSOLE_LOGS); // directory loggs
    wArgs.add("-dir_reply");
    wArgs.add(PATH_TESTER_CONSOLE_REPLIES); // directory replies
    wArgs.add("-dvlp");
    wArgs.add("-noexit");
    wArgs.add("-end");
    wArgs.add("-dir_end");
    wArgs.add(PATH_TESTER_CONSOLE_ENDS);

    addTraceParamsToArgs(wArgs);
    // The server runs in this JVM. launchAdminRequest then reads logs/cmd_<command>.log and may
    // read the reply, so both must exist once this returns.
    CAdminServerMain.main(wArgs.toArray(new String[0]));
  }

  /**
   * Launch command proper
   * 
   * @param aAdminCommand
   *          : set of command to read from command xml config file.
   * @param aDumpReply
   *          : If true then print to console xml command reply.
   */
  private void launchAdminRequest(String aAdminCommand, boolean aDumpReply)
  {

    addLineFormated("Command:[%s]", aAdminCommand);

    try
    {
      // Cmd file
      // --------
      String wCmdFileName = "cmd_" + aAdminCommand + ".xml";
      // This is non-null only when the file was just built from its .mdl model.
      CXFileText wNewCmdFile = validCmdFile(wCmdFileName);

      // Reply file
      // ----------
      String wReplyFileName = "cmd_" + aAdminCommand + "_xreply.xml";

      // Reply log
      // --------
      String wLogFileName = "cmd_" + aAdminCommand + ".log";

      launchAdminProcessServer(wCmdFileName, wReplyFileName, wLogFileName);

      String wLog = CFileFacilities.getFileDataString(PATH_TESTER_CONSOLE_LOGS + File.separatorChar + wLogFileName);

      addLine(wLog);

      // Only a generated file is deleted, so the next run rebuilds it from the model with current
      // values. A command file already on disk is kept.
      cleanCmdFile(wNewCmdFile);

      if (aDumpReply)
      {
        dumpReply(wReplyFileName);
      }
      super.addLineAndPrompt(1, "OK");
    }
    catch (Exception e)
    {
      addLine(1, CException.eInString(e, '\n'));
      addLineAndPrompt(1, "KO");
    }
  }

  @Override
  public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST)
  {

    boolean wKnownCommand = true;
    // Names are compared ignoring case, so "DO" and "do" are the same.
    if (CMDE_DO.equalsIgnoreCase(aCommand))
    {
      displayDo(aLine, aST);
    }
    else
    if (CMDE_GEN.equalsIgnoreCase(aCommand))
    {
      displayGenerate(aLine, aST);
    }
    else
    if (CMDE_PATHS.equalsIgnoreCase(aCommand))
    {
      displayPaths(aLine, aST);
    }
    else
    if (CMDE_PARAMS.equalsIgnoreCase(aCommand))
    {
      displayParams(aLine, aST);
    }
    else
    {
      wKnownCommand = false;
    }

    return wKnownCommand;
  }

  /**
   * Construire le fichier des commandes si pas trouvé. Le fichier à créer
   * s'apelle cmd_<nomfichier>.xml Si on ne trouve pas le fichier, on lit son
   * modèle => cmd_<nomfichier>.xml.mdl
   * 
   * @return le fichier généré, ou null s'il existait déjà
   */
  private CXFileText validCmdFile(String aCmdFileName) throws Exception
  {
    boolean wGeneraterdCmdFile = false;

    CXFileText wCmdFile = new CXFileText(PATH_TESTER_CONSOLE_CMDS, aCmdFileName);
    // An existing command file is used as is. Its model is only read when the file is missing.
    if (!wCmdFile.exists())
    {
      CXFileText wCmdModelFile = new CXFileText(PATH_TESTER_CONSOLE_CMDS, aCmdFileName + ".mdl");
      if (!wCmdModelFile.exists())
      {
        throw new CException("unable to build [%s] command file. Model does'nt exist.",
            new Object[] { aCmdFileName });
      }

      wCmdModelFile.copyTo(wCmdFile, true);
      addLineFormated("Duplicate model :[%s]", wCmdModelFile.getAbsolutePath());

      // The copied model is processed with the simulated configuration from getAdminConfig, then
      // written back over the copy.
      String wStr = wCmdFile.readAll();
      CAdminProcessorMdl wProcessorMdl = new CAdminProcessorMdl(new CAdminContext(), getAdminConfig());
      wStr = wProcessorMdl.process(wStr);
      addLineFormated("generatedFile :\n%s", wStr);
      wCmdFile.writeAll(wStr);
      wGeneraterdCmdFile = true;
    }

    return wGeneraterdCmdFile ? wCmdFile : null;
  }

  /**
   * Extraire le répertoire défini dans les propriétés systèmes
   * 
   * @param aPathProp
   *          : nom de la propriété système
   */
  private String validRootPath(String aPathProp) throws Exception
  {
    String aPath = System.getProperty(aPathProp);
    // An empty value is treated the same as a missing property.
    if ((aPath != null) && (aPath.length() != 0))
    {
      return aPath;
    }

    String wMess = String.format("Unable to find the property value [%s]. Verify your jvm arguments.", aPathProp);
    throw new Exception(wMess);
  }
}
