/*
 * Stand-in for WeChat's API server (api.weixin.qq.com), used by the tests of ServletWX.
 * It serves only the endpoints ServletWX calls, on 127.0.0.1 (a free port), and works out
 * every answer from the request and from what it holds: the account (appid, secret), the
 * tokens and ticket it issued, the callback addresses, the menu, the QR codes and messages
 * it was sent, and the users and OAuth codes a test registers.
 */
package wxapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WxApiServer implements AutoCloseable {

    public static final int TOKEN_EXPIRES_IN = 7200;
    public static final int QRCODE_EXPIRE_DEFAULT = 30;
    public static final int QRCODE_EXPIRE_MAX = 2592000;

    public final String appId;
    public final String secret;
    /** access tokens issued by /cgi-bin/token, oldest first; only the last one is valid */
    public final List<String> tokens = new ArrayList<>();
    /** the jsapi ticket issued last */
    public String ticket;
    /** addresses answered by /cgi-bin/getcallbackip */
    public final List<String> ips = new ArrayList<>(Arrays.asList("127.0.0.1"));
    /** the menu last created */
    public JSONObject menu;
    /** QR codes created: ticket to the request that created it */
    public final Map<String, JSONObject> qrcodes = new HashMap<>();
    /** customer-service messages received, per openid */
    public final Map<String, List<JSONObject>> messages = new HashMap<>();
    /** users that follow the account: openid to profile (nickname, sex, city, ...) */
    public final Map<String, JSONObject> users = new HashMap<>();
    /** OAuth codes not used yet: code to openid */
    public final Map<String, String> codes = new HashMap<>();

    private final Map<String, String> oauthTokens = new HashMap<>();
    private final HttpServer server;

    public WxApiServer(String appId, String secret) throws IOException {
        this.appId = appId;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** the base address, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buff = new byte[4096];
            for (int n; (n = in.read(buff)) >= 0; ) {
                body.write(buff, 0, n);
            }
        }
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), query, new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSONException ex) {
            answer = error(47001, "data format error");
        }
        byte[] data = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private JSONObject answer(String path, Map<String, String> q, String body) {
        switch (path) {
            case "/cgi-bin/token":
                if (!"client_credential".equals(q.get("grant_type"))) return error(40002, "invalid grant_type");
                if (!appId.equals(q.get("appid"))) return error(40013, "invalid appid");
                if (!secret.equals(q.get("secret"))) return error(40125, "invalid appsecret");
                tokens.add(random());
                // Tokens issued here never expire with time, although expires_in says 7200
                // seconds, whereas WeChat rejects an access token once that time has passed.
                return new JSONObject().put("access_token", tokens.get(tokens.size() - 1)).put("expires_in", TOKEN_EXPIRES_IN);
            case "/sns/oauth2/access_token": {
                if (!"authorization_code".equals(q.get("grant_type"))) return error(40002, "invalid grant_type");
                if (!appId.equals(q.get("appid"))) return error(40013, "invalid appid");
                if (!secret.equals(q.get("secret"))) return error(40125, "invalid appsecret");
                String openid = codes.remove(q.get("code"));
                if (openid == null) return error(40029, "invalid code");
                String token = random();
                oauthTokens.put(token, openid);
                return new JSONObject().put("access_token", token).put("expires_in", TOKEN_EXPIRES_IN)
                        .put("refresh_token", random()).put("openid", openid).put("scope", "snsapi_userinfo");
            }
            case "/sns/userinfo": {
                String openid = oauthTokens.get(q.get("access_token"));
                if (openid == null) return invalidToken();
                if (!openid.equals(q.get("openid"))) return error(40003, "invalid openid");
                JSONObject user = profile(openid);
                user.remove("subscribe_time");
                return user.put("privilege", new JSONArray());
            }
            default:
                break;
        }
        if (!path.startsWith("/cgi-bin/")) return null;
        // Only the latest token is accepted, so a new one invalidates the previous one at once,
        // whereas WeChat keeps the previous token usable for five minutes after a new one is
        // issued.
        if (tokens.isEmpty() || !tokens.get(tokens.size() - 1).equals(q.get("access_token"))) return invalidToken();
        switch (path) {
            case "/cgi-bin/ticket/getticket":
                if (!"jsapi".equals(q.get("type"))) return error(40097, "invalid args");
                ticket = random();
                return ok().put("ticket", ticket).put("expires_in", TOKEN_EXPIRES_IN);
            case "/cgi-bin/getcallbackip":
                return new JSONObject().put("ip_list", new JSONArray(ips));
            case "/cgi-bin/menu/create": {
                JSONObject json = new JSONObject(body);
                if (json.getJSONArray("button").length() == 0) return error(40016, "invalid button size");
                menu = json;
                return ok();
            }
            case "/cgi-bin/qrcode/create": {
                JSONObject json = new JSONObject(body);
                JSONObject scene = json.getJSONObject("action_info").getJSONObject("scene");
                String action = json.getString("action_name");
                boolean valid = action.equals("QR_LIMIT_STR_SCENE") ? !scene.getString("scene_str").isEmpty()
                        : (action.equals("QR_SCENE") || action.equals("QR_LIMIT_SCENE")) && scene.getInt("scene_id") > 0;
                if (!valid) return error(40097, "invalid args");
                String qrTicket = random();
                qrcodes.put(qrTicket, json);
                JSONObject answer = new JSONObject().put("ticket", qrTicket).put("url", "http://weixin.qq.com/q/" + qrTicket);
                if (action.equals("QR_SCENE")) {
                    answer.put("expire_seconds", Math.min(json.optInt("expire_seconds", QRCODE_EXPIRE_DEFAULT), QRCODE_EXPIRE_MAX));
                }
                return answer;
            }
            case "/cgi-bin/message/custom/send": {
                JSONObject json = new JSONObject(body);
                String openid = json.getString("touser");
                // A message is accepted for any registered user at any time, whereas WeChat sends
                // customer-service messages only within 48 hours after the user last interacted
                // with the account.
                if (!users.containsKey(openid)) return error(40003, "invalid openid");
                String type = json.getString("msgtype");
                if (!(type.equals("text") && json.getJSONObject("text").has("content"))
                        && !(type.equals("news") && json.getJSONObject("news").getJSONArray("articles").length() > 0)) {
                    return error(40008, "invalid message type");
                }
                messages.computeIfAbsent(openid, k -> new ArrayList<>()).add(json);
                return ok();
            }
            case "/cgi-bin/user/info":
                if (!users.containsKey(q.get("openid"))) return error(40003, "invalid openid");
                return profile(q.get("openid")).put("subscribe", 1);
            default:
                return null;
        }
    }

    private JSONObject profile(String openid) {
        return new JSONObject(users.get(openid).toString()).put("openid", openid);
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static JSONObject ok() {
        return error(0, "ok");
    }

    private static JSONObject invalidToken() {
        return error(40001, "invalid credential, access_token is invalid or not latest");
    }

    private static JSONObject error(int code, String msg) {
        return new JSONObject().put("errcode", code).put("errmsg", msg);
    }
}
