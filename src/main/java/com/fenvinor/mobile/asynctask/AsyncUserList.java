/*
 * Fetches a JSON array of users with a GET request to the given URL and maps each element to a
 * User with Gson, off the UI thread. The list is built in reply order. Either the list or the
 * first exception is stored in a ReturnValue and sent to AsyncUserListCallback on the UI thread.
 * An empty array gives a successful empty list, while any failure discards the users already
 * parsed.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.database.model.User;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AsyncUserList extends AsyncTask<Void, Void, ReturnValue<List<User>>>{
    private static final String TAG = AsyncUserList.class.getName();
    
    private Context mContext;
    private AsyncUserListCallback mCallback;
    private String username;
    private String password;
    private String url;

    public AsyncUserList(Context context, String username, String password, String url, AsyncUserListCallback callback) throws IllegalArgumentException{
        if(context == null || callback == null){
            throw new IllegalArgumentException("Context and callback can not be null");
        }
        mContext = context;
        mCallback = callback;
        
        this.username = username;
        this.password = password;
        this.url = url;
    }

    @Override
    protected ReturnValue<List<User>> doInBackground(Void... params) {
        ReturnValue<List<User>> val = new ReturnValue<List<User>>();
        
        try {
            String json1 = Util.makeGetRequest(this.url);
            JsonParser parser = new JsonParser();
            // Parsed once into a tree. getAsJsonArray throws when the top level is an object, and
            // that ends in the catch as a failure.
            JsonElement json = parser.parse(json1);
            Log.d(TAG, json1);
            JsonArray array = json.getAsJsonArray();
            Iterator<JsonElement> iterator = array.iterator();
            List<User> userList = new ArrayList<User>();
            while(iterator.hasNext()){
                JsonElement json2 = iterator.next();
                Gson gson = new Gson();
                // Each element is mapped on its own, so one malformed entry fails the whole list
                // instead of being skipped.
                User user = gson.fromJson(json2, User.class);
                // A JSON null element makes Gson return null, so the toString call throws
                // NullPointerException and the list fails.
                Log.i(TAG, "user: " + user.toString());
                userList.add(user);
            }
            val.setResult(userList);
            return val;
        } catch (Exception e) {
            val.setException(e);
        }
        return val;
    }

    @Override
    protected void onCancelled() {
        mCallback.onAsyncUserListCancelled();
    }

    @Override
    protected void onPostExecute(ReturnValue<List<User>> result) {
        if(result == null){
            mCallback.onAsyncUserListCancelled();
        } else if(result.isSuccessful()){
            mCallback.onAsyncUserListSuccess(result.getResult());
        } else {
            mCallback.onAsyncUserListFailure(result.getException());
        }
        // Called after the callback has already run. AsyncTask's own onPostExecute does nothing by
        // default.
        super.onPostExecute(result);
    }
    
    public interface AsyncUserListCallback{
        public void onAsyncUserListSuccess(List<User> result);
        public void onAsyncUserListFailure(Exception e);
        public void onAsyncUserListCancelled();
    }

}
