package com.ixvodex.util.reply;

import java.util.Vector;

/**
 * The messages of a reply, in the order they were added.
 */
public class CReplyMessages extends Vector<CReplyMessage> {

	private static final long serialVersionUID = 1L;

	/**
	 * An error message with the text of the exception.
	 */
	public void addException(Throwable e) {
		addMessage(CReplyMessage.TYP_ERROR, e.toString());
	}

	public void addMessage(CReplyMessage aMessage) {
		addElement(aMessage);
	}

	public void addMessage(int aType, String aMessage) {
		addElement(new CReplyMessage(aType, aMessage));
	}

	public void addMessageError(String aMessage) {
		addMessage(CReplyMessage.TYP_ERROR, aMessage);
	}

	public void addMessageTechnic(String aMessage) {
		addMessage(CReplyMessage.TYP_TECHNIC, aMessage);
	}

	public void addMessageWarning(String aMessage) {
		addMessage(CReplyMessage.TYP_WARNING, aMessage);
	}

	/**
	 * @return the texts of all the messages, one a line.
	 */
	public String getAllMess() {
		return getAllMessLess(Integer.MAX_VALUE);
	}

	/**
	 * @return the texts of the messages whose type is below aTyp, one a line.
	 */
	public String getAllMessLess(int aTyp) {
		StringBuilder wSB = new StringBuilder();
		for (CReplyMessage wMessage : this) {
			if (wMessage.getTyp() < aTyp) {
				if (wSB.length() > 0)
					wSB.append('\n');
				wSB.append(wMessage.getMess());
			}
		}
		return wSB.toString();
	}

	public CReplyMessage getMessage(int aIdx) {
		return elementAt(aIdx);
	}

	public int getNbMessages() {
		return size();
	}

	public boolean hasMessages() {
		return size() > 0;
	}

	public boolean hasTypOfMessage(int aTyp) {
		for (CReplyMessage wMessage : this) {
			if (wMessage.isTyp(aTyp))
				return true;
		}
		return false;
	}
}
