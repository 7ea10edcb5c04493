/*
 * Builds a FeedAdapter over recipes, supplying ImageCache.getInstance(context) as the cache.
 * Callers then pass only the row layout, the items, and the width and height.
 */
package com.fenvinor.mobile.adapter;

import android.content.Context;

import com.fenvinor.mobile.database.model.Recipe;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.util.ArrayList;

/**
 * The recipe list's adapter: FeedAdapter's rows, with the app's image cache.
 */
@SuppressWarnings("deprecation")
public class RecipeListAdapter extends FeedAdapter {

	public RecipeListAdapter(Context context, int textViewResourceId, ArrayList<Recipe> items, int width, int height) {
		super(context, textViewResourceId, items, ImageCache.getInstance(context), width, height);
	}
}
