/*
 * Fetches one user as JSON with a GET request to the given URL and maps it to a User with Gson,
 * off the UI thread. The User or the caught exception is stored in a ReturnValue. onPostExecute
 * hands that outcome to AsyncUserGetCallback on the UI thread.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.database.model.User;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

public class AsyncUserGet extends AsyncTask<Void, Void, ReturnValue<User>>{
    private static final String TAG = AsyncUserGet.class.getName();
    
    private Context mContext;
    private AsyncUserGetCallback mCallback;
    private String username;
    private String password;
    private String url;

    /**
     * Only context and callback are checked; username, password and url are stored as given.
     */
    public AsyncUserGet(Context context, String username, String password, String url, AsyncUserGetCallback callback) throws IllegalArgumentException{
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
    protected ReturnValue<User> doInBackground(Void... params) {
        ReturnValue<User> val = new ReturnValue<User>();
        
        try {
            Log.d(TAG, "url" + this.url);
            // An exception thrown by Util's request or by Gson parsing becomes the failure result.
            // Gson returns null for an empty body, so an empty reply yields a null User rather
            // than an error.
            String responseString = Util.makeGetRequest(this.url);
            Gson gson = new Gson();
            User user = gson.fromJson(responseString, User.class);
            val.setResult(user);
        } catch (Exception e) {
            val.setException(e);
        }
        
        return val;
    }

    @Override
    protected void onCancelled() {
        mCallback.onAsyncUserGetCancelled();
    }

    @Override
    protected void onPostExecute(ReturnValue<User> result) {
        if(result == null){
            mCallback.onAsyncUserGetCancelled();
        } else if(result.isSuccessful()){
            mCallback.onAsyncUserGetSuccess(result.getResult());
        } else {
            mCallback.onAsyncUserGetFailure(result.getException());
        }
    }
    
    public interface AsyncUserGetCallback{
        public void onAsyncUserGetSuccess(User result);
        public void onAsyncUserGetFailure(Exception e);
        public void onAsyncUserGetCancelled();
    }

}
