/*
 * Writes added bytes through a buffered stream into a file and counts them, so getLength never
 * touches the disk. The constructor calls delete, which closes any open stream and reopens the
 * file truncated, so every instance starts empty; addBytes needs that open stream and fails once
 * close has run. getBytes flushes pending bytes before reading the whole file back, so unflushed
 * data is included.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.ITracer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * A bytes buffer written in a file, e.g. a report received from the print server.
 */
public class CBytesBufferFile implements IBytesBuffer {

	private final int pBlockSize;

	private final File pFile;

	private long pLength = 0;

	private OutputStream pStream;

	private final ITracer pTracer;

	/** ----------------------------------
	 * @param aFile the file written, emptied first
	 * @param aBlockSize the size of the memory block written at once
	 */
	public CBytesBufferFile(ITracer aTracer, File aFile, int aBlockSize) throws IOException {
		pTracer = aTracer;
		pFile = aFile;
		pBlockSize = aBlockSize;
		delete();
	}

	public void addBytes(byte[] aBytes) throws IOException {
		addBytes(aBytes, 0, aBytes.length);
	}

	public void addBytes(byte[] aBytes, int aOffset, int aLength) throws IOException {
		pStream.write(aBytes, aOffset, aLength);
		pLength += aLength;
	}

	public void close() throws IOException {
		pStream.close();
		// Traced at level 9 only, after the stream is closed so the logged length matches what the
		// file holds.
		if (pTracer.traceLevelFilter(9)) pTracer.trace(this, 9, ".close File=[" + pFile.getAbsolutePath() + "] Length=[" + pLength + ']');
	}

	public void delete() throws IOException {
		if (pStream != null) pStream.close();
		pStream = new BufferedOutputStream(new FileOutputStream(pFile), pBlockSize);
		pLength = 0;
	}

	public byte[] getBytes() throws IOException {
		pStream.flush();
		return Files.readAllBytes(pFile.toPath());
	}

	public long getLength() {
		return pLength;
	}

	public String getString(String aEncoding) throws IOException {
		return new String(getBytes(), aEncoding);
	}
}
