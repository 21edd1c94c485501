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
    long tokenSeconds = 3600;
    private HttpServer server;

    public CampusServer(Reader seedReader) {
        seed = JsonParser.parseReader(seedReader).getAsJsonObject();
        files.put("placeholder.png", placeholderPng());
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

    /** How long new access tokens live. */
    public void setTokenSeconds(long seconds) {
        tokenSeconds = seconds;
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
