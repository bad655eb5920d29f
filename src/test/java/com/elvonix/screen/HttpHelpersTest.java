/*
 * Runs HttpInternet's helpers against a JDK HttpServer on a free local port and checks what each
 * returns on a 200 and on a 404. The echo handler answers with the method and path, then the
 * androidtoken header and the body, and records each answer in requests. It also checks
 * Md5TimeSignUtil: the signed URL adds the params and a timeSign, and the sign is the MD5 of that
 * text, unencoded and led by a slash, with the app's URL salt appended. Its main must print an
 * example.
 */
package com.elvonix.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvonix.screen.util.HttpInternet;
import com.elvonix.screen.util.Md5TimeSignUtil;
import com.elvonix.screen.util.UIHelper;
import com.elvonix.screen.wxapi.MD5Util;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** HttpInternet against a server on this machine, and the request sign of Md5TimeSignUtil. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    /**
     * A new server and an empty request log are made for each test.
     */
    private HttpServer server;
    private String base;
    private final List<String> requests = new ArrayList<>();

    /** /echo answers method, path, androidtoken and body on two lines; /missing answers 404. */
    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", (HttpExchange exchange) -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + exchange.getRequestHeaders().getFirst("androidtoken") + " " + body;
            requests.add(answer);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void helpersReturnTheBodyOrNothing() throws Exception {
        // The echo shows no query, so getByte sends only the path, with uid's value 42 in the
        // androidtoken header; without uid that header is present but empty.
        assertEquals("GET /echo\n42 ", new String(HttpInternet.getByte(base + "/echo?uid=42&x=1"), StandardCharsets.UTF_8));
        assertEquals("GET /echo\n ", new String(HttpInternet.getByte(base + "/echo"), StandardCharsets.UTF_8));
        assertNull(HttpInternet.getByte(base + "/missing"));
        try (InputStream in = HttpInternet.getInputStream(base + "/echo")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("GET /echo"));
        }
        assertNull(HttpInternet.getInputStream(base + "/missing"));

        // sendHttpDelete's second argument becomes the androidtoken header; the request is checked
        // through the log.
        HttpInternet.sendHttpDelete(base + "/echo/7", "u9");
        assertEquals("DELETE /echo/7\nu9 ", requests.get(requests.size() - 1));

        // The body's line break is gone, so this helper joins lines with nothing between them;
        // with false as a fourth argument the same request returns null.
        assertEquals("POST /echonull {\"a\":1}", HttpInternet.sendHttpClientByJson(base + "/echo", "{\"a\":1}", "POST"));
        assertNull(HttpInternet.sendHttpClientByJson(base + "/echo", "{\"a\":1}", "POST", false));
        assertNull(HttpInternet.sendHttpClientByJson(base + "/missing", null, "GET"));

        // getJsonByPost also drops line breaks, while getJsonByGet ends every line, the last one
        // too, with "\n".
        assertEquals("POST /echonull ", HttpInternet.getJsonByPost(base + "/echo"));
        assertEquals("GET /echo\nnull \n", HttpInternet.getJsonByGet(base + "/echo"));
        assertNull(HttpInternet.getJsonByGet(base + "/missing"));
    }

    @Test
    public void signCoversPathQueryParamsTimeAndSalt() {
        // The space in "x y" and the spaces and colons in the time make the encoding visible.
        RequestParams params = new RequestParams("b", "x y");
        Md5TimeSignUtil.Md5SignClass signed = Md5TimeSignUtil.getMd5Sign("mobile/x?a=1", params);
        // getMap parses the params' string form back into a map to read timeSign and sign.
        Map<String, String> sent = Md5TimeSignUtil.getMap(signed.params.toString());
        String time = sent.get("timeSign");
        // The URL carries the encoded form: a space becomes "+", a colon "%3A".
        assertEquals("mobile/x?a=1&b=x+y&timeSign=" + time.replace(" ", "+").replace(":", "%3A"), signed.url);
        String salt = UIHelper.getUrlSalt(AppContext.getInstance());
        // The signed text has a leading slash and the unencoded values, e.g. "/mobile/x?a=1&b=x
        // y&timeSign=" plus the time plus the salt.
        assertEquals(MD5Util.MD5Encode("/mobile/x?a=1&b=x y&timeSign=" + time + salt, "utf-8"), sent.get("sign"));
    }

    @Test
    public void signingExamplePrintsTheSignedUrlAndParams() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured, and restored in the finally block even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Md5TimeSignUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // Only the prefix is compared because timeSign changes with each run.
        assertTrue(text, text.startsWith("url:http://apptest.example/mobile/main/v/channel?abcd=7890&channelId=123456&timeSign="));
        assertTrue(text, text.contains("params:") && text.contains("sign="));
    }
}
