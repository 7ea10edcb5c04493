/*
 * Produces a Drawable for a URL on a background thread, scaled to 400x400 through the shared
 * ImageCache, and hands it back with the ViewHolder passed to execute. getDrawableFromString first
 * looks up the scaled key in the cache and asks the cache to fetch from the network only on a
 * miss. The result reaches AsyncDownloadImageCallback through a ReturnValue in onPostExecute.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.adapter.ViewHolder;

import edu.mit.mobile.android.imagecache.ImageCache;

public class AsyncDownloadImage extends
		AsyncTask<ViewHolder, Void, ReturnValue<Drawable>> {

	public interface AsyncDownloadImageCallback {
		public void onAsyncDownloadImageSuccess(Drawable result,
				ViewHolder viewHolder);

		public void onAsyncDownloadImageFailure(Exception e);

		public void onAsyncDownloadImageCancelled();
	}

	private static final String TAG = AsyncDownloadImage.class.getName();
	/**
	 * Supplied by the caller and used from the worker thread for both lookup and loading.
	 */
	private ImageCache imageCache;
	private Context mContext;
	private AsyncDownloadImageCallback mCallback;
	private String username;
	private String password;

	/**
	 * Used as both width and height, for the cache key and for the network load alike, so a later
	 * lookup finds the same entry.
	 */
	private static final int NET_SCALE_SIZE = 400;
	private String url;
	private ViewHolder viewHolder;

	public AsyncDownloadImage(final Context context, final String username,
			final String password, ImageCache imageCache, final String url,
			final AsyncDownloadImageCallback callback)
			throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException(
					"Context and callback can not be null");
		}
		mContext = context;
		mCallback = callback;
		this.username = username;
		this.password = password;
		this.imageCache = imageCache;
		this.url = url;
	}

	@Override
	protected ReturnValue<Drawable> doInBackground(ViewHolder... params) {
		if (params.length > 0)
			viewHolder = params[0];

		ReturnValue<Drawable> val = new ReturnValue<Drawable>();

		try {
			Drawable drawable = getDrawableFromString(url);
			val.setResult(drawable);
		} catch (Exception e) {
			val.setException(e);
		}

		return val;
	}

	/**
	 * Create a Drawable from a cache. If it is not in the cache, load from the
	 * network.
	 */
	private Drawable getDrawableFromString(String str) {
		final Uri uri = Uri.parse(str);

		final String scaledKey = imageCache.getKey(uri, NET_SCALE_SIZE,
				NET_SCALE_SIZE);
		Drawable ret = imageCache.getDrawable(scaledKey);
		// On a miss, getImage loads and scales the image. Any exception it throws is logged and
		// swallowed, so the method returns null and doInBackground records no exception for it.
		if (ret == null) {
			Log.d(TAG, "image from network, str: " + str);
			try {
				ret = imageCache.getImage(uri, NET_SCALE_SIZE, NET_SCALE_SIZE);
			} catch (final Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		} else {
			Log.d(TAG, "image from cache, str: " + str);
		}
		return ret;
	}

	@Override
	protected void onCancelled() {
		mCallback.onAsyncDownloadImageCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<Drawable> result) {
		if (result == null) {
			mCallback.onAsyncDownloadImageCancelled();
		} else if (result.isSuccessful()) {
			mCallback.onAsyncDownloadImageSuccess(result.getResult(),
					viewHolder);
		} else {
			mCallback.onAsyncDownloadImageFailure(result.getException());
		}
	}
}
