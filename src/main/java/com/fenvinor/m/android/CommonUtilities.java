package com.fenvinor.m.android;

import android.content.Context;
import android.content.Intent;

import com.fenvinor.mobile.utils.Util;

/**
 * Holds the GCM constants shared by the intent service and by any receiver that shows its
 * messages.
 */
public final class CommonUtilities {
	/**
	 * Tag used on log messages.
	 */
	static final String TAG = CommonUtilities.class.getName() + " GCM";

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION =
			"com.fenvinor.mobile.cdm.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Receivers must listen for DISPLAY_MESSAGE_ACTION and read the text from EXTRA_MESSAGE,
		// so both keys must stay in step with them.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Computed once, when this class is first loaded; later values of Util.serverUrl() are not
	 * picked up.
	 */
	static final String SERVER_URL = Util.serverUrl() + "users/0/api_add_device.json?";
	
}
