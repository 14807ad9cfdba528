// Stand-in for the app's server: each request the app makes, answered from the server's data and what was sent.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Runs under the state's lock. State keys: items and pics (traffic by id), trips (by oid), users
 * (by userid), subs, shares, tickets, media (uploaded files), codes, last (codes by mobile),
 * feedback, roadpraise, devicetoken (lists), seq (counters). Hidden fields start with "_" and are
 * never sent; "_ms" is a time that goes out as "t" (HH:mm:ss).
 */
final class Api {
	private Api() {
	}

	static Map<String, Object> call(Map<String, Object> st, String api, Map<String, Object> p) {
		switch (api) {
		case "servcity": return ok("list", st.get("cities"));
		case "pmtraffic_redis": return near(st, p, map(st.get("items")).values(), false);
		case "cmtraffic_redis": return near(st, p, map(st.get("trips")).values(), true);
		case "cmcar": case "cmcar_redis": return cmcar(st, p);
		case "pmdetail": return pmdetail(st, p);
		case "getsubtraffic": return subtraffic(st, p);
		case "verifycode": return verifycode(st, p);
		case "register": case "login": case "sclogin": case "resetpwd": case "changepwd": case "usermod": return account(st, api, p);
		case "gsvroot": case "getserver": return server(st, p);
		case "upload": return upload(st, p);
		case "trreport": return report(st, p, null);
		case "roadshare": return roadshare(st, p);
		case "mycenter": return mycenter(st, p);
		case "addsubtraffic": return subscribe(st, p, 0);
		case "subtraffic": return subscribe(st, p, (int) num(p.get("action"), 0));
		case "feedback": return feedback(st, p);
		case "roadpraise": return praise(st, p);
		case "checkupdate": return checkupdate(st, p);
		case "devicetoken": return token(st, p);
		default: return null;
		}
	}

	// ---- data

	static void load(Map<String, Object> st) {
		Map<String, Object> d;
		try (InputStream in = StubServer.class.getResourceAsStream("traffic.json")) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				o.write(b, 0, n);
			d = map(Json.parse(new String(o.toByteArray(), StandardCharsets.UTF_8)));
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("stubserver: traffic.json not on the class path", e);
		}
		for (String k : new String[] { "items", "pics", "trips", "users", "subs", "shares", "tickets", "media", "codes", "last", "seq" })
			st.put(k, new LinkedHashMap<String, Object>());
		for (String k : new String[] { "feedback", "roadpraise", "devicetoken" })
			st.put(k, new ArrayList<Object>());
		st.put("cities", d.get("cities"));
		st.put("events", d.get("events"));
		st.put("version", d.get("version"));
		long now = now();
		for (Object o : list(d.get("items"))) {
			List<Object> r = list(o);
			int rt = (int) num(r.get(0), 1);
			addItem(st, rt, num(r.get(1), 0), num(r.get(2), 0), num(r.get(3), 0), num(r.get(4), 0), num(r.get(5), 0), (String) r.get(6),
					now - (long) (num(r.get(7), 0) * 60000), (int) num(r.get(8), 0), r.size() > 9 ? (String) r.get(9) : null, null);
		}
		for (Object o : list(d.get("trips")))
			addTrip(st, map(o), now);
		for (Object o : list(d.get("users"))) {
			Map<String, Object> u = map(o);
			Map<String, Object> n = addUser(st, str(u, "mobile"), str(u, "pwd"), str(u, "nick"));
			n.put("sex", num(u.get("sex"), 0) > 0 ? 1L : 0L);
			n.put("mail", str(u, "mail"));
		}
	}

	/** rt 1 (pictures, x = count), 2 (video, x = seconds) or 3 (event, x = type); heading NaN: none. */
	private static Map<String, Object> addItem(Map<String, Object> st, int rt, double lat, double lng, double head, double is, double as,
			String rs, long ms, int x, String un, String photo) {
		String id = (rt == 1 ? "p" : rt == 2 ? "v" : "e") + next(st, "item", 1);
		Map<String, Object> it = new LinkedHashMap<String, Object>();
		it.put("id", id);
		it.put("rt", (long) rt);
		it.put("g", g(lat, lng, head));
		it.put("rs", rs);
		it.put("ah", Double.isNaN(head) ? 0L : Math.round(head) % 360);
		it.put("_ms", ms);
		it.put("_lat", lat);
		it.put("_lng", lng);
		it.put("_dir", head);
		if (rt == 1) {
			List<Object> ids = new ArrayList<Object>();
			for (int k = 0; k < Math.max(1, x); k++) {
				double[] q = move(lat, lng, head + 180, 30 * k);
				Map<String, Object> pic = media(id + "_" + k, 1, q[0], q[1], head, Math.max(1, is + k % 3 - 1), as, rs, ms - k * 8000L);
				map(st.get("pics")).put(id + "_" + k, pic);
				ids.add(id + "_" + k);
			}
			it.put("ids", ids);
			it.put("pn", (long) ids.size());
			it.put("u", StubServer.MEDIA + "img/" + ids.get(0) + ".png");
			it.put("tu", StubServer.MEDIA + "img/" + ids.get(0) + "_s.png");
		} else if (rt == 2) {
			it.put("mt", (long) x);
			it.put("ms", (long) StubServer.mp4(id + ".mp4").length);
			it.put("u", StubServer.MEDIA + "video/" + id + ".mp4");
			it.put("tu", StubServer.MEDIA + "img/" + id + ".png");
		} else {
			it.put("et", (long) x);
			it.put("un", un);
			it.put("u", photo != null ? photo : StubServer.MEDIA + "img/" + id + ".png");
			it.put("tu", photo != null ? photo : StubServer.MEDIA + "img/" + id + "_s.png");
		}
		if (rt != 3) {
			it.put("is", is);
			it.put("as", as);
		}
		map(st.get("items")).put(id, it);
		return it;
	}

	/** One picture (rt 1) or clip (rt 2) of an item or a trip. */
	private static Map<String, Object> media(String id, int rt, double lat, double lng, double head, double is, double as, String rs, long ms) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("rt", (long) rt);
		m.put("g", g(lat, lng, head));
		m.put("is", is);
		m.put("as", as);
		m.put("rs", rs);
		m.put("_ms", ms);
		if (rt == 1) {
			m.put("u", StubServer.MEDIA + "img/" + id + ".png");
			m.put("tu", StubServer.MEDIA + "img/" + id + "_s.png");
		} else {
			m.put("mt", 15L);
			m.put("ms", (long) StubServer.mp4(id + ".mp4").length);
			m.put("u", StubServer.MEDIA + "video/" + id + ".mp4");
			m.put("tu", StubServer.MEDIA + "img/" + id + ".png");
		}
		return m;
	}

	/** Drives the waypoints at each leg's speed: a path point every 30 s, a picture every 2 minutes, every fourth one a clip. */
	private static void addTrip(Map<String, Object> st, Map<String, Object> t, long now) {
		List<Object> way = list(t.get("way"));
		int n = way.size();
		double[] lat = new double[n], lng = new double[n], v = new double[n], sec = new double[n];
		for (int i = 0; i < n; i++) {
			List<Object> w = list(way.get(i));
			lat[i] = num(w.get(0), 0);
			lng[i] = num(w.get(1), 0);
			v[i] = num(w.get(2), 0);
			if (i > 0)
				sec[i] = sec[i - 1] + dist(lat[i - 1], lng[i - 1], lat[i], lng[i]) / (v[i - 1] / 3.6);
		}
		String oid = str(t, "oid");
		long end = now - (long) (num(t.get("ago"), 0) * 60000), start = end - (long) (sec[n - 1] * 1000);
		List<Object> pg = new ArrayList<Object>(), pgms = new ArrayList<Object>(), res = new ArrayList<Object>();
		int k = 0;
		for (double s = 0; s <= sec[n - 1]; s = s < sec[n - 1] && s + 30 > sec[n - 1] ? sec[n - 1] : s + 30) {
			int leg = 0;
			while (leg < n - 2 && s > sec[leg + 1])
				leg++;
			double f = (s - sec[leg]) / (sec[leg + 1] - sec[leg]);
			double a = lat[leg] + (lat[leg + 1] - lat[leg]) * f, b = lng[leg] + (lng[leg + 1] - lng[leg]) * f;
			double spd = v[leg] * (0.85 + 0.3 * Math.abs(Math.sin(s / 90)));
			pg.add(String.format(Locale.US, "%.6f_%.6f_%.1f", a, b, spd));
			pgms.add(start + (long) (s * 1000));
			if (s >= 60 + 120 * k) {
				String id = oid + "_" + k;
				Map<String, Object> m = media(id, k % 4 == 3 ? 2 : 1, a, b, bearing(lat[leg], lng[leg], lat[leg + 1], lng[leg + 1]),
						Math.round(spd * 10) / 10.0, v[leg], (String) list(way.get(leg)).get(3), start + (long) (s * 1000));
				m.put("_oid", oid);
				map(st.get("pics")).put(id, m);
				res.add(id);
				k++;
			}
			if (s >= sec[n - 1])
				break;
		}
		Map<String, Object> trip = new LinkedHashMap<String, Object>();
		trip.put("oid", oid);
		trip.put("stime", start / 1000);
		trip.put("etime", end / 1000);
		trip.put("pg", pg);
		trip.put("_pgms", pgms);
		trip.put("_res", res);
		trip.put("_from", str(t, "from"));
		trip.put("_to", str(t, "to"));
		trip.put("_lat", lat[n - 1]);
		trip.put("_lng", lng[n - 1]);
		map(st.get("trips")).put(oid, trip);
	}

	private static Map<String, Object> addUser(Map<String, Object> st, String mobile, String pwd, String nick) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		String id = String.valueOf(next(st, "user", 10001));
		u.put("userid", id);
		u.put("username", mobile);
		u.put("mobile", mobile);
		u.put("mail", "");
		u.put("nick", nick);
		u.put("sex", 0L);
		u.put("head", "");
		u.put("_pwd", pwd);
		map(st.get("users")).put(id, u);
		return u;
	}

	// ---- traffic

	/** Items (or trips, by their last point) within r metres of location, nearest first. */
	private static Map<String, Object> near(Map<String, Object> st, Map<String, Object> p, java.util.Collection<Object> all, boolean trips) {
		final double[] at = ll(str(p, "location"));
		if (at == null)
			return fail("缺少位置参数 location");
		double r = Math.min(num(p.get("r"), 2000), 100000);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Object o : all) {
			Map<String, Object> m = map(o);
			if (dist(at[0], at[1], num(m.get("_lat"), 0), num(m.get("_lng"), 0)) <= r)
				found.add(m);
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(dist(at[0], at[1], num(a.get("_lat"), 0), num(a.get("_lng"), 0)),
						dist(at[0], at[1], num(b.get("_lat"), 0), num(b.get("_lng"), 0)));
			}
		});
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> m : found) {
			Map<String, Object> o = out(m);
			if (trips) {
				List<Object> res = new ArrayList<Object>();
				for (Object id : list(m.get("_res")))
					res.add(out(map(map(st.get("pics")).get(id))));
				o.put("res", res);
			}
			l.add(o);
		}
		return ok("list", l);
	}

	/** One car's pictures and clips between start_time and end_time, with its path there. */
	private static Map<String, Object> cmcar(Map<String, Object> st, Map<String, Object> p) {
		String oid = str(p, "obdid");
		// A window the app appended to the car id arrives inside obdid; it is the one asked for.
		if (oid.contains("&")) {
			String[] parts = oid.split("&");
			oid = parts[0];
			for (int i = 1; i < parts.length; i++)
				if (parts[i].indexOf('=') > 0)
					p.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
		}
		Map<String, Object> trip = map(map(st.get("trips")).get(oid));
		if (trip.isEmpty())
			return fail("没有这辆车的行程: " + oid);
		long from = time(str(p, "start_time"), (long) num(trip.get("stime"), 0) * 1000L);
		long to = time(str(p, "end_time"), (long) num(trip.get("etime"), 0) * 1000L) + 999;
		List<Object> l = new ArrayList<Object>(), ids = new ArrayList<Object>(), pg = new ArrayList<Object>();
		for (Object id : list(trip.get("_res"))) {
			Map<String, Object> m = map(map(st.get("pics")).get(id));
			long ms = (long) num(m.get("_ms"), 0);
			if (ms >= from && ms <= to) {
				l.add(out(m));
				if (num(m.get("rt"), 0) == 1)
					ids.add(id);
			}
		}
		if (l.isEmpty())
			return fail("这段时间没有路况");
		List<Object> all = list(trip.get("pg")), times = list(trip.get("_pgms"));
		for (int i = 0; i < all.size(); i++)
			if (num(times.get(i), 0) >= from - 30000 && num(times.get(i), 0) <= to + 30000)
				pg.add(all.get(i));
		Map<String, Object> r = ok("list", l);
		r.put("ids", ids);
		r.put("pg", pg.size() < 2 ? all : pg);
		r.put("oid", oid);
		return r;
	}

	/** The pictures of the given ids (or the one item of id). */
	private static Map<String, Object> pmdetail(Map<String, Object> st, Map<String, Object> p) {
		List<Object> l = new ArrayList<Object>();
		for (String id : ids(p, null)) {
			Object m = map(st.get("pics")).containsKey(id) ? map(st.get("pics")).get(id) : map(st.get("items")).get(id);
			if (m != null)
				l.add(out(map(m)));
		}
		if (l.isEmpty())
			return fail("图片不存在");
		Map<String, Object> r = ok("list", l);
		r.put("u", map(l.get(0)).get("u"));
		return r;
	}

	/** Items in each route block ("lat_lng" of its 0.01 degree cell) heading within min_d..max_d; no "list" when none. */
	private static Map<String, Object> subtraffic(Map<String, Object> st, Map<String, Object> p) {
		Object gps = p.get("gps") instanceof String && ((String) p.get("gps")).startsWith("[") ? Json.parse((String) p.get("gps")) : p.get("gps");
		if (!(gps instanceof List))
			return fail("缺少路线参数 gps");
		Set<Object> seen = new LinkedHashSet<Object>();
		List<Object> l = new ArrayList<Object>();
		for (Object b : list(gps)) {
			Map<String, Object> blk = map(b);
			double min = num(blk.get("min_d"), 0), max = num(blk.get("max_d"), 360);
			for (Object o : map(st.get("items")).values()) {
				Map<String, Object> it = map(o);
				double la = num(it.get("_lat"), 0), lo = num(it.get("_lng"), 0), dir = num(it.get("_dir"), Double.NaN);
				String cell = String.format(Locale.US, "%.2f_%.2f", Math.floor(la * 100) / 100, Math.floor(lo * 100) / 100);
				if (!cell.equals(str(blk, "id").replace(',', '.')) || seen.contains(it.get("id")))
					continue;
				double d = ((dir - (min - 45)) % 360 + 360) % 360;
				if (num(it.get("rt"), 0) == 3 || Double.isNaN(dir) || min > max || d <= max - min + 90) {
					seen.add(it.get("id"));
					l.add(out(it));
				}
			}
		}
		return ok(l.isEmpty() ? null : "list", l);
	}

	// ---- accounts

	private static Map<String, Object> verifycode(Map<String, Object> st, Map<String, Object> p) {
		String mobile = str(p, "mobile"), type = str(p, "type");
		if (!mobile.matches("1\\d{10}"))
			return fail("手机号格式不正确");
		if (!type.matches("[123]"))
			return fail("验证码类型不正确");
		if (type.equals("1") && user(st, mobile) != null)
			return fail("该手机号已注册");
		if (type.equals("2") && user(st, mobile) == null)
			return fail("该手机号未注册");
		String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
		map(st.get("codes")).put(mobile + "|" + type, code + "|" + (now() + 600000));
		map(st.get("last")).put(mobile, code);
		// The code is only printed to standard output with the phone number here, whereas a
		// verification-code service sends it to that phone by SMS; anyone reading the server's
		// output can sign up or log in as that number.
		System.out.println("[stubserver] SMS to " + mobile + ": " + code);
		return ok(null, null);
	}

	/** True once for the code last sent to this mobile for this purpose, within 10 minutes. */
	private static boolean code(Map<String, Object> st, String mobile, String type, String code) {
		String c = (String) map(st.get("codes")).get(mobile + "|" + type);
		if (c == null || code.isEmpty() || !c.startsWith(code + "|") || Long.parseLong(c.substring(c.indexOf('|') + 1)) < now())
			return false;
		map(st.get("codes")).remove(mobile + "|" + type);
		return true;
	}

	private static Map<String, Object> account(Map<String, Object> st, String api, Map<String, Object> p) {
		Map<String, Object> u;
		if (api.equals("register")) {
			String mobile = str(p, "username");
			if (!mobile.matches("1\\d{10}"))
				return fail("手机号格式不正确");
			if (user(st, mobile) != null)
				return fail("该手机号已注册");
			if (str(p, "password").isEmpty() || str(p, "nick").isEmpty())
				return fail("请填写昵称和密码");
			if (!code(st, mobile, "1", str(p, "verify_code")))
				return fail("验证码错误或已过期");
			u = addUser(st, mobile, str(p, "password"), str(p, "nick"));
		} else if (api.equals("login")) {
			u = user(st, str(p, "username"));
			if (u == null)
				return fail("用户不存在");
			if (str(u, "_pwd").isEmpty())
				return fail("请用验证码登录");
			if (!str(u, "_pwd").equals(str(p, "password")))
				return fail("密码错误");
			u.put("_token", str(p, "token"));
		} else if (api.equals("sclogin")) {
			String mobile = str(p, "username");
			if (!code(st, mobile, "3", str(p, "verify_code")))
				return fail("验证码错误或已过期");
			u = user(st, mobile);
			if (u == null)
				u = addUser(st, mobile, "", "路友" + mobile.substring(mobile.length() - 4));
			u.put("_token", str(p, "token"));
		} else if (api.equals("resetpwd")) {
			u = user(st, str(p, "mobile"));
			if (u == null)
				return fail("该手机号未注册");
			if (str(p, "password").isEmpty())
				return fail("请填写新密码");
			if (!code(st, str(p, "mobile"), "2", str(p, "verify_code")))
				return fail("验证码错误或已过期");
			u.put("_pwd", str(p, "password"));
		} else {
			u = map(map(st.get("users")).get(str(p, "userid")));
			if (u.isEmpty())
				return fail("请先登录");
			if (api.equals("changepwd")) {
				if (!str(u, "_pwd").equals(str(p, "oldpwd")))
					return fail("原密码错误");
				if (str(p, "newpwd").isEmpty())
					return fail("请填写新密码");
				u.put("_pwd", str(p, "newpwd"));
			} else {
				String method = str(p, "method"), value = str(p, "value");
				if (method.equals("nick") && !value.trim().isEmpty())
					u.put("nick", value.trim());
				else if (method.equals("sex") && value.matches("[01]"))
					u.put("sex", Long.valueOf(value));
				else if (method.equals("mail") && value.contains("@"))
					u.put("mail", value);
				else
					return fail("不能这样修改: " + method);
			}
		}
		Map<String, Object> r = ok(null, null);
		r.putAll(out(u));
		return r;
	}

	private static Map<String, Object> user(Map<String, Object> st, String name) {
		for (Object o : map(st.get("users")).values())
			if (!name.isEmpty() && (name.equals(map(o).get("mobile")) || name.equals(map(o).get("username"))))
				return map(o);
		return null;
	}

	// ---- uploads, reports and shares

	/** stype 9 (report photo), 12 (head picture), 14 (share): an upload address on this server. */
	private static Map<String, Object> server(Map<String, Object> st, Map<String, Object> p) {
		long stype = (long) num(p.get("stype"), 0);
		String uid = str(p, "userid");
		if (stype != 9 && stype != 12 && stype != 14)
			return fail("不支持的上传类型: " + stype);
		if ((stype != 9 || !uid.isEmpty()) && !map(st.get("users")).containsKey(uid))
			return fail("请先登录");
		String ticket = String.valueOf(next(st, "ticket", 1));
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		t.put("stype", stype);
		t.put("userid", uid);
		map(st.get("tickets")).put(ticket, t);
		return ok("uploadurl", StubServer.UPLOAD + (stype == 14 ? "roadshare" : "upload") + "?ticket=" + ticket);
	}

	private static Map<String, Object> upload(Map<String, Object> st, Map<String, Object> p) {
		Map<String, Object> t = map(map(st.get("tickets")).remove(str(p, "ticket")));
		if (t.isEmpty() || num(t.get("stype"), 0) == 14)
			return fail("上传地址无效或已用过");
		if (!(p.get("file") instanceof Object[]))
			return fail("没有收到文件");
		Object[] f = (Object[]) p.get("file");
		byte[] data = (byte[]) f[1];
		String md5 = str(p, "file_md5");
		if (md5.length() == 32 && !md5.equalsIgnoreCase(md5(data)))
			return fail("文件校验失败");
		String fn = (String) f[0], ext = fn.lastIndexOf('.') > 0 ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".jpg";
		String uid = str(p, "userid").isEmpty() ? str(t, "userid") : str(p, "userid");
		String name = (num(t.get("stype"), 0) == 12 ? "head_" + uid : "report") + "_" + next(st, "file", 1) + ext;
		map(st.get("media")).put(name, new Object[] { ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg", data });
		String url = StubServer.MEDIA + "img/" + name;
		if (num(t.get("stype"), 0) == 9)
			return report(st, p, url);
		Map<String, Object> u = map(map(st.get("users")).get(uid));
		if (u.isEmpty())
			return fail("请先登录");
		u.put("head", url);
		Map<String, Object> r = ok(null, null);
		r.putAll(out(u));
		return r;
	}

	/** A traffic report (type 0..7, at gps) becomes an event, named after the nearest known road. */
	private static Map<String, Object> report(Map<String, Object> st, Map<String, Object> p, String photo) {
		double[] at = ll(str(p, "gps"));
		if (at == null)
			return fail("缺少位置参数 gps");
		int et = (int) num(p.get("type"), 7);
		String road = "未知道路";
		double best = 1000;
		for (Object o : map(st.get("items")).values()) {
			double d = dist(at[0], at[1], num(map(o).get("_lat"), 0), num(map(o).get("_lng"), 0));
			if (d < best) {
				best = d;
				road = str(map(o), "rs");
			}
		}
		Map<String, Object> u = map(map(st.get("users")).get(str(p, "userid")));
		Map<String, Object> it = addItem(st, 3, at[0], at[1], Double.NaN, 0, 0, road, now(), et >= 0 && et <= 7 ? et : 7,
				u.isEmpty() ? "路友" : str(u, "nick"), photo);
		return ok("id", it.get("id"));
	}

	private static Map<String, Object> roadshare(Map<String, Object> st, Map<String, Object> p) {
		if (p.containsKey("ticket") && map(map(st.get("tickets")).remove(str(p, "ticket"))).isEmpty())
			return fail("分享地址无效或已用过");
		String uid = str(p, "userid");
		if (!map(st.get("users")).containsKey(uid))
			return fail("请先登录");
		List<Map<String, Object>> got = new ArrayList<Map<String, Object>>();
		for (String id : ids(p, str(p, "city"))) {
			Object m = map(st.get("pics")).containsKey(id) ? map(st.get("pics")).get(id) : map(st.get("items")).get(id);
			if (m != null)
				got.add(map(m));
		}
		if (got.isEmpty())
			return fail("分享内容不存在");
		Map<String, Object> first = got.get(0);
		long type = (long) num(p.get("type"), num(first.get("rt"), 1));
		long id = next(st, "share", 1);
		Map<String, Object> trip = map(map(st.get("trips")).get(first.get("_oid")));
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("id", id);
		s.put("sn", trip.isEmpty() ? str(first, "rs") : trip.get("_to") + "," + trip.get("_from"));
		s.put("time", new SimpleDateFormat("HH:mm").format(new Date(now())));
		s.put("sm", (long) num(p.get("sm"), 1));
		s.put("tu", first.get("tu"));
		s.put("su", StubServer.MEDIA + "share/" + id + ".html");
		s.put("gps", str(first, "g").replaceAll("^([^,]*,[^,]*).*", "$1"));
		if (type == 2 || type == 5)
			s.put("sbox", (long) num(first.get("mt"), 15) + "," + String.format(Locale.US, "%.3f", num(first.get("ms"), 0) / 1048576));
		else if (type == 3)
			s.put("sbox", list(st.get("events")).get((int) num(first.get("et"), 7)));
		else
			s.put("sbox", String.valueOf(got.size()));
		s.put("type", type);
		s.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now())));
		s.put("_user", uid);
		s.put("_of", got);
		map(st.get("shares")).put(String.valueOf(id), s);
		return ok("url", s.get("su"));
	}

	static String sharePage(Map<String, Object> st, String id) {
		Map<String, Object> s = map(map(st.get("shares")).get(id));
		if (s.isEmpty())
			return null;
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		b.append(esc(str(s, "sn"))).append("</title></head><body><h1>").append(esc(str(s, "sn"))).append("</h1><p>")
				.append(esc(str(s, "date") + " " + str(s, "time"))).append("</p>");
		for (Object o : list(s.get("_of"))) {
			Map<String, Object> m = map(o);
			b.append(num(m.get("rt"), 1) == 2 ? "<video controls src=\"" : "<img src=\"").append(esc(str(m, "u")))
					.append(num(m.get("rt"), 1) == 2 ? "\"></video>" : "\">").append("<p>").append(esc(str(m, "rs")))
					.append(m.containsKey("_ms") ? " " + hms((long) num(m.get("_ms"), 0)) : "").append("</p>");
		}
		return b.append("</body></html>").toString();
	}

	/** The user's shares newer than maxid, newest first. */
	private static Map<String, Object> mycenter(Map<String, Object> st, Map<String, Object> p) {
		String uid = str(p, "userid");
		if (!map(st.get("users")).containsKey(uid))
			return fail("请先登录");
		List<Object> l = new ArrayList<Object>();
		for (Object o : map(st.get("shares")).values())
			if (uid.equals(map(o).get("_user")) && num(map(o).get("id"), 0) > num(p.get("maxid"), 0))
				l.add(0, out(map(o)));
		return ok("list", l);
	}

	// ---- subscriptions and the rest

	/** action 0: add; 1: list; 2: edit; 3: delete; 4: switch on; 5: switch off. */
	private static Map<String, Object> subscribe(Map<String, Object> st, Map<String, Object> p, int action) {
		String uid = str(p, "userid");
		if (!map(st.get("users")).containsKey(uid))
			return fail("请先登录");
		Map<String, Object> subs = map(st.get("subs"));
		if (action == 1) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : subs.values())
				if (uid.equals(map(o).get("_user")))
					l.add(out(map(o)));
			return ok("list", l);
		}
		Map<String, Object> s;
		if (action == 0) {
			long type = (long) num(p.get("type"), 0);
			if (type != 1 && type != 2)
				return fail("订阅类型不正确");
			if (str(p, "roadname").isEmpty() || p.get("gps") == null)
				return fail("请选择地点或路线");
			s = new LinkedHashMap<String, Object>();
			s.put("id", String.valueOf(next(st, "sub", 1)));
			s.put("type", type);
			s.put("status", 1L);
			s.put("_user", uid);
			subs.put(str(s, "id"), s);
		} else {
			s = map(subs.get(str(p, "id")));
			if (s.isEmpty() || !uid.equals(s.get("_user")))
				return fail("订阅不存在");
			if (action == 3) {
				subs.remove(str(p, "id"));
				return ok(null, null);
			}
			if (action == 4 || action == 5) {
				s.put("status", action == 4 ? 1L : 0L);
				return ok(null, null);
			}
			if (action != 2)
				return fail("不支持的操作: " + action);
		}
		for (String k : new String[] { "roadname", "gps", "city", "week", "time", "mile", "cusgps", "utype" })
			if (p.containsKey(k))
				s.put(k.equals("city") ? "city_code" : k, p.get(k));
		Map<String, Object> r = ok(null, null);
		r.putAll(out(s));
		return r;
	}

	private static Map<String, Object> feedback(Map<String, Object> st, Map<String, Object> p) {
		if (str(p, "comments").trim().isEmpty())
			return fail("请填写反馈内容");
		return keep(st, "feedback", p);
	}

	private static Map<String, Object> praise(Map<String, Object> st, Map<String, Object> p) {
		String uid = str(p, "userid");
		if (!map(st.get("users")).containsKey(uid))
			return fail("请先登录");
		List<String> ids = ids(p, null);
		if (ids.isEmpty())
			return fail("没有要赞的内容");
		for (Object o : list(st.get("roadpraise")))
			if (uid.equals(map(o).get("userid")) && ids.equals(ids(map(o), null)))
				return fail("已经赞过了");
		return keep(st, "roadpraise", p);
	}

	private static Map<String, Object> token(Map<String, Object> st, Map<String, Object> p) {
		if (str(p, "token").isEmpty())
			return fail("缺少 token");
		Map<String, Object> u = map(map(st.get("users")).get(str(p, "userid")));
		if (!u.isEmpty())
			u.put("_token", str(p, "token"));
		return keep(st, "devicetoken", p);
	}

	private static Map<String, Object> keep(Map<String, Object> st, String name, Map<String, Object> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(p);
		m.put("_ms", now());
		list(st.get(name)).add(m);
		return ok(null, null);
	}

	/** update_type 0 none, 1 may update, 2 must update (below the minimum version). */
	private static Map<String, Object> checkupdate(Map<String, Object> st, Map<String, Object> p) {
		Map<String, Object> v = map(st.get("version"));
		double cur = num(p.get("current_version"), 0);
		long type = cur >= num(v.get("code"), 0) ? 0 : cur < num(v.get("min"), 0) ? 2 : 1;
		String file = "lutu-" + str(v, "ver") + ".apk";
		Map<String, Object> r = ok("update_type", type);
		r.put("ver", v.get("ver"));
		r.put("info", type == 0 ? "已是最新版本" : v.get("info"));
		r.put("link", type == 0 ? "" : StubServer.MEDIA + "app/" + file);
		r.put("size", (long) StubServer.apk(file).length);
		r.put("md5", md5(StubServer.apk(file)));
		return r;
	}

	// ---- helpers

	static Map<String, Object> ok(String k, Object v) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", 0L);
		m.put("msg", "成功");
		if (k != null)
			m.put(k, v);
		return m;
	}

	static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", 1L);
		m.put("msg", msg);
		return m;
	}

	/** A copy without hidden fields; "_ms" goes out as "t". */
	private static Map<String, Object> out(Map<String, Object> m) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : m.entrySet())
			if (!e.getKey().startsWith("_"))
				o.put(e.getKey(), e.getValue());
		if (m.containsKey("_ms"))
			o.put("t", hms((long) num(m.get("_ms"), 0)));
		return o;
	}

	/** The ids of p's "ids" (list or its JSON text) or "id", without a "CITY_" prefix the app adds. */
	private static List<String> ids(Map<String, Object> p, String city) {
		Object v = p.get("ids") != null ? p.get("ids") : p.get("id");
		if (v instanceof String && ((String) v).startsWith("["))
			v = Json.parse((String) v);
		List<String> l = new ArrayList<String>();
		for (Object o : v instanceof List ? (List<?>) v : v == null ? new ArrayList<Object>() : Arrays.asList(v)) {
			String s = String.valueOf(o);
			l.add(city != null && !city.isEmpty() && s.startsWith(city + "_") ? s.substring(city.length() + 1) : s);
		}
		return l;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	private static String str(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
	}

	private static double num(Object v, double dflt) {
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		try {
			return v == null ? dflt : Double.parseDouble(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static long next(Map<String, Object> st, String k, long first) {
		Map<String, Object> seq = map(st.get("seq"));
		long v = seq.containsKey(k) ? (Long) seq.get(k) : first;
		seq.put(k, v + 1);
		return v;
	}

	/** The real wall clock (not a test's fake one): the app shows times against new Date(). */
	private static long now() {
		return Instant.now().toEpochMilli();
	}

	private static String hms(long ms) {
		return new SimpleDateFormat("HH:mm:ss").format(new Date(ms));
	}

	/** "yyyy-MM-dd HH:mm[:ss]", "HH:mm[:ss]" (today), or epoch seconds or milliseconds. */
	private static long time(String v, long dflt) {
		v = v.trim();
		if (v.matches("\\d{9,13}"))
			return v.length() > 10 ? Long.parseLong(v) : Long.parseLong(v) * 1000;
		String day = new SimpleDateFormat("yyyy-MM-dd ").format(new Date(now()));
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyyMMddHHmmss" }) {
			for (String s : new String[] { v, day + v }) {
				ParsePosition pos = new ParsePosition(0);
				SimpleDateFormat sdf = new SimpleDateFormat(f);
				sdf.setLenient(false);
				Date d = sdf.parse(s, pos);
				if (d != null && pos.getIndex() == s.length())
					return d.getTime();
			}
		}
		return dflt;
	}

	private static double[] ll(String s) {
		String[] a = s.split("[,_]");
		try {
			return a.length >= 2 ? new double[] { Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "lat,lng,latPrev,lngPrev": the point and one 40 m back against the heading (the same point with none). */
	private static String g(double lat, double lng, double head) {
		double[] q = Double.isNaN(head) ? new double[] { lat, lng } : move(lat, lng, head + 180, 40);
		return String.format(Locale.US, "%.6f,%.6f,%.6f,%.6f", lat, lng, q[0], q[1]);
	}

	static double dist(double la1, double lo1, double la2, double lo2) {
		double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
				+ Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** Degrees clockwise from north, from the first point to the second. */
	private static double bearing(double la1, double lo1, double la2, double lo2) {
		double y = Math.sin(Math.toRadians(lo2 - lo1)) * Math.cos(Math.toRadians(la2));
		double x = Math.cos(Math.toRadians(la1)) * Math.sin(Math.toRadians(la2))
				- Math.sin(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.cos(Math.toRadians(lo2 - lo1));
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	private static double[] move(double lat, double lng, double deg, double m) {
		double r = Math.toRadians(deg);
		return new double[] { lat + m * Math.cos(r) / 111320, lng + m * Math.sin(r) / (111320 * Math.cos(Math.toRadians(lat))) };
	}

	private static String md5(byte[] b) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b))
				s.append(String.format("%02x", x));
			return s.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
