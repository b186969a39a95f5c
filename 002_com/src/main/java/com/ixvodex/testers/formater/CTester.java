/*
 * Drives a formater component from a console command loop: monitorCommand maps each command word
 * to a display method, which reads its arguments from the tokenizer, calls the current IFormater
 * and prints START, OK or NOTOK lines around the result. Formaters live in a list used as a stack:
 * new pushes one made by CFormaterFactory and destroy pops the last. Every configuration, format
 * and unformat command acts on that last formater, so new must come before them. The auto command
 * repeats a fixed script of such commands through execLine for a number of cycles, with pExecAuto
 * counting cycles and muting most output after the first. initTester swaps the null tracer for a
 * trace channel when it is given enough arguments, and disposeTester closes that channel.
 */
package com.ixvodex.testers.formater;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.formater.CFormatJni;
import com.ixvodex.x3.formater.CFormaterFactory;
import com.ixvodex.x3.formater.CFormaterJni;
import com.ixvodex.x3.formater.CQualifier;
import com.ixvodex.x3.formater.IFormater;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

/**
 * Tester du composant formater adxfmt.
 */
public class CTester extends CConsoleTester
 {
  /**
   * Builds the tester from the command-line arguments and hands it to CConsoleTester.main, which
   * runs the console loop; any Throwable from construction or the loop prints its description and
   * ends the process with exit status 1.
   */
  public static void main(String argv[])
   {
    try
     {
      CTester wT = new CTester(argv);
      CConsoleTester.main(wT);
     }
    catch (Throwable e)
     {
      System.out.println("main(): EXCEPTION\n");
      System.out.println(CException.eInString(e));
      System.exit(1);
     }
   } 

  /**
   * Command words are matched case-sensitively by monitorCommand with String.equals, and buildHelp
   * prints the same constants, so renaming one changes both the parser and the help text.
   */
  private static final String CMDE_AUTO = "auto";
  private static final String CMDE_DATFRMT = "setdatfrmt";
  private static final String CMDE_DECSEP = "setdecsep";

  // Commandes :
  private static final String CMDE_DEFAULT = "default";
  private static final String CMDE_DESTROY = "destroy";
  private static final String CMDE_DYNFRMT = "setdynfrmt";
  private static final String CMDE_FORMAT = "format";
  private static final String CMDE_MILSEP = "setmilsep";
  private static final String CMDE_MONTH = "setmonths";
  private static final String CMDE_V = "setV";
  private static final String CMDE_Z = "setZ";
  private static final String CMDE_QUALIF = "qualif";
  private static final String CMDE_KIND = "kind";
  private static final String CMDE_NEW = "new";
  private static final String CMDE_UNFORMAT = "unformat";
  /**
   * Returned unchanged by getCorrections.
   */
  private static final String[] CORRECTIONS =
   {
    "2003_01_01: Création"
   };
  
  /**
   * Labels for the context columns printed before each format or unformat result, paired with the
   * SIZE_COL widths below.
   */
  static final String LABEL_FORMAT = "Format";
  static final String LABEL_ROUGHT = "Brut";
  static final String LABEL_VALUE = "Val";

  public static String PARAM_TESTER_CANAL_LEVEL = "tester.canal.level";

  public static String PARAM_TESTER_CANAL_NAME = "tester.canal.name";

  /** "yes". */
  static final String YES = "yes";

  // Tracage :
  public static String PARAM_TESTER_CANAL_ON = "tester.canal.on";

  public static String PARAM_TESTER_TRACE_CLIENT_ID = "tester.trace.client.id";

  public static String PARAM_TESTER_TRACE_ON = "tester.trace.on";

  public static String PARAM_TESTER_TRACE_SERVER_HOST = "tester.trace.server.host";

  public static String PARAM_TESTER_TRACE_SERVER_PORT = "tester.trace.server.port";

  /**
   * Column widths given to CStringFacilities.addInStringDescr with LABEL_VALUE, LABEL_ROUGHT and
   * LABEL_FORMAT, in that order, by both displayFormatField and displayUnformatField.
   */
  static final Integer SIZE_COL_FORMAT = new Integer(33);
  static final Integer SIZE_COL_ROUGHT = new Integer(5);
  static final Integer SIZE_COL_VALUE = new Integer(21);
  /**
   * Default inputs for format commands; the F data here is what format reads, and the U data below
   * is the displayed form that unformat reads.
   */
  static final String TEST_DATA_F_DATE_1 = "19641014";
  static final String TEST_DATA_F_NUM_1 = "1254761,200"; 
  static final String TEST_DATA_F_NUM_2 = "61,2"; 
  static final String TEST_DATA_F_NUM_3 = "0,0"; 
  static final String TEST_DATA_F_TEXT_1 = "1620538185164"; 

  static final String TEST_DATA_U_DATE_1 = "17/05/62";
  static final String TEST_DATA_U_NUM_1 = "1 254 761,200"; 
  static final String TEST_DATA_U_NUM_2 = "61,200000"; 
  static final String TEST_DATA_U_NUM_3 = "0,0";
  static final String TEST_DATA_U_TEXT_1 = "2.64.38.185.254/49";
  static final String TEST_FRM_DATE_1 = "D:DD[/]MM[/]YY";
  static final String TEST_FRM_NUM_1 = "N:7.6#";
  static final String TEST_FRM_NUM_2 = "Nv:7.6#"; // idem OnValue
  static final String TEST_FRM_NUM_3 = "Nz:7.6#"; // idem OnZero
  static final String TEST_ID_DATE1 = "date1";
  static final String TEST_ID_NUM1 = "num1";
  static final String TEST_ID_NUM2 = "num2";
  static final String TEST_ID_NUM3 = "num3";
  /**
   * This id is itself a text format string, so setCurrentTest selects the text row only when given
   * exactly this string.
   */
  static final String TEST_ID_TEXT1 = "K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49]"; 
  private static final String VERSION = "2003_07_30,12:00";
  /**
   * The three X arrays are parallel, so one index, pCurrentTesIdx, picks a format, its unformat
   * input and its format input together. They must keep five entries in the order used by
   * setCurrentTest: for example, index 3 gives "D:DD[/]MM[/]YY", "17/05/62" and "19641014".
   */
  static final String[] XTEST_DATA_F =
      { TEST_DATA_F_NUM_1, TEST_DATA_F_NUM_2, TEST_DATA_F_NUM_3, TEST_DATA_F_DATE_1, TEST_DATA_F_TEXT_1 };
  static final String[] XTEST_DATA_U =
      { TEST_DATA_U_NUM_1, TEST_DATA_U_NUM_2, TEST_DATA_U_NUM_3, TEST_DATA_U_DATE_1, TEST_DATA_U_TEXT_1 };
  static final String[] XTEST_FRMS =
      { TEST_FRM_NUM_1, TEST_FRM_NUM_2, TEST_FRM_NUM_3, TEST_FRM_DATE_1, TEST_ID_TEXT1 };

  //// Donées de TESTER ....

  private int pCurrentTesIdx = 0;
  /**
   * 0 means interactive. During auto it holds the current cycle number, counting from 1, so
   * isExecAuto is true throughout and isFirstRunAuto is true only in cycle 1. It is reset to 0
   * when auto ends or fails.
   */
  private int pExecAuto = 0;
  /**
   * Used as a stack: addCurrentFormater appends and removeCurrentFormater removes the last
   * element. After either call pCurrentFormaterIdx points at the last element, or is -1 once the
   * list is empty.
   */
  private ArrayList<IFormater> pFormaters = new ArrayList<IFormater>();
  private int pCurrentFormaterIdx = 0;
  /**
   * Set by initTester only when at least five arguments are given; disposeTester destroys the
   * channel through pTraceCli only when this is non-null.
   */
  private CTraceCliChanel pTraceChanel = null;
  private CTraceCli pTraceCli = null;
  /**
   * Starts as the shared null tracer so that trace calls need no null checks before initTester; a
   * successful init replaces it with the trace channel.
   */
  private ITracer pTracer = CTracerNull.getInstance();
  
  /**
   * Kind passed to CFormaterFactory by new when no kind token follows. It changes only through the
   * kind command, which accepts JNI or JAVA in any case.
   */
  String pKind = "JAVA";

  /**
   * Constructeur.
   * 
   * @throws CTesterException
   */
  public CTester(String[] aArgs) throws CTesterException
   {
    super(aArgs);
   }

  /**
   * The index is recomputed from the size, so it always names the formater just appended.
   */
  void addCurrentFormater(IFormater aFormater)
   {
    this.pFormaters.add(aFormater);
    this.pCurrentFormaterIdx = this.pFormaters.size() - 1; 
   }

  /**
   * Un ajout de string unique si en mode AUTO.
   */
  @Override
  public void addLine(int aGravite, String aString)
   {
    // While pExecAuto is 0 or 1, output goes to the base class; from the second auto cycle on it
    // is dropped, so the repeated script prints once. Code that must log on every cycle calls
    // super.addLine directly.
    if (this.isFirstRunAuto()) super.addLine(aGravite, aString);
   }

  /**
   * Un ajout de string unique si en mode AUTO.
   */
  @Override
  public void addText(int aGravite, String aString)
   {
    // Same filter as addLine, applied to the context text printed before each format and unformat
    // result.
    if (this.isFirstRunAuto()) super.addText(aGravite, aString);
   }

  //// ======================= HELP ========================////

  /**
   * Help.
   */
  @Override
  protected void buildHelp(StringBuilder aHelp)
   {
    // The base help comes first, then one block per command defined here.
    super.buildHelp(aHelp);
    aHelp.append(CMDE_NEW).append("\t instancie un formateur.\n");
    aHelp.append('\t').append("[JAVA|JNI] :fixe le type de formateur instancié.\n");

    aHelp.append(CMDE_DESTROY).append("\t supprime le formateur.\n");

    aHelp.append(CMDE_DEFAULT).append("\t configure les formats et valeur par défaut.\n");
    // IDs :
    aHelp.append("\t type                ex: date1, num2, text1. \n");
    // Each row shows the format, unformat input and format input sharing one index, which are the
    // values the default command selects.
    for (int wI = 0; wI < XTEST_FRMS.length; wI++)
     {
      aHelp.append("\t                     ");
      aHelp.append('\t').append('[').append(XTEST_FRMS[wI]).append(']');
      aHelp.append('\t').append('[').append(XTEST_DATA_U[wI]).append(']');
      aHelp.append('\t').append('[').append(XTEST_DATA_F[wI]).append(']');
      aHelp.append('\n');
     }

    // format
    aHelp.append(CMDE_FORMAT).append("\t Formate un chaine.\n");
    aHelp.append("\t 3 paramètres: \n");
    aHelp.append("\t - depuis donnée brute ex: \"B\" ou \"I\"  \n");
    aHelp.append("\t - format              ex: \"K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[ ]\" \n");
    aHelp.append("\t - chaine à formater   ex: \"1620538185164\"\n");

    // déformate
    aHelp.append(CMDE_UNFORMAT).append("\t Renvoie la valeur initiale d'un chaine formatée.\n");
    aHelp.append("\t 3 paramètres: \n");
    aHelp.append("\t - vers donnée brute   ex: \"B\" ou \"I\" \n");
    aHelp.append("\t - format              ex: \"N:3.6#\" \n");
    aHelp.append("\t - chaine à déformater ex: \"61.230000\"\n");

    // Dynamic format
    aHelp.append(CMDE_DYNFRMT).append("\t Ajoute un format programmable.\n");
    aHelp.append("\t 3 paramètres: \n");
    aHelp.append("\t - code     \t\t//ex: \"\" \n");
    aHelp.append("\t - format       //ex: \"\"\n");
    aHelp.append("\t - complément   //ex: \"\"\n");

    // format de date
    aHelp.append(CMDE_DATFRMT).append("\t Définit le format des dates.\n");
    aHelp.append("\t 3 paramètres: \n");
    aHelp.append("\t - ordre     \t\t//ex: Défaut=1 - MDY=0, DMY=1, YMD=2 \n");
    aHelp.append("\t - séparateur   //ex: Défaut=\"/\"");
    aHelp.append("\t - Année pivot  //ex: Défaut=1950 \n");

    // sélection d'un séparateur décimales
    aHelp.append(CMDE_DECSEP).append("\t Définit le séparateur de décimales.\n");
    aHelp.append("\t 1 paramètres: \n");
    aHelp.append("\t - séparateur   //ex: Défaut=\",\" \n");

    // sélection d'un séparateur de milliers
    aHelp.append(CMDE_MILSEP).append("\t Définit le séparateur de milliers.\n");
    aHelp.append("\t 1 paramètres: \n");
    aHelp.append("\t - séparateur   //ex: Défaut=\" \" \n");

    // Auto
    aHelp.append(CMDE_AUTO).append('\n');
    aHelp.append("\t 3 paramètres: \n");
    aHelp.append("\t - type de test [hard|soft]. (hard par défaut) \n");
    aHelp.append("\t - nombre de cycles. (1 par défaut) \n");
    aHelp.append("\t - nombre de formateur en parallèle. (1 par défaut) \n");
    
    // QUALIFY
    aHelp.append(CMDE_QUALIF).append('\n');
   }

  //// ============================ formalisation =======================////

  void displayAdxFmtConstructor(StringTokenizer aST)
   {
    // Creates a formater of the kind given as an optional first token, falling back to pKind,
    // pushes it onto the list and makes it current.
    if (!this.isExecAuto( )) this.addLine(1, "new START");
    // Tracing borrows a buffer from the tracer, fills it, sends it and pushes it back; every pop
    // is followed by a push so the buffer returns to the tracer. The block runs only when level 1
    // passes the tracer's filter.
    if (this.pTracer.traceLevelFilter(1))
     {
      CTraceBuffer wTB = this.pTracer.popTraceBuffer();
      wTB.appendMethodName("displayAdxFmtConstructor");
      this.pTracer.trace(this, 1, wTB);
      this.pTracer.pushTraceBuffer(wTB);
     }
    try
     {
      String wKind = this.pKind;
      
      if (aST.hasMoreTokens())
       {
        wKind = aST.nextToken();
       }
      // The formater is added before the JNI check below, so when that check throws, the new
      // instance stays in the list as the current one.
      this.addCurrentFormater(CFormaterFactory.newFormater(this.pTracer, wKind));
      IFormater wFormater = getCurrentFormater();
      // Only JNI formaters are checked; a JAVA formater is accepted as soon as the factory returns
      // it.
      if (wFormater instanceof CFormaterJni)
       {
        if (!((CFormaterJni)wFormater).hasAdxFmt()) throw new Exception("no AdxFmt instance available in the formater");
       }
      if (!this.isExecAuto()) 
       {
        addLine(this.getCurrentFormater().toStringDescr());
        this.addLineAndPrompt(1, "new OK");
       }
      else
       {   
        // In auto mode, super.addLine bypasses the first-cycle filter, so every cycle logs its new
        // line with the instance details.
        StringBuilder wSB = new StringBuilder(512);
        wSB.append("new ");
        this.getCurrentFormater().addInstanceInfosInSB(wSB);
        super.addLine(1, wSB.toString());
       }
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displayAdxFmtConstructor", e);
      // A failure prints the exception message as Result. The NOTOK prompt appears only
      // interactively, so the auto script keeps going without prompts.
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      if (!this.isExecAuto()) 
       {
        this.addLineAndPrompt(1, "new NOTOK\n");
       }
     }
   }

  void displayAdxFmtDestructor(StringTokenizer aST)
   {
    // Only the exact token yes, which is also the default, calls end on a JNI formater before it
    // is removed; any other token just removes the formater from the list.
    String wParam1 = "yes";
    if (aST.hasMoreTokens()) wParam1 = aST.nextToken();
    if (!this.isExecAuto())
      this.addLine(1, "destroy START  call_destructor=[" + wParam1 + "]");
    else 
     {   
      // The end line with instance details is logged on every auto cycle through super.addLine; it
      // reads the current formater, so the list must not be empty here.
      StringBuilder wSB = new StringBuilder(512);
      wSB.append("end ");
      this.getCurrentFormater().addInstanceInfosInSB(wSB);
      super.addLine(1, wSB.toString());
     }
    if (this.pTracer.traceLevelFilter(1))
     {
      CTraceBuffer wTB = this.pTracer.popTraceBuffer();
      wTB.appendMethodName("displayAdxFmtDestructor");
      this.pTracer.trace(this, 1, wTB);
      this.pTracer.pushTraceBuffer(wTB);
     }
    try
     {
      // Throwing here sends an empty list to the catch block, which prints the message as Result.
      if (!this.hasFormater()) throw new Exception("no formater exist");
      // méthode special JNI
      if (wParam1.equals(YES))
       {
        IFormater wFormater =  getCurrentFormater();
        if (wFormater instanceof CFormaterJni)
         {
          ((CFormaterJni)wFormater).end();
         }
       }
      // Pops the last formater; the one below it, if any, becomes current.
      this.removeCurrentFormater();
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "destroy OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displayAdxFmtDestructor", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "destroy NOTOK\n");
     }
   }

  void displayAuto(StringTokenizer aST)
   {
    // Setting pExecAuto to 1 before the script runs puts every sub-command into auto mode and also
    // marks the first cycle for isFirstRunAuto.
    this.pExecAuto = 1;
    try
     {
      boolean wTestHard = true;
      // Any first token other than light, compared ignoring case, keeps the hard variant, which
      // adds a few extra format and unformat cases in displayAutoExec.
      if (aST.hasMoreTokens())
       {
        wTestHard = !aST.nextToken().equalsIgnoreCase("light");
       }
      String wParam1 = "1";
      if (aST.hasMoreTokens())
       {
        wParam1 = aST.nextToken();        
       }
      String wParam2 = "1";
      if (aST.hasMoreTokens())
       {
        wParam2 = aST.nextToken(); 
        // TODO check nb par cycle 
       }
      
      // Auto
      int wNbRun = Integer.parseInt(wParam1) + 1;
      // wNbRun is the cycle count plus one because pExecAuto counts from 1. With cycles set to 3,
      // wNbRun is 4 and the loop runs with pExecAuto at 1, 2 and 3. A non-numeric token throws
      // NumberFormatException, which is caught below as auto NOTOK.
      int wMaxFormater = Integer.parseInt(wParam2);

      StringBuilder wSB = new StringBuilder();
      CStringFacilities.addInStringDescr(wSB, "TestHard", wTestHard);
      CStringFacilities.addInStringDescr(wSB, "NbRun", wNbRun);
      CStringFacilities.addInStringDescr(wSB, "MaxFormater", wMaxFormater);
      // super.addLine keeps this line visible whatever the cycle filter would decide.
      super.addLine(1, "auto START" + wSB.toString());

      wSB = new StringBuilder();
      // Counts formaters created across all cycles and decides when a batch of destroys runs.
      int wNbFormater = 0;
      // RUN
      while (this.pExecAuto < wNbRun)
       {
        // Réinitialisation brute du context (le dernier caractère est conservé)
        if (wSB.length() > 0) wSB.delete(0, wSB.length() -1);
        // Each cycle line reports the cycle number and the JVM free memory, so memory change
        // across cycles shows in the log.
        CStringFacilities.addInStringDescr(wSB, "run", this.pExecAuto);
        CStringFacilities.addInStringDescr(wSB, "freeMemory", Runtime.getRuntime().freeMemory());
        super.addLine(1, "auto START CYCLE" + wSB.toString());
        // Création d'un formateur 
        this.execLine(CMDE_NEW);
        // The formater just created through execLine is now current, so the script in
        // displayAutoExec configures and exercises it.
        wNbFormater ++;
        // Execution Auto
        this.displayAutoExec(wTestHard);
        // Destruction formateurs
        if ((wNbFormater % wMaxFormater) == 0)
         {
          // Destroys run in batches. With 2 formaters in parallel, cycle 1 keeps its formater, and
          // cycle 2 makes the count 2, a multiple of 2, so two destroys pop both. Formaters from
          // an incomplete final batch stay in the list. A parallel count of 0 makes the modulo
          // throw ArithmeticException, which is caught as auto NOTOK.
          for (int wI = 0 ; wI < wMaxFormater ; wI++)
           {
            this.execLine(CMDE_DESTROY);
           }
         }
        // Once past cycle 1, isFirstRunAuto turns false and most output is muted.
        this.pExecAuto += 1;
       }
      // Back to interactive mode before the final prompt, so that prompt is printed.
      this.pExecAuto = 0;
      // Reports the requested cycle count, which is wNbRun without the added one.
      this.addLineAndPrompt(1, "auto OK nbrun=[" + (wNbRun - 1) + "]");
     }
    catch (Throwable e)
     {
      // The reset comes first, so a failure leaves the tester interactive.
      this.pExecAuto = 0;
      this.pTracer.trace(this, "displayAuto", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      this.addLineAndPrompt(1, "auto NOTOK\n");
     }
   }

  void displayAutoExec(boolean aTestHard)
   {
    // Runs a fixed script through execLine, each line dispatched by monitorCommand as if typed.
    // Order matters because configuration commands change state on the current formater that later
    // format and unformat lines rely on. A formater must exist before this method is called.
    this.addLine(1, "\nconfiguration " + this.getCurrentFormater().getKindLabel());
    // Dynamic formats, the date format, month names, separators and the V and Z flags are all set
    // before the first format call.
    this.execLine(CMDE_DYNFRMT + " c A# -/_");
    this.execLine(CMDE_DYNFRMT + " d c *$?%");
    this.execLine(CMDE_DYNFRMT + " e c _");
    this.execLine(CMDE_DYNFRMT + " u B _");
    this.execLine(CMDE_DYNFRMT + " v u -");
    this.execLine(CMDE_DATFRMT + " 1 / 1950");
    this.execLine(CMDE_MONTH + " janvier;fevrier;mars;avril;mai;juin;juillet;aout;septembre;octobre;novembre;décembre");
    this.execLine(CMDE_DECSEP + " ,");
    // displaySetMilSep turns the ¤ token into a blank thousands separator. The unformat inputs
    // below use ¤ because the unformat command turns it into a blank.
    this.execLine(CMDE_MILSEP + " ¤");
    this.execLine(CMDE_V + " on");
    this.execLine(CMDE_Z + " on");

    this.addLine(1, "\nformatage numérique interactif");
    execLine("format I N+z3:11.2# 1234567911,88");

    this.addLine(1, "\nformatage numérique sur réception serveur");
    execLine("format R N+z3:11.2# 1234567911.88");

    this.addLine(1, "\ndéformatage numérique interactif");
    execLine("unformat I N+z3:11.2# 12¤345¤678¤911,00");
    execLine("unformat I N+z3:11.2# 12¤345¤678¤911,44");
    execLine("unformat I N+z3:11.2# ¤1¤234¤567¤911,88");
    execLine("unformat I N+z3:11.2# 345¤678¤911,88");
    execLine("unformat I N+z3:11.2# ¤345¤678¤911,88");
    execLine("unformat I N+z3:11.2# 678¤911,55");
    execLine("unformat I N+z3:11.2# ¤678¤911,55");
    execLine("unformat I N+z3:11.2# 911,55");
    execLine("unformat I N+z3:11.2# ¤911,55");

    this.addLine(1, "\ndéformatage numérique avant envoi au serveur");
    execLine("unformat R N+z3:11.2# 12¤345¤678¤911,00");
    execLine("unformat R N+z3:11.2# 12¤345¤678¤911,44");
    execLine("unformat R N+z3:11.2# ¤1¤234¤567¤911,88");
    execLine("unformat R N+z3:11.2# 345¤678¤911,88");
    execLine("unformat R N+z3:11.2# ¤345¤678¤911,88");
    execLine("unformat R N+z3:11.2# 678¤911,55");
    execLine("unformat R N+z3:11.2# ¤678¤911,55");
    execLine("unformat R N+z3:11.2# 911,55");
    execLine("unformat R N+z3:11.2# ¤911,55");

    this.addLine(1, "\nformatage numérique interactif");
    execLine("format I N3z:14# 14322");
    execLine("format I N3z:14.0# 14322");
    // Signes - et +
    execLine("format I N:7.6# 1254761,200");
    execLine("format I N3:7.6# 1254761,200");
    execLine("format I N-:7.6# 61,2");
    execLine("format I N-:7.6# -61,2");
    execLine("format I N-D:7.6# 61,2");
    // Divers
    execLine("format I N*:7.6# 1,12");
    execLine("format I N0:7.6# 0,0");
    // Zeros
    execLine("format I Nz:7.6# 0");
    execLine("format I Nz:7.6# 0,0");
    execLine("format I NZ:7.6# 103");
    execLine("format I N:7.6# 103");
    // A value starting with § is passed as an empty string, so each option variant is also tried
    // on no input.
    execLine("format I N:7.6# §");
    execLine("format I Nz:7.6# §");
    execLine("format I NZ:7.6# §");
    execLine("format I NC:7.6# §");

    this.addLine(1, "\nformatage numérique sur réception serveur");
    execLine("format R N3z:14# 14322");
    execLine("format R N3z:14.0# 14322");
    execLine("format R N-:7.6# 61.2");
    execLine("format R N-:7.6# -61.2");
    execLine("format R N-D:7.6# 61.2");
    // Zéros
    execLine("format R Nz:7.6# 0");
    execLine("format R N:7.6# 61.2");
    execLine("format R N0:7.6# 61.2");
    execLine("format R N*:7.6# 61.2");
    // Valeur
    execLine("format R N3:7.6# 1254761.34");
    // setV on covers only the next group of server formats; setV off afterwards returns to the
    // default for the rest of the script.
    execLine("setV on"); 
    execLine("format R N-:7.6# 61.2");
    execLine("format R N-:7.6# -61.2");
    execLine("format R N-D:7.6# 61.2");
    // Zéros
    execLine("format R Nz:7.6# 0");
    execLine("format R N:7.6# 61.2");
    execLine("format R N0:7.6# 61.2");
    execLine("format R N*:7.6# 61.2");
    // Valeur
    execLine("format R N3:7.6# 1254761.34");
    execLine("setV off");

    this.addLine(1, "\ndéformatage numérique interactif");
    execLine("unformat I N3z:14# 14¤322");
    // This extra case runs only in the hard variant.
    if (aTestHard)
      execLine("unformat I N3z:14.0# 14¤322,");
    // Spaces locales, signes -+, etc..
    execLine("unformat I N3:7.6# 1¤254¤761,200000");
    execLine("unformat I N3:7.6# 1254761,200000");
    execLine("unformat I Nz:7.6# ¤¤¤¤¤¤¤¤¤¤¤¤¤¤");
    execLine("unformat I N:7.6# ¤¤¤¤¤¤1,1");
    execLine("unformat I N:7.6# ¤¤¤¤¤61,200000");
    execLine("unformat I N-:7.6# ¤¤¤¤+61,200000");
    execLine("unformat I N-D:7.6# ¤¤¤¤¤61,200000+");

    this.addLine(1, "\ndéformatage numérique avant envoi au serveur");
    // Spaces locales
    execLine("unformat R N3z:14# 14¤322");
    if (aTestHard)
      execLine("unformat R N3z:14.0# 14¤322,");
    // Zeros
    execLine("unformat R Nz:7.6# ¤¤¤¤¤¤¤¤¤¤¤¤¤¤");
    execLine("unformat R N:7.6# ¤¤¤¤¤¤1,1");
    execLine("unformat R N:7.6# ¤¤¤¤¤61,200000");
    // +-
    execLine("unformat R N-:7.6# ¤¤¤¤-61,200000");
    execLine("unformat R N-D:7.6# ¤¤¤¤¤61,200000-");

    this.addLine(1, "\nConfiguration des numériques : sans séparateur de millier");
    // From here numbers have no thousands separator, and the next four commands check that against
    // inputs used earlier with one.
    execLine("setmilsep none");

    this.addLine(1, "\nformatage numérique interactif");
    execLine("format I N:7.6# 1254761,200"); 
    execLine("format I N3:7.6# 1254761,200");

    this.addLine(1, "\ndéformatage numérique interactif");
    execLine("unformat I N:7.6# 1254761,200000"); 
    execLine("unformat I N3:7.6# 1254761,200000");

    this.addLine(1, "\nConfiguration date :");
    // none gives an empty date separator and order 1 is DMY, matching inputs such as 171262.
    execLine("setdatfrmt 1 none 1950");
    execLine("setmonths janvier;fevrier;mars;avril;mai;juin;juillet;aout;septembre;octobre;novembre;décembre");

    this.addLine(1, "\nformatage date DMY interactif");
    execLine("format I D:DD[/]MM[/]YY 171262");
    execLine("format I D:DD[/]MMM[/]YY  171262");
    execLine("format I D:DD[/]MMMMM[/]YY  171262");
    execLine("format I D:DD[/]MMMMMMMMMM[/]YY  171262");
    // Each date pattern is also tried on an empty value under its Z and Zz variants.
    execLine("format I DZ:DD[/]MM[/]YY §"); 
    execLine("format I DZz:DD[/]MM[/]YY §");  
    execLine("format I D:DD[/]MM[/]YY 17/0562");
    execLine("format I D:DD[/]MM 1705");
    execLine("format I DZ:DD[/]MM §"); 
    execLine("format I DZz:DD[/]MM §");  

    this.addLine(1, "\nformatage date DMY sur réception serveur");
    execLine("format R D:DD[/]MM[/]YY 15991231");
    execLine("format R D:DD[/]MM[/]YY 19620517");
    execLine("format R D:DD[-]MM[-]YY 19620517");
    execLine("format R DZ:DD[/]MM[/]YY 15991231");
    execLine("format R DZz:DD[/]MM[/]YY 15991231");
    execLine("format R D:DD[/]MM 19620517");
    execLine("format R DZ:DD[/]MM 15991231");
    execLine("format R DZz:DD[/]MM 15991231");

    this.addLine(1, "\ndéformatage date DMY interactif");
    // normaux
    execLine("unformat I D:DD[/]MM[/]YY 17/05/62");
    // NULL
    execLine("unformat I DZz:DD[/]MM[/]YY §");
    execLine("unformat I DZz:DD[/]MM[/]YY ¤¤¤¤¤¤¤¤");
    execLine("unformat I DZ:DD[/]MM[/]YY ¤¤/¤¤/¤¤");
    execLine("unformat I D:DD[/]MM 17/05");
    execLine("unformat I DZ:DD[/]MM ¤¤/¤¤");
    execLine("unformat I DZz:DD[/]MM ¤¤¤¤¤");

    this.addLine(1, "\ndéformatage date DMY avant envoi au serveur");
    // normaux
    execLine("unformat R D:DD[/]MM[/]YY 17/05/62");
    // NULL
    execLine("unformat R DZz:DD[/]MM[/]YY §");
    execLine("unformat R DZz:DD[/]MM[/]YY ¤¤¤¤¤¤¤¤");
    execLine("unformat R DZ:DD[/]MM[/]YY ¤¤/¤¤/¤¤");
    execLine("unformat R D:DD[/]MM 17/05");
    execLine("unformat R D:DD[/]MM 17/05");
    execLine("unformat R DZ:DD[/]MM ¤¤/¤¤");
    execLine("unformat R DZz:DD[/]MM ¤¤¤¤¤");

    this.addLine(1, "\nchange to date YMD");
    // Switches to order 2 (YMD) with - as the separator, as the YY-first patterns below expect.
    execLine("setdatfrmt 2 - 1950");
    execLine("setmonths january;february;march;april;mai;june;jully;august;september;october;november;december");

    this.addLine(1, "\nformatage date YMD interactif");
    execLine("format   I D:YY[-]MM[-]DD 621017");
    execLine("format   I D:YY[-]MMM[-]DD 621017");
    execLine("format   I D:YY[-]MMMM[-]DD 621017");
    execLine("format   I D:YY[-]MMMMMMMMMM[-]DD 620517");
    execLine("format   I DZ:YY[-]MM[-]DD §"); 
    execLine("format   I DZz:YY[-]MM[-]DD §");  
    execLine("format   I D:YY[-]MM 6205");
    execLine("format   I DZ:YY[-]MM §"); 
    execLine("format   I DZz:YY[-]MM §");  
    execLine("format   I D:MM[-]DD 0517");
    execLine("format   I DZ:MM[-]DD §"); 
    execLine("format   I DZz:MM[-]DD §");  

    this.addLine(1, "\nformatage date YMD sur réception serveur");
    execLine("format   R D:YY[-]MM[-]DD 19620517");
    execLine("format   R DZ:YY[-]MM[-]DD 15991231");
    execLine("format   R DZz:YY[-]MM[-]DD 15991231");

    this.addLine(1, "\ndéformatage date YMD interactif");
    execLine("unformat I D:YY[-]MM[-]DD 62-05-17");
    // NULL
    execLine("unformat I DZz:YY[-]MM[-]DD ¤¤¤¤¤¤¤¤");
    execLine("unformat I DZ:YY[-]MM[-]DD ¤¤-¤¤-¤¤");

    this.addLine(1, "\ndéformatage date YMD avant envoi au serveur");
    // normaux
    execLine("unformat R D:YY[-]MM[-]DD 62-05-17");
    // NULL
    execLine("unformat R DZz:YY[-]MM[-]DD ¤¤¤¤¤¤¤¤");
    execLine("unformat R DZ:YY[-]MM[-]DD ¤¤-¤¤-¤¤");
    execLine("unformat R DZ:MM[-]DD 05-17");
    execLine("unformat R DZ:MM[-]DD ¤¤-¤¤");
    execLine("unformat R DZz:MM[-]DD ¤¤¤¤¤");
    execLine("unformat R DZ:YY[-]MM 62-05");
    execLine("unformat R DZ:YY[-]MM ¤¤-¤¤");
    execLine("unformat R DZz:YY[-]MM ¤¤¤¤¤");

    this.addLine(1, "\nchange to date MDY");
    // Switches to order 0 (MDY) with _ as the separator.
    execLine("setdatfrmt 0 _ 1950");

    this.addLine(1, "\nformatage date MDY interactif");
    execLine("format   I D:MM[_]DD[_]YY 121762");
    execLine("format   I D:MMM[_]DD[_]YY 121762");
    execLine("format   I D:MMMM[_]DD[_]YY 121762");
    execLine("format   I D:MMMMMMMMMM[_]DD[_]YY 121762");
    execLine("format   I DZ:DD[_]MM[_]YY §"); 
    execLine("format   I DZz:DD[_]MM[_]YY §");  
    execLine("format   I DZ:DD[_]MM 1705");
    execLine("format   I DZ:DD[_]MM §"); 
    execLine("format   I DZz:DD[_]MM §");  
    execLine("format   I DZ:MM[_]YY 0562");
    execLine("format   I DZ:MM[_]YY §"); 
    execLine("format   I DZz:MM[_]YY §");  

    this.addLine(1, "\nformatage date MDY sur réception serveur");
    execLine("format   R D:MM[_]DD[_]YY 19620517");
    execLine("format   R DZ:MM[_]DD[_]YY 15991231");
    execLine("format   R DZz:MM[_]DD[_]YY 15991231");
    execLine("format   R DPzZ:MM[/]DD[/]YY 15991231");

    this.addLine(1, "\ndéformatage date MDY interactif");
    execLine("unformat I D:MM[_]DD[_]YY 05_17_62");
    // NULL
    execLine("unformat I DZz:MM[_]DD[_]YY ¤¤¤¤¤¤¤¤");
    execLine("unformat I DZ:MM[_]DD[_]YY ¤¤_¤¤_¤¤");

    this.addLine(1, "\ndéformatage date MDY avant envoi au serveur");
    // normaux
    execLine("unformat R D:MM[_]DD[_]YY 05_17_62");
    // NULL
    execLine("unformat R DZz:MM[_]DD[_]YY ¤¤¤¤¤¤¤¤");
    execLine("unformat R DZ:MM[_]DD[_]YY ¤¤_¤¤_¤¤");
    execLine("unformat R DZ:MM[_]DD 05_17");
    execLine("unformat R DZ:MM[_]DD ¤¤_¤¤");
    execLine("unformat R DZz:MM[_]DD ¤¤¤¤¤");
    execLine("unformat R DZ:MM[_]YY 05_62");
    execLine("unformat R DZ:MM[_]YY ¤¤_¤¤");
    execLine("unformat R DZz:MM[_]YY ¤¤¤¤¤");

    // Text formats start here; setV on and off wrap three cases, as in the numeric block.
    this.addLine(1, "\nformatage texte interactif");
    execLine("format I K:10X AA");
    execLine("format I Kv1:10X AA");
    execLine("format I K:10X ¤");
    execLine("format I K:10X ¤AA¤¤");
    execLine("format I KC:10X §");

    execLine("setV on");
    execLine("format I K:10X ¤");
    execLine("format I K:10X ¤AA¤¤");
    execLine("format I KC:10X §");
    execLine("setV off");

    execLine("format I K:3c A");
    execLine("format I K:3c A");
    execLine("format I K:3c §");
    execLine("format I Kv:3c §");
    execLine("format I KC:3c §");

    execLine("format I K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49] 1620538185164");
    // This extra case runs only in the hard variant.
    if (aTestHard)
       execLine("format I K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49] 1.62.0538185164/49");

    this.addLine(1, "\nformatage texte sur réception du serveur");
    execLine("format R K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49] 1620538185164");
    execLine("format R K:3c AAA");
    execLine("format R Kv:3c A");
    execLine("format R KvC:3c §");

    this.addLine(1, "\ndéformatage texte interactif");
    execLine("unformat I K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49] 1.62.05.38.185.164/49");
    execLine("unformat I K:10X BBB");
    execLine("unformat I K:3c AA¤");
    execLine("unformat I K:3c AA");
    execLine("unformat I K:3c ¤");
    execLine("unformat I KC:3c ¤¤¤");

    this.addLine(1, "\ndéformatage texte avant envoi au serveur");
    execLine("unformat R K:1#[.]2#[.]2#[.]2#[.]3#[.]3#[/49] 1.62.05.38.185.164/49");
    execLine("unformat R K:3c AA¤");
    execLine("unformat R K:3c AA");
    execLine("unformat R K:3c ¤");
    execLine("unformat R KC:3c ¤¤¤");
    // The script ends with order 0 and a slash separator; the next cycle sets the date format
    // again before using it.
    this.execLine(CMDE_DATFRMT + " 0 / 1950");
    execLine("format   R DZ:MM[/]DD[/]YY 20051001");
    execLine("unformat R DZ:DD[/]MM[/]YY 01/10/05");
   }

  void displayChooseDefault(StringTokenizer aST)
   {
    // Selects the default test row named by the token, num1 when absent, and prints the format and
    // both inputs that format and unformat use when their tokens are omitted.
    if (!this.isExecAuto()) this.addLine(1, "default START");
    try
     {
      String wType = TEST_ID_NUM1;
      if (aST.hasMoreTokens()) wType = aST.nextToken();
      // An id matching no row leaves the previous row selected.
      this.setCurrentTest(wType);
      StringBuilder wSB = new StringBuilder();
      wSB.append("\tCurrentFormat        =[").append(this.getCurrentFormat()).append(']');
      wSB.append("\tCurrentDataToUnformat=[").append(this.getCurrentDataToUnformat()).append(']');
      wSB.append("\tCurrentDataToFormat  =[").append(this.getCurrentDataToFormat()).append(']');
      this.addLine(1, wSB.toString());
      if (!isExecAuto()) this.addLineAndPrompt(1, "default OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displayUnformatField", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "default NOTOK\n");
     }
   }

  void displayFormatField(StringTokenizer aST)
   {
    // Tokens are mode, format and value, and each falls back to the row chosen by default when
    // absent.
    if (!this.isExecAuto()) this.addLine(1, "format START");
    // Mode : Interactif ou Réponse serveur
    String wRoughtData = "I";
    if (aST.hasMoreTokens()) wRoughtData = aST.nextToken();
    // Only the exact token R selects rough data; any other mode token means interactive.
    boolean wFromRougthData = wRoughtData.equals("R");
    // Format
    String wFormat = this.getCurrentFormat();
    if (aST.hasMoreTokens()) wFormat = aST.nextToken();
    // Valeur
    String wValue = this.getCurrentDataToFormat();
    if (aST.hasMoreTokens()) wValue = aST.nextToken();
    // The value is never empty here, because tokenizers return no empty tokens and the defaults
    // are non-empty. A leading § turns the whole value into an empty string; otherwise every ¤
    // becomes a space, so ¤AA¤¤ becomes " AA  ".
    if (wValue.charAt(0) == '§')
     {
      wValue = "";
     }
    else
     {
      wValue = wValue.replace('¤', ' ');
     }
    // Context
    StringBuilder wContext = new StringBuilder();
    // A closing bracket is appended to the value and the format so the printed column shows where
    // trailing blanks end.
    CStringFacilities.addInStringDescr(wContext, LABEL_VALUE, SIZE_COL_VALUE, wValue + ']');
    CStringFacilities.addInStringDescr(wContext, LABEL_ROUGHT, SIZE_COL_ROUGHT, String.valueOf(wFromRougthData));
    CStringFacilities.addInStringDescr(wContext, LABEL_FORMAT, SIZE_COL_FORMAT, wFormat + ']');
    this.addText(1, wContext.toString());
    // Sequence
    try
     {
      if (!this.hasFormater()) throw new Exception("no formater exist");
      if (wFromRougthData)
       {
        // A new CFormatJni is built from the format string, with the tracer, on every call.
        this.addLine(1, CStringFacilities.toStringDescr("Result",  this.getCurrentFormater().formatRoughData(new CFormatJni(this.pTracer, wFormat), wValue)));
       }
      else
       {
        this.addLine(1, CStringFacilities.toStringDescr("Result",  this.getCurrentFormater().formatField(new CFormatJni(this.pTracer, wFormat), wValue)));
       } 
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "format OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displayFormatField", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "format NOTOK\n");
     }
   }

  void displayKind(StringTokenizer aST)
   {
    if (!this.isExecAuto()) this.addLine(1, "kind START");
    // Sequence
    try
     {
      if (aST.hasMoreTokens())
       {
        String wKind = aST.nextToken();
        // Tokens other than JNI or JAVA are ignored without a message, and the unchanged kind is
        // printed; an accepted token is stored exactly as typed.
        if ("JNI".equalsIgnoreCase(wKind)
            || "JAVA".equalsIgnoreCase(wKind))
         {
          this.pKind = wKind;
         }
       }
      this.addLine("Kind of formater is : " + this.pKind);
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "kind OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displayKind", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "kind NOTOK\n");
     }
   }

  void displayQualifier(StringTokenizer aST)
   {
    if (!this.isExecAuto()) this.addLine(1, "qualif START");
    // Sequence
    try
     {
       // Buffer à qualifier
      CXmlFormater wXmlFormater = new CXmlFormater();
      // Reads acxfmt.xml from the JVM working directory given by user.dir; a missing file or
      // unparsable XML lands in the catch block as qualif NOTOK.
      String wFileQualifierPath = System.getProperty("user.dir")
          + File.separatorChar
          + "acxfmt.xml";
      this.addLine(1, wFileQualifierPath);
      String wBuffer = CFileFacilities.getFileDataString(wFileQualifierPath);
      this.addLine(1, CStringFacilities.toStringDescr("Buffer.length", wBuffer.length()));
      Document wDocument = CDomFacilities.getDocument(wBuffer);
      CQualifier wQualifier = new CQualifier(this.pTracer);
      // CQualifier returns the validated document, which replaces the parsed one and is printed as
      // formatted XML.
      wDocument = wQualifier.execValidation(wDocument);
      this.addLine(1, wXmlFormater.format(CDomFacilities.toXmlSecure(wDocument)));
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "qualif OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displayQualifier", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "qualif NOTOK\n");
     }
   }

  void displaySetDateFormat(StringTokenizer aST)
   {
    if (!this.isExecAuto()) this.addLine(1, "setdatfrmt START");
    // Ordre
    int wOrdre = 1;
    // Order defaults to 1 and the pivot year to 1950. These parseInt calls sit outside the try, so
    // a non-numeric token throws out of this method instead of printing NOTOK.
    if (aST.hasMoreTokens()) wOrdre = Integer.parseInt(aST.nextToken());
    // Separateur
    String wSep = "/";
    if (aST.hasMoreTokens()) wSep = aST.nextToken();
    // none stands for an empty separator, which cannot be typed as a token.
    if (wSep.equals("none")) wSep = "";
    // Année pivot
    int wDatePivot = 1950;
    if (aST.hasMoreTokens()) wDatePivot = Integer.parseInt(aST.nextToken());
    // Contexte
    StringBuilder wContext = new StringBuilder();
    CStringFacilities.addInStringDescr(wContext, "Order", wOrdre);
    CStringFacilities.addInStringDescr(wContext, "Separator", wSep);
    CStringFacilities.addInStringDescr(wContext, "DatePivot", wDatePivot);
    // The traced context is the same text printed by the addLine that follows.
    if (this.pTracer.traceLevelFilter(1))
     {
      CTraceBuffer wTB = this.pTracer.popTraceBuffer();
      wTB.appendMethodName("displaySetDateFormat");
      wTB.append(wContext);
      this.pTracer.trace(this, 1, wTB);
      this.pTracer.pushTraceBuffer(wTB);
     }
    this.addLine(1, wContext.toString());
    // Sequence
    try
     {
      if (!this.hasFormater()) throw new Exception("no formater exist");
      this.getCurrentFormater().setUserDateFormat(wOrdre, wSep, wDatePivot);
      if (!isExecAuto()) this.addLineAndPrompt(1, "setdatfrmt OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displaySetDateFormat", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      // This NOTOK line is printed in auto mode too.
      this.addLineAndPrompt(1, "setdatfrmt NOTOK\n");
     }
   }

  void displaySetDecSep(StringTokenizer aST)
   {
    if (!this.isExecAuto()) this.addLine(1, "setdecsep START");
    // séparateur
    String wSeparator = ",";
    // The token is passed on as typed, with comma as the default; unlike setmilsep, no keyword is
    // mapped.
    if (aST.hasMoreTokens()) wSeparator = aST.nextToken();
    // Contexte
    StringBuilder wContext = new StringBuilder();
    CStringFacilities.addInStringDescr(wContext, "Decimal Separator", wSeparator);
    if (this.pTracer.traceLevelFilter(1))
     {
      CTraceBuffer wTB = this.pTracer.popTraceBuffer();
      wTB.appendMethodName("displaySetDecSep");
      wTB.append(wContext);
      this.pTracer.trace(this, 1, wTB);
      this.pTracer.pushTraceBuffer(wTB);
     }
    this.addLine(1, wContext.toString());
    // Sequence
    try
     {
      if (!this.hasFormater()) throw new Exception("no formater exist");
      this.getCurrentFormater().setUserDecimalSep(wSeparator);
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "setdecsep OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displaySetDecSep", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "setdecsep NOTOK\n");
     }
   }

  void displaySetDynFormat(StringTokenizer aST)
   {
    if (!this.isExecAuto()) this.addLine(1, "setdynfrmt START");
    // Code du caractère
    String wCode = "";
    if (aST.hasMoreTokens()) wCode = aST.nextToken();
    // Code du format personnalisé
    String wFormat = "";
    if (aST.hasMoreTokens()) wFormat = aST.nextToken();
    // Complément
    String wComplement = "";
    if (aST.hasMoreTokens()) wComplement = aST.nextToken();
    // Contexte
    StringBuilder wContext = new StringBuilder();
    CStringFacilities.addInStringDescr(wContext, "Code", wCode);
    CStringFacilities.addInStringDescr(wContext, "Format", wFormat);
    CStringFacilities.addInStringDescr(wContext, "Complement", wComplement);
    if (this.pTracer.traceLevelFilter(1))
     {
      CTraceBuffer wTB = this.pTracer.popTraceBuffer();
      wTB.appendMethodName("displaySetDynFormat");
      wTB.append(wContext);
      this.pTracer.trace(this, 1, wTB);
      this.pTracer.pushTraceBuffer(wTB);
     }
    this.addLine(1, wContext.toString());
    // Sequence
    try
     {
      if (!this.hasFormater()) throw new Exception("no formater exist");
      this.getCurrentFormater().setNewDynamicFormat(wCode, wFormat, wComplement);
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "setdynfrmt OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displaySetDynFormat", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "setdynfrmt NOTOK\n");
     }
   }

  void displaySetMilSep(StringTokenizer aST)
   {
    if (!this.isExecAuto()) this.addLine(1, "setmilsep START");
    // séparateur
    String wSeparator = "space";
    if (aST.hasMoreTokens()) wSeparator = aST.nextToken();
    // petit check du codage
    if (wSeparator.equals("none"))
     {
      // none gives an empty separator, so numbers are not grouped, as the script's setmilsep none
      // expects.
      wSeparator = "";
     }
    else if (wSeparator.equals("space"))
     {
      wSeparator = " ";
     }
    else if (wSeparator.equals("¤"))
     {
      // ¤ is also mapped to a blank separator, which is how the script's setmilsep ¤ sets one.
      wSeparator = " ";
     }
    // Contexte
    StringBuilder wContext = new StringBuilder();
    CStringFacilities.addInStringDescr(wContext, "Thousand separator", wSeparator);
    if (this.pTracer.traceLevelFilter(1))
     {
      CTraceBuffer wTB = this.pTracer.popTraceBuffer();
      wTB.appendMethodName("displaySetMilSep");
      wTB.append(wContext);
      this.pTracer.trace(this, 1, wTB);
      this.pTracer.pushTraceBuffer(wTB);
     }
    this.addLine(1, wContext.toString());
    // Sequence
    try
     {
      if (!this.hasFormater()) throw new Exception("no formater exist");
      this.getCurrentFormater().setUserThousandSep(wSeparator);
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "setmilsep OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displaySetMilSep", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "setmilsep NOTOK\n");
     }
   }

  void displaySetMonths(StringTokenizer aST)
   {
    if (!this.isExecAuto()) this.addLine(1, "setmonths START");
    // Liste des mois
    String wMonthsList = "janvier;fevrier;mars;avril;mai;juin;juillet;aout;septembre;octobre;novembre;décembre";
    // A single token of month names separated by semicolons with no spaces, twelve in the default;
    // it is passed to setMonthList as typed.
    if (aST.hasMoreTokens()) wMonthsList = aST.nextToken();
    // Contexte
    StringBuilder wContext = new StringBuilder();
    CStringFacilities.addInStringDescr(wContext, "MonthsList", wMonthsList);
    if (this.pTracer.traceLevelFilter(1))
     {
      CTraceBuffer wTB = this.pTracer.popTraceBuffer();
      wTB.appendMethodName("displaySetMonths");
      // The trace records the list as a one-element array.
      wTB.appendDescr("MonthsList", new String[] { wMonthsList });
      this.pTracer.trace(this, 1, wTB);
      this.pTracer.pushTraceBuffer(wTB);
     }
    this.addLine(1, wContext.toString());
    // Sequence
    try
     {
      if (!this.hasFormater()) throw new Exception("no formater exist");
      this.getCurrentFormater().setMonthList(wMonthsList);
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "setmonths OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displaySetMonths", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      this.addLineAndPrompt(1, "setmonths NOTOK\n");
     }
   }

  void displaySetV(StringTokenizer aST)
   {
    if (!this.isExecAuto()) this.addLine(1, "setV START");
    // propriété
    String wVOn = "off";
    if (aST.hasMoreTokens()) wVOn = aST.nextToken();
    // Contexte
    StringBuilder wContext = new StringBuilder();
    CStringFacilities.addInStringDescr(wContext, "VOn", wVOn);
    if (this.pTracer.traceLevelFilter(1))
     {
      CTraceBuffer wTB = this.pTracer.popTraceBuffer();
      wTB.appendMethodName("displaySetV");
      wTB.appendDescr("VOn", new String[] { wVOn });
      this.pTracer.trace(this, 1, wTB);
      this.pTracer.pushTraceBuffer(wTB);
     }
    this.addLine(1, wContext.toString());
    // Sequence
    try
     {
      if (!this.hasFormater()) throw new Exception("no formater exist");
      // Only the exact string on enables the flag; any other value, including ON, disables it.
      this.getCurrentFormater().setVOn(wVOn.equals("on"));
      if (!isExecAuto()) this.addLineAndPrompt(1, "setV OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displaySetV", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      this.addLineAndPrompt(1, "setV NOTOK\n");
     }
   }

  void displaySetZ(StringTokenizer aST)
   {
    if (!this.isExecAuto()) this.addLine(1, "setZ START");
    // propriété
    String wZOn = "off";
    if (aST.hasMoreTokens()) wZOn = aST.nextToken();
    // Contexte
    StringBuilder wContext = new StringBuilder();
    CStringFacilities.addInStringDescr(wContext, "ZOn", wZOn);
    if (this.pTracer.traceLevelFilter(1))
     {
      CTraceBuffer wTB = this.pTracer.popTraceBuffer();
      wTB.appendMethodName("displaySetZ");
      wTB.appendDescr("ZOn", new String[] { wZOn });
      this.pTracer.trace(this, 1, wTB);
      this.pTracer.pushTraceBuffer(wTB);
     }
    this.addLine(1, wContext.toString());
    // Sequence
    try
     {
      if (!this.hasFormater()) throw new Exception("no formater exist");
      // As with setV, only the exact string on enables the flag.
      this.getCurrentFormater().setZOn(wZOn.equals("on"));
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "setZ OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displaySetZ", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      this.addLineAndPrompt(1, "setZ NOTOK\n");
     }
   }

  void displayUnformatField(StringTokenizer aST)
   {
    if (!this.isExecAuto()) this.addLine(1, "unformat START");
    // Mode : Interactif ou réponse serveur
    String wRoughtData = "I";
    if (aST.hasMoreTokens()) wRoughtData = aST.nextToken();
    // Only the exact token R selects unformatToRoughData; anything else uses unformatField.
    boolean wToRougthData = wRoughtData.equals("R");
    // Format
    String wFormat = this.getCurrentFormat();
    if (aST.hasMoreTokens()) wFormat = aST.nextToken();
    // Valeur
    String wValue = this.getCurrentDataToUnformat();
    if (aST.hasMoreTokens()) wValue = aST.nextToken();
    // Same § and ¤ rules as in displayFormatField, so ¤¤/¤¤ becomes "  /  ".
    if (wValue.charAt(0) == '§')
     {
      wValue = "";
     }
    else
     {
      wValue = wValue.replace('¤', ' ');
     }
    // Context
    StringBuilder wContext = new StringBuilder();
    CStringFacilities.addInStringDescr(wContext, LABEL_VALUE, SIZE_COL_VALUE, wValue + ']');
    CStringFacilities.addInStringDescr(wContext, LABEL_ROUGHT, SIZE_COL_ROUGHT, String.valueOf(wToRougthData));
    CStringFacilities.addInStringDescr(wContext, LABEL_FORMAT, SIZE_COL_FORMAT, wFormat + ']');
    this.addText(1, wContext.toString());
    // Sequence
    try
     {
      if (!this.hasFormater()) throw new Exception("no formater exist");
      if (wToRougthData)
       {
        this.addLine(1, CStringFacilities.toStringDescr("Result",  this.getCurrentFormater().unformatToRoughData(new CFormatJni(this.pTracer, wFormat), wValue)));
       }
      else
       {
        this.addLine(1, CStringFacilities.toStringDescr("Result",  this.getCurrentFormater().unformatField(new CFormatJni(this.pTracer, wFormat), wValue)));
       } 
      if (!isExecAuto()) this.addLineAndPrompt(1, "unformat OK");
     }
    catch (Throwable e)
     {
      this.pTracer.trace(this, "displayUnformatField", e);
      this.addLine(1, CStringFacilities.toStringDescr("Result", e.getMessage()));
      if (!this.isExecAuto()) this.addLineAndPrompt(1, "unformat NOTOK\n");
     }
   }

  //// ================ ====================////

  public void disposeTester()
   {
    this.addLine(1, "CTester.dispose : begin");
    // The channel is destroyed only if initTester created it; formaters still in the list are not
    // touched.
    if (this.pTraceChanel != null)
     {
      this.addLine(1, "CTester.dispose : close canal=[" + this.pTraceChanel.toString() + "]");
      this.pTraceCli.destroyChanel(this.pTraceChanel);
     }
   }

  public String[] getCorrections()
   {
    return CORRECTIONS;
   }

  private String getCurrentDataToFormat()
   {
    // Reads the row chosen by setCurrentTest, which is row 0 until default selects another.
    return XTEST_DATA_F[this.pCurrentTesIdx];
   }

  private String getCurrentDataToUnformat()
   {
    return XTEST_DATA_U[this.pCurrentTesIdx];
   }

  private String getCurrentFormat()
   {
    return XTEST_FRMS[this.pCurrentTesIdx];
   }

  IFormater getCurrentFormater( )
   {
    // With an empty list the index is -1 and ArrayList.get throws IndexOutOfBoundsException, so
    // callers check hasFormater first.
    return this.pFormaters.get( this.pCurrentFormaterIdx);
   }

    /**
   * Accesseur pour la version de la classe
   */
  public String getVersion()
   {
    return VERSION;
   }

  boolean hasFormater()
   {
    return this.pFormaters.size() > 0;
   }

  public String[] initArgs(String[] args)
   {
    // The arguments are returned unchanged.
    return args;
   }

  public void initTester()
   {
    this.addLine(1, "CTester.init : begin");
    try
     {
      String[] aArgs = this.getArgs();
      // Five arguments are needed: language, trace switch, trace server host, port and channel
      // level. With fewer, a warning is printed and the null tracer stays in place.
      if (aArgs.length < 5)
       {
        String wMess = CStringFacilities.sprintf("Not enougth args ! nbArgs=[%s] < 5 !", String.valueOf(aArgs.length));
        throw new CTesterException(3, wMess);
       }
      else
       {
        String wLang = aArgs[0];
        this.addLine(1, CStringFacilities.sprintf("CTester.init : Lang=[%s]", wLang));
        // Tracing is on whenever the second argument contains on anywhere.
        boolean wOn = aArgs[1].indexOf("on") > -1;
        String wHost = aArgs[2];
        String wPort = aArgs[3];
        String wLevel = aArgs[4];
        // A non-numeric port or level throws NumberFormatException, which the Throwable branch
        // prints. If the port fails, pTraceCli stays null and the tracer is unchanged.
        this.pTraceCli = new CTraceCli("FORMATER", wOn, wHost, Integer.parseInt(wPort));
        this.addLine(1, CStringFacilities.sprintf("CTester.init : new tracecli=[%s]", this.pTraceCli.toStringDescr()));
        this.pTraceChanel = this.pTraceCli.newChanel(true, "FORMATER", Integer.parseInt(wLevel));
        this.addLine(1, CStringFacilities.sprintf("CTester.init : new canal=[%s]", this.pTraceChanel.toString()));
        // From here on, all tracing goes to the channel.
        this.pTracer = this.pTraceChanel;
        this.pTracer.trace(this, 1, ".init\tOK");
       }
     }
    catch (CTesterException e)
     {
      this.addLine(1, "*** WARNING:" + e.getMessage());
      this.addLine(1, "*** WARNING: no tracer available.");
     }
    catch (Throwable e)
     {
      this.addLine(1, "CTester.init :\n" + CException.eInString(e));
     }
   }

  boolean isExecAuto()
   {
    return this.pExecAuto > 0;
   }

  boolean isFirstRunAuto()
   {
    // True for 0, meaning interactive, and 1, meaning the first auto cycle, which are the cases
    // where addLine and addText print.
    return this.pExecAuto < 2;
   }

  public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST)
   {
    // Returns false for any word not listed, telling the caller the command was not handled here.
    boolean wKnownCommand = true;

    if (aCommand.equals(CMDE_NEW))
      this.displayAdxFmtConstructor(aST);
    else if (aCommand.equals(CMDE_DESTROY))
      this.displayAdxFmtDestructor(aST);
    else if (aCommand.equals(CMDE_FORMAT))
      this.displayFormatField(aST);
    else if (aCommand.equals(CMDE_UNFORMAT))
      this.displayUnformatField(aST);
    else if (aCommand.equals(CMDE_DYNFRMT))
      this.displaySetDynFormat(aST);
    else if (aCommand.equals(CMDE_DATFRMT))
      this.displaySetDateFormat(aST);
    else if (aCommand.equals(CMDE_DECSEP))
      this.displaySetDecSep(aST);
    else if (aCommand.equals(CMDE_MILSEP))
      this.displaySetMilSep(aST);
    else if (aCommand.equals(CMDE_MONTH))
      this.displaySetMonths(aST);
    else if (aCommand.equals(CMDE_V))
      this.displaySetV(aST);
    else if (aCommand.equals(CMDE_Z))
      this.displaySetZ(aST);
    else if (aCommand.equals(CMDE_DEFAULT))
      this.displayChooseDefault(aST);
    else if (aCommand.equals(CMDE_AUTO))
      this.displayAuto(aST);
    else if (aCommand.equals(CMDE_QUALIF))
      this.displayQualifier(aST);
    else if (aCommand.equals(CMDE_KIND))
      this.displayKind(aST);
    else
      wKnownCommand = false;
    return wKnownCommand;
   }

  void removeCurrentFormater()
   {
    // Removes the element at the current index, which is always the last. On an empty list the
    // index is -1 and the remove throws, which callers avoid by checking hasFormater.
    this.pFormaters.remove(this.pCurrentFormaterIdx);
    this.pCurrentFormaterIdx = this.pFormaters.size() - 1;
   }

  private void setCurrentTest(String aId)
   {
    // Maps a test id to its row in the parallel arrays; an id matching none leaves pCurrentTesIdx
    // as it was.
    if (aId.equals(TEST_ID_NUM1))
     pCurrentTesIdx = 0;
    else if (aId.equals(TEST_ID_NUM2))
     pCurrentTesIdx = 1;
    else if (aId.equals(TEST_ID_NUM3))
     pCurrentTesIdx = 2;
    else if (aId.equals(TEST_ID_DATE1))
     pCurrentTesIdx = 3;
    else if (aId.equals(TEST_ID_TEXT1))
     pCurrentTesIdx = 4;
   }

}
