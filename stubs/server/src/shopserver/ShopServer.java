// Stand-in for the shop's server: the site the app posts to at .../index.php?p=api (any host name). A small
// HTTP server (JDK com.sun.net.httpserver) doing the shop API from its catalogue data file and
// in-memory state. Two outside services live inside it as stand-ins: the SMS gateway (codes are printed on
// the console, "[sms] PHONE -> CODE", and readable through smsCode) and the payment gateway (its page always
// says the order is unpaid; only the own call markPaid marks an order paid).
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

	/** Order statuses as MyOrderActivity knows them; an order's numeric "status" is the index here. */
	static final String[] STATUSES = {"待支付", "买家已付款", "卖家已发货", "交易成功", "已关闭", "退货中", "退款中",
			"已退款", "投诉中", "等待受理", "受理中", "受理完成"};
	static final String PAY_URL = "index.php/p_pay-name_alipay-exe_submit";
	static final String DEFAULT_DATA = "stubs/server/catalogue.json";
	/** The calls that need sign (the caller's appSecret from login). */
	static final List<String> LOGIN_NEEDED = java.util.Arrays.asList("logout", "userinfo", "advices", "address", "cart",
			"order_submit", "buyNow", "order", "orderDetail", "orderEvaluation", "good_collect", "private_msg");

	static class User {
		int id;
		String phone, password, nickname, avatar;
		final Map<String, String[]> openids = new LinkedHashMap<String, String[]>(); // openid -> {source, nickname}
		final List<Address> addresses = new ArrayList<Address>();
		final List<Object[]> cart = new ArrayList<Object[]>(); // {Sale, Integer num}
		final List<String> collects = new ArrayList<String>(); // goods ids, newest last
	}

	static class Address {
		int id;
		String province, city, district, detail, receiver, phone;
		boolean def;
	}

	static class Sale {
		String saleid, label;
		JSONObject goods;
	}

	static class Order {
		String ordersid, tradeNo, payby;
		int status, uid;
		long time;
		boolean evaluated;
		Address address;
		final List<Object[]> lines = new ArrayList<Object[]>(); // {Sale, Integer num}
	}

	static class Comment {
		int cid, uid;
		String goodsid, content;
		long time;
		String[] scores;
		final List<String> pics = new ArrayList<String>(); // picture names
	}

	static class Msg {
		int id, from, to;
		String text;
		long time;
		boolean fetched; // handed to the receiver by MsgDetail
	}

	static class Conv {
		int id, a, b;
		final List<Msg> msgs = new ArrayList<Msg>();
		final Map<Integer, Integer> unread = new HashMap<Integer, Integer>();
	}

	/** Form fields in the order sent (query first, then body); repeated names kept, names as written. */
	static class Form {
		final List<String[]> fields = new ArrayList<String[]>();

		void parse(String text) throws IOException {
			if (text == null) return;
			for (String part : text.split("&")) {
				if (part.isEmpty()) continue;
				int eq = part.indexOf('=');
				String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
				fields.add(new String[] {java.net.URLDecoder.decode(k, "UTF-8"), java.net.URLDecoder.decode(v, "UTF-8")});
			}
		}

		String get(String name) {
			for (String[] f : fields) if (f[0].equals(name)) return f[1];
			return null;
		}

		List<String> all(String name) {
			List<String> out = new ArrayList<String>();
			for (String[] f : fields) if (f[0].equals(name)) out.add(f[1]);
			return out;
		}
	}

	private HttpServer http;
	private ExecutorService pool;
	private final Random random = new Random();
	private JSONObject catalogue;
	private int senderId;
	private String senderName;
	private final Map<String, JSONObject> goods = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Sale> sales = new LinkedHashMap<String, Sale>();
	private final Map<String, String> shopNames = new HashMap<String, String>();
	private final Map<String, String> parentOf = new HashMap<String, String>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Long> smsTimes = new HashMap<String, Long>();
	private final Map<String, String[]> pendingOpenids = new HashMap<String, String[]>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Conv> convs = new ArrayList<Conv>();
	private final List<JSONObject> advices = new ArrayList<JSONObject>();
	private int nextUser = 1001, nextAddress = 1, nextOrder = 5001, nextComment = 1, nextConv = 1, nextMsg = 1,
			nextPic = 1;
	private String version;
	private byte[] apk;

	// ---------------------------------------------------------------- own calls

	/** A server on 127.0.0.1 (port 0: any free port) with the data file stubs/server/catalogue.json. */
	public static ShopServer start(int port) {
		return start(port, DEFAULT_DATA);
	}

	public static ShopServer start(int port, String dataFile) {
		ShopServer s = new ShopServer();
		try {
			s.load(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		s.pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "shop-server");
				t.setDaemon(true);
				return t;
			}
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				s.handle(ex);
			}
		});
		s.http.start();
		return s;
	}

	public static void main(String[] args) {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088, args.length > 1 ? args[1] : DEFAULT_DATA);
		System.out.println("shop server at " + s.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code sent to that phone, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** A private message from the shop to the user with that phone (unread for them). */
	public synchronized void sendMessageFromShop(String phone, String text) {
		User u = userByPhone(phone);
		if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
		addMessage(senderId, u.id, text);
	}

	public synchronized void setOrderStatus(String ordersid, String statusStr) {
		Order o = order(ordersid);
		int status = java.util.Arrays.asList(STATUSES).indexOf(statusStr);
		if (o == null || status < 0) throw new IllegalArgumentException(ordersid + " / " + statusStr);
		o.status = status;
	}

	public synchronized void markPaid(String ordersid) {
		setOrderStatus(ordersid, "买家已付款");
	}

	public synchronized void publishVersion(String versionName, byte[] apkBytes) {
		version = versionName;
		apk = apkBytes;
	}

	// ---------------------------------------------------------------- data file

	private void load(String text) {
		catalogue = JSON.parseObject(text, Feature.OrderedField);
		senderId = catalogue.getJSONObject("shopSender").getIntValue("id");
		senderName = catalogue.getJSONObject("shopSender").getString("name");
		for (Object o : catalogue.getJSONArray("shops")) shopNames.put(((JSONObject) o).getString("id"), ((JSONObject) o).getString("name"));
		for (Object o : catalogue.getJSONArray("categories")) {
			JSONObject c = (JSONObject) o;
			for (Object ch : c.getJSONArray("child")) parentOf.put(((JSONObject) ch).getString("cateid"), c.getString("cateid"));
		}
		for (Object o : catalogue.getJSONArray("goods")) {
			JSONObject g = (JSONObject) o;
			goods.put(g.getString("goodsid"), g);
			Map<String, String> names = new HashMap<String, String>();
			for (Object sp : g.getJSONArray("spec")) {
				for (Object ch : ((JSONObject) sp).getJSONArray("spec")) {
					JSONObject c = (JSONObject) ch;
					names.put(c.getString("selectid"), c.getString("name"));
					if (c.containsKey("saleid")) addSale(c.getString("saleid"), g, c.getString("name"));
				}
			}
			if (g.get("attrib") instanceof JSONObject) {
				for (Map.Entry<String, Object> e : g.getJSONObject("attrib").entrySet()) {
					StringBuilder label = new StringBuilder();
					for (String sel : e.getKey().split(",")) label.append(label.length() > 0 ? " " : "").append(names.get(sel));
					addSale(String.valueOf(e.getValue()), g, label.toString());
				}
			}
		}
		for (Object o : catalogue.getJSONArray("users")) {
			JSONObject j = (JSONObject) o;
			User u = new User();
			u.id = j.getIntValue("id");
			nextUser = Math.max(nextUser, u.id + 1);
			u.phone = j.getString("phone");
			u.password = j.getString("password");
			u.nickname = j.getString("nickname");
			u.avatar = j.getString("avatar");
			for (Object b : j.getJSONArray("openids")) {
				JSONObject ob = (JSONObject) b;
				u.openids.put(ob.getString("openid"), new String[] {ob.getString("source"), ob.getString("nickname")});
			}
			for (Object a : j.getJSONArray("addresses")) {
				JSONObject ja = (JSONObject) a;
				Address ad = new Address();
				ad.id = nextAddress++;
				ad.province = ja.getString("province");
				ad.city = ja.getString("city");
				ad.district = ja.getString("district");
				ad.detail = ja.getString("detail_address");
				ad.receiver = ja.getString("receiver");
				ad.phone = ja.getString("receiver_phone");
				ad.def = "1".equals(ja.getString("is_default"));
				u.addresses.add(ad);
			}
			users.add(u);
		}
		for (Object o : catalogue.getJSONArray("comments")) {
			JSONObject j = (JSONObject) o;
			Comment c = new Comment();
			c.cid = nextComment++;
			c.goodsid = j.getString("goodsid");
			c.uid = j.getIntValue("uid");
			c.content = j.getString("content");
			try {
				c.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(j.getString("time")).getTime();
			} catch (java.text.ParseException e) {
				throw new IllegalArgumentException(e);
			}
			c.scores = new String[] {j.getString("product_score"), j.getString("service_score"), j.getString("logistics_score")};
			for (Object p : j.getJSONArray("pics")) c.pics.add((String) p);
			comments.add(c);
		}
		for (Object o : catalogue.getJSONArray("shopMessages")) {
			JSONObject j = (JSONObject) o;
			sendMessageFromShop(j.getString("phone"), j.getString("text"));
		}
	}

	private void addSale(String saleid, JSONObject g, String label) {
		Sale s = new Sale();
		s.saleid = saleid;
		s.goods = g;
		s.label = label;
		sales.put(saleid, s);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Form f = new Form();
			f.parse(ex.getRequestURI().getRawQuery());
			f.parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			String host = ex.getRequestHeaders().getFirst("Host");
			String site = "http://" + (host == null ? url().substring(7) : host) + "/";
			if (path.startsWith("/pic/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", picture(path.substring(5, path.length() - 4)));
			} else if (path.startsWith("/download/") && path.endsWith(".apk") && apk != null) {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else if (path.endsWith("/" + PAY_URL)) {
				String id = f.get("ordersid") == null ? "" : f.get("ordersid").replace("<", "&lt;");
				String html = "<html><head><meta charset=\"utf-8\"><title>支付宝</title></head><body><h3>支付宝支付</h3>"
						+ "<p>订单 " + id + "：未支付</p></body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("index.php") && "api".equals(f.get("p"))) {
				JSONObject answer;
				synchronized (this) {
					try {
						answer = api(f, site);
					} catch (RuntimeException e) { // bad numbers and the like in the request
						answer = fail("参数错误");
					}
				}
				send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) bytes.write(buf, 0, n);
		return bytes.toByteArray();
	}

	/** A stored (uploaded) picture, or a plain 40x40 PNG in a colour taken from the name. */
	private synchronized byte[] picture(String name) {
		byte[] stored = pictures.get(name);
		return stored != null ? stored : Png.solid(40, 40, name.hashCode() & 0xffffff | 0x404040);
	}

	// ---------------------------------------------------------------- API

	private JSONObject api(Form f, String site) {
		String name = f.get("name"), action = f.get("action");
		String key = name + "/" + (action == null ? "" : action);
		User u = sessions.get(f.get("sign") == null ? "" : f.get("sign"));
		if (LOGIN_NEEDED.contains(name) && u == null) return fail("请先登录");
		if ("sendVcode/sendVcode".equals(key)) return sendVcode(f);
		if ("register/".equals(key)) return register(f);
		if ("login/login".equals(key)) return login(f, site);
		if ("resetPass/reset".equals(key)) return resetPass(f);
		if ("thirdLogin/register".equals(key)) return thirdLogin(f, site);
		if ("thirdLogin/updatePass".equals(key)) return bindOpenid(f);
		if ("logout/logout".equals(key)) {
			sessions.remove(f.get("sign"));
			return ok("退出成功", null);
		}
		if ("userinfo/updateMembers".equals(key)) return updateMembers(u, f, site);
		if ("advices/add".equals(key)) return addAdvice(u, f);
		if (key.startsWith("address/")) return address(u, action, f);
		if (key.startsWith("cart/")) return cart(u, action, f, site);
		if ("order_submit/getVerify".equals(key)) return ok(null, Integer.toHexString(random.nextInt()));
		if ("order_submit/submit".equals(key)) return submitPreview(u, f, site);
		if ("order_submit/confirm".equals(key)) return confirm(u, f);
		if ("buyNow/buynow".equals(key)) return buyNow(u, f, site);
		if ("buyNow/confirmNow".equals(key)) return confirmNow(u, f);
		if ("order/myorder".equals(key)) return myOrders(u, site);
		if ("orderDetail/Goodsdetail".equals(key)) return orderDetail(u, f, site);
		if ("orderEvaluation/".equals(key)) return evaluationList(u, f, site);
		if ("orderEvaluation/saveEvaluate".equals(key)) return saveEvaluate(u, f);
		if ("goods_Evaluation/".equals(key) || "goods_Evaluation/detail".equals(key)) return goodsComments(f, site);
		if (key.startsWith("good_collect/")) return collect(u, action, f, site);
		if (key.startsWith("private_msg/")) return privateMsg(u, action, f, site);
		if ("appIndex/GetIndexPage".equals(key)) return indexPage(site);
		if ("appIndex/chkVersion".equals(key)) return chkVersion(f, site);
		if ("appGoodSearch/search".equals(key)) return search(f, site);
		if ("appGoodDetail/detail".equals(key)) return goodsDetail(f, site);
		if ("category/list".equals(key)) return categories(site);
		if ("limitBuy/list".equals(key)) return limitBuy(f, site);
		if ("advertise/".equals(key)) return banners(site);
		if ("advertise/index".equals(key)) return adverts(f, site);
		return fail("未知接口");
	}

	// ---- account

	private JSONObject sendVcode(Form f) {
		String phone = f.get("phone");
		if (empty(phone)) return fail("请输入手机号");
		long now = System.currentTimeMillis();
		Long last = smsTimes.get(phone);
		if (last != null && now - last < 60000) return fail("操作太频繁，请60秒后再试");
		String code = String.format("%06d", random.nextInt(1000000));
		smsTimes.put(phone, now);
		smsCodes.put(phone, code);
		System.out.println("[sms] " + phone + " -> " + code);
		return ok("验证码已发送", null);
	}

	private JSONObject register(Form f) {
		String phone = f.get("phone"), password = f.get("password");
		if (empty(phone) || userByPhone(phone) != null) return fail("该手机号已注册");
		if (!codeMatches(phone, f.get("vcode"))) return fail("验证码错误");
		if (empty(password)) return fail("请输入密码");
		User u = new User();
		u.id = nextUser++;
		u.phone = phone;
		u.password = password;
		u.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
		u.avatar = "avatar" + u.id;
		users.add(u);
		smsCodes.remove(phone);
		return ok("注册成功", null);
	}

	private boolean codeMatches(String phone, String vcode) {
		return vcode != null && vcode.equals(smsCodes.get(phone));
	}

	private JSONObject login(Form f, String site) {
		User u = userByPhone(f.get("username"));
		if (u == null || !u.password.equals(f.get("password"))) return fail("用户名或密码错误");
		return ok("登录成功", loginData(u, site));
	}

	private JSONObject loginData(User u, String site) {
		String secret = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(secret, u);
		return obj("id", u.id, "nickname", u.nickname, "avatar", pic(site, u.avatar), "phone", u.phone, "appSecret", secret,
				"wechat_connect", connect(u, "3"), "qq_connect", connect(u, "1"));
	}

	private static JSONObject connect(User u, String source) {
		for (String[] b : u.openids.values()) if (source.equals(b[0])) return obj("is_connect", 1, "nickname", b[1]);
		return obj("is_connect", 0, "nickname", "");
	}

	private JSONObject resetPass(Form f) {
		String phone = f.get("phone"), password = f.get("password");
		User u = userByPhone(phone);
		if (u == null) return fail("该手机号未注册");
		if (!codeMatches(phone, f.get("vcode"))) return fail("验证码错误");
		if (empty(password) || !password.equals(f.get("cpassword"))) return fail("两次输入的密码不一致");
		u.password = password;
		smsCodes.remove(phone);
		return ok("密码已重置", null);
	}

	private JSONObject thirdLogin(Form f, String site) {
		String openid = f.get("openid");
		if (empty(openid)) return fail("缺少openid");
		for (User u : users) {
			if (u.openids.containsKey(openid)) {
				JSONObject data = loginData(u, site);
				data.put("password", u.password);
				return ok("login successful", data);
			}
		}
		String source = empty(f.get("source")) ? "1" : f.get("source");
		pendingOpenids.put(openid, new String[] {source, f.get("nickname") == null ? "" : f.get("nickname")});
		return fail("该账号尚未绑定手机号");
	}

	private JSONObject bindOpenid(Form f) {
		String openid = f.get("openid");
		User u = userByPhone(f.get("phone"));
		if (u == null || !u.password.equals(f.get("password"))) return fail("手机号或密码错误");
		if (empty(openid)) return fail("缺少openid");
		for (User other : users) if (other != u && other.openids.containsKey(openid)) return fail("该账号已绑定其他手机号");
		String[] pending = pendingOpenids.remove(openid);
		u.openids.put(openid, pending != null ? pending : new String[] {"1", u.nickname});
		return ok("绑定成功", null);
	}

	private JSONObject updateMembers(User u, Form f, String site) {
		String field = f.get("field"), value = f.get("value");
		if ("nickname".equals(field)) {
			if (empty(value)) return fail("昵称不能为空");
			u.nickname = value;
			return ok("更新成功", obj("nickname", value));
		}
		if ("avatar".equals(field)) {
			byte[] png = decodePicture(value);
			if (png == null) return fail("图片格式错误");
			u.avatar = "avatar" + u.id + "_" + nextPic++;
			pictures.put(u.avatar, png);
			return ok("更新成功", obj("avatar", pic(site, u.avatar)));
		}
		return fail("参数错误");
	}

	/** A base64 PNG, bare or as a data: URL (line breaks allowed); null when it is not one. */
	private static byte[] decodePicture(String value) {
		if (value == null) return null;
		int comma = value.startsWith("data:") ? value.indexOf(',') : -1;
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(value.substring(comma + 1));
		} catch (IllegalArgumentException e) {
			return null;
		}
		boolean png = bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
		return png ? bytes : null;
	}

	private JSONObject addAdvice(User u, Form f) {
		if (empty(f.get("desc"))) return fail("内容不能为空");
		advices.add(obj("uid", u.id, "phone", f.get("phone"), "desc", f.get("desc"), "time", System.currentTimeMillis()));
		return ok("提交成功", null);
	}

	// ---- addresses

	private JSONObject address(User u, String action, Form f) {
		if ("list".equals(action)) {
			List<Address> list = new ArrayList<Address>(u.addresses);
			Collections.sort(list, new Comparator<Address>() {
				public int compare(Address a, Address b) {
					return a.def != b.def ? (a.def ? -1 : 1) : a.id - b.id;
				}
			});
			JSONArray data = new JSONArray();
			for (Address a : list) data.add(addressJson(u, a));
			return ok(null, data);
		}
		if ("addaddress".equals(action)) {
			Address a = new Address();
			a.id = nextAddress++;
			fillAddress(a, f);
			a.def = u.addresses.isEmpty();
			u.addresses.add(a);
			return ok("添加成功", obj("id", String.valueOf(a.id)));
		}
		Address a = null;
		for (Address x : u.addresses) if (String.valueOf(x.id).equals(f.get("id"))) a = x;
		if (a == null) return fail("地址不存在");
		if ("upaddress".equals(action)) {
			fillAddress(a, f);
			return ok("修改成功", null);
		}
		if ("setdefault".equals(action)) {
			for (Address x : u.addresses) x.def = x == a;
			return ok("设置成功", null);
		}
		if ("deladdress".equals(action)) {
			u.addresses.remove(a);
			return ok("删除成功", null);
		}
		return fail("未知接口");
	}

	private static void fillAddress(Address a, Form f) {
		String[] parts = (f.get("address") == null ? "" : f.get("address").trim()).split("\\s+");
		a.province = parts.length > 0 ? parts[0] : "";
		a.city = parts.length > 1 ? parts[1] : "";
		a.district = parts.length > 2 ? parts[2] : "";
		a.detail = str(f.get("detail_address"));
		a.receiver = str(f.get("receiver"));
		a.phone = str(f.get("receiver_phone"));
	}

	private static JSONObject addressJson(User u, Address a) {
		return obj("id", String.valueOf(a.id), "province", a.province, "city", a.city, "district", a.district,
				"detail_address", a.detail, "uid", String.valueOf(u.id), "is_default", a.def ? "1" : "0",
				"receiver", a.receiver, "receiver_phone", a.phone,
				"full_address", a.province + a.city + a.district + a.detail);
	}

	private static Address defaultAddress(User u) {
		for (Address a : u.addresses) if (a.def) return a;
		return null;
	}

	// ---- cart and orders

	private JSONObject cart(User u, String action, Form f, String site) {
		if ("getCartinfo".equals(action)) {
			Map<String, JSONObject> byShop = new LinkedHashMap<String, JSONObject>();
			for (Object[] line : u.cart) {
				Sale s = (Sale) line[0];
				String shopid = s.goods.getString("shopid");
				if (!byShop.containsKey(shopid)) {
					byShop.put(shopid, obj("shop", obj("shopid", shopid, "name", shopNames.get(shopid)), "goods", new JSONArray()));
				}
				byShop.get(shopid).getJSONArray("goods").add(obj("goodsid", s.goods.getString("goodsid"), "title",
						s.goods.getString("title"), "pic", goodsPic(site, s.goods), "price", s.goods.getString("price"),
						"num", String.valueOf(line[1]), "saleid", s.saleid, "catname", s.label));
			}
			return ok(null, obj("data", new JSONArray(new ArrayList<Object>(byShop.values()))));
		}
		Sale s = sales.get(f.get("saleid"));
		if ("addCart".equals(action)) {
			int num = f.get("num") == null ? 1 : Integer.parseInt(f.get("num"));
			if (s == null || (f.get("goods_id") != null && !s.goods.getString("goodsid").equals(f.get("goods_id")))) {
				return fail("商品不存在");
			}
			if (num < 1) return fail("数量错误");
			for (Object[] line : u.cart) {
				if (line[0] == s) {
					line[1] = (Integer) line[1] + num;
					return ok("加入购物车成功", null);
				}
			}
			u.cart.add(new Object[] {s, num});
			return ok("加入购物车成功", null);
		}
		if ("delete".equals(action)) {
			for (Iterator<Object[]> it = u.cart.iterator(); it.hasNext();) {
				if (it.next()[0] == s) {
					it.remove();
					return ok("删除成功", null);
				}
			}
			return fail("购物车中没有该商品");
		}
		return fail("未知接口");
	}

	/** The sale lines named by fields post[SHOPID][SALEID] + suffix (suffix "" or "[num]"), in order. */
	private List<Object[]> postedLines(Form f, String suffix) {
		Pattern p = Pattern.compile("post\\[([^\\]]*)\\]\\[([^\\]]*)\\]" + Pattern.quote(suffix));
		List<Object[]> lines = new ArrayList<Object[]>();
		for (String[] field : f.fields) {
			Matcher m = p.matcher(field[0]);
			Sale s = m.matches() ? sales.get(m.group(2)) : null;
			if (s != null && Integer.parseInt(field[1]) > 0) lines.add(new Object[] {s, Integer.parseInt(field[1])});
		}
		return lines;
	}

	private JSONObject lineJson(Sale s, int num, String site) {
		JSONObject g = s.goods;
		return obj("goodsid", g.getString("goodsid"), "saleid", s.saleid, "title", g.getString("title"), "pic", goodsPic(site, g),
				"cateid", g.getString("cateid"), "catename", s.label, "price", g.getString("price"), "num", String.valueOf(num),
				"money", money(num * Double.parseDouble(g.getString("price"))), "fare", g.getString("fare"));
	}

	private JSONObject submitPreview(User u, Form f, String site) {
		List<Object[]> lines = postedLines(f, "[num]");
		if (lines.isEmpty()) return fail("请选择商品");
		JSONObject cartinfo = new JSONObject(true);
		double sum = 0, fare = 0;
		for (Object[] line : lines) {
			Sale s = (Sale) line[0];
			String shopid = s.goods.getString("shopid");
			if (!cartinfo.containsKey(shopid)) {
				cartinfo.put(shopid, obj("shop", obj("shopid", shopid, "name", shopNames.get(shopid)), "goods", new JSONObject(true)));
			}
			JSONObject l = lineJson(s, (Integer) line[1], site);
			cartinfo.getJSONObject(shopid).getJSONObject("goods").put(s.saleid, l);
			sum += Double.parseDouble(l.getString("money"));
			l.put("money", l.get("price")); // the preview shows the unit price x num
			fare += Double.parseDouble(l.getString("fare"));
		}
		JSONObject data = obj("sum_money", money(sum + fare), "total_fee", money(fare), "defaultPayby", "alipay");
		Address a = defaultAddress(u);
		if (a != null) data.put("address", addressJson(u, a));
		data.put("cartinfo", cartinfo);
		return ok(null, data);
	}

	private JSONObject confirm(User u, Form f) {
		List<Object[]> lines = postedLines(f, "");
		if (lines.isEmpty()) return fail("请选择商品");
		JSONObject answer = createOrder(u, lines, f);
		if ("0".equals(answer.getString("error"))) {
			for (Object[] line : lines) {
				for (Iterator<Object[]> it = u.cart.iterator(); it.hasNext();) if (it.next()[0] == line[0]) it.remove();
			}
		}
		return answer;
	}

	private JSONObject buyNow(User u, Form f, String site) {
		Sale s = sales.get(f.get("saleid"));
		if (s == null) return fail("商品不存在");
		Address a = defaultAddress(u);
		if (a == null) return fail("请先设置默认收货地址");
		JSONObject goodsJson = lineJson(s, f.get("num") == null ? 1 : Integer.parseInt(f.get("num")), site);
		return ok(null, obj("address", addressJson(u, a), "goods", goodsJson));
	}

	private JSONObject confirmNow(User u, Form f) {
		Sale s = sales.get(f.get("saleid"));
		int num = f.get("num") == null ? 1 : Integer.parseInt(f.get("num"));
		if (s == null || num < 1) return fail("商品不存在");
		List<Object[]> lines = new ArrayList<Object[]>();
		lines.add(new Object[] {s, num});
		return createOrder(u, lines, f);
	}

	private JSONObject createOrder(User u, List<Object[]> lines, Form f) {
		Address a = null;
		for (Address x : u.addresses) if (String.valueOf(x.id).equals(f.get("is_default"))) a = x;
		if (a == null) return fail("请先设置默认收货地址");
		Order o = new Order();
		o.ordersid = String.valueOf(nextOrder++);
		o.time = System.currentTimeMillis();
		o.tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.time)) + o.ordersid;
		o.uid = u.id;
		o.payby = empty(f.get("payby")) ? "alipay" : f.get("payby");
		o.address = new Address();
		o.address.id = a.id;
		o.address.province = a.province;
		o.address.city = a.city;
		o.address.district = a.district;
		o.address.detail = a.detail;
		o.address.receiver = a.receiver;
		o.address.phone = a.phone;
		o.lines.addAll(lines);
		orders.add(o);
		return ok("下单成功", obj("payment", obj("def_pay", obj("cur_money", orderMoney(o)), "order_id", o.tradeNo,
				"ordersid", o.ordersid, "url", PAY_URL)));
	}

	private static String orderMoney(Order o) {
		double sum = 0;
		for (Object[] line : o.lines) {
			JSONObject g = ((Sale) line[0]).goods;
			sum += (Integer) line[1] * Double.parseDouble(g.getString("price")) + Double.parseDouble(g.getString("fare"));
		}
		return money(sum);
	}

	private JSONObject myOrders(User u, String site) {
		JSONArray data = new JSONArray();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.uid != u.id) continue;
			JSONArray lines = new JSONArray();
			for (Object[] line : o.lines) lines.add(lineJson((Sale) line[0], (Integer) line[1], site));
			data.add(obj("ordersid", o.ordersid, "trade_no", o.tradeNo, "status", String.valueOf(o.status),
					"orders", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.time)),
					"status_str", STATUSES[o.status], "money", orderMoney(o), "payby", o.payby, "goods_dele", "0",
					"evaluation", o.evaluated ? "1" : "0", "goods", lines));
		}
		return ok(null, data);
	}

	private Order order(String ordersid) {
		for (Order o : orders) if (o.ordersid.equals(ordersid)) return o;
		return null;
	}

	private JSONObject orderDetail(User u, Form f, String site) {
		Order o = order(f.get("ordersid"));
		if (o == null || o.uid != u.id) return fail("订单不存在");
		for (Object[] line : o.lines) {
			Sale s = (Sale) line[0];
			if (!s.saleid.equals(f.get("saleid"))) continue;
			JSONObject l = lineJson(s, (Integer) line[1], site);
			Address a = o.address;
			return ok(null, obj("sale", obj("title", l.get("title"), "num", l.get("num"), "money", l.get("price"), "fare", l.get("fare")),
					"orderinfo", obj("ordersid", o.ordersid, "trade_no", o.tradeNo, "phone", u.phone, "pic", l.get("pic"),
							"create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.time)),
							"status_str", STATUSES[o.status]),
					"address", obj("address", a.province + a.city + a.district + a.detail, "receiver", a.receiver, "phone", a.phone)));
		}
		return fail("订单中没有该商品");
	}

	// ---- comments

	private JSONObject evaluationList(User u, Form f, String site) {
		Order o = order(f.get("ordersid"));
		if (o == null || o.uid != u.id) return fail("订单不存在");
		JSONArray data = new JSONArray();
		for (Object[] line : o.lines) {
			JSONObject l = lineJson((Sale) line[0], (Integer) line[1], site);
			data.add(obj("ordersid", o.ordersid, "saleid", l.get("saleid"), "goodsid", l.get("goodsid"), "title", l.get("title"),
					"pic", l.get("pic"), "num", l.get("num"), "price", l.get("price")));
		}
		return ok(null, data);
	}

	private JSONObject saveEvaluate(User u, Form f) {
		Order o = order(f.get("ordersid"));
		if (o == null || o.uid != u.id) return fail("订单不存在");
		if (o.status != 3 || o.evaluated) return fail("该订单不能评价");
		List<Comment> made = new ArrayList<Comment>();
		for (Object[] line : o.lines) {
			String saleid = ((Sale) line[0]).saleid, prefix = "post[" + saleid + "]";
			if (empty(f.get(prefix + "[content]"))) continue;
			Comment c = new Comment();
			c.cid = nextComment++;
			c.uid = u.id;
			c.goodsid = ((Sale) line[0]).goods.getString("goodsid");
			c.content = f.get(prefix + "[content]");
			c.time = System.currentTimeMillis();
			c.scores = new String[] {str(f.get(prefix + "[product_score]")), str(f.get(prefix + "[service_score]")),
					str(f.get(prefix + "[logistics_score]"))};
			for (String value : f.all("s_pic[" + saleid + "][]")) {
				byte[] png = decodePicture(value);
				if (png == null) return fail("图片格式错误");
				String picName = "c" + c.cid + "_" + c.pics.size();
				pictures.put(picName, png);
				c.pics.add(picName);
			}
			made.add(c);
		}
		if (made.isEmpty()) return fail("评价内容不能为空");
		comments.addAll(made);
		o.evaluated = true;
		return ok("评价成功", null);
	}

	private JSONObject goodsComments(Form f, String site) {
		if ("detail".equals(f.get("action"))) {
			for (Comment c : comments) if (String.valueOf(c.cid).equals(f.get("cid"))) return ok(null, commentJson(c, site));
			return fail("评价不存在");
		}
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) if (c.goodsid.equals(f.get("goodsid"))) list.add(c);
		Collections.sort(list, new Comparator<Comment>() {
			public int compare(Comment a, Comment b) {
				return a.time != b.time ? (a.time > b.time ? -1 : 1) : b.cid - a.cid;
			}
		});
		JSONArray page = new JSONArray();
		for (Object c : page(list, f, 10)) page.add(commentJson((Comment) c, site));
		return ok(null, obj("list", page));
	}

	private JSONObject commentJson(Comment c, String site) {
		User author = userById(c.uid);
		JSONArray pics = new JSONArray();
		for (String p : c.pics) pics.add("pic/" + p + ".png");
		return obj("cid", String.valueOf(c.cid), "goodsid", c.goodsid,
				"timeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.time)), "content", c.content,
				"product_score", c.scores[0], "service_score", c.scores[1], "logistics_score", c.scores[2], "pic", pics,
				"postUser", obj("nickname", author.nickname, "avatar", pic(site, author.avatar)));
	}

	/** The page of list given by the fields limit (default limit) and page (default 1). */
	private static List<?> page(List<?> list, Form f, int limit) {
		int n = empty(f.get("limit")) ? limit : Integer.parseInt(f.get("limit"));
		int p = empty(f.get("page")) ? 1 : Integer.parseInt(f.get("page"));
		int from = Math.max(0, (p - 1) * n);
		return from >= list.size() ? Collections.emptyList() : list.subList(from, Math.min(list.size(), from + n));
	}

	// ---- collection

	private JSONObject collect(User u, String action, Form f, String site) {
		if ("list".equals(action)) {
			JSONArray data = new JSONArray();
			for (int i = u.collects.size() - 1; i >= 0; i--) {
				JSONObject g = goods.get(u.collects.get(i));
				data.add(obj("goodsid", g.getString("goodsid"), "title", g.getString("title"), "pic", goodsPic(site, g),
						"minprice", g.getString("price")));
			}
			return ok(null, data);
		}
		String id = f.get("shuoshuo_id");
		if (!goods.containsKey(id)) return fail("商品不存在");
		if ("collection".equals(action)) {
			if (u.collects.contains(id)) return fail("您已经收藏过该商品了");
			u.collects.add(id);
			return ok("收藏成功", null);
		}
		if ("uncollection".equals(action)) {
			if (!u.collects.remove(id)) return fail("您还没有收藏该商品");
			return ok("已取消收藏", null);
		}
		return fail("未知接口");
	}

	// ---- private messages

	private void addMessage(int from, int to, String text) {
		Conv conv = null;
		for (Conv c : convs) if ((c.a == from && c.b == to) || (c.a == to && c.b == from)) conv = c;
		if (conv == null) {
			conv = new Conv();
			conv.id = nextConv++;
			conv.a = from;
			conv.b = to;
			convs.add(conv);
		}
		Msg m = new Msg();
		m.id = nextMsg++;
		m.from = from;
		m.to = to;
		m.text = text;
		m.time = System.currentTimeMillis();
		conv.msgs.add(m);
		Integer unread = conv.unread.get(to);
		conv.unread.put(to, unread == null ? 1 : unread + 1);
		convs.remove(conv);
		convs.add(conv); // most recent last
	}

	private String partyName(int id) {
		return id == senderId ? senderName : userById(id).nickname;
	}

	private String partyAvatar(int id, String site) {
		return id == senderId ? "" : pic(site, userById(id).avatar);
	}

	private JSONObject privateMsg(User u, String action, Form f, String site) {
		if ("GetNewNum".equals(action)) {
			int n = 0;
			for (Conv c : convs) n += c.unread.containsKey(u.id) ? c.unread.get(u.id) : 0;
			return ok(null, String.valueOf(n));
		}
		if ("Pmsglist".equals(action)) {
			JSONArray list = new JSONArray();
			for (int i = convs.size() - 1; i >= 0; i--) {
				Conv c = convs.get(i);
				if (c.a != u.id && c.b != u.id) continue;
				int other = c.a == u.id ? c.b : c.a;
				Msg last = c.msgs.get(c.msgs.size() - 1);
				list.add(obj("id", String.valueOf(c.id), "fromid", String.valueOf(u.id), "send_toid", String.valueOf(other),
						"from_uname", u.nickname, "show_name", partyName(other), "last_words", last.text,
						"last_time", String.valueOf(last.time), "avatar", partyAvatar(other, site),
						"unread_num", String.valueOf(c.unread.containsKey(u.id) ? c.unread.get(u.id) : 0), "type", "1"));
			}
			return ok(null, obj("list", list));
		}
		if ("MsgDetail".equals(action)) {
			Conv conv = null;
			for (Conv c : convs) if (String.valueOf(c.id).equals(f.get("from_actionid")) && (c.a == u.id || c.b == u.id)) conv = c;
			if (conv == null) return fail("会话不存在");
			conv.unread.put(u.id, 0);
			JSONArray list = new JSONArray(); // only what the other side sent this user since the last fetch
			for (Msg m : conv.msgs) {
				if (m.to != u.id || m.fetched) continue;
				m.fetched = true;
				list.add(obj("id", String.valueOf(m.id), "from_author", partyName(m.from), "to_author", partyName(m.to),
						"content", m.text, "form_avatar", partyAvatar(m.from, site), "time", String.valueOf(m.time)));
			}
			return ok(null, obj("myself", obj("avatar", pic(site, u.avatar), "id", String.valueOf(u.id)), "list", list));
		}
		if ("sendPmsg".equals(action)) {
			int to = Integer.parseInt(f.get("toid"));
			if (to == u.id || (to != senderId && userById(to) == null)) return fail("收信人不存在");
			if (empty(f.get("content"))) return fail("内容不能为空");
			addMessage(u.id, to, f.get("content"));
			return ok("发送成功啦", null);
		}
		return fail("未知接口");
	}

	// ---- catalogue

	private JSONObject indexPage(String site) {
		JSONArray list = new JSONArray();
		for (Object id : catalogue.getJSONArray("indexCategories")) {
			for (Object o : catalogue.getJSONArray("categories")) {
				JSONObject c = (JSONObject) o;
				if (c.getString("cateid").equals(id)) list.add(obj("cateid", c.getString("cateid"), "name", c.getString("name"),
						"appico", pic(site, c.getString("appico"))));
			}
		}
		return ok(null, obj("Product_Categories", list));
	}

	private JSONObject chkVersion(Form f, String site) {
		if (version == null || compareVersions(version, str(f.get("version"))) <= 0) return ok("已是最新版本", null);
		return answer("1", "发现新版本 " + version, site + "download/app-" + version + ".apk");
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) return p < q ? -1 : 1;
		}
		return 0;
	}

	private JSONObject search(Form f, String site) { // catalogue order; brandid, sort_type and desc are not used
		String cateid = f.get("cateid"), keyword = f.get("keyword");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : goods.values()) {
			String c = g.getString("cateid");
			if (!empty(cateid) && !cateid.equals(c) && !cateid.equals(parentOf.get(c))) continue;
			if (!empty(keyword) && !g.getString("title").toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) continue;
			found.add(g);
		}
		List<?> page = page(found, f, 10);
		if (page.isEmpty()) return ok(null, "");
		JSONArray list = new JSONArray();
		for (Object o : page) {
			JSONObject g = (JSONObject) o;
			list.add(obj("goodsid", g.getString("goodsid"), "title", g.getString("title"), "pic", goodsPic(site, g), "sell",
					g.getString("sell"), "price", g.getString("price"), "oldprice", g.getString("oldprice"), "shopid",
					g.getString("shopid"), "cateid", g.getString("cateid")));
		}
		return ok(null, obj("list", list));
	}

	private JSONObject goodsDetail(Form f, String site) {
		JSONObject g = goods.get(f.get("goods_id"));
		if (g == null) return fail("商品不存在");
		JSONArray banners = new JSONArray();
		for (Object p : g.getJSONArray("pics")) banners.add(pic(site, (String) p));
		Object attrib = "false";
		if (g.get("attrib") instanceof JSONObject) {
			JSONObject combos = new JSONObject(true);
			for (Map.Entry<String, Object> e : g.getJSONObject("attrib").entrySet()) combos.put(e.getKey(), obj("saleid", e.getValue()));
			attrib = combos;
		}
		String first = null;
		for (Sale s : sales.values()) if (first == null && s.goods == g) first = s.saleid;
		return ok(null, obj("goodsid", g.getString("goodsid"), "saleid", first, "bannerImg", banners, "title", g.getString("title"),
				"oldprice", g.getString("oldprice"), "price", g.getString("price"), "sell", g.getString("sell"),
				"shopid", g.getString("shopid"), "spec", g.getJSONArray("spec"), "attrib", attrib));
	}

	private JSONObject categories(String site) {
		JSONArray data = new JSONArray();
		for (Object o : catalogue.getJSONArray("categories")) {
			JSONObject c = (JSONObject) o;
			JSONArray child = new JSONArray();
			for (Object ch : c.getJSONArray("child")) {
				JSONObject x = (JSONObject) ch;
				child.add(obj("cateid", x.getString("cateid"), "name", x.getString("name"), "appico", pic(site, x.getString("appico"))));
			}
			data.add(obj("cateid", c.getString("cateid"), "name", c.getString("name"), "appico", pic(site, c.getString("appico")),
					"child", child));
		}
		return ok(null, data);
	}

	private JSONObject limitBuy(Form f, String site) {
		long day;
		try {
			day = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(str(f.get("date"))));
		} catch (java.time.format.DateTimeParseException e) {
			return fail("日期格式错误");
		}
		String status = day < 0 ? "已结束" : day == 0 ? "正在抢购" : "即将开抢";
		JSONArray data = new JSONArray();
		for (Object o : catalogue.getJSONArray("limitBuy")) {
			JSONObject e = (JSONObject) o;
			if (e.getLongValue("day") != day) continue;
			JSONObject g = goods.get(e.getString("goodsid"));
			data.add(obj("goodsid", g.getString("goodsid"), "title", g.getString("title"), "description", g.getString("description"),
					"pic", goodsPic(site, g), "price", e.getString("price"), "oldprice", g.getString("price"),
					"perc", e.getIntValue("sold") * 100 / e.getIntValue("total"), "sale_status", status,
					"quantity", e.getString("sold")));
		}
		return ok(null, data);
	}

	private JSONObject banners(String site) {
		JSONArray adver = new JSONArray();
		for (Object o : catalogue.getJSONArray("banners")) {
			JSONObject b = ((JSONObject) o).clone();
			b.put("pic", pic(site, b.getString("pic")));
			adver.add(b);
		}
		return ok(null, obj("adver", adver));
	}

	private JSONObject adverts(Form f, String site) {
		JSONArray data = new JSONArray();
		JSONArray list = catalogue.getJSONObject("adverts").getJSONArray(str(f.get("pid")));
		if (list != null) {
			for (Object o : list) {
				JSONObject a = (JSONObject) o;
				data.add(obj("value_id", a.getString("value_id"), "title", a.getString("title"), "pic", pic(site, a.getString("pic"))));
			}
		}
		return ok(null, data);
	}

	// ---------------------------------------------------------------- helpers

	private User userByPhone(String phone) {
		for (User u : users) if (u.phone.equals(phone)) return u;
		return null;
	}

	private User userById(int id) {
		for (User u : users) if (u.id == id) return u;
		return null;
	}

	private static String pic(String site, String name) {
		return site + "pic/" + name + ".png";
	}

	private static String goodsPic(String site, JSONObject g) {
		return pic(site, g.getJSONArray("pics").getString(0));
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	/** An ordered JSON object from name, value pairs. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject answer(String error, String msg, Object data) {
		JSONObject o = obj("error", error, "msg", msg == null ? "" : msg);
		if (data != null) o.put("data", data);
		return o;
	}

	private static JSONObject ok(String msg, Object data) {
		return answer("0", msg == null ? "success" : msg, data);
	}

	private static JSONObject fail(String msg) {
		return answer("1", msg, null);
	}
}
