/*
 * Creates a comment by issuing a GET to a URL the caller has already built, and parses the JSON
 * reply into a Comment with Gson. doInBackground wraps the parsed comment, or any exception, in a
 * ReturnValue. onPostExecute forwards it to the success or failure method of
 * AsyncCommentCreateCallback on the main thread, and cancellation goes to the cancelled method.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.database.model.Comment;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

public class AsyncCommentCreate extends
		AsyncTask<Void, Void, ReturnValue<Comment>> {

	public interface AsyncCommentCreateCallback {
		public void onAsyncCommentCreateSuccess(Comment result);

		public void onAsyncCommentCreateFailure(Exception e);

		public void onAsyncCommentCreateCancelled();
	}

	private static final String TAG = AsyncCommentCreate.class.getName();
	private Context mContext;
	private AsyncCommentCreateCallback mCallback;
	private String username;
	private String password;

	private String url;

	public AsyncCommentCreate(final Context context, final String username,
			final String password, final String url,
			final AsyncCommentCreateCallback callback)
			throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException(
					"Context and callback can not be null");
		}
		mContext = context;
		mCallback = callback;
		this.username = username;
		this.password = password;
		// The url is requested unchanged; nothing else held by this object is added to the
		// request.
		this.url = url;
	}

	@Override
	protected ReturnValue<Comment> doInBackground(Void... params) {
		ReturnValue<Comment> val = new ReturnValue<Comment>();
		try {
			String json1 = Util.makeGetRequest(url);
			Gson gson = new Gson();
			Comment comment = gson.fromJson(json1, Comment.class);
			// Gson returns null for an empty reply, so toString then throws here and the task
			// reports a failure rather than a null comment.
			Log.i(TAG, "comment: " + comment.toString());
			val.setResult(comment);

		} catch (Exception e) {
			val.setException(e);
		}
		return val;
	}

	@Override
	protected void onCancelled() {
		mCallback.onAsyncCommentCreateCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<Comment> result) {
		if (result == null) {
			mCallback.onAsyncCommentCreateCancelled();
		} else if (result.isSuccessful()) {
			mCallback.onAsyncCommentCreateSuccess(result.getResult());
		} else {
			mCallback.onAsyncCommentCreateFailure(result.getException());
		}
	}
}
