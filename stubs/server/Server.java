package server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.*;
import java.text.*;
import java.util.*;
import javax.net.ssl.*;

/**
 * Stands in for the Lian app's backend at http://api.service.example (form field q =
 * {"module","action","args"}, answered {"result","errmsg","data"}), for the OSS buckets (PUT) and
 * for the CDN, image and web-page hosts (GET), and for WeChat's OAuth API at api.weixin.qq.com (a
 * plain sign-in stand-in, see wechat). State lives in memory, seeded from seed.json beside this file.
 * Run alone with main; tests call start(). One table row per wire action is in Rows.
 */
public class Server {
  interface Op {
    Object run(Req c) throws Exception;
  }

  /** A refusal: answered as result false with this message and optional data. */
  static class Fail extends RuntimeException {
    final JsonObject data;
    Fail(String msg, JsonObject data) {
      super(msg);
      this.data = data;
    }
  }

  static final Gson G = new Gson();
  static final String DIR = System.getProperty("lian.server.dir", "stubs/server");
  static final String PASS = "lianstub";
  static final Map<String, Op> ACTIONS = new HashMap<>();
  static final Map<String, List<JsonObject>> db = new HashMap<>();
  static final Map<String, Long> sessions = new HashMap<>();
  /** Device of each session; sessions ended by a login on another device (answered with a kick). */
  static final Map<String, String> devs = new HashMap<>(), kicked = new HashMap<>();
  static final Map<String, String> codes = new HashMap<>();
  static final Map<String, Integer> tries = new HashMap<>();
  static final Set<String> verified = new HashSet<>();
  static final Map<String, byte[]> files = new HashMap<>();
  static final Map<Long, JsonObject> coerces = new HashMap<>();
  static final Map<String, Integer> hits = new HashMap<>();
  static final SecureRandom RND = new SecureRandom();
  static JsonObject misc;
  static long seq = 5000;
  static byte[] png;
  static HttpServer http;

  public static void main(String[] a) throws Exception {
    start();
    System.out.println("Lian stand-in listening on " + http.getAddress() + " and port 443 (TLS)");
  }

  /** Starts the stand-in on ports 80 and 443 of the address stubs/hosts gives the API host; a second call does nothing. */
  public static synchronized void start() throws Exception {
    if (http != null) return;
    load();
    Rows.fill();
    InetAddress ip = InetAddress.getByName("api.service.example");
    http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
    HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(DIR + "/server.p12")) {
      ks.load(in, PASS.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, PASS.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    for (HttpServer s : new HttpServer[]{http, https}) {
      s.createContext("/", Server::handle);
      s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
      s.start();
    }
  }

  /** Tests only: forgets all a test did and reloads the seed, so each test starts from the same data. */
  public static synchronized void reset() throws Exception {
    for (Map<?, ?> m : new Map<?, ?>[]{db, sessions, codes, tries, files, coerces, hits, devs, kicked}) m.clear();
    verified.clear();
    seq = 5000;
    load();
  }

  /** Billing: marks an Alipay/WeChat order paid and applies what it pays for. Tests only. */
  public static synchronized boolean markPaid(String orderNo) {
    JsonObject o = find("orders", "no", orderNo);
    if (o == null || num(o, "paid") == 1) return false;
    o.addProperty("paid", 1);
    Rows.paid(o, user(lng(o, "uid")));
    return true;
  }

  /** The SMS code last sent to a phone (also printed on the console), or null. Tests only. */
  public static synchronized String smsCode(String phone) {
    return codes.get("sms:" + phone);
  }

  /** The code of the captcha image last served. Tests only. */
  public static synchronized String captchaCode() {
    return codes.get("cap:");
  }

  /** The newest payment order's number, or null. Tests only. */
  public static synchronized String lastOrder() {
    List<JsonObject> l = coll("orders");
    return l.isEmpty() ? null : str(l.get(l.size() - 1), "no");
  }

  /** Makes the user's next box draw the given goods. Tests only. */
  public static synchronized void nextDraw(long uid, long goodsId) {
    user(uid).addProperty("next_draw", goodsId);
  }

  /** Sends a forced state ("coerce": 1 maintenance, 2 kicked, 3 logged out) in the user's next reply. Tests only. */
  public static synchronized void coerce(long uid, int type, String msg) {
    coerces.put(uid, rec("type", type, "msg", msg));
  }

  /** How many requests an action ("Module/action") has had. Tests only. */
  public static synchronized int hits(String action) {
    return hits.getOrDefault(action, 0);
  }

  /** Queues a notice for a user; it goes out in "notify" until Notice/ack. */
  public static synchronized void notice(long uid, int type, String title, String text, JsonObject extra) {
    JsonObject ct = rec("title", title, "is_notice", 1, "content", text);
    if (extra != null) {
      for (Map.Entry<String, JsonElement> e : extra.entrySet()) ct.add(e.getKey(), e.getValue());
    }
    add("notices", rec("uid", uid, "type", type, "content", ct.toString(), "read", 0));
  }

  // ---------------------------------------------------------------- seed

  static void load() throws Exception {
    JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DIR, "seed.json")),
        StandardCharsets.UTF_8).replace("\"~/", "\"" + Rows.IMG)).getAsJsonObject();
    misc = s.getAsJsonObject("misc");
    for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("db").entrySet()) {
      for (JsonElement r : e.getValue().getAsJsonArray()) coll(e.getKey()).add(times(r.getAsJsonObject()));
    }
    // Long lists: {"c":collection,"n":count,"t":template ({i} = row number),"v":{field:[base,step,mod]}}
    for (JsonElement g : s.getAsJsonArray("gen")) {
      JsonObject o = g.getAsJsonObject();
      for (int i = 1; i <= o.get("n").getAsInt(); i++) {
        JsonObject r = JsonParser.parseString(o.get("t").toString().replace("{i}", "" + i)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> v : o.getAsJsonObject("v").entrySet()) {
          JsonArray a = v.getValue().getAsJsonArray();
          put(r, v.getKey(), a.get(0).getAsDouble() + (i * a.get(1).getAsDouble()) % a.get(2).getAsDouble());
        }
        coll(o.get("c").getAsString()).add(times(r));
      }
    }
    for (List<JsonObject> l : db.values()) {
      for (JsonObject r : l) {
        if (!r.has("id")) r.addProperty("id", ++seq);
      }
    }
    png = Files.readAllBytes(Paths.get(DIR, "placeholder.png"));
  }

  /** Seed times ending in _time below 10^9 are offsets from now (seconds); "~/" starts an image URL. */
  static JsonObject times(JsonObject r) {
    for (String k : new ArrayList<>(r.keySet())) {
      if (k.endsWith("_time") && !k.equals("total_time") && r.get(k).isJsonPrimitive() && Math.abs(r.get(k).getAsDouble()) < 1e9) {
        r.addProperty(k, now() + r.get(k).getAsLong());
      }
    }
    return r;
  }

  // ---------------------------------------------------------------- http

  static void handle(HttpExchange x) {
    try {
      String m = x.getRequestMethod(), path = x.getRequestURI().getPath();
      String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
      byte[] body = read(x.getRequestBody());
      String key = path.replaceFirst("^/", "");
      if ("POST".equals(m) && new String(body, StandardCharsets.UTF_8).startsWith("q=")) {
        api(x, new String(body, StandardCharsets.UTF_8));
        return;
      }
      log(m + " " + host + path);
      if ("PUT".equals(m)) {
        synchronized (files) {
          files.put(key, body);
        }
        x.getResponseHeaders().set("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(body)).toUpperCase() + "\"");
        x.getResponseHeaders().set("x-oss-request-id", hex(8));
        send(x, "text/plain", new byte[0], null);
      } else if (path.endsWith("captcha")) {
        String id = hex(8), code = Integer.toString(1000 + RND.nextInt(9000));
        synchronized (Server.class) {
          codes.put("cap:" + id, code);
          codes.put("cap:", code);
        }
        log("captcha code: " + code);
        send(x, "image/png", captcha(code), "CAPTCHA=" + id);
      } else if (host.equals("api.weixin.qq.com")) {
        send(x, "application/json; charset=utf-8", wechat(path, form(x.getRequestURI().getRawQuery()))
            .toString().getBytes(StandardCharsets.UTF_8), null);
      } else {
        byte[] f;
        synchronized (files) {
          f = files.get(key);
        }
        if (f != null || key.matches("(?i).*\\.(png|jpe?g|gif|webp|bmp)") || host.matches(".*(cdn|img|aliyuncs).*")) {
          send(x, "image/png", f != null ? f : png, null);
        } else {
          String t = misc.getAsJsonObject("pages").has(key) ? misc.getAsJsonObject("pages").get(key).getAsString() : "链网";
          send(x, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + t
              + "</title></head><body><h3>" + t + "</h3><p>" + host + path + "</p></body></html>")
              .getBytes(StandardCharsets.UTF_8), null);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
      x.close();
    }
  }

  static Map<String, String> form(String body) throws Exception {
    Map<String, String> form = new HashMap<>();
    for (String kv : String.valueOf(body).split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) form.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
    }
    return form;
  }

  /**
   * WeChat's OAuth API: access_token answers a token, an openid and a unionid derived from the code;
   * userinfo answers the profile of the openid a token was given for (its avatar is served as an image).
   */
  static synchronized JsonObject wechat(String path, Map<String, String> q) throws Exception {
    if (path.equals("/sns/oauth2/access_token")) {
      String c = q.get("code"), tok = hash("t" + c);
      codes.put("wx:" + tok, "o" + hash("o" + c));
      return rec("access_token", tok, "expires_in", 7200, "openid", codes.get("wx:" + tok), "unionid", "u" + hash("u" + c));
    }
    String o = codes.get("wx:" + q.get("access_token"));
    if (o == null || !o.equals(q.get("openid"))) return rec("errcode", 40001, "errmsg", "invalid credential");
    return rec("openid", o, "nickname", "微信用户" + o.substring(1, 5), "sex", 1 + o.charAt(1) % 2,
        "headimgurl", Rows.IMG + "wx/" + o + ".png");
  }

  static String hash(String s) throws Exception {
    return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))).substring(0, 24);
  }

  static void api(HttpExchange x, String body) throws Exception {
    Map<String, String> form = form(body);
    JsonObject q = JsonParser.parseString(form.get("q")).getAsJsonObject();
    String ma = q.get("module").getAsString() + "/" + q.get("action").getAsString();
    Req c = new Req(q.has("args") ? q.getAsJsonObject("args") : new JsonObject(),
        x.getRequestHeaders().getFirst("Cookie"));
    JsonObject out = new JsonObject();
    synchronized (Server.class) {
      try {
        Rows.tick();
        hits.merge(ma, 1, Integer::sum);
        Op op = ACTIONS.get(ma);
        if (op == null) throw new Fail("未知接口 " + ma, null);
        Object d = op.run(c);
        out.addProperty("result", true);
        out.addProperty("errmsg", "");
        if (d != null) out.add("data", G.toJsonTree(d));
      } catch (Fail f) {
        out.addProperty("result", false);
        out.addProperty("errmsg", f.getMessage());
        if (f.data != null) out.add("data", f.data);
      } catch (Exception e) {
        e.printStackTrace();
        out.addProperty("result", false);
        out.addProperty("errmsg", "服务器繁忙，请稍后再试");
      }
      JsonArray ns = new JsonArray();
      for (JsonObject n : coll("notices")) {
        if (c.uid > 0 && lng(n, "uid") == c.uid) ns.add(n);
      }
      if (ns.size() > 0) {
        JsonArray t = new JsonArray();
        t.add("User");
        t.add("notice");
        t.add(ns);
        JsonArray all = new JsonArray();
        all.add(t);
        out.add("notify", all);
      }
      if (c.coerce) out.add("coerce", rec("type", 3, "msg", "登录已失效，请重新登录"));
      if (c.uid > 0 && coerces.containsKey(c.uid)) out.add("coerce", coerces.remove(c.uid));
      if (kicked.remove(String.valueOf(c.cookies.get("LOGINTOKEN"))) != null) {
        out.add("coerce", rec("type", 2, "msg", "你的账号已在其他设备登录"));
      }
    }
    log(ma + " " + c.a + " -> " + out.get("result") + " " + out.get("errmsg").getAsString());
    send(x, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8), c.setCookie);
  }

  static void send(HttpExchange x, String type, byte[] b, String cookie) throws Exception {
    x.getResponseHeaders().set("Content-Type", type);
    x.getResponseHeaders().set("Cache-Control", "no-store");
    if (cookie != null) x.getResponseHeaders().set("Set-Cookie", cookie);
    x.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
    try (OutputStream o = x.getResponseBody()) {
      o.write(b);
    }
  }

  /** 3x5 digit glyphs, one octal digit per row (no system fonts needed). */
  static final String[] DIGITS = {"75557", "26227", "71747", "71717", "55711", "74717", "74757", "71111", "75757", "75717"};

  /** A 100x30 PNG showing the code's digits. */
  static byte[] captcha(String code) throws Exception {
    java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(100, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 100; x++) {
      for (int y = 0; y < 30; y++) {
        int d = x / 22 < code.length() && x % 22 >= 5 && x % 22 < 17 && y >= 5 && y < 25 ? code.charAt(x / 22) - '0' : -1;
        boolean on = d >= 0 && ((DIGITS[d].charAt((y - 5) / 4) - '0') >> (2 - (x % 22 - 5) / 4) & 1) == 1;
        img.setRGB(x, y, on ? 0x2255cc : 0xffffff);
      }
    }
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    javax.imageio.ImageIO.write(img, "png", o);
    return o.toByteArray();
  }

  static byte[] read(InputStream in) throws Exception {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
    return o.toByteArray();
  }

  static void log(String s) {
    System.out.println("[stub] " + s);
  }

  // ---------------------------------------------------------------- store helpers

  static List<JsonObject> coll(String n) {
    List<JsonObject> l = db.get(n);
    if (l == null) db.put(n, l = new ArrayList<>());
    return l;
  }

  static JsonObject add(String n, JsonObject r) {
    if (!r.has("id")) r.addProperty("id", ++seq);
    if (!r.has("create_time")) r.addProperty("create_time", now());
    coll(n).add(r);
    return r;
  }

  /** Records of a collection whose fields equal the given values (pairs field, value). */
  static List<JsonObject> where(String n, Object... kv) {
    List<JsonObject> l = new ArrayList<>();
    outer:
    for (JsonObject r : coll(n)) {
      for (int i = 0; i < kv.length; i += 2) {
        if (!String.valueOf(kv[i + 1]).equals(str(r, (String) kv[i]))) continue outer;
      }
      l.add(r);
    }
    return l;
  }

  static JsonObject find(String n, Object... kv) {
    List<JsonObject> l = where(n, kv);
    return l.isEmpty() ? null : l.get(0);
  }

  static JsonObject user(long id) {
    return find("users", "id", id);
  }

  static JsonObject rec(Object... kv) {
    JsonObject r = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) put(r, (String) kv[i], kv[i + 1]);
    return r;
  }

  static void put(JsonObject r, String k, Object v) {
    if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15) {
      v = ((Double) v).longValue();
    } else if (v instanceof Double) {
      v = Math.round((Double) v * 100) / 100.0;
    }
    r.add(k, v == null ? null : v instanceof JsonElement ? (JsonElement) v : v instanceof Number
        ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
  }

  /** A field as text; whole numbers print without a fraction; null when absent. */
  static String str(JsonObject r, String k) {
    JsonElement e = r == null ? null : r.get(k);
    if (e == null || e.isJsonNull()) return null;
    if (!e.isJsonPrimitive()) return e.toString();
    if (e.getAsJsonPrimitive().isNumber()) {
      double d = e.getAsDouble();
      return d == Math.rint(d) ? Long.toString((long) d) : e.getAsString();
    }
    return e.getAsString();
  }

  static double num(JsonObject r, String k) {
    String s = str(r, k);
    try {
      return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  static long lng(JsonObject r, String k) {
    return (long) num(r, k);
  }

  static JsonObject list(List<JsonObject> l) {
    JsonArray a = new JsonArray();
    for (JsonObject r : l) a.add(r);
    return rec("list", a);
  }

  static Comparator<JsonObject> by(String f, boolean desc) {
    Comparator<JsonObject> c = Comparator.comparingDouble(r -> num(r, f));
    return desc ? c.reversed() : c;
  }

  static long now() {
    return System.currentTimeMillis() / 1000;
  }

  static String month(long t) {
    return new SimpleDateFormat("yyyy-MM").format(new Date(t * 1000));
  }

  static String hex(int n) {
    byte[] b = new byte[n];
    RND.nextBytes(b);
    return hex(b);
  }

  static String hex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(String.format("%02x", x & 0xff));
    return s.toString();
  }

  static Fail fail(String msg) {
    return new Fail(msg, null);
  }

  // ---------------------------------------------------------------- request context

  /** One request: its args, the session's user, and what the reply should set. */
  static class Req {
    final JsonObject a;
    final Map<String, String> cookies = new HashMap<>();
    long uid;
    JsonObject cp;
    String setCookie;
    boolean coerce;
    Req(JsonObject a, String cookie) {
      this.a = a;
      if (cookie != null) {
        for (String p : cookie.split(";")) {
          int i = p.indexOf('=');
          if (i > 0 && !cookies.containsKey(p.substring(0, i).trim())) cookies.put(p.substring(0, i).trim(), p.substring(i + 1).trim());
        }
      }
      Long u = sessions.get(cookies.get("LOGINTOKEN"));
      uid = u == null ? 0 : u;
    }
    String s(String k) {
      return str(a, k);
    }
    int i(String k) {
      return (int) num(a, k);
    }
    long l(String k) {
      return lng(a, k);
    }
    double d(String k) {
      return num(a, k);
    }
    /** An arg holding JSON-array text, as an array (empty when absent). */
    JsonArray arr(String k) {
      String v = s(k);
      try {
        return v == null ? new JsonArray() : JsonParser.parseString(v).getAsJsonArray();
      } catch (Exception e) {
        return new JsonArray();
      }
    }
    String need(String k) {
      String v = s(k);
      if (v == null || v.trim().isEmpty()) throw fail("缺少参数 " + k);
      return v;
    }
    /** The logged-in user, or a refusal (and a logout push when a stale token was sent). */
    JsonObject me() {
      JsonObject u = uid > 0 ? user(uid) : null;
      if (u == null) {
        coerce = cookies.containsKey("LOGINTOKEN");
        throw fail("请先登录");
      }
      return u;
    }
    /** Copies the named args onto a record; JSON-array text becomes an array. */
    JsonObject set(JsonObject r, String... keys) {
      for (String k : keys) {
        String[] p = k.split("=");
        JsonElement v = a.get(p[0]);
        if (v != null && !v.isJsonNull()) {
          String t = v.getAsString();
          try {
            v = t.startsWith("[") ? JsonParser.parseString(t).getAsJsonArray() : v;
          } catch (Exception e) {
            // plain text that starts with "[" stays text
          }
          r.add(p.length > 1 ? p[1] : p[0], v);
        }
      }
      return r;
    }
    /** Adds a record made of the named args, the current user and the time. */
    JsonObject add(String n, String... keys) {
      return Server.add(n, set(rec("uid", me().get("id")), keys));
    }
    /**
     * A page of a collection. Spec items: "@" own records; "f:v|w" field f is v or w; "a" or
     * "a=f" arg a equals field f (skipped when a is absent, empty or negative; comma lists in f
     * match any item); "~a=f|g" arg a is contained in f or g; "^f"/"+f" sort by f down/up
     * (default newest first). Paged by "page" and "limit" (20) when a page is sent.
     */
    JsonObject list(String n, String... spec) {
      return list(n, r -> true, spec);
    }

    /** As list(n, spec), over the records that pass keep. */
    JsonObject list(String n, java.util.function.Predicate<JsonObject> keep, String... spec) {
      List<JsonObject> l = new ArrayList<>(coll(n));
      l.removeIf(keep.negate());
      Comparator<JsonObject> sort = by("id", true);
      for (String sp : spec) {
        if (sp.isEmpty()) continue;
        if (sp.equals("@")) {
          String me = str(me(), "id");
          l.removeIf(r -> !me.equals(str(r, "uid")));
        } else if (sp.charAt(0) == '^' || sp.charAt(0) == '+') {
          sort = by(sp.substring(1), sp.charAt(0) == '^');
        } else if (sp.contains(":")) {
          String[] p = sp.split(":");
          List<String> vs = java.util.Arrays.asList(p[1].split("\\|"));
          l.removeIf(r -> !vs.contains(String.valueOf(str(r, p[0]))));
        } else {
          boolean kw = sp.charAt(0) == '~';
          String[] p = sp.replace("~", "").split("=");
          String v = s(p[0]);
          if (v == null || v.isEmpty() || (!kw && v.startsWith("-"))) continue;
          String[] fs = (p.length > 1 ? p[1] : p[0]).split("\\|");
          l.removeIf(r -> {
            for (String f : fs) {
              String x = str(r, f);
              if (x != null && (kw ? x.toLowerCase().contains(v.toLowerCase())
                  : java.util.Arrays.asList(x.split(",")).contains(v))) {
                return false;
              }
            }
            return true;
          });
        }
      }
      l.sort(sort);
      return page(n, l);
    }
    JsonObject page(String n, List<JsonObject> l) {
      if (a.has("page")) {
        int size = a.has("limit") && i("limit") > 0 ? i("limit") : 20, from = Math.max(0, (i("page") - 1) * size);
        l = l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()));
      }
      List<JsonObject> v = new ArrayList<>();
      for (JsonObject r : l) v.add(Rows.view(this, n, r));
      return Server.list(v);
    }
    /** One record by arg a matched to field f (default id), through its view. */
    JsonObject get(String n, String a, String f) {
      JsonObject r = find(n, f, s(a));
      if (r == null) throw fail("内容不存在或已删除");
      return Rows.view(this, n, r);
    }
  }
}
