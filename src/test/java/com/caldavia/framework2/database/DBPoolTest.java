package com.caldavia.framework2.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.caldavia.framework2.resource.ResPack;

class DBPoolTest {

    @Test
    void poolAndResPackHandOutNamedConnections(@TempDir Path dir) throws Exception {
        try {
            assertTrue(DBPool.init("i4_my", DBCase.MY_URL, "root", ""));
            assertTrue(DBPool.init("i4_lite", "jdbc:sqlite:" + dir.resolve("p.db")));
            assertFalse(DBPool.init("i4_lite", "jdbc:sqlite:" + dir.resolve("q.db"), false));
            assertFalse(DBPool.init("i4_bad", "jdbc:i4nothing:x"));
            assertFalse(DBPool.has("i4_bad"));

            DBConn conn = DBPool.getConn("i4_my");
            assertSame(conn, DBPool.getConn("i4_my"));
            DBConn fresh = DBPool.getNewConn("i4_my");
            assertNotSame(conn, fresh);
            DBStat my = DBPool.getNewStat("i4_my");
            assertEquals(1, my.getType());
            assertEquals(List.of("1"), DBCase.col(DBHelper.fullQuery(my, "SELECT 1")));
            DBStat lite = DBPool.getNewStat("i4_lite");
            assertEquals(5, lite.getType());
            assertEquals(List.of("2"), DBCase.col(DBHelper.fullQuery(lite, "SELECT 2")));
            DBConn.close(fresh);
            assertTrue(fresh.isClosed());

            ResPack res = new ResPack();
            DBStat stat = res.getDBStat("i4_my");
            assertSame(stat, res.getDBStat("i4_my"));
            DBConn resConn = res.getDBConn("i4_lite");
            assertSame(resConn, res.getDBConn("i4_lite"));
            assertNotSame(DBPool.getConn("i4_lite"), resConn);
            res.disposeRes();
            assertTrue(stat.isClosed());
            assertTrue(resConn.isClosed());

            assertTrue(DBPool.destroy("i4_my"));
            assertTrue(conn.isClosed());
            assertFalse(DBPool.destroy("i4_my"));
            DBException ex = assertThrows(DBException.class, () -> DBPool.getNewStat("i4_my"));
            assertEquals("Database config not init", ex.getMessage());
        } finally {
            DBPool.destroy("i4_my");
            DBPool.destroy("i4_lite");
        }
    }
}
