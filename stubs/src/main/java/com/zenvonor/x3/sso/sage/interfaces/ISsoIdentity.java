package com.zenvonor.x3.sso.sage.interfaces;

/**
 * Stand-in of the single sign-on library: the user a token names.
 */
public interface ISsoIdentity extends ISsoResponse {

	String getEmail();

	String getUserCode();
}
