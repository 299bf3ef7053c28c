/*
 * Keeps string values in a HashMap in memory, each stored with the time it was last written and an
 * expiry in seconds. set and refresh restart an entry's clock, and get returns null for any entry
 * that is absent or whose expiry has passed. Expired entries stay in the map until clean removes
 * them. get triggers clean, which starts a background thread at most once per clean delta. Every
 * read and write of the map, including the one in that thread, synchronizes on the pool.
 */
package com.caldavia.framework2.memcache;

import com.caldavia.framework2.constant.ConstFramework;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Mem cache using java HashMap
 */
public class MemJava extends MemConn {

    // class name
    public static final String CLASS_NAME = MemJava.class.getSimpleName();
    // mem cache pool
    private final HashMap<String, CacheObj> pool;
    
    // default clean delta in milliseconds
    private static final long DEFAULT_CLEANDT = 300 * 1000;
    
    // time of the last clean
    private final AtomicLong cleants;
    // the configured clean delta
    private final long cleandt;
    // commands
    private static enum ECHO_TYPE {

        FLUSH, GET, SET, DELETE, REFRESH
    }

    /**
     * Private class to warp the value and its timestamp
     */
    private static class CacheObj {

        /**
         * ts is the wall-clock millisecond of the last set or refresh, while expiry is in seconds.
         */
        public long ts;
        public String value;
        public int expiry;

        public CacheObj(String value, int expiry) {
            ts = System.currentTimeMillis();
            this.value = value;
            this.expiry = expiry;
        }

        public void update(String value, int expiry) {
            ts = System.currentTimeMillis();
            this.value = value;
            this.expiry = expiry;
        }

        public void refresh(int expiry) {
            ts = System.currentTimeMillis();
            this.expiry = expiry;
        }

        public boolean timeout() {
            // The 1000L multiplier makes the sum a long, so large expiries do not overflow int;
            // e.g. ts 10000 and expiry 5 make the entry time out once now passes 15000.
            return ts + expiry * 1000L < System.currentTimeMillis();
        }
    }

    /**
     * The default clean delta is 300000 ms, so the first clean can only start five minutes after
     * construction.
     */
    public MemJava() {
        pool = new HashMap<>();
        cleants = new AtomicLong(System.currentTimeMillis());
        cleandt = DEFAULT_CLEANDT;
    }
    
    public MemJava(long cleandt) {
        pool = new HashMap<>();
        cleants = new AtomicLong(System.currentTimeMillis());
        this.cleandt = cleandt;
    }

    @Override
    public MemConn flush() {
        synchronized (pool) {
            pool.clear();
        }
        echoAct(ECHO_TYPE.FLUSH, null, null);
        return this;
    }

    @Override
    public MemConn set(String key, String value, int expiry) {
        CacheObj obj;
        synchronized (pool) {
            // An existing entry is updated in place, so both the value and the clock are replaced.
            obj = pool.get(key);
            if (obj == null) {
                pool.put(key, new CacheObj(value, expiry));
            } else {
                obj.update(value, expiry);
            }
        }
        echoAct(ECHO_TYPE.SET, key, value);
        return this;
    }

    @Override
    public String get(String key) {
        // clean only starts a thread and returns, so this lookup may still find an expired entry;
        // the timeout check below hides it.
        clean();
        CacheObj obj;
        String value;
        synchronized (pool) {
            obj = pool.get(key);
            value = (obj != null && !obj.timeout() ? obj.value : null);
        }
        echoAct(ECHO_TYPE.GET, key, value);
        return value;
    }

    @Override
    public MemConn del(String key) {
        synchronized (pool) {
            pool.remove(key);
        }
        echoAct(ECHO_TYPE.DELETE, key, null);
        return this;
    }

    @Override
    public MemConn refresh(String key, int expiry) {
        CacheObj obj;
        synchronized (pool) {
            // A missing key is ignored, but an expired entry not yet cleaned gets its clock reset
            // and becomes readable again with its old value.
            obj = pool.get(key);
            if (obj != null) {
                obj.refresh(expiry);
            }
        }
        echoAct(ECHO_TYPE.REFRESH, key, null);
        return this;
    }

    @Override
    public void close() {
        
    }

    @Override
    public boolean isAlive() {
        return true;
    }
    
    // removes timed out entries in a background thread, at most once per clean delta
    private void clean() {
        boolean run = false;
        long now = System.currentTimeMillis(), ts = cleants.get();
        // Only the caller whose compareAndSet swaps the stored time starts a clean; e.g. cleants
        // 0, cleandt 300000, now 300001: the first caller stores 300001, and concurrent callers
        // fail the swap or see the new time.
        if (ts + cleandt < now && cleants.compareAndSet(ts, now)) {
            run = true;
        }
        if (run) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (pool) {
                        Set<String> keySet = pool.keySet();
                        Iterator<String> iterator = keySet.iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            CacheObj obj = pool.get(key);
                            if (obj == null || obj.timeout()) {
                                // Removing through the iterator while holding the pool lock avoids
                                // a ConcurrentModificationException during the scan.
                                iterator.remove();
                            }
                        }
                    }
                }
            };
            new Thread(runnable).start();
        }
    }
    
    /**
     * Helper method to echo the command type and its arguments to stdout
     *
     * @param echoType command type
     * @param key key
     * @param value value
     */
    private static void echoAct(ECHO_TYPE echoType, String key, String value) {
        if (ConstFramework.getDebug()) {
            switch (echoType) {
                case FLUSH:
                    System.out.println(CLASS_NAME + " Flush");
                    break;
                case GET:
                    System.out.println(CLASS_NAME + " Get: " + key + " - " + value);
                    break;
                case SET:
                    System.out.println(CLASS_NAME + " Set: " + key + " - " + value);
                    break;
                case DELETE:
                    System.out.println(CLASS_NAME + " Delete: " + key);
                    break;
                case REFRESH:
                    System.out.println(CLASS_NAME + " Refresh: " + key);
                    break;
            }
        }
    }
    
}
