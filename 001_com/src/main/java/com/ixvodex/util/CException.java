/*
 * Carries a numeric why code beside the message and cause, and offers static helpers that render
 * any Throwable: a short "Class(why) : message" form, the chain of causes, the stack, or the first
 * frame inside the com.ixvodex. packages. Constructors with format arguments build the message
 * through CStringFacilities.sprintf; subclasses name their codes by overriding whyToString, which
 * eMiniInString and getWhyString call. Complements add either a text shown by toString or a
 * suppressed Throwable shown in stack traces.
 */
package com.ixvodex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base of the exceptions of the project: a "why" code (rendered by whyToString, overridden by the
 * subclasses), a message (possibly a "%s" format, see CStringFacilities.sprintf) and a cause.
 */
public class CException extends Exception {

	private static final long serialVersionUID = 1L;

	/** the why of an exception built without one */
	public static final int WHY_NONE = -1;

	private static final String IXVODEX_PACKAGE = "com.ixvodex.";

	/** ----
	 * @return the short form of aThrowable with its causes, then its stack
	 */
	public static String eInString(Throwable aThrowable) {
		StringBuilder wSB = new StringBuilder(1024);
		// One short line per Throwable in the cause chain, the first unprefixed, then the full
		// stack of the outer one, which already prints its causes.
		for (Throwable wT = aThrowable; wT != null; wT = wT.getCause()) {
			if (wT != aThrowable) wSB.append("\ncaused by: ");
			wSB.append(eMiniInString(wT));
		}
		return wSB.append('\n').append(eStackInString(aThrowable)).toString();
	}

	/** ----
	 * @return eInString(aThrowable) with its line breaks replaced by aSep
	 */
	public static String eInString(Throwable aThrowable, char aSep) {
		return eInString(aThrowable).replace('\n', aSep);
	}

	/** ----
	 * @return "ClassName : message" (with the why of a CException: "ClassName(TIMEOUT) : message")
	 */
	public static String eMiniInString(Throwable aThrowable) {
		StringBuilder wSB = new StringBuilder(128);
		wSB.append(CStringFacilities.getClasseName(aThrowable.getClass()));
		if (aThrowable instanceof CException) {
			CException wE = (CException) aThrowable;
			wSB.append('(').append(wE.whyToString(wE.getWhy())).append(')');
		}
		// A null message appends as the text "null".
		return wSB.append(" : ").append(aThrowable.getMessage()).toString();
	}

	/** ----
	 * @return the stack trace of aThrowable (and its causes), as printStackTrace writes it
	 */
	public static String eStackInString(Throwable aThrowable) {
		StringWriter wSW = new StringWriter();
		aThrowable.printStackTrace(new PrintWriter(wSW));
		return wSW.toString();
	}

	/** ----
	 * @return the messages of aThrowable and of its causes, one a line
	 */
	public static String eUserMessagesInString(Throwable aThrowable) {
		StringBuilder wSB = new StringBuilder(256);
		for (Throwable wT = aThrowable; wT != null; wT = wT.getCause()) {
			// Causes without a message are skipped so no blank or "null" line appears.
			if (wT.getMessage() == null) continue;
			if (wSB.length() > 0) wSB.append('\n');
			wSB.append(wT.getMessage());
		}
		return wSB.toString();
	}

	private static StackTraceElement firstIxvodexLineOfStack(Throwable aThrowable) {
		for (StackTraceElement wElmt : aThrowable.getStackTrace()) {
			// Frames are scanned from the top, so the innermost call within the project's packages
			// is returned, not its entry point.
			if (wElmt.getClassName().startsWith(IXVODEX_PACKAGE)) return wElmt;
		}
		return null;
	}

	/** ----
	 * @return the first line of the stack of aThrowable in a class of the project, "" if none
	 */
	public static String firstIxvodexLineOfStackInString(Throwable aThrowable) {
		StackTraceElement wElmt = firstIxvodexLineOfStack(aThrowable);
		return wElmt != null ? wElmt.toString() : "";
	}

	/** ----
	 * @return true if aWhy is a why code (WHY_NONE is not)
	 */
	public static boolean isValidWhy(int aWhy) {
		// WHY_NONE is -1, so 0 and every positive code count as a why.
		return aWhy > WHY_NONE;
	}

	/** ----
	 * @return the source line number of firstIxvodexLineOfStackInString, 0 if unknown
	 */
	public static int numLineOfFirstIxvodexLineOfStack(Throwable aThrowable) {
		StackTraceElement wElmt = firstIxvodexLineOfStack(aThrowable);
		// getLineNumber is negative when the line is unknown, so only a positive number passes.
		return wElmt != null && wElmt.getLineNumber() > 0 ? wElmt.getLineNumber() : 0;
	}

	private final int pWhy;

	public CException(String aMessage) {
		// A lone String matches this constructor rather than the varargs one, so a message
		// containing a % sign is not formatted.
		this(WHY_NONE, aMessage);
	}

	/** ----
	 * The message is aFormat filled with aArgs (see CStringFacilities.sprintf).
	 */
	public CException(String aFormat, Object... aArgs) {
		this(WHY_NONE, aFormat, aArgs);
	}

	public CException(Throwable aCause) {
		this(WHY_NONE, aCause);
	}

	public CException(int aWhy) {
		super();
		pWhy = aWhy;
	}

	public CException(int aWhy, String aMessage) {
		super(aMessage);
		pWhy = aWhy;
	}

	public CException(int aWhy, String aFormat, Object... aArgs) {
		this(aWhy, CStringFacilities.sprintf(aFormat, aArgs));
	}

	/** ----
	 * The message is the one of aCause.
	 */
	public CException(int aWhy, Throwable aCause) {
		// With a null cause the message is null too.
		super(aCause != null ? aCause.getMessage() : null, aCause);
		pWhy = aWhy;
	}

	public CException(int aWhy, Throwable aCause, String aMessage) {
		super(aMessage, aCause);
		pWhy = aWhy;
	}

	public CException(int aWhy, Throwable aCause, String aFormat, Object... aArgs) {
		this(aWhy, aCause, CStringFacilities.sprintf(aFormat, aArgs));
	}

	/** ----
	 * Joins aComplement to this exception (an error met while handling it), shown with its stack.
	 */
	public void addComplement(Throwable aComplement) {
		addSuppressed(aComplement);
	}

	/** ----
	 * @return the why of the deepest CException with a why in the causes, else the one of this
	 */
	public int getCauseWhy() {
		int wWhy = pWhy;
		// Every valid why down the chain overwrites the previous, so the deepest wins: this why 5,
		// cause why -1, its cause why 100 gives 100; with no valid cause why the own one stays,
		// even WHY_NONE.
		for (Throwable wT = getCause(); wT != null; wT = wT.getCause()) {
			if (wT instanceof CException && isValidWhy(((CException) wT).getWhy())) {
				wWhy = ((CException) wT).getWhy();
			}
		}
		return wWhy;
	}

	public int getWhy() {
		return pWhy;
	}

	public boolean isWhy(int aWhy) {
		return pWhy == aWhy;
	}

	/** ----
	 * @return true if aKey is the why ("100") of this exception or of a CException of its causes,
	 *         or the class name ("SocketException") of one of them
	 */
	public boolean match(String aKey) {
		for (Throwable wT = this; wT != null; wT = wT.getCause()) {
			// Class names are compared in their short form from getClasseName, and whys as decimal
			// text, at each level from this exception down.
			if (CStringFacilities.getClasseName(wT.getClass()).equals(aKey)) return true;
			if (wT instanceof CException && String.valueOf(((CException) wT).getWhy()).equals(aKey)) return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// pComplements is empty or holds a space before each joined text, so it sits directly
		// after the message.
		return eMiniInString(this) + pComplements;
	}

	/** ----
	 * @return the label of aWhy; here its number on 3 digits, subclasses name their codes
	 */
	public String whyToString(int aWhy) {
		// WHY_NONE and other negative codes are shown unpadded, e.g. "-1".
		return isValidWhy(aWhy) ? CStringFacilities.padNumString(aWhy, 3) : String.valueOf(aWhy);
	}

	/** ----
	 * @return "ClassName : message" of aThrowable
	 */
	public static String eClassAndMessInString(Throwable aThrowable) {
		return CStringFacilities.getClasseName(aThrowable.getClass()) + " : " + aThrowable.getMessage();
	}

	/** ----
	 * @return the first line of the stack of aThrowable, "" if it has none
	 */
	public static String firstLineOfStackInString(Throwable aThrowable) {
		StackTraceElement[] wStack = aThrowable.getStackTrace();
		// Unlike firstIxvodexLineOfStackInString, takes the top frame whatever its class.
		return wStack.length > 0 ? wStack[0].toString() : "";
	}

	/**
	 * Filled only by addComplement(String); the Throwable overload goes to the suppressed list
	 * instead.
	 */
	private final StringBuilder pComplements = new StringBuilder();

	/** ----
	 * Joins a text (e.g. "Value=[12]") to this exception: toString shows it after the message.
	 */
	public void addComplement(String aComplement) {
		pComplements.append(' ').append(aComplement);
	}

	/** ----
	 * @return the label of the why of this exception (see whyToString)
	 */
	public String getWhyString() {
		return whyToString(pWhy);
	}

	/** ----
	 * @return the short form of this exception (see eMiniInString)
	 */
	public String toStringDescrMini() {
		return eMiniInString(this);
	}

	/** ----
	 * Appends the full description of aThrowable (see eInString) in aSB, its lines separated by
	 * aSep.
	 */
	public static StringBuilder addEDescrFullInSB(StringBuilder aSB, Throwable aThrowable, char aSep) {
		return aSB.append(eInString(aThrowable, aSep));
	}

	/** ----
	 * @see #eStackInString(Throwable)
	 */
	public static String getStackInString(Throwable aThrowable) {
		return eStackInString(aThrowable);
	}
}
