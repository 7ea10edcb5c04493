/*
 * Holds a single dp-to-pixel helper.
 */
package com.fenvinor.mobile.manager;

import android.content.Context;

/**
 * Screen size conversions.
 */
public class ScreenManager {

	/**
	 * The size in pixels of a length given in dp, for APIs such as setPadding that take pixels.
	 */
	public static int dpToPx(int dp, Context context) {
		// Multiplies dp by density and rounds. For example, 8 dp is 12 px at density 1.5 and 16 px
		// at density 2.0.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
