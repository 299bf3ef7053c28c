/*
 * Checks DBCreator against every dialect in DBCase. It covers building a table model by hand or
 * from a class of name constants, generating create and add-column SQL, creating a table only when
 * it is missing, and dropping it. Inserts and queries through DBHelper then confirm that defaults,
 * decimal places, NOT NULL, the primary key and the unique column took effect in the real table.
 */
package com.caldavia.framework2.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.caldavia.framework2.database.DBCreator.DBColumn;
import com.caldavia.framework2.database.DBCreator.DBColumn.DateTime;
import com.caldavia.framework2.database.DBCreator.DBColumn.Numeric;
import com.caldavia.framework2.database.DBCreator.DBColumn.Text;
import com.caldavia.framework2.database.DBCreator.DBTable;

class DBCreatorTest extends DBCase {

    /** A table defined by a class: [alias]_[type]_[N nullable]_[PK]. */
    public static class Conv {
        public static final String NAME = "db_conv";

        /**
         * The constant names carry the column definitions, and their values are the column names
         * used in SQL.
         */
        public static class Cols {
            public static final String ID_BI_PK = "id";
            public static final String NAME_V20 = "name";
            public static final String PRICE_DEC104_N = "price";
            public static final String AT_DT_N = "at";
            public static final String NOTE_N = "note";
        }
    }

    @Test
    void createsChecksAddsColumnAndDropsByHandModel() throws Exception {
        // Eight columns of mixed types, with id as primary key and code unique; code defaults to
        // "x" and n to 5.
        DBTable t = new DBTable("db_cre", DBTable.TYPE_INNODB, "utf8mb4");
        t.addColumn(new DBColumn("id", new Numeric.INT(), true));
        t.addColumn(new DBColumn("code", new Text.VARCHAR(20), true, "x"));
        t.addColumn(new DBColumn("amount", new Numeric.DECIMAL(10, 2), false));
        t.addColumn(new DBColumn("n", new Numeric.BIGINT(), false, 5L));
        t.addColumn(new DBColumn("f", new Numeric.DOUBLE(), false));
        t.addColumn(new DBColumn("c", new Text.CHAR(3), false));
        t.addColumn(new DBColumn("note", new Text.TEXT(), false));
        t.addColumn(new DBColumn("at", new DateTime.DATETIME(), false));
        t.addPkColNames("id");
        t.addUniqueColNames("code");
        // ddl is null because doCheckTable creates the table itself.
        each(t.name, null, (s, type) -> {
            if (type == 2 || type == 3) { // SQL Server and Oracle know no DOUBLE (H2 takes it)
                assertTrue(DBCreator.getCreateTableSql(s, t).contains(type == 2 ? "f FLOAT(53)" : "f BINARY_DOUBLE"));
            }
            // doCheckTable returns false when it had to create the table and true once it exists.
            assertFalse(DBCreator.doCheckTable(s, t));
            assertTrue(DBCreator.doCheckTable(s, t));
            // The added extra column carries default 3, seen on the row inserted afterwards.
            s.execute(DBCreator.getAddColumnSql(s, t.name, new DBColumn("extra", new Numeric.SMALLINT(), false, 3)));
            Timestamp at = Timestamp.valueOf("2024-01-02 03:04:05");
            // Only id, amount and at are given, so code, n and extra must come from their
            // defaults.
            DBHelper.insert(s, t.name, new DBValPair[] { new DBValPair("id", 1), new DBValPair("amount", 12.5), new DBValPair("at", at) });
            DBResult r = DBHelper.query(s, t.name, null, null, null, null);
            assertTrue(r.next());
            assertEquals("x", r.getString("code"));
            assertEquals(12.5, r.getDouble("amount"));
            assertEquals(5, r.getLong("n"));
            assertEquals(3, r.getInt("extra"));
            assertEquals(at, r.getTimestamp("at"));
            r.close();
            // primary key and unique column hold
            assertThrows(DBException.class, () -> DBHelper.insert(s, t.name, new DBValPair[] { new DBValPair("id", 1), new DBValPair("code", "y") }));
            // Leaving code out again gives the default "x", which row 1 already holds, so the
            // unique column rejects the row.
            assertThrows(DBException.class, () -> DBHelper.insert(s, t.name, new DBValPair[] { new DBValPair("id", 2) }));
            // doDropTable reports whether a table was there to drop.
            assertTrue(DBCreator.doDropTable(s, t.name));
            assertFalse(DBCreator.doDropTable(s, t.name));
        });
        // Type 0 is no known dialect, so no SQL can be built.
        assertThrows(DBException.class, () -> DBCreator.getCreateTableSql((short) 0, t));
    }

    @Test
    void createsTableModelFromClass() throws Exception {
        // Among DBCreatorTest's nested classes, only Conv yields a table.
        DBTable[] tables = DBCreator.converts(DBCreatorTest.class);
        assertEquals(1, tables.length);
        DBTable t = tables[0];
        assertEquals("db_conv", t.name);
        // Only id ends up in the primary key, and all five constants become columns.
        assertEquals(List.of("id"), t.pkColNames);
        assertEquals(5, t.columns.size());
        each(t.name, null, (s, type) -> {
            assertFalse(DBCreator.doCheckTable(s, t));
            // price is compared exactly, so the column must keep all four decimal places of
            // 1.2345.
            DBHelper.insert(s, t.name, new DBValPair[] { new DBValPair("id", 1L), new DBValPair("name", "n"), new DBValPair("price", 1.2345) });
            assertEquals(1.2345, DBHelper.queryColDouble(s, t.name, "price", "id=1", null, null, 0));
            assertEquals("n", DBHelper.queryColString(s, t.name, "name", "id=1", null, null));
            // name is NOT NULL, price is not
            assertThrows(DBException.class, () -> DBHelper.insert(s, t.name, new DBValPair[] { new DBValPair("id", 2L) }));
        });
    }
}
