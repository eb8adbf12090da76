/*
 * Replacement for the app's backend, which can't be had here: a small working server, in memory,
 * for the six names that the app calls (tripreports.example, reports.example, reports-api.example,
 * feeds.example, feeds-service.example, cards.example), which stubs/hosts points at this machine.
 * It listens on 127.0.0.1:80, and on :443 with TLS (the key store named by javax.net.ssl.keyStore,
 * made at build time for reports.example). Feeds, feed items and card offers come from
 * stubs/data/backend.json, their images from stubs/data/media; users, devices, trip reports,
 * photos and comments are made by the app's calls and served back.
 *
 * Signing in stands in for asking Facebook who holds a token: the Facebook stand-in (stubs/java)
 * gives tokens of a random id, a dot and the account name in URL-safe Base64.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class BackendServer {

	public static final int REPORTS_PAGE_SIZE = 5;
	public static final int FEED_PAGE_SIZE = 10;

	private static final Path DATA = Paths.get("stubs", "data");
	private static final String MEDIA_URL = "https://tripreports.example/media/";
	private static final Pattern REPORT = Pattern.compile("/api/trip-reports/(\\d+)/?");
	private static final Pattern REPORT_IMAGES = Pattern.compile("/api/trip-reports/(\\d+)/images/?");
	private static final Pattern IMAGE = Pattern.compile("/api/trip-reports/images/(\\d+)/?");
	private static final Pattern COMMENT = Pattern.compile("/api/trip-reports/(\\d+)/add_comment/?");
	private static final Pattern PAGE = Pattern.compile("(^|&)page=(\\d+)");

	private static BackendServer sInstance;

	private final JsonArray mFeeds;
	private final JsonArray mFeedItems;
	private final JsonArray mCardOffers;
	private final Map<String, JsonObject> mUsersByDevice = new HashMap<>();
	/** Newest first. */
	private final List<JsonObject> mReports = new ArrayList<>();
	private final Map<String, byte[]> mUploads = new HashMap<>();
	private final List<JsonObject> mRegistrations = new ArrayList<>();
	private int mLastId;
	private HttpServer mHttp;
	private HttpsServer mHttps;

	private BackendServer() throws IOException {
		JsonObject data = JsonParser.parseString(
				new String(Files.readAllBytes(DATA.resolve("backend.json")), StandardCharsets.UTF_8))
				.getAsJsonObject();
		mFeeds = data.getAsJsonArray("feeds");
		mFeedItems = data.getAsJsonArray("feed_items");
		mCardOffers = data.getAsJsonArray("card_offers");
		for (JsonElement item : mFeedItems) {
			int feedId = item.getAsJsonObject().get("feed_id").getAsInt();
			for (JsonElement feed : mFeeds) {
				if (feed.getAsJsonObject().get("id").getAsInt() == feedId) {
					item.getAsJsonObject().add("blog_name", feed.getAsJsonObject().get("name"));
				}
			}
		}
	}

	/**
	 * Starts listening, once per JVM; the data made so far is kept across a stop and a start.
	 */
	public static synchronized void start() throws Exception {
		if (sInstance == null) {
			sInstance = new BackendServer();
		}
		if (sInstance.mHttp == null) {
			sInstance.mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			sInstance.mHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			sInstance.mHttps.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			for (HttpServer server : Arrays.asList(sInstance.mHttp, sInstance.mHttps)) {
				server.createContext("/", sInstance::handle);
				server.start();
			}
		}
	}

	/**
	 * Stops listening, so the app's calls fail as they do with no network.
	 */
	public static synchronized void stop() {
		if (sInstance != null && sInstance.mHttp != null) {
			sInstance.mHttp.stop(0);
			sInstance.mHttps.stop(0);
			sInstance.mHttp = null;
		}
	}

	/**
	 * The device registrations received so far, oldest first, as JSON text (callers in another
	 * class loader have Gson classes of their own).
	 */
	public static synchronized List<String> registrations() {
		List<String> registrations = new ArrayList<>();
		sInstance.mRegistrations.forEach(registration -> registrations.add(registration.toString()));
		return registrations;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			synchronized (BackendServer.class) {
				route(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
						exchange.getRequestURI().getRawQuery(), exchange.getRequestBody().readAllBytes());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 400, error(String.valueOf(e)));
		} finally {
			exchange.close();
		}
	}

	private void route(HttpExchange exchange, String method, String path, String query, byte[] body)
			throws IOException {
		String device = exchange.getRequestHeaders().getFirst("Device");
		Matcher matcher;
		if (method.equals("GET") && path.startsWith("/media/")) {
			sendMedia(exchange, path.substring("/media/".length()));
		} else if (method.equals("GET") && path.matches("/api/feeds/?")) {
			send(exchange, 200, mFeeds);
		} else if (method.equals("GET") && path.matches("/api/feed/?")) {
			send(exchange, 200, page(exchange, feedItems(param(query, "ids")), FEED_PAGE_SIZE));
		} else if (method.equals("GET") && path.matches("/api/card-offers/?")) {
			JsonObject offers = new JsonObject();
			offers.add("results", mCardOffers);
			send(exchange, 200, offers);
		} else if (method.equals("GET") && path.matches("/api/trip-reports/?")) {
			JsonArray reports = new JsonArray();
			mReports.forEach(reports::add);
			send(exchange, 200, page(exchange, reports, REPORTS_PAGE_SIZE));
		} else if (method.equals("GET") && (matcher = REPORT.matcher(path)).matches()) {
			sendReport(exchange, report(matcher.group(1)));
		} else if (method.equals("POST") && path.matches("/api/create_auth_user/facebook/?")) {
			signIn(exchange, device, json(body).get("access_token").getAsString());
		} else if (method.equals("POST") && path.matches("/api/notifications/register-device/gcm/?")) {
			mRegistrations.add(json(body));
			send(exchange, 201, status("ok"));
		} else if (method.equals("POST") && path.matches("/api/trip-reports/?")) {
			JsonObject user = mUsersByDevice.get(device);
			if (user == null) {
				send(exchange, 403, error("no user signed in on this device"));
				return;
			}
			JsonObject report = new JsonObject();
			report.addProperty("id", ++mLastId);
			report.add("user", user);
			report.addProperty("created_at", now());
			report.add("images", new JsonArray());
			report.add("comments", new JsonArray());
			report.addProperty("comments_number", 0);
			copyFields(json(body), report);
			mReports.add(0, report);
			send(exchange, 201, report);
		} else if (method.equals("PUT") && (matcher = REPORT.matcher(path)).matches()) {
			JsonObject report = ownReport(exchange, matcher.group(1), device);
			if (report != null) {
				copyFields(json(body), report);
				send(exchange, 200, report);
			}
		} else if (method.equals("POST") && (matcher = REPORT_IMAGES.matcher(path)).matches()) {
			JsonObject report = ownReport(exchange, matcher.group(1), device);
			if (report != null) {
				JsonObject image = upload(exchange, body);
				report.getAsJsonArray("images").add(image);
				send(exchange, 201, image);
			}
		} else if (method.equals("DELETE") && (matcher = IMAGE.matcher(path)).matches()) {
			deleteImage(exchange, Integer.parseInt(matcher.group(1)), device);
		} else if (method.equals("POST") && (matcher = COMMENT.matcher(path)).matches()) {
			addComment(exchange, report(matcher.group(1)), device, json(body));
		} else {
			send(exchange, 404, error("not found"));
		}
	}

	/**
	 * Takes a sign-in token over TLS only.
	 */
	private void signIn(HttpExchange exchange, String device, String token) throws IOException {
		int dot = token.indexOf('.');
		if (device == null || dot < 0 || !(exchange instanceof HttpsExchange)) {
			send(exchange, 400, status("error"));
			return;
		}
		String name = new String(Base64.getUrlDecoder().decode(token.substring(dot + 1)),
				StandardCharsets.UTF_8).trim();
		int space = name.indexOf(' ');
		JsonObject user = new JsonObject();
		user.addProperty("username", name.toLowerCase(Locale.US).replaceAll("\\s+", "."));
		user.addProperty("first_name", space < 0 ? name : name.substring(0, space));
		user.addProperty("last_name", space < 0 ? "" : name.substring(space + 1));
		user.addProperty("avatar_thumb_url", MEDIA_URL + "avatar.png");
		mUsersByDevice.put(device, user);
		JsonObject answer = status("ok");
		answer.add("user", user);
		send(exchange, 200, answer);
	}

	private void addComment(HttpExchange exchange, JsonObject report, String device,
			JsonObject body) throws IOException {
		JsonObject user = mUsersByDevice.get(device);
		if (report == null || user == null) {
			send(exchange, report == null ? 404 : 403, error("no such report or no user"));
			return;
		}
		JsonObject comment = new JsonObject();
		comment.add("text", body.get("text"));
		comment.addProperty("created_at", now());
		comment.add("user", user);
		JsonArray comments = new JsonArray();
		comments.add(comment);
		comments.addAll(report.getAsJsonArray("comments"));
		report.add("comments", comments);
		report.addProperty("comments_number", comments.size());
		send(exchange, 201, comment);
	}

	private void deleteImage(HttpExchange exchange, int imageId, String device) throws IOException {
		for (JsonObject report : mReports) {
			JsonArray images = report.getAsJsonArray("images");
			for (int i = 0; i < images.size(); i++) {
				if (images.get(i).getAsJsonObject().get("id").getAsInt() == imageId) {
					if (!isAuthor(report, device)) {
						send(exchange, 403, error("not the author"));
						return;
					}
					images.remove(i);
					send(exchange, 204, null);
					return;
				}
			}
		}
		send(exchange, 404, error("no such image"));
	}

	/**
	 * Stores the multipart part "image" and answers its id and the URLs that serve it.
	 */
	private JsonObject upload(HttpExchange exchange, byte[] body) {
		Matcher boundary = Pattern.compile("boundary=([^;]+)")
				.matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
		boundary.find();
		// ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"image\"");
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n--" + boundary.group(1), start);
		Matcher fileName = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(text);
		String extension = fileName.find(part) && fileName.group(1) != null ? fileName.group(1) : "";
		int id = ++mLastId;
		String name = "upload-" + id + extension;
		mUploads.put(name, Arrays.copyOfRange(body, start, end));
		JsonObject image = new JsonObject();
		image.addProperty("id", id);
		image.addProperty("url", MEDIA_URL + name);
		image.addProperty("image_medium_url", MEDIA_URL + name);
		image.addProperty("image_thumb_url", MEDIA_URL + name);
		return image;
	}

	private void sendMedia(HttpExchange exchange, String name) throws IOException {
		byte[] bytes = mUploads.get(name);
		Path file = DATA.resolve("media").resolve(name).normalize();
		if (bytes == null && file.startsWith(DATA.resolve("media")) && Files.isRegularFile(file)) {
			bytes = Files.readAllBytes(file);
		}
		if (bytes == null) {
			send(exchange, 404, error("no such file"));
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private void sendReport(HttpExchange exchange, JsonObject report) throws IOException {
		if (report == null) {
			send(exchange, 404, error("no such report"));
		} else {
			send(exchange, 200, report);
		}
	}

	/**
	 * The report with that id, when the device's user wrote it; otherwise answers the error.
	 */
	private JsonObject ownReport(HttpExchange exchange, String id, String device) throws IOException {
		JsonObject report = report(id);
		if (report == null) {
			send(exchange, 404, error("no such report"));
		} else if (!isAuthor(report, device)) {
			send(exchange, 403, error("not the author"));
			return null;
		}
		return report;
	}

	private boolean isAuthor(JsonObject report, String device) {
		JsonObject user = mUsersByDevice.get(device);
		return user != null && user.get("username").equals(
				report.getAsJsonObject("user").get("username"));
	}

	private JsonObject report(String id) {
		for (JsonObject report : mReports) {
			if (report.get("id").getAsString().equals(id)) {
				return report;
			}
		}
		return null;
	}

	/**
	 * The items of the feeds whose ids are listed, newest first; of every feed when none is.
	 */
	private JsonArray feedItems(String ids) {
		List<String> wanted = ids == null || ids.isEmpty() ? null : Arrays.asList(ids.split(","));
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement item : mFeedItems) {
			if (wanted == null || wanted.contains(item.getAsJsonObject().get("feed_id").getAsString())) {
				items.add(item.getAsJsonObject());
			}
		}
		items.sort((a, b) -> b.get("publication_date").getAsString()
				.compareTo(a.get("publication_date").getAsString()));
		JsonArray result = new JsonArray();
		items.forEach(result::add);
		return result;
	}

	/**
	 * One page of the list, with the full URL of the next page, or null on the last one.
	 */
	private JsonObject page(HttpExchange exchange, JsonArray all, int size) {
		String query = exchange.getRequestURI().getRawQuery();
		String pageParam = param(query, "page");
		int page = pageParam == null ? 1 : Integer.parseInt(pageParam);
		JsonArray results = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			results.add(all.get(i));
		}
		JsonObject answer = new JsonObject();
		if (page * size < all.size()) {
			String rest = query == null ? "" : PAGE.matcher(query).replaceAll("");
			answer.addProperty("next", (exchange instanceof HttpsExchange ? "https://" : "http://")
					+ exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath()
					+ "?" + (rest.isEmpty() ? "" : rest + "&") + "page=" + (page + 1));
		} else {
			answer.add("next", null);
		}
		answer.add("results", results);
		return answer;
	}

	private static void copyFields(JsonObject from, JsonObject to) {
		for (String field : new String[] {"departure", "destination", "airline", "plane_type",
				"seat_number", "class_type", "body"}) {
			if (from.has(field)) {
				to.add(field, from.get(field));
			}
		}
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static JsonObject json(byte[] body) {
		return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static JsonObject status(String status) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", status);
		return answer;
	}

	private static JsonObject error(String detail) {
		JsonObject answer = new JsonObject();
		answer.addProperty("detail", detail);
		return answer;
	}

	private static void send(HttpExchange exchange, int code, JsonElement json) throws IOException {
		if (json == null) {
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
	}
}
