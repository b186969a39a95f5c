/*
 * Keeps CTrackerWeb objects by key in a HashMap, and every method locks that map. removeUnused
 * drops trackers whose checkTimeout reports inactivity, but sweeps at most once per 60000 ms: with
 * a sweep at 100000, a call at 150000 returns at once.
 */
package com.ixvodex.x3web.wawebserver;

import com.zenvonor.x3.x3web.wawebserver.tracking.CTrackerWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Trackers {

	Map<String, CTrackerWeb> _byKey = new HashMap<String, CTrackerWeb>();
	/**
	 * Starts at zero, so the first call to removeUnused always sweeps.
	 */
	private long _checkTime;

	void add(String key, CTrackerWeb tracker) {
		synchronized (_byKey) {
			_byKey.put(key, tracker);
		}
	}

	void remove(String key) {
		synchronized (_byKey) {
			_byKey.remove(key);
		}
	}

	CTrackerWeb get(String key) {
		synchronized (_byKey) {
			return _byKey.get(key);
		}
	}

	void removeUnused() {
		synchronized (_byKey) {

			long time = System.currentTimeMillis();
			// check every 1 minute
			if (time < _checkTime + 60000)
				return;
			_checkTime = time;

			// Keys are collected first and removed afterwards, because removing during keySet
			// iteration would throw ConcurrentModificationException.
			List<String> removed = new ArrayList<String>();

			for (String key : _byKey.keySet()) {
				CTrackerWeb tracker = _byKey.get(key);
				if (tracker.checkTimeout())
					removed.add(key);
			}

			for (String key : removed) {
				_byKey.remove(key);
			}
		}
	}
}
