/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent), which is not served on
 * Maven Central. It accepts the calls the app makes and only logs them.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * The apiKey is ignored; no session reaches Flurry.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession: " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession: " + context.getClass().getName());
	}
}
