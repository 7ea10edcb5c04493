/*
 * Part of the stand-in for the app's web server (see StubServer): its data, kept in memory, seeded
 * from seed.json, changed by what the app sends, and turned into the JSON shapes the app parses.
 * The fields are public so that tests can check what the app recorded. Callers hold the lock of
 * this object while they use it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class StubState {

	public static class User {
		public long id;
		public String username;
		public String email;
		public String password;
		public String provider;
		public String uid;
		public boolean loginable;
		public Long target_id;
		public Long activity_id;
		public Long sex_id;
		public Long weight;
		public Long height;
		public Boolean send_notification;
		public String user_title;
		public long challenges_count;
		public List<Long> badges = new ArrayList<Long>();
		/** Bumped by each avatar upload, so the avatar's file name (the app's cache key) changes. */
		public int avatar_version = 1;
		public transient BufferedImage avatar;
	}

	public static class Recipe {
		public long id;
		public long user_id;
		public long target_id;
		public String name;
		public String description;
		public String tags;
		public String price;
		public Boolean promotion;
		public String slug;
		public String created_at;
		public List<String> ingredients = new ArrayList<String>();
		public transient BufferedImage photo;
	}

	public static class Comment {
		public long id;
		public long recipe_id;
		public long user_id;
		public String content;
		public String created_at;
	}

	public static class Like {
		public long id;
		public long user_id;
		public long recipe_id;
	}

	public static class Follow {
		public long id;
		/** The follower. */
		public long user_id;
		/** The user followed. */
		public long other_id;
	}

	public static class Group {
		public long id;
		public String slug;
		public String name;
	}

	public static class Post {
		public long id;
		public long user_id;
		public String text;
	}

	public static class Topic {
		public long id;
		public long group_id;
		public String slug;
		public String subject;
		public long user_id;
		/** Offered by the group wizard. */
		public boolean wizard;
		public List<Post> posts = new ArrayList<Post>();
		public Set<Long> subscribers = new LinkedHashSet<Long>();
	}

	public static class Order {
		public long id;
		public long recipe_id;
		public long user_id;
		/** "new" when created from the meal screen, "placed" once the delivery is sent. */
		public String status = "new";
		public String delivery_address;
		/** year-month-day hour:minute as the app sent its parts (month 1 to 12). */
		public String delivery_hour;
		public String delivery_day;
	}

	public static class Device {
		public long id;
		public String reg_id;
		public String user_id;
	}

	/** One feed entry: action and author, and one of recipe_id, topic_id, comment_id. */
	public static class FeedEvent {
		public long id;
		public String action;
		public long user_id;
		public Long recipe_id;
		public Long topic_id;
		public Long comment_id;
	}

	public final List<User> users = new ArrayList<User>();
	public final List<Recipe> recipes = new ArrayList<Recipe>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Like> likes = new ArrayList<Like>();
	public final List<Follow> follows = new ArrayList<Follow>();
	public final List<Group> groups = new ArrayList<Group>();
	public final List<Topic> topics = new ArrayList<Topic>();
	public final List<Order> orders = new ArrayList<Order>();
	public final List<Device> devices = new ArrayList<Device>();
	public final List<FeedEvent> feed = new ArrayList<FeedEvent>();
	/** E-mails for which a password reset was asked. */
	public final List<String> passwordResets = new ArrayList<String>();

	private long nextId = 1000;

	public long nextId() {
		return nextId++;
	}

	// Seed

	/** Reads the seed file: users, recipes, comments, likes, follows, groups with topics, orders. */
	public static StubState load(String seedPath) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
		JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
		StubState s = new StubState();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = o.get("id").getAsLong();
			u.username = str(o, "username");
			u.email = str(o, "email");
			u.password = str(o, "password");
			u.provider = str(o, "provider");
			u.uid = str(o, "uid");
			u.loginable = o.get("loginable").getAsBoolean();
			u.target_id = o.get("target_id").getAsLong();
			u.activity_id = 1L;
			u.sex_id = 1L;
			u.weight = lng(o, "weight");
			u.height = lng(o, "height");
			u.send_notification = true;
			u.user_title = str(o, "user_title");
			u.challenges_count = o.has("challenges_count") ? o.get("challenges_count").getAsLong() : 0;
			if (o.has("badges")) {
				for (JsonElement b : o.getAsJsonArray("badges")) {
					u.badges.add(b.getAsLong());
				}
			}
			u.avatar = solidImage(200, 200, color(o));
			s.users.add(u);
		}
		for (JsonElement e : seed.getAsJsonArray("recipes")) {
			JsonObject o = e.getAsJsonObject();
			Recipe r = new Recipe();
			r.id = o.get("id").getAsLong();
			r.user_id = o.get("user_id").getAsLong();
			r.target_id = o.get("target_id").getAsLong();
			r.name = str(o, "name");
			r.description = str(o, "description");
			r.tags = str(o, "tags");
			r.price = str(o, "price");
			r.promotion = o.has("promotion") ? o.get("promotion").getAsBoolean() : null;
			r.created_at = str(o, "created_at");
			r.slug = slugify(r.id + " " + r.name);
			for (JsonElement i : o.getAsJsonArray("ingredients")) {
				r.ingredients.add(i.getAsString());
			}
			r.photo = solidImage(640, 640, color(o));
			s.recipes.add(r);
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			JsonObject o = e.getAsJsonObject();
			s.addComment(o.get("recipe_id").getAsLong(), o.get("user_id").getAsLong(), str(o, "content"));
		}
		for (JsonElement e : seed.getAsJsonArray("likes")) {
			JsonObject o = e.getAsJsonObject();
			s.like(o.get("user_id").getAsLong(), o.get("recipe_id").getAsLong());
		}
		for (JsonElement e : seed.getAsJsonArray("follows")) {
			JsonObject o = e.getAsJsonObject();
			s.follow(o.get("user_id").getAsLong(), o.get("other_id").getAsLong());
		}
		for (JsonElement e : seed.getAsJsonArray("groups")) {
			JsonObject o = e.getAsJsonObject();
			Group g = new Group();
			g.id = o.get("id").getAsLong();
			g.slug = str(o, "slug");
			g.name = str(o, "name");
			s.groups.add(g);
			for (JsonElement t : o.getAsJsonArray("topics")) {
				JsonObject to = t.getAsJsonObject();
				JsonArray posts = to.getAsJsonArray("posts");
				JsonObject first = posts.get(0).getAsJsonObject();
				Topic topic = s.addTopic(g, first.get("user_id").getAsLong(), str(to, "subject"), str(first, "text"));
				topic.wizard = to.has("wizard") && to.get("wizard").getAsBoolean();
				for (int i = 1; i < posts.size(); i++) {
					JsonObject p = posts.get(i).getAsJsonObject();
					s.addPost(topic, p.get("user_id").getAsLong(), str(p, "text"));
				}
			}
		}
		for (JsonElement e : seed.getAsJsonArray("orders")) {
			JsonObject o = e.getAsJsonObject();
			Order order = s.createOrder(o.get("recipe_id").getAsLong(), o.get("user_id").getAsLong());
			order.status = "placed";
			order.delivery_address = str(o, "delivery_address");
		}
		// The seeded recipes are the newest entries, so the first feed page shows meals.
		for (Recipe r : s.recipes) {
			s.addFeed("create", r.user_id, r.id, null, null);
		}
		return s;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static Long lng(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : null;
	}

	private static Color color(JsonObject o) {
		return Color.decode(o.get("color").getAsString());
	}

	public static BufferedImage solidImage(int width, int height, Color color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	public static String slugify(String text) {
		String slug = text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
		return slug.length() == 0 ? "item" : slug;
	}

	// Look-ups

	public User user(long id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	/** By user id given as text, as the app sends it; null for "", "-1" or an unknown id. */
	public User user(String id) {
		try {
			return id == null ? null : user(Long.parseLong(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** By username or e-mail, ignoring case. */
	public User userByName(String name) {
		if (name == null) {
			return null;
		}
		for (User u : users) {
			if (name.equalsIgnoreCase(u.username) || name.equalsIgnoreCase(u.email)) {
				return u;
			}
		}
		return null;
	}

	public Recipe recipe(long id) {
		for (Recipe r : recipes) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	public Comment comment(long id) {
		for (Comment c : comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	public Group group(String slugOrId) {
		for (Group g : groups) {
			if (g.slug.equals(slugOrId) || String.valueOf(g.id).equals(slugOrId)) {
				return g;
			}
		}
		return null;
	}

	public Topic topic(long id) {
		for (Topic t : topics) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	public Topic topic(Group g, String slug) {
		for (Topic t : topics) {
			if (t.group_id == g.id && (t.slug.equals(slug) || String.valueOf(t.id).equals(slug))) {
				return t;
			}
		}
		return null;
	}

	public Order order(long id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	public Like findLike(long userId, long recipeId) {
		for (Like l : likes) {
			if (l.user_id == userId && l.recipe_id == recipeId) {
				return l;
			}
		}
		return null;
	}

	public Follow findFollow(long userId, long otherId) {
		for (Follow f : follows) {
			if (f.user_id == userId && f.other_id == otherId) {
				return f;
			}
		}
		return null;
	}

	public int likeCount(long recipeId) {
		int n = 0;
		for (Like l : likes) {
			if (l.recipe_id == recipeId) {
				n++;
			}
		}
		return n;
	}

	/** A meal counts as bitten by the user once the user has placed an order for it. */
	public boolean bitten(long recipeId, long userId) {
		for (Order o : orders) {
			if (o.recipe_id == recipeId && o.user_id == userId && "placed".equals(o.status)) {
				return true;
			}
		}
		return false;
	}

	/** The lowest-id recipe for the user's goal, else the first recipe, else -1. */
	public long recipeForToday(User u) {
		for (Recipe r : recipes) {
			if (u.target_id != null && r.target_id == u.target_id) {
				return r.id;
			}
		}
		return recipes.isEmpty() ? -1 : recipes.get(0).id;
	}

	// Changes

	public User createUser(String username, String email, String password, String provider, String uid) {
		User u = new User();
		u.id = nextId();
		u.username = username;
		u.email = email;
		u.password = password;
		u.provider = provider == null || provider.length() == 0 ? null : provider;
		u.uid = uid == null || uid.length() == 0 ? null : uid;
		u.loginable = true;
		u.target_id = 2L;
		u.activity_id = 1L;
		u.sex_id = 1L;
		u.send_notification = true;
		u.avatar = solidImage(200, 200, new Color(0x9e9e9e));
		users.add(u);
		return u;
	}

	public Recipe createRecipe(long userId, long targetId, String name, String description, String tags,
			List<String> ingredients, BufferedImage photo) {
		Recipe r = new Recipe();
		r.id = nextId();
		r.user_id = userId;
		r.target_id = targetId;
		r.name = name;
		r.description = description;
		r.tags = tags;
		r.slug = slugify(r.id + " " + name);
		r.created_at = now();
		r.ingredients.addAll(ingredients);
		r.photo = photo;
		recipes.add(r);
		addFeed("create", userId, r.id, null, null);
		return r;
	}

	public Comment addComment(long recipeId, long userId, String content) {
		Comment c = new Comment();
		c.id = nextId();
		c.recipe_id = recipeId;
		c.user_id = userId;
		c.content = content;
		c.created_at = now();
		comments.add(c);
		addFeed("add", userId, null, null, c.id);
		return c;
	}

	/** Returns the like, new or already there. */
	public Like like(long userId, long recipeId) {
		Like l = findLike(userId, recipeId);
		if (l == null) {
			l = new Like();
			l.id = nextId();
			l.user_id = userId;
			l.recipe_id = recipeId;
			likes.add(l);
			addFeed("like", userId, recipeId, null, null);
		}
		return l;
	}

	public Follow follow(long userId, long otherId) {
		Follow f = findFollow(userId, otherId);
		if (f == null) {
			f = new Follow();
			f.id = nextId();
			f.user_id = userId;
			f.other_id = otherId;
			follows.add(f);
		}
		return f;
	}

	public Topic addTopic(Group g, long userId, String subject, String text) {
		Topic t = new Topic();
		t.id = nextId();
		t.group_id = g.id;
		t.subject = subject;
		t.user_id = userId;
		String slug = slugify(subject);
		t.slug = topic(g, slug) == null ? slug : slug + "-" + t.id;
		topics.add(t);
		addPost(t, userId, text);
		addFeed("create", userId, null, t.id, null);
		return t;
	}

	public Post addPost(Topic t, long userId, String text) {
		Post p = new Post();
		p.id = nextId();
		p.user_id = userId;
		p.text = text;
		t.posts.add(p);
		return p;
	}

	public Order createOrder(long recipeId, long userId) {
		Order o = new Order();
		o.id = nextId();
		o.recipe_id = recipeId;
		o.user_id = userId;
		orders.add(o);
		return o;
	}

	private void addFeed(String action, long userId, Long recipeId, Long topicId, Long commentId) {
		FeedEvent f = new FeedEvent();
		f.id = nextId();
		f.action = action;
		f.user_id = userId;
		f.recipe_id = recipeId;
		f.topic_id = topicId;
		f.comment_id = commentId;
		feed.add(f);
	}

	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).format(new java.util.Date());
	}

	// JSON shapes, with paths relative to the server URL

	public static String recipeImagePath(Recipe r, String variant) {
		return "uploads/recipes/" + r.id + "/" + variant + ".png";
	}

	/** variant "image" for the original, else "thumb", "thumb400" or "thumb800". */
	public static String avatarPath(User u, String variant) {
		String prefix = "image".equals(variant) ? "" : variant + "/";
		return "uploads/avatars/" + prefix + "u" + u.id + "_v" + u.avatar_version + ".png";
	}

	private static JsonObject url(String path) {
		JsonObject o = new JsonObject();
		o.addProperty("url", path);
		return o;
	}

	/** {url, thumb:{url}, thumb400:{url}, thumb800:{url}}, and the same again nested as image. */
	private static JsonObject imageJson(String original, String thumb, String thumb400, String thumb800) {
		JsonObject pack = url(original);
		pack.add("thumb", url(thumb));
		pack.add("thumb400", url(thumb400));
		pack.add("thumb800", url(thumb800));
		JsonObject image = pack.deepCopy();
		image.add("image", pack);
		return image;
	}

	/** The author as recipes and comments carry it. */
	public JsonObject userShortJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("username", u.username);
		o.addProperty("avatar", avatarPath(u, "thumb"));
		return o;
	}

	public JsonObject userJson(User u) {
		JsonObject o = userShortJson(u);
		o.addProperty("email", u.email);
		o.add("image", imageJson(avatarPath(u, "image"), avatarPath(u, "thumb"), avatarPath(u, "thumb400"),
				avatarPath(u, "thumb800")));
		o.addProperty("provider", u.provider);
		o.addProperty("loginable", u.loginable);
		o.addProperty("target_id", u.target_id);
		o.addProperty("activity_id", u.activity_id);
		o.addProperty("sex_id", u.sex_id);
		o.addProperty("weight", u.weight);
		o.addProperty("height", u.height);
		o.addProperty("send_notification", u.send_notification);
		int following = 0;
		int followers = 0;
		for (Follow f : follows) {
			following += f.user_id == u.id ? 1 : 0;
			followers += f.other_id == u.id ? 1 : 0;
		}
		int ownRecipes = 0;
		int likesReceived = 0;
		for (Recipe r : recipes) {
			if (r.user_id == u.id) {
				ownRecipes++;
				likesReceived += likeCount(r.id);
			}
		}
		int ownTopics = 0;
		for (Topic t : topics) {
			ownTopics += t.user_id == u.id ? 1 : 0;
		}
		o.addProperty("following_count", following);
		o.addProperty("followers_count", followers);
		o.addProperty("user_recipes_count", ownRecipes);
		o.addProperty("likes_count", likesReceived);
		o.addProperty("group_topics", ownTopics);
		o.addProperty("challenges_count", u.challenges_count);
		o.addProperty("point", ownRecipes * 10 + likesReceived * 2 + ownTopics * 5);
		o.addProperty("user_title", u.user_title);
		JsonArray badges = new JsonArray();
		for (Long b : u.badges) {
			JsonObject badge = new JsonObject();
			badge.addProperty("id", b);
			badges.add(badge);
		}
		o.add("badges", badges);
		JsonObject today = new JsonObject();
		today.addProperty("recipe_id", recipeForToday(u));
		o.add("recipe_for_today", today);
		return o;
	}

	public JsonObject commentJson(Comment c) {
		User u = user(c.user_id);
		Recipe r = recipe(c.recipe_id);
		JsonObject o = new JsonObject();
		o.addProperty("id", c.id);
		o.addProperty("content", c.content);
		o.addProperty("recipe_id", c.recipe_id);
		o.addProperty("recipe_title", r == null ? null : r.name);
		o.addProperty("username", u.username);
		o.add("user", userShortJson(u));
		o.addProperty("created_at", c.created_at);
		return o;
	}

	public JsonObject recipeJson(Recipe r) {
		JsonObject o = new JsonObject();
		o.addProperty("id", r.id);
		o.addProperty("name", r.name);
		o.addProperty("description", r.description);
		o.addProperty("slug", r.slug);
		o.addProperty("tags", r.tags);
		o.addProperty("price", r.price);
		o.addProperty("promotion", r.promotion);
		o.addProperty("target_id", r.target_id);
		o.addProperty("like_count", likeCount(r.id));
		o.addProperty("created_at", r.created_at);
		o.addProperty("updated_at", r.created_at);
		o.add("user", userShortJson(user(r.user_id)));
		o.add("image", imageJson(recipeImagePath(r, "image"), recipeImagePath(r, "thumb"),
				recipeImagePath(r, "thumb400"), recipeImagePath(r, "thumb800")));
		JsonArray ingredients = new JsonArray();
		for (String name : r.ingredients) {
			JsonObject i = new JsonObject();
			i.addProperty("name", name);
			ingredients.add(i);
		}
		o.add("ingredients_attributes", ingredients);
		JsonArray list = new JsonArray();
		for (Comment c : comments) {
			if (c.recipe_id == r.id) {
				list.add(commentJson(c));
			}
		}
		o.add("comment_attributes", list);
		return o;
	}

	/** A topic as a Group: subject, slug and author. */
	public JsonObject topicAsGroupJson(Topic t) {
		JsonObject o = new JsonObject();
		o.addProperty("id", t.id);
		o.addProperty("subject", t.subject);
		o.addProperty("slug", t.slug);
		o.addProperty("username", user(t.user_id).username);
		return o;
	}

	public JsonObject groupJson(Group g) {
		JsonObject o = new JsonObject();
		o.addProperty("id", g.id);
		o.addProperty("subject", g.name);
		o.addProperty("slug", g.slug);
		return o;
	}

	public JsonObject feedJson(FeedEvent f) {
		JsonObject o = new JsonObject();
		o.addProperty("id", f.id);
		o.addProperty("action", f.action);
		o.addProperty("username", user(f.user_id).username);
		if (f.recipe_id != null) {
			o.add("recipe", recipeJson(recipe(f.recipe_id)));
		} else if (f.topic_id != null) {
			o.add("group", topicAsGroupJson(topic(f.topic_id)));
		} else {
			o.add("comment", commentJson(comment(f.comment_id)));
		}
		return o;
	}

	/** Newest first; null userIds means everyone. */
	public List<FeedEvent> feedOf(Set<Long> userIds) {
		List<FeedEvent> list = new ArrayList<FeedEvent>();
		for (FeedEvent f : feed) {
			if (userIds == null || userIds.contains(f.user_id)) {
				list.add(f);
			}
		}
		Collections.reverse(list);
		return list;
	}
}
