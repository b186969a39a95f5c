/*
 * Describes one user action as an integer type code (MENU, BUTTON, CDROIT or REPRISE) plus the
 * string fields that type uses. Constructors dispatch on the type and call private setters that
 * null-check their inputs before assigning pType and the fields. Field indexes arrive as strings
 * and go through calcFIELDIDX, which can take the index from the numeric suffix of a field name,
 * so a field must be set before its index. Bad input is reported as a CAdapiException with
 * ACTION_CANT_DEF.
 */
package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.util.CStringFacilities;

@Deprecated
class CX3ActionDes {

	public static final int MENU = 1;
	public static final int BUTTON = 2;
	public static final int CDROIT = 3;

	public static final int REPRISE = 4;

	/**
	 * Every constructor either sets one of the four codes or throws, so a built object never has
	 * type 0.
	 */
	private int pType = 0;

	private String pFunction = null;
	private String pFunctionNum = null;
	private String pFunctionParam = null;

	private String pVariante = null;
	private String pWindow = null;
	private String pScreen = null;
	private String pDataSrc = null;
	private String pField = null;
	private CAdapiVariable pVar = null;
	private Integer pFieldIdx = null;
	private Integer pMODIFIED = null;
	private String pFieldVal = null;
	private String pButton = null;
	private String pCodAction = null;
	private String pReprise = null;
	private Integer pINDLIG;
	private String pTARGETSCREEN;
	private String pTARGETFIELD;
	private Integer pTARGETFIELDIDX;

	private String pIDENT;

	/**
	 * For CDROIT the eight strings are window, screen, field, field index, field value, button,
	 * action code and data source. MENU uses the first two as function and variant, and REPRISE
	 * uses them as button and reprise value. BUTTON is not handled here and falls into the
	 * unknown-type error.
	 */
	@Deprecated
	public CX3ActionDes(int aType, String aFirst, String aSecond, String aThird, String aFourth, String aFifth, String aSixth, String aSeventh, String aEighth) throws CAdapiException {
		switch (aType) {
		case MENU:
			setActionDesMenu(aFirst, aSecond);
			break;
		case CDROIT:
			setCDroit(aFirst, aSecond, aThird, aFourth, aFifth, aSixth, aSeventh, aEighth);
			break;
		case REPRISE:
			setActionDesReprise(aFirst, aSecond);
			break;
		default:
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "Type unknown:[" + aType + "]");
		}
	}

	/**
	 * Same dispatch with only two strings. CDROIT needs eight values and is rejected, and BUTTON
	 * falls into the unknown-type error.
	 */
	@Deprecated
	public CX3ActionDes(int aType, String aFirst, String aSecond) throws CAdapiException {
		switch (aType) {
		case MENU:
			setActionDesMenu(aFirst, aSecond);
			break;
		case CDROIT:
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "not enought params for CDROIT");
		case REPRISE:
			setActionDesReprise(aFirst, aSecond);
			break;
		default:
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "unknown type :[" + aType + "]");
		}
	}

	public CX3ActionDes(String aFunction, String aVariante) throws CAdapiException {
		setActionDesMenu(aFunction, aVariante);
	}

	public CX3ActionDes(String aWindow, String aButton, int aIndLig) throws CAdapiException {
		setActionDesButton(aWindow, aButton, aIndLig);
	}

	/**
	 * Validates and stores only the type; every other field stays null until its setter is called.
	 */
	public CX3ActionDes(int aType) throws CAdapiException {
		pType = controlType(aType);
	}

	/**
	 * Both values are checked before anything is assigned, so a rejected call leaves the fields
	 * untouched.
	 */
	private void setActionDesMenu(String aFunction, String aVariante) throws CAdapiException {
		if (aFunction == null)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "aFunction == null");
		if (aVariante == null)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "aVariante == null");

		pType = MENU;

		pFunction = new String(aFunction);
		pVariante = new String(aVariante);
	}

	/**
	 * The line index is stored boxed and read back as a string by getINDLIG. The button goes
	 * through controlButton's format check.
	 */
	private void setActionDesButton(String aWindow, String aButton, int aIndLig) throws CAdapiException {
		if (aWindow == null)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "aWindow == null");
		if (aButton == null)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "aButton == null");

		pType = BUTTON;

		setWindow(aWindow);
		setINDLIG(aIndLig);
		setBUTTON(aButton);
	}

	/**
	 * All eight values are null-checked before any field is assigned. setFIELD has to run before
	 * setFIELDIDX, because calcFIELDIDX reads pField to derive the index from the field name when
	 * the given index is 0.
	 */
	private void setCDroit(String aWindow, String aScreen, String aField, String aFieldIdx, String aFieldVal, String aButton, String aCodAction, String aDataSrc) throws CAdapiException {
		if (aWindow == null)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "aWindow == null");
		if (aScreen == null)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "aScreen == null");
		if (aField == null)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "aField == null");
		if (aFieldIdx == null)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "aFieldIdx == null");
		if (aFieldVal == null)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "aFieldVal == null");
		if (aButton == null)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "aButton == null");
		if (aCodAction == null)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "aCodAction == null");
		if (aDataSrc == null)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "aDataSrc == null");

		pType = CDROIT;

		setWindow(aWindow);
		setSCREEN(aScreen);
		setFIELD(aField);
		setFIELDIDX(aFieldIdx);
		setFIELDVAL(aFieldVal);

		setDATASRC(aDataSrc);
		setBUTTON(aButton);
		setCODACTION(aCodAction);
	}

	/**
	 * No null check here: a null button makes controlButton fail with a NullPointerException, not
	 * a CAdapiException.
	 */
	private void setActionDesReprise(String aButton, String aReprise) throws CAdapiException {
		setBUTTON(aButton);
		pReprise = aReprise;
		pType = REPRISE;
	}

	public int getType() {
		return (pType);
	}

	public boolean isActionCDroit() {
		return (pType == CDROIT);
	}

	public boolean isActionButton() {
		return (pType == BUTTON);
	}

	private int controlType(int aType) throws CAdapiException {
		switch (aType) {
		case MENU:
			break;
		case BUTTON:
			break;
		case CDROIT:
			break;
		case REPRISE:
			break;
		default:
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "unknown type :[" + aType + "]");
		}
		return (aType);
	}

	public String getFunction() {
		return (pFunction);
	}

	public String getFunctionNum() {
		return (pFunctionNum);
	}

	public String getFunctionParam() {
		return (pFunctionParam);
	}

	/**
	 * Unlike the null-skipping setters, a null argument makes new String throw a
	 * NullPointerException.
	 */
	public void setFUNCTION(String aFunction) {
		pFunction = new String(aFunction);
		return;
	}

	public void setFunctionNum(String aFunctionNum) {
		pFunctionNum = aFunctionNum;
		return;
	}

	public void setFunctionParam(String aFunctionParam) {
		pFunctionParam = aFunctionParam;
		return;
	}

	public String getIDENT() {
		return (pIDENT);
	}

	boolean hasIDENT() {
		return pIDENT != null;
	}

	/**
	 * A null argument is ignored and the previous value is kept.
	 */
	public void setIDENT(String aIDENT) {
		if (aIDENT != null)
			pIDENT = new String(aIDENT);
		return;
	}

	public String getVariante() {
		return (pVariante);
	}

	public void setVariante(String aVariante) {
		pVariante = new String(aVariante);
		return;
	}

	public String getWindow() {
		return (pWindow);
	}

	/**
	 * Null leaves the current window unchanged, as in setSCREEN, setDATASRC, setFIELD and
	 * setFIELDVAL.
	 */
	public void setWindow(String aWindow) {
		if (aWindow != null)
			pWindow = new String(aWindow);
		return;
	}

	public String getScreen() {
		return (pScreen);
	}

	public void setSCREEN(String aScreen) {
		if (aScreen != null)
			pScreen = new String(aScreen);
		return;
	}

	public String getDataSrc() {
		return (pDataSrc);
	}

	public void setDATASRC(String aDataSrc) {
		if (aDataSrc != null)
			pDataSrc = new String(aDataSrc);
		return;
	}

	public String getField() {
		return (pField);
	}

	public void setFIELD(String aField) {
		if (aField != null)
			pField = new String(aField);
		return;
	}

	/**
	 * Returns 0 when no index has been set.
	 */
	public int getFieldIdx() {
		int wFieldIdx = 0;
		if (pFieldIdx != null)
			wFieldIdx = (pFieldIdx).intValue();
		return (wFieldIdx);
	}

	/**
	 * Uses the current pField, so call setFIELD first for the name-suffix rule to apply.
	 */
	public void setFIELDIDX(String aFieldIdx) throws CAdapiException {
		pFieldIdx = calcFIELDIDX(pField, aFieldIdx);
	}

	/**
	 * Parses aFieldIdx as a decimal integer; a null or non-numeric value becomes a format error.
	 * With index "0" and field "QTY_12" the result is 12. With "0" and "QTY" or "QTY_" it stays 0.
	 * A nonzero index such as "3" is returned unchanged whatever the field name.
	 */
	public static Integer calcFIELDIDX(String aFieldId, String aFieldIdx) throws CAdapiException {
		final Integer wFieldIdx;
		try {
			wFieldIdx = new Integer(aFieldIdx);
		}
		catch (NumberFormatException e) {
			StringBuilder wSB = new StringBuilder(48);
			CStringFacilities.addInStringDescr(wSB, "Wrong fieldIdx format error", aFieldIdx);
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, wSB.toString());
		}

		// an index of 0 is taken from the numeric suffix of the field name ("NAME_12")
		if (wFieldIdx.intValue() == 0 && aFieldId != null) {

			int wPos = aFieldId.lastIndexOf('_');

			// Only the first character after the last underscore is tested. A suffix such as "1A"
			// passes this test, fails the parse below and produces the indexed-name error.
			if (wPos > -1 &&
					wPos + 1 < aFieldId.length() &&
					Character.isDigit(aFieldId.charAt(wPos + 1)))
			{
				try {
					return new Integer(aFieldId.substring(wPos + 1));
				}
				catch (Exception e) {

					StringBuilder wSB = new StringBuilder(48);
					CStringFacilities.addInStringDescr(wSB, "Wrong indexed Field name format", aFieldId);
					throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, wSB.toString());
				}
			}
		}
		return wFieldIdx;
	}

	/**
	 * Throws a NullPointerException until setMODIFIED has succeeded.
	 */
	public String getMODIFIED() {
		return (pMODIFIED.toString());
	}

	/**
	 * Accepts only "0" or "1". A value that parses but is out of range, such as "2", fails the
	 * second check, and the parsed value is stored before that check runs.
	 */
	public void setMODIFIED(String aModified) throws CAdapiException {

		try {
			pMODIFIED = new Integer(aModified);
		}
		catch (NumberFormatException e) {

			StringBuilder wSB = new StringBuilder(48);
			wSB.append("Modified Format Error:[").
					append(aModified).
					append(']');

			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, wSB.toString());
		}

		if ((pMODIFIED).intValue() != 0 && (pMODIFIED).intValue() != 1) {
			StringBuilder wSB = new StringBuilder(48);
			wSB.append("Modified value Error:[").
					append(aModified).
					append(']');

			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, wSB.toString());
		}
	}

	public String getFIELDVAL() {
		return (pFieldVal);
	}

	public void setFIELDVAL(String aFieldVal) {
		if (aFieldVal != null)
			pFieldVal = new String(aFieldVal);
		return;
	}

	public String getButton() {
		return (pButton);
	}

	public CAdapiVariable getCurentVar() {
		return (pVar);
	}

	public boolean hasCurentVar() {
		return (pVar != null);
	}

	public void setBUTTON(String aButton) throws CAdapiException {
		pButton = controlButton(aButton);
	}

	/**
	 * A positive integer such as "12" is accepted. Otherwise the first character must be a letter,
	 * so "0", "-3" and "_X" are rejected. An empty string throws StringIndexOutOfBoundsException
	 * from charAt.
	 */
	private String controlButton(String aButton) throws CAdapiException {
		boolean wOk = isButtonNumeric(aButton);

		if (!wOk)
			wOk = Character.isLetter(aButton.charAt(0));

		if (!wOk)
			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, "Button Format Error:[" + aButton + "]");

		return (new String(aButton));
	}

	/**
	 * Parse failures count as 0, so only values above zero are treated as numeric.
	 */
	private boolean isButtonNumeric(String aButton) {
		int wButtonID;

		try {
			wButtonID = Integer.parseInt(aButton);
		}
		catch (NumberFormatException e) {
			wButtonID = 0;
		}

		return wButtonID > 0;
	}

	public String getCodeAction() {
		return (pCodAction);
	}

	public void setCODACTION(String aCodAction) throws CAdapiException {
		pCodAction = new String(aCodAction);
		return;
	}

	public String getReprise() {
		return (pReprise);
	}

	public void setREPRISE(String aReprise) {
		pReprise = new String(aReprise);
		return;
	}

	/**
	 * Throws a NullPointerException if no line index has been set.
	 */
	public String getINDLIG() {
		return (pINDLIG.toString());
	}

	public void setINDLIG(int aIndLig) throws CAdapiException {
		try {
			pINDLIG = new Integer(aIndLig);
		}
		catch (NumberFormatException e) {

			StringBuilder wSB = new StringBuilder(48);
			wSB.append("IndLig format Error:[").
					append(aIndLig).
					append(']');

			throw new CAdapiException(CAdapiException.ACTION_CANT_DEF, wSB.toString());
		}
	}

	public String getTARGETSCREEN() {
		return (pTARGETSCREEN);
	}

	public void setTARGETSCREEN(String aTargetScreen) {
		pTARGETSCREEN = new String(aTargetScreen);
		return;
	}

	public String getTARGETFIELD() {
		return (pTARGETFIELD);
	}

	public void setTARGETFIELD(String aTargetField) {
		pTARGETFIELD = new String(aTargetField);
		return;
	}

	/**
	 * Throws a NullPointerException until setTARGETFIELDIDX has succeeded.
	 */
	public String getTARGETFIELDIDX() {
		return (pTARGETFIELDIDX.toString());
	}

	/**
	 * Call setTARGETFIELD first, because a 0 index is taken from the target field's name suffix.
	 */
	public void setTARGETFIELDIDX(String aTargetFieldIdx) throws CAdapiException {
		pTARGETFIELDIDX = calcFIELDIDX(pTARGETFIELD, aTargetFieldIdx);
		return;
	}

	/**
	 * Prints the type code, then only the fields that type uses. Unset boxed or string fields
	 * print as null.
	 */
	public String toString() {
		StringBuilder wStrBuff = new StringBuilder();
		wStrBuff.append("Type[").append(pType).append(']');
		if (pType == MENU) {
			wStrBuff.append(" Function[").append(pFunction).append(']');
			wStrBuff.append(" Variante[").append(pVariante).append(']');
		} else if (pType == BUTTON) {
			wStrBuff.append(" Window[").append(pWindow).append(']');
			wStrBuff.append(" Button[").append(pButton).append(']');
		} else if (pType == CDROIT) {
			wStrBuff.append(" Window[").append(pWindow).append(']');
			wStrBuff.append(" Screen[").append(pScreen).append(']');
			wStrBuff.append(" Datasrc[").append(pDataSrc).append(']');
			wStrBuff.append(" Field[").append(pField).append(']');
			wStrBuff.append(" FieldIdx[").append(pFieldIdx).append(']');
			wStrBuff.append(" pFieldVal[").append(pFieldVal).append(']');
			wStrBuff.append(" Button(s)[").append(pButton).append(']');
			wStrBuff.append(" CodAction(s)[").append(pCodAction).append(']');
		} else if (pType == REPRISE) {
			wStrBuff.append(" Window[").append(pWindow).append(']');
			wStrBuff.append(" Button[").append(pButton).append(']');
			wStrBuff.append(" Reprise[").append(pReprise).append(']');
		}

		return (wStrBuff.toString());
	}
}
