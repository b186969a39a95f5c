/*
 * Formats and unformats field values from format descriptor strings, using separator, date,
 * month-name and V/Z settings that parsed formats read back through the IJFmtContext callbacks.
 * Callers configure it first with the set... methods. formatField, unformatField and the
 * focus-in/focus-out input methods then run checkInitialized, which rejects the call unless a
 * valid month list, a date order and a date pivot are set. Parsed CJFmtFormat objects are built by
 * CJFmtFormat.newFormat with this formatter as context. They are cached per descriptor string, in
 * separate tables for display and input formats, and also stored on IFormat objects so repeat
 * calls skip the lookup.
 */
package com.ixvodex.x3.formaterJ;

import com.ixvodex.util.ITraverser;
import com.ixvodex.x3.formater.IFormat;
import com.ixvodex.x3.formater.IFormater;
import com.ixvodex.x3.formaterJ.ctrl.CJFmtCtrl;

import java.util.Hashtable;

public class CJFmtFormater
    extends CJFmtObject
    implements IJFmtContext, IFormater, IJFmtFormater
{
    //===================================================
    // LABELS
    //===================================================
    final static String LABEL_KIND        = "Typ" ;
    /**
     * Labels used as keys when addDescrInSB writes each setting as a label/value pair.
     */
    final static String LABEL_VON         = "VOn" ;
    final static String LABEL_ZON         = "ZOn" ;
    final static String LABEL_DECSEP      = "DecimalSep" ;
    final static String LABEL_THOUSANDSEP = "ThousandSep" ;
    final static String LABEL_DATEORDER   = "DateOrder" ;
    final static String LABEL_DATESEP     = "DateSep." ;
    final static String LABEL_DATEPIVOT   = "DatePivot" ;
    final static String LABEL_MONTHS      = "MonthsList" ;

    //======================================================
    // VERSION
    //======================================================
    public final static String VERSION   = "X3WebJuliet" ;
    public final static String BUILD_DATE = "Tuesday, 2008 january 01 at 12:00:00" ;


    public final static String BUILD_NUM = "Juliet-2008,01,01-12:00:00" ;
    //======================================================


    //==================================================
    // FIELDS
    //==================================================
    private boolean           pVOn              = false ;
    private boolean           pZOn              = false ;
    /**
     * NULL_CHAR here means there is no thousand separator; setUserThousandSep stores it for a null
     * or empty argument, and hasFmtCtxThousandSep tests for it.
     */
    private Character         pThousandSep      = NULL_CHAR ;
    private Character         pDecimalSep       = new Character('.') ;
    /**
     * pDateOrder and pDatePivot stay NULL_INT until setUserDateFormat runs; checkInitialized
     * rejects formatting while either is unset, although the fmtCtx getters fall back to defaults.
     */
    private Integer           pDateOrder        = NULL_INT ;
    private Character         pDateSeparator    = NULL_CHAR ;
    private Integer           pDatePivot        = NULL_INT ;
    /**
     * Must hold a valid list (loaded through setMonthList or setOneMonth) before any format or
     * unformat call passes checkInitialized.
     */
    private CJFmtMonthList    pMonthList        = new CJFmtMonthList() ;
    /**
     * Dynamic format controls registered through setNewDynamicFormat; fmtCtxGetFmtCtrl consults
     * them only after the standard controls.
     */
    private CJFmtFomatDynList pFmtCtrlDynList   = new CJFmtFomatDynList() ;
    /**
     * Parsed formats keyed by descriptor: this table holds display formats built with the input
     * flag false, and pFmtInputList holds input formats built with true. Hashtable rejects null
     * keys, so a null descriptor throws NullPointerException.
     */
    private Hashtable<String,CJFmtFormat>      pFmtDescrList     = new Hashtable<String ,CJFmtFormat>() ;
    private Hashtable<String,CJFmtFormat>      pFmtInputList     = new Hashtable<String ,CJFmtFormat>() ;

    //==================================================

    protected void  checkInitialized() throws Exception {
        // Collects every missing setting before throwing, so one CJFmtException lists all the
        // problems at once.
        StringBuilder wMsg = new StringBuilder() ;
        if (!pMonthList.isValid())
            wMsg.append("- Months list not valid [" + pMonthList.toString() + "\n") ;
        if (pDecimalSep==NULL_CHAR)
            wMsg.append("- Decimal separator not initialized\n") ;
        if (pDatePivot==NULL_INT)
            wMsg.append("- Pivot date not initialized\n") ;
        if (pDateOrder==NULL_INT)
            wMsg.append("- Date order not initialized\n") ;
        // errorPost always throws, so a non-empty message aborts the format or unformat call that
        // asked for the check.
        if (wMsg.length()!=0)
            errorPost("!! FORMATER NOT VALID !!!\n" + wMsg ) ;
    }

    public CJFmtFormat      getFmtFormat(IFormat aFormat) throws Exception {
        CJFmtFormat wResult = null ;
        // errorPost throws, so a null aFormat never reaches the dereference below.
        if (aFormat==null)
            errorPost("Null format object") ;

        // A format already parsed is kept on the IFormat object itself; otherwise it is resolved
        // by its descriptor string and stored back, so later calls with the same object skip the
        // table lookup.
        if (aFormat.jFmtHasFormat())
            wResult = aFormat.jFmtGetFormat() ;
        else {
            wResult = getFmtFormat(aFormat.getString()) ;
            aFormat.jFmtStoreFormat(wResult) ;
        }

        return wResult ;
    }

    public CJFmtFormat      getFmtFormat(String aDescr) throws Exception {
        // On a cache miss the format is built once with the input flag false and kept for every
        // later caller using the same descriptor.
        CJFmtFormat wFormat = pFmtDescrList.get(aDescr) ;
        if (wFormat==null) {
            wFormat = CJFmtFormat.newFormat(aDescr,this,false) ;
            pFmtDescrList.put(aDescr,wFormat) ;
        }
        return wFormat ;
    }
    public String           formatField(String aFmt, String aValue, boolean aX3Data) throws Exception {
        // Throws before any parsing if the month list, date order or pivot is missing.
        checkInitialized() ;
        return getFmtFormat(aFmt).formatField(this, aValue, aX3Data) ;
    }

    public String           unformatField(String aFmt, String aValue, boolean aX3Data) throws Exception {
        checkInitialized() ;
        return getFmtFormat(aFmt).unformatField(this, aValue, aX3Data) ;

    }

    /**
     * Always throws; every caller relies on this to stop after an error.
     */
    public void             errorPost(String aMsg) throws CJFmtException {
        throw new CJFmtException(aMsg) ;
    }

    public void             toConsole(String aMsg) {
        System.out.println(aMsg) ;

    }

    // ###################################################
    // ###################################################
    // IJFmtContext
    // ###################################################
    // ###################################################
    public boolean fmtCtxIsVOn() {
        return isVOn() ;
    }
    public boolean fmtCtxDateIsZOn() {
        return isZOn() ;
    }
    public String  fmtCtxGetMonth(int aMonth) {
        return pMonthList.getMonth(aMonth) ;
    }
    public Integer fmtCtxGetMonth(String aMonth) {
        return pMonthList.getMonthRank(aMonth) ;
    }
    public Character fmtCtxThousandSep() {
        return pThousandSep ;
    }
    public boolean hasFmtCtxThousandSep() {
        return pThousandSep!=NULL_CHAR ;
    }
    public char        fmtCtxDecimalSep() {
        // The getters below fall back to defaults while a setting is unset: '.' for the decimal
        // separator, 1957 for the pivot and 2 for the date order.
        return pDecimalSep==NULL_CHAR?'.':pDecimalSep;
    }
    public Character fmtCtxDateSep() {
        return pDateSeparator ;
    }
    public int       fmtCtxDatePivot() {
        return pDatePivot==NULL_INT?1957:pDatePivot ;
    }
    public int       fmtCtxDateOrder() {
        return pDateOrder==NULL_INT?2:pDateOrder ;
    }
    public void      fmtCtxTrace(String aMsg) {
        toConsole(aMsg) ;
    }
    public void      fmtCtxWarning(String aMsg) {
        toConsole("!!WARNING!! [" + aMsg + "]") ;
    }
    public CJFmtCtrl fmtCtxGetFmtCtrl(Character aCode) {
        // A NULL_CHAR code yields null. Otherwise a standard control wins, and the dynamic list is
        // consulted only when no standard control has that code, so a dynamic format cannot
        // replace a standard one.
        if (aCode == NULL_CHAR)
            return null ;
        CJFmtCtrl wResult = CJFmtCtrl.getFmtCtrlStandard(aCode) ;
        if (wResult==null)
            wResult = pFmtCtrlDynList.getFmtCtrl(aCode);
        return wResult ;
    }
    public boolean   fmtCtxHasDynFmtCtrl(char aCode) {
        return pFmtCtrlDynList.contains(aCode) ;
    }
    public CJFmtFormat fmtCtxGetInputFormat(String aDescr) throws Exception {
        // Same caching as getFmtFormat(String), but in the input table and with the input flag
        // true, so one descriptor can have both a display and an input form.
        CJFmtFormat wFormat = pFmtInputList.get(aDescr) ;
        if (wFormat==null) {
            wFormat = CJFmtFormat.newFormat(aDescr,this,true) ;
            pFmtInputList.put(aDescr,wFormat) ;
        }
        return wFormat ;
    }
    //====================================================
    // DESCR
    //====================================================
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        // Unset values appear as "not initialized", except the thousand separator (empty text) and
        // the decimal separator (shown with its '.' fallback); the dynamic format descriptions
        // follow the settings.
        addInStringDescr(aSB,LABEL_KIND,      getKindLabel()) ;
        addInStringDescr(aSB,LABEL_VON,       pVOn) ;
        addInStringDescr(aSB,LABEL_ZON,       pZOn) ;
        addInStringDescr(aSB,LABEL_DECSEP,    String.valueOf(fmtCtxDecimalSep())) ;
        addInStringDescr(aSB,LABEL_THOUSANDSEP,hasFmtCtxThousandSep()?fmtCtxThousandSep().toString():"") ;
        addInStringDescr(aSB,LABEL_DATEORDER, getLabelDateOrder()) ;
        addInStringDescr(aSB,LABEL_DATESEP,   getLabelDateSep()) ;
        addInStringDescr(aSB,LABEL_DATEPIVOT, getLabelDatePivot()) ;
        addInStringDescr(aSB,LABEL_MONTHS,    getLabelMonthList()) ;
        pFmtCtrlDynList.addDescrInSB(aSB) ;
        return aSB ;
    }
    private String getLabelDateOrder() {
        return pDateOrder != NULL_INT?pDateOrder.toString():"not initialized" ;
    }
    private String getLabelDateSep() {
        return pDateSeparator != NULL_CHAR?pDateSeparator.toString():"not initialized" ;
    }
    private String getLabelDatePivot() {
        return pDatePivot != NULL_INT?pDatePivot.toString():"not initialized" ;
    }
    private String getLabelMonthList() {
        return pMonthList.isValid()?pMonthList.toString():"not initialized" ;
    }
    public int getLengthOfDescr() {
        // Only an initial capacity for the StringBuilder in toStringDescr (32 plus the dynamic
        // list's estimate); the builder grows past it when the text is longer.
        return 32  +
                pFmtCtrlDynList.getLengthOfDescr() ;

    }
    public String   toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString() ;
    }
    public String   toString() {
        return toStringDescr().toString() ;
    }


    /**
     * @return
     *         true to stop traverse,
     *              false to continue traverse
     */
    public boolean traverseChilds(ITraverser aTraverser)  {
        // Visits only the dynamic format controls; month names are traversed through
        // traverseMonth.
        return pFmtCtrlDynList.traverseChilds(aTraverser) ;
    }

    // Pads the instance infos with spaces up to 25 chars
    public StringBuilder addInstanceInfosInSB(StringBuilder aSB) {
        addClasseNameAndCodeInSB(aSB,this) ;
        // The length counts whatever aSB held before the call, so padding targets column 25 of the
        // whole builder: 18 chars gets 7 spaces, and 25 or more gets none.
        int wLength = aSB.length() ;
        if (wLength < 25)
            aSB.append(buildStringFromChar(' ',25 - wLength)) ;
        return aSB ;
    }

    // ********************************************************
    // IFormater
    // ********************************************************
    public void end() {

    }

    public String formatField(IFormat aFormat, String aValue) throws Exception {
        // Defaults to non-rough data; formatRoughData passes true.
        return formatField(aFormat,aValue,false) ;
    }

    public String formatField(IFormat aFormat, String aValue, boolean aRoughData) throws Exception {
        checkInitialized() ;
        return getFmtFormat(aFormat).formatField(this,aValue,aRoughData) ;
    }


    public String formatRoughData(IFormat aFormat, String aValue) throws Exception {
        return formatField(aFormat,aValue,true) ;
    }

    public String inputGetFocusInValue(IFormat aFormat, String aDisplayedValue) throws Exception {
        checkInitialized() ;
        return getFmtFormat(aFormat).inputGetFocusInValue(this,aDisplayedValue) ;
    }

    /**
     * Unlike the other input methods this skips checkInitialized, so single characters can be
     * checked before dates and months are configured.
     */
    public boolean inputCheckChar(IFormat aFormat, char aChar) throws Exception {
        return getFmtFormat(aFormat).inputCheckChar(this, aChar) ;
    }

    public String inputGetFocusOutValue(IFormat aFormat, String aInputValue) throws Exception {
        checkInitialized() ;
        return getFmtFormat(aFormat).inputGetFocusOutValue(this, aInputValue) ;
    }

    public int  getKind() {
        return 2 ;
    }

    public String getKindLabel() {
        return "JAVA" ;
    }

    public boolean hasDynamicFormats() {
        return !pFmtCtrlDynList.isEmpty() ;
    }

    void  clearDynamicFormats() {
        pFmtCtrlDynList.clear() ;
    }


    public boolean hasModifiedDynamicFormats() {
        return pFmtCtrlDynList.isModified() ;
    }

    public boolean hasModifiedMonthList() {
        return pMonthList.isModified() ;
    }

    public boolean isModified() {
        // Only the month list and the dynamic formats are tracked; changing separators, date
        // settings or the V/Z flags does not mark the formatter modified.
        return hasModifiedMonthList() || hasModifiedDynamicFormats() ;
    }

    public void  razModifications() {
        pMonthList.razModifications() ;
        pFmtCtrlDynList.razModifications() ;
    }

    public boolean    isValid() {
        return true ;
    }

    public boolean    isVOn() {
        return pVOn ;
    }

    public boolean    isZOn() {
        return pZOn ;
    }

    public void       setMonthList(String[] aMonthList) throws Exception {
        pMonthList.load(aMonthList) ;
    }

    public void       setMonthList(String aMonthList) throws Exception {
        pMonthList.load(aMonthList) ;
    }


    public void       setNewDynamicFormat(String aCode, String aFormat, String aComplement) throws Exception {
        pFmtCtrlDynList.addFormat(this, aCode,aFormat,aComplement) ;
    }


    public void       setUserDateFormat(int aOrdre, String aSeparator, int aDatePivot) throws Exception {
        pDateOrder     = new Integer(aOrdre) ;
        // Only the first character of aSeparator is kept, so "-x" stores '-'; null or empty
        // selects '/'.
        pDateSeparator = (aSeparator==null || aSeparator.length()==0)?
                                new Character('/'):
                                new Character(aSeparator.charAt(0)) ;
        pDatePivot     = new Integer(aDatePivot) ;
    }


    public void       setUserThousandSep(String aSeparator) throws Exception {
        // Null or empty removes the thousand separator; otherwise its first character is used.
        if (aSeparator==null || aSeparator.length()==0)
            pThousandSep = NULL_CHAR ;
        else
            pThousandSep = new Character(aSeparator.charAt(0)) ;
    }


    public void       setUserDecimalSep(String aSeparator) throws Exception {
        // Null or empty resets to '.'; otherwise the first character is used, so "," gives ','.
        char wChar = aSeparator==null || aSeparator.length()==0?'.':aSeparator.charAt(0);
        pDecimalSep  = new Character(wChar);
    }


    public void       setVOn(boolean aVOn) throws Exception {
        pVOn = aVOn ;
    }


    public void       setZOn(boolean aZOn) throws Exception {
        pZOn = aZOn ;
    }


    public void       setTraceConsole(boolean aTraceConsole) {
    }

    public boolean traverseMonth(ITraverser aTraverser)  {
        // Returns true if the traverser stopped on one of the month names.
        return pMonthList.traverseChilds(aTraverser) ;
    }

    public String unformatField(IFormat aFormat, String aValue) throws Exception {
        return unformatField(aFormat,aValue,false) ;
    }


    public String unformatField(IFormat aFormat, String aValue, boolean aRoughData) throws Exception {
        checkInitialized() ;
        // Same preconditions as formatField: throws via checkInitialized until months, date order
        // and pivot are set.
        return getFmtFormat(aFormat).unformatField(this,aValue,aRoughData) ;
    }

    public String unformatToRoughData(IFormat aFormat, String aValue) throws Exception {
        return unformatField(aFormat,aValue,true) ;
    }

    public void  setOneMonth(int aNum, String aMonth) throws Exception {
        // The month list checks that aNum lies in 1..12 and throws otherwise.
        pMonthList.setOneMonth(aNum,aMonth) ;
    }

    public void  setVOn() {
        pVOn = true;
    }

    public void  setZOn() {
        pZOn = true;
    }

    public void  setVOff() {
        pVOn = false;
    }

    public void  setZOff() {
        pZOn = false;
    }

    public String getJVMInfo() {
        return "" ;
    }

    public String getSystProp(String aProp) {
        return "" ;
    }

    public String getVersion() {
        // Reports BUILD_NUM as the version.
        return BUILD_NUM ;
    }

    public String getLastException() {
        return "" ;
    }

    public String getFormaterInfo() {
        return toStringDescr() ;
    }

}
