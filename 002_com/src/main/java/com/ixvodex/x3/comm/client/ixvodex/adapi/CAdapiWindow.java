/*
 * Describes a window by id, model, type and line and column counts, and keeps the client and the
 * stacked window that requested it. The two description methods write the same five fields in the
 * same order, one into a StringBuilder and one into a trace buffer. The counts can be set from
 * text, and text that does not parse becomes -1.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.client.ixvodex.adapi.client.IAdapiClient;

public class CAdapiWindow implements  IDescriber, ITraceDescriber {
  private static final String LIB_ID = "Id";
  private static final String LIB_MODELE = "Modele";
  private static final String LIB_NB_COLS = "NbColonnes";
  private static final String LIB_NB_LIGS = "NbLignes";
  private static final String LIB_TYPE = "Type";
  public static final char PREFIX_SPECIAL = '_';
  public static final char TYPE_WINDOW = 'W';
  private final IAdapiClient pAdapiClient;
  private final CAdapiStackedWindow pAdapiRequesterWindow;
  String pId;
  private int pModele = 1;  
  int pNbColonnes;
  int pNbLignes;

  /**
   * The timestamp from the constructor is kept here but appears in neither description.
   */
  long pTimeStamp;
  ITracer pTracer;
  private int pType = 1;
  
  CAdapiWindow(ITracer aTracer, IAdapiClient aAdapiClient, CAdapiStackedWindow aAdapiRequesterWindow, String aId, int aModele, int aType, int aNbLignes, int aNbColonnes, long aTimeStamp) {
       
    pTracer = aTracer;
    pAdapiClient = aAdapiClient;
    pAdapiRequesterWindow = aAdapiRequesterWindow;
    pId = aId;
    pModele = aModele;
    pType = aType;
    pNbLignes = aNbLignes;
    pNbColonnes = aNbColonnes;
    pTimeStamp = aTimeStamp;
    
  }
  public StringBuilder addDescrInSB(final StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, LIB_ID, pId);
    CStringFacilities.addInStringDescr(aSB, LIB_MODELE, pModele);
    CStringFacilities.addInStringDescr(aSB, LIB_TYPE, pType);
    CStringFacilities.addInStringDescr(aSB, LIB_NB_LIGS, pNbLignes);
    CStringFacilities.addInStringDescr(aSB, LIB_NB_COLS, pNbColonnes);
    return aSB;
  }
  @Override
  public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
    aTB.appendDescr(LIB_ID, pId);
    aTB.appendDescr(LIB_MODELE, pModele);
    aTB.appendDescr(LIB_TYPE, pType);
    aTB.appendDescr(LIB_NB_LIGS, pNbLignes);
    aTB.appendDescr(LIB_NB_COLS, pNbColonnes);
    return aTB;
  }
  IAdapiClient getAdapiClient(){
    return pAdapiClient;
    
  }
  CAdapiStackedWindow getAdapiStackedWindow(){
    return pAdapiRequesterWindow;
  }
  public String getId() {
    return pId;
  }
  /**
   * Initial capacity for the description builder: 16 plus the id length, so an id of 6 characters
   * gives 22; it only sizes the builder, which grows as needed.
   */
  public int getLengthOfDescr(){
    return (pId != null ? 16 + pId.length() : 16);
  }
  int getModele() {
    return pModele;
  }
  
  int getNbColonnes() {
    return pNbColonnes;
  }
  int getNbLignes() {
    return pNbLignes;
  }
  int getType() {
    return pType;
  }
 
  void setNbColonnes(int aNbColonnes) {
    this.pNbColonnes = aNbColonnes;
  }
  /**
   * Integer.parseInt rejects null, empty, non-numeric and out-of-range text, as well as text with
   * spaces such as " 12", and each of these stores -1, so -1 marks a count that could not be read.
   */
  void setNbColonnes(String aNbColonnes) {
    try {
      setNbColonnes(Integer.parseInt(aNbColonnes));
    } catch (Exception e) {
      setNbColonnes(-1);
    }
  }
  void setNbLignes(int aNbLignes) {
    this.pNbLignes = aNbLignes;
  }
  /**
   * Same rule as for columns: any text that does not parse as an int becomes -1.
   */
  void setNbLignes(String aNbLignes) {
    try {
      setNbLignes(Integer.parseInt(aNbLignes));
    } catch (Exception e) {
      setNbLignes(-1);
    }
  }
  @Override
  public String toStringDescr() {
    // The builder is presized with getLengthOfDescr before the fields are appended.
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }
  
}
