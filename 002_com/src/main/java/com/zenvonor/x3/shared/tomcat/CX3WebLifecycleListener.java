/*
 * Keeps the Tomcat server it hears of and the supervisor last registered, both guarded by the
 * instance lock. getWebAppsDirs registers a supervisor and walks the server's services, hosts and
 * contexts. lifecycleEvent records the server, then logs the supervisor's start or stop report.
 * The constructor publishes the instance for getSingleton, so a caller can find the listener that
 * CX3WebTomcat adds to its server.
 */
package com.zenvonor.x3.shared.tomcat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.Server;
import org.apache.catalina.Service;

/**
 * Listener of the Tomcat server of the web apps (one a process): it gives the supervisor of the
 * web apps the folders of the web apps it serves, and logs the supervisor's report once the
 * server has started and once it has stopped.
 */
public class CX3WebLifecycleListener implements LifecycleListener {

	/**
	 * The last instance built; null until a constructor has run.
	 */
	private static CX3WebLifecycleListener sSingleton = null;

	public static CX3WebLifecycleListener getSingleton() {
		return sSingleton;
	}

	private final Logger pLogger = Logger.getLogger(CX3WebLifecycleListener.class.getName());
	private Server pServer = null;
	private IWebAppSupervisor pSupervisor = null;

	public CX3WebLifecycleListener() {
		sSingleton = this;
	}

	/** ----
	 * Registers aSupervisor, told of the start and stop of the server.
	 *
	 * @return the folders of the web apps of the server
	 */
	public synchronized List<File> getWebAppsDirs(IWebAppSupervisor aSupervisor) {
		// A later call replaces the supervisor. Before the server's first event the returned list
		// is empty.
		pSupervisor = aSupervisor;
		List<File> wDirs = new ArrayList<>();
		if (pServer != null) {
			for (Service wService : pServer.findServices()) {
				for (Container wHost : wService.getContainer().findChildren()) {
					for (Container wContext : wHost.findChildren()) {
						// Each child of a host is taken to be a Context, and its doc base becomes
						// one folder.
						wDirs.add(new File(((Context) wContext).getDocBase()));
					}
				}
			}
		}
		return wDirs;
	}

	@Override
	public synchronized void lifecycleEvent(LifecycleEvent aEvent) {
		if (aEvent.getLifecycle() instanceof Server) {
			pServer = (Server) aEvent.getLifecycle();
		}
		// Events that come before any supervisor registers still record the server, but log
		// nothing.
		if (pSupervisor == null) {
			return;
		}
		if (Lifecycle.AFTER_START_EVENT.equals(aEvent.getType())) {
			pLogger.info("WebApps started OK=[" + pSupervisor.isStartingOK() + "] " + pSupervisor.getInitializationReport()
					+ pSupervisor.getErrorsOnInit());
		} else if (Lifecycle.AFTER_STOP_EVENT.equals(aEvent.getType())) {
			pLogger.info("WebApps stopped OK=[" + pSupervisor.isStoppingOK() + "] " + pSupervisor.getDestroyReport()
					+ pSupervisor.getErrorsOnDestroy());
		}
	}
}
