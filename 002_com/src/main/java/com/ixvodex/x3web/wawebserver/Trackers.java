/*
 * Holds CTrackerWeb objects by string key, with every method locking on the map itself so adds,
 * lookups and purges never interleave; removeUnused drops trackers whose checkTimeout returns
 * true.
 */
package com.ixvodex.x3web.wawebserver;

import com.zenvonor.x3.x3web.wawebserver.tracking.CTrackerWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Trackers {

	Map<String, CTrackerWeb> _byKey = new HashMap<String, CTrackerWeb>();
	private long _checkTime;

	void add(String key, CTrackerWeb tracker) {
		synchronized (_byKey) {
			_byKey.put(key, tracker);
		}
	}

	CTrackerWeb get(String key) {
		synchronized (_byKey) {
			return _byKey.get(key);
		}
	}

	void remove(String key) {
		synchronized (_byKey) {
			_byKey.remove(key);
		}
	}

	/**
	 * Removes the trackers whose timeout has expired. The check runs at most
	 * once a minute.
	 */
	void removeUnused() {
		synchronized (_byKey) {
			long time = System.currentTimeMillis();
			// _checkTime starts at 0, so the first call always scans; it is updated before the
			// scan begins.
			if (time < _checkTime + 60000)
				return;
			_checkTime = time;
			// Keys are collected first because removing from the map while iterating its keySet
			// would throw ConcurrentModificationException.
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
