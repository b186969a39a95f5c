/*
 * Console tester that reads command lines and drives a cache client against the installation found
 * on disk. initTester loads the install parameters, adopts their language, data root and program
 * root, and builds the cache client that the set, get, put, delete and coll commands use.
 * monitorCommand sends each command word to a handler, which pulls its remaining arguments from
 * the tokenizer, validates them and prints results through the base tester's line output. The coll
 * handler also keeps the last created collection, and its other sub-commands act on it. The coll,
 * set and get/put/delete handlers catch their own exceptions and print them as an ERROR line
 * instead of letting them propagate.
 */
package com.ixvodex.testers.cache.cachecli;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.x3web.cache.CCacheCli;
import com.ixvodex.x3web.cache.CCacheCollection;
import com.ixvodex.x3web.cache.CCacheFile;
import com.ixvodex.x3web.cache.CCacheRessource;
import com.ixvodex.x3web.installparams.CInstallParams;

import java.io.File;
import java.util.StringTokenizer;

public class CTesterCacheCli
extends CConsoleTester
{

  /**
   * Change notes returned by getCorrections, alongside the VERSION string returned by getVersion.
   */
  private static final String CORRECTIONS[] =
  {
    "2007_04_13: adaptation 16w",
    "2000_01_11: Cr"+"\u00ef\u00bf\u00bdation"
  };

  private static final String VERSION = "2002_01_11,12:00";


  /**
   * Builds the tester from the command-line arguments and hands it to the base console loop. Any
   * Throwable, including one from the constructor, is printed and ends the process with status 1.
   */
  public static void main(String [] args)
  {

    try
    {
      CConsoleTester.main(new CTesterCacheCli(args));
    }
    catch (Throwable err)
    {
      System.out.println(".main() : EXCEPTION\n");
      System.out.println(CException.eInString(err));
      System.exit(1);
    }

  }

  /**
   * Created in initTester and null before it, so every handler that calls the cache client needs
   * initTester to have run first.
   */
  private CCacheCli pCacheCli = null;
  /**
   * Collection made by the last "coll new". The dump, duplicate, delete and move sub-commands act
   * on it, so they require an earlier new.
   */
  private CCacheCollection pCollection = null;

  /**
   * Placeholders until initTester replaces them with the values read from the install parameters.
   */
  private String pInstallDataPath = "???";
  private String pInstallLang = "???";
  /**
   * Relative default used for the first install-parameter lookup in initTester. It is then
   * replaced by the program root that those parameters report.
   */
  private String pInstallToolPath = "." + File.separator + "FILES" + File.separator + "tool";

  private static final String CMDE_COLL = "coll";
  private static final String CMDE_DELETE = "delete";
  private static final String CMDE_GET = "get";
  private static final String CMDE_INSTALL = "install";
  private static final String CMDE_INSTALLCONV = CMDE_INSTALL+"conv";
  private static final String CMDE_PUT = "put";
  private static final String CMDE_SET = "set";

  /**
   * Sub-commands of coll, which are compared ignoring case.
   */
  private static final String COLL_DELETE = "delete";
  private static final String COLL_DUMP = "dump";
  private static final String COLL_DUPLIC = "duplicate";
  private static final String COLL_MOVE = "move";
  private static final String COLL_NEW = "new";

  /**
   * Sub-commands of get, put and delete, which are compared case-sensitively.
   */
  private static final String GET_DIR = "dir";
  private static final String GET_DISPO = "dispo";
  private static final String GET_EXIST = "exist";
  private static final String GET_FILE = "file";
  private static final String GET_LIST = "list";
  private static final String GET_RES = "res";
  private static final String GET_TEST = "test";
  private static final String GET_TIME = "time";
  private static final String GET_URL = "url";
  private static final String GET_WHAT = "what";



  /**
   * Passes the arguments to the base tester and takes the first one as the language. initTester
   * later overwrites that language with the installed one.
   */
  public CTesterCacheCli(
    String [] aArgs
  )
    throws CTesterException
  {
    super(aArgs);
    pInstallLang = getArg(0);
  }

  @Override
  protected void buildHelp(
    StringBuilder aHelp
  )
  {
    // Keeps the base help and appends this tester's commands after a blank line.
    super.buildHelp(aHelp);
    aHelp.append('\n');
    aHelp.append(CMDE_INSTALL).append(": lecture et dump du fichier [pInstallToolPath]/TOOLS/X3ADMIN/ex3subkey.ini,\n");
    aHelp.append(CMDE_INSTALLCONV).append(": convertion du fichier [pInstallToolPath]/TOOLS/X3ADMIN/ex3subkey.ini,\n");
    aHelp.append('\n');
    aHelp.append(CMDE_SET).append(": Changement d'application serveur.  3 params: server,service,dossier,\n");
    aHelp.append(CMDE_GET).append(": Lecture,\n");
    aHelp.append(CMDE_PUT).append(": Ecriture,\n");
  }


  /**
   * Handles "coll <what> ...". new reads a type, an extension, a language and an application id,
   * while duplicate and move read a language and an application id. A missing token or a
   * non-numeric type makes nextToken or parseInt throw, and the catch below prints that as a Coll
   * ERROR line. For example, "coll new 3 1 FRA APP" creates a collection of type 3 and extension 1
   * for language FRA.
   */
  private void displayCmdeColl(
    String aCommande,
    StringTokenizer aST
  )
  {
    boolean wQueryOk = true;

    try
    {
      if (!aST.hasMoreElements())
      {
        throw new Exception("not enougth tokens !");
      }

      String wAsk = aST.nextToken();

      // "?" only prints the list. Clearing wQueryOk skips both the validation and the action.
      if (wAsk.equals("?"))
      {
        addLineAndPrompt(1, "- Coll => what:"+listColl());
        wQueryOk = false;
      }

      if (wQueryOk
          && !wAsk.equalsIgnoreCase(COLL_NEW)
          && !wAsk.equalsIgnoreCase(COLL_DUMP)
          && !wAsk.equalsIgnoreCase(COLL_DUPLIC)
          && !wAsk.equalsIgnoreCase(COLL_DELETE)
          && !wAsk.equalsIgnoreCase(COLL_MOVE)
         )
      {
        // displayErr prints the message and always returns false, so this single step reports the
        // error and stops the command.
        wQueryOk = displayErr("- Coll... Unknown what:["+wAsk+"] => what:"+listColl());
      }

      if (wQueryOk)
      {
        int wType = 0;
        int wExt = 0;
        String wLang = null;
        String wApplicationId = null;



        if (wAsk.equalsIgnoreCase(COLL_NEW))
        {
          wType = Integer.parseInt(aST.nextToken());
          wExt = Integer.parseInt(aST.nextToken());
          wLang = aST.nextToken();
          wApplicationId = aST.nextToken();
          addLine(1
            , "Type=["+wType+"]"
            + " Ext=["+wExt+"]"
            + " Lang=["+wLang+"] "
            + " ApplicationId=["+wApplicationId+"]"
            );
        }
        else if (wAsk.equalsIgnoreCase(COLL_DUPLIC) || wAsk.equalsIgnoreCase(COLL_MOVE))
        {
          wLang = aST.nextToken();
          wApplicationId = aST.nextToken();
          addLine(1
            , "Lang=["+wLang+"] "
            + " ApplicationId=["+wApplicationId+"]"
            );
        }

        // new replaces the kept collection, and the other branches work on whichever collection it
        // left.
        if (wAsk.equalsIgnoreCase(COLL_NEW))
        {
          pCollection = new CCacheCollection(
                pCacheCli,
                wType,
                wExt,
                wLang,
                wApplicationId
              );
          addLine(1, pCollection.toStringDescr());
        }
        else if (wAsk.equalsIgnoreCase(COLL_DUMP))
        {
          addLine(1, pCollection.toStringDescr());
        }
        else if (wAsk.equalsIgnoreCase(COLL_DUPLIC))
        {
          int wNbFile = pCollection.duplicate(wLang, wApplicationId);
          addLine(1, "Nb dupliicated file(s)=["+wNbFile+"]");
        }
        else if (wAsk.equalsIgnoreCase(COLL_DELETE))
        {

          int wNbFile = pCollection.delete();
          addLine(1, "Nb deleted file(s)=["+wNbFile+"]");
        }
        else if (wAsk.equalsIgnoreCase(COLL_MOVE))
        {

          int wNbFile = pCollection.move(wLang, wApplicationId);
          addLine(1, "Nb moved file(s)=["+wNbFile+"]");
        }

        addLineAndPrompt(1, "coll ok!");

      }

    }
    catch (Exception e)
    {
      addLineAndPrompt(1, "- Coll, ERROR:"+CException.eInString(e));

    }

  }

  /**
   * Prints the directory that the cache client reports for a type and extension.
   */
  private void displayCmdeDir(int aType, int aExtension)
  throws Exception
  {
    String wResult = pCacheCli.getDir(aType, aExtension);

    addLineAndPrompt(1, wResult);
  }

  /**
   * Shared handler for get, put and delete. It reads a sub-command, a type, an extension and an
   * optional id, and each stage runs only while wQueryOk holds. It then branches on the command
   * word and on the sub-command. A "?" in the type or extension slot prints the known types or
   * extensions instead of running the command.
   */
  private void displayCmdeFile (
    String aCommande,
    StringTokenizer aST
  )
  {
    boolean wQueryOk = true;
    String wStr = "";
    int wType = 0;
    int wWhat = 0;
    long wExtension = 0;
    long wTimestamp = 0;
    String wId = "";
    String wFileFilter = "";

    try
    {
      if (!aST.hasMoreElements())
      {
        throw new Exception("not enougth tokens !");
      }

      String wAsk = (String)aST.nextElement();

      if (wAsk.equals("?"))
      {
        addLineAndPrompt(1, "- Get => what:"+listGet());
        wQueryOk = false;
      }

      if (wQueryOk
          && !wAsk.equals(GET_TEST)
          && !wAsk.equals(GET_LIST)
          && !wAsk.equals(GET_EXIST)
          && !wAsk.equals(GET_TIME)
          && !wAsk.equals(GET_DISPO)
          && !wAsk.equals(GET_WHAT)
          && !wAsk.equals(GET_FILE)
          && !wAsk.equals(GET_DIR)
          && !wAsk.equals(GET_URL)
          && !wAsk.equals(GET_RES)
         )
      {
        wQueryOk = displayErr("- Get... Unknown what:["+wAsk+"] => what:"+listGet());
      }

      if (wQueryOk)
      {
        if (!aST.hasMoreElements())
        {
          wQueryOk = displayErr("not enougth tokens !");
        }
        else
        {
          wStr = (String)aST.nextElement();
          if (wStr.equals("?"))
          {
            wQueryOk = displayErr("- Get "+wAsk+" "+CCacheCli.listTypes('\n'));
          }
          else
          {
            wType = Integer.parseInt(wStr);
            // For dispo and what, the type and extension slots hold a what code and a timestamp
            // and are not validated. For example, "get dispo 3 12345 X" gives wWhat 3, wTimestamp
            // 12345 and id X.
            if (wAsk.equals(GET_DISPO) || wAsk.equals(GET_WHAT))
            {
              wWhat = wType;
            }
            else
            {
              if (!CCacheCli.isType(wType))
              {
                wQueryOk = displayErr("unknwon cache type :["+wType+"]");
              }
            }
          }
        }
      }

      if (wQueryOk)
      {
        if (!aST.hasMoreElements())
        {
          wQueryOk = displayErr("not enougth tokens !");
        }
        else
        {
          wStr = (String)aST.nextElement();
          if (wStr.equals("?"))
          {
            wQueryOk = displayErr("- Get "+wAsk+" "+CCacheCli.listExtensions('\n'));
          }
          else
          {
            wExtension = Long.parseLong(wStr);
            if (wAsk.equals(GET_DISPO) || wAsk.equals(GET_WHAT))
            {
              wTimestamp = wExtension;
            }
            else
            {
              // The extension is parsed as a long but checked and passed on as an int, and
              // intValue keeps only the low 32 bits.
              if (!CCacheCli.isExtension((new Long(wExtension)).intValue()))
              {
                wQueryOk = displayErr("unknwon cache extension :["+wExtension+"]");
              }
            }
          }
        }
      }

      // The id is optional. Without it, wId stays empty.
      if (wQueryOk && aST.hasMoreElements())
      {
        wId = (String)aST.nextElement();
      }

      if (wQueryOk)
      {
        if (aCommande.equals(CMDE_PUT))
        {
          addLine(1, "- Put "+wAsk
            + " "+CCacheCli.typeToString(wType)
            + " "+CCacheCli.extensionToString((new Long(wExtension)).intValue())
            + " "+wStr
            );

          // Only the file sub-command writes. The id names the file and also becomes its content;
          // without an id, the content is a text stamped with the current time. Any other put
          // sub-command only prints the header line.
          if (wAsk.equals(GET_FILE))
          {
            if (wId != null && wId.length()>0)
            {
              wStr = wId;
            }
            else
            {
              wStr = "contenu de test. "+System.currentTimeMillis();
            }
            pCacheCli.putFile(
                wType
              , (new Long(wExtension)).intValue()
              , wId
              , wStr);
            addLineAndPrompt(1, "put ok!");
          }

        }
        else if (aCommande.equals(CMDE_DELETE))
        {
          addLine(1, "- Delete "+wAsk
            + " "+CCacheCli.typeToString(wType)
            + " "+CCacheCli.extensionToString((new Long(wExtension)).intValue())
            + " "+wStr
            );

          // delete handles file and list. For list, the client deletes the matching files and each
          // returned file is printed, numbered from 0.
          if (wAsk.equals(GET_FILE))
          {
            {
              displayDeleteFile(wType, (new Long(wExtension)).intValue(), wId);
            }
          }
          else if (wAsk.equals(GET_LIST))
          {
            CCacheFile[] wFiles = pCacheCli.deleteListFiles(
                      wType
                    , (new Long(wExtension)).intValue(),
                    wId,
                    wFileFilter
            );
            int wMax = wFiles.length;

            for (int wI = 0; wI < wMax; wI++)
            {
              addLine(1, " - ("+wI+") "+wFiles[wI].toString());
            }

            addLineAndPrompt(1, "OK");
          }
          else
          {
              addLineAndPrompt(1, "delete what ["+wAsk+"] ????");
          }

        }

        else
        {
          addLine(1, "- Get "+wAsk
            + " "+CCacheCli.typeToString(wType)
            + " "+CCacheCli.extensionToString((new Long(wExtension)).intValue())
            + " "+wStr
            );

          // Each sub-command accepted above has its own branch except test, which falls through to
          // the final else.
          if (wAsk.equals(GET_FILE))
          {
            displayCmdeFileFile(wType, (new Long(wExtension)).intValue(), wId);
          }
          else if (wAsk.equals(GET_DIR))
          {
            displayCmdeDir(wType, (new Long(wExtension)).intValue());
          }
          else
          if (wAsk.equals(GET_RES))
          {
            displayCmdeFileRes(wType, (new Long(wExtension)).intValue(), wId);
          }

          else if (wAsk.equals(GET_EXIST))
          {
            addLineAndPrompt(1
              , "isExist =["+pCacheCli.isFileExist(
                        wType
                      , (new Long(wExtension)).intValue()
                      , wId
                    )+"]"
            );
          }

          else if (wAsk.equals(GET_TIME))
          {
            addLineAndPrompt(1, (new Long(pCacheCli.getTimeStamp(
                    wType, (new Long(wExtension)).intValue(), wId)).toString()
                    )
            );
          }

          else if (wAsk.equals(GET_WHAT))
          {
            addLineAndPrompt(1, pCacheCli.getResourceAvailable(wWhat, wId, wTimestamp).toStringDescr());
          }

          else if (wAsk.equals(GET_DISPO))
          {
            addLineAndPrompt(1
              , "isDispo =["+
               CCacheCli.availabilityToString(pCacheCli.isAvailable(wWhat, wId, wTimestamp))+"]"
            );
          }

          else if (wAsk.equals(GET_URL))
          {
            addLineAndPrompt(1, pCacheCli.getUrl(wType, (new Long(wExtension)).intValue()));
          }
          else if (wAsk.equals(GET_LIST))
          {
            CCacheFile[] wFiles;

            // "*" lists every file of the type and extension. Any other id is passed as both the
            // third and the fourth listFiles argument.
            if (wId.equals("*"))
            {
              wFiles = pCacheCli.listFiles(wType, (new Long(wExtension)).intValue());
            }
            else
            {
              wFiles = pCacheCli.listFiles(
                        wType
                      , (new Long(wExtension)).intValue()
                      , wId
                      , wId
              );
            }

            int wMax = wFiles.length;

            for (int wI = 0; wI < wMax; wI++)
            {
              addLine(1, " - ("+wI+") "+wFiles[wI].toString());
            }

            addLineAndPrompt(1, "OK");
          }
          else
          {
            // the test report separates its lines with '\u00a7'
            addLineAndPrompt(1
              , pCacheCli.test(wType, (new Long(wExtension)).intValue(), wId)
                .replace('\u00a7', '\n')
            );
          }
        }
      }
    }
    catch (Exception e)
    {
      // Parse failures and cache client errors from every stage end up here and are printed rather
      // than propagated.
      addLineAndPrompt(1, "- Get, ERROR:"+CException.eInString(e));
    }
  }

  /**
   * Prints the file content returned by the client, except for extension 6000, where only the id
   * and the content length are shown.
   */
  private void displayCmdeFileFile(int aType, int aExtension, String aId)
  throws Exception
  {
    String wResult = pCacheCli.getFile(aType, aExtension, aId);

    if (aExtension == 6000)
    {
      wResult = "class=["+aId+"] length=["+wResult.length()+']';
    }
    addLineAndPrompt(1, wResult);
  }

  /**
   * Prints the description of the resource object that the client returns for the file.
   */
  private void displayCmdeFileRes(int aType, int aExtension, String aId)
  throws Exception
  {
    CCacheRessource wRes = pCacheCli.getFileRessource(aType, aExtension, aId);
    addLineAndPrompt(1, wRes.toStringDescr());
  }

  /**
   * Prints the boolean that the client returns for the delete.
   */
  private void displayDeleteFile(int aType, int aExtension, String aId)
  throws Exception
  {
    boolean wResult = pCacheCli.deleteFile(aType, aExtension, aId);

    addLineAndPrompt(1, String.valueOf(wResult));
  }


  /**
   * Prints the message and always returns false. Callers assign the result to wQueryOk so that one
   * call both reports the problem and stops the command.
   */
  private boolean displayErr(String atext)
  {
    addLineAndPrompt(1, atext);
    return false;
  }

  /**
   * Loads the install parameters from pInstallToolPath, which holds the program root once
   * initTester has run. It prints their full description plus the URLs labelled NativeServerUrl
   * and PrintServerUrl, and it does not read the tokenizer.
   */
  private void displayInstallParams(StringTokenizer aST)
  {
    CInstallParams wInstallParams = CInstallParams.getInstallParams(
              getTraceCli(), pInstallToolPath
            );


    addLine(1, wInstallParams.toStringDescrFull());

    addLine(1, CStringFacilities.toStringDescr(
      "NativeServerUrl", wInstallParams.getInteractivServerUrl()));

    addLine(1, CStringFacilities.toStringDescr(
      "PrintServerUrl", wInstallParams.getPrintServerUrl()));

    addLineAndPrompt(1, "OK");

  }


  /**
   * Selects the server application. A single SUPERV token loads a preset server, port and folder;
   * otherwise the tokens are server, port and folder, and an optional fourth token sets the
   * language. For example, "set host 1941 FLD FRA" selects port 1941 and folder FLD, then sets
   * language FRA. A missing or non-numeric port ends in the Set ERROR line.
   */
  private void displaySet(StringTokenizer aST)
  {
    String wServer = null;
    int wService = 0;
    String wFolder = null;

    try
    {
      if (!aST.hasMoreElements())
      {
        throw new Exception("not enougth tokens ! (1 token or 3 or 4 tokens)");
      }

      // countTokens counts only the tokens not yet read, so this test picks the one-token form.
      if (aST.countTokens() == 1)
      {
        String wId = (String)aST.nextElement();
        if ("SUPERV".equals(wId))
        {
          wServer = "appserver.example";
          wService = 1941;
          wFolder = "SUPERV";
        }
      }
      else
      {

        wServer = (String)aST.nextElement();

        if (!aST.hasMoreElements())
        {
          throw new Exception("not enougth tokens ! want port number");
        }
        wService = Integer.parseInt((String)aST.nextElement());

        if (!aST.hasMoreElements())
        {
          throw new Exception("not enougth tokens ! want folder id");
        }
        wFolder = (String)aST.nextElement();
      }

        pCacheCli.setAdapiApplicationBySSD(wServer, wService, wFolder);

      if (aST.hasMoreElements())
      {
        pCacheCli.setLanguage(aST.nextToken());
      }
      addLineAndPrompt(1, "set ok! "+pCacheCli.getApplicationID()+"Lang: "+pCacheCli.getLanguage());
    }
    catch (Exception e)
    {
      addLineAndPrompt(1, "- Set, ERROR:"+CException.eInString(e));
    }
  }

  @Override
  public void disposeTester()
  {
    super.disposeTester();
  }

  public String[] getCorrections() { return CORRECTIONS; }

  protected String getTraceClientName()
  {
    return "CACHE";
  }

  public String getVersion()
  {
    return VERSION;
  }

  /**
   * Order matters here. The install parameters are loaded from the default tool path before
   * pInstallToolPath is overwritten with the program root they report. The cache client is built
   * only after the language, data root and program root are all set. Commas in the client
   * description become line breaks for display.
   */
  @Override
  public void initTester() throws CException
  {
    super.initTester();

    addLine(1, "initTester : begin");
    addLineSep();



    CInstallParams wInstallParams =    CInstallParams.getInstallParams(pTracer, pInstallToolPath);
    addLineDescr("InstallParams.isLoaded", wInstallParams.isLoaded());

    pInstallLang = wInstallParams.getLanguage();
    addLineDescr("InstallLang", pInstallLang);

    pInstallDataPath = wInstallParams.getDataRoot();
    addLineDescr("InstallDataPath", pInstallDataPath);

    pInstallToolPath = wInstallParams.getProgramRoot();
    addLineDescr("InstallToolPath", pInstallToolPath);

    pCacheCli = new CCacheCli(pTracer, pInstallLang, pInstallDataPath, pInstallToolPath);
    addLineSep();
    addLineDescr("CacheCli", pCacheCli.toStringDescr().replace(',', '\n'));
    addLineSep();
    addLineDescr("X3World.filePath", pCacheCli.getX3World().getFilePath());
    addLineDescr("X3World", pCacheCli.getX3World().toStringDescr());
    addLineSep();
    addLine(1, "initTester : OK");
  }

  /**
   * Fixed text shown in the "?" replies and the unknown-word replies.
   */
  private String listColl()
  {
    return "[new,dump,duplicate,delete,move]";
  }

  private String listGet()
  {
    return "[test,time,file,what,dispo,exist,res,url]";
  }

  /**
   * Routes a command word to its handler and returns false only for words it does not know. get,
   * put and delete share displayCmdeFile, which branches on the word again. aLine is not read
   * here.
   */
  public boolean monitorCommand(
    String aCommand,
    String aLine,
    StringTokenizer aST
  )
  {
    boolean wKnownCommand = true;

    if (aCommand.equals(CMDE_INSTALL))
    {
      displayInstallParams(aST);
    }
    else if (aCommand.equals(CMDE_COLL))
    {
      displayCmdeColl(aCommand, aST);
    }
    else if (aCommand.equals(CMDE_SET))
    {
      displaySet(aST);
    }
    else
    if (aCommand.equals(CMDE_GET)
        || aCommand.equals(CMDE_PUT)
        || aCommand.equals(CMDE_DELETE)
       )
    {
      displayCmdeFile(aCommand, aST);
    }
    else
    {
      wKnownCommand = false;
    }
    return wKnownCommand;
  }

}
