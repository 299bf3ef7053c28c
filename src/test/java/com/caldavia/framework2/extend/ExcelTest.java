/*
 * Round-trips an .xls workbook through ExcelWriter and ExcelReader. make writes two sheets holding
 * text, numbers, a date, a merge, row and column sizes, a hidden row and column, and cell
 * formatting. The tests then read that file back, reopen it for editing, and probe wrong types,
 * missing cells, missing files and a writer with no book. Each object must be opened before any
 * sheet or cell call, and every call reports success as a boolean, which the tests assert.
 */
package com.caldavia.framework2.extend;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelTest {

    static final Date DAY = new Date(1709640000000L);   // 2024-03-05 12:00 UTC

    /**
     * Each test passes its own temporary directory, so every call writes a fresh file that no
     * other test has touched.
     */
    static File make(Path dir) {
        File file = dir.resolve("bill.xls").toFile();
        ExcelWriter w = new ExcelWriter();
        assertTrue(w.open(file));
        // The file does not exist yet, so there is no copy; after reopening an existing file
        // hasCopy turns true, and setMode then picks between the book as opened and the edited
        // one.
        assertFalse(w.hasCopy());
        assertTrue(w.addSheet("Notes", 0));
        assertTrue(w.setCell(0, 0, "note"));
        // Index 0 puts this sheet before Notes, so the names read back are 账单 then Notes, and the
        // cell calls that follow go to this newest sheet.
        assertTrue(w.addSheet("账单", 0));
        assertTrue(w.setCell(0, 0, "标题"));
        // The range covers row 0, columns 0 to 2; the reader reports it as row1=0, col1=0, row2=0,
        // col2=2.
        assertTrue(w.setMerage(new ExcelReader.CellRange(0, 0, 0, 2)));
        assertTrue(w.setCell(1, 0, "金额"));
        assertTrue(w.setCell(1, 1, 12.5));
        // An int is stored as a number, yet getCell later returns it as the text "42".
        assertTrue(w.setCell(1, 2, 42));
        // The pattern sets how the cell shows as text; getCellDate still gives back the same Date.
        assertTrue(w.setCell(2, 0, DAY, "yyyy-MM-dd"));
        assertTrue(w.setRowHeight(0, 600));
        assertTrue(w.setColWidth(0, 20 * 256));
        // A cell at row 3, column 4 makes the used range 4 rows by 5 columns, which is what
        // getRows and getCols report.
        assertTrue(w.setCell(3, 4, "hidden"));
        assertTrue(w.setRowHidden(3, true));
        assertTrue(w.setColHidden(4, true));
        assertTrue(w.setCellFontName(0, 0, "Times New Roman"));
        assertTrue(w.setCellFontSize(0, 0, 16));
        assertTrue(w.setCellFontBold(0, 0, true));
        assertTrue(w.setCellFontItalic(0, 0, true));
        assertTrue(w.setCellFontColor(0, 0, Colour.RED));
        assertTrue(w.setCellBgColor(0, 0, Colour.YELLOW));
        assertTrue(w.setCellAlignment(0, 0, Alignment.CENTRE));
        assertTrue(w.setCellVerticalAlignment(0, 0, VerticalAlignment.CENTRE));
        // Formatting a position that has no content still succeeds, and the reader later sees
        // weight 700 there.
        assertTrue(w.setCellFontBold(2, 3, true));   // a position with no content yet
        assertTrue(w.close());
        return file;
    }

    @Test
    void writerCreatesThenEditsAFile(@TempDir Path dir) {
        File file = make(dir);
        ExcelWriter w = new ExcelWriter();
        assertTrue(w.open(file));
        assertTrue(w.hasCopy());
        assertArrayEquals(new String[]{"账单", "Notes"}, w.getSheetNames());
        assertTrue(w.setSheet("账单"));
        assertTrue(w.setCell(1, 1, 99.5));
        // Index 0 picks the only merge the file holds, so the reader later finds an empty merge
        // list.
        assertTrue(w.setUnmerage(0));
        // Index 2 places the new sheet after the two existing ones, and the following setCell
        // writes to it.
        assertTrue(w.addSheet("Added", 2));
        assertTrue(w.setCell(0, 0, "new"));
        // setMode returns the writer, so setSheet can be chained; the ternary turns a failed
        // setSheet into -1 so that case cannot pass as a number.
        assertEquals(12.5, w.setMode(true).setSheet(0) ? w.getCellNumber(1, 1) : -1);   // the file as opened
        assertEquals(99.5, w.setMode(false).setSheet(0) ? w.getCellNumber(1, 1) : -1);
        assertNull(w.getCellFontColor(3, 0));   // blank, inside the used range
        assertTrue(w.close());

        ExcelReader r = new ExcelReader();
        assertTrue(r.open(file));
        assertArrayEquals(new String[]{"账单", "Notes", "Added"}, r.getSheetNames());
        assertTrue(r.setSheet(0));
        assertEquals(99.5, r.getCellNumber(1, 1));
        assertEquals("标题", r.getCell(0, 0));
        assertEquals(0, r.getMerages().length);
        assertEquals(Colour.RED, r.getCellFontColor(0, 0));
        assertTrue(r.close());
    }

    @Test
    void readerReadsTheFileBack(@TempDir Path dir) {
        ExcelReader r = new ExcelReader();
        assertTrue(r.open(make(dir)));
        assertArrayEquals(new String[]{"账单", "Notes"}, r.getSheetNames());
        assertTrue(r.setSheet("Notes"));
        assertEquals("note", r.getCell(0, 0));
        assertTrue(r.setSheet(0));
        // 4 and 5 come from the hidden cell at row 3, column 4, the furthest cell written.
        assertEquals(4, r.getRows());
        assertEquals(5, r.getCols());
        assertEquals("标题", r.getCell(0, 0));
        assertEquals(12.5, r.getCellNumber(1, 1));
        assertEquals("42", r.getCell(1, 2));
        assertEquals(DAY, r.getCellDate(2, 0));
        // getCell returns the date as text in the pattern it was written with.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(DAY), r.getCell(2, 0));
        assertEquals(600, r.getRowHeight(0));
        assertEquals(20 * 256, r.getColWidth(0));
        assertTrue(r.getRowHidden(3) && r.getColHidden(4));
        // The hidden flags are set only for row 3 and column 4, not for their neighbours.
        assertFalse(r.getRowHidden(2) || r.getColHidden(3));
        ExcelReader.CellRange[] merges = r.getMerages();
        assertEquals(1, merges.length);
        assertArrayEquals(new int[]{0, 0, 0, 2}, new int[]{merges[0].row1, merges[0].col1, merges[0].row2, merges[0].col2});
        assertEquals("Times New Roman", r.getCellFontName(0, 0));
        assertEquals(16, r.getCellFontSize(0, 0));
        // 700 is the bold weight; cell (1,0) had no bold set and gives 400.
        assertEquals(700, r.getCellFontBoldWeight(0, 0));
        assertTrue(r.getCellFontItalic(0, 0));
        assertEquals(Colour.RED, r.getCellFontColor(0, 0));
        assertEquals(Colour.YELLOW, r.getCellBgColor(0, 0));
        assertEquals(Alignment.CENTRE, r.getCellAlignment(0, 0));
        assertEquals(VerticalAlignment.CENTRE, r.getCellVerticalAlignment(0, 0));
        assertEquals(400, r.getCellFontBoldWeight(1, 0));
        assertEquals(700, r.getCellFontBoldWeight(2, 3));
        assertTrue(r.close());
    }

    @Test
    void wrongTypesMissingCellsAndFiles(@TempDir Path dir) {
        ExcelReader r = new ExcelReader();
        assertTrue(r.open(make(dir)));
        assertTrue(r.setSheet(0));
        // Reading the wrong type does not throw: a number from a text cell is 0, and a date from a
        // number cell is null.
        assertEquals(0, r.getCellNumber(1, 0));   // text
        assertNull(r.getCellDate(1, 1));           // number
        assertNull(r.getCell(9, 0));
        assertNull(r.getCellFontName(0, 9));
        assertNull(r.getCellFontName(3, 0));   // blank, inside the used range
        // After a failed setSheet no sheet stays selected, so getRows gives 0 and getMerages null
        // rather than the values of the earlier sheet.
        assertFalse(r.setSheet("missing"));
        assertEquals(0, r.getRows());
        assertNull(r.getMerages());
        assertFalse(r.setSheet(5));
        assertTrue(r.close());
        // A second close fails, and so does opening a file that does not exist.
        assertFalse(r.close());
        assertFalse(r.open(dir.resolve("none.xls").toFile()));

        // With no book open, the writer refuses cell and sheet calls as well as close.
        ExcelWriter w = new ExcelWriter();
        assertFalse(w.setCell(0, 0, "no sheet"));
        assertFalse(w.addSheet("no book", 0));
        assertFalse(w.close());
    }
}
