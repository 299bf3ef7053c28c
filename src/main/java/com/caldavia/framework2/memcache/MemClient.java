package com.caldavia.framework2.memcache;

import com.caldavia.framework2.constant.ConstFramework;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

/**
 * Mem cache client
 */
public class MemClient extends MemConn {

    // name of this class
    public static final String CLASS_NAME;
    // timeout for each memcache command, in millisecond
    private static final long TIMEOUT = 5000L;
    // command types to echo to stdout
    private static enum ECHO_TYPE {

        FLUSH, GET, SET, DELETE, REFRESH
    }

    // silence the memcached library logging outside debug mode
    static {
        // Runs once at class initialization, before any client in this class is built. In debug
        // mode the library's own logging is left untouched.
        if (!ConstFramework.getDebug()) {
            System.setProperty("net.spy.log.LoggerImpl", "net.spy.memcached.compat.log.SunLogger");
            Logger.getLogger("net.spy.memcached").setLevel(Level.OFF);
        }
        // A static final field must be assigned exactly once in the initializer, so the name is
        // set here alongside the logging setup.
        CLASS_NAME = MemClient.class.getSimpleName();
    }
    // the underlying client
    private final MemcachedClient memCachedClient;
    // whether this client is still working
    private boolean isAlive;
    // all future results from memcache server
    private final LinkedList<TimeFuture> results;

    // private class to warp Future with timestamp
    private static class TimeFuture {

        private Future future;
        private long timeStamp;

        // constructor
        public TimeFuture(Future future) {
            this.future = future;
            this.timeStamp = System.currentTimeMillis();
        }

        // whether this time future is timeout
        public boolean timeout(long dt) {
            // True once more than dt ms have passed since creation. For example, created at 1000
            // with dt 5000, this is true from 6001 on.
            return this.timeStamp + dt < System.currentTimeMillis();
        }

        // whether this time future is done
        public boolean finished() {
            return this.future.isDone() || this.future.isCancelled();
        }

        // to cancel this time future
        public void cancel() {
            // Passing false lets an operation that is already running finish rather than
            // interrupting it.
            this.future.cancel(false);
        }

        // get the real get value
        public Object get() {
            try {
                // Waits at most TIMEOUT ms. On timeout or failure it logs and returns null, so
                // close blocks at most about 5 s per pending future.
                return future.get(TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
                Logger.getLogger(MemConn.class.getName()).log(Level.SEVERE, null, ex);
            }
            return null;
        }
    }

    // to add this future result
    private void addFuture(Future<Boolean> result) {
        // Entries are appended in creation order, so timestamps never decrease and pruning only
        // needs to look at the head. It stops at the first entry that is neither timed out nor
        // done, so finished entries queued behind it stay until a later call.
        synchronized (results) {
            while (results.size() > 0) {
                TimeFuture tf = results.getFirst();
                if (tf.timeout(TIMEOUT)) {
                    tf.cancel();
                    results.removeFirst();
                } else if (tf.finished()) {
                    results.removeFirst();
                } else {
                    break;
                }
            }
            // Appended after pruning to keep the list in creation order.
            results.add(new TimeFuture(result));
        }
    }

    /**
     * Constructor for mem cache client
     *
     * @param configStr mem cache server address in form of 'ip:port'
     * @throws IOException
     */
    public MemClient(String configStr) throws IOException {
        this.results = new LinkedList<>();
        this.isAlive = true;
        // The address string may list several servers. Failure to set up the connection surfaces
        // as IOException from the constructor.
        this.memCachedClient = new MemcachedClient(AddrUtil.getAddresses(configStr));
    }

    /**
     * Flush this cache, one must be very carefully at using this method
     *
     * @return the cache itself
     */
    @Override
    public MemConn flush() {
        // Asynchronous: this returns before the server confirms. Only the future is kept so that
        // close can wait for it.
        addFuture(memCachedClient.flush());
        echoAct(ECHO_TYPE.FLUSH, null, null);
        return this;
    }

    /**
     * Set a key-value pair into the cache, along with its expiry time of seconds
     *
     * @param key key
     * @param value value
     * @param expiry expiry time of seconds
     * @return the cache itself
     */
    @Override
    public MemConn set(String key, String value, int expiry) {
        // The library takes the expiry (seconds) before the value. Memcached treats 0 as never
        // expiring.
        addFuture(memCachedClient.set(key, expiry, value));
        echoAct(ECHO_TYPE.SET, key, value);
        return this;
    }

    /**
     * Get the value for a given key
     *
     * @param key key
     * @return the value for the key, or null on error
     */
    @Override
    public String get(String key) {
        try {
            // A synchronous call. The cast assumes only Strings are stored. Any exception,
            // including a timeout or ClassCastException, yields null, so null means either absent
            // or error.
            String value = (String) memCachedClient.get(key);
            echoAct(ECHO_TYPE.GET, key, value);
            return value;
        } catch (Exception ex) {
            Logger.getLogger(MemConn.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Delete a key-value pair from cache
     *
     * @param key key
     */
    @Override
    public MemConn del(String key) {
        addFuture(memCachedClient.delete(key));
        echoAct(ECHO_TYPE.DELETE, key, null);
        return this;
    }

    /**
     * Refresh a key-value pair by resetting its expiry to the new expiry
     * seconds
     *
     * @param key key
     * @param expiry expiry time of seconds
     * @return the cache itself
     */
    @Override
    public MemConn refresh(String key, int expiry) {
        // A get followed by a set, not one atomic step. The set's future is not added to results,
        // so close does not wait for it.
        Object value = memCachedClient.get(key);
        // an absent or expired key has no value to store again
        if (value != null) {
            memCachedClient.set(key, expiry, value);
        }
        echoAct(ECHO_TYPE.REFRESH, key, null);
        return this;
    }

    /**
     * Close this cache
     */
    @Override
    public void close() {
        // Drains every pending write before shutdown, giving queued commands a chance to complete.
        // With n unfinished futures this can take up to n × 5 s.
        synchronized (results) {
            while (results.size() > 0) {
                TimeFuture tf = results.getFirst();
                if (!tf.finished()) {
                    tf.get();
                }
                results.removeFirst();
            }
        }
        memCachedClient.shutdown();
        // Cleared only after shutdown returns.
        isAlive = false;
    }

    /**
     * Test whether this cache is alive
     *
     * @return true if this cache is still alive
     */
    @Override
    public boolean isAlive() {
        return isAlive;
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
