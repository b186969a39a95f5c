/*
 * Packs and unpacks the fixed-width big-endian fields of the binary protocol and renders bytes as
 * ".xHH" dumps, decimal lists or Base64. The append writers write at an offset and return the
 * offset just past the field, so calls chain through one buffer. None checks bounds, so an offset
 * too near the end throws ArrayIndexOutOfBoundsException. The BOM helpers detect a leading
 * byte-order mark to choose a charset or strip it.
 */
package com.ixvodex.util;

import java.util.Base64;

/**
 * Byte helpers of the binary protocols: big-endian packing (the most significant byte first),
 * hexa dumps ".x2A.xFC" and Base64.
 */
public class CBytesFacilities {

	public final static int LEN_OF_BYTE = 1;
	public final static int LEN_OF_SHORT = 2;
	public final static int LEN_OF_INT = 4;

	private final static char[] HEXA_DIGITS = "0123456789ABCDEF".toCharArray();
	private final static String HEXA_PREFIX = ".x";
	private final static byte[] BOM_UTF8 = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
	private final static byte[] BOM_UTF16BE = { (byte) 0xFE, (byte) 0xFF };
	private final static byte[] BOM_UTF16LE = { (byte) 0xFF, (byte) 0xFE };

	/** ----
	 * Appends the two hexa digits of aByte in aSB ((byte) 42 gives "2A").
	 */
	public static StringBuilder addByte2HexaInSB(StringBuilder aSB, byte aByte) {
		// The arithmetic shift sign-extends a negative byte, so the mask keeps only four bits:
		// (byte) 0xFC is -4, -4 >> 4 is -1 and & 0x0F gives 15 ('F'), then -4 & 0x0F gives 12
		// ('C'), hence "FC".
		return aSB.append(HEXA_DIGITS[(aByte >> 4) & 0x0F]).append(HEXA_DIGITS[aByte & 0x0F]);
	}

	/** ----
	 * Writes the low byte of aValue at aOffset.
	 *
	 * @return the offset after the written byte
	 */
	public static int appendByteInBuffer(byte[] aBuffer, int aOffset, int aValue) {
		aBuffer[aOffset] = (byte) aValue;
		return aOffset + LEN_OF_BYTE;
	}

	/** ----
	 * Copies aBytes at aOffset.
	 *
	 * @return the offset after the copied bytes
	 */
	public static int appendBytesInBuffer(byte[] aBuffer, int aOffset, byte[] aBytes) {
		System.arraycopy(aBytes, 0, aBuffer, aOffset, aBytes.length);
		return aOffset + aBytes.length;
	}

	/** ----
	 * Writes aValue on 4 bytes, big-endian, at aOffset.
	 *
	 * @return the offset after the written int
	 */
	public static int appendIntInBuffer(byte[] aBuffer, int aOffset, int aValue) {
		// Each shift brings one byte down and the cast keeps its low 8 bits: 0x01020304 is written
		// 01 02 03 04 from aOffset.
		aBuffer[aOffset] = (byte) (aValue >> 24);
		aBuffer[aOffset + 1] = (byte) (aValue >> 16);
		aBuffer[aOffset + 2] = (byte) (aValue >> 8);
		aBuffer[aOffset + 3] = (byte) aValue;
		return aOffset + LEN_OF_INT;
	}

	/** ----
	 * Writes the low 16 bits of aValue on 2 bytes, big-endian, at aOffset.
	 *
	 * @return the offset after the written short
	 */
	public static int appendShortInBuffer(byte[] aBuffer, int aOffset, int aValue) {
		aBuffer[aOffset] = (byte) (aValue >> 8);
		aBuffer[aOffset + 1] = (byte) aValue;
		return aOffset + LEN_OF_SHORT;
	}

	/** ----
	 * Decodes a Base64 text (line breaks allowed).
	 */
	public static byte[] base64BufferToBytes(String aBase64) {
		// The MIME decoder ignores characters outside the Base64 alphabet, such as line breaks,
		// where the basic decoder would throw.
		return Base64.getMimeDecoder().decode(aBase64);
	}

	/** ----
	 * @return the two hexa digits of aByte ("2A")
	 */
	public static String byte2Hexa(byte aByte) {
		return addByte2HexaInSB(new StringBuilder(2), aByte).toString();
	}

	/** ----
	 * @return aBuffer encoded in Base64 (one line)
	 */
	public static String byteBufferBin2Base64(byte[] aBuffer) {
		return Base64.getEncoder().encodeToString(aBuffer);
	}

	/** ----
	 * @return the unsigned values of the aLen bytes from aOffset, separated by spaces ("1 255 0")
	 */
	public static String byteBufferBin2Decimal(byte[] aBuffer, int aOffset, int aLen) {
		// Sized for up to three digits and a space per byte.
		StringBuilder wSB = new StringBuilder(aLen * 4);
		for (int wI = aOffset; wI < aOffset + aLen; wI++) {
			if (wI > aOffset) wSB.append(' ');
			wSB.append(unsignedByteToInt(aBuffer[wI]));
		}
		return wSB.toString();
	}

	/** ----
	 * @return the hexa dump of aBuffer, ".xHH" per byte (see hexaBufferToBytes)
	 */
	public static String byteBufferBin2Hexa(byte[] aBuffer) {
		return byteBufferBin2Hexa(aBuffer, 0, aBuffer.length);
	}

	/** ----
	 * @return the hexa dump of the aLen bytes from aOffset, ".xHH" per byte (".x2F.x07")
	 */
	public static String byteBufferBin2Hexa(byte[] aBuffer, int aOffset, int aLen) {
		StringBuilder wSB = new StringBuilder(aLen * 4);
		for (int wI = aOffset; wI < aOffset + aLen; wI++) {
			addByte2HexaInSB(wSB.append(HEXA_PREFIX), aBuffer[wI]);
		}
		return wSB.toString();
	}

	public static byte[] byteToBytes(byte aValue) {
		return new byte[] { aValue };
	}

	/** ----
	 * @return the big-endian int of the 4 first bytes of aBuffer
	 */
	public static int bytesToInt(byte[] aBuffer) {
		return bytesToInt(aBuffer, 0);
	}

	/** ----
	 * @return the big-endian int of the 4 bytes from aOffset
	 */
	public static int bytesToInt(byte[] aBuffer, int aOffset) {
		// Each byte is masked with 0xFF before shifting so a negative byte adds no sign bits: 00
		// 00 01 FF gives 511, not -1.
		return ((aBuffer[aOffset] & 0xFF) << 24) | ((aBuffer[aOffset + 1] & 0xFF) << 16)
				| ((aBuffer[aOffset + 2] & 0xFF) << 8) | (aBuffer[aOffset + 3] & 0xFF);
	}

	/** ----
	 * @return the signed big-endian short of the 2 bytes from aOffset (FF FF gives -1)
	 */
	public static int bytesToShort(byte[] aBuffer, int aOffset) {
		// Reading unsigned then casting to short reinterprets bit 15 as the sign: FF FE reads
		// 65534 and becomes -2.
		return (short) bytesToUnsignedShort(aBuffer, aOffset);
	}

	/** ----
	 * @return the unsigned big-endian short of the 2 bytes from aOffset (FF FF gives 65535)
	 */
	public static int bytesToUnsignedShort(byte[] aBuffer, int aOffset) {
		return ((aBuffer[aOffset] & 0xFF) << 8) | (aBuffer[aOffset + 1] & 0xFF);
	}

	/** ----
	 * @return the charset named by the BOM which starts aBuffer, "UTF-8" without BOM
	 */
	public static String getEncoding(byte[] aBuffer) {
		// A UTF-8 BOM is not tested here since it leads to the UTF-8 default anyway; removeBom
		// does strip it.
		if (startWith(aBuffer, BOM_UTF16BE)) return "UTF-16BE";
		if (startWith(aBuffer, BOM_UTF16LE)) return "UTF-16LE";
		return "UTF-8";
	}

	/** ----
	 * Decodes a hexa dump: ".x2F.x07" (as written by byteBufferBin2Hexa) or "2F07".
	 */
	public static byte[] hexaBufferToBytes(String aHexa) {
		String wDigits = aHexa.replace(HEXA_PREFIX, "");
		// Two digits make one byte; an odd last digit is left out, and a non-hexa pair throws
		// NumberFormatException.
		byte[] wBytes = new byte[wDigits.length() / 2];
		for (int wI = 0; wI < wBytes.length; wI++) {
			wBytes[wI] = (byte) Integer.parseInt(wDigits.substring(wI * 2, wI * 2 + 2), 16);
		}
		return wBytes;
	}

	/** ----
	 * Searches aSearched in the aLen bytes of aBuffer from aOffset.
	 *
	 * @return the index of its first byte in aBuffer, -1 if not found
	 */
	public static int indexOf(byte[] aBuffer, int aOffset, int aLen, byte[] aSearched) {
		// wMax is the last start where aSearched still fits inside both the window and the array:
		// length 10, offset 2, aLen 5 and 3 searched bytes give min(7, 10) - 3 = 4, so starts 2 to
		// 4 are tried.
		int wMax = Math.min(aOffset + aLen, aBuffer.length) - aSearched.length;
		for (int wI = aOffset; wI <= wMax; wI++) {
			int wJ = 0;
			while (wJ < aSearched.length && aBuffer[wI + wJ] == aSearched[wJ]) wJ++;
			if (wJ == aSearched.length) return wI;
		}
		return -1;
	}

	public static byte[] intToBytes(int aValue) {
		return new byte[] { (byte) (aValue >> 24), (byte) (aValue >> 16), (byte) (aValue >> 8), (byte) aValue };
	}

	public static byte[] intToOneByte(int aValue) {
		return new byte[] { (byte) aValue };
	}

	/** ----
	 * @return true if aHexa is a hexa dump that hexaBufferToBytes decodes (even number of digits)
	 */
	public static boolean isHexaBufferBytes(String aHexa) {
		String wDigits = aHexa.replace(HEXA_PREFIX, "");
		// Same prefix removal as hexaBufferToBytes, so a true result means every pair parses; an
		// empty text is refused.
		return wDigits.length() > 0 && wDigits.length() % 2 == 0 && wDigits.matches("[0-9A-Fa-f]+");
	}

	public static byte[] longToBytes(long aValue) {
		byte[] wBytes = new byte[8];
		// Filled from the last index with the low byte each time, so the most significant byte
		// ends first, big-endian like intToBytes.
		for (int wI = 7; wI >= 0; wI--) {
			wBytes[wI] = (byte) aValue;
			aValue >>= 8;
		}
		return wBytes;
	}

	/** ----
	 * @return the unsigned value of the byte at aOffset
	 */
	public static int oneByteToInt(byte[] aBuffer, int aOffset) {
		return unsignedByteToInt(aBuffer[aOffset]);
	}

	/** ----
	 * @return aBuffer without its leading BOM (itself if it has none)
	 */
	public static byte[] removeBom(byte[] aBuffer) {
		// Checked in that order, the three-byte UTF-8 BOM first; both UTF-16 marks are two bytes.
		int wLen = startWith(aBuffer, BOM_UTF8) ? BOM_UTF8.length
				: (startWith(aBuffer, BOM_UTF16BE) || startWith(aBuffer, BOM_UTF16LE)) ? 2 : 0;
		if (wLen == 0) return aBuffer;
		byte[] wBytes = new byte[aBuffer.length - wLen];
		System.arraycopy(aBuffer, wLen, wBytes, 0, wBytes.length);
		return wBytes;
	}

	public static byte[] shortToBytes(short aValue) {
		return new byte[] { (byte) (aValue >> 8), (byte) aValue };
	}

	/** ----
	 * @return true if aBuffer starts with the bytes of aPrefix
	 */
	public static boolean startWith(byte[] aBuffer, byte[] aPrefix) {
		// A null buffer or one shorter than the prefix never matches, which lets getEncoding and
		// removeBom take short or empty input.
		if (aBuffer == null || aBuffer.length < aPrefix.length) return false;
		for (int wI = 0; wI < aPrefix.length; wI++) {
			if (aBuffer[wI] != aPrefix[wI]) return false;
		}
		return true;
	}

	public static int unsignedByteToInt(byte aByte) {
		// Masking keeps the 8 bits as a positive int: (byte) -1 gives 255.
		return aByte & 0xFF;
	}
}
