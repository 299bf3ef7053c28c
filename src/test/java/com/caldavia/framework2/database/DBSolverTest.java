/*
 * Checks DBSolver, which turns a table into a DBCreator.DBTable, either by reading a live table
 * through a statement or by parsing CREATE TABLE text for a given statement type. The live tests
 * compare columns, keys and options as one string built by shape. They then rename the DBTable,
 * create it again with DBCreator.getCreateTableSql and require the copy to match the original, so
 * reading and writing must agree. The text test covers MySQL syntax variants and the inputs that
 * must throw.
 */
package com.caldavia.framework2.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.caldavia.framework2.database.DBCreator.DBTable;

class DBSolverTest extends DBCase {

    /** Columns (name type notnull default), keys and the MySQL table options. */
    static String shape(DBTable t) {
        // Defaults that are SQL expressions are printed by their SQL text, so CURRENT_TIMESTAMP
        // appears as written rather than as an object.
        return t.columns.stream().map(c -> c.name + " " + c.type.getClass().getSimpleName() + " " + c.notnull + " "
            + (c.defaultVal instanceof DBValPair.SqlString ? ((DBValPair.SqlString) c.defaultVal).sql : c.defaultVal))
            .collect(Collectors.joining(", ")) + "; pk " + t.pkColNames + " unique " + t.uniqueColNames
            + " " + t.type + " " + t.charset + " " + t.collation + " " + t.comment;
    }

    /**
     * Returns the DDL from SHOW CREATE TABLE, which is the second result column, with the table
     * name replaced by T so that two tables can be compared.
     */
    static String showCreate(DBStat s, String name) throws DBException {
        DBResult r = DBHelper.fullQuery(s, "SHOW CREATE TABLE " + name);
        r.next();
        String sql = r.getString(2);
        r.close();
        return sql.replace(name, "T");
    }

    @Test
    void readsMariaDbTableIntoEqualDdl() throws Exception {
        DBStat s = stats[0];
        try {
            // The default 9007199254740993 is 2^53 + 1, which a double cannot hold, so the round
            // trip only matches if this default stays exact.
            s.execute("CREATE TABLE db_solve(id INT NOT NULL AUTO_INCREMENT, code VARCHAR(20) NOT NULL, n INT DEFAULT 5,"
                + " price DECIMAL(10,2), note TEXT, data BLOB, at DATETIME, big BIGINT DEFAULT 9007199254740993,"
                + " up DATETIME DEFAULT CURRENT_TIMESTAMP,"
                + " PRIMARY KEY(id), UNIQUE(code), KEY ix(n) USING BTREE)"
                + " ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci COMMENT='c'");
            DBTable t = DBSolver.solve(s, "db_solve");
            // Here the CURRENT_TIMESTAMP default comes back in lower case, and shape leaves out
            // lengths such as VARCHAR(20) as well as the index ix.
            assertEquals("id INT true null, code VARCHAR true null, n INT null 5, price DECIMAL null null, note TEXT null null,"
                + " data BLOB null null, at DATETIME null null, big BIGINT null 9007199254740993,"
                + " up DATETIME null current_timestamp; pk [id] unique [code]"
                + " InnoDB utf8mb4 utf8mb4_general_ci c", shape(t));
            t.name = "db_solve2";
            s.execute(DBCreator.getCreateTableSql(s, t));
            // Comparing the server's own DDL also covers the lengths, the index and the table
            // options that shape leaves out.
            assertEquals(showCreate(s, "db_solve"), showCreate(s, "db_solve2"));
        } finally {
            s.execute("DROP TABLE IF EXISTS db_solve");
            s.execute("DROP TABLE IF EXISTS db_solve2");
        }
    }

    @Test
    void readsSqliteTableIntoEqualDdl() throws Exception {
        DBStat s = stats[4];
        try {
            s.execute("CREATE TABLE db_solve(id INT PRIMARY KEY, code VARCHAR(20) NOT NULL UNIQUE, n INT DEFAULT -5,"
                + " note TEXT DEFAULT 'x', at DATETIME, data BLOB, c CHAR(3), up DATETIME DEFAULT CURRENT_TIMESTAMP)");
            DBTable t = DBSolver.solve(s, "db_solve");
            // There are no table options here, hence the four trailing nulls; the id column does
            // not come back as NOT NULL.
            String shape = "id INT null null, code VARCHAR true null, n INT null -5, note TEXT null x, at DATETIME null null,"
                + " data BLOB null null, c CHAR null null, up DATETIME null CURRENT_TIMESTAMP; pk [id] unique [code] null null null null";
            assertEquals(shape, shape(t));
            t.name = "db_solve2";
            s.execute(DBCreator.getCreateTableSql(s, t));
            // The copy is read back through DBSolver rather than compared as DDL text, and it must
            // give the same shape.
            assertEquals(shape, shape(DBSolver.solve(s, "db_solve2")));
        } finally {
            s.execute("DROP TABLE IF EXISTS db_solve");
            s.execute("DROP TABLE IF EXISTS db_solve2");
        }
    }

    @Test
    void readsColumnKeysAndEveryBlobFromMySqlText() throws Exception {
        // The parse keeps the `db` schema prefix, the column-level PRIMARY KEY and UNIQUE KEY, the
        // TYPE= engine form, and CHARACTER SET and COLLATE written with or without =; the block
        // comment is skipped.
        DBTable t = DBSolver.solve("CREATE TABLE `db`.`t`(a INT PRIMARY KEY, b INT UNIQUE KEY, c TINYBLOB, d MEDIUMBLOB,"
            + " e LONGBLOB COMMENT 'x', f DOUBLE(8,2) UNSIGNED DEFAULT 1.5, g INT DEFAULT -1, h VARCHAR(5) COLLATE utf8_bin,"
            + " INDEX ix USING HASH (b, a DESC)) /* comment */ TYPE=MyISAM"
            + " CHARACTER SET utf8 COLLATE=utf8_bin", (short) 1);
        assertEquals("db", t.database);
        assertEquals("a INT null null, b INT null null, c TINYBLOB null null, d MEDIUMBLOB null null, e LONGBLOB null null,"
            + " f DOUBLE null 1.5, g INT null -1, h VARCHAR null null; pk [a] unique [b] MyISAM utf8 utf8_bin null", shape(t));
        assertEquals("x", t.columns.get(4).comment);
        assertEquals("HASH", t.indexs.get(0).type);
        // Index columns keep their order, b then a, and drop the DESC marker.
        assertEquals(List.of("b", "a"), t.indexs.get(0).colNames);
        assertEquals("utf8_bin", t.columns.get(7).collate);
        // The DEFAULT CHARACTER SET = form is read the same way.
        assertEquals("latin1", DBSolver.solve("CREATE TABLE t(a INT) DEFAULT CHARACTER SET = latin1", (short) 1).charset);
        // An unknown column type, unbalanced parentheses and statement type 2 each make solve
        // throw DBException.
        assertThrows(DBException.class, () -> DBSolver.solve("CREATE TABLE t(a FOO)", (short) 1));
        assertThrows(DBException.class, () -> DBSolver.solve("CREATE TABLE t(a INT", (short) 5));
        assertThrows(DBException.class, () -> DBSolver.solve("CREATE TABLE t(a INT)", (short) 2));
    }
}
