/*
 * Wraps a stream in a buffered reader that also keeps its own list of bytes already pulled from
 * the stream. Reads take bytes from that list first and can either use them up or leave them there
 * for the next read. getBufferAvailable and purgeBuffer report the list size and drop bytes from
 * its front.
 */
package com.zenvonor.x3.comm.protocol;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ConnectionBuffer extends BufferedInputStream {

	private final List<Byte> bufferRead;

	public ConnectionBuffer(InputStream in) {
		super(in);
		this.bufferRead = new ArrayList<>();
	}

	public int getBufferAvailable() {
		return this.bufferRead.size();
	}

	public void purgeBuffer(int nbByteFromBegin) {
		for (int i = 0; i < nbByteFromBegin && this.bufferRead.size() > 0; i++) {
			this.bufferRead.remove(0);
		}
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		return this.read(b, off, len, true);
	}

	/**
	 * The available count is taken before anything is copied. Example with purge: 3 saved bytes,
	 * len 10, 20 available. The 3 bytes are copied and removed, 20 bytes are read and appended, 7
	 * more are copied and removed, 13 stay saved, and 10 is returned. With purgeBuffer false
	 * nothing is removed, so copying resumes after the bytes already served.
	 */
	public synchronized int read(byte[] b, int off, int len, boolean purgeBuffer) throws IOException {

		final int available = super.available( );
		int retour = 0;
		int lenReal = len;
		int copied = 0;

		if (this.bufferRead.size() > 0) {

			int i = 0;
			for (; i < this.bufferRead.size() && i < len; i++) {
				b[off + i] = this.bufferRead.get(i);
			}
			for (int j = 0; j < i && purgeBuffer; j++) {
				this.bufferRead.remove(0);
			}
			if (i == len) {
				return len;
			} else {
				lenReal = len - i;
				copied = i;
			}
		}
		if (available >= lenReal) {
			byte[] array = new byte[available];
			retour = super.read(array, 0, available);
			for (byte item : array) {
				this.bufferRead.add(item);
			}
			final int start = purgeBuffer ? 0 : copied;
			for (int i = 0; i < lenReal; i++) {
				b[off + copied + i] = this.bufferRead.get(start + i);
			}
			for (int i = 0; i < lenReal && purgeBuffer; i++) {
				this.bufferRead.remove(0);
			}
			retour = copied + lenReal;
		} else {
			retour = super.read(b, off + copied, lenReal);
			if (copied > 0) {
				retour = copied + Math.max(retour, 0);
			}
		}
		return retour;
	}

}
