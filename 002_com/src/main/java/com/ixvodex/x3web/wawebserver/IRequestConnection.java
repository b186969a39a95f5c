/*
 * Declares read-only accessors for a tracked web connection: main-connection flag, its number and
 * its mother's, client IP, user, password, last action time, named-user flag and two session
 * counters.
 */
package com.ixvodex.x3web.wawebserver;

/**
 * Methods required to be implemented for tracking web request/connection
 * 
 *
 */
public interface IRequestConnection {

	public abstract boolean isMainConnection();
	
	public abstract String getConnectionNumber();
	
	public abstract String getpX3Id();
	
	public abstract String getClientIp();
	
	public abstract String getMotherConnectionNumber();
	
	public abstract String getUser();

	public abstract String getLastTimeAction();
	
	public abstract String getPassword();
	
	public abstract boolean isNamedUser();
	
	public abstract int getNbSessionPrimaryr();
	
	public abstract int getNbSessionPrimaryUsed();

}
