/*
 * Models one field value of a record and converts it between the raw form held by the server and
 * the text shown or edited in the browser. The current value is kept as a CStructResu in
 * pServerValue. A snapshot of what the browser last knew is kept in pBrowserValue, and
 * setServerValue compares against it to decide whether an incoming server value counts as a
 * change. Display text goes through formatRoughDataToShow, callFormater and execFormat, using the
 * client's formatter. Edit text goes back through unFormatDataToEdit, callUnFormaterToEdit and
 * execUnFormaterToEdit. Both paths are gated by pMustBeFormated, which setServerFormat recomputes,
 * and value or format changes mark the owning record with setMvt('M').
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.formater.IFormat;
import com.ixvodex.x3.formater.IFormater;

/**
 * Concrete subclasses must supply clone. They can override formatHimself, unformatHimself,
 * unFormatData, formatDataAfterEdit and isDate; here these hooks return their input unchanged, or
 * false for isDate.
 */
public abstract class CAdapiVariable extends CAdapiEntity implements Cloneable, IAdapiModifiable, IDescriber, ITraceDescriber {
    public static final String EXT_ALPHA = "txt";

    /**
     * Labels and method names written into trace buffers and descriptions, so a trace line can be
     * matched to the step that produced it.
     */
    static final String LABEL_VALUE = "Value";
    static final String LIB_BAD_TYPE = "Unknown TYP";
    static final String LIB_CALL_FORMATER = "MustCallFormater";
    static final String LIB_DS = "DataSrc";
    static final String LIB_EXCEPTION = "Exception";
    static final String LIB_FORMATED_VALUE = "FormatedValue";
    static final String LIB_HAS_VALID_FORMAT = "HasValidFormat";
    static final String LIB_HAS_VALID_FORMATER = "HasValidFormater";
    static final String LIB_ISBVALUEDIFFERENT = "BrowserValueIsDifferent";
    static final String LIB_MESS = "Mess";
    static final String LIB_METHOD_CALL_UNFORMATER = "callUnFormater";
    static final String LIB_METHOD_CALLFORMATER = "callFormater";
    static final String LIB_METHOD_CALLUNFORMATERTOE = "callUnformaterToEdit";
    static final String LIB_METHOD_CLONE = "clone";
     private static final String LIB_METHOD_EXECFORMAT = "execFormat";
     private static final String LIB_METHOD_EXECUNFORMAT = "execUnFormaterToEdit";
    static final String LIB_METHOD_FORMATDATA = "formatData";
    static final String LIB_METHOD_FORMATHIMSELF = "formatHimself";
    static final String LIB_METHOD_GETBROWSERVALUE = "getBrowserValue";
    static final String LIB_METHOD_GETFORMAT = "getFormat";
    static final String LIB_METHOD_ISBVALUEDIFFERENT = "isBrowserValueIsDifferent";
    static final String LIB_METHOD_SETBROWSERVALUE = "setBrowserUnformatedValue";
    static final String LIB_METHOD_SETMUSTBEFORM = "setMustBeFormated";
    static final String LIB_METHOD_TYP_TO_STRING = "inputTypeToString";
    static final String LIB_METHOD_UNFORMATDATA = "unformatdata";
    static final String LIB_METHOD_UNFORMATHIMSELF = "unformatHimself";
    static final String LIB_MODIFIED_LOCAL = "LocalModif.";
    static final String LIB_MUST_FORMAT = "MustFormat";
    static final String LIB_MUST_FORMAT_NEW = "newMustFormat";
    static final String LIB_MUST_NOT_BE_FORMATED = "flag MustNotBeFormated is true";
    static final String LIB_REASON = "WhyDon'tCallFormater";
    static final String LIB_RESU_BROWSER = "BrowserResu";
    static final String LIB_RESU_SERVER = "ServerResu ";
    static final String LIB_RESU_SERVER_B = "ServerResuB";
    static final String LIB_SETSAMEVALUETHANBROWSER = "Same value than that one known by the browser";
    static final String LIB_SETSAMEVALUETHANSERVER = "Value already sent by the server. NbServerValueModified";
    static final String LIB_TYP_DATA = "typData";

    static final String LIB_TYP_INPUT = "typRInput";
    static final String LIB_TYP_RESU = "typResu";
    /**
     * Names returned by inputTypeToString for the matching VAR_TYPE_ codes below.
     */
    public static final String LIB_TYPE_CHECK = "CHECK";
    public static final String LIB_TYPE_COMBO = "COMBO";
    public static final String LIB_TYPE_EDIT = "EDIT";
    public static final String LIB_TYPE_ICONE = "ICONE";
    public static final String LIB_TYPE_IMAGE = "IMAGE";
    public static final String LIB_TYPE_LABEL = "LABEL";
    public static final String LIB_TYPE_OFFICE = "OFFICE";
    public static final String LIB_TYPE_PASSWORD = "PASSWORD";
    public static final String LIB_TYPE_PROGRESS = "PROGRESS";
    public static final String LIB_TYPE_RADIOGROUP = "RADIOGROUP";

    public static final String LIB_TYPE_RICHEDIT = "RICHEDIT";

    static final String LIB_VALUE = "Value";
    /**
     * Reasons recorded in the trace when the formatter is skipped.
     */
    static final String LIB_VALUE_NULL = "value is null";

    static final String LIB_VALUE_SIZE_0 = "value size equal 0";

    public static final String MIME_TEXT = "text/plain";
    static final boolean NOT_MULTI_LINE = false;
    public static final String VAR_CHECKED = "1";
    public static final String VAR_DEFAULT_ALPHA = "";
    public static final String VAR_DEFAULT_BOOL = "0";
    public static final String VAR_DEFAULT_CHECK = "0";
    public static final String VAR_DEFAULT_DATE = "19700101";
    public static final String VAR_DEFAULT_MENL = "0";
    public static final String VAR_DEFAULT_NUM = "0";

    /**
     * Data type codes held in pDataType; the constructor turns one into a CStructResu result type
     * through tdoNumToResuTyp.
     */
    public static final int VAR_TDO_ALPHA = 7;
    public static final int VAR_TDO_DATE = 8;
    public static final int VAR_TDO_DCB = 4;
    public static final int VAR_TDO_DECI = 5;
    public static final int VAR_TDO_FLOT = 6;
    public static final int VAR_TDO_INT = 3;
    public static final int VAR_TDO_MENL = 1;
    public static final int VAR_TDO_SHORT = 2;
    /**
     * Input type codes held in pInputType, tested by the isInputType methods and named by
     * inputTypeToString.
     */
    public static final int VAR_TYPE_CHECK = 11;
    public static final int VAR_TYPE_COMBO = 7;
    public static final int VAR_TYPE_EDIT = 6;
    public static final int VAR_TYPE_ICONE = 29;
    public static final int VAR_TYPE_IMAGE = 17;
    public static final int VAR_TYPE_LABEL = 5;
    public static final int VAR_TYPE_OFFICE = 33;
    public static final int VAR_TYPE_PASSWORD = 30;
    public static final int VAR_TYPE_PROGRESS = 14;
    public static final int VAR_TYPE_RADIOGROUP = 9;
    public static final int VAR_TYPE_RICHEDIT = 8;
    public static final String VAR_VALUE_NOTHING = String.valueOf('`');

    /**
     * Owning record. getAdxId, getIstDescr and the bloc and left-list tests cast it to
     * CAdapiDataSrcLine, so those calls throw ClassCastException if it is any other record type.
     */
    CAdapiRecord pAdapiRecord;
    /**
     * Snapshot of the value the browser last knew. storeBrowserValue sets it from razModification
     * and setBrowserUnformatedValue, and setUnModifiableServerValue clears it.
     * isBrowserValueIsDifferent compares incoming server values against it.
     */
    protected CStructResu pBrowserValue = null;

    /**
     * Starts as alpha and edit; the constructor overwrites both from its arguments.
     */
    int pDataType = VAR_TDO_ALPHA;
    /**
     * Decimal count; setDecimal derives pWithDecimal from it.
     */
    int pDecimal;
    int pInputType = VAR_TYPE_EDIT;
    boolean pIsMultiLigne = NOT_MULTI_LINE;

    int pLocalMenuNum = 0;

    /**
     * Set by storeStringValue and cleared by razModification.
     */
    boolean pLocalModification = false;
    /**
     * Gate for both formatting directions; while false, values pass through unformatted. Only
     * setMustBeFormated changes it, and setServerFormat calls that.
     */
    private boolean pMustBeFormated = false;
    String pName;

    /**
     * Result type derived from pDataType in the constructor, and used by storeStringValue when it
     * builds or updates the server value.
     */
    int pResuType = CStructResu.X3TYP_STRU;
    int pSize;
    boolean pWithDecimal;

    /**
     * The base entity receives the record's client and the FIELD entity type. pFormat is assigned
     * directly rather than through setServerFormat, so pMustBeFormated stays false until a server
     * format arrives. pResuType is derived here so that later stored strings get the result type
     * that matches the data type.
     */
    CAdapiVariable(ITracer aTracer, CAdapiRecord aAdapiRecord, int aEntityIndexBaseOne, String aVariableName, int aInputType, String aVariableId, int aDataType, int aSize, CAdapiFormat aFormat, int aEntityState) {
        super(aTracer, aAdapiRecord.getAdapiClient(), aVariableId, aEntityIndexBaseOne, CAdapiEntityTyp.FIELD);

        pName = aVariableName;
        setInitialState(aEntityState);

        pAdapiRecord = aAdapiRecord;
        pInputType = aInputType;
        pDataType = aDataType;
        pResuType = CStructResu.tdoNumToResuTyp(pTracer, pDataType);
        pSize = aSize;

        pFormat = aFormat;
    }

    @Override
     public StringBuilder addDescrInSB(StringBuilder aSB) {
        // The data type entry holds the converted result type code, not the raw pDataType number.
        CStringFacilities.addInStringDescr(aSB, "Id", pId);
        CStringFacilities.addInStringDescr(aSB, LIB_DS, getRecord().getId());
        CStringFacilities.addInStringDescr(aSB, LIB_MODIFIED_LOCAL, pLocalModification);
        CStringFacilities.addInStringDescr(aSB, LIB_TYP_DATA, CStructResu.tdoNumToResuTyp(pTracer, pDataType));
        CStringFacilities.addInStringDescr(aSB, LIB_TYP_RESU, CStructResu.x3typeToString(pResuType));
        CStringFacilities.addInStringDescr(aSB, LIB_TYP_INPUT, inputTypeToString(pInputType));
        CStringFacilities.addInStringDescr(aSB, LIB_MUST_FORMAT, pMustBeFormated);
        CStringFacilities.addInStringDescr(aSB, "Format", pFormat != null? pFormat.getString() : "null");
        CStringFacilities.addInStringDescr(aSB, "Style", pStyle);
        CStringFacilities.addInStringDescr(aSB, "StateDescr", getStateDescr());

        // Base entity details follow this class's own fields, and the server value, when present,
        // comes last.
        super.addDescrInSB(aSB);
        if (pServerValue != null)
        {
            pServerValue.addDescrInSB(aSB);
        }

        return aSB;
    }

    
    @Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        // Mirrors addDescrInSB field for field, so the two must be kept in step when fields are
        // added.
        aTB.appendDescr("Id", pId);
        aTB.appendDescr(LIB_DS, getRecord().getId());
        aTB.appendDescr(LIB_MODIFIED_LOCAL, pLocalModification);
        aTB.appendDescr(LIB_TYP_DATA, CStructResu.tdoNumToResuTyp(pTracer, pDataType));
        aTB.appendDescr(LIB_TYP_RESU, CStructResu.x3typeToString(pResuType));
        aTB.appendDescr(LIB_TYP_INPUT, inputTypeToString(pInputType));
        aTB.appendDescr(LIB_MUST_FORMAT, pMustBeFormated);
        aTB.appendDescr("Format", pFormat != null? pFormat.getString() : "null");
        aTB.appendDescr("Style", pStyle);
        aTB.appendDescr("StateDescr", getStateDescr());

        super.addDescrInTB(aTB);
        if (pServerValue != null)
        {
            pServerValue.addDescrInTB(aTB);
        }

        return aTB;
    }

    @Override
	CTraceBuffer addEntityFullIdInTB(CTraceBuffer aTB) {
        // Suffixes the base id with '-' and the variable name, so a trace can tell apart variables
        // that share a record.
        super.addEntityFullIdInTB(aTB);
        aTB.append('-');
        aTB.append(pName);
        return aTB;
    }

    @Override
    CTraceBuffer addEntityIdInTB(CTraceBuffer aTB) {
        super.addEntityIdInTB(aTB);
        aTB.append('-');
        aTB.append(pName);
        return aTB;
    }

    /**
     * Turns the exception into text holding its class and message, then builds the message with
     * the String overload.
     */
    protected String buildMessFormterExcetion(String aMessKey, String aWhatFormatKey, String aValue, Exception e) {
        String wErrDescr = CException.eClassAndMessInString(e);
        return buildMessFormterExcetion(aMessKey, aWhatFormatKey, aValue, wErrDescr);
    }

    /**
     * Both keys are resolved through the client's resources. The template then receives three
     * arguments in order: the direction label, the entity id and the error description.
     */
    protected String buildMessFormterExcetion(String aMessKey, String aWhatFormatKey, String aValue, String aErrDescr) {
        String wMess = pAdapiClient.getAdapiResources().getMessage(aMessKey);
        String wSens = pAdapiClient.getAdapiResources().getMessage(aWhatFormatKey);

        return CStringFacilities.sprintf(wMess, wSens, getEntityId(), aErrDescr);
    }

    /**
     * Uses the client's formatter only when the variable has a valid format and the client has a
     * valid formatter. Otherwise, if the format is missing, it records a logical error, and then
     * passes any non-empty value to the formatHimself hook. Any exception is reported and
     * swallowed, and the value is returned as it stood before the failing step. aValue must not be
     * null, because the fallback reads its length.
     */
    String callFormater(String aValue) {
        boolean wHasValidFormat = hasValidFormat();
        boolean wHasValidFormater = pAdapiClient.hasValidFormater();
        traceCallFormater(LIB_METHOD_CALLFORMATER, wHasValidFormat, wHasValidFormater);

        try {
            if (wHasValidFormater && wHasValidFormat)
                aValue = execFormat(getFormat(), aValue);
            else
            {
                if (!wHasValidFormat)
                {
                    // The message template is filled with the value that could not be formatted.
                    String wMess = pAdapiClient.getAdapiResources().getMessage("error.format.noformat");
                    wMess = CStringFacilities.sprintf(wMess, aValue);
                    if (pTracer.isTraceCallsOn())
                    {
                        // Trace buffers are popped from the tracer and pushed back after use; each
                        // pop in this class is matched by a push on the same path.
                        CTraceBuffer wTB = pTracer.popTraceBuffer();
                        wTB.appendMethodName(LIB_METHOD_CALLFORMATER);
                        wTB.append("### ");
                        wTB.append(wMess);
                        wTB.append('\n');
                        addDescrEntityIdInTB(wTB);
                        wTB.appendDescr("Ist", getAdxId());
                        wTB.appendDescr("Format", pFormat != null? pFormat.getString() : "null");
                        pServerValue.addDescrInTB(wTB);

                        pTracer.trace(this, 1, wTB);
                        pTracer.pushTraceBuffer(wTB);
                    }
                    // Recorded whether or not tracing is on.
                    pAdapiClient.addLogicalErrorMess(this, LIB_METHOD_CALLFORMATER, getIstDescr(), wMess);
                }

                // An empty value skips formatHimself and is returned as an empty string.
                boolean wCallFormater = (aValue.length() > 0);

                if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("fmt"))
                {
                    CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName(LIB_METHOD_CALLFORMATER);
                    addDescrEntityIdInTB(wTB);
                    wTB.appendDescr(LIB_CALL_FORMATER, wCallFormater);
                    if (!wCallFormater)
                        wTB.appendDescr(LIB_REASON, LIB_VALUE_SIZE_0);
                    pTracer.trace(this, 9, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }

                if (wCallFormater)
                    aValue = formatHimself(aValue);
            }
        } catch (Exception e) {
            // For example, if execFormat throws, aValue keeps the raw input, and that raw text is
            // returned to the caller.
            String wMess = buildMessFormterExcetion("error.format.exception", "error.format.rought.to.show", aValue, e);

            traceCallFormaterException(LIB_METHOD_CALLFORMATER, wMess);
            pAdapiClient.addLogicalErrorMess(this, LIB_METHOD_CALLFORMATER, getIstDescr(), wMess);
        }

        return aValue;
    }

    /**
     * Unlike callFormater, this checks only the formatter, not hasValidFormat, and calls
     * formatField. A failure is thrown as a CAdapiException with CANT_FORMAT instead of being
     * logged. With no valid formatter the input is returned as it is.
     */
    String callFormaterAfterEdit(String aValue) throws CAdapiException {
        IFormater wFormater = pAdapiRecord.getAdapiClient().getFormater();
        if ((wFormater != null) && wFormater.isValid())
        {
            IFormat wFormat = getFormat();
            try {
                return wFormater.formatField(wFormat, aValue);
            } catch (Exception e) {
                String wMess = buildMessFormterExcetion("error.format.exception", "error.format.edit.to.show", aValue, e);
                CAdapiException wE2 = new CAdapiException(CAdapiException.CANT_FORMAT, e, wMess);

                throw wE2;
            }
        }

        return aValue;
    }

    /**
     * With a valid formatter the value is turned back to rough data, and a failure is traced and
     * thrown as CANT_UNFORMAT. Without a valid formatter the unformatHimself hook decides the
     * result.
     */
    String callUnFormater(String aValue) throws CAdapiException {
        IFormater wFormater = pAdapiRecord.getAdapiClient().getFormater();
        if ((wFormater != null) && wFormater.isValid())
        {
            IFormat wFormat = getFormat();
            try {
                return wFormater.unformatToRoughData(wFormat, aValue);
            } catch (Exception e) {
                String wMess = buildMessFormterExcetion("error.unformat.exception", "error.unformat.show.to.rought", aValue, e);
                CAdapiException wE2 = new CAdapiException(CAdapiException.CANT_UNFORMAT, e, wMess);
                pTracer.trace(this, LIB_METHOD_CALL_UNFORMATER, wE2);
                throw wE2;
            }
        }
        else
            return unformatHimself(aValue);
    }

    /**
     * Needs both a valid format and a valid formatter, like callFormater, but has no fallback
     * hook. On failure, or when either is missing, the input comes back unchanged and the error is
     * only logged.
     */
    String callUnFormaterToEdit(String aValue) {
        boolean wHasValidFormat = hasValidFormat();
        boolean wHasValidFormater = pAdapiClient.hasValidFormater();
        traceCallFormater(LIB_METHOD_CALLUNFORMATERTOE, wHasValidFormat, wHasValidFormater);

        if (wHasValidFormater && wHasValidFormat)
        {
            try {
                return execUnFormaterToEdit(getFormat(), aValue);
            }
            catch (Exception e) {
                String wMess = buildMessFormterExcetion("error.unformat.exception", "error.unformat..show.to.edit", aValue, e);

                traceCallFormaterException(LIB_METHOD_CALLUNFORMATERTOE, wMess);
                pAdapiClient.addLogicalErrorMess(this, LIB_METHOD_CALLUNFORMATERTOE, getIstDescr(), wMess);
            }
        }

        return aValue;
    }

    @Override
    public abstract Object clone();

    /**
     * The browser snapshot is shared by reference, while the server value is deep-copied through
     * clone. If this variable has no server value, the clone's server value is left as it was.
     */
    void cloneValues(CAdapiVariable aClonedVariable) {
        aClonedVariable.pInitialState = pInitialState;
        aClonedVariable.pInitialStyle = pInitialStyle;
        aClonedVariable.pStyle = pStyle;
        aClonedVariable.pBrowserValue = pBrowserValue;

        if (pServerValue != null)
            aClonedVariable.pServerValue = (CStructResu) pServerValue.clone();
    }

    /**
     * Calls getFormater() without a null check, so callers first confirm hasValidFormater.
     */
    String execFormat(IFormat aFormat, String aValue) throws Exception {
        String wResult = getAdapiClient().getFormater().formatRoughData(aFormat, aValue);
        traceExecFormat(LIB_METHOD_EXECFORMAT, aFormat, aValue, wResult);
        return wResult;
    }

    String execUnFormaterToEdit(IFormat aFormat, String aValue) throws Exception {
        String wResult = getAdapiClient().getFormater().unformatField(aFormat, aValue);
        traceExecFormat(LIB_METHOD_EXECUNFORMAT, aFormat, aValue, wResult);
        return wResult;
    }

    /**
     * Formats the raw string held in the result; aData must not be null.
     */
    String formatData(CStructResu aData) {
        return formatRoughDataToShow(aData.getValue());
    }

    public String formatDataAfterEdit(String aValue) throws CAdapiException {
        return aValue;
    }

    String formatHimself(String aValue) throws CAdapiException {
        return aValue;
    }

    /**
     * Calls the formatter only when pMustBeFormated is true and the value is non-null. The reason
     * traced is the first check that failed. For example, with pMustBeFormated false and a null
     * value, the reason is the flag, and null is returned.
     */
    public String formatRoughDataToShow(String wValue) {
        boolean wMustCallFormater = true;
        String wWhyMustNotCallFormater = null;
        if (!pMustBeFormated)
        {
            wMustCallFormater = false;
            wWhyMustNotCallFormater = LIB_MUST_NOT_BE_FORMATED;
        }

        if (wMustCallFormater && (wValue == null))
        {
            wMustCallFormater = false;
            wWhyMustNotCallFormater = LIB_VALUE_NULL;
        }

        if (wMustCallFormater)
            return callFormater(wValue);
        else
        {
            if (pTracer.traceLevelFilter(9) && pTracer.traceModuleFilter("fmt"))
            {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName(LIB_METHOD_FORMATDATA);
                wTB.appendDescr(LIB_CALL_FORMATER, wMustCallFormater);
                wTB.appendDescr(LIB_REASON, wWhyMustNotCallFormater);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        }

        return wValue;
    }

    @Override
    public String getAdxId() {
        return getSimplifiedAdxId() + ',' + ((CAdapiDataSrcLine) pAdapiRecord).getLocalIndexBaseOneInString();
    }

    public String getBlobValue() {
        return "no blob";
    }

    /**
     * Empty string when no server value is held; otherwise the formatted display text.
     */
    public String getBrowserValue() {
       return (pServerValue != null) ? formatData(pServerValue) : "";
    }

	  /**
	   * Encodes with the platform default charset.
	   */
	  public byte[] getByteBlobValue() {
        return (new String("no blob").getBytes());
    }

    int getCurentDataLength() {
       return (pServerValue != null) ? pServerValue.getValueLength() : 0;
    }

    public int getDataType() {
        return pDataType;
    }

    /**
     * Makes two passes: the server value is first formatted for display, then converted from
     * display text to edit text.
     */
    public String getFormatedDataToEdit() throws CAdapiException {
        return unFormatDataToEdit(getBrowserValue());
    }

    protected String getFormatedValue() {
        return (pServerValue != null) ? formatData(pServerValue) : "";
    }

    /**
     * Returns the id from its first digit onward, for example "V12" gives "12" and "A1B" gives
     * "1B". An id with no digit makes charAt throw StringIndexOutOfBoundsException.
     */
    String getIdxInBloc() {
        String wIdx = getId();

        // skip the non-digit prefix of the id
        int wPos = 0;
        while (!Character.isDigit(wIdx.charAt(wPos)))
            wPos++;

        return (wIdx.substring(wPos));
    }

    String getInitialServerValue() {
        return (pServerValue != null ? pServerValue.getValue() : null);
    }

    int getInputType() {
        return pInputType;
    }

     /**
      * -1 stands for no server value.
      */
     int getIntValue() {
        return (pServerValue != null ? pServerValue.getIntValue() : -1);
    }

    @Override
	public String getIstDescr() {
        return pAdapiRecord.getIstDescr()
                + CStringFacilities.toStringDescr("fld", getIdxInBloc())
                + CStringFacilities.toStringDescr("idx", ((CAdapiDataSrcLine) pAdapiRecord).getLocalIndexBaseOne());
    }

    @Override
	public int getLengthOfDescr() {
        // Only an initial StringBuilder capacity for toStringDescr: 16 plus the id length plus the
        // server value's own estimate. It does not limit the output.
        int wLength = 16;
        wLength += pId != null ? pId.length() : 0;
        wLength += pServerValue != null ? pServerValue.getLengthOfDescr() : 0;

        return wLength;
    }

    public int getLocalMenuNum() {
        return pLocalMenuNum;
    }

    public String getName() {
        return pName;
    }

    public int getNbDecimals() {
        return pDecimal;
    }

    public CAdapiRecord getRecord() {
        return pAdapiRecord;
    }

    public int getResuTyp() {
        return pResuType;
    }

    String getSimplifiedAdxId() {
        return pAdapiRecord.getDataSrcAdxId() + getIdxInBloc();
    }

    public int getSize() {
        return pSize;
    }

    /**
     * -1 when no value is held, so isSizeOfServerValueTooLong is false for any non-negative size.
     */
    public int getSizeOfServerValue() {
        return (hasValue() ? pServerValue.getValueLength() : -1);
    }

    public String getX3TypeInString() {
        return CStructResu.x3typeToString(pResuType);
    }

    private boolean hasBrowserValue() {
        return pBrowserValue != null;
    }

	public boolean hasValue() {
        return (pServerValue != null);
    }

    /**
     * An unknown code is traced at level 1 and reported as EDIT, which is also the default input
     * type. For example, 99 gives "EDIT".
     */
    String inputTypeToString(int aType) {
        switch (aType) {
            case VAR_TYPE_LABEL:
                return LIB_TYPE_LABEL;
            case VAR_TYPE_EDIT:
                return LIB_TYPE_EDIT;
            case VAR_TYPE_COMBO:
                return LIB_TYPE_COMBO;
            case VAR_TYPE_RICHEDIT:
                return LIB_TYPE_RICHEDIT;
            case VAR_TYPE_RADIOGROUP:
                return LIB_TYPE_RADIOGROUP;
            case VAR_TYPE_CHECK:
                return LIB_TYPE_CHECK;
            case VAR_TYPE_PROGRESS:
                return LIB_TYPE_PROGRESS;
            case VAR_TYPE_IMAGE:
                return LIB_TYPE_IMAGE;
            case VAR_TYPE_PASSWORD:
                return LIB_TYPE_PASSWORD;
            case VAR_TYPE_ICONE:
                return LIB_TYPE_ICONE;
            case VAR_TYPE_OFFICE:
                return LIB_TYPE_OFFICE;
            default:
                if (pTracer.traceLevelFilter(1))
                {
                    CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName(LIB_METHOD_TYP_TO_STRING);
                    wTB.appendDescr(LIB_BAD_TYPE, aType);
                    wTB.appendDescr("Ist", getAdxId());
                    pTracer.trace(this, 1, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }
                return LIB_TYPE_EDIT;
        }
    }

    public boolean isBlobVar() {
        return (isInputTypeOffice() || isInputTypeImage());
    }

    /**
     * In a bloc table, a local index of -1 is treated as the column and any higher index as a
     * cell; isLeftListCell and isLeftListCol apply the same rule to left lists.
     */
    public boolean isBlocCell()
    {
        return pAdapiRecord.isBlocTab() && ((CAdapiDataSrcLine)pAdapiRecord).getLocalIndex() > -1;
    }
    
    public boolean isBlocCol()
    {
        return  pAdapiRecord.isBlocTab() && ((CAdapiDataSrcLine)pAdapiRecord).getLocalIndex()  == -1;
    }
    
    public boolean isBlocField()
    {
        return   pAdapiRecord.isBlocFiche();
    }

    /**
     * The value counts as different when no snapshot exists or the snapshot is not equal to aResu.
     * A match increments pNbServerNotDiffValueModified, so each call counts again; setServerValue
     * calls it once per value.
     */
    private boolean isBrowserValueIsDifferent(CStructResu aResu) {
        boolean wBrowserValueIsDifferent = !hasBrowserValue() || !pBrowserValue.equals(aResu);

        if (!wBrowserValueIsDifferent)
            pNbServerNotDiffValueModified ++;

        if (pTracer.traceLevelFilter(9) && pTracer.traceModuleFilter("mod"))
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_ISBVALUEDIFFERENT);
            wTB.appendDescr(LIB_ISBVALUEDIFFERENT, wBrowserValueIsDifferent);
            // The else belongs to the inner if. Below trace level 10 only the browser value is
            // written; at level 10 the server value is written as well.
            if (wBrowserValueIsDifferent)
                if (!pTracer.traceLevelFilter(10))
                    wTB.appendDescr(LIB_RESU_BROWSER, hasBrowserValue() ? pBrowserValue.toStringDescrFull() : null);
                else
                {
                    wTB.append('\n');
                    wTB.appendDescr(LIB_RESU_BROWSER, hasBrowserValue() ? pBrowserValue.toStringDescrFull() : null);
                    wTB.append('\n');
                    wTB.appendDescr(LIB_RESU_SERVER, aResu != null ? aResu.toStringDescrFull() : null);
                }

            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        return wBrowserValueIsDifferent;
    }

    boolean isDate() {
        return false;
    }

    public boolean isInputType(int aInputType) {
        return (pInputType == aInputType);
    }

    public boolean isInputTypeCheck() {
        return isInputType(VAR_TYPE_CHECK);
    }

    public boolean isInputTypeCombo() {
        return isInputType(VAR_TYPE_COMBO);
    }

    public boolean isInputTypeEdit() {
        return isInputType(VAR_TYPE_EDIT);
    }

    /**
     * Multi-line applies only to the edit input type.
     */
    public boolean isInputTypeEditMultiLine() {
        return isInputTypeEdit() && pIsMultiLigne;
    }

    public boolean isInputTypeIcone() {
        return isInputType(VAR_TYPE_ICONE);
    }

    public boolean isInputTypeImage() {
        return isInputType(VAR_TYPE_IMAGE);
    }

    public boolean isInputTypeLabel() {
        return isInputType(VAR_TYPE_LABEL);
    }

    public boolean isInputTypeOffice() {
        return isInputType(VAR_TYPE_OFFICE);
    }

    public boolean isInputTypePassword() {
        return isInputType(VAR_TYPE_PASSWORD);
    }

    public boolean isInputTypeProgress() {
        return isInputType(VAR_TYPE_PROGRESS);
    }

    public boolean isInputTypeRadioGroup() {
        return isInputType(VAR_TYPE_RADIOGROUP);
    }

    public boolean isInputTypeRichText() {
        return isInputType(VAR_TYPE_RICHEDIT);
    }

    public boolean isLeftListCell() {
        return (pAdapiRecord.isLeftList() && ((CAdapiDataSrcLine) pAdapiRecord).getLocalIndex() > -1);
    }

    public boolean isLeftListCol() {
        return (pAdapiRecord.isLeftList() && ((CAdapiDataSrcLine) pAdapiRecord).getLocalIndex() == -1);
    }

    public boolean isSizeOfServerValueTooLong() {
        return (getSizeOfServerValue() > getSize());
    }

    public boolean isWithDecimal() {
        return pWithDecimal;
    }

    boolean mustBeFormated() {
        return pMustBeFormated;
    }

    /**
     * The current server value becomes the browser snapshot before the base entity clears its own
     * modification state, so later server values are compared against it.
     */
    @Override
    void razModification() {
        pLocalModification = false;
        storeBrowserValue(pServerValue);
        super.razModification();
    }

    /**
     * The same CStructResu becomes both the server value and the browser snapshot. An equal value
     * coming back from the server is then seen as not different.
     */
    public void setBrowserUnformatedValue(CStructResu aBrowserValue) throws CAdapiException {
        pServerValue = aBrowserValue;
        storeBrowserValue(pServerValue);

        if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod"))
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SETBROWSERVALUE);
            wTB.appendDescr(LIB_RESU_BROWSER, pBrowserValue.toStringDescrFull());
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * For example, 2 and -1 both give pWithDecimal true, while 0 or -2 give false.
     */
    void setDecimal(int aDecimal) {
        pDecimal = aDecimal;
        setWithDecimal(pDecimal > 0 || pDecimal == -1);
    }

    void setIsMultiLigne(boolean aIsMultiLigne) {
        pIsMultiLigne = aIsMultiLigne;
    }

    /**
     * Traces before assigning, so the trace shows the old and the new flag, and only when the flag
     * changes.
     */
    void setMustBeFormated(boolean aMustBeFormated) {
        if (pMustBeFormated != aMustBeFormated)
            traceMustBeFormated(aMustBeFormated);
        pMustBeFormated = aMustBeFormated;
    }

    /**
     * After the base stores the format, pMustBeFormated is recomputed from it, and the record is
     * marked 'M' so the new format is taken up.
     */
    @Override
    public int setServerFormat(CStructIst aStructIst, CAdapiFormat aFormat) {
        int wIndferredState = super.setServerFormat(aStructIst, aFormat);
        setMustBeFormated(hasValidFormat());
        pAdapiRecord.setMvt('M');
        return wIndferredState;
    }

    /**
     * Four cases. A value that differs from the browser snapshot and equals a pending server
     * modification is only counted. Any other differing value is stored and the record marked. A
     * value equal to the snapshot is stored anyway when it must be formatted. Otherwise, if a
     * server modification is pending, the snapshot is restored.
     */
    @Override
    public void setServerValue(CStructIst aStructIst, CStructResu aResu) {
        if (isBrowserValueIsDifferent(aResu))
        {
            if (hasServerValueModification() && isServerValueEquals(aResu))
            {
                pNbServerValueModified++;
                if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod"))
                {
                    CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName("setServerValue");
                    wTB.appendDescr(LIB_SETSAMEVALUETHANSERVER, pNbServerValueModified);
                    pTracer.trace(this, 9, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }
            }
            else
            {
                super.setServerValue(aStructIst, aResu);
                pAdapiRecord.setMvt('M');
            }
        }
        else
        {
            // Stored so the formatted text is rebuilt, but the modified flag is cleared because
            // the browser already has this value.
            if (mustBeFormated())
            {
                super.setServerValue(aStructIst, aResu);
                pAdapiRecord.setMvt('M');
                pIsServerValueModified = false;
            }
            else if (hasServerValueModification())
            {
                if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("mod"))
                {
                    CTraceBuffer wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName("setServerValue");
                    wTB.append(LIB_SETSAMEVALUETHANBROWSER);
                    wTB.append('\n');
                    wTB.appendDescr(LIB_RESU_BROWSER, hasBrowserValue() ? pBrowserValue.toStringDescrFull() : null);
                    wTB.append('\n');
                    wTB.appendDescr(LIB_RESU_SERVER, aResu != null ? pServerValue.toStringDescrFull() : null);
                    wTB.append('\n');
                    wTB.appendDescr(LIB_RESU_SERVER_B, aResu != null ? aResu.toStringDescrFull() : null);
                    pTracer.trace(this, 9, wTB);
                    pTracer.pushTraceBuffer(wTB);
                }

                super.setServerValue(aStructIst, pBrowserValue);
                pIsServerValueModified = false;
            }
        }
    }

    /**
     * The snapshot is dropped first, so any later server value compares as different. The record
     * is marked only when the base reports a new value.
     */
    @Override
    boolean setUnModifiableServerValue(CStructResu aResu) {
        storeBrowserValue(null);
        boolean wNewValue = super.setUnModifiableServerValue(aResu);
        if (wNewValue)
            pAdapiRecord.setMvt('M');
        return wNewValue;
    }

    void setWithDecimal(boolean aFlag) {
        pWithDecimal = aFlag;
    }

    /**
     * Keeps the reference it is given.
     */
    void storeBrowserValue(CStructResu aBrowserValue) {
        pBrowserValue = aBrowserValue;
    }

    /**
     * Updates the existing result with pResuType or creates one, and marks the variable locally
     * modified in both cases.
     */
    void storeStringValue(String aValue) {
        if (pServerValue != null)
            pServerValue.setValue(pResuType, aValue);
        else
            pServerValue = new CStructResu(pTracer, pResuType, aValue);

        pLocalModification = true;
    }

    /**
     * XML-unescapes the value, then passes it through the unFormatData hook before storing it.
     */
    void storeXmlValue(String aValue) throws CAdapiException {
        storeStringValue(unFormatData(CXmlFacilities.xmlValueToString(aValue)));
    }

    @Override
    public String toString() {
        // Returns fixed text; toStringDescr gives the real description.
        return ("CAdapiVariable.toString() => deprecated");

    }

    @Override
    public String toStringDescr() {
        return (addDescrInSB(new StringBuilder(getLengthOfDescr())).toString());
    }

    /**
     * Written at level 9 for the "fmt" module, before either formatting direction decides how to
     * proceed.
     */
    private void traceCallFormater(String aMethodName, boolean aHasValidFormat, boolean aHasValidFormater) {
        if (pTracer.traceLevelFilter(9) && pTracer.traceModuleFilter("fmt"))
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(aMethodName);
            addDescrEntityIdInTB(wTB);
            wTB.appendDescr(LIB_HAS_VALID_FORMAT, aHasValidFormat);
            wTB.appendDescr(LIB_HAS_VALID_FORMATER, aHasValidFormater);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Written at level 1, since a formatting failure changes what the user sees.
     */
    protected void traceCallFormaterException(String aMethodName, String aMess) {
        if (pTracer.traceLevelFilter(1))
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(aMethodName);
            wTB.append("### ");
            wTB.append(aMess);
            wTB.appendDescr("Ist", getAdxId());
            pServerValue.addDescrInTB(wTB);

            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * The result and the input are each cut to 80 characters by truncTracedString.
     */
    private void traceExecFormat(String aMethod, IFormat aFormat, String aValue, String aResult) {
        if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("fmt"))
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(aMethod);
            wTB.appendDescr("Fmt", aFormat.getString());
            wTB.appendDescr("Result", truncTracedString(aResult));
            wTB.appendDescr(LABEL_VALUE, truncTracedString(aValue));
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

    }

    private void traceMustBeFormated(boolean aMustBeFormated) {
        if (pTracer.isTraceDebugOn() && pTracer.traceModuleFilter("fmt"))
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_SETMUSTBEFORM);
            wTB.appendDescr("Ist", getAdxId());
            wTB.appendDescr(LIB_MUST_FORMAT, pMustBeFormated);
            wTB.appendDescr(LIB_MUST_FORMAT_NEW, aMustBeFormated);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

    }

    /**
     * For example, a 100-character string becomes its first 80 characters followed by "...
     * truncated at 80"; null becomes the text "null".
     */
    private String truncTracedString(String aStr) {
        if (aStr == null)
            return "null";

        if (aStr.length() > 80)
            return aStr.substring(0, 80) + "... truncated at 80";

        return aStr;
    }

    public String unFormatData(String aValue) throws CAdapiException {
        return aValue;
    }

    /**
     * Uses the same gate as formatRoughDataToShow. A value that must not be formatted, or a null
     * value, is returned as it is, with the reason traced at level 9.
     */
    String unFormatDataToEdit(String aValue) throws CAdapiException {
        boolean wMustCallFormater = true;
        String wWhyMustNotCallFormater = null;
        if (!pMustBeFormated)
        {
            wMustCallFormater = false;
            wWhyMustNotCallFormater = LIB_MUST_NOT_BE_FORMATED;
        }

        if (wMustCallFormater && (aValue == null))
        {
            wMustCallFormater = false;
            wWhyMustNotCallFormater = LIB_VALUE_NULL;
        }

        if (wMustCallFormater)
            return callUnFormaterToEdit(aValue);
        else
        {
            if (pTracer.traceLevelFilter(9) && pTracer.traceModuleFilter("fmt"))
            {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName(LIB_METHOD_CALLUNFORMATERTOE);
                wTB.appendDescr(LIB_CALL_FORMATER, wMustCallFormater);
                wTB.appendDescr(LIB_REASON, wWhyMustNotCallFormater);
                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        }

        return aValue;
    }

    String unformatHimself(String aValue) throws CAdapiException {
        return aValue;
    }

}
