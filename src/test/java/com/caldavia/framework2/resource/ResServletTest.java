/*
 * Runs a server with two servlets that share one session handler: /res uses a plain ResServlet,
 * and /mres uses one whose getSessionMemName returns a name, which the tests show stores sessions
 * under a MEMSID cookie. It checks typed parameters with defaults, request details, cookies,
 * request variables, redirects and session set, get and remove for both stores.
 */
package com.caldavia.framework2.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldavia.framework2.servlet.Web;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ResServletTest {

    static Web web;

    @BeforeAll
    static void start() throws Exception {
        // Shared by both servlets, so any difference in the session tests comes from the store
        // alone: set stores v, del removes k and any other path reads k.
        Web.Body session = res -> switch (res.getPathInfo()) {
            case "/set" -> {
                res.setSession("k", res.getParam("v"));
                yield "set";
            }
            case "/del" -> {
                res.removeSession("k");
                yield "del";
            }
            default -> res.getSession("k");
        };
        web = new Web(ctx -> {
            ctx.addServlet(Web.text(res -> switch (res.getPathInfo()) {
                // Each typed getParam falls back to its default when the value is missing or will
                // not parse; TreeMap sorts the keys, so the printed map is stable.
                case "/params" -> res.getParam("i", 0) + "," + res.getParam("l", 7L) + "," + res.getParam("d", 0.5) + ","
                        + res.getParam("f", 1.5f) + "," + res.getParam("b", false) + "," + res.getParam("s", (short) 1) + ","
                        + res.getParam("x", "def") + "," + String.join("+", res.getParams("m")) + ","
                        + new TreeMap<>(res.getParamMap()) + "," + res.hasParam("i") + "," + res.hasParam("x");
                case "/info" -> {
                    // A variable put during the request is read back in the same request.
                    res.putVar("v", 9);
                    res.setCookie("b", "2");
                    yield res.getClientIP() + "|" + res.getUserAgent() + "|" + res.getReferer() + "|" + res.getHost() + "|"
                            + res.getCookie("a") + "|" + res.getCookie("z") + "|" + res.getVar("v");
                }
                case "/go" -> res.sendRedirect("/there");
                default -> session.apply(res);
            }), "/res/*");
            // The factory form builds a ResServlet subclass; only its session name differs from
            // /res.
            ctx.addServlet(Web.text((q, p) -> new ResServlet(q, p) {
                @Override
                protected String getSessionMemName() {
                    return "resservlettest";
                }
            }, session), "/mres/*");
        });
    }

    @AfterAll
    static void stop() throws Exception {
        web.close();
    }

    @Test
    void params() throws Exception {
        // l=x cannot parse as a long and s=70000 is too large for a short, so both give their
        // defaults 7 and 1; b=TRUE reads as true; getParams returns both m values, while the map
        // shows only the first.
        assertEquals("5,7,2.5,1.5,true,1,def,1+2,{b=TRUE, d=2.5, i=5, l=x, m=1, s=70000},true,false",
                web.body("/res/params?i=5&l=x&d=2.5&b=TRUE&s=70000&m=1&m=2"));
    }

    @Test
    void requestInfoCookiesAndRedirect() throws Exception {
        int port = com.caldavia.framework2.example.ExampleServer.port(web.server);
        HttpResponse<String> r = web.get(HttpClient.newHttpClient(), "/res/info",
                "User-Agent", "UA/1", "Referer", "http://r/", "Cookie", "a=1");
        // Cookie z was not sent and prints as null; the host includes the port.
        assertEquals("127.0.0.1|UA/1|http://r/|127.0.0.1:" + port + "|1|null|9", r.body());
        assertTrue(r.headers().firstValue("Set-Cookie").get().startsWith("b=2"));
        r = web.get(Web.client(), "/res/go");
        assertEquals(302, r.statusCode());
        assertTrue(r.headers().firstValue("Location").get().endsWith("/there"));
    }

    @Test
    void sessions() throws Exception {
        for (String p : new String[] {"/res/", "/mres/"}) {
            HttpClient a = Web.client();
            HttpResponse<String> r = web.get(a, p + "set?v=" + p);
            // Only the memcached-backed servlet sets a MEMSID cookie.
            assertEquals(p.equals("/mres/"), r.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("MEMSID=")));
            assertEquals(p, web.get(a, p + "get").body());
            // A request without client a's cookies reads no value.
            assertEquals("null", web.body(p + "get"));
            web.get(a, p + "del");
            assertEquals("null", web.get(a, p + "get").body());
        }
        HttpClient a = Web.client();
        web.get(a, "/mres/set?v=1");
        // A value stored through /mres cannot be seen through /res, because the two stores are
        // separate.
        assertEquals("null", web.get(a, "/res/get").body());
        // a session ID the server never issued (say, kept from before memcached restarted) gets a new one
        HttpResponse<String> r = web.get(HttpClient.newHttpClient(), "/mres/set?v=2", "Cookie", "MEMSID=old");
        assertTrue(r.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("MEMSID=") && !c.startsWith("MEMSID=old;")));
        // The old ID still reads nothing, since the value went under the new ID.
        assertEquals("null", web.body("/mres/get", "Cookie", "MEMSID=old"));
    }
}
