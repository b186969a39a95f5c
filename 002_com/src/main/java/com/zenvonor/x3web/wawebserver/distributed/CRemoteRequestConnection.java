/*
 * Serializable data holder for one request connection, implementing IRequestConnection with plain
 * getters and matching setters over the same fields. A connection is either a main one or tied to
 * a mother connection by number. It also carries the client IP, user, password, last action time,
 * a named-user flag, and the counts of primary sessions and of those opened.
 */
package com.zenvonor.x3web.wawebserver.distributed;

import com.ixvodex.x3web.wawebserver.IRequestConnection;

import java.io.Serializable;

public class CRemoteRequestConnection implements IRequestConnection, Serializable {

	private boolean isMainConn = false;

	private String connectionNumber;
	private String x3sid;
	private String clientIp;
	private String password;
	private String user;
	private String lastTimeAction;

	//Null si c'est la connection mere 
	private String motherConnectionNumber;

	private boolean isNameUser;

	private int nbPrimarySession;
	
	private int nbPrimarySessionOpened;

	/**
	 * A fixed serial version; if the fields change while this number stays the same, reading forms
	 * serialized earlier may fail.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Parameters in order: main flag, connection number, X3 id, client IP, password, user, last
	 * action time, named-user flag, mother connection number, primary session count, opened
	 * primary session count.
	 */
	public CRemoteRequestConnection( boolean ismain, String cN, String id, String ip, String pass,  String user, String last, boolean isNamed, String motherConn, int nbPrimary, int nbOpend ) {
		this.isMainConn = ismain;
		this.connectionNumber = cN;
		this.x3sid = id;
		this.clientIp = ip;
		this.password = pass;
		this.user = user;
		this.lastTimeAction = last;
		this.isNameUser = isNamed;
		this.motherConnectionNumber = motherConn;
		this.nbPrimarySession = nbPrimary;
		this.nbPrimarySessionOpened = nbOpend;
	}

	@Override
	public boolean isMainConnection() {
		return this.isMainConn;
	}

	@Override
	public String getConnectionNumber() {
		return this.connectionNumber;
	}

	@Override
	public String getpX3Id() {
		return this.x3sid;
	}

	@Override
	public String getClientIp() {
		return this.clientIp;
	}

	@Override
	public String getMotherConnectionNumber() {
		return this.motherConnectionNumber;
	}

	@Override
	public String getUser() {
		return this.user;
	}

	@Override
	public String getLastTimeAction() {
		return this.lastTimeAction;
	}

	@Override
	public String getPassword() {
		return this.password;
	}
	@Override
	public boolean isNamedUser() {
		return this.isNameUser;
	}

	@Override
	public int getNbSessionPrimaryr() {
		return this.nbPrimarySession;
	}

	@Override
	public int getNbSessionPrimaryUsed() {
		return this.nbPrimarySessionOpened;
	}

	public void setMainConnection(boolean isMain ) {
		this.isMainConn = isMain;
	}

	public void setConnectionNumber(String connectionNumber ) {
		this.connectionNumber = connectionNumber;
	}

	public void setpX3Id( String id ) {
		this.x3sid = id; 
	}

	public void setClientIp(String id ) {
		this.clientIp = id;
	}

	public void setMotherConnectionNumber( String nb ) {
		this.motherConnectionNumber = nb;
	}

	public void setUser( String u ) {
		this.user = u;
	}

	public void setLastTimeAction( String last ) {
		this.lastTimeAction = last;
	}

	public void setPassword(String pass ) {
		this.password = pass;
	}

	public void setNamedUser(boolean isNamed ) {
		this.isNameUser = isNamed;
	}

	/**
	 * Writes the primary session count that getNbSessionPrimaryr returns.
	 */
	public void setNbSessionPrimaryr(int nb ) {
		this.nbPrimarySession = nb;
	}

	/**
	 * Writes the opened primary session count that getNbSessionPrimaryUsed returns.
	 */
	public void stNbSessionPrimaryUsed(int nb ) {
		this.nbPrimarySessionOpened = nb;
	}
}
