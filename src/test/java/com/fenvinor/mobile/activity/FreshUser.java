/*
 * Helpers that create stub-server accounts and write a user's credentials into the app's shared
 * preferences, plus server(), which runs a read or change while holding the StubState monitor.
 * Tests route state access through server() so it does not race the stub server's thread.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;

import java.util.function.Supplier;

import com.fenvinor.mobile.TestServer;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubState;

/** A new account on the stub server, stored as the signed-in user the way sign-in stores it. */
public final class FreshUser {

	/**
	 * Incremented per create so that two names made within the same nanoTime reading still differ.
	 */
	private static int count;

	private FreshUser() {
	}

	static StubState.User create() {
		String name = "t3b" + System.nanoTime() % 100000000 + "x" + (++count);
		return server(() -> TestServer.get().state.createUser(name, name + "@example.com", "secret1", null, null));
	}

	public static StubState.User signIn() {
		return signIn(create());
	}

	/** Stores u as the signed-in user. */
	public static StubState.User signIn(StubState.User u) {
		// commit() writes synchronously, so the stored user is in place before any activity is
		// built.
		RuntimeEnvironment.getApplication().getSharedPreferences("FENVINOR_SETTINGS", Context.MODE_PRIVATE).edit()
				.putString("FENVINOR_USERNAME", u.username).putString("FENVINOR_PASSWORD", u.password)
				.putString("FENVINOR_USERNAME_ID", String.valueOf(u.id))
				.putString("FENVINOR_USER_LOGINABLE", "true").commit();
		return u;
	}

	/** Reads the server's state under its lock. */
	static <T> T server(Supplier<T> read) {
		StubState state = TestServer.get().state;
		synchronized (state) {
			// The supplier runs entirely inside the synchronized block, so a multi-step check sees
			// one consistent state.
			return read.get();
		}
	}
}
