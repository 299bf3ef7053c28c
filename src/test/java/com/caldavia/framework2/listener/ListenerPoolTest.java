/*
 * Registers named listeners in the static ListenerPool (text Echo) and ListenerXPool (DataObj Sum)
 * and checks how calls are routed. With no target name, call reaches every listener whose accept
 * matches the command; with a target name it reaches that listener only if it accepts. doCall
 * returns how many listeners it reached and hands each answer to a callback. The pools outlive a
 * single test, so cleanUp removes the test names afterwards.
 */
package com.caldavia.framework2.listener;

import static org.junit.jupiter.api.Assertions.*;

import com.caldavia.framework2.data.DataObj;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ListenerPoolTest {

    /**
     * Answers with its own name, the caller and the parameter, and accepts only the one command
     * given at construction.
     */
    static class Echo extends ListenerBase {
        final String cmd;

        Echo(String name, String cmd) {
            super(name);
            this.cmd = cmd;
        }

        protected String receive(String fromName, String toName, String cmd, String param) {
            return getName() + ":" + fromName + ":" + param;
        }

        protected boolean accept(String fromName, String toName, String cmd) {
            return this.cmd.equals(cmd);
        }
    }

    /**
     * Adds parameters a and b, counting a missing one as 0.
     */
    static class Sum extends ListenerXBase {
        Sum() {
            super("lpt.sum");
        }

        protected DataObj receive(String fromName, String toName, String cmd, DataObj param) {
            return new DataObj().put("sum", param.getInt("a", 0) + param.getInt("b", 0));
        }

        protected boolean accept(String fromName, String toName, String cmd) {
            return "add".equals(cmd);
        }
    }

    @AfterEach
    void cleanUp() {
        // All four names are passed to ListenerXPool.remove after every test.
        for (String name : new String[] { "lpt.a", "lpt.b", "lpt.c", "lpt.sum" }) {
            ListenerXPool.remove(name);
        }
    }

    /**
     * Sorting first lets the comparisons ignore the order in which listener answers arrive.
     */
    static List<String> sorted(String... values) {
        Arrays.sort(values);
        return List.of(values);
    }

    @Test
    void callReachesTheAcceptingListeners() {
        // add returns null for a name not yet registered.
        assertNull(ListenerPool.add(new Echo("lpt.a", "echo")));
        ListenerPool.add(new Echo("lpt.b", "echo"));
        ListenerPool.add(new Echo("lpt.c", "other"));
        // Without a target both echo listeners answer; lpt.c accepts only "other" and is skipped.
        assertEquals(sorted("lpt.a:me:hi", "lpt.b:me:hi"), sorted(ListenerPool.call("me", null, "echo", "hi")));
        assertEquals(List.of("lpt.b:me:x"), List.of(ListenerPool.call("me", "lpt.b", "echo", "x")));
        // A target that does not accept the command, or a command nobody accepts, gives an empty
        // array rather than null.
        assertEquals(0, ListenerPool.call("me", "lpt.c", "echo", "x").length);
        assertEquals(0, ListenerPool.call("me", null, "none", "x").length);

        ListenerXPool.add(new Sum());
        // 2 + 3 = 5, from the one Sum listener.
        DataObj[] sums = ListenerXPool.call("me", null, "add", new DataObj().put("a", 2).put("b", 3));
        assertEquals(1, sums.length);
        assertEquals(5, sums[0].getInt("sum", 0));
        assertTrue(ListenerXPool.has("lpt.sum"));
        // Sum was added to ListenerXPool only, so ListenerPool neither has nor returns it.
        assertFalse(ListenerPool.has("lpt.sum"));
        assertNull(ListenerPool.get("lpt.sum"));
        assertNotNull(ListenerPool.remove("lpt.c"));
        assertFalse(ListenerPool.has("lpt.c"));
    }

    @Test
    void doCallAnswersThroughTheCallback() throws Exception {
        ListenerPool.add(new Echo("lpt.a", "echo"));
        ListenerPool.add(new Echo("lpt.b", "echo"));
        ListenerXPool.add(new Sum());
        CountDownLatch done = new CountDownLatch(3);
        ConcurrentLinkedQueue<String> answers = new ConcurrentLinkedQueue<>();
        // The return value counts the listeners reached, 2 here; answers may come after doCall
        // returns, so a latch set to 3 (two echoes plus one sum) and a concurrent queue collect
        // them.
        assertEquals(2, ListenerPool.doCall("me", null, "echo", "hi", (from, to, cmd, param, result) -> {
            answers.add(from + "=" + param + "=" + result);
            done.countDown();
        }));
        // Only b is set, so the sum is 1 + 0 = 1.
        assertEquals(1, ListenerXPool.doCall("me", "lpt.sum", "add", new DataObj().put("a", 1), (from, to, cmd, param, result) -> {
            answers.add(from + "=" + result.getInt("sum", -1));
            done.countDown();
        }));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(sorted("lpt.a=hi=lpt.a:me:hi", "lpt.b=hi=lpt.b:me:hi", "lpt.sum=1"), sorted(answers.toArray(new String[0])));
    }
}
