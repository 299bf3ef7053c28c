/*
 * Read-through cache: get checks the ResPack's request variables, then the subclass's cache store,
 * then loads through fromDB and writes the result back to both places. del clears both places.
 * Misses and failures return a fixed none value instead of throwing.
 */
package com.caldavia.framework2.cache;

import com.caldavia.framework2.resource.ResPack;

public abstract class CacheBase<CO> {
    /**
     * Filled lazily from getNone on first use; while getNone returns null it is asked again on
     * every call.
     */
    private CO none = null;

    private CO getNoneObjIns() {
        if (none == null) {
            none = getNone();
        }
        return none;
    }

    protected abstract CO getNone();
    protected abstract String getCacheKey(String key);
    protected abstract CO fromDB(ResPack res, String key) throws Exception;
    protected abstract CO fromCache(ResPack res, String cacheKey) throws Exception;
    protected abstract void toCache(ResPack res, String cacheKey, CO cacheObj) throws Exception;

    protected abstract void delCache(ResPack res, String cacheKey) throws Exception;

    public CO get(ResPack res, String key) {
        return get(res, key, false);
    }

    /**
     * With refresh true both lookups are skipped, so fromDB reloads the value and overwrites the
     * copies in the request variables and the cache store.
     */
    public CO get(ResPack res, String key, boolean refresh) {
        if (key == null) {
            return getNoneObjIns();
        }

        String cacheKey = getCacheKey(key);
        if (cacheKey == null) {
            return getNoneObjIns();
        }

        try {
            if (!refresh) {
                Object obj = res.getVar(cacheKey);
                if (obj != null) {
                    return (CO)obj;
                }

                CO cacheObj = fromCache(res, cacheKey);
                if (cacheObj != null) {
                    return cacheObj;
                }
            }

            CO dbObj = fromDB(res, key);
            if (dbObj != null) {
                res.putVar(cacheKey, dbObj);
                toCache(res, cacheKey, dbObj);
                return dbObj;
            } else {
                return getNoneObjIns();
            }

        } catch (Exception ex) {
            return getNoneObjIns();
        }
    }

    public void del(ResPack res, String key) {
        if (key == null) {
            return;
        }

        String cacheKey = getCacheKey(key);
        if (cacheKey == null) {
            return;
        }

        try {
            res.removeVar(cacheKey);
            delCache(res, cacheKey);
        } catch (Exception ex) {
            // empty
        }
    }
}
