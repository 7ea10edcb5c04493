/*
 * Fetches a list of comments from a caller-given URL on a background thread. It parses the body as
 * a JSON array and maps each element to a Comment with Gson. The finished list, or the first
 * exception, travels in a ReturnValue to onPostExecute, which calls one
 * AsyncRecipeCommentListCallback method on the UI thread.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.database.model.Comment;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AsyncRecipeCommentList extends AsyncTask<Void, Void, ReturnValue<List<Comment>>> {

	private static final String TAG = AsyncRecipeCommentList.class.getName();

	private String username;
	private String password;
	private String url;
	private Context mContext;
	private AsyncRecipeCommentListCallback mCallback;

	public interface AsyncRecipeCommentListCallback {
		public void onAsyncRecipeCommentListSuccess(List<Comment> result);

		public void onAsyncRecipeCommentListFailure(Exception e);

		public void onAsyncRecipeCommentListCancelled();
	}

	public AsyncRecipeCommentList(Context context, String username, String password, String url,
			AsyncRecipeCommentListCallback callback)
			throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException("Context and callback can not be null");
		}

		mContext = context;
		mCallback = callback;
		this.username = username;
		this.password = password;
		this.url = url;
	}

	@Override
	protected ReturnValue<List<Comment>> doInBackground(Void... params) {

		ReturnValue<List<Comment>> val = new ReturnValue<List<Comment>>();

		try {
			String json1 = Util.makeGetRequest(url);

			JsonParser parser = new JsonParser();
			// Malformed JSON throws here, before the raw body is logged, and becomes a failure.
			JsonElement json = parser.parse(json1);

			Log.d(TAG, json1);

			// A body that parses but is not an array, such as an error object, throws here and is
			// reported as a failure.
			JsonArray array = json.getAsJsonArray();

			Iterator<JsonElement> iterator = array.iterator();

			List<Comment> commentList = new ArrayList<Comment>();

			// Array order is kept. An empty array gives an empty list delivered as success, and
			// one element that fails to map fails the whole list.
			while (iterator.hasNext()) {
				JsonElement json2 = iterator.next();
				Gson gson = new Gson();
				Comment comment = gson.fromJson(json2, Comment.class);
				Log.i(TAG, "recipe: " + comment.toString());
				commentList.add(comment);
			}

			val.setResult(commentList);

			return val;
		} catch (Exception e) {
			val.setException(e);
		}

		return val;
	}

	@Override
	protected void onCancelled() {

		mCallback.onAsyncRecipeCommentListCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<List<Comment>> result) {

		// A null result, which doInBackground never produces, is reported as cancellation, not as
		// failure.
		if (result == null) {
			mCallback.onAsyncRecipeCommentListCancelled();
			return;
		}

		if (result.isSuccessful()) {
			mCallback.onAsyncRecipeCommentListSuccess(result.getResult());
		} else {
			mCallback.onAsyncRecipeCommentListFailure(result.getException());
		}
	}
}
