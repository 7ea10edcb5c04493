/*
 * Stand-in for Twitter's OAuth and REST service, served by the stub server under /twitter/, with
 * what twitter4j reads on the app's calls: the OAuth 1.0a dance (request token, authorize page
 * redirecting to the callback with a verifier, access token; no checks),
 * account/verify_credentials and statuses/update (recorded in TWEETS), and the user's profile
 * image. The Twitter user is named by the System properties twitter.screen_name, twitter.id and
 * twitter.name.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each request under /twitter/ by its path. request_token stores a random token with its
 * callback, authorize removes that token and redirects to the stored callback, and the other paths
 * answer fixed or property-based bodies. Parameters from the query, the body and the OAuth header
 * are merged, and later ones override earlier ones.
 */
public class TwitterStandIn implements HttpHandler {

	/** The statuses the app tweeted, in order; tests read (and clear) it. */
	public static final List<String> TWEETS = Collections.synchronizedList(new ArrayList<String>());

	private final StubServer stub;

	// request token -> callback URL, as asked for at oauth/request_token
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();

	private TwitterStandIn(StubServer stub) {
		this.stub = stub;
	}

	public static TwitterStandIn register(HttpServer server, StubServer stub) {
		TwitterStandIn twitter = new TwitterStandIn(stub);
		server.createContext("/twitter/", twitter);
		return twitter;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring("/twitter/".length());
			Map<String, String> params = params(exchange);
			if (path.equals("oauth/request_token")) {
				String token = "rt-" + UUID.randomUUID();
				callbacks.put(token, params.get("oauth_callback"));
				send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=rts");
			} else if (path.equals("oauth/authorize")) {
				String token = params.get("oauth_token");
				exchange.getResponseHeaders().set("Location",
						callbacks.remove(token) + "?oauth_token=" + token + "&oauth_verifier=v");
				send(exchange, 302, "text/plain", "");
			} else if (path.equals("oauth/access_token")) {
				// Every caller gets the same access token and secret and no user_id or
				// screen_name, unlike Twitter, which issues tokens per user and returns those two
				// fields too.
				send(exchange, 200, "text/plain", "oauth_token=at&oauth_token_secret=ats");
			} else if (path.equals("1.1/account/verify_credentials.json")) {
				send(exchange, 200, "application/json", user().toString());
			} else if (path.equals("1.1/statuses/update.json") && "POST".equals(exchange.getRequestMethod())) {
				String text = params.get("status");
				TWEETS.add(text);
				JsonObject status = new JsonObject();
				status.addProperty("id", 100000L + TWEETS.size());
				status.addProperty("text", text);
				send(exchange, 200, "application/json", status.toString());
			} else if (path.equals("profile_image.png")) {
				send(exchange, 200, "image/png", StubServer.encodePng(StubState.solidImage(48, 48, new Color(0x1DA1F2))));
			} else {
				send(exchange, 404, "text/plain", "");
			}
		} finally {
			exchange.close();
		}
	}

	/** The Twitter user, as account/verify_credentials answers it. */
	private JsonObject user() {
		String screenName = System.getProperty("twitter.screen_name", "tweeter");
		JsonObject user = new JsonObject();
		user.addProperty("id", Long.parseLong(System.getProperty("twitter.id", "4242")));
		user.addProperty("screen_name", screenName);
		user.addProperty("name", System.getProperty("twitter.name", screenName));
		user.addProperty("profile_image_url", stub.url() + "twitter/profile_image.png");
		return user;
	}

	/** Query, form body and OAuth Authorization header parameters, decoded. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
		params.putAll(StubServer.parseQuery(new String(StubServer.readAll(exchange.getRequestBody()), "UTF-8")));
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("OAuth ")) {
			params.putAll(StubServer.parseQuery(authorization.substring(6).replaceAll("[\"\\s]", "").replace(',', '&')));
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
	}
}
