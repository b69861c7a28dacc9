/*
 * Stand-in for the mall HTTP API (see MallServer): the state in memory and the API's methods,
 * written from how the app calls and parses each one. Seeded from mall-seed.json; the seed's dates
 * are relative to the day the stand-in starts and become real times here.
 */
package mallstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class MallData {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH");
	static final String UPLOAD = "http://203.0.113.10/upload";
	private static final List<String> SERVICE_STATES = List.of("review", "online", "offline");
	private static final Set<String> PUBLIC = Set.of("mall.validate.send", "mall.user.repassword.mobile",
			"mall.user.logout", "mall.city.getSupportInfo", "mall.product.list", "mall.product.info",
			"mall.stylist.gettime");

	/** One request's values (query, form, multipart, JSON body merged) and its session's member. */
	static final class Req {
		final JsonObject p = new JsonObject();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		Member me;

		String str(String k) {
			return MallData.str(p, k);
		}

		boolean has(String k) {
			String v = str(k);
			return v != null && !v.isEmpty();
		}

		int num(String k, int def) {
			try {
				return has(k) ? (int) Double.parseDouble(str(k)) : def;
			} catch (NumberFormatException e) {
				throw new ApiError(10002, "参数" + k + "格式不正确");
			}
		}
	}

	static final class Member {
		String password;
		JsonObject profile; // bean.User
		JsonObject stylist; // bean.Stylist, null for a plain user
		final JsonArray accounts = new JsonArray();
		final TreeMap<String, Integer> times = new TreeMap<>(); // "yyyy-MM-dd HH" -> 1 can reserve, 2 rest
		final Map<String, Integer> services = new LinkedHashMap<>(); // product id -> 0 review, 1 online, 2 offline

		String id() {
			return profile.get("id").getAsString();
		}

		String mobile() {
			return profile.get("mobile").getAsString();
		}
	}

	static final class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	final LocalDateTime started = LocalDateTime.now().withNano(0);
	final LocalDate today = started.toLocalDate();
	final Map<String, Member> members = new LinkedHashMap<>(); // by mobile
	final Map<String, JsonObject> products = new LinkedHashMap<>();
	final Map<String, JsonObject> orders = new LinkedHashMap<>();
	final List<JsonObject> messages = new ArrayList<>();
	final JsonObject provinces = new JsonObject();
	final Map<String, String> lastCodes = new HashMap<>();
	final JsonObject version;
	private final Map<String, String[]> areas = new HashMap<>(); // area_id -> province id, city id, names
	private final Map<String, String> codes = new HashMap<>(); // unused SMS codes
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Set<String> seededImages = new HashSet<>();
	private final Random random = new Random();
	private int nextUser = 1001;
	private int nextAccount = 1;
	private int nextUpload = 1;

	MallData(JsonObject seed) {
		version = seed.getAsJsonObject("version").deepCopy();
		for (JsonElement pe : seed.getAsJsonArray("provinces")) {
			JsonObject pv = pe.getAsJsonObject();
			String pid = str(pv, "province_id");
			JsonObject province = new JsonObject();
			province.addProperty("province_name", str(pv, "province_name"));
			JsonArray cities = new JsonArray();
			for (JsonElement ce : pv.getAsJsonArray("city")) {
				JsonObject c = ce.getAsJsonObject();
				String cid = str(c, "city_id");
				JsonObject city = new JsonObject();
				city.addProperty("province_id", Integer.parseInt(pid));
				city.addProperty("city_id", Integer.parseInt(cid));
				city.addProperty("longitude", str(c, "longitude"));
				city.addProperty("latitude", str(c, "latitude"));
				city.addProperty("name", str(c, "name"));
				JsonArray list = new JsonArray();
				for (JsonElement ae : c.getAsJsonArray("area")) {
					JsonObject a = ae.getAsJsonObject();
					JsonObject area = new JsonObject();
					area.addProperty("area_id", Integer.parseInt(str(a, "area_id")));
					area.addProperty("city_id", Integer.parseInt(cid));
					area.addProperty("name", str(a, "name"));
					list.add(area);
					areas.put(str(a, "area_id"), new String[] {pid, cid, str(pv, "province_name"), str(c, "name"), str(a, "name")});
				}
				city.add("area", list);
				cities.add(city);
			}
			province.add("city", cities);
			provinces.add(pid, province);
		}
		for (JsonElement e : seed.getAsJsonArray("products")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			products.put(str(p, "id"), p);
			seedImages(str(p, "images"));
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			Member m = new Member();
			m.password = str(u, "password");
			m.profile = u.getAsJsonObject("profile").deepCopy();
			m.profile.addProperty("user_id", m.id());
			m.profile.addProperty("user_name", m.mobile());
			seedImages(str(m.profile, "avatar"));
			if (u.has("stylist")) {
				m.stylist = u.getAsJsonObject("stylist").deepCopy();
				m.stylist.addProperty("id", m.id());
				m.stylist.addProperty("mobile", m.mobile());
				seedImages(str(m.stylist, "user_img") + "," + str(m.stylist, "idcard_img"));
				m.stylist.getAsJsonArray("product_img").forEach(w -> seedImages(str(w.getAsJsonObject(), "pic_url")));
			}
			if (u.has("accounts")) {
				u.getAsJsonArray("accounts").forEach(a -> addAccount(m, a.getAsJsonObject().deepCopy()));
			}
			if (u.has("times")) {
				for (JsonElement t : u.getAsJsonArray("times")) {
					JsonObject o = t.getAsJsonObject();
					LocalDate d = today.plusDays(o.get("day").getAsInt());
					for (int h = o.get("from").getAsInt(); h <= o.get("to").getAsInt(); h++) {
						m.times.put(d.atTime(h, 0).format(HOUR), o.get("type").getAsInt());
					}
				}
			}
			if (u.has("services")) {
				u.getAsJsonObject("services").entrySet().forEach(
						s -> m.services.put(s.getKey(), SERVICE_STATES.indexOf(s.getValue().getAsString())));
			}
			members.put(m.mobile(), m);
		}
		seed.getAsJsonArray("orders").forEach(e -> seedOrder(e.getAsJsonObject()));
		for (JsonElement e : seed.getAsJsonArray("messages")) {
			JsonObject s = e.getAsJsonObject();
			String time = started.minusHours(s.get("hours_ago").getAsLong()).format(TS);
			JsonObject m = new JsonObject();
			m.addProperty("id", str(s, "id"));
			m.addProperty("send_time", time);
			m.addProperty("receive_uid", members.get(str(s, "to")).id());
			m.addProperty("sender_id", members.get(str(s, "from")).id());
			m.addProperty("content", str(s, "content"));
			m.addProperty("message_type", s.get("read").getAsInt());
			m.addProperty("related_id", str(s, "order"));
			m.addProperty("update_at", time);
			m.addProperty("is_send_delete", 0);
			m.addProperty("is_receive_delete", 0);
			m.addProperty("is_reade", s.get("read").getAsInt());
			messages.add(m);
		}
	}

	/** "at": [month offset, day offset, hour]; the day wraps inside that month. */
	private void seedOrder(JsonObject s) {
		Member seller = members.get(str(s, "seller"));
		Member buyer = members.get(str(s, "buyer"));
		JsonObject product = products.get(str(s, "product"));
		JsonArray at = s.getAsJsonArray("at");
		YearMonth month = YearMonth.from(today).plusMonths(at.get(0).getAsInt());
		int day = Math.floorMod(today.getDayOfMonth() - 1 + at.get(1).getAsInt(), month.lengthOfMonth()) + 1;
		LocalDateTime send = month.atDay(day).atTime(at.get(2).getAsInt(), 0);
		String id = str(s, "id");
		String sn = "SN" + send.minusHours(s.get("lead").getAsLong()).format(DateTimeFormatter.BASIC_ISO_DATE) + id;
		BigDecimal amount = new BigDecimal(str(product, "price"));
		BigDecimal coupon = new BigDecimal(str(s, "coupon"));
		String paid = money(amount.subtract(coupon));
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("seller_id", seller.id());
		o.addProperty("sn", sn);
		JsonObject sellerInfo = new JsonObject();
		sellerInfo.addProperty("id", seller.id());
		sellerInfo.addProperty("nick", str(seller.profile, "nick"));
		sellerInfo.addProperty("mobile", seller.mobile());
		o.add("seller", sellerInfo);
		o.addProperty("order_status", str(s, "status"));
		o.addProperty("pay_status", "1");
		o.addProperty("need_to_pay", paid);
		o.addProperty("already_paid", paid);
		o.addProperty("coupon_paid", money(coupon));
		o.addProperty("three_paid", paid);
		o.addProperty("pay_type", "0");
		o.addProperty("balance_paid", "0.00");
		o.addProperty("order_amount", money(amount));
		o.addProperty("created_at", send.minusHours(s.get("lead").getAsLong()).format(TS));
		JsonObject item = new JsonObject();
		item.addProperty("id", id + "01");
		item.addProperty("product_id", str(product, "id"));
		item.addProperty("product_sn", str(product, "sn"));
		item.addProperty("product_name", str(product, "name"));
		item.addProperty("product_price", str(product, "price"));
		item.addProperty("product_number", "1");
		item.addProperty("product_attr", "");
		item.addProperty("product_summary", str(product, "summary"));
		item.addProperty("b2c_price", str(product, "price"));
		item.addProperty("market_price", str(product, "market_price"));
		item.addProperty("discount", str(product, "promotion_price"));
		item.addProperty("images", uploadPaths(str(product, "images")));
		item.addProperty("order_id", id);
		item.addProperty("order_sn", sn);
		item.addProperty("buyer_id", buyer.id());
		item.addProperty("seller_id", seller.id());
		item.addProperty("parent_id", "0");
		item.addProperty("type", "1");
		item.addProperty("comment_id", "0");
		JsonArray items = new JsonArray();
		items.add(item);
		o.add("products", items);
		String[] area = areas.get(str(s, "area"));
		JsonObject contact = new JsonObject();
		contact.addProperty("send_time", send.format(TS));
		contact.addProperty("order_id", id);
		contact.addProperty("consignee", str(buyer.profile, "real_name"));
		contact.addProperty("address", str(s, "address"));
		contact.addProperty("postscript", str(s, "postscript"));
		contact.addProperty("province_id", Integer.parseInt(area[0]));
		contact.addProperty("city_id", Integer.parseInt(area[1]));
		contact.addProperty("area_id", Integer.parseInt(str(s, "area")));
		contact.addProperty("mobile", buyer.mobile());
		contact.addProperty("province", area[2]);
		contact.addProperty("city", area[3]);
		contact.addProperty("district", area[4]);
		o.add("contact", contact);
		o.add("buyer", buyer.profile.deepCopy());
		orders.put(id, o);
	}

	void setVersion(String v, int forced) {
		version.addProperty("v", v);
		version.addProperty("forced_update", forced);
		JsonArray list = version.getAsJsonArray("list");
		if (list != null && list.size() > 0) {
			list.get(0).getAsJsonObject().addProperty("code", v);
		}
	}

	// ---------------------------------------------------------------- /user/mobile

	/** Login, or registration when a validateCode comes; who[0] gets the member a session is for. */
	JsonObject userMobile(Req q, Member[] who) {
		String mobile = q.str("mobile");
		String password = q.str("password");
		JsonObject out = new JsonObject();
		Member m;
		if (q.p.has("validateCode")) {
			String err = null;
			if (mobile == null || !mobile.matches("1\\d{10}")) {
				err = "请输入正确的手机号码";
			} else if (members.containsKey(mobile)) {
				err = "该手机号已注册";
			} else if (password == null || password.length() < 6) {
				err = "密码不能少于6位";
			} else if (!useCode(mobile, q.str("validateCode"))) {
				err = "验证码错误";
			}
			if (err != null) {
				out.addProperty("status", "error");
				out.addProperty("message", err);
				out.addProperty("msg", err);
				return out;
			}
			m = new Member();
			m.password = password;
			m.profile = new JsonObject();
			String id = String.valueOf(nextUser++);
			for (String k : new String[] {"id", "user_id"}) {
				m.profile.addProperty(k, id);
			}
			m.profile.addProperty("mobile", mobile);
			m.profile.addProperty("user_name", mobile);
			for (String k : new String[] {"nick", "real_name", "email", "address", "avatar"}) {
				m.profile.addProperty(k, "");
			}
			m.profile.addProperty("sex", 0);
			m.profile.addProperty("balance", "0.00");
			m.profile.addProperty("points", "0");
			m.profile.addProperty("login_status", "0");
			m.profile.addProperty("is_stylist", "1".equals(q.str("toStylist")) ? 1 : 0);
			if ("1".equals(q.str("toStylist"))) {
				m.stylist = newStylist(m);
			}
			members.put(mobile, m);
		} else {
			m = mobile == null ? null : members.get(mobile);
			if (m == null || !m.password.equals(password)) {
				String err = m == null ? "该手机号未注册" : "密码错误";
				out.addProperty("status", "error");
				out.addProperty("msg", err);
				out.addProperty("message", err);
				return out;
			}
		}
		m.profile.addProperty("last_login_time", LocalDateTime.now().withNano(0).format(TS));
		who[0] = m;
		out.addProperty("status", "ok");
		out.add("profile", m.profile.deepCopy());
		if (m.stylist != null) {
			out.add("stylist", m.stylist.deepCopy());
		}
		return out;
	}

	private JsonObject newStylist(Member m) {
		JsonObject s = new JsonObject();
		s.addProperty("id", m.id());
		s.addProperty("mobile", m.mobile());
		for (String k : new String[] {"idcard", "user_img", "age", "idcard_img", "intro", "work_years", "reason"}) {
			s.addProperty(k, "");
		}
		for (String k : new String[] {"real_name", "nick", "email", "address"}) {
			s.addProperty(k, str(m.profile, k) == null ? "" : str(m.profile, k));
		}
		s.addProperty("sex", m.profile.has("sex") ? m.profile.get("sex").getAsInt() : 0);
		s.addProperty("type", 0);
		s.addProperty("is_check", 2);
		s.add("product_img", new JsonArray());
		s.addProperty("level", 0);
		s.addProperty("is_online", "0");
		for (String k : new String[] {"province_id", "city_id", "area_id"}) {
			s.addProperty(k, m.profile.has(k) ? str(m.profile, k) : "0");
		}
		return s;
	}

	private boolean useCode(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	// ---------------------------------------------------------------- /open/api

	JsonObject api(Req q) {
		JsonObject out = new JsonObject();
		try {
			JsonElement response = call(q.has("method") ? q.str("method") : "", q);
			out.addProperty("error_response", false);
			out.add("response", response);
		} catch (ApiError e) {
			JsonObject err = new JsonObject();
			err.addProperty("code", e.code);
			err.addProperty("msg", e.getMessage());
			err.addProperty("message", e.getMessage());
			out.add("error_response", err);
		}
		return out;
	}

	private JsonElement call(String method, Req q) {
		if (!PUBLIC.contains(method) && q.me == null) {
			throw new ApiError(13000, "未登录");
		}
		switch (method) {
			case "mall.validate.send":
				return sendCode(q);
			case "mall.user.repassword.mobile":
				return repassword(q);
			case "mall.user.logout":
				return status("success");
			case "mall.city.getSupportInfo":
				return provinces.deepCopy();
			case "mall.product.list":
				return productList(q);
			case "mall.product.info":
				return fields(product(q.str("product_id")), q.str("fields"));
			case "mall.stylist.gettime":
				return getTime(q);
			case "mall.user.profile.get":
				return q.me.profile.deepCopy();
			case "mall.stylist.getInfo":
				return stylistOf(q.me).deepCopy();
			case "mall.stylist.modify":
				return modify(q);
			case "mall.stylist.addInfo":
				return addInfo(q);
			case "mall.image.upload":
				return avatar(q);
			case "mall.stylist.upload":
				JsonObject up = new JsonObject();
				up.addProperty("error", 0);
				up.addProperty("url", store(q, "/stylist/" + today.format(DateTimeFormatter.BASIC_ISO_DATE) + "/" + q.me.id()));
				return up;
			case "mall.order.list":
				return orderList(q);
			case "mall.order.info":
				return order(q, false).deepCopy();
			case "mall.order.get_month":
				return orderMonth(q);
			case "mall.order.confirm_by_seller":
				return moveOrder(q, "300");
			case "mall.order.reject_by_seller":
				return moveOrder(q, "11000");
			case "mall.stylist.settime":
				return setTime(q);
			case "mall.stylist.getProductByStatus":
				return productsByStatus(q);
			case "mall.stylist.checkProduct":
				return checkProduct(q);
			case "mall.stylist.getAccount":
				stylistOf(q.me);
				return q.me.accounts.deepCopy();
			case "mall.stylist.setAccount":
				return setAccount(q);
			case "mall.user.message.getReceiveAll":
				return messageList(q);
			default:
				throw new ApiError(10001, "不支持的方法：" + method);
		}
	}

	private JsonElement sendCode(Req q) {
		String to = q.str("to");
		if (!"mobile".equals(q.str("send_type")) || to == null || !to.matches("1\\d{10}")) {
			throw new ApiError(10002, "请输入正确的手机号码");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(to, code);
		lastCodes.put(to, code);
		System.out.println("SMS to " + to + ": " + code);
		return status("success");
	}

	private JsonElement repassword(Req q) {
		Member m = q.has("mobile") ? members.get(q.str("mobile")) : null;
		if (m == null) {
			throw new ApiError(12001, "该手机号未注册");
		}
		String password = q.str("password");
		if (password == null || password.length() < 6) {
			throw new ApiError(12002, "密码不能少于6位");
		}
		if (!useCode(m.mobile(), q.str("code"))) {
			throw new ApiError(12003, "验证码错误");
		}
		m.password = password;
		return status("success");
	}

	private JsonObject stylistOf(Member m) {
		if (m.stylist == null) {
			throw new ApiError(13001, "您还不是造型师");
		}
		return m.stylist;
	}

	/** mall.stylist.modify: the JSON body's fields (the app sends nick). */
	private JsonElement modify(Req q) {
		boolean changed = false;
		for (String k : new String[] {"nick", "email", "real_name", "address", "intro"}) {
			if (q.p.has(k)) {
				if (!q.has(k)) {
					throw new ApiError(10002, "内容不能为空");
				}
				if (q.me.stylist != null) {
					q.me.stylist.addProperty(k, q.str(k));
				}
				if (!k.equals("intro")) {
					q.me.profile.addProperty(k, q.str(k));
				}
				changed = true;
			}
		}
		if (!changed) {
			throw new ApiError(10002, "没有要修改的内容");
		}
		return status("success");
	}

	/** mall.stylist.addInfo: any of the fields; a full application (type, real_name, idcard) goes under review. */
	private JsonElement addInfo(Req q) {
		if (q.has("area_id") && !areas.containsKey(q.str("area_id"))) {
			throw new ApiError(10002, "所选地区不存在");
		}
		if (q.me.stylist == null) {
			q.me.stylist = newStylist(q.me);
			q.me.profile.addProperty("is_stylist", 1);
		}
		JsonObject s = q.me.stylist;
		for (String k : new String[] {"real_name", "nick", "idcard", "idcard_img", "work_years", "email",
				"province_id", "city_id", "area_id", "address", "intro"}) {
			if (q.p.has(k)) {
				s.addProperty(k, q.str(k));
			}
		}
		for (String k : new String[] {"type", "sex"}) {
			if (q.has(k)) {
				s.addProperty(k, q.num(k, 0));
			}
		}
		for (String k : new String[] {"real_name", "nick", "email", "address", "sex", "province_id", "city_id", "area_id"}) {
			if (q.has(k)) {
				q.me.profile.add(k, s.get(k));
			}
		}
		if (q.p.has("product_img")) {
			JsonElement e = q.p.get("product_img");
			JsonArray works = new JsonArray();
			for (JsonElement url : e.isJsonArray() ? e.getAsJsonArray() : one(e)) {
				JsonObject w = new JsonObject();
				w.addProperty("pic_url", url.getAsString());
				w.addProperty("desc", "");
				works.add(w);
			}
			s.add("product_img", works);
		}
		if (q.has("type") && q.has("real_name") && q.has("idcard")) {
			s.addProperty("is_check", 2);
			s.addProperty("reason", "");
		}
		JsonObject r = status("success");
		r.addProperty("is_check", s.get("is_check").getAsInt());
		return r;
	}

	/** mall.image.upload: the member's new avatar. */
	private JsonElement avatar(Req q) {
		if (q.has("id") && !q.str("id").equals(q.me.id())) {
			throw new ApiError(10003, "无权修改他人头像");
		}
		String path = store(q, "/avatar/" + q.me.id());
		q.me.profile.addProperty("avatar", path);
		if (q.me.stylist != null && !"user".equals(q.str("type"))) {
			q.me.stylist.addProperty("user_img", UPLOAD + path);
		}
		JsonObject r = status("ok");
		r.addProperty("url", path);
		return r;
	}

	/** Keeps the request's "file" part in memory and gives its path under /upload. */
	private String store(Req q, String prefix) {
		byte[] bytes = q.files.get("file");
		if (bytes == null || bytes.length == 0) {
			throw new ApiError(10004, "请选择要上传的图片");
		}
		String name = q.fileNames.get("file").toLowerCase();
		String ext = name.endsWith(".png") ? ".png" : ".jpg";
		String path = prefix + "-" + nextUpload++ + ext;
		uploads.put(path, bytes);
		return path;
	}

	// ---------------------------------------------------------------- orders

	private List<JsonObject> myOrders(Req q, boolean seller) {
		Set<String> statuses = list(q.str("status"));
		LocalDateTime from = time(q.str("start_time"), false);
		LocalDateTime to = time(q.str("end_time"), true);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject o : orders.values()) {
			String owner = seller ? str(o, "seller_id") : str(o.getAsJsonObject("buyer"), "id");
			LocalDateTime t = LocalDateTime.parse(str(o.getAsJsonObject("contact"), "send_time"), TS);
			if (q.me.id().equals(owner) && (statuses.isEmpty() || statuses.contains(str(o, "order_status")))
					&& (from == null || !t.isBefore(from)) && (to == null || !t.isAfter(to))) {
				found.add(o);
			}
		}
		return found;
	}

	private JsonElement orderList(Req q) {
		String side = q.str("is_seller");
		List<JsonObject> found = myOrders(q, "1".equals(side) || "true".equalsIgnoreCase(side));
		JsonObject r = new JsonObject();
		if ("row".equals(q.str("action"))) {
			r.addProperty("rows", found.size());
			return r;
		}
		if ("sum".equals(q.str("action"))) {
			String field = q.has("sum") ? q.str("sum") : "order_amount";
			BigDecimal sum = BigDecimal.ZERO;
			for (JsonObject o : found) {
				if (!o.has(field)) {
					throw new ApiError(10002, "不能统计的字段：" + field);
				}
				sum = sum.add(new BigDecimal(str(o, field)));
			}
			r.addProperty("sum", money(sum));
			return r;
		}
		String sort = q.has("sort_by") ? q.str("sort_by").toLowerCase() : "";
		if (sort.equals("desc") || sort.equals("asc")) {
			Comparator<JsonObject> byCreated = Comparator.comparing(o -> str(o, "created_at"));
			found.sort(sort.equals("desc") ? byCreated.reversed() : byCreated);
		}
		return page(found, q, 20);
	}

	private JsonObject order(Req q, boolean asSeller) {
		String id = q.has("order_id") ? q.str("order_id") : q.str("id");
		JsonObject o = id == null ? null : orders.get(id);
		if (o == null || !(q.me.id().equals(str(o, "seller_id"))
				|| !asSeller && q.me.id().equals(str(o.getAsJsonObject("buyer"), "id")))) {
			throw new ApiError(14001, "订单不存在");
		}
		return o;
	}

	/** confirm_by_seller / reject_by_seller: only an order waiting for the seller (202) moves. */
	private JsonElement moveOrder(Req q, String to) {
		JsonObject o = order(q, true);
		if (!"202".equals(str(o, "order_status"))) {
			throw new ApiError(14002, "订单当前状态不可操作");
		}
		o.addProperty("order_status", to);
		JsonObject r = new JsonObject();
		r.addProperty("order_status", to);
		return r;
	}

	private JsonElement orderMonth(Req q) {
		TreeMap<String, Integer> days = new TreeMap<>();
		for (JsonObject o : myOrders(q, true)) {
			days.merge(str(o.getAsJsonObject("contact"), "send_time").substring(0, 10), 1, Integer::sum);
		}
		if (days.isEmpty()) {
			return new JsonArray();
		}
		JsonObject r = new JsonObject();
		days.forEach(r::addProperty);
		return r;
	}

	// ---------------------------------------------------------------- itinerary

	private JsonElement getTime(Req q) {
		Member m = q.me;
		if (q.has("stylist_id")) {
			m = members.values().stream().filter(x -> x.id().equals(q.str("stylist_id")) && x.stylist != null)
					.findFirst().orElseThrow(() -> new ApiError(13002, "造型师不存在"));
		} else if (m == null) {
			throw new ApiError(13000, "未登录");
		}
		int type = q.num("type", 0);
		if (type != 1 && type != 2) {
			throw new ApiError(10002, "type只能是1或2");
		}
		LocalDateTime from = time(q.str("start_time"), false);
		LocalDateTime to = time(q.str("end_time"), true);
		List<JsonObject> found = new ArrayList<>();
		for (Map.Entry<String, Integer> e : m.times.entrySet()) {
			LocalDateTime slot = LocalDateTime.parse(e.getKey() + ":00:00", TS);
			if (e.getValue() == type && (from == null || !slot.isBefore(from.truncatedTo(ChronoUnit.HOURS)))
					&& (to == null || !slot.isAfter(to))) {
				JsonObject t = new JsonObject();
				t.addProperty("start_time", slot.format(TS));
				t.addProperty("end_time", slot.plusMinutes(59).plusSeconds(59).format(TS));
				found.add(t);
			}
		}
		JsonObject r = status("success");
		r.add("data", page(found, q, 24));
		return r;
	}

	/** mall.stylist.settime: every hour the given ranges touch takes the type. */
	private JsonElement setTime(Req q) {
		stylistOf(q.me);
		int type = q.num("type", 0);
		if (type != 1 && type != 2) {
			throw new ApiError(10002, "type只能是1或2");
		}
		JsonElement e = q.p.get("time");
		if (e != null && e.isJsonPrimitive()) {
			e = com.google.gson.JsonParser.parseString(e.getAsString());
		}
		if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) {
			throw new ApiError(10002, "请选择时间");
		}
		Map<String, Integer> set = new LinkedHashMap<>();
		for (JsonElement t : e.getAsJsonArray()) {
			LocalDateTime from = time(str(t.getAsJsonObject(), "start_time"), false);
			LocalDateTime to = time(str(t.getAsJsonObject(), "end_time"), true);
			if (from == null || to == null || to.isBefore(from) || from.plusDays(31).isBefore(to)) {
				throw new ApiError(10002, "时间段不正确");
			}
			for (LocalDateTime h = from.truncatedTo(ChronoUnit.HOURS); !h.isAfter(to); h = h.plusHours(1)) {
				set.put(h.format(HOUR), type);
			}
		}
		q.me.times.putAll(set);
		return status("success");
	}

	// ---------------------------------------------------------------- products and services

	private JsonObject product(String id) {
		JsonObject p = id == null ? null : products.get(id);
		if (p == null) {
			throw new ApiError(15001, "商品不存在");
		}
		return p;
	}

	/** Catalogue by type and status; with stylist_id, less what the stylist has under review or online. */
	private JsonElement productList(Req q) {
		Member m = null;
		if (q.has("stylist_id")) {
			m = members.values().stream().filter(x -> x.id().equals(q.str("stylist_id"))).findFirst()
					.orElseThrow(() -> new ApiError(13002, "造型师不存在"));
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject p : products.values()) {
			Integer state = m == null ? null : m.services.get(str(p, "id"));
			if ((!q.has("type") || q.str("type").equals(str(p, "type")))
					&& (!q.has("status") || q.str("status").equals(str(p, "status")))
					&& (state == null || state == 2)) {
				found.add(fields(p, q.str("fields")));
			}
		}
		return page(found, q, 10);
	}

	private JsonElement productsByStatus(Req q) {
		stylistOf(q.me);
		int status = q.num("status", 1);
		int state = status == 0 ? 0 : q.num("action", 1) == 2 ? 2 : 1;
		List<JsonObject> found = new ArrayList<>();
		q.me.services.forEach((id, s) -> {
			if (s == state) {
				JsonObject p = product(id).deepCopy();
				p.addProperty("images", uploadPaths(str(p, "images")));
				found.add(p);
			}
		});
		return page(found, q, 10);
	}

	/** action 1: add for review (new) or put online (offline); action 2: take offline (online). */
	private JsonElement checkProduct(Req q) {
		JsonObject s = stylistOf(q.me);
		if (q.has("stylist_id") && !q.str("stylist_id").equals(q.me.id())) {
			throw new ApiError(10003, "无权操作他人的服务");
		}
		JsonObject p = product(q.str("product_id"));
		String id = str(p, "id");
		Integer state = q.me.services.get(id);
		int action = q.num("action", 0);
		if (action == 1) {
			if ((Integer.parseInt(str(p, "type")) & s.get("type").getAsInt()) == 0) {
				throw new ApiError(15002, "该服务不属于您的服务类型");
			}
			if (state != null && state != 2) {
				throw new ApiError(15003, state == 0 ? "该服务正在审核中" : "该服务已上线");
			}
			state = state == null ? 0 : 1;
		} else if (action == 2) {
			if (state == null || state != 1) {
				throw new ApiError(15004, "该服务未上线");
			}
			state = 2;
		} else {
			throw new ApiError(10002, "action只能是1或2");
		}
		q.me.services.put(id, state);
		JsonObject r = status("success");
		r.addProperty("product_status", state);
		return r;
	}

	// ---------------------------------------------------------------- accounts and messages

	private void addAccount(Member m, JsonObject a) {
		a.addProperty("id", nextAccount++);
		a.addProperty("stylist_id", m.id());
		for (String k : new String[] {"account_name", "bank_name", "account_id"}) {
			if (!a.has(k) || a.get(k).isJsonNull()) {
				a.addProperty(k, "");
			}
		}
		m.accounts.add(a);
	}

	/** A bank card (type 1) is added (or updated by number); any other type replaces that type's account. */
	private JsonElement setAccount(Req q) {
		stylistOf(q.me);
		int type = q.num("type", 0);
		if (type < 1 || type > 3) {
			throw new ApiError(10002, "账号类型不正确");
		}
		if (!q.has("account_id")) {
			throw new ApiError(10002, "请填写账号");
		}
		if (type == 1 && (!q.has("account_name") || !q.has("bank_name"))) {
			throw new ApiError(10002, "请填写持卡人和开户行");
		}
		JsonObject a = null;
		for (JsonElement e : q.me.accounts) {
			JsonObject old = e.getAsJsonObject();
			if (old.get("type").getAsInt() == type && (type != 1 || q.str("account_id").equals(str(old, "account_id")))) {
				a = old;
			}
		}
		if (a == null) {
			a = new JsonObject();
			a.addProperty("type", type);
			addAccount(q.me, a);
		}
		for (String k : new String[] {"account_name", "bank_name", "account_id"}) {
			a.addProperty(k, q.has(k) ? q.str(k) : "");
		}
		JsonObject r = status("success");
		r.add("id", a.get("id"));
		return r;
	}

	private JsonElement messageList(Req q) {
		List<JsonObject> found = new ArrayList<>();
		// is_reade is no filter: the screen that sends is_reade=0 keeps read messages under 15 days itself
		for (JsonObject m : messages) {
			if (q.me.id().equals(str(m, "receive_uid"))) {
				found.add(m);
			}
		}
		found.sort(Comparator.comparing((JsonObject m) -> str(m, "send_time")).reversed());
		return page(found, q, 10);
	}

	// ---------------------------------------------------------------- files

	/** Uploaded bytes, or a placeholder PNG for an image the seed names; null if neither. */
	byte[] file(String path) {
		byte[] bytes = uploads.get(path);
		if (bytes == null && seededImages.contains(path)) {
			bytes = png(path.hashCode());
		}
		return bytes;
	}

	static String imageType(String path) {
		return path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
	}

	private void seedImages(String list) {
		if (list != null && !list.isEmpty()) {
			seededImages.addAll(Arrays.asList(uploadPaths(list).split(",")));
		}
	}

	/** Full image URLs become their paths, so every entry can be prefixed with the upload URL. */
	private static String uploadPaths(String images) {
		List<String> out = new ArrayList<>();
		for (String s : images.split(",")) {
			String path = s.startsWith("http") ? URI.create(s).getPath() : s;
			out.add(path.startsWith("/upload/") ? path.substring(7) : path);
		}
		return String.join(",", out);
	}

	/** A solid 48x48 PNG in a colour made from the seed. */
	private static byte[] png(int seed) {
		try {
			int w = 48;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < w; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(new byte[] {(byte) (0x60 | seed), (byte) (0x60 | seed >> 8), (byte) (0x60 | seed >> 16)});
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
			chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	// ---------------------------------------------------------------- helpers

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static JsonObject status(String s) {
		JsonObject o = new JsonObject();
		o.addProperty("status", s);
		return o;
	}

	private static JsonArray one(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private static Set<String> list(String csv) {
		Set<String> set = new LinkedHashSet<>();
		if (csv != null) {
			for (String s : csv.split(",")) {
				if (!s.trim().isEmpty()) {
					set.add(s.trim());
				}
			}
		}
		return set;
	}

	/** Only the named fields (all when none are named). */
	private static JsonObject fields(JsonObject o, String names) {
		if (names == null || names.trim().isEmpty()) {
			return o.deepCopy();
		}
		JsonObject r = new JsonObject();
		for (String k : list(names)) {
			if (o.has(k)) {
				r.add(k, o.get(k).deepCopy());
			}
		}
		return r;
	}

	private static JsonArray page(List<JsonObject> all, Req q, int defaultSize) {
		int size = Math.max(1, q.num("page_size", defaultSize));
		int from = (Math.max(1, q.num("page", 1)) - 1) * size;
		JsonArray a = new JsonArray();
		for (int i = from; i < Math.min(all.size(), from + size); i++) {
			a.add(all.get(i).deepCopy());
		}
		return a;
	}

	/** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" (a whole day) or epoch seconds/millis. */
	static LocalDateTime time(String s, boolean end) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		s = s.trim();
		try {
			if (s.matches("\\d{9,}")) {
				long v = Long.parseLong(s);
				return LocalDateTime.ofInstant(s.length() > 11 ? Instant.ofEpochMilli(v) : Instant.ofEpochSecond(v), ZoneId.systemDefault());
			}
			if (s.length() == 10) {
				return LocalDate.parse(s, DAY).atTime(end ? LocalTime.of(23, 59, 59) : LocalTime.MIDNIGHT);
			}
			return LocalDateTime.parse(s.length() == 16 ? s + (end ? ":59" : ":00") : s, TS);
		} catch (DateTimeParseException e) {
			throw new ApiError(10002, "时间格式不正确：" + s);
		}
	}
}
