/*
 * Stand-in for the app's web server (the site behind Util.serverUrl()), which cannot be had. It
 * serves every URL the app builds, from the in-memory StubState seeded from seed.json: users,
 * sign-in, recipes with uploaded photos and their scaled thumbs, comments, likes, follows, feeds,
 * orders, groups and topics, push devices, and the Facebook profile picture. Twitter's endpoints
 * are added under /twitter/ by TwitterStandIn.
 *
 * Run on loopback: java -cp <classes and gson> stubserver.StubServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final int FEED_PAGE_SIZE = 6;

	public final StubState state;
	/** Paths (without the leading "/") answered with status 500 and a plain-text body, as a failing server would. */
	public final Set<String> failing = new HashSet<String>();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private StubServer(HttpServer server, StubState state) {
		this.server = server;
		this.state = state;
	}

	/** Starts on the loopback address; port 0 takes a free port. */
	public static StubServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		try {
			StubState state = StubState.load(System.getProperty("stubserver.seed", "stubs/stubserver/seed.json"));
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			final StubServer stub = new StubServer(http, state);
			http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					stub.handle(exchange);
				}
			});
			TwitterStandIn.register(http, stub);
			http.setExecutor(stub.executor);
			http.start();
			return stub;
		} catch (IOException e) {
			throw new IllegalStateException("stub server failed to start", e);
		}
	}

	/** The base URL, ending with "/". */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub server at " + stub.url());
	}

	// Dispatch

	/** An answer: status, content type, body. */
	private static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static Reply json(JsonElement body) {
		return new Reply(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	/** Status 200 with an empty body: how NewTopicActivity and OrderActivity learn of success. */
	private static Reply empty() {
		return new Reply(200, "application/json; charset=utf-8", new byte[0]);
	}

	private static Reply errors(int status, String message) {
		return new Reply(status, "application/json; charset=utf-8",
				GSON.toJson(errorsObject(message)).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply notFound(String path) {
		return errors(404, "not found: " + path);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getRawPath().substring(1);
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			synchronized (state) {
				reply = failing.contains(path) ? new Reply(500, "text/plain", ("failing: " + path).getBytes(StandardCharsets.UTF_8))
						: route(method, path, query, body, contentType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = errors(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Reply route(String method, String path, Map<String, String> q, byte[] body, String contentType)
			throws IOException {
		Matcher m;
		boolean get = "GET".equals(method);
		boolean post = "POST".equals(method);
		boolean put = "PUT".equals(method);

		// Users
		// The calls with a password take their values as a form in the body, never in the URL.
		if (post && path.equals("users/login.json")) {
			Map<String, String> form = parseQuery(new String(body, StandardCharsets.UTF_8));
			return login(form.get("login"), form.get("password"));
		}
		if (post && path.equals("users/create_user.json")) {
			return createUser(parseQuery(new String(body, StandardCharsets.UTF_8)));
		}
		if (get && path.equals("users/by_name.json")) {
			StubState.User u = state.userByName(q.get("username"));
			if (u == null) {
				JsonObject o = new JsonObject();
				o.add("id", null);
				o.add("username", null);
				o.add("loginable", null);
				return json(o);
			}
			return json(state.userJson(u));
		}
		if (get && path.equals("users/0/api_add_device.json")) {
			return addDevice(q.get("regId"), q.get("user_id"));
		}
		if (post && path.equals("users/password.json")) {
			return passwordReset(body);
		}
		if (put && (m = match("users/(\\d+)\\.json", path)) != null) {
			return updateUser(Long.parseLong(m.group(1)), body);
		}
		if (post && (m = match("users/(\\d+)/avatar\\.json", path)) != null) {
			return uploadAvatar(Long.parseLong(m.group(1)), body, contentType);
		}
		if (get && (m = match("users/(\\d+)/(following|followers|is_following|follow|unfollow)\\.json", path)) != null) {
			return follows(Long.parseLong(m.group(1)), m.group(2), q.get("other_id"));
		}

		// Recipes
		if (get && path.equals("recipes.json")) {
			return recipePage(intOr(q.get("page"), 1), intOr(q.get("per_page"), 6));
		}
		if (post && path.equals("recipes.json")) {
			return createRecipe(body, contentType);
		}
		if (get && path.equals("recipes/forme.json")) {
			return forme(q);
		}
		if (get && (m = match("recipes/(\\d+)\\.json", path)) != null) {
			StubState.Recipe r = state.recipe(Long.parseLong(m.group(1)));
			return r == null ? notFound(path) : json(state.recipeJson(r));
		}
		if (get && (m = match("recipes/(\\d+)/(comments|comments/create|is_liking|like|unlike|bite|create_order)\\.json", path)) != null) {
			StubState.Recipe r = state.recipe(Long.parseLong(m.group(1)));
			return r == null ? notFound(path) : recipeAction(r, m.group(2), q);
		}
		if (put && (m = match("orders/(\\d+)\\.json", path)) != null) {
			return updateOrder(Long.parseLong(m.group(1)), body);
		}

		// Feeds
		if (get && (m = match("feeds(|/mine|/followers)\\.json", path)) != null) {
			return feed(m.group(1), intOr(q.get("page"), 1), q.get("user_id"));
		}

		// Groups and topics
		if (get && path.equals("groups.json")) {
			JsonArray list = new JsonArray();
			for (StubState.Group g : state.groups) {
				list.add(state.groupJson(g));
			}
			return json(list);
		}
		if (get && path.equals("wizard_group.json")) {
			JsonArray list = new JsonArray();
			for (StubState.Topic t : state.topics) {
				if (t.wizard) {
					JsonObject o = new JsonObject();
					o.addProperty("id", t.id);
					o.addProperty("forum_id", t.group_id);
					o.addProperty("subject", t.subject);
					list.add(o);
				}
			}
			return json(list);
		}
		if (get && (m = match("wizard_group_(subscribe|unsubscribe)\\.json", path)) != null) {
			StubState.Topic t = state.topic(longOr(q.get("id"), -1));
			if (t == null || t.group_id != longOr(q.get("forum_id"), -1)) {
				return notFound(path);
			}
			return subscription(t, m.group(1), q.get("user_id"));
		}
		if (post && (m = match("groups/([^/]+)/topics/0/create_ajax\\.json", path)) != null) {
			return createTopic(m.group(1), body);
		}
		if (get && (m = match("groups/([^/]+)\\.json", path)) != null) {
			return groupTopics(m.group(1), q.get("search"), path);
		}
		if (get && (m = match("groups/([^/]+)/topics/([^/]+?)(\\.json|/subscriber_ajax\\.json|/subscribe\\.json|/unsubscribe\\.json)", path)) != null) {
			StubState.Group g = state.group(m.group(1));
			StubState.Topic t = g == null ? null : state.topic(g, m.group(2));
			if (t == null) {
				return notFound(path);
			}
			if (m.group(3).equals(".json")) {
				JsonArray list = new JsonArray();
				for (StubState.Post p : t.posts) {
					JsonObject o = new JsonObject();
					o.addProperty("id", p.id);
					o.addProperty("text", p.text);
					o.addProperty("username", state.user(p.user_id).username);
					list.add(o);
				}
				return json(list);
			}
			return subscription(t, m.group(3).substring(1, m.group(3).length() - 5), q.get("user_id"));
		}

		// Images
		if (get && (m = match("uploads/recipes/(\\d+)/(image|thumb|thumb400|thumb800)\\.png", path)) != null) {
			StubState.Recipe r = state.recipe(Long.parseLong(m.group(1)));
			return r == null ? notFound(path) : png(r.photo, m.group(2));
		}
		if (get && (m = match("uploads/avatars/(?:(thumb|thumb400|thumb800)/)?u(\\d+)_v(\\d+)\\.png", path)) != null) {
			// Any version answers the current avatar.
			StubState.User u = state.user(Long.parseLong(m.group(2)));
			if (u == null) {
				return notFound(path);
			}
			return png(u.avatar, m.group(1) == null ? "image" : m.group(1));
		}
		if (get && (m = match("graph/([^/]+)/picture", path)) != null) {
			// Facebook's profile picture: a colour made from the Facebook id.
			return png(StubState.solidImage(100, 100, new Color(m.group(1).hashCode() & 0xffffff)), "image");
		}
		return notFound(path);
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	// Users

	private Reply login(String login, String password) {
		StubState.User u = state.userByName(login);
		if (u == null || password == null || !password.equals(u.password)) {
			JsonObject o = new JsonObject();
			o.add("id", null);
			o.addProperty("username", "");
			return json(o);
		}
		return json(state.userJson(u));
	}

	private Reply createUser(Map<String, String> q) {
		String username = q.get("username");
		String email = q.get("email");
		String password = q.get("password");
		if (blank(username) || blank(email) || blank(password)) {
			return errors(422, "username, email and password are required");
		}
		if (state.userByName(username) != null || state.userByName(email) != null) {
			return errors(422, "username or email has already been taken");
		}
		StubState.User u = state.createUser(username, email, password, q.get("provider"), q.get("uid"));
		return json(state.userJson(u));
	}

	private Reply addDevice(String regId, String userId) {
		if (blank(regId)) {
			return errors(422, "regId is required");
		}
		StubState.Device device = null;
		for (StubState.Device d : state.devices) {
			if (d.reg_id.equals(regId)) {
				device = d;
			}
		}
		if (device == null) {
			device = new StubState.Device();
			device.id = state.nextId();
			device.reg_id = regId;
			state.devices.add(device);
		}
		device.user_id = userId;
		JsonObject o = new JsonObject();
		o.addProperty("id", device.id);
		o.addProperty("reg_id", device.reg_id);
		o.addProperty("user_id", device.user_id);
		return json(o);
	}

	private Reply passwordReset(byte[] body) {
		JsonObject user = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
				.getAsJsonObject("user");
		String email = user != null && user.has("email") ? user.get("email").getAsString() : null;
		if (state.userByName(email) == null) {
			return errors(422, "email not found");
		}
		state.passwordResets.add(email);
		JsonObject o = new JsonObject();
		o.addProperty("email", email);
		return json(o);
	}

	private Reply updateUser(long id, byte[] body) {
		StubState.User u = state.user(id);
		if (u == null) {
			return notFound("users/" + id);
		}
		JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		u.target_id = longField(o, "target_id", u.target_id);
		u.activity_id = longField(o, "activity_id", u.activity_id);
		u.sex_id = longField(o, "sex_id", u.sex_id);
		u.weight = longField(o, "weight", u.weight);
		u.height = longField(o, "height", u.height);
		if (o.has("send_notification") && !o.get("send_notification").isJsonNull()) {
			u.send_notification = o.get("send_notification").getAsBoolean();
		}
		if (o.has("provider") && !o.get("provider").isJsonNull()) {
			u.provider = o.get("provider").getAsString();
		}
		return json(state.userJson(u));
	}

	private static Long longField(JsonObject o, String key, Long current) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : current;
	}

	private Reply uploadAvatar(long id, byte[] body, String contentType) throws IOException {
		StubState.User u = state.user(id);
		byte[] image = parseMultipart(body, contentType).get("user[image]");
		BufferedImage picture = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
		if (u == null || picture == null) {
			return errors(422, "user[image] must be an image");
		}
		u.avatar = picture;
		u.avatar_version++;
		return json(state.userJson(u));
	}

	private Reply follows(long userId, String action, String otherIdText) {
		StubState.User u = state.user(userId);
		if (u == null) {
			return notFound("users/" + userId);
		}
		if (action.equals("following") || action.equals("followers")) {
			JsonArray list = new JsonArray();
			for (StubState.Follow f : state.follows) {
				if (action.equals("following") && f.user_id == userId) {
					list.add(state.userJson(state.user(f.other_id)));
				} else if (action.equals("followers") && f.other_id == userId) {
					list.add(state.userJson(state.user(f.user_id)));
				}
			}
			return json(list);
		}
		StubState.User other = state.user(otherIdText);
		if (other == null) {
			return notFound("users/" + otherIdText);
		}
		StubState.Follow f = state.findFollow(userId, other.id);
		if (action.equals("follow")) {
			f = state.follow(userId, other.id);
		} else if (action.equals("unfollow") && f != null) {
			state.follows.remove(f);
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", f == null ? null : f.id);
		o.addProperty("user_id", userId);
		o.addProperty("other_id", other.id);
		return json(o);
	}

	// Recipes

	private Reply recipePage(int page, int perPage) {
		JsonArray list = new JsonArray();
		int from = Math.max(0, (page - 1) * perPage);
		for (int i = from; i < Math.min(from + perPage, state.recipes.size()); i++) {
			list.add(state.recipeJson(state.recipes.get(state.recipes.size() - 1 - i)));
		}
		return json(list);
	}

	private Reply createRecipe(byte[] body, String contentType) throws IOException {
		Map<String, byte[]> parts = parseMultipart(body, contentType);
		StubState.User u = state.user(text(parts, "recipe[user_id]"));
		byte[] image = parts.get("recipe[image]");
		BufferedImage photo = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
		String name = text(parts, "recipe[name]");
		if (u == null || photo == null || blank(name)) {
			return errors(422, "user, image and name are required");
		}
		List<String> ingredients = new ArrayList<String>();
		for (int i = 0; parts.containsKey("recipe[ingredients_attributes][" + i + "][name]"); i++) {
			ingredients.add(text(parts, "recipe[ingredients_attributes][" + i + "][name]"));
		}
		StubState.Recipe r = state.createRecipe(u.id, longOr(text(parts, "recipe[target_id]"), 2),
				name, text(parts, "recipe[description]"), text(parts, "recipe[tag_list]"), ingredients, photo);
		if ("true".equals(text(parts, "like_recipe"))) {
			state.like(u.id, r.id);
		}
		return json(state.recipeJson(r));
	}

	/**
	 * For Me: the recipe for today first, then the user's goal recipes tagged with the meal
	 * period, then the other goal recipes; at most three.
	 */
	private Reply forme(Map<String, String> q) {
		StubState.User u = state.user(q.get("user_id"));
		if (u == null) {
			return notFound("users/" + q.get("user_id"));
		}
		String period = q.containsKey("period") ? q.get("period").toLowerCase() : "";
		List<StubState.Recipe> picked = new ArrayList<StubState.Recipe>();
		StubState.Recipe today = state.recipe(longOr(q.get("recipe_id"), -1));
		if (today != null) {
			picked.add(today);
		}
		for (int pass = 0; pass < 2; pass++) {
			for (StubState.Recipe r : state.recipes) {
				boolean tagged = r.tags != null && r.tags.toLowerCase().contains(period);
				if (picked.size() < 3 && !picked.contains(r) && u.target_id != null && r.target_id == u.target_id
						&& (pass == 1 || tagged)) {
					picked.add(r);
				}
			}
		}
		JsonArray list = new JsonArray();
		for (StubState.Recipe r : picked) {
			list.add(state.recipeJson(r));
		}
		return json(list);
	}

	private Reply recipeAction(StubState.Recipe r, String action, Map<String, String> q) {
		StubState.User u = state.user(q.get("user_id"));
		if (action.equals("comments")) {
			JsonArray list = new JsonArray();
			for (StubState.Comment c : state.comments) {
				if (c.recipe_id == r.id) {
					list.add(state.commentJson(c));
				}
			}
			return json(list);
		}
		if (u == null) {
			return notFound("users/" + q.get("user_id"));
		}
		if (action.equals("comments/create")) {
			if (blank(q.get("content"))) {
				return errors(422, "content is required");
			}
			return json(state.commentJson(state.addComment(r.id, u.id, q.get("content"))));
		}
		if (action.equals("bite")) {
			return json(new JsonPrimitive(state.bitten(r.id, u.id)));
		}
		if (action.equals("create_order")) {
			if (r.price == null) {
				return json(errorsObject("this meal has no price"));
			}
			JsonObject o = new JsonObject();
			o.addProperty("order_id", state.createOrder(r.id, u.id).id);
			return json(o);
		}
		StubState.Like l = state.findLike(u.id, r.id);
		if (action.equals("like")) {
			l = state.like(u.id, r.id);
		} else if (action.equals("unlike") && l != null) {
			state.likes.remove(l);
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", l == null ? null : l.id);
		o.addProperty("like_count", state.likeCount(r.id));
		return json(o);
	}

	private static JsonObject errorsObject(String message) {
		JsonObject o = new JsonObject();
		JsonArray list = new JsonArray();
		list.add(message);
		o.add("errors", list);
		return o;
	}

	/** Success is an empty body; a refused order answers its errors with status 200. */
	private Reply updateOrder(long id, byte[] body) {
		StubState.Order order = state.order(id);
		JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
				.getAsJsonObject("order");
		if (order == null || o == null) {
			return json(errorsObject("no such order"));
		}
		String address = o.has("delivery_address") ? o.get("delivery_address").getAsString() : "";
		if (address.trim().length() == 0) {
			return json(errorsObject("delivery address is required"));
		}
		order.delivery_address = address;
		order.delivery_hour = part(o, "delivery_hour", 1) + "-" + part(o, "delivery_hour", 2) + "-"
				+ part(o, "delivery_hour", 3) + " " + part(o, "delivery_hour", 4) + ":" + part(o, "delivery_hour", 5);
		order.delivery_day = part(o, "delivery_day", 1) + "-" + part(o, "delivery_day", 2) + "-"
				+ part(o, "delivery_day", 3);
		order.status = "placed";
		return empty();
	}

	private static String part(JsonObject o, String name, int i) {
		String key = name + "(" + i + "i)";
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	// Feeds

	private Reply feed(String kind, int page, String userIdText) {
		Set<Long> authors = null;
		StubState.User u = state.user(userIdText);
		if (kind.equals("/mine") || kind.equals("/followers")) {
			authors = new HashSet<Long>();
			if (u != null && kind.equals("/mine")) {
				authors.add(u.id);
			}
			for (StubState.Follow f : state.follows) {
				if (u != null && kind.equals("/followers") && f.user_id == u.id) {
					authors.add(f.other_id);
				}
			}
		}
		List<StubState.FeedEvent> events = state.feedOf(authors);
		JsonArray list = new JsonArray();
		int from = Math.max(0, (page - 1) * FEED_PAGE_SIZE);
		for (int i = from; i < Math.min(from + FEED_PAGE_SIZE, events.size()); i++) {
			list.add(state.feedJson(events.get(i)));
		}
		return json(list);
	}

	// Groups

	private Reply groupTopics(String slug, String search, String path) {
		StubState.Group g = state.group(slug);
		if (g == null) {
			return notFound(path);
		}
		JsonArray list = new JsonArray();
		for (StubState.Topic t : state.topics) {
			if (t.group_id == g.id && (blank(search) || matchesAll(t.subject, search))) {
				list.add(state.topicAsGroupJson(t));
			}
		}
		return json(list);
	}

	private static boolean matchesAll(String subject, String search) {
		for (String word : search.trim().toLowerCase().split("\\s+")) {
			if (!subject.toLowerCase().contains(word)) {
				return false;
			}
		}
		return true;
	}

	private Reply subscription(StubState.Topic t, String action, String userIdText) {
		StubState.User u = state.user(userIdText);
		if (u != null && action.equals("subscribe")) {
			t.subscribers.add(u.id);
		} else if (u != null && action.equals("unsubscribe")) {
			t.subscribers.remove(u.id);
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", t.id);
		o.addProperty("subscriber", u != null && t.subscribers.contains(u.id));
		return json(o);
	}

	/** Body: {"topic":{"subject":..,"posts_attributes":{"0":{"text":..}}},"forum_id":..,"user_id":..}. */
	private Reply createTopic(String groupSlug, byte[] body) {
		StubState.Group g = state.group(groupSlug);
		JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		StubState.User u = state.user(o.has("user_id") ? o.get("user_id").getAsString() : null);
		JsonObject topic = o.getAsJsonObject("topic");
		String subject = topic == null || !topic.has("subject") ? null : topic.get("subject").getAsString();
		String text = null;
		if (topic != null && topic.has("posts_attributes")) {
			JsonObject first = topic.getAsJsonObject("posts_attributes").getAsJsonObject("0");
			text = first != null && first.has("text") ? first.get("text").getAsString() : null;
		}
		if (g == null || u == null || blank(subject) || blank(text)) {
			return json(errorsObject("group, user, subject and text are required"));
		}
		state.addTopic(g, u.id, subject, text).subscribers.add(u.id);
		return empty();
	}

	// Images

	/** The image as PNG: "image" as it is, "thumb" 100, "thumb400" 400 and "thumb800" 800 wide. */
	private static Reply png(BufferedImage image, String variant) throws IOException {
		int width = variant.equals("thumb") ? 100 : variant.equals("thumb400") ? 400
				: variant.equals("thumb800") ? 800 : image.getWidth();
		int height = Math.max(1, image.getHeight() * width / image.getWidth());
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return new Reply(200, "image/png", encodePng(scaled));
	}

	static byte[] encodePng(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// Requests

	/** Splits a multipart/form-data body on its boundary into the parts' bytes by name. */
	private static Map<String, byte[]> parseMultipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (!b.find()) {
			return parts;
		}
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0 || headersStart > body.length) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				int dataStart = headersEnd + 4;
				byte[] data = new byte[Math.max(0, next - 2 - dataStart)];
				System.arraycopy(body, dataStart, data, 0, data.length);
				parts.put(name.group(1), data);
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String text(Map<String, byte[]> parts, String name) {
		byte[] data = parts.get(name);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static int intOr(String s, int fallback) {
		return (int) longOr(s, fallback);
	}

	private static long longOr(String s, long fallback) {
		try {
			return s == null ? fallback : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
