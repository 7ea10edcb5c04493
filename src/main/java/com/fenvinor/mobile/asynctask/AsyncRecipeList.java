/*
 * Fetches a JSON array of recipes from the given URL off the UI thread and turns each element into
 * a Recipe with Gson. For each recipe it also loads the getThumb400 image into the shared
 * imageCache before the list is returned. doInBackground stores either the finished list or the
 * caught exception in a ReturnValue. onPostExecute then passes that outcome to one of the three
 * AsyncRecipeListCallback methods on the UI thread. Any exception drops the whole list, including
 * a reply that is not an array or a recipe without an image.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AsyncRecipeList extends AsyncTask<Void, Void, ReturnValue<List<Recipe>>>{
    private static final String TAG = AsyncRecipeList.class.getName();
    
    private Context mContext;
    private AsyncRecipeListCallback mCallback;
    private String username;
    private String password;
    private String url;
    /**
     * Passed as both width and height when building the cache key and when loading, so lookups and
     * loads always use the same 800 by 800 request.
     */
    private static final int NET_SCALE_SIZE = 800;
    private ImageCache imageCache;

    /**
     * Only context and callback are checked here. A null imageCache is noticed only when the first
     * recipe's image is loaded, and it then ends as a failure result.
     */
    public AsyncRecipeList(Context context, ImageCache imageCache, String username, String password, String url, AsyncRecipeListCallback callback) throws IllegalArgumentException{
        if(context == null || callback == null){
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
    protected ReturnValue<List<Recipe>> doInBackground(Void... params) {
        ReturnValue<List<Recipe>> val = new ReturnValue<List<Recipe>>();
        
        try {
            String json1 = Util.makeGetRequest(this.url);
            JsonParser parser = new JsonParser();
            // The body is parsed once into a tree so it can be walked element by element.
            // getAsJsonArray throws if the top level is not an array, and the catch below turns
            // that into a failure.
            JsonElement json = parser.parse(json1);
            Log.d(TAG, json1);
            JsonArray array = json.getAsJsonArray();
            Iterator<JsonElement> iterator = array.iterator();
            List<Recipe> recipeList = new ArrayList<Recipe>();
            while(iterator.hasNext()){
                JsonElement json2 = iterator.next();
                Gson gson = new Gson();
                // Each element is mapped on its own, so one malformed element aborts the loop
                // through the catch instead of being skipped.
                Recipe recipe = gson.fromJson(json2, Recipe.class);
                Log.i(TAG, "recipe: " + recipe.toString());
                // The returned Drawable is not kept; the call fills imageCache. A null image or
                // thumb in the chain throws NullPointerException and fails the whole list.
                this.getDrawableFromString(recipe.getImage().getThumb400().getUrl());
                recipeList.add(recipe);
            }
            val.setResult(recipeList);
            return val;
        } catch (Exception e) {
            val.setException(e);
        }
        return val;
    }
    
    /**
     * Checks the cache under the 800-scaled key first and calls getImage only on a miss. Errors
     * from that load are logged and swallowed, so the caller gets null instead of an exception.
     */
    private Drawable getDrawableFromString(String str){
        Uri uri = Uri.parse(str);
        
        String scaledKey = this.imageCache.getKey(uri, NET_SCALE_SIZE, NET_SCALE_SIZE);
        Drawable ret = this.imageCache.getDrawable(scaledKey);
        if (ret == null) {
            Log.d(TAG, "image from network, str: " + str);
            try {
                ret = this.imageCache.getImage(uri, NET_SCALE_SIZE, NET_SCALE_SIZE);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            Log.d(TAG, "image from cache, str: " + str);
        }
        
        return ret;
        
    }

    @Override
    protected void onCancelled() {
        mCallback.onAsyncRecipeListCancelled();
    }

    /**
     * A null result is reported as cancellation. Otherwise ReturnValue.isSuccessful decides
     * whether success or failure is called.
     */
    @Override
    protected void onPostExecute(ReturnValue<List<Recipe>> result) {
        if(result == null){
            mCallback.onAsyncRecipeListCancelled();
        } else if(result.isSuccessful()){
            mCallback.onAsyncRecipeListSuccess(result.getResult());
        } else {
            mCallback.onAsyncRecipeListFailure(result.getException());
        }
    }
    
    /**
     * Exactly one method runs per task, because AsyncTask calls either onCancelled or
     * onPostExecute, never both.
     */
    public interface AsyncRecipeListCallback{
        public void onAsyncRecipeListSuccess(List<Recipe> result);
        public void onAsyncRecipeListFailure(Exception e);
        public void onAsyncRecipeListCancelled();
    }

}
