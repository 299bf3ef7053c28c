/*
 * Checks four bounded containers: a FIFO queue, a double-ended queue, a LIFO stack and a
 * fixed-size ring. Each container rejects null. The queue, deque and stack refuse a push once
 * their limit is reached, while the ring overwrites its oldest entry. A pop on an empty container
 * returns null rather than throwing.
 */
package com.caldavia.framework2.data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DataQueueTest {

    @Test
    void queuePopsInPushOrderWithinItsLimit() {
        // Starts with a and b and a limit of 3, so c fits and d is refused.
        DataQueue<String> q = new DataQueue<>(new String[] { "a", "b" }, 3);
        assertTrue(q.push("c"));
        assertFalse(q.push("d"));
        assertFalse(new DataQueue<String>().push(null));
        assertEquals("a", q.getFirst());
        assertEquals("c", q.getLast());
        assertEquals(1, q.indexOf("b"));
        assertEquals("b", q.get(1));
        // Index 3 is past the three stored items, so the result is null.
        assertNull(q.get(3));
        assertEquals("a", q.pop());
        assertEquals("b", q.pop());
        // Two pops free room, so d now fits behind c.
        assertTrue(q.push("d"));
        assertEquals("c", q.pop());
        assertEquals("d", q.pop());
        assertNull(q.pop());
        assertTrue(q.isEmpty());
        // init with four items over a limit of 3 reports false, yet the queue then holds 3 items.
        assertFalse(q.init(new String[] { "1", "2", "3", "4" }));
        assertEquals(3, q.size());
    }

    @Test
    void dequePushesAndPopsAtBothEnds() {
        // Capacity 3: after 2 at the tail, 1 at the head and 3 added at the tail by push, the
        // deque is full, so pushes at either end fail.
        DataDeque<Integer> d = new DataDeque<>(3);
        assertTrue(d.pushLast(2));
        assertTrue(d.pushFirst(1));
        assertTrue(d.push(3));
        assertFalse(d.pushFirst(0));
        assertFalse(d.pushLast(4));
        assertEquals(3, d.popLast());
        assertEquals(1, d.popFirst());
        assertEquals(2, d.pop());
        assertNull(d.popFirst());
        assertNull(d.popLast());
    }

    @Test
    void stackPopsLastPushedFirstWithinItsLimit() {
        // The initial array runs from bottom to top, so a is the bottom, c becomes the top, and
        // indexOf counts from the bottom.
        DataStack<String> s = new DataStack<>(new String[] { "a", "b" }, 3);
        assertTrue(s.push("c"));
        assertFalse(s.push("d"));
        assertFalse(s.push(null));
        assertEquals("a", s.getBottom());
        assertEquals("c", s.getTop());
        assertEquals(2, s.indexOf("c"));
        assertTrue(s.contains("b"));
        assertEquals("c", s.pop());
        assertEquals("b", s.pop());
        assertEquals("a", s.pop());
        assertNull(s.pop());
        assertNull(s.getTop());
    }

    @Test
    void ringOverwritesTheOldestWhenFull() {
        // Capacity is the array's length, 3 here.
        DataQueueCircular<Integer> r = new DataQueueCircular<>(new Integer[3]);
        for (int i = 1; i <= 3; i++) {
            assertTrue(r.push(i));
        }
        assertTrue(r.isFull());
        assertEquals(1, r.pop());
        // After one pop, 4 takes the free slot and 5 overwrites the oldest, 2, leaving 3, 4, 5.
        assertTrue(r.push(4));
        assertTrue(r.push(5));
        assertEquals(3, r.size());
        // get counts from the oldest entry, so index 0 is 3 and index 2 is 5; offset(4) likewise
        // gives 1.
        assertEquals(3, r.get(0));
        assertEquals(5, r.get(2));
        assertNull(r.get(3));
        assertEquals(1, r.offset(4));
        assertFalse(r.contains(2));
        assertFalse(r.push(null));
        assertEquals(3, r.pop());
        assertEquals(4, r.pop());
        assertEquals(5, r.pop());
        assertNull(r.pop());
        assertTrue(r.isEmpty());
        // A zero-length array has no room, so even the first push fails.
        assertFalse(new DataQueueCircular<>(new Integer[0]).push(1));
    }
}
