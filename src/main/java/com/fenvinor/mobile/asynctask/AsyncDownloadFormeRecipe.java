/*
 * Downloads a list of recipes in the background for a given recipe, user and
 * FormeActivity.FormePeriod, and parses the JSON array into an ArrayList of Recipe with Gson. The
 * ViewHolder given to execute is kept and returned with the list in onDownloadFormeRecipeSuccess.
 * Errors go to onDownloadFormeRecipeFailure, and cancellation goes to the cancelled method.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvinor.mobile.activity.FormeActivity;
import com.fenvinor.mobile.adapter.ViewHolder;
import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AsyncDownloadFormeRecipe extends
		AsyncTask<ViewHolder, Void, ReturnValue<ArrayList<Recipe>>> {

	public interface DownloadFormeRecipeCallback {
		public void onDownloadFormeRecipeSuccess(ArrayList<Recipe> result,
				ViewHolder viewHolder);

		public void onDownloadFormeRecipeFailure(Exception e);

		public void onDownloadFormeRecipeCancelled();
	}

	private static final String TAG = AsyncDownloadFormeRecipe.class.getName();
	private Context mContext;
	private DownloadFormeRecipeCallback mCallback;
	private ViewHolder viewHolder;
	private String username;
	private String password;
	/**
	 * userId is a boxed Long, so a null passed in makes Long.toString throw when the path is
	 * built. That exception is caught and reported as a failure.
	 */
	private Long userId;
	private FormeActivity.FormePeriod period;
	private long recipeId;

	public AsyncDownloadFormeRecipe(final Context context,
			final String username, final String password, long recipeId,
			FormeActivity.FormePeriod period, Long userId, final DownloadFormeRecipeCallback callback)
			throws IllegalArgumentException {
		if (context == null || callback == null) {
			throw new IllegalArgumentException(
					"Context and callback can not be null");
		}
		mContext = context;
		mCallback = callback;
		this.username = username;
		this.password = password;
		this.recipeId = recipeId;
		this.period = period;
		this.userId = userId;
	}

	@Override
	protected ReturnValue<ArrayList<Recipe>> doInBackground(
			ViewHolder... params) {
		// Only the first ViewHolder is used; if none is passed, null reaches the success callback.
		if (params.length > 0)
			viewHolder = params[0];

		ReturnValue<ArrayList<Recipe>> val = new ReturnValue<ArrayList<Recipe>>();

		try {
			String recipeResponseString = Util.makeGetRequest(Util.getFormePath(Long.toString(recipeId), period, Long.toString(userId)));
			Gson gson = new Gson();

			// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
			// builds Recipe objects rather than generic maps.
			ArrayList<Recipe> recipeList = gson.fromJson(recipeResponseString, new TypeToken<ArrayList<Recipe>>(){}.getType());

			val.setResult(recipeList);
		} catch (Exception e) {
			val.setException(e);
		}

		return val;
	}

	@Override
	protected void onCancelled() {
		mCallback.onDownloadFormeRecipeCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<ArrayList<Recipe>> result) {
		if (result == null) {
			mCallback.onDownloadFormeRecipeCancelled();
		} else if (result.isSuccessful()) {
			mCallback.onDownloadFormeRecipeSuccess(result.getResult(),
					viewHolder);
		} else {
			mCallback.onDownloadFormeRecipeFailure(result.getException());
		}
	}
}
