/*
 * Stand-in for the shop's HTTP server, which can't be had here, and for the outside HTTP services the app
 * calls (VIN text recognition, the bank's payment gateway, the image host). Used by the tests and the start
 * example only. It listens on 127.0.0.1 on a free port; the JVM reaches it through the standard proxy settings
 * (useAsProxy), so every plain-HTTP request of the app arrives here whatever host the app names.
 * The shop's state lives in memory, seeded from shop-data.json beside this file; the area classes (HomeApi,
 * GoodsApi, ...) register the app/act pairs they answer.
 */
package cn.bravovex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShopServer {

	/** One request as the handlers see it: query and form fields in one map (a repeated field keeps its last value). */
	public static class Request {
		public String host, path, method;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> headers = new HashMap<String, String>();

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** Answers a request with a JSON value (JSONObject, JSONArray) or a ready String body. */
	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	public static final String SHOP_HOST = "shop.example";

	public final JSONObject data;
	/** The bank gateway stand-in answers unpaid unless a test sets this (CartOrderApi). */
	public boolean bankPays;
	private final Map<String, Handler> shop = new HashMap<String, Handler>();
	private final Map<String, Handler> hosts = new HashMap<String, Handler>();
	private final Map<String, Handler> pages = new HashMap<String, Handler>();
	private HttpServer server;
	private ServerSocket front;
	private String oldProxyHost, oldProxyPort;

	public ShopServer() {
		try (InputStream in = ShopServer.class.getResourceAsStream("shop-data.json")) {
			data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		HomeApi.register(this);
		GoodsApi.register(this);
		CartOrderApi.register(this);
		AccountApi.register(this);
		CarApi.register(this);
		MiscApi.register(this);
		CreditApi.register(this);
	}

	/** Merges the top-level keys of a seed file beside this class into the state (an area's own data). */
	public void seed(String resource) {
		try (InputStream in = ShopServer.class.getResourceAsStream(resource)) {
			data.putAll(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Registers the answer to index.php?app=APP&act=ACT on the shop host. */
	public void on(String app, String act, Handler h) {
		shop.put(app + "/" + act, h);
	}

	/** The answer registered for app/act, or null (a test may wrap it). */
	public Handler handler(String app, String act) {
		return shop.get(app + "/" + act);
	}

	/** Registers an HTML page at this path on the shop host (the web pages the ads open). */
	public void onPage(String path, Handler h) {
		pages.put(path, h);
	}

	/** Registers the answer for every path of another host (an outside service). */
	public void onHost(String host, Handler h) {
		hosts.put(host, h);
	}

	public ShopServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this::accept, "shop-front");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public int port() {
		return front.getLocalPort();
	}

	/*
	 * The app puts words (a Chinese keyword) into its URLs as they are. A device's HTTP stack percent-encodes them;
	 * this JVM's sends the raw UTF-8 bytes, which the JDK's server refuses (400). So the port the JVM reaches is this
	 * front: it percent-encodes such bytes in the request line, asks for "Connection: close" (one request a
	 * connection), and relays the request and the answer between the app and the server.
	 */
	private void accept() {
		while (true) {
			final Socket client;
			try {
				client = front.accept();
			} catch (IOException e) {
				return;
			}
			Thread relay = new Thread(() -> relay(client), "shop-relay");
			relay.setDaemon(true);
			relay.start();
		}
	}

	private void relay(Socket client) {
		try (Socket c = client; Socket back = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				head.write(b);
				byte[] h = head.toByteArray();
				if (h.length >= 4 && h[h.length - 4] == '\r' && h[h.length - 3] == '\n' && h[h.length - 2] == '\r'
						&& h[h.length - 1] == '\n') {
					break;
				}
			}
			String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
			StringBuilder out = new StringBuilder();
			for (char ch : lines.length > 0 ? lines[0].toCharArray() : new char[0]) {
				out.append(ch >= 0x80 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
			}
			out.append("\r\n");
			for (int i = 1; i < lines.length; i++) {
				if (!lines[i].toLowerCase().matches("(proxy-)?connection:.*")) {
					out.append(lines[i]).append("\r\n");
				}
			}
			out.append("Connection: close\r\n\r\n");
			OutputStream toBack = back.getOutputStream();
			toBack.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
			toBack.flush();
			Thread body = new Thread(() -> {
				try {
					in.transferTo(toBack);
				} catch (IOException e) {
					// the answer is complete and the sockets are closed
				}
			}, "shop-relay-body");
			body.setDaemon(true);
			body.start();
			back.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// the app gave up on this request
		}
	}

	/** Points the JVM's plain-HTTP proxy at this server; stop() restores the old settings. */
	public ShopServer useAsProxy() {
		oldProxyHost = System.getProperty("http.proxyHost");
		oldProxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// closed already
		}
		if (server != null) {
			server.stop(0);
			server = null;
		}
		restore("http.proxyHost", oldProxyHost);
		restore("http.proxyPort", oldProxyPort);
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Request req = parse(ex);
			byte[] body;
			String type = "application/json; charset=utf-8";
			Handler h = hosts.get(req.host);
			if (req.path.matches("(?i).*\\.(jpg|jpeg|png|gif)(@.*)?$")) {
				body = placeholderImage(req.path);
				type = "image/png";
			} else if (h != null) {
				body = text(h.handle(req));
			} else if (SHOP_HOST.equals(req.host) && (h = pages.get(req.path)) != null) {
				body = text(h.handle(req));
				type = "text/html; charset=utf-8";
			} else if (SHOP_HOST.equals(req.host) && (h = shop.get(req.get("app") + "/" + req.get("act"))) != null) {
				body = text(h.handle(req));
			} else {
				send(ex, 404, "text/plain", ("no route: " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, type, body);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] text(Object answer) {
		String s = answer instanceof String ? (String) answer : JSON.toJSONString(answer);
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Request parse(HttpExchange ex) throws IOException {
		Request req = new Request();
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		req.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		req.path = uri.getRawPath() == null ? "" : uri.getRawPath();
		req.method = ex.getRequestMethod();
		for (String k : ex.getRequestHeaders().keySet()) {
			req.headers.put(k.toLowerCase(), ex.getRequestHeaders().getFirst(k));
		}
		form(uri.getRawQuery(), req.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		if (ctype != null && ctype.startsWith("multipart/form-data")) {
			multipart(body, ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", ""), req);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	private static void form(String raw, Map<String, String> into) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void multipart(byte[] body, String boundary, Request req) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				req.files.put(m.group(1), bytes);
			} else {
				req.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	/** A plain solid placeholder for any image URL (its colour taken from the name, so images differ). */
	static byte[] placeholderImage(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((path.replaceFirst("@.*", "").hashCode() & 0xff) / 255f, 0.45f, 0.85f));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- helpers the area classes share ----

	/** The user with this id, or null. */
	public JSONObject user(String userId) {
		for (Object o : data.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			if (u.getString("user_id").equals(userId)) {
				return u;
			}
		}
		return null;
	}

	/** The goods with this id, or null. */
	public JSONObject goods(String goodsId) {
		for (Object o : data.getJSONArray("goods")) {
			JSONObject g = (JSONObject) o;
			if (g.getString("goods_id").equals(goodsId)) {
				return g;
			}
		}
		return null;
	}

	/** A list item of a goods, with the price a logged-in user (buy_price) or a guest (price) sees. */
	public static JSONObject goodsItem(JSONObject g) {
		JSONObject item = new JSONObject(true);
		for (String k : new String[] {"goods_id", "goods_name", "default_image", "buy_price", "price"}) {
			item.put(k, g.get(k));
		}
		return item;
	}

	public static JSONObject status(int status, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("status", status);
		o.put("msg", msg);
		return o;
	}

	public static JSONArray page(JSONArray all, int page, int size) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(page - 1, 0) * size; i < all.size() && out.size() < size; i++) {
			out.add(all.get(i));
		}
		return out;
	}
}
