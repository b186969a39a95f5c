package com.ixvodex.x3web.wawststserver;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3web.servlet.templates.CContext;
import com.ixvodex.x3web.wawststserver.main.CTsvcHeaderCtx;
import com.ixvodex.x3web.wawststserver.main.ETsvcDataFormat;
import com.ixvodex.x3web.wawststserver.sso.CTsvcHeaderCtxSso;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Class used to transfer informations between Servlets and JSP Pages.
 * 
 */
public class CTsvcTesterContext extends CContext {

    static final String EMPTY = "";

    /** Message key to warn a new session has been opened */
    static final String KEY_MESSAGE_HEADER_NEW = "tester.header.new";

    /**
     * Labels for the session details written to the trace by the constructor.
     */
    static final String LIB_HASTSVCSESSION = "hasTsvcSession";
    static final String LIB_ID = "id";
    static final String LIB_ISNEW = "isNew";

    /**
     * Not handled in pageIdToString, so its name comes from the superclass mapping.
     */
    public static final int PAGE_TESTER_HEADER_SSO = 24;

    /** Identifier of the Config page */
    public static final int PAGE_TESTER_HEADER = 20;
    /** Identifier of the List page */
    public static final int PAGE_TESTER_LIST = 22;
    /** Identifier of the Object page */
    public static final int PAGE_TESTER_OBJECT = 23;
    /** Identifier of the Program page */
    public static final int PAGE_TESTER_SPGM = 21;

    /** Tracer **/
    private ITracer pTracer;

    /** The Header Context */
    protected CTsvcHeaderCtx pTsvcHeaderCtx = null;
    /** The List Page Context */
    private CTsvcTesterPageObjectListCtx pTsvcPageListCtx = null;
    /** The Object Page Context */
    private CTsvcTesterPageObjectFormCtx pTsvcPageObjectCtx = null;
    /** The Program Page Context */
    private CTsvcTesterPageSpgmCtx pTsvcPageSpgmCtx = null;
    
    private CTsvcTesterSvc pTsvcTesterSvc;

    /**
     * To get page ids as string
     * 
     * @param aPageId
     *            aPageId
     */
    @Override
    protected String pageIdToString(final int aPageId) {
        // Only the four tester pages are named here. Any other id, including
        // PAGE_TESTER_HEADER_SSO, is named by the superclass.
        switch (aPageId) {
            case PAGE_TESTER_HEADER:
                return "TESTER_HEADER";
            case PAGE_TESTER_SPGM:
                return "TESTER_SPGM";
            case PAGE_TESTER_LIST:
                return "PAGE_TESTER_LIST";
            case PAGE_TESTER_OBJECT:
                return "TESTER_OBJECT";
            default:
                return super.pageIdToString(aPageId);
        }
    }

    /**
     * 
     * @param aTsvcTesterSvc the tester service
     * @param aRequest aRequest
     */
    public CTsvcTesterContext(CTsvcTesterSvc aTsvcTesterSvc, final HttpServletRequest aRequest) {
        // Binds this request to its session's tester state. Page contexts missing from the session
        // are created once, and the fields then point at the session-held objects. Setters on this
        // context therefore change state that later requests in the same session will see.
        super(aRequest);
        
        pTsvcTesterSvc = aTsvcTesterSvc;
        pTracer = aTsvcTesterSvc.getTracer();
        
        // getSession(true) creates a session when none exists, so it is not null here. isNew is
        // true only on the first request of that session.
        final HttpSession wHttpSession = aRequest.getSession(true);
        final boolean wIsNew = wHttpSession.isNew();
        final String wSessionId = wHttpSession.getId();

        // The trace buffer is built only when level 1 is enabled. It is taken from the tracer and
        // handed back after tracing.
        if (pTracer.traceLevelFilter(1)) {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            wTB.appendDescr(LIB_ISNEW, wIsNew);
            wTB.appendDescr(LIB_ID, new String[] { wSessionId });
            // This runs before retrieveTsvcSession, so it reports whether tester state existed
            // before this request.
            wTB.appendDescr(LIB_HASTSVCSESSION, CTsvcSessionsMap.hasTsvcSession(wSessionId));
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        final CTsvcSession wCTsvcSession = CTsvcSessionsMap.retrieveTsvcSession(wSessionId, wHttpSession,
                aRequest);
        // The header is created only when absent, so settings made in earlier requests are kept. A
        // new header is always the SSO variant, and the message warns that a new session has been
        // opened.
        if (!wCTsvcSession.hasTsvcHeaderCtx()) {
            wCTsvcSession.setTsvcHeaderCtx(new CTsvcHeaderCtxSso());
            setMessage(aTsvcTesterSvc.getWebAppResources().getMessage(KEY_MESSAGE_HEADER_NEW));
        }
        // Each page context gets the server tracer and is created only once per session. Existing
        // contexts, and the results they hold, are reused.
        if (!wCTsvcSession.hasTsvcPageSpgmCtx()) {
            wCTsvcSession.setTesterPageSpgmCtx(new CTsvcTesterPageSpgmCtx(pTracer));
        }
        if (!wCTsvcSession.hasTsvcPageListCtx()) {
            wCTsvcSession.setTesterPageObjectListCtx(new CTsvcTesterPageObjectListCtx(pTracer));
        }
        if (!wCTsvcSession.hasTsvcPageObjectCtx()) {
            wCTsvcSession.setTesterPageObjectFormCtx(new CTsvcTesterPageObjectFormCtx(pTracer));
        }

        // These fields are read after the missing contexts have been filled in, so they refer to
        // the contexts now held by the session.
        this.pTsvcPageSpgmCtx = wCTsvcSession.getTesterPageSpgmCtx();
        this.pTsvcPageListCtx = wCTsvcSession.getTesterPageObjectListCtx();
        this.pTsvcPageObjectCtx = wCTsvcSession.getTesterPageObjectFormCtx();
        this.pTsvcHeaderCtx = wCTsvcSession.getTsvcHeaderCtx();
    }

    
    /**
     * Get the TsvcTesterSvc.
     * 
     * @return The TsvcTesterSvc 
     */
    CTsvcTesterSvc getTsvcTesterSvc() {
        return pTsvcTesterSvc;
    }

    /**
     * Get the Ixvodex Debug host.
     * 
     * @return The Ixvodex Debug host
     */
    public String getIxvodexDebugHost() {
        // All header getters and setters delegate to the session header, which the constructor has
        // always set.
        return pTsvcHeaderCtx.getIxvodexDebugHost();
    }

    /**
     * Get the Debug Option
     * 
     * @return <true> if Debug On
     */
    public boolean getIxvodexDebugOn() {
        return pTsvcHeaderCtx.getIxvodexDebugOn();
    }

    /**
     * Get the Ixvodex Debug port.
     * 
     * @return The Ixvodex Debug port
     */
    public int getIxvodexDebugPort() {
        return pTsvcHeaderCtx.getIxvodexDebugPort();
    }

    /**
     * Get the Ixvodex Trace Level.
     * 
     * @return The Ixvodex Trace Level
     */
    public int getIxvodexTraceLevel() {
        return pTsvcHeaderCtx.getIxvodexTraceLevel();
    }

    /**
     * Get the Ixvodex Trace option.
     * 
     * @return <true> if Ixvodex tracer On
     */
    public boolean getIxvodexTraceOn() {
        return pTsvcHeaderCtx.getIxvodexTraceOn();
    }

    /**
     * Get the Ixvodex trace Size.
     * 
     * @return The Ixvodex Trace Size
     */
    public int getIxvodexTraceSize() {
        return pTsvcHeaderCtx.getIxvodexTraceSize();
    }

    /**
     * Get the Tracer option
     * 
     * @return <true> if Tracer option is On
     */
    public boolean getAdxwssTraceOn() {
        return pTsvcHeaderCtx.getAdxwssTraceOn();
    }

    /**
     * Get the Tracer size
     * 
     * @return the Tracer option size
     */
    public int getAdxwssTraceSize() {
        return pTsvcHeaderCtx.getAdxwssTraceSize();
    }


    /**
     * Get the option return.
     * 
     * @return the options return found : may be null
     */
    public String getOptionReturn() {
        return pTsvcHeaderCtx.getOptionReturn();
    }

    /**
     * Get the option return in DataFormat.
     * 
     * @return the options return found : may be null
     */
    public ETsvcDataFormat getDataFormat() {
        // Converts the option return string. Setting it through setOptionReturn changes the format
        // returned here.
        return ETsvcDataFormat.getEnum(getOptionReturn());
    }

    
    /**
     * Set the option return.
     * 
     * @param aMode the mode of returning Soap/Json/Xml
     */
    public void setOptionReturn(final String aMode) {
        pTsvcHeaderCtx.setOptionReturn(aMode);
    }
    
    /**
     * Get the Json option
     * @return the Json option : null , Size, Verbose
     */
    public String getOptionJson() {
        return pTsvcHeaderCtx.getOptionJson();
    }
    
    /**
     * Set the option Json
     *
     * @param aOpt the Json option : null , Size, Verbose
     * @return <true> if jsonOption is valid
     */
    public boolean setOptionJson(final String aOpt) {
        return pTsvcHeaderCtx.setOptionJson(aOpt);
    }
    
    /**
     * Get the Syracuse codeLang
     * 
     * @return The Syracuse codeLang */
    String getCodeLang() {
        return pTsvcHeaderCtx.getCodeLang();
    }
    
    /**
     * Get the Syracuse codeUser
     * 
     * @return The Syracuse codeUser
     */
    String getCodeUser() {
        return pTsvcHeaderCtx.getCodeUser();
    }

    /**
     * Get the LIST Page context for Inter - Page Communication
     * 
     * @return The LIST Page context
     */
    CTsvcTesterPageObjectListCtx getPageListCtx() {
        return pTsvcPageListCtx;
    }

    /**
     * Get the OBJECT Page context for Inter - Page Communication
     * 
     * @return The OBJECT Page context
     */
    CTsvcTesterPageObjectFormCtx getPageObjectCtx() {
        return pTsvcPageObjectCtx;
    }

    /**
     * Get the SPGM Pages context for Inter - Page Communication
     * 
     * @return The SPGM Pages context
     */
    CTsvcTesterPageSpgmCtx getPageSpgmCtx() {
        return pTsvcPageSpgmCtx;
    }
    
    /**
     * Get the Password of the Syracuse request
     * 
     * @return The password
     */
    String getPassword() {
        return pTsvcHeaderCtx.getPassword();
    }
    
    /**
     * Get the Pool Alias
     * 
     * @return The Pool Alias
     */
    String getPoolAlias() {
        return pTsvcHeaderCtx.getPoolAlias();
    }

    /**
     * Boolean for checking Pool Alias.
     * @return <true> is Pool Alias is OK
     */
    protected boolean hasPoolAlias() {
        return pTsvcHeaderCtx.hasPoolAlias();
    }

    /**
     * Check if CodeLang is Valid.
     * 
     * @return <True> if Codelang contains a value
     */
    protected boolean hasCodeLang() {
        return pTsvcHeaderCtx.hasCodeLang();
    }
    /**
     * Test if a X3 User has been set
     * @return <true> if CodeUser is set with a valid value
     */
    boolean hasCodeUser() {
        return pTsvcHeaderCtx.hasCodeUser();
    }
    /** 
     * Boolean for checking Opened Pool and user & lang
     * @return boolean if from context seem to be OK
     */
    public boolean isOk() {
        // All three settings are required. The check stops at the first missing one, in the order
        // pool, user, lang.
        return hasPoolAlias() && hasCodeUser() && hasCodeLang();
    }

    /**
     * @param aParamId le parametre : "onglet"
     * @param aDefaultValue valeur si non trouve
     * @return l'entier lu si trouve, sinon aDefaultValue
     */
    public int getParameterInt(final String aParamId, final int aDefaultValue) {
        // Any exception from the superclass read gives the default. For example, a missing
        // parameter or a value "abc" returns aDefaultValue.
        try{
           return super.getParameterInt(aParamId);
        }catch(final Exception e){
            return aDefaultValue;
        }
    }
    
    /**
     * Get the publish status.
     * 
     * @return an Array with publishing options.
     */
    String[] getRequestConfigInArray() {
        return pTsvcHeaderCtx.getRequestConfigInArray();
    }
    
    /**
     * Get the CTsvcHeaderCtx.
     * 
     * @return The CTsvcHeaderCtx.
     */
    CTsvcHeaderCtx getTsvcHeaderCtx(){
        return pTsvcHeaderCtx;
    }


    /**
     * Test if a password has been set
     * 
     * @return <true> if password is found
     */
    boolean hasPassword() {
        return pTsvcHeaderCtx.hasPassword();
    }

    /**
     * Set the ixvodexDebugHost.
     * 
     * @param aHost the ixvodex debug host to set
     */
    void setIxvodexDebugHost(final String aHost) {
        pTsvcHeaderCtx.setIxvodexDebugHost(aHost);
    }

    /**
     * Set the Debug on option.
     * 
     * @param aOn The Debug On value
     */
    void setIxvodexDebugOn(final boolean aOn) {
        pTsvcHeaderCtx.setIxvodexDebugOn(aOn);
    }

    /**
     * Set the Debug port.
     * 
     * @param aPort The Debug port value
     */
    void setIxvodexDebugPort(final int aPort) {
        pTsvcHeaderCtx.setIxvodexDebugPort(aPort);
    }


    /**
     * Set the ixvodex Trace Level.
     * 
     * @param aLevel the ixvodex Trace Level to set
     */
    void setIxvodexTraceLevel(final int aLevel) {
        pTsvcHeaderCtx.setIxvodexTraceLevel(aLevel);
    }

    /**
     * Set the ixvodexTraceOn option.
     * 
     * @param aOn <true> if Trace ixvodex is On
     */
    void setIxvodexTraceOn(final boolean aOn) {
        pTsvcHeaderCtx.setIxvodexTraceOn(aOn);
    }

    /**
     * Set the Ixvodex Trace size.
     * 
     * @param aSize The Trace Size value
     */
    void setIxvodexTraceSize(final int aSize) {
        pTsvcHeaderCtx.setIxvodexTraceSize(aSize);
    }

    /**
     * Set the ADXWSS Trace option.
     * 
     * @param aOn The Trace On value
     */
    void setAdxwssTraceOn(final boolean aOn) {
        pTsvcHeaderCtx.setAdxwssTraceOn(aOn);
    }

    /**
     * Set the ADXWSS Trace message size.
     * 
     * @param aSize The Trace message size value
     */
    void setAdxwssTraceSize(final int aSize) {
        pTsvcHeaderCtx.setAdxwssTraceSize(aSize);
    }


    /**
     * Set the Syracuse codeLang.
     * 
     * @param aValue the codeLang to set
     */
    void setCodeLang(final String aValue) {
        pTsvcHeaderCtx.setCodeLang(aValue);
    }

    /**
     * Set the Syracuse codeUser.
     * 
     * @param aValue the codeUser to set
     */
    void setCodeUser(String aValue) {
        // A null user is stored as null. Otherwise the code is uppercased, so "admin" is stored as
        // "ADMIN".
        if (aValue != null){
            aValue = aValue.toUpperCase();
        }
        pTsvcHeaderCtx.setCodeUser(aValue);
    }
    
    /**
     * Set the Syracuse Password.
     * 
     * @param aValue the password to set
     */
    void setPassword(final String aValue) {
        pTsvcHeaderCtx.setPassword(aValue);
    }

    /**
     * Set the poolAlias.
     * 
     * @param aValue the poolAlias to set
     */
    void setPoolAlias(final String aValue) {
        pTsvcHeaderCtx.setPoolAlias(aValue);
    }

}
