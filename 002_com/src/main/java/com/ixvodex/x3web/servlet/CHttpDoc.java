/*
 * Wraps a document body string. toStream returns it unchanged, and toBytesStream encodes it with
 * the given charset, or returns null when there is no body.
 */
package com.ixvodex.x3web.servlet;

public class CHttpDoc {
	protected String pBody = null;    //le corps du document
	
	public CHttpDoc(String aBody) {
		pBody =  aBody;
	}
	
	/**
	 * Needs a non-null body; pBody.length() throws otherwise.
	 */
	public int length() {
		int wLength = pBody.length();
		
		return wLength;
	}
	
	public String toStream() {
		return pBody;
	}
	
	
	/**
	 * An unsupported charset name makes getBytes throw, and the error reaches the caller.
	 */
	public byte[] toBytesStream(String aCharSetName) throws Exception {
		if (pBody == null)
			return null;
		
		return toStream().getBytes(aCharSetName);
	}
	
	@Override
	public String toString() {
		StringBuilder wSB = new StringBuilder();
		wSB.append( " length=[").append( length() ).append(']');
        wSB.append( " content=[").append( toStream() ).append(']');
        
        return wSB.toString(); 
	}
}
