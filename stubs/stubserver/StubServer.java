// Stand-in for the app's server: a small HTTP server on 127.0.0.1 (ports 80, 9002, 9003) answering from its own data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Requests go to the last path segment: an api name, or a file name (img/NAME.png, video/NAME.mp4,
 * share/ID.html, app/NAME.apk). Parameters come from the query string and from the body, which may
 * be JSON, form-encoded or multipart whatever the Content-Type says. All state is kept in JDK types
 * under one system property, so every class loader's copy of this class (a test sandbox) sees the
 * same server.
 */
public final class StubServer {
	static final String MEDIA = "http://if.server.example:9002/";
	static final String UPLOAD = "http://if.server.example:9003/";
	private static final int[] PORTS = { 80, 9002, 9003 };

	private StubServer() {
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> state() {
		Object o = System.getProperties().get("stubserver.state");
		if (o == null) {
			Object m = new HashMap<String, Object>();
			o = System.getProperties().putIfAbsent("stubserver.state", m);
			if (o == null)
				o = m;
		}
		return (Map<String, Object>) o;
	}

	/**
	 * Binds ports 80, 9002 and 9003, on the address the app's host names resolve to (the hosts file
	 * given with -Djdk.net.hosts.file: 127.0.0.1), once per JVM; later calls do nothing.
	 */
	public static synchronized void start() {
		final Map<String, Object> st = state();
		synchronized (st) {
			if (st.containsKey("servers"))
				return;
			if (!st.containsKey("items"))
				Api.load(st);
			System.setProperty("java.awt.headless", "true");
			final List<Object> servers = new ArrayList<Object>();
			final String[] err = new String[1];
			// Started from a daemon thread, so the servers' own threads are daemons too.
			Thread t = new Thread(new Runnable() {
				public void run() {
					ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
						public Thread newThread(Runnable r) {
							Thread th = new Thread(r, "stubserver");
							th.setDaemon(true);
							return th;
						}
					});
					HttpHandler h = new HttpHandler() {
						public void handle(HttpExchange ex) throws IOException {
							StubServer.handle(ex);
						}
					};
					for (int port : PORTS) {
						try {
							HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("if.server.example"), port), 50);
							s.createContext("/", h);
							s.setExecutor(pool);
							s.start();
							servers.add(s);
						} catch (IOException e) {
							err[0] = "port " + port + ": " + e;
							return;
						}
					}
				}
			}, "stubserver-start");
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (err[0] != null) {
				for (Object s : servers)
					((HttpServer) s).stop(0);
				throw new IllegalStateException("stubserver cannot listen on 127.0.0.1 " + err[0]);
			}
			st.put("servers", servers);
		}
	}

	/** Restores the shipped data: traffic, users, codes, uploads, shares and subscriptions. */
	public static void reset() {
		Map<String, Object> st = state();
		synchronized (st) {
			Object servers = st.get("servers");
			st.clear();
			if (servers != null)
				st.put("servers", servers);
			Api.load(st);
		}
	}

	/** The last verification code "sent" to this mobile (any purpose), or null. */
	public static String lastCode(String mobile) {
		Map<String, Object> st = state();
		synchronized (st) {
			if (!st.containsKey("items"))
				Api.load(st);
			return (String) Api.map(st.get("last")).get(mobile);
		}
	}

	/**
	 * What the server holds under a name: "users", "items", "trips", "subs", "shares" (maps by id)
	 * or "feedback", "roadpraise", "devicetoken" (lists of what was posted). A copy; empty if none.
	 */
	public static List<Map<String, Object>> records(String name) {
		Map<String, Object> st = state();
		synchronized (st) {
			Object o = st.get(name);
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Object e : o instanceof Map ? Api.map(o).values() : o instanceof List ? (List<?>) o : new ArrayList<Object>())
				l.add(new LinkedHashMap<String, Object>(Api.map(e)));
			return l;
		}
	}

	/** Publishes a new release, which checkupdate then offers (compulsory below minCode). */
	public static void release(int code, String ver, int minCode) {
		Map<String, Object> st = state();
		synchronized (st) {
			Map<String, Object> v = new LinkedHashMap<String, Object>(Api.map(st.get("version")));
			v.put("code", (double) code);
			v.put("ver", ver);
			v.put("min", (double) minCode);
			st.put("version", v);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("[stubserver] listening on 127.0.0.1 ports 80, 9002, 9003");
		while (true)
			Thread.sleep(Long.MAX_VALUE);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String last = path.substring(path.lastIndexOf('/') + 1);
			if (last.indexOf('.') > 0) {
				String dir = path.substring(0, path.lastIndexOf('/'));
				file(ex, dir.substring(dir.lastIndexOf('/') + 1), URLDecoder.decode(last, "UTF-8"));
				return;
			}
			Map<String, Object> p = params(ex);
			Map<String, Object> st = state();
			Map<String, Object> r;
			synchronized (st) {
				r = Api.call(st, last, p);
			}
			int code = 200;
			if (r == null) {
				code = 404;
				r = Api.fail("未知接口: " + last);
			}
			send(ex, code, "application/json; charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", Json.write(Api.fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void file(HttpExchange ex, String dir, String name) throws IOException {
		Map<String, Object> st = state();
		Object[] f;
		String html = null;
		synchronized (st) {
			f = (Object[]) Api.map(st.get("media")).get(name);
			if (f == null && dir.equals("share"))
				html = Api.sharePage(st, name.substring(0, name.indexOf('.')));
		}
		if (f != null) {
			send(ex, 200, (String) f[0], (byte[]) f[1]);
		} else if (html != null) {
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else if (dir.equals("img") && name.endsWith(".png")) {
			boolean thumb = name.endsWith("_s.png");
			send(ex, 200, "image/png", png(name.replace("_s.png", ""), thumb ? 160 : 640, thumb ? 90 : 360));
		} else if (dir.equals("video") && name.endsWith(".mp4")) {
			send(ex, 200, "video/mp4", mp4(name));
		} else if (dir.equals("app") && name.endsWith(".apk")) {
			send(ex, 200, "application/vnd.android.package-archive", apk(name));
		} else {
			send(ex, 404, "text/plain; charset=utf-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static Map<String, Object> params(HttpExchange ex) throws IOException {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		form(p, ex.getRequestURI().getRawQuery());
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0;)
			o.write(buf, 0, n);
		byte[] body = o.toByteArray();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
		if (ct != null && ct.toLowerCase().startsWith("multipart/") && b.find()) {
			multipart(p, body, b.group(1));
		} else {
			String s = new String(body, StandardCharsets.UTF_8).trim();
			Object j = null;
			if (s.startsWith("{")) {
				try {
					j = Json.parse(s);
				} catch (IllegalArgumentException e) {
					j = null;
				}
			}
			if (j instanceof Map)
				p.putAll(Api.map(j));
			else
				form(p, s);
		}
		return p;
	}

	static void form(Map<String, Object> p, String s) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (kv.isEmpty())
				continue;
			p.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Text parts become strings; a file part becomes Object[]{file name, bytes}. */
	private static void multipart(Map<String, Object> p, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		int pos = all.indexOf(sep);
		while (pos >= 0 && !all.startsWith("--", pos + sep.length())) {
			int head = pos + sep.length();
			int data = all.indexOf("\r\n\r\n", head);
			int next = data < 0 ? -1 : all.indexOf("\r\n" + sep, data + 4);
			if (next < 0)
				break;
			String h = new String(all.substring(head, data).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			String name = attr(h, "name"), fname = attr(h, "filename");
			byte[] v = Arrays.copyOfRange(body, data + 4, next);
			if (name != null)
				p.put(name, fname != null ? new Object[] { fname, v } : new String(v, StandardCharsets.UTF_8));
			pos = next + 2;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** A plain picture of a road drawn for NAME: its colours come from the name. */
	static byte[] png(String name, int w, int h) {
		int c = name.hashCode();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(110 + (c & 63), 160 + ((c >> 6) & 63), 225));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(70 + ((c >> 12) & 63), 130, 70));
		g.fillRect(0, h / 2, w, h - h / 2);
		g.setColor(Color.DARK_GRAY);
		g.fillPolygon(new int[] { w * 9 / 20, w * 11 / 20, w * 19 / 20, w / 20 }, new int[] { h / 2, h / 2, h, h }, 4);
		g.setColor(Color.WHITE);
		for (int k = 0; k < 4; k++)
			g.fillRect(w / 2 - 1 - k, h / 2 + k * h / 8 + h / 32, 2 + 2 * k, h / 16);
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", o);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return o.toByteArray();
	}

	/** A small MP4-shaped file (ftyp and mdat boxes) standing in for a clip. */
	static byte[] mp4(String name) {
		byte[] b = new byte[2080];
		byte[] head = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 8, 8, 'm', 'd',
				'a', 't' };
		System.arraycopy(head, 0, b, 0, head.length);
		for (int i = head.length; i < b.length; i++)
			b[i] = (byte) (name.hashCode() >> (i % 24));
		return b;
	}

	/** The bytes of the update package named NAME (what checkupdate's size and md5 describe). */
	static byte[] apk(String name) {
		StringBuilder s = new StringBuilder("PK stand-in update package ").append(name).append('\n');
		while (s.length() < 4096)
			s.append(name).append('\n');
		return s.toString().getBytes(StandardCharsets.UTF_8);
	}
}
