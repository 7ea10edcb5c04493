/*
 * Checks, adds or removes a user's like on a recipe with a GET request on a background thread, and
 * reports a Boolean with the operation code through AsyncIsLikingCallback. The operation given to
 * the constructor selects the path helper. Each branch reads the response's "id" field the same
 * way, and onPostExecute on the UI thread sends the packed result to exactly one callback.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.fenvinor.mobile.utils.Util;

import org.json.JSONObject;

public class AsyncIsLiking extends AsyncTask<Void, Void, ReturnValue<Boolean>> {

	private static final String TAG = AsyncIsLiking.class.getName();

	/**
	 * Operation codes for the constructor; any other value makes no request and returns an empty
	 * ReturnValue.
	 */
	public static final int IS_LIKING = 0;
	public static final int LIKE_IT = 1;
	public static final int UNLIKE_IT = 2;

	private Context mContext;
	private AsyncIsLikingCallback mCallback;
	private String recipeId;
	private String userId;
	private int operation;

	public interface AsyncIsLikingCallback {
		public void onAsyncIsLikingSuccess(Boolean isLiking, int operation);

		public void onAsyncIsLikingFailure(Exception e);

		public void onAsyncIsLikingCancelled();
	}

	/**
	 * The constructor takes the recipe id before the user id, but every path helper below takes
	 * the user id first.
	 */
	public AsyncIsLiking(Context context, String recipeId, String userId,
			AsyncIsLikingCallback callback, int operation)
			throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException("Context and callback can not be null");
		}

		mContext = context;
		mCallback = callback;
		this.userId = userId;
		this.recipeId = recipeId;
		this.operation = operation;
	}

	@Override
	protected ReturnValue<Boolean> doInBackground(Void... params) {

		ReturnValue<Boolean> val = new ReturnValue<Boolean>();

		try {
			if (operation == IS_LIKING) { // isLiking
				String responseString = Util.makeGetRequest(Util.getIsLikingPath(userId, recipeId));
				JSONObject responseJsonObject = new JSONObject(responseString);
				Log.d(TAG, "responseJsonObject: " + responseJsonObject);
				// A JSON null id arrives as the text "null" and yields false, any other id yields
				// true, and a missing id throws and becomes a failure; for example {"id":"9"}
				// gives true.
				String id = responseJsonObject.getString("id");
				if (!TextUtils.equals("null", id)) {
					val.setResult(true);
				} else {
					val.setResult(false);
				}
			} else if (operation == LIKE_IT) { // like it
				String responseString = Util
						.makeGetRequest(Util.getLikeItPath(userId, recipeId));
				JSONObject responseJsonObject = new JSONObject(responseString);
				Log.d(TAG, "responseJsonObject: " + responseJsonObject);
				String id = responseJsonObject.getString("id");
				if (!TextUtils.equals("null", id)) {
					val.setResult(true);
				} else {
					val.setResult(false);
				}
			} else if (operation == UNLIKE_IT) { // unlike it
				String responseString = Util.makeGetRequest(Util.getUnLikeItPath(userId, recipeId));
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

		mCallback.onAsyncIsLikingCancelled();
	}

	/**
	 * The operation code is passed back with the Boolean, so one callback can tell a status check
	 * apart from the result of a like or unlike.
	 */
	@Override
	protected void onPostExecute(ReturnValue<Boolean> result) {

		if (result == null) {
			mCallback.onAsyncIsLikingCancelled();
			return;
		}

		if (result.isSuccessful()) {
			mCallback.onAsyncIsLikingSuccess(result.getResult(), operation);
		} else {
			mCallback.onAsyncIsLikingFailure(result.getException());
		}
	}
}
