/*
 * Fetches a user record from a URL on a background thread, turns the JSON reply into a User with
 * Gson, and reports the outcome to a callback. doInBackground puts either the parsed User or the
 * caught exception into a ReturnValue, and onPostExecute uses that holder to choose between the
 * success and failure callbacks. Cancellation goes to its own callback. As with any AsyncTask, the
 * callbacks run on the main thread, and each instance can be executed only once.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.database.model.User;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

public class AsyncUserUpdateTarget extends AsyncTask<Void, Void, ReturnValue<User>> {

    private static final String TAG = AsyncUserUpdateTarget.class.getName();

    private Context mContext;
    private AsyncUserUpdateTargetCallback mCallback;
    private String username;
    private String password;
    private String url;

    public interface AsyncUserUpdateTargetCallback {
        void onAsyncUserUpdateTargetSuccess(User user);

        void onAsyncUserUpdateTargetFailure(Exception exception);

        void onAsyncUserUpdateTargetCancelled();
    }

    /**
     * The null checks happen here, so the callback methods below can call mCallback without
     * checking it again.
     */
    public AsyncUserUpdateTarget(final Context context, String username, String password, String url, final AsyncUserUpdateTargetCallback callback) throws IllegalArgumentException {
        if (context == null || callback == null) {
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
        // A fresh holder is returned on every run, so onPostExecute receives either a result or an
        // exception.
        ReturnValue<User> val = new ReturnValue<User>();
        try {
            Log.d(TAG, "url" + url);
            String responseString = Util.makeGetRequest(url);
            Gson gson = new Gson();
            User user = gson.fromJson(responseString, User.class);
            val.setResult(user);
        } catch (Exception e) {
            val.setException(e);
        }
        return val;
    }

    /**
     * AsyncTask calls this in place of onPostExecute once cancel() has been called, so a cancelled
     * task does not reach the success or failure callbacks.
     */
    @Override
    protected void onCancelled() {
        mCallback.onAsyncUserUpdateTargetCancelled();
    }

    @Override
    protected void onPostExecute(ReturnValue<User> result) {
        if (result == null) {
            mCallback.onAsyncUserUpdateTargetCancelled();
        } else {
            // Success depends only on whether an exception was stored, so a null User with no
            // exception still goes to the success callback.
            if (result.isSuccessful()) {
                mCallback.onAsyncUserUpdateTargetSuccess(result.getResult());
            } else {
                mCallback.onAsyncUserUpdateTargetFailure(result.getException());
            }
        }
    }
}
