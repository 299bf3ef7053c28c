/*
 * Checks DBResult, the row cursor that DBHelper queries return, for each statement DBCase.each
 * supplies. Three rows are inserted, then every getter is read both by column name and by 1-based
 * index, with and without a default. Row 3 has a NULL n, so it exercises the default overloads,
 * while rows 1 and 2 cover plain reads and moving between rows. Moving backwards is only tried
 * where the statement type is not 5.
 */
package com.caldavia.framework2.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class DBResultTest extends DBCase {

    static final String T = "db_res";

    @Test
    void movesThroughRowsAndReadsEveryType() throws Exception {
        // The column indexes used below follow this order: id 1, s 2, n 3, f 4, dt 5, ts 6.
        each(T, "CREATE TABLE db_res(id INT, s VARCHAR(20), n BIGINT, f DOUBLE, dt DATE, ts {ts})", (s, type) -> {
            Timestamp ts = Timestamp.valueOf("2024-05-06 07:08:09");
            for (int id = 1; id <= 3; id++) {
                // Row id gets n = 10*id, so rows 1 and 2 hold 10 and 20, and row 3 stores NULL for
                // n.
                DBHelper.insert(s, T, new DBValPair[] { new DBValPair("id", id), new DBValPair("s", "s" + id),
                    new DBValPair("n", id == 3 ? null : 10L * id), new DBValPair("f", 1.25), new DBValPair("dt", Date.valueOf("2024-05-06")),
                    new DBValPair("ts", ts) });
            }
            // The row-number and value checks that follow need the rows back in id order.
            DBResult r = DBHelper.query(s, T, null, null, null, "id");
            assertTrue(r.next());
            assertEquals(1, r.getRow());
            // n is 10 on row 1, so the boolean read is true (non-zero) and the byte and short
            // reads both give 10.
            assertTrue(r.getBoolean("n"));
            assertTrue(r.getBoolean(3));
            assertEquals((byte) 10, r.getByte("n"));
            assertEquals((byte) 10, r.getByte(3));
            assertEquals((short) 10, r.getShort("n"));
            assertEquals((short) 10, r.getShort(3));
            assertEquals(1, r.getInt("id"));
            assertEquals(1, r.getInt(1));
            assertEquals(10L, r.getLong("n"));
            assertEquals(10L, r.getLong(3));
            // 1.25 is 5/4, which float and double both hold exactly, so these compare without a
            // tolerance.
            assertEquals(1.25f, r.getFloat("f"));
            assertEquals(1.25f, r.getFloat(4));
            assertEquals(1.25, r.getDouble("f"));
            assertEquals(1.25, r.getDouble(4));
            assertEquals("s1", r.getString("s"));
            assertEquals("s1", r.getString(2));
            assertEquals("s1", r.getObject("s").toString());
            assertEquals("s1", r.getObject(2).toString());
            // The character stream gives the whole VARCHAR value as a single line.
            assertEquals("s1", new BufferedReader(r.getCharacterStream("s")).readLine());
            assertEquals("s1", new BufferedReader(r.getCharacterStream(2)).readLine());
            assertEquals("2024-05-06", r.getDate("dt").toString());
            assertEquals("2024-05-06", r.getDate(5).toString());
            assertEquals(ts, r.getTimestamp("ts"));
            assertEquals(ts, r.getTimestamp(6));
            // Read from the timestamp column, getDate keeps the day 2024-05-06 and getTime keeps
            // 07:08:09.
            assertEquals("2024-05-06", r.getDate("ts").toString());
            assertEquals("07:08:09", r.getTime("ts").toString());
            assertEquals("07:08:09", r.getTime(6).toString());
            assertFalse(r.isNull("n"));
            assertFalse(r.isNull(3));

            assertTrue(r.next());
            // Row 2 has id 2, so the default 0 is not used.
            assertEquals(2, r.getInt("id", 0));
            if (type != 5) { // SQLite results only go forward
                assertTrue(r.last());
                assertEquals(3, r.getRow());
                assertTrue(r.first());
                assertEquals(1, r.getInt(1));
                // absolute takes a 1-based row number, so 3 lands on the last row.
                assertTrue(r.absolute(3));
            } else {
                // On the forward-only result, one more next reaches the third row.
                assertTrue(r.next());
            }
            assertEquals(3, r.getInt("id"));
            // NULL gives the default
            assertTrue(r.isNull("n"));
            assertTrue(r.isNull(3));
            // Without a default, a NULL reads as null from getObject.
            assertNull(r.getObject("n"));
            assertEquals("d", r.getObject("n", "d"));
            assertEquals("d", r.getObject(3, "d"));
            assertTrue(r.getBoolean("n", true));
            assertTrue(r.getBoolean(3, true));
            assertEquals((byte) 7, r.getByte("n", (byte) 7));
            assertEquals((byte) 7, r.getByte(3, (byte) 7));
            assertEquals((short) 7, r.getShort("n", (short) 7));
            assertEquals((short) 7, r.getShort(3, (short) 7));
            assertEquals(7, r.getInt("n", 7));
            assertEquals(7, r.getInt(3, 7));
            assertEquals(7L, r.getLong("n", 7L));
            assertEquals(7L, r.getLong(3, 7L));
            assertEquals(7f, r.getFloat("n", 7f));
            assertEquals(7f, r.getFloat(3, 7f));
            assertEquals(7.0, r.getDouble("n", 7.0));
            assertEquals(7.0, r.getDouble(3, 7.0));
            assertEquals("7", r.getString("n", "7"));
            assertEquals("7", r.getString(3, "7"));
            // a set value wins over the default
            assertEquals(Date.valueOf("2024-05-06"), r.getDate("dt", null));
            assertEquals(Date.valueOf("2024-05-06"), r.getDate(5, null));
            assertEquals(ts, r.getTimestamp("ts", null));
            assertEquals(ts, r.getTimestamp(6, null));
            assertEquals("07:08:09", r.getTime("ts", null).toString());
            assertEquals("07:08:09", r.getTime(6, null).toString());
            // getBytes on a text column gives the value's bytes, compared here with
            // String.getBytes in the platform charset.
            assertArrayEquals("s3".getBytes(), r.getBytes("s"));
            assertArrayEquals("s3".getBytes(), r.getBytes(2));
            assertEquals('s', r.getBinaryStream("s").read());
            assertEquals('s', r.getBinaryStream(2).read());
            // Only three rows exist, so a further next is false, but the result stays open until
            // close.
            assertFalse(r.next());
            assertFalse(r.isClosed());
            r.close();
            assertTrue(r.isClosed());
            if (type == 5) { // SQLite keeps a time of day as text, as CURRENT_TIME gives it
                // A literal '07:08:09' read through getTime gives the same time of day as the
                // timestamp column.
                r = DBHelper.fullQuery(s, "SELECT '07:08:09'");
                assertTrue(r.next());
                assertEquals("07:08:09", r.getTime(1).toString());
                r.close();
            }
        });
    }
}
