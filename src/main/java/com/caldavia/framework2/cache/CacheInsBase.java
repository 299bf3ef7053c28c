/*
 * Keeps cached values in an in-memory map shared by all callers of one instance. Each entry is
 * stamped with its creation time and expires after getCacheTime() seconds. Keys are used
 * unchanged, and the none value is null.
 */
package com.caldavia.framework2.cache;

import com.caldavia.framework2.resource.ResPack;

import java.util.HashMap;

public abstract class CacheInsBase<CO> extends CacheBase<CO> {
    protected final HashMap<String, CacheWrap> cachePool = new HashMap<>();

    protected class CacheWrap {
        protected CO obj;
        protected long ts;
        public CacheWrap(CO obj) {
            this.obj = obj;
            this.ts = System.currentTimeMillis();
        }
        public boolean isAvailable() {
            // Multiplying by 1000L does the arithmetic in long milliseconds; for example, 60
            // seconds keeps an entry stored at ts valid while the current time is below ts +
            // 60000.
            return ts + getCacheTime() * 1000L > System.currentTimeMillis();
        }
    }

    protected abstract int getCacheTime();

    @Override
    protected CO fromCache(ResPack res, String cacheKey) throws Exception {
        CacheWrap cache;
        synchronized(cachePool) {
            cache = cachePool.get(cacheKey);
        }
        // An expired entry stays in the map and counts as a miss; the next database load replaces
        // it through toCache.
        if (cache != null && cache.isAvailable()) {
            return cache.obj;
        } else {
            return null;
        }
    }

    @Override
    protected void toCache(ResPack res, String cacheKey, CO cacheObj) throws Exception {
        synchronized(cachePool) {
            cachePool.put(cacheKey, new CacheWrap(cacheObj));
        }
    }

    @Override
    protected void delCache(ResPack res, String cacheKey) throws Exception {
        synchronized(cachePool) {
            cachePool.remove(cacheKey);
        }
    }

    @Override
    protected String getCacheKey(String key) {
        return key;
    }

    @Override
    protected CO getNone() {
        return null;
    }

}
