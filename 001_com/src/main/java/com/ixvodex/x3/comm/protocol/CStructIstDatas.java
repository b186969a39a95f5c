package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefXmlTags;
import com.ixvodex.x3.comm.util.CCommException;

import org.w3c.dom.Element;

/**
 * Cette classe est le conteneur d'un <code>CStructIst</code> accompagné d'un <code>CStructResu</code><br/>
 * Seul le résultat et, selon le protocole, les informations complémentaires sont sérialisés sur la couche du protocol.<br/>
 * Les données additionnelles comme le format d'édition <code>EFormatKind</code> sont uniquement présent dans la représentation objet<br/>
 * et elles ne doivent pas être propagées sur le protocol.
 */
public class CStructIstDatas extends CStructResu implements IDescriber, ITraceDescriber {
  
  // Indices de lecture et d'écriture des informations qui accompagnent un CStructIstDatas
  static final int      ISTDATAS_IDX_OFFSETX      = 0; // Offset de l'article
  /**
   * Number of info slots allocated by initIstInfosValues. ISTDATAS_IDX_OFFSETX must stay below it.
   */
  static final int      ISTDATAS_NB_INFOS         = 1; // Nombre impératif d'infos pour un CStructIstDatas
  
  static final String   LIB_DATAS          = "istDatas";
  static final String   LIB_IST            = "ist";
  static final String   LIB_VALUE          = "istValue";
  static final String   LIB_HRF            = "hasRoughFormat";
  static final String   LIB_HEF            = "hasEditFormat";
  static final String   LIB_EV             = "editedValue";
  // ---------------------------------------------------------------------------------------------
  private CStructIst           pIst = null;            // Adresse de l'article contenu dans la valeur résultante
  private EFormatKind          pEditedFormatKind = EFormatKind.defaultKind();      // Format du résultat d'édition
  /**
   * Stays 0 until an edited value is set.
   */
  private int                  pEditedResuTyp = 0;
  private String               pEditedValue = null;          // La valeur éditée
  // Informations optionnelles supplémentaires sur l'article
  private final CNodeArgTblResuAct  pIstInfos;
  
  // ================================================= Constructeurs et initialiseur ============================================================
  //
  public CStructIstDatas(ITracer aTracer, int aResuTyp, byte[] aBytesValue) {
    this(aTracer, true, aResuTyp, aBytesValue);
  }

  /**
   * Constructeur principale par défaut d'un <code>CStructIstDatas</code>
   * @param aTracer
   * @param aTypeX3 Type à affecter à cette donnée, permet de distinguer les réultats entre eux comme des colonne d'entête
   * @param aBytesValue les octets constituant ce résultat 
   */
  public CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn, int aTypeX3, byte[] aBytesValue) {
    super(aTracer, aTraceThisIstDatasOn, aTypeX3, aBytesValue);
    // pIstInfos is created in every constructor and is never null.
    pIstInfos = new CNodeArgTblResuAct(aTracer, aTraceThisIstDatasOn);
  }

  /**
   * Constructeur d'un <code>CStructIstDatas</code> lu dans le flux d'octets : le résultat puis ses informations complémentaires
   * @param aTracer
   * @param aStream le flux d'octets
   * @param aOffset le décalage du début de cette donnée dans le flux
   * @param aSizeOfArg le nombre d'octets de cette donnée
   * @throws CCommException
   */
  CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn, int aRemoteProtocolNul, byte[] aStream, int aOffset,
      int aSizeOfArg) throws CCommException {
    // The stream holds the result first and the infos right after it. The offset and size are
    // moved past the bytes the result consumed before the infos are read.
    super(aTracer, aTraceThisIstDatasOn, aStream, aOffset, aSizeOfArg);
    int wResuUnserializeLen = getUnserializeLen();
    aOffset += wResuUnserializeLen;
    aSizeOfArg -= wResuUnserializeLen;
    pIstInfos = new CNodeArgTblResuAct(aTracer, aTraceThisIstDatasOn, aStream, aOffset, aSizeOfArg);
  }

  /**
   * Constructeur d'un <code>CStructIstDatas</code> pour une valeur entière
   * @param aTracer
   * @param aResuTyp Type à affecter à cette donnée, permet de distinguer les réultats entre eux comme des colonne d'entête
   * @param aIntValue
   */
  public CStructIstDatas(ITracer aTracer, int aResuTyp, int aIntValue) {
    this(aTracer, true, aResuTyp, aIntValue);
  }
  //
  /**
   * Constructeur d'un <code>CStructIstDatas</code> pour une valeur entière
   * @param aTracer
   * @param aResuTyp Type à affecter à cette donnée, permet de distinguer les réultats entre eux comme des colonne d'entête
   * @param aIntValue
   */
  CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn, int aResuTyp, int aIntValue) {
    super(aTracer, aTraceThisIstDatasOn, aResuTyp, aIntValue);
    pIstInfos = new CNodeArgTblResuAct(aTracer, aTraceThisIstDatasOn);
  }

  /**
   * Constructeur principale par défaut d'un <code>CStructIstDatas</code>
   * @param aTracer
   * @param aResuTyp Type à affecter à cette donnée, permet de distinguer les réultats entre eux comme des colonne d'entête
   * @param aStrValue Valeur String à mapper dans le type de ce résultat 
   */
  public CStructIstDatas(ITracer aTracer, int aResuTyp, String aStrValue) {
    this(aTracer, true, aResuTyp, aStrValue);
  }
  //
  /**
   * Constructeur principale par défaut d'un <code>CStructIstDatas</code>
   * Pereçoit les données d'un type qui doit etre connu par invocation du serveur et par le paramètre-ci
   * @param aTracer
   * @param aResuTyp Type à affecter à cette donnée, permet de distinguer les réultats entre eux comme des colonne d'entête
   * @param aStrValue Valeur String à mapper dans le type de ce résultat 
   */
  CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn, int aResuTyp, String aStrValue) {
    super(aTracer, aTraceThisIstDatasOn, aResuTyp, aStrValue);
    pIstInfos = new CNodeArgTblResuAct(aTracer, aTraceThisIstDatasOn);
  }
  
  /**
   * Construit un <code>CStructIstDatas</code> à partir d'un <code>String</code>
   * @param aTracer
   * @param aIstDatasString
   */
  public CStructIstDatas(ITracer aTracer, String aIstDatasString) {
    this(aTracer, true, aIstDatasString);
  }

  /**
   * Cette methode construit un <code>CStructIstDatas</code> à partir d'un String
   * modifie la valeur au moyen d'un <code>String</code>
   * @param aTracer le tracer 
   * @param aIstDatasString String de la forme <code>ist^resuTypé</code> ou <code>resuTypé</code>
   */
  CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn, String aIstDatasString) {
    // A string with two '^' is split into ist and typed result. A string with one '^' is only a
    // typed result. With no '^', or null, the instance stays empty with type 0 and a null value.
    this(aTracer, aTraceThisIstDatasOn);
    
    if(isIstDatasString(aIstDatasString)) {
      setIst(buildIstFromIstDatasString(aTracer, aIstDatasString));
      setValueWithTypedString(extractResuTypedStringFromIstDatasString(aIstDatasString));
    }
    else if(isResuTypedString(aIstDatasString)) {
      setValueWithTypedString(aIstDatasString);
    }
  }
  
  /**
   * Constructeur lorsqu'un <code>CStructIstDatas</code> est lu dans une source DOM
   * @param aTracer
   * @param aElement L'élement du lecteur DOM contenant la donnée lue
   * @throws CCommException Si aucune donnée correcte n'a été trouvée
   */
  @Deprecated
  @SuppressWarnings("deprecation")
  public CStructIstDatas(ITracer aTracer, Element aElement) throws CCommException {
    this(aTracer, true, aElement);
  }
  //
  /**
   * Constructeur lorsqu'un <code>CStructIstDatas</code> est lu dans une source DOM
   * @param aTracer
   * @param aElement L'élement du lecteur DOM contenant la donnée lu
   * @throws CCommException Si aucune donnée correcte n'a été trouvée
   */
  @Deprecated
  CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn, Element aElement) throws CCommException {
    this(aTracer, aTraceThisIstDatasOn);
    
    if(pTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendConstructorName();
      wTB.append(CDomFacilities.toXml(aElement));
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    
    // Each child element is optional. A missing one leaves the corresponding field at its empty
    // default.
    Element wIstElmt = CDomFacilities.getFirstChildElmtByTag(aElement, "adxid");
    if(wIstElmt != null) {
      setIst(new CStructIst(pTracer, wIstElmt.getTextContent()));
    }
    Element wResuElmt = CDomFacilities.getFirstChildElmtByTag(aElement, "resu");
    if(wResuElmt != null) {
      int wResuTyp = CDefXmlTags.xmlAttribTypToResuTyp(wResuElmt.getAttribute("typ"));
      setValue(wResuTyp, CDomFacilities.getFirstTextValue(wResuElmt));
    }
    Element wOffsetElmt = CDomFacilities.getFirstChildElmtByTag(aElement, "offset");
    if(wOffsetElmt != null) {
      // The offset text is stored as given. Even empty text initialises the info slots.
      setOffsetX(wOffsetElmt.getTextContent()); 
    }
  }

  /**
   * Cette méthode initialise un <code>CStructIstDatas</code> pour une valeur destinée à être éditée
   * La valeur doit arriver sans être typé lorsque elle a des réceptacles d'entier
   * @param aTracer
   * @param aIstDatasString
   * @param aFormatKind
   * @return
   */
  public static CStructIstDatas buildEditedIstDatas(ITracer aTracer, String aIstDatasString, EFormatKind aFormatKind) {
    // Unlike the string constructor, the typed value fills only the edited fields, not the result
    // value. With no '^' in the string, the instance stays empty and aFormatKind is not applied.
    CStructIstDatas wIstDatas = new CStructIstDatas(aTracer);
    
    if(isIstDatasString(aIstDatasString)) {
      wIstDatas.setIst(buildIstFromIstDatasString(aTracer, aIstDatasString));
      wIstDatas.setEditedValueWithTypedString(extractResuTypedStringFromIstDatasString(aIstDatasString), aFormatKind);
    }
    else if(isResuTypedString(aIstDatasString)) {
      wIstDatas.setEditedValueWithTypedString(aIstDatasString, aFormatKind);
    }
    return wIstDatas;
  }

  /**
   * Cette méthode initialise un <code>CStructIstDatas</code> pour une valeur destinée à être éditée
   * @param aTracer
   * @param aElement
   * @return
   * @throws CCommException 
   */
  public static CStructIstDatas buildEditedIstDatas(ITracer aTracer, Element aElement) throws CCommException {
    CStructIstDatas wIstDatas = new CStructIstDatas(aTracer);
    
    if(aTracer.isTraceDebugOn()) {
      CTraceBuffer wTB = aTracer.popTraceBuffer();
      wTB.appendConstructorName();
      wTB.append(CDomFacilities.toXml(aElement));
      aTracer.trace(CStructIstDatas.class, 9, wTB);
      aTracer.pushTraceBuffer(wTB);
    }

    Element wIstElmt = CDomFacilities.getFirstChildElmtByTag(aElement, "adxid");
    if(wIstElmt != null) {
      wIstDatas.setIst(new CStructIst(aTracer, wIstElmt.getTextContent()));
    }
    Element wDataElmt = CDomFacilities.getFirstChildElmtByTag(aElement, "resu");
    if(wDataElmt != null) {
      // A missing or empty format attribute keeps the default format kind.
      wIstDatas.setEditeFormatKind(wDataElmt.getAttribute("format"));
      wIstDatas.setEditedResuTyp(CDefXmlTags.xmlAttribTypToResuTyp(wDataElmt.getAttribute("typ")));
      wIstDatas.setEditedValue(wDataElmt.getTextContent());
      // Sans article, la valeur éditée devient aussi la valeur du résultat
      if(!wIstDatas.hasIst()) {
        wIstDatas.setValueProtected(wIstDatas.getEditedResuTyp(), wIstDatas.getEditedValue());
      }
    }
    Element wOffsetElmt = CDomFacilities.getFirstChildElmtByTag(aElement, "offset");
    if(wOffsetElmt != null) {
      String wText = wOffsetElmt.getTextContent();
      // Empty offset text is skipped. Non-numeric text throws CCommException from validOffset.
      // Zero or negative values are then ignored by setOffsetX(int).
      if(wText != null && wText.length() > 0) {
        wIstDatas.setOffsetX(validOffset(wText)); 
      }
    }
    return wIstDatas;
  }
  
  /**
   * Retourne l'instance de CStructIstDatas qui corresponds à la valeur null
   * @return Un nouveau <code>CStructIstDatas</code> vide
   */
  public static CStructIstDatas getIstDatasNull() {
    return getIstDatasNull(CTracerNull.getInstance());
  }
  //
  /**
   * Retourne l'instance de CStructIstDatas qui corresponds à la valeur null
   * @param aTracer L'instance de ITracer ne peut pas etre nulle.
   * @return Un <code>CStructIstDatas</code> incohérent mais c'est l'image d'un résultat null
   */
  public static CStructIstDatas getIstDatasNull(ITracer aTracer) {
    // Each call returns a new instance, so callers never share the null image.
    return new CStructIstDatas(aTracer);
  }
  
  /**
   * Constructeur d'un <code>CStructIstDatas</code> vide, sans valeur
   *
   * @param aTracer
   */
  public CStructIstDatas(ITracer aTracer) {
    this(aTracer, true);
  }
  //
  /**
   * Constructeur interne d'un <code>CStructIstDatas</code> vide, sans valeur
   *
   * @param aTracer
   */
  CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn) {
    // Empty instance with result type 0 and a null string value. The infos are allocated but hold
    // no slots.
    this(aTracer, aTraceThisIstDatasOn, 0, (String) null);
  }
  
 // ================================================= Implémentations des interfaces ============================================================
 // 
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    // The ist is described before the inherited result fields, and the infos and edit data after
    // them.
    aTB.appendDescr(LIB_IST, pIst);
    super.addDescrInTB(aTB);
    aTB.appendDescr(LIB_DATAS, pIstInfos);
    aTB.appendDescr(LIB_HEF, hasEditFormat());
    aTB.appendDescr(LIB_HRF, hasRoughFormat());
    aTB.appendDescr(LIB_EV, new String[]{getEditedValue()});
    return aTB;
  }
  
  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, LIB_IST, pIst);
    super.addDescrInSB(aSB);
    CStringFacilities.addInStringDescr(aSB, LIB_DATAS, pIstInfos);
    CStringFacilities.addInStringDescr(aSB, LIB_HEF, hasEditFormat());
    CStringFacilities.addInStringDescr(aSB, LIB_HRF, hasRoughFormat());
    CStringFacilities.addInStringDescr(aSB, LIB_EV, getEditedValue());
    return aSB;
  }

  @Override
  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }
  
  @Override
  public int getLengthOfDescr() {
    // Used only as the initial StringBuilder capacity, so an underestimate only costs a resize.
    return super.getLengthOfDescr()
        + pIstInfos.getLengthOfDescr(); // nbInfos
  }
  
  // ================================================ Méthodes de classe =============================================================
  // 
  /**
   * Retourne le nombre d'octets de la représentation binaire d'un <code>CStructIstDatas</code>
   * Ce n'est pas la méthode qui effectue la serialisation mais ell qui la précède.
   * Si le nombre d'octets nécessaires excède les octets disponible (aAvailable),
   * la méthode retourne -1 (incomplet)
   * @param aStream Doit contenir tous l'entête des argument et les octets correspondants
   * @param aOffset L'offset de la chaine d'octets à considérer
   * @param aAvailable Le nombre d'octet encore disponible dans le stream
   * @param aProtocolNum Le numéro de protocole distant
   * @return Les octets nécessaires à cette description ou -1 si le stream ne peut pas être alloué en une seule fois
   */
  static int getStreamSize(byte[] aStream, int aOffset, int aAvailable, int aProtocolNum) {
    // Stays -1 unless a complete layout fits in aAvailable. A result size of 0 or less also gives
    // -1.
    int wIstDatasSize = -1;
    
    int wResuSize = CStructResu.getStreamSize(aStream, aOffset, aAvailable);
    if(wResuSize > 0) {
      if(!mustSerialiseInfos(aProtocolNum)) {
        wIstDatasSize = wResuSize;
      } 
      else {
          // With infos expected, the result must leave at least one byte for them. For example,
          // with 10 bytes available and a 10-byte result, the answer is -1.
          if(aAvailable > wResuSize) {
            int wTblResuActSize = CNodeArgTblResuAct.getStreamSize(aStream, aOffset + wResuSize, aAvailable - wResuSize);
            if(wTblResuActSize > 0) {
              wIstDatasSize = wResuSize + wTblResuActSize;
            }
          }
      }
    }
    return wIstDatasSize;
  }
  
  /**
   * Teste l'instance de Object est basé sur une instance <code>CStructIstDatas</code><br/>
   * @param aParam paramètre à tester
   * @return true si aParam est une instance de <code>CStructIstDatas</code>
   */
  public static boolean isIstDatas(Object aParam) {
    return aParam != null
        && aParam instanceof CStructIstDatas;
  }
  
  public static boolean isIstDatasElmt(Object aParam) {
    return aParam != null
        && aParam instanceof Element;
  }
  
  /**
   * Détermine si une <code>String</code> est un <code>CStructIstDatas</code>
   * c.a.d. si elle contient un séparateur <code>^</code> suivi, plus loin, d'un second séparateur <code>^</code>
   * (une section correspondant à l'<code>Ist</code> suivie d'un résultat typé)
   * @param aIstDatasString La chaine à tester
   * @return true si la  chaine doit etre considérée comme un istDatas
   */
  private static boolean isIstDatasString(String aIstDatasString) { 
    // Needs a first '^' that is not the last character and a second '^' after it. "a^b" gives
    // false, "a^b^c" gives true, and "a^^" gives true.
    int wPosA = -1, wPosB = -1;
    
    if(    aIstDatasString != null 
        && aIstDatasString.length() > 0) {
      wPosA = aIstDatasString.indexOf('^');
      if(    wPosA > -1
          && wPosA < (aIstDatasString.length() - 1)
          )
        wPosB = aIstDatasString.indexOf('^', wPosA + 1);
    }
    return wPosA > -1
       &&  wPosB > -1;
  }
  
  /**
   * Indique si la chaine fournie contient un séparateur <code>^</code>
   * et est donc un résultat typé
   * @param aResuTypedString
   * @return true si la chaine contient le séparateur
   */
  private static boolean isResuTypedString(String aResuTypedString) {
    int wPosA = -1;
    if(    aResuTypedString != null 
        && aResuTypedString.length() > 0) {
      wPosA = aResuTypedString.indexOf('^');
    }
    return wPosA > -1;
  }
  
  /**
   * Cette méthode détermine si le protocol distant échange les informations complémentaires (offset de l'article)
   * @return true si le numéro de protocole distant est au moins 150065
   */
  public static boolean mustSerialiseInfos(int aRemoteProtocolNum) {
    // Remote protocol numbers at or above this threshold exchange the extra infos after the
    // result. serialize, getSerializedLength and getStreamSize all use this same test, so the
    // computed length and the bytes written stay in step.
    return aRemoteProtocolNum >= 150065;
  }
  
  /**
   * Cette méthode synthétise un <code>CStructIst</code> à partir de la partie du String qui précède le premier séparateur <code>^</code>
   * @param aTracer
   * @param aIstDatasString
   * @return
   */
  private static CStructIst buildIstFromIstDatasString(ITracer aTracer, String aIstDatasString) {
    // Callers must ensure a '^' is present, since indexOf would return -1 and substring would then
    // throw. Both callers check isIstDatasString first.
    return new CStructIst(aTracer, aIstDatasString.substring(0, aIstDatasString.indexOf('^')));
  }
  
  /**
   * Cette méthode détache le <code>CStructResu</code> de l'<code>Ist</code> 
   * Le signal pris en compte est le premier séparateur <code>^</code>
   * @param aIstDatasString String de la forme <code>ist^resuTypé</code>
   * @return String représentant le résultat typé qui suit le premier séparateur
   */
  private static String extractResuTypedStringFromIstDatasString(String aIstDatasString) {
    // Splits on the first '^' only, so "k^t^v" yields "t^v". The ist part is dropped.
    return aIstDatasString.substring(aIstDatasString.indexOf('^') + 1);
  }
  
  //
  /**
   * Traite la valeur du fragment <offset>ABCD</offset>
   * @param aOffset la valeur de l'offset
   * @return l'offset de l'article
   * @throws CCommException Si l'offset n'est pas numérique
   */
  private static int validOffset(String aOffset) throws CCommException {
    try {
      // Accepts an optional sign but no surrounding spaces. Any parse failure is rethrown as
      // CCommException with code 4.
      return Integer.parseInt(aOffset);
    }
    catch(Exception e) {
      String wMess = String.format("The given offset is not numeric : [%s]", aOffset);
      throw new CCommException(4, wMess);
    }
  }
      
  // ================================================ Méthodes d'instance ==========================================================
  // 
  public int getEditedResuTyp() {
    return pEditedResuTyp;
  }

  public String getEditedValue() {
    return pEditedValue;
  }
  
  public CStructIst getIst() {
    return pIst;
  }
  
  /**
   * Calcule le nombre d'octets de ce <code>CStructIstDatas</code>: celui du résultat
   * augmenté, selon le protocole, de celui des informations complémentaires
   * @return La longueur du stream les données pour la sérialisation dans le stream
   */
  public int getSerializedLength(int aRemoteProtocolNum) {
    // Adds the infos length only under the same protocol test that serialize uses. Otherwise the
    // buffer size would not match the bytes written.
    int wLength = super.getSerializedLength();
    if(mustSerialiseInfos(aRemoteProtocolNum))
      wLength += pIstInfos.getSerializedLength();
    return wLength;
  }
  
  /**
   * Indique si il a un format d'édition
   * @return
   */
  public boolean hasEditFormat() {
    return pEditedFormatKind.isEdit();
  }
  
  boolean hasInfos() {
    return pIstInfos.hasElement();
  }

  public boolean hasIst() {
    return pIst != null;
  }
  
  /**
   * Indique si il a un format brut
   * @return
   */
  public boolean hasRoughFormat() {
    return pEditedFormatKind.isRough();
  }
  
  /**
   * Initialise les informations complémentaires de ce <code>CStructIstDatas</code>
   */
  private void initIstInfosValues() {
    pIstInfos.initValues(ISTDATAS_NB_INFOS);
  }

  /**
   * La donnée à afficher doit-elle subir un formatage ?
   * @return <code>hasEditFormat() || hasRoughFormat()</code>
   */
  public boolean mustApplyFormat() {
    return hasEditFormat() || hasRoughFormat();
  }
  
  // ======================================= Méthodes héritées ==============================================
  // 

  /**
   * Sérialise le <code>CStructIstDatas</code> dans le stream des octets :
   *  - <code>CStructResu</code> la donnée du résultat structuré
   *  - les informations complémentaires, si le protocol distant les attend
   * @param aStream Le tableau dans lequel cette donnée est sérialisée
   * @param aOffset L'indice de départ de l'écriture dans le stream
   * @param aRemoteProtocolNum Le numéro de protocole distant
   * @return Le décalage final dans le stream
   */
  public int serialize(byte[] aStream, int aOffset, int aRemoteProtocolNum) {
    // The result is always written first and the infos after it, matching the order the stream
    // constructor reads.
    aOffset = super.serialize(aStream, aOffset);
    if(mustSerialiseInfos(aRemoteProtocolNum))
      aOffset = pIstInfos.serialize(aStream, aOffset);
    return aOffset;
  }

  // ================================================ Setters ==========================================================
  // 
  public void setEditedResuTyp(int aEditedResuTyp) {
    pEditedResuTyp = aEditedResuTyp;
  }
  
  /**
   * Ajoute des données d'édition au <code>CStructIstDatas</code>
   * @param aEditedValue la valeur à associer à ce cette donnée éditée
   */
  public void setEditedValue(String aEditedValue) {
    pEditedValue = aEditedValue;
  }
  
  /**
   * A cette valeur de résutat (Ce <code>CStructResu</code>) associer une valeur éditée
   * @param aValue valeur typée qui doit etre compatible avec son type
   * @param aFormatKind le format d'édition
   */
  public void setEditedValueWithTypedString(String aValue, EFormatKind aFormatKind) {
    // If the lookup returns -1, the value is stored unchanged and -1 becomes the edited type.
    int wTypX3 = getResuTypFromTypedString(pTracer, aValue);
    if(wTypX3 != -1) {
      int wPos = aValue.indexOf('^');
      // The type comes from the first character and the value from what follows the first '^'. For
      // "t^v" the edited value is "v". A type of 0, or a '^' in last position, leaves an empty
      // edited value.
      if(wPos > -1) {
        wTypX3 = tdoCharToResuTyp(aValue.charAt(0));
        if(    wTypX3 != 0
            && (wPos + 1) != aValue.length())
          aValue = aValue.substring(wPos+1);
        else
          aValue = "";
      }
    }
    setEditedResuTyp(wTypX3);
    setEditedValue(aValue);
    setEditeFormatKind(aFormatKind);
  }
  
  /**
   * Affecte le format d'édition au <code>CStructIstDatas</code>
   * @param aEditedFormatKind le format d'édition
   */
  public void setEditeFormatKind(EFormatKind aEditedFormatKind) {
    pEditedFormatKind = aEditedFormatKind;
  }
  
  /**
   * Affecte le format d'édition au <code>CStructIstDatas</code> à partir de son nom
   * @param aFormatKind le nom du format, ignoré si null ou vide
   */
  public void setEditeFormatKind(String aFormatKind) {
    // Null or empty names are ignored. The name is upper-cased before lookup, so matching is
    // case-insensitive.
    if(aFormatKind != null && aFormatKind.length() > 0)
      setEditeFormatKind(EFormatKind.valueOf(aFormatKind.toUpperCase()));
  }
  
  /**
   * Associe à ce résultat l'adresse de son article
   * @param aIst
   */
  public void setIst(CStructIst aIst) {
    pIst = aIst;
  }
  
  /**
   * Appose l'offset de l'articulation
   * @param aOffsetX
   */
  void setOffsetX(String aOffsetX) {
    // Re-initialises the infos on every call, whereas the int overload initialises them only when
    // none exist yet.
    initIstInfosValues();
    pIstInfos.setResuValue(ISTDATAS_IDX_OFFSETX, aOffsetX);
  }
  
  /**
   * Appose l'offset de l'articulation, seulement s'il est positif
   * @param aOffsetX
   */
  void setOffsetX(int aOffsetX) {
    // Zero and negative offsets leave the infos untouched.
    if(aOffsetX > 0) {
      if(!hasInfos())
        initIstInfosValues();
      pIstInfos.setResuValue(ISTDATAS_IDX_OFFSETX, 46, aOffsetX);
    }
  }
}
