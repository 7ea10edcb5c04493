/*
 * Part of the replacement for the BuzzBox scheduler SDK
 * (com.buzzbox.mob.android.scheduler.analytics.AnalyticsManager), which is not served on Maven
 * Central: tells a first launch and the first launch after an update apart, by the app's
 * versionCode kept in SharedPreferences.
 */
package com.buzzbox.mob.android.scheduler.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class AnalyticsManager {

	private static final String TAG = AnalyticsManager.class.getSimpleName();
	private static final String PREFERENCES = "com.buzzbox.mob.android.scheduler.analytics";
	private static final String KEY_VERSION_CODE = "versionCode";

	/**
	 * 1 on the first launch, 2 on the first launch after the versionCode changed, 0 otherwise.
	 */
	public static int onOpenApp(Context context) {
		int versionCode;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		int status;
		if (!prefs.contains(KEY_VERSION_CODE)) {
			status = 1;
		} else if (prefs.getInt(KEY_VERSION_CODE, 0) != versionCode) {
			status = 2;
		} else {
			status = 0;
		}
		if (status != 0) {
			prefs.edit().putInt(KEY_VERSION_CODE, versionCode).commit();
		}
		Log.d(TAG, "onOpenApp: " + status + " (versionCode " + versionCode + ")");
		return status;
	}
}
