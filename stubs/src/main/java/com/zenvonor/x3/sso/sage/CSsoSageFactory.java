package com.zenvonor.x3.sso.sage;

import com.zenvonor.x3.sso.sage.interfaces.ISsoIdentity;
import com.zenvonor.x3.sso.sage.interfaces.ISsoResponse;
import com.zenvonor.x3.sso.sage.interfaces.ISsoSageClient;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in of the single sign-on library (the sign-in service is not rebuilt here). A token is
 * the element &lt;sso user="CODE" email="..."/&gt;, with an enveloped XML signature (RSA) when the
 * validation is on: the public key is the X.509 file of the install tools folder, or the test
 * key of the process when there is none.
 */
public class CSsoSageFactory {

	private static final String TAG_SSO = "sso";

	/** ----
	 * @param aKeyName the public key file, in aInstallTool; its type ("RSA") is aKeyType
	 * @param aValidate true to check the signature of the tokens
	 */
	public static ISsoSageClient getSsoSageClient(String aInstallTool, String aKeyName, String aKeyType, boolean aValidate) throws Exception {
		return new CSsoClient(aInstallTool, aKeyName, aKeyType, aValidate);
	}

	/** the user of a token */
	static class CSsoIdentity implements ISsoIdentity {
		private final String pEmail;
		private final String pUserCode;

		CSsoIdentity(String aUserCode, String aEmail) {
			pUserCode = aUserCode;
			pEmail = aEmail;
		}

		@Override
		public String getEmail() {
			return pEmail;
		}

		@Override
		public String getUserCode() {
			return pUserCode;
		}
	}

	static class CSsoClient implements ISsoSageClient {
		private final PublicKey pPublicKey;
		private final KeyPair pTestKeys;
		private final boolean pValidate;

		CSsoClient(String aInstallTool, String aKeyName, String aKeyType, boolean aValidate) throws Exception {
			KeyPairGenerator wGenerator = KeyPairGenerator.getInstance("RSA");
			wGenerator.initialize(2048);
			pTestKeys = wGenerator.generateKeyPair();
			File wKeyFile = aKeyName != null ? new File(aInstallTool, aKeyName) : null;
			pPublicKey = wKeyFile != null && wKeyFile.isFile()
					? KeyFactory.getInstance(aKeyType != null ? aKeyType : "RSA").generatePublic(new X509EncodedKeySpec(Files.readAllBytes(wKeyFile.toPath())))
					: null;
			pValidate = aValidate;
		}

		@Override
		public ISsoIdentity getEmptyUserIdentity() {
			return new CSsoIdentity("", "");
		}

		@Override
		public PrivateKey getPrivateTestKey() {
			return pTestKeys.getPrivate();
		}

		@Override
		public PublicKey getPublicKey() {
			return pPublicKey;
		}

		@Override
		public PublicKey getPublicTestKey() {
			return pTestKeys.getPublic();
		}

		@Override
		public ISsoIdentity getUserIdentity(Element aToken) throws Exception {
			if (!TAG_SSO.equals(aToken.getLocalName() != null ? aToken.getLocalName() : aToken.getTagName())) throw new Exception("Not a sign-on token.");
			if (pValidate) {
				NodeList wSignatures = aToken.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
				if (wSignatures.getLength() == 0) throw new Exception("The sign-on token is not signed.");
				PublicKey wKey = pPublicKey != null ? pPublicKey : pTestKeys.getPublic();
				DOMValidateContext wContext = new DOMValidateContext(KeySelector.singletonKeySelector(wKey), wSignatures.item(0));
				if (!XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(wContext).validate(wContext))
					throw new Exception("Bad signature of the sign-on token.");
			}
			return new CSsoIdentity(aToken.getAttribute("user"), aToken.getAttribute("email"));
		}

		@Override
		public ISsoIdentity getUserIdentity(String aTokenBase64) throws Exception {
			DocumentBuilderFactory wFactory = DocumentBuilderFactory.newInstance();
			wFactory.setNamespaceAware(true);
			Document wDom = wFactory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(aTokenBase64)));
			return getUserIdentity(wDom.getDocumentElement());
		}

		@Override
		public Element serialised(ISsoResponse aObject) throws Exception {
			ISsoIdentity wIdentity = (ISsoIdentity) aObject;
			DocumentBuilderFactory wFactory = DocumentBuilderFactory.newInstance();
			wFactory.setNamespaceAware(true);
			Document wDom = wFactory.newDocumentBuilder().newDocument();
			Element wToken = wDom.createElement(TAG_SSO);
			wToken.setAttribute("user", wIdentity.getUserCode());
			wToken.setAttribute("email", wIdentity.getEmail());
			wDom.appendChild(wToken);
			XMLSignatureFactory wSigner = XMLSignatureFactory.getInstance("DOM");
			Reference wRef = wSigner.newReference("", wSigner.newDigestMethod(DigestMethod.SHA256, null),
					Collections.singletonList(wSigner.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
			SignedInfo wInfo = wSigner.newSignedInfo(wSigner.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
					wSigner.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(wRef));
			wSigner.newXMLSignature(wInfo, null).sign(new DOMSignContext(pTestKeys.getPrivate(), wToken));
			return wToken;
		}
	}
}
