package com.fenvinor.mobile;

import android.os.Build;

public final class RuntimeConfig {
	public static final boolean DEBUG = false;
	/**
	 * True when running on API level 9 or higher
	 */
	public static boolean IS_ABOVE_API_8 = false;

	/**
	 * Splash screen display against time delay
	 */
	public static final long SPLASH_DISPLAY_TIME = 5 * 1000;

	/**
	 * Assets fonts name are store on fonts directory
	 */
	public static final String FONTS_DIRECTORY = "fonts/";

	static {
		// Set once, at class load. GINGERBREAD is API 9, so the flag is true on 9 and up.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			IS_ABOVE_API_8 = true;
		} else {
			IS_ABOVE_API_8 = false;
		}
	}

	/**
	 * Holds only constants and is never instantiated.
	 */
	private RuntimeConfig() {
	}
}
