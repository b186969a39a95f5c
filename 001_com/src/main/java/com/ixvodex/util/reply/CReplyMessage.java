/*
 * An immutable pair of a type code and a text; the type is shown by name in the text and trace
 * descriptions.
 */
package com.ixvodex.util.reply;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * One message of a reply: a type and a text.
 */
public class CReplyMessage implements Cloneable, IDescriber, ITraceDescriber {

	public static final int TYP_INFO = 0;
	public static final int TYP_WARNING = 1;
	public static final int TYP_QUESTION = 2;
	/**
	 * TYP_ERROR, TYP_STOP and TYP_ABORT are the types CReplyMessages.hasStrongMessage looks for;
	 * getAllMessLess compares types by value, so the order of these numbers matters.
	 */
	public static final int TYP_ERROR = 3;
	public static final int TYP_STOP = 4;
	/** a message made by the web server, not by the application */
	public static final int TYP_WEBSERVER = 97;
	/** a technical message: what the communication layer did */
	public static final int TYP_TECHNIC = 98;
	public static final int TYP_ABORT = 99;

	private static final String LABEL_MESS = "Mess";
	private static final String LABEL_TYPE = "Type";

	private final String pMess;
	private final int pTyp;

	public CReplyMessage(int aTyp, String aMess) {
		pTyp = aTyp;
		pMess = aMess;
	}

	/**
	 * @param aTyp the type as a number ("3" for TYP_ERROR)
	 */
	public CReplyMessage(String aTyp, String aMess) {
		// Spaces around the number are trimmed, so " 3 " gives TYP_ERROR; non-numeric text throws
		// NumberFormatException.
		this(Integer.parseInt(aTyp.trim()), aMess);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_TYPE, getTypeInString());
		CStringFacilities.addInStringDescr(aSB, LABEL_MESS, pMess);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// Each value goes in as a one-element array, unlike the order id in CReply, which is
		// passed as a number.
		aTB.appendDescr(LABEL_TYPE, new String[] { getTypeInString() });
		aTB.appendDescr(LABEL_MESS, new String[] { pMess });
		return aTB;
	}

	@Override
	public int getLengthOfDescr() {
		// A capacity estimate: 32 for the labels and the type, plus the text length, which counts
		// as 0 for a null text.
		return 32 + (pMess != null ? pMess.length() : 0);
	}

	public String getMess() {
		return pMess;
	}

	public int getTyp() {
		return pTyp;
	}

	/**
	 * @return the name of the type, e.g. "ERROR", or its number if it has none.
	 */
	public String getTypeInString() {
		switch (pTyp) {
		case TYP_INFO: return "INFO";
		case TYP_WARNING: return "WARNING";
		case TYP_QUESTION: return "QUESTION";
		case TYP_ERROR: return "ERROR";
		case TYP_STOP: return "STOP";
		case TYP_WEBSERVER: return "WEBSERVER";
		case TYP_TECHNIC: return "TECHNIC";
		case TYP_ABORT: return "ABORT";
		// An unnamed type such as 5 comes back as "5".
		default: return String.valueOf(pTyp);
		}
	}

	public boolean isAbortMessage() {
		return isTyp(TYP_ABORT);
	}

	public boolean isTyp(int aTyp) {
		return pTyp == aTyp;
	}

	public boolean isWebServerMessage() {
		return isTyp(TYP_WEBSERVER);
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * @param aIdx the rank of the message in its list, put first
	 */
	public String toStringDescr(int aIdx) {
		// For rank 2 the description starts with "[2]"; CReplyMessages.toStringDescr joins these.
		return "[" + aIdx + "]" + toStringDescr();
	}

	/**
	 * @return a copy of this message
	 */
	@Override
	public Object clone() {
		try {
			// A field-by-field copy is enough because both fields are final and the String is
			// immutable; the exception cannot occur since the class is Cloneable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
