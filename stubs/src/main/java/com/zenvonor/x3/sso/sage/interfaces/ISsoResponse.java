package com.zenvonor.x3.sso.sage.interfaces;

/**
 * Stand-in of the single sign-on library: an answer of the sign-in service, that
 * ISsoSageClient.serialised turns into a token.
 */
public interface ISsoResponse {
}
