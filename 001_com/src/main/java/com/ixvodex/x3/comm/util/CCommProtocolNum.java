package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

/** Permet de conserver le protocolNum du client.
 * 
 * La version et le rang sont stockés séparément. */
public class CCommProtocolNum {   
  
  // Lib Constants
  
  static final String LIB_PNS          = "ProtocolNumSrv",
                      LIB_PN           = "ProtocolNum",
                      LIB_VERS         = "Vers",                      
                      LIB_RANK         = "Rank",
                      LIB_NUMS         = "NumSrv",
                      LIB_NUM          = "Num",
                      LIB_METHODGRPN   = "getRemoteProtocolNum",
                      LIB_METHODGRPNS  = "getRemoteProtocolNumSrv";
  
  // Member variables
  
  private int pProtocolNum, pProtocolNumVers, pProtocolNumRank;
  
  private ITracer pTracer;
   
   // Définitions des constantes
   
  final static String DOUBLE_ZERO = "00"; 
  
  /**
   * Only these three major versions are accepted by convertFromProtocolNumSrv. Any other 3-digit
   * prefix fails with why 51.
   */
  private static final int PROTOCOLNUMVERS_140 = 140;
  private static final int PROTOCOLNUMVERS_150 = 150;
  private static final int PROTOCOLNUMVERS_160 = 160;
  
  private static final String MESS_PREFIX_UCPSBS = "Unable to convert protocol number.";
  
  // Methods
  

  /** Enregistre le 'rank' dans le StringBuilder.
   * Les rangs compris entre 65 et 122 sont écrits sous la forme "00" suivi du caractère correspondant,
   * les autres sur 3 chiffres. */
  private static StringBuilder appendRankInSB(StringBuilder aSB, int aRank) {
    // '@' is 64 and '{' is 123, so ranks 65..122 are written as "00" plus that character, and
    // every other rank is written as a number on 3 positions. Rank 67 gives "00C".
    if ((aRank   <= '@') || (aRank >= '{')) aSB.append(CStringFacilities.padNum2String(String.valueOf(aRank), 3));
    else {
      aSB.append ("00");
      aSB.append (convertRankToChar (aRank));
    }
    return aSB;
  }
  
  /**
   * For the accepted versions 140, 150 and 160 this is always 3 characters, so the rank starts at
   * index 3.
   */
  private static StringBuilder appendVersInSB(StringBuilder aSB, int aVers) {
    aSB.append(CStringFacilities.padNum2String(String.valueOf(aVers), 3));
    return aSB;
  }
  
  /** Converti le char en rang. */
  private static int convertCharToRank(char aChar) {
    // The rank is the character code itself, so 'C' gives 67.
    return (int)aChar;
  }
  
  /** extraire le rang dans la spécification de la protocolNumSrv */
  private static int extractValidProtocolNumRank(String aProtocolNumSrv) throws CCommException {
    // The length is already checked to be 5 or 6, so the rank part is 2 or 3 characters and never
    // empty.
    String wProtocolNumRank = extractProtocolNumRank(aProtocolNumSrv);
    int wRankLen = wProtocolNumRank.length();
    int wIdxlastChar = wRankLen -1;    
    // On teste si le dernier caractère est une lettre
    char wLastChar = wProtocolNumRank.charAt(wIdxlastChar);
    // When the last character is a letter, only that character is used, so "00C" gives 67. The
    // input was upper-cased first, so "00c" also gives 67.
    if (Character.isLetter(wLastChar)) {
      return convertCharToRank(wLastChar);
    }
    // Sinon, on contrôlle que le rang est bien composé de chiffres
    for (int wI = 0; wI < wRankLen; wI++) {
      char wChar = wProtocolNumRank.charAt(wI);
      if (!Character.isDigit(wChar)) {
        // Adding 4 turns the 0-based index inside the rank into the 1-based position in the whole
        // string, after the 3 version characters.
        String wMess = String.format("%s The protocolNum [%s] is not valid, the %dth character [%s] is not a digit. The 'rank' part is wrong."
            , MESS_PREFIX_UCPSBS
            , aProtocolNumSrv
            , wI + 4
            , String.valueOf(wChar));
        throw new CCommException(54, wMess);
      }
    }
    // With at most 3 digits the rank is 0..999, so adding it to version * 1000 never changes the
    // version part.
    return Integer.parseInt(wProtocolNumRank);
  }
  
  /** Converti le rang en char. */
  private static char convertRankToChar(int aRank) {
    return (char)aRank; 
  }
  
  /** Extraire le 'rank' dans le protocolNum */
  private static int extractRemoteProtocolNumRank(int aRemoteProtocolNum) {
    // 150067 % 1000 = 67.
    return aRemoteProtocolNum % 1000;
  }
  
  private static String extractProtocolNumRank(String aProtocolNum) {
    // This is everything after the 3 version characters: 2 characters for a 5-long value and 3 for
    // a 6-long value.
    return aProtocolNum.substring(3);
  }
  
  /** Extraire la version dans le protocolNum. */
  private static int extractRemoteProtocolNumVers(int aRemoteProtocolNum) {
    // 150067 / 1000 = 150.
    return aRemoteProtocolNum / 1000;
  }  
  
  /** extrait la 'version' dans la chaine numérique */
  private static String extractProtocolNumVers(String aProtocolNum) {
    return aProtocolNum.substring(0, 3);
  }
  
  public static int getRemoteProtocolNum(ITracer aTracer, String aRemoteProtocolNumSrv) throws CCommException {
    return convertFromProtocolNumSrv(aTracer, aRemoteProtocolNumSrv);
  }
  
  /** Converti le protocolNumSrv en protocolNum.
   *  Les versions majeures acceptées sont 140, 150 et 160
   *  (protocolNum = version * 1000 + rang).
   */  
  public static int convertFromProtocolNumSrv(ITracer aTracer, String aProtocolNumSrv) throws CCommException {
    try {
      // Null, a wrong length, an unsupported version and any unexpected runtime error give why 51.
      // A character that is not a letter or digit gives why 54.
      if (aProtocolNumSrv == null) {
        String wMess = String.format("%s The value to be converted is null.", MESS_PREFIX_UCPSBS);
        throw new CCommException(51, wMess);
      }
      int wProtocolNumSrvLen = aProtocolNumSrv.length();
      // This check must stay before the substring and charAt calls below, which need at least 4
      // characters.
      if (wProtocolNumSrvLen < 5 || wProtocolNumSrvLen > 6) {
        String wMess = String.format("%s The length of the value is [%d]. Must be 5 or 6.", MESS_PREFIX_UCPSBS, wProtocolNumSrvLen);
        throw new CCommException(51, wMess);
      }
      // Upper-casing makes a lowercase rank letter give the same rank as its uppercase form.
      aProtocolNumSrv = aProtocolNumSrv.toUpperCase();
      // Vérifier que la chaine fournie ne contient que des chiffres ou des lettres
      for (int wI = 0; wI < wProtocolNumSrvLen; wI++) {
        char wChar = aProtocolNumSrv.charAt(wI);
        if (!Character.isLetterOrDigit(wChar)) {
          String wMess = String.format("%s The protocolNum [%s] is not valid, the %dth character [%s] is not a digit or a letter."
              , MESS_PREFIX_UCPSBS
              , aProtocolNumSrv
              , wI + 1
              , String.valueOf(wChar));
          throw new CCommException(54, wMess);
        }
      }
      // On extrait la version
      int wProtocolNumVers = extractValidProtocolNumVers(aProtocolNumSrv);
      // On crée la valeur numérique avec la version
      int wProtocolNum = wProtocolNumVers * 1000;
      // On extrait le rang et on l'ajoute
      wProtocolNum += extractValidProtocolNumRank(aProtocolNumSrv);
      // The trace shows the computed number split back into version and rank, which is exactly
      // what the caller receives.
      if (traceDebugOn(aTracer)) traceGetRemoteProtocolNum(aTracer, aProtocolNumSrv, extractRemoteProtocolNumVers(wProtocolNum), extractRemoteProtocolNumRank(wProtocolNum), wProtocolNum);       
      return wProtocolNum;
    } catch (CCommException e){
      // A CCommException is rethrown as is so its why code survives. Only other exceptions are
      // wrapped with why 51.
      throw e;
    } catch (Exception e) {
      String wMess = String.format("%s The value to be converted is [%s]. %s", MESS_PREFIX_UCPSBS, aProtocolNumSrv, e.getLocalizedMessage());
      throw new CCommException(51, e, wMess);
    }
  }
  
  /** extraire la version dans le protocolNum */
  private static int extractValidProtocolNumVers(String aProtocolNum) throws CCommException {
    String wStr = extractProtocolNumVers(aProtocolNum);
    int wStrLen = wStr.length();
    // Vérifier que la chaine fournie contient que des digits  
    for (int wI = 0; wI < wStrLen; wI++) {
      char wChar = wStr.charAt(wI);
      if (!Character.isDigit(wChar)) {
        String wMess = String.format("%s The protocolNum [%s] is not valid, the %dth character [%s] is not a digit. The 'version' part is wrong."
            , MESS_PREFIX_UCPSBS
            , aProtocolNum
            , wI + 1
            , String.valueOf(wChar));
        throw new CCommException(54, wMess);
      }
    }
    // On vérifie que la version est supportée.
    int wProtocolNumVers = Integer.parseInt(wStr);
    if (wProtocolNumVers != PROTOCOLNUMVERS_140 && wProtocolNumVers != PROTOCOLNUMVERS_150 && wProtocolNumVers != PROTOCOLNUMVERS_160) {
      String wMess = String.format(
          "%s The major version [%d] of the protcolnum [%s] is not valid. Must be 140, 150 ou 160."
          , MESS_PREFIX_UCPSBS
          , wProtocolNumVers
          , aProtocolNum);
      throw new CCommException(51, wMess);
    }
    return wProtocolNumVers;
  }

  public static String getRemoteProtocolNumSrv(ITracer aTracer, int aRemoteProtocolNum) {
    return convertToProtocolNumSrv(aTracer, aRemoteProtocolNum);
  }
    
  /** Convertit un protocolNum en une chaine string de la forme 150067 */
  public static String convertToProtocolNumSrv(ITracer aTracer, int aRemoteProtocolNum) {
    // Any int is split here without a range check. 150067 becomes "150" + "00C" = "15000C".
    int wProtocolNumVers = extractRemoteProtocolNumVers(aRemoteProtocolNum);
    int wProtocolNumRank = extractRemoteProtocolNumRank(aRemoteProtocolNum);
    String wProtocolNumSrv = buildProtocolNumSrv(wProtocolNumVers, wProtocolNumRank);  
    if (traceDebugOn(aTracer)) traceGemoteProtocolNumSrv(aTracer, aRemoteProtocolNum, wProtocolNumVers, wProtocolNumRank, wProtocolNumSrv);    
    return wProtocolNumSrv;
  }
  
  /** construit le ProtocolNumSrv à partir de la version et du rang */
  private static String buildProtocolNumSrv(int aProtocolNumVers, int aProtocolNumRank) {
    StringBuilder wSB = new StringBuilder();
    appendVersInSB(wSB, aProtocolNumVers);
    appendRankInSB(wSB, aProtocolNumRank);
    return wSB.toString();
  }
  
  /** Retourne si la Vers. du ProtocolNum est égale à la valeur demandée.<br>
   *  Compare donc la version majeure uniquement, mais pas le rang. */
  public static boolean isRemoteProtocolVers(int aProtocolNum, int aProtocolVers) {
    // Only the thousands part is compared, so 150067 and 150001 both match 150.
    return extractRemoteProtocolNumVers(aProtocolNum) == aProtocolVers;
  }
  
  private static boolean traceDebugOn(ITracer aTracer) {
    // The trace methods write at level 9, so the trace buffer is built only when that level passes
    // the filter.
    return aTracer.traceLevelFilter(9);
  }
  
  private static void traceGemoteProtocolNumSrv(ITracer aTracer, int aNum, int aVers, int aRank, String aProtocolNumSrv) {
    // The buffer is taken from the tracer and handed back after tracing, so the pop and push must
    // stay paired.
    CTraceBuffer wTB = aTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHODGRPNS);
    wTB.appendDescr(LIB_NUM, aNum);
    wTB.appendDescr(LIB_VERS, aVers);
    wTB.appendDescr(LIB_RANK, aRank);
    wTB.appendDescr(LIB_PNS, new String[]{aProtocolNumSrv});
    aTracer.trace(CCommProtocolNum.class, 9, wTB);
    aTracer.pushTraceBuffer(wTB);
  }  

  private static void traceGetRemoteProtocolNum(ITracer aTracer, String aNumSrv, int aVers, int aRank, int aProtocolNum) {
    CTraceBuffer wTB = aTracer.popTraceBuffer();
    wTB.appendMethodName(LIB_METHODGRPNS);
    wTB.appendDescr(LIB_NUMS, new String[]{aNumSrv});
    wTB.appendDescr(LIB_VERS, aVers);
    wTB.appendDescr(LIB_RANK, aRank);
    wTB.appendDescr(LIB_PN, aProtocolNum);
    aTracer.trace(CCommProtocolNum.class, 9, wTB);
    aTracer.pushTraceBuffer(wTB);
  }
  
  /**
   * 150067 is returned unchanged. Any other value must print as 6 characters and must not exceed
   * 150067, otherwise why 54 is raised. Through newFromProtocolNum, every version 160 value and
   * every version 150 value with a rank above 67 is refused here.
   */
  private static int validProtocolNum(int aProtocolNum) throws CCommException {
    if ( 150067 == aProtocolNum)
    	return aProtocolNum;
    
    int wProtocolNumLen = String.valueOf(aProtocolNum).length();
    if (wProtocolNumLen != 6) {
      String wMess = String.format("The protocolNum [%s] is not valid, it must have a 6 digits length.", aProtocolNum);
      throw new CCommException(54, wMess);
    }
    if (aProtocolNum > 150067) {
      String wMess = String.format(
          "The protocolNum [%s] is not valid, it's greater than the current protocol [%s] supported by the client."
          , aProtocolNum
          , 150067);
      throw new CCommException(54, wMess);
    }
    return aProtocolNum;
  }
  
  /**
   * The string is converted first, which checks the version. The resulting number is then checked
   * by the constructor.
   */
  public static CCommProtocolNum newFromProtocolNum(ITracer aTracer, String aProtocolNum) throws CCommException {
    return new CCommProtocolNum(aTracer, convertFromProtocolNumSrv(aTracer, aProtocolNum));  
  }
 
  /**
   * The constructor is private, so instances exist only through newFromProtocolNum and the stored
   * number has passed both checks.
   */
  private CCommProtocolNum(ITracer aTracer, int aProtocolNum) throws CCommException {
    super();
    pTracer = aTracer;
    pProtocolNum = validProtocolNum(aProtocolNum);
    // Version and rank are derived once from the checked number and never change afterwards.
    pProtocolNumVers = extractRemoteProtocolNumVers(pProtocolNum);
    pProtocolNumRank = extractRemoteProtocolNumRank(pProtocolNum);
  }
  
  public int getProtocolNum() {
    return pProtocolNum;
  }
  
  public int getProtocolNumVers() {
    return pProtocolNumVers;
  }
  
  public int getProtocolNumRank() {
    return pProtocolNumRank;
  }
  
  /**
   * The string is rebuilt from the stored parts on each call, so 150067 gives "15000C".
   */
  public String getRemoteProtocolNumSrv() {
    String wProtocolNumSrv = buildProtocolNumSrv(getProtocolNumVers(), getProtocolNumRank());
    if (traceDebugOn(pTracer)) traceGemoteProtocolNumSrv(pTracer, getProtocolNum(), getProtocolNumVers(), getProtocolNumRank(), wProtocolNumSrv);
    return wProtocolNumSrv;
  }
  
  @Override
  public String toString() {
    // This returns the plain number such as "150067", not the string form.
    return String.valueOf(getProtocolNum());
  }  
}
