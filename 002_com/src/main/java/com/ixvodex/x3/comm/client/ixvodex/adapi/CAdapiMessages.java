package com.ixvodex.x3.comm.client.ixvodex.adapi;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.reply.CReplyMessage;
import com.ixvodex.util.reply.CReplyMessages;

import java.util.Enumeration;

/**
 * Liste des messages impactant la gestion des messages de messageBox et ou d'Array.
 */
public class CAdapiMessages extends CReplyMessages implements ITraversable {
	private static final long serialVersionUID = 3978426927327688503L;
	/** Message par défaut si pas de messages recus de l'appli X3. ***/
	public final static String NO_MESSAGE = "no message";
	/** Traceur. **/
	ITracer pTracer;

	/**
	 * Constructeur par défaut.
	 * @param aTracer Traceur.
	 */
	public CAdapiMessages(ITracer aTracer) {
		pTracer = aTracer;
	}

	/**
	 * Ajout d'une copie de chacun des messages de la liste fournie.
	 */
	public void addMessages(CAdapiMessages aX3Messages) {
		Enumeration<CReplyMessage> wMessages = aX3Messages.elements();
		while (wMessages.hasMoreElements()) {
			// Each message is cloned, so this list never shares message objects with the source
			// list.
			super.addElement((CReplyMessage) wMessages.nextElement().clone());
		}
	}

	public void addMessageAbort(String aMessage) {
		// Type 99 marks an abort. It is neither an error nor a strong message for the checks
		// below.
		addMessage(99,aMessage);
	}

	/* (non Javadoc)
	 * @see com.ixvodex.util.reply.CReplyMessages#addMessage(int, java.lang.String) 
	 */
	@Override
	public void addMessage(int aType, String aMessage) {
		addElement(new CAdapiMessage(pTracer, aType, aMessage));
	}

	/**
	 * Add exceptions in messages. 
	 */
	public void addExceptions(Enumeration<Throwable> aExceptions) {
		while (aExceptions.hasMoreElements()) {
			Throwable wException = aExceptions.nextElement();

			int wTypeMess = 3;
			// Exceptions default to type 3, which counts as an error and a strong message. A
			// CException whose getWhy is 3 becomes type 98 instead, which counts as neither.
			if (wException instanceof CException && (((CException) wException).getWhy() == 3)) {
				wTypeMess = 98;
			}

			addMessage(wTypeMess, wException.toString());
		}
	}

	/** Presence de messages bloquant dans la liste. **/
	public boolean hasStrongMessage() {
		Enumeration<CReplyMessage> wEnum = elements();
		while (wEnum.hasMoreElements()) {
			// Every element must be a CAdapiMessage; any other CReplyMessage makes this cast throw
			// ClassCastException.
			CAdapiMessage wm = (CAdapiMessage) wEnum.nextElement();
			if (wm.isStrongMess()) {
				return true;
			}
		}
		return false;
	}

	/** Présence d'un message d'erreur dans la liste. **/
	public boolean hasErrorMessage() {
		Enumeration<CReplyMessage> wEnum = elements();
		while (wEnum.hasMoreElements()) {
			CAdapiMessage wm = (CAdapiMessage) wEnum.nextElement();
			if (wm.isErrorMessage()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Présence de messages.
	 * @return boolean true si la liste contient des messages.
	 */
	public boolean hasMessages() {
		return size() > 0;
	}

	public int getNbMessages() {
		return size();
	}

	public int getTypMess(int aIdx) {
		int wTypMess;
		try {
			wTypMess = ((CAdapiMessage) elementAt(aIdx)).getTyp();
		} catch (Exception e) {
			// Any failure, whether an index out of range or an element of another class, is
			// reported as type -1 rather than thrown.
			wTypMess = -1;
		}
		return wTypMess;
	}

	public String getMess(int aIdx) {
		String wMess;
		try {
			wMess = ((CAdapiMessage) elementAt(aIdx)).getMess();
		} catch (Exception e) {
			// Returns readable text instead of throwing, so callers cannot tell a missing index
			// from a message with that same text.
			wMess = "message idx=[" + aIdx + "] does not exist.";
		}
		return wMess;
	}
}
