/*
 * Checks that a memcached-backed connection and the in-process MemJava fallback behave alike for
 * set, get, refresh, del, expiry and flush. init registers a named config; getConn returns one
 * shared connection per name, and a name with no config gets MemJava. After destroy the name loses
 * its config and falls back to MemJava. The test needs a memcached server listening locally.
 */
package com.caldavia.framework2.memcache;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class MemPoolTest {

    /**
     * The prefix keeps these keys apart from any other keys on the shared server.
     */
    static final String K = "MemPoolTest:";

    @Test
    void memcachedAndTheInProcessFallbackAnswerTheSameCalls() throws Exception {
        assertTrue(MemPool.init("memPoolTest", "127.0.0.1:11211"));
        // A second init of a name already set up is refused when the extra flag is false.
        assertFalse(MemPool.init("memPoolTest", "127.0.0.1:11211", false));
        MemConn mem = MemPool.getConn("memPoolTest");
        MemConn java = MemPool.getConn("memPoolTest-no-init");
        assertInstanceOf(MemClient.class, mem);
        assertInstanceOf(MemJava.class, java);
        assertSame(mem, MemPool.getConn("memPoolTest"));
        for (MemConn conn : List.of(mem, java)) {
            // short lives 2 seconds; kept is set twice, so the later value wins, then refreshed to
            // 60 seconds; gone is deleted, so its refresh has nothing to extend.
            conn.set(K + "short", "短", 2).set(K + "kept", "old", 2).set(K + "kept", "kept", 2).refresh(K + "kept", 60)
                    .set(K + "gone", "x", 60).del(K + "gone").refresh(K + "gone", 60);
            assertEquals("短", conn.get(K + "short"));
            assertEquals("kept", conn.get(K + "kept"));
            assertNull(conn.get(K + "gone"));
            assertTrue(conn.isAlive());
        }
        // a value set on one memcached connection is read on another
        MemConn other = MemPool.getNewConn("memPoolTest");
        assertNotSame(mem, other);
        assertEquals("短", other.get(K + "short"));

        // After 3 seconds the 2-second key has expired, while the refreshed one remains; flush
        // returns the connection and empties it.
        Thread.sleep(3000);
        for (MemConn conn : List.of(other, java)) {
            assertNull(conn.get(K + "short"));
            assertEquals("kept", conn.get(K + "kept"));
            assertNull(conn.flush().get(K + "kept"));
        }

        other.close();
        assertFalse(other.isAlive());
        MemPool.destroy("memPoolTest");
        // destroy also closes the shared connection handed out earlier.
        assertFalse(mem.isAlive());
        assertFalse(MemPool.has("memPoolTest"));
        // without its config the name falls back to MemJava
        assertInstanceOf(MemJava.class, MemPool.getConn("memPoolTest"));
        MemPool.destroy("memPoolTest");
        MemPool.destroy("memPoolTest-no-init");
    }
}
