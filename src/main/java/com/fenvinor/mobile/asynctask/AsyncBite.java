/*
 * Sends a bite for one recipe by one user as a GET request in the background and reads the reply
 * as a JSON boolean with Gson. The result, or any exception, goes in a ReturnValue to
 * onPostExecute, which calls the matching AsyncBiteCallback method on the main thread. A cancelled
 * task reports through onBiteCancelled instead.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

public class AsyncBite extends AsyncTask<Void, Void, ReturnValue<Boolean>> {

	public interface AsyncBiteCallback {
		public void onBiteSuccess(Boolean result);

		public void onBiteFailure(Exception e);

		public void onBiteCancelled();
	}

	private static final String TAG = AsyncBite.class.getName();
	private Context mContext;
	private AsyncBiteCallback mCallback;
	private Long recipeId;
	private Long userId;

	public AsyncBite(final Context context, long recipeId, long userId,
			final AsyncBiteCallback callback) throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException(
					"Context and callback can not be null");
		}
		mContext = context;
		mCallback = callback;
		// The long arguments are boxed into Long fields and turned back into decimal strings with
		// Long.toString when the request path is built.
		this.recipeId = recipeId;
		this.userId = userId;

	}

	@Override
	protected ReturnValue<Boolean> doInBackground(Void... params) {

		ReturnValue<Boolean> val = new ReturnValue<Boolean>();
		try {
			String responseString = Util.makeGetRequest(Util.getBitePath(
					Long.toString(recipeId), Long.toString(userId)));
			Gson gson = new Gson();

			Boolean res = gson.fromJson(responseString, Boolean.class);

			val.setResult(res);
		} catch (Exception e) {
			val.setException(e);
		}
		return val;
	}

	@Override
	protected void onCancelled() {
		mCallback.onBiteCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<Boolean> result) {
		if (result == null) {
			mCallback.onBiteCancelled();
		} else if (result.isSuccessful()) {
			mCallback.onBiteSuccess(result.getResult());
		} else {
			mCallback.onBiteFailure(result.getException());
		}
	}
}
