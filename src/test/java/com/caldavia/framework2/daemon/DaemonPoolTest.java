package com.caldavia.framework2.daemon;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class DaemonPoolTest {

    /**
     * A minimal task. ran drops to zero once doTask has run. getTimeout returns the fixed flag,
     * which the pool treats as expired.
     */
    static class Task extends DaemonBase {
        final CountDownLatch ran = new CountDownLatch(1);
        final boolean timeout;

        Task(String crontab, boolean timeout) {
            super(crontab);
            this.timeout = timeout;
        }

        protected void doTask() {
            ran.countDown();
        }

        public boolean getTimeout() {
            return timeout;
        }
    }

    /**
     * Calendar months are zero-based, hence month - 1. clear() zeroes seconds and milliseconds, so
     * at(2024, 1, 1, 9, 30) is exactly 09:30:00.000 local time.
     */
    static long at(int year, int month, int day, int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, min);
        return c.getTimeInMillis();
    }

    @Test
    void crontabDecidesOnSchedule() {
        // 2024-01-01 is a Monday, 2024-01-06 a Saturday, 2024-01-07 a Sunday
        Task office = new Task("0,30 9-17 * * 1-5", false);
        assertTrue(office.onSchedule(at(2024, 1, 1, 9, 30)));
        assertTrue(office.onSchedule(at(2024, 1, 5, 17, 0)));
        assertFalse(office.onSchedule(at(2024, 1, 1, 9, 15)));
        assertFalse(office.onSchedule(at(2024, 1, 1, 18, 0)));
        assertFalse(office.onSchedule(at(2024, 1, 6, 9, 30)));
        Task sunday = new Task("* * * * 0", false);
        assertTrue(sunday.onSchedule(at(2024, 1, 7, 23, 59)));
        assertFalse(sunday.onSchedule(at(2024, 1, 1, 0, 0)));
        Task yearly = new Task("5 0 1 1 *", false);
        assertTrue(yearly.onSchedule(at(2025, 1, 1, 0, 5)));
        assertFalse(yearly.onSchedule(at(2025, 2, 1, 0, 5)));
        // A crontab with fewer fields leaves the rest unrestricted: "15" matches minute 15 of any
        // hour and day.
        Task minuteOnly = new Task("15", false);
        assertTrue(minuteOnly.onSchedule(at(2024, 3, 9, 4, 15)));
        assertFalse(minuteOnly.onSchedule(at(2024, 3, 9, 4, 16)));
        // Extra spaces and tabs between fields, and around them, do not change the result.
        Task spaced = new Task("  0,30  9-17 * *\t1-5 ", false);
        assertTrue(spaced.onSchedule(at(2024, 1, 1, 9, 30)));
        assertFalse(spaced.onSchedule(at(2024, 1, 6, 9, 30)));
        // An empty crontab matches every minute, while the no-argument constructor below matches
        // none.
        assertTrue(new Task("", false).onSchedule(at(2024, 1, 1, 9, 31)));
        assertFalse(new DaemonBase() {
            protected void doTask() {
            }
        }.onSchedule(at(2024, 1, 1, 9, 30)));
    }

    @Test
    void poolStartsTheTasksDueOnTheNextMinute() throws Exception {
        // Start and stop only to set lastTime to the current minute. The tick is run by hand
        // below, so the timer is not needed.
        DaemonPool.start(true);
        DaemonPool.stop();
        // start() sets the last tick to this minute; the pool's tick checks the next one
        Field last = DaemonPool.class.getDeclaredField("lastTime");
        last.setAccessible(true);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis((Long) last.get(null) + 60000);
        int minute = next.get(Calendar.MINUTE);
        Task due = new Task(minute + " * * * *", false);
        // The % 60 keeps the minute in 0..59; minute 59 gives 0.
        Task notDue = new Task((minute + 1) % 60 + " * * * *", false);
        Task expired = new Task("* * * * *", true);
        try {
            DaemonPool.add("dpt.due", due);
            DaemonPool.add("dpt.notDue", notDue);
            DaemonPool.add("dpt.expired", expired);
            // getNewTask returns the TimerTask the pool schedules. Running it once stands for a
            // single tick.
            Method tick = DaemonPool.class.getDeclaredMethod("getNewTask");
            tick.setAccessible(true);
            ((TimerTask) tick.invoke(null)).run();
            // A due task may run on another thread, so the check waits on the latch with a bound.
            assertTrue(due.ran.await(5, TimeUnit.SECONDS));
            assertFalse(DaemonPool.has("dpt.expired"));
            assertSame(notDue, DaemonPool.get("dpt.notDue"));
            assertFalse(notDue.ran.await(100, TimeUnit.MILLISECONDS));
            // Although "* * * * *" matches every minute, the expired task is dropped from the pool
            // without running.
            assertEquals(1, expired.ran.getCount());
        } finally {
            // The pool is static, so entries are removed to keep them out of other tests.
            DaemonPool.remove("dpt.due");
            DaemonPool.remove("dpt.notDue");
            DaemonPool.remove("dpt.expired");
        }
    }
}
