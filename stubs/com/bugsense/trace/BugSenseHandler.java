/*
 * Stand-in for the BugSense crash reporter (com.bugsense.trace.BugSenseHandler), which is not
 * served on Maven Central. It accepts the set-up call and only logs it: no crash is reported.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public final class BugSenseHandler {

	private static final String TAG = "BugSenseHandler";

	private BugSenseHandler() {
	}

	/**
	 * The apiKey is ignored in this stub.
	 */
	public static void setup(Context context, String apiKey) {
		Log.d(TAG, "setup: " + context.getPackageName());
	}
}
