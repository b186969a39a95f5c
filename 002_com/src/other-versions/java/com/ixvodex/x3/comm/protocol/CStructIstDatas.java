/*
 * Holds one result value (the inherited resu part) together with an optional ist identifier, an
 * edited value with its own type and format kind, and a small info table whose only slot carries
 * an X offset. Instances are built from an XML element, from a caret-delimited string, from typed
 * values, or from a byte stream. In the byte stream the info table follows the resu bytes only
 * when the protocol number is 150065 or above. serialize, getStreamSize, getSerializedLength and
 * the stream constructor all apply that same rule, so sizes and offsets agree. The edited fields
 * feed only descriptions and format checks and are not written by serialize here.
 */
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

public class CStructIstDatas extends CStructResu implements IDescriber, ITraceDescriber {
    /**
     * Slot index of the X offset in the info table; ISTDATAS_NB_INFOS is the slot count given to
     * initValues, so the table holds just this slot.
     */
    static final int ISTDATAS_IDX_OFFSETX = 0;
    static final int ISTDATAS_NB_INFOS = 1;

    /**
     * Labels used by addDescrInSB and addDescrInTB for each described field.
     */
    static final String LIB_DATAS = "istDatas";
    static final String LIB_EV = "editedValue";
    static final String LIB_HEF = "hasEditFormat";
    static final String LIB_HRF = "hasRoughFormat";
    static final String LIB_IST = "ist";
    static final String LIB_VALUE = "istValue";
    
    /**
     * Reads the optional child elements adxid, resu and offset; a missing child leaves its field
     * at the default. Throws CCommException when the offset text is non-empty but not an integer.
     */
    public static  CStructIstDatas buildEditedIstDatas(ITracer aTracer, Element aElement, int protocolVersion) throws CCommException {
        CStructIstDatas wIstDatas = new CStructIstDatas(aTracer, protocolVersion);

        if ( aTracer.isTraceDebugOn() )
        {
          // The trace buffer is borrowed from the tracer and pushed back after tracing so it can
          // be reused.
          CTraceBuffer wTB = aTracer.popTraceBuffer();
          wTB.appendConstructorName();
          wTB.append(CDomFacilities.toXml(aElement));
          aTracer.trace(CStructIstDatas.class, 9, wTB);
          aTracer.pushTraceBuffer(wTB);
        }

        Element wIstElmt = CDomFacilities.getFirstChildElmtByTag(aElement, "adxid");

        if ( wIstElmt != null )
        {
          String wValue = wIstElmt.getTextContent();
          wIstDatas.setIst(new CStructIst(aTracer,wValue));
        }

        Element wDataElmt = CDomFacilities.getFirstChildElmtByTag(aElement, "resu");

        if ( wDataElmt != null )
        {
          // getAttribute returns an empty string for a missing attribute, which setEditeFormatKind
          // ignores, so the default kind stays.
          wIstDatas.setEditeFormatKind(wDataElmt.getAttribute("format"));
          // The type must be set before the value because setEditedValue converts line ends
          // according to the current edited type.
          wIstDatas.setEditedResuTyp(CDefXmlTags.xmlAttribTypToResuTyp(wDataElmt.getAttribute("typ")));
          wIstDatas.setEditedValue(wDataElmt.getTextContent());
          // Without an ist, the edited type and value are also copied into the resu value through
          // setValueProtected.
          if(!wIstDatas.hasIst()) {
            wIstDatas.setValueProtected(wIstDatas.getEditedResuTyp(),wIstDatas.getEditedValue());
          }
        }

        Element wOffsetElmt = CDomFacilities.getFirstChildElmtByTag(aElement, "offset");

        if ( wOffsetElmt != null )
        {
          String wText = wOffsetElmt.getTextContent();
          // Empty offset text is skipped instead of parsed, so it leaves the info table untouched
          // rather than raising.
          if ( wText != null && wText.length() > 0 )
          {
            wIstDatas.setOffsetX(validOffset(wText));
          }
        }

        return wIstDatas;
      }
    
    /**
     * Accepts "ist^typedString", where the text before the first caret is the ist, or a bare typed
     * string holding a caret. Any other input gives an empty instance with the default format
     * kind. Example: "ABC^X^12" gives ist "ABC" and typed string "X^12".
     */
    public static  CStructIstDatas buildEditedIstDatas(ITracer aTracer, String aIstDatasString, EFormatKind aFormatKind, int protocolVersion){
        CStructIstDatas wIstDatas = new CStructIstDatas(aTracer, protocolVersion);
        if (isIstDatasString(aIstDatasString)) {
            wIstDatas.setIst(buildIstFromIstDatasString(aTracer, aIstDatasString));
            wIstDatas.setEditedValueWithTypedString(extractResuTypedStringFromIstDatasString(aIstDatasString), aFormatKind);
        } else if (isResuTypedString(aIstDatasString)) {
            //case of a simple typedString
            wIstDatas.setEditedValueWithTypedString(aIstDatasString, aFormatKind);
        }
        return wIstDatas;
    }


    private static CStructIst buildIstFromIstDatasString(ITracer aTracer, String aIstDatasString) {
        // Precondition: isIstDatasString returned true, so a caret exists and the substring cannot
        // fail.
        return new CStructIst(aTracer, aIstDatasString.substring(0, aIstDatasString.indexOf('^')));
    }

    private static String extractResuTypedStringFromIstDatasString(String aIstDatasString) {
        // Keeps everything after the first caret, including the typed string's own caret.
        return aIstDatasString.substring(aIstDatasString.indexOf('^') + 1);
    }

    public static CStructIstDatas getIstDatasNull(int protocolVersion) {
        // Empty instance whose tracer discards all output.
        return CStructIstDatas.getIstDatasNull(CTracerNull.getInstance(), protocolVersion);
    }
    
    public static  CStructIstDatas getIstDatasNull(ITracer aTracer, int protocolVersion) {
       return  new CStructIstDatas(aTracer, protocolVersion);
    }

    /**
     * Returns the byte count of the resu part plus, when the protocol needs it, the info table.
     * Returns -1 if the resu part is unreadable, no bytes remain after it, or the infos are
     * unreadable. Example: resu 10 bytes and infos 6 bytes give 16 at protocol 150065, and 10 at
     * 150064.
     */
    static int getStreamSize(byte[] aStream, int aOffset, int aAvailable, int aProtocolNum) {
        int wIstDatasSize = -1;

        int wResuSize = CStructResu.getStreamSize(aStream, aOffset, aAvailable);

        if (wResuSize > 0) {
            if (!mustSerialiseInfos(aProtocolNum)) {
                wIstDatasSize = wResuSize;
            } else if (aAvailable > wResuSize) {
                // The infos start right after the resu bytes, with the available count reduced by
                // the same amount.
                int wTblResuActSize = CNodeArgTblResuAct.getStreamSize(aStream, aOffset + wResuSize, aAvailable - wResuSize);
                if (wTblResuActSize > 0) {
                    wIstDatasSize = wResuSize + wTblResuActSize;
                }
            }
        }
        return wIstDatasSize;
    }
    
    public static boolean isIstDatas(Object aParam) {
        return (aParam != null) && (aParam instanceof CStructIstDatas);
    }
    
    public static boolean isIstDatasElmt(Object aParam) {
        // True for any DOM Element, whatever its tag.
        return (aParam != null) && (aParam instanceof Element);
    }

    /**
     * True when the string holds at least two carets and the first is not its last character.
     * Example: "A^X^1" has carets at 1 and 3, so true; "A^" gives false; "^X^" gives true with an
     * empty ist.
     */
    private static boolean isIstDatasString(String aIstDatasString) {
        int wPosA = -1;
        int wPosB = -1;
        if (aIstDatasString != null && aIstDatasString.length() > 0) {
            wPosA = aIstDatasString.indexOf('^');
            if (wPosA > -1 && wPosA < aIstDatasString.length() - 1) {
                wPosB = aIstDatasString.indexOf('^', wPosA + 1);
            }

        }
        return wPosA > -1 && wPosB > -1;
    }

    /**
     * A single caret anywhere is enough; null and empty give false.
     */
    private static boolean isResuTypedString(String aResuTypedString) {
        int wPosA = -1;
        if (aResuTypedString != null && aResuTypedString.length() > 0) {
            wPosA = aResuTypedString.indexOf('^');
        }

        return wPosA > -1;
    }
    
    public static boolean mustSerialiseInfos(int aRemoteProtocolNum)
    {

        // At or above this protocol number the info table travels after the resu bytes.
        return aRemoteProtocolNum>=150065;

    }

    /**
     * Any parse failure, such as spaces around the digits or a value beyond int range, becomes
     * CCommException code 4 with the text in the message.
     */
    private static int validOffset(String aOffset) throws CCommException {
        try {
          return Integer.parseInt(aOffset);
        } catch (Exception e) {
          String wMess = String.format("The given offset is not numeric : [%s]", aOffset);           
          throw new CCommException(4,wMess);
        }
    }
    
    /**
     * Edited fields start at the default kind, type 0 and a null value, and change only through
     * the setters and builders.
     */
    private   EFormatKind   pEditedFormatKind=EFormatKind.defaultKind();
    private   int             pEditedResuTyp =0;
    private   String        pEditedValue=null;

    private   CStructIst pIst = null;
    /**
     * Final, so every constructor assigns it exactly once, and it is never null after
     * construction.
     */
    private final   CNodeArgTblResuAct   pIstInfos ;
    /**
     * Protocol number consulted by serialize; the stream constructor stores protocolVersion here,
     * not aRemoteProtocolNum.
     */
    protected int         pRemoteProtocolNum ;



    public CStructIstDatas(ITracer aTracer, int protocolVersion)
    {
        this(aTracer, true, protocolVersion);
    }



    CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn, int protocolVersion)
    {
        // The cast selects the String overload; a bare null would be ambiguous between the String
        // and byte[] constructors.
        this(aTracer, aTraceThisIstDatasOn, 0,(String ) null, protocolVersion);
    }

     /**
      * Like buildEditedIstDatas(Element), but it stores the resu as the real value through
      * setValue and hands the offset text unchecked to setOffsetX(String).
      */
     @Deprecated
     CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn, Element aElement, int protocolVersion) throws CCommException {
        this(aTracer, aTraceThisIstDatasOn, 0, (String) null, protocolVersion);

        if ( pTracer.isTraceDebugOn() )
        {
          CTraceBuffer wTB = pTracer.popTraceBuffer();
          wTB.appendConstructorName();
          wTB.append(CDomFacilities.toXml(aElement));
          pTracer.trace(this, 9, wTB);
          pTracer.pushTraceBuffer(wTB);
        }
    
        Element wIstElmt = CDomFacilities.getFirstChildElmtByTag(aElement, "adxid");

        if ( wIstElmt != null )
        {
          String wValue = wIstElmt.getTextContent();
          setIst(new CStructIst(pTracer, wValue));
          
        }

        Element wDataElmt = CDomFacilities.getFirstChildElmtByTag(aElement, "resu");

        if ( wDataElmt != null )
        {
          int wResuTyp = CDefXmlTags.xmlAttribTypToResuTyp(wDataElmt.getAttribute("typ"));
          setValue(wResuTyp,CDomFacilities.getFirstTextValue(wDataElmt));
        }

        Element wOffsetElmt = CDomFacilities.getFirstChildElmtByTag(aElement, "offset");

        if ( wOffsetElmt != null )
        {
            setOffsetX(wOffsetElmt.getTextContent());
        }  

    
    }



    public CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn, int aTypeX3, byte[] aBytesValue, int protocolVersion)
    {
        super(aTracer, aTraceThisIstDatasOn, aTypeX3, aBytesValue);
        // Initialise infos
        pRemoteProtocolNum=protocolVersion;
        pIstInfos = new CNodeArgTblResuAct(aTracer, aTraceThisIstDatasOn, protocolVersion);
    }



    /**
     * Parses the resu part at aOffset; when aRemoteProtocolNum calls for infos, parses the info
     * table from the bytes that follow, otherwise the table starts empty.
     */
    CStructIstDatas(ITracer aTracer,
                    boolean aTraceThisIstDatasOn,
                    int aRemoteProtocolNum,
                    byte[] aStream, int aOffset, int aSizeOfArg , int protocolVersion) throws CCommException
    {
        super(aTracer, aTraceThisIstDatasOn, aStream, aOffset, aSizeOfArg);
        pRemoteProtocolNum = protocolVersion;
        if (mustSerialiseInfos(aRemoteProtocolNum))
        {
            // the infos follow the resu part in the stream
            int wResuUnserializeLen = getUnserializeLen();
            aOffset += wResuUnserializeLen;
            aSizeOfArg -=wResuUnserializeLen;
            pIstInfos = new CNodeArgTblResuAct(aTracer, aTraceThisIstDatasOn, aStream, aOffset, aSizeOfArg, protocolVersion);
        }
        else
        {
            pIstInfos = new CNodeArgTblResuAct(aTracer, aTraceThisIstDatasOn, protocolVersion);
        }

    }



    CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn, int aTypeX3, int aIntValue, int protocolVersion)
    {
        super(aTracer, aTraceThisIstDatasOn, aTypeX3, aIntValue);
        pRemoteProtocolNum=protocolVersion;
        pIstInfos = new CNodeArgTblResuAct(aTracer, aTraceThisIstDatasOn, protocolVersion);
    }



    CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn, int aTypeX3, String aStrValue, int protocolVersion)
    {
        super(aTracer, aTraceThisIstDatasOn, aTypeX3, aStrValue);
        pRemoteProtocolNum=protocolVersion;
        pIstInfos = new CNodeArgTblResuAct(aTracer, aTraceThisIstDatasOn, protocolVersion);
    }

     /**
      * Same string parsing as buildEditedIstDatas(String), but fills the plain resu value instead
      * of the edited fields.
      */
     CStructIstDatas(ITracer aTracer, boolean aTraceThisIstDatasOn, String aIstDatasString, int protocolVersion)
     {
       this(aTracer, aTraceThisIstDatasOn, protocolVersion);
       if (isIstDatasString(aIstDatasString)) {
           setIst(buildIstFromIstDatasString(aTracer, aIstDatasString));
           setValueWithTypedString(extractResuTypedStringFromIstDatasString(aIstDatasString));
       } else if (isResuTypedString(aIstDatasString)) {
           //case of a simple typedString
           setValueWithTypedString(aIstDatasString);
       }
     }

   @Deprecated
    public CStructIstDatas(ITracer aTracer, Element aElement, int protocolVersion) throws CCommException
    {
        this(aTracer,true, aElement, protocolVersion);
    }



    public CStructIstDatas(ITracer aTracer, int aTypeX3, byte[] aBytesValue, int protocolVersion)
    {
        this(aTracer, true, aTypeX3, aBytesValue, protocolVersion);
    }



    public CStructIstDatas(ITracer aTracer, int aTypeX3, int aIntValue, int protocolVersion)
    {
        this(aTracer, true, aTypeX3, aIntValue, protocolVersion);
    }



    public CStructIstDatas(ITracer aTracer, int aTypeX3, String aStrValue, int protocolVersion)
    {
        this(aTracer, true, aTypeX3, aStrValue, protocolVersion);
    }
    
    public CStructIstDatas(ITracer aTracer, String aIstDatasString, int protocolVersion) {
        this(aTracer, true, aIstDatasString, protocolVersion);
    }

    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB)
    {
    	 // Order is ist, resu, infos, then the edited fields; addDescrInTB keeps the same order.
    	 CStringFacilities.addInStringDescr(aSB, LIB_IST, pIst);
        super.addDescrInSB(aSB);
        CStringFacilities.addInStringDescr(aSB, LIB_DATAS, pIstInfos);
        CStringFacilities.addInStringDescr(aSB,LIB_HEF, hasEditFormat());
        CStringFacilities.addInStringDescr(aSB,LIB_HRF, hasRoughFormat());
        CStringFacilities.addInStringDescr(aSB,LIB_EV, getEditedValue());
        return aSB;
    }



    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB)
    {
        aTB.appendDescr(LIB_IST, pIst);
        super.addDescrInTB(aTB);
        aTB.appendDescr(LIB_DATAS, pIstInfos);
        aTB.appendDescr(LIB_HEF, hasEditFormat());
        aTB.appendDescr(LIB_HRF, hasRoughFormat());
        aTB.appendDescr(LIB_EV, new String[]{getEditedValue()});
        return aTB;
    }

    

    public int getEditedResuTyp() {
		return pEditedResuTyp;
	}



	public String getEditedValue() {
		return pEditedValue;
	}



	public CStructIst getIst() {
		return pIst;
	}



	@Override
    public int getLengthOfDescr()
    {
        // Used by toStringDescr as the builder's capacity; it counts the resu part and the infos
        // only.
        return super.getLengthOfDescr()+pIstInfos.getLengthOfDescr();
    }



    /**
     * Must match what serialize writes: resu plus infos for protocols at or above 150065.
     * serialize reads pRemoteProtocolNum, so callers must pass that same number for the sizes to
     * agree.
     */
    public int getSerializedLength(int aRemoteProtocolNum)
    {
      int wLength = super.getSerializedLength();
      {

          if (mustSerialiseInfos(aRemoteProtocolNum))
          {
              wLength += pIstInfos.getSerializedLength();
          }
        

      }
      return wLength;
        
    }



	public boolean hasEditFormat() {
		return pEditedFormatKind.isEdit();
	}



    boolean hasInfos()
    {
        // True once the table holds an element, for example after initIstInfosValues.
        return pIstInfos.hasElement(); 
    }



    public boolean hasIst()
    {
        return (pIst != null);
    }



	public boolean hasRoughFormat() {
		return pEditedFormatKind.isRough();
	}



    private  void initIstInfosValues()
    {
        // Resets the table to ISTDATAS_NB_INFOS slots.
        pIstInfos.initValues(ISTDATAS_NB_INFOS);
    }



    public boolean mustApplyFormat() {
		return (hasEditFormat() || hasRoughFormat());
	}



	@Override
    public int serialize(byte[] aStream, int aOffset) 
	{

        // super.serialize returns the offset after the resu bytes; the infos are appended there,
        // and the final offset is returned for the next field.
        aOffset=super.serialize(aStream, aOffset);
        // the infos are only sent to remotes that know them
        if (mustSerialiseInfos(pRemoteProtocolNum)) 
        {
            aOffset =  pIstInfos.serialize(aStream,aOffset);
        }
        
        return aOffset;
    }



	public void setEditedResuTyp(int aEditedResuTyp) {
		this.pEditedResuTyp = aEditedResuTyp;
	}



	public void setEditedValue(String aEditedValue) {
        // For edited type 125, each "\n" becomes "\r\n", so "a\nb" is stored as "a\r\nb".
        if (this.pEditedResuTyp == 125) {
            this.pEditedValue=aEditedValue.replaceAll("\n", "\r\n");
        } else 
        {  
            this.pEditedValue=aEditedValue;
        }
	}



	/**
	 * The type comes from getResuTypFromTypedString; on -1 the type is set to -1 and the whole
	 * string is kept. Otherwise the value is the text after the first caret, or empty when the
	 * type maps to 0 or the caret is last. Example: "X^12" keeps "12", and "X^" keeps "".
	 */
	public void setEditedValueWithTypedString(String aValue, EFormatKind aFormatKind) {
	    int wTypX3 = getResuTypFromTypedString(pTracer, aValue);
        if (wTypX3 != -1) {
            int wPos = aValue.indexOf('^');
            if (wPos > -1) {
                // The type is taken again from the first character, the one before the caret.
                wTypX3 = tdoCharToResuTyp(aValue.charAt(0));
                if (wTypX3 == 0 || wPos + 1 == aValue.length()) {
                    aValue = "";
                } else {
                    aValue = aValue.substring(wPos +1);
                }
            }
        }

        // Type is set before the value so the line-end conversion in setEditedValue sees it.
        setEditedResuTyp(wTypX3);
        setEditedValue(aValue);
        setEditeFormatKind(aFormatKind);
	}



	public void setEditeFormatKind(EFormatKind aEditedFormatKind) {
	    pEditedFormatKind=aEditedFormatKind;
	}



    public void setEditeFormatKind(String aFormatKind) {
        if (aFormatKind != null && aFormatKind.length() > 0)
        {
            // Input is upper-cased before the enum lookup; an unknown name throws
            // IllegalArgumentException from Enum.valueOf.
            setEditeFormatKind(EFormatKind.valueOf(aFormatKind.toUpperCase()));
        }
    }

    public void setIst(CStructIst aIst) {
		pIst = aIst;
	}



    void setOffsetX(int aOffsetX)
    {
        // Zero and negative offsets are ignored. The table is created only when empty, so an
        // existing slot is overwritten in place.
        if (aOffsetX > 0)
        {
            if ( !hasInfos() ) 
            {
                initIstInfosValues();
            }
            pIstInfos.setResuValue(ISTDATAS_IDX_OFFSETX, 46, aOffsetX);           
        }
    }


    void setOffsetX(String aOffsetX)
    {
        // Unlike the int overload, this always reinitialises the table and stores the text as
        // given, even when it is empty or not numeric.
        initIstInfosValues();
        pIstInfos.setResuValue(ISTDATAS_IDX_OFFSETX, aOffsetX);            
    }



    @Override
    public String toStringDescr()
    {
        // The builder is presized with getLengthOfDescr to limit regrowth.
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

}
