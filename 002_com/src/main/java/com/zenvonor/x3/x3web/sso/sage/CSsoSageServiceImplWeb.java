/*
 * Adapts a client to the service interface by passing each call straight to the client given at
 * construction. Keys, identities, token parsing and serialisation all come from that client, with
 * no added logic.
 */
package com.zenvonor.x3.x3web.sso.sage;

import com.zenvonor.x3.sso.sage.interfaces.ISsoIdentity;
import com.zenvonor.x3.sso.sage.interfaces.ISsoResponse;
import com.zenvonor.x3.sso.sage.interfaces.ISsoSageClient;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.w3c.dom.Element;

public class CSsoSageServiceImplWeb implements ISsoSageService {
	/**
	 * Set once by the constructor. A null client makes every method throw NullPointerException.
	 */
	ISsoSageClient pSsoSageClient;
	public CSsoSageServiceImplWeb(ISsoSageClient wSsoSageClient) {
		pSsoSageClient = wSsoSageClient;
	}
	@Override
	public PrivateKey getPrivateTestKey() {
		return pSsoSageClient.getPrivateTestKey();
	}
	@Override
	public PublicKey getPublicKey() {
		return pSsoSageClient.getPublicKey();
	}
	@Override
	public PublicKey getPublicTestKey() {
		return pSsoSageClient.getPublicTestKey();
	}
	/**
	 * The element and Base64-string overloads both delegate unchanged and pass on any exception
	 * the client throws.
	 */
	@Override
	public ISsoIdentity getUserIdentity(Element aToken) throws Exception {
		return pSsoSageClient.getUserIdentity(aToken);
	}
	@Override
	public ISsoIdentity getEmptyUserIdentity() {
		return pSsoSageClient.getEmptyUserIdentity();
	}
	@Override
	public Element serialised(ISsoResponse aObject) throws Exception {
		return pSsoSageClient.serialised(aObject);
	}
	@Override
	public ISsoIdentity getUserIdentity(String aTokenBase64) throws Exception {
		return pSsoSageClient.getUserIdentity(aTokenBase64);
	}
}
