/*
 * A sink that bytes are appended to and read back whole through getBytes or getString. The hex and
 * UTF-8 defaults both work on getBytes. close ends the filling and delete empties the buffer.
 * addDescrInTB puts the class name and the length into a trace buffer.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * A buffer bytes are appended to, e.g. the binary value of a reply, in memory or in a file.
 */
public interface IBytesBuffer {

	void addBytes(byte[] aBytes) throws IOException;

	default CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB.appendDescr("Class", getClass().getSimpleName()).appendDescr("Length", getLength());
	}

	void addBytes(byte[] aBytes, int aOffset, int aLength) throws IOException;

	/** Ends the filling: the bytes are all written. */
	void close() throws IOException;

	/** Empties the buffer. */
	void delete() throws IOException;

	byte[] getBytes() throws IOException;

	long getLength();

	/** @return the bytes in hexadecimal, for a trace */
	default String getHexa() throws IOException {
		byte[] wBytes = getBytes();
		return CStringFacilities.byteBufferBin2Hexa(wBytes, 0, wBytes.length);
	}

	String getString(String aEncoding) throws IOException;

	/** @return whether the bytes are a valid UTF-8 text */
	default boolean isUTF8() throws IOException {
		try {
			// The JDK decoder reports malformed or unmappable input instead of replacing it, so
			// any bad sequence gives false; the whole content is loaded for the check.
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(getBytes()));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}
}
