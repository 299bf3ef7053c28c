/*
 * Drives LimitIP, LimitSession and LimitDevice, each with capacity 1, through one servlet that
 * prints the boolean each test gives, sending requests from two separate clients. It then checks
 * LimitString directly with a count and a time window, and with no limit at all.
 */
package com.caldavia.framework2.limit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldavia.framework2.servlet.Web;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class LimitTest {

    @Test
    void limitsThroughServlet() throws Exception {
        LimitIP ip = new LimitIP(1);
        LimitSession session = new LimitSession(1);
        LimitDevice device = new LimitDevice(1);
        try (Web web = new Web(ctx -> ctx.addServlet(Web.text(res -> switch (res.getPathInfo()) {
            case "/ip" -> ip.test(res);
            case "/session" -> session.test(res);
            default -> device.test(res);
        }), "/lim/*"))) {
            HttpClient a = Web.client();
            HttpClient b = Web.client();
            // Both clients pass the IP limit of 1 because both come from the same local address,
            // which counts as one entry.
            assertEquals("true", web.get(a, "/lim/ip").body());
            assertEquals("true", web.get(b, "/lim/ip").body());
            assertEquals("true", web.get(a, "/lim/session").body());
            assertEquals("true", web.get(a, "/lim/session").body());
            // Client a's session takes the one slot and may return; b's different session is
            // refused.
            assertEquals("false", web.get(b, "/lim/session").body());
            HttpResponse<String> r = web.get(a, "/lim/device");
            assertEquals("true", r.body());
            String cookie = r.headers().firstValue("Set-Cookie").get();
            // The device cookie is a 32-hex-digit id kept for 2592000 seconds, which is 30 days.
            assertTrue(cookie.matches("REMDEVICE=[0-9a-f]{32}; Path=/; Expires=.*; Max-Age=2592000"), cookie);
            assertEquals("true", web.get(a, "/lim/device").body());
            assertEquals("false", web.get(b, "/lim/device").body());
        }
    }

    @Test
    void limitString() throws Exception {
        // Two distinct strings fit; a third is refused, a repeat of one already held is accepted
        // and null is refused; after the 400 ms sleep c is accepted.
        LimitString s = new LimitString(2, 300);
        assertTrue(s.test("a"));
        assertTrue(s.test("b"));
        assertFalse(s.test("c"));
        assertTrue(s.test("a"));
        assertFalse(s.test(null));
        Thread.sleep(400);
        assertTrue(s.test("c"));
        LimitString any = new LimitString(LimitString.NO_LIMIT);
        assertTrue(any.test("a") && any.test("b") && any.test("c"));
    }
}
