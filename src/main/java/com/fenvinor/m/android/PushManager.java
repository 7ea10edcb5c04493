/*
 * Ties the device's push registration to a user. When GCM already holds a registration id, a
 * background task sends it with the user id to the server as a GET request. Otherwise a GCM
 * registration starts, and its id arrives asynchronously.
 */
package com.fenvinor.m.android;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.utils.Util;
import com.google.android.gcm.GCMRegistrar;

import java.net.URLEncoder;

/**
 * Registers the device for push messages and tells the server which user it belongs to.
 */
public class PushManager {

	private static final String TAG = PushManager.class.getName();

	/**
	 * Without a registration id the device registers with GCM; GCMIntentService.onRegistered
	 * receives the id. With one, the id and userId are sent to the server. This is called at each
	 * start and sign-in, so an id got by a fresh registration reaches the server on the next call.
	 */
	public static void registerDevice(Context context, final String userId) {
		final String regId = GCMRegistrar.getRegistrationId(context);
		if (regId.equals("")) {
			Log.d(TAG, "registering with GCM");
			GCMRegistrar.register(context, CommonUtilities.SENDER_ID);
		} else {
			// The request runs off the UI thread because Android forbids network work there; the
			// server's reply is only logged.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						String url = CommonUtilities.SERVER_URL + "regId=" + URLEncoder.encode(regId, "UTF-8")
								+ "&user_id=" + URLEncoder.encode(userId, "UTF-8");
						Log.d(TAG, "device sent to the server: " + Util.makeGetRequest(url));
					} catch (Exception e) {
						Log.e(TAG, "sending the device to the server failed", e);
					}
					return null;
				}
			}.execute();
		}
	}
}
