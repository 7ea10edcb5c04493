/*
 * Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android.EasyTracker),
 * which is not served on Maven Central. It logs activity starts and stops and gives a tracker
 * that only logs.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

	private static final String TAG = "EasyTracker";

	private static EasyTracker instance;
	private static Tracker tracker = new Tracker("EasyTracker");

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "activityStart: " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, "activityStop: " + activity.getClass().getName());
	}
}
