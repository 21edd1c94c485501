/*
 * Serves the app's campus API from in-memory JSON state on the JDK HttpServer, bound to 127.0.0.1.
 * handle sends /oauth/token to token, /static/ paths to the files byte map, and
 * /mobile/v1/campus/NAME to mobile. mobile checks the bearer header or the access_token parameter
 * against sessions and its expiry, then finds the Call registered in the constructor, matching
 * NAME without regard to case. Each Call reads and changes the seed's activity objects in place
 * and runs under the server's monitor, so only one call runs at a time. Answers are code/msg/data
 * JSON objects or Html pages. host() reads the bound port, so start must run before any call that
 * builds a URL.
 */
package campus.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the campus API server, which can't be had: a small working replacement on the
 * JDK's HttpServer. State lives in memory, loaded from a seed catalogue (campus.json); every
 * answer is computed from that state, the caller's token and the request. The sign-in service is
 * not rebuilt: /oauth/token takes any non-empty username and password.
 *
 * Run: java campus.stub.CampusServer [port] [seed.json]
 */
public class CampusServer {

    /** A handler of one /mobile/v1/campus/NAME call, for the signed-in uid. */
    interface Call {
        Object answer(Request request) throws Exception;
    }

    static class Request {
        String uid;
        String method;
        Map<String, String> params = new HashMap<>();

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** An HTML page instead of JSON. */
    static class Html {
        final String body;

        Html(String body) {
            this.body = body;
        }
    }

    static class Session {
        final String uid;
        final long expiresAt;

        Session(String uid, long expiresAt) {
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    final Gson gson = new Gson();
    final JsonObject seed;
    final Map<String, Call> calls = new HashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final long tokenSeconds = 3600;
    long nextPostId = 1000;
    int signinSeconds = 30;
    /** aid → sign-in code → when it was issued (ms). */
    final Map<String, Map<String, Long>> signinCodes = new HashMap<>();
    private HttpServer server;

    public CampusServer(Reader seedReader) {
        seed = JsonParser.parseReader(seedReader).getAsJsonObject();
        files.put("placeholder.png", placeholderPng());
        calls.put("comments", this::comments);
        calls.put("publish", this::publish);
        calls.put("scoreActivity", this::scoreActivity);
        calls.put("ActivityInfo", this::activityInfo);
        calls.put("rule", this::rule);
        calls.put("getSigninCode", this::getSigninCode);
        calls.put("tiupSignin", this::tiupSignin);
        calls.put("signinByUid", this::signinByUid);
        calls.put("detail", this::detail);
        calls.put("imanaged", this::imanaged);
        calls.put("config", request -> ok("", seed.get("config")));
        calls.put("search", this::search);
        calls.put("focus", request -> focus(request, true));
        calls.put("cancelFocus", request -> focus(request, false));
        calls.put("regist", request -> regist(request, true));
        calls.put("cancel", request -> regist(request, false));
    }

    public JsonObject activity(String aid) {
        for (JsonElement element : seed.getAsJsonArray("activities")) {
            if (element.getAsJsonObject().get("aid").getAsString().equals(aid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The activity's list (or object) under key, created empty when the seed has none. */
    static JsonArray list(JsonObject activity, String key) {
        if (!activity.has(key)) {
            activity.add(key, new JsonArray());
        }
        return activity.getAsJsonArray(key);
    }

    static JsonObject object(JsonObject activity, String key) {
        if (!activity.has(key)) {
            activity.add(key, new JsonObject());
        }
        return activity.getAsJsonObject(key);
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static JsonArray without(JsonArray array, String value) {
        JsonArray kept = new JsonArray();
        for (JsonElement element : array) {
            if (!element.getAsString().equals(value)) {
                kept.add(element);
            }
        }
        return kept;
    }

    String userName(String uid) {
        for (JsonElement user : seed.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return user.getAsJsonObject().get("name").getAsString();
            }
        }
        return uid;
    }

    /** A seed's server-relative url ("/static/…") on this host; empty → the placeholder image. */
    String absolute(String url) {
        return url.isEmpty() ? host() + "/static/placeholder.png" : url.startsWith("/") ? host() + url : url;
    }

    static String now() {
        return OffsetDateTime.now(ZoneOffset.ofHours(8)).truncatedTo(ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    static int intParam(Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Page curpage (from 1) of perpage items. */
    static JsonArray page(java.util.List<JsonElement> items, Request request) {
        int perpage = Math.max(1, intParam(request, "perpage", 10));
        int from = (Math.max(1, intParam(request, "curpage", 1)) - 1) * perpage;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + perpage); i++) {
            page.add(items.get(i));
        }
        return page;
    }

    // ---- feed: comments, publish, evaluation, participant page, detail row pages

    private Object comments(Request request) {
        JsonObject activity = activity(request.get("aid"));
        if (activity == null) {
            return error(404, "活动不存在");
        }
        java.util.List<JsonElement> all = new java.util.ArrayList<>();
        for (JsonElement post : list(activity, "comments")) {
            JsonObject copy = post.getAsJsonObject().deepCopy();
            JsonArray images = new JsonArray();
            for (JsonElement image : copy.getAsJsonArray("images")) {
                images.add(absolute(image.getAsString()));
            }
            copy.add("images", images);
            all.add(copy);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", String.valueOf(all.size()));
        data.add("list", page(all, request));
        return ok("", data);
    }

    private Object publish(Request request) {
        JsonObject activity = activity(request.get("aid"));
        if (activity == null) {
            return error(404, "活动不存在");
        }
        if (request.get("text").trim().isEmpty()) {
            return error(1, "内容不能为空");
        }
        JsonArray comments = list(activity, "comments");
        long id = ++nextPostId;
        JsonArray images = new JsonArray();
        for (int i = 0; request.params.containsKey("image" + i); i++) {
            String name = "upload/" + id + "-" + i + ".jpg";
            files.put(name, Base64.getDecoder().decode(request.get("image" + i)));
            images.add(host() + "/static/" + name);
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", request.uid);
        user.addProperty("name", userName(request.uid));
        JsonObject post = new JsonObject();
        post.addProperty("id", id);
        post.add("user", user);
        post.addProperty("text", request.get("text"));
        post.add("images", images);
        post.addProperty("time", now());
        JsonArray newestFirst = new JsonArray();
        newestFirst.add(post);
        newestFirst.addAll(comments);
        activity.add("comments", newestFirst);
        return ok("发布成功", null);
    }

    private Object scoreActivity(Request request) {
        JsonObject activity = activity(request.get("aid"));
        if (activity == null) {
            return error(404, "活动不存在");
        }
        JsonObject evaluations = object(activity, "evaluations");
        if (evaluations.has(request.uid)) {
            return error(1, "您已评价过该活动");
        }
        float score;
        try {
            score = Float.parseFloat(request.get("score"));
        } catch (NumberFormatException e) {
            return error(1, "评分无效");
        }
        JsonObject evaluation = new JsonObject();
        evaluation.addProperty("score", score);
        evaluation.addProperty("evaluation", request.get("evaluation"));
        evaluations.add(request.uid, evaluation);
        float sum = 0;
        for (Map.Entry<String, JsonElement> entry : evaluations.entrySet()) {
            sum += entry.getValue().getAsJsonObject().get("score").getAsFloat();
        }
        activity.addProperty("ascore", String.format(java.util.Locale.US, "%.1f", sum / evaluations.size()));
        return ok("评价成功", null);
    }

    private Object activityInfo(Request request) {
        JsonObject activity = activity(request.get("aid"));
        if (activity == null) {
            return new Html("<html><body><p>活动不存在</p></body></html>");
        }
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
                .append(activity.get("aname").getAsString()).append(" 参与信息</h3><ul>");
        for (JsonElement uid : list(activity, "registered")) {
            page.append("<li>").append(userName(uid.getAsString())).append(" (").append(uid.getAsString()).append(")")
                    .append(contains(list(activity, "signedin"), uid.getAsString()) ? " 已签到" : " 未签到").append("</li>");
        }
        return new Html(page.append("</ul></body></html>").toString());
    }

    /** The page of a seed detail row ("page": "rule"). */
    private Object rule(Request request) {
        JsonObject activity = activity(request.get("aid"));
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        if (activity != null) {
            for (JsonElement row : list(activity, "detail")) {
                JsonObject item = row.getAsJsonObject();
                if (item.has("page") && item.get("page").getAsString().equals("rule")) {
                    page.append("<h3>").append(item.get("title").getAsString()).append("</h3><p>")
                            .append(item.get("content").getAsString()).append("</p>");
                }
            }
        }
        return new Html(page.append("</body></html>").toString());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seedPath = args.length > 1 ? args[1] : "stubs/server/campus.json";
        CampusServer server = new CampusServer(Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8));
        server.start(port);
        System.out.println("campus stub server on " + server.host());
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base URL the app should use as its API host. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How long new sign-in codes stay valid. */
    public void setSigninSeconds(int seconds) {
        signinSeconds = seconds;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.equals("/oauth/token")) {
                token(exchange, params);
            } else if (path.startsWith("/static/")) {
                byte[] file = files.get(path.substring("/static/".length()));
                if (file == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
                }
            } else if (path.toLowerCase().startsWith("/mobile/v1/campus/")) {
                mobile(exchange, path.substring("/mobile/v1/campus/".length()), params);
            } else {
                sendJson(exchange, 404, error(404, "no such call"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, error(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        String uid = null;
        if ("password".equals(params.get("grant_type"))) {
            String username = params.getOrDefault("username", "");
            if (!username.isEmpty() && !params.getOrDefault("password", "").isEmpty()) {
                uid = username;
            }
        } else if ("refresh_token".equals(params.get("grant_type"))) {
            uid = refreshTokens.remove(params.getOrDefault("refresh_token", ""));
        }
        if (uid == null) {
            sendJson(exchange, 401, error(401, "invalid_grant"));
            return;
        }
        JsonObject answer = new JsonObject();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        sessions.put(access, new Session(uid, System.currentTimeMillis() + tokenSeconds * 1000));
        refreshTokens.put(refresh, uid);
        answer.addProperty("access_token", access);
        answer.addProperty("refresh_token", refresh);
        answer.addProperty("expires_in", tokenSeconds);
        answer.addProperty("uid", uid);
        sendJson(exchange, 200, answer);
    }

    private void mobile(HttpExchange exchange, String name, Map<String, String> params) throws Exception {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String access = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : params.get("access_token");
        Session session = access == null ? null : sessions.get(access);
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            sendJson(exchange, 401, error(401, "未登录或登录已过期"));
            return;
        }
        Call call = null;
        for (Map.Entry<String, Call> entry : calls.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                call = entry.getValue();
            }
        }
        if (call == null) {
            sendJson(exchange, 404, error(404, "no such call"));
            return;
        }
        Request request = new Request();
        request.uid = session.uid;
        request.method = exchange.getRequestMethod();
        request.params = params;
        Object answer;
        synchronized (this) {
            answer = call.answer(request);
        }
        if (answer instanceof Html) {
            send(exchange, 200, "text/html; charset=utf-8", ((Html) answer).body.getBytes(StandardCharsets.UTF_8));
        } else {
            sendJson(exchange, 200, (JsonElement) answer);
        }
    }

    // ---- lists

    /** A progress filter key: 0 any, 1 registration open (1-3), 4 running, 5 finished (5-6). */
    static boolean progressMatches(String key, JsonObject activity) {
        int progress = Integer.parseInt(activity.get("progress").getAsString());
        switch (key.isEmpty() ? "0" : key) {
            case "0":
                return true;
            case "1":
                return progress >= 1 && progress <= 3;
            case "5":
                return progress >= 5;
            default:
                return key.equals(String.valueOf(progress));
        }
    }

    /** The list row of an activity, as the signed-in uid sees it. */
    JsonObject entity(JsonObject activity, String uid) {
        JsonObject entity = new JsonObject();
        for (String key : new String[]{"aid", "aname", "begintime", "endtime", "progress", "verifystatus"}) {
            entity.add(key, activity.get(key));
        }
        entity.addProperty("poster", absolute(activity.get("poster").getAsString()));
        entity.addProperty("typelevel1name", typeName(activity.get("typelevel1").getAsString()));
        entity.addProperty("progressname", progressName(activity.get("progress").getAsString()));
        JsonObject scores = object(activity, "userscore");
        entity.addProperty("userscore", scores.has(uid) ? scores.get(uid).getAsInt() : 0);
        return entity;
    }

    /** ActivityData: the matches newest first (highest aid), page curpage of perpage. */
    JsonObject activityData(java.util.List<JsonObject> matches, Request request) {
        matches.sort((a, b) -> Integer.parseInt(b.get("aid").getAsString()) - Integer.parseInt(a.get("aid").getAsString()));
        java.util.List<JsonElement> rows = new java.util.ArrayList<>();
        for (JsonObject activity : matches) {
            rows.add(entity(activity, request.uid));
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", String.valueOf(rows.size()));
        data.add("data", page(rows, request));
        return ok("", data);
    }

    private Object imanaged(Request request) {
        java.util.List<JsonObject> matches = new java.util.ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("activities")) {
            JsonObject activity = element.getAsJsonObject();
            if (isAdmin(activity, request.uid) && progressMatches(request.get("progress"), activity)) {
                matches.add(activity);
            }
        }
        return activityData(matches, request);
    }

    /** The search filters; "0" (or none) lets everything through. */
    private Object search(Request request) {
        java.util.List<JsonObject> matches = new java.util.ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("activities")) {
            JsonObject activity = element.getAsJsonObject();
            String level1 = request.get("typelevel1");
            String level2 = request.get("typelevel2");
            String score = request.get("score");
            if ((level1.isEmpty() || level1.equals("0") || level1.equals(activity.get("typelevel1").getAsString()))
                    && (level2.isEmpty() || level2.equals("0") || level2.equals(activity.get("typelevel2").getAsString()))
                    && (!score.equals("1") || activity.has("score"))
                    && (!score.equals("2") || !activity.has("score"))
                    && progressMatches(request.get("progress"), activity)
                    && activity.get("aname").getAsString().contains(request.get("query"))) {
                matches.add(activity);
            }
        }
        return activityData(matches, request);
    }

    // ---- detail: the activity per user, follow, sign-up

    static String progressName(String progress) {
        int value = Integer.parseInt(progress);
        return value < 4 ? "报名中" : value == 4 ? "进行中" : "已结束";
    }

    String typeName(String tid) {
        for (JsonElement type : seed.getAsJsonObject("config").getAsJsonArray("type")) {
            if (type.getAsJsonObject().get("tid").getAsString().equals(tid)) {
                return type.getAsJsonObject().get("typename").getAsString();
            }
        }
        return null;
    }

    /** API.md's join rules: 1 closed (progress 4 on), 3 signed up, 2 open. */
    static JsonObject join(JsonObject activity, String uid) {
        JsonObject join = new JsonObject();
        if (Integer.parseInt(activity.get("progress").getAsString()) >= 4) {
            join.addProperty("code", 1);
            join.addProperty("data", "报名已截止");
        } else if (contains(list(activity, "registered"), uid)) {
            join.addProperty("code", 3);
            join.addProperty("data", "取消报名");
        } else {
            join.addProperty("code", 2);
            join.addProperty("data", "我要报名");
        }
        return join;
    }

    static JsonObject row(String title, String content, String url) {
        JsonObject row = new JsonObject();
        row.addProperty("title", title);
        row.addProperty("content", content);
        row.addProperty("url", url);
        return row;
    }

    private Object detail(Request request) {
        JsonObject activity = activity(request.get("aid"));
        if (activity == null) {
            return error(404, "活动不存在");
        }
        String aid = request.get("aid");
        JsonObject event = new JsonObject();
        event.addProperty("id", aid);
        event.addProperty("ownerUid", activity.get("ownerUid").getAsString());
        event.addProperty("name", activity.get("aname").getAsString());
        event.addProperty("image", absolute(activity.get("poster").getAsString()));
        event.addProperty("begintime", activity.get("begintime").getAsString());
        event.addProperty("endtime", activity.get("endtime").getAsString());
        event.addProperty("typelevel1name", typeName(activity.get("typelevel1").getAsString()));
        event.addProperty("location", activity.get("location").getAsString());
        event.addProperty("ascore", activity.has("ascore") ? activity.get("ascore").getAsString() : "0.0");
        event.addProperty("progressname", progressName(activity.get("progress").getAsString()));
        event.addProperty("abstract", activity.get("abstract").getAsString());
        if (activity.has("score")) {
            event.add("score", activity.get("score"));
        }
        event.addProperty("isfocus", contains(list(activity, "focus"), request.uid) ? 1 : 0);
        event.addProperty("focusnum", list(activity, "focus").size());
        event.addProperty("commentnum", list(activity, "comments").size());
        event.addProperty("isadmin", isAdmin(activity, request.uid) ? 1 : 0);
        event.addProperty("scoreActivity", contains(list(activity, "registered"), request.uid)
                && !object(activity, "evaluations").has(request.uid) ? 1 : 0);
        event.addProperty("shareurl", "http://campus.example/activity/" + aid);
        event.addProperty("partakemode", activity.get("partakemode").getAsString());

        JsonArray rows = new JsonArray();
        for (JsonElement element : list(activity, "detail")) {
            JsonObject item = element.getAsJsonObject();
            String url = item.has("page") ? host() + "/mobile/v1/campus/" + item.get("page").getAsString() + "?aid=" + aid
                    : item.get("url").getAsString();
            rows.add(row(item.get("title").getAsString(), item.get("content").getAsString(), url));
        }
        rows.add(row("活动热评", list(activity, "comments").size() + "条热评", ""));
        rows.add(row("参与信息", list(activity, "registered").size() + "人报名",
                host() + "/mobile/v1/Campus/ActivityInfo?aid=" + aid));

        JsonObject data = new JsonObject();
        data.add("event", event);
        data.add("join", join(activity, request.uid));
        data.add("detail", rows);
        return ok("", data);
    }

    private Object focus(Request request, boolean follow) {
        JsonObject activity = activity(request.get("aid"));
        if (activity == null) {
            return error(404, "活动不存在");
        }
        JsonArray kept = without(list(activity, "focus"), request.uid);
        if (follow) {
            kept.add(request.uid);
        }
        activity.add("focus", kept);
        JsonObject data = new JsonObject();
        data.addProperty("focusnum", kept.size());
        return ok(follow ? "关注成功" : "已取消关注", data);
    }

    private Object regist(Request request, boolean signUp) {
        JsonObject activity = activity(request.get("aid"));
        if (activity == null) {
            return error(404, "活动不存在");
        }
        JsonObject answer;
        if (join(activity, request.uid).get("code").getAsInt() == 1) {
            answer = error(1, "报名已截止");
        } else {
            JsonArray kept = without(list(activity, "registered"), request.uid);
            if (signUp) {
                kept.add(request.uid);
            }
            activity.add("registered", kept);
            answer = error(0, signUp ? "报名成功" : "已取消报名");
        }
        answer.add("join", join(activity, request.uid));
        return answer;
    }

    // ---- qrcode: sign-in codes and sign-ins

    static boolean isAdmin(JsonObject activity, String uid) {
        return contains(list(activity, "admins"), uid);
    }

    private Object getSigninCode(Request request) {
        JsonObject activity = activity(request.get("aid"));
        if (activity == null) {
            return error(404, "活动不存在");
        }
        if (!isAdmin(activity, request.uid)) {
            return error(403, "只有活动管理员可以获取签到码");
        }
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        signinCodes.computeIfAbsent(request.get("aid"), k -> new HashMap<>()).put(code, System.currentTimeMillis());
        JsonObject data = new JsonObject();
        data.addProperty("signinurl", host() + "/mobile/v1/campus/tiupSignin?aid=" + request.get("aid") + "&code=" + code);
        data.addProperty("seconds", signinSeconds);
        return ok("", data);
    }

    /** Records the uid's sign-in: code 0, or 2 when the uid has not signed up. */
    private JsonObject signIn(JsonObject activity, String uid) {
        if (!contains(list(activity, "registered"), uid)) {
            return error(2, "未报名该活动");
        }
        if (!contains(list(activity, "signedin"), uid)) {
            list(activity, "signedin").add(uid);
        }
        return error(0, "签到成功");
    }

    private Object tiupSignin(Request request) {
        JsonObject activity = activity(request.get("aid"));
        if (activity == null) {
            return error(404, "活动不存在");
        }
        Long issued = signinCodes.getOrDefault(request.get("aid"), new HashMap<>()).get(request.get("code"));
        JsonObject answer;
        if (issued == null) {
            answer = error(1, "签到码无效");
        } else if (System.currentTimeMillis() - issued > signinSeconds * 1000L) {
            answer = error(1, "签到码已过期");
        } else {
            answer = signIn(activity, request.uid);
        }
        answer.addProperty("aname", activity.get("aname").getAsString());
        return answer;
    }

    private Object signinByUid(Request request) {
        JsonObject activity = activity(request.get("aid"));
        if (activity == null) {
            return error(404, "活动不存在");
        }
        if (!isAdmin(activity, request.uid)) {
            return error(403, "只有活动管理员可以签到");
        }
        if (userName(request.get("uid")).equals(request.get("uid"))) {
            return error(1, "用户不存在");
        }
        return signIn(activity, request.get("uid"));
    }

    static JsonObject error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** {"code":0,"msg":msg,"data":data}. */
    static JsonObject ok(String msg, JsonElement data) {
        JsonObject answer = error(0, msg);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** A plain grey square, served where the seed gives no image. */
    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x9E9E9E));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
