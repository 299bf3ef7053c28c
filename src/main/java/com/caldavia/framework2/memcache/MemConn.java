/*
 * Abstract connection to a string key-value cache with expiry. Flush, set, del and refresh return
 * a MemConn, while get returns the stored string.
 */
package com.caldavia.framework2.memcache;

/**
 * Mem Cache Connection Interface
 */
public abstract class MemConn {

    public abstract MemConn flush();

    public abstract MemConn set(String key, String value, int expiry);

    public abstract String get(String key);

    public abstract MemConn del(String key);

    public abstract MemConn refresh(String key, int expiry);

    public abstract void close();

    public abstract boolean isAlive();
    
}
