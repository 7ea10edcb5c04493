/*
 * Runs one step of the Twitter sign-in flow on a background thread, chosen by the strings passed
 * to execute. params[0] picks the step, PRE_LOGIN or POST_LOGIN. For PRE_LOGIN, params[1] decides
 * whether TwitterManager.preLogin receives LOGIN or SIGNUP. The ReturnValue is always empty and
 * goes to AsyncTwitterLoginCallback.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvinor.mobile.twitter.TwitterManager;

public class AsyncTwitterLogin extends AsyncTask<String, Void, ReturnValue<String>> {
    private static final String TAG = AsyncTwitterLogin.class.getName();

    private Context mContext;
    private AsyncTwitterLoginCallback mCallback;
    private TwitterManager twitterManager;

    /**
     * Callers pass these values to execute, and they must match exactly because the check uses
     * case-sensitive equals.
     */
    public static String PRE_LOGIN = "prelogin";
    public static String POST_LOGIN = "postlogin";
    public static String TWITTER_LOGIN_CALLBACK = "TWITTER_LOGIN_CALLBACK";
    public static String TWITTER_SIGNUP_CALLBACK = "TWITTER_SIGNUP_CALLBACK";

    public AsyncTwitterLogin(Context context, AsyncTwitterLoginCallback callback, TwitterManager twitterManager)
            throws IllegalArgumentException {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Context and callback can not be null");
        }
        mContext = context;
        mCallback = callback;

        this.twitterManager = twitterManager;
    }

    @Override
    protected ReturnValue<String> doInBackground(String... params) {
        ReturnValue<String> val = new ReturnValue<String>();

        // Needs at least one argument, and two for PRE_LOGIN, or the array index throws. Example:
        // execute(PRE_LOGIN, TWITTER_SIGNUP_CALLBACK) calls preLogin(SIGNUP), execute(POST_LOGIN)
        // calls postLogin, and any other first value does nothing.
        if (params[0].equals(PRE_LOGIN)){
            if (params[1].equals(TWITTER_LOGIN_CALLBACK)) 
                this.twitterManager.preLogin(TwitterManager.TwitterCallback.LOGIN);
            if (params[1].equals(TWITTER_SIGNUP_CALLBACK)) 
                this.twitterManager.preLogin(TwitterManager.TwitterCallback.SIGNUP);
            
        }
        // A plain if rather than else if, but one string cannot equal both constants, so at most
        // one step runs.
        if (params[0].equals(POST_LOGIN))
            this.twitterManager.postLogin();

        return val;
    }

    @Override
    protected void onCancelled() {
        mCallback.onAsyncTwitterLoginCancelled();
    }

    @Override
    protected void onPostExecute(ReturnValue<String> result) {
        if (result == null) {
            mCallback.onAsyncTwitterLoginCancelled();
        } else if (result.isSuccessful()) {
            mCallback.onAsyncTwitterLoginSuccess(result.getResult());
        } else {
            mCallback.onAsyncTwitterLoginFailure(result.getException());
        }
    }
    
    public interface AsyncTwitterLoginCallback {
        public void onAsyncTwitterLoginSuccess(String result);
        public void onAsyncTwitterLoginFailure(Exception e);
        public void onAsyncTwitterLoginCancelled();
    }
}
