/*
 * Creates a user account by posting username, email and password to the create-user endpoint on a
 * background thread. The server's answer becomes either a ServerResponse marked "success" or a
 * failure. The result travels in a ReturnValue to onPostExecute, which calls exactly one
 * JoinCallback method on the UI thread.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.database.model.ServerResponse;
import com.fenvinor.mobile.utils.Util;

import org.json.JSONObject;

public class AsyncJoin extends AsyncTask<Void, Void, ReturnValue<ServerResponse>> {

	private static final String TAG = AsyncJoin.class.getName();

	private Context mContext;
	private JoinCallback mCallback;
	private String username;
	private String email;
	private String password;

	public interface JoinCallback {
		public void onJoinSuccess(ServerResponse result);

		public void onJoinFailure(Exception e);

		public void onJoinCancelled();
	}

	public AsyncJoin(Context context, String username, String email, String password,
			JoinCallback callback) throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException("Context and callback can not be null");
		}

		mContext = context;
		mCallback = callback;
		this.username = username;
		this.email = email;
		this.password = password;
	}

	@Override
	protected ReturnValue<ServerResponse> doInBackground(Void... params) {

		ReturnValue<ServerResponse> val = new ReturnValue<ServerResponse>();

		try {
			String url = Util.getCreateUserPath();

			// The form is built from the three fields plus two empty strings for its last two
			// arguments.
			String r = Util.makePostRequest(url, Util.getCreateUserForm(username, email, password, "", ""));
			JSONObject responseJsonObject = new JSONObject(r);
			Log.i(TAG, "responseJsonObject: " + responseJsonObject);
			String id = responseJsonObject.getString("id");
			// A JSON null id arrives as the text "null" and counts as a refused signup, reported
			// as an Exception with the message "Cant create account". A response with no id throws
			// and is caught below.
			if (!"null".equals(id)) {
				ServerResponse serverResponse = new ServerResponse();
				serverResponse.setResult("success");
				val.setResult(serverResponse);
			} else {
				Log.d(TAG, "Cant create account");
				val.setException(new Exception("Cant create account"));
			}
		} catch (Exception e) {
			// Network and parse errors are logged at info level and reach onJoinFailure just like
			// a refused signup.
			Log.i(TAG, "Cant create account", e);
			val.setException(e);
		}

		return val;
	}

	@Override
	protected void onCancelled() {

		mCallback.onJoinCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<ServerResponse> result) {

		if (result == null) {
			mCallback.onJoinCancelled();
			return;
		}

		if (result.isSuccessful()) {
			mCallback.onJoinSuccess(result.getResult());
		} else {
			mCallback.onJoinFailure(result.getException());
		}
	}
}
