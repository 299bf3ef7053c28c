package com.caldavia.framework2.memcache;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static registry of named caches. Names with a stored config get a MemClient, and all others get
 * an in-process MemJava.
 */
public class MemPool {

    // configuration string of all memcache servers in form of 'ip:port ip:port ...'
    private static final HashMap<String, String> configs = new HashMap<>();
    // pool of all memcache clients of "name -> MemConn object" mapping
    private static final HashMap<String, MemConn> pool = new HashMap<>();

    /**
     * To check whether client 'name' is in the client pool
     * @param name name of the client
     * @return result of the checking
     */
    public static boolean has(String name) {
        synchronized (pool) {
            return pool.containsKey(name);
        }
    }

    /**
     * To initialize client 'name' with configuration 'configStr'
     * @param name name of the client
     * @param configStr configuration string of memcache servers
     * @return result of the operation
     */
    public static boolean init(String name, String configStr) {
        return init(name, configStr, true);
    }

    /**
     * To initialize client 'name' with configuration 'configStr'
     * @param name name of the client
     * @param configStr configuration string of memcache servers
     * @param overwrite whether an existing configuration may be replaced
     * @return result of the operation
     */
    public static boolean init(String name, String configStr, boolean overwrite) {
        synchronized (configs) {
            // With overwrite false, an existing config makes this return false and nothing
            // changes.
            if (configs.containsKey(name) && !overwrite) {
                return false;
            }
        }
        synchronized (pool) {
            // An already pooled client is closed and removed, and its config dropped, so the next
            // getConn builds one from the new config.
            if (pool.containsKey(name)) {
                destroy(name);
            }
        }
        // With a null configStr the name ends up with no config only if a client was pooled.
        // Otherwise any earlier config remains. Either way this returns true.
        if (configStr != null) {
            synchronized (configs) {
				configs.put(name, configStr);
			}
        }
        return true;
    }

    /**
     * To destroy client 'name'
     * @param name name of the client
     */
    public static void destroy(String name) {
        synchronized (configs) {
            if (configs.containsKey(name)) {
                configs.remove(name);
            }
        }
        synchronized (pool) {
            MemConn client = pool.get(name);
            if (client != null) {
                client.close();
                pool.remove(name);
            }
        }
    }

    /**
     * To get a new MemConn with the given name from pool
     * @param name name of the client
     * @return the new MemConn object, or null on error
     */
    public static MemConn getNewConn(String name) {
        boolean contains;
        synchronized (configs) {
            contains = configs.containsKey(name);
        }
        if (contains) {
            try {
                String config;
                synchronized (configs) {
                    config = configs.get(name);
                }
                // Every call opens a new connection that is not pooled. The caller must close it.
                return new MemClient(config);
            } catch (IOException ex) {
                Logger.getLogger(MemPool.class.getName()).log(Level.SEVERE, null, ex);
            }
            return null;
        }
        // An unconfigured name gets a fresh, empty, unshared map on each call.
        return new MemJava();
    }
    
    /**
     * To get the MemConn with the given name from pool
     * @param name name of the client
     * @return the fetched MemConn object
     */
    public static synchronized MemConn getConn(String name) {
        // The method lock on MemPool.class keeps two callers from both creating a client for one
        // name.
        boolean contains;
        synchronized (pool) {
            contains = pool.containsKey(name);
        }
        if (contains) {
            MemConn client;
            synchronized (pool) {
                client = pool.get(name);
            }
            return client;
        }
        MemConn client = getNewConn(name);
        // A failed connection is not cached, so later calls retry.
        if(client != null) {
            synchronized (pool) {
                pool.put(name, client);
            }
        }
        return client;
    }

}
