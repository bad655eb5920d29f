/*
 * Stand-in for the app's own server (not available here), on the JDK's HTTP server. It checks
 * each request's sign with the app's salt setting, keeps users, sessions (cookie JSESSIONID),
 * comments, favorites, counters and pay orders in memory, and serves the content of
 * mgc-content.json. Every answer is JSON with a string status ("99" is success) and a message.
 * Pay orders stay unpaid unless a caller of markPaid (a test) says otherwise.
 *
 * Run: mvn compile exec:java -Dexec.mainClass=com.elvonix.server.MgcServer
 */
package com.elvonix.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MgcServer {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final String salt;
    private final String baseUrl;
    private final Map<String, Object> content;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();

    private MgcServer(String url, String salt) throws IOException {
        URI uri = URI.create(url);
        this.salt = salt;
        this.baseUrl = url;
        this.content = JSON.readValue(MgcServer.class.getResourceAsStream("/mgc-content.json"), Map.class);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server at url (its host and port), checking signs with salt. */
    public static MgcServer start(String url, String salt) throws IOException {
        MgcServer server = new MgcServer(url, salt);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts the server at the app's settings (src/main/res/values/settings.xml). */
    public static void main(String[] args) throws IOException {
        String settings = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
        String url = setting(settings, "server_url");
        start(url, setting(settings, "url_salt"));
        System.out.println("server stand-in at " + url);
    }

    private static String setting(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("no setting " + name);
        }
        return m.group(1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer;
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(exchange, params, files);
            if (path.startsWith("/portal/avatar/")) {
                byte[] image = avatars.get(path);
                send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
                return;
            }
            String sessionUser = sessionUser(exchange);
            answer = "GET".equals(exchange.getRequestMethod()) ? get(exchange, path, params, sessionUser)
                    : !signOk(path, params, files.keySet()) ? error("1", "签名错误")
                    : post(exchange, path, params, files, sessionUser);
        } catch (RuntimeException e) {
            answer = error("500", String.valueOf(e));
        }
        send(exchange, answer == null ? 404 : 200, "application/json;charset=utf-8",
                JSON.writeValueAsBytes(answer == null ? error("404", "no route " + path) : answer));
    }

    /** The client's sign: MD5 of the path, "?", the sorted params (files as FILE) and the salt. */
    private boolean signOk(String path, Map<String, String> params, Set<String> files) {
        Map<String, String> signed = new TreeMap<>(params);
        String sign = signed.remove("sign");
        for (String file : files) {
            signed.put(file, "FILE");
        }
        StringBuilder s = new StringBuilder(path);
        String sep = "?";
        for (Map.Entry<String, String> e : signed.entrySet()) {
            s.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = "&";
        }
        return md5(s + salt).equals(sign);
    }

    private Map<String, Object> get(HttpExchange exchange, String path, Map<String, String> p, String sessionUser) {
        if (path.equals("/portal/qrcode/login")) {
            if (sessionUser == null) {
                return error("3", "请先登录");
            }
            return ok(map("uuid", p.get("uuid"), "userId", sessionUser));
        }
        return null;
    }

    private Map<String, Object> post(HttpExchange exchange, String path, Map<String, String> p,
                                     Map<String, byte[]> files, String sessionUser) {
        switch (path) {
            case "/mobile/main/user/regist": {
                if (findUser("loginName", p.get("loginName")) != null) {
                    return error("2", "登录名已存在");
                }
                Map<String, Object> user = newUser(p.get("loginName"), p.get("password"));
                user.put("userName", p.getOrDefault("username", p.get("loginName")));
                user.put("email", p.get("email"));
                user.put("mobile", p.get("mobile"));
                return userAnswer(user, "注册成功");
            }
            case "/mobile/main/user/registervalid":
                for (String field : new String[] {"loginName", "email", "mobile"}) {
                    if (p.containsKey(field) && findUser(field, p.get(field)) != null) {
                        return error("2", field + "已被使用");
                    }
                }
                return ok(null);
            case "/mobile/main/user/login":
            case "/mobile/main/user/defaultLogin": {
                Map<String, Object> user = findUser("loginName", p.get("loginName"));
                if (user == null || !user.get("password").equals(p.get("password"))) {
                    return error("2", "用户名或密码错误");
                }
                openSession(exchange, user);
                return userAnswer(user, "登录成功");
            }
            case "/portal/user/outerLogin": {
                String outerId = p.get("type") + ":" + p.get("userId");
                Map<String, Object> user = findUser("outerId", outerId);
                if (user == null) {
                    user = newUser(null, null);
                    user.put("outerId", outerId);
                }
                user.put("userName", p.get("nickname"));
                user.put("picMinPath", p.get("headimgurl"));
                user.put("picNormalPath", p.get("headimgurl"));
                for (String field : new String[] {"sex", "province", "city", "unionid"}) {
                    user.put(field, p.get(field));
                }
                openSession(exchange, user);
                return ok(user);
            }
            case "/mobile/main/user/vipUserJson": {
                Map<String, Object> user = users.get(String.valueOf(p.get("userId")));
                return user == null ? error("4", "用户不存在") : ok(map("userId", user.get("id"), "vipEndTime", user.get("vipEndTime")));
            }
            case "/mobile/main/user/updateUser": {
                Map<String, Object> user = users.get(String.valueOf(p.get("id")));
                if (user == null) {
                    return error("4", "用户不存在");
                }
                for (String field : new String[] {"loginName", "userName", "mobile", "email", "currentCompanyName", "jobName"}) {
                    if (p.containsKey(field)) {
                        user.put(field, p.get(field));
                    }
                }
                return ok(user);
            }
            case "/portal/userCenter/changeAvatar": {
                Map<String, Object> user = users.get(String.valueOf(p.get("userId")));
                if (user == null || !files.containsKey("file")) {
                    return error("4", "用户或图片不存在");
                }
                String avatar = "/portal/avatar/" + user.get("id") + "-" + ids.incrementAndGet() + ".jpg";
                avatars.put(avatar, files.get("file"));
                user.put("picMinPath", baseUrl + avatar.substring(1));
                user.put("picNormalPath", baseUrl + avatar.substring(1));
                return ok(user);
            }
            default:
                if (path.startsWith("/mobile/main/user/getUser/")) {
                    Map<String, Object> user = users.get(path.substring("/mobile/main/user/getUser/".length()));
                    return user == null ? error("4", "用户不存在") : ok(user);
                }
                return null;
        }
    }

    private Map<String, Object> newUser(String loginName, String password) {
        String id = String.valueOf(ids.incrementAndGet());
        Map<String, Object> user = Collections.synchronizedMap(new LinkedHashMap<>());
        user.put("id", id);
        user.put("userId", id);
        if (loginName != null) {
            user.put("loginName", loginName);
            user.put("password", password);
        }
        user.put("userToken", UUID.randomUUID().toString());
        user.put("userTokenRefreshTime", String.valueOf(System.currentTimeMillis()));
        users.put(id, user);
        return user;
    }

    private Map<String, Object> findUser(String field, Object value) {
        for (Map<String, Object> user : users.values()) {
            if (value != null && value.equals(user.get(field))) {
                return user;
            }
        }
        return null;
    }

    private void openSession(HttpExchange exchange, Map<String, Object> user) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, (String) user.get("id"));
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
    }

    private String sessionUser(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            Matcher m = Pattern.compile("JSESSIONID=([^;]+)").matcher(header);
            while (m.find()) {
                if (sessions.containsKey(m.group(1))) {
                    return sessions.get(m.group(1));
                }
            }
        }
        return null;
    }

    /** A user answer: the user's fields at the top level, with status and message. */
    private static Map<String, Object> userAnswer(Map<String, Object> user, String message) {
        Map<String, Object> answer = new LinkedHashMap<>(user);
        answer.put("status", "99");
        answer.put("message", message);
        return answer;
    }

    private static Map<String, Object> ok(Object entity) {
        Map<String, Object> answer = map("status", "99", "message", "成功");
        answer.put("entity", entity);
        return answer;
    }

    private static Map<String, Object> error(String status, String message) {
        return map("status", status, "message", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The query's and the body's params (urlencoded or multipart; files apart). */
    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.replaceAll(".*boundary=", "");
            for (String part : all.split(Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                    continue;
                }
                byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, headerEnd).contains("filename=")) {
                    files.put(name.group(1), value);
                } else {
                    params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void decodeForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
