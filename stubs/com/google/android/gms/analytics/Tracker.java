/*
 * Stand-in for Google Analytics in Google Play services, which cannot run here (it needs Google
 * Play services on a device and sends to Google's servers). A tracker keeps the hits it is sent.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Tracker {
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void send(Map<String, String> params) {
		hits.add(params);
	}

	/** The hits sent so far. */
	public List<Map<String, String>> getHits() {
		return hits;
	}
}
