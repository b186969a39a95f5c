package com.ixvodex.x3web.wawststserver;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.wawststserver.main.CTsvcResult;

/**
 * Context for InterPage Communication. Used to transfer Data between Servlets and JSP Pages
 * 
 */
public class CTsvcTesterPageCtx {

    /**
     * LIB_ID is the label for the id in addDescrInSB. The id starts as EMPTY until setId is
     * called.
     */
    static final String EMPTY = "";
    static final String LIB_ID = "id";

    /** ID for Identifying Object */
    private String pId = EMPTY;

    /** Server Tracer */
    private ITracer pTracer;
    /** Result Object. */
    private CTsvcResult pTsvcResult;

    /**
     * Export to StringBuilder.
     * 
     * @param aSB adds object description in the StringBuilder.
     * @return The aSB updated
     */
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        // The same builder is returned so that calls can be chained.
        CStringFacilities.addInStringDescr(aSB, LIB_ID, getId());
        return aSB;
    }

    /**
     * Get the Id of the current object.
     * 
     * @return The current Object id
     */
    String getId() {
        return this.pId;
    }

    /**
     * Set the Id of the current object.
     * 
     * @param aId The current Object id
     */
    void setId(final String aId) {
        // Ids are stored uppercase, so "abc" becomes "ABC". Null is kept as null, which means
        // getId can return null after this call.
        this.pId = aId != null ? aId.toUpperCase() : null;
    }

    /**
     * Constructor.
     * 
     * @param aTracer le trace
     */
    CTsvcTesterPageCtx(final ITracer aTracer) {
        // The tracer is stored as given. The result stays null until setTsvcResult is called.
        this.pTracer = aTracer;
    }

    /**
     * Set the TsvcResult.
     * 
     * @param aTsvcResult The TsvcResult
     */
    void setTsvcResult(final CTsvcResult aTsvcResult) {
        this.pTsvcResult = aTsvcResult;
    }

    /**
     * Get the Tracer
     * 
     * @return The tracer
     */
    ITracer getTracer() {
        return this.pTracer;
    }

    /**
     * Get the current CTsvcResult.
     * 
     * @return The TsvcResult
     */
    CTsvcResult getTsvcResult() {
        return this.pTsvcResult;
    }

    /**
     * @return <true> if TsvcResult exists
     */
    boolean hasTsvcResult() {
        // Check this before getAdxResultXml.
        return this.pTsvcResult != null;
    }

    
    /**
     * Get result from TsvcResult.
     * 
     * @return The result coming from TsvcResult
     */
    String getAdxResultXml(){
        // Requires a result to be set. With none, this throws NullPointerException.
        return this.pTsvcResult.getResultXml();
    }

}
