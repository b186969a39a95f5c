/*
 * Builds a text dump in lines of 16 bytes: a hex offset, the bytes in hex with an extra space
 * after the eighth, padding so the text column lines up on a short last line, then the printable
 * ASCII characters with every other byte shown as '.'; an empty array gives an empty string.
 */
package com.ixvodex.util.encoder;

/**
 * Dumps bytes in lines of 16: the offset, the bytes in hexa, then the printable ones
 * ("0000: 3C 68 74 6D 6C 3E 0A 3C  68 65 61 64 3E 0A 3C 74  <html>.<head>.<t").
 */
public class HexDumpEncoder {

	public String encodeBuffer(byte[] aData) {
		StringBuilder wSB = new StringBuilder(aData.length * 4 + 16);
		for (int wLine = 0; wLine < aData.length; wLine += 16) {
			int wEnd = Math.min(wLine + 16, aData.length);
			wSB.append(String.format("%04X:", wLine));
			for (int wI = wLine; wI < wLine + 16; wI++) {
				if (wI - wLine == 8) wSB.append(' ');
				wSB.append(wI < wEnd ? String.format(" %02X", aData[wI]) : "   ");
			}
			wSB.append("  ");
			for (int wI = wLine; wI < wEnd; wI++) wSB.append(aData[wI] >= ' ' && aData[wI] < 127 ? (char) aData[wI] : '.');
			wSB.append('\n');
		}
		return wSB.toString();
	}
}
