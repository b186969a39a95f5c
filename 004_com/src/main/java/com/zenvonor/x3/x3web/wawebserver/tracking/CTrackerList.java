package com.zenvonor.x3.x3web.wawebserver.tracking;

import com.zenvonor.x3.thread.util.ITracker;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * list of tracker objects which are living only on mem
 */
public class CTrackerList {

	private static Map<Object, CTrackerList> map;

	/**
	 * get static list of tracker dedicated to classname
	 * 
	 * @param cls
	 *            owner class
	 * @return the tracker list
	 */
	public static CTrackerList getTrackerlist(Class<?> cls) {
		// Keeps one list per owner class, created on its first request.
		if (map == null) {
			map = new Hashtable<Object, CTrackerList>();
		}
		if (map.get(cls) != null) {
			return map.get(cls);
		}
		CTrackerList wresult = new CTrackerList();
		map.put(cls, wresult);
		return wresult;
	}

	private final Map<String, ITracker> maptacker = new Hashtable<String, ITracker>();

	/**
	 * create a new tracker
	 * 
	 * @param key
	 *            session id
	 * @param tracker
	 *            object
	 */
	public void addTracker(String key, ITracker tracker) {
		maptacker.put(key, tracker);
	}

	/**
	 * get the tracker associated to session id
	 * 
	 * @param key
	 *            session id
	 * @return tracker object
	 */
	public ITracker getTracker(String key) {
		return maptacker.get(key);
	}

	/**
	 * remove a tracker object by session id
	 * 
	 * @param key
	 *            session id
	 * @return tracker object associated to session id
	 */
	public ITracker removeTracker(String key) {
		return maptacker.remove(key);
	}

	/**
	 * remove all tracker object which are not used more for long time
	 */
	public void removeUnusedTracker() {
		List<String> keyremove = new ArrayList<String>();
		// Hashtable methods lock the table itself, so holding that lock blocks adds and removes
		// for the whole scan.
		synchronized (maptacker) {
			for (String key : maptacker.keySet()) {
				ITracker item = maptacker.get(key);
				if (item.checkTimeout()) {
					keyremove.add(key);
				}
			}
			// Removal waits until after the loop so the table is not changed while its keySet is
			// iterated.
			for (String key : keyremove) {
				maptacker.remove(key);
			}
		}

	}
}
