/*
 * Collects the element and attribute names used to write and read the protocol's XML views,
 * grouped by element. It also holds the XML comment delimiters and the codes for the typ attribute
 * of resu elements. Many attribute names repeat across elements (id, nb, len, sz, typ, inf), so a
 * name only has meaning together with its element, and several shared ones come from the private
 * ID and TYP abbreviations. The one method turns a resu typ value into a numeric result type by
 * its first two letters and throws CCommException when the prefix is unknown.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.x3.comm.util.CCommException;

/**
 * definitions XML / definition des labels et attributs utilises dans le protocole
 */

public class CDefXmlTags {

  // ---------------------------------------------------------------------------
  // delimiteurs de commentaire XML
  // ---------------------------------------------------------------------------
  static final String XML_COMMENT_BEGIN = "<!-- ";
  /**
   * Each marker carries a space inside, so wrapping the text x gives <!-- x -->.
   */
  static final String XML_COMMENT_END   = " -->";

  // ---------------------------------------------------------------------------
  // abreviations communes
  // ---------------------------------------------------------------------------
  private static final String ID  = "id";
  /**
   * Every constant set from ID is written as id, and every one set from TYP as typ. Changing
   * either one renames those attributes in all their elements at once.
   */
  private static final String TYP = "typ";

  // ---------------------------------------------------------------------------
  // balises defactions
  // ---------------------------------------------------------------------------
  public static final String TAG_DEFACTIONS           = "defactionss";

  // ---------------------------------------------------------------------------
  // balise <defaction id= kind= unmarsh= />
  // ---------------------------------------------------------------------------
  public static final String TAG_DEFACTION            = "defaction";

  /**
   * The defaction id attribute reuses ID, as do the deflevelnode, defunmarsh, spgm and extprop
   * ids.
   */
  public static final String ATT_DEFACTION_ID         = ID;
  public static final String ATT_DEFACTION_KIND       = "kind";
  /**
   * defnode uses kind and unmarsh with the same spelling, through its own constants.
   */
  public static final String ATT_DEFACTION_UNMARSH    = "unmarsh";

  // ---------------------------------------------------------------------------
  // balises <defnodes> <deflevelnode> <defnode>
  // ---------------------------------------------------------------------------
  public static final String TAG_DEFNODES             = "defnodes";
  public static final String TAG_DEFLEVELNODE         = "deflevelnode";
  /**
   * Despite its TAG_ prefix, this constant's value is id, taken from ID.
   */
  public static final String TAG_DEFLEVELNODE_ID      = ID;

  public static final String TAG_DEFNODE              = "defnode";

  /**
   * Attributes of defnode; lib and hex also appear with the same spelling on segnode.
   */
  public static final String ATT_DEFNODE_HEX          = "hex";
  public static final String ATT_DEFNODE_LIB          = "lib";
  public static final String ATT_DEFNODE_LEVEL        = "level";
  public static final String ATT_DEFNODE_DECODED      = "decoded";
  public static final String ATT_DEFNODE_KIND         = "kind";
  public static final String ATT_DEFNODE_UNMARSH      = "unmarsh";
  /**
   * The constant name and the written value differ here: ATT_DEFNODE_WINFUNC is written as x3func.
   */
  public static final String ATT_DEFNODE_WINFUNC      = "x3func";

  // ---------------------------------------------------------------------------
  // description serveur / client
  // ---------------------------------------------------------------------------
  public static final String TAG_SRVDESCR             = "serverdescr";
  public static final String TAG_CLIDESCR             = "clientdescr";
  public static final String TAG_CLIPROTO             = "clientproto";

  // ---------------------------------------------------------------------------
  // definition d'element <defelem inf= len= typ= >
  // ---------------------------------------------------------------------------
  public static final String TAG_DEFELEM              = "defelem";

  /**
   * The info attribute of defelem is spelled inf, as on defunmarsh and arg, while its type
   * attribute comes from TYP.
   */
  public static final String ATT_DEFELEM_INFO         = "inf";
  public static final String ATT_DEFELEM_LEN          = "len";
  public static final String ATT_DEFELEM_TYPE         = TYP;

  // ---------------------------------------------------------------------------
  // definition des arguments <defsarg nb= > <defarg .../>
  // ---------------------------------------------------------------------------
  public static final String TAG_DEFSARG              = "defsarg";

  /**
   * nb and len recur on defsext, args, exts, param and others. Each has its own constant, but the
   * values are equal, so editing one does not rename the others.
   */
  public static final String ATT_DEFSARG_NB           = "nb";
  public static final String ATT_DEFSARG_LEN          = "len";

  public static final String TAG_DEFARG               = "defarg";
  // ---------------------------------------------------------------------------
  // definition des extends <defsext nb= len= > <defext .../>
  // ---------------------------------------------------------------------------
  public static final String TAG_DEFSEXT              = "defsext";

  public static final String ATT_DEFSEXT_NB           = "nb";
  public static final String ATT_DEFSEXT_LEN          = "len";

  public static final String TAG_DEFEXT               = "defext";

  // ---------------------------------------------------------------------------
  // definition de reponse <defrep .../>
  // ---------------------------------------------------------------------------
  public static final String TAG_DEFREP               = "defrep";
  // ---------------------------------------------------------------------------
  // definition des unmarsh <defsunmarsh nb= > <defunmarsh id= inf= call= >
  // ---------------------------------------------------------------------------
  public static final String TAG_DEFSUNMARSH          = "defsunmarsh";

  public static final String ATT_DEFSUNMARSH_NB       = "nb";

  /**
   * CDefUnMarshFunc.addXmlViewInBuffer writes this element. It opens it with the three attributes
   * below and closes it with </defunmarsh> after any nested argument and reply elements.
   */
  public static final String TAG_DEFUNMARSH           = "defunmarsh";

  /**
   * The definition's id, info and call text are written under the names id, inf and call.
   */
  public static final String ATT_DEFUNMARSH_ID        = ID;
  public static final String ATT_DEFUNMARSH_INFO      = "inf";
  public static final String ATT_DEFUNMARSH_CALL      = "call";

  // ---------------------------------------------------------------------------
  // segments de message
  // ---------------------------------------------------------------------------
  public static final String TAG_SEG                  = "seg";
  /**
   * seg, segbin, segnode and dump all name their size attribute sz, each through its own constant.
   */
  public static final String ATT_SEG_SIZE             = "sz";
  // ---------------------------------------------------------------------------
  public static final String TAG_SEGBIN               = "segbin";

  public static final String ATT_SEGBIN_SIZE          = "sz";

  // ---------------------------------------------------------------------------
  // balises <segnode lib= hex= sz= nba= nbe= >
  // ---------------------------------------------------------------------------
  public static final String TAG_SEGNODE              = "segnode";

  /**
   * The ARGS and EXTS constants are written as the short names nba and nbe.
   */
  public static final String ATT_SEGNODE_LIB          = "lib";
  public static final String ATT_SEGNODE_HEX          = "hex";
  public static final String ATT_SEGNODE_SIZE         = "sz";
  public static final String ATT_SEGNODE_ARGS         = "nba";
  public static final String ATT_SEGNODE_EXTS         = "nbe";

  // ---------------------------------------------------------------------------
  // arguments <args nb= >
  // ---------------------------------------------------------------------------
  public static final String TAG_ARGS                 = "args";

  public static final String ATT_ARGS_NB              = "nb";

  // ---------------------------------------------------------------------------
  // argument <arg id= by= typ= sz= inf= >
  // ---------------------------------------------------------------------------
  public static final String TAG_ARG                  = "arg";

  /**
   * This id is spelled out as a literal rather than taken from ID, so a change to ID would not
   * rename this attribute; the execi id is the same.
   */
  public static final String ATT_ARG_ID               = "id";
  /**
   * The constant is named ADDR, but the attribute is written as by.
   */
  public static final String ATT_ARG_ADDR             = "by";
  public static final String ATT_ARG_TYPE             = TYP;
  public static final String ATT_ARG_SIZE             = "sz";
  public static final String ATT_ARG_INFO             = "inf";
  // ---------------------------------------------------------------------------
  // element d'argument
  // ---------------------------------------------------------------------------
  public static final String TAG_ARGELEM              = "argelem";
  // ---------------------------------------------------------------------------
  // instance <ist win= srn= blc= fld= idx= >
  // ---------------------------------------------------------------------------
  public static final String TAG_IST                  = "ist";

  /**
   * The constants spell out SCREEN and BLOC, but the attributes are written in the short forms srn
   * and blc.
   */
  public static final String ATT_IST_WIN              = "win";
  public static final String ATT_IST_SCREEN           = "srn";

  public static final String ATT_IST_BLOC             = "blc";
  public static final String ATT_IST_FIELD            = "fld";
  public static final String ATT_IST_IDX              = "idx";

  // ---------------------------------------------------------------------------
  // parametres <param num= poste= dim= nb= size= >
  // ---------------------------------------------------------------------------
  public static final String TAG_PARAM                = "param";
  /**
   * TAG_DEBUGINFO sits with the param group, but its attributes are the ATT_DEBUG_ constants
   * further down.
   */
  public static final String TAG_DEBUGINFO            = "debuginfo";

  public static final String ATT_PARAM_NUM            = "num";
  public static final String ATT_PARAM_POSTE          = "poste";
  public static final String ATT_PARAM_DIM            = "dim";
  public static final String ATT_PARAM_NB             = "nb";
  public static final String ATT_PARAM_SIZE           = "size";

  // ---------------------------------------------------------------------------
  // resultat <resu typ= mime= val= len= >
  // ---------------------------------------------------------------------------
  public static final String TAG_RESU                 = "resu";

  /**
   * The typ value of resu is the text that xmlAttribTypToResuTyp at the end of this class parses.
   */
  public static final String ATT_RESU_TYPE            = TYP;
  public static final String ATT_RESU_MIME            = "mime";
  public static final String ATT_RESU_VALUE           = "val";
  public static final String ATT_RESU_LEN             = "len";
  // ---------------------------------------------------------------------------
  // programme / fonction et attributs d'erreur
  // ---------------------------------------------------------------------------
  public static final String TAG_SPGM                 = "spgm";
  public static final String TAG_FUNC                 = "func";

  public static final String ATT_SPGM_ID              = ID;
  /**
   * These error attribute names have no element in their constant names; each is err followed by
   * one letter.
   */
  public static final String ATT_ERRN                 = "errn";
  public static final String ATT_ERRM                 = "errm";
  public static final String ATT_ERRP                 = "errp";
  public static final String ATT_ERRL                 = "errl";
  public static final String ATT_ERRT                 = "errt";
  
  // ---------------------------------------------------------------------------
  // debug info : balise <debuginfo trace= execduration= totalduration= exceptiondetail=
  // ---------------------------------------------------------------------------
  public static final String ATT_DEBUG_TRACE          = "trace";
  /**
   * Constant names and values differ here: TIMEEXEC is written execduration, TIME totalduration
   * and EXCEP exceptiondetail.
   */
  public static final String ATT_DEBUG_TIMEEXEC       = "execduration";
  public static final String ATT_DEBUG_TIME           = "totalduration";
  public static final String ATT_DEBUG_EXCEP          = "exceptiondetail";

  // ---------------------------------------------------------------------------
  // execution <execi ist= id= >
  // ---------------------------------------------------------------------------
  public static final String TAG_EXECI                = "execi";

  /**
   * This attribute is spelled ist, the same as the TAG_IST element name, and both are plain
   * literals.
   */
  public static final String ATT_EXECI_IST            = "ist";
  public static final String ATT_EXECI_ID             = "id";
  // ---------------------------------------------------------------------------
  // parametres d'execution <param dim= nb= size= typ= >
  // ---------------------------------------------------------------------------
  public static final String TAG_EPM                  = "param";

  /**
   * TAG_EPM has the value param, the same as TAG_PARAM, so the element name alone does not tell
   * the two param forms apart. This form adds typ through TYP and spells dim, nb and size as the
   * other does.
   */
  public static final String ATT_EPM_DIM              = "dim";
  public static final String ATT_EPM_NB               = "nb";
  public static final String ATT_EPM_SIZE             = "size";
  public static final String ATT_EPM_TYP              = TYP;

  // ---------------------------------------------------------------------------
  // descr des extends / balise exts nb= len=
  // ---------------------------------------------------------------------------
  public static final String TAG_EXTENDS              = "exts";

  /**
   * exts uses the same nb and len names as defsext, but from separate constants.
   */
  public static final String ATT_EXTENDS_NB           = "nb";
  public static final String ATT_EXTENDS_LEN          = "len";

  // ---------------------------------------------------------------------------
  // extend/propriete/binaire etc...
  // ---------------------------------------------------------------------------
  public static final String TAG_EXTEND               = "ext";

  /**
   * CDefNodeExtend opens its element with TAG_EXTEND, so these are the attribute names an ext
   * element can carry; typ comes from TYP.
   */
  public static final String ATT_EXTEND_TYPE          = TYP;
  public static final String ATT_EXTEND_VALUE         = "val";
  public static final String ATT_EXTEND_LEN           = "len";

  // ---------------------------------------------------------------------------
  // proprietes d'extend
  // ---------------------------------------------------------------------------
  public static final String TAG_EXTPROPS             = "extprops";

  public static final String ATT_EXTPROPS_NB          = "nb";

  public static final String TAG_EXTPROP              = "extprop";

  /**
   * The extprop id comes from ID, so it follows any change to that abbreviation.
   */
  public static final String ATT_EXTPROP_ID           = ID;

  public static final String TAG_EXTUTF8              = "extutf8";

  // ---------------------------------------------------------------------------
  // dump memoire
  // ---------------------------------------------------------------------------
  public static final String TAG_DUMP                 = "dump";

  public static final String ATT_DUMP_SIZE            = "sz";

  // ---------------------------------------------------------------------------
  //  <istdatas adxid= offset= > <resu typ= format= >
  // ---------------------------------------------------------------------------
  public static final String TAG_ISTDATAS             = "istdatas";

  /**
   * Despite their TAG_ prefix, these constants hold adxid and offset. TAG_ISTDATAS_RESU repeats
   * the resu name also held by TAG_RESU.
   */
  public static final String TAG_ISTDATAS_IST         = "adxid";
  public static final String TAG_ISTDATAS_RESU        = "resu";
  /**
   * The nested resu under istdatas takes typ from TYP and adds a format attribute.
   */
  public static final String ATT_ISTDATAS_RESU_TYPE   = TYP;
  public static final String ATT_ISTDATAS_RESU_FORMAT = "format";
  public static final String TAG_ISTDATAS_OFFSETX     = "offset";

  // ---------------------------------------------------------------------------
  // types de valeurs d'attribut TYP de balises <resu
  // ---------------------------------------------------------------------------

  public static final String RESU_TYP_BLOB_PREF       = "BL";
  /**
   * Two-letter prefixes that are checked against the start of a typ value after it is upper-cased.
   * Each prefix is exactly two characters, and values shorter than two characters are rejected
   * before any check.
   */
  public static final String RESU_TYP_CLOB_PREF       = "CL";
  public static final String RESU_TYP_DATE_PREF       = "DA";
  public static final String RESU_TYP_DCB_PREF        = "DC";
  public static final String RESU_TYP_INT_PREF        = "IN";
  public static final String RESU_TYP_LIB_PREF        = "LI";
  public static final String RESU_TYP_NULL_PREF       = "NU";
  public static final String RESU_TYP_SHORT_PREF      = "SH";
  public static final String RESU_TYP_STRU_PREF       = "ST";

  /**
   * Each label begins with its matching prefix (BLOB with BL, SHORT with SH, and so on), so every
   * label, in any case, maps back to its type in xmlAttribTypToResuTyp. NULL has a prefix but no
   * label.
   */
  public static final String RESU_TYP_BLOB_LABEL      = "BLOB";
  public static final String RESU_TYP_CLOB_LABEL      = "CLOB";
  public static final String RESU_TYP_DATE_LABEL      = "DATE";
  public static final String RESU_TYP_DCB_LABEL       = "DCB";
  public static final String RESU_TYP_INT_LABEL       = "INT";
  public static final String RESU_TYP_LIB_LABEL       = "LIB";
  public static final String RESU_TYP_SHORT_LABEL     = "SHORT";
  public static final String RESU_TYP_STRU_LABEL      = "STRU";

  // ---------------------------------------------------------------------------
  // conversion de la valeur de l'attribut typ d'une balise <resu en type de resu
  // (identifie par ses deux premiers caracteres). -1 si absent ou trop court
  // ---------------------------------------------------------------------------
  public static int xmlAttribTypToResuTyp(String aAttribTyp) throws CCommException
  {
    if (aAttribTyp == null || aAttribTyp.length() <= 1) return -1;
    // Upper-casing first lets int and Int match IN. The uppercased value is also the one reported
    // in the exception message.
    aAttribTyp = aAttribTyp.toUpperCase();
    // Only the first two characters decide, so STRU, STRING and ST all give 122. The prefixes are
    // all distinct, so the order of these tests does not change any result.
    if (aAttribTyp.startsWith(RESU_TYP_STRU_PREF)) return 122;
    if (aAttribTyp.startsWith(RESU_TYP_DATE_PREF)) return 51;
    if (aAttribTyp.startsWith(RESU_TYP_INT_PREF)) return 46;
    if (aAttribTyp.startsWith(RESU_TYP_DCB_PREF)) return 47;
    if (aAttribTyp.startsWith(RESU_TYP_BLOB_PREF)) return 124;
    if (aAttribTyp.startsWith(RESU_TYP_CLOB_PREF)) return 125;
    if (aAttribTyp.startsWith(RESU_TYP_LIB_PREF)) return 44;
    if (aAttribTyp.startsWith(RESU_TYP_SHORT_PREF)) return 45;
    // NU maps to 0, a normal result that differs from the -1 returned for a missing or too-short
    // value.
    if (aAttribTyp.startsWith(RESU_TYP_NULL_PREF)) return 0;
    // Any other prefix throws CCommException with code 55 and the upper-cased value in the
    // message; for example, xyz gives unknown resu typ [XYZ].
    throw new CCommException(55, "unknown resu typ [" + aAttribTyp + "]");
  }

}
