/*
 * Runs the two halves of a Twitter OAuth sign-in on either side of a browser visit. preLogin saves
 * the request token pair to FENVINOR_SETTINGS and opens the authorize page. postLogin rebuilds
 * that pair from the preferences and trades it with the verifier for an access token, then finds
 * or creates the Fenvinor account. Each of these calls records its outcome in the user and
 * exception fields rather than throwing. sendInviteStatus uses the saved access token, and
 * logoutFromTwitter deletes it.
 */
package com.fenvinor.mobile.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.fenvinor.mobile.utils.Util;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs in with Twitter (OAuth through the browser, back to the app by a callback URI), finds
 * or creates the Fenvinor account of the Twitter user, and tweets the invite. The Twitter
 * service base URL comes from the System property "twitter.url".
 * The methods do network work: call them off the UI thread.
 */
public class TwitterManager {

	private static final String TAG = TwitterManager.class.getName();

	public enum TwitterCallback {
		LOGIN, SIGNUP
	}

	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String TWITTER_EMAIL_DOMAIN = "@twitter.example";

	private static final String LOGIN_CALLBACK_URL = "fenvinor://twitter-login";
	private static final String SIGNUP_CALLBACK_URL = "fenvinor://twitter-signup";

	private static final String INVITE_STATUS = "www.mealsapp.example is great healthy meals app. It helps me :)";

	/**
	 * The request pair lives only between preLogin and postLogin; the access pair lives until
	 * logoutFromTwitter.
	 */
	private static final String REQUEST_TOKEN = "TWITTER_REQUEST_TOKEN";
	private static final String REQUEST_TOKEN_SECRET = "TWITTER_REQUEST_TOKEN_SECRET";
	private static final String ACCESS_TOKEN = "TWITTER_ACCESS_TOKEN";
	private static final String ACCESS_TOKEN_SECRET = "TWITTER_ACCESS_TOKEN_SECRET";

	private Activity activity;
	private SharedPreferences settings;

	/**
	 * Both are reset at the start of each preLogin or postLogin, so read them only after that call
	 * returns.
	 */
	private User user;
	private Exception exception;

	public TwitterManager(Activity activity) {
		this.activity = activity;
		this.settings = activity.getSharedPreferences("FENVINOR_SETTINGS", Context.MODE_PRIVATE);
	}

	private static String twitterUrl() {
		// With the property unset, the public Twitter API root is used. Every endpoint below is
		// built by appending to it, so the value must end with a slash.
		return System.getProperty("twitter.url", "https://api.twitter.com/");
	}

	private static Twitter getTwitter(String accessToken, String accessTokenSecret) {
		String base = twitterUrl();
		ConfigurationBuilder cb = new ConfigurationBuilder()
				.setOAuthConsumerKey(CONSUMER_KEY)
				.setOAuthConsumerSecret(CONSUMER_SECRET)
				.setOAuthRequestTokenURL(base + "oauth/request_token")
				.setOAuthAuthorizationURL(base + "oauth/authorize")
				.setOAuthAccessTokenURL(base + "oauth/access_token")
				.setOAuthAuthenticationURL(base + "oauth/authenticate")
				.setRestBaseURL(base + "1.1/");
		if (accessToken != null) {
			cb.setOAuthAccessToken(accessToken).setOAuthAccessTokenSecret(accessTokenSecret);
		}
		return new TwitterFactory(cb.build()).getInstance();
	}

	/**
	 * Gets a request token and opens Twitter's authorize page in the browser; Twitter then
	 * calls back LoginActivity (LOGIN) or SignupActivity (SIGNUP).
	 */
	public void preLogin(TwitterCallback callback) {
		exception = null;
		try {
			// Twitter returns to this callback URI with the verifier added. postLogin later
			// compares its scheme and host to tell signup from login.
			RequestToken requestToken = getTwitter(null, null).getOAuthRequestToken(
					callback == TwitterCallback.LOGIN ? LOGIN_CALLBACK_URL : SIGNUP_CALLBACK_URL);
			// The pair is saved before the browser opens, because the callback may reach a new
			// activity instance that has only the preferences.
			settings.edit().putString(REQUEST_TOKEN, requestToken.getToken())
					.putString(REQUEST_TOKEN_SECRET, requestToken.getTokenSecret()).commit();

			// RequestToken.getAuthorizationURL() reads twitter4j's default configuration, not ours.
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(twitterUrl() + "oauth/authorize?oauth_token=" + Uri.encode(requestToken.getToken()))));
		} catch (Exception e) {
			Log.e(TAG, "preLogin", e);
			exception = e;
		}
	}

	/**
	 * Takes the verifier from Twitter's callback (the activity's intent data), gets the access
	 * token and the Twitter user, then finds (login callback) or creates (signup callback) the
	 * Fenvinor account and stores it as signed in.
	 */
	public void postLogin() {
		user = null;
		exception = null;
		try {
			Uri uri = activity.getIntent().getData();
			// A missing verifier becomes an exception here, before any network call.
			String verifier = uri.getQueryParameter("oauth_verifier");
			if (verifier == null) {
				throw new Exception("Twitter sign-in was not authorized");
			}
			RequestToken requestToken = new RequestToken(settings.getString(REQUEST_TOKEN, null),
					settings.getString(REQUEST_TOKEN_SECRET, null));

			Twitter twitter = getTwitter(null, null);
			AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
			User twitterUser = twitter.verifyCredentials();
			String screenName = twitterUser.getScreenName();

			String response;
			// Only a new account's password is known here; a found account keeps none stored.
			String password = null;
			// Only the scheme and host are compared, so the query Twitter appends does not matter.
			// A callback whose host is twitter-signup takes this branch.
			if (SIGNUP_CALLBACK_URL.equals(uri.getScheme() + "://" + uri.getHost())) {
				password = Util.newAccountPassword();
				// Twitter gives no e-mail address; the server requires one.
				response = Util.makePostRequest(Util.getCreateUserPath(), Util.getCreateUserForm(screenName,
						screenName + TWITTER_EMAIL_DOMAIN, password, "twitter", String.valueOf(twitterUser.getId())));
			} else {
				response = Util.makeGetRequest(Util.getUserByNamePath(screenName));
			}
			JSONObject account = new JSONObject(response);
			// optString returns the literal "null" both for a missing key and for a JSON null. One
			// comparison therefore treats either case as no account.
			if ("null".equals(account.optString("username", "null"))) {
				throw new Exception("No Fenvinor account for Twitter user " + screenName);
			}

			// Nothing is saved until the account is confirmed. A missing id or loginable makes
			// getString throw before commit, leaving the old values and the request pair in place.
			// A null password clears the stored one.
			settings.edit()
					.putString("FENVINOR_USERNAME", account.getString("username"))
					.putString("FENVINOR_USERNAME_ID", account.getString("id"))
					.putString("FENVINOR_PASSWORD", password)
					.putString("FENVINOR_USER_LOGINABLE", account.getString("loginable"))
					.putString(ACCESS_TOKEN, accessToken.getToken())
					.putString(ACCESS_TOKEN_SECRET, accessToken.getTokenSecret())
					.remove(REQUEST_TOKEN).remove(REQUEST_TOKEN_SECRET)
					.commit();
			// user is set last, so a non-null user means every step above ran without throwing.
			user = twitterUser;
		} catch (Exception e) {
			Log.e(TAG, "postLogin", e);
			exception = e;
		}
	}

	/**
	 * The Twitter user signed in by the last postLogin, null when it failed.
	 */
	public User getUser() {
		return user;
	}

	/**
	 * Why the last preLogin or postLogin failed, null when it went through.
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * Tweets the invite for the signed-in Twitter user; without a Twitter sign-in nothing is sent.
	 */
	public void sendInviteStatus() {
		// A tweet failure is only logged, so callers never learn of it.
		String accessToken = settings.getString(ACCESS_TOKEN, null);
		if (accessToken == null) {
			Log.d(TAG, "No Twitter sign-in, no invite tweet");
			return;
		}
		try {
			getTwitter(accessToken, settings.getString(ACCESS_TOKEN_SECRET, null)).updateStatus(INVITE_STATUS);
		} catch (Exception e) {
			Log.e(TAG, "sendInviteStatus", e);
		}
	}

	public static void logoutFromTwitter(Context context) {
		// Only the Twitter access pair is removed; the Fenvinor account keys stay, so the app
		// remains signed in to its own server.
		context.getSharedPreferences("FENVINOR_SETTINGS", Context.MODE_PRIVATE).edit()
				.remove(ACCESS_TOKEN).remove(ACCESS_TOKEN_SECRET).commit();
	}
}
