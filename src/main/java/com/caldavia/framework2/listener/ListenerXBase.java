/*
 * Base for named message handlers: send runs the subclass's receive on the calling thread and
 * returns its DataObj, while doSend starts a new thread per message that runs receive and then, if
 * one is given, the callback with the result. accept is declared for subclasses to decide whether
 * a message is theirs.
 */
package com.caldavia.framework2.listener;

import com.caldavia.framework2.data.DataObj;

public abstract class ListenerXBase {

    private final String name;

    private class ListenerXRunnable implements Runnable {

        private final String fromName;
        private final String toName;
        private final String cmd;
        private final DataObj param;
        private final ListenerXCallback cb;

        public ListenerXRunnable(String fromName, String toName, String cmd, DataObj param) {
            this.fromName = fromName;
            this.toName = toName;
            this.cmd = cmd;
            this.param = param;
            this.cb = null;
        }

        public ListenerXRunnable(String fromName, String toName, String cmd, DataObj param, ListenerXCallback cb) {
            this.fromName = fromName;
            this.toName = toName;
            this.cmd = cmd;
            this.param = param;
            this.cb = cb;
        }

        @Override
        public void run() {
            DataObj result = receive(fromName, toName, cmd, param);
            if (cb != null) {
                // The callback receives this listener's name as fromName, not the sender name
                // passed to doSend.
                cb.callback(getName(), toName, cmd, param, result);
            }
        }

    }

    public interface ListenerXCallback {

        public void callback(String fromName, String toName, String cmd, DataObj param, DataObj result);
    }

    public ListenerXBase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected DataObj send(String fromName, String toName, String cmd, DataObj param) {
        return receive(fromName, toName, cmd, param);
    }

    protected void doSend(String fromName, String toName, String cmd, DataObj param) {
        doSend(fromName, toName, cmd, param, null);
    }

    protected void doSend(String fromName, String toName, String cmd, DataObj param, ListenerXCallback callback) {
        // Every doSend creates a fresh thread, and an exception from receive or the callback ends
        // that thread without reaching the caller.
        new Thread(new ListenerXRunnable(fromName, toName, cmd, param, callback)).start();
    }

    protected abstract DataObj receive(String fromName, String toName, String cmd, DataObj param);

    protected abstract boolean accept(String fromName, String toName, String cmd);
}
