/*
 * Fetches one recipe by its string id on a background thread and reports only its like count
 * through AsyncLikeCountCallback. The recipe JSON is mapped with Gson into a Recipe.
 * onPostExecute, or onCancelled after a cancel, then picks one callback on the UI thread.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

public class AsyncLikeCount extends AsyncTask<Void, Void, ReturnValue<Long>> {

	private static final String TAG = AsyncLikeCount.class.getName();

	private Context mContext;
	private AsyncLikeCountCallback mCallback;
	private String recipeId;

	public interface AsyncLikeCountCallback {
		public void onAsyncLikeCountSuccess(Long likeCount);

		public void onAsyncLikeCountFailure(Exception e);

		public void onAsyncLikeCountCancelled();
	}

	public AsyncLikeCount(Context context, String recipeId, AsyncLikeCountCallback callback)
			throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException("Context and callback can not be null");
		}

		mContext = context;
		mCallback = callback;
		this.recipeId = recipeId;
	}

	@Override
	protected ReturnValue<Long> doInBackground(Void... params) {

		ReturnValue<Long> val = new ReturnValue<Long>();

		try {
			String responseString = Util
					.makeGetRequest(Util.getRecipePath(recipeId));
			Gson gson = new Gson();
			// A blank response makes Gson return null, so the getLike_count call throws and the
			// task reports failure.
			Recipe recipe = gson.fromJson(responseString, Recipe.class);
			val.setResult(recipe.getLike_count());

		} catch (Exception e) {
			val.setException(e);
		}

		return val;
	}

	@Override
	protected void onCancelled() {

		mCallback.onAsyncLikeCountCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<Long> result) {

		// doInBackground never returns null, so this branch only covers a null passed in some
		// other way, which is treated as cancellation.
		if (result == null) {
			mCallback.onAsyncLikeCountCancelled();
			return;
		}

		if (result.isSuccessful()) {
			mCallback.onAsyncLikeCountSuccess(result.getResult());
		} else {
			mCallback.onAsyncLikeCountFailure(result.getException());
		}
	}
}
