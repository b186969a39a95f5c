package com.ixvodex.util;

import java.io.IOException;

/**
 * A buffer bytes are appended to, e.g. the binary value of a reply, in memory or in a file.
 */
public interface IBytesBuffer {

	void addBytes(byte[] aBytes) throws IOException;

	void addBytes(byte[] aBytes, int aOffset, int aLength) throws IOException;

	/** Ends the filling: the bytes are all written. */
	void close() throws IOException;

	/** Empties the buffer. */
	void delete() throws IOException;

	byte[] getBytes() throws IOException;

	long getLength();

	String getString(String aEncoding) throws IOException;
}
