/*
 * Gathers the constants shared by the ADAPI client layer, plus static helpers that turn them into
 * text or class names. Order codes and synchronous-display action and type codes map to labels
 * through switch methods, which return null or "???" when a code has no label. buildFullClassName
 * calls buildPackageName, which reads the data-source kind from the first letter of the id through
 * getTypeOfDsFromName and then adds application, language, kind and class-kind folders.
 * builClassName then appends the prefixed id. The remaining constants are fixed separators and
 * window, button and class-kind codes.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.x3.comm.client.ixvodex.CIxvodex;

import java.net.URL;
import java.net.URLClassLoader;

public abstract class CAdapi extends CIxvodex {
  static final int        PICONNECT              = 0x0001;

  public static final int UNKNOWN                = 0;
  public static final int END                    = -1;

  /**
   * Order codes: the open/close, extract/submit and query families sit in the 500s, and the 51xx
   * codes further down begin with the digits of 511 or 512.
   */
  public static final int AAOPEN                 = 501;
  public static final int AACLOSE                = 502;

  public static final int OAEXTRACT              = 511;
  public static final int AASUBMIT               = 512;

  /**
   * 0x0202 and 0x0203 are 514 and 515 in decimal, so they fall between AASUBMIT (512) and OAQUERY
   * (521) and match no other order code.
   */
  static final int        AAUPDATE               = 0x0202;
  static final int        AAREFRESH              = 0x0203;

  public static final int OAQUERY                = 521;
  static final int        OALAST                 = 522;
  static final int        OALEFT                 = 525;
  static final int        OALEFTEXEC             = 526;
  static final int        OAPICKEXEC             = 527;
  public static final int OANEW                  = 5111;

  public static final int AASTOP                 = 5121;
  public static final int AASAVE                 = 5122;
  public static final int AACREATE               = 5123;
  public static final int AADELETE               = 5124;
  public static final int AAVALIDATE             = 5125;
  public static final int AAFREE                 = 5126;
  public static final int AARELEASE              = 5127;

  public static final int USLOGON                = 51;
  public static final int SPLAUNCH               = 201;

  public static final int    ABORT               = 99;
  public static final int    ABORT_SERVER        = 98;

  public static final String ABORT_SERVER_LIB    = "ABORT_SERVER";
  public static final String ABORT_LIB           = "ABORT";
  public static final String NOMESS_LIB          = "NOMESS";

  /**
   * Returns a String which identifies the kind of synchrone action.
   * May be used for building the header of a synchrone message.
   *
   * @param aAction the constant of the action
   * @return the String, or null if aAction is not yet programmed
   */
  public static String affSynchroneActionToString(final int aAction) {
    // Codes 1 to 3 map to three-letter labels, matching AFF_SYNCHRONE_ACTION_LONG. Any other code,
    // 0 included, gives null, so a caller building a header has to handle null.
    switch (aAction) {
    case AFF_SYNCHRONE_ACTION_OPEN:
      return AFF_SYNCHRONE_LIB_ACTION_OPEN;
    case AFF_SYNCHRONE_ACTION_MODIFY:
      return AFF_SYNCHRONE_LIB_ACTION_MODIFY;
    case AFF_SYNCHRONE_ACTION_CLOSE:
      return AFF_SYNCHRONE_LIB_ACTION_CLOSE;

    default:
      return null;
    }
  }

  /**
   * Returns a String which identifies the kind of synchrone type.
   * May be used for building the header of a synchrone message.
   *
   * @param aType the constant of the type
   * @return the String, or null if aType is not yet programmed
   */
  public static String affSynchroneTypeToString(final int aType) {
    // Each label is four characters, matching AFF_SYNCHRONE_TYPE_LONG. The debug codes 21 and 22
    // share "DBG_", so the label alone does not tell on from off. AFF_SYNCHRONE_TYPE_NDOWIN (23)
    // has no case and yields null, like any unknown code.
    switch (aType) {
    case AFF_SYNCHRONE_TYPE_VOICE:
      return AFF_SYNCHRONE_LIB_TYPE_VOICE;
    case AFF_SYNCHRONE_TYPE_PROGRESS:
      return AFF_SYNCHRONE_LIB_TYPE_PROGRESS;
    case AFF_SYNCHRONE_TYPE_TEMPON:
      return AFF_SYNCHRONE_LIB_TYPE_TEMPON;
    case AFF_SYNCHRONE_TYPE_VALIDCAR:
      return AFF_SYNCHRONE_LIB_TYPE_VALIDCAR;
    case AFF_SYNCHRONE_TYPE_SESSION:
      return AFF_SYNCHRONE_LIB_TYPE_SESSION;
    case AFF_SYNCHRONE_TYPE_DEBUGOFF:
    case AFF_SYNCHRONE_TYPE_DEBUGON:
      return AFF_SYNCHRONE_LIB_TYPE_DEBUG;
    case AFF_SYNCHRONE_TYPE_ACKREQUEST:
      return AFF_SYNCHRONE_LIB_TYPE_ACKREQUEST;

    default:
      return null;
    }
  }

  /**
   * Prefixes the id with the prefix of its class kind: CLASS_DS and "QORD" give
   * "CAdapiDataSrcQORD". An unknown kind yields an error marker followed by the id, so the mistake
   * shows in the name instead of throwing.
   */
  static String builClassName(final int aTypeOfClass, final String aDataSrcId) {
    final StringBuilder wClassName = new StringBuilder(32);

    if (aTypeOfClass == CLASS_REC) {
      wClassName.append(CLASS_REC_PREFIX);
    } else if (aTypeOfClass == CLASS_DS) {
      wClassName.append(CLASS_DS_PREFIX);
    } else if (aTypeOfClass == CLASS_WIN) {
      wClassName.append(CLASS_WIN_PREFIX);
    } else if (aTypeOfClass == CLASS_MENL) {
      wClassName.append(CLASS_MENL_PREFIX);
    } else if (aTypeOfClass == CLASS_SPG) {
      wClassName.append(CLASS_SPG_PREFIX);
    } else {
      wClassName.append("ERROR=unknonw_TypeOfClass");
    }

    wClassName.append(aDataSrcId);
    return wClassName.toString();
  }

  /**
   * Example: ("X3/APP", CLASS_REC, null, "TABC") gives
   * "com.ixvodex.adapidatasources.x3.app.table.rec.CAdapiRecTABC".
   */
  static String buildFullClassName(final String aApplicationID, final int aTypeOfClass, final String aLang, final String aId) {
    final StringBuilder wFullClassname = new StringBuilder(128);
    wFullClassname.append(buildPackageName(aApplicationID, aTypeOfClass, aLang, aId));

    wFullClassname.append('.');
    wFullClassname.append(builClassName(aTypeOfClass, aId));
    return wFullClassname.toString();
  }

  /**
   * Shortcut for the language-free form; passing null means no ".lg_" segment is added.
   */
  static String buildPackageName(final String aApplicationID, final int aTypeOfClass, final String aClassId) {
    return buildPackageName(aApplicationID, aTypeOfClass, null, aClassId);
  }

  static String buildPackageName(final String aApplicationID, final int aTypeOfClass, final String aLang, final String aClassId) {
    // Stays DS_UNKNOWN for the window, menu and spg kinds, so those get no data-source kind folder
    // at the check further down.
    int wTypeOfDS = 0;
    boolean wClassTest = false;

    if ((aTypeOfClass == CLASS_REC) || (aTypeOfClass == CLASS_DS))
      wTypeOfDS = getTypeOfDsFromName(aClassId);

    // Test classes are record or data-source ids starting with 'W', or menu ids containing
    // "FRA9999"; both go under the tool root.
    if (!wClassTest) {
      wClassTest = wTypeOfDS == DS_TEST;
    }
    if (!wClassTest) {
      wClassTest = (aTypeOfClass == CLASS_MENL) && (aClassId.indexOf("FRA9999") > -1);
    }

    final StringBuilder wPackageName = new StringBuilder(128);
    // Variable and test data sources use the tool root with no application segment, e.g. CLASS_DS
    // "XYZ" gives "com.ixvodex.adapi.datasources.variable.ds".
    if ((wTypeOfDS == DS_VARIABLE) || wClassTest) {
      wPackageName.append(ClASS_FOLDER_DSTOOL);
    } else {
      // As an example, ("X3/APP", CLASS_MENL, null, "M1") gives
      // "com.ixvodex.adapidatasources.x3.app.menloc", with no kind folder because the kind stays
      // unknown.
      wPackageName.append(ClASS_FOLDER_BASE);
      wPackageName.append('.').append(getSubFolderOfApplication(wTypeOfDS, aApplicationID));
    }
    // The language comes before the kind folder and is lower-cased. For example, "FRA" with a
    // record id "TABC" gives "...x3.app.lg_fra.table.rec".
    if (aLang != null)
      wPackageName.append(".lg_").append(aLang.toLowerCase());
    if (wTypeOfDS != DS_UNKNOWN)
      wPackageName.append('.').append(getSubFolderOfType(wTypeOfDS));
    wPackageName.append('.').append(getSubFolderOfClass(aTypeOfClass));

    return wPackageName.toString();
  }

  static String buildSpgmFullClassName(final String aApplicationID, final String aSpgId) {
    return buildFullClassName(aApplicationID, CLASS_SPG, null, aSpgId);
  }

  // Lists the URLs of the context class loader, to trace the class path in use
  static String getCurrentClassPath() {
    // Only a URLClassLoader exposes its URLs; any other loader yields its class name and a note
    // instead of a path list.
    final ClassLoader wClassLoader = Thread.currentThread().getContextClassLoader();
    if (wClassLoader instanceof URLClassLoader) {
      final StringBuilder wSB = new StringBuilder(128);
      final URL[] wUrls = ((URLClassLoader) wClassLoader).getURLs();
      final int wMax = wUrls.length;
      // URLs are joined with ';', so two jars give "file:/a.jar;file:/b.jar" with no trailing
      // separator.
      for (int wI = 0; wI < wMax; wI++) {
        if (wI > 0)
          wSB.append(';');
        wSB.append(wUrls[wI].toExternalForm());
      }
      return wSB.toString();
    }
    return wClassLoader.getClass().getName() + " has no list of Urls";
  }

  static String getSubFolderOfApplication(final int aTypeOfDS, String aApplicationID) {
    // A null id is replaced by a marker, so the package name shows the problem instead of
    // throwing.
    if (aApplicationID == null) {
      aApplicationID = "ERROR_getSubFolderOfApplication_aApplicationID_is_null";
    }
    // Slashes become dots and letters become lower case: "X3/APP" gives "x3.app".
    return aApplicationID.replace('/', '.').toLowerCase();
  }

  /**
   * Maps a class kind to the last segment of its package; an unknown kind returns an error marker.
   */
  private static String getSubFolderOfClass(final int aTypeOfClass) {
    if (aTypeOfClass == CLASS_REC)
      return CLASS_REC_SUBFOLDER;
    if (aTypeOfClass == CLASS_DS)
      return CLASS_DS_SUBFOLDER;
    if (aTypeOfClass == CLASS_WIN)
      return CLASS_WIN_SUBFOLDER;
    else if (aTypeOfClass == CLASS_MENL)
      return CLASS_MENL_SUBFOLDER;
    else if (aTypeOfClass == CLASS_SPG)
      return CLASS_SPG_SUBFOLDER;
    else
      return "ERROR=unknown_TypeOfClass_in_CAdapi.getSubFolderOfClass";
  }

  private static String getSubFolderOfType(final int aTypeOfDS) {
    switch (aTypeOfDS) {
    case DS_SCREEN:
      return CLASS_FOLDER_SCREEN;
    case DS_TABLE:
      return CLASS_FOLDER_TABLE;
    case DS_QUERY:
      return CLASS_FOLDER_QUERY;
    // DS_VARIABLE
    case DS_GROUP:
      return CLASS_FOLDER_GROUP;

    case DS_TEST:
      return CLASS_FOLDER_TEST;

    // Every kind not listed above falls here, DS_VARIABLE included. buildPackageName never passes
    // DS_UNKNOWN, because it skips this call for that kind.
    default:
      return CLASS_FOLDER_VARIABLE;
    }
  }

  /**
   * The kind comes from the first character only and is case-sensitive: "TABC" is a table, "tabc"
   * or "XYZ" is variable, and null or empty is unknown.
   */
  static int getTypeOfDsFromName(final String aDataSrcId) {
    if ((aDataSrcId == null) || (aDataSrcId.length() == 0))
      return DS_UNKNOWN;
    final char wFirstChar = aDataSrcId.charAt(0);
    switch (wFirstChar) {
    case 'E':
      return DS_SCREEN;
    case 'Q':
      return DS_QUERY;
    case 'T':
      return DS_TABLE;
    case 'G':
      return DS_GROUP;

    case 'W':
      return DS_TEST;
    default:
      return DS_VARIABLE;
    }

  }

  /**
   * True for END, UNKNOWN, USLOGON, SPLAUNCH and every 5xx order code. Every other value gives
   * false, including the 51xx codes such as OANEW and AASTOP.
   */
  static boolean isOrder(final int aOrder) {
    boolean wBool = true;

    switch (aOrder) {
    case END:
    case UNKNOWN:
    case USLOGON:
    case SPLAUNCH:
    case AAOPEN:
    case AACLOSE:
    case OAEXTRACT:
    case AASUBMIT:
    case AAUPDATE:
    case AAREFRESH:
    case OAQUERY:
    case OALAST:
    case OALEFT:
    case OALEFTEXEC:
    case OAPICKEXEC:
      break;

    default:
      wBool = false;
      break;
    }
    return wBool;
  }

  /**
   * Most labels put an underscore after the two-letter family, but USLOGON and the 51xx stop,
   * save, create and delete codes keep their constant names. Codes without a case, such as OANEW,
   * AAVALIDATE, AAFREE, AARELEASE and the abort codes, give "???".
   */
  public static String order2String(final int aOrder) {
    switch (aOrder) {
    case END:
      return "END";
    case UNKNOWN:
      return "UNKNOWN";
    case USLOGON:
      return "USLOGON";
    case SPLAUNCH:
      return "SP_LAUNCH";
    case AAOPEN:
      return "AA_OPEN";
    case AACLOSE:
      return "AA_CLOSE";
    case OAEXTRACT:
      return "OA_EXTRACT";
    case AASUBMIT:
      return "AA_SUBMIT";
    case AAUPDATE:
      return "AA_UPDATE";
    case AAREFRESH:
      return "AA_REFRESH";
    case OAQUERY:
      return "OA_QUERY";
    case OALAST:
      return "OA_LAST";
    case OALEFT:
      return "OA_LEFT";
    case OALEFTEXEC:
      return "OA_LEFTEXEC";
    case OAPICKEXEC:
      return "OA_PICKEXEC";
    case AASTOP:
      return "AASTOP";
    case AASAVE:
      return "AASAVE";
    case AACREATE:
      return "AACREATE";
    case AADELETE:
      return "AADELETE";

    default:
      return "???";
    }
  }

  public static final String PARAMEMPTY = "";
  public static final String PARAMFALSE = "0";

  public static final String BOOL_TRUE  = "OK";
  public static final String BOOL_FALSE = "KO";

  // Types of data source, deduced from the first letter of its id
  public static final int    DS_UNKNOWN  = 0;
  public static final int    DS_SCREEN   = 1;
  public static final int    DS_TABLE    = 2;
  public static final int    DS_QUERY    = 3;
  public static final int    DS_VARIABLE = 4;
  public static final int    DS_GROUP    = 5;

  /**
   * DS_TEST stands apart from the 0 to 5 run; getTypeOfDsFromName returns it for ids starting with
   * 'W'.
   */
  public static final int    DS_TEST     = 9;

  /**
   * Window types and window models each pair a numeric code with a text label in the matching _LIB
   * constant, and both runs start at 1.
   */
  static final int           WIN_TYPE_CLIENTE        = 1;
  static final String        WIN_TYPE_CLIENTE_LIB    = "CLIENTE";
  static final int           WIN_TYPE_DIALOGUE       = 2;
  static final String        WIN_TYPE_DIALOGUE_LIB   = "DIALOGUE";
  static final int           WIN_TYPE_COMMENTAIRE    = 3;
  static final String        WIN_TYPE_COMMENTAIRE_LIB      = "COMMENTAIRE";
  static final int           WIN_TYPE_INDEPENDANTE   = 4;
  static final String        WIN_TYPE_INDEPENDANTE_LIB     = "INDEPENDANTE";

  static final int           WIN_MODELE_DIVERSE      = 1;
  static final String        WIN_MODELE_DIVERSE_LIB        = "DIVERSE";
  static final int           WIN_MODELE_OBJET        = 2;
  static final String        WIN_MODELE_OBJET_LIB    = "OBJET";
  static final int           WIN_MODELE_CONSULT      = 3;
  static final String        WIN_MODELE_CONSULT_LIB        = "CONSULT";
  static final int           WIN_MODELE_CRITERES     = 4;
  static final String        WIN_MODELE_CRITERES_LIB       = "CRITERES";
  static final int           WIN_MODELE_SELECTION    = 5;
  static final String        WIN_MODELE_SELECTION_LIB      = "SELECTION";

  public static final char   BTN_VALIDER             = 'V';
  public static final int    BTN_FERMER              = 0x7;

  public static final int    BTN_RELEASE           = 0x0700;
  public static final int    BTN_FREE              = 0x0722;

  /**
   * 'Z' is 90, so these codes run from 91 to 99 with no code at 95. All of them lie above every
   * uppercase letter code, such as BTN_VALIDER ('V', 86).
   */
  public static final int    BTN_NOUVEAU             = 'Z' + 1;
  public static final int    BTN_ENREGISTRER         = BTN_NOUVEAU + 1;
  public static final int    BTN_CREER               = BTN_NOUVEAU + 2;
  public static final int    BTN_SUPPRIMER           = BTN_NOUVEAU + 3;
  public static final int    BTN_PREMIER             = BTN_NOUVEAU + 5;
  public static final int    BTN_DERNIER             = BTN_NOUVEAU + 6;
  public static final int    BTN_SUIVANT             = BTN_NOUVEAU + 7;
  public static final int    BTN_PRECEDENT           = BTN_NOUVEAU + 8;

  /**
   * Each class kind has a code, a class-name prefix used by builClassName and a last package
   * segment used by getSubFolderOfClass. The codes run from 1 to 5, with CLASS_DS at 1 and
   * CLASS_REC at 2.
   */
  public static final int    CLASS_REC               = 2;
  public static final String CLASS_REC_PREFIX        = "CAdapiRec";
  public static final String CLASS_REC_SUBFOLDER     = "rec";
  public static final int    CLASS_DS                = 1;
  public static final String CLASS_DS_PREFIX         = "CAdapiDataSrc";
  public static final String CLASS_DS_SUBFOLDER      = "ds";
  public static final int    CLASS_MENL              = 4;
  public static final String CLASS_MENL_PREFIX       = "CX3LocalMenu";
  public static final String CLASS_MENL_SUBFOLDER    = "menloc";
  public static final int    CLASS_WIN               = 3;
  public static final String CLASS_WIN_PREFIX        = "CX3Window";
  public static final String CLASS_WIN_SUBFOLDER     = "window";
  public static final int    CLASS_SPG               = 5;
  public static final String CLASS_SPG_PREFIX        = "CX3Spg";
  public static final String CLASS_SPG_SUBFOLDER     = "spg";

  public static final String CLASS_FOLDER_SCREEN     = "screen";
  public static final String CLASS_FOLDER_TABLE      = "table";
  public static final String CLASS_FOLDER_QUERY      = "query";
  public static final String CLASS_FOLDER_VARIABLE   = "variable";
  public static final String CLASS_FOLDER_GROUP      = "group";
  public static final String CLASS_FOLDER_TEST       = "testdev";
  /**
   * The two roots differ by a dot: regular classes go under "adapidatasources", while variable and
   * test ones go under "adapi.datasources".
   */
  private static final String ClASS_FOLDER_BASE       = "com.ixvodex.adapidatasources";
  private static final String ClASS_FOLDER_DSTOOL     = "com.ixvodex.adapi.datasources";

  /**
   * Some characters repeat under different names: '=' is both CHAR_ID and CHAR_EQUAL, ';' is both
   * CHAR_SEPARATOR and CHAR_CSV_VALUE_SEPARATOR, and '&' is both CHAR_TOKEN and CHAR_AMP. Changing
   * one of a pair leaves the other as it is.
   */
  public static final char CHAR_ID               = '=';
  public static final char CHAR_SEPARATOR        = ';';
  public static final char CHAR_CSV_VALUE_SEPARATOR        = ';';
  public static final char CHAR_CSV_RECORD_SEPARATOR       = '\n';
  public static final char CHAR_SEPARATOR_IDENT  = '^';

  public static final char IDX_SEPARATOR         = '_';
  public static final char CHAR_CRITERIA_ID      = '~';
  public static final char CHAR_TOKEN            = '&';

  public static final char CHAR_QUOT             = '"';
  public static final char CHAR_APOS             = '\'';
  public static final char CHAR_LT               = '<';
  public static final char CHAR_GT               = '>';
  public static final char CHAR_AMP              = '&';
  public static final char CHAR_EQUAL            = '=';

  public static final char CHAR_AGRAVE           = '`';

  public static final String WIN_ROOT_ID         = "&ROOT";
  static final String        WIN_SELECTION_ID    = "&SELECT";

  /**
   * The prefix length 9 equals the header 2 plus the type 4 plus the action 3.
   */
  public static final String AFF_SYNCHRONE_HEADER    = "$$";
  public static final int    AFF_SYNCHRONE_HEADER_LONG            = 2;
  public static final int    AFF_SYNCHRONE_PREFIX_LONG            = 9;

  public static final int    AFF_SYNCHRONE_TYPE_LONG              = 4;
  public static final int    AFF_SYNCHRONE_ACTION_LONG            = 3;

  public static final int    AFF_SYNCHRONE_ACTION_OPEN            = 1;
  public static final int    AFF_SYNCHRONE_ACTION_MODIFY          = 2;
  public static final int    AFF_SYNCHRONE_ACTION_CLOSE           = 3;
  public static final String AFF_SYNCHRONE_LIB_ACTION_OPEN        = "OPE";
  public static final String AFF_SYNCHRONE_LIB_ACTION_MODIFY      = "MOD";
  public static final String AFF_SYNCHRONE_LIB_ACTION_CLOSE       = "CLO";

  public static final int    AFF_SYNCHRONE_TYPE_VOICE             = 25;
  public static final int    AFF_SYNCHRONE_TYPE_PROGRESS          = 14;
  public static final int    AFF_SYNCHRONE_TYPE_TEMPON            = 12;
  public static final int    AFF_SYNCHRONE_TYPE_VALIDCAR          = 13;
  public static final int    AFF_SYNCHRONE_TYPE_SESSION           = 20;
  public static final int    AFF_SYNCHRONE_TYPE_DEBUGON           = 21;
  public static final int    AFF_SYNCHRONE_TYPE_DEBUGOFF          = 22;
  public static final int    AFF_SYNCHRONE_TYPE_ACKREQUEST        = 24;
  public static final int    AFF_SYNCHRONE_TYPE_NDOWIN            = 23;
  public static final String AFF_SYNCHRONE_LIB_TYPE_VOICE         = "VOIC";
  public static final String AFF_SYNCHRONE_LIB_TYPE_PROGRESS      = "PROG";
  public static final String AFF_SYNCHRONE_LIB_TYPE_TEMPON        = "TEMP";
  public static final String AFF_SYNCHRONE_LIB_TYPE_SESSION       = "SESS";
  public static final String AFF_SYNCHRONE_LIB_TYPE_DEBUG         = "DBG_";
  public static final String AFF_SYNCHRONE_LIB_TYPE_ACKREQUEST    = "ACK_";
  public static final String AFF_SYNCHRONE_LIB_TYPE_VALIDCAR      = "VLC_";

}
