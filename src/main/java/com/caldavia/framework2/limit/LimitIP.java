/*
 * Counts each distinct client IP address as one entry in the limit pool, so the cap bounds how
 * many addresses are active at once.
 */
package com.caldavia.framework2.limit;

import com.caldavia.framework2.resource.ResServlet;

public class LimitIP extends LimitBase<ResServlet>{
    
    public LimitIP() {
        super();
    }
    
    public LimitIP(int max) {
        super(max);
    }
    
    public LimitIP(int max, long expiry) {
        super(max, expiry);
    }
    
    @Override
    protected String getLimitString(ResServlet res) {
        return res.getClientIP();
    }
    
}
