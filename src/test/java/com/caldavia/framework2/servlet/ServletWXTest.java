/*
 * Tests the WeChat servlet end to end against a local fake WeChat API (WxApiServer) and an
 * embedded Jetty started through ExampleServer. One shared Core points the servlet at the fake API
 * and records what its handlers receive. Tests drive it over HTTP through send and message, or
 * call its API methods directly. The static api, server, CORE and cookie-keeping HTTP client are
 * shared by every test, so start must run before anything reads the server port, and reset clears
 * per-test state.
 */
package com.caldavia.framework2.servlet;

import static org.junit.jupiter.api.Assertions.*;

import com.caldavia.framework2.example.ExampleServer;
import com.caldavia.framework2.json.JSONArray;
import com.caldavia.framework2.resource.ResServlet;
import com.caldavia.framework2.servlet.ServletWX.WXApiException;
import com.caldavia.framework2.servlet.ServletWX.WXQrcode;
import com.caldavia.framework2.servlet.ServletWX.WXUser;
import com.caldavia.framework2.str.StrConvert;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import wxapi.WxApiServer;

class ServletWXTest {

    /**
     * APPID and SECRET are handed to both the fake API and Core, so token requests succeed only
     * while they match; apiFailuresAnswerNothing breaks this by changing a Core's secret.
     */
    static final String APPID = "wx0123456789abcdef", SECRET = "s3cret", ACCOUNT = "gh_account";
    static WxApiServer api;
    static Server server;
    static final Core CORE = new Core();
    /**
     * The cookie manager keeps the session cookie set during OAuth, which is how the later plain
     * request to /page/x comes back as "hi oUser2".
     */
    static final HttpClient HTTP = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    /**
     * apiBase and secret are per instance so a test can point one Core at a dead port or a wrong
     * secret; with apiBase null, the fake server's url is used.
     */
    public static class Core extends ServletWX.WXCore<ResServlet> {
        String apiBase, secret = SECRET;
        final List<String> calls = new ArrayList<>();
        WXUser saved;
        String savedUri;

        /**
         * The OAuth redirect_uri checked in the tests is built from this host, so it carries the
         * live Jetty port.
         */
        @Override public String getHost() { return "127.0.0.1:" + ExampleServer.port(server); }
        @Override public String getContext() { return ""; }
        /**
         * Signature checks hash timestamp, nonce and this token; in the test, "1700000000",
         * "nonce42" and "t0ken" are already in string order.
         */
        @Override public String getToken() { return "t0ken"; }
        @Override public String getAppId() { return APPID; }
        @Override public String getAppSecret() { return secret; }
        @Override public String getApiBase() { return apiBase == null ? api.url() : apiBase; }

        @Override
        public String solveTextMessage(ResServlet res, String to, String from, String content) throws WXApiException {
            calls.add(content);
            // The exception's message comes back to the sender as the reply text, as
            // apiExceptionReplyGoesToTheSender expects.
            if (content.equals("出错")) throw new WXApiException("请稍后再试");
            // from and to are swapped so the reply is addressed back to the sender, matching
            // REPLY.
            return xmlText(from, to, "收到: " + content);
        }

        @Override
        public String solveEventMessage(ResServlet res, String to, String from, String event, String key) {
            calls.add(event);
            // For the key qrscene_123 the test expects the scene 123 here, giving "subscribe 123".
            return xmlText(from, to, event + " " + getQrcodeScene(key, -1));
        }

        @Override
        public boolean setOAuthUser(ResServlet res, String openid, WXUser wxuser, String uri) {
            saved = wxuser;
            savedUri = uri;
            return true;
        }
    }

    /**
     * Every request gets a fresh ResServlet, and all of them share the one CORE.
     */
    public static class WX extends ServletWX<ResServlet> {
        @Override protected ResServlet createRes(HttpServletRequest q, HttpServletResponse p) { return new ResServlet(q, p); }
        @Override protected WXCore getCore(ResServlet res) { return CORE; }
    }

    /** a page that needs the WeChat user */
    public static class Page extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest q, HttpServletResponse p) throws IOException {
            ResServlet res = new ResServlet(q, p);
            // When redirectOAuth returns true, the response is already the 302 to WeChat's
            // authorize page; otherwise the session holds an openid, which is printed.
            if (!CORE.redirectOAuth(res)) p.getWriter().print("hi " + res.getSession(ServletWX.SESSION_WXOPENID));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        api = new WxApiServer(APPID, SECRET);
        api.users.put("oUser1", new JSONObject().put("nickname", "张三").put("sex", 1).put("language", "zh_CN")
                .put("city", "广州").put("province", "广东").put("country", "中国").put("headimgurl", "http://img/1")
                .put("subscribe_time", 1700000000).put("unionid", "u1"));
        // oUser2 is parsed from oUser1's text, so changing its nickname and unionid leaves
        // oUser1's object untouched.
        api.users.put("oUser2", new JSONObject(api.users.get("oUser1").toString()).put("nickname", "李四").put("unionid", "u2"));
        // The servlet's mapping puts message, oauth and config.js under /weixin/, which is where
        // the tests send their requests.
        server = ExampleServer.start(0, ctx -> {
            ctx.addServlet(WX.class, ServletWX.DEFAULT_URL + ServletWX.URL_PATTERN);
            ctx.addServlet(Page.class, "/page/*");
        });
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        api.close();
    }

    @BeforeEach
    void reset() {
        // CORE.ips holds caller addresses taken from the fake API; clearing it and the call log
        // keeps one test's state out of the next.
        CORE.ips.clear();
        CORE.calls.clear();
    }

    static HttpResponse<String> send(String path, String body, String... headers) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + ExampleServer.port(server) + path));
        // HttpRequest.Builder.headers rejects an empty array, hence the check; a non-null body
        // turns the GET into a POST.
        if (headers.length > 0) req.headers(headers);
        if (body != null) req.POST(HttpRequest.BodyPublishers.ofString(body));
        return HTTP.send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    static String sha1(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Builds a WeChat push from oUser1 to ACCOUNT with the given type and extra fields, and
     * returns the reply body.
     */
    static String message(String type, String fields) throws Exception {
        return send("/weixin/message", "<xml><ToUserName><![CDATA[" + ACCOUNT + "]]></ToUserName>"
                + "<FromUserName><![CDATA[oUser1]]></FromUserName><CreateTime>1700000000</CreateTime>"
                + "<MsgType><![CDATA[" + type + "]]></MsgType>" + fields + "</xml>", "Content-Type", "text/xml").body();
    }

    static void json(String expected, JSONObject actual) {
        // Compared as maps, so key order in the JSON text does not matter.
        assertEquals(new JSONObject(expected).toMap(), actual.toMap());
    }

    static final String REPLY = "<xml><ToUserName><![CDATA[oUser1]]></ToUserName><FromUserName><![CDATA[" + ACCOUNT + "]]></FromUserName>";

    @Test
    void serverCheckEchoesOnlyForRightSignature() throws Exception {
        String sign = sha1("1700000000" + "nonce42" + "t0ken");
        assertEquals("e-cho", send("/weixin/message?signature=" + sign + "&timestamp=1700000000&nonce=nonce42&echostr=e-cho", null).body());
        // A wrong signature gets an empty body and no echo.
        assertEquals("", send("/weixin/message?signature=" + sha1("x") + "&timestamp=1700000000&nonce=nonce42&echostr=e-cho", null).body());
    }

    @Test
    void messagesReachHandlersAndRepliesComeBack() throws Exception {
        // The spaces around the content are trimmed before the handler sees it, as the recorded
        // call shows.
        String reply = message("text", "<Content><![CDATA[ 你好，世界 ]]></Content><MsgId>1</MsgId>");
        assertTrue(reply.startsWith(REPLY), reply);
        assertTrue(reply.contains("<MsgType><![CDATA[text]]></MsgType><Content><![CDATA[收到: 你好，世界]]></Content>"), reply);
        reply = message("event", "<Event><![CDATA[subscribe]]></Event><EventKey><![CDATA[qrscene_123]]></EventKey>");
        assertTrue(reply.startsWith(REPLY) && reply.contains("<Content><![CDATA[subscribe 123]]></Content>"), reply);
        assertEquals(List.of("你好，世界", "subscribe"), CORE.calls);

        // a caller outside WeChat's callback addresses gets nothing, and the handler is not called
        api.ips.set(0, "10.0.0.0/8");
        CORE.ips.clear();
        try {
            assertEquals("", message("text", "<Content><![CDATA[你好]]></Content>"));
            // Still 2: the blocked message never reached solveTextMessage.
            assertEquals(2, CORE.calls.size());
        } finally {
            // The address is restored even on failure, since api is shared with later tests.
            api.ips.set(0, "127.0.0.1");
        }
    }

    @Test
    void apiExceptionReplyGoesToTheSender() throws Exception {
        String reply = message("text", "<Content><![CDATA[出错]]></Content>");
        assertTrue(reply.startsWith(REPLY) && reply.contains("<Content><![CDATA[请稍后再试]]></Content>"), reply);
    }

    @Test
    void oauthLogsTheUserInAndReturnsToThePage() throws Exception {
        // The query, including the percent-encoded character, has to survive the round trip
        // through the state parameter.
        HttpResponse<String> r = send("/page/x?a=1&b=%E4%B8%AD", null);
        assertEquals(302, r.statusCode());
        String location = r.headers().firstValue("Location").orElseThrow();
        String prefix = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + APPID + "&redirect_uri="
                + "http%3A%2F%2F127.0.0.1%3A" + ExampleServer.port(server) + "%2Fweixin%2Foauth&response_type=code&scope=snsapi_userinfo&state=";
        assertTrue(location.startsWith(prefix) && location.endsWith("#wechat_redirect"), location);
        // state is the text between the fixed prefix and the #wechat_redirect suffix.
        String state = location.substring(prefix.length(), location.length() - "#wechat_redirect".length());

        // The fake API maps code2 to oUser2, so logging in as oUser2 proves the code was
        // exchanged.
        api.codes.put("code2", "oUser2");
        r = send("/weixin/oauth?code=code2&state=" + state, null);
        assertEquals(302, r.statusCode());
        assertTrue(r.headers().firstValue("Location").orElseThrow().endsWith("/page/x?a=1&b=%E4%B8%AD"));
        assertEquals("/page/x?a=1&b=%E4%B8%AD", CORE.savedUri);
        assertEquals("oUser2 李四 广州 u2", CORE.saved.openid + " " + CORE.saved.nickname + " " + CORE.saved.city + " " + CORE.saved.unionid);
        // No redirect this time: the session cookie from the OAuth response is sent, and the page
        // prints the stored openid.
        assertEquals("hi oUser2", send("/page/x", null).body());

        // a used code, and a state that leads off the site, answer the error page
        assertTrue(send("/weixin/oauth?code=code2&state=" + state, null).body().contains("<title>授权失败</title>"));
        api.codes.put("code3", "oUser1");
        // Builds a state carrying the off-site path //evil.example/, hex-encoded and re-mapped
        // with StrConvert; both it and the short state "b" get the parameter error page.
        String evil = StrConvert.convert(HexFormat.of().formatHex("//evil.example/".getBytes()), StrConvert.MAP_HEX, StrConvert.MAP_ALL);
        assertTrue(send("/weixin/oauth?code=code3&state=" + evil, null).body().contains("回调请求参数无效"));
        assertTrue(send("/weixin/oauth?code=code3&state=b", null).body().contains("回调请求参数无效"));
    }

    @Test
    void configJsIsSignedWithTheTicket() throws Exception {
        // The Referer is the url the config is signed for.
        String referer = "http://127.0.0.1/page/x?a=1";
        HttpResponse<String> r = send("/weixin/config.js?list=a,b", null, "Referer", referer);
        assertTrue(r.headers().firstValue("Content-Type").orElseThrow().startsWith("text/javascript"));
        String js = r.body();
        assertTrue(js.startsWith("jWeixin.config(") && js.endsWith(");"), js);
        // 15 is the length of "jWeixin.config(" and 2 that of ");", leaving the JSON object.
        JSONObject config = new JSONObject(js.substring(15, js.length() - 2));
        assertEquals(APPID, config.getString("appId"));
        assertEquals(List.of("a", "b"), config.getJSONArray("jsApiList").toList());
        assertFalse(config.getBoolean("debug"));
        // The signature is SHA-1 over the ticket, nonce, timestamp and Referer url in this order.
        assertEquals(sha1("jsapi_ticket=" + api.ticket + "&noncestr=" + config.getString("nonceStr")
                + "&timestamp=" + config.getString("timestamp") + "&url=" + referer), config.getString("signature"));
    }

    @Test
    void apiCallsGoThroughWeChat() throws Exception {
        JSONArray buttons = new JSONArray().put(new com.caldavia.framework2.json.JSONObject().put("type", "click").put("name", "今日").put("key", "TODAY"));
        assertTrue(CORE.setMenu(buttons));
        assertEquals("今日", api.menu.getJSONArray("button").getJSONObject(0).getString("name"));

        WXQrcode qr = CORE.getQrcode(123, 600);
        assertEquals(600, qr.expireSeconds);
        assertEquals("http://weixin.qq.com/q/" + qr.ticket, qr.url);
        json("{\"action_info\":{\"scene\":{\"scene_id\":123}},\"action_name\":\"QR_SCENE\",\"expire_seconds\":600}", api.qrcodes.get(qr.ticket));
        // Scene 0 becomes 1 and 10 seconds becomes 30, with no expire_seconds sent to the API.
        qr = CORE.getQrcode(0, 10);
        assertEquals(30, qr.expireSeconds);
        json("{\"action_info\":{\"scene\":{\"scene_id\":1}},\"action_name\":\"QR_SCENE\"}", api.qrcodes.get(qr.ticket));
        // A scene over the limit, 200000, becomes 100000 and a permanent code with expireSeconds
        // 0.
        qr = CORE.getQrcode(200000);
        assertEquals(0, qr.expireSeconds);
        json("{\"action_info\":{\"scene\":{\"scene_id\":100000}},\"action_name\":\"QR_LIMIT_SCENE\"}", api.qrcodes.get(qr.ticket));
        qr = CORE.getQrcode("门店A");
        json("{\"action_info\":{\"scene\":{\"scene_str\":\"门店A\"}},\"action_name\":\"QR_LIMIT_STR_SCENE\"}", api.qrcodes.get(qr.ticket));

        assertTrue(CORE.sendText("oUser1", "短消息"));
        String line = "行".repeat(99);
        // 25 lines of 99 characters joined by 24 newlines give 2499 characters, which come out as
        // 3 messages.
        String text = String.join("\n", Collections.nCopies(25, line));
        assertTrue(CORE.sendText("oUser1", text));
        assertTrue(CORE.sendNews("oUser1", "标题", "描述", "http://pic/1", "http://page/1"));
        List<JSONObject> sent = api.messages.get("oUser1");
        assertEquals(5, sent.size());
        assertEquals("短消息", sent.get(0).getJSONObject("text").getString("content"));
        List<String> parts = sent.subList(1, 4).stream().map(m -> m.getJSONObject("text").getString("content")).collect(Collectors.toList());
        for (int i = 0; i < 3; i++) {
            String suffix = "\n(第 " + (i + 1) + " / 3 条)";
            // Each part ends with its "(第 i / 3 条)" marker and holds at most 1000 characters
            // before it.
            assertTrue(parts.get(i).endsWith(suffix) && parts.get(i).length() - suffix.length() <= 1000, parts.get(i));
            parts.set(i, parts.get(i).substring(0, parts.get(i).length() - suffix.length()));
        }
        // Rejoining with "\n" restores the text, so the splits fall on line breaks, which are
        // dropped from the parts.
        assertEquals(text, String.join("\n", parts));
        json("{\"description\":\"描述\",\"picurl\":\"http://pic/1\",\"title\":\"标题\",\"url\":\"http://page/1\"}",
                sent.get(4).getJSONObject("news").getJSONArray("articles").getJSONObject(0));

        WXUser user = CORE.getUser("oUser1");
        assertTrue(user.subscribe);
        assertEquals("oUser1 张三 1 zh_CN 广东 广州 中国 http://img/1 u1", String.join(" ", user.openid, user.nickname, user.sex,
                user.language, user.province, user.city, user.country, user.headImgUrl, user.unionid));
        // subscribe_time is in seconds and comes out as milliseconds: 1700000000 × 1000.
        assertEquals(1700000000000L, user.subscribeTime);
        // Only one access token has been issued to CORE across the tests, and it is the one cached
        // in accessToken.
        assertEquals(1, api.tokens.size());
        assertEquals(api.tokens.get(0), CORE.accessToken);
    }

    @Test
    void apiFailuresAnswerNothing() {
        // Three ways to fail: a rejected secret, nothing listening on port 1, and a token the fake
        // API never issued.
        Core wrongSecret = new Core(), unreachable = new Core(), staleToken = new Core();
        wrongSecret.secret = "wrong";
        unreachable.apiBase = "http://127.0.0.1:1";
        staleToken.accessToken = "stale";
        // A MAX_VALUE expiry keeps the stale token treated as current, so it is sent and rejected.
        staleToken.expiryToken = Long.MAX_VALUE;
        for (Core core : List.of(wrongSecret, unreachable, staleToken)) {
            assertFalse(core.setMenu(new JSONArray().put("x")));
            assertFalse(core.sendText("oUser1", "x"));
        }
        assertNull(wrongSecret.getAccessToken());
        assertNull(wrongSecret.getApiTicket());
        assertNull(wrongSecret.getQrcode(5));
        assertNull(unreachable.getQrcode(5));
        assertNull(unreachable.getUser("oUser1"));
    }
}
