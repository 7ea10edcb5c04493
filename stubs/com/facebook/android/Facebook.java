// A plain stand-in for the Facebook SDK (com.facebook.android), which is not served:
// only the members the app calls. The signed-in identity comes from the System properties
// facebook.id, facebook.name and facebook.email; with none set, authorize fails. Graph
// requests are answered here: "me" with that identity, POSTs to me/feed and me/photos are
// recorded in POSTS and answered with an id.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Facebook {

	/** A post the app made, as the Graph API received it. */
	public static class Post {
		public final String graphPath;
		public final Bundle params;
		public final String id;

		Post(String graphPath, Bundle params, String id) {
			this.graphPath = graphPath;
			this.params = params;
			this.id = id;
		}
	}

	/** Posts to me/feed and me/photos, in order; tests read (and clear) it. */
	public static final List<Post> POSTS = Collections.synchronizedList(new ArrayList<Post>());

	private static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

	private String accessToken;
	private long accessExpires;

	/**
	 * The appId is ignored in this stub; the SDK's constructor throws IllegalArgumentException
	 * when the appId is null.
	 */
	public Facebook(String appId) {
	}

	/**
	 * No login dialog or single sign-on activity is shown in this stub: the listener is answered
	 * at once, on the calling thread.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (System.getProperty("facebook.id") == null) {
			listener.onError(new DialogError("No Facebook account is signed in"));
			return;
		}
		accessToken = "fb-" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_LENGTH / 1000));
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// authorize answers at once: no sign-in activity result to take.
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/**
	 * Answers a Graph API request as JSON text; failures are answered with {"error": {...}}.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		String id = System.getProperty("facebook.id");
		if (!isSessionValid() || id == null) {
			return error("OAuthException", "An active access token must be used to query information about the current user.");
		}
		JsonObject answer = new JsonObject();
		if ("me".equals(graphPath) && "GET".equals(httpMethod)) {
			answer.addProperty("id", id);
			answer.addProperty("name", System.getProperty("facebook.name"));
			answer.addProperty("email", System.getProperty("facebook.email"));
		} else if (("me/feed".equals(graphPath) || "me/photos".equals(graphPath)) && "POST".equals(httpMethod)) {
			String postId = id + "_" + (POSTS.size() + 1);
			POSTS.add(new Post(graphPath, new Bundle(parameters), postId));
			answer.addProperty("id", postId);
		} else {
			return error("GraphMethodException", "Unsupported " + httpMethod + " request: " + graphPath);
		}
		return answer.toString();
	}

	private static String error(String type, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("type", type);
		error.addProperty("message", message);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		return answer.toString();
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onError(DialogError e);
	}
}
