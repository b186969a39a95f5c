/*
 * Abstract base class for the formatter kinds. It holds the tracer, the console-trace flag and the
 * module-trace flag, and it supplies the trace helpers that subclasses call before they pass each
 * setting change to their own formatter. Each helper borrows a buffer from the tracer with
 * popTraceBuffer, fills it, sends it through trace and hands it back with pushTraceBuffer. A
 * helper does nothing unless the tracer's level filter passes. Subclasses extend addDescrInSB and
 * addDescrInTB by calling the base version first and then appending their own data. Formatting and
 * unformatting both end in the two abstract three-argument methods, and the wrapper methods choose
 * the rough-data flag.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

public abstract class CFormater implements ITraceDescriber {
    /**
     * These kind codes are what getKind returns. getKindLabel and the factory test only for
     * FORMATER_JAVA, so any other code is labelled and built as JNI.
     */
    public final static int FORMATER_JNI        = 1;

    public final static int FORMATER_JAVA       = 2;

    public static final String LABEL_FORMATER_JNI = "JNI";
    public static final String LABEL_FORMATER_JAVA = "JAVA";

    /**
     * Keys written by addDescrInSB and addDescrInTB. LABEL_TRACECONSOLE is also the key that
     * setTraceConsole logs.
     */
    final static String LABEL_KIND              = "Typ";
    final static String LABEL_TRACECONSOLE      = "TraceConsole";
    final static String LABEL_TRACERMODULEON    = "TracerModuleOn";
    final static String LABEL_NB_DYN_FMT        = "NbDynFormat";

    final static String MESS_NO_CPPOBJ = "AdxFmt object not initialized";

    final static String MESS_TRACE_SETADXFMTPTR = "CallBack -> setAdxFmtPtr - Ptr=[%s]";
    final static String MESS_TRACE_GETADXFMTPTR = "CallBack -> getAdxFmtPtr - Ptr=[%s]";

    /**
     * Keys and method names that the trace helpers below and the subclasses write into trace
     * buffers.
     */
    final static String LIB_FORMAT                  = "Format";
    final static String LIB_ROUGH_VALUE             = "RoughValue";
    final static String LIB_HAS_NEW_DYN_FMT         = "HasModifiedDynamicFormats";
    final static String LIB_MONTH                   = "Month";
    final static String LIB_NB_MONTH                = "NbMonths";
    final static String LIB_NB_DYN_FMT              = "NbDynamicFormats";
    final static String LIB_ADXFMT_NB               = "NbAdxFmt";
    final static String LIB_ADXFMT_PTR              = "AdxFmtPtr";

    final static String LIB_METHOD_CONSTRUCTOR       = "new";
    final static String LIB_METHOD_DESTRUCTOR        = "finalize";

    final static String LIB_METHOD_RAZ_MODIFS           = "razModifications";
    final static String LIB_METHOD_SET_MONTHLIST        = "setMonthList";
    final static String LIB_METHOD_SET_NEW_DYN_FMT      = "setNewDynamicFormat";
    final static String LIB_METHOD_SET_USERDATEFMT      = "setUserDateFormat";
    final static String LIB_METHOD_SET_DECIMALSEP       = "setUserDecimalSep";
    final static String LIB_METHOD_SET_THOUSANDSEP      = "setUserThousandSep";
    final static String LIB_METHOD_SET_VON              = "setVOn";
    final static String LIB_METHOD_SET_ZON              = "setZOn";

    final static String LIB_METHOD_END              = "end";
    final static String LIB_METHOD_SET_TRACECONSOLE = "setTraceConsole";
    final static String LIB_METHOD_FORMAT_ROUGH_DATA    = "formatRoughData";

    /**
     * The constructor sets this flag from the tracer's level-10 filter, and after that only
     * setTraceConsole changes it. Subclasses read it through hasTraceConsole.
     */
    private boolean pTraceConsole = false;
    ITracer pTracer;
    boolean pTracerModuleOn = false;

    /**
     * Module tracing is on by default.
     */
    public CFormater(ITracer aTracer) {
        this(aTracer, true);
    }

    /**
     * aTracer must be non-null, because its level filter is called at once and every trace helper
     * dereferences pTracer without a check. Subclass fields are not yet initialized while this
     * runs, so subclasses log their construction afterwards through traceEndConstructor.
     */
    public CFormater(ITracer aTracer, boolean aTracerModuleOn) {
        super();
        pTracer = aTracer;
        pTracerModuleOn = aTracerModuleOn;

        setTraceConsole(aTracer.traceLevelFilter(10));
    }


    void traceEndConstructor() {
        traceEndConstructor(null);
    }

    /**
     * Runs only when the level-9 filter passes. The buffer gets the constructor name, then the
     * complement if it is non-null, then the description from the possibly overridden
     * addDescrInTB. It is traced at level 1.
     */
    void traceEndConstructor(String aComplement) {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();

            if (aComplement!=null)
                wTB.append(aComplement);

            this.addDescrInTB(wTB);

            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }


    public StringBuilder addDescrInSB(StringBuilder aSB) {

        // The kind is always written. Each of the two flags is written only when it is true, so a
        // false flag leaves no entry.
        CStringFacilities.addInStringDescr(aSB, LABEL_KIND, getKindLabel());

        if (hasTraceConsole()) {
            CStringFacilities.addInStringDescr(aSB, LABEL_TRACECONSOLE, pTraceConsole);
        }

        if (hasTracerModuleOn()) {
            CStringFacilities.addInStringDescr(aSB, LABEL_TRACERMODULEON, pTracerModuleOn);
        }

        return aSB;
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {

        aTB.appendDescr(LABEL_KIND, new String[] {getKindLabel()});
        if (hasTraceConsole()) {
            aTB.appendDescr(LABEL_TRACECONSOLE, pTraceConsole);
        }

        if (hasTracerModuleOn()) {
            aTB.appendDescr(LABEL_TRACERMODULEON, pTracerModuleOn);
        }

        return aTB;
    }


    /**
     * Pads the builder with spaces to at least 25 characters, counting anything it already held
     * before the call. For example, 18 characters after the class name and code get 7 spaces; 25
     * or more get none.
     */
    public StringBuilder addInstanceInfosInSB(StringBuilder aSB) {

        CStringFacilities.addClasseNameAndCodeInSB(aSB, this);

        int wLength = aSB.length();
        if (wLength < 25) {
            aSB.append(CStringFacilities.buildStringFromChar(' ', 25 - wLength));
        }

        return aSB;
    }

    public abstract void end();

    /**
     * Formats with the rough-data flag off. formatRoughData passes true to the same abstract
     * method.
     */
    public String formatField(IFormat aFormat, String aValue) throws Exception {
        return formatField(aFormat, aValue, false);
    }

    public abstract String formatField(IFormat aFormat, String aValue, boolean aRoughData) throws Exception;

    public String formatRoughData(IFormat aFormat, String aValue) throws Exception {
        return formatField(aFormat, aValue, true);
    }

    /**
     * Returns the tracer only when module tracing is on, a tracer is set and its level-9 filter
     * passes. In every other case it returns null, so callers must handle null.
     */
    public ITracer getDllTracer() {
        if (pTracerModuleOn && pTracer != null) {
            if (pTracer.traceLevelFilter(9))
                return pTracer;
            else
                return null;
        }
        else
            return null;
    }

    public abstract int getKind();

    public String getKindLabel() {
        return (getKind() == FORMATER_JAVA) ? LABEL_FORMATER_JAVA : LABEL_FORMATER_JNI;
    }

    /**
     * Gives the starting capacity used by toStringDescr: 32, or 544 (32 + 512) when
     * hasDynamicFormats is true. This is only a size hint, and a longer description still grows
     * the builder.
     */
    public int getLengthOfDescr() {
        final int WLENGTH = 32;
        final int WLENGTH_WITH_DYNAMIC_FORMATS = 512;
        int wLength = WLENGTH;
        if (hasDynamicFormats()) {
            wLength = WLENGTH + WLENGTH_WITH_DYNAMIC_FORMATS;
        }
        return wLength;
    }

    boolean hasTraceConsole() {
        return pTraceConsole;
    }

    boolean hasTracerModuleOn() {
        return pTracerModuleOn;
    }

    /**
     * True when either the month list or the dynamic formats have changed. The month check runs
     * first and short-circuits the second.
     */
    public boolean isModified() {
        return hasModifiedMonthList() || hasModifiedDynamicFormats();
    }

    public abstract boolean hasDynamicFormats();

    public abstract boolean hasModifiedDynamicFormats();

    public abstract boolean hasModifiedMonthList();

    /**
     * This helper filters and traces at level 1, while most of the others use level 9.
     */
    void traceRazModifications() {
        if (pTracer.traceLevelFilter(1)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(CFormater.LIB_METHOD_RAZ_MODIFS);

            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    void traceSetMonthList(int aNbMonth) {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(CFormater.LIB_METHOD_SET_MONTHLIST);
            wTB.appendDescr(CFormater.LIB_NB_MONTH, aNbMonth);

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    void traceSetMonthList(int aMonthIdx, String aMonthName) {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(CFormater.LIB_METHOD_SET_MONTHLIST);
            wTB.appendDescr(CFormater.LIB_MONTH, aMonthIdx, aMonthName);

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }


    /**
     * Logs the modified-dynamic-formats flag and the current count, which is computed through
     * getNbDynamicFormats.
     */
    void traceSetNewDynamicFormat(String aCode, String aFormat, String aComplement) {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(CFormater.LIB_METHOD_SET_NEW_DYN_FMT);
            wTB.appendDescr(CFormater.LIB_HAS_NEW_DYN_FMT, hasModifiedDynamicFormats());
            wTB.appendDescr(CFormater.LIB_NB_DYN_FMT, getNbDynamicFormats());

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Subclasses compute this count on demand. In the code shown, it is called only after the
     * level-9 filter has passed.
     */
    abstract int getNbDynamicFormats();

    /**
     * The flag is stored before the filter check, so it changes even when nothing is logged.
     */
    public void setTraceConsole(boolean aTraceConsole) {
        pTraceConsole = aTraceConsole;
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(CFormater.LIB_METHOD_SET_TRACECONSOLE);
            wTB.appendDescr(CFormater.LABEL_TRACECONSOLE, pTraceConsole);

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }


    /**
     * These base setters only log the values. Subclasses call them first and then apply the values
     * to their own formatter.
     */
    public void setUserDateFormat(int aOrdre, String aSeparator, int aDatePivot) throws Exception {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(CFormater.LIB_METHOD_SET_USERDATEFMT);
            wTB.appendDescr("Ordre", aOrdre);
            wTB.appendDescr("Separator", new String[]{aSeparator});
            wTB.appendDescr("DatePivot", aDatePivot);

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    public void setUserDecimalSep(String aSeparator) throws Exception {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(CFormater.LIB_METHOD_SET_DECIMALSEP);
            wTB.appendDescr("Separator", new String[]{aSeparator});

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    public void setUserThousandSep(String aSeparator) throws Exception {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(CFormater.LIB_METHOD_SET_THOUSANDSEP);
            wTB.appendDescr("Separator", new String[]{aSeparator});

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Only logs the requested state; the subclass applies the change itself.
     */
    void traceSetVOn(boolean aVOn) throws Exception {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(CFormater.LIB_METHOD_SET_VON);
            wTB.appendDescr("aVOn", aVOn);

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    void traceSetZOn(boolean aZOn) throws Exception {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(CFormater.LIB_METHOD_SET_ZON);
            wTB.appendDescr("aZOn", aZOn);

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Builds a new description string, sized by getLengthOfDescr, through the possibly overridden
     * addDescrInSB.
     */
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

    /**
     * Writes straight to standard output and does not go through the tracer.
     */
    void traceConsole(String aLine) {
        System.out.println(aLine);
    }
    /**
     * Unformats with the rough-data flag off. unformatToRoughData makes the same call with the
     * flag on.
     */
    public String unformatField(IFormat aFormat, String aValue) throws Exception {
        return unformatField(aFormat, aValue, false);
    }

    public abstract String unformatField(IFormat aFormat, String aValue, boolean aRoughData)
            throws Exception;

    public String unformatToRoughData(IFormat aFormat, String aValue) throws Exception {
        return unformatField(aFormat, aValue, true);
    }
}
