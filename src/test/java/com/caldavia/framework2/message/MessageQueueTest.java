/*
 * Tests long polling. listen returns the messages newer than a timestamp and nano pair, or waits
 * up to a timeout in milliseconds for one to arrive. MessageStatus keeps a single current value,
 * and its listen returns it when newer or null at timeout. count reports how many listeners are
 * waiting.
 */
package com.caldavia.framework2.message;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;
import org.junit.jupiter.api.Test;

class MessageQueueTest {

    /**
     * Polls up to 250 × 20 ms, about 5 seconds, so the add below runs only once the listener is
     * blocked and the waiting path is really tested.
     */
    static void awaitListener(IntSupplier count) throws InterruptedException {
        for (int i = 0; i < 250 && count.getAsInt() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, count.getAsInt());
    }

    @Test
    void listenReturnsNewerMessagesAsSoonAsOneIsAdded() throws Exception {
        MessageQueue<MessageObj> q = new MessageQueue<>();
        MessageObj m1 = new MessageObj();
        q.add(m1);
        // Passing m1's own time asks only for messages after m1.
        CompletableFuture<List<MessageObj>> f = CompletableFuture.supplyAsync(() -> q.listen(m1.timestamp(), m1.timenano(), 10000));
        awaitListener(q::count);
        MessageObj m2 = new MessageObj();
        q.add(m2);
        assertEquals(List.of(m2), f.get(5, TimeUnit.SECONDS));
        // A listener that has returned no longer counts.
        assertEquals(0, q.count());

        // Time 0 returns every message held, in the order added.
        assertEquals(List.of(m1, m2), q.listen(0, 0, 10000));
        long start = System.nanoTime();
        assertEquals(List.of(), q.listen(m2.timestamp(), m2.timenano(), 200));
        // An empty result comes only after the wait; 150 ms leaves slack below the 200 ms timeout.
        assertTrue(System.nanoTime() - start >= 150_000_000L);
        q.clear();
        assertEquals(List.of(), q.listen(0, 0, 10));
    }

    @Test
    void expiredMessagesAreDroppedOnAdd() throws Exception {
        MessageQueue<MessageObj> q = new MessageQueue<>(1000, 1000);
        q.add(new MessageObj());
        // With these settings the message, 1100 ms old, is removed when the next add runs, so
        // listening from zero returns only m2.
        Thread.sleep(1100);
        MessageObj m2 = new MessageObj();
        q.add(m2);
        assertEquals(List.of(m2), q.listen(0, 0, 10));
    }

    @Test
    void statusListenReturnsTheNewerStatusOrNullAtTimeout() throws Exception {
        MessageObj m1 = new MessageObj();
        MessageStatus<MessageObj> s = new MessageStatus<>(m1);
        // Time 0 is older than any value, so the current status returns at once.
        assertSame(m1, s.listen(0, 0, 10000));
        CompletableFuture<MessageObj> f = CompletableFuture.supplyAsync(() -> s.listen(m1.timestamp(), m1.timenano(), 10000));
        awaitListener(s::count);
        MessageObj m2 = new MessageObj();
        s.update(m2);
        assertSame(m2, f.get(5, TimeUnit.SECONDS));
        assertSame(m2, s.get());
        long start = System.nanoTime();
        assertNull(s.listen(m2.timestamp(), m2.timenano(), 200));
        assertTrue(System.nanoTime() - start >= 150_000_000L);
        // A status with no value returns null even for time 0.
        assertNull(new MessageStatus<>().listen(0, 0, 10));
    }
}
