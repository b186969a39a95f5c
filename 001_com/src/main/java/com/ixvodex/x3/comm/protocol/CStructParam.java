package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A parameter number and a poste followed by one result. The binary form is two shorts, num then
 * poste, followed by the result bytes.
 */
public class CStructParam implements IDescriber, ITraceDescriber {
  
  static final int   LEN_OF_DESCR    = 32;
  
  static final String   LIB_PARAM_NUM      = "ParamIdx";
  static final String   LIB_PARAM_POSTE    = "ParamPosteIdx";
  static final String   LIB_PARAM_RESU     = "ParamResu";
  static final String   LIB_HASVALUE       = "hasValue";
  // ---------------------------------------------------------------------------------------------
  
  private int          pParamNum;   // N° du Paramètre
  private int          pParamPoste; // Poste du paramètre
  private CStructResu  pResu;
  
  private boolean      pTraceThisParamOn;
  private ITracer      pTracer;

 // ====================================================  Constructeur ===============================================================
  
  public CStructParam(ITracer aTracer, int aNum, int aPoste, int aTypeX3, String aValue) {
    this(aTracer, true, aNum, aPoste, aTypeX3, aValue);
  }
  
  public CStructParam(ITracer aTracer, boolean aTraceThisResuOn, int aNum, int aPoste, int aTypeX3, String aValue) {
    // Wraps the type and string value into a new CStructResu owned by this parameter.
    this(aTracer, true, aNum, aPoste, new CStructResu(aTracer, aTraceThisResuOn, aTypeX3, aValue));
  }
  
  public CStructParam(ITracer aTracer, int aNum, int aPoste, CStructResu aStructResu) {
    this(aTracer, true, aNum, aPoste, aStructResu);
  }
  
  public CStructParam(ITracer aTracer, boolean aTraceThisResuOn, int aNum, int aPoste, CStructResu aStructResu) {
    pTracer           = aTracer;
    pTraceThisParamOn = aTraceThisResuOn;
    
    pParamNum    = aNum;
    pParamPoste  = aPoste;
    pResu        = aStructResu;

    // The trace is built only when this parameter's flag is on and level 10 passes the filter.
    if(pTraceThisParamOn && pTracer.traceLevelFilter(10)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendConstructorName();
      wTB.appendDescr(LIB_PARAM_NUM, pParamNum);
      wTB.appendDescr(LIB_PARAM_POSTE, pParamPoste);
      wTB.appendDescr(LIB_PARAM_RESU, new String[]{pResu.toStringDescr()});
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }

  /**
   * Crée un paramètre à partir du flux d'octet
   * @param aTracer
   * @param aBytesResult 
   * @param aOffset Décalage du paramètre dans le flux
   * @param aSizeOfResult Le nombre d'octets du paramètre dans le flux
   * @throws CCommException
   */
  CStructParam(ITracer aTracer, boolean aTraceThisResuOn, byte[] aBytesResult, int aOffset, int aSizeOfResult) 
      throws CCommException {
    pTracer           = aTracer;
    pTraceThisParamOn = aTraceThisResuOn;
    
    // The layout is num at offset, poste at offset+2, and the result from offset+4 with the size
    // reduced by those 4 header bytes.
    pParamNum     = CBytesFacilities.bytesToShort(aBytesResult, aOffset);
    pParamPoste   = CBytesFacilities.bytesToShort(aBytesResult, aOffset + 2);
    pResu         = new CStructResu(aTracer, aTraceThisResuOn, aBytesResult, aOffset + 4, aSizeOfResult - 4);

    if(pTraceThisParamOn && pTracer.traceLevelFilter(10)) {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendConstructorName();
      wTB.appendDescr(LIB_PARAM_NUM, pParamNum);
      wTB.appendDescr(LIB_PARAM_POSTE, pParamPoste);
      wTB.appendDescr(LIB_PARAM_RESU, new String[]{pResu.toStringDescr()});
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
  }
  
  // ================================  Implémentations des interfaces  ==============================================================

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, "num", pParamNum);
    CStringFacilities.addInStringDescr(aSB, "poste", pParamPoste);
    pResu.addDescrInSB(aSB);
    boolean wHasValue = pResu.hasValue();
    if(wHasValue)
      CStringFacilities.addInStringDescr(aSB, LIB_HASVALUE, wHasValue); // On ne le met que si il y a une valeur
    return aSB;
  }
  
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    aTB.appendDescr("num", pParamNum);
    aTB.appendDescr("poste", pParamPoste);
    pResu.addDescrInTB(aTB);
    boolean wHasValue = pResu.hasValue();
    if(wHasValue)
      aTB.appendDescr(LIB_HASVALUE, wHasValue); // On ne le met que si il y a une valeur
    return aTB;
  }
  
  /**
   * Crée une vue XML de se <code>CStructParam</code>
   * @param aSB l'objet StringBuilder à réutiliser 
   * @return la même instance de <code>StringBuilder</code> que celle en paramètre, elle n'est donc pas créée par cette méthode
   */
  public StringBuilder addXmlViewInSB(StringBuilder aSB) {
    aSB.append('<').append("param");
    //
    aSB.append(' ');
    // num and poste are ints, so the attribute values need no XML escaping.
    aSB.append("num").append('=').append('"').append(pParamNum).append('"');
    //
    aSB.append(' ');
    aSB.append("poste").append('=').append('"').append(pParamPoste).append('"');
    //
    aSB.append('>');
    // 
    pResu.addXmlViewInSB(aSB);
    //
    aSB.append('<').append('/').append("param").append('>');
    return aSB;
  }

  @Override
  public int getLengthOfDescr() {
    // Fixed allowance for num and poste plus the result's own estimate. It only sizes the builder.
    return LEN_OF_DESCR + pResu.getLengthOfDescr();
  }
  
  //
  /**
   * Retourne le nombre d'octets nuls du résultat de ce paramètre
   * @return <code>getNbNullBytes()</code> du résultat
   */
  int getNbNullBytes(){
    return pResu.getNbNullBytes();
  }
  
  /** Retourne le numéro du paramètre.
   * @return numéro du paramètre
   */
  public int getParamNum() {
    return pParamNum;
  }
  
  /** Retourne le poste du paramètre.
   * @return poste du paramètre
   */
  public int getParamPoste() {
    return pParamPoste;
  }
  
  /** Retourne l'index (base 0) du poste du paramètre.
   * @return poste du paramètre moins un
   */
  @Deprecated
  public int getParamPosteIdx() {
    // Converts the 1-based poste to a 0-based index. A poste of 0 gives -1.
    return pParamPoste - 1;
  }
  
  /** Retourne l'index (base 0) du paramètre.
   * @return numéro du paramètre moins un
   */
  @Deprecated
  public int getParamIdx() {
    // Converts the 1-based number to a 0-based index. A number of 0 gives -1.
    return pParamNum - 1;
  }
  
  /**
   * Retourne la valeur de cet objet
   * @return la même valeur que <code>getObjectValue()</code>
   */
  public Object getParamValue() {
    return getObjectValue();
  }
  
  /**
   * Retourne la valeur de cet objet
   * @return la même valeur que <code>getParamValue()</code>
   */
  public Object getObjectValue() {
    return pResu.getObjectValue();
  }

  public CStructResu getResu() {
    return pResu;
  }
  
  /**
   * @see CStructResu#getSerializedLength()
   */
  int getSerializedLength() {
    // One short each for num and poste, added to the result length. This must equal what serialize
    // writes.
    int wLen = 2 * CNodeArgShort.STREAM_LENGTH;
    wLen += pResu.getSerializedLength();
    return wLen;
  }
  
  /**
   * Retourne une version tronquée de la valeur de cet objet
   * @return 
   */
  String getTruncatedPrintableValue() {
    return pResu.getTruncatedPrintableValue();
  }

  /**
   * Retourne la valeur du résultat de ce paramètre
   * @return
   */
  public String getValue() {
    return pResu.getValue();
  }
  
  /**
   * Retourne la vue XML de ce paramètre
   * @return la vue XML de ce paramètre
   */
  public String getXmlValue() {
    // 256 is only a starting capacity, and the builder grows for larger results.
    return addXmlViewInSB(new StringBuilder(256)).toString(); 
  }

  // ===========================  Méthodes de Classe   ============================================================================
  // 
  /**
   * Renseigne sur le nombre d'octets de la représentation binaire d'un paramètre.
   * Si le nombre d'octets nécessaires excède les octets disponible (aAvailable),
   * la méthode retourne -1 (incomplet)
   * @param aStream Doit contenir tous l'entête des argument et les octets correspondants
   * @param aOffset L'offset de la chaine d'octets à considérer
   * @param aAvailable Le nombre d'octet encore disponible dans le stream
   * @return Les octets nécessaires à cette description ou -1 si le stream ne peut pas être alloué en une seule fois
   */
  static int getStreamSize(byte[] aStream, int aOffset, int aAvailable) {
    // At least 5 bytes are needed: 4 for the two shorts plus at least one for the result. Anything
    // less is reported as incomplete.
    if(aAvailable < 5)
      return -1;
    
    // An incomplete result makes the whole parameter incomplete.
    int wResuSize = CStructResu.getStreamSize(aStream, aOffset + 4, aAvailable - 4);
    if(wResuSize < 0)
      return -1;
    return 4 + // le numero et le poste
        wResuSize;
  }
  
  int serialize(byte[] aStream, int aOffset) {
    // The write order must match the stream constructor's read order: num, poste, then result.
    aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pParamNum);
    aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pParamPoste);
    aOffset = pResu.serialize(aStream, aOffset);
    return aOffset;
  }
  
  // ============================ Setters pour création d'un <code>CStructParam</code> via un objet  ============================================
  // 
  /**
   * Modifie le numéro du paramètre.
   * @param aParamNum le nouveau numéro du paramètre
   */
  public void setParamNum(int aParamNum) {
    // Only the number can be changed after construction. The poste and result stay as built.
    pParamNum = aParamNum;
  }
  
  /**
   * Crée l'élément DOM <code>param</code> de ce paramètre, avec ses attributs num et poste et son résultat
   * @param aDom L'arborecence DOM en cours de construction pour intégrer cet élément
   * @return l'élément créé
   */
  public Element toDomElement(Document aDom) {
    Element wParamElmt = aDom.createElement("param");
    wParamElmt.setAttribute("num", String.valueOf(pParamNum));
    wParamElmt.setAttribute("poste", String.valueOf(pParamPoste));
    wParamElmt.appendChild(pResu.toDomElement(aDom));
    return wParamElmt;
  }

  /**
   * Retourne une valeur de debug de ce <code>CStructParam</code>
   */
  @Override
  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }
}
