/*
 * Holds a fixed, case-insensitive dictionary of ADX keywords that maps each upper-case spelling to
 * the mixed-case spelling stored beside it. The static initializer fills the single shared table
 * once, when the class is loaded, and nothing shown writes to it afterwards. Callers use only the
 * two static methods. adxGetToken upper-cases its argument and looks it up, and adxExistsToken
 * reduces that lookup to a yes-or-no answer. The private constructor leaves the statics as the
 * only way in, with no per-instance state.
 */
package com.ixvodex.x3.formaterJ;

import java.util.Hashtable;

// Mots cles ADX
public class CJFmtAdxTokensList extends CJFmtObject {

    /**
     * Keys are stored in upper case because adxGetToken upper-cases every query before calling
     * get, so a key containing a lower-case letter could never be found. Values are the spellings
     * handed back to callers. As a Hashtable it refuses null keys and values, so a null result
     * from get can only mean the key is absent.
     */
    private static final Hashtable<String, String> pAdxList = new Hashtable<>();
    static {
        // Values use one of two casings of the key's letters: all lower case, as abs here, or a
        // capital first letter followed by lower case, as Actzo for ACTZO. A lookup returns
        // whichever form is stored, never the caller's own spelling.
        pAdxList.put("ABS", "abs");
        pAdxList.put("ACH", "ach");
        pAdxList.put("ACOS", "acos");
        pAdxList.put("ACTIHGUP", "actihgup");
        pAdxList.put("ACTZO", "Actzo");
        pAdxList.put("ADDITM", "Additm");
        pAdxList.put("ADDMEN", "Addmen");
        pAdxList.put("ADDMONTH", "addmonth");
        pAdxList.put("ADXCIO", "adxcio");
        pAdxList.put("ADXCTX", "adxctx");
        pAdxList.put("ADXDBC", "adxdbc");
        pAdxList.put("ADXDBO", "adxdbo");
        pAdxList.put("ADXDBX", "adxdbx");
        pAdxList.put("ADXDCS", "adxdcs");
        pAdxList.put("ADXDIR", "adxdir");
        pAdxList.put("ADXDLREC", "adxdlrec");
        pAdxList.put("ADXDPG", "adxdpg");
        pAdxList.put("ADXFMT", "adxfmt");
        pAdxList.put("ADXFNAME", "adxfname");
        pAdxList.put("ADXGTB", "adxgtb");
        pAdxList.put("ADXIFS", "adxifs");
        pAdxList.put("ADXIOA", "adxioa");
        pAdxList.put("ADXIRS", "adxirs");
        pAdxList.put("ADXIUM", "adxium");
        pAdxList.put("ADXKPG", "adxkpg");
        pAdxList.put("ADXKSP", "adxksp");
        pAdxList.put("ADXLIG", "adxlig");
        pAdxList.put("ADXLOG", "adxlog");
        pAdxList.put("ADXMAC", "adxmac");
        pAdxList.put("ADXMBM", "adxmbm");
        pAdxList.put("ADXMDA", "adxmda");
        pAdxList.put("ADXMOTHER", "adxmother");
        pAdxList.put("ADXMPR", "adxmpr");
        pAdxList.put("ADXMSO", "adxmso");
        pAdxList.put("ADXMTO", "adxmto");
        pAdxList.put("ADXMUA", "adxmua");
        pAdxList.put("ADXMXL", "adxmxl");
        pAdxList.put("ADXNFS", "adxnfs");
        pAdxList.put("ADXPAM", "adxpam");
        pAdxList.put("ADXPID", "adxpid");
        pAdxList.put("ADXPNO", "adxpno");
        pAdxList.put("ADXROB", "adxrob");
        pAdxList.put("ADXSCA", "adxsca");
        pAdxList.put("ADXSEEK", "adxseek");
        pAdxList.put("ADXTCP", "adxtcp");
        pAdxList.put("ADXTCT", "adxtct");
        pAdxList.put("ADXTLK", "adxtlk");
        pAdxList.put("ADXTMS", "adxtms");
        pAdxList.put("ADXTRANS", "adxtrans");
        pAdxList.put("ADXTUC", "adxtuc");
        pAdxList.put("ADXTUL", "adxtul");
        pAdxList.put("ADXTUT", "adxtut");
        pAdxList.put("ADXTYP", "adxtyp");
        pAdxList.put("ADXUID", "adxuid");
        pAdxList.put("ADXUPREC", "adxuprec");
        pAdxList.put("ADXUSR", "adxusr");
        pAdxList.put("AFFZO", "Affzo");
        pAdxList.put("ANASQL", "Anasql");
        pAdxList.put("AND", "and");
        pAdxList.put("ANP", "anp");
        pAdxList.put("AR2", "ar2");
        pAdxList.put("ARR", "arr");
        pAdxList.put("AS", "As");
        // Lookups match whole strings only. A query of asc finds Asc, while a query of asci finds
        // nothing, even though ASC and ASCII both begin with those letters.
        pAdxList.put("ASC", "Asc");
        pAdxList.put("ASCII", "ascii");
        pAdxList.put("ASH", "ash");
        pAdxList.put("ASIN", "asin");
        pAdxList.put("ASKUI", "Askui");
        pAdxList.put("ASSIGN", "Assign");
        pAdxList.put("AT", "At");
        pAdxList.put("ATAN", "atan");
        pAdxList.put("ATAN2", "atan2");
        pAdxList.put("ATH", "ath");
        pAdxList.put("AVG", "avg");
        pAdxList.put("AWEEK", "aweek");
        pAdxList.put("BLBFILE", "Blbfile");
        pAdxList.put("BLK", "Blk");
        pAdxList.put("BOXACT", "Boxact");
        pAdxList.put("BOXCLR", "Boxclr");
        pAdxList.put("BOXINP", "Boxinp");
        pAdxList.put("BREAK", "Break");
        pAdxList.put("BUTTON", "Button");
        pAdxList.put("BY", "By");
        pAdxList.put("CALL", "Call");
        pAdxList.put("CALLILOG", "Callilog");
        pAdxList.put("CALLMET", "callmet");
        pAdxList.put("CALLNEW", "callnew");
        pAdxList.put("CALLOCX", "Callocx");
        pAdxList.put("CALLSTOR", "Callstor");
        pAdxList.put("CALLUI", "Callui");
        pAdxList.put("CASE", "Case");
        pAdxList.put("CH", "ch");
        pAdxList.put("CHAIN", "Chain");
        pAdxList.put("CHAR", "Char");
        pAdxList.put("CHGFMT", "Chgfmt");
        pAdxList.put("CHGSTL", "Chgstl");
        pAdxList.put("CHGTBK", "Chgtbk");
        pAdxList.put("CHGTFD", "Chgtfd");
        pAdxList.put("CHGTZN", "Chgtzn");
        pAdxList.put("CHOOSE", "Choose");
        // Keys ending in a dollar sign keep it in the stored value. Upper-casing leaves the dollar
        // unchanged, so a query of Chr$ becomes CHR$ and returns chr$, while chr without the
        // dollar finds no entry.
        pAdxList.put("CHR$", "chr$");
        pAdxList.put("CLALEV", "clalev");
        pAdxList.put("CLANAM", "clanam");
        pAdxList.put("CLANBS", "clanbs");
        pAdxList.put("CLASIZ", "clasiz");
        pAdxList.put("CLAVAR", "clavar");
        pAdxList.put("CLBFILE", "Clbfile");
        pAdxList.put("CLOSE", "Close");
        pAdxList.put("CNP", "cnp");
        pAdxList.put("CODED", "Coded");
        pAdxList.put("COLUMNS", "Columns");
        pAdxList.put("COMMIT", "Commit");
        pAdxList.put("CONST", "Const");
        pAdxList.put("COP$", "cop$");
        pAdxList.put("COS", "cos");
        pAdxList.put("CTRANS", "ctrans");
        pAdxList.put("CURR", "Curr");
        pAdxList.put("CURRBOX", "currbox");
        pAdxList.put("CURRIND", "currind");
        pAdxList.put("CURRLEN", "currlen");
        pAdxList.put("DATE", "Date");
        pAdxList.put("DATE$", "date$");
        pAdxList.put("DATESYST", "datesyst");
        pAdxList.put("DAY", "day");
        pAdxList.put("DAY$", "day$");
        pAdxList.put("DAYN", "dayn");
        pAdxList.put("DBGAFF", "Dbgaff");
        pAdxList.put("DBGBOX", "Dbgbox");
        pAdxList.put("DBGLONG", "dbglong");
        pAdxList.put("DBGMODE", "dbgmode");
        pAdxList.put("DBGSTR", "dbgstr");
        pAdxList.put("DECIMAL", "Decimal");
        pAdxList.put("DEFAULT", "Default");
        pAdxList.put("DELA", "Dela");
        pAdxList.put("DELETE", "Delete");
        pAdxList.put("DESC", "Desc");
        pAdxList.put("DIM", "dim");
        pAdxList.put("DIR$", "dir$");
        pAdxList.put("DISABLE", "Disable");
        pAdxList.put("DISCOMBO", "Discombo");
        pAdxList.put("DISLBOX", "Dislbox");
        pAdxList.put("DISZO", "Diszo");
        pAdxList.put("DLGBOX", "Dlgbox");
        pAdxList.put("DOUBLE", "Double");
        pAdxList.put("DSPZO", "Dspzo");
        pAdxList.put("EDI", "Edi");
        pAdxList.put("EFFZO", "Effzo");
        pAdxList.put("ELSE", "Else");
        pAdxList.put("ELSIF", "Elsif");
        pAdxList.put("ENABLE", "Enable");
        // END is separate from ENDBOX, ENDCASE, ENDIF and ENDSTOR, each being its own entry. Endif
        // comes back only for a query of endif written as one word; end if with a space becomes
        // END IF and matches nothing.
        pAdxList.put("END", "End");
        pAdxList.put("ENDBOX", "Endbox");
        pAdxList.put("ENDCASE", "Endcase");
        pAdxList.put("ENDIF", "Endif");
        pAdxList.put("ENDSTOR", "Endstor");
        pAdxList.put("ENTETE", "entete");
        pAdxList.put("ENVZO", "Envzo");
        pAdxList.put("EOMONTH", "eomonth");
        pAdxList.put("ERRBOX", "Errbox");
        pAdxList.put("ERRL", "errl");
        pAdxList.put("ERRM", "errm");
        pAdxList.put("ERRMES$", "errmes$");
        pAdxList.put("ERRN", "errn");
        pAdxList.put("ERRP", "errp");
        pAdxList.put("EVALUE", "evalue");
        pAdxList.put("EXECSQL", "Execsql");
        pAdxList.put("EXECWS", "Execws");
        pAdxList.put("EXP", "exp");
        pAdxList.put("EXTENDED", "Extended");
        pAdxList.put("EXTERN", "Extern");
        pAdxList.put("FAC", "fac");
        pAdxList.put("FIELD", "Field");
        pAdxList.put("FILCOM", "filcom");
        pAdxList.put("FILE", "File");
        pAdxList.put("FILEABRE", "fileabre");
        pAdxList.put("FILECLA", "filecla");
        pAdxList.put("FILELEV", "filelev");
        pAdxList.put("FILENAME", "filename");
        pAdxList.put("FILENUME", "filenume");
        pAdxList.put("FILETYP", "filetyp");
        pAdxList.put("FILINFO", "filinfo");
        pAdxList.put("FILLBOX", "Fillbox");
        pAdxList.put("FILPATH", "filpath");
        pAdxList.put("FILTER", "Filter");
        pAdxList.put("FIND", "find");
        pAdxList.put("FIRST", "First");
        pAdxList.put("FIX", "fix");
        pAdxList.put("FLOAT", "Float");
        pAdxList.put("FOLDER", "Folder");
        pAdxList.put("FOR", "For");
        pAdxList.put("FORMAT$", "format$");
        pAdxList.put("FORMULA", "Formula");
        pAdxList.put("FREEMEM", "freemem");
        pAdxList.put("FROM", "From");
        pAdxList.put("FSTAT", "fstat");
        pAdxList.put("FUNC", "func");
        pAdxList.put("FUNPROG", "Funprog");
        pAdxList.put("GDAT$", "gdat$");
        pAdxList.put("GETENV$", "getenv$");
        pAdxList.put("GETUI", "Getui");
        // Entries are not in strict alphabetical order here: GETUI comes before GETSEQ and
        // GENASMX. Placement in the initializer has no effect on lookups, because the Hashtable
        // does not keep insertion order.
        pAdxList.put("GETSEQ", "Getseq");
        pAdxList.put("GENASMX", "Genasmx");
        pAdxList.put("GENWS", "Genws");
        pAdxList.put("GLOBAL", "Global");
        pAdxList.put("GOSUB", "Gosub");
        pAdxList.put("GOTO", "Goto");
        pAdxList.put("GRAPH$", "graph$");
        pAdxList.put("GRIZO", "Grizo");
        pAdxList.put("HINT", "Hint");
        pAdxList.put("HLPBOX", "Hlpbox");
        // Two-letter keys such as IF, AS, AT, BY, CH, LN, OR, SH, TH, TO and ZC are stored like
        // longer ones. Callers that split text into words must pass the bare word, since the query
        // is not trimmed and IF followed by a space would find nothing.
        pAdxList.put("IF", "If");
        pAdxList.put("IMAGE", "Image");
        pAdxList.put("INDCUM", "indcum");
        pAdxList.put("INDICE", "indice");
        pAdxList.put("INFBOX", "Infbox");
        pAdxList.put("INFIMG", "Infimg");
        pAdxList.put("INFTXT", "Inftxt");
        pAdxList.put("INPBOX", "Inpbox");
        pAdxList.put("INPMODE", "inpmode");
        pAdxList.put("INSA", "Insa");
        pAdxList.put("INSTR", "instr");
        // INT and INTEGER map to values of different casing: int comes back all lower case and
        // Integer capitalised. Callers therefore cannot infer the returned form from a shared
        // prefix.
        pAdxList.put("INT", "int");
        pAdxList.put("INTEGER", "Integer");
        pAdxList.put("INTER", "Inter");
        pAdxList.put("INVFOL", "Invfol");
        pAdxList.put("IOMODE", "Iomode");
        pAdxList.put("KEY", "Key");
        pAdxList.put("KEYLEN", "keylen");
        pAdxList.put("KEYNAME", "keyname");
        pAdxList.put("KEYUNIQ", "keyuniq");
        pAdxList.put("KILL", "Kill");
        pAdxList.put("LAST", "Last");
        pAdxList.put("LEFT$", "left$");
        pAdxList.put("LEFTBOX", "Leftbox");
        pAdxList.put("LEN", "len");
        pAdxList.put("LIBELLE", "Libelle");
        pAdxList.put("LINK", "Link");
        pAdxList.put("LISTBOX", "Listbox");
        pAdxList.put("LISTIMP", "Listimp");
        pAdxList.put("LN", "ln");
        pAdxList.put("LOCAL", "Local");
        pAdxList.put("LOCK", "Lock");
        pAdxList.put("LOCKWAIT", "lockwait");
        pAdxList.put("LOG", "log");
        pAdxList.put("LOOK", "Look");
        pAdxList.put("MASK", "Mask");
        pAdxList.put("MASKABR", "maskabr");
        pAdxList.put("MASKCLA", "maskcla");
        pAdxList.put("MASKCOU", "maskcou");
        pAdxList.put("MASKLEV", "masklev");
        pAdxList.put("MASKNAM", "masknam");
        pAdxList.put("MASKNBF", "masknbf");
        pAdxList.put("MASKRK", "maskrk");
        pAdxList.put("MASKSIZ", "masksiz");
        pAdxList.put("MAX", "max");
        pAdxList.put("MAXMEM", "maxmem");
        pAdxList.put("MAXROWS", "Maxrows");
        pAdxList.put("MEN", "Men");
        pAdxList.put("MENCHOIX", "menchoix");
        pAdxList.put("MESBOX", "Mesbox");
        pAdxList.put("MESS", "mess");
        pAdxList.put("MESSNAME", "messname");
        pAdxList.put("MID$", "mid$");
        pAdxList.put("MIN", "min");
        pAdxList.put("MKSTAT", "mkstat");
        pAdxList.put("MOD", "mod");
        pAdxList.put("MONTH", "month");
        pAdxList.put("MONTH$", "month$");
        pAdxList.put("NAP", "Nap");
        pAdxList.put("NBIND", "nbind");
        pAdxList.put("NBRECORD", "nbrecord");
        pAdxList.put("NBRUSER", "nbruser");
        pAdxList.put("NBZON", "nbzon");
        pAdxList.put("NDAY", "nday");
        pAdxList.put("NDAY$", "nday$");
        pAdxList.put("NEXT", "Next");
        pAdxList.put("NOHINT", "Nohint");
        pAdxList.put("NOINTER", "Nointer");
        pAdxList.put("NOLIGN", "nolign");
        pAdxList.put("NOLIGN1", "nolign1");
        pAdxList.put("NOMAP", "nomap");
        pAdxList.put("NOT", "not");
        pAdxList.put("NUM$", "num$");
        pAdxList.put("NXT", "Nxt");
        pAdxList.put("ONERRGO", "Onerrgo");
        pAdxList.put("ONEVENT", "Onevent");
        pAdxList.put("ONINTGO", "Onintgo");
        pAdxList.put("ONKEY", "Onkey");
        pAdxList.put("OPENI", "Openi");
        pAdxList.put("OPENIO", "Openio");
        pAdxList.put("OPENO", "Openo");
        pAdxList.put("OR", "or");
        pAdxList.put("ORDER", "Order");
        pAdxList.put("OPSOCK", "Opsock");
        pAdxList.put("PARSE", "parse");
        pAdxList.put("PASSWORD", "password");
        pAdxList.put("PAT", "pat");
        pAdxList.put("PCOLOR", "pcolor");
        pAdxList.put("PI", "pi");
        pAdxList.put("PICK", "Pick");
        pAdxList.put("PICKBOX", "Pickbox");
        pAdxList.put("PIKLTB", "Pikltb");
        pAdxList.put("POKLTB", "Pokltb");
        pAdxList.put("PMT", "Pmt");
        pAdxList.put("PRD", "prd");
        pAdxList.put("PREV", "Prev");
        pAdxList.put("PROGCAN", "progcan");
        pAdxList.put("PROGLDD", "progldd");
        pAdxList.put("PROGSIZ", "progsiz");
        pAdxList.put("PROGUSD", "progusd");
        pAdxList.put("PUTSEQ", "Putseq");
        pAdxList.put("QSTBOX", "Qstbox");
        pAdxList.put("RAZ", "Raz");
        pAdxList.put("RDSEQ", "Rdseq");
        pAdxList.put("READ", "Read");
        pAdxList.put("READLOCK", "Readlock");
        pAdxList.put("REB", "Reb");
        pAdxList.put("RECKEY", "reckey");
        pAdxList.put("REPEAT", "Repeat");
        pAdxList.put("REPORT", "Report");
        pAdxList.put("RESUME", "Resume");
        pAdxList.put("RETURN", "Return");
        pAdxList.put("REWRITE", "Rewrite");
        pAdxList.put("RIGHT$", "right$");
        pAdxList.put("RND", "rnd");
        pAdxList.put("ROLLBACK", "Rollback");
        pAdxList.put("ROWCOUNT", "rowcount");
        pAdxList.put("RUN", "Run");
        pAdxList.put("SADMEM", "sadmem");
        pAdxList.put("SAIZO", "Saizo");
        pAdxList.put("SCHAR", "Schar");
        pAdxList.put("SEEK", "Seek");
        pAdxList.put("SEG$", "seg$");
        pAdxList.put("SELBOX", "Selbox");
        pAdxList.put("SELDEST", "Seldest");
        pAdxList.put("SELIMP", "Selimp");
        pAdxList.put("SEND", "Send");
        pAdxList.put("SETCOD", "Setcod");
        pAdxList.put("SETFCT", "Setfct");
        pAdxList.put("SETGUS", "Setgus");
        pAdxList.put("SETLBOX", "Setlbox");
        pAdxList.put("SETLOB", "Setlob");
        pAdxList.put("SETMDU", "Setmdu");
        pAdxList.put("SETMODE", "Setmode");
        pAdxList.put("SETMOK", "Setmok");
        pAdxList.put("SGN", "sgn");
        pAdxList.put("SH", "sh");
        pAdxList.put("SHORTINT", "Shortint");
        pAdxList.put("SIGMA", "sigma");
        pAdxList.put("SIN", "sin");
        pAdxList.put("SIZED", "Sized");
        pAdxList.put("SLEEP", "Sleep");
        pAdxList.put("SORTA", "Sorta");
        pAdxList.put("SPACE$", "space$");
        pAdxList.put("SQL", "Sql");
        pAdxList.put("SQR", "sqr");
        pAdxList.put("STABILITY", "Stability");
        pAdxList.put("STARTING", "Starting");
        // Digits pass through toUpperCase unchanged. STAT1, like ATAN2 and NOLIGN1, therefore
        // matches queries such as stat1 or Stat1 and returns stat1.
        pAdxList.put("STAT1", "stat1");
        pAdxList.put("STATUS", "status");
        pAdxList.put("STEP", "Step");
        pAdxList.put("STORPRO", "Storpro");
        pAdxList.put("STRING$", "string$");
        pAdxList.put("SUBPROG", "Subprog");
        pAdxList.put("SUM", "sum");
        pAdxList.put("SYSTEM", "System");
        pAdxList.put("TAB$", "tab$");
        pAdxList.put("TAIREC", "tairec");
        pAdxList.put("TAN", "tan");
        pAdxList.put("TH", "th");
        pAdxList.put("THEN", "Then");
        pAdxList.put("TIME", "time");
        pAdxList.put("TIME$", "time$");
        pAdxList.put("TIMEVAL", "Timeval");
        pAdxList.put("TITCOL", "Titcol");
        pAdxList.put("TITLED", "Titled");
        pAdxList.put("TITRE", "titre");
        pAdxList.put("TO", "To");
        pAdxList.put("TOLOWER", "tolower");
        pAdxList.put("TOUPPER", "toupper");
        pAdxList.put("TRANSMASK", "Transmask");
        pAdxList.put("TRBEGIN", "Trbegin");
        pAdxList.put("TREEBOX", "Treebox");
        pAdxList.put("TRTCOU", "trtcou");
        pAdxList.put("TYPE", "type");
        pAdxList.put("UNI", "uni");
        pAdxList.put("UNIQID", "uniqid");
        pAdxList.put("UNLOCK", "Unlock");
        pAdxList.put("UNTIL", "Until");
        pAdxList.put("UPDATE", "Update");
        pAdxList.put("USING", "Using");
        pAdxList.put("VAL", "val");
        pAdxList.put("VALUE", "Value");
        pAdxList.put("VAR", "var");
        pAdxList.put("VARIABLE", "Variable");
        pAdxList.put("VARINIT", "varinit");
        pAdxList.put("VARMODE", "varmode");
        pAdxList.put("VBCALL", "Vbcall");
        pAdxList.put("VER$", "ver$");
        pAdxList.put("VIREBLC", "vireblc");
        pAdxList.put("WEEK", "week");
        pAdxList.put("WEND", "Wend");
        pAdxList.put("WHEN", "When");
        pAdxList.put("WHERE", "Where");
        pAdxList.put("WHILE", "While");
        pAdxList.put("WITH", "With");
        pAdxList.put("WRITE", "Write");
        pAdxList.put("WRNBOX", "Wrnbox");
        pAdxList.put("WRSEQ", "Wrseq");
        pAdxList.put("XOR", "xor");
        pAdxList.put("YEAR", "year");
        // A query must equal the whole key after upper-casing, so zc matches this entry and z
        // alone does not.
        pAdxList.put("ZC", "zc");
        pAdxList.put("ZONCOU", "zoncou");
        pAdxList.put("ZONSOR", "zonsor");
        // New keywords may be added anywhere in this block, with the key in upper case and the
        // value in the spelling callers should get back.
        pAdxList.put("ZONSUI", "zonsui");

    }

    /**
     * Private, so the class cannot be instantiated from outside; all access goes through the
     * static table and methods.
     */
    private CJFmtAdxTokensList() {

    }

    /**
     * Test si un mot cle est valide
     * 
     * @param p_at mot cle a tester
     * 
     * @return vrai si le token existe, faux sinon
     */
    public static boolean adxExistsToken(final String p_at) {
        // Relies on get returning null only for a missing key, since the table holds no null
        // values. Example: goto becomes GOTO, which maps to Goto, so the result is true; gotox
        // maps to nothing and gives false. An empty string stays empty, matches no key and gives
        // false. A null argument throws NullPointerException from toUpperCase inside adxGetToken
        // instead of returning false.
        return adxGetToken(p_at) != null;
    }

    /**
     * Returns the stored spelling for a keyword given in any letter case, or null when it is not
     * listed; adxExistsToken is built on this method.
     */
    public static String adxGetToken(final String p_at) {
        // The query is upper-cased using the JVM default locale's rules before the lookup, so the
        // result can depend on that locale for letters whose upper-case form varies between
        // locales. Example: while becomes WHILE and returns While; dbgmode becomes DBGMODE and
        // returns dbgmode.
        return pAdxList.get(p_at.toUpperCase());
    }

}
