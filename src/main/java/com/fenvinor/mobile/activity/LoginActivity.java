/*
 * Drives sign-in through a chain of async callbacks. Each Twitter step runs in an
 * AsyncTwitterLogin with its own TwitterManager. A successful POST_LOGIN starts
 * AsyncTwitterAvatar, and a downloaded image is uploaded with AsyncSendProfileAvatar. Every branch
 * after the Twitter step ends in openForme, which registers push with the stored user id, opens
 * For Me and finishes this screen. SignupActivity overrides only the layout, callback and failure
 * message.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvinor.m.android.PushManager;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.asynctask.AsyncSendProfileAvatar;
import com.fenvinor.mobile.asynctask.AsyncTwitterAvatar;
import com.fenvinor.mobile.asynctask.AsyncTwitterLogin;
import com.fenvinor.mobile.database.model.User;
import com.fenvinor.mobile.twitter.TwitterManager;

/**
 * Sign in with Twitter. The button opens Twitter's authorize page (PRE_LOGIN); Twitter calls
 * back with fenvinor://twitter-login, which arrives in onNewIntent (the activity is singleTask)
 * or in onCreate when the activity was gone, and POST_LOGIN finds the account. The Twitter
 * profile image is then uploaded as the avatar and For Me opens.
 */
public class LoginActivity extends AbstractActivity implements AsyncTwitterAvatar.TwitterAvatarCallback,
		AsyncSendProfileAvatar.SendProfileAvatarCallback {

	private static final String TAG = LoginActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		// Intent data is present only when Twitter's callback URI launched the activity, so a
		// plain start just shows the button.
		if (getIntent().getData() != null) {
			runTwitterLogin(true, AsyncTwitterLogin.POST_LOGIN);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// TwitterManager.postLogin reads the callback from getIntent().
		setIntent(intent);
		// Without the setIntent above, postLogin would read the intent that first started the
		// activity and miss the new verifier.
		if (intent.getData() != null) {
			runTwitterLogin(true, AsyncTwitterLogin.POST_LOGIN);
		}
	}

	protected int getLayoutId() {
		return R.layout.login;
	}

	protected String getTwitterCallback() {
		return AsyncTwitterLogin.TWITTER_LOGIN_CALLBACK;
	}

	protected int getFailureMessageId() {
		return R.string.twitter_login_failure;
	}

	public void onTwitterBtnClicked(View btn) {
		runTwitterLogin(false, AsyncTwitterLogin.PRE_LOGIN, getTwitterCallback());
	}

	/**
	 * postLogin only tells the callback which step ran, and params go straight to the task.
	 * POST_LOGIN needs no callback URI, because TwitterManager reads it from the intent.
	 */
	private void runTwitterLogin(boolean postLogin, String... params) {
		TwitterManager twitterManager = new TwitterManager(this);
		// A fresh TwitterManager per run keeps one run's user and exception apart from another's;
		// the callback is given the same instance the task uses.
		new AsyncTwitterLogin(this, new TwitterLoginCallback(twitterManager, postLogin), twitterManager).execute(params);
	}

	/**
	 * AsyncTwitterLogin ends every run in onAsyncTwitterLoginSuccess with no result; the run's
	 * own TwitterManager tells whether its step went through.
	 */
	private class TwitterLoginCallback implements AsyncTwitterLogin.AsyncTwitterLoginCallback {

		private final TwitterManager twitterManager;
		private final boolean postLogin;

		TwitterLoginCallback(TwitterManager twitterManager, boolean postLogin) {
			this.twitterManager = twitterManager;
			this.postLogin = postLogin;
		}

		@Override
		public void onAsyncTwitterLoginSuccess(String result) {
			// An exception recorded by either step counts as failure. A successful PRE_LOGIN does
			// nothing more here, because the browser is already open.
			if (twitterManager.getException() != null) {
				onAsyncTwitterLoginFailure(twitterManager.getException());
			} else if (postLogin) {
				new AsyncTwitterAvatar(LoginActivity.this, twitterManager.getUser().getProfileImageURL(),
						LoginActivity.this).execute();
			}
		}

		@Override
		public void onAsyncTwitterLoginFailure(Exception e) {
			Log.e(TAG, "onAsyncTwitterLoginFailure", e);
			Toast.makeText(getApplicationContext(), getString(getFailureMessageId()), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onAsyncTwitterLoginCancelled() {
		}
	}

	/**
	 * result is the downloaded image file; a failed download goes to onTwitterAvatarFailure.
	 */
	@Override
	public void onTwitterAvatarSuccess(String result) {
		// A null file means no image came back. Sign-in still counts, so For Me opens without an
		// avatar upload.
		if (result == null) {
			openForme();
			return;
		}
		// TwitterManager.postLogin stored this id before the callback chain started.
		String userId = sharedPreferences.getString("FENVINOR_USERNAME_ID", "");
		new AsyncSendProfileAvatar(this, this, Long.valueOf(userId)).execute();
	}

	@Override
	public void onTwitterAvatarFailure(Exception e) {
		Log.e(TAG, "onTwitterAvatarFailure", e);
		// Avatar problems never block sign-in; both failure paths still open For Me.
		openForme();
	}

	@Override
	public void onTwitterAvatarCancelled() {
	}

	@Override
	public void onSendProfileAvatarSuccess(User result) {
		openForme();
	}

	@Override
	public void onSendProfileAvatarFailure(Exception e) {
		Log.e(TAG, "onSendProfileAvatarFailure", e);
		openForme();
	}

	@Override
	public void onSendProfileAvatarCancelled() {
	}

	private void openForme() {
		PushManager.registerDevice(this, sharedPreferences.getString("FENVINOR_USERNAME_ID", ""));
		startActivity(new FormeActivity.FormeIntent(getApplicationContext()));
		finish();
	}

	public static class LoginIntent extends Intent {
		public LoginIntent(Context context) {
			super(context, LoginActivity.class);
		}
	}
}
