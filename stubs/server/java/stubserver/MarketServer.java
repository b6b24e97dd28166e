/*
 * Stand-in for the fabric market's server (not part of this project). Plain JDK HTTP on port 80
 * and HTTPS on 443 (key pair made by keytool, SubjectAltName = every name of stubs/hosts). It
 * routes by path whatever the host, keeps its state in memory, seeded from
 * stubs/server/seed.json, and answers {"code","message","data"} as the app's callers parse it.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class MarketServer {

	private static final Gson GSON = new Gson();
	private static final char[] PASS = "changeit".toCharArray();
	private static final Map<String, Route> ROUTES = new HashMap<>();
	private static boolean started;

	// 内存中的全部状态（只在 MarketServer.class 的锁下读写）
	static final List<JsonObject> ACCOUNTS = new ArrayList<>(), MERCHANTS = new ArrayList<>(),
			PRODUCTS = new ArrayList<>(), DEMANDS = new ArrayList<>(), OFFERS = new ArrayList<>(),
			FAVORITES = new ArrayList<>(), ORDERS = new ArrayList<>(), MESSAGES = new ArrayList<>(),
			BANNERS = new ArrayList<>();
	static final Map<String, Integer> SESSIONS = new HashMap<>();
	static final Map<String, String> CODES = new HashMap<>();
	/** The paths of API calls (JSON answers) that came over plain HTTP. */
	static final List<String> CLEARTEXT = new ArrayList<>();
	static final Map<Integer, Page> FILES = new HashMap<>();
	static JsonObject VERSION, PAGES, ATTR_NAMES;
	private static int lastId = 1000;

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	record Route(boolean session, Handler handler) {
	}

	/** A non-JSON answer: a page or a file; a null body is a 404. */
	record Page(String type, byte[] body) {
	}

	private MarketServer() {
	}

	/** Starts both listeners once (later calls do nothing); the threads are daemons. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			seed(JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject());
			Accounts.register();
			Trade.register();
			Pages.register();
			HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			var pool = Executors.newCachedThreadPool(task -> {
				Thread t = new Thread(task, "stubserver");
				t.setDaemon(true);
				return t;
			});
			for (HttpServer s : List.of(http, https)) {
				s.createContext("/", MarketServer::serve);
				s.setExecutor(pool);
			}
			// 监听线程继承启动它的线程的 daemon 属性
			Thread starter = new Thread(() -> {
				http.start();
				https.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			started = true;
			System.out.println("[stubserver] listening on :80 and :443");
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		new CountDownLatch(1).await();
	}

	/** Test hook: the last SMS code sent to the phone (no SMS goes out; it is also printed). */
	public static synchronized String smsCode(String phone) {
		return CODES.get(phone);
	}

	/** Test hook: back to the seeded state, with no session and no SMS code. */
	public static synchronized void reset() throws IOException {
		for (List<JsonObject> l : List.of(ACCOUNTS, MERCHANTS, PRODUCTS, DEMANDS, OFFERS, FAVORITES, ORDERS,
				MESSAGES, BANNERS)) {
			l.clear();
		}
		SESSIONS.clear();
		CLEARTEXT.clear();
		CODES.clear();
		FILES.clear();
		lastId = 1000;
		seed(JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject());
	}

	/** Test hook: a new session of the account with this phone, as its login would make. */
	public static synchronized String session(String phone) {
		String session = java.util.UUID.randomUUID().toString().replace("-", "");
		ACCOUNTS.stream().filter(a -> phone.equals(str(a, "phone"))).forEach(a -> SESSIONS.put(session, id(a)));
		return session;
	}

	/** Test hook: the paths of the API calls that came over plain HTTP since the last reset. */
	public static synchronized List<String> cleartext() {
		return new ArrayList<>(CLEARTEXT);
	}

	/** Test hook: the push device id that the last login of this phone sent. */
	public static synchronized String deviceId(String phone) {
		return str(Accounts.byPhone(phone), "deviceId");
	}

	/** Test hook: sets the newest and the smallest accepted version that "version" answers. */
	public static synchronized void version(String verNo, String smallVerNo) {
		VERSION.addProperty("verNo", verNo);
		VERSION.addProperty("smallVerNo", smallVerNo);
	}

	static void route(String path, boolean session, Handler handler) {
		ROUTES.put(path, new Route(session, handler));
	}

	private static void serve(HttpExchange ex) {
		try {
			Req r = new Req(ex);
			Object out;
			synchronized (MarketServer.class) {
				out = dispatch(r);
				if (!(out instanceof Page) && r.base.startsWith("http:")) {
					CLEARTEXT.add(r.path);
				}
			}
			Page page = out instanceof Page p ? p
					: new Page("application/json;charset=UTF-8", out.toString().getBytes(UTF_8));
			byte[] body = page.body() == null ? "not found".getBytes(UTF_8) : page.body();
			ex.getResponseHeaders().set("Content-Type", page.body() == null ? "text/plain" : page.type());
			ex.sendResponseHeaders(page.body() == null ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
				// the answer had already begun
			}
		} finally {
			ex.close();
		}
	}

	private static Object dispatch(Req r) throws Exception {
		Route route = ROUTES.get(r.path);
		if (route == null) { // 以 "/" 结尾的路径再带一段 id，如 product/offline/12
			int cut = r.path.lastIndexOf('/') + 1;
			route = ROUTES.get(r.path.substring(0, cut));
			r.tail = r.path.substring(cut);
		}
		if (route == null) {
			return new Page(null, null);
		}
		Integer id = r.session == null ? null : SESSIONS.get(r.session);
		r.account = id == null ? null : find(ACCOUNTS, id);
		if (route.session() && r.account == null) {
			return answer("-9", "登录已失效，请重新登录", null);
		}
		return route.handler().handle(r);
	}

	// ---- answers ----

	static JsonObject answer(String code, String message, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		if (data != null) {
			o.add("data", GSON.toJsonTree(data));
		}
		return o;
	}

	static JsonObject ok(Object data) {
		return answer("0", "成功", data);
	}

	static JsonObject fail(String message) {
		return answer("1", message, null);
	}

	/** One page of items, newest first, as {"page":{"showCount","currentPage"}} asks. */
	static JsonObject paged(Req r, List<JsonObject> items) {
		items.sort(Comparator.comparing((JsonObject o) -> str(o, "createDate")).reversed());
		JsonObject p = r.json.getAsJsonObject("page");
		int show = p.get("showCount").getAsInt(), current = p.get("currentPage").getAsInt();
		JsonArray data = new JsonArray();
		items.stream().skip((long) (current - 1) * show).limit(show).forEach(data::add);
		JsonObject page = new JsonObject();
		page.addProperty("totalPage", (items.size() + show - 1) / show);
		JsonObject o = ok(data);
		o.add("page", page);
		return o;
	}

	// ---- state helpers ----

	static int newId() {
		return ++lastId;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JsonObject find(List<JsonObject> list, int id) {
		return list.stream().filter(o -> o.get("id").getAsInt() == id).findFirst().orElse(null);
	}

	static JsonObject merchant(int accountId) {
		return MERCHANTS.stream().filter(o -> o.get("accountId").getAsInt() == accountId).findFirst().orElse(null);
	}

	static int id(JsonObject o) {
		return o.get("id").getAsInt();
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static int integer(JsonObject o, String key) {
		String s = str(o, key);
		return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
	}

	private static final List<String> PRICES = List.of("price", "bigPrice", "shearPrice");

	/** Copies the keys that are present. */
	static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys) {
			if (from.has(k) && !from.get(k).isJsonNull()) {
				to.add(k, from.get(k));
			}
		}
	}

	/**
	 * Copies numbers; the forms send some of them as text ("12.5"), an empty text is left out. Only prices are
	 * decimals in the app's beans; other fields are whole numbers and drop a fraction ("6.5" → 6).
	 */
	static void copyNumbers(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys) {
			String s = str(from, k).trim();
			if (!s.isEmpty()) {
				double d = Double.parseDouble(s);
				to.addProperty(k, PRICES.contains(k) && d != Math.rint(d) ? d : (Number) (long) d);
			}
		}
	}

	/** The URL of a stored file, on the host the request came to. */
	static String url(Req r, int fileId) {
		return r.base + "/files/" + fileId;
	}

	/** Adds the file's URL under key when there is a file. */
	static void link(Req r, JsonObject o, String key, int fileId) {
		if (fileId > 0) {
			o.addProperty(key, url(r, fileId));
		}
	}

	/** "12,15" → the URLs of those files. */
	static JsonArray urls(Req r, String picIds) {
		JsonArray a = new JsonArray();
		for (String s : picIds.split(",")) {
			if (!s.isBlank()) {
				a.add(url(r, Integer.parseInt(s.trim())));
			}
		}
		return a;
	}

	// ---- seed ----

	private static void seed(JsonObject s) throws IOException {
		dates(s);
		VERSION = s.getAsJsonObject("version");
		PAGES = s.getAsJsonObject("pages");
		ATTR_NAMES = s.getAsJsonObject("attrNames");
		for (Map.Entry<String, JsonElement> image : s.getAsJsonObject("images").entrySet()) {
			FILES.put(Integer.parseInt(image.getKey()), new Page("image/png", picture(image.getValue().getAsString())));
		}
		Object[][] lists = { { ACCOUNTS, "accounts" }, { MERCHANTS, "merchants" }, { PRODUCTS, "products" },
				{ DEMANDS, "demands" }, { OFFERS, "offers" }, { FAVORITES, "favorites" }, { ORDERS, "orders" },
				{ MESSAGES, "messages" }, { BANNERS, "banners" } };
		for (Object[] l : lists) {
			@SuppressWarnings("unchecked")
			List<JsonObject> list = (List<JsonObject>) l[0];
			s.getAsJsonArray((String) l[1]).forEach(e -> list.add(e.getAsJsonObject()));
		}
	}

	/** A seed "...Date" given as a number means that many days before now. */
	private static void dates(JsonElement e) {
		if (e.isJsonArray()) {
			e.getAsJsonArray().forEach(MarketServer::dates);
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				if (f.getKey().endsWith("Date") && f.getValue().isJsonPrimitive() && f.getValue().getAsJsonPrimitive().isNumber()) {
					long ms = System.currentTimeMillis() - (long) (f.getValue().getAsDouble() * 86400000L);
					f.setValue(new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms))));
				} else {
					dates(f.getValue());
				}
			}
		}
	}

	/** A plain picture in the given colour, with a lighter band, for the seeded photos. */
	private static byte[] picture(String colour) throws IOException {
		Color c = Color.decode(colour);
		BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				img.setRGB(x, y, (x + y) / 40 % 2 == 0 ? c.getRGB() : c.brighter().getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- TLS ----

	private static SSLContext tls() throws Exception {
		List<String> hosts = new ArrayList<>();
		for (String line : Files.readAllLines(Path.of("stubs/hosts"))) {
			String[] t = line.replaceAll("#.*", "").trim().split("\\s+");
			hosts.addAll(Arrays.asList(t).subList(Math.min(1, t.length), t.length));
		}
		String san = hosts.stream().map(h -> "dns:" + h).collect(Collectors.joining(","));
		Path store = Path.of(System.getProperty("java.io.tmpdir"), "stubserver-" + Integer.toHexString(san.hashCode()) + ".p12");
		if (!Files.exists(store)) {
			Path tmp = Path.of(store + "." + ProcessHandle.current().pid());
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + hosts.get(0), "-ext", "SAN=" + san, "-storetype", "PKCS12",
					"-keystore", tmp.toString(), "-storepass", new String(PASS), "-keypass", new String(PASS))
					.inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			Files.move(tmp, store, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			ks.load(in, PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, PASS);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		// 本机的客户端（如图片加载）信任这张证书，就像设备信任真服务器的证书
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("stubserver", ks.getCertificate("stubserver"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(trust);
		SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
		client.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(client);
		return ctx;
	}

	// ---- requests ----

	/** One request: path, the "json" parameter (the raw body) or the uploaded file (multipart). */
	static final class Req {
		final String path, base, session;
		final JsonObject json;
		final Page file;
		String tail;
		JsonObject account;

		/** The id that ends the path, as in product/del/12. */
		int tailId() {
			return Integer.parseInt(tail);
		}

		Req(HttpExchange ex) throws IOException {
			path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
			session = ex.getRequestHeaders().getFirst("sessionId");
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher boundary = Pattern.compile("^multipart/.*boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			file = boundary.find() ? upload(body, boundary.group(1)) : null;
			json = file != null || body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
		}

		/** The app's uploads hold one part, the file: its content, with the part's type. */
		private static Page upload(byte[] b, String boundary) {
			int head = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), 0);
			int end = indexOf(b, ("\r\n--" + boundary).getBytes(ISO_8859_1), head + 4);
			Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(new String(b, 0, head, UTF_8));
			type.find();
			return new Page(type.group(1), Arrays.copyOfRange(b, head + 4, end));
		}

		private static int indexOf(byte[] b, byte[] find, int from) {
			outer:
			for (int i = from; i <= b.length - find.length; i++) {
				for (int k = 0; k < find.length; k++) {
					if (b[i + k] != find[k]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}
}
