/*
 * A background thread that repeatedly calls execute on each registered purger and then pauses 10
 * ms; mustContinue always returns true, so the loop never ends on its own. The single instance is
 * created lazily and purging happens only once it is started as a thread.
 */
package com.zenvonor.x3.x3web.session.util;

import java.util.ArrayList;
import java.util.List;

public class PurgerSuperviseur extends Thread implements IPurgerSuperviseur {
	private static PurgerSuperviseur sSupervisor;

	public static IPurgerSuperviseur getSuperviseurObjetSession() {
		if (sSupervisor == null) {
			sSupervisor = new PurgerSuperviseur();
		}
		return sSupervisor;
	}

	public boolean mustContinue() {
		return true;
	}

	private List<IPurgerSession> listPurgerSession = new ArrayList<IPurgerSession>();

	private static final long DEFAULT_SLEEP_THREAD = 10;

	@Override
	public void run() {
		while (mustContinue()) {
			for (IPurgerSession item : listPurgerSession) {
				item.execute();
			}
			this.sleepTempo();
		}
	}

	@Override
	public void registerPurgerSession(IPurgerSession aPurgerSession) {
		if (listPurgerSession != null)
			listPurgerSession.add(aPurgerSession);
	}

	public List<IPurgerSession> getListPurgerSession() {
		return listPurgerSession;
	}

	public void setListPurgerSession(List<IPurgerSession> listPurgerSession) {
		this.listPurgerSession = listPurgerSession;
	}

	/**
	 * An interruption is swallowed, so the loop simply resumes.
	 */
	protected void sleepTempo() {
		try {
			sleep(DEFAULT_SLEEP_THREAD);
		} catch (Exception e) {
			;
		}
	}
}
