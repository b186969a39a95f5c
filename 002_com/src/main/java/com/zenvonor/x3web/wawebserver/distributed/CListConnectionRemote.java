/*
 * Lazily created, process-wide list of remote request connections; addConnection appends a
 * connection only when no equal one is already present.
 */
package com.zenvonor.x3web.wawebserver.distributed;

import com.ixvodex.x3web.installparams.CInstallParams;

import java.util.ArrayList;
import java.util.List;

public class CListConnectionRemote {

	private static CListConnectionRemote listConnection;
	
	public static CListConnectionRemote getListConnection() {
		if( listConnection == null) {
			listConnection = new CListConnectionRemote();
			
		}
		return listConnection;
	}
	
	private final List<CRemoteRequestConnection> listConnectionRemote = new ArrayList<>();
	
	private CListConnectionRemote() {
		try {
			CInstallParams wInstallParams = CInstallParams.getInstallParams(System.getProperty("ixvodex.x3web.install.progroot"));
			wInstallParams.getProperty("all.host.clustername");
		} catch (Exception e) {
			
		}			
	}
	
	public void addConnection(CRemoteRequestConnection aConn ) {
		// CRemoteRequestConnection does not override equals, so contains compares references, and
		// only the very same instance is refused a second time.
		if( !this.listConnectionRemote.contains(aConn) ) {
			this.listConnectionRemote.add(aConn);
		}
	}
	
}
