/*
 * Keeps one static HttpClient for the app: init builds it, and getHttpClient returns it. Both
 * methods lock the class, so a thread that calls getHttpClient after init sees the built client.
 */
package com.fenvinor.mobile.remote;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Holds the HTTP client that the calls to the server share. Several AsyncTasks may use it at
 * once, so its connections come from a thread-safe pool.
 */
public final class FenvinorServiceImpl {

	private static HttpClient httpClient;

	private FenvinorServiceImpl() {
	}

	/**
	 * Builds the shared client. Called once from FenvinorApp.onCreate.
	 */
	public static synchronized void init() {
		HttpParams params = new BasicHttpParams();

		// The plain client's default schemes (http and https), served from a shared pool.
		SchemeRegistry registry = new DefaultHttpClient().getConnectionManager().getSchemeRegistry();
		// One params object configures both the pool and the client, so its defaults apply to
		// both.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	/**
	 * The shared client that init built.
	 */
	public static synchronized HttpClient getHttpClient() {
		// Null until init has run.
		return httpClient;
	}
}
