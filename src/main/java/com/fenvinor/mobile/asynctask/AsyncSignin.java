/*
 * Logs in by posting a form built from username and password to Util's email login path, then maps
 * the JSON reply to a User. The reply is read twice: org.json reads the username field, and Gson
 * builds the full User from the same string. A non-empty username counts as success. An empty one
 * becomes a FenvinorException that wraps a login failure, and a missing field or a non-JSON reply
 * throws and is stored as it is.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.database.model.User;
import com.fenvinor.mobile.remote.FenvinorException;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

import org.json.JSONObject;

public class AsyncSignin extends AsyncTask<Void, Void, ReturnValue<User>>{
    private static final String TAG = AsyncSignin.class.getName();
    
    private Context mContext;
    private SigninCallback mCallback;
    private String username;
    private String password;

    public AsyncSignin(Context context, String username, String password, SigninCallback callback) throws IllegalArgumentException{
        if(context == null || callback == null){
            throw new IllegalArgumentException("Context and callback can not be null");
        }
        mContext = context;
        mCallback = callback;
        
        this.username = username;
        this.password = password;
    }

    @Override
    protected ReturnValue<User> doInBackground(Void... params) {
        ReturnValue<User> val = new ReturnValue<User>();
        try {
            String url = Util.getLoginByEmailPath();
            // Credentials pass straight into Util.getLoginForm; this class neither checks nor
            // encodes them.
            String r = Util.makePostRequest(url, Util.getLoginForm(this.username, this.password));
            JSONObject responseJsonObject = new JSONObject(r);
            Log.d(TAG, "responseJsonObject: " + responseJsonObject);
            // getString throws JSONException when the key is absent, so an error object without
            // username goes to the catch rather than to the length check.
            String username = responseJsonObject.getString("username");
            Gson gson = new Gson();
            User user = gson.fromJson(r, User.class);
            // Example: a reply of {"username":""} ends as a FenvinorException, while
            // {"username":"ann"} succeeds with the User Gson built above.
            if(username.length() > 0){
                Log.d(TAG, "login success");
                
                val.setResult(user);
                
            } else {
                Log.d(TAG, "login failure");
                val.setException(new FenvinorException(new Exception("login failure")));
            }
        } catch (Exception e) {
            Log.i(TAG, "loginProcess " + e.getMessage());
            // Every exception, including JSONException from a malformed reply, becomes the failure
            // result the callback receives.
            val.setException(e);
        }
        
        return val;
    }

    @Override
    protected void onCancelled() {
        mCallback.onSigninCancelled();
    }

    @Override
    protected void onPostExecute(ReturnValue<User> result) {
        if(result == null){
            mCallback.onSigninCancelled();
        } else if(result.isSuccessful()){
            mCallback.onSigninSuccess(result.getResult());
        } else {
            mCallback.onSigninFailure(result.getException());
        }
        
    }

    public interface SigninCallback{
        public void onSigninSuccess(User result);
        public void onSigninFailure(Exception e);
        public void onSigninCancelled();
    }

}
