/*
 * Contract for a runner that collects purgers and then starts polling them.
 */
package com.zenvonor.x3.x3web.session.util;

public interface IPurgerSuperviseur {
	void registerPurgerSession(IPurgerSession aPurgerSession);

	void start();
}
