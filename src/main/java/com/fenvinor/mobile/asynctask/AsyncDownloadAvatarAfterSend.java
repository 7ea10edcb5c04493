/*
 * Fetches an avatar image into the external cache directory and decodes it into a small Bitmap off
 * the main thread, for the caller to place in the ViewHolder it passed to execute. The cache file
 * name is the tail of the URL from "thumb" onward. The network is used only when that file is
 * missing, and the decode always reads from the cached file. URLs without "thumb" make
 * doInBackground return null, which onPostExecute routes to the cancelled callback rather than to
 * failure.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.adapter.ViewHolder;
import com.fenvinor.mobile.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Same flow as AsyncDownloadAvatar, but the decode size is fixed at 55x55.
 */
public class AsyncDownloadAvatarAfterSend extends
		AsyncTask<ViewHolder, Void, ReturnValue<Bitmap>> {

	public interface AsyncDownloadAvatarAfterSendCallback {
		public void onDownloadAvatarAfterSendSuccess(Bitmap result,
				ViewHolder viewHolder);

		public void onDownloadAvatarAfterSendFailure(Exception e);

		public void onDownloadAvatarAfterSendCancelled();
	}

	private static final String TAG = AsyncDownloadAvatarAfterSend.class
			.getName();
	private Context mContext;
	private AsyncDownloadAvatarAfterSendCallback mCallback;
	private String avatarUrl;
	/**
	 * Filled from the first execute argument on the worker thread and read later in onPostExecute.
	 * It stays null when execute is called with no arguments.
	 */
	private ViewHolder viewHolder;

	public AsyncDownloadAvatarAfterSend(final Context context,
			final String avatarUrl,
			final AsyncDownloadAvatarAfterSendCallback callback)
			throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException(
					"Context and callback can not be null");
		}
		mContext = context;
		mCallback = callback;
		this.avatarUrl = avatarUrl;

	}

	@Override
	protected ReturnValue<Bitmap> doInBackground(ViewHolder... params) {
		if (params.length > 0)
			viewHolder = params[0];

		ReturnValue<Bitmap> val = new ReturnValue<Bitmap>();
		if (!avatarUrl.contains("thumb")) {
			val = null;
		} else {

			String path = avatarUrl.substring(avatarUrl.indexOf("thumb"),
					avatarUrl.length());
			try {
				File cacheDir = mContext.getExternalCacheDir();
				// The candidate file is checked against the cache directory by canonical path. A
				// tail that climbs out with ".." raises an IOException, which is reported as a
				// failure.
				if (!isInsideDirectory(new File(cacheDir + "/" + path),
						new File(String.valueOf(cacheDir)))) {
					throw new IOException("Invalid avatar path: " + path);
				}
				File file = new File(mContext.getExternalCacheDir(), path);

				// checking if image is on SD card
				if (!file.exists()) {

					DefaultHttpClient httpClient = new DefaultHttpClient();
					// avatarUrl is fetched directly as the URL.
					HttpGet request = new HttpGet(avatarUrl);
					HttpResponse response = httpClient.execute(request);
					Utils.saveAvatar(response, file);
					Log.d(TAG, "File copied");
				}

				// Decoding reads the cached file path even right after a download, so the file
				// just saved is the one that gets decoded.
				val.setResult(Utils.decodeSampledBitmapFromFile(mContext
						.getExternalCacheDir() + "/" + path, 55, 55));
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
				val.setException(e);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
				val.setException(e);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				val.setException(e);
			}
		}
		return val;

	}

	/**
	 * Same canonical-prefix test as in AsyncDownloadAvatar: adding the separator means "/sd/cache"
	 * accepts "/sd/cache/thumb/b.png" but rejects "/sd/cachex/b.png".
	 */
	private static boolean isInsideDirectory(File file, File dir)
			throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	@Override
	protected void onCancelled() {
		mCallback.onDownloadAvatarAfterSendCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<Bitmap> result) {
		if (result == null) {
			mCallback.onDownloadAvatarAfterSendCancelled();
		} else if (result.isSuccessful()) {
			mCallback.onDownloadAvatarAfterSendSuccess(result.getResult(),
					viewHolder);
		} else {
			mCallback.onDownloadAvatarAfterSendFailure(result.getException());
		}
	}
}
