package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtends;

import java.util.ArrayList;

/**
 * Supporte la liste des extends d'un noeud (types 80 a 94).
 */
public class CNodeListOfExtends implements IDescriber, ITraceDescriber
{
  static final int LEN_OF_DESCR = 32;
  /**
   * Libelle de la definition de la liste d'extends pour la trace.
   **/
  static final String LIB_EXTENDS_DEF = "DefOfExtends";
  static final String LIB_EXTENDS_LOADED = "LoadedExtends :";
  static final String LIB_EXTENDS_TO_SET = "ExtendsToSet :";

  static final String LIB_EXTENDS_TOLOAD = "ExtendToLoad";
  static final String LIB_METHOD_FINDFIRST = "findFirstToLoad";
  static final String LIB_METHOD_SETEXTSVALUES = "setExtendsValues";
  static final String LIB_NB_EXTEND = "NbExtends";
  /**
   * Alias of LIB_NB_EXTEND, so both labels print the same text.
   */
  static final String LIB_NB_EXTENDS = LIB_NB_EXTEND;
  static final String LIB_NB_VALUES = "NbValues";
  static final String LIB_VALUES = "Values :";
  static final String LIB_METHOD_IE = "initExtends";
  static final String LIB_EXTIDX = "ArgIdx";
  static final String LIB_EXTTYP = "ArgTyp";
  static final String LIB_EXTSERIALLEN = "ExtendSerializedLen";
  static final String LIB_SERIALLEN = "SerializedLen";
  static final String LIB_METHOD_GSL = "getSerializedLength";
  private CDefNodeExtends pDefNodeExtends = null;
  /**
   * Tableau des exts
   */
  private CNodeExtend[] pExtends = null;
  /**
   * Nombre d'exts
   */
  private int pNbExtends;
  /**
   * Count of extends given a value by the last setExtendsValues call, from 0 to pNbExtends.
   */
  private int pNbSettedExtends = 0;
  /**
   * Va afficher les traces
   */
  private ITracer pTracer = null;
  private boolean pTraceThisExtendOn;

  protected int pActionId;

  static final String LABEL_BYTES_LEN = "BytesLen";

  /**
   * Constructeur
   *
   * @param aTracer : pour la trace.
   * @param aTraceThisExtendOn : active la trace de ces extends.
   * @param aSegmentArgs : le buffer de la chaine a decoder.
   * @param aDefNodeExtends : la definition memoire de cette liste de extend.
   * @param protocolVersion : la version du protocol a utiliser.
   * @param aActionId : l'action.
   */
  CNodeListOfExtends(ITracer aTracer, boolean aTraceThisExtendOn, CSegmentArgs aSegmentArgs,
      CDefNodeExtends aDefNodeExtends, int protocolVersion, int aActionId)
  {
    // Set before initExtends runs, because type 92 extends are built with pActionId.
    pActionId = aActionId;
    pTracer = aTracer;
    pTraceThisExtendOn = aTraceThisExtendOn;
    pDefNodeExtends = aDefNodeExtends;
    // The array size is fixed from the definition; the list never grows or shrinks afterwards.
    pNbExtends = pDefNodeExtends.size();
    pExtends = new CNodeExtend[pNbExtends];
    if (aTraceThisExtendOn && pTracer.traceLevelFilter(9))
    {
      // Every trace block pops a buffer and pushes it back once traced; keep each pop paired with
      // its push.
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendConstructorName();
      wTB.appendDescr(LIB_EXTENDS_DEF, new String[]
      {
          aDefNodeExtends.toStringDescr()
      });
      wTB.appendDescr(LIB_NB_EXTENDS, pExtends.length);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    initExtends(aSegmentArgs, aDefNodeExtends, protocolVersion);
  }

  /**
   * Cette methode interne va initialiser tous les extents. Les extents sont simplement crees.
   *
   * @param aSegmentArgs : le buffer de la chaine a decoder.
   * @param aDefNodeExtends : la definition memoire de cette liste de extend.
   * @param protocolVersion : la version du protocol a utiliser.
   */
  private void initExtends(CSegmentArgs aSegmentArgs, CDefNodeExtends aDefNodeExtends,
      int protocolVersion)
  {
    CDefNodeExtend wDefNodeExtend;
    for (int wI = 0; wI < pNbExtends; wI++)
    {
      wDefNodeExtend = pDefNodeExtends.get(wI);
      if (pTraceThisExtendOn && pTracer.traceLevelFilter(10))
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_IE);
        wTB.appendDescr(LIB_EXTIDX, wI);
        wTB.appendDescr(LIB_EXTTYP, new String[]
        {
            wDefNodeExtend.getTypeInString()
        });
        pTracer.trace(this, 9,
            wTB);
        pTracer.pushTraceBuffer(wTB);
      }
      switch (wDefNodeExtend.getType())
      {
      case 80:
        pExtends[wI] = new CNodeExtendProperties(pTracer, pTraceThisExtendOn, wI,
            aSegmentArgs, wDefNodeExtend, protocolVersion);
        break;
      case 81:
        pExtends[wI] = new CNodeExtendProperties2(pTracer, pTraceThisExtendOn, wI,
            aSegmentArgs, wDefNodeExtend, protocolVersion);
        break;
      case 82:
        pExtends[wI] = new CNodeExtendTextUtf8(pTracer, pTraceThisExtendOn, wI, aSegmentArgs,
            wDefNodeExtend, protocolVersion);
        break;
      case 83:
        pExtends[wI] = new CNodeExtendProperty(pTracer, pTraceThisExtendOn, wI, aSegmentArgs,
            wDefNodeExtend, protocolVersion);
        break;
      case 84:
        pExtends[wI] = new CNodeExtendProperty2(pTracer, pTraceThisExtendOn, wI,
            aSegmentArgs, wDefNodeExtend, protocolVersion);
        break;
      case 90:
        pExtends[wI] = new CNodeExtendBinary(pTracer, pTraceThisExtendOn, wI, aSegmentArgs,
            wDefNodeExtend, protocolVersion);
        break;
      case 91:
        pExtends[wI] = new CNodeExtendResu(pTracer, pTraceThisExtendOn, wI, aSegmentArgs,
            wDefNodeExtend, protocolVersion);
        break;
      case 92:
        pExtends[wI] = new CNodeExtendTblResu(pTracer, pTraceThisExtendOn, wI, aSegmentArgs,
            wDefNodeExtend, protocolVersion, pActionId);
        break;
      case 93:
        pExtends[wI] = new CNodeExtendTblShort(pTracer, pTraceThisExtendOn, wI, aSegmentArgs,
            wDefNodeExtend, protocolVersion);
        break;
      case 94:
        pExtends[wI] = new CNodeExtendTblParam(pTracer, pTraceThisExtendOn, wI, aSegmentArgs,
            wDefNodeExtend, protocolVersion);
        break;
      // Any other type leaves this slot null, and every loop below reads each slot from 0 to
      // pNbExtends - 1.
      default:
        break;
      }
    }
  }

  /*--------------------------------------------------------------------------
  IDescriber implementation
  ---------------------------------------------------------------------------*/
  /**
   * Surcharge de la methode d'affichage de l'objet.
   *
   * @param aSB
   * @return StringBuilder :
   */
  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB)
  {
    CStringFacilities.addInStringDescr(aSB, LABEL_BYTES_LEN, getLength());
    // wI is declared outside the try so the catch can label the entry that failed. Entries after a
    // failure are not described.
    int wI = 0;
    try
    {
      for (; wI < pNbExtends; wI++)
      {
        CNodeExtend wNodeExtend = pExtends[wI];
        CStringFacilities.addInStringDescr(aSB, String.valueOf(wI), wNodeExtend);
      }
    }
    catch (Throwable e)
    {
      CStringFacilities.addInStringDescr(aSB, String.valueOf(wI),
          CStringFacilities.getClasseName(e.getClass()) + " : " + e.getMessage());
    }
    return aSB;
  }

  /*--------------------------------------------------------------------------
  ITraceDescriber implementation
  ---------------------------------------------------------------------------*/
  /**
   * Surcharge de la methode d'affichage de l'objet avec la trace.
   *
   * @param aTB : le buffer de trace.
   */
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
    aTB.appendDescr(LABEL_BYTES_LEN, getLength());
    // Declared outside the try so the catch can name the index that failed; describing stops at
    // the first failure.
    int wI = 0;
    try
    {
      for (; wI < pNbExtends; wI++)
      {
        CNodeExtend wNodeExtend = pExtends[wI];
        aTB.appendDescr(String.valueOf(wI), wNodeExtend);
      }
    }
    catch (Throwable e)
    {
      aTB.appendDescr(String.valueOf(wI), new String[]
      {
          CStringFacilities.getClasseName(e.getClass()) + " : " + e.getMessage()
      });
    }
    return aTB;
  }

  /**
   * @param aSB StringBuilder
   * @return StringBuilder
   */
  public StringBuilder addXmlViewInSB(StringBuilder aSB)
  {
    aSB.append('<').append("exts");
    CStringFacilities.addInStringAttributs(aSB, "nb", pNbExtends);
    CStringFacilities.addInStringAttributs(aSB, "len", getLength());
    aSB.append('>');
    // Child elements are emitted in index order between the opening and closing exts tags.
    for (int wI = 0; wI < pNbExtends; wI++)
    {
      pExtends[wI].addXmlViewInSB(aSB);
    }
    aSB.append('<').append('/').append("exts").append('>');
    return aSB;
  }

  /**
   * A list value is described element by element under labels e_0, e_1, and so on. Null elements
   * get placeholder text instead of a class name. Any other value falls back to its toString.
   */
  private String buildExtendValueDescr(Object aExtendValue)
  {
    if (aExtendValue instanceof ArrayList)
    {
      StringBuilder wSB = new StringBuilder(128);
      // The raw cast is unchecked; only Object access is used on the elements.
      @SuppressWarnings("unchecked")
      ArrayList<Object> wValues = (ArrayList) aExtendValue;
      int wMax = wValues.size();
      for (int wI = 0; wI < wMax; wI++)
      {
        Object wValue = wValues.get(wI);
        String wClassName = wValue != null ? CStringFacilities.getClasseName(wValue.getClass())
            : "null_no_class";
        String wDescr =
            wValue != null ? ((wValue instanceof IDescriber) ? ((IDescriber) wValue)
                .toStringDescr() : wValue.toString()) : "null_no_descr";
        CStringFacilities.addInStringDescr(wSB, "e_" + wI, wClassName, wDescr);
      }
      return wSB.toString();
    }
    return aExtendValue.toString();
  }

  /**
   * Cette methode interne permet de trouver le premier ext qui n'est pas encore charge.
   *
   * @return CNodeExtend : le premier ext d'index le plus petit qui n'a pas encore ete
   *         positionne, ou null si tous sont charges.
   */
  CNodeExtend findFirstToLoad()
  {
    // Scans in index order, so the lowest unloaded index is returned. With no extends the loop
    // never runs and null is returned, which isLoaded reads as fully loaded.
    CNodeExtend wNodeExtend = null;
    for (int wI = 0; wI < pNbExtends; wI++)
    {
      wNodeExtend = pExtends[wI];
      if (!wNodeExtend.isLoaded())
      {
        if (pTraceThisExtendOn && pTracer.isTraceBufferOn())
        {
          CTraceBuffer wTB = pTracer.popTraceBuffer();
          wTB.appendMethodName(LIB_METHOD_FINDFIRST);
          wTB.appendDescr(LIB_EXTENDS_TOLOAD, new String[]
          {
              wNodeExtend.getInfo()
          });
          pTracer.trace(this, 9, wTB);
          pTracer.pushTraceBuffer(wTB);
        }
        return wNodeExtend;
      }
    }
    return null;
  }

  /**
   * Cette methode permet de recuperer un ext de cette liste.
   *
   * @param aIdx : index de l'ext a recuperer.
   * @return CNodeExtend .
   */
  public CNodeExtend getExtend(int aIdx)
  {
    // aIdx must be from 0 to size() - 1, or the array access throws
    // ArrayIndexOutOfBoundsException.
    return pExtends[aIdx];
  }

  /**
   * Cette methode accesseur permet d'obtenir la place necessaire des extends.
   *
   * @return int : la place pour tous les extents.
   */
  public int getLength()
  {
    // Sum of the extends' own lengths; 0 for an empty list.
    int wLength = 0;
    for (int wI = 0; wI < pNbExtends; wI++)
    {
      wLength += pExtends[wI].getLength();
    }
    return wLength;
  }

  /**
   * Prediction de la taille de l'objet une fois affiche en chaine.
   *
   * @return int : la taille qu'il faudrait prevoir
   */
  @Override
  public int getLengthOfDescr()
  {
    // Capacity hint only: 6 chars per extend plus 64 on top of the byte length. For example, 3
    // extends totalling 100 bytes give 100 + 18 + 64 = 182.
    return getLength() + pNbExtends * 6 + 64;
  }

  /**
   * Cette methode accesseur permet d'obtenir la place necessaire a la serialisation des extents.
   *
   * @return int : la place pour serialiser tous les extents.
   */
  public int getSerializedLength()
  {
    // Total is the plain sum of each extend's serialized length, with no separator or header added
    // here.
    int wSerializedLength = 0;
    int wExtendSerializedLength = 0;
    for (int wI = 0; wI < pNbExtends; wI++)
    {
      wExtendSerializedLength = pExtends[wI].getSerializedLength();
      if (pTraceThisExtendOn && pTracer.traceLevelFilter(10))
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_GSL);
        wTB.appendDescr(LIB_EXTIDX, wI);
        wTB.appendDescr(LIB_EXTTYP, new String[]
        {
            pExtends[wI].getTypeInString()
        });
        wTB.appendDescr(LIB_EXTSERIALLEN, wExtendSerializedLength);
        pTracer.trace(this, 9,
            wTB);
        pTracer.pushTraceBuffer(wTB);
      }
      wSerializedLength += wExtendSerializedLength;
    }
    if (pTraceThisExtendOn && pTracer.traceLevelFilter(10))
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_GSL);
      wTB.appendDescr(LIB_SERIALLEN, wSerializedLength);
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    return wSerializedLength;
  }

  /**
   * Retourne la liste des types des extends de la liste.
   *
   * @return String
   */
  public String getTypesInString()
  {
    StringBuilder wSB = new StringBuilder(128);
    // Types are joined with commas, with no trailing comma; an empty list gives an empty string.
    for (int wI = 0; wI < pNbExtends; wI++)
    {
      if (wI > 0)
      {
        wSB.append(',');
      }
      wSB.append(pExtends[wI].getTypeInString());
    }
    return wSB.toString();
  }

  /**
   * Permet de savoir si tous les extends sont bien charges avec des valeurs.
   *
   * @return boolean
   */
  boolean isLoaded()
  {
    // True when every extend reports itself loaded, and also for a list with no extends.
    return findFirstToLoad() == null;
  }

  /**
   * Permet de serialiser les valeurs des extents dans un tableau.
   *
   * @param aStream byte[]
   * @param aOffset int
   * @return int : l'offset apres le dernier extent serialise.
   */
  int serialize(byte[] aStream, int aOffset)
  {
    // Extends are written back to back in index order. Each call returns the offset just past what
    // it wrote, so changing the order changes the byte layout.
    for (int wI = 0; wI < pNbExtends; wI++)
    {
      aOffset = pExtends[wI].serialize(aStream, aOffset);
    }
    return aOffset;
  }

  /**
   * @param aExtendsValues ArrayList
   * @param protocolVersion int
   */
  void setExtendsValues(ArrayList<Object> aExtendsValues, int protocolVersion)
  {
    int wMax = aExtendsValues.size();
    // This trace and the ones below depend only on the tracer level, not on pTraceThisExtendOn.
    if (pTracer.traceLevelFilter(9))
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_SETEXTSVALUES);
      wTB.appendDescr(LIB_NB_VALUES, wMax);
      wTB.appendDescr(LIB_NB_EXTENDS, pNbExtends);
      wTB.append('\n');
      wTB.append(LIB_EXTENDS_TO_SET);
      addDescrInTB(wTB);
      wTB.append('\n');
      wTB.append(LIB_VALUES);
      for (int wE = 0; wE < wMax; wE++)
      {
        Object wParam = aExtendsValues.get(wE);
        String wDescr =
            (wParam instanceof IDescriber) ? ((IDescriber) wParam).toStringDescr()
                : buildExtendValueDescr(wParam);
        wTB.append('\n');
        wTB.appendDescr("E_" + wE, new String[]
        {
            CStringFacilities.getClasseName(wParam.getClass()), wDescr
        });
      }
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    int wI = 0;
    // Values are matched to extends by position. With 5 values and 3 extends, only the first 3
    // values are used and the rest are ignored. With 2 values and 3 extends, extend 2 keeps its
    // prior state and pNbSettedExtends becomes 2.
    int wMaxLoad = Math.min(wMax, pNbExtends);
    for (; wI < wMaxLoad; wI++)
    {
      CNodeExtend wNodeExtend = pExtends[wI];
      wNodeExtend.setExtendValue(aExtendsValues.get(wI), protocolVersion);
    }
    // wI equals wMaxLoad here, so pNbSettedExtends never exceeds pNbExtends.
    pNbSettedExtends = wI;

    if (pTracer.traceLevelFilter(10))
    {
      CTraceBuffer wTB = pTracer.popTraceBuffer();
      wTB.appendMethodName(LIB_METHOD_SETEXTSVALUES);
      wTB.append('\n');
      wTB.append(LIB_EXTENDS_LOADED);
      int wNbExtends = Math.min(wMax, pNbExtends);
      for (int wE = 0; wE < wNbExtends; wE++)
      {
        CNodeExtend wNodeExtend = pExtends[wE];
        wTB.append('\n');
        wTB.appendDescr("E_" + wE, new String[]
        {
            CStringFacilities.getClasseName(wNodeExtend.getClass()), wNodeExtend.toStringDescr()
        });
      }
      pTracer.trace(this, 9, wTB);
      pTracer.pushTraceBuffer(wTB);
    }
    // Fewer values than extends is not an error; it is only reported at trace level 1, and the
    // unset extends stay as they were.
    if (pNbSettedExtends < pNbExtends)
    {
      if (pTracer.traceLevelFilter(1))
      {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_SETEXTSVALUES);
        wTB.append("### Not enougth values to set all the extends");
        wTB.appendDescr("NbExtendsValues", wMax);
        wTB.appendDescr("NbExtendsToSet", pNbExtends);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
      }
    }
  }

  /**
   * Cette methode accesseur permet d'obtenir le nombre d'extends de cette liste.
   *
   * @return int
   */
  int size()
  {
    return pNbExtends;
  }


  /**
   * Description de l'objet en chaine.
   *
   * @return String : la description
   */
  @Override
  public String toStringDescr()
  {
    // The builder is presized from getLengthOfDescr to limit regrowth.
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }
}
