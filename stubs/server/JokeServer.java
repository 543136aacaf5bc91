/*
 * Stand-in for the joke server, which cannot be reached from this host. One small HTTP server on
 * 127.0.0.1 port 80 that answers the paths the app calls on any of its hosts (stubs/hosts maps
 * them here), under /jokeapi/, /api/ and /jokesapi/ alike. Its state is seeded from data.txt
 * (users, jokes, topics, comments, favourites and the newest app version, made up) and changed by what the app sends; every answer is computed from it.
 *
 * Run: java stubs/server/JokeServer.java stubs/server/data.txt
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.function.Function;

public class JokeServer {

	static class User {
		int id;
		String email, password, name, icon;
	}

	static class Joke {
		int id, userId, likes, unlikes;
		long created;
		String status, image, content;
		final List<Comment> comments = new ArrayList<>();
	}

	static class Gather {
		int id;
		long created;
		String type, title, summary, cover, content, images;
		final List<Comment> comments = new ArrayList<>();
	}

	static class Comment {
		int userId;
		long created;
		String content;
	}

	static final Map<Integer, User> users = new LinkedHashMap<>();
	static final List<Joke> jokes = new ArrayList<>();
	static final List<Gather> gathers = new ArrayList<>();
	/** user id to the ids of the jokes that user judged */
	static final Map<Integer, Set<Integer>> judged = new HashMap<>();
	/** session id (cookie webpy_session_id) to user id */
	static final Map<String, Integer> sessions = new HashMap<>();
	/** user id to the votes of that user (joke id to like_joke or unlike_joke), and to the favourites */
	static final Map<Integer, Map<Integer, String>> votes = new HashMap<>();
	static final Map<Integer, Set<Integer>> favorites = new HashMap<>();
	static final Random random = new Random();
	static File imageDir;
	/** the newest app version: version, update, force_update, update_notice, apk file */
	static String[] version;
	/** pictures the app uploaded, by path */
	static final Map<String, byte[]> uploads = new HashMap<>();
	/** "site:uid" of a QQ or Sina identity to the account bound to it */
	static final Map<String, Integer> oauthAccounts = new HashMap<>();

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/server/data.txt");
		imageDir = new File(data.getParentFile(), "images");
		load(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", JokeServer::handle);
		server.start();
		System.out.println("JokeServer: listening on 127.0.0.1:80 with " + jokes.size() + " jokes");
	}

	static void load(File data) throws IOException {
		long now = System.currentTimeMillis();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("user")) {
				User u = new User();
				u.id = Integer.parseInt(f[1]);
				u.email = f[2];
				u.password = f[3];
				u.name = f[4];
				u.icon = f[5].equals("-") ? "" : f[5];
				users.put(u.id, u);
			} else if (f[0].equals("joke")) {
				Joke j = new Joke();
				j.id = Integer.parseInt(f[1]);
				j.userId = Integer.parseInt(f[2]);
				j.created = now - Long.parseLong(f[3]) * 3600 * 1000;
				j.likes = Integer.parseInt(f[4]);
				j.unlikes = Integer.parseInt(f[5]);
				j.status = f[6];
				j.image = f[7].equals("-") ? "" : "/images/" + f[7];
				j.content = f[8];
				jokes.add(j);
			} else if (f[0].equals("gather")) {
				Gather g = new Gather();
				g.id = Integer.parseInt(f[1]);
				g.created = now - Long.parseLong(f[2]) * 3600 * 1000;
				g.type = f[3];
				g.title = f[4];
				g.summary = f[5];
				g.cover = "/images/" + f[6];
				g.content = f[7];
				// images: id:file pairs, as the JSON list that the app looks [image_id] up in
				StringBuilder images = new StringBuilder("[");
				for (String pair : f[8].split(",")) {
					String[] kv = pair.split(":");
					images.append(images.length() > 1 ? "," : "").append("{\"UserImageid\":").append(quote(kv[0]))
							.append(",\"uri\":").append(quote("/images/" + kv[1])).append('}');
				}
				g.images = images.append(']').toString();
				gathers.add(g);
			} else if (f[0].equals("version")) {
				version = f;
			} else if (f[0].equals("favorite")) {
				favorites.computeIfAbsent(Integer.parseInt(f[1]), k -> new LinkedHashSet<>()).add(Integer.parseInt(f[2]));
			} else if (f[0].equals("comment") || f[0].equals("gcomment")) {
				// a comment on a joke, or on a topic (gather)
				Comment c = new Comment();
				c.userId = Integer.parseInt(f[2]);
				c.created = now - Long.parseLong(f[3]) * 3600 * 1000;
				c.content = f[4];
				int id = Integer.parseInt(f[1]);
				(f[0].equals("comment") ? joke(id).comments : gather(id).comments).add(c);
			}
		}
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			Map<String, byte[]> files = new HashMap<>();
			if (ex.getRequestMethod().equals("POST")) {
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], q, files);
				} else {
					q.putAll(params(new String(body, StandardCharsets.UTF_8)));
				}
			}
			User user = users.get(sessions.get(cookie(ex, "webpy_session_id")));
			if (uploads.containsKey(path)) {
				send(ex, 200, "image/jpeg", uploads.get(path));
				return;
			}
			if (path.equals("/apk/" + version[5])) {
				// the package of the newest version: made-up bytes that name it, streamed with no length ahead
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				ex.sendResponseHeaders(200, 0);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(("package " + version[5] + " of version " + version[1] + "\n").repeat(200).getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			if (path.startsWith("/images/")) {
				File file = new File(imageDir, path.substring("/images/".length()));
				if (file.isFile()) {
					send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
				} else {
					send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			// the app's three API prefixes lead to the same handlers
			String api = path.replaceFirst("^/(jokeapi|api|jokesapi)/", "");
			String answer;
			String action = q.getOrDefault("action", "");
			if (api.equals("joke") && action.equals("getJokes")) {
				answer = getJokes(q);
			} else if (api.equals("profile") && action.equals("login") && ex.getRequestMethod().equals("POST")) {
				// the credentials come as a form in the body, never in the address
				answer = login(ex, q);
			} else if (api.equals("profile") && action.equals("logout")) {
				sessions.remove(cookie(ex, "webpy_session_id"));
				answer = success(true, null);
			} else if (api.equals("profile") && (action.equals("isJokeLiked") || action.equals("isJokeUnliked"))) {
				String vote = user == null ? null : votes.getOrDefault(user.id, Map.of()).get(Integer.parseInt(q.get("joke_id")));
				answer = "{\"exists\":\"" + (action.equals("isJokeLiked") ? "like_joke" : "unlike_joke").equals(vote) + "\"}";
			} else if (api.equals("profile") && action.equals("updateInfo")) {
				answer = updateInfo(user, q, files);
			} else if (api.equals("app") && action.equals("getVersion")) {
				answer = "{\"version\":" + quote(version[1]) + ",\"update\":" + quote(version[2]) + ",\"force_update\":"
						+ quote(version[3]) + ",\"update_notice\":" + quote(version[4]) + ",\"apk_url\":"
						+ quote("http://jokes.example/apk/" + version[5]) + "}";
			} else if (api.equals("joke") && action.equals("post_joke") || api.equals("insert-image-joke")) {
				answer = postJoke(user, q, files);
			} else if (api.equals("register")) {
				answer = register(q);
			} else if (api.equals("oauth/authorize")) {
				answer = oauthAuthorize(ex, q);
			} else if (api.equals("oauth/login")) {
				answer = oauthLogin(ex, q);
			} else if (api.equals("delete")) {
				answer = delete(user, q);
			} else if (api.equals("log")) {
				answer = vote(user, q);
			} else if ((api.equals("comment4app") || api.equals("comment")) && action.equals("getOneJokeComments")) {
				answer = commentsJson(joke(Integer.parseInt(q.get("joke_id"))).comments, q);
			} else if (api.equals("comment") && action.equals("post_comment")) {
				answer = postComment(user, joke(Integer.parseInt(q.get("joke_id"))).comments, q);
			} else if (api.equals("gather") && action.equals("getGathers")) {
				answer = getGathers(q);
			} else if (api.equals("gatherTop")) {
				answer = gatherTop();
			} else if (api.equals("gather") && action.equals("getOneGather")) {
				answer = getOneGather(q);
			} else if (api.startsWith("gather-comment") && action.equals("getOneGatherComments")) {
				answer = commentsJson(gather(Integer.parseInt(q.get("gather_id"))).comments, q);
			} else if (api.equals("gather-comment") && action.equals("postComment")) {
				answer = postComment(user, gather(Integer.parseInt(q.get("gather_id"))).comments, q);
			} else if (api.equals("judge") && action.equals("getJoke")) {
				answer = judgeJoke(user, q);
			} else if (api.equals("judge") && action.equals("judge")) {
				answer = judge(user, q);
			} else if (api.equals("user-joke")) {
				answer = userJokes(user, q);
			} else if (api.equals("favorite")) {
				answer = favorite(user, q);
			} else {
				send(ex, 404, "application/json", "{\"error\":\"unknown path\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static Joke joke(int id) {
		for (Joke j : jokes) {
			if (j.id == id) {
				return j;
			}
		}
		throw new IllegalArgumentException("no joke " + id);
	}

	static Gather gather(int id) {
		for (Gather g : gathers) {
			if (g.id == id) {
				return g;
			}
		}
		throw new IllegalArgumentException("no gather " + id);
	}

	/** Topics of the types asked for ("text|image" is both), newest first, one page of them. */
	static String getGathers(Map<String, String> q) {
		List<String> types = List.of(q.getOrDefault("type", "text|image").split("\\|"));
		List<Gather> list = new ArrayList<>();
		for (Gather g : gathers) {
			if (types.contains(g.type)) {
				list.add(g);
			}
		}
		list.sort(Comparator.comparingLong((Gather g) -> g.created).reversed());
		return page("gathers", list, q, 10, JokeServer::gatherJson);
	}

	/** The five newest topics for the banner, with their cover pictures. */
	static String gatherTop() {
		List<Gather> list = new ArrayList<>(gathers);
		list.sort(Comparator.comparingLong((Gather g) -> g.created).reversed());
		StringBuilder out = new StringBuilder("{\"gathers\":[");
		for (int i = 0; i < Math.min(5, list.size()); i++) {
			Gather g = list.get(i);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("Gatherid", g.id);
			m.put("title", g.title);
			m.put("top_cover_url", "http://jokesite.example" + g.cover);
			m.put("created_cn", createdCn(g.created));
			out.append(i > 0 ? "," : "").append(json(m));
		}
		return out.append("]}").toString();
	}

	static String getOneGather(Map<String, String> q) {
		for (Gather g : gathers) {
			if (String.valueOf(g.id).equals(q.get("Gatherid"))) {
				return gatherJson(g);
			}
		}
		return "{\"error\":\"专题不存在\"}";
	}

	static String gatherJson(Gather g) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Gatherid", g.id);
		m.put("title", g.title);
		m.put("summary", g.summary);
		m.put("content", g.content);
		m.put("type", g.type);
		m.put("uri", g.cover);
		m.put("images", g.images);
		m.put("comment_count", g.comments.size());
		m.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(g.created)));
		m.put("created_cn", createdCn(g.created));
		return json(m);
	}

	/** The next joke of another account waiting for review that this one has not judged, after the current one and never it. */
	static String judgeJoke(User user, Map<String, String> q) {
		if (user == null) {
			return success(false, "请先登录");
		}
		int current = Integer.parseInt(q.getOrDefault("currentjokeid", "0"));
		Joke next = null;
		for (Joke j : jokes) {
			if (j.status.equals("unjudged") && j.userId != user.id && j.id != current && !judged.getOrDefault(user.id, Set.of()).contains(j.id)
					&& (next == null || next.id <= current && j.id > current)) {
				next = j;
			}
		}
		if (next == null) {
			return success(false, "没有待审核的笑话了");
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", "true");
		m.put("Jokeid", next.id);
		m.put("content", next.content);
		m.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(next.created)));
		m.put("uri", next.image);
		return json(m);
	}

	static String judge(User user, Map<String, String> q) {
		if (user == null) {
			return success(false, "请先登录");
		}
		judged.computeIfAbsent(user.id, k -> new HashSet<>()).add(joke(Integer.parseInt(q.get("Jokeid"))).id);
		return success(true, null);
	}

	static String success(boolean ok, String error) {
		return ok ? "{\"success\":\"true\"}"
				: "{\"success\":\"false\",\"error\":" + quote(error) + ",\"error_info\":" + quote(error) + "}";
	}

	/** Checks the email and password; on success opens a session and sets its cookie. */
	static String login(HttpExchange ex, Map<String, String> q) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(q.getOrDefault("email", "")) && u.password.equals(q.get("password"))) {
				return session(ex, u);
			}
		}
		return "{\"is_login\":\"false\",\"msg\":\"邮箱或者密码错误\"}";
	}

	static String session(HttpExchange ex, User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.id);
		ex.getResponseHeaders().add("Set-Cookie", "webpy_session_id=" + sid + "; Path=/");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("is_login", "true");
		m.put("user_id", u.id);
		m.put("user_name", u.name);
		m.put("cover_url_100x100", u.icon);
		return json(m);
	}

	static User newUser(String email, String password, String name, String icon) {
		User u = new User();
		u.id = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
		u.email = email;
		u.password = password;
		u.name = name;
		u.icon = icon;
		users.put(u.id, u);
		return u;
	}

	static boolean emailTaken(String email) {
		return users.values().stream().anyMatch(u -> u.email.equalsIgnoreCase(email));
	}

	static String register(Map<String, String> q) {
		if (emailTaken(q.getOrDefault("email", ""))) {
			return "{\"success\":\"false\",\"error_info\":\"该邮箱已被注册\"}";
		}
		newUser(q.get("email"), q.get("password"), q.get("username"), "");
		return success(true, null);
	}

	/** Logs in the account bound to the QQ or Sina identity, or asks for a binding. */
	static String oauthAuthorize(HttpExchange ex, Map<String, String> q) {
		Integer id = oauthAccounts.get(q.get("site") + ":" + q.get("uid"));
		if (id == null) {
			return "{\"is_login\":\"false\",\"msg\":\"请绑定邮箱\"}";
		}
		return session(ex, users.get(id));
	}

	/** Creates the account for a QQ or Sina identity, binds it and logs it in. */
	static String oauthLogin(HttpExchange ex, Map<String, String> q) {
		if (emailTaken(q.getOrDefault("email", ""))) {
			return "{\"is_login\":\"false\",\"msg\":\"该邮箱已被注册\"}";
		}
		User u = newUser(q.get("email"), q.get("password"), q.get("username"), q.getOrDefault("headURL", ""));
		oauthAccounts.put(q.get("site") + ":" + q.get("uid"), u.id);
		return session(ex, u);
	}

	/** A new password (the old one must match) or a new avatar (the part "imagefile"). */
	static String updateInfo(User user, Map<String, String> q, Map<String, byte[]> files) {
		if (user == null) {
			return "{\"success\":\"false\",\"msg\":\"请先登录\"}";
		}
		if (q.containsKey("new_password")) {
			if (!user.password.equals(q.get("old_password"))) {
				return "{\"success\":\"false\",\"msg\":\"原密码错误\"}";
			}
			user.password = q.get("new_password");
		}
		if (files.containsKey("imagefile")) {
			user.icon = "/images/upload/" + user.id + "-" + uploads.size() + ".jpg";
			uploads.put(user.icon, files.get("imagefile"));
		}
		return success(true, null);
	}

	/** A new joke of the account, text or with its picture, waiting for review. */
	static String postJoke(User user, Map<String, String> q, Map<String, byte[]> files) {
		if (user == null) {
			return "{\"success\":\"false\",\"error_info\":\"请先登录\"}";
		}
		Joke j = new Joke();
		j.id = jokes.stream().mapToInt(k -> k.id).max().orElse(0) + 1;
		j.userId = user.id;
		j.created = System.currentTimeMillis();
		j.status = "unjudged";
		j.content = q.getOrDefault("content", "");
		j.image = "";
		if (files.containsKey("imagefile")) {
			j.image = "/images/upload/joke-" + j.id + ".jpg";
			uploads.put(j.image, files.get("imagefile"));
		}
		jokes.add(j);
		return success(true, null);
	}

	/** Deletes one of the account's own jokes. */
	static String delete(User user, Map<String, String> q) {
		Joke j = joke(Integer.parseInt(q.get("model_id")));
		if (user == null || j.userId != user.id) {
			return success(false, "只能删除自己的笑话");
		}
		j.status = "dead";
		return success(true, null);
	}

	/** One like or unlike per account and joke. */
	static String vote(User user, Map<String, String> q) {
		if (user == null) {
			return success(false, "请先登录");
		}
		Joke j = joke(Integer.parseInt(q.get("joke_id")));
		if (votes.computeIfAbsent(user.id, k -> new HashMap<>()).putIfAbsent(j.id, q.get("item_type")) != null) {
			return success(false, "已经投过票了");
		}
		if ("like_joke".equals(q.get("item_type"))) {
			j.likes++;
		} else {
			j.unlikes++;
		}
		return success(true, null);
	}

	static String commentsJson(List<Comment> comments, Map<String, String> q) {
		return page("comments", comments, q, 100, c -> {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("username", users.get(c.userId).name);
			m.put("content", c.content);
			m.put("cover_url_100x100", users.get(c.userId).icon);
			m.put("cover_url", users.get(c.userId).icon);
			m.put("Userid", c.userId);
			m.put("author", json(Map.of("username", users.get(c.userId).name)));
			m.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.created)));
			return json(m);
		});
	}

	static String postComment(User user, List<Comment> comments, Map<String, String> q) {
		if (user == null) {
			return success(false, "请先登录");
		}
		Comment c = new Comment();
		c.userId = user.id;
		c.created = System.currentTimeMillis();
		c.content = q.getOrDefault("content", "");
		comments.add(c);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", "true");
		m.put("author_user_id", user.id);
		m.put("author_user_name", user.name);
		m.put("author_cover_url", user.icon);
		return json(m);
	}

	/** Adds or removes the jokes of joke_ids (comma separated) in the account's favourites. */
	static String favorite(User user, Map<String, String> q) {
		if (user == null) {
			return success(false, "请先登录");
		}
		Set<Integer> mine = favorites.computeIfAbsent(user.id, k -> new LinkedHashSet<>());
		for (String id : q.getOrDefault("joke_ids", "").split(",")) {
			int jokeId = joke(Integer.parseInt(id.trim())).id;
			if ("add".equals(q.get("action"))) {
				mine.add(jokeId);
			} else {
				mine.remove(jokeId);
			}
		}
		return success(true, null);
	}

	/** The account's own jokes (any status), the jokes it commented on, or its favourites; newest first. */
	static String userJokes(User user, Map<String, String> q) {
		List<Joke> list = new ArrayList<>();
		String action = q.get("action");
		for (Joke j : jokes) {
			boolean commented = false;
			for (Comment c : j.comments) {
				commented |= user != null && c.userId == user.id;
			}
			if (user != null && (action.equals("getMyJokes") ? j.userId == user.id && !j.status.equals("dead")
					: action.equals("getCommentedJokes") ? commented
					: favorites.getOrDefault(user.id, Set.of()).contains(j.id))) {
				list.add(j);
			}
		}
		list.sort(Comparator.comparingLong((Joke j) -> j.created).reversed());
		return page("jokes", list, q, 15, JokeServer::jokeJson);
	}

	/** Released jokes of the interval, in the sort asked for, one page of them. */
	static String getJokes(Map<String, String> q) {
		long since = System.currentTimeMillis() - intervalMillis(q.getOrDefault("interval", "weekly"));
		List<String> types = List.of(q.getOrDefault("type", "text|image").split("\\|"));
		List<Joke> list = new ArrayList<>();
		for (Joke j : jokes) {
			if (j.status.equals("judged") && j.created >= since && types.contains(j.image.isEmpty() ? "text" : "image")) {
				list.add(j);
			}
		}
		String sort = q.getOrDefault("sort", "new");
		if (sort.equals("popular")) {
			list.sort(Comparator.comparingInt((Joke j) -> j.likes).reversed().thenComparing(j -> -j.created));
		} else if (sort.equals("shit")) {
			list.sort(Comparator.comparingInt((Joke j) -> j.unlikes).reversed().thenComparing(j -> -j.created));
		} else if (sort.equals("rand")) {
			Collections.shuffle(list, random);
		} else {
			list.sort(Comparator.comparingLong((Joke j) -> j.created).reversed());
		}
		return page("jokes", list, q, 15, JokeServer::jokeJson);
	}

	/** The page that "start" and "limit" ask for, as {"key":[...]} */
	static <T> String page(String key, List<T> list, Map<String, String> q, int limit, Function<T, String> json) {
		int start = Integer.parseInt(q.getOrDefault("start", "0"));
		limit = Integer.parseInt(q.getOrDefault("limit", String.valueOf(limit)));
		StringBuilder out = new StringBuilder("{\"" + key + "\":[");
		for (int i = start; i < Math.min(list.size(), start + limit); i++) {
			out.append(i > start ? "," : "").append(json.apply(list.get(i)));
		}
		return out.append("]}").toString();
	}

	static long intervalMillis(String interval) {
		long hour = 3600 * 1000L;
		switch (interval) {
		case "48h":
			return 48 * hour;
		case "month":
			return 30 * 24 * hour;
		default:
			return 7 * 24 * hour;
		}
	}

	static String jokeJson(Joke j) {
		User u = users.get(j.userId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Jokeid", j.id);
		m.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(j.created)));
		m.put("created_cn", createdCn(j.created));
		m.put("content", j.content);
		m.put("type", j.image.isEmpty() ? "text" : "image");
		m.put("less_image_uri", j.image);
		m.put("uri", j.image);
		m.put("status", j.status);
		m.put("like_count", j.likes);
		m.put("unlike_count", j.unlikes);
		m.put("comment_count", j.comments.size());
		m.put("Userid", j.userId);
		m.put("user_name", u.name);
		m.put("user_cover_url_100x100", u.icon);
		m.put("user_cover_url", u.icon);
		return json(m);
	}

	/** "N分钟前" under an hour, "N小时前" under a day, else the date. */
	static String createdCn(long created) {
		long minutes = (System.currentTimeMillis() - created) / 60000;
		if (minutes < 60) {
			return Math.max(minutes, 1) + "分钟前";
		}
		if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(created));
	}

	static String json(Map<String, Object> m) {
		StringBuilder out = new StringBuilder("{");
		for (Map.Entry<String, Object> e : m.entrySet()) {
			out.append(out.length() > 1 ? "," : "").append(quote(e.getKey())).append(':');
			Object v = e.getValue();
			out.append(v instanceof Number || v instanceof Boolean ? String.valueOf(v) : quote(String.valueOf(v)));
		}
		return out.append('}').toString();
	}

	static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '\n':
				out.append("\\n");
				break;
			default:
				out.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
		}
		return out.append('"').toString();
	}

	static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) {
			return m;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	/** Splits a multipart/form-data body into its text fields and its files. */
	static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String content = part.substring(split + 4, part.length() - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			if (headers.contains("filename=")) {
				files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String pair : header.split(";")) {
				String[] kv = pair.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
