/*
 * Holds the connection context read from a SOAP header for a user and password login: user code,
 * password, language code, pool alias and a request configuration string. The describe methods
 * trace user, language and pool alias in full. The password appears only as a presence flag, and
 * the request configuration not at all.
 */
package com.zenvonor.x3.bundle.shared.web.webservice;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

public class CAdxSoapHeaderCtx implements IAdxHeaderCtx {
        
	/**
	 * Trace labels. The describe methods below write the same texts as literals.
	 */
	private static final String LIB_USER = "codeUser", LIB_PASS = "password", LIB_LANG = "codeLang",
			LIB_POOL = "poolAlias";
    public String codeLang;
    public String codeUser;
    public String password;
    public String poolAlias;
    public String requestConfig;

    public StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, "codeUser", this.getCodeUser());
        // Only whether a password is set is written, never its value.
        CStringFacilities.addInStringDescr(aSB, "password", this.hasPassword());
        CStringFacilities.addInStringDescr(aSB, "codeLang", this.getCodeLang());
        CStringFacilities.addInStringDescr(aSB, "poolAlias", this.getPoolAlias());
        return aSB;
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr("codeUser", new String[] {
            this.getCodeUser() });
        // Uses the same presence flag as the string form, so neither trace shows the password.
        aTB.appendDescr("password", this.hasPassword());
        aTB.appendDescr("codeLang", new String[] {
            this.getCodeLang() });
        aTB.appendDescr("poolAlias", new String[] {
            this.getPoolAlias() });
        return aTB;
    }

    public String getCodeLang() {
        return this.codeLang;
    }

    public String getCodeUser() {
        return this.codeUser;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPoolAlias() {
        return this.poolAlias;
    }

    public String getRequestConfig() {
        return this.requestConfig;
    }

    /**
     * True only for a non-null, non-empty password; an empty string counts as no password.
     */
    public boolean hasPassword() {
        return this.password != null && this.password.length() > 0;
    }

    public void setCodeLang(String codeLang) {
        this.codeLang = codeLang;
    }

    public void setCodeUser(String codeUser) {
        this.codeUser = codeUser;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPoolAlias(String poolAlias) {
        this.poolAlias = poolAlias;
    }

    public void setRequestConfig(String requestConfig) {
        this.requestConfig = requestConfig;
    }

    public String toStringDescr() {
        return this.addDescrInSB(new StringBuilder(128)).toString();
    }
}
