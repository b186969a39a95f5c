package com.ixvodex.x3.debugger.protocol;

/**
 * This classe represent a listner on messages.
 */
public interface IMessageListner {

	/**
	 * This method is called when a new message is received.
	 * @param aMessage a message.
	 */
	public void listenMessage(CMessage aMessage);

}
