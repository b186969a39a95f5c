package com.ixvodex.x3.formaterJ;

/**
 * Reads a numerical value from a chain of characters.
 * <p>
 * The decimal separator and the thousand separator are given by the context. Comments between '[' and ']' are ignored.
 */
public class CJFmtNumberReader extends CJFmtObject {
	/**
	 * read keeps all parsing state in locals and a fresh CJFmtNumber, so these single instances
	 * are shared by every caller of newReader.
	 */
	public static final CJFmtNumberReader FMT_NUMX3_READER = new CJFmtDecimalReaderX3();
	public static final CJFmtNumberReader FMT_NUM_READER = new CJFmtNumberReader();

	/***********************************************************************************************/

	/**
	 * Reads and converts the chain of characters.
	 * <p>
	 * Generates an exception if the chain of characters is not consistent.<br>
	 *
	 * @param aCtx context.
	 * @param aInputData the chain of characters to be read.
	 * @return the result of the reading, zero if the chain is null or empty.
	 */
	public CJFmtNumber read(IJFmtContext aCtx, String aInputData) throws Exception {

		// Check the input parameters.
		if (aInputData == null || aInputData.length() == 0) {
			// Null or empty input is not an error; it reads as zero.
			return CJFmtNumber.getZero();
		}

		CJFmtNumber wResult = new CJFmtNumber();

		// Initialize the treatment.
		boolean wDecSepFound = false;
		Character wThousandSep = aCtx.fmtCtxThousandSep();
		// NULL_CHAR marks a context without a thousands separator.
		boolean wHasThousandSep = (wThousandSep != NULL_CHAR);
		char wDecimalSep = aCtx.fmtCtxDecimalSep();
		int wLen = aInputData.length();
		boolean wComment = false;

		// Process the chain of character.
		int wValIdx = 0; // index from 0 to wLen-1
		while (wValIdx < wLen) {

			char wChar = aInputData.charAt(wValIdx);

			// Comment.
			if (wComment) { // if true, we are on the comment
				// Inside a comment every character is skipped until ']'. An unclosed '[' silently
				// ignores the rest of the input, and a nested '[' is not counted.
				if (wChar == ']') {
					wComment = false;
				}
			} else if (wChar == '[') {
				wComment = true; // comment begin
			} else if (isDigit(wChar)) {
				if (wDecSepFound) {
					wResult.readDecPartAdd(wChar);
				} else {
					wResult.readIntPartAdd(wChar);
				}
			} else if (wChar == wDecimalSep || wChar == '.') {
				if (wDecSepFound) {
					errorPostNum("Unexpected decimal separator", wChar, wValIdx); // exception if a second separator is found
				} else {
					wResult.readDecimalSep();
					wDecSepFound = true;
				}
			} else if (wChar == '-' || wChar == '+') {
				// A sign is accepted only before any stored digit and only once. A second sign or
				// a sign after digits throws.
				if (!wResult.readHasSign() && !wResult.readHasIntPart() && !wResult.readHasDecPart()) { // the sign is stored only before any significant digit
					wResult.readSetSign(wChar);
				} else {
					errorPostNum("Unexpected sign character", wChar, wValIdx); // exception if the sign is not valid
				}
			} else if ((wChar == ' ') || (wHasThousandSep && (wChar == wThousandSep.charValue()))) {
				// spaces and the wThousandSep char are ignored
			} else {
				errorPostNum("Unexpected character", wChar, wValIdx); // exception if the character is not valid
			}
			++wValIdx;
		}
		return wResult;
	}

	/***********************************************************************************************/
	public void errorPostNum(String aText, char aChar, int aIdx) throws Exception {
		StringBuilder wBuf = new StringBuilder();
		// The reported position is 1-based.
		wBuf.append(aText).append(" - Char[").append(aChar).append("]- Pos[").append(aIdx + 1).append(']').toString();

		errorPost(wBuf.toString());
	}

	/**
	 * Returns a reader according to actual parameter.
	 * <p>
	 * This method can be considered as a factory.
	 *
	 * @param aX3Reader to use the reading rules of a X3 database.
	 * @return the reader.
	 * @throws Exception if an internal error occurs.
	 */
	public static CJFmtNumberReader newReader(boolean aX3Reader) throws Exception {

		// Returns one of the shared instances, never a new reader.
		if (aX3Reader) {
			return FMT_NUMX3_READER;
		} else {
			return FMT_NUM_READER;
		}
	}
}
