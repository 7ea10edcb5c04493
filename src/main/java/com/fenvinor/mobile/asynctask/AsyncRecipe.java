/*
 * Loads a full Recipe by numeric id on a background thread and delivers it through RecipeCallback.
 * The id is turned into its decimal string to build the recipe path, and the JSON reply is mapped
 * with Gson. onPostExecute routes success or failure on the UI thread, while a cancel goes to
 * onRecipeCancelled instead.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

public class AsyncRecipe extends AsyncTask<Void, Void, ReturnValue<Recipe>> {

	private static final String TAG = AsyncRecipe.class.getName();

	private Context mContext;
	private String username;
	private String password;
	private RecipeCallback mCallback;
	private long recipeId;

	public AsyncRecipe(Context context, String username, String password, long recipeId,
			RecipeCallback callback)
			throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException("Context and callback can not be null");
		}

		mContext = context;
		mCallback = callback;
		this.username = username;
		this.password = password;
		this.recipeId = recipeId;
	}

	@Override
	protected ReturnValue<Recipe> doInBackground(Void... params) {

		ReturnValue<Recipe> val = new ReturnValue<Recipe>();

		try {
			// The long id is turned into decimal text for the path helper; recipeId 305 becomes
			// "305".
			String recipeResponseString = Util
					.makeGetRequest(Util.getRecipePath(Long
							.toString(recipeId)));
			Gson gson = new Gson();
			Recipe recipe = gson.fromJson(recipeResponseString, Recipe.class);
			Log.d(TAG, "recipe: " + recipe);
			// A blank response makes Gson return null, and that null is delivered as a successful
			// result, not as a failure.
			val.setResult(recipe);
		} catch (Exception e) {
			val.setException(e);
		}

		return val;
	}

	/**
	 * After a cancel the framework calls onCancelled in place of onPostExecute, so exactly one
	 * callback runs either way.
	 */
	@Override
	protected void onCancelled() {

		mCallback.onRecipeCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<Recipe> result) {

		if (result == null) {
			mCallback.onRecipeCancelled();
			return;
		}

		if (result.isSuccessful()) {
			mCallback.onRecipeSuccess(result.getResult());
		} else {
			mCallback.onRecipeFailure(result.getException());
		}
	}

	public interface RecipeCallback {
		public void onRecipeSuccess(Recipe result);

		public void onRecipeFailure(Exception e);

		public void onRecipeCancelled();
	}
}
