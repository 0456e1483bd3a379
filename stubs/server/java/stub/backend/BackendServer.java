/*
 * Stand-in for the app's backend server, which these machines don't have. A small working
 * replacement that keeps its state in memory for one run: accounts, tokens, verification codes,
 * invite codes, orders, coupons, messages, notices, logs and withdrawals. It is also a billing
 * stand-in: every order stays unpaid and no pay channel completes; no card key is valid. Only
 * code among the tests may mark an order paid (markOrderPaid). Binds 127.0.0.1 only.
 *
 * Protocol (as the app's HttpBuilder and interceptors send it): every /api/ call is a POST with a
 * form body and the raw token in "authorization"; the reply is {"ret","msg","data"} with ret 1 for
 * success. /api/v2/... carries the same form body encrypted with SecureCodec (no content type)
 * and gets its reply encrypted; the guest login is encrypted on both paths. Every reply carries a
 * "timestamp" header in ms. GET /config.json serves the bare server config (no envelope).
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class BackendServer {
    public static final int DEFAULT_PORT = 8980;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String GUEST_LOGIN = "/api/user/passport/loginByGuestV2";
    private static final double MIN_WITHDRAW = 10, FIRST_REBATE = 0.2, REBATE = 0.1;
    private static final long DAY = 24L * 3600 * 1000, GB = 1L << 30;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The operator's catalogue: id, shop, name, type, days, bytes, class, price, original price. */
    private static final Object[][] PLANS = {
            {1L, "time", "VIP 1 month", "time", 30L, 0L, 1, 4.99, 5.99},
            {2L, "time", "VIP 12 months", "time", 365L, 0L, 1, 39.99, 59.88},
            {3L, "time_svip", "SVIP 1 month", "time", 30L, 0L, 2, 9.99, null},
            {4L, "traffic", "100 GB", "bandwidth", 30L, 100 * GB, 1, 2.99, null},
            {5L, "traffic_svip", "SVIP 100 GB", "bandwidth", 30L, 100 * GB, 2, 5.99, null},
    };
    /** Proxy nodes: id, name, nation (the app's lower-case flag key), node class, filter id (1 is every node's), delay range in ms. */
    private static final Object[][] NODES = {
            {1L, "Free-01", "us", 0, 2L, 150, 190}, {2L, "VIP-01", "jp", 1, 3L, 60, 90}, {3L, "SVIP-01", "sg", 2, 3L, 40, 55},
    };
    /** The percentages of the coupons that the lottery draws from; none covers a whole plan. */
    private static final int[] LOTTERY_PERCENTS = {5, 10, 15, 20};

    static final class Account {
        long id, expire, transfer, traffic, registerTime;
        String account, email, phone, password, machineCode, wallet, lotteryDay;
        final String uuid = UUID.randomUUID().toString(), inviteCode = randomCode();
        int nodeClass, paidOrders;
        boolean guest;
        double balance;
        Account parent;
    }

    static final class Order {
        long id, invoiceId, createTime;
        Long payTime;
        Account user;
        Object[] plan;
        double price, couponPay, balancePay;
        String coupon, status = "pending_payment", invoiceStatus = "unpaid", tradeNo;
    }

    /** A row of a per-account list (messages, balance, rebate and traffic logs, withdrawals). */
    record Row(Account owner, Map<String, Object> data) {
    }

    /** An activity (6: buy VIP, 7: invite) in its time window: the text shown with each plan id. It grants nothing. */
    record Activity(long start, long end, Map<Long, String> texts) {
    }

    /** A reply other than success: ret and msg go into the envelope with data. */
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final int ret;
        final Object data;

        Fail(int ret, String msg, Object data) {
            super(msg);
            this.ret = ret;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final String baseUrl;
    private boolean apiV2 = true, lotteryRunning = true;
    private long seq = 1000, lastOrderId;
    private Map<String, Object> version;
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>(), h5Tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), phoneRegistrations = new HashMap<>();
    private final Map<String, Object[]> coupons = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Row> messages = new ArrayList<>(), balanceLogs = new ArrayList<>(),
            rebateLogs = new ArrayList<>(), trafficLogs = new ArrayList<>(), withdrawals = new ArrayList<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Map<String, Long> activations = new HashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private byte[] bannerPng;
    private final Map<String, Activity> activities = new HashMap<>();
    /** Config switches set at start (-Dbackend.switches=is_guest_register=false,...); the rest keep their defaults. */
    private final Map<String, Boolean> switches = new HashMap<>();

    private BackendServer(HttpServer http) {
        this.http = http;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        for (String s : System.getProperty("backend.switches", "").split(",")) {
            if (s.isBlank()) continue;
            String[] kv = s.split("=", 2);
            if (kv.length < 2 || !(config().get(kv[0].trim()) instanceof Boolean)) throw new IllegalArgumentException("no config switch: " + s);
            switches.put(kv[0].trim(), Boolean.parseBoolean(kv[1].trim()));
        }
        // the activities of -Dbackend.activities (default both) run from now for 30 days
        List<String> running = List.of(System.getProperty("backend.activities", "6,7").split(","));
        long start = now();
        activities.put("6", new Activity(start, start + (running.contains("6") ? 30 * DAY : 0),
                Map.of(2L, "4 months"))); // 12 months at the price of 8
        Map<Long, String> rebates = new TreeMap<>();
        for (Object[] p : PLANS) rebates.put((Long) p[0], String.format(Locale.ROOT, "Up to $%.2f for you when a friend you"
                + " invite buys it as a first order", (Double) p[7] * FIRST_REBATE));
        activities.put("7", new Activity(start, start + (running.contains("7") ? 30 * DAY : 0), rebates));
        http.createContext("/", ex -> {
            try (ex) {
                handle(ex);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend stand-in at " + server.baseUrl() + " (server config: "
                + server.baseUrl() + "/config.json)");
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) in this JVM. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        BackendServer server = new BackendServer(http);
        http.start();
        return server;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    // ------------------------------------------------------------------ operator and test side

    /** The bare server config the app fetches (and may be seeded with): {"data":{...}}. */
    public synchronized String serverConfigJson() {
        return GSON.toJson(map("data", map("apiServers2", List.of(baseUrl),
                "endpoints2", List.of(baseUrl + "/config.json"), "apiV2", apiV2, "version",
                version == null ? null : map("android", version), "userAgreement", baseUrl + "/h5/agreement",
                "privacyPolicy", baseUrl + "/h5/privacy", "officialWebsite", baseUrl + "/h5/", "salesiq", null)));
    }

    /** Whether the served config tells the app to use the encrypted /api/v2/ form (default true). */
    public synchronized void setApiV2(boolean on) {
        apiV2 = on;
    }

    /** The verification code last sent to this email or phone, as the user reads it from the mail. */
    public synchronized String lastCode(String emailOrPhone) {
        return codes.get(emailOrPhone);
    }

    /** Publishes a new app version; with must, older versions get ret 101 on every call. */
    public synchronized void publishVersion(int versionCode, String versionName, boolean must) {
        version = map("versionCode", versionCode, "versionName", versionName, "must", must,
                "downloadUrls", List.of(baseUrl + "/download/app-" + versionCode + ".apk"),
                "content", "Version " + versionName, "content2", null, "openByBrowser", false);
    }

    public synchronized void addNotice(String title, String content, boolean popup) {
        notices.add(0, map("id", ++seq, "title", title, "content", content, "notify_time", now(), "popup", popup));
    }

    /** Sends a message to the account with this login name; pop ones also show as pop-ups, again after a day. */
    public synchronized void sendMessage(String login, String title, String content, boolean pop) {
        sendMessage(login, title, content, pop, false, 24 * 3600);
    }

    /** As above; a pop one shows again on each new day, or else once displayInterval seconds have passed. */
    public synchronized void sendMessage(String login, String title, String content, boolean pop,
                                         boolean dailyDisplay, int displayInterval) {
        messages.add(0, new Row(found(login), map("id", ++seq, "create_time", now(), "title", title,
                "content", content, "content2", null, "pop", pop, "read", false, "daily_display_enabled", dailyDisplay,
                "display_interval", displayInterval)));
    }

    /** Issues a coupon: type "percentage" (value in %) or "fixed" (value in money). */
    public synchronized void addCoupon(String code, String type, double value) {
        coupons.put(code, new Object[]{type, value});
    }

    /** Records traffic used by the account with this login name. */
    public synchronized void addTraffic(String login, long bytes) {
        Account a = found(login);
        a.traffic += bytes;
        trafficLogs.add(0, new Row(a, map("id", ++seq, "time", now(), "traffic", bytes)));
    }

    public synchronized void setLotteryRunning(boolean running) {
        lotteryRunning = running;
    }

    /** Runs activity 6 (buy VIP) or 7 (invite) from now for 30 days, or ends it now. */
    public synchronized void setActivityRunning(int id, boolean running) {
        activities.computeIfPresent(String.valueOf(id), (k, a) -> new Activity(now(), now() + (running ? 30 * DAY : 0), a.texts()));
    }

    /** The id of the order submitted last, or 0. */
    public synchronized long lastOrderId() {
        return lastOrderId;
    }

    /** Log archives the app uploaded, by file name. */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    /**
     * TESTS ONLY: marks an unpaid order paid as if its payment had arrived, and applies it (plan
     * time or traffic, balance part, the inviter's rebate). The app and the start command never
     * call this; nothing else in this stand-in pays an order.
     */
    public synchronized void markOrderPaid(long orderId) {
        Order o = orders.stream().filter(x -> x.id == orderId && "unpaid".equals(x.invoiceStatus))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no unpaid order " + orderId));
        Account a = o.user;
        o.invoiceStatus = "paid_gateway";
        o.status = "activated";
        o.payTime = now();
        if (o.balancePay > 0) {
            a.balance = round(a.balance - o.balancePay);
            log(a, "Order " + o.tradeNo, -o.balancePay);
        }
        long days = (Long) o.plan[4] * DAY;
        a.nodeClass = Math.max(a.nodeClass, (Integer) o.plan[6]);
        a.expire = a.expire == -1 ? -1 : Math.max(a.expire, now()) + days;
        a.transfer += (Long) o.plan[5];
        double paid = round(o.price - o.couponPay);
        if (a.parent != null && paid > 0) {
            double ratio = a.paidOrders == 0 ? FIRST_REBATE : REBATE;
            double rebate = round(paid * ratio);
            a.parent.balance = round(a.parent.balance + rebate);
            log(a.parent, "Rebate from " + name(a), rebate);
            rebateLogs.add(0, new Row(a.parent, map("id", ++seq, "account", name(a), "create_time", now(),
                    "amount", paid, "rebate_amount", rebate, "rebate_ratio", ratio)));
        }
        a.paidOrders++;
    }

    // ------------------------------------------------------------------ HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (!path.startsWith("/api/")) {
                other(ex, path, body);
                return;
            }
            boolean v2 = path.startsWith("/api/v2/");
            if (v2) path = "/api/" + path.substring("/api/v2/".length());
            boolean crypto = v2 || path.equals(GUEST_LOGIN);
            Map<String, String> form = form(new String(crypto ? SecureCodec.decrypt(body) : body, StandardCharsets.UTF_8));
            Map<String, Object> reply;
            try {
                Object data = api(path, form, ex.getRequestHeaders());
                if (data == null) {
                    send(ex, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply = map("ret", 1, "msg", "success", "data", data);
            } catch (Fail f) {
                reply = map("ret", f.ret, "msg", f.getMessage(), "data", f.data);
            }
            byte[] json = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            if (crypto) send(ex, 200, "application/octet-stream", SecureCodec.encrypt(json));
            else send(ex, 200, "application/json; charset=utf-8", json);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("timestamp", String.valueOf(now()));
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = body == null || body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Everything outside /api/: server config, rule files, log upload, app downloads, pages and images. */
    private void other(HttpExchange ex, String path, byte[] body) throws IOException {
        String html = "text/html; charset=utf-8";
        if (path.equals("/config.json")) {
            send(ex, 200, "application/json; charset=utf-8", serverConfigJson().getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/rules/(black/)?(in|out|global)\\.yaml")) {
            send(ex, 200, "text/yaml; charset=utf-8", rules(path.contains("/black/"), path.replaceAll(".*/|\\.yaml", ""))
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/upload/") && "POST".equals(ex.getRequestMethod())) {
            uploads.put(URLDecoder.decode(path.substring("/upload/".length()), StandardCharsets.UTF_8), body);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(map("ret", 1, "msg", "success", "data", map()))
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/generate_204")) {
            send(ex, 204, null, null);
        } else if (path.equals("/static/banner.png")) {
            send(ex, 200, "image/png", banner());
        } else if (path.startsWith("/pay/")) {
            send(ex, 200, html, ("<html><body><p>Invoice " + path.substring(5) + " is unpaid.</p><p>This test"
                    + " stand-in has no working pay channel.</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/download/")) {
            // The body is only the text "APK " plus the path, sent under the Android package
            // content type. A real APK is a ZIP archive, so the installer can't open this file; it
            // only shows that a download of the published version was fetched.
            send(ex, 200, "application/vnd.android.package-archive", ("APK " + path).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/h5/")) {
            send(ex, 200, html, ("<html><body><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Clash rule files: a mapping with a rules: list. PROXY is the app's selector group. */
    private String rules(boolean black, String route) {
        List<String> rules = new ArrayList<>(List.of("DOMAIN-SUFFIX,local,DIRECT", "IP-CIDR,127.0.0.0/8,DIRECT",
                "IP-CIDR,192.168.0.0/16,DIRECT", "IP-CIDR,10.0.0.0/8,DIRECT"));
        if (black) rules.add(0, "DOMAIN-KEYWORD,google,PROXY");
        if (!route.equals("global")) rules.add("GEOIP," + (route.equals("in") ? "CN,PROXY" : "CN,DIRECT"));
        rules.add(black || route.equals("in") ? "MATCH,DIRECT" : "MATCH,PROXY");
        return "rules:\n" + rules.stream().map(r -> "  - " + r + "\n").collect(Collectors.joining());
    }

    private byte[] banner() throws IOException {
        if (bannerPng == null) {
            BufferedImage img = new BufferedImage(690, 240, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 240; y++) for (int x = 0; x < 690; x++) img.setRGB(x, y, 0x2E7DDB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bannerPng = out.toByteArray();
        }
        return bannerPng;
    }

    // ------------------------------------------------------------------ /api/ calls

    /** Answers one call with its data, or null for an unknown path. */
    private Object api(String path, Map<String, String> f, Headers h) {
        if (version != null && (Boolean) version.get("must")
                && toLong(h.getFirst("versioncode"), 0) < (Integer) version.get("versionCode")) {
            throw new Fail(101, "Please update the app", version);
        }
        switch (path) {
            // base
            case "/api/base/config": return config();
            case "/api/base/test/config": return map("test_interval", 600.0,
                    "test_url", map("out", baseUrl + "/generate_204", "in", baseUrl + "/generate_204"),
                    "auto_test_interval", 300, "auto_test_nation", map("out", List.of(), "in", List.of()),
                    "auto_test_percent", 0.8, "auto_test_deviation", 50, "unified_delay", false,
                    "delay_divisor", 1.0, "delay_offset", 0);
            case "/api/base/emailCode": return issueCode(need(f, "email"), "@");
            case "/api/base/phoneCode": return issueCode(need(f, "phone"), "");
            case "/api/base/activate":
                activations.putIfAbsent(String.valueOf(h.getFirst("machinecode")), now());
                return map();
            case "/api/base/batchUpdate": return map();
            // passport
            case "/api/user/passport/loginByAccount": {
                Account a = find(need(f, "account"));
                check(a != null && need(f, "password").equals(a.password), "Incorrect account or password");
                return token(a);
            }
            case "/api/user/passport/loginByPhoneCode": {
                String phone = need(f, "phone");
                checkCode(phone, f.get("verify_code"));
                Account a = find(phone);
                if (a != null) return token(a);
                String registration = UUID.randomUUID().toString();
                phoneRegistrations.put(registration, phone);
                throw new Fail(107, "Not registered", map("token", registration));
            }
            case "/api/user/passport/registerByPhoneCode": {
                String token = need(f, "token"), phone = phoneRegistrations.get(token);
                check(phone != null, "Registration expired, please sign in again");
                check(find(phone) == null, "This phone number is already registered");
                Account a = create(f.get("invite_code")); // a wrong invite code fails here and keeps the registration
                phoneRegistrations.remove(token);
                a.account = a.phone = phone;
                return token(a);
            }
            case "/api/user/passport/loginByGoogle", "/api/user/passport/loginByDypns",
                 "/api/user/passport/registerByGoogle", "/api/user/passport/registerByDypns":
                throw new Fail(0, "This sign-in service is not available", null);
            case GUEST_LOGIN: {
                String machine = h.getFirst("machinecode");
                Account a = machine == null ? null : accounts.values().stream()
                        .filter(x -> x.guest && machine.equals(x.machineCode)).findFirst().orElse(null);
                if (a == null) {
                    a = create(null);
                    a.guest = true;
                    a.machineCode = machine;
                    a.account = "guest" + a.id;
                }
                return token(a);
            }
            case "/api/user/passport/register": return register(f, "email", "@");
            case "/api/user/passport/registerByPhone": return register(f, "phone", "");
            case "/api/user/passport/logout":
                tokens.remove(String.valueOf(h.getFirst("authorization")));
                return map();
            case "/api/user/passport/close": {
                Account me = me(h);
                accounts.remove(me.id);
                tokens.values().removeIf(me::equals);
                h5Tokens.values().removeIf(me::equals);
                return map();
            }
            case "/api/user/passport/findPassword": return findPassword(f, "email");
            case "/api/user/passport/findPasswordByPhone": return findPassword(f, "phone");
            case "/api/user/passport/quickLoginInfo": {
                String t = h5Token(me(h));
                return map("token", t, "url", baseUrl + "/h5/quick-login?token=" + t);
            }
            case "/api/user/passport/h5/credentials": return map("token", h5Token(me(h)));
            // user
            case "/api/user/info": return info(me(h));
            case "/api/user/bindAccount": {
                Account me = me(h);
                check(me.guest, "This account is already bound");
                String account = need(f, "account");
                check(find(account) == null, "This account is already registered");
                me.account = account;
                if (account.contains("@")) me.email = account;
                me.password = password(f, "password");
                me.guest = false;
                return map();
            }
            case "/api/user/updatePassword": {
                Account me = me(h);
                check(me.password != null && me.password.equals(f.get("old_password")), "Incorrect old password");
                me.password = password(f, "new_password");
                return map();
            }
            case "/api/user/setPassword": {
                Account me = me(h);
                check(me.password == null, "The password is already set");
                me.password = password(f, "password");
                return map();
            }
            case "/api/user/account/balance": return map("balance", me(h).balance);
            case "/api/user/account/logs": return map("logs", page(balanceLogs, me(h), f));
            case "/api/user/account/wallet": return map("wallet_address", me(h).wallet);
            case "/api/user/account/bindWallet":
                me(h).wallet = need(f, "wallet_address");
                return map();
            case "/api/user/account/withdraw": {
                Account me = me(h);
                double amount = round(toDouble(need(f, "amount")));
                check(me.wallet != null, "Please bind a wallet address first");
                check(amount >= MIN_WITHDRAW, "The minimum withdrawal is " + MIN_WITHDRAW);
                check(amount <= me.balance, "Insufficient balance");
                me.balance = round(me.balance - amount);
                String tradeNo = tradeNo();
                withdrawals.add(0, new Row(me, map("id", ++seq, "amount", amount, "coin_num", amount, "state", 0,
                        "time", now(), "trade_no", tradeNo)));
                log(me, "Withdrawal " + tradeNo, -amount);
                return map();
            }
            case "/api/user/account/withdrawOrders": return map("orders", rows(withdrawals, me(h)));
            case "/api/user/agent/desc": return map("desc", "Earn " + Math.round(FIRST_REBATE * 100)
                    + "% of the first order and " + Math.round(REBATE * 100) + "% of later orders of every user you invite.");
            case "/api/user/agent/info": return map("first_rebate_ratio", FIRST_REBATE, "rebate_ratio", REBATE);
            case "/api/user/agent/rebateLogs": return map("logs", page(rebateLogs, me(h), f));
            case "/api/user/invite/bind": {
                Account me = me(h);
                check(me.parent == null, "An inviter is already bound");
                bindInviter(me, need(f, "invite_code"));
                return map();
            }
            case "/api/user/invite/info": {
                Account me = me(h);
                return map("invite_code", me.inviteCode, "invite_num", invitees(me).size());
            }
            case "/api/user/invite/list": {
                List<Account> users = invitees(me(h));
                int num = (int) toLong(f.get("num"), 20), from = (int) (toLong(f.get("page"), 1) - 1) * num;
                return map("users", users.subList(Math.min(from, users.size()), Math.min(from + num, users.size()))
                        .stream().map(a -> map("account", name(a), "register_time", a.registerTime)).toList());
            }
            case "/api/user/message/list": {
                List<Map<String, Object>> list = rows(messages, me(h));
                list.forEach(m -> m.put("read", true));
                return map("messages", list);
            }
            case "/api/user/message/popList": return map("messages", rows(messages, me(h)).stream()
                    .filter(m -> (Boolean) m.get("pop")).map(m -> map("id", m.get("id"), "title", m.get("title"),
                            "content", m.get("content"), "daily_display_enabled", m.get("daily_display_enabled"),
                            "display_interval", m.get("display_interval"))).toList());
            case "/api/user/message/unreadCount": return map("count", rows(messages, me(h)).stream()
                    .filter(m -> !(Boolean) m.get("read")).count());
            case "/api/user/traffic/logs": return map("logs", page(trafficLogs, me(h), f));
            // hall
            case "/api/hall/servers": return servers(maybeMe(h));
            case "/api/hall/noticesV2": return map("notices", notices);
            case "/api/hall/bannersV2": { // one of each kind: app shop and invite, browser with token, browser, web page
                String cover = baseUrl + "/static/banner.png", page = baseUrl + "/h5/activity";
                return map("banners", List.of(map("cover", cover, "app", map("jump_path", "shop"), "browser", null),
                        map("cover", cover, "app", map("jump_path", "invite"), "browser", null),
                        map("cover", cover, "app", null, "browser", map("jump_type", 0, "jump_path", page, "need_login", true)),
                        map("cover", cover, "app", null, "browser", map("jump_type", 0, "jump_path", baseUrl + "/h5/", "need_login", false)),
                        map("cover", cover, "app", null, "browser", map("jump_type", 1, "jump_path", page, "need_login", false))));
            }
            case "/api/hall/activity/lottery/desc":
                return map("status", lotteryRunning, "desc", "One draw a day for every signed-in user.");
            case "/api/hall/activity/lottery/start": {
                Account me = me(h);
                if (!lotteryRunning) throw new Fail(108, "The lottery is not running", null);
                String today = new SimpleDateFormat("yyyyMMdd").format(new Date(now()));
                if (today.equals(me.lotteryDay)) throw new Fail(109, "You have drawn today", null);
                me.lotteryDay = today;
                // the prize is a new percentage coupon, good at checkout like any other
                int percent = LOTTERY_PERCENTS[RANDOM.nextInt(LOTTERY_PERCENTS.length)];
                String code;
                do code = "LUCKY" + randomCode(); while (coupons.containsKey(code));
                addCoupon(code, "percentage", percent);
                return map("desc", "a " + percent + "% coupon " + code);
            }
            case "/api/hall/activity/6", "/api/hall/activity/7": {
                Activity a = activities.get(path.substring(path.length() - 1));
                String shop = need(f, "shop");
                boolean running = now() >= a.start() && now() < a.end();
                return map("status", running, "content", !running ? List.of() : a.texts().entrySet().stream()
                        .filter(e -> List.of(PLANS).stream().anyMatch(p -> p[0].equals(e.getKey()) && p[1].equals(shop)))
                        .map(e -> map("target", e.getKey(), "desc", e.getValue())).toList());
            }
            // shop
            case "/api/trans/shop/plansV2": {
                String shop = need(f, "shop");
                return map("plans", plans(p -> p[1].equals(shop)));
            }
            case "/api/trans/shop/plansById": {
                List<Long> ids = new ArrayList<>();
                JsonParser.parseString(need(f, "product_ids")).getAsJsonArray().forEach(e -> ids.add(e.getAsLong()));
                return map("plans", plans(p -> ids.contains((Long) p[0])));
            }
            case "/api/trans/shop/verifyCoupon": {
                Object[] plan = plan(f);
                return map("discount", discount(plan, need(f, "coupon_code")));
            }
            case "/api/trans/shop/submitOrder": {
                Account me = me(h);
                Order o = new Order();
                o.plan = plan(f);
                o.coupon = f.get("coupon_code");
                o.price = (Double) o.plan[7];
                o.couponPay = o.coupon == null ? 0 : Math.min(o.price, discount(o.plan, o.coupon));
                o.balancePay = round(Math.min(me.balance, o.price - o.couponPay));
                o.user = me;
                o.id = lastOrderId = ++seq;
                o.invoiceId = ++seq;
                o.createTime = now();
                o.tradeNo = tradeNo();
                orders.add(0, o);
                return map("invoice_id", o.invoiceId, "gateway_pay_price", due(o));
            }
            case "/api/trans/shop/payTypesV2":
                toDouble(need(f, "amount"));
                return map("pay_methods", List.of(map("pay_channel", "stand_in", "pay_type", "card",
                        "pay_type_icon", null, "pay_type_name", "Card", "pay_type_title", "Card (test stand-in)"),
                        map("pay_channel", "stand_in", "pay_type", "usdt", "pay_type_icon", null,
                                "pay_type_name", "USDT", "pay_type_title", "USDT (test stand-in)")));
            case "/api/trans/shop/payOrder": {
                Account me = me(h);
                long invoice = toLong(need(f, "invoice_id"), 0);
                Order o = orders.stream().filter(x -> x.invoiceId == invoice && x.user == me).findFirst().orElse(null);
                check(o != null && "unpaid".equals(o.invoiceStatus), "This order can't be paid");
                // Billing stand-in: neither the pay page nor the QR code (this order's amount to an
                // address made from it, which no wallet can pay) ever completes, whatever the amount.
                if ("usdt".equals(f.get("pay_type"))) return map("need_out_pay", true, "open_pay_type", 4,
                        "pay_session", "usdt:stand-in-" + o.tradeNo + "?amount=" + due(o));
                return map("need_out_pay", true, "open_pay_type", 2, "pay_session", baseUrl + "/pay/" + invoice);
            }
            case "/api/trans/shop/orders": {
                Account me = me(h);
                return map("orders", orders.stream().filter(o -> o.user == me).map(this::order).toList());
            }
            case "/api/trans/shop/cancelOrder": {
                Account me = me(h);
                long id = toLong(need(f, "order_id"), 0);
                Order o = orders.stream().filter(x -> x.id == id && x.user == me).findFirst().orElse(null);
                check(o != null && "unpaid".equals(o.invoiceStatus), "This order can't be cancelled");
                o.status = o.invoiceStatus = "cancelled";
                return map();
            }
            case "/api/trans/shop/card/exchange":
                me(h);
                need(f, "card_no");
                throw new Fail(0, "Invalid card key", null);
            case "/api/trans/shop/card/exchangeLogs":
                me(h);
                return map("logs", List.of()); // no card key is ever valid, so nothing is exchanged
            case "/api/trans/shop/card/exchangeInfo": return map("open", true, "desc", "Redeem a card key");
            default: return null;
        }
    }

    private Map<String, Object> config() {
        Map<String, String> rule = map("in", baseUrl + "/rules/in.yaml", "out", baseUrl + "/rules/out.yaml",
                "global", baseUrl + "/rules/global.yaml");
        Map<String, String> black = map("in", baseUrl + "/rules/black/in.yaml",
                "out", baseUrl + "/rules/black/out.yaml", "global", baseUrl + "/rules/black/global.yaml");
        Map<String, Object> config = map("is_email_register", true, "is_email_verify", true, "mail_filter_mode", 0,
                "mail_filter_list", List.of(), "is_phone_register", true, "is_phone_verify", true,
                "is_invite_force", false, "is_skip_third_register_invite", true, "is_account_login", true,
                "is_phone_code_login", true, "is_google_login", false, "min_withdraw_amount", MIN_WITHDRAW,
                "pop_vip_activity_day", 0, "faq_url", baseUrl + "/h5/faq", "common_use_url", baseUrl + "/h5/use",
                "common_problem_url", baseUrl + "/h5/problem", "invite_url", baseUrl + "/h5/invite",
                "register_reward_time", 0, "invite_reward_time", 0, "available_routes", List.of(0, 1),
                "billing_type", 0, "shop", map("time", true, "time_svip", true, "traffic", true,
                        "traffic_svip", true, "desc", null), "close_switch", true, "display_coupon", true,
                "rule", rule, "black_rule", black, "upload_url", baseUrl + "/upload", "is_guest_register", true,
                "display_subscribe", false);
        config.putAll(switches);
        return config;
    }

    private Map<String, Object> issueCode(String target, String mustContain) {
        check(target.contains(mustContain) && target.length() > 3, "Invalid address");
        // No mail or text message is sent here, unlike a real code service, which delivers the
        // code to the address. The six-digit code is only kept in codes, where lastCode reads it,
        // and a new request for the same address replaces the old code.
        codes.put(target, String.format("%06d", RANDOM.nextInt(1_000_000)));
        return map();
    }

    private void checkCode(String target, String code) {
        check(code != null && code.equals(codes.get(target)), "Incorrect verification code");
        codes.remove(target);
    }

    private Map<String, Object> register(Map<String, String> f, String key, String mustContain) {
        String login = need(f, key);
        check(login.contains(mustContain), "Invalid " + key);
        check(find(login) == null, "This " + key + " is already registered");
        String password = password(f, "password");
        checkCode(login, f.get("verify_code")); // config: is_email_verify / is_phone_verify are on
        Account a = create(f.get("invite_code"));
        a.account = login;
        if (key.equals("email")) a.email = login; else a.phone = login;
        a.password = password;
        return token(a);
    }

    private Map<String, Object> findPassword(Map<String, String> f, String key) {
        String login = need(f, key);
        Account a = find(login);
        check(a != null, "This " + key + " is not registered");
        String password = password(f, "password");
        checkCode(login, f.get("verify_code"));
        a.password = password;
        return map();
    }

    /** A new account: no VIP time, no traffic, no balance. */
    private Account create(String inviteCode) {
        Account a = new Account();
        a.id = ++seq;
        a.registerTime = now();
        if (inviteCode != null && !inviteCode.isEmpty()) bindInviter(a, inviteCode);
        accounts.put(a.id, a);
        return a;
    }

    private void bindInviter(Account a, String code) {
        Account parent = accounts.values().stream().filter(x -> x.inviteCode.equals(code)).findFirst().orElse(null);
        check(parent != null, "Invalid invite code");
        check(parent != a, "You can't invite yourself");
        a.parent = parent;
    }

    private List<Account> invitees(Account a) {
        return accounts.values().stream().filter(x -> x.parent == a)
                .sorted(Comparator.comparingLong((Account x) -> x.registerTime).reversed()).toList();
    }

    private Map<String, Object> info(Account a) {
        return map("user_id", a.id, "account", a.account, "email", a.email, "phone", a.phone, "user_name", a.guest ? null : name(a),
                "uuid", a.uuid, "node_class", a.nodeClass, "node_group", 0, "expire_time_v2", a.expire, "u", 0,
                "d", a.traffic, "transfer_enable", a.transfer, "is_bind_parent", a.parent != null,
                "set_password", a.password != null, "is_guest", a.guest, "is_black", false, "billing_type", 0);
    }

    private Map<String, Object> servers(Account a) {
        boolean vip = a != null && (a.expire == -1 || a.expire > now());
        int nodeClass = vip ? a.nodeClass : 0;
        String host = http.getAddress().getAddress().getHostAddress();
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (Object[] n : NODES) {
            int cls = (Integer) n[3];
            // Every node points at this server's own address on socks5 ports 1080, 1081 and 1082,
            // one per row of NODES. This class opens no listener on those ports, unlike the proxy
            // servers that a real node list names. The delay pair is the fixed range from NODES,
            // not a measurement.
            nodes.add(map("id", n[0], "name", n[1], "server", host, "type", "socks5", "port", 1080 + nodes.size(),
                    "udp", true, "icon", null, "node_status", cls <= nodeClass ? 2 : 0, "delay", List.of(n[5], n[6]),
                    "nation", n[2], "labels", cls > 0 ? List.of(1L) : List.of(), "filters", List.of(n[4]),
                    "name_en", n[1], "available", cls <= nodeClass, "node_class", cls));
        }
        return map("nodes", nodes, "labels", List.of(map("id", 1L, "code", "netflix", "name", "Netflix", "icon", null)),
                "filters", List.of(map("id", 1L, "name", "All"), map("id", 2L, "name", "America"), map("id", 3L, "name", "Asia")));
    }

    private Object[] plan(Map<String, String> f) {
        long id = toLong(need(f, "product_id"), 0);
        for (Object[] p : PLANS) if ((Long) p[0] == id) return p;
        throw new Fail(0, "No such plan", null);
    }

    private List<Map<String, Object>> plans(Predicate<Object[]> filter) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] p : PLANS) {
            if (!filter.test(p)) continue;
            Map<String, Object> m = planPrice(p);
            m.put("original_price", p[8]);
            m.put("label", p[8] == null ? null : "Save");
            list.add(m);
        }
        return list;
    }

    private Map<String, Object> planPrice(Object[] p) {
        return map("product_id", p[0], "name", p[2], "type", p[3], "time", p[4], "bandwidth", p[5], "class", p[6],
                "class_time", p[4], "node_group", 0, "speed_limit", 0.0, "ip_limit", 3, "price", p[7]);
    }

    private double discount(Object[] plan, String code) {
        Object[] c = coupons.get(code);
        check(c != null, "Invalid coupon");
        double price = (Double) plan[7], value = (Double) c[1];
        return round("percentage".equals(c[0]) ? price * value / 100 : value);
    }

    private Map<String, Object> order(Order o) {
        return map("order_id", o.id, "invoice_id", o.invoiceId, "plan", planPrice(o.plan), "price", due(o),
                "coupon_code", o.coupon, "coupon_pay_price", o.couponPay, "balance_pay_price", o.balancePay,
                "create_time", o.createTime, "invoice_pay_time", o.payTime, "invoice_status", o.invoiceStatus,
                "status", o.status, "shop", o.plan[1], "trade_no", o.tradeNo);
    }

    /** What the buyer pays for an order: the plan price less its coupon and balance parts. */
    private static double due(Order o) {
        return round(o.price - o.couponPay - o.balancePay);
    }

    // ------------------------------------------------------------------ helpers

    private Account me(Headers h) {
        Account a = maybeMe(h);
        if (a == null) throw new Fail(100, "Token expired", null);
        return a;
    }

    private Account maybeMe(Headers h) {
        String token = h.getFirst("authorization");
        return token == null ? null : tokens.get(token);
    }

    private Map<String, Object> token(Account a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, a);
        return map("token", t);
    }

    private String h5Token(Account a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        h5Tokens.put(t, a);
        return t;
    }

    /** Finds an account by any of its login names. */
    private Account find(String login) {
        return accounts.values().stream().filter(a -> login.equals(a.account) || login.equals(a.email)
                || login.equals(a.phone)).findFirst().orElse(null);
    }

    private Account found(String login) {
        Account a = find(login);
        if (a == null) throw new IllegalArgumentException("no account " + login);
        return a;
    }

    private static String name(Account a) {
        return a.account != null ? a.account : "user" + a.id;
    }

    private void log(Account a, String desc, double amount) {
        balanceLogs.add(0, new Row(a, map("id", ++seq, "desc", desc, "create_time", now(), "amount", amount)));
    }

    private static List<Map<String, Object>> rows(List<Row> list, Account owner) {
        return list.stream().filter(r -> r.owner() == owner).map(Row::data).collect(Collectors.toList());
    }

    /** Newest first, num rows with an id below last_id (when given). */
    private static List<Map<String, Object>> page(List<Row> list, Account owner, Map<String, String> f) {
        long lastId = toLong(f.get("last_id"), Long.MAX_VALUE);
        return rows(list, owner).stream().filter(m -> (Long) m.get("id") < lastId)
                .limit(toLong(f.get("num"), 20)).toList();
    }

    private static String need(Map<String, String> f, String key) {
        String v = f.get(key);
        check(v != null && !v.trim().isEmpty(), "Missing " + key);
        return v.trim();
    }

    private static String password(Map<String, String> f, String key) {
        String v = need(f, key);
        check(v.length() >= 6, "The password must have at least 6 characters");
        return v;
    }

    private static void check(boolean ok, String msg) {
        if (!ok) throw new Fail(0, msg, null);
    }

    private static long toLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(0, "Invalid number " + s, null);
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail(0, "Invalid amount " + s, null);
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String tradeNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) + String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    private static String randomCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
        return sb.toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }
}
