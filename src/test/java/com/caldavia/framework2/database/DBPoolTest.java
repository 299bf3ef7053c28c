/*
 * Checks DBPool as a registry of named database configs. init registers a name, getConn shares one
 * connection per name, and getNewConn and getNewStat open fresh ones. A ResPack caches its own
 * statement and connection per name until disposeRes closes them. destroy closes the shared
 * connection and forgets the name. Calling destroy again on a name that is already gone returns
 * false instead of throwing, so the finally block can safely clear both names after a failed
 * assertion.
 */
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
            assertTrue(DBPool.init("db_my", DBCase.MY_URL, "root", ""));
            assertTrue(DBPool.init("db_lite", "jdbc:sqlite:" + dir.resolve("p.db")));
            // A second init under a name that is already registered returns false.
            assertFalse(DBPool.init("db_lite", "jdbc:sqlite:" + dir.resolve("q.db"), false));
            // An unknown JDBC scheme makes init fail, and the name is not registered at all.
            assertFalse(DBPool.init("db_bad", "jdbc:nothing:x"));
            assertFalse(DBPool.has("db_bad"));

            DBConn conn = DBPool.getConn("db_my");
            // getConn returns the same shared connection on every call, unlike getNewConn.
            assertSame(conn, DBPool.getConn("db_my"));
            DBConn fresh = DBPool.getNewConn("db_my");
            assertNotSame(conn, fresh);
            DBStat my = DBPool.getNewStat("db_my");
            // The statement type is 1 for the DBCase.MY_URL config and 5 for the jdbc:sqlite one
            // below.
            assertEquals(1, my.getType());
            assertEquals(List.of("1"), DBCase.col(DBHelper.fullQuery(my, "SELECT 1")));
            DBStat lite = DBPool.getNewStat("db_lite");
            assertEquals(5, lite.getType());
            assertEquals(List.of("2"), DBCase.col(DBHelper.fullQuery(lite, "SELECT 2")));
            DBConn.close(fresh);
            assertTrue(fresh.isClosed());

            ResPack res = new ResPack();
            DBStat stat = res.getDBStat("db_my");
            assertSame(stat, res.getDBStat("db_my"));
            DBConn resConn = res.getDBConn("db_lite");
            assertSame(resConn, res.getDBConn("db_lite"));
            // The ResPack opens its own connection instead of handing out the pool's shared one.
            assertNotSame(DBPool.getConn("db_lite"), resConn);
            // disposeRes closes both the cached statement and the cached connection.
            res.disposeRes();
            assertTrue(stat.isClosed());
            assertTrue(resConn.isClosed());

            assertTrue(DBPool.destroy("db_my"));
            // destroy also closes the shared connection that getConn returned earlier.
            assertTrue(conn.isClosed());
            assertFalse(DBPool.destroy("db_my"));
            // Once the name is destroyed it is unknown, and opening a statement throws DBException
            // with this message.
            DBException ex = assertThrows(DBException.class, () -> DBPool.getNewStat("db_my"));
            assertEquals("Database config not init", ex.getMessage());
        } finally {
            DBPool.destroy("db_my");
            DBPool.destroy("db_lite");
        }
    }
}
