package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * Ist structure.
 * 
 */
public class CStructIst implements Cloneable, IDescriber, ITraceDescriber {

	static final String LABEL_BUILD_ERROR = "BuildError"; //$NON-NLS-1$

	static final int LEN_OF_DESCR = 32;

	static final String LIB_NOVALUE = "No value !"; //$NON-NLS-1$

	/**
	 * Parses to window 1 with screen, bloc and field 0, since '@' maps to 0 in charToInt.
	 */
	public final static String IST_WIN_ZERO = "A,@,@0";

	/**
	 * Screen number 34 marks the left list; its alpha form is "AH".
	 */
	static final int LEFTLIST_NUM = 34;


	static final String LIB_VALUE = "Value"; //$NON-NLS-1$


	/**
	 * Num bloc
	 */
	private int pBloc = 0;

	/**
	 * Building ist structure error
	 */
	private String pBuildError = null;

	/**
	 * Num column
	 */
	private int pField = 0;

	/**
	 * Num ligne
	 */
	private int pIdx = 0;

	/**
	 * Num screen
	 */
	private int pScreen = 0;


	private ITracer pTracer;

	/**
	 * Trace results or not
	 */
	private boolean pTraceThisResuOn;

	/**
	 * Num window
	 */
	private int pWin = 0;

	/**
	 * Build a new StructIst
	 * 
	 * @param aStream
	 *            : byte stream
	 * @param aOffset
	 *            : offset in byte stream
	 * @param aSizeOfArg
	 *            : stream size
	 */
	CStructIst(ITracer aTracer, boolean aTraceThisResuOn, byte[] aStream,
			int aOffset, int aSizeOfArg) {

		pTracer = aTracer;
		pTraceThisResuOn = aTraceThisResuOn;

		// The int packs win, screen, bloc and field one byte each, from high to low, and a short
		// idx follows it. For example 0x01020304 gives win 1, screen 2, bloc 3, field 4. serialize
		// writes the same order.
		int wAdxId = CBytesFacilities.bytesToInt(aStream, aOffset);

		// 1 int of 4 bytes : win, screen, bloc, field
		// then 1 short : idx

		pWin = (wAdxId >> 24) & 255;
		pScreen = (wAdxId >> 16) & 255;
		pBloc = (wAdxId >> 8) & 255;
		pField = wAdxId & 255;

		pIdx = CBytesFacilities.bytesToShort(aStream, aOffset
				+ CBytesFacilities.LEN_OF_INT);

	}

	/**
	 * Build a new StructIst
	 * 
	 * @param aWin
	 *            : num window
	 * @param aScreen
	 *            : num screen
	 * @param aBloc
	 *            : num bloc
	 * @param aField
	 *            : num column
	 * @param aIdx
	 *            : line index
	 */
	public CStructIst(ITracer aTracer, boolean aTraceThisResuOn, int aWin,
			int aScreen, int aBloc, int aField, int aIdx) {
		pTracer = aTracer;
		pTraceThisResuOn = aTraceThisResuOn;
		pWin = aWin;
		pScreen = aScreen;
		pBloc = aBloc;
		pField = aField;
		pIdx = aIdx;
	}

	public static CStructIst getLevelZeroStructIst() {
		return getLevelZeroStructIst(CTracerNull.getInstance());
	}

	public static CStructIst getLevelZeroStructIst(ITracer aTracer) {
		// Window 1 with every other part 0, which isWindowIst accepts.
		return new CStructIst(aTracer, true, 1, 0, 0, 0, 0);
	}

	/**
	 * A CStructIst is returned as the same instance, not a copy. Any other value is cast to
	 * String, so null gives an all-zero ist and other types throw ClassCastException.
	 */
	public static CStructIst newStructIst(ITracer aTracer, Object aParam) {

		if (aParam instanceof CStructIst) {
			return (CStructIst) aParam;
		} else {
			return new CStructIst(aTracer, (String) aParam);
		}
	}

	/**
	 * Parses "win,screen,blocField[,idx]", where letters map through charToInt ('A' = 1). Null or
	 * empty input leaves every part 0 with no build error. Any parse failure is stored in
	 * pBuildError; parts parsed before it are kept and the rest stay 0.
	 */
	public CStructIst(ITracer aTracer, boolean aTraceThisResuOn, String aAdxId) {

		pTracer = aTracer;
		pTraceThisResuOn = aTraceThisResuOn;

		if (aAdxId != null && aAdxId.length() > 0)
			try {
				// Structure Ast ; win,scr,field[,line]
				// 1 , 2..n , 1 , 2..n [,1..n]
				// A , AY , B

				int wPosA = aAdxId.indexOf(',', 0);

				// With no comma, only the first letter, the window, is read.
				if (wPosA == -1) {
					// Win only
					pWin = charToInt(aAdxId.charAt(0));
				} else {
					// Win, screen, bloc[,idx] ou
					// Win, screen, field[, idx]
					String wValue = aAdxId.substring(0, wPosA);
					pWin = charToInt(wValue.charAt(0));

					int wPosB = aAdxId.indexOf(',', wPosA + 1);

					if (wPosB == -1) {
						// Win, screen only
						wValue = aAdxId.substring(wPosA + 1);
						pScreen = charToInt(wValue.charAt(0));

					} else {
						// Win, screen, bloc[,idx] ou

						wValue = aAdxId.substring(wPosA + 1, wPosB);
						pScreen = charToInt(wValue.charAt(0));

						// Two-letter screens are base 26: "AB" = 1*26+2 = 28, and "AH" = 34, the
						// left list number.
						if (wValue.length() > 1) {
							pScreen *= 26; // 26 < 255
							pScreen += charToInt(wValue.charAt(1));
						}

						// Positionne sur le suivant
						int wPosC = aAdxId.indexOf(',', wPosB + 1);

						if (wPosC == -1) {

							wValue = aAdxId.substring(wPosB + 1);

						} else {
							// Win, screen, bloc[,idx] ou
							wValue = aAdxId.substring(wPosB + 1, wPosC);
						}

						// The bloc letter may be followed by a decimal field number: "D10" gives
						// bloc 4, field 10. A lone letter means field 0.
						pBloc = charToInt(wValue.charAt(0));
						if (wValue.length() == 1) {
							pField = 0x00;
						} else {
							pField = Integer.parseInt(wValue.substring(1));
						}

						if (wPosC != -1) {
							// valeur de ligne|idx ?
							wValue = aAdxId.substring(wPosC + 1);
							// [idx,...]
							int wPosD = wValue.indexOf(',');
							// Anything after a fourth comma is ignored.
							if (wPosD > -1) {
								wValue = wValue.substring(0, wPosD);
							}
							pIdx = Integer.parseInt(wValue);
						}

					}

				}

			} catch (Throwable e) {
				pBuildError = CException.eMiniInString(e);
				pTracer.trace(this, "<init>", e);
			}

		// The input string, or LIB_NOVALUE when it is null, is traced together with the parsed
		// parts.
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LIB_VALUE, new String [] { aAdxId != null ? aAdxId
					: LIB_NOVALUE } );
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}


	}

	/**
	 * Build a new StructIst from string : num window, num screen, screen alphas
	 * 'AA..AZ', num bloc, num line
	 * 
	 * @param aAdxId
	 *            : String Id
	 */
	public CStructIst(ITracer aTracer, String aAdxId) {
		this(aTracer, true, aAdxId);
	}

	/**
	 * Add string descr in string builder.
	 * 
	 * @return string builder with descr
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {

		CStringFacilities.addInStringDescr(aSB, "ist",
				getAlphanumCodage());

		// The per-part numbers are added only when the trace buffer is on. The alpha form is
		// always present.
		if (pTracer.isTraceBufferOn()) {
			CStringFacilities
					.addInStringDescr(aSB, "win", pWin);
			CStringFacilities.addInStringDescr(aSB,
					"srn", pScreen);
			CStringFacilities.addInStringDescr(aSB,
					"blc", pBloc);
			CStringFacilities.addInStringDescr(aSB,
					"fld", pField);
			CStringFacilities.addInStringDescr(aSB,
					"idx", pIdx);
		}

		if (hasBuildError()) {
			CStringFacilities.addInStringDescr(aSB, LABEL_BUILD_ERROR,
					getBuildError());
		}

		return aSB;

	}

	/**
	 * Add string descr in trace buffer.
	 * 
	 * @return trace buffer with descr
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {

		aTB.appendDescr("ist",
				new String[] { getAlphanumCodage() });

		if (pTracer.isTraceBufferOn())
			addDescrFineInTB(aTB);


		if (hasBuildError())
			aTB.appendDescr(LABEL_BUILD_ERROR,
					new String[] { getBuildError() });

		return aTB;

	}
	
	private CTraceBuffer addDescrFineInTB(CTraceBuffer aTB) {

		aTB.appendDescr("win", pWin);
		aTB.appendDescr("srn", pScreen);
		aTB.appendDescr("blc", pBloc);
		aTB.appendDescr("fld", pField);
		aTB.appendDescr("idx", pIdx);

		return aTB;

		
	}

	public StringBuilder addXmlViewInSB(StringBuilder aSB) {

		aSB.append('<').append("ist");
		aSB.append(' ').append("win")
				.append('=')
				.append('"').append(pWin).append(
						'"');
		aSB.append(' ')
				.append("srn")
				.append('=')
				.append('"').append(pScreen).append(
						'"');
		aSB.append(' ').append("blc")
				.append('=')
				.append('"').append(pBloc).append(
						'"');
		aSB.append(' ')
				.append("fld")
				.append('=')
				.append('"').append(pField).append(
						'"');
		aSB.append(' ').append("idx")
				.append('=')
				.append('"').append(pIdx).append(
						'"');
		aSB.append('/');
		aSB.append('>');

		return aSB;
	}

	/**
	 * 'A' (0x41) maps to 1 and '@' to 0. The alpha getters add 64 back.
	 */
	private int charToInt(char aChar) {
		return ((int) aChar) - 0x40;
	}

	/**
	 * Clone objet
	 */
	@Override
	public Object clone() {

		// The build error is not copied, so the clone reports none.
		CStructIst wStructIst = new CStructIst(pTracer, pTraceThisResuOn,
				pWin, pScreen, pBloc, pField, pIdx);

		return wStructIst;
	}

	/**
	 * ex :ast :A,AB,D,10
	 */
	public String getAlphanumCodage() {
		return addAlphanumCodageInSB(new StringBuilder(16)).toString();
	}

	/**
	 * Example: win 1, screen 28, bloc 4, field 10, idx 5 gives "A,AB,D10,5". Field 0 and idx 0 or
	 * -1 are left out, and the field follows the bloc letter with no comma.
	 */
	public StringBuilder addAlphanumCodageInSB(StringBuilder wSB) {
		addWinAlphaInSB(wSB);
		wSB.append(',');
		addScreenAlphaInSB(wSB);
		wSB.append(',');
		addBlocAlphaInSB(wSB);

		if (pField > 0x00)
			wSB.append(pField);

		if (pIdx > 0) {
			wSB.append(',');
			wSB.append(pIdx);
		}
		return wSB;
	}

	public String getBlocAlphaId() {
		return addBlocAlphaInSB(new StringBuilder()).toString();
	}

	private StringBuilder addBlocAlphaInSB(StringBuilder aSB) {
		aSB.append((char) (64 + pBloc));
		return aSB;
	}

	public String getWinAlphaId() {
		return addWinAlphaInSB(new StringBuilder()).toString();
	}

	private StringBuilder addWinAlphaInSB(StringBuilder aSB) {
		aSB.append((char) (64 + pWin));
		return aSB;
	}

	public String getScreenAlphaId() {
		return addScreenAlphaInSB(new StringBuilder()).toString();
	}

	private StringBuilder addScreenAlphaInSB(StringBuilder aSB) {
		// Inverse of the two-letter screen parse: 28 gives "AB" and 34 gives "AH". Screens under
		// 26 are one letter.
		int w26E1 = (pScreen / 26);

		if (w26E1 > 0) {
			aSB.append((char) (64 + w26E1));
			aSB.append((char) (64 + (pScreen % 26)));
		} else {
			aSB.append((char) (64 + pScreen));
		}
		return aSB;
	}

	public int getBloc() {
		return pBloc;
	}

	/**
	 * Return the bloc field but 0 base
	 */
	public int getBlocZeroBase() {
		return pBloc - 1;
	}

	/**
	 * Return error building ist
	 */
	private String getBuildError() {
		return pBuildError;
	}

	public int getField() {
		return pField;
	}

	public String getFieldId() {
		StringBuilder wSB = new StringBuilder(16);
		wSB.append((char) (64 + pBloc)).append(pField);
		return wSB.toString();
	}

	/**
	 * Return the column field but 0 base
	 */
	public int getFieldZeroBase() {
		return pField - 1;
	}

	/**
	 * Line indice
	 */
	public int getIdx() {
		return pIdx;
	}

	/**
	 * Return the line field but 0 base
	 */
	public int getIdxZeroBase() {
		return pIdx - 1;
	}

	/**
	 * Return length of string descr
	 */
	@Override
	public int getLengthOfDescr() {
		return LEN_OF_DESCR;
	}

	public int getScreen() {
		return pScreen;
	}

	/**
	 * Return the Screen field but 0 base
	 */
	public int getScreenZeroBase() {
		return pScreen - 1;
	}

	public int getWin() {
		return pWin;
	}

	/**
	 * Return the window field minus 2
	 */
	public int getWinZeroBase() {
		return pWin - 2;
	}

	public String getXmlValue() {
		return addXmlViewInSB(new StringBuilder(256)).toString();
	}

	/**
	 * Return error building ist exists?
	 */
	private boolean hasBuildError() {
		return pBuildError != null;
	}

	/**
	 * Return boolean : is it a bloc ist or not?
	 */
	public boolean isBlocIst() {

		return pWin != 0 && pScreen != 0 && pBloc != 0 && pField == 0
				&& pIdx == 0;

	}

	/**
	 * Return boolean : is it an all lines bloc ist or not?
	 */
	public boolean isAllLinesOfBlocIst() {

		// An idx of -1 is the all-lines form. isFieldIst, isCellIst and isLineIst all exclude it.
		return pWin != 0 && pScreen != 0 && pBloc != 0 && pField == 0
				&& pIdx == -1;

	}

	public boolean isCellIst() {
		return isFieldIst() && pIdx > 0;
	}

	/**
	 * Return boolean : is it a column ist or not?
	 */
	public boolean isColumnIst() {

		return isBaseFieldIst() && pIdx == 0;
	}

	/**
	 * Return boolean : is it a full column (all lines) for a tab ist or not?
	 */
	public boolean isAllLinesOfColumnIst() {

		return isBaseFieldIst() && pIdx == -1;
	}

	/**
	 * Return boolean : is it a field ist or not?
	 */
	public boolean isFieldIst() {

		return isBaseFieldIst() && pIdx > -1;

	}

	/**
	 * Return boolean : is it a field ist or not? (no test idx)
	 */
	private boolean isBaseFieldIst() {

		return pWin != 0 && pScreen != 0 && pBloc != 0 && pField != 0;
	}

	/**
	 * Return boolean : is it a left list column ist or not?
	 */
	public boolean isLeftListColumnIst() {
		return isColumnIst() && isScreenLeftList();
	}

	/**
	 * Return boolean : is it a left list ist or not?
	 */
	public boolean isLeftListIst() {
		return isBlocIst() && isScreenLeftList();
	}

	public boolean isLineIst() {
		return pWin != 0 && pScreen != 0 && pBloc != 0 && pField == 0
				&& pIdx > 0;
	}

	/**
	 * Return boolean : is it a record ist or not?
	 */
	public boolean isRecordIst() {
		return pWin != 0 && pScreen != 0 && pBloc != 0 && pField == 0
				&& pIdx != 0;
	}

	public boolean isScreenIst() {
		return pWin != 0 && pScreen != 0 && pBloc == 0 && pField == 0;
	}

	public boolean isWindowIst() {
		return pWin != 0 && pScreen == 0 && pBloc == 0 && pField == 0;
	}

	/**
	 * Serialize in byte stream
	 * 
	 * @param aStream
	 *            : dest stream
	 * @param aOffset
	 *            : offset
	 * @return new offset
	 */
	int serialize(byte[] aStream, int aOffset) {

		// Writes win, screen, bloc and field one byte each, then idx as a short, in the order the
		// byte-array constructor reads. Each part must fit its width to read back unchanged.
		// Returns the offset after the written bytes.
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, pWin);
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, pScreen);
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, pBloc);
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, pField);

		return CBytesFacilities.appendShortInBuffer(aStream, aOffset, pIdx);

	}

	/**
	 * Set bloc number
	 * 
	 * @param aBloc
	 */
	public void setBloc(int aBloc) {
		pBloc = aBloc;
	}

	/**
	 * Set field index
	 * 
	 * @param aField
	 *            : index field
	 */
	public void setField(int aField) {
		pField = aField;
	}

	/**
	 * Set line index
	 * 
	 * @param aIdx
	 */
	public void setLine(int aIdx) {
		pIdx = aIdx;
	}

	/**
	 * Set screen number
	 * 
	 * @param aScreen
	 */
	public void setScreen(int aScreen) {
		pScreen = aScreen;
	}

	/**
	 * Set left list
	 */
	public void setScreenLeftList() {
		setScreen(LEFTLIST_NUM);
	}

	/**
	 * Return boolean : is left list
	 */
	public boolean isScreenLeftList() {
		return getScreen() == LEFTLIST_NUM;
	}

	public void setWin(int aWin) {
		pWin = aWin;
	}

	/**
	 * Return descr string
	 */
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
