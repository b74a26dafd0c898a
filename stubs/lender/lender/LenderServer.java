// Stand-in for the lender's HTTP API: users, SMS codes, sessions, orders, terms and articles kept in memory.
package lender;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public class LenderServer {

    static class Verify {
        int state;
        String reason = "";
    }

    static class User {
        String token;
        int id;
        String tel;
        double money;
        int result = 100;
        int is_active;
        int verify_result;
        Verify verify_person = new Verify(), verify_contact = new Verify(), verify_face = new Verify(),
                verify_zmxy = new Verify(), verify_taobao = new Verify(), verify_mobile = new Verify();
        transient String pwd, name, id_num;
        transient boolean blocked;
        transient JsonElement location;
    }

    static class Term {
        int ID, day;
        String rate, server, withdraw;

        Term(int id, int day, String rate, String server, String withdraw) {
            ID = id; this.day = day; this.rate = rate; this.server = server; this.withdraw = withdraw;
        }
    }

    static class Order {
        int ID, result = 1;
        double back_money, withdraw_money;
        String created_at, state, day, begin_date = "", date_now;
        transient int uid;
        transient Term type;
        transient String reason = "";
    }

    static class Article {
        int ID;
        String title, created_at;
        transient String body;

        Article(int id, String title, String created_at, String body) {
            ID = id; this.title = title; this.created_at = created_at; this.body = body;
        }
    }

    static final List<String> NECESSARY = Arrays.asList("VERIFY_FACE", "VERIFY_MOBILE");
    static final String[] STATES = {"", "申请中", "借款成功", "申请失败", "还款中", "已还款"};

    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final String secret = UUID.randomUUID().toString();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>();
    final Map<String, Long> sentAt = new HashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Term> terms = new ArrayList<>();
    final List<Article> articles = new ArrayList<>();
    double creditLine = 3000, activeFee = 9.9;
    String qq = "800012345", tel400 = "400-800-1234", env = "";
    HttpServer server;

    public LenderServer() {
        terms.add(new Term(1, 7, "0.01", "0.02", "0.005"));
        terms.add(new Term(2, 14, "0.015", "0.03", "0.005"));
        articles.add(new Article(1, "借款须知", "2017-05-01 10:00:00", "按时还款。"));
        articles.add(new Article(2, "还款方式", "2017-05-02 10:00:00", "在订单详情中还款。"));
        articles.add(new Article(3, "认证说明", "2017-05-03 10:00:00", "认证后获得额度。"));
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php";
    }

    public synchronized String lastSms(String tel) { return sent.get(tel); }

    public synchronized void setEnv(String env) { this.env = env; }

    public synchronized int addUser(String tel, String pwd) {
        User u = new User();
        u.id = users.size() + 1;
        u.tel = tel;
        u.pwd = pwd;
        users.put(tel, u);
        return u.id;
    }

    public synchronized void approve(int orderId) {
        Order o = order(orderId);
        o.result = 4;
        o.begin_date = day(new Date());
        user(o.uid).result = 341;
    }

    public synchronized void refuse(int orderId) {
        Order o = order(orderId);
        o.result = 3;
        user(o.uid).result = 510;
    }

    public synchronized void repay(int orderId, double money) {
        Order o = order(orderId);
        o.back_money += money;
        if (o.back_money >= o.withdraw_money) {
            o.result = 5;
            user(o.uid).result = 200;
        }
    }

    public synchronized void block(String tel) { users.get(tel).blocked = true; }

    public synchronized void activate(String tel) { users.get(tel).is_active = 1; }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/index.php".length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String raw = read(ex.getRequestBody());
        if (path.startsWith("/pub/") || path.equals("/user/money/dkty") || path.equals("/user/article/detail")) {
            if (raw.length() > 0 && !raw.startsWith("{")) q.putAll(query(raw));
            send(ex, 200, "text/html; charset=utf-8", page(path, q));
            return;
        }
        JsonObject in = raw.trim().startsWith("{") ? JsonParser.parseString(raw).getAsJsonObject() : new JsonObject();
        Map<String, Object> r;
        switch (path) {
            case "/user/user/sms": r = sms(str(in, "tel")); break;
            case "/user/user/register": r = register(in); break;
            case "/user/user/login": r = login(ex, str(in, "tel"), str(in, "pwd")); break;
            case "/user/user/findback": r = findback(in); break;
            case "/user/info/config": r = ok(config()); break;
            case "/user/article/list": r = ok(articles); break;
            default:
                User u = sessions.get(cookie(ex));
                if (u == null) {
                    send(ex, 401, "text/plain", "login required");
                    return;
                }
                r = withUser(path, u, in);
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(r));
    }

    Map<String, Object> withUser(String path, User u, JsonObject in) {
        switch (path) {
            case "/user/user/refresh":
                if (in.has("location")) u.location = in.get("location");
                return ok(u);
            case "/user/user/active":
                return ok(payInfo("ACT" + u.id + "_" + System.currentTimeMillis(), activeFee, "activate"));
            case "/user/info/face":
                u.name = str(in, "name");
                u.id_num = str(in, "id_num");
                return ok(signedUrl("/pub/face/page", u));
            case "/user/info/mobile":
                return ok(signedUrl("/pub/mobile/page", u));
            case "/user/money/type":
                return ok(terms);
            case "/user/money/apply": return apply(u, in);
            case "/user/money/list": return ok(list(u));
            case "/user/money/detail": {
                Order o = mine(u, (int) num(in, "id"));
                return o == null ? err(4004, "no such order") : ok(detail(o));
            }
            case "/user/money/back": {
                Order o = mine(u, (int) num(in, "id"));
                return o == null ? err(4004, "no such order")
                        : ok(payInfo("BACK" + o.ID + "_" + System.currentTimeMillis(), num(in, "money"), "repay"));
            }
            default: return err(404, "no such call");
        }
    }

    Map<String, Object> sms(String tel) {
        Long last = sentAt.get(tel);
        long now = System.currentTimeMillis();
        if (last != null && now - last < 60000) return err(1006, "too often");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel, code);
        sent.put(tel, code);
        sentAt.put(tel, now);
        System.out.println("SMS to " + tel + ": " + code);
        return ok(null);
    }

    boolean codeOk(String tel, String code) {
        return !code.isEmpty() && code.equals(codes.get(tel));
    }

    Map<String, Object> register(JsonObject in) {
        String tel = str(in, "tel");
        if (!codeOk(tel, str(in, "verify_code"))) return err(1004, "wrong code");
        if (users.containsKey(tel)) return err(1005, "tel taken");
        codes.remove(tel);
        return ok(user(addUser(tel, str(in, "pwd"))));
    }

    Map<String, Object> login(HttpExchange ex, String tel, String pwd) {
        User u = users.get(tel);
        Map<String, Object> r = u == null ? err(1001, "unknown tel") : !u.pwd.equals(pwd) ? err(1002, "wrong password")
                : u.blocked ? err(1003, "blocked") : null;
        if (r != null) return r;
        u.token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(u.token, u);
        ex.getResponseHeaders().add("Set-Cookie", "session=" + u.token + "; Path=/");
        return ok(u);
    }

    Map<String, Object> findback(JsonObject in) {
        User u = users.get(str(in, "tel"));
        if (u == null) return err(1001, "unknown tel");
        if (!codeOk(u.tel, str(in, "code"))) return err(1004, "wrong code");
        codes.remove(u.tel);
        u.pwd = str(in, "pwd");
        return ok(null);
    }

    Map<String, Object> config() {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("necessary", NECESSARY);
        c.put("qq", qq);
        c.put("tel_400", tel400);
        c.put("env", env);
        return c;
    }

    Map<String, Object> apply(User u, JsonObject in) {
        for (Order o : orders)
            if (o.uid == u.id && (o.result == 1 || o.result == 4)) return err(4002, "an order is open");
        if (u.verify_result != 2 && u.verify_result != 3) return err(4003, "not verified");
        Term t = term(num(in, "type_id"));
        if (t == null) return err(4001, "no such term");
        Order o = new Order();
        o.ID = orders.size() + 1;
        o.uid = u.id;
        o.type = t;
        o.day = "" + t.day;
        o.withdraw_money = num(in, "money");
        o.created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        orders.add(o);
        u.result = 312;
        return ok(null);
    }

    Map<String, List<Order>> list(User u) {
        Map<String, List<Order>> m = new LinkedHashMap<>();
        for (String k : new String[]{"all", "applying", "backing", "history"}) m.put(k, new ArrayList<Order>());
        String today = day(new Date());
        for (Order o : orders) {
            if (o.uid != u.id) continue;
            o.date_now = today;
            o.state = STATES[o.result];
            m.get("all").add(o);
            m.get(o.result == 1 ? "applying" : o.result == 4 ? "backing" : "history").add(o);
        }
        return m;
    }

    JsonObject detail(Order o) {
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("day", o.type.day);
        type.put("rate", Double.parseDouble(o.type.rate));
        type.put("server", Double.parseDouble(o.type.server));
        type.put("withdraw", Double.parseDouble(o.type.withdraw));
        JsonObject d = gson.toJsonTree(o).getAsJsonObject();
        d.addProperty("reason", o.reason);
        d.add("type", gson.toJsonTree(type));
        return d;
    }

    String page(String path, Map<String, String> q) {
        switch (path) {
            case "/user/article/detail":
                for (Article a : articles)
                    if (String.valueOf(a.ID).equals(q.get("id")))
                        return html(a.title, "<h3>" + esc(a.title) + "</h3><p>" + esc(a.body) + "</p>");
                return html("未找到", "<p>文章不存在</p>");
            case "/user/money/dkty": {
                Term t = term(parse(q.get("type_id")));
                User u = user((int) parse(q.get("user_id")));
                return html("借款协议", "<h3>借款协议</h3><p>借款人：" + esc(u == null ? "" : u.tel)
                        + "</p><p>借款金额：" + esc(q.get("money")) + " 元</p><p>期限："
                        + (t == null ? "" : t.day + " 天，日利率 " + t.rate + "，服务费率 " + t.server + "，提现费率 " + t.withdraw)
                        + "</p><p>收款支付宝：" + esc(q.get("zfb_account")) + "（" + esc(q.get("zfb_name")) + "）</p>");
            }
            case "/pub/face/page": {
                User u = signed(q);
                if (u == null) return callback(0);
                return html("人脸识别", "<p>" + esc(u.name) + " " + esc(u.id_num) + "</p><a id=\"back\" href=\"loan2://face?params="
                        + enc(q.get("params")) + "&sign=" + enc(q.get("sign")) + "\">完成认证</a>");
            }
            case "/pub/zmxy/face":
            case "/pub/mobile/check": {
                User u = signed(q);
                if (u == null) return callback(0);
                (path.equals("/pub/zmxy/face") ? u.verify_face : u.verify_mobile).state = 1;
                if (u.verify_result < 2 && u.verify_face.state == 1 && u.verify_mobile.state == 1) {
                    u.verify_result = 2;
                    u.result = 200;
                    u.money = creditLine;
                }
                return callback(1);
            }
            case "/pub/mobile/page": {
                User u = signed(q);
                if (u == null) return callback(0);
                return html("手机认证", "<form method=\"post\" action=\"" + baseUrl() + "/pub/mobile/check\">"
                        + "<p>" + esc(u.tel) + "</p><input type=\"hidden\" name=\"params\" value=\"" + esc(q.get("params"))
                        + "\"><input type=\"hidden\" name=\"sign\" value=\"" + esc(q.get("sign"))
                        + "\"><input type=\"password\" name=\"service_pwd\"><button id=\"go\" type=\"submit\">认证</button></form>");
            }
            default:
                return html("未找到", "<p>页面不存在</p>");
        }
    }

    String callback(int ok) {
        return html("结果", "<script>kmnative.callback(" + ok + ");</script>");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    /** MD5 hex of the server secret followed by p. */
    String sign(String p) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((secret + p).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String signedUrl(String page, User u) {
        String p = "uid=" + u.id;
        return baseUrl() + page + "?params=" + enc(p) + "&sign=" + sign(p);
    }

    /** The user that params names when sign is the server's signature of params, else null. */
    User signed(Map<String, String> q) {
        String p = q.get("params"), s = q.get("sign");
        if (p == null || !sign(p).equals(s)) return null;
        return p.startsWith("uid=") ? user((int) parse(p.substring(4))) : null;
    }

    String payInfo(String tradeNo, double money, String subject) {
        String info = "out_trade_no=" + tradeNo + "&total_amount=" + money + "&subject=" + subject;
        return info + "&sign=" + sign(info);
    }

    User user(int id) {
        for (User u : users.values()) if (u.id == id) return u;
        return null;
    }

    Term term(double id) {
        for (Term t : terms) if (t.ID == (int) id) return t;
        return null;
    }

    Order order(int id) {
        return orders.get(id - 1);
    }

    Order mine(User u, int id) {
        for (Order o : orders) if (o.ID == id && o.uid == u.id) return o;
        return null;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> r = err(0, "ok");
        r.put("data", data);
        return r;
    }

    static Map<String, Object> err(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    static String day(Date d) { return new SimpleDateFormat("yyyy-MM-dd").format(d); }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String k) {
        return parse(str(o, k));
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String cookie(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList()))
            for (String c : h.split(";"))
                if (c.trim().startsWith("session=")) return c.trim().substring(8);
        return null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
        return m;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }
}
