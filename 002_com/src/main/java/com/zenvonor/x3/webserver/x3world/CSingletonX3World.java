/*
 * Builds, on first request, the shared IX3World list of server hosts from the installation's X3
 * world. Each ADAPI application's servers and their services are walked, and a CServerHostWeb is
 * added for every service whose folder list for the application's solution contains that
 * application's folder. Both getters share one static field, so whichever runs first decides the
 * content: after getEmptyX3World, getX3World skips the scan.
 */
package com.zenvonor.x3.webserver.x3world;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.ixvodex.x3web.wawebserver.CWebAppSvc;
import com.ixvodex.x3web.world.CAdapiApplication;
import com.ixvodex.x3web.world.CX3Server;
import com.ixvodex.x3web.world.CX3Service;
import com.ixvodex.x3web.world.CX3World;

public class CSingletonX3World {

	static IX3World worldWeb = null;

	public static IX3World getEmptyX3World() {
		if( worldWeb == null  ) {
			worldWeb = new CX3WorldClientWeb();
		}

		return worldWeb;
	}

	public static IX3World getX3World() {
		if( worldWeb == null  ) {
			worldWeb = new CX3WorldClientWeb();
			//Recuperation du chemin parent de x3program
			final CInstallParams wInstallParams = CWebAppSvc.getInstallParams();
			CX3World x3world = CX3World.getX3World(CTracerNull.getInstance(), wInstallParams.getProgramRoot() );
			for(int i = 0 ; i < x3world.getAdapiApplications().length ; i++ ) {
				CAdapiApplication item = x3world.getAdapiApplications()[i];
				for(CX3Server serv :item.getX3ServersInList() ) {
					for(CX3Service service : serv.getPortsInList()) {

						// A folder served on two ports of one server yields two entries that
						// differ only by port, so equality does not merge them.
						if( service.getFoldersNameInList(item.getX3Solution().getId()).contains(item.getFolderId())){
							CServerHostWeb nouv = new CServerHostWeb( item.getFolderId(), serv.getHostName(), 
									service.getPortNumInString(), item.getX3Solution().getId(), item.getX3Solution().getVersion().getId(),
									serv.getDefaultService().getOsUserId(), serv.getDefaultService().getOsPassword(), item.getArchiveOf());
							worldWeb.addListServerHost(nouv);
						}
					}
				}
			} 
		}
		return worldWeb;
	}

}
