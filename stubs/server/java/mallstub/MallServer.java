/*
 * Stand-in for the mall HTTP API the stylist app talks to (the real server cannot be had here).
 * Written from the app's own calls, not from any published server: com.sun.net.httpserver on
 * 127.0.0.1, state in memory (MallData) seeded from mall-seed.json. Requests reach it through the
 * JVM's HTTP proxy setting, so it serves by path whatever host the request line names.
 * This file: HTTP plumbing, request values, sessions, the wire format, files, and the test API.
 */
package mallstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MallServer {

	private static final String COOKIE = "PHPSESSID";
	private static final Pattern ARRAY_KEY = Pattern.compile("(.+)\\[\\d*\\]");

	private final HttpServer http;
	private volatile MallData data;
	private final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> mobile
	private final byte[] apk = makeApk();
	private volatile String failing; // method or path answered with HTTP 500

	private MallServer(int port, JsonObject seed) throws IOException {
		data = new MallData(seed);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "mall-stand-in");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts a stand-in on 127.0.0.1 (port 0: a free one), seeded from /mall-seed.json. */
	public static MallServer start(int port) throws IOException {
		return new MallServer(port, loadSeed(null));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code made for the mobile, or null. */
	public String smsCode(String mobile) {
		synchronized (data) {
			return data.lastCodes.get(mobile);
		}
	}

	/** Changes the published update JSON (v and forced_update). */
	public void setVersion(String v, int forcedUpdate) {
		synchronized (data) {
			data.setVersion(v, forcedUpdate);
		}
	}

	/** Puts the state back to the seed and forgets every session. */
	public void reset() throws IOException {
		data = new MallData(loadSeed(null));
		sessions.clear();
		failing = null;
	}

	/** Answers requests for the API method (or path) with HTTP 500 until reset; null ends it. */
	public void fail(String methodOrPath) {
		failing = methodOrPath;
	}

	/** Forgets every session, as a newly started stand-in would. */
	public void newSessions() {
		sessions.clear();
	}

	public JsonObject order(String orderId) {
		synchronized (data) {
			JsonObject o = data.orders.get(orderId);
			return o == null ? null : o.deepCopy();
		}
	}

	public JsonObject user(String mobile) {
		synchronized (data) {
			MallData.Member m = data.members.get(mobile);
			return m == null ? null : m.profile.deepCopy();
		}
	}

	public JsonObject stylist(String mobile) {
		synchronized (data) {
			MallData.Member m = data.members.get(mobile);
			return m == null || m.stylist == null ? null : m.stylist.deepCopy();
		}
	}

	public JsonObject product(int productId) {
		synchronized (data) {
			JsonObject p = data.products.get(String.valueOf(productId));
			return p == null ? null : p.deepCopy();
		}
	}

	public JsonArray accounts(String mobile) {
		synchronized (data) {
			return data.members.get(mobile).accounts.deepCopy();
		}
	}

	/** The stylist's set hours: "yyyy-MM-dd HH" -> 1 can reserve / 2 rest. */
	public JsonObject times(String mobile) {
		synchronized (data) {
			JsonObject o = new JsonObject();
			data.members.get(mobile).times.forEach(o::addProperty);
			return o;
		}
	}

	/** The stylist's services: product id -> 0 under review / 1 online / 2 offline. */
	public JsonObject services(String mobile) {
		synchronized (data) {
			JsonObject o = new JsonObject();
			data.members.get(mobile).services.forEach(o::addProperty);
			return o;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		MallServer s = new MallServer(port, loadSeed(args.length > 1 ? args[1] : null));
		System.out.println("mall stand-in listening on 127.0.0.1:" + s.port());
		try {
			Thread.currentThread().join(); // keeps running until the process is killed
		} catch (InterruptedException e) {
			s.stop();
		}
	}

	private static JsonObject loadSeed(String file) throws IOException {
		InputStream in = file == null ? MallServer.class.getResourceAsStream("/mall-seed.json") : null;
		if (in == null) {
			Path p = Paths.get(file != null ? file : "stubs/server/data/mall-seed.json");
			if (file == null && !Files.exists(p)) {
				p = Paths.get("data/mall-seed.json");
			}
			in = Files.newInputStream(p);
		}
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals(failing)) {
				send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals("/user/mobile") || path.equals("/open/api")) {
				MallData.Req q = new MallData.Req();
				readParams(q, uri.getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
				if (failing != null && failing.equals(q.str("method"))) {
					send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String sid = sessionId(ex);
				JsonObject out;
				synchronized (data) {
					q.me = sid == null ? null : data.members.get(sessions.get(sid));
					if (path.equals("/user/mobile")) {
						MallData.Member[] who = new MallData.Member[1];
						out = data.userMobile(q, who);
						if (who[0] != null) {
							String id = UUID.randomUUID().toString().replace("-", "");
							sessions.put(id, who[0].mobile());
							ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
						}
					} else {
						out = data.api(q);
						if ("mall.user.logout".equals(q.str("method")) && sid != null) {
							sessions.remove(sid);
						}
					}
				}
				send(ex, 200, "application/json; charset=utf-8", wire(out));
			} else if (path.equals("/app/stylist/dist/StylistApp.json") || path.equals("/upload/mys-app.json")) {
				JsonObject v;
				synchronized (data) {
					v = data.version.deepCopy();
				}
				send(ex, 200, "application/json; charset=utf-8", wire(v));
			} else if (path.equals("/app/stylist/dist/StylistApp.apk") || path.equals(apkPath())) {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else {
				byte[] file;
				synchronized (data) {
					file = data.file(path.startsWith("/upload/") ? path.substring(7) : path);
				}
				if (file == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, MallData.imageType(path), file);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private String apkPath() {
		synchronized (data) {
			JsonArray list = data.version.getAsJsonArray("list");
			return list == null || list.size() == 0 ? "" : URI.create(list.get(0).getAsJsonObject().get("url").getAsString()).getPath();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	private static String sessionId(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	/** Compact JSON with every character above 0x7F written as a lower-case \\uXXXX escape. */
	static byte[] wire(JsonElement json) {
		String s = MallData.GSON.toJson(json);
		StringBuilder b = new StringBuilder(s.length() + 64);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0x7F) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}

	// ---------------------------------------------------------------- request values

	/** Query, urlencoded form, multipart fields/files and JSON body, merged into q.p / q.files. */
	static void readParams(MallData.Req q, String rawQuery, String contentType, byte[] body) {
		addForm(q.p, rawQuery);
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (body.length == 0) {
			return;
		}
		if (type.startsWith("multipart/form-data")) {
			readMultipart(q, contentType, body);
		} else if (type.startsWith("application/json")) {
			JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			if (json.isJsonObject()) {
				json.getAsJsonObject().entrySet().forEach(e -> q.p.add(e.getKey(), e.getValue()));
			}
		} else {
			addForm(q.p, new String(body, StandardCharsets.UTF_8));
		}
	}

	private static void addForm(JsonObject p, String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			add(p, URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	/** "k[]" / "k[0]" and repeated keys collect into an array under k. */
	private static void add(JsonObject p, String key, String value) {
		Matcher m = ARRAY_KEY.matcher(key);
		boolean array = m.matches();
		String k = array ? m.group(1) : key;
		JsonElement old = p.get(k);
		if (old == null) {
			if (array) {
				JsonArray a = new JsonArray();
				a.add(value);
				p.add(k, a);
			} else {
				p.addProperty(k, value);
			}
		} else if (old.isJsonArray()) {
			old.getAsJsonArray().add(value);
		} else {
			JsonArray a = new JsonArray();
			a.add(old);
			a.add(new JsonPrimitive(value));
			p.add(k, a);
		}
	}

	private static void readMultipart(MallData.Req q, String contentType, byte[] body) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!bm.find()) {
			return;
		}
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next - 2; // CRLF before the next delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < end) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
				String name = attr(head, "name");
				String fileName = attr(head, "filename");
				if (name != null && fileName != null) {
					q.files.put(name, content);
					q.fileNames.put(name, fileName);
				} else if (name != null) {
					add(q.p, name, new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static String attr(String head, String name) {
		Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** The published "apk": a small unsigned zip made in memory. */
	private static byte[] makeApk() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write("<manifest package=\"com.ellano.stylist\"/>".getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry("classes.dex"));
				byte[] filler = new byte[4096];
				new Random(7).nextBytes(filler);
				zip.write(filler);
				zip.closeEntry();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
