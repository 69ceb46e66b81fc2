// Stand-in for the app's API server (not the real backend): a small HTTP server on 127.0.0.1 that
// serves every endpoint of MeListApi, ApmApi, Api, PayApi and StudyCenterApi as form POSTs and
// answers {"code":200,"msg":"success","data":...} or {"code":<rule>,"msg":"<中文>","data":null}.
// State lives in memory (Store), seeded from seed.json. No payment is ever made: an order stays
// unpaid until a test calls markPaid. The public methods below the routes are for tests only.
package com.melsanor.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** One request: its form fields and the user its "token" header names. */
    private final class Req {
        final Map<String, String> p;
        final String token;
        Req(Map<String, String> p, String token) { this.p = p; this.token = token; }
        Store.User user() {
            Store.User u = store.userByToken(token);
            if (u == null) throw Store.fail(401, "登录已失效，请重新登录");
            return u;
        }
        Store.User userOrNull() { return store.userByToken(token); }
        String str(String k) {
            String v = p.get(k);
            if (v == null) throw Store.fail(1000, "缺少参数" + k);
            return v;
        }
        String opt(String k) { return p.get(k); }
        int num(String k) {
            try { return (int) Double.parseDouble(str(k).trim()); } catch (NumberFormatException e) { throw Store.fail(1000, "参数错误" + k); }
        }
        int num(String k, int def) { return p.containsKey(k) ? num(k) : def; }
        double dbl(String k) {
            try { return Double.parseDouble(str(k).trim()); } catch (NumberFormatException e) { throw Store.fail(1000, "参数错误" + k); }
        }
    }

    private interface Route { Object handle(Req r); }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final JsonObject seed;
    private final ZoneId zone;
    private Store store;
    private HttpServer http;
    private ExecutorService pool;

    private ApiServer(JsonObject seed, ZoneId zone) {
        this.seed = seed;
        this.zone = zone;
        this.store = new Store(seed, zone);
        // Api
        routes.put("user/smsCode", r -> store.sendSms(r.str("phone")));
        routes.put("user/login", r -> store.login(r.str("phone"), r.str("code")));
        routes.put("user/saveNick", r -> store.saveNick(r.user(), r.str("nickname")));
        // MeListApi
        routes.put("center/myApm", r -> store.myApm(r.user(), r.num("type"), r.num("page", 1)));
        routes.put("center/myWaiting", r -> store.myWaiting(r.user(), r.num("page", 1)));
        routes.put("order/myOrder", r -> store.orderList(r.user(), r.num("status", 1), r.num("page", 1)));
        routes.put("coupon/goodsCouponList", r -> store.goodsCoupons(r.user(), r.str("goods_id"), r.num("goods_num")));
        routes.put("coupon/myList", r -> store.myCoupons(r.user(), r.num("type"), r.num("page", 1)));
        routes.put("rights/getLessonRightsList", r -> store.lessonRights(r.user(), r.str("lesson_id"), r.num("book_num")));
        routes.put("rights/getUserRightsList", r -> store.myRights(r.user(), r.num("type"), r.num("page", 1)));
        // ApmApi (lesson/config and center/waiting* also StudyCenterApi)
        routes.put("apm/banner", r -> store.banners());
        routes.put("apm/timeTable", r -> store.timeTable());
        routes.put("apm/onlineCenter", r -> store.onlineCenter(r.userOrNull(), r.str("ymd"), null));
        routes.put("apm/rebookOnlineCenter", r -> store.onlineCenter(r.user(), r.str("ymd"), r.str("appointment_id")));
        routes.put("apm/offlineCenter", r -> store.offlineCenter(r.userOrNull(), r.str("ymd"), r.dbl("lng"), r.dbl("lat"), null));
        routes.put("apm/rebookOfflineCenter", r -> store.offlineCenter(r.user(), r.str("ymd"), r.dbl("lng"), r.dbl("lat"), r.str("appointment_id")));
        routes.put("stadium/detail", r -> store.stadiumDetail(r.str("stadium_id")));
        routes.put("lesson/detail", r -> {
            String apm = r.opt("appointment_id");
            return store.courseDetail(apm == null || apm.isEmpty() ? r.userOrNull() : r.user(), r.str("lesson_id"), apm);
        });
        routes.put("lesson/checkApm", r -> store.checkApm(r.user(), r.str("lesson_id"), r.num("goods_num", 1), r.num("order_type", 1)));
        routes.put("lesson/checkRR", r -> store.checkRR(r.user(), r.str("lesson_id"), blank(r.opt("user_rights_id")), blank(r.opt("appointment_id"))));
        routes.put("lesson/checkApmRR", r -> store.checkRR(r.user(), r.str("lesson_id"), null, r.str("appointment_id")));
        routes.put("lesson/config", r -> store.lessonConfig(r.num("type")));
        routes.put("center/waitingDetail", r -> store.waitingDetail(r.user(), r.str("waiting_id")));
        routes.put("center/unWaiting", r -> store.unWaiting(r.user(), r.str("waiting_id")));
        routes.put("center/apmDetail", r -> store.apmDetail(r.user(), r.str("appointment_id")));
        routes.put("center/cancelApm", r -> store.cancelApm(r.user(), r.str("appointment_id")));
        routes.put("order/successDetails", r -> store.successDetails(r.user(), r.str("order_num")));
        routes.put("order/confirm", r -> store.confirm(r.user(), r.str("goods_id"), blank(r.opt("appointment_id")), r.num("goods_num", 1), r.num("order_type", 1)));
        routes.put("order/calculate", r -> store.calculate(r.user(), r.str("goods_id"), r.num("goods_num"),
                r.str("user_coupon_id"), r.str("user_rights_id"), r.num("order_type", 1), false));
        routes.put("order/numCalculate", r -> store.calculate(r.user(), r.str("goods_id"), r.num("goods_num"), null, null, r.num("order_type", 1), true));
        routes.put("order/detail", r -> store.orderDetail(r.user(), r.str("order_num")));
        routes.put("order/cancel", r -> store.cancelOrder(r.user(), r.str("order_num")));
        // PayApi
        routes.put("order/add", r -> store.addOrder(r.user(), "normal", r.str("goods_id"), r.num("goods_num"), null, null, null, 1, -1));
        routes.put("order/addCoupon", r -> store.addOrder(r.user(), "normal", r.str("goods_id"), r.num("goods_num"), r.str("user_coupon_id"), null, null, 1, -1));
        routes.put("order/addRights", r -> store.addOrder(r.user(), "normal", r.str("goods_id"), r.num("goods_num"), null, r.str("user_rights_id"), null, 1, -1));
        routes.put("order/addRebook", r -> store.addOrder(r.user(), "rebook", r.str("goods_id"), r.num("goods_num"), null, null, r.str("appointment_id"), 1, -1));
        routes.put("order/addWaiting", r -> store.addOrder(r.user(), "waiting", r.str("goods_id"), r.num("goods_num"), null, null, null,
                r.num("order_type"), r.num("dead_time_level")));
        routes.put("order/addCouponWaiting", r -> store.addOrder(r.user(), "waiting", r.str("goods_id"), r.num("goods_num"), r.str("user_coupon_id"), null, null,
                r.num("order_type"), r.num("dead_time_level")));
        routes.put("order/addRightsWaiting", r -> store.addOrder(r.user(), "waiting", r.str("goods_id"), r.num("goods_num"), null, r.str("user_rights_id"), null,
                r.num("order_type"), r.num("dead_time_level")));
        routes.put("order/pay", r -> store.orderPay(r.user(), r.str("order_num"), r.str("pay_code"), r.num("device", 1)));
        routes.put("activity/recommend", r -> store.activityRecommend(r.userOrNull(), r.num("use_scene")));
        routes.put("activity/getImg", r -> store.exerciseImages());
    }

    private static String blank(String v) { return v == null || v.isEmpty() ? null : v; }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int httpStatus = 200;
        Map<String, Object> body = new LinkedHashMap<>();
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/+$", "");
            if (path.startsWith("api/")) path = path.substring(4);
            Route route = routes.get(path);
            if (route == null) {
                httpStatus = 404;
                answer(body, 404, "接口不存在：" + path, null);
            } else {
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                if (raw.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(raw).getAsJsonObject().entrySet())
                        p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
                } else parseForm(raw, p);
                Req req = new Req(p, ex.getRequestHeaders().getFirst("token"));
                Object data;
                synchronized (this) {
                    store.tick();
                    data = route.handle(req);
                }
                answer(body, 200, "success", data);
            }
        } catch (Store.ApiException e) {
            answer(body, e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer(body, 500, "服务器错误", null);
        }
        if (Boolean.getBoolean("stub.log")) System.err.println("[api-stub] " + ex.getRequestURI().getPath() + " -> " + body.get("code"));
        byte[] out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(httpStatus, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static void answer(Map<String, Object> body, int code, String msg, Object data) {
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static JsonObject loadSeed() throws IOException {
        String override = System.getProperty("stub.seed");
        try (InputStream in = override != null ? Files.newInputStream(Path.of(override)) : ApiServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json not found on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- start / stop

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with a freshly seeded state. */
    public static ApiServer start(int port) {
        try {
            String tz = System.getProperty("stub.zone");
            ApiServer s = new ApiServer(loadSeed(), tz == null ? ZoneId.systemDefault() : ZoneId.of(tz));
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.pool = Executors.newFixedThreadPool(4, run -> {
                Thread t = new Thread(run, "api-stub");
                t.setDaemon(true);
                return t;
            });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", ex -> {
                try { s.serve(ex); } finally { ex.close(); }
            });
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server stand-in", e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** The base URL to give the app, e.g. http://127.0.0.1:8900/ */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8900;
        ApiServer s = start(port);
        System.out.println("API server stand-in listening on " + s.baseUrl() + " (seed: phone 13800000000; Ctrl-C to stop)");
    }

    // ---------------------------------------------------------------- for tests only

    /** Throws the seeded state away and seeds again (tokens and SMS codes included). */
    public synchronized void reset() { store = new Store(seed, zone); }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        String[] s = store.sms.get(phone);
        return s == null ? null : s[0];
    }

    /** A valid token for this phone (the user is created when new), as if it had logged in. */
    public synchronized String login(String phone) {
        Store.checkPhone(phone);
        return store.newToken(store.userByPhone(phone, true));
    }

    /** The payment of an unpaid order arrived: it is paid and its goods delivered (or refunded if the seats are gone). */
    public synchronized void markPaid(String orderNum) {
        Store.Order o = store.orders.get(orderNum);
        if (o == null) throw new IllegalArgumentException("no order " + orderNum);
        if (!"1".equals(o.status)) throw new IllegalStateException("order " + orderNum + " is not unpaid (status " + o.status + ")");
        store.fulfil(o);
    }

    /** "1" unpaid, "3" paid, "4" cancelled, "6" refunded; null when unknown. */
    public synchronized String orderStatus(String orderNum) {
        Store.Order o = store.orders.get(orderNum);
        return o == null ? null : o.status;
    }

    /** What the order charges ("0.00" when free; negative for a rebook that refunds), or null. */
    public synchronized String orderPrice(String orderNum) {
        Store.Order o = store.orders.get(orderNum);
        return o == null ? null : Store.fmt(o.real);
    }

    /** The appointment the order booked (or moved, for a rebook), or null. */
    public synchronized String appointmentOf(String orderNum) {
        Store.Order o = store.orders.get(orderNum);
        return o == null || o.appointmentId.isEmpty() ? null : o.appointmentId;
    }

    /** The waitlist entry the order made, or null. */
    public synchronized String waitingOf(String orderNum) {
        Store.Order o = store.orders.get(orderNum);
        return o == null || o.waitingId.isEmpty() ? null : o.waitingId;
    }

    /** The newest order of this phone, or null. */
    public synchronized String lastOrderNum(String phone) {
        Store.User u = store.userByPhone(phone, false);
        String last = null;
        if (u != null) for (Store.Order o : store.orders.values()) if (o.uid.equals(u.uid)) last = o.num;
        return last;
    }

    /** Seats left on a course, by goods_id or lesson_id. */
    public synchronized int seatsLeft(String goodsOrLessonId) { return store.seatsLeft(store.course(goodsOrLessonId)); }

    public synchronized boolean hasAppointment(String appointmentId) {
        Store.Appointment a = store.appointments.get(appointmentId);
        return a != null && a.active;
    }

    /** The lesson an active appointment is on now (changes on rebook), or null. */
    public synchronized String appointmentLesson(String appointmentId) {
        Store.Appointment a = store.appointments.get(appointmentId);
        return a == null || !a.active ? null : a.lessonId;
    }

    /** 1-based place of an active waitlist entry in its queue; 0 when not waiting (promoted, failed, cancelled or unknown). */
    public synchronized int waitingPosition(String waitingId) {
        Store.Waiting w = store.waitings.get(waitingId);
        if (w == null || !"1".equals(w.status)) return 0;
        return store.queue(store.course(w.lessonId)).indexOf(w) + 1;
    }

    public synchronized String nickname(String phone) {
        Store.User u = store.userByPhone(phone, false);
        return u == null ? null : u.nickname;
    }

    /** True when the coupon is spent (by a paid or unpaid order, or seeded as used). */
    public synchronized boolean couponUsed(String userCouponId) {
        Store.Coupon c = store.coupons.get(userCouponId);
        return c != null && !c.usedBy.isEmpty();
    }

    /** Uses taken from a card (lessons booked with it). */
    public synchronized int rightsUsed(String userRightsId) {
        Store.Rights r = store.rights.get(userRightsId);
        return r == null ? -1 : r.used;
    }

    /** The schedule date (yyyy-MM-dd) of a day offset from the server's start date, as course ids use it (d1 = tomorrow). */
    public String ymd(int dayOffset) { return store.today.plusDays(dayOffset).format(Store.YMD); }
}
