/*
 * Holds one server endpoint of a solution folder, with every value set once by the constructor and
 * returned unchanged by the getters. Only the folder, solution, address and port take part in
 * equality. Two entries that differ only in supervisor version, OS account or archive folder
 * therefore count as the same.
 */
package com.zenvonor.x3.webserver.x3world;

public class CServerHostWeb implements IServerHostWeb {

	//nom du chemin du dossier
	private final String folder;

	// nom du solution
	private final String solution;

	private final String addr;

	private final String port;

	private final String supVers;

	private final String osUs;

	private final String osPas;

	private String historyFolder = null;
	
	/**
	 * Argument order differs from field order: the solution and version come after the port.
	 * Callers pass folder, address, port, solution, version, OS user, OS password, then archive
	 * folder.
	 */
	public CServerHostWeb(String folder, String addr, String port, String sol, String vers, String uos, String pos, String histFolder) {
		this.folder = folder;
		this.solution = sol;
		this.addr = addr;
		this.port = port;
		this.supVers = vers;
		this.osUs = uos;// OS user
		this.osPas = pos; // OS password
		this.historyFolder = histFolder;
	}

	@Override
	public boolean equals(Object aObject) {
		// Any other type, null included, is unequal. The four strings are compared
		// case-sensitively, unlike the lookup in CX3WorldClientWeb.
		if( aObject instanceof CServerHostWeb ) {
			CServerHostWeb item = (CServerHostWeb) aObject;
			return item.getX3Folder().equals(this.getX3Folder()) &&
					item.getX3Solution().equals(this.getX3Solution()) &&
					item.getX3ServerAddr().equals(this.getX3ServerAddr()) &&
					item.getX3ServerPort().equals(this.getX3ServerPort());
		}
		return false;
	}

	@Override
	public String getArchiveOf() {
		return historyFolder;
	}

	@Override
	public String getOSPass() {
		return this.osPas;
	}

	@Override
	public String getOSUser() {
		return this.osUs;
	}

	@Override
	public String getX3Folder() {
		return this.folder;
	}

	@Override
	public String getX3ServerAddr() {
		return this.addr;
	}

	@Override
	public String getX3ServerPort() {
		return this.port;
	}

	@Override
	public String getX3Solution() {
		return this.solution;
	}

	@Override
	public String getX3SupervisorVersion() {
		return this.supVers;
	}

}
