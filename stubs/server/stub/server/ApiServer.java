package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stub.server.Store.Message;
import stub.server.Store.Photo;
import stub.server.Store.User;

/**
 * Stand-in for the app's API server (the real one can't be had): one JDK HttpServer on 127.0.0.1
 * that answers the Constants.API_* paths, the /m/... web pages and the photos, computed from an
 * in-memory {@link Store} seeded from stubs/seed.json (property "stub.seed" overrides the path).
 * The session is the "x-sid" header (HeaderManager), or a "sid" parameter. Every JSON reply has
 * error (0 ok, negative = failure) and error_reason. Purchases always answer unpaid.
 */
public class ApiServer {

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** One request: method, path, query and form parameters, uploaded file, session user. */
	static class Req {
		String method, path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		byte[] file;
		User owner;
		String base;// "http://host:port"
		String tail;// path after a prefix route

		String param(String k) {
			String v = params.get(k);
			return v == null ? "" : v.trim();
		}

		int intParam(String k, int def) {
			try {
				return Integer.parseInt(param(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** A reply of raw bytes (photos, pages, downloads). */
	static class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	static final String[] PROVINCES = { "北京", "上海", "天津", "重庆", "河北", "山西", "河南", "辽宁", "吉林", "黑龙江",
			"内蒙古", "江苏", "山东", "安徽", "浙江", "福建", "湖北", "湖南", "广东", "广西", "江西", "四川", "海南", "贵州", "云南",
			"西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "台湾", "香港", "澳门" };
	/** profile keys counted for the integrity percentage */
	static final String[] PROFILE_KEYS = { "nickname", "birthday", "province", "city", "height", "weight",
			"blood_type", "education", "occupation", "income", "car", "house", "marriage", "will_child",
			"will_long_distance", "love_type", "will_premarital_sex", "will_parent", "charm_position", "interests",
			"personalities", "monologue", "qq" };
	/** keys API_UPDATE may change */
	static final String[] UPDATE_KEYS = { "birthday", "province", "city", "height", "weight", "blood_type",
			"education", "occupation", "income", "car", "house", "marriage", "will_child", "will_long_distance",
			"love_type", "will_premarital_sex", "will_parent", "charm_position", "interests", "personalities", "qq",
			"mobile", "allow_mobile_show", "re_province", "re_city", "nickname", "monologue", "re_income", "re_min_age",
			"re_max_age", "re_min_height", "re_max_height", "re_education" };

	private static boolean log;
	private final HttpServer server;
	private final Store store;
	private final Map<String, Handler> exact = new HashMap<String, Handler>();
	private final Map<String, Handler> prefix = new LinkedHashMap<String, Handler>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private ApiServer(int port, Store store) throws IOException {
		this.store = store;
		routes();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	public static ApiServer start(int port) {
		String seed = System.getProperty("stub.seed", "stubs/seed.json");
		try {
			return new ApiServer(port, Store.load(Paths.get(seed)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		log = true;// each request is printed, so a walk from the start command shows what reached the server
		// for walking an update and a push from the start command: STUB_SOFT_VERSION=code[,direct],
		// STUB_PUSH=type|title|desc|url (url may be a path on this server)
		if (System.getenv("STUB_SOFT_VERSION") != null) {// CODE or CODE,direct (an update the app applies itself)
			String[] v = System.getenv("STUB_SOFT_VERSION").split(",");
			s.store.softVersionCode = Integer.parseInt(v[0]);
			s.store.softUpdateDirectly = v.length > 1 && v[1].equals("direct");
		}
		if (System.getenv("STUB_PUSH") != null) {
			String[] p = (System.getenv("STUB_PUSH") + "|||").split("\\|", -1);
			s.store.addPush(Integer.parseInt(p[0]), p[1], p[2], p[3].isEmpty() ? null : p[3]);
		}
		System.out.println("stub server on 127.0.0.1:" + s.port());
	}

	// ---------------- route table ----------------

	private void on(String method, String path, Handler h) {
		if (path.endsWith("/"))
			prefix.put(method + " " + path, h);
		else
			exact.put(method + " " + path, h);
	}

	private void routes() {
		on("POST", "/api/devices/active", this::active);
		on("POST", "/api/users/register", this::register);
		on("POST", "/api/users/login", this::login);
		on("GET", "/api/users/own", r -> userJson(r, need(r), need(r), true));
		on("POST", "/api/users/update", this::update);
		on("GET", "/api/users/show/", this::other);
		on("POST", "/api/users/avatar", this::avatar);
		on("GET", "/api/albums", r -> userJson(r, need(r), need(r), true));
		on("POST", "/api/albums", this::albumUpload);
		on("DELETE", "/api/albums/", this::albumDelete);
		on("GET", "/api/users/search", r -> search(r));
		on("GET", "/api/users/search2", r -> search(r));
		on("GET", "/api/users/welcome_pk", this::welcomePk);
		on("POST", "/api/rings", this::ring);
		on("POST", "/api/rings/", this::ring);
		on("POST", "/api/rings/batch", this::batchRing);
		on("POST", "/api/follows/", this::follow);
		on("DELETE", "/api/follows/", this::unfollow);
		on("GET", "/api/follows", r -> followList(r, true));
		on("GET", "/api/followers", r -> followList(r, false));
		on("POST", "/api/blacks/", this::black);
		on("POST", "/api/reports", this::report);
		on("GET", "/api/messages", r -> conversations(r, false));
		on("GET", "/api/messages/greets", r -> conversations(r, true));
		on("DELETE", "/api/messages/", r -> deleteConversation(r, false));
		on("DELETE", "/api/messages/greets/", r -> deleteConversation(r, true));
		on("GET", "/api/messages/ignore", this::ignore);
		on("GET", "/api/messages/dialogue", this::dialogue);
		on("POST", "/api/messages/chat", this::chat);
		on("GET", "/api/notifies", this::notifies);
		on("POST", "/api/users/radar", r -> radar(r, false));
		on("POST", "/api/users/shake/begin", this::shakeBegin);
		on("POST", "/api/users/shake", r -> radar(r, true));
		on("POST", "/api/users/location", this::location);
		on("GET", "/api/visit_histories", this::visits);
		on("GET", "/api/users/honest", r -> honest(need(r)));
		on("POST", "/api/users/password", this::password);
		on("POST", "/api/users/forgot_password", this::forgotPassword);
		on("POST", "/api/users/mobile_auth", this::mobileAuth);
		on("POST", "/api/users/mobile_verify", this::mobileVerify);
		on("POST", "/api/users/idcard_auth", this::idcardAuth);
		on("POST", "/api/soft_versions/latest", this::softVersion);
		on("GET", "/soft/latest.apk", r -> new Raw("application/vnd.android.package-archive", store.softBytes));
		on("POST", "/api/pushes", this::pushes);
		on("GET", "/api/products/", this::products);
		on("GET", "/api/product_groups", this::products);
		on("GET", "/api/promotions", this::products);
		on("POST", "/api/orders", this::order);
		on("POST", "/api/payments/", r -> ok("未支付", "status", "unpaid", "paid", false));
		on("GET", "/api/payments/", this::payment);
		on("POST", "/api/mobile_recharge", r -> ok("未支付", "status", "unpaid", "paid", false));
		on("GET", "/api/yuanfens", this::yuanfens);
		on("POST", "/api/yuanfens/answer", this::answerQuestion);
		on("POST", "/api/yuanfens/invite", this::inviteQuestions);
		on("GET", "/api/json_demo", r -> ok("收到" + r.params.size() + "个参数", "params", r.params));
		on("POST", "/api/json_demo", r -> ok("收到" + r.params.size() + "个参数", "params", r.params));
		on("GET", "/photos/avatar/", this::avatarPng);
		on("GET", "/stub/sms", r -> new Raw("text/plain", String.valueOf(store.sms(r.param("mobile"))).getBytes(StandardCharsets.UTF_8)));
		on("GET", "/photos/p/", this::photoPng);
		on("GET", "/m/", this::page);
		on("POST", "/m/", this::page);
		on("GET", "/wap/", this::page);
		on("GET", "/appstore", this::page);
	}

	private void serve(HttpExchange ex) throws IOException {
		Object reply;
		int status = 200;
		try {
			Req r = read(ex);
			Handler h = exact.get(r.method + " " + r.path);
			if (h == null) {
				String best = null;
				for (String k : prefix.keySet()) {
					String pre = k.substring(r.method.length() + 1);
					if (k.startsWith(r.method + " ") && r.path.startsWith(pre) && (best == null || k.length() > best.length()))
						best = k;
				}
				if (best != null) {
					r.tail = r.path.substring(best.length() - r.method.length() - 1);
					h = prefix.get(best);
				}
			}
			if (h == null) {
				status = 404;
				reply = err(-404, "not found: " + r.method + " " + r.path);
			} else
				reply = h.handle(r);
		} catch (NoSession e) {
			reply = err(-100, "请重新登录");
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = err(-500, String.valueOf(e));
		}
		byte[] body;
		String type;
		if (reply instanceof Raw) {
			body = ((Raw) reply).body;
			type = ((Raw) reply).type;
		} else {
			body = asciiJson(gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** non-ASCII as \\uXXXX, so the app reads the reply whatever its default charset */
	static String asciiJson(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (char c : json.toCharArray())
			if (c < 0x80)
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		return sb.toString();
	}

	private Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod().toUpperCase();
		r.path = ex.getRequestURI().getRawPath();
		if (log)
			System.out.println("stub " + r.method + " " + ex.getRequestURI());
		String host = ex.getRequestHeaders().getFirst("Host");
		r.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
		parseQuery(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data"))
			parseMultipart(body, ct, r);
		else if (body.length > 0)
			parseQuery(new String(body, StandardCharsets.ISO_8859_1), r.params);
		String sid = ex.getRequestHeaders().getFirst("x-sid");
		r.owner = store.bySid(sid);
		if (r.owner == null)
			r.owner = store.bySid(r.params.get("sid"));
		return r;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty())
			return;
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			String v = eq < 0 ? "" : kv.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts go to params, a part with a filename to file. */
	private static void parseMultipart(byte[] body, String ct, Req r) {
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = attr(head, "name");
				if (head.contains("filename="))
					r.file = content;
				else if (name != null)
					r.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------- replies ----------------

	static class NoSession extends RuntimeException {
	}

	private static User need(Req r) {
		if (r.owner == null)
			throw new NoSession();
		return r.owner;
	}

	static Map<String, Object> err(int code, String reason) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error", code);
		m.put("error_reason", reason);
		return m;
	}

	static Map<String, Object> ok(String reason, Object... kv) {
		Map<String, Object> m = err(0, reason);
		m.putAll(map(kv));
		return m;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private User target(Req r) {
		String id = r.tail != null && !r.tail.isEmpty() ? r.tail : r.param("uid");
		try {
			return store.user(Integer.parseInt(id.replace("/", "")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String avatarUrl(Req r, User u) {
		return r.base + "/photos/avatar/" + u.uid + ".png?v=" + (u.avatar == null ? 0 : Arrays.hashCode(u.avatar));
	}

	/** Short item used in lists (search, welcome pk, radar, follows, visits). */
	private Map<String, Object> brief(Req r, User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", String.valueOf(u.uid));
		m.put("nickname", u.nickname());
		m.put("sex", u.sex);
		m.put("age", u.age);
		m.put("height", u.get("height"));
		m.put("income", u.get("income"));
		m.put("education", u.get("education"));
		m.put("province", u.get("province"));
		m.put("city", u.get("city"));
		m.put("personalities", u.get("personalities") == null ? "" : u.get("personalities"));
		m.put("monologue", u.get("monologue"));
		m.put("avatar", avatarUrl(r, u));
		m.put("small_avatar", avatarUrl(r, u));
		m.put("big_avatar", avatarUrl(r, u) + "&size=big");
		m.put("total_albums", u.photos.size());
		m.put("vip", u.vip);
		if (r.owner != null)
			m.put("distance", distance(r.owner, u));
		return m;
	}

	private Map<String, Object> userJson(Req r, User u, User viewer, boolean self) {
		Map<String, Object> m = ok("");
		for (String k : UPDATE_KEYS)// every profile and requirement key; an unset one is sent empty
			m.put(k, "");
		m.put("constellation", "");
		m.putAll(u.profile);
		m.putAll(brief(r, u));
		m.put("avatar_auth", u.avatar_auth);
		m.put("allow_mobile_show", "1".equals(u.get("allow_mobile_show")) || "true".equals(u.get("allow_mobile_show")));
		m.put("mobile_auth_status", u.mobile_auth_status);
		m.put("idcard_auth_status", u.idcard_auth_status);
		m.put("can_idcard_auth", u.mobile_auth_status && !u.idcard_auth_status);// 身份认证在手机认证之后
		m.put("monthly", false);
		m.put("car_member", false);
		m.put("diamond_member", false);
		m.put("online_status", 1);
		m.put("honest", (Integer) honest(u).get("total"));
		m.put("integrity", integrity(u));
		m.put("money", u.money);
		List<Map<String, Object>> albums = new ArrayList<Map<String, Object>>();
		for (Photo p : u.photos) {
			String url = r.base + "/photos/p/" + p.id + ".png";
			albums.add(map("id", String.valueOf(p.id), "small", url, "big", url + "?size=big"));
		}
		m.put("albums", albums);
		if (self) {
			m.put("login_name", u.login_name);
			List<Map<String, Object>> guests = new ArrayList<Map<String, Object>>();
			int n = 0;
			for (Store.Visit v : store.visits())
				if (v.visited == u.uid) {
					n++;
					User g = store.user(v.visitor);
					if (g != null && guests.size() < 8)
						guests.add(0, map("uid", String.valueOf(g.uid), "avatar", avatarUrl(r, g)));
				}
			m.put("visitors", guests);
			m.put("total_visitors", n);
		} else {
			m.put("has_ring", store.hasRung(viewer.uid, u.uid));
			m.put("followed", store.follows(viewer.uid, u.uid));
			m.put("can_message", canMessage(viewer, u));
		}
		return m;
	}

	/** women write freely; a man may answer who wrote to him, or send one first message */
	private boolean canMessage(User from, User to) {
		if (from.sex == 0)
			return true;
		int sent = 0;
		for (Message m : store.messages())
			if (!m.greet && m.from == to.uid && m.to == from.uid)
				return true;
			else if (!m.greet && m.from == from.uid && m.to == to.uid)
				sent++;
		return sent < 1;
	}

	// ---------------- handlers: start, register, login, owner ----------------

	private Object active(Req r) {
		String no = store.activate(r.params);
		return ok("激活成功", "device_no", no);
	}

	private Object register(Req r) {
		int sex = r.intParam("sex", 1);
		int age = r.intParam("age", 25);
		User u = store.createUser(sex, age);
		u.device_no = r.param("device_no");
		u.profile.put("nickname", "会员" + u.uid);
		return loggedIn(r, u, "注册成功");
	}

	private Object loggedIn(Req r, User u, String reason) {
		String sid = store.newSession(u);
		r.owner = u;
		Map<String, Object> m = userJson(r, u, u, true);
		m.put("error_reason", reason);
		m.put("login_name", u.login_name);
		m.put("password", u.password);
		m.put("sid", sid);
		return m;
	}

	private Object login(Req r) {
		User u = store.userByLogin(r.param("login_name"));
		if (u == null || !u.password.equals(r.param("password")))
			return err(-1, "用户名或密码错误");
		return loggedIn(r, u, "登录成功");
	}

	private Object update(Req r) {
		User u = need(r);
		for (String k : UPDATE_KEYS)
			if (r.params.containsKey(k))
				u.profile.put(k, r.param(k));
		if (r.params.containsKey("birthday")) {
			try {
				int year = Integer.parseInt(r.param("birthday").substring(0, 4));
				u.age = java.time.Year.now().getValue() - year;
			} catch (Exception e) {
			}
		}
		Map<String, Object> m = userJson(r, u, u, true);
		m.put("error_reason", "保存成功");
		return m;
	}

	private Object other(Req r) {
		User me = need(r);
		User u = target(r);
		if (u == null)
			return err(-1, "用户不存在");
		store.visit(me.uid, u.uid);
		return userJson(r, u, me, u == me);
	}

	private Object avatar(Req r) {
		User u = need(r);
		if (r.file == null || r.file.length == 0)
			return err(-1, "没有收到图片");
		u.avatar = r.file;
		u.avatar_auth = 0;// 审核中
		return ok("上传成功", "avatar", avatarUrl(r, u));
	}

	private Object albumUpload(Req r) {
		User u = need(r);
		if (r.file == null || r.file.length == 0)
			return err(-1, "没有收到图片");
		Photo p = store.addPhoto(u, r.file);
		return ok("上传成功", "id", String.valueOf(p.id));
	}

	private Object albumDelete(Req r) {
		User u = need(r);
		try {
			if (store.deletePhoto(u, Integer.parseInt(r.tail)))
				return ok("删除成功");
		} catch (NumberFormatException e) {
		}
		return err(-1, "照片不存在");
	}

	// ---------------- search, pk, rings ----------------

	/** users the owner may see: other sex, not blacked either way */
	private List<User> others(User me) {
		List<User> l = new ArrayList<User>();
		for (User u : store.users())
			if (me == null || (u.uid != me.uid && u.sex != me.sex && !store.blacked(me.uid, u.uid) && !store.blacked(u.uid, me.uid)))
				l.add(u);
		return l;
	}

	private Object search(Req r) {
		User me = need(r);
		List<User> found = new ArrayList<User>();
		String province = r.param("province");
		int pid = r.intParam("province_id", 0);
		if (pid > 0 && pid <= PROVINCES.length)
			province = PROVINCES[pid - 1];
		for (User u : others(me)) {
			int h = firstInt(u.get("height"));
			if (!province.isEmpty() && !province.equals(u.get("province")))
				continue;
			if (r.intParam("min_age", -1) > 0 && u.age < r.intParam("min_age", -1))
				continue;
			if (r.intParam("max_age", -1) > 0 && u.age > r.intParam("max_age", -1))
				continue;
			if (r.intParam("min_height", -1) > 0 && h < r.intParam("min_height", -1))
				continue;
			if (r.intParam("max_height", -1) > 0 && h > r.intParam("max_height", -1))
				continue;
			if (r.intParam("min_income", -1) > 0 && incomeLevel(u.get("income")) < r.intParam("min_income", -1))
				continue;
			found.add(u);
		}
		return page(r, found, u -> brief(r, u));
	}

	private <T> Map<String, Object> page(Req r, List<T> all, java.util.function.Function<T, Object> f) {
		int per = Math.max(1, r.intParam("per_page", 20));
		int total = Math.max(1, (all.size() + per - 1) / per);
		int page = Math.max(1, r.intParam("page", 1));
		List<Object> list = new ArrayList<Object>();
		for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++)
			list.add(f.apply(all.get(i)));
		return ok("", "list", list, "current_page", page, "total_pages", total, "total", all.size());
	}

	/** income text -> level 1..5 as in the search spinner (小于2000, 2000-5000, ... 20000以上) */
	static int incomeLevel(String income) {
		if (income == null)
			return 0;
		int n = firstInt(income);
		if (n <= 0)
			return 0;
		if (income.contains("以下") || income.contains("小于") || n < 2000)
			return 1;
		return n < 5000 ? 2 : n < 10000 ? 3 : n < 20000 ? 4 : 5;
	}

	static int firstInt(String s) {
		if (s == null)
			return -1;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(s);
		return m.find() ? Integer.parseInt(m.group()) : -1;
	}

	private Object welcomePk(Req r) {
		User me = r.owner;
		List<User> pool = new ArrayList<User>();
		for (User u : others(me))
			if (me == null || !store.hasRung(me.uid, u.uid))
				pool.add(u);
		if (pool.size() < 2)
			pool = others(me);
		List<Object> list = new ArrayList<Object>();
		if (pool.size() >= 2) {
			int start = (int) ((Store.now() / 86400 + (me == null ? 0 : me.uid)) % pool.size());
			list.add(brief(r, pool.get(start)));
			list.add(brief(r, pool.get((start + 1) % pool.size())));
		}
		return ok("", "list", list);
	}

	private Object ring(Req r) {
		User me = need(r);
		User u = target(r);
		if (u == null)
			return err(-1, "用户不存在");
		if (store.blacked(u.uid, me.uid))
			return err(-1, "对方已把你加入黑名单");
		store.ring(me, u, r.param("src"));
		return ok("打招呼成功");
	}

	private Object batchRing(Req r) {
		User me = need(r);
		int n = 0;
		for (String id : r.param("uids").split(",")) {
			User u = id.trim().isEmpty() ? null : store.user(Integer.parseInt(id.trim()));
			if (u != null && !store.blacked(u.uid, me.uid)) {
				store.ring(me, u, r.param("src"));
				n++;
			}
		}
		return ok("已向" + n + "位打招呼", "list", new ArrayList<Object>());
	}

	// ---------------- follows, blacks, reports ----------------

	private Object follow(Req r) {
		User me = need(r);
		User u = target(r);
		if (u == null)
			return err(-1, "用户不存在");
		store.follow(me.uid, u.uid);
		return ok("关注成功");
	}

	private Object unfollow(Req r) {
		User me = need(r);
		User u = target(r);
		if (u == null || !store.unfollow(me.uid, u.uid))
			return err(-1, "没有关注此人");
		return ok("已取消关注");
	}

	private Object followList(Req r, boolean mine) {
		User me = need(r);
		List<Object> list = new ArrayList<Object>();
		int followme = 0;// followers_num: who follows me, on both lists
		for (int[] f : store.follows()) {
			followme += f[1] == me.uid ? 1 : 0;
			int other = mine ? (f[0] == me.uid ? f[1] : -1) : (f[1] == me.uid ? f[0] : -1);
			User u = store.user(other);
			if (u != null)
				list.add(0, brief(r, u));
		}
		return ok("", "list", list, "followers_num", followme);
	}

	private Object black(Req r) {
		User me = need(r);
		User u = target(r);
		if (u == null)
			return err(-1, "用户不存在");
		store.black(me.uid, u.uid);
		return ok("已加入黑名单");
	}

	private Object report(Req r) {
		User me = need(r);
		User u = target(r);
		if (u == null)
			return err(-1, "用户不存在");
		if (r.param("type").isEmpty() && r.param("content").isEmpty())
			return err(-1, "请选择举报原因");
		store.report(me.uid, u.uid, r.params);
		return ok("举报成功，我们会尽快处理");
	}

	// ---------------- messages ----------------

	private Object conversations(Req r, boolean greets) {
		User me = need(r);
		Map<Integer, Map<String, Object>> byUser = new LinkedHashMap<Integer, Map<String, Object>>();
		int unread = 0, unreadGreets = 0;
		List<Message> all = store.messages();
		for (int i = all.size() - 1; i >= 0; i--) {
			Message m = all.get(i);
			if (m.to == me.uid && !m.read) {
				unread++;
				if (m.greet)
					unreadGreets++;
			}
			if (m.greet != greets || (m.to != me.uid && (greets || m.from != me.uid)))
				continue;
			int other = m.from == me.uid ? m.to : m.from;
			User u = store.user(other);
			if (u == null || store.blacked(me.uid, other))
				continue;
			Map<String, Object> item = byUser.get(other);
			if (item == null) {
				item = brief(r, u);
				item.put("content", m.content);
				item.put("created_at", m.created_at);
				item.put("is_self", m.from == me.uid ? 1 : 0);
				item.put("unaccepted_num", 0);
				byUser.put(other, item);
			}
			if (m.to == me.uid && !m.read)
				item.put("unaccepted_num", (Integer) item.get("unaccepted_num") + 1);
		}
		Map<String, Object> reply = page(r, new ArrayList<Object>(byUser.values()), x -> x);
		reply.put("total_unaccepted_num", unread);
		reply.put("unpaid_group_unread_num", unreadGreets);
		return reply;
	}

	private Object deleteConversation(Req r, boolean greets) {
		User me = need(r);
		User u = target(r);
		if (u == null)
			return err(-1, "用户不存在");
		store.deleteConversation(me.uid, u.uid, greets);
		return ok("删除成功");
	}

	private Object ignore(Req r) {
		store.readAll(need(r).uid);
		return ok("已全部忽略");
	}

	private Object dialogue(Req r) {
		User me = need(r);
		User u = target(r);
		if (u == null)
			return err(-1, "用户不存在");
		List<Message> d = store.dialogue(me.uid, u.uid);
		Map<String, Object> reply = page(r, d, m -> {
			Map<String, Object> x = new LinkedHashMap<String, Object>();
			x.put("content", m.content);
			x.put("created_at", m.created_at);
			x.put("is_self", m.from == me.uid ? 1 : 0);
			return x;
		});
		reply.put("can_message", canMessage(me, u));
		return reply;
	}

	private Object chat(Req r) {
		User me = need(r);
		User u = target(r);
		if (u == null)
			return err(-1, "用户不存在");
		if (r.param("content").isEmpty())
			return err(-1, "内容不能为空");
		if (store.blacked(u.uid, me.uid))
			return err(-1, "对方已把你加入黑名单");
		if (!canMessage(me, u))
			return err(-2, "开通VIP后才能继续写信");
		store.message(me, u, r.param("content"), false);
		return ok("发送成功", "can_message", canMessage(me, u), "list", new ArrayList<Object>());
	}

	/** type 1: unread count; 5: new message; 3: new greeting; 4: new visitor (2: its question); 6: new follower; 7: web page; 8: new version */
	private Object notifies(Req r) {
		User me = need(r);
		List<Object> groups = new ArrayList<Object>();
		int unread = 0;
		long expire = Store.now() + 600;
		for (Message m : store.messages()) {
			if (m.to != me.uid || m.read)
				continue;
			unread++;
			User u = store.user(m.from);
			if (u != null)
				groups.add(notify(r, m.greet ? 3 : 5, "m" + m.id, u, m.greet ? u.nickname() + "向你打了个招呼" : u.nickname() + "给你发来一封信", expire));
		}
		for (Store.Visit v : store.visits())
			if (v.visited == me.uid && v.time > Store.now() - 3600) {
				User u = store.user(v.visitor);
				if (u != null)
					groups.add(notify(r, 4, "v" + v.visitor + "_" + v.time, u, u.nickname() + "看了你的资料", expire));
				if (u != null && !store.hasRung(me.uid, u.uid) && !store.follows(me.uid, u.uid)) {// 2: 底部问答
					Map<String, Object> q = notify(r, 2, "q" + v.visitor + "_" + v.time, u, "", expire);
					q.putAll(map("question_id", u.uid, "question", u.nickname() + "看了你的资料，你觉得TA怎么样？",
							"first_answer", "没感觉", "first_desc", "", "second_answer", "打个招呼", "second_desc",
							"已向" + u.nickname() + "打招呼", "third_answer", "关注TA", "third_desc", "已关注" + u.nickname()));
					groups.add(q);
				}
			}
		for (int[] f : store.follows())// 6: 新的关注
			if (f[1] == me.uid && store.user(f[0]) != null)
				groups.add(notify(r, 6, "f" + f[0], store.user(f[0]), store.user(f[0]).nickname() + "关注了你", expire));
		for (Store.Push p : store.pushes())// 7: 网页
			if (p.url != null)
				groups.add(map("type", 7, "notify_no", "p" + p.id, "desc", p.desc, "url",
						p.url.startsWith("/") ? r.base + p.url : p.url, "expire_at", expire));
		Map<String, Object> one = new LinkedHashMap<String, Object>();
		one.put("type", 1);
		one.put("notify_no", "unread" + unread);
		one.put("total_unaccepted_num", unread);
		one.put("expire_at", expire);
		groups.add(0, one);
		if (store.softVersionCode > 0)
			groups.add(map("type", 8, "notify_no", "version" + store.softVersionCode, "expire_at", expire));
		return ok("", "message_groups", groups);
	}

	private Map<String, Object> notify(Req r, int type, String no, User u, String desc, long expire) {
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		n.put("type", type);
		n.put("notify_no", no);
		n.put("uid", String.valueOf(u.uid));
		n.put("nickname", u.nickname());
		n.put("avatar", avatarUrl(r, u));
		n.put("desc", desc);
		n.put("expire_at", expire);
		return n;
	}

	// ---------------- radar, shake, location, visits ----------------

	private Object radar(Req r, boolean shake) {
		User me = need(r);
		List<User> l = others(me);
		long now = System.currentTimeMillis();
		Comparator<User> near = Comparator.comparingDouble(u -> km(me, u));
		if (shake) {// only who shook within the last 30 s, the nearest first
			l.removeIf(u -> now - u.lastShake > 30000);
			store.shake(me);
		}
		l.sort(near);
		List<Object> list = new ArrayList<Object>();
		for (User u : l.subList(0, Math.min(l.size(), shake ? 3 : 8)))
			list.add(brief(r, u));
		return ok(list.isEmpty() ? "附近没有找到人" : "", "list", list);
	}

	private Object shakeBegin(Req r) {
		store.shake(need(r));
		return ok("");
	}

	private Object location(Req r) {
		User me = need(r);
		String lat = r.params.containsKey("lat") ? r.param("lat") : r.param("latitude");
		String lng = r.params.containsKey("lng") ? r.param("lng") : r.params.containsKey("lon") ? r.param("lon") : r.param("longitude");
		try {
			me.lat = Double.parseDouble(lat);
			me.lng = Double.parseDouble(lng);
		} catch (NumberFormatException e) {
			return err(-1, "位置无效");
		}
		return ok("");
	}

	static double km(User a, User b) {
		double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	static String distance(User a, User b) {
		double d = km(a, b);
		return d < 1 ? Math.max(10, Math.round(d * 100) * 10) + "m" : String.format("%.1fkm", d);
	}

	private Object visits(Req r) {
		User me = need(r);
		List<Store.Visit> mine = new ArrayList<Store.Visit>();
		for (Store.Visit v : store.visits())
			if (v.visited == me.uid && store.user(v.visitor) != null)
				mine.add(0, v);
		return page(r, mine, v -> {
			Map<String, Object> m = brief(r, store.user(v.visitor));
			m.put("created_at", v.time);
			return m;
		});
	}

	// ---------------- honest, account ----------------

	static int integrity(User u) {
		int n = 0;
		for (String k : PROFILE_KEYS)
			if (u.get(k) != null && !u.get(k).isEmpty())
				n++;
		return n * 100 / PROFILE_KEYS.length;
	}

	private Map<String, Object> honest(User u) {
		int integrity = integrity(u);
		int is = integrity >= 90 ? 1 : 0, ms = u.mobile_auth_status ? 1 : 0, ids = u.idcard_auth_status ? 2 : 0;// 身份证 2 颗星
		int as = u.photos.size() >= 3 ? 1 : 0;
		return ok("", "total", is + ms + ids + as, "integrity", integrity, "integrity_stars", is, "mobile_stars", ms,
				"idcard_stars", ids, "album_stars", as);
	}

	private Object password(Req r) {
		User me = need(r);
		if (r.param("password").length() < 4)
			return err(-1, "密码长度不得小于4位");
		me.password = r.param("password");
		return ok("密码修改成功");
	}

	private Object forgotPassword(Req r) {
		String mobile = r.param("mobile");
		User u = store.userByMobile(mobile);
		if (u == null || !u.mobile_auth_status)
			return err(-1, "该手机号没有绑定账号");
		u.password = String.format("%06d", (int) (System.nanoTime() / 1000 % 1000000));
		store.sms(mobile, u.password);
		System.out.println("stub sms to " + mobile + ": new password " + u.password);
		return ok("新密码已发送到你的手机，请注意查收");
	}

	private Object mobileAuth(Req r) {
		User me = need(r);
		if (!r.param("mobile").matches("1\\d{10}"))
			return err(-1, "手机号码不正确");
		String code = store.issueMobileCode(me, r.param("mobile"));
		store.sms(r.param("mobile"), code);
		System.out.println("stub sms to " + r.param("mobile") + ": code " + code);
		return ok("验证码已发送");
	}

	private Object mobileVerify(Req r) {
		User me = need(r);
		String code = store.mobileCode(me.uid);
		if (code == null || !code.equals(r.param("verify_code")) || !r.param("mobile").equals(store.mobileFor(me.uid)))
			return err(-1, "验证码错误");
		me.mobile_auth_status = true;
		me.profile.put("mobile", r.param("mobile"));
		return ok("手机认证成功");
	}

	private Object idcardAuth(Req r) {
		User me = need(r);
		if (r.param("name").isEmpty() || !r.param("idcard").matches("\\d{17}[\\dXx]|\\d{15}"))
			return err(-1, "身份证号码或姓名不正确");
		me.idcard_name = r.param("name");
		me.idcard_no = r.param("idcard");
		me.idcard_auth_status = true;
		return ok("身份认证已提交");
	}

	// ---------------- versions, pushes, products ----------------

	private Object softVersion(Req r) {
		String client = r.param("version_code");
		if (store.softVersionCode <= (client.matches("\\d+") ? Integer.parseInt(client) : 0))
			return ok("已是最新版本", "version", "", "feature", "", "update_directly", false);
		String url = r.base + "/soft/latest.apk";
		return ok("", "version", store.softVersionCode + ".0", "version_code", store.softVersionCode, "feature",
				store.softFeature, "soft", url, "download_path", url, "update_directly", store.softUpdateDirectly,
				"force_update", false);
	}

	private Object pushes(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Push p : store.pushes()) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("type", p.type);
			m.put("title", p.title);
			m.put("desc", p.desc);
			m.put("url", p.url == null ? null : p.url.startsWith("/") ? r.base + p.url : p.url);
			m.put("img", p.img);
			m.put("color", p.color);
			m.put("show_at", Store.now() * 1000);// ModePushItem: 毫秒
			list.add(m);
		}
		return ok("", "list", list);
	}

	private Object products(Req r) {
		List<Object> list = new ArrayList<Object>();
		list.add(map("id", "1", "name", "VIP会员一个月", "price", "30", "fee_type", "vip"));
		list.add(map("id", "2", "name", "包月写信", "price", "20", "fee_type", "monthly"));
		return ok("", "list", list, "paid", false);
	}

	private Object order(Req r) {
		Map<String, String> params = new LinkedHashMap<String, String>(r.params);
		if (r.owner != null)
			params.put("uid", String.valueOf(r.owner.uid));
		Map<String, String> o = store.addOrder(params);
		return ok("订单已创建，尚未支付", "order_id", o.get("order_id"), "status", "unpaid", "paid", false);
	}

	/**
	 * GET /api/payments/{order_id}: the carrier billing of one of the caller's stored orders (fee_no is
	 * its product); + "/weixin": the WeChat pay parameters. The order stays unpaid.
	 */
	private Object payment(Req r) {
		User me = need(r);
		boolean wx = r.tail.endsWith("/weixin");
		String id = wx ? r.tail.substring(0, r.tail.length() - "/weixin".length()) : r.tail;
		Map<String, String> o = null;
		for (Map<String, String> x : store.orders())
			if (id.equals(x.get("order_id")) && String.valueOf(me.uid).equals(x.get("uid")))
				o = x;
		if (o == null)
			return err(-1, "订单不存在");
		String product = o.containsKey("product_id") ? o.get("product_id") : "";
		String sign = Integer.toHexString((id + product + r.param("pay_type")).hashCode());
		if (wx)
			return ok("", "appid", "wxstub", "partnerid", "stub", "prepayid", "wx" + id, "noncestr", sign, "timestamp",
					String.valueOf(Store.now()), "package_value", "Sign=WXPay", "sign", sign, "status", o.get("status"));
		return ok("", "payment_id", firstInt(id), "mer_no", "300000", "app_key", "stub", "fee_no", product, "status",
				o.get("status"));
	}

	// ---------------- match questions (yuanfen) ----------------

	/** percentage of asker's questions answered by answerer that got the asker's hoped-for option */
	private int score(User asker, User answerer) {
		int answered = 0, matched = 0;
		for (Store.Question q : store.questionsOf(asker.uid)) {
			Integer a = store.answerOf(q.id, answerer.uid);
			if (a != null) {
				answered++;
				if (a == q.expect)
					matched++;
			}
		}
		return answered == 0 ? 0 : matched * 100 / answered;
	}

	private boolean hasUnanswered(User asker, User answerer) {
		for (Store.Question q : store.questionsOf(asker.uid))
			if (store.answerOf(q.id, answerer.uid) == null)
				return true;
		return false;
	}

	/** one question of asker for answerer; result (score and what me may do next) once answered */
	private Map<String, Object> yuanfen(Store.Question q, User asker, User answerer, User me, User other) {
		Integer a = store.answerOf(q.id, answerer.uid);
		Map<String, Object> m = map("qid", String.valueOf(q.id), "answer_uid", String.valueOf(answerer.uid), "question",
				q.title, "options", q.options, "expect", a == null ? -1 : q.expect, "answer", a == null ? -1 : a);
		if (a != null) {
			int answered = 0;
			for (Store.Question x : store.questionsOf(asker.uid))
				if (store.answerOf(x.id, answerer.uid) != null)
					answered++;
			boolean answer = hasUnanswered(other, me);
			m.put("result", map("score", score(asker, answerer), "desc",
					answerer.nickname() + "回答了" + asker.nickname() + "的" + answered + "个问题", "actions",
					map("answer_question", answer, "send_question", !answer && hasUnanswered(me, other))));
		}
		return m;
	}

	/** the questions between the owner and uid; with qid, only the next of uid's questions the owner has to answer */
	private Object yuanfens(Req r) {
		User me = need(r);
		User t = target(r);
		if (t == null)
			return err(-1, "用户不存在");
		List<Object> list = new ArrayList<Object>();
		if (!r.param("qid").isEmpty())
			for (Store.Question q : store.questionsOf(t.uid))
				if (list.isEmpty() && store.answerOf(q.id, me.uid) == null)
					list.add(yuanfen(q, t, me, me, t));
		if (list.isEmpty()) {
			for (Store.Question q : store.questionsOf(t.uid))
				list.add(yuanfen(q, t, me, me, t));
			for (Store.Question q : store.questionsOf(me.uid))
				list.add(yuanfen(q, me, t, me, t));
		}
		return ok("", "user", map("uid", String.valueOf(t.uid), "nickname", t.nickname(), "avatar_url", avatarUrl(r, t)),
				"yuanfens", list);
	}

	private Object answerQuestion(Req r) {
		User me = need(r);
		Store.Question q = store.question(r.intParam("qid", 0));
		if (q == null)
			return err(-1, "问题不存在");
		int option = r.intParam("answer", -1);
		if (option < 0 || option >= q.options.size())
			return err(-1, "请选择一个答案");
		store.answer(q.id, me.uid, option);
		User asker = store.user(q.owner);
		return ok("回答成功，" + asker.nickname() + "和你的般配度" + score(asker, me) + "%", "user",
				map("uid", String.valueOf(asker.uid), "nickname", asker.nickname(), "avatar_url", avatarUrl(r, asker)),
				"yuanfens", List.of(yuanfen(q, asker, me, me, asker)));
	}

	/** invites uid to answer the owner's questions (a message to uid); -2 when the owner has none */
	private Object inviteQuestions(Req r) {
		User me = need(r);
		User t = target(r);
		if (t == null)
			return err(-1, "用户不存在");
		List<String> titles = new ArrayList<String>();
		for (Store.Question q : store.questionsOf(me.uid))
			titles.add(q.title);
		if (titles.isEmpty())
			return err(-2, "你还没有设置缘分问题");
		store.message(me, t, me.nickname() + "邀请你回答缘分问题：" + titles.get(0), false);
		return ok("邀请已发送", "results", titles);
	}

	// ---------------- photos and pages ----------------

	private Object avatarPng(Req r) {
		User u = store.user(firstInt(r.tail));
		if (u == null)
			return new Raw("image/png", png(0xCCCCCC));
		return u.avatar != null ? new Raw("image/jpeg", u.avatar) : new Raw("image/png", png(u.color));
	}

	private Object photoPng(Req r) {
		Photo p = store.photo(firstInt(r.tail));
		if (p == null)
			return new Raw("image/png", png(0xCCCCCC));
		return p.bytes != null ? new Raw("image/jpeg", p.bytes) : new Raw("image/png", png(p.color));
	}

	private static final Map<String, String> TITLES = new LinkedHashMap<String, String>();
	static {
		TITLES.put("/m/products", "特权服务");
		TITLES.put("/m/product_groups", "特权服务");
		TITLES.put("/m/promotions", "促销活动");
		TITLES.put("/m/users/agreement", "使用协议");
		TITLES.put("/m/users/push_config", "推送设置");
		TITLES.put("/m/help_center", "帮助中心");
		TITLES.put("/m/about", "关于我们");
		TITLES.put("/m/avatar/fail", "头像审核未通过");
		TITLES.put("/m/security_center", "账号与安全");
		TITLES.put("/m/love_stories", "爱情故事");
		TITLES.put("/m/ads", "活动");
		TITLES.put("/m/orders", "我的订单");
		TITLES.put("/wap/articles", "两性话题");
		TITLES.put("/appstore", "应用商店");
	}

	private Object page(Req r) {
		String title = "缘分";
		for (Map.Entry<String, String> e : TITLES.entrySet())
			if (r.path.startsWith(e.getKey()))
				title = e.getValue();
		String body = "<p>" + title + "</p>";
		if (r.path.startsWith("/m/products") || r.path.startsWith("/m/product_groups") || r.path.startsWith("/m/promotions")) {
			// the products on offer (of the fee_type asked for), each ordered by a form; the order stays unpaid
			body += "<p>当前状态：未支付</p>";
			for (Object o : (List<?>) ((Map<?, ?>) products(r)).get("list")) {
				Map<?, ?> p = (Map<?, ?>) o;
				if (r.param("fee_type").isEmpty() || r.param("fee_type").equals(p.get("fee_type")))
					body += "<form method=\"post\" action=\"/m/orders\"><input type=\"hidden\" name=\"sid\" value=\""
							+ esc(r.param("sid")) + "\"><input type=\"hidden\" name=\"product_id\" value=\"" + p.get("id")
							+ "\"><input type=\"submit\" value=\"" + p.get("name") + " " + p.get("price") + "元\"></form>";
			}
			body += "<div id=\"yf_payment_go_back\"></div>";
		}
		if (r.path.startsWith("/m/orders") && r.method.equals("POST"))
			body += "<p>订单" + ((Map<?, ?>) order(r)).get("order_id") + "已创建，尚未支付</p>";
		if (r.path.startsWith("/m/ads"))// 广告面板：top_ad_banner_show 让面板显示
			body = "<div id=\"top_ad_banner_show\"><a href=\"/m/promotions?sid=" + esc(r.param("sid")) + "\">" + title + "：促销活动</a></div>";
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
		return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A 60x75 PNG of one colour. */
	static byte[] png(int rgb) {
		int w = 60, h = 75;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xFF);
				raw.write(rgb >> 8 & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] buf = new byte[65536];
		int n = d.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
				.put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", Arrays.copyOf(buf, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
