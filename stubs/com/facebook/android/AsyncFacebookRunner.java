// A plain stand-in for the Facebook SDK (com.facebook.android), which is not served:
// only the members the app calls. Runs a Facebook request on a worker thread, as the SDK does.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	/**
	 * The answer, an error answer too, goes to listener.onComplete on a worker thread.
	 */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				// fb.request in this stub never throws, so only onComplete is ever called; the SDK
				// reports IO, URL and file errors through the other callbacks.
				listener.onComplete(fb.request(graphPath, parameters, httpMethod), state);
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
