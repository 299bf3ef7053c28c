/*
 * Runs DBHelper against each dialect from DBCase on a fresh table. It covers multi-row and
 * single-row inserts, updates, deletes, counts and aggregates, typed single-column queries with
 * defaults, paged queries, LIKE patterns built from plain text, and catalog lookups of tables,
 * columns and databases. ODD mixes quotes, a backslash and a slash, so formatSqlStr and the search
 * builders must escape literals correctly for every dialect.
 */
package com.caldavia.framework2.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DBHelperTest extends DBCase {

    static final String T = "db_help";
    /**
     * each replaces {ts} with the dialect's date-time type.
     */
    static final String DDL = "CREATE TABLE db_help(id INT PRIMARY KEY, name VARCHAR(40), n INT, d DOUBLE, ts {ts})";
    static final String ODD = "it's \"q\" \\ / x";

    @Test
    void insertUpdateDeleteQueryAndAggregates() throws Exception {
        each(T, DDL, (s, type) -> {
            // a column with fewer values repeats its first one
            assertEquals(3, DBHelper.insert(s, T, new DBMulValPair[] {
                new DBMulValPair("id").addVal(1).addVal(2).addVal(3),
                new DBMulValPair("name").addVal("a").addVal("b").addVal("c"), new DBMulValPair("n").addVal(4) }));
            // Row 4 is the only one with d, ts and the ODD name set by its own insert.
            Timestamp ts = Timestamp.valueOf("2024-05-06 07:08:09");
            assertEquals(1, DBHelper.insert(s, T, new DBValPair[] { new DBValPair("id", 4), new DBValPair("name", ODD),
                new DBValPair("n", 10), new DBValPair("d", 2.5), new DBValPair("ts", ts) }));
            // Rows 1 and 2 match id<=2; row 3's d stays null, which the aggregates below rely on.
            assertEquals(2, DBHelper.update(s, T, new DBValPair[] { new DBValPair("d", 1.5) }, "id<=2"));
            if (type == 4) { // DB2 takes only a time of day into a TIME column
                s.execute("ALTER TABLE " + T + " ADD tm TIME");
                DBHelper.update(s, T, new DBValPair[] { new DBValPair("tm", Time.valueOf("10:20:30")) }, "id=1");
                assertEquals("10:20:30", DBHelper.queryColString(s, T, "tm", "id=1", null, null));
            }

            // Traced: d is non-null only for ids 1, 2 and 4, so the count over id<4 is 2. The
            // smallest id with n=4 above 1 is 2, n sums to 4+4+4+10=22, and avg skips the null:
            // (1.5+1.5+2.5)/3.
            assertEquals(4, DBHelper.count(s, T, null));
            assertEquals(2, DBHelper.count(s, T, "d", "id<4"));
            assertEquals(4, DBHelper.max(s, T, "id", null));
            assertEquals(2, DBHelper.min(s, T, "id", "n=4 AND id>1"));
            assertEquals(22, DBHelper.sum(s, T, "n", null));
            assertEquals(5.5 / 3, DBHelper.avg(s, T, "d", null), 1e-9);

            // formatSqlStr quotes and escapes ODD for this dialect, so the WHERE clause matches
            // row 4 exactly.
            String where = "name=" + DBHelper.formatSqlStr(s, ODD);
            assertEquals(ODD, DBHelper.queryColString(s, T, "name", "id=4", null, null));
            assertEquals(4, DBHelper.queryColInteger(s, T, "id", where, null, null, 0));
            assertEquals(10L, DBHelper.queryColLong(s, T, "n", where, null, null, 0));
            assertEquals((short) 10, DBHelper.queryColShort(s, T, "n", where, null, null, (short) 0));
            assertEquals((byte) 10, DBHelper.queryColByte(s, T, "n", where, null, null, (byte) 0));
            assertEquals(2.5f, DBHelper.queryColFloat(s, T, "d", where, null, null, 0f));
            assertEquals(2.5, DBHelper.queryColDouble(s, T, "d", where, null, null, 0));
            // n is 10, a nonzero value read as true.
            assertTrue(DBHelper.queryColBoolean(s, T, "n", where, null, null, false));
            // The timestamp read back is compared with the inserted one in milliseconds.
            assertEquals(ts.getTime(), DBHelper.queryColTimestamp(s, T, "ts", where, null, null));
            // With no WHERE and id DESC, the first row is id 4.
            assertEquals(ODD, DBHelper.queryColObject(s, T, "name", null, null, "id DESC").toString());
            // No row has id 99, so the default given last comes back.
            assertEquals("none", DBHelper.queryColObject(s, T, "name", "id=99", null, null, "none"));
            assertEquals(-1, DBHelper.queryColInteger(s, T, "id", "id=99", null, null, -1));

            assertEquals(1, DBHelper.delete(s, T, "id=4"));
            // After id 4 is deleted, the rows with n=4 are ids 1, 2 and 3 in id order.
            assertEquals(List.of("a", "b", "c"), col(DBHelper.query(s, T, new String[] { "name" }, "n=4", null, "id")));
            assertEquals(List.of("b"), col(DBHelper.fullQuery(s, "SELECT name FROM " + T + " WHERE id=2")));
        });
    }

    @Test
    void multiRowInsertKeepsEqualRows() throws Exception {
        // The two rows are identical, and both must be stored.
        each("db_dup", "CREATE TABLE db_dup(name VARCHAR(10), n INT)", (s, type) -> {
            assertEquals(2, DBHelper.insert(s, "db_dup", new DBMulValPair[] {
                new DBMulValPair("name").addVal("x").addVal("x"), new DBMulValPair("n").addVal(1).addVal(1) }));
            assertEquals(2, DBHelper.count(s, "db_dup", null));
        });
    }

    @Test
    void pageQueryWalksEveryPageInOrder() throws Exception {
        each(T, DDL, (s, type) -> {
            // Ids go in unsorted, and n is 0 or 1 so the OR matches all five rows.
            DBHelper.insert(s, T, new DBMulValPair[] { new DBMulValPair("id").addVal(5).addVal(3).addVal(1).addVal(4).addVal(2),
                new DBMulValPair("n").addVal(1).addVal(1).addVal(1).addVal(0).addVal(0) });
            List<String> ids = new ArrayList<>();
            for (int page = 0; page < 3; page++) { // Oracle and DB2 put a row number column first
                // Pages start at 0 with 2 rows each, so pages 0 and 1 are full and page 2 holds
                // the fifth row; id is read by name, which copes with the leading row-number
                // column.
                DBResult r = DBHelper.pageQuery(s, T, new String[] { "id" }, "n=0 OR n=1", null, "id", "id", page, 2);
                List<String> rows = new ArrayList<>();
                while (r.next()) {
                    rows.add(r.getString("id"));
                }
                r.close();
                assertEquals(page < 2 ? 2 : 1, rows.size(), "page " + page + " " + rows);
                ids.addAll(rows);
            }
            assertEquals(List.of("1", "2", "3", "4", "5"), ids);
            // Page 3 lies past the five rows, so the result is empty rather than an error.
            assertEquals(List.of(), col(DBHelper.pageQuery(s, T, null, null, null, "id", "id", 3, 2)));
        });
    }

    @Test
    void searchStringsEscapeWildcardsAndQuotes() throws Exception {
        each(T, DDL, (s, type) -> {
            // Each wildcard, quote and backslash appears literally in one name, so a pattern that
            // failed to escape one would match more rows.
            String[] names = { "a_b", "a%b", "axb", "it's", "c\\d" };
            DBMulValPair id = new DBMulValPair("id"), name = new DBMulValPair("name");
            for (int i = 0; i < names.length; i++) {
                id.addVal(i + 1);
                name.addVal(names[i]);
            }
            DBHelper.insert(s, T, new DBMulValPair[] { id, name });
            assertEquals(List.of("1", "2", "3"), like(s, DBHelper.createPrefixSearchStr(s, "a")));
            assertEquals(List.of("1", "2", "3"), like(s, DBHelper.createSuffixSearchStr(s, "b")));
            // Surrounding spaces are dropped from the search text, so " t's " finds it's.
            assertEquals(List.of("4"), like(s, DBHelper.createSearchStr(s, " t's ")));
            // A null search text matches every row.
            assertEquals(List.of("1", "2", "3", "4", "5"), like(s, DBHelper.createSearchStr(s, null)));
            if (type == 2) { // H2 has no [..] in LIKE
                // For type 2 the pattern is checked as text: an N prefix, with _, % and [ each put
                // in brackets.
                assertEquals("N'%a[_][%][[]%'", DBHelper.createSearchStr(s, "a_%["));
                return;
            }
            assertEquals(List.of("1"), like(s, DBHelper.createSearchStr(s, "_")));
            assertEquals(List.of("2"), like(s, DBHelper.createSearchStr(s, "%")));
            // A backslash is matched literally too, finding only c\d.
            assertEquals(List.of("5"), like(s, DBHelper.createSearchStr(s, "\\")));
        });
    }

    /**
     * Ids whose name matches the given LIKE pattern, in id order.
     */
    static List<String> like(DBStat s, String search) throws DBException {
        return col(DBHelper.query(s, T, new String[] { "id" }, "name LIKE " + search, null, "id"));
    }

    @Test
    void catalogListsTablesColumnsAndDatabases() throws Exception {
        each(T, DDL, (s, type) -> {
            // The Oracle and DB2 modes report the table name in upper case.
            String name = type == 3 || type == 4 ? T.toUpperCase() : T;
            assertTrue(col(DBHelper.getTables(s)).contains(name));
            // A quoted exact name narrows the list to that one table.
            assertEquals(List.of(name), col(DBHelper.getTables(s, DBHelper.formatSqlStr(s, T))));
            List<String> cols = List.of("id", "name", "n", "d", "ts");
            switch (type) {
                case 1:
                    // The Java string holds \_, a literal underscore in MySQL's pattern, and test
                    // is the database from MY_URL.
                    assertEquals(List.of(T), col(DBHelper.getTables(s, "'db\\_help'", "test")));
                    assertEquals(cols, col(new DBResult(DBMyHelper.getColumns(s.getOrigin(), T))));
                    // A column pattern plus the database narrow the result to d.
                    assertEquals(List.of("d"), col(new DBResult(DBMyHelper.getColumns(s.getOrigin(), T, "'d'", "test"))));
                    assertTrue(col(new DBResult(DBMyHelper.getDatabases(s.getOrigin()))).contains("test"));
                    // In 'tes_' the underscore is a one-character wildcard, and only test matches.
                    assertEquals(List.of("test"), col(new DBResult(DBMyHelper.getDatabases(s.getOrigin(), "'tes_'"))));
                    break;
                case 2:
                    assertEquals(cols, col(new DBResult(DBMSHelper.getColumns(s.getOrigin(), T))));
                    // 'n%' matches name and n, in column order.
                    assertEquals(List.of("name", "n"), col(new DBResult(DBMSHelper.getColumns(s.getOrigin(), T, "'n%'"))));
                    break;
                case 3:
                    assertEquals(List.of(name), col(DBHelper.getTables(s, "'db%'", "PUBLIC")));
                    // PUBLIC, H2's default schema, is passed as the owner, and column names come
                    // back in upper case.
                    assertEquals(List.of("NAME", "N"), col(new DBResult(DBOraHelper.getColumns(s.getOrigin(), name, "'n%'", "PUBLIC"))));
                    break;
                case 4:
                    assertEquals(List.of(name), col(DBHelper.getTables(s, "'db%'", "PUBLIC")));
                    assertEquals(List.of("NAME", "N"), col(new DBResult(DB2Helper.getColumns(s.getOrigin(), name, "'n%'", "PUBLIC"))));
                    break;
                default:
                    // SQLite, type 5, filters by name pattern only.
                    assertEquals(List.of(T), col(DBHelper.getTables(s, "'db%'")));
            }
        });
    }
}
