/*
 * Reuses LoginActivity's whole Twitter flow and swaps only three hooks: the layout, the failure
 * toast, and the callback URI handed to PRE_LOGIN. TwitterManager.postLogin later matches that URI
 * to create an account instead of finding one.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.asynctask.AsyncTwitterLogin;

/**
 * Sign up with Twitter: the LoginActivity flow, with the callback fenvinor://twitter-signup,
 * on which POST_LOGIN creates the account (provider "twitter").
 */
public class SignupActivity extends LoginActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.signup;
	}

	@Override
	protected String getTwitterCallback() {
		return AsyncTwitterLogin.TWITTER_SIGNUP_CALLBACK;
	}

	@Override
	protected int getFailureMessageId() {
		return R.string.twitter_signup_failure;
	}

	public static class SignupIntent extends Intent {
		public SignupIntent(Context context) {
			super(context, SignupActivity.class);
		}
	}
}
