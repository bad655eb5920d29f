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
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    private final Map<String, Integer> playCounts = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> comments = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> favorites = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> weChatCodes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> weChatTokens = new ConcurrentHashMap<>();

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

    /** Billing stand-in: an order is paid only when a test's own call says so. */
    public void markPaid(String outTradeId) {
        orders.get(outTradeId).put("paid", true);
    }

    /**
     * WeChat's web API stand-in: the account (openid, nickname, sex, province, city, unionid,
     * headimgurl) that signs in with this code.
     */
    public void addWeChatAccount(String code, Map<String, Object> account) {
        weChatCodes.put(code, account);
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
            answer = "GET".equals(exchange.getRequestMethod()) ? get(path, params, sessionUser)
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

    private Map<String, Object> get(String path, Map<String, String> p, String sessionUser) {
        if (path.equals("/portal/qrcode/login")) {
            if (sessionUser == null) {
                return error("3", "请先登录");
            }
            return ok(map("uuid", p.get("uuid"), "userId", sessionUser));
        }
        if (path.equals("/sns/oauth2/access_token")) {
            // WeChat's own token endpoint also requires appid, secret and grant_type, and its
            // answer includes a refresh_token; this stub reads only code and returns no
            // refresh_token. Like WeChat, it accepts each code only once.
            Map<String, Object> account = weChatCodes.remove(String.valueOf(p.get("code")));
            if (account == null) {
                return map("errcode", 40029, "errmsg", "invalid code");
            }
            String token = UUID.randomUUID().toString();
            // Tokens here never expire, although the answer gives expires_in 7200; WeChat's tokens
            // expire after that many seconds.
            weChatTokens.put(token, account);
            return map("access_token", token, "expires_in", 7200, "openid", account.get("openid"), "scope", "snsapi_userinfo");
        }
        if (path.equals("/sns/userinfo")) {
            Map<String, Object> account = weChatTokens.get(String.valueOf(p.get("access_token")));
            // WeChat's userinfo also returns fields such as country and privilege; this stub
            // returns exactly the map that addWeChatAccount registered.
            return account == null || !account.get("openid").equals(p.get("openid"))
                    ? map("errcode", 40001, "errmsg", "invalid access_token") : account;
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
            case "/portal/unionPay/topupand": {
                if (findUser("userToken", p.get("userToken")) == null) {
                    return error("3", "用户未登录");
                }
                if (!p.getOrDefault("amount", "").matches("[0-9]+") || Integer.parseInt(p.get("amount")) <= 0) {
                    return error("2", "金额错误");
                }
                String outTradeId = "T" + ids.incrementAndGet();
                Map<String, Object> pay = map("appid", "YOUR_WX_APP_ID", "partnerid", "YOUR_WX_PARTNER_ID",
                        "prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""), "package", "Sign=WXPay",
                        "noncestr", UUID.randomUUID().toString().replace("-", ""),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                pay.put("sign", md5(pay.get("prepayid") + "&" + pay.get("noncestr") + "&" + pay.get("timestamp") + salt));
                orders.put(outTradeId, map("outTradeId", outTradeId, "userToken", p.get("userToken"),
                        "amount", p.get("amount"), "productId", p.get("productId"), "paid", false));
                return ok(map("outTradeId", outTradeId, "readyToPay", pay));
            }
            case "/portal/unionPay/check": {
                Map<String, Object> order = orders.get(String.valueOf(p.get("outTradeId")));
                if (order == null || !order.get("userToken").equals(p.get("userToken"))) {
                    return error("4", "订单不存在");
                }
                return Boolean.TRUE.equals(order.get("paid")) ? ok(order) : error("5", "订单未支付");
            }
            default:
                if (path.startsWith("/mobile/main/user/getUser/")) {
                    Map<String, Object> user = users.get(path.substring("/mobile/main/user/getUser/".length()));
                    return user == null ? error("4", "用户不存在") : ok(user);
                }
                return content(path, p);
        }
    }

    /** Content, comments, favorites and the version. Lists page as page / currentPage / pageIndex and pageSize. */
    private Map<String, Object> content(String path, Map<String, String> p) {
        String[] segments = path.split("/");
        String last = segments[segments.length - 1];
        switch (path) {
            case "/mobile/p":
                return ok(map("news", page(items("news"), Map.of()), "videos", page(items("videos"), Map.of()),
                        "visions", page(items("visions"), Map.of())));
            case "/mobile/p/json":
                return ok(page(items("news"), p));
            case "/action/api/news_list":
            case "/mobile/main/article/datalist":
                return ok(page(filter(items("news"), "tabId", p.get("mTabId")), p));
            case "/mobile/main/v/datalist":
                return ok(page(filter(items("videos"), "typeId", p.get("typeId")), p));
            case "/mobile/main/vs/datalist":
                return ok(page(filter(items("visions"), "typeId", p.get("typeId")), p));
            case "/mobile/main/v/channel":
                return ok(content.get("channels"));
            case "/action/api/search_list": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (String kind : new String[] {"news", "videos", "visions"}) {
                    for (Map<String, Object> item : items(kind)) {
                        if ((kind.equals(p.get("mTabId")) || !content.containsKey(p.get("mTabId")))
                                && (item.get("title") + " " + item.get("content")).contains(p.get("content"))) {
                            found.add(item);
                        }
                    }
                }
                return ok(page(found, p));
            }
            case "/portal/common/share": {
                Map<String, Object> item = item(p.get("entityId"));
                return item == null ? error("4", "内容不存在") : ok(map("title", item.get("title"),
                        "content", item.get("content"), "url", baseUrl + "share/" + item.get("id"),
                        "picMinPath", item.get("picMinPath")));
            }
            case "/action/api/rock_rock/":
            case "/action/api/rock_rock": {
                String[] kinds = {"news", "videos", "visions"};
                int type = Integer.parseInt(p.getOrDefault("type", "0"));
                List<Map<String, Object>> items = type > 0 && type <= kinds.length ? items(kinds[type - 1]) : new ArrayList<>();
                if (type <= 0 || type > kinds.length) {
                    for (String kind : kinds) {
                        items.addAll(items(kind));
                    }
                }
                return ok(items.get((int) (Math.random() * items.size())));
            }
            case "/action/api/user_information": {
                Map<String, Object> user = users.get(p.get("hisuid"));
                return user == null ? error("4", "用户不存在") : ok(map("user", user,
                        "blogs", page(filter(comments, "userId", p.get("hisuid")), p)));
            }
            case "/action/api/userblog_list": {
                Map<String, Object> blogs = page(filter(comments, "userId", p.get("authoruid")), p);
                blogs.put("authorname", p.get("authorname"));
                return ok(blogs);
            }
            case "/portal/common/checkNewVersion": {
                String newest = (String) content.get("newestVersion");
                Map<String, Object> answer = ok(null);
                answer.put("isUpdate", compareVersions(newest, p.get("currentVersion")) > 0);
                answer.put("newVersionCode", newest);
                return answer;
            }
            case "/mobile/main/comments/create":
                return ok(addComment(p.get("entityId"), p.get("userId"), p.get("commentContent"), null));
            case "/action/api/comment_pub":
                return ok(addComment(p.get("id"), p.get("uid"), p.get("content"), null));
            case "/action/api/comment_reply":
                return ok(addComment(p.get("id"), p.get("uid"), p.get("content"), p.get("replyid")));
            case "/action/api/comment_list":
            case "/action/api/blogcomment_list":
                return ok(page(filter(comments, "entityId", p.get("id")), p));
            case "/action/api/comment_delete":
                synchronized (comments) {
                    for (Map<String, Object> comment : comments) {
                        if (comment.get("id").equals(p.get("replyid")) && comment.get("entityId").equals(p.get("id"))) {
                            comments.remove(comment);
                            return ok(comment);
                        }
                    }
                }
                return error("4", "评论不存在");
            case "/mobile/main/comments/addcl":
                favorites.add(p.get("userId") + ":" + p.get("newsid"));
                return ok(map("favorite", true));
            case "/mobile/main/comments/delcl":
                return favorites.remove(p.get("userId") + ":" + p.get("newsid")) ? ok(map("favorite", false))
                        : error("4", "未收藏");
            case "/mobile/main/comments/checkNewscl":
                return ok(map("favorite", favorites.contains(p.get("userId") + ":" + p.get("newsid"))));
            default:
                if (path.startsWith("/mobile/main/comments/datalist/")) {
                    return ok(page(filter(comments, "entityId", last), p));
                }
                if (path.matches("/mobile/main/(article|v|vs)/sec/[^/]+")) {
                    Map<String, Object> item = item(last);
                    return item == null ? error("4", "内容不存在") : ok(item);
                }
                if (path.startsWith("/mobile/main/v/creatClick/") || path.startsWith("/mobile/main/v/pc/")) {
                    Map<String, Integer> counter = path.contains("/pc/") ? playCounts : clicks;
                    return item(last) == null ? error("4", "内容不存在") : ok(map("id", last, "count", counter.merge(last, 1, Integer::sum)));
                }
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> items(String kind) {
        return new ArrayList<>((List<Map<String, Object>>) content.get(kind));
    }

    /** The news, video or vision of the id, with its click and play counts. */
    private Map<String, Object> item(String id) {
        for (String kind : new String[] {"news", "videos", "visions"}) {
            for (Map<String, Object> item : items(kind)) {
                if (item.get("id").equals(id)) {
                    Map<String, Object> counted = new LinkedHashMap<>(item);
                    counted.put("clickCount", clicks.getOrDefault(id, 0));
                    counted.put("playCount", playCounts.getOrDefault(id, 0));
                    return counted;
                }
            }
        }
        return null;
    }

    /** The items whose field is value; all of them for a null value or "-1". */
    private static List<Map<String, Object>> filter(List<Map<String, Object>> items, String field, String value) {
        List<Map<String, Object>> result = new ArrayList<>();
        synchronized (items) {
            for (Map<String, Object> item : items) {
                if (value == null || "-1".equals(value) || value.equals(item.get(field))) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** One page (currentPage or pageIndex; 0 and 1 are the first) of pageSize items, 10 by default. */
    private static Map<String, Object> page(List<Map<String, Object>> items, Map<String, String> p) {
        int index = Math.max(1, Integer.parseInt(p.getOrDefault("currentPage", p.getOrDefault("pageIndex", "1"))));
        int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
        int from = Math.min(items.size(), (index - 1) * size);
        return map("list", items.subList(from, Math.min(items.size(), from + size)), "page", index, "total", items.size());
    }

    private Map<String, Object> addComment(String entityId, String userId, String text, String replyTo) {
        Map<String, Object> comment = map("id", String.valueOf(ids.incrementAndGet()), "entityId", entityId,
                "userId", userId, "content", text, "replyTo", replyTo);
        comments.add(comment);
        return comment;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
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
