package com.fenvinor.mobile.activity;

import android.util.Log;
import android.util.Pair;

import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one page of the recipe feed from the server.
 */
public class Data {

	public static final String TAG = Data.class.getSimpleName();

	/**
	 * Returns whether to keep paging, plus the recipes parsed for this page. Requests 6 recipes
	 * per page. When the page cannot be fetched or read, the Boolean is null.
	 */
	public static Pair<Boolean, List<Recipe>> getRows(int page) {
		final List<Recipe> recipeList = new ArrayList<Recipe>();

		try {

			String path = Util.getRecipeListPath(String.valueOf(page), String.valueOf(6));
			String httpResponse = Util.makeGetRequest(path);
			JsonElement json = new JsonParser().parse(httpResponse);
			Log.d(TAG, httpResponse);
			JsonArray recipesJson = json.getAsJsonArray();
			for (JsonElement recipeJson : recipesJson) {
				Gson gson = new Gson();
				Recipe recipe = gson.fromJson(recipeJson, Recipe.class);
				Log.i(TAG, "recipe: " + recipe.toString());
				recipeList.add(recipe);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return new Pair<Boolean, List<Recipe>>(null, recipeList);
		}

		// A full page of 6 keeps paging; a shorter one is the last.
		if (recipeList.size() == 6) {
			return new Pair<Boolean, List<Recipe>>(true, recipeList);
		}
		return new Pair<Boolean, List<Recipe>>(false, recipeList);
	}
}
