/*
 * A Java formatter that forwards every formatting, input and setting call to the single
 * CJFmtFormater held in pJFormater. For setting changes, it first calls the matching base trace
 * helper or base setter and then applies the change to the delegate, so the log entry comes before
 * the change. Descriptions combine the base description with the delegate's own. Traversals and
 * the dynamic-format count walk the delegate's children.
 */
package com.ixvodex.x3.formater;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.formaterJ.CJFmtFormater;

public class CFormaterJava extends CFormater implements IFormater {

    /**
     * This field is initialized only after the base constructor returns, so it is still null while
     * CFormater's constructor runs. It is set before traceEndConstructor is called here.
     */
    CJFmtFormater pJFormater = new CJFmtFormater();

    /**
     * A visitor that counts every doWhenTraverse callback it receives. Its total depends on how
     * many callbacks the delegate's traversal makes.
     */
    class CDynFmtCounter extends CTraverser implements ITraverser {
        int pNb = 0;

        @Override
        public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
            pNb++;
            return false;
        }

        int getNbDynFmt() {
            return pNb;
        }
    }

    public CFormaterJava(ITracer aTracer) {
        this(aTracer, true);
    }
    /**
     * Construction is logged only after super and the field initializers have run, so the logged
     * description includes the delegate.
     */
    public CFormaterJava(ITracer aTracer, boolean aTracerModuleOn) {
        super(aTracer, aTracerModuleOn);
        traceEndConstructor();
    }

    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {

        super.addDescrInSB(aSB);
        pJFormater.addDescrInSB(aSB);

        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {

        super.addDescrInTB(aTB);
        // The delegate's description goes into the trace buffer as one appended string, while
        // addDescrInSB lets the delegate write into the builder itself.
        aTB.append(pJFormater.toStringDescr());

        return aTB;
    }

    @Override
    public StringBuilder addInstanceInfosInSB(StringBuilder aSB) {
        super.addInstanceInfosInSB(aSB);

        return aSB;
    }

    @Override
    public void end() {
        pJFormater.end();
    }

    @Override
    public String formatField(IFormat aFormat, String aValue, boolean aRoughData) throws Exception {
        return pJFormater.formatField(aFormat, aValue, aRoughData);
    }

    /**
     * An overload that takes the format as a string instead of an IFormat and passes it unchanged
     * to the delegate.
     */
    public String formatField(String aFmt, String aValue, boolean aRoughData) throws Exception {
        return pJFormater.formatField(aFmt, aValue, aRoughData);
    }

    @Override
    public int getKind() {
        return CFormater.FORMATER_JAVA;
    }

    /**
     * Each call runs a full traversal of the delegate's children, so the cost grows with how many
     * there are.
     */
    @Override
    int getNbDynamicFormats() {
        CDynFmtCounter wDynFmtCounter = new CDynFmtCounter();
        this.traverseChilds(wDynFmtCounter);
        return wDynFmtCounter.getNbDynFmt();
    }

    public boolean hasDynamicFormats() {
        return pJFormater.hasDynamicFormats();
    }

    @Override
    public boolean hasModifiedDynamicFormats() {
        return pJFormater.hasModifiedDynamicFormats();
    }

    @Override
    public boolean hasModifiedMonthList() {
        return pJFormater.hasModifiedMonthList();
    }

    public boolean inputCheckChar(IFormat aFormat, char aChar) throws Exception {
        return pJFormater.inputCheckChar(aFormat, aChar);
    }

    public String inputGetFocusInValue(IFormat aFormat, String aDisplayedValue) throws Exception {
        return pJFormater.inputGetFocusInValue(aFormat, aDisplayedValue);
    }

    public String inputGetFocusOutValue(IFormat aFormat, String aInputValue) throws Exception {
        return pJFormater.inputGetFocusOutValue(aFormat, aInputValue);
    }

    public boolean isValid() {
        return pJFormater.isValid();
    }

    @Override
    public boolean isVOn() {
        return pJFormater.isVOn();
    }

    @Override
    public boolean isZOn() {
        return pJFormater.isZOn();
    }

    @Override
    public void razModifications() {
        // The call is logged before the delegate clears its modification state.
        super.traceRazModifications();
        pJFormater.razModifications();
    }

    @Override
    public void setMonthList(String aMonthList) throws Exception {
        // The traced count is the number of ';' separators plus one. For example, "Jan;Feb;Mar"
        // has 2 separators and is logged as 3.
        int wSize = CStringFacilities.countChar(';', aMonthList);
        super.traceSetMonthList(wSize + 1);
        pJFormater.setMonthList(aMonthList);
    }

    @Override
    public void setMonthList(String[] aMonthList) throws Exception {
        // The array must be non-null, because its length is read before the call is passed to the
        // delegate.
        super.traceSetMonthList(aMonthList.length);
        pJFormater.setMonthList(aMonthList);
    }

    @Override
    public void setNewDynamicFormat(String aCode, String aFormat, String aComplement) throws Exception {
        super.traceSetNewDynamicFormat(aCode, aFormat, aComplement);
        pJFormater.setNewDynamicFormat(aCode, aFormat, aComplement);
    }

    @Override
    public void setOneMonth(int aIdx, String aMonth) throws Exception {
        // No trace is written when a single month is changed.
        pJFormater.setOneMonth(aIdx, aMonth);
    }

    @Override
    public void setUserDateFormat(int aOrdre, String aSeparator, int aDatePivot) throws Exception {
        // The base setter only logs; the delegate applies the setting.
        super.setUserDateFormat(aOrdre, aSeparator, aDatePivot);
        pJFormater.setUserDateFormat(aOrdre, aSeparator, aDatePivot);
    }

    @Override
    public void setUserDecimalSep(String aSeparator) throws Exception {
        super.setUserDecimalSep(aSeparator);
        pJFormater.setUserDecimalSep(aSeparator);
    }

    @Override
    public void setUserThousandSep(String aSeparator) throws Exception {
        super.setUserThousandSep(aSeparator);
        pJFormater.setUserThousandSep(aSeparator);
    }

    @Override
    public void setVOn(boolean aVOn) throws Exception {
        // The requested value is logged before the delegate applies it.
        super.traceSetVOn(aVOn);
        pJFormater.setVOn(aVOn);
    }

    @Override
    public void setZOn(boolean aZOn) throws Exception {
        super.traceSetZOn(aZOn);
        pJFormater.setZOn(aZOn);
    }


    @Override
    public boolean traverseChilds(ITraverser aTraverser) {
        return pJFormater.traverseChilds(aTraverser);
    }

    @Override
    public boolean traverseMonth(ITraverser aTraverser) {
        return pJFormater.traverseMonth(aTraverser);
    }


    public String unformatField(IFormat aFormat, String aValue, boolean aRoughData) throws Exception {
        return pJFormater.unformatField(aFormat, aValue, aRoughData);
    }

    public String unformatField(String aFormat, String aValue, boolean aRoughData) throws Exception {
        return pJFormater.unformatField(aFormat, aValue, aRoughData);
    }

}
