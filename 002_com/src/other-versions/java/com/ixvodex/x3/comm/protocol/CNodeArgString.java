package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CCharFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.UnsupportedEncodingException;

/**
 * Argument holding a string in the UTF-8 layout: a byte-count short, a char-count short, then the
 * UTF-8 bytes. The byte count includes the char-count short.
 */
public class CNodeArgString extends CNodeArg implements IDescriber, ITraceDescriber {

	static final int STRING_NBBYTES_LENGTH = CBytesFacilities.LEN_OF_SHORT;

	static final int STRING_NBCHARS_LENGTH = CBytesFacilities.LEN_OF_SHORT;

	static final int STRING_HEADER_UTF8_LENGTH = STRING_NBBYTES_LENGTH + STRING_NBCHARS_LENGTH;

  /**
   * UTF-16 layout overhead: one char-count byte before the text plus the zero short written after
   * it.
   */
  static final int STRING_HEADER_UTF16_LENGTH = CBytesFacilities.LEN_OF_BYTE + CBytesFacilities.LEN_OF_SHORT;

  
	CNodeArgString(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg, int protocolVersion) {

		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg, protocolVersion);

	} // CNodeArgString


	@Override
	int getSerializedLength() {

		return getSerializedLengthUTF8(pTracer, pTraceThisArgOn, pStringValue);

	} // getSerializedLength


  /**
   * Returns the number of bytes of aValue in the given encoding,
   * or its number of chars if the encoding fails
   */
  static int getStringLengthWhenEnCoding(ITracer aTracer, String aValue, String aEncoding) {
    
    int wSerializedStringLength = 0;
    
    try {
      // If the encoding fails the char count is used instead, which is smaller for multibyte text:
      // "é" is 2 UTF-8 bytes but counts as 1.
      wSerializedStringLength = aValue.getBytes(aEncoding).length;
      
    } // try
    catch(Throwable e) {
      aTracer.trace(CNodeArgString.class, "getStringLengthWhenEnCoding", e);
      // fall back to the number of chars
      wSerializedStringLength = aValue.length();
      
    } // exception
    
    return wSerializedStringLength;

  } // getStringLengthWhenEnCoding

  
  /**
   * Returns the number of bytes of aValue in UTF-16BE
   */
  static int getStringLengthWhenUTF16BE(ITracer aTracer, String aValue) {
    
    return getStringLengthWhenEnCoding(aTracer, aValue, "UTF-16BE");
    
  } // getStringLengthWhenUTF16BE

  
  static int getSerializedLengthUTF16BE(ITracer aTracer, boolean aTraceThisArgOn, String aValue) {

    int wSerializedStringLength = 0;

    try {
      wSerializedStringLength = aValue.getBytes("UTF-16BE").length;

    } // try
    catch(Throwable e) {

      // On encoding failure the exception message, in the platform encoding, is measured in place
      // of the value.
      aTracer.trace(CNodeArgString.class, "getSerializedLengthUTF16", e);
      aValue = e.getMessage();
      wSerializedStringLength = aValue.getBytes().length;

    } // exception

    // Adds the count byte and the trailing zero short to the text bytes.
    wSerializedStringLength += STRING_HEADER_UTF16_LENGTH;

    if (aTraceThisArgOn && aTracer.traceLevelFilter(10)) {
      CTraceBuffer wTB = aTracer.popTraceBuffer();

      wTB.appendMethodName("getSerializedLengthUTF16BE");
      wTB.appendDescr("aValue", new String[]{aValue});
      wTB.appendDescr("aValue.length", aValue.length());
      
      wTB.appendDescr("wSerializedStringLength", wSerializedStringLength);

      aTracer.trace(CNodeArgString.class, 9, wTB);
      aTracer.pushTraceBuffer(wTB);

    } // if

    return wSerializedStringLength;

  } // getSerializedLengthUTF16BE

  
  /**
   * Returns the number of bytes of aValue in UTF-8
   */
  static int getStringLengthWhenUTF8(ITracer aTracer, String aValue) {
    
    return getStringLengthWhenEnCoding(aTracer, aValue, "UTF-8");
    
  } // getStringLengthWhenUTF8

  
	static int getSerializedLengthUTF8(ITracer aTracer, boolean aTraceThisArgOn, String aValue) {

    int wSerializedStringLength = 0;
    
    try {
      wSerializedStringLength = aValue.getBytes("UTF-8").length;
      
    } // try
    catch(Throwable e) {
      // On encoding failure the exception message, in the platform encoding, is measured in place
      // of the value.
      aTracer.trace(CNodeArgString.class, "getStringLengthWhenUTF8", e);
      aValue = e.getMessage();
      wSerializedStringLength = aValue.getBytes().length;

    } // exception
    
    // Adds both header shorts: "héllo" is 6 UTF-8 bytes, so 6 + 4 = 10 bytes on the stream.
    wSerializedStringLength += STRING_HEADER_UTF8_LENGTH;

    if (aTraceThisArgOn && aTracer.traceLevelFilter(10)) {
      CTraceBuffer wTB = aTracer.popTraceBuffer();

      wTB.appendMethodName("getSerializedLengthUTF8");
      wTB.appendDescr("aValue", new String[]{aValue});
      wTB.appendDescr("aValue.length", aValue.length());
      
      wTB.appendDescr("wSerializedStringLength", wSerializedStringLength);

      aTracer.trace(CNodeArgString.class, 9, wTB);
      aTracer.pushTraceBuffer(wTB);

    } // if
    
		return wSerializedStringLength;

	} // getSerializedLengthUTF8

  
	@Override
	public String getStringValue() {

		return pStringValue;

	} // getStringValue

  
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {

	  // Only the byte-count short is needed first; a count of 0 is an empty string that takes just
	  // those 2 bytes.
	  if ((aAvailable >= CNodeArgShort.STREAM_LENGTH)) {
  	  int wSizeOfArg = 0;
	    int wNbBytes = CBytesFacilities.bytesToShort(aStream, aOffset);
			if (wNbBytes == 0) {
				pStringValue = "";
        setLoaded();
        wSizeOfArg = CNodeArgShort.STREAM_LENGTH;

			} // if
			else {
	      // the rest of the stream must correspond to the nbBytes given
			  wSizeOfArg = wNbBytes + CNodeArgShort.STREAM_LENGTH;
	      // The byte count covers the char-count short and the text, so the whole argument is
	      // count + 2: for "héllo", 8 + 2 = 10.
	      if (aAvailable >= wSizeOfArg) {
	        pStringValue = loadStringUTF8(aStream, aOffset, wNbBytes);
          setLoaded();
	        // A size of 4 means the byte count was 2, so only a char-count short follows; when it
	        // is 0 its 2 bytes count as null bytes.
	        if (wSizeOfArg == 4) {
  	        if (CBytesFacilities.bytesToShort(aStream, aOffset + 2) == 0)
  	          pNbNullBytes += 2; 
	        } // if
	      } // if
			} // else
      
      if (isTraceDebugOn()) 
        traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
      
      aOffset += wSizeOfArg;
      
	  } // if
	  
		return aOffset;

	} // load
  

  static String loadStringUTF8(byte[] aStream, int aOffset) {
  
    // aOffset points at the byte-count short in both forms; the char count is read 2 bytes further
    // on.
    return loadStringUTF8(aStream, aOffset, CBytesFacilities.bytesToShort(aStream, aOffset));

  } //loadStringUTF8


  /**
   * Translates a STRING_UTF8, described as follow :<BR>
   * <UL>
   * <LI>
   * short=nbBytes
   * <LI>
   * short=nbChars
   * <LI>
   * byte;byte;...byte
   * </UL>
   * into a String object
   * 
   * @param aStream
   *          The Stream to consume
   * @param aOffset
   *          The Offset where starts the STRING_UTF8
   * @param aNbBytesOfArg
   *          The nbBytes of the STRING_UTF8
   * @return A String representation of the STRING_UTF8 loaded
   */
  static String loadStringUTF8(byte[] aStream, int aOffset, int aNbBytesOfArg) {
    // If the String is empty the number of bytes is 2 (1 short)
    if (aNbBytesOfArg == 2) {
      return "";
    } // if

    // A nbChars of 0 means an empty string
    int aOffsetOfNbChar = aOffset + CBytesFacilities.LEN_OF_SHORT;
    // The char count is only tested for zero; the text length comes from the byte count alone.
    int wNbChar = CBytesFacilities.bytesToShort(aStream, aOffsetOfNbChar);
    if (wNbChar == 0) {
      return "";
    } // if

    // And now it is possible to get the string contained in the UTF8
    int wOffsetOfString = aOffsetOfNbChar + CBytesFacilities.LEN_OF_SHORT;
    // The char-count short is part of the byte count, so the text is count - 2 bytes: 8 - 2 = 6
    // for "héllo".
    int wLenOfString = aNbBytesOfArg - CBytesFacilities.LEN_OF_SHORT;

    try {
      return new String(aStream, wOffsetOfString, wLenOfString, "UTF-8");
    } // try
    catch (UnsupportedEncodingException e) {
      // An unsupported encoding returns the exception's short text in place of the value instead
      // of throwing.
      return CException.eMiniInString(e);
    } // catch

  } // loadStringUTF8

  
  static String loadStringUTF16(byte[] aStream, int aOffset) {
    
    // The char count is a single unsigned byte, so 0 to 255.
    int wNbChar = CBytesFacilities.unsignedByteToInt(aStream[aOffset]);
  
    // The size counts one extra char width for the trailing zero short; the three-argument form
    // subtracts it again.
    return loadStringUTF16(aStream, aOffset, (wNbChar + 1) * CCharFacilities.LEN_OF_CHAR_UTF16BE);

  } //loadStringUTF16


  static String loadStringUTF16(byte[] aStream, int aOffset, int aNbBytesOfArg) {

    // A nbChars of 0 means an empty string
    int wNbChar = CBytesFacilities.unsignedByteToInt(aStream[aOffset]);
    if (wNbChar == 0) {
      return "";
    } // if

    // And now it is possible to get the string contained in the UTF16
    int wOffsetOfString = aOffset + CBytesFacilities.LEN_OF_BYTE;
    // Removes the trailer width so only the text is decoded: 3 chars give (3 + 1) * 2 = 8, and 8 -
    // 2 = 6 bytes follow the count byte.
    int wLenOfString = aNbBytesOfArg - 2;

    try {
      return new String(aStream, wOffsetOfString, wLenOfString, "UTF-16BE");
    } // try
    catch (Exception e) {
      return CException.eMiniInString(e);
    } // catch

  } // loadStringUTF16


  @Override
  @Deprecated
	int serialize(byte[] aStream, int aOffset) {

    return serializeStringUTF8(pTracer, pTraceThisArgOn, aStream, aOffset, pStringValue);

  } // serialize


  static int serializeStringUTF8(ITracer aTracer, boolean aTraceThisArgOn, byte[] aStream, int aOffset, String aValue) {

    byte[] wByteValue = null;
    
    try {
      wByteValue = aValue.getBytes("UTF-8");
      
    } // try
    catch(Throwable e) {
      // On encoding failure the exception's short text replaces the value, and both header fields
      // describe that text.
      aValue = CException.eMiniInString(e);
      wByteValue = aValue.getBytes();
      
    } // catch

    // The trace buffer is taken from the tracer and handed back once the trace is written.
    if (aTraceThisArgOn && aTracer.traceLevelFilter(10)) {
      CTraceBuffer wTB = aTracer.popTraceBuffer();

      wTB.appendMethodName("serializeStringUTF8");
      wTB.appendDescr("aValue", new String[]{aValue});
      wTB.appendDescr("aValue.length", aValue.length());
      
      wTB.appendDescr("SerializedLength", wByteValue.length);

      wTB.appendDescr("BufferSize", aStream.length);
      wTB.appendDescr("Offset", aOffset);

      aTracer.trace(CNodeArgString.class, 9, wTB);
      aTracer.pushTraceBuffer(wTB);

    } // if
    
        
    // Byte count is payload + 2 because it also covers the char-count short; the char count is
    // String.length() in UTF-16 units. "héllo" writes 8, 5, then 6 bytes.
    aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, wByteValue.length + 2);
    aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, aValue.length());
    
    return CBytesFacilities.appendBytesInBuffer(aStream, aOffset, wByteValue);
    
  } // serializeStringUTF8


  static int serializeStringUTF16BE(ITracer aTracer, boolean aTraceThisArgOn, byte[] aStream, int aOffset, String aValue) {

    byte[] wByteValue = null;
    
    try {
      wByteValue = aValue.getBytes("UTF-16BE");
      
    } // try
    catch(Throwable e) {
      // On encoding failure the exception's short text replaces the value, and the count byte
      // describes that text.
      aValue = CException.eMiniInString(e);
      wByteValue = aValue.getBytes();
      
    } // catch

    if (aTraceThisArgOn && aTracer.traceLevelFilter(10)) {
      CTraceBuffer wTB = aTracer.popTraceBuffer();

      wTB.appendMethodName("serializeStringUTF16");
      wTB.appendDescr("aValue", new String[]{aValue});
      wTB.appendDescr("aValue.length", aValue.length());
      
      wTB.appendDescr("SerializedLength", wByteValue.length);

      wTB.appendDescr("BufferSize", aStream.length);
      wTB.appendDescr("Offset", aOffset);

      aTracer.trace(CNodeArgString.class, 9, wTB);
      aTracer.pushTraceBuffer(wTB);

    } // if
    
        
    // UTF-16 layout: the char count as one byte, the UTF-16BE text, then a zero short.
    aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, aValue.length());
    aOffset = CBytesFacilities.appendBytesInBuffer(aStream, aOffset, wByteValue);
    aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, 0);
    
    return aOffset;
    
  } // serializeStringUTF16BE


	/**
	 * Knowing that the ArgDefinition is a string, the value must be a String
	 */
	@Override
	void setArgValue(Object aValue) throws Throwable {

		try {
			// A null value reaches getClass and fails with a NullPointerException, which is traced
			// and rethrown.
			if (aValue instanceof String)
				pStringValue =  (String) aValue;
			else {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(), CStringFacilities.getClasseName(this.getClass())));
			} // else

		} // try
		catch (Throwable e) {
			pTracer.trace(this, "setArgValue", e);
			throw e;

		} // catch

	} // setArgValue


  // the protocol version is not used by this class
  @Override
  int load(byte[] aStream, int aOffset, int aAvailable, int protocolVersion) throws CCommException {
    
    return load(aStream, aOffset, aAvailable);
    
  } //load


} // CNodeArgString
