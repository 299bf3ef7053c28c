package com.caldavia.framework2.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.caldavia.framework2.resource.ResPack;
import com.caldavia.framework2.servlet.Web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class CacheTest {

    static final Map<String, Integer> CALLS = new ConcurrentHashMap<>();

    static String load(String which, String key) throws Exception {
        if (key.equals("bad")) {
            throw new Exception("db down");
        }
        return key + CALLS.merge(which + key, 1, Integer::sum);
    }

    @Test
    void cachesThroughServlet() throws Exception {
        CacheInsBase<String> ins = new CacheInsBase<>() {
            @Override
            protected int getCacheTime() {
                return 1;
            }

            @Override
            protected String fromDB(ResPack res, String key) throws Exception {
                return load("ins", key);
            }
        };
        CacheMemBase<String> mem = new CacheMemBase<>() {
            @Override
            protected int getCacheTime() {
                return 1;
            }

            @Override
            protected String getMemName() {
                return "cachetest";
            }

            @Override
            protected String getCacheKey(String key) {
                return "cachetest_" + key;
            }

            @Override
            protected String fromDB(ResPack res, String key) throws Exception {
                return load("mem", key);
            }

            @Override
            protected String str2obj(String cacheStr) {
                return cacheStr;
            }

            @Override
            protected String obj2str(String cacheObj) {
                return cacheObj;
            }
        };
        try (Web web = new Web(ctx -> ctx.addServlet(Web.text(res -> {
            CacheBase<String> c = res.getPathInfo().equals("/ins") ? ins : mem;
            String k = res.getParam("k");
            if (res.hasParam("del")) {
                c.del(res, k);
                return "del";
            }
            return c.get(res, k) + "," + c.get(res, k);
        }), "/cache/*"))) {
            for (String p : new String[] {"/cache/ins?k=", "/cache/mem?k="}) {
                assertEquals("a1,a1", web.body(p + "a"));
                assertEquals("a1,a1", web.body(p + "a"));
                assertEquals("b1,b1", web.body(p + "b"));
                web.body(p + "a&del=1");
                assertEquals("a2,a2", web.body(p + "a"));
                assertEquals("b1,b1", web.body(p + "b"));
                assertEquals("null,null", web.body(p + "bad"));
            }
            Thread.sleep(1100);
            assertEquals("a3,a3", web.body("/cache/ins?k=a"));
            assertEquals("a3,a3", web.body("/cache/mem?k=a"));
        }
    }
}
