/*
 * Downloads a Facebook profile picture on a background thread, saves it as a PNG in the app's
 * external files directory, and reports the saved path through FacebookAvatarCallback. The
 * constructor fixes which user id to fetch. doInBackground does the network read and the file
 * write, and packs either the path or the exception into a ReturnValue. onPostExecute, or
 * onCancelled after a cancel, then calls exactly one callback method on the UI thread.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AsyncFacebookAvatar extends AsyncTask<Void, Void, ReturnValue<String>> {

	private static final String TAG = AsyncFacebookAvatar.class.getName();

	private String facebookUserId;

	private Context mContext;
	private FacebookAvatarCallback mCallback;

	public interface FacebookAvatarCallback {
		public void onFacebookAvatarSuccess(String fileName);

		public void onFacebookAvatarFailure(Exception e);

		public void onFacebookAvatarCancelled();
	}

	public AsyncFacebookAvatar(Context context, String facebookUserId, FacebookAvatarCallback callback)
			throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException("Context and callback can not be null");
		}

		mContext = context;
		mCallback = callback;

		// With no id given, the id stored under the "FACEBOOK_USERNAME_ID" preference is used, or
		// the text "null" if that preference was never set.
		if (facebookUserId == null) {
			this.facebookUserId = PreferenceManager.getDefaultSharedPreferences(
					mContext).getString("FACEBOOK_USERNAME_ID", "null");
		} else {
			this.facebookUserId = facebookUserId;
		}
	}

	@Override
	protected ReturnValue<String> doInBackground(Void... params) {

		ReturnValue<String> val = new ReturnValue<String>();

		try {
			URL fbAvatarUrl = new URL(
					System.getProperty("facebook.graph.url", "https://graph.facebook.com/")
							+ facebookUserId + "/picture?type=normal");
			InputStream in = fbAvatarUrl.openConnection().getInputStream();
			Bitmap fbAvatarBitmap = BitmapFactory.decodeStream(in);
			in.close();
			FileOutputStream out = new FileOutputStream(new File(
					mContext.getExternalFilesDir(null) + "/profileUserAvatar.png"));

			// The finally closes the output stream even when compress throws, for example on a
			// null bitmap from an undecodable response.
			try {
				fbAvatarBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			} finally {
				out.close();
			}

			val.setResult(mContext.getExternalFilesDir(null) + "/profileUserAvatar.png");
			Log.i(TAG, "profileUserAvatar.png");

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			val.setException(e);
		}

		return val;
	}

	@Override
	protected void onCancelled() {

		mCallback.onFacebookAvatarCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<String> result) {

		if (result == null) {
			mCallback.onFacebookAvatarCancelled();
			return;
		}

		if (result.isSuccessful()) {
			mCallback.onFacebookAvatarSuccess(result.getResult());
		} else {
			mCallback.onFacebookAvatarFailure(result.getException());
		}
	}
}
