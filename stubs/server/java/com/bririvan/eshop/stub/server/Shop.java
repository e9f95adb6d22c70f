/*
 * Replacement of the e-shop app's shop server for this machine (test scope): the shop's in-memory state, started from
 * stubs/server/seed.json, and every controller/action the app's MMApi calls, each answered from that state.
 * The platform's own work (shipping paid orders, handling refunds and withdrawals) happens by itself
 * "eshop.platform_delay" seconds (default 30) after the step that asks for it. ShopServer is the HTTP side.
 */
package com.bririvan.eshop.stub.server;

import com.bririvan.eshop.core.tools.MD5;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Shop {

    /** A JSON-like record: state entries, seed entries and reply objects alike. */
    static final class Rec extends LinkedHashMap<String, Object> {
        String s(String k) { Object v = get(k); return v == null ? "" : v.toString(); }
        long n(String k) { Object v = get(k); return v instanceof Number ? ((Number) v).longValue() : s(k).isEmpty() ? 0 : Long.parseLong(s(k)); }
        Rec r(String k) { return (Rec) get(k); }
        @SuppressWarnings("unchecked") List<Rec> l(String k) { return (List<Rec>) computeIfAbsent(k, x -> new ArrayList<Rec>()); }
        @SuppressWarnings("unchecked") List<String> strs(String k) { return (List<String>) getOrDefault(k, new ArrayList<String>()); }
        Rec with(Object... kv) { for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]); return this; }
    }

    static final class Refuse extends RuntimeException {
        final String status;
        Refuse(String status, String message) { super(message); this.status = status; }
    }

    /** One request: its fields, the user it is made for (by the action's auth kind) and the server's own address. */
    static final class Req {
        final Rec p; final String base; Rec u; String msg = "操作成功";
        Req(Rec p, String base) { this.p = p; this.base = base; }
        String s(String k) { return p.s(k); }
        String need(String k, String what) { String v = s(k).trim(); if (v.isEmpty()) throw no("请填写" + what); return v; }
    }

    interface Act { Object run(Req q); }

    static Rec m(Object... kv) { return new Rec().with(kv); }
    static Refuse no(String message) { return new Refuse("400", message); }
    static long now() { return System.currentTimeMillis() / 1000; }
    static long cents(String v) { return v.isEmpty() ? 0 : Math.round(Double.parseDouble(v) * 100); }
    static String money(long c) { return String.format("%.2f", c / 100.0); }
    static String fmt(long t) { return t == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t * 1000)); }
    static int num(String v) { try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return 0; } }
    static Rec find(List<Rec> l, String k, String v) { for (Rec r : l) if (r.s(k).equals(v)) return r; return null; }
    static List<Rec> mine(List<Rec> l, Rec u) { return l.stream().filter(r -> r.s("user").equals(u.s("id"))).collect(Collectors.toList()); }
    static <T> List<T> page(List<T> l, Req q, String key) {
        int p = Math.max(1, num(q.s(key))), n = num(q.s("page_size")) > 0 ? num(q.s("page_size")) : 10;
        int from = Math.min(l.size(), (p - 1) * n);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + n)));
    }

    final Rec seed;
    final long t0 = now(), delay = Long.getLong("eshop.platform_delay", 30);
    final List<Rec> users = new ArrayList<>(), addresses = new ArrayList<>(), cart = new ArrayList<>(), orders = new ArrayList<>(),
            refunds = new ArrayList<>(), cash = new ArrayList<>(), ledger = new ArrayList<>(), coupons = new ArrayList<>(),
            feedback = new ArrayList<>(), comments = new ArrayList<>(), posts = new ArrayList<>(), shopGoods = new ArrayList<>(),
            messages = new ArrayList<>(), sessions, articles;
    final Map<String, Rec> goods = new LinkedHashMap<>(), skus = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, Act> acts = new HashMap<>();
    final Map<String, Character> auth = new HashMap<>();
    final Random rnd = new Random();
    private int seq = 1000;

    String id() { return String.valueOf(++seq); }

    static Rec conv(Object o) { return (Rec) convAny(o); }
    private static Object convAny(Object o) {
        if (o instanceof Map) { Rec r = new Rec(); ((Map<?, ?>) o).forEach((k, v) -> r.put((String) k, convAny(v))); return r; }
        if (o instanceof List) { List<Object> l = new ArrayList<>(); for (Object x : (List<?>) o) l.add(convAny(x)); return l; }
        return o;
    }

    static Shop fromJson(String json) { return new Shop(conv(new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType()))); }

    Shop(Rec seed) {
        this.seed = seed;
        for (Rec g : seed.l("goods")) {
            goods.put(g.s("id"), g);
            g.put("added", t0 + g.n("added"));
            for (Rec c : g.l("children")) { c.put("goods", g.s("id")); c.put("stock", c.n("stock")); skus.put(c.s("id"), c); }
        }
        sessions = seed.l("seckill");
        for (Rec s : sessions) {
            s.put("start", t0 + s.n("start")); s.put("end", t0 + s.n("end"));
            for (Rec x : s.l("goods")) x.put("stock", x.n("stock"));
        }
        articles = seed.l("articles");
        for (Rec a : articles) { a.put("time", t0 + a.n("time")); a.put("look", a.n("look")); }
        for (Rec x : seed.l("messages")) messages.add(m("user", "", "type", x.s("type"), "title", x.s("title"), "content", x.s("content"), "time", t0 + x.n("time")));
        for (Rec x : seed.l("users")) {
            Rec inviter = find(users, "code", x.s("inviter"));
            Rec u = newUser(x.s("cellphone"), x.s("password"), x.s("nickname"), inviter == null ? "" : inviter.s("id"));
            u.with("deal", x.s("deal_passwd"), "level", x.s("level"), "balance", cents(x.s("balance")), "code", x.s("recommendation_code"), "reg", t0 + x.n("reg"));
        }
        members(); catalogue(); buying(); funds(); content(); activities();
    }

    void on(String names, char auth, Act a) { for (String n : names.split(",")) { acts.put(n.trim(), a); this.auth.put(n.trim(), auth); } }

    /** Runs one action: {status, message, data}. Auth kinds: T user_id+token, U user_id, o/u the same when given, K token only, - none. */
    synchronized Object[] call(Rec p, String base) {
        tick();
        String key = p.s("controller") + "/" + p.s("action");
        Act a = acts.get(key);
        if (a == null) return new Object[]{"404", "未知的接口: " + key, null};
        Req q = new Req(p, base);
        Rec u = find(users, "id", p.s("user_id"));
        boolean tokenOk = u != null && !u.s("token").isEmpty() && u.s("token").equals(p.s("token"));
        switch (auth.get(key)) {
            case 'T': if (!tokenOk) return new Object[]{"301", "登录已失效，请重新登录", null}; q.u = u; break;
            case 'U': if (u == null) return new Object[]{"301", "用户不存在，请重新登录", null}; q.u = u; break;
            case 'o': q.u = tokenOk ? u : null; break;
            case 'u': q.u = u; break;
            case 'K': q.u = p.s("token").isEmpty() ? null : find(users, "token", p.s("token"));
                if (q.u == null) return new Object[]{"301", "登录已失效，请重新登录", null}; break;
            default:
        }
        try {
            Object data = a.run(q);
            return new Object[]{"200", q.msg, data};
        } catch (Refuse r) {
            return new Object[]{r.status, r.getMessage(), null};
        }
    }

    // ------------------------------------------------------------------ users, codes, profile

    Rec newUser(String phone, String password, String nickname, String inviter) {
        String code;
        do { code = "E" + Integer.toString(100000 + rnd.nextInt(900000), 36).toUpperCase(); } while (find(users, "code", code) != null);
        Rec u = m("id", id(), "cellphone", phone, "password", password, "nickname", nickname, "sex", "1", "birth", "", "photo", "",
                "level", "1", "balance", 0L, "frozen", 0L, "code", code, "inviter", inviter, "deal", "", "token", "",
                "province", "", "city", "", "areas", "", "detail", "", "gifts", 0L, "read", new Rec(), "reg", now());
        users.add(u);
        for (String t : seed.strs("new_user_coupons")) {
            Rec tpl = find(seed.l("coupons"), "id", t);
            coupons.add(m("id", id(), "user", u.s("id"), "tpl", t, "start", now(), "end", now() + tpl.n("days") * 86400, "order", ""));
        }
        return u;
    }

    /**
     * The code is only printed to standard output with the marker "[SMS]" and is not sent to the
     * phone, unlike a real verification step, which texts it. It is stored under "purpose:phone"
     * as "code:expiry", with the expiry 600 seconds after sending. A new code for the same purpose
     * and phone replaces the old one.
     */
    void sendCode(String purpose, String phone) {
        if (!phone.matches("1\\d{10}")) throw no("请输入正确的手机号");
        String c = String.format("%06d", rnd.nextInt(1000000));
        codes.put(purpose + ":" + phone, c + ":" + (now() + 600));
        System.out.println("[SMS] to " + phone + ": 验证码 " + c + " (" + purpose + ", 10 分钟内有效)");
    }

    void checkCode(String purpose, String phone, String code) {
        String v = codes.get(purpose + ":" + phone);
        if (code.isEmpty() || v == null || !v.startsWith(code + ":") || Long.parseLong(v.substring(code.length() + 1)) < now())
            throw no("验证码错误或已过期");
        codes.remove(purpose + ":" + phone);
    }

    List<Rec> login(Rec u) { u.put("token", "T" + UUID.randomUUID().toString().replace("-", "")); return List.of(loginBean(u)); }

    String levelName(Rec u) { return seed.r("levels").s(u.s("level")); }

    String regionName(String id) {
        for (Rec p : seed.l("regions")) {
            if (p.s("id").equals(id)) return p.s("name");
            for (Rec c : p.l("cities")) {
                if (c.s("id").equals(id)) return c.s("name");
                for (Rec a : c.l("areas")) if (a.s("id").equals(id)) return a.s("name");
            }
        }
        return "";
    }

    Rec loginBean(Rec u) {
        Rec d = mine(addresses, u).stream().filter(a -> a.s("is_default").equals("1")).findFirst().orElse(null);
        long today = now() - now() % 86400;
        List<Rec> paid = mine(orders, u).stream().filter(o -> o.n("pay") > 0).collect(Collectors.toList());
        String bal = money(u.n("balance"));
        return m("user_id", u.s("id"), "token", u.s("token"), "cellphone", u.s("cellphone"), "nickname", u.s("nickname"), "sex", u.s("sex"),
                "birth", u.s("birth").isEmpty() ? null : u.s("birth"), "photo", u.s("photo"), "level", u.s("level"), "level_name", levelName(u), "balance", bal,
                "total_price", money(paid.stream().mapToLong(o -> o.n("total")).sum()),
                "today_orders_number", String.valueOf(mine(orders, u).stream().filter(o -> o.n("create") >= today).count()),
                "recommendation_code", u.s("code"), "isset_dealpasswd", u.s("deal").isEmpty() ? "0" : "1", "giftrecord", u.s("gifts"),
                "address", m("province", u.s("province"), "province_name", regionName(u.s("province")), "city", u.s("city"),
                        "city_name", regionName(u.s("city")), "areas", u.s("areas"), "areas_name", regionName(u.s("areas")), "addr", u.s("detail")),
                "address_consignee", d == null ? null : m("auto_id", d.s("id"), "addr", d.s("addr"), "province_name", regionName(d.s("province")),
                        "city_name", regionName(d.s("city")), "areas_name", regionName(d.s("areas")), "consignee", d.s("consignee"), "cellphone", d.s("cellphone")),
                "user_info", m("user_info", List.of(m("recommendation_code", u.s("code"), "level", u.s("level"), "nickname", u.s("nickname"))),
                        "uplevel", upLevel(u), "balance", bal));
    }

    String upLevel(Rec u) { return String.valueOf(Math.min(4, num(u.s("level")) + 1)); }

    Rec addressBean(Rec a) {
        return m("auto_id", a.s("id"), "consignee", a.s("consignee"), "cellphone", a.s("cellphone"), "province", a.s("province"),
                "province_name", regionName(a.s("province")), "city", a.s("city"), "city_name", regionName(a.s("city")), "areas", a.s("areas"),
                "areas_name", regionName(a.s("areas")), "addr", a.s("addr"), "is_default", a.s("is_default"), "cn_id", a.s("cn_id"),
                "cn_id_front", a.s("cn_id_front"), "cn_id_bg", a.s("cn_id_bg"), "cn_name", a.s("cn_name"));
    }

    Rec address(Req q, String id) {
        Rec a = find(mine(addresses, q.u), "id", id);
        if (a == null) throw no("请选择收货地址");
        return a;
    }

    void saveAddress(Req q, Rec a, String front, String bg) {
        a.with("consignee", q.need("consignee", "收货人"), "cellphone", q.need("cellphone", "手机号"), "province", q.need("province_id", "所在地区"),
                "city", q.s("city_id"), "areas", q.s("area_id"), "addr", q.need("detail", "详细地址"), "cn_id", q.s("cn_id"),
                "cn_id_front", q.s(front), "cn_id_bg", q.s(bg), "cn_name", q.s("cn_name"), "cn_note", q.s("cn_note"));
        if (mine(addresses, q.u).isEmpty()) q.p.put("is_default", "1");
        if (!addresses.contains(a)) addresses.add(a);
        if (q.s("is_default").equals("1")) setDefault(q.u, a); else a.put("is_default", "0");
    }

    void setDefault(Rec u, Rec a) { for (Rec x : mine(addresses, u)) x.put("is_default", x == a ? "1" : "0"); }

    void members() {
        on("Member/sendRegisterCellphoneCode", '-', q -> {
            if (find(users, "cellphone", q.s("cellphone")) != null) throw no("该手机号已注册");
            sendCode("reg", q.s("cellphone")); q.msg = "验证码已发送"; return "";
        });
        on("Member/sendCellphoneCode", '-', q -> {
            if (find(users, "cellphone", q.s("cellphone")) == null) throw no("该手机号未注册");
            sendCode("login", q.s("cellphone")); q.msg = "验证码已发送"; return "";
        });
        on("Member/cellphoneLogin", '-', q -> {
            Rec u = find(users, "cellphone", q.s("cellphone"));
            if (u == null) throw no("该手机号未注册");
            checkCode("login", q.s("cellphone"), q.s("cellphone_code")); q.msg = "登录成功"; return login(u);
        });
        on("Member/passwordLogin", '-', q -> {
            Rec u = find(users, "cellphone", q.s("cellphone"));
            if (u == null) throw no("该手机号未注册");
            if (u.s("password").isEmpty() || !u.s("password").equals(q.s("password"))) throw no("密码错误");
            q.msg = "登录成功"; return login(u);
        });
        on("Member/cellphoneRegister,Member/passwordRegister", '-', q -> {
            String phone = q.s("cellphone"), invite = q.s("active_code") + q.s("recommendation_code");
            if (find(users, "cellphone", phone) != null) throw no("该手机号已注册");
            Rec inviter = find(users, "code", invite.trim());
            if (inviter == null) throw no(invite.isEmpty() ? "请填写邀请码" : "邀请码不存在");
            if (q.p.containsKey("password") && q.s("password").length() < 6) throw no("密码不能少于6位");
            checkCode("reg", phone, q.s("cellphone_code"));
            Rec u = newUser(phone, q.s("password"), q.s("nickname").isEmpty() ? phone : q.s("nickname"), inviter.s("id"));
            q.msg = "注册成功"; return login(u);
        });
        on("Member/reSetPassword", '-', q -> {
            Rec u = find(users, "cellphone", q.s("cellphone"));
            if (u == null) throw no("该手机号未注册");
            if (q.s("new_password").length() < 6) throw no("密码不能少于6位");
            checkCode("login", q.s("cellphone"), q.s("cellphone_code"));
            u.put("password", q.s("new_password")); q.msg = "密码已重置"; return "";
        });
        on("Member/updatePasswordByPassword", '-', q -> {
            Rec u = find(users, "cellphone", q.s("cellphone"));
            if (u == null) throw no("该手机号未注册");
            if (!u.s("password").equals(q.s("old_password"))) throw no("原密码错误");
            if (q.s("new_password").length() < 6) throw no("密码不能少于6位");
            checkCode("login", q.s("cellphone"), q.s("cellphone_code"));
            u.put("password", q.s("new_password")); q.msg = "密码修改成功"; return "";
        });
        on("Member/checkToken", 'T', q -> "");
        on("Member/updateToken", 'U', q -> { login(q.u); return q.u.s("token"); });
        on("Member/updateToken_A", 'U', q -> List.of(loginBean(q.u)));
        on("Member/updateNickName", 'T', q -> { q.u.put("nickname", q.need("nickname", "昵称")); q.msg = "修改成功"; return ""; });
        on("Member/updateSex", 'T', q -> {
            if (!q.s("sex").matches("[12]")) throw no("性别不正确");
            q.u.put("sex", q.s("sex")); q.msg = "修改成功"; return "";
        });
        on("Member/updateBirth", 'T', q -> { q.u.put("birth", String.valueOf(Long.parseLong(q.need("birth", "生日")))); q.msg = "修改成功"; return ""; });
        on("Member/updateAddress", 'T', q -> {
            q.u.with("province", q.need("province_id", "所在地区"), "city", q.s("city_id"), "areas", q.s("area_id"), "detail", q.s("detail"));
            q.msg = "修改成功"; return "";
        });
        on("Member/updatePhoto", 'T', q -> { q.u.put("photo", fileUrl(q.base, q.need("photo_info", "头像"))); q.msg = "修改成功"; return ""; });
        on("Member/updateUserInfo", 'T', q -> {
            for (String k : new String[]{"nickname", "sex", "birth"}) if (!q.s(k).isEmpty()) q.u.put(k, q.s(k));
            if (!q.s("photo").isEmpty()) q.u.put("photo", fileUrl(q.base, q.s("photo")));
            if (!q.s("address").isEmpty()) q.u.put("detail", q.s("address"));
            q.msg = "修改成功"; return "";
        });
        on("Member/getBalance", 'T', q -> balance(q.u));
        on("Member/getUserLevelInfo", 'T', q -> m("level", q.u.s("level"), "level_name", levelName(q.u), "uplevel", upLevel(q.u),
                "uplevel_name", seed.r("levels").s(upLevel(q.u)), "giftrecord", q.u.s("gifts")));
        on("Member/getIsReadStatus", 'U', q -> m("read_status", List.of("1", "2", "3").stream().anyMatch(t -> unread(q.u, t)) ? 1 : 0));
        on("Member/sendCellphoneCodeForChangeCellphone", 'T', q -> {
            if (!q.s("cellphone").equals(q.u.s("cellphone"))) throw no("手机号与当前绑定的不一致");
            sendCode("old", q.s("cellphone")); q.msg = "验证码已发送"; return "";
        });
        on("Member/checkCellphoneCodeForChangeCellphone", 'T', q -> {
            checkCode("old", q.u.s("cellphone"), q.s("cellphone_code")); q.u.put("phone_checked", now()); q.msg = "验证成功"; return "";
        });
        on("Member/sendCellphoneCodeForNewCellphone", 'T', q -> {
            if (find(users, "cellphone", q.s("cellphone")) != null) throw no("该手机号已被绑定");
            sendCode("new", q.s("cellphone")); q.msg = "验证码已发送"; return "";
        });
        on("Member/checkCellphoneCodeForNewCellphone", 'T', q -> {
            if (q.u.n("phone_checked") + 1800 < now()) throw no("请先验证原手机号");
            if (!q.s("old_cellphone").equals(q.u.s("cellphone"))) throw no("原手机号不正确");
            if (find(users, "cellphone", q.s("cellphone")) != null) throw no("该手机号已被绑定");
            checkCode("new", q.s("cellphone"), q.s("cellphone_code"));
            q.u.put("cellphone", q.s("cellphone")); q.u.remove("phone_checked"); q.msg = "手机号修改成功，请重新登录"; return "";
        });
        on("Member/sendCellphoneCodeForUpdateDealPasswd", 'U', q -> { sendCode("deal", q.u.s("cellphone")); q.msg = "验证码已发送"; return ""; });
        on("Member/updateDealPasswd", 'U', q -> {
            if (!q.s("deal_passwd").matches("\\d{6}")) throw no("支付密码须为6位数字");
            checkCode("deal", q.u.s("cellphone"), q.s("cellphone_code"));
            q.u.put("deal", q.s("deal_passwd")); q.msg = "支付密码设置成功"; return "";
        });
        on("Member/getAddressList_A", 'T', q -> page(mine(addresses, q.u), q, "page").stream().map(this::addressBean).collect(Collectors.toList()));
        on("Member/addAddress_A", 'T', q -> { saveAddress(q, m("id", id(), "user", q.u.s("id")), "cn_id_front", "cn_id_bg"); q.msg = "添加成功"; return ""; });
        on("Member/updateOrdersAddress_A", 'T', q -> { saveAddress(q, address(q, q.s("address_id")), "cn_front", "cn_bg"); q.msg = "修改成功"; return ""; });
        on("Member/setDefaultAddress", 'T', q -> { setDefault(q.u, address(q, q.s("address_id"))); q.msg = "设置成功"; return ""; });
        on("Member/deleteAddress", 'T', q -> { addresses.remove(address(q, q.s("address_id"))); q.msg = "删除成功"; return ""; });
        on("Member/addressResolve", '-', q -> parseAddress(q.need("text", "地址")));
        on("Member/getInviteRecord", 'K', q -> invites(find(users, "id", q.s("user_id")), q));
        on("Member/addFeedBack", 'T', q -> {
            String c = q.need("content", "反馈内容");
            if (c.length() > 120) throw no("反馈内容不能超过120字");
            feedback.add(0, m("user", q.u.s("id"), "title", q.s("title"), "content", c, "contact", q.s("contact"), "time", now(), "reply", ""));
            q.msg = "提交成功，感谢您的反馈"; return "";
        });
        on("Member/getFeedBackList", 'T', q -> page(mine(feedback, q.u), q, "page").stream().map(f -> m("title", f.s("title"),
                "content", f.s("content"), "is_reply", f.s("reply").isEmpty() ? "0" : "1", "reply", f.s("reply"),
                "feedback_time", f.s("time"))).collect(Collectors.toList()));
        on("Member/getMessageCategoryList", 'T', q -> {
            String[] keys = {"goods_message", "orders_message", "admin_message"};
            Rec r = new Rec();
            for (int t = 1; t <= 3; t++) r.put(keys[t - 1], m("read_status", unread(q.u, "" + t) ? "1" : "0", "message_info",
                    msgs(q.u, "" + t).stream().map(x -> m("send_time", x.s("time"), "content", x.s("content"))).collect(Collectors.toList())));
            return r;
        });
        on("Member/getMessageByMessageType", 'T', q -> {
            q.u.r("read").put(q.s("message_type"), now());
            return page(msgs(q.u, q.s("message_type")), q, "page").stream().map(x -> m("send_time", x.s("time"), "title", x.s("title"),
                    "content", x.s("content"))).collect(Collectors.toList());
        });
    }

    Rec balance(Rec u) {
        long week = now() - 7 * 86400, month = now() - 30 * 86400;
        List<Rec> earn = mine(ledger, u).stream().filter(x -> x.s("type").equals("5")).collect(Collectors.toList());
        Rec r = m("balance", money(u.n("balance")), "frozen_money", money(u.n("frozen")),
                "nonpay", (int) mine(orders, u).stream().filter(o -> o.s("status").equals("1")).count(),
                "uplevel", upLevel(u), "giftrecord", u.s("gifts"),
                "user_info", List.of(m("level", u.s("level"), "level_name", levelName(u), "token", u.s("token"))));
        String[] names = {"all", "week", "month"};
        long[] from = {0, week, month};
        for (int i = 0; i < 3; i++) {
            long f = from[i];
            List<Rec> in = earn.stream().filter(x -> x.n("time") >= f).collect(Collectors.toList());
            r.put(names[i] + "_money", money(in.stream().mapToLong(x -> x.n("money")).sum()));
            r.put(names[i] + "_count", String.valueOf(invited(u, f, Long.MAX_VALUE)));
        }
        return r;
    }

    /** How many users u invited registered from {@code from} until before {@code to}. */
    long invited(Rec u, long from, long to) {
        return users.stream().filter(x -> x.s("inviter").equals(u.s("id")) && x.n("reg") >= from && x.n("reg") < to).count();
    }

    List<Rec> msgs(Rec u, String type) {
        List<Rec> l = new ArrayList<>(messages);
        Collections.reverse(l);
        return l.stream().filter(x -> x.s("type").equals(type) && (x.s("user").isEmpty() || x.s("user").equals(u.s("id"))) && x.n("time") <= now())
                .sorted((a, b) -> Long.compare(b.n("time"), a.n("time"))).collect(Collectors.toList());
    }

    boolean unread(Rec u, String type) { long r = u.r("read").n(type); return msgs(u, type).stream().anyMatch(x -> x.n("time") > r); }

    void message(Rec u, String type, String title, String content) {
        messages.add(m("user", u.s("id"), "type", type, "title", title, "content", content, "time", now()));
    }

    Rec parseAddress(String text) {
        Rec r = m("name", "", "mobile", "", "province_id", "", "province_name", "", "city_id", "", "city_name", "", "county_id", "", "county_name", "", "detail", "");
        StringBuilder rest = new StringBuilder();
        for (String part : text.split("[\\s,，;；]+")) {
            if (part.matches("1\\d{10}")) { r.put("mobile", part); continue; }
            String left = part;
            for (Rec p : seed.l("regions")) {
                String pn = p.s("name").replaceAll("[省市]$", "");
                if (!left.startsWith(pn)) continue;
                r.with("province_id", p.s("id"), "province_name", p.s("name"));
                left = left.substring(left.startsWith(p.s("name")) ? p.s("name").length() : pn.length());
                for (Rec c : p.l("cities")) {
                    String cn = c.s("name").replaceAll("市$", "");
                    if (left.startsWith(cn)) { r.with("city_id", c.s("id"), "city_name", c.s("name")); left = left.substring(left.startsWith(c.s("name")) ? c.s("name").length() : cn.length()); }
                    else if (p.l("cities").size() == 1) r.with("city_id", c.s("id"), "city_name", c.s("name"));
                    else continue;
                    for (Rec a : c.l("areas")) if (left.startsWith(a.s("name"))) { r.with("county_id", a.s("id"), "county_name", a.s("name")); left = left.substring(a.s("name").length()); }
                    break;
                }
            }
            if (left.equals(part) && r.s("name").isEmpty() && part.length() <= 4) r.put("name", part);
            else rest.append(left);
        }
        return r.with("detail", rest.toString());
    }

    Rec invites(Rec u, Req q) {
        if (u == null) throw no("用户不存在");
        Rec f = find(users, "id", u.s("inviter"));
        List<Rec> kids = users.stream().filter(x -> x.s("inviter").equals(u.s("id"))).collect(Collectors.toList());
        List<Rec> team = team(u);
        long sell = orders.stream().filter(o -> o.n("pay") > 0 && team.stream().anyMatch(t -> t.s("id").equals(o.s("user")))).mapToLong(o -> o.n("total")).sum();
        return m("fid_user", f == null ? m("nickname", "", "cellphone", "", "photo", "", "level", "") : m("nickname", f.s("nickname"),
                        "cellphone", f.s("cellphone"), "photo", f.s("photo"), "level", f.s("level")),
                "level_info", m("all_dic_people", String.valueOf(kids.size()),
                        "all_yc_people", String.valueOf(kids.stream().filter(x -> num(x.s("level")) >= 3).count()),
                        "all_team_money", money(sell), "all_team_people", String.valueOf(team.size()), "upgrade_condition", seed.r("partner_condition")),
                "child_user", page(kids, q, "page").stream().map(x -> m("auto_id", x.s("id"), "nickname", x.s("nickname"), "cellphone", x.s("cellphone"),
                        "photo", x.s("photo"), "level", x.s("level"), "all_team_people", String.valueOf(team(x).size()))).collect(Collectors.toList()));
    }

    List<Rec> team(Rec u) {
        List<Rec> all = new ArrayList<>();
        for (Rec x : users) if (x.s("inviter").equals(u.s("id"))) { all.add(x); all.addAll(team(x)); }
        return all;
    }

    // ------------------------------------------------------------------ catalogue

    String pic(String base, String name) { return name.startsWith("http") ? name : base + "img/" + name + ".png"; }
    String fileUrl(String base, String urlOrKey) { String k = urlOrKey.substring(urlOrKey.lastIndexOf('/') + 1); return uploads.containsKey(k) ? base + "upload/" + k : urlOrKey; }
    List<String> pics(Rec x, String key, String base) { return x.strs(key).stream().map(n -> pic(base, n)).collect(Collectors.toList()); }
    List<Rec> kids(Rec g) { return g.l("children"); }
    Rec cheapest(Rec g) {
        return kids(g).stream().min(Comparator.comparing((Rec c) -> c.n("stock") == 0).thenComparing(c -> cents(c.s("price")))).get();
    }
    long stock(Rec g) { return kids(g).stream().mapToLong(c -> c.n("stock")).sum(); }
    long sold(String gid) {
        return orders.stream().filter(o -> o.n("pay") > 0).flatMap(o -> o.l("lines").stream()).filter(l -> l.s("goods").equals(gid)).mapToLong(l -> l.n("qty")).sum();
    }
    Rec sku(String id) {
        Rec c = skus.get(id);
        if (c == null && goods.containsKey(id)) c = cheapest(goods.get(id));
        if (c == null) throw no("商品不存在或已下架");
        return c;
    }
    String skuName(Rec c) { return goods.get(c.s("goods")).s("name"); }
    List<Rec> attrs(Rec c, String k, String v, boolean listed) {
        List<Rec> l = new ArrayList<>();
        c.r("attr").forEach((a, b) -> l.add(m(k, a, v, listed ? List.of(m("content", b)) : b)));
        return l;
    }
    boolean inShop(Rec u, String gid) { return u != null && shopGoods.stream().anyMatch(s -> s.s("user").equals(u.s("id")) && s.s("goods").equals(gid)); }
    String mailName(Rec g) { return seed.r("mail_types").s(g.s("mail_type")); }

    Rec item(Rec g, Rec u, String base) {
        Rec c = cheapest(g);
        return m("id", g.s("id"), "auto_id", g.s("id"), "pic", pics(g, "pics", base), "ismygoods", inShop(u, g.s("id")) ? 1 : 0,
                "total_store", String.valueOf(stock(g)), "minPriceGoods", m("auto_id", c.s("id"), "goods_name", g.s("name"),
                        "user_price", c.s("price"), "shoppe", g.s("shoppe"), "market_price", c.s("price"), "sn", "SN" + c.s("id"),
                        "wholesale_price", c.s("price"), "mail_type", g.s("mail_type"), "mail_type_name", mailName(g), "earn_money", g.s("earn"),
                        "attr", attrs(c, "attr_name", "attr_content", true)));
    }

    Rec goodsList(Req q, Predicate<Rec> f) {
        Comparator<Rec> by;
        switch (q.s("status")) {
            case "2": by = Comparator.comparing((Rec g) -> -sold(g.s("id"))); break;
            case "3": by = Comparator.comparing((Rec g) -> -g.n("added")); break;
            case "4": by = Comparator.comparing((Rec g) -> cents(cheapest(g).s("price"))); break;
            case "5": by = Comparator.comparing((Rec g) -> -cents(cheapest(g).s("price"))); break;
            default: by = Comparator.comparing((Rec g) -> 0);
        }
        List<Rec> l = goods.values().stream().filter(f).sorted(by).collect(Collectors.toList());
        return m("data", page(l, q, "page").stream().map(g -> item(g, q.u, q.base)).collect(Collectors.toList()));
    }

    void catalogue() {
        on("GoodsPublic/startAd", '-', q -> seed.strs("start_ads").stream().map(n -> m("ad_pic", pic(q.base, n))).collect(Collectors.toList()));
        on("GoodsPublic/indexAd", '-', q -> seed.l("banners").stream().map(b -> m("ad_pic", pic(q.base, b.s("pic")), "ad_link",
                b.s("link").startsWith("/") ? q.base + b.s("link").substring(1) : b.s("link"), "ad_alt", b.s("alt"))).collect(Collectors.toList()));
        on("GoodsPublic/indexPage", 'T', this::home);
        on("GoodsPublic/indexMultipleAttrPage", '-', this::home);
        on("GoodsPublic/getAllCategoryList", '-', q -> seed.l("categories").stream().map(a -> m("label", a.s("label"), "children",
                a.l("children").stream().map(b -> m("label", b.s("label"), "children", b.l("children").stream().map(c -> m("label", c.s("label"),
                        "value", c.s("value"), "category_pic", pic(q.base, c.s("pic")))).collect(Collectors.toList()))).collect(Collectors.toList())))
                .collect(Collectors.toList()));
        on("GoodsPublic/getOnSellGoodsListByGroupId,GoodsPublic/getOnSellMultipleAttrGoodsListByGroupId_A", 'o',
                q -> goodsList(q, g -> g.strs("groups").contains(q.s("group_id"))));
        on("GoodsPublic/getOnSellGoodsListByCategoryId_A", 'o', q -> goodsList(q, g -> g.s("category").equals(q.s("category_id"))));
        on("GoodsPublic/getOnSellGoodsListByBrandId_A", 'o', q -> goodsList(q, g -> g.s("brand").equals(q.s("brand_id"))));
        on("GoodsPublic/searchGoodsMultipleAttr", 'o', q -> {
            String k = q.s("key_word").trim().toLowerCase();
            return goodsList(q, g -> !g.s("gift").isEmpty() ? false : (g.s("name") + seed.r("brands").s(g.s("brand"))).toLowerCase().contains(k));
        });
        on("GoodsPublic/getGoodsDetail", 'u', q -> {
            Rec g = goods.containsKey(q.s("goods_id")) ? goods.get(q.s("goods_id")) : goods.get(sku(q.s("goods_id")).s("goods")), c = cheapest(g);
            return m("auto_id", g.s("id"), "goods_name", g.s("name"), "album", pics(g, "pics", q.base), "app_detail", pics(g, "details", q.base),
                    "ismygoods", inShop(q.u, g.s("id")) ? 1 : 0, "total_store", String.valueOf(stock(g)), "deal_nums", String.valueOf(sold(g.s("id"))),
                    "minPriceGoods", m("auto_id", c.s("id"), "goods_name", g.s("name"), "user_price", c.s("price"), "earn_money", g.s("earn"),
                            "market_price", c.s("price"), "shoppe", g.s("shoppe")),
                    "childGoodsList", kids(g).stream().map(k -> m("auto_id", k.s("id"), "goods_name", g.s("name") + " " + String.join(" ",
                                    k.r("attr").values().stream().map(Object::toString).collect(Collectors.toList())), "user_price", k.s("price"),
                            "shoppe", g.s("shoppe"), "mail_type_name", mailName(g), "total_store", k.s("stock"), "selected", false,
                            "attr", attrs(k, "attrname", "value", true))).collect(Collectors.toList()));
        });
        on("GoodsPublic/getArticleListByGoodsId", '-', q -> page(articles.stream().filter(a -> a.s("goods").equals(q.s("goods_id"))).collect(Collectors.toList()), q, "page")
                .stream().map(a -> m("article_name", a.s("title"), "article_content", a.s("content"), "pic_url", String.join(",", pics(a, "pics", q.base))))
                .collect(Collectors.toList()));
    }

    Rec home(Req q) {
        return m("data", page(seed.l("groups"), q, "page").stream().map(gr -> {
            List<Rec> l = goods.values().stream().filter(g -> g.strs("groups").contains(gr.s("id"))).collect(Collectors.toList());
            return m("auto_id", gr.s("id"), "group_name", gr.s("name"), "group_pic", pic(q.base, gr.s("pic")), "alt", gr.s("alt"),
                    "end_time", String.valueOf(t0 + gr.n("end")), "public_time", String.valueOf(t0), "goods_number", String.valueOf(l.size()), "itemType", -1,
                    "goods_list", l.stream().map(g -> m("main_pic", pic(q.base, g.strs("pics").get(0)), "price", cheapest(g).s("price"),
                            "goods_name", g.s("name"), "shoppe", g.s("shoppe"))).collect(Collectors.toList()));
        }).collect(Collectors.toList()));
    }

    // ------------------------------------------------------------------ cart, orders, payment, refunds

    Rec cartLine(Rec u, String sku) { return mine(cart, u).stream().filter(c -> c.s("sku").equals(sku)).findFirst().orElse(null); }

    /** Priced lines of a prospective order; price = seckill price when a session is given. */
    List<Rec> priceLines(List<Rec> wanted, Rec session) {
        List<Rec> lines = new ArrayList<>();
        for (Rec w : wanted) {
            Rec c = sku(w.s("goods_id"));
            long qty = num(w.s("goods_number").replaceAll("\\.0$", ""));
            if (qty < 1) throw no("购买数量不正确");
            long price = cents(c.s("price")), left = c.n("stock");
            if (session != null) {
                Rec x = find(session.l("goods"), "sku", c.s("id"));
                if (x == null) throw no("该商品不在本场秒杀中");
                price = cents(x.s("price")); left = Math.min(left, x.n("stock"));
            }
            if (left < qty) throw no(skuName(c) + " 库存不足");
            lines.add(m("sku", c.s("id"), "goods", c.s("goods"), "price", price, "qty", qty, "attr", c.r("attr")));
        }
        if (lines.isEmpty()) throw no("请选择商品");
        return lines;
    }

    List<Rec> goodsJson(Req q) {
        List<Rec> l = new ArrayList<>();
        for (Object o : new Gson().fromJson(q.need("goods_json", "商品"), List.class)) l.add(conv(o));
        return l;
    }

    List<Rec> usableCoupons(Rec u, long amount) {
        return mine(coupons, u).stream().filter(c -> c.s("order").isEmpty() && c.n("end") > now()
                && cents(find(seed.l("coupons"), "id", c.s("tpl")).s("min")) <= amount).collect(Collectors.toList());
    }

    long save(Rec coupon, long amount) {
        Rec t = find(seed.l("coupons"), "id", coupon.s("tpl"));
        return t.s("type").equals("1") ? Math.min(amount, cents(t.s("derate"))) : amount - Math.round(amount * Double.parseDouble(t.s("discount")));
    }

    Rec coupon(Rec u, String id, long amount) {
        if (id.isEmpty() || id.equals("-1") || id.equals("0")) return null;
        Rec c = find(usableCoupons(u, amount), "id", id);
        if (c == null) throw no("该优惠券不可用");
        return c;
    }

    Rec preOrder(Req q, List<Rec> lines, Rec coupon, boolean offerCoupons) {
        long sum = lines.stream().mapToLong(l -> l.n("price") * l.n("qty")).sum(), save = coupon == null ? 0 : save(coupon, sum), freight = cents(seed.s("freight"));
        boolean gift = lines.stream().anyMatch(l -> !goods.get(l.s("goods")).s("gift").isEmpty());
        return m("goods_list", lines.stream().map(l -> {
                    Rec g = goods.get(l.s("goods"));
                    return m("auto_id", l.s("sku"), "goods_id", g.s("id"), "goods_name", g.s("name"), "goods_pic", pic(q.base, g.strs("pics").get(0)),
                            "user_price", money(l.n("price")), "goods_number", l.s("qty"), "mail_type", g.s("mail_type"), "mail_type_name", mailName(g),
                            "attr", attrs(l, "attr_name", "value", false));
                }).collect(Collectors.toList()),
                "goods_price", money(sum), "freight", money(freight), "coupon_id", coupon == null ? "-1" : coupon.s("id"),
                "coupon_save_money", money(save), "total_price", money(sum - save + freight), "balance", money(q.u.n("balance")),
                "is_gift", gift ? "1" : "0", "need_idcard", lines.stream().anyMatch(l -> num(goods.get(l.s("goods")).s("mail_type")) >= 3) ? "1" : "0",
                "available_coupon", !offerCoupons ? List.of() : usableCoupons(q.u, sum).stream().map(c -> {
                    Rec t = find(seed.l("coupons"), "id", c.s("tpl"));
                    return m("coupon_name", t.s("name"), "distribute_id", c.s("id"), "coupon_type", t.s("type"), "derate", t.s("derate"),
                            "discount", t.s("discount"), "image_normal", pic(q.base, t.s("pic")), "end_time", c.s("end"));
                }).collect(Collectors.toList()));
    }

    Rec session(String id, boolean running) {
        Rec s = find(sessions, "id", id);
        if (s == null) throw no("秒杀活动不存在");
        if (running && (s.n("start") > now() || s.n("end") <= now())) throw no(s.n("start") > now() ? "秒杀尚未开始" : "秒杀已结束");
        return s;
    }

    Rec newOrder(Rec u, Rec addr, List<Rec> lines, Rec coupon, Rec session, String kind) {
        long sum = lines.stream().mapToLong(l -> l.n("price") * l.n("qty")).sum(), save = coupon == null ? 0 : save(coupon, sum);
        long freight = kind.equals("activity") ? 0 : cents(seed.s("freight"));
        String id = id();
        Rec o = m("id", id, "user", u.s("id"), "sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id, "lines", lines,
                "goods_price", sum, "save", save, "freight", freight, "total", sum - save + freight, "status", "1", "create", now(), "pay", 0L,
                "kind", kind, "coupon", coupon == null ? "" : coupon.s("id"), "activity", session == null ? "" : session.s("id"),
                "consignee", addr.s("consignee"), "cellphone", addr.s("cellphone"), "address", regionName(addr.s("province")) + regionName(addr.s("city"))
                        + regionName(addr.s("areas")) + " " + addr.s("addr"));
        int level = lines.stream().mapToInt(l -> num(goods.get(l.s("goods")).s("gift"))).max().orElse(0);
        if (level > 0) o.put("level", String.valueOf(level));
        for (Rec l : lines) {
            Rec c = skus.get(l.s("sku"));
            c.put("stock", c.n("stock") - l.n("qty"));
            if (session != null) { Rec x = find(session.l("goods"), "sku", l.s("sku")); x.put("stock", x.n("stock") - l.n("qty")); }
            Rec line = cartLine(u, l.s("sku"));
            if (line != null) cart.remove(line);
        }
        if (coupon != null) coupon.put("order", id);
        orders.add(0, o);
        message(u, "2", "订单已提交", "您的订单 " + o.s("sn") + " 已提交，请尽快完成支付。");
        return o;
    }

    /**
     * The WeChat part here does not come from WeChat Pay. The app id is fixed placeholder text,
     * partnerid and prepay_id are empty, and sign is an upper-cased MD5 of sn, nonce and
     * timestamp. No WeChat order lies behind these fields. A real WeChat Pay unified order returns
     * a prepay_id, and the app's payment request needs it. Orders only become paid here through
     * Member/balance_pay or, for the activity gift, a direct call to pay.
     */
    Rec payInfo(Rec o) {
        Rec u = find(users, "id", o.s("user"));
        String nonce = UUID.randomUUID().toString().replace("-", ""), ts = String.valueOf(now());
        return m("orders_id", o.s("id"), "sn", o.s("sn"), "total_price", money(o.n("total")), "balance", money(u.n("balance")),
                "unified", List.of(m("appid", "YOUR_WECHAT_APP_ID", "partnerid", "", "prepay_id", "", "wxpackage", "Sign=WXPay",
                        "noncestr", nonce, "timestamp", ts, "sign", MD5.encode(o.s("sn") + nonce + ts).toUpperCase())));
    }

    void pay(Rec o) {
        Rec u = find(users, "id", o.s("user"));
        o.with("status", "2", "pay", now(), "pay_sn", "B" + o.s("sn"));
        if (!o.s("level").isEmpty()) {
            if (num(o.s("level")) > num(u.s("level"))) u.put("level", o.s("level"));
            u.put("gifts", u.n("gifts") + 1);
        }
        Rec inviter = find(users, "id", u.s("inviter"));
        long earn = o.l("lines").stream().mapToLong(l -> cents(goods.get(l.s("goods")).s("earn")) * l.n("qty")).sum();
        if (inviter != null && num(inviter.s("level")) >= 3 && earn > 0 && o.n("total") > 0) {
            inviter.put("balance", inviter.n("balance") + earn);
            ledger.add(0, m("user", inviter.s("id"), "type", "5", "name", "推广佣金", "symbol", "+", "money", earn, "time", now(), "from", u.s("nickname")));
        }
        message(u, "2", "订单支付成功", "您的订单 " + o.s("sn") + " 已支付成功，我们将尽快为您发货。");
    }

    Rec order(Req q, String id) {
        Rec o = find(mine(orders, q.u), "id", id);
        if (o == null) throw no("订单不存在");
        return o;
    }

    static final Map<String, String> STATUS = Map.of("1", "待付款", "2", "待发货", "3", "待收货", "5", "已完成", "6", "售后中", "7", "已关闭");

    String expressUrl(Rec o, String base) { return o.n("ship") == 0 ? "" : base + "express.html?sn=" + o.s("sn"); }

    List<Rec> orderLines(Rec o, String base) {
        return o.l("lines").stream().map(l -> {
            Rec g = goods.get(l.s("goods"));
            return m("orders_id", o.s("id"), "goods_id", l.s("sku"), "goods_pic", pic(base, g.strs("pics").get(0)), "goods_name", g.s("name"),
                    "goods_price", money(l.n("price")), "goods_number", l.s("qty"), "attr", attrs(l, "attr", "attrvalue", false));
        }).collect(Collectors.toList());
    }

    Rec refundOf(Rec o) { return o.s("refund").isEmpty() ? null : find(refunds, "id", o.s("refund")); }

    List<Rec> traces(Rec o) {
        List<Rec> t = new ArrayList<>();
        t.add(m("acceptStation", "订单已提交", "acceptTime", fmt(o.n("create"))));
        if (o.n("pay") > 0) t.add(m("acceptStation", "订单已支付，等待商家发货", "acceptTime", fmt(o.n("pay"))));
        if (o.n("ship") > 0) t.add(m("acceptStation", "商家已发货，" + o.s("express"), "acceptTime", fmt(o.n("ship"))));
        if (o.n("finish") > 0) t.add(m("acceptStation", "已签收", "acceptTime", fmt(o.n("finish"))));
        return t;
    }

    Rec refund(Req q, String id) {
        Rec r = find(mine(refunds, q.u), "id", id);
        if (r == null) throw no("售后申请不存在");
        return r;
    }

    Rec applyRefund(Req q, String kind, String... allowed) {
        Rec o = order(q, q.s("orders_id"));
        if (!Arrays.asList(allowed).contains(o.s("status"))) throw no("该订单当前不能申请" + (kind.equals("orders") ? "退款" : "退货"));
        Rec r = m("id", id(), "user", q.u.s("id"), "order", o.s("id"), "kind", kind, "describes", q.need("describes", "退款原因"),
                "reason", q.s("reason"), "money", o.n("total"), "status", "1", "apply", now(), "t", now(), "reply", "");
        refunds.add(r);
        o.with("prev", o.s("status"), "status", "6", "refund", r.s("id"));
        q.msg = "提交成功";
        return r;
    }

    void buying() {
        on("Member/getShoppingCardGoodsList", 'T', q -> mine(cart, q.u).stream().map(c -> {
            Rec k = skus.get(c.s("sku")), g = goods.get(k.s("goods"));
            return m("goods_id", k.s("id"), "goods_name", g.s("name"), "user_price", k.s("price"), "goods_number", c.s("qty"),
                    "main_pic", pic(q.base, g.strs("pics").get(0)), "total_store", k.s("stock"), "attr", attrs(k, "attr_name", "value", false));
        }).collect(Collectors.toList()));
        on("Member/addGoodsToShoppingCard", 'T', q -> {
            Rec k = sku(q.s("goods_id")), line = cartLine(q.u, k.s("id"));
            long n = Math.max(1, num(q.s("goods_number"))), have = line == null ? 0 : line.n("qty");
            if (have + n > k.n("stock")) throw no("库存不足");
            if (line == null) cart.add(m("user", q.u.s("id"), "sku", k.s("id"), "qty", n)); else line.put("qty", have + n);
            q.msg = "已加入购物车";
            return m("goods_number", String.valueOf(mine(cart, q.u).stream().mapToLong(c -> c.n("qty")).sum()));
        });
        on("Member/updateShoppingCardGoodsNumber", 'T', q -> {
            Rec line = cartLine(q.u, q.s("goods_id"));
            if (line == null) throw no("购物车中没有该商品");
            int n = num(q.s("number"));
            if (n < 1 || n > 99) throw no("数量须在1到99之间");
            if (n > skus.get(line.s("sku")).n("stock")) throw no("库存不足");
            line.put("qty", (long) n); return "";
        });
        on("Member/deleteGoodsFromShoppingCard", 'T', q -> {
            if (!cart.remove(cartLine(q.u, q.s("goods_id")))) throw no("购物车中没有该商品");
            q.msg = "已删除"; return "";
        });
        on("Member/getPreOrderGoodsListFromDetail", 'T', q -> {
            List<Rec> lines = priceLines(goodsJson(q), null);
            long sum = lines.stream().mapToLong(l -> l.n("price") * l.n("qty")).sum();
            return preOrder(q, lines, coupon(q.u, q.s("coupon_id"), sum), true);
        });
        on("Member/getPreOrderActivitygoodsFromDetail", 'U', q -> preOrder(q, priceLines(List.of(m("goods_id", q.s("goods_id"), "goods_number", "1")),
                session(q.s("activity_id"), true)), null, false));
        on("Member/createOrder", 'T', q -> {
            Rec addr = address(q, q.s("address_id")), s = q.s("activity_id").isEmpty() ? null : session(q.s("activity_id"), true);
            List<Rec> lines = priceLines(goodsJson(q), s);
            boolean cross = lines.stream().anyMatch(l -> num(goods.get(l.s("goods")).s("mail_type")) >= 3);
            if (cross && q.s("cn_id").isEmpty() && addr.s("cn_id").isEmpty()) throw no("跨境商品需要填写收货人身份证号");
            Rec c = s == null ? coupon(q.u, q.s("coupon_id"), lines.stream().mapToLong(l -> l.n("price") * l.n("qty")).sum()) : null;
            Rec o = newOrder(q.u, addr, lines, c, s, s == null ? "" : "seckill");
            o.with("note", q.s("note"), "cn_id", q.s("cn_id").isEmpty() ? addr.s("cn_id") : q.s("cn_id"));
            q.msg = "下单成功";
            Rec pay = payInfo(o);
            if (s == null) return pay;
            // MMService.seckillOrder reads a seckill order's data as the WeChat data itself; the order fields ride along.
            Rec w = pay.l("unified").get(0);
            w.putAll(pay); w.remove("unified");
            return w;
        });
        on("Member/createUserUpgrade", 'T', q -> {
            Rec addr = address(q, q.s("address_id"));
            Rec o = newOrder(q.u, addr, priceLines(List.of(m("goods_id", q.s("goods_id"), "goods_number", "1")), null), null, null, "upgrade");
            o.put("level", q.s("new_level_id")); q.msg = "下单成功"; return payInfo(o);
        });
        on("Member/getOrdersList", 'T', q -> {
            Predicate<Rec> f;
            switch (q.s("condition")) {
                case "wait_pay": f = o -> o.s("status").equals("1"); break;
                case "wait_send": f = o -> o.s("status").equals("2"); break;
                case "wait_take": f = o -> o.s("status").matches("[34]"); break;
                case "after_sell": f = o -> !o.s("refund").isEmpty(); break;
                default: f = o -> true;
            }
            return page(mine(orders, q.u).stream().filter(f).collect(Collectors.toList()), q, "page").stream().map(o -> {
                Rec r = refundOf(o);
                return m("order_id", o.s("id"), "sn", o.s("sn"), "create_time", fmt(o.n("create")), "status_name", STATUS.get(o.s("status")),
                        "cost", money(o.n("total")), "now_status", o.s("status"), "is_wx_order", "0", "refund_status", r == null ? 0 : num(r.s("status")),
                        "refund_id", r == null ? "" : r.s("id"), "express_url", expressUrl(o, q.base), "goods_list", orderLines(o, q.base));
            }).collect(Collectors.toList());
        });
        on("Member/getOrdersDetailById", 'T', q -> {
            Rec o = order(q, q.s("orders_id"));
            return m("order_id", o.s("id"), "status_name", STATUS.get(o.s("status")), "create_time", fmt(o.n("create")), "consignee", o.s("consignee"),
                    "cellphone", o.s("cellphone"), "address", o.s("address"), "now_status", o.s("status"), "cost", money(o.n("total")),
                    "goods_price", money(o.n("goods_price")), "freight", money(o.n("freight")), "coupon_save_money", money(o.n("save")), "sn", o.s("sn"),
                    "pay_sn", o.s("pay_sn"), "pay_time", fmt(o.n("pay")), "express", o.s("express"), "express_url", expressUrl(o, q.base),
                    "goods_list", orderLines(o, q.base));
        });
        on("Member/getRePayOrdersInfo", 'T', q -> {
            Rec o = order(q, q.s("orders_id"));
            if (!o.s("status").equals("1")) throw no("该订单不是待付款订单");
            return payInfo(o);
        });
        on("Member/balance_pay", '-', q -> {
            Rec o = find(orders, "sn", q.s("sn"));
            if (o == null) throw no("订单不存在");
            if (!o.s("status").equals("1")) throw no("该订单已支付或已关闭");
            Rec u = find(users, "id", o.s("user"));
            if (u.s("deal").isEmpty()) throw no("请先设置支付密码");
            if (!u.s("deal").equals(q.s("deal_passwd"))) throw no("支付密码错误");
            if (u.n("balance") < o.n("total")) throw no("余额不足");
            u.put("balance", u.n("balance") - o.n("total"));
            ledger.add(0, m("user", u.s("id"), "type", "3", "name", "余额支付", "symbol", "-", "money", o.n("total"), "time", now(), "from", ""));
            pay(o); q.msg = "支付成功"; return "";
        });
        on("Member/makeSureOrders", 'U', q -> {
            Rec o = order(q, q.s("orders_id"));
            if (!o.s("status").matches("[34]")) throw no("该订单尚未发货");
            o.with("status", "5", "finish", now()); q.msg = "已确认收货"; return "";
        });
        on("Member/queryLogistics", 'T', q -> m("traces", traces(order(q, q.s("orders_id")))));
        on("Member/addReFundRecordForOrders", 'T', q -> { applyRefund(q, "orders", "2"); return ""; });
        on("Member/addReFundRecordForGoods", 'T', q -> {
            Rec r = applyRefund(q, "goods", "3", "4", "5");
            r.put("images", ((List<?>) q.p.getOrDefault("image", List.of())).size()); return "";
        });
        on("Member/getRefundDetail", 'T', q -> {
            Rec r = refund(q, q.s("refund_id")), o = find(orders, "id", r.s("order"));
            return m("refund_id", r.s("id"), "sn", o.s("sn"), "apply_time", r.s("apply"), "refund_money", money(r.n("money")), "now_status", r.s("status"),
                    "describes", r.s("describes"), "reason", r.s("reason"), "reply_content", r.s("reply"),
                    "mail_address", r.s("status").equals("4") ? seed.s("return_address") : "");
        });
        on("Member/cancelRefund", 'T', q -> {
            Rec r = refund(q, q.s("refund_id")), o = find(orders, "id", r.s("order"));
            if (!r.s("status").equals("1")) throw no("平台已处理该申请，不能取消");
            refunds.remove(r); o.with("status", o.s("prev"), "refund", ""); q.msg = "已取消申请"; return "";
        });
        on("Member/setRefundGoodsExpressId", 'T', q -> {
            Rec r = refund(q, q.s("refund_id")), co = find(seed.l("logistics"), "id", q.s("logistics"));
            if (!r.s("status").equals("4")) throw no("当前不需要填写退货物流");
            if (co == null) throw no("请选择物流公司");
            r.with("express", q.need("express", "快递单号"), "logistics", co.s("name"), "status", "5", "t", now()); q.msg = "提交成功"; return "";
        });
        on("Member/getLogisticsList", 'T', q -> page(seed.l("logistics"), q, "page").stream().map(x -> m("id", x.s("id"), "company_name", x.s("name"),
                "logo", pic(q.base, x.s("logo")))).collect(Collectors.toList()));
        on("Member/getUserUpgradeOrderInfo", 'T', q -> page(mine(orders, q.u).stream().filter(o -> !o.s("level").isEmpty() && o.n("pay") > 0)
                .collect(Collectors.toList()), q, "page").stream().map(o -> {
            Rec g = goods.get(o.l("lines").get(0).s("goods"));
            return m("goods_name", g.s("name"), "total_fee", money(o.n("total")), "add_time", o.s("pay"), "main_pic", pic(q.base, g.strs("pics").get(0)),
                    "express_url", expressUrl(o, q.base));
        }).collect(Collectors.toList()));
    }

    /** The platform's side: ships paid orders, handles refunds and withdrawals, reminds of seckill sessions. */
    void tick() {
        long t = now() - delay;
        for (Rec o : orders) if (o.s("status").equals("2") && o.n("pay") <= t) {
            String co = seed.l("logistics").get(0).s("name");
            o.with("status", "3", "ship", now(), "express", co + " " + "SF" + o.s("sn"));
            message(find(users, "id", o.s("user")), "2", "订单已发货", "您的订单 " + o.s("sn") + " 已由" + co + "发出。");
        }
        for (Rec r : refunds) if (r.n("t") <= t) {
            String s = r.s("status");
            if (s.equals("1") && r.s("kind").equals("goods")) r.with("status", "4", "t", now());
            else if (s.equals("5")) r.with("status", "6", "t", now());
            else if (s.equals("1") || s.equals("6")) {
                Rec u = find(users, "id", r.s("user"));
                u.put("balance", u.n("balance") + r.n("money"));
                ledger.add(0, m("user", u.s("id"), "type", "1", "name", "订单退款", "symbol", "+", "money", r.n("money"), "time", now(), "from", ""));
                r.with("status", "2", "t", now());
                message(u, "2", "退款完成", "您的退款 " + money(r.n("money")) + " 元已退回余额。");
            }
        }
        for (Rec c : cash) if (c.s("status").equals("1") && c.n("create") <= t) {
            Rec u = find(users, "id", c.s("user"));
            u.put("frozen", u.n("frozen") - c.n("money"));
            c.put("status", "4");
        }
        for (Rec s : sessions) if (s.n("start") <= now() && !s.containsKey("reminded")) {
            s.put("reminded", true);
            for (String uid : s.strs("booked")) message(find(users, "id", uid), "1", "秒杀开始提醒", "您预约的秒杀已开始，快去抢购吧！");
        }
    }

    // ------------------------------------------------------------------ funds, coupons

    void funds() {
        on("Member/getPayMomentsListByUserId", 'T', q -> page(mine(ledger, q.u).stream().filter(x -> q.s("list_type").equals("2") ? x.s("symbol").equals("-")
                : !q.s("list_type").equals("3") || x.s("symbol").equals("+")).collect(Collectors.toList()), q, "page").stream().map(x -> m("tread_type", x.s("type"),
                "tread_type_name", x.s("name"), "update_time", x.s("time"), "symbol", x.s("symbol"), "update_money", money(x.n("money")),
                "nickname", x.s("from"))).collect(Collectors.toList()));
        on("Member/getBankList", 'T', q -> page(seed.l("banks"), q, "page").stream().map(b -> m("auto_id", b.s("id"), "bank_name", b.s("name"),
                "bank_url", pic(q.base, b.s("pic")))).collect(Collectors.toList()));
        on("Member/addCashRecord", 'T', q -> {
            long c = cents(q.need("money", "提现金额"));
            Rec bank = find(seed.l("banks"), "id", q.s("bank_id"));
            if (bank == null) throw no("请选择银行");
            if (!q.need("card_number", "银行卡号").matches("\\d{12,19}")) throw no("银行卡号不正确");
            q.need("name", "持卡人姓名");
            if (c <= 0) throw no("提现金额不正确");
            if (c > 1000000) throw no("单次提现不能超过10000元");
            if (c > q.u.n("balance")) throw no("余额不足");
            q.u.put("balance", q.u.n("balance") - c); q.u.put("frozen", q.u.n("frozen") + c);
            cash.add(0, m("user", q.u.s("id"), "bank", bank.s("name"), "card", q.s("card_number"), "name", q.s("name"), "money", c, "status", "1", "create", now()));
            ledger.add(0, m("user", q.u.s("id"), "type", "2", "name", "提现", "symbol", "-", "money", c, "time", now(), "from", ""));
            q.msg = "提现申请已提交"; return "";
        });
        on("Member/getCashRecord", 'T', q -> page(mine(cash, q.u), q, "page").stream().map(c -> m("bank_name", c.s("bank"), "card_number", c.s("card"),
                "cash_out", money(c.n("money")), "create_time", c.s("create"), "now_status", c.s("status"))).collect(Collectors.toList()));
        Map<String, Predicate<Rec>> kinds = Map.of("getCouponListByUserId", c -> c.s("order").isEmpty() && c.n("end") > now(),
                "getCouponListByUserIdUsed", c -> !c.s("order").isEmpty(), "getCouponListByUserIdExpire", c -> c.s("order").isEmpty() && c.n("end") <= now());
        kinds.forEach((a, f) -> on("Member/" + a, 'T', q -> page(mine(coupons, q.u).stream().filter(f).collect(Collectors.toList()), q, "page").stream().map(c -> {
            Rec t = find(seed.l("coupons"), "id", c.s("tpl"));
            return m("image", pic(q.base, t.s("pic")), "coupon_name", t.s("name"), "distribute_id", c.s("id"), "end_time", c.s("end"));
        }).collect(Collectors.toList())));
    }

    // ------------------------------------------------------------------ find content, comments, shop, Qiniu

    Rec findBean(Rec a, Rec author, String base) {
        Rec g = goods.get(a.s("goods"));
        String t = a.s("title"), c = a.s("content"), time = a.s("time"), look = a.s("look");
        return m("auto_id", a.s("id"), "id", a.s("id"), "article_name", t, "title", t, "article_content", c, "content", c, "article_time", time,
                "create_time", time, "pic_url", pics(a, "pics", base), "lookCount", look, "lookcount", look,
                "user_headimg", author == null ? "" : author.s("photo"), "nickname", author == null ? "" : author.s("nickname"),
                "goods_id", g == null ? "" : g.s("id"), "goods_url", g == null ? "" : pic(base, g.strs("pics").get(0)),
                "goods_name", g == null ? "" : g.s("name"), "price", g == null ? "0" : cheapest(g).s("price"));
    }

    List<Rec> findList(List<Rec> l, Req q, String pageKey) {
        String k = q.s("key_word").trim();
        return page(l.stream().filter(a -> (a.s("title") + a.s("content")).contains(k)).sorted((a, b) -> Long.compare(b.n("time"), a.n("time")))
                .collect(Collectors.toList()), q, pageKey).stream().map(a -> findBean(a, find(users, "id", a.s("user")), q.base)).collect(Collectors.toList());
    }

    Rec shopGoods(Req q, String id) {
        Rec s = find(mine(shopGoods, q.u), "id", id);
        if (s == null) throw no("店铺中没有该商品");
        return s;
    }

    void content() {
        on("Article/getArticleList", '-', q -> findList(articles, q, "page_index"));
        on("Article/addLookCount,UserArticle/addLookCount", '-', q -> {
            Rec a = find(q.s("controller").equals("Article") ? articles : posts, "id", q.s("id"));
            if (a == null) throw no("内容不存在");
            a.put("look", a.n("look") + 1); return "";
        });
        on("UserArticle/getMainArticleList", '-', q -> findList(posts, q, "page"));
        on("UserArticle/getArticleList", 'T', q -> findList(mine(posts, q.u), q, "page"));
        on("UserArticle/addArticle", 'T', q -> {
            String g = q.s("goods_id");
            if (!g.isEmpty() && !goods.containsKey(g)) throw no("商品不存在");
            List<String> pics = Arrays.stream(q.s("pic_url").split(",")).filter(x -> !x.isEmpty()).map(x -> fileUrl(q.base, x)).collect(Collectors.toList());
            posts.add(m("id", id(), "user", q.u.s("id"), "title", q.s("article_name"), "content", q.need("article_content", "内容"), "pics", pics,
                    "goods", g, "look", 0L, "time", now()));
            q.msg = "发布成功"; return "";
        });
        on("UserArticle/delArticle", 'T', q -> {
            if (!posts.remove(find(mine(posts, q.u), "id", q.s("id")))) throw no("内容不存在");
            q.msg = "删除成功"; return "";
        });
        on("Comment/commentList", '-', q -> page(comments.stream().filter(c -> c.s("article").equals(q.s("id")) && c.s("category").equals(q.s("category")))
                .collect(Collectors.toList()), q, "page").stream().map(c -> {
            Rec u = find(users, "id", c.s("user"));
            return m("auto_id", c.s("id"), "nickname", u.s("nickname"), "add_time", fmt(c.n("time")), "content", c.s("content"), "user_id", u.s("id"),
                    "photo", u.s("photo"), "cellphone", u.s("cellphone"));
        }).collect(Collectors.toList()));
        on("Comment/commentAdd", 'U', q -> {
            if (find(articles, "id", q.s("id")) == null && find(posts, "id", q.s("id")) == null) throw no("内容不存在");
            comments.add(0, m("id", id(), "user", q.u.s("id"), "article", q.s("id"), "category", q.s("category"), "content", q.need("content", "评论内容"), "time", now()));
            q.msg = "评论成功"; return "";
        });
        on("Shop/add", 'U', q -> {
            Rec g = goods.get(q.s("goods_id"));
            if (g == null) g = goods.get(sku(q.s("goods_id")).s("goods"));
            if (num(q.u.s("level")) < 3) throw no("升级为店员后才能添加商品到店铺");
            if (inShop(q.u, g.s("id"))) throw no("该商品已在您的店铺中");
            shopGoods.add(0, m("id", id(), "user", q.u.s("id"), "goods", g.s("id"), "state", "1", "add", now()));
            q.msg = "添加成功"; return "";
        });
        on("Shop/getList", 'U', q -> m("list", page(mine(shopGoods, q.u).stream().filter(s -> goods.get(s.s("goods")).s("name").contains(q.s("key_word").trim()))
                .collect(Collectors.toList()), q, "page").stream().map(s -> {
            Rec g = goods.get(s.s("goods"));
            return m("goods_id", g.s("id"), "shopgoods_id", s.s("id"), "goods_name", g.s("name"), "pic", pic(q.base, g.strs("pics").get(0)),
                    "price", cheapest(g).s("price"), "shoppe", g.s("shoppe"), "earn_money", g.s("earn"), "total_store", String.valueOf(stock(g)),
                    "deal_nums", String.valueOf(sold(g.s("id"))), "add_time", s.s("add"), "state", state(s));
        }).collect(Collectors.toList())));
        on("Shop/updateGoods", 'U', q -> {
            Rec s = shopGoods(q, q.s("id"));
            if (!q.s("state").matches("-1|0|1")) throw no("状态不正确");
            if (q.s("state").equals("-1")) shopGoods.remove(s); else s.put("state", q.s("state"));
            q.msg = q.s("state").equals("-1") ? "已删除" : q.s("state").equals("1") ? "已上架" : "已下架"; return "";
        });
        on("Shop/getUserShopCount", 'U', q -> {
            List<String> st = mine(shopGoods, q.u).stream().map(this::state).collect(Collectors.toList());
            return m("publish", String.valueOf(Collections.frequency(st, "1")), "unpublish", String.valueOf(Collections.frequency(st, "0")),
                    "selled", String.valueOf(st.stream().filter(x -> x.matches("-[23]")).count()), "all", String.valueOf(st.size()));
        });
        on("Shop/getQrCode", 'U', q -> {
            if (q.s("type").equals("2") && !goods.containsKey(q.s("id"))) throw no("商品不存在");
            return m("url", q.base + "qrcode/" + q.s("type") + "-" + q.s("id") + "-" + q.u.s("code") + ".png");
        });
        on("Common/get_qiniu_token", '-', q -> ShopServer.uploadToken());
    }

    String state(Rec s) { return stock(goods.get(s.s("goods"))) == 0 ? "-2" : s.s("state"); }

    // ------------------------------------------------------------------ seckill and the "51" activity

    Rec fiveOne(Rec u) {
        Rec a = seed.r("fiveone");
        long start = t0 + a.n("start"), end = t0 + a.n("end"), target = a.n("target");
        long invited = u == null ? 0 : invited(u, start, end);
        long claimed = u == null ? 0 : mine(orders, u).stream().filter(o -> o.s("kind").equals("activity")).count();
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
        return m("invite_num", String.valueOf(invited), "target_num", String.valueOf(target), "receiveable_nums", String.valueOf(Math.max(0, Math.min(1, invited / target) - claimed)),
                "claimed", claimed, "activity_title", a.s("title"), "activity_title_memo", a.s("memo"),
                "activity_start_date", d.format(new Date(start * 1000)), "activity_end_date", d.format(new Date(end * 1000)), "end", end);
    }

    void activities() {
        on("Activity/spikeActivityInfo", 'u', q -> sessions.stream().filter(s -> q.s("type").equals("1") ? s.n("start") <= now() && s.n("end") > now() : s.n("start") > now())
                .sorted(Comparator.comparing(s -> s.n("start"))).limit(1).map(s -> m("auto_id", s.s("id"), "start_time", s.s("start"), "end_time", s.s("end"),
                        "is_book", q.u != null && s.strs("booked").contains(q.u.s("id")) ? "1" : "0")).collect(Collectors.toList()));
        on("Activity/spikeActivityGoodsList", '-', q -> {
            Rec s = session(q.s("pid"), false);
            Map<String, List<Rec>> byGoods = new LinkedHashMap<>();
            for (Rec x : s.l("goods")) byGoods.computeIfAbsent(skus.get(x.s("sku")).s("goods"), k -> new ArrayList<>()).add(x);
            return m("list", page(new ArrayList<>(byGoods.entrySet()), q, "page").stream().map(e -> {
                Rec g = goods.get(e.getKey()), first = e.getValue().get(0);
                long left = e.getValue().stream().mapToLong(x -> Math.min(x.n("stock"), skus.get(x.s("sku")).n("stock"))).sum();
                return m("goods_id", g.s("id"), "goods_pic", pic(q.base, g.strs("pics").get(0)), "minPriceGoods", m("goods_name", g.s("name"),
                                "spike_price", first.s("price"), "shoppe", g.s("shoppe"), "book_times", String.valueOf(left),
                                "attr", attrs(skus.get(first.s("sku")), "attrname", "value", true)),
                        "childGoodsList", e.getValue().stream().map(x -> {
                            Rec k = skus.get(x.s("sku"));
                            return m("goods_id", k.s("id"), "goods_name", g.s("name"), "spike_price", x.s("price"),
                                    "book_times", String.valueOf(Math.min(x.n("stock"), k.n("stock"))), "selected", false, "attr", attrs(k, "attrname", "value", true));
                        }).collect(Collectors.toList()));
            }).collect(Collectors.toList()));
        });
        on("Activity/spikeActivityBook,Activity/spikeActivityBookCancel", 'U', q -> {
            Rec s = session(q.s("activity_id"), false);
            if (s.n("start") <= now()) throw no("秒杀已开始，无需提醒");
            List<String> b = new ArrayList<>(s.strs("booked"));
            b.remove(q.u.s("id"));
            if (q.s("action").equals("spikeActivityBook")) b.add(q.u.s("id"));
            s.put("booked", b);
            q.msg = q.s("action").equals("spikeActivityBook") ? "设置提醒成功，开抢时将通知您" : "已取消提醒"; return "";
        });
        on("Activity/getGroupList", '-', q -> page(seed.r("fiveone").strs("gifts"), q, "page").stream().map(id -> {
            Rec k = skus.get(id), g = goods.get(k.s("goods"));
            return m("fid", k.s("id"), "pic", pic(q.base, g.strs("pics").get(0)), "goods_name", g.s("name"), "shoppe", g.s("shoppe"), "total_store", k.s("stock"));
        }).collect(Collectors.toList()));
        on("Activity/activityInviteNum", 'u', q -> fiveOne(q.u));
        on("Activity/createActivityOrder", 'T', q -> {
            Rec a = fiveOne(q.u);
            if (a.n("end") <= now()) throw no("活动已结束");
            if (a.n("claimed") > 0) throw no("每人只能领取一次，您已领取过");
            if (a.n("receiveable_nums") < 1) throw no("邀请好友数未达到" + a.s("target_num") + "人");
            if (!seed.r("fiveone").strs("gifts").contains(q.s("goods_id"))) throw no("该礼品不在活动中");
            List<Rec> lines = priceLines(List.of(m("goods_id", q.s("goods_id"), "goods_number", "1")), null);
            lines.get(0).put("price", 0L);
            Rec o = newOrder(q.u, address(q, q.s("address_id")), lines, null, null, "activity");
            pay(o); q.msg = "领取成功"; return o.s("id");
        });
    }
}
