package com.ixvodex.x3web.wawststserver.sso;

import com.ixvodex.x3web.wawststserver.main.CTsvcHeaderCtx;

/**
 * Header context for SSO : adds the token, the email and the SSO check flag
 * 
 */

public class CTsvcHeaderCtxSso extends CTsvcHeaderCtx {

  /**
   * Public, so it can be assigned directly as well as through setToken(). It starts as "", not
   * null.
   */
  public String token = "";

  /**
   * Stays false until setCheckSsoSage() is called.
   */
  private boolean checkSsoSage = false;

  private String email = "";


  public boolean isCheckSsoSage() {
    return checkSsoSage;
  }

  public void setCheckSsoSage(boolean aBool) {
    checkSsoSage = aBool;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String aToken) {
    token = aToken;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }
}
