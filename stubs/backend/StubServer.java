/*
 * Stand-in for the app's backend and its picture storage (qiniu), which can't be had here: a small
 * working HTTP server that the Robolectric tests run in-process and that the program's start can
 * point the app at. It is not the product's code. It follows the contract in notes/api.md: every
 * call is "POST /api/{Service}" with a UTF-8 form body, uploads are "POST /qiniu/{file}" and
 * "GET /qiniu/{file}" serves them. All state lives in one instance, loaded fresh from the seed
 * resource /backend/seed.json on every start().
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    private static final int CODE_REFUSED = 1001;
    private static final int CODE_TOKEN = 700;
    private static final int PAGE_SIZE = 20;
    private static final int MAX_UPLOAD = 10 * 1024 * 1024;
    private static final String QINIU = "qiniu_";
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_\\-]+(\\.[A-Za-z0-9]+)+");
    private static final Pattern TIME_RANGE = Pattern.compile("\\d{2}:\\d{2}-\\d{2}:\\d{2}");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ORDER_NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Map<String, String> CONTENT_TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "gif", "image/gif", "webp", "image/webp", "mp4", "video/mp4");
    private static final String WEEKDAYS = "一二三四五六日";
    private static final String[] STATUS_TEXT = {"", "待支付", "待使用", "待评价", "已退款", "已取消", "已完结", "退款中"};
    // comment_cate 1..5 and the star field each one counts ("that star >= 4").
    private static final String[] STAR_KEYS = {"env_comment", "sound_comment", "service_comment", "cost_comment", "whole_comment"};
    private static final String[] CATE_KEYS = {"envCommentCount", "soundCommentCount", "serviceCommentCount",
            "costComment", "wholeCommentCount", "notCommentCount"};
    private static final String[] CATE_LABELS = {"环境好", "音效好", "服务好", "性价比高", "整体满意", "有待改善"};

    // ---- state, all per instance ----
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> shops = new LinkedHashMap<>();
    private final Map<String, JSONObject> houses = new LinkedHashMap<>();
    private final Map<String, JSONObject> sames = new LinkedHashMap<>();
    private final Map<String, JSONObject> accesses = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> reasons = new LinkedHashMap<>();
    private final List<JSONObject> commentList = new ArrayList<>();
    private final List<JSONObject> reportList = new ArrayList<>();
    private final List<JSONObject> authList = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, Service> services = new LinkedHashMap<>();
    private final JSONObject pay;
    private int nextOrderId;
    private int orderSeq;

    private HttpServer http;
    private ExecutorService pool;
    private String url;

    /** One API service: the request's fields and the signed-in user in, a reply out. */
    private interface Service {
        Reply call(Map<String, String> p, JSONObject user);
    }

    private record Reply(String msg, List<?> info) {
    }

    /** A refusal: answered as data.code / data.msg with an empty info. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private StubServer() {
        JSONObject seed = loadSeed();
        pay = seed.getJSONObject("pay");
        index(seed, "users", "id", users);
        index(seed, "shops", "id", shops);
        index(seed, "houses", "id", houses);
        index(seed, "sames", "id", sames);
        index(seed, "accesses", "house_same_access_id", accesses);
        index(seed, "report_reasons", "id", reasons);
        for (Object name : seed.getJSONArray("files")) {
            files.put((String) name, readResource("/backend/" + name));
        }
        for (Object o : seed.getJSONArray("comments")) {
            JSONObject c = (JSONObject) o;
            c.put("user_star", userStar(c));
            commentList.add(c);
        }
        for (Object o : seed.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            Integer minutesAgo = (Integer) order.remove("minutes_ago");
            Integer daysAhead = (Integer) order.remove("days_ahead");
            if (minutesAgo != null) {
                order.put("add_time", LocalDateTime.now().minusMinutes(minutesAgo).format(TIME));
            }
            if (daysAhead != null) {
                LocalTime start = LocalTime.parse(order.getString("sing_time").substring(0, 5));
                LocalDateTime at = LocalDate.now().plusDays(daysAhead).atTime(start);
                order.put("to_store_time", String.valueOf(at.atZone(ZoneId.systemDefault()).toEpochSecond()));
            }
            completeOrder(order);
            orders.put(order.getString("order_number"), order);
            nextOrderId = Math.max(nextOrderId, order.getIntValue("id"));
        }
        registerServices();
    }

    // ---- public API ----

    /** Loads a fresh copy of the seed, binds 127.0.0.1 on a free port and starts serving. */
    public static StubServer start() {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind the stub server", e);
        }
        s.url = "http://127.0.0.1:" + s.http.getAddress().getPort();
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/api/", s::handleApi);
        s.http.createContext("/qiniu/", s::handleFile);
        s.http.start();
        return s;
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A copy of the stored order, or null. */
    public synchronized JSONObject order(String orderNumber) {
        JSONObject o = orders.get(orderNumber);
        return o == null ? null : copy(o);
    }

    /** Copies of the stored comments of a shop, in stored order (imgs as qiniu_ names). */
    public synchronized List<JSONObject> comments(String merchId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : commentList) {
            if (c.getString("merch_id").equals(merchId)) {
                out.add(copy(c));
            }
        }
        return out;
    }

    public synchronized List<JSONObject> businessAuths() {
        return copies(authList);
    }

    public synchronized List<JSONObject> reports() {
        return copies(reportList);
    }

    /** The stored bytes of an uploaded or seeded file, by file name ("door1.png"), or null. */
    public synchronized byte[] file(String name) {
        byte[] b = files.get(name);
        return b == null ? null : b.clone();
    }

    public static void main(String[] args) {
        StubServer s = start();
        System.out.println(s.url());
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            Service service = services.get(name);
            if (service == null) {
                sendJson(ex, 404, envelope(404, "接口不存在：" + name, 404, "接口不存在", List.of()));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                sendJson(ex, 405, envelope(405, "只支持POST", 405, "只支持POST", List.of()));
                return;
            }
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JSONObject reply;
            synchronized (this) {
                try {
                    Reply r = service.call(p, signedIn(p));
                    reply = envelope(200, "", 0, r.msg(), r.info());
                } catch (Refusal e) {
                    reply = envelope(200, "", e.code, e.getMessage(), List.of());
                }
            }
            sendJson(ex, 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope(500, String.valueOf(e), 500, "服务器错误", List.of()));
        } finally {
            ex.close();
        }
    }

    private void handleFile(HttpExchange ex) throws IOException {
        try {
            String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/qiniu/".length()), StandardCharsets.UTF_8);
            String method = ex.getRequestMethod();
            if ("GET".equals(method) || "HEAD".equals(method)) {
                byte[] body;
                synchronized (this) {
                    body = files.get(name);
                }
                if (body == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(name), "HEAD".equals(method) ? null : body);
                }
                return;
            }
            if (!"POST".equals(method)) {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            JSONObject reply;
            synchronized (this) {
                try {
                    signedIn(parseForm(ex.getRequestURI().getRawQuery()));
                    if (!FILE_NAME.matcher(name).matches()) {
                        throw refuse("文件名不合法：" + name);
                    }
                    if (body.length == 0) {
                        throw refuse("上传的文件为空");
                    }
                    if (body.length > MAX_UPLOAD) {
                        throw refuse("文件过大");
                    }
                    files.put(name, body);
                    reply = envelope(200, "", 0, "上传成功", List.of(obj("url", fileUrl(name))));
                } catch (Refusal e) {
                    reply = envelope(200, "", e.code, e.getMessage(), List.of());
                }
            }
            sendJson(ex, 200, reply);
        } finally {
            ex.close();
        }
    }

    private static JSONObject envelope(int ret, String retMsg, int code, String msg, List<?> info) {
        JSONObject data = obj("code", code, "msg", msg == null ? "" : msg, "info", info);
        return obj("ret", ret, "msg", retMsg, "data", data);
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        String text = JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect);
        send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return CONTENT_TYPES.getOrDefault(ext, "application/octet-stream");
    }

    // ---- services ----

    private void registerServices() {
        services.put("Merch.GetWeekAndHouse", this::getWeekAndHouse);
        services.put("Merch.GetSameList", this::getSameList);
        services.put("Merch.GetMerchDetail", this::getMerchDetail);
        services.put("Merch.OrderSubmit", this::orderSubmit);
        services.put("Merch.GetOrderInfo", this::getOrderInfo);
        services.put("Merch.GetOrderList", this::getOrderList);
        services.put("Merch.CancelOrder", this::cancelOrder);
        services.put("Merch.CancelRefund", this::cancelRefund);
        services.put("Merch.GetAliPay", this::getAliPay);
        services.put("Merch.GetWxPay", this::getWxPay);
        services.put("Merch.SetEvaluate", this::setEvaluate);
        services.put("Merch.GetCommentList", this::getCommentList);
        services.put("Merch.GetReportList", this::getReportList);
        services.put("Merch.SetReport", this::setReport);
        services.put("Business.SetBusinessAuth", this::setBusinessAuth);
    }

    private JSONObject signedIn(Map<String, String> p) {
        JSONObject user = users.get(p.getOrDefault("uid", ""));
        String token = p.get("token");
        if (user == null || token == null || token.isEmpty() || !token.equals(user.getString("token"))) {
            throw new Refusal(CODE_TOKEN, "登录已过期，请重新登录");
        }
        return user;
    }

    private Reply getWeekAndHouse(Map<String, String> p, JSONObject user) {
        JSONObject shop = shop(p);
        JSONArray week = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < 7; i++) {
            LocalDate d = today.plusDays(i);
            String name = i == 0 ? "今天" : i == 1 ? "明天" : "周" + WEEKDAYS.charAt(d.getDayOfWeek().getValue() - 1);
            week.add(obj("item", String.format("%02d-%02d", d.getMonthValue(), d.getDayOfMonth()),
                    "week", name, "date", d.toString()));
        }
        JSONArray rooms = new JSONArray();
        for (JSONObject h : houses.values()) {
            if (h.getString("merch_id").equals(shop.getString("id"))) {
                rooms.add(houseOut(h));
            }
        }
        return ok("", obj("week", week, "house", rooms));
    }

    private Reply getSameList(Map<String, String> p, JSONObject user) {
        JSONObject shop = shop(p);
        JSONObject house = house(shop, require(p, "house_id"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : accesses.values()) {
            if (a.getString("house_id").equals(house.getString("id"))) {
                JSONObject same = sames.get(a.getString("same_id"));
                JSONObject info = obj("id", same.getString("id"), "name", same.getString("name"),
                        "start_time", same.getString("start_time"), "end_time", same.getString("end_time"),
                        "price", money(priceOf(a)), "same_json", labels(same, true));
                out.add(obj("house_same_access_id", a.getString("house_same_access_id"), "house_id", house.getString("id"),
                        "same_id", same.getString("id"), "same_info", info));
            }
        }
        return ok("", out);
    }

    private Reply getMerchDetail(Map<String, String> p, JSONObject user) {
        return ok("", shopOut(shop(p)));
    }

    private Reply orderSubmit(Map<String, String> p, JSONObject user) {
        JSONObject shop = shop(p);
        JSONObject house = house(shop, require(p, "house_id"));
        String sameId = require(p, "same_id");
        JSONObject access = accesses.get(require(p, "house_same_access_id"));
        if (access == null || !access.getString("house_id").equals(house.getString("id"))
                || !access.getString("same_id").equals(sameId)) {
            throw refuse("该包间没有这个套餐");
        }
        String tel = require(p, "user_tel");
        String price = require(p, "price");
        long toStore = parseLong(require(p, "to_store_time"), "to_store_time");
        if ("2".equals(shop.getString("is_close"))) {
            throw refuse("店铺已停止营业");
        }
        if ("1".equals(shop.getString("is_open"))) {
            throw refuse("店铺已暂停营业");
        }
        BigDecimal expected = priceOf(access);
        if (decimal(price, "price").compareTo(expected) != 0) {
            throw refuse("订单金额有误，应为" + money(expected));
        }
        JSONObject same = sames.get(sameId);
        String sing = p.getOrDefault("sing_time", "").trim();
        if (sing.isEmpty()) {
            sing = same.getString("start_time") + "-" + same.getString("end_time");
        }
        String now = LocalDateTime.now().format(TIME);
        JSONObject order = obj("id", String.valueOf(++nextOrderId), "order_number", newOrderNumber(),
                "user_id", user.getString("id"), "merch_id", shop.getString("id"), "house_id", house.getString("id"),
                "same_id", sameId, "house_same_access_id", access.getString("house_same_access_id"),
                "price", money(expected), "user_tel", tel, "remark", p.getOrDefault("remark", "").trim(),
                "type", "0", "status", "1", "check_code", "", "house_number", "", "sing_time", sing,
                "to_store_time", String.valueOf(toStore), "add_time", now);
        completeOrder(order);
        orders.put(order.getString("order_number"), order);
        return ok("下单成功", obj("orderno", order.getString("order_number")));
    }

    private Reply getOrderInfo(Map<String, String> p, JSONObject user) {
        JSONObject order = ownOrder(p, user);
        JSONObject house = houses.get(order.getString("house_id"));
        JSONObject same = sames.get(order.getString("same_id"));
        JSONObject info = obj("order_info", copy(order),
                "merch_info", shopOut(shops.get(order.getString("merch_id"))),
                "house_info", house == null ? obj() : obj("name", house.getString("name"), "people", house.getString("people")),
                "same_info", same == null ? obj() : obj("name", same.getString("name"), "same_json", labels(same, false)));
        return ok("", info);
    }

    private Reply getOrderList(Map<String, String> p, JSONObject user) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (o.getString("user_id").equals(user.getString("id"))) {
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparing((JSONObject o) -> o.getString("add_time"))
                .thenComparing(o -> o.getString("order_number")).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : page(mine, p)) {
            JSONObject item = copy(o);
            item.put("status_text", STATUS_TEXT[o.getIntValue("status")]);
            item.put("merch_info", shopOut(shops.get(o.getString("merch_id"))));
            item.put("house_info", houseOut(houses.get(o.getString("house_id"))));
            out.add(item);
        }
        return ok("", out);
    }

    private Reply cancelOrder(Map<String, String> p, JSONObject user) {
        JSONObject order = ownOrder(p, user);
        switch (order.getString("status")) {
            case "1":
                setStatus(order, "5");
                return ok("订单已取消");
            case "2":
                setStatus(order, "7");
                return ok("已申请退款，请等待商家处理");
            default:
                throw refuse("当前订单状态（" + statusText(order) + "）不能取消");
        }
    }

    private Reply cancelRefund(Map<String, String> p, JSONObject user) {
        JSONObject order = ownOrder(p, user);
        if (!"7".equals(order.getString("status"))) {
            throw refuse("当前订单状态（" + statusText(order) + "）不能撤销退款");
        }
        setStatus(order, "2");
        return ok("已撤销退款");
    }

    private Reply getAliPay(Map<String, String> p, JSONObject user) {
        JSONObject order = payableOrder(p, user);
        JSONObject shop = shops.get(order.getString("merch_id"));
        JSONObject biz = obj("out_trade_no", order.getString("order_number"), "total_amount", order.getString("price"),
                "subject", shop.getString("name") + " " + houses.get(order.getString("house_id")).getString("name"),
                "product_code", "QUICK_MSECURITY_PAY", "timeout_express", "30m");
        Map<String, String> fields = new TreeMap<>();
        fields.put("app_id", pay.getString("ali_app_id"));
        fields.put("biz_content", biz.toJSONString());
        fields.put("charset", "utf-8");
        fields.put("format", "JSON");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "HMAC-SHA256");
        fields.put("timestamp", LocalDateTime.now().format(TIME));
        fields.put("version", "1.0");
        String sign = Base64.getEncoder().encodeToString(hmac(joinSorted(fields, false)));
        fields.put("sign", sign);
        return ok("", obj("orderid", order.getString("order_number"), "bizContent", joinSorted(fields, true)));
    }

    private Reply getWxPay(Map<String, String> p, JSONObject user) {
        JSONObject order = payableOrder(p, user);
        String timestamp = String.valueOf(Instant.now().getEpochSecond());
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", pay.getString("wx_appid"));
        fields.put("partnerid", pay.getString("wx_partnerid"));
        fields.put("prepayid", "wx" + LocalDateTime.now().format(ORDER_NO)
                + hex(hmac(order.getString("order_number") + "|" + order.getString("price") + "|" + timestamp)).substring(0, 18));
        fields.put("package", "Sign=WXPay");
        fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        fields.put("timestamp", timestamp);
        String sign = hex(md5(joinSorted(fields, false) + "&key=" + pay.getString("key"))).toUpperCase();
        JSONObject info = new JSONObject(true);
        info.putAll(fields);
        info.put("sign", sign);
        return ok("", info);
    }

    private Reply setEvaluate(Map<String, String> p, JSONObject user) {
        JSONObject shop = shop(p);
        JSONObject order = ownOrder(p, user);
        if (!"3".equals(order.getString("status"))) {
            throw refuse("当前订单状态（" + statusText(order) + "）不能评价");
        }
        int id = 0;
        for (JSONObject old : commentList) {
            id = Math.max(id, old.getIntValue("id"));
        }
        JSONObject c = obj("id", String.valueOf(id + 1), "merch_id", shop.getString("id"),
                "uid", user.getString("id"), "order_number", order.getString("order_number"),
                "content", p.getOrDefault("content", "").trim(), "imgs", resolveNames(p.getOrDefault("imgs", ""), "图片"));
        for (String key : STAR_KEYS) {
            c.put(key, star(require(p, key), key));
        }
        c.put("add_time", LocalDateTime.now().format(TIME));
        c.put("user_star", userStar(c));
        commentList.add(c);
        setStatus(order, "6");
        return ok("评价成功");
    }

    private Reply getCommentList(Map<String, String> p, JSONObject user) {
        JSONObject shop = shop(p);
        String cateText = p.getOrDefault("comment_cate", "").trim();
        int cate = cateText.isEmpty() ? 0 : (int) parseLong(cateText, "comment_cate");
        if (cate < 0 || cate > 6) {
            throw refuse("评价分类不存在：" + cateText);
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : commentList) {
            if (c.getString("merch_id").equals(shop.getString("id"))) {
                all.add(c);
            }
        }
        Set<String> people = new HashSet<>();
        int[] counts = new int[7];
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject c : all) {
            people.add(c.getString("uid"));
            for (int k = 1; k <= 6; k++) {
                if (inCate(c, k)) {
                    counts[k]++;
                }
            }
            if (cate == 0 || inCate(c, cate)) {
                chosen.add(c);
            }
        }
        chosen.sort(Comparator.comparing((JSONObject c) -> c.getString("add_time"))
                .thenComparing(c -> c.getIntValue("id")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject c : page(chosen, p)) {
            list.add(commentOut(c));
        }
        JSONObject top = new JSONObject(true);
        for (int k = 1; k <= 6; k++) {
            top.put(CATE_KEYS[k - 1], obj("count", counts[k], "label", CATE_LABELS[k - 1], "comment_cate", k));
        }
        return ok("", obj("comment_list", list, "comment_user_count", people.size(), "top_service_comment_count", top));
    }

    private Reply getReportList(Map<String, String> p, JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : reasons.values()) {
            out.add(obj("id", r.getString("id"), "name", r.getString("name")));
        }
        return ok("", out);
    }

    private Reply setReport(Map<String, String> p, JSONObject user) {
        JSONObject shop = shop(p);
        JSONObject reason = reasons.get(require(p, "report_id"));
        if (reason == null) {
            throw refuse("举报原因不存在：" + p.get("report_id"));
        }
        reportList.add(obj("id", String.valueOf(reportList.size() + 1), "uid", user.getString("id"),
                "merch_id", shop.getString("id"), "report_id", reason.getString("id"), "report_name", reason.getString("name"),
                "content", p.getOrDefault("content", "").trim(), "add_time", LocalDateTime.now().format(TIME)));
        return ok("举报成功");
    }

    private Reply setBusinessAuth(Map<String, String> p, JSONObject user) {
        JSONObject auth = new JSONObject(true);
        auth.put("id", String.valueOf(authList.size() + 1));
        auth.put("uid", user.getString("id"));
        for (String key : new String[] {"license", "shop_name", "phone", "name", "pics"}) {
            auth.put(key, require(p, key));
        }
        List<String> license = resolveNames(auth.getString("license"), "营业执照");
        if (license.size() != 1) {
            throw refuse("营业执照只能有一张");
        }
        auth.put("license", license.get(0));
        List<String> pics = resolveNames(auth.getString("pics"), "门店图片");
        if (pics.isEmpty()) {
            throw refuse("缺少参数：pics");
        }
        auth.put("pics", pics);
        for (String key : new String[] {"shop_type", "address", "city", "province", "district", "famous_area", "lon", "lat"}) {
            auth.put(key, p.getOrDefault(key, "").trim());
        }
        auth.put("status", "0");
        auth.put("add_time", LocalDateTime.now().format(TIME));
        authList.add(auth);
        return ok("提交成功，请等待审核");
    }

    // ---- lookups and checks ----

    private static String require(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw refuse("缺少参数：" + key);
        }
        return v.trim();
    }

    private static Refusal refuse(String msg) {
        return new Refusal(CODE_REFUSED, msg);
    }

    private JSONObject shop(Map<String, String> p) {
        String id = require(p, "merch_id");
        JSONObject shop = shops.get(id);
        if (shop == null) {
            throw refuse("商家不存在：" + id);
        }
        return shop;
    }

    private JSONObject house(JSONObject shop, String houseId) {
        JSONObject house = houses.get(houseId);
        if (house == null || !house.getString("merch_id").equals(shop.getString("id"))) {
            throw refuse("包间不存在：" + houseId);
        }
        return house;
    }

    /** The signed-in user's order named by order_number; a merch_id, when sent, must match it. */
    private JSONObject ownOrder(Map<String, String> p, JSONObject user) {
        String number = require(p, "order_number");
        JSONObject order = orders.get(number);
        String merchId = p.getOrDefault("merch_id", "").trim();
        if (order == null || !order.getString("user_id").equals(user.getString("id"))
                || (!merchId.isEmpty() && !merchId.equals(order.getString("merch_id")))) {
            throw refuse("订单不存在：" + number);
        }
        return order;
    }

    private JSONObject payableOrder(Map<String, String> p, JSONObject user) {
        require(p, "merch_id");
        JSONObject order = ownOrder(p, user);
        if (!"1".equals(order.getString("status"))) {
            throw refuse("当前订单状态（" + statusText(order) + "）不能支付");
        }
        return order;
    }

    /** "qiniu_a.png,qiniu_b.png" -> the same names, each checked against the stored files. */
    private List<String> resolveNames(String csv, String what) {
        List<String> out = new ArrayList<>();
        for (String raw : csv.split(",")) {
            String name = raw.trim();
            if (name.isEmpty()) {
                continue;
            }
            if (!name.startsWith(QINIU) || !files.containsKey(name.substring(QINIU.length()))) {
                throw refuse(what + "不存在：" + name);
            }
            out.add(name);
        }
        return out;
    }

    private static String star(String text, String key) {
        BigDecimal v = decimal(text, key);
        if (v.compareTo(BigDecimal.ONE) < 0 || v.compareTo(BigDecimal.valueOf(5)) > 0) {
            throw refuse(key + " 需在1到5之间");
        }
        return v.stripTrailingZeros().toPlainString();
    }

    private static boolean inCate(JSONObject c, int cate) {
        if (cate == 6) {
            return c.getDoubleValue("user_star") < 3;
        }
        return Double.parseDouble(c.getString(STAR_KEYS[cate - 1])) >= 4;
    }

    private static double userStar(JSONObject c) {
        double sum = 0;
        for (String key : STAR_KEYS) {
            sum += Double.parseDouble(c.getString(key));
        }
        return BigDecimal.valueOf(sum / STAR_KEYS.length).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    private BigDecimal priceOf(JSONObject access) {
        String own = access.getString("price");
        return decimal(own == null || own.isEmpty() ? sames.get(access.getString("same_id")).getString("price") : own, "price");
    }

    private static BigDecimal decimal(String text, String key) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw refuse(key + " 不是数字：" + text);
        }
    }

    private static long parseLong(String text, String key) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw refuse(key + " 不是整数：" + text);
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int n;
        try {
            n = Math.max(1, Integer.parseInt(p.getOrDefault("p", "1").trim()));
        } catch (NumberFormatException e) {
            n = 1;
        }
        int from = Math.min(all.size(), (n - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    // ---- orders ----

    private String newOrderNumber() {
        String number;
        do {
            number = LocalDateTime.now().format(ORDER_NO) + String.format("%04d", ++orderSeq % 10000);
        } while (orders.containsKey(number));
        return number;
    }

    /** Fills the fields derived from others: user_name, sing_time_long, update_time. */
    private void completeOrder(JSONObject order) {
        order.put("user_name", users.get(order.getString("user_id")).getString("user_nicename"));
        LocalDate day = Instant.ofEpochSecond(order.getLongValue("to_store_time")).atZone(ZoneId.systemDefault()).toLocalDate();
        String sing = order.getString("sing_time");
        if (TIME_RANGE.matcher(sing).matches() && sing.substring(6).compareTo(sing.substring(0, 5)) < 0) {
            sing = sing.substring(0, 6) + "次日" + sing.substring(6);
        }
        order.put("sing_time_long", day + " " + sing);
        if (!order.containsKey("update_time")) {
            order.put("update_time", order.getString("add_time"));
        }
    }

    private static void setStatus(JSONObject order, String status) {
        order.put("status", status);
        order.put("update_time", LocalDateTime.now().format(TIME));
    }

    private static String statusText(JSONObject order) {
        return STATUS_TEXT[order.getIntValue("status")];
    }

    // ---- output shapes ----

    private String fileUrl(String fileName) {
        return url + "/qiniu/" + fileName;
    }

    /** A stored name as the client sees it: "qiniu_x.png" -> {HOST}/qiniu/x.png. */
    private String mediaUrl(String name) {
        return name.startsWith(QINIU) ? fileUrl(name.substring(QINIU.length())) : name;
    }

    private JSONObject shopOut(JSONObject shop) {
        JSONObject out = copy(shop);
        JSONArray doors = new JSONArray();
        for (Object name : shop.getJSONArray("door_img")) {
            doors.add(mediaUrl((String) name));
        }
        out.put("door_img", doors);
        int nice = 0;
        for (JSONObject c : commentList) {
            if (c.getString("merch_id").equals(shop.getString("id")) && c.getDoubleValue("user_star") >= 4) {
                nice++;
            }
        }
        out.put("nice_comment_count", String.valueOf(nice));
        return out;
    }

    private static JSONObject houseOut(JSONObject house) {
        if (house == null) {
            return obj();
        }
        return obj("id", house.getString("id"), "name", house.getString("name"), "people", house.getString("people"));
    }

    private static JSONArray labels(JSONObject same, boolean withSameId) {
        JSONArray out = new JSONArray();
        for (Object o : same.getJSONArray("same_json")) {
            JSONObject l = (JSONObject) o;
            JSONObject item = obj("label", l.getString("label"), "value", l.getString("value"));
            if (withSameId) {
                item.put("same_id", same.getString("id"));
            }
            out.add(item);
        }
        return out;
    }

    private JSONObject commentOut(JSONObject c) {
        JSONObject out = copy(c);
        JSONObject u = users.get(c.getString("uid"));
        out.put("user_name", u.getString("user_nicename"));
        out.put("user_info", obj("id", u.getString("id"), "user_nicename", u.getString("user_nicename"),
                "avatar", u.getString("avatar")));
        JSONArray imgs = new JSONArray();
        for (Object name : c.getJSONArray("imgs")) {
            imgs.add(mediaUrl((String) name));
        }
        out.put("imgs", imgs);
        out.put("user_star", c.getDoubleValue("user_star"));
        return out;
    }

    // ---- small helpers ----

    private static Reply ok(String msg, Object... info) {
        return new Reply(msg, List.of(info));
    }

    private static Reply ok(String msg, List<?> info) {
        return new Reply(msg, info);
    }

    /** An ordered JSON object from key, value pairs. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject copy(JSONObject o) {
        return JSON.parseObject(JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect), Feature.OrderedField);
    }

    private static List<JSONObject> copies(List<JSONObject> list) {
        return list.stream().map(StubServer::copy).collect(java.util.stream.Collectors.toList());
    }

    private static void index(JSONObject seed, String key, String idKey, Map<String, JSONObject> into) {
        for (Object o : seed.getJSONArray(key)) {
            JSONObject item = (JSONObject) o;
            into.put(item.getString(idKey), item);
        }
    }

    private static String joinSorted(Map<String, String> sorted, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8) : e.getValue());
        }
        return sb.toString();
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(pay.getString("key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] readResource(String path) {
        try (InputStream in = StubServer.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + path);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    private static JSONObject loadSeed() {
        return JSON.parseObject(new String(readResource("/backend/seed.json"), StandardCharsets.UTF_8), Feature.OrderedField);
    }
}
