/*
 * A progress holder shared by two sides: the task sets messages, and the waiting side reads the
 * message, checks the timeout or renders the state as XML.
 */
package com.zenvonor.x3.thread.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Follows a long task: the last message it gave, shown as XML to the one waiting for it.
 */
public interface ITracker {

	/** @return true if the task gave no sign for longer than its timeout */
	boolean checkTimeout();

	/** @return the last message of the task, null if it gave none */
	String getMessage();

	void setMessage(String aMessage);

	/** @return the state of the task as an element of aDom */
	Element toXml(Document aDom);
}
