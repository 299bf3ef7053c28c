/*
 * Checks DrawBill's layout on a 384-pixel-wide image. Each drawing call goes through step, which
 * requires the cursor to move by exactly the height the call returns. ink then finds the
 * horizontal extent of the dark pixels in the band that call covered, so alignment, wrapping and
 * widths can be checked by position. Barcodes are cropped with cut and decoded back with
 * ZXingHelper.
 */
package com.caldavia.framework2.draw;

import static org.junit.jupiter.api.Assertions.*;

import com.caldavia.framework2.extend.ZXingHelper;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class DrawBillTest {

    /**
     * The image is 384 pixels wide, so its horizontal middle is x 192.
     */
    final BufferedImage img = new BufferedImage(384, 760, BufferedImage.TYPE_INT_RGB);
    final DrawBill bill = DrawRecorderTest.bill(img);

    // {min x, max x} of the ink between two cursor positions, or null when nothing was drawn
    int[] ink(double from, double to) {
        int min = Integer.MAX_VALUE, max = -1;
        // Rows start at the rounded-up cursor, since the cursor can be fractional, and stop at the
        // bottom edge of the image.
        for (int y = (int) Math.ceil(from); y < (int) Math.ceil(to) && y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // With a black pen on a white background, a blue byte below 128 marks a drawn
                // pixel.
                if ((img.getRGB(x, y) & 0xFF) < 128) {
                    min = Math.min(min, x);
                    max = Math.max(max, x);
                }
            }
        }
        return max < 0 ? null : new int[]{min, max};
    }

    // runs one drawing call and checks it moved the cursor by what it answered
    double step(java.util.function.DoubleSupplier call) {
        double before = bill.cursor, moved = call.getAsDouble();
        assertEquals(before + moved, bill.cursor, 1e-9);
        // Returns the cursor from before the call, which is the top of what the call drew.
        return before;
    }

    /**
     * Crops the full-width band between the two cursor positions, used for decoding the barcodes
     * drawn there.
     */
    BufferedImage cut(double from, double to) {
        return img.getSubimage(0, (int) from, img.getWidth(), (int) Math.ceil(to - from));
    }

    @Test
    void drawsAReceipt() {
        bill.size(18, true);
        double t = step(() -> bill.printCenter("Tea House"));
        int[] c = ink(t, bill.cursor);
        // Centred text has the midpoint of its ink within 4 pixels of x 192.
        assertEquals(192, (c[0] + c[1]) / 2.0, 4);
        bill.reset();
        bill.size(14);
        t = step(() -> bill.print("Left"));
        assertTrue(ink(t, bill.cursor)[0] < 4);
        t = step(() -> bill.printRight("Total"));
        assertTrue(ink(t, bill.cursor)[1] > 378);
        t = step(() -> bill.print(new String[]{"Item", "Qty", "Sum"}));
        double lineHeight = bill.cursor - t;
        c = ink(t, bill.cursor);
        // Three cells share 384 pixels, so the last cell starts at 256 and its short text ends
        // before 300.
        assertTrue(c[0] < 4 && c[1] > 256 && c[1] < 300);
        t = step(() -> bill.line('='));
        c = ink(t, bill.cursor);
        // A row of '=' reaches across nearly the whole width.
        assertTrue(c[0] < 12 && c[1] > 372);
        t = step(() -> bill.printPercent("wrapped text that is much wider than half of the bill", DrawBill.LEFT, false, 0.5));
        // At half width, 192 pixels, the text wraps to exactly two lines and no ink passes x 192.
        assertEquals(2 * lineHeight, bill.cursor - t);
        assertTrue(ink(t, bill.cursor)[1] <= 192);
        BufferedImage logo = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        t = step(() -> bill.printRight(logo));
        assertEquals(30, bill.cursor - t);
        // A new RGB image is all black, so the right-aligned 40-pixel logo inks x 344 to 383 and
        // moves the cursor by its 30-pixel height.
        assertArrayEquals(new int[]{344, 383}, ink(t, bill.cursor));
        t = step(() -> bill.divider(20));
        // With an inset of 20, the divider's first row is inked from x 20 to 364.
        assertArrayEquals(new int[]{20, 364}, ink((int) t, (int) t + 1));
        t = step(() -> bill.printQRcode("取餐号 42", 160, 30));
        assertEquals("取餐号 42", ZXingHelper.decodeQRCode(cut(t, bill.cursor)));
        String ean = ZXingHelper.createStrEAN13("690123456789");
        t = step(() -> bill.printEAN13(ean, 200, 60));
        // The EAN-13 text from createStrEAN13 must decode back unchanged.
        assertEquals(ean, ZXingHelper.decodeBarcode(cut(t, bill.cursor)));
        // All of the drawing fits above the 760-pixel bottom edge.
        assertTrue(bill.cursor < img.getHeight());
    }

    @Test
    void spaceNotMoveAndNothingToDraw() {
        bill.space = 5;
        // With true as the last argument, the call answers its height without moving the cursor.
        double h = bill.print("x", 0, 10, DrawBill.LEFT, true);
        assertEquals(0, bill.cursor);
        assertTrue(h > 15);
        // The same call without that flag returns the same height and moves the cursor by it.
        assertEquals(h, bill.print("x", 0, 10));
        assertEquals(h, bill.cursor);
        // Null or empty input and an invalid EAN-13 all draw nothing, return 0 and leave the
        // cursor where it was.
        assertEquals(0, bill.print((String) null));
        assertEquals(0, bill.print(""));
        assertEquals(0, bill.print((BufferedImage) null));
        assertEquals(0, bill.printEAN13("6901234567890", 200, 60));   // wrong check digit: no code, nothing drawn
        assertEquals(h, bill.cursor);
        // A divider with an inset of 0 still takes 6 pixels.
        assertEquals(6, bill.divider(0));
    }
}
