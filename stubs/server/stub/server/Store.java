package stub.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory data of the API server stand-in: users, sessions, devices, messages, greetings, follows,
 * blacks, visits, reports, pushes, orders and the soft version. Seeded from a JSON file. All methods
 * are synchronized on the store; tests read it through these plain methods.
 */
public class Store {

	/** One user. Profile fields (nickname, height, province, ...) live in {@link #profile}. */
	public static class User {
		public int uid;
		public String login_name;
		public String password;
		public int sex;// 1 男 0 女
		public int age;
		public double lat, lng;
		public int color;// avatar colour (RGB)
		public byte[] avatar;// uploaded avatar, null = generated
		public int avatar_auth = 1;
		public boolean mobile_auth_status;
		public boolean idcard_auth_status;
		public String idcard_name, idcard_no;
		public int money;
		public boolean vip;// a paid VIP; nothing here sets it (purchases stay unpaid)
		public String device_no;
		public long lastShake;
		public final Map<String, String> profile = new LinkedHashMap<String, String>();
		public final List<Photo> photos = new ArrayList<Photo>();

		public String get(String key) {
			return profile.get(key);
		}

		public String nickname() {
			return profile.get("nickname");
		}
	}

	public static class Photo {
		public int id;
		public int owner;
		public int color;
		public byte[] bytes;
	}

	/** A chat message; greet = a greeting (Ring) shown in the greetings list. */
	public static class Message {
		public int id;
		public int from, to;
		public String content;
		public long created_at;// seconds
		public boolean read;
		public boolean greet;
		public String src;
	}

	public static class Visit {
		public int visitor, visited;
		public long time;
	}

	public static class Report {
		public int from, to;
		public Map<String, String> params;
	}

	public static class Push {
		public int id;
		public int type;
		public String title, desc, url, img, color;
	}

	/** A match question of owner: title, options and the option the owner hopes for. */
	public static class Question {
		public int id, owner, expect;
		public String title;
		public final List<String> options = new ArrayList<String>();
	}

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, Question> questions = new LinkedHashMap<Integer, Question>();
	private final Map<String, Integer> answers = new LinkedHashMap<String, Integer>();// "qid,uid" -> option
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
	private final List<Message> messages = new ArrayList<Message>();
	private final Set<String> follows = new LinkedHashSet<String>();// "from,to"
	private final Set<String> blacks = new LinkedHashSet<String>();// "from,to"
	private final List<Visit> visits = new ArrayList<Visit>();
	private final List<Report> reports = new ArrayList<Report>();
	private final List<Push> pushes = new ArrayList<Push>();
	private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	private final Map<Integer, String[]> mobileCodes = new HashMap<Integer, String[]>();// uid -> {mobile, code}
	private final Map<String, String> inbox = new HashMap<String, String>();// mobile -> the last code sent by SMS
	private final Set<Integer> ignoredAllBy = new LinkedHashSet<Integer>();
	private int nextUid = 1001, nextId = 1;

	/** Soft version offered by API_SOFT_VERSIONS; code 0 = nothing newer. */
	public int softVersionCode = 0;
	public String softFeature = "";
	public boolean softUpdateDirectly = false;
	public byte[] softBytes = "stub apk".getBytes(StandardCharsets.UTF_8);

	// ---------------- seed ----------------

	public static Store load(Path seed) {
		Store s = new Store();
		if (seed != null && Files.exists(seed)) {
			try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
				List<Map<String, Object>> list = new Gson().fromJson(r,
						new TypeToken<List<Map<String, Object>>>() {
						}.getType());
				for (Map<String, Object> m : list)
					s.addSeed(m);
			} catch (Exception e) {
				throw new RuntimeException("bad seed " + seed, e);
			}
		}
		return s;
	}

	private synchronized void addSeed(Map<String, Object> m) {
		User u = new User();
		u.uid = m.containsKey("uid") ? num(m.get("uid")) : nextUid;
		nextUid = Math.max(nextUid, u.uid + 1);
		for (Map.Entry<String, Object> e : m.entrySet()) {
			Object v = e.getValue();
			String k = e.getKey();
			if (k.equals("uid") || v instanceof List)
				continue;
			String sv = v instanceof Double && ((Double) v) == Math.floor((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
			switch (k) {
			case "login_name": u.login_name = sv; break;
			case "password": u.password = sv; break;
			case "sex": u.sex = num(v); break;
			case "age": u.age = num(v); break;
			case "lat": u.lat = ((Number) v).doubleValue(); break;
			case "lng": u.lng = ((Number) v).doubleValue(); break;
			case "color": u.color = Integer.parseInt(sv.replace("#", ""), 16); break;
			case "money": u.money = num(v); break;
			case "mobile_auth_status": u.mobile_auth_status = Boolean.parseBoolean(sv); break;
			default: u.profile.put(k, sv);
			}
		}
		if (u.login_name == null)
			u.login_name = String.valueOf(u.uid);
		Object photos = m.get("photos");
		if (photos instanceof List) {
			for (Object c : (List<?>) photos) {
				Photo p = new Photo();
				p.id = nextId++;
				p.owner = u.uid;
				p.color = Integer.parseInt(String.valueOf(c).replace("#", ""), 16);
				u.photos.add(p);
			}
		}
		Object qs = m.get("questions");// [{title, options:[...], expect}]
		if (qs instanceof List)
			for (Object o : (List<?>) qs) {
				Map<?, ?> q = (Map<?, ?>) o;
				List<String> opts = new ArrayList<String>();
				for (Object op : (List<?>) q.get("options"))
					opts.add(String.valueOf(op));
				addQuestion(u.uid, String.valueOf(q.get("title")), opts, num(q.get("expect")));
			}
		Object as = m.get("answers");// [[question number in the seed order, option]]
		if (as instanceof List)
			for (Object o : (List<?>) as)
				answers.put(num(((List<?>) o).get(0)) + "," + u.uid, num(((List<?>) o).get(1)));
		users.put(u.uid, u);
	}

	private static int num(Object v) {
		return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v));
	}

	// ---------------- users and sessions ----------------

	public synchronized User user(int uid) {
		return users.get(uid);
	}

	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	public synchronized User userByLogin(String login_name) {
		for (User u : users.values())
			if (u.login_name.equals(login_name) || String.valueOf(u.uid).equals(login_name))
				return u;
		return null;
	}

	public synchronized User userByMobile(String mobile) {
		for (User u : users.values())
			if (mobile != null && mobile.equals(u.get("mobile")))
				return u;
		return null;
	}

	public synchronized User createUser(int sex, int age) {
		User u = new User();
		u.uid = nextUid++;
		u.sex = sex;
		u.age = age;
		u.login_name = String.valueOf(u.uid);
		u.password = String.format("%06d", (u.uid * 7919) % 1000000);
		u.color = (u.uid * 0x3F51B5) & 0xFFFFFF;
		u.avatar_auth = -1;// no avatar yet
		u.lat = 39.90;
		u.lng = 116.40;
		users.put(u.uid, u);
		return u;
	}

	public synchronized String newSession(User u) {
		String sid = "s" + u.uid + "x" + Long.toHexString(System.nanoTime());
		sessions.put(sid, u.uid);
		return sid;
	}

	public synchronized User bySid(String sid) {
		Integer uid = sid == null ? null : sessions.get(sid);
		return uid == null ? null : users.get(uid);
	}

	public synchronized Map<String, Map<String, String>> devices() {
		return new LinkedHashMap<String, Map<String, String>>(devices);
	}

	public synchronized String activate(Map<String, String> params) {
		String no = "D" + (100000 + devices.size() + 1);
		devices.put(no, new LinkedHashMap<String, String>(params));
		return no;
	}

	public synchronized Photo addPhoto(User u, byte[] bytes) {
		Photo p = new Photo();
		p.id = nextId++;
		p.owner = u.uid;
		p.bytes = bytes;
		u.photos.add(p);
		return p;
	}

	public synchronized Photo photo(int id) {
		for (User u : users.values())
			for (Photo p : u.photos)
				if (p.id == id)
					return p;
		return null;
	}

	public synchronized boolean deletePhoto(User u, int id) {
		return u.photos.removeIf(p -> p.id == id);
	}

	// ---------------- greetings, follows, blacks, visits, reports ----------------

	/** A greeting: stored as a greet message from -> to. */
	public synchronized Message ring(User from, User to, String src) {
		Message m = message(from, to, from.nickname() + "向你打了个招呼", true);
		m.src = src;
		return m;
	}

	public synchronized List<Message> greetings() {
		List<Message> l = new ArrayList<Message>();
		for (Message m : messages)
			if (m.greet)
				l.add(m);
		return l;
	}

	public synchronized boolean hasRung(int from, int to) {
		for (Message m : messages)
			if (m.greet && m.from == from && m.to == to)
				return true;
		return false;
	}

	public synchronized void follow(int from, int to) {
		follows.add(from + "," + to);
	}

	public synchronized boolean unfollow(int from, int to) {
		return follows.remove(from + "," + to);
	}

	public synchronized boolean follows(int from, int to) {
		return follows.contains(from + "," + to);
	}

	public synchronized List<int[]> follows() {
		return pairs(follows);
	}

	public synchronized void black(int from, int to) {
		blacks.add(from + "," + to);
		follows.remove(from + "," + to);
	}

	public synchronized boolean blacked(int from, int to) {
		return blacks.contains(from + "," + to);
	}

	public synchronized List<int[]> blacks() {
		return pairs(blacks);
	}

	private static List<int[]> pairs(Set<String> set) {
		List<int[]> l = new ArrayList<int[]>();
		for (String s : set) {
			String[] p = s.split(",");
			l.add(new int[] { Integer.parseInt(p[0]), Integer.parseInt(p[1]) });
		}
		return l;
	}

	public synchronized void visit(int visitor, int visited) {
		if (visitor == visited)
			return;
		visits.removeIf(v -> v.visitor == visitor && v.visited == visited);
		Visit v = new Visit();
		v.visitor = visitor;
		v.visited = visited;
		v.time = now();
		visits.add(v);
	}

	public synchronized List<Visit> visits() {
		return new ArrayList<Visit>(visits);
	}

	public synchronized void report(int from, int to, Map<String, String> params) {
		Report r = new Report();
		r.from = from;
		r.to = to;
		r.params = new LinkedHashMap<String, String>(params);
		reports.add(r);
	}

	public synchronized List<Report> reports() {
		return new ArrayList<Report>(reports);
	}

	// ---------------- match questions ----------------

	public synchronized Question addQuestion(int owner, String title, List<String> options, int expect) {
		Question q = new Question();
		q.id = questions.size() + 1;
		q.owner = owner;
		q.title = title;
		q.options.addAll(options);
		q.expect = expect;
		questions.put(q.id, q);
		return q;
	}

	public synchronized Question question(int id) {
		return questions.get(id);
	}

	public synchronized List<Question> questionsOf(int owner) {
		List<Question> l = new ArrayList<Question>();
		for (Question q : questions.values())
			if (q.owner == owner)
				l.add(q);
		return l;
	}

	/** the option uid chose for question qid, null = not answered */
	public synchronized Integer answerOf(int qid, int uid) {
		return answers.get(qid + "," + uid);
	}

	public synchronized void answer(int qid, int uid, int option) {
		answers.put(qid + "," + uid, option);
	}

	// ---------------- messages ----------------

	public synchronized Message message(User from, User to, String content, boolean greet) {
		Message m = new Message();
		m.id = nextId++;
		m.from = from.uid;
		m.to = to.uid;
		m.content = content;
		m.created_at = now();
		m.greet = greet;
		messages.add(m);
		return m;
	}

	public synchronized List<Message> messages() {
		return new ArrayList<Message>(messages);
	}

	/** Chat messages between a and b, newest first; marks those to a as read. */
	public synchronized List<Message> dialogue(int a, int b) {
		List<Message> l = new ArrayList<Message>();
		for (Message m : messages)
			if (!m.greet && ((m.from == a && m.to == b) || (m.from == b && m.to == a))) {
				l.add(0, m);
				if (m.to == a)
					m.read = true;
			}
		return l;
	}

	public synchronized int deleteConversation(int owner, int other, boolean greet) {
		int n = messages.size();
		messages.removeIf(m -> m.greet == greet && ((m.from == owner && m.to == other) || (m.from == other && m.to == owner)));
		return n - messages.size();
	}

	public synchronized void readAll(int owner) {
		for (Message m : messages)
			if (m.to == owner)
				m.read = true;
		ignoredAllBy.add(owner);
	}

	// ---------------- codes, pushes, orders ----------------

	public synchronized String issueMobileCode(User u, String mobile) {
		String code = String.format("%04d", (int) ((System.nanoTime() / 1000) % 10000));
		mobileCodes.put(u.uid, new String[] { mobile, code });
		return code;
	}

	/** The code last issued to uid, or null. */
	public synchronized String mobileCode(int uid) {
		String[] c = mobileCodes.get(uid);
		return c == null ? null : c[1];
	}

	public synchronized String mobileFor(int uid) {
		String[] c = mobileCodes.get(uid);
		return c == null ? null : c[0];
	}

	/** An SMS to that phone: the last one is kept, as the phone's inbox shows it. */
	public synchronized void sms(String mobile, String code) {
		inbox.put(mobile, code);
	}

	public synchronized String sms(String mobile) {
		return inbox.get(mobile);
	}

	public synchronized Push addPush(int type, String title, String desc, String url) {
		Push p = new Push();
		p.id = nextId++;
		p.type = type;
		p.title = title;
		p.desc = desc;
		p.url = url;
		pushes.add(p);
		return p;
	}

	public synchronized List<Push> pushes() {
		return new ArrayList<Push>(pushes);
	}

	public synchronized Map<String, String> addOrder(Map<String, String> params) {
		Map<String, String> o = new LinkedHashMap<String, String>(params);
		o.put("order_id", "O" + (nextId++));
		o.put("status", "unpaid");
		orders.add(o);
		return o;
	}

	public synchronized List<Map<String, String>> orders() {
		return new ArrayList<Map<String, String>>(orders);
	}

	public synchronized void shake(User u) {
		u.lastShake = System.currentTimeMillis();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
