/*
 * Checks DBTransfer copying one table between databases. A four-column table is created and filled
 * on stats[0], copied row by row to stats[4], and then copied from there to stats[2] in batches of
 * two. A Recorder listener logs every callback in order, so the expected lists fix the sequence of
 * status, total and progress events. A copy from a source that lacks the table checks the failure
 * status.
 */
package com.caldavia.framework2.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.caldavia.framework2.database.DBCreator.DBColumn;
import com.caldavia.framework2.database.DBCreator.DBColumn.DateTime;
import com.caldavia.framework2.database.DBCreator.DBColumn.Numeric;
import com.caldavia.framework2.database.DBCreator.DBColumn.Text;
import com.caldavia.framework2.database.DBCreator.DBTable;

class DBTransferTest extends DBCase {

    /**
     * Statuses go in as Integer, progress as Long and the total as text, so the lists below can
     * tell the three apart.
     */
    static class Recorder extends DBTransfer.Listener {
        final List<Object> events = new ArrayList<>();

        @Override
        public void updateTotal(long total) {
            events.add("total " + total);
        }

        @Override
        public void updateProgress(long progress) {
            events.add(progress);
        }

        @Override
        public void updateStatus(int status) {
            events.add(status);
        }

        @Override
        public void solveException(Exception ex) {
            events.add(ex.toString());
        }
    }

    @Test
    void copiesTableRowByRowAndInBatches() throws Exception {
        DBTable t = new DBTable("db_tr");
        t.addColumn(new DBColumn("id", new Numeric.INT()));
        t.addColumn(new DBColumn("name", new Text.VARCHAR(20)));
        t.addColumn(new DBColumn("price", new Numeric.DOUBLE()));
        t.addColumn(new DBColumn("at", new DateTime.DATETIME()));
        Timestamp at = Timestamp.valueOf("2024-01-02 03:04:05");
        DBStat my = stats[0], ora = stats[2], lite = stats[4];
        try {
            for (DBStat s : new DBStat[] { my, ora, lite }) {
                s.execute("DROP TABLE IF EXISTS db_tr");
            }
            my.execute(DBCreator.getCreateTableSql(my, t));
            // id and name list three values while price and at list one each; the counts below
            // show that the single values fill all three rows.
            DBHelper.insert(my, t.name, new DBMulValPair[] { new DBMulValPair("id").addVal(1).addVal(1).addVal(2),
                new DBMulValPair("name").addVal("a").addVal("a").addVal("b"), new DBMulValPair("price").addVal(1.5),
                new DBMulValPair("at").addVal(at) });

            Recorder rows = new Recorder();
            DBTransfer.transfer(rows, my, lite, t);
            // Row by row: statuses 0 to 2, the total of 3, status 3, progress 1, 2 and 3 as Long,
            // then status 4.
            assertEquals(List.of(0, 1, 2, "total 3", 3, 1L, 2L, 3L, 4), rows.events);

            Recorder batches = new Recorder();
            DBTransfer.transfer(batches, lite, ora, t, 2);
            // With batches of 2, progress is reported once per batch: 2, then 3.
            assertEquals(List.of(0, 1, 2, "total 3", 3, 2L, 3L, 4), batches.events);
            for (DBStat s : new DBStat[] { lite, ora }) {
                assertEquals(3, DBHelper.count(s, t.name, "id=1 AND name='a' AND price=1.5") + DBHelper.count(s, t.name, "id=2"));
                // queryColTimestamp answers in epoch milliseconds, so it is compared with the
                // inserted time's getTime.
                assertEquals(at.getTime(), DBHelper.queryColTimestamp(s, t.name, "at", "id=2", null, null));
            }
            // a source without the table: the listener hears of the exception
            DBTable none = new DBTable("db_none");
            // The columns are the same, but stats[2] has no table of this name to read.
            none.columns = t.columns;
            Recorder failed = new Recorder();
            DBTransfer.transfer(failed, ora, lite, none);
            assertEquals(List.of(0, 1, 2, -2), failed.events.subList(0, 4));
        } finally {
            for (DBStat s : new DBStat[] { my, ora, lite }) {
                s.execute("DROP TABLE IF EXISTS db_tr");
            }
            // db_none is also dropped from stats[4], the destination of the failed copy.
            lite.execute("DROP TABLE IF EXISTS db_none");
        }
    }
}
