package com.caldavia.framework2.resource;

import com.caldavia.framework2.lang.LangMap;
import com.caldavia.framework2.lang.LangPack;
import com.caldavia.framework2.memcache.MemConn;
import com.caldavia.framework2.tool.ToolStr;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This wraps a single request/response pair and holds per-request caches for the session ID, the
 * session and the language map, so an instance must not be shared across requests.
 */
public class ResServlet extends ResPack {
    
    /**
     * 获取 HttpServletRequest
     * @return 
     */
    public HttpServletRequest getRequest() {
        return request;
    }
    
    /**
     * 获取 HttpServletResponse
     * @return 
     */
    public HttpServletResponse getResponse() {
        return response;
    }
    
    private final HttpServletRequest request;

    private final HttpServletResponse response;
    
    /**
     * 使用 servlet 的 req 和 resp 来创建资源
     * @param request
     * @param response
     */
    public ResServlet(HttpServletRequest request, HttpServletResponse response) {
        super();
        this.request = request;
        this.response = response;
    }
    
    /***********
     * Cookie *
     ***********/
    
    /**
     * 获取名称为 name 的 Cookie 的 Value
     * @param name
     * @return 
     */
    public String getCookie(String name) {
        Cookie[] cs = request.getCookies();
        // The container returns null, not an empty array, when the request carries no cookies.
        if (cs == null) {
            return null;
        }
        for (Cookie c : cs) {
            // When several cookies share a name, the first one wins.
            if (c.getName().equals(name)) {
                return c.getValue();
            }
        }
        return null;
    }
    
    /**
     * 设置会话 cookie（关闭浏览器后删除）
     * @param name
     * @param value
     */
    public void setCookie(String name, String value){
        Cookie c = new Cookie(name, value);
        response.addCookie(c);
    };
    
    /**
     * A max age of 0 tells the browser to delete the cookie.
     */
    public static final int COOKIE_EXPIRY_DELETE = 0;
    
    /**
     * A negative max age keeps the cookie only until the browser closes.
     */
    public static final int COOKIE_EXPIRY_SESSION = -1;
    
    public void setCookie(String name, String value, int expiry){
        Cookie c = new Cookie(name, value);
        c.setMaxAge(expiry);
        response.addCookie(c);
    };
    
    /**
     * 设置自定义的 Cookie
     * @param c
     */
    public void setCookie(Cookie c) {
        response.addCookie(c);
    }
    
    /***********
     * Cookie *
     * 结束
     ***********/
    
    /***********
     * GET/POST *
     ***********/
    
    /**
     * 检查是否存在 paramName 参数（无论是通过 GET 还是 POST）
     * @param paramName
     * @return 
     */
    public boolean hasParam(String paramName) {
        return (request.getParameter(paramName) != null);
    }
    
    /**
     * 获取 Ajax 请求参数，以英文半角逗号分割的请求参数会被拆分为字符串数组
     * @param paramName
     * @return 
     */
    public String[] getAjaxParams(String paramName) {
        String value = getParam(paramName);
        String[] values = new String[0];
        // A null, empty or whitespace-only value gives an empty array. Parts are not trimmed, so
        // "a, b" gives "a" and " b", and trailing empty parts are dropped, so "a,b," gives two
        // elements.
        if ((value != null) && (!value.trim().equals(""))) {
            values = value.split(",");
        }
        return values;
    }

    /**
     * 获取相同参数名 paramName 的所有参数（无论是通过 GET 还是 POST）
     * @param paramName
     * @return
     */
    public String[] getParams(String paramName) {
        return request.getParameterValues(paramName);
    }

    /**
     * 获取参数名为 paramName 的参数（无论是通过 GET 还是 POST），如果存在多个相同名字的参数，获取第一个。
     * @param paramName
     * @return
     */
    public String getParam(String paramName) {
        String[] values = getParams(paramName);
        // When a name has several values, the first one is returned. An absent parameter gives
        // null.
        return ((values == null) ? null : values[0]);
    }

    /**
     * 获取参数名为 paramName 的参数（无论是通过 GET 还是 POST），如果存在多个相同名字的参数，获取第一个。如果不存在，返回此默认值。
     * @param paramName 参数名
     * @param defaultVal 默认值
     * @return
     */
    public String getParam(String paramName, String defaultVal) {
        return ToolStr.nullToDefault(getParam(paramName), defaultVal);
    }

    /**
     * 获取参数名为 paramName 的参数（无论是通过 GET 还是 POST），如果存在多个相同名字的参数，获取第一个。如果不存在或该参数的值不为 布尔型，返回此默认值。
     * @param paramName 参数名
     * @param defaultVal 默认值
     * @return 获取的值或默认值
     */
    public boolean getParam(String paramName, boolean defaultVal) {
        String str = getParam(paramName);
        return ToolStr.parseBoolean(str, defaultVal);
    }

    /**
     * 获取参数名为 paramName 的参数（无论是通过 GET 还是 POST），如果存在多个相同名字的参数，获取第一个。如果不存在或该参数的值不为 短整型，返回此默认值。
     * @param paramName 参数名
     * @param defaultVal 默认值
     * @return 获取的值或默认值
     */
    public short getParam(String paramName, short defaultVal) {
        String str = getParam(paramName);
        return ToolStr.parseShort(str, defaultVal);
    }

    /**
     * 获取参数名为 paramName 的参数（无论是通过 GET 还是 POST），如果存在多个相同名字的参数，获取第一个。如果不存在或该参数的值不为 整型，返回此默认值。
     * @param paramName 参数名
     * @param defaultVal 默认值
     * @return 获取的值或默认值
     */
    public int getParam(String paramName, int defaultVal) {
        String str = getParam(paramName);
        return ToolStr.parseInt(str, defaultVal);
    }

    /**
     * 获取参数名为 paramName 的参数（无论是通过 GET 还是 POST），如果存在多个相同名字的参数，获取第一个。如果不存在或该参数的值不为 长整型，返回此默认值。
     * @param paramName 参数名
     * @param defaultVal 默认值
     * @return 获取的值或默认值
     */
    public long getParam(String paramName, long defaultVal) {
        String str = getParam(paramName);
        return ToolStr.parseLong(str, defaultVal);
    }

    /**
     * 获取参数名为 paramName 的参数（无论是通过 GET 还是 POST），如果存在多个相同名字的参数，获取第一个。如果不存在或该参数的值不为 浮点型，返回此默认值。
     * @param paramName 参数名
     * @param defaultVal 默认值
     * @return 获取的值或默认值
     */
    public float getParam(String paramName, float defaultVal) {
        String str = getParam(paramName);
        return ToolStr.parseFloat(str, defaultVal);
    }

    /**
     * 获取参数名为 paramName 的参数（无论是通过 GET 还是 POST），如果存在多个相同名字的参数，获取第一个。如果不存在或该参数的值不为 双精度浮点型，返回此默认值。
     * @param paramName 参数名
     * @param defaultVal 默认值
     * @return 获取的值或默认值
     */
    public double getParam(String paramName, double defaultVal) {
        String str = getParam(paramName);
        return ToolStr.parseDouble(str, defaultVal);
    }

    /**
     * 获取所有 GET/POST 请求参数，多个相同名字的参数，获取第一个。
     * @return The HashMap of elements [name : first_value]
     */
    public HashMap<String, String> getParamMap() {
        HashMap<String, String> params = new HashMap<>();
        Enumeration<String> parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()){
            String parameterName = parameterNames.nextElement();
            // Only the first value of each repeated parameter is kept.
            params.put(parameterName, getParam(parameterName));
        }
        return params;
    }
    
    /***********
     * GET/POST *
     * 结束
     ***********/
    
    /*********
     * 语言字符串 *
     *********/
    
    private LangPack cachePack = null;
    private LangMap cacheMap = null;
    private static final int MEMSESSION_DEFAULT_EXPIRY = 1800;
    private static final String MEMSESSION_DEFAULT_COOKIE_NAME = "MEMSID";
    
    /**
     * 获取符合匹配客户端语言地区的语言映射
     * @param langPack 语言包
     * @return 
     */
    public LangMap getLangMap(LangPack langPack) {
        // The map is cached for the last pack passed in and rebuilt only when a different pack
        // arrives. langPack must not be null.
        if (!langPack.equals(cachePack)) {
            cachePack = langPack;
            cacheMap = null;
        }
        if (cacheMap == null) {
            // The map is built from the client's locales in the order of preference the request
            // gives.
            cacheMap = langPack.map(getLocales());
        }
        return cacheMap;
    }
    
    /**
     * 获取与客户端语言相匹配的语言映射
     * @param langPack 语言包
     * @param key 语言关键字
     * @return 
     */
    public String getLangStr(LangPack langPack, String key) {
        return getLangMap(langPack).get(key);
    }
    
    /*********
     * 语言字符串 *
     * 结束
     *********/
    
    
    /***********
     * Session *
     ***********/
    
    public Locale getLocale() {
        return request.getLocale();
    }
    
    public Enumeration<Locale> getLocales() {
        return request.getLocales();
    }
    
    private HttpSession serverSession = null;
    private String curSessionID = null;

    /**
     * Session is save in the memory server named=getSessionMemName()<br>
     * this function returns the memory server's name.
     *
     * @return memory name
     */
    protected String getSessionMemName() {
        // Null keeps sessions in the container's HttpSession. A subclass returns a memcache name
        // to switch getSession, setSession, removeSession and the ID check to that store.
        return null;
    }

    protected int getMemcacheSessionExpiry() {
        return MEMSESSION_DEFAULT_EXPIRY;
    }

    protected String getMemcacheSessionCookieName() {
        return MEMSESSION_DEFAULT_COOKIE_NAME;
    }

    protected String getMemcacheSessionCookieDomain() {
        return null;
    }

    protected String getMemcacheSessionCookiePath() {
        return null;
    }
    
    private HttpSession getServerSession() {
        if (serverSession == null) {
            // Passing true creates a container session if none exists. This has to happen before
            // the response is committed.
            serverSession = request.getSession(true);
        }
        return serverSession;
    }
    
    /**
     * get the Session
     * @param name name
     * @return result
     */
    public String getSession(String name) {
        String memName = getSessionMemName();
        if (memName != null) {
            MemConn sessionMemcache = getMemConn(memName);
            String sessionID = getSessionID();
            // Each attribute gets its own memcache key, e.g. session "ab12" and name "user" give
            // "ab12_user".
            String memcacheID = sessionID + '_' + name;
            String sessionVal = sessionMemcache.get(memcacheID);
            if (sessionVal != null) { 
                // Reading a value renews its expiry, so attributes stay alive while they are used.
                // Attributes that are never read expire on their own, separately from the session
                // ID entry.
                sessionMemcache.set(memcacheID, sessionVal, getMemcacheSessionExpiry()); // Reset exp time
            }
            return sessionVal;
        }
        else {
            Object val = getServerSession().getAttribute(name);
            // Attributes read here must have been stored as String, or the cast fails.
            return ((val == null) ? null : (String) val);
        }
    }
    
    /**
     * set the Session
     * @param name name
     * @param value value
     */
    public void setSession(String name, String value) {
        String memName = getSessionMemName();
        if(memName != null){
            MemConn sessionMemcache = getMemConn(memName);
            String sessionID = getSessionID();
            String memcacheID = sessionID + '_' + name;
            sessionMemcache.set(memcacheID, value, getMemcacheSessionExpiry());
        }
        else{
            getServerSession().setAttribute(name, value);
        }
    };
    
    /**
     * remove the Session
     * @param name name
     */
    public void removeSession(String name) {
        String memName = getSessionMemName();
        if (memName != null) {
            MemConn sessionMemcache = getMemConn(memName);
            String sessionID = getSessionID();
            String memcacheID = sessionID + '_' + name;
            sessionMemcache.del(memcacheID);
        }
        else {
            getServerSession().removeAttribute(name);
        }
    };
    
    /**
     * get session ID
     * @return sessionID
     */
    public String getSessionID() {
        // The ID is cached per instance, so only the first call in a request checks the cookie,
        // may issue a new one and refreshes the memcache entry. Later calls return the same ID
        // with no further I/O.
        if (curSessionID != null) {
            return curSessionID;
        }
            
        String memName = getSessionMemName();
        String sessionId = this.getCookie(getMemcacheSessionCookieName());
        if (sessionId != null && memName != null && !sessionId.equals(getMemConn(memName).get(sessionId))) {
            sessionId = null; // 不采用服务器未发出（或已过期）的会话 ID
        }
        // No max age is set on this cookie, so it lasts until the browser closes. It must be added
        // before the response is committed, otherwise the client never receives the new ID.
        if (sessionId == null) {
            sessionId = ToolStr.randomSHA();
            Cookie sessionCookie = new Cookie(getMemcacheSessionCookieName(), sessionId);
            String domain = getMemcacheSessionCookieDomain();
            if (domain != null) {
                sessionCookie.setDomain(domain);
            }
            String path = getMemcacheSessionCookiePath();
            if(path != null){
                sessionCookie.setPath(path);
            }
            else{
                // With no path override, a context path of "/app" gives "/app/", and the root
                // context "" gives "/".
                sessionCookie.setPath(request.getServletContext().getContextPath() + '/');
            }
            setCookie(sessionCookie);
        }
        if (memName != null) {
            // This runs on every first call, including for a reused ID, so each request that
            // touches the session pushes its expiry forward by getMemcacheSessionExpiry() seconds,
            // 1800 by default.
            getMemConn(memName).set(sessionId, sessionId, getMemcacheSessionExpiry()); // 记下已发出的会话 ID，并重置过期时间
        }
        curSessionID = sessionId;
        return sessionId;
    }
    
    /***********
     * Session *
     * 结束
     ***********/
    
    /***********
     * Location *
     ***********/
    
    /**
     * 获取 PathInfo
     * @return 
     */
    public String getPathInfo() {
        return request.getPathInfo();
    }
    
    public boolean sendRedirect(String location) {
        try {
            response.sendRedirect(location);
            return true;
        } catch (IOException ex) {
            // IOException is logged rather than thrown, so callers must check the false result.
            Logger.getLogger(ResServlet.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
    
    public String getClientIP() {
        return request.getRemoteAddr();
    }
    
    public String getUserAgent() {
        return request.getHeader("User-Agent");
    }
    
    public String getReferer() {
        return request.getHeader("Referer");
    }
    
    public String getHost() {
        return request.getHeader("Host");
    }
    
    /***********
     * Location *
     * 结束
     ***********/
    
    /*********
     * 输出内容 *
     *********/
    
    /**
     * 获取输出流
     * @return 
     */
    public PrintWriter getWriter() {
        try {
            return response.getWriter();
        } catch (IOException ex) {
            // Returns null after logging when the writer cannot be obtained.
            Logger.getLogger(ResServlet.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /*********
     * 输出内容 *
     * 结束
     *********/
}
