/*
 * Describes one debugger breakpoint: its kind (line, expression, variable content or instruction),
 * its id, the source name taken from that id, and a line number. The short constructor infers the
 * kind from negative line values, and buildId forms the source:line key that CBreakPoints uses to
 * find breakpoints. Two static tables translate instruction names to their numeric codes and back,
 * and getTitle uses them to label instruction breakpoints.
 */
package com.ixvodex.x3.debugger;

import com.ixvodex.util.CStringFacilities;

public class CBreakPoint {

	/**
	 * Kind codes stored in pType; getTypeLib, getTypeSmallLib and the is...Bkp tests switch on
	 * them.
	 */
	public static final int BPK_LINE = 1;
	public static final int BPK_EXPR = 2;
	public static final int BPK_VAR = 3;
	public static final int BPK_INST = 4;

	/**
	 * Pairs of display name and numeric code for instruction breakpoints; libInstrToNum and
	 * numInstrToLib translate between the two columns.
	 */
	public static final String LIBINSTR_CALL = "Call";
	public static final String INSTR_CALL = "99";
	public static final String LIBINSTR_ELSE = "Else";
	public static final String INSTR_ELSE = "9";
	public static final String LIBINSTR_ELSIF = "Elsif";
	public static final String INSTR_ELSIF = "56";
	public static final String LIBINSTR_END = "End";
	public static final String INSTR_END = "13";
	public static final String LIBINSTR_FOR = "For";
	public static final String INSTR_FOR = "1";
	public static final String LIBINSTR_GOTO = "Goto";
	public static final String INSTR_GOTO = "11";
	public static final String LIBINSTR_GOSUB = "Gosub";
	public static final String INSTR_GOSUB = "12";
	public static final String LIBINSTR_IF = "If";
	public static final String INSTR_IF = "7";
	public static final String LIBINSTR_WHILE = "While";
	public static final String INSTR_WHILE = "5";

	CAppDebugger pDebuggerMain;
	int pType;
	String pId;
	String pSource;
	int pNumLine;

	/**
	 * aArg is stored as the line number whatever the kind, so a non-line breakpoint made through
	 * the short constructor keeps its negative value here.
	 */
	public CBreakPoint(CAppDebugger aDebuggerMain, int aBkpType, String aId, int aArg) {
		pDebuggerMain = aDebuggerMain;
		pType = aBkpType;
		pId = aId;
		pSource = CSource.extractTrtName(aId);
		pNumLine = aArg;
	}

	public CBreakPoint(CAppDebugger aDebuggerMain, String aId, int aNumLine) {
		// The kind comes from aNumLine: -1 expression, -2 variable, -3 instruction, and anything
		// else, 0 included, a line breakpoint; for example line -2 gives BPK_VAR with pNumLine -2.
		this(aDebuggerMain, numLineToType(aNumLine), aId, aNumLine);
	}

	public static String buildId(String aSource, int aNumLine) {
		return new StringBuilder(32).append(aSource).append(':').append(aNumLine).toString();
	}

	public String getId() {
		return pId;
	}

	/**
	 * Line breakpoints show the source name, instruction breakpoints the name for the numeric code
	 * held in the id (or ??? when the code is unknown), and the other kinds the raw id.
	 */
	public String getTitle() {
		if (isLineBkp()) {
			return pSource;
		} else if (isInstructionBkp()) {
			return numInstrToLib(pId);
		} else {
			return getId();
		}
	}

	public int getNumLine() {
		return pNumLine;
	}

	public int getType() {
		return pType;
	}

	public String getTypeLib() {
		switch (pType) {
			case BPK_LINE :
				return "Line";
			case BPK_EXPR :
				return "Expression";
			case BPK_VAR :
				return "VarContent";
			case BPK_INST :
				return "Instruction";
			default :
				return "UNKNOWN (" + pType + ")";
		}

	}

	public String getTypeSmallLib() {
		switch (pType) {
			case BPK_LINE :
				return "Li";
			case BPK_EXPR :
				return "Ex";
			case BPK_VAR :
				return "Va";
			case BPK_INST :
				return "In";
			default :
				return "?";
		}

	}

	public boolean isExpressionBkp() {
		return (pType == BPK_EXPR);
	}

	public boolean isInstructionBkp() {
		return (pType == BPK_INST);
	}

	public boolean isLineBkp() {
		return (pType == BPK_LINE);
	}

	public boolean isVarBkp() {
		return (pType == BPK_VAR);
	}

	/**
	 * Exact, case-sensitive match; an unknown name such as "while" yields "0".
	 */
	public static String libInstrToNum(String aLibInstr) {
		if (aLibInstr.equals(LIBINSTR_CALL)) {
			return INSTR_CALL;
		} else if (aLibInstr.equals(LIBINSTR_ELSE)) {
			return INSTR_ELSE;
		} else if (aLibInstr.equals(LIBINSTR_ELSIF)) {
			return INSTR_ELSIF;
		} else if (aLibInstr.equals(LIBINSTR_END)) {
			return INSTR_END;
		} else if (aLibInstr.equals(LIBINSTR_FOR)) {
			return INSTR_FOR;
		} else if (aLibInstr.equals(LIBINSTR_GOTO)) {
			return INSTR_GOTO;
		} else if (aLibInstr.equals(LIBINSTR_GOSUB)) {
			return INSTR_GOSUB;
		} else if (aLibInstr.equals(LIBINSTR_IF)) {
			return INSTR_IF;
		} else if (aLibInstr.equals(LIBINSTR_WHILE)) {
			return INSTR_WHILE;
		} else {
			return "0";
		}

	}

	/**
	 * Reverse of libInstrToNum; any code missing from the table, "0" included, yields "???".
	 */
	public static String numInstrToLib(String aNumInstr) {
		if (aNumInstr.equals(INSTR_CALL)) {
			return LIBINSTR_CALL;
		} else if (aNumInstr.equals(INSTR_ELSE)) {
			return LIBINSTR_ELSE;
		} else if (aNumInstr.equals(INSTR_ELSIF)) {
			return LIBINSTR_ELSIF;
		} else if (aNumInstr.equals(INSTR_END)) {
			return LIBINSTR_END;
		} else if (aNumInstr.equals(INSTR_FOR)) {
			return LIBINSTR_FOR;
		} else if (aNumInstr.equals(INSTR_GOTO)) {
			return LIBINSTR_GOTO;
		} else if (aNumInstr.equals(INSTR_GOSUB)) {
			return LIBINSTR_GOSUB;
		} else if (aNumInstr.equals(INSTR_IF)) {
			return LIBINSTR_IF;
		} else if (aNumInstr.equals(INSTR_WHILE)) {
			return LIBINSTR_WHILE;
		} else {
			return "???";
		}

	}

	private static int numLineToType(int aNumLine) {
		if (aNumLine == -1) {
			return BPK_EXPR;
		} else if (aNumLine == -2) {
			return BPK_VAR;
		} else if (aNumLine == -3) {
			return BPK_INST;
		} else {
			return BPK_LINE;
		}
	}

	public String toString() {
		return toStringDescr();
	}

	/**
	 * Labelled type, id, title and line pairs built by CStringFacilities.
	 */
	String toStringDescr() {
		StringBuilder wSB = new StringBuilder(64);

		CStringFacilities.addInStringDescr(wSB, "Type", getTypeLib());
		CStringFacilities.addInStringDescr(wSB, "id", getId());
		CStringFacilities.addInStringDescr(wSB, "title", getTitle());
		CStringFacilities.addInStringDescr(wSB, "Line", getNumLine());
		return wSB.toString();

	}
}
