/*
 * Limits by device: the key joins a token from the REMDEVICE cookie with the client IP, so the
 * same browser from a new address counts as a new entry.
 */
package com.caldavia.framework2.limit;

import com.caldavia.framework2.resource.ResServlet;
import com.caldavia.framework2.tool.ToolStr;

import javax.servlet.http.Cookie;

public class LimitDevice extends LimitBase<ResServlet> {

    private static final String REMDEVICE_COOKIE_NAME = "REMDEVICE";
    private static final int DEFAULT_REM_DAYS = 30;

    public LimitDevice() {
        super();
    }

    public LimitDevice(int max) {
        super(max);
    }

    public LimitDevice(int max, long expiry) {
        super(max, expiry);
    }

    @Override
    protected String getLimitString(ResServlet res) {
        String device = res.getCookie(REMDEVICE_COOKIE_NAME);
        // With no cookie, a random token is made and sent back to last 30 days (2,592,000
        // seconds); the key uses it at once, so this first request already counts.
        if (device == null) {
            device = ToolStr.randomMD5();
            Cookie c = new Cookie(REMDEVICE_COOKIE_NAME, device);
            c.setPath("/");
            c.setMaxAge(DEFAULT_REM_DAYS * 24 * 60 * 60);
            res.setCookie(c);
        }
        return device + "_" + res.getClientIP();
    }

}
