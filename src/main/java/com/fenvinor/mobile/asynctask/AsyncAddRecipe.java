/*
 * Uploads a new recipe with its photo as a multipart POST on a background thread and turns the
 * server's JSON reply into a Recipe. doInBackground calls executeMultipartPost and parses the body
 * with Gson. When the recipe is flagged for Facebook, it also fetches the 400-pixel thumbnail
 * bytes from the URL in that reply through downloadThumb400. The outcome travels in a ReturnValue
 * to onPostExecute, which calls the success or failure method of AddRecipeCallback on the main
 * thread; a cancelled task goes to onAddRecipeCancelled instead.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.activity.AddRecipeActivity;
import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class AsyncAddRecipe extends AsyncTask<Void, Void, ReturnValue<Recipe>> {

	public interface AddRecipeCallback {
		public void onAddRecipeSuccess(Recipe result);

		public void onAddRecipeFailure(Exception e);

		public void onAddRecipeCancelled();
	}

	private static final String TAG = AsyncAddRecipe.class.getName();
	private Context mContext;
	private AddRecipeCallback mCallback;
	private AddRecipeActivity.NewRecipe recipe;

	public AsyncAddRecipe(final Context context, AddRecipeActivity.NewRecipe recipe,
			final AddRecipeCallback callback) throws IllegalArgumentException {
		// Both are checked up front because the callback is used unconditionally in onCancelled
		// and onPostExecute. The recipe is not checked here and is first read on the worker
		// thread.
		if (context == null || callback == null) {
			throw new IllegalArgumentException(
					"Context and callback can not be null");
		}
		mContext = context;
		mCallback = callback;
		this.recipe = recipe;
	}

	@Override
	protected ReturnValue<Recipe> doInBackground(Void... params) {

		ReturnValue<Recipe> val = new ReturnValue<Recipe>();

		try {
			String rec = executeMultipartPost();

			Gson gson = new Gson();

			Recipe recipeFromServer = gson.fromJson(rec, Recipe.class);

			// The thumbnail bytes are fetched and attached to the parsed image only for Facebook
			// recipes, using the URL the server just returned. If that download fails, the source
			// is set to null and the task still succeeds.
			if (recipe.getFacebook()) {
				recipeFromServer
						.getImage()
						.getThumb400()
						.setSource(
								downloadThumb400(recipeFromServer.getImage()
										.getThumb400().getUrl()));
			}

			val.setResult(recipeFromServer);

		} catch (Exception e) {
			val.setException(e);
			Log.e(TAG, e.getMessage(), e);
		}
		return val;
	}

	/**
	 * Reads the whole response one byte at a time through a buffered stream into a growable buffer
	 * that starts at 5000 bytes. URL and I/O errors are logged and give null rather than an
	 * exception, so a missing thumbnail never fails the upload.
	 */
	private byte[] downloadThumb400(String mUrl) {
		try {
			URL url = new URL(mUrl);
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			return baf.toByteArray();
		} catch (MalformedURLException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Builds the form with bracketed field names so the ingredients form an indexed list. The body
	 * is joined without line breaks because readLine drops them. Any error is logged and thrown on,
	 * so doInBackground reports it as a failure.
	 */
	public String executeMultipartPost() throws Exception {
		StringBuilder s = new StringBuilder();
		String re = "";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			File file = new File(recipe.getPhoto());

			FileBody bin = new FileBody(file);

			HttpPost postRequest = new HttpPost(Util.getNewRecipePath());

			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("recipe[image]", bin);
			reqEntity.addPart("recipe[name]",
					new StringBody(recipe.getName()));
			reqEntity.addPart("recipe[description]", new StringBody(
					recipe.getDescription()));
			// These six numeric fields are always sent as "0", whatever the recipe holds.
			reqEntity.addPart("recipe[cookTime]", new StringBody("0"));
			reqEntity.addPart("recipe[prepTime]", new StringBody("0"));
			reqEntity.addPart("recipe[calories]", new StringBody("0"));
			reqEntity.addPart("recipe[protein]", new StringBody("0"));
			reqEntity.addPart("recipe[carb]", new StringBody("0"));
			reqEntity.addPart("recipe[fat]", new StringBody("0"));

			reqEntity.addPart("recipe[target_id]",
					new StringBody(recipe.getTarget()));
			reqEntity.addPart("recipe[user_id]",
					new StringBody(recipe.getUserId()));

			// Sent as a top-level field outside the recipe[...] group, as the string "true" or
			// "false".
			reqEntity.addPart("like_recipe",
					new StringBody(recipe.getLike() ? "true" : "false"));

			reqEntity.addPart("recipe[tag_list]",
					new StringBody(recipe.getTags()));

			// Example: ingredients ["salt", "egg"] yield
			// recipe[ingredients_attributes][0][name]=salt and
			// recipe[ingredients_attributes][1][name]=egg. An empty list adds no ingredient parts.
			int i = 0;
			for (String ingredient : recipe.getIngredients()) {
				reqEntity.addPart("recipe[ingredients_attributes][" + i
						+ "][name]", new StringBody(ingredient));
				i++;
			}

			postRequest.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			String sResponse;

			while ((sResponse = reader.readLine()) != null) {
				s = s.append(sResponse);
			}
			Log.d(TAG, "Add recipe Response" + s.toString());
			re = s.toString();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			throw e;
		} finally {
			// Runs on both success and failure, and releases the client's connections only after
			// the body has been fully read.
			httpClient.getConnectionManager().shutdown();
		}
		return re;
	}

	@Override
	protected void onCancelled() {
		mCallback.onAddRecipeCancelled();
	}

	@Override
	protected void onPostExecute(ReturnValue<Recipe> result) {
		// Routes on the ReturnValue: on success the parsed recipe is delivered, otherwise the
		// stored exception is handed over.
		if (result == null) {
			mCallback.onAddRecipeCancelled();
		} else if (result.isSuccessful()) {
			mCallback.onAddRecipeSuccess(result.getResult());
		} else {
			mCallback.onAddRecipeFailure(result.getException());
		}
	}
}
