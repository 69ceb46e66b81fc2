// Stand-in for the app's API server (not the real backend): the in-memory state and the booking
// rules behind the endpoints of MeListApi, ApmApi, Api, PayApi and StudyCenterApi. Seeded from
// seed.json; answers are built from the request and this state, in the shapes (field names) of
// the app's entity classes.
package com.melsanor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.stream.Collectors;

final class Store {

    /** A rule failure: answered as {"code": code, "msg": msg, "data": null}. */
    static final class ApiException extends RuntimeException {
        final int code;
        ApiException(int code, String msg) { super(msg); this.code = code; }
    }

    static final class User { String uid, phone, nickname, avatar; }
    static final class Stadium {
        String id, name, areaCode, areaName, detail, hours, manager, managerPhone, receptionist, receptionistPhone, img, html;
        double lng, lat;
        final Map<String, String> rooms = new LinkedHashMap<>();
    }
    static final class Teacher { String id, tId, name, avatar; }
    static final class Course {
        String key, lessonId, goodsId, name, scene, stadiumId = "", roomId = "", teacherId, remarks, details, tagName;
        List<String> tags = new ArrayList<>(), devices = new ArrayList<>();
        LocalDate date; LocalTime start, end; BigDecimal price, original; int max, hard;
    }
    static final class Appointment {
        String id, uid, lessonId; int num, rebooks; boolean active = true; long created;
        final List<String> orders = new ArrayList<>(); // the paid orders behind it, oldest first
    }
    static final class Waiting { String id, uid, lessonId, orderNum, status = "1", appointmentId = ""; int num, level; long created; }
    static final class Order {
        String num, uid, lessonId, kind; // kind: normal | waiting | rebook
        int goodsNum, orderType = 1, level = -1, rightsUses;
        String couponId = "", rightsId = "", status = "1", appointmentId = "", waitingId = "", srcAppointmentId = "", originOrder = "", refundTips = "";
        BigDecimal total, couponDiscount = Z, real, refund = Z, fee = Z, deduct = Z;
        long created, paidAt; boolean released;
    }
    static final class Coupon { String id, uid, code, name, type, description, usedBy = ""; BigDecimal full, face; long startAt, endAt; }
    static final class Rights { String id, uid, rightsId, name, type, remarks, scene; LocalDate start, end; int total, used; }

    static final BigDecimal Z = BigDecimal.ZERO.setScale(2);
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter DOT = DateTimeFormatter.ofPattern("yyyy.MM.dd");
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MDHM = DateTimeFormatter.ofPattern("MM月dd日 HH:mm");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    final ZoneId zone;
    final LocalDate today;
    final JsonObject seed, rules;
    final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();          // uid -> user
    final Map<String, String> tokens = new HashMap<>();              // token -> uid
    final Map<String, String[]> sms = new HashMap<>();               // phone -> {code, expiry millis}
    final Map<String, Stadium> stadiums = new LinkedHashMap<>();
    final Map<String, Teacher> teachers = new LinkedHashMap<>();
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    final Map<String, Course> courses = new LinkedHashMap<>();       // lesson_id and goods_id -> course
    final Map<String, Appointment> appointments = new LinkedHashMap<>();
    final Map<String, Waiting> waitings = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Coupon> coupons = new LinkedHashMap<>();
    final Map<String, Rights> rights = new LinkedHashMap<>();
    int seq = 100000, uidSeq = 10000;

    Store(JsonObject seed, ZoneId zone) {
        this.seed = seed;
        this.zone = zone;
        this.today = LocalDate.now(zone);
        this.rules = seed.getAsJsonObject("rules");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(s(o, "phone"), s(o, "uid"));
            u.nickname = s(o, "nickname");
            u.avatar = s(o, "avatar_url");
        }
        for (JsonElement e : seed.getAsJsonArray("stadiums")) {
            JsonObject o = e.getAsJsonObject();
            Stadium st = new Stadium();
            st.id = s(o, "id"); st.name = s(o, "name"); st.areaCode = s(o, "area_code"); st.areaName = s(o, "area_name");
            st.detail = s(o, "detail"); st.hours = s(o, "hours"); st.manager = s(o, "manager"); st.managerPhone = s(o, "manager_phone");
            st.receptionist = s(o, "receptionist"); st.receptionistPhone = s(o, "receptionist_phone"); st.img = s(o, "img");
            st.html = s(o, "detail_html"); st.lng = o.get("lng").getAsDouble(); st.lat = o.get("lat").getAsDouble();
            for (Map.Entry<String, JsonElement> r : o.getAsJsonObject("rooms").entrySet()) st.rooms.put(r.getKey(), r.getValue().getAsString());
            stadiums.put(st.id, st);
        }
        for (JsonElement e : seed.getAsJsonArray("teachers")) {
            JsonObject o = e.getAsJsonObject();
            Teacher t = new Teacher();
            t.id = s(o, "id"); t.tId = s(o, "t_id"); t.name = s(o, "name"); t.avatar = s(o, "avatar");
            teachers.put(t.id, t);
        }
        for (JsonElement e : seed.getAsJsonArray("devices")) devices.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement d : o.getAsJsonArray("days")) {
                int day = d.getAsInt();
                Course c = new Course();
                c.key = s(o, "key");
                String suffix = c.key + "-" + (day < 0 ? "p" + (-day) : "d" + day);
                c.lessonId = "L-" + suffix; c.goodsId = "G-" + suffix;
                c.name = s(o, "name"); c.scene = s(o, "scene"); c.teacherId = s(o, "teacher");
                if (o.has("stadium")) { c.stadiumId = s(o, "stadium"); c.roomId = s(o, "room"); }
                c.remarks = s(o, "remarks"); c.details = s(o, "details"); c.tagName = s(o, "tag_name");
                for (JsonElement t : o.getAsJsonArray("tags")) c.tags.add(t.getAsString());
                for (JsonElement t : o.getAsJsonArray("devices")) c.devices.add(t.getAsString());
                c.date = today.plusDays(day);
                c.start = LocalTime.parse(s(o, "start")); c.end = LocalTime.parse(s(o, "end"));
                c.price = money(s(o, "price")); c.original = money(s(o, "original_price"));
                c.max = o.get("max_num").getAsInt(); c.hard = o.get("hard_level").getAsInt();
                courses.put(c.lessonId, c);
                courses.put(c.goodsId, c);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject o = e.getAsJsonObject();
            Coupon c = new Coupon();
            c.id = s(o, "id"); c.uid = userByPhone(s(o, "phone"), true).uid; c.code = s(o, "code"); c.name = s(o, "name");
            c.type = s(o, "type"); c.description = s(o, "description"); c.full = money(s(o, "full")); c.face = money(s(o, "face"));
            c.startAt = today.plusDays(o.get("start_days").getAsInt()).atStartOfDay(zone).toEpochSecond();
            c.endAt = today.plusDays(o.get("end_days").getAsInt() + 1L).atStartOfDay(zone).toEpochSecond() - 1;
            if (o.has("used") && o.get("used").getAsBoolean()) c.usedBy = "SEED";
            coupons.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("rights")) {
            JsonObject o = e.getAsJsonObject();
            Rights r = new Rights();
            r.id = s(o, "id"); r.uid = userByPhone(s(o, "phone"), true).uid; r.rightsId = s(o, "rights_id"); r.name = s(o, "name");
            r.type = s(o, "type"); r.scene = s(o, "scene"); r.remarks = s(o, "remarks");
            r.start = today.plusDays(o.get("start_days").getAsInt()); r.end = today.plusDays(o.get("end_days").getAsInt());
            r.total = o.get("total").getAsInt(); r.used = o.get("used").getAsInt();
            rights.put(r.id, r);
        }
        for (JsonElement e : seed.getAsJsonArray("bookings")) { // paid orders with their appointments
            JsonObject o = e.getAsJsonObject();
            User u = userByPhone(s(o, "phone"), true);
            Course c = course(s(o, "lesson"));
            int num = o.get("num").getAsInt();
            Order ord = newOrder(u, c, num, "normal", new Calc(c.price.multiply(BigDecimal.valueOf(num))));
            ord.created = ord.paidAt = startMs(c) - 3 * 86_400_000L;
            ord.status = "3";
            Appointment a = book(ord, c, num);
            a.created = ord.created;
            ord.appointmentId = a.id;
        }
    }

    // ---------------------------------------------------------------- helpers

    static String s(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }
    static BigDecimal money(String v) { return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP); }
    static String fmt(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }
    static String plain(BigDecimal v) { return v.stripTrailingZeros().toPlainString(); }
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
    static ApiException fail(int code, String msg) { return new ApiException(code, msg); }

    long now() { return System.currentTimeMillis(); }
    String fmt(long millis, DateTimeFormatter f) { return Instant.ofEpochMilli(millis).atZone(zone).format(f); }
    long startMs(Course c) { return c.date.atTime(c.start).atZone(zone).toInstant().toEpochMilli(); }
    long endMs(Course c) { return c.date.atTime(c.end).atZone(zone).toInstant().toEpochMilli(); }
    boolean started(Course c) { return now() >= startMs(c); }
    long hours(String rule) { return rules.get(rule).getAsLong() * 3_600_000L; }
    int rule(String name) { return rules.get(name).getAsInt(); }
    String nextId(String prefix) { return prefix + (++seq); }
    static String classTime(Course c) { return c.start.format(HM) + "-" + c.end.format(HM); }
    static String sceneName(Course c) { return "1".equals(c.scene) ? "线上课" : "场馆课"; }

    Course course(String id) {
        Course c = id == null ? null : courses.get(id);
        if (c == null) throw fail(2000, "课程不存在");
        return c;
    }
    Stadium stadium(Course c) { return stadiums.get(c.stadiumId); }
    Teacher teacher(Course c) { return teachers.get(c.teacherId); }

    User newUser(String phone, String uid) {
        User u = new User();
        if (uid == null) { do { uid = String.valueOf(++uidSeq); } while (users.containsKey(uid)); }
        u.uid = uid; u.phone = phone;
        u.nickname = "用户" + phone.substring(phone.length() - 4);
        u.avatar = "";
        users.put(uid, u);
        return u;
    }
    User userByPhone(String phone, boolean create) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return create ? newUser(phone, null) : null;
    }
    User userByToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }
    String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), u.uid);
        return sb.toString();
    }

    int booked(Course c) {
        int n = 0;
        for (Appointment a : appointments.values()) if (a.active && a.lessonId.equals(c.lessonId)) n += a.num;
        return n;
    }
    int seatsLeft(Course c) { return Math.max(0, c.max - booked(c)); }
    Appointment activeAppointment(User u, Course c) {
        if (u == null) return null;
        for (Appointment a : appointments.values())
            if (a.active && a.uid.equals(u.uid) && a.lessonId.equals(c.lessonId)) return a;
        return null;
    }
    Waiting activeWaiting(User u, Course c) {
        if (u == null) return null;
        for (Waiting w : waitings.values())
            if ("1".equals(w.status) && w.uid.equals(u.uid) && w.lessonId.equals(c.lessonId)) return w;
        return null;
    }
    List<Waiting> queue(Course c) {
        return waitings.values().stream().filter(w -> "1".equals(w.status) && w.lessonId.equals(c.lessonId)).collect(Collectors.toList());
    }
    /** The waitlist deadline options still open for this course. */
    List<JsonObject> waitingOptions(Course c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rules.getAsJsonArray("waiting_time_long")) {
            JsonObject o = e.getAsJsonObject();
            if (startMs(c) - o.get("long_time").getAsLong() * 1000 > now()) out.add(o);
        }
        return out;
    }
    JsonObject level(int id) {
        for (JsonElement e : rules.getAsJsonArray("waiting_time_long"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }
    long deadline(Waiting w) { return startMs(course(w.lessonId)) - level(w.level).get("long_time").getAsLong() * 1000; }
    int waitingBookNum(Course c) { return "1".equals(c.scene) ? 1 : rules.getAsJsonArray("waiting_book_num").size(); }
    int maxBook(Course c) { return "1".equals(c.scene) ? 1 : rule("max_book_num"); }
    boolean canCancel(Appointment a) { return a.active && startMs(course(a.lessonId)) - now() >= hours("cancel_before_hours"); }
    boolean canRebook(Appointment a) {
        return a.active && a.rebooks < rule("max_rebook") && startMs(course(a.lessonId)) - now() >= hours("rebook_before_hours");
    }

    /** Runs before every request: unpaid orders past the pay window close, waitlists past their deadline fail. */
    void tick() {
        long limit = now() - rule("pay_minutes") * 60_000L;
        for (Order o : orders.values()) if ("1".equals(o.status) && o.created < limit) { o.status = "4"; release(o); }
        for (Waiting w : waitings.values())
            if ("1".equals(w.status) && now() >= deadline(w)) { w.status = "2"; refund(orders.get(w.orderNum), "候补失败，已原路退款"); }
    }

    // ---------------------------------------------------------------- account

    Object sendSms(String phone) {
        checkPhone(phone);
        String code = String.format("%06d", random.nextInt(1_000_000));
        // The code is only stored here, for login and for ApiServer.smsCode; no text message is
        // sent, whereas a real SMS-code endpoint delivers the code to the phone.
        sms.put(phone, new String[]{code, String.valueOf(now() + rule("sms_code_minutes") * 60_000L)});
        return m("phone", phone, "expire", rule("sms_code_minutes") * 60);
    }
    static void checkPhone(String phone) { if (phone == null || !phone.matches("1\\d{10}")) throw fail(1001, "请输入正确的手机号"); }

    Object login(String phone, String code) {
        checkPhone(phone);
        String[] sent = sms.get(phone);
        if (sent == null || now() > Long.parseLong(sent[1])) throw fail(1002, "验证码已失效，请重新获取");
        if (!sent[0].equals(code)) throw fail(1003, "验证码错误");
        sms.remove(phone);
        User u = userByPhone(phone, true);
        return m("uid", u.uid, "userId", u.uid, "phone", u.phone, "nickname", u.nickname, "avatar_url", u.avatar, "token", newToken(u));
    }

    Object saveNick(User u, String nickname) {
        String nick = nickname == null ? "" : nickname.trim();
        if (nick.isEmpty()) throw fail(1004, "昵称不能为空");
        if (nick.codePointCount(0, nick.length()) > 20) throw fail(1004, "昵称不能超过20个字");
        u.nickname = nick;
        return m("uid", u.uid, "nickname", nick);
    }

    // ---------------------------------------------------------------- schedule

    Object banners() {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("banners"))
            out.add(m("img_url", s(e.getAsJsonObject(), "img_url"), "link", s(e.getAsJsonObject(), "link")));
        return out;
    }

    Object timeTable() {
        LocalDate last = today;
        for (Course c : new HashSet<>(courses.values())) if (c.date.isAfter(last)) last = c.date;
        return m("begin_date", today.format(YMD), "end_date", last.format(YMD));
    }

    LocalDate day(String ymd) {
        try { return LocalDate.parse(ymd, YMD); } catch (RuntimeException e) { throw fail(2015, "日期格式错误"); }
    }
    List<Course> coursesOn(LocalDate d, String scene) {
        return courses.values().stream().distinct().filter(c -> c.date.equals(d) && c.scene.equals(scene))
                .sorted(Comparator.comparing((Course c) -> c.start).thenComparing(c -> c.lessonId)).collect(Collectors.toList());
    }
    /** The rebook source: the user's own appointment that may still be rebooked. */
    Appointment rebookable(User u, String appointmentId) {
        Appointment a = appointments.get(appointmentId);
        if (a == null || !a.uid.equals(u.uid) || !a.active) throw fail(2005, "预约不存在");
        if (!canRebook(a)) throw fail(2005, "该预约不可改签");
        return a;
    }

    /** {button_status, button_desc, order_type}: 1 bookable (or waitlist, order_type 4), 2 booked/waiting, 3 closed. */
    String[] button(User u, Course c, Appointment rebookFrom) {
        if (started(c)) return new String[]{"3", now() >= endMs(c) ? "已结束" : "已开课", "1"};
        if (activeAppointment(u, c) != null) return new String[]{"2", "已预约", "1"};
        if (rebookFrom != null)
            return seatsLeft(c) >= rebookFrom.num ? new String[]{"1", "改签", "1"} : new String[]{"3", "名额不足", "1"};
        if (activeWaiting(u, c) != null) return new String[]{"2", "候补中", "4"};
        if (seatsLeft(c) > 0) return new String[]{"1", "预约", "1"};
        return waitingOptions(c).isEmpty() ? new String[]{"3", "已满员", "1"} : new String[]{"1", "候补", "4"};
    }
    int restStatus(Course c) {
        int left = seatsLeft(c);
        if (left == 0) return 9;
        if (left <= 4) return left + 1;
        return left * 5 <= c.max ? 1 : 0;
    }
    String restDesc(Course c) {
        int left = seatsLeft(c);
        return left == 0 ? "已满员" : left <= 4 ? "仅剩" + left + "席" : left * 5 <= c.max ? "名额紧张" : "";
    }

    Object onlineCenter(User u, String ymd, String appointmentId) {
        Appointment from = appointmentId == null ? null : rebookable(u, appointmentId);
        List<Object> list = new ArrayList<>();
        boolean allOver = true;
        for (Course c : coursesOn(day(ymd), "1")) {
            if (from != null && (c.lessonId.equals(from.lessonId) || !"1".equals(course(from.lessonId).scene))) continue;
            String[] b = button(u, c, from);
            allOver &= started(c);
            list.add(m("goods_id", c.goodsId, "goods_img", img(c), "lesson_id", c.lessonId, "lesson_name", c.name,
                    "class_time", classTime(c), "class_end_time", endMs(c) / 1000, "now_time", fmt(now(), DT),
                    "teacher_name", teacher(c).name, "present_price", fmt(c.price), "original_price", fmt(c.original),
                    "appointment_num", booked(c), "max_num", String.valueOf(c.max), "rest_status", restStatus(c),
                    "rest_desc", restDesc(c), "button_desc", b[1], "button_status", b[0], "tag_name", c.tagName,
                    "tags", c.tags, "noMore", false));
        }
        boolean over = !list.isEmpty() && allOver;
        return m("list", list, "courseOver", m("status", over ? 1 : 0, "tips", over ? "今日课程已全部结束" : ""));
    }

    Object offlineCenter(User u, String ymd, double lng, double lat, String appointmentId) {
        Appointment from = appointmentId == null ? null : rebookable(u, appointmentId);
        LocalDate d = day(ymd);
        boolean located = lng != 0 || lat != 0;
        List<Stadium> list = new ArrayList<>(stadiums.values());
        if (located) list.sort(Comparator.comparingDouble(st -> (st.lng - lng) * (st.lng - lng) + (st.lat - lat) * (st.lat - lat)));
        String recent = "";
        if (u != null) {
            long best = -1;
            for (Appointment a : appointments.values())
                if (a.uid.equals(u.uid) && a.created > best && !course(a.lessonId).stadiumId.isEmpty()) { best = a.created; recent = course(a.lessonId).stadiumId; }
        }
        List<Object> out = new ArrayList<>();
        for (Stadium st : list) {
            int label = st.id.equals(recent) ? 1 : located && st == list.get(0) ? 2 : 0;
            List<Object> infos = new ArrayList<>();
            for (Course c : coursesOn(d, "2")) {
                if (!c.stadiumId.equals(st.id)) continue;
                if (from != null && (c.lessonId.equals(from.lessonId) || !"2".equals(course(from.lessonId).scene))) continue;
                String[] b = button(u, c, from);
                infos.add(m("goods_id", c.goodsId, "goods_img", img(c), "lesson_id", c.lessonId, "lesson_name", c.name,
                        "class_time", classTime(c), "teacher_name", teacher(c).name, "present_price", fmt(c.price),
                        "original_price", fmt(c.original), "appointment_num", String.valueOf(booked(c)),
                        "max_num", String.valueOf(c.max), "rest_status", restStatus(c), "button_status", b[0],
                        "button_desc", b[1], "tag_name", c.tagName, "tags", c.tags));
            }
            out.add(m("stadiumInfo", m("stadium_id", st.id, "name", st.name, "stadium_img_back", st.img, "label", label),
                    "courseInfo", infos, "noMore", false));
        }
        return m("list", out);
    }

    static String img(Course c) { return "https://img.example/lesson/" + c.key + ".jpg"; }
    static String imgMin(Course c) { return "https://img.example/lesson/" + c.key + "_min.jpg"; }

    Object stadiumDetail(String id) {
        Stadium st = stadiums.get(id);
        if (st == null) throw fail(2016, "场馆不存在");
        return m("stadium_id", st.id, "name", st.name, "address_detail", st.areaName + st.detail, "location", st.lng + "," + st.lat,
                "business_hour", st.hours, "store_manager", st.manager, "store_manager_phone", st.managerPhone,
                "receptionist", st.receptionist, "receptionist_phone", st.receptionistPhone, "stadium_img", st.img,
                "stadium_img_min", st.img.replace(".jpg", "_min.jpg"), "stadium_detail", st.html, "status", "1");
    }

    Object courseDetail(User u, String lessonId, String appointmentId) {
        Course c = course(lessonId);
        Appointment from = appointmentId == null || appointmentId.isEmpty() ? null : rebookable(u, appointmentId);
        String[] b = button(u, c, from);
        Stadium st = stadium(c);
        Teacher t = teacher(c);
        List<Object> devs = new ArrayList<>();
        for (String id : c.devices) {
            JsonObject d = devices.get(id);
            devs.add(m("id", id, "devices_name", s(d, "devices_name"), "devices_img", s(d, "devices_img")));
        }
        return m("goods_id", c.goodsId, "lesson_id", c.lessonId, "lesson_name", c.name, "use_scene", c.scene,
                "use_scene_name", sceneName(c), "lesson_date", c.date.format(YMD), "week_day", WEEK[c.date.getDayOfWeek().getValue() - 1],
                "class_date", c.date.format(YMD), "class_time", classTime(c), "class_end_time", c.end.format(HM),
                "class_start_time", c.start.format(HM), "now_time", fmt(now(), DT), "max_num", String.valueOf(c.max),
                "appointment_num", String.valueOf(booked(c)), "remarks", c.remarks,
                "stadium_id", c.stadiumId, "stadium_name", st == null ? "" : st.name, "stadium_area_code", st == null ? "" : st.areaCode,
                "stadium_area_name", st == null ? "" : st.areaName, "stadium_area_detail", st == null ? "" : st.detail,
                "room_name", st == null ? "" : st.rooms.getOrDefault(c.roomId, ""), "teacher_id", t.id, "teacher_name", t.name,
                "teacher_avatar", t.avatar, "class_long", String.valueOf(ChronoUnit.MINUTES.between(c.start, c.end)),
                "hard_level", c.hard, "relation_devices_ids", String.join(",", c.devices), "relation_devices_imgs", devs,
                "goods_img", img(c), "goods_img_min", imgMin(c), "goods_details", c.details, "present_price", fmt(c.price),
                "original_price", fmt(c.original), "button_desc", b[1], "button_status", b[0], "is_login", u == null ? "0" : "1",
                "outline_tips", now() >= endMs(c) ? "该课程已结束，去看看其他课程吧" : "", "order_type", b[2],
                "tips", m("title", "退改说明", "desc", "开课前" + rule("cancel_before_hours") + "小时以外可免费退课，可改签" + rule("max_rebook") + "次"));
    }

    Object lessonConfig(int type) {
        JsonObject o = seed.getAsJsonObject("lesson_configs").getAsJsonObject(String.valueOf(type));
        if (o == null) throw fail(2011, "配置不存在");
        List<Object> content = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("content")) {
            JsonObject x = e.getAsJsonObject();
            content.add(m("icon", s(x, "icon"), "title", s(x, "title"), "tips", s(x, "tips")));
        }
        return m("name", s(o, "name"), "link", s(o, "link"), "content", content);
    }

    // ---------------------------------------------------------------- checks

    /** Common checks before booking course c for u; returns nothing, throws the rule failure. */
    void checkBookable(User u, Course c) {
        if (started(c)) throw fail(2008, "课程已开始，无法预约");
        if (activeAppointment(u, c) != null) throw fail(2003, "您已预约该课程");
        if (activeWaiting(u, c) != null) throw fail(2003, "您已在该课程的候补队列中");
    }

    Object checkApm(User u, String lessonId, int goodsNum, int orderType) {
        Course c = course(lessonId);
        checkBookable(u, c);
        if (orderType == 4) {
            if (waitingOptions(c).isEmpty()) throw fail(2009, "已超过候补截止时间");
            return m("appointment_leave_num", waitingBookNum(c),
                    "tips", seatsLeft(c) > 0 ? "" : "该课程已满员，当前" + queue(c).size() + "人候补，候补成功将自动为您预约，失败全额退款");
        }
        int left = Math.min(seatsLeft(c), maxBook(c));
        if (left <= 0 || left < goodsNum) throw fail(2001, "名额已满");
        String tips = "";
        if (startMs(c) - now() < hours("cancel_before_hours")) tips = "距开课不足" + rule("cancel_before_hours") + "小时，预约后不可退课、改签，确定预约吗？";
        else for (Appointment a : appointments.values()) {
            if (!a.active || !a.uid.equals(u.uid)) continue;
            Course o = course(a.lessonId);
            if (o.date.equals(c.date) && o.start.isBefore(c.end) && c.start.isBefore(o.end)) { tips = "您在该时段已预约《" + o.name + "》，确定继续预约吗？"; break; }
        }
        return m("appointment_leave_num", left, "tips", tips);
    }

    /** refund/rebook support for booking course c (optionally with a card, optionally as the rebook of an appointment). */
    Object checkRR(User u, String lessonId, String userRightsId, String appointmentId) {
        Course c = course(lessonId);
        boolean early = startMs(c) - now() >= hours("cancel_before_hours");
        int rebooksAfter = 0;
        if (appointmentId != null) rebooksAfter = rebookable(u, appointmentId).rebooks + 1;
        boolean timeCard = false;
        if (userRightsId != null) {
            Rights r = rights.get(userRightsId);
            if (r == null || !r.uid.equals(u.uid)) throw fail(2010, "权益不可用");
            timeCard = "1".equals(r.type);
        }
        int refund = early ? 1 : 0;
        int rebook = early && !timeCard && rebooksAfter < rule("max_rebook") && startMs(c) - now() >= hours("rebook_before_hours") ? 1 : 0;
        return m("refund", refund, "rebook", rebook);
    }

    // ---------------------------------------------------------------- prices

    /** The totals of one order: total = price x goods_num, less a coupon (full reduction) or a card (covers it). */
    static final class Calc {
        BigDecimal total, discount = Z; Coupon coupon; Rights rights; int ableCoupons, ableRights, rightsUses;
        Calc(BigDecimal total) { this.total = total.setScale(2, RoundingMode.HALF_UP); }
        BigDecimal pay() { return total.subtract(discount); }
    }

    boolean couponUsable(User u, Coupon c, BigDecimal total) {
        long nowS = now() / 1000;
        return c.uid.equals(u.uid) && c.usedBy.isEmpty() && nowS >= c.startAt && nowS <= c.endAt
                && total.signum() > 0 && total.compareTo(c.full) >= 0;
    }
    String rightsProblem(User u, Rights r, Course c, int num) {
        if (!r.uid.equals(u.uid)) return "权益不可用";
        if (LocalDate.now(zone).isAfter(r.end)) return "已过期";
        if (c.date.isBefore(r.start) || c.date.isAfter(r.end)) return "不在有效期内";
        if (!r.scene.isEmpty() && !r.scene.equals(c.scene)) return "1".equals(r.scene) ? "仅限线上课" : "仅限场馆课";
        if (num < 1) return "请选择预约人数";
        if ("1".equals(r.type) && num > 1) return "每节课限1人使用";
        if ("2".equals(r.type) && r.total - r.used < num) return r.total - r.used <= 0 ? "次数已用完" : "剩余次数不足";
        return null;
    }

    Calc calc(User u, Course c, int num, String couponId, String rightsId, boolean recommend) {
        Calc k = new Calc(c.price.multiply(BigDecimal.valueOf(Math.max(num, 0))));
        for (Coupon cp : coupons.values()) if (couponUsable(u, cp, k.total)) k.ableCoupons++;
        for (Rights r : rights.values()) if (r.uid.equals(u.uid) && rightsProblem(u, r, c, num) == null) k.ableRights++;
        boolean useCoupon = couponId != null && !couponId.isEmpty() && !"0".equals(couponId);
        boolean useRights = rightsId != null && !rightsId.isEmpty() && !"0".equals(rightsId);
        if (recommend) {
            for (Rights r : rights.values())
                if (r.uid.equals(u.uid) && rightsProblem(u, r, c, num) == null && (k.rights == null || r.end.isBefore(k.rights.end))) k.rights = r;
            if (k.rights == null)
                for (Coupon cp : coupons.values())
                    if (couponUsable(u, cp, k.total) && (k.coupon == null || cp.face.min(k.total).compareTo(k.coupon.face.min(k.total)) > 0)) k.coupon = cp;
        } else {
            if (useCoupon && useRights) throw fail(2012, "优惠券与权益不可同时使用");
            if (useCoupon) {
                k.coupon = coupons.get(couponId);
                if (k.coupon == null || !couponUsable(u, k.coupon, k.total)) throw fail(2010, "该优惠券不可用");
            }
            if (useRights) {
                k.rights = rights.get(rightsId);
                String p = k.rights == null ? "权益不可用" : rightsProblem(u, k.rights, c, num);
                if (p != null) throw fail(2010, "该权益不可用：" + p);
            }
        }
        if (k.coupon != null) k.discount = k.coupon.face.min(k.total);
        if (k.rights != null) { k.discount = k.total; k.rightsUses = num; }
        return k;
    }

    Map<String, Object> discountInfo(Calc k) {
        Rights r = k.rights;
        Coupon cp = k.coupon;
        return m("rights", m("able_number", k.ableRights, "recommend", m(
                        "user_rights_id", r == null ? "" : r.id, "rights_id", r == null ? "" : r.rightsId, "name", r == null ? "" : r.name,
                        "rights_type", r == null ? "" : r.type, "rights_use_number", r == null ? "" : useNumber(r, k),
                        "rights_use_number_desc", r == null ? "" : "1".equals(r.type) ? "有效期内免费预约" : "本次使用" + useNumber(r, k) + "次")),
                "coupon", m("able_number", k.ableCoupons, "recommend", m(
                        "user_coupon_id", cp == null ? "" : cp.id, "coupon_code", cp == null ? "" : cp.code,
                        "name", cp == null ? "" : cp.name, "face_value_count", cp == null ? "" : fmt(k.discount))));
    }
    static String useNumber(Rights r, Calc k) { return "1".equals(r.type) ? "1" : String.valueOf(k.rightsUses); }

    /** Head count allowed for an order of this type; 2001 when the seats changed. */
    void checkNum(Course c, int num, int orderType, boolean allowZero) {
        if (num < 0 || (!allowZero && num == 0)) throw fail(2002, "请选择预约人数");
        if (num > maxBook(c)) throw fail(2002, "1".equals(c.scene) ? "线上课每次限约1人" : "每次最多预约" + maxBook(c) + "人");
        if (orderType == 4 ? num > waitingBookNum(c) : num > seatsLeft(c)) throw fail(2001, "名额已变化");
    }

    Object calculate(User u, String goodsId, int num, String couponId, String rightsId, int orderType, boolean recommend) {
        Course c = course(goodsId);
        checkNum(c, num, orderType, true);
        Calc k = calc(u, c, num, couponId, rightsId, recommend);
        return m("goods_id", c.goodsId, "goods_name", c.name, "present_price", fmt(c.price), "goods_num", String.valueOf(num),
                "total_price", fmt(k.total), "discount_info", discountInfo(k), "pay_price", fmt(k.pay()));
    }

    /** Rebook money: {fee, deduct, origin total, origin coupon discount, origin real} for moving appointment a to course c. */
    BigDecimal[] rebookMoney(Appointment a, Course c) {
        Order origin = orders.get(a.orders.get(0));
        BigDecimal paid = Z;
        for (String n : a.orders) paid = paid.add(orders.get(n).real.max(Z));
        BigDecimal total = c.price.multiply(BigDecimal.valueOf(a.num));
        BigDecimal fee = money(rules.get("rebook_fee").getAsString());
        BigDecimal deduct = origin.total.subtract(origin.couponDiscount).min(total.add(fee).add(paid));
        return new BigDecimal[]{fee, deduct, origin.total, origin.couponDiscount, paid, total.add(fee).subtract(deduct)};
    }

    Object confirm(User u, String goodsId, String appointmentId, int num, int orderType) {
        Course c = course(goodsId);
        Appointment from = null;
        Map<String, Object> rebookInfo = m("order_num", "", "rebook_price", fmt(Z), "origin_order_price", fmt(Z),
                "origin_order_discount_price", fmt(Z), "origin_order_deduct_price", fmt(Z));
        Calc k;
        if (appointmentId != null) {
            from = rebookable(u, appointmentId);
            checkRebookTarget(u, from, c);
            num = from.num;
            k = new Calc(c.price.multiply(BigDecimal.valueOf(num)));
            BigDecimal[] mny = rebookMoney(from, c);
            rebookInfo = m("order_num", from.orders.get(0), "rebook_price", fmt(mny[0]), "origin_order_price", fmt(mny[2]),
                    "origin_order_discount_price", fmt(mny[3]), "origin_order_deduct_price", fmt(mny[1]));
        } else {
            checkBookable(u, c);
            if (orderType == 4 && waitingOptions(c).isEmpty()) throw fail(2009, "已超过候补截止时间");
            if (orderType != 4 && seatsLeft(c) == 0) throw fail(2001, "名额已满");
            num = Math.max(1, Math.min(num, orderType == 4 ? waitingBookNum(c) : Math.min(seatsLeft(c), maxBook(c))));
            k = calc(u, c, num, null, null, true);
        }
        Stadium st = stadium(c);
        List<Object> bookNum = new ArrayList<>(), timeLong = new ArrayList<>();
        for (int i = 0; i < waitingBookNum(c); i++) bookNum.add(m("id", i + 1, "num", rules.getAsJsonArray("waiting_book_num").get(i).getAsInt()));
        for (JsonObject o : waitingOptions(c)) timeLong.add(m("id", o.get("id").getAsInt(), "long_time", o.get("long_time").getAsLong(), "words", s(o, "words")));
        BigDecimal pay = from == null ? k.pay() : rebookMoney(from, c)[5];
        return m("goods_id", c.goodsId, "goods_name", c.name, "goods_type", "3", "goods_num", String.valueOf(num),
                "original_price", fmt(c.original), "present_price", fmt(c.price), "goods_img", img(c), "total_price", fmt(k.total),
                "pay_price", fmt(pay),
                "lesson_info", m("lesson_id", c.lessonId, "lesson_name", c.name, "use_scene", c.scene, "use_scene_name", sceneName(c),
                        "appointment_leave_num", String.valueOf(Math.min(seatsLeft(c), maxBook(c))), "goods_img", img(c),
                        "teacher_name", teacher(c).name, "class_time", classTime(c), "class_day", c.date.format(SLASH),
                        "stadium_id", c.stadiumId, "stadium_name", st == null ? "" : st.name, "stadium_area_code", st == null ? "" : st.areaCode,
                        "stadium_area_name", st == null ? "" : st.areaName, "stadium_area_detail", st == null ? "" : st.detail,
                        "stadium_img", st == null ? "" : st.img),
                "waiting_info", m("waiting_num", queue(c).size(), "tips", "候补截止前有名额释放将按排队顺序自动预约，截止时未候补成功全额退款",
                        "waiting_book_num", bookNum, "waiting_time_long", timeLong),
                "rebook_info", rebookInfo, "discount_info", discountInfo(k),
                "tips", from == null ? "" : "改签后不可再次改签");
    }

    void checkRebookTarget(User u, Appointment a, Course c) {
        Course old = course(a.lessonId);
        if (c.lessonId.equals(old.lessonId)) throw fail(2005, "不能改签到同一节课");
        if (!c.scene.equals(old.scene)) throw fail(2005, "只能改签到同类课程");
        if (started(c)) throw fail(2008, "课程已开始，无法预约");
        if (activeAppointment(u, c) != null) throw fail(2003, "您已预约该课程");
        if (seatsLeft(c) < a.num) throw fail(2001, "名额已变化");
    }

    // ---------------------------------------------------------------- orders

    Order newOrder(User u, Course c, int num, String kind, Calc k) {
        Order o = new Order();
        o.num = "O" + today.format(DateTimeFormatter.BASIC_ISO_DATE) + (++seq);
        o.uid = u.uid; o.lessonId = c.lessonId; o.goodsNum = num; o.kind = kind; o.total = k.total; o.real = k.pay();
        o.created = now();
        if (k.coupon != null) { o.couponId = k.coupon.id; o.couponDiscount = k.discount; k.coupon.usedBy = o.num; }
        if (k.rights != null) { o.rightsId = k.rights.id; o.rightsUses = num; k.rights.used += num; }
        orders.put(o.num, o);
        return o;
    }

    /** addOrder*: mode is normal, waiting or rebook. Creates an unpaid order; a total of 0 is paid at once. */
    Object addOrder(User u, String mode, String goodsId, int num, String couponId, String rightsId, String appointmentId,
                    int orderType, int deadTimeLevel) {
        Course c = course(goodsId);
        Calc k;
        Order o;
        if ("rebook".equals(mode)) {
            Appointment a = rebookable(u, appointmentId);
            checkRebookTarget(u, a, c);
            if (num != a.num) throw fail(2002, "改签人数需与原预约一致");
            k = new Calc(c.price.multiply(BigDecimal.valueOf(num)));
            BigDecimal[] mny = rebookMoney(a, c);
            closeUnpaid(u, c, mode);
            o = newOrder(u, c, num, mode, k);
            o.srcAppointmentId = a.id; o.originOrder = a.orders.get(0); o.fee = mny[0]; o.deduct = mny[1]; o.real = mny[5];
        } else {
            checkBookable(u, c);
            if ("waiting".equals(mode)) {
                if (orderType != 4) throw fail(2013, "订单类型错误");
                boolean open = false;
                for (JsonObject opt : waitingOptions(c)) open |= opt.get("id").getAsInt() == deadTimeLevel;
                if (!open) throw fail(2009, "请选择有效的候补截止时间");
            }
            checkNum(c, num, "waiting".equals(mode) ? 4 : 1, false);
            closeUnpaid(u, c, mode);
            k = calc(u, c, num, couponId, rightsId, false);
            o = newOrder(u, c, num, mode, k);
            if ("waiting".equals(mode)) { o.orderType = 4; o.level = deadTimeLevel; }
        }
        if (o.real.signum() <= 0) fulfil(o);
        return m("orderNum", o.num);
    }

    /** A new order replaces the user's earlier unpaid order for the same goods. */
    void closeUnpaid(User u, Course c, String mode) {
        for (Order o : orders.values())
            if ("1".equals(o.status) && o.uid.equals(u.uid) && o.lessonId.equals(c.lessonId) && o.kind.equals(mode)) { o.status = "4"; release(o); }
    }

    /** Gives back what an order consumed (coupon, card uses), once. */
    void release(Order o) {
        if (o.released) return;
        o.released = true;
        Coupon cp = coupons.get(o.couponId);
        if (cp != null && o.num.equals(cp.usedBy)) cp.usedBy = "";
        Rights r = rights.get(o.rightsId);
        if (r != null) r.used = Math.max(0, r.used - o.rightsUses);
    }

    void refund(Order o, String tips) {
        o.status = "6";
        o.refund = o.real.max(Z);
        o.refundTips = tips;
        release(o);
    }

    /** Payment arrived: the order is paid and its goods delivered (appointment, waitlist entry or rebook). */
    void fulfil(Order o) {
        if (!"1".equals(o.status)) throw fail(3002, "订单状态已变化");
        o.paidAt = now();
        o.status = "3";
        Course c = course(o.lessonId);
        User u = users.get(o.uid);
        if ("rebook".equals(o.kind)) {
            Appointment a = appointments.get(o.srcAppointmentId);
            if (a == null || !a.active || started(c) || seatsLeft(c) < a.num || activeAppointment(u, c) != null) { refund(o, "改签失败，已原路退款"); return; }
            Course old = course(a.lessonId);
            a.lessonId = c.lessonId;
            a.rebooks++;
            a.orders.add(o.num);
            o.appointmentId = a.id;
            if (o.real.signum() < 0) { o.refund = o.real.negate(); o.refundTips = "改签差价已原路退款"; }
            promote(old);
        } else if ("waiting".equals(o.kind)) {
            if (started(c) || activeAppointment(u, c) != null || activeWaiting(u, c) != null
                    || startMs(c) - level(o.level).get("long_time").getAsLong() * 1000 <= now()) { refund(o, "候补失败，已原路退款"); return; }
            Waiting w = new Waiting();
            w.id = nextId("W"); w.uid = o.uid; w.lessonId = c.lessonId; w.orderNum = o.num; w.num = o.goodsNum; w.level = o.level; w.created = now();
            waitings.put(w.id, w);
            o.waitingId = w.id;
            promote(c);
        } else {
            if (started(c) || seatsLeft(c) < o.goodsNum || activeAppointment(u, c) != null) { refund(o, "名额已满，已原路退款"); return; }
            o.appointmentId = book(o, c, o.goodsNum).id;
        }
    }

    Appointment book(Order o, Course c, int num) {
        Appointment a = new Appointment();
        a.id = nextId("A"); a.uid = o.uid; a.lessonId = c.lessonId; a.num = num; a.created = now();
        a.orders.add(o.num);
        appointments.put(a.id, a);
        return a;
    }

    /** Seats freed on c go to the waitlist, first come first served. */
    void promote(Course c) {
        if (started(c)) return;
        for (Waiting w : queue(c)) {
            if (w.num > seatsLeft(c)) break;
            Order o = orders.get(w.orderNum);
            w.status = "3";
            w.appointmentId = o.appointmentId = book(o, c, w.num).id;
        }
    }

    Order ownOrder(User u, String num) {
        Order o = num == null ? null : orders.get(num);
        if (o == null || !o.uid.equals(u.uid)) throw fail(3001, "订单不存在");
        return o;
    }

    Object cancelOrder(User u, String num) {
        Order o = ownOrder(u, num);
        if (!"1".equals(o.status)) throw fail(3003, "订单无法取消");
        o.status = "4";
        release(o);
        return null;
    }

    Object orderPay(User u, String num, String payCode, int device) {
        Order o = ownOrder(u, num);
        if ("4".equals(o.status)) throw fail(3003, "订单已取消");
        if ("6".equals(o.status)) throw fail(3004, "订单已退款");
        if ("3".equals(o.status)) {
            if (o.real.signum() > 0) throw fail(3002, "订单已支付");
            return m("url", "", "orderNum", o.num, "price", fmt(Z));
        }
        if (!"100003".equals(payCode)) throw fail(3005, "不支持的支付方式");
        JsonObject pay = seed.getAsJsonObject("pay");
        String nonce = md5(o.num + o.created).substring(0, 16);
        String ts = String.valueOf(now() / 1000);
        // The prepay id is made up from the order number and is never requested from the payment
        // service. A real app payment carries a prepay id issued by that service, so the signed
        // parameters below match the expected shape but start no actual payment.
        String prepay = "wx" + o.num.substring(1);
        String sign = md5("appid=" + s(pay, "app_id") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + s(pay, "partner_id")
                + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + s(pay, "key")).toUpperCase(Locale.ROOT);
        String url = new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(m("appId", s(pay, "app_id"), "partnerId", s(pay, "partner_id"), "prepayId", prepay,
                "timeStamp", ts, "nonceStr", nonce, "package", "Sign=WXPay", "sign", sign));
        return m("url", url, "orderNum", o.num, "price", fmt(o.real));
    }

    static String md5(String v) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String statusName(String s) {
        switch (s) { case "1": return "待支付"; case "3": return "已支付"; case "4": return "已取消"; case "6": return "已退款"; default: return ""; }
    }
    String statusDesc(Order o) {
        switch (o.status) {
            case "1": return "请在" + fmt(o.created + rule("pay_minutes") * 60_000L, HM) + "前完成支付，超时订单自动取消";
            case "3": return "rebook".equals(o.kind) ? "改签成功" : "waiting".equals(o.kind) ? "候补订单已支付" : "预约成功";
            case "4": return "订单已取消";
            default: return o.refundTips;
        }
    }

    Object orderList(User u, int status, int page) {
        List<Map<String, Object>> all = new ArrayList<>();
        List<Order> mine = orders.values().stream().filter(o -> o.uid.equals(u.uid))
                .filter(o -> status == 2 ? "1".equals(o.status) : status != 3 || "3".equals(o.status))
                .sorted(Comparator.comparingLong((Order o) -> o.created).reversed()).collect(Collectors.toList());
        for (Order o : mine) {
            Course c = course(o.lessonId);
            all.add(m("order_num", o.num, "goods_id", c.goodsId, "goods_name", c.name, "goods_type", "3", "goods_img", img(c),
                    "goods_num", String.valueOf(o.goodsNum), "status", o.status, "status_name", statusName(o.status),
                    "real_price", fmt(o.real), "discount_price", fmt(o.couponDiscount), "create_time", fmt(o.created, DT),
                    "complete_time", o.paidAt > 0 ? fmt(o.paidAt, DT) : "", "lesson_info", m("lesson_id", c.lessonId, "use_scene", c.scene),
                    "noMore", false));
        }
        return page(all, page);
    }

    Map<String, Object> page(List<Map<String, Object>> all, int page) {
        int size = rule("page_size"), p = Math.max(1, page);
        int from = Math.min(all.size(), (p - 1) * size), to = Math.min(all.size(), from + size);
        return m("totalPage", (all.size() + size - 1) / size, "total", all.size(), "list", new ArrayList<>(all.subList(from, to)));
    }

    Map<String, Object> oLessonInfo(Course c) {
        Stadium st = stadium(c);
        return m("lesson_id", c.lessonId, "lesson_name", c.name, "class_day", c.date.format(SLASH), "class_time", classTime(c),
                "use_scene", c.scene, "teacher_name", teacher(c).name, "stadium_name", st == null ? "" : st.name,
                "stadium_area_code", st == null ? "" : st.areaCode, "stadium_area_name", st == null ? "" : st.areaName,
                "stadium_area_detail", st == null ? "" : st.detail, "address_detail", st == null ? "" : st.areaName + st.detail);
    }

    Object orderDetail(User u, String num) {
        Order o = ownOrder(u, num);
        Course c = course(o.lessonId);
        Rights r = rights.get(o.rightsId);
        Map<String, Object> rebook = null;
        if ("rebook".equals(o.kind)) {
            Order origin = orders.get(o.originOrder);
            rebook = m("origin_order_num", origin.num, "origin_order_price", fmt(origin.total),
                    "origin_order_discount_price", fmt(origin.couponDiscount), "origin_order_real_price", fmt(origin.real),
                    "origin_order_deduct_price", fmt(o.deduct), "rebook_price", fmt(o.fee));
        }
        return m("phone", u.phone, "card_tips", r == null ? "" : "本单使用" + r.name + (("2".equals(r.type)) ? o.rightsUses + "次" : ""),
                "order_num", o.num, "status", o.status, "price", fmt(o.total), "real_price", fmt(o.real),
                "discount_price", fmt(o.couponDiscount), "create_time", fmt(o.created, DT),
                "complete_time", o.paidAt > 0 ? fmt(o.paidAt, DT) : "", "goods_id", c.goodsId, "goods_type", "3",
                "goods_name", c.name, "goods_img", img(c), "goods_num", String.valueOf(o.goodsNum),
                "service_current_time", fmt(now(), DT),
                "pay_continue_time", "1".equals(o.status) ? fmt(o.created + rule("pay_minutes") * 60_000L, DT) : "",
                "user_address", m("phone", u.phone, "area_name", "", "name", u.nickname, "detail", ""),
                "lesson_info", oLessonInfo(c),
                "rights_info", r == null ? null : m("rights_type", r.type, "rights_id", r.rightsId, "rights_use_number", String.valueOf(o.rightsUses),
                        "rights_price", fmt(o.total), "receipt_code", r.id, "rights_name", r.name),
                "refund_price", fmt(o.refund), "refund_tips", o.refundTips, "status_desc", statusDesc(o),
                "status_name", statusName(o.status), "rebook_info", rebook);
    }

    Object successDetails(User u, String num) {
        Order o = ownOrder(u, num);
        Course c = course(o.lessonId);
        Stadium st = stadium(c);
        Waiting w = waitings.get(o.waitingId);
        String title;
        if ("1".equals(o.status)) title = "等待支付结果";
        else if ("4".equals(o.status)) title = "订单已取消";
        else if ("6".equals(o.status)) title = o.refundTips.isEmpty() ? "已退款" : o.refundTips;
        else if (w != null && "1".equals(w.status)) title = "候补成功";
        else if ("rebook".equals(o.kind)) title = "改签成功";
        else title = "预约成功";
        String tips = "1".equals(c.scene) ? "请于开课前5分钟进入课堂" : "请于开课前10分钟到达" + (st == null ? "场馆" : st.name) + "签到";
        Map<String, Object> waitingInfo = null;
        if (w != null) {
            List<Waiting> q = queue(c);
            JsonObject lv = level(w.level);
            waitingInfo = m("waiting_total", q.size(), "waiting_order", q.indexOf(w) + 1, "waiting_dead_time", fmt(deadline(w), MDHM),
                    "waiting_long_time", "（" + s(lv, "words") + "）", "tips", waitingTips(w));
        }
        Rights r = rights.get(o.rightsId);
        Map<String, Object> rightsInfo = null;
        if (r != null) rightsInfo = rightsBlock(r);
        else {
            boolean hasCard = rights.values().stream().anyMatch(x -> x.uid.equals(u.uid) && "1".equals(x.type) && !today.isAfter(x.end));
            JsonObject card = seed.getAsJsonObject("card");
            if (!hasCard) rightsInfo = m("rights_id", s(card, "rights_id"), "rights_name", s(card, "name"), "rights_type", "1",
                    "rights_use_number", "", "rights_rest_number", "0", "end_time", "", "rights_rest_days", "0",
                    "title", "开通" + s(card, "name") + "，每节课低至¥" + activityAvg(), "tips", "有效期内线上课免费约");
        }
        return m("order_num", o.num, "goods_id", c.goodsId, "goods_type", "3", "goods_name", c.name, "goods_img", img(c),
                "goods_num", String.valueOf(o.goodsNum),
                "lesson_info", m("lesson_id", c.lessonId, "lesson_name", c.name, "lesson_date", c.date.format(YMD),
                        "week_day", String.valueOf(c.date.getDayOfWeek().getValue()), "class_day", c.date.format(SLASH),
                        "class_time", classTime(c), "use_scene", c.scene, "use_scene_name", sceneName(c), "teacher_name", teacher(c).name,
                        "stadium_name", st == null ? "" : st.name, "stadium_area_code", st == null ? "" : st.areaCode,
                        "stadium_area_name", st == null ? "" : st.areaName, "stadium_area_detail", st == null ? "" : st.detail,
                        "address_detail", st == null ? "" : st.areaName + st.detail, "title", title, "tips", tips),
                "rights_info", rightsInfo, "waiting_info", waitingInfo);
    }

    Map<String, Object> rightsBlock(Rights r) {
        long days = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(zone), r.end));
        boolean count = "2".equals(r.type);
        return m("rights_id", r.rightsId, "rights_name", r.name, "rights_type", r.type,
                "rights_use_number", count ? r.used + "/" + r.total : "1", "rights_rest_number", count ? String.valueOf(r.total - r.used) : String.valueOf(days),
                "end_time", r.end.format(YMD), "rights_rest_days", String.valueOf(days), "title", "您已有以下权益：", "tips", r.remarks);
    }

    String waitingTips(Waiting w) {
        switch (w.status) {
            case "1": return "截止前有名额释放将自动为您预约，截止时未候补成功全额退款";
            case "2": return "候补失败，费用已原路退回";
            case "3": return "候补成功，已为您预约";
            default: return "已取消候补";
        }
    }

    // ---------------------------------------------------------------- my appointments, waitlists

    Map<String, Object> stadiumInfo(Course c) {
        Stadium st = stadium(c);
        if (st == null) return null;
        return m("stadium_id", st.id, "stadium_name", st.name, "stadium_area_code", st.areaCode, "stadium_area_name", st.areaName,
                "stadium_area_detail", st.detail, "room_id", c.roomId, "room_name", st.rooms.getOrDefault(c.roomId, ""));
    }

    Object myApm(User u, int type, int page) {
        if (type == 3) return myWaiting(u, page);
        List<Map<String, Object>> all = new ArrayList<>();
        appointments.values().stream().filter(a -> a.active && a.uid.equals(u.uid))
                .filter(a -> (now() >= endMs(course(a.lessonId))) == (type == 2))
                .sorted(Comparator.comparingLong((Appointment a) -> startMs(course(a.lessonId)) * (type == 2 ? -1 : 1)))
                .forEach(a -> {
                    Course c = course(a.lessonId);
                    all.add(m("waiting_id", "", "appointment_id", a.id, "status", type == 2 ? "2" : "1", "lesson_id", c.lessonId,
                            "book_num", String.valueOf(a.num), "goods_type", "3", "lesson_name", c.name, "teacher_name", teacher(c).name,
                            "class_time", classTime(c), "class_day", c.date.format(SLASH), "use_scene", c.scene, "goods_img", img(c),
                            "can_cancel", canCancel(a) ? 1 : 0, "can_rebook", canRebook(a) ? 1 : 0, "noMore", false,
                            "stadium_info", stadiumInfo(c)));
                });
        return page(all, page);
    }

    Object myWaiting(User u, int page) {
        List<Map<String, Object>> all = new ArrayList<>();
        waitings.values().stream().filter(w -> w.uid.equals(u.uid) && ("1".equals(w.status) || "2".equals(w.status)))
                .sorted(Comparator.comparingLong((Waiting w) -> w.created).reversed())
                .forEach(w -> {
                    Course c = course(w.lessonId);
                    all.add(m("waiting_id", w.id, "appointment_id", "", "status", w.status, "lesson_id", c.lessonId,
                            "book_num", String.valueOf(w.num), "goods_type", "3", "lesson_name", c.name, "teacher_name", teacher(c).name,
                            "class_time", classTime(c), "class_day", c.date.format(SLASH), "use_scene", c.scene, "goods_img", img(c),
                            "can_cancel", 0, "can_rebook", 0, "noMore", false, "stadium_info", stadiumInfo(c)));
                });
        return page(all, page);
    }

    Appointment ownAppointment(User u, String id) {
        Appointment a = id == null ? null : appointments.get(id);
        if (a == null || !a.uid.equals(u.uid)) throw fail(2005, "预约不存在");
        return a;
    }

    Object apmDetail(User u, String id) {
        Appointment a = ownAppointment(u, id);
        Course c = course(a.lessonId);
        Stadium st = stadium(c);
        Teacher t = teacher(c);
        return m("appointment_id", a.id, "teacher_name", t.name, "teacher_id", t.id, "t_id", t.tId, "teacher_avatar", t.avatar,
                "lesson_id", c.lessonId, "use_scene", c.scene, "use_scene_name", sceneName(c), "lesson_name", c.name,
                "lesson_date", c.date.format(YMD), "class_day", c.date.format(SLASH), "class_time", classTime(c),
                "book_num", String.valueOf(a.num), "stadium_name", st == null ? "" : st.name, "stadium_area_name", st == null ? "" : st.areaName,
                "stadium_area_detail", st == null ? "" : st.detail, "room_name", st == null ? "" : st.rooms.getOrDefault(c.roomId, ""),
                "goods_img_min", imgMin(c), "goods_type", "3", "address_detail", st == null ? "" : st.areaName + st.detail,
                "can_cancel", canCancel(a) ? 1 : 0, "can_rebook", canRebook(a) ? 1 : 0);
    }

    Object cancelApm(User u, String id) {
        Appointment a = ownAppointment(u, id);
        if (!a.active) throw fail(2005, "预约已取消");
        if (!canCancel(a)) throw fail(2006, "开课前" + rule("cancel_before_hours") + "小时内不可退课");
        a.active = false;
        // The whole appointment is refunded on its current order: what the chain charged, less what a rebook already paid back.
        BigDecimal net = Z;
        for (String n : a.orders) net = net.add(orders.get(n).real);
        Order last = orders.get(a.orders.get(a.orders.size() - 1));
        for (String n : a.orders) {
            Order o = orders.get(n);
            o.status = "6";
            o.refund = o == last ? net.max(Z) : Z;
            o.refundTips = o == last ? "退课成功，已原路退款" : "已改签，退款见订单" + last.num;
            release(o);
        }
        promote(course(a.lessonId));
        return null;
    }

    Waiting ownWaiting(User u, String id) {
        Waiting w = id == null ? null : waitings.get(id);
        if (w == null || !w.uid.equals(u.uid)) throw fail(2014, "候补不存在");
        return w;
    }

    Object waitingDetail(User u, String id) {
        Waiting w = ownWaiting(u, id);
        Course c = course(w.lessonId);
        Stadium st = stadium(c);
        Teacher t = teacher(c);
        List<Waiting> q = queue(c);
        return m("waiting_id", w.id, "teacher_id", t.id, "t_id", t.tId, "t_is_show", 1, "teacher_name", t.name, "teacher_avatar", t.avatar,
                "lesson_id", c.lessonId, "use_scene", c.scene, "use_scene_name", sceneName(c), "lesson_name", c.name,
                "lesson_date", c.date.format(YMD), "week_day", WEEK[c.date.getDayOfWeek().getValue() - 1], "class_day", c.date.format(SLASH),
                "class_time", classTime(c), "book_num", String.valueOf(w.num), "stadium_id", c.stadiumId,
                "stadium_name", st == null ? "" : st.name, "room_name", st == null ? "" : st.rooms.getOrDefault(c.roomId, ""),
                "goods_img", img(c), "goods_type", "3", "stadium_area_detail", st == null ? "" : st.detail,
                "waiting_total", q.size(), "waiting_order", q.indexOf(w) + 1, "waiting_dead_time", fmt(deadline(w), MDHM),
                "waiting_long_time", "（" + s(level(w.level), "words") + "）", "tips", waitingTips(w));
    }

    Object unWaiting(User u, String id) {
        Waiting w = ownWaiting(u, id);
        if (!"1".equals(w.status)) throw fail(2014, "候补已结束，无法取消");
        w.status = "4";
        refund(orders.get(w.orderNum), "取消候补，已原路退款");
        return m("waiting_id", w.id);
    }

    // ---------------------------------------------------------------- coupons, cards, activity

    Map<String, Object> couponBean(Coupon c, int overdue, String describe) {
        return m("userCouponId", c.id, "code", c.code, "name", c.name, "type", c.type, "validType", "1", "description", c.description,
                "orderFull", plain(c.full), "faceValue", plain(c.face), "faceValueCount", fmt(c.face), "is_overdue", overdue,
                "is_overdue_describe", describe, "startAt", c.startAt, "endAt", c.endAt,
                "status", !c.usedBy.isEmpty() ? 1 : overdue == 1 ? 2 : 0, "nowTime", now() / 1000, "noMore", false);
    }
    int overdue(Coupon c) { return !c.usedBy.isEmpty() ? 2 : now() / 1000 > c.endAt ? 1 : 0; }
    static String overdueText(int o) { return o == 2 ? "已使用" : o == 1 ? "已过期" : ""; }

    Object myCoupons(User u, int type, int page) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            if (!c.uid.equals(u.uid)) continue;
            int o = overdue(c);
            if ((type == 1) == (o == 0)) all.add(couponBean(c, o, overdueText(o)));
        }
        return page(all, page);
    }

    Object goodsCoupons(User u, String goodsId, int num) {
        Course c = course(goodsId);
        BigDecimal total = c.price.multiply(BigDecimal.valueOf(Math.max(0, num)));
        List<Object> able = new ArrayList<>(), unable = new ArrayList<>();
        for (Coupon cp : coupons.values()) {
            if (!cp.uid.equals(u.uid)) continue;
            if (couponUsable(u, cp, total)) { able.add(couponBean(cp, 0, "")); continue; }
            int o = overdue(cp);
            unable.add(couponBean(cp, o, o != 0 ? overdueText(o) : now() / 1000 < cp.startAt ? "未到使用时间" : "未满足使用条件"));
        }
        return m("list", able, "disbaleList", unable);
    }

    String rightsOverdue(Rights r) { return LocalDate.now(zone).isAfter(r.end) ? "1" : "2".equals(r.type) && r.used >= r.total ? "2" : "0"; }
    static String typeName(Rights r) { return "1".equals(r.type) ? "时效卡" : "次卡"; }

    Object lessonRights(User u, String lessonId, int num) {
        Course c = course(lessonId);
        List<Object> able = new ArrayList<>(), unable = new ArrayList<>();
        for (Rights r : rights.values()) {
            if (!r.uid.equals(u.uid)) continue;
            String p = rightsProblem(u, r, c, num);
            String o = rightsOverdue(r);
            (p == null ? able : unable).add(m("user_rights_id", r.id, "rights_id", r.rightsId, "name", r.name, "type", r.type,
                    "remarks", r.remarks, "type_name", typeName(r), "is_overdue", p == null ? "0" : o,
                    "is_overdue_describe", p == null ? "" : p, "start_time", r.start.format(DOT), "end_time", r.end.format(DOT),
                    "total_number", String.valueOf(r.total), "noMore", false, "used_number", String.valueOf(r.used)));
        }
        return m("ableList", able, "unableList", unable);
    }

    Object myRights(User u, int type, int page) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Rights r : rights.values()) {
            if (!r.uid.equals(u.uid)) continue;
            String o = rightsOverdue(r);
            if ((type == 1) != "0".equals(o)) continue;
            long days = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(zone), r.end));
            all.add(m("rights_id", r.rightsId, "name", r.name, "type", r.type, "remarks", r.remarks, "type_name", typeName(r),
                    "is_overdue", o, "is_overdue_describe", "1".equals(o) ? "已过期" : "2".equals(o) ? "已用完" : "",
                    "start_time", r.start.format(DOT), "end_time", r.end.format(DOT),
                    "number", "2".equals(r.type) ? String.valueOf(Math.max(0, r.total - r.used)) : String.valueOf(days),
                    "total_number", String.valueOf(r.total), "used_number", String.valueOf(r.used), "noMore", false));
        }
        return page(all, page);
    }

    String activityAvg() {
        JsonObject card = seed.getAsJsonObject("card");
        return fmt(money(s(card, "price")).divide(BigDecimal.valueOf(card.get("lessons").getAsInt()), 2, RoundingMode.HALF_UP));
    }

    Object activityRecommend(User u, int useScene) {
        boolean hasCard = u != null && rights.values().stream().anyMatch(r -> r.uid.equals(u.uid) && "1".equals(r.type) && "0".equals(rightsOverdue(r)));
        JsonObject card = seed.getAsJsonObject("card");
        int lessons = card.get("lessons").getAsInt();
        List<Course> scene = courses.values().stream().distinct().filter(c -> c.scene.equals(String.valueOf(useScene))).collect(Collectors.toList());
        BigDecimal avg = scene.isEmpty() ? Z : scene.stream().map(c -> c.price).reduce(Z, BigDecimal::add)
                .divide(BigDecimal.valueOf(scene.size()), 2, RoundingMode.HALF_UP);
        BigDecimal save = avg.multiply(BigDecimal.valueOf(lessons)).subtract(money(s(card, "price"))).max(Z);
        return m("is_recommend", hasCard ? 2 : 1, "activity_info", m("avg_price", activityAvg(), "save_price", fmt(save)));
    }

    Object exerciseImages() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("exercise_pack_images")) out.add(e.getAsString());
        return out;
    }
}
