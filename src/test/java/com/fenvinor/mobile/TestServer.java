/*
 * Shares one stub server across all tests and offers two helpers. One gives a URL that refuses
 * connections, for failure cases. The other is a wait that pumps the main looper until a condition
 * holds. get is synchronized and starts the server on the first call, pointing the app's server
 * URL and the Facebook graph and Twitter URLs at it.
 */
package com.fenvinor.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The stub web server, started once for the test run (CommonUtilities.SERVER_URL keeps the first
 * server URL it sees), with the settings that point the app, Facebook's graph host and Twitter at
 * it.
 */
public final class TestServer {

	private static StubServer server;

	private TestServer() {
	}

	public static synchronized StubServer get() {
		if (server == null) {
			// Port 0 lets the system choose a free port, so runs do not collide on a fixed one.
			server = StubServer.start(0);
			System.setProperty("fenvinor.server.url", server.url());
			System.setProperty("facebook.graph.url", server.url() + "graph/");
			System.setProperty("twitter.url", server.url() + "twitter/");
		}
		return server;
	}

	/** A loopback URL where nothing listens: a server that cannot be reached. */
	public static String unreachableUrl() throws IOException {
		// Binding to port 0 and closing at once yields a port that was just free, so connections
		// to it are refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort() + "/";
	}

	/**
	 * Runs the main looper until the condition holds: AsyncTasks and AQuery work on real threads
	 * and post their results back to it. Fails after 15 seconds.
	 */
	public static void await(BooleanSupplier condition) {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
		while (true) {
			// Idling before each check lets results already posted to the main thread be handled
			// first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("condition not met in time", System.nanoTime() < end);
			try {
				// A latch that is never counted down serves as a 50 ms pause that an interrupt can
				// break.
				new CountDownLatch(1).await(50, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
