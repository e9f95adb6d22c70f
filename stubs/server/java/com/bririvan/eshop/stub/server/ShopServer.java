/*
 * Replacement of the e-shop app's shop server for this machine (test scope; the real server can't be had).
 * Listens on 127.0.0.1 and serves what the app sends and opens:
 *  - POST /api.php: form param = Base64 of DESede/ECB/PKCS5Padding over the JSON map (key DESTools.KEY), sign = md5 of the
 *    sorted key names + "YOUR_SIGN_SALT"; also the plain form of Member/getLogisticsList. Replies {data, message, status, sign}.
 *  - GET: the web pages in stubs/server/web, placeholder pictures (/img/<name>.png), QR codes (/qrcode/<type>-<id>-<code>.png:
 *    the home page's link with the invite code, as the invite page's link carries it; no goods page exists), uploaded files
 *    (/upload/<key>), parcel tracking pages (/express.html?sn=).
 *  - POST multipart/form-data to any other path: a Qiniu form upload as qiniu-android-sdk 7.3.15 sends it (fields token, key,
 *    crc32, file), answered like Qiniu ({"key","hash"} and an X-Reqid header).
 *  - POST /idcard: a plain stand-in for the outside ID-card recognition service the address screen calls; it reads
 *    nothing and answers every picture as not recognised.
 * Use: new ShopServer(port) (0 = a free port), baseUrl(), stop(); alone: main([port]) (default 8080).
 * The state lives in Shop, seeded from stubs/server/seed.json (folder: System property "eshop.server.dir", else found
 * from the working directory or the class path). SMS codes and every call are printed to stdout.
 */
package com.bririvan.eshop.stub.server;

import com.bririvan.eshop.core.tools.DESTools;
import com.bririvan.eshop.core.tools.MD5;
import com.bririvan.eshop.stub.server.Shop.Rec;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Dispatches every request in handle by method and path: POST bodies go to the fixed ID-card
 * answer, the multipart upload parser or the api decoder. GET requests get QR codes, generated
 * PNGs, stored uploads, tracking pages or files under web, with 404 for anything else and 500
 * carrying the exception text.
 */
public final class ShopServer {
    static final String SALT = "YOUR_SIGN_SALT", QINIU_AK = "eshop-local", QINIU_SK = "eshop-local-secret";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Shop shop;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Path dir;

    public ShopServer(int port) throws IOException {
        dir = home();
        shop = Shop.fromJson(new String(Files.readAllBytes(dir.resolve("seed.json")), UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { http.stop(0); pool.shutdownNow(); }
    /** The code last texted for [purpose] (reg, login, old, new, deal) to [phone], as the SMS would read; "" when none. */
    public String code(String purpose, String phone) { synchronized (shop) { return shop.codes.getOrDefault(purpose + ":" + phone, "").split(":")[0]; } }

    public static void main(String[] args) throws IOException {
        ShopServer s = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server replacement at " + s.baseUrl() + " (seed user 13800000000 / 123456, invite code ESHOP1)");
    }

    static Path home() {
        String p = System.getProperty("eshop.server.dir");
        if (p != null) return Paths.get(p);
        if (Files.exists(Paths.get("stubs/server/seed.json"))) return Paths.get("stubs/server");
        try {
            for (File f = new File(ShopServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()); f != null; f = f.getParentFile())
                if (new File(f, "stubs/server/seed.json").exists()) return f.toPath().resolve("stubs/server");
        } catch (Exception ignored) { }
        throw new IllegalStateException("stubs/server/seed.json not found; set -Deshop.server.dir");
    }

    static String decrypt(String param) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DESTools.KEY.getBytes(UTF_8), "DESede"));
        return new String(c.doFinal(Base64.getDecoder().decode(param.trim())), UTF_8);
    }

    static String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(QINIU_SK.getBytes(UTF_8), "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(UTF_8)));
    }

    /** A Qiniu upload token: "<ak>:<sign>:<url-safe Base64 of the put policy>", valid for an hour. */
    static String uploadToken() {
        try {
            String policy = Base64.getUrlEncoder().encodeToString(("{\"scope\":\"eshop\",\"deadline\":" + (Shop.now() + 3600) + "}").getBytes(UTF_8));
            return QINIU_AK + ":" + hmac(policy) + ":" + policy;
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath(), base = "http://" + x.getRequestHeaders().getFirst("Host") + "/";
            String ct = Optional.ofNullable(x.getRequestHeaders().getFirst("Content-Type")).orElse("");
            if (x.getRequestMethod().equals("POST")) {
                byte[] body = x.getRequestBody().readAllBytes();
                if (path.equals("/idcard")) { send(x, 200, "application/json; charset=utf-8", "{\"reason\":\"无法识别\",\"result\":null}".getBytes(UTF_8)); return; }
                if (ct.startsWith("multipart/form-data")) { upload(x, ct, body); return; }
                if (path.endsWith("/api.php")) { api(x, new String(body, ISO_8859_1), base); return; }
            } else if (path.startsWith("/qrcode/")) {
                send(x, 200, "image/png", qr(base + "default/allpage/index.html?" + path.replaceAll(".*-|\\.png$", ""))); return;
            } else if (path.startsWith("/img/")) {
                send(x, 200, "image/png", png(path)); return;
            } else if (path.startsWith("/upload/")) {
                byte[] b;
                synchronized (shop) { b = shop.uploads.get(path.substring(8)); }
                if (b != null) { send(x, 200, "image/jpeg", b); return; }
            } else if (path.equals("/express.html")) {
                send(x, 200, "text/html; charset=utf-8", express(query(x.getRequestURI().getRawQuery()).getOrDefault("sn", "")).getBytes(UTF_8)); return;
            } else {
                Path f = dir.resolve("web").resolve(path.substring(1)).normalize();
                if (f.startsWith(dir.resolve("web")) && Files.isRegularFile(f)) {
                    send(x, 200, f.toString().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", Files.readAllBytes(f)); return;
                }
            }
            send(x, 404, "text/plain", "not found".getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private void api(HttpExchange x, String body, String base) throws IOException {
        Map<String, String> form = query(body);
        Object[] r;
        Rec p = new Rec();
        if (form.containsKey("param")) {
            try {
                p = Shop.conv(GSON.fromJson(decrypt(form.get("param")), new TypeToken<Map<String, Object>>() {}.getType()));
            } catch (Exception e) { p = null; }
            Set<String> keys = new TreeSet<>(p == null ? Set.of() : p.keySet());
            if (p != null && "createOrder".equals(p.s("action"))) keys.remove("activity_id"); // the one call that leaves it out of its sign
            if (p == null) r = new Object[]{"400", "参数无法解密", null};
            else if (!MD5.encode(String.join("", keys) + SALT).equals(form.get("sign"))) r = new Object[]{"400", "签名错误", null};
            else r = shop.call(p, base);
        } else {
            p.putAll(form);
            r = p.s("action").equals("getLogisticsList") ? shop.call(p, base) : new Object[]{"400", "缺少参数", null};
        }
        String data = GSON.toJson(r[2]);
        System.out.println("[api] " + (p == null ? "?" : p.s("controller") + "/" + p.s("action")) + " -> " + r[0] + " " + r[1]);
        String json = "{\"data\":" + data + ",\"message\":" + GSON.toJson(r[1]) + ",\"status\":\"" + r[0] + "\",\"sign\":\"" + MD5.encode(data + SALT) + "\"}";
        send(x, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
    }

    private void upload(HttpExchange x, String ct, byte[] body) throws Exception {
        Map<String, String> f = new HashMap<>();
        byte[] file = null;
        String raw = new String(body, ISO_8859_1), boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : raw.split(Pattern.quote(boundary))) {
            int i = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
            if (!n.find()) continue;
            String v = part.substring(i + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (n.group(1).equals("file")) file = v.getBytes(ISO_8859_1); else f.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
        }
        String[] t = f.getOrDefault("token", "").split(":");
        String error = null;
        if (t.length != 3 || !t[0].equals(QINIU_AK) || !t[1].equals(hmac(t[2]))) error = "bad token";
        else if (new String(Base64.getUrlDecoder().decode(t[2]), UTF_8).replaceAll(".*\"deadline\":(\\d+).*", "$1").compareTo(String.valueOf(Shop.now())) < 0) error = "expired token";
        else if (file == null) error = "file is empty";
        CRC32 crc = new CRC32();
        if (file != null) crc.update(file);
        if (error == null && f.containsKey("crc32") && !f.get("crc32").equals(String.valueOf(crc.getValue()))) error = "crc32 not match";
        x.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        if (error != null) {
            System.out.println("[qiniu] refused: " + error);
            send(x, error.startsWith("crc") ? 406 : 401, "application/json", ("{\"error\":\"" + error + "\"}").getBytes(UTF_8));
            return;
        }
        // The hash is MD5.encode over the file bytes read as ISO-8859-1 text, unlike Qiniu, whose
        // returned hash is its SHA-1-based etag of the content, so a client that checks the hash
        // against a locally computed etag sees a mismatch here.
        String hash = MD5.encode(new String(file, ISO_8859_1)), key = f.getOrDefault("key", hash);
        synchronized (shop) { shop.uploads.put(key, file); }
        System.out.println("[qiniu] stored " + key + " (" + file.length + " bytes)");
        send(x, 200, "application/json", GSON.toJson(Map.of("key", key, "hash", hash)).getBytes(UTF_8));
    }

    private String express(String sn) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>物流详情</title></head><body><h3>物流详情</h3>");
        synchronized (shop) {
            Rec o = Shop.find(shop.orders, "sn", sn);
            if (o == null) b.append("<p>没有该订单的物流信息</p>");
            else {
                b.append("<p>订单号 ").append(sn).append("<br>").append(o.s("express")).append("</p><ul>");
                List<Rec> t = shop.traces(o);
                Collections.reverse(t);
                for (Rec r : t) b.append("<li>").append(r.s("acceptTime")).append(" ").append(r.s("acceptStation")).append("</li>");
                b.append("</ul>");
            }
        }
        return b.append("</body></html>").toString();
    }

    /** A small PNG of one colour picked from the name: the placeholder for every picture of the shop. */
    static byte[] png(String name) throws IOException {
        int w = 64, rgb = 0x606060 | (name.hashCode() * 0x9E3779B1 & 0x9f9f9f);
        byte[] rows = new byte[w * (1 + 3 * w)];
        for (int y = 0; y < w; y++) for (int i = 0; i < w; i++) {
            int o = y * (1 + 3 * w) + 1 + 3 * i;
            rows[o] = (byte) (rgb >> 16); rows[o + 1] = (byte) (rgb >> 8); rows[o + 2] = (byte) rgb;
        }
        Deflater d = new Deflater();
        d.setInput(rows); d.finish();
        byte[] z = new byte[rows.length + 64];
        int zl = d.deflate(z);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", Arrays.copyOf(z, zl));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** The QR code of a link, as a PNG. */
    static byte[] qr(String link) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 256, 256);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < m.getHeight(); y++) for (int i = 0; i < m.getWidth(); i++) img.setRGB(i, y, m.get(i, y) ? 0 : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1)); crc.update(data);
        int4(out, data.length);
        out.write(type.getBytes(ISO_8859_1)); out.write(data);
        int4(out, crc.getValue());
    }

    private static void int4(ByteArrayOutputStream out, long v) {
        out.write((int) (v >> 24)); out.write((int) (v >> 16)); out.write((int) (v >> 8)); out.write((int) v);
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }
}
