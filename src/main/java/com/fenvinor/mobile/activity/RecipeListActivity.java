/*
 * Downloads the recipes for a user URL passed as an intent extra and lists them. onCreate binds an
 * adapter to an empty list and starts AsyncRecipeList with this activity as its callback. The
 * success callback appends the recipes to the adapter and refreshes the list. Tapping a row opens
 * MealDetailsActivity for that recipe. The cancel and failure callbacks are empty, so the list
 * then stays empty.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ListView;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.adapter.RecipeListAdapter;
import com.fenvinor.mobile.asynctask.AsyncRecipeList;
import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.database.model.User;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.util.ArrayList;
import java.util.List;

public class RecipeListActivity extends AbstractListActivity implements
        AsyncRecipeList.AsyncRecipeListCallback {

    private static final String TAG = RecipeListActivity.class.getName();

    /** Extra key for the user URL to download the recipes from. */
    public static final String URL_TAG =
            "com.fenvinor.mobile.model.user_url";

    private static final long DELAY_TIME = 2000;

    /** Recipes shown in the list. */
    private ArrayList<Recipe> mRecipes = null;

    /** Adapter that displays the {@link Recipe}. */
    private RecipeListAdapter mAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipelist);

        @SuppressWarnings("deprecation")
        Display display = getWindowManager().getDefaultDisplay();
        // The screen size is handed to the adapter, which uses it to lay out the rows.
        int width = display.getWidth();
        int height = display.getHeight();

        // Starts empty and shares the adapter with the list; the download fills it later through
        // mAdapter.add.
        mRecipes = new ArrayList<Recipe>();
        mAdapter =
                new RecipeListAdapter(this, R.layout.recipelist_item,
                        mRecipes, width, height);
        setListAdapter(mAdapter);

        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString(URL_TAG);
        // Passes this activity as both context and callback, so the result comes back in the
        // onAsyncRecipeList methods below.
        final AsyncRecipeList asyncRecipeList =
                new AsyncRecipeList(this, ImageCache.getInstance(this), username, password, url,
                        this);
        asyncRecipeList.execute();
    }

    @Override
    protected final void onListItemClick(final ListView l, final View v,
            final int position, final long id) {
        // The row's item comes from the adapter, so it is one of the recipes added in
        // onAsyncRecipeListSuccess.
        Recipe recipe =
                (Recipe) l.getItemAtPosition(position);
        MealDetailsActivity.MealDetailsIntent intent =
                new MealDetailsActivity.MealDetailsIntent(this, recipe);
        startActivity(intent);
        super.onListItemClick(l, v, position, id);
    }

    public void onAsyncUserListSuccess(List<User> mrs) {
    }

    @Override
    public void onAsyncRecipeListCancelled() {
    }

    @Override
    public void onAsyncRecipeListFailure(Exception e) {
    }

    @Override
    public void onAsyncRecipeListSuccess(List<Recipe> recipes) {
        Log.d(TAG, "onAsyncUserListSuccess");
        // Each downloaded recipe is appended after any already shown; the list is refreshed once
        // after the loop.
        for (Recipe recipe : recipes) {
            mAdapter.add(recipe);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Intent to launch when we want to view a {@link RecipeListActivity}.
     */
    public static class RecipeListIntent extends Intent {

        /**
         * @param url
         *            the user URL to download the meals
         */
        public RecipeListIntent(final Context context,
                final String url) {
            // Sets the URL extra that onCreate reads to start the download.
            super(context, RecipeListActivity.class);
            putExtra(URL_TAG, url);
        }

    }

}
