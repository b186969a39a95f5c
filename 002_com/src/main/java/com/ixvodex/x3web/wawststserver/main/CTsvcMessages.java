/*
 * Keeps an ordered list of wrapped messages built from a stub array, and renders it as text in
 * several forms: all messages, only blocking ones, the first blocking one or one by index. Each
 * private add*InSB helper appends to a shared StringBuilder, and the public get*InStr methods
 * create a builder, call one helper and return the text, answering "" for an empty list. The
 * static factories build stub arrays for plain text or an exception, for callers that need
 * messages without a list.
 */
package com.ixvodex.x3web.wawststserver.main;

import com.ixvodex.awss.stubs.CAdxMessage;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.wawststserver.common.CTsvcContext;
import com.ixvodex.x3web.wawststserver.common.CTsvcObject;

import java.util.ArrayList;
import java.util.Iterator;

class CTsvcMessages extends CTsvcObject {
	static CAdxMessage[] newAdxMessages() {
		return new CAdxMessage[] {};
	}

	/**
	 * Yields two messages: a blocking one with the short exception message, then an exception one
	 * with the full exception text.
	 */
	static CAdxMessage[] newAdxMessages(Exception e) {
		CAdxMessage[] wAdxMessages = new CAdxMessage[2];
		wAdxMessages[0] = CTsvcMessage.newAdxMessageBlok(e.getMessage());
		wAdxMessages[1] = CTsvcMessage.newAdxMessageExcep(e);
		return wAdxMessages;
	}

	static CAdxMessage[] newAdxMessages(String aMess) {
		CAdxMessage[] wAdxMessages = new CAdxMessage[1];
		wAdxMessages[0] = CTsvcMessage.newAdxMessageBlok(aMess);
		return wAdxMessages;
	}

	static final String LIB_NB_MESSAGES = "nbMessage";
	ArrayList<CTsvcMessage> pTsvcMessages = new ArrayList<CTsvcMessage>();

	CTsvcMessages(CTsvcContext aCtx, CAdxMessage[] aAdxMessages) {
		super(aCtx, true);
		initMessages(aCtx, aAdxMessages);
	}

	/**
	 * Puts the separator only between entries, so no separator is written when there is a single
	 * blocking message.
	 */
	private StringBuilder addAllMessagesBlockInSB(StringBuilder aSB, String aSeparator) {
		CAdxMessage[] wMessages = getAllMessagesBlock();
		int wMax = wMessages.length;
		if (wMax > 0)
			for (int wI = 0; wI < wMax; wI++) {
				if (wI > 0)
					aSB.append(aSeparator);
				addMessageInSB(aSB, wMessages[wI]);
			}
		return aSB;
	}

	/**
	 * Writes "TYPE,text" per message with the separator between entries, e.g. INFO "a" and BLOK
	 * "b" with "; " give "INFO,a; BLOK,b".
	 */
	private StringBuilder addAllMessagesInSB(StringBuilder aSB, String aSeparator) {
		if (size() > 0) {
			Iterator<CTsvcMessage> wMessages = pTsvcMessages.iterator();
			int wI = 0;
			while (wMessages.hasNext()) {
				CTsvcMessage wMessage = wMessages.next();
				if (wI > 0)
					aSB.append(aSeparator);
				addMessageInSB(aSB, wMessage.getAdxMessage());
				wI++;
			}
		}
		return aSB;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return addDescrInSB(aSB, CTsvcMessage.LIB_EMPTY);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB, String aSep) {
		CStringFacilities.addInStringDescr(aSB, LIB_NB_MESSAGES, size());
		addSeparatorInSB(aSB, aSep);
		addMessagesInSB(aSB, aSep);
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_NB_MESSAGES, size());
		return aTB;
	}

	private StringBuilder addFirstMessageBlockInSB(StringBuilder aSB) {
		CAdxMessage wMessages = findFirstMessageBlock();
		if (wMessages != null)
			addMessageInSB(aSB, wMessages);
		return aSB;
	}

	private StringBuilder addMessageInSB(StringBuilder aSB, CAdxMessage aMessages) {
		aSB.append(CTsvcMessage.typeToString(aMessages.getType()));
		aSB.append(',');
		aSB.append(aMessages.getMessage());
		return aSB;
	}

	/**
	 * Unlike the helpers above, every entry gets a trailing comma and separator, and one more
	 * separator is added after the loop.
	 */
	StringBuilder addMessagesInSB(StringBuilder aSB, String aSep) {
		// without separator the list is written inline between brackets
		if (CTsvcMessage.LIB_EMPTY.equals(aSep))
			aSB.append(' ').append('[');
		Iterator<CTsvcMessage> wMessages = pTsvcMessages.iterator();
		while (wMessages.hasNext()) {
			wMessages.next().addDescrInSB(aSB);
			aSB.append(',');
			addSeparatorInSB(aSB, aSep);
		}
		addSeparatorInSB(aSB, aSep);

		if (CTsvcMessage.LIB_EMPTY.equals(aSep))
			aSB.append(']');
		return aSB;
	}

	/**
	 * aIdx must be within 0 to size()-1, since ArrayList.get throws otherwise; the null check only
	 * covers a null element.
	 */
	private StringBuilder addOneMessageInSB(StringBuilder aSB, int aIdx) {
		CTsvcMessage wMessage = pTsvcMessages.get(aIdx);
		if (wMessage != null)
			addMessageInSB(aSB, wMessage.getAdxMessage());
		return aSB;
	}

	CAdxMessage findFirstMessageBlock() {
		int wMax = size();
		for (int wI = 0; wI < wMax; wI++)
			if (pTsvcMessages.get(wI).isBlock())
				return pTsvcMessages.get(wI).getAdxMessage();
		return null;
	}

	/**
	 * Keeps list order and returns an empty array when no message has type "3".
	 */
	CAdxMessage[] getAllMessagesBlock() {
		ArrayList<CAdxMessage> wSubList = new ArrayList<CAdxMessage>();
		int wMax = size();
		for (int wI = 0; wI < wMax; wI++)
			if (pTsvcMessages.get(wI).isBlock())
				wSubList.add(pTsvcMessages.get(wI).getAdxMessage());
		return wSubList.toArray(new CAdxMessage[0]);
	}

	String getAllMessagesBlokInStr(String aSeparator) {
		if (size() == 0)
			return CTsvcMessage.LIB_EMPTY;
		return addAllMessagesBlockInSB(new StringBuilder(128), aSeparator).toString();
	}

	String getAllMessagesInStr(String aSeparator) {
		if (size() == 0)
			return CTsvcMessage.LIB_EMPTY;
		return addAllMessagesInSB(new StringBuilder(128), aSeparator).toString();
	}

	/**
	 * Gives "" both for an empty list and for a list with no blocking message.
	 */
	String getFirstMessageBlokInStr() {
		if (size() == 0)
			return CTsvcMessage.LIB_EMPTY;
		return addFirstMessageBlockInSB(new StringBuilder(128)).toString();
	}

	String getFirstMessageInStr() {
		return getMessageInStr(0);
	}

	String getMessageInStr(int aIdx) {
		if (size() == 0)
			return CTsvcMessage.LIB_EMPTY;
		return addOneMessageInSB(new StringBuilder(128), aIdx).toString();
	}

	String getMessageInStr(String aSeparator) {
		if (size() == 0)
			return CTsvcMessage.LIB_EMPTY;
		return addMessagesInSB(new StringBuilder(128), aSeparator).toString();
	}

	/**
	 * A null array leaves the list empty, so all the text getters then return "".
	 */
	void initMessages(CTsvcContext aCtx, CAdxMessage[] aAdxMessages) {
		if (aAdxMessages != null) {
			int wMax = aAdxMessages.length;
			for (int wI = 0; wI < wMax; wI++)
				pTsvcMessages.add(new CTsvcMessage(aCtx, aAdxMessages[wI]));
		}
	}

	int size() {
		return pTsvcMessages.size();
	}

}
