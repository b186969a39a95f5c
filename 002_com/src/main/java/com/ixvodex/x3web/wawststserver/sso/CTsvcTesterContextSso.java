/*
 * Extends the tester context with SSO data kept on the header context: a token, an email and a
 * flag asking for the SSO check. Every accessor acts only when the header is a CTsvcHeaderCtxSso.
 * Otherwise the getters return null or false and the setters do nothing.
 */
package com.ixvodex.x3web.wawststserver.sso;

import com.ixvodex.x3web.wawststserver.CTsvcTesterContext;
import com.ixvodex.x3web.wawststserver.CTsvcTesterSvc;

import javax.servlet.http.HttpServletRequest;

/**
 * Class containing the tester context for SSO
 * 
 */

public class CTsvcTesterContextSso extends CTsvcTesterContext {

  public CTsvcTesterContextSso(CTsvcTesterSvc aTsvcTesterSvc, HttpServletRequest aRequest) {
    super(aTsvcTesterSvc, aRequest);
  }

  /** @return true if the SSO check is asked */
  public boolean isCheckSso() {
    return pTsvcHeaderCtx instanceof CTsvcHeaderCtxSso
        ? ((CTsvcHeaderCtxSso) pTsvcHeaderCtx).isCheckSsoSage()
        : false;
  }

  /** @return the SSO token, null if not an SSO header */
  public String getToken() {
    return pTsvcHeaderCtx instanceof CTsvcHeaderCtxSso
        ? ((CTsvcHeaderCtxSso) pTsvcHeaderCtx).getToken()
        : null;
  }

  public String getEmail() {
    return pTsvcHeaderCtx instanceof CTsvcHeaderCtxSso
            ? ((CTsvcHeaderCtxSso) pTsvcHeaderCtx).getEmail()
            : null;
  }

  /** Control error */
  @Override
  public boolean isOk() {
    // Passes even when the base checks fail, provided a token, a pool alias and a language code
    // are all present. The SSO header initialises its token to a non-null value, so this part
    // fails only for a non-SSO header or a token explicitly set to null.
    return super.isOk() || (getToken() != null && hasPoolAlias() && hasCodeLang());
  }

  public void setEmail(String aEmail) {
    if (pTsvcHeaderCtx instanceof CTsvcHeaderCtxSso) {
      ((CTsvcHeaderCtxSso) pTsvcHeaderCtx).setEmail(aEmail);
    }
  }

  /** Set the check sso */
  public void setCheckSso(boolean aBool) {
    if (pTsvcHeaderCtx instanceof CTsvcHeaderCtxSso) {
      ((CTsvcHeaderCtxSso) pTsvcHeaderCtx).setCheckSsoSage(aBool);
    }
  }

  /**
   * Gives the same result as getToken.
   */
  public String getSsoToken() {
    return pTsvcHeaderCtx instanceof CTsvcHeaderCtxSso
        ? ((CTsvcHeaderCtxSso) pTsvcHeaderCtx).getToken()
        : null;
  }

  public void setSsoToken(String aToken) {
    if (pTsvcHeaderCtx instanceof CTsvcHeaderCtxSso) {
      ((CTsvcHeaderCtxSso) pTsvcHeaderCtx).setToken(aToken);
      // Storing a token also sets the header's user code to null.
      pTsvcHeaderCtx.setCodeUser(null);
    }
  }
}
