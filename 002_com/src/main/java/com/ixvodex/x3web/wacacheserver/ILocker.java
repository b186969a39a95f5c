/*
 * Describes a lock holder by whether it is alive and by a display name.
 */
package com.ixvodex.x3web.wacacheserver;

import com.ixvodex.util.IDescriber;

/**
 * The holder of a lock (a job, a waiting ask): the lock may be killed once its holder is dead.
 */
public interface ILocker extends IDescriber {

	boolean isAlive();

	/** @return the name of the holder, shown on the lock pages */
	String whoIAm();
}
