/*
 * Wraps one Facebook object for an activity. login shows the authorize dialog on that activity and
 * turns its result into a SessionEvents broadcast, so callers add an AuthListener before calling
 * it. logout ends the session and deletes the saved token pair.
 */
package com.fenvinor.mobile.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;

/**
 * Holds the app's Facebook session. The session is restored from the token that a
 * successful sign-in stored in the FENVINOR_SETTINGS preferences ("access_token", "expires").
 */
public class FacebookConnector {

	private Facebook facebook;
	private Activity activity;
	private Context context;
	private String[] permissions;

	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
		this.facebook = new Facebook(appId);
		this.activity = activity;
		this.context = context;
		this.permissions = permissions;

		SharedPreferences settings = context.getSharedPreferences("FENVINOR_SETTINGS", Context.MODE_PRIVATE);
		// With nothing saved, the token is null and the expiry 0, so the restored session carries
		// no token.
		facebook.setAccessToken(settings.getString("access_token", null));
		facebook.setAccessExpires(settings.getLong("expires", 0));
	}

	public Facebook getFacebook() {
		return facebook;
	}

	/**
	 * Signs in to Facebook; the SessionEvents auth listeners hear the outcome.
	 */
	public void login() {
		facebook.authorize(activity, permissions, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				SessionEvents.onLoginSuccess();
			}

			@Override
			public void onError(DialogError e) {
				SessionEvents.onLoginError(e.getMessage());
			}
		});
	}

	/**
	 * Ends the Facebook session and forgets its stored token.
	 */
	public void logout() {
		facebook.logout(context);
		// commit writes synchronously, so a connector created right after this sees no saved
		// token.
		context.getSharedPreferences("FENVINOR_SETTINGS", Context.MODE_PRIVATE).edit()
				.remove("access_token").remove("expires").commit();
	}
}
