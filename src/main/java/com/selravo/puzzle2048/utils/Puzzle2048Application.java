package com.selravo.puzzle2048.utils;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: it keeps one analytics tracker per name, made on first use.
 */
public class Puzzle2048Application extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

	public synchronized Tracker getTracker(TrackerName trackerId) {
		Tracker tracker = trackers.get(trackerId);
		if (tracker == null) {
			tracker = new Tracker();
			trackers.put(trackerId, tracker);
		}
		return tracker;
	}
}
