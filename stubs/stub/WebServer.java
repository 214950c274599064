/*
 * Stand-in: a small working replacement of the outside shop, web-order and online-store services,
 * for runs and tests on this machine. One JDK HttpServer on 127.0.0.1 answers every path the app
 * calls, by the path's last segment (the app's hosts and prefixes differ per screen), from the
 * state in stub.WebStore, and serves the data folder's files at /files/<relative path>. The app
 * reaches it because OkHttpClientManager sends every request to system property tbwest.server.
 * Not part of the app.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WebServer {

    private static final String[] ORDER_REQUIRED = {"plancode", "shopid", "phototime", "sectiontime",
            "username", "usernamekana", "mailaddress", "tel"};

    private static HttpServer server;
    private static ExecutorService executor;
    private static String base;

    private WebServer() {
    }

    /** Starts the server once; sets and returns tbwest.server, "http://127.0.0.1:PORT". */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            executor = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stub-web");
                thread.setDaemon(true);
                return thread;
            });
            server.createContext("/", WebServer::handle);
            server.setExecutor(executor);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("tbwest.server", base);
        return base;
    }

    /** Stops the server and clears tbwest.server. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            System.clearProperty("tbwest.server");
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.equals("guideinfo.xml")) {
                sendGuide(ex);
                return;
            }
            Map<String, String> params = params(ex);
            Object reply;
            synchronized (WebStore.class) {
                reply = answer(name, params);
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The reply for an API path, or null for an unknown one. params is null for a bad JSON body. */
    private static Object answer(String name, Map<String, String> p) {
        if (name.equals("customer_confirm") || name.equals("customer_guest")) {
            return ecAnswer(name, p);
        }
        if (p == null) {
            return result(1, "不正なリクエストです");
        }
        switch (name) {
            case "versioncheck": {
                String version = p.get("version");
                if (empty(version)) {
                    return result(1, "version がありません");
                }
                boolean older = WebStore.latestVersion != null && compareVersions(version, WebStore.latestVersion) < 0;
                return result(0, older ? "1" : "0");
            }
            case "initial": {
                if (WebStore.initialError != null) {
                    return result(1, WebStore.initialError);
                }
                JSONObject info = new JSONObject();
                JSONArray planlist = new JSONArray();
                for (WebStore.Plan plan : WebStore.plans) {
                    JSONObject item = new JSONObject();
                    item.put("id", plan.id);
                    item.put("code", plan.code);
                    item.put("name", plan.name);
                    item.put("special", plan.special);
                    planlist.add(item);
                }
                JSONArray shoparealist = new JSONArray();
                for (WebStore.Area area : WebStore.areas) {
                    JSONObject item = new JSONObject();
                    item.put("categoryname", area.categoryname);
                    item.put("categorycode", area.categorycode);
                    shoparealist.add(item);
                }
                JSONArray shoplist = new JSONArray();
                for (WebStore.Shop shop : WebStore.shops) {
                    shoplist.add(shopJson(shop));
                }
                info.put("planlist", planlist);
                info.put("shoparealist", shoparealist);
                info.put("shoplist", shoplist);
                return result(0, info);
            }
            case "plantext": {
                WebStore.Plan plan = WebStore.plan(p.get("plancode"));
                if (plan == null) {
                    return result(1, "撮影プランが見つかりません");
                }
                JSONObject info = new JSONObject();
                for (int i = 0; i < 5; i++) {
                    info.put("plantxt" + (i + 1), plan.texts[i] == null ? "" : plan.texts[i]);
                }
                return result(0, info);
            }
            case "shoplist": {
                String plancode = p.get("plancode");
                String area = p.get("shoparea");
                if (WebStore.plan(plancode) == null || empty(area)) {
                    return result(1, "撮影プランまたはエリアが正しくありません");
                }
                JSONArray shoplist = new JSONArray();
                for (WebStore.Shop shop : WebStore.shops) {
                    if (area.equals(shop.shoparea) && shop.takes(plancode)) {
                        shoplist.add(shopJson(shop));
                    }
                }
                return result(0, shoplist);
            }
            case "shopinfo": {
                WebStore.Shop shop = WebStore.shop(p.get("shopid"));
                if (shop == null) {
                    return result(1, "店舗が見つかりません");
                }
                JSONArray orderdatelist = new JSONArray();
                for (Map.Entry<String, Integer> day : shop.days.entrySet()) {
                    JSONObject item = new JSONObject();
                    item.put("orderdate", day.getKey());
                    item.put("judgement", day.getValue());
                    orderdatelist.add(item);
                }
                JSONObject info = new JSONObject();
                info.put("orderdatelist", orderdatelist);
                return result(0, info);
            }
            case "timezonelist": {
                WebStore.Shop shop = WebStore.shop(p.get("shopid"));
                String date = p.get("orderdate");
                String plancode = p.get("plancode");
                if (shop == null || empty(date) || WebStore.plan(plancode) == null) {
                    return result(1, "店舗・撮影日・撮影プランが正しくありません");
                }
                JSONArray orderdisablelist = new JSONArray();
                for (WebStore.Slot slot : shop.slots) {
                    if (slot.date.equals(date) && (slot.plans.isEmpty() || slot.plans.contains(plancode))) {
                        JSONObject item = new JSONObject();
                        item.put("sectiontime", slot.time);
                        item.put("judgement", slot.judgement);
                        orderdisablelist.add(item);
                    }
                }
                JSONObject info = new JSONObject();
                info.put("orderdisablelist", orderdisablelist);
                return result(0, info);
            }
            case "ordercheck": {
                WebStore.Shop shop = WebStore.shop(p.get("shopid"));
                WebStore.Slot slot = shop == null ? null : shop.slot(p.get("orderdate"), p.get("ordertime"));
                if (slot == null || slot.judgement >= 2) {
                    return result(1, "ご指定の日時はご予約いただけません");
                }
                return result(0, "");
            }
            case "orderadd":
                return orderAdd(p);
            default:
                return null;
        }
    }

    /** Validates the form, stores the order and takes its slot; info is the new order code. */
    private static JSONObject orderAdd(Map<String, String> p) {
        for (String field : ORDER_REQUIRED) {
            if (empty(p.get(field))) {
                return result(1, "未入力の項目があります: " + field);
            }
        }
        if (!p.get("mailaddress").contains("@") || !p.get("tel").matches("[0-9]{6,}")) {
            return result(1, "メールアドレスまたは電話番号が正しくありません");
        }
        String plancode = p.get("plancode");
        WebStore.Shop shop = WebStore.shop(p.get("shopid"));
        if (WebStore.plan(plancode) == null || shop == null || !shop.takes(plancode)) {
            return result(1, "撮影プランまたは店舗が正しくありません");
        }
        String date = p.get("phototime");
        WebStore.Slot slot = shop.slot(date, p.get("sectiontime"));
        if (slot == null || slot.judgement >= 2 || !(slot.plans.isEmpty() || slot.plans.contains(plancode))) {
            return result(1, "ご指定の日時はご予約いただけません");
        }
        slot.judgement = 2;
        boolean dayFull = true;
        for (WebStore.Slot other : shop.slots) {
            dayFull &= !other.date.equals(date) || other.judgement >= 2;
        }
        if (dayFull) {
            shop.days.put(date, 2);
        }
        return result(0, WebStore.addOrder(p).code);
    }

    /** The online-store replies: {"status":..,"result":{"res_status":..}}. */
    private static JSONObject ecAnswer(String name, Map<String, String> p) {
        JSONObject result = new JSONObject();
        result.put("res_status", 0);
        JSONObject reply = new JSONObject();
        reply.put("status", p == null ? 400 : 201);
        reply.put("result", result);
        if (p == null) {
            return reply;
        }
        if (name.equals("customer_confirm")) {
            WebStore.Member member = WebStore.members.get(p.get("member_id"));
            if (member != null && member.password.equals(p.get("password"))) {
                result.put("res_status", 1);
                result.put("boxmail", member.boxmail);
            }
        } else {
            String email = p.get("email");
            String boxmail = p.get("boxmail");
            if (!empty(p.get("corp_id")) && email != null && email.contains("@")
                    && boxmail != null && boxmail.contains("@")) {
                WebStore.guests.put(email, boxmail);
                result.put("res_status", 1);
            }
        }
        return reply;
    }

    private static JSONObject shopJson(WebStore.Shop shop) {
        JSONObject item = new JSONObject();
        item.put("id", shop.id);
        item.put("shopcode", shop.shopcode);
        item.put("shopname", shop.shopname);
        item.put("shoparea", shop.shoparea);
        item.put("address", shop.address);
        item.put("tel", shop.tel);
        item.put("shopmessage", shop.shopmessage);
        return item;
    }

    private static JSONObject result(int resultCode, Object info) {
        JSONObject reply = new JSONObject();
        reply.put("resultCode", resultCode);
        reply.put("info", info);
        return reply;
    }

    /** Query and body parameters: a form body, or a JSON object body (null if it is not one). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), params);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) {
            try {
                JSONObject json = JSON.parseObject(body);
                for (Map.Entry<String, Object> entry : json.entrySet()) {
                    params.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
                }
            } catch (RuntimeException e) {
                return null;
            }
        } else {
            decodeForm(body, params);
        }
        return params;
    }

    private static void decodeForm(String text, Map<String, String> into) {
        if (empty(text)) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void sendGuide(HttpExchange ex) throws IOException {
        String xml = WebStore.guideXml;
        File file = StubData.file("guideinfo.xml");
        if (xml == null && file.isFile()) {
            xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        if (xml == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A data folder file, with a content type by extension; 404 when missing or outside it. */
    private static void sendFile(HttpExchange ex, String relativePath) throws IOException {
        File dir = StubData.dir().getCanonicalFile();
        File file = new File(dir, relativePath).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(dir.getPath() + File.separator)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = file.getName().toLowerCase();
        String ext = lower.substring(lower.lastIndexOf('.') + 1);
        Map<String, String> types = new HashMap<>();
        types.put("jpg", "image/jpeg");
        types.put("jpeg", "image/jpeg");
        types.put("png", "image/png");
        types.put("gif", "image/gif");
        types.put("webp", "image/webp");
        types.put("mp4", "video/mp4");
        types.put("3gp", "video/3gpp");
        types.put("mov", "video/quicktime");
        types.put("xml", "application/xml; charset=utf-8");
        types.put("json", "application/json; charset=utf-8");
        types.put("txt", "text/plain; charset=utf-8");
        ex.getResponseHeaders().set("Content-Type", types.getOrDefault(ext, "application/octet-stream"));
        long length = file.length();
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        // A zero length would mean chunked to HttpServer, so an empty file is sent with none.
        ex.sendResponseHeaders(200, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Compares dotted versions by their numbers, e.g. "2.1.1" < "2.10". */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) {
                return Long.compare(u, v);
            }
        }
        return 0;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
