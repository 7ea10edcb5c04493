/*
 * Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android.Tracker),
 * which is not served on Maven Central. It accepts the events and only logs them.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private static final String TAG = "GATracker";

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.d(TAG, trackingId + " event: " + category + " / " + action + " / " + label + " / " + value);
	}
}
