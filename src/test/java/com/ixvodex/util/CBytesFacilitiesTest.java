/*
 * Checks that CBytesFacilities packs and reads shorts and ints big-endian, and that its hexa and
 * Base64 dumps decode back to the same bytes.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CBytesFacilitiesTest {

	@Test
	public void packsBigEndian() {
		byte[] wBuffer = new byte[6];
		// Each append returns the next free offset: 0 becomes 2 after the short, then 6 after the
		// int, which fills the buffer exactly.
		int wOffset = CBytesFacilities.appendShortInBuffer(wBuffer, 0, 0xFFFE);
		wOffset = CBytesFacilities.appendIntInBuffer(wBuffer, wOffset, 0x01020304);
		assertEquals(6, wOffset);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFE, 1, 2, 3, 4 }, wBuffer);
		// Read signed, 0xFFFE is -2, while the unsigned read gives 65534.
		assertEquals(-2, CBytesFacilities.bytesToShort(wBuffer, 0));
		assertEquals(0xFFFE, CBytesFacilities.bytesToUnsignedShort(wBuffer, 0));
		assertEquals(0x01020304, CBytesFacilities.bytesToInt(wBuffer, 2));
	}

	@Test
	public void dumpsAndDecodesBack() throws Exception {
		byte[] wBytes = { 0x2F, 0x07, (byte) 0xC1, 0 };
		String wHexa = CBytesFacilities.byteBufferBin2Hexa(wBytes);
		// Each byte is written as .x followed by two upper-case hex digits, zero included.
		assertEquals(".x2F.x07.xC1.x00", wHexa);
		assertArrayEquals(wBytes, CBytesFacilities.hexaBufferToBytes(wHexa));
		assertArrayEquals(wBytes, CBytesFacilities.base64BufferToBytes(CBytesFacilities.byteBufferBin2Base64(wBytes)));
	}
}
