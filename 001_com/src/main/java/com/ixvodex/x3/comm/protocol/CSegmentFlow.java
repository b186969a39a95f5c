/*
 * Holds free-form data as one block of bytes, built either from an array or from a string encoded
 * with a charset. Every addStream sets the ready state to 2, and getContent turns the bytes back
 * into text.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.x3.comm.util.CCommException;

public class CSegmentFlow extends CSegment {

	
	// on encoding failure, the error description is put before the data encoded with the default charset
	private static byte[] stringToBytes(String aData, String aCharset){
		try{
			return aData.getBytes(aCharset);
		}catch (Throwable e) {
			aData = CException.eMiniInString(e) + '\n' + aData;
			return aData.getBytes();
		}
	}
	
	
	public CSegmentFlow(ITracer aTracer, boolean aTraceThisConnOn, byte[] aStream) throws CCommException {
		super(aTracer, aTraceThisConnOn, ESegmentKind.SEGFLOW);
		// The stream is sized to the array and then filled by addStream, which also sets the ready
		// state.
		initStream(aStream.length);
		addStream(aStream,0, aStream.length);
	}

	/**
	 * Only sizes the stream; the ready state is set once addStream is called.
	 */
	CSegmentFlow(ITracer aTracer, boolean aTraceThisConnOn, int aLen) throws CCommException {
		super(aTracer, aTraceThisConnOn, ESegmentKind.SEGFLOW);
		
		initStream(aLen);
	}

	public CSegmentFlow(ITracer aTracer, byte[] aStream) throws CCommException {
		this(aTracer, true, aStream);
	}
	
	public CSegmentFlow(ITracer aTracer, String aData) throws CCommException {
		// Encodes with the platform default charset.
		this(aTracer, true, aData.getBytes());
	}
	
	
	public CSegmentFlow(ITracer aTracer, String aData, String aCharset) throws CCommException {
		this(aTracer, true, stringToBytes(aData, aCharset));
	}

	
	@Override
	int addStream(byte[] aStream, int aReadOffset, int aLenToRead) throws CCommException {
		
		int wNbUsedBytes = super.addStream(aStream, aReadOffset, aLenToRead);
		setReadyState(2);
		return wNbUsedBytes;
	}

	public String getContent(String aCharset) {
		
		// A null or empty charset means the default one. An unknown charset returns the error
		// text, a newline and then the default-decoded content, matching what stringToBytes does
		// when encoding.
		if(aCharset != null && aCharset.length() > 0)
			try{
				return new String(getStream(), aCharset);
			}catch (Throwable e) {
				return CException.eMiniInString(e) + '\n' + new String(getStream());
			}
		else 
			return new String(getStream());
	}

    @Override
    public byte[] getStream() {
    	return pStream;
    }

}
