package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.ArrayList;

/**
 * classe qui gere une liste de "definition d'extends [exts" i.e. un tableau d'extend. ne gere pas de parent.
 */

public class CDefNodeExtends extends ArrayList<CDefNodeExtend> implements IDescriber, ITraceDescriber {

  /**
   * Fixed serialization id for this ArrayList subclass; changing it stops instances serialized
   * with the current value from being read back.
   */
  private static final long serialVersionUID = 3257007665690654259L;

  // ---------------------------------------------------------------------------
  // ajout d'un extend a la liste
  // ---------------------------------------------------------------------------

  void addExtend(CDefNodeExtend aExtend)
  {
    // There is no null or duplicate check. The list keeps insertion order, which is the order used
    // by the XML view, the lengths array and the lengths string.
    add(aExtend);
  }

  // ---------------------------------------------------------------------------
  // descr en StringBuilder
  // ---------------------------------------------------------------------------
  @Override public StringBuilder addDescrInSB(StringBuilder aSB)
  {
    CStringFacilities.addInStringDescr(aSB, "nb",  size());
    CStringFacilities.addInStringDescr(aSB, "len", getLengthOfExtends());
    // wI is declared outside the loop so the catch can report the index at which describing
    // failed. Entries already written stay in the buffer, and the error is not rethrown.
    int wMax=size(), wI=0;
    try {
      for (; wI<wMax; wI++) {
        CDefNodeExtend wExtend = get(wI);
        CStringFacilities.addInStringDescr(aSB, String.valueOf(wI), wExtend);
      }
    } catch (Throwable e) {
      CStringFacilities.addInStringDescr(aSB, String.valueOf(wI),
          CStringFacilities.getClasseName(e.getClass())+" : "+e.getMessage());
    }
    return aSB;
  }

  // ---------------------------------------------------------------------------
  // descr en TraceBuffer
  // ---------------------------------------------------------------------------

  @Override public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
    aTB.appendDescr("nb",  size());
    aTB.appendDescr("len", getLengthOfExtends());
    // Same failure handling as addDescrInSB: the error class and message are written under the
    // failing index instead of propagating.
    int wMax=size(), wI=0;
    try {
      for (; wI<wMax; wI++) {
        CDefNodeExtend wExtend = get(wI);
        aTB.appendDescr(String.valueOf(wI), wExtend);
      }
    } catch (Throwable e) {
      aTB.appendDescr(String.valueOf(wI),
          new String[]{CStringFacilities.getClasseName(e.getClass())+" : "+e.getMessage()});
    }
    return aTB;
  }

  // ---------------------------------------------------------------------------
  // methode de rendu XML de chaque extend
  // ---------------------------------------------------------------------------

  StringBuilder addXmlViewInBuffer(StringBuilder aSB)
  {
    int wMax = size();
    for (int wI=0; wI<wMax; wI++) {
      get(wI).addXmlViewInBuffer(aSB);
    }
    return aSB;
  }

  // ---------------------------------------------------------------------------
  // calcul de la taille totale (encodee) des extends
  // ---------------------------------------------------------------------------
  int getLengthOfExtends()
  {
    int wLength = 0;
    int wMax = size();
    // The total is the sum of each extend's getLength(); an empty list gives 0.
    for (int wI=0; wI<wMax; wI++) {
      wLength += get(wI).getLength();
    }
    return wLength;
  }

  // ---------------------------------------------------------------------------
  // methodes descr et utilitaires xml
  // ---------------------------------------------------------------------------

  @Override public int getLengthOfDescr()
  {
    // The result is used as the initial StringBuilder capacity in toStringDescr, which grows past
    // it when needed. An empty list gives 32.
    int wLength = 32;
    int wMax = size();
    for (int wI=0; wI<wMax; wI++) {
      wLength = ((IDescriber) get(wI)).getLengthOfDescr();
    }
    return wLength; 
  }

  int getLengthOfXml()
  {
    // An empty list gives 32.
    int wLength=32;
    int wMax = size();
    for (int wI=0; wI<wMax; wI++) {
      wLength = get(wI).getLengthOfXml();
    }
    return wLength;
  }

  // ---------------------------------------------------------------------------
  // sous forme d un tableau de int
  // ---------------------------------------------------------------------------

  int[] getLengthsInIntArray()
  {
    // pour chaque extend recuperation des longueurs dans un tableau
    int[] wArrayOfLengths = new int[size()];
    // Index i of the array holds the length of extend i; an empty list gives a zero-length array.
    int wMax = size();
    for (int wI=0; wI<wMax; wI++) {
      wArrayOfLengths[wI] = get(wI).getLength();
    }
    return wArrayOfLengths;
  }

  // ---------------------------------------------------------------------------
  // methode utilitaire pour tracer la liste des extends
  // ---------------------------------------------------------------------------
  public String getLengthsInString()
  {
    // concatene toutes les longueurs des extends separees par des virgules
    StringBuilder wSB = new StringBuilder();
    int wMax = size();
    for (int wI=0; wI<wMax; wI++) {
      // The comma goes only between entries, e.g. lengths 4, 10 and 2 give "4,10,2"; an empty list
      // gives an empty string.
      if ( wI>0 ) wSB.append(',');
      wSB.append(get(wI).getLength());
    }
    return wSB.toString();
  }

  // ---------------------------------------------------------------------------
  // indique si le premier est binary ie vaut TYPE_BINARY=0x5A
  // ---------------------------------------------------------------------------
  public boolean isFisrtBinary()
  {
    // Precondition: the list is not empty, otherwise get(0) throws IndexOutOfBoundsException. Only
    // the first extend is checked.
    return get(0).isBinary();
  }

  // ---------------------------------------------------------------------------
  // description en texte non xml
  // ---------------------------------------------------------------------------
  @Override public String toStringDescr() {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

}
