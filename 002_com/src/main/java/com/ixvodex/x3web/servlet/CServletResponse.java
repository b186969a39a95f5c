/*
 * Pairs a content type with either a text document (CHtmlDoc or CXmlDoc) or a byte array. send
 * encodes the document as UTF-8 and writes it with status 200 and an expiry of now. If that fails,
 * it writes the exception text as plain text with status 500.
 */
package com.ixvodex.x3web.servlet;

import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * Classe représentant une réponse HTTP de la servlet.
 *
 */
public class CServletResponse {
	/**
	 * Document kinds for contentTypeToString; a code outside 0 to 5 maps to text/plain.
	 */
	public static final int DOC_TEXT = 0;
	public static final int DOC_HTML = 1;
	public static final int DOC_XML	= 2;
	public static final int DOC_CSV	= 3;
	public static final int DOC_EXCEL = 4;
	public static final int DOC_CSS	= 5;
	
	public final static String DOC_TEXT_CT = "text/plain";
	public final static String DOC_HTML_CT = "text/html; charset=UTF-8";
	public final static String DOC_XML_CT = "text/xml";
	public final static String DOC_CSV_CT = "text/csv";
	public final static String DOC_EXCEL_CT = "application/vnd.ms-excel";
	public final static String DOC_CSS_CT = "text/css";
	
	public final static String HEADER_EXPIRES = "expires";
	
	public final static String DOC_UNKNOWN_CT = DOC_TEXT_CT;
	
	private String pContentType = null;
	
	private CHttpDoc pHttpDoc = null;
	private byte[] pBlobResponse = null;    //contenu binaire de la réponse

	/**
	 * Constructeur d'une réponse binaire (blob).
	 */
	public CServletResponse( String aMimeType, byte[] aBlobResponse) {
		// The MIME type is stored as given, and no text document is built, so the content is
		// reachable only through getBlobResponse.
		setContentTyp(aMimeType);
		pBlobResponse = aBlobResponse;
	}
	
	public byte[] getBlobResponse() {
		return pBlobResponse;
	}
	
	/**
	 * Constructeur HTML à partir du titre, de l'en-tête et du corps
	 */
	public CServletResponse(String aTitle, String aHeader, String aBody) {
		setContentTyp(DOC_HTML);
        pHttpDoc = new CHtmlDoc(aTitle, aHeader, aBody);
	}
	
	/**
	 * Constructeur HTML à partir du titre et du corps
	 */
	public CServletResponse(String aTitle, String aBody) {
		setContentTyp(DOC_HTML);
        pHttpDoc = new CHtmlDoc( aTitle, aBody);
	}
	
	/**
	 * Constructeur à partir du type de document et du corps du document
	 */
	public CServletResponse(int aDocKind, String aBody) {
		// Only DOC_XML builds a CXmlDoc; every other kind wraps the body in a CHtmlDoc, while the
		// content type still follows aDocKind. For example, DOC_CSV gives text/csv around a
		// CHtmlDoc.
		setContentTyp(aDocKind);

		if (aDocKind == DOC_XML)
			pHttpDoc = new CXmlDoc(aBody);
		else
			pHttpDoc = new CHtmlDoc(aBody);
	}

	private void setContentTyp(String aContentType) {
		pContentType = aContentType;
	}
	
	private void setContentTyp(int aDocKind) {
		pContentType = contentTypeToString(aDocKind);
	}

	/**
	 * Throws ClassCastException when the document is a CXmlDoc; getXmlDoc fails the same way on a
	 * CHtmlDoc.
	 */
	public CHtmlDoc getHtmlDoc() {
		return (CHtmlDoc) pHttpDoc;
	}
	
	public CXmlDoc getXmlDoc() {
		return (CXmlDoc) pHttpDoc;
	}

	public String getContentType() {
		return pContentType;
	}
	
	public void send(HttpServletResponse response) throws IOException {
		byte[] wBuffer;
		
		response.setStatus( HttpServletResponse.SC_OK );
		
		// Forcer le cache à zéro
		response.setDateHeader(HEADER_EXPIRES, System.currentTimeMillis() );

		ServletOutputStream wSOS = response.getOutputStream();
		
		try {
			// Content-Length uses the encoded byte count, not the string length: "é" is one char
			// but two UTF-8 bytes. Type and length are set before the write, since headers must
			// precede the body.
			wBuffer = pHttpDoc.toBytesStream("UTF-8");
			response.setContentType( pContentType);
			response.setContentLength( wBuffer.length);
			wSOS.write(wBuffer);
		}
		catch (Exception e)   {
			
			// On the error path the exception text replaces the body, and its length becomes the
			// Content-Length.
			String wText = CException.eInString(e);

			response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
			response.setContentType( DOC_TEXT_CT );
			response.setContentLength( wText.length() );
			wSOS.print( wText );
		}
	}
	
	public static String contentTypeToString(int aContentType) {	
		switch (aContentType) {
		case DOC_TEXT:
			return DOC_TEXT_CT;
		case DOC_HTML:
			return DOC_HTML_CT;
		case DOC_XML:
			return DOC_XML_CT;
		case DOC_CSV:
			return DOC_CSV_CT;
		case DOC_EXCEL:
			return DOC_EXCEL_CT;
		case DOC_CSS:
			return DOC_CSS_CT;
		default:
			return DOC_UNKNOWN_CT;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder wSB = new StringBuilder( 64);

		CStringFacilities.addInStringDescr( wSB, "ContentType", pContentType);
		// Reads the body through pHttpDoc, so a response built from bytes alone has no document
		// here.
		CStringFacilities.addInStringDescr(wSB, "Content=[", pHttpDoc.toStream());
		
		return wSB.toString();
	}
}
