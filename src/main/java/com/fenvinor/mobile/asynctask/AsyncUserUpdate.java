/*
 * Sends the given User as JSON in an HTTP PUT to that user's update path, and returns the User
 * parsed from the reply. The URL is fixed in the constructor from the user's id, but the body is
 * serialized only when doInBackground runs. BasicResponseHandler returns the body for a 2xx reply
 * and throws for a status of 300 or above, so an error status becomes the failure result. Each run
 * makes its own DefaultHttpClient and shuts it down at the end.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.database.model.User;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncUserUpdate extends AsyncTask<Void, Void, ReturnValue<User>> {
    private static final String TAG = AsyncUserUpdate.class.getName();

    private Context mContext;
    private AsyncUserUpdateCallback mCallback;
    private String url;
    private User user;

    /**
     * user and its id must be non-null, or the path line throws NullPointerException. That check
     * comes only after the null check on context and callback.
     */
    public AsyncUserUpdate(Context context, User user, AsyncUserUpdateCallback callback) throws IllegalArgumentException {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Context and callback can not be null");
        }
        mContext = context;
        mCallback = callback;
        
        this.user = user;

        // Built once, so changing the user's id after construction does not change the target URL.
        // Changes to other fields do reach the body.
        this.url = Util.getUserUpdatePath(user.getId().toString());
    }

    @Override
    protected ReturnValue<User> doInBackground(Void... params) {
        ReturnValue<User> val = new ReturnValue<User>();
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            Log.d(TAG, "url" + this.url);
            HttpPut httpPut = new HttpPut(this.url);
            // Declares a JSON body and asks for JSON back; the entity below supplies the matching
            // UTF-8 bytes.
            httpPut.addHeader("Content-Type", "application/json");
            httpPut.addHeader("Accept", "application/json");

            Gson gson = new Gson();
            gson.toJson(this.user);

            // Encodes with UTF-8 so non-ASCII field values reach the server intact.
            httpPut.setEntity(new StringEntity(gson.toJson(this.user), "UTF-8"));
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // Throws HttpResponseException for a status of 300 or above, and the catch stores it
            // as the failure result.
            String response = httpclient.execute(httpPut, responseHandler);
            Gson gson1 = new Gson();
            User user = gson1.fromJson(response, User.class);
            val.setResult(user);
        } catch (Exception e) {
            val.setException(e);
        } finally {
            // Runs after both success and failure, releasing the connections of this run's own
            // client.
            httpclient.getConnectionManager().shutdown();
        }

        return val;
    }

    @Override
    protected void onCancelled() {
        mCallback.onAsyncUserUpdateCancelled();
    }

    @Override
    protected void onPostExecute(ReturnValue<User> result) {
        if (result == null) {
            mCallback.onAsyncUserUpdateCancelled();
        } else if (result.isSuccessful()) {
            mCallback.onAsyncUserUpdateSuccess(result.getResult());
        } else {
            mCallback.onAsyncUserUpdateFailure(result.getException());
        }
    }

    public interface AsyncUserUpdateCallback {
        public void onAsyncUserUpdateSuccess(User result);

        public void onAsyncUserUpdateFailure(Exception e);

        public void onAsyncUserUpdateCancelled();
    }

}
