/*
 * Base for request handlers bound to a ResServlet resource. doInit prepares the exchange by
 * setting the request character encoding, the content type and the cache headers, in that order.
 * doSolve, which subclasses must supply, does the work, while doDispose does nothing by default
 * and doException rethrows by default. Subclasses reshape the response setup by overriding
 * getContentType and getCacheTime.
 */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.resource.ResServlet;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

public abstract class ServletSolver<RC extends ResServlet> {
    
    private final RC res;
    
    public ServletSolver(RC res) {
        this.res = res;
    }
    
    public RC getRes() {
        return res;
    }
    
    public void doInit() throws ServletException {
        setRequestCharacterEncoding();
        setResponseContentType();
        setResponseCache();
    }
    
    public abstract void doSolve() throws ServletException;
    
    public void doDispose() throws ServletException {
        
    }
    
    public void doException(ServletException ex) throws ServletException {
        throw ex;
    }
    
    /**
     * A client-sent "Charset" header wins over the resource's default charset name. An unknown
     * charset name is logged and rethrown as ServletException.
     */
    protected void setRequestCharacterEncoding() throws ServletException {
        try {
            String reqCharset = getRes().getRequest().getHeader("Charset");
            getRes().getRequest().setCharacterEncoding(reqCharset == null ? getRes().getCharsetName() : reqCharset);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(ServletSolver.class.getName()).log(Level.SEVERE, null, ex);
            throw new ServletException(ex);
        }
    }
    
    protected void setResponseContentType() {
        // The plain header is set first, then setContentType appends the resource charset, giving
        // for example "text/html;charset=" followed by that charset.
        getRes().getResponse().setHeader("Content-Type", getContentType());
        getRes().getResponse().setContentType(getContentType() + ";charset=" + getRes().getCharset());
    }
    
    protected String getContentType() {
        return "text/html";
    }
    
    protected void setResponseCache() throws ServletException {
        // A result at or below zero, such as the default -1, sends the three no-cache headers.
        long ct = getCacheTime();
        if (ct <= 0) {
            getRes().getResponse().setHeader("Cache-Control", "no-cache");
            getRes().getResponse().setHeader("Pragma", "no-cache");
            getRes().getResponse().setDateHeader("Expires", 0);
        } else {
            // The cache time is in milliseconds, so 60000 gives "max-age=60" and an Expires value
            // 60000 ms after Last-Modified.
            long now = System.currentTimeMillis();
            getRes().getResponse().addHeader("Cache-Control", "max-age=" + ct / 1000);
            getRes().getResponse().setDateHeader("Last-Modified", now);
            getRes().getResponse().setDateHeader("Expires", now + ct);
        }
    }
    
    protected long getCacheTime() {
        return -1;
    }
    
}
