package com.caldavia.framework2.message;

import java.util.concurrent.atomic.AtomicLong;

public class MessageObj {

    /**
     * The attached timestamp of this object
     */
    protected final AtomicLong ts;

    /**
     * The attached nanotimestamp of this object
     */
    protected final AtomicLong tn;

    public MessageObj() {
        ts = new AtomicLong(getTimeStamp());
        tn = new AtomicLong(getTimeNano());
    }

    /**
     * Get the timestamp of the message object
     *
     * @return timestamp
     */
    public long timestamp() {
        return ts.get();
    }

    /**
     * Get the nanotimestamp of the message object
     *
     * @return nanotimestamp
     */
    public long timenano() {
        return tn.get();
    }

    /**
     * Update the message object's timestamp and nanotimestamp to now
     */
    public void update() {
        ts.set(getTimeStamp());
        tn.set(getTimeNano());
    }

    /**
     * Test if message object is before this (timestamp, nanotimestamp) pair
     * @param timestamp timestamp
     * @param timenano nanotimestamp
     * @return true if message object is before this (timestamp, nanotimestamp)
     * pair, otherwise false
     */
    public boolean before(long timestamp, long timenano) {
        return this.ts.get() < timestamp || this.ts.get() == timestamp && this.tn.get() < timenano;
    }

    /**
     * Test if message object is after this (timestamp, nanotimestamp) pair
     * @param timestamp timestamp
     * @param timenano nanotimestamp
     * @return true if message object is after this (timestamp, nanotimestamp)
     * pair, otherwise false
     */
    public boolean after(long timestamp, long timenano) {
        return this.ts.get() > timestamp || this.ts.get() == timestamp && this.tn.get() > timenano;
    }

    private static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    private static long getTimeNano() {
        return System.nanoTime() % 10000000000L;
    }

    
}
