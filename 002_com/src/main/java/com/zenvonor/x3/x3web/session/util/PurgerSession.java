/*
 * Keeps per-class timeouts and per-object start times for session-bound objects and removes those
 * whose time has run out. Objects are identified by hashCode in every map, and listRegisterObject
 * holds them through weak references so it does not keep them alive. The supervisor thread calls
 * execute, which checks each live object through purgeObject; an expired object gets sessionRemove
 * and is then unregistered, which drops its start time and lowers its class count.
 */
package com.zenvonor.x3.x3web.session.util;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

public class PurgerSession implements IPurgerSession {

	private static PurgerSession sPurgerSess;

	/**
	 * One shared instance; creating it also registers it with the supervisor, so that thread's
	 * loop polls it.
	 */
	public static IPurgerSession getPurgerSession() {
		if (sPurgerSess == null)
			sPurgerSess = new PurgerSession();
		return sPurgerSess;
	}

	/**
	 * The tracer is applied only if this call creates the instance; a later call returns the
	 * existing one with its original tracer.
	 */
	public static IPurgerSession getPurgerSession(ITracer aTracer) {
		if (sPurgerSess == null) {
			sPurgerSess = new PurgerSession(aTracer);
		}
		return sPurgerSess;
	}

	private Map<String, Integer> mapTimeOut = new Hashtable<String, Integer>();
	private Map<String, Integer> mapNbObjetByClass = new Hashtable<String, Integer>();
	private Map<Integer, Long> mapTimeOutObjet = new Hashtable<Integer, Long>();
	private static final int DEFAULT_TIMEOUT = 60000;

	private Map<Integer, WeakReference<ISessionRemovable>> listRegisterObject = new Hashtable<Integer, WeakReference<ISessionRemovable>>();

	private ITracer tracer = CTracerNull.getInstance();

	private PurgerSession() {
		PurgerSuperviseur.getSuperviseurObjetSession().registerPurgerSession(this);
	}

	private PurgerSession(ITracer aTracer) {
		PurgerSuperviseur.getSuperviseurObjetSession().registerPurgerSession(this);
		tracer = aTracer;
	}

	/**
	 * Records the time only for a hash not yet present, so calling again does not restart the
	 * clock.
	 */
	protected void putTimeOutObjet(ISessionRemovable aObject) {
		int aHash = aObject.hashCode();
		if (mapTimeOutObjet.get(aHash) == null) {
			long time = Calendar.getInstance().getTimeInMillis();
			mapTimeOutObjet.put(aHash, time);
		}
	}

	protected void removeTimeOutObjet(ISessionRemovable aObject) {
		int aHash = aObject.hashCode();
		if (mapTimeOutObjet.get(aHash) != null)
			mapTimeOutObjet.remove(aHash);
	}

	/**
	 * Decrements the class's object count and, at zero, removes both count and timeout so the next
	 * putTimeOutClass can set a new one; two registered objects leave count 1 after one removal
	 * and clear the class after the second.
	 */
	protected void removeTimeOutClass(String className) {
		if (mapTimeOut == null)
			mapTimeOut = new Hashtable<String, Integer>();
		if (mapTimeOut.get(className) != null) {
			if (mapNbObjetByClass.get(className) != null) {
				int nb = mapNbObjetByClass.get(className).intValue();
				nb--;
				mapNbObjetByClass.put(className, nb);
				if (nb == 0) {
					mapTimeOut.remove(className);
					mapNbObjetByClass.remove(className);
				}
			}
		}
	}

	/**
	 * The timeout is changed only when the class has no timeout yet; the object count is always
	 * incremented.
	 */
	protected void putTimeOutClass(int timeOut, String className) {
		if (mapTimeOut == null)
			mapTimeOut = new Hashtable<String, Integer>();
		// Si un objet est encore enregistré pour la classe le timeout n'est pas modifié
		if (mapTimeOut.get(className) == null) {
			mapTimeOut.put(className, timeOut);
		}
		int nbObject = 0;
		if (mapNbObjetByClass.get(className) != null) {
			nbObject = mapNbObjetByClass.get(className).intValue();
		}
		nbObject++;
		mapNbObjetByClass.put(className, nbObject);
	}

	@Override
	public void register(ISessionRemovable aObject) {
	}

	@Override
	public void unregister(ISessionRemovable aObject) {
		// Holds the registry's lock while removing the entry together with its class and time
		// bookkeeping.
		synchronized (listRegisterObject) {
			int hash = aObject.hashCode();
			if (listRegisterObject.get(hash) != null) {
				if (tracer != null && tracer.isTraceDebugOn()) {
					tracer.trace(this, "unregister a  SessionRemovableObject  " + aObject.getClass().getName());
				}
				listRegisterObject.remove(hash);
				Class<? extends Object> aClass = aObject.getClass();
				this.removeTimeOutClass(aClass.getName());
				this.removeTimeOutObjet(aObject);
			}
		}
	}

	/**
	 * Needs a start time for the object and a timeout for its class; the timeout is unboxed to
	 * long, so a missing class entry throws. Example: started at 1000 ms, checked at 7000 ms with
	 * a 5000 ms timeout, 6000 >= 5000, so the object is purged.
	 */
	public void purgeObject(ISessionRemovable aObject) {
		int hash = aObject.hashCode();
		long timeBeg;
		if (mapTimeOutObjet.containsKey(hash)) {
			timeBeg = mapTimeOutObjet.get(hash);
			long timeEnd = Calendar.getInstance().getTimeInMillis();
			String className = aObject.getClass().getName();
			long timemout = mapTimeOut.get(className);
			if (tracer != null && tracer.isTraceDebugOn()) {
				tracer.trace(this, "Session TimeEnd - TimeBegin ");
			}
			if ((timeEnd - timeBeg) >= timemout) {
				if (tracer != null && tracer.isTraceDebugOn()) {
					tracer.trace(this, "purge a  SessionRemovableObject  " + aObject.getClass().getName());
				}
				// sessionRemove runs before unregister, so the object's bookkeeping still exists
				// while it cleans up.
				aObject.sessionRemove();
				this.unregister(aObject);
			}
		}
	}

	@Override
	public void execute() {
		// Iterates over a copy of the keys because purgeObject can unregister entries during the
		// loop; a key removed meanwhile yields null, hence the check. Entries whose object was
		// collected are skipped and left in the map.
		for (int key : new ArrayList<Integer>(listRegisterObject.keySet())) {
			WeakReference<ISessionRemovable> wRef = listRegisterObject.get(key);
			if (wRef != null) {
				ISessionRemovable wObject = wRef.get();
				if (wObject != null) {
					this.purgeObject(wObject);
				}
			}
		}
	}
}
