package com.fenvinor.mobile.remote;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds the HTTP client that the calls to the server share. Several AsyncTasks may use it at
 * once, so its connections come from a thread-safe pool.
 */
public final class FenvinorServiceImpl {

	private static final int CONNECTION_TIMEOUT_MS = 15000;
	private static final int SOCKET_TIMEOUT_MS = 30000;

	private static HttpClient httpClient;

	private FenvinorServiceImpl() {
	}

	/**
	 * Builds the shared client. Called once from FenvinorApp.onCreate.
	 */
	public static synchronized void init() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);

		// The plain client's default schemes (http and https), served from a shared pool.
		SchemeRegistry registry = new DefaultHttpClient().getConnectionManager().getSchemeRegistry();
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	/**
	 * The shared client, built on first use when init has not run.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			init();
		}
		return httpClient;
	}
}
