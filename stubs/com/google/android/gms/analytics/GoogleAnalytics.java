/*
 * Stand-in for Google Analytics in Google Play services, which cannot run here (it needs Google
 * Play services on a device and sends to Google's servers). A tracker keeps the hits it is sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Context context;
	private final List<Tracker> trackers = new ArrayList<Tracker>();

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	/** One per application. */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new GoogleAnalytics(context.getApplicationContext());
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		Tracker tracker = new Tracker();
		trackers.add(tracker);
		return tracker;
	}

	public Tracker newTracker(int configResId) {
		return newTracker(String.valueOf(configResId));
	}

	/** The trackers made so far. */
	public List<Tracker> getTrackers() {
		return trackers;
	}
}
