/*
 * Shared setup for the database tests: one DBStat per dialect type, 1 to 5, opened once before all
 * tests and closed after them. Types 1 and 5 go through DBConn, and types 2 to 4 run on private
 * in-memory H2 databases built at open time. each gives every DBStat a freshly created table and
 * drops it again whatever happens, and col drains a result's first column.
 */
package com.caldavia.framework2.database;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * The five dialects: MySQL on MariaDB, SQL Server, Oracle and DB2 on H2's modes, SQLite in a temp file.
 * H2 gets small views under the catalog names the helpers query.
 */
abstract class DBCase {

    /**
     * Needs a MySQL-protocol server on the local default port with a test database and a root user
     * with an empty password.
     */
    static final String MY_URL = "jdbc:mysql://127.0.0.1:3306/test";
    /**
     * Shared tail for the catalog views: base tables outside H2's own INFORMATION_SCHEMA.
     */
    static final String H2_TABLES = " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_SCHEMA<>'INFORMATION_SCHEMA'";
    static final String H2_COLUMNS = " FROM INFORMATION_SCHEMA.COLUMNS";

    /**
     * Static so the SQLite file can be placed before any test runs.
     */
    @TempDir
    static Path dir;
    static DBStat[] stats; // index: type - 1
    /**
     * Kept so close can release every connection that open made.
     */
    static final List<DBConn> conns = new ArrayList<>();
    static final List<Connection> h2 = new ArrayList<>();

    interface Body {
        void run(DBStat s, short type) throws Exception;
    }

    @BeforeAll
    static void open() throws Exception {
        // Each H2 mode gets only the catalog objects its helpers query; object_id is aliased to a
        // static Java method that takes and returns a String.
        stats = new DBStat[] {
            conn(MY_URL, "root", ""),
            h2(2, "MSSQLServer;DATABASE_TO_UPPER=FALSE",
                "CREATE VIEW sysobjects AS SELECT TABLE_NAME name, 'U' xtype" + H2_TABLES,
                "CREATE VIEW syscolumns AS SELECT COLUMN_NAME name, TABLE_NAME id, ORDINAL_POSITION colid" + H2_COLUMNS,
                "CREATE ALIAS object_id FOR 'java.net.URLDecoder.decode(java.lang.String)'"),
            h2(3, "Oracle",
                "CREATE VIEW all_tables AS SELECT TABLE_NAME table_name, TABLE_SCHEMA owner" + H2_TABLES,
                "CREATE VIEW all_tab_columns AS SELECT COLUMN_NAME column_name, TABLE_NAME table_name, TABLE_SCHEMA owner,"
                    + " ORDINAL_POSITION column_id" + H2_COLUMNS),
            h2(4, "DB2", "CREATE SCHEMA sysibm",
                "CREATE VIEW sysibm.systables AS SELECT TABLE_NAME name, TABLE_SCHEMA creator, 'T' type" + H2_TABLES,
                "CREATE VIEW sysibm.syscolumns AS SELECT COLUMN_NAME name, TABLE_NAME tbname, TABLE_SCHEMA tbcreator,"
                    + " ORDINAL_POSITION colno" + H2_COLUMNS),
            conn("jdbc:sqlite:" + dir.resolve("lite.db"), null, null)
        };
    }

    @AfterAll
    static void close() throws Exception {
        // DBConn connections close through DBConn, and the H2 connections close directly.
        conns.forEach(DBConn::close);
        conns.clear();
        for (Connection c : h2) {
            c.close();
        }
        h2.clear();
    }

    static DBStat conn(String url, String user, String passwd) throws DBException {
        // The DBConn is recorded before its statement is made, so close still releases it if
        // getNewDBStat throws.
        DBConn c = new DBConn(url, user, passwd);
        conns.add(c);
        return c.getNewDBStat();
    }

    static DBStat h2(int type, String mode, String... views) throws Exception {
        // A unique name per call keeps each in-memory database apart, and the Connection held in
        // h2 keeps it alive until close.
        Connection c = DriverManager.getConnection("jdbc:h2:mem:db_" + type + "_" + System.nanoTime() + ";MODE=" + mode);
        h2.add(c);
        // A scroll-insensitive, read-only statement whose dialect type comes from the argument,
        // not from the connection.
        DBStat s = new DBStat(c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY), (short) type);
        for (String v : views) {
            s.execute(v);
        }
        return s;
    }

    /** Runs the body on each type with a fresh table from ddl ({ts} = the type's date-time type), dropped afterwards. */
    static void each(String table, String ddl, Body body) throws Exception {
        // The table is dropped first so one left by an earlier failure cannot break the create;
        // with ddl null the body creates the table itself.
        for (DBStat s : stats) {
            short type = s.getType();
            s.execute("DROP TABLE IF EXISTS " + table);
            if (ddl != null) {
                // {ts} becomes DATETIME for types 1 and 5 and TIMESTAMP for 2 to 4.
                s.execute(ddl.replace("{ts}", type == 1 || type == 5 ? "DATETIME" : "TIMESTAMP"));
            }
            try {
                body.run(s, type);
            } catch (Throwable t) {
                // Any failure is rethrown with its type number so the report names the dialect,
                // which also stops the loop; finally still drops the table.
                throw new AssertionError("type " + type + ": " + t, t);
            } finally {
                s.execute("DROP TABLE IF EXISTS " + table);
            }
        }
    }

    /** The first column of every row, the result closed. */
    static List<String> col(DBResult r) throws DBException {
        // JDBC columns start at 1, so this reads the first one, and the result is closed even if
        // reading fails.
        List<String> list = new ArrayList<>();
        try {
            while (r.next()) {
                list.add(r.getString(1));
            }
        } finally {
            r.close();
        }
        return list;
    }
}
