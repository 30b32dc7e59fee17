// A stand-in for the app's shop back end (the real one can't be had here): a small HTTP server on
// 127.0.0.1 that keeps its state in memory, loaded from seed.json, and answers every path the screens call.
package shopserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs an in-memory imitation of the shop back end on 127.0.0.1. The constructor loads seed.json,
 * turns each goods' hour offset and each order's month and day offsets into times counted back
 * from now, and sends every path to handle. handle answers picture, coupon, video and download
 * paths with generated or fixed bodies, and any path passed to garble with its set body. Other
 * paths merge query and form fields and run api under the server's lock, which replies 000000 or
 * 100001 JSON, or null for an unknown path, sent as 404.
 */
public class ShopServer {
    static final String OK = "000000", NO = "100001";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static { if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true"); }

    // Seed records; the field names are the seed file's keys.
    static class Item { int id; String name; }
    static class Contact { int type; String content; }
    static class Ad { int id, pos, type; String title, url; }
    static class Goods { int id, tm, cid, jf, sales, pics, h; String gid, p, t, dt, intro, tbpw; double org, quan, com; int[] nav; boolean video; transient long created; }
    static class PointGood { int id, jf; String title; double org; }
    static class User { int id, rule, inviter, jifen, withdraw = -1; String mobile, pwd, name, code, alipay_account = "", alipay_name = "", lastSign; double commission; }
    static class Order { String sn, st; int uid, g, qty, ago, m; boolean ex; transient LocalDateTime time; }
    static class Seed {
        int signPoints; List<Item> categories, types, sorts, tags; List<Contact> contacts; List<Ad> adverts;
        List<Goods> goods; List<PointGood> pointGoods; List<User> users; List<Order> orders;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Seed s;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();          // "uid|platform|date" -> detail views
    private final Map<Integer, List<JsonObject>> exchanges = new HashMap<>();
    private final List<Map<String, String>> suggestions = new ArrayList<>(), applications = new ArrayList<>();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private final Map<String, String> garbled = new ConcurrentHashMap<>();   // path -> body sent instead of JSON
    private final Random random = new Random();
    private int versionCode = 1;
    private String versionName = "1.0";

    private ShopServer(int port) throws IOException {
        s = loadSeed();
        LocalDateTime now = LocalDateTime.now();
        for (Goods g : s.goods) g.created = now.minusHours(g.h).atZone(ZoneId.systemDefault()).toEpochSecond();
        for (Order o : s.orders) {
            LocalDate d = LocalDate.now().minusMonths(o.m).minusDays(o.ago);
            o.time = o.m == 0 && o.ago == 0 ? (now.minusMinutes(30).toLocalDate().equals(d) ? now.minusMinutes(30) : d.atStartOfDay())
                    : d.atTime(10, 30).plusMinutes(o.sn.hashCode() & 255);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        for (Order o : s.orders) if (o.ex) exchange(user(o.uid), o, false);  // seeded exchanges: points already counted
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "shopserver"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static ShopServer start(int port) {
        try {
            ShopServer srv = new ShopServer(port);
            srv.http.start();
            return srv;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The last SMS code issued to that mobile, or null. */
    public synchronized String smsCode(String mobile) { return smsCodes.get(mobile); }

    /** The newest version the update check reports (1 / "1.0" = the installed one). */
    public synchronized void setLatestVersion(int code, String name) { versionCode = code; versionName = name; }

    /** From now on that path answers 200 with this body instead of its JSON, as a broken gateway might. */
    public void garble(String path, String body) { garbled.put(path, body); }

    /** The agent application that user sent, as its form fields, or null. */
    public synchronized Map<String, String> application(int userId) {
        for (Map<String, String> a : applications) if (a.get("user_id").equals("" + userId)) return a;
        return null;
    }

    public static void main(String[] args) {
        ShopServer srv = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server stand-in at " + srv.url());
    }

    private static Seed loadSeed() throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("/shopserver/seed.json");
        for (String f : new String[]{"stubs/server/shopserver/seed.json", "shopserver/seed.json"})
            if (in == null && new File(f).isFile()) in = new FileInputStream(f);
        if (in == null) throw new FileNotFoundException("shopserver/seed.json");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return new Gson().fromJson(r, Seed.class); }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        try {
            if (path.startsWith("/pic/")) { send(ex, 200, "image/png", png(path.substring(5))); return; }
            if (path.startsWith("/coupon/")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>领券购买</h3><p>商品 " + path.substring(8) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/video/")) { send(ex, 200, "video/mp4", new byte[0]); return; }
            if (path.startsWith("/download/")) { send(ex, 200, "application/vnd.android.package-archive", "placeholder apk".getBytes(StandardCharsets.UTF_8)); return; }
            if (garbled.containsKey(path)) { send(ex, 200, "text/html; charset=utf-8", garbled.get(path).getBytes(StandardCharsets.UTF_8)); return; }
            Map<String, String> p = params(ex);
            JsonObject reply;
            synchronized (this) { reply = api(path, p); }
            if (reply == null) { send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8)); return; }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + buf.toString("UTF-8")).split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? part : part.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private byte[] png(String name) {
        return pngs.computeIfAbsent(name, n -> {
            int w = 240, h = 240;
            if (n.startsWith("ad")) { w = 720; h = 300; } else if (n.startsWith("poster")) { w = 360; h = 640; } else if (n.startsWith("ava")) { w = h = 96; }
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65536f, 0.45f, 0.92f), px[] = new int[w * h];
            Arrays.fill(px, rgb);
            img.setRGB(0, 0, w, h, px, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
            return out.toByteArray();
        });
    }

    // ---- replies ----

    private static JsonObject reply(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }
    private static JsonObject ok(JsonElement data) { return reply(OK, "", data); }
    private static JsonObject done(String msg) { return reply(OK, msg, null); }
    private static JsonObject no(String msg) { return reply(NO, msg, null); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    /** The page envelope's data: total, per_page, current_page, last_page and that page's items. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> p, int defSize) {
        int size = Math.max(1, num(p, "size", defSize)), page = Math.max(1, num(p, "page", 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) items.add(all.get(i));
        return obj("total", all.size(), "per_page", size, "current_page", page,
                "last_page", Math.max(1, (all.size() + size - 1) / size), "data", items);
    }

    private static String str(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    private static int num(Map<String, String> p, String k, int def) {
        try { return Integer.parseInt(str(p, k)); } catch (NumberFormatException e) { return def; }
    }

    private JsonObject goodsJson(Goods g) {
        String pic = url() + "/pic/g" + g.id + "_1.png", price = money(g.org - g.quan), link = url() + "/coupon/" + g.gid;
        JsonArray imgs = new JsonArray();
        for (int i = 1; i <= g.pics; i++) imgs.add(url() + "/pic/g" + g.id + "_" + i + ".png");
        return obj("id", "" + g.id, "goods_id", g.gid, "GoodsID", g.gid, "title", g.t, "D_title", g.dt, "pic", pic, "Pic", pic,
                "price", price, "Price", price, "org_price", money(g.org), "Org_Price", money(g.org),
                "quan_price", money(g.quan), "Quan_price", money(g.quan), "Quan_link", link, "coupon_click_url", link,
                "elink", "tb".equals(g.p) ? link : null, "tbpw", g.tbpw, "commission", money(g.com), "jifen", "" + g.jf,
                "Cid", "" + g.cid, "introduce", g.intro, "platform", g.p, "sales_num", "" + g.sales,
                "IsTmall", g.tm, "is_tmall", g.tm, "create_time", g.created, "small_images", imgs,
                "video", g.video ? url() + "/video/" + g.gid + ".mp4" : null);
    }

    private List<JsonObject> goodsList(List<Goods> list) {
        List<JsonObject> out = new ArrayList<>();
        for (Goods g : list) out.add(goodsJson(g));
        return out;
    }

    /**
     * Goods of a platform ("" = both), category (0 = all), home nav (1-4 = that shortcut's goods; others all),
     * keyword (every word in the title) and type (0 all, 1 Taobao, 2 Tmall, 3 Pinduoduo), in a sort order:
     * 0 comprehensive (seed order), 1/2 sales desc/asc, 3/4 price desc/asc, 5/6 commission desc/asc.
     */
    private List<Goods> find(String platform, int cate, int nav, String keyword, int type, int sort) {
        List<Goods> out = new ArrayList<>();
        for (Goods g : s.goods) {
            if (!platform.isEmpty() && !platform.equals(g.p)) continue;
            if (cate > 0 && g.cid != cate) continue;
            if (nav >= 1 && nav <= 4 && (g.nav == null || Arrays.stream(g.nav).noneMatch(n -> n == nav))) continue;
            if (type == 1 && !("tb".equals(g.p) && g.tm == 0) || type == 2 && g.tm != 1 || type == 3 && !"pdd".equals(g.p)) continue;
            boolean match = true;
            for (String w : keyword.toLowerCase().split("\\s+")) match &= (g.t + " " + g.dt).toLowerCase().contains(w);
            if (match) out.add(g);
        }
        Comparator<Goods> c = null;
        if (sort == 1 || sort == 2) c = Comparator.comparingInt(g -> g.sales);
        if (sort == 3 || sort == 4) c = Comparator.comparingDouble(g -> g.org - g.quan);
        if (sort == 5 || sort == 6) c = Comparator.comparingDouble(g -> g.com);
        if (c != null) out.sort(sort % 2 == 1 ? c.reversed() : c);
        return out;
    }

    private Goods goodsById(String gid) {
        for (Goods g : s.goods) if (g.gid.equals(gid)) return g;
        return null;
    }
    private Goods goods(int id) {
        for (Goods g : s.goods) if (g.id == id) return g;
        return null;
    }

    private User user(int id) {
        for (User u : s.users) if (u.id == id) return u;
        return null;
    }
    private User user(Map<String, String> p) { return user(num(p, "user_id", 0)); }
    private User byMobile(String mobile) {
        for (User u : s.users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private int invites(User u) {
        int n = 0;
        for (User x : s.users) if (x.inviter == u.id) n++;
        return n;
    }

    private JsonObject userJson(User u) {
        return obj("id", u.id, "username", u.name, "nickname", u.name, "ava", url() + "/pic/ava_" + u.id + ".png",
                "mobile", u.mobile, "commission", money(u.commission), "jifen", "" + u.jifen, "rule", u.rule,
                "invite_num", invites(u), "invite_code", u.code, "alipay_account", u.alipay_account, "alipay_name", u.alipay_name);
    }

    private JsonArray items(List<Item> list, Item first) {
        JsonArray a = new JsonArray();
        if (first != null) a.add(obj("id", first.id, "name", first.name, "selected", false));
        for (Item i : list) a.add(obj("id", i.id, "name", i.name, "selected", false));
        return a;
    }
    private static Item item(int id, String name) { Item i = new Item(); i.id = id; i.name = name; return i; }

    private String platformOf(Order o) { return goods(o.g).p; }

    private JsonObject exchange(User u, Order o, boolean addPoints) {
        Goods g = goods(o.g);
        int points = g.jf * o.qty;
        o.ex = true;
        if (addPoints) u.jifen += points;
        JsonObject rec = obj("pic", url() + "/pic/g" + g.id + "_1.png", "title", g.t, "introduce", g.intro, "order_sn", o.sn,
                "order_time", o.time.format(TIME), "order_status", o.st, "jifen", "" + points, "price", money((g.org - g.quan) * o.qty));
        exchanges.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, rec);
        return rec;
    }

    /** Sum over the orders of these users on a platform, on a day or in a month, of a count or commission. */
    private double sum(Set<Integer> uids, String platform, LocalDate day, YearMonth month, boolean commission, boolean settledOnly) {
        double t = 0;
        for (Order o : s.orders) {
            if (!uids.contains(o.uid) || !platform.equals(platformOf(o)) || "已失效".equals(o.st)) continue;
            if (settledOnly && !"已结算".equals(o.st)) continue;
            LocalDate d = o.time.toLocalDate();
            if (day != null && !d.equals(day) || month != null && !YearMonth.from(d).equals(month)) continue;
            t += commission ? goods(o.g).com * o.qty : 1;
        }
        return t;
    }

    private String clickKey(int uid, String platform, LocalDate day) { return uid + "|" + platform + "|" + day; }

    // ---- the API ----

    private JsonObject api(String path, Map<String, String> p) {
        LocalDate today = LocalDate.now();
        switch (path) {
            case "/api/version/index":
                return ok(obj("version_code", versionCode, "version_name", versionName, "url", url() + "/download/app.apk",
                        "content", "版本 " + versionName + "：优化体验，修复已知问题"));

            case "/api/ad/index": {
                JsonArray a = new JsonArray();
                for (Ad ad : s.adverts)
                    if (str(p, "position").isEmpty() || ("" + ad.pos).equals(str(p, "position")))
                        a.add(obj("id", ad.id, "title", ad.title, "pic", url() + "/pic/ad" + ad.id + ".png", "url", ad.url, "url_type", ad.type));
                return ok(a);
            }
            case "/api/filter/index": {
                JsonArray a = new JsonArray();
                a.add(obj("param", "cate_id", "name", "分类", "items", items(s.categories, item(0, "全部"))));
                a.add(obj("param", "type", "name", "类型", "items", items(s.types, null)));
                a.add(obj("param", "order", "name", "排序", "items", items(s.sorts, null)));
                return ok(a);
            }
            case "/api/tag/index":
            case "/api2/goods/category": {
                boolean tags = path.startsWith("/api/tag");
                JsonArray a = items(tags ? s.tags : s.categories, tags ? null : item(0, "精选"));
                int max = num(p, "size", 0);
                while (max > 0 && a.size() > max) a.remove(a.size() - 1);
                return ok(a);
            }
            case "/api/quan/index": {  // order: 0 comprehensive, 1 sales desc, 2 price desc, 3 price asc, 4 sales asc
                int[] sortOf = {0, 1, 3, 4, 2};
                int order = num(p, "order", 0);
                return ok(page(goodsList(find("", num(p, "cate_id", 0), num(p, "nav", 0), "", num(p, "type", 0),
                        order >= 0 && order < 5 ? sortOf[order] : 0)), p, 10));
            }
            case "/api2/goods/app": {
                int nav = num(p, "nav", 0), sort = num(p, "sort", 0);
                return ok(page(goodsList(find(str(p, "platform"), num(p, "cate", 0), nav, str(p, "keyword"), 0,
                        sort == 0 && nav == 5 ? 1 : sort)), p, 10));
            }
            case "/api2/goods/www": {
                List<Goods> found = find(str(p, "platform"), 0, 0, str(p, "keyword"), 0, 0);
                if (!str(p, "goods_id").isEmpty()) {
                    Goods g = goodsById(str(p, "goods_id"));
                    found = g == null ? Collections.<Goods>emptyList() : Collections.singletonList(g);
                }
                return ok(page(goodsList(found), p, 10));
            }
            case "/api2/goods/recommend": {
                List<Goods> all = new ArrayList<>(s.goods);
                all.sort(Comparator.comparingLong(g -> -g.created));
                return ok(page(goodsList(all), p, 10));
            }
            case "/api2/goods/tpwd": {
                String text = str(p, "content");
                for (Goods g : s.goods)
                    if (g.tbpw != null && text.contains(g.tbpw.replace("￥", "")))
                        return ok(obj("content", g.t, "num_iid", g.gid));
                return ok(new JsonObject());
            }
            case "/api2/goods/detail": {
                Goods g = goodsById(str(p, "id"));
                String plat = str(p, "platform");
                if (g == null || (plat.equals("tb") || plat.equals("pdd")) && !plat.equals(g.p)) return ok(new JsonArray());
                if (user(p) != null) clicks.merge(clickKey(user(p).id, g.p, today), 1, Integer::sum);
                return ok(goodsJson(g));
            }
            case "/api2/goods/jifen": {
                List<JsonObject> all = new ArrayList<>();
                for (PointGood g : s.pointGoods)
                    all.add(obj("id", "" + g.id, "pic", url() + "/pic/pg" + g.id + ".png", "title", g.title, "jifen", "" + g.jf, "org_price", money(g.org)));
                return ok(page(all, p, 10));
            }

            case "/api/user/send_code": {
                String mobile = str(p, "mobile");
                if (!mobile.matches("1\\d{10}")) return no("手机号码格式不正确");
                boolean reset = "1".equals(str(p, "type"));
                if (reset && byMobile(mobile) == null) return no("该手机号尚未注册");
                if (!reset && byMobile(mobile) != null) return no("该手机号已注册");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                System.out.println("[shopserver] SMS code for " + mobile + ": " + code);
                return done("验证码已发送");
            }
            case "/api/user/regist": {
                String mobile = str(p, "mobile"), pwd = str(p, "pwd"), name = str(p, "nickname"), invite = str(p, "invite");
                if (mobile.isEmpty() || pwd.isEmpty() || name.isEmpty() || str(p, "code").isEmpty()) return no("必填项不能为空");
                if (!mobile.matches("1\\d{10}")) return no("手机号码格式不正确");
                if (byMobile(mobile) != null) return no("该手机号已注册");
                if (!str(p, "code").equals(smsCodes.get(mobile))) return no("验证码错误");
                if (pwd.length() < 6) return no("密码长度不能少于6位");
                User inviter = null;
                for (User u : s.users) if (!invite.isEmpty() && invite.equalsIgnoreCase(u.code)) inviter = u;
                if (!invite.isEmpty() && inviter == null) return no("邀请码不存在");
                User u = new User();
                for (User x : s.users) u.id = Math.max(u.id, x.id + 1);
                u.mobile = mobile; u.pwd = pwd; u.name = name; u.code = String.format("U%05d", u.id);
                u.inviter = inviter == null ? 0 : inviter.id;
                s.users.add(u);
                smsCodes.remove(mobile);
                return done("注册成功");
            }
            case "/api/user/common_login": {
                User u = byMobile(str(p, "mobile"));
                if (u == null) return no("该手机号尚未注册");
                if (!u.pwd.equals(str(p, "pwd"))) return no("密码错误");
                return ok(userJson(u));
            }
            case "/api/user/reset_pwd": {
                String mobile = str(p, "mobile"), pwd = str(p, "pwd");
                User u = byMobile(mobile);
                if (u == null) return no("该手机号尚未注册");
                if (str(p, "code").isEmpty() || !str(p, "code").equals(smsCodes.get(mobile))) return no("验证码错误");
                if (pwd.length() < 6) return no("密码长度不能少于6位");
                u.pwd = pwd;
                smsCodes.remove(mobile);
                return done("密码已重置");
            }
            case "/api/user/index": {
                User u = user(p);
                return u == null ? reply(NO, "用户不存在", JsonNull.INSTANCE) : ok(userJson(u));
            }
            case "/api/user/edit_pwd": {
                User u = user(p);
                if (u == null) return no("请先登录");
                if (!u.pwd.equals(str(p, "pwd_old"))) return no("原密码错误");
                if (str(p, "pwd_new").length() < 6) return no("新密码长度不能少于6位");
                u.pwd = str(p, "pwd_new");
                return done("密码已修改");
            }
            case "/api/user/edit_info": {
                User u = user(p);
                if (u == null) return no("请先登录");
                if (str(p, "alipay_account").isEmpty() || str(p, "alipay_name").isEmpty()) return no("支付宝账号和姓名不能为空");
                u.alipay_account = str(p, "alipay_account");
                u.alipay_name = str(p, "alipay_name");
                return done("支付宝信息已保存");
            }
            case "/api/user/ask": {
                User u = user(p);
                if (u == null) return no("请先登录");
                if (invites(u) < 4) return no("邀请满4人才能申请代理");
                for (String k : new String[]{"alipay_account", "alipay_name", "email", "contact"})
                    if (str(p, k).isEmpty()) return no("请填写完整的申请信息");
                for (Map<String, String> a : applications) if (a.get("user_id").equals("" + u.id)) return no("您已提交过代理申请，请等待审核");
                Map<String, String> a = new HashMap<>(p);
                a.put("user_id", "" + u.id);
                applications.add(a);
                return done("申请已提交");
            }
            case "/api/user/poster": {
                User u = user(p);
                return u == null ? no("用户不存在") : ok(obj("poster", url() + "/pic/poster_" + u.id + ".png"));
            }
            case "/api/service/index": {
                JsonArray a = new JsonArray();
                for (Contact c : s.contacts) a.add(obj("type", c.type, "content", c.content));
                return ok(a);
            }
            case "/api2/suggest/index": {
                if (str(p, "question").isEmpty() || str(p, "content").isEmpty()) return no("问题以及建议不能为空");
                Map<String, String> m = new HashMap<>(p);
                m.put("time", LocalDateTime.now().format(TIME));
                suggestions.add(m);
                return done("感谢您的反馈");
            }

            case "/api2/jifen/signin": {
                User u = user(p);
                if (u == null) return no("请先登录");
                if (!"save".equals(str(p, "act"))) return ok(obj("signed", today.toString().equals(u.lastSign), "jifen", "" + u.jifen));
                if (today.toString().equals(u.lastSign)) return no("今天已经签到过了，明天再来吧");
                u.lastSign = today.toString();
                u.jifen += s.signPoints;
                return ok(obj("jifen", "" + s.signPoints));
            }
            case "/api2/jifen/exchange": {
                User u = user(p);
                if (u == null) return no("请先登录");
                String sn = str(p, "order_sn");
                if (sn.isEmpty()) return no("请输入订单号");
                Order found = null;
                for (Order o : s.orders) if (o.sn.equals(sn) && o.uid == u.id && platformOf(o).equals(str(p, "platform"))) found = o;
                if (found == null) return no("没有找到该订单");
                if (found.ex) return no("该订单已兑换过积分");
                if ("已失效".equals(found.st)) return no("订单已失效，不能兑换积分");
                return reply(OK, "兑换成功", obj("jifen", exchange(u, found, true).get("jifen")));
            }
            case "/api2/jifen/exchange_list": {
                User u = user(p);
                List<JsonObject> list = u == null ? Collections.<JsonObject>emptyList() : exchanges.getOrDefault(u.id, Collections.<JsonObject>emptyList());
                return ok(page(list, p, 10));
            }

            case "/api2/orders/index": {
                User u = user(p);
                if (u == null) return no("请先登录");
                String plat = str(p, "platform").isEmpty() ? "tb" : str(p, "platform");
                List<Order> mine = new ArrayList<>();
                for (Order o : s.orders) if (o.uid == u.id && plat.equals(platformOf(o))) mine.add(o);
                mine.sort(Comparator.comparing((Order o) -> o.time).reversed());
                List<JsonObject> rows = new ArrayList<>();
                for (Order o : mine) {
                    Goods g = goods(o.g);
                    rows.add(obj("order_number", o.sn, "order_status", o.st, "title", g.t, "qty", "" + o.qty,
                            "payment", money((g.org - g.quan) * o.qty), "order_time", o.time.format(TIME),
                            "commission_amount", money(g.com * o.qty), "order_type", "pdd".equals(g.p) ? 3 : g.tm == 1 ? 2 : 1));
                }
                Set<Integer> me = Collections.singleton(u.id), partners = new HashSet<>();
                for (User x : s.users) if (x.inviter == u.id) partners.add(x.id);
                LocalDate yesterday = today.minusDays(1);
                YearMonth month = YearMonth.from(today);
                JsonObject r = reply(OK, "", page(rows, p, 10));
                for (Object[] f : new Object[][]{
                        {"commission_amount_yugu", money(sum(me, plat, null, month, true, false))},
                        {"commission_amount_real", money(sum(me, plat, null, month.minusMonths(1), true, true))},
                        {"today_click", "" + (clicks.getOrDefault(clickKey(u.id, plat, today), 0) + (int) sum(me, plat, today, null, false, false))},
                        {"today_pay", "" + (int) sum(me, plat, today, null, false, false)},
                        {"today_yugu", money(sum(me, plat, today, null, true, false))},
                        {"yestoday_click", "" + (clicks.getOrDefault(clickKey(u.id, plat, yesterday), 0) + (int) sum(me, plat, yesterday, null, false, false))},
                        {"yestoday_pay", "" + (int) sum(me, plat, yesterday, null, false, false)},
                        {"yestoday_yugu", money(sum(me, plat, yesterday, null, true, false))},
                        {"partner_count", "" + partners.size()},
                        {"partner_order_today", "" + (int) sum(partners, plat, today, null, false, false)},
                        {"partner_yugu_today", money(sum(partners, plat, today, null, true, false))},
                        {"partner_yugu_month", money(sum(partners, plat, null, month, true, false))},
                        {"withdraw_amount", money(u.commission)}, {"withdraw_status", "" + u.withdraw}})
                    r.addProperty((String) f[0], (String) f[1]);
                return r;
            }
            case "/api2/withdraw/index": {
                User u = user(p);
                if (u == null) return no("请先登录");
                return ok(obj("withdraw_amount", money(u.commission), "withdraw_status", "" + u.withdraw));
            }
            case "/api/withdraw/submit": {
                User u = user(p);
                if (u == null) return no("请先登录");
                if (u.withdraw == 0) return no("已申请提现，请等待审核");
                if (u.withdraw == 1) return no("提现已通过");
                double money;
                try { money = Double.parseDouble(str(p, "money")); } catch (NumberFormatException e) { money = 0; }
                if (money <= 0) return no("没有可提现的佣金");
                if (money > u.commission + 0.001) return no("提现金额超出可提现余额");
                if (u.alipay_account.isEmpty()) return no("请先设置支付宝账号");
                u.withdraw = 0;
                return done("申请提现成功");
            }
            default:
                return null;
        }
    }
}
