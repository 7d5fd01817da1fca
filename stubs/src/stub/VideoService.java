/*
 * Stand-in for the online video service that TubeAPI speaks to, which can't be had here. A small
 * HTTP server on 127.0.0.1 that the JVM's HTTP proxy setting points at; it routes by path. Every
 * answer is computed from the catalog file (stubs/catalog.tsv) and the request: device
 * registration, signed API requests (feeds, search, categories, sources), thumbnails it draws,
 * video files it makes from the id (with Range requests), and files under /sample/.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class VideoService {
	static final String MEDIA = "http://media.videoservice.example";

	static class Video {
		String id, title, author, category, description;
		int duration, ageHours;
		double rating;
		long views;
		boolean featured;
	}

	private final List<Video> catalog = new ArrayList<>();
	private final Map<String, byte[]> devices = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final long started = System.currentTimeMillis();
	private HttpServer server;
	/** Range headers of file requests, in the order they came. */
	public final List<String> ranges = new CopyOnWriteArrayList<>();
	/** While set, a file answer stops after its first holdAfter bytes until the latch opens. */
	public volatile CountDownLatch hold;
	/** 64 KB unless a test needs the whole answer held (0). */
	public volatile int holdAfter = 65536;
	/** While set, a file answer breaks off after its first holdAfter bytes, as a dropped line does. */
	public volatile boolean drop;
	/** While set, a file answer comes in chunks, with no length. */
	public volatile boolean chunked;
	/** Above 0, a file answer has this many bytes: the file's own, then zeros. */
	public volatile int size;

	public static VideoService start(File catalogFile) throws IOException {
		VideoService service = new VideoService();
		for (String line : Files.readAllLines(catalogFile.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\t");
			Video v = new Video();
			v.id = f[0];
			v.title = f[1];
			v.author = f[2];
			v.category = f[3];
			v.duration = Integer.parseInt(f[4]);
			v.rating = Double.parseDouble(f[5]);
			v.views = Long.parseLong(f[6]);
			v.ageHours = Integer.parseInt(f[7]);
			v.featured = "1".equals(f[8]);
			v.description = f[9];
			service.catalog.add(v);
		}
		service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.server.createContext("/", service::handle);
		service.server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "video-service-stub");
			t.setDaemon(true);
			return t;
		}));
		service.server.start();
		return service;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public int deviceCount() {
		return devices.size();
	}

	/** The bytes the service serves as the file of a video id, or under /sample/, for a name. */
	public static byte[] fileBytes(String name) {
		int size = 200_000 + (name.hashCode() & 0xffff) * 2;
		byte[] bytes = new byte[size];
		int x = name.hashCode();
		for (int i = 0; i < size; i++) {
			x = x * 1103515245 + 12345;
			bytes[i] = (byte) (x >>> 16);
		}
		return bytes;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getRawPath();
			Map<String, String> query = parse(uri.getRawQuery());
			if (path.equals("/api/device")) {
				register(exchange, query);
			} else if (path.startsWith("/api/")) {
				if (!signed(path, uri.getRawQuery(), query)) {
					send(exchange, 401, "text/plain", "unknown device or bad signature".getBytes());
				} else {
					api(exchange, path.substring(5), query);
				}
			} else if (path.startsWith("/thumbs/") && find(name(path, ".png")) != null) {
				send(exchange, 200, "image/png", thumbnail(name(path, ".png")));
			} else if ((path.startsWith("/videos/") || path.startsWith("/files/"))
					&& find(name(path, ".mp4")) != null) {
				file(exchange, fileBytes(name(path, ".mp4")), "video/mp4");
			} else if (path.startsWith("/sample/")) {
				file(exchange, fileBytes(path.substring(8)), "application/octet-stream");
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes());
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes());
		} finally {
			exchange.close();
		}
	}

	private void register(HttpExchange exchange, Map<String, String> query) throws IOException {
		String date = query.getOrDefault("date", "");
		if (!date.matches("\\d{8}")) {
			send(exchange, 400, "text/plain", "date must be yyyyMMdd".getBytes());
			return;
		}
		byte[] key = new byte[20];
		random.nextBytes(key);
		String id = date + "-" + new BigInteger(64, random).toString(16);
		devices.put(id, key);
		JSONObject json = new JSONObject(Map.of("id", id, "key",
				Base64.getEncoder().encodeToString(key)));
		send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The request must end in &sig=, an HMAC-SHA1 of path and query before it, keyed by the device. */
	private boolean signed(String path, String rawQuery, Map<String, String> query) throws Exception {
		byte[] key = devices.get(query.getOrDefault("device", ""));
		int at = rawQuery == null ? -1 : rawQuery.lastIndexOf("&sig=");
		if (key == null || at < 0) {
			return false;
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		byte[] sig = mac.doFinal((path + "?" + rawQuery.substring(0, at)).getBytes(StandardCharsets.UTF_8));
		return String.format("%040x", new BigInteger(1, sig)).equals(rawQuery.substring(at + 5));
	}

	private void api(HttpExchange exchange, String call, Map<String, String> query) throws Exception {
		List<Video> videos;
		if (call.startsWith("sources/")) {
			Video v = find(call.substring(8));
			if (v == null) {
				send(exchange, 404, "text/plain", "no such video".getBytes());
			} else {
				json(exchange, new JSONObject().put("url", MEDIA + "/files/" + v.id + ".mp4"));
			}
			return;
		} else if (call.startsWith("feeds/")) {
			videos = feed(call.substring(6));
		} else if (call.equals("videos")) {
			videos = search(query.get("q"), query.get("category"), query.get("orderby"));
		} else {
			videos = null;
		}
		int maxAge = maxAge(query.get("time"));
		if (videos == null || maxAge == -1) {
			send(exchange, 400, "text/plain", "unknown feed, call or time".getBytes());
			return;
		}
		videos = videos.stream().filter(v -> v.ageHours <= maxAge).collect(Collectors.toList());
		int start = Integer.parseInt(query.getOrDefault("start-index", "1"));
		int max = Integer.parseInt(query.getOrDefault("max-results", "25"));
		JSONArray items = new JSONArray();
		for (int i = start - 1; i >= 0 && i < videos.size() && i < start - 1 + max; i++) {
			items.put(toJson(videos.get(i)));
		}
		json(exchange, new JSONObject().put("total", videos.size()).put("videos", items));
	}

	private List<Video> feed(String feed) {
		Comparator<Video> order;
		switch (feed) {
		case "top_rated":
			order = Comparator.comparingDouble((Video v) -> -v.rating);
			break;
		case "most_viewed":
			order = Comparator.comparingLong((Video v) -> -v.views);
			break;
		case "most_popular":
			order = Comparator.comparingDouble((Video v) -> -(double) v.views / (v.ageHours + 1));
			break;
		case "most_recent":
		case "recently_featured":
			order = Comparator.comparingInt((Video v) -> v.ageHours);
			break;
		default:
			return null;
		}
		return catalog.stream().filter(v -> v.featured || !feed.equals("recently_featured"))
				.sorted(order).collect(Collectors.toList());
	}

	/** Keyword (every word in title or description) and category filters; no orderby keeps catalog order. */
	private List<Video> search(String q, String category, String orderBy) {
		List<Video> found = new ArrayList<>();
		for (Video v : catalog) {
			String text = (v.title + " " + v.description).toLowerCase(Locale.ROOT);
			boolean match = category == null || v.category.equalsIgnoreCase(category);
			for (String word : q == null ? new String[0] : q.toLowerCase(Locale.ROOT).split("\\s+")) {
				match &= text.contains(word);
			}
			if (match) {
				found.add(v);
			}
		}
		if ("viewCount".equals(orderBy)) {
			found.sort(Comparator.comparingLong((Video v) -> -v.views));
		} else if ("rating".equals(orderBy)) {
			found.sort(Comparator.comparingDouble((Video v) -> -v.rating));
		} else if ("published".equals(orderBy)) {
			found.sort(Comparator.comparingInt((Video v) -> v.ageHours));
		} else if (orderBy != null) {
			return null;
		}
		return found;
	}

	/** Hours a time filter reaches back; no filter or all_time reach everything, -1 is unknown. */
	private static int maxAge(String time) {
		if (time == null || time.equals("all_time")) {
			return Integer.MAX_VALUE;
		}
		switch (time) {
		case "today":
			return 24;
		case "this_week":
			return 24 * 7;
		case "this_month":
			return 24 * 30;
		default:
			return -1;
		}
	}

	private JSONObject toJson(Video v) throws Exception {
		String published = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
				.format(started - v.ageHours * 3_600_000L);
		return new JSONObject().put("id", v.id).put("title", v.title)
				.put("description", v.description).put("duration", v.duration)
				.put("rating", v.rating).put("viewCount", v.views).put("publisher", v.author)
				.put("publishDate", published)
				.put("thumbnail", "http://img.videoservice.example/thumbs/" + v.id + ".png")
				.put("uri", MEDIA + "/videos/" + v.id + ".mp4")
				.put("webUri", "http://www.videoservice.example/watch?v=" + v.id);
	}

	/** A picture in a colour of its own for each video. */
	private static byte[] thumbnail(String id) throws IOException {
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
		g.fillRect(0, 0, 120, 90);
		g.setColor(Color.WHITE);
		g.fillPolygon(new int[] { 48, 48, 78 }, new int[] { 30, 60, 45 }, 3);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Answers "Range: bytes=N-" with 206 and the bytes from N on. */
	private void file(HttpExchange exchange, byte[] bytes, String type) throws Exception {
		if (size > 0) {
			bytes = Arrays.copyOf(bytes, size);
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null) {
			ranges.add(range);
			from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if (range != null) {
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
		}
		exchange.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : bytes.length - from);
		OutputStream out = exchange.getResponseBody();
		CountDownLatch latch = hold;
		int first = latch == null && !drop ? bytes.length - from : Math.min(holdAfter, bytes.length - from);
		out.write(bytes, from, first);
		out.flush();
		if (latch != null) {
			latch.await();
		}
		if (drop) {
			throw new IOException("dropped"); // the server then closes the connection
		}
		out.write(bytes, from + first, bytes.length - from - first);
		out.close();
	}

	private Video find(String id) {
		for (Video v : catalog) {
			if (v.id.equals(id)) {
				return v;
			}
		}
		return null;
	}

	private static String name(String path, String suffix) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : "";
	}

	private static Map<String, String> parse(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void json(HttpExchange exchange, JSONObject json) throws IOException {
		send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}
}
