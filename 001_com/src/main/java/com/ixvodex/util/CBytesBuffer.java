/*
 * Collects bytes either in memory through a growing ByteArrayOutputStream or in a file through
 * CBytesBufferFile, depending on which newBytesBuffer factory is called; both answer the same
 * IBytesBuffer calls. In memory, close has nothing to flush, delete empties the buffer for reuse,
 * and getBytes returns a fresh copy of what was added.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.ITracer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * A bytes buffer in memory.
 */
public class CBytesBuffer implements IBytesBuffer {

	/** ----------------------------------
	 * @param aSize the expected size, or -1 when unknown
	 * @param aBlockSize the size the buffer starts with when aSize is unknown
	 */
	public static IBytesBuffer newBytesBuffer(long aSize, int aBlockSize) {
		// The size is only the initial capacity: a positive aSize presizes exactly, while 0 or -1
		// falls back to aBlockSize, e.g. (-1, 4096) starts at 4096 bytes and still grows past it.
		return new CBytesBuffer(aSize > 0 ? (int) aSize : aBlockSize);
	}

	/** ----------------------------------
	 * @return a buffer written in the file aFilePath (emptied first), by blocks of aBlockSize bytes
	 */
	public static IBytesBuffer newBytesBuffer(ITracer aTracer, String aFilePath, int aBlockSize) throws IOException {
		return new CBytesBufferFile(aTracer, new File(aFilePath), aBlockSize);
	}

	private final ByteArrayOutputStream pBuffer;

	private CBytesBuffer(int aSize) {
		pBuffer = new ByteArrayOutputStream(aSize);
	}

	public void addBytes(byte[] aBytes) {
		pBuffer.writeBytes(aBytes);
	}

	public void addBytes(byte[] aBytes, int aOffset, int aLength) {
		pBuffer.write(aBytes, aOffset, aLength);
	}

	public void close() {
		// nothing to write: the bytes are in memory
	}

	public void delete() {
		pBuffer.reset();
	}

	public byte[] getBytes() {
		return pBuffer.toByteArray();
	}

	public long getLength() {
		return pBuffer.size();
	}

	public String getString(String aEncoding) throws java.io.UnsupportedEncodingException {
		return pBuffer.toString(aEncoding);
	}
}
