package com.zenvonor.x3.sso.sage.interfaces;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.w3c.dom.Element;

/**
 * Stand-in of the single sign-on library: reads the user of a token (checking its signature when
 * asked) and makes tokens.
 */
public interface ISsoSageClient {

	ISsoIdentity getEmptyUserIdentity();

	PrivateKey getPrivateTestKey();

	PublicKey getPublicKey();

	PublicKey getPublicTestKey();

	ISsoIdentity getUserIdentity(Element aToken) throws Exception;

	/** @param aTokenBase64 the token XML in base64 */
	ISsoIdentity getUserIdentity(String aTokenBase64) throws Exception;

	/** @return the token of aObject (an identity), signed with the test key */
	Element serialised(ISsoResponse aObject) throws Exception;
}
