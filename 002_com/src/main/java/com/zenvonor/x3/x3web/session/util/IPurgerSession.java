/*
 * Contract for removing session-bound objects: register, unregister, periodic execute.
 */
package com.zenvonor.x3.x3web.session.util;

public interface IPurgerSession {

	void register(ISessionRemovable aObject);

	void unregister(ISessionRemovable aObject);

	void execute();
}
