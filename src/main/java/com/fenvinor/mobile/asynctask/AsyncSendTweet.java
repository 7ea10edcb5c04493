/*
 * Posts the invite status through the given TwitterManager on a background thread and reports back
 * through AsyncSendCallback. doInBackground captures no result or exception from sendInviteStatus
 * and returns an empty ReturnValue. So which callback runs depends on how ReturnValue.isSuccessful
 * treats a value holding neither.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvinor.mobile.twitter.TwitterManager;

public class AsyncSendTweet extends AsyncTask<Void, Void, ReturnValue<String>> {
    private static final String TAG = AsyncSendTweet.class.getName();
    
    private Context mContext;
    private AsyncSendCallback mCallback;
    private TwitterManager twitterManager;

    /**
     * twitterManager is not checked, so a null one is noticed only once doInBackground runs.
     */
    public AsyncSendTweet(Context context, AsyncSendCallback callback, TwitterManager twitterManager) throws IllegalArgumentException {
        if(context == null || callback == null){
            throw new IllegalArgumentException("Context and callback can not be null");
        }
        mContext = context;
        mCallback = callback;
        
        this.twitterManager = twitterManager;
    }

    @Override
    protected ReturnValue<String> doInBackground(Void... params) {
        ReturnValue<String> val = new ReturnValue<String>();
        
        // Called on the worker thread, so TwitterManager may block on the network here without
        // stalling the UI.
        this.twitterManager.sendInviteStatus();
        
        return val;
    }

    @Override
    protected void onCancelled() {
        mCallback.onAsyncSendCancelled();
    }

    @Override
    protected void onPostExecute(ReturnValue<String> result) {
        if(result == null){
            mCallback.onAsyncSendCancelled();
        } else if(result.isSuccessful()){
            mCallback.onAsyncSendSuccess(result.getResult());
        } else {
            mCallback.onAsyncSendFailure(result.getException());
        }
    }

    
    public interface AsyncSendCallback{
        public void onAsyncSendSuccess(String result);
        public void onAsyncSendFailure(Exception e);
        public void onAsyncSendCancelled();
    }

}
