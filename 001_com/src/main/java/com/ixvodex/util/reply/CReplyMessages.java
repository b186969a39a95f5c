/*
 * A Vector of CReplyMessage kept in insertion order, except when insertFirstMessage puts one
 * first. Helpers add messages by type, often from an exception's toString, and read them back as
 * joined text, by index, or filtered by type. Type tests run in list order and stop at the first
 * match.
 */
package com.ixvodex.util.reply;

import com.ixvodex.util.ITraverser;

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
		// The text is e.toString(): the class name, followed by the message if there is one.
		addMessage(CReplyMessage.TYP_ERROR, e.toString());
	}

	public void addMessage(CReplyMessage aMessage) {
		addElement(aMessage);
	}

	public void addMessage(int aType, String aMessage) {
		addElement(new CReplyMessage(aType, aMessage));
	}

	public void addMessageInfo(String aMessage) {
		addMessage(CReplyMessage.TYP_INFO, aMessage);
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
		// Integer.MAX_VALUE as the bound keeps every message type below it.
		return getAllMessLess(Integer.MAX_VALUE);
	}

	/**
	 * @return the texts of the messages whose type is below aTyp, one a line.
	 */
	public String getAllMessLess(int aTyp) {
		StringBuilder wSB = new StringBuilder();
		for (CReplyMessage wMessage : this) {
			// With aTyp TYP_ERROR (3), INFO, WARNING and QUESTION texts are kept, while errors,
			// stops, aborts and the 97-99 types are left out.
			if (wMessage.getTyp() < aTyp) {
				// A newline is added only once something has been written, so an empty first text
				// adds no blank line.
				if (wSB.length() > 0)
					wSB.append('\n');
				wSB.append(wMessage.getMess());
			}
		}
		return wSB.toString();
	}

	public CReplyMessage getMessage(int aIdx) {
		// elementAt throws ArrayIndexOutOfBoundsException when aIdx is out of range.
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

	/**
	 * An abort message with the text of the exception.
	 */
	public void addMessageAbort(Throwable e) {
		// Same as addException but with TYP_ABORT, which hasStrongMessage also counts.
		addMessage(CReplyMessage.TYP_ABORT, e.toString());
	}

	/**
	 * @return the first message, null if there is none.
	 */
	public CReplyMessage getFirstMessage() {
		return hasMessages() ? elementAt(0) : null;
	}

	/**
	 * @return the text of the first message, null if there is none.
	 */
	public String getFirstMess() {
		return hasMessages() ? elementAt(0).getMess() : null;
	}

	/**
	 * @return the first message of the type aTyp, null if there is none.
	 */
	public CReplyMessage getFirstMessageOfTtyp(int aTyp) {
		for (CReplyMessage wMessage : this) {
			if (wMessage.isTyp(aTyp))
				return wMessage;
		}
		return null;
	}

	/**
	 * @return the text of the message aIdx.
	 */
	public String getMess(int aIdx) {
		return elementAt(aIdx).getMess();
	}

	/**
	 * @return the type of the message aIdx.
	 */
	public int getTypMess(int aIdx) {
		return elementAt(aIdx).getTyp();
	}

	/**
	 * @return the messages "TYPE:text", one a line.
	 */
	public String getTypedMessages() {
		StringBuilder wSB = new StringBuilder();
		for (CReplyMessage wMessage : this) {
			if (wSB.length() > 0)
				wSB.append('\n');
			// A type with no name shows as its number, e.g. "5:text".
			wSB.append(wMessage.getTypeInString()).append(':').append(wMessage.getMess());
		}
		return wSB.toString();
	}

	public boolean hasErrorMessage() {
		return hasTypOfMessage(CReplyMessage.TYP_ERROR);
	}

	/**
	 * @return true if a message stops the work: an error, a stop or an abort.
	 */
	public boolean hasStrongMessage() {
		// Each test is a separate pass over the list, stopping at its first match.
		return hasErrorMessage() || hasTypOfMessage(CReplyMessage.TYP_STOP) || hasTypOfMessage(CReplyMessage.TYP_ABORT);
	}

	/**
	 * Puts aMessage before the others.
	 */
	public void insertFirstMessage(CReplyMessage aMessage) {
		// The other messages each move up one index.
		insertElementAt(aMessage, 0);
	}

	/**
	 * Gives each message and its rank to aTraverser.
	 *
	 * @return true if the traverser stopped the traversal
	 */
	public boolean traverseChilds(ITraverser aTraverser) {
		for (int wI = 0; wI < size(); wI++) {
			// size() is read on each turn, so messages added by the traverser are visited too; a
			// true return stops the loop at once.
			if (aTraverser.doWhenTraverse(elementAt(wI), wI))
				return true;
		}
		return false;
	}

	/**
	 * @return the descriptions of the messages, each after its rank.
	 */
	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder();
		// Descriptions are joined with no separator: "[0]..." then "[1]...".
		for (int wI = 0; wI < size(); wI++)
			wSB.append(elementAt(wI).toStringDescr(wI));
		return wSB.toString();
	}
}
