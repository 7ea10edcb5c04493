/*
 * Builds every server URL the app calls and runs the blocking HTTP calls on them. Each path method
 * starts from serverUrl(), which reads the system property on every call, so changing the property
 * redirects the next request. The request helpers share FenvinorServiceImpl's client. Free-text
 * query values are URL-encoded through encode, while ids are appended as given. A caller builds a
 * body with a get...Form method and passes it, with the matching path, to makePostRequest.
 */
package com.fenvinor.mobile.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONObject;

import com.fenvinor.mobile.activity.FormeActivity;
import com.fenvinor.mobile.remote.FenvinorServiceImpl;

/**
 * The server's address, the paths of its JSON calls, the plain GET that most calls use and the
 * form POST that the calls with a password use. Every path is built on serverUrl().
 */
public final class Util {

	private Util() {
	}

	/**
	 * The server's base URL from the system property "fenvinor.server.url", always ending with
	 * "/". Paths the server returns are relative, so serverUrl() + path is a full URL.
	 */
	public static String serverUrl() {
		// The property is read afresh each time rather than cached, so setting it later sends
		// later requests elsewhere. The fallback applies only while it is unset.
		String url = System.getProperty("fenvinor.server.url", "https://www.mealshare.example/");
		// A value without a trailing slash gains one, so appending "users/login.json" never runs
		// host and path together. A value already ending in "/" is kept as is, so the result never
		// gets a doubled slash.
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * GETs the url and returns the body. A status of 300 or more throws an
	 * HttpResponseException.
	 */
	public static String makeGetRequest(String url) throws IOException {
		HttpGet request = new HttpGet(url);
		// Blocks the calling thread until the answer arrives. BasicResponseHandler turns a success
		// into the body text and an error status into an exception.
		request.addHeader("Accept", "application/json");
		return FenvinorServiceImpl.getHttpClient().execute(request, new BasicResponseHandler());
	}

	/**
	 * POSTs the form (name=value pairs joined by "&", as the get...Form methods build them) as the
	 * body and returns the answer. A status of 300 or more throws an HttpResponseException.
	 */
	public static String makePostRequest(String url, String form) throws IOException {
		HttpPost request = new HttpPost(url);
		request.addHeader("Accept", "application/json");
		// The form is already URL-encoded text, so it goes up unchanged as UTF-8. The content type
		// tells the server to parse it as form fields.
		StringEntity entity = new StringEntity(form, "UTF-8");
		entity.setContentType("application/x-www-form-urlencoded");
		request.setEntity(entity);
		return FenvinorServiceImpl.getHttpClient().execute(request, new BasicResponseHandler());
	}

	/**
	 * The JSON as a UTF-8 request body of type application/json, for AQuery's POST_ENTITY param
	 * or its put.
	 */
	public static HttpEntity jsonEntity(JSONObject json) {
		try {
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			entity.setContentType("application/json");
			return entity;
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this cannot happen in practice; it is rethrown
			// unchecked so callers need not catch it.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * URL-encodes one form or query value as UTF-8, sending null as an empty value rather than the
	 * text "null". For example, "a b&c" becomes "a+b%26c".
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// Users

	/** POST getLoginForm here. */
	public static String getLoginByEmailPath() {
		return serverUrl() + "users/login.json";
	}

	/**
	 * For example, login "me@x" and password "p&1" give "login=me%40x&password=p%261", so a "&"
	 * inside a value cannot split the form.
	 */
	public static String getLoginForm(String login, String password) {
		return "login=" + encode(login) + "&password=" + encode(password);
	}

	/** POST getCreateUserForm here. */
	public static String getCreateUserPath() {
		return serverUrl() + "users/create_user.json";
	}

	/**
	 * Every value is encoded, and a null provider or uid is sent as an empty field rather than
	 * "null".
	 */
	public static String getCreateUserForm(String username, String email, String password, String provider, String uid) {
		return "username=" + encode(username) + "&email=" + encode(email)
				+ "&password=" + encode(password) + "&provider=" + encode(provider) + "&uid=" + encode(uid);
	}

	/** A random password for a new account that signs in through Facebook or Twitter, never by password. */
	public static String newAccountPassword() {
		// 130 random bits written in base 32 give at most 26 characters (130 / 5), with fewer when
		// the leading digits are zero.
		return new BigInteger(130, new SecureRandom()).toString(32);
	}

	public static String getUserByNamePath(String username) {
		// The username is free text, so it is encoded; the ids in the other paths are inserted as
		// given.
		return serverUrl() + "users/by_name.json?username=" + encode(username);
	}

	/** PUT the user as JSON here. */
	public static String getUserUpdatePath(String userId) {
		return serverUrl() + "users/" + userId + ".json";
	}

	/** POST the avatar here as multipart/form-data, part "user[image]". */
	public static String getSendProfileAvatarPath(String userId) {
		return serverUrl() + "users/" + userId + "/avatar.json";
	}

	/** POST {"user":{"email":...}} here. */
	public static String getChangePasswordPath() {
		return serverUrl() + "users/password.json";
	}

	public static String getUserFollowing(Long userId) {
		return serverUrl() + "users/" + userId + "/following.json";
	}

	public static String getUserFollowers(Long userId) {
		return serverUrl() + "users/" + userId + "/followers.json";
	}

	public static String getIsFollowingPath(String userId, String otherUserId) {
		// The acting user goes in the path and the other user in other_id; follow and unfollow use
		// the same pattern.
		return serverUrl() + "users/" + userId + "/is_following.json?other_id=" + otherUserId;
	}

	public static String getFollowPath(String userId, String otherUserId) {
		return serverUrl() + "users/" + userId + "/follow.json?other_id=" + otherUserId;
	}

	public static String getUnFollowPath(String userId, String otherUserId) {
		return serverUrl() + "users/" + userId + "/unfollow.json?other_id=" + otherUserId;
	}

	// Recipes

	public static String getRecipePath(String recipeId) {
		return serverUrl() + "recipes/" + recipeId + ".json";
	}

	public static String getRecipeListPath(String page, String perPage) {
		// Both values are inserted as given; for example, page "2" and perPage "20" give
		// "recipes.json?page=2&per_page=20".
		return serverUrl() + "recipes.json?page=" + page + "&per_page=" + perPage;
	}

	/** POST a new recipe here as multipart/form-data. */
	public static String getNewRecipePath() {
		return serverUrl() + "recipes.json";
	}

	/** The recipe's web page, for sharing. */
	public static String getRecipesSlugUrl(String slug) {
		return serverUrl() + "recipes/" + slug;
	}

	public static String getFormePath(String recipeId, FormeActivity.FormePeriod period, String userId) {
		// String.valueOf gives the period's toString text, or "null" when period is null, and that
		// text is encoded before joining the query.
		return serverUrl() + "recipes/forme.json?recipe_id=" + recipeId + "&period=" + encode(String.valueOf(period))
				+ "&user_id=" + userId;
	}

	public static String getRecipeComments(Long recipeId) {
		return serverUrl() + "recipes/" + recipeId + "/comments.json";
	}

	public static String getCommentCreate(Long recipeId, Long userId, String content) {
		// The comment text travels in the query string, so it is encoded; for example, "so good!"
		// becomes "so+good%21".
		return serverUrl() + "recipes/" + recipeId + "/comments/create.json?user_id=" + userId + "&content="
				+ encode(content);
	}

	public static String getIsLikingPath(String userId, String recipeId) {
		// userId is the first argument here, but the recipe id forms the path; getBitePath takes
		// the two in the opposite order, so check call sites.
		return serverUrl() + "recipes/" + recipeId + "/is_liking.json?user_id=" + userId;
	}

	public static String getLikeItPath(String userId, String recipeId) {
		return serverUrl() + "recipes/" + recipeId + "/like.json?user_id=" + userId;
	}

	public static String getUnLikeItPath(String userId, String recipeId) {
		return serverUrl() + "recipes/" + recipeId + "/unlike.json?user_id=" + userId;
	}

	public static String getBitePath(String recipeId, String userId) {
		return serverUrl() + "recipes/" + recipeId + "/bite.json?user_id=" + userId;
	}

	// Feeds

	public static String getFeedListPath(String page, String userId) {
		// The three feed paths differ only in resource name, and each takes a page number and a
		// user_id filter.
		return serverUrl() + "feeds.json?page=" + page + "&user_id=" + userId;
	}

	public static String getMyFeedListPath(String page, String userId) {
		return serverUrl() + "feeds/mine.json?page=" + page + "&user_id=" + userId;
	}

	public static String getFollowersFeedListPath(String page, String userId) {
		return serverUrl() + "feeds/followers.json?page=" + page + "&user_id=" + userId;
	}
}
