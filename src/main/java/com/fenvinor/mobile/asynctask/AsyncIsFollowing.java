/*
 * Checks, creates or removes a follow relation between two users with a GET request on a
 * background thread, and reports a Boolean together with the operation code and a list row. The
 * operation chosen at construction picks which path helper builds the URL. The ViewHolder passed
 * to execute is held until onPostExecute hands it to onIsFollowingSuccess, so the caller can
 * update that row. All three operations read the answer the same way, from the response's "id"
 * field.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.fenvinor.mobile.adapter.ViewHolder;
import com.fenvinor.mobile.utils.Util;

import org.json.JSONObject;

public class AsyncIsFollowing extends AsyncTask<ViewHolder, Void, ReturnValue<Boolean>> {

	private static final String TAG = AsyncIsFollowing.class.getName();

	/**
	 * Operation codes for the constructor; only these three values lead to a request.
	 */
	public static final int IS_FOLLOWING = 0;
	public static final int FOLLOW = 1;
	public static final int UN_FOLLOW = 2;

	private Context mContext;
	private AsyncIsFollowingCallback mCallback;
	private String userId;
	private String otherUserId;
	private int operation;

	private ViewHolder viewHolder;

	public interface AsyncIsFollowingCallback {
		public void onIsFollowingSuccess(Boolean following, int operation, ViewHolder viewHolder);

		public void onIsFollowingFailure(Exception e);

		public void onIsFollowingCancelled();
	}

	public AsyncIsFollowing(Context context, String userId, String otherUserId,
			AsyncIsFollowingCallback callback, int operation)
			throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException("Context and callback can not be null");
		}

		mContext = context;
		mCallback = callback;
		this.userId = userId;
		this.otherUserId = otherUserId;
		this.operation = operation;
	}

	@Override
	protected ReturnValue<Boolean> doInBackground(ViewHolder... params) {

		// The ViewHolder is optional; with no argument it stays null, and null is passed back on
		// success.
		if (params.length > 0) {
			viewHolder = params[0];
		}

		ReturnValue<Boolean> val = new ReturnValue<Boolean>();

		try {
			if (operation == IS_FOLLOWING) { // is Following
				String responseString = Util.makeGetRequest(Util.getIsFollowingPath(userId,
						otherUserId));
				JSONObject responseJsonObject = new JSONObject(responseString);
				Log.d(TAG, "responseJsonObject: " + responseJsonObject);
				// getString throws when "id" is absent, and that becomes a failure. A JSON null id
				// comes back as the text "null" and maps to false, and any other id maps to true:
				// {"id":17} gives true, {"id":null} gives false.
				String id = responseJsonObject.getString("id");
				if (!TextUtils.equals("null", id)) {
					val.setResult(true);
				} else {
					val.setResult(false);
				}
			} else if (operation == FOLLOW) { // follow
				String responseString = Util.makeGetRequest(Util.getFollowPath(userId, otherUserId));
				JSONObject responseJsonObject = new JSONObject(responseString);
				Log.d(TAG, "responseJsonObject: " + responseJsonObject);
				String id = responseJsonObject.getString("id");
				if (!TextUtils.equals("null", id)) {
					val.setResult(true);
				} else {
					val.setResult(false);
				}
			} else if (operation == UN_FOLLOW) { // un_follow
				String responseString = Util.makeGetRequest(Util.getUnFollowPath(userId, otherUserId));
				JSONObject responseJsonObject = new JSONObject(responseString);
				Log.d(TAG, "responseJsonObject: " + responseJsonObject);
				String id = responseJsonObject.getString("id");
				if (!TextUtils.equals("null", id)) {
					val.setResult(true);
				} else {
					val.setResult(false);
				}
			}
		} catch (Exception e) {
			val.setException(e);
		}

		return val;
	}

	@Override
	protected void onCancelled() {

		mCallback.onIsFollowingCancelled();
	}

	/**
	 * A null result is reported as cancellation, the same as an explicit cancel.
	 */
	@Override
	protected void onPostExecute(ReturnValue<Boolean> result) {

		if (result == null) {
			mCallback.onIsFollowingCancelled();
			return;
		}

		if (result.isSuccessful()) {
			mCallback.onIsFollowingSuccess(result.getResult(), operation, viewHolder);
		} else {
			mCallback.onIsFollowingFailure(result.getException());
		}
	}
}
