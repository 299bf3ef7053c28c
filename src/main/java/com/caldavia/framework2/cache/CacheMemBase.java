/*
 * Stores cached values as strings in a memcache connection fetched from the ResPack by
 * getMemName(). Values are converted with obj2str and str2obj, and getCacheTime() is passed on
 * each set. The none value is null.
 */
package com.caldavia.framework2.cache;

import com.caldavia.framework2.memcache.MemConn;
import com.caldavia.framework2.resource.ResPack;

public abstract class CacheMemBase<CO> extends CacheBase<CO> {
    protected abstract int getCacheTime();
    protected abstract String getMemName();

    @Override
    protected CO fromCache(ResPack res, String cacheKey) throws Exception {
        MemConn conn = res.getMemConn(getMemName());
        String cacheStr = conn.get(cacheKey);
        // A missing key gives null, which CacheBase treats as a miss before falling through to
        // fromDB.
        if (cacheStr == null) {
            return null;
        }
        return str2obj(cacheStr);
    }
    protected abstract CO str2obj(String cacheStr) throws Exception;

    @Override
    protected void toCache(ResPack res, String cacheKey, CO cacheObj) throws Exception {
        MemConn conn = res.getMemConn(getMemName());
        conn.set(cacheKey, obj2str(cacheObj), getCacheTime());
    }
    protected abstract String obj2str(CO cacheObj) throws Exception;

    @Override
    protected void delCache(ResPack res, String cacheKey) throws Exception {
        MemConn conn = res.getMemConn(getMemName());
        conn.del(cacheKey);
    }

    @Override
    protected CO getNone() {
        return null;
    }

}
