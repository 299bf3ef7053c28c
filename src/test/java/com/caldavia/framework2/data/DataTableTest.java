/*
 * Checks DataTable, a binary table format. A Writer takes a fixed row and column count, optional
 * head names and meta values, then cells one after another, and finish returns the bytes or writes
 * them to a stream. Reader parses a byte array or a stream and FileReader parses a file, and all
 * three return the same typed cells, looked up by index or by head name in any letter case.
 * Strings are encoded in the charset given to both sides. Errors come as DataTableException
 * carrying a NUM code.
 */
package com.caldavia.framework2.data;

import static org.junit.jupiter.api.Assertions.*;

import com.caldavia.framework2.data.DataTable.DataTableException;
import com.caldavia.framework2.data.DataTable.DataTableException.NUM;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class DataTableTest {

    /**
     * Writer and readers all get UTF-16LE; a reader given another charset decodes the strings
     * differently.
     */
    static final Charset CS = StandardCharsets.UTF_16LE;
    static final String[] HEAD = { "Flag", "b", "c", "s", "i", "l", "f", "d", "str", "bytes", "date", "nil" };
    static final Date DATE = new Date(1700000000123L);
    /**
     * Large byte cell for row 0, while row 1 uses a two-byte array.
     */
    static final byte[] BIG = new byte[1500];

    /**
     * Lets the checks read any reader's cells through a getObject method reference.
     */
    interface Cells {
        Object get(int row, int col) throws DataTableException;
    }

    /**
     * Writes the twelve head names and two rows, one column per supported type and a null cell
     * last; the rows differ in the flag, the int, the string and the byte array.
     */
    static DataTable.Writer write(DataTable.Writer w) throws DataTableException {
        w.appendHead(HEAD);
        for (int row = 0; row < 2; row++) {
            w.appendCell(row == 0);
            w.appendCell((byte) -7);
            w.appendCell('字');
            w.appendCell((short) -300);
            w.appendCell(123456 + row);
            w.appendCell(-5L << 40);
            w.appendCell(1.25f);
            w.appendCell(-2.5e300);
            w.appendCell("中文" + row);
            w.appendCell(row == 0 ? BIG : new byte[] { 1, 2 });
            w.appendCell(DATE);
            w.appendCell((Object) null);
        }
        return w;
    }

    /**
     * Compares row 0 cell by cell with what write stored and spot-checks row 1; column 9 is
     * compared by content, since byte arrays are not equal by identity.
     */
    static void check(Cells r, List<String> names, Object meta) {
        assertEquals(Arrays.asList(HEAD), names);
        assertEquals("v", meta);
        assertAll(() -> {
            Object[] expect = { true, (byte) -7, '字', (short) -300, 123456, -5L << 40, 1.25f, -2.5e300, "中文0", BIG, DATE, null };
            for (int c = 0; c < expect.length; c++) {
                if (c == 9) {
                    assertArrayEquals(BIG, (byte[]) r.get(0, c));
                } else {
                    assertEquals(expect[c], r.get(0, c), HEAD[c]);
                }
            }
            assertEquals(false, r.get(1, 0));
            assertEquals("中文1", r.get(1, 8));
            assertArrayEquals(new byte[] { 1, 2 }, (byte[]) r.get(1, 9));
        });
    }

    @Test
    void writesEveryCellTypeAndReadsItBack(@TempDir Path dir) throws Exception {
        DataTable.MetaInfo meta = new DataTable.MetaInfo();
        meta.put("k", "v");
        meta.put("none", null);
        // The same cells go once to a byte result and once to a stream; the stream form returns
        // null from finish and must produce identical bytes.
        byte[] bytes = write(new DataTable.Writer(2, 12, meta, 512, CS)).finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertNull(write(new DataTable.Writer(2, 12, meta, out, CS)).finish());
        assertArrayEquals(bytes, out.toByteArray());
        File file = dir.resolve("t.bin").toFile();
        Files.write(file.toPath(), bytes);

        DataTable.Reader r = new DataTable.Reader(bytes, CS);
        check(r::getObject, Arrays.asList(r.getHeadNames()), r.getMetaValue("k"));
        assertEquals(2, r.getRows());
        assertEquals(12, r.getCols());
        // A meta key stored with a null value is still listed.
        assertTrue(r.getMetaKeys().contains("none"));
        assertEquals(DataTable.TYPE.BYTES, r.getType(0, "BYTES"));
        assertEquals(123457, r.getInt(1, "i"));
        // Names match in any case, and getters convert: the int reads as a String, the true flag
        // as 1, the Date as its milliseconds and the null cell as 0.
        assertEquals("123457", r.getString(1, "I"));
        assertEquals(1, r.getInt(0, "flag"));
        assertEquals(DATE, r.getDate(0, "date"));
        assertEquals(DATE.getTime(), r.getLong(0, 10));
        assertEquals(0, r.getInt(0, "nil"));

        DataTable.Reader s = new DataTable.Reader(new ByteArrayInputStream(bytes), CS);
        check(s::getObject, Arrays.asList(s.getHeadNames()), s.getMetaValue("k"));

        DataTable.FileReader f = new DataTable.FileReader(file, CS);
        try {
            check(f::getObject, Arrays.asList(f.getHeadNames()), f.getMetaValue("k"));
            assertEquals('字', f.getCharacter(0, "c"));
            assertEquals(-2.5e300, f.getDouble(1, "D"));
            assertEquals(DataTable.TYPE.STRING, f.getType(1, 8));
        } finally {
            f.close();
        }

        // Decoding the UTF-16LE bytes as UTF-8 must not give back the original text.
        DataTable.Reader wrongCharset = new DataTable.Reader(bytes, StandardCharsets.UTF_8);
        assertNotEquals("中文0", wrongCharset.getString(0, 8));
    }

    /**
     * Asserts that the call throws DataTableException with the given NUM code.
     */
    static void fails(NUM num, Executable e) {
        assertEquals(num, assertThrows(DataTableException.class, e).num);
    }

    @Test
    void writerAndReaderReportTheirErrors() throws Exception {
        // A 1×1 table without meta: after its only cell, a further cell is TABLE_FULL and a head
        // can no longer be added.
        DataTable.Writer full = new DataTable.Writer(1, 1, null);
        full.appendCell(1);
        fails(NUM.TABLE_FULL, () -> full.appendCell(2));
        fails(NUM.APPEND_HEAD_AFTER_START, () -> full.appendHead(new String[] { "a" }));
        // The head count must equal the column count, finish needs every cell written, and a plain
        // Object has no cell type.
        fails(NUM.HEAD_COUNT_NOT_MATCH, () -> new DataTable.Writer(1, 2, null).appendHead(new String[] { "a" }));
        fails(NUM.TABLE_NOT_FINISH, () -> new DataTable.Writer(1, 2, null).finish());
        fails(NUM.UNKNOW_TYPE, () -> new DataTable.Writer(1, 1, null).appendCell(new Object()));

        byte[] bytes = full.finish();
        // Without a head or meta, both listings return null and any name lookup fails.
        DataTable.Reader r = new DataTable.Reader(bytes);
        assertNull(r.getHeadNames());
        assertNull(r.getMetaKeys());
        fails(NUM.UNKNOW_HEAD_NAME, () -> r.getObject(0, "a"));
        fails(NUM.CELL_INDEX_OUT_OF_RANGE, () -> r.getObject(1, 0));
        // With the last byte cut off, the array reader hits its end and the stream reader hits EOF
        // inside the constructor.
        byte[] cut = Arrays.copyOf(bytes, bytes.length - 1);
        fails(NUM.BYTE_ARRAY_REACH_END, () -> new DataTable.Reader(cut));
        fails(NUM.INPUT_STREAM_EOF, () -> new DataTable.Reader(new ByteArrayInputStream(cut)));
        // A missing file is reported as IO_EXCEPTION, not as a raw IOException.
        fails(NUM.IO_EXCEPTION, () -> new DataTable.FileReader("/nonexistent/t.bin"));

        DataTable.Writer w = new DataTable.Writer(1, 1, null);
        w.appendHead(new String[] { "h" });
        w.appendCell(1);
        // Even with a head present, an unknown name fails.
        fails(NUM.UNKNOW_HEAD_NAME, () -> new DataTable.Reader(w.finish()).getObject(0, "x"));
    }

    // Reader and FileReader read a cell length of 0 as empty, not as null
    @Test
    void emptyStringAndBytesStayEmpty(@TempDir Path dir) throws Exception {
        // Strings and byte arrays, each written empty and as null, then read back through all
        // three reader kinds.
        DataTable.Writer w = new DataTable.Writer(1, 4, null);
        w.appendCell("");
        w.appendCell(new byte[0]);
        w.appendCell((String) null);
        w.appendCell((byte[]) null);
        byte[] bytes = w.finish();
        Path file = Files.write(dir.resolve("e.bin"), bytes);
        DataTable.FileReader f = new DataTable.FileReader(file.toString());
        DataTable.Reader s = new DataTable.Reader(new ByteArrayInputStream(bytes));
        DataTable.Reader r = new DataTable.Reader(bytes);
        try {
            for (Cells c : new Cells[] { r::getObject, s::getObject, f::getObject }) {
                assertEquals("", c.get(0, 0));
                assertArrayEquals(new byte[0], (byte[]) c.get(0, 1));
                assertNull(c.get(0, 2));
                assertNull(c.get(0, 3));
            }
        } finally {
            f.close();
        }
    }
}
