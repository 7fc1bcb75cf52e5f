package stubs.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the karaoke app's web service, which cannot be had here. It answers each script
 * the app calls from the songs in songs.tsv beside it, serves their thumbnails and audio from
 * media/, and keeps device registrations and song requests in memory while it runs. It listens on
 * 127.0.0.1 only.
 *
 * Start: java stubs/service/StandInService.java [port]   (from the repository root; port 8080)
 */
public class StandInService {

	private static final String[] REQUIRED_REQUEST_FIELDS = { "name", "email", "mobile", "country",
			"song_name", "movie_name", "movie_language" };

	/** Songs newest first, each with the keys the app reads plus category, thumbnail and title. */
	private final List<Map<String, String>> songs = new ArrayList<Map<String, String>>();
	private final File mediaDir;
	private final HttpServer server;
	/** Udid to its notification flag, "Yes" or "No". */
	public final Map<String, String> devices = new ConcurrentHashMap<String, String>();
	/** Every song request received, standing in for the mail the service would send. */
	public final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();

	public StandInService(int port, File dataDir) throws IOException {
		for (String line : Files.readAllLines(new File(dataDir, "songs.tsv").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] cells = line.split("\t");
			Map<String, String> song = new HashMap<String, String>();
			song.put("ID", cells[0]);
			song.put("post_date", cells[1]);
			song.put("post_views", cells[2]);
			song.put("category", cells[3]);
			song.put("thumbnail", cells[4]);
			song.put("post_title", cells[5]);
			songs.add(song);
		}
		Collections.sort(songs, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get("post_date").compareTo(a.get("post_date"));
			}
		});
		mediaDir = new File(dataDir, "media");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/media/")) {
			File file = new File(mediaDir, path.substring("/media/".length()));
			if (file.isFile() && file.getParentFile().equals(mediaDir)) {
				send(exchange, 200, path.endsWith(".png") ? "image/png" : "audio/wav", Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String script = path.substring(path.lastIndexOf('/') + 1);
		String body;
		if (script.equals("get_recent_posts_ws.php")) {
			body = page(songs, params);
		} else if (script.equals("old_is_gold_category_songs_ws.php")) {
			body = page(category("old_is_gold"), params);
		} else if (script.equals("atop10_category_songs_ws.php")) {
			List<Map<String, String>> top = category("top10");
			Collections.sort(top, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> a, Map<String, String> b) {
					return Long.compare(Long.parseLong(b.get("post_views")), Long.parseLong(a.get("post_views")));
				}
			});
			body = page(top.subList(0, Math.min(10, top.size())), params);
		} else if (script.equals("a_z_get_thumbnail_ws.php")) {
			body = thumbnails();
		} else if (script.equals("get_songs_from_search_ws.php")) {
			body = byLetter(params);
		} else if (script.equals("search_song_ws.php")) {
			body = search(params.get("name"));
		} else if (script.equals("get_song_detail_ws.php")) {
			body = details(params.get("postID"));
		} else if (script.equals("register_udid_ws.php")) {
			body = register(params.get("Udid"));
		} else if (script.equals("toggle_notification_ws.php")) {
			body = toggle(params.get("Udid"), params.get("SendNotification"));
		} else if (script.equals("request_new_song_ws.php")) {
			body = request(params);
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private List<Map<String, String>> category(String name) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> song : songs) {
			if (song.get("category").equals(name)) {
				found.add(song);
			}
		}
		return found;
	}

	/** The slice that start and limit ask for; with neither, the first page of 10. */
	private String page(List<Map<String, String>> list, Map<String, String> params) {
		int start, limit;
		try {
			start = Integer.parseInt(params.getOrDefault("start", "0"));
			limit = Integer.parseInt(params.getOrDefault("limit", "10"));
		} catch (NumberFormatException e) {
			return failure("start and limit must be numbers");
		}
		if (start < 0 || limit <= 0) {
			return failure("start must be 0 or more and limit more than 0");
		}
		int from = Math.min(start, list.size());
		return success(array(list.subList(from, Math.min(list.size(), from + limit))));
	}

	private String thumbnails() {
		StringBuilder data = new StringBuilder("[");
		for (char letter = 'a'; letter <= 'z'; letter++) {
			StringBuilder thumbs = new StringBuilder();
			for (Map<String, String> song : songs) {
				if (Character.toLowerCase(song.get("post_title").charAt(0)) == letter) {
					thumbs.append(thumbs.length() == 0 ? "" : ",").append("{\"ID\":").append(song.get("ID"))
							.append(",\"post_thumbnail\":").append(quote(thumbnailUrl(song))).append("}");
				}
			}
			data.append(letter == 'a' ? "" : ",").append("{\"").append(letter).append("\":[").append(thumbs).append("]}");
		}
		return success(data.append("]").toString());
	}

	private String byLetter(Map<String, String> params) {
		String letter = params.get("search");
		if (letter == null || letter.length() != 1) {
			return failure("search must be one letter");
		}
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> song : songs) {
			if (song.get("post_title").regionMatches(true, 0, letter, 0, 1)) {
				found.add(song);
			}
		}
		return page(found, params);
	}

	private String search(String name) {
		if (name == null || name.trim().isEmpty()) {
			return failure("name is required");
		}
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> song : songs) {
			if (song.get("post_title").toLowerCase().contains(name.trim().toLowerCase())) {
				found.add(song);
			}
		}
		return success(array(found));
	}

	private String details(String postID) {
		for (Map<String, String> song : songs) {
			if (song.get("ID").equals(postID)) {
				String entry = entry(song);
				return success(entry.substring(0, entry.length() - 1) + ",\"song_url\":" + quote(baseUrl() + "media/song.wav") + "}");
			}
		}
		return failure("Unknown postID");
	}

	private String register(String udid) {
		if (udid == null || udid.isEmpty()) {
			return failure("Udid is required");
		}
		devices.put(udid, "Yes");
		return success("\"Device registered\"");
	}

	private String toggle(String udid, String flag) {
		if (udid == null || !devices.containsKey(udid)) {
			return failure("Unknown Udid");
		}
		if (!"Yes".equals(flag) && !"No".equals(flag)) {
			return failure("SendNotification must be Yes or No");
		}
		devices.put(udid, flag);
		return success("\"Notification setting saved\"");
	}

	private String request(Map<String, String> params) {
		for (String field : REQUIRED_REQUEST_FIELDS) {
			if (params.get(field) == null || params.get(field).isEmpty()) {
				return failure(field + " is required");
			}
		}
		requests.add(params);
		System.out.println("Song request (stands in for the mail): " + params);
		return success("\"Mail Sent Successfully\"");
	}

	private String array(List<Map<String, String>> list) {
		StringBuilder out = new StringBuilder("[");
		for (Map<String, String> song : list) {
			out.append(out.length() == 1 ? "" : ",").append(entry(song));
		}
		return out.append("]").toString();
	}

	private String entry(Map<String, String> song) {
		return "{\"ID\":" + song.get("ID") + ",\"permalink\":" + quote(baseUrl() + "?p=" + song.get("ID"))
				+ ",\"post_date\":" + quote(song.get("post_date")) + ",\"post_title\":" + quote(song.get("post_title"))
				+ ",\"post_status\":\"publish\",\"thumbnail_url\":" + quote(thumbnailUrl(song))
				+ ",\"post_views\":" + song.get("post_views") + "}";
	}

	private String thumbnailUrl(Map<String, String> song) {
		return baseUrl() + "media/thumb_" + song.get("thumbnail") + ".png";
	}

	private static String success(String data) {
		return "{\"status\":\"success\",\"data\":" + data + "}";
	}

	private static String failure(String message) {
		return "{\"status\":\"failure\",\"message\":" + quote(message) + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		StandInService service = new StandInService(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs/service"));
		System.out.println("Stand-in web service at " + service.baseUrl());
	}
}
