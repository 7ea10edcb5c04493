/*
 * Broadcasts the end of a Facebook login. addAuthListener queues a listener, and onLoginSuccess or
 * onLoginError drain the whole queue under the class lock. Each listener is then called outside
 * the lock.
 */
package com.fenvinor.mobile.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens waiting for a Facebook login how it ended. A listener hears one login:
 * each login attempt adds its own listener, so the listeners are dropped once told.
 */
public class SessionEvents {

	private static final List<AuthListener> mAuthListeners = new ArrayList<AuthListener>();

	public static synchronized void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : takeAuthListeners()) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : takeAuthListeners()) {
			listener.onAuthFail(error);
		}
	}

	private static synchronized List<AuthListener> takeAuthListeners() {
		// Copying and clearing under the lock lets a listener register another one while it is
		// being called, with no ConcurrentModificationException. That new listener waits for the
		// next login.
		List<AuthListener> listeners = new ArrayList<AuthListener>(mAuthListeners);
		mAuthListeners.clear();
		return listeners;
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}
}
