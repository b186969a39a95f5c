/*
 * Describes one argument of a node definition as an id plus a type code. The byte length, name and
 * text parsing of that code come from three lookup methods, which the CDefNodeElement constructors
 * call. A type code keeps the kind in its high nibble and marks a table of that kind with low bit
 * 1, so 0x40 is int and 0x41 is a table of ints. Only byte, bools, short, int and ist have a fixed
 * length; every other known type maps to LEN_VARIABLE and an unknown one to TYPE_UNKNWON, which is
 * 0. Each instance can describe itself as text, as trace entries and as a self-closing defarg XML
 * element.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public class CDefNodeArg extends CDefNodeElement implements IDescriber,
		ITraceDescriber {

	/**
	 * Argument id, set by both constructors and by setId. It is written after the parent's fields
	 * in the text description, the trace description and the XML view.
	 */
	private String pId;
	/**
	 * Scalar type codes, with the decimal value in each trailing comment. TYPE_BYTES, 0xB0, has no
	 * table variant.
	 */
	public static final int TYPE_BYTE        = 0x10; // 16
	public static final int TYPE_BOOLS       = 0x20; // 32
	public static final int TYPE_SHORT       = 0x30; // 48
	public static final int TYPE_INT         = 0x40; // 64
	public static final int TYPE_RESU        = 0x50; // 80 TODO To be removed (no more used)
	public static final int TYPE_STRING      = 0x60; // 96
	public static final int TYPE_PARAM       = 0x70; // 112
	public static final int TYPE_IST         = 0x80; // 128
	public static final int TYPE_RESU_OLD    = 0x90; // 144 TODO To be removed (no more used)
	public static final int TYPE_RESU_ACT    = 0xA0; // 160 TODO To be removed (no more used)

	public static final int TYPE_BYTES       = 0xB0; // 176

	// Table of ...
	public static final int TYPE_BYTE_TBL    = 0x11; // 17
	/**
	 * Each table code is its scalar code plus one; for example, TYPE_SHORT 0x30 becomes
	 * TYPE_SHORT_TBL 0x31. Every code here also has a case in typeToLength and in typeToString.
	 */
	public static final int TYPE_BOOLS_TBL   = 0x21; // 33
	public static final int TYPE_SHORT_TBL   = 0x31; // 49
	public static final int TYPE_INT_TBL     = 0x41; // 65
	public static final int TYPE_RESU_TBL    = 0x51; // 81 TODO To be removed (no more used)
	public static final int TYPE_STRING_TBL  = 0x61; // 97
	public static final int TYPE_PARAM_TBL   = 0x71; // 113
	public static final int TYPE_IST_TBL     = 0x81; // 129
	public static final int TYPE_RESU_TBL_OLD= 0x91; // 145 TODO To be removed (no more used)
	public static final int TYPE_RESU_TBL_ACT= 0xA1; // 161 TODO To be removed (no more used)

	/**
	 * Byte lengths returned by typeToLength: a fixed count for simple scalars, or LEN_VARIABLE
	 * (-1) when the type alone does not give the size.
	 */
	static final int TYPE_BYTE_LEN       = 1;
	static final int TYPE_BYTES_LEN      = LEN_VARIABLE;
	
	static final int TYPE_BOOLS_LEN      = 1;
	static final int TYPE_SHORT_LEN      = 2;
	static final int TYPE_INT_LEN        = 4;
	static final int TYPE_RESU_LEN       = LEN_VARIABLE; // TODO To be removed (no more used)
	static final int TYPE_STRING_LEN     = LEN_VARIABLE;
	static final int TYPE_PARAM_LEN      = LEN_VARIABLE;
	/**
	 * Because typeToLength returns this value for ist, CDefNodeArgs.getLengthOfArgs counts 6 bytes
	 * for each ist argument.
	 */
	static final int TYPE_IST_LEN        = 6; // No length specified but a value is added for calculus
	static final int TYPE_BYTE_TBL_LEN   = LEN_VARIABLE;
	static final int TYPE_BOOLS_TBL_LEN  = LEN_VARIABLE;
	static final int TYPE_SHORT_TBL_LEN  = LEN_VARIABLE;
	static final int TYPE_INT_TBL_LEN    = LEN_VARIABLE;
	static final int TYPE_RESU_TBL_LEN   = LEN_VARIABLE; // TODO To be removed (no more used)
	static final int TYPE_RESU_TBL_OLD_LEN = LEN_VARIABLE; // TODO To be removed (no more used)
	static final int TYPE_RESU_TBL_ACT_LEN = LEN_VARIABLE; // TODO To be removed (no more used)
	static final int TYPE_STRING_TBL_LEN = LEN_VARIABLE;
	static final int TYPE_PARAM_TBL_LEN  = LEN_VARIABLE;
	static final int TYPE_IST_TBL_LEN    = LEN_VARIABLE;

	/**
	 * typeInStringToStype matches these names ignoring case, and typeToString returns them, so a
	 * name and its code round-trip: "short" gives 0x30 and 0x30 gives "short".
	 */
	public static final String TYPE_BYTE_LIB      = "car";
	public static final String TYPE_BYTES_LIB     = "bytes";
	public static final String TYPE_BOOLS_LIB     = "bools";
	public static final String TYPE_SHORT_LIB     = "short";
	public static final String TYPE_INT_LIB       = "int";
	public static final String TYPE_RESU_LIB      = "resu"; // TODO To be removed (no more used)
	public static final String TYPE_STRING_LIB    = "string";
	public static final String TYPE_PARAM_LIB     = "param";
	public static final String TYPE_IST_LIB       = "ist";
	static final String TYPE_BYTE_TBL_LIB   = "car_tbl";
	static final String TYPE_BOOLS_TBL_LIB  = "bools_tbl";
	static final String TYPE_SHORT_TBL_LIB  = "short_tbl";
	static final String TYPE_INT_TBL_LIB    = "int_tbl";
	static final String TYPE_RESU_TBL_LIB   = "resu_tbl"; // TODO To be removed (no more used)
	static final String TYPE_RESU_TBL_OLD_LIB = "resu_tbl_old"; // TODO To be removed (no more used)
	static final String TYPE_RESU_TBL_ACT_LIB = "resu_tbl_act"; // TODO To be removed (no more used)
	static final String TYPE_STRING_TBL_LIB = "string_tbl";
	static final String TYPE_PARAM_TBL_LIB  = "param_tbl";
	static final String TYPE_IST_TBL_LIB    = "ist_tbl";
	
	
	/**
	 * Info texts; ARG_FROM_XML is the info that instaciateDefNodeArg sets.
	 */
	static final String ARG_TRANSLATED  = "argument traduit"; // TODO à sortir dans une autre classe CDefNodeArgPresenter
	static final String ARG_FROM_XML    = "argument from xml";

	/**
	 * Numeric-type constructor. The parent stores aType and derives pLength through typeToLength
	 * before pId is assigned here.
	 */
	CDefNodeArg(String aId, int aType, String aInfo) {
		super(aType, aInfo);
		this.pId = aId;
	}

	/**
	 * Text-type constructor. The parent converts aType with typeInStringToStype, so an unknown
	 * name leaves both type and length at 0, and a null name throws NullPointerException.
	 */
	CDefNodeArg(String aId, String aType, String aInfo) {
		super(aType, aInfo);
		this.pId = aId;
	}

	/**
	 * Builds an argument from a numeric type, with ARG_FROM_XML as its info; aId is stored as
	 * given.
	 */
	public static CDefNodeArg instaciateDefNodeArg(String aId, int aType) { // TODO Attention, il faut valider aID
		return new CDefNodeArg(aId, aType, ARG_FROM_XML);
	}


	// ======================================================================
	// Méthodes d'interface IDescriber
	// ======================================================================

	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB (StringBuilder aSB) {
		// The parent writes typ, len and inf first, so id always comes after them.
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, "id", pId);
		return aSB;
	}
	
	
	// ======================================================================
	// Méthodes d'interface ITraceDescriber
	// ======================================================================
	
	/*
	 * (non-Javadoc)
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		// The id is passed as a one-element String array, in the same way the parent passes its
		// text values.
		aTB.appendDescr("id", new String[] { pId });
		return aTB;
	}

	// ======================================================================
	// Méthodes destinées aux classes amies
	// ======================================================================

	@Override
	StringBuilder addXmlViewInBuffer (StringBuilder aSB) {
		// Opens the element and lets the parent add its typ, len and inf attributes, then adds id.
		// It closes with a slash and angle bracket, so the element has no children or end tag.
		aSB.append('<');
		aSB.append("defarg");
		super.addXmlViewInBuffer(aSB);
		CStringFacilities.addInStringAttributs(aSB, "id", pId);
		aSB.append('/');
		aSB.append('>');
		return aSB;
	}

	public String getId() {
		return pId;
	}

	void setId(String aId) {
		this.pId = aId;
	}


	// ======================================================================
	// Méthodes correspondants au spécifités redéfinies
	// ======================================================================

	@Override
	public int typeInStringToStype(String aType) {
		// Compares aType against each name in turn, ignoring case; for example, "INT_TBL" gives
		// 0x41. No match returns TYPE_UNKNWON (0), and a null aType throws NullPointerException at
		// the first comparison.
		if      (aType.equalsIgnoreCase(TYPE_BYTE_LIB))      return TYPE_BYTE;
		else if (aType.equalsIgnoreCase(TYPE_BYTES_LIB))     return TYPE_BYTES;
		else if (aType.equalsIgnoreCase(TYPE_BYTE_TBL_LIB))  return TYPE_BYTE_TBL;
		else if (aType.equalsIgnoreCase(TYPE_BOOLS_LIB))    return TYPE_BOOLS;
		else if (aType.equalsIgnoreCase(TYPE_BOOLS_TBL_LIB))return TYPE_BOOLS_TBL;
		else if (aType.equalsIgnoreCase(TYPE_SHORT_LIB))    return TYPE_SHORT;
		else if (aType.equalsIgnoreCase(TYPE_SHORT_TBL_LIB))return TYPE_SHORT_TBL;
		else if (aType.equalsIgnoreCase(TYPE_INT_LIB))        return TYPE_INT;
		else if (aType.equalsIgnoreCase(TYPE_INT_TBL_LIB))    return TYPE_INT_TBL;
		else if (aType.equalsIgnoreCase(TYPE_RESU_LIB))       return TYPE_RESU; // TODO à éliminer
		else if (aType.equalsIgnoreCase(TYPE_RESU_TBL_LIB))   return TYPE_RESU_TBL; // TODO à éliminer
		else if (aType.equalsIgnoreCase(TYPE_RESU_TBL_OLD_LIB)) return TYPE_RESU_TBL_OLD; // TODO à éliminer
		else if (aType.equalsIgnoreCase(TYPE_RESU_TBL_ACT_LIB)) return TYPE_RESU_TBL_ACT; // TODO à éliminer
		else if (aType.equalsIgnoreCase(TYPE_STRING_LIB))    return TYPE_STRING;
		else if (aType.equalsIgnoreCase(TYPE_STRING_TBL_LIB))return TYPE_STRING_TBL;
		else if (aType.equalsIgnoreCase(TYPE_PARAM_LIB))    return TYPE_PARAM;
		else if (aType.equalsIgnoreCase(TYPE_PARAM_TBL_LIB))return TYPE_PARAM_TBL;
		else if (aType.equalsIgnoreCase(TYPE_IST_LIB))        return TYPE_IST;
		else if (aType.equalsIgnoreCase(TYPE_IST_TBL_LIB))    return TYPE_IST_TBL;
		else
			return TYPE_UNKNWON;
	}

	@Override
	public int typeToLength(int aType) {
		// byte, bools, short, int and ist have fixed sizes of 1, 1, 2, 4 and 6. All other listed
		// codes, including bytes and every table, give LEN_VARIABLE (-1), and unlisted codes give
		// 0. The parent constructors call this before this class's constructor body runs, so it
		// must not read pId.
		switch (aType) {
			case TYPE_BYTE  : return TYPE_BYTE_LEN;
			case TYPE_BOOLS : return TYPE_BOOLS_LEN;
			case TYPE_SHORT : return TYPE_SHORT_LEN;
			case TYPE_INT   : return TYPE_INT_LEN;
			case TYPE_RESU  : return TYPE_RESU_LEN; // TODO à éliminer
			case TYPE_STRING: return TYPE_STRING_LEN;
			case TYPE_PARAM : return TYPE_PARAM_LEN;
			case TYPE_IST   : return TYPE_IST_LEN;
			case TYPE_BYTES     : return TYPE_BYTES_LEN;
			case TYPE_BYTE_TBL  : return TYPE_BYTE_TBL_LEN;
			case TYPE_BOOLS_TBL : return TYPE_BOOLS_TBL_LEN;
			case TYPE_SHORT_TBL : return TYPE_SHORT_TBL_LEN;
			case TYPE_INT_TBL   : return TYPE_INT_TBL_LEN;
			case TYPE_RESU_TBL  : return TYPE_RESU_TBL_LEN; // TODO à éliminer
			case TYPE_RESU_TBL_OLD  : return TYPE_RESU_TBL_OLD_LEN; // TODO à éliminer
			case TYPE_RESU_TBL_ACT  : return TYPE_RESU_TBL_ACT_LEN; // TODO à éliminer
			case TYPE_STRING_TBL: return TYPE_STRING_TBL_LEN;
			case TYPE_PARAM_TBL : return TYPE_PARAM_TBL_LEN;
			case TYPE_IST_TBL   : return TYPE_IST_TBL_LEN;
			default: return TYPE_UNKNWON;
		}
	}

	@Override
	String typeToString(int aType) {
		// Reverse of typeInStringToStype. An unlisted code yields TYPE_UNKNOWN_LIB with the number
		// appended, so 5 gives "unknown type5".
		switch (aType) {
			case TYPE_BYTE  : return TYPE_BYTE_LIB;
			case TYPE_BOOLS : return TYPE_BOOLS_LIB;
			case TYPE_SHORT : return TYPE_SHORT_LIB;
			case TYPE_INT   : return TYPE_INT_LIB;
			case TYPE_RESU  : return TYPE_RESU_LIB; // TODO à éliminer
			case TYPE_STRING: return TYPE_STRING_LIB;
			case TYPE_PARAM : return TYPE_PARAM_LIB;
			case TYPE_IST   : return TYPE_IST_LIB;
			case TYPE_BYTES     : return TYPE_BYTES_LIB;
			case TYPE_BYTE_TBL  : return TYPE_BYTE_TBL_LIB;
			case TYPE_BOOLS_TBL : return TYPE_BOOLS_TBL_LIB;
			case TYPE_SHORT_TBL : return TYPE_SHORT_TBL_LIB;
			case TYPE_INT_TBL   : return TYPE_INT_TBL_LIB;
			case TYPE_RESU_TBL  : return TYPE_RESU_TBL_LIB; // TODO à éliminer
			case TYPE_RESU_TBL_OLD  : return TYPE_RESU_TBL_OLD_LIB; // TODO à éliminer
			case TYPE_RESU_TBL_ACT  : return TYPE_RESU_TBL_ACT_LIB; // TODO à éliminer
			case TYPE_STRING_TBL: return TYPE_STRING_TBL_LIB;
			case TYPE_PARAM_TBL : return TYPE_PARAM_TBL_LIB;
			case TYPE_IST_TBL   : return TYPE_IST_TBL_LIB;
			default: return TYPE_UNKNOWN_LIB+aType;
		}
	}

}
