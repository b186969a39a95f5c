package com.ixvodex.x3web.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class CServletFacilities {
	
	//Constantes de logs
    public static final String LIGNE_PREFIX = "---";
    public static final String LIGNE_SEP = "----------------------------------------------------";
    static final String LABEL_BEGIN = ".Begin";
    static final String LABEL_END = ".End--";
    static final String LOG_TIRET = " - ", LOG_OPEN = "=[", LOG_CLOSE = "]";

    /**
     * Used when the request declares no charset. ISO-8859-1 maps every byte to one character, so
     * decoding never fails.
     */
    private final static String APACHE_DEF_ENCODING = "ISO-8859-1";
    private final static String TRANSFERT_ENCODING = "Transfer-Encoding";
    private final static String TRANSFERT_CHUNKED = "chunked";
    private final static String METH_POST = "POST";
    private final static String METH_PUT = "PUT";

    /**
     * buildLigneBegin("Init") gives "---Init.Begin" followed by the dash separator.
     */
    public static String buildLigneBegin(String aTitle) {
    	StringBuilder wSB = new StringBuilder();
    	wSB.append(aTitle).append(LABEL_BEGIN);
    	
    	return buildLigneSep(wSB.toString());
    }

    public static String buildLigneEnd(String aTitle) {
    	StringBuilder wSB = new StringBuilder();
    	wSB.append(aTitle).append(LABEL_END);
    	
    	return buildLigneSep(wSB.toString());
    }

    public static String buildLigneSep(String aTitle) {    
    	StringBuilder wSB = new StringBuilder();

    	wSB.append(LIGNE_PREFIX).append( aTitle).append( LIGNE_SEP );
        
        return wSB.toString();
    }
    
    //Copie des paramètres d'init de la servlet dans les propriétés
    public static void setProperties(Properties aProperties, ServletConfig config) {
        String wKey;
        // An init parameter replaces any property already stored under the same name.
        for ( Enumeration<?> wNames = config.getInitParameterNames(); wNames.hasMoreElements(); ) {
        	wKey = (String)wNames.nextElement();
            aProperties.put(wKey,config.getInitParameter(wKey));
        }
    }
    
    /**
     * Build a single string containing the init parameters sended with the servlet configuration
     * @param config the servlet configuration
     * @return the parameters as "key=value&" pairs
     */
    public static String buildParamString(ServletConfig config) {
    	String wKey;
		StringBuilder wParams = new StringBuilder();
    	for ( Enumeration<?> wNames = config.getInitParameterNames(); wNames.hasMoreElements(); ) {
        	wKey = (String)wNames.nextElement();
        	addOneParam(wParams,wKey, config.getInitParameter(wKey) );
        }
        
        return wParams.toString();
    }
    
    /**
     * Every pair ends with '&', so the result has a trailing '&'. For example a=1 and b=2 give
     * "a=1&b=2&" in enumeration order, and no parameters give "".
     */
    private static void addOneParam(StringBuilder aParamstring, String aParamId, String aValue) {
    	aParamstring.append(aParamId).append('=').append(aValue).append('&');
    }
    
    
    /**
     * logParameter("id", "7") gives " - id=[7]\n".
     */
    public static String logParameter(String aId, String aValue) {
    	StringBuilder wSB = new StringBuilder();
    	
    	wSB.append(LOG_TIRET).append(aId).append(LOG_OPEN).append(aValue).append(LOG_CLOSE).append('\n');
    	return wSB.toString();
    }
    
    /**
     * Fetches the posted data as a string
     *
     * @return The string posted
     * @throws IOException
     *          if body can't be read
     */
    public static String getRequestBodyAsString(HttpServletRequest req) throws IOException {
        if (req == null) {
            return "";
        } else {
            String encoding = req.getCharacterEncoding();
            if (encoding == null) {
                encoding = APACHE_DEF_ENCODING;
            }
            return getRequestBodyAsString(req, encoding);
        }
    }	

    /**
     * Fetches the posted data as a string, forcing a given encoding.
     * If the encoding forced is null, the default encoding is used.
     *
     * @param forceEncoding Encoding to force on the incoming bytes
     * @return The string posted
     * @throws IOException if body can't be read
     */
    public static String getRequestBodyAsString( HttpServletRequest req, String forceEncoding) throws IOException {
        if (req == null) {
            return "";
        } else {
            byte[] bytes = getRequestBodyAsBytes(req);
            // An empty body returns "" without decoding anything.
            if (bytes.length != 0) {
                return new String(bytes, forceEncoding != null ? forceEncoding : APACHE_DEF_ENCODING);
            } else {
                return "";
            }
        }
    }


    /**
     * Fetches the posted data
     *
     * @return The posted bytes or an empty array when the method isn't POST or PUT
     * @throws IOException
     *          if the body is sent chunked or can't be read
     */
    public static byte[] getRequestBodyAsBytes(HttpServletRequest req) throws IOException {
        if (req!= null) {
            String  methodname = req.getMethod();
            if (METH_POST.equalsIgnoreCase(methodname) || METH_PUT.equalsIgnoreCase(methodname)) {
                String transferEncoding = req.getHeader(TRANSFERT_ENCODING);
                // Chunked bodies carry no Content-Length, and the read below is bounded by that
                // length, so they are refused. The test is case-insensitive and finds "chunked"
                // anywhere in the header, e.g. "gzip, chunked".
                if (transferEncoding != null && transferEncoding.trim().toLowerCase().indexOf(TRANSFERT_CHUNKED) != -1) {
                        throw new IOException("Cant' read request's data.\n[" + transferEncoding + "] Transfer-Encoding is not implemented");
                }
                // getContentLength gives -1 when the length is unknown; only a positive length is
                // read, otherwise the method returns an empty array.
                int bytes2Read = req.getContentLength();
                ServletInputStream stream = req.getInputStream();
                if (bytes2Read > 0 && stream != null) {
                    // Buffer is capped at 8192 bytes, so a 100-byte body allocates only 100.
                    int chunkSize = Math.min(bytes2Read, 8192);
                    ByteArrayOutputStream body = new ByteArrayOutputStream(chunkSize);
                    byte[] buffer = new byte[chunkSize];
                    int offset = 0;
                    int bytesRead = 0;
                    // Each read asks for at most the bytes still missing, so nothing past
                    // Content-Length is consumed. If the stream ends early, the bytes read so far
                    // are returned.
                    while (bytesRead != -1 && offset < bytes2Read) {
                        bytesRead = stream.read(buffer, 0, Math.min(buffer.length, bytes2Read - offset));
                        if (bytesRead > 0) {
                            body.write(buffer, 0, bytesRead);
                            offset += bytesRead;
                        }
                    }
                    return body.toByteArray();
                }
            }
        }
        // A null request, a method other than POST or PUT, or no content all give an empty array,
        // never null.
        return new byte[] {};
    }	
}
