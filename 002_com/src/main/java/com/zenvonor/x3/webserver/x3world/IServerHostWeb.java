/*
 * Read-only view of one server endpoint: folder, address, port, solution, supervisor version, OS
 * account and archive folder.
 */
package com.zenvonor.x3.webserver.x3world;

public interface IServerHostWeb {

	public String getX3Folder();

	public String getX3ServerAddr();

	public String getX3ServerPort();

	public String getX3Solution();

	public String getX3SupervisorVersion();

	public String getOSUser();

	public String getOSPass();
	
	public String getArchiveOf();
	
}
