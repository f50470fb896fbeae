/*
 * Registers one handler per Module/action key in ACTIONS. A handler reads request arguments
 * through Req, finds and changes records in Server's named collections, and returns data or throws
 * Fail with a message and optional data. The shared helpers below handle wallet moves, SMS and
 * captcha checks, coupons, sales, circles and per-user views for many handlers, and tick() moves
 * timed sales on. Codes, keys, tokens and payment orders are made up locally rather than issued by
 * the services the app talks to.
 */
package server;

import com.google.gson.*;
import java.util.*;

import static server.Server.*;

/**
 * Part of the backend stand-in (see Server): the table of wire actions, one row per (module,
 * action) of com.gz.lian.network.Api, each naming a generic operation over a collection or one of
 * the few own rules below it, and the per-user views of records.
 */
final class Rows {
  static final String IMG = "http://img.seed.example/", WEB = "http://www.service.example/";
  static final long DAY = 86400, YEAR = 365 * DAY;

  static void row(String ma, Op op) {
    ACTIONS.put(ma, op);
  }

  static void fill() {
    // ---- LianUser: accounts, SMS codes, passwords
    row("LianUser/login", Rows::login);
    row("LianUser/login_wechat", c -> {
      JsonObject u = find("users", "unionid", c.need("unionid"));
      int fresh = u == null ? 1 : 0;
      if (u == null) {
        u = newUser(null, null, c.s("nickname"));
        c.set(u, "unionid", "headimgurl=avatar");
      }
      return session(c, u, fresh);
    });
    row("LianUser/login_sms", c -> {
      String p = c.need("account");
      if (c.i("login_step") == 0) return sms(c, p);
      check(p, c.s("sms_code"));
      JsonObject u = find("users", "phone", p);
      return u != null ? session(c, u, 0) : session(c, newUser(p, c.s("crcode"), null), 1);
    });
    row("LianUser/register", c -> {
      String p = c.need("phone");
      if (find("users", "phone", p) != null) throw fail("该手机号已注册");
      if (c.i("register_step") == 0) return sms(c, p);
      check(p, c.s("sms_code"));
      return session(c, newUser(p, c.s("crcode"), null), 1);
    });
    row("LianUser/set_paypass", c -> steps(c, "step", "code", u -> u.addProperty("paypass", c.need("pay_pass"))));
    row("LianUser/modify_pass", c -> {
      if (!c.me().has("pwd")) verified.add(str(c.me(), "phone"));
      return steps(c, "modify_step", "code", u -> u.addProperty("pwd", c.need("new_pass")));
    });
    row("LianUser/modify_phone", c -> {
      JsonObject u = c.me();
      String np = c.s("new_phone");
      if (c.i("modify_step") < 2) return steps(c, "modify_step", "code", null);
      if (!verified.contains(str(u, "phone"))) throw fail("请先验证原手机号");
      if (find("users", "phone", np) != null) throw fail("该手机号已被使用");
      if (c.i("modify_step") == 2) return sms(c, np);
      check(np, c.s("code"));
      verified.remove(str(u, "phone"));
      c.set(u, "new_phone=phone", "nation_code");
      return rec("captcha", 0);
    });
    row("LianUser/find_password", c -> {
      String p = c.need("phone");
      JsonObject u = find("users", "phone", p);
      if (u == null) throw fail("该手机号未注册");
      if (c.i("find_step") == 0) return sms(c, p);
      if (c.i("find_step") == 1) {
        check(p, c.s("sms_code"));
      } else {
        mustVerify(p);
        u.addProperty("pwd", c.need("new_pass"));
        tries.remove("pw:" + p);
      }
      return rec("captcha", 0);
    });
    row("LianUser/modify_paypass", c -> {
      JsonObject u = c.me();
      String k = "pp:" + c.uid;
      if (c.i("modify_step") == 0) {
        if (!String.valueOf(str(u, "paypass")).equals(c.s("old_paypass"))) throw new Fail("支付密码错误，请重试", rec("error_code", 1));
        verified.add(k);
      } else {
        mustVerify(k);
        u.addProperty("paypass", c.need("new_paypass"));
      }
      return rec("error_code", 0);
    });
    row("LianUser/bind_phone", c -> {
      JsonObject u = c.me(), o = find("users", "phone", c.need("phone"));
      if (c.i("bind_step") == 0) return sms(c, c.s("phone"));
      check(c.s("phone"), c.s("sms_code"));
      if (o != null && o != u) {
        // The phone's owner proved it with the code: merge_account may fold this account into it.
        codes.put("merge:" + c.uid, str(o, "phone"));
        throw new Fail("该手机号已绑定其他账号", rec("bind_user", rec("id", str(o, "id"), "account",
            str(o, "phone"), "nickname", str(o, "nickname"), "avatar", str(o, "avatar"))));
      }
      c.set(u, "phone", "crcode=nation_code");
      return rec("captcha", 0);
    });
    // Keeps the phone account bind_phone found, moves this (WeChat) account's unionid onto it, removes
    // this account and ends its sessions.
    row("LianUser/merge_account", c -> {
      JsonObject u = c.me(), o = find("users", "phone", codes.remove("merge:" + c.uid));
      if (o == null) throw fail("请先验证要合并的手机号");
      o.add("unionid", u.get("unionid"));
      coll("users").remove(u);
      sessions.values().removeIf(id -> id == c.uid);
      return null;
    });
    row("LianUser/list_devices", c -> {
      c.me();
      List<JsonObject> l = where("devices", "uid", c.uid);
      l.sort(by("time", true));
      JsonObject d = rec("current_device", l.isEmpty() ? null : l.get(0));
      d.add("other_list", list(l.subList(Math.min(1, l.size()), l.size())).get("list"));
      return d;
    });
    row("LianUser/modify_nickname", c -> ok(c.set(c.me(), "nickname")));
    row("LianUser/modify_avatar", c -> ok(c.set(c.me(), "avatar")));
    row("LianUser/modify_gender", c -> ok(c.set(c.me(), "gender")));
    // ---- Lian: domains, market, wallet
    row("Lian/banner", c -> c.list("banners", "type", "^rank"));
    row("Lian/list_category", c -> c.list("categories", "+cid"));
    row("Lian/actual_market", c -> {
      int s = c.i("sort");
      String[] f = {"latest_avg_price", "range", "market_value"};
      return c.list("market", s < 0 ? "+id" : (s % 2 == 1 ? "+" : "^") + f[Math.min(2, s / 2)]);
    });
    row("Lian/market_detail", Rows::chart);
    row("Lian/reference_price", c -> {
      double sum = 0;
      JsonArray l = c.list("sales", "category=type").getAsJsonArray("list");
      for (JsonElement e : l) sum += num(e.getAsJsonObject(), "price");
      return rec("reference_price", l.size() == 0 ? 0.0 : sum / l.size());
    });
    row("Lian/recommend_domains", c -> c.list("domains", "on_sale:1", "^visits"));
    row("Lian/recommend_detail", c -> c.get("domains", "id", "id"));
    row("Lian/market_domains", c -> {
      int t = c.i("type");
      return c.list("sales", "status:1", t == 1 ? "sale_type:0" : t == 2 ? "sale_type:1" : "", t == 0 ? "^visits" : "");
    });
    row("Lian/search", Rows::search);
    row("Lian/check_domain", c -> {
      String d = c.need("domain").trim();
      if (d.startsWith(".")) throw fail("请输入正确的域名");
      return rec("status", find("domains", "domain", d) == null ? 0 : 1);
    });
    row("Lian/predict_register", c -> {
      JsonArray l = new JsonArray();
      for (JsonElement e : c.arr("domains")) l.add(pre(e.getAsString()));
      return rec("list", l);
    });
    row("Lian/register_domain", c -> {
      JsonObject u = c.me();
      List<JsonObject> ps = new ArrayList<>();
      double sum = 0;
      for (JsonElement e : c.arr("domains")) {
        JsonObject p = pre(e.getAsString());
        if (find("domains", "domain", str(p, "domain")) != null) throw fail(str(p, "domain") + " 已被注册");
        ps.add(p);
        sum += num(p, "price");
      }
      if (ps.isEmpty()) throw fail("请选择要注册的域名");
      pay(c, u);
      move(u, "points", -coupon(c, sum, 1), 3008);
      used(c);
      for (JsonObject p : ps) {
        newDomain(c.uid, str(p, "domain"), str(p, "category"));
        add("reglogs", rec("uid", c.uid, "domain", str(p, "domain"), "logo", str(p, "logo"), "type", str(p, "category")));
        coll("cart").removeAll(where("cart", "uid", c.uid, "domain", str(p, "domain")));
      }
      return null;
    });
    row("Lian/add_cart", c -> {
      c.me();
      if (where("cart", "uid", c.uid, "domain", c.need("domain")).isEmpty()) c.add("cart", "domain");
      return null;
    });
    row("Lian/list_cart", c -> {
      c.me();
      JsonArray free = new JsonArray(), taken = new JsonArray();
      for (JsonObject r : where("cart", "uid", c.uid)) {
        (find("domains", "domain", str(r, "domain")) == null ? free : taken).add(rec("id", r.get("id"), "domain", str(r, "domain")));
      }
      return rec("list", free, "expire_list", taken);
    });
    row("Lian/delete_cart", c -> {
      c.me();
      for (JsonElement e : c.arr("domains")) coll("cart").removeAll(where("cart", "uid", c.uid, "domain", e.getAsString()));
      return null;
    });
    row("Lian/my_domains", c -> c.list("domains", d -> (c.i("filter_site") == 0 || find("zones", "domain_id", str(d, "id")) == null)
        && (c.i("filter_expire") == 0 || lng(d, "expire_time") > now()), "@", "type", "~keyword=domain",
        c.i("sort") == 1 ? "+create_time" : "^create_time"));
    row("Lian/domain_base", c -> c.get("domains", "domain", "domain"));
    row("Lian/modify_avatar", c -> ok(c.set(mine(c, "domains", "domain", "domain"), "avatar=logo")));
    row("Lian/calculate_renew", c -> rec("amount", num(pre(c.need("domain")), "price") * Math.max(1, c.i("years"))));
    row("Lian/renew_domain", c -> {
      JsonObject u = c.me(), d = mine(c, "domains", "domain", "domain");
      int y = Math.max(1, c.i("years"));
      pay(c, u);
      move(u, "points", -coupon(c, num(pre(str(d, "domain")), "price") * y, 2), 3007);
      used(c);
      put(d, "expire_time", (double) Math.max(now(), lng(d, "expire_time")) + y * YEAR);
      return null;
    });
    row("Lian/on_sale", c -> {
      c.me();
      List<JsonObject> ds = new ArrayList<>();
      for (JsonElement e : c.arr("sale_content")) {
        JsonObject d = find("domains", "domain", str(e.getAsJsonObject(), "domain"), "uid", c.uid);
        if (d == null || num(d, "on_sale") == 1) throw fail(str(e.getAsJsonObject(), "domain") + (d == null ? " 不是你的域名" : " 已在出售中"));
        ds.add(d);
      }
      int i = 0;
      for (JsonElement e : c.arr("sale_content")) {
        JsonObject it = e.getAsJsonObject(), d = ds.get(i++);
        JsonObject s = add("sales", rec("uid", c.uid, "domain_id", d.get("id"), "domain", str(d, "domain"),
            "logo", str(d, "logo"), "type", str(d, "type"), "is_site", num(d, "is_site"), "desc",
            it.has("desc") ? str(it, "desc") : str(d, "desc"), "sale_type", c.i("sale_type"), "price", num(it, "price"),
            "price_range", num(it, "price_range"), "status", 1, "onsale_time", now(), "end_time",
            now() + Math.max(1, lng(it, "sale_days")) * DAY, "visits", 0));
        d.addProperty("on_sale", 1);
        d.add("sale_id", s.get("id"));
        move(c.me(), "power", 2, 1029);
      }
      return null;
    });
    row("Lian/domain_detail", c -> c.get("sales", "id", "id"));
    row("Lian/views_domain", c -> {
      JsonObject s = find("sales", "id", c.need("id")), d = s == null ? null : find("domains", "id", str(s, "domain_id"));
      if (d == null) throw fail("内容不存在或已删除");
      put(s, "visits", num(s, "visits") + 1);
      put(d, "visits", num(d, "visits") + 1);
      if (c.uid > 0) {
        coll("views").removeAll(where("views", "uid", c.uid, "domain_id", str(d, "id")));
        add("views", rec("uid", c.uid, "domain_id", d.get("id")));
      }
      return null;
    });
    row("Lian/views_history", c -> c.list("views", "@"));
    row("Lian/clean_history", c -> ok(c.me(), coll("views").removeAll(where("views", "uid", c.uid))));
    row("Lian/follow", c -> {
      c.me();
      coll("follows").removeAll(where("follows", "uid", c.uid, "domain_id", c.need("domain_id")));
      return c.i("type") == 1 ? ok(c.add("follows", "domain_id")) : null;
    });
    row("Lian/list_follow", c -> {
      c.me();
      List<JsonObject> l = new ArrayList<>();
      for (JsonObject f : where("follows", "uid", c.uid)) {
        JsonObject d = find("domains", "id", str(f, "domain_id"));
        if (d != null && num(d, "on_sale") == (c.i("type") == 0 ? 1 : 0)) l.add(d);
      }
      JsonObject p = c.page("domains", l);
      for (JsonElement e : p.getAsJsonArray("list")) { // on sale: the sale's end
        JsonObject s = find("sales", "id", str(e.getAsJsonObject(), "sale_id"));
        if (s != null) set(e.getAsJsonObject(), "end_time", lng(s, "end_time"));
      }
      return p;
    });
    row("Lian/buy_fixedsale", c -> {
      JsonObject u = c.me(), s = find("sales", "id", c.need("id"));
      if (s == null || num(s, "status") != 1 || num(s, "sale_type") != 0) throw fail(s != null && s.has("buyer_uid") ? "域名已被他人抢购啦！" : "该域名已下架");
      if (lng(s, "uid") == c.uid) throw fail("不能购买自己的域名");
      pay(c, u);
      move(u, "points", -coupon(c, num(s, "price"), 3), 3001);
      used(c);
      deal(s, u);
      return null;
    });
    row("Lian/auction", Rows::bid);
    row("Lian/auction_log", c -> c.list("bids", "sale_id", "^price"));
    row("Lian/final_pay", c -> {
      JsonObject u = c.me(), s = find("sales", "id", c.need("sale_id"));
      if (s == null || num(s, "status") != 5 || lng(s, "buyer_uid") != c.uid) throw fail("当前没有需要支付的尾款");
      pay(c, u);
      double p = coupon(c, num(s, "price"), 9);
      move(u, "points", -p, 3005);
      used(c);
      deal(s, u);
      return rec("amount", p);
    });
    row("Lian/off_sale", c -> {
      JsonObject u = c.me(), s = mine(c, "sales", "id", "id");
      if (c.s("pay_pass") != null) pay(c, u);
      if (num(s, "status") != 1) throw fail("该域名已下架");
      if (!where("bids", "sale_id", str(s, "id")).isEmpty()) throw fail("已有人出价，不能下架");
      s.addProperty("status", 2);
      s.addProperty("remove_time", now());
      free(s);
      return null;
    });
    row("Lian/list_manager", c -> {
      c.me();
      int t = c.i("type");
      JsonObject l = c.list("sales", "@", "status:" + (t == 0 ? "1" : t == 1 ? "2|3|6" : "4|5"));
      for (JsonElement e : l.getAsJsonArray("list")) {
        if (t == 1) e.getAsJsonObject().addProperty("status", num(e.getAsJsonObject(), "status") == 2 ? 1 : 2);
      }
      return l;
    });
    row("Lian/list_trade", c -> {
      c.me();
      JsonObject l = c.list("sales", (c.i("trade_type") == 0 ? "buyer_uid:" : "uid:") + c.uid, "status:4|5|6");
      for (JsonElement e : l.getAsJsonArray("list")) put(e.getAsJsonObject(), "status", num(e.getAsJsonObject(), "status") - 1);
      return l;
    });
    row("Lian/trade_detail", c -> {
      JsonObject s = c.get("sales", "sale_id", "id"), b = user(lng(s, "buyer_uid")), o = user(lng(s, "uid"));
      return set(s, "buyer_addr", str(b, "public_key"), "seller_addr", str(o, "public_key"), "seller_name",
          str(o, "nickname"), "success_time", lng(s, "pay_time"), "trade_link", str(s, "block_url"));
    });
    row("Lian/register_log", c -> c.list("reglogs", "@"));
    row("Lian/delete_register_log", c -> ok(c.me(), coll("reglogs").removeAll(where("reglogs", "uid", c.uid))));
    row("Lian/agency_order", c -> {
      JsonObject u = c.me();
      double lo = c.d("low_price"), hi = c.d("high_price");
      if (c.i("volume") <= 0 || hi <= 0 || lo > hi) throw fail("请输入合理价格区间");
      pay(c, u);
      move(u, "points", -hi * c.i("volume"), 3010);
      add("delegates", rec("uid", c.uid, "type", c.i("category"), "low_price", lo, "high_price", hi, "volume",
          c.i("volume"), "bought", 0, "remain_price", hi * c.i("volume"), "status", 0));
      return null;
    });
    row("Lian/log_agency_exchange", c -> c.list("delegates", "@", "status"));
    row("Lian/detail_agency_exchange", c -> rec("detail", mine(c, "delegates", "id", "id"), "list",
        list(where("dbought", "delegate_id", c.s("id"))).get("list")));
    row("Lian/terminate_agency_exchange", c -> {
      JsonObject d = mine(c, "delegates", "id", "id");
      if (num(d, "status") != 0) throw fail("该委托已结束");
      move(c.me(), "points", num(d, "remain_price"), 3012);
      return ok(set(d, "status", 2, "remain_price", 0));
    });
    row("Lian/account_records", c -> {
      c.me();
      List<JsonObject> l = where("records", "uid", c.uid, "currency_type", c.i("currency_type"));
      String m = c.s("month");
      l.removeIf(r -> m != null && !m.isEmpty() && !month(lng(r, "create_time")).equals(m));
      l.sort(by("create_time", true).thenComparing(by("id", true)));
      return c.page("records", l);
    });
    row("Lian/recharge", c -> {
      c.me();
      if (c.d("amount") <= 0) throw fail("充值金额不能小于0");
      return order(c, "recharge", c.d("amount"), c.s("recharge_type"));
    });
    row("Lian/list_coupon", c -> {
      c.me();
      int tt = c.i("trade_type");
      List<JsonObject> all = where("coupons", "uid", c.uid), l = new ArrayList<>();
      int[] n = new int[3];
      for (JsonObject k : all) {
        if (num(k, "status") == 0 && lng(k, "end_time") < now()) k.addProperty("status", 2);
        n[(int) num(k, "status")]++;
        if (num(k, "status") == c.i("status") && (tt == 0 || usable(k, tt, c.d("amount")))) l.add(k);
      }
      return set(c.page("coupons", l), "unused_total", n[0], "used_total", n[1], "expire_total", n[2]);
    });
    row("Lian/delete_coupon", c -> ok(coll("coupons").remove(mine(c, "coupons", "id", "id"))));
    row("Lian/list_gift", c -> c.list("gifts", "@"));
    row("Lian/open_gift", c -> {
      JsonObject u = c.me(), g = mine(c, "gifts", "id", "id");
      coll("gifts").remove(g);
      for (JsonElement e : g.getAsJsonArray("prizes")) {
        JsonObject p = e.getAsJsonObject();
        if (p.has("diamond")) move(u, "diamonds", num(p, "diamond"), 2013);
        if (p.has("coupon")) {
          add("coupons", set(p.getAsJsonObject("coupon").deepCopy(), "uid", c.uid, "status", 0, "start_time", now(), "end_time", now() + 30 * DAY));
        }
      }
      return rec("list", g.get("prizes"));
    });
    row("Lian/feed_back", c -> ok(add("feedback", c.set(rec("uid", c.uid), "type", "desc", "images", "phone"))));
    // ---- LianTreasure: diamonds, boxes, goods, games, ranks
    row("LianTreasure/treasure_info", c -> {
      JsonObject u = c.me();
      return rec("diamond", num(u, "diamonds"), "point", num(u, "points"), "power", lng(u, "power"), "balance",
          num(u, "balance"), "blocked_diamond", 0, "blocked_point", 0, "coupon_total",
          where("coupons", "uid", c.uid, "status", 0).size(), "open_left", lng(u, "box_open_left"));
    });
    row("LianTreasure/list_diamond", c -> {
      JsonObject u = c.me();
      if (where("diamonds", "uid", c.uid).isEmpty() && now() - lng(u, "grow_time") > 1800) {
        for (int i = 0; i < 4; i++) add("diamonds", rec("uid", c.uid, "diamond", (5 + RND.nextInt(20)) / 10.0));
        u.addProperty("grow_time", now());
      }
      return c.list("diamonds", "@");
    });
    row("LianTreasure/collect_diamond", c -> {
      JsonObject u = c.me();
      for (JsonElement e : c.arr("ids")) {
        JsonObject d = find("diamonds", "id", e.getAsString(), "uid", c.uid);
        if (d != null) {
          coll("diamonds").remove(d);
          move(u, "diamonds", num(d, "diamond"), 2004);
        }
      }
      return ok(set(u, "grow_time", now()));
    });
    row("LianTreasure/loop_notices", c -> c.list("loop"));
    row("LianTreasure/list_notices", c -> c.list("tnotices", "type"));
    row("LianTreasure/game_play", c -> rec("rule", misc.getAsJsonObject("rules").get(c.s("play_type"))));
    row("LianTreasure/treasure_tasks", c -> c.list("tasks"));
    for (String t : new String[]{"sign", "share_task", "real_name_task", "bind_phone_task", "online_task"}) {
      row("LianTreasure/" + t, c -> {
        move(c.me(), "power", 5, 1013);
        return rec("value", 5);
      });
    }
    row("LianTreasure/list_rank", c -> {
      String f = c.i("rank") == 0 ? "diamonds" : "power";
      List<JsonObject> us = new ArrayList<>(coll("users"));
      us.sort(by(f, true));
      JsonArray l = new JsonArray();
      for (int i = 0; i < Math.min(10, us.size()); i++) {
        JsonObject u = us.get(i);
        l.add(rec("nickname", str(u, "nickname"), "avatar", str(u, "avatar"), "diamond", num(u, "diamonds"), "power",
            lng(u, "power"), "point", num(u, "points"), "rank", "" + (i + 1), "is_self", lng(u, "id") == c.uid ? 1 : 0));
      }
      return rec("list", l);
    });
    row("LianTreasure/diamond_log", c -> c.list("dlog", "@"));
    row("LianTreasure/power_log", c -> c.list("plog", "@"));
    row("LianTreasure/invite_code", c -> rec("code", str(c.me(), "code"), "total", 5, "left",
        Math.max(0, 5 - where("users", "inviter", c.uid).size())));
    row("LianTreasure/activate_treasure", c -> {
      JsonObject u = c.me(), o = find("users", "code", c.need("code").toUpperCase());
      if (o == null || o == u || where("users", "inviter", str(o, "id")).size() >= 5) throw fail("邀请码无效");
      if (u.has("inviter")) throw fail("你已使用过邀请码");
      u.add("inviter", o.get("id"));
      move(o, "power", 10, 1012);
      move(u, "power", 10, 1012);
      return null;
    });
    row("LianTreasure/buy_box", c -> {
      JsonObject u = c.me();
      int n = Math.max(1, c.i("count"));
      move(u, "diamonds", -10.0 * n, 2007);
      return ok(set(u, "box_open_left", lng(u, "box_open_left") + n));
    });
    row("LianTreasure/list_box_goods", c -> c.list("goods", "kind:box", "+id"));
    row("LianTreasure/open_box", c -> {
      JsonObject u = c.me();
      if (num(u, "box_open_left") < 1) throw fail("箱子次数不足");
      set(u, "box_open_left", lng(u, "box_open_left") - 1);
      List<JsonObject> g = where("goods", "kind", "box");
      JsonObject f = find("goods", "id", str(u, "next_draw"));
      u.remove("next_draw");
      return prize(u, f != null ? f : g.get(RND.nextInt(g.size())), 2001);
    });
    row("LianTreasure/list_time_goods", c -> c.list("goods", "kind:time"));
    row("LianTreasure/list_exchange_goods", c -> c.list("goods", "kind:exchange", "+id"));
    row("LianTreasure/list_ratrace_goods", c -> c.list("goods", "kind:race"));
    row("LianTreasure/list_soonrat_goods", c -> c.list("goods", "kind:soon"));
    row("LianTreasure/list_hadrat_goods", c -> c.list("goods", "kind:had"));
    row("LianTreasure/good_detail", c -> {
      JsonObject g = c.get("goods", "id", "id"), p = c.s("e_id") == null ? null : find("prizes", "id", c.s("e_id"));
      String k = str(g, "kind");
      for (Map.Entry<String, JsonElement> e : misc.getAsJsonObject("goods").entrySet()) {
        if (!g.has(e.getKey())) g.add(e.getKey(), e.getValue());
      }
      if (p != null) {
        g.add("status", p.get("status"));
      } else if (k.equals("race") || k.equals("soon")) {
        g.addProperty("status", where("joins", "goods_id", str(g, "id"), "uid", c.uid).isEmpty() ? 2 : 4);
      } else if (k.equals("had")) {
        g.add("status", g.get("dstatus"));
      }
      return g;
    });
    row("LianTreasure/exchange_good", c -> {
      JsonObject u = c.me(), g = find("goods", "id", c.need("id")), a = find("addresses", "id", c.s("add_id"), "uid", c.uid);
      if (g == null || num(g, "status") != 2 || num(g, "stock") < 1) throw fail("该商品暂不可兑换");
      if (a == null) throw fail("请先选择收货地址");
      move(u, "diamonds", -num(g, "price"), 2006);
      set(g, "stock", lng(g, "stock") - 1, "sold", lng(g, "sold") + 1);
      ship(add("prizes", rec("uid", c.uid, "goods_id", g.get("id"), "title", str(g, "title"), "sample", str(g, "sample"),
          "goods_type", "04", "value", str(g, "price"), "virtual_value", -num(g, "price"), "status", 1, "activity_type", 1)), a);
      return null;
    });
    row("LianTreasure/receive_good", c -> {
      c.me();
      JsonObject p = c.s("e_id") == null ? null : find("prizes", "id", c.s("e_id"), "uid", c.uid);
      if (p == null) {
        JsonObject g = find("goods", "id", c.need("id"));
        if (g == null || num(g, "dstatus") != 6) throw fail("没有可领取的奖品");
        g.addProperty("dstatus", 7);
        p = add("prizes", rec("uid", c.uid, "goods_id", g.get("id"), "title", str(g, "title"), "sample",
            str(g, "sample"), "goods_type", "04", "activity_type", 3));
      } else if (num(p, "status") != 0) {
        throw fail("奖品已领取");
      }
      ship(set(p, "status", 1), find("addresses", "id", c.s("add_id"), "uid", c.uid));
      return null;
    });
    row("LianTreasure/prize_receive_list", c -> c.list("prizes", "@"));
    row("LianTreasure/torob_good", c -> {
      JsonObject u = c.me(), g = find("goods", "id", c.need("id"));
      if (g == null || !"race soon".contains(str(g, "kind"))) throw fail("该商品不可抢夺");
      double n = c.d("diamond_num");
      if (n <= 0) throw fail("请输入抢夺数量");
      move(u, "diamonds", -n, 2005);
      set(g, "lottery_count", lng(g, "lottery_count") + 1, "cost", num(g, "cost") + n);
      return ok(add("joins", rec("uid", c.uid, "goods_id", g.get("id"), "diamond", n)));
    });
    row("LianTreasure/answer_game_info", c -> c.list("challenges"));
    row("LianTreasure/start_game_answer", c -> {
      JsonObject u = c.me(), g = c.get("challenges", "id", "id");
      List<JsonObject> qs = where("questions", "game_id", str(g, "id"));
      coll("results").removeAll(where("results", "game_id", str(g, "id"), "uid", c.uid));
      add("results", rec("game_id", g.get("id"), "uid", c.uid, "nickname", str(u, "nickname"), "avatar", str(u, "avatar"),
          "total", qs.size(), "right", 0, "score", 0, "total_time", 0, "has_opened", 0, "done", 0, "wrongs", new JsonArray()));
      return rec("is_right", 0, "total", qs.size(), "question", question(qs.get(0), 0));
    });
    row("LianTreasure/post_game_answer", c -> {
      c.me();
      JsonObject r = find("results", "game_id", c.need("g_id"), "uid", c.uid, "done", 0);
      List<JsonObject> qs = where("questions", "game_id", c.s("g_id"));
      JsonObject q = find("questions", "id", c.need("id"), "game_id", c.s("g_id"));
      if (r == null || q == null) throw fail("请先开始答题");
      int i = qs.indexOf(q);
      boolean right = String.valueOf(str(q, "right_answer")).equals(c.s("answer"));
      set(r, "right", lng(r, "right") + (right ? 1 : 0), "total_time", lng(r, "total_time") + c.l("use_time"));
      set(r, "score", lng(r, "right") * 10);
      if (!right) r.getAsJsonArray("wrongs").add(set(question(q, i), "right_answer", str(q, "right_answer"), "user_answer", c.s("answer")));
      if (i + 1 >= qs.size()) r.addProperty("done", 1);
      return rec("is_right", right ? 1 : 0, "total", qs.size(), "question", i + 1 < qs.size() ? question(qs.get(i + 1), i + 1) : null);
    });
    row("LianTreasure/answer_game_result", c -> {
      JsonObject r = result(c);
      return set(r.deepCopy(), "rank", rank(r), "wrongs", null);
    });
    row("LianTreasure/answer_game_ranks", c -> {
      List<JsonObject> l = where("results", "game_id", c.need("id"), "done", 1);
      l.sort(by("score", true).thenComparing(by("total_time", false)));
      JsonArray a = new JsonArray();
      for (JsonObject r : l) {
        a.add(rec("nickname", str(r, "nickname"), "avatar", str(r, "avatar"), "score", lng(r, "score"), "total_time",
            lng(r, "total_time"), "rank", a.size() + 1, "is_self", lng(r, "uid") == c.uid ? 1 : 0));
      }
      return rec("list", a);
    });
    row("LianTreasure/answer_game_award", c -> {
      JsonObject r = result(c);
      if (num(r, "has_opened") == 1 || rank(r) == 0) throw fail(rank(r) == 0 ? "完成挑战后才能领奖" : "奖励已领取");
      r.addProperty("has_opened", 1);
      List<JsonObject> g = where("goods", "kind", "box", "goods_type", "01");
      return prize(c.me(), g.get(RND.nextInt(g.size())), 2003);
    });
    row("LianTreasure/answer_game_wrongs", c -> rec("list", result(c).get("wrongs")));
    row("LianTreasure/list_guess_category", c -> c.list("gcats", "+id"));
    row("LianTreasure/list_index_guess", c -> {
      List<JsonObject> l = where("guesses", "guess_type", c.i("guess_type"));
      JsonArray ids = c.arr("c_id");
      l.removeIf(g -> ids.size() > 0 && !ids.toString().matches(".*[\\[,\"]" + str(g, "category") + "[\\],\"].*"));
      l.sort(by("match_start_time", false));
      return c.page("guesses", l);
    });
    row("LianTreasure/attend_sport_guess", c -> {
      JsonObject u = c.me(), g = find("guesses", "id", c.need("id")), b = null;
      if (g == null || num(g, "guess_status") != 2) throw fail("竞猜已截止");
      for (JsonElement e : g.getAsJsonArray("bet_content")) {
        b = str(e.getAsJsonObject(), "option").equals(c.s("option_id")) ? e.getAsJsonObject() : b;
      }
      if (b == null || c.d("diamonds") <= 0) throw fail("请选择竞猜选项和链钻数量");
      move(u, "diamonds", -c.d("diamonds"), 2008);
      set(b, "diamond", num(b, "diamond") + c.d("diamonds"));
      set(g, "total_diamond", num(g, "total_diamond") + c.d("diamonds"), "guess_num", lng(g, "guess_num") + 1);
      return ok(add("myguess", rec("uid", c.uid, "guess_id", g.get("id"), "option_content", str(b, "content"),
          "bet_diamond", c.d("diamonds"), "match_start_time", g.get("match_start_time"), "match_end_time",
          g.get("match_end_time"), "team", g.get("team"), "match_status", g.get("match_status"), "bet_status", 0)));
    });
    row("LianTreasure/sport_guess_info", c -> {
      c.me();
      int open = 0, lost = 0, win = 0;
      double bet = 0, won = 0;
      List<JsonObject> l = where("myguess", "uid", c.uid);
      for (JsonObject r : l) {
        bet += num(r, "bet_diamond");
        won += num(r, "win_diamond");
        open += num(r, "bet_status") == 0 ? 1 : 0;
        lost += num(r, "bet_status") == 1 ? 1 : 0;
        win += num(r, "bet_status") == 2 ? 1 : 0;
      }
      return rec("guessing_num", win, "not_open_prize_num", open, "not_guessing_num", lost,
          "total_win_diamond", won, "total_bet_diamond", bet);
    });
    row("LianTreasure/list_mine_guess", c -> c.list("myguess", "@"));
    // ---- LianKnowledge: circles (zones), members, topics
    row("LianKnowledge/create_zone", c -> {
      JsonObject u = c.me(), d = mine(c, "domains", "domain_id", "id");
      if (num(d, "on_sale") == 1 || find("zones", "domain_id", str(d, "id")) != null) {
        throw fail(num(d, "on_sale") == 1 ? "当前域名正在上架，不能创建圈子" : "该域名已创建圈子");
      }
      JsonObject z = add("zones", c.set(rec("uid", c.uid, "domain_id", d.get("id"), "domain", str(d, "domain"), "logo",
          str(u, "avatar"), "bgimg", IMG + "bg.png", "zone_status", 3, "apply_permission", 0, "search_permission", 0,
          "member_permission", 0, "publish_permission", 0, "charge", 0), "zone_name=name", "zone_desc=desc",
          "logo", "bgimg", "charge_type", "charge"));
      z.add("renewal_charge", z.get("charge"));
      join(z, u, 2, 1);
      move(u, "power", 5, 1034);
      return rec("id", str(z, "id"));
    });
    row("LianKnowledge/zone_open", c -> ok(set(manage(c, "zone_id"), "zone_status", 1)));
    row("LianKnowledge/zone_appeal", c -> ok(set(manage(c, "zone_id"), "had_appeal", 1), c.add("appeals",
        "zone_id", "real_name", "identity", "phone", "email", "opinion", "images")));
    row("LianKnowledge/index_recoms", c -> {
      List<JsonObject> hot = zones(), fresh = zones();
      hot.sort(Comparator.comparingInt(z -> -members(str(z, "id"), "1").size()));
      fresh.sort(by("create_time", true));
      return rec("recom_zone", c.page("zones", hot.subList(0, Math.min(3, hot.size()))).get("list"), "recom_topic",
          c.page("zones", hot.subList(Math.min(3, hot.size()), Math.min(6, hot.size()))).get("list"),
          "recom_topic_title", "今日热议", "newest_zone", c.page("zones", fresh.subList(0, Math.min(5, fresh.size()))).get("list"));
    });
    row("LianKnowledge/hot_zones", c -> {
      List<JsonObject> l = zones();
      l.sort(Comparator.comparingInt(z -> -members(str(z, "id"), "1").size()));
      return set(c.page("zones", l.subList(0, Math.min(20, l.size()))), "count", l.size());
    });
    row("LianKnowledge/choice_topics", c -> {
      JsonArray a = new JsonArray();
      for (JsonObject t : where("topics", "is_enlighted", 1)) {
        JsonObject z = find("zones", "id", str(t, "zone_id"));
        JsonArray im = t.getAsJsonArray("images");
        a.add(rec("id", str(t, "id"), "name", str(z, "name"), "content", str(t, "content"), "logo", str(z, "logo"),
            "read_count", lng(t, "read_count"), "image", im != null && im.size() > 0 ? im.get(0) : null));
      }
      return rec("count", a.size(), "list", a);
    });
    row("LianKnowledge/my_zone_list", c -> {
      c.me();
      List<JsonObject> ms = members(null, "1|2"), l = new ArrayList<>();
      ms.removeIf(m -> lng(m, "uid") != c.uid);
      ms.sort(by("is_top", true).thenComparing(by("id", true)));
      for (JsonObject m : ms) l.add(find("zones", "id", str(m, "zone_id")));
      return c.page("zones", l);
    });
    row("LianKnowledge/set_top_zone", c -> ok(set(member(c, c.need("zone_id"), c.uid), "is_top", c.i("set"))));
    row("LianKnowledge/search_zone_top", c -> {
      List<List<JsonObject>> jr = zoneSearch(c);
      return rec("joined_zone", c.page("zones", jr.get(0).subList(0, Math.min(3, jr.get(0).size()))).get("list"),
          "relevant_zone", c.page("zones", jr.get(1).subList(0, Math.min(5, jr.get(1).size()))).get("list"),
          "joined_zone_total", jr.get(0).size(), "relevant_zone_total", jr.get(1).size());
    });
    row("LianKnowledge/search_zone_list", c -> {
      List<List<JsonObject>> jr = zoneSearch(c);
      int t = c.i("search_type");
      List<JsonObject> l = t == 1 ? jr.get(0) : t == 0 ? jr.get(1) : jr.get(2);
      return c.page("zones", l);
    });
    row("LianKnowledge/sale_zone_list", c -> c.list("zones", z -> num(find("domains", "id", str(z, "domain_id")), "on_sale") == 1, "zone_status:1"));
    row("LianKnowledge/zone_intro_info", c -> c.get("zones", "id", "id"));
    row("LianKnowledge/zone_base_info", c -> c.get("zones", "zone_id", "id"));
    row("LianKnowledge/zone_manage", c -> c.get("zones", "zone_id", "id"));
    row("LianKnowledge/edit_zone", c -> ok(c.set(manage(c, "zone_id"), "charge", "renewal_charge", "apply_permission",
        "search_permission", "member_permission", "publish_permission", "logo", "bgimg", "edit_name=name", "edit_desc=desc")));
    row("LianKnowledge/zone_detail", c -> {
      JsonObject z = c.get("zones", "zone_id", "id");
      return rec("detail", set(z, "is_owner", lng(z, "uid") == c.uid ? 1 : 0, "avatar", str(user(lng(z, "uid")), "avatar")),
          "member_info", view(c, "members", member(str(z, "id"), c.uid)));
    });
    row("LianKnowledge/edit_cardname", c -> ok(c.set(member(c, c.need("zone_id"), c.uid), "cardname")));
    row("LianKnowledge/join_zone", c -> {
      JsonObject u = c.me(), z = c.get("zones", "id", "id"), m = member(str(z, "id"), c.uid);
      if (m != null || num(z, "apply_permission") == 2) throw fail(m == null ? "当前圈子不可加入" : num(m, "state") == 0 ? "审核中，请耐心等待" : "你已加入该圈子");
      double fee = num(z, "charge_type") == 0 ? 0 : num(z, "charge");
      if (fee > 0 && c.i("pay_type") >= 0) return order(c, "join", fee, str(z, "id"));
      if (fee > 0) {
        pay(c, u);
        move(u, "balance", -fee, 4007);
      }
      join(z, u, 0, num(z, "apply_permission") == 1 ? 0 : 1);
      return rec("type", -1);
    });
    row("LianKnowledge/renew_zone", c -> {
      JsonObject u = c.me(), z = c.get("zones", "zone_id", "id"), m = member(c, str(z, "id"), c.uid);
      double fee = num(z, "renewal_charge");
      if (fee > 0 && c.i("pay_type") >= 0) return order(c, "renew", fee, str(z, "id"));
      pay(c, u);
      move(u, "balance", -fee, 4005);
      renew(m);
      return rec("type", -1);
    });
    row("LianKnowledge/quit_zone", c -> {
      JsonObject m = member(c, c.need("zone_id"), c.uid);
      if (num(m, "role") == 2) throw fail("圈主不能退出圈子");
      return ok(coll("members").remove(m));
    });
    row("LianKnowledge/search_zone_users", c -> {
      int t = c.i("member_type");
      String k = c.s("user_keyword");
      List<JsonObject> l = members(c.need("zone_id"), t == 1 ? "0" : t == 3 ? "2" : "1");
      l.removeIf(m -> (t == 2 && lng(m, "expire_time") > now()) || (k != null && !String.valueOf(str(m, "cardname")).contains(k)));
      l.sort(by("role", true).thenComparing(by("id", false)));
      return c.page("members", l);
    });
    row("LianKnowledge/zone_users_info", c -> {
      List<JsonObject> l = members(c.need("zone_id"), "1");
      l.removeIf(m -> lng(m, "expire_time") > now());
      return rec("no_renew_count", l.size(), "examine_count", members(c.s("zone_id"), "0").size(),
          "blacklist_count", members(c.s("zone_id"), "2").size());
    });
    row("LianKnowledge/set_admin", c -> {
      JsonObject z = manage(c, "zone_id");
      if (lng(z, "uid") != c.uid) throw fail("只有圈主可以设置管理员");
      return ok(set(member(c, str(z, "id"), c.l("muid")), "role", c.i("set") == 1 ? 1 : 0));
    });
    row("LianKnowledge/pull_blacklist", c -> ok(set(member(c, str(manage(c, "zone_id"), "id"), c.l("muid")), "state", c.i("set") == 1 ? 2 : 1)));
    row("LianKnowledge/agree_join_zone", c -> {
      JsonObject z = manage(c, "zone_id"), m = member(c, str(z, "id"), c.l("muid"));
      return ok(c.i("set") == 1 ? set(m, "state", 1) : coll("members").remove(m));
    });
    row("LianKnowledge/delete_zone_user", c -> {
      JsonObject z = manage(c, "zone_id"), m = member(c, str(z, "id"), c.l("muid"));
      if (num(m, "role") == 2) throw fail("不能移除圈主");
      coll("members").remove(m);
      notice(c.l("muid"), 306, "你已被移出圈子", "你已被移出圈子「" + str(z, "name") + "」",
          rec("circle_id", str(z, "id"), "circle_name", str(z, "name"), "domain", str(z, "domain")));
      return null;
    });
    row("LianKnowledge/publish_topic", c -> {
      JsonObject m = member(c, c.need("zone_id"), c.uid);
      if (num(m, "state") != 1) throw fail("你暂时不能在该圈子发表主题");
      move(c.me(), "power", 1, 1036);
      return ok(set(c.add("topics", "zone_id", "content", "images"), "cardname", str(m, "cardname"), "is_top", 0,
          "is_enlighted", 0, "read_count", 0));
    });
    row("LianKnowledge/edit_topic", c -> ok(c.set(mine(c, "topics", "topic_id", "id"), "content", "images")));
    row("LianKnowledge/delete_topic", c -> ok(coll("topics").remove(moderate(c, false))));
    row("LianKnowledge/set_top_topic", c -> ok(set(moderate(c, true), "is_top", c.i("set"))));
    row("LianKnowledge/set_enlighted_topic", c -> ok(set(moderate(c, true), "is_enlighted", c.i("set"))));
    row("LianKnowledge/like_topic", c -> mark(c, "likes"));
    row("LianKnowledge/collect_topic", c -> mark(c, "collects"));
    row("LianKnowledge/zone_intro_topics", c -> {
      JsonObject z = c.get("zones", "id", "id");
      int t = c.i("topic_type");
      List<JsonObject> l = where("topics", "zone_id", str(z, "id"));
      l.removeIf(x -> (t == 1 && lng(x, "uid") != lng(z, "uid")) || (t == 2 && num(x, "is_enlighted") != 1));
      l.sort(by("is_top", true).thenComparing(by("create_time", true)).thenComparing(by("id", true)));
      return c.page("topics", l);
    });
    row("LianKnowledge/search_topic_list", c -> {
      List<JsonObject> l = where("topics", "zone_id", c.need("id"));
      l.removeIf(t -> !String.valueOf(str(t, "content")).contains(c.need("topic_keyword")));
      l.sort(by("create_time", true));
      return set(c.page("topics", l), "total", l.size());
    });
    row("LianKnowledge/topic_detail", c -> {
      JsonObject t = find("topics", "id", c.need("id"));
      if (t == null) throw fail("该主题已删除");
      put(t, "read_count", num(t, "read_count") + 1);
      return rec("topic", view(c, "topics", t), "zone", view(c, "zones", find("zones", "id", str(t, "zone_id"))));
    });
    row("LianKnowledge/member_footprint", c -> {
      JsonObject z = c.get("zones", "zone_id", "id"), m = find("members", "zone_id", str(z, "id"), "uid", c.l("muid"));
      JsonObject u = user(c.l("muid"));
      List<JsonObject> l = where("topics", "zone_id", str(z, "id"), "uid", c.l("muid"));
      l.sort(by("create_time", true));
      return set(c.page("topics", l), "info", rec("logo", str(z, "logo"), "name", str(z, "name"), "avatar",
          str(u, "avatar"), "cardname", str(m, "cardname"), "gender", lng(u, "gender")));
    });
    row("LianKnowledge/my_collect_list", c -> {
      c.me();
      JsonArray a = new JsonArray();
      List<JsonObject> l = where("collects", "uid", c.uid);
      l.sort(by("create_time", true));
      for (JsonElement e : c.page("collects", l).getAsJsonArray("list")) {
        JsonObject k = e.getAsJsonObject(), t = find("topics", "id", str(k, "topic_id"));
        if (t != null) {
          JsonObject m = member(str(t, "zone_id"), lng(t, "uid"));
          a.add(rec("id", str(t, "id"), "collect_time", lng(k, "create_time"), "zone_name", str(find("zones", "id",
              str(t, "zone_id")), "name"), "cardname", str(m != null ? m : user(lng(t, "uid")), m != null ? "cardname" : "nickname"), "images", t.get("images"), "content", str(t, "content")));
        }
      }
      return rec("list", a);
    });
    row("LianKnowledge/report_zone", c -> ok(c.add("reports", "id=zone_id", "report_type")));
    row("LianKnowledge/report_topic", c -> ok(c.add("reports", "id=topic_id", "report_type")));
    // ---- DeliveryAddress
    row("DeliveryAddress/list_addrs", c -> c.list("addresses", "@", "^is_default"));
    row("DeliveryAddress/get_default_addr", c -> c.me() == null ? null : find("addresses", "uid", c.uid, "is_default", 1));
    row("DeliveryAddress/default_addr", c -> ok(main(mine(c, "addresses", "id", "id"))));
    row("DeliveryAddress/delete_addr", c -> ok(coll("addresses").remove(mine(c, "addresses", "id", "id"))));
    row("DeliveryAddress/delivery_address", c -> {
      c.me();
      JsonObject a = c.l("id") > 0 ? mine(c, "addresses", "id", "id") : null;
      if (a == null && where("addresses", "uid", c.uid).size() >= 10) throw fail("地址已经添加满啦");
      a = c.set(a != null ? a : add("addresses", rec("uid", c.uid, "is_default", 0)), "receiver", "phone",
          "province", "city", "county", "detail", "address");
      return c.i("splash") == 1 || where("addresses", "uid", c.uid).size() == 1 ? ok(main(a)) : null;
    });
    // ---- User, Notice, system
    row("User/identity_v2", c -> ok(set(c.set(c.me(), "num=idcardNo", "name=realname", "front_url=idcard_face",
        "rear_url=idcard_back"), "real_status", 0)));
    row("User/identity_state", c -> {
      JsonObject u = c.me();
      if (num(u, "real_status") == 0) {
        u.addProperty("real_status", 1); // the stand-in's review passes when the app next asks
      }
      return rec("state", lng(u, "real_status"), "realname", str(u, "realname"), "idcard_no", str(u, "idcardNo"),
          "idcard_face", str(u, "idcard_face"), "idcard_back", str(u, "idcard_back"), "audit_remark", "");
    });
    row("User/start_notify", c -> null);
    row("User/share", c -> misc.get("share"));
    row("Article/heart_beat", c -> null);
    row("Notice/history", c -> null);
    row("Notice/read", c -> null);
    row("Notice/ack", c -> ok(c.me(), coll("notices").removeIf(n -> lng(n, "uid") == c.uid && lng(n, "id") <= c.l("last_id"))));
    row("System/check_update", c -> misc.get("update"));
    row("StsServer/get_token", c -> {
      c.me();
      java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
      // The key id, secret and token are random hex with a one-hour expiry, so unlike credentials
      // issued by a real STS service they cannot authorise any real storage request.
      return rec("AccessKeyId", "STS.stub" + hex(4), "AccessKeySecret", hex(16), "SecurityToken", hex(24),
          "Expiration", f.format(new java.util.Date((now() + 3600) * 1000)));
    });
  }

  // ---------------------------------------------------------------- own rules

  static Object ok(Object... ignored) {
    return null;
  }

  static JsonObject set(JsonObject r, Object... kv) {
    for (int i = 0; i < kv.length; i += 2) put(r, (String) kv[i], kv[i + 1]);
    return r;
  }

  /** A record of the current user's, found by arg a matched to field f. */
  static JsonObject mine(Req c, String n, String a, String f) {
    c.me();
    JsonObject r = find(n, f, c.need(a), "uid", c.uid);
    if (r == null) throw fail("内容不存在或不属于你");
    return r;
  }

  static JsonObject newUser(String phone, String crcode, String nick) {
    JsonObject u = add("users", rec("phone", phone, "nation_code", crcode, "nickname", nick != null ? nick
            : "链友" + (phone == null ? hex(2) : phone.substring(Math.max(0, phone.length() - 4))), "avatar",
        IMG + "avatar.png", "gender", 0, "diamonds", 0, "points", 0, "balance", 0, "power", 0, "box_open_left", 1,
        "real_status", -2, "public_key", "0x" + hex(20), "code", hex(2).toUpperCase()));
    notice(lng(u, "id"), 101, "欢迎加入链网", "<p>注册成功，快去挖宝和注册你的第一个域名吧。</p>", null);
    return u;
  }

  static Object login(Req c) {
    String p = c.need("account");
    JsonObject u = find("users", "phone", p);
    if (u == null) throw fail("该手机号未注册");
    captcha(c, "pw:" + p);
    if (!c.need("password").equals(str(u, "pwd"))) {
      int n = tries.merge("pw:" + p, 1, Integer::sum);
      throw new Fail(u.has("pwd") ? "密码错误" : "该账号未设置密码，请用验证码登录", n >= 3 ? rec("captcha", 1) : null);
    }
    tries.remove("pw:" + p);
    return session(c, u, 0);
  }

  /** A new session: token in data.user.login_token and in Set-Cookie, the device remembered. */
  static Object session(Req c, JsonObject u, int isNew) {
    String tok = hex(16), dev = c.s("device") + " " + c.s("os");
    c.uid = lng(u, "id");
    for (Iterator<Map.Entry<String, Long>> i = sessions.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry<String, Long> e = i.next();
      if (e.getValue() == c.uid && !dev.equals(devs.get(e.getKey()))) {
        kicked.put(e.getKey(), dev);
        i.remove();
      }
    }
    sessions.put(tok, c.uid);
    devs.put(tok, dev);
    c.setCookie = "LOGINTOKEN=" + tok;
    add("devices", rec("uid", c.uid, "device", (c.s("device") + " " + c.s("os")).replace("null", "").trim(), "time", now()));
    return rec("user", set(view(c, "users", u), "login_token", tok), "captcha", 0, "is_new", isNew);
  }

  /** The image captcha asked for after 3 failures under key; its code comes from GET /captcha. */
  static void captcha(Req c, String key) {
    if (tries.getOrDefault(key, 0) < 3) return;
    // The code of the image this session was shown, or of the last image served.
    String cap = c.s("captcha");
    if (cap == null || !cap.equalsIgnoreCase(codes.get("cap:" + c.cookies.get("CAPTCHA"))) && !cap.equalsIgnoreCase(codes.get("cap:"))) {
      throw new Fail(cap == null ? "请输入图形验证码" : "图形验证码错误", rec("captcha", 1));
    }
    tries.remove(key);
  }

  /** Sends a random SMS code to a phone (printed on the console); the 4th send in a row asks for the captcha. */
  static JsonObject sms(Req c, String phone) {
    if (phone == null || phone.trim().length() < 5) throw fail("请输入正确的手机号");
    captcha(c, "sms:" + phone);
    tries.merge("sms:" + phone, 1, Integer::sum);
    String code = Integer.toString(1000 + RND.nextInt(9000));
    codes.put("sms:" + phone, code);
    log("SMS code for " + phone + ": " + code);
    return rec("captcha", 0);
  }

  static void check(String phone, String code) {
    if (code == null || !code.equals(codes.get("sms:" + phone))) throw fail("验证码错误");
    codes.remove("sms:" + phone);
    verified.add(phone);
  }

  static void mustVerify(String key) {
    if (!verified.remove(key)) throw fail("请先完成验证");
  }

  interface Last {
    void run(JsonObject u);
  }

  /** Step 0 sends a code to the user's phone, 1 checks it, 2 does the change. */
  static Object steps(Req c, String stepKey, String codeKey, Last last) {
    JsonObject u = c.me();
    String p = str(u, "phone");
    int st = c.i(stepKey);
    if (st == 0) return sms(c, p);
    if (st == 1) {
      check(p, c.s(codeKey));
    } else {
      mustVerify(p);
      last.run(u);
    }
    return rec("captcha", 0);
  }

  static void pay(Req c, JsonObject u) {
    if (!u.has("paypass")) throw fail("未设置支付密码，无法进行支付操作！");
    if (!str(u, "paypass").equals(c.s("pay_pass"))) throw fail("支付密码错误");
  }

  /** Moves a user's points/balance/diamonds/power by delta, refused when short, and logs it. */
  static void move(JsonObject u, String f, double delta, int type) {
    double v = num(u, f) + delta;
    if (v < -1e-6) throw fail(f.equals("points") ? "链点不足，支付失败！" : f.equals("balance") ? "余额不足，支付失败！" : "链钻不足");
    put(u, f, v);
    if (f.equals("points") || f.equals("balance")) {
      add("records", rec("uid", u.get("id"), "currency_type", f.equals("points") ? 0 : 1, "type", type,
          "changed_amount", delta, "available_point", v));
    } else {
      add(f.equals("diamonds") ? "dlog" : "plog", rec("uid", u.get("id"), "type", type, "amount", delta, "status", 1));
    }
  }

  static boolean usable(JsonObject k, int scene, double amount) {
    boolean in = false;
    for (JsonElement e : k.getAsJsonArray("scene")) in |= e.getAsInt() == 0 || e.getAsInt() == scene;
    return in && (num(k, "type") != 1 || amount >= num(k.getAsJsonObject("rule").getAsJsonObject("solution"), "max"));
  }

  /** The price after the coupon sent in coupon_id (remembered in c.cp until used()). */
  static double coupon(Req c, double price, int scene) {
    c.cp = null;
    if (c.l("coupon_id") <= 0) return price;
    JsonObject k = find("coupons", "id", c.s("coupon_id"), "uid", c.uid, "status", 0);
    if (k == null || !usable(k, scene, price)) throw fail("优惠券不可用");
    c.cp = k;
    double v = num(k.getAsJsonObject("rule").getAsJsonObject("solution"), "value");
    return Math.max(0, num(k, "type") == 2 ? price * v / 10 : price - v);
  }

  static void used(Req c) {
    if (c.cp != null) c.cp.addProperty("status", 1);
  }

  /** Billing: an Alipay/WeChat order that stays unpaid until Server.markPaid. */
  static JsonObject order(Req c, String kind, double amount, String ref) {
    String no = "LO" + now() + (++seq);
    add("orders", rec("no", no, "uid", c.uid, "kind", kind, "amount", amount, "ref", ref, "paid", 0));
    log("order " + no + " (" + kind + " " + amount + ") stays unpaid until Server.markPaid(\"" + no + "\")");
    JsonObject d = rec("type", c.i("pay_type"), "order_no", no);
    if (c.i("pay_type") == 1) {
      // The fixed appid and partner id and the random sign would not pass the WeChat app's checks,
      // so this order cannot be paid in WeChat.
      d.add("wx_order", rec("appid", "wx_stub", "partnerid", "1900000000", "prepayid", no, "package", "Sign=WXPay",
          "noncestr", hex(8), "timestamp", "" + now(), "sign", hex(16)));
    } else {
      // Alipay expects a signed order string, and this one has no sign, so the Alipay SDK cannot
      // pay it either.
      d.addProperty("alipay_order", "app_id=stub&out_trade_no=" + no + "&total_amount=" + amount);
    }
    return d;
  }

  static void paid(JsonObject o, JsonObject u) {
    String k = str(o, "kind"), ref = str(o, "ref");
    JsonObject z = find("zones", "id", ref), m = z == null ? null : member(ref, lng(u, "id"));
    if (k.equals("recharge")) {
      move(u, "0".equals(ref) ? "points" : "balance", num(o, "amount"), "0".equals(ref) ? 3003 : 4001);
    } else if (k.equals("join") && z != null && m == null) {
      join(z, u, 0, num(z, "apply_permission") == 1 ? 0 : 1);
    } else if (k.equals("renew") && m != null) {
      renew(m);
    }
  }

  /** Price of a name: shorter is dearer. */
  static JsonObject pre(String d) {
    String n = d.split("\\.")[0];
    double[] p = {5000, 5000, 2000, 800, 200, 80};
    return rec("domain", d, "category", n.matches("\\d+") ? "1" : n.matches("[a-z]+") ? "2" : "4", "logo", IMG + "logo.png",
        "price", n.length() < 6 ? p[n.length()] : 30.0);
  }

  static JsonObject newDomain(long uid, String d, String type) {
    return add("domains", rec("uid", uid, "domain", d, "type", type, "is_site", 0, "on_sale", 0,
        "expire_time", now() + YEAR, "desc", "", "visits", 0));
  }

  static void free(JsonObject s) {
    JsonObject d = find("domains", "id", str(s, "domain_id"));
    if (d != null) {
      d.addProperty("on_sale", 0);
      d.remove("sale_id");
    }
  }

  /** A sale completes: the seller is paid, the domain changes hands, the seller is told. */
  static void deal(JsonObject s, JsonObject buyer) {
    move(user(lng(s, "uid")), "points", num(s, "price"), 3002);
    set(s, "status", 4, "buyer_uid", buyer.get("id"), "has_paied", 1, "pay_time", now(), "trade_no", "T" + now() + lng(s, "id"));
    JsonObject d = find("domains", "id", str(s, "domain_id"));
    free(s);
    if (d != null) d.add("uid", buyer.get("id"));
    notice(lng(s, "uid"), 201, "域名已成交", "你的域名 " + str(s, "domain") + " 已成交", tradeInfo(s));
  }

  static JsonObject tradeInfo(JsonObject s) {
    return rec("sale_id", str(s, "id"), "domain_id", lng(s, "domain_id"), "sale_type", lng(s, "sale_type"), "domain",
        str(s, "domain"), "block_url", WEB + "block/sales/" + str(s, "id"));
  }

  static Object bid(Req c) {
    JsonObject u = c.me(), s = find("sales", "id", c.need("sale_id"));
    if (s == null || num(s, "status") != 1 || num(s, "sale_type") != 1) throw fail("竞拍已结束");
    if (lng(s, "uid") == c.uid) throw fail("不能竞拍自己的域名");
    List<JsonObject> b = where("bids", "sale_id", str(s, "id"));
    double p = c.d("auction_price");
    if (p < num(s, "price") + (b.isEmpty() ? 0 : num(s, "price_range")) - 1e-6) throw new Fail("竞拍价格已变动，请重新出价", rec("error_code", 101));
    if (p > 100) pay(c, u);
    if (num(u, "points") < p) throw fail("链点不足，支付失败！");
    b.sort(by("price", true));
    if (!b.isEmpty() && lng(b.get(0), "uid") != c.uid) {
      notice(lng(b.get(0), "uid"), 202, "出价被超越", "你竞拍的 " + str(s, "domain") + " 有了更高的出价", tradeInfo(s));
    }
    put(s, "price", p);
    add("bids", rec("sale_id", s.get("id"), "uid", c.uid, "price", p, "nickname", str(u, "nickname"), "avatar", str(u, "avatar")));
    return rec("error_code", 0);
  }

  /** Time moves sales on: an ended auction with bids waits for its final payment, others close. */
  static void tick() {
    long t = now();
    for (JsonObject s : coll("sales")) {
      if (num(s, "status") == 1 && lng(s, "end_time") < t) {
        List<JsonObject> b = where("bids", "sale_id", str(s, "id"));
        b.sort(by("price", true));
        if (!b.isEmpty()) {
          set(s, "status", 5, "buyer_uid", b.get(0).get("uid"), "expire_time", t + 3 * DAY, "has_paied", 0);
          notice(lng(b.get(0), "uid"), 203, "竞拍成功", "你已拍得 " + str(s, "domain") + "，请在3天内支付尾款", tradeInfo(s));
        } else {
          set(s, "status", 3, "remove_time", t);
          free(s);
        }
      } else if (num(s, "status") == 5 && lng(s, "expire_time") < t) {
        s.addProperty("status", 6);
        free(s);
      }
    }
  }

  static JsonObject search(Req c) {
    String kw = c.s("keyword"), py = c.s("pinyin"), cat = c.s("category"), ex = c.s("exclude_keyword");
    double lo = c.d("low_price"), hi = c.d("high_price");
    int mn = c.i("min_length"), mx = c.i("max_length"), pos = c.s("exclude_position") == null ? -1 : c.i("exclude_position"), st = c.i("sort_type");
    List<JsonObject> l = where("sales", "status", 1, "sale_type", c.i("sale_type"));
    l.removeIf(s -> {
      String d = str(s, "domain"), n = d.split("\\.")[0];
      double p = num(s, "price");
      return (kw != null && !kw.isEmpty() && !d.contains(kw) && (py == null || py.isEmpty() || !d.contains(py)))
          || (cat != null && !cat.isEmpty() && !cat.startsWith("-") && !Arrays.asList(String.valueOf(str(s, "type")).split(",")).contains(cat))
          || (ex != null && !ex.isEmpty() && (pos < 0 ? n.contains(ex) : (pos != 1 && n.startsWith(ex)) || (pos != 0 && n.endsWith(ex))))
          || (lo > 0 && p < lo) || (hi > 0 && p > hi) || (mn > 0 && n.length() < mn) || (mx > 0 && n.length() > mx);
    });
    Comparator<JsonObject> o = st == 3 ? Comparator.comparingInt(s -> str(s, "domain").split("\\.")[0].length())
        : Comparator.comparingDouble(s -> num(s, st == 1 ? "price" : st == 2 ? "end_time" : "visits"));
    l.sort(c.i("sort") == 1 ? o.reversed() : o);
    return c.page("sales", l);
  }

  static JsonObject chart(Req c) {
    JsonObject m = find("market", "type", c.s("category"));
    m = m != null ? m : coll("market").get(0);
    JsonArray h = m.getAsJsonArray("hist"), v = m.getAsJsonArray("vol"), chart = new JsonArray(), rev = new JsonArray();
    int iv = Math.max(0, Math.min(3, c.i("interval"))), n = new int[]{24, 7, 30, 12}[iv];
    long step = new long[]{3600, DAY, DAY, 30 * DAY}[iv];
    for (int i = 0; i < n; i++) {
      JsonObject p = rec("date", now() - (n - 1 - i) * step, "price", h.get(i % h.size()).getAsDouble() * (1 + 0.02 * ((i * 7) % 5 - 2)),
          "volume", v.get(i % v.size()).getAsLong() * (iv + 1));
      chart.add(p);
    }
    for (int i = n - 1; i >= 0; i--) rev.add(chart.get(i));
    return rec("chart_data", chart, "list_data", rev);
  }

  static JsonObject question(JsonObject q, int n) {
    return set(q.deepCopy(), "content", q.get("options").toString(), "options", null, "right_answer", null, "question_num", n);
  }

  static JsonObject result(Req c) {
    c.me();
    JsonObject r = find("results", "game_id", c.need("id"), "uid", c.uid);
    if (r == null) throw fail("尚未参与该挑战");
    return r;
  }

  static int rank(JsonObject r) {
    List<JsonObject> l = where("results", "game_id", str(r, "game_id"), "done", 1);
    l.sort(by("score", true).thenComparing(by("total_time", false)));
    return l.indexOf(r) + 1;
  }

  /** A box or challenge prize for a user: virtual ones are paid at once, goods wait to be claimed. */
  static JsonObject prize(JsonObject u, JsonObject g, int dtype) {
    String gt = str(g, "goods_type"), gid = str(g, "gid");
    JsonObject r = rec("id", g.get("id"), "title", str(g, "title"), "sample", str(g, "sample"), "goods_type", gt, "gid", gid,
        "amount", num(g, "amount"), "price", num(g, "price"));
    if ("00".equals(gt)) return r;
    if ("01".equals(gt)) {
      move(u, "2".equals(gid) ? "diamonds" : "1".equals(gid) ? "power" : "points", num(g, "amount"), "2".equals(gid) ? dtype : 3004);
    } else if ("05".equals(gt) || "06".equals(gt)) {
      String d = ("05".equals(gt) ? Long.toString(100000000000L + (long) (RND.nextDouble() * 8e11)).substring(0, Math.max(3, Math.min(12, 13 - (int) num(g, "gid"))))
          : "box" + hex(3)) + ".domain.example";
      newDomain(lng(u, "id"), d, "05".equals(gt) ? "1" : "4");
      r.addProperty("title", d);
    }
    JsonObject p = add("prizes", rec("uid", u.get("id"), "goods_id", g.get("id"), "title", str(r, "title"), "sample", str(g, "sample"),
        "goods_type", gt, "gid", num(g, "gid"), "amount", num(g, "amount"), "value", str(g, "amount"),
        "status", "04".equals(gt) ? 0 : 1, "activity_type", dtype == 2001 ? 2 : 4, "virtual_value", num(g, "01".equals(gt) ? "amount" : "value")));
    if ("04".equals(gt)) r.add("gid", p.get("id"));
    return r;
  }

  static void ship(JsonObject p, JsonObject a) {
    if (a != null) set(p, "receiver", str(a, "receiver"), "phone", str(a, "phone"), "address", str(a, "address"));
  }

  static JsonObject main(JsonObject a) {
    for (JsonObject o : where("addresses", "uid", str(a, "uid"))) o.addProperty("is_default", o == a ? 1 : 0);
    return a;
  }

  // ---- circles

  static List<JsonObject> zones() {
    return where("zones", "zone_status", 1);
  }

  /** Members of a zone (any zone when null) whose state is one of states ("1|2"). */
  static List<JsonObject> members(String zone, String states) {
    List<JsonObject> l = new ArrayList<>();
    for (JsonObject m : coll("members")) {
      if ((zone == null || zone.equals(str(m, "zone_id"))) && Arrays.asList(states.split("\\|")).contains(str(m, "state"))) l.add(m);
    }
    return l;
  }

  static JsonObject member(String zone, long uid) {
    return find("members", "zone_id", zone, "uid", uid);
  }

  static JsonObject member(Req c, String zone, long uid) {
    c.me();
    JsonObject m = member(zone, uid);
    if (m == null) throw fail(uid == c.uid ? "你还不是该圈子成员" : "该用户不是圈子成员");
    return m;
  }

  static JsonObject join(JsonObject z, JsonObject u, int role, int state) {
    return add("members", rec("zone_id", z.get("id"), "uid", u.get("id"), "cardname", str(u, "nickname"), "role", role,
        "state", state, "expire_time", now() + YEAR));
  }

  static void renew(JsonObject m) {
    put(m, "expire_time", (double) Math.max(now(), lng(m, "expire_time")) + YEAR);
  }

  /** The zone named by arg k when the current user is its owner or an admin. */
  static JsonObject manage(Req c, String k) {
    JsonObject z = find("zones", "id", c.need(k)), m = z == null ? null : member(c, str(z, "id"), c.me().get("id").getAsLong());
    if (m == null || num(m, "role") < 1) throw fail("没有管理权限");
    return z;
  }

  /** The topic named by topic_id, for its author or (always when adminOnly) a zone admin. */
  static JsonObject moderate(Req c, boolean adminOnly) {
    JsonObject t = find("topics", "id", c.need("topic_id"));
    if (t == null) throw fail("该主题已删除");
    JsonObject m = member(str(t, "zone_id"), c.me().get("id").getAsLong());
    if ((adminOnly || lng(t, "uid") != c.uid) && (m == null || num(m, "role") < 1)) throw fail("没有管理权限");
    return t;
  }

  /** Like or collect a topic (set 1) or undo it (set 0). */
  static Object mark(Req c, String n) {
    JsonObject u = c.me(), t = find("topics", "id", c.need("topic_id"));
    if (t == null) throw fail("该主题已删除");
    coll(n).removeAll(where(n, "topic_id", str(t, "id"), "uid", c.uid));
    if (c.i("set") == 1) {
      JsonObject m = member(str(t, "zone_id"), c.uid);
      add(n, rec("topic_id", str(t, "id"), "uid", c.uid, "cardname", str(m != null ? m : u, m != null ? "cardname" : "nickname")));
    }
    return null;
  }

  /** Joined zones and other zones whose name or domain hold zone_keyword, then both. */
  static List<List<JsonObject>> zoneSearch(Req c) {
    String k = c.need("zone_keyword");
    List<JsonObject> j = new ArrayList<>(), r = new ArrayList<>(), all = new ArrayList<>();
    for (JsonObject z : zones()) {
      if ((str(z, "name") + " " + str(z, "domain")).contains(k)) {
        JsonObject m = member(str(z, "id"), c.uid);
        (m != null && num(m, "state") >= 1 ? j : r).add(z);
        all.add(z);
      }
    }
    return Arrays.asList(j, r, all);
  }

  // ---------------------------------------------------------------- views

  /** A record as the app reads it for the current user. */
  static JsonObject view(Req c, String n, JsonObject r) {
    if (r == null) return null;
    JsonObject v = r.deepCopy();
    String id = str(r, "id");
    long now = now();
    if (str(v, "block_url") == null) v.addProperty("block_url", WEB + "block/" + n + "/" + id);
    if (str(v, "logo") == null) v.addProperty("logo", IMG + "logo.png");
    switch (n) {
      case "users":
        v.remove("pwd");
        v.remove("paypass");
        return set(v, "is_paypass", r.has("paypass"), "is_password", r.has("pwd"), "available_balance", num(r, "balance"), "coupon_total",
            where("coupons", "uid", id, "status", 0).size());
      case "views":
        return view(c, "domains", find("domains", "id", str(r, "domain_id")));
      case "domains": {
        long e = lng(r, "expire_time");
        JsonObject s = num(r, "on_sale") == 1 ? find("sales", "id", str(r, "sale_id")) : null;
        set(v, "ouid", lng(r, "uid"), "end_time", e, "renew", e - now < 30 * DAY ? 1 : 0, "redemption", e < now ? 1 : 0,
            "redemption_time", e + 30 * DAY);
        return s == null ? v : set(v, "price", num(s, "price"), "sale_type", lng(s, "sale_type"));
      }
      case "sales": {
        JsonObject o = user(lng(r, "uid")), z = find("zones", "domain_id", str(r, "domain_id"));
        List<JsonObject> b = where("bids", "sale_id", id);
        set(v, "sale_id", id, "owener_uid", lng(r, "uid"), "owener_nickname", str(o, "nickname"), "on_sale",
            num(r, "status") == 1 ? 1 : 0, "follow", find("follows", "uid", c.uid, "domain_id", str(r, "domain_id")) == null ? 0 : 1,
            "buyer_name", str(user(lng(r, "buyer_uid")), "nickname"), "block_addr", str(o, "public_key"),
            "url", WEB + "sale/" + id, "zone_id", z == null ? null : str(z, "id"));
        if (!b.isEmpty()) {
          b.sort(by("price", true));
          Set<String> who = new HashSet<>();
          double my = 0;
          for (JsonObject x : b) {
            who.add(str(x, "uid"));
            my = lng(x, "uid") == c.uid ? Math.max(my, num(x, "price")) : my;
          }
          v.add("actual_log", rec("highest_uid", lng(b.get(0), "uid"), "highest_name", str(b.get(0), "nickname"),
              "actual_nums", b.size(), "pepole_nums", who.size(), "my_actual", my, "deposit", 0));
        }
        return v;
      }
      case "zones": {
        List<JsonObject> ms = members(id, "1|2");
        JsonObject my = member(id, c.uid), own = member(id, lng(r, "uid")), d = find("domains", "id", str(r, "domain_id"));
        JsonObject s = d == null ? null : find("sales", "id", str(d, "sale_id"));
        JsonArray us = new JsonArray();
        for (JsonObject m : ms.subList(0, Math.min(5, ms.size()))) {
          us.add(rec("zone_id", id, "avatar", str(user(lng(m, "uid")), "avatar"), "nickname", str(m, "cardname"), "role", lng(m, "role")));
        }
        long de = lng(d, "expire_time");
        return set(v, "user_count", ms.size(), "is_joined", my != null && num(my, "state") >= 1 ? 1 : 0, "role",
            lng(my, "role"), "my_cardname", str(my, "cardname"), "is_top", lng(my, "is_top"), "apply_status",
            my != null && num(my, "state") == 0 ? 0 : -1, "cardname", str(own, "cardname"), "zone_users", us,
            "enlighted_num", where("topics", "zone_id", id, "is_enlighted", 1).size(), "charge_status",
            my != null && num(r, "charge_type") == 1 && lng(my, "expire_time") < now ? 1 : 0, "is_sale",
            lng(d, "on_sale"), "sale_id", str(d, "sale_id"), "sale_type", lng(s, "sale_type"), "domain_charge_status",
            d == null ? 0 : de < now ? 2 : de - now < 30 * DAY ? 1 : 0, "url", WEB + "zone/" + id);
      }
      case "topics": {
        List<JsonObject> lk = where("likes", "topic_id", id);
        JsonObject p = member(str(r, "zone_id"), lng(r, "uid")), my = member(str(r, "zone_id"), c.uid);
        JsonArray names = new JsonArray();
        for (JsonObject l : lk) names.add(rec("cuid", lng(l, "uid"), "cardname", str(l, "cardname")));
        if (p != null) set(v, "cardname", str(p, "cardname"), "role", lng(p, "role"));
        set(v, "avatar", str(user(lng(r, "uid")), "avatar"));
        if (!r.has("images")) v.add("images", new JsonArray());
        return set(v, "cuid", lng(r, "uid"), "my_role", lng(my, "role"), "like_count", lk.size(), "like_name_list", names,
            "is_like", find("likes", "topic_id", id, "uid", c.uid) == null ? 0 : 1, "is_collect",
            find("collects", "topic_id", id, "uid", c.uid) == null ? 0 : 1, "url", WEB + "topic/" + id);
      }
      case "members":
        return set(v, "avatar", str(user(lng(r, "uid")), "avatar"), "state", num(r, "state") == 2 ? 1 : 0);
      case "challenges":
        return set(v, "is_finish", find("results", "game_id", id, "uid", c.uid, "done", 1) == null ? 0 : 1);
      default:
        return v;
    }
  }
}
