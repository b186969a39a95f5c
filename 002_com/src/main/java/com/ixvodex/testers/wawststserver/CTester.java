/*
 * Runs a console tester that drives a Tsvc server through typed commands. monitorCommand passes
 * each command word to a display method. The create command builds the server and keeps it in
 * pTsvcServer; query, delete, call, descr and destroy all require that server, which
 * verifTsvcServer checks. Each server command reads positional tokens into a CTesterParams, turns
 * them into a CTsvcHeaderCtx, calls the server and prints the result. initTester builds a trace
 * channel from the program arguments. The shared pExecAuto counter switches commands into auto
 * mode, where the closing prompt is dropped and output after the first cycle is muted.
 */
package com.ixvodex.testers.wawststserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFormatedLog;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.wawststserver.main.CTsvcHeaderCtx;
import com.ixvodex.x3web.wawststserver.main.CTsvcResult;
import com.ixvodex.x3web.wawststserver.main.CTsvcServer;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class CTester extends CConsoleTester {
   /**
    * buildTesterParams matches this token against the user position ignoring case and replaces it
    * with EMPTY, so "Anonymous" sends an empty user code.
    */
   static final String ANONYMOUS = "anonymous";
   // Ordre de l'utilisateur sur la ligne de commande ...
   private static final String CMDE_AUTO = "auto"; // jouer des commandes de
                                                   // maniére automatique ...
   private static final String CMDE_AUTOAFTER = "afterauto"; // AUTOEXEC
                                                             // (afterauto)
   private static final String CMDE_AUTOBEFORE = "beforeauto"; // AUTOEXEC
                                                               // (beforeauto)
   private static final String CMDE_AUTOEXEC = "autoexec";
   /**
    * monitorCommand compares these words with equals, so command words are case-sensitive.
    */
   private static final String CMDE_CREATE = "create";
   private static final String CMDE_DESTROY = "destroy";
   private static final String CMDE_LIST_QUERY = "query";
   private static final String CMDE_OBJ_DELETE = "delete";
   private static final String CMDE_SAMPLE = "sample";
   private static final String CMDE_SPGM_CALL = "call";
   private static final String CMDE_SPGM_DESCR = "descr";

   /**
    * Holds the parameters for one server command; buildTesterParams fills it by position, and
    * these initialisers are the defaults kept when a token is absent or NO_PARAM. It is a
    * non-static inner class, so it needs an enclosing CTester instance.
    */
   class CTesterParams {
      /**
       * Key values separated by '^'; an empty string gives no keys at all.
       */
      String pKeys = "";
      String pLang = "FRA";
      String pPoolAlias = "SUPERV";
      /**
       * buildCTsvcHeaderCtx treats any value other than exactly "OFF" as trace on, so "off" in
       * lower case switches tracing on.
       */
      String pTrace = "OFF";
      String pUser = "OG1";
      /**
       * Left empty here; buildTesterParams always replaces it with the calling command's default
       * alias before reading the token.
       */
      String pWebSvcAlias = "";

      /**
       * Splits pKeys on '^' and stores the pieces under the keys "0", "1", and so on, in order:
       * "A^B" gives {0=A, 1=B}. StringTokenizer skips empty pieces, so "A^^B" gives the same two
       * entries. A null or empty pKeys returns an empty Properties.
       */
      Properties getKeysProperties() {
         Properties wKeys = new Properties();
         if (pKeys != null && pKeys.length() > 0) {
            StringTokenizer wST = new StringTokenizer(pKeys, "^");
            int wI = 0;
            while (wST.hasMoreTokens()) {
               wKeys.setProperty(String.valueOf(wI), wST.nextToken());
               wI++;
            }
         }
         return wKeys;
      }
   }

   /********************************************************************************
    ********************************************************************************
    ****************** Variables et constantes de CTester ******************
    ********************************************************************************
    *******************************************************************************/
   private static final String[] CORRECTIONS =
      {
         "2005-02-15: Crï¿½ation de la classe CTesterModel",};
   static final String EMPTY = "";
   /**
    * verifTsvcServer takes EXIST for "server must exist" and !EXIST for "server must not exist
    * yet".
    */
   static final boolean EXIST = true;
   /**
    * A "-" token keeps the default for its position, so a later positional parameter can be given
    * without restating earlier ones.
    */
   static final String NO_PARAM = "-";
   static final String NONE = "none";
   /**
    * Used as both the trace client title and the trace channel name in initTester.
    */
   static final String TESTER_TITLE = "STSVC";
   private static final String VERSION = "2005-02-15";

   /*
    * Methode pour le lancement directe du tester.
    *
    * @param args Liste des arguments.
    */
   public static void main(String[] args) {
      // Any Throwable from construction or from the console loop is printed, and the process exits
      // with status 1.
      try {
         CConsoleTester.main(new CTester(args));
      } catch (Throwable e) {
         System.out.println("main(): EXCEPTION\n");
         System.out.println(CException.eInString(e));
         System.exit(1);
      }
   }

   /********************************************************************************
    ****************** Exemple de variables et méthodes privées *****************
    *******************************************************************************/

   /** 0 en mode normal, indique le nombre de lancements automatiques ... */
   private int pExecAuto = 0;

   /**
    * Set in initTester and closed in disposeTester; it stays null when initTester fails or gets
    * too few arguments.
    */
   private CTraceCliChanel pTraceChanel = null;
   private CTraceCli pTraceCli = null;
   /**
    * Starts as the null tracer so that every pTracer call works before initTester, or without it;
    * initTester replaces it with the channel only on full success.
    */
   private ITracer pTracer = CTracerNull.getInstance();

   /**
    * Null until create succeeds and set back to null by destroy; verifTsvcServer tests this field
    * to allow or refuse each server command.
    */
   CTsvcServer pTsvcServer = null;

   /*
    * Constructeur du tester.
    *
    * @param aArgs Liste des arguments.
    *
    * @exception CTesterException Erreur lors de la création.
    */
   public CTester(String[] aArgs) throws CTesterException {
      super(aArgs); // ! NE SURTOUT PAS ENLEVER !
   }

   /********************************************************************************
    ****************** Surcharge de méthodes de la classe mére. *****************
    *******************************************************************************/

   /**
    * Imprime la ligne, uniquement lors du premier run automatique.
    *
    * @param aString Contenu de la ligne à imprimer.
    */
   @Override
   public void addLine(int aGravite, String aString) {
      // isFirstRunAuto is true both in interactive mode (pExecAuto 0) and in the first auto cycle
      // (1), so only cycles 2 and above are silenced. displayAuto calls super.addLine directly to
      // get past this filter.
      if (isFirstRunAuto()) {
         super.addLine(aGravite, aString);
      }
   }

   /**
    * imprime le texte, uniquement lors du premier run automatique.
    *
    * @param aString Le texte à imprimer.
    */
   @Override
   public void addText(int aGravite, String aString) {
      // Uses the same filter as addLine, so text from auto cycles 2 and above is dropped.
      if (isFirstRunAuto()) {
         super.addText(aGravite, aString);
      }
   }

   /**
    * Copies the four header fields out of the parsed parameters; the web service alias and keys
    * are not part of the header.
    */
   private CTsvcHeaderCtx buildCTsvcHeaderCtx(CTesterParams aParams) {
      return buildCTsvcHeaderCtx(
         aParams.pPoolAlias,
         aParams.pUser,
         aParams.pLang,
         aParams.pTrace);
   }

   /**
    * Fills a new header with pool alias, user code, language and the no-argument password setter.
    * It then applies the trace settings, where only an exact "OFF" leaves the switches off.
    */
   private CTsvcHeaderCtx buildCTsvcHeaderCtx(
      String wPoolAlias,
      String wUser,
      String wLang,
      String wTrace) {
      CTsvcHeaderCtx wHeaderCtx = new CTsvcHeaderCtx();
      wHeaderCtx.setPoolAlias(wPoolAlias);
      wHeaderCtx.setCodeUser(wUser);
      wHeaderCtx.setPassword();
      wHeaderCtx.setCodeLang(wLang);
      if (!"OFF".equals(wTrace)) {
         wHeaderCtx.setAdxwssTraceOn();
      }
      // Trace sizes, the Ixvodex trace level and the debug host are set whether or not tracing is
      // on. Only the on/off switches depend on pTrace.
      wHeaderCtx.setAdxwssTraceSize(131072);
      if (!"OFF".equals(wTrace)) {
         wHeaderCtx.setIxvodexTraceOn();
      }
      wHeaderCtx.setIxvodexTraceLevelInOut();
      wHeaderCtx.setIxvodexTraceSize(8);
      if (!"OFF".equals(wTrace)) {
         wHeaderCtx.setIxvodexDebugOn();
      }
      wHeaderCtx.setIxvodexDebugHost("debughost.example");
      return wHeaderCtx;
   }

   /*
    * Methode construisant le texte d'aide.
    */
   @Override
   protected void buildHelp(StringBuilder aHelp) {
      // Calls the base help first, so the base text comes before the entries appended here.
      super.buildHelp(aHelp); // ! NE SURTOUT PAS ENLEVER !
      // Only sample and auto are described in the help text; the other command words still work
      // through monitorCommand.
      aHelp.append(CMDE_SAMPLE).append("\t exemple de commande.\n");

      aHelp.append(CMDE_AUTO).append('\n');
      aHelp.append("\t 2 paramï¿½tres: \n");
      aHelp.append("\t - nombre de cycles. (1 par dï¿½faut) \n");
      aHelp.append("\t - nombre de formateur en parallï¿½le. (1 par dï¿½faut) \n");
   }

   /**
    * Reads at most five tokens in a fixed order: pool alias, web service alias, user, language and
    * trace. Each value is echoed with addLineDescr. Example "- - anonymous ENG" with default
    * "OAUS" gives SUPERV, OAUS, empty user, ENG, OFF. Any tokens after the fifth stay in aST for
    * the caller, and delete reads its keys from there.
    */
   private CTesterParams buildTesterParams(
      StringTokenizer aST,
      String aDefaultWebSvcAlias) {
      CTesterParams wParams = new CTesterParams();

      if (aST.hasMoreTokens()) {
         String wStr = aST.nextToken();
         wParams.pPoolAlias = NO_PARAM.equals(wStr) ? wParams.pPoolAlias : wStr;
      }
      addLineDescr("PoolAlias", wParams.pPoolAlias);

      // The command's default is set before the token is read, so a "-" keeps that default rather
      // than an empty alias.
      wParams.pWebSvcAlias = aDefaultWebSvcAlias;
      if (aST.hasMoreTokens()) {
         String wStr = aST.nextToken();
         wParams.pWebSvcAlias =
            NO_PARAM.equals(wStr) ? wParams.pWebSvcAlias : wStr;
      }
      addLineDescr("WebSvcAlias", wParams.pWebSvcAlias);

      if (aST.hasMoreTokens()) {
         String wStr = aST.nextToken();
         // The anonymous test runs before the NO_PARAM test, so "anonymous" always becomes an
         // empty user, while "-" keeps OG1.
         if (ANONYMOUS.equalsIgnoreCase(wStr)) {
            wStr = EMPTY;
         }
         wParams.pUser = NO_PARAM.equals(wStr) ? wParams.pUser : wStr;
      }
      addLineDescr("User", wParams.pUser);

      if (aST.hasMoreTokens()) {
         String wStr = aST.nextToken();
         wParams.pLang = NO_PARAM.equals(wStr) ? wParams.pLang : wStr;
      }
      addLineDescr("Lang", wParams.pLang);

      if (aST.hasMoreTokens()) {
         String wStr = aST.nextToken();
         wParams.pTrace = NO_PARAM.equals(wStr) ? wParams.pTrace : wStr;
      }
      addLineDescr("wTrace", wParams.pTrace);
      return wParams;
   }

   /*
    * CMDE_AUTO: Effectue un jeu de commandes de maniére automatique.
    */
   void displayAuto(StringTokenizer aST) {
      // Sets pExecAuto to 1 before the loop so that each command run inside sees isExecAuto() as
      // true. The cycle count defaults to "1" when no token is given.
      pExecAuto = 1;
      String wParam1 = "1";
      if (aST.hasMoreTokens()) {
         wParam1 = aST.nextToken();
      }
      try {
         StringBuilder wSB = new StringBuilder();
         // One is added because the counter starts at 1. "auto 3" gives wNbRun 4, so cycles run
         // with pExecAuto 1, 2 and 3. "auto 0" or a negative count skips the loop and reports
         // nbrun=[0]. A non-numeric count throws NumberFormatException, which ends in "auto
         // NOTOK".
         int wNbRun = Integer.parseInt(wParam1) + 1;
         // calcul ...
         while (pExecAuto < wNbRun) {
            // Clears the builder so each START line carries only the current run's values.
            if (wSB.length() > 0) {
               wSB.delete(0, wSB.length());
            }
            CStringFacilities.addInStringDescr(wSB, "run", pExecAuto);
            CStringFacilities.addInStringDescr(wSB, "freeMemory", Runtime.getRuntime().freeMemory());
            // Calls the base addLine on purpose, so the START line with the run number and free
            // memory appears in every cycle, even when the override would mute it.
            super.addLine(1, "auto START" + wSB.toString());
            // Each cycle runs three steps in this order: beforeauto through execLine, the fixed
            // command set, then afterauto.
            execLine(CMDE_AUTOBEFORE);
            displayAutoExec();
            execLine(CMDE_AUTOAFTER);
            pExecAuto++;
         }
         // Resets the counter before the final prompt, so the summary and every later command run
         // in interactive mode again; the catch block resets it too.
         pExecAuto = 0;
         // traitement terminé ...
         addLineAndPrompt(1, "auto OK nbrun=[" + (wNbRun - 1) + "]");
      } catch (Throwable e) {
         pExecAuto = 0;
         pTracer.trace(this, "displayAuto", e);
         addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
         addLineAndPrompt(1, "auto NOTOK\n");
      }
   }

   /*
    * CMDE_AUTOAFTER: Effectue une action a chaque fin de commande automatique.
    */
   void displayAutoAfter(StringTokenizer aST) {
      // autoexec not displayed mess next line
      if (!isExecAuto()) {
         addLine(1, "afterauto START");
      }
      // The trace block pops a buffer, adds the method name, traces at level 1 and pushes the same
      // buffer back. The pop and push must stay paired, and every display method repeats this
      // pattern.
      if (pTracer.traceLevelFilter(1) == true) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName("displayAutoAfter");
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      try {
         // In interactive mode the status ends with a prompt. In auto mode only a line is added,
         // so the loop goes on without waiting for input.
         if (!isExecAuto()) {
            addLineAndPrompt(1, "afterauto OK");
         } else {
            addLine(1, "afterauto (automode) OK");
         }
      } catch (Throwable e) {
         pTracer.trace(this, "displayAutoAfter", e);
         addLine(1, CStringFacilities.toStringDescr("Error", e.getMessage()));
         // In auto mode a failure prints only the error line, with no KO status and no prompt.
         if (!isExecAuto()) {
            addLineAndPrompt(1, "afterautoKO\n");
         }
      }
   }

   /*
    * CMDE_AUTOBEFORE: Effectue une action a chaque debut de commande
    * automatique.
    */
   void displayAutoBefore(StringTokenizer aST) {
      // autoexec not displayed mess next line
      if (!isExecAuto()) {
         addLine(1, "beforeauto START");
      }
      if (pTracer.traceLevelFilter(1) == true) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName("displayAutoBefore");
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      try {
         // Works like afterauto: a prompt in interactive mode, a plain "(automode)" line inside an
         // auto cycle.
         if (!isExecAuto()) {
            addLineAndPrompt(1, "beforeauto OK");
         } else {
            addLine(1, "beforeauto (automode) OK");
         }
      } catch (Throwable e) {
         pTracer.trace(this, "displayAutoBefore", e);
         addLine(1, CStringFacilities.toStringDescr("Error", e.getMessage()));
         if (!isExecAuto()) {
            addLineAndPrompt(1, "beforeauto KO\n");
         }
      }
   }

   /*
    * CMDE_AUTOEXEC Commande du jeu automatique.
    */
   void displayAutoExec() {
      // The automatic command set is just one sample command with a token; change this method to
      // change what each auto cycle runs.
      execLine(CMDE_SAMPLE + " param1");
      addLine(1, CMDE_AUTOEXEC + " (automode) OK");
   }

   /*
    * CMDE_CREATE: Commande de création du serveur Tsvc.
    */
   void displayCreate(StringTokenizer aST) {
      if (!isExecAuto()) {
         addLine(1, CMDE_CREATE + " START");
      }
      if (pTracer.traceLevelFilter(1) == true) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName("displayCreate");
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      try {
         // Refuses to run when a server already exists, so a second create without destroy reports
         // NOTOK and keeps the current server.
         verifTsvcServer(!EXIST);
         // ---------------------------------------------------------------------
         String wProgramRoot =
            System.getProperty("user.dir") + "/files/INSTAL_TOOLS";
         addLineDescr("ProgramRoot", wProgramRoot);
         // Loads the install parameters from files/INSTAL_TOOLS under the working directory. Their
         // data root then sets where the server log is written.
         CInstallParams wInstallParams =
            CInstallParams.getInstallParams(pTracer, wProgramRoot);
         String wDataRoot = wInstallParams.getDataRoot();
         addLineDescr("DataRoot", wDataRoot);
         CFormatedLog wFormatedLog =
            new CFormatedLog("TSVC_mode_local", wDataRoot
               + "/SERVERSLOGS/WSTSTSERVER", 0);
         addLineDescr("FormatedLog", wFormatedLog.getFilePath());
         // pTsvcServer is assigned only after the install parameters and log have been built. Any
         // earlier failure therefore leaves it null, and create can be tried again.
         pTsvcServer =
            CTsvcServer.newTsvcServer(wFormatedLog, pTracer, wInstallParams, true);
         addLineDescr("pTsvcServer", pTsvcServer.toStringDescr());
         // ---------------------------------------------------------------------
         if (!isExecAuto()) {
            addLineAndPrompt(1, CMDE_CREATE + " OK");
         } else {
            addLine(1, CMDE_CREATE + " (automode) OK");
         }
      } catch (Throwable e) {
         pTracer.trace(this, "displayCreate", e);
         addLine(1, CStringFacilities.toStringDescr("Error", e.getMessage()));
         if (!isExecAuto()) {
            addLineAndPrompt(1, CMDE_CREATE + " NOTOK\n");
         }
      }
   }

   /*
    * CMDE_DESTROY: Commande de déstruction du serveur Tsvc.
    */
   void displayDestroy(StringTokenizer aST) {
      if (!isExecAuto()) {
         addLine(1, CMDE_DESTROY + " START");
      }
      if (pTracer.traceLevelFilter(1) == true) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName("displayCall");
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      try {
         // Needs an existing server, so destroy before create reports NOTOK.
         verifTsvcServer(EXIST);
         // ------------------------------------------------------
         pTsvcServer.dispose();
         pTsvcServer = null;
         // ------------------------------------------------------
         if (!isExecAuto()) {
            addLineAndPrompt(1, CMDE_DESTROY + " OK");
         } else {
            addLine(1, CMDE_DESTROY + " (automode) OK");
         }
      } catch (Throwable e) {
         pTracer.trace(this, "displayDestroy", e);
         addLine(1, CStringFacilities.toStringDescr("Error", e.getMessage()));
         if (!isExecAuto()) {
            addLineAndPrompt(1, CMDE_DESTROY + " NOTOK\n");
         }
      }
   }

   /*
    * CMDE_LIST_QUERY: Commande liste d'objets.
    */
   void displayListQuery(StringTokenizer aST) {
      if (!isExecAuto()) {
         addLine(1, CMDE_LIST_QUERY + " START");
      }
      if (pTracer.traceLevelFilter(1) == true) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName("displayListQuery");
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      try {
         // Like call, descr, delete and destroy, this command fails with "TsvcServer does'nt
         // exist" until create has succeeded.
         verifTsvcServer(EXIST);
         addLine("------------------------------------------------------");
         // The query defaults to web service alias "OAUS" when the second token is missing or "-".
         CTesterParams wParams = buildTesterParams(aST, "OAUS");
         addLine("------------------------------------------------------");
         CTsvcHeaderCtx wHeaderCtx = buildCTsvcHeaderCtx(wParams);
         addLine(wHeaderCtx.toStringDescr());
         addLine("------------------------------------------------------");
         // ---------------------------------------------------------------------
         CXmlFormater wFormater = new CXmlFormater();
         Properties wProperties = new Properties();
         // Query with at most 50 results and a single criterion "0" (the first) set to "*".
         int wNbMaxi = 50;
         wProperties.setProperty("0", "*");
         addLine("------------------------------------------------------");
         CTsvcResult wTsvcResult =
            pTsvcServer.callQuery(wHeaderCtx, wParams.pWebSvcAlias, wProperties, wNbMaxi);
         addLine(wTsvcResult.toStringDescr('\n'));
         addLine("------------------------------------------------------");
         String wResult = wTsvcResult.getResultXml();
         // The result XML can be null, and then only the result description is printed.
         if (wResult != null) {
            addLine(wFormater.format(wResult));
         }
         addLine("------------------------------------------------------");
         // ---------------------------------------------------------------------
         if (!isExecAuto()) {
            // This overload has no level argument, unlike the level-1 status lines of the other
            // commands.
            addLineAndPrompt(CMDE_LIST_QUERY + " OK");
         } else {
            addLine(CMDE_LIST_QUERY + " (automode) OK");
         }
      } catch (Throwable e) {
         pTracer.trace(this, "displayListQuery", e);
         addLine(1, CStringFacilities.toStringDescr("Error", e.getMessage()));
         if (!isExecAuto()) {
            addLineAndPrompt(1, CMDE_LIST_QUERY + " NOTOK\n");
         }
      }
   }

   /*
    * CMDE_OBJ_DELETE: Commande de suppression d'un objet.
    */
   void displayObjectDelete(StringTokenizer aST) {
      if (!isExecAuto()) {
         addLine(1, CMDE_OBJ_DELETE + " START");
      }
      if (pTracer.traceLevelFilter(1) == true) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName("displayObjectDelete");
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      try {
         verifTsvcServer(EXIST);
         addLine("------------------------------------------------------");
         // Delete uses the same header tokens and default alias as query; its keys come as a sixth
         // token.
         CTesterParams wParams = buildTesterParams(aST, "OAUS");
         // The default key "ZZOG" is set after the five header tokens are read. A sixth token
         // replaces it unless it is "-", and '^' separates several keys, as in "K1^K2".
         wParams.pKeys = "ZZOG";
         if (aST.hasMoreTokens()) {
            String wStr = aST.nextToken();
            wParams.pKeys = NO_PARAM.equals(wStr) ? wParams.pKeys : wStr;
         }
         addLineDescr("Keys", wParams.pKeys);
         addLine("------------------------------------------------------");
         CTsvcHeaderCtx wHeaderCtx = buildCTsvcHeaderCtx(wParams);
         addLine(wHeaderCtx.toStringDescr());
         addLine("------------------------------------------------------");
         // ------------------------------------------------------
         CTsvcResult wTsvcResult =
            pTsvcServer.callObjectDelete(
               wHeaderCtx,
               wParams.pWebSvcAlias,
               wParams.getKeysProperties());
         addLine(wTsvcResult.toStringDescr('\n'));
         addLine("------------------------------------------------------");
         // The request trace is printed only when the result carries one.
         if (wTsvcResult.hasTraceRequest()) {
            addLine(wTsvcResult.getTraceRequest());
            addLine("------------------------------------------------------");
         }
         // ------------------------------------------------------
         if (!isExecAuto()) {
            addLineAndPrompt(CMDE_OBJ_DELETE + " OK");
         } else {
            addLine(CMDE_OBJ_DELETE + " (automode) OK");
         }
      } catch (Throwable e) {
         pTracer.trace(this, "displayObjectDelete", e);
         addLine(1, CStringFacilities.toStringDescr("Error", e.getMessage()));
         if (!isExecAuto()) {
            addLineAndPrompt(1, CMDE_OBJ_DELETE + " NOTOK\n");
         }
      }
   }

   /*
    * CMDE_SAMPLE: Commande d'exemple.
    */
   void displaySample(StringTokenizer aST) {
      // Needs no server and reads no tokens, so it is the one command the auto cycle can run
      // before any create.
      if (!isExecAuto()) {
         addLine(1, CMDE_SAMPLE + " START");
      }
      if (pTracer.traceLevelFilter(1) == true) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName("displaySample");
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      try {
         // ------------------------------------------------------
         // exemple de commande ...
         // ------------------------------------------------------
         if (!isExecAuto()) {
            addLineAndPrompt(1, CMDE_SAMPLE + " OK");
         } else {
            addLine(1, CMDE_SAMPLE + " (automode) OK");
         }
      } catch (Throwable e) {
         pTracer.trace(this, "displaySample", e);
         addLine(1, CStringFacilities.toStringDescr("Error", e.getMessage()));
         if (!isExecAuto()) {
            addLineAndPrompt(1, CMDE_SAMPLE + " NOTOK\n");
         }
      }
   }

   /*
    * CMDE_SPGM_CALL: Commande de pilotage d'un webService.
    */
   void displaySpgmCall(StringTokenizer aST) {
      if (!isExecAuto()) {
         addLine(1, CMDE_SPGM_CALL + " START");
      }
      if (pTracer.traceLevelFilter(1) == true) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName("displayCall");
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      try {
         verifTsvcServer(EXIST);
         addLine("------------------------------------------------------");
         // Call and descr both default to web service alias "QLFWSTBLX", and for call this alias
         // also names the request file.
         CTesterParams wParams = buildTesterParams(aST, "QLFWSTBLX");
         addLine("------------------------------------------------------");
         CTsvcHeaderCtx wHeaderCtx = buildCTsvcHeaderCtx(wParams);
         addLine(wHeaderCtx.toStringDescr());
         addLine("------------------------------------------------------");
         CXmlFormater wFormater = new CXmlFormater();
         // The request body comes from files/SVCTESTER/QLF/<web service alias>.xml under the
         // working directory. Only the first "spgm" child of its root element is serialised and
         // sent.
         String wFilePath =
            System.getProperty("user.dir")
               + "/files/SVCTESTER/QLF/"
               + wParams.pWebSvcAlias
               + ".xml";
         // A missing or unreadable request file throws here and ends as NOTOK before any server
         // call.
         CXDomUtils wDomUtils = new CXDomUtils(new File(wFilePath));
         Element wSpgmNode =
            CXDomUtils.getFirstChildElmtByTag(wDomUtils.getRootElmt(), "spgm");
         String wXmlParam = CXDomUtils.toXml(wSpgmNode);
         addLine(wFormater.format(wXmlParam));
         addLine("------------------------------------------------------");
         // ---------------------------------------------------------------------
         CTsvcResult wTsvcResult =
            pTsvcServer.callSpgm(wHeaderCtx, wParams.pWebSvcAlias, wXmlParam);
         addLine(wTsvcResult.toStringDescr('\n'));
         addLine("------------------------------------------------------");
         if (wTsvcResult.hasTraceRequest()) {
            addLine(wTsvcResult.getTraceRequest());
            addLine("------------------------------------------------------");
         }
         // ---------------------------------------------------------------------
         if (!isExecAuto()) {
            addLineAndPrompt(CMDE_SPGM_CALL + " OK");
         } else {
            addLine(CMDE_SPGM_CALL + " (automode) OK");
         }
      } catch (Throwable e) {
         pTracer.trace(this, "displayCallSpgm", e);
         addLine(1, CStringFacilities.toStringDescr("Error", e.getMessage()));
         if (!isExecAuto()) {
            addLineAndPrompt(1, CMDE_SPGM_CALL + " NOTOK\n");
         }
      }
   }

   /*
    * CMDE_SPGM_DESCR: Commande de récupération de la description d'un webService.
    */
   void displaySpgmDescr(StringTokenizer aST) {
      if (!isExecAuto()) {
         addLine(1, CMDE_SPGM_DESCR + " START");
      }
      if (pTracer.traceLevelFilter(1) == true) {
         CTraceBuffer wTB = pTracer.popTraceBuffer();
         wTB.appendMethodName("displayCall");
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      try {
         verifTsvcServer(EXIST);
         addLine("------------------------------------------------------");
         CTesterParams wParams = buildTesterParams(aST, "QLFWSTBLX");
         addLine("------------------------------------------------------");
         CTsvcHeaderCtx wHeaderCtx = buildCTsvcHeaderCtx(wParams);
         addLine(wHeaderCtx.toStringDescr());
         addLine("------------------------------------------------------");
         CXmlFormater wFormater = new CXmlFormater();
         addLine("------------------------------------------------------");
         // ------------------------------------------------------
         CTsvcResult wTsvcResult =
            pTsvcServer.getSpgmDescription(wHeaderCtx, wParams.pWebSvcAlias);
         addLine(wTsvcResult.toStringDescr('\n'));
         addLine("------------------------------------------------------");
         String wResult = wTsvcResult.getResultXml();
         // A null description XML prints only the result summary.
         if (wResult != null) {
            addLine(wFormater.format(wResult));
         }
         addLine("------------------------------------------------------");
         // ------------------------------------------------------
         if (!isExecAuto()) {
            addLineAndPrompt(CMDE_SPGM_DESCR + " OK");
         } else {
            addLine(CMDE_SPGM_DESCR + " (automode) OK");
         }
      } catch (Throwable e) {
         pTracer.trace(this, "displayCalDescr", e);
         addLine(1, CStringFacilities.toStringDescr("Error", e.getMessage()));
         if (!isExecAuto()) {
            addLineAndPrompt(1, CMDE_SPGM_DESCR + " NOTOK\n");
         }
      }
   }

   /**
    * Closes the trace channel only when initTester created one. pTraceCli is set whenever
    * pTraceChanel is, because the channel is made from it.
    */
   public void disposeTester() {
      addLine(1, "CTester.dispose : begin");
      if (pTraceChanel != null) {
         addLine(1, "CTester.dispose : close canal=[" + pTraceChanel.toString()
            + "]");
         pTraceCli.destroyChanel(pTraceChanel);
      }
   }

   /*
    * Methode retourne les corrections.
    */
   public String[] getCorrections() {
      // Returns the static array itself, so any change by a caller changes what later calls
      // return.
      return CORRECTIONS;
   }

   /*
    * Methode retourne la version du Tester.
    */
   public String getVersion() {
      return VERSION;
   }

   /**
    * Passes the arguments through unchanged.
    */
   public String[] initArgs(String[] args) {
      return args;
   }

   /*
    * methode d'initialisation du Tester.
    */
   public void initTester() {
      addLine(1, "CTester.init : begin");
      try {
         String[] aArgs = getArgs();
         // Needs at least five arguments: language, trace on/off, trace host, trace port and trace
         // level. With fewer, no trace client or channel is created and pTracer traces nothing.
         if (aArgs.length >= 5) {

            String wLang = aArgs[0];
            addLine(1, CStringFacilities.sprintf("CTester.init : Lang=[%s]", wLang));
            // Tracing is on when the second argument contains "on" anywhere, with case counted:
            // "on" or "xon" turn it on, "ON" does not.
            boolean wOn = aArgs[1].indexOf("on") > -1;
            String wHost = aArgs[2];
            String wPort = aArgs[3];
            String wLevel = aArgs[4];

            // A non-numeric port or level throws NumberFormatException. The generic catch prints
            // the stack, and pTracer stays the null tracer.
            pTraceCli = new CTraceCli(TESTER_TITLE, wOn, wHost, Integer.parseInt(wPort));
            addLine(1, CStringFacilities.sprintf("CTester.init : new tracecli=[%s]", pTraceCli
               .toStringDescr()));

            pTraceChanel =
               pTraceCli.newChanel(EXIST, TESTER_TITLE, Integer.parseInt(wLevel));
            addLine(1, CStringFacilities.sprintf("CTester.init : new canal=[%s]", pTraceChanel
               .toString()));

            // The channel is used as the tracer, so it must implement ITracer; otherwise
            // ClassCastException reaches the generic catch.
            pTracer = (ITracer) pTraceChanel;
            pTracer.trace(this, 1, ".init\tOK");
         } else {
            String wMess =
               CStringFacilities.sprintf("Not enougth args ! nbArgs=[%s] < 5 !", String
                  .valueOf(aArgs.length));
            // Thrown only to reach the catch just below, so too few arguments give two warning
            // lines instead of a stack trace.
            throw new CTesterException(3, wMess);
         }
      } catch (CTesterException e) {
         addLine(1, "*** WARNING:" + e.getMessage());
         addLine(1, "*** WARNING: no tracer available.");
      } catch (Throwable e) {
         addLine(1, "CTester.init :\n" + CException.eInString(e));
      }
   }

   boolean isExecAuto() {
      // True only while displayAuto is running its loop (counter 1 or above).
      return pExecAuto > 0;
   }

   /*
    * return true si le premier run de la commande auto
    */
   boolean isFirstRunAuto() {
      // True for 0 (interactive) and 1 (first auto cycle); false from cycle 2 on, which mutes
      // addLine and addText.
      return pExecAuto < 2;
   }

   /*
    * Methode assurant le dispatch des commandes à executer.
    */
   public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST) {
      // Returns false for any word not in the chain below, "autoexec" included, so the caller
      // learns it was not handled. A null aCommand passes the first test, which is called on the
      // constant, and throws NullPointerException at the second.
      boolean wKnownCommand = true;
      if (CMDE_OBJ_DELETE.equals(aCommand)) { // Commande de suppression d'un
                                              // objet.
         displayObjectDelete(aST);
      } else if (aCommand.equals(CMDE_CREATE)) { // Commande de Création du
                                                 // serveur Tsvc.
         displayCreate(aST);
      } else if (aCommand.equals(CMDE_DESTROY)) { // Commande de Destruction du
                                                  // serveur Tsvc.
         displayDestroy(aST);
      } else if (aCommand.equals(CMDE_SPGM_CALL)) { // Commande d'éxécution d'un
                                                    // StandardPGM.
         displaySpgmCall(aST);
      } else if (aCommand.equals(CMDE_SPGM_DESCR)) { // Commande de demande de la
                                                     // description d'un objet.
         displaySpgmDescr(aST);
      } else if (aCommand.equals(CMDE_LIST_QUERY)) { // Commande de lecture d'une
                                                     // query.
         displayListQuery(aST);
      } else if (aCommand.equals(CMDE_SAMPLE)) { // Commande d'exemple.
         displaySample(aST);
      } else if (aCommand.equals(CMDE_AUTO)) {
         displayAuto(aST);
      } else if (aCommand.equals(CMDE_AUTOAFTER)) {
         displayAutoAfter(aST);
      } else if (aCommand.equals(CMDE_AUTOBEFORE)) {
         displayAutoBefore(aST);
      } else {
         wKnownCommand = false;
      }
      return wKnownCommand;
   }

   /**
    * With musExist true the server must be non-null; with false it must be null. The exception
    * message is caught by each display method and printed as its Error line.
    */
   private void verifTsvcServer(boolean musExist) throws Exception {
      if (musExist && pTsvcServer == null) {
         throw new Exception("TsvcServer does'nt exist");
      }
      if (!musExist && pTsvcServer != null) {
         throw new Exception("TsvcServer already exist");
      }
   }
}
