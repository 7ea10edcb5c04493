/*
 * Application subclass that starts the remote service layer and crash reporting when the process
 * starts, and hands out one shared scheduled executor.
 */
package com.fenvinor.mobile;

import android.app.Application;
import android.os.Build;

import com.bugsense.trace.BugSenseHandler;
import com.fenvinor.mobile.remote.FenvinorServiceImpl;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class FenvinorApp extends Application {
	private ScheduledExecutorService executor;

	private void enableStrictMode() {
		int sdk = Build.VERSION.SDK_INT;
	}

	/**
	 * Creates a single-thread scheduled executor on first use and replaces it with a fresh one if
	 * it has been shut down, so callers get an executor that accepts tasks.
	 */
	public ScheduledExecutorService getExecutor() {
		if (this.executor == null) {
			this.executor = Executors.newSingleThreadScheduledExecutor();
		}
		if (this.executor.isShutdown()) {
			this.executor = Executors.newSingleThreadScheduledExecutor();
		}
		return this.executor;
	}

	public void onCreate() {
		super.onCreate();
		FenvinorServiceImpl.init();
		BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");
	}
}
