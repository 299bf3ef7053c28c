/*
 * Checks DrawPrinter against a file-backed print service from FilePrinterLookup. TwoPages draws a
 * bill on each page. doPreview renders the pages to images, and doPrint writes PostScript to a
 * file in which the test counts the pages. A printer name that does not exist must make loading
 * and printing fail with PrinterException.
 */
package com.caldavia.framework2.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.IntStream;
import javax.print.PrintServiceLookup;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import printer.FilePrinterLookup;

class DrawPrinterTest {

    // two pages, each a bill with its page number
    static class TwoPages extends DrawPrinter {
        TwoPages(String name) {
            super(name);
        }

        @Override
        protected boolean draw(Graphics graphics, PageFormat pageFormat, int pageIndex) {
            // Returning true for any index from 2 onwards ends the job, so preview and print both
            // see exactly two pages.
            if (pageIndex >= 2) {
                return true;
            }
            DrawBill bill = new DrawBill((Graphics2D) graphics, pageFormat.getImageableWidth(), pageFormat.getImageableHeight());
            // Shifts the drawing into the printable area; the bill's width and height are already
            // the imageable ones.
            bill.getGraphics().translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            bill.printCenter("Page " + (pageIndex + 1));
            bill.divider(0);
            return false;
        }
    }

    @Test
    void previewsAndPrintsToTheStandInPrinter(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("out.ps");
        FilePrinterLookup lookup = new FilePrinterLookup(out.toFile());
        // Registering the lookup makes its service visible to DrawPrinter.getPrinterNames.
        assertTrue(PrintServiceLookup.registerServiceProvider(lookup));
        String name = lookup.getPrintServices()[0].getName();
        assertTrue(Arrays.asList(DrawPrinter.getPrinterNames()).contains(name));

        TwoPages job = new TwoPages(name);
        job.loadPrinterDefault();
        // The page size, in 1/72-inch units, comes from the printer's default page, with the
        // margins inside it.
        assertTrue(job.pageWidth > 500 && job.pageHeight > 700);
        assertTrue(job.innerLeft > 0 && job.innerWidth < job.pageWidth);
        ArrayList<BufferedImage> pages = job.doPreview();
        assertEquals(2, pages.size());
        for (BufferedImage page : pages) {
            // Each preview image is as wide as the page, truncated to an int.
            assertEquals((int) job.pageWidth, page.getWidth());
            int w = page.getWidth();
            // Scans every pixel by a flat index, with x = i % w and y = i / w, for at least one
            // dark pixel.
            assertTrue(IntStream.range(0, w * page.getHeight()).anyMatch(i -> (page.getRGB(i % w, i / w) & 0xFF) < 128), "ink");
        }

        job.doPrint();
        // ISO-8859-1 maps every byte to one char, so reading the PostScript cannot fail on
        // unexpected bytes.
        String ps = Files.readString(out, java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(ps.startsWith("%!PS"));
        // Splitting on the %%Page: marker gives one more piece than there are pages, here 3 pieces
        // for 2 pages.
        assertEquals(2, ps.split("\n%%Page: ").length - 1);

        job.setPrinterName("no such printer");
        assertThrows(PrinterException.class, job::loadPrinterDefault);
        assertThrows(PrinterException.class, job::doPrint);
        assertNull(DrawPrinter.getPrintService(null));
    }
}
