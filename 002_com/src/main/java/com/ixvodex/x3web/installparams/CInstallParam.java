/*
 * Holds one install parameter: a full id that the constructor splits into server, service and
 * parameter parts, a value, and a set of type flags. Ordering and equality between parameters both
 * use a sorter key built from the server number and the full id, so the class serves both as its
 * own Comparable and as a Comparator. setValue encrypts the value when the crypted flag is set and
 * marks the parameter modified, sharing the instance lock with getValue. Text descriptions for
 * logs and tracing come from addDescrInSB and addDescrInTB, which list the id parts.
 */
package com.ixvodex.x3web.installparams;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.encoder.CCrypton;

import java.util.Comparator;

/**
 * An install parameter: a full id made of server, service and parameter id, and a value.
 */
public class CInstallParam implements IDescriber
        , ITraceDescriber, Comparable<CInstallParam>, Comparator<CInstallParam> {

    /**
     * Numeric type codes returned by getType; the TYPE_ letters below are the matching codes
     * returned by getTypeInString.
     */
    public static final int TYPE_NUM_CONSTANT = 0;
    public static final int TYPE_NUM_EDITABLE = 1;
    public static final int TYPE_NUM_COMPUTED = 2;
    public static final int TYPE_NUM_SETTED   = 3;
    private boolean         pAlpha            = false;
    private boolean         pAlphaSwitch      = false;
    private boolean         pBoolean          = false;
    private boolean         pComputed         = false;
    private boolean         pCrypted          = false;
    /**
     * Editable is the only flag that starts true, so with no other flag set a parameter reports
     * TYPE_NUM_EDITABLE and "p".
     */
    private boolean         pEditable         = true;
    private String          pIdParam          = null;
    private String          pIdFull           = null;
    private String          pIdServer         = null;
    private int             pIdServerNum      = 0;
    private String          pIdService        = null;
    private boolean         pKonstante        = false;
    private boolean         pModified         = false;
    private boolean         pNumeric          = false;
    private boolean         pParamBase        = false;
    private boolean         pParamInstall     = false;
    private boolean         pPassword         = false;
    private boolean         pSetted           = false;
    private String          pValue            = null;
    private ITracer         pTracer;
    
    private static final char TYPE_COMPUTED = 'c';
    private static final char TYPE_CONSTANT = 'k';
    private static final char TYPE_EDITABLE = 'p';
    private static final char TYPE_SETTED = 'r';
    private static final String LABEL_ID = "Id";
    private static final String LABEL_SERVER = "Server";
    private static final String LABEL_SERVICE = "Service";
    /**
     * Constructor from a full id and a value.
     * 
     * @param aId full id: server, service and parameter id separated by CInstallParams.PREFIX_SEPARATOR
     */
    CInstallParam(ITracer aTracer, String aId, String aValue) {
        // aTracer must not be null, since it is queried below without a check.
        pTracer = aTracer;
        pIdFull = aId;
        pValue = aValue;
        // Ids are parsed before tracing so that the traced description already carries the server
        // and service.
        loadIds();
        
        //trace descriptor
        if (pTracer.traceLevelFilter(9)) {
            // The trace buffer is borrowed from the tracer and pushed back once the trace is
            // written.
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LABEL_ID, pIdFull);
        CStringFacilities.addInStringDescr(aSB, LABEL_SERVER, pIdServer, pIdServerNum);
        CStringFacilities.addInStringDescr(aSB, LABEL_SERVICE, pIdService);
        return aSB;
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr(LABEL_ID, pIdFull);
        aTB.appendDescr(LABEL_SERVER, pIdServer, pIdServerNum);
        aTB.appendDescr(LABEL_SERVICE, pIdService);
        return aTB;
    }

    /**
     * Initial capacity of the description.
     */
    public int getLengthOfDescr() {
        // Only a starting size for the StringBuilder in toStringDescr; a longer description just
        // grows it.
        return 128;
    }

    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

    private void loadIds() {
        // Three passes take the server, the service and then the parameter id. For a full id
        // A<sep>B<sep>C it sets server A, service B and parameter C; the parameter takes
        // everything after the second separator, so it may itself contain separators. With fewer
        // than two separators indexOf returns -1 and substring throws, so the constructor fails.
        int wMax = 3;
        int wPosStart = 0;
        int wPosDot = 0;
        for(int wI=0; wI<wMax; wI++) {
            wPosDot = pIdFull.indexOf(CInstallParams.PREFIX_SEPARATOR, wPosStart);
            switch(wI) {
                case 0: 
                     pIdServer = pIdFull.substring(wPosStart, wPosDot);
                     pIdServerNum = CInstallParams.serverIdtoServerNum(pIdServer);
                     break;
                case 1: 
                   pIdService = pIdFull.substring(wPosStart, wPosDot);   
                   break;
                case 2:
                   pIdParam = pIdFull.substring(wPosStart);
                   break;
            }
            // The next search starts one character past the separator just found.
            wPosStart = wPosDot + 1;
        }
    }
    
    private String buildSorterId() {
        // The number comes first so that sorting groups parameters by server, but the comparison
        // is textual: server number 10 sorts before 2 because "10" < "2".
        return String.valueOf(pIdServerNum) + pIdFull;
    }
    
    /**
     * Compare version of compareTo
     */
    @Override
    public int compare(CInstallParam aO1, CInstallParam aO2) {
        // Uses only its two arguments, so any instance, whatever its own id, orders parameters the
        // same way.
        return aO1.buildSorterId().compareTo(aO2.buildSorterId());
    }

    /** 
     * CompareTo method.
     */
    public int compareTo(CInstallParam aO) {
        return buildSorterId().compareTo(aO.buildSorterId());
    }
    
    @Override
    public boolean equals(Object aO) {
        // Two parameters are equal when their sorter keys match, which keeps equals consistent
        // with compareTo. A String is compared with this parameter's value instead, and any other
        // type is unequal.
        if (aO instanceof CInstallParam) return buildSorterId().equals(((CInstallParam) aO).buildSorterId());
        if (aO instanceof String) return getValue().equals((String) aO);
        return false;
    }

    public String getBaseId() {
        return pIdParam;
    }
    
    public String getId() {
        return pIdFull;
    }

    /**
     * Return a prefix representing server and service; useful to define capture for a group name.
     * 
     * @return serverName + " / " + serviceName
     */
    public String getPrefixId() {
        // Example: server "A" and service "B" give "A / B".
        return pIdServer + " / " + pIdService;
    }
    
    public int getServerNum() {
        return pIdServerNum;
    }
    
    /**
     * Returns the parameter type.
     */
    public int getType() {
        // Flags are tested in a fixed order, so a parameter that is both constant and editable
        // reports TYPE_NUM_CONSTANT; only when none of the first three is set does it report
        // TYPE_NUM_SETTED.
        if (isConstante()) return TYPE_NUM_CONSTANT;
        if (isEditable()) return TYPE_NUM_EDITABLE;
        if (isComputed()) return TYPE_NUM_COMPUTED;
        return TYPE_NUM_SETTED;
    }

    /**
     * Returns the parameter type as a one-letter code.
     */
    public String getTypeInString() {
        // Same precedence as getType, giving "k", "p", "c" or "r".
        if (isConstante()) return String.valueOf(TYPE_CONSTANT);
        if (isEditable()) return String.valueOf(TYPE_EDITABLE);
        if (isComputed()) return String.valueOf(TYPE_COMPUTED);
        return String.valueOf(TYPE_SETTED);
    }

    /**
     * Synchronized on the instance, as setValue is, so a read never overlaps a write of the value.
     */
    public synchronized String getValue() {
        return pValue;
    }

    public boolean isAlpha() {
        return pAlpha;
    }

    public boolean isAlphaSwitch() {
        return pAlphaSwitch;
    }

    public boolean isBoolean() {
        return pBoolean;
    }

    public boolean isComputed() {
        return pComputed;
    }

    public boolean isConstante() {
        return pKonstante;
    }

    public boolean isCrypted() {
        return pCrypted;
    }

    public boolean isEditable() {
        return pEditable;
    }

    public boolean isModified() {
        return pModified;
    }

    public boolean isNumeric() {
        return pNumeric;
    }

    public boolean isParamBase() {
        return pParamBase;
    }

    public boolean isParamInstall() {
        return pParamInstall;
    }

    public boolean isPassword() {
        return pPassword;
    }

    public boolean isSetted() {
        return pSetted;
    }

    /**
     * Sets the value, encrypted if the parameter is crypted, and marks it modified.
     */
    public synchronized void setValue(String aValue) {
        // Crypted parameters store the encrypted form. If encryption throws, the current value is
        // kept and the parameter is not marked modified.
        if (isCrypted()) {
            try {
                aValue = CCrypton.X3CryptPrefixedString(aValue);
            } catch (Exception e) {
                return;
            }
        }
        pValue = aValue;
        pModified = true;
    }

    @Override
    public String toString() {
        return toStringDescr();
    }

    /**
     * Exhaustive description
     */
    public String toStringDescrFull() {
      
        // The first nine flags appear only when true, whereas AlphaSwitch, Crypted and Password
        // are always written with their current value.
        StringBuilder wSB = new StringBuilder(256);
        if(pKonstante) CStringFacilities.addInStringDescr(wSB, "Constante", pKonstante);
        if(pEditable) CStringFacilities.addInStringDescr(wSB, "Editable", pEditable);
        if(pComputed) CStringFacilities.addInStringDescr(wSB, "Computed", pComputed);            
        if(pSetted) CStringFacilities.addInStringDescr(wSB, "Setted", pSetted);
        if(pParamInstall) CStringFacilities.addInStringDescr(wSB, "ParamInstall", pParamInstall);
        if(pParamBase) CStringFacilities.addInStringDescr(wSB, "ParamBase", pParamBase);
        if(pNumeric) CStringFacilities.addInStringDescr(wSB, "Numeric", pNumeric);
        if(pBoolean) CStringFacilities.addInStringDescr(wSB, "Boolean", pBoolean);
        if(pAlpha) CStringFacilities.addInStringDescr(wSB, "Alpha", pAlpha);
        CStringFacilities.addInStringDescr(wSB, "AlphaSwitch", pAlphaSwitch);
        CStringFacilities.addInStringDescr(wSB, "Crypted", pCrypted);
        CStringFacilities.addInStringDescr(wSB, "Password", pPassword);
        
        return wSB.toString();
    }

  
}
