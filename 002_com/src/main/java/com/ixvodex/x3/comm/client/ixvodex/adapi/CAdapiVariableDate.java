/*
 * Converts date values between the server's eight-digit century, year, month and day form and a
 * local display form that depends on a day/month order, a separator and a pivot for two-digit
 * years. The constructor decodes a packed local-format-and-separator integer and a pivot integer
 * into fields. formatData, formatDataAfterEdit and unFormatData check mustBeFormated, null and
 * empty input first, then hand off to the inherited callFormater, callFormaterAfterEdit and
 * callUnFormater. formatHimself and unformatHimself override the conversion itself, cutting and
 * joining fixed character positions. Trace helpers add the local settings to descriptions and
 * debug messages.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CStructResu;

import java.util.Calendar;

/**
 * Classe concernant les variables de type date.
 *
 */
class CAdapiVariableDate extends CAdapiVariable implements Cloneable {
  /**
   * Display layouts stored in pFormatDate: JJ is day, MM is month, SS is century and AA is year.
   * The triple-M and quadruple-M variants get no branch in formatHimself or unformatHimself.
   */
  public static final int FORMAT_JJMMAA = 1;
  public static final int FORMAT_JJMMSSAA = 2;
  public static final int FORMAT_JJMMMSSAA = 3;
  public static final int FORMAT_JJMMMMSSAA = 4;
  public static final int FORMAT_JJMM = 5;
  public static final int FORMAT_MMAA = 6;
  public static final int FORMAT_MMSSAA = 7;
  /**
   * Local orders, chosen from the tens digit of the packed value in initLocalFormatAndSep. They
   * share numeric values with the layout constants above but are compared only against
   * pLocalFormat.
   */
  public static final int FORMAT_LOCAL_SSAAMMJJ = 0;
  public static final int FORMAT_LOCAL_JJMMSSAA = 1;
  public static final int FORMAT_LOCAL_MMJJSSAA = 2;
  /**
   * Cette constante decrit un absence de format IXVODEX
   */
  public static final int NO_FORMAT_LOCAL = -1;
  /**
   * ASCII codes of '/' and '-'.
   */
  public static final int SEP_SLASH = 47;
  public static final int SEP_TIRET = 45;
  static final String LIB_FORMAT_DATE = "DateFormat";
  static final String LIB_FORMAT_LOCAL = "LocalFormat";
  static final String LIB_NOT_IXVODEX_DATE = "NOT AN IXVODEX_DATE AAAMMJJ";
  static final String LIB_PIVOT_CENTURY = "pc";
  static final String LIB_PIVOT_YEAR = "py";
  static final String LIB_RESULT = "Result";
  static final String LIB_SEP_LOCAL = "LocalSeparator";
  static final String LIB_UNKNOWN = " ???";
  /**
   * Stays -1 when the packed value is zero or negative. The conversion methods then take their
   * month-first branches, because only FORMAT_LOCAL_JJMMSSAA selects day-first.
   */
  private int pLocalFormat = NO_FORMAT_LOCAL;
  private int pFormatDate = FORMAT_JJMMSSAA;
  private char pLocalSep = '/';
  /**
   * With the defaults 19 and 50, a two-digit year below 50 gets century 20 and any other year gets
   * century 19, unless initPivotDate overrides them.
   */
  private int pPivotCentury = 19;
  private int pPivotYear = 50;
  /**
   * The raw packed values, kept only so the getters can return them.
   */
  private int pLocalFormatAndSep;
  private int pPivotDate;

  /**
   * Used by clone so the decoding steps do not run again; clone copies the decoded fields instead.
   * The variable kind passed to the parent is always VAR_TYPE_EDIT.
   */
  private CAdapiVariableDate(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName,
                             String aID, int aTdo, int aSize, CAdapiFormat aFormat, int aEntityState) {
    super(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, VAR_TYPE_EDIT, aID, aTdo, aSize, aFormat, aEntityState);
  }

  /**
   * Constructeur de la classe {@link CAdapiVariableDate}.
   */
  CAdapiVariableDate(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVarName, String aID, int aTdo, int aSize,
                     CAdapiFormat aFormat, int aEntityState, int aLocalFormatAndSep, int aPivotDate) {
    // The parent must be built first; the two init calls then overwrite the field defaults.
    this(aTracer, aAdapiRecord, aEntityIndexBaseOne, aVarName, aID, aTdo, aSize, aFormat, aEntityState);
    initLocalFormatAndSep(aLocalFormatAndSep);
    initPivotDate(aPivotDate);
  }

  /** {@inheritDoc} */
  @Override
  public StringBuilder addDescrInSB(final StringBuilder aSB) {
    super.addDescrInSB(aSB);
    CStringFacilities.addInStringDescr(aSB, LIB_FORMAT_LOCAL, pLocalFormat);
    CStringFacilities.addInStringDescr(aSB, LIB_SEP_LOCAL, pLocalSep);
    CStringFacilities.addInStringDescr(aSB, LIB_PIVOT_CENTURY, pPivotCentury);
    CStringFacilities.addInStringDescr(aSB, LIB_PIVOT_YEAR, pPivotYear);
    return aSB;
  }

  /** {@inheritDoc} */
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    super.addDescrInTB(aTB);
    aTB.appendDescr(LIB_FORMAT_LOCAL, pLocalFormat);
    aTB.appendDescr(LIB_SEP_LOCAL, pLocalSep);
    aTB.appendDescr(LIB_PIVOT_CENTURY, pPivotCentury);
    aTB.appendDescr(LIB_PIVOT_YEAR, pPivotYear);
    return aTB;
  }

  /**
   * Gathers the entity id, the value, and both formats by name and number, for both the debug
   * trace and the exception text of the conversion methods.
   */
  private CTraceBuffer addFormatHimselfInfosInMess(CTraceBuffer aTB, String aValue) {
    addDescrEntityIdInTB(aTB);
    aTB.appendDescr("Value", new String[] {aValue});
    aTB.appendDescr(LIB_FORMAT_DATE, DateFormatToString(pFormatDate), pFormatDate);
    aTB.appendDescr(LIB_FORMAT_LOCAL, LocalFormatToString(pLocalFormat), pLocalFormat);
    aTB.appendDescr(LIB_SEP_LOCAL, pLocalSep);
    return aTB;
  }

  /**
   * Retourne un clone de l'objet
   *
   * @return Object
   */
  @Override
  public Object clone() {
    // pLocalFormatAndSep and pPivotDate are not copied here, so getLocalFormatAndSep and
    // getPivotDate return 0 on the clone even though its decoded fields match.
    CAdapiVariableDate wVariable =
      new CAdapiVariableDate(pTracer, pAdapiRecord, pEntityIndexBaseOne, pName, pId, pDataType, pSize, pFormat, pEntityState);
    wVariable.setMustBeFormated(mustBeFormated());
    wVariable.pLocalFormat = pLocalFormat;
    wVariable.pLocalSep = pLocalSep;
    wVariable.pFormatDate = pFormatDate;
    wVariable.pPivotCentury = pPivotCentury;
    wVariable.pPivotYear = pPivotYear;
    cloneValues(wVariable);
    return wVariable;
  }

  /**
   * @param aDateFormat
   * @return {@link String}
   */
  private String DateFormatToString(int aDateFormat) {
    switch (aDateFormat) {
      case FORMAT_JJMMAA:
        return "FORMAT_JJMMAA";
      case FORMAT_JJMMSSAA:
        return "FORMAT_JJMMSSAA";
      case FORMAT_JJMMMSSAA:
        return "FORMAT_JJMMMSSAA";
      case FORMAT_JJMMMMSSAA:
        return "FORMAT_JJMMMMSSAA";
      case FORMAT_JJMM:
        return "FORMAT_JJMM";
      case FORMAT_MMAA:
        return "FORMAT_MMAA";
      case FORMAT_MMSSAA:
        return "FORMAT_MMSSAA";
      default:
        return "???";
    }
  }

  @Override
  String formatData(CStructResu aData) {
    // Order matters: the server's null-date flag is checked before the value itself, so a date
    // flagged null shows as an empty string even when a value is present.
    String wValue = aData.getValue();
    if (!mustBeFormated())
      return wValue;

    // la date n'est pas renseignee
    if (hasDateNull())
      return "";

    if (wValue == null)
      return null;

    // car il est possible pour alleger le format d'avoir une chaine vide
    if (wValue.length() == 0)
      return wValue;

    // la valeur n'est pas au format AAAAMMJJ
    if (wValue.length() != 8) {
      // Any length other than 8 is logged as a logical error and shown with " ???" appended, for
      // example "2024" gives "2024 ???".
      String wMess = buildMessFormterExcetion("error.format.exception", "error.format.rought.to.show", wValue, LIB_NOT_IXVODEX_DATE);
      traceCallFormaterException("callFormater", wMess);
      pAdapiClient.addLogicalErrorMess(this, "callFormater", getAdxId(), wMess);
      return wValue.concat(LIB_UNKNOWN);
    }

    return callFormater(wValue);
  }

  @Override
  public String formatDataAfterEdit(String aValue) throws CAdapiException {
    // Same guards as unFormatData, without the null-date and length checks done in formatData.
    if (!mustBeFormated()) {
      return aValue;
    } else {
      // pas de valeur a formater...
      if (aValue == null)
        return null;
      // car il est possible pour alleger le format d'avoir une chaine vide
      if (aValue.length() == 0)
        return aValue;

      return callFormaterAfterEdit(aValue);
    }
  }

  /**
   * formatHimself.
   * - Le parametre d'entree est une date au format SSAAMMJJ.
   * - Le parametre de sortie est la date dans le format local.
   */
  @Override
  String formatHimself(String wValue) throws CAdapiException {
    try {
      // For "20240315" this gives century "20", year "24", month "03" and day "15". Input shorter
      // than 6 characters throws here and is turned into CANT_FORMAT below.
      String wCentury = wValue.substring(0, 2);
      String wYear = wValue.substring(2, 4);
      String wMonth = wValue.substring(4, 6);
      String wDay = wValue.substring(6);
      StringBuilder wResult = new StringBuilder(10);

      // [jj/mm/aa | mm/jj/aa]
      if (pFormatDate == FORMAT_JJMMAA) {
        // With separator '/' and day-first order, "20240315" becomes "15/03/24"; every other local
        // format, including NO_FORMAT_LOCAL and FORMAT_LOCAL_SSAAMMJJ, gives "03/15/24".
        if (pLocalFormat == FORMAT_LOCAL_JJMMSSAA)
          wResult.append(wDay).append(pLocalSep).append(wMonth).append(pLocalSep).append(wYear);
        else
          // FORMAT_LOCAL_MMJJSSAA
          wResult.append(wMonth).append(pLocalSep).append(wDay).append(pLocalSep).append(wYear);
      }
      // A moins que [jj/mm/ccaa | mm/jj/ccaa]
      else if (pFormatDate == FORMAT_JJMMSSAA) {
        // The four-digit year keeps the century, for example "15/03/2024" or "03/15/2024".
        if (pLocalFormat == FORMAT_LOCAL_JJMMSSAA)
          wResult.append(wDay).append(pLocalSep).append(wMonth).append(pLocalSep).append(wCentury).append(wYear);
        else
          // FORMAT_LOCAL_MMJJSSAA
          wResult.append(wMonth).append(pLocalSep).append(wDay).append(pLocalSep).append(wCentury).append(wYear);
      }
      // Sinon si [jj/mm | mm/jj]
      else if (pFormatDate == FORMAT_JJMM) {
        if (pLocalFormat == FORMAT_LOCAL_JJMMSSAA)
          wResult.append(wDay).append(pLocalSep).append(wMonth);
        else
          // FORMAT_LOCAL_MMJJSSAA
          wResult.append(wMonth).append(pLocalSep).append(wDay);
      }
      // Sinon si mm/aa
      else if (pFormatDate == FORMAT_MMAA) {
        // The day is dropped: "20240315" becomes "03/24".
        wResult.append(wMonth).append(pLocalSep).append(wYear);
      }
      // Sinon mm/ccaa
      else if (pFormatDate == FORMAT_MMSSAA) {
        wResult.append(wMonth).append(pLocalSep).append(wCentury).append(wYear);
      }
      if (wValue.length() == 0)
        wResult.append(wValue);

      // The buffer is only built when debug tracing is on and the "fmt" module passes the filter.
      // It is popped from the tracer and pushed back after use.
      if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("fmt")) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName("formatHimself");
        addFormatHimselfInfosInMess(wTB, wValue);
        wTB.appendDescr(LIB_RESULT, new String[] {wResult.toString()});
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }
      return wResult.toString();
    } catch (Throwable e) {
      // Any Throwable, including index errors from short input, is wrapped as a CANT_FORMAT
      // CAdapiException carrying the value and formats, traced, and then thrown.
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.append("no formater avaiblable or valid.");
      addFormatHimselfInfosInMess(wTB, wValue);
      String wMess = wTB.toString();
      pTracer.pushTraceBuffer(wTB);
      CAdapiException wE1 = new CAdapiException(CAdapiException.CANT_FORMAT, e, wMess);
      pTracer.trace(this, "formatHimself", wE1);
      throw wE1;
    }
  }

  /**
   * Retourne le format local et le separateur de date.
   *
   * @return <code>int</code>
   */
  int getLocalFormatAndSep() {
    return pLocalFormatAndSep;
  }

  /**
   * Retourne le pivot jusqu'auquel les dates sont en centaine suivante si elles sont AA soit AAAA.
   *
   * @return <code>int</code>
   */
  int getPivotDate() {
    return pPivotDate;
  }

  /**
   * Retourne vrai si la date transmise par le serveur est nulle
   *
   * @return <code>boolean</code>
   */
  boolean hasDateNull() {
    // Reads the flag from the server result rather than testing the value string.
    return getServerResu().isDateNull();
  }

  /**
   * Initie le format local et le separateur local.
   *
   * @param aLocalFormatAndSep
   */
  private void initLocalFormatAndSep(int aLocalFormatAndSep) {
    // The tens digit picks the order and the units digit the separator. For example, 12 gives
    // FORMAT_LOCAL_JJMMSSAA with '-', and 20 gives FORMAT_LOCAL_SSAAMMJJ with the '/' default
    // kept. A tens digit above 2, or a units digit other than 1 or 2, leaves that setting
    // unchanged.
    pLocalFormatAndSep = aLocalFormatAndSep;

    // cas ou il y a des specificites dates
    if (aLocalFormatAndSep > 0) {
      // Parametrage du format based on 0, 1 or 2
      int wKindFormat = aLocalFormatAndSep / 10;
      if (wKindFormat == 0)
        pLocalFormat = FORMAT_LOCAL_MMJJSSAA;
      else if (wKindFormat == 1)
        pLocalFormat = FORMAT_LOCAL_JJMMSSAA;
      else if (wKindFormat == 2)
        pLocalFormat = FORMAT_LOCAL_SSAAMMJJ;

      // Parametrage du separateur
      int wKindSep = aLocalFormatAndSep % 10;
      if (wKindSep == 1)
        pLocalSep = '/';
      else if (wKindSep == 2)
        pLocalSep = '-';
    }
  }

  /**
   * Initie le pivot date.
   *
   * @param aPivotDate
   */
  private void initPivotDate(int aPivotDate) {
    // cas avec un pivot renseigne
    pPivotDate = aPivotDate;
    // The century is the hundreds and above, the year the last two digits, so 2030 gives century
    // 20 and year 30. Zero or negative keeps 19 and 50.
    if (aPivotDate > 0) {
      pPivotCentury = pPivotDate / 100;
      pPivotYear = pPivotDate % 100;
    }
  }

  @Override
  boolean isDate() {
    return true;
  }

  /**
   * Retourne vrai si l'annee de la date est inferieure au pivot
   *
   * @param aYear
   * @return <code>boolean</code>
   */
  private boolean isYearLessPivotYear(String aYear) {
    try {
      // A non-numeric year returns false, so unformatHimself then uses the pivot century itself.
      return (Integer.parseInt(aYear) < pPivotYear);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * @param aDateFormat
   * @return {@link String}
   */
  private String LocalFormatToString(int aDateFormat) {
    switch (aDateFormat) {
      case FORMAT_LOCAL_SSAAMMJJ:
        return "FORMAT_LOCAL_SSAAMMJJ";
      case FORMAT_LOCAL_JJMMSSAA:
        return "FORMAT_LOCAL_JJMMSSAA";
      case FORMAT_LOCAL_MMJJSSAA:
        return "FORMAT_LOCAL_MMJJSSAA";
      default:
        return "???";
    }
  }

  /** {@inheritDoc} */
  @Override
  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(128)).toString();
  }

  @Override
  public String unFormatData(String aValue) throws CAdapiException {
    if (!mustBeFormated()) {
      return aValue;
    } else {
      // pas de valeur a formater...
      if (aValue == null)
        return null;
      // car il est possible pour alleger le format d'avoir une chaine vide
      if (aValue.length() == 0)
        return aValue;

      // Reached only for non-empty input when formatting is enabled.
      return callUnFormater(aValue);
    }
  }

  /**
   * unformatHimself.
   * - Le paramaetre d'entree est une string totalement formate dans le format local.
   * - Le parametre de sortie est au format SSAAMMJJ
   */
  @Override
  String unformatHimself(String aValue) throws CAdapiException {
    // Empty strings mark the parts the chosen layout does not supply; they are filled in after the
    // branches. Separators are expected at indexes 2 and 5 and are skipped without being checked.
    String wCentury = "";
    String wYear = "";
    String wMonth = "";
    String wDay = "";
    try {
      StringBuilder wValue = new StringBuilder(8);

      // [jj/mm/aa|mm/jj/aa]
      if (pFormatDate == FORMAT_JJMMAA) {
        if (pLocalFormat == FORMAT_LOCAL_JJMMSSAA) {
          // "15/03/24" gives day "15", month "03" and year "24"; the century comes from the pivot
          // later.
          wDay = aValue.substring(0, 2);
          wMonth = aValue.substring(3, 5);
          wYear = aValue.substring(6);
        } else {
          // FORMAT_LOCAL_MMJJSSAA
          wMonth = aValue.substring(0, 2);
          wDay = aValue.substring(3, 5);
          wYear = aValue.substring(6);
        }
      }
      // Sinon [jj/mm/ccaa|mm/jj/ccaa]
      else if (pFormatDate == FORMAT_JJMMSSAA) {
        if (pLocalFormat == FORMAT_LOCAL_JJMMSSAA) {
          wDay = aValue.substring(0, 2);
          wMonth = aValue.substring(3, 5);
          // "15/03/2024" gives century "20" and year "24".
          wCentury = aValue.substring(6, 8);
          wYear = aValue.substring(8);
        } else {
          // FORMAT_LOCAL_MMJJSSAA
          wMonth = aValue.substring(0, 2);
          wDay = aValue.substring(3, 5);
          wCentury = aValue.substring(6, 8);
          wYear = aValue.substring(8);
        }
      }
      // Sinon [jj/mm|mm/jj]
      else if (pFormatDate == FORMAT_JJMM) {
        if (pLocalFormat == FORMAT_LOCAL_JJMMSSAA) {
          wDay = aValue.substring(0, 2);
          // Leaves the year empty, so it is taken from the initial value or the clock below.
          wMonth = aValue.substring(3, 5);
        } else {
          // FORMAT_LOCAL_MMJJSSAA
          wMonth = aValue.substring(0, 2);
          wDay = aValue.substring(3, 5);
        }
      }
      // Sinon mm/aa
      else if (pFormatDate == FORMAT_MMAA) {
        // Day and month order is fixed here and the day is forced to "01", so "03/24" yields month
        // "03", day "01", year "24".
        wDay = "01";
        wMonth = aValue.substring(0, 2);
        wYear = aValue.substring(3, 5);
      }
      // Sinon mm/ccaa
      else if (pFormatDate == FORMAT_MMSSAA) {
        wDay = "01";
        wMonth = aValue.substring(0, 2);
        // "03/2024" gives century "20" and year "24".
        wCentury = aValue.substring(3, 5);
        wYear = aValue.substring(5);
      }
      // annee absente : reprise de la valeur initiale ou de l'annee courante
      if (wYear.length() == 0) {
        // The year and century are taken from the value as first received when it has eight
        // characters. Otherwise the current year is used; for 2025 that gives century "20" and
        // year "25".
        if (pBrowserValue.getValueLength() == 8) {
          String wInitialValue = pBrowserValue.getValue();
          wCentury = wInitialValue.substring(0, 2);
          wYear = wInitialValue.substring(2, 4);
        } else {
          Calendar wRightNow = Calendar.getInstance();
          String wS = CStringFacilities.padNumString(wRightNow.get(java.util.Calendar.YEAR), 4);
          wCentury = wS.substring(0, 2);
          wYear = wS.substring(2, 4);
        }
      }
      if (wCentury.length() == 0) {
        // With pivot 19/50, year "24" gives century "20" and year "75" gives "19". So "15/03/24"
        // becomes "20240315".
        if (isYearLessPivotYear(wYear))
          wCentury = String.valueOf(pPivotCentury + 1);
        else
          wCentury = String.valueOf(pPivotCentury);
      }
      // Rebuilt in century, year, month, day order to match what formatHimself expects.
      wValue.append(wCentury).append(wYear).append(wMonth).append(wDay);
      if (wValue.length() == 0)
        wValue.append(aValue);

      if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("fmt")) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName("unformatHimself");
        addFormatHimselfInfosInMess(wTB, aValue);
        wTB.appendDescr(LIB_RESULT, new String[] {wValue.toString()});
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }

      return wValue.toString();
    } catch (Throwable e) {
      // Short or misplaced input fails on substring and is rethrown as CANT_UNFORMAT with the same
      // trace details as formatHimself.
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.append("no formater avaiblable or valid");
      addFormatHimselfInfosInMess(wTB, aValue);
      String wMess = wTB.toString();
      pTracer.pushTraceBuffer(wTB);
      CAdapiException wE1 = new CAdapiException(CAdapiException.CANT_UNFORMAT, e, wMess);
      pTracer.trace(this, "unformatHimself", wE1);
      throw wE1;
    }
  }
}
