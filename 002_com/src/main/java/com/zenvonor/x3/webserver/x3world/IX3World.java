/*
 * Store of server hosts, filled by addListServerHost and searched by address, port and folder.
 */
package com.zenvonor.x3.webserver.x3world;

import java.util.List;

public interface IX3World {

	public void  addListServerHost(IServerHostWeb serv);

	public IServerHostWeb findListServerHost(String addrHost, String port, String folder);

	public List<IServerHostWeb>  getListServerHost();
}
