/*
 * Keeps one DBConn per name in a process-wide map, synchronizing on the map so that init, destroy
 * and lookups from different threads do not interleave. init must run for a name before getConn,
 * getNewConn or getNewStat; otherwise they throw DBException. getConn hands out the shared stored
 * instance, while getNewConn and getNewStat ask it for getClone and getNewDBStat.
 */
package com.caldavia.framework2.database;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBPool {

    private static final HashMap<String, DBConn> pool = new HashMap<String, DBConn>();

    public static boolean has(String name) {
        synchronized (pool) {
            return pool.containsKey(name);
        }
    }

    public static boolean init(String dbName, String dbUrl) {
        return init(dbName, dbUrl, null, null, true);
    }

    public static boolean init(String dbName, String dbUrl, boolean overwrite) {
        return init(dbName, dbUrl, null, null, overwrite);
    }

    public static boolean init(String dbName, String dbUrl, String dbUser, String dbPasswd) {
        return init(dbName, dbUrl, dbUser, dbPasswd, true);
    }

    /**
     * The new DBConn is built before the old entry is destroyed, so if the constructor fails, any
     * existing connection stays in place and false is returned after logging. The shorter
     * overloads pass overwrite=true.
     */
    public static boolean init(String dbName, String dbUrl, String dbUser, String dbPasswd, boolean overwrite) {
        synchronized (pool) {
            if (pool.containsKey(dbName)) {
                if (!overwrite) {
                    return false;
                }
            }
            try {
                DBConn conn = new DBConn(dbUrl, dbUser, dbPasswd);
                // destroy locks pool again; Java monitors are reentrant, so this does not block.
                destroy(dbName);
                pool.put(dbName, conn);
                return true;
            } catch (DBException ex) {
                Logger.getLogger(DBPool.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
    }
    public static boolean destroy(String name) {
        synchronized (pool) {
            if (pool.containsKey(name)) {
                DBConn.close(pool.remove(name));
                return true;
            } else {
                return false;
            }
        }
    }

    public static DBConn getConn(String dbName) throws DBException {
        synchronized (pool) {
            if (pool.containsKey(dbName)) {
                return pool.get(dbName);
            } else {
                throw new DBException("Database config not init");
            }
        }
    }
    public static DBConn getNewConn(String dbName) throws DBException {
        return getConn(dbName).getClone();
    }
    public static DBStat getNewStat(String dbName) throws DBException {
        return getConn(dbName).getNewDBStat();
    }
}
