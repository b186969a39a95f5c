/*
 * Holds the context read from a SOAP header for single sign-on: language code, pool alias, request
 * configuration and a token. The token arrives Base64-encoded. setTokenBase64 keeps the encoded
 * text, decodes the bytes as UTF-8 and parses the result as an XML document; getToken returns that
 * document's root element. Traces show the token only as present or absent.
 */
package com.zenvonor.x3.bundle.shared.web.webservice;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.encoder.CBase64Decoder;
import com.ixvodex.util.xml.CDomFacilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CAdxSoapHeaderSsoCtx implements IAdxHeaderCtx {
    
	private static final String LIB_TOKEN = "token", LIB_LANG = "codeLang", LIB_POOL = "poolAlias";
    public String codeLang;
    /**
     * Set only by setTokenBase64, and null until a token has been parsed successfully.
     */
    private Element token;
    public String tokenBase64;
    public String poolAlias;
    public String requestConfig;

    public StringBuilder addDescrInSB(StringBuilder aSB) {
        // only the presence of the token is traced, never its value
        CStringFacilities.addInStringDescr(aSB, "token", tokenBase64 != null && tokenBase64.length() > 0);
        CStringFacilities.addInStringDescr(aSB, "codeLang", this.getCodeLang());
        CStringFacilities.addInStringDescr(aSB, "poolAlias", this.getPoolAlias());
        return aSB;
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        // Uses the same presence test as addDescrInSB, so both trace forms agree.
        aTB.appendDescr("token", tokenBase64 != null && tokenBase64.length() > 0);
        aTB.appendDescr("codeLang", new String[] {
            this.getCodeLang() });
        aTB.appendDescr("poolAlias", new String[] {
            this.getPoolAlias() });
        return aTB;
    }

    public String getCodeLang() {
        return this.codeLang;
    }

    public String getPoolAlias() {
        return this.poolAlias;
    }

    public String getRequestConfig() {
        return this.requestConfig;
    }

    public Element getToken() {
        return this.token;
    }

    public String getTokenBase64() {
        return tokenBase64;
    }

    public void setCodeLang(String codeLang) {
        this.codeLang = codeLang;
    }

    public void setPoolAlias(String poolAlias) {
        this.poolAlias = poolAlias;
    }

    public void setRequestConfig(String requestConfig) {
        this.requestConfig = requestConfig;
    }

    /**
     * The steps run in order. If constructing the decoder throws, neither field changes. If
     * decoding or XML parsing fails afterwards, tokenBase64 already holds the new text while token
     * keeps its previous value. Any exception is printed to standard error and not rethrown.
     */
    public void setTokenBase64(String token) {
        try {
            CBase64Decoder wBase64 = new CBase64Decoder(token);
            tokenBase64 = token;
            byte[] wByte = wBase64.getBytes();
            String tokenDecoded = new String(wByte, "UTF-8");
            Document wDom = CDomFacilities.getDocument(tokenDecoded);
            this.token = wDom.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String toStringDescr() {
        return this.addDescrInSB(new StringBuilder(128)).toString();
    }
}
