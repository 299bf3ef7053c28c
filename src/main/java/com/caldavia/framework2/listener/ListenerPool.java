/*
 * Typed facade over ListenerXPool for listeners that exchange plain strings: lookups and removals
 * go to the same shared name-keyed pool but report only entries that are ListenerBase instances,
 * returning null otherwise. Outgoing string parameters are wrapped in a DataObj under
 * ListenerBase.NAME_BASIC, and replies are read back from that same key. Because the pool is
 * shared, a non-ListenerBase listener still occupies its name here even though has and get report
 * it as absent.
 */
package com.caldavia.framework2.listener;

import com.caldavia.framework2.data.DataObj;

import java.util.ArrayList;

public class ListenerPool {

    public static boolean has(String name) {
        ListenerXBase listener = ListenerXPool.get(name);
        return listener != null && listener instanceof ListenerBase;
    }

    public static boolean has(ListenerBase listener) {
        ListenerXBase pooled = ListenerXPool.get(listener.getName());
        return pooled != null && pooled instanceof ListenerBase;
    }

    /**
     * The new listener replaces whatever was stored under its name, even a non-ListenerBase entry;
     * in that case the replacement still happens but null is returned.
     */
    public static ListenerBase add(ListenerBase listener) {
        ListenerXBase previous = ListenerXPool.add(listener);
        if (previous != null && previous instanceof ListenerBase) {
            return (ListenerBase) previous;
        } else {
            return null;
        }
    }

    public static ListenerBase remove(String name) {
        ListenerXBase listener = ListenerXPool.remove(name);
        if (listener != null && listener instanceof ListenerBase) {
            return (ListenerBase) listener;
        } else {
            return null;
        }
    }

    public static ListenerBase remove(ListenerBase listener) {
        ListenerXBase removed = ListenerXPool.remove(listener.getName());
        if (removed != null && removed instanceof ListenerBase) {
            return (ListenerBase) removed;
        } else {
            return null;
        }
    }

    public static ListenerBase get(String name) {
        ListenerXBase listener = ListenerXPool.get(name);
        if (listener != null && listener instanceof ListenerBase) {
            return (ListenerBase) listener;
        } else {
            return null;
        }
    }

    /**
     * Sends synchronously to every matching listener and returns one string per reply, in the
     * pool's iteration order, which a HashMap does not fix; an entry is null when a reply has no
     * NAME_BASIC value.
     */
    public static String[] call(String fromName, String toName, String cmd, String param) {
        DataObj sendObj = new DataObj();
        sendObj.put(ListenerBase.NAME_BASIC, param);
        DataObj[] dataObjs = ListenerXPool.call(fromName, toName, cmd, sendObj);
        ArrayList<String> results = new ArrayList<>();
        for (DataObj dataObj : dataObjs) {
            results.add(dataObj.getString(ListenerBase.NAME_BASIC, null));
        }
        return results.toArray(new String[results.size()]);
    }

    /**
     * Returns how many listeners were sent to, not how many replies arrived. The adapter unwraps
     * the DataObj param and result back to their NAME_BASIC strings, passing null through when
     * either DataObj or the key is missing.
     */
    public static int doCall(String fromName, String toName, String cmd, String param, ListenerBase.ListenerCallback callback) {
        DataObj sendObj = new DataObj().put(ListenerBase.NAME_BASIC, param);
        return ListenerXPool.doCall(fromName, toName, cmd,sendObj , new ListenerXBase.ListenerXCallback() {
            @Override
            public void callback(String fromName, String toName, String cmd, DataObj param, DataObj result) {
                String paramStr = null;
                if(param!=null){
                    paramStr = param.getString(ListenerBase.NAME_BASIC, null);
                }
                String resultStr = null;
                if(result!=null){
                    resultStr = result.getString(ListenerBase.NAME_BASIC, null);
                }
                callback.callback(fromName, toName, cmd, paramStr, resultStr);
            }
        });
    }

}
