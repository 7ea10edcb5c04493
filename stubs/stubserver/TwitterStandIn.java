package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for Twitter's OAuth and REST service, served by the stub server under /twitter/:
 * the OAuth 1.0a dance (request token, authorize page redirecting to the callback with a
 * verifier, access token; no signature checks), account/verify_credentials and
 * statuses/update (recorded in TWEETS), and the user's profile image. The Twitter user is
 * named by the System properties twitter.screen_name, twitter.id and twitter.name.
 */
public class TwitterStandIn implements HttpHandler {

	/** The statuses the app tweeted, in order; tests read (and clear) it. */
	public static final List<String> TWEETS = Collections.synchronizedList(new ArrayList<String>());

	private final StubServer stub;

	// request token -> callback URL, as asked for at oauth/request_token
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	// verifiers handed out by oauth/authorize
	private final Set<String> verifiers = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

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
				String callback = params.get("oauth_callback");
				if (callback == null) {
					send(exchange, 401, "text/plain", "Callback URL not approved for this client application");
					return;
				}
				callbacks.put(token, callback);
				send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=rts-" + UUID.randomUUID()
						+ "&oauth_callback_confirmed=true");
			} else if (path.equals("oauth/authorize") || path.equals("oauth/authenticate")) {
				String token = params.get("oauth_token");
				String callback = token == null ? null : callbacks.get(token);
				if (callback == null) {
					send(exchange, 401, "text/plain", "Invalid request token");
					return;
				}
				String verifier = "v-" + UUID.randomUUID();
				verifiers.add(verifier);
				exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
						+ "oauth_token=" + encode(token) + "&oauth_verifier=" + encode(verifier));
				send(exchange, 302, "text/plain", "");
			} else if (path.equals("oauth/access_token")) {
				String verifier = params.get("oauth_verifier");
				if (verifier == null || !verifiers.remove(verifier)) {
					send(exchange, 401, "text/plain", "Invalid oauth_verifier");
					return;
				}
				send(exchange, 200, "text/plain", "oauth_token=" + encode(id() + "-" + UUID.randomUUID())
						+ "&oauth_token_secret=ats-" + UUID.randomUUID() + "&user_id=" + encode(id())
						+ "&screen_name=" + encode(screenName()));
			} else if (path.equals("1.1/account/verify_credentials.json")) {
				send(exchange, 200, "application/json", user().toString());
			} else if (path.equals("1.1/statuses/update.json") && "POST".equals(exchange.getRequestMethod())) {
				String text = params.get("status");
				TWEETS.add(text);
				JsonObject status = new JsonObject();
				status.addProperty("id", 100000L + TWEETS.size());
				status.addProperty("id_str", String.valueOf(100000L + TWEETS.size()));
				status.addProperty("text", text);
				status.addProperty("created_at", twitterDate(new Date()));
				status.addProperty("source", "web");
				status.add("user", user());
				send(exchange, 200, "application/json", status.toString());
			} else if (path.equals("profile_image.png")) {
				send(exchange, 200, "image/png", profileImage());
			} else {
				send(exchange, 404, "application/json", "{\"errors\":[{\"message\":\"Sorry, that page does not exist\",\"code\":34}]}");
			}
		} finally {
			exchange.close();
		}
	}

	private static String screenName() {
		return System.getProperty("twitter.screen_name", "tweeter");
	}

	private static String id() {
		return System.getProperty("twitter.id", "4242");
	}

	/** The Twitter user, as account/verify_credentials answers it. */
	private JsonObject user() {
		JsonObject user = new JsonObject();
		user.addProperty("id", Long.parseLong(id()));
		user.addProperty("id_str", id());
		user.addProperty("screen_name", screenName());
		user.addProperty("name", System.getProperty("twitter.name", screenName()));
		user.addProperty("profile_image_url", stub.url() + "twitter/profile_image.png");
		user.addProperty("created_at", twitterDate(new Date(0)));
		return user;
	}

	private static String twitterDate(Date date) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(date);
	}

	private static byte[] profileImage() throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, 0x1DA1F2);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Query, form body and OAuth Authorization header parameters, decoded. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), "&", params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		parse(body.toString("UTF-8"), "&", params);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("OAuth ")) {
			parse(authorization.substring("OAuth ".length()).replace("\"", ""), ",", params);
		}
		return params;
	}

	private static void parse(String text, String separator, Map<String, String> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq).trim(), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1).trim(), "UTF-8"));
			}
		}
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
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
