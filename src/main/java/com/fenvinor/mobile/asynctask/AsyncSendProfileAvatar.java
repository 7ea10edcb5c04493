/*
 * Uploads the avatar stored as profileUserAvatar.png in the app's external files directory to the
 * server for userId, and returns the User the server sends back. executeMultipartPost decodes that
 * file, re-encodes it as JPEG, posts it as the multipart part user[image] and reads the whole
 * reply as a string. doInBackground maps the reply to a User with Gson and stores the result or
 * the exception in a ReturnValue for the SendProfileAvatarCallback. The file must already exist
 * before execute is called. AsyncTwitterAvatar writes that same fixed path, so it has to finish
 * first.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvinor.mobile.database.model.User;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncSendProfileAvatar extends AsyncTask<Void, Void, ReturnValue<User>> {
    private static final String TAG = AsyncSendProfileAvatar.class.getName();
    
    private Context mContext;
    private SendProfileAvatarCallback mCallback;
    /**
     * Converted with String.valueOf when building the path, so a null id becomes the text null
     * rather than an exception.
     */
    private Long userId;

    public AsyncSendProfileAvatar(Context context, SendProfileAvatarCallback callback, Long userId) throws IllegalArgumentException {
        if(context == null || callback == null){
            throw new IllegalArgumentException("Context and callback can not be null");
        }
        mContext = context;
        mCallback = callback;
        
        this.userId = userId;
    }

    @Override
    protected ReturnValue<User> doInBackground(Void... params) {
        ReturnValue<User> val = new ReturnValue<User>();
        try {
            // An exception from the upload or from Gson parsing is both logged and stored as the
            // failure result.
            String user = this.executeMultipartPost();
            Gson gson = new Gson();
            User userFromServer = gson.fromJson(user, User.class);
            val.setResult(userFromServer);
        } catch (Exception e) {
            val.setException(e);
            Log.e(TAG, e.getMessage(), e);
        }

        return val;
    }

    /**
     * Blocks on file and network I/O, so it must run off the UI thread, as doInBackground does. It
     * returns the reply lines joined together, or rethrows whatever went wrong after logging it.
     */
    public String executeMultipartPost() throws Exception {
        StringBuilder s = new StringBuilder();
        String re = "";
        Bitmap bm = null;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // decodeFile returns null when the file is missing or cannot be decoded. The compress
            // call below then throws NullPointerException, which is logged and rethrown.
            bm = BitmapFactory.decodeFile(mContext.getExternalFilesDir(null)+"/profileUserAvatar.png");
            
            // The PNG on disk is re-encoded at JPEG quality 85 of 100, so the bytes sent match the
            // jpeg filename given to ByteArrayBody.
            bm.compress(Bitmap.CompressFormat.JPEG, 85, bos);
            byte[] data = bos.toByteArray();
            ByteArrayBody bab = new ByteArrayBody(data, "profileUserAvatar.jpeg");
            HttpPost postRequest = new HttpPost(Util.getSendProfileAvatarPath(String.valueOf(this.userId)));
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            reqEntity.addPart("user[image]", bab);
            postRequest.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(postRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            
            // Lines are appended with no separator, so a multi-line body arrives as one line. A
            // JSON body still parses, because whitespace between tokens carries no meaning.
            while (true) {
                String sResponse = reader.readLine();
                if(sResponse == null){
                    break;
                }
                s = s.append(sResponse);   
            }
            Log.d(TAG, "Send Profile Avatar Response" + s.toString());
            re = s.toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
            if (bm != null) {
                bm.recycle();
            }
        }
        return re;
    }

    @Override
    protected void onCancelled() {
        mCallback.onSendProfileAvatarCancelled();
    }

    @Override
    protected void onPostExecute(ReturnValue<User> result) {
        if(result == null){
            mCallback.onSendProfileAvatarCancelled();
        } else if(result.isSuccessful()){
            mCallback.onSendProfileAvatarSuccess(result.getResult());
        } else {
            mCallback.onSendProfileAvatarFailure(result.getException());
        }
    }
    
    public interface SendProfileAvatarCallback{
        public void onSendProfileAvatarSuccess(User result);
        public void onSendProfileAvatarFailure(Exception e);
        public void onSendProfileAvatarCancelled();
    }

}
