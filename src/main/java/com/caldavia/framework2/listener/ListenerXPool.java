/*
 * Process-wide registry of listeners keyed by name, with a single instance per name, backed by one
 * static HashMap that every access locks on. Dispatch first collects the matching listeners under
 * the lock, then sends to that snapshot after releasing it, either synchronously collecting
 * replies or asynchronously through a callback.
 */
package com.caldavia.framework2.listener;

import com.caldavia.framework2.data.DataObj;

import java.util.ArrayList;
import java.util.HashMap;

public class ListenerXPool {

    private static final HashMap<String, ListenerXBase> pool = new HashMap<>();

    public static boolean has(String name) {
        synchronized (pool) {
            return pool.containsKey(name);
        }
    }

    public static boolean has(ListenerXBase listener) {
        return has(listener.getName());
    }

    public static ListenerXBase add(ListenerXBase listener) {
        synchronized (pool) {
            return pool.put(listener.getName(), listener);
        }
    }

    public static ListenerXBase remove(String name) {
        synchronized (pool) {
            return pool.remove(name);
        }
    }

    public static ListenerXBase remove(ListenerXBase listener) {
        return remove(listener.getName());
    }

    public static ListenerXBase get(String name) {
        synchronized (pool) {
            return pool.get(name);
        }
    }

    /**
     * A null toName broadcasts to every listener whose accept agrees; otherwise only listeners
     * whose current getName equals toName are considered. The copy lets sends run outside the
     * lock, so a listener that adds or removes entries during a send cannot disturb the HashMap
     * iteration.
     */
    private static ArrayList<ListenerXBase> getListeners(String fromName, String toName, String cmd) {
        ArrayList<ListenerXBase> listeners = new ArrayList<>();
        synchronized (pool) {
            for (ListenerXBase listener : pool.values()) {
                if ((toName == null || toName.equals(listener.getName())) && listener.accept(fromName, toName, cmd)) {
                    listeners.add(listener);
                }
            }
        }
        return listeners;
    }

    public static DataObj[] call(String fromName, String toName, String cmd, DataObj param) {
        ArrayList<ListenerXBase> listeners = getListeners(fromName, toName, cmd);
        ArrayList<DataObj> results = new ArrayList<>();
        for (ListenerXBase listener : listeners) {
            results.add(listener.send(fromName, toName, cmd, param));
        }
        return results.toArray(new DataObj[results.size()]);
    }

    /**
     * The returned count is the number of listeners doSend was invoked on; when or whether each
     * calls the callback is up to the listener.
     */
    public static int doCall(String fromName, String toName, String cmd, DataObj param, ListenerXBase.ListenerXCallback callback) {
        ArrayList<ListenerXBase> listeners = getListeners(fromName, toName, cmd);
        for (ListenerXBase listener : listeners) {
            listener.doSend(fromName, toName, cmd, param, callback);
        }
        return listeners.size();
    }

}
