/*
 * Counts each distinct session ID as one entry in the limit pool; if getSessionID gives null, test
 * refuses the request.
 */
package com.caldavia.framework2.limit;

import com.caldavia.framework2.resource.ResServlet;

public class LimitSession extends LimitBase<ResServlet>{
    
    public LimitSession() {
        super();
    }
    
    public LimitSession(int max) {
        super(max);
    }
    
    public LimitSession(int max, long expiry) {
        super(max, expiry);
    }
    
    @Override
    protected String getLimitString(ResServlet res) {
        return res.getSessionID();
    }

}
