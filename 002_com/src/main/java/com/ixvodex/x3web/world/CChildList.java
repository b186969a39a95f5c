/*
 * Keeps objects in two collections at once: a hashtable for lookup by id and a vector that keeps
 * insertion order for first-element access, enumeration, iteration and indexed traversal. add is
 * the only way in and keeps both collections the same size, and clear empties both. Size and
 * emptiness are read from the hashtable. Descriptions report only the element count, under the
 * label nb.
 */
package com.ixvodex.x3web.world;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CChildList<ID,OBJ>
  implements IDescriber,ITraceDescriber, ITraversable{

  final static String LIB_NB ="nb";

  ITracer pTracer;
  /**
   * Label for what the list holds; it is used only in the add error message.
   */
  private String pWhatLib;
  private Hashtable<ID,OBJ> pTable =
      new Hashtable<ID,OBJ>();
  private Vector<OBJ> pVector =
      new Vector<OBJ>();

  CChildList(ITracer aTracer,String aWhatLib){
      pTracer =aTracer;
      pWhatLib =aWhatLib;
  }

  /* ------------------- Pour le describer ---------------------------*/

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
     CStringFacilities.addInStringDescr(aSB,LIB_NB ,size());
     return aSB;
  }
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
      aTB.appendDescr(LIB_NB ,size());
      return aTB;
  }


  /* --------------- package level methods --------------------*/
  void add(ID aId, OBJ aObj)
    throws CX3WorldException{
    // A duplicate id is refused before either collection changes, so both keep the same
    // entries when the exception is thrown.
    boolean wDuplicate = pTable.containsKey(aId);
    if (!wDuplicate){
      pTable.put(aId, aObj);
      pVector.addElement(aObj);
    }
    // The size check also catches the two collections holding different counts; error code 101
    // carries the label, the id and both counts.
    if (wDuplicate || pTable.size()!=pVector.size()){
      String wNbHashTableElemts = String.valueOf(pTable.size());
      String wNbVectorElemts = String.valueOf(pVector.size());
      String wFormat ="Error when adding [%s] [%s]."
        +" The number of elements in the hashtable [%s]"
        +"is the different than the number of "
        +" elements in vector [%s]";
      throw new CX3WorldException(
          101,
          String.format(wFormat,pWhatLib,aId,
            wNbHashTableElemts,wNbVectorElemts));
    }
  }
  void clear(){
    pTable.clear();
    pVector.clear();
  }
  boolean containsKey(String aId){
    return pTable.containsKey(aId);
  }
  OBJ get(String aId){
    return pTable.get(aId);
  }
  OBJ firstElement(){
    // Throws NoSuchElementException when the list is empty, as Vector.firstElement does.
    return pVector.firstElement();
  }
  Enumeration<OBJ> elements(){
    return pVector.elements();
  }
  Iterator<OBJ> iterator(){
    return pVector.iterator();
  }
  /**
   * Visits elements in insertion order together with their index. It stops and returns true at the
   * first visit that returns true; an empty list or a full pass gives false.
   */
  public boolean traverseChilds(ITraverser aTraverser) {
    if (!isEmpty()){
      int wMax =pVector.size();
      for (int i=0;i<wMax;i++){
        if (aTraverser.doWhenTraverse(pVector.elementAt(i),i)){
          return true;
        }
      }
    }
    return false;
  }

  /* ------------------- Pour le describer ---------------------------*/

  public int getLengthOfDescr() {
    return 64;
  }
  boolean isEmpty(){
    return (size()==0);
  }
  int size(){
    return pTable.size();
  }
  @Override
  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

}
