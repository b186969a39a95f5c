/*
 * Wraps one web-service message (a text plus a type code) and turns its code into a readable label
 * for descriptions and traces. The static helpers build raw messages of a given type. Instances
 * only read the wrapped message, and isBlock tells blocking messages apart, which the message list
 * uses to filter them.
 */
package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.awss.stubs.CAdxMessage;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.wawststserver.common.CTsvcContext;
import com.ixvodex.x3web.wawststserver.common.CTsvcObject;

class CTsvcMessage extends CTsvcObject {
	public static final String LIB_EMPTY = "";
	private static final String LIB_MESS = "message";
	private static final String LIB_MESS_BLOK = "BLOK";
	private static final String LIB_MESS_EXEP = "EXEP";
	private static final String LIB_MESS_INFO = "INFO";
	private static final String LIB_MESS_WARN = "WARN";
	private static final String LIB_MESS_ZONE = "ZONE";
	
	public static final String LIB_OK = "OK";
	private static final String LIB_TYPE = "type";
	
	/**
	 * Type codes are numeric strings "1" to "5"; each has a matching label constant above.
	 */
	public static final String MESS_BLOK = "3";
	public static final String MESS_EXEP = "4";

	public static final String MESS_INFO = "1";
	public static final String MESS_WARN = "2";
	public static final String MESS_ZONE = "5";

	/**
	 * The stub constructor takes the text first and the type second, so the arguments are swapped
	 * here.
	 */
	static CAdxMessage newAdxMessage(String aType, String aMessage) {
		return new CAdxMessage(aMessage, aType);
	}

	static CAdxMessage newAdxMessageBlok(String aMessage) {
		return newAdxMessage(MESS_BLOK, aMessage);
	}

	/**
	 * Uses the full exception text with newline separators as the message body.
	 */
	static CAdxMessage newAdxMessageExcep(Exception e) {
		return newAdxMessage(MESS_EXEP, CException.eInString(e, '\n'));
	}

	/**
	 * Any code outside "1" to "5", including null, falls back to the INFO label, e.g. "7" gives
	 * "INFO".
	 */
	static String typeToString(String aType) {
		if (MESS_INFO.equals(aType))
			return LIB_MESS_INFO;
		if (MESS_WARN.equals(aType))
			return LIB_MESS_WARN;
		if (MESS_BLOK.equals(aType))
			return LIB_MESS_BLOK;
		if (MESS_EXEP.equals(aType))
			return LIB_MESS_EXEP;
		if (MESS_ZONE.equals(aType))
			return LIB_MESS_ZONE;
		return LIB_MESS_INFO;
	}

	CAdxMessage pAdxMessage;

	CTsvcMessage(CTsvcContext aCtx, CAdxMessage aAdxMessage) {
		super(aCtx, true);
		pAdxMessage = aAdxMessage;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return addDescrInSB(aSB, LIB_EMPTY);
	}

	/**
	 * Writes the readable label, not the raw code, followed by the text; aSep has no effect.
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB, String aSep) {
		CStringFacilities.addInStringDescr(aSB, LIB_TYPE, getReadableType());
		CStringFacilities.addInStringDescr(aSB, LIB_MESS, getMessage());
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_TYPE, new String[] { getReadableType() });
		aTB.appendDescr(LIB_MESS, new String[] { getMessage() });
		return aTB;
	}

	CAdxMessage getAdxMessage() {
		return pAdxMessage;
	}

	String getMessage() {
		return pAdxMessage.getMessage();
	}

	String getReadableType() {
		return typeToString(getType());
	}

	String getType() {
		return pAdxMessage.getType();
	}

	/**
	 * Only type "3" counts as blocking; the message lists rely on this to filter messages.
	 */
	boolean isBlock() {
		return MESS_BLOK.equals(getType());
	}

}
