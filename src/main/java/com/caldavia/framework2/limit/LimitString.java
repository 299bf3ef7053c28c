/*
 * Admits up to a set number of distinct strings at a time, each staying admitted while it is seen
 * again within the expiry time. test scans the pool under a lock on it, refreshing a match's
 * timestamp and dropping other entries idle longer than the expiry, then admits a new string only
 * if room remains.
 */
package com.caldavia.framework2.limit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class LimitString {

    public static final long DEFAULT_EXPIRY = 3600 * 1000L;
    public static final int NO_LIMIT = -1;

    private final ArrayList<LimitObj> limitPool = new ArrayList<>();
    private final AtomicInteger limitMax;
    private final long limitExpiry;

    private final class LimitObj {

        String str;
        long ts;

        public LimitObj(String str, long ts) {
            this.str = str;
            this.ts = ts;
        }

    }

    public LimitString() {
        // A default max of 0 refuses every new string, so the pool stays empty until setMax raises
        // the cap.
        limitMax = new AtomicInteger(0);
        limitExpiry = DEFAULT_EXPIRY;
    }

    public LimitString(int max) {
        limitMax = new AtomicInteger(max);
        limitExpiry = DEFAULT_EXPIRY;
    }

    public LimitString(int max, long expiry) {
        limitMax = new AtomicInteger(max);
        limitExpiry = expiry;
    }

    public boolean test(String str) {
        boolean result = false;
        if (str != null) {
            synchronized(limitPool){
                LimitObj limitObj;
                boolean find = false;
                for(Iterator<LimitObj> iterator = limitPool.iterator(); iterator.hasNext();){
                    limitObj = iterator.next();
                    if (str.equals(limitObj.str)) {
                        limitObj.ts = System.currentTimeMillis();
                        find = true;
                        continue;
                    }
                    // Matched entries skip this check, and expired entries are purged only when
                    // some test call scans them.
                    if(limitObj.ts + limitExpiry < System.currentTimeMillis()){
                        iterator.remove();
                    }
                }
                if (find) {
                    result = true;
                } else if (limitMax.get() >= 0 && limitPool.size() >= limitMax.get()) {
                    result = false;
                } else {
                    limitPool.add(new LimitObj(str, System.currentTimeMillis()));
                    result = true;
                }
            }
        }
        return result;
    }

    public int getMax() {
        return limitMax.get();
    }

    public void setMax(int max) {
        limitMax.set(max);
    }
}
