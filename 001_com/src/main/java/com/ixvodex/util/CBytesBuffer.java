package com.ixvodex.util;

import java.io.ByteArrayOutputStream;

/**
 * A bytes buffer in memory.
 */
public class CBytesBuffer implements IBytesBuffer {

	/** ----------------------------------
	 * @param aSize the expected size, or -1 when unknown
	 * @param aBlockSize the size the buffer starts with when aSize is unknown
	 */
	public static IBytesBuffer newBytesBuffer(long aSize, int aBlockSize) {
		return new CBytesBuffer(aSize > 0 ? (int) aSize : aBlockSize);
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
