/*
 * Holds a single latest message object and lets threads block until one newer than a given
 * (timestamp, nanotimestamp) pair is present. update stores the object as given and wakes every
 * thread waiting on this monitor. listen waits up to timeout milliseconds only when the held
 * message is null or not newer, and afterwards returns it only if it is newer, otherwise null.
 */
package com.caldavia.framework2.message;

import java.util.concurrent.atomic.AtomicInteger;

public class MessageStatus<CO extends MessageObj> {

    // storage for the message object
    private CO msg;
    // counter for all listening threads
    private final AtomicInteger counter;
    
    public MessageStatus() {
        this.counter = new AtomicInteger(0);
        this.msg = null;
    }

    public MessageStatus(CO initMsg) {
        this.counter = new AtomicInteger(0);
        this.msg = initMsg;
    }

    public void update(CO newMsg) {
        synchronized (this) {
            this.msg = newMsg;
            this.notifyAll();
        }
    }

    public CO get() {
        synchronized (this) {
            return this.msg;
        }
    }

    public CO listen(long timestamp, long timenano, long timeout) {
        CO newObj;
        synchronized (this) {
            if (this.msg == null || !this.msg.after(timestamp, timenano)) {
                // counter counts threads inside wait, which count reports.
                this.counter.incrementAndGet();
                try {
                    this.wait(timeout);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                } finally {
                    this.counter.decrementAndGet();
                }
            }
            // Checked again because the wait can end by timeout or interruption without any newer
            // message.
            if (this.msg != null && this.msg.after(timestamp, timenano)) {
                newObj = msg;
            } else {
                newObj = null;
            }
        }
        return newObj;
    }

    public int count() {
        return this.counter.get();
    }

}
