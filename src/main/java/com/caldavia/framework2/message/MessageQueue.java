package com.caldavia.framework2.message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class MessageQueue<CO extends MessageObj> {

    // default timeout for stored send message object in the queue
    private static final long DEFAULT_TIMEOUT = 5 * 60 * 1000,
    // min timeout for stored send message object in the queue
            MIN_TIMEOUT = 1 * 1000,
    // default delta for removing time out message object from the queue
            DEFAULT_DT = 1 * 60 * 1000,
    // min delta for removing time out message object from the queue
            MIN_DT = 1 * 1000;

    // the queue to store all the send messages
    private final ArrayList<CO> list;

    // counter for all listening threads
    private final AtomicInteger counter;
    // last remove time for mechanism to not remove every time when add message
    private final AtomicLong last;

    // timeout for stored send message object in the queue
    private final long timeout,
    // delta for removing time out message object from the queue
            dt;

    public MessageQueue() {
        this.list = new ArrayList<>();
        this.counter = new AtomicInteger(0);
        this.last = new AtomicLong(System.currentTimeMillis());
        this.timeout = DEFAULT_TIMEOUT;
        this.dt = DEFAULT_DT;
    }

    public MessageQueue(long expiry) {
        this.list = new ArrayList<>();
        this.counter = new AtomicInteger(0);
        this.last = new AtomicLong(System.currentTimeMillis());
        // Values under 1000 ms are raised, e.g. 200 becomes 1000. The sweep delta stays 60000.
        this.timeout = Math.max(expiry, MIN_TIMEOUT);
        this.dt = DEFAULT_DT;
    }

    public MessageQueue(long timeout, long dt) {
        this.list = new ArrayList<>();
        this.counter = new AtomicInteger(0);
        this.last = new AtomicLong(System.currentTimeMillis());
        this.timeout = Math.max(timeout, MIN_TIMEOUT);
        this.dt = Math.max(dt, MIN_DT);
    }

    public void clear() {
        synchronized (this) {
            this.list.clear();
        }
    }

    public void remove() {
        synchronized (this) {
            long now = System.currentTimeMillis(), old = this.last.get();
            // The sweep runs at most once per dt. Its cutoff is now - timeout; for example, now
            // 1000000 with timeout 300000 gives 700000.
            if (old + this.dt < now && this.last.compareAndSet(old, now)) {
                Iterator<CO> iterator = this.list.iterator();
                while (iterator.hasNext()) {
                    CO msg = iterator.next();
                    if (msg.before(now - this.timeout, 0)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void add(CO newMsg) {
        synchronized (this) {
            this.remove();
            if (newMsg != null) {
                newMsg.update();
                // listen scans from the tail and stops at the first message that is not after the
                // given time, so messages must be appended in the order after() compares.
                this.list.add(newMsg);
                // Wakes every thread waiting in listen, not just one.
                this.notifyAll();
            }
        }
    }

    public ArrayList<CO> listen(long timestamp, long timenano, long timeout) {
        ArrayList<CO> result = new ArrayList<>();
        synchronized (this) {
            this.remove();
            // Because the list is ordered, checking only the last message tells whether anything
            // newer exists.
            if (this.list.isEmpty() || !this.list.get(this.list.size() - 1).after(timestamp, timenano)) {
                this.counter.incrementAndGet();
                try {
                    // Waits once, with no loop. A timeout, notify or spurious wakeup may all
                    // return an empty result, and 0 waits until notified.
                    this.wait(timeout);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag but still collects whatever messages are
                    // present.
                    Thread.currentThread().interrupt();
                } finally {
                    // The counter thus reflects only threads currently waiting.
                    this.counter.decrementAndGet();
                }
            }
            for (int i = this.list.size() - 1; i >= 0; i--) {
                CO msg = this.list.get(i);
                if (msg.after(timestamp, timenano)) {
                    // Inserting at index 0 keeps the result oldest-first.
                    result.add(0, msg);
                } else {
                    break;
                }
            }
        }
        return result;
    }

    public int count() {
        return this.counter.get();
    }
    
}
