/*
 * Formatter that hands field formatting and unformatting to a native library through
 * CFormaterCall, keyed by the integer handle held in pAdxFmtPtr. The constructor loads the library
 * and asks it to build the native object. A non-zero handle is what makes the instance valid, and
 * end releases the native object and resets the handle to zero. Settings are passed to the
 * superclass or stored here, and most are also pushed to the native object when a handle exists. A
 * class-wide counter tracks native objects created and not yet released, and traces report it.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CFormaterJni extends CFormater implements IFormater, ITraversable
{
    /**
     * Label under which handle presence is written in descriptions and under which the counter
     * value is traced at the end of construction.
     */
    static final String LABEL_HAS_ADXFMT = "hasAdxFmt";
    /**
     * Count of native objects created and not yet released across all instances; it changes only
     * through increaseNbAdxFmt and decreaseNbAdxFmt.
     */
    static int          sNbAdxFmt        = 0;

    /**
     * Integer handle of the native object, where zero means none; hasAdxFmt, isValid, formatField
     * and unformatField all test it, setAdxFmtPtr sets it and end resets it to zero.
     */
    int                               pAdxFmtPtr           = 0;
    /**
     * Dynamic formats in the order setNewDynamicFormat received them; null until the first one,
     * which getNbDynamicFormats reports as -1 but descriptions report as 0.
     */
    private ArrayList<CDynamicFormat> pDynamicFormats      = null;
    /**
     * Set by setNewDynamicFormat and setMonthList respectively, cleared together by
     * razModifications, and combined with OR by isModified.
     */
    private boolean                   pModifiedDynamicFormats;
    private boolean                   pModifiedMonthList;
    /**
     * Month names in the order given to setMonthList; null until the first call, then cleared and
     * refilled on each later call.
     */
    private ArrayList<String>         pMonthList           = null;

    /**
     * Java-side copies of the V and Z flags, returned by isVOn and isZOn even when no native
     * object exists.
     */
    boolean pVOn = false;
    boolean pZOn = false;

    //
    // constructeur
    //
    public CFormaterJni(ITracer aTracer)
    {
        // Delegates with module tracing on, so getDllTracer can hand the tracer to the native side
        // when the trace level allows it.
        this(aTracer, true);
    }

    public CFormaterJni(ITracer aTracer, boolean aTracerModuleOn)
    {
        super(aTracer, aTracerModuleOn);
        //
        // initialiser la librairie
        // dans tous les cas, utiliser Throwable pour le catch, car les
        // UnsatisfiedLinkError extends Error et non Exception !!!
        //
        int wNbAdxFmt = getNbAdxFmt(); // pour tracer le bon nbAdxFmt en fin de constructeur
        // The counter is incremented only when loadLibrary and adxFmtConstructor both return
        // without throwing, so wNbAdxFmt then holds the new count; otherwise it keeps the value
        // read before the try and the failure is only traced.
        try
        {
            CFormaterCall.loadLibrary();
            //
            // attention, getDllTracer() renvoi null, si on ne demande pas de trace dans la DLL !
            //
            CFormaterCall.adxFmtConstructor(this, getDllTracer() != null);
            wNbAdxFmt = increaseNbAdxFmt();
        }
        catch(Throwable e)
        {
            pTracer.trace(this, "<init>", e);
        }
        // The level 9 end-of-construction trace reports the count obtained above.
        if(pTracer.traceLevelFilter(9))
        {
            String aComplement = CStringFacilities.toStringDescr(LABEL_HAS_ADXFMT, wNbAdxFmt);

            traceEndConstructor(aComplement);
        }
    }

    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB)
    {
        // Writes handle presence, then the superclass description, then the number of dynamic
        // formats followed by each one's own description; a null list is shown as count 0.
        CStringFacilities.addInStringDescr(aSB, LABEL_HAS_ADXFMT, hasAdxFmt());
        super.addDescrInSB(aSB);
        if(!hasDynamicFormats())
        {
            CStringFacilities.addInStringDescr(aSB, "NbDynFormat", 0);
        }
        else
        {
            int wMax = pDynamicFormats.size();
            CStringFacilities.addInStringDescr(aSB, "NbDynFormat", wMax);
            for(int wI = 0; wI < wMax; wI++)
            {
                pDynamicFormats.get(wI).addDescrInSB(aSB);
            }
        }

        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    {
        // Same layout as addDescrInSB, written into a trace buffer instead.
        aTB.appendDescr(LABEL_HAS_ADXFMT, hasAdxFmt());
        super.addDescrInTB(aTB);
        if(!hasDynamicFormats())
        {
            aTB.appendDescr("NbDynFormat", 0);
        }
        else
        {
            int wMax = pDynamicFormats.size();
            aTB.appendDescr("NbDynFormat", wMax);
            for(int wI = 0; wI < wMax; wI++)
            {
                pDynamicFormats.get(wI).addDescrInTB(aTB);
            }
        }
        return aTB;
    }

    @Override
    public StringBuilder addInstanceInfosInSB(StringBuilder aSB)
    {
        super.addInstanceInfosInSB(aSB);
        // Adds the raw handle and the shared counter after the superclass instance information.
        CStringFacilities.addInStringDescr(aSB, "AdxFmtPtr", pAdxFmtPtr);
        CStringFacilities.addInStringDescr(aSB, "NbAdxFmt", sNbAdxFmt);
        return aSB;
    }

    /**
     * Decrements the shared counter and returns the new value; end calls it only after the native
     * destructor returns normally.
     */
    public synchronized int decreaseNbAdxFmt()
    {
        sNbAdxFmt--;
        return sNbAdxFmt;
    }

    /**
     * libérer les zones allouées par la DLL pour cette instance formater
     */
    @Override
    public void end()
    {
        // Does nothing when there is no handle, so calls after the first release are no-ops.
        if(hasAdxFmt())
        {
            try
            {
                // The counter is decremented only if the destructor returns without throwing.
                CFormaterCall.adxFmtDestructor(this);
                int wNbAdxFmt = decreaseNbAdxFmt();
                if(pTracer.traceLevelFilter(9))
                {
                    CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName("end");
                    wTB.appendDescr("NbAdxFmt", wNbAdxFmt);
                    pTracer.trace(this, 1, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }
            }
            catch(Exception e)
            {
                pTracer.trace(this, "end", e);
            }
            // The handle is cleared even when the destructor throws, so the instance is invalid
            // afterwards and end never calls the destructor twice.
            pAdxFmtPtr = 0;
        }
    }

    /**
     * libérer l'objet natif si besoin est
     */
    @Override
    public void finalize()
    {
        // Releases the native object when the garbage collector finalizes an instance whose end
        // was never called.
        if(hasAdxFmt())
        {
            end();
        }
    }

    /**
     * Formatage d'un champ. call JNI
     */
    @Override
    public String formatField(IFormat aFormat, String aValue, boolean aRoughData) throws Exception
    {
        // Refuses to reach the native side without a handle; otherwise the format's string form,
        // the value and the raw-data flag are sent and the native result is returned.
        if(!hasAdxFmt())
        {
            throw new Exception("AdxFmt object not initialized");
        }
        return CFormaterCall.formatField(this, aFormat.getString(), aValue, aRoughData);
    }

    public int getAdxFmtPtr()
    {
        // Console trace, when enabled, labels this access as a callback.
        if(hasTraceConsole())
        {
            traceConsole(CStringFacilities.sprintf("CallBack -> getAdxFmtPtr - Ptr=[%s]", String.valueOf(pAdxFmtPtr)));
        }
        return pAdxFmtPtr;
    }

    @Override
    public ITracer getDllTracer()
    {
        // Returns the tracer only when one exists, module tracing is on and level 9 passes; the
        // null returned otherwise becomes a false flag for the native constructor.
        if((pTracer != null) && pTracerModuleOn && pTracer.traceLevelFilter(9))
        {
            return pTracer;
        }
        return null;
    }

    @Override
    public int getKind()
    {
        return 1;
    }

    /**
     * @return the sNbAdxFmt
     */
    public synchronized int getNbAdxFmt()
    {
        return sNbAdxFmt;
    }

    @Override
    int getNbDynamicFormats()
    {
        // -1 separates no list yet from a list with entries; the list only grows and gets an entry
        // as soon as it is created, so e.g. after two setNewDynamicFormat calls this returns 2.
        return hasDynamicFormats() == true ? pDynamicFormats.size() : -1;
    }

    public boolean hasAdxFmt()
    {
        return pAdxFmtPtr != 0;
    }

    @Override
    public boolean hasDynamicFormats()
    {
        return pDynamicFormats != null;
    }

    @Override
    public boolean hasModifiedDynamicFormats()
    {
        return pModifiedDynamicFormats;
    }

    @Override
    public boolean hasModifiedMonthList()
    {
        return pModifiedMonthList;
    }

    public synchronized int increaseNbAdxFmt()
    {
        sNbAdxFmt++;
        return sNbAdxFmt;
    }

    @Override
    public boolean isModified()
    {

        return hasModifiedMonthList() || hasModifiedDynamicFormats();
    }

    @Override
    public boolean isValid()
    {
        return hasAdxFmt();
    }

    @Override
    public boolean isVOn()
    {
        return pVOn;
    }

    @Override
    public boolean isZOn()
    {
        return pZOn;
    }

    @Override
    public void razModifications()
    {
        // Only the two flags are cleared; stored month names, dynamic formats and native settings
        // are kept.
        super.traceRazModifications();
        pModifiedDynamicFormats = false;
        pModifiedMonthList = false;
    }

    public void setAdxFmtPtr(int aAdxFmtPtr)
    {
        // The handle is stored before tracing so the console message shows the new value.
        pAdxFmtPtr = aAdxFmtPtr;
        if(hasTraceConsole())
        {
            traceConsole(CStringFacilities.sprintf("CallBack -> setAdxFmtPtr - Ptr=[%s]", String.valueOf(pAdxFmtPtr)));
        }
    }

    @Override
    public void setMonthList(String aMonthList) throws Exception
    {
        // Splits on semicolons, e.g. "jan;feb;mar" gives three names; StringTokenizer skips empty
        // tokens, so "jan;;feb" gives two.
        StringTokenizer wST = new StringTokenizer(aMonthList, ";");
        int wLen = wST.countTokens();
        String[] wList = new String[wLen];

        for(int wI = 0; wI < wLen; wI++)
        {
            wList[wI] = wST.nextToken();
        }
        setMonthList(wList);
    }

    @Override
    public void setMonthList(String[] aMonthList) throws Exception
    {
        // One list is reused across calls, and each call replaces its content rather than
        // appending.
        if(pMonthList == null)
        {
            pMonthList = new ArrayList<String>(12);
        }
        else
        {
            pMonthList.clear();
        }

        // No length check here, so any count is stored; the index traced per name is 1-based
        // because wI is incremented before the call, e.g. the first name is traced with 1.
        int wMax = aMonthList.length;
        traceSetMonthList(wMax);
        for(int wI = 0; wI < wMax;)
        {
            String wMonthName = aMonthList[wI];
            pMonthList.add(wMonthName);
            traceSetMonthList(++wI, wMonthName);
        }
        // Only the Java list changes here; this method sends nothing to the native object.
        pModifiedMonthList = true;
    }

    @Override
    public void setNewDynamicFormat(String aCode, String aFormat, String aComplement) throws Exception
    {
        // The format is kept locally even without a native object, and a repeated code is appended
        // again rather than replacing the earlier entry.
        super.traceSetNewDynamicFormat(aCode, aFormat, aComplement);

        if(pDynamicFormats == null)
            pDynamicFormats = new ArrayList<CDynamicFormat>();
        pDynamicFormats.add(new CDynamicFormat(pTracer, aCode, aFormat, aComplement));
        pModifiedDynamicFormats = true;
        // enregistrer aussi le format dans l'instance de la DLL
        setOneDynamicFormat(aCode, aFormat, aComplement);
    }

    private void setOneDynamicFormat(String aCode, String aFormat, String aComplement) throws Exception
    {
        // Skipped without a handle, so formats added while the handle is zero reach only the Java
        // list.
        if(hasAdxFmt())
        {
            CFormaterCall.setNewDynamicFormat(this, aCode, aFormat, aComplement);
        }
    }

    @Override
    public void setOneMonth(int aIdx, String aMonthName)
    {
        // Sends one month straight to the native side, with no handle check and without touching
        // pMonthList or its modified flag.
        CFormaterCall.setMonthList(this, aIdx, aMonthName);
    }

    @Override
    public void setUserDateFormat(int aOrdre, String aSeparator, int aDatePivot) throws Exception
    {
        // The superclass records the setting first and the native call follows only when a handle
        // exists; the separator setters below keep the same order.
        super.setUserDateFormat(aOrdre, aSeparator, aDatePivot);

        if(hasAdxFmt())
        {
            CFormaterCall.setUserDateFormat(this, aOrdre, aSeparator, aDatePivot);
        }
    }

    @Override
    public void setUserDecimalSep(String aSeparator) throws Exception
    {
        super.setUserDecimalSep(aSeparator);
        if(hasAdxFmt())
        {
            CFormaterCall.setUserDecimalSep(this, aSeparator);
        }
    }

    @Override
    public void setUserThousandSep(String aSeparator) throws Exception
    {
        super.setUserThousandSep(aSeparator);
        if(hasAdxFmt())
        {
            CFormaterCall.setUserThousandSep(this, aSeparator);
        }
    }

    @Override
    public void setVOn(boolean aVOn) throws Exception
    {
        super.traceSetVOn(aVOn);
        // The flag is stored before the native call, so it reflects the request even with no
        // handle or a failing native call; the native side takes separate on and off calls.
        pVOn = aVOn;

        if(hasAdxFmt())
        {
            if(aVOn)
                CFormaterCall.setVOn(this);
            else
                CFormaterCall.setVOff(this);
        }
    }

    @Override
    public void setZOn(boolean aZOn) throws Exception
    {
        super.traceSetZOn(aZOn);
        // Same order as setVOn, applied to the Z flag.
        pZOn = aZOn;
        if(hasAdxFmt())
        {
            if(aZOn)
                CFormaterCall.setZOn(this);
            else
                CFormaterCall.setZOff(this);
        }
    }

    @Override
    public boolean traverseMonth(ITraverser aTraverser)
    {
        // Visits month names with their 0-based index and returns true at the first one the
        // traverser accepts; returns false for a null list or a full pass.
        if(pMonthList != null)
        {

            int wMax = pMonthList.size();
            for(int wI = 0; wI < wMax; wI++)
            {
                String wMonth = pMonthList.get(wI);
                if(aTraverser.doWhenTraverse(wMonth, wI))
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean traverseChilds(ITraverser aTraverser)
    {
        // Same stop-at-first-true walk, over the dynamic formats.
        if(hasDynamicFormats())
        {

            int wMax = pDynamicFormats.size();
            for(int wI = 0; wI < wMax; wI++)
            {
                CDynamicFormat wEntry = pDynamicFormats.get(wI);
                if(aTraverser.doWhenTraverse(wEntry, wI))
                    return true;
            }
        }
        return false;
    }

    @Override
    public String unformatField(IFormat aFormat, String aValue, boolean aRoughData) throws Exception
    {
        // Native inverse of formatField, with the same handle check.
        if(!hasAdxFmt())
        {
            throw new Exception("AdxFmt object not initialized");
        }
        return CFormaterCall.unformatField(this, aFormat.getString(), aValue, aRoughData);
    }

    @Override
    public boolean inputCheckChar(IFormat aFormat, char aChar) throws Exception
    {
        // Accepts every character without checking it.
        return true;
    }

    @Override
    public String inputGetFocusInValue(IFormat aFormat, String aDisplayedValue) throws Exception
    {
        // On focus in, the displayed text is unformatted to its raw form, and on focus out the
        // input is formatted for display; both pass false as the raw-data flag and throw when
        // there is no handle.
        return unformatField(aFormat, aDisplayedValue, false);
    }

    @Override
    public String inputGetFocusOutValue(IFormat aFormat, String aInputValue) throws Exception
    {
        return formatField(aFormat, aInputValue, false);
    }

}
