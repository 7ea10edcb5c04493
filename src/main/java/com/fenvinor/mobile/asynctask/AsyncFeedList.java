/*
 * Fetches a JSON array of feed items from a caller-given URL on a background thread and maps each
 * element to a Feed with Gson. For items that carry a recipe, it also loads the recipe's 400
 * thumbnail through the shared ImageCache before the list is delivered. The Boolean passed to
 * execute is stored in clearList during the background run and handed back unchanged with
 * onAsyncFeedListSuccess, so the caller knows how to merge the list. Any error lands in the
 * ReturnValue and reaches onAsyncFeedListFailure.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.database.model.Feed;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AsyncFeedList extends AsyncTask<Boolean, Void, ReturnValue<List<Feed>>> {

	private static final String TAG = AsyncFeedList.class.getName();

	/**
	 * Pixel width and height used both to build the cache key and to load the image, so a lookup
	 * and a later load refer to the same cached entry.
	 */
	private static final int NET_SCALE_SIZE = 800;

	/**
	 * Stays false when execute is called with no argument.
	 */
	private Boolean clearList = false;
	private String username;
	private String password;
	private String url;
	private Context mContext;
	private AsyncFeedListCallback mCallback;
	private ImageCache imageCache;

	public interface AsyncFeedListCallback {
		public void onAsyncFeedListSuccess(List<Feed> result, Boolean clearList);

		public void onAsyncFeedListFailure(Exception e);

		public void onAsyncFeedListCancelled();
	}

	public AsyncFeedList(Context context, ImageCache imageCache, String username, String password,
			String url, AsyncFeedListCallback callback)
			throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException("Context and callback can not be null");
		}

		mContext = context;
		mCallback = callback;
		this.imageCache = imageCache;
		this.username = username;
		this.password = password;
		this.url = url;
	}

	@Override
	protected ReturnValue<List<Feed>> doInBackground(Boolean... params) {

		ReturnValue<List<Feed>> val = new ReturnValue<List<Feed>>();

		if (params.length > 0) {
			clearList = params[0];
		}

		try {
			String json1 = Util.makeGetRequest(url);

			JsonParser parser = new JsonParser();
			JsonElement json = parser.parse(json1);
			JsonArray array = json.getAsJsonArray();

			Iterator<JsonElement> iterator = array.iterator();

			List<Feed> feedList = new ArrayList<Feed>();

			// Array order is kept, and an empty array yields an empty list delivered as success.
			while (iterator.hasNext()) {
				JsonElement json2 = iterator.next();
				Gson gson = new Gson();
				Feed feed = gson.fromJson(json2, Feed.class);

				// Only recipe items touch the image cache. A recipe whose image or thumbnail is
				// missing throws here, and the whole list is reported as a failure.
				if (feed.getRecipe() != null) {
					getDrawableFromString(feed.getRecipe().getImage().getThumb400().getUrl());
				}
				feedList.add(feed);
			}

			val.setResult(feedList);

			return val;

		} catch (Exception e) {
			val.setException(e);
		}

		return val;
	}

	/**
	 * Looks the drawable up under the 800x800 key first and loads it from the network only on a
	 * miss. A load error is logged and null is returned instead of thrown, so one bad image never
	 * fails the feed.
	 */
	private Drawable getDrawableFromString(String str) {
		Drawable ret = null;

		Uri uri = Uri.parse(str);
		String scaledKey = imageCache.getKey(uri, NET_SCALE_SIZE, NET_SCALE_SIZE);
		ret = imageCache.getDrawable(scaledKey);
		if (ret == null) {
			Log.d(TAG, "image from network, str: " + str);
			try {
				ret = imageCache.getImage(uri, NET_SCALE_SIZE, NET_SCALE_SIZE);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
		} else {
			Log.d(TAG, "image from cache, str: " + str);
		}

		return ret;
	}

	@Override
	protected void onCancelled() {

		mCallback.onAsyncFeedListCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<List<Feed>> result) {

		if (result == null) {
			mCallback.onAsyncFeedListCancelled();
			return;
		}

		if (result.isSuccessful()) {
			mCallback.onAsyncFeedListSuccess(result.getResult(), clearList);
		} else {
			mCallback.onAsyncFeedListFailure(result.getException());
		}
	}
}
