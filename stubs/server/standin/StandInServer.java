package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's content, mall, upload, push and sign-in servers (every *.example host
 * of the app, mapped to 127.0.0.1 by stubs/hosts). One process answers all of them: it dispatches
 * on the path and the "action" parameter (query string or form field) and ignores the host.
 * Content is seeded from stubs/data.json; what the app posts (comments, sign-ups, praises,
 * uploads, feedback, shares, shop statistics, usage time, registrations, bindings) is kept in
 * memory and shows up in later lists and counts. Images come from the placeholders in stubs/img.
 * Port: system property standin.port (default 80); data folder: standin.dir (default "stubs").
 * <p>
 * HTTP is served from a plain socket loop (JDK only) rather than com.sun.net.httpserver, because
 * the app sends query strings with raw UTF-8 bytes (e.g. city=北京市), which that server rejects
 * with 400 while the real servers accept them.
 */
public class StandInServer {
	private static StandInServer running;

	private final ServerSocket socket;
	private final ExecutorService pool;
	private final File dir;
	private final long started = System.currentTimeMillis();

	private final Map<String, Object> version;
	private final Map<String, Object> welcome;
	private final Map<String, Object> push;
	private final List<Map<String, Object>> parts, articles, photos, shops, cities, accounts, posts;
	private final List<Map<String, Object>> pinglun;
	private final Map<String, List<Map<String, Object>>> comments = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, List<Map<String, Object>>> shopComments = new HashMap<String, List<Map<String, Object>>>();

	private final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> signups = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> shares = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> shopLogs = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> appTimes = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> binds = new ArrayList<Map<String, Object>>();
	private final Map<String, Integer> signIns = new HashMap<String, Integer>();
	private final Map<String, String> shortIds = new HashMap<String, String>();
	private final Set<String> pushedTo = new HashSet<String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private int nextUid = 10001;
	private int nextPhotoId = 7101;
	private int nextPostId = 9201;
	private byte[] welcomeZip;

	/** Starts the server once per JVM and returns it (later calls return the running one). */
	public static synchronized StandInServer start() throws IOException {
		if (running == null || running.socket.isClosed()) {
			// Robolectric loads this class once per sandbox, but the port is one: the server of another
			// class loader gives way. Its socket is kept where every loader sees it, the system properties.
			Object other = System.getProperties().get("standin.socket");
			if (other instanceof ServerSocket) {
				((ServerSocket) other).close();
			}
			// Up to 21 tries, 100 ms apart, so a port still held by a just-closed socket has about
			// two seconds to free up.
			for (int tries = 0; running == null || running.socket.isClosed(); tries++) {
				try {
					running = new StandInServer(Integer.parseInt(System.getProperty("standin.port", "80")),
							new File(System.getProperty("standin.dir", "stubs")));
				} catch (java.net.BindException e) {
					// the closed socket may release the port a moment later
					if (tries == 20) {
						throw e;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException stop) {
						throw e;
					}
				}
			}
			System.getProperties().put("standin.socket", running.socket);
		}
		return running;
	}

	/** Stops the server; a later start() builds a fresh one from the data file. */
	public void stop() {
		synchronized (StandInServer.class) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed: nothing left to release
			}
			pool.shutdownNow();
			if (running == this) {
				running = null;
			}
		}
	}

	/** Runs the server by itself: {@code java standin.StandInServer [port]}. */
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("standin.port", args[0]);
		}
		StandInServer s = start();
		System.out.println("stand-in server on 127.0.0.1:" + s.port() + ", data " + s.dir.getAbsolutePath());
		// The serving threads are daemons (so tests' JVMs can end); the launcher waits until killed.
		Thread.currentThread().join();
	}

	@SuppressWarnings("unchecked")
	private StandInServer(int port, File dir) throws IOException {
		this.dir = dir;
		Map<String, Object> d = (Map<String, Object>) Json.parse(
				new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
		version = (Map<String, Object>) d.get("version");
		welcome = (Map<String, Object>) d.get("welcome");
		push = (Map<String, Object>) d.get("push");
		parts = (List<Map<String, Object>>) d.get("parts");
		articles = (List<Map<String, Object>>) d.get("articles");
		photos = (List<Map<String, Object>>) d.get("photos");
		shops = (List<Map<String, Object>>) d.get("shops");
		cities = (List<Map<String, Object>>) d.get("cities");
		accounts = (List<Map<String, Object>>) d.get("weibo");
		posts = (List<Map<String, Object>>) d.get("posts");
		pinglun = (List<Map<String, Object>>) d.get("pinglun");
		// Seeded weibo times are "minutes ago" from start; stored as absolute times.
		for (Map<String, Object> p : posts) {
			// A seeded "ago" of 90 becomes started minus 5,400,000 ms.
			p.put("time", started - num(p.remove("ago")) * 60000L);
			for (Map<String, Object> c : (List<Map<String, Object>>) p.get("comments")) {
				c.put("time", started - num(c.remove("ago")) * 60000L);
			}
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) d.get("comments")).entrySet()) {
			for (List<Object> c : (List<List<Object>>) e.getValue()) {
				commentsOf(e.getKey()).add(map("name", c.get(0), "content", c.get(1), "adddate", c.get(2)));
			}
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) d.get("shopcomments")).entrySet()) {
			for (List<Object> c : (List<List<Object>>) e.getValue()) {
				shopCommentsOf(e.getKey()).add(map("name", c.get(0), "content", c.get(1),
						"pf", String.valueOf(c.get(2)), "adddate", c.get(3)));
			}
		}
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		pool = Executors.newFixedThreadPool(9, r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		pool.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket c = socket.accept();
					pool.execute(() -> serve(c));
				} catch (IOException e) {
					// the socket was closed by stop()
				}
			}
		});
	}

	// ---------------------------------------------------------------- accessors for tests

	public int port() {
		return socket.getLocalPort();
	}

	/** Every request served so far, as "METHOD host path?query". */
	public List<String> requests() {
		return snapshot(requests);
	}

	/** Comments of an article, picture group or photo (id), newest first. */
	public synchronized List<Map<String, Object>> comments(String id) {
		return snapshot(commentsOf(id));
	}

	/** Comments of a shop, newest first. */
	public synchronized List<Map<String, Object>> shopComments(String id) {
		return snapshot(shopCommentsOf(id));
	}

	/** Questions posted with action=pinglun (xunquanbaodian / jiankangshouce), newest first. */
	public synchronized List<Map<String, Object>> pinglun() {
		return snapshot(pinglun);
	}

	public synchronized List<Map<String, Object>> users() {
		return snapshot(users);
	}

	public synchronized List<Map<String, Object>> signups() {
		return snapshot(signups);
	}

	public synchronized List<Map<String, Object>> feedback() {
		return snapshot(feedback);
	}

	public synchronized List<Map<String, Object>> shares() {
		return snapshot(shares);
	}

	public synchronized List<Map<String, Object>> shopLogs() {
		return snapshot(shopLogs);
	}

	public synchronized List<Map<String, Object>> appTimes() {
		return snapshot(appTimes);
	}

	public synchronized List<Map<String, Object>> binds() {
		return snapshot(binds);
	}

	/** The photo feed, newest first (uploads included). */
	public synchronized List<Map<String, Object>> photos() {
		return snapshot(photos);
	}

	public synchronized int signIns(String id) {
		return signIns.containsKey(id) ? signIns.get(id) : 0;
	}

	/** Sets the latest app version the update check announces. */
	public synchronized void setVersion(String v) {
		version.put("version", v);
	}

	private static <T> List<T> snapshot(List<T> l) {
		synchronized (l) {
			return new ArrayList<T>(l);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static final Map<Integer, String> REASONS = new HashMap<Integer, String>();
	static {
		REASONS.put(200, "OK");
		REASONS.put(302, "Found");
		REASONS.put(400, "Bad Request");
		REASONS.put(404, "Not Found");
		REASONS.put(500, "Internal Server Error");
	}

	/** One answer: status, content type, body and an optional redirect. */
	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		String location;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** Serves one connection: one request, then "Connection: close". */
	private void serve(Socket c) {
		try {
			c.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(c.getInputStream());
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			// Header names are lower-cased, so lookups ignore case as HTTP requires; a repeated
			// header keeps only its last value.
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int k = h.indexOf(':');
				headers.put(h.substring(0, k).trim().toLowerCase(), h.substring(k + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				// Apache HttpClient and curl wait for this before they send the body.
				c.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				c.getOutputStream().flush();
			}
			byte[] body;
			if (headers.containsKey("content-length")) {
				body = new byte[Integer.parseInt(headers.get("content-length"))];
				for (int n = 0; n < body.length;) {
					int r = in.read(body, n, body.length - n);
					if (r < 0) {
						throw new IOException("short body");
					}
					n += r;
				}
			} else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				// Reading stops at the zero-size chunk, and trailer fields after it are left
				// unread; the connection closes after the reply anyway.
				for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
					for (int i = 0; i < n; i++) {
						b.write(in.read());
					}
				}
				body = b.toByteArray();
			} else {
				body = new byte[0];
			}
			// Unlike the HTTP/1.1 default of persistent connections, every reply says "Connection:
			// close" and the socket is closed afterwards.
			Reply r = respond(line[0], line.length > 1 ? line[1] : "/", headers, body);
			StringBuilder h = new StringBuilder("HTTP/1.1 ").append(r.status).append(' ').append(REASONS.get(r.status))
					.append("\r\nContent-Type: ").append(r.type).append("\r\nContent-Length: ").append(r.body.length)
					.append("\r\nConnection: close\r\n");
			if (r.location != null) {
				h.append("Location: ").append(r.location).append("\r\n");
			}
			OutputStream out = c.getOutputStream();
			out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			// A HEAD reply keeps the Content-Length of the body it leaves out, as HTTP specifies.
			if (!"HEAD".equals(line[0])) {
				out.write(r.body);
			}
			out.flush();
		} catch (Exception e) {
			// a client that went away or sent garbage: only this connection is affected
		} finally {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to release
			}
		}
	}

	/** A header line read as ISO-8859-1, so raw UTF-8 bytes survive for decode(). */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int ch = in.read(); ch != '\n'; ch = in.read()) {
			if (ch < 0) {
				throw new IOException("connection closed");
			}
			if (ch != '\r') {
				b.append((char) ch);
			}
		}
		return b.toString();
	}

	private Reply respond(String method, String target, Map<String, String> headers, byte[] body) {
		try {
			if (target.startsWith("http://")) {
				target = target.substring(target.indexOf('/', 7) < 0 ? target.length() : target.indexOf('/', 7));
			}
			int q = target.indexOf('?');
			String query = q < 0 ? null : target.substring(q + 1);
			String path = decode(q < 0 ? target : target.substring(0, q));
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			form(query, p);
			String ct = headers.get("content-type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				multipart(body, ct, p, files);
			} else if (body.length > 0) {
				// Form fields in the body are parsed after the query, so a body field replaces a
				// query field of the same name.
				form(new String(body, StandardCharsets.ISO_8859_1), p);
			}
			String host = headers.containsKey("host") ? headers.get("host") : "localhost";
			requests.add(method + " " + host + decode(target));
			synchronized (this) {
				// Routing holds the server's lock, so the handlers need none of their own.
				return route(path, p, files, host);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Parses "a=1&b=2" (percent-encoded UTF-8, or raw UTF-8 bytes read as ISO-8859-1) into p. */
	private static void form(String s, Map<String, String> p) {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int eq = kv.indexOf('=');
			p.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				b.write(' ');
			} else if (c <= 0xff) {
				// A raw UTF-8 byte arrives as one char of 0x00..0xff, because readLine reads
				// ISO-8859-1, so it is written back as that byte. For example, the three bytes of
				// "北" come in as three chars, leave as three bytes and decode back to "北".
				b.write(c);
			} else {
				byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				b.write(u, 0, u.length);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Splits a multipart/form-data body into text fields (p) and file parts (files). */
	private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim();
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, sep, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			// The two bytes before the next boundary are the CRLF that belongs to the delimiter,
			// so they are left out of the part's data.
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) {
					files.put(name, data);
				} else {
					p.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(int status, String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title><style>"
				+ "body{margin:8px;line-height:1.6}img{max-width:100%}.by{color:#888;font-size:80%}</style></head><body>"
				+ body + "</body></html>";
		return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** {"code": code, "msg": msg} */
	private static Reply result(String code, String msg) {
		return json(map("code", code, "msg", msg));
	}

	// ---------------------------------------------------------------- dispatch

	private Reply route(String path, Map<String, String> p, Map<String, byte[]> files, String host) throws Exception {
		String lower = path.toLowerCase();
		if (lower.matches(".*\\.(png|jpe?g|gif)")) {
			return image(path);
		}
		if (lower.endsWith(".zip")) {
			return new Reply(200, "application/zip", welcomeZip());
		}
		if (lower.endsWith("/bind_v2.php")) {
			return bind(p, host);
		}
		if (lower.endsWith("/bind_ok.php")) {
			return html(200, "绑定成功", "<h3>绑定成功</h3><p>" + esc(val(p, "username")) + "</p>");
		}
		if (lower.endsWith("/zipai.php")) {
			return upload(p, files);
		}
		if (lower.endsWith("/subscribe.html")) {
			return subscribe();
		}
		if (lower.endsWith("/buy.php")) {
			return buy(val(p, "id"));
		}
		if (lower.endsWith(".php")) {
			return action(val(p, "action"), p, host);
		}
		return html(404, "404", "<p>页面不存在</p>");
	}

	private Reply action(String a, Map<String, String> p, String host) throws Exception {
		String id = val(p, "id");
		switch (a) {
		case "welcome": {
			String last = String.valueOf(welcome.get("lastupdate"));
			// Both sides are read with num, so a missing or non-numeric lastupdate counts as 0;
			// any seeded value above 0 then gives code 1.
			if (num(val(p, "lastupdate")) < num(last)) {
				return json(map("code", "1", "lastupdate", last, "url", welcome.get("url")));
			}
			return result("0", "已是最新");
		}
		case "register": {
			String uid = String.valueOf(nextUid++);
			users.add(map("uid", uid, "pid", val(p, "pid"), "platform", val(p, "platform"),
					"mobile", val(p, "mobile"), "adddate", now()));
			return json(map("code", "1", "uid", uid));
		}
		case "partlist": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> x : parts) {
				l.add(map("part_type", x.get("part_type"), "part_name", x.get("part_name"), "part_sa", x.get("part_sa")));
			}
			return json(map("list", l));
		}
		case "update":
			return json(map("code", "1", "version", version.get("version"),
					"url", "http://" + host + version.get("url"), "des", version.get("des")));
		case "push": {
			// Each user gets the current message once; later asks answer "nothing new".
			String key = push.get("id") + "/" + val(p, "uid");
			if (pushedTo.add(key)) {
				return json(map("code", "1", "id", push.get("id"), "title", push.get("title"), "des", push.get("des")));
			}
			return result("0", "没有新消息");
		}
		case "home": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : articles) {
				if (x.containsKey("home")) {
					l.add(x);
				}
			}
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> x : page(l, p)) {
				Map<String, Object> m = item(x);
				if (x.containsKey("qiandao")) {
					m.put("qiandao", x.get("qiandao"));
				}
				out.add(m);
			}
			return json(map("list", out));
		}
		case "list":
		case "zhuanlanlist":
			return articleList("list".equals(a) ? val(p, "sa") : a, p);
		case "cover": {
			// The list of a "zhuliugou" breed: its articles, headed by the breed itself.
			Map<String, Object> head = article(id);
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : articles) {
				if (id.equals(x.get("cover"))) {
					l.add(x);
				}
			}
			Map<String, Object> r = map("list", items(page(l, p)));
			if (head != null) {
				r.put("head", head(head));
			}
			return json(r);
		}
		case "picture": {
			Map<String, Object> g = article(val(p, "gid"));
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			if (g != null) {
				List<Object> caps = pics(g);
				for (int i = 0; i < caps.size(); i++) {
					l.add(map("id", g.get("id") + "" + (i + 1), "title", g.get("title"), "des", caps.get(i),
							"icon", "/img/pic/" + g.get("id") + "_" + (i + 1) + ".jpg"));
				}
			}
			return json(map("list", page(l, p)));
		}
		case "weibolist": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> x : page(accounts, p)) {
				l.add(map("id", x.get("id"), "name", x.get("name"), "text", x.get("text"),
						"profile_image_url", "http://" + host + "/img/face/weibo" + x.get("id") + ".png",
						"followers_count", x.get("followers_count"), "friends_count", x.get("friends_count"),
						"statuses_count", postsOf(String.valueOf(x.get("id"))).size()));
			}
			return json(map("list", l));
		}
		case "zipailist": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> x : page(photos, p)) {
				l.add(map("id", x.get("id"), "title", x.get("title"), "des", x.get("des"),
						"icon", "/upload/zipai/" + x.get("id") + ".jpg", "topcount", x.get("topcount"),
						"zipaicount", commentsOf(String.valueOf(x.get("id"))).size(), "width", x.get("width"),
						"height", x.get("height"), "face", x.get("face"), "adddate", x.get("adddate")));
			}
			return json(map("list", l));
		}
		case "shoplist": {
			String city = norm(val(p, "city"));
			String sa = val(p, "sa");
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : shops) {
				String c = norm(String.valueOf(x.get("city")));
				// a city's shops, or a district's (重庆市渝中区, 朝阳区): those whose address holds it
				if (sa.equals(x.get("sa")) && !c.isEmpty()
						&& (city.endsWith(c) || !city.isEmpty() && norm(str(x, "shopaddr")).contains(city))) {
					l.add(x);
				}
			}
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> x : page(l, p)) {
				out.add(shop(x));
			}
			return json(map("list", out));
		}
		case "commentcount":
			return json(map("code", "1", "count", commentsOf(id).size()));
		case "plcount":
			return json(map("code", "1", "count", pinglun.size()));
		case "shopplcount":
			return json(map("code", "1", "count", shopCommentsOf(id).size()));
		case "commentlist":
			return json(map("list", page(commentsOf(id), p)));
		case "pllist":
			return json(map("list", page(pinglun, p)));
		case "shoppllist":
			return json(map("list", page(shopCommentsOf(id), p)));
		case "qiandao": {
			Map<String, Object> x = article(id);
			if (x == null || !x.containsKey("qiandao")) {
				return result("0", "该文章没有签到活动");
			}
			signIns.put(id, signIns(id) + 1);
			return result("1", "签到成功");
		}
		case "article":
		case "zhuanlan":
			return articlePage(article(id), val(p, "fontsize"), host);
		case "wzpl": {
			String content = val(p, "content").trim();
			if (id.isEmpty() || content.isEmpty()) {
				return result("0", id.isEmpty() ? "缺少文章编号" : "评论内容不能为空");
			}
			commentsOf(id).add(0, map("name", or(val(p, "name"), "游客"), "content", content, "adddate", now()));
			return result("1", "评论成功");
		}
		case "pinglun": {
			String pl = val(p, "pl").trim();
			if (pl.isEmpty()) {
				return result("0", "内容不能为空");
			}
			pinglun.add(0, map("zz", or(val(p, "zz"), "游客"), "pl", pl, "adddate", now(), "hf", "", "update", ""));
			return result("1", "提交成功，请等待回复");
		}
		case "shoppl": {
			int pf = (int) num(val(p, "pf"));
			String content = val(p, "content").trim();
			if (findShop(id) == null || pf < 1 || pf > 5 || content.isEmpty()) {
				return result("0", content.isEmpty() ? "评论内容不能为空" : "请评分");
			}
			shopCommentsOf(id).add(0, map("name", or(val(p, "name"), "匿名"), "content", content,
					"pf", String.valueOf(pf), "adddate", now()));
			return result("1", "评论成功");
		}
		case "baoming": {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "xm", "dh", "ggxm", "ln", "pz", "td" }) {
				if (val(p, k).trim().isEmpty()) {
					return result("0", "请填写完整的报名信息");
				}
				m.put(k, val(p, k).trim());
			}
			m.put("adddate", now());
			signups.add(m);
			return result("1", "报名成功，第" + signups.size() + "位");
		}
		case "topzipai": {
			Map<String, Object> x = find(photos, val(p, "aid"));
			if (x == null) {
				return result("0", "照片不存在");
			}
			x.put("topcount", num(x.get("topcount")) + 1);
			return json(map("code", "1", "topcount", x.get("topcount")));
		}
		case "shoplog":
			return shoplog(p);
		case "apptime": {
			List<?> l;
			try {
				l = (List<?>) Json.parse(val(p, "data"));
			} catch (RuntimeException e) {
				return result("0", "数据格式错误");
			}
			for (Object o : l) {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = new LinkedHashMap<String, Object>((Map<String, Object>) o);
				m.put("uid", val(p, "uid"));
				m.put("pid", val(p, "pid"));
				appTimes.add(m);
			}
			return result("1", "已记录" + l.size() + "条");
		}
		case "feedback": {
			String content = val(p, "content").trim();
			String email = val(p, "email").trim();
			if (content.isEmpty() || (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
				return result("0", content.isEmpty() ? "反馈内容不能为空" : "邮箱格式不正确");
			}
			feedback.add(map("content", content, "email", email, "uid", val(p, "uid"), "adddate", now()));
			return result("1", "感谢您的反馈");
		}
		case "shortid": {
			if (id.isEmpty()) {
				return result("0", "缺少编号");
			}
			String s = shortIds.get(id);
			if (s == null) {
				// 46656 is 36 to the power 3, so the first short id is "1000" in base 36, the next
				// "1001". The same id keeps its value on each later call.
				s = Integer.toString(46656 + shortIds.size(), 36);
				shortIds.put(id, s);
			}
			return json(map("code", "1", "shortid", s));
		}
		case "share":
			return share(p);
		case "weibo_user": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> x : page(postsOf(val(p, "uid")), p)) {
				l.add(map("id", x.get("id"), "name", accountName(x), "text", x.get("text"),
						"pic", picUrl(x, host), "created_at", time(x.get("time"))));
			}
			return json(map("list", l));
		}
		case "weibo_info": {
			Map<String, Object> x = find(posts, id);
			if (x == null) {
				return result("0", "微博不存在");
			}
			List<Object> cs = new ArrayList<Object>();
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> seed = (List<Map<String, Object>>) x.get("comments");
			for (Map<String, Object> c : seed) {
				cs.add(map("name", c.get("name"), "text", c.get("text"), "created_at", time(c.get("time"))));
			}
			return json(map("id", x.get("id"), "user", accountName(x), "text", x.get("text"),
					"pic", picUrl(x, host), "created_at", time(x.get("time")), "comments", cs));
		}
		case "get.regeo":
			return regeo(val(p, "region"));
		default:
			return result("0", "未知的操作: " + a);
		}
	}

	// ---------------------------------------------------------------- content

	private Map<String, Object> article(String id) {
		return find(articles, id);
	}

	private static Map<String, Object> find(List<Map<String, Object>> l, String id) {
		for (Map<String, Object> x : l) {
			if (String.valueOf(x.get("id")).equals(id)) {
				return x;
			}
		}
		return null;
	}

	/** A section's list: its head (if one is marked) and its other articles, paged. */
	private Reply articleList(String sa, Map<String, String> p) {
		Map<String, Object> head = null;
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : articles) {
			if (sa.equals(x.get("sa"))) {
				if (Boolean.TRUE.equals(x.get("head"))) {
					head = x;
				} else {
					l.add(x);
				}
			}
		}
		Map<String, Object> r = map("list", items(page(l, p)));
		if (head != null) {
			r.put("head", head(head));
		}
		return json(r);
	}

	private List<Object> items(List<Map<String, Object>> l) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> x : l) {
			out.add(item(x));
		}
		return out;
	}

	/** The list fields of an article; url, author and content only when it has them. */
	private static Map<String, Object> item(Map<String, Object> x) {
		Map<String, Object> m = map("id", x.get("id"), "title", x.get("title"), "des", x.get("des"),
				"icon", icon(x), "adddate", x.get("adddate"));
		for (String k : new String[] { "url", "author", "content" }) {
			if (x.containsKey(k)) {
				m.put(k, x.get(k));
			}
		}
		return m;
	}

	private static Map<String, Object> head(Map<String, Object> x) {
		return map("id", x.get("id"), "title", x.get("title"), "des", x.get("des"), "icon", icon(x),
				"url", x.containsKey("url") ? x.get("url") : "");
	}

	/** Picture groups show their first picture; other articles have their own cover. */
	private static String icon(Map<String, Object> x) {
		return x.containsKey("pics") ? "/img/pic/" + x.get("id") + "_1.jpg" : "/img/article/" + x.get("id") + ".jpg";
	}

	@SuppressWarnings("unchecked")
	private static List<Object> pics(Map<String, Object> x) {
		return x.containsKey("pics") ? (List<Object>) x.get("pics") : new ArrayList<Object>();
	}

	/** The article page (HTML): title, byline, paragraphs and its pictures, each linked to itself. */
	private Reply articlePage(Map<String, Object> x, String fontsize, String host) {
		if (x == null) {
			return html(404, "文章不存在", "<p>文章不存在或已删除</p>");
		}
		StringBuilder b = new StringBuilder();
		b.append("<div style=\"font-size:").append(fontPx(fontsize)).append("px\">");
		b.append("<h2>").append(esc(str(x, "title"))).append("</h2><p class=\"by\">");
		if (x.containsKey("author")) {
			b.append(esc(str(x, "author"))).append(" ");
		}
		b.append(esc(str(x, "adddate"))).append("</p>");
		List<String> imgs = new ArrayList<String>();
		List<Object> caps = pics(x);
		for (int i = 0; i < caps.size(); i++) {
			imgs.add("/img/pic/" + x.get("id") + "_" + (i + 1) + ".jpg");
		}
		if (imgs.isEmpty()) {
			imgs.add(icon(x));
		}
		String text = x.containsKey("body") ? str(x, "body") : str(x, "des");
		if (x.containsKey("content")) {
			text = str(x, "content") + "\n" + text;
		}
		String[] paras = text.split("\n");
		for (int i = 0; i < Math.max(paras.length, imgs.size()); i++) {
			if (i < imgs.size()) {
				String u = "http://" + host + imgs.get(i);
				b.append("<p><a href=\"").append(u).append("\"><img src=\"").append(u).append("\"/></a>");
				if (i < caps.size()) {
					b.append("<br/>").append(esc(String.valueOf(caps.get(i))));
				}
				b.append("</p>");
			}
			if (i < paras.length) {
				b.append("<p>").append(esc(paras[i])).append("</p>");
			}
		}
		if (x.containsKey("price")) {
			b.append("<p>价格：￥").append(esc(str(x, "price"))).append("</p>");
		}
		b.append("<p class=\"by\">评论 ").append(commentsOf(String.valueOf(x.get("id"))).size()).append("</p></div>");
		return html(200, str(x, "title"), b.toString());
	}

	/** set_text: a pixel size, a level 0..6 or a size word; empty means the middle size. */
	private static int fontPx(String f) {
		if (f.matches("\\d+")) {
			int n = Integer.parseInt(f);
			// Values up to 6 are levels, each 2 px above 14, so level 3 gives 20 px; larger
			// numbers are taken as pixel sizes, so "18" gives 18 px.
			return n <= 6 ? 14 + 2 * n : n;
		}
		if (f.contains("小") || f.startsWith("s")) {
			return 14;
		}
		if (f.contains("大") || f.startsWith("b") || f.startsWith("l")) {
			return 20;
		}
		return 16;
	}

	private Reply buy(String id) {
		Map<String, Object> x = article(id);
		Map<String, Object> s = findShop(id);
		if (x == null && s == null) {
			return html(404, "商品不存在", "<p>商品不存在或已下架</p>");
		}
		String title = x != null ? str(x, "title") : str(s, "shopname");
		String des = x != null ? str(x, "des") : str(s, "des") + "<br/>" + esc(str(s, "shopaddr"));
		String price = x != null && x.containsKey("price") ? "<p>￥" + esc(str(x, "price")) + "</p>" : "";
		return html(200, title, "<h2>" + esc(title) + "</h2><p>" + (x != null ? esc(des) : des) + "</p>" + price
				+ "<p><button>" + (x != null ? "立即购买" : "立即预约") + "</button></p>");
	}

	private Reply subscribe() {
		StringBuilder b = new StringBuilder("<h2>订阅栏目</h2><ul>");
		for (Map<String, Object> part : parts) {
			int n = 0;
			for (Map<String, Object> x : articles) {
				n += part.get("part_sa").equals(x.get("sa")) ? 1 : 0;
			}
			b.append("<li><label><input type=\"checkbox\" checked name=\"").append(part.get("part_sa")).append("\"/>")
					.append(esc(str(part, "part_name"))).append("</label> (").append(n).append(")</li>");
		}
		return html(200, "订阅", b.append("</ul>").toString());
	}

	// ---------------------------------------------------------------- shops and places

	private Map<String, Object> findShop(String id) {
		return find(shops, id);
	}

	private Map<String, Object> shop(Map<String, Object> x) {
		String id = String.valueOf(x.get("id"));
		List<Map<String, Object>> cs = shopCommentsOf(id);
		String pf = str(x, "shoppf");
		if (!cs.isEmpty()) {
			double sum = 0;
			for (Map<String, Object> c : cs) {
				sum += Double.parseDouble(String.valueOf(c.get("pf")));
			}
			// The format uses the JVM's default locale, so scores of 5 and 4 give "4.5", or "4,5"
			// under a locale with a decimal comma.
			pf = String.format("%.1f", sum / cs.size());
		}
		StringBuilder pics = new StringBuilder();
		for (int i = 1; i <= num(x.get("pics")); i++) {
			pics.append(i > 1 ? "," : "").append("/shop/").append(id).append("_").append(i).append(".jpg");
		}
		return map("id", id, "shopname", x.get("shopname"), "des", x.get("des"), "shoppf", pf,
				"shoptel", x.get("shoptel"), "icon", "/img/shop/" + id + ".png", "shopaddr", x.get("shopaddr"),
				"shopmap", x.get("shopmap"), "url", x.get("url"), "shopclass", x.get("shopclass"),
				"shoppic", pics.toString());
	}

	/** City names compare without the "市" suffix (北京市 = 北京). */
	private static String norm(String city) {
		return city.replace("市", "").trim();
	}

	private Reply shoplog(Map<String, String> p) {
		Map<?, ?> data;
		try {
			data = (Map<?, ?>) Json.parse(val(p, "data"));
		} catch (RuntimeException e) {
			return result("0", "数据格式错误");
		}
		List<?> l = (List<?>) data.get("list");
		for (Object o : l) {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = new LinkedHashMap<String, Object>((Map<String, Object>) o);
			m.put("uid", val(p, "uid"));
			m.put("mobile", val(p, "mobile"));
			m.put("pid", val(p, "pid"));
			shopLogs.add(m);
		}
		return result("1", "已记录" + l.size() + "条");
	}

	/** The nearest city of the table to "lng,lat". */
	private Reply regeo(String region) {
		String[] ll = region.split(",");
		double lng, lat;
		try {
			lng = Double.parseDouble(ll[0]);
			lat = Double.parseDouble(ll[1]);
		} catch (RuntimeException e) {
			return result("0", "坐标错误");
		}
		Map<String, Object> best = null;
		double bestD = Double.MAX_VALUE;
		for (Map<String, Object> c : cities) {
			double la1 = Math.toRadians(lat), la2 = Math.toRadians(dbl(c.get("lat")));
			double cos = Math.sin(la1) * Math.sin(la2)
					+ Math.cos(la1) * Math.cos(la2) * Math.cos(Math.toRadians(dbl(c.get("lng")) - lng));
			// Rounding can push the cosine just past ±1, where acos returns NaN, so it is clamped.
			// The angle times 6371, the mean Earth radius in km, gives the distance.
			double d = Math.acos(Math.max(-1, Math.min(1, cos)));
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		String city = str(best, "city");
		return json(map("code", "1", "list", Arrays.asList(map("province", map("name", best.get("province")),
				"city", map("name", city + "市"), "district", map("name", city),
				"distance", Math.round(bestD * 6371)))));
	}

	// ---------------------------------------------------------------- photos

	/** E25: keeps the photo and puts it at the top of the feed. */
	private Reply upload(Map<String, String> p, Map<String, byte[]> files) {
		byte[] img = files.get("filedata");
		if (val(p, "user").isEmpty()) {
			return json(map("code", 2, "msg", "请先绑定微博"));
		}
		int[] wh = img == null ? null : size(img);
		if (wh == null) {
			return json(map("code", 0, "msg", "图片不能为空"));
		}
		if (val(p, "dec").length() > 140) {
			return json(map("code", 0, "msg", "超出字数限制"));
		}
		String id = String.valueOf(nextPhotoId++);
		uploads.put("/upload/zipai/" + id + ".jpg", img);
		photos.add(0, map("id", id, "title", val(p, "user"), "des", val(p, "dec"), "width", wh[0],
				"height", wh[1], "topcount", 0, "adddate", now(), "face", val(p, "face")));
		return json(map("code", 1, "msg", "上传成功"));
	}

	/** Width and height of a JPEG (SOFn marker) or PNG (IHDR), or null if it is neither. */
	private static int[] size(byte[] b) {
		if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
			// In a PNG, the IHDR width is at byte 16 and the height at byte 20, each 4 bytes
			// big-endian.
			return new int[] { be(b, 16, 4), be(b, 20, 4) };
		}
		if (b.length < 4 || (b[0] & 0xff) != 0xff || (b[1] & 0xff) != 0xd8) {
			return null;
		}
		int i = 2;
		while (i + 9 < b.length) {
			if ((b[i] & 0xff) != 0xff) {
				i++;
				continue;
			}
			int m = b[i + 1] & 0xff;
			// These are the SOF markers, apart from C4, C8 and CC, which are not frame headers; a
			// SOF segment holds the height at +5 and the width at +7.
			if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc) {
				return new int[] { be(b, i + 7, 2), be(b, i + 5, 2) };
			}
			i += 2 + be(b, i + 2, 2);
		}
		return null;
	}

	private static int be(byte[] b, int off, int n) {
		int v = 0;
		for (int i = 0; i < n; i++) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}

	private Reply image(String path) throws IOException {
		byte[] up = uploads.get(path);
		if (up != null) {
			return new Reply(200, (up[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg", up);
		}
		String name = path.contains("face") ? "face.png" : path.contains("tile") || path.contains("welcome")
				? "tile.png" : "pet.png";
		return new Reply(200, "image/png", Files.readAllBytes(new File(dir, "img/" + name).toPath()));
	}

	/** The welcome package: 32 splash tiles under fm/, cut from the placeholder images. */
	private byte[] welcomeZip() throws IOException {
		if (welcomeZip == null) {
			File[] imgs = new File(dir, "img").listFiles();
			// Tiles cycle through the sorted images, so with three images, tiles 1, 4 and 7 use
			// the same file. The zip is built once and cached.
			Arrays.sort(imgs);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(b);
			for (int i = 0; i < 32; i++) {
				z.putNextEntry(new ZipEntry(String.format("fm/%02d.png", i + 1)));
				z.write(Files.readAllBytes(imgs[i % imgs.length].toPath()));
				z.closeEntry();
			}
			z.close();
			welcomeZip = b.toByteArray();
		}
		return welcomeZip;
	}

	// ---------------------------------------------------------------- accounts and weibo

	/** The sign-in page: the account is derived from uid and sname; 302 to bind_ok.php. */
	private Reply bind(Map<String, String> p, String host) throws Exception {
		String uid = val(p, "uid"), sname = or(val(p, "sname"), "sina");
		if (uid.isEmpty()) {
			return html(400, "绑定失败", "<p>缺少用户编号</p>");
		}
		// The int hash is widened to long before Math.abs, so it cannot stay negative. The userid
		// therefore always has ten digits, from 1000000000 to 1899999999, and is the same for the
		// same sname and uid.
		long h = Math.abs((long) (sname + ":" + uid).hashCode()) % 900000000L;
		String userid = String.valueOf(1000000000L + h);
		String username = "宠友" + uid;
		String img = "http://" + host + "/wb/face/" + userid + ".png";
		binds.add(map("uid", uid, "sname", sname, "userid", userid, "username", username, "img", img, "adddate", now()));
		String ok = "http://" + host + "/wb/bind_ok.php?sname=" + enc(sname) + "&userid=" + userid
				+ "&username=" + enc(username) + "&img=" + enc(img);
		Reply r = html(302, "绑定", "<meta http-equiv=\"refresh\" content=\"0;url=" + ok + "\"><p><a href=\"" + ok
				+ "\">授权并绑定 " + esc(username) + "</a></p>");
		r.location = ok;
		return r;
	}

	private Reply share(Map<String, String> p) {
		String userid = val(p, "userid"), content = val(p, "content").trim();
		if (userid.isEmpty() || content.isEmpty()) {
			return result("0", userid.isEmpty() ? "请先绑定账号" : "分享内容不能为空");
		}
		Map<String, Object> m = map("sname", val(p, "sname"), "userid", userid, "aid", val(p, "aid"),
				"content", content, "pic", val(p, "pic"), "adddate", now());
		shares.add(m);
		// The shared text becomes a post of that account, newest first.
		posts.add(0, map("id", String.valueOf(nextPostId++), "uid", userid, "text", content, "pic", val(p, "pic"),
				"time", System.currentTimeMillis(), "comments", new ArrayList<Object>()));
		return result("1", "分享成功");
	}

	private List<Map<String, Object>> postsOf(String uid) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : posts) {
			if (uid.equals(x.get("uid"))) {
				l.add(x);
			}
		}
		// Newest first, by the absolute time in milliseconds.
		Collections.sort(l, (a, b) -> Long.compare(num(b.get("time")), num(a.get("time"))));
		return l;
	}

	private String accountName(Map<String, Object> post) {
		String uid = String.valueOf(post.get("uid"));
		Map<String, Object> a = find(accounts, uid);
		if (a != null) {
			return str(a, "name");
		}
		for (Map<String, Object> b : binds) {
			if (uid.equals(b.get("userid"))) {
				return str(b, "username");
			}
		}
		return uid;
	}

	private static String picUrl(Map<String, Object> x, String host) {
		String pic = str(x, "pic");
		return pic.startsWith("/") ? "http://" + host + pic : pic;
	}

	// ---------------------------------------------------------------- small helpers

	private List<Map<String, Object>> commentsOf(String id) {
		// An unknown id gets an empty list that stays in the map, so its count is 0 and later
		// comments land in that list.
		return comments.computeIfAbsent(id, k -> new ArrayList<Map<String, Object>>());
	}

	private List<Map<String, Object>> shopCommentsOf(String id) {
		return shopComments.computeIfAbsent(id, k -> new ArrayList<Map<String, Object>>());
	}

	/** The slice offset..offset+count (count defaults to 20, a negative offset counts as 0). */
	private static <T> List<T> page(List<T> l, Map<String, String> p) {
		int off = (int) Math.max(0, num(val(p, "offset")));
		int cnt = (int) num(val(p, "count"));
		cnt = cnt <= 0 ? 20 : cnt;
		// Offset 40 with no count gives items 40..59. An offset at or past the end gives an empty
		// list. The copy detaches the page from the backing list.
		return off >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(off, Math.min(l.size(), off + cnt)));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String val(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private static String str(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : String.valueOf(v);
	}

	private static String or(String v, String dflt) {
		return v.trim().isEmpty() ? dflt : v;
	}

	private static long num(Object o) {
		try {
			return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double dbl(Object o) {
		return ((Number) o).doubleValue();
	}

	private static String now() {
		// SimpleDateFormat uses the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String time(Object millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(num(millis)));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String enc(String s) throws Exception {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}
}
