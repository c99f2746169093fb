/*
 * Stand-in for the app's backend and its picture storage (qiniu), which can't be had here: a small
 * working HTTP server that the Robolectric tests run in-process and that the program's start can
 * point the app at. It is not the product's code. Its contract, as the app's callers use it: every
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
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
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
    // comment_cate 1..5 counts the comments whose matching star is >= 4; 6 those with user_star < 3.
    private static final String[] STAR_KEYS = {"env_comment", "sound_comment", "service_comment", "cost_comment",
            "whole_comment"};
    private static final String[] CATE_KEYS = {"envCommentCount", "soundCommentCount", "serviceCommentCount",
            "costComment", "wholeCommentCount", "notCommentCount"};
    private static final String[] CATE_LABELS = {"环境好", "音效好", "服务好", "性价比高", "整体满意", "有待改善"};

    // ---- state, all per instance ----
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> shops = new LinkedHashMap<>();
    private final Map<String, JSONObject> houses = new LinkedHashMap<>();
    private final Map<String, JSONObject> sames = new LinkedHashMap<>();
    private final Map<String, JSONObject> accesses = new LinkedHashMap<>();
    private final Map<String, JSONObject> reasons = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> commentList = new ArrayList<>();
    private final List<JSONObject> reportList = new ArrayList<>();
    private final List<JSONObject> authList = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Service> services = new HashMap<>();
    private final JSONObject pay;
    private int lastOrderId;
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

    /** A refusal, answered as data.code / data.msg with an empty info. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private StubServer() {
        JSONObject seed = JSON.parseObject(new String(resource("/backend/seed.json"), StandardCharsets.UTF_8),
                Feature.OrderedField);
        pay = seed.getJSONObject("pay");
        index(seed, "users", "id", users);
        index(seed, "shops", "id", shops);
        index(seed, "houses", "id", houses);
        index(seed, "sames", "id", sames);
        index(seed, "accesses", "house_same_access_id", accesses);
        index(seed, "report_reasons", "id", reasons);
        for (Object name : seed.getJSONArray("files")) {
            files.put((String) name, resource("/backend/" + name));
        }
        for (JSONObject c : seed.getJSONArray("comments").toJavaList(JSONObject.class)) {
            c.put("user_star", userStar(c));
            commentList.add(c);
        }
        for (JSONObject order : seed.getJSONArray("orders").toJavaList(JSONObject.class)) {
            // Seed orders may be dated relative to now: added minutes_ago, to sing days_ahead.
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
            lastOrderId = Math.max(lastOrderId, order.getIntValue("id"));
        }
        services.put("Merch.GetWeekAndHouse", this::getWeekAndHouse);
        services.put("Merch.GetSameList", this::getSameList);
        services.put("Merch.GetMerchDetail", (p, user) -> ok("", shopOut(shop(p))));
        services.put("Merch.OrderSubmit", this::orderSubmit);
        services.put("Merch.GetOrderInfo", this::getOrderInfo);
        services.put("Merch.GetOrderList", this::getOrderList);
        services.put("Merch.CancelOrder", this::cancelOrder);
        services.put("Merch.CancelRefund", this::cancelRefund);
        services.put("Merch.GetAliPay", this::getAliPay);
        services.put("Merch.GetWxPay", this::getWxPay);
        services.put("Merch.SetEvaluate", this::setEvaluate);
        services.put("Merch.GetCommentList", this::getCommentList);
        services.put("Merch.GetReportList", (p, user) -> ok("", copies(reasons.values(), r -> true)));
        services.put("Merch.SetReport", this::setReport);
        services.put("Business.SetBusinessAuth", this::setBusinessAuth);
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

    /** Copies of a shop's stored comments, oldest first, imgs as stored ("qiniu_x.png"). */
    public synchronized List<JSONObject> comments(String merchId) {
        return copies(commentList, c -> c.getString("merch_id").equals(merchId));
    }

    public synchronized List<JSONObject> businessAuths() {
        return copies(authList, a -> true);
    }

    public synchronized List<JSONObject> reports() {
        return copies(reportList, r -> true);
    }

    /** The stored bytes of an uploaded or seeded file by its name ("door1.png"), or null. */
    public synchronized byte[] file(String name) {
        byte[] b = files.get(name);
        return b == null ? null : b.clone();
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            Service service = services.get(name);
            if (service == null) {
                sendJson(ex, 404, envelope(404, "接口不存在：" + name, 404, "接口不存在", List.of()));
            } else if (!"POST".equals(ex.getRequestMethod())) {
                sendJson(ex, 405, envelope(405, "只支持POST", 405, "只支持POST", List.of()));
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer(ex, () -> {
                    Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
                    p.putAll(parseForm(body));
                    return service.call(p, signedIn(p));
                });
            }
        }
    }

    private void handleFile(HttpExchange ex) throws IOException {
        try (ex) {
            String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/qiniu/".length()),
                    StandardCharsets.UTF_8);
            String method = ex.getRequestMethod();
            if ("GET".equals(method) || "HEAD".equals(method)) {
                byte[] body = file(name);
                if (body == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = CONTENT_TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(),
                            "application/octet-stream");
                    send(ex, 200, type, "HEAD".equals(method) ? null : body);
                }
            } else if (!"POST".equals(method)) {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                // Qiniu's own upload takes a multipart form with an upload token and by default
                // answers with the key and hash. This stub instead takes the raw bytes at the
                // file's path, checks the app's uid and token, and answers with a download URL.
                answer(ex, () -> {
                    signedIn(parseForm(ex.getRequestURI().getRawQuery()));
                    check(FILE_NAME.matcher(name).matches(), "文件名不合法：" + name);
                    check(body.length > 0, "上传的文件为空");
                    check(body.length <= MAX_UPLOAD, "文件过大");
                    files.put(name, body);
                    return ok("上传成功", obj("url", fileUrl(name)));
                });
            }
        }
    }

    /** Runs one request's work under the instance lock and sends its reply or refusal. */
    private void answer(HttpExchange ex, Supplier<Reply> work) throws IOException {
        JSONObject reply;
        synchronized (this) {
            try {
                Reply r = work.get();
                reply = envelope(200, "", 0, r.msg(), r.info());
            } catch (Refusal e) {
                reply = envelope(200, "", e.code, e.getMessage(), List.of());
            } catch (RuntimeException e) {
                e.printStackTrace();
                sendJson(ex, 500, envelope(500, String.valueOf(e), 500, "服务器错误", List.of()));
                return;
            }
        }
        sendJson(ex, 200, reply);
    }

    private static JSONObject envelope(int ret, String retMsg, int code, String msg, List<?> info) {
        return obj("ret", ret, "msg", retMsg, "data", obj("code", code, "msg", msg, "info", info));
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        String text = JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect);
        send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a reply; a null body sends headers only (HEAD). */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (!pair.isEmpty()) {
                    out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            } catch (IllegalArgumentException e) {
                throw new Refusal(CODE_REFUSED, "请求内容编码有误：" + pair);
            }
        }
        return out;
    }

    // ---- services ----

    private JSONObject signedIn(Map<String, String> p) {
        JSONObject user = users.get(p.getOrDefault("uid", ""));
        String token = p.getOrDefault("token", "");
        if (user == null || token.isEmpty() || !token.equals(user.getString("token"))) {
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
            String name = i == 0 ? "今天" : i == 1 ? "明天" : "周" + WEEKDAYS.charAt(d.getDayOfWeek().ordinal());
            week.add(obj("item", String.format("%02d-%02d", d.getMonthValue(), d.getDayOfMonth()), "week", name,
                    "date", d.toString()));
        }
        List<JSONObject> rooms = houses.values().stream()
                .filter(h -> h.getString("merch_id").equals(shop.getString("id")))
                .map(StubServer::houseOut).collect(Collectors.toList());
        return ok("", obj("week", week, "house", rooms));
    }

    private Reply getSameList(Map<String, String> p, JSONObject user) {
        JSONObject house = house(shop(p), require(p, "house_id"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : accesses.values()) {
            if (a.getString("house_id").equals(house.getString("id"))) {
                JSONObject same = sames.get(a.getString("same_id"));
                JSONObject info = obj("id", same.getString("id"), "name", same.getString("name"),
                        "start_time", same.getString("start_time"), "end_time", same.getString("end_time"),
                        "price", money(priceOf(a)), "same_json", labels(same, true));
                out.add(obj("house_same_access_id", a.getString("house_same_access_id"),
                        "house_id", house.getString("id"), "same_id", same.getString("id"), "same_info", info));
            }
        }
        return ok("", out);
    }

    private Reply orderSubmit(Map<String, String> p, JSONObject user) {
        JSONObject shop = shop(p);
        JSONObject house = house(shop, require(p, "house_id"));
        String sameId = require(p, "same_id");
        JSONObject access = accesses.get(require(p, "house_same_access_id"));
        check(access != null && access.getString("house_id").equals(house.getString("id"))
                && access.getString("same_id").equals(sameId), "该包间没有这个套餐");
        String tel = require(p, "user_tel");
        BigDecimal price = number(require(p, "price"), "price");
        long toStore = number(require(p, "to_store_time"), "to_store_time").longValue();
        check(!"2".equals(shop.getString("is_close")), "店铺已停止营业");
        check(!"1".equals(shop.getString("is_open")), "店铺已暂停营业");
        BigDecimal expected = priceOf(access);
        check(price.compareTo(expected) == 0, "订单金额有误，应为" + money(expected));
        JSONObject same = sames.get(sameId);
        // The app books a date and a start time: a start before the package's start is past midnight.
        ZonedDateTime at = Instant.ofEpochSecond(toStore).atZone(ZoneId.systemDefault());
        if (at.toLocalTime().isBefore(LocalTime.parse(same.getString("start_time")))) {
            toStore = at.plusDays(1).toEpochSecond();
        }
        String sing = p.getOrDefault("sing_time", "").trim();
        if (sing.isEmpty()) {
            sing = same.getString("start_time") + "-" + same.getString("end_time");
        }
        JSONObject order = obj("id", String.valueOf(++lastOrderId), "order_number", newOrderNumber(),
                "user_id", user.getString("id"), "merch_id", shop.getString("id"), "house_id", house.getString("id"),
                "same_id", sameId, "house_same_access_id", access.getString("house_same_access_id"),
                "price", money(expected), "user_tel", tel, "remark", p.getOrDefault("remark", "").trim(),
                "type", "0", "status", "1", "check_code", "", "house_number", "", "sing_time", sing,
                "to_store_time", String.valueOf(toStore), "add_time", now());
        completeOrder(order);
        orders.put(order.getString("order_number"), order);
        return ok("下单成功", obj("orderno", order.getString("order_number")));
    }

    private Reply getOrderInfo(Map<String, String> p, JSONObject user) {
        JSONObject order = ownOrder(p, user);
        JSONObject house = houses.get(order.getString("house_id"));
        JSONObject same = sames.get(order.getString("same_id"));
        return ok("", obj("order_info", copy(order), "merch_info", shopOut(shops.get(order.getString("merch_id"))),
                "house_info", obj("name", house.getString("name"), "people", house.getString("people")),
                "same_info", obj("name", same.getString("name"), "same_json", labels(same, false))));
    }

    private Reply getOrderList(Map<String, String> p, JSONObject user) {
        List<JSONObject> mine = orders.values().stream()
                .filter(o -> o.getString("user_id").equals(user.getString("id")))
                .sorted(Comparator.comparing((JSONObject o) -> o.getString("add_time"))
                        .thenComparing(o -> o.getString("order_number")).reversed())
                .collect(Collectors.toList());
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
        String status = order.getString("status");
        checkStatus(order, "取消", "1", "2");
        setStatus(order, status.equals("1") ? "5" : "7");
        return ok(status.equals("1") ? "订单已取消" : "已申请退款，请等待商家处理");
    }

    private Reply cancelRefund(Map<String, String> p, JSONObject user) {
        JSONObject order = ownOrder(p, user);
        checkStatus(order, "撤销退款", "7");
        setStatus(order, "2");
        return ok("已撤销退款");
    }

    /** An Alipay-style order string: sorted fields, HMAC-SHA256 signed with the seed's pay key. */
    private Reply getAliPay(Map<String, String> p, JSONObject user) {
        JSONObject order = payableOrder(p, user);
        String subject = shops.get(order.getString("merch_id")).getString("name") + " "
                + houses.get(order.getString("house_id")).getString("name");
        JSONObject biz = obj("out_trade_no", order.getString("order_number"), "total_amount", order.getString("price"),
                "subject", subject, "product_code", "QUICK_MSECURITY_PAY", "timeout_express", "30m");
        Map<String, String> fields = new TreeMap<>(Map.of("app_id", pay.getString("ali_app_id"),
                "biz_content", biz.toJSONString(), "charset", "utf-8", "format", "JSON",
                "method", "alipay.trade.app.pay", "sign_type", "HMAC-SHA256", "timestamp", now(), "version", "1.0"));
        // Alipay's own app-pay strings are signed with RSA or RSA2 from the merchant's private
        // key, with sign_type naming which. Here the sign is an HMAC, so it only matches this
        // server.
        fields.put("sign", Base64.getEncoder().encodeToString(hmac(joinSorted(fields, false))));
        return ok("", obj("orderid", order.getString("order_number"), "bizContent", joinSorted(fields, true)));
    }

    /** WeChat-style pay fields; sign = upper MD5 of the sorted fields plus "&key=" the seed's pay key. */
    private Reply getWxPay(Map<String, String> p, JSONObject user) {
        JSONObject order = payableOrder(p, user);
        String timestamp = String.valueOf(Instant.now().getEpochSecond());
        String prepay = "wx" + LocalDateTime.now().format(ORDER_NO)
                + hex(hmac(order.getString("order_number") + "|" + timestamp)).substring(0, 18);
        Map<String, String> fields = new TreeMap<>(Map.of("appid", pay.getString("wx_appid"),
                "partnerid", pay.getString("wx_partnerid"), "prepayid", prepay, "package", "Sign=WXPay",
                "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", timestamp));
        fields.put("sign", hex(md5(joinSorted(fields, false) + "&key=" + pay.getString("key"))).toUpperCase());
        return ok("", new JSONObject(new LinkedHashMap<>(fields)));
    }

    private Reply setEvaluate(Map<String, String> p, JSONObject user) {
        JSONObject shop = shop(p);
        JSONObject order = ownOrder(p, user);
        checkStatus(order, "评价", "3");
        int id = commentList.stream().mapToInt(c -> c.getIntValue("id")).max().orElse(0) + 1;
        JSONObject c = obj("id", String.valueOf(id), "merch_id", shop.getString("id"), "uid", user.getString("id"),
                "order_number", order.getString("order_number"), "content", p.getOrDefault("content", "").trim(),
                "imgs", resolveNames(p.getOrDefault("imgs", ""), "图片"));
        for (String key : STAR_KEYS) {
            BigDecimal star = number(require(p, key), key);
            check(star.compareTo(BigDecimal.ONE) >= 0 && star.compareTo(BigDecimal.valueOf(5)) <= 0,
                    key + " 需在1到5之间");
            c.put(key, star.stripTrailingZeros().toPlainString());
        }
        c.put("add_time", now());
        c.put("user_star", userStar(c));
        commentList.add(c);
        setStatus(order, "6");
        return ok("评价成功");
    }

    private Reply getCommentList(Map<String, String> p, JSONObject user) {
        JSONObject shop = shop(p);
        String cateText = p.getOrDefault("comment_cate", "").trim();
        int cate = cateText.isEmpty() ? 0 : number(cateText, "comment_cate").intValue();
        check(cate >= 0 && cate <= 6, "评价分类不存在：" + cateText);
        Set<String> people = new HashSet<>();
        int[] counts = new int[7];
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject c : commentList) {
            if (c.getString("merch_id").equals(shop.getString("id"))) {
                people.add(c.getString("uid"));
                for (int k = 1; k <= 6; k++) {
                    counts[k] += inCate(c, k) ? 1 : 0;
                }
                if (cate == 0 || inCate(c, cate)) {
                    chosen.add(c);
                }
            }
        }
        chosen.sort(Comparator.comparing((JSONObject c) -> c.getString("add_time"))
                .thenComparing(c -> c.getIntValue("id")).reversed());
        List<JSONObject> list = page(chosen, p).stream().map(this::commentOut).collect(Collectors.toList());
        JSONObject top = obj();
        for (int k = 1; k <= 6; k++) {
            top.put(CATE_KEYS[k - 1], obj("count", counts[k], "label", CATE_LABELS[k - 1], "comment_cate", k));
        }
        return ok("", obj("comment_list", list, "comment_user_count", people.size(), "top_service_comment_count", top));
    }

    private Reply setReport(Map<String, String> p, JSONObject user) {
        JSONObject shop = shop(p);
        JSONObject reason = reasons.get(require(p, "report_id"));
        check(reason != null, "举报原因不存在：" + p.get("report_id"));
        reportList.add(obj("id", String.valueOf(reportList.size() + 1), "uid", user.getString("id"),
                "merch_id", shop.getString("id"), "report_id", reason.getString("id"),
                "report_name", reason.getString("name"), "content", p.getOrDefault("content", "").trim(),
                "add_time", now()));
        return ok("举报成功");
    }

    private Reply setBusinessAuth(Map<String, String> p, JSONObject user) {
        JSONObject auth = obj("id", String.valueOf(authList.size() + 1), "uid", user.getString("id"));
        for (String key : List.of("license", "shop_name", "phone", "name", "pics")) {
            auth.put(key, require(p, key));
        }
        List<String> license = resolveNames(auth.getString("license"), "营业执照");
        check(license.size() == 1, "营业执照只能有一张");
        auth.put("license", license.get(0));
        List<String> pics = resolveNames(auth.getString("pics"), "门店图片");
        check(!pics.isEmpty(), "缺少参数：pics");
        auth.put("pics", pics);
        for (String key : List.of("shop_type", "address", "city", "province", "district", "famous_area", "lon", "lat")) {
            auth.put(key, p.getOrDefault(key, "").trim());
        }
        auth.put("status", "0");
        auth.put("add_time", now());
        authList.add(auth);
        return ok("提交成功，请等待审核");
    }

    // ---- lookups and checks ----

    private static void check(boolean ok, String msg) {
        if (!ok) {
            throw new Refusal(CODE_REFUSED, msg);
        }
    }

    /** A request field, trimmed; missing or blank is refused naming the field. */
    private static String require(Map<String, String> p, String key) {
        String v = p.getOrDefault(key, "").trim();
        check(!v.isEmpty(), "缺少参数：" + key);
        return v;
    }

    private static BigDecimal number(String text, String key) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(CODE_REFUSED, key + " 不是数字：" + text);
        }
    }

    private JSONObject shop(Map<String, String> p) {
        String id = require(p, "merch_id");
        check(shops.containsKey(id), "商家不存在：" + id);
        return shops.get(id);
    }

    private JSONObject house(JSONObject shop, String houseId) {
        JSONObject house = houses.get(houseId);
        check(house != null && house.getString("merch_id").equals(shop.getString("id")),
                "包间不存在：" + houseId);
        return house;
    }

    /** The signed-in user's order named by order_number; a merch_id, when sent, must be the order's. */
    private JSONObject ownOrder(Map<String, String> p, JSONObject user) {
        String number = require(p, "order_number");
        JSONObject order = orders.get(number);
        String merchId = p.getOrDefault("merch_id", "").trim();
        check(order != null && order.getString("user_id").equals(user.getString("id"))
                && (merchId.isEmpty() || merchId.equals(order.getString("merch_id"))), "订单不存在：" + number);
        return order;
    }

    private JSONObject payableOrder(Map<String, String> p, JSONObject user) {
        require(p, "merch_id");
        JSONObject order = ownOrder(p, user);
        checkStatus(order, "支付", "1");
        return order;
    }

    private static void checkStatus(JSONObject order, String action, String... allowed) {
        String status = order.getString("status");
        String text = STATUS_TEXT[Integer.parseInt(status)];
        check(Arrays.asList(allowed).contains(status), "当前订单状态（" + text + "）不能" + action);
    }

    /** "qiniu_a.png,qiniu_b.png" -> the names, each checked to name a stored file. */
    private List<String> resolveNames(String csv, String what) {
        List<String> out = new ArrayList<>();
        for (String raw : csv.split(",")) {
            String name = raw.trim();
            if (!name.isEmpty()) {
                check(name.startsWith(QINIU) && files.containsKey(name.substring(QINIU.length())),
                        what + "不存在：" + name);
                out.add(name);
            }
        }
        return out;
    }

    private static boolean inCate(JSONObject c, int cate) {
        if (cate == 6) {
            return c.getDoubleValue("user_star") < 3;
        }
        return Double.parseDouble(c.getString(STAR_KEYS[cate - 1])) >= 4;
    }

    private static double userStar(JSONObject c) {
        double sum = Arrays.stream(STAR_KEYS).mapToDouble(k -> Double.parseDouble(c.getString(k))).sum();
        return BigDecimal.valueOf(sum / STAR_KEYS.length).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    /** The room-package row's own price, else the package's. */
    private BigDecimal priceOf(JSONObject access) {
        String own = access.getString("price");
        if (own == null || own.isEmpty()) {
            own = sames.get(access.getString("same_id")).getString("price");
        }
        return new BigDecimal(own);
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
        int from = (int) Math.min(all.size(), (n - 1L) * PAGE_SIZE);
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

    /** Fills the derived fields: user_name, sing_time_long ("2025-01-04 21:00-次日02:00"), update_time. */
    private void completeOrder(JSONObject order) {
        order.put("user_name", users.get(order.getString("user_id")).getString("user_nicename"));
        LocalDate day = Instant.ofEpochSecond(order.getLongValue("to_store_time")).atZone(ZoneId.systemDefault())
                .toLocalDate();
        String sing = order.getString("sing_time");
        if (TIME_RANGE.matcher(sing).matches() && sing.substring(6).compareTo(sing.substring(0, 5)) < 0) {
            sing = sing.substring(0, 6) + "次日" + sing.substring(6);
        }
        order.put("sing_time_long", day + " " + sing);
        order.putIfAbsent("update_time", order.getString("add_time"));
    }

    private static void setStatus(JSONObject order, String status) {
        order.put("status", status);
        order.put("update_time", now());
    }

    // ---- output shapes ----

    private String fileUrl(String fileName) {
        return url + "/qiniu/" + fileName;
    }

    /** Stored names as the client sees them: "qiniu_x.png" -> {HOST}/qiniu/x.png. */
    private JSONArray urls(JSONArray names) {
        JSONArray out = new JSONArray();
        for (Object o : names) {
            String name = (String) o;
            out.add(name.startsWith(QINIU) ? fileUrl(name.substring(QINIU.length())) : name);
        }
        return out;
    }

    private JSONObject shopOut(JSONObject shop) {
        JSONObject out = copy(shop);
        out.put("door_img", urls(shop.getJSONArray("door_img")));
        long nice = commentList.stream().filter(c -> c.getString("merch_id").equals(shop.getString("id"))
                && c.getDoubleValue("user_star") >= 4).count();
        out.put("nice_comment_count", String.valueOf(nice));
        return out;
    }

    private static JSONObject houseOut(JSONObject house) {
        return obj("id", house.getString("id"), "name", house.getString("name"), "people", house.getString("people"));
    }

    private static JSONArray labels(JSONObject same, boolean withSameId) {
        JSONArray out = new JSONArray();
        for (JSONObject l : same.getJSONArray("same_json").toJavaList(JSONObject.class)) {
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
        out.put("imgs", urls(c.getJSONArray("imgs")));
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
        String text = JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
        return JSON.parseObject(text, Feature.OrderedField);
    }

    private static List<JSONObject> copies(Collection<JSONObject> all, Predicate<JSONObject> keep) {
        return all.stream().filter(keep).map(StubServer::copy).collect(Collectors.toList());
    }

    private static void index(JSONObject seed, String key, String idKey, Map<String, JSONObject> into) {
        for (JSONObject item : seed.getJSONArray(key).toJavaList(JSONObject.class)) {
            into.put(item.getString(idKey), item);
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String joinSorted(Map<String, String> sorted, boolean encode) {
        return sorted.entrySet().stream()
                .map(e -> e.getKey() + "=" + (encode ? URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)
                        : e.getValue()))
                .collect(Collectors.joining("&"));
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(pay.getString("key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    private static byte[] resource(String path) {
        try (InputStream in = StubServer.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + path);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }
}
