package com.ixvodex.x3web.wawststserver;

import com.ixvodex.tracecli.ITracer;

/**
 * Context for Page with InputXml Communication.
 * 
 */
public class CTsvcTesterPageCtxInputXml extends CTsvcTesterPageCtx {

    /** Input Xml */
    private String pInputXml;

    /**
     * Simple constructor.
     * 
     * @param aTracer The tracer to set
     */
    CTsvcTesterPageCtxInputXml(final ITracer aTracer) {
        // The tracer is passed to the base class, and the input XML stays null until it is set.
        super(aTracer);
    }

    /**
     * Get the InputXml.
     * 
     * @return The InputXml
     */
    String getInputXml() {
        return this.pInputXml;
    }

    /**
     * Set the InputXml.
     * 
     * @param aInputXml The InputXml to set
     */
    void setInputXml(final String aInputXml) {
        // The input XML is stored exactly as given, with no case change as setId applies.
        this.pInputXml = aInputXml;
    }

}
