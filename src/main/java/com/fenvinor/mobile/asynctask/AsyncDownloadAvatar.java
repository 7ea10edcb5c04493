/*
 * Loads a user's avatar as a small Bitmap and keeps a copy of the image file in the app's external
 * cache directory. doInBackground derives a cache path from the part of the URL starting at
 * "thumb" and downloads the file only when it is not cached yet. It then decodes the file at the
 * requested size, 55x55 unless the setters change it. The ViewHolder passed to execute is held and
 * handed back with the bitmap. A URL without "thumb" yields a null result, which onPostExecute
 * reports as cancelled.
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

public class AsyncDownloadAvatar extends
		AsyncTask<ViewHolder, Void, ReturnValue<Bitmap>> {

	public interface AsyncDownloadAvatarCallback {
		public void onDownloadAvatarSuccess(Bitmap result, ViewHolder viewHolder);

		public void onDownloadAvatarFailure(Exception e);

		public void onDownloadAvatarCancelled();
	}

	private static final String TAG = AsyncDownloadAvatar.class.getName();
	/**
	 * Target decode size, changed through the setters. Set it before execute, because
	 * doInBackground reads these fields on the worker thread.
	 */
	private int bitmapScaledWidth = 55;
	private int bitmapScaledHeight = 55;
	private Context mContext;
	private AsyncDownloadAvatarCallback mCallback;
	private String avatarUrl;
	private ViewHolder viewHolder;

	public AsyncDownloadAvatar(final Context context, final String avatarUrl,
			final AsyncDownloadAvatarCallback callback)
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
				// Rejects a path that would resolve outside the cache directory, for instance one
				// containing "..", before any file is written there.
				if (!isInsideDirectory(new File(cacheDir + "/" + path),
						new File(String.valueOf(cacheDir)))) {
					throw new IOException("Invalid avatar path: " + path);
				}
				File file = new File(
						mContext.getExternalCacheDir(), path);

				// checking if image is on SD card
				if (!file.exists()) {

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet request = new HttpGet(avatarUrl);
					HttpResponse response = httpClient.execute(request);
					Utils.saveAvatar(response, file);
					Log.d(TAG, "File copied");
				}

				val.setResult(Utils.decodeSampledBitmapFromFile(mContext
						.getExternalCacheDir()
						+ "/" + path, bitmapScaledWidth, bitmapScaledHeight));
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
	 * Compares canonical paths, and the added trailing separator stops a sibling such as
	 * "/cache2/x" from matching "/cache". Example: dir "/sd/cache" becomes "/sd/cache/", so
	 * "/sd/cache/thumb/a.png" passes, while "/sd/cache/../x" canonicalises to "/sd/x" and fails.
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
		mCallback.onDownloadAvatarCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<Bitmap> result) {
		if (result == null) {
			mCallback.onDownloadAvatarCancelled();
		} else if (result.isSuccessful()) {
			mCallback.onDownloadAvatarSuccess(result.getResult(), viewHolder);
		} else {
			mCallback.onDownloadAvatarFailure(result.getException());
		}
	}

	public void setBitmapScaledWidth(int bitmapScaledWidth) {
		this.bitmapScaledWidth = bitmapScaledWidth;
	}

	public void setBitmapScaledHeight(int bitmapScaledHeight) {
		this.bitmapScaledHeight = bitmapScaledHeight;
	}
}
