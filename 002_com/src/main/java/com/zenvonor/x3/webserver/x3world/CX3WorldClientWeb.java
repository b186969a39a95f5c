/*
 * Keeps an in-memory list of server hosts, refuses duplicates on insert and finds entries by
 * address, port and folder.
 */
package com.zenvonor.x3.webserver.x3world;

import java.util.ArrayList;
import java.util.List;

public class CX3WorldClientWeb implements IX3World {

	private final List<IServerHostWeb> listServHostWeb = new ArrayList<IServerHostWeb>();

	@Override
	public void addListServerHost(IServerHostWeb addItem) {
		// Duplicates are judged by equals, which for CServerHostWeb also compares the solution,
		// case-sensitively.
		if( !this.listServHostWeb.contains(addItem) ) {
			this.listServHostWeb.add(addItem);
		}
	}

	@Override
	public IServerHostWeb findListServerHost(String host, String port, String folder) {
		IServerHostWeb find = null;
		for( int i = 0 ; i < this.listServHostWeb.size() && find == null ; i++ ) {
			IServerHostWeb item = this.listServHostWeb.get(i);
			// The match ignores case, so host SRV1 with port 1801 finds an entry stored as srv1;
			// the loop stops at the first match.
			if( 	item.getX3ServerAddr().equalsIgnoreCase(host) &&
					item.getX3ServerPort().equalsIgnoreCase(port) &&
					item.getX3Folder().equalsIgnoreCase(folder) ) {
				find = item;
			}
		}
		return find;
	}

	@Override
	public List<IServerHostWeb> getListServerHost() {
		return listServHostWeb;
	}

}
