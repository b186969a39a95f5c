package com.zenvonor.x3.x3web.session.util;

/**
 * Interface indiquant que la classe est prise en charge par le thread PurgeSession
 */

public interface ISessionRemovable {
/**
 * Called once the object's timeout has elapsed, just before it is unregistered.
 */
void sessionRemove();
}
