/*
 * Drives paired checks of the Java formatter. Assertions compare its output with expected strings.
 * Comparisons run the same value and format through the Java formatter and a formatter built with
 * the "JNI" kind, and require equal results. Every setter pushes the same setting to both
 * formatters so they share one context, and the constructor records the initial settings so the
 * reset methods can restore them. Each public check raises a shared test counter, appends an
 * indexed entry to the OK or KO report, and counts failures separately for X3 data and for other
 * data. toString renders the counts and reports once the checks are done.
 */
package com.ixvodex.testers.formater;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.formater.CFormatFactory;
import com.ixvodex.x3.formater.CFormatJni;
import com.ixvodex.x3.formater.CFormaterFactory;
import com.ixvodex.x3.formater.IFormat;
import com.ixvodex.x3.formater.IFormater;
import com.ixvodex.x3.formaterJ.CJFmtFormater;
import com.ixvodex.x3.formaterJ.CJFmtObject;

/**
 * Automatic tests: asserts of the Java formater results and comparison between Java formater vs C formater
 */
public class CJFmtFdbTester extends CJFmtObject {

	/**
	 * Both factory methods pass this same date separator, date pivot and V/Z pair; only the month
	 * names, date order and number separators differ between them.
	 */
	private static final String DATE_SEP = "/";
	private static final int DATE_PIVOT = 1957;
	private static final boolean V_ON = true;
	private static final boolean Z_ON = false;

	/**
	 * Error text from the most recent javaFormat or dllFormat call, or null when that call
	 * succeeded; each of those calls overwrites it, so it must be read right after the call it
	 * belongs to.
	 */
	private String pTmpErr = null;
	/**
	 * Counts public check calls, not sub-checks: the overloads that run both the plain and the X3
	 * check add one for the pair.
	 */
	private int pNbTests = 0;
	/**
	 * Failures are split by the aX3Data flag of the failing sub-check, so a paired call can add to
	 * both counters.
	 */
	private int pNbErrorsX3 = 0;
	private int pNbErrorsNotX3 = 0;
	private StringBuilder pRptOk = new StringBuilder();
	private StringBuilder pRptKo = new StringBuilder();
	/**
	 * Settings given at construction, kept so the reset methods and setUserDateOrder can return to
	 * them.
	 */
	private String pDefMonthList;
	private String pDefDecSep;
	private String pDefThouSep;
	private boolean pDefZOn;
	private boolean pDefVOn;
	private int pDefDateSens;
	private String pDefDateSep;
	private int pDefDatePivot;

	private CJFmtFormater pJavaFormater = new CJFmtFormater();
	/**
	 * Built through the factory with the "JNI" kind and a CTracerNull tracer; it is configured
	 * only through the setters of this class.
	 */
	private IFormater pDllFormater = CFormaterFactory.newFormater(CTracerNull.getInstance(), "JNI", false);

	private CJFmtFdbTester(String aMonthList, String aDecSep, String aThouSep, boolean aZOn, boolean aVOn,
			int aDateSens, String aDateSep, int aDatePivot) throws Exception {
		// Private, so instances come only from the locale factory methods below.
		initProcessor(aMonthList, aDecSep, aThouSep, aZOn, aVOn, aDateSens, aDateSep, aDatePivot);
	}

	// Init

	private void initProcessor(String aMonthList, String aDecSep, String aThouSep, boolean aZOn, boolean aVOn,
			int aDateSens, String aDateSep, int aDatePivot) throws Exception {
		// Each setting reaches both formatters before the defaults are recorded, so a setter that
		// throws aborts construction.
		setMonthList(aMonthList);
		setUserDecimalSep(aDecSep);
		setUserThousandSep(aThouSep);
		setZOn(aZOn);
		setVOn(aVOn);
		setUserDateFormat(aDateSens, aDateSep, aDatePivot);
		pDefMonthList = aMonthList;
		pDefDecSep = aDecSep;
		pDefThouSep = aThouSep;
		pDefZOn = aZOn;
		pDefVOn = aVOn;
		pDefDateSens = aDateSens;
		pDefDateSep = aDateSep;
		pDefDatePivot = aDatePivot;
	}

	// Core for asserts

	public boolean assertJFmt(String aValue, String aFmt, String aResult, String aResultX3) {
		pNbTests++;
		// The non-short-circuit & makes the X3 assertion run and report even when the plain one
		// fails; the result is true only if both pass.
		return doAssertJFmt(aValue, aFmt, aResult, false) & doAssertJFmt(aValue, aFmt, aResultX3, true);
	}

	public boolean assertJFmt(String aValue, String aFmt, String aResult, boolean aX3Data) {
		pNbTests++;
		return doAssertJFmt(aValue, aFmt, aResult, aX3Data);
	}

	private boolean doAssertJFmt(String aValue, String aFmt, String aResult, boolean aX3Data) {
		String wJ = javaFormat(aValue, aFmt, aX3Data, false);
		// Two nulls count as a match, so an expected null asserts that formatting fails, because
		// javaFormat returns null on any exception.
		boolean wOk = (wJ == null && aResult == null) || (wJ != null && wJ.equals(aResult));
		if (!wOk) {
			appendIdx(pRptKo);
			pRptKo.append("Assert - KO - X3Data[").append(aX3Data).append("] - Fmt[").append(aFmt).append("] - Value[")
					.append(aValue).append("]\n");
			pRptKo.append("   - Java[").append(wJ).append("] - Assert[").append(aResult).append("]\n");
			// pTmpErr still holds the error from the javaFormat call above, since nothing in
			// between resets it.
			if (pTmpErr != null)
				pRptKo.append("   - JavaErr[").append(pTmpErr).append("]\n");
			appendErrContext();
		} else {
			appendIdx(pRptOk);
			pRptOk.append("Assert - OK - X3Data[").append(aX3Data).append("] - Fmt[").append(aFmt).append("] - Value[")
					.append(aValue).append("]\n");
			pRptOk.append("   - Java[").append(wJ).append("]\n");
		}
		if (!wOk) {
			if (aX3Data)
				pNbErrorsX3++;
			else
				pNbErrorsNotX3++;
		}
		return wOk;
	}

	// Core for compare

	public boolean compareFmt(String aValue, String aFmt) {
		pNbTests++;
		// As with assertJFmt, & runs both comparisons so both are reported, and the pair counts as
		// one test.
		return doCompareFmt(aValue, aFmt, false) & doCompareFmt(aValue, aFmt, true);
	}

	public boolean compareFmt(String aValue, String aFmt, boolean aX3Data) {
		pNbTests++;
		return doCompareFmt(aValue, aFmt, aX3Data);
	}

	private boolean doCompareFmt(String aValue, String aFmt, boolean aX3Data) {
		String wJ = javaFormat(aValue, aFmt, aX3Data, false);
		// Saved at once because the following dllFormat call resets and overwrites pTmpErr.
		String wJErr = pTmpErr;
		String wC = dllFormat(aValue, aFmt, aX3Data, false);
		String wCErr = pTmpErr;
		// Results match when both formatters threw (both null) or returned equal strings; the two
		// error messages are not compared.
		boolean wOk = (wJ == null && wC == null) || (wJ != null && wJ.equals(wC));
		if (!wOk) {
			appendIdx(pRptKo);
			pRptKo.append("Compare - KO - X3Data[").append(aX3Data).append("] - Fmt[").append(aFmt).append("] - Value[")
					.append(aValue).append("]\n");
			pRptKo.append("   - Java[").append(wJ).append("] - Dll[").append(wC).append("]\n");
			if (wJErr != null)
				pRptKo.append("   - JavaErr[").append(wJErr).append("]\n");
			if (wCErr != null)
				pRptKo.append("   - DllErr[").append(wCErr).append("]\n");
			appendErrContext();
		} else {
			appendIdx(pRptOk);
			pRptOk.append("Compare - OK - X3Data[").append(aX3Data).append("] - Fmt[").append(aFmt).append("] - Value[")
					.append(aValue).append("]\n");
			pRptOk.append("   - Java[").append(wJ).append("] - Dll[").append(wC).append("]\n");
		}
		if (!wOk) {
			if (aX3Data)
				pNbErrorsX3++;
			else
				pNbErrorsNotX3++;
		}
		return wOk;
	}

	// Core

	private void appendIdx(StringBuilder aRpt) {
		// Prefixes the current pNbTests padded to width three. For example, test 7 gives "[  7] ",
		// and both sub-checks of a paired call share that index.
		aRpt.append("[").append(String.format("%3d", pNbTests)).append("] ");
	}

	private void appendErrContext() {
		StringBuilder wSB = new StringBuilder();
		// The context is read from the Java formatter only, relying on the setters having given
		// both formatters the same settings.
		wSB.append("   - DecSep[").append(pJavaFormater.fmtCtxDecimalSep()).append("]");
		wSB.append(" - ThSep[").append(pJavaFormater.fmtCtxThousandSep()).append("]");
		wSB.append(" - VOn[").append(pJavaFormater.fmtCtxIsVOn()).append("]");
		wSB.append(" - DateZOn[").append(pJavaFormater.fmtCtxDateIsZOn()).append("]");
		wSB.append(" - DateOrder[").append(dateSens2Str(pJavaFormater.fmtCtxDateOrder())).append("]");
		wSB.append(" - DateSep[").append(pJavaFormater.fmtCtxDateSep()).append("]");
		wSB.append(" - DatePivot[").append(pJavaFormater.fmtCtxDatePivot()).append("]\n");
		pRptKo.append(wSB);
	}

	public String javaFormat(String aValue, String aFmt, boolean aX3Data, boolean aTrace) {
		pTmpErr = null;
		boolean wError = false;
		String wResult = null;
		try {
			// A new format object is parsed from aFmt on each call, so a format parse error is
			// caught like a formatting error.
			IFormat wJavaFormat = CFormatFactory.newFormatjava(CTracerNull.getInstance(), aFmt);
			wResult = pJavaFormater.formatField(wJavaFormat, aValue, aX3Data);
		} catch (Exception e) {
			e.printStackTrace();
			wError = true;
			// Falls back to the exception class name when the message is null, so pTmpErr is never
			// null after a failure; wResult gets the same text only for the trace line.
			pTmpErr = wResult = (e.getMessage() == null ? e.getClass().getName() : e.getMessage());
		}
		if (aTrace)
			toConsole("jFormat(\"" + aValue + "\",\"" + aFmt + "\"," + aX3Data + ")=\"" + wResult + "\"");
		// The caller sees null for any failure and must read pTmpErr for the reason.
		return (wError ? null : wResult);
	}

	public String dllFormat(String aValue, String aFmt, boolean aX3Data, boolean aTrace) {
		pTmpErr = null;
		String wResult = null;
		boolean wError = false;
		try {
			IFormat wFmt = getCFormat(aFmt);
			wResult = pDllFormater.formatField(wFmt, aValue, aX3Data);
		} catch (Exception e) {
			wError = true;
			// Unlike javaFormat, no stack trace is printed, and a null exception message leaves
			// pTmpErr null.
			pTmpErr = wResult = e.getMessage();
		}
		if (aTrace)
			toConsole("cFormat(\"" + aValue + "\",\"" + aFmt + "\"," + aX3Data + ")=\"" + wResult + "\"");
		return (wError ? null : wResult);
	}

	/**
	 * @return Returns the pNbTests.
	 */
	public int getNbTests() {
		return pNbTests;
	}

	/**
	 * @return Returns the pNbErrors about rought data
	 */
	public int getNbErrorX3() {
		return pNbErrorsX3;
	}

	/**
	 * @return Returns the pNbErrors not rought data
	 */
	public int getNbErrorNotX3() {
		return pNbErrorsNotX3;
	}

	/**
	 * @return Returns the total number of errors
	 */
	public int getNbErrors() {
		return pNbErrorsNotX3 + pNbErrorsX3;
	}

	/**
	 * @return Returns the pRptOk buffer.
	 */
	public StringBuilder getRptOk() {
		return pRptOk;
	}

	/**
	 * @return Returns the pRptKo string buffer.
	 */
	public StringBuilder getRptKo() {
		return pRptKo;
	}

	/**
	 * Builds a one-line status, then the KO report when any check failed, and, with aAll, the OK
	 * report followed by a repeat of the status line.
	 */
	public String toString(boolean aAll) {
		StringBuilder wSB = new StringBuilder();
		if (getNbErrors() == 0) {
			wSB.append("OK - NbTests[").append(pNbTests).append("]\n");
		} else {
			wSB.append("KO - NbTests[").append(pNbTests).append("] - NbErrors[").append(getNbErrors())
					.append("] - NbErrX3[").append(pNbErrorsX3).append("] - NbErrNotX3[").append(pNbErrorsNotX3)
					.append("]\n");
		}
		// Snapshot taken before the reports are appended, so the closing summary holds only the
		// status line.
		String wSummary = wSB.toString();
		if (getNbErrors() != 0)
			wSB.append("*************Errors report*************\n").append(pRptKo);
		if (aAll)
			wSB.append("*************Success report*************\n").append(pRptOk);
		if (aAll)
			wSB.append("*************Summary*************\n").append(wSummary);
		return wSB.toString();
	}

	public void toConsole(String aFmt) {
		System.out.println(aFmt);
	}

	// Global methods to get formats

	/**
	 * Return a C format object
	 * 
	 * @param aFmt a format
	 * @return Returns a C format object
	 * @throws Exception if an error occurs
	 */
	public static IFormat getCFormat(String aFmt) throws Exception {
		// Builds a new CFormatJni on each call; any failure while parsing aFmt reaches the caller
		// as an exception.
		return new CFormatJni(CTracerNull.getInstance(), aFmt);
	}

	// Global method to set both formater (C and Java)

	public void setUserThousandSep(String aThouSep) throws Exception {
		// Each setter forwards to both formatters in turn; if the second throws, the first has
		// already changed, so they can disagree until a reset succeeds.
		pJavaFormater.setUserThousandSep(aThouSep);
		pDllFormater.setUserThousandSep(aThouSep);
	}

	public void resetUserThousandSep() throws Exception {
		setUserThousandSep(pDefThouSep);
	}

	public void setUserDecimalSep(String aDecSep) throws Exception {
		pJavaFormater.setUserDecimalSep(aDecSep);
		pDllFormater.setUserDecimalSep(aDecSep);
	}

	public void resetUserDecimalSep() throws Exception {
		setUserDecimalSep(pDefDecSep);
	}

	public void setZOn(boolean aZOn) throws Exception {
		pDllFormater.setZOn(aZOn);
		pJavaFormater.setZOn(aZOn);
	}

	public void resetZOn() throws Exception {
		setZOn(pDefZOn);
	}

	public void setVOn(boolean aVOn) throws Exception {
		pDllFormater.setVOn(aVOn);
		pJavaFormater.setVOn(aVOn);
	}

	public void resetVOn() throws Exception {
		setVOn(pDefVOn);
	}

	public void setMonthList(String aMonthList) throws Exception {
		pDllFormater.setMonthList(aMonthList);
		pJavaFormater.setMonthList(aMonthList);
	}

	public void resetMonthList() throws Exception {
		setMonthList(pDefMonthList);
	}

	/**
	 * Has no matching reset; resetMonthList restores the whole list recorded at construction.
	 */
	public void setOneMonth(int aRank, String aMonth) throws Exception {
		pDllFormater.setOneMonth(aRank, aMonth);
		pJavaFormater.setOneMonth(aRank, aMonth);
	}

	public void setUserDateFormat(int aDateSens, String aDateSep, int aDatePivot) throws Exception {
		pDllFormater.setUserDateFormat(aDateSens, aDateSep, aDatePivot);
		pJavaFormater.setUserDateFormat(aDateSens, aDateSep, aDatePivot);
	}

	public void setUserDateOrder(int aDateSens) throws Exception {
		// Changes only the date order and sets the separator and pivot back to the construction
		// defaults, dropping any other values set since.
		setUserDateFormat(aDateSens, pDefDateSep, pDefDatePivot);
	}

	public void resetUserDateFormat() throws Exception {
		setUserDateFormat(pDefDateSens, pDefDateSep, pDefDatePivot);
	}

	public void setNewDynamicFormat(String aCode, String aFormat, String aComplement) throws Exception {
		pJavaFormater.setNewDynamicFormat(aCode, aFormat, aComplement);
		pDllFormater.setNewDynamicFormat(aCode, aFormat, aComplement);
	}

	// Testers creators

	/**
	 * Return a tester configured with locale FRA(fr)
	 * 
	 * @return Returns a tester configured with locale FRA(fr)
	 * @throws Exception if an error occurs (config)
	 */
	public static CJFmtFdbTester newTesterFRA() throws Exception {
		// The French tester uses date order 1, a comma as decimal separator and a space as
		// thousand separator.
		String wMonthList = "Janvier;Fevrier;Mars;Avril;Mai;Juin;Juillet;Ao\u00ef\u00bf\u00bdt;Septembre;Octobre;Novembre;D\u00ef\u00bf\u00bdcembre";
		int wDateOrder = 1;
		String wDecimalSep = ",";
		String wThousandSep = " ";
		return new CJFmtFdbTester(wMonthList, wDecimalSep, wThousandSep, Z_ON, V_ON, wDateOrder, DATE_SEP, DATE_PIVOT);
	}

	/**
	 * Return a tester configured with locale USA (en)
	 * 
	 * @return Returns a tester configured with locale USA (en)
	 * @throws Exception if an error occurs (config)
	 */
	public static CJFmtFdbTester newTesterUSA() throws Exception {
		String wMonthList = "January;February;March;April;May;June;July;August;September;October;November;December";
		// The US tester differs from the French one only in month names, date order 0 and the
		// separators.
		int wDateOrder = 0;
		String wDecimalSep = ".";
		String wThousandSep = ",";
		return new CJFmtFdbTester(wMonthList, wDecimalSep, wThousandSep, Z_ON, V_ON, wDateOrder, DATE_SEP, DATE_PIVOT);
	}

}
