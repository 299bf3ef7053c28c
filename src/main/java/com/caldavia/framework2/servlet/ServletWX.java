/*
 * Serves a Weixin official-account endpoint as an abstract servlet. The request's path pattern
 * picks one of three handlers: the OAuth callback, a generated jWeixin.config script, or the
 * message callback. Any other pattern renders an error page. WXCore holds the account settings
 * that subclasses supply, plus shared mutable state: a cached access token and JS-API ticket with
 * their expiry times, and a lazily filled list of callback IP ranges; its outbound API calls
 * obtain the access token through getAccessToken. OAuth spans two requests: redirectOAuth packs
 * the current URI into the state parameter, and handleOAuth unpacks it, fetches the openid and
 * user, stores the openid in the session and redirects back. Replies to pushed messages come from
 * subclass overrides of solveTextMessage and solveEventMessage, either as returned XML or through
 * sendMsg.
 */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.constant.ConstFramework;
import com.caldavia.framework2.extend.DomParser;
import com.caldavia.framework2.extend.HttpClient;
import com.caldavia.framework2.json.JSONArray;
import com.caldavia.framework2.json.JSONException;
import com.caldavia.framework2.json.JSONObject;
import com.caldavia.framework2.resource.ResServlet;
import com.caldavia.framework2.str.StrConvert;
import com.caldavia.framework2.tool.ToolDate;
import com.caldavia.framework2.tool.ToolStr;
import com.caldavia.framework2.tool.ToolStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Subclasses supply createRes and getCore; the solver built in getSolver routes each request by
 * pattern and renders WXPageException as an HTML page.
 */
public abstract class ServletWX<RC extends ResServlet> extends ServletBase<RC> {

    /**
     * Returned by the default getPath, so it is the segment placed after getContext in the OAuth
     * callback URL and the config.js URL.
     */
    public static final String DEFAULT_URL = "/weixin";
    public static final String URL_PATTERN = "/*";

    /**
     * Exact values compared against getPattern(res) in doSolve; the config.js value also switches
     * the response content type to JavaScript.
     */
    public static final String PATTERN_OAUTH = "/oauth";
    public static final String PATTERN_CONFIG_JS = "/config.js";
    public static final String PATTERN_MESSAGE = "/message";

    /**
     * Session key where handleOAuth stores the openid; redirectOAuth only starts authorization
     * while this key is absent.
     */
    public static final String SESSION_WXOPENID = "wxopenid";

    /**
     * Upper bound in seconds for temporary QR codes in getQrcode; 2592000 seconds is 30 days.
     */
    public static final int QRCODE_EXPIRY_MAX = 2592000;
    /**
     * Upper bound for permanent numeric scene ids; getQrcode clamps them into 1..100000.
     */
    public static final int QRCODE_ID_MAX = 100000;

    /**
     * Query parameter names: debug and list are written by getConfigJsUrl and read by
     * handleConfigJs, the other four are read by the echostr check in handleMessage.
     */
    private static final String PARAM_DEBUG = "debug";
    private static final String PARAM_LIST = "list";
    private static final String PARAM_SIGNATURE = "signature";
    private static final String PARAM_TIMESTAMP = "timestamp";
    private static final String PARAM_NONCE = "nonce";
    private static final String PARAM_ECHOSTR = "echostr";

    /**
     * Character limit per text chunk; sendText splits longer content with getParts.
     */
    private static final int MAX_PART = 1000;

    ////////////////////////////////////////////////////////////////////

    public static abstract class WXCore<RC extends ResServlet> {

        //下面的配置需要开发者自己给出。
        public abstract String getHost();//如www.example.com;
        /**
         * Host, context and path are joined into the OAuth callback URL, and context plus path
         * prefix the config.js URL, so the generated URLs only reach doSolve when they point at
         * this servlet's mapping.
         */
        public abstract String getContext();//如/weixin;
        public String getPath(){ return DEFAULT_URL; }//默认为/weixin;
        /**
         * Prefix of every API call in WXCore, so overriding it moves the token, ticket, menu, QR
         * code, message and user requests together.
         */
        public String getApiBase() { return "https://api.weixin.qq.com"; }//微信接口地址, 默认为https://api.weixin.qq.com;
        /**
         * Only decides whether handleMessage prints the raw pushed body through log.
         */
        public boolean getDebug() { return false; }
        /**
         * Used only in the echostr signature check of handleMessage; it is not sent in any request
         * built here.
         */
        public abstract String getToken();
        public abstract String getAppId();
        public abstract String getAppSecret();

        //如果要给接口不同的URL接口，则需重载此方法
        public String getPattern(RC res) { return res.getPathInfo(); }

        public String getMchId() { return null; }//商业号ID
        public String getMchKey() { return null; }//商户API密钥

        ////////////////////////////////////////////////////////////////////

        public final HttpClient client = new HttpClient();
        /**
         * Callback address ranges, filled by fromWeixin on first use and reused afterwards; access
         * is guarded by synchronizing on the list itself.
         */
        public final ArrayList<WXIp> ips = new ArrayList<>();

        /**
         * Cached credentials with expiry instants on the millisecond clock of ToolDate.now(); an
         * expiry of 0 forces a fetch on first use. Within this class both pairs are read and
         * written only under synchronized(this).
         */
        public String accessToken = null;
        public long expiryToken = 0;
        public String apiTicket = null;
        public long expiryTicket = 0;

        /**
         * Returns the cached token until its expiry passes, then fetches a new one with the app id
         * and secret while holding the monitor, so concurrent callers wait instead of fetching
         * twice. Example: expires_in 7200 at time T gives expiryToken T + 7,200,000 ms. A non-200
         * status, a parse error or a reply without access_token returns null and leaves the old
         * values, so the next call tries again.
         */
        public String getAccessToken() {
            synchronized (this) {
                long now = ToolDate.now();
                if (expiryToken < now) {
                    String newAccessToken = null;
                    // Defaults to now, so a token that arrives without expires_in counts as
                    // expired again on the next call and is refetched.
                    long newExpiryToken = now;
                    String url = getApiBase() + "/cgi-bin/token"
                            + "?grant_type=client_credential"
                            + "&appid=" + getAppId()
                            + "&secret=" + getAppSecret();
                    HttpClient.HttpClientResponse response = client.get(url, null);
                    if (response.code == 200) {
                        try {
                            JSONObject json = new JSONObject(response.text);
                            if (json.has("access_token")) {
                                newAccessToken = json.getString("access_token");
                            }
                            if (json.has("expires_in")) {
                                // expires_in is in seconds; scaling to milliseconds matches
                                // ToolDate.now(), which the code elsewhere divides by 1000 to get
                                // seconds.
                                long expiryIn = json.getLong("expires_in") * 1000L;
                                newExpiryToken = now + expiryIn;
                            }
                        } catch (JSONException ex) {
                            Logger.getLogger(ServletWX.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    if (newAccessToken == null) return null;
                    accessToken = newAccessToken;
                    expiryToken = newExpiryToken;
                }
                return accessToken;
            }
        }

        /**
         * Same caching scheme as getAccessToken, for the JS-API ticket. It calls getAccessToken
         * while already holding this monitor; Java monitors are reentrant, so this does not block.
         * If no token can be had, it returns null and the ticket cache is untouched.
         */
        public String getApiTicket() {
            synchronized (this) {
                long now = ToolDate.now();
                if (expiryTicket < now) {
                    String newApiTicket = null;
                    long newExpiryTicket = now;
                    String token = getAccessToken();
                    if (token == null) return null;
                    String url = getApiBase() + "/cgi-bin/ticket/getticket"
                            + "?type=jsapi"
                            + "&access_token=" + token;
                    HttpClient.HttpClientResponse response = client.get(url, null);
                    if (response.code == 200) {
                        try {
                            JSONObject json = new JSONObject(response.text);
                            if (json.has("ticket")) {
                                newApiTicket = json.getString("ticket");
                            }
                            if (json.has("expires_in")) {
                                long expiryIn = json.getLong("expires_in") * 1000L;
                                newExpiryTicket = now + expiryIn;
                            }
                        } catch (JSONException ex) {
                            Logger.getLogger(ServletWX.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    if (newApiTicket == null) return null;
                    apiTicket = newApiTicket;
                    expiryTicket = newExpiryTicket;
                }
                return apiTicket;
            }
        }

        /**
         * Posts {"button": menuButtons} to the menu-create endpoint and returns true only when the
         * reply parses and carries errcode 0; a missing token, non-200 status or parse error gives
         * false.
         */
        public boolean setMenu(JSONArray menuButtons) {
            String token = getAccessToken();
            if (token != null) {
                String url = getApiBase() + "/cgi-bin/menu/create"
                        + "?access_token=" + ToolStr.URLEncode(token);
                String menu = new JSONObject().put("button", menuButtons).toString(false, true);
                HttpClient.HttpClientResponse response = client.write(url, menu);
                if (response.code == 200) {
                    try {
                        JSONObject result = new JSONObject(response.text);
                        return result.has("errcode") && result.getInteger("errcode") == 0;
                    } catch (JSONException ex) {
                        Logger.getLogger(ServletWX.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            return false;
        }

        /**
         * Decides whether the caller's IP lies in a callback range. When the list is empty it
         * first fetches ip_list under the lock, so concurrent requests cannot add the ranges
         * twice. A non-200 status or parse error returns false and leaves the list empty, and a
         * reply without ip_list also leaves it empty, so the next request fetches again.
         */
        public boolean fromWeixin(RC res) {
            synchronized (ips) {
                if (ips.isEmpty()) {
                    String token = getAccessToken();
                    String url = getApiBase() + "/cgi-bin/getcallbackip"
                            + "?access_token=" + token;
                    HttpClient.HttpClientResponse response = client.get(url, null);
                    if (response.code == 200) {
                        try {
                            JSONObject json = new JSONObject(response.text);
                            JSONArray list = json.getJsonArray("ip_list");
                            if (list != null) {
                                for (int i = 0; i < list.length(); i++) {
                                    ips.add(new WXIp(list.getString(i)));
                                }
                            }
                        } catch (JSONException ex) {
                            Logger.getLogger(ServletWX.class.getName()).log(Level.SEVERE, null, ex);
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                // Each range is tested with WXIp.match, which compares only the range's prefix
                // bits.
                String clientIP = res.getClientIP();
                for (WXIp ip : ips) {
                    if (ip.match(clientIP)) return true;
                }
                return false;
            }
        }

        ////////////////////////////////////////////////////////////////////

        public WXQrcode getQrcode(int sceneId, int expireSeconds) {
            // Forcing at least 1 second guarantees the temporary QR_SCENE branch of the private
            // overload, since only expireSeconds > 0 selects it.
            return getQrcode(sceneId, null, Math.max(expireSeconds, 1));
        }
        public WXQrcode getQrcode(int sceneId) {
            // Expiry 0 and a null scene string select the permanent numeric branch.
            return getQrcode(sceneId, null, 0);
        }
        public WXQrcode getQrcode(String sceneStr) {
            // A null string becomes empty so the permanent string-scene branch is still chosen;
            // passing null through would fall into the numeric branch.
            return getQrcode(0, ToolStr.nullToEmpty(sceneStr), 0);
        }

        /**
         * Picks the request kind in this order: expireSeconds > 0 first, then a non-null sceneStr,
         * else a permanent numeric scene. Example: getQrcode(0, 100) sends QR_SCENE with scene_id
         * 1 and expire_seconds 100, while getQrcode(250000) sends QR_LIMIT_SCENE with scene_id
         * 100000. Returns null on a missing token, non-200 status or parse failure.
         */
        private WXQrcode getQrcode(int sceneId, String sceneStr, int expireSeconds) {
            String token = getAccessToken();
            if (token != null) {
                String url = getApiBase() + "/cgi-bin/qrcode/create"
                        + "?access_token=" + ToolStr.URLEncode(token);
                JSONObject json = new JSONObject();
                if (expireSeconds > 0) {
                    sceneId = Math.max(sceneId, 1);
                    expireSeconds = Math.min(expireSeconds, QRCODE_EXPIRY_MAX);
                    json.put("action_name", "QR_SCENE");
                    json.put("action_info", new JSONObject()
                            .put("scene", new JSONObject()
                            .put("scene_id", sceneId)));
                    // Expiry values of 30 seconds or less are left out of the request body
                    // entirely.
                    if (expireSeconds > 30) {
                        json.put("expire_seconds", expireSeconds);
                    }
                } else if (sceneStr != null) {
                    json.put("action_name", "QR_LIMIT_STR_SCENE");
                    json.put("action_info", new JSONObject()
                            .put("scene", new JSONObject()
                            .put("scene_str", sceneStr)));
                } else {
                    sceneId = Math.min(Math.max(sceneId, 1), QRCODE_ID_MAX);
                    json.put("action_name", "QR_LIMIT_SCENE");
                    json.put("action_info", new JSONObject()
                            .put("scene", new JSONObject()
                            .put("scene_id", sceneId)));
                }
                HttpClient.HttpClientResponse response = client.write(url, json.toString(false, true));
                if (response.code == 200) {
                    try {
                        JSONObject result = new JSONObject(response.text, true);
                        return WXQrcode.fromJson(result);
                    } catch (JSONException ex) {
                        Logger.getLogger(ServletWX.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            return null;
        }

        ////////////////////////////////////////////////////////////////////

        public boolean redirectOAuth(RC res) {
            return redirectOAuth(res, null);
        }

        /**
         * Returns true when it has sent a redirect, so the caller should stop producing the page;
         * returns false when the session already holds an openid. With notWxUrl given, a client
         * whose User-Agent lacks micromessenger (compared in lower case) is sent there instead of
         * to authorization.
         */
        public boolean redirectOAuth(RC res, String notWxUrl) {
            String session = res.getSession(SESSION_WXOPENID);
            if (session == null) {
                if ((notWxUrl != null) && ToolStr.nullToEmpty(res.getUserAgent()).toLowerCase().indexOf("micromessenger") < 0) {
                    res.sendRedirect(notWxUrl);
                    return true;
                }
                //state转换为数字加字母
                String uri = res.getRequest().getRequestURI();
                // The query string is kept so handleOAuth returns the user to the exact page,
                // parameters included.
                String query = res.getRequest().getQueryString();
                if (query != null) uri += "?" + query;
                // The URI bytes in the framework charset become lowercase hex, which StrConvert
                // rewrites from the 16-digit alphabet into the 62-character one so state holds
                // only letters and digits. handleOAuth runs the same conversion with the two
                // alphabets swapped to recover the bytes.
                byte[] bytes = uri.getBytes(ConstFramework.getCharset());
                String hex = ToolStr.bytes2Hex(bytes).toLowerCase();
                String state = StrConvert.convert(hex, "0123456789abcdef", "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");
                // The literal /oauth equals PATTERN_OAUTH, so the callback lands in handleOAuth
                // through doSolve.
                String redirect = "http://" + getHost() + getContext() + getPath() + "/oauth";
                res.sendRedirect("https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + getAppId() + "&redirect_uri=" + ToolStr.URLEncode(redirect) + "&response_type=code&scope=snsapi_userinfo&state=" + state + "#wechat_redirect");
                return true;
            }
            return false;
        }

        /**
         * Subclass hooks: hasOAuthUser returning true skips the user-info request, and
         * setOAuthUser returning false aborts the login with an error page. The defaults always
         * fetch and always accept.
         */
        public boolean hasOAuthUser(RC res, String openid, String uri) { return false; }
        public boolean setOAuthUser(RC res, String openid, WXUser wxuser, String uri) { return true; }

        /**
         * Both code and state must be non-blank, or an error page is thrown. State is decoded back
         * to the original URI, which must pass isLocalPath. The code is then exchanged for an
         * openid and token, and user info is fetched and saved unless hasOAuthUser already knows
         * the openid. Finally the openid goes into the session and the browser is redirected to
         * the URI. Each failure becomes a WXPageException, which the solver renders as HTML.
         */
        protected void handleOAuth(RC res) throws ServletException {
            String code = res.getParam("code");
            String state = res.getParam("state");
            String error = "授权失败";
            if (code != null && !code.trim().isEmpty() && state != null && !state.trim().isEmpty()) {
                //根据state获取URI
                String hex = StrConvert.convert(state, "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", "0123456789abcdef");
                byte[] bytes = ToolStr.hex2Bytes(hex);
                String uri = new String(bytes, ConstFramework.getCharset());
                if (!isLocalPath(uri)) {
                    throw new WXPageException(error, "回调请求参数无效");
                }
                try {
                    String tokenUrl = getApiBase() + "/sns/oauth2/access_token"
                            + "?appid=" + getAppId()
                            + "&secret=" + getAppSecret()
                            + "&code=" + code
                            + "&grant_type=authorization_code";
                    HttpClient.HttpClientResponse tokenResponse = client.get(tokenUrl, null);
                    if (tokenResponse.code != 200) {
                        throw new WXPageException(error, "获取用户OPENID失败");
                    }
                    // A JSONException from parsing either reply or reading its fields is turned
                    // into the data-parse error page by the catch below.
                    JSONObject tokenJson = new JSONObject(tokenResponse.text, true);
                    String openid = tokenJson.getString("openid");
                    if (!hasOAuthUser(res, openid, uri)) {
                        String token = tokenJson.getString("access_token");
                        String userUrl = getApiBase() + "/sns/userinfo"
                                + "?access_token=" + token
                                + "&openid=" + openid
                                + "&lang=zh_CN";
                        HttpClient.HttpClientResponse userResponse = client.get(userUrl, null);
                        if (userResponse.code != 200) {
                            throw new WXPageException(error, "获取用户信息失败");
                        }
                        JSONObject userJson = new JSONObject(userResponse.text, true);
                        WXUser wxuser = WXUser.fromJson2(userJson);
                        // A null openid in the parsed user is treated as an unusable user-info
                        // reply.
                        if (wxuser.openid == null) {
                            throw new WXPageException(error, "解析用户信息失败");
                        }
                        if (!setOAuthUser(res, openid, wxuser, uri)) {
                            throw new WXPageException(error, "保存用户信息失败");
                        }
                    }
                    // The session is set only after every lookup and save has succeeded, so any
                    // failure leaves no openid and redirectOAuth starts over on the next visit.
                    res.setSession(SESSION_WXOPENID, openid);
                } catch (JSONException ex) {
                    throw new WXPageException(error, "微信数据解析失败");
                }
                res.sendRedirect(uri);
            } else {
                throw new WXPageException(error, "回调请求参数缺失");
            }
        }

        /**
         * Accepts only a path on this host: it must start with a slash, its second character may
         * not be / or \ (which browsers can read as a host reference), and it may hold no control
         * characters such as CR or LF. Example: /a?b=1 passes, while //x/y, a relative path or
         * null fail.
         */
        private static boolean isLocalPath(String uri) {
            if (uri == null || !uri.startsWith("/")) return false;
            if (uri.length() > 1 && (uri.charAt(1) == '/' || uri.charAt(1) == '\\')) return false;
            for (int i = 0; i < uri.length(); i++) {
                if (uri.charAt(i) < 0x20 || uri.charAt(i) == 0x7f) return false;
            }
            return true;
        }

        ////////////////////////////////////////////////////////////////////

        protected void handleConfigJs(RC res) throws ServletException {
            PrintWriter out = res.getWriter();
            try {
                //需要调用的微信API
                JSONArray list = new JSONArray();
                // list holds comma-separated API names, with full-width commas normalized to ASCII
                // first; when emptyToNull yields null, jsApiList stays empty.
                String apis = ToolStr.emptyToNull(res.getParam(PARAM_LIST), true);
                if (apis != null) {
                    for (String api : apis.replace('，', ',').split(",")) {
                        list.put(api);
                    }
                }
                boolean debug = res.hasParam(PARAM_DEBUG);
                String appId = getAppId();
                // Timestamp in seconds; the same timestamp and nonce go into both the signature
                // and the config object, so the two agree.
                String timestamp = Long.toString(ToolDate.now() / 1000L);
                String nonceStr = ToolStr.randomMD5();
                String ticket = getApiTicket();
                // If no ticket can be fetched, signature stays null and the script is still
                // written with it.
                String signature = null;
                if (ticket != null) {
                    signature = getSignature(res, timestamp, nonceStr, ticket);
                }
                JSONObject config = new JSONObject();
                config.put("debug", debug);
                config.put("appId", appId);
                config.put("timestamp", timestamp);
                config.put("nonceStr", nonceStr);
                config.put("signature", signature);
                config.put("jsApiList", list);
                // The output is one jWeixin.config(...) call, served as text/javascript for this
                // pattern, so jWeixin must already be defined when the script runs.
                out.print("jWeixin.config(" + config.toString() + ");");
            } finally {
                out.close();
            }
        }

        public String getWeixinJsUrl() {
            return "http://res.wx.qq.com/open/js/jweixin-1.0.0.js";
        }

        public String getConfigJsUrl(String... list) {
            return getConfigJsUrl(false, list);
        }

        /**
         * Builds a relative URL to the config.js handler: names are joined with commas into list,
         * and debug adds a bare flag that handleConfigJs tests with hasParam. Example:
         * getConfigJsUrl(true, "a", "b") gives context + path + "/config.js?list=a,b&debug".
         */
        public String getConfigJsUrl(boolean debug, String... list) {
            String url = getContext() + getPath() + PATTERN_CONFIG_JS;
            url += "?" + PARAM_LIST + "=" + ToolStr.joinArr(list, ",");
            if (debug) url += "&" + PARAM_DEBUG;
            return url;
        }

        /**
         * Signs the page that loaded the script, taken from the Referer header, together with
         * ticket, nonce and timestamp in the fixed key order jsapi_ticket, noncestr, timestamp,
         * url, hashed with ToolStr.SHA.
         */
        protected String getSignature(RC res, String timestamp, String nonceStr, String ticket) {
            String url = res.getRequest().getHeader("Referer");
            String params = "jsapi_ticket=" + ticket
                    + "&noncestr=" + nonceStr
                    + "&timestamp=" + timestamp
                    + "&url=" + url;
            return ToolStr.SHA(params);
        }

        ////////////////////////////////////////////////////////////////////

        public void handleMessage(RC res) throws ServletException {
            // Reached only after fromWeixin has accepted the client IP. A request carrying echostr
            // is the server-address check: echostr is echoed only if the computed hash equals
            // signature, otherwise nothing is written. Any other request is a pushed message; its
            // XML body is dispatched by MsgType to solveTextMessage or solveEventMessage.
            boolean hasEchoStr = res.hasParam(PARAM_ECHOSTR);
            if (hasEchoStr) {
                //用于微信验证
                String token = getToken();
                String signature = ToolStr.nullToEmpty(res.getParam(PARAM_SIGNATURE));
                String timestamp = ToolStr.nullToEmpty(res.getParam(PARAM_TIMESTAMP));
                String nonce = ToolStr.nullToEmpty(res.getParam(PARAM_NONCE));
                String echostr = ToolStr.nullToEmpty(res.getParam(PARAM_ECHOSTR));
                //拼接token、timestamp、nonce三个字符串
                String[] signParts = {token, timestamp, nonce};
                // Sorting fixes the order whatever the values are; example: token "b", timestamp
                // "1", nonce "a" join as "1ab", since '1' sorts before letters.
                Arrays.sort(signParts);
                StringBuilder sb = new StringBuilder();
                for (String str : signParts) {
                    sb.append(str);
                }
                //sha1加密
                String digest = ToolStr.SHA(sb.toString());
                if (digest.equals(signature)) {
                    PrintWriter out = res.getWriter();
                    try {
                        out.print(echostr);
                    } finally {
                        out.close();
                    }
                }
            } else {
                //处理微信推送过来的消息
                try {
                    String rawdata = null;
                    ServletInputStream in = res.getRequest().getInputStream();
                    try {
                        rawdata = ToolStream.read(in, ConstFramework.getCharset());
                    } finally {
                        in.close();
                    }
                    if (rawdata != null) {
                        log(getDebug(), rawdata);

                        // The user names are declared outside the try so the WXApiException
                        // handler can still address a reply after a hook throws.
                        String rtnxml = null;
                        String toUserName = null;
                        String fromUserName = null;
                        try {
                            DomParser dom = DomParser.create(rawdata);
                            toUserName = getCDATA(dom, "ToUserName");
                            fromUserName = getCDATA(dom, "FromUserName");
                            String msgType = getCDATA(dom, "MsgType");
                            if ("text".equals(msgType)) {
                                String content = ToolStr.nullToEmpty(getCDATA(dom, "Content")).trim();
                                rtnxml = solveTextMessage(res, toUserName, fromUserName, content);
                            } else if ("event".equals(msgType)) {
                                String event = ToolStr.nullToEmpty(getCDATA(dom, "Event")).trim();
                                String eventKey = ToolStr.nullToEmpty(getCDATA(dom, "EventKey")).trim();
                                rtnxml = solveEventMessage(res, toUserName, fromUserName, event, eventKey);
                            }
                        } catch (WXApiException ex) {
                            if (toUserName != null && fromUserName != null) {
                                // Addresses are swapped: the reply goes to the sender and comes
                                // from the account, carrying the exception text as a plain
                                // message.
                                rtnxml = xmlText(fromUserName, toUserName, ex.text);
                            }
                        } catch (Exception ex) {
                            // Other failures, such as malformed XML or hook errors, are only
                            // logged; rtnxml stays null, so no body is written.
                            Logger.getLogger(ServletWX.class.getName()).log(Level.SEVERE, null, ex);
                        }

                        //返回内容
                        if (rtnxml != null) {
                            // A null rtnxml, from other message types or hooks returning null,
                            // leaves the response body empty.
                            PrintWriter out = res.getWriter();
                            try {
                                out.print(rtnxml);
                            } finally {
                                out.close();
                            }
                        }
                    }
                } catch (IOException ex) {
                    Logger.getLogger(ServletWX.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        /**
         * Candidate values for the event argument of solveEventMessage; handleMessage trims Event
         * but does not change its case, so a case-sensitive equals against these lowercase names
         * only matches lowercase input.
         */
        public static final String EVENT_SUBSCRIBE = "subscribe";//关注公众号
        public static final String EVENT_UNSUBSCRIBE = "unsubscribe";//取消关注公众号
        public static final String EVENT_CLICK = "click";//点击自定义菜单
        public static final String EVENT_SCAN = "scan";//扫描二维码
        public static final String EVENT_VIEW = "view";//点击跳转链接菜单

        /**
         * Subclass hooks: return reply XML, for example from xmlText or xmlNews, or null to send
         * nothing; throwing WXApiException replies with its text. toUserName is the account and
         * fromUserName the sender, as read from the pushed XML.
         */
        public String solveTextMessage(RC res, String toUserName, String fromUserName, String content) throws WXApiException { return null; }
        public String solveEventMessage(RC res, String toUserName, String fromUserName, String event, String eventKey) throws WXApiException { return null; }

        /**
         * Returns the text after the qrscene_ prefix of an event key, or null when the key is null
         * or lacks the prefix. Example: qrscene_42 gives 42, plain 42 gives null.
         */
        protected static String getQrcodeScene(String eventKey) {
            String prefix = "qrscene_";
            if (eventKey != null && eventKey.startsWith(prefix)) {
                return eventKey.substring(prefix.length());
            }
            return null;
        }

        /**
         * Parses the scene text with ToolStr.parseInt, giving it errorVal as the fallback;
         * qrscene_42 gives 42.
         */
        protected static int getQrcodeScene(String eventKey, int errorVal) {
            return ToolStr.parseInt(getQrcodeScene(eventKey), errorVal);
        }

        /**
         * Only the first matching element counts, and only a CDATA child of it; a missing element
         * or one whose text is not in CDATA yields null.
         */
        protected static String getCDATA(DomParser dom, String tag) {
            //通过搜索获取其第一个元素的第一个CDATA
            ArrayList<DomParser.NodeElement> results = dom.document.search(tag);
            if (!results.isEmpty()) {
                for (DomParser.Node node : results.get(0).children) {
                    if (node instanceof DomParser.NodeCDATA) {
                        DomParser.NodeCDATA cdata = (DomParser.NodeCDATA) node;
                        return cdata.content;
                    }
                }
            }
            return null;
        }

        ////////////////////////////////////////////////////////////////////

        //当微信服务器接收到指定类型的消息时，实现以下方法来返回回复的消息。
        //响应消息有两种类型，xml类型和json类型。
        //如果是回复xml类型的消息就返回xml类型的字符串，回复json类型的消息就调用sendMsg方法和返回null。

        //回复文本消息,返回xml类型的字符串
        public static String xmlText(String toUser, String fromUser, String content) {
            // toUser is the recipient, so callers pass the incoming FromUserName here; CreateTime
            // is in Unix seconds.
            StringBuilder sb = new StringBuilder();
            sb.append("<xml>");
            sb.append("<ToUserName><![CDATA[").append(fixXmlStr(toUser)).append("]]></ToUserName>");
            sb.append("<FromUserName><![CDATA[").append(fixXmlStr(fromUser)).append("]]></FromUserName>");
            sb.append("<CreateTime>").append(ToolDate.now() / 1000L).append("</CreateTime>");
            sb.append("<MsgType><![CDATA[text]]></MsgType>");
            sb.append("<Content><![CDATA[").append(fixXmlStr(content)).append("]]></Content>");
            sb.append("<FuncFlag>0</FuncFlag>");
            sb.append("</xml>");
            return sb.toString();
        }

        //回复图文(单条)消息,返回xml类型的字符串
        public static String xmlNews(String toUser, String fromUser, String title, String description, String picurl, String url) {
            // Same envelope as xmlText with a single article, so ArticleCount is fixed at 1 to
            // match the one item.
            StringBuilder sb = new StringBuilder();
            sb.append("<xml>");
            sb.append("<ToUserName><![CDATA[").append(fixXmlStr(toUser)).append("]]></ToUserName>");
            sb.append("<FromUserName><![CDATA[").append(fixXmlStr(fromUser)).append("]]></FromUserName>");
            sb.append("<CreateTime>").append(ToolDate.now() / 1000L).append("</CreateTime>");
            sb.append("<MsgType><![CDATA[news]]></MsgType>");
            sb.append("<ArticleCount>1</ArticleCount>");
            sb.append("<Articles>");
            sb.append("<item>");
            sb.append("<Title><![CDATA[").append(fixXmlStr(title)).append("]]></Title>");
            sb.append("<Description><![CDATA[").append(fixXmlStr(description)).append("]]></Description>");
            sb.append("<PicUrl><![CDATA[").append(fixXmlStr(picurl)).append("]]></PicUrl>");
            sb.append("<Url><![CDATA[").append(fixXmlStr(url)).append("]]></Url>");
            sb.append("</item>");
            sb.append("</Articles>");
            sb.append("<FuncFlag>0</FuncFlag>");
            sb.append("</xml>");
            return sb.toString();
        }

        //防止内容中的]]>提前结束CDATA
        protected static String fixXmlStr(String cdata) {
            // Null becomes empty; writing ]]> as ] ]> keeps text from closing its CDATA section
            // early, at the cost of one inserted space.
            return cdata == null ? "" : cdata.replaceAll("]]>", "] ]>");
        }

        //回复文本消息
        public static String jsonText(String toUser, String content) {
            // Builds {touser, msgtype: text, text: {content}} for the custom-message endpoint that
            // sendMsg posts to.
            JSONObject json = new JSONObject();
            JSONObject text = new JSONObject();
            json.put("touser", toUser);
            json.put("msgtype", "text");
            json.put("text", text);
            text.put("content", content);
            return ToolStr.fromUnicode(json.toString());
        }

        //回复图文(单条)消息
        public static String jsonNews(String toUser, String title, String description, String picurl, String url) {
            // Same shape as jsonText with a news object holding one article; picurl and url belong
            // to that article.
            JSONObject json = new JSONObject();
            JSONObject news = new JSONObject();
            JSONArray articles = new JSONArray();
            JSONObject article = new JSONObject();
            json.put("touser", toUser);
            json.put("msgtype", "news");
            json.put("news", news);
            news.put("articles", articles);
            articles.put(article);
            article.put("title", title);
            article.put("description", description);
            article.put("url", url);
            article.put("picurl", picurl);
            return ToolStr.fromUnicode(json.toString());
        }

        /**
         * Splits on newlines and packs whole lines into chunks, starting a new chunk when the next
         * line would push the length past MAX_PART; the joining newline is not counted, and one
         * line longer than MAX_PART stays a single oversized chunk. Example: lines of 600, 500 and
         * 300 characters give chunks of 600 and 500 + 1 + 300 = 801. Empty lines at the start of a
         * chunk are dropped, since no newline is added to an empty builder.
         */
        private static ArrayList<String> getParts(String content) {
            ArrayList<String> parts = new ArrayList<>();
            String[] lines = content.split("\n");
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                if (sb.length() > 0 && sb.length() + line.length() > MAX_PART) {
                    parts.add(sb.toString());
                    sb.setLength(0);
                }
                if (sb.length() > 0)
                    sb.append("\n");
                sb.append(line);
            }
            if (sb.length() > 0)
                parts.add(sb.toString());
            return parts;
        }

        /**
         * Starts a new thread per call and discards the boolean result, so the caller never learns
         * whether the send worked.
         */
        public void doSendText(final String openid, final String content) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendText(openid, content);
                }
            }).start();
        }

        /**
         * Content up to MAX_PART goes out as one message; longer content is chunked by getParts
         * and each chunk gets a counter suffix such as (第 2 / 3 条). After the first failed send,
         * success is false and the && short-circuit skips sendMsg for the remaining chunks.
         */
        public boolean sendText(String openid, String content) {
            if (content != null && content.length() > MAX_PART) {
                boolean success = true;
                ArrayList<String> parts = getParts(content);
                for (int i = 0; i < parts.size(); i++) {
                    String part = parts.get(i);
                    part += "\n(第 " + (i + 1) + " / " + parts.size() + " 条)";
                    String jsonStr = jsonText(openid, part);
                    success = success && sendMsg(jsonStr);
                }
                return success;
            } else {
                String jsonText = jsonText(openid, content);
                return sendMsg(jsonText);
            }
        }

        /**
         * Same detached-thread pattern as doSendText, with the result of sendNews discarded.
         */
        public void doSendNews(final String openid, final String title, final String description, final String picurl, final String url) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendNews(openid, title, description, picurl, url);
                }
            }).start();
        }

        public boolean sendNews(String openid, String title, String description, String picurl, String url) {
            String jsonStr = jsonNews(openid, title, description, picurl, url);
            return sendMsg(jsonStr);
        }

        /**
         * Posts an already-built JSON body such as jsonText or jsonNews output; true only for HTTP
         * 200 with errcode 0, false on a missing token or parse error.
         */
        public boolean sendMsg(String jsonStr) {
            String token = getAccessToken();
            if (token != null) {
                String url = getApiBase() + "/cgi-bin/message/custom/send"
                        + "?access_token=" + token;
                HttpClient.HttpClientResponse response = client.write(url, jsonStr);
                if (response.code == 200) {
                    try {
                        JSONObject result = new JSONObject(response.text);
                        return result.has("errcode") && result.getInteger("errcode") == 0;
                    } catch (JSONException ex) {
                        Logger.getLogger(ServletWX.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            return false;
        }

        /**
         * Looks up a follower by openid; fromJson1 fills details only when subscribe is true, so a
         * non-follower comes back with just subscribe false. Null on a missing token, non-200
         * status or parse error.
         */
        public WXUser getUser(String openid) {
            String token = getAccessToken();
            if (token != null) {
                String url = getApiBase() + "/cgi-bin/user/info"
                        + "?access_token=" + token
                        + "&openid=" + openid
                        + "&lang=zh_CN";
                HttpClient.HttpClientResponse response = client.get(url, null);
                if (response.code == 200) {
                    try {
                        JSONObject result = new JSONObject(response.text, true);
                        return WXUser.fromJson1(result);
                    } catch (JSONException ex) {
                        Logger.getLogger(ServletWX.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            return null;
        }

    }

    ////////////////////////////////////////////////////////////////////

    @Override
    protected abstract RC createRes(HttpServletRequest req, HttpServletResponse resp);

    @Override
    protected ServletSolver getSolver(RC res) {
        // Each request gets its own solver bound to res, and getCore(res) is looked up again at
        // each use.
        return new ServletSolver<RC>(res) {
            @Override
            public void doException(ServletException ex) throws ServletException {
                // WXPageException becomes a full HTML page in the response body; every other
                // exception takes the base handling.
                if (ex instanceof WXPageException) {
                    PrintWriter out = getRes().getWriter();
                    try {
                        out.print(((WXPageException) ex).getDom());
                    } finally {
                        out.close();
                    }
                } else {
                    super.doException(ex);
                }
            }

            @Override
            protected long getCacheTime() {
                // Cache time is 0 for every pattern here; config.js in particular carries a fresh
                // nonce and timestamp per request.
                return 0;
            }

            @Override
            protected String getContentType() {
                String pattern = getCore(getRes()).getPattern(getRes());
                if (pattern != null && pattern.equals(PATTERN_CONFIG_JS)) {
                    return "text/javascript";
                }
                return super.getContentType();
            }

            @Override
            public void doSolve() throws ServletException {
                // Routes by exact pattern match. Message requests are handled only when fromWeixin
                // accepts the client IP, otherwise the request ends with an empty body. A null or
                // unknown pattern throws an error page.
                String pattern = getCore(getRes()).getPattern(getRes());
                if (pattern != null) {
                    if (pattern.equals(PATTERN_OAUTH)) {
                        getCore(getRes()).handleOAuth(getRes());
                        return;
                    }
                    if (pattern.equals(PATTERN_CONFIG_JS)) {
                        getCore(getRes()).handleConfigJs(getRes());
                        return;
                    }
                    if (pattern.equals(PATTERN_MESSAGE)) {
                        if (getCore(getRes()).fromWeixin(getRes())) {
                            getCore(getRes()).handleMessage(getRes());
                        }
                        return;
                    }
                }
                throw new WXPageException("未知接口", "请求接口无法处理");
            }
        };
    }

    /**
     * The token, ticket and IP caches live on the returned WXCore, so a new instance per call
     * would refetch them on every request.
     */
    protected abstract WXCore getCore(RC res);

    ////////////////////////////////////////////////////////////////////

    public static class WXUser {

        /**
         * True only when fromJson1 read it from a follower reply; fromJson2 always sets false.
         */
        public boolean subscribe;//是否关注公众号
        public String openid;
        public String nickname;
        public String sex;
        public String language;
        public String province;
        public String city;
        public String country;
        public String headImgUrl;
        /**
         * Milliseconds since the epoch, scaled from seconds by fromJson1; always 0 from fromJson2.
         */
        public long subscribeTime;//如果未关注公众号，则本项无效
        public String unionid;

        /**
         * Reads subscribe first; the other fields are read only when it is true and otherwise keep
         * their defaults.
         */
        public static WXUser fromJson1(JSONObject json) throws JSONException {
            //从微信服务器查询而返回的用户信息解析本对象
            WXUser wxuser = new WXUser();
            wxuser.subscribe = json.getBoolean("subscribe");
            if (wxuser.subscribe) {
                wxuser.openid = json.getString("openid");
                wxuser.nickname = json.getString("nickname");
                wxuser.sex = json.getString("sex");
                wxuser.language = json.getString("language");
                wxuser.city = json.getString("city");
                wxuser.province = json.getString("province");
                wxuser.country = json.getString("country");
                wxuser.headImgUrl = json.getString("headimgurl");
                wxuser.subscribeTime = json.getLong("subscribe_time") * 1000L;
                wxuser.unionid = json.getString("unionid");
            }
            return wxuser;
        }

        /**
         * The OAuth user-info reply has no subscription fields, so subscribe, language and
         * subscribeTime are set to fixed values.
         */
        public static WXUser fromJson2(JSONObject json) throws JSONException {
            //从微信服务器OAuth查询时返回的用户信息解析本对象
            WXUser wxuser = new WXUser();
            wxuser.subscribe = false;
            wxuser.openid = json.getString("openid");
            wxuser.nickname = json.getString("nickname");
            wxuser.sex = json.getString("sex");
            wxuser.language = null;
            wxuser.city = json.getString("city");
            wxuser.province = json.getString("province");
            wxuser.country = json.getString("country");
            wxuser.headImgUrl = json.getString("headimgurl");
            wxuser.subscribeTime = 0;
            wxuser.unionid = json.getString("unionid");
            return wxuser;
        }

        @Override
        public String toString() {
            return openid + " : " + nickname;
        }
    }

    public static class WXIp {

        public long ip;
        public int mask;

        public WXIp(String str) {
            int index = str.indexOf('/');
            ip = 0L;
            if (index >= 0) {
                mask = ToolStr.parseInt(str.substring(index + 1), 0);
                str = str.substring(0, index);
            } else {
                mask = 0;
            }
            while ((index = str.indexOf('.')) >= 0) {
                ip = ip * 256L + ToolStr.parseInt(str.substring(0, index), 0);
                str = str.substring(index + 1);
            }
            ip = ip * 256L + ToolStr.parseInt(str, 0);
        }

        @SuppressWarnings("empty-statement")
        public boolean match(String str) {
            WXIp wxip = new WXIp(str);
            long val1 = this.ip;
            long val2 = wxip.ip;
            if (this.mask > 0 && this.mask < 32) {
                int move = 32 - this.mask;
                val1 >>>= move;
                val2 >>>= move;
            }
            return val1 == val2;
        }

    }

    public static class WXQrcode {

        public String ticket;
        public String url;
        public int expireSeconds;

        public String getImageUrl() {
            // The ticket is URL-encoded because it is placed in a query string.
            return "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=" + ToolStr.URLEncode(ticket);
        }

        /**
         * Reads ticket, url and expire_seconds from the QR-create reply, for every kind of QR
         * request made by getQrcode.
         */
        public static WXQrcode fromJson(JSONObject json) throws JSONException {
            WXQrcode qrcode = new WXQrcode();
            qrcode.ticket = json.getString("ticket");
            qrcode.url = json.getString("url");
            qrcode.expireSeconds = json.getInteger("expire_seconds");
            return qrcode;
        }
    }

    /**
     * Carries a title and message that the solver writes out as an HTML page instead of the base
     * error handling.
     */
    public static class WXPageException extends ServletException {

        public String title;
        public String content;

        public WXPageException(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getDom() {
            // The title fills both the page title and the heading, with content below it, centered
            // by a full-size table and inline CSS.
            return "<!DOCTYPE html>"
                    + "<html>"
                    + "<head>"
                    + "<meta charset=\"UTF-8\" />"
                    + "<title>" + title + "</title>"
                    + "<style type=\"text/css\">"
                    + "*{margin:0;padding:0;}"
                    + "html{background:#eee;color:#555;text-shadow:#fff 0 1px;font-size:14px;font-family:\"Microsoft Yahei\",Tahoma,Arial,Helvetica,STHeiti;}"
                    + "html,body{width:100%;height:100%;}"
                    + "a,a:visited{color:#333;text-decoration:underline;}"
                    + "a:hover{text-decoration:none;}"
                    + ".centerxy{width:100%;height:100%;border:none;}"
                    + ".centerxy tr{border:none;}"
                    + ".centerxy td{border:none;text-align:center;}"
                    + ".title{padding:5px;font-size:24px;font-weight:bold;color:#333;}"
                    + ".content{padding:5px;font-size:14px;font-weight:bold;color:#999;}"
                    + "</style>"
                    + "<meta name=\"viewport\" content=\"user-scalable=no, initial-scale=1.0, maximum-scale=1.0, width=device-width\">"
                    + "</head>"
                    + "<body>"
                    + "<table class=\"centerxy\">"
                    + "<tbody>"
                    + "<tr>"
                    + "<td>"
                    + "<div class=\"title\">" + title + "</div>"
                    + "<div class=\"content\">" + content + "</div>"
                    + "</td>"
                    + "</tr>"
                    + "</tbody>"
                    + "</table>"
                    + "</body>"
                    + "</html>";
        }
    }

    /**
     * Thrown from the message hooks; handleMessage turns its text into a text reply to the sender.
     */
    public static class WXApiException extends Exception {

        public String text;

        public WXApiException(String msg) {
            this.text = msg;
        }
    }

    ////////////////////////////////////////////////////////////////////

    private static void log(boolean debug, String... msgs) {
        // Prints each message with a timestamp prefix, only when debug is true; handleMessage
        // passes getDebug().
        if (debug) {
            for (String msg : msgs) {
                System.out.println(ToolDate.format(ToolDate.now(), "[yyyy-MM-dd HH:mm:ss]") + msg);
            }
        }
    }

}
