/*
 * Downloads the image at profileImageUrl, decodes it and saves it as profileUserAvatar.png in the
 * app's external files directory, replacing any earlier file. The saved path is the success
 * result. AsyncSendProfileAvatar reads that same fixed name, so this task must finish before the
 * upload starts. Failures are logged and returned through TwitterAvatarCallback.
 */
package com.fenvinor.mobile.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AsyncTwitterAvatar extends AsyncTask<Void, Void, ReturnValue<String>>{
    private static final String TAG = AsyncTwitterAvatar.class.getName();
    private Context mContext;
    private TwitterAvatarCallback mCallback;
    private String profileImageUrl;
    
    public AsyncTwitterAvatar(Context context, String profileImageUrl, TwitterAvatarCallback callback) throws IllegalArgumentException {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("Context and callback can not be null");
        }
        mContext = context;
        mCallback = callback;

        this.profileImageUrl = profileImageUrl;
    }

    @Override
    protected ReturnValue<String> doInBackground(Void... params) {
        ReturnValue<String> val = new ReturnValue<String>();
        try {
            URL twitterAvatarUrl = new URL(profileImageUrl);
            Log.i(TAG, "Twitter Profile Image URL: " + profileImageUrl);
            InputStream in = twitterAvatarUrl.openConnection().getInputStream();
            // decodeStream returns null when the bytes are not an image. compress then throws
            // NullPointerException, which the catch turns into a failure.
            Bitmap twitterAvatarBitmap = BitmapFactory.decodeStream(in);
            in.close();
            // getExternalFilesDir returns null when external storage is unavailable. The path then
            // reads null/profileUserAvatar.png, opening it fails, and the task reports failure.
            FileOutputStream out = new FileOutputStream(new File(mContext.getExternalFilesDir(null)+"/profileUserAvatar.png"));
            try {
                // The quality value 90 is ignored because PNG is lossless. The finally closes the
                // file even when compress throws.
                twitterAvatarBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            } finally {
                out.close();
            }
            // Rebuilds the same path that was written above, and callers receive it as the success
            // value.
            val.setResult(mContext.getExternalFilesDir(null)+"/profileUserAvatar.png");
            Log.i(TAG, "profileUserAvatar.png");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            val.setException(e);
        }

        return val;
    }

    @Override
    protected void onCancelled() {
        mCallback.onTwitterAvatarCancelled();
    }

    @Override
    protected void onPostExecute(ReturnValue<String> result) {
        if (result == null) {
            mCallback.onTwitterAvatarCancelled();
        } else if (result.isSuccessful()) {
            mCallback.onTwitterAvatarSuccess(result.getResult());
        } else {
            mCallback.onTwitterAvatarFailure(result.getException());
        }
    }

    public interface TwitterAvatarCallback {
        public void onTwitterAvatarSuccess(String result);
        public void onTwitterAvatarFailure(Exception e);
        public void onTwitterAvatarCancelled();
    }
}
